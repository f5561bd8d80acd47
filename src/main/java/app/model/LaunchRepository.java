/*
 * Fetches the launch config, caches its keys in preferences, downloads the splash images the
 * config names, and replays the stored login. Calls depend on order: initConfig creates the
 * folders that requestExtraData writes into, and requestLaunchData stores the JSON that
 * getDefaultLaunch and getFestivalLaunchList parse and that requestExtraData uses. Network work
 * goes through HttpUtil.run, so each callback runs on the main thread.
 */
package app.model;

import android.content.Context;
import android.text.TextUtils;

import com.epoint.app.bean.DefaultLanuchBean;
import com.epoint.app.bean.FestivalLanuchBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.contract.SplashModel;
import core.app.AppContextHolder;
import core.config.PreferenceUtil;
import core.net.HttpUtil;
import core.net.ResponseCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** The launch config from the server, the splash images it names, and the stored login. */
public class LaunchRepository implements SplashModel {
    /**
     * Read when the object is built, so it must be created after the Application has stored itself
     * in onCreate.
     */
    public final Context context = AppContextHolder.getApplication();

    @Override
    public void initConfig() {
        new File(getSplashDir()).mkdirs();
        new File(getBackupSplashDir()).mkdirs();
    }

    /** Gets the launch config and stores it under the keys that the presenters read. */
    @Override
    public void requestLaunchData(ResponseCallback<JsonObject> callback) {
        HttpUtil.run(() -> {
            JsonObject data = HttpUtil.request(context, "launch", new JsonObject());
            for (String key : new String[]{"launch_default", "launch_festival", "service_privacy_url", "app-apk-hash"}) {
                JsonElement value = data.get(key);
                // Each of the four keys is written. An absent or JSON null value is stored as "",
                // a primitive as its text, and an object or array as JSON text for the getters to
                // parse back.
                PreferenceUtil.putValue(key, value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            return data;
        }, callback);
    }

    /** Downloads the splash images that the stored beans name and the splash folder lacks. */
    @Override
    public void requestExtraData(ResponseCallback<Void> callback) {
        // Read on the caller's thread before the job starts. Gson returns null for the "" stored
        // when a key was missing, hence the null checks.
        DefaultLanuchBean defaultLaunch = getDefaultLaunch();
        List<FestivalLanuchBean> festivals = getFestivalLaunchList();
        List<DefaultLanuchBean> beans = new ArrayList<>();
        if (defaultLaunch != null) {
            beans.add(defaultLaunch);
        }
        if (festivals != null) {
            beans.addAll(festivals);
        }
        HttpUtil.run(() -> {
            for (DefaultLanuchBean bean : beans) {
                for (String path : new String[]{bean.phone, bean.pad_vertical, bean.pad_horizontal}) {
                    if (path != null && path.contains("filename=")) {
                        // The local name is everything after the first filename=; for example, a
                        // path ending ?filename=a.png is saved as splash/a.png. A file already
                        // there is not fetched again.
                        File file = new File(getSplashDir(), path.substring(path.indexOf("filename=") + "filename=".length()));
                        if (!file.exists()) {
                            // With no params each download is a GET against the server URL. One
                            // failed image ends the job, skips the rest and sends onFailure.
                            byte[] image = HttpUtil.send(context, path, null);
                            try (OutputStream out = new FileOutputStream(file)) {
                                out.write(image);
                            }
                        }
                    }
                }
            }
            return null;
        }, callback);
    }

    @Override
    public DefaultLanuchBean getDefaultLaunch() {
        return new Gson().fromJson(PreferenceUtil.getValue("launch_default"), DefaultLanuchBean.class);
    }

    @Override
    public List<FestivalLanuchBean> getFestivalLaunchList() {
        return new Gson().fromJson(PreferenceUtil.getValue("launch_festival"), new TypeToken<List<FestivalLanuchBean>>() {
        }.getType());
    }

    @Override
    public String getSplashDir() {
        return new File(context.getFilesDir(), "splash").getPath();
    }

    @Override
    public String getBackupSplashDir() {
        return new File(context.getCacheDir(), "splash").getPath();
    }

    @Override
    public boolean hasLoginInfo() {
        return !TextUtils.isEmpty(PreferenceUtil.getValue("loginid")) && !TextUtils.isEmpty(PreferenceUtil.getValue("password"));
    }

    @Override
    public void login(ResponseCallback<Void> callback) {
        JsonObject params = new JsonObject();
        // Sends the stored login as it is; on success the callback's onResponse gets null, since
        // the reply body is discarded.
        params.addProperty("loginid", PreferenceUtil.getValue("loginid"));
        params.addProperty("password", PreferenceUtil.getValue("password"));
        HttpUtil.run(() -> {
            HttpUtil.request(context, "login", params);
            return null;
        }, callback);
    }
}
