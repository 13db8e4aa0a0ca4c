package jp.ne.melriro.mobile;

import static jp.ne.melriro.mobile.StartJobsTest.answer;
import static jp.ne.melriro.mobile.StartJobsTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ne.melriro.domain.utils.LiveOnUtils;
import jp.ne.melriro.stubs.ConferenceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 4-6: scheme links that enter a room, open the presence page, shut down or start. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    /**
     * A fresh AppRun per test; tearDown stops it so no app state leaks into the next test.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Puts the URL-encoded entry URL wherever the query has {url}, so
     * "mode=enter&url={url}%2Findex.php" becomes the encoded entry URL followed by the encoded
     * "/index.php".
     */
    private String link(String query) {
        return "melriro://open?" + query.replace("{url}", URLEncoder.encode(run.entryUrl, StandardCharsets.UTF_8));
    }

    /**
     * Pops the next intent the app started, or null when none; the tests use this to check
     * callback links, browser pages and that nothing was started.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private boolean inRoom() {
        return run.inRoom();
    }

    /**
     * Launches the activity with the link as its starting intent, as opposed to
     * controller.newIntent, which hands a link to an already running activity.
     */
    private void start(String link) {
        run.start(AppRun.view(link), 0);
    }

    /** An enter link logs in from the login XML and applies mic/speaker; a second link leaves the room first. */
    @Test
    public void linkEntry() {
        // The mic and speaker flags ride along on the enter link and are expected to land in the
        // "Pref" preferences as the strings "false".
        StartJobsTest.enterByLink(run, "&mic=off&speaker=off");
        // The login XML request carries the link's id, t and r values as uid, trid and rid.
        assertTrue(run.web.requests().stream().anyMatch(r -> r.uri().equals(
                "/Main/client/common_xml.php?uid=user1&trid=10&rid=20")));
        // Core login arguments 5 to 9 must be user, password, name, top room and room, in that
        // order.
        assertEquals(Arrays.asList(AppRun.USER, AppRun.PASSWORD, AppRun.NAME, AppRun.TOP_ROOM, AppRun.ROOM),
                Arrays.asList(ConferenceStub.lastCall("LiveOnCoreLogin").args).subList(5, 10));
        assertEquals(Arrays.asList("false", "false"),
                Arrays.asList(AppModule.prefReader("Pref", "mic"), AppModule.prefReader("Pref", "speaker")));

        // A second enter link while in the room: the app must log out once, log in again and stay
        // open without starting another activity.
        run.controller.newIntent(AppRun.view(run.enterLink("")));
        run.runUntil(() -> ConferenceStub.count("LiveOnCoreLogin") == 2 && inRoom(), 15000);
        assertEquals(1, ConferenceStub.count("LiveOnCoreLogout"));
        assertFalse(run.activity.isFinishing());
        assertNull(started());

        // An entry URL naming a file: the login XML comes from its folder, on the same port.
        run.controller.newIntent(AppRun.view(link("mode=enter&url={url}%2Findex.php&id=user1&pw=pass1&nm=Taro&t=10&r=20")));
        // Third enter link, so the third core login.
        run.runUntil(() -> ConferenceStub.count("LiveOnCoreLogin") == 3 && inRoom(), 15000);
    }

    /**
     * A missing parameter or a refused mode: dialog, error callback, first screen. A link whose
     * XML or core login fails: dialog, the server's browser page, finish.
     */
    @Test
    public void linkErrors() {
        // Presets a portal service with the entry URL at index 0, so a refused link falls back to
        // a usable start screen.
        AppModule.prefWriter("URL", "UseService", "2");
        AppModule.prefWriter("URL", "UrlIndex", "0");
        AppModule.prefWriter("URL", "0", run.entryUrl);
        // The link lacks r, the room id; with scheme=partner the app reports back through a
        // partner: callback carrying res=error_param.
        start(link("mode=enter&url={url}&id=user1&pw=pass1&nm=Taro&t=10&scheme=partner"));
        answer(run, str(R.string.login_error_parameter_invalid, 1));
        assertEquals("partner:?mode=enter&res=error_param", started().getDataString());
        run.run(200);
        // After the dialog the app stays on screen 102 rather than finishing.
        assertEquals(102, run.screen());
        // mode=leave is refused as incompatible and gets the same error_param callback, while the
        // screen stays put.
        run.controller.newIntent(AppRun.view(link("mode=leave&scheme=partner")));
        answer(run, str(R.string.intent_error_incompatible, str(R.string.app_name)));
        assertEquals("partner:?mode=leave&res=error_param", started().getDataString());
        assertEquals(102, run.screen());

        // t=-1 makes the login XML fail: the expected browser page carries error=-10 and the
        // activity finishes.
        run.controller.newIntent(AppRun.view(link("mode=enter&url={url}&id=user1&pw=pass1&nm=Taro&t=-1&r=20")));
        answer(run, str(R.string.login_error_room_deleted));
        assertEquals(run.entryUrl + "/call.php?error=-10", started().getDataString());
        assertTrue(run.activity.isFinishing());
        // The finished activity is torn down so the next start() launches a fresh one.
        run.controller.pause().stop().destroy();

        // With the user registered under another password the core login fails, leading to
        // accept_url.php?msg=1; the stub records just that one core login.
        ConferenceStub.addUser(AppRun.USER, "other");
        start(run.enterLink(""));
        answer(run, str(R.string.login_error_invalid_user_id));
        assertEquals(run.entryUrl + "/accept_url.php?msg=1", started().getDataString());
        assertTrue(run.activity.isFinishing());
        assertEquals(1, ConferenceStub.count("LiveOnCoreLogin"));
    }

    /**
     * A login link opens the server's presence-forward page, whose room button enters the
     * room; a schedule link in the room leaves it and opens the schedule page.
     */
    @Test
    public void presencePage() throws Exception {
        run.room.member(AppRun.USER, "S0", false);
        start(link("mode=login&url={url}&id=user1&pw=pass1&nm=Taro"));
        // The page the WebView must load: the forward page for login, with the auth key built from
        // user and password.
        String page = forward("login");
        run.runUntil(() -> run.screen() == 102
                && page.equals(shadowOf(StartJobsTest.webView(run)).getLastLoadedUrl()), 10000);

        // What the WebView shows: the page, whose button calls the bridge.
        String html;
        // Reads the served page so the test can press its room button the way the WebView would.
        try (InputStream in = URI.create(page).toURL().openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Finds the argument list of the EnteringRoom bridge call in the page; the assertion
        // message is the whole HTML so a failure shows what was served.
        Matcher m = Pattern.compile("AndroidObject\\.EnteringRoom\\(([^)]*)\\)").matcher(html);
        assertTrue(html, m.find() && html.contains("login: " + AppRun.NAME));
        // Strips the quotes and splits on commas, so "'a','2'" yields "a" and "2"; arguments 1, 5
        // and 6 are then turned into Integers before the bridge is called.
        Object[] a = Arrays.asList(m.group(1).replace("'", "").split(",")).toArray(new Object[0]);
        for (int i : new int[] {1, 5, 6}) a[i] = Integer.valueOf((String) a[i]);
        StartJobsTest.enteringRoom(run, a);
        run.runUntil(this::inRoom, 15000);

        // A schedule link while in the room: the app must leave the room, with one logout and the
        // user gone from the members, and load the schedule forward page.
        run.controller.newIntent(AppRun.view(link("mode=schedule&url={url}&id=user1&pw=pass1&nm=Taro")));
        String schedule = forward("schedule");
        run.runUntil(() -> run.screen() == 102
                && schedule.equals(shadowOf(StartJobsTest.webView(run)).getLastLoadedUrl()), 10000);
        assertEquals(1, ConferenceStub.count("LiveOnCoreLogout"));
        assertFalse(ConferenceStub.members().contains(AppRun.USER));
    }

    /**
     * For example forward("schedule") gives the entry URL plus
     * "/client/forward_schedule.php?uid=user1&authkey=" followed by the key and "&nm=Taro".
     */
    private String forward(String page) {
        return run.entryUrl + "/client/forward_" + page + ".php?uid=user1&authkey="
                + LiveOnUtils.makeAuthKey(AppRun.USER, AppRun.PASSWORD) + "&nm=Taro";
    }

    /**
     * A start link starts normally (portal); shutdown leaves a portal session alone but ends a
     * session a link began: logout and finish, no callback.
     */
    @Test
    public void startAndShutdownLinks() {
        // Same portal preset as linkErrors, so mode=start shows the entry URL in the WebView on
        // screen 102.
        AppModule.prefWriter("URL", "UseService", "2");
        AppModule.prefWriter("URL", "UrlIndex", "0");
        AppModule.prefWriter("URL", "0", run.entryUrl);
        start(link("mode=start"));
        run.runUntil(() -> run.screen() == 102
                && run.entryUrl.equals(shadowOf(StartJobsTest.webView(run)).getLastLoadedUrl()), 10000);
        StartJobsTest.enteringRoom(run, AppRun.USER, AppRun.PASSWORD);
        run.runUntil(this::inRoom, 15000);
        // Shutdown during a portal-started session: the user stays in the room and no logout
        // happens.
        run.controller.newIntent(AppRun.view(link("mode=shutdown")));
        run.run(200);
        assertTrue(inRoom());
        assertEquals(0, ConferenceStub.count("LiveOnCoreLogout"));

        // An enter link leaves the portal room, the first logout, and logs in again; the session
        // now counts as begun by a link.
        run.controller.newIntent(AppRun.view(run.enterLink("")));
        run.runUntil(() -> ConferenceStub.count("LiveOnCoreLogin") == 2 && inRoom(), 15000);
        run.controller.newIntent(AppRun.view(link("mode=shutdown")));
        run.run(200);
        // Two logouts: one from the enter link above and one from the shutdown.
        assertEquals(2, ConferenceStub.count("LiveOnCoreLogout"));
        assertFalse(ConferenceStub.members().contains(AppRun.USER));
        assertTrue(run.activity.isFinishing());
        // Shutdown sends no callback link, unlike the refused links in linkErrors.
        assertNull(started());
    }
}
