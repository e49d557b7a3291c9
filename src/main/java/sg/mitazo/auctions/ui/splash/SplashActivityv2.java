/*
 * Alternate splash screen that acts as the view half of a presenter pair. It binds its views,
 * creates a SplashPresenter that sets the version text and counts taps on the hidden icon, and
 * shows the host switch dialog when the presenter asks. Taps flow into SplashController, and
 * display requests come back through SplashView.
 */
package sg.mitazo.auctions.ui.splash;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import carro.base.prefs.PrefsHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.config.ApiEndpoints;
import sg.mitazo.auctions.config.ConfigManager;

public class SplashActivityv2 extends AppCompatActivity implements SplashView {

    @BindView(R.id.version)
    TextView version;

    @BindView(R.id.progress)
    ProgressBar loading;

    @BindView(R.id.btn_login)
    TextView btnLogin;

    @BindView(R.id.secret_icon)
    RelativeLayout secret;

    private SplashController presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        // The presenter calls setVersion from its constructor, so it must be created after
        // ButterKnife.bind has filled the version field.
        presenter = new SplashPresenter(this);
        secret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSecretTap();
            }
        });

        // start is called only while configuration is not yet loaded; SplashPresenter.start has an
        // empty body.
        if(!ConfigManager.isConfigLoaded()) {
            presenter.start();
        }

    }

    @Override
    public void showSecretDialog() {
        new MaterialDialog.Builder(SplashActivityv2.this)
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

    @Override
    public void setVersion(String version) {
        this.version.setText(version);
    }
}
