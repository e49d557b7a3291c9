/*
 * Process-wide entry point that sets up libraries at start-up and follows activities through
 * lifecycle callbacks. onCreate stores static references to itself and its context, initialises
 * Joda-Time, fixes the flavor, starts Crashlytics through Fabric, picks an AppSetup name from the
 * flavor, loads Font Awesome icons and records the screen's shortest side. Because it registers
 * itself for activity callbacks, it keeps a static current-activity reference and times an
 * analytics session in Mixpanel: a resume while a session is pending starts timing, and the stop
 * that brings stops level with starts tracks the event and marks the next session pending.
 */
package sg.mitazo.auctions;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;

import carro.base.app.AppSetup;
import carro.base.util.Logger;
import carro.base.util.ScreenUtils;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.accountkit.AccountKit;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import io.fabric.sdk.android.Fabric;

public class AuctionApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * Running totals that are never reset; stops catching up with starts means no activity is
     * visible. Example: start A (1 start), start B (2), stop A gives 2 > 1 so nothing is tracked;
     * stop B gives 2 against 2 and the session is sent.
     */
    private int activityStopCount;
    private int activityStartCount;
    /**
     * True until the first resume of a session; onActivityStopped sets it again so the next resume
     * begins a new timing.
     */
    private Boolean sessionStartPending = true;

    private static volatile AuctionApplication instance;
    private static String defaultFlavor;
    private static String flavor;
    private static Context appContext;
    private static Activity currentActivity;

    public static String getDefaultFlavor() {
        return defaultFlavor;
    }

    public static String getFlavor() {
        return flavor;
    }

    public static void setFlavor(String flavor) {
        AuctionApplication.flavor = flavor;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;

        net.danlew.android.joda.JodaTimeAndroid.init(this);

        registerActivityLifecycleCallbacks(this);

        instance = this;

        defaultFlavor = "hy";
        flavor = "hy";

        CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder()
                .disabled(false)
                .build();
        Fabric.with(this, new Crashlytics.Builder().core(crashlyticsCore).build());

        Logger.debugMode = true;

        // Maps the flavor to the name passed to AppSetup; a flavor not listed falls back to a name
        // built by appending the flavor itself.
        if("genie-x".equals(getFlavor())) AppSetup.init(this, "Genie_Auctions_X");
        else if("hy".equals(getFlavor())) AppSetup.init(this, "Genie_Auctions");
        else if("genie-th".equals(getFlavor())) AppSetup.init(this, "Genie_Auctions_TH");
        else if("carro-express".equals(getFlavor())) AppSetup.init(this, "Carro_Express");
        else if("uber".equals(getFlavor())) AppSetup.init(this, "Uber_Express");
        else if("audi".equals(getFlavor())) AppSetup.init(this, "Audi_Express");
        else if("mpm".equals(getFlavor())) AppSetup.init(this, "MPM_Express");
        else if("carroid".equals(getFlavor())) AppSetup.init(this, "Carro_BizPortal");
        else if("geniewholesale".equals(getFlavor())) AppSetup.init(this, "Genie_Wholesale");
        else if("jupiter".equals(getFlavor())) AppSetup.init(this, "Genie_Jupiter");
        else AppSetup.init(this, "Genie_Auctions_"+getFlavor());


        AccountKit.a(getApplicationContext(), null);


        Iconify.with(new FontAwesomeModule());

        DisplayMetrics metrics = ScreenUtils.getDisplayMetrics(this);
        // Taking the smaller of width and height in pixels gives the same value whichever way the
        // device is held at start-up.
        ScreenUtils.shortestSide = Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static Context getAppContext() { return appContext; }

    /**
     * The activity last created or resumed and not yet destroyed, or null.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }




    @Override
    public void onActivityResumed(Activity activity) {
        Logger.info("onActivityResumed " + activity.getLocalClassName());
        currentActivity = activity;
        if (sessionStartPending) {
            sessionStartPending = false;
            MixpanelAPI mMixpanel = MixpanelAPI.getInstance(activity, getString(R.string.mixpanel_token));
            mMixpanel.timeEvent("Auction-Session");
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityStartCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityStopCount++;
        if (activityStartCount > activityStopCount) {
            return;
        }
        sessionStartPending = true;
        MixpanelAPI mMixpanel = MixpanelAPI.getInstance(activity, activity.getString(R.string.mixpanel_token));
        mMixpanel.track("Auction-Session");
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

}
