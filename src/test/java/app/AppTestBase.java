package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.epoint.workplatform.dzjy.jnztb.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.AppServerStub;

/** Runs the server stand-in at the app's address, and drives the app as a device would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startServer() throws Exception {
        AppServerStub.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.app_server_url)).getPort());
    }

    @After
    public void stopServer() {
        AppServerStub.stop();
    }

    /** Lets stepMs of app time pass at a time until done holds, for 10 s at most. */
    static void waitFor(BooleanSupplier done, long stepMs) throws Exception {
        for (long end = System.nanoTime() + 10_000_000_000L; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(stepMs, TimeUnit.MILLISECONDS);
        }
    }

    /** Builds the screen that the app started last, which must be of class screen. */
    static <T extends Activity> T next(Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the listener runs on the main looper
    }

    static AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static AlertDialog onlinePolicy(FragmentActivity screen) throws Exception {
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("myAlert") != null, 100);
        return (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("myAlert")).getDialog();
    }

    static String policy(String url) {
        return "Privacy policy\n[web page " + url + "]\nRefuse\nAgree\n";
    }

    static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** The visible texts and web pages of a view tree, one a line. */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        } else if (view instanceof WebView) {
            return "[web page " + shadowOf((WebView) view).getLastLoadedUrl() + "]\n";
        } else if (view instanceof TextView) {
            return ((TextView) view).length() > 0 ? ((TextView) view).getText() + "\n" : "";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
