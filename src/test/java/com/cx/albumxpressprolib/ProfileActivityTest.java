package com.cx.albumxpressprolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * FIELDS and VALUES are parallel by index: each field is filled with the value at the same
     * position.
     */
    private static final int[] FIELDS = {R.id.editTextProfileName, R.id.editTextProfileEmail, R.id.editTextProfileMobile,
            R.id.editTextProfileCity, R.id.editTextProfileCountry};
    private static final String[] VALUES = {"Rita Gomez", "rita@example.org", "5550142", "Lisbon", "Portugal"};
    /**
     * SENT has no closing brace because nextUpdateCheck cuts each line from ,"DeviceId" onward.
     * For example, {"Time":"t","AccessCode":…,"Country":"Portugal","DeviceId":"d"} reduces exactly
     * to SENT.
     */
    private static final String SENT = "{\"AccessCode\":\"NPWO-3286\",\"Name\":\"Rita Gomez\",\"Email\":\"rita@example.org\","
            + "\"Mobile\":\"5550142\",\"City\":\"Lisbon\",\"Country\":\"Portugal\"";

    @BeforeClass
    public static void backend() {
        AppDriver.startBackend();
    }

    /** Done saves the five fields; the main screen and the album details send them with their next update check. */
    @Test
    public void doneSavesTheProfileThatTheNextScreensSend() throws IOException {
        AlbumNewMainActivity main = AppDriver.startApp();
        // Yes puts the help album NPWO-3286 on the shelf, and its access code leads the update
        // checks in SENT.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonGetHelpCatalogYes).performClick();
        ProfileActivity profile = openProfile(main);
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) profile.findViewById(FIELDS[i])).setText(VALUES[i]);
        }
        // The third tile is Done; it finishes the screen with RESULT_OK after saving.
        profile.findViewById(R.id.relativeLayoutFragmentView3).performClick();
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        SettingPreferenceInfo saved = CommonUtils.getPropertiesSettingPreference(main);
        // Joining both sides with "|" compares all five saved values in one assertion, in field
        // order.
        assertEquals(String.join("|", VALUES), String.join("|", saved.getmProfileName(), saved.getmProfileEMail(),
                saved.getmProfileMobile(), saved.getmProfileCity(), saved.getmProfileCountry()));

        // The main screen's next use: the profile shows the saved fields again, and its home icon recreates the main screen.
        profile = openProfile(main);
        assertEquals("Lisbon", AppDriver.text(profile, R.id.editTextProfileCity));
        // The log size before the tap marks where the next check will appear, so an older line
        // cannot match by accident.
        int checks = updateChecks().size();
        profile.findViewById(R.id.imageViewProfileSupport).performClick();
        AlbumNewMainActivity home = AppDriver.follow(profile, AlbumNewMainActivity.class);
        assertEquals(SENT, nextUpdateCheck(checks));

        // The album details' next use: the help album, downloaded, then opened.
        GridView shelf = home.findViewById(R.id.gridViewContentCatalogMain);
        // The help album is on the shelf but not downloaded, so a tap opens the download-type
        // dialog that download then confirms.
        shelf.performItemClick(null, 0, 0);
        AppDriver.download(home, ShadowDialog.getLatestDialog());
        assertTrue(CommonUtils.readFile(CommonUtils.SDCardBasePath + "/Album/NPWO-3286/NPWO-3286.complete").contains("\"CompleteDownload\":\"1\""));
        checks = updateChecks().size();
        AppDriver.openAlbum(home, "NPWO-3286");
        assertEquals(SENT, nextUpdateCheck(checks));
    }

    private static ProfileActivity openProfile(AlbumNewMainActivity main) {
        AppDriver.settingsMenu(main, "Profile");
        return AppDriver.follow(main, ProfileActivity.class);
    }

    /** The update checks the stand-in backend received (one JSON line each). */
    private static List<String> updateChecks() throws IOException {
        // The log sits in the backend's data folder, given by standin.data or the default folder;
        // a missing log counts as no checks.
        File log = new File(System.getProperty("standin.data", "stubs/backend/data"), "updates.txt");
        return log.isFile() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : List.of();
    }

    /** The next update check after the given count, without its time and device id. */
    private static String nextUpdateCheck(int before) {
        // Polls until the log grows past the earlier count; the lambda cannot throw IOException,
        // so it is wrapped.
        AppDriver.waitFor("an update check", () -> {
            try {
                return updateChecks().size() > before;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        try {
            // Index before is the first line added after the count was taken.
            String line = updateChecks().get(before);
            return line.replaceFirst("\"Time\":\"[^\"]*\",", "").replaceFirst(",\"DeviceId\".*", "");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
