package jp.ne.melriro.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.util.Rational;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.ne.melriro.stubs.ConferenceStub;
import jp.ne.melriro.stubs.WebServerStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a run: the web and core stand-ins set up with one user and one room, the
 * permissions a user grants, and Robolectric creating AppModule and MainActivity from the
 * manifest. The app's own code does the rest.
 */
final class AppRun {
    static final String USER = "user1";
    static final String PASSWORD = "pass1";
    static final String NAME = "山田太郎";
    static final int TOP_ROOM = 10;
    static final int ROOM = 20;

    final WebServerStub web;
    final String entryUrl;
    final WebServerStub.Room room;
    ActivityController<MainActivity> controller;
    /** Whether the host gives the camera preview its surface at start (without it no camera opens). */
    boolean previewSurface = true;
    MainActivity activity;

    AppRun() throws IOException {
        ConferenceStub.reset();
        web = new WebServerStub(0);
        entryUrl = web.addEntry("/Main");
        // The core stand-in is reached through the address the login XML names; it opens no port.
        web.setCore("127.0.0.1", web.port() + 1);
        ConferenceStub.setServer("127.0.0.1", web.port() + 1);
        web.addUser(USER, PASSWORD, NAME);
        ConferenceStub.addUser(USER, PASSWORD);
        room = web.addRoom(TOP_ROOM, ROOM, "会議室", 0, 5, "");
        ConferenceStub.setRoom(TOP_ROOM, ROOM, 5, 5);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.POST_NOTIFICATIONS);
        // The microphone gives its samples in real time (16-bit mono, 16 kHz: 32 bytes a ms), not
        // as fast as the app reads.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(Math.max(1, size / 32));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        setNetwork(NetworkCapabilities.TRANSPORT_WIFI);
        // FileProvider keeps the roots it resolved in a static cache that outlives a test, while
        // each test has its own file directories.
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The active network as the system reports it: internet access over the given transport. */
    static void setNetwork(int transport) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(nc).addTransportType(transport);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
    }

    /** A built-in camera as Robolectric's camera service reports it. */
    static void addCamera(String id, int facing) {
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = shadowOf(cc);
        s.set(CameraCharacteristics.LENS_FACING, facing);
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(320, 240))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(1280, 720)).build());
        s.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, new int[] {1, 2, 3, 5, 6});
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new Rational(1, 3));
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        s.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, facing == CameraCharacteristics.LENS_FACING_BACK);
        CameraManager cm = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cm).addCamera(id, cc);
    }

    /** A scheme link that enters the room, with extra query text such as "&amp;mic=off". */
    String enterLink(String extra) {
        return "melriro://open?mode=enter&url=" + URLEncoder.encode(entryUrl, StandardCharsets.UTF_8)
                + "&id=" + USER + "&pw=" + PASSWORD + "&nm=" + URLEncoder.encode(NAME, StandardCharsets.UTF_8)
                + "&t=" + TOP_ROOM + "&r=" + ROOM + extra;
    }

    static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Lets Robolectric create and resume the activity for the intent, then runs for a while. */
    MainActivity start(Intent intent, long millis) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        if (previewSurface) textureAvailable();
        run(millis);
        return activity;
    }

    /** Starts from a link and waits until the app is in the room ({@link #inRoom}). */
    MainActivity enterRoom() {
        start(view(enterLink("")), 0);
        runUntil(this::inRoom, 15000);
        run(500);
        return activity;
    }

    /** The room screen shown, the user in the core and the app neither leaving nor reconnecting. */
    boolean inRoom() {
        jp.ne.melriro.presentation.controller.ActivityController app = ReflectionHelpers.getField(activity, "m_controller");
        return screen() == 103 && ConferenceStub.members().contains(USER)
                && app.getLoginInfo().isEnter() && !app.getLoginInfo().isReConnecting();
    }

    /**
     * What the host's renderer does for a TextureView on screen, which Robolectric does not: the
     * camera preview's TextureView gets its SurfaceTexture and its listener is told.
     */
    private void textureAvailable() {
        android.view.TextureView view = find(activity.getWindow().getDecorView(), android.view.TextureView.class);
        android.graphics.SurfaceTexture texture = new android.graphics.SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1, 1);
    }

    /** The first view of the class under a root, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T v = find(g.getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Runs the main looper and the app's threads for the given time. */
    void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the condition holds; fails after the timeout. */
    void runUntil(java.util.function.BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; screen " + screen() + ", dialog " + dialogText()
                        + ", core errors " + ConferenceStub.errors());
            }
            step();
        }
    }

    private void step() {
        ConferenceStub.drain();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The fragment in the main container (1001). */
    Fragment mainFragment() {
        return activity.getSupportFragmentManager().findFragmentById(1001);
    }

    /** The fragment in the popup container (1000). */
    Fragment popupFragment() {
        return activity.getSupportFragmentManager().findFragmentById(1000);
    }

    /** The screen id (Define) of the fragment in the main container, or 0. */
    int screen() {
        return screenId(mainFragment());
    }

    static int screenId(Fragment f) {
        if (f == null) return 0;
        String[] names = {"ConnectionSetFrag", "WebFragment", "MainScreen", "DocShareFragment", "ColorSetView",
                "TextBox", "TextBoxHistory", "MessageFrag", "MessageEditorFrag", "APShareFragment",
                "QuestionnaireFrag", "QuestionnaireCopyFrag", "WhiteBoardFragment", "DetailSetFrag",
                "LogSettingFrag", "LogListFrag"};
        String n = f.getClass().getSimpleName();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(n)) return 101 + i;
        }
        return "Settings".equals(n) ? 198 : "ListFragment".equals(n) ? 199 : -1;
    }

    /** The showing dialog, or null. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return (d != null && d.isShowing()) ? d : null;
    }

    /** The texts of the showing dialog, or "". */
    static String dialogText() {
        Dialog d = dialog();
        return d == null ? "" : String.join(" / ", texts(d.getWindow().getDecorView()));
    }

    /** The texts of the visible text views under a view, in layout order. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Finds the visible view with the tag under a root. */
    static View byTag(View root, Object tag) {
        if (root.getVisibility() == View.VISIBLE && tag.equals(root.getTag())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = byTag(g.getChildAt(i), tag);
                if (v != null) return v;
            }
        }
        return null;
    }

    void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        web.stop();
        ConferenceStub.reset();
    }
}
