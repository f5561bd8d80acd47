/*
 * Base activity that is its own ViewHost: context and activity are the activity itself, and
 * messages are short toasts.
 */
package ui.frame.page;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.epoint.workplatform.dzjy.jnztb.R;

import core.ui.tip.ToastUtil;

/** The base of every screen: the screen is the host of its presenters. */
public class FrmBaseActivity extends AppCompatActivity implements ViewHost {

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void hideLoading() {
        View loading = findViewById(R.id.loading);
        // Layouts without a loading view are allowed; then this does nothing.
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.show(message);
    }
}
