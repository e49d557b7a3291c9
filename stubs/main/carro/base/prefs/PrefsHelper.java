// Stand-in for the maker's base library (not served): key-value preferences kept in the
// SharedPreferences named by the app name given to AppSetup.init.
package carro.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import carro.base.app.AppSetup;

public class PrefsHelper {

    private static SharedPreferences prefs() {
        return AppSetup.getContext().getSharedPreferences(AppSetup.getAppName(), Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
