/*
 * Stand-in for the native methods of jp.ne.melriro.core.LiveOn (the LiveOnCore library), for
 * Robolectric runs only; not the real core. Registered with
 * shadows=jp.ne.melriro.stubs.ShadowLiveOn and instrumentedPackages=jp.ne.melriro.core, it gives
 * each native that Java calls a Java body that records the call and forwards it to ConferenceStub,
 * which answers through LiveOn's own On* callbacks. Natives that no Java code calls (Hold,
 * HoldRelease, EchoCapture/Playback, ManyMtgSpeakerListReq, GetProxyHost/Port and the static PDF
 * methods) have no body here.
 */
package jp.ne.melriro.stubs;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import jp.ne.melriro.core.LiveOn;

/**
 * Shadow of LiveOn (an Activity subclass, hence ShadowActivity). Parameter names give the
 * positional meaning of what the app passes, which often differs from the native names.
 */
@Implements(value = LiveOn.class, isInAndroidSdk = false)
public class ShadowLiveOn extends ShadowActivity
{
	@RealObject
	private LiveOn m_realLiveOn;

	private void record(String name, Object... args)
	{
		ConferenceStub.record(m_realLiveOn, name, args);
	}

	@Implementation
	protected int LiveOnCoreInit(String app_name)
	{
		record("LiveOnCoreInit", app_name);
		return ConferenceStub.coreInit();
	}

	@Implementation
	protected void LiveOnCoreTerm()
	{
		record("LiveOnCoreTerm");
		ConferenceStub.coreTerm();
	}

	/**
	 * Positional login: each parameter is named by the value that MainActivity's login passes in its
	 * place through LiveOn.login, not by the native's declared name (the second, "user_id", carries
	 * ME_HOST, and so on).
	 */
	@Implementation
	protected int LiveOnCoreLogin(String userAgent,
								  String host,
								  int port,
								  int connectType,
								  String proxyInfo,
								  String userId,
								  String password,
								  String userName,
								  int topRoomId,
								  int roomId,
								  int versionNo,
								  String appVersion,
								  int appNo,
								  boolean cameraOpen,
								  boolean micInit,
								  boolean wifi,
								  int samplingRate,
								  boolean supportSampling,
								  int withHQ,
								  int supportHW,
								  int supportQuestion,
								  String optionStr)
	{
		record("LiveOnCoreLogin", userAgent, host, port, connectType, proxyInfo, userId, password, userName,
				topRoomId, roomId, versionNo, appVersion, appNo, cameraOpen, micInit, wifi, samplingRate,
				supportSampling, withHQ, supportHW, supportQuestion, optionStr);
		return ConferenceStub.coreLogin(host, port, connectType, userId, password, userName, topRoomId, roomId,
				supportSampling, withHQ, supportHW, supportQuestion);
	}

	@Implementation
	protected int LiveOnCoreLoginStr(String json)
	{
		record("LiveOnCoreLoginStr", json);
		return ConferenceStub.coreLoginStr(json);
	}

	@Implementation
	protected void LiveOnCoreLogout()
	{
		record("LiveOnCoreLogout");
		ConferenceStub.coreLogout();
	}

	@Implementation
	protected boolean LiveOnCoreStartSpeech()
	{
		record("LiveOnCoreStartSpeech");
		return ConferenceStub.coreStartSpeech();
	}

	@Implementation
	protected boolean LiveOnCoreStopSpeech()
	{
		record("LiveOnCoreStopSpeech");
		return ConferenceStub.coreStopSpeech();
	}

	@Implementation
	protected boolean LiveOnCoreStartVideo(int slot)
	{
		record("LiveOnCoreStartVideo", slot);
		return ConferenceStub.coreStartVideo(slot);
	}

	@Implementation
	protected boolean LiveOnCoreStopVideo(int slot)
	{
		record("LiveOnCoreStopVideo", slot);
		return ConferenceStub.coreStopVideo(slot);
	}

	@Implementation
	protected boolean LiveOnCoreSetVideoMode(int video_mode)
	{
		record("LiveOnCoreSetVideoMode", video_mode);
		return ConferenceStub.coreLoggedIn();
	}

	@Implementation
	protected boolean LiveOnCoreChangeOwner(String newOwnerId)
	{
		record("LiveOnCoreChangeOwner", newOwnerId);
		return ConferenceStub.coreChangeOwner(newOwnerId);
	}

	@Implementation
	protected boolean LiveOnCoreForceLeave(String targetId)
	{
		record("LiveOnCoreForceLeave", targetId);
		return ConferenceStub.coreForceLeave(targetId);
	}

	@Implementation
	protected boolean LiveOnCoreSpeechReserve()
	{
		record("LiveOnCoreSpeechReserve");
		return ConferenceStub.coreSpeechReserve();
	}

	@Implementation
	protected boolean LiveOnCoreSpeechReserveCancel(String targetId)
	{
		record("LiveOnCoreSpeechReserveCancel", targetId);
		return ConferenceStub.coreSpeechReserveCancel(targetId);
	}

	@Implementation
	protected boolean LiveOnCoreSpeechNominate(int kind, String targetId)
	{
		record("LiveOnCoreSpeechNominate", kind, targetId);
		return ConferenceStub.coreSpeechNominate(kind, targetId);
	}

	@Implementation
	protected boolean LiveOnCoreSpeechEnd(String targetId)
	{
		record("LiveOnCoreSpeechEnd", targetId);
		return ConferenceStub.coreSpeechEnd(targetId);
	}

	@Implementation
	protected boolean LiveOnCoreHoldStatusHold(String targetId)
	{
		record("LiveOnCoreHoldStatusHold", targetId);
		return ConferenceStub.coreToMember(targetId, "OnHoldStatusHold");
	}

	@Implementation
	protected boolean LiveOnCoreHoldStatusRelease(String targetId)
	{
		record("LiveOnCoreHoldStatusRelease", targetId);
		return ConferenceStub.coreToMember(targetId, "OnHoldStatusRelease");
	}

	@Implementation
	protected boolean LiveOnCoreEndCall(String targetId)
	{
		record("LiveOnCoreEndCall", targetId);
		return ConferenceStub.coreToMember(targetId, "OnEndCall");
	}

	/** Native order: frame, previewW, previewH, flip, orientation, frame rate, outW, outH, bitmap, ... */
	@Implementation
	protected boolean LiveOnCoreSendVideoAndMakeBitmap(byte[] nv21,
													   int previewWidth,
													   int previewHeight,
													   int flipType,
													   int orientationType,
													   int frameRate,
													   int outWidth,
													   int outHeight,
													   Bitmap bitmap,
													   int displayVideoMode,
													   int encVideoMode,
													   int pixelFormat)
	{
		record("LiveOnCoreSendVideoAndMakeBitmap", nv21, previewWidth, previewHeight, flipType, orientationType,
				frameRate, outWidth, outHeight, bitmap, displayVideoMode, encVideoMode, pixelFormat);
		return ConferenceStub.coreSendVideoAndMakeBitmap(nv21, previewWidth, previewHeight, bitmap);
	}

	@Implementation
	protected boolean LiveOnCoreSendAudio(byte[] wave)
	{
		record("LiveOnCoreSendAudio", wave);
		return ConferenceStub.coreLoggedIn();
	}

	@Implementation
	protected boolean LiveOnCoreSendDocShareData(String Data)
	{
		record("LiveOnCoreSendDocShareData", Data);
		return ConferenceStub.coreSendDocShareData(Data);
	}

	@Implementation
	protected boolean LiveOnCoreStartDocShare()
	{
		record("LiveOnCoreStartDocShare");
		return ConferenceStub.coreStartDocShare();
	}

	@Implementation
	protected boolean LiveOnCoreStopDocShare()
	{
		record("LiveOnCoreStopDocShare");
		return ConferenceStub.coreStopDocShare();
	}

	@Implementation
	protected boolean LiveOnCoreSendTextBoxData(String Data)
	{
		record("LiveOnCoreSendTextBoxData", Data);
		return ConferenceStub.coreSendTextBoxData(Data);
	}

	@Implementation
	protected boolean LiveOnCoreSendMessage(String strMessage)
	{
		record("LiveOnCoreSendMessage", strMessage);
		return ConferenceStub.coreSendMessage(strMessage);
	}

	@Implementation
	protected String LiveOnCoreGetLoginRes()
	{
		record("LiveOnCoreGetLoginRes");
		return ConferenceStub.coreGetLoginRes();
	}

	@Implementation
	protected int LiveOnCoreConnectTypeReturn()
	{
		record("LiveOnCoreConnectTypeReturn");
		return ConferenceStub.coreConnectTypeReturn();
	}

	@Implementation
	protected int LiveOnCoreConnectErrorReturn()
	{
		record("LiveOnCoreConnectErrorReturn");
		return ConferenceStub.coreConnectErrorReturn();
	}

	@Implementation
	protected boolean LiveOnCoreAPShareSendCommand(int command, String param)
	{
		record("LiveOnCoreAPShareSendCommand", command, param);
		return ConferenceStub.coreAPShareSendCommand(command);
	}

	@Implementation
	protected boolean LiveOnCoreASSendStart(short session, short reserved, short width, short height,
											short left, short top, short right, short bottom,
											String sharerId, String sharerName, String operatorId, String operatorName)
	{
		record("LiveOnCoreASSendStart", session, reserved, width, height, left, top, right, bottom,
				sharerId, sharerName, operatorId, operatorName);
		return ConferenceStub.coreASSendStart(
				new short[] {session, reserved, width, height, left, top, right, bottom},
				new String[] {sharerId, sharerName, operatorId, operatorName});
	}

	@Implementation
	protected boolean LiveOnCoreASSendStop(int reason, String userId, String userName)
	{
		record("LiveOnCoreASSendStop", reason, userId, userName);
		return ConferenceStub.coreASSendStop(reason, userId, userName);
	}

	@Implementation
	protected boolean LiveOnCoreASSendChangeSize(short left, short top, short right, short bottom)
	{
		record("LiveOnCoreASSendChangeSize", left, top, right, bottom);
		return ConferenceStub.coreASSendToViewers("OnAPShareResize", left, top, right, bottom);
	}

	@Implementation
	protected boolean LiveOnCoreASSendControlRes(int result, String applicantId, String applicantName)
	{
		record("LiveOnCoreASSendControlRes", result, applicantId, applicantName);
		return ConferenceStub.coreASSendControlRes(applicantId, applicantName);
	}

	@Implementation
	protected boolean LiveOnCoreASSendKeyFrame(short x, short y, short width, short height)
	{
		record("LiveOnCoreASSendKeyFrame", x, y, width, height);
		return ConferenceStub.coreASSendToViewers("OnAPShareKeyFrame", x, y, width, height);
	}

	@Implementation
	protected boolean LiveOnCoreASSendShowRect(short left, short top, short right, short bottom, int Len, byte[] Image)
	{
		record("LiveOnCoreASSendShowRect", left, top, right, bottom, Len, Image);
		return ConferenceStub.coreASSendShowRect(left, top, right, bottom, Len);
	}

	@Implementation
	protected boolean LiveOnCoreSendFreeMessage(int FreeMessageID, String destination)
	{
		record("LiveOnCoreSendFreeMessage", FreeMessageID, destination);
		return ConferenceStub.coreSendFreeMessage(FreeMessageID, destination);
	}

	@Implementation
	protected boolean LiveOnCoreSendFreeMessageData(int FreeMessageID, String destination, int size, String data)
	{
		record("LiveOnCoreSendFreeMessageData", FreeMessageID, destination, size, data);
		return ConferenceStub.coreSendFreeMessageData(FreeMessageID, destination, size, data);
	}

	@Implementation
	protected boolean LiveOnCoreSendVideoQuality(int videoQuality)
	{
		record("LiveOnCoreSendVideoQuality", videoQuality);
		return ConferenceStub.coreLoggedIn();
	}

	@Implementation
	protected boolean LiveOnCoreStartQuestionnaire(String targetId, String question, boolean anonymous,
												   boolean multiSelect, int count, String[] choices)
	{
		record("LiveOnCoreStartQuestionnaire", targetId, question, anonymous, multiSelect, count, choices);
		return ConferenceStub.coreStartQuestionnaire(targetId, question, anonymous, multiSelect, count, choices);
	}

	@Implementation
	protected boolean LiveOnCoreReceivedQuestionnaire(String ownerId, String myId)
	{
		record("LiveOnCoreReceivedQuestionnaire", ownerId, myId);
		return ConferenceStub.coreToMember(ownerId, "OnRecvQuestionnaireReceived");
	}

	@Implementation
	protected boolean LiveOnCoreStopQuestionnaire(String participantId)
	{
		record("LiveOnCoreStopQuestionnaire", participantId);
		return ConferenceStub.coreToMember(participantId, "OnRecvQuestionnaireStop");
	}

	@Implementation
	protected boolean LiveOnCoreAnswerQuestionnaire(String ownerId, int count, String answer)
	{
		record("LiveOnCoreAnswerQuestionnaire", ownerId, count, answer);
		return ConferenceStub.coreAnswerQuestionnaire(ownerId, count, answer);
	}

	@Implementation
	protected boolean LiveOnCoreSetParam(String key, String value)
	{
		record("LiveOnCoreSetParam", key, value);
		return ConferenceStub.coreSetParam(key, value);
	}

	@Implementation
	protected String LiveOnCoreGetParam(String key)
	{
		record("LiveOnCoreGetParam", key);
		return ConferenceStub.coreGetParam(key);
	}

	@Implementation
	protected String LiveOnCoreLogFormat(int level, String text)
	{
		record("LiveOnCoreLogFormat", level, text);
		return ConferenceStub.coreLogFormat(level, text);
	}

	@Implementation
	protected boolean LiveOnCoreSendClientInfo(String sdk, String release, String remarks)
	{
		record("LiveOnCoreSendClientInfo", sdk, release, remarks);
		return ConferenceStub.coreLoggedIn();
	}

	@Implementation
	protected boolean LiveOnCoreManyMtgStartReq(String userId, String userName)
	{
		record("LiveOnCoreManyMtgStartReq", userId, userName);
		return ConferenceStub.coreManyMtgStartReq();
	}

	@Implementation
	protected boolean LiveOnCoreManyMtgStopSend(String userId, String userName)
	{
		record("LiveOnCoreManyMtgStopSend", userId, userName);
		return ConferenceStub.coreManyMtgStopSend();
	}
}
