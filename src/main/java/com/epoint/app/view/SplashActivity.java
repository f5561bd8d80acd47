/*
 * Splash screen that reads its image and full-screen choice from SplashPresenter, then starts the
 * presenter and opens the next screen for each SplashView outcome. A successful login leads to
 * MainActivity. A timeout, a failed login or privacy consent lead to LoginActivity, and only the
 * consent path sets needCheckUpdate.
 */
package com.epoint.app.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.epoint.workplatform.dzjy.jnztb.R;

import app.contract.SplashView;
import app.launch.SplashPresenter;
import ui.frame.page.FrmBaseActivity;

import java.io.File;

/** The launcher: shows the splash image, then goes where SplashPresenter decides. */
public class SplashActivity extends FrmBaseActivity implements SplashView {
    public SplashPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        presenter = new SplashPresenter(this, this);
        // A null file leaves the layout's own image in place.
        File file = presenter.getSplashFile();
        if (file != null) {
            ((ImageView) findViewById(R.id.splash_image)).setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        }
        if (presenter.isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The presenter starts last, after the image and window flags are set.
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    public void open(Class<?> screen, boolean needCheckUpdate) {
        startActivity(new Intent(this, screen).putExtra("needCheckUpdate", needCheckUpdate));
        // finish removes the splash from the back stack, so Back does not return to it.
        finish();
    }

    @Override
    public void onSplashTimeout() {
        open(LoginActivity.class, false);
    }

    @Override
    public void onPrivacyAgreed() {
        open(LoginActivity.class, true);
    }

    @Override
    public void onLoginSuccess() {
        open(MainActivity.class, false);
    }

    @Override
    public void onLoginFailed() {
        open(LoginActivity.class, false);
    }

    @Override
    public void showWarning(String message) {
        // Not cancelable: the only way out is OK, which closes this screen.
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> finish()).show();
    }
}
