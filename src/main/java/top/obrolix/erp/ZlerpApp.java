/*
 * Sets up logging and crash capture for the whole process at app start. onCreate saves progress
 * steps to the "zl_cp" preferences, opens one log file per launch, and installs an
 * uncaught-exception handler. That handler stores the crash text and the last step in
 * "zlerp_crash", appends it to the log file, then passes the crash on. appLog and the handler
 * share the static logFile, so before onCreate sets it, appLog only writes to Logcat.
 */
package top.obrolix.erp;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ZlerpApp extends Application {

    public static final String TAG = "ZLERP";
    private static File logFile;
    private static ZlerpApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Save last start checkpoint
        checkpoint("app_start");

        // Create log file
        try {
            File dir = getExternalFilesDir("logs");
            // getExternalFilesDir returns null when shared storage is unavailable, so internal
            // storage is used instead.
            if (dir == null) dir = getFilesDir();
            if (dir != null && !dir.exists()) dir.mkdirs();
            // The millisecond timestamp in the name gives each launch its own file, so earlier
            // launches' logs stay untouched.
            logFile = new File(dir, "log_" + System.currentTimeMillis() + ".txt");
        } catch (Exception e) {
            Log.e(TAG, "Log init fail", e);
        }

        appLog("=== ZLERP v1.0.4 START ===");
        appLog("SDK=" + Build.VERSION.SDK_INT + " " + Build.MODEL);

        // Global exception handler - saves crash to SharedPreferences and the log file
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is captured before being replaced so the crash can still be handed
        // on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            Log.e(TAG, "CRASH: " + e.toString(), e);
            // Save crash info immediately: commit writes it before the process is ended below
            try {
                SharedPreferences sp = getSharedPreferences("zlerp_crash", MODE_PRIVATE);
                sp.edit()
                    .putString("crash", e.toString() + "\n" + Log.getStackTraceString(e))
                    .putLong("time", System.currentTimeMillis())
                    .putString("cp", getLastCheckpoint())
                    .commit();
            } catch (Exception ignored) {}
            // Also append to persistent log file
            try {
                if (logFile != null) {
                    PrintWriter pw = new PrintWriter(new FileWriter(logFile, true));
                    pw.println("\n=== CRASH ===");
                    e.printStackTrace(pw);
                    pw.close();
                }
            } catch (Exception ignored) {}
            // Handing on lets the platform finish the crash as usual; with no earlier handler,
            // only the crashing thread ends.
            if (defaultHandler != null) defaultHandler.uncaughtException(t, e);
        });

        checkpoint("app_ready");
    }

    /** Save checkpoint to SharedPreferences */
    public void checkpoint(String step) {
        try {
            SharedPreferences sp = getSharedPreferences("zl_cp", MODE_PRIVATE);
            // apply writes in the background, which is fine for routine steps; the crash path uses
            // commit instead.
            sp.edit().putString("cp", step).putLong("cpt", System.currentTimeMillis()).apply();
        } catch (Exception ignored) {}
    }

    /** The running application, for code that has no Context of its own, such as ApiClient. */
    public static ZlerpApp getInstance() {
        return instance;
    }

    /** Get last saved checkpoint */
    public static String getLastCheckpoint() {
        // Returns "no_app" before onCreate runs, "?" when no step was saved, and "err" if reading
        // fails.
        if (instance == null) return "no_app";
        try {
            SharedPreferences sp = instance.getSharedPreferences("zl_cp", MODE_PRIVATE);
            return sp.getString("cp", "?");
        } catch (Exception e) { return "err"; }
    }

    public static void appLog(String msg) {
        Log.i(TAG, msg);
        if (logFile != null) {
            try (FileWriter fw = new FileWriter(logFile, true)) {
                // A new formatter is made on each call because SimpleDateFormat must not be shared
                // between threads.
                fw.write(new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date()) + " " + msg + "\n");
            } catch (IOException ignored) {}
        }
    }
}
