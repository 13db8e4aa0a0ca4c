/*
 * Builds a popup screen that shows the finished questionnaire's results as selectable plain text
 * and lets the user copy that text or close the screen. onCreateView lays out a title bar above a
 * text view. The title bar holds a back image button, the title text and a copy button. The text
 * view is filled once from the QuestionnaireShareInfo held by MainActivity through makeCopyText.
 * Both buttons reach onClick and are told apart by their String tags: the copy tag logs and hands
 * the stored text to the main-activity interface's clipboard call, and the close tag hides the
 * popup and clears the share info's result-copy flag.
 */
package jp.ne.melriro.mobile;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.presentation.fragment.BaseFragment;

/**
 * アンケートのコピー画面の表示をするクラス
 */
public class QuestionnaireCopyFrag extends BaseFragment implements View.OnClickListener {
    // タグの定数定義
    private static final String TAG_CLOSE_TEXT_RESULT = "closeTextResult";   // 閉じるボタン
    /**
     * onClick compares tags with equals, so each tag must stay distinct and match the value set on
     * its button.
     */
    private static final String TAG_COPY = "copy";                           // コピーボタン

    // アンケート情報
    private String m_copyText = null;                    // コピー内容

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // UIの作成
        View v = inflater.inflate(R.layout.fragment_base, container, false);
        LinearLayout baseLayout = (LinearLayout) v.findViewById(R.id.frag_base_linear);

        // タイトルバーのレイアウト作成
        LinearLayout titleBar = new LinearLayout(m_context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(getColorCode(R.color.title_bar));
        // Width fills the parent and height is the title_bar_height dimension in pixels, so
        // children that use MATCH_PARENT height span exactly this bar.
        titleBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPixel(R.dimen.title_bar_height)));
        baseLayout.addView(titleBar);

        // 閉じるボタン
        ImageButton bnt = makeNavBarImgBtn(R.drawable.back, TAG_CLOSE_TEXT_RESULT);

        // タイトルバーのテキストビュー作成
        TextView text = new TextView(m_context);
        text.setText(R.string.question_result);                                             // 文言
        text.setTextColor(Color.WHITE);                                                     // 文字色
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));   // 文字サイズ
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setPadding(getPixel(R.dimen.padding_l), 0, 0, 0);                              // パディング指定
        // Width 0 with weight 1 gives the title all the width left over after the back and copy
        // buttons, which wrap their content.
        text.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        // コピーボタンの作成
        Button copyButton = makeButton(getString(R.string.question_copy), TAG_COPY);

        // Add order sets the left-to-right placement in the horizontal bar: back button, then
        // title, then copy button.
        titleBar.addView(bnt);
        titleBar.addView(text);
        titleBar.addView(copyButton);

        // アンケート結果のテキストをコピー
        m_copyText = makeCopyText();

        // The text is built once here and kept in m_copyText, so the copy button copies this
        // snapshot. Changes made to the share info after creation appear only when the view is
        // created again.
        TextView resultText = makeTextView(m_copyText);
        // Replaces the zero-width weighted params that makeTextView sets, so the result text fills
        // baseLayout.
        resultText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        resultText.setTextIsSelectable(true);       // テキストを選択可能にする
        baseLayout.addView(resultText);

        return v;
    }

    @Override
    public void onClick(View view) {
        // With no interface neither button does anything, and the result-copy flag is not cleared
        // either.
        if (m_maInterface == null) return;

        String tag = view.getTag().toString();

        if (tag.equals(TAG_COPY)) {
            // アンケート結果のコピー
            LogFileManager.writeLogFile(2, getString(R.string.log_question_copy_tapped), false);
            // Copies the snapshot built in onCreateView. If makeCopyText found no share info, this
            // is an empty string.
            m_maInterface.saveClipboard(Define.COPY_TEXT, m_copyText);
        } else if (tag.equals(TAG_CLOSE_TEXT_RESULT)) {
            // アンケート結果のコピー画面を閉じる
            m_maInterface.hidePopupWindow(true);

            // getActivity returns null once the fragment is detached, so the flag is cleared only
            // while the fragment is attached and the share info exists.
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null &&
               mainActivity.m_quesShareInfo != null)
            {
                mainActivity.m_quesShareInfo.setResultCopy(false);
            }
        }
    }

    /**
     * アンケート結果の文字列を作成
     * @return アンケート結果の文字列（コピー用）
     */
    private String makeCopyText()
    {
        String copyText = "";  // コピーするテキスト

        MainActivity mainActivity = (MainActivity) getActivity();
        // Without an attached MainActivity or share info, the copy text is empty rather than
        // failing.
        if(mainActivity == null || mainActivity.m_quesShareInfo == null) return copyText;

        String temp;
        int i,j;
        Float rate;

        // アンケート日時
        copyText += mainActivity.m_quesShareInfo.getQuestionnaireDate();
        copyText += "\n";

        // アンケート質問
        temp = getString(R.string.question_title);
        copyText += temp + ":" + mainActivity.m_quesShareInfo.getQuestion();
        copyText += "\n";

        // 複数回答の許可チェック
        if(mainActivity.m_quesShareInfo.isMultiSelect()){
            temp = getString(R.string.question_multi_select);
            copyText += "(" + temp + ")";
        }

        // 匿名回答の許可チェック
        if(mainActivity.m_quesShareInfo.isAnonymous()){
            temp = getString(R.string.question_anonymous);
            copyText += "(" + temp + ")";
        }

        // Ends the options line only when at least one option was written, so no blank line
        // appears when neither option is set.
        if(mainActivity.m_quesShareInfo.isMultiSelect() || mainActivity.m_quesShareInfo.isAnonymous()){
            copyText += "\n";
        }

        // 回答率
        temp = getString(R.string.question_response_rate);
        int ansNum = mainActivity.m_quesShareInfo.getAnswerNum();
        int perNum = mainActivity.m_quesShareInfo.getParticipantNum();
        // A participant count of zero forces a 0.0 rate, which avoids a float 0/0 that would print
        // NaN. For example, 3 answers from 4 participants gives 3*100/4 = 75.0 and the text
        // "3/4(75.0%)".
        if(perNum !=0){
            rate = (float)ansNum * 100 / (float)perNum;
        }else{
            rate = 0f;
        }
        // String.format without a Locale uses the default locale, so the decimal separator in %.1f
        // can differ with the device setting.
        String rateText = String.format("%d/%d(%.1f%%)",ansNum,perNum,rate);
        copyText += temp + rateText;
        copyText += "\n";

        // アンケートの結果
        for(i=0; i<mainActivity.m_quesShareInfo.getChoiceNum(); i++){
            // 選択肢
            temp = mainActivity.m_quesShareInfo.getChoice(i) + ",";

            // 投票数 投票率
            int votNum = mainActivity.m_quesShareInfo.getChoiceVote(i);
            // The sum covers the votes of all choices, so with multiple selection it can exceed
            // the answer count, while the per-choice rates still add up to about 100%. The same
            // sum is recomputed on every pass of the loop.
            int sumVotNum = mainActivity.m_quesShareInfo.getVoteSum();
            if(sumVotNum != 0){
                rate = (float)votNum * 100 / (float)sumVotNum;
            }else{
                rate = 0f;
            }
            // For example, 2 votes out of a sum of 5 gives 40.0, producing "<choice>,2/5,(40.0%)"
            // before any names.
            rateText = String.format("%d/%d,(%.1f%%)",votNum,sumVotNum,rate);

            // 匿名設定がない場合のみ表示
            String mng = "";
            // Names are listed only when the questionnaire is not anonymous. Otherwise mng stays
            // empty and the line ends after the rate.
            if(!mainActivity.m_quesShareInfo.isAnonymous()){
                // 選択者
                mng = "";
                for(j = 0; j<mainActivity.m_quesShareInfo.getParticipantNum(); j++){
                    // Each participant who chose choice i adds ",name(id)" to the line, in
                    // participant-list order.
                    if(mainActivity.m_quesShareInfo.getParticipantAnswerChoice(j,i)){
                        // ID取得
                        String idName;
                        // IDs starting with "/" are replaced by "---", while the participant's
                        // name is still shown.
                        if(mainActivity.m_quesShareInfo.getIdFromParticipant(j).startsWith("/")){
                            idName = "---" ;   // IDが"/"で始まる場合はID表示はしない
                        }else{
                            idName = mainActivity.m_quesShareInfo.getIdFromParticipant(j);
                        }
                        // 選択者表示
                        mng += "," + mainActivity.m_quesShareInfo.getNameFromParticipant(j)
                                + "(" + idName + ")";
                    }
                }
            }

            // コピー用文字列に追加
            copyText += temp + rateText + mng;
            copyText += "\n";
        }
        return copyText;
    }

    /**
     * 指定された項目のTextViewを生成
     * @param text 文言
     * @return 生成したTextView
     */
    private TextView makeTextView(String text) {
        TextView textView = new TextView(getContext());

        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
        textView.setPadding(getPixel(R.dimen.padding_m), getPixel(R.dimen.padding_m), getPixel(R.dimen.padding_m), getPixel(R.dimen.padding_m));
        // Width 0 with weight 1 suits a horizontal parent. onCreateView replaces these params for
        // the result text.
        textView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return textView;
    }

    /**
     * 指定された項目のボタンを生成
     * @param text 文言
     * @param tag  タグ
     * @return 生成したボタン
     */
    private Button makeButton(String text, String tag) {
        Button button = new Button(getContext());

        button.setText(text);                                                                                   // ボタンの文言設定
        button.setTag(tag);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_SS));    // 文字サイズ
        // Color int 0 is fully transparent, so only the white text shows against the title bar
        // colour.
        button.setBackgroundColor(0);                                                                           // 背景色
        button.setTextColor(getColorCode(R.color.white));                                                // 文字色
        button.setPadding(getPixel(R.dimen.padding_ss), getPixel(R.dimen.padding_m), getPixel(R.dimen.padding_ss), getPixel(R.dimen.padding_m));// パディング指定
        button.setOnClickListener(this);

        return button;
    }

    /**
     * 指定された項目の画像付きボタンの生成
     * @param res 画像のリソース位置
     * @param tag  タグ
     * @return 生成したボタン
     */
    private ImageButton makeNavBarImgBtn(int res, String tag) {
        ImageButton imageButton = new ImageButton(m_context);

        imageButton.setImageResource(res);       // 設定画像をセット
        imageButton.setTag(tag);
        // CENTER_INSIDE scales the image down to fit without cropping and never enlarges it.
        imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageButton.setBackgroundColor(Color.TRANSPARENT);
        imageButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageButton.setPadding(getPixel(R.dimen.padding_ss), getPixel(R.dimen.padding_m), getPixel(R.dimen.padding_ss), getPixel(R.dimen.padding_m));// パディング指定
        imageButton.setOnClickListener(this);

        return imageButton;
    }
}
