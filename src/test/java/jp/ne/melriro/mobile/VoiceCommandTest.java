package jp.ne.melriro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import jp.ne.melriro.stubs.ConferenceStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * Voice commands on a RealWear device (its key turns recognition on, its speech service sends
 * what it heard) and on the FHMD001 headset (its key and its indication broadcasts).
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandTest {
    private static final String SPEECH = "com.realwear.wearhf.intent.action.SPEECH_EVENT";
    private static final String INDICATION = "com.fujitsu.wearable.actionoperate.INDICATION";
    private static final String REQUEST = "com.fujitsu.wearable.actionoperate.REQUEST";

    private final Context m_app = RuntimeEnvironment.getApplication();
    private AppRun run;

    @After
    public void tearDown() {
        if (run != null) run.stop();
    }

    /** Starts on the device model and enters the room; with a camera, its preview surface is given. */
    private void enter(String model, boolean camera) throws Exception {
        ShadowBuild.setModel(model);
        run = new AppRun();
        run.previewSurface = camera;
        run.start(AppRun.view(run.enterLink("")), 0);
        run.runUntil(run::inRoom, 15000);
        run.run(300);
    }

    /** Presses the RealWear action key the given number of times, then lets half a second pass. */
    private void press(int times) {
        for (int i = 0; i < times; i++) {
            run.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 500));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        run.run(100);
    }

    /** What the RealWear speech service sends when it recognised one of the registered commands. */
    private void say(String command) {
        m_app.sendBroadcast(new Intent(SPEECH).putExtra("com.realwear.wearhf.intent.extra.COMMAND", command));
        run.run(300);
    }

    /** What the headset sends: an operation code, or a control code (0x2801 on, 0x2811 off). */
    private void indicate(int command) {
        m_app.sendBroadcast(new Intent(INDICATION).putExtra("Command", (short) command));
        run.run(300);
    }

    /** The view whose description registers the commands with the RealWear system, or null. */
    private static View commandView(View v) {
        CharSequence d = v.getContentDescription();
        if (d != null && d.toString().startsWith("hf_add_commands:")) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = commandView(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private View root() {
        return run.activity.getWindow().getDecorView();
    }

    /** The app's message bar: its text, cleared by {@link #clearToast} so the next one is seen. */
    private String toast() {
        TextView t = root().findViewById(R.id.snackbar_text);
        return t == null ? "" : t.getText().toString();
    }

    private void clearToast() {
        TextView t = root().findViewById(R.id.snackbar_text);
        if (t != null) t.setText("");
    }

    private int micIcon() {
        return shadowOf(((ImageView) run.activity.findViewById(R.id.mic)).getDrawable()).getCreatedFromResId();
    }

    /**
     * RealWear: a double press registers the commands and starts listening with the mic off; each
     * kind of command then does what its menu item does: settings and close the popup, a screen,
     * the mic, a zoom level (a second time: already set), and leaving the room.
     */
    @Test
    public void realWearCommandsActAsTheirMenuItems() throws Exception {
        enter("T1100G", true);
        press(2);
        View commands = commandView(root());
        assertNotNull(commands);
        String registered = commands.getContentDescription().toString();
        assertTrue(registered.contains("|" + m_app.getString(R.string.rw_vc_settings) + "|"));
        assertTrue(AppRun.texts(root()).contains(m_app.getString(R.string.recognizing_voice_command)));
        assertEquals(R.drawable.mic_off, micIcon());

        say(m_app.getString(R.string.rw_vc_settings));
        assertTrue(run.popupFragment() instanceof Settings);
        say(m_app.getString(R.string.rw_vc_close));
        assertNull(run.popupFragment());
        say(m_app.getString(R.string.rw_vc_text_box));
        assertEquals(106, run.screen());
        say(m_app.getString(R.string.rw_vc_main_screen));
        assertEquals(103, run.screen());
        say(m_app.getString(R.string.rw_vc_mic_on));
        assertEquals(R.drawable.mic_on, micIcon());

        say(m_app.getString(R.string.rw_vc_zoom_level, 3));
        assertEquals(Define.ZOOM_LIST[14] + "x", toast());
        say(m_app.getString(R.string.rw_vc_zoom_level, 3));
        assertEquals(m_app.getString(R.string.vc_failed_change_value), toast());

        say(m_app.getString(R.string.rw_vc_exit));
        run.runUntil(() -> !ConferenceStub.members().contains(AppRun.USER), 10000);
    }

    /**
     * RealWear rules: one press does nothing; a command that cannot act (a value with no camera
     * open, close with no popup) reports failure, unknown text is ignored; a second double press
     * stops listening and unregisters the commands.
     */
    @Test
    public void realWearCommandsThatCannotActAndStopping() throws Exception {
        enter("T1100G", false);
        press(1);
        assertNull(commandView(root()));
        press(2);
        assertNotNull(commandView(root()));

        String failed = m_app.getString(R.string.vc_failed_operation);
        say(m_app.getString(R.string.rw_vc_zoom_level, 3));
        assertEquals(failed, toast());
        clearToast();
        say(m_app.getString(R.string.rw_vc_close));
        assertEquals(failed, toast());
        clearToast();
        say("こんにちは");
        assertEquals("", toast());

        press(2);
        assertNull(commandView(root()));
        assertFalse(AppRun.texts(root()).contains(m_app.getString(R.string.recognizing_voice_command)));
        say(m_app.getString(R.string.rw_vc_settings));
        assertNull(run.popupFragment());
    }

    /**
     * FHMD001: entering asks the headset for voice operation; KEYCODE_1 turns recognition on and
     * off, which the headset's on/off indications are checked against; its operation codes act as
     * the menu items; leaving the screen releases the headset.
     */
    @Test
    public void headsetKeyTurnsRecognitionOnAndOffAndCommandsAct() throws Exception {
        enter("FHMD001", false);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> REQUEST.equals(i.getAction())
                && i.getShortExtra("Command", (short) 0) == 0x0801 && m_app.getPackageName().equals(i.getStringExtra("PackageName"))));
        String failedStart = m_app.getString(R.string.hmd_voice_command_err_failed_start);
        indicate(0x2801);
        assertEquals(failedStart, toast());

        run.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
        run.run(300);
        assertEquals(R.drawable.mic_off, micIcon());
        clearToast();
        indicate(0x2801);
        assertEquals("", toast());
        indicate(262);
        assertTrue(run.popupFragment() instanceof Settings);
        indicate(14);
        assertNull(run.popupFragment());
        indicate(0x2811);
        assertEquals(m_app.getString(R.string.hmd_voice_command_err_failed_stop), toast());

        run.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
        run.run(300);
        indicate(0x2801);
        assertEquals(failedStart, toast());

        run.controller.pause();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                REQUEST.equals(i.getAction()) && i.getShortExtra("Command", (short) 0) == 2065));
    }
}
