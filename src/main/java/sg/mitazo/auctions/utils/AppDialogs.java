/*
 * Shows the app's shared dialogs: a session-expired prompt that clears the stored login and
 * returns to splash, an update prompt driven by a background store-version fetch, and a Google
 * Play services warning. It also offers a login theme object and a manufacturer check. The session
 * prompt is moved onto the main thread and the front screen, and the static unauthorizedScreen
 * field keeps it to one dialog per screen until OK is pressed. The update check compares the
 * fetched version with the built-in one part by part before prompting, and failures there go to
 * ErrorLogger and ErrorReporter.
 */
package sg.mitazo.auctions.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.accountkit.ui.ar;
import com.facebook.accountkit.ui.at;
import com.google.android.gms.common.ConnectionResult;

import carro.base.util.ErrorLogger;
import carro.base.prefs.PrefsHelper;
import sg.mitazo.auctions.AuctionApplication;
import sg.mitazo.auctions.R;
import sg.mitazo.auctions.api.AccountManager;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.config.VersionFetcher;
import sg.mitazo.auctions.ui.splash.SplashActivity;

public class AppDialogs {

    /**
     * The screen showing the unauthorized dialog, until its OK is pressed.
     */
    private static Activity unauthorizedScreen;

    /**
     * Builds the returned value from the AppLoginTheme style resource; each call creates a new
     * one.
     */
    public static at createLoginTheme() {
        return new ar(R.style.AppLoginTheme);
    }

    public static void showUnauthorizedDialog(final String error, final Context context) {
        // Calls come from background threads and with the application context: the dialog is shown
        // on the main thread over the screen in front, and only once on that screen.
        final Activity screen = context instanceof Activity ? (Activity) context : AuctionApplication.getCurrentActivity();
        // Two cases are re-posted: a non-Activity context, where screen is the front Activity and
        // so differs from context, and any call off the main thread. The posted call passes screen
        // as context, so on the next pass both tests fail and it falls through. Example: a 401
        // seen on a network thread with the application context posts once, then shows on the
        // front screen.
        if (screen != context || Looper.myLooper() != Looper.getMainLooper()) {
            // With no front Activity the request is dropped and no dialog appears.
            if (screen != null) {
                screen.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUnauthorizedDialog(error, screen);
                    }
                });
            }
            return;
        }
        // A second request for the same screen while its dialog is open stops here; a different
        // screen still gets its own dialog, and the field then points to the newest one.
        if (screen == unauthorizedScreen) {
            return;
        }
        // Not cancelable, so back press and outside taps cannot close it; the OK button is the way
        // out.
        MaterialDialog dialog = new MaterialDialog.Builder(context).customView(R.layout.view_unauthorized, true)
                .cancelable(false)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // Stored tokens, phone and cached profile are cleared before splash is
                        // reached, so the next screen starts without a session.
                        PrefsHelper.remove("original_carro_token");
                        PrefsHelper.remove("appswitch_carro_token");
                        ConfigManager.clearPhone();
                        AccountManager.clearMyInfo();
                        com.facebook.accountkit.b.c();
                        materialDialog.dismiss();
                        // Clearing the field lets a later unauthorized call show the dialog again.
                        unauthorizedScreen = null;
                        // On the splash screen itself only the session data is cleared; elsewhere
                        // splash starts with from_logout set, CLEAR_TOP drops screens above an
                        // existing splash in the task, and the current screen finishes. Here
                        // context is the screen the dialog was built on.
                        if (!(context instanceof SplashActivity)) {
                            Intent intent = new Intent(context, SplashActivity.class);
                            intent.putExtra("from_logout", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        }

                    }
                }).build();
        ((TextView) dialog.findViewById(R.id.unauthorized_title)).setText(ConfigManager.getTitle("no_access"));
        // The content view gets the configured no_access message only when error is empty; a
        // non-empty error leaves the layout's own text in place.
        if (TextUtils.isEmpty(error))
            ((TextView) dialog.findViewById(R.id.unauthorized_content)).setText(ConfigManager.getMessage("no_access"));
        // Set just before show so that any re-entry for this screen is caught by the check above.
        unauthorizedScreen = screen;
        dialog.show();
    }

    /**
     * Nothing is shown when the fetch gives null or empty text, or when the fetched version is
     * equal to or below the local one.
     */
    public static void checkForUpdate(final Context context) {
        // The fetch runs in the background, so the screen is not held up while the store page
        // loads; the check goes on on the main thread once the fetch is done.
        new VersionFetcher(context) {
            @Override
            protected void onPostExecute(String newVersion) {
                try {
                    if (!TextUtils.isEmpty(newVersion)) {


                        // Versions are compared part by part, a missing part counting as 0:
                        // "3.0.0" and "3.1" are both above the local 2.9.9, so the prompt shows.
                        // Text that is not a number throws, and the catch below reports it.
                        String[] parts = newVersion.split("\\.");
                        // The local version is a fixed string, the same one ErrorReporter writes
                        // into its reports.
                        String[] localParts = "2.9.9".split("\\.");
                        int compare = 0;
                        // The loop stops at the first part that differs, so "2.10" against "2.9.9"
                        // is decided by 10 > 9 and prompts, with no string ordering involved.
                        for (int i = 0; compare == 0 && i < Math.max(parts.length, localParts.length); i++) {
                            compare = Integer.valueOf(i < parts.length ? parts[i] : "0")
                                    .compareTo(Integer.valueOf(i < localParts.length ? localParts[i] : "0"));
                        }
                        if (compare > 0) {
                            new MaterialDialog.Builder(context).title(context.getString(R.string.new_version)).content(context.getString(R.string.prompt_play_store)).onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // The market scheme opens the store app; if no app handles it,
                                    // startActivity throws and the https store page is opened
                                    // instead.
                                    try {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                .parse("market://details?id=" + context.getPackageName())));
                                    } catch (Exception anfe) {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                .parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                                    }
                                }
                            }).positiveText(R.string.update).negativeText(R.string.no).show();
                        }
                    }
                } catch (Exception e) {

                    // The failure goes to both the local logger and the remote report; reportError
                    // sends it as a warning unless the stack trace contains an HTML doctype.
                    ErrorLogger.log(e);
                    ErrorReporter.reportError(AppDialogs.class.getName(), "checkVersion", "116", "", ErrorReporter.stackTraceToString(e));
                }
            }
        }.execute();

    }


    public static void checkPlayServices(final Context context) {
        // Any code other than SUCCESS shows the same warning; the specific code does not change
        // the text.
        int resp = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (resp != ConnectionResult.SUCCESS) {
            // Not cancelable; its single button opens the Play services store page, and a failure
            // to start that activity is only printed.
            new MaterialDialog.Builder(context).title(context.getString(R.string.warning))
                    .content(context.getString(R.string.google_play_service))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .positiveText(R.string.goto_play_store).cancelable(false).show();
        }
    }


    /**
     * The constant is the receiver, so a null MANUFACTURER gives false instead of throwing; case
     * is ignored, so "Xiaomi" matches.
     */
    public static boolean isXiaomiDevice(){
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

}
