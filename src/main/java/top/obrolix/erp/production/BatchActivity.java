/*
 * Shows a paged table of production batches, 50 per page, and runs every batch action from it:
 * create, edit, delete, finish, detail, entry and exit. The adapter's row buttons call back into
 * this activity, which opens a dialog or a confirmation and then sends a request through the
 * ApiService built in onCreate. Every write request (update, delete, finish, entry, exit) finishes
 * through cbObj, except create, which finishes through cbMap, and on success both reload page 1.
 * When the activity is opened with a quick-exit request, loadList opens the exit dialog for that
 * batch once its row has loaded.
 */
package top.obrolix.erp.production;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import top.obrolix.erp.R;
import top.obrolix.erp.api.ApiClient;
import top.obrolix.erp.api.ApiService;
import top.obrolix.erp.model.BaseResponse;
import top.obrolix.erp.model.BatchDetail;
import top.obrolix.erp.model.BatchItem;
import top.obrolix.erp.util.StringUtil;

public class BatchActivity extends AppCompatActivity {

    private BatchListAdapter adapter;
    private ApiService apiService;
    /**
     * Rows of the page on screen, refilled by loadList and searched for the quick-exit batch. The
     * adapter keeps its own copy, so a change here shows only after setData is called again.
     */
    private List<BatchItem> list = new ArrayList<>();
    /**
     * Starts at 1. The prev button never takes it below 1, and loadList overwrites it with the
     * requested page once that page has loaded.
     */
    private int currentPage = 1;

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pan the window when the soft keyboard is shown
        getWindow().setSoftInputMode(
            android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_batch);

        ImageView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());

        TextView tvAdd = findViewById(R.id.tv_add);
        tvAdd.setOnClickListener(v -> showBatchDialog(null));

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BatchListAdapter();
        // The adapter takes the listeners in a fixed order (detail, edit, delete, entry, exit,
        // finish); edit fires when a row's batch name is tapped, since rows have no edit button.
        adapter.setActions(
            new BatchListAdapter.OnBDetail() { public void onDetail(BatchItem i) { showBatchDetail(i); } },
            new BatchListAdapter.OnBEdit() { public void onEdit(BatchItem i) { showBatchDialog(i); } },
            new BatchListAdapter.OnBDel() { public void onDelete(BatchItem i) { deleteBatch(i); } },
            new BatchListAdapter.OnBEntry() { public void onEntry(BatchItem i) { showEntryDialog(i); } },
            new BatchListAdapter.OnBExit() { public void onExit(BatchItem i) { showExitDialog(i); } },
            new BatchListAdapter.OnBFinish() { public void onFinish(BatchItem i) { finishBatch(i); } }
        );
        adapter.setData(list);
        recyclerView.setAdapter(adapter);

        // apiService must exist before loadList(1) and before any button can fire, since every
        // handler here sends its request through it.
        apiService = ApiClient.getClient().create(ApiService.class);
        loadList(1);

        findViewById(R.id.btn_prev).setOnClickListener(v -> {
            if (currentPage > 1) loadList(currentPage - 1);
        });
        // Next always asks for the following page. A null data field in the reply is treated as an empty page,
        // which clears the table.
        findViewById(R.id.btn_next).setOnClickListener(v -> {
            loadList(currentPage + 1);
        });
    }

    /**
     * The page is recorded only when it has loaded, so a failed request leaves currentPage on the
     * page still shown.
     */
    void loadList(int page) {
        // Requests the given page with a fixed page size of 50.
        apiService.listBatch(page, 50).enqueue(new Callback<BaseResponse<List<BatchItem>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<BatchItem>>> call,
                                   Response<BaseResponse<List<BatchItem>>> response) {
                // A rejected reply leaves the table, currentPage and the page label as they were
                // and shows nothing, unlike a network failure, which shows a toast.
                if (!response.isSuccessful() || response.body() == null
                    || !ApiClient.checkAuth(response.body()) || response.body().getCode() != 200) {
                    return;
                }
                List<BatchItem> data = response.body().getData();
                if (data == null) data = new ArrayList<>();
                // The new page replaces the old rows instead of being added to them.
                list.clear();
                list.addAll(data);
                adapter.setData(list);
                currentPage = page;
                // The dashboard's quick exit passes a batch id and action "exit": the exit dialog
                // opens once that batch's row has loaded, and only the first time.
                if ("exit".equals(getIntent().getStringExtra("action"))) {
                    // Falls back to -1 when no batchId extra was given.
                    int batchId = getIntent().getIntExtra("batchId", -1);
                    for (BatchItem b : list) {
                        // The null check comes first because comparing a null Integer with an int
                        // unboxes it and would throw. The action extra is removed before the
                        // dialog opens, so the reload of page 1 after a successful exit does not
                        // open it again; if the batch is not on the loaded page, the extra stays
                        // and is checked again on the next load.
                        if (b.getId() != null && b.getId() == batchId) { getIntent().removeExtra("action"); showExitDialog(b); break; }
                    }
                }

                TextView tvPage = findViewById(R.id.tv_page);
                // The label changes only on success, as currentPage does.
                tvPage.setText("第 " + page + " 页");
            }

            @Override
            public void onFailure(Call<BaseResponse<List<BatchItem>>> call, Throwable t) {
                Toast.makeText(BatchActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A null batch means create; otherwise the fields are filled from the row and the save updates
     * that batch.
     */
    private void showBatchDialog(final BatchItem batch) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(batch == null ? "新增批次" : "编辑批次");
        View view = getLayoutInflater().inflate(R.layout.dialog_batch, null);
        final EditText etBirthDate = view.findViewById(R.id.et_birth_date);
        final EditText etTotalCount = view.findViewById(R.id.et_total_count);
        final EditText etRemark = view.findViewById(R.id.et_remark);

        if (batch != null) {
            etBirthDate.setText(StringUtil.nn(batch.getPigBirthDate()));
            etTotalCount.setText(String.valueOf(batch.getTotalCount()));
            etRemark.setText(StringUtil.nn(batch.getRemark()));
        }

        builder.setView(view);
        // The button is given a null listener here and its real listener is set once the dialog is
        // shown, because the default listener closes the dialog; that way a failed check returns
        // and leaves the dialog open with the user's input.
        builder.setPositiveButton("保存", null);
        builder.setNegativeButton("取消", null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String birthDate = etBirthDate.getText().toString().trim();
            String totalStr = etTotalCount.getText().toString().trim();
            String remark = etRemark.getText().toString().trim();
            // Birth date is the only required field; remark may be left empty.
            if (birthDate.isEmpty()) {
                Toast.makeText(BatchActivity.this, "请输入出生日期", Toast.LENGTH_SHORT).show();
                return;
            }
            int total = 0;
            // A blank count becomes 0. A count that does not parse, e.g. "12a" or "99999999999",
            // which overflows int, keeps the dialog open with a toast.
            try { total = Integer.parseInt(totalStr.isEmpty() ? "0" : totalStr); } catch (Exception e) {
                Toast.makeText(BatchActivity.this, "请输入有效数量", Toast.LENGTH_SHORT).show();
                return;
            }
            // Create finishes through cbMap because addBatch replies with a map; update finishes
            // through cbObj. Both reload page 1 on success.
            if (batch == null) {
                apiService.addBatch(birthDate, total, remark, 1).enqueue(cbMap("新增成功"));
            } else {
                apiService.updateBatch(batch.getId(), birthDate, total, remark).enqueue(cbObj("更新成功"));
            }
            // Closes as soon as the request is queued; the result arrives later as a toast.
            dialog.dismiss();
        }));
        dialog.show();
    }

    /**
     * Asks for confirmation first; cancelling sends nothing. After a successful delete, cbObj
     * reloads page 1.
     */
    private void deleteBatch(final BatchItem batch) {
        String name = batch.getBatchName();
        new AlertDialog.Builder(this).setTitle("确认删除").setMessage("确定删除批次 " + name + "？")
            .setPositiveButton("删除", (d, w) ->
                apiService.deleteBatch(batch.getId()).enqueue(cbObj("删除成功")))
            .setNegativeButton("取消", null).show();
    }

    /**
     * After a successful finish, cbObj reloads page 1, where the adapter hides entry, exit and
     * finish for a batch whose status is "completed".
     */
    private void finishBatch(final BatchItem batch) {
        new AlertDialog.Builder(this).setTitle("结束批次")
            .setMessage("确定结束批次 " + batch.getBatchName() + "？")
            .setPositiveButton("确定", (d, w) ->
                apiService.finishBatch(batch.getId()).enqueue(cbObj("已结束")))
            .setNegativeButton("取消", null).show();
    }

    private void showBatchDetail(final BatchItem item) {
        // Fetches the detail only to read the current head count; name, status and total come from
        // the list row that was tapped.
        apiService.getBatchDetail(item.getId()).enqueue(new Callback<BaseResponse<BatchDetail>>() {
            @Override
            public void onResponse(Call<BaseResponse<BatchDetail>> call,
                                   Response<BaseResponse<BatchDetail>> response) {
                // A failed reply or one without data shows nothing at all.
                if (!response.isSuccessful() || response.body() == null || response.body().getData() == null) return;
                BatchDetail detail = response.body().getData();
                StringBuilder sb = new StringBuilder();
                sb.append("批次: ").append(item.getBatchName()).append("\n");
                sb.append("状态: ").append(item.getStatus()).append("\n");
                sb.append("总数: ").append(item.getTotalCount()).append("\n");
                // The current count line is left out when the detail has no value for it.
                if (detail.getCurrentCount() != null) {
                    sb.append("存栏: ").append(detail.getCurrentCount()).append("\n");
                }
                new AlertDialog.Builder(BatchActivity.this)
                    .setTitle("批次详情").setMessage(sb.toString())
                    .setPositiveButton("确定", null).show();
            }
            @Override
            public void onFailure(Call<BaseResponse<BatchDetail>> call, Throwable t) {
                // silently ignore
            }
        });
    }

    /**
     * Uses the same deferred-button pattern as showBatchDialog. Date, count and operator are
     * checked in that order, and only the first empty one is reported.
     */
    private void showEntryDialog(final BatchItem batch) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("入栏 - " + batch.getBatchName());
        View view = getLayoutInflater().inflate(R.layout.dialog_batch_entry, null);
        final EditText etDate = view.findViewById(R.id.et_entry_date);
        final EditText etCount = view.findViewById(R.id.et_entry_count);
        final EditText etOperator = view.findViewById(R.id.et_operator);
        final EditText etRemark = view.findViewById(R.id.et_remark);
        builder.setView(view);
        builder.setPositiveButton("提交", null);
        builder.setNegativeButton("取消", null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String date = etDate.getText().toString().trim();
            String countStr = etCount.getText().toString().trim();
            String operator = etOperator.getText().toString().trim();
            String remark = etRemark.getText().toString().trim();
            if (date.isEmpty()) {
                Toast.makeText(BatchActivity.this, "请填写入栏日期", Toast.LENGTH_SHORT).show();
                return;
            }
            if (countStr.isEmpty()) {
                Toast.makeText(BatchActivity.this, "请填写入栏数量", Toast.LENGTH_SHORT).show();
                return;
            }
            if (operator.isEmpty()) {
                Toast.makeText(BatchActivity.this, "请填写操作人", Toast.LENGTH_SHORT).show();
                return;
            }
            // Parsing is the only check on the count: "12a" is rejected, while any text that
            // parses to an int is sent as it is.
            int count;
            try {
                count = Integer.parseInt(countStr);
            } catch (Exception e) {
                Toast.makeText(BatchActivity.this, "数量格式错误", Toast.LENGTH_SHORT).show();
                return;
            }
            // The final argument is always the literal "[]".
            apiService.addBatchEntry(batch.getId(), count, date, operator, remark, "[]")
                .enqueue(cbObj("入栏成功"));
            dialog.dismiss();
        }));
        dialog.show();
    }

    /**
     * Mirrors showEntryDialog but sends addBatchExit. loadList also opens it on its own for the
     * quick-exit batch.
     */
    private void showExitDialog(final BatchItem batch) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("出栏 - " + batch.getBatchName());
        View view = getLayoutInflater().inflate(R.layout.dialog_batch_exit, null);
        final EditText etDate = view.findViewById(R.id.et_exit_date);
        final EditText etCount = view.findViewById(R.id.et_exit_count);
        final EditText etOperator = view.findViewById(R.id.et_operator);
        final EditText etRemark = view.findViewById(R.id.et_remark);
        builder.setView(view);
        builder.setPositiveButton("提交", null);
        builder.setNegativeButton("取消", null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String date = etDate.getText().toString().trim();
            String countStr = etCount.getText().toString().trim();
            String operator = etOperator.getText().toString().trim();
            String remark = etRemark.getText().toString().trim();
            if (date.isEmpty()) {
                Toast.makeText(BatchActivity.this, "请填写出栏日期", Toast.LENGTH_SHORT).show();
                return;
            }
            if (countStr.isEmpty()) {
                Toast.makeText(BatchActivity.this, "请填写出栏数量", Toast.LENGTH_SHORT).show();
                return;
            }
            if (operator.isEmpty()) {
                Toast.makeText(BatchActivity.this, "请填写操作人", Toast.LENGTH_SHORT).show();
                return;
            }
            int count;
            try {
                count = Integer.parseInt(countStr);
            } catch (Exception e) {
                Toast.makeText(BatchActivity.this, "数量格式错误", Toast.LENGTH_SHORT).show();
                return;
            }
            apiService.addBatchExit(batch.getId(), count, date, operator, remark, "[]")
                .enqueue(cbObj("出栏成功"));
            dialog.dismiss();
        }));
        dialog.show();
    }

    /**
     * Shared by update, delete, finish, entry and exit. A reply counts as success only when HTTP
     * succeeded, the body is present, ApiClient.checkAuth passes and the code is 200; then msg is
     * shown and page 1 is reloaded, whatever page was on screen. Otherwise the server's message is
     * shown, or a fixed fallback when the body is null.
     */
    Callback<BaseResponse<Object>> cbObj(final String msg) {
        return new Callback<BaseResponse<Object>>() {
            @Override
            public void onResponse(Call<BaseResponse<Object>> call, Response<BaseResponse<Object>> response) {
                if (response.isSuccessful() && response.body() != null
                    && ApiClient.checkAuth(response.body()) && response.body().getCode() == 200) {
                    Toast.makeText(BatchActivity.this, msg, Toast.LENGTH_SHORT).show();
                    loadList(1);
                } else {
                    String m = response.body() != null ? response.body().getMsg() : "失败";
                    Toast.makeText(BatchActivity.this, m, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<BaseResponse<Object>> call, Throwable t) {
                Toast.makeText(BatchActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
    }
    /**
     * Same checks and outcome as cbObj, for replies typed as a map; only the create request in
     * showBatchDialog uses it.
     */
    Callback<BaseResponse<Map<String, Object>>> cbMap(final String msg) {
        return new Callback<BaseResponse<Map<String, Object>>>() {
            @Override
            public void onResponse(Call<BaseResponse<Map<String, Object>>> call, Response<BaseResponse<Map<String, Object>>> response) {
                if (response.isSuccessful() && response.body() != null
                    && ApiClient.checkAuth(response.body()) && response.body().getCode() == 200) {
                    Toast.makeText(BatchActivity.this, msg, Toast.LENGTH_SHORT).show();
                    loadList(1);
                } else {
                    String m = response.body() != null ? response.body().getMsg() : "失败";
                    Toast.makeText(BatchActivity.this, m, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<BaseResponse<Map<String, Object>>> call, Throwable t) {
                Toast.makeText(BatchActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
    }
}
