/*
 * Renders camera channels in a RecyclerView using the platform two-line list item: the first line
 * carries the channel name and a readable type label, the second the device IP and whether a video
 * stream URL is set. Rows come only from setData, which replaces the list reference and redraws
 * every row.
 */
package top.obrolix.erp.biosecurity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import top.obrolix.erp.model.CameraChannelItem;

/**
 * 摄像头通道列表适配器
 */
public class CameraChannelAdapter extends RecyclerView.Adapter<CameraChannelAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; null until setData is called.
     */
    private List<CameraChannelItem> data;

    public void setData(List<CameraChannelItem> data) {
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
        CameraChannelItem item = data.get(position);
        holder.text1.setText(item.getChannelName() + " (" + getTypeText(item.getChannelType()) + ")");
        StringBuilder sb = new StringBuilder();
        // A null IP shows the fallback text instead of the word null.
        sb.append("IP:").append(item.getDeviceIp() != null ? item.getDeviceIp() : "未配置");
        // An empty RTSP URL counts as unset, the same as null; a set URL only adds a marker and is
        // never shown.
        if (item.getRtspUrl() != null && !item.getRtspUrl().isEmpty()) {
            sb.append(" | 已配置视频流");
        }
        holder.text2.setText(sb.toString());
    }

    /**
     * Maps known channel type codes to display labels, e.g. "back_gate" becomes 场区后门; unknown
     * codes are shown verbatim and null yields an empty label.
     */
    private String getTypeText(String type) {
        if (type == null) return "";
        switch (type) {
            case "perimeter": return "场区外围";
            case "material_disinfection": return "物资消毒通道";
            case "personnel_disinfection": return "人员消毒通道";
            case "back_gate": return "场区后门";
            default: return type;
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows before setData or after passing null, so the adapter can be attached before
        // any data arrives.
        return data == null ? 0 : data.size();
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
