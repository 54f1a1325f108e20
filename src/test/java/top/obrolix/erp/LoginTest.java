/*
 * Tests LoginActivity and the app start-up under Robolectric with native graphics, against a stub
 * started before and stopped after each test. launch builds the activity and waits for its first
 * captcha, so tests can read the stub's last captcha as the one shown. Views are found by type:
 * the three EditTexts are user, password and captcha in that order, and the first Button submits.
 * Tests that need the saved-login state call TestSupport.login first.
 */
package top.obrolix.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import top.obrolix.erp.activity.LoginActivity;
import top.obrolix.erp.activity.MainActivity;
import top.obrolix.erp.stub.StubServer;
import top.obrolix.erp.util.SharedPrefsUtil;

/** The launcher's login screen, and the app's start-up that comes before it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {
    /**
     * Any value other than TestSupport.PASSWORD gives the wrong-password case.
     */
    private static final String PASSWORD_WRONG = "not-the-password";
    private StubServer stub;

    @Before public void setUp() throws Exception { stub = TestSupport.startStub(); }

    @After public void tearDown() { stub.stop(); }

    /**
     * Returns only after the first captcha has loaded, so stub.lastCaptcha is the one on screen.
     */
    private LoginActivity launch() throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ImageView captcha = TestSupport.views(activity.getWindow().getDecorView(), ImageView.class).get(0);
        TestSupport.waitFor(() -> captcha.getBackground() == null);
        return activity;
    }

    @Test
    public void appStartsAndSavesACrash() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ZlerpApp);
        // app_ready is the checkpoint expected once the application has finished starting.
        assertEquals("app_ready", ZlerpApp.getLastCheckpoint());
        // Calls the installed handler directly instead of throwing, so the test thread keeps
        // running and can read what the handler saved.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        String crash = app.getSharedPreferences("zlerp_crash", Context.MODE_PRIVATE).getString("crash", "");
        // The saved text starts with the exception's toString, class name then message; the whole
        // saved text is the failure message if it doesn't match.
        assertTrue(crash, crash.startsWith("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void captchaLoadsAndReloadsOnTap() throws Exception {
        LoginActivity activity = launch();
        ImageView captcha = TestSupport.views(activity.getWindow().getDecorView(), ImageView.class).get(0);
        String first = stub.lastCaptcha();
        // The wait passes only when the stub has issued a different captcha after the tap and the
        // new image has loaded.
        captcha.performClick();
        TestSupport.waitFor(() -> !first.equals(stub.lastCaptcha()) && captcha.getBackground() == null);
    }

    @Test
    public void emptyFieldsEachGetTheirError() throws Exception {
        LoginActivity activity = launch();
        View root = activity.getWindow().getDecorView();
        List<EditText> fields = TestSupport.views(root, EditText.class);
        Button login = TestSupport.views(root, Button.class).get(0);
        // Each case leaves exactly one field empty, in field order, so case i expects its error on
        // field i.
        String[][] cases = {{"", "p", "c"}, {"u", "", "c"}, {"u", "p", ""}};
        String[] errors = {"请输入用户名", "请输入密码", "请输入验证码"};
        for (int i = 0; i < 3; i++) {
            // Errors from the previous case are cleared, so only the current empty field can carry
            // one.
            for (EditText f : fields) f.setError(null);
            TestSupport.typeLogin(fields, cases[i][0], cases[i][1], cases[i][2]);
            login.performClick();
            assertEquals(errors[i], String.valueOf(fields.get(i).getError()));
            // The button is left enabled after a refused submit, so the user can try again at
            // once.
            assertTrue(login.isEnabled());
        }
    }

    @Test
    public void wrongCaptchaOrPasswordShowsTheMessageAndANewCaptcha() throws Exception {
        LoginActivity activity = launch();
        View root = activity.getWindow().getDecorView();
        List<EditText> fields = TestSupport.views(root, EditText.class);
        Button login = TestSupport.views(root, Button.class).get(0);
        // Case 0 is a wrong password with the right captcha; case 1 is the right password with a
        // wrong captcha. The marker "captcha" means type the captcha shown.
        String[][] cases = {{PASSWORD_WRONG, "captcha"}, {TestSupport.PASSWORD, "WRONG"}};
        String[] messages = {"用户名或密码错误", "验证码错误"};
        ImageView captcha = TestSupport.views(root, ImageView.class).get(0);
        for (int i = 0; i < 2; i++) {
            String shown = stub.lastCaptcha();
            // The shown captcha is typed in lower case, so case 0 reaches the password error only
            // if the captcha check ignores case.
            TestSupport.typeLogin(fields, TestSupport.USER, cases[i][0], cases[i][1].equals("captcha") ? shown.toLowerCase() : "ZZZZ");
            login.performClick();
            // A failed login re-enables the button and fetches a new captcha; both must happen
            // before the message is checked.
            TestSupport.waitFor(() -> !shown.equals(stub.lastCaptcha()) && login.isEnabled());
            TestSupport.waitFor(() -> captcha.getBackground() == null);
            // The expected reason is the screen's fixed failure prefix followed by the message for
            // this case.
            String reason = "登录失败: " + messages[i];
            assertTrue("the reason stays on show once the new captcha has loaded",
                    TestSupport.views(root, TextView.class).stream().anyMatch(t -> t.isShown() && t.getText().toString().equals(reason)));
            // The captcha field is emptied, so the old code is not sent again with the new image.
            assertEquals("", fields.get(2).getText().toString());
        }
        assertFalse(SharedPrefsUtil.isLoggedIn(activity));
        // No started activity means the failed logins kept the user on this screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rightLoginSavesItAndOpensTheDashboard() throws Exception {
        LoginActivity activity = launch();
        View root = activity.getWindow().getDecorView();
        List<EditText> fields = TestSupport.views(root, EditText.class);
        assertEquals("the captcha field takes text", InputType.TYPE_CLASS_TEXT, fields.get(2).getInputType() & InputType.TYPE_MASK_CLASS);
        TestSupport.typeLogin(fields, TestSupport.USER, TestSupport.PASSWORD, stub.lastCaptcha());
        TestSupport.views(root, Button.class).get(0).performClick();
        // A successful login finishes this activity; the checks below confirm that the session was
        // saved and MainActivity started.
        TestSupport.waitFor(activity::isFinishing);
        assertTrue(SharedPrefsUtil.isLoggedIn(activity));
        assertEquals(TestSupport.USER, SharedPrefsUtil.getUsername(activity));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInGoesStraightToTheDashboard() throws Exception {
        TestSupport.login(stub);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a saved login, setup alone finishes the activity; no view is touched.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void savedCrashIsShownOnce() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the saved crash is in place before the activity reads
        // it.
        app.getSharedPreferences("zlerp_crash", Context.MODE_PRIVATE).edit().putString("crash", "java.lang.RuntimeException: boom").commit();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals("检测到上次崩溃", ShadowToast.getTextOfLatestToast());
        // The crash is removed once its toast has shown, which is why the second launch shows no
        // toast.
        assertFalse(app.getSharedPreferences("zlerp_crash", Context.MODE_PRIVATE).contains("crash"));
        ShadowToast.reset();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
