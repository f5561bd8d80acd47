/*
 * Login screen that sends the typed login ID to LoginCheckPresenter and displays the verification
 * step the reply calls for. The activity is both the presenter's host and its LoginView, so
 * results come back through onLoginIdChecked and onLoginIdCheckFailed, which both write into one
 * result text view.
 */
package com.epoint.app.view;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.epoint.workplatform.dzjy.jnztb.R;

import app.contract.LoginView;
import app.launch.LoginCheckPresenter;
import ui.frame.page.FrmBaseActivity;

/** Takes a login ID and shows what the account must verify next. */
public class LoginActivity extends FrmBaseActivity implements LoginView {
    public LoginCheckPresenter presenter;
    public TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        resultView = findViewById(R.id.login_result);
        EditText loginIdView = findViewById(R.id.login_id);
        presenter = new LoginCheckPresenter(this, this);
        // Reads the text when the button is tapped, so each tap checks the current input.
        findViewById(R.id.login_check).setOnClickListener(v -> presenter.checkLoginId(loginIdView.getText().toString()));
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLoginIdChecked(boolean faceCheck, boolean cellphoneCheck, String cellphone, boolean isReliable) {
        // Face check comes before SMS, and SMS before the password step. For example, faceCheck
        // false with cellphoneCheck true gives the SMS text with the cellphone filled in.
        String next = faceCheck ? getString(R.string.login_verify_face)
                : cellphoneCheck ? getString(R.string.login_verify_sms, cellphone) : getString(R.string.login_verify_password);
        resultView.setText(next + "\n" + getString(isReliable ? R.string.login_device_trusted : R.string.login_device_untrusted));
    }

    @Override
    public void onLoginIdCheckFailed(String message) {
        resultView.setText(message);
    }
}
