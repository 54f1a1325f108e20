/*
 * Drives BatchActivity under Robolectric against a stub server, checking rows, dialogs and toasts
 * after each action. Each test starts a fresh stub, seeds batches through the API or the screen's
 * dialogs, then waits for the list, because replies arrive asynchronously on the main thread.
 */
package top.obrolix.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static top.obrolix.erp.TestSupport.clickRow;
import static top.obrolix.erp.TestSupport.fill;
import static top.obrolix.erp.TestSupport.latestDialog;
import static top.obrolix.erp.TestSupport.press;
import static top.obrolix.erp.TestSupport.rowText;
import static top.obrolix.erp.TestSupport.waitForRowText;
import static top.obrolix.erp.TestSupport.waitForRows;
import static top.obrolix.erp.TestSupport.waitForToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import top.obrolix.erp.api.ApiService;
import top.obrolix.erp.production.BatchActivity;
import top.obrolix.erp.stub.StubServer;

/** The batch screen: paging, add, edit, entry, exit, finish, delete, detail and the quick exit. */
@RunWith(RobolectricTestRunner.class)
public class BatchTest {
    /**
     * Birth date for every batch; the batch name begins with PC and this date's digits.
     */
    private static final String BIRTH = "2026-11-01";
    private StubServer stub;
    private ApiService api;

    /**
     * A fresh stub per test, so no batch carries over; login gives the ApiService used to seed
     * batches directly.
     */
    @Before public void setUp() throws Exception {
        stub = TestSupport.startStub();
        api = TestSupport.login(stub);
    }

    @After public void tearDown() { stub.stop(); }

    /**
     * setup runs the activity to resumed, which starts its first load; a null intent opens the
     * plain list.
     */
    private RecyclerView open(Intent intent, int rows) throws Exception {
        BatchActivity activity = Robolectric.buildActivity(BatchActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitForRows(list, rows);
        return list;
    }

    /**
     * Seeds the batch through the API before the screen opens, so its first load already holds one
     * row.
     */
    private RecyclerView openWithOneBatch() throws Exception {
        TestSupport.addBatch(api, LocalDate.parse(BIRTH), 100);
        return open(null, 1);
    }

    @Test
    public void addThenList() throws Exception {
        RecyclerView list = open(null, 0);
        AlertDialog dialog = TestSupport.openAdd(list);
        fill(dialog, R.id.et_birth_date, BIRTH);
        fill(dialog, R.id.et_total_count, "100");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        waitForToast("新增成功");
        waitForRows(list, 1);
        // The name starts with PC and the birth date's digits, then a suffix.
        assertTrue(rowText(list, 0, R.id.tv_batch_name).startsWith("PC20261101-"));
        // A new batch starts with its current count equal to its total.
        assertEquals("100", rowText(list, 0, R.id.tv_current_count));
        assertEquals("饲养中", rowText(list, 0, R.id.tv_status));
    }

    @Test
    public void pagesOfFifty() throws Exception {
        // Totals run 1 to 51, so each row shows which batch it is: page one holds 50 rows with
        // total 51 on top, and page two holds only total 1.
        for (int i = 0; i < 51; i++) TestSupport.addBatch(api, LocalDate.parse(BIRTH), i + 1);
        RecyclerView list = open(null, 50);
        Activity activity = (Activity) list.getContext();
        activity.findViewById(R.id.btn_next).performClick();
        waitForRows(list, 1);
        assertEquals("1", rowText(list, 0, R.id.tv_total_count));
        assertEquals("第 2 页", TestSupport.text(activity, R.id.tv_page));
        activity.findViewById(R.id.btn_prev).performClick();
        waitForRows(list, 50);
        assertEquals("51", rowText(list, 0, R.id.tv_total_count));
    }

    @Test
    public void editByTappingTheName() throws Exception {
        RecyclerView list = openWithOneBatch();
        clickRow(list, 0, R.id.tv_batch_name);
        AlertDialog dialog = latestDialog();
        assertEquals("100", ((EditText) dialog.findViewById(R.id.et_total_count)).getText().toString());
        fill(dialog, R.id.et_total_count, "120");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        waitForToast("更新成功");
        waitForRowText(list, 0, R.id.tv_total_count, "120");
    }

    /**
     * Fills and confirms the entry or exit dialog of row 0; the two dialogs share the operator
     * field but have their own date and count ids.
     */
    private void move(RecyclerView list, int button, int dateField, int countField, String count, String toast) throws Exception {
        clickRow(list, 0, button);
        AlertDialog dialog = latestDialog();
        fill(dialog, dateField, "2026-12-01");
        fill(dialog, countField, count);
        fill(dialog, R.id.et_operator, "张三");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        waitForToast(toast);
    }

    @Test
    public void entryAndExitChangeTheCurrentCount() throws Exception {
        RecyclerView list = openWithOneBatch();
        move(list, R.id.btn_entry, R.id.et_entry_date, R.id.et_entry_count, "10", "入栏成功");
        // 100 plus 10 entered gives 110; the exit of 30 then leaves 80.
        waitForRowText(list, 0, R.id.tv_current_count, "110");
        move(list, R.id.btn_exit, R.id.et_exit_date, R.id.et_exit_count, "30", "出栏成功");
        waitForRowText(list, 0, R.id.tv_current_count, "80");
    }

    @Test
    public void finishThenDelete() throws Exception {
        RecyclerView list = openWithOneBatch();
        clickRow(list, 0, R.id.btn_finish);
        // Finish and delete each ask for confirmation first, so the positive button of the latest
        // dialog carries the action.
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        waitForToast("已结束");
        waitForRowText(list, 0, R.id.tv_status, "已出栏");
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btn_exit).getVisibility());
        clickRow(list, 0, R.id.btn_delete_batch);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        waitForToast("删除成功");
        waitForRows(list, 0);
    }

    @Test
    public void detailShowsTheCurrentCount() throws Exception {
        RecyclerView list = openWithOneBatch();
        clickRow(list, 0, R.id.btn_detail);
        String message = shadowOf(latestDialog()).getMessage().toString();
        // message is passed first so a failed check prints the whole dialog text; total and
        // current count are both 100 since nothing moved.
        assertTrue(message, message.contains("总数: 100") && message.contains("存栏: 100"));
    }

    @Test
    public void quickExitOpensTheExitDialogForItsBatch() throws Exception {
        TestSupport.addBatch(api, LocalDate.parse(BIRTH), 10);
        // Two batches, so the dialog must belong to the one whose id the intent names, not to the
        // first row.
        int id = TestSupport.addBatch(api, LocalDate.parse(BIRTH), 100);
        // The batchId and action extras make the screen open the exit dialog on its own, without
        // any click.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatchActivity.class)
                .putExtra("batchId", id).putExtra("action", "exit");
        open(intent, 2);
        AlertDialog dialog = latestDialog();
        assertEquals("出栏 - PC20261101-" + id, shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void dialogsRefuseMissingOrBadInput() throws Exception {
        RecyclerView list = openWithOneBatch();
        AlertDialog add = TestSupport.openAdd(list);
        // Confirming an empty add dialog shows the birth-date prompt and leaves the dialog open.
        press(add, AlertDialog.BUTTON_POSITIVE);
        assertEquals("请输入出生日期", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        add.dismiss();

        // Each case blanks one field, or gives a count with a trailing character, and names the
        // expected toast; the last case checks that the count must parse as a number.
        String[][] cases = {{"", "5", "张三", "请填写入栏日期"}, {"2026-12-01", "", "张三", "请填写入栏数量"},
                {"2026-12-01", "5", "", "请填写操作人"}, {"2026-12-01", "5头", "张三", "数量格式错误"}};
        clickRow(list, 0, R.id.btn_entry);
        AlertDialog entry = latestDialog();
        for (String[] c : cases) {
            fill(entry, R.id.et_entry_date, c[0]);
            fill(entry, R.id.et_entry_count, c[1]);
            fill(entry, R.id.et_operator, c[2]);
            // The dialog stays open after each refusal, so the same dialog serves every case.
            press(entry, AlertDialog.BUTTON_POSITIVE);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertTrue(entry.isShowing());
        }
    }
}
