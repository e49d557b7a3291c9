// Stand-in for the maker's base library (not served): logs caught errors to android.util.Log.
package carro.base.util;

import android.util.Log;

public class ErrorLogger {

    private static final String TAG = "carro-error";

    public static void log(Throwable error) {
        Log.e(TAG, String.valueOf(error), error);
    }

    public static void log(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
