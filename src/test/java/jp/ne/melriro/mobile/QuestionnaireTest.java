/*
 * Drives screen questionnaires end to end on Robolectric: the conference stub plays the other
 * members, and the test taps views found by tag and types into the form. It then checks the core
 * calls the app made, the texts on screen, the clipboard and the stored choice history. Each test
 * gets a new AppRun in setUp and stops it in tearDown. enter must come before any helper that
 * reads the fragment, because it sets the room flags that turn questionnaires on and fills root.
 */
package jp.ne.melriro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import jp.ne.melriro.stubs.ConferenceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Questionnaires: create, count and close (111), copy the results (112), and answer one. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {
    /**
     * A new one per test; enter sets its room flags before enterRoom is called.
     */
    private AppRun run;
    private View root;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** Enters with questionnaires on and the given room owner; u2 then enters and speaks. */
    private void enter(String owner) {
        run.room.flag("QUESTION", "Y").flag("MODE_SMARTPHONE_SUPPORT_QUESTIONNAIRE", "Y").param("OWNER", owner);
        run.enterRoom();
        // The window's decor view, used to find side-menu items such as "question" and "main",
        // which lie outside the main fragment.
        root = run.activity.getWindow().getDecorView();
        join("u2", "Hanako");
    }

    /** In a normal room, members become known to the app when they speak. */
    private void join(String id, String name) {
        ConferenceStub.enter(id, name, "S0");
        // Starting speech after entering is what makes the member known; run(200) lets the app
        // handle both events.
        ConferenceStub.startSpeech(id);
        run.run(200);
    }

    private View frag() {
        return run.mainFragment().getView();
    }

    private View bar() {
        return AppRun.byTag(frag(), "barButton");
    }

    private void tap(View v) {
        v.performClick();
        run.run(200);
    }

    /** Types the question and choices, then ends with the Enter key as a user would. */
    private void type(String question, String... choices) {
        // The first editor holds the question and the next five hold choices. Unused choices are
        // blanked so text from an earlier call does not stay; e.g. type("Lunch?", "Sushi", "",
        // "Ramen") leaves choices 4 and 5 empty.
        List<EditText> editors = TextBoxTest.all(frag(), EditText.class);
        editors.get(0).setText(question);
        for (int i = 0; i < 5; i++) editors.get(i + 1).setText(i < choices.length ? choices[i] : "");
        // Enter goes to the fifth choice box, the last editor, instead of a tap on the send
        // button.
        editors.get(5).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** The questionnaire calls the app made, e.g. "LiveOnCoreStartQuestionnaire[u2, ...]". */
    private List<String> calls(String name) {
        // Keeps only calls with exactly this name, each in its toString form, in the order the
        // stub recorded them.
        return ConferenceStub.calls().stream().filter(c -> c.name.equals(name)).map(Object::toString)
                .collect(Collectors.toList());
    }

    @Test
    public void createCountCopyAndClose() {
        enter(AppRun.USER);
        join("u3", "Jiro");
        // Opening the menu with no questionnaire running lands on the create form, screen 111.
        TextBoxTest.menu(run, "question");
        assertEquals(111, run.screen());
        type("Lunch?", "Sushi", "Sushi");
        // Two identical choices keep the bar button disabled.
        assertFalse("two equal choices", bar().isEnabled());
        // The blank middle choice is dropped, so each call below carries two choices, Sushi and
        // Ramen, and a count of 2.
        type("Lunch?", "Sushi", "", "Ramen");
        assertTrue(bar().isEnabled());
        tap(bar());
        // One start call per known member, in the order they joined.
        assertEquals(Arrays.asList("LiveOnCoreStartQuestionnaire[u2, Lunch?, false, false, 2, [Sushi, Ramen]]",
                "LiveOnCoreStartQuestionnaire[u3, Lunch?, false, false, 2, [Sushi, Ramen]]"),
                calls("LiveOnCoreStartQuestionnaire"));

        // Receipts and answers are counted as they come.
        ConferenceStub.questionnaireReceived("u2");
        ConferenceStub.questionnaireReceived("u3");
        run.run(200);
        // Both members received it but none answered, so 0 of 2 are counted and the text-result
        // button stays off until an answer exists.
        assertTrue(AppRun.texts(frag()).contains("0/2(0.0%)"));
        assertFalse(AppRun.byTag(frag(), "textButton").isEnabled());
        // u2 picks choice 2 (choices are 1-based), Ramen: the rate becomes 1/2 = 50.0%, and of
        // that one answer Sushi has 0.0% and Ramen 100.0%.
        ConferenceStub.questionnaireAnswer("u2", "2");
        run.run(200);
        List<String> texts = AppRun.texts(frag());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("1/2(50.0%)", "Sushi", "0.0%", "Ramen", "100.0%")));

        // The results as text, copied to the clipboard.
        tap(AppRun.byTag(frag(), "textButton"));
        assertEquals(112, AppRun.screenId(run.popupFragment()));
        View copy = run.popupFragment().getView();
        tap(AppRun.byTag(copy, "copy"));
        ClipboardManager cm = (ClipboardManager) run.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String clip = cm.getPrimaryClip().getItemAt(0).getText().toString();
        // A bracketed time stamp, then the question and the overall rate. Each choice line is
        // counted against answers given (0/1, 1/1), not against members, and names who chose it as
        // name(id).
        assertTrue(clip, clip.matches("\\[\\d{4}/\\d\\d/\\d\\d \\d+:\\d\\d\\]\n質問:Lunch\\?\n回答率：1/2\\(50.0%\\)\n"
                + "Sushi,0/1,\\(0.0%\\)\nRamen,1/1,\\(100.0%\\),Hanako\\(u2\\)\n"));
        // The popup shows the same text it copied.
        assertTrue(AppRun.texts(copy).contains(clip));
        tap(AppRun.byTag(copy, "closeTextResult"));
        assertNull(run.popupFragment());

        // Close the answers, then the questionnaire: the next one starts from a new form.
        tap(bar());
        // With answers in, the first bar tap stops answering: one stop call per member, in join
        // order.
        assertEquals(Arrays.asList("LiveOnCoreStopQuestionnaire[u2]", "LiveOnCoreStopQuestionnaire[u3]"),
                calls("LiveOnCoreStopQuestionnaire"));
        tap(bar());
        // A second tap closes the questionnaire and leaves screen 111 for 103.
        assertEquals(103, run.screen());
        tap(AppRun.byTag(root, "question"));
        // Reopening shows the create prompt, not the old results.
        assertTrue(AppRun.texts(frag()).contains(run.activity.getString(R.string.question_create)));
    }

    @Test
    public void answerQuestionnaireFromAnotherMember() {
        // u2 owns the room here, so this device can answer questionnaires but not issue one.
        enter("u2");
        TextBoxTest.menu(run, "question");
        // With none issued, the menu shows a notice and the screen stays at 103.
        assertTrue(AppRun.texts(root).contains(run.activity.getString(R.string.question_not_issue)));
        assertEquals(103, run.screen());

        // Three choices with both flags false; the app moves to screen 111 by itself.
        ConferenceStub.questionnaireStart("u2", "Where?", false, false, "Tokyo", "Osaka", "Nagoya");
        run.run(300);
        assertEquals(111, run.screen());
        assertTrue(AppRun.texts(frag()).containsAll(Arrays.asList("Where?", "Tokyo", "Osaka", "Nagoya")));
        // Exactly one receipt goes back to the sender, and no answer yet.
        assertEquals("[u2 <- OnRecvQuestionnaireReceived[user1]]", ConferenceStub.deliveries("u2").stream()
                .filter(d -> d.name.startsWith("OnRecvQuestionnaire")).collect(Collectors.toList()).toString());

        // One choice only: ticking another clears the first.
        List<CheckBox> boxes = TextBoxTest.all(frag(), CheckBox.class);
        // With nothing ticked the send button is off.
        assertFalse(bar().isEnabled());
        tap(boxes.get(0));
        tap(boxes.get(1));
        assertFalse(boxes.get(0).isChecked());
        tap(bar());
        // Ticking the second box sends choice 2, and the app then returns to 103.
        assertEquals("[LiveOnCoreAnswerQuestionnaire[u2, 1, 2]]", calls("LiveOnCoreAnswerQuestionnaire").toString());
        assertEquals(103, run.screen());

        // The sender withdraws the next one before it is answered.
        ConferenceStub.questionnaireStart("u2", "Again?", false, false, "Yes", "No");
        run.run(300);
        assertEquals(111, run.screen());
        // A stop from the sender while the form is open closes it without an answer.
        ConferenceStub.questionnaireStop("u2");
        run.run(300);
        assertEquals(103, run.screen());
    }

    @Test
    public void historyLateJoinerAndAnswersWhileAway() {
        SharedPreferences history = RuntimeEnvironment.getApplication()
                .getSharedPreferences("questionnaireHistory", Context.MODE_PRIVATE);
        // Twelve entries under keys "0" to "11", each with its choices joined by newlines; a new
        // entry is saved under key 0.
        for (int i = 0; i < 12; i++) history.edit().putString(Integer.toString(i), "A" + i + "\nB" + i).commit();
        enter(AppRun.USER);
        TextBoxTest.menu(run, "question");

        // The history lists the twelve kept; picking one fills the choices.
        tap(AppRun.byTag(frag(), "pullDown"));
        // The pull-down opens a dialog that holds the history list.
        ListView list = TextBoxTest.all(AppRun.dialog().getWindow().getDecorView(), ListView.class).get(0);
        assertEquals(12, list.getCount());
        // The list shows each entry's choices joined by "/" instead of newlines.
        assertEquals("A3/B3", list.getAdapter().getItem(3));
        // Picking item 3 fills the choice boxes: A3 in the first and B3 in the second (editor 2).
        list.performItemClick(list.getChildAt(3), 3, 3);
        run.run(100);
        List<EditText> editors = TextBoxTest.all(frag(), EditText.class);
        assertEquals("B3", editors.get(2).getText().toString());
        // Question "Q" with choices A3 and C, replacing the B3 that was filled in.
        type("Q", "A3", "C");
        tap(bar());
        // A new set goes first and the oldest is dropped.
        assertEquals("A3\nC", history.getString("0", null));
        assertEquals("A10\nB10", history.getString("11", null));
        assertNull(history.getString("12", null));

        // A member who joins late asks for it and gets it; one who answered does not.
        ConferenceStub.questionnaireReceived("u2");
        // u2 has received it and answered choice 1 before u3 arrives.
        ConferenceStub.questionnaireAnswer("u2", "1");
        join("u3", "Jiro");
        // 10006 from a member asks for the running questionnaire: u3 gets a start call, and u2
        // gets none because it already answered.
        ConferenceStub.freeMessage("u3", 10006);
        ConferenceStub.freeMessage("u2", 10006);
        run.run(200);
        assertEquals(Arrays.asList("LiveOnCoreStartQuestionnaire[u2, Q, false, false, 2, [A3, C]]",
                "LiveOnCoreStartQuestionnaire[u3, Q, false, false, 2, [A3, C]]"),
                calls("LiveOnCoreStartQuestionnaire"));

        // An answer while another screen is shown marks the menu item.
        tap(AppRun.byTag(root, "main"));
        // u3 answers while the main screen is shown.
        ConferenceStub.questionnaireReceived("u3");
        ConferenceStub.questionnaireAnswer("u3", "2");
        run.run(200);
        View item = root.findViewById(R.id.question);
        // A notify badge sits under the menu item; opening the questionnaire shows 2/2 and removes
        // the badge.
        assertNotNull(AppRun.byTag(item, "notify"));
        tap(AppRun.byTag(root, "question"));
        assertTrue(AppRun.texts(frag()).contains("2/2(100.0%)"));
        assertNull(AppRun.byTag(item, "notify"));
    }
}
