/*
 * Splash outcomes the screen reacts to: timeout, privacy consent, login result, warning.
 */
package app.contract;

public interface SplashView {
    void onSplashTimeout();

    void onPrivacyAgreed();

    void onLoginSuccess();

    void onLoginFailed();

    void showWarning(String message);
}
