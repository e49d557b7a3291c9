/*
 * Binds SplashActivityv2's four annotated fields to views found by id in the given layout, with no
 * click handlers. unbind clears those fields and drops the target, so a second unbind throws
 * IllegalStateException.
 */
package sg.mitazo.auctions.ui.splash;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class SplashActivityv2_ViewBinding implements Unbinder {
  private SplashActivityv2 target;

  public SplashActivityv2_ViewBinding(SplashActivityv2 target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if its view is missing or not of the stated type.
    target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.progress, "field 'loading'", ProgressBar.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", TextView.class);
    target.secret = Utils.findRequiredViewAsType(source, R.id.secret_icon, "field 'secret'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SplashActivityv2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.version = null;
    target.loading = null;
    target.btnLogin = null;
    target.secret = null;
  }
}
