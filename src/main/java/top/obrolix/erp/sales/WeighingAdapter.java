/*
 * Feeds a RecyclerView with weighing rows: setData swaps the list and redraws every row,
 * onCreateViewHolder inflates the platform layout, and onBindViewHolder fills its two lines and
 * sets the long-press handler for that row's item.
 */
package top.obrolix.erp.sales;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import top.obrolix.erp.model.WeighingInfoItem;

/**
 * Weighing rows in the platform two-line layout: customer and vehicle on top, head count and
 * weights below. A long press hands the row to the delete callback.
 */
public class WeighingAdapter extends RecyclerView.Adapter<WeighingAdapter.ViewHolder> {
    private List<WeighingInfoItem> data;
    private OnItemDelete onDelete;

    /**
     * Keeps the caller's list by reference; a null list shows zero rows.
     */
    public void setData(List<WeighingInfoItem> data) {
        this.data = data;
        // Redraws every row, since nothing here tracks which rows changed.
        notifyDataSetChanged();
    }

    /**
     * Read when a press happens, so it may be set before or after setData.
     */
    public void setOnDelete(OnItemDelete onDelete) { this.onDelete = onDelete; }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Runs only for positions below getItemCount, so data is non-null here; the long-press
        // listener is set anew on each bind, so a recycled view deletes the item it now shows, not
        // an earlier one.
        WeighingInfoItem item = data.get(position);
        holder.text1.setText(item.getCustomerName() + " - " + item.getVehicleNumber());
        holder.text2.setText(item.getLoadingCount() + "头 毛重:" + item.getGrossWeight() + " 皮重:" + item.getTareWeight()
                + " 净重:" + item.getNetWeight() + " kg");
        // Returning true consumes the long press.
        holder.itemView.setOnLongClickListener(v -> { if (onDelete != null) onDelete.onDelete(item); return true; });
    }

    @Override
    public int getItemCount() { return data == null ? 0 : data.size(); }

    public interface OnItemDelete { void onDelete(WeighingInfoItem item); }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per view, so binding skips findViewById.
         */
        TextView text1, text2;
        ViewHolder(View itemView) {
            super(itemView);
            text1 = itemView.findViewById(android.R.id.text1);
            text2 = itemView.findViewById(android.R.id.text2);
        }
    }
}
