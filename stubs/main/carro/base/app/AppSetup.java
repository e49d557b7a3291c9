// Stand-in for the maker's base library (not served): the one-time set-up that remembers the
// application and the app name under which the base library keeps its preferences.
package carro.base.app;

import android.content.Context;

public class AppSetup {

    private static Context context;
    private static String appName;

    public static void init(Context app, String appName) {
        AppSetup.context = app.getApplicationContext() != null ? app.getApplicationContext() : app;
        AppSetup.appName = appName;
    }

    /**
     * The application context given to init.
     */
    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("AppSetup.init was not called");
        }
        return context;
    }

    /**
     * The app name given to init; it names the preferences file.
     */
    public static String getAppName() {
        if (appName == null) {
            throw new IllegalStateException("AppSetup.init was not called");
        }
        return appName;
    }
}
