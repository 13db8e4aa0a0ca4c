/*
 * Holds the app's shared constants, grouped by feature into nested static classes: logging, stored
 * preferences, meeting command codes, login and parameter tag names, document sharing, application
 * sharing, questionnaires, remote camera settings, notifications and screen IDs. General values
 * such as video sizes, audio rates and camera lists sit at the outer level. No logic runs here.
 * Apart from MP and WC, which copy Android layout values, each value is a literal, a product of
 * literals or another constant in this class. Many groups reuse the same small integers (0, 1, 2
 * …), so a value only has meaning alongside the group or message it belongs to.
 */
package jp.ne.melriro.mobile;

import android.view.ViewGroup;

/**
 * 各種定義クラス
 * 
 */
public final class Define {

    // Log設定
    public static class Log {
        /**
         * Levels are numbered upward from ERR (0) to ALL (4), so a numeric comparison orders them;
         * for example, level <= DBG covers ERR, WRN, INF and DBG but not ALL. FILE_SIZE_MAX
         * carries no unit here.
         */
        public static final int ERR	= 0;
        public static final int WRN = 1;
        public static final int INF	= 2;
        public static final int DBG	= 3;
        public static final int ALL = 4;
        public static final int FILE_SIZE_MAX = 10;
        /**
         * Three allowed file counts; FILE_COUNT_DEF (10) equals FILE_COUNT[0], so the default is
         * the first and smallest choice.
         */
        public static final int[] FILE_COUNT = {10, 20, 30};
        public static final int FILE_COUNT_DEF = 10;
    }

    /**
     * Two kinds of string: NAME_ values name whole stores (such as "Pref", "TextBox", "log") and
     * KEY_ values name entries. Changing a literal means values saved under the old string are not
     * found under the new one.
     */
    public static class Pref {
        public static final String NAME_INFO = "Pref";
        public static final String NAME_TEXT_BOX = "TextBox";
        public static final String NAME_MESSAGE = "Message";
        public static final String NAME_QUES_HISTORY = "questionnaireHistory";
        public static final String KEY_VIDEO = "video";
        public static final String KEY_CAMERA = "camera";
        public static final String KEY_MIC = "mic";
        public static final String KEY_SPEAKER = "speaker";
        public static final String KEY_USE_SERVICE = "UseService";
        public static final String KEY_USE_URL_INDEX = "UrlIndex";
        public static final String KEY_CONNECT_TYPE = "ConnectType";
        public static final String KEY_VIDEO_WIDTH_PREFIX = "videoSizeWidth";
        public static final String KEY_VIDEO_HEIGHT_PREFIX = "videoSizeHeight";
        public static final String KEY_VIDEO_FRAME_RATE_PREFIX = "videoFrameRate";
        public static final String KEY_CAMERA_SIDE = "cameraSide";
        public static final String KEY_NUMBER_OF_DISP_VIDEO = "dispVideoCnt";
        public static final String KEY_VIDEO_HIGH_QUALITY = "highQualityVideo";
        public static final String KEY_DRAW_ITEM = "DrawItem";
        public static final String KEY_PEN_WIDTH = "PenWidth";
        public static final String KEY_ERASE_WIDTH = "EraseWidth";
        /**
         * Colour is kept as four separate entries, one per channel (R, G, B, A), so restoring a
         * colour means reading all four back and combining them.
         */
        public static final String KEY_DRAW_COLOR_R = "DRAW_Color_R"; // 色(R)
        public static final String KEY_DRAW_COLOR_G = "DRAW_Color_G"; // 色(G)
        public static final String KEY_DRAW_COLOR_B = "DRAW_Color_B"; // 色(B)
        public static final String KEY_DRAW_COLOR_A = "DRAW_Color_A"; // 色(A)
        public static final String KEY_TEXT_SIZE = "TextSize";
        public static final String KEY_LOG_ENABLE = "logEnable";
        public static final String KEY_LOG_FILE_COUNT = "logFileCount";
        public static final String KEY_VERSION_CODE = "versionCode";
        public static final String NAME_URL = "URL";
        public static final String NAME_DRAW_INFO = "DrawInfo";
        public static final String NAME_LOG = "log";
        public static final String NAME_SSL_PERMIT = "sslPermit";
    }

    // フリーメッセージ定義クラス
    public static class FreeMSG {
        /**
         * Command numbers are in the 10000s, but their declaration order does not follow their
         * numeric order; the values, not the order of the fields, identify a command.
         */
        public static final int CMD_SINGLE_WIN_INQUIRE = 10006; // 1pageShar用ウインドウ表示status要求
        public static final int CMD_MANY_MTG_SPEAKER_START = 10039; // 複数同時発言者からのスピーカボタン制御
        /**
         * Read in numeric order, the application-sharing exchange is REQ 10019, RES_WAITING 10020,
         * RES_OK 10021, RES_REJECT 10022, REQ_CANCEL 10023 and STOP_REQ 10024. Forced start and
         * stop sit apart at 10004 and 10005.
         */
        public static final int CMD_AS_START_REQ = 10019; // アプリ共有開始要求
        public static final int CMD_AS_START_RES_OK = 10021; // アプリ共有開始応答
        public static final int CMD_AS_START_RES_REJECT = 10022;
        public static final int CMD_AS_START_RES_WAITING = 10020;
        public static final int CMD_AS_STOP_REQ = 10024; // アプリ共有停止要求
        public static final int CMD_AS_START_REQ_CANCEL = 10023; // アプリ共有開始要求キャンセル

        public static final int CMD_AS_FORCE_START = 10004; // アプリ共有強制開始
        public static final int CMD_AS_FORCE_STOP = 10005; // アプリ共有強制停止

        public static final int CMD_FLAT_MODE_WIN_SYNC  = 10030; // 拠点モード時の共有ウインドウの同期
        public static final int CMD_WEBINAR_WIN_SYNC   = 10059; // ウェビナー時のウィンドウ状態の同期

        // +++ リモートステージ
        public static final int CMD_REMOTESTG_LIST_REQ = 10041;
        /**
         * Each remote-stage response is its request plus one: LIST 10041 → 10042, CHANGE 10043 →
         * 10044.
         */
        public static final int CMD_REMOTESTG_LIST_RES = 10042;
        public static final int CMD_REMOTESTG_CHANGE_REQ = 10043;
        public static final int CMD_REMOTESTG_CHANGE_RES = 10044;

        // +++ 画面表示制御
        public static final int CMD_DISPCONTROL_REQ = 10061;
        /**
         * Display control uses three consecutive codes: 10061 request, 10062 response and 10063
         * REP.
         */
        public static final int CMD_DISPCONTROL_RES = 10062;
        public static final int CMD_DISPCONTROL_REP = 10063;

        /**
         * These sub-codes 1–5 reuse the same integers as CODE_REMOTESTG_REQ_ALL through
         * CODE_REMOTESTG_REQ_RESOLUTION, so a bare code cannot be told apart without the command
         * it travels with.
         */
        public static final int CODE_DISPCONTROL_REQ_CHANGE = 1;
        public static final int CODE_DISPCONTROL_REQ_NOW_ACTIVE = 2;
        public static final int CODE_DISPCONTROL_REQ_NOW_ALL = 3;
        public static final int CODE_DISPCONTROL_REQ_SYNC_START = 4;
        public static final int CODE_DISPCONTROL_REQ_SYNC_STOP = 5;

        /**
         * Success is 0 and failures lie below it (NG -1, BG -2), so a test of result < 0 catches
         * both failures.
         */
        public static final int DISPCONTROL_RES_NG = -1;
        public static final int DISPCONTROL_RES_OK = 0;
        public static final int DISPCONTROL_RES_BG = -2;

        // 詳細設定送信コード
        public static final int CODE_REMOTESTG_REQ_ALL = 1; // 全部送信
        /**
         * Code 1 stands for sending everything; codes 2–10 each select one device or camera
         * setting, so adding a new item means taking the next free number, 11.
         */
        public static final int CODE_REMOTESTG_REQ_DEV_MIC = 2; // マイク
        public static final int CODE_REMOTESTG_REQ_DEV_SPEAKER = 3; // スピーカ
        public static final int CODE_REMOTESTG_REQ_DEV_CAMERA = 4; // カメラ
        public static final int CODE_REMOTESTG_REQ_RESOLUTION = 5; // 解像度
        public static final int CODE_REMOTESTG_REQ_FPS = 6; // FPS
        public static final int CODE_REMOTESTG_REQ_IMG_NUM = 7; // 静止画枚数
        public static final int CODE_REMOTESTG_REQ_ZOOM = 8; // Zoom
        public static final int CODE_REMOTESTG_REQ_WHITEBALANCE = 9; // WHITEBALANCE
        public static final int CODE_REMOTESTG_REQ_EXPOSURE = 10; // 明るさ

        // 詳細設定結果
        public static final int CODE_REMOTESTG_RES_OK = 0; // OK
        /**
         * Every failure result is negative (-1 to -5) against OK at 0, so result < 0 covers all
         * listed failures, including NOT_CHANGED.
         */
        public static final int CODE_REMOTESTG_RES_NG = -1; // NG
        public static final int CODE_REMOTESTG_RES_NOT_REMOTE = -2; // リモートステージでのログインでない
        public static final int CODE_REMOTESTG_RES_USER_CANCEL = -3; // ユーザーに拒否された
        public static final int CODE_REMOTESTG_RES_IN_PROCESS = -4; // 処理中（多重防止）
        public static final int CODE_REMOTESTG_RES_NOT_CHANGED = -5; // 変更しない
	}

    /**
     * Parameter names, all string literals; XML_TAG_COMMON_INC gives the tag "CommonParam" and the
     * rest are item names. Field names often differ from their values (USER_LIST_MODE is
     * "USERLISTMODE", the SMP_ fields are "MODE_SMARTPHONE_…"), so to trace a parameter, search
     * for the literal rather than the field name.
     */
    public static class CommonInc {
        public static final String XML_TAG_COMMON_INC = "CommonParam";
        public static final String COMPANY_ID = "COMPANYID";
        public static final String COMPANY_NAME = "COMPANYNAME";
        public static final String CATEGORY = "CATEGORY";
        public static final String CLASS_ID = "CLASSID";
        public static final String CLASSNAME = "CLASSNAME";
        public static final String USER_NAME = "USERNAME";
        public static final String USER_ID = "USERID";
        public static final String USER_PW = "USERPW";
        public static final String USER_LIST_MODE = "USERLISTMODE";
        public static final String FULL_HD_MODE = "MODE_FULLHD_CAMERA";
        public static final String WEBINAR = "MODE_WEBINAR";
        public static final String MODE_REMOTESTG = "MODE_REMOTESTG";
        public static final String SAMPLE_RATE = "SAMPLERATE";
        public static final String AS_MODE = "ASMODE";
        public static final String DOCSHARE_MODE = "DOCSHAREMODE";
        public static final String DOCSHARE_HOST = "DOCSHAREHOST";
        public static final String DOCSHARE_DEF_URL = "DOCSHARE_DEFAULT_URL";
        public static final String DOCSHARE_DRAW_ALL = "DOCSHARE_DRAW_ALL";
        public static final String DOCSHARE_SAVE_DISABLE = "DOCSHARE_SAVE_DISABLE";
        public static final String DOCSHARE_UPLOAD_MAX_SIZE = "DOCSHARE_MAX_SIZE";
        public static final String TEXTBOX_MODE = "TEXTBOXMODE";
        public static final String TEXTBOX_SAVE_DISABLE = "TEXTBOX_SAVE_DISABLE";
        public static final String TEXT_BOX_SHOW_TIME = "TEXTBOX_SHOW_TIMESTAMP";
        public static final String HD_MODE = "HDMODE";
        public static final String SEND_MESSAGE = "SEND_MESSAGE";
        public static final String CALL_USER_TYPE = "MODE_CALL_USER_TYPE";
        public static final String ME_HOST = "ME_HOST";
        public static final String ME_PORT = "ME_PORT";
        public static final String MANY_MTG = "MODE_MANY_MTG";
        public static final String MANY_MTG_AS = "MODE_MANY_MTG_AS";
        public static final String MANY_MTG_SPEAKER = "MODE_MANY_MTG_SPEAKER";
        public static final String MANY_MTG_MAX_RATE = "MODE_MANY_MTG_MAX_RATE";
        public static final String CONFIG_MODE = "CONFIGMODE";
        public static final String EXIT_MESSAGE = "EXITMESSAGE";
        public static final String QUESTION = "QUESTION";
        public static final String OWNER = "OWNER";
        public static final String FORCE_LEAVE = "FORCE_LEAVE";
        public static final String CAPTAIN_FREE = "CAPTAIN_FREE";
        public static final String OPTION_STR = "OPTION_STR";
        public static final String MODE_HOLD = "MODE_HOLD";
        public static final String MODE_FLAT = "MODE_FLAT";
        public static final String MAX_PARTICIPANT = "MAXPARTICIPANT";
        public static final String VERSION_NO = "VERSION_NO";
        public static final String MODE_REMOTESTG_USER_MSG_BOX = "MODE_REMOTESTG_USER_MESSAGE_BOX";

        public static final String MODE_ENABLE_CAPTAIN_CUSTOMER = "MODE_ENABLE_CAPTAIN_CUSTOMER"; //隊長をカスタマーに
        public static final String MODE_SPEECH_FROM_MYSELF_IN_USERLIST = "MODE_SPEECH_FROM_MYSELF_IN_USERLIST"; //発言者一覧から自分発言ボタン（自分が発言者になる）
        public static final String WEBINAR_RESERVE_BTN = "MODE_WEBINAR_RESERVE_BTN"; //ウェビナー予約ボタン
        public static final String WEBINAR_ONETIMEUSER_NAME_HIDE = "MODE_WEBINAR_ONETIMEUSER_NAME_HIDE"; //ワンタイムユーザの名前を非表示

        //スマートフォン
        public static final String SMP_HIDE_ENTRY_NOTIFY = "MODE_SMARTPHONE_HIDE_ENTRY_NOTIFY"; //入室連絡ボタンの表示切替
        public static final String SMP_HIGH_RES_AVAILABLE = "MODE_SMARTPHONE_HIGH_RESOLUTION_AVAILABLE"; //高品位映像パラメータ使用可否
        public static final String SMP_HIGH_RES = "MODE_SMARTPHONE_HIGH_RESOLUTION"; //映像品位切り替えボタンの表示切替
        public static final String SMP_HIGH_RES_DEF_ON = "MODE_SMARTPHONE_HIGH_RESOLUTION_DEFAULT_ON"; //高品位映像をデフォルトで有効にする
        public static final String SMP_SENDMESSAGE = "MODE_SMARTPHONE_SEND_MESSAGE"; //スマートフォン メッセージ送信ボタンの表示切替
        public static final String SMP_DISP_DOCSHARE = "MODE_SMARTPHONE_DISP_DOCSHARE"; //スマートフォン 資料共有の表示
        public static final String SMP_SUPPORT_QUES = "MODE_SMARTPHONE_SUPPORT_QUESTIONNAIRE"; //スマートフォン アンケート対応
        public static final String SMP_SUPPORT_HW = "MODE_SMARTPHONE_SUPPORT_HW"; //スマートフォン ハードウェア対応
        public static final String SMP_ENABLE_SCALING_BTN = "MODE_SMARTPHONE_LOCALVIEW_SCALING_BTN"; //スマートフォン LocalView拡大縮小ボタン(自分)有効
        public static final String SMP_LOCALVIEW_EXPANSION = "MODE_SMARTPHONE_LOCALVIEW_EXPANSION"; //スマートフォン LocalView拡大（自分の画像を全画面で表示）
        public static final String SMP_DOCSHARE_POINTER = "MODE_SMARTPHONE_DOCSHARE_POINTER"; //スマートフォン docshareのポインタ
        public static final String SMP_DOCSHARE_NON_DISP_TIME = "MODE_SMARTPHONE_DOCSHARE_NON_DISP_TIME"; //スマートフォン docshareの自動非表示時間(sec)
        public static final String SMP_SUPPORT_LOGIN_REQ_STR = "MODE_SMARTPHONE_SUPPORT_LOGINREQSTR"; //スマートフォン ログイン要求文字列対応
        public static final String SMP_ROTATABLE = "MODE_SMARTPHONE_DISPLAY_ROTATABLE"; //スマートフォン アプリの回転を許可するかどうか
        public static final String SMP_SAMPLING_RATE = "MODE_SMARTPHONE_ROOM_SAMPLING_RATE"; // スマートフォン 音声サンプルレートを指定
        public static final String SMP_TEXTBOX = "MODE_SMARTPHONE_TEXTBOX"; // スマートフォン テキストボックスの有効/無効
        public static final String SMP_TUNNELING = "MODE_SMARTPHONE_TUNNELING"; // スマートフォン トンネリング

        // スマートフォン APShare
        public static final String SMP_AP_SHARE = "MODE_SMARTPHONE_AP_SHARE"; //スマートフォン アプリ共有
        public static final String SMP_AP_SHARE_START_FG = "MODE_SMARTPHONE_AP_SHARE_START_FG"; // スマートフォン アプリ共有機能 画面表示時（フォアグラウンド）に共有を開始する

        //カメラ映像フレーム制限
        public static final String MODE_CAM_LIMITATION_TOTAL_FRAME = "MODE_CAM_LIMITATION_TOTAL_FRAME"; // 総フレーム数を制限する
        public static final String MODE_CAM_LIMITATION_TOTAL_FRAME_VIDEOSIZE = "MODE_CAM_LIMITATION_TOTAL_FRAME_VIDEOSIZE"; // 総フレーム数を制限するカメラ映像サイズ

        // AdminToolが送信するデフォルトparameter
        public static final String ADMINTOOL_DEF_VIDEO_SIZE = "DEF_VIDEO_SIZE";         // VideoSizeのデフォルト値
        public static final String ADMINTOOL_DEF_VIDEO_SIZE_MAX = "DEF_VIDEO_SIZE_MAX";     // VideoSizeの最大値
        public static final String ADMINTOOL_DEF_VIDEO_FRAMERATE = "DEF_VIDEO_FRAMERATE";    // Framerateのデフォルト値
        public static final String ADMINTOOL_VIDEO_FRAMERATE_MAX = "DEF_VIDEO_FRAMERATE_MAX";// Framerateの最大値
        public static final String ADMINTOOL_DEF_MAX_FLAG = "DEF_MAX_FLAG";             // MAX自動取得フラグ指定。
        public static final String ADMINTOOL_DEF_PARAM_VALID = "DEF_PARAM_VALID";          // デフォルトparameterの有効/無効
        public static final String AS_NO_LIMIT_FPS_OF_VIDEO = "MODE_AS_NO_LIMIT_FPS_OF_VIDEO";
        public static final String MODE_AS_REQUIRE = "MODE_AS_REQUIRE";   // AS有効無効

        // AS画質調整項目
        public static final String MODE_AS_JPEG_QUALITY_DEFAULT = "MODE_AS_JPEG_QUARITY_DEFAULT";  // 画質 デフォルト値
        public static final String MODE_AS_JPEG_QUALITY_MIN = "MODE_AS_JPEG_QUARITY_MIN";      // 画質 最小値
        public static final String MODE_AS_JPEG_QUALITY_MAX = "MODE_AS_JPEG_QUARITY_MAX";      // 画質 最大値
    }

    /**
     * Codes 0–4 for what a webinar window shows; 0 means hidden, and the other four each name one
     * kind of content.
     */
    public static class Webinar {
        public static final int WEBINAR_HIDDEN = 0;
        public static final int WEBINAR_VIDEO = 1;
        public static final int WEBINAR_DOCSHARE = 2; // 資料共有
        public static final int WEBINAR_WHITEBOARD = 3; // ホワイトボード
        public static final int WEBINAR_APSHARE = 4;	// アプリケーション共有
    }

    /**
     * Tag names for the login client information. Most are capitalised words, but the frame-limit
     * pair uses lower-case "width" and "height", so case must be kept exactly when matching.
     */
    public static class Login {
        // タグ
        public static final String CLIENT_INFO = "ClientInfo";
        public static final String VERSION = "Version";
        public static final String VERSION_APP = "AppVersion";
        public static final String VERSION_APPNO = "AppNo";
        public static final String FIRST_CONNECT = "FirstConnect";
        public static final String DEVICE = "Device";
        public static final String DEVICE_WIFI = "WiFi";
        public static final String DEVICE_CAMERA = "Camera";
        public static final String DEVICE_MIC = "Microphone";
        public static final String FUNC = "Function";
        public static final String AS_SHARER = "ASSharerMobile";
        public static final String USER = "User";
        public static final String USER_NAME = "UserName";
        public static final String USER_ID = "UserID";
        public static final String USER_OPTION = "UserOption";
        public static final String USER_PASSWORD = "PassWord";
        public static final String USER_AGENT = "UserAgent";
        public static final String SUPPORT_HW = "SupportHW";
        public static final String ROOM_ID = "RoomID";
        public static final String SERVER = "Server";
        public static final String SERVER_ADDR = "Addr";
        public static final String SERVER_PORT = "Port";
        public static final String PROXY_INFO = "ProxyInfo";
        public static final String ROOM = "Room";
        public static final String SUPPORT_QUESTION = "SupportQuestion";
        public static final String SUPPORT_HIGH_RES = "SupportHighResolution";
        public static final String ROOM_SAMPLING = "RoomSamplingRate";
        public static final String SUPPORT_SAMPLING = "SupportSampling";
        public static final String LONG_USER_ID = "LongUserID";
        public static final String WEBINAR_NOTIFICATION = "WebinarNotification";
        public static final String REMOTE_STG = "RemoteStg";
        public static final String MANY_MTG = "ManyMtg";
        public static final String MANY_MTG_SPEAKER = "ManyMtgSpeaker";
        public static final String NOMINATE_OWN = "NominateOwn";
        public static final String TOP_ROOM_ID = "TopRoomID";
        public static final String LIMIT_TOTAL_FRAME = "LimitTotalFrame";
        public static final String LIMIT_FRAME_WIDTH = "width";
        public static final String LIMIT_FRAME_HEIGHT = "height";
    }

    // ログイン状態
    public static class LoginStatus {
        /**
         * The states rise 0 → 1 → 2 from not logged in, through initial, to logged in, so a check
         * such as status >= INIT means at least the initial state.
         */
        public static final int NONE = 0;  // 未ログイン
        public static final int INIT = 1; // 初期状態
        public static final int LOGIN = 2; // Login済み
    }


    /**
     * The three timeouts all hold 15, with no unit stated in this class. The error codes are
     * negative (-1 to -5), so they never coincide with zero or a positive result.
     */
    public static class Web {
        public static final int CONNECT_TIMEOUT = 15;
        public static final int READ_TIMEOUT = 15;
        public static final int WRITE_TIMEOUT = 15;
        public static final int ERR_HTTPCLIENT = -1;
        public static final int ERR_SSLSOCKET	= -2;
        public static final int ERR_OTHER = -3;
        public static final int ERR_REDIRECT = -4;
        public static final int ERR_NO_KEYWORD = -5;
    }

    /**
     * Two distinct request codes, 0 for setup and 1 for image upload, so the two requests can be
     * told apart when their results come back.
     */
    public static class Permission {
        public static final int REQUEST_SETUP = 0;  // 設定起動
        public static final int REQUEST_IMAGE_UPLOAD = 1; // 映像Upload
    }

    /**
     * Connection modes 0–2, plus a cap of 5 saved login URLs, which bounds how many entries a
     * saved list may hold.
     */
    public static class ConnectionSet {
        public static final int MODE_ASP = 0;    // ASP接続
        public static final int MODE_ENTRY = 1; // 外部接続
        public static final int MODE_INTRA = 2; // 内部接続
        public static final int MAX_SAVE_LOGIN_URL = 5; // URL保存最大数
    }

    /**
     * The local view number is 1000, well above the largest speaker counts defined here
     * (ManyMtg.MAX_SPEAKER 19, Seminar.MAX_SPEAKER_NUM 5).
     */
    public static class Main {
        // 自分の画像の番号
        public static final int SELF_VIEW_NUM = 1000;

    }

    /**
     * IDs are grouped by hundreds: 30xx camera, 31xx video, 32xx audio, 3300 connection. With
     * DocShare menu IDs 1001–1006 and TextBox IDs 2001–2002 they fall in separate thousands, so
     * none of these IDs equals another.
     */
    public static class Setting {
        public static final String AUDIO_DEV_SETTINGS = "audioDeviceSettings";
        public static final String CAMERA_DEV_SETTINGS = "cameraDeviceSettings";
        public static final int ID_CAMERA = 3001;
        public static final int ID_CAMERA_SIDE = 3002;
        public static final int ID_CAMERA_LIGHT_ON = 3003;
        public static final int ID_CAMERA_LIGHT_OFF = 3004;
        public static final int ID_VIDEO = 3100;
        public static final int ID_HIGH_QUALITY = 3101;
        public static final int ID_DISP_COUNT = 3102;
        public static final int ID_MIC = 3200;
        public static final int ID_SPEAKER = 3201;
        public static final int ID_CONNECT = 3300;
    }

    public static class List {
        /**
         * The four list types are numbered 0–3 in declaration order.
         */
        public static final int TYPE_SPEAKER = 0; // 運営一覧の発言者
        public static final int TYPE_ENTRY = 1; // 運営一覧の入室連絡
        public static final int TYPE_RESERVE = 2; // 運営一覧の発言権予約
        public static final int TYPE_SWITCH = 3; // 運営一覧の切替ドロワー
    }

    /**
     * A tablet shows up to 4 speakers and a smartphone up to 2, both below the total speaker cap
     * of 5.
     */
    public static class Seminar {
        public static final int MAX_DISP_NUM_TAB = 4;           // 発言者の最大表示数 Tablet用
        public static final int MAX_DISP_NUM_SMP = 2;           // 発言者の最大表示数 Smartphone用
        public static final int MAX_SPEAKER_NUM = 5;            // 発言者人数 MAX
    }

    /**
     * The default picture is 160×128 at 1.0 frame per second. Here the rate is a double, while the
     * outer DEF_FRAME_RATE (5) is an int. DEF_RATE 70000 has no unit stated here. The default of 5
     * speakers sits below the maximum of 19.
     */
    public static class ManyMtg {
        public static final int DEF_VIDEO_WIDTH = 160;
        public static final int DEF_VIDEO_HEIGHT = 128;
        public static final int DEF_SPEAKER = 5; // デフォルト発言者数
        public static final int MAX_SPEAKER = 19; // 最大発言者数
        public static final double DEF_FRAME_RATE = 1.0;
        public static final int DEF_RATE = 70000;

        // 発言開始要求に対する応答
        public static final int CMD_START_RES_OK = 0; // 正常
        /**
         * Start responses put OK at 0 and refusal reasons at positive 1–4, the opposite sign from
         * the negative failure codes in FreeMSG and Web, so a test of result < 0 does not detect
         * these failures.
         */
        public static final int CMD_START_RES_SYSTEM_ERR = 1; // システムエラー
        public static final int CMD_START_RES_ALREADY = 2; // 既に発言中
        public static final int CMD_START_RES_SPEAKER_LIMIT = 3; // 発言人数制限中
        public static final int CMD_START_RES_NO_EXIST = 4; // 発言者が存在しない
    }


    /**
     * Several APShare codes share a value: STOP_NORMAL, START_PERMIT_START, REQ_STATE_NONE and
     * START_FULL_SCREEN are all 0. A stored 0 therefore reads correctly only when the reader knows
     * which of these it stands for.
     */
    public static class APShare {
        // スクリーンキャプチャリングするためのコード
        // Requestパラメータコード
        public final static short	TYPE_APPLICATION = 0;	// アプリ共有コード
        /**
         * The type codes are short; assigning them to an int widens them without changing the
         * value.
         */
        public final static short	TYPE_DESKTOP = 1;	// デスクトップ共有コード
        // 要求応答ステータス
        public final static int 	PERMIT_NOT_STARTED = -1;	// 許可を得た共有可能状態ではない
        /**
         * PERMIT_NOT_STARTED (-1) sits below REQ_STATE_NONE (0), so it is the only negative state
         * value in this group.
         */
        public final static int		REQ_STATE_NONE = 0;	// 要求を出していない
        /** 映像送信停止状態 */
        public final static int 	STOP_NORMAL = 0;
        /** 開始許可状態 */
        public final static int 	START_PERMIT_START = 0;	// 開始許可 送信規定サイズで送信
        public final static int 	START_PERMIT_RESTART = 1;	// 再開始
        public final static int 	START_PERMIT_MODE_HALF_PIXEL = 2;	// 送信規定サイズの半分
        public final static int 	START_PERMIT_ALWAYS_HALF = 3;	// 常に送信規定サイズの半分
        public final static int 	CONTROL_RES_CTL_REJECT = 1;	// 拒否
        public static final boolean MESSAGE_ON_STOP = false;
        // アプリ共有関連
        public static final long 	REQ_TIMEOUT = 45 * 1000;	// アプリ共有要求待ちタイムアウト時間45秒

        /**
         * Size bounds are 3840×2160 at most and 1920×1200 in normal use. REQ_TIMEOUT above is 45 ×
         * 1000 = 45000, milliseconds according to its 45-second comment.
         */
        public static final int		MAX_WIDTH = 3840;	// 最大解像度幅
        public static final int		MAX_HEIGHT = 2160;	// 最大解像度高さ
        public static final int		MAX_WIDTH_NORMAL = 1920;	// 通常時の最大解像度幅
        public static final int		MAX_HEIGHT_NORMAL = 1200;	// 通常時の最大解像度高さ
        /**
         * The capture size 1888×992 fits inside the normal bound 1920×1200, leaving 32 and 208
         * pixels. It is stored as short, whose range up to 32767 covers both numbers; arithmetic
         * on them happens in int after promotion.
         */
        public static final short	CAPTURE_WIDTH = 1888; // スクリーンキャプチャするときのサイズ
        public static final short	CAPTURE_HEIGHT = 992;
        public static final int 	LIMITED_FRAME_RATE = 3;	// 送信フレーム数制限
        public static final boolean FIT_ON_ROTATE = false; // デフォルトはfalse

        /**
         * START_FULL_SCREEN is an int (0) and START_NORMAL a short (1); both compare directly with
         * an int state value.
         */
        public static final int		START_FULL_SCREEN	= 0;
        public static final short	START_NORMAL		= 1;	// 開始状態
        /**
         * Two consecutive message types, 8231 to allow sending and 8232 to stop it. They lie below
         * the 10000-range free-message commands, so the two numbering sets do not overlap.
         */
        public static final int		ME_MTYP_AS_DATA_SEND_OK			=  8231; // アプリ共有映像送信許可

        public static final int		ME_MTYP_AS_DATA_SEND_STOP		=  8232; // アプリ共有映像送信停止

    }

    public static class Questionnaire {
        // アンケートデータ
        public static final String CREATE = "create"; // アンケート作成データ
        public static final String CLOSE = "close";   // アンケート終了案内
        public static final String ANSWER = "answer"; // アンケート回答要求
        public static final String RESULT = "result"; // アンケート結果
        // アンケート種類
        public static final int QUESTION_COUNT = 40;	// アンケート問題数
        public static final int CHOICE_COUNT = 20;	// アンケート選択数
        public static final int MAX_CHOICE_NUM = 5;		//選択肢の最大数
        public static final int HISTORY_NUM = 12;		//過去のアンケート項目数
        //アンケート状態
        public static final int MODE_UNISSUED	= 0;	// アンケート未発行
        public static final int MODE_RECEIVE	= 1;	// アンケート回答
        public static final int MODE_CLOSE		= 2;	// アンケート終了
        public static final int MODE_ANSWER		= 3;	// アンケート集計中

    }

    public static class Message {
        // モード
        public static final int MODE_EDITOR		= 0;	// MessageEditorFragmentでの起動
        public static final int MODE_INBOX		= 1;	// MessageInboxFragmentでの起動
    }

    public static class TextBox {
        /**
         * Function IDs are in the 2000s, apart from DocShare menu IDs (1000s) and Setting IDs
         * (3000s).
         */
        public static final int ID_FUNC_FORCE		= 2001;		// 強制削除
        public static final int ID_FUNC_HISTORY	= 2002;		// 履歴

        /**
         * Two file names are defined here: the main history file and a separately named work file.
         */
        public static final String FILE_TEXTBOX		= "TextBox.txt";		// テキストボックス履歴ファイル名
        public static final String FILE_TEXTBOX_WORK = "TextBoxWork.txt";	// テキストボックス履歴作業用ファイル名

        // テキストボックスクライアント間PROTOCOL
        public static final String PROTOCOL_TERM		= "\r\n\r\n";		// 終端文字

        /**
         * PROTOCOL_TERM above is two CR-LF pairs, a blank line, the same text as
         * DSEvent.EVENT_TERMINATE. The TAG_ values are bare field names without any separator.
         */
        public static final String TAG_MESSAGE		= "Message";
        public static final String TAG_USER_NAME	= "UserName";
        public static final String TAG_ROOM_NAME	= "RoomName";
        public static final String TAG_TIME			= "Time";

        /**
         * TAG_FORCE has the same literal "force" as DocShare.TAG_FORCE, so the string alone does
         * not show which feature it came from.
         */
        public static final String TAG_FORCE			= "force";							// 強制削除
        public static final String TAG_HISTORY		= "history";						// 履歴
        public static final String TAG_ENTER_TIME	= "EnterTime";


    }

    /**
     * Mixed values for document sharing: file and folder names, URL scheme prefixes, drawing
     * defaults, menu IDs 1001–1006 and short string tags.
     */
    public static class DocShare {
        public static final String XMLFFILENAME = "xxxxxpage_infoxxxxx.xml";
        public static final String HTTP = "http://";
        public static final String HTTPS = "https://";
        public static final String ABOUT_BLANK = "about:blank";
        // ファイルタイプ
        public static final String[] FILEEXTARR = {
                "bmp", "csv", "dif", "doc", "docm", "docx", "dot", "dotx",
                "emf", "eps", "gif", "htm", "html", "jpeg", "jpg", "mht",
                "mhtml", "odp", "ods", "odt", "pdf", "png", "pot", "potm",
                "ppa", "ppam", "pps", "ppsm", "ppsx", "ppt", "pptm", "pptx", "prn",
                "ps", "rtf", "slk", "thmx", "tif", "txt", "wmf", "wps",
                "xla", "xlam", "xls", "xlsb", "xlsm", "xlsx", "xlt", "xltm",
                "xltx", "xml", "xps"
        };
        /**
         * FILEEXTARR above holds 52 lower-case extensions without a leading dot, in ascending
         * alphabetical order. An equals check against it is case-sensitive, so "PDF" matches only
         * after lower-casing.
         */
        public static final int PEN_WIDTH_DEF	 = 5;
        public static final int HIDE_MENU_TIMER	= 5000;	//メニュー非表示タイマ
        /**
         * A maximum of 9 gives a seek bar ten positions, 0 through 9.
         */
        public static final int SEEK_BAR_MAX	= 9;
        public static final int MAX_POINT 	= 512;
        public static final String PAGECNT = "pagecnt";  	// ページカウント
        public static final String PAGELIST = "pagelist";	// ページリスト
        public static final String DEFAULTDOCSHAREURL = "DefaultDocShareURL";
        public static final String URL = "URL";

        public static final String TMP_JPEG_FILE_NAME = "tmp.jpeg";
        public static final String REQUEST_CODE_PDF = "requestCodePdf";
        public static final String REQUEST_CODE_IMAGE = "requestCodeImage";
        /**
         * Named booleans for a flag argument, true to build a map and false not to.
         */
        public static final boolean MAKE_HASH_MAP = true;
        public static final boolean NOT_MAKE_HASH_MAP = false;
        public static final String DL_JPEG_FILE_NAME= "download.jpeg";

        public static final String ERROR_NO = "ErrorNo";

        public static final String PDFPATH = "PDFPath";
        public static final String DOCSHARDEFAULTURL = "DocSharDefaultURL";
        public static final String SHARFILEINFO = "SharFileInfo";

        public static final String DEFDOCSHAREURL = "DefaultDocShareURLGet.php";

        public static final int DRAW_ITEM_PEN = 1;
        public static final int DRAW_ITEM_ERASER = 2;
        /**
         * The default refers to DRAW_ITEM_PEN, so it is 1 and changes with that constant.
         */
        public static final int DRAW_ITEM_DEF = DRAW_ITEM_PEN;

        /**
         * The eraser default of 10 is twice the pen default of 5.
         */
        public static final int ERASE_WIDTH_DEF = 10;
        public static final String SAVE_DIR_NAME		= "DocShare";			// ＰＤＦデータ保存先ディレクトリ

        public static final String DL_PDF_FILENAME = "DocShare_";				// ダウンロードＰＤＦデータファイル名

        /**************************************************
         *  MENU ID															 *
         **************************************************/
        public static final int ID_DRAW = 1001;
        public static final int ID_PAGE = 1002;
        public static final int ID_UPLOAD = 1003;
        public static final int ID_FORCE = 1004;
        public static final int ID_CLOSE = 1005;
        public static final int ID_HIDE = 1006;

        public static final String ABOUT = "about";

        /**
         * 10 × 1024 = 10240 units per buffer.
         */
        public static final int BUFFER_SIZE = 10 * 1024;
        public static final String IMAGE_URL = "url";

        public static final String TAG_DRAW = "draw";
        public static final String TAG_PAGE = "page";
        public static final String TAG_UPLOAD = "upload";
        public static final String TAG_FORCE = "force";
        public static final String TAG_HIDE = "hide";
        public static final String TAG_END = "end";
        /**
         * These are plain message texts, so any match against them depends on the exact wording
         * and case.
         */
        public static final String UNREACHABLE = "Network is unreachable";
        public static final String NO_ROUTE_HOST = "No route to host";
    }

    /**
     * Event names and field texts for document-sharing events. The field prefixes end in ": ", so
     * joining prefix, value and EVENT_CRLF gives a line; for example, EVENT_PAGE + "3" +
     * EVENT_CRLF is "Page: 3\r\n". EVENT_TERMINATE is two CR-LF pairs.
     */
    public static class DSEvent {
        // DocShareのイベントデータ
        public static final String WEBESCORT = "WEBESCORT";
        public static final String WEBWBRD_MOUSE_POINT = "WEBWBRD_MOUSE_POINT";
        public static final String WEBWBRD_DATA = "WEBWBRD_DATA";
        public static final String WEBWBRD_CLEAR = "WEBWBRD_CLEAR";
        public static final String WEBESCORT_PAGE_INFO = "WEBESCORT_PAGE_INFO";
        public static final String WEBESCORT_PMODE = "WEBESCORT_PMODE";
        public static final String WEBESCORT_CLEAR = "WEBESCORT_CLEAR";
        public static final String WEBESCORT_REQUEST = "WEBESCORT_REQUEST";
        public static final String WEBESCORT_USEDEFAULT = "WEBESCORT_USEDEFAULT";
        public static final String WEBESCORT_ZOOM = "WEBESCORT_ZOOM";
        public static final String WEBESCORT_SCROLL = "WEBESCORT_SCROLL";
        public static final String WEBESCORT_SIZING = "WEBESCORT_SIZING";
        public static final String WEBESCORT_ACTIVE = "WEBESCORT_ACTIVE";
        public static final String WEBESCORT_STOP = "WEBESCORT_STOP";

        public static final String EVENT_CRLF = "\r\n";
        public static final String EVENT_TERMINATE = "\r\n\r\n";
        public static final String EVENT_POS = "Pos: ";
        public static final String EVENT_MOUSE_POINT = "MousePoint: ";
        public static final String EVENT_SCROLL_POINT = "ScrollPoint: ";
        public static final String EVENT_KEY = "Key: ";
        public static final String EVENT_PAINT_MODE = "PaintMode: ";
        public static final String EVENT_POINTER_MODE = "PointerMode: ";
        public static final String EVENT_COLOR = "Color: ";
        /**
         * The mobile value is the text "-1", a string, so it must be parsed before being used as a
         * number.
         */
        public static final String EVENT_MOBILEVALUE = "-1";
        public static final String EVENT_PAGE = "Page: ";
        public static final String EVENT_TYPE = "Type: ";
        public static final String EVENT_SIZE = "Size: ";
        public static final String EVENT_WIDTH = "Width: ";
        /**
         * EVENT_STYLE already contains its value 0, unlike the other prefixes, which expect a
         * value appended after them.
         */
        public static final String EVENT_STYLE = "Style: 0";
        public static final String EVENT_URL = "Url: ";
        public static final String EVENT_ZOOM_RATE = "ZoomRate: ";
        public static final String EVENT_SCROLL = "Scroll: ";
        /**
         * These are upper-case strings, not Java booleans; String.valueOf(true) gives "true",
         * which does not equal EVENT_TRUE.
         */
        public static final String EVENT_FALSE = "FALSE";
        public static final String EVENT_TRUE = "TRUE";

        // Event分類
        public static final String EVENT_ITEM_TYPE = "Type";
        /**
         * The EVENT_ITEM_ names are the prefixes without ": "; for example, EVENT_POS is "Pos: "
         * and EVENT_ITEM_POSITION is "Pos".
         */
        public static final String EVENT_ITEM_POSITION = "Pos";
        public static final String EVENT_ITEM_MOUSE_POINT = "MousePoint";
        public static final String EVENT_ITEM_SCROLL_POINT = "ScrollPoint";
        public static final String EVENT_ITEM_KEY = "Key";
        public static final String EVENT_ITEM_PAINT_MODE = "PaintMode";
        public static final String EVENT_ITEM_COLOR = "Color";
        public static final String EVENT_ITEM_PAGE = "Page";
        public static final String EVENT_ITEM_WIDTH = "Width";
        public static final String EVENT_ITEM_URL = "Url";
        public static final String EVENT_ITEM_ZOOM_RATE = "ZoomRate";
    }

    /**
     * Item markers all begin with "#", except ITEM_PROT_REJECT "*R*", which has a different form.
     */
    public static class RemoteSettings {
        // 分割データ
        public static final String ITEM_PROT_TYPE = "#TYPE";
        public static final String ITEM_PROT_REJECT = "*R*";

        // ログイン時に受け取るデータ
        public static final String ITEM_PROT_MICNUM = "#MICNUM";
        public static final String ITEM_PROT_SPKNUM = "#SPKNUM";
        public static final String ITEM_PROT_CAMNUM = "#CAMNUM";
        public static final String ITEM_PROT_RESONUM = "#RESONUM";
        public static final String ITEM_PROT_FPSNUM = "#FPSNUM";
        public static final String ITEM_PROT_WHITEBALANCENUM = "#WHBANUM";
        public static final String ITEM_PROT_EXPOSURENUM = "#EXPONUM";
        public static final String ITEM_PROT_ZOOMNUM = "#ZOOMNUM";
        public static final String ITEM_PROT_IMGNUM = "#IMGNUM";
        public static final String ITEM_PROT_ECHO = "#ECHO";
        public static final String ITEM_PROT_OS = "#OS";
        public static final String ITEM_PROT_MODEL = "#MODEL";

        // 詳細設定
        public static final String ITEM_PROT_MICDEV = "#MICDEV";
        public static final String ITEM_PROT_SPKDEV = "#SPKDEV";
        public static final String ITEM_PROT_CAMDEV = "#CAMDEV";
        public static final String ITEM_PROT_RESO = "#RESO";
        public static final String ITEM_PROT_FPS = "#FPS";
        public static final String ITEM_PROT_WHITEBALANCE = "#WHITEBALANCE";
        public static final String ITEM_PROT_EXPOSURE = "#EXPOSURE";
        public static final String ITEM_PROT_ZOOM = "#ZOOM";
        public static final String ITEM_PROT_LIGHT = "#LIGHT";
        public static final String ITEM_PROT_IMGHIGH = "#IMGHIGH";
        public static final String ITEM_PROT_IMGOTHER = "#IMGOTHER";
        public static final String ITEM_PROT_OTHERNUM = "#OTHERNUM";

        // プロトコル
        public static final String ITEM_PROT_DATA = "#DATA";
        public static final String ITEM_PROT_ACTIVE = "#ACTIVE";
        public static final String ITEM_PROT_CAMONOFF = "#CAMONOFF";
        public static final String ITEM_PROT_MICONOFF = "#MICONOFF";
        public static final String ITEM_PROT_SPKONOFF = "#SPKONOFF";
        public static final String ITEM_PROT_MICVOL = "#MICVOL";
        public static final String ITEM_PROT_SPKVOL = "#SPKVOL";
        /**
         * The three notification styles are 0 toast, 1 dialog and 2 none.
         */
        public static final int NOTIFICATION_TOAST = 0;
        public static final int NOTIFICATION_DIALOG = 1;
        public static final int NOTIFICATION_NONE = 2;
    }

    /**
     * DATA_TYPE and DATA_ACTIVE hold the same literals as RemoteSettings.ITEM_PROT_TYPE and
     * ITEM_PROT_ACTIVE, so text tagged by either class looks the same.
     */
    public static class RemoteOperation {
        public static final String DATA_TYPE = "#TYPE";
        public static final String DATA_ACTIVE = "#ACTIVE";
        public static final String DATA_DETAIL = "#DETAIL";
    }

    public static class Notification {
        // チャンネルID
        public static final String CH_ID_ENTERING = "Entering"; // 入室
        public static final String CH_ID_QUESTIONNAIRE = "Questionnaire"; // アンケート
        public static final String CH_ID_MESSAGE = "Message"; // メッセージ
        public static final String CH_ID_SPEECH_RIGHT = "SpeechRight"; // 発言権ON
        public static final String CH_ID_CHAIRMAN_SHIP = "Chairmanship"; // 議長権
        public static final String CH_ID_TEXT_BOX = "TextBox"; // テキストボックス
        public static final String CH_ID_AP_SHARE = "APShare"; // アプリ共有

        /**
         * The two IDs differ (1 and 2). When notifications are posted through Android's
         * notification manager, distinct IDs keep one from replacing the other.
         */
        public static final int NOTIFY_ID = 1;
        public static final int NOTIFY_ID_AP_SHARE = 2;
        /**
         * 500 on and 4000 off make a 4500 cycle with the light off most of the time.
         */
        public static final int LED_ON_TIME = 500;                  // LED点灯
        public static final int LED_OFF_TIME = 4000;                  // LED消灯

        public static final String CHANGE_FRAGMENT = "changeFragment";

    }

    /**
     * Screen IDs, each value distinct. Most are 101–116, LIST and SETTINGS sit at 199 and 198, and
     * NO_FRAGMENT (-1) lies outside all of them. AP_SHARE 110 fills the gap between 109 and 111.
     */
    public static class Fragment {
        public static final int NO_FRAGMENT = -1;
        public static final int LIST = 199;
        public static final int SETTINGS = 198;
        public static final int MAIN = 103;
        public static final int CONNECT_SET = 101;
        public static final int WEB = 102;
        public static final int DOC_SHARE = 104;
        public static final int COLOR_SET = 105;
        public static final int TEXT_BOX = 106;
        public static final int TEXT_HIST = 107;
        public static final int MESSAGE = 108;
        public static final int MSG_EDIT = 109;
        public static final int QUESTION = 111;
        public static final int QUES_COPY = 112;
        public static final int WHITEBOARD = 113;
        public static final int DETAIL_SETTING = 114;
        public static final int LOG_SETTINGS = 115;
        public static final int LOG_LIST = 116;
        public static final int AP_SHARE = 110;
    }

    public static class IntentData {
        /**
         * Key and action strings for intents; both equal their own field names.
         */
        public static final String CONFIGURATION = "CONFIGURATION";

        // 送信
        public static final String ACTION_APP_CONF_CHANGE = "ACTION_APP_CONF_CHANGE";
    }

    /**
     * Short copies of ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT, which Android defines
     * as -1 and -2.
     */
    public static final int		MP			= ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int		WC			= ViewGroup.LayoutParams.WRAP_CONTENT;

    public static final String TAG_BTN_BACK = "back";
    public static final int APP_NUMBER = 1;

    // Webアクセス時のキーワード
    public static final String WEB_ACCESS_KEYWORD = "LIVEONVISUALCOMMUNICATIONSYSTEMCOPYRIGHT2004JAPANMEDIASYSTEMSCORP";

    // ユーザー種別
    public static final String USER_TYPE_HW = "H0"; // hardWare
    /**
     * User types are two-character strings, a letter followed by "0", so they must be compared
     * with equals rather than ==.
     */
    public static final String USER_TYPE_PAPERLESS = "P0"; // ペーパーレス
    public static final String USER_TYPE_TEACHER = "T0"; // 教員PC
    public static final String USER_TYPE_MONITOR = "M0"; // 監視員PC
    public static final String USER_TYPE_NORMAL = "S0"; // NormalUser
    public static final String USER_TYPE_VIEWER = "V0"; //  Viewer
    /**
     * Call user types are ints 1 and 2, unlike the string user types above.
     */
    public static final int CALL_USER_TYPE_OPERATOR = 1;
    public static final int CALL_USER_TYPE_CUSTOMER = 2;
    /**
     * The text includes the brackets and inner spaces, so a match needs the whole string.
     */
    public static final String FORCE_LEAVE_SCHEDULER = "[ scheduler ]";
    public static String COPY_TEXT = "copyText"; // アプリ内コピーテキスト
    // 部屋種別
    public static final int ROOM_CATEGORY_NORMAL = 0;
    /**
     * Room categories 0–2 number normal, seminar and many-speaker rooms.
     */
    public static final int ROOM_CATEGORY_SEMINAR = 1;
    public static final int ROOM_CATEGORY_MANY = 2;
    // ウインドウ種別
    public static final String WIN_TYPE_NONE = "0";
    /**
     * Window types are numeric strings, not ints. "5" (video) and "4" (application sharing) are
     * declared out of numeric order, and "3" is not defined here.
     */
    public static final String WIN_TYPE_TEXT_BOX = "1";
    public static final String WIN_TYPE_WEBESCORT = "2";
    public static final String WIN_TYPE_VIDEO = "5";		//動画ファイル再生用
    public static final String WIN_TYPE_AP_SHARE = "4";	// アプリ共有
    // 映像取得の初期情報
    public static final int DEF_VIDEO_WIDTH = 320;
    /**
     * The default size 320×240 at 5 frames matches VIDEO_WIDTH_IN_PC[3], VIDEO_HEIGHT_IN_PC[3] and
     * FRAME_RATE_IN_PC[1].
     */
    public static final int DEF_VIDEO_HEIGHT = 240;
    public static final int DEF_FRAME_RATE = 5;
    public static final boolean USE_WHITE_BOARD = false; // ホワイトボード描画を使うかどうか
    // カメラ設置場所
    public static final int CAMERA_FACING_FRONT = 0; // 前カメラ
    /**
     * The camera positions 0–2 are front, back and external.
     */
    public static final int CAMERA_FACING_BACK = 1;  // 裏カメラ
    public static final int CAMERA_FACING_EXTERNAL = 2;  // 外部(USB etc)カメラ
    // ステータス
    public static final int MODE_VIDEO						= 0;			// 映像送受信
    /**
     * MODE_VIDEO, MODE_CAMERA_OFF and MODE_WAITING (0–2) form one set, and MODE_BUILT_IN_CAMERA
     * (0) and MODE_USB_CAMERA (10) another; the two sets overlap at 0.
     */
    public static final int MODE_CAMERA_OFF				= 1;			// 待機中(カメラＯＦＦ)
    public static final int MODE_WAITING					= 2;			// 待機中(カメラＯＮ)
    public static final int MODE_BUILT_IN_CAMERA			= 0;            // 内蔵カメラ
    public static final int MODE_USB_CAMERA                 = 10;           // 有線USBカメラ
    public static final String CAMERA_TYPE_USB = "usb"; // USB接続型カメラの名前
    public static final int DELAY_TIME_NORMAL_RECONNECT = 5000;
    /**
     * -100 lies well outside Web's error codes -1 to -5, so the two sets cannot be confused.
     */
    public static final int CODE_NETWORK_ERROR_IN_BG = -100;
    /**
     * The connection kinds 0–3 are direct, SSL tunnel, HTTP tunnel and proxy.
     */
    public static final int CONNECT_DIRECT = 0;
    public static final int CONNECT_TUNNELING_SSL = 1;
    public static final int CONNECT_TUNNELING_HTTP = 2;
    public static final int CONNECT_PROXY = 3;
    public final static String JS_INTERACTION = "AndroidObject";
    // Properties KEY　Proxy
    public static final String PROPERTY_PROXY_HOST = "http.proxyHost";
    /**
     * "http.proxyHost" and "http.proxyPort" are the standard Java system property names for an
     * HTTP proxy.
     */
    public static final String PROPERTY_PROXY_PORT = "http.proxyPort";
    public static final String TUNNELING_MODE = "TunnelingMode";
    // 通話タイマー種別
    public static final int CALL_TIMER_CANCEL = 0;
    /**
     * Read as milliseconds, 30000 and 60000 are 30 and 60 seconds; CALL_TIMER_CANCEL is 0.
     */
    public static final int CALL_TIMER_30 = 30000;
    public static final int CALL_TIMER_60 = 60000;
    // XMLタグ 予約系
    public static final String XML_TAG_STATUS = "status";
    public static final String XML_TAG_MAIN = "main";
    public static final String XML_TAG_USER_LIST = "UserList";
    public static final String XML_TAG_USER = "user";
    public static final String XML_TAG_ID = "id";
    public static final String XML_TAG_NAME = "name";
    public static final String XML_TAG_TYPE = "usertype";
    public static final String XML_TAG_USER_CNT = "UserCnt";
    /**
     * Status 0 is success and 1–5 are error reasons. XML_PARSE_RESULT_ERROR (-1) lies outside that
     * range, so a parse failure is not mistaken for a status sent back.
     */
    public static final int XML_STATUS_SUCCESS = 0;
    public static final int XML_STATUS_INVALID_USER_ID = 1;
    public static final int XML_STATUS_ROOM_DELETE = 2;
    public static final int XML_STATUS_LACK_PARAMETER = 3;
    public static final int XML_STATUS_INJURE_PARAMETER = 4;
    public static final int XML_STATUS_DB_CONNECT_ERROR = 5;
    public static final int XML_PARSE_RESULT_ERROR = -1;
    // 設定パラメータ AudioDevice
    public static final int AUDIO_FMT_08000_16			= 0;
    public static final int AUDIO_FMT_11025_16			= 1;
    public static final int AUDIO_FMT_16000_16			= 2;
    public static final int AUDIO_FMT_22050_16			= 3;
    public static final int AUDIO_FMT_32000_16			= 4;
    /**
     * The AUDIO_FMT_ values index this array, and each name's rate matches its entry; for example,
     * AUDIO_FMT_16000_16 is 2 and AUDIO_SAMPLING_RATE[2] is 16000.
     */
    public static final int[] AUDIO_SAMPLING_RATE  = {8000, 11025, 16000, 22050, 32000};
    // カメラ設定
    public static final int[] VIDEO_WIDTH_IN_PC = {80, 160, 176, 320, 640, 720, 800, 960, 1280, 1920};
    /**
     * Width and height are parallel arrays of ten entries, so index i gives one size: index 3 is
     * 320×240, index 8 is 1280×720 and index 9 is 1920×1080. Indexes 4 and 5 share height 480,
     * with widths 640 and 720.
     */
    public static final int[] VIDEO_HEIGHT_IN_PC = {60, 120, 144, 240, 480, 480, 600, 720, 720, 1080};
    /**
     * Seven rates from 1 to 30; the last, 30, equals HQV_MAX_FRAME_RATE.
     */
    public static final int[] FRAME_RATE_IN_PC = {1, 5, 10, 15, 20, 25, 30};
    // カメラ詳細設定 露出
    public static final String[] EXPOSURE_LIST   = {
            "-2.0", "-1.5", "-1.0", "-0.5", "0.0", "0.5", "1.0", "1.5", "2.0"
    };
    // カメラ詳細設定 ズーム
    public static final String[] ZOOM_LIST   = {
            "1.0", "1.1", "1.2", "1.3", "1.4", "1.5", "1.6", "1.7", "1.8", "1.9", "2.0",
            "2.25", "2.5", "2.75", "3.0", "3.5", "4.0", "4.5", "5.0", "6.0", "7.0", "8.0", "9.0", "10.0"
    };
    /**
     * EXPOSURE_LIST above runs from -2.0 to 2.0 in steps of 0.5 (9 entries, "0.0" at index 4).
     * ZOOM_LIST holds 24 entries whose step widens: 0.1 up to 2.0, 0.25 up to 3.0, 0.5 up to 5.0,
     * then 1.0 up to 10.0. Both hold strings, parsed before numeric use.
     */
    public static final int HQV_BLOCK_SIZE = 16;
    /**
     * The HD bounds run from 640×480 up to 1280×720. Full HD goes up to 1920×1080, the same as the
     * last entry of the PC size arrays.
     */
    public static final int HQV_HD_LOWER_LIMIT_WIDTH = 640;
    public static final int HQV_HD_LOWER_LIMIT_HEIGHT = 480;
    public static final int HQV_HD_MAX_WIDTH = 1280;
    public static final int HQV_HD_MAX_HEIGHT = 720;
    public static final int HQV_FULL_HD_MAX_WIDTH = 1920;
    public static final int HQV_FULL_HD_MAX_HEIGHT = 1080;
    public static final int HQV_OTHER_IMAGE_HIGH_RES = 1;
    public static final int HQV_VIDEO_MODE_DEF = 0;
    public static final int HQV_MAX_FRAME_RATE = 30;

    /**
     * Parameter tag names; the three AS quality tags match CommonInc.MODE_AS_JPEG_QUALITY_DEFAULT,
     * _MIN and _MAX by name.
     */
    public static class LiveOnCoreParam {
        // パラメータタグ
        public static final String ZOOM = "VideoZoom";         // Zoom倍率指定
        public static final String LOG_LEVEL = "LogLevel";        // ログレベル
        public static final String LOG_OUTPUT = "LogOutput";       // ログ出力先
        public static final String LOG_FUNCTIME = "LogFuncTime";     // 開始/終了関数時間
        public static final String AS_JPEG_QUALITY_DEFAULT = "ASJpegQualityDefault"; // アプリ共有画質調整デフォルト値
        public static final String AS_JPEG_QUALITY_MIN = "ASJpegQualityMin";     // アプリ共有画質調整最小値
        public static final String AS_JPEG_QUALITY_MAX = "ASJpegQualityMax";     // アプリ共有画質調整最大値
    }

    public static class MENotification {
        // ME側で通知を出した時に、アプリ側でも処理を入れたい場合
        public static final int ME_NOTIFICATION_CODE_FRAME_LIMIT = 0;                           // 制限値を越えた場合のコールバック

        /**
         * The callback code is 0 and the notification ID is 1, kept as two separate values.
         */
        public static final int ME_NOTIFICATION_ID_FRAME_LIMIT = 1;                                     // 制限値を越えた場合のNotificationID
    }
}
