package jp.ne.melriro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.ne.melriro.stubs.ConferenceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Text box chat (106) and its history (107), driven from the room as a user would. */
@RunWith(RobolectricTestRunner.class)
public class TextBoxTest {
    private AppRun run;
    private View root;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** Every view of a class under a root, in layout order. */
    static <T extends View> List<T> all(View v, Class<T> c) {
        List<T> out = new ArrayList<>();
        if (c.isInstance(v)) out.add(c.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), c));
        }
        return out;
    }

    /** Passes app time on the main looper (menu animations), however slow the host is. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens (or closes) the left menu from its launcher icon. */
    static void launcher(AppRun run) {
        AppRun.byTag(run.activity.getWindow().getDecorView(), "menu").performClick();
        idle(700);
    }

    /** Opens the left menu and taps the item with the tag. */
    static void menu(AppRun run, String item) {
        launcher(run);
        AppRun.byTag(run.activity.getWindow().getDecorView(), item).performClick();
        run.run(200);
    }

    private void enter(String... flags) {
        for (int i = 0; i < flags.length; i++) run.room.flag(flags[i], "Y");
        run.enterRoom();
        root = run.activity.getWindow().getDecorView();
        ConferenceStub.enter("u2", "Hanako", "S0");
        run.run(200);
    }

    private void send(String text) {
        View tb = run.mainFragment().getView();
        all(tb, EditText.class).get(0).setText(text);
        AppRun.byTag(tb, 13).performClick();
        run.run(100);
    }

    /** Opens the function menu and taps an item ("force", "history"). */
    private void funcItem(String item) {
        AppRun.byTag(root, "func").performClick();
        idle(500);
        AppRun.byTag(root, item).performClick();
        run.run(200);
    }

    private String lastTextBoxTo(String member) {
        List<ConferenceStub.Delivery> d = ConferenceStub.deliveries(member);
        d.removeIf(x -> !x.name.equals("OnTextBoxData"));
        return d.isEmpty() ? null : (String) d.get(d.size() - 1).args[0];
    }

    @Test
    public void sendReceiveAndForceDisplay() {
        enter("TEXTBOXMODE", "MODE_SMARTPHONE_TEXTBOX", "TEXTBOX_SHOW_TIMESTAMP");
        menu(run, "text");
        assertEquals(106, run.screen());
        View tb = run.mainFragment().getView();
        all(tb, EditText.class).get(0).setText("\u3000 ");
        assertFalse("blank input cannot be sent", AppRun.byTag(tb, 13).isEnabled());
        // Replacing a long line counts only the text that the edit leaves.
        all(tb, EditText.class).get(0).setText("a".repeat(200));
        all(tb, EditText.class).get(0).getText().replace(0, 200, "b".repeat(200));
        assertEquals("b".repeat(200), all(tb, EditText.class).get(0).getText().toString());

        send("hello room");
        String sent = lastTextBoxTo("u2");
        assertTrue(sent, sent.startsWith("Type: TEXTBOXMESSAGE\r\nSrceUserID: user1\r\nSrceUserName: " + AppRun.NAME));
        assertTrue(sent, sent.endsWith("Message: hello room\r\n\r\n"));

        ConferenceStub.textBox("u2", "hi Taro");
        run.run(300);
        List<String> texts = AppRun.texts(tb);
        assertTrue(texts.toString(), texts.contains("hi Taro\u3000"));
        assertTrue(texts.toString(), texts.stream().anyMatch(
                t -> t.matches("Hanako \\[\\d{4}/\\d\\d/\\d\\d \\d+:\\d\\d:\\d\\d\\]\u3000")));

        funcItem("force");
        assertEquals("Type: TEXTBOXACTIVEWINDOW\r\nSrceUserID: user1\r\nSrceUserName: " + AppRun.NAME + "\r\n\r\n",
                lastTextBoxTo("u2"));
    }

    @Test
    public void historySavedReadAndDeleted() throws Exception {
        // A work file an earlier session left behind becomes the history at this login.
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        Files.writeString(new File(dir, "TextBoxWork.txt").toPath(),
                "RoomName: Old room\r\nEnterTime: 2024/01/01 10:00:00\r\nUserName: Bob\r\nMessage: old line\r\n");
        enter("TEXTBOXMODE", "MODE_SMARTPHONE_TEXTBOX");
        assertFalse(new File(dir, "TextBoxWork.txt").exists());
        assertTrue(new File(dir, "TextBox.txt").exists());

        menu(run, "text");
        for (int i = 1; i <= 9; i++) ConferenceStub.textBox("u2", "line " + i);
        run.run(300);
        send("tenth");
        // The ten lines are appended to this session's work file when the next line is sent.
        assertFalse(new File(dir, "TextBoxWork.txt").exists());
        send("eleventh");
        String work = Files.readString(new File(dir, "TextBoxWork.txt").toPath());
        assertTrue(work, work.startsWith("RoomName: 会議室\r\nEnterTime: "));
        assertTrue(work, work.contains("UserName: Hanako\r\nMessage: line 1\r\n"));
        assertTrue(work, work.endsWith("UserName: " + AppRun.NAME + "\r\nMessage: tenth\r\n"));

        funcItem("history");
        assertEquals(107, AppRun.screenId(run.popupFragment()));
        View popup = run.popupFragment().getView();
        WebView web = all(popup, WebView.class).get(0);
        assertEquals("<html><body>Old room login:[2024/01/01 10:00:00]<br>Bob <br>old line<br></body></html>",
                shadowOf(web).getLastLoadDataWithBaseURL().data);

        AppRun.byTag(popup, "1").performClick();
        AlertDialog dialog = (AlertDialog) AppRun.dialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.run(200);
        assertFalse(new File(dir, "TextBox.txt").exists());
        String noLog = "<html><body>" + run.activity.getString(R.string.text_box_history_no_log) + "</body></html>";
        assertEquals(noLog, shadowOf(web).getLastLoadDataWithBaseURL().data);

        // Opened again without a file: nothing to show or delete.
        AppRun.byTag(popup, "0").performClick();
        run.run(300);
        assertNull(run.popupFragment());
        funcItem("history");
        popup = run.popupFragment().getView();
        assertEquals(noLog, shadowOf(all(popup, WebView.class).get(0)).getLastLoadDataWithBaseURL().data);
        assertFalse(AppRun.byTag(popup, "1").isClickable());

        // Closed before the loaded history reaches the screen: nothing is applied to the closed popup.
        AppRun.byTag(popup, "0").performClick();
        run.run(300);
        AppRun.byTag(root, "func").performClick();
        idle(500);
        AppRun.byTag(root, "history").performClick();
        run.activity.getSupportFragmentManager().executePendingTransactions();
        AppRun.byTag(run.popupFragment().getView(), "0").performClick();
        run.activity.getSupportFragmentManager().executePendingTransactions();
        run.run(300);
        assertNull(run.popupFragment());
    }

    @Test
    public void incomingLinesWhenTextBoxOffOrHidden() throws Exception {
        // Text box not offered by the room, and history saving disabled.
        enter("TEXTBOX_SAVE_DISABLE");
        View item = root.findViewById(R.id.textbox);
        assertEquals(View.GONE, item.getVisibility());

        // The first line from another member opens the text box and its menu item.
        ConferenceStub.textBox("u2", "line 1");
        run.run(300);
        assertEquals(106, run.screen());
        assertEquals(View.VISIBLE, item.getVisibility());
        AppRun.byTag(root, "func").performClick();
        idle(500);
        assertNotNull(AppRun.byTag(root, "force"));
        assertNull("no history while saving is disabled", AppRun.byTag(root, "history"));

        // Away from the text box, a line gives a toast and badges on the menu and its launcher.
        menu(run, "main");
        launcher(run);
        for (int i = 2; i <= 10; i++) ConferenceStub.textBox("u2", "line " + i);
        run.run(300);
        assertEquals(103, run.screen());
        assertTrue(AppRun.texts(root).contains(run.activity.getString(R.string.text_box_update)));
        assertNotNull(AppRun.byTag(item, "notify"));
        assertNotNull(AppRun.byTag(AppRun.byTag(root, "menu"), "notify"));
        assertFalse(new File(run.activity.getFilesDir(), "TextBoxWork.txt").exists());

        // Another member's force display brings the text box up and clears the badges.
        ConferenceStub.textBoxForce("u2");
        run.run(300);
        assertEquals(106, run.screen());
        assertNull(AppRun.byTag(item, "notify"));
        assertNull(AppRun.byTag(AppRun.byTag(root, "menu"), "notify"));
    }
}
