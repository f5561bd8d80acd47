/*
 * Checks the server's version endpoint against the installed versionName, then offers the newer
 * build or reports the result. checkUpdate may show a progress dialog and runs the request and
 * comparison in the background; it always ends in showResult, which dismisses that dialog and
 * shows the offer or a message. release detaches the host, so a reply that arrives after the
 * screen is gone is ignored.
 */
package app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.epoint.workplatform.dzjy.jnztb.R;
import com.google.gson.JsonObject;

import core.net.HttpUtil;
import core.net.ResponseCallback;
import ui.frame.page.ViewHost;

/** Offers the server's newest version when it is newer than the app's. */
public class UpdateManager {
    public ViewHost host;
    /**
     * When true, up-to-date and failed checks stay silent; only a newer version is shown.
     */
    public boolean autoCheck;
    public boolean showProgress;
    /**
     * Holds the progress dialog first and the offer dialog after, so showResult and release
     * dismiss whichever one is showing.
     */
    public Dialog dialog;

    public UpdateManager(ViewHost host) {
        this.host = host;
    }

    public void setAutoCheck(boolean autoCheck) {
        this.autoCheck = autoCheck;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void checkUpdate() {
        Context context = host.getContext();
        if (showProgress) {
            dialog = ProgressDialog.show(context, null, context.getString(R.string.update_checking));
        }
        HttpUtil.run(() -> {
            JsonObject data = HttpUtil.request(context, "version", null);
            String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Null means not newer, which showResult turns into the up-to-date message. A version
            // that is missing or not numeric throws inside the job and so arrives as onFailure.
            return compareVersion(data.get("version").getAsString(), current) > 0 ? data : null;
        }, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject newer) {
                showResult(newer, context.getString(R.string.update_latest));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorData) {
                showResult(null, errorMsg);
            }
        });
    }

    /** Offers the newer version, if any; else shows message, unless the check is automatic. */
    public void showResult(JsonObject newer, String message) {
        if (host == null) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        Context context = host.getContext();
        if (newer != null) {
            dialog = new AlertDialog.Builder(context).setTitle(R.string.update_title)
                    .setMessage(context.getString(R.string.update_message, newer.get("version").getAsString()))
                    .setPositiveButton(R.string.update_download, (d, which) -> UrlOpener.getInstance().openUrl(context, newer.get("url").getAsString(), false))
                    .setNegativeButton(android.R.string.cancel, null).show();
        } else if (!autoCheck) {
            host.showMessage(message);
        }
    }

    // "1.10" is newer than "1.9"
    public static int compareVersion(String a, String b) {
        // Missing parts count as 0 and each part is compared as a number. For example, "2.0.1"
        // against "2.0" reaches 1 against 0 and returns 1, while "1.0" against "1" returns 0.
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /** Drops the dialog and the host, so that a late answer does nothing. */
    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        host = null;
    }
}
