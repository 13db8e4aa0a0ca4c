package jp.ne.melriro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import java.util.concurrent.atomic.AtomicInteger;

import jp.ne.melriro.data.devices.CameraViewDummy;
import jp.ne.melriro.stubs.ConferenceStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The user's devices in the room: microphone, speaker, camera and audio routing. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private AppRun run;
    private ShadowAudioTrack.OnAudioDataWrittenListener m_played;

    @After
    public void tearDown() {
        if (m_played != null) ShadowAudioTrack.removeAudioDataListener(m_played);
        if (run != null) run.stop();
    }

    static SharedPreferences pref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Pref", Context.MODE_PRIVATE);
    }

    /** A value of the request the camera repeats now. */
    static <T> T request(AppRun run, CaptureRequest.Key<T> key) {
        CameraViewDummy dummy = AppRun.find(run.activity.getWindow().getDecorView(), CameraViewDummy.class);
        return ((CaptureRequest) ReflectionHelpers.getField(dummy, "m_previewRequest")).get(key);
    }

    /** Clicks the item of the showing list dialog with the text. */
    static void choose(String item) {
        ListView list = ((AlertDialog) AppRun.dialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError(item + " not in " + AppRun.dialogText());
    }

    /** A tap on the screen beside an overlay (white balance dialog, seek bar), which closes it. */
    static void tapOutside(View overlay) {
        View area = (View) overlay.getParent();
        long t = android.os.SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0);
        area.dispatchTouchEvent(e);
        e.recycle();
        assertEquals(null, overlay.getParent());
    }

    /**
     * The operation menu's mic and speaker items turn them off: the core gets no more audio, the
     * speaker plays no more of the room's audio, and both choices are saved.
     */
    @Test
    public void micAndSpeakerFromOperationMenu() throws Exception {
        run = new AppRun();
        AtomicInteger played = new AtomicInteger();
        m_played = (track, data, format) -> played.incrementAndGet();
        ShadowAudioTrack.addAudioDataListener(m_played);
        run.enterRoom();
        ConferenceStub.enter("u2", "Bob", "S0");
        ConferenceStub.startSpeech("u2");
        run.run(600);
        assertTrue(ConferenceStub.count("LiveOnCoreSendAudio") > 0 && played.get() > 0);

        View root = run.activity.getWindow().getDecorView();
        AppRun.byTag(root, "mic").performClick();
        AppRun.byTag(root, "spkr").performClick();
        run.run(100);
        int sent = ConferenceStub.count("LiveOnCoreSendAudio");
        int heard = played.get();
        run.run(800);
        assertEquals(sent, ConferenceStub.count("LiveOnCoreSendAudio"));
        assertEquals(heard, played.get());
        assertEquals("false", pref().getString("mic", null));
        assertEquals("false", pref().getString("speaker", null));
    }

    /**
     * The camera item switches front to back; with three cameras its long press lists them and
     * the one picked is used.
     */
    @Test
    public void switchCamera() throws Exception {
        run = new AppRun();
        AppRun.addCamera("2", CameraCharacteristics.LENS_FACING_BACK);
        run.enterRoom();
        run.run(300);
        assertEquals("1", pref().getString("cameraSide", null));
        View camera = AppRun.byTag(run.activity.getWindow().getDecorView(), "camera");
        camera.performClick();
        run.run(500);
        assertEquals("0", pref().getString("cameraSide", null));

        camera.performLongClick();
        run.run(100);
        assertEquals("カメラ / 前面カメラ（メイン） / 背面カメラ（メイン） / 背面カメラ1 / キャンセル", AppRun.dialogText());
        choose("背面カメラ1");
        run.run(500);
        assertEquals("2", pref().getString("cameraSide", null));
    }

    /**
     * The self view's long-press menu tunes the camera: the white balance dialog, the exposure
     * and zoom bars reach the camera's request; a zoom past the camera's own maximum is made up
     * by the core's zoom.
     */
    @Test
    public void selfViewMenuTunesCamera() throws Exception {
        run = new AppRun();
        run.enterRoom();
        MainSurfaceView sv = MainScreenTest.surface(run);
        run.run(300);
        View root = run.activity.getWindow().getDecorView();
        int x = 20;
        int y = sv.getHeight() - 20;

        MainScreenTest.longPress(sv, x, y);
        run.run(100);
        assertEquals("ホワイトバランス / 明るさ調整 / ズーム / キャンセル", AppRun.dialogText());
        choose("ホワイトバランス");
        run.run(100);
        View item = root.findViewById(R.id.whitebalance_item_incandescent);
        item.performClick();
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT), request(run, CaptureRequest.CONTROL_AWB_MODE));
        tapOutside((View) item.getParent());

        MainScreenTest.longPress(sv, x, y);
        run.run(100);
        choose("明るさ調整");
        run.run(100);
        SeekBar bar = root.findViewById(R.id.seek_bar);
        bar.setProgress(6);
        assertEquals(Integer.valueOf(3), request(run, CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
        tapOutside((View) bar.getParent());

        MainScreenTest.longPress(sv, x, y);
        run.run(100);
        choose("ズーム");
        run.run(100);
        ((SeekBar) root.findViewById(R.id.seek_bar)).setProgress(17);
        assertEquals(Float.valueOf(4f), request(run, CaptureRequest.CONTROL_ZOOM_RATIO));
        assertEquals("[VideoZoom, 1.125]", java.util.Arrays.toString(ConferenceStub.lastCall("LiveOnCoreSetParam").args));
    }

    /** The proximity sensor reports a distance (0: at the ear). */
    private static void distance(SensorManager sm, Sensor sensor, float cm) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[] {cm}).setTimestamp(android.os.SystemClock.elapsedRealtimeNanos()).build());
    }

    /** The audio focus listener the app gave the system. */
    private static AudioManager.OnAudioFocusChangeListener focusListener(AudioManager am) {
        return shadowOf(am).getLastAudioFocusRequest().audioFocusRequest.getOnAudioFocusChangeListener();
    }

    /**
     * A ringing call releases the audio; back in the meeting during the call (the phone holding
     * the audio focus) the user is told why; when the call ends and the focus returns, the dialog
     * closes and the audio runs again.
     */
    @Test
    public void phoneCallPausesAudio() throws Exception {
        run = new AppRun();
        run.enterRoom();
        AudioManager am = (AudioManager) run.activity.getSystemService(Context.AUDIO_SERVICE);
        TelephonyManager tm = (TelephonyManager) run.activity.getSystemService(Context.TELEPHONY_SERVICE);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        run.run(200);
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        int sent = ConferenceStub.count("LiveOnCoreSendAudio");
        focusListener(am).onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        run.controller.pause().resume();
        run.run(500);
        assertEquals(sent, ConferenceStub.count("LiveOnCoreSendAudio"));
        assertEquals(run.activity.getString(R.string.audio_err_during_other_app) + " / OK", AppRun.dialogText());

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        focusListener(am).onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        run.run(500);
        assertEquals(null, AppRun.dialog());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        assertTrue(ConferenceStub.count("LiveOnCoreSendAudio") > sent);
    }

    /**
     * Audio routing: a wired headset takes the sound off the loudspeaker and gives it back when
     * unplugged; the receiver chosen in the settings' audio tab turns the loudspeaker off, and
     * then the proximity sensor blanks the screen while the phone is at the ear; a Bluetooth
     * headset connecting switches to Bluetooth, which the audio tab notes.
     */
    @Test
    public void audioRouting() throws Exception {
        run = new AppRun();
        run.room.flag("CONFIGMODE", "Y").flag("MODE_SMARTPHONE_ROOM_SAMPLING_RATE", "Y");
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setName("Proximity Sensor");
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sm).addSensor(proximity);
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothHeadset headset = ReflectionHelpers.callConstructor(BluetoothHeadset.class,
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()),
                ClassParameter.from(BluetoothAdapter.class, adapter));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        run.enterRoom();
        AudioManager am = (AudioManager) run.activity.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(am.isSpeakerphoneOn());

        run.activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        run.run(100);
        assertFalse(am.isSpeakerphoneOn());
        run.activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        run.run(100);
        assertTrue(am.isSpeakerphoneOn());

        // With the loudspeaker on, the proximity sensor is ignored.
        View room = run.mainFragment().getView();
        distance(sm, proximity, 0f);
        run.run(100);
        assertTrue(room.isShown());

        View root = run.activity.getWindow().getDecorView();
        AppRun.byTag(root, "set").performClick();
        run.run(300);
        View settings = run.popupFragment().getView();
        AppRun.find(settings, TabLayout.class).getTabAt(2).select();
        run.run(200);
        RadioButton speaker = AppRun.find(settings, RadioButton.class);
        RadioGroup group = (RadioGroup) speaker.getParent();
        RadioButton receiver = (RadioButton) group.getChildAt(group.getChildCount() - 1);
        assertEquals(run.activity.getString(R.string.setting_title_receiver), receiver.getText().toString());
        receiver.performClick();
        run.run(200);
        assertFalse(am.isSpeakerphoneOn());

        distance(sm, proximity, 0f);
        run.run(100);
        assertFalse(room.isShown());
        distance(sm, proximity, 5f);
        run.run(100);
        assertTrue(room.isShown());

        String note = run.activity.getString(R.string.setting_bluetooth_msg);
        assertFalse(AppRun.texts(settings).contains(note));
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Headset");
        shadowOf(device).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET));
        shadowOf(headset).addConnectedDevice(device);
        run.activity.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        run.run(300);
        assertTrue(AppRun.texts(settings).contains(note));
    }
}
