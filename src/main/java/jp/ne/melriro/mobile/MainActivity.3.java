package jp.ne.melriro.mobile;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.fragment.app.FragmentTransaction;

import jp.ne.melriro.Interfaces.MainActivityInterface;
import jp.ne.melriro.Interfaces.VoiceCommandInterface;
import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.core.LiveOnInterface;
import jp.ne.melriro.data.entities.ShareInfo;
import jp.ne.melriro.data.monitor.CollaboAppReceiver;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.presentation.controller.ActivityController;
import jp.ne.melriro.presentation.controller.ActivityInterface;
import jp.ne.melriro.presentation.fragment.ConnectionSetFrag;
import jp.ne.melriro.presentation.views.FunctionMenuLayout;
import jp.ne.melriro.presentation.views.PopupWindow;

public class MainActivity extends FragmentActivity implements LiveOnInterface, MainActivityInterface,
        View.OnClickListener, FunctionMenuLayout.OnFuncItemClickListener, FunctionMenuLayout.OnFuncMenuListener,
        PopupWindow.PopupWindowListener, DocShareAnalyze.DSAnalyzeEventListener, VoiceCommandInterface,
        RemoteSetting.RemoteSettingListener, ActivityInterface, CollaboAppReceiver.CollaboAppStateListener,
        FragmentOnAttachListener {

    private FrameLayout m_fBaseView     = null;

    private LinearLayout m_lMenu =null;

    private FragmentManager m_fm = null;

    private Handler m_handler = null;

    /**
     * -1 means no popup is waiting to be reopened after a forced fragment change.
     */
    private int m_currentPopupId = -1;

    private WebFragment m_wf = null;
    private MainScreen m_ms = null;
    private DocShareFragment m_dsf = null;
    private TextBox m_tb = null;
    private MessageFrag m_msg = null;
    private MessageEditorFrag m_mef = null;
    private APShareFragment m_apf = null;
    private WhiteBoardFragment m_wbd = null;
    private QuestionnaireFrag m_qf = null;
    private Settings m_set = null;

    /**
     * -1 means no fragment change is pending from while the app was in the background.
     */
    private int m_changedFragmentWhileAppInBg = -1;
    private int m_popupFragmentWhileAppInBg = -1;
    private boolean m_isAppInTheBg = false;

    private int m_speakerRemoteCnt = 0;

    private int m_maxVideoCnt = 0;
    private LiveOn m_liveon = null;

    private String m_url = null;

    ShareParts m_shareParts = null;
    QuestionnaireShareInfo m_quesShareInfo = null;

    private String m_msgTargetId = null;

    private HMDReceiver m_hmdReceiver = null;

    private ActivityController m_controller = null;

    private View m_rwVCDummyView = null;
    private RWVoiceCommandReceiver m_rwVCReceiver = null;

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
        m_liveon.sendFreeMessageData(10030, module, 0, mode);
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
                                  @Nullable String pid, @Nullable String nickname,
                                  @Nullable String passcode, int audioMode,
                                  int visualMode, @Nullable String userNickname, int micState, String adMode,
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

        XMLParser parser = new XMLParser(getString(R.string.url_login_parse, m_url, pid,
                Integer.toString(audioMode), Integer.toString(visualMode)), m_controller);

        boolean result = parser.parse();

        this.runOnUiThread(() -> {
            int errorNo;
            // A failed parse is reported as error 3. Otherwise "status" must be a decimal string,
            // and 0 means success.
            if (!result) {
                errorNo = 3;
            } else {
                errorNo = Integer.parseInt((String) m_controller.getShareInfo().getCommonIncInfo().get("status"));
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
            m_controller.enteringRoomView(url, loginId, category, pid, nickname, passcode, audioMode,
                    visualMode, userNickname, micState, adMode, fpsLimit, authId);

            LogFileManager.writeLogFile(2, getString(R.string.log_parse_xml_success),
                    false);

            prepare();

            changeFragment(103);

            Thread t = new Thread(this::liveOnLogin);
            t.start();
        });
    }

}
