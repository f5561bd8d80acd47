/*
 * Drives the login screen's pre-login checks and the privacy-consent prompt. checkLoginId sends
 * the entered id to the repository and turns the JSON reply into four flags for the view. start
 * optionally runs an update check when the launching intent asks for one, then shows the privacy
 * dialog if consent is not on record, and finally initialises the login module. The static privacy
 * helpers store consent in preferences under "PrivacyisAgree" and end the process when the user
 * refuses.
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
import com.google.gson.JsonObject;

import app.contract.LoginApi;
import app.contract.LoginCheckContract;
import app.contract.LoginView;
import app.model.LoginRepositoryImpl;
import app.module.login.LoginModule;
import app.util.UpdateManager;
import app.util.UrlOpener;
import core.config.PreferenceUtil;
import core.net.ResponseCallback;
import core.ui.display.DensityUtil;
import ui.frame.page.ViewHost;
import ui.widget.dialog.DialogUtil;

public class LoginCheckPresenter implements LoginCheckContract {

    /**
     * Repository created once in the constructor and used for every id check.
     */
    public final LoginApi model;
    public ViewHost host;
    public UpdateManager updateChecker;// 版本更新器
    public final LoginView view;

    public LoginCheckPresenter(ViewHost host, LoginView view) {
        this.host = host;
        this.view = view;
        model = new LoginRepositoryImpl();
    }

    @Override
    public void checkLoginId(String loginId) {
        model.checkLoginId(loginId, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                // Each flag is true only when its key is present and equals 1; a missing key
                // yields false, and a missing cellphone yields an empty string.
                boolean faceCheck = object.has("facebinding") && object.get("facebinding").getAsInt() == 1;
                boolean cellphoneCheck = object.has("cellphonebinding") && object.get("cellphonebinding").getAsInt() == 1;
                String cellphone = object.has("cellphone") ? object.get("cellphone").getAsString() : "";
                boolean isReliable = object.has("isreliabledevice") && object.get("isreliabledevice").getAsInt() == 1;
                view.onLoginIdChecked(faceCheck, cellphoneCheck, cellphone, isReliable);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorData) {
                // Only the message is passed on; the error code and data are dropped.
                view.onLoginIdCheckFailed(errorMsg);
            }
        });
    }

    @Override
    public void onDestroy() {
        if (updateChecker != null) {
            updateChecker.release();
            updateChecker = null;
        }
        if (host != null) {
            host = null;
        }
    }

    @Override
    public void start() {
        // The update check runs only when the intent carries needCheckUpdate=true; otherwise
        // updateChecker stays null and onDestroy has nothing to release.
        if (host != null && host.getActivity().getIntent().getBooleanExtra("needCheckUpdate", false)) {
            updateChecker = new UpdateManager(host);
            updateChecker.setAutoCheck(true);
            updateChecker.setShowProgress(false);
            updateChecker.checkUpdate();
        }
        showPrivacyPolicy(host);
        // Runs after the privacy dialog is requested. Showing the dialog does not block, so this
        // runs before the user answers.
        LoginModule.instance.init(null);
    }

    /**
     * Decides which policy to show from two preferences. With no online URL configured, the
     * bundled page is shown unless "PrivacyisAgree" is "1". With a URL configured, it is shown
     * unless the stored value equals that exact URL. For example, stored URL A with configured URL
     * B prompts again.
     */
    public static void showPrivacyPolicy(ViewHost host) {
        String url = PreferenceUtil.getValue("service_privacy_url");
        String agreed = PreferenceUtil.getValue("PrivacyisAgree");
        String service_privacy_title = host.getContext().getString(R.string.service_privacy_title);
        String privacy_agree = host.getContext().getString(R.string.privacy_agree);
        String privacy_refuse = host.getContext().getString(R.string.privacy_refuse);
        DialogInterface.OnClickListener refuseListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Refusing terminates the whole process, not just the activity.
                System.exit(0);
            }
        };

        if (TextUtils.isEmpty(url)) {
            if (!TextUtils.equals(agreed,"1")) {
                showPrivacyWebDialog(host, service_privacy_title, privacy_agree, privacy_refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "1" marks acceptance of the bundled policy only; a later online URL will
                        // not match it and will prompt again.
                        PreferenceUtil.putValue("PrivacyisAgree", "1");
                        dialog.dismiss();
                    }
                }, refuseListener);
            }
        } else {
            if (!TextUtils.equals(url, agreed)) {
                DialogInterface.OnClickListener agreeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The accepted URL itself is stored, so consent is tied to that specific
                        // policy address.
                        PreferenceUtil.putValue("PrivacyisAgree", url);
                        dialog.dismiss();
                    }
                };
                // 显示在线url用户协议
                EjsDialog ejsDialog = new EjsDialog().init(service_privacy_title, url, privacy_agree, privacy_refuse, false);
                ejsDialog.setPositiveClickListener(agreeListener);
                ejsDialog.setNegativeClickListener(refuseListener);
                // host.getActivity() must be an AppCompatActivity, because the dialog is shown
                // through its support fragment manager.
                ejsDialog.showDialog(((AppCompatActivity) host.getActivity()).getSupportFragmentManager(), "myAlert");
            }
        }
    }

    public static void showPrivacyWebDialog(ViewHost host, String title, String yesBtnText, String noBtnText, DialogInterface.OnClickListener onYesClick, DialogInterface.OnClickListener onNoClick) {
        WebView webView = new WebView(host.getContext());
        // The web view is 260 dp tall, converted to pixels for this device, and as wide as its
        // parent.
        int height = DensityUtil.dp2px(host.getContext(), 260);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        webView.setLayoutParams(layoutParams);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // The policy text comes from a page bundled in the app's assets, not from the network.
        webView.loadUrl("file:///android_asset/service_privacy.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link in the page is handed to UrlOpener and returning true keeps the web
                // view itself from navigating away from the policy.
                UrlOpener.getInstance().openUrl(host.getContext(), url, false);
                return true;
            }
        });
        DialogUtil.showViewDialog(host.getContext(), title, false,
                webView, 0, yesBtnText, noBtnText, onYesClick, onNoClick);
    }
}
