package jp.ne.melriro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ne.melriro.stubs.ConferenceStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Participant list (199) and moderating a participant from it or from a remote video, with the
 * core stand-in acting as the other members.
 */
@RunWith(RobolectricTestRunner.class)
public class ParticipantsTest {
    private AppRun run;

    @After
    public void tearDown() {
        if (run != null) run.stop();
    }

    // ------------------------------------------------------------------ helpers (also used by the other job tests)

    /**
     * Lets the core thread and the main looper finish what they have queued (the looper's clock
     * moving on 100 ms at a time), without waiting in real time.
     */
    static void settle() {
        for (int i = 0; i < 3; i++) {
            ConferenceStub.drain();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Taps an operation-menu button (its onClick runs whether or not its slide-in has played). */
    static void tapOp(AppRun run, String tag) {
        run.activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
        settle();
    }

    /** Selects a tab of the list popup by its title. */
    static void tab(AppRun run, int titleRes) {
        TabLayout tabs = run.popupFragment().getView().findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (run.activity.getString(titleRes).equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
            }
        }
        settle();
    }

    /** The names shown on the current page of the list popup. */
    static List<String> rows(AppRun run) {
        List<String> out = new ArrayList<>();
        ListView lv = page(run);
        for (int i = 0; i < lv.getChildCount(); i++) {
            out.add(((TextView) lv.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return out;
    }

    /** Taps the row with the name on the current page of the list popup. */
    static void tapRow(AppRun run, String name) {
        ListView lv = page(run);
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.text)).getText().toString())) {
                lv.performItemClick(row, lv.getFirstVisiblePosition() + i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + name + " in " + rows(run));
    }

    /**
     * Long-presses the remote video in view slot viewNum (found through the screen's own hit
     * test), after the host has given the video surface its size as the window would.
     */
    static void longPressVideo(AppRun run, int viewNum) {
        Object model = ReflectionHelpers.getField(ReflectionHelpers.getField(run.mainFragment(), "m_msc"), "m_msm");
        MainSurfaceView surface = find(run.mainFragment().getView(), MainSurfaceView.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
        settle();
        for (int y = 0; y < surface.getHeight(); y += 8) {
            for (int x = 0; x < surface.getWidth(); x += 8) {
                if ((int) ReflectionHelpers.callInstanceMethod(MainScreenModel.class, model, "getTouchedViewNumber",
                        ClassParameter.from(int.class, x), ClassParameter.from(int.class, y)) != viewNum) continue;
                long t = SystemClock.uptimeMillis();
                surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
                t = SystemClock.uptimeMillis();
                surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
                settle();
                return;
            }
        }
        throw new AssertionError("no video " + viewNum);
    }

    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static ListView page(AppRun run) {
        ViewPager vp = run.popupFragment().getView().findViewById(R.id.viewPager);
        for (int i = 0; i < vp.getChildCount(); i++) {
            View c = vp.getChildAt(i);
            if (c instanceof ListView && c.getLeft() == vp.getCurrentItem() * vp.getWidth()) return (ListView) c;
        }
        throw new AssertionError("no list page");
    }

    /** The items of the showing item dialog. */
    static List<String> items() {
        ListView lv = ((AlertDialog) AppRun.dialog()).getListView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(String.valueOf(lv.getAdapter().getItem(i)));
        return out;
    }

    /** Chooses an item of the showing item dialog by its text. */
    static void choose(AppRun run, String item) {
        ListView lv = ((AlertDialog) AppRun.dialog()).getListView();
        int i = items().indexOf(item);
        assertTrue(item + " not in " + items(), i >= 0);
        lv.performItemClick(null, i, i);
        settle();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the showing dialog. */
    static void press(AppRun run, int which) {
        ((AlertDialog) AppRun.dialog()).getButton(which).performClick();
        settle();
    }

    /** The message of the showing dialog. */
    static String message() {
        return ((TextView) AppRun.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The text of the app's toast (its snackbar), or "". */
    static String toast(AppRun run) {
        View v = run.activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    static String str(AppRun run, int res, Object... args) {
        return run.activity.getString(res, args);
    }

    // ------------------------------------------------------------------ tests

    /**
     * Normal room (category 0), the app's user chairing: login enters the room, the list follows
     * members who enter and speak, and eject, screen-share request / stop (from a row) and
     * chairman change (from a video) reach the core, with the core's and members' answers back
     * on screen.
     */
    @Test
    public void listFollowsMembersAndModeratesThem() throws Exception {
        run = new AppRun();
        run.room.param("OWNER", AppRun.USER).flag("USERLISTMODE", "Y").flag("FORCE_LEAVE", "Y")
                .flag("SEND_MESSAGE", "Y").flag("MODE_SMARTPHONE_SEND_MESSAGE", "Y")
                .flag("ASMODE", "Y").flag("MODE_SMARTPHONE_AP_SHARE", "Y").flag("MODE_AS_REQUIRE", "Y");
        run.enterRoom();
        tapOp(run, "lst");
        assertEquals(199, AppRun.screenId(run.popupFragment()));
        assertEquals(Arrays.asList(AppRun.NAME), rows(run));
        tapRow(run, AppRun.NAME);
        assertEquals(null, AppRun.dialog());

        ConferenceStub.enter("u2", "Bob", "S0");
        settle();
        assertEquals("Bob " + str(run, R.string.user_enter_msg), toast(run));
        ConferenceStub.enter("u3", "Carol", "S0");
        ConferenceStub.startSpeech("u2");
        ConferenceStub.startSpeech("u3");
        settle();
        assertEquals(Arrays.asList(AppRun.NAME, "Bob", "Carol"), rows(run));

        // Eject Carol: confirm, the core removes her, and her row goes.
        tapRow(run, "Carol");
        choose(run, str(run, R.string.func_eject));
        assertEquals(str(run, R.string.force_leave_confirm_eject, "Carol"), message());
        press(run, DialogInterface.BUTTON_POSITIVE);
        assertEquals("u3", ConferenceStub.lastCall("LiveOnCoreForceLeave").args[0]);
        assertFalse(ConferenceStub.members().contains("u3"));
        assertEquals(Arrays.asList(AppRun.NAME, "Bob"), rows(run));

        // Ask Bob for his screen; he answers "waiting", so the next menu offers to cancel; then he refuses.
        tapRow(run, "Bob");
        choose(run, str(run, R.string.ap_share_request));
        assertEquals(Arrays.asList(10019, "u2"), Arrays.asList(ConferenceStub.lastCall("LiveOnCoreSendFreeMessage").args));
        ConferenceStub.freeMessage("u2", 10020);
        settle();
        tapRow(run, "Bob");
        assertTrue(items().contains(str(run, R.string.ap_share_req_cancel)));
        press(run, DialogInterface.BUTTON_NEGATIVE);
        ConferenceStub.freeMessage("u2", 10022);
        settle();
        assertEquals(str(run, R.string.ap_share_req_rejected, "Bob"), toast(run));

        // Ask again; Bob accepts and shares, which the app shows; the chair can't be handed over
        // meanwhile, and the menu now stops his share.
        tapRow(run, "Bob");
        choose(run, str(run, R.string.ap_share_request));
        ConferenceStub.freeMessage("u2", 10021);
        settle();
        assertEquals(Arrays.asList(10004, "u2"), Arrays.asList(ConferenceStub.lastCall("LiveOnCoreSendFreeMessage").args));
        ConferenceStub.apShareStart("u2", 640, 480);
        settle();
        assertEquals(110, run.screen());
        tapRow(run, "Bob");
        choose(run, str(run, R.string.func_change_chairman));
        assertEquals(str(run, R.string.ap_share_req_cant_change_chairman), toast(run));
        tapRow(run, "Bob");
        choose(run, str(run, R.string.ap_share_req_stop));
        assertEquals(Arrays.asList(10024, "u2"), Arrays.asList(ConferenceStub.lastCall("LiveOnCoreSendFreeMessage").args));
        ConferenceStub.apShareStop("u2");
        settle();
        assertEquals(103, run.screen());

        // Hand the chair to Bob from his video: the core tells everyone, and only the message item
        // is left in his row's menu.
        longPressVideo(run, 0);
        assertEquals("Bob", ((TextView) AppRun.dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        choose(run, str(run, R.string.func_change_chairman));
        press(run, DialogInterface.BUTTON_POSITIVE);
        assertEquals("u2", ConferenceStub.lastCall("LiveOnCoreChangeOwner").args[0]);
        settle();
        tapRow(run, "Bob");
        assertEquals(Arrays.asList(str(run, R.string.func_send_msg)), items());
    }

    /**
     * Seminar room (category 1) chaired by the app's user: the member tab comes from the server's
     * member list, and permit, deny, end speech and nominate reach the core, whose answers move
     * the members between the member, speaker and waiting tabs (or give the nominate error).
     */
    @Test
    public void seminarListFromServerAndSpeechModeration() throws Exception {
        run = new AppRun();
        run.web.addUser("u2", "x", "Bob");
        run.web.addUser("u3", "x", "Carol");
        run.room.param("CATEGORY", "1").param("OWNER", AppRun.USER).flag("USERLISTMODE", "Y")
                .member(AppRun.USER, "S0", true).member("u2", "S0", false);
        ConferenceStub.enter("u2", "Bob", "S0");
        run.enterRoom();
        tapOp(run, "lst");
        tab(run, R.string.list_tab_member);
        assertEquals(Arrays.asList(AppRun.NAME, "Bob"), rows(run));
        assertTrue(run.web.requests().toString().contains("/client/user_list_xml.php?trid=10&rid=20"));
        ConferenceStub.enter("u3", "Carol", "S0");
        ConferenceStub.reserve("u2");
        ConferenceStub.reserve("u3");
        settle();
        assertEquals(Arrays.asList(AppRun.NAME, "Bob", "Carol"), rows(run));

        // Permit Bob's reservation: he speaks.
        tab(run, R.string.list_tab_waiting);
        assertEquals(Arrays.asList("Bob", "Carol"), rows(run));
        tapRow(run, "Bob");
        choose(run, str(run, R.string.list_speech_permission));
        assertEquals(Arrays.asList(0, "u2"), Arrays.asList(ConferenceStub.lastCall("LiveOnCoreSpeechNominate").args));
        assertEquals(Arrays.asList("Carol"), rows(run));
        tab(run, R.string.list_tab_speaker);
        assertEquals(Arrays.asList(AppRun.NAME, "Bob"), rows(run));

        // End Bob's speech.
        tapRow(run, "Bob");
        choose(run, str(run, R.string.list_stop_speech));
        assertEquals("u2", ConferenceStub.lastCall("LiveOnCoreSpeechEnd").args[0]);
        assertEquals(Arrays.asList(AppRun.NAME), rows(run));

        // Deny Carol's reservation.
        tab(run, R.string.list_tab_waiting);
        tapRow(run, "Carol");
        choose(run, str(run, R.string.list_reserve_deny));
        assertEquals("u3", ConferenceStub.lastCall("LiveOnCoreSpeechReserveCancel").args[0]);
        assertEquals(Arrays.asList(), rows(run));

        // Nominate Carol from the member tab; nominating her again gives the core's "already speaking".
        tab(run, R.string.list_tab_member);
        tapRow(run, "Carol");
        choose(run, str(run, R.string.list_speech_nominate));
        assertEquals(Arrays.asList(1, "u3"), Arrays.asList(ConferenceStub.lastCall("LiveOnCoreSpeechNominate").args));
        assertTrue(ConferenceStub.slotOf("u3") >= 0);
        tapRow(run, "Carol");
        choose(run, str(run, R.string.list_speech_nominate));
        assertEquals(str(run, R.string.nominate_err_speaker_now), toast(run));
        tab(run, R.string.list_tab_speaker);
        assertEquals(Arrays.asList(AppRun.NAME, "Carol"), rows(run));
    }
}
