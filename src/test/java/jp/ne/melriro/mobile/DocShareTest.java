package jp.ne.melriro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.provider.OpenableColumns;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import jp.ne.melriro.Interfaces.JSDocShareInterface;
import jp.ne.melriro.presentation.views.FunctionMenuLayout;
import jp.ne.melriro.presentation.views.ToolBarLayout;
import jp.ne.melriro.stubs.ConferenceStub;
import jp.ne.melriro.stubs.WebServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Document share (104/105) and the webinar whiteboard (113), driven from the room. */
@RunWith(RobolectricTestRunner.class)
public class DocShareTest {
    /**
     * Set by each test before anything else; stays null if the AppRun constructor throws, which is
     * why tearDown checks it.
     */
    private AppRun run;

    @After
    public void tearDown() {
        if (run != null) run.stop();
    }

    /** A room with no default page still opens doc share for its owner. */
    @Test
    public void ownerOpensWithoutDefaultPage() throws Exception {
        run = new AppRun();
        // The owner param naming this user gives the operator right, and no DOCSHARE_DEFAULT_URL
        // is set, so this checks that the screen still opens with no page to load.
        run.room.flag("DOCSHAREMODE", "Y").param("OWNER", AppRun.USER);
        run.enterRoom();
        openDocShare();
        assertEquals(104, run.screen());
    }

    /** Owner opens doc share from the menu, browses with the toolbar, forces display and ends. */
    @Test
    public void ownerSharesAndBrowses() throws Exception {
        run = new AppRun();
        // The entry path doubles as the default page, so the first WEBESCORT the owner sends must
        // name it.
        String home = run.web.baseUrl() + "/Main";
        run.room.flag("DOCSHAREMODE", "Y").param("OWNER", AppRun.USER).param("DOCSHARE_DEFAULT_URL", home);
        run.enterRoom();
        openDocShare();
        // line picks the third CRLF line of the last text: for "Type: WEBESCORT\r\nKey: 1\r\nUrl:
        // X" that is "Url: X".
        assertEquals("Url: " + home, line(sent("WEBESCORT"), 2));
        assertEquals(home, shadowOf(webView()).getLastLoadedUrl());
        func("page");
        click("5");     // URL input: empty is refused
        // Kept because AppRun.dialog later returns the error dialog; the same URL dialog's OK
        // button is pressed again after the error is dismissed.
        AlertDialog urlDialog = (AlertDialog) AppRun.dialog();
        urlDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.run(100);
        assertEquals(run.activity.getString(R.string.not_entered_url) + " / OK", AppRun.dialogText());
        AppRun.dialog().dismiss();
        // a URL without scheme gets http:// and goes to the others
        EditText input = ReflectionHelpers.getField(run.mainFragment(), "m_etInput");
        assertEquals("a text keyboard", InputType.TYPE_CLASS_TEXT, input.getInputType() & InputType.TYPE_MASK_CLASS);
        String page = "127.0.0.1:" + run.web.port() + "/Main/page";
        input.setText(page);
        urlDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.run(200);
        assertEquals("Url: http://" + page, line(sent("WEBESCORT"), 2));
        assertEquals("http://" + page, shadowOf(webView()).getLastLoadedUrl());
        // Back re-sends the previous page to the others; with only one page behind, the back
        // button then turns unclickable.
        click("0");     // back
        assertEquals("Url: " + home, line(sent("WEBESCORT"), 2));
        assertEquals(home, shadowOf(webView()).getLastLoadedUrl());
        assertFalse(tool("0").isClickable());
        click("1");     // forward
        assertEquals("http://" + page, shadowOf(webView()).getLastLoadedUrl());
        click("2");     // stop
        assertEquals(1, sent("WEBESCORT_STOP").size());
        int n = sent("WEBESCORT").size();
        // Reload both re-sends the current URL (one more WEBESCORT) and asks the WebView to reload
        // once.
        click("3");     // reload
        assertEquals(n + 1, sent("WEBESCORT").size());
        assertEquals(1, shadowOf(webView()).getReloadInvocations());

        // when the page has loaded, a link the operator follows goes to the others
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        client.onPageFinished(webView(), "http://" + page);
        String link = home + "/next";
        // False lets the WebView load the link itself while the URL still goes out to the others.
        assertFalse(client.shouldOverrideUrlLoading(webView(), request(link)));
        assertEquals("Url: " + link, line(sent("WEBESCORT"), 2));

        // an HTTP error the WebView reports
        client.onReceivedHttpError(webView(), request(link),
                new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null));
        assertEquals(run.activity.getString(R.string.web_server_connection_error) + " / OK", AppRun.dialogText());
        AppRun.dialog().dismiss();
        // a certificate the user declines on a page with no history: the default page is loaded
        shadowOf(webView()).setCanGoBack(false);
        // The handler and error are built by hand; the certificate is null and only the URL
        // matters to this check.
        client.onReceivedSslError(webView(), new SslErrorHandler(), new SslError(
                SslError.SSL_UNTRUSTED, (SslCertificate) null, link));
        assertEquals(run.activity.getString(R.string.web_ssl_err_title),
                AppRun.texts(AppRun.dialog().getWindow().getDecorView()).get(0));
        ((AlertDialog) AppRun.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run.run(100);
        assertEquals(home, shadowOf(webView()).getLastLoadedUrl());

        // Force display re-sends the current page, the link sent last, as WEBESCORT_ACTIVE.
        func("force");
        assertEquals("Url: " + link, line(sent("WEBESCORT_ACTIVE"), 2));
        // Ending returns the room screen and clears the share for the others exactly once.
        func("end");
        run.runUntil(() -> run.screen() == 103, 3000);
        assertEquals(1, sent("WEBESCORT_CLEAR").size());
    }

    /**
     * Another member shares a page document: after the quiet time that follows entry the app
     * switches to 104 and shows the page the member turned to, with the member's drawing.
     */
    @Test
    public void incomingDocumentIsShown() throws Exception {
        run = new AppRun();
        // Three pages and no PDF bytes; pageInfoUrl is the address the shared texts below name.
        WebServerStub.Document doc = run.web.addDocument("資料", 3, null);
        run.room.flag("DOCSHAREMODE", "Y").flag("MODE_SMARTPHONE_DISP_DOCSHARE", "Y").flag("MODE_FLAT", "Y")
                .flag("DOCSHARE_SAVE_DISABLE", "Y").flag("DOCSHARE_DRAW_ALL", "Y");
        // The other member enters and takes the speech right before this user enters, so the
        // member is already sharing-capable at entry.
        ConferenceStub.enter("user2", "花子", "S0");
        ConferenceStub.startSpeech("user2");
        run.enterRoom();
        // a participant in flat mode may not start doc share
        AppRun.byTag(run.activity.getWindow().getDecorView(), "doc").performClick();
        run.run(300);
        assertTrue(AppRun.texts(run.activity.getWindow().getDecorView()).contains(run.activity.getString(R.string.doc_share_no_authority)));
        assertEquals(103, run.screen());

        // before the request after entry, shared data does not take over the screen
        ConferenceStub.docShareStart("user2");
        ConferenceStub.docShareData("user2", "Type: WEBESCORT\r\nKey: 1\r\nUrl: " + run.web.baseUrl() + "/Main\r\n\r\n\r\n");
        run.run(300);
        assertEquals(103, run.screen());
        // Advances the main looper's clock by five seconds without waiting in real time, so the
        // delayed request after entry runs and is sent once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        run.run(100);
        assertEquals(1, sent("WEBESCORT_REQUEST").size());

        // Page numbers are counted from zero: "Page: 1" shows as "2" and fetches page2.jpg.
        ConferenceStub.docShareData("user2", "Type: WEBESCORT\r\nKey: 1\r\nUrl: " + doc.pageInfoUrl() + "\r\n\r\n\r\n");
        ConferenceStub.docShareData("user2", "Type: WEBESCORT_PAGE_INFO\r\nUrl: " + doc.pageInfoUrl() + "\r\nPage: 1\r\n\r\n\r\n");
        run.runUntil(() -> run.screen() == 104, 5000);
        // shown waits up to 8 s for the WebView's last loadDataWithBaseURL text to contain this
        // path.
        shown("/DocShare/download.jpeg");
        assertTrue(run.web.requests().toString().contains("GET /doc/1/page2.jpg"));
        assertEquals("2", ((EditText) tool("30")).getText().toString());
        assertEquals(" / 3", ((TextView) tool("31")).getText().toString());
        assertFalse(tool("7").isClickable());
        assertEquals(View.INVISIBLE, tool("8").getVisibility());
        // without the operation right a link in the loaded page is not followed
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // The page counts as loaded, so a refused link below is refused for want of the right and
        // not because loading is still under way.
        client.onPageFinished(webView(), "about:blank");
        int n = ConferenceStub.count("LiveOnCoreSendDocShareData");
        // True means the WebView does not follow the link, and the unchanged send count shows
        // nothing went to the others.
        assertTrue(client.shouldOverrideUrlLoading(webView(), request(run.web.baseUrl() + "/Main/next")));
        assertEquals(n, ConferenceStub.count("LiveOnCoreSendDocShareData"));

        // the page script reports the image width; then the member's strokes are drawn and cleared
        ((JSDocShareInterface) shadowOf(webView()).getJavascriptInterface("AndroidObject"))
                .setDocShareImgWidth(160);
        // One stroke with two positions makes one path in the WebView's m_pathArray.
        ConferenceStub.docShareData("user2", "Type: WEBWBRD_DATA\r\nScroll: -1, -1\r\nStyle: 0\r\nWidth: 5\r\n"
                + "Color: 255,0,0\r\nPos: 10, 10\r\nPos: 50, 40\r\n\r\n\r\n");
        run.run(300);
        assertEquals(1, webView().m_pathArray.size());
        ConferenceStub.docShareData("user2", "Type: WEBWBRD_CLEAR\r\n\r\n\r\n");
        run.run(300);
        assertEquals(0, webView().m_pathArray.size());

        // drawing open to all: the operator's drawing mode gives this participant the pen too
        ConferenceStub.docShareData("user2", "Type: WEBESCORT_SIZING\r\nKey: 1\r\nSize: -1, -1\r\n\r\n\r\n");
        run.run(300);
        tool("50");
        stroke();
        // The stroke this user draws goes out with the pen width on the fourth line.
        assertEquals("Width: 5", line(sent("WEBWBRD_DATA"), 3));
        ConferenceStub.docShareData("user2", "Type: WEBESCORT_CLEAR\r\n\r\n\r\n");
        run.run(300);
        // After the operator's clear the pen tool is gone from the toolbar.
        assertEquals(null, toolBar().getToolMenuItem("50"));

        ConferenceStub.docShareStop("user2");
        run.runUntil(() -> run.screen() == 103, 3000);
    }

    /** The operator turns the pages of a shared document and saves its PDF where the user picks. */
    @Test
    public void ownerTurnsPagesAndSavesPdf() throws Exception {
        run = new AppRun();
        byte[] pdf = "%PDF-1.4 test".getBytes("UTF-8");
        // Same three pages, this time with PDF bytes for the save below to write.
        WebServerStub.Document doc = run.web.addDocument("資料", 3, pdf);
        run.room.flag("DOCSHAREMODE", "Y").param("OWNER", AppRun.USER)
                .param("DOCSHARE_DEFAULT_URL", run.web.baseUrl() + "/Main");
        ConferenceStub.enter("user2", "花子", "S0");
        run.enterRoom();
        openDocShare();
        ConferenceStub.docShareData("user2", "Type: WEBESCORT\r\nKey: 1\r\nUrl: " + doc.pageInfoUrl() + "\r\n\r\n\r\n");
        // Page 0 loads page1.jpg; waiting for that request makes sure the document is up before
        // pages are turned.
        ConferenceStub.docShareData("user2", "Type: WEBESCORT_PAGE_INFO\r\nUrl: " + doc.pageInfoUrl() + "\r\nPage: 0\r\n\r\n\r\n");
        run.runUntil(() -> run.web.requests().toString().contains("page1.jpg"), 5000);
        run.run(300);

        click("7");     // next page
        assertEquals("Page: 1", line(sent("WEBESCORT_PAGE_INFO"), 2));
        EditText num = (EditText) tool("30");
        assertEquals("2", num.getText().toString());
        // "9" is past the three pages and "x" is not a number; each gives the error dialog and
        // puts back the current number "2".
        for (String wrong : new String[] {"9", "x"}) {
            num.setText(wrong);
            num.onEditorAction(EditorInfo.IME_ACTION_DONE);
            run.run(100);
            assertEquals(run.activity.getString(R.string.doc_share_page_num_err) + " / OK", AppRun.dialogText());
            assertEquals("2", num.getText().toString());
            AppRun.dialog().dismiss();
        }
        // "3" is page index 2, so page3.jpg is fetched and "Page: 2" goes out.
        num.setText("3");
        num.onEditorAction(EditorInfo.IME_ACTION_DONE);
        run.runUntil(() -> run.web.requests().toString().contains("page3.jpg"), 5000);
        assertEquals("Page: 2", line(sent("WEBESCORT_PAGE_INFO"), 2));
        // a member asks for the shared state; the operator answers with the document and page
        int n = sent("WEBESCORT_PAGE_INFO").size();
        // Key -1 in the request is answered by the operator with the document's URL and one more
        // page-info text.
        ConferenceStub.docShareData("user2", "Type: WEBESCORT_REQUEST\r\nKey: -1\r\n\r\n\r\n");
        run.run(300);
        assertEquals("Url: " + doc.pageInfoUrl(), line(sent("WEBESCORT"), 2));
        assertEquals(n + 1, sent("WEBESCORT_PAGE_INFO").size());

        click("8");     // PDF: the user picks where to save it, here a place no app can write
        ShadowActivity sa = shadowOf(run.activity);
        // The app asks where to save; the title must look like "DocShare_<something>.pdf".
        Intent create = sa.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertTrue(create.getStringExtra(Intent.EXTRA_TITLE).matches("DocShare_.*\\.pdf"));
        // Nothing is registered for this URI, so writing to it fails and the storage error is
        // shown.
        sa.receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://none/doc.pdf")));
        run.runUntil(() -> AppRun.dialog() != null, 5000);
        assertEquals(run.activity.getString(R.string.doc_share_storage_err) + " / OK", AppRun.dialogText());
        AppRun.dialog().dismiss();

        click("8");     // then a document the storage provider gives
        create = sa.getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fdoc.pdf");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The shadow resolver hands this stream to the app for the URI, which lets the test read
        // back the saved bytes.
        shadowOf(run.activity.getContentResolver()).registerOutputStream(uri, saved);
        sa.receiveResult(create, Activity.RESULT_OK, new Intent().setData(uri));
        run.runUntil(() -> saved.size() > 0, 5000);
        run.run(300);
        assertEquals(new String(pdf, "UTF-8"), saved.toString("UTF-8"));
        Intent view = shadowOf(run.activity.getApplication()).getNextStartedActivity();
        // Other activities may have been started along the way; intents are skipped until the one
        // that views the file.
        while (view != null && !Intent.ACTION_VIEW.equals(view.getAction())) {
            view = shadowOf(run.activity.getApplication()).getNextStartedActivity();
        }
        assertEquals(uri, view.getData());
    }

    /**
     * The operator uploads a picture from the gallery; the server's page document of it is shown
     * and sent to the others. Files the app refuses, a failed upload and a lost right are told.
     */
    @Test
    public void ownerUploadsImage() throws Exception {
        run = new AppRun();
        // DOCSHARE_MAX_SIZE "1" pairs with the file of 1024 × 1024 + 1 bytes below, which must get
        // the too-large message formatted with 1.
        run.room.flag("DOCSHAREMODE", "Y").param("OWNER", AppRun.USER).param("DOCSHARE_MAX_SIZE", "1")
                .param("DOCSHARE_DEFAULT_URL", run.web.baseUrl() + "/Main");
        ConferenceStub.enter("user2", "花子", "S0");
        run.enterRoom();
        openDocShare();
        // Registers Gallery under its authority so the app's query for name and size of a picked
        // URI reaches it.
        Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
        File dir = new File(run.activity.getCacheDir(), "gallery");
        dir.mkdirs();
        // A blank 64 × 48 RGB image written as a real JPEG, so the upload has a readable picture.
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        File photo = new File(dir, "photo.jpg");
        ImageIO.write(img, "jpg", photo);

        // storage permission: refused, then given
        String write = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The permission is taken back for this part; AppRun granted it at start.
        shadowOf(run.activity.getApplication()).denyPermissions(write);
        func("upload");
        assertEquals(1, shadowOf(run.activity).getLastRequestedPermission().requestCode);
        // -1 is PackageManager.PERMISSION_DENIED for request code 1, which the app answers with
        // its permission error.
        run.activity.onRequestPermissionsResult(1, new String[] {write}, new int[] {-1});
        run.run(100);
        assertEquals(run.activity.getString(R.string.permission_image_upload_err) + " / OK", AppRun.dialogText());
        AppRun.dialog().dismiss();
        func("upload");
        shadowOf(run.activity.getApplication()).grantPermissions(write);
        // 0 is PERMISSION_GRANTED; the app then opens the picker that pick answers.
        run.activity.onRequestPermissionsResult(1, new String[] {write}, new int[] {0});
        pick(photo);
        shown("/DocShare/download.jpeg");
        assertTrue(run.web.requests().toString().contains("GET /doc/1/page1.jpeg"));
        assertTrue(run.web.requests().toString().contains("POST /Main/uploader/"));
        // The server turns the upload into a page document, and its page-info URL goes to the
        // others, starting at page 0.
        assertEquals("Url: " + run.web.baseUrl() + "/doc/1/" + WebServerStub.PAGE_INFO_NAME, line(sent("WEBESCORT"), 2));
        assertEquals("Page: 0", line(sent("WEBESCORT_PAGE_INFO"), 2));
        // An uploaded picture has no PDF, so the PDF tool only tells the user so.
        click("8");     // the picture has no PDF
        run.run(300);
        assertTrue(AppRun.texts(run.activity.getWindow().getDecorView())
                .contains(run.activity.getString(R.string.doc_share_not_install_pdf)));

        // Each refused file tests one check: wrong extension, an empty file, bytes that are no
        // image, and a size one byte over the limit.
        File text = new File(dir, "notes.txt");
        Files.write(text.toPath(), new byte[] {1});
        assertUploadError(text, run.activity.getString(R.string.doc_share_image_up_err_invalid_file_extension));
        File empty = new File(dir, "empty.png");
        empty.createNewFile();
        assertUploadError(empty, run.activity.getString(R.string.doc_share_image_up_err_failed_read_file));
        File broken = new File(dir, "broken.jpg");
        Files.write(broken.toPath(), new byte[] {1, 2, 3});
        assertUploadError(broken, run.activity.getString(R.string.doc_share_image_up_err_failed_read_file));
        File big = new File(dir, "big.gif");
        Files.write(big.toPath(), new byte[1024 * 1024 + 1]);
        assertUploadError(big, run.activity.getString(R.string.doc_share_image_up_err_file_size_too_large, 1));
        run.web.stop();
        assertUploadError(photo, run.activity.getString(R.string.doc_share_image_up_err_failed_up_file));
        func("page");
        click("3");     // reloading the page image fails too
        shown(run.activity.getString(R.string.doc_share_internal_err, 14));

        // the right is lost while the user is choosing
        func("upload");
        // The picker is left open while the core moves the owner right to the other member; the
        // result arriving afterwards is refused.
        Intent get = shadowOf(run.activity).getNextStartedActivityForResult().intent;
        ConferenceStub.changeOwner("user2");
        run.run(300);
        shadowOf(run.activity).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Gallery.uri(photo)));
        run.run(800);
        assertTrue(AppRun.texts(run.activity.getWindow().getDecorView())
                .contains(run.activity.getString(R.string.doc_share_image_up_err_no_authority)));
    }

    /**
     * The upload result comes back asynchronously, hence the wait of up to 8 s for a dialog before
     * its text is compared.
     */
    private void assertUploadError(File file, String message) {
        upload(file);
        run.runUntil(() -> AppRun.dialog() != null, 8000);
        assertEquals(message + " / OK", AppRun.dialogText());
        AppRun.dialog().dismiss();
    }

    /** Function menu "upload", then the gallery hands back the file. */
    private void upload(File file) {
        func("upload");
        pick(file);
    }

    /**
     * Takes the picker intent the app started and answers it with the file's gallery URI.
     */
    private void pick(File file) {
        Intent get = shadowOf(run.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        Uri uri = Gallery.uri(file);
        // The supplier opens the file when the resolver calls it; FileInputStream's checked
        // IOException is wrapped because a supplier cannot throw it.
        shadowOf(run.activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        shadowOf(run.activity).receiveResult(get, Activity.RESULT_OK, new Intent().setData(uri));
        run.run(200);
    }

    /** The gallery app's provider as the picker's result names it: display name and size of a file. */
    public static class Gallery extends ContentProvider {
        static final String AUTHORITY = "gallery.example";

        /**
         * The authority is followed by the absolute path, so uri.getPath() in query gives that
         * path back, e.g. ".../gallery/photo.jpg".
         */
        static Uri uri(File f) {
            return Uri.parse("content://" + AUTHORITY + f.getAbsolutePath());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File f = new File(uri.getPath());
            MatrixCursor c = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // With the projection {DISPLAY_NAME, SIZE} and photo.jpg, the row is {"photo.jpg",
                // its length in bytes}.
                row[i] = projection[i].equals(OpenableColumns.SIZE) ? f.length() : f.getName();
            }
            c.addRow(row);
            return c;
        }

        /**
         * True lets Robolectric set the provider up; the other operations return empty values
         * because the app only queries.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Drawing with pen and eraser as set in the drawing settings (105), with the pointer mode. */
    @Test
    public void ownerDraws() throws Exception {
        run = new AppRun();
        // Pointer mode is switched on for the room, but this test only draws with pen and eraser.
        run.room.flag("DOCSHAREMODE", "Y").flag("MODE_SMARTPHONE_DOCSHARE_POINTER", "Y").param("OWNER", AppRun.USER)
                .param("DOCSHARE_DEFAULT_URL", run.web.baseUrl() + "/Main");
        run.enterRoom();
        openDocShare();
        // Entering drawing mode sends PaintMode TRUE and one sizing text, and the menu item turns
        // into "quit drawing".
        func("draw");
        assertEquals("PaintMode: TRUE", line(sent("WEBESCORT_PMODE"), 2));
        assertEquals(1, sent("WEBESCORT_SIZING").size());
        assertEquals(run.activity.getString(R.string.func_quit_drawing),
                ((TextView) run.activity.getWindow().getDecorView().findViewWithTag("draw")
                        .findViewWithTag(FunctionMenuLayout.TAG_ITEM_TEXT)).getText());

        // The drawing settings open in the popup container (105); the back tag closes it and
        // leaves it empty.
        click("9");     // drawing settings: switch to the eraser
        assertEquals(105, AppRun.screenId(run.popupFragment()));
        View popup = run.popupFragment().getView();
        AppRun.byTag(popup, "eraser").performClick();
        AppRun.byTag(popup, "back").performClick();
        run.run(300);
        assertEquals(null, run.popupFragment());
        // Eraser strokes go out as width 10 in a near-white color; the color text is compared
        // exactly as sent, spaces included.
        stroke();
        assertEquals("Width: 10", line(sent("WEBWBRD_DATA"), 3));
        assertEquals("Color: 250, 250, 250", line(sent("WEBWBRD_DATA"), 4));
        // Back to the pen: width 5 in blue.
        click("50");    // pen
        stroke();
        assertEquals("Width: 5", line(sent("WEBWBRD_DATA"), 3));
        assertEquals("Color: 0,0,255", line(sent("WEBWBRD_DATA"), 4));
        click("10");    // clear
        assertEquals(1, sent("WEBWBRD_CLEAR").size());

        // page tools end drawing after the user agrees
        func("page");
        ((AlertDialog) AppRun.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.run(300);
        assertEquals("PaintMode: FALSE", line(sent("WEBESCORT_PMODE"), 2));
        assertEquals(1, sent("WEBESCORT_CLEAR").size());
        // tool asserts presence, so this only checks that the URL tool now shows.
        tool("5");
    }

    /**
     * One touch stroke from (10, 10) to (80, 90) over 100 ms on the WebView, then 100 ms for the
     * app to send it.
     */
    private void stroke() {
        long t = android.os.SystemClock.uptimeMillis();
        DrawableWebView wv = webView();
        wv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        wv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 90, 0));
        wv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 80, 90, 0));
        run.run(100);
    }

    /**
     * Seminar room: the core decides who may share (no speech right, already shared, granted), and
     * a webinar participant is shown the whiteboard (113) when the layout names it.
     */
    @Test
    public void seminarStartAndWebinarWhiteboard() throws Exception {
        run = new AppRun();
        // Category 1 with webinar mode and another member as owner: the core, not the app, decides
        // whether this user may start sharing.
        run.room.flag("DOCSHAREMODE", "Y").flag("MODE_WEBINAR", "Y").param("CATEGORY", "1").param("OWNER", "user2")
                .param("DOCSHARE_DEFAULT_URL", run.web.baseUrl() + "/Main");
        ConferenceStub.enter("user2", "花子", "S0");
        ConferenceStub.startSpeech("user2");
        run.enterRoom();
        View decor = run.activity.getWindow().getDecorView();
        AppRun.byTag(decor, "doc").performClick();
        run.run(500);
        // The start request reaches the core once, and the core's refusal keeps the room screen.
        assertEquals(1, ConferenceStub.count("LiveOnCoreStartDocShare"));
        assertTrue(AppRun.texts(decor).contains(run.activity.getString(R.string.doc_share_no_authority)));
        assertEquals(103, run.screen());

        // A free message from the main user switches a participant to the whiteboard; its numbers
        // are sent exactly as given here.
        ConferenceStub.freeMessageData("user2", 10059, 5, "0:1:0");
        run.runUntil(() -> run.screen() == 113, 3000);
        // the main user shares: a participant opens it and asks for its state
        ConferenceStub.docShareStart("user2");
        run.run(200);
        int n = sent("WEBESCORT_REQUEST").size();
        AppRun.byTag(decor, "doc").performClick();
        run.runUntil(() -> run.screen() == 104, 3000);
        assertEquals(n + 1, sent("WEBESCORT_REQUEST").size());
        ConferenceStub.docShareStop("user2");
        // Stopping the share and a second free message bring the participant back to the room
        // screen.
        ConferenceStub.freeMessageData("user2", 10059, 5, "1:-1:0");
        run.runUntil(() -> run.screen() == 103, 3000);

        // given the speech right, the participant starts it, and ending it tells the core
        ConferenceStub.nominate("user2", AppRun.USER, true);
        run.runUntil(() -> ConferenceStub.slotOf(AppRun.USER) >= 0, 3000);
        AppRun.byTag(decor, "doc").performClick();
        run.runUntil(() -> run.screen() == 104, 3000);
        run.run(300);
        assertEquals("Url: " + run.web.baseUrl() + "/Main", line(sent("WEBESCORT"), 2));
        func("end");
        run.runUntil(() -> run.screen() == 103, 3000);
        assertEquals(1, ConferenceStub.count("LiveOnCoreStopDocShare"));
    }

    // ---------------------------------------------------------------- helpers

    /** A link the WebView asks its client about. */
    private static WebResourceRequest request(String url) {
        // Only the URL varies; every request is a main-frame GET with a gesture, no redirect and
        // no headers.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    /**
     * Clicks the room's doc icon, waits up to 5 s for 104, then lets the page settle for 200 ms.
     */
    private void openDocShare() {
        AppRun.byTag(run.activity.getWindow().getDecorView(), "doc").performClick();
        run.runUntil(() -> run.screen() == 104, 5000);
        run.run(200);
    }

    /** Opens the function menu from the doc-share icon (or the toolbar's) and clicks its item. */
    private void func(String tag) {
        // The fragment's own menu icon is used when shown, otherwise the toolbar's; one of them
        // must be visible.
        View icon = ReflectionHelpers.getField(run.mainFragment(), "m_ivFuncMenuIcon");
        if (icon.getVisibility() != View.VISIBLE) {
            icon = ReflectionHelpers.getField(toolBar(), "funcMenuIcon");
        }
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        run.run(400);
        View item = AppRun.byTag(run.activity.getWindow().getDecorView(), tag);
        // The id check makes the helper fail rather than click another view that carries the same
        // tag.
        assertEquals(104, item.getId());
        item.performClick();
        run.run(200);
    }

    private ToolBarLayout toolBar() {
        // The doc-share toolbar, read from the main fragment by reflection; it only exists while
        // 104 is shown.
        return ReflectionHelpers.getField(run.mainFragment(), "m_lToolBar");
    }

    /** A button of the doc-share toolbar. */
    private View tool(String tag) {
        // getToolMenuItem gives null for a tool not on the bar, so the assertion names the missing
        // tag.
        View v = toolBar().getToolMenuItem(tag);
        assertNotNull("no tool " + tag, v);
        return v;
    }

    private void click(String tag) {
        tool(tag).performClick();
        run.run(200);
    }

    /** Waits until the page the doc-share WebView shows holds the text. */
    private void shown(String part) {
        // The WebView may not exist yet while the screen is still switching, hence the null checks
        // before its content is read.
        run.runUntil(() -> {
            DrawableWebView wv = webView();
            return wv != null && shadowOf(wv).getLastLoadDataWithBaseURL() != null
                    && shadowOf(wv).getLastLoadDataWithBaseURL().data.contains(part);
        }, 8000);
    }

    private DrawableWebView webView() {
        // A DrawableWebView; its m_pathArray holds the strokes drawn on the page.
        return ReflectionHelpers.getField(run.mainFragment(), "m_webView");
    }

    /** The doc-share texts the app sent through the core, of one type. */
    private static List<String> sent(String type) {
        List<String> out = new ArrayList<>();
        for (ConferenceStub.Call c : ConferenceStub.calls()) {
            // The "\r\n" after the type keeps "WEBESCORT" from also matching "WEBESCORT_STOP" or
            // "WEBESCORT_CLEAR".
            if (c.name.equals("LiveOnCoreSendDocShareData") && ((String) c.args[0]).startsWith("Type: " + type + "\r\n")) {
                out.add((String) c.args[0]);
            }
        }
        return out;
    }

    /** Line n of the last text. */
    private static String line(List<String> texts, int n) {
        // Uses only the last text of the list; split drops trailing empty strings, so the blank
        // lines at the end are never counted.
        return texts.get(texts.size() - 1).split("\r\n")[n];
    }
}
