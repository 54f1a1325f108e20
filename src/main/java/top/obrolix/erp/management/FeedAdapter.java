/*
 * Renders feed rows for a RecyclerView and forwards edit and delete clicks to the listeners from
 * setOnFeedAction. The list is the one given to the constructor, so the caller and the adapter see
 * the same rows.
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
import top.obrolix.erp.model.FeedItem;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.VH> {

    private List<FeedItem> list = new ArrayList<>();
    private OnFeedEdit editListener;
    private OnFeedDel deleteListener;

    /**
     * Keeps the caller's list itself, not a copy, replacing the empty initial one.
     */
    public FeedAdapter(List<FeedItem> list) {
        this.list = list;
    }

    /**
     * Passing the adapter's own list empties it, because clear runs before addAll reads from it.
     */
    public void setData(List<FeedItem> data) {
        list.clear();
        if (data != null) list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends and notifies only the new range: with 10 rows and 5 new ones, positions 10 to 14 are
     * inserted. A null argument is ignored.
     */
    public void addData(List<FeedItem> data) {
        if (data != null) {
            int start = list.size();
            list.addAll(data);
            notifyItemRangeInserted(start, data.size());
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(VH h, int position) {
        final FeedItem item = list.get(position);
        h.name.setText(item.getFeedName());
        Double p = item.getPrice();
        // A null price shows "-"; otherwise the Double's text is shown, for example 12.5 gives
        // "12.5".
        h.price.setText(p != null ? String.valueOf(p) : "-");
        // Only a status of exactly 1 reads 启用; null or any other value reads 禁用.
        h.status.setText(item.getStatus() != null && item.getStatus() == 1 ? "启用" : "禁用");
        // Bound per row so each click carries this row's item; a null listener leaves the button
        // without a new handler.
        if (editListener != null) h.btnEdit.setOnClickListener(v -> editListener.onEdit(item));
        if (deleteListener != null) h.btnDelete.setOnClickListener(v -> deleteListener.onDelete(item));
    }

    @Override
    public int getItemCount() { return list.size(); }

    public void setOnFeedAction(OnFeedEdit edit, OnFeedDel del) {
        this.editListener = edit;
        this.deleteListener = del;
    }

    public interface OnFeedEdit { void onEdit(FeedItem item); }
    public interface OnFeedDel { void onDelete(FeedItem item); }

    static class VH extends RecyclerView.ViewHolder {
        TextView name, price, status;
        Button btnEdit, btnDelete;

        VH(View v) {
            super(v);
            name = v.findViewById(R.id.tv_name);
            price = v.findViewById(R.id.tv_price);
            status = v.findViewById(R.id.tv_status);
            btnEdit = v.findViewById(R.id.btn_edit);
            btnDelete = v.findViewById(R.id.btn_delete);
        }
    }
}
