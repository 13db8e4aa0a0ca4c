package jp.ne.melriro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.ne.melriro.Interfaces.JSLoginInterface;
import jp.ne.melriro.presentation.controller.ActivityController;
import jp.ne.melriro.stubs.ConferenceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 1-3: normal start, connection settings (101) and portal login (102). The portal page's
 * script can't run under Robolectric, so a test calls the bridge object the page would call.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    // ------------------------------------------------------------------ shared helpers

    /** The message of the showing dialog, or null. */
    static String message() {
        Dialog d = AppRun.dialog();
        TextView tv = d == null ? null : d.findViewById(android.R.id.message);
        return tv == null ? null : tv.getText().toString();
    }

    /** Waits for a dialog, checks its message and taps its OK button. */
    static void answer(AppRun run, String expected) {
        run.runUntil(() -> message() != null, 15000);
        assertEquals(expected, message());
        AppRun.dialog().findViewById(android.R.id.button1).performClick();
        run.run(100);
    }

    static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    static ActivityController controller(AppRun run) {
        return ReflectionHelpers.getField(run.activity, "m_controller");
    }

    /** The portal screen's WebView. */
    static WebView webView(AppRun run) {
        return AppRun.find(run.mainFragment().getView(), WebView.class);
    }

    /** Starts from a link and waits until the app is in the room ({@link AppRun#inRoom}). */
    static void enterByLink(AppRun run, String extra) {
        run.start(AppRun.view(run.enterLink(extra)), 0);
        run.runUntil(run::inRoom, 15000);
        run.run(100);
    }

    /** Starts from the launcher with the entry URL saved as the intranet server: the portal (102). */
    static void startAtPortal(AppRun run) {
        AppModule.prefWriter("URL", "UseService", "2");
        AppModule.prefWriter("URL", "UrlIndex", "0");
        AppModule.prefWriter("URL", "0", run.entryUrl);
        run.start(AppRun.launcher(), 0);
        run.runUntil(() -> run.screen() == 102 && run.entryUrl.equals(shadowOf(webView(run)).getLastLoadedUrl()), 10000);
    }

    /** Calls the bridge's EnteringRoom on a thread of its own, as the page's script does. */
    static void enteringRoom(AppRun run, Object... args) {
        JSLoginInterface bridge = (JSLoginInterface) shadowOf(webView(run)).getJavascriptInterface("AndroidObject");
        new Thread(() -> bridge.EnteringRoom((String) args[0], (Integer) args[1], (String) args[2], (String) args[3],
                (String) args[4], (Integer) args[5], (Integer) args[6], "", 0, "", 0, "")).start();
    }

    /** The room button of the stand-in's presence page, for a user and password. */
    static void enteringRoom(AppRun run, String uid, String pw) {
        enteringRoom(run, "" + AppRun.ROOM, 0, uid, pw, AppRun.NAME, AppRun.TOP_ROOM, AppRun.ROOM);
    }

    /** Enters the room through the portal page ({@link AppRun#inRoom}). */
    static void enterByPortal(AppRun run) {
        startAtPortal(run);
        enteringRoom(run, AppRun.USER, AppRun.PASSWORD);
        run.runUntil(run::inRoom, 15000);
        run.run(100);
    }

    /** No saved URL: connection settings with the labels from the resources; a saved one: the portal. */
    @Test
    public void normalStart() {
        run.start(AppRun.launcher(), 200);
        assertEquals(101, run.screen());
        assertEquals(Arrays.asList(str(R.string.connect_setting), str(R.string.connect_service),
                str(R.string.connect_asp), str(R.string.connect_entry), str(R.string.connect_intra),
                str(R.string.connect_server_url), str(R.string.url_set_preset_url), str(R.string.btn_ok)),
                AppRun.texts(run.mainFragment().getView()));
        run.controller.pause().stop().destroy();

        startAtPortal(run);
        assertEquals(102, run.screen());
        assertEquals("GET /Main", run.web.requests().get(0).toString());
        run.controller.pause().stop().destroy();

        // A saved URL naming a file: the portal is that page, and the room's server its folder on the same port.
        String page = run.web.addEntry("/Main/index.php");
        AppModule.prefWriter("URL", "0", page);
        run.start(AppRun.launcher(), 0);
        run.runUntil(() -> run.screen() == 102 && page.equals(shadowOf(webView(run)).getLastLoadedUrl()), 10000);
        enteringRoom(run, AppRun.USER, AppRun.PASSWORD);
        run.runUntil(run::inRoom, 15000);
    }

    /**
     * Intranet URL: picked from the history, one deleted; OK checks the server's keyword, saves
     * the URL first in the history (at most five) and opens the portal.
     */
    @Test
    public void connectionSettings() {
        AppModule.prefWriter("URL", "UseService", "2");
        for (int i = 0; i < 6; i++) AppModule.prefWriter("URL", "" + i, run.web.baseUrl() + "/old" + i);
        run.start(AppRun.launcher(), 200);
        assertEquals(101, run.screen());
        View root = run.mainFragment().getView();
        EditText url = AppRun.find(root, EditText.class);
        assertEquals("a text keyboard", InputType.TYPE_CLASS_TEXT, url.getInputType() & InputType.TYPE_MASK_CLASS);

        AppRun.byTag(root, "list").performClick();
        run.run(200);
        ListView list = AppRun.find(AppRun.dialog().getWindow().getDecorView(), ListView.class);
        assertEquals(6, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        run.run(100);
        assertEquals(run.web.baseUrl() + "/old1", url.getText().toString());

        AppRun.byTag(root, "list").performClick();
        run.run(200);
        list = AppRun.find(AppRun.dialog().getWindow().getDecorView(), ListView.class);
        list.getChildAt(0).findViewById(R.id.url_delete).performClick();
        answer(run, str(R.string.delete_save_url));
        assertEquals(run.web.baseUrl() + "/old1", AppModule.prefReader("URL", "0"));
        assertNull(AppModule.prefReader("URL", "5"));

        url.setText(run.entryUrl);
        AppRun.byTag(root, "ok").performClick();
        run.runUntil(() -> run.screen() == 102, 10000);
        assertEquals("GET /Main", run.web.requests().get(0).toString());
        assertEquals(Arrays.asList("2", "0"), Arrays.asList(AppModule.prefReader("URL", "UseService"),
                AppModule.prefReader("URL", "UrlIndex")));
        String[] saved = new String[6];
        for (int i = 0; i < 6; i++) saved[i] = AppModule.prefReader("URL", "" + i);
        String o = run.web.baseUrl() + "/old";
        assertEquals(Arrays.asList(run.entryUrl, o + 1, o + 2, o + 3, o + 4, null), Arrays.asList(saved));
    }

    /** Empty, invalid, unreachable, keyword-less and "error:" servers give their messages; "set" opens 114. */
    @Test
    public void connectionSettingsErrors() {
        run.start(AppRun.launcher(), 200);
        View root = run.mainFragment().getView();
        AppRun.byTag(root, "cell_intra").performClick();
        EditText url = AppRun.find(root, EditText.class);
        String base = run.web.baseUrl();
        String[][] cases = {{"", str(R.string.not_entered_url)}, {"exa<mple>", str(R.string.connect_invalid_url)},
                {base + "/none", str(R.string.web_server_connection_error)},
                {base + "/accept_url.php", str(R.string.web_err_failed_connect_login)}};
        for (String[] c : cases) {
            url.setText(c[0]);
            AppRun.byTag(root, "ok").performClick();
            answer(run, c[1]);
        }
        run.web.setEntryError("maintenance");
        url.setText(run.entryUrl);
        AppRun.byTag(root, "ok").performClick();
        answer(run, str(R.string.web_err_failed_connect_login) + "\n(maintenance)");
        assertEquals(101, run.screen());
        assertNull(AppModule.prefReader("URL", "0"));

        AppRun.byTag(root, "set").performClick();
        run.run(300);
        assertEquals(114, AppRun.screenId(run.popupFragment()));
    }

    /** The page's EnteringRoom: login XML (status 0, the room's values), room screen, core login. */
    @Test
    public void portalLogin() {
        enterByPortal(run);
        assertTrue(run.web.requests().toString(), run.web.requests().stream().anyMatch(r -> r.uri().equals(
                "/Main/client/common_xml.php?uid=user1&trid=10&rid=20")));
        Map<String, String> info = controller(run).getShareInfo().getCommonIncInfo();
        assertEquals(Arrays.asList("0", "会議室", "10", "20"), Arrays.asList(info.get("status"),
                info.get("CLASSNAME"), info.get("COMPANYID"), info.get("CLASSID")));
        List<Object> args = Arrays.asList(ConferenceStub.lastCall("LiveOnCoreLogin").args);
        assertEquals(Arrays.asList(AppRun.USER, AppRun.PASSWORD, AppRun.NAME, AppRun.TOP_ROOM, AppRun.ROOM),
                args.subList(5, 10));
        assertTrue(controller(run).getLoginInfo().isEnter());
    }

    /**
     * Login XML status 1 (unknown user), 2 (room deleted), a failed fetch, and each refusal of
     * the core's login give their dialogs; OK goes back to the portal.
     */
    @Test
    public void portalLoginFailures() {
        startAtPortal(run);
        enteringRoom(run, "nobody", "x");
        answer(run, str(R.string.login_error_invalid_user_id));
        assertEquals("1", controller(run).getShareInfo().getCommonIncInfo().get("status"));
        assertEquals(102, run.screen());
        run.room.deleted(true);
        refused(str(R.string.login_error_room_deleted));
        run.room.deleted(false);
        run.web.setDown(true);
        refused(str(R.string.login_error_xml_parse));
        run.web.setDown(false);
        assertEquals(0, ConferenceStub.count("LiveOnCoreLogin"));

        int corePort = run.web.port() + 1;
        ConferenceStub.setServer("127.0.0.1", 1);
        refused(str(R.string.login_error_connect, -5));
        ConferenceStub.setServer("127.0.0.1", corePort);

        ConferenceStub.addUser(AppRun.USER, "other");
        refused(str(R.string.login_error_invalid_user_id));
        ConferenceStub.addUser(AppRun.USER, AppRun.PASSWORD);

        ConferenceStub.setRoom(AppRun.TOP_ROOM, 99, 5, 5);
        refused(str(R.string.login_error_room_deleted));
        ConferenceStub.setRoom(AppRun.TOP_ROOM, AppRun.ROOM, 0, 5);
        refused(str(R.string.login_error_entry_max_over));
        ConferenceStub.setRoom(AppRun.TOP_ROOM, AppRun.ROOM, 5, 5);

        ConferenceStub.enter(AppRun.USER, AppRun.NAME, "S0");
        refused(str(R.string.login_error_network));
        ConferenceStub.leave(AppRun.USER);

        run.room.param("ME_PORT", "");
        refused(str(R.string.login_error_parameter_invalid, 2));
    }

    private void refused(String expected) {
        enteringRoom(run, AppRun.USER, AppRun.PASSWORD);
        answer(run, expected);
        run.runUntil(() -> run.screen() == 102, 5000);
        assertTrue(!controller(run).getLoginInfo().isEnter());
    }
}
