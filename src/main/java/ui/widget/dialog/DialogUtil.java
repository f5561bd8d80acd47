/*
 * Builds a platform AlertDialog from its arguments and shows it in one call, returning the shown
 * dialog so the caller can keep it or dismiss it.
 */
package ui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class DialogUtil {

    /**
     * The items take the place of a message; tapping one calls listener with that item's index as
     * which and then closes the dialog.
     */
    public static AlertDialog showListDialog(Context context, String title, boolean cancelable, String[] items, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable)
                .setItems(items, listener).show();
    }

    /** iconId 0: no icon. */
    public static AlertDialog showViewDialog(Context context, String title, boolean cancelable, View view, int iconId,
                                             String yesText, String noText,
                                             DialogInterface.OnClickListener onYesClick, DialogInterface.OnClickListener onNoClick) {
        // Each button runs its listener and then dismisses the dialog; a null listener only
        // dismisses it.
        return new AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable).setIcon(iconId).setView(view)
                .setPositiveButton(yesText, onYesClick).setNegativeButton(noText, onNoClick).show();
    }
}
