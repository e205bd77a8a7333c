/*
 * Tests the album long-press dialog (Delete, Change Category, New Category) and the Category,
 * Search and Jump bar buttons of the main screen. Most tests begin from startWithBothHelpAlbums,
 * which accepts the help prompt and picks Help from settings so that ALBM-0000 and NPWO-3286 are
 * on the shelf. Helpers open a dialog and then pick from ShadowDialog.getLatestDialog, so each
 * must run right after the click that opens its dialog. Category changes are checked against the
 * Files array of category.json.
 */
package com.cx.albumxpressprolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/** Main screen, job 4: long-press Delete / Change Category / New Category, and the Category, Search and Jump bar buttons. */
@RunWith(RobolectricTestRunner.class)
public class AlbumShelfEditTest {

    /**
     * AppDriver ignores a backend already started by an earlier class of the run.
     */
    @BeforeClass
    public static void backend() {
        AppDriver.startBackend();
    }

    @Test
    public void deleteRemovesTheAlbum() {
        AlbumNewMainActivity main = startWithBothHelpAlbums();
        longPress(main, "ALBM-0000").findViewById(R.id.buttonDialogAlbumDelete).performClick();
        assertEquals(Arrays.asList("NPWO-3286"), AppDriver.shelf(main));
        // Deleting removes the album's .complete file as well as the shelf entry.
        assertFalse(new File(CommonUtils.SDCardBasePath + "/Album/ALBM-0000/ALBM-0000.complete").exists());
    }

    @Test
    public void newCategoryThenCategoryButtonFiltersTheShelf() throws Exception {
        AlbumNewMainActivity main = startWithBothHelpAlbums();
        newCategory(main, "NPWO-3286", "Family");
        // Compared as a string, so key order and entry order both matter.
        assertEquals("[{\"Category\":\"Family\",\"Album\":\"NPWO-3286\"}]", categories());

        chooseCategory(main, "Family");
        assertEquals(Arrays.asList("NPWO-3286"), AppDriver.shelf(main));
        assertEquals("Family", AppDriver.text(main, R.id.textViewSelectedCategory));

        // The "All" row brings back every album.
        chooseCategory(main, "All");
        assertEquals(2, AppDriver.shelf(main).size());
    }

    @Test
    public void changeCategoryMovesTheAlbum() throws Exception {
        AlbumNewMainActivity main = startWithBothHelpAlbums();
        newCategory(main, "NPWO-3286", "Family");
        newCategory(main, "ALBM-0000", "Travel");

        longPress(main, "ALBM-0000").findViewById(R.id.buttonDialogAlbumChangeCategory).performClick();
        chooseInList(ShadowDialog.getLatestDialog(), "Family");
        // ALBM-0000's entry takes Family and keeps its place after NPWO-3286, while its Travel
        // entry is gone. The shelf still shows both albums under the current filter.
        assertEquals("[{\"Category\":\"Family\",\"Album\":\"NPWO-3286\"},{\"Category\":\"Family\",\"Album\":\"ALBM-0000\"}]", categories());
        assertEquals(2, AppDriver.shelf(main).size());
    }

    @Test
    public void searchFiltersByKeywordsAndClearShowsAll() {
        AlbumNewMainActivity main = startWithBothHelpAlbums();
        // "Share" matches only ALBM-0000 and "start" only NPWO-3286; Clear, or Go with no words,
        // shows all albums again.
        search(main, "Share", R.id.buttonDialogSearchGo);
        assertEquals(Arrays.asList("ALBM-0000"), AppDriver.shelf(main));
        search(main, "", R.id.buttonDialogSearchClear);
        assertEquals(2, AppDriver.shelf(main).size());
        search(main, "start", R.id.buttonDialogSearchGo);
        assertEquals(Arrays.asList("NPWO-3286"), AppDriver.shelf(main));
        search(main, "", R.id.buttonDialogSearchGo);
        assertEquals(2, AppDriver.shelf(main).size());
    }

    @Test
    public void jumpSelectsTheFirstAlbumOfTheChosenGroup() {
        AlbumNewMainActivity main = startWithBothHelpAlbums();
        AppDriver.download(main, AppDriver.fetch(main, "WEDA-1001"));
        AppDriver.download(main, AppDriver.fetch(main, "ECOM-2002"));
        // With the two help albums, this makes five albums, as the Jump header's "Items 5" counts.
        AppDriver.download(main, AppDriver.fetch(main, "PDFA-3003"));
        GridView grid = main.findViewById(R.id.gridViewContentCatalogMain);
        AppDriver.waitFor("the shelf laid out", () -> grid.getChildCount() > 0);

        main.findViewById(R.id.relativeLayoutFragmentView1).performClick();
        Dialog jump = ShadowDialog.getLatestDialog();
        assertEquals("Items 5", AppDriver.text(jump, R.id.textViewHeader));
        ListView rows = jump.findViewById(R.id.listViewItem);
        // Picks the last group row of the Jump list.
        String last = rows.getAdapter().getItem(rows.getAdapter().getCount() - 1).toString();
        chooseInList(jump, last);
        AppDriver.waitFor("the grid moved", () -> !grid.isLayoutRequested());
        // The row's text before its first dash is taken as the group's first album, counted from
        // 1. For example, "4-5" gives 4, which is grid position 3.
        int first = Integer.parseInt(last.split("-")[0].trim());
        assertEquals(first - 1, grid.getSelectedItemPosition());
    }

    private static AlbumNewMainActivity startWithBothHelpAlbums() {
        AlbumNewMainActivity main = AppDriver.startApp();
        // Answers Yes to the help prompt shown at start, and Help in the settings menu then puts
        // the two help albums on the shelf.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonGetHelpCatalogYes).performClick();
        AppDriver.settingsMenu(main, "Help");
        assertEquals(2, AppDriver.shelf(main).size());
        return main;
    }

    private static Dialog longPress(AlbumNewMainActivity main, String code) {
        GridView grid = main.findViewById(R.id.gridViewContentCatalogMain);
        int position = AppDriver.shelf(main).indexOf(code);
        // Calls the long-click listener directly with no view and the position as both position
        // and id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message confirms that the album dialog, not some other one, is the latest dialog.
        assertEquals("Would you like to delete this Album?", AppDriver.text(dialog, R.id.textViewDialogDeleteMsg));
        return dialog;
    }

    private static void newCategory(AlbumNewMainActivity main, String code, String category) {
        longPress(main, code).findViewById(R.id.buttonDialogAlbumNewCategory).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextCategory)).setText(category);
        dialog.findViewById(R.id.buttonDialogCategoryAdd).performClick();
    }

    private static void chooseCategory(AlbumNewMainActivity main, String category) {
        main.findViewById(R.id.relativeLayoutFragmentView2).performClick();
        chooseInList(ShadowDialog.getLatestDialog(), category);
    }

    private static void chooseInList(Dialog dialog, String row) {
        ListView list = dialog.findViewById(R.id.listViewItem);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(row)) {
                // performItemClick with no view is enough for the dialog's item listener, which
                // gets the row index.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reaching here means no row's text equals the wanted one.
        throw new AssertionError("no row " + row);
    }

    private static void search(AlbumNewMainActivity main, String words, int button) {
        main.findViewById(R.id.relativeLayoutFragmentView3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextSearch)).setText(words);
        // The button is Go or Clear, so the same helper covers both.
        dialog.findViewById(button).performClick();
    }

    private static String categories() throws Exception {
        // Only the Files array of category.json is returned, as JSON text.
        JSONArray files = new JSONObject(CommonUtils.readFile(CommonUtils.SDCardBasePath + "/Category/category.json")).getJSONArray("Files");
        return files.toString();
    }
}
