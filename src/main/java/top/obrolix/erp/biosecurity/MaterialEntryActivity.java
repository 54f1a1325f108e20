/*
 * Shows material entry records from the API in a list and lets the user add, edit or delete them
 * through a dialog. loadList fills the shared list in place and hands it back to the adapter. Each
 * add, update or delete is sent through a callback from makeCb, which on success shows a message
 * and calls loadList, so the screen is refetched in full rather than patched locally. Status
 * choices, spinner setup and the delete prompt come from PersonnelEntryActivity.
 */
package top.obrolix.erp.biosecurity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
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
import top.obrolix.erp.model.MaterialEntryItem;
import top.obrolix.erp.util.StringUtil;

/**
 * 物资进场记录页面
 * Works like PersonnelEntryActivity, whose status choices and delete prompt it shares.
 */
public class MaterialEntryActivity extends AppCompatActivity {
    private ApiService apiService;
    private MaterialEntryAdapter adapter;
    /**
     * The same list instance is given to the adapter and refilled by loadList, so it is cleared
     * and refilled rather than replaced.
     */
    private final List<MaterialEntryItem> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_entry);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_add).setOnClickListener(v -> showEntryDialog(null));

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MaterialEntryAdapter();
        // These lambdas read apiService only when a row action fires, so assigning the field a few
        // lines later is enough; a delete runs only after the shared prompt confirms it.
        adapter.setActions(this::showEntryDialog, item -> PersonnelEntryActivity.confirmDelete(this, item.getMaterialName(),
                () -> apiService.deleteMaterialEntry(item.getId()).enqueue(makeCb("删除成功"))));
        adapter.setData(list);
        recyclerView.setAdapter(adapter);

        // Must be set before loadList below, which uses it at once.
        apiService = ApiClient.getClient().create(ApiService.class);
        loadList();
    }

    void loadList() {
        apiService.listMaterialEntry().enqueue(new Callback<BaseResponse<List<MaterialEntryItem>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<MaterialEntryItem>>> call, Response<BaseResponse<List<MaterialEntryItem>>> response) {
                // The list is replaced only when every check passes; otherwise the old rows stay
                // and no message is shown.
                if (response.isSuccessful() && response.body() != null && ApiClient.checkAuth(response.body()) && response.body().getCode() == 200) {
                    list.clear();
                    // Null data leaves the list empty after the clear, so the screen shows no
                    // rows.
                    if (response.body().getData() != null) list.addAll(response.body().getData());
                    adapter.setData(list);
                }
            }
            @Override
            public void onFailure(Call<BaseResponse<List<MaterialEntryItem>>> call, Throwable t) {
                Toast.makeText(MaterialEntryActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Add mode when item is null, edit mode otherwise. A name is required; the quantity goes out
     * as typed.
     */
    private void showEntryDialog(MaterialEntryItem item) {
        View view = getLayoutInflater().inflate(R.layout.dialog_material_entry, null);
        EditText etName = view.findViewById(R.id.et_material_name);
        EditText etQuantity = view.findViewById(R.id.et_quantity);
        EditText etSupplier = view.findViewById(R.id.et_supplier);
        EditText etDate = view.findViewById(R.id.et_entry_date);
        Spinner spStatus = view.findViewById(R.id.sp_status);
        // A null status is passed in add mode, leaving the choice to bindStatus.
        PersonnelEntryActivity.bindStatus(spStatus, item != null ? item.getStatus() : null);
        if (item != null) {
            etName.setText(StringUtil.nn(item.getMaterialName()));
            // A null quantity leaves the field blank; otherwise it is shown as text, so 12 becomes
            // "12".
            if (item.getQuantity() != null) etQuantity.setText(String.valueOf(item.getQuantity()));
            etSupplier.setText(StringUtil.nn(item.getSupplier()));
            etDate.setText(StringUtil.nn(item.getEntryDate()));
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(item == null ? "新增物资入场" : "编辑物资入场")
                .setView(view)
                .setPositiveButton("保存", null)
                .setNegativeButton("取消", null)
                .create();
        // The click handler is attached once the dialog is shown, because the button exists only
        // then; replacing it stops the dialog from closing on its own, so an empty name keeps it
        // open.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String name = etName.getText().toString().trim();
            if (name.isEmpty()) { Toast.makeText(this, "请输入物资名称", Toast.LENGTH_SHORT).show(); return; }
            String quantity = etQuantity.getText().toString().trim();
            String supplier = etSupplier.getText().toString().trim();
            String date = etDate.getText().toString().trim();
            // The spinner position is used directly as an index into STATUS_CODES, so the
            // spinner's entries must stay in the same order as that array.
            String status = PersonnelEntryActivity.STATUS_CODES[spStatus.getSelectedItemPosition()];
            if (item == null) {
                apiService.addMaterialEntry(name, quantity, supplier, date, status).enqueue(makeCb("新增成功"));
            } else {
                apiService.updateMaterialEntry(item.getId(), name, quantity, supplier, date, status).enqueue(makeCb("更新成功"));
            }
            // The dialog closes as soon as the request is queued; the outcome is reported later by
            // the callback's toast.
            dialog.dismiss();
        }));
        dialog.show();
    }

    /**
     * Builds a callback for any write: on success it shows msg and reloads the list; otherwise it
     * shows the server's message, or a fixed fallback when there is no body.
     */
    Callback<BaseResponse<Object>> makeCb(String msg) {
        return new Callback<BaseResponse<Object>>() {
            @Override
            public void onResponse(Call<BaseResponse<Object>> call, Response<BaseResponse<Object>> response) {
                if (response.isSuccessful() && response.body() != null && ApiClient.checkAuth(response.body()) && response.body().getCode() == 200) {
                    Toast.makeText(MaterialEntryActivity.this, msg, Toast.LENGTH_SHORT).show();
                    loadList();
                } else {
                    String m = response.body() != null ? response.body().getMsg() : "失败";
                    Toast.makeText(MaterialEntryActivity.this, m, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<BaseResponse<Object>> call, Throwable t) {
                Toast.makeText(MaterialEntryActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
    }
}
