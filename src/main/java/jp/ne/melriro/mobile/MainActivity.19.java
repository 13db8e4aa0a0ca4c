package jp.ne.melriro.mobile;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentOnAttachListener;
import java.util.ArrayList;

import jp.ne.melriro.Interfaces.MainActivityInterface;
import jp.ne.melriro.Interfaces.VoiceCommandInterface;
import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.core.LiveOnInterface;
import jp.ne.melriro.data.monitor.CollaboAppReceiver;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.presentation.controller.ActivityController;
import jp.ne.melriro.presentation.controller.ActivityInterface;
import jp.ne.melriro.presentation.views.FunctionMenuLayout;
import jp.ne.melriro.presentation.views.PopupWindow;

public class MainActivity extends FragmentActivity implements LiveOnInterface, MainActivityInterface, View.OnClickListener,
        FunctionMenuLayout.OnFuncItemClickListener, FunctionMenuLayout.OnFuncMenuListener,
        PopupWindow.PopupWindowListener, DocShareAnalyze.DSAnalyzeEventListener, VoiceCommandInterface, RemoteSetting.RemoteSettingListener,
        ActivityInterface, CollaboAppReceiver.CollaboAppStateListener, FragmentOnAttachListener {

    private AlertDialog m_cameraListDialog = null;
    private AlertDialog m_reserveDialog = null;

    private Handler m_handler = null;

    //==================== フラグメントクラス ====================
    private MainScreen m_ms = null;
    private DocShareFragment m_dsf = null;
    private TextBox m_tb = null;
    private QuestionnaireFrag m_qf = null;
    private ListFragment m_lf = null;
    private Settings m_set = null;

    //==================== 配信状態 ====================
    private int m_speakerRemoteCnt = 0;
    /**
     * Speakers whose slot is at or above this value get no video started.
     */
    private int m_maxVideoCnt = 0;
    private boolean m_isEndCallCome = false;

    private LiveOn m_liveon = null;

    //==================== 共有情報 ====================
    QuestionnaireShareInfo m_quesShareInfo = null;

    //==================== クライアント情報 ====================
    ArrayList<ClientData> m_clientList = null;

    //==================== スピーカー情報 ====================
    SpeakerData[] m_speakerList = null;

    //==================== 予約情報 ====================
    ArrayList<ReserveData> m_reserveList = null;

    //==================== 複数スピーカー一覧 ====================
    private ArrayList<String> m_manySpeakerIdList = null;

    private ActivityController m_controller = null;

    /**
     * Slot state of one speaker. m_videoViewNum is the video view slot, kept compact by
     * onStopSpeech.
     */
    class SpeakerData {

        String m_userId = null;
        String m_userName = null;
        String m_userType = null;
        int m_videoViewNum = 0;

        public SpeakerData(String userId, String userName, String userType) {
            m_userId = userId;
            m_userName = userName;
            m_userType = userType;
        }

        /**
         * m_videoViewNum is not cleared here.
         */
        public void reset() {
            m_userId = null;
            m_userName = null;
            m_userType = null;
        }
    }


    /**
     * Member entry. onStartSpeech adds speakers here outside category 1.
     */
    class ClientData {
        String m_userId = null;
        String m_userName = null;
        String m_userType = null;
        boolean m_speechStatus = false;

        public ClientData(String userId, String userName, String userType, boolean speechStatus) {
            m_userId = userId;
            m_userName = userName;
            m_userType = userType;
            m_speechStatus = speechStatus;
        }

        /**
         * m_speechStatus is kept.
         */
        public void reset() {
            m_userId = null;
            m_userName = null;
            m_userType = null;
        }
    }

    /**
     * One entry of the speech reservation list, matched by m_userID.
     */
    class ReserveData {

        String m_userID = null;
        String m_userName = null;

        public ReserveData(String userID, String userName) {
            m_userID = userID;
            m_userName = userName;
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
}
