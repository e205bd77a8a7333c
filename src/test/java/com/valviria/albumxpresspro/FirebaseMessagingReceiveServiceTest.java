/*
 * Feeds remote messages to the app's messaging service, built fresh for each call, then inspects
 * the shadow notification manager, the settings preference and backend files. A notification push
 * is shown on the default channel with its HTML stripped, and its tap opens the splash screen with
 * empty album extras. Album pushes carry a "message" JSON, are stored newest first, and their tap
 * leads the main screen into update or download flows. A data push without a message posts
 * nothing. A new token is written to the backend's device list.
 */
package com.valviria.albumxpresspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.cx.albumxpressprolib.AlbumDetailsActivity;
import com.cx.albumxpressprolib.AlbumNewMainActivity;
import com.cx.albumxpressprolib.AppDriver;
import com.cx.albumxpressprolib.CommonUtils;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Pushes delivered to the app's messaging service, their notifications and taps, and the token. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingReceiveServiceTest {

    /**
     * The application context shared by the test methods.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        // Starts the backend once for the class.
        AppDriver.startBackend();
    }

    @Test
    public void notificationPushIsShownAndItsTapOpensTheApp() {
        // As used here, the arguments are the sender, the data map (null for none), and the
        // notification title and body.
        service().onMessageReceived(new RemoteMessage("sender", null, "New albums", "Three <b>new</b> albums are ready."));

        Notification shown = onlyNotification();
        String channel = app.getString(R.string.default_notification_channel_id);
        assertEquals(channel, shown.getChannelId());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(channel));
        assertEquals("New albums", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The <b> tags are gone from the shown text.
        assertEquals("Three new albums are ready.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        // A plain notification push carries empty strings, not missing extras, for the album
        // fields.
        assertEquals("", tap.getStringExtra("AlbumId"));
        assertEquals("", tap.getStringExtra("AlbumTitle"));
        // The tap intent must be able to start the app.
        assertNotNull(AppDriver.startApp(tap));
    }

    @Test
    public void albumPushIsStoredAndItsTapOffersToUpdateItsAlbumWhileAnEarlierPushIsShown() throws Exception {
        // Two album pushes in order. Only the later one's album is checked afterwards.
        service().onMessageReceived(new RemoteMessage("sender", albumPush("ECOM-2002", "Spring Print Collection"), null, null));
        service().onMessageReceived(new RemoteMessage("sender", albumPush("WEDA-1001", "Anna & Tom Wedding"), null, null));

        // The stored JSON holds a "Notification" array. Index 0 is the later push, so entries are
        // stored newest first.
        JSONObject stored = new JSONObject(CommonUtils.getPropertiesSettingPreference(app).getmNotificationJsonString())
                .getJSONArray("Notification").getJSONObject(0);
        assertEquals("WEDA-1001", stored.getString("AlbumKey"));
        assertEquals("New pages were added.", stored.getString("Message"));
        // The notification under id 1 is the one whose tap carries the later push's album.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Album updated", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("WEDA-1001", tap.getStringExtra("AlbumId"));
        assertEquals("Anna & Tom Wedding", tap.getStringExtra("AlbumTitle"));

        AppDriver.startApp(tap);
        // Found among the shown dialogs by its text view, since other dialogs may open on start.
        Dialog ask = dialogWith(com.cx.albumxpressprolib.R.id.textViewUpdateDialog);
        assertEquals("Do you want to update Anna & Tom Wedding Album?", AppDriver.text(ask, com.cx.albumxpressprolib.R.id.textViewUpdateDialog));
        ask.findViewById(com.cx.albumxpressprolib.R.id.buttonDialogYes).performClick();
        // Yes leads on to the download-type dialog for the same album.
        assertEquals("WEDA-1001", AppDriver.text(AppDriver.waitForDownloadTypeDialog(), com.cx.albumxpressprolib.R.id.textViewDownloadDetailAlbumId));
    }

    @Test
    public void albumPushWithOnlyItsCodeFetchesTheAlbumOrOpensIt() throws Exception {
        // A push with an empty title, so the main screen has only the code to go on.
        service().onMessageReceived(new RemoteMessage("sender", albumPush("WEDA-1001", ""), null, null));
        AlbumNewMainActivity main = AppDriver.startApp(shadowOf(onlyNotification().contentIntent).getSavedIntent());

        // Not on the device: it is fetched, and downloaded as offered.
        Dialog downloadType = AppDriver.waitForDownloadTypeDialog();
        assertEquals("WEDA-1001", AppDriver.text(downloadType, com.cx.albumxpressprolib.R.id.textViewDownloadDetailAlbumId));
        AppDriver.download(main, downloadType);
        // The .complete marker with "CompleteDownload":"1" shows the download finished.
        assertTrue(CommonUtils.readFile(CommonUtils.SDCardBasePath + "/Album/WEDA-1001/WEDA-1001.complete").contains("\"CompleteDownload\":\"1\""));

        // On the device: the main screen, made again from the same intent (as the system restores it), opens it.
        AlbumNewMainActivity again = Robolectric.buildActivity(AlbumNewMainActivity.class, main.getIntent()).setup().get();
        assertEquals(AlbumDetailsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dataPushWithoutAnAlbumMessageIsTakenQuietly() {
        // Data with no "message" key must post no notification.
        service().onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("info", "sync"), null, null));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void newTokenIsRecordedByTheBackend() throws Exception {
        // Set before the app starts, so the device id is in place when the token is sent.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c"); // the device's id
        AppDriver.startApp();
        // nanoTime makes the token unique, so the contains check cannot match lines left by
        // earlier runs.
        String token = "token-" + System.nanoTime();
        service().onNewToken(token);
        // The device list is read from a path relative to the working directory.
        String devices = new String(Files.readAllBytes(new File("stubs/backend/data/devices.txt").toPath()), "UTF-8");
        assertTrue(devices.contains("\"RegId\":\"" + token + "\",\"DeviceId\":\"" + CommonUtils.MId + "\""));
        // Guards the check above against matching an empty DeviceId.
        assertFalse(CommonUtils.MId.isEmpty());
    }

    private static FirebaseMessagingReceiveService service() {
        // create() runs the service's onCreate, and each call builds a separate instance.
        return Robolectric.buildService(FirebaseMessagingReceiveService.class).create().get();
    }

    /** The data of an album push: a "message" holding the JSON text handleDataMessage reads. */
    static Map<String, String> albumPush(String accessCode, String albumTitle) throws Exception {
        // DgTitle becomes the notification title, and DgMessage is stored as "Message". AlertTime
        // is fixed text.
        JSONObject message = new JSONObject().put("DgTitle", "Album updated").put("DgMessage", "New pages were added.")
                .put("AccessCode", accessCode).put("AlbumTitle", albumTitle).put("AlertTime", "2024-06-01 10:00:00");
        return Collections.singletonMap("message", message.toString());
    }

    private Notification onlyNotification() {
        ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        List<Notification> all = manager.getAllNotifications();
        // Exactly one notification must exist. Robolectric resets notifications between tests, so
        // only this test's pushes count.
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs keeps every dialog ever shown, so dismissed ones are skipped with
            // isShowing.
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        // The message gives the view id as its raw int.
        throw new AssertionError("no dialog shows " + id);
    }
}
