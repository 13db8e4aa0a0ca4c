package jp.ne.melriro.mobile;
import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;

import com.google.android.material.snackbar.Snackbar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;

import jp.ne.melriro.Interfaces.MainActivityInterface;
import jp.ne.melriro.Interfaces.VoiceCommandInterface;
import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.core.LiveOnInterface;
import jp.ne.melriro.data.devices.AudioRecorder;
import jp.ne.melriro.data.devices.CameraView;
import jp.ne.melriro.data.monitor.CollaboAppReceiver;
import jp.ne.melriro.data.monitor.DeviceMonitor;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.domain.utils.PermissionUtils;
import jp.ne.melriro.presentation.controller.ActivityController;
import jp.ne.melriro.presentation.controller.ActivityInterface;
import jp.ne.melriro.presentation.views.FunctionMenuLayout;
import jp.ne.melriro.presentation.views.PopupWindow;

import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import jp.ne.melriro.domain.utils.IntentUtils;
import jp.ne.melriro.domain.utils.LiveOnUtils;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import jp.ne.melriro.data.entities.ShareInfo;
import jp.ne.melriro.presentation.fragment.ConnectionSetFrag;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import androidx.core.app.ActivityCompat;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.widget.Toast;
import java.io.File;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import jp.ne.melriro.data.repository.DocShareFileManager;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import java.util.LinkedHashMap;
import jp.ne.melriro.data.entities.AudioInfo;
import jp.ne.melriro.presentation.fragment.DetailSetFrag;
import jp.ne.melriro.presentation.fragment.LogListFrag;
import jp.ne.melriro.presentation.fragment.LogSettingFrag;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import java.util.List;
import android.hardware.camera2.CameraCharacteristics;
import java.util.Arrays;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Rect;
import android.media.projection.MediaProjectionManager;
import android.view.Display;
import android.view.WindowMetrics;
import androidx.core.app.NotificationCompat;
import java.util.TimerTask;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import java.util.Iterator;
import java.util.Set;
import android.content.pm.ActivityInfo;
import android.view.inputmethod.InputMethodManager;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.graphics.PixelFormat;
import jp.ne.melriro.data.service.CaptureScreenService;
import android.telephony.TelephonyManager;
import android.view.animation.Transformation;

/**
 * Single activity for the call screen. It stacks all views in one FrameLayout, hosts the fragments
 * and forwards its lifecycle to ActivityController.
 */
public class MainActivity extends FragmentActivity implements LiveOnInterface, MainActivityInterface, View.OnClickListener,
        FunctionMenuLayout.OnFuncItemClickListener, FunctionMenuLayout.OnFuncMenuListener, PopupWindow.PopupWindowListener,
        DocShareAnalyze.DSAnalyzeEventListener, VoiceCommandInterface, RemoteSetting.RemoteSettingListener, ActivityInterface,
        CollaboAppReceiver.CollaboAppStateListener, FragmentOnAttachListener {

    public static final String TAG_MIC = "mic";
    public static final String TAG_EXIT = "exit";
    public static final String TAG_SPEAKER = "spkr";
    public static final String TAG_LIST = "lst";
    public static final String TAG_SETTING = "set";
    public static final String TAG_CAMERA = "camera";
    public static final String TAG_RESERVE = "reserve";
    public static final String TAG_NSSOL = "nssol";
    public static final String TAG_SCALING_SELFVIEW = "selfview_scaling"; // セルフビュー拡大用

    private static final int ID_POPUP_WINDOW = 1000;
    private static final int ID_MAINFRAME = 1001;
    private static final int CONTRACT_DURATION = 500;
    private static final int EXPAND_DURATION = 200;
    private static final int MENU_DURATION = 300;
    private static final int OP_MENU_DURATION = 300;

    private static final String TAG_IMAGE = "image";
    private static final String TAG_NOTIFY = "notify";
    private static final String TAG_MENU = "menu";
    private static final String TAG_OP_MENU = "operation";
    private static final String TAG_POPUP = "popup";
    private static final String TAG_LEAVE = "leave";
    private static final String TAG_QUESTIONNAIRE = "question";
    private static final String TAG_DETAILS = "details";	    // for detail dialog
    private static final String TAG_FRAG_CONNECT = "tagFragConnect";
    private static final String TAG_MESSAGE = "msg";
    private static final String TAG_MAIN_SCREEN = "main";
    private static final String TAG_DOC_SHARE = "doc";
    private static final String TAG_TEXTBOX = "text";
    private static final String TAG_DIALOG_MSG = "dialog_msg";  // for MessageDialog
    private static final String TAG_CUSTOM_MODAL = "custom_modal";
    private static final String TAG_APSHARE = "apf";

    private static final String THREAD_MANY_MTG = "many_mtg";

    public static String s_userAgent = "";
    /**
     * Screen size used to size the list popup; with 0 the popup gets zero size.
     */
    public static int s_width;                                      // 端末幅
    /**
     * Shared across instances. showAPShareStopBtn uses it as the stop button's initial y offset.
     */
    public static int s_height;                                     // 端末高

    //ベースのView
    private FrameLayout m_fBaseView = null;
    private CameraView m_cameraView = null;
    // 画面左上のメニュー
    //左側にあるメニュー
    private LinearLayout m_lMenu = null;
    private LinearLayout m_lContents = null;
    // 左上メニューオープンボタン
    private FrameLayout m_fMenuIcon = null;
    // 下部オペレーションメニュー
    private LinearLayout m_lOpMenuBase = null;
    // ポップアップウインドウメニュー
    /**
     * ポップアップウィンドウ
     */
    private PopupWindow m_fPopup = null;
    /**
     * The popup window content
     */
    private LinearLayout m_lPopupContent = null;
    /**
     * ファンクションメニューのレイアウト
     */
    private FunctionMenuLayout m_lFuncMenu = null;
    private LinearLayout m_lModalBaseView = null;
    private ImageButton m_ibAPShareStopBtn = null;
    /**
     * FragmentManager instance
     * fragment manager
     */
    private FragmentManager m_fm = null;
    private Receiver m_receiver = null;
    private CollaboAppReceiver m_caReceiver = null;
    private IntentFilter m_iFilter = null;                      // レシーバ用フィルター
    private SensorManager m_manager = null;                     // 近接センサ制御
    private SensorEventListener m_sListener = null;             // 近接センサ制御
    /**
     * DeviceMonitor instance
     */
    private DeviceMonitor m_deviceMonitor = null;               // ボリューム制御等監視クラス
    //トースト表示用のSnackbar
    private Snackbar m_snackbar = null;
    /**
     * Dialog to display when there is an audio error
     */
    private AlertDialog m_audioErrDialog = null;                 // マイク生成エラーダイアログ
    /**
     * Dialog to display when camera error
     */
    private AlertDialog m_cameraErrDialog = null;
    //情報表示するためのダイアログ
    /**
     * 情報表示ダイアログ
     * Dialog to display user info
     */
    private AlertDialog m_infoDialog = null;
    //現在表示してるダイアログの対象となっているユーザ
    /**
     * store target user info previously acquired
     */
    private String m_infoDialogTargetUser = null;
    /**
     * Dialog to display when other errors occur
     */
    private AlertDialog m_errDialog = null;                      // エラー表示ダイアログ
    // メニューヒント表示用ダイアログ
    /**
     * The hint dialog
     */
    private Dialog m_hintDialog = null;                          // ヒント表示ダイアログ
    /**
     * Dialog to display when there is an error in the connection status of the response
     */
    private AlertDialog m_statusDialog = null;                   // 接続状況表示ダイアログ
    private AlertDialog m_remoteSettingDialog = null;            // 雲台設定表示ダイアログ
    private AlertDialog m_restartErrDialog = null;               // マイク再取得エラーダイアログ
    private AlertDialog m_apShareDialog = null;                  // APシェア中ダイアログ
    private AlertDialog m_apShareStopDialog = null;              // APシェアストップダイアログ
    /**
     * カメラ選択ダイアログ
     */
    private AlertDialog m_cameraListDialog = null;               // カメラリストダイアログ
    /**
     * Dialog to display when requesting speaker desire
     */
    private AlertDialog m_reserveDialog = null;                  // 予約ダイアログ
    /**
     * Dialog to display when bluetooth connect error
     */
    private AlertDialog m_btConnectErrDialog = null;             // ブルートゥース接続エラーダイアログ
    private AlertDialog m_phoneDialog = null;                    // 電話状態ダイアログ
    // 遅延実行用ハンドラ
    // Handler Variable
    //UIThread用Handler
    /**
     * スレッドからActivity内部のものを使う場合には，このインスタンスを使用する
     * The Handler object
     * UIスレッドに処理を渡すためのハンドラ
     */
    private Handler m_handler = null;                            // メインスレッド用Handler
    //メニューの開閉フラグ
    // フリックメニューの状態(true:オープン)
    /**
     * Flag function menu is dispaly.
     * メニューが開いているかのステータス
     */
    private boolean m_isMenuOpen = false;
    // 下部オペレーションメニューの状態(true:オープン)
    /**
     * Flag option menu is dispaly.
     */
    private boolean m_isOpMenuOpen = false;
    // アニメーション実行中フラグ
    /**
     * アニメーション中かのステータス
     */
    private boolean m_inAnimation = false;                      // アニメーション中
    /**
     * メニューアイコン表示に切り替える前のメニュー開閉状態
     */
    private boolean m_menuState = false;                        // 縮径or拡大状態保持用 true=拡大
    /**
     * Flag talk notification is dispaly.
     */
    private boolean m_isDispBadgeText = false;
    /**
     * Flag message notification is dispaly.
     */
    private boolean m_isDispBadgeMsg = false;
    /**
     * Flag question notification is dispaly.
     */
    private boolean m_isDispBadgeQues = false;
    /**
     * -1 means no popup is waiting to be reopened after a forced fragment change.
     * The popup id while fragment is display
     */
    private int m_currentPopupId = -1;                          // 表示中ポップアップID
    // オペレーションメニューの利用可能項目のリスト
    /**
     * Order is the stacking order of the operation menu and sets each item's animation offset.
     */
    private ArrayList<View> m_opMenuUsable;                      // 使用可能オプションメニュー

    private WebFragment m_wf = null;
    //映像エリアのFragment
    // 会議画面
    /**
     * The main screen fragment
     * 画面制御部
     * MainScreen
     */
    private MainScreen m_ms = null;                             // メイン画面
    // 資料共有
    //資料共有画面
    /**
     * The DocShare fragment
     * document share Fragment
     */
    private DocShareFragment m_dsf = null;
    /**
     * The color set view
     */
    private ColorSetView m_csv = null;      // 映像色調整
    /**
     * The text board
     */
    private TextBox m_tb = null;
    /**
     * The text board history
     */
    private TextBoxHistory m_tbh = null;
    /**
     * The message display view
     */
    private MessageFrag m_msg = null;
    private MessageEditorFrag m_mef = null;
    /**
     * The APShare fragment
     */
    private APShareFragment m_apf = null;
    /**
     * The writeBoard fragment
     */
    private WhiteBoardFragment m_wbd = null;
    /**
     * The questionnaire fragment
     */
    private QuestionnaireFrag m_qf = null;
    /**
     * The questionnaire copy fragment
     */
    private QuestionnaireCopyFrag m_qcf = null;
    //参加者一覧のFragment
    //一覧表示画面
    /**
     * The list fragment
     * List Fragment
     */
    private ListFragment m_lf = null;
    //通話設定のFragment
    // 設定画面
    /**
     * The settings fragment
     * 各種設定に関するクラス
     * setting Fragment
     */
    private Settings m_set = null;

    ActivityResultLauncher<Intent> m_floatingLauncher;         // APシェア時にフローティング権限必要
    ActivityResultLauncher<Intent> m_screenCaptureLauncher;    // APシェア時にスクリーンキャプチャ権限必要

    private Animation m_animContract, m_animExpand;
    private AnimationSet m_animInMenu, m_animOutMenu;


    /**
     * -1 means no screen change is pending; onResume replays any other value through
     * changeFragment and then resets it to -1.
     * -1 means no fragment change is pending from while the app was in the background.
     * Save Fragment id change while app in background
     */
    private int m_changedFragmentWhileAppInBg = -1;             // バックグラウンド中に変更された画面
    /**
     * -1 means no popup is pending; onResume shows any other value and then resets it to -1.
     * Save popup Fragment id while app in background
     * アプリケーションがバックグランド時にポップアップを表示に
     * するフラグメントID
     */
    private int m_popupFragmentWhileAppInBg = -1;
    /**
     * Flag remove popup while app in background
     * アプリケーションがバックグランド時にポップアップを
     * 削除するフラグ
     */
    private boolean m_popupRemoveWhileAppInBg = false;

    //wifi接続ならtrue,3G接続ならfalse
    /**
     * The flag wifi is connecting
     */
    private boolean m_isWiFi = false;

    // Controller Variable
    //controller
    //コントローラ
    /**
     * The ActivityController instance
     * アクティビティ制御部
     */
    private ActivityController m_controller = null;    // Status更新関連のコントローラクラス

    private boolean m_readyToFinish = false;

    /**
     * Set once by initProximitySensor. It stays true even when no listener could be registered.
     */
    private boolean m_hasProximity = false;                 // true:端末にProximityが存在する false:ない

    //バックグラウンド状態であれば true
    //アプリがバックグラウンドにあるか
    /**
     * The flag app in background
     * アプリケーションがバックグランド状態かの制御フラグ
     * whether the app is in the background
     */
    private boolean m_isAppInTheBg = false;

    private TextView m_vcModeTextView = null;   // 音声認識モード表示TextView

    private int m_clickedCount = 0;

    /* Status更新関連のデータ */
    //発言者映像の数
    /**
     * Presenter or Audience click remote icon count
     */
    private int m_speakerRemoteCnt = 0;         // 発言者数（リモート）
    // 同時表示可能な動画数
    /**
     * Limit video view for remote setting
     * 表示できる最大映像数
     * Speakers whose slot is at or above this value get no video started.
     */
    private int m_maxVideoCnt = 0;              // 映像数
    //ゲスト接続時のWi-Fi基地局名 or キャリア名
    /**
     * The network name
     */
    private String m_networkName = "";

    private boolean m_canUseTBinCall = false;   // 通話中のテキストボックスが使用できるか
    private boolean m_canUseDSinCall = false;   // 通話中のドキュメント共有が使用できるか

    //テキストボックス入力値 キャッシュ
    //テキストボックスの編集内容
    String m_tbInputCache = null;

    // DocShare Non Display Mode Flag
    /**
     * The flag DocShare is not displayed
     */
    private boolean m_isNonDispDocShare = true;

    private Timer m_callLogoutTimer = null;
    private boolean m_isEndCallCome = false;

    // LiveOnインスタンス
    //ライブオン操作用のクラス 各種通知(Interface)をうけとる
    /**
     * The LiveOn instance
     * LiveONコア
     * Environment settings storage area
     */
    private LiveOn m_liveon = null;
    /**
     * The server url
     */
    private String m_url = null;
    ShareParts m_shareParts = null;
    //アンケート情報
    //アンケート共有情報
    QuestionnaireShareInfo m_quesShareInfo = null;
    // Map Variable for DocShare
    //資料共有イベント
    private HashMap<String, String> m_docShareEvent = null;    // ドキュメント共有イベント

    // 描画キャッシュ
    ArrayList<Path> m_pathArray = null;
    ArrayList<Paint> m_paintArray = null;

    // クライアントデータ
    // 参加者リスト
    /**
     * 参加者情報
     * Save client user info.
     * Member entry. onStartSpeech adds speakers here outside category 1.
     */
    class ClientData {
        /**
         * The client user id
         */
        String m_userId;
        /**
         * The client user name
         */
        String m_userName;
        /**
         * The client user type
         */
        String m_userType;
        /**
         * true: speech now, false: quiet now
         */
        boolean m_speechStatus;

        /**
         * ClientData constructor
         *
         * @param userId       client user id
         * @param userName     client user name
         * @param userType     client user type
         * @param speechStatus true:speech now, false:quiet now
         */
        public ClientData(String userId, String userName, String userType, boolean speechStatus) {
            m_userId = userId;
            m_userName = userName;
            m_userType = userType;
            m_speechStatus = speechStatus;
        }

        /**
         * Only the string fields are cleared; m_speechStatus keeps its last value.
         * ClientData reset
         */
        public void reset() {
            m_userId = null;
            m_userName = null;
            m_userType = null;
        }
    }
    // クライアント一覧表
    /**
     * The client list
     */
    ArrayList<ClientData> m_clientList = null;

    // スピーカーデータ
    /// <summary>
    /// Class variables of the speaker table for many meetings
    /// </summary>
    /**
     * Data class of speaker information.
     * Save speaker user info.
     * 発話者データクラス
     * Slot state of one speaker. m_videoViewNum is the video view slot, kept compact by
     * onStopSpeech.
     * 発言者に関するデータを提供するクラス
     */
    class SpeakerData {
        // ユーザID
        /**
         * The speaker user id
         * ユーザーID
         */
        String m_userId;
        // 表示名
        /**
         * The speaker user name
         * ユーザー名
         */
        String m_userName;
        // ユーザタイプ
        /**
         * The speaker user type
         * ユーザータイプ
         */
        String m_userType;
        // ビデオ表示番号
        /**
         * The constructor does not set this, so it starts at 0, and reset() leaves it unchanged.
         * 映像表示のviewNum
         */
        int m_videoViewNum;

        /**
         * SpeakerData constructor
         * コンストラクタ
         *
         * @param userId   The speaker user id
         * @param userName The speaker user name
         * @param userType The speaker user type
         */
        public SpeakerData(String userId, String userName, String userType) {
            // m_videoViewNum is not set here and stays 0 until it is assigned.
            m_userId = userId;
            m_userName = userName;
            m_userType = userType;
        }

        /**
         * Only the string fields are cleared; m_videoViewNum keeps its last value.
         * SpeakerData reset
         * リセット
         */
        public void reset() {
            m_userId = null;
            m_userName = null;
            m_userType = null;
        }
    }
    // スピーカ一覧表
    //発言者リスト
    /**
     * The speaker list
     * The slot index is the stream number given to LiveOn, and null slots are skipped everywhere.
     * 発話者リスト
     */
    SpeakerData[] m_speakerList = null;

    // 予約者データ
    /**
     * One entry of the speech reservation list, matched by m_userID.
     */
    class ReserveData {
        String m_userID;
        String m_userName;

        public ReserveData(String userID, String userName) {
            m_userID = userID;
            m_userName = userName;
        }
    }
    ArrayList<ReserveData> m_reserveList = null;        // 予約データ

    //複数発言時の発言者IDの並び
    /**
     * 大規模会議 発話者のID
     * 大規模会議 LiveONコアからの情報通知順になる
     */
    private ArrayList<String> m_manySpeakerIdList = null;   // 同時発言可能者ID

    class TBMsgData {
        String m_userID;
        String m_userName;
        String m_msg;
        String m_time;

        public TBMsgData(String userID, String userName, String msg, String time) {
            m_userID = userID;
            m_userName = userName;
            m_msg = msg;
            m_time = time;
        }
    }
    // テキストボックス
    //テキストボックスのデータ
    /**
     * The list of text board history msg
     */
    ArrayList<TBMsgData> m_tbDataArray = null;
    /**
     * The list of message history msg
     */
    ArrayList<TBMsgData> m_msgDataArray = null;

    //テキストボックス最終セーブ位置。
    /**
     * The last history seek point
     */
    private int m_tbLastSave = 0;

    private String m_enterTime = "";

    private String m_msgTargetId = null;                // 1to1メッセージのTargetID保持用

    private boolean m_isReceiverRegistered = false;

    private HandlerThread m_manyMtgHandlerThread = null;
    // Many Meeting Handler
    private Handler m_manyMtgHandler = null;

    private HMDReceiver m_hmdReceiver = null;           // ヘッドセット関連
    /**
     * Flag hmd voice command is on
     */
    private boolean m_isHMDVoiceCommandOn = false;      // 音声認識中か
    /**
     * Show dialog list
     * Dialogs currently shown. The show methods add to it and deleteDialog removes from it.
     * Dialogs currently shown; the dialog handlers add and remove entries.
     * Stack of dialogs currently on screen, in the order they were shown, so the last element is
     * the topmost. Every show method appends to it, so it must be non-null before any dialog is
     * shown. Voice command 43 reads only the last element.
     */
    private LinkedList m_showDialogArray = null;

    private boolean m_isThroughMicErrDialog = false;

    //遠隔設定フラグ
    private boolean m_supportRemoteStg = false;         // 雲台設定をリモート先でサポートしているか

    /**
     * 大規模会議にてリモートマイク設定がされたことの記憶
     */
    private boolean m_manyMtgChangeMic = false;

    private View m_rwVCDummyView = null;
    private RWVoiceCommandReceiver m_rwVCReceiver = null;
    /**
     * Flag RealWear voice command is on
     */
    private boolean m_isRWVoiceCommandOn = false;       // 音声認識中か

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Created before super.onCreate so that m_controller is non-null for everything that
        // follows, including LogFileManager.init.
        m_controller = new ActivityController(this);
        super.onCreate(savedInstanceState);
        LogFileManager.init(this, m_controller);
        // Android requires this before setContentView; calling it afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);      // タイトルバー削除
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setBackgroundColor(0xff000000);
        m_handler = new Handler(Looper.getMainLooper());
        setDisplaySize();              // 縦横対応

        s_userAgent = getUserAgent();

        // Fragmentのインスタンス生成を監視するリスナーを追加
        getSupportFragmentManager().addFragmentOnAttachListener(this);

        // FrameLayout1 基礎レイアウト
        m_fBaseView = new FrameLayout(this) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);

                // Resizes only when the bounds really changed, and only after entering the room;
                // before that there is no content to resize.
                if (changed) {
                    if (m_controller.getLoginInfo().isEnter()) {
                        // layoutのサイズが確定された時に画面を再描画
                        setContentSize();
                    }
                }
            }
        };
        m_fBaseView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        m_fBaseView.setBackgroundColor(Color.WHITE);
        setContentView(m_fBaseView);

        /**
         * 下層固定フレームレイアウト
         */
        m_lContents = new LinearLayout(this);
        m_lContents.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.BOTTOM));
        m_lContents.setId(ID_MAINFRAME);
        m_lContents.setBackgroundColor(Color.WHITE);
        // Children added later draw on top. The order here (contents, menu, launcher, operation
        // menu, function icons, popup) is the stacking order, so do not reorder.
        m_fBaseView.addView(m_lContents);

        /**
         * メニュー等の半透明レイアウト
         */
        m_lMenu = new LinearLayout(this);
        m_lMenu.setBackgroundColor(Color.TRANSPARENT);
        m_fBaseView.addView(m_lMenu);
        m_lMenu.setVisibility(View.GONE);

        // 左下ランチャー
        m_fMenuIcon = new FrameLayout(this);
        m_fMenuIcon.setTag(TAG_MENU);
        m_fMenuIcon.setFocusable(true);
        m_fMenuIcon.setOnClickListener(this);
        m_fMenuIcon.setBackgroundResource(R.drawable.background_menu_icon);
        m_fBaseView.addView(m_fMenuIcon);
        m_fMenuIcon.setVisibility(View.GONE);

        // ランチャーアイコン
        ImageView iv = new ImageView(this);
        iv.setTag(TAG_IMAGE);
        iv.setImageResource(R.drawable.menu_open);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        m_fMenuIcon.addView(iv);

        // ランチャー右上通知アイコン
        TextView tv = new TextView(this);
        tv.setTag(TAG_NOTIFY);
        tv.setText("");
        tv.setBackgroundResource(R.drawable.notify_badge);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(getPixel(R.dimen.menu_badge_size),
                getPixel(R.dimen.menu_badge_size), Gravity.END);
        // Integer division: with a badge margin of 30px, the top margin is 10px and the end margin
        // is 15px.
        flp.setMargins(0, getPixel(R.dimen.menu_badge_margin) / 3, getPixel(R.dimen.menu_badge_margin) / 2, 0);
        tv.setLayoutParams(flp);
        m_fMenuIcon.addView(tv);
        tv.setVisibility(View.GONE);

        // 操作メニュー
        m_lOpMenuBase = new LinearLayout(this);
        m_fBaseView.addView(m_lOpMenuBase);
        m_lOpMenuBase.setVisibility(View.GONE);

        // 送話のみ等のアイコン群
        m_lFuncMenu = new FunctionMenuLayout(this);
        m_lFuncMenu.setOnFuncItemClickListener(this);
        m_lFuncMenu.setOnFuncMenuListener(this);
        m_lFuncMenu.setFuncMenuVisible(false);
        m_fBaseView.addView(m_lFuncMenu);

        /**
         * ポップアップ
         */
        m_fPopup = new PopupWindow(this);
        m_fPopup.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        m_fBaseView.addView(m_fPopup);
        m_fPopup.setPopupWindowListener(this);
        // INVISIBLE, not GONE, so the popup still takes part in layout while hidden.
        m_fPopup.setVisibility(View.INVISIBLE);         // 起動時は不可視

        // ポップアップFrame
        m_lPopupContent = new LinearLayout(this);
        m_lPopupContent.setId(ID_POPUP_WINDOW);
        m_lPopupContent.setBackgroundColor(getColorCode(R.color.grey100));

        // ポップアップ内容Viewを内包
        m_fPopup.setContent(m_lPopupContent);

        m_opMenuUsable = new ArrayList<>();

        // Needs every child above to be added already, because the per-orientation params are
        // applied to them.
        setLayoutParamsOnRotate(getDeviceOrientation());

        initLaunchingApp();
        checkPermissionInit();

        Intent intent = getIntent();
        // A VIEW intent is handled only on a fresh launch. When relaunched from recents, the old
        // intent is ignored and the controller restores from savedInstanceState instead.
        if (Intent.ACTION_VIEW.equals(intent.getAction())
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            processIntent(intent, true);
        } else {
            m_controller.onCreate(intent, savedInstanceState);
        }
        // Must follow controller.onCreate or processIntent. The dummy goes in at index 0, so it
        // sits below every other child.
        m_cameraView = m_controller.initCameraView();
        m_fBaseView.addView(m_cameraView.m_dummy, 0);

        /**
         * フローティングボタン権限取得用Launcher登録
         */
        m_floatingLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> m_controller.onAPShareFloatingPermissionResult(hasFloatingPermission())
        );

        /**
         * スクリーンキャプチャ権限取得用Launcher登録
         */
        m_screenCaptureLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> m_controller.onAPShareScreenCapturePermissionResult(result.getResultCode(), result.getData())
        );
    }

    /**
     * Fires only for fragments attached after the listener was added in onCreate.
     */
    @Override
    public void onAttachFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
        // Fragmentの生成をコントローラへ通知する
        m_controller.onAttachFragment(fragment);
    }

    @Override
    protected void onStart() {
        m_controller.onStart();
        super.onStart();
    }

    @Override
    protected void onResume() {

        LogFileManager.writeLogFile(2, getString(R.string.log_app_foreground, "MVC"), false);

        m_controller.onResume();
        super.onResume();
        m_isAppInTheBg = false;

        // Same condition as in onPause, so registration and unregistration of the HMD receiver
        // stay paired.
        if (Build.MODEL.equals("FHMD001") && AppModule.getBool(R.bool.HMD)) {
            registerHMDReceiver();
        }

        // レシーバ登録
        if (!m_isReceiverRegistered) {
            registerReceiver(m_receiver, m_iFilter);
            m_isReceiverRegistered = true;
        }

        // When resumed by scheme, the audio checks, room re-entry and pending screen changes below
        // are all skipped.
        if (!m_controller.getLoginInfo().isResumeByScheme()) {
            if (m_controller.getLoginInfo().isEnter()) {

                // オーディオフォーカスの状態を確認する
                int focusState = m_controller.getAudioInfo().getFocusState();
                // Transient focus loss only shows the restart error. Audio restarts only on full
                // loss or on gain; any other focus state restarts nothing.
                if (focusState != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && focusState != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {

                    if (m_controller.getAudioInfo().getFocusState() == AudioManager.AUDIOFOCUS_LOSS) {
                        // audio同期の為にresumeさせる
                        m_controller.restartAudio();
                    } else if (m_controller.getAudioInfo().getFocusState() == AudioManager.AUDIOFOCUS_GAIN) {
                        // Status 100 skips this restart. After a restart, a successful mic init
                        // removes the pending error dialog. A failed init shows the dialog held
                        // back earlier, using the permission message when the status is 102.
                        if (m_controller.getMicInitStatus() != AudioRecorder.STATE_INIT_SUCCESS) {
                            m_controller.restartAudio();
                            if (m_controller.getAudioInfo().isMicInit()) {
                                // audio生成が成功した時にエラーdialogを表示しているなら
                                if (m_audioErrDialog != null) {
                                    m_showDialogArray.remove(m_audioErrDialog);
                                    m_audioErrDialog.dismiss();
                                    m_audioErrDialog = null;
                                }
                            } else if (m_isThroughMicErrDialog) {
                                // audio生成に失敗し、非表示にしているエラーdialogを表示する
                                if (m_controller.getMicInitStatus() == AudioRecorder.STATE_INIT_PERMISSION_DENY) {
                                    showAudioResErrorDialog(AppModule.getStrings(R.string.permission_mic_err));
                                } else {
                                    showAudioResErrorDialog(AppModule.getStrings(R.string.audio_err_failed_init_mic));
                                }
                            }
                        }

                        // マイクは生成してもスピーカーは生成失敗していることがある
                        if (!m_controller.getAudioInfo().isMicInit() || !m_controller.getAudioInfo().isSpeakerInit()) {
                            m_controller.restartAudio();
                        }

                    }
                } else {
                    // エラーを表示する
                    showRestartErrorDialog();
                    if (m_controller.isPhoneCall()) {
                        LogFileManager.writeLogFile(1, getString(R.string.log_on_resume_during_call), false);
                    } else {
                        LogFileManager.writeLogFile(0, getString(R.string.log_audio_is_used_other_app), false);
                    }
                }
                // Cleared on every resume after entering, so a held-back mic error dialog is shown
                // at most once.
                m_isThroughMicErrDialog = false;

                // 再度Proximityセンサのリスナーを登録
                if (m_sListener == null) {
                    initProximitySensor();
                }

                // 再入室の場合
                if (m_controller.getLoginInfo().isReserveReEntry()) {
                    m_controller.getLoginInfo().setReserveReEntry(false);
                    LogFileManager.writeLogFile(2, getString(R.string.log_disconnect_network, -100), false);
                    reEntry();
                }

                enterRoomNotification();

                // 公開ライブ会議
                if (m_controller.isWebinarParticipant()) {
                    if (m_controller.getUserInfo().isMainUserExist()) {
                        m_handler.post(() -> m_ms.cancelWebinarLabel());
                    } else {
                        m_handler.post(() -> m_ms.dispWebinarLabel(getString(R.string.webinar_please_wait)));
                    }
                }

                // Once READ_PHONE_STATE is granted, the dialog asking for it is removed from the
                // queue and dismissed.
                if (PermissionUtils.check(MainActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                    if (m_phoneDialog != null) {
                        m_showDialogArray.remove(m_phoneDialog);
                        m_phoneDialog.dismiss();
                        m_phoneDialog = null;
                    }
                }
            }

            // A screen change made in the background takes precedence over the reserved fragment.
            // Only id 104 also reloads the saved document-share URL.
            if (m_changedFragmentWhileAppInBg > -1) {
                changeFragment(m_changedFragmentWhileAppInBg);

                if (m_changedFragmentWhileAppInBg == 104) {
                    loadSavedDsUrl();
                }

                m_changedFragmentWhileAppInBg = -1;
            } else if (m_controller.getReserveFragmentId() != -1) {
                // The last argument is true only when the expand target is this user and the
                // camera is opening.
                if (m_controller.getUserInfo().getUserId().equals(m_controller.getExpandReserveId()) && m_controller.isCameraOpening()) {
                    switchAndExpandView(m_controller.getReserveFragmentId(), m_controller.getExpandReserveId(), true);
                } else {
                    switchAndExpandView(m_controller.getReserveFragmentId(), m_controller.getExpandReserveId(), false);
                }
            }

            // If both a pending show and a pending removal exist, the popup is shown first and
            // then hidden.
            if (m_popupFragmentWhileAppInBg > -1) {
                showPopupWindow(m_popupFragmentWhileAppInBg, true);
                m_popupFragmentWhileAppInBg = -1;
            }

            if (m_popupRemoveWhileAppInBg) {
                hidePopupWindow(false);
                m_popupRemoveWhileAppInBg = false;
            }

        }

        // Runs even when resumed by scheme; once BLUETOOTH_CONNECT is granted, its error dialog is
        // removed.
        if (PermissionUtils.check(MainActivity.this, Manifest.permission.BLUETOOTH_CONNECT)) {
            if (m_btConnectErrDialog != null) {
                m_showDialogArray.remove(m_btConnectErrDialog);
                m_btConnectErrDialog.dismiss();
                m_btConnectErrDialog = null;
            }
        }

    }

    @Override
    protected void onPause() {

        LogFileManager.writeLogFile(2, getString(R.string.log_app_background, "MVC"), false);

        // The controller pauses before the framework does, mirroring onResume, where it resumes
        // first.
        m_controller.onPause();

        super.onPause();
        m_isAppInTheBg = true;

        if (Build.MODEL.equals("FHMD001") && AppModule.getBool(R.bool.HMD)) {

            // Voice recognition is stopped before the HMD receiver is unregistered.
            if (m_isHMDVoiceCommandOn) {
                setRecognizingVoiceCommand(false);
            }
            unregisterHMDReceiver();
        }

        // The flag is cleared so the next onResume registers the receiver again.
        if (m_isReceiverRegistered) {
            unregisterReceiver(m_receiver);
            m_isReceiverRegistered = false;
        }

        if (m_sListener != null) {
            unsetProximitySensor();
        }
        cancelToast();
    }

    @Override
    protected void onStop() {
        m_controller.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (m_controller.getLoginInfo().isEnter()) {
            m_liveon.term();
            m_ms.infoAccessorClear();
            m_controller.liveOnTerm();
        } else if (m_ms != null) {
            m_ms.infoAccessorClear();
        }

        if (Build.MODEL.equals("FHMD001") && AppModule.getBool(R.bool.HMD)) {
            unregisterHMDReceiver();
            m_isHMDVoiceCommandOn = false;
        }
        if (m_controller.isAvailableRealWearVoiceCommand()) {
            unregisterVoiceCommand();
            m_isRWVoiceCommandOn = false;
            m_vcModeTextView = null;
        }
        getSupportFragmentManager().removeFragmentOnAttachListener(this);

        m_lPopupContent.removeAllViews();
        m_fPopup.removeAllViews();
        m_lFuncMenu.removeAllFunctionMenuItem();
        m_opMenuUsable.clear();
        m_lOpMenuBase.removeAllViews();
        m_fMenuIcon.removeAllViews();
        m_lMenu.removeAllViews();
        m_lContents.removeAllViews();
        m_fBaseView.removeAllViews();

        m_cameraView = null;
        m_lPopupContent = null;
        m_fPopup = null;
        m_lFuncMenu = null;
        m_opMenuUsable = null;
        m_lOpMenuBase = null;
        m_fMenuIcon = null;
        m_lMenu = null;
        m_lContents = null;
        m_fBaseView = null;

        m_showDialogArray = null;

        LogFileManager.writeLogFile(2, getString(R.string.log_app_terminate, "MVC"), false);
        LogFileManager.finishRecord();
        setCallLogoutTimer(0);
        quitWorkerThread();
        m_controller.onDestroy();
        m_controller = null;
        m_handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        m_controller.onNewIntent(intent);
        super.onNewIntent(intent);
        if (intent.getAction() == null) {
            return;
        }
        if (intent.getAction().equals(Intent.ACTION_VIEW)) {
            processIntent(intent, false);
        } else {
            if (intent.getIntExtra("changeFragment", -1) != -1) {
                changeFragment(intent.getIntExtra("changeFragment", -1));
            }
            m_controller.getLoginInfo().setResumeByScheme(false);
        }
    }

    private void processStartup() {
        String useService = AppModule.prefReader("URL", "UseService");
        String urlIndex = AppModule.prefReader("URL", "UrlIndex");
        int serviceNo;
        if (useService == null) {
            // 旧形式の設定からの移行シーケンス
            boolean isUseService;
            if (urlIndex == null || "0".equals(urlIndex)) {
                isUseService = true;
            } else {
                isUseService = false;
            }
            prefWriter("URL", "UseService", String.valueOf(isUseService));
            String key = null;
            if (!isUseService) {
                key = AppModule.prefReader("URL", urlIndex);
            }
            ArrayList<String> tmp = new ArrayList<String>();
            for (int i = 0; ; i++) {
                String url = AppModule.prefReader("URL", Integer.toString(i));
                if (url == null) {
                    break;
                }
                if (i != 0) {
                    tmp.add(url);
                }
                AppModule.prefWriter("URL", Integer.toString(i), null);
            }
            Collections.reverse(tmp);
            for (int j = 0; j < tmp.size(); j++) {
                AppModule.prefWriter("URL", String.valueOf(j), tmp.get(j));
            }
            if (isUseService) {
                urlIndex = null;
            } else {
                urlIndex = String.valueOf(tmp.indexOf(key));
            }
            AppModule.prefWriter("URL", "UrlIndex", urlIndex);
            if (urlIndex == null) {
                changeFragment(102);
                return;
            }
        }
        useService = AppModule.prefReader("URL", "UseService");
        if ("true".equals(useService) || "false".equals(useService)) {
            serviceNo = !Boolean.parseBoolean(useService) ? 2 : 0;
        } else {
            serviceNo = Integer.parseInt(useService);
        }
        switch (serviceNo) {
            case 0:
                m_url = getString(R.string.url_set_preset_url);
                break;
            case 1:
                m_url = getString(R.string.url_set_entry_url);
                break;
            case 2:
                if (urlIndex == null) {
                    changeFragment(101);
                    return;
                }
                m_url = AppModule.prefReader("URL", urlIndex);
                break;
            default:
                changeFragment(101);
                return;
        }
        urlSetAndParse(m_url);
        changeFragment(102);
    }

    private void processIntent(Intent intent, boolean isBackground) {
        // ステータスダイアログを閉じてる
        if (m_statusDialog != null && m_statusDialog.isShowing()) {
            m_statusDialog.dismiss();
            m_statusDialog = null;
        }
        Uri uri = IntentUtils.getIntentUri(intent);
        Map<String, String> pParam = IntentUtils.parseUriParameters(uri);
        if (pParam != null) {
            boolean isRequiredCheck;

            try {
                isRequiredCheck = IntentUtils.checkParameters(pParam);
            } catch (IntentUtils.ModeException e) {
                showModeErrorDialog(pParam);
                if (AppModule.getBool(R.bool.ARPATIO)) {
                    launchCollaborationApp(pParam, "errorUrl");
                }
                return;
            }

            String mode = pParam.get("mode");
            if (TextUtils.isEmpty(mode)) {
                mode = "enter";
            }

            if ("enter".equals(mode) && !m_controller.getLoginInfo().isEnter()) {
                LogFileManager.startRecord();
            }
            if (!isRequiredCheck) {
                pParam.put("pw", makeMaskPassword(pParam));
                LogFileManager.writeLogFile(0, getString(R.string.log_scheme_param_no_required, pParam), false);
                failureSchemeStartup(pParam);
                if (AppModule.getBool(R.bool.ARPATIO)) {
                    launchCollaborationApp(pParam, "errorUrl");
                }
                if ("enter".equals(mode) && !m_controller.getLoginInfo().isEnter()) {
                    LogFileManager.finishRecord();
                }
                return;
            }
            if (!m_controller.getLoginInfo().isEnter() && m_lPopupContent.getVisibility() == View.VISIBLE) {
                hidePopupWindow(false);
            }
            int processMode = -1;
            LogFileManager.writeLogFile(2, getString(R.string.log_scheme_mode, mode), false);
            switch (mode) {
                case "login":
                    processMode = 0;
                    break;
                case "schedule":
                    processMode = 1;
                    break;
                case "enter":
                    processMode = 2;
                    break;
                case "leave":
                    processMode = 3;
                    break;
                case "shutdown":
                    processMode = 4;
                    break;
                case "setting":
                    processMode = 5;
                    break;
                case "start":
                    processMode = 6;
                    break;
            }
            switch (processMode) {
                case 0:
                case 1:
                    directWebLoad(pParam);
                    break;
                case 2:
                    if (AppModule.getBool(R.bool.ARPATIO) && m_controller.getLoginInfo().isReConnecting()) {
                        launchCollaborationApp(pParam, "errorUrl");
                    } else {
                        directEntry(pParam);
                    }
                    break;
                case 3:
                    m_controller.getLoginInfo().setLaunchParam(pParam);
                    if (m_controller.getLoginInfo().isEnter()) {
                        liveOnLogout();
                    } else {
                        if (isBackground) {
                            processStartup();
                        }
                    }
                    break;
                case 4:
                    m_controller.getLoginInfo().setLaunchParam(pParam);
                    if (m_controller.getLoginInfo().isEnter()) {
                        if (m_controller.getLoginInfo().isSchemeLogin()) {
                            liveOnLogout();
                        }
                    } else {
                        if (AppModule.getBool(R.bool.ARPATIO)) {
                            launchCollaborationApp(pParam, "completeUrl");
                            finish();
                        } else {
                            if (isBackground) {
                                processStartup();
                            }
                        }
                    }
                    break;
                case 5:
                    if (!AppModule.getBool(R.bool.ARPATIO)) {
                        showModeErrorDialog(pParam);
                        break;
                    }
                    if (m_controller.getLoginInfo().isReConnecting() || !m_controller.getLoginInfo().isSchemeLogin() && m_controller.getLoginInfo().isEnter()) {
                        break;
                    }
                    if (!m_controller.getLoginInfo().isEnter()) {
                        processStartup();
                        break;
                    }
                    String completeUrl = pParam.get("completeUrl");
                    if (!TextUtils.isEmpty(completeUrl)) {
                        // 繋ぎっぱなしでもcompleteUrlだけは使いたいので、ここで登録
                        m_controller.getLoginInfo().setLaunchParam(pParam);
                    }
                    String micStatus = pParam.get("mic");
                    if (!TextUtils.isEmpty(micStatus)) {
                        if (!setMicOn(micStatus.equals("on"))) {
                            launchCollaborationApp(pParam, "errorUrl");
                            break;
                        }
                    }
                    String speakerStatus = pParam.get("speaker");
                    if (!TextUtils.isEmpty(speakerStatus)) {
                        if (!setSpeakerOn(speakerStatus.equals("on"))) {
                            launchCollaborationApp(pParam, "errorUrl");
                            break;
                        }
                    }
                    String camInit = pParam.get("caminit");
                    if (!TextUtils.isEmpty(camInit)) {
                        m_controller.getLoginInfo().setCameraInitOn(true);
                        if (getCameraMode() == 0) {
                            setCameraType(getCameraFacing());
                            break;
                        } else {
                            m_controller.requestPermissionUsb();
                            break;
                        }
                    } else {
                        launchCollaborationApp(pParam, "completeUrl");
                        break;
                    }
                default:
                    if (isBackground) {
                        processStartup();
                    }
                    break;
            }
        } else {
            if (isBackground) {
                processStartup();
            }
        }
    }

    private void directEntry(Map<String, String> pParam) {
        if (m_controller.getLoginInfo().isEnter()) {
            m_controller.getLoginInfo().setResumeByScheme(true);
            showModalProgressBar(getString(R.string.waiting_msg));
            Thread thread = new Thread(() -> {
                while (m_isAppInTheBg) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ex) {
                        Logger.e("onNewIntent : Interrupted Exception(" + ex.getMessage() + ".");
                    }
                }
                m_handler.post(() -> {
                    if (m_controller.getLoginInfo().isEnter()) {
                        liveOnLogout();
                    }
                    m_handler.postDelayed(() -> {
                        LogFileManager.startRecord();
                        loginByScheme(pParam);
                    }, 100);
                });
            });
            thread.start();
        } else {
            loginByScheme(pParam);
        }
    }

    private void loginByScheme(Map<String, String> pParam) {
        LogFileManager.writeLogFile(2, getString(R.string.log_login_process_start, getString(R.string.log_value_scheme)), false);
        urlSetAndParse(pParam.get("url"));
        m_controller.getUserInfo().setUserId(pParam.get("id"));
        m_controller.getUserInfo().setPassword(pParam.get("pw"));
        m_controller.getUserInfo().setUserName(pParam.get("nm"));
        m_controller.getLoginInfo().setLoggingIn(true);
        m_controller.getLoginInfo().setSchemeLogin(true);
        m_controller.getLoginInfo().setLaunchParam(pParam);
        m_controller.getRoomInfo().setCallTopRoomId(pParam.get("t"));
        m_controller.getRoomInfo().setCallRoomId(pParam.get("r"));
        Thread t = new Thread(() -> {
            runOnUiThread(() -> {
                showModalProgressBar(getString(R.string.waiting_msg));
            });
            boolean result = new XMLParser(getString(R.string.url_login_parse, m_url, m_controller.getUserInfo().getUserId(), m_controller.getRoomInfo().getCallTopRoomId(), m_controller.getRoomInfo().getCallRoomId()), m_controller).parse();
            runOnUiThread(() -> {
                int status;
                if (!result) {
                    status = -1;
                } else {
                    status = Integer.parseInt(m_controller.getShareInfo().getCommonIncInfo().get("status"));
                }
                if (status != 0) {
                    LogFileManager.writeLogFile(0, getString(R.string.log_fail_parse_xml, status), false);
                    hideModalProgressBar();
                    m_controller.getLoginInfo().setLoggingIn(false);
                    dispParseFailureDialog(status);
                    if (AppModule.getBool(R.bool.ARPATIO)) {
                        launchCollaborationApp(pParam, "errorUrl");
                    }
                } else {
                    m_controller.loginByScheme(pParam);
                    LogFileManager.writeLogFile(2, getString(R.string.log_parse_xml_success), false);
                    prepare();
                    setParameterSettings(pParam);
                    changeFragment(103);
                    Thread thread = new Thread(this::liveOnLogin);
                    thread.start();
                }
            });
        });
        t.start();
    }

    private void directWebLoad(Map<String, String> pParam) {
        String mode = pParam.get("mode");
        String url = null;
        if ("login".equals(mode)) {
            url = getString(R.string.url_presence_forward, pParam.get("url"), getString(R.string.url_presence_forward_login), pParam.get("id"), LiveOnUtils.makeAuthKey(pParam.get("id"), pParam.get("pw")), pParam.get("nm"));
        } else if ("schedule".equals(mode)) {
            url = getString(R.string.url_presence_forward, pParam.get("url"), getString(R.string.url_presence_forward_schedule), pParam.get("id"), LiveOnUtils.makeAuthKey(pParam.get("id"), pParam.get("pw")), pParam.get("nm"));
        }

        if (TextUtils.isEmpty(url)) {
            if (m_fm.findFragmentById(ID_MAINFRAME) == null) {
                processStartup();
            }
        } else {
            if (m_controller.getLoginInfo().isEnter()) {
                m_controller.getLoginInfo().setResumeByScheme(true);
                liveOnLogout();
            }
            String finalUrl = url;
            m_handler.post(() -> {
                if (isFragmentActive(102)) {
                    m_wf.loadWebView(pParam.get("url"), finalUrl);
                } else {
                    if (m_wf == null) {
                        m_wf = new WebFragment();
                    }
                    m_wf.setBundleData(pParam.get("url"), finalUrl);
                    m_fm.beginTransaction().replace(ID_MAINFRAME, m_wf, null).commit();
                }
            });
        }
    }

    @Override
    public void launchCollaborationApp(Map<String, String> pParam, String key) {
        Intent intent = IntentUtils.createCollaboAppRes(pParam, key);
        if (intent != null) {
            try {
                startActivity(intent);
                if (AppModule.getBool(R.bool.ARPATIO) && "shutdown".equals(pParam.get("mode"))) {
                    finish();
                }
                LogFileManager.writeLogFile(2, getString(R.string.log_start_collabo_app), false);
                return;
            } catch (Exception e) {
                LogFileManager.writeLogFile(0, getString(R.string.log_fail_start_collabo_app), false);
                if (AppModule.getBool(R.bool.ARPATIO)) {
                    if ("shutdown".equals(pParam.get("mode"))) {
                        finishAfterShowErrDialog(getString(R.string.login_error_parameter_invalid, 100));
                    } else {
                        showErrDialog(getString(R.string.login_error_parameter_invalid, 100));
                    }
                    return;
                }
            }
        }
        if (AppModule.getBool(R.bool.ARPATIO)) {
            if ("shutdown".equals(pParam.get("mode"))) {
                finish();
            }
        } else if (key.equals("normal")) {
            Uri uri;
            if (Integer.parseInt(m_controller.getRoomInfo().getCallTopRoomId()) < 0) {
                uri = Uri.parse(m_url + "/call.php?error=-10");
            } else {
                uri = Uri.parse(m_url + "/accept_url.php?msg=1");
            }
            Intent bIntent = new Intent(Intent.ACTION_VIEW, uri);
            bIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            try {
                startActivity(bIntent);
            } catch (Exception e) {
                Intent bIntent2 = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(bIntent2);
                } catch (Exception e2) {
                    LogFileManager.writeLogFile(0, getString(R.string.log_fail_start_browser_app), false);
                }
            }
            return;
        }
        if (m_fm.findFragmentById(ID_MAINFRAME) == null) {
            processStartup();
        }
    }

    private void failureSchemeStartup(Map<String, String> pParam) {
        showAlertDialog(getString(R.string.login_error_parameter_invalid, LiveOn.PARAM_ERROR_FOR_URL_SCHEME), (di, i) -> {
            if (!TextUtils.isEmpty(pParam.get("scheme")) && !AppModule.getBool(R.bool.ARPATIO)) {
                launchCollaborationApp(pParam, "error_param");
            }
            if (m_fm.findFragmentById(ID_MAINFRAME) == null) {
                processStartup();
            }
        });
    }

    private void showModeErrorDialog(Map<String, String> pParam) {
        showAlertDialog(getString(R.string.intent_error_incompatible, getString(R.string.app_name)), (di, i) -> {
            if (!TextUtils.isEmpty(pParam.get("scheme")) && !AppModule.getBool(R.bool.ARPATIO)) {
                launchCollaborationApp(pParam, "error_param");
            }
            if (m_fm.findFragmentById(ID_MAINFRAME) == null) {
                processStartup();
            }
        });
    }

    /**
     * アプリ立ち上げ時の処理
     * <p>
     * Activityが初回生成された場合に必要な処理を分離．
     */
    private void initLaunchingApp() {
        m_fm = getSupportFragmentManager();
        m_snackbar = Snackbar.make(findViewById(R.id.main), "", Snackbar.LENGTH_SHORT);

        makeModalProgressBar();

        m_receiver = new Receiver(this, m_controller);
        if (Build.MODEL.equals("FHMD001") && AppModule.getBool(R.bool.HMD)) {
            m_hmdReceiver = new HMDReceiver(getApplicationContext(), this);
        }
        if (m_controller.isAvailableRealWearVoiceCommand()) {
            makeVCModeTextView();
            m_rwVCReceiver = new RWVoiceCommandReceiver(getApplicationContext(), this);
        }

        m_showDialogArray = new LinkedList();

        m_iFilter = new IntentFilter();
        m_iFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        m_iFilter.addAction(Intent.ACTION_SHUTDOWN);
        if (m_liveon == null) {
            m_liveon = LiveOn.getInstance(this);
        }
    }

    /**
     * リソースからピクセル値を取得する
     *
     * @param id リソースID
     * @return IDに対応するピクセル値
     */
    private int getPixel(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    /**
     * フロートの値でリソースを取得する
     *
     * @param id リソースID
     * @return IDに対応するピクセル値
     */
    private float getPixelFloat(int id) {
        return getResources().getDimension(id);
    }

    /**
     * リソースからカラーコードを取得する
     *
     * @param id リソースID
     * @return カラーコード
     */
    private int getColorCode(int id) {
        return getResources().getColor(id, getTheme());
    }

    /**
     * プレゼンス・エントリのURLを設定
     * <p>
     * ・プレゼンスのURLは、末尾が "/" で終わる場合は "/" をカットする
     * ・パスの末尾がファイル名の場合は、ファイル名をカットする
     *
     * @param url エントリURL
     */
    private void urlSetAndParse(String url) {
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        Uri entryUri = Uri.parse(url);
        String entryPath = entryUri.getPath();
        if (entryPath != null) {
            if (entryPath.lastIndexOf(".") > entryPath.lastIndexOf("/")) {
                entryPath = entryPath.substring(0, entryPath.lastIndexOf("/"));
                m_url = entryUri.getScheme() + "://" + entryUri.getAuthority() + entryPath;
                return;
            }
        }
        m_url = url;
    }

    /**
     * UserAgentを取得
     *
     * @return userAgent(失敗時はMozilla相当)
     */
    private String getUserAgent() {
        WebSettings wSettings = new WebView(this).getSettings();
        String userAgent = wSettings.getUserAgentString();
        if (userAgent.length() == 0) {
            Logger.e("MainActivity", "Failed to get userAgent");

            String language = Locale.getDefault(Locale.Category.DISPLAY).toString();
            userAgent = "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + language + "; " + Build.DEVICE + "/" + Build.MODEL + ") AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
        }

        return userAgent;
    }

    private void registerHMDReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fujitsu.wearable.actionoperate.INDICATION");// 物理キー受付
        filter.addAction("com.fujitsu.wearable.hmd.dominanteyesetting.CHANGE_DOMINANT_EYE");// 利き目変更
        registerReceiver(m_hmdReceiver, filter);

        Intent intent = new Intent("com.fujitsu.wearable.actionoperate.REQUEST");
        intent.putExtra("Command", (short) 0x0801);
        intent.putExtra("PackageName", getPackageName());
        sendBroadcast(intent);
    }

    // HMD
    private void unregisterHMDReceiver() {
        // The request broadcast is sent before the receiver is unregistered.
        Intent intent = new Intent("com.fujitsu.wearable.actionoperate.REQUEST");
        intent.putExtra("Command", (short) 2065);
        intent.putExtra("PackageName", getPackageName());
        sendBroadcast(intent);
        try {
            // unregisterReceiver throws when the receiver is not registered. That case is only
            // logged, so teardown continues.
            unregisterReceiver(m_hmdReceiver);
        } catch (RuntimeException re) {
            Logger.e("receiver is not unregistered: " + re.toString());
        }
    }

    // RealWear(VoiceCommand)
    private void registerRWVoiceCommandReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.realwear.wearhf.intent.action.OVERRIDE_COMMANDS");
        filter.addAction("com.realwear.wearhf.intent.action.SPEECH_EVENT");
        registerReceiver(m_rwVCReceiver, filter);
    }

    private void registerRWVoiceCommand() {
        registerRWVoiceCommandReceiver();
        // The receiver is registered at once, but the dummy view is created and attached later on
        // m_handler. unregisterVoiceCommand removes it and sets it to null.
        m_handler.post(() -> {
            // The voice commands are registered through the content description of a dummy view
            m_rwVCDummyView = new View(this);
            StringBuilder sb = new StringBuilder();
            // The commands follow "hf_add_commands:" and are separated by "|", with no separator
            // after the last one. The zoom level entries cover 1 to 10.
            sb.append("hf_add_commands:")
                    .append(getString(R.string.rw_vc_main_screen)).append("|")
                    .append(getString(R.string.rw_vc_document_sharing)).append("|")
                    .append(getString(R.string.rw_vc_text_box)).append("|")
                    .append(getString(R.string.rw_vc_message)).append("|")
                    .append(getString(R.string.rw_vc_application_sharing)).append("|")
                    .append(getString(R.string.rw_vc_questionnaire)).append("|")
                    .append(getString(R.string.rw_vc_mic_off)).append("|")
                    .append(getString(R.string.rw_vc_mic_on)).append("|")
                    .append(getString(R.string.rw_vc_speaker_off)).append("|")
                    .append(getString(R.string.rw_vc_speaker_on)).append("|")
                    .append(getString(R.string.rw_vc_member_list)).append("|")
                    .append(getString(R.string.rw_vc_settings)).append("|")
                    .append(getString(R.string.rw_vc_exit)).append("|")
                    .append(getString(R.string.rw_vc_before_page)).append("|")
                    .append(getString(R.string.rw_vc_next_page)).append("|")
                    .append(getString(R.string.rw_vc_before_file)).append("|")
                    .append(getString(R.string.rw_vc_next_file)).append("|")
                    .append(getString(R.string.rw_vc_start_speech)).append("|")
                    .append(getString(R.string.rw_vc_speech_reservation)).append("|")
                    .append(getString(R.string.rw_vc_speech_cancel)).append("|")
                    .append(getString(R.string.rw_vc_waiting_list)).append("|")
                    .append(getString(R.string.rw_vc_speaker_list)).append("|")
                    .append(getString(R.string.rw_vc_stop_speech)).append("|")
                    .append(getString(R.string.rw_vc_expand_self_view)).append("|")
                    .append(getString(R.string.rw_vc_contract_self_view)).append("|")
                    .append(getString(R.string.rw_vc_zoom_in)).append("|")
                    .append(getString(R.string.rw_vc_zoom_out)).append("|")
                    .append(getString(R.string.rw_vc_exposure_up)).append("|")
                    .append(getString(R.string.rw_vc_exposure_down)).append("|")
                    .append(getString(R.string.rw_vc_white_balance_auto)).append("|")
                    .append(getString(R.string.rw_vc_white_balance_incandescent)).append("|")
                    .append(getString(R.string.rw_vc_white_balance_fluorescent)).append("|")
                    .append(getString(R.string.rw_vc_white_balance_daylight)).append("|")
                    .append(getString(R.string.rw_vc_white_balance_cloudy)).append("|")
                    .append(getString(R.string.rw_vc_white_balance_shade)).append("|")
                    .append(getString(R.string.rw_vc_exposure_minus, "2")).append("|")
                    .append(getString(R.string.rw_vc_exposure_minus, "1")).append("|")
                    .append(getString(R.string.rw_vc_exposure, "0")).append("|")
                    .append(getString(R.string.rw_vc_exposure, "1")).append("|")
                    .append(getString(R.string.rw_vc_exposure, "2")).append("|")
                    .append(getString(R.string.rw_vc_zoom_level, 1)).append("|")
                    .append(getString(R.string.rw_vc_zoom_level, 2)).append("|")
                    .append(getString(R.string.rw_vc_zoom_level, 3)).append("|")
                    .append(getString(R.string.rw_vc_zoom_level, 4)).append("|")
                    .append(getString(R.string.rw_vc_zoom_level, 5)).append("|")
                    .append(getString(R.string.rw_vc_zoom_level, 6)).append("|")
                    .append(getString(R.string.rw_vc_zoom_level, 7)).append("|")
                    .append(getString(R.string.rw_vc_zoom_level, 8)).append("|")
                    .append(getString(R.string.rw_vc_zoom_level, 9)).append("|")
                    .append(getString(R.string.rw_vc_zoom_level, 10)).append("|")
                    .append(getString(R.string.rw_vc_volume_up)).append("|")
                    .append(getString(R.string.rw_vc_volume_down)).append("|")
                    .append(getString(R.string.rw_vc_light_on)).append("|")
                    .append(getString(R.string.rw_vc_light_off)).append("|")
                    .append(getString(R.string.rw_vc_ok)).append("|")
                    .append(getString(R.string.rw_vc_close))
            ;

            m_rwVCDummyView.setContentDescription(sb);
            m_fBaseView.addView(m_rwVCDummyView);
        });
    }

    private void unregisterVoiceCommand() {
        unregisterRWVoiceCommandReceiver();
        m_fBaseView.removeView(m_rwVCDummyView);
        m_rwVCDummyView = null;
    }

    private void unregisterRWVoiceCommandReceiver() {
        try {
            // A failed unregister is logged to the log file instead of being thrown.
            unregisterReceiver(m_rwVCReceiver);
        } catch (RuntimeException re) {
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_rw_vc_fail_stop_recognize_vc), false);
        }
    }

    // FunctionMenu
    private void changeDocShare() {
        // Category 1 skips the switch and only sends the start request. Otherwise a non-owner in
        // flat mode before doc share has started gets a toast and nothing is sent.
        if(m_controller.getRoomInfo().getCategory() != 1) {
            if ((m_controller.getShareInfo().isAvailableFlatMode()) &&
                    !m_controller.getUserInfo().isOwner() && !m_controller.getShareInfo().isStartedDocShare()) {
                LogFileManager.writeLogFile(0,
                        getString(R.string.log_menu_ds_icon_tapped_no_operation_right), false);
                dispToast(getString(R.string.doc_share_no_authority), 0, 0);
                return;
            }
            LogFileManager.writeLogFile(2, getString(R.string.log_menu_ds_icon_tapped), false);

            changeFragment(104);
        }
        sendStartDocShare();
    }

    private void changeTextBox() {
        // The badge is cleared before switching. The follow-up in changeFragment clears it again
        // once 106 is shown.
        dispNotifyBadgeOnMenu(106, false);
        changeFragment(106);
    }

    private void changeMessage() {
        dispNotifyBadgeOnMenu(108, false);
        changeFragment(108);
    }

    private void changeQuestion() {
        // Owners and main users always open 111. Other users can open it only when the
        // questionnaire mode is 3.
        if (!m_controller.getUserInfo().isOwner() && !m_controller.getUserInfo().isMainUser()) {
            if (m_quesShareInfo.getQuesMode() == 3) {
                LogFileManager.writeLogFile(2, getString(R.string.log_menu_question_icon_tapped), false);
                changeFragment(111);
            } else {
                LogFileManager.writeLogFile(0, getString(R.string.log_menu_question_icon_tapped_no_issue), false);
                dispToast(getString(R.string.question_not_issue), 0, 0);
            }
        } else {
            LogFileManager.writeLogFile(2, getString(R.string.log_menu_question_icon_tapped), false);
            changeFragment(111);

        }
    }

    private void changeFragment(int num){
        // While in the background nothing is committed. Only the latest requested id is kept, so a
        // later call overwrites an earlier one. Any pending reservation is dropped.
        if (m_isAppInTheBg) {
            m_changedFragmentWhileAppInBg = num;
            m_controller.setExpandReserveId(null);
            m_controller.setReserveFragmentId(-1);
            return;
        }

        FragmentTransaction ft = m_fm.beginTransaction();

        // An already active fragment returns before any replace. None of the UI-thread follow-up
        // runs either, so no menu hiding, badge clearing or popup restore happens.
        if (isFragmentActive(num)) {
            return;
        }

        switch (num) {
            case 101:
                // 101 always gets a new ConnectionSetFrag. The other ids reuse their cached
                // instance and create it only on first use.
                ft.replace(1001, new ConnectionSetFrag(), "tagFragConnect");
                break;
            case 102:
                if (m_wf == null) {
                    m_wf = new WebFragment();
                }
                // setFragmentBundle handles only 102, 103 and 104. For the other ids it sets
                // nothing.
                setFragmentBundle(102);
                ft.replace(1001, m_wf, null);
                break;
            case 103:
                if (m_ms == null) {
                    m_ms = new MainScreen();
                }
                setFragmentBundle(103);
                ft.replace(1001, m_ms, null);
                // 103 goes onto the back stack only before the room is entered, so back returns
                // from it to the fragment it replaced.
                if (!m_controller.getLoginInfo().isEnter()) {
                    ft.addToBackStack("web");
                }
                break;
            case 104:
                if (m_dsf == null) {
                    m_dsf = new DocShareFragment();
                }
                setFragmentBundle(104);
                ft.replace(1001, m_dsf, null);
                break;
            case 106:
                if (m_tb == null) {
                    m_tb = new TextBox();
                }
                setFragmentBundle(106);
                ft.replace(1001, m_tb, null);
                break;
            case 108:
                if (m_msg == null) {
                    m_msg = new MessageFrag();
                }
                setFragmentBundle(108);
                ft.replace(1001, m_msg, null);
                break;
            case 110:
                if (m_apf == null) {
                    m_apf = new APShareFragment();
                }
                setFragmentBundle(110);
                ft.replace(1001,m_apf,null);
                break;
            case 111:
                if (m_qf == null) {
                    m_qf = new QuestionnaireFrag();
                }
                setFragmentBundle(111);
                ft.replace(1001, m_qf, null);
                break;
            case 113:
                // WEBINARここから
                if (m_controller.isWebinarParticipant()) {
                    if (m_wbd == null) {
                        m_wbd = new WhiteBoardFragment();
                    }
                    ft.replace(1001, m_wbd, null);
                }
                // WEBINARここまで
                break;
            case 198:
                if (m_set == null) {
                    m_set = new Settings();
                }
                setFragmentBundle(198);
                ft.replace(1001,m_set,null);
                break;
        }

        // Captured before the commit, while 108 may still be the active fragment. Leaving 108 for
        // any other id hides the message menu item unless messages are available or the user is a
        // webinar participant.
        final boolean deleteNoticeIcon = isFragmentActive(108)
                && (num != 108);
        runOnUiThread(() -> {
            hideFuncMenu();
            if (deleteNoticeIcon) {
                if(!m_controller.getShareInfo().isAvailableMessage()
                        && !m_controller.isWebinarParticipant()) {
                    m_lMenu.findViewById(R.id.message).setVisibility(View.GONE);
                }
            }
            if (isFragmentActive(112)) {
                hidePopupWindow(false);
            }
        });

        ft.commit();

        // The follow-up runs only after entering the room. It reopens a popup that
        // forcedIndication recorded in m_currentPopupId, then resets that id to -1 so the popup
        // comes back once at most.
        runOnUiThread(() -> {
            if(!m_controller.getLoginInfo().isEnter()) {
                return;
            }
            if(num == 104)
            {
                if (!m_controller.getShareInfo().isAvailableDocShare()) {
                    (m_lMenu.findViewById(R.id.docshare)).setVisibility(View.VISIBLE);
                }
                setFuncMenuItem(104);
                // Popup 105 comes back only with operation right or draw-all, and only in draw
                // view mode. The id is cleared even when the popup is not shown.
                if (m_currentPopupId == 105) {
                    if(m_controller.getShareInfo().isOperationRight() || isDocShareDrawAll()) {
                        if (m_controller.getShareInfo().isDrawViewMode()) {
                            showPopupWindow(105, false);
                        }
                    }
                    m_currentPopupId = -1;
                }
            }
            else if(num == 106)
            {
                setFuncMenuItem(106);
                dispNotifyBadgeOnMenu(106,false);
                if(!m_controller.getShareInfo().isAvailableTextBox()) {
                    (m_lMenu.findViewById(R.id.textbox)).setVisibility(View.VISIBLE);
                }
                if (m_currentPopupId == 107) {
                    showPopupWindow(107, false);
                    m_currentPopupId = -1;
                }
                // Opening 106 marks the text box as started.
                m_controller.getShareInfo().setStartedTextBox(true);
            }
            else if(num == 108)
            {
                dispNotifyBadgeOnMenu(108,false);
                if(!m_controller.getShareInfo().isAvailableMessage()) {
                    (m_lMenu.findViewById(R.id.message)).setVisibility(View.VISIBLE);
                }
                if(m_currentPopupId == 109) {
                    if(m_msgTargetId != null) {
                        setMsgTargetAndDisp(m_msgTargetId,false);
                    }
                    m_currentPopupId = -1;
                }
            }
            else if(num == 111) {
                dispNotifyBadgeOnMenu(111,
                        false);
            }
        });
    }

    private void setFragmentBundle(int num) {
        switch (num) {
            case 102:
                m_wf.setBundleData(null, null);
                break;
            case 103:
                m_ms.setBundleData(m_maxVideoCnt, m_speakerRemoteCnt);
                break;
            case 104:
                String dsUrl = m_controller.getShareInfo().getDocShareUploadUrl();
                // When no upload URL is known, it falls back to the base URL. For example, m_url
                // "X" gives "X/uploader/".
                if (TextUtils.isEmpty(dsUrl)) {
                    dsUrl = m_url + "/uploader/";
                }
                m_dsf.setBundleData(dsUrl);
                break;
        }
    }

    private void forcedIndication(int changedFragmentId) {
        // If the target is already showing, nothing changes. In the background the reservation is
        // still cleared, so it is not applied again.
        if (isFragmentActive(changedFragmentId)) {
            if (m_isAppInTheBg) {
                m_controller.setExpandReserveId(null);
                m_controller.setReserveFragmentId(-1);
            }
            return;
        }

        // This is posted before changeFragment posts its follow-up. The main thread runs them in
        // order, so m_currentPopupId is already set when the follow-up reads it to reopen the
        // popup.
        runOnUiThread(() -> {
            if (isFragmentActive(105)) {
                m_currentPopupId = 105;
                hidePopupWindow(true);
            } else if (isFragmentActive(107)) {
                m_currentPopupId = 107;
                hidePopupWindow(true);
            } else if (isFragmentActive(109)) {
                m_currentPopupId = 109;
                if (m_msg != null) {
                    m_msg.setMessageMode(1);
                }
                // For 109 the message editor's target id is saved and the message list is set to
                // mode 1. After switching to 108, the follow-up restores the target through
                // setMsgTargetAndDisp.
                m_msgTargetId = m_mef.getTargetId();
                hidePopupWindow(true);
            } else if (isFragmentActive(112)) {
                hidePopupWindow(true);
            }
        });

        changeFragment(changedFragmentId);
    }

    private void sendWindowSync(String module, String mode) {
        m_liveon.sendFreeMessageData(Define.FreeMSG.CMD_FLAT_MODE_WIN_SYNC, module, 0, mode);
    }

    private void closeFragment(int fragId, int popId) {
        int depth = 103;
        if(m_controller.isWebinarParticipant()) {
            // For webinar participants only 111 gets a return target, the converted webinar main.
            // Any other fragId leaves -1, which matches no case in changeFragment.
            int wMain = -1;
            if(fragId == 111) {
                wMain = m_controller.convertWebinarDefForFrag(m_controller.getWebinarMain());
            }
            depth = wMain;
        }

        // In the background, changeFragment only records ids. Closing therefore rewrites the
        // pending id to depth, either when fragId is the one pending or when nothing is pending
        // and fragId is showing.
        if ( m_isAppInTheBg ) {
            // A popup is hidden here only when none was recorded while in the background.
            if(m_popupFragmentWhileAppInBg == -1 && isFragmentActive(popId)) {
                runOnUiThread(() -> hidePopupWindow(true));
            }
            if (m_changedFragmentWhileAppInBg == fragId) {
                changeFragment(depth);
            } else if ((m_changedFragmentWhileAppInBg == -1) && (isFragmentActive(fragId))) {
                changeFragment(depth);
            }
            // A reservation that targets the closed fragment is cleared so it is not reopened
            // later.
            if (m_controller.getReserveFragmentId() == fragId) {
                m_controller.setExpandReserveId(null);
                m_controller.setReserveFragmentId(-1);
            }
        } else {
            // In the foreground, an open popup is hidden and the view returns to depth even if
            // fragId itself is not active.
            if(isFragmentActive(popId)) {
                runOnUiThread(() -> hidePopupWindow(true));
                changeFragment(depth);
            } else if (isFragmentActive(fragId)) {
                changeFragment(depth);
            }
        }
    }

    private void enteringRoomView(@Nullable String url, @Nullable String loginId, int category,
                                  @Nullable String userId, @Nullable String password,
                                  @Nullable String userName, int topRoomId,
                                  int roomId, @Nullable String userNickname, int micState, String adMode,
                                  int fpsLimit, String authId) {
        LogFileManager.startRecord();
        LogFileManager.writeLogFile(2,
                getString(R.string.log_login_process_start,
                        getString(R.string.log_value_normal)), false);

        this.runOnUiThread(() -> showModalProgressBar(getString(R.string.waiting_msg)));

        m_controller.getLoginInfo().setLoggingIn(true);

        // A fresh ShareInfo is set before parsing, because the login status is read back from its
        // common info after parse().
        m_controller.setShareInfo(new ShareInfo());
        m_shareParts = new ShareParts();

        urlSetAndParse(url);

        XMLParser parser = new XMLParser(getString(R.string.url_login_parse, m_url, userId,
                Integer.toString(topRoomId), Integer.toString(roomId)), m_controller);

        boolean result = parser.parse();

        this.runOnUiThread(() -> {
            int errorNo;
            // A failed parse is reported as error 3. Otherwise "status" must be a decimal string,
            // and 0 means success.
            if (!result) {
                errorNo = 3;
            } else {
                errorNo = Integer.parseInt(m_controller.getShareInfo().getCommonIncInfo().get("status"));
            }

            // On failure the progress bar is hidden and the logging-in flag is cleared before the
            // dialog, so a new login can start.
            if (errorNo != 0) {
                LogFileManager.writeLogFile(0,
                        getString(R.string.log_fail_parse_xml, errorNo), false);

                hideModalProgressBar();

                m_controller.getLoginInfo().setLoggingIn(false);

                dispParseFailureDialog(errorNo);

                return;
            }

            // On success the order is: hand the values to the controller, prepare, show 103, then
            // log in on a new thread so the login call does not block the UI thread.
            m_controller.enteringRoomView(url, loginId, category, userId, password, userName, topRoomId,
                    roomId, userNickname, micState, adMode, fpsLimit, authId);

            LogFileManager.writeLogFile(2, getString(R.string.log_parse_xml_success),
                    false);

            prepare();

            changeFragment(103);

            Thread t = new Thread(this::liveOnLogin);
            t.start();
        });
    }

    private void prepare()
    {
        // The camera is initialised only on a fresh login, and only when camera mode is 0.
        if (!m_controller.getLoginInfo().isReConnecting() && m_controller.getCameraMode() == 0) {
            m_controller.initCamera();
        }

        HashMap<String, String> commonIncInfo = m_controller.getShareInfo().getCommonIncInfo();
        m_controller.getUserInfo().setOwnerId(commonIncInfo.get("OWNER"));
        // Only the owner of a category 1 room becomes the main user. The owner id is null if OWNER
        // is absent.
        m_controller.getUserInfo().setMainUser(m_controller.getRoomInfo().getCategory() == 1 &&
                                                m_controller.getUserInfo().isOwner());

        if (m_controller.getLoginInfo().isSchemeLogin()) {
            setScreenLandscapeLock(!m_controller.getShareInfo().isSupportedRotation());
        }

        // On reconnect the existing audio is kept and is restarted only when the focus state is
        // -1. A fresh login, or a retry after handleLoginError released the audio, creates it from
        // scratch.
        if (m_controller.getLoginInfo().isReConnecting() && m_controller.getAudioInfo() != null &&
                m_controller.getAudioInfo().getFocusState() == -1) {
            m_controller.restartAudio();
        } else if (!m_controller.getLoginInfo().isReConnecting() || m_controller.getAudioInfo() == null) {
            m_controller.createAudio();
            m_controller.initAudioForLogin();
        }
        m_controller.initTelephonyMonitor();

        // WiFi judgment (for Android 10 and later)
        if (LiveOn.isSupportSdk(Build.VERSION_CODES.Q)) {
            // When no network is connected, m_isWiFi and m_networkName are left unchanged.
            if (AppModule.isConnectNetwork()) {
                if (AppModule.isWifiNetwork()) {
                    m_networkName = "WIFI";
                    m_isWiFi = true;
                } else {
                    m_networkName = "mobile";
                    if (m_controller.getTelephonyManager() == null) {
                        m_isWiFi = false;
                    } else if (LiveOn.isSupportSdk(Build.VERSION_CODES.R)) {
                        // On Android 11 and later, getDataNetworkType needs READ_PHONE_STATE.
                        // Without it the connection is treated as slow.
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) ==
                                PackageManager.PERMISSION_GRANTED) {
                            m_isWiFi = !isSlowMobileNetwork(m_controller.getTelephonyManager().getDataNetworkType());
                        } else {
                            m_isWiFi = false;
                        }
                    } else {
                        m_isWiFi = !isSlowMobileNetwork(m_controller.getTelephonyManager().getNetworkType());
                    }
                }
            }
        }
        // WiFi judgment (before Android 10)
        else {
            ConnectivityManager connectManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if(connectManager != null) {
                networkInfo = connectManager.getActiveNetworkInfo();
            }

            // With no active network, m_isWiFi and m_networkName keep their previous values (false
            // and "" on a fresh instance).
            if (networkInfo != null) {
                String extraInfo = networkInfo.getExtraInfo();
                boolean isWifiNetwork = AppModule.isWifiNetwork();

                if (TextUtils.isEmpty(extraInfo)) {
                    m_networkName = isWifiNetwork ? "WIFI" : "mobile";
                } else {
                    m_networkName = extraInfo;
                }

                // m_isWiFi ends up true for Wi-Fi and also for a mobile network that is not slow,
                // so it marks a fast connection rather than Wi-Fi only.
                m_isWiFi = isWifiNetwork || !isSlowMobileNetwork(networkInfo.getSubtype());
            }
        }

        if (!m_controller.getLoginInfo().isReConnecting()) {
            final String isCameraOnStr = prefReader("Pref", "camera");
            // A missing preference means on. parseBoolean reads any value other than "true"
            // (case-insensitive) as false. The result is written back, so the key exists on the
            // next read.
            m_controller.getSettingInfo().setSelfViewOn(isCameraOnStr == null || Boolean.parseBoolean(isCameraOnStr));
            prefWriter("Pref", "camera", Boolean.toString(m_controller.getSettingInfo().isSelfViewOn()));

            String isRemoteViewOnStr = prefReader("Pref", "video");
            m_controller.getSettingInfo().setRemoteViewOn(isRemoteViewOnStr == null || Boolean.parseBoolean(
                    isRemoteViewOnStr));
            prefWriter("Pref", "video", Boolean.toString(m_controller.getSettingInfo().isRemoteViewOn()));
        }

        if (m_controller.getAudioInfo().isMicInit()) {
            // Category 2 rooms always start with the mic off and ignore the saved preference.
            if (m_controller.getRoomInfo().getCategory() == 2) {
                m_controller.setMicOn(false);
            } else {
                final String enableNum = prefReader("Pref", "mic");
                if (enableNum == null) {
                    m_controller.setMicOn(true);
                    prefWriter("Pref", "mic", Boolean.toString(true));
                } else {
                    m_controller.setMicOn(Boolean.parseBoolean(enableNum));
                }
            }
        } else {
            m_controller.setMicOn(false);
        }
        if (m_controller.getAudioInfo().isSpeakerInit()) {
            final String enableNum = prefReader("Pref", "speaker");
            if (enableNum == null) {
                m_controller.setSpeakerOn(true);
                prefWriter("Pref", "speaker", Boolean.toString(true));
            } else {
                m_controller.setSpeakerOn(Boolean.parseBoolean(enableNum));
            }
        } else {
            m_controller.setSpeakerOn(false);
        }

        if (!m_controller.getLoginInfo().isReConnecting()) {
            setOpMenuOpenFrag(true);
        }

        prepareLayout();

        // init runs only while the login status is 0.
        if (m_liveon.getLoginStatus() == 0) {
            m_liveon.init();
        }

        m_controller.prepare();

        m_clientList  = new ArrayList<>();
        m_reserveList = new ArrayList<>();

        // The message arrays survive a reconnection, while the client and reserve lists are always
        // recreated.
        if (!m_controller.getLoginInfo().isReConnecting()) {
            m_tbDataArray = new ArrayList<>();
            m_msgDataArray = new ArrayList<>();
        }

        if (m_controller.getRoomInfo().getCategory() == 0) {
            // MAXPARTICIPANT must be present and numeric, or parseInt throws. The speaker array
            // has one slot per allowed participant.
            m_speakerList = new SpeakerData[Integer.parseInt(commonIncInfo.get("MAXPARTICIPANT"))];

            String dispVideoCnt = prefReader("Pref", "dispVideoCnt");
            if (dispVideoCnt != null) {
                m_maxVideoCnt = Integer.parseInt(dispVideoCnt);
            } else {
                // With no saved count, two videos are shown and this default is stored.
                m_maxVideoCnt = 2;
                prefWriter("Pref", "dispVideoCnt", Integer.toString(2));
            }
        } else if (m_controller.getRoomInfo().getCategory() == 1) {
            // Category 1 rooms use a fixed five speaker slots and five videos.
            m_speakerList = new SpeakerData[5];
            m_maxVideoCnt = 5;
        } else {
            // Any category other than 0 or 1 gets a worker thread, a many-speaker id list, and a
            // video count equal to the participant limit.
            initWorkerThread();

            m_speakerList = new SpeakerData[Integer.parseInt(commonIncInfo.get("MAXPARTICIPANT"))];
            m_manySpeakerIdList = new ArrayList<>();
            m_maxVideoCnt = Integer.parseInt(commonIncInfo.get("MAXPARTICIPANT"));
        }

        // Questionnaire
        m_quesShareInfo = new QuestionnaireShareInfo();
    }

    private void setParameterSettings(final Map<String, String> parameters) {
        // Parameter settings for microphone conditions
        String setMicSt = parameters.get("mic");
        // An absent or empty parameter leaves both the state and the stored preference untouched.
        if (!TextUtils.isEmpty(setMicSt)) {
            switch (setMicSt) {
            case "on":
                // In category 2 rooms "on" is ignored, so the mic stays in its current state.
                if(m_controller.getRoomInfo().getCategory() != 2) {
                    m_controller.setMicOn(true);
                }
                break;
            case "off":
                m_controller.setMicOn(false);
                break;
            default:
                Logger.e("mic parameter is invalid value.");
                break;
            }
            // This runs even for an invalid value, so the current mic state is persisted either
            // way.
            prefWriter("Pref", "mic", Boolean.toString(m_controller.isMicOn()));
        }
        // Parameter settings for speaker conditions
        String setSpeakerSt = parameters.get("speaker");
        if (!TextUtils.isEmpty(setSpeakerSt)) {
            switch (setSpeakerSt) {
            case "on":
                m_controller.setSpeakerOn(true);
                break;
            case "off":
                m_controller.setSpeakerOn(false);
                break;
            default:
                Logger.e("speaker parameter is invalid value.");
                break;
            }
            prefWriter("Pref", "speaker", Boolean.toString(m_controller.isSpeakerOn()));
        }
    }

    private void prepareLayout()
    {
        initMenuItem();
        initOpMenuItem();
    }

    /**
     * Liveonログイン処理
     */
    private void liveOnLogin() {

        HashMap<String, String> commonIncInfo = m_controller.getShareInfo().getCommonIncInfo();

        //共有情報から接続情報を取得
        String serverAddress = commonIncInfo.get("ME_HOST");
        // Missing required values all abort with error 10000 before any log or login call. Only
        // emptiness is checked, so a non-numeric value makes parseInt throw NumberFormatException.
        int port = 0;
        if (TextUtils.isEmpty(commonIncInfo.get("ME_PORT"))) {
            handleLoginError(LiveOn.PARAM_ERROR);
            return;
        }
        port = Integer.parseInt(commonIncInfo.get("ME_PORT"));
        int vNo = 0;
        if (TextUtils.isEmpty(commonIncInfo.get("VERSION_NO"))) {
            handleLoginError(LiveOn.PARAM_ERROR);
            return;
        }
        vNo = Integer.parseInt(commonIncInfo.get("VERSION_NO"));

        //アプリバージョンを取得
        String appVer = "";
        // If the package lookup below fails, appVer stays "" and the login still goes ahead.
        String optionStr = commonIncInfo.get("OPTION_STR");
        //スキームログイン時は会社IDとクラスIDが必須
        if (m_controller.getLoginInfo().isSchemeLogin()) {
            if (TextUtils.isEmpty(commonIncInfo.get("COMPANYID"))) {
                handleLoginError(LiveOn.PARAM_ERROR);
                return;
            }
            if (TextUtils.isEmpty(commonIncInfo.get("CLASSID"))) {
                handleLoginError(LiveOn.PARAM_ERROR);
                return;
            }
        }
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            appVer = packageInfo.versionName;
        } catch (Exception e) {
            Logger.e("liveonLogin", e.getMessage());
        }

        //優先接続方法取得
        int ConnectType = (prefReader("Pref", "ConnectType") == null) ? 0 : Integer.parseInt(prefReader("Pref", "ConnectType"));

        // プロキシ設定について
        String proxyInfo = "";
        // With no system proxy this yields a one-element array holding proxyPort 0 and an empty
        // proxyHost.
        String proxyHost = null;
        int proxyPort = 0;
        proxyHost = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(proxyHost)) proxyHost = "";
        if (!TextUtils.isEmpty(System.getProperty("http.proxyPort")))
            proxyPort = Integer.parseInt(System.getProperty("http.proxyPort"));
        try {
            proxyInfo = new JSONArray().put(new JSONObject().put("proxyPort", proxyPort).put("proxyHost", proxyHost)).toString();
        } catch (JSONException e) {
            Logger.e("MainActivity", e.getMessage());
        }

        //かならず入っているはず。無い場合はログインエラーとする
        if (TextUtils.isEmpty(commonIncInfo.get("SAMPLERATE"))) {
            handleLoginError(LiveOn.PARAM_ERROR);
            return;
        }
        boolean supportAudioResource = false;
        if (m_controller.isSupportAudioResource()) supportAudioResource = true;

        // This is 1 when high resolution is available and -1 otherwise, never 0.
        int withHQ = m_controller.getShareInfo().isAvailableHighResolution() ? 1 : -1;
        int isSupportQuestionnaire = 0;
        // Only the exact string "Y" turns this on; any other value, or none, gives 0.
        if ("Y".equals(commonIncInfo.get("MODE_SMARTPHONE_SUPPORT_QUESTIONNAIRE"))) {
            isSupportQuestionnaire = 1;
        }
        JSONObject limitFrameJson = null;
        boolean limitedFlag = false;
        int limitTotalFrame = m_controller.getShareInfo().getLimitationTotalFrame();
        Point limitSize = m_controller.getShareInfo().getLimitationTotalFrameVideoSize();
        // A total frame of -1 or a null size means no limit, and LimitTotalFrame is left out. If
        // building the JSON fails, the flag is cleared so a partial object is never sent.
        if (limitTotalFrame != -1 && limitSize != null) {
            try {
                limitedFlag = true;
                limitFrameJson = new JSONObject();
                limitFrameJson.put("width", limitSize.x);
                limitFrameJson.put("height", limitSize.y);
            } catch (JSONException e) {
                limitedFlag = false;
                Logger.e("MainActivity", e.getMessage());
            }
        }

        //IncomingからログインメニューにLoginしたときにLoginログ書き込み
        //IncomingからReLoginで復帰するときには書き込まない
        writeBeforeLoginLog(serverAddress, port, proxyHost, proxyPort, commonIncInfo.get("COMPANYNAME"), ConnectType);

        //ログイン処理
        int nRet = 0;
        // There are two login paths. String login sends one nested JSON object and enables the
        // isMeSupportFunc checks after success. The positional call sends hardware support as 1/0
        // and has no ManyMtg, RemoteStg, ClientInfo, webinar or frame-limit options.
        if (m_controller.getShareInfo().isSupportedStringLogin()) {
            JSONObject loginOption = new JSONObject();
            try {
                JSONObject options = new JSONObject();
                options.put("UserAgent", s_userAgent);
                options.put("UserID", m_controller.getUserInfo().getUserId());
                options.put("PassWord", m_controller.getUserInfo().getPassword());
                options.put("UserName", m_controller.getUserInfo().getUserName());
                loginOption.put("User", options);
                options = new JSONObject();
                options.put("Addr", serverAddress);
                options.put("Port", port);
                options.put("FirstConnect", ConnectType);
                options.put("ProxyInfo", proxyInfo);
                loginOption.put("Server", options);
                options = new JSONObject();
                options.put("Version", vNo);
                options.put("AppVersion", appVer);
                options.put("AppNo", 1);
                loginOption.put("Version", options);
                options = new JSONObject();
                options.put("TopRoomID", m_controller.getRoomInfo().getTopRoomId());
                options.put("RoomID", m_controller.getRoomInfo().getRoomId());
                options.put("RoomSamplingRate", m_controller.getRoomInfo().getSamplingRate());
                loginOption.put("Room", options);
                options = new JSONObject();
                options.put("Microphone", m_controller.getAudioInfo().isMicInit());
                options.put("WiFi", m_isWiFi);
                options.put("Camera", m_controller.isCameraOpen());
                loginOption.put("Device", options);
                options = new JSONObject();
                options.put("SupportSampling", supportAudioResource);
                options.put("SupportHighResolution", withHQ);
                options.put("SupportHW", m_controller.getShareInfo().isSupportedHW());
                options.put("SupportQuestion", isSupportQuestionnaire);
                options.put("ManyMtg", m_controller.getShareInfo().isAvailableManyMtg());
                options.put("ManyMtgSpeaker", m_controller.getShareInfo().getManyMtgSpeaker());
                options.put("RemoteStg", m_controller.getShareInfo().isAvailableRemoteSetting());
                // These capability flags are always declared true by this client, whatever the
                // room settings.
                options.put("ClientInfo", true);
                options.put("LongUserID", true);
                options.put("NominateOwn", m_controller.getShareInfo().isAvailableNominateOwnMode());
                options.put("ASSharerMobile", true);
                options.put("WebinarNotification", m_controller.getShareInfo().isAvailableWebinarMode());
                if (limitedFlag)
                    options.put("LimitTotalFrame", limitFrameJson);
                loginOption.put("Function", options);
                // A malformed OPTION_STR throws JSONException and ends up as login error 10000,
                // the same code used for missing fields.
                loginOption.put("UserOption", new JSONObject(optionStr));
                LogFileManager.writeLogFile(2, getString(R.string.log_login_to_me), false);
                nRet = m_liveon.loginStr(loginOption);
            } catch (JSONException e) {
                Logger.e("LiveOnLogin", e.getMessage());
                nRet = LiveOn.PARAM_ERROR;
            }

        } else {
            LogFileManager.writeLogFile(2, getString(R.string.log_login_to_me), false);
            nRet = m_liveon.login(serverAddress, port,
                    ConnectType, proxyInfo,
                    m_isWiFi,
                    m_controller.getUserInfo().getUserId(), m_controller.getUserInfo().getPassword(), m_controller.getUserInfo().getUserName(),
                    m_controller.getRoomInfo().getTopRoomId(), m_controller.getRoomInfo().getRoomId(),
                    vNo, appVer, 1,
                    m_controller.getRoomInfo().getSamplingRate(), supportAudioResource, withHQ, m_controller.getShareInfo().isSupportedHW() ? 1 : 0,
                    isSupportQuestionnaire, m_controller.getAudioInfo().isMicInit(), m_controller.isCameraOpen(), s_userAgent, optionStr);
        }

        // This runs whether or not the login succeeded.
        loadHQVideo();

        // Only 0 counts as success. Any other code is logged and passed on to handleLoginError
        // unchanged.
        if (nRet == 0) {
            // me log file flag
            setParam("LogOutput", String.valueOf(LogFileManager.isLogEnable()));
            // The thermal status monitor is created only on Android Q or later.
            if (LiveOn.isSupportSdk(Build.VERSION_CODES.Q)) {
                m_deviceMonitor = new DeviceMonitor();
                m_deviceMonitor.addThermalStatusListener(this, m_controller);
            }
            if (m_controller.getShareInfo().isSupportedStringLogin()) {
                m_supportRemoteStg = m_liveon.isMeSupportFunc("RemoteStg");
                // These server capability queries happen only after a string login. After the
                // positional login, m_supportRemoteStg keeps its previous value.
                if (m_liveon.isMeSupportFunc("ClientInfo")) sendClientInfo(appVer);
                if (m_liveon.isMeSupportFunc("ASSharerMobile")) {
                    if (!TextUtils.isEmpty(m_controller.getShareInfo().getAPShareJpegQuality("MODE_AS_JPEG_QUARITY_DEFAULT")))
                        m_liveon.setParam("ASJpegQualityDefault", m_controller.getShareInfo().getAPShareJpegQuality("MODE_AS_JPEG_QUARITY_DEFAULT"));
                    if (!TextUtils.isEmpty(m_controller.getShareInfo().getAPShareJpegQuality("MODE_AS_JPEG_QUARITY_MAX")))
                        m_liveon.setParam("ASJpegQualityMax", m_controller.getShareInfo().getAPShareJpegQuality("MODE_AS_JPEG_QUARITY_MAX"));
                    if (!TextUtils.isEmpty(m_controller.getShareInfo().getAPShareJpegQuality("MODE_AS_JPEG_QUARITY_MIN")))
                        m_liveon.setParam("ASJpegQualityMin", m_controller.getShareInfo().getAPShareJpegQuality("MODE_AS_JPEG_QUARITY_MIN"));
                }

                //初期設定のフレームレートを送信
                setFrameRate(getFrameRate(), false);
            }

            //ログイン成功時に書き込むログ
            writeLogOnSuccessfulLogin();

            // A copy is needed because supportAudioResource is reassigned above and so cannot be
            // captured by the lambda. The toast at 446 reads this copy.
            boolean finalSupportAudioResource = supportAudioResource;
            runOnUiThread(() -> {
                new Thread(() -> {
                    //メイン画面の表示を待って映像を開始
                    for (int i = 0; i < 10; i++) {
                        if (isFragmentActive(103)) {
                            m_ms.onStartVideoAtLogin();
                            break;
                        } else if (i == 9) { //10回失敗したらログ
                            LogFileManager.writeLogFile(0, getString(R.string.log_fail_transition_mainscreen), false);
                            break;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Logger.e("liveOnLogin() : ", e.getMessage());
                            break;
                        }
                    }

                }).start();

                //ログイン成功
                //成功する場合は、UIスレッドから起動
                if (m_controller.isWebinarParticipant()) {
                    //Webinar
                    setMenuIconVisible(true);
                    setMenuVisible(true);
                    m_isMenuOpen = true;
                    setContentSize();
                }
                // Hold takes priority over the self-view setting. Self view needs both the setting
                // and an open camera.
                if (m_controller.getCallInfo().isHold()) {
                    changeVideoMode(2);
                } else if (m_controller.getSettingInfo().isSelfViewOn() && m_controller.isCameraOpen()) {
                    changeVideoMode(0);
                } else {
                    changeVideoMode(1);
                }
                if (m_ms != null) {
                    changeCameraOpen(m_controller.isCameraOpen(), getCameraMode());
                    if (m_controller.getShareInfo().isAvailableLocalViewExpansion()) {
                        onExpandSelfView();
                    }
                }
                //どこからのログインでも、ログイン時・Wifi切り替え時にここを通過するので、共通処理になる
                if (m_controller.getLoginInfo().isReConnecting()) {
                    listNotify(10, true, null, null, null);
                } else {
                    //非通話中の場合にのみ初期化
                    m_tbInputCache = null;
                    // If the rename succeeds, the delete finds nothing. If it fails, the work file
                    // is still deleted. Either way TextBoxWork.txt never survives into a fresh,
                    // non-reconnect login.
                    if (getFileStreamPath("TextBoxWork.txt").exists()) {
                        getFileStreamPath("TextBoxWork.txt").renameTo(new File(getFilesDir() + "/TextBox.txt"));
                        getFileStreamPath("TextBoxWork.txt").delete();
                    }
                    m_enterTime = makeTime();
                }

                if (m_controller.getShareInfo().isSupportedTunneling()) {
                    // The connect type actually used is stored as the preferred type. It is read
                    // back at 142 on the next login, so a tunneling or proxy fallback is tried
                    // first next time.
                    prefWriter("Pref", "ConnectType", Integer.toString(m_liveon.connectTypeReturn()));
                    if (m_controller.getLoginInfo().isReConnecting() && isFragmentActive(198))
                        m_set.updateConnectionMethod();
                    String ncType = getString(R.string.connect_type);
                    // Cases 1 and 2 share the tunneling label. An unknown type shows only the bare
                    // prefix.
                    switch (m_liveon.connectTypeReturn()) {
                        case 0: // direct 自動
                            ncType += getString(R.string.direct_connect_auto_detect);
                            break;
                        case 1: // http
                        case 2: // direct 明示
                            ncType += getString(R.string.direct_connect_tunneling);
                            break;
                        case 3: // proxy
                            ncType += getString(R.string.connect_proxy);
                            break;
                        default:
                            break;
                    }
                    //これにより、接続方法をToast表示することになる
                    dispToast(ncType, Toast.LENGTH_SHORT, 0);
                }
                //音声リソース
                m_controller.startUpAudio();

                setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                try {
                    m_controller.startListen();
                } catch (SecurityException s) {
                    showPhoneAlertDialog();
                }
                if (m_sListener == null) initProximitySensor();
                // In category 1, only the owner starts speech and gets the camera item. Other
                // participants lose both camera and scaling. Outside category 1, scaling is
                // offered only in category 0.
                if (m_controller.getRoomInfo().getCategory() == 1) {
                    //セミナー型
                    if (m_controller.getUserInfo().isOwner()) {
                        //オーナーの場合
                        m_liveon.startSpeech();
                        changeOpMenuItemUsable("camera", hasFrontAndBackCam());
                        if (m_controller.getShareInfo().isAvailableScalingBtn()) {
                            changeOpMenuItemUsable("selfview_scaling", true);
                        }
                    } else {
                        //一般参加者の場合
                        changeOpMenuItemUsable("camera", false);
                        changeOpMenuItemUsable("selfview_scaling", false);
                    }
                } else {
                    //その他モード
                    m_liveon.startSpeech();
                    changeOpMenuItemUsable("camera", hasFrontAndBackCam());
                    if (m_controller.getRoomInfo().getCategory() == 0
                            && m_controller.getShareInfo().isAvailableScalingBtn()) {
                        changeOpMenuItemUsable("selfview_scaling", true);
                    } else {
                        changeOpMenuItemUsable("selfview_scaling", false);
                    }
                }

                if (m_controller.getCallInfo().isHold()) {
                    // m_clientList must be non-null when the call is on hold, because each listed
                    // client is put on hold again after login.
                    for (ClientData client : m_clientList) {
                        m_liveon.holdStatusHold(client.m_userId);
                    }
                }
                // The fragments are created once and reused on later reconnects.
                if (m_lf == null) m_lf = new ListFragment();
                if (m_set == null) m_set = new Settings();

                setMenuIconVisible(true);
                setOpMenuVisible(true);

                hideModalProgressBar();

                // On a fresh login made while in the background, the camera and mic error dialogs
                // are suppressed.
                if ((!m_controller.getLoginInfo().isReConnecting()) && m_isAppInTheBg) {
                    m_controller.setThroughCameraErrDialog(true);
                    m_isThroughMicErrDialog = true;
                }

                if (AppModule.getBool(R.bool.ARPATIO)) {
                    if (m_controller.getLoginInfo().getLaunchParam() != null) {
                        //manyMtgマイクONか
                        if (m_controller.getRoomInfo().getCategory() == 2 && "on".equals(m_controller.getLoginInfo().getLaunchParam().get("mic")))
                            manyMtgStartSpeech(m_controller.getUserInfo().getUserId(), m_controller.getUserInfo().getUserName());

                        //APのコールバック
                        if (!m_controller.getLoginInfo().isReConnecting() && TextUtils.isEmpty(m_controller.getLoginInfo().getLaunchParam().get("caminit")))
                            launchCollaborationApp(m_controller.getLoginInfo().getLaunchParam(), "completeUrl");
                    }
                }

                // These flags are cleared only at the end of the UI runnable. Until then, the
                // isReConnecting checks at 333, 346, 415 and 427 still see the state of the login
                // in progress, so moving these lines earlier would change every one of those
                // branches.
                m_controller.getLoginInfo().setLoggingIn(false);
                m_controller.getLoginInfo().setEnter(true);
                m_controller.getLoginInfo().setReConnecting(false);
                //スキームによる再開フラグを無効にする
                m_controller.getLoginInfo().setResumeByScheme(false);

                // If the server does not support LimitTotalFrame, the admin limit is lifted and
                // the camera type is reapplied.
                if (m_controller.getShareInfo().isSupportedStringLogin() && !m_liveon.isMeSupportFunc("LimitTotalFrame")) {
                    m_controller.setAdminToolLimited(false);
                    //強制解除
                    setCameraType(Integer.parseInt(getCamId()));
                }
                //サンプリングレート設定・表示
                if (m_controller.getShareInfo().isSupportedSamplingRate()) {
                    String str = getString(R.string.audio_sampling_rate);
                    dispToast(finalSupportAudioResource ? str + m_controller.getSamplingRateText() : str + getString(R.string.log_value_sampling_rate_8), Toast.LENGTH_SHORT, 2300);
                }

                //====バックグラウンド起動用(ログイン成功時に起動)===============
                Intent intent = new Intent(MainActivity.this, ConnectionService.class);
                intent.putExtra("CLASSNAME", m_controller.getRoomInfo().getName());
                startService(intent);
                LogFileManager.writeLogFile(2, getString(R.string.log_start_service), false);
                //============================================================

                m_handler.postDelayed(() -> {
                    // The free message is sent only if the login status is still 2 after the
                    // 2-second delay.
                    if (m_liveon.getLoginStatus() == 2) {
                        String str = "";
                        m_liveon.sendFreeMessage(Define.FreeMSG.CMD_SINGLE_WIN_INQUIRE, str);
                    }
                }, 2000);

                //ドキュメント共有セッション引継ぎ処理
                sendDocShareReqAtLogin();

                m_controller.requestUsbPermissionAtLogin();

                //Webinar参加待ち画面
                if (m_controller.isWebinarParticipant() && !m_controller.getUserInfo().isMainUserExist()) {
                    m_ms.dispWebinarLabel(getString(R.string.webinar_please_wait));
                }

                LogFileManager.writeLogFile(2, getString(R.string.log_login_process_end), false);
            });

        } else {
            //ログイン失敗
            LogFileManager.writeLogFile(0, getString(R.string.log_fail_login, nRet), false);
            handleLoginError(nRet);
        }
    }

    /**
     * This is called only when the server supports ClientInfo. The same remarks string is also
     * written to the log at level 3.
     */
    private void sendClientInfo(String appVer) {
        //clientInfo
        if (Build.VERSION.RELEASE != "unknown") {
            m_liveon.sendClientInfo(Build.VERSION.RELEASE, Build.VERSION.RELEASE, getString(R.string.remarks_format, 2, appVer, Build.MODEL));
        } else {
            m_liveon.sendClientInfo(Build.VERSION.RELEASE, "", getString(R.string.remarks_format, 2, appVer, Build.MODEL));
        }
        LogFileManager.writeLogFile(3, getString(R.string.log_remarks_format, 2, appVer, Build.MODEL), false);
    }

    /**
     * パスワードをマスクにした値を返す
     * @param para ログイン時のパラメータ
     * @return マスクにした値
     */
    private String makeMaskPassword(Map<String, String> para) {
        // A missing or empty pw parameter gives "" rather than a mask.
        String checkParameter =para.get("pw");
        if(! TextUtils.isEmpty(checkParameter)) {
            return AppModule.makeMaskStr(checkParameter);
        }

        return "";
    }

    /**
     * ログイン前に書き込むログ
     */
    private void writeBeforeLoginLog(String address, int port, String proxyHost, int proxyPort, String companyName, int connectType) {
        // Nothing is written when logging is off or during a reconnect, so a reconnect never
        // repeats these lines.
        if(LogFileManager.isLogEnable()) {
            if(!m_controller.getLoginInfo().isReConnecting()) {
                if (m_controller.getLoginInfo().isSchemeLogin()) {
                    Map<String, String> para = m_controller.getLoginInfo().getLaunchParam();
                    String pstr = makeMaskPassword(m_controller.getLoginInfo().getLaunchParam());
                    para.put("pw", pstr);
                    LogFileManager.writeLogFile(2, getString(R.string.log_scheme_param, para), false);
                }
                //パスワードはログの前でputしているため、ここには書かれない。
                LogFileManager.writeLogFile(2, getString(R.string.log_user_info, m_controller.getUserInfo().getUserId(), m_controller.getUserInfo().getUserName()), false);
                LogFileManager.writeLogFile(2, getString(R.string.log_room_id_info, companyName, m_controller.getRoomInfo().getTopRoomId(), m_controller.getRoomInfo().getName(), m_controller.getRoomInfo().getRoomId()), false);


                //接続情報(MEのIP, 接続タイプ, ネットワーク情報)
               if (connectType == 3) {
                    //proxy
                    LogFileManager.writeLogFile(2, getString(R.string.log_connection_info, address, port, getString(R.string.log_value_proxy)), false);
                } else if (connectType == 0) {
                    //direct
                    LogFileManager.writeLogFile(2, getString(R.string.log_connection_info, address, port, getString(R.string.log_value_direct)), false);
                } else {
                    //tunneling
                    LogFileManager.writeLogFile(2, getString(R.string.log_connection_info, address, port, getString(R.string.log_value_tunneling)), false);
                }
                LogFileManager.writeLogFile(2, getString(R.string.log_network_info, m_networkName), false);

                //部屋情報(モード: 通常, 定員数: xx, サンプリングレート設定値: xx)
                String category = getString(R.string.log_value_normal);
                switch (m_controller.getRoomInfo().getCategory()) {
                    case 1:
                        category = getString(R.string.log_value_seminar);
                        break;
                    case 2:
                        category = getString(R.string.log_value_large);
                        break;
                }
                LogFileManager.writeLogFile(2, getString(R.string.log_room_info, category, m_controller.getRoomInfo().getCapacity(), m_controller.getSamplingRateText()), false);
            }
        }
    }

    /**
     * Writes the login-time settings, video parameters, permission state and camera info to the
     * log file. Nothing is written when logging is disabled.
     */
    private void writeLogOnSuccessfulLogin() {
        if (LogFileManager.isLogEnable()) {
            // Settings, video parameters and permission denials are logged only on a fresh login.
            // Camera information below is logged on reconnects too.
            if (!m_controller.getLoginInfo().isReConnecting()) {
                LogFileManager.writeLogFile(2,
                        getString(R.string.log_local_remote_view_set_info,
                                (m_controller.getSettingInfo().isSelfViewOn() ? getString(R.string.log_value_on)
                                        : getString(R.string.log_value_off)),
                                (m_controller.getSettingInfo().isRemoteViewOn() ? getString(R.string.log_value_on)
                                        : getString(R.string.log_value_off))), false);
                LogFileManager.writeLogFile(2,
                        getString(R.string.log_audio_set_info,
                                (m_controller.isMicOn() ? getString(R.string.log_value_on) : getString(R.string.log_value_off)),
                                (m_controller.isSpeakerOn() ? getString(R.string.log_value_on) : getString(R.string.log_value_off))), false);
                if (m_controller.getRoomInfo().getCategory() != 1) {
                    LogFileManager.writeLogFile(2,
                            getString(R.string.log_num_of_remote_view_set_info, m_maxVideoCnt), false);
                }
                LogFileManager.writeLogFile(2,
                        getString(R.string.log_video_size_set_info, getVideoSize("x"),
                                getFrameRate()), false);
                if (m_controller.getShareInfo().isSettingDefParamValid()) {
                    int tranRsl = m_controller.getShareInfo().getAdminToolDefVideoSize();
                    int tranFPS = m_controller.getShareInfo().getAdminToolDefFrameRate();
                    // -1 marks an unset value. Any other value is used as an index into the Define
                    // arrays, so it must be within their bounds.
                    if (tranRsl != -1 && tranFPS != -1) {
                        LogFileManager.writeLogFile(2,
                                getString(R.string.log_video_start_param_info,
                                        (Define.VIDEO_WIDTH_IN_PC[tranRsl] + "x" + Define.VIDEO_HEIGHT_IN_PC[tranRsl]),
                                        Define.FRAME_RATE_IN_PC[tranFPS]), false);
                    } else {
                        LogFileManager.writeLogFile(0,
                                getString(R.string.log_video_start_param_invalid), false);
                    }
                }
                if (m_controller.getShareInfo().isSettingDefMaxFlag()) {
                    Point tranRsl = m_controller.getShareInfo().getAdminToolDefVideoSizeMax();
                    int tranFps = m_controller.getShareInfo().getAdminToolDefFrameRateMax();
                    // A null size or -1 frame rate is logged as invalid at level 0 instead of
                    // level 2.
                    if (tranRsl != null && tranFps != -1) {
                        LogFileManager.writeLogFile(2,
                                getString(R.string.log_video_limit_param_info,
                                        (tranRsl.x + "x" + tranRsl.y), tranFps), false);
                    } else {
                        LogFileManager.writeLogFile(0,
                                getString(R.string.log_video_limit_param_invalid), false);
                    }
                }
                ArrayList<String> permissionList = new ArrayList<>();
                permissionList.add("android.permission.CAMERA");
                permissionList.add("android.permission.RECORD_AUDIO");
                permissionList.add("android.permission.READ_PHONE_STATE");
                permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
                // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (API 31), so it
                // is checked only there.
                if (LiveOn.isSupportSdk(Build.VERSION_CODES.S)) {
                    permissionList.add("android.permission.BLUETOOTH_CONNECT");
                }
                for (String permission : permissionList) {
                    if (!PermissionUtils.check(this, permission)) {
                        LogFileManager.writeLogFile(0,
                                getString(R.string.log_permission_deny, permission), false);
                    }
                }
            }
            String cameraMode;
            if (getCameraMode() == 0) {
                cameraMode = (getCameraFacing() == 1) ?
                        getString(R.string.log_value_back) : getString(R.string.log_value_front);
                // A null camera id list is logged as 0 built-in cameras.
                LogFileManager.writeLogFile(2,
                        getString(R.string.log_built_in_cam_num,
                                ((m_controller.getCameraIdList() == null) ? 0 : m_controller.getCameraIdList().length)), false);
            } else {
                cameraMode = getString(R.string.cam_usb);
            }
            LogFileManager.writeLogFile(2,
                    getString(R.string.log_cam_device_info, cameraMode), false);
        }
    }

    @Override
    public void onDeviceShutDown() {
        LogFileManager.writeLogFile(2,
                AppModule.getStrings(R.string.log_device_shutdown), false);
        // The enter flag is cleared before LiveOn is told about the shutdown.
        m_controller.getLoginInfo().setEnter(false);
        m_liveon.onDeviceShutdown();
    }

    /**
     * Disconnect liveon server, stop service, finish activity,
     * term camera, term audio, close dialog
     */
    private void liveOnLogout() {
        LogFileManager.writeLogFile(2,
                getString(R.string.log_logout_process_start), false);
        m_controller.liveOnLogout();
        hideModalProgressBar();
        dispNotifyBadgeOnMenuIcon(false);
        dispNotifyBadgeOnMenu(106, false);
        dispNotifyBadgeOnMenu(108, false);
        dispNotifyBadgeOnMenu(111, false);
        // Voice command recognition is stopped only when it is both available and on.
        if (m_controller.isAvailableRealWearVoiceCommand()) {
            if (m_isRWVoiceCommandOn) {
                setRecognizingVoiceCommand(false);
            }
        }
        m_controller.getLoginInfo().setEnter(false);

        // Mode 0 closes the built-in camera. Otherwise the USB preview and its worker stop, and
        // the mode returns to 0 only if no camera is still open.
        if (getCameraMode() == 0) {
            m_controller.closeCamera();
        } else {
            m_controller.stopUsbCameraPreview();
            m_controller.stopWorkerThread("usb");
            if (!m_controller.isCameraOpen()) {
                setCameraMode(0);
            }
        }

        quitWorkerThread();

        if (isFragmentActive(103)) {
            m_ms.onStopSurfaceRefresh();
        }
        if (isFragmentActive(104)) {
            m_dsf.quitDocShare();
        } else {
            if (m_controller.getShareInfo().isStartedDocShare()) {
                DocShareFileManager.deleteTmpFileAll();
            }
        }
        if (m_controller.getAPShareInfo().isAPShareReceive()) {
            m_controller.getAPShareInfo().setAPShareReceive(false);
        }
        if (isFragmentActive(111)) {
            m_qf.m_isQuestionClose = true;
        }
        if (m_hintDialog != null) {
            m_hintDialog.dismiss();
            m_hintDialog = null;
        }
        deleteAllDialogs();
        cancelToast();
        m_liveon.term();
        m_controller.liveOnTerm();
        unsetProximitySensor();
        m_controller.stopListen();
        m_controller.termTelMonitor();
        m_controller.releaseAudio();
        m_controller.destroyAudio();
        // Integer.MIN_VALUE equals AudioManager.USE_DEFAULT_STREAM_TYPE, so the volume keys go
        // back to the system's default stream choice.
        setVolumeControlStream(Integer.MIN_VALUE);

        // Thermal status listeners exist only from Android 10 (API 29), so removal is limited to
        // that level and later.
        if (LiveOn.isSupportSdk(Build.VERSION_CODES.Q)) {
            m_deviceMonitor.removeThermalStatusListener(this);
        }

        Intent ConnectService = new Intent(MainActivity.this, ConnectionService.class);
        stopService(ConnectService);
        LogFileManager.writeLogFile(2,
                getString(R.string.log_stop_service), false);

        // All removals go into one transaction. Each reference is set to null even when its
        // fragment was never added, so later checks see no fragment.
        FragmentTransaction ft = m_fm.beginTransaction();

        if (m_set != null) {
            if (m_set.isAdded()) {
                ft.remove(m_set);
            }
            m_set = null;
        }
        if (m_dsf != null) {
            if (m_dsf.isAdded()) {
                ft.remove(m_dsf);
            }
            m_dsf = null;
        }
        if (m_csv != null) {
            if (m_csv.isAdded()) {
                ft.remove(m_csv);
            }
            m_csv = null;
        }
        if (m_lf != null) {
            if (m_lf.isAdded()) {
                ft.remove(m_lf);
            }
            m_lf = null;
        }
        if (m_csv != null) {
            if (m_csv.isAdded()) {
                ft.remove(m_csv);
            }
            m_csv = null;
        }
        if (m_tb != null) {
            if (m_tb.isAdded()) {
                ft.remove(m_tb);
            }
            m_tb = null;
        }
        if (m_msg != null) {
            if (m_msg.isAdded()) {
                ft.remove(m_msg);
            }
            m_msg = null;
        }
        if (m_tbh != null) {
            if (m_tbh.isAdded()) {
                ft.remove(m_tbh);
            }
            m_tbh = null;
        }
        if (m_apf != null) {
            if (m_apf.isAdded()) {
                ft.remove(m_apf);
            }
            m_apf = null;
        }

        // The whiteboard fragment is removed and released only for webinar participants. In other
        // cases m_wbd keeps its reference after logout.
        if (m_controller.isWebinarParticipant()) {
            if (m_wbd != null) {
                if (m_wbd.isAdded()) {
                    ft.remove(m_wbd);
                }
                m_wbd = null;
            }
        }
        if (m_qf != null) {
            if (m_qf.isAdded()) {
                ft.remove(m_qf);
            }
            m_qf = null;
        }
        if (m_qcf != null) {
            if (m_qcf.isAdded()) {
                ft.remove(m_qcf);
            }
            m_qcf = null;
        }
        // The main screen fragment is removed from the transaction only for a scheme login. m_ms
        // itself is cleared below in every case.
        if (m_controller.getLoginInfo().isSchemeLogin()) {
            if (m_ms != null) {
                if (m_ms.isAdded()) {
                    ft.remove(m_ms);
                }
            }
        }

        // commit() after the activity has saved its state throws IllegalStateException, so while
        // the app is in the background the removals queued above are never committed and the
        // fragments stay attached.
        if (!m_isAppInTheBg) {
            ft.commit();
        }

        // The back stack is popped on every logout except the end of a scheme-linked session that
        // was not resumed by a scheme.
        if (!m_controller.getLoginInfo().isSchemeLogin() || m_controller.getLoginInfo().isResumeByScheme()) {
            //Scheme連携終了時以外
            m_fm.popBackStack();
        }

        if (m_ms != null) {
            m_ms.infoAccessorClear();
            m_ms = null;
        }
        // m_lPopupContent must already be set. A visible popup is hidden without touching the
        // fragments removed above.
        if (m_lPopupContent.getVisibility() == View.VISIBLE) {
            hidePopupWindow(false);
        }
        // m_tbDataArray must be non-null here. The history has to be written before resetVars()
        // below, which sets this list to null.
        if (m_tbDataArray.size() > 0) {
            writeTextBoxHistory();
        }
        boolean isFinish = false;
        if (m_controller.getLoginInfo().isSchemeLogin()) {
            //Scheme連携時ログアウト
            if (!m_controller.getLoginInfo().isResumeByScheme()) {
                //Scheme連携復帰時以外
                if (!AppModule.getBool(R.bool.ARPATIO)) {
                    //ARPATIO以外
                    isFinish = true;
                }
                logoutByScheme();
            }
        }

        dsClearCacheDrawData();
        m_controller.destroyCamera();

        m_controller.resetForLogout();

        // resetVars() runs after m_controller.resetForLogout() and before the menu and layout
        // calls that follow, so they see the cleared flags.
        resetVars();
        setMenuIconVisible(false);
        setMenuVisible(false);
        setContentSize();
        setOpMenuVisible(false);
        setOpMenuItemVisible();
        hideFuncMenu();

        // finish() runs only after all state is reset. It is reached only for a scheme login that
        // was not resumed by a scheme, and only in non-ARPATIO builds.
        if (isFinish) {
            //アクティビティ終了
            finish();
        }

        LogFileManager.writeLogFile(2,
                getString(R.string.log_logout_process_end), false);
        LogFileManager.finishRecord();

        System.gc();
    }

    /**
     * Logout by Scheme
     */
    private void logoutByScheme() {

        // A null or empty mode becomes "" because switching on a null String throws
        // NullPointerException; "" then falls through to the default branch.
        String mode = m_controller.getLoginInfo().getLaunchParam().get("mode");
        if (TextUtils.isEmpty(mode)) {
            mode = "";
        }
        switch (mode) {
            case "shutdown":
                // In mode shutdown, only ARPATIO builds launch the collaboration app, using the
                // completeUrl target. In modes enter and leave, only other builds launch it, with
                // normal.
                if (AppModule.getBool(R.bool.ARPATIO)) {
                    launchCollaborationApp(m_controller.getLoginInfo().getLaunchParam(), "completeUrl");
                }
                break;
            case "enter":
            case "leave":
                if (!AppModule.getBool(R.bool.ARPATIO)) {
                    launchCollaborationApp(m_controller.getLoginInfo().getLaunchParam(), "normal");
                }
                break;
            default:
                // ARPATIO builds end the activity here for any other mode. liveOnLogout() leaves
                // isFinish false for these builds.
                if (AppModule.getBool(R.bool.ARPATIO)) {
                    finish();
                } else {
                    Uri url;
                    // The call-top room id must be a numeric string or parseInt throws
                    // NumberFormatException. A negative id opens the error page and any other
                    // value opens the accept page.
                    if (Integer.parseInt(m_controller.getRoomInfo().getCallTopRoomId()) < 0) {
                        url = Uri.parse(m_url + "/call.php?error=-10");
                    } else {
                        url = Uri.parse(m_url + "/accept_url.php?msg=1");
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
                    // This names a fixed browser component. If it is not installed, startActivity
                    // throws and the catch below retries with a plain ACTION_VIEW intent that any
                    // handler can take.
                    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");

                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        intent = new Intent(Intent.ACTION_VIEW, url);
                        try {
                            startActivity(intent);
                            // This success entry is written only when the fallback intent starts.
                            // A start through the fixed browser component logs nothing.
                            LogFileManager.writeLogFile(2,
                                    getString(R.string.log_start_collabo_app), false);
                        } catch (Exception ex) {
                            LogFileManager.writeLogFile(0,
                                    getString(R.string.log_fail_start_browser_app), false);
                        }
                    }
                }
                break;
        }
    }

    private void resetVars() {

        m_isWiFi = false;
        m_speakerRemoteCnt = 0;
        m_tbLastSave = 0;

        m_networkName = "";

        m_isMenuOpen = false;
        m_isOpMenuOpen = true;

        m_isDispBadgeText = false;
        m_isDispBadgeMsg = false;
        m_isDispBadgeQues = false;
        m_currentPopupId = -1;


        m_changedFragmentWhileAppInBg = -1;
        m_popupFragmentWhileAppInBg = -1;
        m_popupRemoveWhileAppInBg = false;

        m_isNonDispDocShare = true;

        m_tbDataArray = null;
        m_msgDataArray = null;

        if (m_clientList != null) {
            // reset() clears the ids and names but leaves m_speechStatus unchanged.
            for (ClientData client : m_clientList) {
                client.reset();
            }
            m_clientList.clear();
            m_clientList = null;
        }
        if (m_speakerList != null) {
            // Each speaker entry is cleared in place before the array is dropped. Any other
            // reference to the same object then sees null fields.
            for (int i = 0; i < m_speakerList.length; i++) {
                if (m_speakerList[i] != null) {
                    m_speakerList[i].reset();
                    m_speakerList[i] = null;
                }
            }
        }
        m_speakerList = null;
        m_isHMDVoiceCommandOn = false;

        // m_showDialogArray must be non-null. The list is cleared, not replaced.
        m_showDialogArray.clear();
    }

    /**
     * Reset private member variables for reconnect
     */
    private void resetVarsForReconnect() {
        // This clears less than resetVars(). The speaker list, history arrays, network name and
        // menu flags survive a reconnect, and the client list is dropped without resetting its
        // entries.
        m_speakerRemoteCnt = 0;

        m_clientList = null;

        m_currentPopupId = -1;

        m_isHMDVoiceCommandOn = false;

        m_showDialogArray.clear();
    }

    /**
     * Re-enter when the connected network has changed
     *
     * @param networkName the name of the connected network
     */
    void checkNetworkChanged(final String networkName) {

        if (TextUtils.isEmpty(networkName)) {
            return;
        }

        // The new name is stored before reEntry(), so further reports of the same network do not
        // restart the connection. An empty name is ignored above and keeps the previous name.
        if (!networkName.equals(m_networkName)) {
            LogFileManager.writeLogFile(2,
                    getString(R.string.log_connect_network, networkName), false);
            m_networkName = networkName;
            reEntry();
        }
    }

    void reEntry() {
        // While the session is already disconnected or reconnecting, this returns, so network
        // changes cannot start overlapping reconnects.
        if (m_controller.getLoginInfo().isDisconnected() || m_controller.getLoginInfo().isReConnecting()) {
            return;
        }
        if (m_liveon == null) {
            return;
        }
        // Only login status 2 leads to a restart. Voice command input is torn down before
        // onDisconnect(), and onConnect() runs on m_handler 5000 ms (5 s) later.
        if (m_liveon.getLoginStatus() == 2) {
            if ((Build.MODEL.equals("FHMD001")) && (AppModule.getBool(R.bool.HMD))) {
                if (m_isHMDVoiceCommandOn) {
                    setRecognizingVoiceCommand(false);
                }
                unregisterHMDReceiver();
            }
            if (m_controller.isAvailableRealWearVoiceCommand()) {
                unregisterVoiceCommand();
                switchDisplayVCModeMsg(false);
            }
            onDisconnect();
            m_handler.postDelayed(this::onConnect, 5000L);
        }
    }

    /**
     * Runs on m_handler so the teardown below touches views and fragments on the handler's thread.
     * The two guards make a repeat disconnect event, or one that arrives before entering a room,
     * do nothing.
     */
    private void onDisconnect() {

        m_handler.post(() -> {

            if (m_controller.getLoginInfo().isDisconnected()) return;

            if (!m_controller.getLoginInfo().isEnter()) return;

            m_controller.onDisconnect();

            //カメラを閉じる
            if (getCameraMode() == 0) {
                m_controller.closeCamera();

            } else {

                //USBカメラの場合は停止する
                m_controller.stopUsbCameraPreview();

                m_controller.stopWorkerThread("usb");
            }

            //発言権の有無
            boolean hasSpeechRight = m_controller.getUserInfo().hasSpeechRight();

            //複数発言権の有無
            boolean hasSpeechRightMany = m_controller.getUserInfo().hasSpeechRightMany();

            //予約の有無
            boolean hasSpeechRightReserve = m_controller.getUserInfo().isSpeechReserve();

            //ログインフラグとリコネクトフラグ
            m_controller.getLoginInfo().setDisconnected(true);
            // Setting the disconnected flag makes the guard above skip later disconnect events. It
            // is also the flag onConnect checks before it starts reConnect.
            m_controller.getLoginInfo().setReConnecting(true);

            m_controller.resetForReconnect();

            //カメラを持っているか
            if(m_controller.getRoomInfo().getCategory() == 1) {
                if (hasSpeechRight) {
                    setLightOn(false);
                }
            }

            quitWorkerThread();

            //ミーティング
            if(m_controller.getRoomInfo().getCategory() == 2) {

                //複数発言権を持っているか
                if (hasSpeechRightMany) {
                    setMicOn(false);
                }
            }

            m_liveon.term();

            m_controller.liveOnTerm();

            setOpReserveBtnState();

            closeFuncMenu();

            if (m_ms != null) {

                if (hasSpeechRight) {
                    m_ms.onChangeSpeechRight();
                }

                if (hasSpeechRightMany) {
                    m_ms.onChangeSpeechRightMany();
                }

                m_ms.onDisconnect();
            }

            if (m_lf != null) {

                if (hasSpeechRight) {
                    m_lf.onChangeSpeechRight();
                }

                if (hasSpeechRightReserve) {
                    m_lf.onChangeReserveState();
                }

                m_lf.onDisconnect();
            }

            if (m_controller.getRoomInfo().getCategory() == 1) {
                if (m_controller.getShareInfo().isOperationRight()) {

                    if (isFragmentActive(104)) {

                        //共有解除
                        m_dsf.quitDocShare();

                        changeFragment(103);
                    } else {

                        m_controller.getShareInfo().initDocShareData();
                        dsClearCacheDrawData();
                    }
                }
            }

            if (m_dsf != null) {

                if(isFragmentActive(105) ) {
                    hidePopupWindow(true);
                }

                if (!isFragmentActive(104) && m_dsf.isMenuHiddenMode()) {
                    m_isMenuOpen = m_menuState;
                }

                if (m_controller.getRoomInfo().getCategory() == 1) {
                    if (hasSpeechRight) {
                        m_dsf.onChangeSpeechRight();
                    }
                }

                m_dsf.onDisconnect();
            }

            if (m_tbh != null) {
                m_tbh.onDisconnect();
            }

            if (m_set != null) {

                m_set.onDisconnect();

                if (isFragmentActive(198)) {
                    if (m_controller.getRoomInfo().getCategory() == 1) {
                        if (hasSpeechRight) {
                            m_set.onChangeSpeechRight();
                        }
                    }
                }
            }

            if (m_msg != null) {
                m_msg.onDisconnect();
            }

            cancelToast();

            //ウェビナー参加者でメインユーザーがいない場合は待機中の文字列を表示
            if (m_controller.isWebinarParticipant() && !m_controller.getUserInfo().isMainUserExist()) {

                m_handler.post(() -> m_ms.dispWebinarLabel(getString(R.string.webinar_please_wait)));
            }

            //アンケート・テスト解除され、かつ回答中もしくは回答済の場合
            if (m_quesShareInfo.getQuesMode() == 3) {

                //トースト表示
                dispToast(
                        getString(R.string.question_response_close),
                        1,
                        0
                );
            }

            // The mode is cleared only after the mode-3 check above, so the close toast shows once
            // per disconnect.
            m_quesShareInfo.setQuesMode(0);

            if (m_qf != null) {
                //アンケート・テスト受信情報をリセット
                m_quesShareInfo.resetQuestionnaire();

                //アンケート・テスト通知ボタンを初期状態にする
                dispNotifyBadgeOnMenu(111, false);

                if (isFragmentActive(111) || isFragmentActive(112)) {

                    //回答画面を閉じる
                    m_qf.m_isQuestionClose = true;
                    changeFragment(103);
                }
            }

            deleteAllDialogs();

            resetVarsForReconnect();

            if (isFragmentActive(199)) {
                m_lf.clearList();
            }

            // Shown last, after every fragment has been reset, so the modal covers the screen for
            // the whole reconnect wait.
            showModalProgressBar(getString(R.string.reconnecting_msg));
        });
    }

    /**
     * Clears the disconnected flag before calling reConnect, so a second connect event arriving
     * meanwhile does not start another reconnect loop.
     */
    private void onConnect() {

        if (m_controller.getLoginInfo().isDisconnected()) {

            m_controller.getLoginInfo().setDisconnected(false);

            reConnect();
        }
    }


    /**
     * The XML fetch runs on a new thread to keep it off the handler's thread. A user type of 0
     * uses the room ids; any other type uses the call room ids. The request has the form m_url +
     * "/client/common_xml.php?uid=..&trid=..&rid=..".
     */
    private void reConnect() {

        Thread thread = new Thread(() -> {

            boolean isSuccess;

            if (m_controller.getCallInfo().getUserType() == 0) {

                isSuccess = new XMLParser(
                        m_url + "/client/common_xml.php?uid=" + m_controller.getUserInfo().getUserId() +
                                "&trid=" + m_controller.getRoomInfo().getTopRoomId() + "&rid=" + m_controller.getRoomInfo().getRoomId()
                        , m_controller).parse();

            } else {

                isSuccess = new XMLParser(
                        m_url + "/client/common_xml.php?uid=" + m_controller.getUserInfo().getUserId() +
                                "&trid=" + m_controller.getRoomInfo().getCallTopRoomId() + "&rid=" + m_controller.getRoomInfo().getCallRoomId()
                        , m_controller).parse();
            }

            if (isSuccess) {

                LogFileManager.writeLogFile(
                        2
                        ,getString(R.string.log_parse_xml_success)
                        ,false
                );

                m_handler.post(() -> {

                    if (AppModule.getBool(R.bool.ARPATIO)) {

                        if(!m_controller.getLoginInfo().isEnter()) return;

                        // Removes the leave button that showModalProgressBar adds while
                        // reconnecting. Under ARPATIO, if the user has already left, this handler
                        // stops before calling prepare.
                        hideLogoutBtn();
                    }

                    //LiveOnの準備
                    prepare();

                    // Voice-command registration and login run on a further thread.
                    // setRecognizingVoiceCommand only changes the label through a handler post, so
                    // it can be called from here.
                    Thread t = new Thread(() -> {

                        if (Build.MODEL.equals("FHMD001")) {

                            if (AppModule.getBool(R.bool.HMD)) { //HMDのボイスコマンドを有効

                                registerHMDReceiver();
                            }
                        }

                        if (m_controller.isAvailableRealWearVoiceCommand()) {

                            setRecognizingVoiceCommand(m_isRWVoiceCommandOn);
                        }

                        liveOnLogin();
                    });
                    t.start();
                });
            } else {

                LogFileManager.writeLogFile(
                        0
                        , getString(R.string.log_retry_parse_xml)
                        , false
                );

                // A failed parse retries every 5000 ms with no attempt limit. Under ARPATIO the
                // retries stop once the user has left the room.
                m_handler.postDelayed(() -> {

                    if(AppModule.getBool(R.bool.ARPATIO)) {

                        if(!m_controller.getLoginInfo().isEnter()) return;
                    }

                    reConnect();
                }, 5000);
            }
        });

        thread.start();
    }

    private void makeModalProgressBar() {

        LinearLayout l = makeModalView();
        l.setTag("custom_modal");
        // The full-screen overlay is added before the progress box. FrameLayout draws later
        // children on top, so the box sits above the overlay.
        m_fBaseView.addView(l);

        m_lModalBaseView = makeBaseProgressView();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (AppModule.isTablet()) {
                // The box size is a fraction of the screen. For example, with s_width 1920 and
                // s_height 1080 in landscape, a phone gets 960 x 216 px and a tablet gets 640 x
                // 135 px.
                m_lModalBaseView.setLayoutParams(new FrameLayout.LayoutParams(s_width / 3, s_height / 8, Gravity.CENTER));
            } else {
                m_lModalBaseView.setLayoutParams(new FrameLayout.LayoutParams(s_width / 2, s_height / 5, Gravity.CENTER));
            }

        } else {

            if (AppModule.isTablet()) {
                // In portrait, s_height supplies the width and s_width supplies the height.
                m_lModalBaseView.setLayoutParams(new FrameLayout.LayoutParams(s_height / 3, s_width / 8, Gravity.CENTER));
            } else {
                m_lModalBaseView.setLayoutParams(new FrameLayout.LayoutParams(s_height / 2, s_width / 5, Gravity.CENTER));
            }
        }

        m_fBaseView.addView(m_lModalBaseView);
        m_lModalBaseView.addView(makeProgressBar());

        TextView textView = makeTextView();
        // showModalProgressBar finds this view by the "dialog_msg" tag. Both sides must use the
        // same tag.
        textView.setTag("dialog_msg");

        m_lModalBaseView.addView(textView);
    }

    private void showModalProgressBar(String msg) {

        showModalView();

        m_lModalBaseView.setVisibility(View.VISIBLE);

        TextView dialogMsg = (TextView) m_lModalBaseView.findViewWithTag("dialog_msg");
        dialogMsg.setText(msg);

        // The leave button is added only under ARPATIO, and only for the reconnecting message.
        if (AppModule.getBool(R.bool.ARPATIO)) {
            if (getString(R.string.reconnecting_msg).equals(msg)) {

                Button b = new Button(this);
                b.setTag("leave");
                b.setText(getString(R.string.reconnecting_leave));

                b.setOnClickListener(v -> {

                    // Both flags are cleared before logout. This way onConnect will not start
                    // reConnect, and the modal is no longer treated as reconnecting.
                    m_controller.getLoginInfo().setDisconnected(false);
                    m_controller.getLoginInfo().setReConnecting(false);

                    liveOnLogout();
                });

                b.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));

                m_lModalBaseView.addView(b);

                b.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideModalProgressBar() {

        hideModalView();

        m_lModalBaseView.setVisibility(View.GONE);
    }

    private ProgressBar makeProgressBar() {

        ProgressBar result;
        result = new ProgressBar(this);
        result.setIndeterminate(true);

        result.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        return result;
    }

    private LinearLayout makeBaseProgressView() {

        LinearLayout l = new LinearLayout(this);
        l.setBackgroundColor(Color.WHITE);
        l.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.setVisibility(View.GONE);

        int padView = getPixel(R.dimen.padding_xl);
        int padCommon = getPixel(R.dimen.padding_s);
        l.setPadding(padView, padCommon, padCommon, padCommon);

        return l;
    }

    private TextView makeTextView() {

        TextView temp = new TextView(this);
        temp.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        temp.setBackgroundColor(Color.TRANSPARENT);
        temp.setClickable(false);

        int padView = getPixel(R.dimen.padding_xl);
        temp.setPadding(padView, 0, 0, 0);
        return temp;
    }

    private LinearLayout makeModalView() {
        LinearLayout v = new LinearLayout(this);

        v.setBackgroundColor(Color.TRANSPARENT);
        v.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        v.setGravity(Gravity.CENTER);
        // タッチを背面に通さない
        v.setOnTouchListener((v1, event) -> true);

        v.setVisibility(View.GONE);

        return v;
    }

    private void showModalView() {
        m_fBaseView.findViewWithTag("custom_modal").setVisibility(View.VISIBLE);

        // The overlay is dimmed only during a reconnect. hideModalView resets it to transparent,
        // so a later non-reconnect modal is not dimmed.
        if (m_controller.getLoginInfo().isReConnecting()) {
            m_fBaseView.findViewWithTag("custom_modal").setBackgroundColor(getColorCode(R.color.modal_bg));
        }
    }

    private void hideModalView() {
        m_fBaseView.findViewWithTag("custom_modal").setBackgroundColor(Color.TRANSPARENT);
        m_fBaseView.findViewWithTag("custom_modal").setVisibility(View.GONE);
    }

    private void hideLogoutBtn() {

        if (m_lModalBaseView != null) {

            if (m_lModalBaseView.getVisibility() == View.VISIBLE) {
                m_lModalBaseView.removeView(m_lModalBaseView.findViewWithTag("leave"));
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // Pressing BACK twice within 3000 ms exits. The first press only shows a toast and
            // arms m_readyToFinish, which the delayed post then disarms. When not in a room, BACK
            // finishes the activity unless a login is in progress. BACK is consumed in every case.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {   //BACKキーのとき

                //ログイン済か
                if (m_controller.getLoginInfo().isEnter()) {

                    //終了準備済か
                    if (m_readyToFinish) {

                        LogFileManager.writeLogFile(
                                2,
                                getString(R.string.log_op_back_btn_tapped_twice),
                                false
                        );

                        exitFunc();
                    } else {

                        dispToast(
                                getString(R.string.back_key_msg),
                                0,
                                0
                        );

                        m_readyToFinish = true;

                        m_handler.postDelayed(() -> m_readyToFinish = false, 3000);
                    }

                } else { //ログインしていないとき

                    //ログイン中でないとき
                    if (!m_controller.getLoginInfo().isLoggingIn()) {
                        finish();
                    }
                }

                return true;
            }

            //HMD TrickPadボタンの検知
            if (event.getKeyCode() == KeyEvent.KEYCODE_1) {

                //HMDのボタンで音声コマンドON/OFF
                if (Build.MODEL.equals("FHMD001")) {

                    //HMDでVoiceCommandを有効
                    if (AppModule.getBool(R.bool.HMD)) {

                        setRecognizingVoiceCommand(!m_isHMDVoiceCommandOn);

                        return true;
                    }
                }
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {

            //RealWearのボタンが押されたかを判別
            if (event.getKeyCode() == 500) {

                //RealWearで音声コマンドが使用できるか
                if (m_controller.isAvailableRealWearVoiceCommand()) {

                    if (m_controller.getLoginInfo().isEnter() &&
                            !m_controller.getLoginInfo().isReConnecting()) {

                        //1回目ボタン押し
                        if (++m_clickedCount == 1) {

                            //0.5秒後の状態を見て1回押しか2回連続押しかを判断
                            m_handler.postDelayed(() -> {

                                //2回連続押し
                                if (m_clickedCount == 2) {
                                    setRecognizingVoiceCommand(!m_isRWVoiceCommandOn);
                                }

                                m_clickedCount = 0;
                            }, 500);
                        }
                    }
                }
            }
        }

        //通常のキーイベント
        return super.dispatchKeyEvent(event);
    }

    /**
     * Does nothing unless in a room. The mic is turned off before voice recognition starts.
     */
    private void setRecognizingVoiceCommand(boolean isChecked) {

        //ログイン済
        if (m_controller.getLoginInfo().isEnter()) {

            //音声認識のON/OFF
            if (isChecked) {

                //マイクを停止する
                setMicOn(false);

                //音声認識開始
                registerRWVoiceCommand();

                switchDisplayVCModeMsg(true);

            } else {

                //音声認識の終了
                unregisterVoiceCommand();

                switchDisplayVCModeMsg(false);
            }

            // The state is stored only after the register or unregister call above, so the toggles
            // that pass the negation of these flags (key 500, KEYCODE_1) flip them each time.
            m_isRWVoiceCommandOn = isChecked;
            m_isHMDVoiceCommandOn = isChecked;

            LogFileManager.writeLogFile(
                    2,
                    AppModule.getStrings(R.string.log_rw_vc_receive_vc, (isChecked) ? "ON" : "OFF"),
                    false
            );
        }
    }

    /**
     * Added to m_fBaseView hidden. It is shown at the bottom right only while voice commands are
     * on.
     */
    private void makeVCModeTextView() {

        m_vcModeTextView = new TextView(this);
        m_vcModeTextView.setBackgroundColor(Color.DKGRAY);
        m_vcModeTextView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT
        ));

        m_vcModeTextView.setTextColor(getColorCode(R.color.snack_bar_text_orange));
        m_vcModeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));

        m_vcModeTextView.setText(AppModule.getStrings(R.string.recognizing_voice_command));
        m_vcModeTextView.setVisibility(View.GONE);

        m_fBaseView.addView(m_vcModeTextView);
    }

    private void switchDisplayVCModeMsg(boolean isDisplay) {

        m_handler.post(() -> {

            if (m_vcModeTextView != null) {
                m_vcModeTextView.setVisibility((isDisplay) ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Ignored while the menu animation runs. For user type 2, the enter flag is cleared first,
     * then the call is ended with every client except this user. The logout timer is started
     * before liveOnLogout.
     */
    private void exitFunc() {

        if (m_inAnimation) return;

        //通話の終了
        if (m_controller.getCallInfo().getUserType() == 2) {

            //ログインフラグを折り (終了中の状態 擬似))
            m_controller.getLoginInfo().setEnter(false);

            for (int i = 0; i < m_clientList.size(); i++) {

                if (!m_controller.getUserInfo().isMyId(m_clientList.get(i).m_userId)) {
                    m_liveon.endCall(m_clientList.get(i).m_userId);
                }
            }

            setCallLogoutTimer(0);
        }

        liveOnLogout();
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the view tag, so every view using this listener must carry a tag.
        switch (v.getTag().toString()) {

            case "menu":
                if (!m_inAnimation) {
                    animationMenu();
                }
                break;

            case "details":
                showMenuIconHint();
                break;

            default:
                break;
        }
    }

    public void onMenuItemClick(View v) {

        // Menu items do nothing unless the user is in a room.
        if (!m_controller.getLoginInfo().isEnter()) return;

        switch (v.getTag().toString()) {

            case "apf":
                m_controller.onClickAPShareBtn(v);
                break;

            case "doc":
                changeDocShare();
                break;

            case "main":
                LogFileManager.writeLogFile(
                        2
                        , getString(R.string.log_menu_ms_icon_tapped)
                        ,false
                );
                changeFragment(103);
                break;

            case "msg":
                LogFileManager.writeLogFile(
                        2
                        , getString(R.string.log_menu_msg_icon_tapped)
                        ,false
                );
                changeMessage();
                break;

            case "question":
                changeQuestion();
                break;

            case "text":
                LogFileManager.writeLogFile(
                        2
                        , getString(R.string.log_menu_tb_icon_tapped)
                        ,false
                );
                changeTextBox();
                break;

            default:
                break;
        }
    }

    private void setMenuAnimation() {

        int result;

        // The resize distance is menu_width minus menu_shadow_width. For example, 300 - 20 gives
        // +280 px to expand and -280 px to contract. Landscape resizes along width (axis 0);
        // portrait resizes along height (axis 1).
        if (getDeviceOrientation() == Configuration.ORIENTATION_LANDSCAPE) {

            m_animInMenu = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.in_menu_land);
            m_animOutMenu = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.out_menu_land);

            result = getPixel(R.dimen.menu_width) - getPixel(R.dimen.menu_shadow_width);
            // The current width or height is passed as a value at this call. The animations keep
            // the size m_lContents had when they were built.
            m_animExpand = new ResizeAnimation(m_lContents, result, m_lContents.getWidth(), 0);

            result = -getPixel(R.dimen.menu_width) + getPixel(R.dimen.menu_shadow_width);
            m_animContract = new ResizeAnimation(m_lContents, result, m_lContents.getWidth(), 0);

        } else {

            m_animInMenu = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.in_menu_port);
            m_animOutMenu = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.out_menu_port);

            result = getPixel(R.dimen.menu_width) - getPixel(R.dimen.menu_shadow_width);
            m_animExpand = new ResizeAnimation(m_lContents, result, m_lContents.getHeight(), 1);

            result = -getPixel(R.dimen.menu_width) + getPixel(R.dimen.menu_shadow_width);
            m_animContract = new ResizeAnimation(m_lContents, result, m_lContents.getHeight(), 1);
        }

        m_animInMenu.setDuration(300);
        m_animOutMenu.setDuration(300);
        // Contract runs 500 ms and expand runs 200 ms, while each menu slide runs 300 ms.
        m_animContract.setDuration(500);
        m_animExpand.setDuration(200);

        setMenuAnimationListener();
    }

    private void setMenuAnimationListener() {

        m_animInMenu.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The menu is made visible at the start of sliding in, but hidden only at the end
                // of sliding out, so it stays visible for the whole slide.
                setMenuVisible(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setMenuIconImage();
            }
        });

        m_animOutMenu.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setMenuVisible(false);
                setMenuIconImage();
            }
        });

        m_animExpand.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // The menu icon stays unclickable for the length of the resize. m_inAnimation is
                // cleared only in the two resize end listeners, not in the slide listeners.
                setMenuIconClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (isFragmentActive(103)) {
                    m_ms.onChangeAnimation(false);
                }

                m_inAnimation = false;
                setMenuIconClickable(true);
            }
        });

        m_animContract.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                setMenuIconClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (isFragmentActive(103)) {
                    m_ms.onChangeAnimation(false);
                }

                m_inAnimation = false;
                setMenuIconClickable(true);
            }
        });
    }

    private void slideMenu(boolean isOpen) {
        // The open flag is set before the slide starts, so it already holds the target state while
        // the animation runs.
        setMenuOpenFrag(isOpen);
        m_lMenu.startAnimation(isOpen ? m_animInMenu : m_animOutMenu);
    }

    private void scalingMainContent(boolean isOpen) {
        m_lContents.startAnimation(isOpen ? m_animExpand : m_animContract);
    }

    private void animationMenu() {

        // アニメーション実行中なら何もしない
        if (m_inAnimation) {
            return;
        }

        if (isFragmentActive(103)) {
            m_ms.onChangeAnimation(true);
        }

        // アニメーション設定
        setMenuAnimation();

        // Set before posting, so any further call returns at the guard above until the flag is
        // cleared.
        m_inAnimation = true;
        // 現在のメニュー表示フラグの状態を反転させる
        if (m_isMenuOpen) {
            // 閉じる
            m_handler.postDelayed(() -> {
                slideMenu(false);
                scalingMainContent(true);
                dispNotifyBadgeOnMenuIcon(m_isDispBadgeText || m_isDispBadgeMsg || m_isDispBadgeQues);
                setFuncMenuPosition();
            }, 100);
        } else {
            // 開く
            m_handler.postDelayed(() -> {
                slideMenu(true);
                scalingMainContent(false);
                dispNotifyBadgeOnMenuIcon(false);
                setFuncMenuPosition();
            }, 100);
        }
    }

    /**
     * @param falg
     * @Desciption: メニュー開閉ボタンのクリックイベント設定
     */
    private void setMenuIconClickable(boolean falg) {
        // A hidden icon keeps its previous clickable state, because the change is applied only
        // while it is visible.
        if (m_fMenuIcon != null && m_fMenuIcon.getVisibility() == View.VISIBLE) {
            m_fMenuIcon.setClickable(falg);
        }
    }

    /**
     * @description メニュー開閉ボタンの画像を設定する
     */
    private void setMenuIconImage() {
        if (m_isMenuOpen) {
            ((ImageView) m_fMenuIcon.findViewWithTag("image")).setImageResource(R.drawable.menu_close);
            m_fMenuIcon.setSelected(true);
        } else {
            ((ImageView) m_fMenuIcon.findViewWithTag("image")).setImageResource(R.drawable.menu_open);
            m_fMenuIcon.setSelected(false);
        }
    }

    /**
     * @param flag
     * @Desciption: メニュー開閉ボタンの表示／非表示設定
     */
    private void setMenuIconVisible(boolean flag) {
        if (m_fMenuIcon == null) {
            return;
        }
        // The image is refreshed even when hiding, so it matches m_isMenuOpen when the icon
        // reappears.
        m_fMenuIcon.setVisibility(flag ? View.VISIBLE : View.GONE);
        setMenuIconImage();
    }

    /**
     * @param falg
     * @Desciption: メニューの表示／非表示設定
     */
    private void setMenuVisible(boolean falg) {
        if (m_lMenu == null) {
            return;
        }
        m_lMenu.setVisibility(falg ? View.VISIBLE : View.GONE);
    }

    /**
     * @param flag
     * @Desciption: メニューのオープンフラグ設定
     */
    private void setMenuOpenFrag(boolean flag) {
        // Only the flag changes; the icon image follows on the next setMenuIconImage.
        m_isMenuOpen = flag;
    }

    /**
     * @Desciption: メニューの表示設定
     */
    private void initMenuItem() {
        // Without share info the item visibility is left as it is.
        if (m_controller.getShareInfo() == null) {
            return;
        }

        // ドキュメント共有メニュー表示／非表示
        if (m_controller.getShareInfo().isAvailableDocShare()) {
            m_lMenu.findViewWithTag("doc").setVisibility(View.VISIBLE);
        } else {
            m_lMenu.findViewWithTag("doc").setVisibility(View.GONE);
        }

        // テキストボックスメニュー表示／非表示
        if (m_controller.getShareInfo().isAvailableTextBox()) {
           m_lMenu.findViewWithTag("text").setVisibility(View.VISIBLE);
        } else {
           m_lMenu.findViewWithTag("text").setVisibility(View.GONE);
        }

        // メッセージメニュー表示／非表示
        if (m_controller.getShareInfo().isAvailableMessage()) {
            m_lMenu.findViewWithTag("msg").setVisibility(View.VISIBLE);
        } else {
            m_lMenu.findViewWithTag("msg").setVisibility(View.GONE);
        }

        if (m_controller.getShareInfo().isAvailableApShare()) {
            // With category 2, app sharing also needs isAvailableManyMtgApShare; any other
            // category needs only isAvailableApShare.
            if (m_controller.getRoomInfo().getCategory() == 2) {
                if (m_controller.getShareInfo().isAvailableManyMtgApShare()) {
                    m_lMenu.findViewWithTag("apf").setVisibility(View.VISIBLE);
                } else {
                    m_lMenu.findViewWithTag("apf").setVisibility(View.GONE);
                }
            } else {
                m_lMenu.findViewWithTag("apf").setVisibility(View.VISIBLE);
            }
        } else {
            m_lMenu.findViewWithTag("apf").setVisibility(View.GONE);
        }
        if (m_controller.getShareInfo().isAvailableQuestion()) {
            // With user type 2, the question item is shown only to the owner; any other user type
            // sees it whenever questions are available.
            if (m_controller.getCallInfo().getUserType() == 2) {
                if(m_controller.getUserInfo().isOwner()){
                    m_lMenu.findViewWithTag("question").setVisibility(View.VISIBLE);
                }else{
                    m_lMenu.findViewWithTag("question").setVisibility(View.GONE);
                }
            }else {
                m_lMenu.findViewWithTag("question").setVisibility(View.VISIBLE);
            }
        } else {
            m_lMenu.findViewWithTag("question").setVisibility(View.GONE);
        }

    }

    /**
     * @Desciption: メニューの回転時対応
     */
    private void onRotateMenu() {
        if (m_lMenu != null) {
            // メニュー項目の表示状態をコピー
            boolean isLoginEntered = m_controller.getLoginInfo().isEnter();

            int stMain = 1;
            int stDoc = 0;
            int stText = 0;
            int stMsg = 0;
            int stAp = 0;
            int stQues = 0;

            // Visibility is read from the old views before removeAllViews, because the re-inflated
            // layout starts from its own defaults. When not entered, only the main item survives:
            // stMain stays 1 and all others stay 0.
            if (isLoginEntered) {
                stMain = m_lMenu.findViewById(R.id.main).getVisibility() == View.VISIBLE ? 1 : 0;
                stDoc = m_lMenu.findViewById(R.id.docshare).getVisibility() == View.VISIBLE ? 1 : 0;
                stText = m_lMenu.findViewById(R.id.textbox).getVisibility() == View.VISIBLE ? 1 : 0;
                stMsg = m_lMenu.findViewById(R.id.message).getVisibility() == View.VISIBLE ? 1 : 0;
                stAp = m_lMenu.findViewById(R.id.apshare).getVisibility() == View.VISIBLE ? 1 : 0;
                stQues = m_lMenu.findViewById(R.id.question).getVisibility() == View.VISIBLE ? 1 : 0;
            }

            // 新しい向きのレイアウト作成
            m_lMenu.removeAllViews();
            getLayoutInflater().inflate(R.layout.layout_menu, m_lMenu, true);

            // メニュー項目の表示状態を復旧
            if (stMain == 0)
                m_lMenu.findViewById(R.id.main).setVisibility(View.GONE);
            if (stDoc == 0)
                m_lMenu.findViewById(R.id.docshare).setVisibility(View.GONE);
            if (stText == 0)
                m_lMenu.findViewById(R.id.textbox).setVisibility(View.GONE);
            if (stMsg == 0)
                m_lMenu.findViewById(R.id.message).setVisibility(View.GONE);
            if (stAp == 0)
                m_lMenu.findViewById(R.id.apshare).setVisibility(View.GONE);
            if (stQues == 0)
                m_lMenu.findViewById(R.id.question).setVisibility(View.GONE);

            // 回転前に通知バッジが表示されていた場合は再表示させる
            if (m_isDispBadgeText) {
                dispNotifyBadgeOnMenu(106, true);
            }
            if (m_isDispBadgeMsg) {
                dispNotifyBadgeOnMenu(108, true);
            }
            if (m_isDispBadgeQues) {
                dispNotifyBadgeOnMenu(111, true);
            }
        }
    }

    /**
     * @param isBadgeVisible
     * @Desciption: メニューアイコン上の通知バッジ表示設定
     */
    private void dispNotifyBadgeOnMenuIcon(final boolean isBadgeVisible) {

        // Does nothing unless the login is entered. m_fMenuIcon needs a child tagged "notify".
        if (!m_controller.getLoginInfo().isEnter()) {
            return;
        }

        if (m_fMenuIcon != null) {
            if (isBadgeVisible) {
                m_fMenuIcon.findViewWithTag("notify").setVisibility(View.VISIBLE);
            } else {
                m_fMenuIcon.findViewWithTag("notify").setVisibility(View.GONE);
            }
        }
    }

    /**
     * @param fType
     * @param isDispBadge
     * @Desciption: メニュー項目上の通知バッジ表示設定
     */
    private void dispNotifyBadgeOnMenu(int fType, boolean isDispBadge) {

        // No flag changes before login is entered, so no badge state is kept until then.
        if (!m_controller.getLoginInfo().isEnter()) {
            return;
        }

        if (m_lMenu == null || m_fMenuIcon == null) {
            return;
        }

        // ドキュメント共有のメニュー非表示モード中はその状態、それ以外はメニュー開閉状態で判定する
        boolean isMenuHidden = isFragmentActive(104) && m_dsf.isMenuHiddenMode() ? !m_menuState : !m_isMenuOpen;

        // メニューが閉じている時、通知バッジを表示
        if (isMenuHidden && isDispBadge) {
            dispNotifyBadgeOnMenuIcon(true);
        }

        switch (fType) {
            case 106:
                m_isDispBadgeText = isDispBadge;
                if(isDispBadge) {
                    m_lMenu.findViewById(R.id.layout_menu).findViewById(R.id.textbox).findViewWithTag("notify").setVisibility(View.VISIBLE);
                }else{
                    m_lMenu.findViewById(R.id.layout_menu).findViewById(R.id.textbox).findViewWithTag("notify").setVisibility(View.GONE);
                }
                break;
            case 108:
                m_isDispBadgeMsg = isDispBadge;
                if(isDispBadge) {
                    m_lMenu.findViewById(R.id.layout_menu).findViewById(R.id.message).findViewWithTag("notify").setVisibility(View.VISIBLE);
                }else{
                    m_lMenu.findViewById(R.id.layout_menu).findViewById(R.id.message).findViewWithTag("notify").setVisibility(View.GONE);
                }
                break;
            case 111:
                m_isDispBadgeQues = isDispBadge;
                if(isDispBadge) {
                    m_lMenu.findViewById(R.id.layout_menu).findViewById(R.id.question).findViewWithTag("notify").setVisibility(View.VISIBLE);
                }else{
                    m_lMenu.findViewById(R.id.layout_menu).findViewById(R.id.question).findViewWithTag("notify").setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

        // The flags are updated in the switch above, so this sees the new value. The icon badge is
        // cleared only when this call hides a badge and all three item badges are off; a call that
        // shows a badge never clears it.
        if (!isDispBadge &&
                !m_isDispBadgeText &&
                !m_isDispBadgeMsg &&
                !m_isDispBadgeQues
        ) {
            dispNotifyBadgeOnMenuIcon(false);
        }
    }

    /**
     * @Desciption: メニューのヒント表示
     * <p>
     * 表示項目はメニュー項目の表示状態次第で異なる
     */
    private void showMenuIconHint() {

        // テキストのheightにはtop_bar_heightの値を設定しておく
        LinearLayout base = new LinearLayout(this);
        base.setOrientation(LinearLayout.VERTICAL);
        base.setBackgroundColor(getColorCode(R.color.app_base));

        TextView title = new TextView(this);
        title.setText(R.string.menu_hint_title);

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
        title.setTextColor(getColorCode(R.color.white));

        title.setBackgroundColor(getColorCode(R.color.blue_grey300));
        title.setGravity(Gravity.CENTER);
        title.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getPixel(R.dimen.top_bar_height))
        );
        base.addView(title);

        // メニュー項目

            if (m_lMenu.findViewById(R.id.main).getVisibility() == View.VISIBLE) {
                createHintItem(R.drawable.main_hint, getString(R.string.menu_btn_main), base);
            }
            if (m_lMenu.findViewById(R.id.docshare).getVisibility() == View.VISIBLE) {
                createHintItem(R.drawable.docshare_hint, getString(R.string.menu_btn_doc_share), base);
            }

             if (m_lMenu.findViewById(R.id.textbox).getVisibility() == View.VISIBLE) {
                // ウェビナー参加者はチャットの表記にする
                int id = m_controller.isWebinarParticipant() ? R.string.webinar_menu_btn_chat : R.string.menu_btn_text_box;
                 createHintItem(R.drawable.textbox_hint, getString(id), base);
             }
            if (m_lMenu.findViewById(R.id.message).getVisibility() == View.VISIBLE) {
                createHintItem(R.drawable.message_hint, getString(R.string.menu_btn_message), base);
            }

            if (m_lMenu.findViewById(R.id.apshare).getVisibility() == View.VISIBLE) {
                createHintItem(R.drawable.apshare_hint, getString(R.string.menu_btn_ap_share), base);
            }
            if (m_lMenu.findViewById(R.id.question).getVisibility() == View.VISIBLE) {
                createHintItem(R.drawable.questionnaire_hint, getString(R.string.menu_btn_question), base);
            }

        // A new Dialog is built on every call and replaces the reference held in m_hintDialog.
        m_hintDialog = new Dialog(this);
        // ダイアログのタイトルを削除
        m_hintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        m_hintDialog.setContentView(base);
        m_hintDialog.show();
    }


    private void createHintItem(int src, String text, LinearLayout base) {
        LinearLayout item = new LinearLayout(this);
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setBackgroundColor(Color.TRANSPARENT);
        item.setPadding(getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_ss), getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_ss));
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getPixel(R.dimen.hint_item_height),
                1);
        param.setMargins(0, 0, 0, getPixel(R.dimen.padding_m));
        item.setLayoutParams(param);
        base.addView(item);

        ImageView icon = new ImageView(this);
        icon.setImageResource(src);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setPadding(0, getPixel(R.dimen.padding_ss), 0, getPixel(R.dimen.padding_ss));
        icon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        item.addView(icon);

        TextView label = new TextView(this);
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_SS));
        label.setTextColor(getColorCode(R.color.grey500));
        label.setGravity(Gravity.START | Gravity.CENTER);
        // Zero width with weight 1 gives the label all the row width left after the icon.
        label.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1
        ));
        label.setPadding(getPixel(R.dimen.padding_s), 0, getPixel(R.dimen.padding_l), 0);
        item.addView(label);
    }


    /**
     * @param id
     * @param value
     * @Desciption: メニューの表示／非表示状態を変更
     */
    @Override
    public void setScreenMenuIconVisibility(int id, boolean value) {
        // Posted to the UI thread, so it may be called from any thread. id must name a view inside
        // m_lMenu.
        runOnUiThread(() -> m_lMenu.findViewById(id).setVisibility(value ? View.VISIBLE : View.GONE));
    }

    /**
     * @param v
     * @Desciption: メイン画面下部のオペレーションメニューのクリック時処理
     */
    public void onClickOpMenu(View v) {

        // Taps are ignored while a menu animation runs. The view must carry a non-null tag; a tag
        // not listed below does nothing.
        if (m_inAnimation) {
            return;
        }

        String tapStr = v.getTag().toString();
        switch (tapStr) {
            case "reserve": // 予約ボタンがタップされた時
                // Reserving needs a main user; otherwise only a toast is shown.
                if(m_controller.getUserInfo().isMainUserExist()){
                    showReserveDialog();
                } else {
                    dispToast(getString(R.string.webinar_cannot_reserve), -1, Toast.LENGTH_SHORT);
                }
                break;
            case "exit": // 退室ボタンがタップされた時
                LogFileManager.writeLogFile(2, getString(R.string.log_op_leave_btn_tapped), false);
                exitFunc();
                break;
            case "set": // 設定ボタンがタップされた時
                LogFileManager.writeLogFile(2, getString(R.string.log_op_set_btn_tapped), false);
                showPopupWindow(198, true);
                break;
            case "lst": // 名簿ボタンがタップされた時
                LogFileManager.writeLogFile(2, getString(R.string.log_op_list_btn_tapped), false);
                showPopupWindow(199, true);
                break;
            case "camera": // カメラボタンがタップされた時
                String tmp1 = "";
                int cameraFacing = 0;
                // getCameraFacing is called up to twice. Any value other than 0 or 1 logs an error
                // and leaves the switch without changing the camera.
                if (getCameraFacing() == 0) {
                    tmp1 = getString(R.string.log_value_back);
                    cameraFacing = 0;
                } else if (getCameraFacing() == 1) {
                    tmp1 = getString(R.string.log_value_front);
                    cameraFacing = 1;
                } else {
                    LogFileManager.writeLogFile(0, getString(R.string.log_built_in_cam_get_facing_err), false);
                    break;
                }
                LogFileManager.writeLogFile(2, getString(R.string.log_op_cam_change_btn_tapped, tmp1), false);
                setCameraType(cameraFacing);
                break;
            case "selfview_scaling": // 自映像スケーリングボタンがタップされた時
                if (m_ms.isExpandSelfView()) {
                    LogFileManager.writeLogFile(2, getString(R.string.log_op_local_view_scaling_btn_tapped,  getString(R.string.log_value_reduced)), false);
                    m_ms.cancelExpandSelfView();
                } else {
                    LogFileManager.writeLogFile(2, getString(R.string.log_op_local_view_scaling_btn_tapped, getString(R.string.log_value_expansion)), false);
                    onExpandSelfView();
                }
                break;
            case "mic": // マイクボタンがタップされた時
                // The logged value is the state being switched to: when the mic is on, "off" is
                // logged, then it is toggled.
                LogFileManager.writeLogFile(2, getString(R.string.log_op_mic_btn_tapped, m_controller.isMicOn() ? getString(R.string.log_value_off) : getString(R.string.log_value_on)), false);
                setMicOn(!m_controller.isMicOn());
                break;
            case "spkr": // スピーカーボタンがタップされた時
                LogFileManager.writeLogFile(2, getString(R.string.log_op_speaker_btn_tapped, m_controller.isSpeakerOn() ? getString(R.string.log_value_off) : getString(R.string.log_value_on)), false);
                setSpeakerOn(!m_controller.isSpeakerOn());
                break;
            case "operation": // オペレーションメニューの表示・非表示ボタンがタップされた時
                startOpMenuAnimation();
                break;
            case "nssol": // 協調アプリ起動ボタンがタップされた時
                LogFileManager.writeLogFile(2, getString(R.string.log_op_launch_collabo_app_btn_tapped), false);
                launchCollaborationApp(m_controller.getLoginInfo().getLaunchParam(), "completeUrl");
                break;
        }
    }

    /**
     * @param v
     * @Desciption: メイン画面下部のオペレーションメニューの長押し時処理
     */
    private void onLongTapOpMenu(View v) {
        // Only "camera" has a long-press action; other tags fall through.
        String tag = (String) v.getTag();
        switch (tag) {
            case "camera":
                showCameraDeviceList();
                LogFileManager.writeLogFile(2, getString(R.string.log_op_cam_change_btn_long_pressed), false);
                break;
        }
    }

    /**
     * @param item
     * @Desciption: オペレーションメニュー用長押し処理リスナー設定
     */
    private void addLongTapListener(View item) {
        // Returning false leaves the long press unconsumed, so Android can still deliver the
        // view's click when the finger lifts.
        item.setOnLongClickListener(v -> {
            onLongTapOpMenu(v);
            return false;
        });
    }

    /**
     * @param flag
     * @Desciption: オペレーションメニューのオープンフラグ設定
     */
    private void setOpMenuOpenFrag(boolean flag) {
        m_isOpMenuOpen = flag;
    }

    /**
     * @return boolean
     * @Desciption: オペレーションメニューのオープン／クローズ取得
     */
    private boolean isOpMenuOpen() {
        return m_isOpMenuOpen;
    }

    // オペレーションメニューの内容（位置）を設定
    private void setOpMenuPosition(int orientation) {
        if (m_lOpMenuBase == null) {
            return;
        }
        // Re-inflating drops the old item views, so their visibility and listeners must be set
        // again afterwards.
        m_lOpMenuBase.removeAllViews();
        getLayoutInflater().inflate(R.layout.operation_menu, m_lOpMenuBase, true);
        // In landscape only END gravity is given, so FrameLayout keeps the menu at the top end. In
        // portrait it sits at the bottom end.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_lOpMenuBase.setLayoutParams(new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.END));
        } else {
            m_lOpMenuBase.setLayoutParams(new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.END));
        }
    }

    // 下部オペレーションメニューアイコンの画像を変えるメソッド
    private void setOpMenuIconImage() {
        if (m_lOpMenuBase == null) {
            return;
        }
        final ImageView iv = m_lOpMenuBase.findViewById(R.id.operation);
        iv.setSelected(isOpMenuOpen());
        // The arrow image depends on both the open state and the current orientation, so it must
        // be reset after rotation.
        if (isOpMenuOpen()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                iv.setImageResource(R.drawable.operation_menu_right);
            } else {
                iv.setImageResource(R.drawable.operation_menu_down);
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                iv.setImageResource(R.drawable.operation_menu_left);
            } else {
                iv.setImageResource(R.drawable.operation_menu_up);
            }
        }
    }

    // オペレーションメニュー大枠の表示／非表示設定
    private void setOpMenuVisible(boolean flag) {
        // Unlike its neighbours, this requires m_lOpMenuBase to be non-null. Showing also
        // refreshes the icon and the item visibility.
        if (flag) {
            m_lOpMenuBase.setVisibility(View.VISIBLE);
            setOpMenuIconImage();
            setOpMenuItemVisible();
        } else {
            m_lOpMenuBase.setVisibility(View.GONE);
        }
    }

    // 下部オペレーションメニュー表示用処理メソッド
    private void startOpMenuAnimation() {
        // 表示状態を設定
        setOpMenuItem();

        // 表示対象がなければ何もしない
        if (m_opMenuUsable.isEmpty()) {
            return;
        }

        // アニメーション
       animationOpMenu(!isOpMenuOpen());
    }

    // 下部メニューをすべて非表示にするメソッド
    private void initOpMenuItem() {

        // 各メニューの使用状態リストを初期化
        if (!m_opMenuUsable.isEmpty())
            m_opMenuUsable.clear();

        // 全てのオプションメニューを表示しないようにする
        m_lOpMenuBase.findViewById(R.id.exit).setVisibility(View.GONE);
        m_lOpMenuBase.findViewById(R.id.setting).setVisibility(View.GONE);
        m_lOpMenuBase.findViewById(R.id.list).setVisibility(View.GONE);

        m_lOpMenuBase.findViewById(R.id.camera).setVisibility(View.GONE);
        m_lOpMenuBase.findViewById(R.id.speaker).setVisibility(View.GONE);
        m_lOpMenuBase.findViewById(R.id.mic).setVisibility(View.GONE);

        m_lOpMenuBase.findViewById(R.id.nssol).setVisibility(View.GONE);
        m_lOpMenuBase.findViewById(R.id.selfview_scaling).setVisibility(View.GONE);

        m_lOpMenuBase.findViewById(R.id.reserve).setVisibility(View.GONE);
    }

    /**
     * 操作メニューで実行可能な機能の設定
     */
    private void setOpMenuItem(){
        // Without share info the previous list is kept as it is, not cleared.
        if(m_controller.getShareInfo() == null) { return; }

        // 前回の設定をクリア
        if (!m_opMenuUsable.isEmpty()) {
            m_opMenuUsable.clear();
        }
        // 閉じるボタンは常に表示
        m_opMenuUsable.add(m_lOpMenuBase.findViewById(R.id.exit));

        // リモートでコンフィグが有効の場合、Settingを表示
        if (m_controller.getShareInfo().isAvailableConfig()){
            m_opMenuUsable.add(m_lOpMenuBase.findViewById(R.id.setting));
        }

        // リモートリスト
        if (m_controller.getShareInfo().isAvailableUserList()){
            m_opMenuUsable.add(m_lOpMenuBase.findViewById(R.id.list));
        }

        // カメラが3台以上ある場合は切り替え長押し有効
        if(m_controller.getCameraIdList() != null && m_controller.getCameraIdList().length >= 3){
            // The long-tap listener is attached whenever there are three or more cameras, even
            // when the camera button is not added to the list below.
            addLongTapListener(m_lOpMenuBase.findViewById(R.id.camera));
        }

        // In category 1 rooms, the camera button needs both main-user or speech-right status and a
        // front and back camera. Other categories need only the cameras.
        if(m_controller.getRoomInfo().getCategory() == 1){

            // メインユーザーまたは発言権がある場合のみカメラボタンを表示
            if ((m_controller.getUserInfo().isMainUser() || m_controller.getUserInfo().hasSpeechRight()) &&
                    hasFrontAndBackCam()) {
                m_opMenuUsable.add(m_lOpMenuBase.findViewById(R.id.camera));
            }

        } else if(hasFrontAndBackCam()) {
            m_opMenuUsable.add(m_lOpMenuBase.findViewById(R.id.camera));
        }

        // スピーカーボタン
        m_opMenuUsable.add(m_lOpMenuBase.findViewById(R.id.speaker));
        if(m_controller.isSpeakerOn()){
            ((ImageView)m_lOpMenuBase.findViewById(R.id.speaker)).setImageResource(R.drawable.speaker_on);
        } else {
            ((ImageView)m_lOpMenuBase.findViewById(R.id.speaker)).setImageResource(R.drawable.speaker_off);
        }

        // マイクボタン
        m_opMenuUsable.add(m_lOpMenuBase.findViewById(R.id.mic));
        if(m_controller.isMicOn()){
            // Category 2 rooms show the many-speaker icons for the same on/off state.
            if(m_controller.getRoomInfo().getCategory() == 2) {
                ((ImageView)m_lOpMenuBase.findViewById(R.id.mic)).setImageResource(R.drawable.many_speaker_on);
            } else {
                ((ImageView)m_lOpMenuBase.findViewById(R.id.mic)).setImageResource(R.drawable.mic_on);
            }
        } else {
            if(m_controller.getRoomInfo().getCategory() == 2) {
                ((ImageView)m_lOpMenuBase.findViewById(R.id.mic)).setImageResource(R.drawable.many_speaker_off);
            } else {
                ((ImageView)m_lOpMenuBase.findViewById(R.id.mic)).setImageResource(R.drawable.mic_off);
            }
        }

        // Shown only when the ARPATIO flag is set and a scheme login passed a launch parameter
        // named "completeUrl".
        if (AppModule.getBool(R.bool.ARPATIO) &&
                m_controller.getLoginInfo().isSchemeLogin() && m_controller.getLoginInfo().getLaunchParam() != null && m_controller.getLoginInfo().getLaunchParam().containsKey("completeUrl")) {
            m_opMenuUsable.add(m_lOpMenuBase.findViewById(R.id.nssol));
        }

        // The scaling button is shown in category 0 rooms, or to main users or speech-right
        // holders, and only when the share allows it.
        if((m_controller.getRoomInfo().getCategory() == 0 || m_controller.getUserInfo().isMainUser() || m_controller.getUserInfo().hasSpeechRight())
                && m_controller.getShareInfo().isAvailableScalingBtn()){
            // スケーリングボタン
            m_opMenuUsable.add(m_lOpMenuBase.findViewById(R.id.selfview_scaling));
        }
        // 発言リザーブ
        if(m_controller.isWebinarParticipant()) {
            if(m_controller.getShareInfo().isReserveBtnEnabled()){
                m_opMenuUsable.add(m_lOpMenuBase.findViewById(R.id.reserve));
                if(m_controller.getUserInfo().hasSpeechRight() || m_controller.getUserInfo().isSpeechReserve()) {
                    ((ImageView)m_lOpMenuBase.findViewById(R.id.reserve)).setImageResource(R.drawable.reserve_start);
                } else {
                    ((ImageView)m_lOpMenuBase.findViewById(R.id.reserve)).setImageResource(R.drawable.reserve_stop);
                }
            }
        }
    }

    /**
     * 操作メニューの表示アイテム更新
     * @param tag 変更機能ボタンのTag
     * @param usable 機能を表示するかしないか
     */
    private void changeOpMenuItemUsable(String tag, boolean usable){
        if(usable){
            //表示
            if(isOpMenuOpen()) {
                m_lOpMenuBase.findViewWithTag(tag).setVisibility(View.VISIBLE);
            }
            // Showing an item rebuilds the whole list from the current share, user and room state,
            // so the result depends on those flags as well as this call.
            setOpMenuItem();
        } else {
            //非表示
            if(isOpMenuOpen()) {
                m_lOpMenuBase.findViewWithTag(tag).setVisibility(View.GONE);
            }
            // 配列から対象を抜く
            int tgtNo = m_opMenuUsable.indexOf(m_lOpMenuBase.findViewWithTag(tag));
            // Index 0 is always the exit button, which setOpMenuItem adds first, so it is never
            // removed here; -1 (tag not in the list) is skipped too. The loop shifts every later
            // item up by one and drops the last slot, so only the tagged view leaves and the rest
            // keep their order.
            if(tgtNo > 0){
                for(int i = tgtNo; i < m_opMenuUsable.size(); i++){
                    if(i == m_opMenuUsable.size() - 1){ // 一番下の場合
                        m_opMenuUsable.remove(i);
                    } else { // 上に持ってくる
                        m_opMenuUsable.set(i, m_opMenuUsable.get(i + 1));
                    }
                }
            }
        }
    }

    /**
     * 選択した機能を表示
     */
    private void setOpMenuItemVisible(){
        setOpMenuItem();
        // The list is empty only when there is no share info and nothing was set before.
        if(m_opMenuUsable.isEmpty()) return;
        if (isOpMenuOpen()) {
            for (int i = 0; i < m_opMenuUsable.size(); i++) {
                m_opMenuUsable.get(i).setVisibility(View.VISIBLE);
            }
        } else {
            for (int i = 0; i < m_opMenuUsable.size(); i++) {
                m_opMenuUsable.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 操作メニューアニメーションの設定
     * @param isOpen メニューを開ける場合はtrue
     */
    private void animationOpMenu(boolean isOpen) {
        // The open flag changes before any animation starts, so the isOpen checks in the listeners
        // and the rest of the class see the new state for the whole 300 ms.
        setOpMenuOpenFrag(isOpen);

        // Turns half a circle around the icon centre, which is half of op_menu_icon_width on both
        // axes. The icon image is swapped when the rotation starts.
        RotateAnimation rotate = new RotateAnimation(
                180,
                360,
                getPixelFloat(R.dimen.op_menu_icon_width)/2,
                getPixelFloat(R.dimen.op_menu_icon_width)/2);
        rotate.setDuration(300);
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 画像を変更
                setOpMenuIconImage();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_lOpMenuBase.findViewWithTag("operation").startAnimation(rotate);

        // 各項目の移動・フェードアニメーションを設定
        float changeRange = (getPixelFloat(R.dimen.op_menu_item_width) + getPixelFloat(R.dimen.op_menu_interval));
        for (int index = 0; index < m_opMenuUsable.size(); index++) {
            TranslateAnimation translate;
            if (isOpen) {
                // 表示時
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Each item starts (or ends) one slot further out than the one before it. For
                    // example, with item width 40 px and interval 8 px, changeRange is 48, so
                    // index 2 slides from 144 px. Landscape moves along x and portrait along y.
                    translate = new TranslateAnimation((index + 1) * changeRange, 0, 0, 0);
                } else {
                    translate = new TranslateAnimation(0, 0, (index + 1) * changeRange, 0);
                }
            } else {
                // 非表示時
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    translate = new TranslateAnimation(0, (index + 1) * changeRange, 0, 0);
                } else {
                    translate = new TranslateAnimation(0, 0, 0, (index + 1) * changeRange);
                }
            }

            AlphaAnimation fade;
            if (isOpen) {
                // 表示時
                fade = new AlphaAnimation(0.0f, 1.0f);
            } else {
                // 非表示時
                fade = new AlphaAnimation(1.0f, 0.0f);
            }

            AnimationSet set = new AnimationSet(true);
            set.addAnimation(translate);
            set.addAnimation(fade);

            set.setDuration(300);
            set.setInterpolator(new DecelerateInterpolator());
            final int i = index;
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The busy flag turns on when the first item starts and off when the last item
                    // ends. With an empty list no item animates, so m_inAnimation is never set.
                    if(i == 0){
                        m_inAnimation = true;
                    }
                    //クリック不可
                    m_lOpMenuBase.findViewWithTag("operation").setClickable(false);
                    if (isOpen) {
                        // On open, items become visible as they start fading in. On close, they
                        // become GONE only when their fade ends, so they stay on screen while
                        // fading out.
                        m_opMenuUsable.get(i).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    //クリック可能
                    m_lOpMenuBase.findViewWithTag("operation").setClickable(true);
                    if (!isOpen) {
                        m_opMenuUsable.get(i).setVisibility(View.GONE);
                    }
                    // 一番下のアニメーション終了時
                    if(i == m_opMenuUsable.size() - 1) {
                        m_inAnimation = false;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            m_opMenuUsable.get(index).startAnimation(set);
        }

    }

    /**
     * カメラデバイスリスト
     */
    private void showCameraDeviceList() {
        int selected = 0;
        String[] items = getCameraDeviceList().toArray(new String[0]);

        // リストの先頭2件は現在のカメラIDと入れ替わった順で並ぶ
        for (int i = 0; i < getCameraDeviceList().size(); i++) {
            if(Integer.toString(i).equals(getCamId())){
                if (i == 0) {
                    selected = 1;
                } else if (i == 1) {
                    selected = 0;
                } else {
                    selected = i;
                }
                break;
            }
        }
        m_cameraListDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.camera)
                .setSingleChoiceItems(items, selected, (dialog, which) -> {
                    // Applies the same swap in reverse, so the chosen row maps back to the right
                    // camera ID.
                    if (which == 0) {
                        onChangeCameraType(1);
                    } else if (which == 1) {
                        onChangeCameraType(0);
                    } else {
                        onChangeCameraType(which);
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        m_cameraListDialog.show();
    }

    /**
     * 発言リザーブボタン更新
     */
    private void setOpReserveBtnState(){
        // Posted to m_handler so the icon change runs on that handler's thread. The list itself is
        // left alone here.
        m_handler.post(() -> {
            // 発言リザーブ
            if (m_controller.isWebinarParticipant() && m_controller.getShareInfo().isReserveBtnEnabled()) {
                if (m_controller.getUserInfo().hasSpeechRight() || m_controller.getUserInfo().isSpeechReserve()) {
                    ((ImageView) m_lOpMenuBase.findViewById(R.id.reserve)).setImageResource(R.drawable.reserve_start);
                } else {
                    ((ImageView) m_lOpMenuBase.findViewById(R.id.reserve)).setImageResource(R.drawable.reserve_stop);
                }
            }
        });
    }

    /**
     * 操作メニュー機能Lock
     * @param tag 対象Tag
     */
    @Override
    public void lockOpMenuItem(String tag){
        // The tag must exist under m_lOpMenuBase; a missing view gives a NullPointerException.
        m_lOpMenuBase.findViewWithTag(tag).setClickable(false);
    }

    /**
     * 操作メニュー機能Lock解除
     * @param tag 対象Tag
     */
    @Override
    public void unlockOpMenuItem(String tag) {
        m_lOpMenuBase.findViewWithTag(tag).setClickable(true);
    }

    /**
     * ファンクションメニュー表示項目の変更
     * @param fragId FragmentID
     */
    private void setFuncMenuItem(int fragId) {
        // Any fragment ID other than 104 or 106 leaves the function menu empty.
        m_lFuncMenu.removeAllFunctionMenuItem();

        // LinkedHashMap keeps insertion order, so menu rows appear in the order they are put
        // below.
        LinkedHashMap<String, String> menuList = new LinkedHashMap<>();
        switch (fragId) {
            case 104:
                // 資料共有メニュー
                m_lFuncMenu.setMode(1);

                if (!m_controller.getShareInfo().isDrawViewMode()) {
                    menuList.put("draw", getString(R.string.func_drawing));
                } else {
                    menuList.put("draw", getString(R.string.func_quit_drawing));
                }
                menuList.put("page", getString(R.string.func_page_operate));
                menuList.put("upload", getString(R.string.func_image_up));
                menuList.put("force", getString(R.string.func_force_display));
                menuList.put("end", getString(R.string.func_close_doc_share));
                menuList.put("hide", getString(R.string.func_hide_menu));
                m_lFuncMenu.setFunctionMenuItem(menuList, 104);
                break;
            // テキストボックス
            case 106:
                m_lFuncMenu.setMode(0);
                menuList.put("force", getString(R.string.func_force_display));
                // テキストボックス保存が無効でなく、ユーザー種別が2以外の場合のみ履歴を表示
                if (!m_controller.getShareInfo().isDisableTextBoxSave()
                        && m_controller.getCallInfo().getUserType() != 2) {
                    menuList.put("history", getString(R.string.func_tb_history));
                }
                m_lFuncMenu.setFunctionMenuItem(menuList, 106);
                break;
            default:
                break;
        }
    }

    /**
     * ファンクションメニューの配置場所
     */
    private void setFuncMenuPosition() {
        int startX;
        int startY;
        // 横向きでメニューが開いている場合はメニュー幅分ずらす
        if (m_isMenuOpen && (getDeviceOrientation() == Configuration.ORIENTATION_LANDSCAPE)) {
            // Landscape with the menu open shifts right by the menu width minus its shadow. For
            // example, 16 + 240 − 8 = 248 px.
            startX = getPixel(R.dimen.func_menu_icon_startX) + getPixel(R.dimen.menu_width) - getPixel(R.dimen.menu_shadow_width);
        } else {
            startX = getPixel(R.dimen.func_menu_icon_startX);
        }

        if (getDeviceOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            // タブレット以外で資料共有中の場合
            if (!AppModule.isTablet() && isFragmentActive(104)) {
                startY = getPixel(R.dimen.func_menu_icon_startY);
            } else {
                startY = getPixel(R.dimen.tool_bar_height);
            }
        } else {
            startY = getPixel(R.dimen.tool_bar_height) + getPixel(R.dimen.func_menu_icon_startY);
        }
        m_lFuncMenu.setStartPosition(startX, startY);
    }

    /******* FunctionMenuLayout ↓*******/
    @Override
    public void onChangeFuncMenuOpen(boolean isMenuOpen) {
        if(isFragmentActive(104)) {
            m_dsf.changeFuncMenuState(isMenuOpen);
        }
    }

    @Override
    public void onFuncItemClick(View v) {
        // The clicked view's ID carries the fragment ID (104 or 106), and its tag carries the item
        // key passed on to that fragment.
        int type = v.getId();
        String tag = v.getTag().toString();
        switch (type) {
            case 104:
                if (isFragmentActive(104)) {
                    m_dsf.onFuncItemClick(tag);
                }
                break;
            case 106:
                if (isFragmentActive(106)) {
                    m_tb.onFuncItemClick(tag);
                }
                break;
        }
        // The menu is closed for every click, including IDs that no fragment handles.
        closeFuncMenu();
    }

    /******* popup fragment ↓ *******/

    private void setPopupWindowFragment(int fragmentId) {
        // An already active fragment is not replaced again.
        if (isFragmentActive(fragmentId)) return;

        FragmentTransaction transaction = m_fm.beginTransaction();
        switch (fragmentId) {
            case 105:
                if (m_csv == null) {
                    m_csv = new ColorSetView();
                }
                // Every popup goes into container 1000 under the tag "popup";
                // removePopupWindowFragment finds it by that tag.
                transaction.replace(ID_POPUP_WINDOW, m_csv, "popup");
                break;
            case 107:
                if (m_tbh == null) {
                    m_tbh = new TextBoxHistory();
                }
                transaction.replace(ID_POPUP_WINDOW, m_tbh, "popup");
                break;
                // メッセージ
            case 109:
                if (m_mef == null) {
                    m_mef = new MessageEditorFrag();
                }
                // Data is set on the fragment before the transaction is committed.
                setPopupFragmentData(109);
                transaction.replace(ID_POPUP_WINDOW, m_mef, "popup");
                break;
            case 112:
                if (m_qcf == null) {
                    m_qcf = new QuestionnaireCopyFrag();
                }
                // m_quesShareInfo must be set before fragment 112 is opened.
                m_quesShareInfo.setResultCopy(true);
                transaction.replace(ID_POPUP_WINDOW, m_qcf, "popup");
                break;
            case 199:
                if (m_lf == null) {
                    m_lf = new ListFragment();
                }
                setPopupFragmentData(199);
                transaction.replace(ID_POPUP_WINDOW, m_lf, "popup");
                break;
            // 設定
            case 198:
                if (m_set == null) {
                    m_set = new Settings();
                }
                setPopupFragmentData(198);
                transaction.replace(ID_POPUP_WINDOW, m_set, "popup");
                break;
            case 116:
                // Log and detail fragments are created new on each open; the others are kept and
                // reused.
                LogListFrag logList = new LogListFrag();
                setPopupFragmentData(116);
                transaction.replace(ID_POPUP_WINDOW, logList, "popup");
                break;
            case 115:
                LogSettingFrag logSetting = new LogSettingFrag();
                setPopupFragmentData(115);
                transaction.replace(ID_POPUP_WINDOW, logSetting, "popup");
                break;
            case 114:
                DetailSetFrag dtf = new DetailSetFrag();
                transaction.replace(ID_POPUP_WINDOW, dtf, "popup");
                break;
                default:break;
        }
        // Sizing runs before commit, so the window mode is in place when the fragment attaches. An
        // unknown ID still commits an empty transaction and runs sizing.
        setPopupWindowSize(fragmentId);
        transaction.commit();
    }

    /**
     * 各ポップアップウィンドウのバンドルデータの設定
     * @param type フラグメントタイプ
     */
    private void setPopupFragmentData(int type) {
        switch (type) {
            case 198:
                AudioInfo audioInfo = m_controller.getAudioInfo();
                m_set.setBundleData(
                        m_liveon.connectTypeReturn(),
                        audioInfo.isUsingExtSpeaker(),
                        audioInfo.isBluetoothMode(),
                        audioInfo.isMicInit(),
                        audioInfo.isSpeakerInit());
                break;
            case 199:
                m_lf.setBundleData(m_maxVideoCnt, m_manySpeakerIdList);
                break;
            case 109:
                if(m_msgTargetId != null) {
                    String name = checkExistsTarget(m_msgTargetId);
                    if (name != null) {
                        // 対象が存在する場合のみデータを設定
                        m_mef.setBundleData(m_msgTargetId, name);
                    }
                    // The target ID is used for one open only; it is cleared even when the target
                    // no longer exists.
                    m_msgTargetId = null;
                }
                break;
                default:break;
        }
    }

    /**
     * フラグメントを削除
     */
    private void removePopupWindowFragment() {
        // Does nothing when there is no popup content view or no fragment tagged "popup".
        if (m_lPopupContent == null || m_fm.findFragmentByTag("popup") == null) return;
        m_fm.beginTransaction().remove(m_fm.findFragmentByTag("popup")).commit();
    }

    /**
     * ポップアップウィンドウサイズの設定
     * @param type ポップアップウィンドウの種類
     */
    private void setPopupWindowSize(int type) {
        // Before entering, every popup uses mode 202 whatever its type.
        if (!m_controller.getLoginInfo().isEnter()) {
            m_fPopup.setMode(PopupWindow.MODE_MULTI_SCREEN);
        } else {
            switch (type) {
                case 105:
                case 107:
                case 109:
                case 112:
                    m_fPopup.setMode(PopupWindow.MODE_FULL_SCREEN);
                    break;
                case 198:
                    m_fPopup.setMode(PopupWindow.MODE_MULTI_SCREEN);
                    break;
                case 199:
                    m_fPopup.setMode(PopupWindow.MODE_SMALL_SCREEN);
                    if (getDeviceOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                        // 横表示
                        if (AppModule.isTablet()) {
                            // Integer division runs before the multiply. For example, on a
                            // 1920×1080 landscape tablet the list is 640 × 945 (1080/8 = 135, ×7).
                            m_fPopup.setContentSize(s_width / 3, s_height / 8 * 7);
                        } else {
                            m_fPopup.setContentSize(s_width / 2, s_height / 8 * 7);
                        }
                    } else {
                        // 縦表示
                        if (AppModule.isTablet()) {
                            // Portrait sizes derive both width and height from s_height. For
                            // example, with s_height 1920 a phone gets 960 × 1440.
                            m_fPopup.setContentSize(s_height / 12 * 5, s_height / 4 * 3);
                        } else {
                            m_fPopup.setContentSize(s_height / 2, s_height / 4 * 3);
                        }
                    }
                    break;
                default:break;
            }
        }
    }

    @Override
    public void onChangeWindowVisible(boolean isVisible) {
        // Hiding the window removes whatever popup fragment it holds.
        if (!isVisible) removePopupWindowFragment();
    }

    /**
     * Maps a fixed screen id to its fragment: 101 to 112 as listed, 198 for settings, 199 for the
     * list. Any other id, a fragment not yet created, or one not visible gives false.
     */
    boolean isFragmentActive(int nActivityTitleId) {
        // 表示しているフラグメントの判定
        switch (nActivityTitleId) {
            case 101:
                // The connection screen is looked up by its tag each time, since no field holds
                // it.
                ConnectionSetFrag cnf = (ConnectionSetFrag) m_fm.findFragmentByTag("tagFragConnect");
                if (cnf != null && cnf.isVisible()) {
                    return true;
                }
                break;

            case 102:
                if (m_wf != null && m_wf.isVisible()) {
                    return true;
                }
                break;

            case 103:
                if (m_ms != null && m_ms.isVisible()) {
                    return true;
                }
                break;

            case 104:
                if (m_dsf != null && m_dsf.isVisible()) {
                    return true;
                }
                break;

            case 105:
                if (m_csv != null && m_csv.isVisible()) {
                    return true;
                }
                break;

            case 106:
                if (m_tb != null && m_tb.isVisible()) {
                    return true;
                }
                break;

            case 107:
                if (m_tbh != null && m_tbh.isVisible()) {
                    return true;
                }
                break;

            case 108:
                if (m_msg != null && m_msg.isVisible()) {
                    return true;
                }
                break;

            case 109:
                if (m_mef != null && m_mef.isVisible()) {
                    return true;
                }
                break;

            case 110:
                if (m_apf != null && m_apf.isVisible()) {
                    return true;
                }
                break;

            case 111:
                if (m_qf != null && m_qf.isVisible()) {
                    return true;
                }
                break;

            case 112:
                if (m_qcf != null && m_qcf.isVisible()) {
                    return true;
                }
                break;

            case 199:
                if (m_lf != null && m_lf.isVisible()) {
                    return true;
                }
                break;

            case 198:
                if (m_set != null && m_set.isVisible()) {
                    return true;
                }
        }

        return false;
    }

    void prefWriter(String aType, String aKey, String aValue) {
        // SharedPreferences取得
        SharedPreferences pref =
                getSharedPreferences(aType, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // A null value removes the key instead of storing it. apply() writes asynchronously, so a
        // read made right after sees the in-memory value.
        if (aValue != null) {
            editor.putString(aKey, aValue);
        } else {
            editor.remove(aKey);
        }
        editor.apply();
    }

    @Nullable
    private String prefReader(String aType, String aKey) {
        // SharedPreferences取得
        SharedPreferences pref =
                getSharedPreferences(aType, MODE_PRIVATE);
        // Returns null when the key is absent, including after prefWriter was called with null.
        return pref.getString(aKey, null);
    }

    private boolean setMicOn(final boolean aOn) {
        // The change runs later on m_handler, so the true returned here only means it was queued,
        // not applied.
        m_handler.post(() -> {
            // ミュート状態変更
            if (m_controller.isMicOn() == aOn) {
                // 設定済みの場合は何もしない
                return;
            }

            // In a category 2 room, mic changes go through manyMtgStartSpeech/StopSpeech. The
            // icon, the saved "mic" preference and the settings screen are not updated here.
            if (m_controller.getRoomInfo().getCategory() == 2) {
                if (aOn) {
                    manyMtgStartSpeech(m_controller.getUserInfo().getUserId(),
                            m_controller.getUserInfo().getUserName());
                } else {
                    manyMtgStopSpeech(m_controller.getUserInfo().getUserId(),
                            m_controller.getUserInfo().getUserName());
                }

            } else {
                m_controller.setMicOn(aOn);
                if (aOn) {
                    ((ImageView) m_lOpMenuBase.findViewById(R.id.mic)).setImageResource(R.drawable.mic_on);
                } else {
                    ((ImageView) m_lOpMenuBase.findViewById(R.id.mic)).setImageResource(R.drawable.mic_off);
                }
                prefWriter("Pref", "mic", Boolean.toString(aOn));

                if (isFragmentActive(198)) {
                    m_set.onChangeMicOn(aOn);
                }
            }
        });
        return true;
    }

    private boolean setSpeakerOn(final boolean aOn) {
        m_handler.post(() -> {
            // Asking for the state the speaker is already in does nothing; nothing is written or
            // redrawn.
            if (m_controller.isSpeakerOn() == aOn) {
                // 設定済みの場合は何もしない
                return;
            }

            // スピーカー消音状態変更
            m_controller.setSpeakerOn(aOn);

            if (aOn) {
                ((ImageView) m_lOpMenuBase.findViewById(R.id.speaker)).setImageResource(R.drawable.speaker_on);
            } else {
                ((ImageView) m_lOpMenuBase.findViewById(R.id.speaker)).setImageResource(R.drawable.speaker_off);
            }
            // Stored as "true" or "false" under key "speaker" in the "Pref" file.
            prefWriter("Pref", "speaker", Boolean.toString(aOn));

            if (isFragmentActive(198)) {
                m_set.onChangeSpeakerOn(aOn);
            }
        });
        return true;
    }

    private void setVolumeUp() {
        m_controller.setVolumeUp();
    }

    private void setVolumeDown() {
        m_controller.setVolumeDown();
    }

    private String getInputAudioDeviceName() {
        return m_controller.getInputAudioDeviceName();
    }

    private List<String> getInputAudioDeviceList() {
        return m_controller.getInputAudioDeviceList();
    }

    private String getOutputAudioDeviceName() {
        return m_controller.getOutputAudioDeviceName();
    }

    private List<String> getOutputAudioDeviceList() {
        // The list depends on whether a proximity sensor was found at start-up.
        return m_controller.getOutputAudioDeviceList(m_hasProximity);
    }

    @Override
    public void onAudioOutputChange(boolean connected) {
        // A newly connected output device undoes any proximity blanking, because the listener
        // ignores proximity while a headset or external speaker is in use.
        if (connected) {
            releaseProximityView();
        }
        // While Bluetooth is connected, the output type shown in settings is left unchanged and
        // only the audio device cell is made clickable again.
        if (m_controller.isBtConnected()) {
            if (isFragmentActive(198)) {
                m_set.onChangeCellClickable("audioDeviceSettings", true);
            }
            return;
        }
        if (isFragmentActive(198)) {
            // Output type is 0 when a device is connected and 1 otherwise.
            m_set.onChangeAudioOutputType(connected ? 0 : 1);
            m_set.onChangeCellClickable("audioDeviceSettings", true);
        }
    }

    @Override
    public void onBluetoothStateChange(boolean connected) {
        if (isFragmentActive(198)) {
            m_set.onChangeBluetoothMode(connected);
        }
    }

    /*
     * 一部の機能が外部で使用中の旨のメッセージを表示する
     */
    private void showRestartErrorDialog() {
        if (m_restartErrDialog != null) {
            m_restartErrDialog.dismiss();
            m_restartErrDialog = null;
        }

        // This dialog is never added to m_showDialogArray, so the deleteDialog call in its OK
        // handler only dismisses it.
        m_restartErrDialog = new AlertDialog.Builder(MainActivity.this)
                .setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                    // ＯＫボタンを押した時の処理
                    deleteDialog(m_restartErrDialog);
                    m_restartErrDialog = null;
                })
                .setMessage(R.string.audio_err_during_other_app)
                .setCancelable(false)
                .create();
        m_restartErrDialog.show();
    }

    @Override
    public void showAudioResErrorDialog(String aMsg) {
        // Any previous dialog of this kind is closed first, so at most one is shown at a time.
        if (m_audioErrDialog != null) {
            deleteDialog(m_audioErrDialog);
            m_audioErrDialog = null;
        }

        m_audioErrDialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle(R.string.audio_err_dialog_title)
                .setMessage(aMsg)
                .setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                    // ＯＫボタンを押した時の処理

                    deleteDialog(m_audioErrDialog);
                    m_audioErrDialog = null;
                })
                .setCancelable(false)
                .create();
        m_audioErrDialog.show();
        m_showDialogArray.add(m_audioErrDialog);
    }

    private void showBTConnectErrorDialog(String aMsg) {
        if (m_btConnectErrDialog != null) {
            deleteDialog(m_btConnectErrDialog);
            m_btConnectErrDialog = null;
        }

        m_btConnectErrDialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle(R.string.bluetooth_err_dialog_title)
                .setMessage(aMsg)
                .setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                    // ＯＫボタンを押した時の処理
                    deleteDialog(m_btConnectErrDialog);
                    m_btConnectErrDialog = null;
                })
                .setCancelable(false)
                .create();
        m_btConnectErrDialog.show();
        m_showDialogArray.add(m_btConnectErrDialog);
    }

    private void showPhoneAlertDialog() {
        if (m_phoneDialog != null) {
            deleteDialog(m_phoneDialog);
            m_phoneDialog = null;
        }

        // Its buttons do not clear m_phoneDialog or remove it from m_showDialogArray. The field
        // stays set until the next call or deleteAllDialogs.
        m_phoneDialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle(R.string.phone_err_dialog_title)
                .setMessage(R.string.permission_phone_err)
                .setPositiveButton(R.string.menu_btn_setting,
                        (dialog, whichButton) -> {
                            // 設定ボタンを押した時の処理
                            Intent intent = new Intent();
                            // Opens this app's details page in system settings so the permission
                            // can be granted there.
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", this.getPackageName(), null));
                            startActivity(intent);
                        })
                .setNegativeButton(R.string.btn_cancel, null)
                .setCancelable(false)
                .create();
        m_phoneDialog.show();
        m_showDialogArray.add(m_phoneDialog);
    }

    private void deleteDialog(AlertDialog ad) {
        // Removing a dialog that is not in the list leaves the list unchanged, and the dialog is
        // still dismissed.
        m_showDialogArray.remove(ad);
        ad.dismiss();
    }

    private void deleteAllDialogs() {
        // モーダルプログレスバーを隠す
        hideModalProgressBar();
        // インフォメーションダイアログを隠す
        hideInfoDialog();

        if (m_audioErrDialog != null) {
            m_audioErrDialog.dismiss();
            m_audioErrDialog = null;
        }
        if (m_errDialog != null) {
            m_errDialog.dismiss();
            m_errDialog = null;
        }
        if (m_cameraErrDialog != null) {
            m_cameraErrDialog.dismiss();
            m_cameraErrDialog = null;
        }
        if (m_statusDialog != null) {
            m_statusDialog.dismiss();
            m_statusDialog = null;
        }
        // The remote setting deny flag is cleared only when that dialog existed.
        if (m_remoteSettingDialog != null) {
            m_remoteSettingDialog.dismiss();
            m_remoteSettingDialog = null;
            // リモート設定ボタン要求のフラグをクリア
            RemoteSetting.getInstance().setRemoteSettingDeny(false);
        }
        if (m_restartErrDialog != null) {
            m_restartErrDialog.dismiss();
            m_restartErrDialog = null;
        }
        if (m_cameraListDialog != null) {
            m_cameraListDialog.dismiss();
            m_cameraListDialog = null;
        }
        if (m_reserveDialog != null) {
            m_reserveDialog.dismiss();
            m_reserveDialog = null;
        }
        if (m_btConnectErrDialog != null) {
            m_btConnectErrDialog.dismiss();
            m_btConnectErrDialog = null;
        }
        if (m_phoneDialog != null) {
            m_phoneDialog.dismiss();
            m_phoneDialog = null;
        }
    }

    private void initProximitySensor() {
        // 近接センサーの対応確認
        List<Sensor> sensorList =
                ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).
                        getSensorList(Sensor.TYPE_ALL);
        // Any sensor whose name contains "Proximity" sets the flag. The listener below, however,
        // registers only on sensors of TYPE_PROXIMITY.
        for (Sensor sensor : sensorList) {
            if (sensor.getName().contains("Proximity")
                    || sensor.getType() == Sensor.TYPE_PROXIMITY) {
                m_hasProximity = true;
                break;
            }
        }

        // SensorManagerインスタンス取得
        m_manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // リスナー登録
        setProximitySensor();
    }

    /**
     * 近接センサーが被測定物に反応しているかを判別
     * @param event センサ値
     * @return true:被測定物に反応/false:反応なし
     */
    private boolean isProximitySensorNearby(SensorEvent event) {
        // Proximity readings are compared against the sensor's maximum range, capped at 4.001.
        // With a range of 5.0 the threshold becomes 4.001, so 0.0 counts as near and 5.0 as far.
        // With a range of 1.0 the threshold stays 1.0, and a reading of exactly 1.0 counts as far.
        final float distance = event.values[0];
        float threshold = event.sensor.getMaximumRange();
        if (threshold > 4.001f) {
            threshold = 4.001f;
        }
        return distance < threshold;
    }

    // リスナー登録
    private void setProximitySensor() {
        // イベントリスナー
        m_sListener = new SensorEventListener() {
            public void onSensorChanged(SensorEvent event) {
                // Events with a zero timestamp are dropped before any screen or video change.
                if (event.timestamp == 0) {
                    return;
                }

                // イヤホンまたは外部スピーカーの場合は近接センサーの動作を無視する
                if (m_controller.isWiredHeadsetOn() ||
                        m_controller.getAudioInfo().isUsingExtSpeaker()) {
                    return;
                }

                if (isProximitySensorNearby(event)) {
                    // 近接センサの場合は画面消灯
                    if (LiveOn.isSupportSdk(Build.VERSION_CODES.R)) {
                        WindowInsetsController controller =
                                getWindow().getInsetsController();
                        if (controller != null) {
                            controller.show(WindowInsets.Type.statusBars());
                        }
                    } else {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    // The base layout is hidden before the hold check, so the screen blanks even
                    // while the call is on hold. Only the video change is skipped then.
                    hideBaseLayout();

                    // 保留中
                    if (m_controller.getCallInfo().isHold()) {
                        return;
                    }

                    //ソースを停止する
                    // グループ会議の場合、主催者だけしかしない（音声出し放題モードの場合は発言者だけ）
                    if (m_controller.getRoomInfo().getCategory() != 1 ||
                            m_controller.getUserInfo().isMainUser() ||
                            m_controller.getUserInfo().hasSpeechRight()) {
                        setVideoMode(1);
                    }
                } else {
                    // 通常の場合は画面点灯
                    if (LiveOn.isSupportSdk(Build.VERSION_CODES.R)) {
                        WindowInsetsController controller =
                                getWindow().getInsetsController();
                        if (controller != null) {
                            controller.hide(WindowInsets.Type.statusBars());
                        }
                    } else {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    showBaseLayout();

                    // 保留中
                    if (m_controller.getCallInfo().isHold()) {
                        return;
                    }

                    // ソースを再開する
                    // グループ会議の場合、主催者だけしかしない（音声出し放題モードの場合は発言者だけ）
                    if (m_controller.getRoomInfo().getCategory() == 1 &&
                            !m_controller.getUserInfo().isMainUser() &&
                            !m_controller.getUserInfo().hasSpeechRight()) {
                        return;
                    }

                    // 自己映像を表示するように設定されている場合のみ changeVideoModeを呼ぶ
                    if (m_controller.getSettingInfo().isSelfViewOn()) {
                        // 自己映像再開
                        changeVideoMode(0);
                    }
                }
            }

            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

        List<Sensor> sensorList = m_manager.getSensorList(Sensor.TYPE_PROXIMITY);
        // Only the first proximity sensor is used. With none, the listener is dropped so
        // unsetProximitySensor has nothing to unregister.
        if (sensorList.size() > 0) {
            Sensor sensor = sensorList.get(0);
            m_manager.registerListener(m_sListener, sensor, SensorManager.SENSOR_DELAY_UI);
            LogFileManager.writeLogFile(2, getString(R.string.log_register_proximity_sensor), false);
        } else {
            m_sListener = null;
        }
    }

    // リスナー解除
    private void unsetProximitySensor() {
        // Repeated calls do nothing after the first, because m_sListener is cleared.
        if (m_manager != null && m_sListener != null) {
            m_manager.unregisterListener(m_sListener);
            LogFileManager.writeLogFile(2, getString(R.string.log_unregister_proximity_sensor), false);
        }
        m_sListener = null;
    }

    private void releaseProximityView() {
        m_handler.post(() -> {
            // Only acts when the base view is GONE, which only the near branch of the proximity
            // listener sets. Otherwise this does nothing.
            if (m_fBaseView.getVisibility() == View.GONE) {
                if (LiveOn.isSupportSdk(Build.VERSION_CODES.R)) {
                    WindowInsetsController controller =
                            getWindow().getInsetsController();
                    if (controller != null) {
                        controller.hide(WindowInsets.Type.statusBars());
                    }
                } else {
                    MainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                showBaseLayout();

                // グループ会議の場合、主催者だけしかしない（音声出し放題モードの場合は発言者だけ）
                if (m_controller.getRoomInfo().getCategory() != 1 ||
                        m_controller.getUserInfo().isMainUser() ||
                        m_controller.getUserInfo().hasSpeechRight()) {
                    // 保留中の場合はやらない
                    if (!m_controller.getCallInfo().isHold()) {
                        if (m_controller.getSettingInfo().isSelfViewOn()) {
                            // ソースを再開する
                            changeVideoMode(0);
                        }
                    }
                }
            }
        });
    }

    private void showBaseLayout() {
        m_fBaseView.setVisibility(View.VISIBLE);
    }

    private void hideBaseLayout() {
        m_fBaseView.setVisibility(View.GONE);
    }

    /******************************************************************
     * 以下、自己映像取得・設定用
     ******************************************************************/
    private float getSelfViewZoomRate() {
        // No "VideoZoom" value gives 0. An unparsable value such as "abc" gives 1, and "1.5" gives
        // 1.5.
        float zoom = 0f;
        String value = getParam("VideoZoom");
        if (!TextUtils.isEmpty(value)) {
            zoom = 1;
            try {
                zoom = Float.parseFloat(value);
            } catch (NumberFormatException e) {
            }
        }
        return zoom;
    }

    private void setSelfViewZoomRate(float zoom) {
        // Stored through String.valueOf, so 2f is saved as "2.0" and reads back as 2.0.
        this.setParam("VideoZoom", String.valueOf(zoom));
    }

    List<Point> getVideoSizeList() {
        return m_controller.getVideoSizeList();
    }

    String getCamId() {
        return m_controller.getCameraId();
    }

    List<Integer> getWhiteBalanceList() {
        return m_controller.getWhiteBalanceList();
    }

    private boolean hasFrontAndBackCam() {
        return m_controller.hasFrontAndBackCam();
    }

    private int getCameraFacing() {
        return m_controller.getCameraFacing(m_controller.getCameraId());
    }

    private void initWorkerThread() {
        // The thread and its handler are created together and only once. A second call does
        // nothing until quitWorkerThread clears both.
        if (m_manyMtgHandler == null && m_manyMtgHandlerThread == null) {
            m_manyMtgHandlerThread = new HandlerThread("many_mtg");
            m_manyMtgHandlerThread.start();

            m_manyMtgHandler = new Handler(m_manyMtgHandlerThread.getLooper());
        }
    }

    private void quitWorkerThread() {
        if (m_manyMtgHandlerThread != null && m_manyMtgHandlerThread.isAlive()) {
            // quitSafely lets messages already due run first, and join blocks the caller until the
            // thread ends.
            m_manyMtgHandlerThread.quitSafely();
            try {
                m_manyMtgHandlerThread.join();
            } catch (InterruptedException e) {
                Logger.e("MainActivity", "quitWorkerThread : " + e.toString());
            }
            // Both fields are cleared even if join was interrupted, so initWorkerThread can start
            // a new thread.
            m_manyMtgHandlerThread = null;
            m_manyMtgHandler = null;
        }
    }

    private void setCameraMode(int aMode) {
        m_controller.setCameraMode(aMode);
    }

    private int getCameraMode() {
        return m_controller.getCameraMode();
    }

    private boolean setVideoSize(int aWidth, int aHeight) {
        m_controller.setVideoSize(aWidth, aHeight, false);
        return true;
    }

    private boolean setFrameRate(double framerate, boolean exact) {
        m_controller.setFrameRate(framerate, exact);
        return true;
    }

    int getVideoSizeWidth() {
        return m_controller.getVideoSizeWidth();
    }

    int getVideoSizeHeight() {
        return m_controller.getVideoSizeHeight();
    }

    String getVideoSize(String aSep) {
        // With "x" as the separator this gives, for example, "1280x720".
        return (getVideoSizeWidth() + aSep + getVideoSizeHeight());
    }

    int getFrameRate() {
        return m_controller.getFrameRate();
    }

    List<Integer> getFrameRateList() {
        return m_controller.getFrameRateList();
    }

    // Member Information of the Camera
    String getCameraDeviceName() {
        if (getCameraMode() == 0) {
            if (m_controller.getCameraIdList() != null) {
                if (2 <= m_controller.getCameraIdList().length) {
                    // Indexes follow the order built by getCameraDeviceList: front main at 0, back
                    // main at 1, and id "n" at index n from 2 onward.
                    if ("0".equals(getCamId()) && CameraCharacteristics.LENS_FACING_BACK == getCameraFacing()) {
                        return getCameraDeviceList().get(1);
                    } else if ("1".equals(getCamId()) && CameraCharacteristics.LENS_FACING_FRONT == getCameraFacing()) {
                        return getCameraDeviceList().get(0);
                    } else {
                        for (int i = 2; i < getCameraDeviceList().size(); i++) {
                            if (Integer.toString(i).equals(getCamId())) {
                                return getCameraDeviceList().get(i);
                            }
                        }
                    }
                } else if (1 == m_controller.getCameraIdList().length) {
                    // A single camera is named only by its facing, with no main or number suffix.
                    return (CameraCharacteristics.LENS_FACING_BACK == m_controller.getCameraFacing(getCamId())) ? getString(R.string.setting_cam_back) : getString(R.string.setting_cam_front);
                }
            }
            // Reached when there are no ids or the current id matches no entry.
            return getString(R.string.setting_camera_not_found);
        } else {
            return m_controller.getUSBCameraDeviceName();
        }

    }

    /**
     * In mode 10 this calls getCameraDeviceName, which takes its USB branch in that mode, so the
     * two methods do not recurse endlessly.
     */
    List<String> getCameraDeviceList() {
        List<String> camlist = new ArrayList<>();
        if (getCameraMode() == 10) {
            camlist.add(getCameraDeviceName());
        } else {
            // With 3 or more ids the order is front main (id "1"), back main (id "0"), then ids
            // from index 2 onward numbered per facing. For example, ids 0 back, 1 front, 2 back, 3
            // front give front+main, back+main, back1, front1.
            if (m_controller.getCameraIdList() != null && 3 <= m_controller.getCameraIdList().length) {
                List<String> asList = Arrays.asList(m_controller.getCameraIdList());

                if (CameraCharacteristics.LENS_FACING_FRONT == m_controller.getCameraFacing("1"))
                    camlist.add(getString(R.string.setting_cam_front) + getString(R.string.setting_cam_main));

                if (CameraCharacteristics.LENS_FACING_BACK == m_controller.getCameraFacing("0"))
                    camlist.add(getString(R.string.setting_cam_back) + getString(R.string.setting_cam_main));

                int countBack = 0, countFront = 0;
                for (int i = 2; i < asList.size(); i++) {
                    String camName;
                    // Any lens not facing back, external ones included, is counted as front.
                    if (CameraCharacteristics.LENS_FACING_BACK == m_controller.getCameraFacing(asList.get(i))) {
                        countBack ++;
                        camName = getString(R.string.setting_cam_back) + countBack;
                    } else {
                        countFront ++;
                        camName = getString(R.string.setting_cam_front) + countFront;
                    }
                    camlist.add(camName);
                }
            } else if (hasFrontAndBackCam()) {
                camlist.add(getString(R.string.setting_cam_front));
                camlist.add(getString(R.string.setting_cam_back));
            }
        }

        return camlist;
    }

    // Member Function to change setting values
    private boolean setCameraType( int camType ) {

        // Always reports success. The controller's outcome is not checked, and the same holds for
        // the other setters below.
        m_controller.changeCameraType(camType, false);
        return true;
    }

    private boolean setWhiteBalance( int wb ) {

        m_controller.setWhiteBalance(wb);
        return true;
    }

    private boolean setExposure( int exp ) {

        m_controller.setExposure(exp);
        return true;
    }

    private boolean setZoom( int zoom ) {

        m_controller.setZoom(zoom);
        return true;
    }

    Integer getWhiteBalance() {

        return m_controller.getWhiteBalance();

    }

    int getExposure() {

        return m_controller.getExposure();

    }

    int getZoom() {

        return m_controller.getZoom();

    }

    boolean isSupportTorchMode() {
        return m_controller.isSupportTorchMode();
    }

    private boolean setLightMode(boolean isTorch) {

        return m_controller.setLightMode(isTorch);
    }

    private void setLightOn(boolean isOn) {

        m_controller.setLightOn(isOn);

    }

    boolean isLightOn() {

        return m_controller.isLightOn();

    }

    private boolean setSelfViewOn( boolean on ) {

        // Check the differences between Pref values
        if (Boolean.parseBoolean(prefReader("Pref", "camera")) != on) {
            // If there is a difference, write on.
            prefWriter("Pref", "camera", Boolean.toString(on));

            // Perform processing as the meeting site
            if (m_controller.getCallInfo().isHold() == false) {

                m_controller.getSettingInfo().setSelfViewOn(on);

                // Switch SelfView
                if (m_controller.getSettingInfo().isSelfViewOn() == true) {

                    changeVideoMode(0);

                } else {

                    // Turning self view off also resets video zoom to 1.
                    changeVideoMode(1);
                    setParam("VideoZoom", String.valueOf(1));

                }

                // settings switch reflection processing
                if (m_ms != null) {

                    // Make the settings of the main screen to be reflected.
                    m_ms.onChangeSelfViewOn(on);

                    if (((m_controller.getSettingInfo().isSelfViewOn()) &&
                            (m_controller.getShareInfo().isAvailableLocalViewExpansion()))) {
                        onExpandSelfView();
                    }

                }
            }

            // The settings screen is updated even while on hold.
            if( isFragmentActive(198) ){
                //設定のスイッチ反映処理
                m_set.onChangeSelfViewOn(on);
            }

        }

        return true;

    }

    private boolean setRemoteViewOn( boolean on ) {

        // Check the differences between Pref values
        if (Boolean.parseBoolean(prefReader("Pref", "video")) != on) {
            // If there is a difference, write on.
            prefWriter("Pref", "video", Boolean.toString(on));

            // Perform processing as the meeting site
            if (m_controller.getCallInfo().isHold() == false) {

                m_controller.getSettingInfo().setRemoteViewOn(on);

                // Send the number of video data to receive
                if (m_controller.getRoomInfo().getCategory() != 2) {

                    // Send video data reception request (No reception when OFF)
                    if (m_controller.getSettingInfo().isRemoteViewOn() && isFragmentActive(103) == true) {
                        changeReceptionOfAllVideoData(true);
                    } else {
                        changeReceptionOfAllVideoData(false);
                    }

                }

                // Reflect display
                if (m_ms != null) {

                    // settings switch reflection processing
                    m_ms.onChangeRemoteViewOn(on);

                }

            }

            if( isFragmentActive(198) ){
                //settingsのスイッチ反映処理
                m_set.onChangeRemoteViewOn(on);
            }

        }

        return true;

    }

    private boolean loadHQVideo() {

        boolean res = false;

        // Read saved settings
        boolean isHQVideo = isHQVideoOn();

        // Notify the server of settings
        res = m_liveon.sendVideoQuality((isHQVideo) ? 1 : 0);

        return res;

    }

    private boolean setHQVideoOn(boolean isHQVideo) {
        // Save
        prefWriter("Pref", "highQualityVideo", Boolean.toString(isHQVideo));

        if (isFragmentActive(198) == true) {
            // SETTING のスイッチ反映処理
            m_set.onChangeHQVideoOn(isHQVideo);
        }

        // Notify the server of settings
        return m_liveon.sendVideoQuality((isHQVideo) ? 1 : 0);
    }

    boolean isHQVideoOn() {


        // Without high resolution support this is false whatever the saved value.
        if(!m_controller.getShareInfo().isAvailableHighResolution())
            return false;

        // 保存済み設定の読込
        String prefHQ = prefReader("Pref", "highQualityVideo");
        // With no saved value the share info default applies.
        return (prefHQ == null)
                ? m_controller.getShareInfo().isHighResolutionDefaultOn()
                : Boolean.parseBoolean(prefHQ);
    }

    /// <summary>
    /// Switch the video mode
    /// </summary>
    @Override
    public void changeVideoMode(int value) {

        // Does nothing before the LiveOn instance exists.
        if (m_liveon != null) {

            m_liveon.setVideoMode(value);

        }

    }

    // Change the video display / non-display
    // @param viewNum : ビュー番号
    // @param isReceive : true to receive the video, false to stop it
    private void changeReceptionOfVideoData(int viewNum, boolean isReceive) {

        boolean isOn;
        int no;

        // Changes the display / non-displayed setting
        for (no = 0; no < m_speakerList.length; no++) {

            // The slot index, not the view number, identifies the stream passed to startVideo and
            // stopVideo. The first matching slot wins.
            if (m_speakerList[no] != null) {

                // Matches viewNum of the speaker video
                if (m_speakerList[no].m_videoViewNum == viewNum) break;

            }

        }

        // No speaker shows this view
        if (no >= m_speakerList.length) return;

        // Make sure that the value is appropriate
        if (isReceive == true &&
                isFragmentActive(103) == true &&
                m_controller.getSettingInfo().isRemoteViewOn() &&
                m_controller.getCallInfo().isHold() == false) {
            isOn = true;
        } else {
            isOn = false;
        }

        // Start / stop of video
        if (isOn) {
            m_liveon.startVideo(no);
        } else {
            m_liveon.stopVideo(no);
        }

    }

    // The switch display can be viewed
    // @param isReceive : this argument helps to differentiate between the ON / OFF of all the video
    void changeReceptionOfAllVideoData(boolean isReceive) {

        // Send request processing at the time of all speaker
        for (int no = 0; no < m_speakerList.length; no++) {

            if (m_speakerList[no] != null) {

                // Only speakers whose view number lies in 0 to m_maxVideoCnt - 1 are touched. No
                // hold or remote view check is made here.
                if (-1 < m_speakerList[no].m_videoViewNum && m_speakerList[no].m_videoViewNum < m_maxVideoCnt)
                    if (isReceive == true) {
                        m_liveon.startVideo(no);
                    } else {
                        m_liveon.stopVideo(no);
                    }

            }

        }

    }

    private boolean setVideoCnt( int cnt ){

        // リアルタイムの設定変更
        if( m_maxVideoCnt != cnt ) {

            // 変更がある場合は 保存 / 反映する
            m_maxVideoCnt = cnt;

            // Write to Pref
            prefWriter("Pref", "dispVideoCnt", String.valueOf(cnt));

            // Starts the use if the speaker video number less than the number of display
            //   Interrupts use if not
            for (int no = 0; no < m_speakerList.length; no++) {

                if (m_speakerList[no] != null) {

                    // Speakers at or above the new count are stopped, and every other one is
                    // started.
                    if (m_speakerList[no].m_videoViewNum >= m_maxVideoCnt) {
                        m_liveon.stopVideo(no);
                    } else {
                        m_liveon.startVideo(no);
                    }

                }

            }

            listNotify(10, true, null, null, null);

            // 設定の反映
            if (m_ms != null) {
                m_ms.onChangeMaxVideoCnt(m_maxVideoCnt);
            }

            if( isFragmentActive(198) == true ){
                m_set.onChangeMaxVideoCnt(cnt);
            }

        }

        return true;
    }

    // Expand the self view on the main screen
    private void onExpandSelfView() {

        if (m_ms != null) {
            m_ms.onExpandSelfView();
        }

    }

    /// <summary>
    /// WaveTable for many meetings (sampling rate / data amount)
    /// </summary>
    private ManyRoomBaseWaveTable[] setWaveData() {

        return new ManyRoomBaseWaveTable[] {
                new ManyRoomBaseWaveTable(0, 15),
                new ManyRoomBaseWaveTable(1, 20),
                new ManyRoomBaseWaveTable(2, 29),
                new ManyRoomBaseWaveTable(3, 40),
                new ManyRoomBaseWaveTable(4, 56)
        };

    }

    /// <summary>
    /// VideoTable for many meetings (rooms with a capacity over 90 use smaller videos)
    /// </summary>
    private ManyRoomBaseVideoTable[] setManyVideoData() {

        if (m_controller.getRoomInfo().getCapacity() > 90) {
            return new ManyRoomBaseVideoTable[] {
                    new ManyRoomBaseVideoTable(15.0, 320, 240, 264, 0.0),
                    new ManyRoomBaseVideoTable(10.0, 320, 240, 184, 0.0),
                    new ManyRoomBaseVideoTable(10.0, 160, 128, 61, 0.0),
                    new ManyRoomBaseVideoTable(5.0, 160, 128, 35, 0.0),
                    new ManyRoomBaseVideoTable(5.0, 80, 64, 18, 0.0),
                    new ManyRoomBaseVideoTable(4.0, 80, 64, 16, 0.0),
                    new ManyRoomBaseVideoTable(3.0, 80, 64, 13, 0.0),
                    new ManyRoomBaseVideoTable(2.0, 80, 64, 10, 0.0),
                    new ManyRoomBaseVideoTable(1.0, 80, 64, 7, 0.0),
                    new ManyRoomBaseVideoTable(0.5, 80, 64, 3, 0.5),
                    new ManyRoomBaseVideoTable(0.33, 80, 64, 2, 0.31),
                    new ManyRoomBaseVideoTable(0.25, 80, 64, 1, 0.75),
                    new ManyRoomBaseVideoTable(0.2, 80, 64, 1, 0.4)
            };
        }

        return new ManyRoomBaseVideoTable[] {
                new ManyRoomBaseVideoTable(15.0, 320, 240, 264, 0.0),
                new ManyRoomBaseVideoTable(10.0, 320, 240, 184, 0.0),
                new ManyRoomBaseVideoTable(10.0, 160, 128, 61, 0.0),
                new ManyRoomBaseVideoTable(5.0, 160, 128, 35, 0.0),
                new ManyRoomBaseVideoTable(4.0, 160, 128, 29, 0.0),
                new ManyRoomBaseVideoTable(3.0, 160, 128, 24, 0.0),
                new ManyRoomBaseVideoTable(2.0, 160, 128, 19, 0.0),
                new ManyRoomBaseVideoTable(1.0, 160, 128, 14, 0.0),
                new ManyRoomBaseVideoTable(0.5, 160, 128, 8, 0.5),
                new ManyRoomBaseVideoTable(0.33, 160, 128, 5, 0.61),
                new ManyRoomBaseVideoTable(0.33, 80, 64, 2, 0.31),
                new ManyRoomBaseVideoTable(0.25, 80, 64, 1, 0.75),
                new ManyRoomBaseVideoTable(0.2, 80, 64, 1, 0.4)
        };

    }

    // Queue the recalculation of the local parameters for many meetings
    private void queueEvent() {

        // Does nothing until the many meeting handler exists. The recalculation runs later on that
        // handler, not in the caller.
        if (m_manyMtgHandler == null) {
            return;
        }

        m_manyMtgHandler.removeCallbacks(null);
        Runnable runnable = this::changeLocalParam;
        m_manyMtgHandler.post(runnable);

    }

    // Recalculate the video limit of the many meeting from the number of clients
    private void changeLocalParam() {

        int speakerCnt = m_controller.getShareInfo().getManyMtgSpeaker();
        int maxRate = m_controller.getShareInfo().getManyMtgMaxRate();

        // Default values when not set
        if (speakerCnt < 0) {
            speakerCnt = 5;
        }
        if (maxRate < 0) {
            maxRate = 70000;
        }

        int clientCnt = m_clientList.size();

        if (clientCnt != 0) {

            // Audio data amount of the current sampling rate
            int waveData = 0;
            for (ManyRoomBaseWaveTable wave : setWaveData()) {
                // The room's sampling rate is matched as a code from 0 to 4. Any other code leaves
                // waveData at 0, so audio adds nothing to the budget.
                if (wave.m_samplingRate == m_controller.getRoomInfo().getSamplingRate()) {
                    waveData = wave.m_data;
                    break;
                }
            }

            int otherCnt = clientCnt - 1;
            // Audio load grows with the speaker count and the other participants. For example, 30
            // clients at sampling code 2 give 5 * 29 * 29 = 4205.
            int waveRate = speakerCnt * otherCnt * waveData;

            // Choose the first video table whose total rate fits within the maximum rate
            ManyRoomBaseVideoTable[] videoTables = setManyVideoData();
            int no;
            // Rows are ordered from highest to lowest rate, so the first fit is the best quality
            // that fits. With 30 clients and the default 70000, row 0 needs 30 * 29 * 264 = 229680
            // and row 1 needs 160080, so both fail. Row 2 needs 53070 + 4205 = 57275, so 160x128
            // at 10 fps is chosen.
            for (no = 0; no < videoTables.length; no++) {
                int videoRate;
                if (videoTables[no].m_decimal == 0.0) {
                    videoRate = clientCnt * otherCnt * videoTables[no].m_data;
                } else {
                    // The fractional part is added before multiplying and the product is then
                    // truncated, e.g. 30 clients on the 3 + 0.5 row give (int)(30 * 29 * 3.5) =
                    // 3045.
                    videoRate = (int) (clientCnt * otherCnt * (videoTables[no].m_data + videoTables[no].m_decimal));
                }
                if (videoRate + waveRate <= maxRate) break;
            }

            // Use the smallest one if none fits
            if (no >= videoTables.length) {
                no = videoTables.length - 1;
            }

            // The log records the limits being replaced and the client count, and only when the
            // chosen row differs from them. Exact double comparison holds because the stored fps
            // is always copied from these tables.
            if (m_controller.getRoomInfo().getManyMtgLimitFps() != videoTables[no].m_fps
                    || m_controller.getRoomInfo().getManyMtgLimitWidth() != videoTables[no].m_width
                    || m_controller.getRoomInfo().getManyMtgLimitHeight() != videoTables[no].m_height) {
                LogFileManager.writeLogFile(2,
                        getString(R.string.log_many_mtg_no_speaker_info,
                                Integer.valueOf(m_controller.getRoomInfo().getManyMtgLimitWidth()),
                                Integer.valueOf(m_controller.getRoomInfo().getManyMtgLimitHeight()),
                                Double.valueOf(m_controller.getRoomInfo().getManyMtgLimitFps()),
                                Integer.valueOf(clientCnt)),
                        false);
            }

            m_controller.getRoomInfo().setManyMtgLimitWidth(videoTables[no].m_width);
            m_controller.getRoomInfo().setManyMtgLimitHeight(videoTables[no].m_height);
            m_controller.getRoomInfo().setManyMtgLimitFps(videoTables[no].m_fps);

        } else {

            // With no clients the fixed limits of 160x128 at 1 fps apply.
            m_controller.getRoomInfo().setManyMtgLimitWidth(160);
            m_controller.getRoomInfo().setManyMtgLimitHeight(128);
            m_controller.getRoomInfo().setManyMtgLimitFps(1.0);

        }

        // The new limits only take effect through this frame rate update.
        setFrameRate(m_controller.checkFrameRateLimited(m_controller.getLimitedFrameRate()), false);

    }

    // Send DocShare data
    void sendDocShareData(String cmd) {

        String msg = new DocShareMakeMSG().makeSendMSG(cmd, m_controller.getShareInfo(), m_docShareEvent);
        // makeSendMSG signals failure with null or "error", and then nothing is sent.
        if (msg != null && !"error".equals(msg)) {
            m_liveon.sendDocShareData(msg);
        }

    }

    // Send the DocShare request after login
    private void sendDocShareReqAtLogin() {

        // Webinar participants request at once, everyone else after 5000 ms.
        int delay = m_controller.isWebinarParticipant() ? 0 : 5000;

        m_handler.postDelayed(() -> {
            // Login status is checked when the delay ends. If not logged in then, no request is
            // sent and m_isNonDispDocShare stays true.
            if (m_liveon.getLoginStatus() == 2) {
                sendDocShareData("WEBESCORT_REQUEST");
                LogFileManager.writeLogFile(2, getString(R.string.log_ds_sent_request), false);

                // Non display mode ends immediately when display is available or for webinar
                // participants. Otherwise it ends after getDocShareNonDispTime() ms, and only if
                // still logged in at that time.
                if (!m_controller.getShareInfo().isAvailableDispDocShare() && !m_controller.isWebinarParticipant()) {
                    // Keep the non display mode for a while
                    int nonDispTime = m_controller.getShareInfo().getDocShareNonDispTime();
                    LogFileManager.writeLogFile(2,
                            getString(R.string.log_ds_start_non_disp_mode, Integer.valueOf(nonDispTime)), false);
                    m_handler.postDelayed(() -> {
                        if (m_liveon.getLoginStatus() == 2) {
                            m_isNonDispDocShare = false;
                            LogFileManager.writeLogFile(2, getString(R.string.log_ds_end_non_disp_mode), false);
                        }
                    }, nonDispTime);
                } else {
                    m_isNonDispDocShare = false;
                }
            }
        }, delay);

    }

    boolean isDocShareNonDispMode() {
        return m_isNonDispDocShare;
    }

    // Start DocShare
    private void sendStartDocShare() {

        // In category 1 rooms the start is delegated entirely to LiveOn, with no operation right
        // handling.
        if (m_controller.getRoomInfo().getCategory() == 1) {

            m_liveon.startDocShare();

        } else if (m_controller.getUserInfo().isOwner()) {

            // The owner has the operation right
            getDocShareDefaultURL();
            m_controller.getShareInfo().setOperationRightStat(true);

            if (!m_controller.getShareInfo().isStartedDocShare()) {
                // A blank page is not broadcast, but pointer mode is still sent when supported.
                if (!"about:blank".equals(m_controller.getShareInfo().getURL())) {
                    sendDocShareData("WEBESCORT");
                }
                if (m_controller.getShareInfo().isSupportedDocSharePointer()) {
                    sendDocShareData("WEBESCORT_PMODE");
                }
            }

        } else {

            m_controller.getShareInfo().setOperationRightStat(false);

            if (!m_controller.getShareInfo().isStartedDocShare()) {
                sendDocShareData("WEBESCORT_REQUEST");
                LogFileManager.writeLogFile(2, getString(R.string.log_ds_sent_request), false);
            }

        }

    }

    // Stop DocShare
    private void sendStopDocShare() {
        m_liveon.stopDocShare();
    }

    // Load the saved DocShare URL
    private void loadSavedDsUrl() {

        if (!m_controller.getShareInfo().isDrawViewMode()) {
            if (m_controller.getShareInfo().getViewType()) {
                dsWebViewLoadUrl(m_controller.getShareInfo().getURL());
            } else {
                // The page number is 1-based and the image URL index is 0-based.
                dsWebViewLoadUrl(m_controller.getShareInfo()
                        .getImageURL(m_controller.getShareInfo().getCurrentPageNum() - 1L));
            }
        }

    }

    // Register the default URL of DocShare if no URL is registered
    void getDocShareDefaultURL() {

        // A default is taken from the common info only when no URL is registered and no default is
        // set.
        if (m_controller.getShareInfo().getRegisterURLCount() <= 0
                && m_controller.getShareInfo().getDocShareDefaultURL() == null) {
            String url = m_controller.getShareInfo().getCommonIncInfo().get("DOCSHARE_DEFAULT_URL");
            m_controller.getShareInfo().setDataLST(true, "URL", url);
        }

    }

    void dsWebViewLoadUrl(String url) {

        m_handler.post(() -> {
            // The fragment is checked when the posted task runs, so the URL is dropped if the
            // DocShare screen is gone by then.
            if (isFragmentActive(104)) {
                m_dsf.webViewLoadUrl(url);
                m_dsf.showSubMenu();
            }
        });

    }

    void dsWebViewStopLoading() {
        runOnUiThread(() -> m_dsf.stopWebViewLoading());
    }

    // Reflect the operation right on the DocShare buttons
    void dsCheckBtnState() {

        if (!isFragmentActive(104)) {
            return;
        }

        m_dsf.switchBtnState(m_controller.getShareInfo().isOperationRight());

        if (m_controller.getShareInfo().isDrawViewMode()) {
            // In draw mode the tool menu is usable with the operation right or when drawing is
            // open to all. Without the right outside draw mode only the sub menu is shown.
            m_dsf.showToolMenu(53, m_controller.getShareInfo().isOperationRight() || isDocShareDrawAll());
        } else if (!m_controller.getShareInfo().isOperationRight()) {
            m_dsf.showSubMenu();
        }

    }

    void dsDrawData(HashMap<String, String> dataMap, String[] dataArray, String data) {

        // The fragment is checked before posting, and share info inside the posted task.
        if (isFragmentActive(104)) {
            runOnUiThread(() -> {
                if (m_controller.getShareInfo() != null) {
                    m_dsf.drawBridge(dataMap, dataArray, data, m_controller.getShareInfo().getViewType(),
                            m_controller.getShareInfo().getViewZoomScale());
                }
            });
        }

    }

    void dsStartDrawMode() {

        // The draw mode flag is set even when the DocShare fragment does not exist.
        m_controller.getShareInfo().setDrawViewMode(true);

        if (m_dsf != null) {
            m_handler.post(() -> {
                m_dsf.showSubMenu();
                m_dsf.initScrollPosition();
            });
        }

    }

    /// <summary>
    /// Class variables are WaveTable for many meetings
    /// </summary>
    class ManyRoomBaseWaveTable {

        int m_samplingRate;                 // サンプリングレート

        int m_data;                         // データ量

        public ManyRoomBaseWaveTable(int samplingRate, int data){

            m_samplingRate = samplingRate;
            m_data = data;

        }

    }

    /// <summary>
    /// Class variables are VideoTable for many meetings
    /// </summary>
    class ManyRoomBaseVideoTable {

        double m_fps;                       // フレームレート

        int m_width;                        // 幅
        int m_height;                       // 高さ

        int m_data;                         // データ量
        /**
         * m_data + m_decimal is the per-stream amount used in changeLocalParam.
         */
        double m_decimal;                 // データ量（小数部）

        public ManyRoomBaseVideoTable(double fps, int width, int height, int data, double decimal){

            m_fps = fps;
            m_width = width;
            m_height = height;
            m_data = data;
            m_decimal = decimal;

        }

    }

    // -------------------------------------------------------------
    // 資料共有
    // -------------------------------------------------------------

    boolean isDocShareDrawAll() {
        if (m_controller.getShareInfo().isAvailableDocShareDrawAll()) {
            // Drawing for all is refused in seminar mode even when the share info allows it.
            return !m_controller.isParticipantInSeminarMode();
        } else {
            return false;
        }
    }

    // 描画モード終了。キャッシュ破棄。
    void dsQuitDrawMode() {
        m_controller.getShareInfo().setDrawViewMode(false);
        dsClearDrawing();
        if (isFragmentActive(105)) {
            m_handler.post(() -> hidePopupWindow(true));
        }
        // When fragment 104 is active, the cached drawing is kept and its submenu reshown.
        // Otherwise the cache is dropped.
        if(isFragmentActive(104)){
            m_handler.post(() -> m_dsf.showSubMenu());
        } else {
            dsClearCacheDrawData();
        }
    }

    // 描画破棄。
    void dsClearDrawing() {
        if (m_dsf != null) {
            m_dsf.clearDrawing();
        }
    }

    // 描画キャッシュ。
    private void dsCacheDrawData(ArrayList<Path> pathArray, ArrayList<Paint> paintArray) {
        // Copies the lists so later changes to the caller's lists do not affect the cache. The
        // Path and Paint objects themselves are shared.
        m_pathArray = new ArrayList<> (pathArray);
        m_paintArray = new ArrayList<> (paintArray);
    }

    // 描画キャッシュデータ破棄
    private void dsClearCacheDrawData() {
        m_pathArray = null;
        m_paintArray = null;
    }

    private void openPDFViewer(Uri uri) {
        m_handler.post(() -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, getContentResolver().getType(uri));
            // NEW_TASK starts the viewer in its own task. The grant flags let it open the content
            // URI passed in.
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                    Intent.FLAG_ACTIVITY_NEW_TASK );
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                startActivity(intent);
                LogFileManager.writeLogFile(2, getString(R.string.log_pdf_app_start), false);
            } catch (Exception e) {
                LogFileManager.writeLogFile(0, getString(R.string.log_fail_start_pdf_app), false);
                showErrDialog(getString(R.string.doc_share_no_pdf_app_msg));
            }
        });
    }

    // -------------------------------------------------------------
    // リスト(参加者、発言者、予約者)
    // -------------------------------------------------------------
    private void listNotify(int u, boolean supporter, String id, String name, String userDataIndex) {

        // Dismissed only for non-supporter changes, and before the list check, so it also happens
        // when the list popup is closed.
        if (isFragmentActive(103) && !supporter) {
            m_ms.dismissRemoteViewLongPressMenu(id);
        }
        if(isFragmentActive(108)) {
            m_msg.changeBtnState();
        }

        // Only the list popup consumes these updates, so nothing past here runs while it is
        // closed.
        if (!isFragmentActive(199)) {
            return;
        }

        // 参加者リストが初期化中のときは更新せず、更新要求だけ残す
        if (m_lf.m_isListInitializing) {
            m_lf.m_needUpdate = true;
            return;
        }

        // 0 speaker, 1 enter, 2 reservation, 10 full refresh. Any other code is ignored.
        switch (u) {
            case 0:
                m_lf.speakerUpdate(supporter, id, name, userDataIndex);
                break;
            case 1:
                m_lf.enterUpdate(supporter, id, name, userDataIndex);
                break;
            case 2:
                m_lf.reserveUpdate();
                break;
            case 10:
                m_lf.refreshList();
                break;
            default:
                break;
        }
    }

    private void switchListSelected(int currentDisplay) {

        // The list is shown only after entering the room. setSwitchList runs before the popup so
        // it opens on the requested list.
        if (!m_controller.getLoginInfo().isEnter()) {
            return;
        }

        if (m_lf == null) {
            m_lf = new ListFragment();
        }

        m_lf.setSwitchList(currentDisplay);
        showPopupWindow(199, true);
    }

    private HashMap<String, String> getSeminarUserInfo() {
        String  mtgurl = getString(R.string.url_user_list, m_url,
                Integer.toString(m_controller.getRoomInfo().getTopRoomId()),
                Integer.toString(m_controller.getRoomInfo().getRoomId()));

        XMLParser parser = new XMLParser(mtgurl, m_controller);
        if (!parser.parse()) {
            Logger.e("getSeminarUserInfo", "parse error");
            return null;
        }
        HashMap<String,String> userInfo = m_controller.getShareInfo().getSeminarUserInfo();
        // The parsed info must hold a numeric "status". Any value other than 0 is treated as
        // failure, and null is returned.
        if (Integer.parseInt(userInfo.get("status")) != 0) {
            Logger.e("getSeminarUserInfo", "failed to get the memberInfo ");
            return null;
        }
        return userInfo;
    }

    // -------------------------------------------------------------
    // 参加者操作
    // -------------------------------------------------------------
    private void sendChangeOwner(String targetId) {
        LogFileManager.writeLogFile(2, getString(R.string.log_change_owner, targetId), false);
        m_liveon.changeOwner(targetId);
    }

    private void sendForceLeave(String targetId) {
        LogFileManager.writeLogFile(2, getString(R.string.log_force_leave, targetId), false);
        m_liveon.forceLeave(targetId);
    }

    private void sendEndSpeech(String speakerId) {
        LogFileManager.writeLogFile(2, getString(R.string.log_stop_speech, speakerId), false);
        m_liveon.speechEnd(speakerId);
    }

    private void sendForceSpeechNominate(String targetUserId) {
        m_liveon.speechNominateForce(targetUserId);
    }

    private void sendSpeechNominate(String targetUserId) {
        m_liveon.speechNominate(targetUserId);
    }

    private void sendCancelSpeechReserve(String targetUserId) {
        m_liveon.speechReserveCancel(targetUserId);
    }

    private void sendMessageData(String msg) {
        m_liveon.sendMessage(msg);
    }

    // -------------------------------------------------------------
    // テキストボックス
    // -------------------------------------------------------------
    private void registerAndPostTBData(String userId, String userName, String msg) {
        // Posted, so the list changes and the refresh run on the handler's thread. The time is
        // taken when the post runs. A null list drops the message but still notifies.
        m_handler.post(() -> {
            if (m_tbDataArray != null) {
                m_tbDataArray.add(new TBMsgData(userId, userName, msg, makeTime()));
            }
            if (isFragmentActive(106)) {
                m_tb.notifyChange();
            }
        });
    }

    //テキストボックスログの書き込み。
    private void writeTextBoxHistory() {
        // No history is written when saving is disabled or for user type 2. m_tbLastSave is left
        // unchanged in that case.
        if ((m_controller.getShareInfo().isDisableTextBoxSave()) || (m_controller.getCallInfo().getUserType() == 2)) {
            return;
        }

        StringBuilder tbHistAppend = new StringBuilder();

        int size = m_tbDataArray.size();

        // Nothing was added since the last save, so the file is left untouched. m_tbDataArray must
        // be non-null here.
        if(size == m_tbLastSave) {
            return;
        }

        // The RoomName and EnterTime header goes only into the first append after m_tbLastSave is
        // reset to 0.
        if(m_tbLastSave == 0) {
            tbHistAppend.append("RoomName").append(": ").append(m_controller.getRoomInfo().getName()).append("\r\n");
            tbHistAppend.append("EnterTime").append(": ").append(m_enterTime).append("\r\n");
        }

        // 直近の最大10件を追記する
        int tbMod = (size % 10);
        if(tbMod == 0) {
            tbMod = 10;
        }

        if (m_controller.getShareInfo().isAvailableTextBoxShowTime()) {
            for (int i = (size - tbMod); i < size; i++) {
                String userName = m_tbDataArray.get(i).m_userName;
                // Entries whose sender name must be hidden are written with an empty UserName
                // value.
                if (m_controller.isWebinarNameHide(m_tbDataArray.get(i).m_userID)) {
                    userName = "";
                }
                tbHistAppend.append("UserName").append(": ").append(userName).append("\r\n");
                tbHistAppend.append("Time").append(": [").append(m_tbDataArray.get(i).m_time).append("]\r\n");
                tbHistAppend.append("Message").append(": ").append(m_tbDataArray.get(i).m_msg).append("\r\n");
            }
        } else {
            for (int i = (size - tbMod); i < size; i++) {
                String userName = m_tbDataArray.get(i).m_userName;
                if (m_controller.isWebinarNameHide(m_tbDataArray.get(i).m_userID)) {
                    userName = "";
                }
                tbHistAppend.append("UserName").append(": ").append(userName).append("\r\n");
                tbHistAppend.append("Message").append(": ").append(m_tbDataArray.get(i).m_msg).append("\r\n");
            }
        }

        try {
            // MODE_APPEND adds to TextBoxWork.txt on each call. The reader below opens
            // TextBox.txt, a different file.
            FileOutputStream fos = openFileOutput("TextBoxWork.txt", Context.MODE_APPEND | Context.MODE_PRIVATE);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos, StandardCharsets.UTF_8));
            bw.append(tbHistAppend);
            bw.flush();
            bw.close();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        // Advances even when the write threw, so the same entries are not written again on the
        // next call.
        m_tbLastSave = size;
    }

    //テキストボックスファイル中身の読み込み。
    String loadTextBoxHistory() {
        StringBuilder tbhVal = new StringBuilder();

        try {
            FileInputStream fis = openFileInput("TextBox.txt");
            BufferedReader btmp = new BufferedReader(new InputStreamReader(fis));
            String line;
            while((line = btmp.readLine()) != null) {
                // Lines are expected as "Key: value". pos + 2 skips the colon and the following
                // space, so "RoomName: A" yields "A ".
                int pos = line.indexOf(":");
                // Lines without a colon, and keys not listed below, are copied as they are and
                // followed by a break.
                if(pos == -1) {
                    tbhVal.append(line).append("<br>");
                    continue;
                }
                String utilLine;
                switch(line.substring(0, pos)) {
                    case "RoomName":
                        utilLine = line.substring(pos + 2);
                        tbhVal.append(utilLine).append(" ");
                        break;
                    case "EnterTime":
                        // "EnterTime: x" becomes "login:[x]<br>", which ends the room-name line
                        // started by RoomName.
                        utilLine = "login:[" + line.substring(pos + 2) + "]<br>";
                        tbhVal.append(utilLine);
                        break;
                    case "UserName":
                        if (tbhVal.equals("")) {
                            tbhVal.append("<br>");
                        }
                        utilLine = line.substring(pos + 2) + " ";
                        tbhVal.append(utilLine);
                        break;
                    case "Time":
                        utilLine = line.substring(pos + 2);
                        tbhVal.append(utilLine);
                        break;
                    case "Message":
                        utilLine = "<br>" + line.substring(pos + 2) + "<br>";
                        tbhVal.append(utilLine);
                        break;
                    default:
                        tbhVal.append(line).append("<br>");
                }
            }
            btmp.close();
        } catch(IOException e) {
            Logger.e(e.getMessage());
        }

        // A missing or empty file leaves the builder empty, so the caller gets the no-log text
        // instead of an empty string.
        if(tbhVal.length() == 0) {
            tbhVal.append(getString(R.string.text_box_history_no_log));
        }
        return tbhVal.toString();
    }

    private void deleteTextBoxFile() {
        deleteFile("TextBox.txt");
    }

    //メッセージ送信ポップアップ呼び出し
    private void setMsgTargetAndDisp(String useridString, boolean isListSelect) {

        String name = checkExistsTarget(useridString);

        if (name == null) {
            LogFileManager.writeLogFile(0, getString(R.string.log_destination_user_no_exist, useridString), false);
            // A toast is shown only when the user picked the target from the list. Other callers
            // just get the log entry.
            if (isListSelect) {
                dispToast(getString(R.string.message_err_not_found_user), 0, 0);
            }
        } else {
            LogFileManager.writeLogFile(2, getString(R.string.log_create_msg, useridString), false);
            m_msgTargetId = useridString;
            showPopupWindow(109, true);
        }
    }

    private String checkExistsTarget(String useridString) {
        String name = null;
        // The loop does not stop at a match, so the last client with this id wins. null means the
        // id is not in m_clientList.
        for (int i = 0; i < m_clientList.size(); i++) {
            if (m_clientList.get(i).m_userId.equals(useridString)) {
                name = m_clientList.get(i).m_userName;
            }
        }
        return name;
    }

    // -------------------------------------------------------------
    // アンケート
    // -------------------------------------------------------------
    private void startQuestionnaire(String targetId, String question, boolean isAnonymous, boolean isMultiSelect, String[] choiceArr) {
        // A null targetId broadcasts to every client except this user. Only the broadcast switches
        // the mode to 1.
        if (targetId != null) {
            m_liveon.startQuestionnaire(targetId, question, isAnonymous, isMultiSelect, choiceArr.length, choiceArr);
        } else {
            for (int i = 0; i < m_clientList.size(); i++) {
                if (!m_controller.getUserInfo().isMyId(m_clientList.get(i).m_userId)) {
                    m_liveon.startQuestionnaire(m_clientList.get(i).m_userId, question, isAnonymous, isMultiSelect, choiceArr.length, choiceArr);
                }
            }
            m_quesShareInfo.setQuesMode(1);
        }
    }

    private void stopQuestionnaire() {
        String cancelUserId;
        // Every participant gets its own stop request before the mode is set to 2.
        for (int i = 0; i < m_quesShareInfo.getParticipantNum(); i++) {
            cancelUserId = m_quesShareInfo.getIdFromParticipant(i);
            m_liveon.stopQuestionnaire(cancelUserId);
        }
        m_quesShareInfo.setQuesMode(2);
    }

    private void receivedQuestionnaire(String ownerId, String userId) {
        m_liveon.receivedQuestionnaire(ownerId, userId);
    }

    private void answerQuestionnaire(String values) {
        m_liveon.answerQuestionnaire(m_quesShareInfo.getOwnerId(), values.length(), values);

        // User type 2, or a room without questions, loses the question menu item once the answer
        // is sent.
        if (m_controller.getCallInfo().getUserType() == 2 || !m_controller.getShareInfo().isAvailableQuestion()) {
            m_handler.post(() -> this.m_lMenu.findViewWithTag("question").setVisibility(View.GONE));
        }

        m_quesShareInfo.setQuesMode(0);
    }

    // -------------------------------------------------------------
    // 同時発言
    // -------------------------------------------------------------
    private void manyMtgStartSpeech(String roomId, String userId) {
        m_liveon.manyMtgStartReq(roomId,userId);
    }

    private void manyMtgStopSpeech(String roomId, String userId) {
        m_liveon.manyMtgStopSend(roomId,userId);
    }

    // -------------------------------------------------------------
    // 共通
    // -------------------------------------------------------------
    //現在時刻取得
    private String makeTime() {
        Calendar calendar = Calendar.getInstance( );
        return String.format("%d/%02d/%02d %d:%02d:%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND) );
    }

    // クリップボードへのコピー。コピー完了メッセージ表示も。
    private void setClipboard(String label, String value) {
        ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service nothing is copied and no toast is shown.
        if (cm == null) {
            return;
        }
        ClipData cd = ClipData.newPlainText(label, value);
        cm.setPrimaryClip(cd);
        dispToast(getString(R.string.copy_clipboard_msg), 0, 0);
    }

    private void dispParseFailureDialog(int type) {
        String dialogMsg;
        switch (type) {
            case 1:
                dialogMsg = getString(R.string.login_error_invalid_user_id);
                break;
            case 2:
                dialogMsg = getString(R.string.login_error_room_deleted);
                break;
            default:
                dialogMsg = getString(R.string.login_error_xml_parse);
                break;
        }
        showAlertDialog(dialogMsg, (dialog, which) -> {

            // Read before resetVars() runs, so the branch at the end uses the value from before
            // the reset.
            boolean isSchemeLogin = false;
            if(m_controller.getLoginInfo().isSchemeLogin()) {
                isSchemeLogin = true;
                // For scheme login, ARPATIO skips the scheme logout.
                if (!AppModule.getBool(R.bool.ARPATIO)) {
                    logoutByScheme();
                }
            }

            resetVars();

            if(!m_controller.getLoginInfo().isEnter()) {
                LogFileManager.finishRecord();
            }

            if (isSchemeLogin) {
                finish();
            } else {
                m_fm.popBackStack();
            }
        });
    }

    private void handleLoginError(int errcode) {
        runOnUiThread(() -> {
            // Camera mode 10 has its own close path. Camera and audio are released before any
            // dialog or retry.
            if (getCameraMode() == 10) {
                m_controller.closeUsbCamera();
            } else {
                m_controller.closeCamera();
            }
            m_controller.releaseAudio();
            m_controller.destroyAudio();
            quitWorkerThread();
            if (m_controller.getLoginInfo().isReConnecting()) {
                // While reconnecting, codes 6 and 7 end the retries and show the error. All other
                // codes retry after 5000 ms with the progress bar left visible.
                if (errcode == 6 || errcode == 7) {
                    hideModalProgressBar();
                    dispLoginErrorDialog(errcode);
                } else {
                    // 再接続の場合（APP更新、サービス状態以外の場合）再接続実行
                    int reconnWaitTime = 5000;
                    m_handler.postDelayed(this::reConnect, reconnWaitTime);
                }
            } else {
                hideModalProgressBar();
                dispLoginErrorDialog(errcode);
            }
        });
    }

    private void dispLoginErrorDialog(int errcode) {
        String errmsg;
        switch(errcode) {
            //サーバーとの接続に失敗しました\nネットワークお確かめください。
            case -15:
            case -14:
            case -13:
            case -9:
            case -7:
                errmsg = getString(R.string.login_error_server_network, errcode);
                break;
            case 2:
                errmsg = getString(R.string.login_error_server_network);
                break;
            case -8:
            case -5:
                errmsg = getString(R.string.login_error_connect,
                        m_controller.getShareInfo().isSupportedTunneling() ? m_liveon.connectErrorReturn() : errcode);
                break;
            case -6:
                errmsg = getString(R.string.login_error_network);
                break;
            case -4:
                // Code -4 logs out before the message is built.
                m_liveon.logout();
                errmsg = getString(R.string.login_error_network);
                break;
            //ログイン数が上限に達しています。
            case 3:
                errmsg = getString(R.string.login_error_login_max_over);
                break;

            //登録されていないユーザーIDです。
            case 4:
                errmsg = getString(R.string.login_error_invalid_user_id);
                break;
            //アプリケーションの更新が行われています。\nしばらく時間をおいてから再度Urlスキームで入室してください。
            case 6:
                errmsg = getString(R.string.login_error_app_updated);
                break;
            //サービス状態が入室できる状態ではありません。
            case 7:
                errmsg = getString(R.string.login_error_service_state);
                break;
            case 8:
                errmsg = getString(R.string.login_error_entry_max_over);
                break;
            case -2:
            case -1:
            case 1:
            case 12:
                //入室に失敗しました
                errmsg = getString(R.string.login_error_system, errcode);
                break;

            //メモリが不足しています。再接続を行ってください。
            case -3:
                errmsg = getString(R.string.login_error_memory_exceeded);
                break;

            case 13:
                errmsg = getString(R.string.login_error_invalid_app_ver);
                break;

            //強制退室されました。
            case 5:
                errmsg = getString(R.string.push_out_msg);
                break;
            //ルームは削除されているか、無効になっています。
            case 9:
                errmsg = getString(R.string.login_error_room_deleted);
                break;
            //授業開始後は入室できません。
            case 10:
                errmsg = getString(R.string.login_error_class_has_started);
                break;
            //モニタリングユーザは入室できません。
            case 11:
                errmsg = getString(R.string.login_error_monitoring_user);
                break;

            case LiveOn.PARAM_ERROR:
                // The fixed sub-code is shown here, not errcode.
                errmsg = getString(R.string.login_error_parameter_invalid, LiveOn.PARAM_ERROR_FOR_JSON_OBJ);
                break;

            default:
                //サーバーとの接続に失敗しました\nしばらく時間をおいてから再度入室してください。
                errmsg = getString(R.string.login_error_connect, errcode);
                break;
        }
        showAlertDialog(errmsg, (dialog, which) -> {
            deleteDialog(m_statusDialog);
            m_statusDialog = null;
            loginErrorDialogFunc();
        });
    }

    private void showAlertDialog(String msg, DialogInterface.OnClickListener listener) {
        // Only one status dialog is shown at a time. The older one is dismissed first.
        if(m_statusDialog != null && m_statusDialog.isShowing()) {
            m_statusDialog.dismiss();
        }
        m_statusDialog = (new AlertDialog.Builder(this))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_ok, listener)
                .create();
        m_statusDialog.show();
        // Every status dialog shown is also tracked in m_showDialogArray.
        m_showDialogArray.add(m_statusDialog);
    }

    private void loginErrorDialogFunc() {
        if(m_controller.getLoginInfo().isReConnecting()) {
            liveOnLogout();
            m_controller.getLoginInfo().setReConnecting(false);
        } else {
            // ローカルLiveOnTermを先に処理
            m_liveon.term();
            m_controller.liveOnTerm();
            if(!m_controller.getLoginInfo().isSchemeLogin()) {
                resetVars();
                m_fm.popBackStack();
            }// Urlスキーム入室は終了
            else {
                if (AppModule.getBool(R.bool.ARPATIO)) {
                    launchCollaborationApp(m_controller.getLoginInfo().getLaunchParam(), "errorUrl");
                } else {
                    Uri uri;
                    Intent intent;
                    // The call top room id must parse as an integer. A negative id selects the
                    // call error page, otherwise the accept page is used.
                    if(Integer.parseInt(m_controller.getRoomInfo().getCallTopRoomId()) < 0) {
                        uri = Uri.parse(m_url + "/call.php?error=-10");
                    } else {
                        uri = Uri.parse(m_url + "/accept_url.php?msg=1");
                    }
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Targets the stock browser first. If it cannot be started, any app that
                    // handles ACTION_VIEW is used.
                    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    try {
                        startActivity(intent);
                    } catch (Exception ee) {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                }
                // Scheme login always ends the activity after cleanup, and finishRecord closes the
                // log.
                resetVars();
                LogFileManager.finishRecord();
                finish();
            }
        }
    }

    private void finishAfterShowErrDialog(final String errMsg) {
        new AlertDialog.Builder(this)
                .setMessage(errMsg)
                .setPositiveButton(getString(R.string.btn_ok), (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                }).create().show();
    }


    private void checkPermissionInit() {
        ArrayList<String> permissions = new ArrayList<>();

        permissions.add(android.Manifest.permission.CAMERA);
        permissions.add(android.Manifest.permission.RECORD_AUDIO);

        // shouldShowRequestPermissionRationale returns true after the user has denied once. In
        // that case the permission is left out of this request.
        if(!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE)) {
            permissions.add(android.Manifest.permission.READ_PHONE_STATE);
        }

        permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (S), so it is requested
        // only there.
        if (LiveOn.isSupportSdk(Build.VERSION_CODES.S)) {
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.BLUETOOTH_CONNECT)) {
                permissions.add(android.Manifest.permission.BLUETOOTH_CONNECT);
            }
        }

        checkPermissions(permissions, 0);
    }

    // 権限
    private void checkPermissions(ArrayList<String> permissions, int requestCode) {
        // パーミッションが必要なければ抜ける
        if (permissions.size() <= 0) return;
        // 未許可の権限だけ抜き出す
        ArrayList<String> lackPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.size(); i++) {
            if (!PermissionUtils.check(this, permissions.get(i))) {
                lackPermissions.add(permissions.get(i));
            }
        }
        // Request only when something is missing. When everything is already granted, no result
        // callback arrives, so actionPermissionChanged never runs for those permissions.
        if (0 < lackPermissions.size())
            ActivityCompat.requestPermissions(this,
                    lackPermissions.toArray(new String[lackPermissions.size()]), requestCode);
    }

    // 権限変更
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Empty result arrays come back when the request is interrupted; they are skipped. The
        // loop relies on grantResults having one entry per permission.
        if ((0 < permissions.length) && (0 < grantResults.length)) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    actionPermissionChanged(requestCode, permissions[i], true);
                } else {
                    actionPermissionChanged(requestCode, permissions[i], false);
                }
            }
        }
    }

    // 画面キャプチャの要求
    @Override
    public void requestScreenCapture() {
        android.media.projection.MediaProjectionManager mediaProjectionManager = (android.media.projection.MediaProjectionManager)
                getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mediaProjectionManager != null) {
            try {
                // If no activity handles the capture intent, the error is only logged and no
                // result arrives.
                m_screenCaptureLauncher.launch(mediaProjectionManager.createScreenCaptureIntent());
            } catch (ActivityNotFoundException e) {
                Logger.e("MainActivity", e.getMessage());
            }
        }
    }

    // 権限変更
    private void actionPermissionChanged(int requestCode, String permission, boolean isGranted) {
        int p = -1;
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                p = 0;
                break;

            case Manifest.permission.BLUETOOTH_CONNECT:
                p = 1;
                break;

            case Manifest.permission.CAMERA:
                p = 2;
                break;

            case Manifest.permission.RECORD_AUDIO:
                p = 3;
                break;

            case Manifest.permission.READ_PHONE_STATE:
                p = 4;
                break;
        }

        // Only codes 1 and 0 act. Codes 2 to 4 and unknown permissions (-1) pass both switches
        // with no effect.
        switch (p) {
            // Bluetooth接続
            case 1:
                if (!isGranted) {
                    showBTConnectErrorDialog(AppModule.getStrings(R.string.permission_bluetooth_err));
                }
                break;
        }

        switch (p) {
            // 外部ストレージ書き込み
            case 0:
                if (isGranted) {
                    // Upload resumes only for request code 1; other request codes that grant
                    // storage do nothing here.
                    if ((m_dsf != null) && (requestCode == 1))
                        m_dsf.imageUpload();
                } else {
                    if (isFragmentActive(104))
                        m_dsf.notifyExtPermissionDeny(requestCode);
                }
                break;
        }
    }

    // ログアウトタイマーの設定
    private void setCallLogoutTimer(int timeout) {
        // すでに動いていれば停止
        if (m_callLogoutTimer != null) {
            m_callLogoutTimer.cancel();
            m_callLogoutTimer = null;
        }

        // 指定時間後にタイムアウト
        if (0 < timeout) {
            // A cancelled Timer cannot schedule again, so a new Timer is created on every call.
            m_callLogoutTimer = new Timer();
            m_callLogoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so the login check and exitFunc
                    // are posted to m_handler's thread rather than run here.
                    m_handler.post(() ->
                    {
                        // The condition is checked when the timer fires, not when it is scheduled.
                        // Logout happens only if the user is still entered and the owner id is
                        // still empty.
                        if (m_controller.getLoginInfo().isEnter() && m_controller.getUserInfo().getOwnerId().isEmpty()) {
                            // 強制ログアウト処理を行う
                            exitFunc();
                        }
                    });
                }
            }, timeout);
        }
    }

    // プッシュアウト時の警告
    private void pushOutAlert() {
        showAlertDialog(getString(R.string.push_out_msg), (dialog, id) -> {
            // Remove the tracked dialog before logging out. Logout is called only if the user is
            // still entered.
            m_showDialogArray.remove(m_statusDialog);
            if (m_controller.getLoginInfo().isEnter()) {
                liveOnLogout();
            }
        });
    }

    // 強制退室時の警告（OKボタンのみ）
    private void forceLeaveAlert(String owner, String who) {
        String alertText = null;
        String exitMessage = null;

        // For the scheduler owner, a non-empty EXITMESSAGE from the common info replaces the
        // default text. A null or empty value falls back to the time-out message.
        if ("[ scheduler ]".equals(owner)) {
            exitMessage = m_controller.getShareInfo().getCommonIncInfo().get("EXITMESSAGE");
        }
        if (exitMessage != null && !exitMessage.isEmpty()) {
            alertText = exitMessage;
        } else {
            if ("[ scheduler ]".equals(owner)) {
                alertText = getString(R.string.force_leave_time_out);
            } else {
                alertText = getString(R.string.force_leave_eject, who);
            }
        }

        // Not cancelable, so only OK closes the dialog, and the logout path always runs through
        // the button.
        m_statusDialog = new AlertDialog.Builder(this).setMessage(alertText).
                setCancelable(false).setPositiveButton(R.string.btn_ok, (dialog, whichButton) -> {
            m_showDialogArray.remove(m_statusDialog);
            if (m_controller.getLoginInfo().isEnter()) {
                liveOnLogout();
            }
        }).create();
        m_statusDialog.show();
        // Track the dialog so it can be found among the shown dialogs; the OK handler removes it
        // again.
        m_showDialogArray.add(m_statusDialog);
    }

    // 画面の回転
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Undefined or square orientations skip all layout work but are still passed to the
        // controller below.
        if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            LogFileManager.writeLogFile(2, getString(R.string.log_device_rotate, (newConfig.orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) ? getString(R.string.log_value_landscape) : getString(R.string.log_value_portrait)), false);
            // 画面の一時停止
            if (isFragmentActive(103)) m_ms.onPauseSurfaceRefresh(true);
            // Update s_width and s_height before the layout is rebuilt so later code sees the new
            // orientation's size.
            setDisplaySize();
            setLayoutParamsOnRotate(newConfig.orientation);
            if (isFragmentActive(199))
                setPopupWindowSize(199);
        }
        m_controller.onConfigurationChange(newConfig);
    }

    // 画面回転時のレイアウト設定
    private void setLayoutParamsOnRotate(int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // Portrait puts the menu across the full width with menu_width as height.
                // Landscape swaps the axes, and the icon margins are swapped to match.
                m_lMenu.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        getPixel(R.dimen.menu_width)));
                m_fMenuIcon.setLayoutParams(new FrameLayout.LayoutParams(
                        getPixel(R.dimen.menu_button_width),
                        getPixel(R.dimen.menu_width) - getPixel(R.dimen.menu_shadow_width)));
                ViewGroup.MarginLayoutParams mlpPort =
                        (ViewGroup.MarginLayoutParams) m_fMenuIcon.findViewWithTag("image").getLayoutParams();
                mlpPort.setMargins(getPixel(R.dimen.padding_s),
                        getPixel(R.dimen.menu_item_padding),
                        getPixel(R.dimen.padding_s),
                        getPixel(R.dimen.menu_item_padding));
                m_fMenuIcon.findViewWithTag("image").setLayoutParams(mlpPort);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                m_lMenu.setLayoutParams(new FrameLayout.LayoutParams(
                        getPixel(R.dimen.menu_width),
                        FrameLayout.LayoutParams.MATCH_PARENT));
                m_fMenuIcon.setLayoutParams(new FrameLayout.LayoutParams(
                        getPixel(R.dimen.menu_width) - getPixel(R.dimen.menu_shadow_width),
                        getPixel(R.dimen.menu_button_width)));
                ViewGroup.MarginLayoutParams mlpLand =
                        (ViewGroup.MarginLayoutParams) m_fMenuIcon.findViewWithTag("image").getLayoutParams();
                mlpLand.setMargins(getPixel(R.dimen.menu_item_padding),
                        getPixel(R.dimen.padding_s),
                        getPixel(R.dimen.menu_item_padding),
                        getPixel(R.dimen.padding_s));
                m_fMenuIcon.findViewWithTag("image").setLayoutParams(mlpLand);
                break;
        }
        // The dependent menu and content updates run after the new layout params are set, because
        // they read the current menu geometry.
        onRotateMenu();
        setContentSize();
        setOpMenuPosition(orientation);
        setOpMenuIconImage();
        setOpMenuItemVisible();
        setFuncMenuPosition();
    }

    private void setContentSize() {
        // Reads the current resource configuration, not the orientation passed to
        // setLayoutParamsOnRotate.
        int ori = getDeviceOrientation();
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            if (m_isMenuOpen) {
                // Content width is the base width minus the menu plus its shadow, anchored END so
                // it overlaps the shadow. Example: base 1080, menu 120, shadow 8 gives 968. It
                // uses the measured width, so it depends on a completed measure pass.
                m_lContents.setLayoutParams(new FrameLayout.LayoutParams(
                        m_fBaseView.getMeasuredWidth() - getPixel(R.dimen.menu_width) + getPixel(R.dimen.menu_shadow_width),
                        FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END));
            } else {
                m_lContents.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END));
            }
        } else {
            if (m_isMenuOpen) {
                // Portrait version of the same rule: height shrinks by the menu minus its shadow,
                // anchored BOTTOM.
                m_lContents.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        m_fBaseView.getMeasuredHeight() - getPixel(R.dimen.menu_width) + getPixel(R.dimen.menu_shadow_width),
                        Gravity.BOTTOM));
            } else {
                m_lContents.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT, Gravity.BOTTOM));
            }
        }
    }

    private void setDisplaySize() {
        // From API 30, the size comes from the window bounds. Older devices use Display.getSize,
        // which may leave out system decoration areas, so the values can differ between paths.
        if (LiveOn.isSupportSdk(Build.VERSION_CODES.R)) {
            WindowMetrics windowMetrics =
                    ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            s_width = bounds.width();
            s_height = bounds.height();
        } else {
            Point size = new Point();
            @SuppressWarnings("deprecation")
            Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getSize(size);
            s_width = size.x;
            s_height = size.y;
        }
    }

    /**
     * Returns 0 x 0 until m_lContents has been laid out.
     */
    Point getWindowSize() {
        Point size = new Point();
        size.x = m_lContents.getWidth();
        size.y = m_lContents.getHeight();
        return size;
    }

    private int getDeviceOrientation() {
        return getResources().getConfiguration().orientation;
    }

    // APShareの情報の通知
    private void dispApShareStatus() {
        String sharerName = "";
        String operatorName = "";

        // A name is shown unless webinar name hiding applies, or when the viewer is the sharer or
        // operator. An empty name falls back to the ID; otherwise the value stays an empty string.
        if ((!m_controller.isWebinarNameHide(m_controller.getAPShareInfo().getSharerID())) ||
                m_controller.getAPShareInfo().isSharer(m_controller.getUserInfo().getUserId())) {
            sharerName = m_controller.getAPShareInfo().getSharerName();
            if (sharerName.isEmpty())
                sharerName = m_controller.getAPShareInfo().getSharerID();
        }
        if ((!m_controller.isWebinarNameHide(m_controller.getAPShareInfo().getOperatorID())) ||
                m_controller.getAPShareInfo().isOperator(m_controller.getUserInfo().getUserId())) {
            operatorName = m_controller.getAPShareInfo().getOperatorName();
            if (operatorName.isEmpty())
                operatorName = m_controller.getAPShareInfo().getOperatorID();
        }

        // 通知
        dispToast(String.format(getString(R.string.ap_share_display_controller), sharerName)
                + operatorName + "]", Toast.LENGTH_SHORT, 0);
    }

    // 表示中のトーストを消す
    private void cancelToast() {
        if (m_snackbar.getView().isShown()) {
            m_snackbar.dismiss();
        }
    }

    // トースト表示
    private void dispToastBeforeEnter(String text, int timeLong) {
        // バックグラウンドでなければ表示する
        if (!m_isAppInTheBg) {
            // The cast assumes the snackbar view sits in a FrameLayout. OR-ing in
            // CENTER_HORIZONTAL keeps the existing vertical gravity.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) m_snackbar.getView().getLayoutParams();
            // Width ->  WRAP と Gravity -> Center
            layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = layoutParams.gravity | Gravity.CENTER_HORIZONTAL;
            m_snackbar.getView().setLayoutParams(layoutParams);
            // LENGTH_LONG maps to 4000 ms; any other value, including LENGTH_SHORT, maps to 2000
            // ms.
            m_snackbar.setDuration(
                    (timeLong == Toast.LENGTH_LONG) ? 4000 : 2000);
            m_snackbar.setText(text);
            m_snackbar.show();
        }
    }

    // Notification 通知
    @Override
    public void dispNotification(String title, String text, String channelID, int fragment, int id) {
        // In the foreground a toast is shown instead, and title, channelID, fragment and id are
        // ignored.
        if (!m_isAppInTheBg) {
            dispToast(text, Toast.LENGTH_LONG, 0);
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelID);

            builder.setSmallIcon(R.drawable.notify_icon);

            int iconSize = (int) getResources().getDimension(R.dimen.icon_size_m);
            // From API 28 ImageDecoder is used. On IOException the notification is still posted,
            // just without a large icon.
            if (LiveOn.isSupportSdk(Build.VERSION_CODES.P)) {
                try {
                    builder.setLargeIcon(Bitmap.createScaledBitmap(
                            ImageDecoder.decodeBitmap(
                                    ImageDecoder.createSource(getResources(),
                                            R.drawable.launcher_icon)),
                            iconSize, iconSize, false));
                } catch (IOException e) {
                    Logger.e("MainActivity", e.getMessage());
                }
            } else {
                builder.setLargeIcon(Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(),
                                R.drawable.launcher_icon),
                        iconSize, iconSize, false));
            }
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
            // Before Android O, sound, vibration, priority and lights are set per notification.
            // From O on, they come from the channel. The lights are 500 ms on and 4000 ms off.
            if (!LiveOn.isSupportSdk(Build.VERSION_CODES.O)) {
                builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
                builder.setPriority(4);
                builder.setLights(getColorCode(R.color.notification_light), 500, 4000);
            }

            Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            // -1 means no fragment switch is requested.
            if (fragment != -1)
                intent.putExtra("changeFragment", fragment);

            // Extras are not part of PendingIntent matching, so the PendingIntent with request code
            // 1 for this activity and action is shared; the update flag puts this changeFragment
            // value into it.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    getApplicationContext(), 1, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.notify(id, builder.build());
        }
    }

    private void enterRoomNotification() {
        // Fixed id 1, so this replaces any earlier notification with id 1, including one posted by
        // dispNotification with id 1.
        int id = 1;
        String channelId = "Entering";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

        builder.setSmallIcon(R.drawable.notify_icon);

        int iconSize = (int) getResources().getDimension(R.dimen.icon_size_m);
        if (LiveOn.isSupportSdk(Build.VERSION_CODES.P)) {
            try {
                builder.setLargeIcon(Bitmap.createScaledBitmap(
                        ImageDecoder.decodeBitmap(
                                ImageDecoder.createSource(getResources(),
                                        R.drawable.launcher_icon)),
                        iconSize, iconSize, false));
            } catch (IOException e) {
                Logger.e("MainActivity", e.getMessage());
            }
        } else {
            builder.setLargeIcon(Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(getResources(),
                            R.drawable.launcher_icon),
                    iconSize, iconSize, false));
        }

        // The ARPATIO flag decides whether the room name goes into the title or is appended to the
        // text.
        if (AppModule.getBool(R.bool.ARPATIO)) {
            builder.setContentTitle(getString(R.string.service_notification_title,
                    m_controller.getRoomInfo().getName()));
        } else {
            builder.setContentTitle(getString(R.string.service_notification_title));
            builder.setContentText(getString(R.string.service_notification_text) +
                    m_controller.getRoomInfo().getName());
        }
        // Ongoing notifications cannot be swiped away; they stay until hideNotification(1) cancels
        // them.
        builder.setOngoing(true);

        // Enter by notification. The update flag clears a changeFragment extra that
        // dispNotification left in the shared request-code-1 PendingIntent.
        Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(), 1, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.notify(id, builder.build());
    }

    // Notification 削除
    @Override
    public void hideNotification(int id) {
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancelling an id that is not showing does nothing.
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }
    }

    @Override
    public void getRemoteSettingInfo(String message, int idx) {
        // Outside a room the request is dropped and no reply of any kind is sent.
        if (!m_controller.getLoginInfo().isEnter()) {
            return ;
        }

        String userName = "";

        String content = "";

        // idx 1 builds the full settings summary. idx 2 to 10 each build the choice list and
        // current value for a single setting.
        switch (idx) {
            case 1:
                userName = getInputAudioDeviceName();
                boolean isMicOn = m_controller.isMicOn();
                int micSeekBarProgress = 0;
                boolean isSpeakerOn = m_controller.isSpeakerOn();
                String speakerDeviceName = getOutputAudioDeviceName();
                // The speaker can only be switched from afar with at least two output devices and
                // the app in the foreground.
                boolean isSpeakerEnable = getOutputAudioDeviceList().size() >= 2 && !m_isAppInTheBg;
                String cameraDeviceName = getCameraDeviceName();
                // The localized "camera not found" label is sent as an empty name rather than as a
                // device.
                if (cameraDeviceName.equals(getString(R.string.setting_camera_not_found))) {
                    cameraDeviceName = "";
                }
                boolean isCameraEnable = getCameraDeviceList().size() >= 2 && !m_isAppInTheBg && !m_controller.isParticipantInSeminarMode();
                int frameRate = getFrameRate();
                String videoSize = getVideoSize(" * ");
                boolean isVideoSizeEnable = true;
                boolean isFrameRateEnable = true;
                // Video size and frame rate are locked while high resolution is unavailable, the
                // camera is closed or the app is in the background. Otherwise each needs at least
                // two choices and a caller who is not a seminar participant.
                if (!m_controller.getShareInfo().isAvailableHighResolution() || !m_controller.isCameraOpen() || m_isAppInTheBg) {
                    isVideoSizeEnable = false;
                    isFrameRateEnable = false;
                } else {
                        isFrameRateEnable = !m_controller.isParticipantInSeminarMode() && getFrameRateList().size() >= 2;
                        isVideoSizeEnable = !m_controller.isParticipantInSeminarMode() && getVideoSizeList().size() >= 2;
                }
                boolean isSelfViewOn = m_controller.getSettingInfo().isSelfViewOn();
                boolean isRemoteViewOn = m_controller.getSettingInfo().isRemoteViewOn();
                boolean isHighVideoSize = isHQVideoOn();
                boolean isRemoteViewItemEnble = m_controller.getShareInfo().isAvailableHighResolution();
                // The remote view count is reported only for category 0 rooms; every other
                // category sends 0.
                int remoteViewTotal = m_controller.getRoomInfo().getCategory() == 0 ? m_maxVideoCnt : 0;

                String whiteBalance = getString(R.string.setting_whitebalance_auto);

                // Exposure index 4 is the same value written back by the reset below, so the
                // default shown matches the reset setting.
                String exposure = Define.EXPOSURE_LIST[4];

                boolean isLightOn = isLightOn();
                boolean isLightEnble = false;
                boolean isWhiteBalanceSpinnerEnable = false;
                boolean isExposureSpinnerEnable = false;

                // Exposure and white balance are read from the camera only in camera mode 0. In
                // any other mode the auto white balance and index 4 defaults are sent.
                if(getCameraMode() == 0){
                    if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                            PackageManager.PERMISSION_GRANTED){
                        exposure = Define.EXPOSURE_LIST[getExposure()];
                        //white balance spinner
                        if(getWhiteBalanceList() != null && getWhiteBalanceList().size() >= 1){
                            // The label comes from the current camera's mode map, and a mode
                            // missing from that map yields null.
                            whiteBalance =  m_controller.getSettingInfo().getWhiteBalanceModeMap(getCamId()).get(getWhiteBalance());
                        }
                        if(!m_isAppInTheBg && !m_controller.isParticipantInSeminarMode() && m_controller.isCameraOpen()){
                            isExposureSpinnerEnable = true;
                            isWhiteBalanceSpinnerEnable = getWhiteBalanceList().size() >= 2;
                        }
                    }else{
                        // without camera permission, reset every camera's settings to defaults
                        for(String id : m_controller.getCameraIdList()){
                            m_controller.getSettingInfo().setWhiteBalanceModeMap(id, m_cameraView.getWhiteBalanceModeMap(id));
                            m_controller.getSettingInfo().setWhiteBalance(id, 1);
                            m_controller.getSettingInfo().setExposure(id, 4);
                            m_controller.getSettingInfo().setMaxApiZoomRate(id, m_cameraView.getMaxZoomLevel(id));
                            m_controller.getSettingInfo().setZoom(id, 0);
                        }
                    }
                }

                // Each zoom entry gets an "x" suffix, so an entry "2" is sent as "2x". The case 8
                // list uses the same format, so both sides can match.
                String zoom = Define.ZOOM_LIST[getZoom()] + "x";

                boolean isTorchModeEnable = false;
                if ((!m_isAppInTheBg && !m_controller.isParticipantInSeminarMode())) {
                    isTorchModeEnable = isSupportTorchMode();
                    isLightEnble = m_controller.isCameraOpen();
                }

                // The summary message is built with type 0 even though it answers idx 1.
                content = RemoteSetting.getInstance().createRemoteSettingMessage(0,
                        userName,
                        isMicOn,
                        micSeekBarProgress,
                        isSpeakerOn,
                        speakerDeviceName,
                        isSpeakerEnable,
                        false,
                        isSelfViewOn,
                        cameraDeviceName,
                        isCameraEnable,
                        frameRate,
                        isFrameRateEnable,
                        videoSize,
                        isVideoSizeEnable,
                        isRemoteViewOn,
                        isHighVideoSize,
                        isRemoteViewItemEnble,
                        remoteViewTotal,
                        zoom,
                        isLightEnble,
                        isLightOn,
                        isTorchModeEnable,
                        m_isAppInTheBg,
                        whiteBalance,
                        isWhiteBalanceSpinnerEnable,
                        exposure,
                        isExposureSpinnerEnable);

                break;
            case 2:
                userName = getInputAudioDeviceName();
                content = RemoteSetting.getInstance().createRemoteSettingMessage(idx,
                        getInputAudioDeviceList(),
                        userName);
                break;
            case 3:
                userName = getOutputAudioDeviceName();
                content = RemoteSetting.getInstance().createRemoteSettingMessage(idx,
                        getOutputAudioDeviceList(),
                        userName);
                break;
            case 4:
                userName = getCameraDeviceName();
                if (userName.equals(getString(R.string.setting_camera_not_found))) {
                    userName = "";
                }
                content = RemoteSetting.getInstance().createRemoteSettingMessage(idx,
                        getCameraDeviceList(),
                        userName);
                break;
            case 5:
                content = RemoteSetting.getInstance().createRemoteSettingMessage(getVideoSizeList(),
                        new Point(getVideoSizeWidth(), getVideoSizeHeight()));
                break;
            case 6:
                content = RemoteSetting.getInstance().createRemoteSettingMessage(idx,
                        getFrameRateList(),
                        getFrameRate());
                break;
            case 7:
                List<Integer> list = new ArrayList<>();
                // The loop offers remote view counts 1 through 19; 20 is excluded.
                for(int i = 1; i < 20; i++){
                    list.add((Integer)i);
                }
                content = RemoteSetting.getInstance().createRemoteSettingMessage(idx,
                        list,
                        m_maxVideoCnt);
                break;

            case 8:
                List<String> zoomList = new ArrayList<>();
                for(String zoomValue : Define.ZOOM_LIST){
                    zoomList.add(zoomValue + "x");
                }
                content = "";
                if(!m_isAppInTheBg && !m_controller.isParticipantInSeminarMode() && m_controller.isCameraOpen()){
                    content = RemoteSetting.getInstance().createRemoteSettingMessage(idx,
                            zoomList,
                            Define.ZOOM_LIST[getZoom()] + "x");
                }
                break;

            case 9:
                content = "";
                if(!m_isAppInTheBg && !m_controller.isParticipantInSeminarMode() && getCameraMode() == 0 &&
                        m_controller.isCameraOpen() && getWhiteBalanceList() != null && getWhiteBalanceList().size() >= 1){
                    List<String> whiteBalanceList = new ArrayList<>();
                    for(Integer value : getWhiteBalanceList()){
                        // Each supported mode number is mapped to its label through the current
                        // camera's mode map.
                        whiteBalanceList.add(m_controller.getSettingInfo().getWhiteBalanceModeMap(getCamId()).get(value));
                    }
                    content = RemoteSetting.getInstance().createRemoteSettingMessage(idx,
                            whiteBalanceList,
                            m_controller.getSettingInfo().getWhiteBalanceModeMap(getCamId()).get(getWhiteBalance()));
                }
                break;
            case 10:
                content = RemoteSetting.getInstance().createRemoteSettingMessage(idx,
                        Arrays.asList(Define.EXPOSURE_LIST),
                        Define.EXPOSURE_LIST[getExposure()]);
                break;
            default:
                break;
        }

        // An empty content means the request cannot be served. That includes an unknown idx and
        // the zoom or white balance cases while their controls are unavailable. The reply is then
        // status -1 with no payload; otherwise it is status 0 with the content.
        if(TextUtils.isEmpty(content)){
            m_liveon.sendFreeMessageData(Define.FreeMSG.CMD_REMOTESTG_LIST_RES, message, -1, "");
        }else{
            m_liveon.sendFreeMessageData(Define.FreeMSG.CMD_REMOTESTG_LIST_RES, message, 0, content);
        }
    }

    @Override
    public void checkRemoteSettingInfo(String dstClientid, int msgType, String data) {
        // Only message type 1 is handled. The checks run in this order and the first failure
        // replies on 10044: -1 for an unknown type, -3 while in the background, -4 while another
        // request is pending, and -1 when the data parses to nothing.
        if (1 != msgType) {
            m_liveon.sendFreeMessageData(Define.FreeMSG.CMD_REMOTESTG_CHANGE_RES, dstClientid, -1, "");
            return;
        }

        if (m_isAppInTheBg) {
            m_liveon.sendFreeMessageData(Define.FreeMSG.CMD_REMOTESTG_CHANGE_RES, dstClientid, -3, "");
            return ;
        }

        if (RemoteSetting.getInstance().isRemoteSettingDeny()) {
            m_liveon.sendFreeMessageData(Define.FreeMSG.CMD_REMOTESTG_CHANGE_RES, dstClientid, -4, "");
            return ;
        }

        Map<String, String> dataMap = RemoteSetting.getInstance().parseRemoteSettingMessage(data,
                getOutputAudioDeviceList(),
                getCameraDeviceList(),
                getVideoSizeList(),
                getFrameRateList(),
                m_controller.getSettingInfo().getWhiteBalanceModeMap(getCamId()));

        if (dataMap.isEmpty()) {
            m_liveon.sendFreeMessageData(Define.FreeMSG.CMD_REMOTESTG_CHANGE_RES, dstClientid, -1, "");
            return ;
        }

        // This flag is reset on every request. It is set only in category 2 rooms when the request
        // carries #MICONOFF.
        m_manyMtgChangeMic = false;

        if ((m_controller.getRoomInfo().getCategory() == 2) && dataMap.containsKey("#MICONOFF")) {
            m_manyMtgChangeMic = true;
        }

        // The deny flag is raised before the dialog or the update runs, so a second request
        // arriving in the meantime is answered with -4. Pressing No in the dialog lowers it again.
        RemoteSetting.getInstance().setRemoteSettingDeny(true);

        // Remote setting message type 1 asks the local user to confirm first. Any other type
        // applies the changes straight away.
        if (m_controller.getShareInfo().getRemoteSettingMsgType() == 1) {
            m_handler.post(() -> showRemoteSettingAlertDialog(dataMap, dstClientid));
        } else {
            updateRemoteSettingInfo(dataMap, dstClientid);
        }
    }

    /**
     * Shows each requested change as an item/value row and asks whether to apply it. Yes applies
     * the whole map, including keys that have no row.
     */
    @Override
    public void showRemoteSettingAlertDialog(Map<String, String> data, String dstClientId) {
        LinearLayout linearLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.remote_setting_dialog, null);

        TextView textViewItem = (TextView)linearLayout.findViewById(R.id.remote_setting_dialog_item);
        textViewItem.setText(getString(R.string.remote_setting_alert_msg_item));

        TextView textViewValue = (TextView)linearLayout.findViewById(R.id.remote_setting_dialog_value);
        textViewValue.setText(getString(R.string.remote_setting_alert_msg_value));

        ScrollView scrollView = (ScrollView)linearLayout.findViewById(R.id.remote_setting_dialog_scroll);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)scrollView.getLayoutParams();

        if (params != null) {
            // The scroll area height follows the shorter window side. For example, a 1080 x 1920
            // phone window gives 1080 * 0.3 = 324 px; a tablet uses half the side instead.
            int width = getWindowSize().x > getWindowSize().y ? getWindowSize().y : getWindowSize().x;

            params.height = (int)(width * (AppModule.isTablet() ? 0.5 : 0.3));

            scrollView.setLayoutParams(params);
        }

        TableLayout tableLayout = (TableLayout)linearLayout.findViewById(R.id.remote_setting_dialog_table);

        TableRow tableRow;

        Set<Map.Entry<String, String>> entrySet = data.entrySet();

        Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();

            String item = null;

            String value = entry.getValue();

            switch (entry.getKey()) {
                case "#CAMDEV":
                    item = getString(R.string.setting_title_camera_device);
                    break;
                case "#FPS":
                    item = getString(R.string.setting_title_frame_rate);
                    break;
                case "#RESO":
                    item = getString(R.string.setting_title_video_size);
                    break;
                // Volume changes get no row, but they stay in the map and are still applied if
                // accepted.
                case "#MICVOL":
                    break;
                case "#MICONOFF":
                    item = getString(R.string.setting_title_mic);

                    // Only "1" shows as ON; any other value, including a missing one, shows as
                    // OFF.
                    value = "1".equals(value) ? "ON" : "OFF";

                    break;
                case "#CAMONOFF":
                    item = getString(R.string.setting_cell_title_local_view);

                    value = "1".equals(value) ? "ON" : "OFF";

                    break;
                case "#IMGHIGH":
                    item = getString(R.string.setting_title_high_quality);

                    value = "1".equals(value) ? "ON" : "OFF";

                    break;
                case "#IMGNUM":
                    item = getString(R.string.setting_title_number_of_remote_view);
                    break;
                case "#IMGOTHER":
                    item = getString(R.string.setting_cell_title_remote_view);
                    value = "1".equals(value) ? "ON" : "OFF";
                    break;

                case "#MICDEV":
                    item = getString(R.string.remote_setting_audio_input_device);
                    break;

                case "#SPKONOFF":
                    item = getString(R.string.setting_title_speaker);
                    value = "1".equals(value) ? "ON" : "OFF";
                    break;

                case "#SPKDEV":
                    item = getString(R.string.remote_setting_audio_output_device);
                    break;

                case "#SPKVOL":
                    break;

                case "#ZOOM":
                    item = getString(R.string.remote_setting_zoom);
                    break;
                case "#EXPOSURE":
                    item = getString(R.string.setting_cell_title_exposure);
                    break;
                case "#LIGHT":
                    item = getString(R.string.setting_cell_title_Light);
                    value = "1".equals(value) ? "ON" : "OFF";
                    break;

                case "#WHITEBALANCE":
                    item = getString(R.string.func_select_whitebalance);
                    break;

                default:
                    break;
            }

            // keys without a displayable item get no row
            if (item == null) {
                continue;
            }

            tableRow = (TableRow)getLayoutInflater().inflate(R.layout.remote_setting_row, null);

            textViewItem = (TextView)tableRow.findViewById(R.id.remote_setting_row_item);
            textViewItem.setText(item);

            textViewValue = (TextView)tableRow.findViewById(R.id.remote_setting_row_value);
            textViewValue.setText(value);

            tableLayout.addView(tableRow, new TableLayout.LayoutParams());
        }

        m_remoteSettingDialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle(getString(R.string.remote_setting_alert_title))
                .setMessage(getString(R.string.remote_setting_alert_msg_question, m_controller.getUserInfo().getOwnerId()))
                .setCancelable(false)
                .setNegativeButton(R.string.btn_no, (dialog, which) -> {
                    // Declining sends the same -3 status as a request refused because the app is
                    // in the background.
                    m_liveon.sendFreeMessageData(Define.FreeMSG.CMD_REMOTESTG_CHANGE_RES, dstClientId, -3, "");

                    RemoteSetting.getInstance().setRemoteSettingDeny(false);

                    m_remoteSettingDialog.dismiss();
                    m_remoteSettingDialog = null;
                })
                .setPositiveButton(R.string.btn_yes, (dialog, which) -> {
                    // The accepted changes are applied on a new thread and the dialog is dismissed
                    // at once, without waiting for the update to finish.
                    new Thread(() -> updateRemoteSettingInfo(data, dstClientId)).start();
                    m_remoteSettingDialog.dismiss();
                    m_remoteSettingDialog = null;
                })
                .setView(linearLayout)
                .create();

        m_remoteSettingDialog.show();
    }

    /**
     * Applies each remote-setting entry in the map's iteration order and collects the applied ones
     * in a LinkedHashMap, which keeps that order. Unknown keys are ignored. A key reaches the
     * reply only when its setter reports success; #FPS is the exception.
     */
    @Override
    public void updateRemoteSettingInfo(final Map<String, String> reqData, final String sender) {

        // 入室状態でなければ何もしない
        if (! m_controller.getLoginInfo().isEnter()) {
            return;
        }

        // 設定変更に成功した項目のフラグ
        // keyは遠隔設定項目名（#IMGNUM等）
        // valueは設定値（16等）
        Map<String, String> successFlgs = new LinkedHashMap<>();

        // 遠隔設定リクエストを一つずつ処理する。
        for (Map.Entry<String, String> reqOneData : reqData.entrySet()) {

            switch (reqOneData.getKey()) {
                case "#IMGNUM":
                    // 複数ある設定項目の一つに本項目「#IMGNUM」がある場合
                    //前処理なし
                    // 表示できる上限の映像数を設定する
                    if (setVideoCnt(Integer.parseInt(reqOneData.getValue()))) {
                        successFlgs.put(reqOneData.getKey(), reqOneData.getValue());
                    }

                    break;

                case "#EXPOSURE":
                    // 複数ある設定項目の一つに本項目「#EXPOSURE」がある場合

                    // UI側の露出変更処理を行う。
                    m_ms.onChangeRemoteSetting("#EXPOSURE");

                    int length = Define.EXPOSURE_LIST.length;
                    for (int i = 0; i < length; i++) {

                        // すべての露出リストと送り値を判定する
                        if (Define.EXPOSURE_LIST[i].equals(reqOneData.getValue())) {

                            try {
                                // Each camera-related setting waits 50 ms before being applied, on
                                // the calling thread. A request with #EXPOSURE, #RESO, #ZOOM,
                                // #LIGHT and #WHITEBALANCE therefore blocks about 250 ms. An
                                // interrupt is only logged and the setting is still applied.
                                Thread.sleep(50L);
                            } catch (IllegalArgumentException | InterruptedException e) {
                                Logger.e("updateRemoteSettingInfo() : ", e.getLocalizedMessage());
                            }
                            setExposure(i);
                            successFlgs.put(reqOneData.getKey(), reqOneData.getValue());

                            // Fragment 198 is refreshed only when it is active; otherwise only the
                            // setting itself changes.
                            if (isFragmentActive(198)) {
                                m_set.onChangeExposure();
                            }

                            break;
                        }
                    }
                    break;

                case "#FPS":
                    // 複数ある設定項目の一つに本項目「#FPS」がある場合

                    // フレームレートを設定する
                    setFrameRate(Double.valueOf(reqOneData.getValue()), true);

                    // The requested rate is applied first and then clamped. The reply still
                    // reports the requested value, and #FPS is always counted as a success.
                    if (isAPShareReceive() || (m_controller.getRoomInfo().getCategory() == 2 && ! m_controller.getUserInfo().hasSpeechRightMany())) {
                        // AP共有受信中、または発言権のない大規模会議の場合は
                        // 上限値でフレームレートを制限する
                        setFrameRate(m_controller.checkFrameRateLimited(getFrameRate()), false);
                    }
                    successFlgs.put(reqOneData.getKey(), reqOneData.getValue());

                    if (isFragmentActive(198)) {
                        m_set.onChangeFrameRate();
                    }
                    break;

                case "#IMGHIGH":
                    // 複数ある設定項目の一つに本項目「#IMGHIGH」がある場合

                    // 高画質映像に設定(1：On)
                    if (setHQVideoOn("1".equals(reqOneData.getValue()))) {
                        successFlgs.put(reqOneData.getKey(), reqOneData.getValue());
                    }
                    break;

                case "#RESO":
                    // 複数ある設定項目の一つに本項目「RESO」がある場合

                    // 前処理なし
                    if (getVideoSizeList() == null) {
                        // This break leaves the switch, so without a size list the "#RESO" UI
                        // notification below is skipped too.
                        break;
                    }

                    // 解像度リストを取得する
                    // NOTE:List一覧にリモート値があるか判定する
                    for (Point point : getVideoSizeList()) {

                        // The request value must match "width*height" exactly, for example
                        // "1280*720" for Point(1280, 720), with no spaces.
                        if (reqOneData.getValue().equals(point.x + "*" + point.y)) {

                            try {
                                Thread.sleep(50L);
                            } catch (IllegalArgumentException | InterruptedException e) {
                                Logger.e("updateRemoteSettingInfo() : ", e.getLocalizedMessage());
                            }

                            // 一覧リストにあったのであれば、解像度設定をする
                            if (setVideoSize(point.x, point.y)) {
                                // The reply value is rebuilt with spaces, so a request of
                                // "1280*720" is reported as "1280 * 720", not echoed as sent.
                                successFlgs.put(reqOneData.getKey(), point.x + " * " + point.y);

                                if (isFragmentActive(198)) {
                                    m_set.onChangeVideoSize();
                                }

                            }
                            // This break only leaves the for loop; the UI notification below runs
                            // whether or not a size matched or was applied.
                            break;
                        }
                    }
                    m_ms.onChangeRemoteSetting("#RESO");

                    break;

                case "#ZOOM":
                    // 複数ある設定項目の一つに本項目「#ZOOM」がある場合

                    // UI側のズーム値変更処理を行う。
                    m_ms.onChangeRemoteSetting("#ZOOM");

                    int lengthZoom = Define.ZOOM_LIST.length;
                    for (int i = 0; i < lengthZoom; i++) {

                        // すべてのズームリストと送り値を判定する
                        if (Define.ZOOM_LIST[i].equals(reqOneData.getValue().replace("x", ""))) {

                            try {
                                Thread.sleep(50L);
                            } catch (IllegalArgumentException | InterruptedException e) {
                                Logger.e("updateRemoteSettingInfo() : ", e.getLocalizedMessage());
                            }
                            setZoom(i);
                            successFlgs.put(reqOneData.getKey(), reqOneData.getValue());

                            if (isFragmentActive(198)) {
                                m_set.onChangeZoom();
                            }

                            //ズームトースト表示
                            dispToast(Define.ZOOM_LIST[i] + "x", Toast.LENGTH_LONG, 0);

                            break;
                        }
                    }
                    break;

                case "#LIGHT":
                    // 複数ある設定項目の一つに本項目「#LIGHT」がある場合

                    // セミナーの参加者でない場合のみライトを設定する
                    if (! m_controller.isParticipantInSeminarMode()) {
                        try {
                            Thread.sleep(50L);
                        } catch (IllegalArgumentException | InterruptedException e) {
                            Logger.e("updateRemoteSettingInfo() : ", e.getLocalizedMessage());
                        }
                        boolean on = "1".equals(reqOneData.getValue());
                        // setLightOn and the settings refresh run only when setLightMode succeeds.
                        if (setLightMode(on)) {

                            setLightOn(on);
                            successFlgs.put(reqOneData.getKey(), reqOneData.getValue());
                            if (isFragmentActive(198)) {
                                m_set.onChangeLightOn(on);
                            }
                        }
                    }

                    break;

                case "#MICONOFF": //複数ある設定項目の一つに本項目「#MICONOFF」がある場合

                    // マイクOn/Off処理
                    boolean success = setMicOn("1".equals(reqOneData.getValue()));

                    if (success) {
                        successFlgs.put(reqOneData.getKey(), reqOneData.getValue());
                    }
                    break;

                case "#SPKONOFF": //複数ある設定項目の一つに本項目「#SPKONOFF」がある場合

                    // スピーカーOn/Off処理
                    boolean successFlag = setSpeakerOn("1".equals(reqOneData.getValue()));

                    if (successFlag) {
                        successFlgs.put(reqOneData.getKey(), reqOneData.getValue());
                    }
                    break;

                case "#CAMONOFF": //複数ある設定項目の一つに本項目「#CAMONOFF」がある場合

                    // 自端末映像On/Offの処理を行う
                    boolean onoffFlag = setSelfViewOn("1".equals(reqOneData.getValue()));
                    if (onoffFlag) {
                        successFlgs.put(reqOneData.getKey(), reqOneData.getValue());
                    }

                    m_ms.onChangeRemoteSetting("#CAMONOFF");
                    break;

                case "#CAMDEV": //複数ある設定項目の一つに本項目「#CAMDEV」がある場合

                    // 自端末カメラ向きの切替

                    // UI側のカメラデバイス切り替え処理を行う。
                    m_ms.onChangeRemoteSetting("#CAMDEV");

                    // Any open camera selection dialog is dismissed and dropped before the remote
                    // choice is applied.
                    if (m_cameraListDialog != null) {
                        m_cameraListDialog.dismiss();
                        m_cameraListDialog = null;
                    }

                    int camera = 0;
                    //カメラが3台以上ある場合
                    if (m_controller.getCameraIdList().length >= 3) {
                        //フロントカメラに設定する場合
                        if ((getString(R.string.setting_cam_front) + getString(R.string.setting_cam_main)).equals(reqOneData.getValue())) {
                            camera = 1;
                            //バックカメラに設定する場合
                        } else if ((getString(R.string.setting_cam_back) + getString(R.string.setting_cam_main)).equals(reqOneData.getValue())) {
                            camera = 0;
                            //その他のカメラに設定する場合
                        } else {
                            // Indexes from 2 up are searched without a break, so when several
                            // entries match, the last one wins. No match leaves camera 0.
                            for (int cameraIndex = 2; cameraIndex < getCameraDeviceList().size(); cameraIndex++) {

                                String cameraSetting = getCameraDeviceList().get(cameraIndex);

                                if (reqOneData.getValue().equals(cameraSetting)) {
                                    camera = cameraIndex;
                                }
                            }

                        }
                        //カメラが2台以下の場合はフロントカメラ以外をバックカメラとする
                    } else {

                        // With two cameras or fewer, any value other than the front-camera string
                        // selects camera 0.
                        if (reqOneData.getValue().equals(getString(R.string.setting_cam_front))) {
                            camera = 1;
                        } else {
                            camera = 0;
                        }

                    }

                    // A request for the camera already in use is not applied and is not reported
                    // as a success.
                    if (! getCamId().equals(Integer.toString(camera))) {
                        boolean camSuccess = setCameraType(camera);

                        if (camSuccess) {
                            successFlgs.put(reqOneData.getKey(), reqOneData.getValue());
                        }
                    }

                    break;

                case "#SPKDEV":

                    // Any value other than the built-in speaker string passes false.
                    boolean isBuiltInDevice = reqOneData.getValue().equals(getString(R.string.remote_setting_speaker_built_in));

                    if (isFragmentActive(198)) {
                        m_set.onChangeCellClickable("audioDeviceSettings", false);
                    }

                    if (m_controller.changeAudioOutput(isBuiltInDevice)) {
                        successFlgs.put(reqOneData.getKey(), reqOneData.getValue());
                    }
                    break;

                case "#WHITEBALANCE":
                    // 複数ある設定項目の一つに本項目「#WHITEBALANCE」がある場合

                    // UI側のホワイトバランス変更処理を行う。
                    m_ms.onChangeRemoteSetting("#WHITEBALANCE");

                    for (int whiteBalanceValue : getWhiteBalanceList()) {

                        if (m_controller.getSettingInfo().getWhiteBalanceModeMap(getCamId()).get(whiteBalanceValue).equals(reqOneData.getValue())) {

                            try {
                                Thread.sleep(50L);
                            } catch (IllegalArgumentException | InterruptedException e) {
                                Logger.e("updateRemoteSettingInfo() : ", e.getLocalizedMessage());
                            }
                            setWhiteBalance(whiteBalanceValue);
                            successFlgs.put(reqOneData.getKey(), reqOneData.getValue());

                            if (isFragmentActive(198)) {
                                m_set.onChangeWhiteBalance();
                            }

                            break;

                        }
                    }
                    break;

                case "#IMGOTHER":
                    // 複数ある設定項目の一つに本項目「#IMGOTHER」がある場合

                    // 他端末時の映像表示On/Offの処理を行う
                    boolean onOtherViewSuccess = setRemoteViewOn("1".equals(reqOneData.getValue()));
                    if (onOtherViewSuccess) {
                        successFlgs.put(reqOneData.getKey(), reqOneData.getValue());
                    }
                    break;
            }
        }
        RemoteSetting.getInstance().setSuccessMap(successFlgs);
        RemoteSetting.getInstance().setSender(sender);
        RemoteSetting.getInstance().setRemoteSettingDeny(false);

        // While m_manyMtgChangeMic is set, the reply is deferred. The results stay in
        // RemoteSetting until respondToRemoteSettingUpdate() runs, which also clears this flag.
        if (m_manyMtgChangeMic) {
            return;
        }

        respondToRemoteSettingUpdate();

    }

    @Override
    public void respondToRemoteSettingUpdate() {

        // An empty result is answered with status -1 and an empty body; otherwise the status is 0
        // and the message is built from the successes.
        if (RemoteSetting.getInstance().getSuccessMap().isEmpty()) {
            m_liveon.sendFreeMessageData(Define.FreeMSG.CMD_REMOTESTG_CHANGE_RES, RemoteSetting.getInstance().getSender(), -1, "");
        } else {
            String msg = RemoteSetting.getInstance().createRemoteSettingMessage(RemoteSetting.getInstance().getSuccessMap());
            m_liveon.sendFreeMessageData(Define.FreeMSG.CMD_REMOTESTG_CHANGE_RES, RemoteSetting.getInstance().getSender(), 0, msg);

            //エンドトーストの表示
            if (m_controller.getShareInfo().getRemoteSettingMsgType() == 0) {
                dispToast(getString(R.string.remote_setting_toast_msg), Toast.LENGTH_LONG, 0);
            }
        }

        // Clears the stored results and sender after each reply so that a later reply cannot reuse
        // them, and ends any deferral set by m_manyMtgChangeMic.
        RemoteSetting.getInstance().setSuccessMap(null);
        RemoteSetting.getInstance().setSender("");
        m_manyMtgChangeMic = false;
    }

    /**
     * Returns false and clears both reservations when neither switching (userId null) nor
     * expanding (userId given) is allowed. Otherwise the work is posted to m_handler and true is
     * returned before it runs. With a userId, canSwitchScreen is not checked here; the posted task
     * checks it again when it runs.
     */
    private boolean switchAndExpandView(int fragmentId, String userId, boolean isItemClick) {

        if (! ((userId == null && canSwitchScreen(fragmentId)) || (userId != null && canExpandView(userId)))) {

            m_controller.setReserveFragmentId(-1);
            m_controller.setExpandReserveId(null);

            return false;
        }

        int toastPosY = 0;
        // Fragment 110 moves the toast by 1000 instead of 0.
        if (fragmentId == 110) {
            toastPosY = 1000;
        }

        final int toastMoveY = toastPosY;

        m_handler.post(() -> {
            boolean switchedOrExpanded = false;
            if (canSwitchScreen(fragmentId)) {
                // Only a switch to a fragment that was not already active counts toward the toast.
                switchedOrExpanded = ! isFragmentActive(fragmentId); //アクティブでなければ、画面切り替え・拡張表示フラグ=true

                changeFragment(fragmentId);

                // Read before the reservation is reset below.
                if (m_controller.getReserveFragmentId() == 104) {
                    loadSavedDsUrl();
                }

                m_controller.setReserveFragmentId(-1);
            }

            if (userId != null && ! isItemClick) {

                if (! isExpandUser(userId)) {
                    switchedOrExpanded = true;  //拡張表示中でなければ、画面切り替え・拡張表示フラグ=true
                }

                if (isDispVideo(userId)) {
                    expandView(userId);
                    m_controller.setExpandReserveId(null);
                } else {
                    // When the user's video is not shown, the user's view is swapped with view 0,
                    // or in category 2 with the first listed speaker's view, and the expansion
                    // stays reserved.
                    int currentViewNum = 0;

                    if (m_controller.getRoomInfo().getCategory() == 2) {
                        // Needs m_manySpeakerIdList to be non-empty; canExpandView requires that
                        // for other users in category 2.
                        currentViewNum = getSpeakerViewNum(m_manySpeakerIdList.get(0));
                    }

                    switchRemoteView(currentViewNum, getSpeakerViewNum(userId));

                    m_controller.setExpandReserveId(userId);
                }
            } else if (isItemClick) {
                //すでに拡張表示に遷移済みの場合は、画面切り替え・拡張表示フラグ=trueとしない
                if (isExpandUser(userId)) {
                    // An item click expands nothing here. An already expanded user just drops the
                    // reservation; otherwise only the toast flag is set.
                    m_controller.setExpandReserveId(null);
                } else {
                    switchedOrExpanded = true;
                }
            }

            if (switchedOrExpanded) {
                //画面切替時にトーストを表示
                if (m_controller.getRoomInfo().getCategory() == 1) {
                    dispToast(getString(R.string.dispcontrol_switched_screen_seminar), Toast.LENGTH_LONG, toastMoveY);
                } else {
                    dispToast(getString(R.string.dispcontrol_switched_screen), Toast.LENGTH_LONG, toastMoveY);
                }
            }
        });

        return true;

    }

    /**
     * Only fragments 104 and 110 have conditions; any other id can always be switched to.
     */
    private boolean canSwitchScreen(int fragmentId) {

        if (fragmentId == 104) {
            // In category 1 or for user type 2, fragment 104 needs a document share that has
            // started. Otherwise an available share or a non-empty URL is enough.
            if (m_controller.getRoomInfo().getCategory() == 1 ||
                    m_controller.getCallInfo().getUserType() == 2) {
                if (! m_controller.getShareInfo().isStartedDocShare()) {
                    return false;
                }
            } else {
                if (! m_controller.getShareInfo().isAvailableDocShare() && TextUtils.isEmpty(m_controller.getShareInfo().getURL())) {
                    return false;
                }
            }
        } else if (fragmentId == 110) {
            if (! m_controller.getAPShareInfo().isAPShareReceive()) {
                return false;
            }
        }
        return true;
    }

    private boolean canExpandView(String userId) {

        // Checks run in order and the first failing one decides. The own user needs self view on,
        // a camera that is open or opening, and camera permission. Others need remote view on. A
        // held call blocks every expansion.
        if (! isSpeaker(userId)) {
            return false;
        }

        if ((m_controller.getRoomInfo().getCategory() == 2) && (! userId.equals(m_controller.getUserInfo().getUserId())) && (m_manySpeakerIdList.isEmpty())) {
            return false;
        }

        if (m_controller.getUserInfo().getUserId().equals(userId)) {
            if (! m_controller.getSettingInfo().isSelfViewOn()) {
                return false;
            }
            if (! m_controller.isCameraOpen() && ! m_controller.isCameraOpening()) {
                return false;
            }
            if (! isPermissionEnable(Manifest.permission.CAMERA)) {
                return false;
            }
        } else {
            if (! m_controller.getSettingInfo().isRemoteViewOn()) {
                return false;
            }
        }

        if (m_controller.getCallInfo().isHold()) {
            return false;
        }
        return true;
    }

    private boolean isExpandUser(String userId) {
        return m_ms.isExpandUser(userId);
    }

    private boolean isDispVideo(String userId) {
        boolean result = false;

        // The own video counts as displayed except in category 1 without speech right.
        if (m_controller.getUserInfo().getUserId().equals(userId)) {

            if (m_controller.getRoomInfo().getCategory() == 1 && ! m_controller.getUserInfo().hasSpeechRight()) {
                result = false;
            } else {
                result = true;
            }
            return result;

        } else {
            // Null slots are skipped. A user who is not found, or a category outside 0 to 2,
            // counts as not displayed.
            for (SpeakerData speaker : m_speakerList) {
                if (speaker == null) {
                    continue; // java.lang.NullPointerを回避
                }
                if (speaker.m_userId.equals(userId)) {
                    if (m_controller.getRoomInfo().getCategory() == 0) {
                        // With m_maxVideoCnt at 4, views 0 to 3 count as displayed and view 4 does
                        // not.
                        return speaker.m_videoViewNum < m_maxVideoCnt;
                    } else if (m_controller.getRoomInfo().getCategory() == 1) {
                        // Category 1 treats view numbers 0, 1 and 4 as displayed; 2 and 3 are not.
                        return (speaker.m_videoViewNum < 2 || speaker.m_videoViewNum == 4);
                    } else if (m_controller.getRoomInfo().getCategory() == 2) {
                        if (m_manySpeakerIdList.contains(speaker.m_userId)) {
                            int index = m_manySpeakerIdList.indexOf(speaker.m_userId);
                            // Category 2 shows only the first 19 ids of m_manySpeakerIdList
                            // (indexes 0 to 18); a speaker at index 19 or later, or not in the
                            // list, counts as not displayed.
                            return index < 19;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isSpeaker(String userId) {
        boolean result = false;

        // The own user is a speaker in category 2 only with the many-speaker right, in category 1
        // with speech right or as owner, and in category 0 always. Other users are speakers when
        // they are listed in m_speakerList.
        if (m_controller.getUserInfo().getUserId().equals(userId)) {
            if (m_controller.getRoomInfo().getCategory() == 2 && m_controller.getUserInfo().hasSpeechRightMany()) {
                return true;
            }

            if (m_controller.getRoomInfo().getCategory() == 1
                    && (m_controller.getUserInfo().hasSpeechRight() || m_controller.getUserInfo().getOwnerId().equals(userId))) {
                return true;
            }

            if (m_controller.getRoomInfo().getCategory() == 0) {
                return true;
            }
        } else {
            for (SpeakerData speaker : m_speakerList) {
                if (speaker == null) {
                    continue; // java.lang.NullPointerを回避
                }
                if (speaker.m_userId.equals(userId)) {
                    result = true;
                    return result;
                }
            }
        }
        return result;
    }

    private void expandView(String userId) {
        m_ms.expandView(userId);
    }

    private int getSpeakerViewNum(String userId) {
        // Stays -1 when the user has no entry in m_speakerList; that value is passed on as is to
        // switchRemoteView.
        int viewNum = -1;

        for (SpeakerData speaker : m_speakerList) {
            if (speaker == null) {
                continue; // java.lang.NullPointerを回避
            }
            if (speaker.m_userId.equals(userId)) {
                viewNum = speaker.m_videoViewNum;
                return viewNum;
            }
        }
        return viewNum;
    }

    @Override
    public void setScreenLandscapeLock(boolean isLandscapeLock) {
        if (isLandscapeLock) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // UNSPECIFIED hands the orientation choice back to the system.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void requestPermission(String permission, int requestCode) {
        ArrayList<String> permList = new ArrayList<>();
        permList.add(permission);
        this.checkPermissions(permList, requestCode);
    }

    @Override
    public void switchScreen(int fragmentId) {
        changeFragment(fragmentId);
    }

    @Override
    public boolean isScreenActive(int fragmentId) {
        return isFragmentActive(fragmentId);
    }

    @Override
    public void closeScreen(int fragmentId, int triggerScene) {
        closeFragment(fragmentId, triggerScene);
    }

    @Override
    public void forciblySwitchScreen(int fragmentId) {
        if (! isFragmentActive(fragmentId)) {
            // Fragment 104 is not forced on a webinar participant unless getWebinarMain() returns
            // 2.
            if (fragmentId == 104) {
                if(m_controller.isWebinarParticipant()) {
                    if (2 != m_controller.getWebinarMain()) {
                        return;
                    }
                }
            }
            forcedIndication(fragmentId);
        } else {

            // バックグラウンドの場合は予約をクリアする
            if (m_isAppInTheBg) {
                // An already active fragment needs no switch; while in the background, the pending
                // reservations are dropped instead.
                m_controller.setExpandReserveId(null);
                m_controller.setReserveFragmentId(-1);
            }
        }
    }

    @Override
    public void showFuncMenu() {
        setFuncMenuPosition();
        m_lFuncMenu.setFuncMenuVisible(true);
    }

    @Override
    public void hideFuncMenu() {
        m_lFuncMenu.setFuncMenuVisible(false);
    }

    @Override
    public void openFuncMenu(boolean showAnimation) {
        showFuncMenu();
        m_lFuncMenu.openMenu(showAnimation);
    }

    @Override
    public void closeFuncMenu() {
        if (m_lFuncMenu.isOpen()) {
            m_lFuncMenu.closeMenu(false);
        }
    }

    @Override
    public void changeFuncMenuItem(String menuId, String title) {
        if (m_lFuncMenu != null) {
            m_lFuncMenu.changeFunctionMenuItem(menuId, title);
        }
    }

    @Override
    public void changeMenuIconMode(boolean useMenuIcon) {

        // 入室状態でなければ何もしない
        if (! m_controller.getLoginInfo().isEnter()) {
            return;
        }

        if (useMenuIcon) {

            // Reopens the menu only if it is closed now and was open when icon mode was last left.
            if (! m_isMenuOpen && m_menuState) {
                setMenuAnimation();
                m_inAnimation = true;
                slideMenu(true);
                scalingMainContent(false);

                // メニューアイコンの通知バッジを非表示にする
                dispNotifyBadgeOnMenuIcon(false);
            }
            setMenuIconVisible(true);
            setOpMenuVisible(true);
            // While fragment 104 is active, the function menu keeps its current visibility.
            if (! isFragmentActive(104)) {
                showFuncMenu();
            }
        } else {

            // Assigns and tests at once: m_menuState records whether the menu was open when icon
            // mode was left, and the close animation runs only in that case. The icon-mode branch
            // above reopens the menu only when this saved state is true.
            if (m_menuState = m_isMenuOpen) {
                setMenuAnimation();
                m_inAnimation = true;
                slideMenu(false);
                scalingMainContent(true);
            }
            setMenuIconVisible(false);
            setOpMenuVisible(false);
            if (! isFragmentActive(104)) {
                hideFuncMenu();
            }
        }
    } //end of changeMenuIconMode()

    @Override
    public void showPopupWindow(int fragmentId, boolean animated) {

        // アプリケーションがバックグランドの場合、表示非表示切り替え時の
        // ステータスを保持する
        if (m_isAppInTheBg) {
            // Only the last background request is kept, so a later hide overrides an earlier show
            // and the other way round.
            m_popupFragmentWhileAppInBg = fragmentId;
            m_popupRemoveWhileAppInBg = false;
            return;
        }

        setPopupWindowFragment(fragmentId);

        if (m_fPopup != null) {
            m_fPopup.show(animated);
        }
    }

    @Override
    public void hidePopupWindow(boolean animated) {

        // アプリケーションがバックグランドの場合、表示非表示切り替え時の
        // ステータスを保持する
        if (m_isAppInTheBg) {
            m_popupFragmentWhileAppInBg = -1;
            m_popupRemoveWhileAppInBg = true;
            return;
        }

        if (m_fPopup != null) {
            m_fPopup.hide(animated);
        }
        // The popup fragment is removed even when m_fPopup is null.
        removePopupWindowFragment();
    }

    @Override
    public void showKeyBoard(final View view) {

        InputMethodManager ime = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (ime == null) {
            return;
        }
        // The keyboard is requested 100 ms later and listeners are told only then; hiding below
        // notifies at once.
        m_handler.postDelayed(() -> {
            ime.showSoftInput(view, 0);
            notifyKeyboardEvents(true);
        }, 100L);
    }

    @Override
    public void hideKeyBoard(View view) {
        InputMethodManager ime = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (ime == null) {
            return;
        }
        ime.hideSoftInputFromWindow(view.getWindowToken(), 0);
        notifyKeyboardEvents(false);
    }

    @Override
    public void changeKeyBoardState(boolean resizeMove) {

        if (resizeMove) {
            // ソフトキーボード非表示フラグを反転する
            getWindow().getAttributes().softInputMode ^= 2;
        } else {

            // ソフトキーボード非表示フラグを設定する
            getWindow().getAttributes().softInputMode |= 2;
        }
    }

    @Override
    public void notifyKeyboardEvents(boolean opened) {

        if (! m_controller.getLoginInfo().isEnter()) {
            return;
        }

        // The operation menu is hidden while the keyboard is open.
        setOpMenuVisible(! opened);

        // Function-menu changes apply only to users whose type is not 2, or to the owner.
        if (m_controller.getCallInfo().getUserType() != 2 || m_controller.getUserInfo().isOwner()) {

            if (opened) {
                if (isFragmentActive(104) || isFragmentActive(106)) {
                    hideFuncMenu();
                }
            } else {
                if (isFragmentActive(106)) {
                    showFuncMenu();
                }
            }
        }
    }

    @Override
    public void dispToast(String str, int length, int delay) {
        // Background state and room entry are checked when the delayed task runs, not when the
        // toast is requested. A toast queued just before leaving the room is therefore dropped.
        m_handler.postDelayed(() -> {
            //ここで条件チェックを行う(message)
            if(!m_isAppInTheBg && m_controller.getLoginInfo().isEnter()) {
                // This cast assumes the Snackbar view sits in a FrameLayout parent. Any other
                // parent type throws ClassCastException.
                ViewGroup.LayoutParams layoutParams = m_snackbar.getView().getLayoutParams();
                ((FrameLayout.LayoutParams) layoutParams).width = FrameLayout.LayoutParams.WRAP_CONTENT;
                ((FrameLayout.LayoutParams) layoutParams).gravity |= Gravity.CENTER_HORIZONTAL;
                m_snackbar.getView().setLayoutParams(layoutParams);
                // A length of 1 gives a 4000 ms toast. Any other value gives 2000 ms.
                m_snackbar.setDuration(length == 1 ? 4000 : 2000);
                m_snackbar.setText(str);
                TextView textView = m_snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setGravity(Gravity.CENTER);
                m_snackbar.show();
                m_snackbar.addCallback(new Snackbar.Callback() {
                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);
                        // While a toast is visible, a webinar participant's label is hidden. On
                        // dismissal the "please wait" label returns only if no main user exists
                        // yet.
                        if(getLoginStatus() == 2
                                && m_controller.isWebinarParticipant()) {
                            m_ms.cancelWebinarLabel();
                        }
                    }
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        if(getLoginStatus() == 2
                                && m_controller.isWebinarParticipant()
                                && !m_controller.getUserInfo().isMainUserExist()) {
                            m_ms.dispWebinarLabel(getString(R.string.webinar_please_wait));
                        }
                    }
                });
            }
        }, delay);
    }

    /* 各種通知(Interface) */
    @Override
    public void changeReceptionOfVideo(int view_id, boolean visible) {
        // Reception changes apply only at login status 2 and while the call is not on hold.
        // Otherwise they are silently ignored.
        if (m_liveon.getLoginStatus() == 2 && !m_controller.getCallInfo().isHold()) {
            changeReceptionOfVideoData(view_id, visible);
        }
    }

    @Override
    public void changeReceptionOfAllVideo(boolean isOn) {
        if (m_liveon.getLoginStatus() == 2 && !m_controller.getCallInfo().isHold()) {
            // Turning all video on follows the remote-view setting and may still leave video off.
            // Turning all video off always applies.
            if (isOn) {
                //全ての映像を受信にした場合"設定"で表示を"受信"にした場合は需要映像の受信
                changeReceptionOfAllVideoData(m_controller.getSettingInfo().isRemoteViewOn());
            } else {
                //全ての映像を受信しない場合
                changeReceptionOfAllVideoData(false);
            }
        }
    }

    @Override
    public void setVideoMode(int mode) {
        if(m_controller.getLoginInfo().isEnter()){
            changeVideoMode(mode);
        }
    }

    @Override
    public void enteringRoom(String url, String loginId, int category, String userId, String password, String userName, int topRoomId, int roomId, String orderText, int roomControl, String roomControlText, int operationRoom, String operationRoomText) {
        enteringRoomView(url, loginId, category, userId, password, userName, topRoomId, roomId, orderText, roomControl, roomControlText, operationRoom, operationRoomText);
    }

    @Override
    public void setUrl(String url) {
        urlSetAndParse(url);
    }

    @Override
    public void requestSpeakerData(){
        if(m_ms != null) {
            //videoCountをセット
            m_ms.onChangeSpeakerVideoCnt(m_speakerRemoteCnt);   //speakerdataよりも前に実行すること
            //member再セット
            if (m_controller.getRoomInfo().getCategory() == 2) {
                for (SpeakerData f : m_speakerList) {
                    if (f != null) {
                        m_ms.onStartSpeech(f.m_userName, f.m_videoViewNum);
                        if (m_manySpeakerIdList.contains(f.m_userId)) {
                            m_ms.onChangeManySpeaker(f.m_videoViewNum, true);
                        }
                    }
                }
                m_ms.onChangeSpeechRightMany();
            }
        }
    }

    @Override
    public void switchRemoteView(int view_id_1, int view_id_2) {
        // view_id_2は対象者のview_id
        // 保持しているユーザのidを交換
        int index_target = -1, index_another = -1;
        for (int i = 0; i < m_speakerList.length; i++) {
            if (m_speakerList[i] != null) {
                if (m_speakerList[i].m_videoViewNum == view_id_2) {
                    index_target = i;
                } else if (m_speakerList[i].m_videoViewNum == view_id_1) {
                    index_another = i;
                }
            }
        }
        //対象ユーザを持ってない場合には何もせず終了(正常にはありえない)
        if (index_target < 0) {
            return;
        }
        // From here on, index_another is used as an array index without a check, so view_id_1 is
        // expected to be held by a listed speaker as well.
        String targetUserId = m_speakerList[index_target].m_userId;
        //ログの出力
        String str = getString(R.string.log_switch_user, m_speakerList[index_another].m_userId, targetUserId);
        LogFileManager.writeLogFile(2, str, false);
        //映像の切り替え(main側には対象が変わったことを通知させる)
        changeReceptionOfVideoData(view_id_1, false);
        changeReceptionOfVideoData(view_id_2, true);
        // In category 2 the two users trade places in the speaking order and each keeps its video
        // view number. In other categories the two view numbers are swapped in m_speakerList
        // instead.
        if (m_controller.getRoomInfo().getCategory() == 2) {
            int ind_target_order = m_manySpeakerIdList.indexOf(m_speakerList[index_target].m_userId);
            int ind_another_order = m_manySpeakerIdList.indexOf(m_speakerList[index_another].m_userId);
            //発言順の入れ替え
            m_manySpeakerIdList.set(ind_another_order, m_speakerList[index_target].m_userId);
            m_manySpeakerIdList.set(ind_target_order, m_speakerList[index_another].m_userId);
            if(m_ms != null)
                m_ms.onSwitchRemoteView(view_id_2, view_id_1);
            if(m_lf != null)
                m_lf.updateManySpeakerList(m_manySpeakerIdList);
        }else {
            //リストの入れ替え
            m_speakerList[index_target].m_videoViewNum = view_id_1;
            m_speakerList[index_another].m_videoViewNum = view_id_2;
        }
    }

    @Override
    public void requestSendDocShareData(String str) {
        if(m_controller.getLoginInfo().isEnter()){
            sendDocShareData(str);
        }
    }

    //ドキュメントから送信メッセージを作成して解析
    @Override
    public void makeDocShareDataAndAnalyze(String path){
        DocShareMakeMSG mmsg = new DocShareMakeMSG();
        String makeText = mmsg.makeSendMSG(path, m_controller.getShareInfo(), m_docShareEvent);
        onDocShareData(makeText);
    }

    //描画ツールの変更を資料共有画面に通知
    @Override
    public void onChangeDrawToolItem(){
        // The call is posted to the UI thread only while fragment 104 is active.
        if(isFragmentActive(104)) {
            m_handler.post( ()-> m_dsf.onChangeDrawToolItem() );
        }
    }

    //書き込み情報更新
    @Override
    public void dsSaveDrawData(ArrayList<Path> ppth, ArrayList<Paint> ppnt) {
        dsCacheDrawData(ppth,ppnt);
    }

    //Clear
    @Override
    public void dsClearDrawData(){
        dsClearCacheDrawData();
    }

    //pdfopen
    @Override
    public void kickPDFViewer(Uri pdfUri){
        openPDFViewer(pdfUri);
    }

    //stopDocShare
    @Override
    public void stopDocShare() {
        if(m_controller.getLoginInfo().isEnter()){
            sendStopDocShare();
        }
    }

    @Override
    public void windowSync(String str){
        if(m_controller.getLoginInfo().isEnter()){
            StringBuilder activeWindows = new StringBuilder();
            // The result is "0,5" followed by one ":"-separated entry per shared window, each
            // either "0" or "0,N". With the text box started and document sharing not started, the
            // string sent is "0,5:0,1:0".
            activeWindows.append("0").append(',').append("5");
            ArrayList<String> AWList = new ArrayList<>();

            AWList.add(m_controller.getShareInfo().isStartedTextBox() ? "0,1" : "0");
            AWList.add(m_controller.getShareInfo().isStartedDocShare() ? "0,2" : "0");

            for (int i = 0; i < AWList.size(); i++) {
                activeWindows.append(':').append(AWList.get(i));
            }
            sendWindowSync(str,activeWindows.toString());
            AWList.clear();
        }
    }

    @Override
    public void hideDocShareIcon() {
        //資料共有ボタンを隠す
        m_handler.post( () -> {
            // This runs on the UI thread and requires a view tagged "doc" in the left menu.
            // findViewWithTag returns null without one.
            View ll = m_lMenu.findViewWithTag("doc");
            ll.setVisibility(View.GONE);
        });
    }

    @Override
    public void sendTextBoxData(String str){
        // Text box data is sent only after entering a room. Otherwise it is dropped.
        if(m_controller.getLoginInfo().isEnter()){
            m_liveon.sendTextBoxData(str);
        }
    }

    @Override
    public void saveMyTextBoxData(String str){
        if(m_controller.getLoginInfo().isEnter()){
            registerAndPostTBData(m_controller.getUserInfo().getUserId(),m_controller.getUserInfo().getUserName(),str);
        }
    }

    @Override
    public void saveTextBoxInput(String str){
        m_tbInputCache = str;
    }

    @Override
    public void updateTextBoxHistory() {
        // History is written only when the count is a multiple of 10. An empty list also counts:
        // sizes 0, 10 and 20 trigger a write, while 11 does not.
        if (m_tbDataArray.size() % 10 == 0){
            writeTextBoxHistory();
        }        
    }
        
    @Override
    public void sendTBForceShow() {
        // The header lines end in CRLF. The extra empty line closes the message.
        StringBuilder sb = new StringBuilder();
        sb.append("Type: TEXTBOXACTIVEWINDOW");
        sb.append("\r\n");
        sb.append("SrceUserID: ").append(m_controller.getUserInfo().getUserId()).append("\r\n");
        sb.append("SrceUserName: ").append(m_controller.getUserInfo().getUserName()).append("\r\n");
        sb.append("\r\n");
        sendTextBoxData(sb.toString());
    }

    @Override
    public void deleteTextBoxHistory() {
        deleteTextBoxFile();
    }

    @Override
    public void dispMessageEditor(String targetId) {
        setMsgTargetAndDisp(targetId, true);
    }

    @Override
    public void sendMessage(String message) {
        sendMessageData(message);
    }

    @Override
    public void apShareDispStatus() {
        dispApShareStatus();
    }

    @Override
    public void sendStartQuestionnaire(String title, String opts[]) {
        // Anonymity and multi-select are taken from m_quesShareInfo, not from the caller.
        startQuestionnaire(null, title, m_quesShareInfo.isAnonymous(), m_quesShareInfo.isMultiSelect(), opts);
    }

    @Override
    public void sendAnswerQuestionnaire(String answer) {
        answerQuestionnaire(answer);
    }

    @Override
    public void sendStopQuestionnaire() {
        stopQuestionnaire();
    }

    @Override
    public void saveClipboard(String label, String data) {
        setClipboard(label, data);
    }

    @Override
    public void changeReserveState() {
        //１ユーザーの時だけ
        if(m_controller.getLoginInfo().isEnter() && !m_controller.getUserInfo().isMainUser()) {
            if (m_controller.getRoomInfo().getCategory() == 1) {
                m_controller.onChangeReserveState();

                String logStr;
                if(m_controller.getUserInfo().hasSpeechRight()) {
                    //発言終了
                    logStr = getString(R.string.log_value_stop);
                    m_liveon.stopSpeech();
                    m_controller.getUserInfo().setSpeechRight(false);

                    //ライト消す
                    if(isLightOn()) {
                        setLightMode(false);
                        setLightOn(false);
                    }

                    //状態変更
                    changeOpMenuItemUsable("camera", false);
                    changeOpMenuItemUsable("selfview_scaling", false);
                    // Zoom goes back to 1 because the user no longer holds the speech right.
                    setParam("VideoZoom", String.valueOf(1));   //発言権なくなった場合はもとに戻す

                    setOpReserveBtnState();

                    //資料共有 発言権を失ったのでカバーを表示する 描画のみ許可の場合は描画/消しゴムを消す
                    if(isFragmentActive(104)) {
                        // An operator losing the speech right leaves document sharing entirely. A
                        // draw-all session only loses the tool menu.
                        if(m_controller.getShareInfo().isOperationRight()) {
                            m_dsf.quitDocShare();
                            changeFragment(103);
                        }
                        if(isDocShareDrawAll()) {
                            m_dsf.showToolMenu(53, false);
                        }
                    }

                    listNotify(
                            0,
                            false,
                            m_controller.getUserInfo().getUserId(),
                            m_controller.getUserInfo().getUserName(),
                            "S" + 0
                            );

                    //mainFragment
                    if(m_ms != null)
                        m_ms.onChangeSpeechRight();
                    //settingFragment
                    if(isFragmentActive(198))
                        m_set.onChangeSpeechRight();
                    //ListFragment
                    if(isFragmentActive(199))
                        m_lf.onChangeSpeechRight();
                    //DocShareFragment
                    if(isFragmentActive(104)) {
                        //DocShareFragmentに情報送る 状態変更
                        m_dsf.onChangeSpeechRight();
                    }
                }else {
                    if (m_controller.getUserInfo().isSpeechReserve()) {
                        //予約キャンセル
                        logStr = getString(R.string.log_value_request_cancel);
                        m_liveon.speechReserveCancel(m_controller.getUserInfo().getUserId());
                        m_controller.getUserInfo().setSpeechReserve(false);
                        //リスト画面にも通知
                        if (isFragmentActive(199))
                            m_lf.onChangeReserveState();
                        setOpReserveBtnState();
                    } else {
                        logStr = getString(R.string.log_value_request);
                        //発言権付与は通知を増やして区別
                        if(m_controller.getShareInfo().isAvailableNominateOwnMode()){
                            sendForceSpeechNominate(m_controller.getUserInfo().getUserId());
                        }else {
                            m_liveon.speechReserve();
                        }
                    }
                }
                // One log line is written for whichever of the three branches ran.
                String logStr2 = getString(R.string.log_list_speech_reserve_cancel_end_tapped, logStr);
                LogFileManager.writeLogFile(2, logStr2, false);
            }
        }
    }

    @Override
    public void showSwitchList(int num) {
        switchListSelected(num);
    }

    @Override
    public void changeOwner(String peerUserId, String peerUserName) {
        if(m_controller.getAPShareInfo().isAPShareStarted()){
            dispToast(getString(R.string.ap_share_req_cant_change_chairman), 0, 0);
            // The chairman cannot be changed while application sharing runs or while a
            // questionnaire mode other than 0 is active.
            return;
        }else if(m_quesShareInfo.getQuesMode() != 0){
            //アンケート開始中かつアンケート作成確認中の場合はリターン あとでもアンケートの確認画面開けるから
            dispToast(getString(R.string.question_err_change_chairmanship), 0, 0);
            return;
        }
        // Any open info dialog is closed first, so m_infoDialog always refers to the single
        // visible one.
        hideInfoDialog();
        m_infoDialogTargetUser = peerUserId;
        m_infoDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.change_owner_msg,peerUserName))
                .setPositiveButton(getString(R.string.btn_yes), (dialog, which) -> {
                    sendChangeOwner(peerUserId);
                    // The target user is cleared only when the user confirms. Choosing "no" leaves
                    // it set.
                    m_infoDialogTargetUser = null;
                })
                .setNegativeButton(getString(R.string.btn_no), null)
                .create();
        m_infoDialog.show();
    }

    @Override
    public void forceLeave(String peerUserId, String peerUserName) {
        hideInfoDialog();
        m_infoDialogTargetUser = peerUserId;
        m_infoDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.force_leave_confirm_eject, peerUserName))
                .setPositiveButton(getString(R.string.btn_yes), (dialog, which) -> {
                    sendForceLeave(peerUserId);
                    m_infoDialogTargetUser = null;
                })
                .setNegativeButton(getString(R.string.btn_no), null)
                .create();
        m_infoDialog.show();
    }

    @Override
    public void speechNominate(String targetId) {
        sendSpeechNominate(targetId);
    }

    @Override
    public void forceSpeechNominate(String targetId) {
        sendForceSpeechNominate(targetId);
    }

    @Override
    public void endSpeech(String targetId) {
        sendEndSpeech(targetId);
    }

    @Override
    public void cancelSpeechReserve(String targetId) {
        sendCancelSpeechReserve(targetId);
    }

    //設定関連
    @Override
    public void settingNotify(int id) {
        //ログインしてない場合は処理を抜ける
        if(!m_controller.getLoginInfo().isEnter()) {
            return;
        }
        switch (id) {
            case 3100:
                // Boolean.parseBoolean treats null or anything other than "true" as false. A
                // missing "video" preference therefore switches remote view on.
                setRemoteViewOn(!Boolean.parseBoolean(prefReader("Pref","video")));
                break;
            case 3101:
                loadHQVideo();
                break;
            case 3102:
                // Integer.parseInt throws NumberFormatException if "dispVideoCnt" is missing or
                // not numeric.
                setVideoCnt(Integer.parseInt(prefReader("Pref", "dispVideoCnt")));
                break;
            case 3200:
                // Mic and speaker toggle from the controller's state, not from preferences.
                setMicOn(!m_controller.isMicOn());
                break;
            case 3201:
                setSpeakerOn(!m_controller.isSpeakerOn());
                break;
            case 3001:
                // The camera preference is inverted the same way as "video", so a missing value
                // turns the self view on.
                setSelfViewOn(!Boolean.parseBoolean(prefReader("Pref","camera")));
                break;
            case 3004:
                //ledをリセット
                setLightMode(false);
                setLightOn(false);
                break;
            case 3003:
                //手動モードにして即点灯
                setLightMode(true);
                setLightOn(true);
        }
    }

    @Override
    public void onChangeAudioOutput(boolean isSpeaker) {
        m_controller.changeAudioOutput(isSpeaker);
    }

    @Override
    public void onChangeVideoSizes(int W, int H) {
        setVideoSize(W, H);
    }

    @Override
    public void onChangeFrameRate(int FR) {
        setFrameRate(FR, true);
    }

    @Override
    public void onChangeCameraType(int TYPE) {
        setCameraType(TYPE);
    }

    @Override
    public void onChangeWhiteBalance(int WB) {
        setWhiteBalance(WB);
    }

    @Override
    public void onChangeExposure(int EX) {
        setExposure(EX);
    }

    @Override
    public void onChangeZoom(int ZM) {
        setZoom(ZM);
    }

    @Override
    public void addExternalArea(View view) {
        m_fBaseView.addView(view);
    }

    @Override
    public void removeExternalArea(View view) {
        // Removal tolerates a base view that does not exist yet. addExternalArea requires one.
        if(m_fBaseView != null) {
            m_fBaseView.removeView(view);
        }
    }

    /**
     * Thrown only inside the two-argument voice command handler, to jump straight to the "value
     * unchanged" toast and log (code 4) without repeating them in each branch.
     */
    private static class SameValueException extends Exception{}

    /**
     * perform voice command function
     * (fragment 198: settings popup, 199: list popup, 104: document share)
     * @param nCommand voice command id
     */
    @Override
    public void onReceiveVoiceCommand(int nCommand) {
        // Any branch that cannot act clears this flag, and one shared failure toast and log (code
        // 1) is issued after the switch.
        boolean vCommandDone = true;

        // Outside a room, or while reconnecting, every command is dropped silently, with no
        // failure toast or log.
        if (!m_controller.getLoginInfo().isEnter() || m_controller.getLoginInfo().isReConnecting()){
            return;
        }

        switch (nCommand){
            case 14: // close side menu
                if (isFragmentActive(198) || isFragmentActive(199)) {
                    hidePopupWindow(true);
                } else {
                    vCommandDone = false;
                }
                break;

            case 276: // exit room
                exitFunc();
                break;

            case 272: // mic on
                if (!m_controller.isMicOn()) {
                    setMicOn(true);
                } else {
                    vCommandDone = false;
                }
                break;

            case 273: // mic off
                if (m_controller.isMicOn()) {
                    setMicOn(false);
                } else {
                    vCommandDone = false;
                }
                break;

            case 274: // speaker on
                if (!m_controller.isSpeakerOn()) {
                    setSpeakerOn(true);
                } else {
                    vCommandDone = false;
                }
                break;

            case 275: // speaker off
                if (m_controller.isSpeakerOn()) {
                    setSpeakerOn(false);
                } else {
                    vCommandDone = false;
                }
                break;

            case 281: // speaker request
                // With category 2, a speaker request is carried out by turning the mic on. Any
                // other category fails.
                if (m_controller.getRoomInfo().getCategory() == 2) {
                    setMicOn(true);
                } else {
                    vCommandDone = false;
                }
                break;

            case 282: // release speaker request
                // Category 1 releases through the reserve toggle and needs a held speech right.
                // Every other category turns the mic off and needs hasSpeechRightMany.
                if (m_controller.getRoomInfo().getCategory() == 1) {
                    if (m_controller.getUserInfo().hasSpeechRight()) {
                        changeReserveState();
                    } else {
                        vCommandDone = false;
                    }
                } else {
                    if (m_controller.getUserInfo().hasSpeechRightMany()) {
                        setMicOn(false);
                    } else {
                        vCommandDone = false;
                    }
                }
                break;

            case 256: // main screen
                // Screen switches are refused while any fragment tagged "popup" is attached, so a
                // popup must be closed before the screen underneath changes.
                if (m_fm.findFragmentByTag("popup") == null) {
                    changeFragment(103);
                } else {
                    vCommandDone = false;
                }
                break;

            case 257: // document share screen
                if (m_fm.findFragmentByTag("popup") == null) {
                    changeDocShare();
                } else {
                    vCommandDone = false;
                }
                break;

            case 258: // text box screen
                if (m_fm.findFragmentByTag("popup") == null) {
                    changeTextBox();
                } else {
                    vCommandDone = false;
                }
                break;

            case 259: // message screen
                if (m_fm.findFragmentByTag("popup") == null) {
                    changeMessage();
                } else {
                    vCommandDone = false;
                }
                break;

            case 260: // application share
                if (m_fm.findFragmentByTag("popup") == null) {
                    m_controller.onClickAPShareBtn(null);
                } else {
                    vCommandDone = false;
                }
                break;

            case 261: // question screen
                if (m_fm.findFragmentByTag("popup") == null) {
                    changeQuestion();
                } else {
                    vCommandDone = false;
                }
                break;

            case 262: // settings menu
                if (m_fm.findFragmentByTag("popup") == null) {
                    showPopupWindow(198, true);
                } else {
                    vCommandDone = false;
                }
                break;

            case 288: // request to speak
                if (m_controller.isParticipantInSeminarMode()
                        && !m_controller.getUserInfo().isSpeechReserve()
                        && !m_controller.getUserInfo().hasSpeechRight()) {
                    changeReserveState();
                } else {
                    vCommandDone = false;
                }
                break;

            case 289: // cancel speak request
                if (m_controller.isParticipantInSeminarMode()
                        && m_controller.getUserInfo().isSpeechReserve()) {
                    changeReserveState();
                } else {
                    vCommandDone = false;
                }
                break;

            case 270: // speaker list tab
                // The speaker tab exists for categories 1 and 2, while the reserve tab below
                // exists only for category 1.
                if (isFragmentActive(199)
                        && (m_controller.getRoomInfo().getCategory() == 1 || m_controller.getRoomInfo().getCategory() == 2)) {
                    m_lf.changeListTab("tab_speaker");
                } else {
                    vCommandDone = false;
                }
                break;

            case 271: // reserve list tab
                if (isFragmentActive(199)
                    && m_controller.getRoomInfo().getCategory() == 1) {
                    m_lf.changeListTab("tab_reserve");
                } else {
                    vCommandDone = false;
                }
                break;

            // Dual role: if the list popup is open, this switches to the entry tab (categories 1
            // and 2 only). Otherwise it opens the list popup, if no popup is showing.
            case 269: // entry list tab
                if (isFragmentActive(199)) {
                    if (m_controller.getRoomInfo().getCategory() == 1 || m_controller.getRoomInfo().getCategory() == 2) {
                        m_lf.changeListTab("tab_entry");
                    } else {
                        vCommandDone = false;
                    }
                } else if (m_fm.findFragmentByTag("popup") == null) {
                    showPopupWindow(199, true);
                } else {
                    vCommandDone = false;
                }
                break;

            case 290: // camera settings tab
                if (isFragmentActive(198)) {
                    m_set.changeSettingsTab("tab_camera");
                } else {
                    vCommandDone = false;
                }
                break;

            case 266: // connection settings tab
                if (isFragmentActive(198)) {
                    m_set.changeSettingsTab("tab_connection");
                } else {
                    vCommandDone = false;
                }
                break;

            case 265: // audio settings tab
                if (isFragmentActive(198)) {
                    m_set.changeSettingsTab("tab_audio");
                } else {
                    vCommandDone = false;
                }
                break;

            case 264: // video settings tab
                if (isFragmentActive(198)) {
                    m_set.changeSettingsTab("tab_video");
                } else {
                    vCommandDone = false;
                }
                break;

            case 267: // room info settings tab
                if (isFragmentActive(198)) {
                    m_set.changeSettingsTab("tab_room_info");
                } else {
                    vCommandDone = false;
                }
                break;

            case 268: // system info settings tab
                if (isFragmentActive(198)) {
                    m_set.changeSettingsTab("tab_system_info");
                } else {
                    vCommandDone = false;
                }
                break;

            case 279: // document share back
                // Document share navigation needs the share fragment active and the user holding
                // the operation right.
                if (isFragmentActive(104) && m_controller.getShareInfo().isOperationRight()) {
                    m_dsf.backButtonFunc();
                } else {
                    vCommandDone = false;
                }
                break;

            case 280: // document share forward
                if (isFragmentActive(104) && m_controller.getShareInfo().isOperationRight()) {
                    m_dsf.forwardButtonFunc();
                } else {
                    vCommandDone = false;
                }
                break;

            case 277: // document share page back
                if (isFragmentActive(104) && m_controller.getShareInfo().isOperationRight()) {
                   m_dsf.pageBackBtnFunc();
                } else {
                    vCommandDone = false;
                }
                break;

            case 278: // document share page forward
                if (isFragmentActive(104) && m_controller.getShareInfo().isOperationRight()) {
                   m_dsf.pageForwBtnFunc();
                } else {
                    vCommandDone = false;
                }
                break;

            // Only the status, audio, camera and bluetooth dialogs are closed here. If another
            // dialog is topmost, nothing closes, yet the command still counts as done. Closing the
            // status dialog also logs the user out.
            case 43: // close the topmost dialog
                if (m_showDialogArray != null && m_showDialogArray.size() > 0) {
                    if (m_showDialogArray.getLast().equals(m_statusDialog)) {
                        deleteDialog(m_statusDialog);
                        m_statusDialog = null;
                        liveOnLogout();
                    } else if (m_showDialogArray.getLast().equals(m_audioErrDialog)) {
                        deleteDialog(m_audioErrDialog);
                        m_audioErrDialog = null;
                    } else if (m_showDialogArray.getLast().equals(m_cameraErrDialog)) {
                        deleteDialog(m_cameraErrDialog);
                        m_cameraErrDialog = null;
                    } else if(m_showDialogArray.getLast().equals(m_btConnectErrDialog)) {
                        deleteDialog(m_btConnectErrDialog);
                        m_btConnectErrDialog = null;
                    }
                } else {
                    vCommandDone = false;
                }
                break;

            // Zoom is an index into Define.ZOOM_LIST. Index 0 is the floor, and reaching it shows
            // the minimum-zoom message. Stepping down from 2 shows the entry at index 1 followed
            // by "x".
            case 18: // zoom out
                if (!m_controller.isParticipantInSeminarMode() && m_controller.isCameraOpen()) {
                    if (getZoom() != 0) {
                        setZoom(getZoom() -1);
                        dispToast(Define.ZOOM_LIST[getZoom()] + "x", 1, 0);
                        if (isFragmentActive(198)) {
                            m_set.onChangeZoom();
                        }
                    } else {
                        dispToast(getString(R.string.min_zoom_rate), 1, 0);
                    }
                } else {
                    vCommandDone = false;
                }
                break;

            case 16: // zoom in
                if (!m_controller.isParticipantInSeminarMode() && m_controller.isCameraOpen()) {
                    // The top index is ZOOM_LIST.length - 1. For a 5-entry list, zoom in from
                    // index 4 shows the max-zoom message instead of changing.
                    if (getZoom() != (Define.ZOOM_LIST.length - 1)) {
                        setZoom(getZoom() + 1);
                        dispToast(Define.ZOOM_LIST[getZoom()] + "x", 1, 0);
                        if (isFragmentActive(198)) {
                            m_set.onChangeZoom();
                        }
                    } else {
                        dispToast(getString(R.string.max_zoom_rate), 1, 0);
                    }
                } else {
                    vCommandDone = false;
                }
                break;

            case 15: // light on
                // Light commands fail outright on devices without torch support, before the mode
                // or seminar checks run.
                if (isSupportTorchMode()) {
                    if (!m_controller.isParticipantInSeminarMode() && !isLightOn()) {
                        setLightMode(true);
                        setLightOn(true);
                        if (isFragmentActive(198)) {
                            m_set.onChangeLightOn(true);
                        }
                    } else {
                        vCommandDone = false;
                    }
                } else {
                    vCommandDone = false;
                }
                break;

            case 26: // light off
                if (isSupportTorchMode()) {
                    if (!m_controller.isParticipantInSeminarMode() && isLightOn()) {
                        setLightMode(false);
                        setLightOn(false);
                        if (isFragmentActive(198)) {
                            m_set.onChangeLightOn(false);
                        }
                    } else {
                        vCommandDone = false;
                    }
                } else {
                    vCommandDone = false;
                }
                break;

            case 291: // brightness up
                if (!m_controller.isParticipantInSeminarMode() && m_controller.isCameraOpen()) {
                    // Exposure is an index bounded to 0 .. EXPOSURE_LIST.length - 1. At either
                    // bound the command fails with the generic toast, with no min or max message
                    // as zoom has.
                    if (Define.EXPOSURE_LIST.length - 1 != getExposure()) {
                        setExposure(getExposure() + 1);
                        if (isFragmentActive(198)) {
                            m_set.onChangeExposure();
                        }
                    } else {
                        vCommandDone = false;
                    }
                } else {
                    vCommandDone = false;
                }
                break;

            case 292: // brightness down
                if (!m_controller.isParticipantInSeminarMode() && m_controller.isCameraOpen()) {
                    if (getExposure() != 0) {
                        setExposure(getExposure() - 1);
                        if (isFragmentActive(198)) {
                            m_set.onChangeExposure();
                        }
                    } else {
                        vCommandDone = false;
                    }
                } else {
                    vCommandDone = false;
                }
                break;

            case 285: // expand self view
                if (!m_ms.isExpandSelfView()) {
                    onExpandSelfView();
                } else {
                    vCommandDone = false;
                }
                break;

            case 286: // restore self view size
                if (m_ms.isExpandSelfView()) {
                    m_ms.cancelExpandSelfView();
                } else {
                    vCommandDone = false;
                }
                break;

            // Volume commands are always counted as done. No state check is made here.
            case 283: // volume up
                setVolumeUp();
                break;

            case 284: // volume down
                setVolumeDown();
                break;

            default:
                vCommandDone = false;
                break;
        }

        if (!vCommandDone) {
            dispToast(getString(R.string.vc_failed_operation), 0, 0);
            LogFileManager.writeLogFile(0, getString(R.string.log_rw_vc_fail_execute_operation, 1), false);
        }

    }

    /**
     * The command id is a string resource id and nVal is the raw target value. nVal is passed to
     * the setters unchecked, so for zoom it must be a valid index into Define.ZOOM_LIST, or the
     * toast lookup fails.
     */
    @Override
    public void onReceiveVoiceCommand(int nCommand, int nVal) {
        // Unlike the one-argument handler, a failed precondition here shows the failure toast and
        // logs code 3. The camera must be open and the user must not be a seminar participant.
        if (!m_controller.getLoginInfo().isEnter() || m_controller.getLoginInfo().isReConnecting()
                || m_controller.isParticipantInSeminarMode() || !m_controller.isCameraOpen()) {
            dispToast(getString(R.string.vc_failed_operation), 0, 0);
            LogFileManager.writeLogFile(0, getString(R.string.log_rw_vc_fail_execute_operation, 3), false);
            return;
        }

        try {
            if (nCommand == R.string.func_select_whitebalance) {
                if (nVal == getWhiteBalance()) {
                    throw new SameValueException();
                }
                setWhiteBalance(nVal);
                if (isFragmentActive(198)) {
                    m_set.onChangeWhiteBalance();
                }
            } else if (nCommand == R.string.func_select_exposure) {
                if (nVal == getExposure()) {
                    throw new SameValueException();
                }
                setExposure(nVal);
                if (isFragmentActive(198)) {
                    m_set.onChangeExposure();
                }
            } else if (nCommand == R.string.func_select_zoom) {
                if (nVal == getZoom()) {
                    throw new SameValueException();
                }
                setZoom(nVal);
                dispToast(Define.ZOOM_LIST[getZoom()] + "x", 1, 0);
                if (isFragmentActive(198)) {
                    m_set.onChangeZoom();
                }
            } else {
                // An unrecognised command id is reported as a failure with log code 2, not through
                // SameValueException.
                dispToast(getString(R.string.vc_failed_operation), 0, 0);
                LogFileManager.writeLogFile(0, getString(R.string.log_rw_vc_fail_execute_operation, 2), false);
            }
        } catch (SameValueException e) {
            dispToast(getString(R.string.vc_failed_change_value), 0, 0);
            LogFileManager.writeLogFile(0, getString(R.string.log_rw_vc_fail_execute_operation, 4), false);
        }
    }

    @Override
    public boolean isVoiceCommandOn() {
        return m_isRWVoiceCommandOn;
    }

    @Override
    public boolean isConnectingNetwork() {
        // From Android Q onward, connectivity comes from AppModule. Older versions use the active
        // NetworkInfo. A missing service or no active network counts as disconnected.
        if (LiveOn.isSupportSdk(android.os.Build.VERSION_CODES.Q)) {
            return AppModule.isConnectNetwork();
        }

        ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if(cManager == null) {
            return false;
        }
        NetworkInfo nwInfo = cManager.getActiveNetworkInfo();
        if(nwInfo == null) {
            return false;
        } else {
            return nwInfo.isConnected();
        }
    }

    @Override
    public void saveClipboard(ClipData data) {
        // If the clipboard service is unavailable, nothing is copied and no toast is shown.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        clipboard.setPrimaryClip(data);
        // Before entering a room, the pre-entry toast variant is used.
        if (m_controller.getLoginInfo().isEnter()) {
            dispToast(getString(R.string.copy_clipboard_msg), 0, 0);
        } else {
            dispToastBeforeEnter(getString(R.string.copy_clipboard_msg), 0);
        }
    }

    @Override
    public boolean isPermissionEnable(String permission) {
        return PermissionUtils.check(this, permission);
    }

    /** send intent to open other app, return true when success to launch **/
    @Override
    public boolean launchCollaborationApp(Intent intent) {
        // Any exception from startActivity, such as no activity matching the intent, is logged and
        // reported as a failed launch instead of propagating.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Logger.e("MainActivity", e.getMessage());
            return false;
        }
        return true;
    }

    /** switch the whole screen to popup screen **/
    @Override
    public void switchPopupScreen(int fno){
        setPopupWindowFragment(fno);
    }

    /** set LiveOn value **/
    @Override
    public boolean setParam(String type, String data) {
        return m_liveon.setParam(type, data);
    }

    /** get LiveOn value **/
    @Override
    public String getParam(String type) {
        return m_liveon.getParam(type);
    }

    /** write log and return formatted string **/
    @Override
    public String writeLog(int level, String str) {
        return m_liveon.formatLog(level, str);
    }

    /**
     * Shows a short notification snackbar
     * @param text display text
     */
    @Override
    public void dispToastForUsb(String text) {
        // Nothing is shown while the app is in the background.
        if (!m_isAppInTheBg) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.main), text, Snackbar.LENGTH_SHORT);
            // The cast requires the snackbar view's layout params to be FrameLayout.LayoutParams.
            // Width shrinks to the text and the gravity flag is OR-ed in, keeping any existing
            // vertical gravity.
            FrameLayout.LayoutParams params
                    = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
            params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            params.gravity |= Gravity.CENTER_HORIZONTAL;
            snackbar.getView().setLayoutParams(params);

            // Overrides LENGTH_SHORT with an explicit 2000 ms.
            snackbar.setDuration(2000);

            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onShown(Snackbar snackbar) {
                    super.onShown(snackbar);
                    // While the snackbar is visible, the webinar label is hidden so the two do not
                    // overlap.
                    if (getLoginStatus() == 2 && m_controller.isWebinarParticipant()) {
                        m_ms.cancelWebinarLabel();
                    }
                }

                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    super.onDismissed(transientBottomBar, event);
                    // On dismissal the waiting label comes back, but only if no main user exists
                    // yet.
                    if (getLoginStatus() == 2 && m_controller.isWebinarParticipant()) {
                        if (!m_controller.getUserInfo().isMainUserExist()) {
                            m_ms.dispWebinarLabel(getString(R.string.webinar_please_wait));
                        }
                    }
                }
            });

            snackbar.show();
        }
    }

    /**
     * Displays the camera error dialog
     * @param msg Dialog display text
     */
    @Override
    public void showCameraDialog(String msg) {
        // Only one camera error dialog exists at a time. An older one is removed from the stack
        // and closed before the new one is built.
        if (m_cameraErrDialog != null){
            deleteDialog(m_cameraErrDialog);
            m_cameraErrDialog = null;
        }
        m_cameraErrDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.camera_err_dialog_title)
                .setMessage(msg)
                .setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                    deleteDialog(m_cameraErrDialog);
                    m_cameraErrDialog = null;
                })
                .setCancelable(false)
                .create();
        m_cameraErrDialog.show();
        m_showDialogArray.add(m_cameraErrDialog);
    }

    /** dialog display **/
    @Override
    public void showErrDialog(String msg) {
        // An old error dialog is taken off the stack and dismissed directly, so only the newest
        // message stays visible.
        if (m_errDialog != null) {
            m_showDialogArray.remove(m_errDialog);
            m_errDialog.dismiss();
            m_errDialog = null;
        }
        m_errDialog = new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.btn_ok), (dialog, which) -> {
                    deleteDialog(m_errDialog);
                    m_errDialog = null;
                })
                .create();
        m_errDialog.show();
        m_showDialogArray.add(m_errDialog);
    }

    /**
     * Dialog to display when speaker demanded
     */
    private void showReserveDialog() {

        String title = "";
        String msg = "";

        // Any earlier reserve dialog is replaced, so the text always reflects the current speech
        // state.
        if (m_reserveDialog != null) {
            deleteDialog(m_reserveDialog);
            m_reserveDialog = null;
        }
        // Speech right is checked before a pending reservation, so a user holding both is offered
        // "stop speaking".
        if (m_controller.getUserInfo().hasSpeechRight()) {
            title = getString(R.string.reserve_dialog_speaker_title);
            msg = getString(R.string.reserve_dialog_stop);
        } else if (m_controller.getUserInfo().isSpeechReserve()) {
            title = getString(R.string.reserve_dialog_request_title);
            msg = getString(R.string.reserve_dialog_cancel);
        } else {
            title = getString(R.string.reserve_dialog_nonspeaker_title);
            msg = getString(R.string.reserve_dialog_reserve);
        }

        m_reserveDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.btn_yes, (dialog, which) -> {
                    // The state is toggled before the dialog is released. Both buttons clear the
                    // field so the next show starts fresh.
                    changeReserveState();
                    deleteDialog(m_reserveDialog);
                    m_reserveDialog = null;
                }).setNegativeButton(R.string.btn_no, (dialog, which) -> {
                    deleteDialog(m_reserveDialog);
                    m_reserveDialog = null;
                }).setCancelable(true)
                .create();
        m_reserveDialog.show();
        m_showDialogArray.add(m_reserveDialog);

    }

    @Override
    public void hideInfoDialog() {
        // The stored target user is cleared with the dialog, so a later lookup is not matched
        // against a closed dialog. This dialog is dismissed directly, not removed from the dialog
        // stack.
        if (m_infoDialog != null) {
            m_infoDialog.dismiss();
            m_infoDialog = null;
            m_infoDialogTargetUser = null;
        }
    }

    @Override
    public void dismissCameraDialog() {
        if (m_cameraErrDialog != null) {
            deleteDialog(m_cameraErrDialog);
            m_cameraErrDialog = null;
        }
    }

    @Override
    public void changeCellItems(String state, String item) {
        // Cell item changes are forwarded only while the settings popup is open, and are dropped
        // otherwise.
        if (isFragmentActive(198)) {
            m_set.onChangeCellItems(state, item);
        }
    }

	/**
	 * LiveOn Setting画面のCellリストを更新する
	 */
    @Override
	public void changeCellItems(String id, boolean intent, boolean iv, boolean bg) {
		// m_set is used only while fragment 198 is active.
		if(isFragmentActive(198)) {
            m_set.onChangeCellItems(id, intent, iv, bg);
		}
	}

	/**
	 * LiveOn Settings画面のCellリストのクリックの可否を設定する
	 *
     * @param clickable trueの場合クリック可能とする
	 */
    @Override
	public void changeCellClickable(String id, boolean clickable) {
		if(isFragmentActive(198)) {
            m_set.onChangeCellClickable(id, clickable);
		}
	}

	/**
	 * LiveOnCoreにより呼び出される. LiveOnCore用コールバック.
	 */
    @Override
    public void onVideoInput(byte[] frame, int frameW, int frameH, int cameraMode, int rotate, double zoom,
                             Bitmap bmp, int bmpW, int bmpH, int frameInfo, int isFrontCamera) {

        if(m_liveon != null){
            int userId = (getCameraMode() == 0)? 4 : 3;

            // The zoom is truncated to int, so 1.9 is sent as 1.
            m_liveon.sendVideoAndMakeBitmap(
                    frame, frameW, frameH, isFrontCamera, frameInfo, cameraMode, rotate, (int) zoom, bmp, bmpW, bmpH, userId
            );

            if(isFragmentActive(103)) {
                m_ms.onVideoInput(bmp);
                // ExpandViewしたダイアログの遅延呼び出し
                if(m_controller.getUserInfo().getUserId().equals(m_controller.getExpandReserveId()) &&
                   m_controller.getReserveFragmentId() == -1) {
                    m_handler.post(() -> {
                        // ExpandViewのダイアログを表示
                        expandView(m_controller.getExpandReserveId());
                        m_controller.setExpandReserveId(null);
                    });
                }
            }
        }
    }

	/**
	 * LiveOnCoreにより呼び出される. カメラ停止時に代替画像を表示する
	 */
    @Override
	public void onCameraOff() {
		if(isFragmentActive(103)) {
            if (LiveOn.isSupportSdk(28)) {
                try {
                    // ImageDecoder returns an immutable bitmap. copy(ARGB_8888, true) gives a
                    // mutable software copy, matching what BitmapFactory returns on older SDKs.
                    m_ms.onVideoInput(ImageDecoder.decodeBitmap(ImageDecoder.createSource(getResources(), R.drawable.character1)).copy(Bitmap.Config.ARGB_8888, true));
                } catch (IOException e) {
                    Logger.e("onCameraOff " + e.getMessage());
                }
            } else {
                m_ms.onVideoInput(BitmapFactory.decodeResource(getResources(), R.drawable.character1));
            }
		}
	}

    /**
     * カメラ開閉状態の変更を各画面に通知する
     *
     * @param isOpen カメラ使用状態(true:使用中 false:未使用 待機状態)
     */
    @Override
    public void changeCameraOpen(boolean isOpen, int mode){
        // Both screens are notified whenever they exist, without the fragment-active check used
        // elsewhere.
        if(m_ms != null) {
            m_ms.onChangeCameraOpen();
        }
        if(m_set != null) {
            m_set.onChangeCameraOpen();
        }
    }

    @Override
    public String getSupportedCameraId(String cameraId) {
        return m_controller.getSupportedCameraId(cameraId);
    }

    @Override
    public void onConnectUsbDevice(String deviceName) {
        if(isFragmentActive(198)) {
            m_set.onConnectUsbDevice(deviceName);
        }
    }

    @Override
    public void onDisconnectUsbDevice() {
        if(isFragmentActive(198)) {
            m_set.onDisconnectUsbDevice();
        }
        if(m_ms != null) {
            m_ms.onDisconnectUsbDevice();
        }
    }

    /**
     * Liveon Coreにログイン状態の取得
     * @return ログイン状態
     */
    @Override
    public int getLoginStatus() {
        return m_liveon.getLoginStatus();
    }

    @Override
    public void onChangedFocusState(int state) {
        // フォーカスが有効になった場合、再起動エラーダイアログを閉じる
        if (state == 1) {
            if (m_restartErrDialog != null && m_restartErrDialog.isShowing()) {
                m_restartErrDialog.dismiss();
            }
        }

    }

    /**
     * APShare開始リクエスト判断
     *
     * @return APシェア開始(true:開始済み、false:停止状態)
     */

    @Override
    public boolean isAPShareReceive() {
        return m_controller.getAPShareInfo().isAPShareStarted();
    }

    @Override
    public boolean canAPShareRequest(String ownerId) {
        return m_controller.canAPShareRequest(ownerId);
    }

    @Override
    public void sendAPShareCommand(int subCode, String data) {
        if(m_controller.getLoginInfo().isEnter()) {
            m_liveon.apShareSendCommand(subCode, data);
        }
    }

    @Override
    public boolean startAPShare(short x, short y, short width, short height, short outputX, short outputY, String opt1, String opt2, String opt3, String opt4) {
        // The first two arguments to the core are always 1 and 0. Callers supply only the
        // rectangle, output position and options.
        return m_liveon.startAPShare((short) 1, (short) 0, x, y, width, height, outputX, outputY, opt1, opt2, opt3, opt4);
    }

    @Override
    public boolean sendKeyFrame(short x, short y, short width, short height) {
        return m_liveon.sendKeyFrame(x, y, width, height);
    }

    @Override
    public boolean sendShowRect(short x, short y, short width, short height, int mask, byte[] pngData) {
        return m_liveon.sendShowRect(x, y, width, height, mask, pngData);
    }

    @Override
    public boolean sendChangeSize(short x, short y, short width, short height) {
        return m_liveon.sendChangeSize(x, y, width, height);
    }

    @Override
    public void restartAPShare() {
        m_handler.post(() -> {
            m_apf.makeAPShareView();
            m_apf.sendASReceiveRequest();
        });
    }

    @Override
    public void stopAPShare(String userId, String userName) {
        // Order matters: the capture service is stopped, then the overlay button is removed and
        // nulled, then the core is told. The button must have been added by showAPShareStopBtn.
        stopService(new Intent(AppModule.getContext(), CaptureScreenService.class));
        ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(m_ibAPShareStopBtn);
        m_ibAPShareStopBtn = null;

        m_liveon.stopAPShare(0, userId, userName);
    }

    @Override
    public void showAPShareStopBtn() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams params;
        // From SDK 26, overlay windows must use TYPE_APPLICATION_OVERLAY. Older SDKs use
        // TYPE_PRIORITY_PHONE.
        if(LiveOn.isSupportSdk(26)) {
            params = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);
        }
        // With TOP|LEFT gravity, x and y are offsets from the top-left corner. The icon_size_l
        // dimension overrides the WRAP_CONTENT given above.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.width = (int) getResources().getDimension(R.dimen.icon_size_l);
        params.height = (int) getResources().getDimension(R.dimen.icon_size_l);
        params.y = s_height;
        m_ibAPShareStopBtn = new ImageButton(getApplicationContext());
        m_ibAPShareStopBtn.setBackgroundColor(Color.TRANSPARENT);
        m_ibAPShareStopBtn.setImageResource(R.drawable.ic_apshre_stop);
        m_ibAPShareStopBtn.setOnTouchListener((v, event) -> {
            m_controller.onTouchAPShareStopBtn(v, event);
            // Returning false leaves the touch unconsumed, so the click listener still fires.
            return false;
        });
        m_ibAPShareStopBtn.setOnClickListener((v) -> m_controller.onClickAPShareStopBtn(v));
        try {
            // A failed addView is only logged, and m_ibAPShareStopBtn keeps the new button.
            wm.addView(m_ibAPShareStopBtn, params);
        } catch(Exception e) {
            Logger.d("APShare", e.getMessage());
        }
    }

    @Override
    public void switchAPShareView(boolean isShow, String message) {
        m_apf.switchTextAreaView(isShow, message);
    }

    @Override
    public void moveAPShareBtn(int x, int y) {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The cast holds because the button was added through WindowManager with
        // WindowManager.LayoutParams.
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) m_ibAPShareStopBtn.getLayoutParams();
        lp.x = x;
        lp.y = y;
        wm.updateViewLayout(m_ibAPShareStopBtn, lp);
    }

    @Override
    public void showAPShareFloatingDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.floating_permission))
                .setPositiveButton(getString(R.string.menu_btn_setting), (di, which) -> {
                    m_controller.onSelectFloatingDialog(true);
                    // 権限設定画面へ遷移
                    try {
                        m_floatingLauncher.launch(new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + AppModule.getPackageInfo().packageName)));
                    } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
                        Logger.e("MainActivity", e.getMessage());
                    }
                    // The "apf" menu item is re-enabled whichever button is chosen, including when
                    // the settings screen cannot be opened.
                    m_lMenu.findViewWithTag("apf").setEnabled(true);
                })
                .setNegativeButton(getString(R.string.btn_cancel), (di, which) -> {
                    m_controller.onSelectFloatingDialog(false);
                    m_lMenu.findViewWithTag("apf").setEnabled(true);
                })
                .setCancelable(false)
                .create().show();
    }

    @Override
    public void showAPShareStopDialog() {
        // Built on the application context, so the window is given an overlay type. The dialog is
        // shown only when getWindow() is non-null.
        m_apShareStopDialog = new AlertDialog.Builder(getApplicationContext(), R.style.BackgroundAlertDialog)
                .setMessage(getString(R.string.ap_sharer_stop))
                .setPositiveButton(getString(R.string.btn_yes), (di, which) -> {
                    m_lMenu.findViewWithTag("apf").setEnabled(true);
                    m_controller.onSelectAPShareStopDialog(true);
                })
                .setNegativeButton(getString(R.string.btn_cancel), (di, which) -> {
                    // Cancel and back both re-enable the stop button and the "apf" item, then
                    // report false.
                    m_ibAPShareStopBtn.setEnabled(true);
                    m_lMenu.findViewWithTag("apf").setEnabled(true);
                    m_controller.onSelectAPShareStopDialog(false);
                })
                .setOnCancelListener((di) -> {
                    m_ibAPShareStopBtn.setEnabled(true);
                    m_lMenu.findViewWithTag("apf").setEnabled(true);
                    m_controller.onSelectAPShareStopDialog(false);
                })
                .create();
        if(m_apShareStopDialog.getWindow() != null) {
            m_apShareStopDialog.getWindow().setType(LiveOn.isSupportSdk(26)?WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY:WindowManager.LayoutParams.TYPE_PHONE);
            m_apShareStopDialog.show();
        }
    }

    @Override
    public void hideAPShareStopDialog() {
        if (m_apShareStopDialog != null) {
            m_apShareStopDialog.dismiss();
            m_apShareStopDialog = null;
        }
    }

    @Override
    public void showAPShareRequest(String userName) {
        m_apShareDialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.ap_sharer_request, userName))
                        .setPositiveButton(getString(R.string.btn_yes), (di, which) -> {
                            m_controller.onSelectAPShareReq(true);
                            // ScreenShare開始
                            if(!hasFloatingPermission()) {
                                // 他アプリの上に重ねて表示する権限を要求
                                showAPShareFloatingDialog();
                            } else {
                                requestScreenCapture();
                            }
                        })
                        .setNegativeButton(getString(R.string.btn_no), (di, which) -> {
                            m_controller.onSelectAPShareReq(false);
                        })
                .setCancelable(false)
                .create();
        m_apShareDialog.show();
        // In the background the request is also posted as notification 2. hideAPShareRequest
        // removes notification 2 only while still in the background.
        if(m_isAppInTheBg) {
            dispNotification(getString(R.string.menu_btn_ap_share),
                    getString(R.string.ap_sharer_request_notify, userName),
                    "APShare", -1, 2);
        }
    }

    @Override
    public void hideAPShareRequest() {
        if(m_apShareDialog != null) {
            m_apShareDialog.dismiss();
            m_apShareDialog = null;
        }
        if(m_isAppInTheBg) {
            hideNotification(2);
        }
    }

    @Override
    public void showAPShareStopInfoDialog() {
        m_handler.post(() -> {
            String userName = "";
            // userName stays "" when no list entry matches the owner id.
            for (ClientData client: m_clientList) {
                if (client.m_userId.equals(m_controller.getUserInfo().getOwnerId())) {
                    userName = client.m_userName;
                    break;
                }
            }
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.ap_sharer_stop_info, userName))
                    .setPositiveButton(R.string.btn_ok, null)
                    .create().show();
        });
    }

    @Override
    public void moveBackground() {
        if(!m_isAppInTheBg) {
            Intent home = new Intent().setAction(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }

    @Override
    public void moveForeground() {
        if(m_isAppInTheBg) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    @Override
    public void startAppService(Intent intent, String serviceName, boolean isForeground) {
        boolean isServiceRunning = false;
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE places no limit on the number of services returned. A service whose
        // class name is already running is not started again.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo service : services) {
            if (serviceName.equals(service.service.getClassName())) {
                isServiceRunning = true;
                break;
            }
        }
        if (!isServiceRunning) {
            // On SDK 26+ a foreground start is needed so the service may run from the background.
            // Non-foreground requests always use startService.
            if (isForeground && LiveOn.isSupportSdk(26)) {
                // SDK 26 以上ではBG起動禁止の対応が必要
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    @Override
    public void stopAppService(Intent intent, String serviceName) {
        // フォアグランドが動作しているかどうかを判定
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {
            // Only an instance running as foreground is stopped. A matching non-foreground service
            // is left running.
            if (serviceName.equals(service.service.getClassName()) && service.foreground) {
                // フォアグランドで動作していた場合Serviceを終了させる
                stopService(intent);
                break;
            }
        }
    }

    @Override
    public void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(receiver, filter);
    }

    @Override
    public void unregisterAppReceiver(BroadcastReceiver receiver) {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is only logged here.
            unregisterReceiver(receiver);
        } catch(IllegalArgumentException e) {
            Logger.e("APShare",e.getMessage());
        }
    }

    @Override
    public boolean hasFloatingPermission() {
        // On 8.0 the probe view is removed right after a successful add. Any exception from either
        // call is read as having no overlay permission.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // Android 8.0では実際にViewを追加できるかで判定する
            try {
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        PixelFormat.TRANSLUCENT);
                View view = new View(this);
                view.setLayoutParams(lp);
                wm.addView(view, lp);
                wm.removeView(view);
            } catch (Exception e) {
                return false;
            }
            return true;
        } else {
            return android.provider.Settings.canDrawOverlays(this);
        }
    }

    /**
     * 機能が利用可能かどうかを返す
     *
     * @param name 特定の機能名
     * @return true:利用可能 false:利用不可の場合
     */
    @Override
    public boolean isMeSupportFunc(String name){
        return m_liveon.isMeSupportFunc(name);
    }

	/**
	 * 自由メッセージ処理
	 *
     * @param code 自由メッセージコード
     * @param msg メッセージ文字列
	 */
    @Override
	public void sendFreeMessage(int code, String msg) {
		m_liveon.sendFreeMessage(code, msg);
	}

	/**
	 * CameraCaptureSource設定に失敗したことを通知する
	 *
     * @param warning Toast表示メッセージ
	 */
    @Override
	public void dispToastFailSetCameraCaptureSetting(String warning) {
        dispToast(warning, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
	}


	/**
	 * ズーム率をLiveOnCoreに設定する
	 */
    @Override
	public void setLiveOnCoreZoom(Float f) {
		setSelfViewZoomRate(f);
	}

	/**
	 * メンバー入室通知の処理
	 */
    @Override
    public void onEnterMember(String id, String name, String type){
    	LogFileManager.writeLogFile(3, "onEnterMember() start", false);
    	if(m_controller.getRoomInfo().getCategory() == 1){
    		
    		// 自身の入室の場合
			if(m_controller.getUserInfo().isMyId(id)){
                HashMap<String,String> map = getSeminarUserInfo();
                if(map == null)
                    return;

                // 参加者数の数だけループ
                int count = Integer.parseInt(map.get("UserCnt"));
                String user = "user";
                String end = "_id";
                String end_name = "_name";
                String end_usertype = "_usertype";
                for(int i = 0; i < count; i++){
                    String idNum = user + i + end;
                    String id_num = map.get(idNum);

                    String name_num = null;
                    // This user's own entry takes its name from user info rather than the map.
                    // Other entries fall back to their id when the name is empty.
                    if(id.equals(id_num)) {
                        // 自分自身のユーザ名を取得
                        name_num = m_controller.getUserInfo().getUserName();
                    } else {
                        String nameNum = user + i + end_name;
                        name_num = map.get(nameNum);
                        if (TextUtils.isEmpty(name_num)) {
                            name_num = id_num;
                        }
                    }

                    String type_num;
                    String userTypeNum = user + i + end_usertype;
                    String usertype_num = map.get(userTypeNum);
                    // A missing or empty user type defaults to "S0".
                    if (TextUtils.isEmpty(usertype_num)) {
                        type_num = "S0";
                    } else {
                        type_num = usertype_num;
                    }

                    m_clientList.add(new ClientData(id_num, name_num, type_num, m_controller.getUserInfo().isOwnerId(id_num)));
                    
                    listNotify(1, true, id_num, name_num, type_num);
                	// The main user's own entry is also sent to list 0, always with type "S0",
                	// after the list 1 notice.
                	if(m_controller.getUserInfo().isMainUser() && id.equals(id_num)) {
                        listNotify(0, true, id_num, name_num, "S0");
                	}
                }
    			
    		// 自身以外の入室の場合
    		} else {
                // 名前が無い場合は参加者情報から取得する
                if(name == null) {
                    HashMap<String, String> map = getSeminarUserInfo();
                    if (map == null)
                        return;

                    // 参加者数の数だけループ
                    int count = Integer.parseInt(map.get("UserCnt"));
                    String user = "user";
                    String end = "_id";
                    String end_name = "_name";
                    String end_usertype = "_usertype";
                    for (int i = 0; i < count; i++) {
                        String id_num = map.get(user + i + end);
                        if (id_num.equals(id)) {
                            String nameNum = user + i + end_name;
                            String name_num = map.get(nameNum);
                            if (TextUtils.isEmpty(name_num)) {
                                name_num = id;
                            }

                            String typeNum = user + i + end_usertype;
                            String type_num = map.get(typeNum);
                            if (TextUtils.isEmpty(type_num)) {
                                type_num = "S0";
                            }

                            LogFileManager.writeLogFile(2, getString(R.string.log_recv_msg_user_join, id, name_num), false);

                            m_clientList.add(new ClientData(id, name_num, type_num, m_controller.getUserInfo().isOwnerId(id)));
                            
                            listNotify(1, true, id, name_num, type_num);
                            // メンバーリストが無効になっていた場合、メッセージ非表示
                            if(!m_controller.getShareInfo().isUserEntryHide())
                            	dispToast(name_num + " " + getString(R.string.user_enter_msg), Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
                        }
                    }
                } else {
                    // The join is logged for every type, even though P0 and M0 users are neither
                    // listed nor announced.
                    LogFileManager.writeLogFile(2, getString(R.string.log_recv_msg_user_join, id, name), false);
                    // P0・M0のユーザは参加者リストに追加しない
                    if (!"P0".equals(type) && !"M0".equals(type)) {
                        m_clientList.add(new ClientData(id, name, type, m_controller.getUserInfo().isOwnerId(id)));

                        listNotify(1, true, id, name, type);
                        // メンバーリストが無効になっていた場合、メッセージ非表示
                        if(!m_controller.getShareInfo().isUserEntryHide())
                        	dispToast(name + " " + getString(R.string.user_enter_msg), Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
                    }
                }
            }
    		
    	} else {
    		
    		// 自身の入室の場合
    		if(m_controller.getUserInfo().isMyId(id)){
    			// 自分の分のClientDataをm_clientListに追加
    			m_clientList.add(new ClientData(m_controller.getUserInfo().getUserId(),
                								m_controller.getUserInfo().getUserName(), "S0", true));
    			if(m_controller.getRoomInfo().getCategory() == 0) {
        			listNotify(0, true,
        					   m_controller.getUserInfo().getUserId(), m_controller.getUserInfo().getUserName(), "S0");
    			} else {
        			if(m_controller.getUserInfo().hasSpeechRightMany()){
        				listNotify(1, true,
	            					m_controller.getUserInfo().getUserId(), m_controller.getUserInfo().getUserName(), "S0");
        			} else {
                        // queueEvent runs before the list 1 notice only when this user lacks
                        // hasSpeechRightMany.
                        queueEvent();
	        			listNotify(1, true,
	        					   m_controller.getUserInfo().getUserId(), m_controller.getUserInfo().getUserName(), "S0");
        			}
                }
    			
    		// 自身以外の入室の場合
    		} else {
    	    	LogFileManager.writeLogFile(2, getString(R.string.log_recv_msg_user_join, id, name), false);
                // Message 10039 carrying the new member's id is sent only in category 2, and only
                // by a user with hasSpeechRightMany.
                if(m_controller.getRoomInfo().getCategory() == 2 &&
                        m_controller.getUserInfo().hasSpeechRightMany()){
                	m_liveon.sendFreeMessage(Define.FreeMSG.CMD_MANY_MTG_SPEAKER_START, id);
                }
                
                // メンバーリストが無効になっていた場合、メッセージ非表示
                if(!m_controller.getShareInfo().isUserEntryHide())
                	dispToast(name + " " + getString(R.string.user_enter_msg), Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
            }
    	}

        // Call時にかかってくるOnEnterMemberのみに対してタイマー処理
        if(m_controller.getCallInfo().getUserType() == 2) {
            if(m_clientList != null && m_clientList.size() < 2) {
                // 相手が60秒以内に入室しなければCall自体を終了する
                setCallLogoutTimer(60000);
            } else {
                setCallLogoutTimer(0);
            }
        }
	}
    
	/**
	 * メンバー退室通知の処理
	 */
	@Override
	public void onLeaveMember(String id) {

		LogFileManager.writeLogFile(3, "onLeaveMember() start", false);
		// Only the first entry with a matching id is removed, and the method returns right after
		// it. Code after this loop runs only when the id was not in the list.
		for(int i=0; i<m_clientList.size(); i++){
			if(m_clientList.get(i).m_userId.equals(id)){
				
				// 離脱通知が来た人の情報ダイアログを開いていた場合、ダイアログを削除する
				if(id.equals(m_infoDialogTargetUser)){
					deleteDialog(m_infoDialog);
					hideInfoDialog();
				}
    			// The name is read before remove(i), so the log and list notice can still use it.
    			String name = m_clientList.get(i).m_userName;
    			LogFileManager.writeLogFile(2, getString(R.string.log_recv_msg_user_leave, id, name), false);
				m_clientList.remove(i);
				// 退出者に発言権が移った人の処理を行う
				if(!m_controller.getUserInfo().hasSpeechRightMany()){
                    queueEvent();
				}
				listNotify(1, false, id, name, null);

				return;
			}
		}

        // Call時、着呼者が30秒以内に入室しなければCall自体を終了する
        if(m_controller.getCallInfo().getUserType() == 2) {
            if(m_clientList.size() < 2) {
                setCallLogoutTimer(30000);
            }
        }
    }



    //==================== LiveOnCallback ====================


    /**
     * スピーカー配信開始時に呼び出される
     *
     * @param index        スピーカー一覧内の位置
     * @param userId       スピーカーID
     * @param userName     スピーカーのユーザ名
     * @param userType     スピーカーのユーザタイプ
     * @param useVideoFlag 未使用
     * @param isProfile    未使用
     */
    @Override
    public void onStartSpeech(int index, String userId, String userName, String userType, boolean useVideoFlag, boolean isProfile) {
        LogFileManager.writeLogFile(3, "onStartSpeech() start", false);
        boolean isOverlapId = false;
        boolean isMyId = false;

        LogFileManager.writeLogFile(2, getString(R.string.log_recv_msg_start_speech, userId, userName), false);

        if(m_controller.getShareInfo().isAvailableFlatMode() && m_controller.getUserInfo().isOwner()){
            //他の成員にも同期を送る
            windowSync(userId);
        }

        // A new speaker clears any earlier end-call notice, so the exit-on-empty path in
        // onStopSpeech waits for a fresh one.
        if (m_controller.getCallInfo().getUserType() == 2)
            m_isEndCallCome = false;

        if (m_controller.getCallInfo().isHold()) {
            m_liveon.holdStatusHold(userId);
        }

        // Any earlier entry at this index is replaced.
        m_speakerList[index] = new SpeakerData(userId, userName, userType);

        // カテゴリ1以外は、配信通知をきっかけにユーザ情報を更新
        if (m_controller.getRoomInfo().getCategory() != 1) {
            // isOverlapId marks that the speaker is already listed. isMyId is set only by an entry
            // other than the speaker that is this user's own id.
            for (ClientData clientData : m_clientList) {
                if (clientData.m_userId.equals(userId)) {
                    isOverlapId = true;
                } else {
                    if (m_controller.getUserInfo().isMyId(clientData.m_userId))
                        isMyId = true;
                }
            }
            // The speaker is added at most once, with speech status on.
            if (!isOverlapId)
                m_clientList.add(new ClientData(userId, userName, userType, true));

            // 自分が一覧にいて複数発言権がない場合
            if (m_controller.getRoomInfo().getCategory() == 2
                    && !m_controller.getUserInfo().hasSpeechRightMany())
                if (isMyId) queueEvent(); //イベント送信
        }

        // スピーカー配信数を更新
        // カテゴリ1のオーナは最後の枠に割り当て、リモート数に数えない
        if (m_controller.getRoomInfo().getCategory() == 1
                && m_controller.getUserInfo().isOwnerId(userId)) {
            // The category 1 owner always takes the last slot (length - 1) and is not added to
            // m_speakerRemoteCnt. onStopSpeech relies on the same exception when it compacts slots
            // and decrements the count.
            m_speakerList[index].m_videoViewNum = m_speakerList.length - 1;
        } else {
            m_speakerList[index].m_videoViewNum = m_speakerRemoteCnt;
            // The count stops growing at the room capacity. With capacity 4 and a count of 4, a
            // new speaker gets slot 4 and the count stays 4.
            if (m_speakerRemoteCnt != m_controller.getRoomInfo().getCapacity()) {
                m_speakerRemoteCnt++;
                if (m_ms != null)
                    m_ms.onChangeSpeakerVideoCnt(m_speakerRemoteCnt);
            }
        }

        // リストを更新
        if (m_controller.getRoomInfo().getCategory() == 2)
            listNotify(1, true, userId, userName, userType);
        else
            listNotify(0, true, userId, userName, userType);
        if (m_controller.getRoomInfo().getCategory() == 1)
            listNotify(10, true, userId, userName, userType);


        if (m_controller.getRoomInfo().getCategory() == 2) {
            if (m_ms != null)
                m_ms.onStartSpeech(userName, m_speakerList[index].m_videoViewNum);

            // 複数スピーカーを更新
            if (m_manySpeakerIdList.contains(userId)) {
                if (m_lf != null) {
                    m_lf.updateManySpeakerList(m_manySpeakerIdList);
                    listNotify(0, true, userId, userName, userType);
                    listNotify(10, true, "", "", "");
                }
                if (m_ms != null) {
                    int videoIdx = m_speakerList[index].m_videoViewNum;
                    m_ms.onChangeManySpeaker(videoIdx, true);
                }
            }
        } else {
            // スピーカー枠のビューに配信表示する
            if (isFragmentActive(103)
                    && m_controller.getSettingInfo().isRemoteViewOn()
                    && m_speakerList[index].m_videoViewNum < m_maxVideoCnt) {

                // While on hold, the slot is assigned but no video is started.
                if (!m_controller.getCallInfo().isHold())
                    m_liveon.startVideo(index);
            }
        }
    }


    /**
     * スピーカー配信停止時に呼び出される
     *
     * @param index スピーカー一覧内の位置
     */
    @Override
    public void onStopSpeech(int index) {
        LogFileManager.writeLogFile(3, "onStopSpeech() start", false);

        // A stop for an empty index is ignored.
        if (m_speakerList[index] == null) return;

        LogFileManager.writeLogFile(2, getString(R.string.log_recv_msg_stop_speech, m_speakerList[index].m_userId, m_speakerList[index].m_userName), false);

        // 複数スピーカー一覧を更新
        if (m_controller.getRoomInfo().getCategory() == 2) {
            // In category 2 a null many-speaker list ends handling here, before the slot is
            // cleared and the count is reduced.
            if (m_manySpeakerIdList == null) return;
            if (m_manySpeakerIdList.contains(m_speakerList[index].m_userId)) {
                m_manySpeakerIdList.remove(m_speakerList[index].m_userId);
                if (m_lf != null) {
                    m_lf.updateManySpeakerList(m_manySpeakerIdList);
                    listNotify(0, false, m_speakerList[index].m_userId,
                                    m_speakerList[index].m_userName, m_speakerList[index].m_userType);
                    listNotify(10, false, "","", "");
                }
                if (m_ms != null)
                    m_ms.onChangeManySpeaker(m_speakerList[index].m_videoViewNum, false);
            }
        }

        if (m_ms != null)
            m_ms.onStopSpeech(m_speakerList[index].m_videoViewNum);

        // 後ろの枠を詰める
        for (int i = 0; i < m_speakerList.length; i++) {
            if (m_speakerList[i] != null)
                if (m_speakerList[i].m_videoViewNum > m_speakerList[index].m_videoViewNum) {
                    if (m_controller.getRoomInfo().getCategory() != 1
                            || !m_controller.getUserInfo().isOwnerId(m_speakerList[i].m_userId))
                        m_speakerList[i].m_videoViewNum--;
                    // A shifted speaker's video is restarted on its new slot only outside category
                    // 2, never for the category 1 owner, and only while the new slot is below
                    // m_maxVideoCnt.
                    if (m_controller.getRoomInfo().getCategory() != 2
                            && (m_controller.getRoomInfo().getCategory() != 1
                            || !m_controller.getUserInfo().isOwnerId(m_speakerList[i].m_userId))
                            && m_speakerList[i].m_videoViewNum < m_maxVideoCnt)
                        m_liveon.startVideo(i);
                }
        }
        // This decrement mirrors the increment in onStartSpeech, so the category 1 owner is
        // excluded here as well.
        if (m_controller.getRoomInfo().getCategory() != 1
                || !m_controller.getUserInfo().isOwnerId(m_speakerList[index].m_userId)) {
            m_speakerRemoteCnt--;

            if (m_ms != null) {
                m_ms.onChangeSpeakerVideoCnt(m_speakerRemoteCnt);
            }
        }

        // Keep the id before the slot is cleared just below, for the controller and the list
        // update.
        String userId = m_speakerList[index].m_userId;
        m_controller.onStopSpeech(userId);

        m_speakerList[index] = null;
        listNotify(0, false, userId, null, null);
        if (m_controller.getRoomInfo().getCategory() == 1)
            listNotify(10, true, "", "", "");

        // 配信者がいなくなった場合の退室処理
        if (m_controller.getCallInfo().getUserType() == 2) {
            // When no remote speaker is left, exit right away if the end-call notice has already
            // arrived. Otherwise a 30000 ms (30 s) logout timer is armed, and onChangeOwner
            // cancels it with 0.
            if (m_speakerRemoteCnt == 0) {
                if (m_isEndCallCome) { // 切電通知が既に来ている場合は退室処理する
                    // The exit runs later on the handler, so it checks again that the user is
                    // still entered.
                    m_handler.post(() -> {
                        if (m_controller.getLoginInfo().isEnter())
                            exitFunc();
                    });
                } else // それ以外は30秒後に退室処理
                    setCallLogoutTimer(30000);
            }
        }
    }

    /**
     * オーナー変更時に呼び出される
     *
     * @param userId 新しいオーナーのID
     */
    @Override
    public void onChangeOwner(String userId) {

        LogFileManager.writeLogFile(3, "onChangeOwner() start", false);
        LogFileManager.writeLogFile(2, getString(R.string.log_recv_msg_change_owner, userId, m_controller.getUserInfo().getOwnerId()), false);

        // Evaluated before m_controller.onChangeOwner(userId) runs, so it reflects the owner state
        // as read on entry. The posted lambdas capture this value.
        boolean isNewOwner = m_controller.getUserInfo().isOwner() && m_controller.getUserInfo().isMyId(userId);

        // An empty id means the room has no owner. This branch returns early, so the timer cancel
        // and questionnaire reset below are skipped.
        if (TextUtils.isEmpty(userId)) {
            m_controller.onChangeOwner(userId);

            m_controller.getUserInfo().setIsMainUserExist(false);

            if (m_controller.getCallInfo().isCustomer()) {
                m_controller.getUserInfo().setOwnerId(userId); //空にしておく
                if (m_controller.getCallInfo().isHold())
                    setCallLogoutTimer(30000);
            }

            //webinarにおけるオーナー不在のときの処理
            if (m_controller.isWebinarParticipant()) {
                if (m_reserveDialog != null) {
                    deleteDialog(m_reserveDialog);
                    m_reserveDialog = null;
                }
                //発言権または予約がある場合は予約状態を切り替える
                if(m_controller.getUserInfo().hasSpeechRight() || m_controller.getUserInfo().isSpeechReserve()) {
                    m_handler.post(this::changeReserveState);
                    setOpReserveBtnState();
                }
                m_handler.post(() -> m_ms.dispWebinarLabel(getString(R.string.webinar_please_wait)));
            }
            return;
        }

        m_controller.onChangeOwner(userId);

        m_controller.getUserInfo().setIsMainUserExist(true);

        m_handler.post(() -> {
            // Posted work may run after logout, so it is dropped unless the user is entered or
            // still logging in.
            if(!m_controller.getLoginInfo().isEnter() && !m_controller.getLoginInfo().isLoggingIn()) return;
            if (m_dsf != null) {
                if(isFragmentActive(104)) {
                    dsCheckBtnState();
                    setFuncMenuItem(104);
                }
                m_dsf.onChangeOwner(isNewOwner);
            }
            if (m_ms != null)
                m_ms.onChangeOwner(isNewOwner);
        });

        // The pointer mode is resent only when pointer support exists, doc share is running, and
        // this user has the operation right.
        if (m_controller.getShareInfo().isSupportedDocSharePointer())
            if (m_controller.getShareInfo().isStartedDocShare()) {
                if (m_controller.getShareInfo().isOperationRight())
                    sendDocShareData("WEBESCORT_PMODE");
            }

        //メンバーリストを更新
        listNotify(10, true, userId, null, null);

        m_handler.post(() -> {
            if(!m_controller.getLoginInfo().isEnter() && !m_controller.getLoginInfo().isLoggingIn()) return;
            // Read the field once into a local so the null check and the call see the same
            // fragment.
            ListFragment f = m_lf;
            if (f != null)
                f.onChangeOwner(isNewOwner);
        });

        //切電タイマーを解除
        if (m_controller.getCallInfo().getUserType() == 2)
            setCallLogoutTimer(0);

        //アンケートモード中であれば、アンケートモードを終了
        if (m_quesShareInfo.getQuesMode() == 1)
            stopQuestionnaire();

        //アンケートの設定情報をリセット
        m_quesShareInfo.setQuesMode(0);
        // The questionnaire data is reset only while its fragment exists. The mode is set to 0
        // regardless.
        if (m_qf != null) {
            m_quesShareInfo.resetQuestionnaire();
            // Set before closeFragment so the open question fragment sees that it is being closed.
            if (isFragmentActive(111))
                m_qf.m_isQuestionClose = true;
            closeFragment(111, 112);
        }

        m_handler.post(() -> {
            if(!m_controller.getLoginInfo().isEnter() && !m_controller.getLoginInfo().isLoggingIn()) return;
            if (m_tb != null) m_tb.onChangeOwner(isNewOwner);
        });

        //メイン画面の表示を初期状態にする
        if (m_controller.isWebinarParticipant())
            m_handler.post(() -> m_ms.cancelWebinarLabel());
    }

    /**
     * プッシュアウト時に呼び出される
     */
    @Override
    public void onPushOut() {
        LogFileManager.writeLogFile(3, "onPushOut() start", false);
        LogFileManager.writeLogFile(2, getString(R.string.log_recv_msg_push_out), false);
        // Logout comes before the alert on the handler.
        m_handler.post(() -> {
            m_liveon.logout();
            pushOutAlert();
        });
    }

    /**
     * 強制退室時に呼び出される
     */
    @Override
    public void onForceLeave(String fromUserId, String signalLinkId) {
        LogFileManager.writeLogFile(3, "onForceLeave() start", false);
        LogFileManager.writeLogFile(2, getString(R.string.log_recv_msg_force_leave, fromUserId), false);
        // The logout and alert are queued, while m_controller.onForceLeave() below runs at once.
        // The queued part does nothing if the user has already left.
        m_handler.post(() -> {
            if (!m_controller.getLoginInfo().isEnter()) return;
            m_liveon.logout();
            forceLeaveAlert(fromUserId, signalLinkId);
        });
        m_controller.onForceLeave();
    }

    /**
     * 発言の予約に対して呼び出される
     *
     * @param result 0:申し込み完了
     *               1:申し込み人数オーバ
     *               2:既に発言予約済
     *               3:既に発言中
     *               4:システムエラー
     */
    @Override
    public void onSpeechReserveResult(int result) {
        LogFileManager.writeLogFile(3, "onSpeechReserveResult() start", false);

        // Any non-zero result is logged as a failure, including codes the switch ignores.
        if (result == 0) {
            LogFileManager.writeLogFile(2, getString(R.string.log_recv_msg_speech_reserve_req), false);
        } else {
            LogFileManager.writeLogFile(0, getString(R.string.log_recv_msg_fail_speech_reserve_req, result), false);
        }

        switch (result) {
            case 0:
                // Only success marks this user as reserved. Failures just show a message.
                m_controller.getUserInfo().setSpeechReserve(true);
                dispToast(getString(R.string.reserve_success), 0, 0);
                m_handler.post(() -> {
                    if (isFragmentActive(199))
                        m_lf.onChangeReserveState();
                    setOpReserveBtnState();
                });
                listNotify(2, true, null, null, null);
                break;

            case 1: //申し込み人数オーバ
                dispToast(getString(R.string.reserve_speaker_max), 0, 0);
                break;

            case 2: //既に発言予約済
                dispToast(getString(R.string.reserve_already_speech_reserve), 0, 0);
                break;

            case 3: //既に発言中
                dispToast(getString(R.string.reserve_speaker_now), 0, 0);
                break;

            case 4: //システムエラー
                // A system error shows a dialog, which is posted to the handler.
                m_handler.post(() -> showErrDialog(getString(R.string.reserve_system_err)));
                break;

            default:
                break;
        }
    }

    /**
     * 発言の予約リストに登録されたときに呼び出される
     *
     * @param userId     配信の予約をしたユーザID
     * @param userName   配信の予約をしたユーザ名
     */
    @Override
    public void onSpeechReserve(String userId, String userName, boolean isPriority, boolean isAuto) {
        LogFileManager.writeLogFile(3, "onSpeechReserve() start", false);

        // Only the main user gets the notification. Every client records the reservation.
        if (m_controller.getUserInfo().isMainUser()) {
            LogFileManager.writeLogFile(2, getString(R.string.log_recv_msg_accept_speech_reserve_req, userId), false);
            dispNotification(getString(R.string.notification_speech_right), getString(R.string.reserve_accept_request, userName), "SpeechRight", -1, 1);
        }

        // The entry is appended without a duplicate check.
        m_reserveList.add(new ReserveData(userId, userName));
        listNotify(2, true, userId, userName, "");
    }

    /**
     * 発言の予約解除時に呼び出される
     *
     * @param option 1のときのみ通知を表示する
     * @param userId 予約を解除をしたユーザID
     */
    @Override
    public void onSpeechReserveCancel(int option, String userId) {
        LogFileManager.writeLogFile(3, "onSpeechReserveCancel() start", false);

        // Own state and the notification are handled only for this user's id. The reserve list
        // below is updated for any user.
        if (m_controller.getUserInfo().isMyId(userId)) {
            LogFileManager.writeLogFile(2, getString(R.string.log_recv_msg_cancel_speech_reserve_req), false);
            m_controller.getUserInfo().setSpeechReserve(false);

            if (option == 1) {
                dispNotification(getString(R.string.notification_speech_right), getString(R.string.reserve_cancel), "SpeechRight", -1, 1);

                //webinarではボタン状態を更新し、予約ダイアログを閉じる
                if (m_controller.isWebinarParticipant()) {
                    setOpReserveBtnState();
                    if (m_reserveDialog != null) {
                        deleteDialog(m_reserveDialog);
                        m_reserveDialog = null;
                    }
                }
            }
            m_handler.post(() -> {
                if (isFragmentActive(199))
                    m_lf.onChangeReserveState();
            });
        }
        // Only the first entry with this id is removed.
        for (int i = 0; i < m_reserveList.size(); i++) {
            if (m_reserveList.get(i).m_userID.equals(userId)) {
                m_reserveList.remove(i);
                break;
            }
        }
        listNotify(2, false, userId, null, null);
    }

    /**
     * 指名通知送信の結果を受け取ったときに呼び出される
     *
     * @param result 0:指名通知送信済
     *               1:指名したユーザが見つからない
     *               2:発言を許可していないユーザを指名
     *               3:既に発言中
     *               4:発言者数の上限
     */
    @Override
    public void onSpeechNominateResult(int result) {
        LogFileManager.writeLogFile(3, "onSpeechNominateResult() start", false);

        if (result == 0) {
            LogFileManager.writeLogFile(2, getString(R.string.log_recv_msg_speech_nominate), false);
        } else {
            LogFileManager.writeLogFile(0, getString(R.string.log_recv_msg_fail_nominate_speech, result), false);
        }

        switch (result) {
            case 0:   //指名通知送信済
                break;

            case 1: //指名したユーザが見つからない
                dispToast(getString(R.string.nominate_err_not_found_user), 0, 0);
                break;

            case 2: //発言を許可していないユーザを指名
                dispToast(getString(R.string.nominate_err_not_accept_request), 0, 0);
                break;

            case 3: //既に発言中
                dispToast(getString(R.string.nominate_err_speaker_now), 0, 0);
                break;

            case 4: //発言者数の上限
                dispToast(getString(R.string.nominate_err_speaker_max), 0, 0);
                break;

            default:
                break;
        }
    }

    /**
     * 発言権の通知を受け取ったときに呼び出される
     *
     * @param option 0:発言予約の許可、それ以外:指名
     */
    @Override
    public void onSpeechNominate(int option) {
        LogFileManager.writeLogFile(3, "onSpeechNominate() start", false);

        //自分が発言権をもらったと判断
        m_liveon.startSpeech();
        m_controller.getUserInfo().setSpeechRight(true);
        m_controller.getUserInfo().setSpeechReserve(false);

        m_handler.post(() -> {
            setOpReserveBtnState();
            if (m_reserveDialog != null) {
                deleteDialog(m_reserveDialog);
                m_reserveDialog = null;
            }
            if (m_ms != null) {
                m_ms.onChangeSpeechRight();
                if (m_controller.getShareInfo().isAvailableLocalViewExpansion())
                    onExpandSelfView();
            }
            if (isFragmentActive(198))
                m_set.onChangeSpeechRight();

            if (isFragmentActive(199))
                m_lf.onChangeSpeechRight();

            if (hasFrontAndBackCam()) changeOpMenuItemUsable("camera", true);

            //選択表示ボタンの表示を切り替える
            if (m_controller.getShareInfo().isAvailableScalingBtn())
                changeOpMenuItemUsable("selfview_scaling", true);

            if (isDocShareDrawAll()) dsCheckBtnState();
        });
        // Option 0 is a granted reservation. Option 2 is logged without a notification, and any
        // other option notifies as a nomination.
        if (option == 0) {
            LogFileManager.writeLogFile(2, getString(R.string.log_recv_msg_permit_speech_reserve_req), false);
            dispNotification(getString(R.string.notification_speech_right), getString(R.string.nominate_speech_granted), "SpeechRight", -1, 1);
        } else {
            LogFileManager.writeLogFile(2, getString(R.string.log_recv_msg_speech_was_nominated, option), false);
            if (option != 2) {
                dispNotification(getString(R.string.notification_speech_right), getString(R.string.speech_nominate), "SpeechRight", -1, 1);
            }
        }
        // The user type "S0" is passed for this user's own entry, the same as in onSpeechEnd.
        listNotify(0, true, m_controller.getUserInfo().getUserId(), m_controller.getUserInfo().getUserName(), "S0");
    }

    /**
     * 発言終了時に呼び出される
     */
    @Override
    public void onSpeechEnd() {
        LogFileManager.writeLogFile(3, "onSpeechEnd() start", false);
        m_liveon.stopSpeech();
        dispNotification(getString(R.string.notification_speech_right), getString(R.string.speech_cancel), "SpeechRight", -1, 1);
        m_controller.onSpeechEnd();

        m_handler.post(() -> {
            // Ending speech disables the camera and scaling menu items that onSpeechNominate
            // enabled.
            changeOpMenuItemUsable("camera", false);
            changeOpMenuItemUsable("selfview_scaling", false);

            // ズーム倍率を初期値に戻す
            setParam("VideoZoom", String.valueOf(1));

            // ステータス更新を行う
            setOpReserveBtnState();

            if (m_reserveDialog != null) {
                deleteDialog(m_reserveDialog);
                m_reserveDialog = null;
            }

            if (isFragmentActive(199))
                m_lf.onChangeSpeechRight();

            if (m_ms != null)
                m_ms.onChangeSpeechRight();

            if (isFragmentActive(198))
                m_set.onChangeSpeechRight();

            //描画モードになっているのであれば専用のポップアップを非表示
            if (isFragmentActive(105) && (m_controller.getShareInfo() != null)) {
                if (m_controller.getShareInfo().isAvailableDocShareDrawAll())
                    if (!m_controller.getShareInfo().isOperationRight())
                        hidePopupWindow(true);
            }

            if (m_dsf != null) m_dsf.onChangeSpeechRight();

            // 配信終了時にカメラ選択ダイアログを閉じる
            if (m_cameraListDialog != null) {
                m_cameraListDialog.dismiss();
                m_cameraListDialog = null;
            }
        });

        listNotify(0, false, m_controller.getUserInfo().getUserId(), m_controller.getUserInfo().getUserName(), "S0");

    }

	@Override
	public void onHold(final String senderId) {
		LogFileManager.writeLogFile(3, "onHold() start", false);

		//hold受信有効性チェック
		if (!m_controller.getShareInfo().isAvailableHold())
			return;

		LogFileManager.writeLogFile(2,
				getString(R.string.log_recv_msg_hold, senderId), false);

		m_handler.post(() -> {

			if (!m_controller.getLoginInfo().isEnter())
				return;
			//配信停止処理
			changeVideoMode(2);

			for (int index = 0; index < m_clientList.size(); index++) {
				if (!m_controller.getUserInfo().isMyId(m_clientList.get(index).m_userId)) {
					m_liveon.holdStatusHold(m_clientList.get(index).m_userId);
				}
			}

			changeReceptionOfAllVideoData(false);

			m_controller.getCallInfo().setHold(true);

			if (m_set != null)
				m_set.onCallHold();

			if (m_ms != null)
				m_ms.onCallHold();

			if (m_tb != null)
				m_tb.onCallHold();

			if (m_apf != null)
				m_apf.onCallHold();

			if (m_cameraListDialog != null) {
				m_cameraListDialog.dismiss();
				m_cameraListDialog = null;
			}
		});
	}

	@Override
	public void onHoldRelease(final String senderId) {
		LogFileManager.writeLogFile(3, "onHoldRelease() start", false);
		LogFileManager.writeLogFile(2,
				getString(R.string.log_recv_msg_hold_release, senderId), false);

		m_controller.getCallInfo().setHold(false);
		m_controller.getSettingInfo().setSelfViewOn(
				Boolean.parseBoolean(prefReader("Pref", "camera")));

		m_handler.post(() -> {

			if (!m_controller.getLoginInfo().isEnter())
				return;
			//セルフビュー
			if (m_controller.getSettingInfo().isSelfViewOn() && !m_isAppInTheBg)
				changeVideoMode(0);
			else
				changeVideoMode(1);

			m_maxVideoCnt = Integer.parseInt(prefReader("Pref", "dispVideoCnt"));

			//リモートビュー
			m_controller.getSettingInfo().setRemoteViewOn(
					Boolean.parseBoolean(prefReader("Pref", "video")));

			boolean isOn = m_controller.getSettingInfo().isRemoteViewOn();
			if (isOn && isFragmentActive(103)) {
				changeReceptionOfAllVideoData(true);
			} else {
				changeReceptionOfAllVideoData(false);
			}

			for (int index = 0; index < m_clientList.size(); index++) {
				if (!m_controller.getUserInfo().isMyId(m_clientList.get(index).m_userId)) {
					m_liveon.holdStatusRelease(m_clientList.get(index).m_userId);
				}
			}

			if (m_set != null)
				m_set.onCallHoldRelease();

			if (m_ms != null) {
				m_ms.onChangeSelfViewOn(m_controller.getSettingInfo().isSelfViewOn());
				m_ms.onChangeRemoteViewOn(m_controller.getSettingInfo().isRemoteViewOn());
				m_ms.onChangeMaxVideoCnt(m_maxVideoCnt);
				m_ms.onCallHoldRelease();
			}

			if (m_tb != null)
				m_tb.onCallHoldRelease();

			if (m_apf != null)
				m_apf.onCallHoldRelease();

		});
	}

	@Override
	public void onEndCall(final String senderId) {
		LogFileManager.writeLogFile(3, "onEndCall() start", false);
		LogFileManager.writeLogFile(2,
				getString(R.string.log_recv_msg_call_end, senderId), false);
		//リモート発言者が1人のときは終話受信を記録する
		if(m_speakerRemoteCnt == 1){
			m_isEndCallCome = true;
		}
	}

	@Override
	public void onWindowSync(final String senderId, String textStat,
			String docStat) {
		LogFileManager.writeLogFile(3, "onWindowSync() start", false);
		LogFileManager.writeLogFile(
				2,
				getString(R.string.log_recv_msg_window_sync, senderId, textStat,
						docStat), false);

		if (textStat.contains("1")) {
			if (!m_canUseTBinCall) {
				changeFragment(106);
				m_canUseTBinCall = true;

				m_handler.post(() -> {
					m_controller.getShareInfo().setStartedTextBox(true);
					View vv = m_lMenu.findViewWithTag("text");
					vv.setVisibility(View.VISIBLE);
				});
			}
		} else {
			if (m_canUseTBinCall) {
				m_canUseTBinCall = false;

				m_handler.post(() -> {
					//メニューについているバッジを消す
					dispNotifyBadgeOnMenu(106, false);

					m_controller.getShareInfo().setStartedTextBox(false);
					if (!m_controller.getShareInfo().isAvailableTextBox()) {
						View vv = m_lMenu.findViewWithTag("text");
						vv.setVisibility(View.GONE);
					}
				});

				closeFragment(106, 107);
			}
		}

		if (docStat.contains("2")) {
			if (!m_canUseDSinCall) {
				m_canUseDSinCall = true;

				m_handler.post(() -> {
					View vv = m_lMenu.findViewWithTag("doc");
					vv.setVisibility(View.VISIBLE);
				});

				if (m_isNonDispDocShare) {
					changeFragment(104);
				}
			}
		} else {
			if (m_canUseDSinCall) {
				m_canUseDSinCall = false;

				m_handler.post(() -> {
					if(isFragmentActive(104)) {
						m_dsf.quitDocShare();
					} else {
						m_controller.getShareInfo().initDocShareData();
						dsClearCacheDrawData();
					}

					if (!m_controller.getShareInfo().isAvailableDocShare()) {
						View vv = m_lMenu.findViewWithTag("doc");
						vv.setVisibility(View.GONE);
					}
				});

				closeFragment(104, 105);
			}
		}
	}

	@Override
	public void onVideoOutput(int fragmentId, Bitmap bmp) {
		//ビデオデータを無視する場合
		if (m_speakerList[fragmentId] == null || !isFragmentActive(103)
				|| !m_controller.getSettingInfo().isRemoteViewOn()
				|| m_controller.getCallInfo().isHold())
			return;

		//表示処理
		m_ms.onVideoOutput(m_speakerList[fragmentId].m_userId,
				m_speakerList[fragmentId].m_userName,
				m_speakerList[fragmentId].m_videoViewNum, bmp);

		//予約された拡大表示をメインスレッドで実行
		if (m_controller.getExpandReserveId() != null && m_controller.getReserveFragmentId() == -1 &&
				!isExpandUser(m_controller.getExpandReserveId()) && m_controller.getExpandReserveId().
				equals(m_speakerList[fragmentId].m_userId)) {
			m_handler.post(() -> {
					m_ms.expandView(m_controller.getExpandReserveId());
					m_controller.setExpandReserveId(null);
				});
		}
	}


	@Override
	public void onAudioInput(byte[] data) {
		if (!m_controller.getLoginInfo().isEnter())
			return;

		//カテゴリ1で発言権がない場合
		if (m_controller.getRoomInfo().getCategory() == 1 &&
			!m_controller.getUserInfo().isMainUser() &&
			!m_controller.getUserInfo().hasSpeechRight())
			return;

		//カテゴリ2で発言権がない場合
		if (m_controller.getRoomInfo().getCategory() == 2 &&
			!m_controller.getUserInfo().hasSpeechRightMany())
			return;

		if (AppModule.getBool(R.bool.DISABLE_AUDIO_BG) && m_isAppInTheBg)
			return;
		if (m_controller.isPhoneCall())
			return;

		//オーディオデータを送信
		if (m_controller.isMicOn() && !m_controller.getCallInfo().isHold()) {
			m_liveon.sendAudio(data);
		}

		//Bluetooth以外では以降の処理は不要
		if (m_controller.getAudioInfo().isBluetoothMode() == false) return;

		//条件に応じて無音データを再生
		if (m_controller.getRoomInfo().getCategory() == 0) {
			if (!m_controller.isSpeakerOn() || m_clientList.size() < 2)
				m_controller.playAudio(new byte[data.length]);
		} else if (m_controller.getRoomInfo().getCategory() == 1) {
			if (m_controller.getUserInfo().isMainUser() && m_speakerRemoteCnt == 0) {
				m_controller.playAudio(new byte[data.length]);
			} else if (m_controller.getUserInfo().hasSpeechRight() && m_speakerRemoteCnt == 0) {

				for (SpeakerData speaker : m_speakerList) {
					if (speaker == null)
						continue;

					if (speaker.m_videoViewNum == (m_speakerList.length - 1)) {
						return;
					}
				}

				m_controller.playAudio(new byte[data.length]);
			}
		} else  {
			if ((!m_controller.isSpeakerOn()) || (m_manySpeakerIdList.size() == 0)) {
				m_controller.playAudio(new byte[data.length]);
			}
		}
	}


	@Override
	public void onAudioOutput(byte[] data) {
		if (AppModule.getBool(R.bool.DISABLE_AUDIO_BG) && m_isAppInTheBg)
			return;

		if (!m_controller.isSpeakerOn() || m_controller.getCallInfo().isHold() ||
				m_controller.isPhoneCall())
			return;

		//再生
		m_controller.playAudio(data);
	}


	@Override
	public void onDocShareData(String message) {
		EventParseSet epc = new EventParseSet();
		m_docShareEvent = epc.parseSet(message);
		DocShareAnalyze analyzer = new DocShareAnalyze(this, m_controller);
		analyzer.analyzeEvent(m_docShareEvent);

		m_docShareEvent = epc.clearEventKey(m_docShareEvent);
	}

	@Override
	public void onDocShareStartResult(int code) {
		LogFileManager.writeLogFile(3, "onDocShareStartResult() start", false);
		LogFileManager.writeLogFile(2, getString(R.string.log_menu_ds_icon_tapped), false);
		switch (code) {
		case 0:
			LogFileManager.writeLogFile(2, getString(R.string.log_recv_msg_success_start_ds), false);
			break;
		default:
			LogFileManager.writeLogFile(0, getString(R.string.log_recv_msg_fail_start_ds,code), false);
			break;
		}
		switch (code) {
		case 0:
			m_controller.getShareInfo().setOperationRightStat(true);

			getDocShareDefaultURL();
			sendDocShareData("WEBESCORT");
			changeFragment(104);
			break;
		case 1:
			if (m_controller.getShareInfo().isOperationRight()) {
				if (m_controller.getShareInfo().getURL() != null) {
					changeFragment(104);
				} else {
					sendDocShareData("WEBESCORT_REQUEST");
					LogFileManager.writeLogFile(2, getString(R.string.log_ds_sent_request), false);
				}
			} else {
				// 自分が操作権限を持っていないとき

				if (m_controller.isWebinarParticipant()) {
					//ウェビナーの参加者の場合はドキュメント共有画面を開く
					changeFragment(104);

				}

				sendDocShareData("WEBESCORT_REQUEST");
				LogFileManager.writeLogFile(2, getString(R.string.log_ds_sent_request), false);
			}
			break;
		case 2:
			if (m_controller.getShareInfo() != null
					&& m_controller.getShareInfo().isStartedDocShare()) {
				// ドキュメント共有開始済みの時の処理

				if (m_controller.isWebinarParticipant()) {
					//ウェビナーの参加者の場合

					changeFragment(104);
				}

				sendDocShareData("WEBESCORT_REQUEST");
				LogFileManager.writeLogFile(2, getString(R.string.log_ds_sent_request), false);
			} else {
				dispToast(getString(R.string.doc_share_no_authority), 0, 0);
			}
			break;
		}
	}

	@Override
	public void onDocShareStart(String name, String senderId) {
		LogFileManager.writeLogFile(3, "onDocShareStart() start", false);
		LogFileManager.writeLogFile(2, getString(R.string.log_recv_msg_ds_was_started, name), false);
		m_controller.getShareInfo().setStartedDocShare(true);
	}

	@Override
	public void onDocShareStop() {
		LogFileManager.writeLogFile(3, "onDocShareStop() start", false);
		LogFileManager.writeLogFile(2, getString(R.string.log_recv_msg_ds_was_stopped), false);
		//ドキュメント共有画面表示時の処理
		if(isFragmentActive(104)){
			m_dsf.quitDocShare();
		}else{//非表示時の処理
			m_controller.getShareInfo().initDocShareData();
			dsClearCacheDrawData();
			DocShareFileManager.deleteTmpFileAll();
		}
		closeFragment(104, 105);
		if(!m_controller.getShareInfo().isStartedDocShare() && m_controller.getRoomInfo().getCategory() == 1
				&& !m_controller.getShareInfo().isAvailableDocShare()){
			m_handler.post(() -> {
				View vv = m_lMenu.findViewWithTag("doc");
				vv.setVisibility(View.GONE);
			});

		}
	}

	@Override
	public void onAPShareStart(short apShareSessionID, short reserve1,
								   short width, short height, short left, short top,
								   short right, short bottom, String userID,
								   String userName, String operatorID, String operatorName) {
		//コントローラ側処理
		m_controller.onAPShareStart(apShareSessionID, reserve1,
									width, height, left, top, right, bottom,
									userID, userName, operatorID, operatorName, m_isWiFi);
	}

	@Override
	public void onAPShareKeyFrame(short left, short top, short right, short bottom) {
		LogFileManager.writeLogFile(3, "onAPShareKeyFrame() start", false);

		if (!m_controller.getLoginInfo().isEnter())
			return;

		if (m_controller.getAPShareInfo().isAPShareReceive()) {
			LogFileManager.writeLogFile(2, getString(R.string.log_recv_msg_as_key_frame_receive, left, top, right, bottom), false);
			m_apf.apShareResize(left, top, right, bottom);
		}
	}

	@Override
	public void onAPShareResize(short left, short top, short right, short bottom) {
		if (!m_controller.getLoginInfo().isEnter())
			return;

		if (m_controller.getAPShareInfo().isAPShareReceive())
			m_apf.apShareResize(left, top, right, bottom);
	}

	@Override
	public void onAPShareRect(short left, short top, short right, short bottom,
									int[] colors, int rect) {
		if (!m_controller.getLoginInfo().isEnter())
			return;

		if (m_controller.getAPShareInfo().isAPShareReceive())
			m_apf.apShareRect(left, top, right, bottom, colors, rect);
	}

	@Override
	public void onAPShareStop(int reason, String senderId, String senderName) {
		//コントローラ側処理
		m_controller.onAPShareStop(reason, senderId, senderName);
	}

	@Override
	public void onAPShareControlChange(String requester, String controlFlag) {
		//操作権限通知受信
		m_controller.onAPShareControlChange(requester,controlFlag);
	}

	@Override
	public void onASStartPermit(int requestId) {
		//開始可の通知
		m_controller.onASStartPermit(requestId);
	}

	@Override
	public void onASStartRefuse(int requestId) {
		//開始不可の通知
		m_controller.onASStartRefuse(requestId);
	}

	@Override
	public void onASControlReq(int requestId, String applicantId, String applicantName) {
		//操作権限要求に自動で応答する
		LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_recv_msg_as_request_control), false);
		m_liveon.sendAPShareControlRes(1,applicantId,applicantName);
	}

	@Override
	public void onRecvFreeMessage(final int msgId, final String senderId) {
		LogFileManager.writeLogFile(3, "onRecvFreeMessage() start", false);

		if (!m_controller.getLoginInfo().isEnter())
			return;
		//アンケートの問い合わせ
		if(msgId == Define.FreeMSG.CMD_SINGLE_WIN_INQUIRE) {
			LogFileManager.writeLogFile(2, getString(R.string.log_recv_fm_single_win_inquire,senderId), false);
			if (m_quesShareInfo.getQuesMode() == 1) {
				if (m_quesShareInfo.getParticipantNum() != 0){
					for (int i = 0; i < m_quesShareInfo.getParticipantNum(); i++) {
						if (m_quesShareInfo.getIdFromParticipant(i).equals(senderId)) {
							if (m_quesShareInfo.isAnswerFromParticipant(i)) {
								break;
							} else {
								startQuestionnaire(senderId, m_quesShareInfo.getQuestion(), m_quesShareInfo.isAnonymous(),
										m_quesShareInfo.isMultiSelect(), m_quesShareInfo.getChoiceArray());
								break;
							}
						} else {
							if (i == m_quesShareInfo.getParticipantNum() - 1)
								startQuestionnaire(senderId, m_quesShareInfo.getQuestion(), m_quesShareInfo.isAnonymous(),
										m_quesShareInfo.isMultiSelect(), m_quesShareInfo.getChoiceArray());
						}
					}
				}else{
					startQuestionnaire(senderId, m_quesShareInfo.getQuestion(), m_quesShareInfo.isAnonymous(),
							m_quesShareInfo.isMultiSelect(), m_quesShareInfo.getChoiceArray());
				}

			}
		}
		//受信したフリーメッセージをコントローラへ通知
		for (SpeakerData speaker : m_speakerList) {
			if (speaker == null)
				continue;

			if (speaker.m_userId.equals(senderId)) {
				String dispName = speaker.m_userName;

				m_controller.onReceiveFreeMessage(msgId, senderId, dispName);
				break;
			}
		}
	}


	@Override
	public void onRecvFreeMessageData(int msgId, String senderId, int length,
			String msgData) {
		LogFileManager.writeLogFile(3, "onRecvFreeMessageData() start", false);

		if (msgId == Define.FreeMSG.CMD_MANY_MTG_SPEAKER_START) {
			//指定発言者追加
			LogFileManager.writeLogFile(2, getString(R.string.log_recv_fm_many_mtg_speaker_info, senderId), false);
			m_manySpeakerIdList.add(senderId);

			for (SpeakerData speaker : m_speakerList) {
				if (speaker == null)
					continue;

				if (senderId.equals(speaker.m_userId)) {
					int viewNum = speaker.m_videoViewNum;
					if (m_lf != null) {
						m_lf.updateManySpeakerList(m_manySpeakerIdList);
						listNotify(0, true, speaker.m_userId, speaker.m_userName, speaker.m_userType);
						listNotify(10, true, "", "", "");
					}
					if (m_ms != null)
						m_ms.onChangeManySpeaker(viewNum, true);

					break;
				}
			}

		} else if ( (msgId == Define.FreeMSG.CMD_REMOTESTG_LIST_REQ) || (msgId == Define.FreeMSG.CMD_REMOTESTG_CHANGE_REQ) ) {
			//遠隔設定の受信
			if (!m_controller.getLoginInfo().isEnter())
				return;

			RemoteSetting rs = RemoteSetting.getInstance();
			rs.scenarioRemoteSetting(msgId, senderId, length, msgData, this);

		} else if (msgId == Define.FreeMSG.CMD_WEBINAR_WIN_SYNC) {
			LogFileManager.writeLogFile(2, getString(R.string.log_recv_fm_webinar_win_sync, msgData), false);
			//ウェビナーのwindowsync
			m_controller.analyzeWebinarLayout(msgData);
		} else if (msgId == Define.FreeMSG.CMD_DISPCONTROL_REQ) {
			//遠隔操作要求
			Map<String, String> map = m_controller.parseRemoteOperationMsg(senderId, length, msgData);
			if(map == null){
				return;
			}
			else if(map.isEmpty()){
				if(m_isAppInTheBg) {
					m_liveon.sendFreeMessageData(Define.FreeMSG.CMD_DISPCONTROL_RES, senderId, -2, "");
				}
				else{
					m_liveon.sendFreeMessageData(Define.FreeMSG.CMD_DISPCONTROL_RES,senderId,-1,"");
				}
			}
			else if(m_isAppInTheBg){
				//バックグラウンド時は遠隔操作を予約しておく
				m_changedFragmentWhileAppInBg = -1;
				m_controller.setReserveFragmentId(Integer.parseInt(map.get("#ACTIVE")));
				m_controller.setExpandReserveId(map.get("#DETAIL"));
				m_liveon.sendFreeMessageData(Define.FreeMSG.CMD_DISPCONTROL_RES,senderId, -2,"");
			}
			else if(switchAndExpandView(Integer.parseInt(map.get("#ACTIVE")),map.get("#DETAIL"),false)){
				m_liveon.sendFreeMessageData(Define.FreeMSG.CMD_DISPCONTROL_RES,senderId,0,"");
			}
			else{
				m_liveon.sendFreeMessageData(Define.FreeMSG.CMD_DISPCONTROL_RES,senderId,-1,"");
			}
		}


	}

    @Override
    public void onRecvQuestionnaireStart(final String ownerId, final String question,
                                         boolean anonymous, boolean multiSelect,
                                         int choiceNum, String[] choices) {
        LogFileManager.writeLogFile(3, "onRecvQuestionnaireStart() start", false);
        // The whole start runs as one posted task, so setting the questionnaire, showing it and
        // setting the mode happen in order on the handler thread.
        m_handler.post(() -> {
            if (!m_controller.getLoginInfo().isEnter()) {
                return;
            }
            LogFileManager.writeLogFile(2,
                    getString(R.string.log_recv_fm_question_was_started, ownerId), false);
            // The question menu item is switched here only for user type 2 or when questions are
            // not otherwise available. The stop handler hides it under the same condition.
            if (m_controller.getCallInfo().getUserType() == 2 ||
                    !m_controller.getShareInfo().isAvailableQuestion()) {
                m_lMenu.findViewWithTag("question").setVisibility(View.VISIBLE);
            }
            m_quesShareInfo.setQuestionnaire(ownerId, question, anonymous, multiSelect, choiceNum, choices);
            forcedIndication(111);
            receivedQuestionnaire(m_controller.getUserInfo().getOwnerId(), m_controller.getUserInfo().getUserId());
            // Mode 3 is set last, after the fragment and the participation report, so a stop that
            // arrives in between does not raise the closing notice.
            m_quesShareInfo.setQuesMode(3);
        });
    }

    @Override
    public void onRecvQuestionnaireStop(final String userID) {
        LogFileManager.writeLogFile(3, "onRecvQuestionnaireStop() start", false);
        if (!m_controller.getLoginInfo().isEnter()) return;
        LogFileManager.writeLogFile(2,
                getString(R.string.log_recv_fm_question_was_stopped, userID), false);
        // A stop carrying our own ID is ignored, so the sender's own view and menu stay as they
        // are.
        if (!m_controller.getUserInfo().isMyId(userID)) {
            m_quesShareInfo.resetQuestionnaire();
            // The flag must be set before closeFragment so the fragment sees the close as coming
            // from the sender.
            if (isFragmentActive(111)) {
                m_qf.m_isQuestionClose = true;
            }
            closeFragment(111, -1);
            // Mode 3 is set only after a received questionnaire has been fully shown. The closing
            // notice therefore appears only when a questionnaire was actually on screen here, and
            // it must be checked before the mode is reset below.
            if (m_quesShareInfo.getQuesMode() == 3) {
                dispNotification(getString(R.string.question_close_response),
                        getString(R.string.question_response_close),
                        "Questionnaire", -1, 1);
            }
            if (m_controller.getCallInfo().getUserType() == 2 ||
                    !m_controller.getShareInfo().isAvailableQuestion()) {
                m_handler.post(() -> m_lMenu.findViewWithTag("question").setVisibility(View.GONE));
            }
            m_quesShareInfo.setQuesMode(0);
        }
    }

    @Override
    public void onRecvQuestionnaireAnswer(final String userID, int choiceNum, String choice) {
        LogFileManager.writeLogFile(3, "onRecvQuestionnaireAnswer() start", false);
        LogFileManager.writeLogFile(2,
                getString(R.string.log_recv_fm_accept_question_answer, userID), false);
        // Each answer character is a one-based choice digit. For example, with 3 choices,
        // choiceNum 2 and choice "13", answer becomes {true, false, true}. The array is built
        // here, before posting, so the posted task gets a finished array.
        boolean[] answer = new boolean[m_quesShareInfo.getChoiceNum()];
        // Reads no more than choiceNum characters and no more than choice holds. A negative
        // choiceNum or a null choice reads nothing and leaves every entry false.
        int count = Math.min(Math.max(choiceNum, 0), choice == null ? 0 : choice.length());
        for (int i = 0; i < count; i++) {
            // Character.digit returns -1 for a non-digit, so the index becomes -2. The range check
            // below then drops it, along with "0" and any digit above the choice count.
            int index = Character.digit(choice.charAt(i), 10) - 1;
            if (index >= 0 && index < answer.length) {
                answer[index] = true;
            }
        }
        m_handler.post(() -> {
            if (!m_controller.getLoginInfo().isEnter()) return;
            m_quesShareInfo.updateByAnswer(userID, answer);
            if (isFragmentActive(111)) {
                m_qf.updateResultView();
            } else {
                dispNotifyBadgeOnMenu(111, true);
            }
        });
    }

    @Override
    public void onRecvQuestionnaireReceived(final String userID) {
        LogFileManager.writeLogFile(3, "onRecvQuestionnaireReceived() start", false);
        LogFileManager.writeLogFile(2,
                getString(R.string.log_recv_fm_receive_question_notification, userID), false);
        // Stays empty when no client matches userID. The name lookup runs on the calling thread,
        // and a final copy is handed to the posted task.
        String user = "";
        for (int i = 0; i < m_clientList.size(); i++) {
            if (m_clientList.get(i).m_userId.equals(userID)) {
                user = m_clientList.get(i).m_userName;
                break;
            }
        }
        final String finalUser = user;
        m_handler.post(() -> {
            m_quesShareInfo.updateByParticipation(userID, finalUser);
            if (isFragmentActive(111)) {
                m_qf.updateResponseView();
            }
        });
    }

    @Override
    public void onManyMtgCmdStartRes(int result, int type, final String userID, final String userName) {
        LogFileManager.writeLogFile(3, "onManyMtgCmdStartRes() start", false);
        switch (result) {
            case 0:
                this.m_controller.setMicOn(true);
                this.m_controller.getUserInfo().setSpeechRightMany(true);
                dispToast(getString(R.string.many_mtg_start_speaking), 0, 0);
                m_handler.post(() -> {
                    ((ImageView) m_lOpMenuBase.findViewById(R.id.mic)).setImageResource(R.drawable.many_speaker_on);
                    if(this.m_controller.getShareInfo().isAvailableScalingBtn()) {
                        changeOpMenuItemUsable("selfview_scaling", true);
                    }
                });
                // While speaking, the frame rate is taken from the controller's limited rate. The
                // stop path uses getFrameRate() instead.
                setFrameRate(m_controller.checkFrameRateLimited(m_controller.getLimitedFrameRate()), true);
                if (m_ms != null) {
                    m_ms.onChangeSpeechRightMany();
                    if (this.m_controller.getShareInfo().isAvailableLocalViewExpansion()) {
                        onExpandSelfView();
                    }
                }
                if (m_lf != null) {
                    listNotify(0, true, userID, userName, "S0");
                }
                // Only when the mic change came from a remote setting is a reply owed. The success
                // and failure paths both answer it.
                if (m_manyMtgChangeMic) {
                    respondToRemoteSettingUpdate();
                }
                break;
            default:
                // Result 3 is the only failure that shows a toast. Every non-zero result is
                // logged.
                if (result == 3) {
                    dispToast(getString(R.string.many_mtg_limit_error), 0, 0);
                }
                LogFileManager.writeLogFile(0,
                        getString(R.string.log_recv_msg_many_mtg_fail_start_speech, result), false);
                if (m_manyMtgChangeMic) {
                    // The start failed, so "#MICONOFF" is removed from the success map before
                    // answering. The remote-setting response then does not report the mic change
                    // as done.
                    Map<String, String> current = RemoteSetting.getInstance().getSuccessMap();
                    current.remove("#MICONOFF");
                    RemoteSetting.getInstance().setSuccessMap(current);
                    respondToRemoteSettingUpdate();
                }
                break;
        }
    }

    @Override
    public void onManyMtgCmdStart(int result, int type, String userID, String userName) {
        LogFileManager.writeLogFile(3, "onManyMtgCmdStart() start", false);
        if (result == 0) {
            LogFileManager.writeLogFile(2,
                    getString(R.string.log_recv_msg_many_mtg_start_speech, userID, userName), false);
            // Our own start is handled by onManyMtgCmdStartRes, so only other users are tracked
            // here.
            if (m_controller.getUserInfo().isMyId(userID)) {
                return;
            }
            // The ID is added even if no SpeakerData matches. In that case only the list changes,
            // and the list fragment and main screen are not told.
            m_manySpeakerIdList.add(userID);
            for (SpeakerData sp : m_speakerList) {
                if (sp != null && userID.equals(sp.m_userId)) {
                    int viewNo = sp.m_videoViewNum;
                    if (m_lf != null) {
                        m_lf.updateManySpeakerList(m_manySpeakerIdList);
                        listNotify(0, true, sp.m_userId, sp.m_userName, sp.m_userType);
                        listNotify(10, true, "", "", "");
                    }
                    if (m_ms != null) {
                        m_ms.onChangeManySpeaker(viewNo, true);
                    }
                    break;
                }
            }
        } else {
            LogFileManager.writeLogFile(0,
                    getString(R.string.log_recv_msg_many_mtg_fail_start_speech, result), false);
        }
    }

    @Override
    public void onManyMtgCmdStop(int result, int type, String userID, String userName) {
        LogFileManager.writeLogFile(3, "onManyMtgCmdStop() start", false);
        if (result == 0) {
            LogFileManager.writeLogFile(2,
                    getString(R.string.log_recv_msg_many_mtg_stop_speech, userID, userName), false);
            if (m_controller.getUserInfo().isMyId(userID)) {
                m_controller.setMicOn(false);
                m_controller.getUserInfo().setSpeechRightMany(false);
                dispToast(getString(R.string.many_mtg_stop_speaking), 0, 0);
                m_handler.post(() -> {
                    ((ImageView) m_lOpMenuBase.findViewById(R.id.mic)).setImageResource(R.drawable.many_speaker_off);
                    changeOpMenuItemUsable("selfview_scaling", false);
                });
                setFrameRate(m_controller.checkFrameRateLimited(getFrameRate()), false);
                if (m_ms != null) {
                    m_ms.onChangeSpeechRightMany();
                }
                if (m_lf != null) {
                    listNotify(0, false, userID, userName, "S0");
                }
                if (m_manyMtgChangeMic) {
                    respondToRemoteSettingUpdate();
                }
            } else {
                // Only IDs recorded by onManyMtgCmdStart are handled. A stop for an unknown user
                // changes nothing.
                if (m_manySpeakerIdList.contains(userID)) {
                    m_manySpeakerIdList.remove(userID);
                    for (SpeakerData sp : m_speakerList) {
                        if (sp != null && userID.equals(sp.m_userId)) {
                            int viewNo = sp.m_videoViewNum;
                            if (m_lf != null) {
                                m_lf.updateManySpeakerList(m_manySpeakerIdList);
                                listNotify(0, false, sp.m_userId, sp.m_userName, sp.m_userType);
                                listNotify(10, false, "", "", "");
                            }
                            if (m_ms != null) {
                                m_ms.onChangeManySpeaker(viewNo, false);
                            }
                            break;
                        }
                    }
                }
            }
        } else {
            // A failed stop is acted on only for our own ID. Failures for other users are dropped
            // without a log.
            if (m_controller.getUserInfo().isMyId(userID)) {
                LogFileManager.writeLogFile(0,
                        getString(R.string.log_recv_msg_many_mtg_fail_stop_speech, result), false);
                if (m_manyMtgChangeMic) {
                    Map<String, String> current = RemoteSetting.getInstance().getSuccessMap();
                    current.remove("#MICONOFF");
                    RemoteSetting.getInstance().setSuccessMap(current);
                    respondToRemoteSettingUpdate();
                }
            }
        }
    }

    @Override
    public void onError(int errorCode, int status, final String msg) {
        LogFileManager.writeLogFile(3, "onError() start", false);
        // In the background with background audio disabled, re-entry is not attempted now. It is
        // reserved through the login info instead.
        if (m_isAppInTheBg && AppModule.getBool(R.bool.DISABLE_AUDIO_BG)) {
            m_controller.getLoginInfo().setReserveReEntry(true);
        } else {
            LogFileManager.writeLogFile(2,
                    getString(R.string.log_disconnect_network, errorCode), false);
            reEntry();
        }
    }

    @Override
    public void onHoldStatusHold(String userID) {
    }

    @Override
    public void onHoldStatusRelease(String userID) {
    }

    @Override
    public void onTextBoxData(String value) {
        LogFileManager.writeLogFile(3, "onTextBoxData() start", false);
        String cmd;
        String userId = null;
        String userName = null;
        final String userName2;
        String endLine;

        // The offset 6 skips "Type" plus the following ": ". For example, "Type:
        // TEXTBOXMESSAGE\r\n" yields "TEXTBOXMESSAGE".
        int tmpIndex = value.indexOf("Type");
        endLine = value.substring(tmpIndex + 6, value.indexOf("\r\n", tmpIndex));

        if ("TEXTBOXMESSAGE".equals(endLine)) {
            // The header is everything before "Message". Each header line is "key: value", so
            // values start two characters after the colon.
            cmd = value.substring(0, value.indexOf("Message"));
            String[] items = cmd.split("\r\n");
            for (String item : items) {
                int index = item.indexOf(":");
                // Header parsing stops at the first line without a colon. Keys after it are not
                // read.
                if (index == -1) {
                    break;
                }
                int len = item.length();
                String key = item.substring(0, index);
                String val;
                if ("SrceUserID".equals(key)) {
                    val = item.substring(index + 2, len);
                    userId = val;
                } else if ("SrceUserName".equals(key)) {
                    val = item.substring(index + 2, len);
                    userName = val;
                }
            }
            LogFileManager.writeLogFile(2,
                    getString(R.string.log_recv_msg_recv_tb_msg, userId), false);
            userName2 = userName;
            // The rest starts at "Message". The text runs from two characters after its first
            // colon and drops the last four characters. For example, "Message: hi" followed by
            // four trailing characters gives "hi".
            cmd = value.substring(cmd.length());
            endLine = cmd.substring(cmd.indexOf(":") + 2, cmd.length() - 4);
            final String msg = endLine;
            registerAndPostTBData(userId, userName2, msg);
            runOnUiThread(() -> {
                if (!m_controller.getLoginInfo().isEnter()) {
                    return;
                }
                if (!isFragmentActive(106)) {
                    // When the text box already exists, or for webinar participants, the user gets
                    // a toast and a menu badge. Otherwise the text box indication is forced.
                    if (m_tb != null || m_controller.isWebinarParticipant()) {
                        dispToast(getString(m_controller.isWebinarParticipant() ? R.string.webinar_chat_update
                                : R.string.text_box_update), 1, 0);
                        m_handler.post(() -> dispNotifyBadgeOnMenu(106, true));
                    } else {
                        forcedIndication(106);
                    }
                }
                if (m_isAppInTheBg) {
                    String input = String.format("%s:%s", userName2, msg);
                    dispNotification(getString(m_controller.isWebinarParticipant() ? R.string.webinar_menu_btn_chat
                            : R.string.menu_btn_text_box), input, "TextBox", 106, 1);
                }
                // History is written whenever the count is a multiple of 10 (10, 20, ...), and
                // also at 0.
                if (m_tbDataArray.size() % 10 == 0) {
                    writeTextBoxHistory();
                }
            });
        } else {
            // Any type other than TEXTBOXMESSAGE forces the text box indication. In the background
            // it also clears the reserved expand and fragment IDs.
            if (!isFragmentActive(106)) {
                forcedIndication(106);
            }
            if (m_isAppInTheBg) {
                m_controller.setExpandReserveId(null);
                m_controller.setReserveFragmentId(-1);
            }
        }
    }

    @Override
    public void onMessage(String value) {
        LogFileManager.writeLogFile(3, "onMessage() start", false);
        // Same framing as onTextBoxData, except the sender ID comes from the "UserID" key, not
        // "SrceUserID".
        String cmd = value.substring(0, value.indexOf("Message"));
        String[] items = cmd.split("\r\n");
        String userId = null;
        String userName = null;
        for (String item : items) {
            final int index = item.indexOf(":");
            if (index == -1) {
                continue;
            }
            final int len = item.length();
            String val;
            String key = item.substring(0, index);
            switch (key) {
                case "UserID":
                    val = item.substring(index + 2, len);
                    userId = val;
                    break;
                case "SrceUserName":
                    val = item.substring(index + 2, len);
                    userName = val;
                    break;
                default:
                    break;
            }
        }
        LogFileManager.writeLogFile(2,
                getString(R.string.log_recv_msg_recv_message, userId), false);
        cmd = value.substring(cmd.length());
        // Drops the two characters after the colon and the final four characters, as in
        // onTextBoxData.
        cmd = cmd.substring(cmd.indexOf(":") + 2, cmd.length() - 4);
        final TBMsgData data = new TBMsgData(userId, userName, cmd, makeTime());
        m_handler.post(() -> {
            if (!m_controller.getLoginInfo().isEnter()) {
                return;
            }
            // Inserting at index 0 keeps the newest message first.
            m_msgDataArray.add(0, data);
            if (isFragmentActive(108)) {
                m_msg.notifyChange();
            } else {
                dispNotifyBadgeOnMenu(108, true);
                dispToast(getString(R.string.text_box_receive_msg), 1, 0);
                // The message menu item is made visible only when messages are not otherwise
                // available, so an incoming message can still be reached.
                if (!m_controller.getShareInfo().isAvailableMessage()) {
                    m_lMenu.findViewById(R.id.message).setVisibility(View.VISIBLE);
                }
            }
            if (m_isAppInTheBg) {
                String msg = String.format("%s:%s", data.m_userName, data.m_msg);
                dispNotification(getString(R.string.menu_btn_message), msg, "Message", 108, 1);
            }
        });
    }

    @Override
    public void onWBData(String data) {
    }

    @Override
    public void onWBBinaryData(byte[] data, int tag) {
    }

    @Override
    public void onDebug(String message) {
    }

    @Override
    public void onLiveOnLog(int logLevel, String content) {
        LogFileManager.writeLogFile(logLevel, content, true);
    }

    @Override
    public void onManyMtgCmdListRes(int result, int commandType, String[] userIDList, String[] userNameList) {
    }

    @Override
    public void onDSAnalyzeEvent(int errorCode) {
    }

    @Override
    public void onNotification(int category, int value, String info) {
        m_controller.onNotification(category, value, info);
    }

    /**
     * Grows or shrinks one dimension of a view over 300 ms. Width changes in MODE_LANDSCAPE and
     * height in any other mode.
     */
    private class ResizeAnimation extends Animation {
        static final int MODE_LANDSCAPE = 0;
        static final int MODE_PORTRAIT = 1;
        static final long DEFAULT_DURATION = 300;
        private View m_view;
        private final int m_addSize;
        private int m_startSize;
        private int m_mode;

        public ResizeAnimation(View view, int addSize, int startSize, int mode) {
            m_view = view;
            m_addSize = addSize;
            m_startSize = startSize;
            m_mode = mode;
            setDuration(DEFAULT_DURATION);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            if (m_mode == MODE_LANDSCAPE) {
                // Size = start + add * t. For example, start 200, add 100 and t 0.5 give 250. A
                // negative addSize shrinks the view.
                m_view.getLayoutParams().width = (int) (m_startSize + m_addSize * interpolatedTime);
            } else {
                m_view.getLayoutParams().height = (int) (m_startSize + m_addSize * interpolatedTime);
            }
            // Changing the layout params alone does not resize the view. requestLayout makes each
            // frame take effect.
            m_view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        /**
         * Returns true because each frame changes the view's layout bounds, not just how it is
         * drawn.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * UNKNOWN counts as slow. Types not listed here, such as LTE, return false.
     */
    private boolean isSlowMobileNetwork(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN: //ネットワーク種別 不明
            case TelephonyManager.NETWORK_TYPE_1xRTT: //ネットワーク種別 1xRTT
            case TelephonyManager.NETWORK_TYPE_CDMA: //ネットワーク種別 CDMA
            case TelephonyManager.NETWORK_TYPE_EDGE: //ネットワーク種別 EDGE
            case TelephonyManager.NETWORK_TYPE_EHRPD: //ネットワーク種別 eHRPD
            case TelephonyManager.NETWORK_TYPE_EVDO_0: //ネットワーク種別 EVDO rev.0
            case TelephonyManager.NETWORK_TYPE_EVDO_A: //ネットワーク種別 EVDO rev.A
            case TelephonyManager.NETWORK_TYPE_EVDO_B: //ネットワーク種別 EVDO rev.B:
            case TelephonyManager.NETWORK_TYPE_GPRS: //ネットワーク種別 GPRS
            case TelephonyManager.NETWORK_TYPE_HSPA: //ネットワーク種別 HSPA
            case TelephonyManager.NETWORK_TYPE_HSPAP: //ネットワーク種別 HSPA+
            case TelephonyManager.NETWORK_TYPE_HSDPA: //ネットワーク種別 HSDPA
            case TelephonyManager.NETWORK_TYPE_HSUPA: //ネットワーク種別 HSUPA
                return true;
            case TelephonyManager.NETWORK_TYPE_IDEN: //ネットワーク種別 iDen
            case TelephonyManager.NETWORK_TYPE_UMTS: //ネットワーク種別 UMTS
                return true;
        }
        return false;
    }

}
