/*
 * Covers the photographer screen reached from a downloaded album's details, in three tests that
 * share openPhotographer. The first test checks the details the screen fetches and caches. The
 * second checks each contact button's intent. The third checks that a sample album passes back
 * through the album details to the main screen, which downloads it. openPhotographer stores the
 * main and album-details screens in fields, so a test can return results up that chain in order.
 */
package com.cx.albumxpressprolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Contacts;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotographerDetailsActivityTest {

    /**
     * Set by each openPhotographer call; sampleAlbumIsFetchedByTheMainScreen returns the final
     * result to it.
     */
    private AlbumNewMainActivity main;
    /**
     * Set by openPhotographer; it receives the photographer screen's result before passing its own
     * result to main.
     */
    private AlbumDetailsActivity albumDetails;

    @BeforeClass
    public static void backend() {
        AppDriver.startBackend();
    }

    /** The photographer of a downloaded album, fetched through ProfileService when not cached, with every detail shown. */
    @Test
    public void detailsAreFetchedCachedAndShown() {
        // true deletes the cached profile first, so the screen must ask ProfileService.
        PhotographerDetailsActivity screen = openPhotographer(true);
        File cache = new File(CommonUtils.SDCardBasePath + "/Photographer/P1001/P1001.json");
        // Both the cache file and the shown name appear after the fetch completes, so the test
        // waits for both.
        AppDriver.waitFor("the photographer's details", () -> cache.isFile() && AppDriver.text(screen, R.id.textViewPhotographerDetailsName).length() > 0);

        // The cache keeps the service's JSON in compact form, so the key and value are matched
        // with no spaces between them.
        assertTrue(CommonUtils.readFile(cache.getPath()).contains("\"Name\":\"Maria Lopez\""));
        // The photographer's photo is saved beside the JSON in the same cache folder.
        assertTrue(new File(cache.getParent(), "Photo.dgpng").isFile());
        assertEquals("Maria Lopez", AppDriver.text(screen, R.id.textViewPhotographerDetailsName));
        assertEquals("Weddings, portraits and family events since 2010.", AppDriver.text(screen, R.id.textViewPhotographerDetailsProfileNote));
        assertEquals("+15550100", AppDriver.text(screen, R.id.textViewPhotographerDetailsPhone));
        assertEquals("maria@lensandlight.example", AppDriver.text(screen, R.id.textViewPhotographerDetailsEmail));
        // The address joins the street line, then a new line, then city, state and country with
        // the postcode after a dash.
        assertEquals("12 Harbour Street\nSpringfield, IL, USA-62701", AppDriver.text(screen, R.id.textViewPhotographerDetailsAddress));
        assertEquals("Lens & Light Studio", AppDriver.text(screen, R.id.textViewPhotographerDetailsCompanyName));
        assertEquals("http://localhost/support.html", AppDriver.text(screen, R.id.textViewPhotographerDetailsWebsite));
        int[] samples = {R.id.imageButtonPhotographerDetailsSampleAlbum1, R.id.imageButtonPhotographerDetailsSampleAlbum2,
                R.id.imageButtonPhotographerDetailsSampleAlbum3, R.id.imageButtonPhotographerDetailsSampleAlbum4,
                R.id.imageButtonPhotographerDetailsSampleAlbum5};
        for (int i = 0; i < samples.length; i++) {
            assertEquals("sample " + (i + 1), i < 3 ? View.VISIBLE : View.GONE, screen.findViewById(samples[i]).getVisibility());
        }
    }

    /** Call (through its permission request), e-mail, WhatsApp, map and add-contact. */
    @Test
    public void contactButtonsStartTheirIntents() {
        // false keeps the profile cached by the album download, so no fetch is needed before the
        // buttons work.
        PhotographerDetailsActivity screen = openPhotographer(false);

        screen.findViewById(R.id.imageButtonPhotographerDetailsCall).performClick();
        // Before the system request, the app shows its own explanation dialog naming the two phone
        // permissions.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You need to grant access to Get Phone Status, Manage phone calls", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog runs its button's listener from the looper
        // Robolectric records the system permission request as a started activity with this
        // action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
        String[] phone = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(phone);
        // 126 is the request code the screen expects; handing it a granted result lets the screen
        // go on to the call.
        screen.onRequestPermissionsResult(126, phone, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15550100", call.getDataString());

        screen.findViewById(R.id.imageButtonPhotographerDetailsEmail).performClick();
        // E-mail goes through a chooser, so the real send intent is read from the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("maria@lensandlight.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        screen.findViewById(R.id.imageButtonPhotographerDetailsWhatsApp).performClick();
        Intent whatsApp = shadowOf(screen).getNextStartedActivity();
        // The share is addressed to the WhatsApp package directly rather than through a chooser.
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals(Intent.ACTION_SEND, whatsApp.getAction());

        screen.findViewById(R.id.imageButtonPhotographerDetailsAddress).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("com.google.android.apps.maps", map.getComponent().getPackageName());
        // The whole address, with its new line, is URI-encoded into the geo query.
        assertEquals("geo:0,0?q=" + Uri.encode("12 Harbour Street\nSpringfield, IL, USA-62701"), map.getDataString());

        // The contacts permissions are granted in advance so the add-contact tap writes at once
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        screen.findViewById(R.id.textViewPhotographerDetailsContact).performClick();
        assertEquals("Contact Added :Maria Lopez", ShadowToast.getTextOfLatestToast());
        // The first insert is the person row with the name, and the second is the phone row with
        // the number.
        assertEquals("Maria Lopez", shadowOf(screen.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(Contacts.People.NAME));
        assertEquals("+15550100", shadowOf(screen.getContentResolver()).getInsertStatements().get(1).getContentValues().getAsString(Contacts.People.NUMBER));
    }

    /** A tap on a sample album (and Yes) gets that album fetched by the main screen. */
    @Test
    public void sampleAlbumIsFetchedByTheMainScreen() {
        PhotographerDetailsActivity screen = openPhotographer(false);
        screen.findViewById(R.id.imageButtonPhotographerDetailsSampleAlbum2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogSampleAlbumYes).performClick();
        assertTrue(screen.isFinishing());
        // The result moves up two levels: from the photographer screen to the album details with
        // code 100, and from the details to the main screen with code 101.
        AppDriver.returnResult(albumDetails, 100, screen);
        assertTrue(albumDetails.isFinishing());
        AppDriver.returnResult(main, 101, albumDetails);

        File complete = new File(CommonUtils.SDCardBasePath + "/Album/ECOM-2002/ECOM-2002.complete");
        // The download is done when the marker file records CompleteDownload 1 and the main screen
        // has hidden its progress bar.
        AppDriver.waitFor("the sample album's download", () -> CommonUtils.readFile(complete.getPath()).contains("\"CompleteDownload\":\"1\"")
                && main.findViewById(R.id.relativeLayoutCatalogProgressBar).getVisibility() == View.GONE);
        // Fetched as the main screen fetches an album link: without the download-type dialog, every file.
        assertTrue(new File(complete.getParent(), "Framing.mp4").isFile());
    }

    /** From the start: Get New → WEDA-1001 → download-type dialog → Download → the album's details → its photographer. */
    private PhotographerDetailsActivity openPhotographer(boolean dropCachedPhotographer) {
        main = AppDriver.startApp();
        // fetch types the key through Get New and returns the download-type dialog; the
        // two-argument download confirms it without choosing a type.
        AppDriver.download(main, AppDriver.fetch(main, "WEDA-1001"));
        // For this album the completion marker is plain JSON, so a text search is enough.
        assertTrue(CommonUtils.readFile(CommonUtils.SDCardBasePath + "/Album/WEDA-1001/WEDA-1001.complete").contains("\"CompleteDownload\":\"1\""));
        albumDetails = AppDriver.openAlbum(main, "WEDA-1001");
        if (dropCachedPhotographer) {
            // The album's fetch cached its photographer; without that cache the screen asks ProfileService.
            AlbumXpressPro.deleteDir(new File(CommonUtils.SDCardBasePath + "/Photographer/P1001"));
        }
        // Tapping the photographer row starts PhotographerDetailsActivity, which follow then
        // brings up.
        albumDetails.findViewById(R.id.relativeLayoutAlbumDetailsPhotographer).performClick();
        return AppDriver.follow(albumDetails, PhotographerDetailsActivity.class);
    }
}
