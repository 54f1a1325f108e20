/*
 * Builds and caches the one Retrofit every screen uses. getClient gives it an OkHttp client whose
 * cookie jar keeps a single static cookie list and whose interceptor adds the saved token header,
 * plus Gson parsing and main-thread callbacks. The cookie list outlives a rebuild caused by
 * changing baseUrl.
 */
package top.obrolix.erp.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import top.obrolix.erp.ZlerpApp;
import top.obrolix.erp.model.BaseResponse;
import top.obrolix.erp.util.SharedPrefsUtil;

/**
 * The one Retrofit of the app. It keeps the server's session cookie, which ties a captcha to the
 * login that answers it, and sends the saved login token with every call.
 */
public class ApiClient {
    /** The server address. By default the stub server in stubs/ on this machine. */
    public static String baseUrl = "http://127.0.0.1:8080/";

    /**
     * Rebuilt when null or when baseUrl has changed since the last build.
     */
    private static Retrofit retrofit;
    /**
     * Shared by every client built here and locked on itself, since OkHttp saves and loads cookies
     * from its own threads.
     */
    private static final List<Cookie> cookies = new ArrayList<>();

    public static synchronized Retrofit getClient() {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .cookieJar(new CookieJar() {
                        @Override public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                            synchronized (cookies) {
                                for (Cookie c : list) {
                                    // Matches by name alone, whatever the domain or path, and
                                    // walks backwards so a removal shifts no unvisited index; a
                                    // new cookie of the same name replaces the old.
                                    for (int i = cookies.size() - 1; i >= 0; i--) {
                                        if (cookies.get(i).name().equals(c.name())) cookies.remove(i);
                                    }
                                    cookies.add(c);
                                }
                            }
                        }
                        @Override public List<Cookie> loadForRequest(HttpUrl url) {
                            // Every saved cookie goes with every request, as a copy that OkHttp
                            // can read outside the lock.
                            synchronized (cookies) { return new ArrayList<>(cookies); }
                        }
                    })
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        ZlerpApp app = ZlerpApp.getInstance();
                        // With no app instance, or no saved token, the request goes out without
                        // the header.
                        String token = app != null ? SharedPrefsUtil.getToken(app) : null;
                        if (token != null) request = request.newBuilder().header("token", token).build();
                        return chain.proceed(request);
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Replies come back on the main thread, where the activities update their views.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }

    /** False when the reply says the login is missing or expired. */
    public static boolean checkAuth(BaseResponse<?> response) {
        // Only 401 counts: a reply with code 500 returns true.
        return response.getCode() != 401;
    }
}
