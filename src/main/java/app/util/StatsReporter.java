/*
 * Fire-and-forget usage report: posts the type to stats with no callback, so both the reply and
 * any failure are discarded.
 */
package app.util;

import com.google.gson.JsonObject;

import core.app.AppContextHolder;
import core.net.HttpUtil;

public class StatsReporter {
    public static void report(String type) {
        JsonObject params = new JsonObject();
        params.addProperty("type", type);
        HttpUtil.run(() -> HttpUtil.request(AppContextHolder.getApplication(), "stats", params), null);
    }
}
