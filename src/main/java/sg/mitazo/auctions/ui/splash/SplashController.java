/*
 * Input side of the splash presenter: the screen forwards its start and its taps on the hidden
 * icon here.
 */
package sg.mitazo.auctions.ui.splash;

public interface SplashController {
    void start();
    void onSecretTap();
}
