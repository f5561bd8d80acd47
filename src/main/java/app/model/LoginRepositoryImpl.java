/*
 * Checks a login ID by posting it as loginid to checkloginid, then hands the server's JSON reply
 * unchanged to the callback on the main thread.
 */
package app.model;

import com.google.gson.JsonObject;

import app.contract.LoginApi;
import core.app.AppContextHolder;
import core.net.HttpUtil;
import core.net.ResponseCallback;

public class LoginRepositoryImpl implements LoginApi {

    @Override
    public void checkLoginId(String loginId, ResponseCallback<JsonObject> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("loginid", loginId);
        HttpUtil.run(() -> HttpUtil.request(AppContextHolder.getApplication(), "checkloginid", params), callback);
    }
}
