/*
 * Shows vaccination plan rows in a RecyclerView from the adapter's own list, filled by setData
 * (replace) or addData (append). Each row shows the batch, medicine, age in days, plan date as
 * month and day, an optional bracketed reminder and a status label. Detail and delete buttons pass
 * the item to their registered callbacks. The complete button is shown and wired only for pending
 * plans.
 */
package top.obrolix.erp.management;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import top.obrolix.erp.R;
import top.obrolix.erp.model.VaccinationPlanItem;

public class VaccinationListAdapter extends RecyclerView.Adapter<VaccinationListAdapter.VH> {
    private List<VaccinationPlanItem> list = new ArrayList<>();
    
    public void setData(List<VaccinationPlanItem> data) {
        list.clear();
        if (data != null) list.addAll(data);
        notifyDataSetChanged();
    }
    public void addData(List<VaccinationPlanItem> data) {
        // Notifies only the appended range, starting at the old size, so existing rows are not
        // rebound.
        if (data != null) { int s = list.size(); list.addAll(data); notifyItemRangeInserted(s, data.size()); }
    }
    /**
     * One formatter shared by every bind. The MM-dd pattern drops the year, so only a two-digit
     * month and day are shown.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
    
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vaccination_plan, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        VaccinationPlanItem item = list.get(position);
        holder.batch.setText(item.getBatchName());
        holder.medicine.setText(item.getMedicineName());
        holder.age.setText("第" + item.getVaccinationAge() + "日龄");
        holder.date.setText(item.getPlanDate() != null ? sdf.format(item.getPlanDate()) : "-");
        // The reminder is bracketed only when present. Otherwise the text is cleared, so a
        // recycled row does not keep an earlier reminder.
        holder.reminder.setText(item.getReminder() != null ? "[" + item.getReminder() + "]" : "");

        String status = item.getStatus();
        // A null status is shown as pending. Codes other than completed and pending are shown
        // unchanged.
        if (status == null) status = "pending";
        switch (status) {
            case "completed": status = "已完成"; break;
            case "pending": status = "待接种"; break;
        }
        holder.status.setText(status);

        // 已完成不显示完成按钮
        // A missing status counts as pending here too, as its label says.
        boolean pending = item.getStatus() == null || "pending".equals(item.getStatus());
        // Hiding the button also covers recycled holders. A complete listener left from an earlier
        // pending item can remain there but cannot be clicked while the button is GONE.
        holder.btnComplete.setVisibility(pending ? View.VISIBLE : View.GONE);

        if (detailListener != null) holder.btnDetail.setOnClickListener(v -> detailListener.onDetail(item));
        // Each lambda captures this bind's item, so a click acts on the row's current item.
        if (completeListener != null && pending) holder.btnComplete.setOnClickListener(v -> completeListener.onComplete(item));
        if (deleteListener != null) holder.btnDelete.setOnClickListener(v -> deleteListener.onDelete(item));
    }

    @Override
    public int getItemCount() { return list.size(); }

    private OnVADetail detailListener;
    private OnVAComplete completeListener;
    private OnVADelete deleteListener;
    /**
     * Any callback may be null. Its button then gets no handler on rows bound afterwards.
     */
    public void setActions(OnVADetail d, OnVAComplete c, OnVADelete dl) {
        this.detailListener = d; this.completeListener = c; this.deleteListener = dl;
    }
    public interface OnVADetail { void onDetail(VaccinationPlanItem item); }
    public interface OnVAComplete { void onComplete(VaccinationPlanItem item); }
    public interface OnVADelete { void onDelete(VaccinationPlanItem item); }

    /**
     * Looks up every row view once per inflated layout, so each bind only sets text, visibility
     * and listeners.
     */
    static class VH extends RecyclerView.ViewHolder {
        TextView batch, medicine, age, date, reminder, status;
        Button btnDetail, btnComplete, btnDelete;
        VH(View v) { super(v);
            batch = v.findViewById(R.id.tv_batch_name);
            medicine = v.findViewById(R.id.tv_medicine);
            age = v.findViewById(R.id.tv_age);
            date = v.findViewById(R.id.tv_date);
            reminder = v.findViewById(R.id.tv_reminder);
            status = v.findViewById(R.id.tv_status);
            btnDetail = v.findViewById(R.id.btn_detail);
            btnComplete = v.findViewById(R.id.btn_complete);
            btnDelete = v.findViewById(R.id.btn_delete);
        }
    }
}
