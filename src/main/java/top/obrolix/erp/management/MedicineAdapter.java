/*
 * Binds medicine records to rows in a RecyclerView, using the list object the caller passes in
 * rather than a copy. Because that object is shared, the caller can change it directly and then
 * notify, as MedicineActivity does. setData and addData edit the same list. Edit and delete
 * buttons pass the bound item to the callbacks registered with setOnMedicineAction.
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
import top.obrolix.erp.model.MedicineItem;

public class MedicineAdapter extends RecyclerView.Adapter<MedicineAdapter.VH> {
    /**
     * The initial value is replaced by the constructor's argument, so this always refers to the
     * caller's list.
     */
    private List<MedicineItem> list = new ArrayList<>();

    public MedicineAdapter(List<MedicineItem> list) {
        this.list = list;
    }

    public void setData(List<MedicineItem> data) {
        // Clears the shared list, so the caller's list is emptied as well.
        list.clear();
        if (data != null) list.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<MedicineItem> data) {
        if (data != null) {
            // The inserted range starts at the old size. Appending 5 rows to 20 notifies positions
            // 20 to 24.
            int start = list.size();
            list.addAll(data);
            notifyItemRangeInserted(start, data.size());
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_medicine, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        MedicineItem item = list.get(position);
        holder.name.setText(item.getName());
        holder.spec.setText(item.getSpecification());
        // The price prints in plain notation with the currency suffix. A missing price shows a
        // dash.
        holder.price.setText(item.getPrice() != null ? item.getPrice().toPlainString() + "元" : "-");
        holder.manufacturer.setText(item.getManufacturer() != null ? item.getManufacturer() : "");

        String type = item.getType();
        String typeLabel = "vaccine".equals(type) ? "[疫苗]" : "[药品]";
        holder.type.setText(typeLabel);

        Integer status = item.getStatus();
        // Only a status of exactly 1 counts as enabled. Null or any other value shows the disabled
        // label.
        holder.status.setText(status != null && status == 1 ? "启用" : "禁用");

        // Handlers are attached only when callbacks are registered, so setOnMedicineAction must be
        // called before rows are bound.
        if (editListener != null) holder.btnEdit.setOnClickListener(v -> editListener.onEdit(item));
        if (deleteListener != null) holder.btnDelete.setOnClickListener(v -> deleteListener.onDelete(item));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private OnMedEdit editListener;
    private OnMedDel deleteListener;
    public void setOnMedicineAction(OnMedEdit e, OnMedDel d) { this.editListener = e; this.deleteListener = d; }
    public interface OnMedEdit { void onEdit(MedicineItem item); }
    public interface OnMedDel { void onDelete(MedicineItem item); }

    static class VH extends RecyclerView.ViewHolder {
        TextView name, type, spec, price, manufacturer, status;
        Button btnEdit, btnDelete;
        VH(View v) { super(v);
            name = v.findViewById(R.id.tv_name);
            type = v.findViewById(R.id.tv_type);
            spec = v.findViewById(R.id.tv_spec);
            price = v.findViewById(R.id.tv_price);
            manufacturer = v.findViewById(R.id.tv_manufacturer);
            status = v.findViewById(R.id.tv_status);
            btnEdit = v.findViewById(R.id.btn_edit);
            btnDelete = v.findViewById(R.id.btn_delete);
        }
    }
}
