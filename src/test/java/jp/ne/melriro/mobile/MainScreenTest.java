package jp.ne.melriro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import jp.ne.melriro.data.devices.CameraViewDummy;
import jp.ne.melriro.stubs.ConferenceStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The room screen (103): remote and self video on the main surface, and the user's gestures on it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    // The core stand-in's pictures: one plain colour per member, by order of entry.
    private static final int RED = 0xFFD03030;
    private static final int GREEN = 0xFF30A040;
    private static final int BLUE = 0xFF3050D0;
    private static final int YELLOW = 0xFFD0A020;
    // The self view of a camera frame of luma 0x80.
    private static final int GREY = 0xFF808080;

    private AppRun run;

    @After
    public void tearDown() {
        if (run != null) run.stop();
    }

    /** The host creates the surface of the main screen's surface view, as the window would. */
    static MainSurfaceView surface(AppRun run) {
        MainSurfaceView sv = AppRun.find(run.activity.getWindow().getDecorView(), MainSurfaceView.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(sv)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, sv.getWidth(), sv.getHeight());
        return sv;
    }

    /**
     * One camera frame (NV21, plain luma) handed on where the camera's image reader hands it on:
     * Robolectric's image reader cannot produce YUV images.
     */
    static void cameraFrame(AppRun run, int luma) {
        CameraViewDummy tv = AppRun.find(run.activity.getWindow().getDecorView(), CameraViewDummy.class);
        byte[] nv21 = new byte[320 * 240 * 3 / 2];
        java.util.Arrays.fill(nv21, 0, 320 * 240, (byte) luma);
        java.util.Arrays.fill(nv21, 320 * 240, nv21.length, (byte) 128);
        Object view = ReflectionHelpers.getField(tv, "m_cameraView");
        ReflectionHelpers.callInstanceMethod(view, "onVideoInput", ClassParameter.from(byte[].class, nv21),
                ClassParameter.from(int.class, 320), ClassParameter.from(int.class, 240),
                ClassParameter.from(double.class, 5.0), ClassParameter.from(int.class, 90),
                ClassParameter.from(int.class, 0));
    }

    /** What the surface draws now. */
    static Bitmap draw(MainSurfaceView sv) {
        Bitmap bmp = Bitmap.createBitmap(sv.getWidth(), sv.getHeight(), Bitmap.Config.ARGB_8888);
        sv.drawFrame(new Canvas(bmp));
        return bmp;
    }

    /** Whether white text (a name) is drawn in the top-left corner of the plain area around (x, y). */
    static boolean nameShown(Bitmap bmp, int x, int y) {
        int c = bmp.getPixel(x, y);
        int left = x;
        int top = y;
        while (bmp.getPixel(left - 1, y) == c) left--;
        while (bmp.getPixel(x, top - 1) == c) top--;
        for (int i = left; i < left + 30; i++) {
            for (int j = top; j < top + 15; j++) {
                if ((bmp.getPixel(i, j) & 0xFFFFFF) == 0xFFFFFF) return true;
            }
        }
        return false;
    }

    static void touch(View v, long down, long at, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent e = MotionEvent.obtain(down, at, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void longPress(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(v, t, t, MotionEvent.ACTION_DOWN, x, y);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        touch(v, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y);
    }

    static void doubleTap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(v, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(v, t, t + 50, MotionEvent.ACTION_UP, x, y);
        touch(v, t + 120, t + 120, MotionEvent.ACTION_DOWN, x, y);
        touch(v, t + 120, t + 170, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Remote speakers' frames are drawn in their slots; a long press on a slot (more speakers
     * than slots) offers the switch, and the speaker picked from the list then shows in that slot.
     */
    @Test
    public void remoteFramesInSlotsAndSwitchShownSpeaker() throws Exception {
        run = new AppRun();
        run.enterRoom();
        MainSurfaceView sv = surface(run);
        for (String[] m : new String[][] {{"u2", "Bob"}, {"u3", "Carol"}, {"u4", "Dave"}}) {
            ConferenceStub.enter(m[0], m[1], "S0");
            ConferenceStub.startSpeech(m[0]);
        }
        run.run(600);
        int w = sv.getWidth();
        int h = sv.getHeight();
        Bitmap bmp = draw(sv);
        // Two slots (the default count), one above the other, the first speaker on top, the user
        // (entered first) not among them.
        assertEquals(GREEN, bmp.getPixel(w / 2, h * 3 / 10));
        assertEquals(BLUE, bmp.getPixel(w / 2, h * 6 / 10));
        assertTrue(nameShown(bmp, w / 2, h * 3 / 10));

        longPress(sv, w / 2, h * 3 / 10);
        run.run(200);
        assertTrue(AppRun.dialogText(), AppRun.dialogText().startsWith("Bob / "));
        DeviceTest.choose(run.activity.getString(R.string.func_switch_video));
        run.run(300);
        assertEquals(199, AppRun.screenId(run.popupFragment()));
        ListView list = AppRun.find(run.popupFragment().getView(), ListView.class);
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRun.byTag(run.popupFragment().getView(), "change").performClick();
        run.run(600);
        bmp = draw(sv);
        assertEquals(YELLOW, bmp.getPixel(w / 2, h * 3 / 10));
        assertEquals(BLUE, bmp.getPixel(w / 2, h * 6 / 10));
    }

    /**
     * The self view shows the camera's frames; a double tap expands a remote view, a pinch shrinks
     * the expanded view and a second double tap restores it; the operation menu's scaling item
     * expands the self view and a double tap on it restores it.
     */
    @Test
    public void expandViewsAndSelfView() throws Exception {
        run = new AppRun();
        run.room.flag("MODE_SMARTPHONE_LOCALVIEW_SCALING_BTN", "Y");
        run.enterRoom();
        run.run(300);
        MainSurfaceView sv = surface(run);
        ConferenceStub.enter("u2", "Bob", "S0");
        ConferenceStub.startSpeech("u2");
        ConferenceStub.enter("u3", "Carol", "S0");
        ConferenceStub.startSpeech("u3");
        run.run(600);
        cameraFrame(run, 0x80);
        run.run(100);
        int w = sv.getWidth();
        int h = sv.getHeight();
        Bitmap bmp = draw(sv);
        assertEquals(GREY, bmp.getPixel(20, h - 20));

        doubleTap(sv, w / 2, h * 3 / 10);
        run.run(100);
        bmp = draw(sv);
        assertEquals(GREEN, bmp.getPixel(w / 2, h * 6 / 10));
        assertEquals(GREEN, bmp.getPixel(5, h / 2));
        long t = SystemClock.uptimeMillis();
        touch(sv, t, t, MotionEvent.ACTION_DOWN, 10, h / 2);
        touch(sv, t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, h / 2, w - 10, h / 2);
        touch(sv, t, t + 30, MotionEvent.ACTION_MOVE, 40, h / 2, w - 40, h / 2);
        touch(sv, t, t + 60, MotionEvent.ACTION_MOVE, 60, h / 2, w - 60, h / 2);
        touch(sv, t, t + 90, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, h / 2, w - 60, h / 2);
        touch(sv, t, t + 100, MotionEvent.ACTION_UP, 60, h / 2);
        run.run(100);
        bmp = draw(sv);
        assertNotEquals(GREEN, bmp.getPixel(5, h / 2));
        assertEquals(GREEN, bmp.getPixel(w / 2, h / 2));
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        doubleTap(sv, w / 2, h / 2);
        run.run(100);
        bmp = draw(sv);
        assertEquals(BLUE, bmp.getPixel(w / 2, h * 6 / 10));
        AppRun.byTag(run.activity.getWindow().getDecorView(), "selfview_scaling").performClick();
        run.run(100);
        assertEquals(GREY, draw(sv).getPixel(w / 2, h / 2));
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        doubleTap(sv, w / 2, h / 2);
        run.run(100);
        assertEquals(GREEN, draw(sv).getPixel(w / 2, h * 3 / 10));

        // Nothing to offer for a speaker shown in its slot (no more speakers than slots, no
        // messages, not the owner): a long press opens no menu.
        longPress(sv, w / 2, h * 3 / 10);
        run.run(100);
        assertEquals(null, AppRun.dialog());
    }

    /** Whether some pixel of the view's drawing has the colour. */
    static boolean shows(View v, int colour) {
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        for (int x = 0; x < bmp.getWidth(); x++) {
            for (int y = 0; y < bmp.getHeight(); y++) {
                if (bmp.getPixel(x, y) == colour) return true;
            }
        }
        return false;
    }

    /**
     * Seminar room (category 1), as a participant: the owner's video large across the top, a
     * guest speaker's in the row below, no self view.
     */
    @Test
    public void seminarLayout() throws Exception {
        run = new AppRun();
        run.web.addRoom(AppRun.TOP_ROOM, AppRun.ROOM, "会議室", 1, 5, "boss");
        ConferenceStub.enter("boss", "Boss", "S0");
        ConferenceStub.startSpeech("boss");
        run.enterRoom();
        MainSurfaceView sv = surface(run);
        ConferenceStub.enter("u2", "Bob", "S0");
        ConferenceStub.startSpeech("u2");
        run.run(600);
        int w = sv.getWidth();
        int h = sv.getHeight();
        Bitmap bmp = draw(sv);
        // Boss entered first, then the user, then Bob.
        assertEquals(RED, bmp.getPixel(5, h * 3 / 10));
        assertEquals(BLUE, bmp.getPixel(w / 2, h * 7 / 10));
        assertNotEquals(BLUE, bmp.getPixel(5, h * 7 / 10));
        assertEquals(bmp.getPixel(5, 5), bmp.getPixel(20, h - 20));
    }

    /**
     * Many-meeting room (category 2): speakers' video in the strip under the surface; one who
     * takes the many-speech right moves onto the surface; the mic item asks the core for the
     * user's own many-speech right, and once granted the self view joins the surface.
     */
    @Test
    public void manyMeetingLayoutAndSpeakRequest() throws Exception {
        run = new AppRun();
        run.room.param("CATEGORY", "2");
        run.enterRoom();
        MainSurfaceView sv = surface(run);
        ImageScrollView strip = AppRun.find(run.activity.getWindow().getDecorView(), ImageScrollView.class);
        ConferenceStub.enter("u2", "Bob", "S0");
        ConferenceStub.startSpeech("u2");
        run.run(600);
        int w = sv.getWidth();
        int h = sv.getHeight();
        assertTrue(shows(strip, GREEN));
        assertNotEquals(GREEN, draw(sv).getPixel(w / 2, h / 2));

        ConferenceStub.manyMtgStart("u2");
        run.run(600);
        Bitmap bmp = draw(sv);
        assertEquals(GREEN, bmp.getPixel(w / 2, h / 2));
        int empty = bmp.getPixel(20, h - 20);

        AppRun.byTag(run.activity.getWindow().getDecorView(), "mic").performClick();
        run.run(400);
        assertEquals(1, ConferenceStub.count("LiveOnCoreManyMtgStartReq"));
        assertNotEquals(empty, draw(sv).getPixel(20, h - 20));

        // The meeting's worker thread ends with the activity.
        Thread worker = ReflectionHelpers.getField(run.activity, "m_manyMtgHandlerThread");
        run.controller.pause().stop().destroy();
        run.controller = null;
        assertFalse(worker.isAlive());
    }

    /** The menu's hint item shows the hint dialog naming the menu items the room offers. */
    @Test
    public void menuHint() throws Exception {
        run = new AppRun();
        run.room.flag("DOCSHAREMODE", "Y");
        run.enterRoom();
        View decor = run.activity.getWindow().getDecorView();
        AppRun.byTag(decor, "menu").performClick();
        run.run(500);
        AppRun.byTag(decor, "details").performClick();
        run.run(100);
        assertEquals("メニュー / メイン / 資料共有", AppRun.dialogText());
    }
}
