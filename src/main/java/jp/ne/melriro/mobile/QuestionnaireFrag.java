/*
 * Builds a questionnaire screen in code and switches it among four modes: creating a
 * questionnaire, answering it, watching live results, and viewing closed results. Every mode reads
 * and writes the activity's shared questionnaire info, reached through
 * MainActivity.m_quesShareInfo, and sends start, answer and stop requests through m_maInterface.
 * onCreateView builds a fixed frame: a scroll area with a bottom bar laid over it that holds one
 * button. switchView then clears the scroll content and rebuilds it for the mode in m_viewStatus.
 * onClick routes each tap by that mode and by the view's tag. In create mode the editors are cut
 * to 40 and 20 characters, the bar button depends on distinct non-blank choices, and published
 * choice sets go into a stored history of at most 12 entries. updateResponseView and
 * updateResultView refresh counts and bars in place once a result view exists.
 */
package jp.ne.melriro.mobile;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.presentation.fragment.BaseFragment;

/**
 * アンケートフラグメント
 *
 */
public class QuestionnaireFrag extends BaseFragment implements View.OnClickListener, View.OnTouchListener, TextWatcher {

    private static final float GRAPH_SIZE = 7f;

    // ビューのタグ
    private static final String TAG_BAR_BUTTON = "barButton";
    /**
     * Each clickable view carries one of these tags, and onClick picks its action by comparing
     * v.getTag() with them together with m_viewStatus. TAG_BLUE_BAR_GRAPH and TAG_VOTE_RATE_BUTTON
     * are also used with findViewWithTag to find the parts of a result cell.
     */
    private static final String TAG_PULL_DOWN = "pullDown";
    private static final String TAG_CHECK_MULTI_SELECT = "checkMultiSelect";
    private static final String TAG_CHECK_ANONYMOUS = "checkAnonymous";
    private static final String TAG_TEXT_BUTTON = "textButton";
    private static final String TAG_VOTE_RATE_BUTTON = "voteRateButton";
    private static final String TAG_BLUE_BAR_GRAPH = "blueBarGraph";
    private static final String TAG_CHECK_ANSWER = "checkAnswer";

    // 基本ビュー
    private ScrollView m_sv = null;
    /**
     * Vertical container inside the scroll view that switchView empties and refills for each mode.
     * In create mode it is also made focusable, so it can take focus away from the editors.
     */
    private LinearLayout m_lBase = null;

    // 問題エディター
    private QuesEditText m_etQuestionEditor = null;

    // 選択肢エディター+親ビュー
    private QuesEditText[] m_etChoiceEditor = null;
    /**
     * m_etChoiceEditor is null until makeCreateView fills it with 5 editors. m_lChoiceLinear holds
     * one check cell per choice in answer mode, indexed like the choices, so onClick can map a
     * tapped checkbox back to its choice index.
     */
    private LinearLayout[] m_lChoiceLinear = null;

    // 結果用テキスト結果表示（結果表示画面）
    private TextView m_tvTextResult = null;

    // 画面下部バー(ビュー)
    private LinearLayout m_lBottomBar = null;

    // レスポンス率表示
    private TextView m_tvResponseRate = null;

    // 各選択肢結果用セル
    private LinearLayout[] m_lGraphCell = null;

    // 回答者リスト(ダイアログ)
    private TextView m_tvVoteRateDialog = null;

    /** 基本線形パラメータ */
    private LinearLayout.LayoutParams m_baseLinearParam = null;

    /**
     * While true, onDestroyView skips saving the half-written questionnaire. onDestroyView resets
     * it to false after checking it, so it affects only one teardown.
     */
    boolean m_isQuestionClose = false;

    // 履歴情報
    private ArrayList<String> m_history = null;

    // 回答者リストアダプター(ダイアログ)
    private ArrayAdapter m_adapter = null;

    // ダイアログ
    private AlertDialog m_dialog = null;

    /**
     * Choice index of the voter dialog opened last; updateResultView uses it to refresh that
     * dialog's count and list while it is showing.
     */
    private int m_buttonNum = 0;

    // 画面モード
    private static final String MODE_CREATE = "create";
    /**
     * The mode held in m_viewStatus decides what onClick does, what setBarButtonEnable checks and
     * what switchView builds. MODE_CLOSE reuses the result layout and only changes the bar button
     * label.
     */
    private static final String MODE_ANSWER = "answer";
    private static final String MODE_RESULT = "result";
    private static final String MODE_CLOSE = "close";
    /**
     * Starts in create mode; onCreateView relies on its current value to choose between result and
     * close when the questionnaire mode is not 0.
     */
    private String m_viewStatus = MODE_CREATE;

    /**
     * 作成
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A saved instance state is loaded in preference to the fragment arguments, so the state
        // kept across recreation wins over the values the fragment was first opened with.
        if (savedInstanceState != null) {
            // 保存された状態から読み込む
            loadBundleData(savedInstanceState);
        } else if (getArguments() != null) {
            // 引数から読み込む
            loadBundleData(getArguments());
        }

        // 画面回転時対応
        m_orientation = getResources().getConfiguration().orientation;

        // **********************************************************************
        // 画面構成
        // **********************************************************************
        // ***************************************************************
        // 全体レイアウト
        // ***************************************************************
        FrameLayout fl = new FrameLayout(m_context);
        // The FrameLayout stacks its two children: first the scrolling content, then the bottom
        // bar layer drawn on top of it.
        fl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // ***************************************************************
        // LinearLayout（ベースレイアウト）
        // ***************************************************************
        LinearLayout llBaseLayout = new LinearLayout(m_context);
        llBaseLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        llBaseLayout.setBackgroundColor(getColorCode(R.color.grey100));
        fl.addView(llBaseLayout);

        m_sv = new ScrollView(m_context);
        m_sv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        llBaseLayout.addView(m_sv);

        m_lBase = new LinearLayout(m_context);
        m_lBase.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        m_lBase.setOrientation(LinearLayout.VERTICAL);
        // All mode-specific content goes into m_lBase. Only its children are replaced later, so
        // the scroll view and the bar stay in place across mode switches.
        m_sv.addView(m_lBase);
        // ***************************************************************
        // フッター
        // ***************************************************************
        // LinearLayout（ベースレイアウト）
        LinearLayout llBellow = new LinearLayout(m_context);
        llBellow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Bottom gravity on a full-size layer pins the bar to the bottom edge, over the scroll
        // content. The bottom padding that switchView gives m_lBase keeps the last rows from being
        // hidden under it.
        llBellow.setGravity(Gravity.BOTTOM);
        fl.addView(llBellow);

        m_lBottomBar = new LinearLayout(m_context);
        m_lBottomBar.setBackgroundColor(getColorCode(R.color.ques_bottom_bar));
        m_lBottomBar.setGravity(Gravity.CENTER);
        llBellow.addView(m_lBottomBar);

        Button button = new Button(m_context);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
        button.setBackgroundResource(R.drawable.white_rounded_corner);
        // One bar button serves every mode. Each make*View finds it again by this tag to set its
        // label, and onClick uses the tag to route its taps.
        button.setTag(TAG_BAR_BUTTON);
        button.setOnClickListener(this);

        // Minimum widths are integer fractions of MainActivity.s_width; e.g. with s_width 1080 a
        // phone in portrait gets 1080/3 = 360 px and in landscape 1080/5 = 216 px. Padding is set
        // only on tablets.
        if (m_orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横

            if (AppModule.isTablet()) {
                // タブレット

                button.setMinimumWidth(MainActivity.s_width / 6);
                button.setPadding(MainActivity.s_width / 50, MainActivity.s_height / 50, MainActivity.s_width / 50, MainActivity.s_height / 50);

            } else {
                // スマートフォン

                button.setMinimumWidth(MainActivity.s_width / 5);
            }
        } else {
            // 縦

            if (AppModule.isTablet()) {
                // タブレット

                button.setMinimumWidth(MainActivity.s_width / 5);
                button.setPadding(MainActivity.s_width / 60, MainActivity.s_height / 60, MainActivity.s_width / 60, MainActivity.s_height / 60);

            } else {
                // スマートフォン

                button.setMinimumWidth(MainActivity.s_width / 3);
            }
        }
        m_lBottomBar.addView(button);

        // 全ビューで使い回すリニアレイアウトパラメータ
        m_baseLinearParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One LayoutParams object is shared by most views built later, so its bottom margin spaces
        // every row. It must exist before switchView runs, because the view builders attach it.
        // Changing its margins later, as onConfigurationChanged does, reaches every view that
        // holds it.
        if (AppModule.isTablet()) {
            // タブレット

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横

                m_baseLinearParam.setMargins(0, 0, 0, MainActivity.s_height / 65);

                // Bar heights are integer fractions of s_height, e.g. 1920/10 = 192 px. Each
                // matches the bottom padding that switchView sets on m_lBase for the same case
                // (/10, /14, /6, /10), so the content can scroll clear of the bar.
                m_lBottomBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MainActivity.s_height / 10));

            } else {
                // 縦

                m_baseLinearParam.setMargins(0, 0, 0, MainActivity.s_height / 65);

                m_lBottomBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MainActivity.s_height / 14));
            }
        } else {
            // スマートフォン

            m_baseLinearParam.setMargins(0, 0, 0, MainActivity.s_height / 50);

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横

                m_lBottomBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MainActivity.s_height / 6));

            } else {
                // 縦

                m_lBottomBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MainActivity.s_height / 10));

            }
        }

        // **********************************************************************
        // 画面表示処理
        // **********************************************************************
        MainActivity ma = (MainActivity)getActivity();
        // Content is built only when the activity holds shared questionnaire info; otherwise the
        // frame is returned with an empty content area.
        if(ma != null && ma.m_quesShareInfo != null) {

            // Owners and main users manage the questionnaire; anyone else gets the answer screen.
            if(s_infoAccessor.getUserInfo().isOwner() || s_infoAccessor.getUserInfo().isMainUser()) {

                // Mode 0 in the shared info brings up the create screen; the close action sets
                // this value after resetting. Otherwise the current m_viewStatus selects result or
                // close, and for any other status no content is built here.
                if(ma.m_quesShareInfo.getQuesMode() == 0) {
                    switchView(MODE_CREATE);
                }
                else if(MODE_RESULT.equals(m_viewStatus)) {
                    switchView(MODE_RESULT);
                }
                else if(MODE_CLOSE.equals(m_viewStatus)) {
                    switchView(MODE_CLOSE);
                }
            }
            else {
                switchView(MODE_ANSWER);
            }

            // When isResultCopy is set, the text result popup opens straight away with false. A
            // tap on the text link passes true instead.
            if (ma.m_quesShareInfo.isResultCopy()) {
                // 結果コピー画面に遷移
                switchResultCopyView(false);
            }
        }

        return fl;
    }

    /**
     * 再開
     */
    @Override
    public void onResume() {
        // Re-reads the orientation so that onConfigurationChanged compares against the current
        // value, not the one from view creation.
        super.onResume();

        // 画面回転時対応
        m_orientation = getResources().getConfiguration().orientation;

    }

    /**
     * 画面が見えなくなった時
     */
    @Override
    public void onDestroyView() {
        // The length limit normally runs on focus loss, which may not happen before the view goes
        // away. So the editor that still has focus is closed and cut first, and the draft saved
        // below then respects the 40 and 20 character limits.
        super.onDestroyView();

        // アンケート作成中の処理
        if(MODE_CREATE.equals(m_viewStatus) && m_etQuestionEditor != null) {

            // 完了していないエディタにフォーカスがあるかもしれないので、先に制限処理をする
            if(!m_etQuestionEditor.hasFocus()) {
                // The question editor lacks focus in this branch, so the choice editor that has it
                // is searched for. That editor is hidden from the keyboard and cut to 20
                // characters. Only one view holds focus, hence the break.
                for(int i = 0; i < 5; i++) {
                    if(m_etChoiceEditor[i].hasFocus()) {
                        // キーボードを閉じる
                        if(m_maInterface != null) {
                            m_maInterface.hideKeyBoard(m_etChoiceEditor[i]);
                        }
                        restrictChoice(i);
                        break;
                    }
                }
            }
            else {
                // キーボードを閉じる
                if(m_maInterface != null) {
                    m_maInterface.hideKeyBoard(m_etQuestionEditor);
                }
                restrictQuestion();
            }
        }

        // Saves the draft question and all 5 choice texts, empty ones included, through the shared
        // info. This only happens in create mode with the editors built, and not while
        // m_isQuestionClose is set.
        if(!m_isQuestionClose && MODE_CREATE.equals(m_viewStatus) && m_etQuestionEditor != null) {

            // 作成途中のアンケートの内容を保存する（閉じる場合にはしない）
            // 選択肢の内容保存用配列
            String[] choice = new String[5];
            for(int i = 0; i < 5; i++) {
                choice[i] = m_etChoiceEditor[i].getText().toString();
            }
            MainActivity ma = (MainActivity)getActivity();
            if(ma != null && ma.m_quesShareInfo != null) {
                ma.m_quesShareInfo.saveQuestionnaire(m_etQuestionEditor.getText().toString(), choice);
            }
        }
        m_isQuestionClose = false;

        // Dismisses and drops an open history or voter dialog so it does not outlive the views it
        // was built from.
        if(m_dialog != null) {
            m_dialog.dismiss();
            m_dialog = null;
        }
    }

    /** レスポンス率更新 */
    void updateResponseView() {

        // Needs m_tvResponseRate, which only makeResultView creates. Example: 3 answers from 8
        // participants gives calculatePercentage(8, 3) = 37.5 and the text "3/8(37.5%)"; with 0
        // participants the rate is 0.0%.
        MainActivity ma = (MainActivity)getActivity();
        if(ma != null && ma.m_quesShareInfo != null) {

            // 回答実数、参加者、割合
            int response = ma.m_quesShareInfo.getAnswerNum();
            int participants = ma.m_quesShareInfo.getParticipantNum();
            float rate = calculatePercentage(participants, response);
            String responseStr = String.format("%d/%d(%.1f%%)", response, participants, rate);
            m_tvResponseRate.setText(responseStr);
        }

    }

    /** 集計画面更新 */
    void updateResultView() {

        // Refreshes the result screen in place rather than rebuilding it. m_lGraphCell must
        // already hold a cell for every current choice and m_tvTextResult must exist, so call it
        // only while a result or close view is shown.
        MainActivity ma = (MainActivity)getActivity();
        if(ma != null && ma.m_quesShareInfo != null) {

            // レスポンス率反映
            updateResponseView();

            // 各選択肢の結果更新
            for(int i = 0; i < ma.m_quesShareInfo.getChoiceNum(); i++) {

                // 比率の決定
                float per = 0f;
                // The bar weight is this choice's share of all votes; e.g. 2 of 5 votes gives 0.4,
                // so the blue bar fills 40% of the grey track, whose weightSum is 1. With no votes
                // at all the weight stays 0.
                if(ma.m_quesShareInfo.getVoteSum() != 0) {
                    per = (float)ma.m_quesShareInfo.getChoiceVote(i) / (float)ma.m_quesShareInfo.getVoteSum();
                }
                // バーの長さを設定する
                LinearLayout graphcell = m_lGraphCell[i];
                TextView blueBar = (TextView)graphcell.findViewWithTag(TAG_BLUE_BAR_GRAPH);
                // New LayoutParams replace the old weight. The bar is found by its tag inside the
                // cell, so the cell's structure must match makeResultCell.
                blueBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, per));
                // 割合を文字列で表示する
                Button button = (Button)graphcell.findViewWithTag(TAG_VOTE_RATE_BUTTON);
                int choiceResCount = ma.m_quesShareInfo.getChoiceVote(i);
                // The label shows the same share as a percentage, e.g. 2 of 5 votes gives "40.0%",
                // or "0.0%" when the vote sum is 0.
                float rateButton = calculatePercentage(ma.m_quesShareInfo.getVoteSum(), choiceResCount);
                String pers = String.format("%.1f%%", rateButton);
                button.setText(pers);
            }

            // An open voter dialog for choice m_buttonNum is refilled from scratch: first the
            // "votes/total" text, then, in participant order, each participant whose answer
            // includes that choice, shown as name(id).
            if(m_dialog != null && m_dialog.isShowing()) {
                // ダイアログの中のリストを更新する
                String voter = "(" + ma.m_quesShareInfo.getChoiceVote(m_buttonNum) + "/" + ma.m_quesShareInfo.getVoteSum() + ")";
                m_tvVoteRateDialog.setText(voter);

                m_adapter.clear();
                for(int k = 0; k < ma.m_quesShareInfo.getParticipantNum(); k++) {
                    if(ma.m_quesShareInfo.getParticipantAnswerChoice(k, m_buttonNum)) {
                        String name = ma.m_quesShareInfo.getNameFromParticipant(k) + "("+ ma.m_quesShareInfo.getIdFromParticipant(k) +")";
                        m_adapter.add(name);
                    }
                }
            }

            // The text result link is created disabled when there are no answers. The first
            // refresh turns it on and gives it the link colour.
            if(!m_tvTextResult.isEnabled()) {
                m_tvTextResult.setEnabled(true);
                m_tvTextResult.setTextColor(getColorCode(R.color.ques_btn_link));
            }
        }

    }

    /**
     * クリックイベント
     */
    @Override
    public void onClick(View v) {

        // Nothing happens without the shared info. The tap is dispatched first by m_viewStatus and
        // then by the tag of the tapped view.
        MainActivity ma = (MainActivity)getActivity();
        if(ma != null && ma.m_quesShareInfo != null) {

            if(m_viewStatus.equals(MODE_CREATE)) {

                // Publishing trims the question and the choices inside the editors themselves, so
                // the screen shows exactly the text that is sent.
                if(v.getTag().equals(TAG_BAR_BUTTON)) {

                    LogFileManager.writeLogFile(2, getString(R.string.log_question_issue_tapped), false);

                    // エディタの前後の空白と改行を除去
                    m_etQuestionEditor.setText(trimSpace(m_etQuestionEditor.getText().toString()));
                    // 空でない選択肢の数を数える
                    int nCount = 0;
                    // First pass trims each choice and counts the non-empty ones, which sizes the
                    // array filled in the second pass.
                    for(int i = 0; i < 5; i++) {

                        // 先に前後の空白と改行を除去
                        m_etChoiceEditor[i].setText(trimSpace(m_etChoiceEditor[i].getText().toString()));

                        if(!TextUtils.isEmpty(m_etChoiceEditor[i].getText().toString())) {
                            nCount++;
                        }
                    }

                    // ずらした選択肢を送る
                    String[] choice = new String[nCount];
                    int nIndex = 0;
                    // Empty editors are skipped, so the choices are packed to the front; e.g.
                    // editors "A", "", "B", "", "" give {"A", "B"} with nCount 2.
                    for(int k = 0; k < 5; k++) {
                        if(!TextUtils.isEmpty(m_etChoiceEditor[k].getText().toString())) {
                            choice[nIndex] = m_etChoiceEditor[k].getText().toString();
                            nIndex++;
                        }
                    }
                    // サーバーに送信
                    if(m_maInterface != null) {
                        // The packed choices are sent first. They are then stored in the shared
                        // info with the current anonymous and multi-select flags and recorded in
                        // the history before the screen moves to results.
                        m_maInterface.sendStartQuestionnaire(m_etQuestionEditor.getText().toString(), choice);
                    }

                    // アンケート情報クラスに内容を渡す
                    ma.m_quesShareInfo.setQuestionnaire(s_infoAccessor.getUserInfo().getUserId(), m_etQuestionEditor.getText().toString(),
                                                        ma.m_quesShareInfo.isAnonymous(), ma.m_quesShareInfo.isMultiSelect(),
                                                        nCount, choice);

                    sortHistory(choice);

                    switchView(MODE_RESULT);

                } else if(v.getTag().equals(TAG_PULL_DOWN)) {

                    // The history is loaded once and then kept in m_history. The dialog lists it,
                    // and picking an entry fills the editors.
                    LogFileManager.writeLogFile(2, getString(R.string.log_question_select_answer_from_history), false);

                    // 履歴データ作成
                    makeHistoryData();

                    m_dialog = new AlertDialog.Builder(getContext())
                            .setView(makeHistoryLinear())
                            .setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                            })
                            .create();
                    m_dialog.show();

                } else if(v.getTag().equals(TAG_CHECK_MULTI_SELECT)) {

                    // The flag is kept in the shared info, so it survives view rebuilds;
                    // makeCreateView reads it back when it builds the check cells.
                    AppCompatCheckBox checkBox = (AppCompatCheckBox)v;
                    ma.m_quesShareInfo.setMultiSelectCheck(checkBox.isChecked());

                } else if(v.getTag().equals(TAG_CHECK_ANONYMOUS)) {

                    AppCompatCheckBox checkBox = (AppCompatCheckBox)v;
                    ma.m_quesShareInfo.setAnonymousCheck(checkBox.isChecked());
                }
            } else if(m_viewStatus.equals(MODE_ANSWER)) {

                if(v.getTag().equals(TAG_BAR_BUTTON)) {

                    LogFileManager.writeLogFile(2, getString(R.string.log_question_submit_tapped), false);

                    // 選択した選択肢の番号を文字列にして渡す
                    String answer = "";
                    // Builds the answer from the 1-based number of each checked choice, in order,
                    // with no separator; checking the first and third choices gives "13". The
                    // button is only enabled once some choice is checked.
                    for(int i = 0; i < ma.m_quesShareInfo.getChoiceNum(); i++) {
                        if(ma.m_quesShareInfo.isAnswerCheck(i)) {
                            answer += String.valueOf(i+1);
                        }
                    }
                    if(m_maInterface != null) {
                        // After sending, the local questionnaire is reset and the screen closes
                        // back to the questionnaire main screen.
                        m_maInterface.sendAnswerQuestionnaire(answer);
                    }

                    // 問題と回答者に格納されている情報の消去
                    ma.m_quesShareInfo.resetQuestionnaire();

                    // アンケートメイン画面へ戻る
                    switchMainView();

                } else if(v.getTag().equals(TAG_CHECK_ANSWER)) {

                    // In single-select mode, checking a box unchecks every other box and clears
                    // its stored state, so at most one answer is kept. An uncheck, or any tap in
                    // multi-select mode, falls to the else branch, which records only the tapped
                    // box's new state.
                    AppCompatCheckBox checkBox = (AppCompatCheckBox)v;

                    // 単数選択の場合
                    if(!ma.m_quesShareInfo.isMultiSelect() && checkBox.isChecked()) {
                        for(int i = 0; i < ma.m_quesShareInfo.getChoiceNum(); i++) {

                            AppCompatCheckBox cb = (AppCompatCheckBox)m_lChoiceLinear[i].findViewWithTag(TAG_CHECK_ANSWER);
                            if(checkBox != cb) {
                                cb.setChecked(false);
                                ma.m_quesShareInfo.setAnswerCheck(i, false);
                            } else {
                                ma.m_quesShareInfo.setAnswerCheck(i, checkBox.isChecked());
                            }
                        }
                    }
                    else {
                        for(int i = 0; i < ma.m_quesShareInfo.getChoiceNum(); i++) {

                            AppCompatCheckBox cb = (AppCompatCheckBox)m_lChoiceLinear[i].findViewWithTag(TAG_CHECK_ANSWER);
                            if(checkBox == cb) {
                                ma.m_quesShareInfo.setAnswerCheck(i, cb.isChecked());
                                break;
                            }
                        }
                    }
                    // ボタンの状態を変える
                    setBarButtonEnable();
                }
            } else if(m_viewStatus.equals(MODE_RESULT) || m_viewStatus.equals(MODE_CLOSE)) {

                if(v.getTag().equals(TAG_BAR_BUTTON)) {

                    // In result mode the bar button stops collection and switches to close mode,
                    // which keeps the result layout. In close mode it resets the questionnaire,
                    // sets mode 0 and leaves the screen.
                    if(m_viewStatus.equals(MODE_RESULT)) {

                        LogFileManager.writeLogFile(2, getString(R.string.log_question_close_response_tapped), false);

                        // サーバーに送信
                        if(m_maInterface != null) {
                            m_maInterface.sendStopQuestionnaire();
                        }
                        // クローズ処理へ
                        switchView(MODE_CLOSE);

                    } else if(m_viewStatus.equals(MODE_CLOSE)) {

                        LogFileManager.writeLogFile(2, getString(R.string.log_question_close_tapped), false);

                        // 問題と回答者に格納されている情報の消去
                        ma.m_quesShareInfo.resetQuestionnaire();
                        // Mode 0 makes the next onCreateView show the create screen for an owner
                        // or main user.
                        ma.m_quesShareInfo.setQuesMode(0);

                        // アンケートメイン画面へ戻る
                        switchMainView();
                    }
                } else if(v.getTag().equals(TAG_TEXT_BUTTON)) {

                    LogFileManager.writeLogFile(2, getString(R.string.log_question_result_as_text_tapped), false);

                    // 結果をテキスト表示する画面へ遷移
                    switchResultCopyView(true);

                } else if(v.getTag().equals(TAG_VOTE_RATE_BUTTON)) {

                    LogFileManager.writeLogFile(2, getString(R.string.log_question_res_list_tapped), false);

                    // 回答者リストを表示
                    // どのボタンが押されたかを渡す
                    int button = 0;
                    // The tapped button is matched by identity against each cell's vote rate
                    // button to find its choice index; if nothing matches, the index stays 0.
                    for(int k = 0; k < ma.m_quesShareInfo.getChoiceNum(); k++) {
                        LinearLayout linear = m_lGraphCell[k];
                        Button btn = (Button)linear.findViewWithTag(TAG_VOTE_RATE_BUTTON);
                        if(btn == (Button)v) {
                            button = k;
                            break;
                        }
                    }

                    m_dialog = new AlertDialog.Builder(getContext())
                            .setView(makeAnswerListLayout(button))
                            .setNegativeButton(R.string.btn_close, (dialog, which) -> {
                            })
                            .create();
                    // 押されたボタンの番号を保持する
                    m_buttonNum = button;
                    // m_buttonNum is set before the dialog is shown, so later updateResultView
                    // calls refresh this choice's count and voter list.
                    m_dialog.show();
                }
            }
        }


    }

    /**
     * タッチイベント
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Only registered on m_lBase in create mode. When the finger lifts, it closes the keyboard
        // for the focused editor, rechecks the bar button and moves focus to m_lBase. That focus
        // loss fires the editor's focus listener, which cuts the text and shows the bar again.
        if(motionEvent.getAction() == MotionEvent.ACTION_UP) {

            // キーボードを閉じる
            if(!m_etQuestionEditor.hasFocus()) {
                for(int i = 0; i < 5; i++) {
                    if(m_etChoiceEditor[i].hasFocus()) {

                        if(m_maInterface != null) {
                            m_maInterface.hideKeyBoard(m_etChoiceEditor[i]);
                        }
                        setBarButtonEnable();
                        break;
                    }
                }
            }
            else {
                if(m_maInterface != null) {
                    m_maInterface.hideKeyBoard(m_etQuestionEditor);
                }
                setBarButtonEnable();
            }

            // フォーカスをベースに戻す
            m_lBase.requestFocus();
        }
        // Returning true consumes every touch on the base layout, not only the finger lift.
        return true;
    }

    /**
     * アンケート作成画面でテキスト編集後
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
    /**
     * Only afterTextChanged does any work; the other two callbacks are empty but required by
     * TextWatcher.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
    @Override
    public void afterTextChanged(Editable s) {

        // 編集中の下線が合った場合は飛ばす
        Object[] obSpan = s.getSpans(0, s.length(), UnderlineSpan.class);
        // While the text carries any UnderlineSpan, as it does while an input method is still
        // composing, cutting is skipped so the composition is not broken. The limit is applied
        // again on a later change, on focus loss or at teardown.
        if(obSpan != null && obSpan.length != 0) {

        } else {

            // 文字数を制限
            if(!m_etQuestionEditor.hasFocus()) {
                for(int i = 0; i < 5; i++) {
                    if(m_etChoiceEditor[i].hasFocus()) {
                        restrictChoice(i);
                        break;
                    }
                }
            }
            else {
                restrictQuestion();
            }
        }
    }

    /** アンケート問題の文字数制限 */
    private void restrictQuestion() {

        // Cuts the question to its first 40 characters and puts the cursor at the end, so 45
        // characters become 40. setText fires afterTextChanged again, but the text then fits, so
        // that second pass changes nothing.
        if(m_etQuestionEditor.getText().toString().length() > 40) {
            m_etQuestionEditor.setText(m_etQuestionEditor.getText().toString().substring(0, 40));
            m_etQuestionEditor.setSelection(m_etQuestionEditor.getText().length());
        }
    }

    /** アンケートの選択肢の文字数を制限  */
    private void restrictChoice(int index) {

        // Same as restrictQuestion with a 20-character limit, for choice editor index 0 to 4.
        if(m_etChoiceEditor[index].getText().toString().length() > 20) {
            m_etChoiceEditor[index].setText(m_etChoiceEditor[index].getText().toString().substring(0, 20));
            m_etChoiceEditor[index].setSelection(m_etChoiceEditor[index].getText().length());
        }
    }

    /** ボトムバーのボタンの状態管理 */
    private void setBarButtonEnable() {

        MainActivity ma = (MainActivity)getActivity();
        if(ma != null && ma.m_quesShareInfo != null) {

            // The bar button is looked up by tag inside the bar each time rather than kept in a
            // field.
            Button button = (Button)m_lBottomBar.findViewWithTag(TAG_BAR_BUTTON);

            if(m_viewStatus.equals(MODE_CREATE)) {

                ArrayList<String> strArray = new ArrayList<String>();

                int nCount = 0;
                int nOverlap = 0;
                // Create mode: the button is enabled only when at least 2 choices hold a character
                // other than space, full-width space, tab or newline, and no two of them are equal
                // after trimSpace. E.g. "Yes", " Yes" and "No" count as a duplicate, because both
                // first entries trim to "Yes", so the button stays disabled.
                for(int i = 0; i < 5; i++) {
                    if(!TextUtils.isEmpty(m_etChoiceEditor[i].getText().toString())) {

                        boolean isContinue = false;

                        for(char c : m_etChoiceEditor[i].getText().toString().toCharArray()) {
                            if(c == ' ' || c == '　' || c == '\t' || c == '\n') {
                                // スキップ
                            } else {
                                isContinue = true;
                                ++nCount;
                                break;
                            }
                        }

                        if(isContinue) {
                            // 重複した選択肢があるか調べる
                            if(strArray.contains(trimSpace(m_etChoiceEditor[i].getText().toString()))) {
                                nOverlap = 1;
                                // The first duplicate ends the scan, so nCount can stay below the
                                // real count; the button is disabled in that case anyway.
                                break;
                            }
                            else {
                                strArray.add(trimSpace(m_etChoiceEditor[i].getText().toString()));
                            }
                        }
                    }
                }

                if(nCount >= 2 && nOverlap == 0) {
                    button.setTextColor(getColorCode(R.color.basic_text));
                    button.setEnabled(true);
                }
                else {
                    button.setTextColor(getColorCode(R.color.ques_text_grey_out));
                    button.setEnabled(false);
                }

            } else if(m_viewStatus.equals(MODE_ANSWER)) {

                // Answer mode: the button starts disabled and is enabled as soon as any choice is
                // checked in the shared info.
                button.setTextColor(getColorCode(R.color.ques_text_grey_out));
                button.setEnabled(false);

                for(int i = 0; i < ma.m_quesShareInfo.getChoiceNum(); i++) {
                    if(ma.m_quesShareInfo.isAnswerCheck(i)) {
                        button.setTextColor(getColorCode(R.color.basic_text));
                        button.setEnabled(true);
                        break;
                    }
                }
            }
        }
    }

    /** 改行を削除し、前後の空白を除去する */
    private String trimSpace(String str) {

        // 入力が無ければはじく
        if(str == null || str.length() == 0) {
            // Null and empty input are returned unchanged.
            return str;
        }

        // noLen is the start index compared against further down. Every newline is removed first,
        // even inside the text, so "A\nB" becomes "AB".
        final int noLen = 0;
        // 改行は全て削除
        str = str.replaceAll("\n", "");

        // Leading and then trailing spaces, full-width spaces and tabs are cut. E.g. a full-width
        // space, "Yes", a space and a newline become four characters once the newline is gone; st
        // ends at 1, len at 4, and substring(1, 4) gives "Yes".
        int st = 0;
        int len = str.length();
        char[] val = str.toCharArray();

        // 前詰
        while((st < len) && (val[st] == ' ' || val[st] == '　' || val[st] == '\t')) {
            st++;
        }

        // 後詰
        while((st < len) && (val[len - 1] == ' ' || val[len - 1] == '　' || val[len - 1] == '\t')) {
            len--;
        }

        // A new string is only made when something was cut. A string of only blanks ends with st
        // equal to len and gives an empty string.
        str = ((st > noLen) || (len < str.length())) ? str.substring(st, len) : str;

        return str;
    }

    /** 履歴を読み込んで格納する */
    private void makeHistoryData() {

        // Loaded once per fragment instance. sortHistory keeps m_history in step with what it
        // writes, so later calls reuse the list.
        if(m_history != null) {
            // 既に作っているので返す
            return;
        }
        m_history = new ArrayList<String>();
        int i = 0;

        // Reads keys "0", "1", ... from the questionnaireHistory preferences until prefReader
        // returns null, so entries must be stored under contiguous keys; sortHistory writes them
        // that way.
        while(true) {
            // ヒストリーを取得する
            String history = prefReader("questionnaireHistory", Integer.toString(i));
            if(history == null) {
                break;
            }
            else {
                m_history.add(history);
            }
            i++;
        }
    }

    /** 履歴リスト作成 */
    private LinearLayout makeHistoryLinear() {

        // Builds the history dialog body; makeHistoryData must have run first, because the list
        // and its click handler read m_history.
        LinearLayout historyLayout = new LinearLayout(m_context);
        historyLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        historyLayout.setOrientation(LinearLayout.VERTICAL);
        historyLayout.setBackgroundColor(getColorCode(R.color.ques_title_bar));

        // タイトル
        String title = getString(R.string.question_choice_history);
        float size = getPixelFloat(R.dimen.font_size_S);
        int padding = getPixel(R.dimen.padding_ss);
        TextView titleTextView = makeTextView(title, size, false, padding);
        titleTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setBackgroundColor(getColorCode(R.color.grey100));
        historyLayout.addView(titleTextView);

        // リスト
        ListView historyList = new ListView(m_context);
        historyList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        historyList.setBackgroundColor(Color.WHITE);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(m_context, R.layout.questionnaire_list);
        for(int i = 0; i < m_history.size(); i++) {
            // Each entry holds its choices joined by newlines; the list shows them with "/"
            // instead, so "A\nB" appears as "A/B".
            adapter.add(m_history.get(i).replaceAll("\n", "/"));
        }

        historyList.setAdapter(adapter);
        // Picking an entry splits it back into choices, fills the first editors and clears the
        // rest of the 5, then rechecks the bar button. It closes the dialog through m_dialog,
        // which holds this dialog while it is shown.
        historyList.setOnItemClickListener((parent, view, position, id) -> {

            // 選択肢を書き込む
            String[] conv = m_history.get(position).split("\n");
            for(int i = 0; i < 5; i++) {
                if(i < conv.length) {
                    m_etChoiceEditor[i].setText(conv[i]);
                } else {
                    m_etChoiceEditor[i].setText("");
                }
            }
            setBarButtonEnable();

            m_dialog.dismiss();
        });
        historyLayout.addView(historyList);

        return historyLayout;
    }

    /** ヒストリーのソート */
    private void sortHistory(String[] history) {

        // ヒストリー情報を読み出す
        makeHistoryData();

        // 同じ履歴があるか調べる
        int sameNo = -1;
        // Choices are compared as one newline-joined string, so the same choices in another order
        // count as a different entry.
        String join = TextUtils.join("\n", history);
        for(int i = 0; i < m_history.size(); i++) {
            if(m_history.get(i).equals(join)) {
                sameNo = i;
                break;
            }
        }

        // A new set goes to the front and the list is capped at 12: adding a 13th entry removes
        // index 12, the oldest. A set already present is moved to the front instead, and the size
        // stays the same.
        if(sameNo == -1) {

            // 同じものが無かった場合、一番上に入れる
            m_history.add(0, join);

            // 最大表示が１２件なので、それ以上は古い方を捨てる
            if(m_history.size() > 12) {
                m_history.remove(12);
            }
        } else {

            // 同じものがあった場合、一度消してから最初に入れる
            String add = m_history.get(sameNo);
            m_history.remove(sameNo);
            m_history.add(0, add);
        }

        // Every entry is rewritten under its new index, so the stored order matches m_history and
        // the keys stay contiguous for makeHistoryData.
        for(int i = 0; i < m_history.size(); i++) {
            prefWriter("questionnaireHistory", Integer.toString(i), m_history.get(i));
        }
    }

    /** 回答者リスト */
    private LinearLayout makeAnswerListLayout(int button) {

        // Builds the voter dialog for choice index button: a header with the respondent label and
        // the "votes/total" count, the choice text, and a list of voters.
        MainActivity ma = (MainActivity)getActivity();

        LinearLayout baseLayout = new LinearLayout(m_context);
        baseLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        baseLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout upper = new LinearLayout(m_context);
        upper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        upper.setBackgroundColor(getColorCode(R.color.grey100));
        upper.setOrientation(LinearLayout.VERTICAL);
        upper.setGravity(Gravity.CENTER);
        baseLayout.addView(upper);

        // 回答者
        LinearLayout voterLayout = new LinearLayout(m_context);
        voterLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        voterLayout.setOrientation(LinearLayout.HORIZONTAL);
        voterLayout.setGravity(Gravity.CENTER);
        upper.addView(voterLayout);

        String title = getString(R.string.question_respondent);
        float size = getPixelFloat(R.dimen.font_size_S);
        int padding = getPixel(R.dimen.padding_ss);
        voterLayout.addView(makeTextView(title, size, false, padding));

        if(ma != null && ma.m_quesShareInfo != null) {
            // 投票数（総投票数）
            String voter = "(" + ma.m_quesShareInfo.getChoiceVote(button) + "/" + ma.m_quesShareInfo.getVoteSum() + ")";
            // Kept in a field so that updateResultView can change the count while the dialog is
            // open.
            m_tvVoteRateDialog = makeTextView(voter, getPixelFloat(R.dimen.font_size_S), false, getPixel(R.dimen.padding_ss));
            voterLayout.addView(m_tvVoteRateDialog);
        }

        if(ma != null && ma.m_quesShareInfo != null) {
            // 選択肢
            TextView choiceTextView = makeTextView(ma.m_quesShareInfo.getChoice(button), getPixelFloat(R.dimen.font_size_S), false, getPixel(R.dimen.padding_ss));
            choiceTextView.setGravity(Gravity.CENTER);
            upper.addView(choiceTextView);
        }

        if(ma != null && ma.m_quesShareInfo != null) {
            // 回答者リスト
            ListView answerList = new ListView(m_context);
            answerList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            // One adapter is reused by every voter dialog and refilled each time. Its isEnabled
            // override returns false, so the rows cannot be tapped.
            if(m_adapter == null) {
                m_adapter = new ArrayAdapter<String>(ma, R.layout.questionnaire_list) {
                    @Override
                    public boolean isEnabled(int position) {
                        // リストをタッチ出来なくする
                        return false;
                    }
                };
            }

            m_adapter.clear();
            for(int k = 0; k < ma.m_quesShareInfo.getParticipantNum(); k++) {

                // Participant k is listed only if they have answered and their answer includes
                // this choice.
                if(ma.m_quesShareInfo.isAnswerFromParticipant(k) && ma.m_quesShareInfo.getParticipantAnswerChoice(k, button)) {
                    String name = ma.m_quesShareInfo.getNameFromParticipant(k) + "(" + ma.m_quesShareInfo.getIdFromParticipant(k) + ")";
                    m_adapter.add(name);
                }
            }

            answerList.setAdapter(m_adapter);
            baseLayout.addView(answerList);
        }

        return baseLayout;
    }

    /**
     * 画面切り替え
     * @param type 画面タイプ
     */
    private void switchView(final String type) {

        // m_viewStatus is set first because the make*View methods and setBarButtonEnable read it
        // while building.
        m_viewStatus = type;

        // 既存のビューがあればクリアする
        if(m_lBase.getChildCount() != 0) {

            // クローズ画面以外はスクロール位置を初期化する
            if(!MODE_CLOSE.equals(type)) {
                // A switch to close mode keeps the scroll position, since the close screen shows
                // the same results; other switches start at the top.
                m_sv.scrollTo(0, 0);
            }

            // 画面クリア
            m_lBase.removeAllViews();
        }

        // Side padding narrows the content on tablets, a quarter of the width on each side in
        // landscape. The bottom padding equals the bar height that onCreateView sets for the same
        // case, so the last row can scroll above the bar laid over it.
        if(AppModule.isTablet()) {
            // タブレット

            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横

                m_lBase.setPadding(MainActivity.s_width / 4, MainActivity.s_height / 130, MainActivity.s_width / 4, MainActivity.s_height / 10);

            } else {
                // 縦

                m_lBase.setPadding(MainActivity.s_width / 6, MainActivity.s_height / 130, MainActivity.s_width / 6, MainActivity.s_height / 14);
            }

        } else {
            // スマートフォン

            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横

                m_lBase.setPadding(MainActivity.s_width / 30, MainActivity.s_height / 100, MainActivity.s_width / 30, MainActivity.s_height / 6);

            } else {
                // 縦

                m_lBase.setPadding(MainActivity.s_width / 30, MainActivity.s_height / 100, MainActivity.s_width / 30, MainActivity.s_height / 10);
            }
        }

        // 目的のメニュー
        switch(type) {
            case MODE_CREATE:  // アンケート作成画面
                makeCreateView();
                break;
            case MODE_ANSWER:  // アンケート回答画面
                makeAnswerView();
                break;
            case MODE_RESULT:  // アンケート集計画面
                makeResultView();
                break;
            // Close mode reuses the result layout and then relabels the bar button, replacing the
            // label that makeResultView set.
            case MODE_CLOSE:  // アンケート集計画面（締め切り後）
                makeResultView();
                Button button = (Button)m_lBottomBar.findViewWithTag(TAG_BAR_BUTTON);
                button.setText(getString(R.string.question_close));
                break;
        }
    }

    /** アンケートメイン画面へ戻る */
    private void switchMainView() {

        if(m_maInterface != null) {
            m_maInterface.closeScreen(111, -1);
        }
    }

    /** 集計画面からテキスト結果表示画面へ */
    private void switchResultCopyView(boolean isQuick) {

        // isQuick is passed through unchanged; nothing opens without m_maInterface.
        if(m_maInterface != null) {
            m_maInterface.showPopupWindow(112, isQuick);
        }
    }

    // ************************************
    // 各ビューの作成
    // ************************************

    /** アンケート作成ビュー */
    private void makeCreateView() {

        // m_lBase becomes focusable in touch mode, so onTouch and the editors' Enter and Back
        // handling can move focus onto it and away from the editors.
        MainActivity ma = (MainActivity)getActivity();

        // タッチリスナ登録
        m_lBase.setFocusable(true);
        m_lBase.setFocusableInTouchMode(true);
        m_lBase.setOnTouchListener(this);

        // アンケート作成
        TextView title = makeTitle(getString(R.string.question_create));
        m_lBase.addView(title);

        // 問題
        TextView questionTitle = makeSectionBlue(getString(R.string.question_title));
        m_lBase.addView(questionTitle);

        // 問題補足
        TextView subQuesionLabel = makeFootnoteView(getString(R.string.question_caution_input_question));
        m_lBase.addView(subQuesionLabel);

        // The question editor is told apart from the choice editors by identity with
        // m_etQuestionEditor in the focus, key and text handlers.
        m_etQuestionEditor = makeEditor();
        m_lBase.addView(m_etQuestionEditor);

        // 選択肢ラベル+履歴呼び出しボタン
        // リニアレイアウト
        LinearLayout choiceLabelLinear = new LinearLayout(m_context);
        choiceLabelLinear.setLayoutParams(m_baseLinearParam);
        choiceLabelLinear.setBackgroundResource(R.drawable.blue_round_corner);
        choiceLabelLinear.setOrientation(LinearLayout.HORIZONTAL);
        choiceLabelLinear.setGravity(Gravity.CENTER_VERTICAL);
        m_lBase.addView(choiceLabelLinear);

        // 選択肢ラベル
        String choiceTitleStr = getString(R.string.question_title_choice);
        float choiceTitleSize = getPixelFloat(R.dimen.font_size_M);
        int choiceTitlePad = 0;
        TextView choiceTitle = makeTextView(choiceTitleStr, choiceTitleSize, false, choiceTitlePad);
        choiceTitle.setPadding(getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_s), 0, getPixel(R.dimen.padding_s));
        choiceTitle.setTextColor(Color.WHITE);
        choiceLabelLinear.addView(choiceTitle);

        // 履歴ボタン
        ImageButton upDown = new ImageButton(m_context);
        upDown.setImageResource(R.drawable.pulldown);
        upDown.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        upDown.setScaleType(ImageView.ScaleType.FIT_START);
        upDown.setBackgroundColor(getColorCode(R.color.ques_section));
        upDown.setTag(TAG_PULL_DOWN);
        upDown.setFocusable(true);
        upDown.setOnClickListener(this);
        choiceLabelLinear.addView(upDown);

        // 選択肢補足
        TextView subChoiceTitle = makeFootnoteView(getString(R.string.question_caution_input_choice));
        m_lBase.addView(subChoiceTitle);

        // 編集テキスト
        m_etChoiceEditor = new QuesEditText[5];
        // Exactly 5 choice editors are built; the loops throughout this class use the fixed count
        // 5 and depend on this array.
        for(int i = 0; i < 5; i++) {
            m_etChoiceEditor[i] = makeEditor();
            m_lBase.addView(m_etChoiceEditor[i]);
        }

        // Text is set only after both the question editor and the choice editors exist. setText
        // fires afterTextChanged, which walks m_etChoiceEditor whenever the question editor lacks
        // focus. Choices 0 to 4 are read only when a choice array is present.
        if(ma != null && ma.m_quesShareInfo != null) {

            // 問題文・選択肢の反映
            m_etQuestionEditor.setText(ma.m_quesShareInfo.getQuestion());
            if(ma.m_quesShareInfo.getChoiceArray() != null) {
                for(int i = 0; i < 5; i++) {
                    m_etChoiceEditor[i].setText(ma.m_quesShareInfo.getChoice(i));
                }
            }

            // ボタン類
            LinearLayout multiSelectCell = makeCheckCell(ma.m_quesShareInfo.isMultiSelect(), getString(R.string.question_multi_select), TAG_CHECK_MULTI_SELECT);
            // The multi-select and anonymous checkboxes start from the flags in the shared info.
            // Only the first cell gets its own params, with a top gap of s_height/30 before it.
            LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if(AppModule.isTablet()) {
                linearParam.setMargins(0, MainActivity.s_height / 30, 0, MainActivity.s_height / 65);
            } else {
                linearParam.setMargins(0, MainActivity.s_height / 30, 0, MainActivity.s_height / 50);
            }
            multiSelectCell.setLayoutParams(linearParam);
            m_lBase.addView(multiSelectCell);

            LinearLayout anonymousCell = makeCheckCell(ma.m_quesShareInfo.isAnonymous(), getString(R.string.question_anonymous), TAG_CHECK_ANONYMOUS);
            m_lBase.addView(anonymousCell);
        }

        // 切り替えボタン
        Button button = (Button)m_lBottomBar.findViewWithTag(TAG_BAR_BUTTON);
        // Relabels the shared bar button and then computes its enabled state from the choices just
        // filled in.
        button.setText(getString(R.string.question_issue));

        // ボタンの状態を更新する
        setBarButtonEnable();
    }

    /** アンケート回答ビュー */
    private void makeAnswerView() {

        // Shows the question read-only and one check cell per choice. Each checkbox is preset from
        // the stored answer state, so a rebuild keeps the user's picks.
        MainActivity ma = (MainActivity)getActivity();

        if(ma != null && ma.m_quesShareInfo != null) {

            // アンケート回答
            TextView title = makeTitle(getString(R.string.question_answer));
            m_lBase.addView(title);

            // 問題
            TextView questionTitle = makeSectionBlue(getString(R.string.question_title));
            m_lBase.addView(questionTitle);

            TextView QuesText = makeTextView(ma.m_quesShareInfo.getQuestion(), getPixelFloat(R.dimen.font_size_S), true, getPixel(R.dimen.padding_s));
            m_lBase.addView(QuesText);

            // 問題補足（複数選択＆匿名）
            if(ma.m_quesShareInfo.isMultiSelect()) {

                TextView multiselectLabel = makeFootnoteView(getString(R.string.question_multi_select));
                m_lBase.addView(multiselectLabel);
            }
            if(ma.m_quesShareInfo.isAnonymous()) {

                TextView anonymousLabel = makeFootnoteView(getString(R.string.question_anonymous));
                m_lBase.addView(anonymousLabel);
            }

            // 選択肢
            TextView choiceTitle = makeSectionBlue(getString(R.string.question_title_choice));
            m_lBase.addView(choiceTitle);

            // Sized by getChoiceNum; onClick walks the same count when it matches a tapped
            // checkbox.
            m_lChoiceLinear = new LinearLayout[ma.m_quesShareInfo.getChoiceNum()];
            for(int i = 0; i < ma.m_quesShareInfo.getChoiceNum(); i++) {
                m_lChoiceLinear[i] = makeCheckCell(ma.m_quesShareInfo.isAnswerCheck(i), ma.m_quesShareInfo.getChoice(i), TAG_CHECK_ANSWER);
                m_lBase.addView(m_lChoiceLinear[i]);
            }

            // 切り替えボタン
            Button button = (Button)m_lBottomBar.findViewWithTag(TAG_BAR_BUTTON);
            button.setText(getString(R.string.question_submit));

            // ボタンの状態を更新する
            setBarButtonEnable();
        }
    }

    /**
     * アンケート集計ビュー
     */
    private void makeResultView() {

        // Used for both result and close mode. It fills the fields that updateResponseView and
        // updateResultView later change in place.
        MainActivity ma = (MainActivity)getActivity();

        if(ma != null && ma.m_quesShareInfo != null) {

            // アンケート集計
            TextView title = makeTitle(getString(R.string.question_result_questionnaire));
            m_lBase.addView(title);

            // 問題
            TextView questionTitle = makeSectionBlue(getString(R.string.question_title));
            m_lBase.addView(questionTitle);

            TextView QuesText = makeTextView(ma.m_quesShareInfo.getQuestion(), getPixelFloat(R.dimen.font_size_S), true, getPixel(R.dimen.padding_ss));
            m_lBase.addView(QuesText);

            // 問題補足（複数選択＆匿名）
            if(ma.m_quesShareInfo.isMultiSelect()) {

                TextView multiselectLabel = makeFootnoteView(getString(R.string.question_multi_select));
                m_lBase.addView(multiselectLabel);
            }
            if(ma.m_quesShareInfo.isAnonymous()) {

                TextView anonymousLabel = makeFootnoteView(getString(R.string.question_anonymous));
                m_lBase.addView(anonymousLabel);
            }

            // 結果
            TextView resultTitle = makeSectionBlue(getString(R.string.question_result));
            m_lBase.addView(resultTitle);

            // レスポンス率
            LinearLayout responseLayout = new LinearLayout(m_context);
            responseLayout.setLayoutParams(m_baseLinearParam);
            responseLayout.setGravity(Gravity.END);
            m_lBase.addView(responseLayout);

            responseLayout.addView(makeTextView(getString(R.string.question_response_rate), getPixelFloat(R.dimen.font_size_S), false, getPixel(R.dimen.padding_ss)));
            // 回答実数、参加者、割合
            int response = ma.m_quesShareInfo.getAnswerNum();
            int participants = ma.m_quesShareInfo.getParticipantNum();
            // Same count and rate as updateResponseView; e.g. 0 answers from 4 participants gives
            // "0/4(0.0%)".
            float rate = calculatePercentage(participants, response);
            String responseStr = String.format("%d/%d(%.1f%%)", response, participants, rate);

            m_tvResponseRate = makeTextView(responseStr, getPixelFloat(R.dimen.font_size_S), false, getPixel(R.dimen.padding_ss));
            m_tvResponseRate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
            responseLayout.addView(m_tvResponseRate);

            // 各選択肢集計
            m_lGraphCell = new LinearLayout[ma.m_quesShareInfo.getChoiceNum()];
            // One cell per choice, kept by index so updateResultView and the vote rate button
            // lookup can reach each cell.
            for(int i = 0; i < ma.m_quesShareInfo.getChoiceNum(); i++) {

                m_lGraphCell[i] = makeResultCell(ma.m_quesShareInfo.getChoice(i), i);
                m_lBase.addView(m_lGraphCell[i]);
            }

            // 結果テキスト表示ボタン
            m_tvTextResult = new TextView(m_context);
            m_tvTextResult.setLayoutParams(m_baseLinearParam);
            m_tvTextResult.setText(getString(R.string.question_result_as_text));
            m_tvTextResult.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
            m_tvTextResult.setBackgroundColor(Color.TRANSPARENT);
            m_tvTextResult.setGravity(Gravity.NO_GRAVITY);
            m_tvTextResult.setTag(TAG_TEXT_BUTTON);
            m_tvTextResult.setOnClickListener(this);
            // The text result link starts enabled only when someone has already answered.
            if(ma.m_quesShareInfo.getAnswerNum() != 0) {
                // ボタンが押せる
                m_tvTextResult.setTextColor(getColorCode(R.color.ques_btn_link));
                m_tvTextResult.setEnabled(true);
            } else {
                // ボタンが押せない
                m_tvTextResult.setTextColor(getColorCode(R.color.ques_text_grey_out));
                m_tvTextResult.setEnabled(false);
            }
            m_lBase.addView(m_tvTextResult);

            // 切り替えボタン
            Button button = (Button)m_lBottomBar.findViewWithTag(TAG_BAR_BUTTON);
            button.setText(getString(R.string.question_close_response));
        }
    }

    // ***********************************
    // 部品
    // ***********************************

    private TextView makeTitle(String title) {

        // Title block: medium bold-free text on a grey rounded background, centred and white, with
        // the shared row params.
        TextView titleTextView = makeTextView(title, getPixelFloat(R.dimen.font_size_M), true, getPixel(R.dimen.padding_m));
        titleTextView.setBackgroundResource(R.drawable.gray_rounded_corners);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextColor(Color.WHITE);

        return titleTextView;
    }

    /**
     * Blue section heading with white text, spanning the row through the shared params.
     */
    private TextView makeSectionBlue(String section) {

        TextView sectionTextView = makeTextView(section, getPixelFloat(R.dimen.font_size_M), true, getPixel(R.dimen.padding_s));
        sectionTextView.setBackgroundResource(R.drawable.blue_round_corner);
        sectionTextView.setTextColor(Color.WHITE);

        return sectionTextView;
    }

    /**
     * Each editor shares the fragment as TextWatcher and gets the same focus and key handlers,
     * which tell the editors apart by identity.
     */
    private QuesEditText makeEditor() {

        // エディタ作成
        QuesEditText editText = new QuesEditText(m_context);
        editText.setLayoutParams(m_baseLinearParam);
        editText.setBackgroundResource(R.drawable.white_rounded_corner);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
        editText.setTextColor(getColorCode(R.color.basic_text));
        // Plain text input with horizontal scrolling off and up to 5 lines, so long text wraps
        // instead of scrolling sideways.
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setHorizontallyScrolling(false);
        editText.setMaxLines(5);
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener((v, hasFocus) -> {

            // While any editor has focus the bottom bar is hidden. On focus loss, the editor that
            // lost it is cut to its limit and the bar is shown again. The host is told about each
            // change either way.
            if(hasFocus) {
                // 下部バーを非表示
                m_lBottomBar.setVisibility(View.INVISIBLE);
            } else {
                // テキストの文字数制限

                QuesEditText focusLess = (QuesEditText)v;

                // The editor that lost focus is found by identity: the question editor gets the
                // 40-character limit, and a choice editor gets the 20-character limit at its
                // index.
                if(focusLess != m_etQuestionEditor) {
                    for(int i = 0; i < 5; i++) {
                        if(m_etChoiceEditor[i] == focusLess) {
                            restrictChoice(i);
                            break;
                        }
                    }
                } else {
                    restrictQuestion();
                }

                m_lBottomBar.setVisibility(View.VISIBLE);
            }

            if(m_maInterface != null) {
                m_maInterface.notifyKeyboardEvents(hasFocus);
            }
        });
        editText.setOnKeyListener((v, keyCode, event) -> {

            // Enter on key down rechecks the bar button, closes the keyboard and moves focus to
            // m_lBase. Returning true consumes the key so the editor does not handle Enter itself;
            // other keys go on unchanged.
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                if(keyCode == KeyEvent.KEYCODE_ENTER) {
                    setBarButtonEnable();

                    // キーボードを閉じる
                    if(m_maInterface != null) {
                        m_maInterface.hideKeyBoard(v);
                    }
                    // フォーカスを親に移す
                    m_lBase.requestFocus();
                    return true;
                }
            }
            return false;
        });

        return editText;
    }

    /** エディタ - EditText */
    class QuesEditText extends AppCompatEditText {

        /**
         * Inner class, so it can reach the fragment's editors and handlers; it is only created by
         * makeEditor in create mode, where m_etChoiceEditor is set.
         */
        public QuesEditText(Context c) {
            super(c);
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {

            // Back on key up, seen before the input method handles it, closes the keyboard for the
            // focused editor, rechecks the bar button and moves focus to m_lBase. That focus
            // change triggers the listener's cutting. The event still goes to the superclass
            // afterwards.
            if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                // 戻るキーでキーボードを閉じ、フォーカスを外す
                if(!m_etQuestionEditor.hasFocus()) {
                    for(int i = 0; i < 5; i++) {
                        if(m_etChoiceEditor[i].hasFocus()) {

                            if(m_maInterface != null) {
                                m_maInterface.hideKeyBoard(m_etChoiceEditor[i]);
                            }
                            break;
                        }
                    }
                }
                else {
                    if(m_maInterface != null) {
                        m_maInterface.hideKeyBoard(m_etQuestionEditor);
                    }
                }

                setBarButtonEnable();
                // フォーカスを親に移す
                m_lBase.requestFocus();
            }

            return super.onKeyPreIme(keyCode, event);
        }
    }

    /** 複数選択・回答画面・匿名 */
    private LinearLayout makeCheckCell(boolean isChecked, String str, String tag) {

        // The tag decides which onClick branch the checkbox triggers, and the checkbox itself is
        // the view passed to onClick.
        LinearLayout linearLayout = new LinearLayout(m_context);
        linearLayout.setLayoutParams(m_baseLinearParam);
        linearLayout.setBackgroundResource(R.drawable.white_rounded_corner);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        AppCompatCheckBox checkBox = new AppCompatCheckBox(m_context);
        checkBox.setTag(tag);
        checkBox.setChecked(isChecked);
        checkBox.setOnClickListener(this);
        linearLayout.addView(checkBox);

        linearLayout.addView(makeTextView(str, getPixelFloat(R.dimen.font_size_S), false, getPixel(R.dimen.padding_ss)));

        return linearLayout;
    }

    /** 結果表示領域 */
    private LinearLayout makeResultCell(String choice, int choiceId) {

        // Layout: the choice text sits above a row split 0.7 to 0.3 between a grey track and the
        // vote rate button, with the blue bar inside the track.
        MainActivity ma = (MainActivity)getActivity();

        LinearLayout linearLayout = new LinearLayout(m_context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(m_baseLinearParam);
        linearLayout.setPadding(getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_s));
        linearLayout.setBackgroundResource(R.drawable.white_rounded_corner);

        String text = choice;
        float textSize = getPixelFloat(R.dimen.font_size_S);
        int padding = getPixel(R.dimen.padding_ss);
        linearLayout.addView(makeTextView(text, textSize, false, padding));

        // 棒グラフ枠
        LinearLayout lineLayout = new LinearLayout(m_context);
        lineLayout.setOrientation(LinearLayout.HORIZONTAL);
        lineLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lineLayout.setBackgroundResource(R.drawable.white_rounded_corner);
        lineLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(lineLayout);

        // 灰色
        LinearLayout nonResultCell = new LinearLayout(m_context);
        nonResultCell.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f));
        nonResultCell.setBackgroundColor(getColorCode(R.color.ques_graph_grey));
        // weightSum 1 makes the blue child's weight a direct fraction of the track width; e.g. a
        // weight of 0.25 fills a quarter.
        nonResultCell.setWeightSum(1f);
        lineLayout.addView(nonResultCell);

        // 青グラフ
        if(ma != null && ma.m_quesShareInfo != null) {

            TextView resultCell = makeTextView("", getPixelFloat(R.dimen.font_size_S), false, getPixel(R.dimen.padding_ss));
            // The empty text view's height, driven by GRAPH_SIZE in dip plus its padding, is the
            // bar's thickness.
            resultCell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, GRAPH_SIZE);
            // 比率の決定
            float per = 0f;
            if(ma.m_quesShareInfo.getVoteSum() != 0) {
                per = (float)ma.m_quesShareInfo.getChoiceVote(choiceId) / (float)ma.m_quesShareInfo.getVoteSum();
            }
            resultCell.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, per));
            resultCell.setBackgroundColor(getColorCode(R.color.ques_graph_blue));
            resultCell.setTag(TAG_BLUE_BAR_GRAPH);
            nonResultCell.addView(resultCell);
        }

        // 投票率
        if(ma != null && ma.m_quesShareInfo != null) {

            Button voteRate = new Button(m_context);
            voteRate.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.3f));
            voteRate.setBackgroundColor(Color.TRANSPARENT);
            voteRate.setGravity(Gravity.END);

            int choiceResCount = ma.m_quesShareInfo.getChoiceVote(choiceId);
            float rate = calculatePercentage(ma.m_quesShareInfo.getVoteSum(), choiceResCount);
            text = String.format("%.1f%%", rate);
            voteRate.setText(text);

            voteRate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
            voteRate.setTag(TAG_VOTE_RATE_BUTTON);
            voteRate.setOnClickListener(this);

            // 匿名の場合ボタン無効
            if(ma.m_quesShareInfo.isAnonymous()) {
                // For anonymous questionnaires the rate is shown in plain text colour and the
                // button is disabled, so the voter dialog cannot be opened.
                voteRate.setTextColor(getColorCode(R.color.basic_text));
                voteRate.setEnabled(false);
            } else {
                voteRate.setTextColor(getColorCode(R.color.ques_btn_link));
                voteRate.setEnabled(true);
            }
            lineLayout.addView(voteRate);
        }

        return linearLayout;
    }

    /** 補足ビュー */
    private TextView makeFootnoteView(String str) {

        // Small grey note text on the shared row params, used under headings for hints and for the
        // multi-select and anonymous labels.
        TextView view = new TextView(m_context);
        view.setText(str);
        view.setLayoutParams(m_baseLinearParam);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_SS));
        view.setTextColor(getColorCode(R.color.ques_text_grey_out));

        return view;
    }

    /** テキスト */
    private TextView makeTextView(String str, float fSize, boolean isLinear, int nPadding) {

        // isLinear decides whether the shared m_baseLinearParam is attached; otherwise the caller
        // or the parent provides layout params.
        TextView textView = new TextView(m_context);

        textView.setText(str);
        textView.setTextColor(getColorCode(R.color.basic_text));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSize);
        textView.setPadding(nPadding, nPadding, nPadding, nPadding);
        if(isLinear) {
            textView.setLayoutParams(m_baseLinearParam);
        }

        return textView;
    }

    /** 割合計算 */
    private float calculatePercentage(int nUnit, int nValue) {

        // パーセント計算
        float fPercent = 0.0f;
        // Returns nValue as a percentage of nUnit, or 0 when nUnit is 0 instead of dividing by
        // zero; e.g. (4, 1) gives 25.0. Multiplying by 100.0f first makes the division floating
        // point.
        if(nUnit != 0) {
            fPercent = (nValue * 100.0f) / nUnit;
        }
        return fPercent;
    }

    /**
     * 画面回転時のレイアウト変更
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Acts only when the orientation really changed from the stored value. m_orientation is
        // updated first, so a repeat call with the same orientation does nothing.
        if(m_orientation != newConfig.orientation) {
            m_orientation = newConfig.orientation;

            // Reapplies the shared margin, the m_lBase padding, the bar height and the bar button
            // size for the new orientation without rebuilding the content. Because
            // m_baseLinearParam is one shared object, its new margin reaches every view built with
            // it.
            if(AppModule.isTablet()) {
                // タブレット

                // ベースレイアウトでのパディング
                // リニアレイアウトで使い回すパラメータ
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // 横

                    m_baseLinearParam.setMargins(0, 0, 0, MainActivity.s_width / 65);
                    m_lBase.setPadding(MainActivity.s_height / 4, MainActivity.s_width / 130, MainActivity.s_height / 4, MainActivity.s_width / 10 + MainActivity.s_width / 130);
                    m_lBottomBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MainActivity.s_width / 10));

                    ((Button)m_lBottomBar.findViewWithTag(TAG_BAR_BUTTON)).setMinimumWidth(MainActivity.s_height / 6);
                    ((Button)m_lBottomBar.findViewWithTag(TAG_BAR_BUTTON)).setPadding(MainActivity.s_height / 50, MainActivity.s_width / 50, MainActivity.s_height / 50, MainActivity.s_width / 50);

                } else {
                    // 縦

                    m_baseLinearParam.setMargins(0, 0, 0, MainActivity.s_width / 65);
                    m_lBase.setPadding(MainActivity.s_height / 6, MainActivity.s_width / 130, MainActivity.s_height / 6, MainActivity.s_width / 14 + MainActivity.s_width / 130);
                    m_lBottomBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MainActivity.s_width / 14));

                    ((Button)m_lBottomBar.findViewWithTag(TAG_BAR_BUTTON)).setMinimumWidth(MainActivity.s_height / 5);
                    ((Button)m_lBottomBar.findViewWithTag(TAG_BAR_BUTTON)).setPadding(MainActivity.s_height / 60, MainActivity.s_width / 60, MainActivity.s_height / 60, MainActivity.s_width / 60);
                }

            } else {
                // スマートフォン

                // ベースレイアウトでのパディング
                // リニアレイアウトで使い回すパラメータ
                m_baseLinearParam.setMargins(0, 0, 0, MainActivity.s_width / 50);

                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // 横

                    m_lBase.setPadding(MainActivity.s_height / 30, MainActivity.s_width / 100, MainActivity.s_height / 30, MainActivity.s_width / 6);
                    m_lBottomBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MainActivity.s_width / 6));

                    ((Button)m_lBottomBar.findViewWithTag(TAG_BAR_BUTTON)).setMinimumWidth(MainActivity.s_height / 5);

                } else {
                    // 縦

                    m_lBase.setPadding(MainActivity.s_height / 30, MainActivity.s_width / 100, MainActivity.s_height / 30, MainActivity.s_width / 10);
                    m_lBottomBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MainActivity.s_width / 10));

                    ((Button)m_lBottomBar.findViewWithTag(TAG_BAR_BUTTON)).setMinimumWidth(MainActivity.s_height / 3);
                }
            }
        }
    }
}
