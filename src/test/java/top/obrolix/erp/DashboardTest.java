/*
 * Exercises MainActivity against a stub server started before each test and stopped after it, with
 * no login done in setUp. Tests that need a signed-in user call TestSupport.login first and seed
 * data through the returned ApiService. Only then do they build the activity with dashboard(), so
 * its start-up loads see that data. Without a saved login, the same activity shows its own login
 * view, which the login and logout tests drive by finding views by type. started reads back the
 * next launched screen for the drawer and quick-action checks.
 */
package top.obrolix.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.time.LocalDate;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import top.obrolix.erp.activity.LoginActivity;
import top.obrolix.erp.activity.MainActivity;
import top.obrolix.erp.api.ApiService;
import top.obrolix.erp.biosecurity.BiosecurityActivity;
import top.obrolix.erp.management.BarnActivity;
import top.obrolix.erp.management.FeedActivity;
import top.obrolix.erp.management.FeedPlanActivity;
import top.obrolix.erp.management.MedicineActivity;
import top.obrolix.erp.management.VaccinationPlanActivity;
import top.obrolix.erp.production.BatchActivity;
import top.obrolix.erp.sales.SalesManagementActivity;
import top.obrolix.erp.stub.StubServer;
import top.obrolix.erp.util.SharedPrefsUtil;

/** MainActivity: its own login view, the dashboard, the drawer and the quick actions. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * JSON for generateFeedPlan describing one feed: 1 per head, 100 in total over 5 days. The
     * tests only need some plan to exist for the batch, and they read back the first listed plan.
     */
    private static final String ONE_FEED = "[{\"feedId\":1,\"feedName\":\"乳猪料\",\"perHead\":1,\"totalAmount\":100,\"days\":5}]";
    private StubServer stub;

    /**
     * No login here: the login-view test needs a logged-out start, and every other test logs in
     * itself.
     */
    @Before public void setUp() throws Exception { stub = TestSupport.startStub(); }

    @After public void tearDown() { stub.stop(); }

    /**
     * Builds a new MainActivity and lets its start-up calls settle, so seeded data must already be
     * in the stub; each call gives a separate activity that loads afresh.
     */
    private MainActivity dashboard() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        return activity;
    }

    /**
     * Returns the class name of the next started activity, or null when none was started. Each
     * call takes that intent off the queue, so consecutive calls see consecutive launches.
     */
    private static String started(MainActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Logs out through the drawer, then waits for the login view's captcha. */
    private static ImageView logout(MainActivity activity) throws Exception {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // Looked up only after the logout, because the login view replaces the dashboard layout in
        // the same window; the first ImageView there is the captcha.
        ImageView captcha = TestSupport.views(activity.getWindow().getDecorView(), ImageView.class).get(0);
        // A cleared background is what these tests treat as the captcha having loaded; they wait
        // on it before typing a captcha or asserting on the view.
        TestSupport.waitFor(() -> captcha.getBackground() == null);
        return captcha;
    }

    @Test
    public void loginViewShowsWhyALoginFailedThenReachesTheDashboardWithTheUserName() throws Exception {
        // Not logged in, so MainActivity itself shows the login view with three text fields: user,
        // password and captcha, in that order.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        List<EditText> fields = TestSupport.views(root, EditText.class);
        ImageView captcha = TestSupport.views(root, ImageView.class).get(0);
        Button login = TestSupport.views(root, Button.class).get(0);
        // Masking with TYPE_MASK_CLASS keeps only the input class bits, so extra flags don't
        // affect the check; the captcha field must be a text field.
        assertEquals("the captcha field takes text", InputType.TYPE_CLASS_TEXT, fields.get(2).getInputType() & InputType.TYPE_MASK_CLASS);
        TestSupport.waitFor(() -> captcha.getBackground() == null);
        // The captcha the stub issued last is the one on screen; remembering it lets the test tell
        // when a failed login has fetched a new one.
        String first = stub.lastCaptcha();
        TestSupport.typeLogin(fields, TestSupport.USER, "not-the-password", first);
        login.performClick();
        // A failed login both re-enables the button and loads a new captcha, so waiting for both
        // means the failure handling has finished.
        TestSupport.waitFor(() -> !first.equals(stub.lastCaptcha()) && login.isEnabled());
        TestSupport.waitFor(() -> captcha.getBackground() == null);
        assertTrue("the reason stays on show once the new captcha has loaded",
                TestSupport.views(root, TextView.class).stream().anyMatch(t -> t.getText().toString().equals("❌ 用户名或密码错误")));

        // Uses the newly issued captcha, since the one from the failed attempt is no longer the
        // stub's latest.
        TestSupport.typeLogin(fields, TestSupport.USER, TestSupport.PASSWORD, stub.lastCaptcha());
        login.performClick();
        // drawer_layout only appears once the dashboard layout has replaced the login view.
        TestSupport.waitFor(() -> activity.findViewById(R.id.drawer_layout) != null);
        assertTrue(SharedPrefsUtil.isLoggedIn(activity));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The drawer header shows the user name just logged in with.
        assertEquals(TestSupport.USER, ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_header_name)).getText().toString());
    }

    @Test
    public void batchCardShowsTheFirstBreedingBatchOrTheNoBatchCard() throws Exception {
        // Logged in before either dashboard() call, so both dashboards open signed in; the first
        // one sees no batch at all.
        ApiService api = TestSupport.login(stub);
        MainActivity empty = dashboard();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.layout_no_batch).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.layout_has_batch).getVisibility());

        // A 40-head batch started 3 days ago is finished at once, so it must not be the one shown
        // even though its start date is the later one.
        int finished = TestSupport.addBatch(api, LocalDate.now().minusDays(3), 40);
        api.finishBatch(finished).execute();
        // The breeding batch: 100 head started 10 days ago, of which 30 leave through the exit
        // record.
        int id = TestSupport.addBatch(api, LocalDate.now().minusDays(10), 100);
        api.addBatchExit(id, 30, LocalDate.now().toString(), "张三", "", "").execute();
        int barn = TestSupport.addBarn(api, "一号舍", 100);
        // 2 deaths are reported in a new barn, and the expected figures below count them: 100 − 30
        // − 2 = 68 head, 2 dead.
        api.addMortality(0, barn, 2, LocalDate.now().toString(), "病死", "").execute();

        MainActivity activity = dashboard();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_has_batch).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_no_batch).getVisibility());
        // The name is PC, then the start date with the dashes of LocalDate's ISO form removed,
        // then a dash and the batch id.
        assertEquals("PC" + LocalDate.now().minusDays(10).toString().replace("-", "") + "-" + id, TestSupport.text(activity, R.id.tv_batch_name));
        assertEquals("68", TestSupport.text(activity, R.id.tv_batch_count));
        assertEquals("2", TestSupport.text(activity, R.id.tv_batch_death));
        // The age is the number of days from the start date, 10 days back, to today.
        assertEquals("10", TestSupport.text(activity, R.id.tv_batch_age));
    }

    @Test
    public void drawerOpensEachModule() throws Exception {
        TestSupport.login(stub);
        MainActivity activity = dashboard();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_feed, R.id.nav_medicine, R.id.nav_batch, R.id.nav_barn, R.id.nav_feed_plan,
                R.id.nav_vaccination, R.id.nav_biosecurity, R.id.nav_sales};
        Class<?>[] screens = {FeedActivity.class, MedicineActivity.class, BatchActivity.class, BarnActivity.class,
                FeedPlanActivity.class, VaccinationPlanActivity.class, BiosecurityActivity.class, SalesManagementActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Opened without animation before every item, so each selection starts from the same
            // open drawer.
            drawer.openDrawer(GravityCompat.START, false);
            // The true result shows that the menu recognised the item and performed it.
            assertTrue(nav.getMenu().performIdentifierAction(items[i], 0));
            assertEquals(screens[i].getName(), started(activity));
        }
    }

    @Test
    public void logoutShowsTheLoginViewAndANewLaunchTheLoginScreen() throws Exception {
        TestSupport.login(stub);
        MainActivity activity = dashboard();
        logout(activity);
        assertFalse(SharedPrefsUtil.isLoggedIn(activity));
        // With the login view in place, the dashboard's drawer is gone and the three login fields
        // are back.
        assertEquals(null, activity.findViewById(R.id.drawer_layout));
        assertEquals(3, TestSupport.views(activity.getWindow().getDecorView(), EditText.class).size());
        // Unlike the logged-in launch, a new LoginActivity after logout does not finish at once,
        // so it shows its login screen instead of forwarding.
        assertFalse(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
    }

    @Test
    public void logoutBeforeTheBatchArrivesKeepsTheLoginView() throws Exception {
        // A breeding batch exists, so the dashboard's start-up would fill the batch card if its
        // answer were applied.
        TestSupport.addBatch(TestSupport.login(stub), LocalDate.now().minusDays(5), 20);
        MainActivity activity;
        synchronized (stub) { // the stub answers no call until the logout is done
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        }
        ImageView captcha = TestSupport.views(activity.getWindow().getDecorView(), ImageView.class).get(0);
        TestSupport.waitFor(() -> captcha.getBackground() == null);
        // settle lets the held batch answer arrive after the logout; the three fields still
        // present show that the answer did not bring the dashboard back.
        TestSupport.settle();
        assertEquals(3, TestSupport.views(activity.getWindow().getDecorView(), EditText.class).size());
    }

    @Test
    public void aNewLoginWithNoBreedingBatchForgetsTheOldOne() throws Exception {
        ApiService api = TestSupport.login(stub);
        // A 5-day-old batch of 20 fills the batch card, which gives the quick actions a batch to
        // target.
        int id = TestSupport.addBatch(api, LocalDate.now().minusDays(5), 20);
        MainActivity activity = dashboard();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_has_batch).getVisibility());
        // The batch is finished on the server while the dashboard still shows it, so only a reload
        // can learn that no breeding batch is left.
        api.finishBatch(id).execute();
        // Captured before the logout: the decor view belongs to the window and outlives the layout
        // swap, so it still reaches the login fields.
        View root = activity.getWindow().getDecorView();
        logout(activity);
        // The captcha typed is the one the logout's login view has just loaded.
        TestSupport.typeLogin(TestSupport.views(root, EditText.class), TestSupport.USER, TestSupport.PASSWORD, stub.lastCaptcha());
        TestSupport.views(root, Button.class).get(0).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.drawer_layout) != null);
        // Lets the new dashboard's batch load finish before the quick actions are tried.
        TestSupport.settle();
        activity.findViewById(R.id.quick_exit).performClick();
        activity.findViewById(R.id.quick_feedplan).performClick();
        // Neither action started a screen, so the dashboard dropped the batch remembered from
        // before the logout instead of reusing its id.
        assertNull(started(activity));
    }

    @Test
    public void quickActionsOpenTheirScreens() throws Exception {
        ApiService api = TestSupport.login(stub);
        // No batch yet, so the exit and feed-plan quick actions have no target.
        MainActivity none = dashboard();
        none.findViewById(R.id.quick_exit).performClick();
        none.findViewById(R.id.quick_feedplan).performClick();
        assertEquals("without a breeding batch they do nothing", null, started(none));

        int id = TestSupport.addBatch(api, LocalDate.now().minusDays(5), 20);
        MainActivity activity = dashboard();
        // Paired by index with screens below; several actions lead to the same screen.
        int[] quick = {R.id.btn_create_batch, R.id.quick_batch_detail, R.id.quick_feedplan, R.id.quick_mortality,
                R.id.quick_immunization, R.id.quick_all_batch, R.id.quick_all_feedplan, R.id.quick_all_vaccination,
                R.id.quick_all_biosecurity, R.id.quick_all_sales};
        Class<?>[] screens = {BatchActivity.class, BatchActivity.class, FeedPlanActivity.class, BarnActivity.class,
                VaccinationPlanActivity.class, BatchActivity.class, FeedPlanActivity.class, VaccinationPlanActivity.class,
                BiosecurityActivity.class, SalesManagementActivity.class};
        for (int i = 0; i < quick.length; i++) {
            activity.findViewById(quick[i]).performClick();
            assertEquals(screens[i].getName(), started(activity));
        }
        // quick_exit is checked outside the loop because its intent must also carry the batch id
        // and the exit action for BatchActivity.
        activity.findViewById(R.id.quick_exit).performClick();
        Intent exit = shadowOf(activity).getNextStartedActivity();
        assertEquals(BatchActivity.class.getName(), exit.getComponent().getClassName());
        // The id must be the seeded batch's; 0 is the default returned when the extra is absent.
        assertEquals(id, exit.getIntExtra("batchId", 0));
        assertEquals("exit", exit.getStringExtra("action"));
    }

    @Test
    public void quickConsumeRecordsOnTheFirstPlanOrOffersToCreateOne() throws Exception {
        ApiService api = TestSupport.login(stub);
        // The batch has no feed plan, so the first quick consume can only offer to create one.
        int id = TestSupport.addBatch(api, LocalDate.now().minusDays(5), 20);
        MainActivity activity = dashboard();
        activity.findViewById(R.id.quick_consume).performClick();
        AlertDialog offer = TestSupport.latestDialog();
        // Accepting the offer opens the feed plan screen.
        TestSupport.press(offer, AlertDialog.BUTTON_POSITIVE);
        assertEquals(FeedPlanActivity.class.getName(), started(activity));

        // With a plan generated, the next tap opens the consumption dialog instead of the offer.
        api.generateFeedPlan(id, ONE_FEED).execute();
        activity.findViewById(R.id.quick_consume).performClick();
        // Waits for a dialog other than the offer, because the new one may only appear after the
        // plan lookup returns.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
        AlertDialog consume = TestSupport.latestDialog();
        // The first EditText in the dialog takes the amount consumed.
        TestSupport.views(consume.getWindow().getDecorView(), EditText.class).get(0).setText("12.5");
        TestSupport.press(consume, AlertDialog.BUTTON_POSITIVE);
        // The result comes in another dialog, so a change of latest dialog marks the reply.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != consume);
        assertEquals("消耗登记成功", shadowOf(TestSupport.latestDialog()).getMessage().toString());
        int plan = api.listFeedPlan(id, "", "", 1, 50).execute().body().getData().get(0).getId();
        // compareTo ignores scale, so 12.5 matches a returned value such as 12.50, which
        // BigDecimal.equals would reject.
        assertEquals(0, new java.math.BigDecimal("12.5").compareTo(api.getFeedPlanDetail(plan).execute().body().getData().getTotalConsumed()));
    }

    @Test
    public void quickConsumeTellsWhyTheRecordFailed() throws Exception {
        ApiService api = TestSupport.login(stub);
        int id = TestSupport.addBatch(api, LocalDate.now().minusDays(5), 20);
        api.generateFeedPlan(id, ONE_FEED).execute();
        MainActivity activity = dashboard();
        activity.findViewById(R.id.quick_consume).performClick();
        AlertDialog consume = TestSupport.latestDialog();
        // The plan is deleted behind the open dialog, so the submit refers to a plan that no
        // longer exists.
        api.deleteFeedPlan(api.listFeedPlan(id, "", "", 1, 50).execute().body().getData().get(0).getId()).execute();
        TestSupport.views(consume.getWindow().getDecorView(), EditText.class).get(0).setText("5");
        TestSupport.press(consume, AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitForToast("补料计划不存在");
        // The consume dialog is still the latest, so no success dialog opened after the failed
        // record.
        assertSame("no success dialog", consume, ShadowAlertDialog.getLatestAlertDialog());

        api.generateFeedPlan(id, ONE_FEED).execute();
        activity.findViewById(R.id.quick_consume).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != consume);
        AlertDialog again = TestSupport.latestDialog();
        // Stopping the stub with the dialog open makes the submit fail at the network rather than
        // at the server.
        stub.stop();
        TestSupport.views(again.getWindow().getDecorView(), EditText.class).get(0).setText("5");
        TestSupport.press(again, AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitForToast("网络错误");
        assertSame("no success dialog", again, ShadowAlertDialog.getLatestAlertDialog());
    }
}
