/*
 * Shows the sales menu and opens the on-site sales screen or closes itself.
 */
package top.obrolix.erp.sales;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import top.obrolix.erp.R;

/**
 * 销售管理入口页面
 */
public class SalesManagementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold both button ids used below, or findViewById returns null and
        // setting the listener fails.
        setContentView(R.layout.activity_sales_management);

        findViewById(R.id.btn_onsite_sales).setOnClickListener(v ->
                startActivity(new Intent(this, OnSiteSalesActivity.class)));

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
    }
}
