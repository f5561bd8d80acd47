/*
 * Shows a short toast through the application context, so no activity is needed.
 */
package core.ui.tip;

import android.widget.Toast;

import core.app.AppContextHolder;

public class ToastUtil {
    public static void show(String message) {
        Toast.makeText(AppContextHolder.getApplication(), message, Toast.LENGTH_SHORT).show();
    }
}
