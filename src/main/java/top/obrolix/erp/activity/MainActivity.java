/*
 * Runs the app's entry screen, which is either a login form built in code or a dashboard inflated
 * from a layout, and swaps between them in one activity by calling setContentView again. onCreate
 * picks the first screen from the saved login state. A successful login saves the username and
 * token, then builds the dashboard, and logout clears that state and rebuilds the login form. The
 * dashboard fetches batches, keeps the id of the first one in "breeding" status in currentBatchId,
 * and that id decides whether the batch quick actions do anything. All server calls are queued
 * with Retrofit and update the views from their callbacks, so showingLogin is checked to drop a
 * batch reply that arrives after logout.
 */
package top.obrolix.erp.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import top.obrolix.erp.R;
import top.obrolix.erp.ZlerpApp;
import top.obrolix.erp.api.ApiClient;
import top.obrolix.erp.api.ApiService;
import top.obrolix.erp.biosecurity.BiosecurityActivity;
import top.obrolix.erp.management.BarnActivity;
import top.obrolix.erp.management.FeedActivity;
import top.obrolix.erp.management.FeedPlanActivity;
import top.obrolix.erp.management.MedicineActivity;
import top.obrolix.erp.management.VaccinationPlanActivity;
import top.obrolix.erp.model.BaseResponse;
import top.obrolix.erp.model.BatchItem;
import top.obrolix.erp.model.FeedPlanItem;
import top.obrolix.erp.model.LoginResponse;
import top.obrolix.erp.production.BatchActivity;
import top.obrolix.erp.sales.SalesManagementActivity;
import top.obrolix.erp.util.SharedPrefsUtil;

public class MainActivity extends AppCompatActivity {
    // Login layout
    private EditText etUsername, etPassword, etCaptcha;
    /**
     * Tapping the image requests a new captcha, and loadCaptcha does nothing while this is still
     * null.
     */
    private ImageView ivCaptcha;
    private Button btnLogin;
    private ProgressBar loginProgress;
    private TextView tvLoginStatus;
    /**
     * Holds the scroll view that showLogin installs as the content view.
     */
    private View loginContainer;

    // Dashboard layout
    private DrawerLayout drawerLayout;
    /**
     * These are two alternative versions of the batch card, and showNoBatch and showBatchInfo keep
     * exactly one of them visible. Both stay null until showDashboard inflates the layout, which
     * is why every visibility change checks them first.
     */
    private View layoutNoBatch, layoutHasBatch;

    /**
     * apiService is created only in showLogin and serves the captcha and login calls, while api is
     * created only in showDashboard and serves the batch, feed plan and consumption calls. If the
     * app opens straight onto the dashboard, apiService stays null until the login screen is
     * shown.
     */
    private ApiService apiService, api;
    /**
     * Stays -1 until loadCurrentBatch finds a breeding batch, and is -1 again whenever the no-batch
     * card shows. The quick actions that need a batch treat any value <= 0 as "no batch" and do
     * nothing.
     */
    private int currentBatchId = -1;
    /**
     * Set to true by showLogin and to false by showDashboard. Only the batch-list callback reads
     * it.
     */
    private boolean showingLogin = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZlerpApp.appLog("MainActivity START");
        ((ZlerpApp) getApplication()).checkpoint("main_start");

        // Only the locally saved login state is checked here, and the dashboard does not check the
        // token with the server before it is shown.
        if (SharedPrefsUtil.isLoggedIn(this)) {
            ZlerpApp.appLog("MainActivity: logged in, show dashboard");
            showDashboard();
        } else {
            ZlerpApp.appLog("MainActivity: show login");
            showLogin();
        }
    }

    // ====== Login Layout ======

    private void showLogin() {
        showingLogin = true;
        ((ZlerpApp) getApplication()).checkpoint("show_login");

        // Converts dp values to pixels by multiplying by the screen density and dropping the
        // fraction. For example, a density of 2.75 gives pad16 = 44, h48 = 132, logoSize = 330 and
        // logoTextSize = 151.
        float d = getResources().getDisplayMetrics().density;
        int pad16 = (int)(16*d), pad24 = (int)(24*d), pad8 = (int)(8*d);
        int h48 = (int)(48*d), logoSize = (int)(120*d), logoTextSize = (int)(55*d);

        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(0xFFFFFFFF);
        // Stretches root to the full screen height when the form is shorter than the screen, so
        // the white background fills the view.
        scroll.setFillViewport(true);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The top padding is three times pad24, which pushes the form down below the status line
        // area.
        root.setPadding(pad24, pad24*3, pad24, pad24);
        root.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        scroll.addView(root);

        // Status line
        tvLoginStatus = new TextView(this);
        tvLoginStatus.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tvLoginStatus.setPadding(pad16,pad16,pad16,pad16);
        tvLoginStatus.setTextSize(12);
        tvLoginStatus.setBackgroundColor(0xFFE8F5E9);
        tvLoginStatus.setTextColor(0xFF2E7D32);
        // This first message is quickly replaced by a crash report, an init result or the captcha
        // status written below.
        tvLoginStatus.setText("✅ App启动成功 - v1.0.4");
        tvLoginStatus.setVisibility(View.VISIBLE);
        root.addView(tvLoginStatus);

        // Show last crash
        try {
            // Shows a stored crash message once. The prefs are cleared before the text is shown,
            // so the same report does not appear again on the next login screen.
            SharedPreferences crashPrefs = getSharedPreferences("zlerp_crash", MODE_PRIVATE);
            String lastCrash = crashPrefs.getString("crash", null);
            if (lastCrash != null && lastCrash.length() > 0) {
                crashPrefs.edit().clear().apply();
                // Long reports are cut to 200 characters plus "...". For example, a 350-character
                // message shows its first 200 characters.
                tvLoginStatus.setText("⚠ 上次崩溃: " + (lastCrash.length()>200 ? lastCrash.substring(0,200)+"..." : lastCrash));
                tvLoginStatus.setBackgroundColor(0xFFFFEBEE);
                tvLoginStatus.setTextColor(0xFFC62828);
            }
        } catch (Exception e) {
            // Crash report is optional; ignore read failures
        }

        // Logo
        TextView tvLogo = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(logoSize, logoSize);
        lp.bottomMargin = pad24;
        tvLogo.setLayoutParams(lp);
        tvLogo.setGravity(android.view.Gravity.CENTER);
        tvLogo.setText("🐷");
        // The size is given in pixels because logoTextSize has already been scaled by density, and
        // the default sp unit would scale it a second time.
        tvLogo.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, logoTextSize);
        root.addView(tvLogo);

        // Title
        TextView tvTitle = new TextView(this);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = pad24*2;
        tvTitle.setLayoutParams(lp);
        tvTitle.setText("青禾农业ERP");
        tvTitle.setTextSize(22);
        tvTitle.setTypeface(null, android.graphics.Typeface.BOLD);
        tvTitle.setTextColor(0xFF2E7D32);
        tvTitle.setGravity(android.view.Gravity.CENTER);
        root.addView(tvTitle);

        // Username
        etUsername = makeEditText("用户名", false);
        root.addView(etUsername);

        // Password
        etPassword = makeEditText("密码", true);
        root.addView(etPassword);

        // Captcha
        TextView tvHint = new TextView(this);
        tvHint.setText("验证码");
        tvHint.setTextSize(13);
        tvHint.setTextColor(0xFF888888);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = pad8;
        root.addView(tvHint, lp);

        LinearLayout captchaRow = new LinearLayout(this);
        captchaRow.setOrientation(LinearLayout.HORIZONTAL);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = pad16;
        captchaRow.setLayoutParams(lp);

        etCaptcha = new EditText(this);
        // With a width of 0 and a weight of 1, the captcha field takes all the row width left
        // after the image's 110dp and its own 8dp right margin.
        lp = new LinearLayout.LayoutParams(0, h48, 1);
        lp.rightMargin = pad8;
        etCaptcha.setLayoutParams(lp);
        etCaptcha.setHint("验证码");
        etCaptcha.setHintTextColor(0xFF888888);
        etCaptcha.setTextColor(0xFF000000);
        etCaptcha.setMaxLines(1);
        etCaptcha.setMinHeight(h48);
        etCaptcha.setPadding(pad16, pad8, pad16, pad8);
        // The caps flag brings up an upper-case keyboard and suggestions are turned off. The typed
        // text is still sent exactly as entered, apart from trimming.
        etCaptcha.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        captchaRow.addView(etCaptcha);

        ivCaptcha = new ImageView(this);
        lp = new LinearLayout.LayoutParams((int)(110*d), h48);
        ivCaptcha.setLayoutParams(lp);
        ivCaptcha.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivCaptcha.setBackgroundColor(0xFFE0E0E0);
        captchaRow.addView(ivCaptcha);
        root.addView(captchaRow);

        // Login btn
        btnLogin = new Button(this);
        btnLogin.setText("登 录");
        btnLogin.setTextSize(16);
        btnLogin.setTextColor(0xFFFFFFFF);
        btnLogin.setBackgroundColor(0xFF4CAF50);
        btnLogin.setMinHeight(h48);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnLogin.setLayoutParams(lp);
        root.addView(btnLogin);

        // Progress
        loginProgress = new ProgressBar(this);
        loginProgress.setVisibility(View.GONE);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad16;
        root.addView(loginProgress, lp);

        // Version
        TextView tvVer = new TextView(this);
        tvVer.setText("v1.0.4");
        tvVer.setTextSize(11);
        tvVer.setTextColor(0xFFCCCCCC);
        tvVer.setGravity(android.view.Gravity.CENTER);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad24;
        root.addView(tvVer, lp);

        // Replaces whatever screen was showing, including the dashboard after logout, so every
        // login view is new on each call and the fields start empty.
        setContentView(scroll);
        loginContainer = scroll;

        // Events
        btnLogin.setOnClickListener(v -> doLogin());
        ivCaptcha.setOnClickListener(v -> loadCaptcha());

        // API
        try {
            // If creating the client throws, apiService keeps its previous value (null on a first
            // login screen), and the captcha request is skipped because of the guard in
            // loadCaptcha.
            apiService = ApiClient.getClient().create(ApiService.class);
            tvLoginStatus.setText("✅ 初始化完成 - 加载验证码...");
            loadCaptcha();
        } catch (Exception e) {
            tvLoginStatus.setText("❌ API初始化失败: " + e.getMessage());
            tvLoginStatus.setBackgroundColor(0xFFFFEBEE);
            tvLoginStatus.setTextColor(0xFFC62828);
            ZlerpApp.appLog("API init FAIL: " + e.getMessage());
        }

        ((ZlerpApp) getApplication()).checkpoint("login_ready");
        ZlerpApp.appLog("Login UI ready");
    }

    /**
     * Builds a full-width field with a 16dp bottom margin, a 48dp minimum height and a grey hint.
     * The density is worked out again here instead of being passed in.
     */
    private EditText makeEditText(String hint, boolean isPassword) {
        EditText et = new EditText(this);
        int pad16 = (int)(16*getResources().getDisplayMetrics().density);
        int pad8 = (int)(8*getResources().getDisplayMetrics().density);
        int h48 = (int)(48*getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = pad16;
        et.setLayoutParams(lp);
        et.setHint(hint);
        et.setHintTextColor(0xFF888888);
        et.setTextColor(0xFF000000);
        et.setMinHeight(h48);
        et.setPadding(pad16, pad8, pad16, pad8);
        // Non-password fields keep the EditText's default input type. Password fields get the
        // password variation, which masks the characters.
        if (isPassword) et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return et;
    }

    /**
     * Clears the old image and puts the grey placeholder back, then fetches a new captcha in the
     * background. It runs when the login form is built, when the image is tapped, and after a
     * failed login.
     */
    private void loadCaptcha() {
        if (ivCaptcha == null || apiService == null) return;
        ivCaptcha.setImageBitmap(null);
        ivCaptcha.setBackgroundColor(0xFFE0E0E0);
        tvLoginStatus.setText("加载验证码中...");

        try {
            apiService.getCaptcha().enqueue(new Callback<ResponseBody>() {
                @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> resp) {
                    try {
                        if (resp.isSuccessful() && resp.body() != null) {
                            // bytes() reads the whole response body into memory. decodeByteArray
                            // returns null when the bytes are not an image it can decode, and that
                            // case is reported as a parse failure.
                            byte[] bytes = resp.body().bytes();
                            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            if (bmp != null && ivCaptcha != null) {
                                ivCaptcha.setImageBitmap(bmp);
                                // Drops the grey placeholder once a real image is shown. A login
                                // failure written after the reload began stays on show.
                                ivCaptcha.setBackground(null);
                                if ("加载验证码中...".contentEquals(tvLoginStatus.getText())) tvLoginStatus.setText("✅ 就绪");
                            } else tvLoginStatus.setText("⚠ 验证码解析失败");
                        } else tvLoginStatus.setText("⚠ 服务器返回 " + resp.code());
                    } catch (Exception e) { tvLoginStatus.setText("⚠ 异常: " + e.getMessage()); }
                }
                @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
                    tvLoginStatus.setText("❌ 网络不可达: " + t.getMessage());
                    tvLoginStatus.setBackgroundColor(0xFFFFEBEE);
                    tvLoginStatus.setTextColor(0xFFC62828);
                }
            });
        } catch (Exception e) { tvLoginStatus.setText("❌ 请求失败: " + e.getMessage()); }
    }

    /**
     * Trims all three inputs, including the password, and checks them in order. The first empty
     * field gets an error mark and no request is sent.
     */
    private void doLogin() {
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String captcha = etCaptcha.getText().toString().trim();
        if (username.isEmpty()) { etUsername.setError("请输入用户名"); return; }
        if (password.isEmpty()) { etPassword.setError("请输入密码"); return; }
        if (captcha.isEmpty()) { etCaptcha.setError("请输入验证码"); return; }

        // The button stays disabled while the request is in progress, and every callback path
        // turns it back on, so only one login request can be sent at a time.
        loginProgress.setVisibility(View.VISIBLE);
        btnLogin.setEnabled(false);
        tvLoginStatus.setText("登录中...");

        apiService.login(username, password, captcha).enqueue(new Callback<LoginResponse>() {
            @Override public void onResponse(Call<LoginResponse> call, Response<LoginResponse> resp) {
                loginProgress.setVisibility(View.GONE);
                btnLogin.setEnabled(true);
                if (resp.isSuccessful() && resp.body() != null) {
                    LoginResponse lr = resp.body();
                    // Success is decided by the code in the response body, not only by the HTTP
                    // status. A 2xx reply whose body code is not 200 is treated as a rejected
                    // login.
                    if (lr.getCode() == 200) {
                        // Saves the username as the user typed it (trimmed), together with the
                        // token from the reply, before the dashboard is built. This is the state
                        // that onCreate checks on the next launch.
                        SharedPrefsUtil.saveLoginInfo(MainActivity.this, username, lr.getData().getToken());
                        Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        showDashboard();
                    } else {
                        // After a rejected login, a fresh captcha is requested and the old answer
                        // is cleared. On an HTTP error the captcha reloads but the typed answer
                        // stays. On a network failure neither happens. The reason is written after
                        // loadCaptcha, which shows its loading text first.
                        loadCaptcha(); etCaptcha.setText("");
                        tvLoginStatus.setText("❌ " + lr.getMsg());
                        tvLoginStatus.setBackgroundColor(0xFFFFEBEE);
                        tvLoginStatus.setTextColor(0xFFC62828);
                    }
                } else {
                    loadCaptcha();
                    tvLoginStatus.setText("❌ 服务器错误 " + resp.code());
                    tvLoginStatus.setBackgroundColor(0xFFFFEBEE);
                    tvLoginStatus.setTextColor(0xFFC62828);
                }
            }
            @Override public void onFailure(Call<LoginResponse> call, Throwable t) {
                loginProgress.setVisibility(View.GONE);
                btnLogin.setEnabled(true);
                tvLoginStatus.setText("❌ 网络失败: " + t.getMessage());
                tvLoginStatus.setBackgroundColor(0xFFFFEBEE);
                tvLoginStatus.setTextColor(0xFFC62828);
            }
        });
    }

    // ====== Dashboard ======

    private void showDashboard() {
        showingLogin = false;
        ((ZlerpApp) getApplication()).checkpoint("show_dashboard");

        try {
            setContentView(R.layout.activity_main);
            ((ZlerpApp) getApplication()).checkpoint("dashboard_layout_ok");
        } catch (Exception e) {
            ZlerpApp.appLog("Dashboard layout FAIL: " + e.getMessage());
            TextView tv = new TextView(this);
            tv.setText("主页加载失败\n" + e.getMessage());
            tv.setTextColor(0xFFFF0000);
            tv.setPadding(50, 100, 50, 50);
            tv.setGravity(android.view.Gravity.CENTER);
            setContentView(tv);
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        setSupportActionBar(toolbar);
        // Links the drawer to the toolbar's navigation icon, and syncState makes the icon match
        // the drawer's current open or closed state. The two zeros are the description resource
        // ids.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // Drawer header
        View header = navigationView.getHeaderView(0);
        TextView navHeaderName = header.findViewById(R.id.nav_header_name);
        // The drawer header shows the username saved at login.
        navHeaderName.setText(SharedPrefsUtil.getUsername(this));

        // Closes the drawer before acting on the choice. The dashboard item does nothing because
        // the dashboard is already showing, and ids not listed here return false.
        navigationView.setNavigationItemSelectedListener(item -> {
            drawerLayout.closeDrawers();
            int id = item.getItemId();
            if (id == R.id.nav_dashboard) return true;
            if (id == R.id.nav_feed) { start("feed"); return true; }
            if (id == R.id.nav_medicine) { start("medicine"); return true; }
            if (id == R.id.nav_batch) { start("batch"); return true; }
            if (id == R.id.nav_barn) { start("barn"); return true; }
            if (id == R.id.nav_feed_plan) { start("feedplan"); return true; }
            if (id == R.id.nav_vaccination) { start("vaccination"); return true; }
            if (id == R.id.nav_biosecurity) { start("biosecurity"); return true; }
            if (id == R.id.nav_sales) { start("sales"); return true; }
            if (id == R.id.nav_logout) { logout(); return true; }
            return false;
        });

        // Batch card
        layoutNoBatch = findViewById(R.id.layout_no_batch);
        layoutHasBatch = findViewById(R.id.layout_has_batch);
        // Starts with the no-batch card and currentBatchId set to -1, so the quick actions that
        // need a batch do nothing until loadCurrentBatch finds one.
        showNoBatch();

        findViewById(R.id.btn_create_batch).setOnClickListener(v -> start("batch"));

        // Quick actions
        findViewById(R.id.quick_batch_detail).setOnClickListener(v -> start("batch"));
        // This opens the feed plan screen only when there is a current batch, and otherwise it
        // does nothing.
        findViewById(R.id.quick_feedplan).setOnClickListener(v -> showSupplyDialog());
        findViewById(R.id.quick_consume).setOnClickListener(v -> showConsumeDialog());
        findViewById(R.id.quick_exit).setOnClickListener(v -> startBatchExit());
        // The mortality shortcut opens the barn screen.
        findViewById(R.id.quick_mortality).setOnClickListener(v -> start("barn"));
        findViewById(R.id.quick_immunization).setOnClickListener(v -> start("vaccination"));
        findViewById(R.id.quick_all_batch).setOnClickListener(v -> start("batch"));
        findViewById(R.id.quick_all_feedplan).setOnClickListener(v -> start("feedplan"));
        findViewById(R.id.quick_all_vaccination).setOnClickListener(v -> start("vaccination"));
        findViewById(R.id.quick_all_biosecurity).setOnClickListener(v -> start("biosecurity"));
        findViewById(R.id.quick_all_sales).setOnClickListener(v -> start("sales"));

        // Created separately from apiService, because apiService is not set when the app opens
        // straight onto the dashboard.
        api = ApiClient.getClient().create(ApiService.class);
        loadCurrentBatch();

        ((ZlerpApp) getApplication()).checkpoint("dashboard_ready");
    }

    /**
     * Only the first page of up to 100 batches is checked. The first batch in returned order whose
     * status is "breeding" becomes current and any later ones are ignored. An error, an empty list
     * or no match all show the no-batch card.
     */
    private void loadCurrentBatch() {
        api.listBatch(1, 100).enqueue(new Callback<BaseResponse<List<BatchItem>>>() {
            @Override public void onResponse(Call<BaseResponse<List<BatchItem>>> call, Response<BaseResponse<List<BatchItem>>> resp) {
                // A logout before the reply has removed the dashboard, so the reply is dropped.
                if (showingLogin) return;
                if (resp.isSuccessful() && resp.body() != null && resp.body().getData() != null) {
                    BatchItem current = null;
                    for (BatchItem b : resp.body().getData()) {
                        // The equals call is made on the constant, so a batch with a null status
                        // does not match and does not throw.
                        if ("breeding".equals(b.getStatus())) { current = b; break; }
                    }
                    if (current != null) {
                        currentBatchId = current.getId();
                        showBatchInfo(current);
                    } else showNoBatch();
                } else showNoBatch();
            }
            @Override public void onFailure(Call<BaseResponse<List<BatchItem>>> call, Throwable t) { showNoBatch(); }
        });
    }

    private void showNoBatch() {
        // No batch card, no current batch: the quick actions that need one do nothing.
        currentBatchId = -1;
        if (layoutNoBatch != null) layoutNoBatch.setVisibility(View.VISIBLE);
        if (layoutHasBatch != null) layoutHasBatch.setVisibility(View.GONE);
    }

    /**
     * Fills in the name, current count and death total, then works out the age in days from the
     * birth date. When there is no birth date, the age view keeps whatever text it already had.
     */
    private void showBatchInfo(BatchItem b) {
        if (layoutNoBatch != null) layoutNoBatch.setVisibility(View.GONE);
        if (layoutHasBatch != null) layoutHasBatch.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_batch_name)).setText(b.getBatchName());
        ((TextView) findViewById(R.id.tv_batch_count)).setText(String.valueOf(b.getCurrentCount()));
        ((TextView) findViewById(R.id.tv_batch_death)).setText(String.valueOf(b.getDeathTotal()));
        if (b.getPigBirthDate() != null) {
            try {
                // The date is parsed as midnight on that day in the device's default time zone. A
                // string that does not match yyyy-MM-dd throws, and the catch then shows "-".
                Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(b.getPigBirthDate());
                if (d != null) {
                    // Whole days are counted by dividing the elapsed milliseconds by 86,400,000
                    // and dropping the fraction, so 10.5 days shows as 10. Math.max then turns a
                    // birth date in the future into 0.
                    long days = (System.currentTimeMillis() - d.getTime()) / (1000L * 60 * 60 * 24);
                    ((TextView) findViewById(R.id.tv_batch_age)).setText(String.valueOf(Math.max(0, (int) days)));
                }
            } catch (Exception e) { ((TextView) findViewById(R.id.tv_batch_age)).setText("-"); }
        }
    }

    /**
     * No dialog is shown here. When there is a current batch, this only opens the feed plan
     * screen.
     */
    private void showSupplyDialog() {
        if (currentBatchId <= 0) return;
        start("feedplan");
    }

    /**
     * Requests the first page of up to 50 feed plans for the current batch, with empty strings for
     * the two text parameters, and takes only the first plan. An empty list or an error reply
     * offers to create a plan instead. A network failure shows nothing.
     */
    private void showConsumeDialog() {
        if (currentBatchId <= 0) return;
        api.listFeedPlan(currentBatchId, "", "", 1, 50).enqueue(new Callback<BaseResponse<List<FeedPlanItem>>>() {
            @Override public void onResponse(Call<BaseResponse<List<FeedPlanItem>>> call, Response<BaseResponse<List<FeedPlanItem>>> resp) {
                if (resp.isSuccessful() && resp.body() != null && resp.body().getData() != null && !resp.body().getData().isEmpty()) {
                    showConsumeDialogForItem(resp.body().getData().get(0));
                } else {
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle("提示").setMessage("当前批次没有补料计划，请先创建")
                            .setPositiveButton("去创建", (d,i) -> start("feedplan"))
                            .setNegativeButton("取消", null).show();
                }
            }
            @Override public void onFailure(Call<BaseResponse<List<FeedPlanItem>>> call, Throwable t) { }
        });
    }

    /**
     * Asks for the consumed amount for one plan. The dialog's buttons close it on any input, so
     * invalid input simply closes the dialog and nothing is sent.
     */
    private void showConsumeDialogForItem(FeedPlanItem plan) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("消耗登记 - " + plan.getFeedTypes());
        EditText etQty = new EditText(this);
        etQty.setHint("消耗量(kg)");
        etQty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etQty.setPadding(48, 16, 48, 16);
        b.setView(etQty);
        b.setPositiveButton("确定", (d,w) -> {
            String qty = etQty.getText().toString();
            // Empty input and text that does not parse both return without sending anything.
            if (qty.isEmpty()) return;
            double amount;
            try {
                amount = Double.parseDouble(qty);
            } catch (NumberFormatException e) {
                // Input such as "." is not a number
                return;
            }
            // Zero and negative amounts are dropped. The value sent is the original text, not the
            // parsed number, so "2.50" goes to the server as "2.50".
            if (!(amount <= 0)) {
                api.addFeedConsumption(plan.getId(), qty).enqueue(new Callback<BaseResponse<Object>>() {
                    @Override public void onResponse(Call<BaseResponse<Object>> call, Response<BaseResponse<Object>> resp) {
                        // Success needs both a 2xx reply and a body code of 200. Any other reply
                        // shows the server's message, or a generic failure text when there is no
                        // body.
                        if (resp.isSuccessful() && resp.body() != null && resp.body().getCode() == 200) {
                            new AlertDialog.Builder(MainActivity.this).setTitle("成功").setMessage("消耗登记成功").setPositiveButton("确定", null).show();
                        } else Toast.makeText(MainActivity.this, resp.body() != null ? resp.body().getMsg() : "失败", Toast.LENGTH_SHORT).show();
                    }
                    @Override public void onFailure(Call<BaseResponse<Object>> call, Throwable t) {
                        Toast.makeText(MainActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        b.setNegativeButton("取消", null).show();
    }

    /**
     * Opens the batch screen with the current batch id and the action "exit" as extras. It does
     * nothing while no breeding batch has been found.
     */
    private void startBatchExit() {
        if (currentBatchId <= 0) return;
        Intent intent = new Intent(this, BatchActivity.class);
        intent.putExtra("batchId", currentBatchId);
        intent.putExtra("action", "exit");
        startActivity(intent);
    }

    /**
     * Maps each module key to its screen. Several drawer items and quick actions share the same
     * key, and an unknown key returns without opening anything.
     */
    private void start(String module) {
        Intent intent;
        switch (module) {
            case "batch": intent = new Intent(this, BatchActivity.class); break;
            case "barn": intent = new Intent(this, BarnActivity.class); break;
            case "feedplan": intent = new Intent(this, FeedPlanActivity.class); break;
            case "vaccination": intent = new Intent(this, VaccinationPlanActivity.class); break;
            case "biosecurity": intent = new Intent(this, BiosecurityActivity.class); break;
            case "feed": intent = new Intent(this, FeedActivity.class); break;
            case "medicine": intent = new Intent(this, MedicineActivity.class); break;
            case "sales": intent = new Intent(this, SalesManagementActivity.class); break;
            default: return;
        }
        startActivity(intent);
    }

    /**
     * Clears the saved login first and then rebuilds the login form. Because showLogin sets
     * showingLogin, a batch reply still in progress is dropped when it arrives.
     */
    private void logout() {
        SharedPrefsUtil.logout(this);
        showLogin();
    }
}
