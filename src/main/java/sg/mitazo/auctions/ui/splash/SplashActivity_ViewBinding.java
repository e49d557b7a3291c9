/*
 * Binds SplashActivity's annotated view fields to views in the given layout and wires the login
 * button to onClickLogin. The constructor looks up each view by id and casts it; the string passed
 * with each lookup names the field in the error raised when a required view is missing or of the
 * wrong type. unbind reverses this by clearing every bound field and the click listener, and a
 * second call throws IllegalStateException.
 */
package sg.mitazo.auctions.ui.splash;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  private View loginView;

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onClickLogin'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", TextView.class);
    loginView = view;
    // DebouncingOnClickListener drops clicks that follow too closely on one just handled, so a
    // quick double tap calls onClickLogin once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickLogin();
      }
    });
    target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
    target.horizontalBar = Utils.findRequiredViewAsType(source, R.id.horizontal_progressbar, "field 'horizontalBar'", ProgressBar.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.progress, "field 'loading'", ProgressBar.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressText'", TextView.class);
    target.secret = Utils.findRequiredViewAsType(source, R.id.secret_icon, "field 'secret'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLogin = null;
    target.version = null;
    target.horizontalBar = null;
    target.loading = null;
    target.progressText = null;
    target.secret = null;

    loginView.setOnClickListener(null);
    loginView = null;
  }
}
