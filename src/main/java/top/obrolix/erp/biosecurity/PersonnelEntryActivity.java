/*
 * Shows the personnel entry records fetched from the server and lets the user add, edit and delete
 * them through dialogs. onCreate wires the row actions and the list view, then loads the list.
 * Add, update and delete calls all use a callback from makeCb, which shows a toast and reloads the
 * list on success. The list field is the one backing list given to the adapter, and each load
 * clears and refills it in place.
 */
package top.obrolix.erp.biosecurity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import top.obrolix.erp.R;
import top.obrolix.erp.api.ApiClient;
import top.obrolix.erp.api.ApiService;
import top.obrolix.erp.model.BaseResponse;
import top.obrolix.erp.model.PersonnelEntryItem;
import top.obrolix.erp.util.StringUtil;

/**
 * 人员入场记录页面
 * Tap a row to edit it, long press to delete it; every change reloads the list.
 */
public class PersonnelEntryActivity extends AppCompatActivity {
    /** The entry status codes that the adapters label, and the labels the spinner shows. */
    static final String[] STATUS_CODES = {"waiting", "sampling", "qualified", "unqualified"};
    /**
     * The two arrays are parallel, so index i of the labels names index i of the codes. bindStatus
     * and the save handler map between them by position, so both arrays must keep the same length
     * and order.
     */
    static final String[] STATUS_LABELS = {"待检测结果", "采样中", "已进场", "不合格"};

    /**
     * Assigned in onCreate after the row actions are set up. The delete lambda reads it only when
     * the lambda runs, and by then it is assigned.
     */
    private ApiService apiService;
    private PersonnelEntryAdapter adapter;
    /**
     * Handed to the adapter by setData. loadList clears and refills it rather than replacing it.
     */
    private final List<PersonnelEntryItem> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personnel_entry);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_add).setOnClickListener(v -> showEntryDialog(null));

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PersonnelEntryAdapter();
        // A tap opens the edit dialog for that row. A long press goes through confirmDelete, and
        // only its positive button enqueues the delete, whose callback reloads the list.
        adapter.setActions(this::showEntryDialog, item -> confirmDelete(this, item.getPersonName(),
                () -> apiService.deletePersonnelEntry(item.getId()).enqueue(makeCb("删除成功"))));
        adapter.setData(list);
        recyclerView.setAdapter(adapter);

        apiService = ApiClient.getClient().create(ApiService.class);
        loadList();
    }

    void loadList() {
        apiService.listPersonnelEntry().enqueue(new Callback<BaseResponse<List<PersonnelEntryItem>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<PersonnelEntryItem>>> call, Response<BaseResponse<List<PersonnelEntryItem>>> response) {
                // Rows are replaced only when the HTTP call succeeded, a body exists, checkAuth
                // passes and the code is 200. Otherwise the current rows stay and no message is
                // shown.
                if (response.isSuccessful() && response.body() != null && ApiClient.checkAuth(response.body()) && response.body().getCode() == 200) {
                    list.clear();
                    // A null data field leaves the list empty instead of failing.
                    if (response.body().getData() != null) list.addAll(response.body().getData());
                    adapter.setData(list);
                }
            }
            @Override
            public void onFailure(Call<BaseResponse<List<PersonnelEntryItem>>> call, Throwable t) {
                Toast.makeText(PersonnelEntryActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Add mode when item is null, edit mode otherwise. A name is required.
     */
    private void showEntryDialog(PersonnelEntryItem item) {
        View view = getLayoutInflater().inflate(R.layout.dialog_personnel_entry, null);
        EditText etName = view.findViewById(R.id.et_person_name);
        EditText etCompany = view.findViewById(R.id.et_company);
        EditText etDate = view.findViewById(R.id.et_entry_date);
        Spinner spStatus = view.findViewById(R.id.sp_status);
        // In add mode the null status matches no code, so the spinner stays on position 0,
        // "waiting".
        bindStatus(spStatus, item != null ? item.getStatus() : null);
        if (item != null) {
            etName.setText(StringUtil.nn(item.getPersonName()));
            etCompany.setText(StringUtil.nn(item.getCompany()));
            etDate.setText(StringUtil.nn(item.getEntryDate()));
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(item == null ? "新增人员入场" : "编辑人员入场")
                .setView(view)
                .setPositiveButton("保存", null)
                .setNegativeButton("取消", null)
                .create();
        // The positive button can be fetched only once the dialog is shown, which is why it is
        // wired inside the show listener.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String name = etName.getText().toString().trim();
            if (name.isEmpty()) { Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show(); return; }
            String company = etCompany.getText().toString().trim();
            String date = etDate.getText().toString().trim();
            // Maps the spinner position to a code by index. For example, position 2 ("已进场") sends
            // "qualified".
            String status = STATUS_CODES[spStatus.getSelectedItemPosition()];
            if (item == null) {
                apiService.addPersonnelEntry(name, company, date, status).enqueue(makeCb("新增成功"));
            } else {
                apiService.updatePersonnelEntry(item.getId(), name, company, date, status).enqueue(makeCb("更新成功"));
            }
            // The dialog closes right after the call is enqueued, so the result toast appears
            // after it is gone.
            dialog.dismiss();
        }));
        dialog.show();
    }

    /** Fills a status spinner with the labels and selects the given code, or the first one. */
    static void bindStatus(Spinner spinner, String status) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item, STATUS_LABELS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The codes are distinct, so at most one position is selected. An unknown or null status
        // keeps position 0.
        for (int i = 0; i < STATUS_CODES.length; i++) if (STATUS_CODES[i].equals(status)) spinner.setSelection(i);
    }

    /** Runs the delete only after the user confirms it. */
    static void confirmDelete(AppCompatActivity activity, String name, Runnable delete) {
        new AlertDialog.Builder(activity)
                .setTitle("确认删除")
                .setMessage("确定删除 \"" + name + "\" 吗？")
                .setPositiveButton("删除", (d, w) -> delete.run())
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Builds the callback shared by the add, update and delete calls, where msg is the success
     * toast.
     */
    Callback<BaseResponse<Object>> makeCb(String msg) {
        return new Callback<BaseResponse<Object>>() {
            @Override
            public void onResponse(Call<BaseResponse<Object>> call, Response<BaseResponse<Object>> response) {
                if (response.isSuccessful() && response.body() != null && ApiClient.checkAuth(response.body()) && response.body().getCode() == 200) {
                    Toast.makeText(PersonnelEntryActivity.this, msg, Toast.LENGTH_SHORT).show();
                    loadList();
                } else {
                    // Shows the server's message when a body exists. Otherwise, for example when
                    // Retrofit leaves the body null on an HTTP error, it shows "失败".
                    String m = response.body() != null ? response.body().getMsg() : "失败";
                    Toast.makeText(PersonnelEntryActivity.this, m, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<BaseResponse<Object>> call, Throwable t) {
                // Network or conversion errors show the throwable's message, and the list is not
                // reloaded.
                Toast.makeText(PersonnelEntryActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
    }
}
