/*
 * Dialog fragment that shows a URL in a WebView above two buttons. init and the listener setters
 * must run before showDialog, because onCreateDialog reads the fields when the dialog is built.
 */
package com.epoint.app.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/** Shows a web page (an online policy) with agree and refuse buttons. */
public class EjsDialog extends DialogFragment {
    public String title;
    public String url;
    public String yesText;
    public String noText;
    public DialogInterface.OnClickListener positiveClickListener;
    public DialogInterface.OnClickListener negativeClickListener;

    /**
     * Returns this so callers can chain the setup; cancelable decides whether Back or a tap
     * outside the dialog closes it.
     */
    public EjsDialog init(String title, String url, String yesText, String noText, boolean cancelable) {
        this.title = title;
        this.url = url;
        this.yesText = yesText;
        this.noText = noText;
        setCancelable(cancelable);
        return this;
    }

    public void setPositiveClickListener(DialogInterface.OnClickListener listener) {
        positiveClickListener = listener;
    }

    public void setNegativeClickListener(DialogInterface.OnClickListener listener) {
        negativeClickListener = listener;
    }

    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.loadUrl(url);
        // A null listener still leaves its button in place; tapping that button just closes the
        // dialog.
        return new AlertDialog.Builder(requireContext()).setTitle(title).setView(webView)
                .setPositiveButton(yesText, positiveClickListener)
                .setNegativeButton(noText, negativeClickListener).create();
    }
}
