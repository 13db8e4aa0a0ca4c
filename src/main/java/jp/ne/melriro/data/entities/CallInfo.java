/*
 * Holds the incoming caller's user type and a hold flag; resetForLogout returns both to their
 * defaults.
 */
package jp.ne.melriro.data.entities;

/**
 * 音声着信情報.
 */
public class CallInfo {

    private static final String TAG = "CallInfo";

    /** 音声着信 発信者種別. */
    private int m_callUserType = 0;

    /** 保留フラグ. */
    private boolean m_isCallHold = false;

    /**
     * CallUserType(由来の種別)の確認.
     *
     * @return 由来の種別.
     */
    public int getUserType() {
        return m_callUserType;
    }

    /**
     * CallUserType(由来の種別)を確認(顧客限定).
     *
     * @return true; 顧客, false: other.
     */
    public boolean isCustomer() {
        // Only type 2 counts as a customer; the default 0 and every other value give false.
        return m_callUserType == 2;
    }

    /**
     * CallUserType(由来の種別)を設定.
     *
     * @param userType ユーザタイプ.
     */
    public void setUserType(int userType) {
        m_callUserType = userType;
    }

    /**
     * 保留フラグの取得
     */
    public boolean isHold() {
        return m_isCallHold;
    }

    /**
     * 保留フラグの設定
     */
    public void setHold(boolean isHold) {
        m_isCallHold = isHold;
    }

    /**
     * ログアウト時にリセットが必要な情報を初期化
     */
    public void resetForLogout() {
        // Restores the same values the field initializers set.
        m_callUserType = 0;
        m_isCallHold = false;
    }

    /**
     * Left empty; the fields are primitives with nothing to release.
     */
    public void destroy() {
    }
}
