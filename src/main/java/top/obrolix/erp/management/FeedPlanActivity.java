/*
 * Shows feed plans page by page from a remote API and lets the user create, inspect and delete
 * plans and record feed deliveries and consumption against them. onCreate wires the list adapter's
 * four row callbacks to showDetail, deletePlan, showSupplyDialog and showConsumeDialog, loads page
 * 1 and prefetches the feed catalogue into feedList. showCreateDialog builds a form with a batch
 * Spinner, and buildFeedRows adds one input row per feed and keeps each row's total in step with
 * the inputs. Every call is an asynchronous Retrofit request. After a successful write the list
 * reloads: create and delete return to page 1, while deliveries and consumption reload the current
 * page.
 */
package top.obrolix.erp.management;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import top.obrolix.erp.R;
import top.obrolix.erp.api.ApiClient;
import top.obrolix.erp.api.ApiService;
import top.obrolix.erp.model.BaseResponse;
import top.obrolix.erp.model.BatchItem;
import top.obrolix.erp.model.FeedItem;
import top.obrolix.erp.model.FeedPlanDetail;
import top.obrolix.erp.model.FeedPlanItem;

public class FeedPlanActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private FeedPlanListAdapter adapter;
    private ApiService apiService;
    /**
     * The single list instance handed to the adapter; loadList clears and refills it in place, so
     * the adapter and this field always refer to the same object.
     */
    private List<FeedPlanItem> list = new ArrayList<>();
    /**
     * Page shown on screen, starting at 1; only loadList's success path changes it.
     */
    private int currentPage = 1;
    /**
     * Feed catalogue used to build the create form's rows; filled by the prefetch in onCreate, or
     * by showCreateDialog's own request when still empty.
     */
    private List<FeedItem> feedList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan the window instead of resizing it when the keyboard opens, so the dialog's input
        // fields stay visible.
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_feed_plan);

        ImageView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        TextView tvAdd = findViewById(R.id.tv_add);
        tvAdd.setOnClickListener(v -> showCreateDialog());

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FeedPlanListAdapter();
        // The adapter's four callbacks, in the order it takes them, open the detail dialog, ask to
        // delete, record a delivery and record consumption for the row's plan.
        adapter.setActions(item -> showDetail(item),
                item -> deletePlan(item.getId()),
                item -> showSupplyDialog(item),
                item -> showConsumeDialog(item));
        // The same list object is passed, so later in-place changes by loadList are what the
        // adapter shows.
        adapter.setData(list);
        recyclerView.setAdapter(adapter);

        // Must be created before loadList and the catalogue request below, which both use it.
        apiService = ApiClient.getClient().create(ApiService.class);
        loadList(1);

        // Stops at page 1; currentPage moves only once the requested page has loaded.
        findViewById(R.id.btn_prev).setOnClickListener(v -> { if (currentPage > 1) loadList(currentPage - 1); });
        // No upper bound is checked; the counter advances only if the server answers the next page
        // successfully.
        findViewById(R.id.btn_next).setOnClickListener(v -> loadList(currentPage + 1));

        // 加载饲料列表（用于创建对话框）
        apiService.listFeedAll().enqueue(new Callback<BaseResponse<List<FeedItem>>>() {
            @Override public void onResponse(Call<BaseResponse<List<FeedItem>>> c, Response<BaseResponse<List<FeedItem>>> r) {
                if (r.isSuccessful() && r.body() != null && r.body().getData() != null)
                    feedList = r.body().getData();
            }
            @Override public void onFailure(Call<BaseResponse<List<FeedItem>>> c, Throwable t) {}
        });
    }

    /**
     * Replaces the whole list with one page of 50 plans. currentPage is set only when the page
     * arrives, so after a failed load prev/next still count from the page on screen.
     */
    void loadList(int page) {
        // Page size is fixed at 50; the result replaces the list rather than appending to it.
        apiService.listFeedPlan(null, "", "", page, 50).enqueue(new Callback<BaseResponse<List<FeedPlanItem>>>() {
            @Override public void onResponse(Call<BaseResponse<List<FeedPlanItem>>> c, Response<BaseResponse<List<FeedPlanItem>>> r) {
                // Besides HTTP success, ApiClient.checkAuth must accept the body and its code must
                // be 200; any other answer leaves the list and page unchanged without a message.
                if (r.isSuccessful() && r.body() != null && ApiClient.checkAuth(r.body()) && r.body().getCode() == 200) {
                    List<FeedPlanItem> d = r.body().getData();
                    // A success with no data shows an empty page instead of keeping the old rows.
                    if (d == null) d = new ArrayList<>();
                    list.clear(); list.addAll(d);
                    adapter.setData(list);
                    currentPage = page;
                    ((TextView) findViewById(R.id.tv_page)).setText("第 " + currentPage + " 页");
                }
            }
            // Only network-level failures reach here; the list and currentPage stay as they were.
            @Override public void onFailure(Call<BaseResponse<List<FeedPlanItem>>> c, Throwable t) {
                Toast.makeText(FeedPlanActivity.this, "加载失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 创建补料计划：Spinner选批次 + 多饲料行（种类+头均量+天数） + 确定
    private void showCreateDialog() {
        android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(this);
        b.setTitle("创建补料计划");

        // The ScrollView wraps the form so a long feed catalogue can scroll inside the dialog.
        android.widget.ScrollView sv = new android.widget.ScrollView(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 16, 24, 16);

        // 批次Spinner
        TextView tvLabel = new TextView(this);
        tvLabel.setText("选择批次 *");
        tvLabel.setTextSize(14);
        android.widget.Spinner spBatch = new android.widget.Spinner(this);
        layout.addView(tvLabel);
        layout.addView(spBatch);

        // 批次信息 — 放在Spinner下方
        TextView tvBatchInfo = new TextView(this);
        tvBatchInfo.setTextSize(13);
        tvBatchInfo.setPadding(0, 8, 0, 12);
        tvBatchInfo.setVisibility(View.GONE);
        layout.addView(tvBatchInfo);

        // 只保留养殖中的批次，与Spinner中的位置一一对应
        final List<BatchItem> batchList = new ArrayList<>();
        // Until this answers, the Spinner is empty; if it fails it stays empty and pressing create
        // shows the "select batch" toast.
        apiService.listBatchAll().enqueue(new Callback<BaseResponse<List<BatchItem>>>() {
            @Override public void onResponse(Call<BaseResponse<List<BatchItem>>> c, Response<BaseResponse<List<BatchItem>>> r) {
                if (r.isSuccessful() && r.body() != null && r.body().getData() != null) {
                    List<String> names = new ArrayList<>();
                    for (BatchItem item : r.body().getData()) {
                        if ("breeding".equals(item.getStatus())) {
                            batchList.add(item);
                            names.add(item.getBatchName());
                        }
                    }
                    android.widget.ArrayAdapter<String> batchAdapter = new android.widget.ArrayAdapter<>(FeedPlanActivity.this, android.R.layout.simple_spinner_item, names);
                    batchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Once the adapter is set, selecting the first batch reaches the listener
                    // installed by buildFeedRows, so the totals pick up that batch's head count.
                    spBatch.setAdapter(batchAdapter);
                }
            }
            @Override public void onFailure(Call<BaseResponse<List<BatchItem>>> c, Throwable t) {}
        });

        // 饲料计划标题
        TextView tvFeedTitle = new TextView(this);
        tvFeedTitle.setText("饲料计划（头均量填0则跳过）");
        tvFeedTitle.setTextSize(14);
        tvFeedTitle.setTextColor(0xFF2C3E50);
        tvFeedTitle.setPadding(0, 16, 0, 8);
        layout.addView(tvFeedTitle);

        // 表头：种类 | 头均量 | 天数 | 总量
        LinearLayout headRow = new LinearLayout(this);
        headRow.setOrientation(LinearLayout.HORIZONTAL);
        headRow.setBackgroundColor(0xFFF0F4F8);
        headRow.setPadding(8, 8, 8, 8);
        String[] headers = {"饲料", "头均(kg)", "天数", "总量(kg)"};
        // Weights 3/2/1/2 match the column weights used for each row in buildFeedRows, so the
        // header lines up with the inputs.
        int[] weights = {3, 2, 1, 2};
        for (int i = 0; i < headers.length; i++) {
            TextView h = new TextView(this); h.setText(headers[i]); h.setTextSize(12);
            h.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weights[i]));
            headRow.addView(h);
        }
        layout.addView(headRow);

        // These lists are parallel: index i in each refers to the same feed row, in feedList
        // order.
        final List<View> feedRows = new ArrayList<>();
        final List<EditText> perHeadEdits = new ArrayList<>(), dayEdits = new ArrayList<>(), totalEdits = new ArrayList<>();
        final List<Integer> feedIds = new ArrayList<>();
        final List<String> feedNames = new ArrayList<>();

        // 每行4列：名+规格 | 头均(kg) | 天数 | 总量(kg)
        if (feedList.isEmpty()) {
            apiService.listFeedAll().enqueue(new Callback<BaseResponse<List<FeedItem>>>() {
                @Override public void onResponse(Call<BaseResponse<List<FeedItem>>> c, Response<BaseResponse<List<FeedItem>>> r) {
                    if (r.isSuccessful() && r.body() != null && r.body().getData() != null) {
                        feedList = r.body().getData();
                        buildFeedRows(layout, feedRows, perHeadEdits, dayEdits, totalEdits, feedIds, feedNames, batchList, spBatch, tvBatchInfo);
                    }
                }
                @Override public void onFailure(Call<BaseResponse<List<FeedItem>>> c, Throwable t) {}
            });
        } else buildFeedRows(layout, feedRows, perHeadEdits, dayEdits, totalEdits, feedIds, feedNames, batchList, spBatch, tvBatchInfo);

        b.setView(sv);
        sv.addView(layout);
        // A null listener here lets the onShow handler replace the click behaviour, so the dialog
        // stays open on bad input and closes only after the server accepts the plan.
        b.setPositiveButton("创建", null);
        b.setNegativeButton("取消", null);

        android.app.AlertDialog dlg = b.create();
        // The positive button exists only once the dialog is shown, hence the override inside the
        // show listener.
        dlg.setOnShowListener(di -> {
            dlg.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                try {
                    // 收集所有有效饲料行
                    JSONArray arr = new JSONArray();
                    for (int i = 0; i < feedRows.size(); i++) {
                        String phStr = perHeadEdits.get(i).getText().toString().trim();
                        // Rows with an empty or non-positive per-head amount are skipped; text
                        // such as "." throws NumberFormatException and lands in the catch below.
                        if (phStr.isEmpty() || Double.parseDouble(phStr) <= 0) continue;
                        JSONObject item = new JSONObject();
                        item.put("feedId", feedIds.get(i));
                        item.put("feedName", feedNames.get(i));
                        item.put("perHead", Double.parseDouble(phStr));
                        // The total is read back from the computed field; if the days field is
                        // empty that field is blank, so parsing throws and the user sees the
                        // parameter-error toast.
                        item.put("totalAmount", Double.parseDouble(totalEdits.get(i).getText().toString().trim()));
                        item.put("days", Integer.parseInt(dayEdits.get(i).getText().toString().trim()));
                        arr.put(item);
                    }
                    // Nothing is sent unless at least one feed row has a positive per-head amount.
                    if (arr.length() == 0) { Toast.makeText(this, "请至少填写一种饲料的头均量", Toast.LENGTH_SHORT).show(); return; }

                    int bIdx = spBatch.getSelectedItemPosition();
                    // Covers an empty Spinner, whose selected position is -1, as well as a
                    // position past the batch list.
                    if (bIdx < 0 || bIdx >= batchList.size()) { Toast.makeText(this, "请选择批次", Toast.LENGTH_SHORT).show(); return; }
                    int batchId = batchList.get(bIdx).getId();

                    // The rows go as one JSON array string of objects with keys feedId, feedName,
                    // perHead, totalAmount and days.
                    apiService.generateFeedPlan(batchId, arr.toString()).enqueue(new Callback<BaseResponse<Object>>() {
                        @Override public void onResponse(Call<BaseResponse<Object>> c, Response<BaseResponse<Object>> r) {
                            if (r.isSuccessful() && r.body() != null && r.body().getCode() == 200) {
                                Toast.makeText(FeedPlanActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
                                dlg.dismiss(); loadList(1);
                            } else { String msg = r.body() != null ? r.body().getMsg() : "失败"; Toast.makeText(FeedPlanActivity.this, msg, Toast.LENGTH_SHORT).show(); }
                        }
                        @Override public void onFailure(Call<BaseResponse<Object>> c, Throwable t) { Toast.makeText(FeedPlanActivity.this, "网络错误", Toast.LENGTH_SHORT).show(); }
                    });
                } catch (Exception e) { Toast.makeText(this, "参数错误: " + e.getMessage(), Toast.LENGTH_SHORT).show(); }
            });
        });
        dlg.show();
    }

    private void buildFeedRows(LinearLayout layout, List<View> feedRows, List<EditText> perHeadEdits, List<EditText> dayEdits,
            List<EditText> totalEdits, List<Integer> feedIds, List<String> feedNames,
            List<BatchItem> batchList, android.widget.Spinner spBatch, TextView tvBatchInfo) {
        // Each row's total is per-head x days x the chosen batch's current count (0 until a batch
        // is chosen), refreshed whenever the batch, a per-head amount or a day count changes.
        Runnable fillTotals = () -> {
            int bIdx = spBatch.getSelectedItemPosition();
            // getCurrentCount may be null; a missing selection and a null count both fall back to
            // 0.
            Integer count = bIdx >= 0 && bIdx < batchList.size() ? batchList.get(bIdx).getCurrentCount() : null;
            // With count 0 every total becomes 0, and the batch info label keeps whatever it
            // showed before.
            if (count == null) count = 0;
            else { tvBatchInfo.setText("当前存栏: " + count + " 头"); tvBatchInfo.setVisibility(View.VISIBLE); }
            for (int i = 0; i < totalEdits.size(); i++) {
                try {
                    // Example: per-head 1.5, days 7, 100 head gives 1050.0; stripTrailingZeros
                    // alone would give 1.05E+3, and toPlainString turns it into "1050".
                    totalEdits.get(i).setText(new BigDecimal(perHeadEdits.get(i).getText().toString().trim())
                            .multiply(new BigDecimal(dayEdits.get(i).getText().toString().trim()))
                            .multiply(BigDecimal.valueOf(count)).stripTrailingZeros().toPlainString());
                } catch (NumberFormatException e) { totalEdits.get(i).setText(""); }
            }
        };
        // Selecting or clearing the batch recomputes every row, since the head count multiplies
        // all totals.
        spBatch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) { fillTotals.run(); }
            @Override public void onNothingSelected(AdapterView<?> p) { fillTotals.run(); }
        });
        // One watcher serves every row; any edit recomputes the totals of all rows, not only the
        // edited one.
        TextWatcher refresh = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence cs, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence cs, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable e) { fillTotals.run(); }
        };
        // Uses whatever feedList holds at call time; each feed adds one entry to every parallel
        // list in the same order.
        for (FeedItem fi : feedList) {
            feedIds.add(fi.getId()); feedNames.add(fi.getFeedName());
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(8, 4, 8, 4);

            TextView tvName = new TextView(this);
            tvName.setText(fi.getFeedName() + "\n" + (fi.getSpecification() != null ? fi.getSpecification() : ""));
            tvName.setTextSize(12); tvName.setLines(2);
            tvName.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3));

            EditText etPerHead = new EditText(this);
            etPerHead.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
            etPerHead.setHint("0=不用");
            etPerHead.setTextSize(12);
            etPerHead.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));

            EditText etDays = new EditText(this);
            etDays.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
            // Days default to 7, so a row becomes valid as soon as a per-head amount is typed.
            etDays.setText("7");
            etDays.setTextSize(12);
            etDays.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            EditText etTotal = new EditText(this);
            etTotal.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // The total field is read-only and written only by fillTotals.
            etTotal.setFocusable(false); etTotal.setEnabled(false);
            etTotal.setTextSize(12);
            etTotal.setBackgroundColor(0xFFF5F5F5);
            etTotal.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));

            row.addView(tvName); row.addView(etPerHead); row.addView(etDays); row.addView(etTotal);
            feedRows.add(row); perHeadEdits.add(etPerHead); dayEdits.add(etDays); totalEdits.add(etTotal);
            layout.addView(row);
            // Watchers are attached after the default days text is set, so building the rows does
            // not trigger a recompute per row.
            etPerHead.addTextChangedListener(refresh); etDays.addTextChangedListener(refresh);
        }
        // One pass after all rows exist fills initial totals; with per-head fields empty they
        // start blank.
        fillTotals.run();
    }

    // 显示补料登记对话框（送料重量kg）
    private void showSupplyDialog(FeedPlanItem plan) {
        android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(this);
        b.setTitle("补料登记");
        // A null delivered total is shown as 0.
        b.setMessage("饲料: " + plan.getFeedTypes() + "\n当前已送料: " + (plan.getTotalDelivered() != null ? plan.getTotalDelivered().toPlainString() : "0") + " kg");
        final EditText et = new EditText(this);
        et.setHint("请输入本次送料重量(kg)");
        et.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        et.setPadding(40, 16, 40, 16);
        b.setView(et);
        // Buttons set through the builder close the dialog on click, so after an invalid entry the
        // toast shows and the dialog must be reopened.
        b.setPositiveButton("确定", (d, w) -> {
            String val = et.getText().toString().trim();
            double amount;
            // Text such as "." is no number and counts as 0.
            try { amount = Double.parseDouble(val); } catch (NumberFormatException e) { amount = 0; }
            if (val.isEmpty() || amount <= 0) {
                Toast.makeText(this, "请输入有效重量", Toast.LENGTH_SHORT).show();
                return;
            }
            // The trimmed text is sent as typed, not the parsed double; for example "12.50" goes
            // out unchanged.
            apiService.addFeedDelivery(plan.getId(), val).enqueue(new Callback<BaseResponse<Object>>() {
                @Override public void onResponse(Call<BaseResponse<Object>> c, Response<BaseResponse<Object>> r) {
                    if (r.isSuccessful() && r.body() != null && r.body().getCode() == 200) {
                        Toast.makeText(FeedPlanActivity.this, "补料成功", Toast.LENGTH_SHORT).show();
                        // Reloads the page on screen so the plan's updated totals appear without
                        // jumping back to page 1.
                        loadList(currentPage);
                    } else {
                        String msg = r.body() != null ? r.body().getMsg() : "失败";
                        Toast.makeText(FeedPlanActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
                @Override public void onFailure(Call<BaseResponse<Object>> c, Throwable t) {
                    Toast.makeText(FeedPlanActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                }
            });
        });
        b.setNegativeButton("取消", null);
        b.show();
    }

    // 显示消耗登记对话框
    private void showConsumeDialog(FeedPlanItem plan) {
        android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(this);
        b.setTitle("消耗登记");
        // A null consumed total is shown as 0.
        b.setMessage("饲料: " + plan.getFeedTypes() + "\n当前已消耗: " + (plan.getTotalConsumed() != null ? plan.getTotalConsumed().toPlainString() : "0") + " kg");
        final EditText et = new EditText(this);
        et.setHint("请输入本次消耗量(kg)");
        et.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        et.setPadding(40, 16, 40, 16);
        b.setView(et);
        // Same validation as the delivery dialog: empty text, unparsable text such as "." and
        // non-positive amounts are rejected.
        b.setPositiveButton("确定", (d, w) -> {
            String val = et.getText().toString().trim();
            double amount;
            try { amount = Double.parseDouble(val); } catch (NumberFormatException e) { amount = 0; }
            if (val.isEmpty() || amount <= 0) {
                Toast.makeText(this, "请输入有效消耗量", Toast.LENGTH_SHORT).show();
                return;
            }
            // Sends the typed text unchanged and reloads the current page on success.
            apiService.addFeedConsumption(plan.getId(), val).enqueue(new Callback<BaseResponse<Object>>() {
                @Override public void onResponse(Call<BaseResponse<Object>> c, Response<BaseResponse<Object>> r) {
                    if (r.isSuccessful() && r.body() != null && r.body().getCode() == 200) {
                        Toast.makeText(FeedPlanActivity.this, "消耗登记成功", Toast.LENGTH_SHORT).show();
                        loadList(currentPage);
                    } else {
                        String msg = r.body() != null ? r.body().getMsg() : "失败";
                        Toast.makeText(FeedPlanActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
                @Override public void onFailure(Call<BaseResponse<Object>> c, Throwable t) {
                    Toast.makeText(FeedPlanActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                }
            });
        });
        b.setNegativeButton("取消", null);
        b.show();
    }

    private void showDetail(FeedPlanItem item) {
        // Batch, status and pig count come from the list item; the feed lines and summary totals
        // come from the fetched detail. A failure or empty response shows nothing.
        apiService.getFeedPlanDetail(item.getId()).enqueue(new Callback<BaseResponse<FeedPlanDetail>>() {
            @Override public void onResponse(Call<BaseResponse<FeedPlanDetail>> c, Response<BaseResponse<FeedPlanDetail>> r) {
                if (r.isSuccessful() && r.body() != null && r.body().getData() != null) {
                    FeedPlanDetail d = r.body().getData();
                    StringBuilder sb = new StringBuilder();
                    sb.append("批次: ").append(item.getBatchName()).append("\n");
                    // A missing status is treated as "planned"; statuses other than the three
                    // below are shown unchanged.
                    String statusLabel = item.getStatus() != null ? item.getStatus() : "planned";
                    switch (statusLabel) {
                        case "planned": statusLabel = "计划中"; break;
                        case "feeding": statusLabel = "投料中"; break;
                        case "completed": statusLabel = "已完成"; break;
                    }
                    sb.append("状态: ").append(statusLabel).append("\n");
                    sb.append("猪数: ").append(item.getTotalPigs()).append("\n\n");
                    sb.append("--- 饲料明细 ---\n");
                    // The feed section stays empty when the detail has no items, while the summary
                    // is always appended.
                    if (d.getFeedItems() != null) {
                        for (FeedPlanDetail.FeedPlanSubItem si : d.getFeedItems()) {
                            sb.append("▪ ").append(si.getFeedName()).append("\n");
                            sb.append("  计划:").append(si.getTotalAmount()).append("kg");
                            sb.append("  已送:").append(si.getDeliveredAmount()).append("kg");
                            sb.append("  消耗:").append(si.getConsumedAmount()).append("kg");
                            sb.append("  库存:").append(si.getRemainingAmount()).append("kg\n");
                        }
                    }
                    sb.append("\n--- 汇总 ---\n");
                    sb.append("计划总量: ").append(d.getTotalPlanned()).append(" kg\n");
                    sb.append("已送料: ").append(d.getTotalDelivered()).append(" kg\n");
                    sb.append("消耗量: ").append(d.getTotalConsumed()).append(" kg\n");
                    sb.append("库存: ").append(d.getTotalRemaining()).append(" kg");
                    new android.app.AlertDialog.Builder(FeedPlanActivity.this)
                            .setTitle("补料计划详情")
                            .setMessage(sb.toString())
                            .setPositiveButton("确定", null).show();
                }
            }
            @Override public void onFailure(Call<BaseResponse<FeedPlanDetail>> c, Throwable t) {}
        });
    }

    /**
     * Deletion runs only after the user confirms; makeCb reports the result and returns to page 1.
     */
    private void deletePlan(int id) {
        new android.app.AlertDialog.Builder(this).setTitle("确认删除").setMessage("确定删除此补料计划？")
                .setPositiveButton("删除", (d, w) -> {
                    apiService.deleteFeedPlan(id).enqueue(makeCb("删除成功"));
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Shared callback for simple writes: on success it shows msg and reloads page 1, otherwise it
     * shows the server's message, or "失败" when there is no body.
     */
    Callback<BaseResponse<Object>> makeCb(String msg) {
        return new Callback<BaseResponse<Object>>() {
            @Override public void onResponse(Call<BaseResponse<Object>> c, Response<BaseResponse<Object>> r) {
                // Like loadList, it requires ApiClient.checkAuth to accept the body before
                // treating code 200 as success.
                if (r.isSuccessful() && r.body() != null && ApiClient.checkAuth(r.body()) && r.body().getCode() == 200) {
                    Toast.makeText(FeedPlanActivity.this, msg, Toast.LENGTH_SHORT).show(); loadList(1);
                } else { String m = r.body() != null ? r.body().getMsg() : "失败"; Toast.makeText(FeedPlanActivity.this, m, Toast.LENGTH_SHORT).show(); }
            }
            // On a network failure the exception's own message is shown as the toast text.
            @Override public void onFailure(Call<BaseResponse<Object>> c, Throwable t) { Toast.makeText(FeedPlanActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show(); }
        };
    }
}
