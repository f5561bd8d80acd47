/*
 * Runs the splash screen. start checks rooting and the signing hash, initialises config, requests
 * launch data and schedules a timeout chain on the handler. When launch data arrives, or a handler
 * message fires, checkLaunchState either logs in with saved credentials or shows the privacy
 * prompt, and cancels all pending messages. If neither applies by the time message 1 fires, the
 * view is told the splash timed out. getSplashFile picks a festival or default image and sets
 * splashDelay and fullScreen, which later timing depends on.
 */
package app.launch;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.epoint.app.bean.DefaultLanuchBean;
import com.epoint.app.bean.FestivalLanuchBean;
import com.epoint.app.widget.dialog.EjsDialog;
import com.epoint.workplatform.dzjy.jnztb.R;
import com.google.gson.JsonObject;

import app.contract.SplashContract;
import app.contract.SplashModel;
import app.contract.SplashView;
import app.model.LaunchRepository;
import app.util.StatsReporter;
import core.app.AppContextHolder;
import core.config.PreferenceUtil;
import core.net.ResponseCallback;
import core.ui.tip.ToastUtil;
import core.ui.display.ScreenUtil;
import security.root.RootChecker;
import ui.frame.page.ViewHost;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

public class SplashPresenter implements SplashContract {

    public SplashView view;
    public ViewHost host;
    /**
     * Carries messages 0 and 1 for the timeout chain, message 2 for a launch-data request, and the
     * delayed checkLaunchState runnable. Clearing it cancels all of them.
     */
    public Handler handler; // 主线程消息，用于延迟调度
    public final SplashModel model;
    /**
     * Milliseconds; only getSplashFile changes it from 0, from the image config's "during"
     * seconds.
     */
    public long splashDelay;// 闪屏页停留时间
    public String warnMessage;
    public boolean fullScreen;// 是否全屏
    /**
     * Set only after launch data succeeds; until then checkLaunchState will not show the privacy
     * dialog.
     */
    public boolean launchDataReturned;// 启动数据是否已返回

    public SplashPresenter(SplashView view, ViewHost host) {
        splashDelay = 0;
        fullScreen = true;
        launchDataReturned = false;
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    // First step of the timeout chain: if nothing has been decided yet, wait
                    // another 3000 ms and send message 1.
                    if (checkLaunchState()) {
                        handler.sendEmptyMessageDelayed(1, 3000);
                    }
                } else if (msg.what == 1 && checkLaunchState()) {
                    if (SplashPresenter.this.view != null) {
                        SplashPresenter.this.view.onSplashTimeout();
                    }
                } else if (msg.what == 2 && SplashPresenter.this.view != null) {
                    fetchLaunchConfig();
                }
            }

        };
        this.view = view;
        this.host = host;
        this.model = new LaunchRepository();
    }

    /**
     * 请求启动数据，成功后标记已返回并延迟检查跳转
     */
    public final void fetchLaunchConfig() {
        model.requestLaunchData(new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorData) {
                ToastUtil.show(errorMsg);
            }

            @Override
            public void onResponse(Object object) {
                // The extra data request is started and its result ignored; launchDataReturned is
                // set without waiting for it.
                model.requestExtraData(new ResponseCallback<Void>() {

                    @Override
                    public void onResponse(Void object) {

                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg, JsonObject errorData) {

                    }
                });

                // This must be set before the delayed check, because checkLaunchState only shows
                // the privacy dialog once launchDataReturned is true.
                launchDataReturned = true;
                if (handler != null) {
                    // The check is delayed by splashDelay so the splash image stays for its
                    // configured time before the login or privacy step starts.
                    handler.postDelayed(() -> checkLaunchState(), splashDelay);
                }
            }
        });
    }

    /**
     * Unlike the helper's version, this one reports consent to the view, either immediately when
     * it is already on record or after the user agrees in the dialog.
     */
    public void showPrivacyPolicy(ViewHost host) {
        String url = PreferenceUtil.getValue("service_privacy_url");
        String agreed = PreferenceUtil.getValue("PrivacyisAgree");
        String service_privacy_title = host.getContext().getString(R.string.service_privacy_title);
        String privacy_agree = host.getContext().getString(R.string.privacy_agree);
        String privacy_refuse = host.getContext().getString(R.string.privacy_refuse);
        DialogInterface.OnClickListener refuseListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                System.exit(0);
            }
        };

        // agreed stores either "1" for the accepted bundled policy or the online policy URL
        // that was accepted. A match with the policy shown now means consent is on record.
        if (TextUtils.isEmpty(url) ? TextUtils.equals(agreed,"1") : TextUtils.equals(url, agreed)) {
            view.onPrivacyAgreed();
        }

        if (TextUtils.isEmpty(url)) {
            if (!TextUtils.equals(agreed,"1")) {
                // Bundled-policy path, used when no online URL is configured.
                PrivacyDialogHelper.showPrivacyWebDialog(host, service_privacy_title, privacy_agree, privacy_refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceUtil.putValue("PrivacyisAgree", "1");
                        dialog.dismiss();
                        view.onPrivacyAgreed();
                    }
                }, refuseListener);
            }
        } else {
            if (!TextUtils.equals(url, agreed)) {
                DialogInterface.OnClickListener agreeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Agreeing stores the URL, persists consent for this exact policy, then
                        // lets the view continue.
                        PreferenceUtil.putValue("PrivacyisAgree", url);
                        dialog.dismiss();
                        view.onPrivacyAgreed();
                    }
                };
                // 显示在线url用户协议
                EjsDialog ejsDialog = new EjsDialog().init(service_privacy_title, url, privacy_agree, privacy_refuse, false);
                ejsDialog.setPositiveClickListener(agreeListener);
                ejsDialog.setNegativeClickListener(refuseListener);
                ejsDialog.showDialog(((AppCompatActivity) host.getActivity()).getSupportFragmentManager(), "myAlert");
            }
        }


    }

    /**
     * 检查登录与隐私协议状态，均未处理时返回 true
     */
    public final boolean checkLaunchState() {
        // Saved login info takes priority over the privacy prompt. All pending messages and the
        // delayed check are cancelled so that no timeout fires during login.
        if (model.hasLoginInfo()) {

            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            model.login(new ResponseCallback<Void>() {
                @Override
                public void onResponse(Void unused) {
                    if (view != null) {
                        view.onLoginSuccess();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject errorData) {
                    if (view != null) {
                        // Failures with codes 417 and 401 are not passed to the view; every other
                        // failure calls onLoginFailed.
                        if (errorCode != 417 && errorCode != 401) {
                            view.onLoginFailed();
                        }
                    }
                }
            });
            return false;
        } else if (view != null && launchDataReturned) {
            showPrivacyPolicy(host);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            return false;
        }
        // true means still waiting; the handler uses it to keep the timeout chain going.
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public File getSplashFile() {
        DefaultLanuchBean configData = model.getDefaultLaunch();
        List<FestivalLanuchBean> festivalList = model.getFestivalLaunchList();
        long nowTime = System.currentTimeMillis();
        // Festival entries are checked in list order and the first whose window contains now wins;
        // the default image is used only if none match.
        if (festivalList != null && festivalList.size() > 0) {
            int size = festivalList.size();
            for (int i = 0; i < size; i++) {
                FestivalLanuchBean bean = festivalList.get(i);
                // Bounds are exclusive: at exactly startdate or enddate the festival entry is
                // skipped.
                if (nowTime > bean.startdate && nowTime < bean.enddate) {
                    fullScreen = bean.isfull == 1;
                    try {
                        // "during" is in seconds, for example "1.5" gives 1500 ms. If it fails to
                        // parse, the exception is printed and splashDelay keeps its earlier value.
                        splashDelay = (long) (1000 * Double.parseDouble(bean.during));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String file = selectSplashPath(bean);
                    if (!TextUtils.isEmpty(file) && file.contains("filename=")) {
                        // The file name is the text after "filename=", for example
                        // "x?filename=a.png" gives "a.png". A path without that marker yields null
                        // instead of falling back to the default image.
                        return resolveSplashFile(file.substring(file.indexOf("filename=") + "filename=".length()));
                    } else {
                        return null;
                    }
                }
            }
        }
        if (configData != null) {// 显示默认启动图片
            fullScreen = configData.isfull == 1;
            try {
                splashDelay = (long) (1000 * Double.parseDouble(configData.during));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String file = selectSplashPath(configData);
            if (!TextUtils.isEmpty(file) && file.contains("filename=")) {
                return resolveSplashFile(file.substring(file.indexOf("filename=") + "filename=".length()));
            } else {
                return null;
            }
        }
        return null;
    }

    public final String selectSplashPath(DefaultLanuchBean configData) {
        if (host != null) {
            Context context = host.getContext();
            // Devices whose screen size class is LARGE or above are treated as tablets and get an
            // orientation-specific image.
            int state = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            boolean isTabletDevice = state >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            if (isTabletDevice) {// 平板
                // Width equal to height counts as portrait, because this test runs first.
                if (ScreenUtil.getScreenWidth(context) <= ScreenUtil.getScreenHeight(context)) {// 竖屏
                    return configData.pad_vertical;
                } else if (ScreenUtil.getScreenWidth(context) >= ScreenUtil.getScreenHeight(context)) {// 横屏
                    return configData.pad_horizontal;
                }
            }
        }
        // Phones, and any case where host has been cleared, get the phone image.
        return configData.phone;
    }

    public final File resolveSplashFile(String file) {
        // Looks in the main splash directory first and the backup directory second; null if the
        // file is in neither.
        String path1 = model.getSplashDir() + File.separator + file;
        String path2 = model.getBackupSplashDir() + File.separator + file;

        File file1 = new File(path1);
        if (file1.exists()) {
            return file1;
        } else {
            File file2 = new File(path2);
            if (file2.exists()) {
                return file2;
            } else {
                return null;
            }
        }
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (view != null) {
            view = null;
        }
        if (host != null) {
            host = null;
        }
    }

    @Override
    public void start() {
        Application application = AppContextHolder.getApplication();
        String env = application.getString(R.string.app_env_check);
        boolean isRootCheckOn = "1".equals(env);
        // With the check switched on by the "1" config string, any one of the three root tests
        // stops startup after the warning is shown.
        if (isRootCheckOn && (RootChecker.isRooted(application, null) || RootChecker.hasRootFiles() || RootChecker.hasRootProperties())) {
            if (view != null) {
                view.showWarning(application.getString(R.string.warn_device_unsafe));
            }
            return;
        }

        // 检查hash值
        checkAppHash();
        // A failed hash check sets warnMessage, and startup stops here before any config or
        // network work.
        if (warnMessage != null) {
            return;
        }

        model.initConfig();

        fetchLaunchConfig();
        // splashDelay is still 0 here unless getSplashFile ran before start, so the first timeout
        // step fires 3000 ms plus that delay after start.
        handler.sendEmptyMessageDelayed(0, 3000 + splashDelay);
        StatsReporter.report("2");
    }

    public final void checkAppHash() {
        Application application = AppContextHolder.getApplication();
        String enableHash = application.getString(R.string.app_checkhash_enable);
        boolean isOpen = "1".equals(enableHash);
        boolean hashMatch = false;
        if (isOpen) {// 通过配置项配置是否检查hash值
            // The stored preference is searched for the current fingerprint as a substring, so it
            // may list several accepted fingerprints.
            String hashConfig = PreferenceUtil.getValue("app-apk-hash");
            String currentHash = getSignatureSha1(application);
            if (hashConfig.contains(currentHash)) {// 检测hash值
                hashMatch = true;
            } else {
                hashMatch = false;
            }
        } else {
            hashMatch = true;
        }

        // Pending messages are cleared only when a view is still attached, before the warning is
        // shown.
        if (!hashMatch) {
            warnMessage = application.getString(R.string.warn_hash_wrong);
            if (view != null) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                view.showWarning(warnMessage);
            }
        }

    }

    public final String getSignatureSha1(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed.
            byte[] rawCert = packageInfo.signatures[0].toByteArray();
            byte[] sha1 = MessageDigest.getInstance("SHA1").digest(rawCert);

            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < sha1.length; i++) {
                // Masking with 0xFF turns negative bytes into 0–255, for example -1 becomes 255
                // and then "FF". Single digits get a leading zero, so 0x0A becomes "0A".
                String hex = Integer.toHexString(sha1[i] & 0xFF).toUpperCase(Locale.US);
                if (hex.length() == 1) {
                    hexString.append("0");
                }
                hexString.append(hex);
                hexString.append(":");
            }
            String signatureSha1 = hexString.toString();

            // Drops the trailing colon left by the loop; bytes 0x0A and 0xFF give "0A:FF:" and
            // then "0A:FF".
            return signatureSha1.substring(0, signatureSha1.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when lookup or hashing threw; the exception is printed and an empty string
        // is returned.
        return "";
    }
}
