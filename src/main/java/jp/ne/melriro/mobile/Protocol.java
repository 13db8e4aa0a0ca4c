/*
 * Holds the constants used to talk to the collaboration app: the intent extra keys, the mode
 * values a request can carry, the result values that come back, and the launch-mode key with its
 * two integer values. DEFAULT_URL_ENCODE names the character set for URL encoding. These are plain
 * constants with no behaviour, so both sides must agree on each string exactly; changing a key or
 * value here changes what the other app has to send or expect.
 */
package jp.ne.melriro.mobile;

/**
 * コラボアプリとのプロトコルなどをまとめるクラス。
 */
public final class Protocol {

    // URLエンコード時の文字コード
    public static final String DEFAULT_URL_ENCODE = "UTF-8";

    /**
     * コラボアプリとの連携
     */
    public class CollaboApp {
        // Intentに登録するkey -------------------------------------------------------------------
        // モード
        public static final String INTENT_KEY_MODE = "mode";
        // スキーム
        public static final String INTENT_KEY_SCHEME = "scheme";
        // ID
        public static final String INTENT_KEY_ID = "id";
        // パスワード
        public static final String INTENT_KEY_PASS = "pw";
        // 表示名
        public static final String INTENT_KEY_NAME = "nm";
        // RID
        public static final String INTENT_KEY_RID = "r";
        // TID
        public static final String INTENT_KEY_TID = "t";
        // URL
        public static final String INTENT_KEY_URL = "url";
        // マイクパラメータ
        public static final String INTENT_KEY_MIC = "mic";
        // スピーカーパラメータ
        public static final String INTENT_KEY_SPEAKER = "speaker";
        // カメラ初期設定パラメータ
        public static final String INTENT_KEY_CAMERA_INIT = "caminit";
        // カメラタイプ
        public static final String INTENT_KEY_CAMERA_TYPE = "camtype";
        // resultキー
        public static final String INTENT_KEY_RES = "res";
        // 正常完了時のURLキー
        public static final String INTENT_KEY_COMPLETE_URL = "completeUrl";
        // 異常完了時のURLキー
        public static final String INTENT_KEY_ERROR_URL = "errorUrl";

        // Intentに定義するvalue -----------------------------------------------------------------
        // 会議入室モード
        public static final String INTENT_MODE_ENTER = "enter";
        // 会議開始モード
        public static final String INTENT_MODE_START = "start";
        // ログインモード
        public static final String INTENT_MODE_LOGIN = "login";
        // 会議開催モード
        public static final String INTENT_MODE_SCHEDULE = "schedule";
        // 会議終了モード
        public static final String INTENT_MODE_SHUTDOWN = "shutdown";
        // 会議退出モード
        public static final String INTENT_MODE_LEAVE = "leave";
        // 会議入室成功
        public static final String INTENT_RES_NORMAL = "normal";
        // 会議入室エラー
        public static final String INTENT_RES_ERROR_ENTER = "error_enter";
        // その他エラー
        public static final String INTENT_RES_ERROR_OTHER = "error_other";
        // パラメータエラー
        public static final String INTENT_RES_ERROR_PARAM = "error_param";
        // 起動モードを判断するkeyとvalue
        public static final String INTENT_LAUNCH_MODE = "intent_launch_mode";
        /**
         * Values for the INTENT_LAUNCH_MODE key: 0 marks a return launch and 1 a launch from the
         * collaboration app. Unlike the String values above, these are ints.
         */
        public static final int INTENT_LAUNCH_MODE_RETURN = 0;
        public static final int INTENT_LAUNCH_MODE_COLLABO = 1;
    }
}
