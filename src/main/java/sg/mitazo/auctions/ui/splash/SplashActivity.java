/*
 * Startup screen that loads remote configuration, restores or creates a login session, and then
 * hands off to MainActivity. onCreate picks a path from the Intent extras. A return from logout
 * shows the login button at once; other launches call fetchAdditionalContent, which loads
 * configuration and then either authenticates with the AccountKit token (app switch) or checks a
 * saved token. A login either goes straight to AccountManager.loadMyInfo with a stored token, or
 * runs AccountKitActivity, whose result reaches onActivityResult and feeds fetchUserProfile. Each
 * successful path ends in userInfoListener, which records the profile in Mixpanel and calls
 * openMainScreen; failures bring back the login button and hide the spinner.
 */
package sg.mitazo.auctions.ui.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import carro.base.prefs.PrefsHelper;
import carro.base.util.Logger;
import carro.base.util.NetworkUtils;
import carro.base.core.ApiManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Calendar;
import java.util.concurrent.Callable;

import sg.mitazo.auctions.AuctionApplication;
import sg.mitazo.auctions.R;
import sg.mitazo.auctions.api.AccountManager;
import sg.mitazo.auctions.api.ConfigurationApi;
import sg.mitazo.auctions.config.ApiEndpoints;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.models.MyInfo;
import sg.mitazo.auctions.ui.MainActivity;
import sg.mitazo.auctions.utils.AppDialogs;

public class SplashActivity extends AppCompatActivity {

    @BindView(R.id.btn_login)
    TextView btnLogin;

    @BindView(R.id.version)
    TextView version;

    @BindView(R.id.horizontal_progressbar)
    ProgressBar horizontalBar;

    @BindView(R.id.progress)
    ProgressBar loading;

    @BindView(R.id.progress_text)
    TextView progressText;

    @BindView(R.id.secret_icon)
    RelativeLayout secret;

    /**
     * Set from AccountKit.e() or from the login result. fetchUserProfile reads d() from it, and a
     * non-null value also lets onBackPressed go through.
     */
    private AccessToken accessToken;


    /**
     * The session token last read from preferences or returned by AccountManager.authenticate; a
     * non-empty value also enables the back button.
     */
    private String token;

    /**
     * Every call to loadMyInfo in this class reports here. A null profile is handled as an
     * unauthorized session: the login button comes back and the spinner hides. Any non-null
     * profile leads to the main screen.
     */
    private AccountManager.MyInfoCallback userInfoListener = new AccountManager.MyInfoCallback() {
        @Override
        public void onMyInfoLoaded(MyInfo myInfo) {
            if (myInfo == null) {
                progressText.setText("");
                AppDialogs.showUnauthorizedDialog("", SplashActivity.this);
                btnLogin.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
            } else {
                // The same user id string is passed to identify and to getPeople().identify, so
                // both refer to one user.
                MixpanelAPI mixpanel = MixpanelAPI.getInstance(SplashActivity.this, getString(R.string.mixpanel_token));
                mixpanel.identify(String.valueOf(myInfo.userId));

                mixpanel.getPeople().identify(String.valueOf(myInfo.userId));
                mixpanel.getPeople().set("app", myInfo.app);
                mixpanel.getPeople().set("name", myInfo.name);
                mixpanel.getPeople().set("role", myInfo.role);
                mixpanel.getPeople().set("phone", myInfo.getPhoneNumber());
                mixpanel.getPeople().set("company", myInfo.company);
                openMainScreen();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        version.setText("V 2.9.9 build 111");
        secret.setOnClickListener(secretTapListener);
        horizontalBar.setVisibility(View.GONE);
        // checkPlayServices runs before the branch below, so every launch path reaches it.
        AppDialogs.checkPlayServices(this);
        // A return from logout skips the configuration fetch and the saved-session check, so the
        // user is not signed back in until they press login; the screen is reset to its idle login
        // state.
        if (getIntent().hasExtra("from_logout")) {
            btnLogin.setVisibility(View.VISIBLE);
            loading.setVisibility(View.INVISIBLE);
            progressText.setText("");
            horizontalBar.setProgress(0);
        } else if (getIntent().hasExtra("from_app_switch")) {
            fetchAdditionalContent();
        } else {
            // On a normal launch where AccountManager already holds a profile, the main screen
            // opens without refetching configuration.
            if (AccountManager.isMyInfoLoaded()) {
                openMainScreen();
            } else {
                fetchAdditionalContent();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is only allowed once a login is in progress or a token exists
        if (accessToken != null || !TextUtils.isEmpty(token)) {
            super.onBackPressed();
        }
    }

    /**
     * Offline, this only shows a message and returns. With a stored original_carro_token it reuses
     * that session. Otherwise it uses the value of AccountKit.e() if that is non-null with a
     * non-empty d(), and it launches the phone login screen only when neither exists.
     */
    @OnClick(R.id.btn_login)
    public void onClickLogin() {
        if (!NetworkUtils.isConnected(this)) {
            // A message from configuration takes precedence; if it is empty or missing,
            // R.string.error_no_internet is shown instead.
            String warningMsg = ConfigManager.getMessage("no_internet");
            if (!TextUtils.isEmpty(warningMsg)) {
                Toast.makeText(this, warningMsg, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.error_no_internet, Toast.LENGTH_LONG).show();
            }
            btnLogin.setVisibility(View.VISIBLE);
            loading.setVisibility(View.INVISIBLE);
            return;
        }

        // Only the original_carro_token key is read here, whatever the flavor; checkSavedSession
        // chooses between two keys.
        token = PrefsHelper.getString("original_carro_token", "");
        if (TextUtils.isEmpty(token)) {
            // SG is the default country code for the login screen. It becomes TH or ID only when
            // AuctionApplication.getFlavor() equals "genie-th" or "carroid".
            String countryCode = "SG";
            if (AuctionApplication.getFlavor().equals("genie-th")) {
                countryCode = "TH";
            } else if (AuctionApplication.getFlavor().equals("carroid")) {
                countryCode = "ID";
            }

            accessToken = AccountKit.e();
            if (accessToken == null || TextUtils.isEmpty(accessToken.d())) {
                // Opens the phone login screen with the country chosen above and the app login
                // theme. The result comes back to onActivityResult only under request code 13121,
                // so both literals must stay equal.
                final Intent intent = new Intent(SplashActivity.this, AccountKitActivity.class);
                final AccountKitConfiguration.AccountKitConfigurationBuilder builder =
                        new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN)
                        .a(countryCode)
                        .a(R.style.AppLoginTheme)
                        .a(AppDialogs.createLoginTheme());

                intent.putExtra(AccountKitActivity.n, builder.a());
                startActivityForResult(intent, 13121);
            } else {
                // A usable AccountKit value skips the login screen and goes straight to
                // authentication.
                btnLogin.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                fetchUserProfile();
            }
        } else {
            // A stored token skips authentication: it is saved in AccountManager and the profile
            // is loaded, which ends in userInfoListener.
            btnLogin.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            AccountManager.saveToken(token);
            AccountManager.loadMyInfo(userInfoListener);
        }
    }

    /**
     * Configuration is fetched before any session step. On error, a dialog that cannot be
     * cancelled offers Retry, which calls this method again, or the store. Success continues to
     * authentication or to the saved-session check.
     */
    private void fetchAdditionalContent() {
        // runOnUiThread posts the label change to the main thread, whichever thread this method is
        // called from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText("Fetching additional content");
            }
        });
        ConfigurationApi.fetchConfigurations(new ConfigurationApi.ConfigurationCallback() {
            @Override
            public void onError(String error) {
                btnLogin.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
                progressText.setText("");
                horizontalBar.setProgress(0);
                // The dialog text comes from the API error text first, then the configured generic
                // message, then a fixed English fallback.
                String message = !TextUtils.isEmpty(ConfigManager.getMessage("generic")) ? ConfigManager.getMessage("generic") : "Something went wrong. Please try again";
                new MaterialDialog.Builder(SplashActivity.this)
                        .title(getString(R.string.warning))
                        .content(TextUtils.isEmpty(error) ? message : error)
                        .cancelable(false)
                        .negativeText(getString(R.string.retry))
                        .negativeColor(getResources().getColor(R.color.colorAccent))
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                // Retry hides the login button and shows the spinner before
                                // refetching, restoring the loading state that onError cleared.
                                btnLogin.setVisibility(View.INVISIBLE);
                                loading.setVisibility(View.VISIBLE);
                                fetchAdditionalContent();
                            }
                        })
                        .positiveText(getString(R.string.goto_play_store))
                        .positiveColor(getResources().getColor(R.color.colorAccent))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // The market: scheme targets the store app. If no app handles it,
                                // startActivity throws and the web store page is opened instead.
                                // The activity then finishes in both cases.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                } catch (Exception ex) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                                }
                                finish();
                            }
                        })
                        .show();
            }

            @Override
            public void onSuccess() {
                // App-switch launches authenticate with the current AccountKit value; other
                // launches look for a saved token.
                if (getIntent().hasExtra("from_app_switch")) {
                    accessToken = AccountKit.e();
                    fetchUserProfile();
                } else {
                    checkSavedSession();
                }
            }
        });
    }

    /**
     * Needs network. If AuctionApplication.getDefaultFlavor() equals getFlavor(), the token is read from
     * "original_carro_token", otherwise from "appswitch_carro_token". An empty token shows the
     * login button.
     */
    private void checkSavedSession() {
        if (!NetworkUtils.isConnected(this)) {
            String warningMsg = ConfigManager.getMessage("no_internet");
            if (!TextUtils.isEmpty(warningMsg)) {
                Toast.makeText(this, warningMsg, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.error_no_internet, Toast.LENGTH_LONG).show();
            }
            progressText.setText("");
            btnLogin.setVisibility(View.VISIBLE);
            loading.setVisibility(View.INVISIBLE);
            return;
        }
        if (AuctionApplication.getDefaultFlavor().equals(AuctionApplication.getFlavor())) {
            token = PrefsHelper.getString("original_carro_token", "");
        } else {
            token = PrefsHelper.getString("appswitch_carro_token", "");
        }

        if (TextUtils.isEmpty(token)) {
            btnLogin.setVisibility(View.VISIBLE);
            loading.setVisibility(View.INVISIBLE);
            progressText.setText("");
        } else {
            btnLogin.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            // Auth is set on ApiManager and the token saved before loadMyInfo, so both are in
            // place when the profile is requested.
            ApiManager.getInstance().setAuth(ConfigManager.getDeliveryId(), token);
            AccountManager.saveToken(token);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressText.setText("Getting user profile");
                }
            });
            AccountManager.loadMyInfo(userInfoListener);
        }
    }

    /**
     * accessToken must be non-null before this runs, because the Callable reads d() from it.
     */
    private void fetchUserProfile() {
        // authenticate runs on a background thread. The continuation runs on
        // Task.UI_THREAD_EXECUTOR, so its toasts and visibility changes happen on the main thread.
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return AccountManager.authenticate(accessToken.d());
            }
        }).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) throws Exception {
                // If authenticate throws, the error is logged, the configured generic message (or
                // error_login_failed) is shown, and the login button is restored.
                if (task.isFaulted()) {
                    Logger.error(task.getError());
                    String warningMsg = ConfigManager.getMessage("generic");
                    if (!TextUtils.isEmpty(warningMsg)) {
                        Toast.makeText(SplashActivity.this, warningMsg, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(SplashActivity.this, R.string.error_login_failed, Toast.LENGTH_LONG).show();
                    }
                    btnLogin.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.INVISIBLE);
                    return null;
                }
                // A call can succeed yet return an empty token; that case is handled like an
                // unauthorized session rather than as an error.
                token = task.getResult();
                if (!TextUtils.isEmpty(token)) {
                    // Auth is set before loadMyInfo so the new token is in place for the profile
                    // request; the outcome arrives in userInfoListener.
                    ApiManager.getInstance().setAuth(ConfigManager.getDeliveryId(), token);
                    AccountManager.loadMyInfo(userInfoListener);
                } else {
                    AppDialogs.showUnauthorizedDialog("", SplashActivity.this);
                    btnLogin.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.INVISIBLE);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request code is handled. The result is checked in a fixed order: a
        // non-null b() shows the message of b().b() in a Snackbar, a true c() shows the cancel
        // message, and only after both does a() become the access token.
        if (requestCode == 13121) {
            try {
                String toastMessage;

                if (!TextUtils.isEmpty("account_kit_log_in_result")) {
                    final AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
                    if (loginResult.b() != null) {
                        toastMessage = loginResult.b().b().getMessage();
                        Snackbar.make(btnLogin, toastMessage, Snackbar.LENGTH_SHORT).show();
                    } else if (loginResult.c()) {
                        Snackbar.make(btnLogin, R.string.login_cancel, Snackbar.LENGTH_SHORT).show();
                    } else {
                        accessToken = loginResult.a();
                        // A null a() leaves no token to authenticate with, so the login-failure
                        // message is shown and the screen is reset.
                        if (accessToken != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressText.setText("Login please wait");
                                }
                            });
                            btnLogin.setVisibility(View.GONE);
                            loading.setVisibility(View.VISIBLE);
                            fetchUserProfile();
                        } else {
                            String warningMsg = ConfigManager.getMessage("generic");
                            if (!TextUtils.isEmpty(warningMsg)) {
                                Toast.makeText(this, warningMsg, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(this, R.string.error_login_failed, Toast.LENGTH_LONG).show();
                            }

                            btnLogin.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.INVISIBLE);
                            progressText.setText("");
                        }
                    }
                } else {
                    AccountKit.c();
                    btnLogin.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.INVISIBLE);
                    progressText.setText("");
                }
            } catch (Exception ex) {
                Logger.error(ex);
                AccountKit.c();
                btnLogin.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
                progressText.setText("");
            }
        }
    }

    /**
     * Builds the MainActivity intent, copying an auction id from either an auction_id extra or a
     * deep link, then starts it and finishes this screen so that back does not return here.
     */
    private void openMainScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText("Processing additional data");
            }
        });
        try {
            // An auction_id extra takes precedence over intent data. Only a positive all-digit
            // string is forwarded, as an int: "42" becomes 42, while "0", "-5" or "" add nothing.
            if (getIntent().hasExtra("auction_id")) {
                String auctionId = getIntent().getStringExtra("auction_id");
                if (!TextUtils.isEmpty(auctionId) && TextUtils.isDigitsOnly(auctionId)) {
                    // A digit string too long for an int makes Integer.valueOf throw. The catch
                    // below logs it, and startActivity and finish still run, so the main screen
                    // opens without an id.
                    Integer auctionIdInt = Integer.valueOf(auctionId);
                    if (auctionIdInt > 0) {
                        intent.putExtra("auction_id", auctionIdInt);
                    }
                }
            } else if (getIntent().getData() != null) {
                Uri uriData = getIntent().getData();
                Logger.info("uri data scheme : " + uriData.toString());
                if (uriData.isHierarchical()) {
                    // The deep link carries a nested link whose own query holds the auction id
                    String link = uriData.getQueryParameter("link");
                    if (!TextUtils.isEmpty(link)) {
                        Uri linkUri = Uri.parse(link);
                        // For example, a data URI whose link parameter has its own query
                        // auctionId=57 yields the auction_id extra 57 plus from_deeplinking set to
                        // true.
                        String auctionId = linkUri.getQueryParameter("auctionId");
                        if (!TextUtils.isEmpty(auctionId) && TextUtils.isDigitsOnly(auctionId)) {
                            int auctionIdInt = Integer.parseInt(auctionId);
                            if (auctionIdInt > 0) {
                                intent.putExtra("auction_id", auctionIdInt);
                                intent.putExtra("from_deeplinking", true);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error(ex);
            progressText.setText("");
        }
        startActivity(intent);
        finish();
    }

    // Twenty taps, each within a second of the last, open the hidden host switch dialog
    private View.OnClickListener secretTapListener = new View.OnClickListener() {
        // These counters live in the anonymous listener, so they persist across taps for as long
        // as the activity holds it.
        int tapCount = 0;
        long lastTapTime = 0;

        @Override
        public void onClick(View view) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // A tap at the same millisecond as the last recorded one, or earlier, is ignored.
            if (lastTapTime < currentTime) {
                // A gap over 1000 ms resets both counters, and that tap itself is not counted; the
                // lastTapTime != 0 check lets the first tap start a run. Example: taps at 0.0 s
                // and 0.8 s count 1 and 2, a tap at 2.0 s resets to 0, and the next tap counts 1.
                if ((currentTime - lastTapTime) > 1000 && lastTapTime != 0) {
                    tapCount = 0;
                    lastTapTime = 0;
                } else {
                    tapCount++;
                    lastTapTime = currentTime;
                    Logger.debug("tapped : " + tapCount);
                    if (tapCount >= 20) {
                        tapCount = 0;
                        lastTapTime = 0;
                        // Confirming calls ApiEndpoints.toggleHost and removes
                        // original_carro_token, so the next login that reads that key finds no
                        // saved token.
                        new MaterialDialog.Builder(SplashActivity.this)
                                .title(R.string.warning)
                                .content(R.string.secret)
                                .cancelable(false)
                                .negativeText(R.string.no)
                                .positiveText(R.string.yes)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        ApiEndpoints.toggleHost();
                                        PrefsHelper.remove("original_carro_token");
                                    }
                                })
                                .show();
                    }
                }
            }
        }
    };
}
