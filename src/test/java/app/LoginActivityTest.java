/*
 * Drives the login screen against AppServerStub: the update prompt, clearing a stored login,
 * privacy consent and the login-ID check. Each test builds LoginActivity through open, whose flag
 * decides whether a version request is sent, then waits for dialogs or result text by idling the
 * main looper. Server data changes made here last only until the next test, since start reloads
 * the data file.
 */
package app;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.epoint.app.view.LoginActivity;
import com.epoint.workplatform.dzjy.jnztb.R;

import org.junit.Test;
import org.robolectric.*;

import app.launch.PrivacyDialogHelper;
import core.config.PreferenceUtil;
import server.AppServerStub;

public class LoginActivityTest extends AppTestBase {

    /**
     * needCheckUpdate travels as an intent extra, the same way the splash screen sends it after
     * consent.
     */
    static LoginActivity open(boolean needCheckUpdate) {
        return Robolectric.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LoginActivity.class).putExtra("needCheckUpdate", needCheckUpdate)).setup().get();
    }

    @Test
    public void updateCheckOffersOnlyANewerVersion() throws Exception {
        // Stored consent keeps the privacy dialog away, so the first dialog shown is the update
        // prompt.
        PreferenceUtil.putValue("PrivacyisAgree", "1");
        LoginActivity login = open(true);
        waitFor(() -> shownDialog() != null, 10);
        assertEquals("Version 1.1.0 is available.", shadowOf(shownDialog()).getMessage().toString());
        click(shownDialog(), BUTTON_POSITIVE);
        // Agreeing starts a view intent for the local server's file route, naming the newer
        // package.
        assertEquals("http://127.0.0.1:18931/file?filename=jnztb-1.1.0.apk", shadowOf(login).getNextStartedActivity().getDataString());

        // Once the server reports 1.0.0, the checks that follow must show no dialog.
        AppServerStub.data.getAsJsonObject("version").addProperty("version", "1.0.0");
        open(true);
        // Waiting for the second version request makes sure that check has run before the dialog
        // is asserted absent.
        waitFor(() -> AppServerStub.requests.size() == 2, 10);
        open(false);
        // Real time lets answers on network threads arrive, then idle runs their callbacks; the
        // request list then shows that open(false) asked for nothing.
        Thread.sleep(300); // answers arrive
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownDialog());
        assertEquals("[version , version ]", AppServerStub.requests.toString());
    }

    @Test
    public void openingDropsTheStoredLoginAndAsksConsent() throws Exception {
        PreferenceUtil.putValue("loginid", "zhangsan");
        PreferenceUtil.putValue("password", "Zs123456");
        LoginActivity login = open(false);
        // Opening the screen drops both stored values, and with no consent stored the bundled
        // policy page is shown.
        assertEquals("", PreferenceUtil.getValue("loginid") + PreferenceUtil.getValue("password"));
        assertEquals(policy("file:///android_asset/service_privacy.html"), texts(shownDialog()));
        click(shownDialog(), BUTTON_POSITIVE);
        assertEquals("1", PreferenceUtil.getValue("PrivacyisAgree"));
        // With consent stored as 1, a fresh screen shows no dialog.
        open(false);
        assertNull(shownDialog());

        // A stored online policy URL differs from the stored consent, so the policy is shown again
        // in the fragment tagged myAlert, and agreeing stores that URL as the consent value.
        PreferenceUtil.putValue("service_privacy_url", "https://example.com/v1");
        PrivacyDialogHelper.showPrivacyPolicy(login);
        AlertDialog dialog = onlinePolicy(login);
        assertEquals(policy("https://example.com/v1"), texts(dialog));
        click(dialog, BUTTON_POSITIVE);
        assertEquals("https://example.com/v1", PreferenceUtil.getValue("PrivacyisAgree"));
        // Agreeing keeps the login screen open.
        assertFalse(login.isFinishing());
        // Stored consent now equals the URL, so nothing is shown.
        PrivacyDialogHelper.showPrivacyPolicy(login);
        assertNull(shownDialog());
    }

    /**
     * Emptying the result first makes the wait end only on this check's answer.
     */
    static String check(LoginActivity login, String loginId) throws Exception {
        login.resultView.setText("");
        ((EditText) login.findViewById(R.id.login_id)).setText(loginId);
        login.findViewById(R.id.login_check).performClick();
        waitFor(() -> login.resultView.length() > 0, 10);
        return login.resultView.getText().toString();
    }

    @Test
    public void loginIdCheckShowsWhatToVerifyNext() throws Exception {
        LoginActivity login = open(false);
        // Each answer names the next verification step and whether the device is trusted, taken
        // from the user record the server returns; an unknown ID shows the server's error message.
        assertEquals("Verify by SMS code sent to 13800001111\nUntrusted device", check(login, "zhangsan"));
        assertEquals("Verify by face\nTrusted device", check(login, "lisi"));
        assertEquals("Enter your password\nTrusted device", check(login, "wangwu"));
        assertEquals("Unknown login ID", check(login, "nobody"));
    }
}
