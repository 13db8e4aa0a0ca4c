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
import jp.ne.melriro.data.devices.CameraView;
import jp.ne.melriro.data.monitor.CollaboAppReceiver;
import jp.ne.melriro.data.monitor.DeviceMonitor;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.domain.utils.PermissionUtils;
import jp.ne.melriro.presentation.controller.ActivityController;
import jp.ne.melriro.presentation.controller.ActivityInterface;
import jp.ne.melriro.presentation.views.FunctionMenuLayout;
import jp.ne.melriro.presentation.views.PopupWindow;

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
    public static int s_width;                                      // 端末幅
    public static int s_height;                                     // 端末高

    private FrameLayout m_fBaseView = null;
    private CameraView m_cameraView = null;
    private LinearLayout m_lMenu = null;
    private LinearLayout m_lContents = null;
    private FrameLayout m_fMenuIcon = null;
    private LinearLayout m_lOpMenuBase = null;
    private PopupWindow m_fPopup = null;
    private LinearLayout m_lPopupContent = null;
    private FunctionMenuLayout m_lFuncMenu = null;
    private LinearLayout m_lModalBaseView = null;
    private ImageButton m_ibAPShareStopBtn = null;
    private FragmentManager m_fm = null;
    private Receiver m_receiver = null;
    private CollaboAppReceiver m_caReceiver = null;
    private IntentFilter m_iFilter = null;                      // レシーバ用フィルター
    private SensorManager m_manager = null;                     // 近接センサ制御
    private SensorEventListener m_sListener = null;             // 近接センサ制御
    private DeviceMonitor m_deviceMonitor = null;               // ボリューム制御等監視クラス
    private Snackbar m_snackbar = null;
    private AlertDialog m_audioErrDialog = null;                 // マイク生成エラーダイアログ
    private AlertDialog m_cameraErrDialog = null;
    /**
     * 情報表示ダイアログ
     */
    private AlertDialog m_infoDialog = null;
    private String m_infoDialogTargetUser = null;
    private AlertDialog m_errDialog = null;                      // エラー表示ダイアログ
    private Dialog m_hintDialog = null;                          // ヒント表示ダイアログ
    private AlertDialog m_statusDialog = null;                   // 接続状況表示ダイアログ
    private AlertDialog m_remoteSettingDialog = null;            // 雲台設定表示ダイアログ
    private AlertDialog m_restartErrDialog = null;               // マイク再取得エラーダイアログ
    private AlertDialog m_apShareDialog = null;                  // APシェア中ダイアログ
    private AlertDialog m_apShareStopDialog = null;              // APシェアストップダイアログ
    private AlertDialog m_cameraListDialog = null;               // カメラリストダイアログ
    private AlertDialog m_reserveDialog = null;                  // 予約ダイアログ
    private AlertDialog m_btConnectErrDialog = null;             // ブルートゥース接続エラーダイアログ
    private AlertDialog m_phoneDialog = null;                    // 電話状態ダイアログ
    private Handler m_handler = null;                            // メインスレッド用Handler
    private boolean m_isMenuOpen = false;
    private boolean m_isOpMenuOpen = false;
    private boolean m_inAnimation = false;                      // アニメーション中
    private boolean m_menuState = false;                        // 縮径or拡大状態保持用 true=拡大
    private boolean m_isDispBadgeText = false;
    private boolean m_isDispBadgeMsg = false;
    private boolean m_isDispBadgeQues = false;
    private int m_currentPopupId = -1;                          // 表示中ポップアップID
    private ArrayList<View> m_opMenuUsable;                      // 使用可能オプションメニュー

    private WebFragment m_wf = null;
    private MainScreen m_ms = null;                             // メイン画面
    private DocShareFragment m_dsf = null;
    private ColorSetView m_csv = null;      // 映像色調整
    private TextBox m_tb = null;
    private TextBoxHistory m_tbh = null;
    private MessageFrag m_msg = null;
    private MessageEditorFrag m_mef = null;
    private APShareFragment m_apf = null;
    private WhiteBoardFragment m_wbd = null;
    private QuestionnaireFrag m_qf = null;
    private QuestionnaireCopyFrag m_qcf = null;
    private ListFragment m_lf = null;
    private Settings m_set = null;

    ActivityResultLauncher<Intent> m_floatingLauncher;         // APシェア時にフローティング権限必要
    ActivityResultLauncher<Intent> m_screenCaptureLauncher;    // APシェア時にスクリーンキャプチャ権限必要

    private Animation m_animContract, m_animExpand;
    private AnimationSet m_animInMenu, m_animOutMenu;


    /**
     * -1 means no screen change is pending; onResume replays any other value through
     * changeFragment and then resets it to -1.
     */
    private int m_changedFragmentWhileAppInBg = -1;             // バックグラウンド中に変更された画面
    /**
     * -1 means no popup is pending; onResume shows any other value and then resets it to -1.
     */
    private int m_popupFragmentWhileAppInBg = -1;
    private boolean m_popupRemoveWhileAppInBg = false;

    private boolean m_isWiFi = false;

    private ActivityController m_controller = null;    // Status更新関連のコントローラクラス

    private boolean m_readyToFinish = false;

    private boolean m_hasProximity = false;                 // true:端末にProximityが存在する false:ない

    private boolean m_isAppInTheBg = false;

    private TextView m_vcModeTextView = null;   // 音声認識モード表示TextView

    private int m_clickedCount = 0;

    /* Status更新関連のデータ */
    private int m_speakerRemoteCnt = 0;         // 発言者数（リモート）
    private int m_maxVideoCnt = 0;              // 映像数
    private String m_networkName = "";

    private boolean m_canUseTBinCall = false;   // 通話中のテキストボックスが使用できるか
    private boolean m_canUseDSinCall = false;   // 通話中のドキュメント共有が使用できるか

    String m_tbInputCache = null;

    private boolean m_isNonDispDocShare = true;

    private Timer m_callLogoutTimer = null;
    private boolean m_isEndCallCome = false;

    private LiveOn m_liveon = null;
    private String m_url = null;
    ShareParts m_shareParts = null;
    QuestionnaireShareInfo m_quesShareInfo = null;
    private HashMap<String, String> m_docShareEvent = null;    // ドキュメント共有イベント

    ArrayList<Path> m_pathArray = null;
    ArrayList<Paint> m_paintArray = null;

    // クライアントデータ
    class ClientData {
        String m_userId;
        String m_userName;
        String m_userType;
        boolean m_speechStatus;

        public ClientData(String userId, String userName, String userType, boolean speechStatus) {
            m_userId = userId;
            m_userName = userName;
            m_userType = userType;
            m_speechStatus = speechStatus;
        }

        /**
         * Only the string fields are cleared; m_speechStatus keeps its last value.
         */
        public void reset() {
            m_userId = null;
            m_userName = null;
            m_userType = null;
        }
    }
    ArrayList<ClientData> m_clientList = null;

    // スピーカーデータ
    class SpeakerData {
        String m_userId;
        String m_userName;
        String m_userType;
        int m_videoViewNum;

        public SpeakerData(String userId, String userName, String userType) {
            m_userId = userId;
            m_userName = userName;
            m_userType = userType;
        }

        /**
         * Only the string fields are cleared; m_videoViewNum keeps its last value.
         */
        public void reset() {
            m_userId = null;
            m_userName = null;
            m_userType = null;
        }
    }
    SpeakerData[] m_speakerList = null;

    // 予約者データ
    class ReserveData {
        String m_userID;
        String m_userName;

        public ReserveData(String userID, String userName) {
            m_userID = userID;
            m_userName = userName;
        }
    }
    ArrayList<ReserveData> m_reserveList = null;        // 予約データ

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
    ArrayList<TBMsgData> m_tbDataArray = null;
    ArrayList<TBMsgData> m_msgDataArray = null;

    private int m_tbLastSave = 0;

    private String m_enterTime = "";

    private String m_msgTargetId = null;                // 1to1メッセージのTargetID保持用

    private boolean m_isReceiverRegistered = false;

    private HandlerThread m_manyMtgHandlerThread = null;
    private Handler m_manyMtgHandler = null;

    private HMDReceiver m_hmdReceiver = null;           // ヘッドセット関連
    private boolean m_isHMDVoiceCommandOn = false;      // 音声認識中か
    private LinkedList m_showDialogArray = null;

    private boolean m_isThroughMicErrDialog = false;

    private boolean m_supportRemoteStg = false;         // 雲台設定をリモート先でサポートしているか

    private boolean m_manyMtgChangeMic = false;

    private View m_rwVCDummyView = null;
    private RWVoiceCommandReceiver m_rwVCReceiver = null;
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
                        if (m_controller.getMicInitStatus() != 100) {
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
                                if (m_controller.getMicInitStatus() == 102) {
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

}
