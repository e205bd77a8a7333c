package com.cx.albumxpressprolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    @BeforeClass
    public static void backend() {
        // Runs once for the class, before any test starts the app, so the app's requests have a
        // backend to answer them.
        AppDriver.startBackend();
    }

    /**
     * The contact dialog's reseller button (nothing in the app shows that dialog, so the test shows it on the main
     * screen): an empty search is refused, a division finds its resellers in Data/imxresellersdetails.json.
     */
    @Test
    public void findsTheResellersOfACityOrDivision() {
        AlbumNewMainActivity main = AppDriver.startApp();
        CommonUtils.dialogContactUs(main, "Contact AlbumXpressPro");
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonContactOurResellers).performClick();
        ContactActivity contact = AppDriver.follow(main, ContactActivity.class);

        contact.findViewById(R.id.buttonFindContact).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // The message text is compared exactly, so any change to the app's wording fails this
        // assertion.
        assertEquals("7002 - Error : Please enter City / Division.", shadowOf(refused).getMessage().toString());
        refused.dismiss();

        ((EditText) contact.findViewById(R.id.editTextFindContact)).setText("west");
        contact.findViewById(R.id.buttonFindContact).performClick();
        GridView found = contact.findViewById(R.id.gridViewContacts);
        // The search finishes off the main thread, so the test polls until the grid is shown
        // instead of checking at once.
        AppDriver.waitFor("the search", () -> found.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, contact.findViewById(R.id.textViewMsgContact).getVisibility());
        // The lowercase "west" still matches the "West" division, and two resellers are expected.
        assertEquals(2, found.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row, so the text can be read
        // without the grid being laid out.
        String first = ((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.textViewContactData)).getText().toString();
        assertTrue(first, first.startsWith("North Photo Supplies\nAsha Rao (0100000001 )\n12 Lake Road, Pune"));
        assertTrue(first, first.endsWith("Division :- West"));
    }
}
