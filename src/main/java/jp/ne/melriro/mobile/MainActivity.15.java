package jp.ne.melriro.mobile;
import android.Manifest;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentOnAttachListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.ne.melriro.Interfaces.MainActivityInterface;
import jp.ne.melriro.Interfaces.VoiceCommandInterface;
import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.core.LiveOnInterface;
import jp.ne.melriro.data.monitor.CollaboAppReceiver;
import jp.ne.melriro.presentation.controller.ActivityController;
import jp.ne.melriro.presentation.controller.ActivityInterface;
import jp.ne.melriro.presentation.views.FunctionMenuLayout;
import jp.ne.melriro.presentation.views.PopupWindow;

/**
 * メインアクティビティクラス
 */
public class MainActivity extends FragmentActivity implements LiveOnInterface, MainActivityInterface, View.OnClickListener, FunctionMenuLayout.OnFuncItemClickListener, FunctionMenuLayout.OnFuncMenuListener, PopupWindow.PopupWindowListener, DocShareAnalyze.DSAnalyzeEventListener, VoiceCommandInterface, RemoteSetting.RemoteSettingListener, ActivityInterface, CollaboAppReceiver.CollaboAppStateListener, FragmentOnAttachListener {

    /**
     * ポップアップウィンドウ
     */
    private PopupWindow m_fPopup = null;

    /**
     * ファンクションメニューのレイアウト
     */
    private FunctionMenuLayout m_lFuncMenu = null;

    /**
     * カメラ選択ダイアログ
     */
    private AlertDialog m_cameraListDialog = null;
    /**
     * UIスレッドに処理を渡すためのハンドラ
     */
    private Handler m_handler = null;
    /**
     * メニューが開いているかのステータス
     */
    private boolean m_isMenuOpen = false;
    /**
     * アニメーション中かのステータス
     */
    private boolean m_inAnimation = false;
    /**
     * メニューアイコン表示に切り替える前のメニュー開閉状態
     */
    private boolean m_menuState = false;
    /**
     * 画面制御部
     */
    private MainScreen m_ms = null;
    /**
     * 各種設定に関するクラス
     */
    private Settings m_set = null;
    /**
     * アプリケーションがバックグランド時にポップアップを表示に
     * するフラグメントID
     */
    private int m_popupFragmentWhileAppInBg = -1;
    /**
     * アプリケーションがバックグランド時にポップアップを
     * 削除するフラグ
     */
    private boolean m_popupRemoveWhileAppInBg = false;
    /**
     * アプリケーションがバックグランド状態かの制御フラグ
     */
    private boolean m_isAppInTheBg = false;
    /**
     * 表示できる最大映像数
     */
    private int m_maxVideoCnt = 0;

    /**
     * LiveONコア
     */
    private LiveOn m_liveon = null;

    /**
     * 発話者データクラス
     */
    class SpeakerData {
        /**
         * 映像表示のviewNum
         */
        int m_videoViewNum;
        /**
         * ユーザーID
         */
        String m_userId;
        /**
         * ユーザー名
         */
        String m_userName;
        /**
         * ユーザータイプ
         */
        String m_userType;

        /**
         * コンストラクタ
         */
        public SpeakerData(String userId, String userName, String userType) {
            // m_videoViewNum is not set here and stays 0 until it is assigned.
            m_userId = userId;
            m_userName = userName;
            m_userType = userType;
        }

        /**
         * リセット
         */
        public void reset() {
            // m_videoViewNum is left as it was; only the user fields are cleared.
            m_userId = null;
            m_userName = null;
            m_userType = null;
        }
    }

    /**
     * 発話者リスト
     */
    SpeakerData[] m_speakerList = null;

    /**
     * 大規模会議 発話者のID
     * 大規模会議 LiveONコアからの情報通知順になる
     */
    private ArrayList<String> m_manySpeakerIdList = null;

    /**
     * 大規模会議にてリモートマイク設定がされたことの記憶
     */
    private boolean m_manyMtgChangeMic = false;

    /**
     * アクティビティ制御部
     */
    private ActivityController m_controller = null;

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
            m_liveon.sendFreeMessageData(10044, RemoteSetting.getInstance().getSender(), -1, "");
        } else {
            String msg = RemoteSetting.getInstance().createRemoteSettingMessage(RemoteSetting.getInstance().getSuccessMap());
            m_liveon.sendFreeMessageData(10044, RemoteSetting.getInstance().getSender(), 0, msg);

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
    public void showPopupWindow(int fragmentId, boolean isCommandEnable) {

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
            m_fPopup.show(isCommandEnable);
        }
    }

    @Override
    public void hidePopupWindow(boolean isAnimation) {

        // アプリケーションがバックグランドの場合、表示非表示切り替え時の
        // ステータスを保持する
        if (m_isAppInTheBg) {
            m_popupFragmentWhileAppInBg = -1;
            m_popupRemoveWhileAppInBg = true;
            return;
        }

        if (m_fPopup != null) {
            m_fPopup.hide(isAnimation);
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

}
