/*
 * Binds batch rows to the item_batch layout for a RecyclerView and sends each row's taps to
 * listeners handed in through setActions. setData copies the given rows into the adapter's own
 * list and redraws everything. Each row shows name, formatted birth date, counts and a status
 * label, and the entry, exit and finish buttons appear only on rows that are not "completed". A
 * listener left null means that tap does nothing.
 */
package top.obrolix.erp.production;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import top.obrolix.erp.R;
import top.obrolix.erp.model.BatchItem;

public class BatchListAdapter extends RecyclerView.Adapter<BatchListAdapter.VH> {

    /**
     * The adapter's own copy of the rows, so the caller's list can be cleared and refilled without
     * changing what is shown until setData is called.
     */
    private List<BatchItem> list = new ArrayList<>();
    private OnBEdit editListener;
    private OnBDetail detailListener;
    private OnBDel deleteListener;
    private OnBEntry entryListener;
    private OnBExit exitListener;
    private OnBFinish finishListener;


    /**
     * A null argument leaves the table empty. The whole table is redrawn on every call.
     */
    public void setData(List<BatchItem> data) {
        list.clear();
        if (data != null) list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_batch, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(VH h, int pos) {
        final BatchItem item = list.get(pos);

        h.name.setText(item.getBatchName());
        h.birth.setText(formatDate(item.getPigBirthDate()));
        h.total.setText(String.valueOf(item.getTotalCount()));
        h.current.setText(String.valueOf(item.getCurrentCount()));

        // Works out to "active unless status is exactly completed": a null or unknown status also
        // counts as active.
        boolean isActive = "breeding".equals(item.getStatus()) || !"completed".equals(item.getStatus());
        h.status.setText(isActive ? "饲养中" : "已出栏");

        // Button visibility: entry/exit/finish only for active batches
        h.btnEntry.setVisibility(isActive ? View.VISIBLE : View.GONE);
        h.btnExit.setVisibility(isActive ? View.VISIBLE : View.GONE);
        h.btnFinish.setVisibility(isActive ? View.VISIBLE : View.GONE);

        // click listeners
        if (detailListener != null) h.btnDetail.setOnClickListener(v -> detailListener.onDetail(item));
        // Editing is opened by tapping the batch name, not a button.
        if (editListener != null) h.name.setOnClickListener(v -> editListener.onEdit(item));
        if (deleteListener != null) h.btnDelete.setOnClickListener(v -> deleteListener.onDelete(item));
        // Entry, exit and finish listeners are attached only on active rows; on other rows those
        // buttons are GONE and cannot be tapped.
        if (isActive) {
            if (entryListener != null) h.btnEntry.setOnClickListener(v -> entryListener.onEntry(item));
            if (exitListener != null) h.btnExit.setOnClickListener(v -> exitListener.onExit(item));
            if (finishListener != null) h.btnFinish.setOnClickListener(v -> finishListener.onFinish(item));
        }
    }

    @Override
    public int getItemCount() { return list.size(); }

    /**
     * Turns null into "-", returns strings unchanged, formats a Date as yyyy-MM-dd (for example
     * 2-digit month and day) and falls back to toString for anything else.
     */
    String formatDate(Object o) {
        if (o == null) return "-";
        if (o instanceof String) return (String) o;
        if (o instanceof Date) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return sdf.format((Date) o);
        }
        return o.toString();
    }




    //define interface
    public interface OnBEdit { void onEdit(BatchItem batch); }
    public interface OnBDetail { void onDetail(BatchItem batch); }
    public interface OnBDel { void onDelete(BatchItem batch); }
    public interface OnBEntry { void onEntry(BatchItem batch); }
    public interface OnBExit { void onExit(BatchItem batch); }
    public interface OnBFinish { void onFinish(BatchItem batch); }
    //set methods

    public void setActions(OnBDetail detail, OnBEdit edit, OnBDel del, OnBEntry entry, OnBExit exit, OnBFinish finish) {
        // Any argument may be null; onBindViewHolder then attaches no listener for that action.
        this.detailListener = detail; this.editListener = edit; this.deleteListener = del;
        this.entryListener = entry; this.exitListener = exit; this.finishListener = finish;
    }



    /**
     * Looks up the row's views once per inflated row, so binding a recycled row only sets values
     * and listeners.
     */
    static class VH extends RecyclerView.ViewHolder {
        TextView name, status, birth, total, current;
        Button btnDetail, btnEntry, btnExit, btnFinish, btnDelete;
        VH(View v) {
            super(v);
            name = v.findViewById(R.id.tv_batch_name);
            status = v.findViewById(R.id.tv_status);
            birth = v.findViewById(R.id.tv_birth_date);
            total = v.findViewById(R.id.tv_total_count);
            current = v.findViewById(R.id.tv_current_count);
            btnDetail = v.findViewById(R.id.btn_detail);
            btnEntry = v.findViewById(R.id.btn_entry);
            btnExit = v.findViewById(R.id.btn_exit);
            btnFinish = v.findViewById(R.id.btn_finish);
            btnDelete = v.findViewById(R.id.btn_delete_batch);
        }
    }
}
