/*
 * Drives the sales screens under Robolectric against a fresh StubServer for each test. Opening
 * on-site sales creates a sales plan on the server, and each weighing saved through the add dialog
 * is stored under that plan. The screen's totals come from the server's stats, which sum counts
 * and net weights (gross less tare) across the plan's weighings. Replies arrive asynchronously, so
 * tests wait on totals, list rows and toasts rather than reading them at once.
 */
package top.obrolix.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static top.obrolix.erp.TestSupport.fill;
import static top.obrolix.erp.TestSupport.latestDialog;
import static top.obrolix.erp.TestSupport.press;
import static top.obrolix.erp.TestSupport.text;
import static top.obrolix.erp.TestSupport.waitFor;
import static top.obrolix.erp.TestSupport.waitForRows;
import static top.obrolix.erp.TestSupport.waitForToast;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import top.obrolix.erp.sales.OnSiteSalesActivity;
import top.obrolix.erp.sales.SalesManagementActivity;
import top.obrolix.erp.stub.StubServer;
import top.obrolix.erp.util.SharedPrefsUtil;

/** Sales: the management page and on-site sales weighing. */
@RunWith(RobolectricTestRunner.class)
public class SalesTest {
    private StubServer stub;

    @Before public void setUp() throws Exception {
        stub = TestSupport.startStub();
        TestSupport.login(stub);
    }

    @After public void tearDown() { stub.stop(); }

    /** Opens on-site sales and waits for the plan it creates to answer with its (empty) totals. */
    private static OnSiteSalesActivity open() throws Exception {
        OnSiteSalesActivity activity = Robolectric.buildActivity(OnSiteSalesActivity.class).setup().get();
        waitFor(() -> text(activity, R.id.tv_total_pigs).equals("总头数: 0"));
        return activity;
    }

    private static AlertDialog weighingDialog(OnSiteSalesActivity activity, String count, String gross, String tare) throws Exception {
        // Resetting first makes latestDialog wait for the dialog this click opens, instead of one
        // left from an earlier step.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.tv_add).performClick();
        AlertDialog dialog = latestDialog();
        fill(dialog, R.id.et_customer_name, "张老板");
        fill(dialog, R.id.et_vehicle_number, "粤A12345");
        fill(dialog, R.id.et_loading_count, count);
        fill(dialog, R.id.et_gross_weight, gross);
        fill(dialog, R.id.et_tare_weight, tare);
        return dialog;
    }

    @Test
    public void managementOpensOnSiteSales() {
        // Robolectric records the started activity rather than launching it, so no reply is waited
        // for and the recorded intent's target class is checked.
        SalesManagementActivity activity = Robolectric.buildActivity(SalesManagementActivity.class).setup().get();
        activity.findViewById(R.id.btn_onsite_sales).performClick();
        assertEquals(OnSiteSalesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Net weights are 1250.5 − 300 = 950.5 and 800 − 310 = 490, so 15 pigs weigh 1440.50 kg and
     * average 1440.5 / 15 = 96.03 kg. The server lists weighings newest first, so the first child
     * is the 5-pig weighing, and deleting it leaves 10.
     */
    @Test
    public void twoWeighingsGiveTheTotalsThenDeleteAndComplete() throws Exception {
        OnSiteSalesActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        String[][] weighings = {{"10", "1250.5", "300"}, {"5", "800", "310"}};
        for (String[] w : weighings) {
            press(weighingDialog(activity, w[0], w[1], w[2]), AlertDialog.BUTTON_POSITIVE);
            waitForToast("保存成功");
            // Each save shows the same toast, so it is reset before the next save to let
            // waitForToast see the second one.
            ShadowToast.reset();
        }
        waitForRows(list, 2);
        waitFor(() -> text(activity, R.id.tv_total_pigs).equals("总头数: 15"));
        assertEquals("总净重: 1440.50 kg", text(activity, R.id.tv_total_net));
        assertEquals("整体均重: 96.03 kg", text(activity, R.id.tv_avg_weight));

        ShadowAlertDialog.reset();
        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        waitForRows(list, 1);
        waitFor(() -> text(activity, R.id.tv_total_pigs).equals("总头数: 10"));

        ShadowAlertDialog.reset();
        activity.findViewById(R.id.btn_complete_sales).performClick();
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        waitForToast("销售已完成");
        assertTrue(activity.isFinishing());
    }

    /**
     * Calc previews 950.50 / 10 = 95.05 per head. A blank tare leaves no weight to subtract, so
     * calc refuses.
     */
    @Test
    public void calcPreviewsNetAndAverageAndRefusesAMissingWeight() throws Exception {
        OnSiteSalesActivity activity = open();
        AlertDialog dialog = weighingDialog(activity, "10", "1250.5", "300");
        dialog.findViewById(R.id.btn_calc).performClick();
        assertEquals("净重: 950.50 kg", ((TextView) dialog.findViewById(R.id.tv_net_weight)).getText().toString());
        assertEquals("均重: 95.05 kg/头", ((TextView) dialog.findViewById(R.id.tv_avg_calc)).getText().toString());
        fill(dialog, R.id.et_tare_weight, "");
        dialog.findViewById(R.id.btn_calc).performClick();
        assertEquals("请输入有效的重量数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveRefusesABadCountAndKeepsTheDialogWhenTheServerRefuses() throws Exception {
        OnSiteSalesActivity activity = open();
        // 99999999999 is beyond the int range. The toast is checked at once with no wait for a
        // reply, so the count is refused on the device.
        AlertDialog dialog = weighingDialog(activity, "99999999999", "800", "310");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("请输入有效头数", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        fill(dialog, R.id.et_loading_count, "5");
        // A blank gross weight reaches the server, whose weighing add subtracts tare from a null
        // gross and answers 400 参数错误. The dialog has to stay open so the typed values are not
        // lost.
        fill(dialog, R.id.et_gross_weight, "");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        waitForToast("参数错误");
        assertTrue("the typed weighing is kept", dialog.isShowing());
    }

    /**
     * After recreation the screen shows the same plan's single weighing and its total, not a new
     * empty plan.
     */
    @Test
    public void recreatingTheScreenKeepsItsPlan() throws Exception {
        ActivityController<OnSiteSalesActivity> screen = Robolectric.buildActivity(OnSiteSalesActivity.class).setup();
        waitFor(() -> text(screen.get(), R.id.tv_total_pigs).equals("总头数: 0"));
        press(weighingDialog(screen.get(), "10", "1250.5", "300"), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> text(screen.get(), R.id.tv_total_pigs).equals("总头数: 10"));
        screen.recreate();
        waitForRows(screen.get().findViewById(R.id.recycler_view), 1);
        waitFor(() -> text(screen.get(), R.id.tv_total_pigs).equals("总头数: 10"));
    }

    @Test
    public void aRefusedPlanIsToldAndNoWeighingGoesWithoutOne() throws Exception {
        // A token the server never issued makes the plan creation fail with 401, so the screen has
        // no plan. Saving a weighing is then refused on the device, and the dialog is left open.
        SharedPrefsUtil.saveLoginInfo(RuntimeEnvironment.getApplication(), TestSupport.USER, "expired");
        OnSiteSalesActivity activity = Robolectric.buildActivity(OnSiteSalesActivity.class).setup().get();
        waitForToast("创建销售记录失败");
        AlertDialog dialog = weighingDialog(activity, "10", "1250.5", "300");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("销售记录尚未创建", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }
}
