package jp.ne.melriro.mobile;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentOnAttachListener;
import java.util.ArrayList;
import java.util.Map;

import jp.ne.melriro.Interfaces.MainActivityInterface;
import jp.ne.melriro.Interfaces.VoiceCommandInterface;
import jp.ne.melriro.core.LiveOnInterface;
import jp.ne.melriro.data.monitor.CollaboAppReceiver;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.presentation.controller.ActivityController;
import jp.ne.melriro.presentation.controller.ActivityInterface;
import jp.ne.melriro.presentation.views.FunctionMenuLayout;
import jp.ne.melriro.presentation.views.PopupWindow;

public class MainActivity extends FragmentActivity implements LiveOnInterface, MainActivityInterface,
        View.OnClickListener, FunctionMenuLayout.OnFuncItemClickListener, FunctionMenuLayout.OnFuncMenuListener,
        PopupWindow.PopupWindowListener, DocShareAnalyze.DSAnalyzeEventListener, VoiceCommandInterface,
        RemoteSetting.RemoteSettingListener, ActivityInterface, CollaboAppReceiver.CollaboAppStateListener,
        FragmentOnAttachListener {

    private LinearLayout m_lMenu = null;
    private LinearLayout m_lOpMenuBase = null;
    private Handler m_handler = null;
    private MainScreen m_ms = null;
    private TextBox m_tb = null;
    private MessageFrag m_msg = null;
    private QuestionnaireFrag m_qf = null;
    private ListFragment m_lf = null;
    private boolean m_isAppInTheBg = false;
    QuestionnaireShareInfo m_quesShareInfo = null;
    ArrayList<ClientData> m_clientList = null;
    SpeakerData[] m_speakerList = null;
    private ArrayList<String> m_manySpeakerIdList = null;
    ArrayList<TBMsgData> m_tbDataArray = null;
    ArrayList<TBMsgData> m_msgDataArray = null;
    private boolean m_manyMtgChangeMic = false;
    private ActivityController m_controller = null;

    @Override
    public void onRecvQuestionnaireStart(final String title, final String body,
                                         boolean isMultiple, boolean isAnonymous,
                                         int choiceNum, String[] choices) {
        LogFileManager.writeLogFile(3, "onRecvQuestionnaireStart() start", false);
        // The whole start runs as one posted task, so setting the questionnaire, showing it and
        // setting the mode happen in order on the handler thread.
        m_handler.post(() -> {
            if (!m_controller.getLoginInfo().isEnter()) {
                return;
            }
            LogFileManager.writeLogFile(2,
                    getString(R.string.log_recv_fm_question_was_started, title), false);
            // The question menu item is switched here only for user type 2 or when questions are
            // not otherwise available. The stop handler hides it under the same condition.
            if (m_controller.getCallInfo().getUserType() == 2 ||
                    !m_controller.getShareInfo().isAvailableQuestion()) {
                m_lMenu.findViewWithTag("question").setVisibility(View.VISIBLE);
            }
            m_quesShareInfo.setQuestionnaire(title, body, isMultiple, isAnonymous, choiceNum, choices);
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

    private static class SameValueException extends Exception {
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

    class TBMsgData {
        String m_userID = null;
        String m_userName = null;
        String m_msg = null;
        String m_time = null;

        public TBMsgData(String userID, String userName, String msg, String time) {
            m_userID = userID;
            m_userName = userName;
            m_msg = msg;
            m_time = time;
        }
    }

    class ReserveData {
        String m_userID = null;
        String m_userName = null;

        public ReserveData(String userID, String userName) {
            m_userID = userID;
            m_userName = userName;
        }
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
         * m_speechStatus is left unchanged by reset.
         */
        public void reset() {
            m_userId = null;
            m_userName = null;
            m_userType = null;
        }
    }

    class SpeakerData {
        int m_videoViewNum = 0;
        String m_userId = null;
        String m_userName = null;
        String m_userType = null;

        public SpeakerData(String userId, String userName, String userType) {
            m_userId = userId;
            m_userName = userName;
            m_userType = userType;
        }

        /**
         * m_videoViewNum is left unchanged by reset.
         */
        public void reset() {
            m_userId = null;
            m_userName = null;
            m_userType = null;
        }
    }

    class ManyRoomBaseVideoTable {
        double m_fps;
        int m_width;
        int m_height;
        int m_data;
        double m_decimal;

        public ManyRoomBaseVideoTable(double fps, int width, int height, int data, double decimal) {
            m_fps = fps;
            m_width = width;
            m_height = height;
            m_data = data;
            m_decimal = decimal;
        }
    }

    class ManyRoomBaseWaveTable {
        int m_samplingRate;
        int m_data;

        public ManyRoomBaseWaveTable(int samplingRate, int data) {
            m_samplingRate = samplingRate;
            m_data = data;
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
