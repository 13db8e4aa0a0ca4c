package jp.ne.melriro.mobile;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * アンケートデータの共有に必要なデータを扱うクラス
 */
public class QuestionnaireShareInfo {
    private int m_quesMode;                    // アンケートモード
    private boolean m_isResultCopy;            // アンケート結果のクリップボード画面か
    private String m_ownerId;                  // 質問者のID
    private String m_question;                 // 質問内容
    private boolean m_anonymous;               // 匿名回答の可否
    private boolean m_multiSelect;             // 複数回答の可否
    private String[] m_choice;                 // 選択肢
    private int m_choiceNum;                   // 選択肢数

    private int m_participantNum;              // 参加者数
    /**
     * Incremented once for each received answer in updateByAnswer. Repeated answers from the same
     * user are not checked and count again.
     */
    private int m_answerNum;                   // 回答者数（参加者のうち投票を行ったユーザの数）
    /**
     * Indexes match m_choice. Each true entry in a received answer adds one, so under multi-select
     * the sum can exceed m_answerNum.
     */
    private int[] m_choiceVote;                // 各選択肢の投票数
    private boolean[] m_answerCheck;           // 選択肢作成時に選択されていたリスト
    private String m_questionnaireDate;        // アンケート実施日時
    private ArrayList<ParticipantData> m_participantList;  // 参加者リスト

    /**
     * 参加者データ構造.
     */
    private class ParticipantData {
        String userId;                     // ユーザID
        String userName;                   // ユーザ名
        boolean isAnswer;                  // 回答したかどうか
        boolean[] isAnswerChoice;          // 各選択肢に対しての回答結果

        /**
         * choiceNum sizes the per-choice flags. updateByAnswer later replaces this array with the
         * one it receives.
         */
        public ParticipantData(String userId, String userName, int choiceNum)
        {
            this.isAnswer      = false;
            this.userId        = userId;
            this.userName      = userName;
            this.isAnswerChoice = new boolean[choiceNum];
        }
    }

    // コンストラクタ
    public QuestionnaireShareInfo() {
        // The arrays and the participant list stay null until setQuestionnaire runs, so the
        // per-choice and participant getters need that call first.
        m_quesMode          = 0;        // アンケートモード（初期値）
        m_isResultCopy      = false;    // アンケート結果のクリップボード画面か（初期値）
        m_ownerId           = "";       // 質問者のID
        m_question          = "";       // 質問内容
        m_anonymous         = false;    // 匿名回答の可否
        m_multiSelect       = false;    // 複数回答の可否
        m_choice            = null;     // 選択肢
        m_choiceNum         = 0;        // 選択肢数
        m_participantNum    = 0;        // 参加者数
        m_answerNum         = 0;        // 回答者数
        m_choiceVote        = null;     // 各選択肢の投票数
        m_answerCheck       = null;     // 選択肢作成時に選択されていたリスト
        m_questionnaireDate = "";       // アンケート実施日時
        m_participantList   = null;     // 参加者リスト
    }

    /**
     * アンケートモードの取得
     * @return アンケートモード
     */
    int getQuesMode() {
        return m_quesMode;
    }

    /**
     * アンケート結果のクリップボード画面かどうかの取得
     * @return 結果のクリップボード画面かどうかの結果
     */
    boolean isResultCopy() {
        return m_isResultCopy;
    }

    /**
     * アンケート者のIDを取得
     * @return アンケート者のID
     */
    String getOwnerId() {
        return m_ownerId;
    }

    /**
     * 参加者数の取得
     * @return 参加者数
     */
    int getParticipantNum() {
        return m_participantNum;
    }

    /**
     * 回答者数の取得
     * @return 回答者数（参加者のうち投票を行ったユーザの数）
     */
    int getAnswerNum() {
        return m_answerNum;
    }

    /**
     * 質問文の取得
     * @return 質問文
     */
    String getQuestion() {
        return m_question;
    }

    /**
     * 複数回答の可否結果の取得
     * @return 複数回答の可否の結果
     */
    boolean isMultiSelect() {
        return m_multiSelect;
    }

    /**
     * 匿名回答の可否結果の取得
     * @return 匿名回答の可否の結果
     */
    boolean isAnonymous() {
        return m_anonymous;
    }

    /**
     * 選択肢配列の取得
     * @return 選択肢配列
     */
    String[] getChoiceArray() {
        return m_choice;
    }

    /**
     * 選択肢の取得
     * @param choiceId 選択肢ID
     * @return 選択肢名
     */
    String getChoice(int choiceId) {
        // choiceId must be below the length of the array set last; there is no bounds check here.
        return m_choice[choiceId];
    }

    /**
     * 選択肢数の取得
     * @return 選択肢数
     */
    int getChoiceNum() {
        return m_choiceNum;
    }

    /**
     * 選択肢毎の投票数の取得
     * @param choiceId 選択肢ID
     * @return 選択肢IDに対する投票数
     */
    int getChoiceVote(int choiceId) {
        return m_choiceVote[choiceId];
    }

    /**
     * 各選択肢の選択状態の取得
     * @param choiceId 選択肢ID
     * @return 各選択肢に対する選択状態
     */
    boolean isAnswerCheck(int choiceId) {
        return m_answerCheck[choiceId];
    }

    /**
     * アンケート実施日時の取得
     * @return アンケート日時文字列
     */
    String getQuestionnaireDate() {
        return m_questionnaireDate;
    }

    /**
     * 指定した参加者のIDを取得
     * @param partId 参加者ID
     * @return 参加者ユーザIDの文字列
     */
    String getIdFromParticipant(int partId) {
        // partId is a list index from 0 to getParticipantNum()-1 in join order, not a user ID.
        return m_participantList.get(partId).userId;
    }

    /**
     * 指定した参加者の名前を取得
     * @param partId 参加者ID
     * @return 参加者ユーザ名の文字列
     */
    String getNameFromParticipant(int partId) {
        return m_participantList.get(partId).userName;
    }

    /**
     * 指定した参加者が回答したかの取得
     * @param partId 参加者ID
     * @return 参加者が回答したかの結果
     */
    boolean isAnswerFromParticipant(int partId) {
        return m_participantList.get(partId).isAnswer;
    }

    /**
     * 指定した参加者が投票した選択肢の取得
     * @param partId 参加者ID
     * @param choiceId 選択肢ID
     * @return 対象の参加者が指定の選択肢に投票したかどうか
     */
    boolean getParticipantAnswerChoice(int partId, int choiceId) {
        return m_participantList.get(partId).isAnswerChoice[choiceId];
    }

    /**
     * 全選択肢の投票数の合計の取得
     * @return 投票数の合計
     */
    int getVoteSum() {
        // Needs setQuestionnaire first. The sum is recomputed on every call.
        int votNum = 0;

        for(int i=0; i<m_choiceVote.length; i++){
            votNum += m_choiceVote[i];
        }
        return votNum;
    }

    /**
     * アンケートの初期情報を保存
     * @param ownerId 質問者のID
     * @param question 質問内容
     * @param anonymous 匿名回答の可否結果
     * @param multiSelect 複数回答の可否結果
     * @param choiceNum 選択肢数
     * @param choice 選択肢配列
     */
    void setQuestionnaire(String ownerId, String question, boolean anonymous, boolean multiSelect, int choiceNum, String[] choice) {
        // choiceNum sizes the arrays independently of choice.length. Loops over getChoice(i) for i
        // below getChoiceNum need choice to hold at least choiceNum entries.
        m_ownerId           = ownerId;      // 質問者のID
        m_question          = question;     // 質問内容
        m_anonymous         = anonymous;    // 匿名回答の可否
        m_multiSelect       = multiSelect;  // 複数回答の可否
        m_choiceNum         = choiceNum;    // 選択肢数
        m_choice            = choice;       // 選択肢

        // 選択肢ごとに
        m_choiceVote  = new int[choiceNum];
        m_answerCheck = new boolean[choiceNum];

        // Starting a new questionnaire drops all earlier participants and counts.
        m_participantList = new ArrayList<>();
        m_participantNum  = 0;        // 参加者数
        m_answerNum       = 0;        // 回答者数
        for( int i = 0; i < choiceNum; i++ ){
            m_choiceVote[i]   = 0;
            m_answerCheck[i]  = false;
        }
        // アンケート実施日時の保存
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);               // 年
        // Calendar.MONTH is zero-based, hence the +1.
        int month = calendar.get(Calendar.MONTH) + 1;         // 月
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH); // 日
        int hour = calendar.get(Calendar.HOUR_OF_DAY);        // 時間
        int minute = calendar.get(Calendar.MINUTE);           // 分
        // Month, day and minute are padded to two digits, but year and hour are not. An hour of 9
        // and minute of 7 show as "9:07".
        m_questionnaireDate = String.format("[%d/%02d/%02d %d:%02d]",year,month,dayOfMonth,hour,minute);
    }

    /**
     * アンケート作成用のアンケートデータを保存
     * @param question 質問内容
     * @param choices  選択肢配列
     */
    void saveQuestionnaire(String question, String[] choices) {
        // Only the question and choices are replaced. The choice count, vote arrays and
        // participants stay as they were.
        m_question = question;  // 質問内容
        m_choice   = choices;   // 選択肢
    }

    /**
     * 参加者リストの作成・参加者数の更新
     * @param participantId 参加者ユーザID
     * @param participantName 参加者ユーザ名
     */
    void updateByParticipation( String participantId, String participantName ) {
        boolean isParticipation = true;

        // ユーザIDが一致しているか参加者リストから検索
        for( int i = 0; i < m_participantNum; i++ ){
            // Duplicate IDs are ignored, so a user who joins twice is counted once and keeps the
            // first name.
            if(getIdFromParticipant(i).equals(participantId)){
                isParticipation = false;  // 参加者リスト中に一致するものがある場合は追加しない
                break;
            }
        }

        // 一致する参加者がない場合のみ参加者リスト中に追加し参加者数をカウント
        if(isParticipation){
            m_participantList.add(new ParticipantData(participantId, participantName, m_choiceNum));
            // Kept equal to the list size. The loops here and in updateByAnswer rely on that.
            m_participantNum++;
        }
    }

    /**
     * 回答受信時に回答人数の更新・選択肢毎の回答数の更新
     * @param participantId 参加者ユーザID
     * @param isAnswerChoice 選択肢毎の回答結果
     */
    void updateByAnswer( String participantId, boolean[] isAnswerChoice )
    {
        int i;

        // 回答人数の更新
        m_answerNum++;

        // 参加者情報の更新(回答をしたか)
        for( i = 0; i < m_participantNum; i++ ){
            // An ID that is not in the list still adds to m_answerNum and the vote counts, but no
            // participant is marked as answered.
            if(m_participantList.get(i).userId.equals(participantId)){
                m_participantList.get(i).isAnswer = true;
                // Stores the caller's array itself, not a copy, so later changes to that array
                // show up here.
                m_participantList.get(i).isAnswerChoice = isAnswerChoice;
                break;
            }
        }

        // 選択肢毎の投票数の更新
        for( i = 0; i < m_choiceNum; i++ ){
            // isAnswerChoice must have at least m_choiceNum entries.
            if(isAnswerChoice[i]){
                m_choiceVote[i]++;
            }
        }
    }

    /**
     * アンケート作成用のチェックボックス選択データを保存
     * @param index   チェックボタンのインデックス
     * @param checked 選択されているか
     */
    void setAnswerCheck(int index, boolean checked) {
        m_answerCheck[index] = checked;
    }

    /**
     * アンケート作成用の匿名回答設定を保存
     * @param anonymous 匿名回答設定
     */
    void setAnonymousCheck(boolean anonymous) {
        m_anonymous = anonymous;
    }

    /**
     * アンケート作成用の複数回答設定を保存
     * @param multiSelect 複数回答設定
     */
    void setMultiSelectCheck(boolean multiSelect) {
        m_multiSelect = multiSelect;
    }

    /**
     * 内部データの初期化
     */
    void resetQuestionnaire() {
        // m_quesMode is left unchanged by a reset.
        m_ownerId           = "";       // 質問者のID
        m_question          = "";       // 質問内容
        m_anonymous         = false;    // 匿名回答の可否
        m_multiSelect       = false;    // 複数回答の可否
        m_choice            = null;     // 選択肢
        m_choiceNum         = 0;        // 選択肢数
        m_participantNum    = 0;        // 参加者数
        m_answerNum         = 0;        // 回答者数
        m_choiceVote        = null;     // 各選択肢の投票数
        m_answerCheck       = null;     // 選択肢作成時に選択されていたリスト
        m_questionnaireDate = "";       // アンケート実施日時
        m_participantList   = null;     // 参加者リスト
        m_isResultCopy      = false;    // アンケート結果のコピー画面か
    }

    /**
     * アンケートモード登録
     * @param quesMode アンケートモード
     */
    void setQuesMode(int quesMode){
        m_quesMode = quesMode;
    }

    /**
     * アンケート結果のコピー画面かどうか設定
     * @param isResultCopy アンケート結果のコピー画面かどうかの結果
     */
    void setResultCopy(boolean isResultCopy) {
        m_isResultCopy = isResultCopy;
    }
}
