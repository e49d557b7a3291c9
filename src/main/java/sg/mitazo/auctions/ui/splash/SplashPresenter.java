/*
 * Presenter for SplashActivityv2. On construction it pushes the fixed version string to its view,
 * and it counts taps on the hidden icon, asking the view for the hidden dialog after twenty quick
 * ones. The tap state lives in two fields, so each presenter keeps its own count.
 */
package sg.mitazo.auctions.ui.splash;

import carro.base.util.Logger;

import java.util.Calendar;

public class SplashPresenter implements SplashController {
    private SplashView view;
    private int tapCount = 0;
    private long lastTapTime = 0;

    public SplashPresenter(SplashView view) {
        this.view = view;
        showVersion();
    }

    @Override
    public void start() {
    }

    private void showVersion() {
        view.setVersion("V 2.9.9 build 111");
    }

    // Twenty taps, each within a second of the last, open the hidden dialog
    @Override
    public void onSecretTap() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // A tap at or before the last recorded time is ignored. A gap over 1000 ms resets the
        // count without counting that tap, so only 20 taps each at most a second apart call
        // showSecretDialog.
        if (lastTapTime < currentTime) {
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
                    view.showSecretDialog();
                }
            }
        }
    }
}
