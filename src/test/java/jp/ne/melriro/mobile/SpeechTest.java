package jp.ne.melriro.mobile;

import static jp.ne.melriro.mobile.ParticipantsTest.message;
import static jp.ne.melriro.mobile.ParticipantsTest.press;
import static jp.ne.melriro.mobile.ParticipantsTest.settle;
import static jp.ne.melriro.mobile.ParticipantsTest.str;
import static jp.ne.melriro.mobile.ParticipantsTest.tapOp;
import static jp.ne.melriro.mobile.ParticipantsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ImageView;

import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.stubs.ConferenceStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Speaking turns: asking to speak, cancelling and stopping in a seminar room, the webinar
 * viewer, the many-meeting speak request, and the operator–customer call with hold.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    private AppRun run;

    @After
    public void tearDown() {
        if (run != null) run.stop();
    }

    /** A seminar room chaired by "boss", whom the app's user joins as a participant. */
    private void seminar() throws Exception {
        run = new AppRun();
        run.web.addUser("boss", "x", "Boss");
        run.room.param("CATEGORY", "1").param("OWNER", "boss").flag("USERLISTMODE", "Y")
                .member("boss", "S0", true).member(AppRun.USER, "S0", false);
        ConferenceStub.enter("boss", "Boss", "S0");
    }

    /**
     * The list's reserve button reserves, cancels and, once the chair permits, stops the speech;
     * the chair's cancel and the core's failure answers come back as messages.
     */
    @Test
    public void seminarReserveCancelAndStop() throws Exception {
        seminar();
        run.enterRoom();
        tapOp(run, "lst");
        Button button = (Button) run.popupFragment().getView().findViewWithTag(ListFragment.TAG_BTN_RESERVE);
        assertEquals(str(run, R.string.list_speech_reserve), button.getText().toString());

        button.performClick();
        settle();
        assertEquals(1, ConferenceStub.count("LiveOnCoreSpeechReserve"));
        assertEquals(str(run, R.string.reserve_success), toast(run));
        assertEquals(str(run, R.string.list_reserve_cancel), button.getText().toString());
        assertTrue(ConferenceStub.deliveries("boss").toString().contains("OnSpeechReserve[user1"));

        button.performClick();
        settle();
        assertEquals(AppRun.USER, ConferenceStub.lastCall("LiveOnCoreSpeechReserveCancel").args[0]);
        assertEquals(str(run, R.string.list_speech_reserve), button.getText().toString());

        // Reserve again; the chair permits, so the app's user speaks until it stops.
        button.performClick();
        settle();
        ConferenceStub.nominate("boss", AppRun.USER, false);
        settle();
        assertTrue(ConferenceStub.slotOf(AppRun.USER) >= 0);
        assertEquals(str(run, R.string.nominate_speech_granted), toast(run));
        assertEquals(str(run, R.string.list_end_speech), button.getText().toString());
        button.performClick();
        settle();
        assertEquals(-1, ConferenceStub.slotOf(AppRun.USER));
        assertEquals(str(run, R.string.list_speech_reserve), button.getText().toString());

        // The chair cancels a reservation.
        button.performClick();
        settle();
        ConferenceStub.cancelReserve("boss", AppRun.USER);
        settle();
        assertEquals(str(run, R.string.reserve_cancel), toast(run));
        assertEquals(str(run, R.string.list_speech_reserve), button.getText().toString());

        // The core refuses: too many reservations (a message), then a system error (a dialog).
        ConferenceStub.answerNextReserve(LiveOn.ME_RES_RSV_MAXOVER);
        button.performClick();
        settle();
        assertEquals(str(run, R.string.reserve_speaker_max), toast(run));
        assertEquals(str(run, R.string.list_speech_reserve), button.getText().toString());
        ConferenceStub.answerNextReserve(LiveOn.ME_RES_RSV_SYSTEM_ERROR);
        button.performClick();
        settle();
        assertEquals(str(run, R.string.reserve_system_err), message());
    }

    /**
     * Webinar participant: until the chair is there the reserve button only says so; then its
     * dialog reserves and cancels, and the chair's screen-switch message (10059) moves the
     * viewer's screen, a malformed one leaving it where it is.
     */
    @Test
    public void webinarViewerReservesAndFollowsChair() throws Exception {
        seminar();
        run.room.flag("MODE_WEBINAR", "Y").flag("MODE_WEBINAR_RESERVE_BTN", "Y").param("DOCSHARE_DEFAULT_URL", run.entryUrl);
        run.enterRoom();
        assertTrue(AppRun.texts(run.mainFragment().getView()).contains(str(run, R.string.webinar_please_wait)));
        tapOp(run, "reserve");
        assertEquals(str(run, R.string.webinar_cannot_reserve), toast(run));
        assertEquals(0, ConferenceStub.count("LiveOnCoreSpeechReserve"));

        ConferenceStub.changeOwner("boss");
        settle();
        assertFalse(AppRun.texts(run.mainFragment().getView()).contains(str(run, R.string.webinar_please_wait)));
        tapOp(run, "reserve");
        assertEquals(str(run, R.string.reserve_dialog_reserve), message());
        press(run, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, ConferenceStub.count("LiveOnCoreSpeechReserve"));
        tapOp(run, "reserve");
        assertEquals(str(run, R.string.reserve_dialog_cancel), message());
        press(run, DialogInterface.BUTTON_POSITIVE);
        assertEquals(AppRun.USER, ConferenceStub.lastCall("LiveOnCoreSpeechReserveCancel").args[0]);

        // video hidden + whiteboard, video sub + document share, then video main again.
        String[] layouts = {"0:1:0", "2:0:0", "1:0", "1:-1:0"};
        int[] screens = {113, 104, 104, 103};
        for (int i = 0; i < layouts.length; i++) {
            ConferenceStub.freeMessageData("boss", 10059, layouts[i].length(), layouts[i]);
            settle();
            assertEquals(layouts[i], screens[i], run.screen());
        }
    }

    /**
     * Many-meeting room (category 2): the mic button asks the core to speak and stops again; with
     * the room's speaker limit reached the request is refused with its message.
     */
    @Test
    public void manyMeetingSpeakRequest() throws Exception {
        run = new AppRun();
        run.room.param("CATEGORY", "2").flag("MODE_SMARTPHONE_SUPPORT_LOGINREQSTR", "Y").param("MODE_MANY_MTG_SPEAKER", "1");
        ConferenceStub.enter("u2", "Bob", "S0");
        run.enterRoom();
        ImageView mic = (ImageView) run.activity.getWindow().getDecorView().findViewWithTag("mic");
        tapOp(run, "mic");
        assertEquals(1, ConferenceStub.count("LiveOnCoreManyMtgStartReq"));
        assertEquals(str(run, R.string.many_mtg_start_speaking), toast(run));
        assertEquals(R.drawable.many_speaker_on, shadowOf(mic.getDrawable()).getCreatedFromResId());
        tapOp(run, "mic");
        assertEquals(1, ConferenceStub.count("LiveOnCoreManyMtgStopSend"));
        assertEquals(str(run, R.string.many_mtg_stop_speaking), toast(run));
        assertEquals(R.drawable.many_speaker_off, shadowOf(mic.getDrawable()).getCreatedFromResId());

        // Bob takes the only speaker place: the next request is refused.
        ConferenceStub.manyMtgStart("u2");
        tapOp(run, "mic");
        assertEquals(2, ConferenceStub.count("LiveOnCoreManyMtgStartReq"));
        assertEquals(str(run, R.string.many_mtg_limit_error), toast(run));
        assertEquals(R.drawable.many_speaker_off, shadowOf(mic.getDrawable()).getCreatedFromResId());
    }

    /** A customer (call user type 2) in a call with operator "op1", who is speaking. */
    private void call() throws Exception {
        run = new AppRun();
        run.room.param("OWNER", "op1").param("MODE_CALL_USER_TYPE", "2").flag("MODE_HOLD", "Y");
        ConferenceStub.enter("op1", "Operator", "S0");
        ConferenceStub.startSpeech("op1");
        run.enterRoom();
    }

    /**
     * Hold stops the customer's video and the operator's video reception and tells the core;
     * release restarts them; after the operator ends the call, its speech stopping makes the
     * customer leave at once, ending the call with the operator.
     */
    @Test
    public void customerCallHoldAndEnd() throws Exception {
        call();
        int started = ConferenceStub.count("LiveOnCoreStartVideo");
        assertTrue(started > 0);
        ConferenceStub.hold("op1");
        settle();
        assertEquals(2, ConferenceStub.lastCall("LiveOnCoreSetVideoMode").args[0]);
        assertEquals("op1", ConferenceStub.lastCall("LiveOnCoreHoldStatusHold").args[0]);
        assertTrue(ConferenceStub.count("LiveOnCoreStopVideo") > 0);
        ConferenceStub.holdRelease("op1");
        settle();
        assertFalse(Integer.valueOf(2).equals(ConferenceStub.lastCall("LiveOnCoreSetVideoMode").args[0]));
        assertEquals("op1", ConferenceStub.lastCall("LiveOnCoreHoldStatusRelease").args[0]);
        assertTrue(ConferenceStub.count("LiveOnCoreStartVideo") > started);

        ConferenceStub.endCall("op1");
        ConferenceStub.stopSpeech("op1");
        settle();
        assertEquals("op1", ConferenceStub.lastCall("LiveOnCoreEndCall").args[0]);
        assertFalse(ConferenceStub.members().contains(AppRun.USER));
    }

    /**
     * When the operator leaves while the customer is on hold, the customer stays 30 s (a real-time
     * timer of the app) and then leaves by itself.
     */
    @Test
    public void customerOnHoldLeavesThirtySecondsAfterOperatorGoes() throws Exception {
        call();
        ConferenceStub.hold("op1");
        settle();
        long gone = System.currentTimeMillis();
        ConferenceStub.leave("op1");
        ConferenceStub.changeOwner("");
        run.run(1000);
        assertTrue(ConferenceStub.members().contains(AppRun.USER));
        run.runUntil(() -> !ConferenceStub.members().contains(AppRun.USER), 40000);
        assertTrue(System.currentTimeMillis() - gone >= 30000);
    }
}
