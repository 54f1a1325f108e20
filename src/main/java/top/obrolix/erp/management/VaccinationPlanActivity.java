/*
 * Shows vaccination plans from the server one page at a time and lets the user create, complete or
 * delete them. onCreate wires the back, add and paging buttons and an adapter whose detail,
 * complete and delete actions call back into this activity, then loads page 1. loadList fetches a
 * page through the Retrofit ApiService and, on code 200, refills the shared list and updates
 * currentPage and the page label. showCreateDialog fills two spinners from the server, checks the
 * input and posts a new plan, while completeVacc and deleteVacc ask for confirmation first. All
 * three writes report through makeCb.
 */
package top.obrolix.erp.management;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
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
import top.obrolix.erp.model.BatchItem;
import top.obrolix.erp.model.MedicineItem;
import top.obrolix.erp.model.VaccinationPlanItem;

public class VaccinationPlanActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private VaccinationListAdapter adapter;
    /**
     * The same instance is handed to the adapter in onCreate; loadList clears and refills it in
     * place, so the adapter and this field keep pointing at one object.
     */
    private List<VaccinationPlanItem> list = new ArrayList<>();
    private ApiService apiService;
    /**
     * The page now on screen. It starts at 1 and changes only after a page loads with code 200;
     * the prev button reads it to stay at 1 or above.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the soft keyboard opens, so the layout keeps
        // its size.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_vaccination_plan);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_add).setOnClickListener(v -> showCreateDialog());

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VaccinationListAdapter();
        // Each callback routes a row's item back to a method of this activity; delete passes on
        // only the item's id.
        adapter.setActions(
            new VaccinationListAdapter.OnVADetail() {
                public void onDetail(VaccinationPlanItem item) { showDetail(item); }
            },
            new VaccinationListAdapter.OnVAComplete() {
                public void onComplete(VaccinationPlanItem item) { completeVacc(item); }
            },
            new VaccinationListAdapter.OnVADelete() {
                public void onDelete(VaccinationPlanItem item) { deleteVacc(item.getId()); }
            }
        );
        adapter.setData(list);
        recyclerView.setAdapter(adapter);

        // apiService must exist before loadList runs on the next line and before any button or row
        // action fires, since each of them calls into it.
        apiService = ApiClient.getClient().create(ApiService.class);
        loadList(1);


        // The guard keeps requests at page 1 or above; on page 1 the button does nothing.
        findViewById(R.id.btn_prev).setOnClickListener(v -> { if(currentPage>1) loadList(currentPage-1); });
        // loadList writes the new page into currentPage once that page has loaded.
        findViewById(R.id.btn_next).setOnClickListener(v -> loadList(currentPage+1));
    }

    void loadList(int page) {
        // enqueue returns at once; the list and page label change only later, inside onResponse.
        apiService.listVaccinationPlan(null, "", "", "", page, 50)
            .enqueue(new Callback<BaseResponse<List<VaccinationPlanItem>>>() {
                public void onResponse(Call<BaseResponse<List<VaccinationPlanItem>>> c,
                        Response<BaseResponse<List<VaccinationPlanItem>>> r) {
                    // The checks short-circuit left to right, so checkAuth and getCode only run on
                    // a non-null body. Any other outcome leaves the list, label and currentPage as
                    // they were.
                    if(r.isSuccessful()&&r.body()!=null&&ApiClient.checkAuth(r.body())&&r.body().getCode()==200) {
                        List<VaccinationPlanItem> data=r.body().getData();
                        // A null data field becomes an empty list, so such a page still counts as
                        // loaded: asking for page 3 this way shows no rows and a label with 3.
                        if(data==null) data=new ArrayList<>();
                        list.clear(); list.addAll(data);
                        adapter.setData(list);
                        currentPage=page;
                        ((TextView)findViewById(R.id.tv_page)).setText("第 "+currentPage+" 页");
                    }
                }
                // A network error only shows a toast. currentPage stays on the page still shown.
                public void onFailure(Call<BaseResponse<List<VaccinationPlanItem>>> c, Throwable t) {
                    Toast.makeText(VaccinationPlanActivity.this,t.getMessage(),Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * Builds the form and starts both spinner loads before the dialog is shown; each spinner has
     * no adapter until its own response arrives, and the two can arrive in either order.
     */
    private void showCreateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("创建接种计划");
        View form = getLayoutInflater().inflate(R.layout.dialog_vacc_create, null);
        final Spinner spBatch = form.findViewById(R.id.sp_batch);
        final Spinner spMedicine = form.findViewById(R.id.sp_medicine);
        final EditText etAge = form.findViewById(R.id.et_age);
        // Kept in spinner order, so a selected position maps to its id.
        final List<BatchItem> batches = new ArrayList<>();
        final List<MedicineItem> medicines = new ArrayList<>();

        // 加载批次下拉
        apiService.listBatchAll().enqueue(new Callback<BaseResponse<List<BatchItem>>>() {
            public void onResponse(Call<BaseResponse<List<BatchItem>>> c, Response<BaseResponse<List<BatchItem>>> r) {
                // Only HTTP success and non-null data are needed here; the body's code and
                // checkAuth are not consulted, unlike in loadList.
                if (r.isSuccessful() && r.body() != null && r.body().getData() != null) {
                    // This local list shadows the activity field, so filling the spinner leaves
                    // the plan rows untouched.
                    List<BatchItem> list = r.body().getData();
                    batches.addAll(list);
                    String[] items = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) items[i] = list.get(i).getBatchName();
                    ArrayAdapter<String> adp = new ArrayAdapter<String>(VaccinationPlanActivity.this, android.R.layout.simple_spinner_item, items);
                    adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spBatch.setAdapter(adp);
                }
            }
            public void onFailure(Call<BaseResponse<List<BatchItem>>> c, Throwable t) {}
        });

        // 加载兽药下拉
        apiService.listMedicine("", 1, 100).enqueue(new Callback<BaseResponse<List<MedicineItem>>>() {
            public void onResponse(Call<BaseResponse<List<MedicineItem>>> c, Response<BaseResponse<List<MedicineItem>>> r) {
                if (r.isSuccessful() && r.body() != null && r.body().getData() != null) {
                    List<MedicineItem> list = r.body().getData();
                    medicines.addAll(list);
                    String[] items = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) items[i] = list.get(i).getName();
                    ArrayAdapter<String> adp = new ArrayAdapter<String>(VaccinationPlanActivity.this, android.R.layout.simple_spinner_item, items);
                    adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spMedicine.setAdapter(adp);
                }
            }
            public void onFailure(Call<BaseResponse<List<MedicineItem>>> c, Throwable t) {}
        });

        builder.setView(form);
        // A null listener here, with the real one attached in onShow, keeps the dialog open when
        // the check fails; a builder listener would close it on every click.
        builder.setPositiveButton("创建", null);
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new android.content.DialogInterface.OnShowListener() {
            public void onShow(android.content.DialogInterface d) {
                // getButton returns the button only once the dialog has been shown, which is why
                // the listener is set inside onShow.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A spinner with no adapter or no items reports -1, so the range checks
                        // below also refuse a create while either list is still loading or came
                        // back empty.
                        int b = spBatch.getSelectedItemPosition(), m = spMedicine.getSelectedItemPosition();
                        String age = etAge.getText().toString().trim();
                        // Age must be one or more digits after trimming: " 21 " passes as 21,
                        // while "", "-3" and "2.5" are refused with a toast.
                        if (b < 0 || b >= batches.size() || m < 0 || m >= medicines.size() || !age.matches("\\d+")) {
                            Toast.makeText(VaccinationPlanActivity.this, "请选择批次、疫苗并填写日龄", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        apiService.addVaccinationPlan(batches.get(b).getId(), medicines.get(m).getId(), Integer.parseInt(age))
                            .enqueue(makeCb("接种计划已提交"));
                        // The dialog closes as soon as the request is queued; the outcome is
                        // reported later by the makeCb toast.
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * The message has two lines, batch name then status; StringBuilder appends a null value as the
     * text null.
     */
    private void showDetail(VaccinationPlanItem item) {
        StringBuilder sb = new StringBuilder();
        sb.append("\u6279\u6b21: ").append(item.getBatchName()).append("\n");
        sb.append("\u72b6\u6001: ").append(item.getStatus()).append("\n");
        new AlertDialog.Builder(this)
            .setTitle("\u63a5\u79cd\u8ba1\u5212\u8be6\u60c5")
            .setMessage(sb.toString())
            .setPositiveButton("\u786e\u5b9a", null)
            .show();
    }

    private void completeVacc(VaccinationPlanItem item) {
        new AlertDialog.Builder(this)
            .setTitle("\u5b8c\u6210\u63a5\u79cd")
            .setMessage("\u786e\u5b9a\u6807\u8bb0\u6b64\u63a5\u79cd\u8ba1\u5212\u4e3a\"\u5df2\u5b8c\u6210\"\uff1f")
            .setPositiveButton("\u786e\u8ba4", (d, w) -> {
                // The request goes out only on the positive button; its toast and the reload come
                // from makeCb.
                apiService.completeVaccination(item.getId()).enqueue(makeCb("\u5df2\u6807\u8bb0\u4e3a\u5df2\u5b8c\u6210"));
            })
            .setNegativeButton("\u53d6\u6d88", null)
            .show();
    }

    private void deleteVacc(int id) {
        new AlertDialog.Builder(this)
            .setTitle("\u786e\u8ba4\u5220\u9664")
            .setMessage("\u786e\u5b9a\u5220\u9664\u6b64\u63a5\u79cd\u8ba1\u5212\uff1f")
            .setPositiveButton("\u5220\u9664", (d, w) -> {
                // Same pattern as completeVacc: the id captured from the row is deleted only after
                // confirmation.
                apiService.deleteVaccinationPlan(id).enqueue(makeCb("\u5220\u9664\u6210\u529f"));
            })
            .setNegativeButton("\u53d6\u6d88", null)
            .show();
    }

    /**
     * Shared callback for create, complete and delete. On a 200 code it shows ok and reloads page 1.
     * Otherwise it shows the server msg, or a fixed fallback when the body is null.
     */
    Callback<BaseResponse<Object>> makeCb(String ok) {
        return new Callback<BaseResponse<Object>>() {
            public void onResponse(Call<BaseResponse<Object>> c,Response<BaseResponse<Object>> r) {
                // The reload always goes to page 1, so a user on page 3 lands back on page 1 after
                // any create, complete or delete.
                if(r.isSuccessful()&&r.body()!=null&&ApiClient.checkAuth(r.body())&&r.body().getCode()==200){ Toast.makeText(VaccinationPlanActivity.this,ok,Toast.LENGTH_SHORT).show(); loadList(1);}
                else Toast.makeText(VaccinationPlanActivity.this,r.body()!=null?r.body().getMsg():"失败",Toast.LENGTH_SHORT).show();
            }
            // A transport failure shows only the exception message and triggers no reload.
            public void onFailure(Call<BaseResponse<Object>> c,Throwable t){ Toast.makeText(VaccinationPlanActivity.this,t.getMessage(),Toast.LENGTH_SHORT).show(); }
        };
    }
}
