package jp.ne.melriro.mobile;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentOnAttachListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.ne.melriro.Interfaces.MainActivityInterface;
import jp.ne.melriro.Interfaces.VoiceCommandInterface;
import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.core.LiveOnInterface;
import jp.ne.melriro.data.monitor.CollaboAppReceiver;
import jp.ne.melriro.data.monitor.DeviceMonitor;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.presentation.controller.ActivityController;
import jp.ne.melriro.presentation.controller.ActivityInterface;
import jp.ne.melriro.presentation.views.FunctionMenuLayout;
import jp.ne.melriro.presentation.views.PopupWindow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity
        implements LiveOnInterface, MainActivityInterface, View.OnClickListener,
                FunctionMenuLayout.OnFuncItemClickListener, FunctionMenuLayout.OnFuncMenuListener, PopupWindow.PopupWindowListener, DocShareAnalyze.DSAnalyzeEventListener, VoiceCommandInterface, RemoteSetting.RemoteSettingListener, ActivityInterface, CollaboAppReceiver.CollaboAppStateListener, FragmentOnAttachListener {

    //static変数
    public static String s_userAgent = "";

    private SensorEventListener m_sListener = null;

    private DeviceMonitor m_deviceMonitor = null;


    //private変数
    private Handler m_handler = null;

    private boolean m_isMenuOpen = false;                                //メニューの開閉フラグ
    private MainScreen m_ms = null;                                      //映像エリアのFragment
    private ListFragment m_lf = null;                                    //参加者一覧のFragment
    private Settings m_set = null;                                       //通話設定のFragment

    private boolean m_isWiFi = false;                                    //wifi接続ならtrue,3G接続ならfalse

    private boolean m_isAppInTheBg = false;                              //バックグラウンド状態であれば true

    private String m_networkName = "";                                   //ゲスト接続時のWi-Fi基地局名 or キャリア名
    String m_tbInputCache = null;                                        //テキストボックス入力値 キャッシュ

    private LiveOn m_liveon = null;

    ArrayList<ClientData> m_clientList = null;
    private String m_enterTime = "";

    private boolean m_isThroughMicErrDialog = false;

    private boolean m_supportRemoteStg = false;          //遠隔設定フラグ

    private ActivityController m_controller = null;

    /**
     * 参加者情報
     */
    class ClientData {
        String m_userId;
        String m_userName;
        String m_userType;
        boolean m_speechStatus;

        public ClientData(String m_userId, String m_userName, String m_userType, boolean m_speechStatus) {
            this.m_userId = m_userId;
            this.m_userName = m_userName;
            this.m_userType = m_userType;
            this.m_speechStatus = m_speechStatus;
        }

        /**
         * m_speechStatus is left unchanged by reset.
         */
        public void reset() {
            m_userId = null;
            m_userName = null;
            m_userType = null;
        }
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
            handleLoginError(10000);
            return;
        }
        port = Integer.parseInt(commonIncInfo.get("ME_PORT"));
        int vNo = 0;
        if (TextUtils.isEmpty(commonIncInfo.get("VERSION_NO"))) {
            handleLoginError(10000);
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
                handleLoginError(10000);
                return;
            }
            if (TextUtils.isEmpty(commonIncInfo.get("CLASSID"))) {
                handleLoginError(10000);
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
            handleLoginError(10000);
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
                nRet = 10000;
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
                        m_liveon.sendFreeMessage(10006, str);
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
}
