/*
 * Tests the detail settings, log settings and log list popups, and the log files the app writes.
 * Each test starts from the launcher via open(), which taps through the popup cells to the screen
 * under test, then drives views found by tag and reads back dialogs, texts, the "log" preferences
 * and the files in the log folder. Earlier sessions are faked by writing files with fixed names
 * through oldLog(), so the count limit and the list order can be checked against known names.
 * Because LogFileManager keeps its settings in statics, tearDown restores them after every test.
 */
package jp.ne.melriro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ne.melriro.data.repository.LogFileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Detail settings (114), log settings (115) and the log list (116), opened from the connection
 * settings' "set" button, and the log files LogFileManager writes in external Documents/log.
 */
@RunWith(RobolectricTestRunner.class)
public class LogTest {
    private AppRun run;
    /**
     * The folder LogFileManager writes to: the log folder under the app's external Documents
     * folder.
     */
    private File dir;

    @Before
    public void setUp() throws IOException {
        run = new AppRun();
        dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "log");
    }

    @After
    public void tearDown() {
        // LogFileManager's settings are statics that outlive the test: back to the defaults.
        LogFileManager.setLogEnable(true);
        // The count limit is set as a string, the same form the settings dialog stores.
        LogFileManager.setLogFileCountMax("10");
        run.stop();
    }

    /** A log file of an earlier session, log_20240101_0000nn.txt. */
    private File oldLog(int n, byte[] data) throws Exception {
        // The folder may not exist yet in a fresh test environment.
        dir.mkdirs();
        // "%02d" pads n to two digits, so n=7 ends the name in 000007.txt, and the names sort in n
        // order.
        File f = new File(dir, String.format("log_20240101_0000%02d.txt", n));
        Files.write(f.toPath(), data);
        return f;
    }

    /** Starts from the launcher (101) and opens the popup: 114, then 115 or 116 from its cells. */
    private void open(int screen) {
        run.start(AppRun.launcher(), 0);
        // The popup is opened from the main fragment, so the launcher screen has to be showing
        // first.
        run.runUntil(() -> run.screen() == 101, 10000);
        tap(run.mainFragment().getView(), "set");
        assertEquals(114, AppRun.screenId(run.popupFragment()));
        // 115 is reached from the "log_set" cell and 116 from "log_list"; any other value ends on
        // 114.
        if (screen != 114) {
            tap(screen == 115 ? "log_set" : "log_list");
        }
        assertEquals(screen, AppRun.screenId(run.popupFragment()));
    }

    private void tap(Object tag) {
        tap(run.popupFragment().getView(), tag);
    }

    private void tap(View root, Object tag) {
        View v = AppRun.byTag(root, tag);
        // Fails with the tag's name rather than a NullPointerException when the view is absent.
        assertTrue("no view " + tag, v != null);
        v.performClick();
        run.run(200);
    }

    private List<String> texts() {
        return AppRun.texts(run.popupFragment().getView());
    }

    private String pref(String key) {
        // Reads the string the app stored under the key in the "log" preferences, or null if
        // nothing was stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("log", Context.MODE_PRIVATE).getString(key, null);
    }

    private String str(int id, Object... args) {
        return run.activity.getString(id, args);
    }

    private List<String> files() {
        String[] names = dir.list();
        // dir.list() returns null when the folder does not exist, which counts here as no files.
        List<String> out = names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
        // Natural order: with the fixed-width names this puts the oldest file first.
        out.sort(null);
        return out;
    }

    private AlertDialog dialog() {
        return (AlertDialog) AppRun.dialog();
    }

    private String message() {
        // Returns "" when no dialog is showing, so an assertEquals on the message fails cleanly
        // instead of throwing.
        return AppRun.dialog() == null ? "" : ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void ok() {
        // Presses the positive button, then lets the app process the click before the test reads
        // the next state.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run.run(200);
    }

    // ---------------------------------------------------------------------------------------------

    @Test
    public void detailSettingsLeadToLogSettingsAndLogList() {
        // The detail screen must show its title and the log, log list and settings cells.
        open(114);
        assertTrue(texts().containsAll(Arrays.asList(str(R.string.detail_setting), str(R.string.detail_set_log),
                str(R.string.detail_set_log_list), str(R.string.detail_set_setting))));
        tap("log_set");
        assertEquals(115, AppRun.screenId(run.popupFragment()));
        tap("back");
        assertEquals(114, AppRun.screenId(run.popupFragment()));
        tap("log_list");
        assertEquals(116, AppRun.screenId(run.popupFragment()));
        tap("back");
        assertEquals(114, AppRun.screenId(run.popupFragment()));
        // Back on 114 closes the popup entirely and leaves the launcher screen showing.
        tap("back");
        assertNull(run.popupFragment());
        assertEquals(101, run.screen());
    }

    @Test
    public void logSettingsGovernTheFilesTheAppWrites() throws Exception {
        for (int i = 0; i < 25; i++) {
            // Files 0 to 23 are empty and file 24 holds 1024 * 1024 * 3 / 2 = 1572864 bytes, so
            // the screen shows 25 of 10 files and 1.50 of 10 for the size.
            oldLog(i, new byte[i == 24 ? 1024 * 1024 * 3 / 2 : 0]);
        }
        open(115);
        // The texts go into the message so a failure shows what the screen held.
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("25 / 10", "1.50 / 10")));
        assertTrue(((SwitchCompat) AppRun.byTag(run.popupFragment().getView(), "log")).isChecked());

        // The count picker offers 10, 20 and 30 with the current 10 checked.
        tap("log_save_count");
        ListView items = dialog().getListView();
        assertEquals(Arrays.asList("10", "20", "30"), AppRun.texts(items));
        assertEquals(0, items.getCheckedItemPosition());
        // Picking position 1, "20", closes the dialog at once, stores "20" and updates the shown
        // limit.
        items.performItemClick(null, 1, 1);
        run.run(200);
        assertNull(AppRun.dialog());
        assertEquals("20", pref("logFileCount"));
        assertTrue(texts().contains("25 / 20"));

        // A link that enters a room starts a log file (here one that lacks the room, which the app
        // logs before it refuses it); the 6 oldest files go, 20 are kept.
        brokenEnterLink();
        List<String> names = files();
        // 25 old files plus the new one make 26; with the limit at 20 the six oldest, 000000 to
        // 000005, are removed.
        assertEquals(20, names.size());
        assertEquals("log_20240101_000006.txt", names.get(0));
        // The new file's name sorts after the earlier-session names, so it is last.
        String written = names.get(19);
        assertTrue(written, written.matches("log_[0-9]{8}_[0-9]{6}\\.txt"));
        String text = new String(Files.readAllBytes(new File(dir, written).toPath()), StandardCharsets.UTF_8);
        // The first line the app logs is device and app info, with the model, the OS release and
        // "3.8.0" as the expected version.
        assertTrue(text, text.contains("[INFO] " + run.activity.getString(R.string.log_device_app_info,
                android.os.Build.MODEL, android.os.Build.VERSION.RELEASE, "3.8.0")));
        assertTrue(text, text.contains("[ERROR] " + str(R.string.log_scheme_param_no_required, "{")));
        // The link carried the password, yet it must not appear in the log.
        assertFalse(text, text.contains(AppRun.PASSWORD));
    }

    @Test
    public void loggingOffWritesNoLogFile() {
        open(115);
        // Tapping the switch turns logging off, stored as the string "false".
        tap("log");
        assertEquals("false", pref("logEnable"));
        brokenEnterLink();
        assertEquals(new ArrayList<String>(), files());
    }

    /** Hands the running app a link to enter a room that lacks the room id; the app refuses it. */
    private void brokenEnterLink() {
        // Drops the "&r=" room parameter from a normal enter link.
        run.controller.newIntent(AppRun.view(run.enterLink("").replace("&r=" + AppRun.ROOM, "")));
        run.run(500);
        // The refusal shows the same parameter dialog that linkErrors in LinkTest expects.
        assertEquals(str(R.string.login_error_parameter_invalid, 1), message());
    }

    @Test
    public void logListViewCopyShareSelectDelete() throws Exception {
        for (int i = 1; i <= 3; i++) {
            // Each file holds "session n\n", 10 bytes, which the list shows as 0.01 KB (10 / 1024
            // rounded) and the share query reports as size 10.
            oldLog(i, ("session " + i + "\n").getBytes(StandardCharsets.UTF_8));
        }
        open(116);
        String del = str(R.string.log_list_btn_delete);
        // Each row gives name without .txt, size and a delete button, newest first.
        assertEquals(Arrays.asList("log_20240101_000003", "0.01 KB", del, "log_20240101_000002", "0.01 KB", del,
                "log_20240101_000001", "0.01 KB", del), AppRun.texts(list()));

        // A tap on row 0 opens the newest file, 000003, showing its name and contents.
        row(0).performClick();
        run.run(200);
        assertTrue(texts().containsAll(Arrays.asList("log_20240101_000003", "session 3\n")));
        menu(str(R.string.log_menu_copy));
        ClipboardManager cm = (ClipboardManager) run.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("session 3\n", cm.getPrimaryClip().getItemAt(0).getText().toString());
        menu(str(R.string.log_menu_share));
        // Sharing from the viewer hands on just that one file.
        assertEquals(Arrays.asList("log_20240101_000003.txt 10"), shared());
        tap("back");
        assertTrue(texts().contains(str(R.string.log_title_list)));

        // A long click enters select mode; select all then shares all three in list order.
        row(1).performLongClick();
        run.run(200);
        tap("select_all");
        tap("share");
        assertEquals(Arrays.asList("log_20240101_000003.txt 10", "log_20240101_000002.txt 10",
                "log_20240101_000001.txt 10"), shared());
        // Delete asks for confirmation first; after OK all files are gone.
        tap("delete");
        assertEquals(str(R.string.log_list_delete), message());
        ok();
        assertEquals(new ArrayList<String>(), files());
        assertTrue(texts().contains(str(R.string.log_list_no_log)));
        assertNull(AppRun.byTag(run.popupFragment().getView(), "menu"));
        // With the list empty the menu button is removed and the delete button hidden.
        assertFalse(AppRun.byTag(run.popupFragment().getView(), "delete").isShown());
    }

    @Test
    public void logListErrors() throws Exception {
        File[] f = new File[4];
        for (int i = 1; i <= 3; i++) {
            f[i] = oldLog(i, ("session " + i + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // Robolectric now fails to start an intent no activity resolves, so the share has no
        // taker.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // no app takes a share
        open(116);
        // In select mode a tap flips a row: with none selected, share and delete do nothing.
        row(0).performLongClick();
        run.run(200);
        // The long click selected row 0; this tap clears it, leaving none selected, so the share
        // and delete taps open no dialog.
        row(0).performClick();
        run.run(200);
        tap("share");
        tap("delete");
        assertNull(AppRun.dialog());
        // Selecting row 0 again lets share run, and with no taker the app shows its no-app
        // message.
        row(0).performClick();
        run.run(200);
        tap("share");
        assertEquals(str(R.string.log_list_no_share_app_msg), message());
        ok();

        // The selected file went away behind the list: deleting it fails, the list is read again.
        assertTrue(f[3].delete());
        // Row 0 is 000003, whose file was removed above: the confirmed delete fails and the list
        // is reloaded with two rows.
        tap("delete");
        ok();
        assertEquals(str(R.string.log_list_error_delete), message());
        ok();
        assertEquals(2, list().getAdapter().getCount());

        // Back leaves select mode; opening a file that went away fails and the list is read again.
        tap("back");
        // After the reload row 0 is 000002; its file goes too, so opening it fails and only 000001
        // is left.
        assertTrue(f[2].delete());
        row(0).performClick();
        run.run(200);
        assertEquals(str(R.string.log_list_error_get_file), message());
        ok();
        assertEquals(Arrays.asList("log_20240101_000001", "0.01 KB", str(R.string.log_list_btn_delete)),
                AppRun.texts(list()));
    }

    private ListView list() {
        return (ListView) AppRun.byTag(run.popupFragment().getView(), "log_list");
    }

    /** The first page of a row of the list, the one a tap opens. */
    private View row(int i) {
        // Climbs two levels from the file name view to the row's first page, the view that takes
        // the tap.
        return (View) list().getChildAt(i).findViewById(R.id.log_file_name).getParent().getParent();
    }

    /** Picks an item of the popup menu the menu button shows. */
    private void menu(String title) {
        tap("menu");
        // The menu button shows a popup window whose content is a list; its items are matched by
        // their text.
        ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (title.equals(lv.getAdapter().getItem(i).toString())) {
                lv.performItemClick(null, i, i);
                run.run(200);
                return;
            }
        }
        // Reached only when no item has that title.
        throw new AssertionError("no menu item " + title);
    }

    /** The names and sizes of the files the started share intent hands on through the FileProvider. */
    private List<String> shared() {
        // Expects one ACTION_SEND_MULTIPLE intent of type text/plain, even when a single file is
        // shared.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        assertEquals("text/plain", intent.getType());
        List<String> out = new ArrayList<>();
        for (Uri uri : intent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            assertEquals("jp.ne.melriro.mobile.fileprovider", uri.getAuthority());
            // Each stream URI is queried through the app's content resolver for its display name
            // and size, giving entries such as "log_20240101_000003.txt 10".
            try (Cursor c = run.activity.getContentResolver().query(uri, null, null, null, null)) {
                c.moveToFirst();
                out.add(c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + " "
                        + c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
            }
        }
        return out;
    }
}
