/*
 * Each test gets a fresh AppRun from setUp, stopped in tearDown, enters a room by the portal or by
 * a link, and then drives leaving, core errors, network broadcasts, backgrounding or shutdown.
 * Results are read from the ConferenceStub's call counts and member list, the test web server's
 * request log, the texts on the activity's window and Robolectric's shadows of started and stopped
 * services, activities and notifications. The reconnect tests step the main looper through
 * fastUntil, so the app's retry timers fire without the test waiting for them in real time.
 */
package jp.ne.melriro.mobile;

import static jp.ne.melriro.mobile.StartJobsTest.answer;
import static jp.ne.melriro.mobile.StartJobsTest.controller;
import static jp.ne.melriro.mobile.StartJobsTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.stubs.ConferenceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 9, 30, 31, 33: leaving the room, auto-reconnect, the background notification, shutdown. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private boolean inRoom() {
        return run.inRoom();
    }

    /** Runs with the app's clock going ten times real time, to pass its 5 s retry timers. */
    private void fastUntil(BooleanSupplier condition) {
        // The 20 s limit is real time, and when it runs out the failure message carries the dialog
        // text on screen.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; dialog " + AppRun.dialogText(), System.currentTimeMillis() < end);
            // Stub events are drained on each pass before the looper is idled.
            ConferenceStub.drain();
            // Each pass moves the main looper 200 ms but sleeps only 20 ms of real time, which
            // gives the ten-fold speed, so 20 s of waiting covers up to about 200 s of app time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                // The short real sleep lets work off the main looper, such as web requests, move
                // on between looper steps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private long xmlRequests() {
        // Only the common XML requests are counted, since they are what the reconnect loop
        // repeats; the web server's other requests are ignored.
        return run.web.requests().stream().filter(r -> r.uri().contains("/client/common_xml.php")).count();
    }

    private boolean shows(int id) {
        // The string is searched among all texts under the decor view, so a message in any child
        // view counts.
        return AppRun.texts(run.activity.getWindow().getDecorView()).contains(str(id));
    }

    /** The exit item of the operation menu logs out, stops the service and returns to the portal. */
    @Test
    public void exitItem() {
        StartJobsTest.enterByPortal(run);
        run.activity.findViewById(R.id.operation).performClick();
        run.run(500);
        run.activity.findViewById(R.id.exit).performClick();
        // This waits up to 5 s for screen 102; unlike the link tests, the activity stays open
        // afterwards.
        run.runUntil(() -> run.screen() == 102, 5000);
        assertEquals(1, ConferenceStub.count("LiveOnCoreLogout"));
        assertFalse(ConferenceStub.members().contains(AppRun.USER));
        assertEquals(ConnectionService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertFalse(controller(run).getLoginInfo().isEnter());
        assertFalse(run.activity.isFinishing());
    }

    /** BACK twice within 3 s leaves a link's room: the caller's callback, then finish. */
    @Test
    public void backTwice() {
        StartJobsTest.enterByLink(run, "&scheme=partner");
        // The same DOWN event is sent three times: the first shows the hint, the second comes more
        // than 3 s later and only starts the window again, and the third, within 3 s of the
        // second, leaves.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        run.activity.dispatchKeyEvent(back);
        run.run(100);
        assertTrue(shows(R.string.back_key_msg));
        // 3100 ms puts the second press just past the 3 s window, so it must count as a first
        // press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        run.activity.dispatchKeyEvent(back);
        run.run(100);
        assertTrue(inRoom());
        run.activity.dispatchKeyEvent(back);
        run.run(300);
        assertEquals(1, ConferenceStub.count("LiveOnCoreLogout"));
        // The scheme given in the link becomes the scheme of the callback URI, with res=normal.
        assertEquals("partner:?mode=enter&res=normal",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(run.activity.isFinishing());
    }

    /** After the core's OnError: logout, then the XML and login retried every 5 s until they work. */
    @Test
    public void reconnectAfterCoreError() {
        StartJobsTest.enterByLink(run, "");
        // The XML request count taken before the error is the baseline for the retries counted
        // later.
        long xml = xmlRequests();
        run.web.setDown(true);
        // With the stub's server at port 1 on the loopback address, logins keep failing until it
        // is moved at the end.
        ConferenceStub.setServer("127.0.0.1", 1);
        ConferenceStub.error(LiveOn.LC_E_NETWORK_ERROR, 0, "");
        run.run(100);
        assertTrue(shows(R.string.reconnecting_msg));
        assertEquals(1, ConferenceStub.count("LiveOnCoreTerm"));
        assertFalse(ConferenceStub.members().contains(AppRun.USER));

        fastUntil(() -> xmlRequests() > xml);
        run.web.setDown(false);
        // The second login comes once the XML request works again, and it still fails against port
        // 1, so the reconnecting message stays.
        fastUntil(() -> ConferenceStub.count("LiveOnCoreLogin") == 2);
        assertTrue(shows(R.string.reconnecting_msg));
        ConferenceStub.setServer("127.0.0.1", run.web.port() + 1);
        // Once the server is moved to the web port plus one, the next retry enters the room: three
        // logins in all, and at least three XML requests since the baseline.
        fastUntil(this::inRoom);
        assertEquals(3, ConferenceStub.count("LiveOnCoreLogin"));
        assertTrue(xmlRequests() >= xml + 3);
        assertFalse(shows(R.string.reconnecting_msg));
    }

    /**
     * A network change reconnects, the same network reported again does not; a login code
     * that stops the retries (service state) shows its dialog, and OK leaves the room.
     */
    @Test
    public void reconnectOnNetworkChangeAndStopCode() {
        StartJobsTest.enterByLink(run, "");
        // Switching the transport to cellular makes the broadcast a change of network, which
        // terminates the core once and logs in again.
        AppRun.setNetwork(NetworkCapabilities.TRANSPORT_CELLULAR);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        fastUntil(() -> ConferenceStub.count("LiveOnCoreLogin") == 2 && inRoom());
        assertEquals(1, ConferenceStub.count("LiveOnCoreTerm"));
        // Reporting the same cellular network a second time must not terminate the core again.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run.run(200);
        assertEquals(1, ConferenceStub.count("LiveOnCoreTerm"));

        // With this login result the retries stop: after the error, login 3 returns it, and the
        // app shows its dialog and does not try again.
        ConferenceStub.setLoginError(LiveOn.ME_RES_LGI_SYSTEM_STATE);
        ConferenceStub.error(LiveOn.LC_E_NETWORK_ERROR, 0, "");
        fastUntil(() -> StartJobsTest.message() != null);
        answer(run, str(R.string.login_error_service_state));
        assertEquals(3, ConferenceStub.count("LiveOnCoreLogin"));
        assertFalse(controller(run).getLoginInfo().isEnter());
        assertTrue(run.activity.isFinishing());
        // Ten seconds spans two 5 s retry periods; the login count staying at 3 shows that no
        // retry is still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        run.run(100);
        assertEquals(3, ConferenceStub.count("LiveOnCoreLogin"));
    }

    /** The connection service's notification names the room; in the background a message's notification opens 108. */
    @Test
    public void backgroundNotification() {
        StartJobsTest.enterByLink(run, "");
        Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ConnectionService.class.getName(), svc.getComponent().getClassName());
        // The captured start intent is run through a service built by Robolectric, so its
        // foreground notification can be read.
        ConnectionService service = Robolectric.buildService(ConnectionService.class, svc).create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(str(R.string.service_notification_text) + "会議室", n.extras.getString(Notification.EXTRA_TEXT));

        // Pausing and stopping the activity puts the app in the background before the member and
        // the message arrive.
        run.controller.pause().stop();
        ConferenceStub.enter("u2", "Bob", "S0");
        ConferenceStub.message("u2", "hello");
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is polled until its channel is Message, and only then is its text
        // checked.
        run.runUntil(() -> "Message".equals(shadowOf(nm).getNotification(1).getChannelId()), 5000);
        Notification m = shadowOf(nm).getNotification(1);
        assertEquals("Bob:hello", m.extras.getString(Notification.EXTRA_TEXT));

        Intent tap = shadowOf(m.contentIntent).getSavedIntent();
        // The tap's saved intent is delivered as a new intent to the restarted activity, as a tap
        // on the notification would do.
        run.controller.newIntent(tap).restart().resume();
        run.run(300);
        assertEquals(108, run.screen());
    }

    /** The system's shutdown broadcast logs out of the core. */
    @Test
    public void deviceShutdown() {
        StartJobsTest.enterByLink(run, "");
        app().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        // After the shutdown broadcast the core must be logged out and terminated exactly once
        // each, the user must have left the members and the login info must no longer show the
        // room entered.
        run.run(200);
        assertEquals(1, ConferenceStub.count("LiveOnCoreLogout"));
        assertEquals(1, ConferenceStub.count("LiveOnCoreTerm"));
        assertFalse(ConferenceStub.members().contains(AppRun.USER));
        assertFalse(controller(run).getLoginInfo().isEnter());
        // The terminated core is not logged out or terminated again.
        assertEquals(0, ((LiveOn) org.robolectric.util.ReflectionHelpers.getField(run.activity, "m_liveon")).getLoginStatus());
    }
}
