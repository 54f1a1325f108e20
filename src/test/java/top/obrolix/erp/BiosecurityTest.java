/*
 * Drives the biosecurity screens under Robolectric against a fresh stub server that is started and
 * logged into before each test and stopped after it. The menu test checks that each button starts
 * its screen. The entry tests add a row through the add dialog and check its row text, then pass
 * the list to editThenDelete, which edits and removes that same row, so each test leaves the list
 * empty again. The camera test reads only what the stub serves.
 */
package top.obrolix.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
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
import android.os.Looper;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import top.obrolix.erp.biosecurity.BiosecurityActivity;
import top.obrolix.erp.biosecurity.CameraMonitorActivity;
import top.obrolix.erp.biosecurity.MaterialEntryActivity;
import top.obrolix.erp.biosecurity.PersonnelEntryActivity;
import top.obrolix.erp.stub.StubServer;

/** The biosecurity page: personnel and material entries and the camera channels. */
@RunWith(RobolectricTestRunner.class)
public class BiosecurityTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so no entry made in one test is seen by
     * another.
     */
    private StubServer stub;

    @Before public void setUp() throws Exception {
        stub = TestSupport.startStub();
        TestSupport.login(stub);
    }

    @After public void tearDown() { stub.stop(); }

    /** Edits the first row by a tap, then deletes it by a long press and a confirm. */
    private static void editThenDelete(RecyclerView list, int nameField, String newName, String row) throws Exception {
        // Clears the recorded dialogs so that latestDialog returns the edit dialog opened by the
        // tap, not the add dialog left over from the test.
        ShadowAlertDialog.reset();
        list.getChildAt(0).performClick();
        AlertDialog edit = latestDialog();
        fill(edit, nameField, newName);
        press(edit, AlertDialog.BUTTON_POSITIVE);
        waitForToast("更新成功");
        // row is the full expected row text, status part included, not just the new name.
        waitForRowText(list, 0, android.R.id.text1, row);
        // Cleared again so the confirm dialog from the long press cannot be mistaken for the edit
        // dialog.
        ShadowAlertDialog.reset();
        list.getChildAt(0).performLongClick();
        // Runs pending main-looper work so the confirm dialog opened by the long press is showing
        // before latestDialog looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        waitForToast("删除成功");
        // Waiting for zero rows checks that the row is gone from the list, not just that the toast
        // appeared.
        waitForRows(list, 0);
    }

    @Test
    public void pageOpensEachScreen() {
        // This menu screen only starts other activities, and each click's intent is read back in
        // the same order as the buttons.
        BiosecurityActivity activity = Robolectric.buildActivity(BiosecurityActivity.class).setup().get();
        int[] buttons = {R.id.btn_personnel_entry, R.id.btn_material_entry, R.id.btn_camera_monitor};
        Class<?>[] screens = {PersonnelEntryActivity.class, MaterialEntryActivity.class, CameraMonitorActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass checks the
            // activity started by that pass's button.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void personnelEntryAddEditDelete() throws Exception {
        // The last argument is the row count expected once the list has loaded: zero, because the
        // stub starts empty for each test.
        RecyclerView list = openList(PersonnelEntryActivity.class, R.id.recycler_view, 0);
        AlertDialog dialog = openAdd(list);
        fill(dialog, R.id.et_person_name, "李四");
        fill(dialog, R.id.et_company, "饲料公司");
        // The status spinner is set to position 2 just below, and the row text asserted after the
        // submit shows that chosen status after the name.
        fill(dialog, R.id.et_entry_date, "2026-12-01");
        ((Spinner) dialog.findViewById(R.id.sp_status)).setSelection(2);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        waitForToast("新增成功");
        waitForRows(list, 1);
        assertEquals("李四 - 已进场", rowText(list, 0, android.R.id.text1));
        // Only the name changes in the edit, so the expected row keeps the status chosen when the
        // row was added.
        editThenDelete(list, R.id.et_person_name, "王五", "王五 - 已进场");
    }

    @Test
    public void materialEntryAddEditDelete() throws Exception {
        RecyclerView list = openList(MaterialEntryActivity.class, R.id.recycler_view, 0);
        AlertDialog dialog = openAdd(list);
        fill(dialog, R.id.et_material_name, "消毒液");
        fill(dialog, R.id.et_quantity, "20");
        fill(dialog, R.id.et_supplier, "某供应商");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        waitForToast("新增成功");
        waitForRows(list, 1);
        // The row is the name, an x and the quantity, then the status; no status was chosen, so
        // the row shows the one a new material entry starts with.
        assertEquals("消毒液 x20 - 待检测结果", rowText(list, 0, android.R.id.text1));
        editThenDelete(list, R.id.et_material_name, "饲料", "饲料 x20 - 待检测结果");
    }

    @Test
    public void entryDialogsRequireAName() throws Exception {
        // Both entry screens refuse an empty name the same way, so one loop checks each screen
        // with its own toast.
        Class<?>[] screens = {PersonnelEntryActivity.class, MaterialEntryActivity.class};
        String[] toasts = {"请输入姓名", "请输入物资名称"};
        for (int i = 0; i < 2; i++) {
            // The cast is needed because openList takes an Activity subclass while the array is
            // typed Class<?>.
            @SuppressWarnings("unchecked")
            AlertDialog dialog = openAdd(openList((Class<? extends Activity>) screens[i], R.id.recycler_view, 0));
            press(dialog, AlertDialog.BUTTON_POSITIVE);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // Still showing means an empty name leaves the dialog open instead of submitting and
            // closing it.
            assertTrue(dialog.isShowing());
        }
    }

    @Test
    public void cameraChannelsComeFromTheStubData() throws Exception {
        // Four rows are expected: the camera list comes from the stub's data, not from anything
        // added here.
        RecyclerView list = openList(CameraMonitorActivity.class, R.id.recycler_view, 4);
        assertEquals("东侧围墙 (场区外围)", rowText(list, 0, android.R.id.text1));
        assertEquals("IP:127.0.0.1 | 已配置视频流", rowText(list, 0, android.R.id.text2));
        // The fourth channel has no address, so its second line is only the unconfigured IP text,
        // with no stream part after it.
        assertEquals("IP:未配置", rowText(list, 3, android.R.id.text2));
    }
}
