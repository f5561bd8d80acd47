/*
 * Starts the app at its splash screen and runs it for 20 s of app time in 100 ms steps, building
 * each activity the app starts and printing the current screen's and dialog's texts each time they
 * change, which gives a readable trace of start-up against AppServerStub.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;

import com.epoint.app.view.SplashActivity;

import org.junit.Test;
import org.robolectric.*;

import java.util.concurrent.TimeUnit;

/** The start: launches the app as a device would and prints each screen and dialog it shows. */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String shown = "";
        // 200 steps of 100 ms give 20 s of looper time; the short real sleep at the end of each
        // step lets answers from the server threads arrive between steps.
        for (int ms = 0; ms < 20000; ms += 100) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent with no component, such as one viewing a URL, names no screen to build, so
            // only its data is printed.
            if (started != null && started.getComponent() == null) {
                System.out.println("== opens " + started.getData());
            } else if (started != null) {
                // The started screen replaces the tracked one, so later steps print it instead of
                // the screen it left.
                screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            }
            Dialog dialog = shownDialog();
            String now = "== screen " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closed)\n" : "\n")
                    + texts(screen.getWindow().getDecorView()) + (dialog == null ? "" : "== dialog\n" + texts(dialog.getWindow().getDecorView()));
            // Comparing with the last printed text keeps one block per distinct state rather than
            // one per step.
            if (!now.equals(shown)) {
                System.out.print(shown = now);
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
