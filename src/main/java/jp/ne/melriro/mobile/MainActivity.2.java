package jp.ne.melriro.mobile;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;

import com.google.android.material.snackbar.Snackbar;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import jp.ne.melriro.Interfaces.MainActivityInterface;
import jp.ne.melriro.Interfaces.VoiceCommandInterface;
import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.core.LiveOnInterface;
import jp.ne.melriro.data.devices.CameraView;
import jp.ne.melriro.data.monitor.CollaboAppReceiver;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.domain.utils.IntentUtils;
import jp.ne.melriro.domain.utils.LiveOnUtils;
import jp.ne.melriro.presentation.controller.ActivityController;
import jp.ne.melriro.presentation.controller.ActivityInterface;
import jp.ne.melriro.presentation.views.FunctionMenuLayout;
import jp.ne.melriro.presentation.views.PopupWindow;

public class MainActivity extends FragmentActivity
        implements LiveOnInterface, MainActivityInterface, View.OnClickListener, FunctionMenuLayout.OnFuncItemClickListener, FunctionMenuLayout.OnFuncMenuListener, PopupWindow.PopupWindowListener, DocShareAnalyze.DSAnalyzeEventListener, VoiceCommandInterface, RemoteSetting.RemoteSettingListener, ActivityInterface, CollaboAppReceiver.CollaboAppStateListener, FragmentOnAttachListener {
    private FrameLayout m_fBaseView = null;
    private CameraView m_cameraView = null;
    private LinearLayout m_lMenu = null;
    private LinearLayout m_lContents = null;
    private FrameLayout m_fMenuIcon = null;
    private LinearLayout m_lOpMenuBase = null;
    private ArrayList<View> m_opMenuUsable;
    // ポップアップウインドウメニュー
    private PopupWindow m_fPopup = null;
    private LinearLayout m_lPopupContent = null;
    private FunctionMenuLayout m_lFuncMenu = null;
    private FragmentManager m_fm = null;
    private Receiver m_receiver = null;
    private IntentFilter m_iFilter = null;
    private Snackbar m_snackbar = null;
    private AlertDialog m_statusDialog = null;
    /**
     * スレッドからActivity内部のものを使う場合には，このインスタンスを使用する
     */
    private Handler m_handler = null;
    private WebFragment m_wf = null;
    private MainScreen m_ms = null;
    private boolean m_isAppInTheBg = false;
    private LiveOn m_liveon = null;
    private String m_url = null;
    private HMDReceiver m_hmdReceiver = null;
    private boolean m_isHMDVoiceCommandOn = false;
    private LinkedList m_showDialogArray = null;
    private ActivityController m_controller = null;
    private TextView m_vcModeTextView = null;
    private RWVoiceCommandReceiver m_rwVCReceiver = null;
    private boolean m_isRWVoiceCommandOn = false;

    @Override
    protected void onDestroy() {
        if (m_controller.getLoginInfo().isEnter()) {
            m_liveon.term();
            m_ms.infoAccessorClear();
            m_controller.liveOnTerm();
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
        String uri = IntentUtils.getIntentUri(intent);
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
                    status = Integer.parseInt((String) m_controller.getShareInfo().getCommonIncInfo().get("status"));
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
            if (m_fm.findFragmentById(R.id.fBase) == null) {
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
                    m_fm.beginTransaction().replace(R.id.fBase, m_wf, null).commit();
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
        if (m_fm.findFragmentById(R.id.fBase) == null) {
            processStartup();
        }
    }

    private void failureSchemeStartup(Map<String, String> pParam) {
        showAlertDialog(getString(R.string.login_error_parameter_invalid, 1), (di, i) -> {
            if (!TextUtils.isEmpty(pParam.get("scheme")) && !AppModule.getBool(R.bool.ARPATIO)) {
                launchCollaborationApp(pParam, "error_param");
            }
            if (m_fm.findFragmentById(R.id.fBase) == null) {
                processStartup();
            }
        });
    }

    private void showModeErrorDialog(Map<String, String> pParam) {
        showAlertDialog(getString(R.string.intent_error_incompatible, getString(R.string.app_name)), (di, i) -> {
            if (!TextUtils.isEmpty(pParam.get("scheme")) && !AppModule.getBool(R.bool.ARPATIO)) {
                launchCollaborationApp(pParam, "error_param");
            }
            if (m_fm.findFragmentById(R.id.fBase) == null) {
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
                m_url = entryUri.getScheme() + "://" + entryUri.getHost() + entryPath;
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
}
