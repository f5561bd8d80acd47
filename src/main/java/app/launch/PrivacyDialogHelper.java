/*
 * Static helpers that show the privacy-consent dialog and record the user's answer in preferences.
 * showPrivacyPolicy compares the configured online policy URL with the stored consent value and
 * shows either the bundled asset page, through showPrivacyWebDialog, or the online page in an
 * EjsDialog. Agreeing stores "1" or the URL under "PrivacyisAgree". Refusing exits the process.
 */
package app.launch;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.epoint.app.widget.dialog.EjsDialog;
import com.epoint.workplatform.dzjy.jnztb.R;

import app.util.UrlOpener;
import core.config.PreferenceUtil;
import core.ui.display.DensityUtil;
import ui.frame.page.PrivacyDialogContract;
import ui.frame.page.ViewHost;
import ui.widget.dialog.DialogUtil;

public class PrivacyDialogHelper implements PrivacyDialogContract {
    /**
     * Builds a 260 dp web view of the bundled policy page and places it in a two-button dialog,
     * wiring the given yes and no listeners to the buttons.
     */
    public static void showPrivacyWebDialog(ViewHost host, String title, String yesBtnText, String noBtnText, DialogInterface.OnClickListener onYesClick, DialogInterface.OnClickListener onNoClick) {
        WebView webView = new WebView(host.getContext());
        int height = DensityUtil.dp2px(host.getContext(), 260);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        webView.setLayoutParams(layoutParams);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // The bundled asset page is shown whatever title or button text the caller passes.
        webView.loadUrl("file:///android_asset/service_privacy.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps links from loading inside the dialog; UrlOpener opens them
                // instead.
                UrlOpener.getInstance().openUrl(host.getContext(), url, false);
                return true;
            }
        });
        DialogUtil.showViewDialog(host.getContext(), title, false,
                webView, 0, yesBtnText, noBtnText, onYesClick, onNoClick);
    }

    /**
     * Shows nothing when consent already matches the current policy: "1" when no URL is
     * configured, or the identical URL when one is.
     */
    public static void showPrivacyPolicy(ViewHost host) {
        String url = PreferenceUtil.getValue("service_privacy_url");
        String agreed = PreferenceUtil.getValue("PrivacyisAgree");
        String service_privacy_title = host.getContext().getString(R.string.service_privacy_title);
        String privacy_agree = host.getContext().getString(R.string.privacy_agree);
        String privacy_refuse = host.getContext().getString(R.string.privacy_refuse);
        // Shared by both dialog paths, so refusing either policy ends the process.
        DialogInterface.OnClickListener refuseListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                System.exit(0);
            }
        };

        // An empty or missing URL preference selects the bundled policy page.
        if (TextUtils.isEmpty(url)) {
            if (!TextUtils.equals(agreed,"1")) {
                showPrivacyWebDialog(host, service_privacy_title, privacy_agree, privacy_refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceUtil.putValue("PrivacyisAgree", "1");
                        dialog.dismiss();
                    }
                }, refuseListener);
            }
        } else {
            // Any difference between the configured URL and the stored value, including a stored
            // "1", triggers the online dialog.
            if (!TextUtils.equals(url, agreed)) {
                DialogInterface.OnClickListener agreeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Storing the URL means a later change of policy URL will prompt the user
                        // again.
                        PreferenceUtil.putValue("PrivacyisAgree", url);
                        dialog.dismiss();
                    }
                };
                // 显示在线url用户协议
                EjsDialog ejsDialog = new EjsDialog().init(service_privacy_title, url, privacy_agree, privacy_refuse, false);
                ejsDialog.setPositiveClickListener(agreeListener);
                ejsDialog.setNegativeClickListener(refuseListener);
                // The cast requires the host activity to be an AppCompatActivity.
                ejsDialog.showDialog(((AppCompatActivity) host.getActivity()).getSupportFragmentManager(), "myAlert");
            }
        }
    }
}
