/*
 * Tests the main screen's contact list against AppServerStub: loading while the server is down,
 * tapping a contact and the long-press menu. contacts waits, for at most 10 s of real time, until
 * the first contact's name shows in main_container and then returns the fragment there; toast and
 * detail wait likewise for a toast or a filled detail screen.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.epoint.app.view.*;
import com.epoint.workplatform.dzjy.jnztb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.List;
import java.util.concurrent.TimeUnit;

import server.AppServerStub;

public class MainActivityTest extends AppTestBase {

    /**
     * Steps of 100 ms of app time let delayed retries come due while waiting.
     */
    static MainContactFragment contacts(MainActivity main) throws Exception {
        waitFor(() -> texts(main.findViewById(R.id.main_container)).contains("Zhang San"), 100);
        return (MainContactFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    static MainContactFragment contacts() throws Exception {
        return contacts(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /**
     * Callers reset ShadowToast first wherever an earlier toast would end this wait too soon.
     */
    static String toast() throws Exception {
        waitFor(() -> ShadowToast.getLatestToast() != null, 10);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loadRetriesUntilTheServerAnswersThenListsContacts() throws Exception {
        // With the server down, the load fails with the connection error as a toast and the
        // loading view is hidden.
        AppServerStub.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Connection refused", toast());
        assertEquals(View.GONE, main.findViewById(R.id.loading).getVisibility());
        // The test asks for nothing more after the restart; the list fills because the screen
        // retries on its own.
        startServer();
        MainContactFragment fragment = contacts(main);
        assertEquals("Zhang San\nLi Si\nWang Wu\n", texts(fragment.listView));
        AppServerStub.stop();
        ShadowToast.reset();
        // A refresh after a successful load reports a failure the same way.
        fragment.presenter.refreshList();
        assertEquals("Connection refused", toast());

        ShadowToast.reset();
        // A screen destroyed while its loads fail must stop retrying: after 5 s of app time with
        // the server back, no request arrives, and start had cleared the request list.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        toast();
        left.destroy();
        startServer();
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        Thread.sleep(200);
        assertEquals("[]", AppServerStub.requests.toString());
    }

    static String detail() throws Exception {
        View screen = next(ContactDetailActivity.class).findViewById(android.R.id.content);
        waitFor(() -> !texts(screen).isEmpty(), 10);
        return texts(screen);
    }

    @Test
    public void tapOpensTheContactDetail() throws Exception {
        // Position 0 is the first contact in the server data.
        contacts().listView.performItemClick(null, 0, 0);
        assertEquals("Name: Zhang San\nPhone: 13800001111\nDepartment: Bidding Office\n", detail());
    }

    static ShadowAlertDialog menu(MainContactFragment fragment) {
        // Calls the listener directly for position 1, the second contact, and returns the menu it
        // shows; each call shows a new menu.
        fragment.listView.getOnItemLongClickListener().onItemLongClick(fragment.listView, null, 1, 1);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void longPressDeletesOrShowsTheDetail() throws Exception {
        MainContactFragment fragment = contacts();
        assertEquals(List.of("Delete", "Show detail"), List.of(menu(fragment).getItems()));
        menu(fragment).clickOnItem(1);
        // Show detail opens the detail screen for the pressed contact.
        assertTrue(detail().startsWith("Name: Li Si\n"));

        // Delete removes the second contact on the server, and the list reloads without it.
        menu(fragment).clickOnItem(0);
        waitFor(() -> texts(fragment.listView).equals("Zhang San\nWang Wu\n"), 10);
        // Removing the now-second contact from the server data alone leaves it at position 1 in
        // the list, so deleting it gets the server's 404 message as a toast.
        AppServerStub.data.getAsJsonArray("contacts").remove(1);
        menu(fragment).clickOnItem(0);
        assertEquals("No such contact", toast());
    }
}
