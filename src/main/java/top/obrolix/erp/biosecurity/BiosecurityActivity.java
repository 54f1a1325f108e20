/*
 * Biosecurity menu screen: after inflating its layout it attaches click handlers that each launch
 * one sub-screen with an explicit Intent, for personnel entry, material entry and camera
 * monitoring, with no extras passed along.
 */
package top.obrolix.erp.biosecurity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import top.obrolix.erp.R;

/**
 * 生物安全系统入口页面
 */
public class BiosecurityActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biosecurity);

        findViewById(R.id.btn_personnel_entry).setOnClickListener(v ->
                startActivity(new Intent(this, PersonnelEntryActivity.class)));

        findViewById(R.id.btn_material_entry).setOnClickListener(v ->
                startActivity(new Intent(this, MaterialEntryActivity.class)));

        findViewById(R.id.btn_camera_monitor).setOnClickListener(v ->
                startActivity(new Intent(this, CameraMonitorActivity.class)));

        // Back closes this screen without setting a result, returning to the activity below it on
        // the back stack.
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
    }
}
