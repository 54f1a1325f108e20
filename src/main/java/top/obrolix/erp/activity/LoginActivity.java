/*
 * Shows a login form built entirely in code, loads a captcha image, and sends username, password
 * and captcha to the server through a Retrofit service. onCreate hands setup to realOnCreate
 * inside a catch-all. realOnCreate jumps straight to MainActivity when SharedPrefsUtil reports a
 * stored login; otherwise it builds the views, shows any saved crash text, creates the API
 * service, wires the listeners and starts the first captcha load. One status panel, tvStatus, is
 * shared by the crash notice, captcha loading and login results, so each later write replaces the
 * earlier text. A rejected login or an HTTP error fetches a fresh captcha, while a code-200 result
 * saves the token and opens MainActivity.
 */
package top.obrolix.erp.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import top.obrolix.erp.ZlerpApp;
import top.obrolix.erp.api.ApiClient;
import top.obrolix.erp.api.ApiService;
import top.obrolix.erp.model.LoginResponse;
import top.obrolix.erp.util.SharedPrefsUtil;

public class LoginActivity extends AppCompatActivity {

    /**
     * Filled in by buildUI; they stay null when realOnCreate leaves early for an existing login,
     * which is why setListeners and attemptLogin check them for null.
     */
    private EditText etUsername, etPassword, etCaptcha;
    private ImageView ivCaptcha;
    private Button btnLogin;
    private ProgressBar progressBar;
    private TextView tvStatus;

    /**
     * Stays null when client creation throws; loadCaptcha and attemptLogin then return without
     * doing anything, so clicks have no effect.
     */
    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Catching Throwable, not only Exception, also covers Errors raised during setup, so the
        // activity shows a fallback text view instead of closing; the inner empty catch drops any
        // failure raised while building that fallback.
        try {
            realOnCreate();
        } catch (Throwable t) {
            try {
                ZlerpApp.appLog("LoginActivity FATAL: " + t.toString());

                // 兜底：显示错误文本
                TextView tv = new TextView(this);
                tv.setText("启动失败\n\n" + t.toString() + "\n\n请截图联系开发者");
                tv.setTextSize(16);
                tv.setTextColor(0xFFFF0000);
                tv.setPadding(50, 100, 50, 50);
                tv.setGravity(android.view.Gravity.CENTER);
                setContentView(tv);
                Toast.makeText(this, "启动异常: " + t.getMessage(), Toast.LENGTH_LONG).show();
            } catch (Throwable t2) {}
        }
    }

    /**
     * The order is required: buildUI must run before showLastCrash and the API step because both
     * write to tvStatus, and loadCaptcha needs apiService to exist already.
     */
    private void realOnCreate() {
        ZlerpApp.appLog("LoginActivity START");
        ((ZlerpApp) getApplication()).checkpoint("login_start");

        // The early return means no views, listeners or captcha request are created; finish drops
        // this screen so Back does not return to it.
        if (SharedPrefsUtil.isLoggedIn(this)) {
            ZlerpApp.appLog("LoginActivity: already logged in");
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        buildUI();
        showLastCrash();

        // API 服务
        try {
            apiService = ApiClient.getClient().create(ApiService.class);
            ZlerpApp.appLog("LoginActivity: API client OK");
        } catch (Exception e) {
            ZlerpApp.appLog("LoginActivity: API client FAIL: " + e.getMessage());
            tvStatus.setText("API初始化失败: " + e.getMessage());
            tvStatus.setVisibility(android.view.View.VISIBLE);
            apiService = null;
        }

        setListeners();
        loadCaptcha();
        ((ZlerpApp) getApplication()).checkpoint("login_ready");
        ZlerpApp.appLog("LoginActivity READY");
    }

    private void buildUI() {
        // Converts dp to pixels with truncating casts, e.g. at density 1.5: p16 = 24, p8 = 12, h48
        // = 72 and s120 = 180 pixels.
        float d = getResources().getDisplayMetrics().density;
        int p16 = (int)(16 * d);
        int p24 = (int)(24 * d);
        int p8 = (int)(8 * d);
        int h48 = (int)(48 * d);
        int s120 = (int)(120 * d);

        // The scroll view lets the column scroll when it is taller than the screen; fillViewport
        // stretches the column to at least the viewport height.
        android.widget.ScrollView scroll = new android.widget.ScrollView(this);
        scroll.setBackgroundColor(Color.WHITE);
        scroll.setFillViewport(true);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(p24, p24, p24, p24);
        root.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        scroll.addView(root);

        // 状态文字（用于显示错误信息）
        tvStatus = new TextView(this);
        LinearLayout.LayoutParams statusLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvStatus.setLayoutParams(statusLp);
        tvStatus.setBackgroundColor(Color.parseColor("#FFF3E0"));
        tvStatus.setTextColor(Color.parseColor("#E65100"));
        tvStatus.setTextSize(12);
        tvStatus.setPadding(p16, p16, p16, p16);
        tvStatus.setText("初始加载中...");
        tvStatus.setVisibility(android.view.View.GONE);
        root.addView(tvStatus);

        // Logo
        TextView logo = new TextView(this);
        LinearLayout.LayoutParams logoLp = new LinearLayout.LayoutParams(s120, s120);
        logoLp.bottomMargin = p24;
        logo.setLayoutParams(logoLp);
        logo.setGravity(android.view.Gravity.CENTER);
        logo.setText("🐷");
        logo.setTextSize(55);
        root.addView(logo);

        // 标题
        TextView title = new TextView(this);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLp.bottomMargin = p24 * 2;
        title.setLayoutParams(titleLp);
        title.setText("示例农场ERP");
        title.setTextSize(22);
        title.setTypeface(null, android.graphics.Typeface.BOLD);
        title.setTextColor(Color.parseColor("#2E7D32"));
        title.setGravity(android.view.Gravity.CENTER);
        root.addView(title);

        // 用户名
        etUsername = makeInput("用户名", false);
        root.addView(etUsername);

        // 密码
        etPassword = makeInput("密码", true);
        root.addView(etPassword);

        // 验证码标签
        TextView tvCp = new TextView(this);
        tvCp.setText("验证码");
        tvCp.setTextSize(13);
        tvCp.setTextColor(Color.GRAY);
        LinearLayout.LayoutParams cpLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cpLp.bottomMargin = p8;
        root.addView(tvCp, cpLp);

        // 验证码行
        LinearLayout capRow = new LinearLayout(this);
        capRow.setOrientation(LinearLayout.HORIZONTAL);
        capRow.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        etCaptcha = new EditText(this);
        // Width 0 with weight 1 gives the captcha input all the row width left after the 110 dp
        // image and its 8 dp margin.
        LinearLayout.LayoutParams capInputLp = new LinearLayout.LayoutParams(0, h48, 1f);
        capInputLp.rightMargin = p8;
        etCaptcha.setLayoutParams(capInputLp);
        etCaptcha.setHint("请输入验证码");
        // The caps flag only asks the keyboard for capitals; the entered text is sent as typed,
        // apart from trimming.
        etCaptcha.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        etCaptcha.setMaxLines(1);
        etCaptcha.setMinHeight(h48);
        etCaptcha.setPadding(p16, p8, p16, p8);
        etCaptcha.setTextColor(Color.BLACK);
        etCaptcha.setHintTextColor(Color.GRAY);
        capRow.addView(etCaptcha);

        ivCaptcha = new ImageView(this);
        LinearLayout.LayoutParams capImgLp = new LinearLayout.LayoutParams((int)(110 * d), h48);
        ivCaptcha.setLayoutParams(capImgLp);
        ivCaptcha.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivCaptcha.setBackgroundColor(Color.parseColor("#E0E0E0")); // 加载占位色块
        capRow.addView(ivCaptcha);

        // 验证码行 bottom margin
        LinearLayout.LayoutParams capRowLp = (LinearLayout.LayoutParams) capRow.getLayoutParams();
        capRowLp.bottomMargin = p16;
        root.addView(capRow);

        // 登录按钮
        btnLogin = new Button(this);
        btnLogin.setText("登  录");
        btnLogin.setTextSize(16);
        btnLogin.setTextColor(Color.WHITE);
        btnLogin.setBackgroundColor(Color.parseColor("#4CAF50"));
        btnLogin.setMinHeight(h48);
        btnLogin.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(btnLogin);

        // 进度条
        progressBar = new ProgressBar(this);
        progressBar.setVisibility(android.view.View.GONE);
        LinearLayout.LayoutParams pbLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        pbLp.topMargin = p16;
        root.addView(progressBar, pbLp);

        // 版本号
        TextView tvVer = new TextView(this);
        tvVer.setText("v1.0.3-debug");
        tvVer.setTextSize(11);
        tvVer.setTextColor(Color.LTGRAY);
        tvVer.setGravity(android.view.Gravity.CENTER);
        LinearLayout.LayoutParams verLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        verLp.topMargin = p24;
        root.addView(tvVer, verLp);

        setContentView(scroll);
        // The text is set while the panel is still hidden; showLastCrash then replaces it or keeps
        // it hidden, and loadCaptcha overwrites it.
        tvStatus.setText("界面加载完成");
        ZlerpApp.appLog("buildUI done");
    }

    /**
     * Builds a full-width field with a 16 dp bottom margin and 48 dp minimum height, re-reading
     * density for each size; only the password variant changes the input type, so the other fields
     * keep the default.
     */
    private EditText makeInput(String hint, boolean isPassword) {
        EditText et = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Same 16 dp spacing as p16 in buildUI, computed here because this method does not receive
        // those locals.
        lp.bottomMargin = (int)(16 * getResources().getDisplayMetrics().density);
        et.setLayoutParams(lp);
        et.setHint(hint);
        et.setHintTextColor(Color.GRAY);
        et.setTextColor(Color.BLACK);
        et.setMinHeight((int)(48 * getResources().getDisplayMetrics().density));
        et.setPadding(
                (int)(16 * getResources().getDisplayMetrics().density),
                (int)(8 * getResources().getDisplayMetrics().density),
                (int)(16 * getResources().getDisplayMetrics().density),
                (int)(8 * getResources().getDisplayMetrics().density));
        if (isPassword) {
            et.setInputType(android.text.InputType.TYPE_CLASS_TEXT |
                    android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        return et;
    }

    /**
     * Reads crash text from the zlerp_crash preferences and clears the whole file after reading,
     * so each saved crash is shown once. Text longer than 300 characters is cut, e.g. 500
     * characters become the first 300 plus an ellipsis. Any failure here is only logged.
     */
    private void showLastCrash() {
        try {
            android.content.SharedPreferences sp = getSharedPreferences("zlerp_crash", MODE_PRIVATE);
            String crash = sp.getString("crash", null);
            if (crash != null && crash.length() > 0) {
                sp.edit().clear().apply();
                String brief = crash.length() > 300 ? crash.substring(0, 300) + "..." : crash;
                tvStatus.setText("⚠ 上次崩溃:\n" + brief);
                tvStatus.setVisibility(android.view.View.VISIBLE);
                tvStatus.setBackgroundColor(Color.parseColor("#FFEBEE"));
                tvStatus.setTextColor(Color.parseColor("#C62828"));
                Toast.makeText(this, "检测到上次崩溃", Toast.LENGTH_LONG).show();
            } else {
                tvStatus.setVisibility(android.view.View.GONE);
            }
        } catch (Exception e) {
            ZlerpApp.appLog("showLastCrash error: " + e.getMessage());
        }
    }

    private void setListeners() {
        if (btnLogin != null)
            btnLogin.setOnClickListener(v -> attemptLogin());
        if (ivCaptcha != null)
            ivCaptcha.setOnClickListener(v -> loadCaptcha());
    }

    private void loadCaptcha() {
        // Returning here leaves any API setup message on the panel untouched.
        if (ivCaptcha == null || apiService == null) return;
        // The old bitmap is cleared and the grey placeholder restored, so a stale code is not
        // shown while the new one loads.
        ivCaptcha.setImageBitmap(null);
        ivCaptcha.setBackgroundColor(Color.parseColor("#E0E0E0"));
        tvStatus.setText("加载验证码...");
        tvStatus.setVisibility(android.view.View.VISIBLE);

        try {
            // enqueue runs the request off the main thread; Retrofit on Android delivers callbacks
            // on the main thread, which is why they touch views directly.
            apiService.getCaptcha().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            // Reads the whole body into memory; decodeByteArray returns null for
                            // data it cannot decode, which leads to the parse-failure message.
                            byte[] imageBytes = response.body().bytes();
                            android.graphics.Bitmap bitmap = BitmapFactory.decodeByteArray(
                                    imageBytes, 0, imageBytes.length);
                            if (bitmap != null && ivCaptcha != null) {
                                ivCaptcha.setImageBitmap(bitmap);
                                // The placeholder background is removed only once a bitmap has
                                // decoded. The panel hides only while it shows the loading text,
                                // so a login failure written after the reload stays on show.
                                ivCaptcha.setBackground(null);
                                if ("加载验证码...".contentEquals(tvStatus.getText())) tvStatus.setVisibility(android.view.View.GONE);
                            } else {
                                tvStatus.setText("验证码解析失败");
                            }
                        } else {
                            // The panel is already visible from the loading step, so only its text
                            // needs changing here.
                            tvStatus.setText("验证码加载失败: HTTP " + response.code());
                        }
                    } catch (Exception e) {
                        tvStatus.setText("验证码异常: " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A transport failure leaves the grey placeholder in place; tapping the image
                    // retries through setListeners.
                    tvStatus.setText("网络不可达: " + t.getMessage());
                    tvStatus.setVisibility(android.view.View.VISIBLE);
                }
            });
        } catch (Exception e) {
            // Catches errors raised while building or queuing the call, before any callback runs.
            tvStatus.setText("请求异常: " + e.getMessage());
        }
    }

    private void attemptLogin() {
        // All three fields and the service must exist, since the request uses every one of them.
        if (etUsername == null || etPassword == null || etCaptcha == null || apiService == null) return;
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String captcha = etCaptcha.getText().toString().trim();

        // Checks stop at the first empty field, mark it with an error and send nothing; a field
        // holding only spaces counts as empty after trim.
        if (username.isEmpty()) { etUsername.setError("请输入用户名"); return; }
        if (password.isEmpty()) { etPassword.setError("请输入密码"); return; }
        if (captcha.isEmpty()) { etCaptcha.setError("请输入验证码"); return; }

        // Disabling the button blocks a second submission until one of the callbacks re-enables
        // it.
        progressBar.setVisibility(android.view.View.VISIBLE);
        btnLogin.setEnabled(false);
        tvStatus.setText("登录中...");
        tvStatus.setVisibility(android.view.View.VISIBLE);

        apiService.login(username, password, captcha)
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        progressBar.setVisibility(android.view.View.GONE);
                        btnLogin.setEnabled(true);
                        // Success needs both an HTTP success status and an application code of 200
                        // in the body; any other code falls to the rejection branch.
                        if (response.isSuccessful() && response.body() != null) {
                            LoginResponse lr = response.body();
                            if (lr.getCode() == 200) {
                                // Stores the username together with the returned token before
                                // MainActivity opens, and finish removes the login screen from the
                                // back stack.
                                SharedPrefsUtil.saveLoginInfo(LoginActivity.this, username,
                                        lr.getData().getToken());
                                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                finish();
                            } else {
                                // After a rejected login a new captcha is fetched and the old
                                // entry is cleared. The reason is written after loadCaptcha, which
                                // shows its loading text first.
                                loadCaptcha();
                                tvStatus.setText("登录失败: " + lr.getMsg());
                                etCaptcha.setText("");
                            }
                        } else {
                            // Same order as the rejection branch, e.g. a 500 reply shows its
                            // status code and message over the loading text; the typed captcha is
                            // not cleared here, unlike after a rejection.
                            loadCaptcha();
                            tvStatus.setText("服务器错误: " + response.code() + " " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        // The progress bar and button are reset first on every outcome, so the
                        // form can be used again.
                        progressBar.setVisibility(android.view.View.GONE);
                        btnLogin.setEnabled(true);
                        // A network failure keeps the current captcha and all entries, with no
                        // reload, so the user can simply try again.
                        tvStatus.setText("网络失败: " + t.getMessage());
                    }
                });
    }
}
