/*
 * What a splash screen needs from its data layer: folder setup, launch config and extra data
 * requests, the stored launch beans, two splash folders, and a check and replay of a stored login.
 */
package app.contract;

import com.epoint.app.bean.DefaultLanuchBean;
import com.epoint.app.bean.FestivalLanuchBean;
import com.google.gson.JsonObject;

import core.net.ResponseCallback;

import java.util.List;

public interface SplashModel {
    void initConfig();

    void requestLaunchData(ResponseCallback<JsonObject> callback);

    void requestExtraData(ResponseCallback<Void> callback);

    DefaultLanuchBean getDefaultLaunch();

    List<FestivalLanuchBean> getFestivalLaunchList();

    String getSplashDir();

    String getBackupSplashDir();

    boolean hasLoginInfo();

    void login(ResponseCallback<Void> callback);
}
