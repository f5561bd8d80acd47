/*
 * Tests the splash screen's start-up paths against AppServerStub: consent to the bundled or online
 * privacy policy, signing in with a stored login, cached launch images, a down server, a rooted
 * device and a wrong signature. launch builds SplashActivity; launchUntilLeft waits until it
 * finishes and returns the class it started. Tests change the server's launch data through config,
 * and start reloads that data before each test, so changes do not carry over between tests.
 */
package app;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.epoint.app.view.*;
import com.epoint.workplatform.dzjy.jnztb.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.*;
import java.util.concurrent.TimeUnit;

import app.model.LaunchRepository;
import core.config.PreferenceUtil;
import server.AppServerStub;

public class SplashActivityTest extends AppTestBase {

    /**
     * Returns the live launch object, so a change shows up in the next launch answer.
     */
    static JsonObject config() {
        return AppServerStub.data.getAsJsonObject("launch");
    }

    static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity takes the oldest intent not yet read, which is why a test clears the
     * queue before calling this after an earlier launch.
     */
    static String launchUntilLeft() throws Exception {
        SplashActivity splash = launch();
        waitFor(splash::isFinishing, 100);
        // A launch that leaves must not have put up the online policy dialog.
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("myAlert"));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void bundledPolicyAgreeOpensLogin() throws Exception {
        SplashActivity splash = launch();
        waitFor(() -> shownDialog() != null, 100);
        assertEquals(policy("file:///android_asset/service_privacy.html"), texts(shownDialog()));
        WebView page = (WebView) shadowOf(shownDialog()).getView();
        // A link tapped inside the policy page is taken over, returning true, and opened as a
        // separate view intent instead of inside the dialog.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/a"));
        assertEquals("https://example.com/a", shadowOf(splash).getNextStartedActivity().getDataString());

        click(shownDialog(), BUTTON_POSITIVE);
        assertEquals("1", PreferenceUtil.getValue("PrivacyisAgree"));
        // Agreeing closes the splash and starts login with the update check on.
        assertTrue(splash.isFinishing());
        assertTrue(next(LoginActivity.class).getIntent().getBooleanExtra("needCheckUpdate", false));
    }

    @Test
    public void onlinePolicyAsksOncePerUrl() throws Exception {
        PreferenceUtil.putValue("PrivacyisAgree", "1"); // the bundled policy
        // Consent to the bundled policy does not cover an online URL, so the dialog still shows.
        config().addProperty("service_privacy_url", "https://example.com/v1");
        SplashActivity splash = launch();
        AlertDialog dialog = onlinePolicy(splash);
        // The splash stays open while the dialog waits for an answer.
        assertFalse(splash.isFinishing());
        assertEquals(policy("https://example.com/v1"), texts(dialog));
        click(dialog, BUTTON_POSITIVE);
        assertEquals("https://example.com/v1", PreferenceUtil.getValue("PrivacyisAgree"));
        // Dropping earlier intents lets launchUntilLeft read the one the next launch starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // A URL already agreed to lets the splash leave without asking.
        assertEquals(LoginActivity.class.getName(), launchUntilLeft());
        // A new URL no longer matches the stored consent, so the dialog returns.
        config().addProperty("service_privacy_url", "https://example.com/v2");
        onlinePolicy(launch());
    }

    @Test
    public void storedLoginSignsIn() throws Exception {
        PreferenceUtil.putValue("loginid", "zhangsan");
        PreferenceUtil.putValue("password", "Zs123456");
        // Credentials matching a user on the server lead straight to the main screen; a wrong
        // password falls back to login.
        assertEquals(MainActivity.class.getName(), launchUntilLeft());
        PreferenceUtil.putValue("password", "wrong");
        assertEquals(LoginActivity.class.getName(), launchUntilLeft());
    }

    /** The image's colour, full screen or not, and the delay. */
    static String shown(SplashActivity splash) {
        // The top-left pixel in hex, then full or a blank, then the delay in ms; for example
        // ff1e88e5 1000 is a windowed image shown for 1000 ms.
        BitmapDrawable image = (BitmapDrawable) ((ImageView) splash.findViewById(R.id.splash_image)).getDrawable();
        return Integer.toHexString(image.getBitmap().getPixel(0, 0)) + ((splash.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0 ? " full " : " ") + splash.presenter.splashDelay;
    }

    @Test
    public void launchStoresConfigAndImagesForTheNextLaunch() throws Exception {
        LaunchRepository repository = new LaunchRepository();
        // A hash in the launch answer is stored for the signature check of later launches.
        config().addProperty("app-apk-hash", "AB:CD");
        // Creating and destroying the splash at once still leaves the downloads running until the
        // image files appear.
        Robolectric.buildActivity(SplashActivity.class).create().destroy();
        waitFor(() -> new File(repository.getSplashDir(), "festival_pad_horizontal.png").exists(), 100);
        assertEquals("AB:CD", PreferenceUtil.getValue("app-apk-hash"));
        assertTrue(AppServerStub.requests.contains("stats {\"type\":\"2\"}"));
        // The next launch shows the stored default image, not full screen, for 1000 ms.
        assertEquals("ff1e88e5 1000", shown(launch()));

        // A festival ending ten minutes from now is current.
        long enddate = System.currentTimeMillis() + 600000;
        config().getAsJsonArray("launch_festival").get(0).getAsJsonObject().addProperty("enddate", enddate);
        launch();
        // Waiting until the stored festival list carries the new end date makes sure the next
        // launch reads it.
        waitFor(() -> repository.getFestivalLaunchList().get(0).enddate == enddate, 100);
        // The current festival's image fills the screen and stays for 2000 ms.
        assertEquals("ffe53935 full 2000", shown(launch()));

        // A large portrait screen picks the vertical pad image instead of the horizontal one.
        RuntimeEnvironment.setQualifiers("xlarge-port");
        assertEquals("fffb8c00 full 2000", shown(launch()));
        AppServerStub.stop(); // so that nothing downloads the image again
        // With the image moved into the backup folder, the same picture is still found there.
        Files.move(Path.of(repository.getSplashDir(), "festival_pad_vertical.png"), Path.of(repository.getBackupSplashDir(), "festival_pad_vertical.png"));
        assertEquals("fffb8c00 full 2000", shown(launch()));
    }

    @Test
    public void serverDownToastsThenTimesOutToLogin() throws Exception {
        AppServerStub.stop();
        SplashActivity splash = launch();
        waitFor(() -> ShadowToast.getLatestToast() != null, 10);
        assertEquals("Connection refused", ShadowToast.getTextOfLatestToast());
        // With no answer the splash waits about 6 s of app time: still open at 5.9 s, gone to
        // login after 200 ms more.
        shadowOf(Looper.getMainLooper()).idleFor(5900, TimeUnit.MILLISECONDS);
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        next(LoginActivity.class);
    }

    @Test
    public void rootedDeviceIsWarnedAndStops() throws Exception {
        // Build tags of test-keys make the device count as rooted.
        ShadowBuild.setTags("test-keys");
        SplashActivity splash = launch();
        assertEquals("This device is rooted and unsafe.\nOK\n", texts(shownDialog()));
        click(shownDialog(), BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        // After OK closes the app, it has sent no request, not even the launch one.
        Thread.sleep(300);
        assertTrue(AppServerStub.requests.isEmpty());
    }

    @Test
    public void signatureMustMatchTheStoredHash() {
        AppServerStub.stop(); // no policy dialog
        // Signs the app with a certificate of the two bytes 01 02, whose hash is not in the stored
        // list.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{new Signature(new byte[]{1, 2})};
        PreferenceUtil.putValue("app-apk-hash", "00:11");
        SplashActivity splash = launch();
        assertEquals("The app's signature is wrong.\nOK\n", texts(shownDialog()));
        shownDialog().dismiss();
        // Even 7 s of app time after the error is dismissed, the splash stays open.
        shadowOf(Looper.getMainLooper()).idleFor(7, TimeUnit.SECONDS);
        assertFalse(splash.isFinishing());
        // SHA-1 of the certificate bytes 01 02
        PreferenceUtil.putValue("app-apk-hash", "00:11,0C:A6:23:E2:85:5F:2C:75:C8:42:AD:30:2F:E8:20:E4:1B:4D:19:7D");
        // A comma-separated list passes as soon as one entry matches the certificate's hash.
        launch();
        assertNull(shownDialog());
    }
}
