/*
 * Shows the camera channel list: onCreate binds an adapter to an initially empty list owned by
 * this activity, then requests the channels once. A successful reply refills that same list in
 * place and tells the adapter to redraw; a network failure shows a toast, and any other reply
 * leaves the rows as they were.
 */
package top.obrolix.erp.biosecurity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import top.obrolix.erp.R;
import top.obrolix.erp.api.ApiClient;
import top.obrolix.erp.api.ApiService;
import top.obrolix.erp.model.BaseResponse;
import top.obrolix.erp.model.CameraChannelItem;

/**
 * 视频监控页面
 * 列表形式展示摄像头通道
 */
public class CameraMonitorActivity extends AppCompatActivity {
    private ApiService apiService;
    private RecyclerView recyclerView;
    private CameraChannelAdapter adapter;
    /**
     * Shared with the adapter through setData, so changes here are what the adapter draws; being
     * final, the shared reference cannot be replaced.
     */
    private final List<CameraChannelItem> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_monitor);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CameraChannelAdapter();
        adapter.setData(list);
        recyclerView.setAdapter(adapter);

        // The service must exist before loadChannels, which uses it straight away.
        apiService = ApiClient.getClient().create(ApiService.class);
        loadChannels();
    }

    void loadChannels() {
        // Asynchronous, so the list stays empty until a reply is handled; Retrofit on Android
        // delivers these callbacks on the main thread, which lets them touch the list and adapter
        // directly.
        apiService.listCameraChannel("").enqueue(new Callback<BaseResponse<List<CameraChannelItem>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<CameraChannelItem>>> call, Response<BaseResponse<List<CameraChannelItem>>> response) {
                // All four checks must pass; a non-200 code or a body rejected by
                // ApiClient.checkAuth is dropped without any message and the old rows stay.
                if (response.isSuccessful() && response.body() != null && ApiClient.checkAuth(response.body()) && response.body().getCode() == 200) {
                    // Clearing first keeps a repeated load from appending duplicates; null data
                    // leaves the list empty.
                    list.clear();
                    if (response.body().getData() != null) list.addAll(response.body().getData());
                    adapter.setData(list);
                }
            }
            @Override
            public void onFailure(Call<BaseResponse<List<CameraChannelItem>>> call, Throwable t) {
                // Only transport-level failures reach here; HTTP error statuses arrive in
                // onResponse instead.
                Toast.makeText(CameraMonitorActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
