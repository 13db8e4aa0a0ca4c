/*
 * Plays a remote PC client that sends free-message data to this device, then checks the replies
 * the app sends back and what changes on the device. enter brings u2 in as a speaker, and
 * fromOther injects a message from u2. replies reads the stub's deliveries to u2 for a reply id,
 * which is one above the request id (10041→10042, 10043→10044, 10061→10062). Each reply is
 * recorded as status then data: 0 when carried out, negative values when not. Room flags on
 * run.room must be set before enter.
 */
package jp.ne.melriro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ne.melriro.stubs.ConferenceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * What another member (a remote PC client) does to this device: asks for and changes its settings
 * (10041 / 10043), switches and expands its view (10061), and window sync in flat mode (10030).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
    /**
     * Every request comes from this member, and every reply is read from its deliveries.
     */
    private static final String OTHER = "u2";
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** Enters the room from a link. */
    private void enter() {
        // Enters through a link and waits up to 15 s until the app is in the room.
        run.start(AppRun.view(run.enterLink("")), 0);
        run.runUntil(run::inRoom, 15000);
        ConferenceStub.enter(OTHER, "佐藤花子", "S0");
        ConferenceStub.startSpeech(OTHER);
        run.run(200);
    }

    private void fromOther(int msgId, int size, String data) {
        ConferenceStub.freeMessageData(OTHER, msgId, size, data);
        run.run(100);
    }

    /** The replies with the id the app sent to the other member: "status data" each. */
    private static List<String> replies(int msgId) {
        List<String> list = new ArrayList<>();
        for (ConferenceStub.Delivery d : ConferenceStub.deliveries(OTHER)) {
            // args[0] is the message id; args[2] and args[3] are joined by a space, so a reply
            // with an empty data part reads like "-1 ".
            if (d.name.equals("OnRecvFreeMessageData") && d.args[0].equals(msgId)) {
                list.add(d.args[2] + " " + d.args[3]);
            }
        }
        return list;
    }

    private static String lastReply(int msgId) {
        List<String> list = replies(msgId);
        // Null when no reply with that id has been sent yet, which lets a test check that none was
        // sent.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private void click(int button) {
        ((AlertDialog) AppRun.dialog()).getButton(button).performClick();
        run.run(100);
    }

    @Test
    public void remoteSettingsAnsweredAndChangedAfterConfirmation() {
        // MESSAGE_BOX set to 1 makes the app ask the user before it applies a change.
        run.room.flag("MODE_REMOTESTG", "Y").flag("MODE_REMOTESTG_USER_MESSAGE_BOX", "1");
        enter();
        // Size 1 with empty data asks for the current settings.
        fromOther(10041, 1, "");
        String info = lastReply(10042);
        // Status 0, then the setting lines, each after a newline and a space, starting with type
        // and OS; the mic is reported as 1.
        assertTrue(info, info.startsWith("0 #TYPE=0\n #OS=Android"));
        assertTrue(info, info.contains("\n #MICONOFF=1\n "));

        // A zoom the device does not have is left out.
        fromOther(10043, 1, "#MICONOFF=0\n#ZOOM=100x\n");
        // The zoom line is dropped, so the dialog names only the mic change: its label and the new
        // value OFF.
        String question = AppRun.dialogText();
        assertTrue(question, question.startsWith(run.activity.getString(R.string.remote_setting_alert_title)));
        assertTrue(question, question.contains(" / " + run.activity.getString(R.string.setting_title_mic) + " / OFF / "));
        // No reply is sent until the user confirms.
        assertNull(lastReply(10044));
        click(DialogInterface.BUTTON_POSITIVE);
        run.runUntil(() -> lastReply(10044) != null, 3000);
        // The reply echoes only the applied setting, and the stored mic preference becomes false.
        assertEquals("0 #TYPE=0\n #MICONOFF=0\n \n", lastReply(10044));
        assertEquals("false", AppModule.prefReader("Pref", "mic"));
    }

    @Test
    public void remoteSettingsAppliedAtOnceWithoutMessageBox() {
        run.room.flag("MODE_REMOTESTG", "Y");
        enter();
        fromOther(10043, 1, "#MICONOFF=0\n");
        // Without the message-box flag, no dialog appears: the reply comes at once and a snack
        // bar, read from m_snackbar, confirms it.
        assertNull(AppRun.dialog());
        assertEquals("0 #TYPE=0\n #MICONOFF=0\n \n", lastReply(10044));
        Snackbar toast = ReflectionHelpers.getField(run.activity, "m_snackbar");
        assertEquals(run.activity.getString(R.string.remote_setting_toast_msg),
                ((TextView) toast.getView().findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void remoteSettingRequestsRefused() {
        run.room.flag("MODE_REMOTESTG", "Y").flag("MODE_REMOTESTG_USER_MESSAGE_BOX", "1");
        enter();
        // Size 11 is refused with -1 and no data; so are a change of size 2 and a change whose
        // lines the app does not accept.
        fromOther(10041, 11, "");
        assertEquals("-1 ", lastReply(10042));
        fromOther(10043, 2, "#MICONOFF=0\n");
        assertEquals("-1 ", lastReply(10044));
        fromOther(10043, 1, "#MICONOFF=2\n#VOLUME=5\n");
        assertEquals("-1 ", lastReply(10044));

        // While the user is asked, a second change is refused; the user then declines.
        fromOther(10043, 1, "#MICONOFF=0\n");
        // The second request arrives while the first dialog is still open and gets -4; declining
        // the first then gives -3.
        fromOther(10043, 1, "#MICONOFF=0\n");
        assertEquals("-4 ", lastReply(10044));
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("-3 ", lastReply(10044));

        // In the background no change is taken.
        run.controller.pause();
        // While paused the change is also refused with -3, and the mic preference stays unchanged.
        fromOther(10043, 1, "#MICONOFF=0\n");
        run.controller.resume();
        assertEquals(Arrays.asList("-1 ", "-1 ", "-4 ", "-3 ", "-3 "), replies(10044));
        assertFalse("false".equals(AppModule.prefReader("Pref", "mic")));
    }

    @Test
    public void displayControlExpandsAndSwitchesView() {
        enter();
        // MAIN with DETAIL u2 expands that member on the main screen and answers 0.
        fromOther(10061, 1, "#TYPE=0\n#ACTIVE=MAIN\n#DETAIL=" + OTHER + "\n");
        assertEquals("0 ", lastReply(10062));
        assertTrue(((MainScreen) ReflectionHelpers.getField(run.activity, "m_ms")).isExpandUser(OTHER));

        ConferenceStub.apShareStart(OTHER, 640, 480);
        run.runUntil(() -> run.screen() == 110, 3000);
        // Leaves the share for screen 103 so that the next request has a view to switch back to.
        AppRun.byTag(run.activity.getWindow().getDecorView(), "main").performClick();
        run.run(100);
        assertEquals(103, run.screen());
        // APPSHARE brings back screen 110 while a share runs.
        fromOther(10061, 1, "#TYPE=0\n#ACTIVE=APPSHARE\n");
        assertEquals("0 ", lastReply(10062));
        assertEquals(110, run.screen());
    }

    @Test
    public void displayControlRefusedOrDeferred() {
        enter();
        // No share is running, so APPSHARE is refused; a request without #TYPE and one of size 2
        // are refused too.
        fromOther(10061, 1, "#TYPE=0\n#ACTIVE=APPSHARE\n");
        assertEquals("-1 ", lastReply(10062));
        fromOther(10061, 1, "#ACTIVE=MAIN\n");
        fromOther(10061, 2, "#TYPE=0\n#ACTIVE=MAIN\n");
        assertEquals(Arrays.asList("-1 ", "-1 "), replies(10062));

        // In the background the switch is kept and made when the app comes back.
        ConferenceStub.apShareStart(OTHER, 640, 480);
        run.runUntil(() -> run.screen() == 110, 3000);
        AppRun.byTag(run.activity.getWindow().getDecorView(), "main").performClick();
        run.run(100);
        run.controller.pause();
        fromOther(10061, 1, "#TYPE=0\n#ACTIVE=APPSHARE\n");
        // -2 while paused: the screen stays at 103 until resume, then moves to 110.
        assertEquals("-2 ", lastReply(10062));
        assertEquals(103, run.screen());
        run.controller.resume();
        run.run(100);
        assertEquals(110, run.screen());
    }

    @Test
    public void windowSyncInFlatMode() {
        // Flat mode with this device as owner, and DOCSHARE_DEFAULT_URL set to the entry URL.
        run.room.flag("MODE_FLAT", "Y").param("OWNER", AppRun.USER).param("DOCSHARE_DEFAULT_URL", run.entryUrl);
        enter();
        // The owner tells a new speaker which shared windows are open.
        assertEquals("[10030, " + AppRun.USER + ", 0, 0,5:0:0]", Arrays.toString(
                ConferenceStub.deliveries(OTHER).stream().filter(d -> d.name.equals("OnRecvFreeMessageData"))
                        .findFirst().get().args));

        // The other member, now the owner, opens and closes the shared windows here.
        ConferenceStub.changeOwner(OTHER);
        // Ownership passes to u2, so its window sync is followed here.
        run.run(100);
        ConferenceStub.windowSync(OTHER, "1", "0");
        run.run(100);
        // Each sync carries two values: ("1","0") shows screen 106, ("0","2") screen 104, and
        // ("0","0") back to 103.
        assertEquals(106, run.screen());
        ConferenceStub.windowSync(OTHER, "0", "2");
        run.run(200);
        assertEquals(104, run.screen());
        ConferenceStub.windowSync(OTHER, "0", "0");
        run.run(200);
        assertEquals(103, run.screen());
    }
}
