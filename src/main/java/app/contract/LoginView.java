/*
 * Receives the login-ID check result: the next verification step, or failure text.
 */
package app.contract;

public interface LoginView {
    void onLoginIdChecked(boolean faceCheck, boolean cellphoneCheck, String cellphone, boolean isReliable);

    void onLoginIdCheckFailed(String message);
}
