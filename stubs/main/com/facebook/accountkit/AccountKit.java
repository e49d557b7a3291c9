// Stand-in for Facebook AccountKit (a sign-in service, not served): keeps the current access token
// in the SharedPreferences file "accountkit" until a logout call clears it. Names as the app calls
// them: a = initialize, e = current access token, c = log out.
package com.facebook.accountkit;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountKit {

    private static final String PREFS = "accountkit";
    private static final String KEY_TOKEN = "access_token";

    private static Context context;

    /**
     * Called once AccountKit is ready.
     */
    public interface InitializeCallback {
        void onInitialized();
    }

    public static void a(Context context, InitializeCallback callback) {
        AccountKit.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (callback != null) {
            callback.onInitialized();
        }
    }

    /**
     * The current access token, or null when nobody is logged in.
     */
    public static AccessToken e() {
        if (context == null) {
            return null;
        }
        String token = prefs(context).getString(KEY_TOKEN, null);
        return token == null ? null : new AccessToken(token);
    }

    /**
     * Logs out: the current access token is forgotten.
     */
    public static void c() {
        if (context != null) {
            prefs(context).edit().remove(KEY_TOKEN).apply();
        }
    }

    /**
     * Makes the token the current one (called by the login screen on success).
     */
    public static void setCurrentAccessToken(Context context, AccessToken token) {
        if (AccountKit.context == null) {
            a(context, null);
        }
        prefs(context).edit().putString(KEY_TOKEN, token.d()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
