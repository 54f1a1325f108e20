/*
 * Shows every barn from the server in one unpaged list and lets the user add, edit or delete a
 * barn, or report deaths in it. loadList fetches the rows, copies them into the field list and
 * hands them to BarnAdapter. The adapter's row buttons call back into the dialogs here. Each
 * dialog checks its input, queues one ApiService request and closes. The shared callback from
 * makeCb then toasts the result and, on success, calls loadList again, so the screen shows the
 * server's state only after that round trip. onCreate creates apiService before loadList, which
 * uses it at once.
 */
package top.obrolix.erp.management;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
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
import top.obrolix.erp.model.BarnItem;
import top.obrolix.erp.model.BaseResponse;
import top.obrolix.erp.util.StringUtil;

public class BarnActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private BarnAdapter adapter;
    private ApiService apiService;
    /**
     * Activity-side copy of the rows. BarnAdapter.setData copies it into the adapter's own list,
     * so changing this list alone does not change what is shown until setData is called again.
     */
    private List<BarnItem> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window so the focused dialog field stays visible when the keyboard opens,
        // instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_barn);

        ImageView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());

        TextView tvAdd = findViewById(R.id.tv_add);
        tvAdd.setOnClickListener(v -> showBarnDialog(null));

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BarnAdapter();
        // Row buttons are routed here. Edit reuses the add dialog with the item, mortality opens
        // the report dialog, and delete asks for confirmation first.
        adapter.setActions(new BarnAdapter.OnBarnEdit() {
            @Override
            public void onEdit(BarnItem item) {
                showBarnDialog(item);
            }
        }, new BarnAdapter.OnBarnMort() {
            @Override
            public void onMortality(BarnItem item) {
                showMortalityDialog(item);
            }
        }, new BarnAdapter.OnBarnDel() {
            @Override
            public void onDelete(BarnItem item) {
                deleteBarn(item.getId(), item.getBarnName());
            }
        });
        // The list is still empty at this point; rows arrive when loadList's response comes back.
        adapter.setData(list);
        recyclerView.setAdapter(adapter);

        apiService = ApiClient.getClient().create(ApiService.class);
        loadList();

        // 隐藏分页控件
        findViewById(R.id.btn_prev).setVisibility(View.GONE);
        findViewById(R.id.btn_next).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_page)).setText("");
    }

    void loadList() {
        apiService.listBarn().enqueue(new Callback<BaseResponse<List<BarnItem>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<BarnItem>>> call, Response<BaseResponse<List<BarnItem>>> response) {
                // Rows are replaced only when the HTTP call succeeds, a body exists, checkAuth
                // passes and the code is 200. Any other reply leaves the current rows as they are
                // and shows no message.
                if (response.isSuccessful() && response.body() != null && ApiClient.checkAuth(response.body()) && response.body().getCode() == 200) {
                    // A null data field counts as an empty list, so the screen is cleared rather
                    // than kept.
                    List<BarnItem> newList = response.body().getData() != null ? response.body().getData() : new ArrayList<BarnItem>();
                    list.clear();
                    list.addAll(newList);
                    adapter.setData(list);
                }
            }
            @Override
            public void onFailure(Call<BaseResponse<List<BarnItem>>> call, Throwable t) {
                Toast.makeText(BarnActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Add mode when barn is null, edit mode otherwise. Both modes share one form and differ only
     * in the title, the prefilled values and which request is sent.
     */
    private void showBarnDialog(BarnItem barn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(barn == null ? "新增猪舍" : "编辑猪舍");

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_barn, null);
        EditText etBarnName = dialogView.findViewById(R.id.et_barn_name);
        EditText etLength = dialogView.findViewById(R.id.et_length);
        EditText etWidth = dialogView.findViewById(R.id.et_width);
        EditText etDensity = dialogView.findViewById(R.id.et_density);
        EditText etCapacity = dialogView.findViewById(R.id.et_capacity);
        EditText etCurrent = dialogView.findViewById(R.id.et_current_count);
        Spinner spStatus = dialogView.findViewById(R.id.sp_status);

        // 状态下拉框
        String[] statusOptions = {"使用中", "空置", "维护中"};
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, statusOptions);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spStatus.setAdapter(statusAdapter);

        if (barn != null) {
            etBarnName.setText(StringUtil.nn(barn.getBarnName()));
            if (barn.getLength() != null) etLength.setText(String.valueOf(barn.getLength()));
            if (barn.getWidth() != null) etWidth.setText(String.valueOf(barn.getWidth()));
            if (barn.getDensityPercent() != null) etDensity.setText(String.valueOf(barn.getDensityPercent()));
            if (barn.getCapacity() != null) etCapacity.setText(String.valueOf(barn.getCapacity()));
            if (barn.getCurrentCount() != null) etCurrent.setText(String.valueOf(barn.getCurrentCount()));
            // Three options map to two statuses. A barn with status 1 opens on position 0, and any
            // other status opens on position 1. On save, only position 0 sends 1; positions 1 and
            // 2 both send 0.
            spStatus.setSelection(barn.getStatus() == 1 ? 0 : 1);
        }

        builder.setView(dialogView);
        // The listener is null here because the real save handler is attached in the show listener
        // below. A listener set through the builder would dismiss the dialog on every click, so a
        // failed check could not keep it open.
        builder.setPositiveButton("保存", null);
        builder.setNegativeButton("取消", null);

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> {
            // getButton returns the button only once the dialog has been created and shown, hence
            // the show listener.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                String barnName = etBarnName.getText().toString().trim();
                String length = etLength.getText().toString().trim();
                String width = etWidth.getText().toString().trim();
                String density = etDensity.getText().toString().trim();
                String capacityStr = etCapacity.getText().toString().trim();
                String currentStr = etCurrent.getText().toString().trim();
                // A blank count becomes 0. One that does not parse, such as "99999999999", which
                // overflows int, keeps the dialog open with a toast.
                int capacity = 0;
                try { capacity = Integer.parseInt(capacityStr.isEmpty() ? "0" : capacityStr); } catch(Exception e){ Toast.makeText(this, "请输入有效数量", Toast.LENGTH_SHORT).show(); return; }
                int current = 0;
                try { current = Integer.parseInt(currentStr.isEmpty() ? "0" : currentStr); } catch(Exception e){ Toast.makeText(this, "请输入有效数量", Toast.LENGTH_SHORT).show(); return; }
                int status = spStatus.getSelectedItemPosition() == 0 ? 1 : 0;

                // Counts are parsed before the name is checked. With a bad count and a blank name,
                // the count toast appears first.
                if (barnName.isEmpty()) {
                    Toast.makeText(this, "请输入猪舍名称", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Length, width and density go to the server as the trimmed text, blank or not,
                // with no parsing here.
                if (barn == null) {
                    apiService.addBarn(barnName, length, width, "", density, capacity, current, status)
                        .enqueue(makeCb("新增成功"));
                } else {
                    apiService.updateBarn(barn.getId(), barnName, length, width, "", density, capacity, current, status)
                        .enqueue(makeCb("更新成功"));
                }
                // The dialog closes as soon as the request is queued. The outcome arrives later as
                // a toast from makeCb, and the entered values are not kept if the request fails.
                dialog.dismiss();
            });
        });
        dialog.show();
    }

    /**
     * Mortality report for one barn. A blank count or one that does not parse is rejected.
     */
    private void showMortalityDialog(BarnItem barn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("损耗上报 - " + barn.getBarnName());

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_mortality, null);
        EditText etCount = dialogView.findViewById(R.id.et_pig_count);
        EditText etCause = dialogView.findViewById(R.id.et_death_cause);
        EditText etRemark = dialogView.findViewById(R.id.et_remark);

        builder.setView(dialogView);
        builder.setPositiveButton("上报", null);
        builder.setNegativeButton("取消", null);

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> {
            // As in showBarnDialog, the click handler is set after show so that the return
            // statements below leave the dialog open.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                String countStr = etCount.getText().toString().trim();
                String cause = etCause.getText().toString().trim();
                String remark = etRemark.getText().toString().trim();

                if (countStr.isEmpty()) {
                    Toast.makeText(this, "请输入数量", Toast.LENGTH_SHORT).show();
                    return;
                }

                int count = 0;
                // Text that is no int, such as "abc", keeps the dialog open with a toast.
                try { count = Integer.parseInt(countStr); } catch (Exception e) { Toast.makeText(this, "请输入有效数量", Toast.LENGTH_SHORT).show(); return; }

                // Cause and remark are sent trimmed and may be empty. On success, makeCb reloads
                // the barn list.
                apiService.addMortality(0, barn.getId(), count, "", cause, remark)
                    .enqueue(makeCb("上报成功"));
                dialog.dismiss();
            });
        });
        dialog.show();
    }

    /**
     * Nothing is sent unless the user confirms; barnName is used only in the prompt text.
     */
    private void deleteBarn(int barnId, String barnName) {
        new AlertDialog.Builder(this)
            .setTitle("确认删除")
            .setMessage("确定删除猪舍 \"" + barnName + "\" 吗？")
            .setPositiveButton("删除", (dialog, which) -> {
                apiService.deleteBarn(barnId).enqueue(makeCb("删除成功"));
            })
            .setNegativeButton("取消", null)
            .show();
    }

    /**
     * Shared result handler for the add, update, delete and mortality requests. Success needs the
     * same four checks as loadList, then toasts successMsg and reloads the list. Otherwise the
     * server's msg is shown when a body exists, and 失败 when it does not. A non-2xx HTTP reply
     * falls in the second case, since Retrofit leaves body() null there.
     */
    Callback<BaseResponse<Object>> makeCb(String successMsg) {
        return new Callback<BaseResponse<Object>>() {
            @Override
            public void onResponse(Call<BaseResponse<Object>> call, Response<BaseResponse<Object>> response) {
                if (response.isSuccessful() && response.body() != null && ApiClient.checkAuth(response.body()) && response.body().getCode() == 200) {
                    Toast.makeText(BarnActivity.this, successMsg, Toast.LENGTH_SHORT).show();
                    loadList();
                } else {
                    String msg = response.body() != null ? response.body().getMsg() : "失败";
                    Toast.makeText(BarnActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<BaseResponse<Object>> call, Throwable t) {
                // Network or conversion errors only show the throwable's message; the list is not
                // reloaded.
                Toast.makeText(BarnActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
    }
}
