/*
 * Shows feed plan rows in a RecyclerView: setData replaces the adapter's own list and redraws
 * everything, and onBindViewHolder fills each row with batch, feed types, four amount totals and a
 * status label. The four row buttons pass the bound item to callbacks registered through
 * setActions. Listeners are attached only while a row is bound, so setActions has to be called
 * before rows are bound, or be followed by a refresh, for the buttons to respond.
 */
package top.obrolix.erp.management;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import top.obrolix.erp.R;
import top.obrolix.erp.model.FeedPlanItem;

public class FeedPlanListAdapter extends RecyclerView.Adapter<FeedPlanListAdapter.VH> {
    /**
     * Owned by the adapter. setData copies the elements in, so later changes to the caller's list
     * do not change the rows.
     */
    private List<FeedPlanItem> list;
    
    public FeedPlanListAdapter() {
        this.list = new ArrayList<>();
    }
    
    public void setData(List<FeedPlanItem> data) {
        // Clearing first and treating null as empty means setData(null) leaves the adapter with
        // zero rows.
        list.clear();
        if (data != null) list.addAll(data);
        notifyDataSetChanged();
    }
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_plan, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        FeedPlanItem item = list.get(position);
        holder.batch.setText(item.getBatchName());
        holder.feed.setText(item.getFeedTypes());
        // A missing total prints as 0. toPlainString writes the number without exponent notation,
        // so a value of 1E+3 shows as 1000.
        String plan = item.getTotalPlanned() != null ? item.getTotalPlanned().toPlainString() : "0";
        String sent = item.getTotalDelivered() != null ? item.getTotalDelivered().toPlainString() : "0";
        String done = item.getTotalConsumed() != null ? item.getTotalConsumed().toPlainString() : "0";
        String left = item.getTotalRemaining() != null ? item.getTotalRemaining().toPlainString() : "0";
        holder.planned.setText(plan);
        holder.delivered.setText("送:" + sent);
        holder.consumed.setText("耗:" + done);
        holder.remaining.setText("余:" + left);
        String st = item.getStatus();
        // A null status is treated as planned. A code other than the three known ones is shown as
        // it is.
        if (st == null) st = "planned";
        switch (st) { case "completed": st = "已完成"; break; case "feeding": st = "投料中"; break; case "planned": st = "计划中"; break; }
        holder.status.setText(st);

        // Each handler is attached only if its callback is registered. The lambda captures the
        // item bound to this position, so a click reports that item.
        if (detailListener != null) holder.btnDetail.setOnClickListener(v -> detailListener.onDetail(item));
        if (deleteListener != null) holder.btnDelete.setOnClickListener(v -> deleteListener.onDelete(item));
        if (supplyListener != null) holder.btnSupply.setOnClickListener(v -> supplyListener.onSupply(item));
        if (consumeListener != null) holder.btnConsume.setOnClickListener(v -> consumeListener.onConsume(item));
    }

    @Override public int getItemCount() { return list.size(); }
    
    // ---- 按钮回调 ----
    
    public interface OnFPADetail { void onDetail(FeedPlanItem item); }
    public interface OnFPADelete { void onDelete(FeedPlanItem item); }
    public interface OnFPASupply { void onSupply(FeedPlanItem item); }
    public interface OnFPAConsume { void onConsume(FeedPlanItem item); }
    
    private OnFPADetail detailListener;
    private OnFPADelete deleteListener;
    private OnFPASupply supplyListener;
    private OnFPAConsume consumeListener;
    
    /**
     * Any argument may be null. That button then gets no click handler on rows bound afterwards.
     */
    public void setActions(OnFPADetail d, OnFPADelete del, OnFPASupply s, OnFPAConsume c) {
        this.detailListener = d; this.deleteListener = del;
        this.supplyListener = s; this.consumeListener = c;
    }
    
    /**
     * Looks up every row view once per inflated layout, so binding only has to set text and
     * listeners.
     */
    static class VH extends RecyclerView.ViewHolder {
        TextView batch, feed, planned, delivered, consumed, remaining, status;
        Button btnDetail, btnDelete, btnSupply, btnConsume;
        
        VH(View v) { super(v);
            batch = v.findViewById(R.id.tv_batch_name);
            feed = v.findViewById(R.id.tv_feed_type);
            planned = v.findViewById(R.id.tv_planned);
            delivered = v.findViewById(R.id.tv_delivered);
            consumed = v.findViewById(R.id.tv_consumed);
            remaining = v.findViewById(R.id.tv_remaining);
            status = v.findViewById(R.id.tv_status);
            btnDetail = v.findViewById(R.id.btn_detail);
            btnDelete = v.findViewById(R.id.btn_delete);
            btnSupply = v.findViewById(R.id.btn_supply);
            btnConsume = v.findViewById(R.id.btn_consume);
        }
    }
}
