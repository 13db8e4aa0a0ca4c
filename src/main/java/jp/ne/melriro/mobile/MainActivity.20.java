package jp.ne.melriro.mobile;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentOnAttachListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.ne.melriro.Interfaces.MainActivityInterface;
import jp.ne.melriro.Interfaces.VoiceCommandInterface;
import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.core.LiveOnInterface;
import jp.ne.melriro.data.monitor.CollaboAppReceiver;
import jp.ne.melriro.data.repository.DocShareFileManager;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.presentation.controller.ActivityController;
import jp.ne.melriro.presentation.controller.ActivityInterface;
import jp.ne.melriro.presentation.views.FunctionMenuLayout;
import jp.ne.melriro.presentation.views.PopupWindow;

/**
 * Main activity of LiveOn Mobile Application
 */
public class MainActivity extends FragmentActivity implements LiveOnInterface,
		View.OnClickListener, FunctionMenuLayout.OnFuncItemClickListener, FunctionMenuLayout.OnFuncMenuListener,
		PopupWindow.PopupWindowListener, DocShareAnalyze.DSAnalyzeEventListener, MainActivityInterface,
		VoiceCommandInterface, RemoteSetting.RemoteSettingListener, ActivityInterface,
		CollaboAppReceiver.CollaboAppStateListener, FragmentOnAttachListener {

	private LiveOn m_liveon;
	private LinearLayout m_lMenu = null;
	private AlertDialog m_cameraListDialog = null;
	private Handler m_handler = null;

	private MainScreen m_ms = null;
	private DocShareFragment m_dsf = null;
	private TextBox m_tb = null;
	private APShareFragment m_apf = null;
	private ListFragment m_lf = null;
	private Settings m_set = null;

	private int m_changedFragmentWhileAppInBg = -1;

	private boolean m_isWiFi = false;
	private boolean m_isAppInTheBg = false;
	private int m_speakerRemoteCnt = 0;
	private int m_maxVideoCnt = 0;
	private boolean m_canUseTBinCall = false;
	private boolean m_canUseDSinCall = false;
	private boolean m_isNonDispDocShare = true;
	private boolean m_isEndCallCome = false;

	//アンケート共有情報
	QuestionnaireShareInfo m_quesShareInfo = null;

	private HashMap<String, String> m_docShareEvent = null;

	ArrayList<ClientData> m_clientList = null;

	SpeakerData[] m_speakerList = null;

	private ArrayList<String> m_manySpeakerIdList = null;
	//コントローラ
	private ActivityController m_controller = null;

	/**
	 * 発言者に関するデータを提供するクラス
	 */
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

		public void reset() {
			m_userId = null;
			m_userName = null;
			m_userType = null;
		}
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
	public void onAPShareStart(short widthThumbnail, short heightThumbnail,
								   short rotate, short top, short left, short width,
								   short height, short pixelRepeat, String sessionId,
								   String macOSVer, String senderId, String senderName) {
		//コントローラ側処理
		m_controller.onAPShareStart(widthThumbnail, heightThumbnail,
									rotate, top, left, width, height, pixelRepeat,
									sessionId, macOSVer, senderId, senderName, m_isWiFi);
	}

	@Override
	public void onAPShareKeyFrame(short w, short h, short x, short y) {
		LogFileManager.writeLogFile(3, "onAPShareKeyFrame() start", false);

		if (!m_controller.getLoginInfo().isEnter())
			return;

		if (!m_controller.getAPShareInfo().isAPShareReceive()) {
			LogFileManager.writeLogFile(2, getString(R.string.log_recv_msg_as_key_frame_receive, w, h, x, y), false);
			m_apf.apShareResize(w, h, x, y);
		}
	}

	@Override
	public void onAPShareResize(short w, short h, short x, short y) {
		if (!m_controller.getLoginInfo().isEnter())
			return;

		if (!m_controller.getAPShareInfo().isAPShareReceive())
			m_apf.apShareResize(w, h, x, y);
	}

	@Override
	public void onAPShareRect(short x, short y, short w, short h,
									int[] colors, int rect) {
		if (!m_controller.getLoginInfo().isEnter())
			return;

		if (m_controller.getAPShareInfo().isAPShareReceive())
			m_apf.apShareRect(x, y, w, h, colors, rect);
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
		if(msgId == 10006) {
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

		if (msgId == 10039) {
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

		} else if ( (msgId == 10041) || (msgId == 10043) ) {
			//遠隔設定の受信
			if (!m_controller.getLoginInfo().isEnter())
				return;

			RemoteSetting rs = RemoteSetting.getInstance();
			rs.scenarioRemoteSetting(msgId, senderId, length, msgData, this);

		} else if (msgId == 10059) {
			LogFileManager.writeLogFile(2, getString(R.string.log_recv_fm_webinar_win_sync, msgData), false);
			//ウェビナーのwindowsync
			m_controller.analyzeWebinarLayout(msgData);
		} else if (msgId == 10061) {
			//遠隔操作要求
			Map<String, String> map = m_controller.parseRemoteOperationMsg(senderId, length, msgData);
			if(map == null){
				return;
			}
			else if(map.isEmpty()){
				if(m_isAppInTheBg) {
					m_liveon.sendFreeMessageData(10062, senderId, -2, "");
				}
				else{
					m_liveon.sendFreeMessageData(10062,senderId,-1,"");
				}
			}
			else if(m_isAppInTheBg){
				//バックグラウンド時は遠隔操作を予約しておく
				m_changedFragmentWhileAppInBg = -1;
				m_controller.setReserveFragmentId(Integer.parseInt(map.get("#ACTIVE")));
				m_controller.setExpandReserveId(map.get("#DETAIL"));
				m_liveon.sendFreeMessageData(10062,senderId, -2,"");
			}
			else if(switchAndExpandView(Integer.parseInt(map.get("#ACTIVE")),map.get("#DETAIL"),false)){
				m_liveon.sendFreeMessageData(10062,senderId,0,"");
			}
			else{
				m_liveon.sendFreeMessageData(10062,senderId,-1,"");
			}
		}


	}

}
