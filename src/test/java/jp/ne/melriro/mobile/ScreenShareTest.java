/*
 * Tests screen sharing both ways: this device capturing and sending its own screen, and showing a
 * share from another member. An outgoing share passes through ordered steps, and the helpers
 * answer each one as the test needs: the overlay permission check, screen-capture consent returned
 * by answer with a token from consent, and the foreground capture service started by
 * startedCaptureService. After that come core calls for start, key frame and frames. The stub
 * records core calls and messages to u2, which the tests read back. A custom shadow gives captured
 * images a pixel plane so frames can be produced without a real display.
 */
package jp.ne.melriro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.ne.melriro.data.service.CaptureScreenService;
import jp.ne.melriro.stubs.ConferenceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Sharing the device's own screen (menu "apf", overlay permission, screen-capture consent, capture
 * service, frames through the core, floating stop button) and a share another member asks for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenShareTest.ShadowCapturedImage.class)
public class ScreenShareTest {
    /**
     * Acts as the member who asks for a share, or as the sharer.
     */
    private static final String OTHER = "u2";
    private static final String OTHER_NAME = "佐藤花子";
    private AppRun run;
    /**
     * Used to read started and stopped services and the windows added through the window manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The host's captured screen image: Robolectric's image reader gives no pixel planes, so each
     * image gets one RGBA plane of the reader's size, as a display buffer would.
     */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ShadowCapturedImage extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Object m_image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int format, long usage) throws Exception {
            // this$0 is the enclosing ImageReader of the inner image class; its width and height
            // size the plane.
            ImageReader reader = ReflectionHelpers.getField(m_image, "this$0");
            Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            // 4 bytes per RGBA pixel: for a 1888×992 reader the row stride is 7552 and the buffer
            // 7552 × 992 = 7,491,584 bytes.
            int stride = reader.getWidth() * 4;
            Object planes = Array.newInstance(plane, 1);
            // The plane comes from its hidden constructor: owner image, row stride, pixel stride 4
            // and a zero-filled buffer.
            Array.set(planes, 0, ReflectionHelpers.callConstructor(plane,
                    ClassParameter.from(m_image.getClass(), m_image), ClassParameter.from(int.class, stride),
                    ClassParameter.from(int.class, 4),
                    ClassParameter.from(ByteBuffer.class, ByteBuffer.allocate(stride * reader.getHeight()))));
            return planes;
        }
    }

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** The consent result the system gives: the media projection token in the result intent. */
    private static Intent consent() {
        Binder binder = new Binder();
        // A dynamic proxy takes the place of the projection interface: asBinder returns the
        // binder, applyVirtualDisplayFlags returns the flags it was given, getTaskId gives -1, any
        // boolean method gives true and everything else null.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[] {IMediaProjection.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "asBinder": return binder;
                        case "applyVirtualDisplayFlags": return a[0];
                        case "getTaskId": return -1;
                        default: return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                });
        // Attaching the proxy makes queryLocalInterface on this binder return it directly.
        binder.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        // The binder goes in the result extras under the media projection extra name.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    /** Answers the app's next activity-for-result request (settings screen or consent dialog). */
    private Intent answer(int resultCode, Intent data) {
        ShadowActivity sa = shadowOf(run.activity);
        // Fails if the app started nothing for a result; the returned intent lets a test check
        // which screen was asked for.
        ShadowActivity.IntentForResult request = sa.getNextStartedActivityForResult();
        assertNotNull("no activity started for a result", request);
        sa.receiveResult(request.intent, resultCode, data);
        run.run(100);
        return request.intent;
    }

    /** The system starts the capture service the app asked for in the foreground. */
    private ServiceController<CaptureScreenService> startedCaptureService() {
        Intent intent;
        // Takes started services in order, skipping any others, until it finds the capture
        // service; fails if the list runs out first.
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull("capture service not started", intent);
        } while (!CaptureScreenService.class.getName().equals(intent.getComponent().getClassName()));
        // Creates the service and sends one start command with flags 0 and start id 1.
        ServiceController<CaptureScreenService> service =
                Robolectric.buildService(CaptureScreenService.class, intent).create().startCommand(0, 1);
        run.run(100);
        return service;
    }

    /** The floating stop button among the windows added through the window manager, or null. */
    private View stopButton() {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // The stop button is the only ImageButton among these views.
            if (v instanceof ImageButton) return v;
        }
        return null;
    }

    private void click(int button) {
        ((AlertDialog) AppRun.dialog()).getButton(button).performClick();
        run.run(100);
    }

    /** Enters the room from a link. */
    private void enter() {
        run.start(AppRun.view(run.enterLink("")), 0);
        run.runUntil(run::inRoom, 15000);
    }

    /** Another member who speaks (free messages are taken only from speakers). */
    private void speakingMember() {
        ConferenceStub.enter(OTHER, OTHER_NAME, "S0");
        ConferenceStub.startSpeech(OTHER);
        run.run(100);
    }

    /** The free-message ids the app sent to the other member, in order. */
    private static List<Integer> sentToOther() {
        List<Integer> ids = new ArrayList<>();
        for (ConferenceStub.Delivery d : ConferenceStub.deliveries(OTHER)) {
            // Keeps only OnRecvFreeMessage ids 10004 and 10019 to 10024; other traffic to u2 is
            // ignored.
            int id = (Integer) d.args[0];
            if (d.name.equals("OnRecvFreeMessage") && (id == 10004 || (id >= 10019 && id <= 10024))) ids.add(id);
        }
        return ids;
    }

    private static int lastSentToOther() {
        List<Integer> ids = sentToOther();
        // 0 when nothing in that range has been sent.
        return ids.isEmpty() ? 0 : ids.get(ids.size() - 1);
    }

    private void fromOther(int msgId) {
        ConferenceStub.freeMessage(OTHER, msgId);
        run.run(100);
    }

    /** The text of the app's toast (a snack bar). */
    private String toast() {
        // The snack bar the activity keeps in m_snackbar; its text view holds the message.
        Snackbar bar = ReflectionHelpers.getField(run.activity, "m_snackbar");
        return ((TextView) bar.getView().findViewById(R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void shareOwnScreenFromMenuAndStopWithFloatingButton() {
        // Share mode, phone share and LOGINREQSTR support are on, and this device owns the room;
        // shareButtonNeedsOwnerAndServerSupport leaves out the last two and is refused.
        run.room.flag("ASMODE", "Y").flag("MODE_SMARTPHONE_AP_SHARE", "Y")
                .flag("MODE_SMARTPHONE_SUPPORT_LOGINREQSTR", "Y").param("OWNER", AppRun.USER);
        enter();
        // Overlays are not allowed yet, so tapping apf first asks for that permission.
        ShadowSettings.setCanDrawOverlays(false);
        AppRun.byTag(run.activity.getWindow().getDecorView(), "apf").performClick();
        run.run(100);
        assertEquals(run.activity.getString(R.string.floating_permission), AppRun.texts(
                AppRun.dialog().getWindow().getDecorView()).get(0));
        click(DialogInterface.BUTTON_POSITIVE);
        // Granted before the settings screen returns, so even a cancelled result moves on to the
        // capture consent.
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                answer(Activity.RESULT_CANCELED, null).getAction());
        answer(Activity.RESULT_OK, consent());
        ServiceController<CaptureScreenService> service = startedCaptureService();
        // The capture service runs in the foreground under notification id 2.
        assertEquals(2, shadowOf(service.get()).getLastForegroundNotificationId());

        // The core permits the share: a key frame at the capture size, then the captured frames.
        ConferenceStub.Call start = ConferenceStub.lastCall("LiveOnCoreASSendStart");
        assertNotNull(start);
        // The mean of start arguments 4 and 6 is 944, and the key frame covers 0,0 to 1888×992.
        assertEquals(944, ((Short) start.args[4] + (Short) start.args[6]) / 2);
        assertEquals("[0, 0, 1888, 992]", java.util.Arrays.toString(
                java.util.Arrays.copyOf(ConferenceStub.lastCall("LiveOnCoreASSendKeyFrame").args, 4)));
        Object sender = ReflectionHelpers.getField(ReflectionHelpers.getField(run.activity, "m_controller"), "m_apShareSender");
        // Locking and posting an empty canvas on the virtual display's surface produces one
        // captured frame.
        Surface screen = ((VirtualDisplay) ReflectionHelpers.getField(sender, "m_virtualDisplay")).getSurface();
        Canvas canvas = screen.lockCanvas(null);
        screen.unlockCanvasAndPost(canvas);
        run.runUntil(() -> ConferenceStub.count("LiveOnCoreASSendShowRect") > 0, 5000);
        // A frame sends the full image: 1888 × 992 × 4 = 7,491,584 bytes.
        assertEquals(1888 * 992 * 4, ConferenceStub.lastCall("LiveOnCoreASSendShowRect").args[4]);
        // The app steps aside to the home screen, so that what the user does next is shared.
        Intent started;
        // Skips other started activities until one with the home category.
        do {
            started = shadowOf(run.activity).getNextStartedActivity();
            assertNotNull("home screen not started", started);
        } while (!started.hasCategory(Intent.CATEGORY_HOME));

        // The floating stop button asks first, then ends the share.
        stopButton().performClick();
        run.run(100);
        assertEquals(run.activity.getString(R.string.ap_sharer_stop), AppRun.texts(
                AppRun.dialog().getWindow().getDecorView()).get(0));
        // Confirming makes the stop call, removes the button and stops the capture service.
        click(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(ConferenceStub.lastCall("LiveOnCoreASSendStop"));
        assertEquals(null, stopButton());
        assertEquals(CaptureScreenService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void shareAskedForByAnotherMemberAndStoppedByItsRequest() {
        enter();
        speakingMember();
        // A request from u2 is answered with 10020 and a question that names u2.
        fromOther(10019);
        assertEquals(10020, lastSentToOther());
        assertEquals(run.activity.getString(R.string.ap_sharer_request, OTHER_NAME), AppRun.texts(
                AppRun.dialog().getWindow().getDecorView()).get(0));
        // Only one request at a time: a second one is refused at once.
        fromOther(10019);
        // 10022 refuses the second request while the first is still open.
        assertEquals(10022, lastSentToOther());

        ShadowSettings.setCanDrawOverlays(true);
        click(DialogInterface.BUTTON_POSITIVE);
        answer(Activity.RESULT_OK, consent());
        // Consent sends 10021, but nothing starts until u2 sends 10004.
        assertEquals(10021, lastSentToOther());
        assertEquals(null, ConferenceStub.lastCall("LiveOnCoreASSendStart"));
        fromOther(10004);
        // Only then do the capture service, the key frame and the stop button appear.
        startedCaptureService();
        assertNotNull(ConferenceStub.lastCall("LiveOnCoreASSendKeyFrame"));
        assertNotNull(stopButton());

        // 10024 from u2 ends the share; the stop call's arguments are checked in full.
        fromOther(10024);
        assertEquals("[0, user1, " + AppRun.NAME + "]",
                java.util.Arrays.toString(ConferenceStub.lastCall("LiveOnCoreASSendStop").args));
        assertEquals(null, stopButton());
    }

    @Test
    public void askedForShareIsRefusedWhenDeclinedDeniedOrWithdrawn() {
        enter();
        speakingMember();
        fromOther(10019);
        // Declining the question sends 10022.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(10022, lastSentToOther());

        // No overlay permission, and the user cancels the prompt for it.
        ShadowSettings.setCanDrawOverlays(false);
        fromOther(10019);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(run.activity.getString(R.string.floating_permission), AppRun.texts(
                AppRun.dialog().getWindow().getDecorView()).get(0));
        // Cancelling the overlay prompt also refuses with 10022.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(10022, lastSentToOther());

        // The capture consent is refused.
        ShadowSettings.setCanDrawOverlays(true);
        fromOther(10019);
        click(DialogInterface.BUTTON_POSITIVE);
        // A cancelled consent refuses as well.
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(10022, lastSentToOther());

        // The member withdraws its request: the question goes away, nothing is answered.
        fromOther(10019);
        assertNotNull(AppRun.dialog());
        // 10023 closes the open question without any reply, so the list ends with the last 10020.
        fromOther(10023);
        assertEquals(null, AppRun.dialog());
        // Four requests: the first three are answered 10020 then 10022, the last only 10020.
        assertEquals("[10020, 10022, 10020, 10022, 10020, 10022, 10020]", sentToOther().toString());
    }

    @Test
    public void screenTurningOffStopsShare() {
        enter();
        speakingMember();
        fromOther(10019);
        ShadowSettings.setCanDrawOverlays(true);
        click(DialogInterface.BUTTON_POSITIVE);
        answer(Activity.RESULT_OK, consent());
        fromOther(10004);
        startedCaptureService();
        assertNotNull(stopButton());
        // A screen-off broadcast ends an active share: the stop call is made and the button
        // removed.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        run.run(200);
        assertNotNull(ConferenceStub.lastCall("LiveOnCoreASSendStop"));
        assertEquals(null, stopButton());
    }

    @Test
    public void shareButtonNeedsOwnerAndServerSupport() {
        // No owner param and no LOGINREQSTR flag: the tap is refused as not started, and the
        // button stays enabled.
        run.room.flag("ASMODE", "Y").flag("MODE_SMARTPHONE_AP_SHARE", "Y");
        enter();
        View apf = AppRun.byTag(run.activity.getWindow().getDecorView(), "apf");
        apf.performClick();
        run.run(200);
        assertEquals(run.activity.getString(R.string.ap_share_not_started), toast());
        assertTrue(apf.isEnabled());

        // Ownership alone brings a support error, and no share begins.
        ConferenceStub.changeOwner(AppRun.USER);
        run.run(200);
        apf.performClick();
        run.run(200);
        assertEquals(run.activity.getString(R.string.ap_sharer_support_err), toast());
        assertTrue(apf.isEnabled());
        assertEquals(null, ConferenceStub.lastCall("LiveOnCoreASSendStart"));
    }

    private List<Object> commands() {
        List<Object> list = new ArrayList<>();
        for (ConferenceStub.Call c : ConferenceStub.calls()) {
            // The first argument of each share command, in call order.
            if (c.name.equals("LiveOnCoreAPShareSendCommand")) list.add(c.args[0]);
        }
        return list;
    }

    @Test
    public void viewAnotherMembersShare() {
        enter();
        ConferenceStub.enter(OTHER, OTHER_NAME, "S0");
        // A share from u2 moves the app to screen 110 and shows a toast naming u2.
        ConferenceStub.apShareStart(OTHER, 640, 480);
        run.runUntil(() -> run.screen() == 110, 3000);
        run.run(100);
        // Show-rect mode (0 on Wi-Fi), receiving on, key frame request.
        assertEquals("[0, 8231, 1]", commands().toString());
        assertTrue(toast().contains(OTHER_NAME));
        View root = run.activity.getWindow().getDecorView();
        APShareView view = AppRun.find(root, APShareView.class);
        // The view's bitmap is sized to the sharer's screen, 640×480.
        Bitmap screen = ReflectionHelpers.getField(view, "m_screenImage");
        assertEquals("640x480", screen.getWidth() + "x" + screen.getHeight());
        // Clears the invalidation flag so the check below sees only the redraw caused by the
        // painted rect.
        shadowOf(view).clearWasInvalidated();
        ConferenceStub.apShareRect(OTHER, 0, 0, 640, 480, Color.RED);
        run.run(100);
        assertTrue(shadowOf(view).wasInvalidated());
        // The sharer shows only the right half of its screen.
        ConferenceStub.apShareResize(OTHER, 320, 0, 640, 480);
        run.run(100);
        // The resize is kept as the view's share rect.
        assertEquals(new Rect(320, 0, 640, 480), ReflectionHelpers.getField(view, "m_apRect"));

        // apf and main switch between screens 110 and 103 without ending the share.
        AppRun.byTag(root, "apf").performClick();
        AppRun.byTag(root, "main").performClick();
        run.run(100);
        assertEquals(103, run.screen());
        AppRun.byTag(root, "apf").performClick();
        run.run(100);
        assertEquals(110, run.screen());
        // Key frame asked by the button, receiving paused off screen, then resumed.
        assertEquals("[0, 8231, 1, 1, 8232, 1, 8231, 1]", commands().toString());

        // A stop from the sharer returns the app to 103.
        ConferenceStub.apShareStop(OTHER);
        run.run(100);
        assertEquals(103, run.screen());
    }
}
