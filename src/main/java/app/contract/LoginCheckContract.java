/*
 * Presenter side of the login-ID check: start, destroy and the check itself.
 */
package app.contract;

public interface LoginCheckContract {
    void start();

    void onDestroy();

    void checkLoginId(String loginId);
}
