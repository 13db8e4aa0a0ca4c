package jp.ne.melriro.data.entities;

import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.Define;
import jp.ne.melriro.mobile.R;

/**
 * アプリ共有情報.
 */
public class APShareInfo {

    /** シェアフラグ 受信. */
    private boolean m_isReceive;
    /** シェアフラグ 送信. */
    private boolean m_isSend;

    /** 共有者情報：ＩＤ */
    private String m_sharerId;
    /** 共有者情報：ユーザー名 */
    private String m_sharerName;

    /** 共有操作者情報：ＩＤ */
    private String m_operatorId;
    /** 共有操作者情報：ユーザー名 */
    private String m_operatorName;

    /** リクエスト送信状態. */
    private int m_requestSendState;
    /** リクエスト受信状態. */
    private int m_requestRecState;

    /** リクエスト送信先ID. */
    private String m_requesteeId;
    /** リクエスト送信元ID. */
    private String m_requesterId;

    /**
     * コンストラクタ.
     */
    public APShareInfo() {
        // Every string starts empty, both flags false and both request states 0.
        init();
    }

    /**
     * 開始状態の確認.
     *
     * @return true 開始している ； false 開始していない
     */
    public boolean isAPShareStarted() {
        // Started if either direction is active.
        return m_isSend || m_isReceive;
    }

    /**
     * アプリ共有の受信フラグ設定
     *
     * @param receive true 受信している ； false 受信していない
     */
    public void setAPShareReceive(boolean receive) {
        m_isReceive = receive;
    }

    /**
     * アプリ共有の受信フラグ取得
     *
     * @return true 受信している ； false 受信していない
     */
    public boolean isAPShareReceive() {
        return m_isReceive;
    }

    /**
     * アプリ共有の送信フラグ設定
     *
     * @param sendFlg true 送信している ； false 送信していない
     */
    public void setAPShareSend(boolean sendFlg) {
        m_isSend = sendFlg;
    }

    /**
     * アプリ共有の送信フラグ取得
     *
     * @return true 送信している ； false 送信していない
     */
    public boolean isAPShareSend() {
        return m_isSend;
    }

    /**
     * 共有者情報（ＩＤ，名前）の設定.
     *
     * @param sharerId 共有者ＩＤ.
     * @param sharerName 共有者ユーザ名.
     */
    public void setSharerInfo(String sharerId, String sharerName) {
        m_sharerId = sharerId;
        m_sharerName = sharerName;
    }

    /**
     * 共有者IDの取得.
     *
     * @return 共有者ID.
     */
    public String getSharerID() {
        return m_sharerId;
    }

    /**
     * 共有者判定
     *
     * @param sharerID ID
     */
    public boolean isSharer(String sharerID) {
        // sharerID must not be null because equals is called on it. After destroy() this returns
        // false for any id.
        return sharerID.equals(m_sharerId);
    }

    /**
     * 共有者名前の取得
     *
     * @return 共有者ユーザー名
     */
    public String getSharerName() {
        return m_sharerName;
    }

    /**
     * 共有操作者情報（ＩＤ，名前）の設定.
     *
     * @param operatorId 共有操作者ＩＤ.
     * @param operatorName 共有操作者ユーザ名.
     */
    public void setOperatorInfo(String operatorId, String operatorName) {
        m_operatorId = operatorId;
        m_operatorName = operatorName;
    }

    /**
     * 共有操作者IDの取得.
     *
     * @return 共有操作者ID.
     */
    public String getOperatorID() {
        return m_operatorId;
    }

    /**
     * 共有操作者判定
     *
     * @param operatorID ID
     */
    public boolean isOperator(String operatorID) {
        // operatorID must not be null. Like isSharer, this returns false after destroy().
        return operatorID.equals(m_operatorId);
    }

    /**
     * 共有操作者名前の取得
     *
     * @return 共有操作者ユーザー名
     */
    public String getOperatorName() {
        return m_operatorName;
    }

    /**
     * リクエスト送信状態をセット.
     *
     * @param state 状態.
     * @param requestId リクエスト先ID.
     */
    public void setRequestSendState(int state, String requestId) {
        m_requestSendState = state;
        m_requesteeId = requestId;
    }

    /**
     * リクエスト送信状態がリクエスト有りか.
     *
     * @return true 有り ； false 無し.
     */
    public boolean isAPShareReqSend() {
        // Send state 10020 is the only value treated as a pending request.
        return m_requestSendState == Define.FreeMSG.CMD_AS_START_RES_WAITING;
    }

    /**
     * リクエスト送信状態が受信状態か.
     *
     * @return true 受信状態 ； false 送信状態.
     */
    public boolean isAPShareReceiveByRequest() {
        // Send state 10021 means receiving because of a request. The send states 10020 and 10021
        // exclude each other.
        return m_requestSendState == Define.FreeMSG.CMD_AS_START_RES_OK;
    }

    /**
     * リクエスト送信先ID一致確認（リクエスト無し以外の状態限定）.
     * (isAPShareReqSend or isAPShareReceiveByRequest の結果に従うこと)
     *
     * @param userID 判定用ID.
     * @return true 一致 ； false 不一致.
     */
    public boolean isRequesteeId(String userID) {
        // userID must not be null. Only meaningful while one of the two send states above is set.
        return userID.equals(m_requesteeId);
    }

    /**
     * リクエスト送信先ID.
     *
     * @return リクエスト送信先ID.
     */
    public String getRequesteeId() {
        return m_requesteeId;
    }

    /**
     * リクエストステータスをセット.
     *
     * @param state 状態.
     * @param requestId リクエスト元ID.
     */
    public void setRequestRecState(int state, String requestId) {
        m_requestRecState = state;
        m_requesterId = requestId;
    }

    /**
     * リクエスト受信状態がリクエスト有りの判定.
     *
     * @return true リクエスト有り ； false リクエスト無し.
     */
    public boolean isAPShareReqReceive() {
        // Receive state 10019 is the only value treated as a received request.
        return m_requestRecState == Define.FreeMSG.CMD_AS_START_REQ;
    }

    /**
     * リクエスト送信元ID一致確認（リクエスト受信状態限定）.
     *
     * @param userID 判定用ID.
     * @return true 一致 ； false 不一致.
     */
    public boolean isRequesterId(String userID) {
        // userID must not be null.
        return userID.equals(m_requesterId);
    }

    /**
     * リクエスト送信元ID.
     *
     * @return リクエスト送信元ID.
     */
    public String getRequesterId() {
        return m_requesterId;
    }

    /**
     * リクエストメニュー用テキストの取得
     */
    public String getApShareReqMenuText() {
        // The receive-by-request state is checked first. Any other send state falls back to the
        // plain request text.
        if (isAPShareReceiveByRequest()) {
            return AppModule.getStrings(R.string.ap_share_req_stop);
        } else if (isAPShareReqSend()) {
            return AppModule.getStrings(R.string.ap_share_req_cancel);
        }
        return AppModule.getStrings(R.string.ap_share_request);
    }

    /**
     * リクエストステータスから、リクエスト取消メッセージ（送受信別）の生成.
     *
     * @param adminName 管理者名.
     * @return 取消種別
     */
    public int getApShareReqMessage(String adminName) {
        // Only the pending-send branch resets the send status. The other two branches just log and
        // return 10024 or 10019, leaving the state unchanged.
        if (isAPShareReqSend()) {
            LogFileManager.writeLogFile(2,
                    AppModule.getStrings(R.string.log_as_request_cancel_stop,
                            AppModule.getStrings(R.string.log_value_request_cancel),adminName), false);
            initRequestSendStatus();
            return Define.FreeMSG.CMD_AS_START_REQ_CANCEL;
        } else if (isAPShareReceiveByRequest()) {
            LogFileManager.writeLogFile(2,
                    AppModule.getStrings(R.string.log_as_request_cancel_stop,
                            AppModule.getStrings(R.string.log_value_stop),adminName), false);
            return Define.FreeMSG.CMD_AS_STOP_REQ;
        } else {
            LogFileManager.writeLogFile(2,
                    AppModule.getStrings(R.string.log_as_request_cancel_stop,
                            AppModule.getStrings(R.string.log_value_request),adminName), false);
            return Define.FreeMSG.CMD_AS_START_REQ;
        }
    }

    /**
     * リクエスト受信ステータスを初期化.
     */
    public void initRequestRecStatus() {
        m_requestRecState = 0;
        m_requesterId = "";
    }

    /**
     * リクエスト送信ステータスを初期化.
     */
    public void initRequestSendStatus() {
        m_requestSendState = 0;
        m_requesteeId = "";
    }

    /**
     * APシェアデータの再初期化.
     */
    public void reset() {
        init();
    }

    /**
     *  APShareデータの開放.
     */
    public void destroy() {
        // Only the strings are nulled; the flags and request states stay as they were. Getters
        // return null and the ID checks return false until reset() runs.
        m_sharerId = null;
        m_sharerName = null;
        m_operatorId = null;
        m_operatorName = null;
        m_requesteeId = null;
        m_requesterId = null;
    }

    /**
     * APシェアデータの初期化.
     */
    private void init() {
        // Both request statuses are reset along with the flags and the sharer and operator
        // strings.
        initRequestSendStatus();
        initRequestRecStatus();
        m_isReceive = false;
        m_isSend = false;

        m_sharerId = "";
        m_sharerName = "";
        m_operatorId = "";
        m_operatorName = "";
    }
}
