package com.cx.albumxpressprolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.apache.pdfbox.pdmodel.PDDocument;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

/** Jobs of an opened album: e-commerce PDF, share, order, call photographer, page share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class AlbumDetailsShareOrderTest {

    @BeforeClass
    public static void backend() {
        // Started once for the whole class, so all tests share one backend and its data folder,
        // including the orders file that the order test appends to.
        AppDriver.startBackend();
    }

    @Test
    public void ecommercePageBecomesASharedPdf() throws Exception {
        // The key of an e-commerce album; slot 2 on its details screen opens DisplayEComActivity.
        AlbumDetailsActivity details = openAlbum("ECOM-2002");
        details.findViewById(R.id.relativeLayoutFragmentView2).performClick();
        DisplayEComActivity ecom = AppDriver.follow(details, DisplayEComActivity.class);
        WebView web = ecom.findViewById(R.id.webviewDisplay);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page's "Buy now" link, with the profile's (empty) e-mail.
        String buyNow = "file:///android_asset/Engine_EComm/buynow.html?e=";
        // False lets the WebView load the page itself. The PDF work is then set off by
        // onPageFinished, which the test calls by hand because Robolectric's WebView loads no
        // page.
        assertFalse(client.shouldOverrideUrlLoading(web, buyNow));
        client.onPageFinished(web, buyNow);
        // The viewer's title turns into " 1 / 1" once the PDF is open, and that shows it has one
        // page.
        AppDriver.waitFor("the PDF in the viewer", () -> " 1 / 1".equals(String.valueOf(ecom.getTitle())));
        // The PDF's file name is not fixed, so the single file in this folder is taken as the one
        // just made.
        File[] made = new File(CommonUtils.SDCardBasePath + "/Temp/PDFImage").listFiles();
        assertEquals(1, made.length);
        try (PDDocument pdf = PDDocument.load(made[0])) {
            assertEquals(1, pdf.getNumberOfPages());
        }
        // The share icon in the viewer sends that same file as application/pdf.
        ecom.findViewById(R.id.imageViewPageShareEcomSend).performClick();
        Intent share = shadowOf(ecom).getNextStartedActivity();
        assertEquals("application/pdf", share.getType());
        assertStreams(made[0], share);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels in the saved QR code
    @Config(qualifiers = "xxhdpi") // a phone's 960 px: the id drawn at y=100 stays in the code's margin
    public void shareWebLinkAppLinkPackageAndQrCode() throws Exception {
        AlbumDetailsActivity details = openAlbum("WEDA-1001");
        // share returns the intent inside the chooser, which holds the text and the stream.
        Intent web = share(details, R.id.relativeLayoutShareWithBrowser);
        assertEquals("To view my Album 'Anna & Tom Wedding' click on the link below\nhttp://localhost/album/WEDA-1001",
                web.getStringExtra(Intent.EXTRA_TEXT));
        Intent app = share(details, R.id.relativeLayoutShareInApp);
        assertTrue(app.getStringExtra(Intent.EXTRA_TEXT).endsWith("Use Album Key 'WEDA-1001'."));
        // The in-app share also attaches a share.png image written to the Temp folder.
        assertStreams(new File(CommonUtils.SDCardBasePath + "/Temp/share.png"), app);

        share(details, R.id.relativeLayoutShareAppToApp);
        // App-to-app sharing first shows a dialog; Continue packs the album into
        // SendAlbum/<key>.DgAlbum.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogShareAlbumContinue).performClick();
        File packaged = new File(CommonUtils.SDCardBasePath + "/SendAlbum/WEDA-1001.DgAlbum");
        // peek leaves the intent in the queue, so the next line can still take it.
        AppDriver.waitFor("the packaged album", () -> shadowOf(details).peekNextStartedActivity() != null);
        assertStreams(packaged, shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
        // The package is a zip whose entry names begin with "/"; the test checks the completion
        // marker and one page's JSON.
        try (ZipFile zip = new ZipFile(packaged)) {
            assertNotNull(zip.getEntry("/WEDA-1001.complete"));
            assertNotNull(zip.getEntry("/P1001/P1001.json"));
        }

        share(details, R.id.relativeLayoutShareQRCode);
        ImageView preview = details.findViewById(R.id.imageViewdisplayQrCodePreview);
        // The preview only becomes visible after QrCode.jpg has been written.
        AppDriver.waitFor("the QR code preview", () -> preview.getVisibility() == View.VISIBLE);
        File qr = new File(CommonUtils.SDCardBasePath + "/Temp/QrCode.jpg");
        BufferedImage image = ImageIO.read(qr);
        // With offset 0 and scan size equal to the width, the pixels come back row by row, which
        // is the layout RGBLuminanceSource expects.
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        // HybridBinarizer reduces the JPEG to black and white before decoding, and the result must
        // read "ALBUM:" followed by the key.
        assertEquals("ALBUM:WEDA-1001", new QRCodeReader().decode(bits).getText());
        details.findViewById(R.id.imageViewShareHeader).performClick();
        Intent qrShare = shadowOf(details).getNextStartedActivity();
        assertEquals("image/*", qrShare.getType());
        assertStreams(qr, qrShare);
    }

    @Test
    public void orderChecksTheFieldsAndThePhotographerGetsIt() throws Exception {
        AlbumDetailsActivity details = openAlbum("WEDA-1001");
        details.findViewById(R.id.relativeLayoutFragmentView4).performClick();
        // Slot 4 starts OrderActivity. This call takes that intent off the queue, so the screen
        // built below comes from the details Order button.
        assertEquals(OrderActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        details.findViewById(R.id.buttonAlbumDetailOrder).performClick();
        OrderActivity order = AppDriver.follow(details, OrderActivity.class);

        // Each empty field in turn is named, then filled in.
        int[] fields = {R.id.editTextOrderName, R.id.editTextOrderMobile, R.id.editTextOrderEmail};
        String[] names = {"Name", "Mobile", "Email"};
        String[] values = {"Eva Green", "+15550199", "eva@example.com"};
        // Each press names the first empty field. For i = 1 the message is "4002 - Error : Please
        // enter your Mobile.", and the field is filled afterwards so the next press moves on to
        // Email.
        for (int i = 0; i < fields.length; i++) {
            order.findViewById(R.id.buttonOrder).performClick();
            assertEquals("400" + (i + 1) + " - Error : Please enter your " + names[i] + ".", AppDriver.latestMessage());
            clickOk();
            ((EditText) order.findViewById(fields[i])).setText(values[i]);
        }
        // The path is relative to the working directory, and the backend appends each order it
        // receives to this file.
        File orders = new File("stubs/backend/data/orders.txt");
        // The length before the order lets the test read only the text that this order appended.
        long before = orders.length();
        order.findViewById(R.id.buttonOrder).performClick();
        AppDriver.waitFor("the order reply", () -> "Success".equals(AppDriver.latestMessage()));
        String recorded = new String(Files.readAllBytes(orders.toPath())).substring((int) before);
        assertTrue(recorded, recorded.contains("\"AlbumId\":\"WEDA-1001\"") && recorded.contains("\"OrderFor\":\"Album\"")
                && recorded.contains("\"Name\":\"Eva Green\"") && recorded.contains("\"Mobile\":\"+15550199\""));
        clickOk();
        // OK on the Success message closes the order screen.
        assertTrue(order.isFinishing());
    }

    @Test
    public void callPhotographerAsksForThePermissionsThenCalls() {
        AlbumDetailsActivity details = openAlbum("WEDA-1001");
        details.findViewById(R.id.imageButtonAlbumDetailsCall).performClick();
        // Neither permission has been granted yet, so the app explains why before it asks.
        assertEquals("You need to grant access to Get Phone Status, Manage phone calls", AppDriver.latestMessage());
        clickOk();
        Intent request = shadowOf(details).getNextStartedActivity();
        // Robolectric records a permission request as a started intent that carries the permission
        // names in this extra.
        String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE), Arrays.asList(asked));
        shadowOf(details.getApplication()).grantPermissions(asked);
        // The grant is delivered by hand with request code 124 and both results granted; the app
        // then places the call.
        details.onRequestPermissionsResult(124, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialled comes from the album's photographer data.
        assertEquals("tel:+15550100", call.getDataString());
    }

    @Test
    public void pickedPagesBecomeASharedPdf() throws Exception {
        PageShareActivity pageShare = openPageShare();
        GridView grid = pageShare.findViewById(R.id.gridViewPageShare);
        // Positions 0 and 2 pick the first and third of the three pages, so the PDF has 2 pages
        // and the title reads " 1 / 2".
        grid.getChildAt(0).performClick();
        grid.getChildAt(2).performClick();
        pageShare.findViewById(R.id.imageViewPageShareSend).performClick();
        AppDriver.waitFor("the PDF in the viewer", () -> " 1 / 2".equals(String.valueOf(pageShare.getTitle())));
        File pdfFile = new File(CommonUtils.SDCardBasePath + "/Temp/PageShare/AlbumXpress_P_WEDA-1001.pdf");
        try (PDDocument pdf = PDDocument.load(pdfFile)) {
            assertEquals(2, pdf.getNumberOfPages());
            assertEquals(170, (int) pdf.getPage(0).getMediaBox().getWidth()); // a 160 x 120 page and its margin
        }
        // The first Send built the PDF and showed it; the second one shares that file.
        pageShare.findViewById(R.id.imageViewPageShareSend).performClick();
        Intent share = shadowOf(pageShare).getNextStartedActivity();
        assertEquals("application/pdf", share.getType());
        assertStreams(pdfFile, share);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a real decoder: a missing file gives no bitmap
    public void aPickedPageMissingFromTheCardEndsInTheFailedPdfMessage() throws Exception {
        PageShareActivity pageShare = openPageShare();
        GridView grid = pageShare.findViewById(R.id.gridViewPageShare);
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        // The second page is deleted after it was picked, so its image cannot be decoded and
        // building the PDF fails.
        assertTrue(new File(CommonUtils.SDCardBasePath + "/Album/WEDA-1001/002_Page_002.dgjpg").delete());
        pageShare.findViewById(R.id.imageViewPageShareSend).performClick();
        // Waits until the "Please wait" progress message has been replaced by whatever message
        // came next.
        AppDriver.waitFor("the end of the progress", () -> !String.valueOf(AppDriver.latestMessage()).startsWith("Please wait"));
        assertEquals("5006 - Error : Failed to create PDF, Please try again.", AppDriver.latestMessage());
    }

    @Test
    public void selectAllAfterEveryPickIsUndoneSharesAllPages() throws Exception {
        PageShareActivity pageShare = openPageShare();
        GridView grid = pageShare.findViewById(R.id.gridViewPageShare);
        grid.getChildAt(0).performClick();
        // The second click takes back the only pick, so no page is selected before Select all is
        // pressed.
        grid.getChildAt(0).performClick();
        pageShare.findViewById(R.id.imageViewPageShareSelectAll).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the grid binds its rows again, all selected
        pageShare.findViewById(R.id.imageViewPageShareSend).performClick();
        // All three pages end up in the PDF.
        AppDriver.waitFor("the PDF in the viewer", () -> " 1 / 3".equals(String.valueOf(pageShare.getTitle())));
    }

    /**
     * Nothing on screen starts PageShareActivity (the share dialog's PDF row is always hidden), so it is started
     * with what AlbumDetailsActivity.imageHandler would send: the album's pages, not preselected.
     */
    private static PageShareActivity openPageShare() {
        AlbumDetailsActivity details = openAlbum("WEDA-1001");
        ArrayList<ImageData> pages = new ArrayList<>();
        // The pages sit in the folder of the album's complete file; myAlbumData is private, so it
        // is read by reflection.
        String folder = new File(ReflectionHelpers.<AlbumData>getField(details, "myAlbumData").completeFilePath).getParent();
        for (int i = 1; i <= 3; i++) {
            // For i = 2 the name is "/002_Page_002.dgjpg": the page number appears twice,
            // zero-padded to three digits.
            pages.add(new ImageData(folder + String.format("/%03d_Page_%03d.dgjpg", i, i), false));
        }
        Intent start = new Intent(details, PageShareActivity.class).putExtra("image_path_list", pages)
                .putExtra("generate_pdf", false).putExtra("access_code", "WEDA-1001");
        // setup runs create, start and resume, so the grid is laid out and its children can be
        // clicked.
        return Robolectric.buildActivity(PageShareActivity.class, start).setup().get();
    }

    /** Picks a row of the share dialog (slot 5) and presses Share; returns what was shared, if anything was. */
    private static Intent share(AlbumDetailsActivity details, int row) {
        // Slot 5 on the details screen opens the share dialog.
        details.findViewById(R.id.relativeLayoutFragmentView5).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(row).performClick();
        dialog.findViewById(R.id.buttonShareCatalog).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        // Null if the chosen row started nothing; otherwise the chooser's inner intent.
        return chooser == null ? null : chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The shared stream is the app's provider URI of the file. */
    private static void assertStreams(File file, Intent share) {
        assertTrue(file.isFile());
        // The expected URI comes from the app's own helper, so the test checks that the same
        // file-to-URI mapping was used.
        Uri expected = CommonUtils.getUriFromFile(RuntimeEnvironment.getApplication(), file);
        assertEquals(expected, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread tasks queued by the click, such as the next dialog, before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the start: Get New, the code typed in, the full download, then a tap on the album. */
    private static AlbumDetailsActivity openAlbum(String code) {
        AlbumNewMainActivity main = AppDriver.startApp();
        // AppDriver.fetch enters the key and returns the download type dialog, where Full download
        // is chosen.
        AppDriver.download(main, AppDriver.fetch(main, code), R.id.relativeLayoutFullDownload);
        return AppDriver.openAlbum(main, code);
    }
}
