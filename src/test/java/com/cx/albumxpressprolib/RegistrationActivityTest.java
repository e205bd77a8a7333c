/*
 * Covers registration as the main screen opens it for result with request code 102 and an access
 * code. The test checks the name and e-mail alerts first. A valid submission must then add exactly
 * one line to the backend's registration log and store the registration in the settings
 * preference. Handing the result back to the main screen must open the code screen with the code's
 * halves filled in. A later open without the add-album extras shows the stored name and hides
 * Register.
 */
package com.cx.albumxpressprolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    @BeforeClass
    public static void backend() {
        // Starts the backend once for the class.
        AppDriver.startBackend();
    }

    /**
     * Registration as the main screen asks for it before getting an album (IsShowRegistration is off in this build):
     * name and e-mail checked, the user registered with the backend, the registration stored, the album key handed on.
     */
    @Test
    public void registersTheUserAndHandsTheAlbumKeyBack() throws IOException {
        AlbumNewMainActivity main = AppDriver.startApp();
        // These extras show the form's message and pass on the code to be added after registering.
        main.startActivityForResult(new Intent(main, RegistrationActivity.class).putExtra("show_reg_msg", true)
                .putExtra("add_album", true).putExtra("access_code", "WEDA-1001"), 102);
        RegistrationActivity form = AppDriver.follow(main, RegistrationActivity.class);
        assertEquals(View.VISIBLE, form.findViewById(R.id.textViewMsgRegistration).getVisibility());

        // With both fields wrong, only the name alert shows, so the name is checked before the
        // e-mail.
        assertEquals("0001 : Please enter name.", register(form, "", "rita@example.org", "5550142"));
        assertEquals("0002 : Please enter correct email.", register(form, "Rita Gomez", "rita@example", "5550142"));
        // The log's directory comes from a system property, falling back to a relative default.
        File log = new File(System.getProperty("standin.data", "stubs/backend/data"), "registrations.txt");
        // Counted first, so the check holds whatever earlier runs left in the log.
        int before = lines(log).size();
        register(form, "Rita Gomez", "rita@example.org", "5550142");
        // Registration goes through the backend, so the form is waited on until it finishes.
        AppDriver.waitFor("the registration", form::isFinishing);

        List<String> registered = lines(log);
        assertEquals(before + 1, registered.size());
        // On failure, the assertion message is the new line itself.
        assertTrue(registered.get(before), registered.get(before).contains("\"Name\":\"Rita Gomez\",\"Email\":\"rita@example.org\",\"Mobile\":\"5550142\""));
        SettingPreferenceInfo stored = CommonUtils.getPropertiesSettingPreference(main);
        // Joined with "|" so the four stored values are compared at once. The registration flag is
        // stored as the text "true".
        assertEquals("true|Rita Gomez|rita@example.org|5550142", String.join("|", stored.getmRegistration(),
                stored.getmCouponCodeName(), stored.getmCouponCodeEmail(), stored.getmCouponCodeMobile()));

        // Delivers the form's result to the main screen under 102. The main screen then opens the
        // code screen with "WEDA-1001" split at its dash.
        AppDriver.returnResult(main, 102, form);
        ReadQrCodeActivty getAlbum = AppDriver.follow(main, ReadQrCodeActivty.class);
        assertEquals("WEDA", ((EditText) getAlbum.findViewById(R.id.editTextReadQrCodeAccessCodeStart)).getText().toString());
        assertEquals("1001", ((EditText) getAlbum.findViewById(R.id.editTextReadQrCodeAccessCodeEnd)).getText().toString());

        main.startActivityForResult(new Intent(main, RegistrationActivity.class).putExtra("show_reg_msg", false)
                .putExtra("add_album", false).putExtra("access_code", ""), 102);
        RegistrationActivity registeredForm = AppDriver.follow(main, RegistrationActivity.class);
        // A stored registration hides Register and fills the form from the preference.
        assertEquals(View.GONE, registeredForm.findViewById(R.id.buttonRegister).getVisibility());
        assertEquals("Rita Gomez", ((EditText) registeredForm.findViewById(R.id.editTextNameRegistration)).getText().toString());
    }

    /** Fills the form and taps Register; returns the alert it shows, if any (and closes it). */
    private static String register(RegistrationActivity form, String name, String email, String mobile) {
        ((EditText) form.findViewById(R.id.editTextNameRegistration)).setText(name);
        ((EditText) form.findViewById(R.id.editTextEmailRegistration)).setText(email);
        ((EditText) form.findViewById(R.id.editTextMobileRegistration)).setText(mobile);
        // The latest alert is read before the click because Robolectric keeps returning the last
        // alert even once closed. Comparing identities tells a new alert from an old one.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        form.findViewById(R.id.buttonRegister).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        if (alert == null || alert == shown) {
            return null;
        }
        String message = shadowOf(alert).getMessage().toString();
        // Closed so the next call starts with no alert open.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message;
    }

    private static List<String> lines(File f) throws IOException {
        // A missing log counts as no lines, so a first-ever registration still gives a count of 0
        // before.
        return f.isFile() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : List.of();
    }
}
