/*
 * Runs one on-site sale against a server plan whose id sits in currentSalesPlanId: onCreate either
 * reuses a restored id or asks the server for a new plan. Every data refresh follows one chain:
 * loadWeighingList replaces the shared list, refreshes the adapter, then calls loadOverallStats to
 * fill the three total views. A successful save in the weighing dialog and a confirmed delete both
 * restart that chain, and a confirmed completion closes the screen. The weighing dialog can also
 * preview net and average weight locally without contacting the server.
 */
package top.obrolix.erp.sales;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import top.obrolix.erp.R;
import top.obrolix.erp.api.ApiClient;
import top.obrolix.erp.api.ApiService;
import top.obrolix.erp.model.BaseResponse;
import top.obrolix.erp.model.WeighingInfoItem;

/**
 * Screen for one on-site sale. Each time it opens it creates a new sales plan, then records
 * vehicle weighings against that plan; a screen recreated by a configuration change keeps its
 * plan. The weighing, stats, save and complete calls all use currentSalesPlanId.
 */
public class OnSiteSalesActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private WeighingAdapter adapter;
    /**
     * Backing list given to the adapter. It is cleared and refilled in place on every successful
     * list load, never replaced.
     */
    private final List<WeighingInfoItem> list = new ArrayList<>();
    /**
     * Built in onCreate before any request is made, and used by every network call here.
     */
    private ApiService apiService;
    /**
     * Zero means no plan has been created yet. loadWeighingList, loadOverallStats, completeSales
     * and the save of a weighing return early while it is zero or negative.
     */
    private int currentSalesPlanId = 0;
    /**
     * Written only by loadOverallStats, so they keep their previous text when a stats request
     * fails.
     */
    private TextView tvTotalPigs, tvTotalNet, tvAvgWeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 软键盘弹出时调整布局大小
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_onsite_sales);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_add).setOnClickListener(v -> showWeighingDialog());

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WeighingAdapter();
        // Deletion goes through deleteWeighing, which asks for confirmation before sending
        // anything.
        adapter.setOnDelete(item -> deleteWeighing(item.getId()));
        // Starts with the empty list, so the screen shows nothing until the first load returns.
        adapter.setData(list);
        recyclerView.setAdapter(adapter);

        tvTotalPigs = findViewById(R.id.tv_total_pigs);
        tvTotalNet = findViewById(R.id.tv_total_net);
        tvAvgWeight = findViewById(R.id.tv_avg_weight);

        findViewById(R.id.btn_complete_sales).setOnClickListener(v -> completeSales());

        // Must run before the branch below, because both paths enqueue requests through this
        // service.
        apiService = ApiClient.getClient().create(ApiService.class);

        // 先创建销售记录
        if (savedInstanceState != null) currentSalesPlanId = savedInstanceState.getInt("salesPlanId");
        // Bundle.getInt yields 0 for a missing key, so a recreated screen whose plan was never
        // created also takes the create path.
        if (currentSalesPlanId > 0) loadWeighingList(); else createSalesPlanAndLoad();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the plan across recreation, such as rotation, so onCreate reloads it instead of
        // creating a second plan.
        outState.putInt("salesPlanId", currentSalesPlanId);
    }

    private void createSalesPlanAndLoad() {
        Map<String, Object> body = new HashMap<>();
        // The device's current date in its default time zone, as year-month-day.
        body.put("planDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        body.put("salesType", "onsite");
        body.put("status", "pending");
        body.put("vehicleInfo", "现场销售");

        apiService.addSalesPlan(body).enqueue(new Callback<BaseResponse<Object>>() {
            @Override
            public void onResponse(Call<BaseResponse<Object>> call, Response<BaseResponse<Object>> resp) {
                // Success means an HTTP success, a non-null body, checkAuth passing and code 200.
                // Every callback in this class applies the same test.
                if (resp.isSuccessful() && resp.body() != null && ApiClient.checkAuth(resp.body()) && resp.body().getCode() == 200) {
                    Object data = resp.body().getData();
                    // The new id may come back as a bare number or inside a map under "id".
                    // intValue truncates any fractional form, for example 42.0 becomes 42.
                    if (data instanceof Number) {
                        currentSalesPlanId = ((Number) data).intValue();
                    } else if (data instanceof Map) {
                        Object id = ((Map<?, ?>) data).get("id");
                        if (id instanceof Number) currentSalesPlanId = ((Number) id).intValue();
                    }
                    // Called even when no id was found. The id then stays 0, loadWeighingList
                    // returns at once, and the list stays empty.
                    loadWeighingList();
                } else Toast.makeText(OnSiteSalesActivity.this, "创建销售记录失败", Toast.LENGTH_SHORT).show();
            }
            @Override public void onFailure(Call<BaseResponse<Object>> call, Throwable t) {
                Toast.makeText(OnSiteSalesActivity.this, "创建销售记录失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    void loadWeighingList() {
        if (currentSalesPlanId <= 0) return;
        // Requests page 1 with a page size of 100.
        apiService.listWeighingInfo(currentSalesPlanId, 1, 100).enqueue(new Callback<BaseResponse<List<WeighingInfoItem>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<WeighingInfoItem>>> call, Response<BaseResponse<List<WeighingInfoItem>>> resp) {
                if (resp.isSuccessful() && resp.body() != null && ApiClient.checkAuth(resp.body()) && resp.body().getCode() == 200) {
                    // Clearing first makes the list mirror the latest response. A null data field
                    // leaves it empty.
                    list.clear();
                    if (resp.body().getData() != null) list.addAll(resp.body().getData());
                    adapter.setData(list);
                    // Totals are fetched only after the list has loaded, so both refresh together
                    // after every change.
                    loadOverallStats();
                }
            }
            // A failure is ignored, and the list and totals keep what they last showed.
            @Override public void onFailure(Call<BaseResponse<List<WeighingInfoItem>>> call, Throwable t) {}
        });
    }

    void loadOverallStats() {
        if (currentSalesPlanId <= 0) return;
        apiService.getSalesOverallStats(currentSalesPlanId).enqueue(new Callback<BaseResponse<Map<String, Object>>>() {
            @Override
            public void onResponse(Call<BaseResponse<Map<String, Object>>> call, Response<BaseResponse<Map<String, Object>>> resp) {
                if (resp.isSuccessful() && resp.body() != null && ApiClient.checkAuth(resp.body()) && resp.body().getCode() == 200) {
                    Map<String, Object> d = resp.body().getData();
                    if (d != null) {
                        Object totalPigs = d.get("totalPigs");
                        Object totalNet = d.get("totalNetWeight");
                        Object avgWeight = d.get("averageWeight");
                        // A key missing from the stats map is shown as "0". Values present are
                        // shown through their own toString.
                        tvTotalPigs.setText("总头数: " + (totalPigs != null ? totalPigs.toString() : "0"));
                        tvTotalNet.setText("总净重: " + (totalNet != null ? totalNet.toString() : "0") + " kg");
                        tvAvgWeight.setText("整体均重: " + (avgWeight != null ? avgWeight.toString() : "0") + " kg");
                    }
                }
            }
            @Override public void onFailure(Call<BaseResponse<Map<String, Object>>> call, Throwable t) {}
        });
    }

    private void showWeighingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("新增车辆过磅");
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_onsite_weighing, null);
        EditText etCustomerName = dialogView.findViewById(R.id.et_customer_name);
        EditText etVehicleNumber = dialogView.findViewById(R.id.et_vehicle_number);
        EditText etDriverPhone = dialogView.findViewById(R.id.et_driver_phone);
        EditText etLoadingCount = dialogView.findViewById(R.id.et_loading_count);
        EditText etGrossWeight = dialogView.findViewById(R.id.et_gross_weight);
        EditText etTareWeight = dialogView.findViewById(R.id.et_tare_weight);
        TextView tvNetWeight = dialogView.findViewById(R.id.tv_net_weight);
        TextView tvAvgCalc = dialogView.findViewById(R.id.tv_avg_calc);
        Button btnCalc = dialogView.findViewById(R.id.btn_calc);

        // Preview only: the computed values are shown but never used by the save below.
        btnCalc.setOnClickListener(v -> {
            try {
                String grossStr = etGrossWeight.getText().toString().trim();
                String tareStr = etTareWeight.getText().toString().trim();
                // BigDecimal rejects empty or non-numeric text with NumberFormatException, which
                // the catch turns into a toast. Example: gross 1250.5 and tare 320 give net 930.5,
                // shown as 930.50.
                BigDecimal gross = new BigDecimal(grossStr);
                BigDecimal tare = new BigDecimal(tareStr);
                // A tare above the gross gives a negative net, which is shown unchanged.
                BigDecimal net = gross.subtract(tare);
                tvNetWeight.setText("净重: " + net.setScale(2, RoundingMode.HALF_UP) + " kg");

                String countStr = etLoadingCount.getText().toString().trim();
                if (!countStr.isEmpty()) {
                    int count = Integer.parseInt(countStr);
                    // An average needs a count above zero. Example: 930.5 / 10 = 93.05, and 1000 /
                    // 3 rounds HALF_UP to 333.33. A zero count leaves any earlier average text on
                    // screen.
                    if (count > 0) {
                        BigDecimal avg = net.divide(new BigDecimal(count), 2, RoundingMode.HALF_UP);
                        tvAvgCalc.setText("均重: " + avg + " kg/头");
                    }
                }
            } catch (Exception e) {
                // Also catches a bad head count. In that case the net weight has already been
                // updated before the toast.
                Toast.makeText(this, "请输入有效的重量数据", Toast.LENGTH_SHORT).show();
            }
        });

        builder.setView(dialogView);
        // A null listener here only makes the button exist. Its real handler is attached after
        // show, which stops the dialog from closing automatically on click.
        builder.setPositiveButton("保存", null);
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        // getButton returns null until the dialog is shown, so the handler is attached in the show
        // listener.
        dialog.setOnShowListener(d -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                // Without a plan the weighing would belong to none, so the dialog stays open.
                if (currentSalesPlanId <= 0) { Toast.makeText(this, "销售记录尚未创建", Toast.LENGTH_SHORT).show(); return; }
                Map<String, Object> body = new HashMap<>();
                // The weighing is tied to the current plan by this id.
                body.put("salesPlanId", currentSalesPlanId);
                body.put("customerName", etCustomerName.getText().toString().trim());
                body.put("vehicleNumber", etVehicleNumber.getText().toString().trim());
                body.put("driverPhone", etDriverPhone.getText().toString().trim());
                String countStr = etLoadingCount.getText().toString().trim();
                // An empty head count is sent as 0; one that is no int keeps the dialog open.
                try {
                    body.put("loadingCount", countStr.isEmpty() ? 0 : Integer.parseInt(countStr));
                } catch (NumberFormatException e) { Toast.makeText(this, "请输入有效头数", Toast.LENGTH_SHORT).show(); return; }
                // Gross and tare are sent as the trimmed text, unchecked on this side, not as the
                // previewed BigDecimal values.
                body.put("grossWeight", etGrossWeight.getText().toString().trim());
                body.put("tareWeight", etTareWeight.getText().toString().trim());

                apiService.addWeighingInfo(body).enqueue(new Callback<BaseResponse<Object>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<Object>> call, Response<BaseResponse<Object>> resp) {
                        // On rejection the server's msg is shown, or a generic text when there is
                        // no body, and the dialog stays open.
                        if (resp.isSuccessful() && resp.body() != null && ApiClient.checkAuth(resp.body()) && resp.body().getCode() == 200) {
                            Toast.makeText(OnSiteSalesActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                            // Closes only once saved, so a failed save keeps what was typed. A
                            // successful save reloads the list and then the totals.
                            dialog.dismiss();
                            loadWeighingList();
                        } else Toast.makeText(OnSiteSalesActivity.this, resp.body() != null ? resp.body().getMsg() : "失败", Toast.LENGTH_SHORT).show();
                    }
                    @Override public void onFailure(Call<BaseResponse<Object>> call, Throwable t) {
                        // A network failure also leaves the dialog open with its input intact.
                        Toast.makeText(OnSiteSalesActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
            });
        });
        dialog.show();
    }

    /**
     * The id comes from the adapter item whose delete was tapped.
     */
    private void deleteWeighing(int id) {
        new AlertDialog.Builder(this)
                .setTitle("确认删除")
                .setMessage("确定删除该过磅记录吗？")
                .setPositiveButton("删除", (d, w) -> {
                    // Sent only after the user confirms. Cancelling does nothing.
                    apiService.deleteWeighingInfo(id).enqueue(new Callback<BaseResponse<Object>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<Object>> call, Response<BaseResponse<Object>> resp) {
                            if (resp.isSuccessful() && resp.body() != null && ApiClient.checkAuth(resp.body()) && resp.body().getCode() == 200) {
                                // Reloads the list, which then reloads the totals. A failed delete
                                // changes nothing and shows no message.
                                loadWeighingList();
                            }
                        }
                        @Override public void onFailure(Call<BaseResponse<Object>> call, Throwable t) {}
                    });
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void completeSales() {
        // Without a plan the button does nothing, not even a message.
        if (currentSalesPlanId <= 0) return;
        new AlertDialog.Builder(this)
                .setTitle("完成销售")
                .setMessage("确定完成本次销售？")
                .setPositiveButton("确定", (d, w) -> {
                    Map<String, Object> body = new HashMap<>();
                    // Completion sends only the plan id.
                    body.put("id", currentSalesPlanId);
                    apiService.completeSalesPlan(body).enqueue(new Callback<BaseResponse<Object>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<Object>> call, Response<BaseResponse<Object>> resp) {
                            if (resp.isSuccessful() && resp.body() != null && ApiClient.checkAuth(resp.body()) && resp.body().getCode() == 200) {
                                Toast.makeText(OnSiteSalesActivity.this, "销售已完成", Toast.LENGTH_SHORT).show();
                                // Closes only after the server accepts the request. Opening the
                                // screen again without saved state creates a fresh plan.
                                finish();
                            }
                        }
                        // A network failure keeps the screen open with no message.
                        @Override public void onFailure(Call<BaseResponse<Object>> call, Throwable t) {}
                    });
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
