/*
 * Shared helpers for the Robolectric UI tests. They start a StubServer and point ApiClient at it,
 * log in, seed batches and barns through ApiService, and wait on the main looper for asynchronous
 * replies to reach dialogs, lists and toasts. Waits poll, sleeping between idles of the main
 * looper, so a test moves on as soon as its condition holds and fails after about five seconds.
 * List helpers lay a RecyclerView out on a tall fixed frame so that row positions map directly to
 * child views.
 */
package top.obrolix.erp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import top.obrolix.erp.api.ApiClient;
import top.obrolix.erp.api.ApiService;
import top.obrolix.erp.stub.StubServer;
import top.obrolix.erp.util.SharedPrefsUtil;

/** Starts a fresh stub server for a test, logs in against it and waits for the app's replies. */
public final class TestSupport {
    public static final String USER = "admin", PASSWORD = "farm123";

    private TestSupport() {}

    /** A new stub on a free port, with ApiClient pointed at it. */
    public static StubServer startStub() throws Exception {
        // Port 0 lets the system choose a free port, so each test gets its own server.
        // ApiClient.baseUrl is static and is set here before login makes a client.
        StubServer stub = new StubServer(0);
        ApiClient.baseUrl = "http://127.0.0.1:" + stub.port() + "/";
        return stub;
    }

    /** Logs in through the app's own API and saves the login as the login screen does. */
    public static ApiService login(StubServer stub) throws Exception {
        ApiService api = ApiClient.getClient().create(ApiService.class);
        // The captcha request has to come first. The server issues a captcha per session cookie,
        // and login checks the text against the one stored for that session and removes it, so
        // each login needs a fresh captcha. The image body is closed unread, since the text comes
        // from lastCaptcha.
        api.getCaptcha().execute().body().close();
        String token = api.login(USER, PASSWORD, stub.lastCaptcha()).execute().body().getData().getToken();
        // Screens started later find the login where the login screen keeps it. The server answers
        // 401 to any call without a token it issued.
        SharedPrefsUtil.saveLoginInfo(RuntimeEnvironment.getApplication(), USER, token);
        return api;
    }

    /** Runs the main looper until the condition holds, failing after five seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds with a 20 ms sleep give the five seconds. Idling before each check runs
        // whatever replies have been posted to the main looper.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        // A last check after the final sleep, so a condition met during that pause still passes.
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Lets the replies already in flight arrive. */
    public static void settle() throws InterruptedException {
        // Sleeping before each idle gives replies on other threads time to be posted, about 200 ms
        // in all.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the list shows the given number of rows and lays them out. */
    public static void waitForRows(RecyclerView list, int rows) throws InterruptedException {
        waitFor(() -> {
            layOut(list);
            // Both counts must match: the adapter may already hold the rows before layout has
            // turned them into child views, and rowText reads children.
            return list.getAdapter().getItemCount() == rows && list.getChildCount() == rows;
        });
    }

    /** Waits until a TextView in the list's row at the given position shows the text. */
    public static void waitForRowText(RecyclerView list, int position, int id, String text) throws InterruptedException {
        waitFor(() -> {
            layOut(list);
            // Checking the child count first keeps getChildAt from answering null for a row not
            // yet laid out.
            return list.getChildCount() > position && rowText(list, position, id).equals(text);
        });
    }

    private static void layOut(RecyclerView list) {
        // A 1080 by 40000 frame is tall enough for every row of these tests to be a child at once,
        // since RecyclerView only creates views for rows inside its bounds. Unscrolled, child i is
        // then adapter position i.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
    }

    /** The dialog shown last, once it is showing. */
    public static AlertDialog latestDialog() throws InterruptedException {
        // This answers the latest dialog even if an earlier step opened it and it is still
        // showing, which is why callers reset ShadowAlertDialog before opening another.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The views of a class under root, in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root comes before its children, depth first, so index order follows the layout's
        // order.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** Types into the three fields of a login view: user, password, captcha. */
    public static void typeLogin(List<EditText> fields, String user, String password, String captcha) {
        fields.get(0).setText(user);
        fields.get(1).setText(password);
        fields.get(2).setText(captcha);
    }

    /** Adds a batch born on the given day through the app's API and answers its id. */
    public static int addBatch(ApiService api, LocalDate birth, int count) throws Exception {
        // The reply's data is a map holding the id under "id". It is read through Number because a
        // JSON number in a map may arrive as a double.
        return ((Number) api.addBatch(birth.toString(), count, "", 1).execute().body().getData().get("id")).intValue();
    }

    /** Adds a barn holding the given number of pigs and answers its id. */
    public static int addBarn(ApiService api, String name, int count) throws Exception {
        // Here the reply's data is the id itself.
        return ((Number) api.addBarn(name, "10", "5", "", "", 200, count, 1).execute().body().getData()).intValue();
    }

    /** Presses a dialog button and runs the click, which the dialog posts to the main looper. */
    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of a TextView under root. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types into a field of a dialog. */
    public static void fill(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Waits until the given toast is the latest one. */
    public static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The text of a TextView in the list's row at the given position. */
    public static String rowText(RecyclerView list, int position, int id) {
        // Position is the child index, which equals the adapter position only while the list is
        // unscrolled and laid out by waitForRows or waitForRowText.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** Clicks a view in the list's row at the given position. */
    public static void clickRow(RecyclerView list, int position, int id) {
        list.getChildAt(position).findViewById(id).performClick();
        // Idling lets whatever the click posted to the main looper run before the caller checks
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a list screen and waits for its list, under the given id, to show the rows. */
    public static RecyclerView openList(Class<? extends Activity> screen, int listId, int rows) throws Exception {
        // setup takes the activity through create, start and resume, so its first list request is
        // already sent when the wait begins.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        RecyclerView list = activity.findViewById(listId);
        waitForRows(list, rows);
        return list;
    }

    /** Taps tv_add on the screen that shows the list and answers the dialog it opens. */
    public static AlertDialog openAdd(RecyclerView list) throws Exception {
        ((Activity) list.getContext()).findViewById(R.id.tv_add).performClick();
        return latestDialog();
    }
}
