/*
 * Loads launch data and, when retrying is switched on, keeps reloading after each failure.
 * loadData reports success to the view. On failure it hides the loading state, shows a message
 * and, if retryEnabled is set, posts message 0 after 2000 ms. The handler answers message 0 by
 * calling loadData again, so retries repeat every two seconds until a load succeeds or onDestroy
 * clears the handler and references.
 */
package app.launch;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.epoint.workplatform.dzjy.jnztb.R;
import com.google.gson.JsonObject;

import app.contract.RetryContract;
import app.contract.RetryView;
import app.model.LaunchRepository;
import core.net.ResponseCallback;
import ui.frame.page.ViewHost;

public class DataRetryPresenter implements RetryContract {

    /**
     * False until enableRetry is called, so failures are only reported, not retried.
     */
    public boolean retryEnabled;// 是否支持重试
    public Handler retryHandler;// 主线程实现重试逻辑
    public final LaunchRepository dataModel;
    public RetryView callback;
    public ViewHost host;

    public DataRetryPresenter(ViewHost host, RetryView callback) {
        retryEnabled = false;
        retryHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message 0 is acted on; it is the retry signal posted from onFailure.
                if (msg.what == 0) {
                    loadData();
                }
            }
        };
        this.dataModel = new LaunchRepository();
        this.callback = callback;
        this.host = host;
    }

    @Override
    public void loadData() {
        dataModel.requestLaunchData(new ResponseCallback() {

            @Override
            public void onResponse(Object object) {
                if (callback != null) {
                    callback.onDataLoaded();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorData) {
                // With host cleared by onDestroy, a late failure does nothing and schedules no
                // further retry.
                if (host != null) {
                    host.hideLoading();
                    // A null or empty error message falls back to the app's data-error string.
                    String message = TextUtils.isEmpty(errorMsg) ? host.getContext().getString(R.string.app_error_data) : errorMsg;
                    host.showMessage(message);
                    if (retryEnabled) {
                        retryHandler.sendEmptyMessageDelayed(0, 2000);
                    }
                }
            }
        });
    }

    @Override
    public void enableRetry() {
        retryEnabled = true;
    }


    @Override
    public void onDestroy() {
        if (callback != null) {
            callback = null;
        }
        if (host != null) {
            host = null;
        }
        if (retryHandler != null) {
            // Pending retry messages are removed before the handler is dropped, so no loadData
            // runs after destroy.
            retryHandler.removeCallbacksAndMessages(null);
            retryHandler = null;
        }
    }

    @Override
    public void start() {
        loadData();
    }
}
