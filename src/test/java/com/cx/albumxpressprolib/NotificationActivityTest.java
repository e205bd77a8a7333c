package com.cx.albumxpressprolib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.valviria.albumxpresspro.FirebaseMessagingReceiveService;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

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
        JSONObject push = new JSONObject().put("DgTitle", "New album").put("DgMessage", "Your shop album is ready.")
                .put("AccessCode", "ECOM-2002").put("AlbumTitle", "").put("AlertTime", "2024-06-01 10:00:00");
        Robolectric.buildService(FirebaseMessagingReceiveService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("message", push.toString()), null, null));
        AlbumNewMainActivity main = AppDriver.startApp();

        main.findViewById(R.id.imageViewCatalogMainSettings).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().equals(main.getString(R.string.menu_notifications))) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
            }
        }
        NotificationActivity list = AppDriver.follow(main, NotificationActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listViewNotification);
        assertEquals(1, rows.getAdapter().getCount());
        NotificationData row = (NotificationData) rows.getAdapter().getItem(0);
        assertEquals("ECOM-2002", row.mAlbumKey);
        assertEquals("Your shop album is ready.", row.mMessage);

        // Not on the device: the main screen opens the album-code screen with the code filled in.
        rows.performItemClick(null, 0, 0);
        AlbumNewMainActivity again = AppDriver.follow(list, AlbumNewMainActivity.class);
        ReadQrCodeActivty screen = AppDriver.follow(again, ReadQrCodeActivty.class);
        assertEquals("ECOM", ((EditText) screen.findViewById(R.id.editTextReadQrCodeAccessCodeStart)).getText().toString());
        assertEquals("2002", ((EditText) screen.findViewById(R.id.editTextReadQrCodeAccessCodeEnd)).getText().toString());
        screen.findViewById(R.id.buttonReadQrCodeGet).performClick();
        AppDriver.returnResult(again, 108, screen);
        AppDriver.waitFor("the album to be fetched", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView code = dialog == null ? null : (TextView) dialog.findViewById(R.id.textViewDownloadDetailAlbumId);
            return code != null && code.getText().toString().equals("ECOM-2002");
        });
    }
}
