package app.module.login;

import core.config.PreferenceUtil;
import core.net.ResponseCallback;

public class LoginModule {
    public static final LoginModule instance = new LoginModule();

    /** Drops the stored login, so that the splash does not retry it; then tells callback, if any. */
    public void init(ResponseCallback<Void> callback) {
        PreferenceUtil.putValue("loginid", "");
        PreferenceUtil.putValue("password", "");
        if (callback != null) {
            callback.onResponse(null);
        }
    }
}
