/*
 * Drives the feed plan and vaccination plan screens under Robolectric against a StubServer started
 * fresh for each test. The tests check the sums in the dialogs, the rows the lists show and the
 * toasts. Before each test it logs in and adds a breeding batch of 20 pigs born on BIRTH, so the
 * head counts and plan dates below follow from those two values. A step that opens a dialog after
 * another one first resets ShadowAlertDialog, so latestDialog waits for the new dialog rather than
 * answering the old one.
 */
package top.obrolix.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static top.obrolix.erp.TestSupport.clickRow;
import static top.obrolix.erp.TestSupport.fill;
import static top.obrolix.erp.TestSupport.latestDialog;
import static top.obrolix.erp.TestSupport.openAdd;
import static top.obrolix.erp.TestSupport.openList;
import static top.obrolix.erp.TestSupport.press;
import static top.obrolix.erp.TestSupport.rowText;
import static top.obrolix.erp.TestSupport.views;
import static top.obrolix.erp.TestSupport.waitFor;
import static top.obrolix.erp.TestSupport.waitForRowText;
import static top.obrolix.erp.TestSupport.waitForRows;
import static top.obrolix.erp.TestSupport.waitForToast;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalDate;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import top.obrolix.erp.api.ApiService;
import top.obrolix.erp.management.FeedPlanActivity;
import top.obrolix.erp.management.VaccinationPlanActivity;
import top.obrolix.erp.stub.StubServer;

/** Feed plans and vaccination plans. */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {
    private static final String BIRTH = "2026-11-01";
    /**
     * One feed line in the form the generate call takes: 140 is 1 per head × 20 pigs × 7 days, the
     * total the detail dialog is expected to show.
     */
    private static final String ONE_FEED = "[{\"feedId\":1,\"feedName\":\"乳猪料\",\"perHead\":1,\"totalAmount\":140,\"days\":7}]";
    private StubServer stub;
    private ApiService api;
    private int batch;

    @Before public void setUp() throws Exception {
        stub = TestSupport.startStub();
        api = TestSupport.login(stub);
        // Every test works on this batch, and its id is what generateFeedPlan is called with.
        batch = TestSupport.addBatch(api, LocalDate.parse(BIRTH), 20);
    }

    @After public void tearDown() { stub.stop(); }

    /** Opens the create dialog of the feed plan screen once its feed rows are built. */
    private static AlertDialog createDialog(RecyclerView list) throws Exception {
        AlertDialog dialog = openAdd(list);
        // With the one feed each test adds, the form holds three fields, read below as per-head
        // amount, days and total.
        waitFor(() -> views(dialog.getWindow().getDecorView(), EditText.class).size() == 3);
        return dialog;
    }

    /** Types into the dialog's single-field form and presses OK. */
    private static void enter(AlertDialog dialog, String amount) {
        views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(amount);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * The total is per head × head count × days. With 20 pigs, 1.5 gives 210 while days still
     * shows 7. Setting 10 days then gives 1.5 × 20 × 10 = 300, which the created row shows as its
     * planned amount.
     */
    @Test
    public void createComputesTheTotalsFromTheBatchCount() throws Exception {
        api.addFeed("乳猪料", "25kg/袋", "3.5", 1).execute();
        RecyclerView list = openList(FeedPlanActivity.class, R.id.recyclerView, 0);
        AlertDialog dialog = createDialog(list);
        List<EditText> row = views(dialog.getWindow().getDecorView(), EditText.class);
        List<TextView> texts = views(dialog.getWindow().getDecorView(), TextView.class);
        // The head count reaches the dialog only after the server answers, so typing must wait for
        // it or the total would not use the count of 20.
        waitFor(() -> texts.stream().anyMatch(t -> t.getText().toString().equals("当前存栏: 20 头")));
        row.get(0).setText("1.5");
        assertEquals("210", row.get(2).getText().toString());
        row.get(1).setText("10");
        assertEquals("300", row.get(2).getText().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        waitForToast("创建成功");
        waitForRows(list, 1);
        assertEquals("300", rowText(list, 0, R.id.tv_planned));
        assertEquals("乳猪料", rowText(list, 0, R.id.tv_feed_type));
        assertEquals("计划中", rowText(list, 0, R.id.tv_status));
    }

    /**
     * The server adds each amount to the plan and moves a plan still in planned to feeding on its
     * first delivery, so the row turns 投料中. 100 delivered less 40 consumed leaves 60 remaining.
     */
    @Test
    public void supplyThenConsumeShowInTheRow() throws Exception {
        api.generateFeedPlan(batch, ONE_FEED).execute();
        RecyclerView list = openList(FeedPlanActivity.class, R.id.recyclerView, 1);
        clickRow(list, 0, R.id.btn_supply);
        enter(latestDialog(), "100");
        waitForToast("补料成功");
        waitForRowText(list, 0, R.id.tv_delivered, "送:100");
        assertEquals("投料中", rowText(list, 0, R.id.tv_status));
        ShadowAlertDialog.reset();
        clickRow(list, 0, R.id.btn_consume);
        enter(latestDialog(), "40");
        waitForToast("消耗登记成功");
        waitForRowText(list, 0, R.id.tv_consumed, "耗:40");
        assertEquals("余:60", rowText(list, 0, R.id.tv_remaining));
    }

    @Test
    public void detailShowsTheLinesAndDeleteRemovesThePlan() throws Exception {
        api.generateFeedPlan(batch, ONE_FEED).execute();
        RecyclerView list = openList(FeedPlanActivity.class, R.id.recyclerView, 1);
        clickRow(list, 0, R.id.btn_detail);
        // The message carries the plan's head count (the batch's 20), the feed line and the 140 kg
        // sum of its lines.
        String message = shadowOf(latestDialog()).getMessage().toString();
        assertTrue(message, message.contains("猪数: 20") && message.contains("▪ 乳猪料") && message.contains("计划总量: 140 kg"));
        ShadowAlertDialog.reset();
        clickRow(list, 0, R.id.btn_delete);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        waitForToast("删除成功");
        waitForRows(list, 0);
    }

    /**
     * Two refusals in the create dialog, then bad amounts in the supply and consume dialogs.
     */
    @Test
    public void feedPlanDialogsRefuseMissingInput() throws Exception {
        api.addFeed("乳猪料", "", "3.5", 1).execute();
        // Finishing the batch marks it completed, leaving no breeding batch for the dialog to
        // offer. A filled amount is therefore still refused at the batch choice, and the dialog
        // stays open.
        api.finishBatch(batch).execute();
        RecyclerView list = openList(FeedPlanActivity.class, R.id.recyclerView, 0);
        AlertDialog dialog = createDialog(list);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("请至少填写一种饲料的头均量", ShadowToast.getTextOfLatestToast());
        views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("1");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("no breeding batch to choose", "请选择批次", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // A second batch of 5 with one plan gives the list the single row used below. The old
        // dialog is dismissed before the screen is opened again.
        api.generateFeedPlan(TestSupport.addBatch(api, LocalDate.parse(BIRTH), 5), ONE_FEED).execute();
        dialog.dismiss();
        list = openList(FeedPlanActivity.class, R.id.recyclerView, 1);
        clickRow(list, 0, R.id.btn_supply);
        enter(latestDialog(), "0");
        assertEquals("请输入有效重量", ShadowToast.getTextOfLatestToast());
        int[] buttons = {R.id.btn_supply, R.id.btn_consume};
        String[] toasts = {"请输入有效重量", "请输入有效消耗量"};
        for (int i = 0; i < 2; i++) {
            // Both rounds expect toast texts that earlier steps already showed, so resetting makes
            // each assertion read only this round's toast.
            ShadowToast.reset();
            ShadowAlertDialog.reset();
            clickRow(list, 0, buttons[i]);
            // A lone point is typed, so the dialog's own number check has to refuse it, each
            // dialog with its own toast.
            enter(latestDialog(), ".");
            assertEquals("a lone point is no amount", toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * The plan date is the birth date plus the vaccination age: 2026-11-01 + 21 days = 2026-11-22,
     * which the row shows as 11-22. A new plan is pending (待接种), and complete marks it completed
     * (已完成).
     */
    @Test
    public void vaccinationCreateCompleteDelete() throws Exception {
        api.addMedicine("猪瘟疫苗", "", "", "", "", "vaccine", 1).execute();
        RecyclerView list = openList(VaccinationPlanActivity.class, R.id.recyclerView, 0);
        AlertDialog dialog = openAdd(list);
        fill(dialog, R.id.et_age, "21");
        // An empty spinner has no selected position, so waiting for position 0 makes sure the
        // vaccine list has loaded before OK sends the plan.
        waitFor(() -> ((android.widget.Spinner) dialog.findViewById(R.id.sp_medicine)).getSelectedItemPosition() == 0);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        waitForToast("接种计划已提交");
        waitForRows(list, 1);
        assertEquals("11-22", rowText(list, 0, R.id.tv_date));
        assertEquals("猪瘟疫苗", rowText(list, 0, R.id.tv_medicine));
        assertEquals("待接种", rowText(list, 0, R.id.tv_status));

        ShadowAlertDialog.reset();
        clickRow(list, 0, R.id.btn_complete);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        waitForRowText(list, 0, R.id.tv_status, "已完成");
        ShadowAlertDialog.reset();
        clickRow(list, 0, R.id.btn_delete);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        waitForRows(list, 0);
    }
}
