/*
 * Gives callers the screen's context and activity, and lets them end a loading indicator or show a
 * message.
 */
package ui.frame.page;

import android.app.Activity;
import android.content.Context;

public interface ViewHost {
    Context getContext();

    Activity getActivity();

    void hideLoading();

    void showMessage(String message);
}
