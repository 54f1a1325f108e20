/*
 * Lists material entry records, one two-line row each: name, quantity and a status label on top,
 * entry date and supplier below. Taps and long presses are forwarded to edit and delete callbacks
 * registered through setActions; rows still render without them. Data arrives only through
 * setData, which swaps the list reference and redraws all rows.
 */
package top.obrolix.erp.biosecurity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import top.obrolix.erp.model.MaterialEntryItem;

/**
 * 物资进场记录列表适配器
 */
public class MaterialEntryAdapter extends RecyclerView.Adapter<MaterialEntryAdapter.ViewHolder> {

    /**
     * Null until setData; getItemCount then reports zero rows.
     */
    private List<MaterialEntryItem> data;
    /**
     * Both callbacks are optional and read at click time, so setActions may be called before or
     * after data is bound.
     */
    private OnItemEdit onEdit;
    private OnItemDelete onDelete;

    public void setData(List<MaterialEntryItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MaterialEntryItem item = data.get(position);
        // For example name Feed, quantity 5 and status sampling show as "Feed x5 - 采样中".
        holder.text1.setText(item.getMaterialName() + " x" + item.getQuantity() + " - " + getStatusText(item.getStatus()));
        // A null supplier shows as blank text.
        holder.text2.setText("日期:" + item.getEntryDate() + " 供应商:" + (item.getSupplier() != null ? item.getSupplier() : ""));
        // Listeners are set on every bind because holders are reused; each lambda captures this
        // row's item, not its position.
        holder.itemView.setOnClickListener(v -> {
            if (onEdit != null) onEdit.onEdit(item);
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (onDelete != null) onDelete.onDelete(item);
            // Returning true consumes the long press even when no delete callback is set, so the
            // tap handler does not also fire.
            return true;
        });
    }

    /**
     * A null status counts as pending (待处理); known codes map to labels, and unknown codes appear
     * as they are.
     */
    private String getStatusText(String status) {
        if (status == null) return "待处理";
        switch (status) {
            case "waiting": return "待检测结果";
            case "sampling": return "采样中";
            case "qualified": return "已进场";
            case "unqualified": return "不合格";
            default: return status;
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Either argument may be null to turn that action off.
     */
    public void setActions(OnItemEdit edit, OnItemDelete delete) {
        this.onEdit = edit;
        this.onDelete = delete;
    }

    public interface OnItemEdit {
        void onEdit(MaterialEntryItem item);
    }

    public interface OnItemDelete {
        void onDelete(MaterialEntryItem item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text1;
        TextView text2;
        ViewHolder(@NonNull View itemView) {
            super(itemView);
            text1 = itemView.findViewById(android.R.id.text1);
            text2 = itemView.findViewById(android.R.id.text2);
        }
    }
}
