/*
 * main hands the single launch test to JUnit so that the Robolectric runner sets up the Android
 * environment, then maps the result to the process exit code.
 */
package top.obrolix.erp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import top.obrolix.erp.activity.LoginActivity;
import top.obrolix.erp.stub.StubServer;

/**
 * The start command (README): starts the stub server on loopback, launches the manifest's launcher
 * activity under Robolectric, waits for its captcha and writes a PNG of the first screen.
 * Named so that surefire does not run it as a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScreenshot {
    /**
     * A relative path, so the image lands under the working directory; main prints its absolute
     * form.
     */
    static final File PNG = new File("target/screenshots/launch.png");

    public static void main(String[] args) {
        // Running through JUnitCore, rather than calling launch directly, is what applies
        // RobolectricTestRunner and its NATIVE graphics mode.
        Result result = new JUnitCore().run(LaunchScreenshot.class);
        // Failure traces are printed here because nothing else reports them when the class is run
        // from main.
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        if (result.wasSuccessful()) System.out.println("Screenshot: " + PNG.getAbsolutePath());
        // OkHttp's threads would keep the JVM up for a minute.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        StubServer stub = TestSupport.startStub();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ImageView captcha = TestSupport.views(root, ImageView.class).get(0);
        TestSupport.waitFor(() -> captcha.getBackground() == null);
        System.out.println("Launched " + activity.getClass().getName() + " against the stub on port " + stub.port());

        // The window is measured at an exact 1080×1920 in both directions, so the image size does
        // not depend on the emulated display.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // The bitmap matches the layout size; ARGB_8888 keeps full colour and alpha.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        PNG.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(PNG)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        stub.stop();
    }
}
