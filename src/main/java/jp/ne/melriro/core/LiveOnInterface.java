/*
 * Declares the callbacks an implementer provides to hear the LiveOnCore library: members entering
 * and leaving, speech turns and reservations, holds, the end of a call, video frames as Bitmaps
 * and raw audio bytes, document and application sharing, free messages, questionnaires,
 * many-meeting commands, WB data, and log and notification messages. Every method returns void, so
 * nothing passes back to the core through a callback.
 */
package jp.ne.melriro.core;

import android.graphics.Bitmap;

/**
 * Receives the callbacks of the LiveOnCore native library that LiveOn forwards, in the order
 * LiveOn declares them. They arrive on the core's thread.
 */
public interface LiveOnInterface
{
	void onEnterMember(String id, String name, String type);
	void onLeaveMember(String id);
	void onStartSpeech(int index, String userId, String userName, String userType, boolean useVideoFlag, boolean isProfile);
	/**
	 * Carries only the index, so an implementer that needs the user must keep what onStartSpeech
	 * gave for that index.
	 */
	void onStopSpeech(int index);
	void onChangeOwner(String userId);
	void onPushOut();
	void onForceLeave(String fromUserId, String signalLinkId);
	void onSpeechReserveResult(int result);
	void onSpeechReserve(String userId, String userName, boolean isPriority, boolean isAuto);
	void onSpeechReserveCancel(int option, String userId);
	void onSpeechNominateResult(int result);
	void onSpeechNominate(int option);
	void onSpeechEnd();
	void onHold(String senderId);
	void onHoldRelease(String senderId);
	void onHoldStatusHold(String userID);
	void onHoldStatusRelease(String userID);
	void onEndCall(String senderId);
	void onWindowSync(String senderId, String textStat, String docStat);
	/**
	 * onVideoOutput passes a Bitmap per fragmentId and onAudioOutput raw bytes; neither carries a
	 * size or format.
	 */
	void onVideoOutput(int fragmentId, Bitmap bmp);
	void onAudioOutput(byte[] data);
	void onDocShareData(String message);
	void onDocShareStartResult(int code);
	void onDocShareStart(String name, String senderId);
	void onDocShareStop();
	void onError(int errorCode, int status, String msg);
	void onDebug(String message);
	void onTextBoxData(String value);
	void onMessage(String value);

	// Application share
	void onAPShareStart(short apShareSessionID, short reserve1,
						short width, short height, short left, short top,
						short right, short bottom, String userID,
						String userName, String operatorID, String operatorName);
	/**
	 * Takes the rectangle as four shorts like the other application-share callbacks, plus an int[]
	 * of colours and a separate int.
	 */
	void onAPShareRect(short left, short top, short right, short bottom, int[] colors, int rect);
	void onAPShareKeyFrame(short left, short top, short right, short bottom);
	void onAPShareResize(short left, short top, short right, short bottom);
	void onAPShareStop(int reason, String senderId, String senderName);
	void onAPShareControlChange(String requester, String controlFlag);
	void onASStartPermit(int requestId);
	void onASStartRefuse(int requestId);
	void onASControlReq(int requestId, String applicantId, String applicantName);

	void onRecvFreeMessage(int msgId, String senderId);
	/**
	 * Shares msgId and senderId with onRecvFreeMessage; only this one carries the length and the
	 * text.
	 */
	void onRecvFreeMessageData(int msgId, String senderId, int length, String msgData);
	/**
	 * The choices come as an array, with choiceNum passed beside it.
	 */
	void onRecvQuestionnaireStart(String ownerId, String question, boolean anonymous, boolean multiSelect, int choiceNum, String[] choices);
	void onRecvQuestionnaireReceived(String userID);
	void onRecvQuestionnaireStop(String userID);
	void onRecvQuestionnaireAnswer(String userID, int choiceNum, String choice);

	/**
	 * The four many-meeting callbacks take int where LiveOn passes short; the values widen.
	 */
	void onManyMtgCmdStartRes(int result, int type, String userID, String userName);
	void onManyMtgCmdStart(int result, int type, String userID, String userName);
	void onManyMtgCmdStop(int result, int type, String userID, String userName);
	/**
	 * IDs and names come as two separate string arrays.
	 */
	void onManyMtgCmdListRes(int result, int commandType, String[] userIDList, String[] userNameList);

	void onWBData(String data);
	void onWBBinaryData(byte[] data, int tag);
	void onLiveOnLog(int logLevel, String content);
	void onNotification(int category, int value, String info);
}
