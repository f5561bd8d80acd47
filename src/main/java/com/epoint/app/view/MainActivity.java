/*
 * Main screen that serves DataRetryPresenter as both its host and its RetryView, and swaps in
 * MainContactFragment once onDataLoaded arrives.
 */
package com.epoint.app.view;

import android.os.Bundle;

import com.epoint.workplatform.dzjy.jnztb.R;

import app.contract.RetryView;
import app.launch.DataRetryPresenter;
import ui.frame.page.FrmBaseActivity;

/** Loads the launch data, retrying on failure, then shows the contacts. */
public class MainActivity extends FrmBaseActivity implements RetryView {
    public DataRetryPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        presenter = new DataRetryPresenter(this, this);
        presenter.enableRetry();
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDataLoaded() {
        // Hides the layout's loading view, if there is one, before the list appears.
        hideLoading();
        // replace puts the fragment into main_container and removes any fragment already there.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new MainContactFragment()).commit();
    }
}
