/*
 * Exercises the splash screens against the test backend: restoring a saved token, phone login
 * through the login activity, retrying a failed configuration fetch, and the hidden host switch.
 * Each test starts its screen with start() and polls with waitFor(). waitForMainScreen() discards
 * screens started before MainActivity, so an earlier launch cannot satisfy the check. The
 * host-switch tests compare ApiEndpoints.isUsingDefaultUrl() before and after confirming, so they
 * hold whichever host was active.
 */
package sg.mitazo.auctions.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.R;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.accountkit.ui.AccountKitActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import carro.base.prefs.PrefsHelper;
import sg.mitazo.auctions.ServerTestCase;
import sg.mitazo.auctions.config.ApiEndpoints;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.models.ConfigurationResponse;
import sg.mitazo.auctions.ui.MainActivity;

public class SplashActivityTest extends ServerTestCase {

    /** Waits until the activity starts the main screen, passing over the screens it started before. */
    private void waitForMainScreen(Activity activity) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        // Runs on every poll. It drops queued intents for other screens, then holds once the next
        // queued intent is for MainActivity.
        waitFor(() -> {
            while (shadow.peekNextStartedActivity() != null
                    && !MainActivity.class.getName().equals(shadow.peekNextStartedActivity().getComponent().getClassName())) {
                shadow.getNextStartedActivity();
            }
            return shadow.peekNextStartedActivity() != null;
        });
    }

    /** Taps a view twenty times, a few milliseconds apart, as a person would. */
    static void tapTwentyTimes(View view) throws Exception {
        for (int i = 0; i < 20; i++) {
            // At 3 ms apart, the twenty taps take at least 60 ms.
            Thread.sleep(3);
            view.performClick();
        }
    }

    @Test
    public void savedTokenRestoresTheSessionWithTheServersConfiguration() throws Exception {
        // A token issued for user 2 is stored under the key the splash reads, so the session is
        // restored without a login.
        PrefsHelper.putString("original_carro_token", backend.issueToken(2));

        SplashActivity splash = start(SplashActivity.class, new Intent());

        waitForMainScreen(splash);
        // The configuration comes from the backend, and its module titles are loaded into
        // ConfigManager.
        assertTrue(backend.log.contains("GET /api/vx/config/hy/android/111"));
        assertEquals("Auction List", ConfigManager.getModuleDisplays().get("auction_list").title);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void phoneLoginGivesATokenAndOpensTheMainScreen() throws Exception {
        final SplashActivity splash = start(SplashActivity.class, new Intent());
        waitFor(() -> splash.btnLogin.getVisibility() == View.VISIBLE);

        // A cancelled login shows its message and leaves the button.
        splash.btnLogin.performClick();
        // The login is started for a result. The test builds the login activity from that intent
        // and drives it itself.
        ShadowActivity.IntentForResult login = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(13121, login.requestCode);
        AccountKitActivity kit = Robolectric.buildActivity(AccountKitActivity.class, login.intent).setup().get();
        // Pressing back in the login activity produces its cancel result, which is handed to the
        // splash as the login's result.
        kit.onBackPressed();
        shadowOf(splash).receiveResult(login.intent, shadowOf(kit).getResultCode(), shadowOf(kit).getResultIntent());
        // The snackbar's text view exists in the decor view only once the snackbar is shown.
        waitFor(() -> splash.getWindow().getDecorView().findViewById(R.id.snackbar_text) != null);
        assertEquals("Login cancelled", ((TextView) splash.getWindow().getDecorView().findViewById(R.id.snackbar_text)).getText().toString());

        splash.btnLogin.performClick();
        login = shadowOf(splash).getNextStartedActivityForResult();
        kit = Robolectric.buildActivity(AccountKitActivity.class, login.intent).setup().get();
        ((EditText) kit.findViewById(android.R.id.edit)).setText("+65 9000 0003");
        kit.findViewById(android.R.id.button1).performClick();
        shadowOf(splash).receiveResult(login.intent, shadowOf(kit).getResultCode(), shadowOf(kit).getResultIntent());

        waitForMainScreen(splash);
        assertTrue(backend.log.contains("POST /api/accountkit"));
        assertEquals(3, backend.userOf(PrefsHelper.getString("original_carro_token", "")).get("id").getAsInt());
    }

    @Test
    public void failedConfigurationFetchOffersARetryThatSucceedsOnceTheServerAnswers() throws Exception {
        // No configuration stored yet: the code's own host, which is not reachable here.
        PrefsHelper.remove("hy_" + ConfigurationResponse.class.getName());
        final SplashActivity splash = start(SplashActivity.class, new Intent());
        // The Play services warning that onCreate shows is a MaterialDialog too; the wait is for
        // the one that the failed fetch shows after it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && "Something went wrong. Please try again"
                .equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();

        // The app is pointed at the backend only after the error dialog shows, so the retry is the
        // first fetch that can succeed.
        backend.pointAppHere();
        // The negative button starts the retry.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();

        waitFor(() -> splash.btnLogin.getVisibility() == View.VISIBLE && ConfigManager.isConfigLoaded());
        assertTrue(backend.log.contains("GET /api/vx/config/hy/android/111"));
    }

    @Test
    public void twentyQuickTapsOnTheHiddenIconOfferTheHostSwitch() throws Exception {
        // A stored token, which switching the host must clear.
        PrefsHelper.putString("original_carro_token", "token");
        SplashActivity splash = start(SplashActivity.class, new Intent().putExtra("from_logout", true));
        boolean usingDefaultUrl = ApiEndpoints.isUsingDefaultUrl();
        // The dialog shown before the taps, so that a new dialog can be told apart from any shown
        // at start.
        Dialog before = ShadowDialog.getLatestDialog();

        tapTwentyTimes(splash.secret);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // Confirming flips the host choice, whichever it was before.
        assertEquals(!usingDefaultUrl, ApiEndpoints.isUsingDefaultUrl());
        assertEquals("", PrefsHelper.getString("original_carro_token", ""));
    }

    @Test
    public void presenterSplashShowsTheVersionAndTheSameHostSwitch() throws Exception {
        // The presenter-based splash shows its version text at start and opens the same
        // confirmation after twenty taps on its hidden view.
        SplashActivityv2 splash = start(SplashActivityv2.class, new Intent());
        boolean usingDefaultUrl = ApiEndpoints.isUsingDefaultUrl();
        assertEquals("V 2.9.9 build 111", splash.version.getText().toString());

        tapTwentyTimes(splash.secret);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals(!usingDefaultUrl, ApiEndpoints.isUsingDefaultUrl());
    }
}
