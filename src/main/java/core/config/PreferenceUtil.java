package core.config;

import android.content.Context;
import android.content.SharedPreferences;

import core.app.AppContextHolder;

/** String settings kept in the app's SharedPreferences. */
public class PreferenceUtil {

    public static SharedPreferences getPreferences() {
        return AppContextHolder.getApplication().getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    /** Returns "" when the key is absent, never null. */
    public static String getValue(String key) {
        return getPreferences().getString(key, "");
    }

    public static void putValue(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
