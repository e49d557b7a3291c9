// Stand-in for the maker's base library (not served): the app's log, written to android.util.Log.
package carro.base.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "carro";

    /**
     * Debug lines are written only while this is true.
     */
    public static boolean debugMode;

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        if (debugMode) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(Throwable error) {
        Log.e(TAG, String.valueOf(error), error);
    }
}
