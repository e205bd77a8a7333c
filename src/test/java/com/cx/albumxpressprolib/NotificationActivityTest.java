/*
 * Feeds one push to the messaging service before the app starts, then checks that the settings
 * menu's Notifications list shows it. Tapping the row sends the album code to the main screen,
 * which opens the album-code screen. The test carries the results back by hand until the
 * download-type dialog names the album.
 */
package com.cx.albumxpressprolib;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.valviria.albumxpresspro.FirebaseMessagingReceiveService;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The settings menu's Notifications: the stored pushes, and a tap that leads to the album. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @BeforeClass
    public static void backend() {
        AppDriver.startBackend();
    }

    @Test
    public void storedPushIsListedAndItsTapFetchesTheAlbum() throws Exception {
        // The service reads the push as JSON under the data key "message". The album title is left
        // empty, so the row is identified by its access code.
        JSONObject push = new JSONObject().put("DgTitle", "New album").put("DgMessage", "Your shop album is ready.")
                .put("AccessCode", "ECOM-2002").put("AlbumTitle", "").put("AlertTime", "2024-06-01 10:00:00");
        // Calls onMessageReceived directly on a created service, which stores the push where
        // NotificationActivity later reads it.
        Robolectric.buildService(FirebaseMessagingReceiveService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("message", push.toString()), null, null));
        AlbumNewMainActivity main = AppDriver.startApp();

        // The menu item is looked up by its string-resource title, so the test follows any change
        // to the label.
        AppDriver.settingsMenu(main, main.getString(R.string.menu_notifications));
        NotificationActivity list = AppDriver.follow(main, NotificationActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listViewNotification);
        assertEquals(1, rows.getAdapter().getCount());
        NotificationData row = (NotificationData) rows.getAdapter().getItem(0);
        assertEquals("ECOM-2002", row.mAlbumKey);
        assertEquals("Your shop album is ready.", row.mMessage);

        // Not on the device: the main screen opens the album-code screen with the code filled in.
        rows.performItemClick(null, 0, 0);
        // The row tap starts a new main screen, and that screen starts the album-code screen in
        // turn.
        AlbumNewMainActivity again = AppDriver.follow(list, AlbumNewMainActivity.class);
        ReadQrCodeActivty screen = AppDriver.follow(again, ReadQrCodeActivty.class);
        // The code "ECOM-2002" is split at its dash into the two input fields.
        assertEquals("ECOM", AppDriver.text(screen, R.id.editTextReadQrCodeAccessCodeStart));
        assertEquals("2002", AppDriver.text(screen, R.id.editTextReadQrCodeAccessCodeEnd));
        screen.findViewById(R.id.buttonReadQrCodeGet).performClick();
        // Returns the album-code screen's result to the main screen under request code 108.
        AppDriver.returnResult(again, 108, screen);
        assertEquals("ECOM-2002", AppDriver.text(AppDriver.waitForDownloadTypeDialog(), R.id.textViewDownloadDetailAlbumId));
    }
}
