package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UrlOpener {
    private static final UrlOpener instance = new UrlOpener();

    public static UrlOpener getInstance() {
        return instance;
    }

    /** Opens url in a browser, in a task of its own when newTask. */
    public void openUrl(Context context, String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
