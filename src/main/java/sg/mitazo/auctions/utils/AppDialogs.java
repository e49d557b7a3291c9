package sg.mitazo.auctions.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.accountkit.ui.ar;
import com.facebook.accountkit.ui.at;
import com.google.android.gms.common.ConnectionResult;

import carro.base.logging.ExceptionLogger;
import carro.base.prefs.PreferenceStore;
import sg.mitazo.auctions.R;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.config.VersionFetcher;
import sg.mitazo.auctions.ui.splash.SplashActivity;

/**
 * Builds the app's shared dialogs and runs the update and Play services checks.
 */
public class AppDialogs {

    public static at createLoginTheme() {
        return new ar(R.style.AppLoginTheme);
    }

    /**
     * error only decides whether the content text is replaced; its own text is never shown.
     */
    public static void showUnauthorizedDialog(String error, final Context context) {
        MaterialDialog dialog = new MaterialDialog.Builder(context).b(R.layout.view_unauthorized, true)
                .a(false)
                .c(R.string.ok)
                .a(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // Stored tokens and phone are cleared before splash is reached, so the
                        // next screen starts without a session.
                        PreferenceStore.remove("original_carro_token");
                        PreferenceStore.remove("appswitch_carro_token");
                        ConfigManager.clearPhone();
                        com.facebook.accountkit.b.c();
                        materialDialog.dismiss();
                        // On SplashActivity the dialog just closes; elsewhere splash is relaunched
                        // with from_logout and the current screen finishes.
                        if (!(context instanceof SplashActivity)) {
                            Intent intent = new Intent(context, SplashActivity.class);
                            intent.putExtra("from_logout", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        }

                    }
                }).b();
        ((TextView) dialog.findViewById(R.id.unauthorized_title)).setText(ConfigManager.getTitle("no_access"));
        // A non-empty error leaves the layout's own content text in place.
        if (TextUtils.isEmpty(error))
            ((TextView) dialog.findViewById(R.id.unauthorized_content)).setText(ConfigManager.getMessage("no_access"));
        dialog.show();
    }

    public static void checkForUpdate(final Context context) {
        try {
            VersionFetcher versionFetcher = new VersionFetcher(context);

            // get() waits for the fetch to finish before the check continues.
            String newVersion = versionFetcher.execute().get();
            if (!TextUtils.isEmpty(newVersion)) {


                // Versions are compared by dropping dots: "3.0.0" gives 300 against the local 299,
                // so the prompt shows. Text that is not a number throws, and the catch below
                // reports it.
                Integer micro = Integer.valueOf(newVersion.replace(".", ""));
                Integer localVersionCode = Integer.valueOf("2.9.9".replace(".", ""));
                if (micro > localVersionCode) {
                    new MaterialDialog.Builder(context).a(context.getString(R.string.new_version)).b(context.getString(R.string.prompt_play_store)).a(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // The store app link is tried first; if nothing handles it, the web
                            // page opens instead.
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("market://details?id=" + context.getPackageName())));
                            } catch (Exception anfe) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                            }
                        }
                    }).c(R.string.update).f(R.string.no).c();
                }
            }
        } catch (Exception e) {

            ExceptionLogger.log(e);
            // Method name and "116" are fixed labels, not read from the stack.
            ErrorReporter.reportError(AppDialogs.class.getName(), "checkVersion", "116", "", ErrorReporter.stackTraceToString(e));
        }

    }


    public static void checkPlayServices(final Context context) {
        int resp = com.google.android.gms.common.c.a().a(context);
        // Any result other than SUCCESS shows the warning.
        if (resp != ConnectionResult.SUCCESS) {
            new MaterialDialog.Builder(context).a(context.getString(R.string.warning))
                    .b(context.getString(R.string.google_play_service))
                    .a(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
                            } catch (Exception e) {
                                // A failure to open the store page is only printed.
                                e.printStackTrace();
                            }
                        }
                    })
                    .c(R.string.goto_play_store).a(false).c();
        }
    }


    public static boolean isXiaomiDevice(){
        // Matches the manufacturer ignoring case.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

}
