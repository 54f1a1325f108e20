/*
 * Covers the barn, feed and medicine list screens against a stub that is started and logged into
 * before each test. api is kept to seed rows directly and to read back server state. Each UI test
 * opens a list expecting a given row count, adds rows through the add dialog, checks the bound row
 * views, then edits or deletes through the row buttons. deleteFirst and renameFirstFeed hold the
 * shared confirm and rename steps. The last test checks the dialogs' input checks, each of which
 * leaves its dialog open.
 */
package top.obrolix.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static top.obrolix.erp.TestSupport.clickRow;
import static top.obrolix.erp.TestSupport.fill;
import static top.obrolix.erp.TestSupport.latestDialog;
import static top.obrolix.erp.TestSupport.openAdd;
import static top.obrolix.erp.TestSupport.openList;
import static top.obrolix.erp.TestSupport.press;
import static top.obrolix.erp.TestSupport.rowText;
import static top.obrolix.erp.TestSupport.waitForRowText;
import static top.obrolix.erp.TestSupport.waitForRows;
import static top.obrolix.erp.TestSupport.waitForToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import top.obrolix.erp.api.ApiService;
import top.obrolix.erp.management.BarnActivity;
import top.obrolix.erp.management.FeedActivity;
import top.obrolix.erp.management.MedicineActivity;
import top.obrolix.erp.stub.StubServer;

/** The barn, feed and medicine screens. */
@RunWith(RobolectricTestRunner.class)
public class ManagementTest {
    private StubServer stub;
    /**
     * Logged-in client from setUp, used to add batches, barns and feeds without going through the
     * screens, and to read back batch details.
     */
    private ApiService api;

    @Before public void setUp() throws Exception {
        stub = TestSupport.startStub();
        api = TestSupport.login(stub);
    }

    @After public void tearDown() { stub.stop(); }

    /** Confirms the delete of the first row and waits for the list to empty. */
    private static void deleteFirst(RecyclerView list, int button) throws Exception {
        // button is the row's delete button id; clicking it opens the confirm dialog that is
        // accepted next.
        clickRow(list, 0, button);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        waitForToast("删除成功");
        waitForRows(list, 0);
    }

    /** Renames the feed of the first row through its edit dialog. */
    private static void renameFirstFeed(RecyclerView list, String name) throws Exception {
        clickRow(list, 0, R.id.btn_edit);
        AlertDialog edit = latestDialog();
        fill(edit, R.id.et_name, name);
        press(edit, AlertDialog.BUTTON_POSITIVE);
        waitForToast("更新成功");
        // Waits for the new name in the row, not just for the toast.
        waitForRowText(list, 0, R.id.tv_name, name);
    }

    @Test
    public void barnAddShowsTheAreaThenEditAndDelete() throws Exception {
        RecyclerView list = openList(BarnActivity.class, R.id.recyclerView, 0);
        AlertDialog dialog = openAdd(list);
        fill(dialog, R.id.et_barn_name, "一号舍");
        fill(dialog, R.id.et_length, "10");
        fill(dialog, R.id.et_width, "5.5");
        fill(dialog, R.id.et_capacity, "200");
        fill(dialog, R.id.et_current_count, "80");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        waitForToast("新增成功");
        waitForRows(list, 1);
        // 10 × 5.5 gives the 55.0 area, and the current count is the 80 entered.
        assertEquals("55.0㎡", rowText(list, 0, R.id.tv_area));
        assertEquals("80头", rowText(list, 0, R.id.tv_current));

        clickRow(list, 0, R.id.btn_edit);
        AlertDialog edit = latestDialog();
        fill(edit, R.id.et_width, "6");
        press(edit, AlertDialog.BUTTON_POSITIVE);
        waitForToast("更新成功");
        // After the width becomes 6, the area is 10 × 6 = 60, shown without a decimal.
        waitForRowText(list, 0, R.id.tv_area, "60㎡");
        deleteFirst(list, R.id.btn_delete);
    }

    @Test
    public void mortalityLowersTheBarnAndTheBreedingBatch() throws Exception {
        // A breeding batch of 100 started 20 days back and a barn holding 80, so one report can be
        // seen in both.
        int batch = TestSupport.addBatch(api, LocalDate.now().minusDays(20), 100);
        TestSupport.addBarn(api, "一号舍", 80);
        RecyclerView list = openList(BarnActivity.class, R.id.recyclerView, 1);
        clickRow(list, 0, R.id.btn_mortality);
        AlertDialog dialog = latestDialog();
        fill(dialog, R.id.et_pig_count, "3");
        fill(dialog, R.id.et_death_cause, "病死");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        waitForToast("上报成功");
        // 3 deaths lower the barn from 80 to 77 head.
        waitForRowText(list, 0, R.id.tv_current, "77头");
        // The batch also drops from 100 to 97, even though the report was made from the barn
        // screen.
        assertEquals(97, api.getBatchDetail(batch).execute().body().getData().getCurrentCount().intValue());
    }

    @Test
    public void feedAddEditDelete() throws Exception {
        RecyclerView list = openList(FeedActivity.class, R.id.recyclerView, 0);
        AlertDialog dialog = openAdd(list);
        fill(dialog, R.id.et_name, "乳猪料");
        fill(dialog, R.id.et_price, "3.5");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        waitForToast("新增成功");
        waitForRows(list, 1);
        assertEquals("3.5", rowText(list, 0, R.id.tv_price));
        renameFirstFeed(list, "保育料");
        deleteFirst(list, R.id.btn_delete);
    }

    @Test
    public void feedEditKeepsADisabledFeedDisabled() throws Exception {
        // Seeded through the api with last argument 0; renaming it through the dialog must keep
        // the row's disabled status.
        api.addFeed("乳猪料", "", "3.5", 0).execute();
        RecyclerView list = openList(FeedActivity.class, R.id.recyclerView, 1);
        renameFirstFeed(list, "保育料");
        assertEquals("禁用", rowText(list, 0, R.id.tv_status));
    }

    @Test
    public void medicineAddFilterByTypeDelete() throws Exception {
        RecyclerView list = openList(MedicineActivity.class, R.id.recyclerView, 0);
        String[] names = {"阿莫西林", "猪瘟疫苗"};
        // type is both the index into names and the spinner_type position, so the second name is
        // added with type position 1.
        for (int type = 0; type < 2; type++) {
            AlertDialog dialog = openAdd(list);
            fill(dialog, R.id.et_name, names[type]);
            ((Spinner) dialog.findViewById(R.id.spinner_type)).setSelection(type);
            press(dialog, AlertDialog.BUTTON_POSITIVE);
            waitForToast("新增成功");
            // Clears the first add's toast, so the second waitForToast has to see the second add's
            // own toast.
            ShadowToast.reset();
        }
        waitForRows(list, 2);
        Spinner filter = ((Activity) list.getContext()).findViewById(R.id.sp_filter);
        // Filter position 2 leaves only the row added with spinner_type position 1, as the single
        // remaining row shows.
        filter.setSelection(2);
        waitForRows(list, 1);
        assertEquals("猪瘟疫苗", rowText(list, 0, R.id.tv_name));
        // The row shows the type in brackets.
        assertEquals("[疫苗]", rowText(list, 0, R.id.tv_type));
        deleteFirst(list, R.id.btn_delete);
    }

    @Test
    public void dialogsRefuseAMissingNameOrCount() throws Exception {
        Class<?>[] screens = {BarnActivity.class, FeedActivity.class, MedicineActivity.class};
        // The barn dialog asks for its barn name; the feed and medicine dialogs share one message.
        String[] toasts = {"请输入猪舍名称", "请输入名称", "请输入名称"};
        for (int i = 0; i < screens.length; i++) {
            @SuppressWarnings("unchecked")
            AlertDialog dialog = openAdd(openList((Class<? extends Activity>) screens[i], R.id.recyclerView, 0));
            // An empty dialog is submitted straight away.
            press(dialog, AlertDialog.BUTTON_POSITIVE);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        AlertDialog barn = openAdd(openList(BarnActivity.class, R.id.recyclerView, 0));
        fill(barn, R.id.et_barn_name, "一号舍");
        // 99999999999 is larger than Integer.MAX_VALUE, 2147483647, and the screen refuses it as
        // not a valid count.
        fill(barn, R.id.et_capacity, "99999999999");
        press(barn, AlertDialog.BUTTON_POSITIVE);
        assertEquals("请输入有效数量", ShadowToast.getTextOfLatestToast());
        assertTrue(barn.isShowing());
        // A barn is seeded so that the list has a row whose mortality button can be tapped.
        TestSupport.addBarn(api, "一号舍", 80);
        clickRow(openList(BarnActivity.class, R.id.recyclerView, 1), 0, R.id.btn_mortality);
        AlertDialog mortality = latestDialog();
        // Submitted with no count entered; the dialog must stay open for correction.
        press(mortality, AlertDialog.BUTTON_POSITIVE);
        assertEquals("请输入数量", ShadowToast.getTextOfLatestToast());
        assertTrue(mortality.isShowing());
    }
}
