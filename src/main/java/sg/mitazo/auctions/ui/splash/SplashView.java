/*
 * Display side of the splash presenter, implemented by SplashActivityv2 to show the version text
 * and the hidden dialog.
 */
package sg.mitazo.auctions.ui.splash;

public interface SplashView {
    void showSecretDialog();
    void setVersion(String version);
}
