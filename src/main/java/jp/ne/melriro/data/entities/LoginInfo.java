package jp.ne.melriro.data.entities;

import java.util.Map;

/**
 * ログイン関連情報.
 */
public class LoginInfo {
    private static final String TAG = "LoginInfo";
    //**********************************************************************************************
    // フィールド変数
    //**********************************************************************************************
    /**
     * 入室/ログイン.
     */
    private boolean m_isEnter = false;
    /**
     * ログイン中フラグ.
     */
    private boolean m_isLoggingIn = false;
    /**
     * 切断中フラグ.
     */
    private boolean m_isDisconnected = false;
    /**
     * 再接続フラグ.
     */
    private boolean m_isReConnecting = false;
    /**
     * 他設備ログインシグスナルでログインためにEnter Roomシグスナル(MSG_ENTER)は保留している場合フラグ
     */
    private boolean m_reserveReEntry = false;

    /**
     * スキームログイン成功したフラグ（ログイン後の最初の画面遷移時にリンクチェックダイアログを表示させないため）
     */
    private boolean m_isSchemeLogin = false;

    /**
     * スキームアクティビティの終了を完了させるフラグ（同じインテントでのスキーム遷移時に、すぐに再インスタンス化させるため）.
     */
    private boolean m_resumeByScheme = false;

    /**
     * パラメータ情報（スキーム起動時に取得したパラメータ）.
     */
    private Map<String, String> m_launchParam = null;

    /**
     * スキーム起動時：カメラの自動起動設定true.
     */
    private boolean m_isCameraInitOn = false;
    /**
     * スキーム起動時：カメラ自動起動時のUSBスキャンフラグ.
     */
    private boolean m_isUsbCamScanMode = false;

    //**********************************************************************************************
    // ステータス情報
    //**********************************************************************************************
    /**
     * 入室/ログイン.
     *
     * @return 入室/ログイン状態.
     */
    public boolean isEnter() {
        // Every flag starts false and m_launchParam starts null. resetForLogout() returns all of
        // them to these values.
        return m_isEnter;
    }

    /**
     * 入室/ログインをセットする.
     *
     * @param isEnter true:入室する; false;
     */
    public void setEnter(boolean isEnter) {
        m_isEnter = isEnter;
    }

    /**
     * ログイン中フラグを確認.
     *
     * @return true: ログイン中; false: no
     */
    public boolean isLoggingIn() {
        return m_isLoggingIn;
    }

    /**
     * ログイン中フラグの設定.
     *
     * @param isLoggingIn true:Login中; false:停止
     */
    public void setLoggingIn(boolean isLoggingIn) {
        m_isLoggingIn = isLoggingIn;
    }

    /**
     * 切断中フラグ確認.
     *
     * @return true: 切断中; false: no
     */
    public boolean isDisconnected() {
        return m_isDisconnected;
    }

    /**
     * 切断中フラグ設定.
     *
     * @param isDisconnected true:切断中; false:no
     */
    public void setDisconnected(boolean isDisconnected) {
        m_isDisconnected = isDisconnected;
    }

    /**
     * 再接続フラグ確認.
     *
     * @return true:再接続中; false: no
     */
    public boolean isReConnecting() {
        return m_isReConnecting;
    }

    /**
     * 再接続フラグ設定.
     *
     * @param isReConnecting  true:再接続中; false: no
     */
    public void setReConnecting(boolean isReConnecting) {
        m_isReConnecting = isReConnecting;
    }

    /**
     * 他設備ログインシグスナルでログインためにEnter Roomシグスナル(MSG_ENTER)は保留している場合フラグ.
     *
     * @return true 他端末が切断した；false 無
     */
    public boolean isReserveReEntry() {
        return m_reserveReEntry;
    }

    /**
     * 他設備ログインシグスナルでログインためにEnter Roomシグスナル(MSG_ENTER)は保留している場合フラグを設定.
     *
     * @param reserveReEntry true 他端末が切断した；false 無
     */
    public void setReserveReEntry(boolean reserveReEntry) {
        m_reserveReEntry = reserveReEntry;
    }

    /**
     * スキームログインのフラグ取得.
     *
     * @return スキームログインフラグ(false:未ログイン、true:ログイン済み).
     */
    public boolean isSchemeLogin() {
        return m_isSchemeLogin;
    }

    /**
     * スキームログインのフラグ設定.
     *
     * @param isSchemeLogin スキームログインフラグ(false:未ログイン、true:ログイン済み).
     */
    public void setSchemeLogin(boolean isSchemeLogin) {
        m_isSchemeLogin = isSchemeLogin;
    }

    /**
     * スキーム起動の場合は true、その状態で遷移時に resume 判定する.
     *
     * @return これがtrueの場合、遷移時に再インスタンス化ではなく継続する.
     */
    public boolean isResumeByScheme() {
        return m_resumeByScheme;
    }

    /**
     * スキーム起動フラグを設定.
     *
     * @param resumeByScheme スキーム起動フラグ（遷移時に再インスタンスするか継続するか判定用）.
     */
    public void setResumeByScheme(boolean resumeByScheme) {
        m_resumeByScheme = resumeByScheme;
    }

    /**
     * スキーム起動時に渡されたパラメータを取得.
     *
     * @return パラメーター.
     */
    public Map<String, String> getLaunchParam() {
        // Returns the stored map itself. destroy() and resetForLogout() clear it, so a caller
        // keeping this reference sees it empty afterwards.
        return m_launchParam;
    }

    /**
     * スキーム起動時に渡されたパラメータを設定.
     *
     * @param launchParam スキーム起動時に渡されたパラメータ.
     */
    public void setLaunchParam(Map<String, String> launchParam) {
        // The map is kept by reference, so clearing it later also empties the caller's map.
        m_launchParam = launchParam;
    }

    /**
     * スキーム起動時：カメラの自動起動フラグを取得.
     *
     * @return true:カメラを自動起動; false:要求なし
     */
    public boolean isCameraInitOn() {
        return m_isCameraInitOn;
    }

    /**
     * スキーム起動時：カメラの自動起動フラグを設定.
     *
     * @param isCameraInitOn 自動起動フラグ.
     */
    public void setCameraInitOn(boolean isCameraInitOn) {
        m_isCameraInitOn = isCameraInitOn;
    }

    /**
     * スキーム起動時：カメラ自動起動の際のUSBスキャンフラグを取得.
     *
     * @return true: USBスキャン中; false: 通常のカメラ映像
     */
    public boolean isUsbCamScanMode() {
        return m_isUsbCamScanMode;
    }

    /**
     * スキーム起動時：カメラ自動起動の際のUSBスキャンフラグを設定.
     *
     * @param isUsbCamScanMode true:USBスキャン中; false: 通常のカメラ映像
     */
    public void setUsbCamScanMode(boolean isUsbCamScanMode) {
        m_isUsbCamScanMode = isUsbCamScanMode;
    }

    /**
     * スキーム指定のカメラサイドIDを取得（前面か背面の指定）.
     *
     * @return "1": 前面カメラ, "0":　背面カメラ
     */
    public String getCameraIdParam() {
        // Auto start, USB scan mode and a missing map are all checked before "camtype" is read.
        // Any of them yields null.
        if (!m_isCameraInitOn) {
            return null; // カメラ自動起動ではない
        } else if (m_isUsbCamScanMode) {
            return null; // USBスキャンの場合は固定
        } else if (m_launchParam == null) {
            return null; // パラメータ未設定
        }

        // Matching is exact and case-sensitive: "front" gives "1", "back" gives "0", and anything
        // else gives null.
        String value = m_launchParam.get("camtype");
        if (value == null) {
            return null; // サイドID未設定
        } else if ("front".equals(value)) {
            return "1"; // 前面カメラ
        } else if ("back".equals(value)) {
            return "0"; // 背面カメラ
        }

        return null; // 不明なサイドID
    }

    /**
     * LoginInfoデータの解放.
     */
    public void destroy() {
        // The map is cleared before the reference is dropped, which also empties it for any holder
        // of getLaunchParam()'s result.
        if (m_launchParam != null) {
            m_launchParam.clear();
            m_launchParam = null;
        }
    }

    /**
     * ログアウト時にリセットが必要な情報を初期化
     */
    public void resetForLogout() {
        // Matches the initial field values, except that m_launchParam is also cleared as in
        // destroy().
        m_isEnter = false;
        m_isLoggingIn = false;
        m_isDisconnected = false;
        m_isReConnecting = false;
        m_reserveReEntry = false;
        m_isSchemeLogin = false;
        m_resumeByScheme = false;
        m_isCameraInitOn = false;
        m_isUsbCamScanMode = false;
        if (m_launchParam != null) {
            m_launchParam.clear();
            m_launchParam = null;
        }
    }
}
