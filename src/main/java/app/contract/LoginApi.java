/*
 * Asynchronous check of a login ID, answered as raw JSON.
 */
package app.contract;

import com.google.gson.JsonObject;

import core.net.ResponseCallback;

public interface LoginApi {
    void checkLoginId(String loginId, ResponseCallback<JsonObject> callback);
}
