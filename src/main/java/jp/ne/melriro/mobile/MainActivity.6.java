package jp.ne.melriro.mobile;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.fragment.app.FragmentTransaction;
import java.util.ArrayList;
import java.util.LinkedList;

import jp.ne.melriro.Interfaces.MainActivityInterface;
import jp.ne.melriro.Interfaces.VoiceCommandInterface;
import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.core.LiveOnInterface;
import jp.ne.melriro.data.monitor.CollaboAppReceiver;
import jp.ne.melriro.data.monitor.DeviceMonitor;
import jp.ne.melriro.data.repository.DocShareFileManager;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.domain.utils.PermissionUtils;
import jp.ne.melriro.presentation.controller.ActivityController;
import jp.ne.melriro.presentation.controller.ActivityInterface;
import jp.ne.melriro.presentation.views.FunctionMenuLayout;
import jp.ne.melriro.presentation.views.PopupWindow;

public class MainActivity extends FragmentActivity
        implements LiveOnInterface, MainActivityInterface, View.OnClickListener,
        FunctionMenuLayout.OnFuncItemClickListener, FunctionMenuLayout.OnFuncMenuListener,
        PopupWindow.PopupWindowListener, DocShareAnalyze.DSAnalyzeEventListener,
        VoiceCommandInterface, RemoteSetting.RemoteSettingListener,
        ActivityInterface, CollaboAppReceiver.CollaboAppStateListener, FragmentOnAttachListener {
    /**
     * The popup window content
     */
    private LinearLayout m_lPopupContent = null;
    /**
     * FragmentManager instance
     */
    private FragmentManager m_fm = null;

    /**
     * The main screen fragment
     */
    private MainScreen m_ms = null;
    /**
     * DeviceMonitor instance
     */
    private DeviceMonitor m_deviceMonitor = null;
    /**
     * The hint dialog
     */
    private Dialog m_hintDialog = null;
    /**
     * The Handler object
     */
    private Handler m_handler = null;

    /**
     * Flag function menu is dispaly.
     */
    private boolean m_isMenuOpen = false;

    /**
     * Flag option menu is dispaly.
     */
    private boolean m_isOpMenuOpen = false;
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
     * The popup id while fragment is display
     */
    private int m_currentPopupId = -1;

    /**
     * The DocShare fragment
     */
    private DocShareFragment m_dsf = null;
    /**
     * The color set view
     */
    private ColorSetView m_csv = null;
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
    /**
     * The list fragment
     */
    private ListFragment m_lf = null;
    /**
     * The settings fragment
     */
    private Settings m_set = null;

    /**
     * Save Fragment id change while app in background
     */
    private int m_changedFragmentWhileAppInBg = -1;
    /**
     * Save popup Fragment id while app in background
     */
    private int m_popupFragmentWhileAppInBg = -1;
    /**
     * Flag remove popup while app in background
     */
    private boolean m_popupRemoveWhileAppInBg = false;

    /**
     * The flag wifi is connecting
     */
    private boolean m_isWiFi = false;
    /**
     * The flag app in background
     */
    private boolean m_isAppInTheBg = false;
    /**
     * Presenter or Audience click remote icon count
     */
    private int m_speakerRemoteCnt = 0;
    /**
     * Limit video view for remote setting
     */
    private int m_maxVideoCnt = 0;
    /**
     * The network name
     */
    private String m_networkName = "";
    /**
     * The flag DocShare is not displayed
     */
    private boolean m_isNonDispDocShare = true;
    /**
     * The LiveOn instance
     */
    private LiveOn m_liveon = null;
    /**
     * The server url
     */
    private String m_url = null;
    /**
     * The client list
     */
    ArrayList<ClientData> m_clientList = null;
    /**
     * The speaker list
     */
    SpeakerData[] m_speakerList = null;
    /**
     * The list of text board history msg
     */
    ArrayList<TBMsgData> m_tbDataArray = null;
    /**
     * The list of message history msg
     */
    ArrayList<TBMsgData> m_msgDataArray = null;
    /**
     * The last history seek point
     */
    private int m_tbLastSave = 0;
    /**
     * Flag hmd voice command is on
     */
    private boolean m_isHMDVoiceCommandOn = false;

    /**
     * Show dialog list
     */
    private LinkedList m_showDialogArray = null;

    /**
     * The ActivityController instance
     */
    private ActivityController m_controller = null;

    /**
     * Flag RealWear voice command is on
     */
    private boolean m_isRWVoiceCommandOn = false;

    /**
     * Save client user info.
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
        public ClientData(String userId, String userName,
                          String userType, boolean speechStatus) {
            this.m_userId = userId;
            this.m_userName = userName;
            this.m_userType = userType;
            this.m_speechStatus = speechStatus;
        }

        /**
         * ClientData reset
         */
        public void reset() {
            // m_speechStatus is not cleared by reset().
            this.m_userId = null;
            this.m_userName = null;
            this.m_userType = null;
        }
    }

    /**
     * Save speaker user info.
     */
    class SpeakerData {
        /**
         * The constructor does not set this, so it starts at 0, and reset() leaves it unchanged.
         */
        int m_videoViewNum;
        /**
         * The speaker user id
         */
        String m_userId;
        /**
         * The speaker user name
         */
        String m_userName;
        /**
         * The speaker user type
         */
        String m_userType;

        /**
         * SpeakerData constructor
         *
         * @param userId   The speaker user id
         * @param userName The speaker user name
         * @param userType The speaker user type
         */
        public SpeakerData(String userId, String userName, String userType) {
            this.m_userId = userId;
            this.m_userName = userName;
            this.m_userType = userType;
        }

        /**
         * SpeakerData reset
         */
        public void reset() {
            this.m_userId = null;
            this.m_userName = null;
            this.m_userType = null;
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
}
