package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UrlOpener {
    private static final UrlOpener instance = new UrlOpener();

    public static UrlOpener getInstance() {
        return instance;
    }

    /** Opens url in a browser, in a task of its own when newTask or context is no activity. */
    public void openUrl(Context context, String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
