/*
 * Lists feeds page by page, 50 rows per request, and lets the user add, edit or delete a feed
 * through dialogs. The activity and FeedAdapter share one list object: loadList fills it in place
 * and only notifies the adapter. The prev and next buttons request neighbouring pages, and
 * currentPage follows the last page that loaded. Every successful change goes through makeCb,
 * which reloads page 1.
 */
package top.obrolix.erp.management;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import top.obrolix.erp.model.FeedItem;
import top.obrolix.erp.util.StringUtil;

public class FeedActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private FeedAdapter adapter;
    private ApiService apiService;
    /**
     * Passed to the FeedAdapter constructor, which keeps this same object, so changes made here
     * are what the adapter shows.
     */
    private List<FeedItem> list = new ArrayList<>();
    /**
     * 1-based; holds the page that last loaded successfully.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_feed);

        ImageView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());

        TextView tvAdd = findViewById(R.id.tv_add);
        tvAdd.setOnClickListener(v -> showFeedDialog(null));

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FeedAdapter(list);
        adapter.setOnFeedAction(new FeedAdapter.OnFeedEdit() {
            @Override
            public void onEdit(FeedItem feed) {
                showFeedDialog(feed);
            }
        }, new FeedAdapter.OnFeedDel() {
            @Override
            public void onDelete(FeedItem feed) {
                deleteFeed(feed.getId(), feed.getFeedName());
            }
        });
        recyclerView.setAdapter(adapter);

        apiService = ApiClient.getClient().create(ApiService.class);
        loadList(1);

        findViewById(R.id.btn_prev).setOnClickListener(v -> {
            // Never goes below page 1. currentPage moves only once the requested page has loaded.
            if (currentPage > 1) loadList(currentPage - 1);
        });
        // No upper bound is checked. A page past the last one comes back with no rows, still
        // becomes current and shows an empty list.
        findViewById(R.id.btn_next).setOnClickListener(v -> loadList(currentPage + 1));
    }

    /**
     * currentPage and the page label take the new value only on a successful response, so a failed
     * load leaves both on the page still shown.
     */
    void loadList(int page) {
        apiService.listFeed(page, 50).enqueue(new Callback<BaseResponse<List<FeedItem>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<FeedItem>>> call, Response<BaseResponse<List<FeedItem>>> response) {
                // Same four checks as makeCb. Any other reply changes nothing and shows nothing.
                if (response.isSuccessful() && response.body() != null && ApiClient.checkAuth(response.body()) && response.body().getCode() == 200) {
                    // The list is cleared in place and the adapter only notified. Calling
                    // adapter.setData(list) here would clear the very list it then copies from,
                    // leaving it empty.
                    list.clear();
                    List<FeedItem> data = response.body().getData();
                    if (data != null) list.addAll(data);
                    adapter.notifyDataSetChanged();
                    currentPage = page;
                    ((TextView) findViewById(R.id.tv_page)).setText("第 " + currentPage + " 页");
                }
            }
            @Override
            public void onFailure(Call<BaseResponse<List<FeedItem>>> call, Throwable t) {
                Toast.makeText(FeedActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Add mode when feed is null, edit mode otherwise. A new feed is saved with status 1; an edit
     * keeps the feed's own status.
     */
    private void showFeedDialog(FeedItem feed) {
        // Catches exceptions thrown while building and showing the dialog. The save handler runs
        // later, outside this try.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(feed == null ? "新增饲料" : "编辑饲料");

            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_feed, null);
            EditText etName = layout.findViewById(R.id.et_name);
            EditText etSpec = layout.findViewById(R.id.et_specification);
            EditText etPrice = layout.findViewById(R.id.et_price);

            if (feed != null) {
                etName.setText(StringUtil.nn(feed.getFeedName()));
                etSpec.setText(StringUtil.nn(feed.getSpecification()));
                // etPrice shows getPrice and sends back its trimmed text unparsed, an empty
                // string when blank.
                if (feed.getPrice() != null) etPrice.setText(String.valueOf(feed.getPrice()));
            }

            builder.setView(layout);
            builder.setPositiveButton("保存", null);
            builder.setNegativeButton("取消", null);

            AlertDialog dialog = builder.create();
            // The save handler is attached after show so that the name check can return without
            // closing the dialog.
            dialog.setOnShowListener(d -> {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                    String name = etName.getText().toString().trim();
                    String spec = etSpec.getText().toString().trim();
                    String priceStr = etPrice.getText().toString().trim();

                    if (name.isEmpty()) { Toast.makeText(this, "请输入名称", Toast.LENGTH_SHORT).show(); return; }

                    if (feed == null) {
                        apiService.addFeed(name, spec, priceStr, 1).enqueue(makeCb("新增成功"));
                    } else {
                        // A feed whose status is null is sent with status 1.
                        apiService.updateFeed(feed.getId(), name, spec, priceStr,
                                feed.getStatus() != null ? feed.getStatus() : 1).enqueue(makeCb("更新成功"));
                    }
                    // The dialog closes once the request is queued; the result arrives as a toast
                    // from makeCb.
                    dialog.dismiss();
                });
            });
            dialog.show();
        } catch (Exception e) {
            Toast.makeText(this, "打开编辑框失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The request is sent only after the user confirms; name is used only in the prompt.
     */
    private void deleteFeed(int id, String name) {
        new AlertDialog.Builder(this)
            .setTitle("确认删除").setMessage("确定删除 \"" + name + "\" 吗？")
            .setPositiveButton("删除", (d, w) -> apiService.deleteFeed(id).enqueue(makeCb("删除成功")))
            .setNegativeButton("取消", null).show();
    }

    /**
     * After any successful add, update or delete, the list returns to page 1, whatever page was
     * showing. A failure shows the server's msg, or 失败 when there is no body.
     */
    Callback<BaseResponse<Object>> makeCb(String msg) {
        return new Callback<BaseResponse<Object>>() {
            @Override
            public void onResponse(Call<BaseResponse<Object>> call, Response<BaseResponse<Object>> response) {
                if (response.isSuccessful() && response.body() != null && ApiClient.checkAuth(response.body()) && response.body().getCode() == 200) {
                    Toast.makeText(FeedActivity.this, msg, Toast.LENGTH_SHORT).show();
                    loadList(1);
                } else {
                    String m = response.body() != null ? response.body().getMsg() : "失败";
                    Toast.makeText(FeedActivity.this, m, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<BaseResponse<Object>> call, Throwable t) {
                // Network or conversion errors only toast the message; the current page stays as
                // it is.
                Toast.makeText(FeedActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
    }
}
