/*
 * Lists medicine, vaccine and disinfectant records from the server, 50 per page, filtered by the
 * type chosen in a spinner, and lets the user add, edit or delete them. loadList fetches a page
 * into the list it shares with MedicineAdapter and then notifies the adapter. The filter spinner,
 * the previous-page button and every successful write all call loadList; writes and filter changes
 * reload page 1. Adds and edits use one dialog whose save button checks the input before it
 * closes. Every write uses the callback from makeCb, which shows a result toast and reloads.
 */
package top.obrolix.erp.management;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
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
import top.obrolix.erp.model.MedicineItem;
import top.obrolix.erp.util.StringUtil;

public class MedicineActivity extends AppCompatActivity {
    private List<MedicineItem> list = new ArrayList<>();
    private MedicineAdapter adapter;
    private RecyclerView recyclerView;
    private ApiService apiService;
    /**
     * 1-based. The previous button only requests a lower page while this is above 1.
     */
    private int currentPage = 1;
    /**
     * Passed unchanged to listMedicine on every load, so paging keeps the chosen filter.
     */
    private String currentType = "";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SOFT_INPUT_ADJUST_PAN pans the window to keep the focused field visible instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_medicine);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_add).setOnClickListener(v -> showMedicineDialog(null));
        
        // 类型筛选
        Spinner spFilter = findViewById(R.id.sp_filter);
        // Index 0 means no filter; the other entries send the type code saved by the dialog.
        String[] types = {"全部","药品","疫苗","消毒剂"};
        // Must stay index-aligned with types, because codes[pos] picks the filter for the selected
        // label.
        String[] codes = {"", "medicine", "vaccine", "disinfectant"};
        ArrayAdapter<String> filterAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, types);
        filterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFilter.setAdapter(filterAdapter);
        spFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                // A filter change always reloads from page 1 rather than keeping currentPage.
                currentType = codes[pos];
                loadList(1);
            }
            public void onNothingSelected(AdapterView<?> p) {}
        });
        
        findViewById(R.id.btn_prev).setOnClickListener(v -> { if (currentPage > 1) loadList(currentPage - 1); });
        TextView btnNext = findViewById(R.id.btn_next);
        if (btnNext != null) btnNext.setVisibility(View.GONE);
        TextView tvPage = findViewById(R.id.tv_page);
        // Blank until the first successful load writes the page label.
        if (tvPage != null) tvPage.setText("");

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given this same list object. The clear and addAll in loadList therefore
        // change what the adapter shows, and only a notify call is needed afterwards.
        adapter = new MedicineAdapter(list);
        adapter.setOnMedicineAction(new MedicineAdapter.OnMedEdit() {
            public void onEdit(MedicineItem i) { showMedicineDialog(i); }
        }, new MedicineAdapter.OnMedDel() {
            public void onDelete(MedicineItem i) { deleteMedicine(i.getId(), i.getName()); }
        });
        recyclerView.setAdapter(adapter);

        // Must exist before the loadList(1) below, which uses apiService straight away.
        apiService = ApiClient.getClient().create(ApiService.class);
        loadList(1);
    }

    /**
     * currentPage is set once the page has loaded. An HTTP error, failed auth check or code other
     * than 200 keeps the old list and page with no message; only a network failure shows a toast.
     */
    void loadList(int page) {
        // Requests the given page with the current type filter and a page size of 50.
        apiService.listMedicine(currentType, page, 50)
            .enqueue(new Callback<BaseResponse<List<MedicineItem>>>() {
                @Override public void onResponse(Call<BaseResponse<List<MedicineItem>>> call,
                        Response<BaseResponse<List<MedicineItem>>> resp) {
                    if (!resp.isSuccessful() || resp.body() == null) return;
                    if (!ApiClient.checkAuth(resp.body())) return;
                    if (resp.body().getCode() != 200) return;
                    // Replaces rather than appends, so each page shows on its own. A null data
                    // field gives an empty list.
                    list.clear();
                    List<MedicineItem> data = resp.body().getData();
                    if (data != null) list.addAll(data);
                    adapter.notifyDataSetChanged();
                    // The page number comes from the argument. A previous click on page 3 moves to
                    // 2 only after page 2 has arrived.
                    currentPage = page;
                    ((TextView) findViewById(R.id.tv_page)).setText("第 " + currentPage + " 页");
                }
                @Override public void onFailure(Call<BaseResponse<List<MedicineItem>>> call, Throwable t) {
                    Toast.makeText(MedicineActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * A null item means a new record. Otherwise the fields are filled from the item, and saving
     * updates that record's id.
     */
    private void showMedicineDialog(MedicineItem item) {
        // Any exception while building or showing the dialog is caught and shown in an error
        // dialog with its stack trace.
        try {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(item == null ? "新增药品疫苗" : "编辑药品疫苗");
        View view = getLayoutInflater().inflate(R.layout.dialog_medicine, null);
        EditText etName = view.findViewById(R.id.et_name);
        Spinner spType = view.findViewById(R.id.spinner_type);
        EditText etSpec = view.findViewById(R.id.et_specification);
        EditText etPrice = view.findViewById(R.id.et_price);
        EditText etManufacturer = view.findViewById(R.id.et_manufacturer);
        EditText etUsage = view.findViewById(R.id.et_usage_method);
        String[] typeLabels = {"药品","疫苗","消毒剂"};
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, typeLabels);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spType.setAdapter(typeAdapter);

        if (item != null) {
            etName.setText(StringUtil.nn(item.getName()));
            etSpec.setText(StringUtil.nn(item.getSpecification()));
            if (item.getPrice() != null) etPrice.setText(item.getPrice().toString());
            etManufacturer.setText(StringUtil.nn(item.getManufacturer()));
            etUsage.setText(StringUtil.nn(item.getUsageMethod()));
            String type = item.getType();
            String[] typeCodes = {"medicine", "vaccine", "disinfectant"};
            // Maps the stored type code to its spinner index. A null or unknown type leaves the
            // spinner on its first entry.
            for (int i = 0; i < typeCodes.length; i++) { if (typeCodes[i].equals(type)) { spType.setSelection(i); break; } }
        }
        b.setView(view);
        // Null listeners here. The real save handler is installed in the show listener below, so a
        // failed check can keep the dialog open instead of it closing automatically.
        b.setPositiveButton("保存", null);
        b.setNegativeButton("取消", null);
        AlertDialog d = b.create();
        d.setOnShowListener(di -> {
            // getButton returns the button only once the dialog is shown, which is why this runs
            // inside setOnShowListener.
            Button ok = d.getButton(AlertDialog.BUTTON_POSITIVE);
            ok.setOnClickListener(v -> {
                String name = etName.getText().toString().trim();
                String spec = etSpec.getText().toString().trim();
                String price = etPrice.getText().toString().trim();
                String manufacturer = etManufacturer.getText().toString().trim();
                String usage = etUsage.getText().toString().trim();
                // An empty name keeps the dialog open with a toast. The other fields may be empty,
                // and price is passed on as the typed string.
                if (name.isEmpty()) { Toast.makeText(this, "请输入名称", Toast.LENGTH_SHORT).show(); return; }
                int typeIndex = spType.getSelectedItemPosition();
                // Must follow the typeLabels order: index 0 is medicine, 1 is vaccine and anything
                // else is disinfectant.
                String type = typeIndex == 0 ? "medicine" : typeIndex == 1 ? "vaccine" : "disinfectant";
                if (item == null) {
                    apiService.addMedicine(name, spec, price, manufacturer, usage, type, 1).enqueue(makeCb("新增成功"));
                } else {
                    // Sends the same fields as an add, plus the record id of the item being
                    // edited.
                    apiService.updateMedicine(item.getId(), name, spec, price, manufacturer, usage, type, 1).enqueue(makeCb("更新成功"));
                }
                // Dismisses right after enqueueing, before the server answers. The result arrives
                // later as a toast from makeCb.
                d.dismiss();
            });
        });
        d.show();
        } catch (Exception e) {
            String msg = e.toString() + "\n" + Log.getStackTraceString(e);
            new AlertDialog.Builder(this).setTitle("编辑错误").setMessage(msg).setPositiveButton("确定", null).show();
        }
    }

    private void deleteMedicine(int id, String name) {
        // The delete request is sent only after the user confirms. The record name is shown in the
        // prompt.
        new AlertDialog.Builder(this).setTitle("确认删除")
            .setMessage("确定删除 \"" + name + "\" 吗？")
            .setPositiveButton("删除", (d, w) -> apiService.deleteMedicine(id).enqueue(makeCb("删除成功")))
            .setNegativeButton("取消", null).show();
    }

    /**
     * Builds the callback shared by add, update and delete. Success needs an HTTP success, a body,
     * a passed checkAuth and code 200; it then toasts msg and reloads page 1.
     */
    Callback<BaseResponse<Object>> makeCb(String msg) {
        return new Callback<BaseResponse<Object>>() {
            @Override public void onResponse(Call<BaseResponse<Object>> c, Response<BaseResponse<Object>> r) {
                if (r.isSuccessful() && r.body() != null && ApiClient.checkAuth(r.body()) && r.body().getCode() == 200) {
                    Toast.makeText(MedicineActivity.this, msg, Toast.LENGTH_SHORT).show(); loadList(1);
                } else {
                    // Any other outcome shows the server's message when there is a body, or a
                    // generic failure text when there is none.
                    Toast.makeText(MedicineActivity.this, r.body() != null ? r.body().getMsg() : "失败", Toast.LENGTH_SHORT).show();
                }
            }
            // A network failure shows only the exception message and does not reload.
            @Override public void onFailure(Call<BaseResponse<Object>> c, Throwable t) { Toast.makeText(MedicineActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show(); }
        };
    }
}
