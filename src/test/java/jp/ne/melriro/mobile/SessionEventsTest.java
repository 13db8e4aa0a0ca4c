package jp.ne.melriro.mobile;

import static jp.ne.melriro.mobile.ParticipantsTest.message;
import static jp.ne.melriro.mobile.ParticipantsTest.press;
import static jp.ne.melriro.mobile.ParticipantsTest.settle;
import static jp.ne.melriro.mobile.ParticipantsTest.str;
import static jp.ne.melriro.mobile.ParticipantsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import jp.ne.melriro.stubs.ConferenceStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Events that end or change the app user's session from outside: becoming chairman, being
 * pushed out, being made to leave. Each leaving shows its dialog, and its OK logs out and ends
 * the link's session (the accept page opened, the activity finished).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionEventsTest {
    private AppRun run;

    @After
    public void tearDown() {
        if (run != null) run.stop();
    }

    private void enter() throws Exception {
        run = new AppRun();
        run.room.param("OWNER", "u2");
        ConferenceStub.enter("u2", "Bob", "S0");
        run.enterRoom();
    }

    /** The dialog's OK ends the session the link started. */
    private void okLogsOut() {
        press(run, DialogInterface.BUTTON_POSITIVE);
        assertFalse(ConferenceStub.members().contains(AppRun.USER));
        assertTrue(run.activity.isFinishing());
        Intent browser = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(run.entryUrl + "/accept_url.php?msg=1", String.valueOf(browser.getData()));
    }

    @Test
    public void chairmanHandedOverThenPushedOut() throws Exception {
        enter();
        ConferenceStub.changeOwner(AppRun.USER);
        settle();
        assertEquals(str(run, R.string.owner_msg), toast(run));

        ConferenceStub.pushOut();
        settle();
        assertEquals(str(run, R.string.push_out_msg), message());
        assertFalse(ConferenceStub.members().contains(AppRun.USER));
        okLogsOut();
    }

    @Test
    public void madeToLeaveByChairman() throws Exception {
        enter();
        ConferenceStub.forceLeave("u2");
        settle();
        assertEquals(str(run, R.string.force_leave_eject, "Bob"), message());
        okLogsOut();
    }
}
