/*
 * Renders barn rows for a RecyclerView and forwards each row's edit, mortality and delete buttons
 * to the listeners set through setActions. The rows live in a list owned by the adapter, and
 * setData replaces them as a whole.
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
import top.obrolix.erp.model.BarnItem;

public class BarnAdapter extends RecyclerView.Adapter<BarnAdapter.VH> {

    /**
     * Owned by the adapter: setData copies into it rather than keeping the caller's list.
     */
    private List<BarnItem> list = new ArrayList<>();
    private OnBarnEdit editListener;
    private OnBarnMort mortListener;
    private OnBarnDel delListener;

    public void setData(List<BarnItem> data) {
        list.clear();
        if (data != null) list.addAll(data);
        // Full refresh, since the whole content may have changed.
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_barn, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(VH h, int position) {
        final BarnItem item = list.get(position);
        h.name.setText(item.getBarnName());
        // A missing area or capacity shows "-", while a missing current count shows "0".
        h.area.setText(item.getArea() != null ? item.getArea().toPlainString() + "㎡" : "-");
        h.capacity.setText(item.getCapacity() != null ? item.getCapacity() + "头" : "-");
        h.current.setText(item.getCurrentCount() != null ? item.getCurrentCount() + "头" : "0");
        // Any status other than 0 reads 启用, for example 1 or 2; only 0 reads 禁用.
        h.status.setText(item.getStatus() != 0 ? "启用" : "禁用");

        // Listeners are set at bind time so each lambda captures the item at this position. When a
        // recycled holder is bound again, its buttons get the new row's item.
        if (editListener != null) {
            h.btnEdit.setOnClickListener(v -> editListener.onEdit(item));
        }
        if (mortListener != null) {
            h.btnMortality.setOnClickListener(v -> mortListener.onMortality(item));
        }
        if (delListener != null) {
            h.btnDelete.setOnClickListener(v -> delListener.onDelete(item));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Listeners are read during binding, so rows bound before this call do not get them until they
     * are bound again.
     */
    public void setActions(OnBarnEdit edit, OnBarnMort mort, OnBarnDel del) {
        this.editListener = edit;
        this.mortListener = mort;
        this.delListener = del;
    }

    public interface OnBarnEdit { void onEdit(BarnItem item); }
    public interface OnBarnMort { void onMortality(BarnItem item); }
    public interface OnBarnDel { void onDelete(BarnItem item); }

    /**
     * Looks up the row's views once per holder, so binding does not search the layout again.
     */
    static class VH extends RecyclerView.ViewHolder {
        TextView name, area, capacity, current, status;
        Button btnEdit, btnMortality, btnDelete;

        VH(View v) {
            super(v);
            name = v.findViewById(R.id.tv_name);
            area = v.findViewById(R.id.tv_area);
            capacity = v.findViewById(R.id.tv_capacity);
            current = v.findViewById(R.id.tv_current);
            status = v.findViewById(R.id.tv_status);
            btnEdit = v.findViewById(R.id.btn_edit);
            btnMortality = v.findViewById(R.id.btn_mortality);
            btnDelete = v.findViewById(R.id.btn_delete);
        }
    }
}
