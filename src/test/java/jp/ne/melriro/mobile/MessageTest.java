/*
 * Drives one-to-one messaging through the app harness against the conference core stub, with one
 * other member, Hanako (u2), who enters and speaks. Each test first calls enter, which sets the
 * room's messaging flags or leaves them off, then works the message menu, the inbox and the editor
 * popup. Outgoing text is checked in what the stub delivered to u2. Incoming text comes from the
 * stub's message call.
 */
package jp.ne.melriro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import jp.ne.melriro.stubs.ConferenceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One-to-one messages: the inbox (108) and the editor popup (109). */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * Built fresh in setUp for each test and stopped in tearDown, so no room state carries over
     * between tests.
     */
    private AppRun run;
    /**
     * Set only by enter; badge and the notice and visibility checks search this decor view, so
     * enter must run before them.
     */
    private View root;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private void enter(boolean available) {
        // Both flags are needed to turn messaging on; with false neither is set, and the room
        // starts with messaging off.
        if (available) run.room.flag("SEND_MESSAGE", "Y").flag("MODE_SMARTPHONE_SEND_MESSAGE", "Y");
        run.enterRoom();
        root = run.activity.getWindow().getDecorView();
        // In a normal room, members become known to the app when they speak.
        ConferenceStub.enter("u2", "Hanako", "S0");
        ConferenceStub.startSpeech("u2");
        // Gives the stub's enter and speech events time to reach the app, so Hanako is known
        // before any menu is opened.
        run.run(200);
    }

    private View badge() {
        // Null when the message item shows no badge, which the tests read as no unread message.
        return AppRun.byTag(root.findViewById(R.id.message), "notify");
    }

    /** Types into the editor popup and taps its send button. */
    private void write(String text) {
        View editor = run.popupFragment().getView();
        TextBoxTest.all(editor, EditText.class).get(0).setText(text);
        AppRun.byTag(editor, 2).performClick();
        // Lets the send reach the stub before the caller checks deliveries or the popup.
        run.run(200);
    }

    @Test
    public void pickMemberWriteSendAndReceive() {
        enter(true);
        TextBoxTest.menu(run, "msg");
        assertEquals(108, run.screen());
        AppRun.byTag(run.mainFragment().getView(), 1).performClick();
        run.run(100);
        AlertDialog pick = (AlertDialog) AppRun.dialog();
        ListView members = pick.getListView();
        assertEquals("only the other member is offered", 1, members.getCount());
        members.performItemClick(members.getChildAt(0), 0, 0);
        run.run(300);
        assertEquals(109, AppRun.screenId(run.popupFragment()));
        assertTrue(AppRun.texts(run.popupFragment().getView()).contains("To.Hanako"));

        write("Hello Hanako");
        List<ConferenceStub.Delivery> got = ConferenceStub.deliveries("u2");
        // Other kinds of delivery to u2 are dropped so that index 0 is the sent message.
        got.removeIf(d -> !d.name.equals("OnMessage"));
        // The body is CRLF-separated header lines (type, sender id, sender name, text), closed by
        // a blank line.
        assertEquals("Type: MESSAGE\r\nUserID: user1\r\nSrceUserName: " + AppRun.NAME + "\r\nMessage: Hello Hanako\r\n\r\n",
                got.get(0).args[0]);
        assertNull(run.popupFragment());

        // A message while the inbox is not shown: notice and badge, then the inbox shows it.
        TextBoxTest.menu(run, "main");
        ConferenceStub.message("u2", "Thanks");
        run.run(300);
        assertTrue(AppRun.texts(root).contains(run.activity.getString(R.string.text_box_receive_msg)));
        assertNotNull(badge());
        AppRun.byTag(root, "msg").performClick();
        run.run(300);
        List<String> inbox = AppRun.texts(run.mainFragment().getView());
        assertTrue(inbox.toString(), inbox.contains("Thanks"));
        // The sender line is the time, a newline and the name, e.g. "9:05:07\nHanako".
        assertTrue(inbox.toString(), inbox.stream().anyMatch(t -> t.matches("\\d+:\\d\\d:\\d\\d\nHanako")));
        assertNull(badge());
    }

    @Test
    public void messagingOffReplyAndGoneTarget() {
        enter(false);
        View item = root.findViewById(R.id.message);
        assertEquals(View.GONE, item.getVisibility());

        // A message still arrives and brings the menu item up.
        ConferenceStub.message("u2", "ping");
        run.run(300);
        assertEquals(View.VISIBLE, item.getVisibility());
        TextBoxTest.menu(run, "msg");
        View inbox = run.mainFragment().getView();
        assertFalse("no new messages while messaging is off", AppRun.byTag(inbox, 1).isClickable());

        // Reply goes to the sender; the sender leaves before it is sent.
        AppRun.byTag(inbox, 13).performClick();
        run.run(300);
        assertTrue(AppRun.texts(run.popupFragment().getView()).contains("To.Hanako"));
        // Hanako leaves after the editor opened, so the send in the next step has no target.
        ConferenceStub.leave("u2");
        run.run(200);
        write("pong");
        String notFound = run.activity.getString(R.string.message_err_not_found_user);
        assertTrue(AppRun.texts(root).contains(notFound));
        // The not-found error stops the send, so the core is never asked to send.
        assertNull(ConferenceStub.lastCall("LiveOnCoreSendMessage"));
        // Here the tag is the string "1", not the integer 1 used in the inbox; clicking it closes
        // the editor.
        AppRun.byTag(run.popupFragment().getView(), "1").performClick();
        run.run(300);
        assertNull(run.popupFragment());
        AppRun.byTag(inbox, 13).performClick();
        run.run(300);
        assertNull("no editor for a member who left", run.popupFragment());

        AppRun.byTag(inbox, 14).performClick();
        // After button 14, the inbox shows the no-message text and reply can no longer be clicked.
        assertTrue(AppRun.texts(inbox).contains(run.activity.getString(R.string.message_no_msg)));
        assertFalse(AppRun.byTag(inbox, 13).isClickable());
        // Leaving the inbox hides the item again.
        AppRun.byTag(root, "main").performClick();
        run.run(300);
        assertEquals(View.GONE, item.getVisibility());
    }
}
