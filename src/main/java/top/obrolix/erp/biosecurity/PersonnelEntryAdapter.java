/*
 * Shows personnel entry items as two-line RecyclerView rows, with the name and a status label on
 * top and the entry date and company below. Callers pass the list through setData and optional
 * callbacks through setActions; a tap sends the row's item to the edit callback and a long press
 * sends it to the delete callback.
 */
package top.obrolix.erp.biosecurity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import top.obrolix.erp.model.PersonnelEntryItem;

public class PersonnelEntryAdapter extends RecyclerView.Adapter<PersonnelEntryAdapter.ViewHolder> {
    private List<PersonnelEntryItem> data;

    /**
     * The list is kept by reference, so later changes to it are not shown until setData or another
     * notify call.
     */
    public void setData(List<PersonnelEntryItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PersonnelEntryItem item = data.get(position);
        holder.text1.setText(item.getPersonName() + " - " + getStatusText(item.getStatus()));
        holder.text2.setText("日期:" + item.getEntryDate() + " 公司:" + (item.getCompany() != null ? item.getCompany() : ""));
        // Listeners are set again on every bind because holders are recycled, and each lambda
        // captures this position's item.
        holder.itemView.setOnClickListener(v -> { if (onEdit != null) onEdit.onEdit(item); });
        // Returning true consumes the long press so it does not also count as a tap.
        holder.itemView.setOnLongClickListener(v -> { if (onDelete != null) onDelete.onDelete(item); return true; });
    }

    private String getStatusText(String status) {
        // A null status gets a fixed pending label, and unknown codes are shown as the raw string.
        if (status == null) return "待处理";
        switch (status) {
            case "waiting": return "待检测结果";
            case "unqualified": return "不合格";
            case "qualified": return "已进场";
            case "sampling": return "隔离采样中";
            default: return status;
        }
    }

    /**
     * Returns 0 until setData is called, so onBindViewHolder is never reached with a null list.
     */
    @Override
    public int getItemCount() { return data == null ? 0 : data.size(); }

    private OnItemEdit onEdit;
    private OnItemDelete onDelete;
    public void setActions(OnItemEdit onEdit, OnItemDelete onDelete) { this.onEdit = onEdit; this.onDelete = onDelete; }

    public interface OnItemEdit { void onEdit(PersonnelEntryItem item); }
    public interface OnItemDelete { void onDelete(PersonnelEntryItem item); }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text1, text2;
        ViewHolder(View itemView) {
            super(itemView);
            text1 = itemView.findViewById(android.R.id.text1);
            text2 = itemView.findViewById(android.R.id.text2);
        }
    }
}
