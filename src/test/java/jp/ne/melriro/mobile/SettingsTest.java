/*
 * Each test builds its own AppRun and sets room flags, parameters or info before entering the
 * room. Most tests then open the settings popup from the operation menu; the pen test instead
 * reaches the drawing settings through document share. Rows are found by tag and clicked, list
 * choices are made with DeviceTest.choose, and tabs are switched by index. The effects are checked
 * in the stub's last core-call arguments, the camera's capture request, the saved preferences and
 * the value each row shows. tearDown stops a run only if the test created one.
 */
package jp.ne.melriro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CaptureRequest;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import jp.ne.melriro.stubs.ConferenceStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The room's settings popup (198): its six tabs and what each setting changes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private AppRun run;

    @After
    public void tearDown() {
        if (run != null) run.stop();
    }

    /** Enters the room and opens the settings from the operation menu. */
    private View openSettings() {
        // The flag is set before the room is entered; the popup opened by the set button must then
        // be screen 198.
        run.room.flag("CONFIGMODE", "Y");
        run.enterRoom();
        run.run(300);
        AppRun.byTag(run.activity.getWindow().getDecorView(), "set").performClick();
        run.run(300);
        assertEquals(198, AppRun.screenId(run.popupFragment()));
        return run.popupFragment().getView();
    }

    private void tab(View settings, int index) {
        // Indexes follow the tab order checked in videoAndAudioTabs: 1 camera, 2 audio, 3
        // connection, 4 room, 5 system.
        AppRun.find(settings, TabLayout.class).getTabAt(index).select();
        run.run(200);
    }

    /** The value a settings row shows: the last text in the row of the view. */
    private static String value(View inRow) {
        // The row is the view's parent, and its texts come in order, so the last one is the value
        // after the label; a row with no text would throw here.
        List<String> texts = AppRun.texts((View) inRow.getParent());
        return texts.get(texts.size() - 1);
    }

    /**
     * The popup has its six tabs; the video tab's count of remote views, high quality, remote
     * view and self view switches each tell the core, and the audio tab's mic switch turns the
     * mic off.
     */
    @Test
    public void videoAndAudioTabs() throws Exception {
        run = new AppRun();
        run.room.flag("MODE_SMARTPHONE_HIGH_RESOLUTION", "Y").flag("MODE_SMARTPHONE_HIGH_RESOLUTION_AVAILABLE", "Y");
        View settings = openSettings();
        // Two other members who are speaking give two remote videos, so choosing a count of one
        // must stop one of them; the stop call carries 2.
        ConferenceStub.enter("u2", "Bob", "S0");
        ConferenceStub.startSpeech("u2");
        ConferenceStub.enter("u3", "Carol", "S0");
        ConferenceStub.startSpeech("u3");
        run.run(300);
        TabLayout tabs = AppRun.find(settings, TabLayout.class);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) names.add(tabs.getTabAt(i).getText().toString());
        assertEquals("[映像, カメラ, 音声, 接続, 会議室, システム]", names.toString());

        AppRun.byTag(settings, "cnt").performClick();
        run.run(100);
        DeviceTest.choose("1");
        run.run(200);
        assertEquals("[2]", java.util.Arrays.toString(ConferenceStub.lastCall("LiveOnCoreStopVideo").args));
        assertEquals("1", DeviceTest.pref().getString("dispVideoCnt", null));

        AppRun.byTag(settings, "disp_hqvideo").performClick();
        run.run(100);
        assertEquals("[1]", java.util.Arrays.toString(ConferenceStub.lastCall("LiveOnCoreSendVideoQuality").args));

        // Each switch is checked by the arguments of the last core call of its kind: remote view
        // off stops video with 1, and self view sets the video mode to 1.
        AppRun.byTag(settings, "remote").performClick();
        run.run(100);
        assertEquals("[1]", java.util.Arrays.toString(ConferenceStub.lastCall("LiveOnCoreStopVideo").args));

        AppRun.byTag(settings, "local").performClick();
        run.run(100);
        assertEquals("[1]", java.util.Arrays.toString(ConferenceStub.lastCall("LiveOnCoreSetVideoMode").args));

        tab(settings, 2);
        AppRun.byTag(settings, "mic").performClick();
        run.run(100);
        // The mic setting is saved as the string false, not as a boolean.
        assertEquals("false", DeviceTest.pref().getString("mic", null));
    }

    /**
     * The camera tab: the camera picked from its list is opened, the torch lights it, and white
     * balance, exposure, zoom, video size and frame rate each reach the camera and are shown.
     */
    @Test
    public void cameraTab() throws Exception {
        run = new AppRun();
        // The device is made to report a flash, so the camera can light the torch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        run.room.flag("MODE_SMARTPHONE_HIGH_RESOLUTION", "Y").flag("MODE_SMARTPHONE_HIGH_RESOLUTION_AVAILABLE", "Y");
        View settings = openSettings();
        tab(settings, 1);

        View camera = AppRun.byTag(settings, "cam_type");
        camera.performClick();
        run.run(100);
        DeviceTest.choose("背面カメラ");
        run.run(500);
        // Choosing the back camera saves cameraSide 0, and the row then shows the chosen name.
        assertEquals("0", DeviceTest.pref().getString("cameraSide", null));
        assertEquals("背面カメラ", value(camera));

        AppRun.byTag(settings, "light").performClick();
        run.run(100);
        // DeviceTest.request reads the value the app put into the camera's capture request.
        assertEquals(Integer.valueOf(CaptureRequest.FLASH_MODE_TORCH), DeviceTest.request(run, CaptureRequest.FLASH_MODE));

        View whiteBalance = AppRun.byTag(settings, "whiteBalance");
        whiteBalance.performClick();
        run.run(100);
        DeviceTest.choose("晴天");
        run.run(100);
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT), DeviceTest.request(run, CaptureRequest.CONTROL_AWB_MODE));
        assertEquals("晴天", value(whiteBalance));

        // One exposure step and one zoom step: the compensation index 1 is shown as 0.5, and the
        // zoom ratio 1.1 is shown as 1.1x.
        AppRun.byTag(settings, "exposure_up").performClick();
        AppRun.byTag(settings, "zoom_in").performClick();
        run.run(100);
        assertEquals(Integer.valueOf(1), DeviceTest.request(run, CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
        assertEquals(Float.valueOf(1.1f), DeviceTest.request(run, CaptureRequest.CONTROL_ZOOM_RATIO));
        assertTrue(AppRun.texts(settings).contains("0.5"));
        assertTrue(AppRun.texts(settings).contains("1.1x"));

        View size = AppRun.byTag(settings, "video_size");
        size.performClick();
        run.run(100);
        DeviceTest.choose("640x480");
        run.run(500);
        // Only the saved width is checked here; the row shows the full size.
        assertEquals("640", DeviceTest.pref().getString("videoSizeWidth0", null));
        assertEquals("640x480", value(size));

        View rate = AppRun.byTag(settings, "frame_rate");
        rate.performClick();
        run.run(100);
        DeviceTest.choose("15");
        run.run(100);
        assertEquals("15", DeviceTest.pref().getString("videoFrameRate0", null));
        // The frame rate is saved as the bare number, while the row adds fps.
        assertEquals("15fps", value(rate));
    }

    /**
     * The connection tab: choosing the proxy method saves it for the next login, shows the
     * system's proxy host and port and says the change takes effect next time; the room tab shows
     * the room's information and the system tab the app's version.
     */
    @Test
    public void connectionRoomAndSystemTabs() throws Exception {
        run = new AppRun();
        run.room.flag("MODE_SMARTPHONE_TUNNELING", "Y").info("主催", "総務部");
        View settings = openSettings();
        tab(settings, 3);
        View method = AppRun.byTag(settings, "con");
        // Before any choice is made, the method row shows the default direct method.
        assertEquals("ダイレクト（自動検出）", value(method));
        // The proxy system properties are set only around the choice, so the host and port text is
        // built from them, and finally clears them whatever happens.
        System.setProperty("http.proxyHost", "proxy.local");
        System.setProperty("http.proxyPort", "8080");
        try {
            method.performClick();
            run.run(100);
            DeviceTest.choose("プロキシ経由");
            run.run(100);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // The proxy method is saved as ConnectType 3.
        assertEquals("3", DeviceTest.pref().getString("ConnectType", null));
        assertEquals("プロキシ経由", value(method));
        List<String> texts = AppRun.texts(settings);
        // Host and port appear as one text, with a newline between them.
        assertTrue(texts.toString(), texts.contains("ホスト : proxy.local \nポート : 8080"));
        assertTrue(texts.contains(run.activity.getString(R.string.setting_method_msg)));

        tab(settings, 4);
        // The info pair given to the room before entering must appear as texts on the room tab.
        assertTrue(AppRun.texts(settings).containsAll(java.util.Arrays.asList("主催", "総務部")));
        tab(settings, 5);
        assertTrue(AppRun.texts(settings).contains(BuildConfig.VERSION_NAME));
    }

    /**
     * The drawing settings (105) of document share: the colour picked in the colour picker
     * becomes the pen colour, shown on the palette button and saved.
     */
    @Test
    public void penColourFromPicker() throws Exception {
        run = new AppRun();
        // The user is made the owner, and the default document URL points at the Main page of the
        // test web server.
        run.room.flag("DOCSHAREMODE", "Y").param("OWNER", AppRun.USER).param("DOCSHARE_DEFAULT_URL", run.web.baseUrl() + "/Main");
        run.enterRoom();
        View decor = run.activity.getWindow().getDecorView();
        AppRun.byTag(decor, "doc").performClick();
        // Document share is screen 104; the extra 200 ms lets it settle before its menu icon is
        // clicked.
        run.runUntil(() -> run.screen() == 104, 5000);
        run.run(200);
        ((View) ReflectionHelpers.getField(run.mainFragment(), "m_ivFuncMenuIcon")).performClick();
        run.run(400);
        AppRun.byTag(decor, "draw").performClick();
        run.run(200);
        ((jp.ne.melriro.presentation.views.ToolBarLayout) ReflectionHelpers.getField(run.mainFragment(), "m_lToolBar"))
                .getToolMenuItem("9").performClick();
        run.run(200);
        // Tool item 9 of the toolbar opens the drawing settings, which must be screen 105.
        assertEquals(105, AppRun.screenId(run.popupFragment()));

        View palette = AppRun.byTag(run.popupFragment().getView(), "color");
        palette.performClick();
        run.run(100);
        // The dialog's content holds one layout: child 0 is the colour bands view and child 1 the
        // button that applies the choice.
        ViewGroup layout = (ViewGroup) ((ViewGroup) AppRun.dialog().findViewById(android.R.id.content)).getChildAt(0);
        View bands = layout.getChildAt(0);
        // The finger goes down at the left end of the hue band (the middle one): red.
        long t = android.os.SystemClock.uptimeMillis();
        // An x of 1 pixel and half the view's height place the touch; the up event, 50 ms later at
        // the same point, ends the gesture.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, bands.getHeight() / 2f, 0);
        bands.dispatchTouchEvent(down);
        down.recycle();
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, bands.getHeight() / 2f, 0);
        bands.dispatchTouchEvent(up);
        up.recycle();
        // Clicking child 1 must close the dialog and apply the colour.
        layout.getChildAt(1).performClick();
        run.run(100);
        assertEquals(null, AppRun.dialog());
        // Opaque red, 0xFFFF0000, shows as the palette's background and is saved in DrawInfo as
        // three decimal strings, giving 255,0,0.
        assertEquals(0xFFFF0000, ((ColorDrawable) palette.getBackground()).getColor());
        SharedPreferences draw = RuntimeEnvironment.getApplication().getSharedPreferences("DrawInfo", Context.MODE_PRIVATE);
        assertEquals("255,0,0", draw.getString("DRAW_Color_R", null) + "," + draw.getString("DRAW_Color_G", null)
                + "," + draw.getString("DRAW_Color_B", null));
    }
}
