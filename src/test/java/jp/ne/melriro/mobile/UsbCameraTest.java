package jp.ne.melriro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import com.google.android.material.tabs.TabLayout;

import jp.ne.melriro.presentation.controller.ActivityController;
import jp.ne.melriro.stubs.ConferenceStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The USB (UVC) camera: plugged in, the system asks the user and sends the answer, the app opens
 * it through the USB stand-in and sends its frames to the core.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbCameraTest {
    /** The permission action the USB stand-in's monitor asks the system with. */
    private static final String PERMISSION = "jp.ne.melriro.USBCamera.USB_PERMISSION";
    private static final String FRAMES = "LiveOnCoreSendVideoAndMakeBitmap";

    private final Context m_app = RuntimeEnvironment.getApplication();
    private final UsbManager m_usb = (UsbManager) m_app.getSystemService(Context.USB_SERVICE);
    private AppRun run;

    @After
    public void tearDown() {
        if (run != null) run.stop();
    }

    /** A UVC camera (class 239, subclass 2) as the system reports it: a Logitech id, no maker name. */
    private static UsbDevice camera() {
        UsbDevice d = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(d, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(d, "mVendorId", 0x046d);
        ReflectionHelpers.setField(d, "mClass", 239);
        ReflectionHelpers.setField(d, "mSubclass", 2);
        ReflectionHelpers.setField(d, "mProductName", "C270");
        return d;
    }

    /** Plugged in: the system lists the device and sends the attach broadcast. */
    private void attach(UsbDevice d) {
        shadowOf(m_usb).addOrUpdateUsbDevice(d, false);
        m_app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, d));
        run.run(200);
    }

    /**
     * The system's permission dialog over the app: the app pauses, the user answers, the app
     * resumes and the system sends the answer through the intent the app asked with.
     */
    private void answer(UsbDevice d, boolean granted) throws Exception {
        run.runUntil(() -> asked() != null, 3000);
        PendingIntent asked = asked();
        run.controller.pause();
        shadowOf(m_usb).addOrUpdateUsbDevice(d, granted);
        run.controller.resume();
        asked.send(m_app, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, d)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        run.run(300);
    }

    /** The intent the app gave the system with its permission request, or null. */
    private PendingIntent asked() {
        return PendingIntent.getBroadcast(m_app, 0, new Intent(PERMISSION).setPackage(m_app.getPackageName()),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
    }

    /** Unplugged: the system drops the device and sends the detach broadcast. */
    private void detach(UsbDevice d) {
        shadowOf(m_usb).removeUsbDevice(d);
        m_app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, d));
        run.run(300);
    }

    private ActivityController controller() {
        return ReflectionHelpers.getField(run.activity, "m_controller");
    }

    /** Waits (in main-looper time) for the message bar with the text, behind any one showing. */
    private void toastShown(int res) {
        String text = m_app.getString(res);
        for (int i = 0; i < 30 && !AppRun.texts(run.activity.getWindow().getDecorView()).contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(text, AppRun.texts(run.activity.getWindow().getDecorView()).contains(text));
    }

    /** Waits for frames from the camera of the given size to reach the core. */
    private void framesOf(int width, int height) {
        int before = ConferenceStub.count(FRAMES);
        run.runUntil(() -> ConferenceStub.count(FRAMES) > before + 1
                && ConferenceStub.lastCall(FRAMES).args[1].equals(width), 5000);
        Object[] args = ConferenceStub.lastCall(FRAMES).args;
        assertEquals(height, args[2]);
        byte[] nv21 = (byte[]) args[0];
        assertEquals(width * height * 3 / 2, nv21.length);
        assertEquals("the stand-in's grey chroma", (byte) 128, nv21[nv21.length - 1]);
    }

    /** Picks an entry of the showing single-choice dialog. */
    private void choose(String item) {
        ListView list = ((AlertDialog) AppRun.dialog()).getListView();
        int i = AppRun.texts(list).indexOf(item);
        assertTrue(item + " offered in " + AppRun.texts(list), i >= 0);
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
        run.run(500);
    }

    /**
     * In a room entered for the USB camera, a camera plugged in is asked for, granted and opened:
     * its frames reach the core, settings show its name, its sizes and frame rates, and a choice
     * there changes what it sends; refused first, the app waits for it to be plugged in again;
     * unplugged, it is closed and settings show no camera.
     */
    @Test
    public void usbCameraPluggedInRoomBecomesTheCamera() throws Exception {
        run = new AppRun();
        run.room.flag("CONFIGMODE", "Y").flag("MODE_SMARTPHONE_HIGH_RESOLUTION", "Y").flag("MODE_SMARTPHONE_HIGH_RESOLUTION_AVAILABLE", "Y");
        run.start(AppRun.view(run.enterLink("&caminit=on&camtype=usb")), 0);
        run.runUntil(run::inRoom, 15000);
        UsbDevice cam = camera();

        attach(cam);
        answer(cam, false);
        toastShown(R.string.usb_connect_cancel);
        assertEquals("in the room the USB camera stays chosen", 10, controller().getCameraMode());

        attach(cam);
        answer(cam, true);
        framesOf(320, 240);
        toastShown(R.string.usb_connect_success);

        AppRun.byTag(run.activity.getWindow().getDecorView(), "set").performClick();
        run.runUntil(() -> run.popupFragment() instanceof Settings, 5000);
        TabLayout tabs = AppRun.find(run.popupFragment().getView(), TabLayout.class);
        tabs.getTabAt(1).view.performClick();
        run.run(300);
        View page = run.popupFragment().getView();
        assertTrue(AppRun.texts(page).toString(), AppRun.texts(page).contains("カメラ(Logitech, Inc. C270)"));

        AppRun.byTag(page, "video_size").performClick();
        run.run(200);
        assertEquals("[320x240, 640x480]", AppRun.texts(((AlertDialog) AppRun.dialog()).getListView()).toString());
        choose("640x480");
        framesOf(640, 480);
        AppRun.byTag(run.popupFragment().getView(), "frame_rate").performClick();
        run.run(200);
        choose("15");
        run.run(300);
        assertEquals(15, ConferenceStub.lastCall(FRAMES).args[5]);

        detach(cam);
        int sent = ConferenceStub.count(FRAMES);
        run.run(500);
        assertEquals("no frames once unplugged", sent, ConferenceStub.count(FRAMES));
        toastShown(R.string.usb_camera_disconnect);
        assertTrue(AppRun.texts(run.popupFragment().getView()).contains(m_app.getString(R.string.setting_camera_not_found)));
    }

    /**
     * Before entering a room a camera plugged in is chosen and asked for: refused, the built-in
     * camera is chosen again; granted, it is opened; unplugged, the built-in camera returns, also
     * when it was unplugged while the app was away.
     */
    @Test
    public void beforeEntryRefusedOrUnpluggedGivesBackTheBuiltInCamera() throws Exception {
        run = new AppRun();
        run.start(AppRun.launcher(), 0);
        run.runUntil(() -> run.screen() == 101, 10000);
        UsbDevice cam = camera();

        attach(cam);
        assertEquals(10, controller().getCameraMode());
        answer(cam, false);
        toastShown(R.string.usb_connect_cancel);
        assertEquals(0, controller().getCameraMode());

        attach(cam);
        answer(cam, true);
        toastShown(R.string.usb_camera_connect);
        assertTrue(controller().isCameraOpen());
        detach(cam);
        toastShown(R.string.usb_camera_disconnect);
        assertEquals(0, controller().getCameraMode());
        assertFalse(controller().isCameraOpen());

        attach(cam);
        answer(cam, true);
        run.controller.pause().stop();
        detach(cam);
        run.controller.restart().resume();
        assertEquals(0, controller().getCameraMode());
    }
}
