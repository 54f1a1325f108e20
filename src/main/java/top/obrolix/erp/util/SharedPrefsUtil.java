/*
 * Stores the login in one private preferences file: saveLoginInfo writes both values, getToken
 * reads the token that ApiClient's interceptor sends, and logout clears the whole file.
 */
package top.obrolix.erp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved login: the user name and the token that ApiClient sends with every call. A user is
 * logged in while a token is saved.
 */
public class SharedPrefsUtil {
    private static final String PREFS = "zlerp_login";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveLoginInfo(Context context, String username, String token) {
        // apply updates memory at once and writes the file in the background, so an immediate
        // getToken already sees the new token.
        prefs(context).edit().putString("username", username).putString("token", token).apply();
    }

    public static boolean isLoggedIn(Context context) {
        String token = getToken(context);
        // Null and "" both count as logged out.
        return token != null && !token.isEmpty();
    }

    public static String getUsername(Context context) {
        return prefs(context).getString("username", "");
    }

    public static String getToken(Context context) {
        return prefs(context).getString("token", null);
    }

    public static void logout(Context context) {
        prefs(context).edit().clear().apply();
    }
}
