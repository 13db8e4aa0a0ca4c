/*
 * Wraps the native LiveOnCore library behind a process-wide singleton and keeps a Java-side status
 * that gates most outgoing calls. Outgoing methods check m_status (0 uninitialized, 1 initialized,
 * 2 logged in) and then forward their arguments to a private native method. Most return false,
 * null or a negative code when the status is 0, but the application-share senders, formatLog and
 * sendClientInfo skip that check. Incoming events arrive through the package-private On* methods,
 * each of which hands its arguments unchanged to the static listener s_lif. The expected order is
 * getInstance, init, login or loginStr, the session calls, then logout and term.
 */
package jp.ne.melriro.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;

import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.Logger;
import jp.ne.melriro.mobile.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from getInstance, which builds the object with new through the private
 * constructor.
 */
public class LiveOn extends Activity
{
	/**
	 * Tag passed to Logger.e by every error message in this class.
	 */
	public static final String TAG = "LiveOn";

	/**
	 * Holds the single instance; once set it is never cleared here, so the library is loaded and
	 * the constructor runs only on the first getInstance call.
	 */
	private static LiveOn s_instance = null;
	/**
	 * Static listener that every callback forwards to; each getInstance call overwrites it, so
	 * only the most recent caller's listener receives events.
	 */
	private static LiveOnInterface s_lif = null;

	public static final int MINIMUM_TABLET_WIDTH_DP = 600;

	/**
	 * 0 before init or after term, 1 after a successful init or after logout, 2 after a successful
	 * login or loginStr.
	 */
	private int m_status = 0; // Uninitialized

	/**
	 * init and login return LC_E_INITIALIZE, LC_E_UNINITIALIZED and LC_E_ALREADY_LOGIN from their
	 * own Java-side checks; login compares against LC_E_NORMAL, and any other code is passed back
	 * from the native core.
	 */
	public static final int LC_E_NORMAL = 0;
	public static final int LC_E_INITIALIZE = -1;
	public static final int LC_E_UNINITIALIZED = -2;
	public static final int LC_E_NOMEM = -3;
	public static final int LC_E_ALREADY_LOGIN = -4;
	public static final int LC_E_CONNECT = -5;
	public static final int LC_E_NETWORK_ERROR = -6;
	public static final int LC_E_CHOP_PROTOCOL = -7;
	public static final int LC_E_PROXY_CONNECT = -8;
	public static final int LC_E_INVAL = -9;
	public static final int LC_E_NETWORK_ERROR_DIRECT = -13;
	public static final int LC_E_NETWORK_ERROR_CHOP = -14;
	public static final int LC_E_NETWORK_ERROR_PROXY = -15;
	public static final int WEBESCORT_STARTRES_OK = 0;
	public static final int WEBESCORT_STARTRES_ALREADY = 1;
	public static final int WEBESCORT_STARTRES_NO_SPEAKER = 2;
	public static final int WEBESCORT_STARTRES_SYSTEM_ERR = 3;

	public static final int ME_RES_OK = 0;

	/** スピーカー接続のレスポンス用 */
	public static final int ME_RES_SPC_NOEXIST = 1;
	public static final int ME_RES_SPC_NORSV = 2;
	public static final int ME_RES_SPC_ONSPC = 3;
	public static final int ME_RES_SPC_MAXOVER = 4;

	/** 接続セッション切断のインジケーター用 */
	public static final int ME_REP_SPC_NORMAL = 0;
	public static final int ME_REP_SPC_FORCE = 1;
	public static final int ME_REP_SPC_OWN = 2;

	/** 発言予約のレスポンス用 */
	public static final int ME_RES_RSV_MAXOVER = 1;
	public static final int ME_RES_RSV_RSVEXIST = 2;
	public static final int ME_RES_RSV_SPCEXIST = 3;
	public static final int ME_RES_RSV_SYSTEM_ERROR = 4;

	/** 発言キャンセルのインジケーター用 */
	public static final int ME_REP_RSV_CANCEL_FORCE = 1;

	/** ログインのレスポンス用 */
	public static final int ME_RES_LGI_SYSTEM_ERROR = 1;
	public static final int ME_RES_LGI_NETWORK_ERROR = 2;
	public static final int ME_RES_LGI_MAXOVER   = 3;
	public static final int ME_RES_LGI_NOEXIST   = 4;
	public static final int ME_RES_LGI_PUSHDOWN   = 5;
	public static final int ME_RES_LGI_INVALID_VERSION   = 6;
	public static final int ME_RES_LGI_SYSTEM_STATE   = 7;
	public static final int ME_RES_LGI_ROOMMAXOVER = 8;
	public static final int ME_RES_LGI_ROOMNOEXIST = 9;
	public static final int ME_RES_LGI_EXISTTEACHER = 10;
	public static final int ME_RES_LGI_EXISTMONITOR = 11;
	public static final int ME_RES_LGI_DBERR = 12;
	public static final int ME_RES_LGI_OLD_APPNO = 13;

	public static final int PARAM_ERROR = 10000;

	public static final int PARAM_ERROR_FOR_URL_SCHEME = 1;
	public static final int PARAM_ERROR_FOR_JSON_OBJ = 2;

	public final static int PIXEL_FORMAT_RGBA = 3;
	public final static int PIXEL_FORMAT_YUV420SP = 4;
	public final static int ROTATE_NONE = 0;
	public final static int ROTATE_RIGHT = 1;
	public final static int ROTATE_LEFT = 2;
	public final static int FLIP_NONE = 0;
	public final static int FLIP_HORIZONTAL = 1;
	public final static int FLIP_VERTICAL = 2;
	public final static int FLIP_H_AND_V = 3;
	public final static int COLOR_SPACE_RGBA = 2;
	public final static int COLOR_SPACE_BGRA = 3;

	/**
	 * Returns the shared instance; on every call after the first it only replaces the listener and
	 * returns the existing object.
	 */
	public static LiveOn getInstance(LiveOnInterface lif)
	{
		if (s_instance != null) {
			s_lif = lif;
		} else {
			// The library has to be loaded before the first native call, and this is the only
			// place in the class that loads it, including for the static PDF natives.
			System.loadLibrary("LiveOnCore");
			s_instance = new LiveOn(lif);
		}
		
		return s_instance;
	}

	private LiveOn(LiveOnInterface lif)
	{
		s_lif = lif;
	}

	/**
	 * Refuses with LC_E_INITIALIZE unless the status is 0, so a second init needs term first.
	 */
	public int init()
	{
		if (getLoginStatus() != 0) {
			Logger.e(TAG, "init : LiveOn is already initialized.");
			return LC_E_INITIALIZE;
		}

		String app_name;
		app_name = "Android";

		// The status becomes 1 only when the core returns 0; any other code is returned while the
		// status stays at 0.
		int ret = LiveOnCoreInit(app_name);
		if (ret == 0) {
			m_status = 1; 
		}
		// These two parameters go straight to the native setter instead of through setParam, so
		// they are pushed even when init failed and the status is still 0; LogOutput receives
		// "true" or "false" from String.valueOf.
		LiveOnCoreSetParam("VideoDispDelay", "200");
		LiveOnCoreSetParam("LogOutput", String.valueOf(LogFileManager.isLogEnable()));
		return ret;
	}

	/**
	 * Does nothing while uninitialized; otherwise logs out first so the core is out of the session
	 * before LiveOnCoreTerm runs.
	 */
	public void term()
	{
		if (getLoginStatus() == 0) return;

		// logout moves the status to 1 and writes a log entry before the core is terminated.
		logout();

		LiveOnCoreTerm();
		// Resetting to 0 lets init run again on the same instance.
		m_status = 0;
	}

	/**
	 * The Java parameter order differs from the native one: uri moves to the front, and
	 * start_video_transmit, wc_use and me_auth are passed in that order ahead of active_video_no,
	 * so reordering these arguments must be done in both places.
	 */
	public int login(String user_id,
					 int app_no,
					 int client_type,
					 String room_id,
					 boolean me_auth,
					 String pswd,
					 String member_name,
					 String member_grp,
					 int media_mode,
					 int speaker_type,
					 int raise_timeout,
					 String proxy_host,
					 int proxy_port,
					 int active_video_no,
					 boolean use_proxy,
					 int audio_codec_type,
					 int video_codec_type,
					 int lineType,
					 boolean wc_use,
					 boolean start_video_transmit,
					 String uri,
					 String url_prefix)
	{
		// Two guards: status 0 returns LC_E_UNINITIALIZED and status 2 returns LC_E_ALREADY_LOGIN,
		// so only status 1 reaches the core.
		if (getLoginStatus() == 0) {
			Logger.e(TAG, "Login : LiveOn is not initialized.");
			return LC_E_UNINITIALIZED;
		}

		if (getLoginStatus() == 2) {
			Logger.e(TAG, "Login : LiveOn is already log-in.");
			return LC_E_ALREADY_LOGIN;
		}
		

		int reply = LiveOnCoreLogin(uri,user_id,
									app_no,
									client_type,
									room_id,
									pswd,
									member_name,
									member_grp,
									media_mode,
									speaker_type,
									raise_timeout,
									proxy_host,
									proxy_port,
									start_video_transmit,
									wc_use,
									me_auth,
									active_video_no,
									use_proxy,
									audio_codec_type,
									video_codec_type,
									lineType,
									url_prefix);
		// Only LC_E_NORMAL moves the status to 2; on failure it stays at 1 and login can be tried
		// again without a new init.
		if (reply == LC_E_NORMAL) {
			m_status = 2; // login
		} else {
			Logger.e(TAG, "Login : LiveOnCoreLogin fail(CODE " + reply + ").");
		}

		return reply;
	}

	/**
	 * Same guards and status change as login, but the whole request travels to the core as one
	 * JSON string.
	 */
	public int loginStr(JSONObject loginJson)
	{
		if (getLoginStatus() == 0) {
			Logger.e(TAG, "loginStr : LiveOn is not initialized.");
			return LC_E_UNINITIALIZED;
		}

		if (getLoginStatus() == 2) {
			Logger.e(TAG, "loginStr : LiveOn is already log-in.");
			return LC_E_ALREADY_LOGIN;
		}

		// toString serializes the object; a null loginJson throws NullPointerException here, after
		// the status checks.
		int reply = LiveOnCoreLoginStr(loginJson.toString());
		if (reply == LC_E_NORMAL) {
			m_status = 2; // login
		} else {
			Logger.e(TAG, "loginStr : LiveOnCoreLogin fail(CODE " + reply + ").");
		}

		return reply;
	}

	public int getLoginStatus()
	{
		return m_status;
	}

	/**
	 * Reads the core's login response, parses it as JSON and reports whether its "Function" object
	 * contains the key strFunc; status 1 still queries the core even when not logged in.
	 */
	public boolean isMeSupportFunc(String strFunc)
	{
		if (getLoginStatus() == 0) return false;

		String strloginres = LiveOnCoreGetLoginRes();
		boolean bRetValue = false;
		try {
			JSONObject jsonObj1 = new JSONObject(strloginres);

			// org.json's get throws JSONException for a missing key instead of returning null, so
			// an absent function reaches the catch branch and yields false. For example, with
			// {"Function":{"A":1}} the key "A" gives true and "B" gives false.
			if (((JSONObject) jsonObj1.get("Function")).get(strFunc) == null) {
				bRetValue = false;
			} else {
				bRetValue = true;
			}

		} catch (JSONException e) {
			bRetValue = false;
		}

		return bRetValue;
	}

	/**
	 * -1 is the sentinel for an uninitialized instance; otherwise the core's value is returned
	 * unchanged.
	 */
	public int connectTypeReturn()
	{
		if (getLoginStatus() == 0) return -1;

		return LiveOnCoreConnectTypeReturn();
	}

	/**
	 * Uses -100 rather than -1 as its uninitialized sentinel, so callers must test each method's
	 * own value.
	 */
	public int connectErrorReturn()
	{
		if (getLoginStatus() == 0) return -100;

		return LiveOnCoreConnectErrorReturn();
	}

	/**
	 * Any nonzero status, including 1 when no login happened, writes the log entry and calls the
	 * native logout.
	 */
	public void logout()
	{
		if (getLoginStatus() == 0) {
			Logger.e(TAG, "logout : LiveOn is not log-in.");
		} else {
			// The status drops to 1 before the native call, so session methods that test for 2 see
			// the logged-out state even while the core is still logging out.
			m_status = 1; // initialized
			LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_logout_to_me), false);
			LiveOnCoreLogout();
		}
	}

	/**
	 * This bypasses every state check and sets m_status back to 0 after the core is terminated,
	 * so the Java state matches the core.
	 */
	public void onDeviceShutdown()
	{
		// Unlike term, this runs even when the status is already 0, so the core receives logout
		// and term calls regardless of the Java state.
		LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_logout_to_me), false);
		LiveOnCoreLogout();
		LiveOnCoreTerm();
		m_status = 0;
	}

	/**
	 * This and the following wrappers share one pattern: status 0 returns false without calling
	 * the core, and any other status, including 1, forwards to the native method and returns its
	 * result.
	 */
	public boolean startSpeech()
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreStartSpeech();
	}
	public boolean stopSpeech()
	{
		if (getLoginStatus() == 0) return false;

		 return LiveOnCoreStopSpeech();
	}
	public boolean startVideo(int video_src)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreStartVideo(video_src);
	}
	public boolean stopVideo(int video_src)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreStopVideo(video_src);
	}
	public boolean setVideoMode(int video_mode)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreSetVideoMode(video_mode);
	}
	public boolean changeOwner(String for_id)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreChangeOwner(for_id);
	}
	public boolean forceLeave(String user_id)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreForceLeave(user_id);
	}
	public boolean speechReserve()
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreSpeechReserve();
	}
	public boolean speechReserveCancel(String user_id)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreSpeechReserveCancel(user_id);
	}
	/**
	 * Both nominate wrappers call the same native method, speechNominate with 0 as the first
	 * argument and speechNominateForce with 1.
	 */
	public boolean speechNominate(String user_id)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreSpeechNominate(0, user_id);
	}
	public boolean speechEnd(String user_id)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreSpeechEnd(user_id);
	}
	public boolean speechNominateForce(String user_id)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreSpeechNominate(1, user_id);
	}
	public boolean hold(String user_id)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreHold(user_id);
	}
	public boolean holdStatusHold(String user_id)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreHoldStatusHold(user_id);
	}
	public boolean holdStatusRelease(String user_id)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreHoldStatusRelease(user_id);
	}
	public boolean endCall(String user_id)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreEndCall(user_id);
	}

	/**
	 * Forwards a camera frame together with a Bitmap; the native signature places ColorSpace
	 * before Rotate and FlipType, unlike this method's parameter order.
	 */
	public boolean sendVideoAndMakeBitmap(byte[] Image,
								 int Len,
								 int Width,
								 int Height,
								 int PixelFormat,
								 int Rotate,
								 int FlipType,
								 int ColorSpace,
								 Bitmap bitmap,
								 int Offset,
								 int Stride,
								 int AdjustScale)
	{
		if (getLoginStatus() == 0) return false;

		// Arguments are reordered here to match the native declaration; passing them in this
		// method's own order would swap the colour-space and rotation values.
		return LiveOnCoreSendVideoAndMakeBitmap(Image,
												Len,
												Width,
												Height,
												PixelFormat,
												ColorSpace,
												Rotate,
												FlipType,
												bitmap,
												Offset,
												Stride,
												AdjustScale);
	}

	public boolean sendAudio(byte[] wave)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreSendAudio(wave);
	}
	public boolean sendDocShareData(String Data)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreSendDocShareData(Data);
	}
	public boolean startDocShare()
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreStartDocShare();
	}
	public boolean stopDocShare()
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreStopDocShare();
	}

	public boolean sendTextBoxData(String Data)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreSendTextBoxData(Data);
	}

	public boolean sendMessage(String strMessage)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreSendMessage(strMessage);
	}

	/**
	 * Static and independent of the core; for example, on a device reporting SDK_INT 29,
	 * isSupportSdk(26) is true and isSupportSdk(30) is false.
	 */
	public static boolean isSupportSdk(int SdkVersion)
	{
		return (Build.VERSION.SDK_INT >= SdkVersion);
	}

	public boolean apShareSendCommand(int command, String param)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreAPShareSendCommand(command, param);
	}

	/**
	 * None of the application-share senders from here to sendAPShareControlRes test the status, so
	 * they reach the core even before init or after term.
	 */
	public boolean startAPShare(short orgWidth, short orgHeight, short orgScaleX, short orgScaleY,
			short scaleX, short scaleY, short width, short height,
			String userID, String schimagURL, String host, String port)
	{
		return LiveOnCoreASSendStart(orgWidth, orgHeight, orgScaleX, orgScaleY,
				scaleX,scaleY,width,height,
				userID, schimagURL, host, port);
	}

	public boolean sendKeyFrame(short x, short y, short keyWidth, short keyHeight)
	{
		return LiveOnCoreASSendKeyFrame(x, y, keyWidth, keyHeight);
	}

	public boolean sendShowRect(short x, short y, short width, short height, int Len, byte[] Image)
	{
		return LiveOnCoreASSendShowRect(x, y, width, height, Len, Image);
	}

	public boolean sendChangeSize(short width, short height, short scaleX, short scaleY)
	{
		return LiveOnCoreASSendChangeSize(width, height, scaleX, scaleY);
	}

	public boolean stopAPShare(int replacontrol, String userID, String rcvuserID)
	{
		return LiveOnCoreASSendStop(replacontrol, userID, rcvuserID);
	}

	public boolean sendAPShareControlRes(int controlres, String replacontrol, String rcvuserID)
	{
		return LiveOnCoreASSendControlRes(controlres, replacontrol, rcvuserID);
	}

	public boolean sendFreeMessage(int FreeMessageID, String destination)
	{
		if (getLoginStatus() == 0) return false;
		
		return LiveOnCoreSendFreeMessage(FreeMessageID, destination);
	}

	/**
	 * size is passed to the core as given, alongside data; nothing here derives it from the
	 * string's length.
	 */
	public boolean sendFreeMessageData(int FreeMessageID, String destination, int size, String data)
	{
		if (getLoginStatus() == 0) return false;
		
		return LiveOnCoreSendFreeMessageData(FreeMessageID, destination, size, data);
	}

	public boolean sendVideoQuality(int videoQuality)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreSendVideoQuality(videoQuality);
	}

	/**
	 * selectCount is passed separately from the selects array and is not checked against
	 * selects.length here.
	 */
	public boolean startQuestionnaire(String userID, String title, boolean anonymous, boolean multiSelect, int selectCount, String[] selects)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreStartQuestionnaire(userID, title, anonymous, multiSelect, selectCount, selects);
	}

	public boolean receivedQuestionnaire(String userID, String rcvuserID)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreReceivedQuestionnaire(userID, rcvuserID);
	}
	
	public boolean stopQuestionnaire(String userID)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreStopQuestionnaire(userID);
	}

	public boolean answerQuestionnaire(String userID, int answer, String rcvuserID)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreAnswerQuestionnaire(userID, answer, rcvuserID);
	}
	public boolean manyMtgStartReq(String mtgId, String rcvuserID)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreManyMtgStartReq(mtgId, rcvuserID);
	}

	public boolean manyMtgStopSend(String mtgId, String rcvuserID)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreManyMtgStopSend(mtgId, rcvuserID);
	}

	/**
	 * Unlike init's direct parameter calls, this returns false while the status is 0.
	 */
	public boolean setParam(String key, String value)
	{
		if (getLoginStatus() == 0) return false;

		return LiveOnCoreSetParam(key, value);
	}

	/**
	 * Returns null when uninitialized, so callers must handle null as well as whatever the core
	 * returns for an unknown key.
	 */
	public String getParam(String key)
	{
		if (getLoginStatus() == 0) return null;

		return LiveOnCoreGetParam(key);
	}

	/**
	 * No status check; the formatting is delegated to the core on every call.
	 */
	public String formatLog(int infoSize , String info)
	{
		return LiveOnCoreLogFormat(infoSize, info);
	}

	/**
	 * No status check; the three strings go to the core unchanged.
	 */
	public boolean sendClientInfo(String sdk, String plantfromType, String version)
	{
		return LiveOnCoreSendClientInfo(sdk, plantfromType, version);
	}

	/**
	 * Each On* method forwards its arguments unchanged to the listener that the latest getInstance
	 * call stored in s_lif, without any status check or change of state.
	 */
	void OnEnterMember(String uri, String uid, String name)
	{
		//入室通知
		s_lif.onEnterMember(uri, uid, name);
	}

	void OnLeaveMember(String user_id)
	{
		//退出通知
		s_lif.onLeaveMember(user_id);
	}

	/**
	 * Passes the flags me_auth and is_enable_back_camera through unchanged.
	 */
	void OnStartSpeech(int type, String uri, String user_id, String name, boolean me_auth, boolean is_enable_back_camera)
	{
		s_lif.onStartSpeech(type, uri, user_id, name, me_auth, is_enable_back_camera);
	}

	void OnStopSpeech(int result)
	{
		s_lif.onStopSpeech(result);
	}

	void OnChangeOwner(String user_id)
	{
		s_lif.onChangeOwner(user_id);
	}

	void OnPushOut()
	{
		s_lif.onPushOut();
	}
	
	void OnForceLeave(String message, String from_user_id)
	{
		s_lif.onForceLeave(message, from_user_id);
	}

	void OnSpeechReserveResult(int result)
	{
		s_lif.onSpeechReserveResult(result);
	}

	void OnSpeechReserve(String from, String message, boolean me_auth, boolean is_enable_back_camera)
	{
		s_lif.onSpeechReserve(from, message, me_auth, is_enable_back_camera);
	}

	void OnSpeechReserveCancel(int result, String from)
	{
		s_lif.onSpeechReserveCancel(result, from);
	}

	void OnSpeechNominateResult(int result)
	{
		s_lif.onSpeechNominateResult(result);
	}

	void OnSpeechNominate(int result)
	{
		s_lif.onSpeechNominate(result);
	}
	void OnSpeechEnd()
	{
		s_lif.onSpeechEnd();
	}
	void OnHold(String uri)
	{
		s_lif.onHold(uri);
	}

	void OnHoldRelease(String uri)
	{
		s_lif.onHoldRelease(uri);
	}

	void OnHoldStatusHold(String uri)
	{
		s_lif.onHoldStatusHold(uri);
	}

	void OnHoldStatusRelease(String uri)
	{
		s_lif.onHoldStatusRelease(uri);
	}
	void OnEndCall(String uri)
	{
		s_lif.onEndCall(uri);
	}
	void OnWindowSync(String key, String data, String arguments)
	{
		s_lif.onWindowSync(key, data, arguments);
	}
	/**
	 * The Bitmap is passed on as received, so the listener gets the core's object rather than a
	 * copy made here.
	 */
	void OnVideoOutput(int video_no, Bitmap bitmap)
	{
		s_lif.onVideoOutput(video_no, bitmap);
	}

	void OnAudioOutput(byte[] dec_audio_data)
	{
		s_lif.onAudioOutput(dec_audio_data);
	}

	void OnDocShareData(String Data)
	{
		s_lif.onDocShareData(Data);
	}
	void OnDocShareStartResult(int result)
	{
		s_lif.onDocShareStartResult(result);
	}
	void OnDocShareStart(String uri, String user_id)
	{
		s_lif.onDocShareStart(uri, user_id);
	}
	void OnDocShareStop()
	{
		s_lif.onDocShareStop();
	}


	/**
	 * Errors reported through this callback do not change m_status; any status update is left to
	 * the listener's handling.
	 */
	void OnError(int error, int error_sub, String error_msg)
	{
		s_lif.onError(error, error_sub, error_msg);
	}

	void OnDebug(String message)
	{
		s_lif.onDebug(message);
	}
	void OnTextBoxData(String Data)
	{
		s_lif.onTextBoxData(Data);
	}

	void OnMessage(String message)
	{
		s_lif.onMessage(message);
	}


	//アプリケーション共有用のコールバック
	void OnAPShareStart(short apShareSessionID,short reserve1,short width,short height,
						short left,short top,short right,short bottom,
						String userID,String userName,String operatorID,String operatorName)
	{
		s_lif.onAPShareStart(apShareSessionID, reserve1, width, height, left, top, right, bottom, userID, userName, operatorID, operatorName);
	}

	/**
	 * Pixel data arrives as an int array with a separate length, both forwarded as received.
	 */
	void OnAPShareRect(short left, short top, short right, short bottom, int[] data, int len)
	{
		s_lif.onAPShareRect(left, top, right, bottom, data, len);
	}

	void OnAPShareKeyFrame(short left, short top, short right, short bottom)
	{
		s_lif.onAPShareKeyFrame(left, top, right, bottom);
	}

	void OnAPShareResize(short left, short top, short right, short bottom)
	{
		s_lif.onAPShareResize(left, top, right, bottom);
	}

	void OnAPShareStop(int replacontrol, String userID, String rcvuserID)
	{
		s_lif.onAPShareStop(replacontrol, userID, rcvuserID);
	}

	void OnAPShareControlChange(String userID, String rcvuserID)
	{
		s_lif.onAPShareControlChange(userID, rcvuserID);
	}

	void OnASStartPermit(int res)
	{
		s_lif.onASStartPermit(res);
	}

	void OnASStartRefuse(int replacontrol)
	{
		s_lif.onASStartRefuse(replacontrol);
	}

	void OnASControlReq(int res, String userID, String controlID)
	{
		s_lif.onASControlReq(res, userID, controlID);
	}
	void OnRecvFreeMessage(int FreeMessageId, String userId)
	{
		s_lif.onRecvFreeMessage(FreeMessageId, userId);
	}

	void OnRecvFreeMessageData(int FreeMessageId, String destination, int MessageSize, String MessageData)
	{
		s_lif.onRecvFreeMessageData(FreeMessageId, destination, MessageSize, MessageData);
	}
	void OnRecvQuestionnaireStart(String userID, String title, boolean anonymous, boolean multiSelect, int selectCount, String[] selects)
	{
		s_lif.onRecvQuestionnaireStart(userID, title, anonymous, multiSelect, selectCount, selects);
	}
	void OnRecvQuestionnaireReceived(String from)
	{
		s_lif.onRecvQuestionnaireReceived(from);
	}
	void OnRecvQuestionnaireStop(String from)
	{
		s_lif.onRecvQuestionnaireStop(from);
	}
	void OnRecvQuestionnaireAnswer(String userID, int answer, String from)
	{
		s_lif.onRecvQuestionnaireAnswer(userID, answer, from);
	}
	/**
	 * The many-meeting callbacks carry mtgId as a short, while manyMtgStartReq and manyMtgStopSend
	 * send it as a String.
	 */
	void OnManyMtgCmdStartRes(short resCode, short mtgId, String from, String to)
	{
		s_lif.onManyMtgCmdStartRes(resCode, mtgId, from, to);
	}
	void OnManyMtgCmdStart(short resCode, short mtgId, String from, String to)
	{
		s_lif.onManyMtgCmdStart(resCode, mtgId, from, to);
	}
	void OnManyMtgCmdStop(short mtgId, short status, String from, String to)
	{
		s_lif.onManyMtgCmdStop(mtgId, status, from, to);
	}
	/**
	 * userIds and userRoles are two parallel arrays passed to the listener unchanged.
	 */
	void OnManyMtgCmdListRes(short resCode, short mtgId, String[] userIds, String[] userRoles)
	{
		s_lif.onManyMtgCmdListRes(resCode, mtgId, userIds, userRoles);
	}
	void OnWBData(String Data)
	{
		s_lif.onWBData(Data);
	}
	void OnWBBinaryData(byte[] Data, int len)
	{
		s_lif.onWBBinaryData(Data, len);
	}

	void onLiveOnLog(int level, String message)
	{
		s_lif.onLiveOnLog(level, message);
	}

	void onNotification(int eventType, int eventId, String message)
	{
		s_lif.onNotification(eventType, eventId, message);
	}

	/**
	 * Instance natives below are bound to the library loaded in getInstance; calling any of them
	 * before that load throws UnsatisfiedLinkError.
	 */
	private native int LiveOnCoreInit(String app_name);
	private native void LiveOnCoreTerm();
	/**
	 * Parameter order here defines the order that login must follow when it forwards its
	 * arguments.
	 */
	private native int LiveOnCoreLogin(String uri,
									   String user_id,
									   int app_no,
									   int client_type,
									   String room_id,
									   String pswd,
									   String member_name,
									   String member_grp,
									   int media_mode,
									   int speaker_type,
									   int raise_timeout,
									   String proxy_host,
									   int proxy_port,
									   boolean start_video_transmit,
									   boolean wc_use,
									   boolean me_auth,
									   int active_video_no,
									   boolean use_proxy,
									   int audio_codec_type,
									   int video_codec_type,
									   int lineType,
									   String url_pref);

	private native int LiveOnCoreLoginStr(String json);

	private native void LiveOnCoreLogout();
	private native boolean LiveOnCoreStartSpeech();
	private native boolean LiveOnCoreStopSpeech();
	private native boolean LiveOnCoreStartVideo(int video_no);
	private native boolean LiveOnCoreStopVideo(int video_no);
	private native boolean LiveOnCoreSetVideoMode(int video_mode);
	private native boolean LiveOnCoreChangeOwner(String for_id);
	private native boolean LiveOnCoreForceLeave(String user_id);
	private native boolean LiveOnCoreSpeechReserve();
	private native boolean LiveOnCoreSpeechReserveCancel(String user_id);
	/**
	 * The int argument is the 0 or 1 chosen by speechNominate or speechNominateForce.
	 */
	private native boolean LiveOnCoreSpeechNominate(int speaker_type, String user_id);
	private native boolean LiveOnCoreSpeechEnd(String user_id);
	private native boolean LiveOnCoreHold(String user_id);
	private native boolean LiveOnCoreHoldRelease(String user_id);
	private native boolean LiveOnCoreHoldStatusHold(String user_id);
	private native boolean LiveOnCoreHoldStatusRelease(String user_id);
	private native boolean LiveOnCoreEndCall(String user_id);
	/**
	 * ColorSpace comes sixth here, directly after PixelFormat, which is why the Java wrapper
	 * reorders its arguments.
	 */
	private native boolean LiveOnCoreSendVideoAndMakeBitmap(byte[] Image,
															int Len,
															int Width,
															int Height,
															int PixelFormat,
															int ColorSpace,
															int Rotate,
															int FlipType,
															Bitmap bitmap,
															int Offset,
															int Stride,
															int AdjustScale);

	private native boolean LiveOnCoreSendAudio(byte[] wave);
	private native boolean LiveOnCoreSendDocShareData(String Data);
	private native boolean LiveOnCoreStartDocShare();
	private native boolean LiveOnCoreStopDocShare();
	private native boolean LiveOnCoreSendTextBoxData(String Data);
	private native boolean LiveOnCoreSendMessage(String strMessage);


	private native String LiveOnCoreGetLoginRes();
	private native int LiveOnCoreConnectTypeReturn();
	private native int LiveOnCoreConnectErrorReturn();

	//アプリケーション共有
	private native boolean LiveOnCoreAPShareSendCommand(int command, String param);
	private native boolean LiveOnCoreASSendStart(short orgWidth, short orgHeight, short orgScaleX, short orgScaleY,
												  short scaleX, short scaleY, short width, short height,
												  String userID, String schimagURL, String host, String Port);
	private native boolean LiveOnCoreASSendStop(int replacontrol, String userID, String rcvuserID);
	private native boolean LiveOnCoreASSendChangeSize(short width, short height, short scaleX, short scaleY);
	private native boolean LiveOnCoreASSendControlRes(int controlres, String replacontrol, String rcvuserID);
	private native boolean LiveOnCoreASSendKeyFrame(short x, short y, short keyWidth, short keyHeight);
	private native boolean LiveOnCoreASSendShowRect(short x, short y, short width, short height, int Len, byte[] Image);
	private native boolean LiveOnCoreSendFreeMessage(int FreeMessageID, String destination);
	private native boolean LiveOnCoreSendFreeMessageData(int FreeMessageID, String destination, int size, String data);
	private native boolean LiveOnCoreSendVideoQuality(int videoQuality);
	private native boolean LiveOnCoreStartQuestionnaire(String userID, String title, boolean anonymous, boolean multiSelect, int selectCount, String[] selects);
	private native boolean LiveOnCoreReceivedQuestionnaire(String userID, String rcvuserID);
	private native boolean LiveOnCoreStopQuestionnaire(String userID);
	private native boolean LiveOnCoreAnswerQuestionnaire(String userID, int answer, String rcvuserID);
	private native boolean LiveOnCoreSetParam(String key, String value);
	private native String LiveOnCoreGetParam(String key);
	private native String LiveOnCoreLogFormat(int infoSize, String info);

	private native boolean LiveOnCoreSendClientInfo(String sdk, String plantfromType, String version);

	// エコーキャンセラ設定
	private native void LiveOnCoreEchoCapture(byte[] micData, byte[] spkData);
	/**
	 * The echo natives are private and no method shown here calls them.
	 */
	private native void LiveOnCoreEchoPlayback(byte[] spkData);

	//多重会議機能
	private native boolean LiveOnCoreManyMtgStartReq(String mtgId, String rcvuserID);
	/**
	 * Only the start request and the stop message have Java wrappers; the speaker list request has
	 * none here.
	 */
	private native boolean LiveOnCoreManyMtgStopSend(String mtgId, String rcvuserID);
	private native boolean LiveOnCoreManyMtgSpeakerListReq();

	// PDFドキュメント表示 (ネイティブメソッド)
	static native int LiveOnCorePDFOpenFile(String fname);
	/**
	 * These PDF natives are static, so they can be called without the instance, but the library
	 * still has to be loaded by a prior getInstance call.
	 */
	static native float LiveOnCorePDFGetPageWidth();
	static native float LiveOnCorePDFGetPageHeight();
	/**
	 * The bitmap is drawn into using the destination rectangle and scroll offsets passed by the
	 * caller.
	 */
	static native boolean LiveOnCorePDFDrawPage(Bitmap bitmap,
												int dstX, int dstY,
												int dstWidth, int dstHeight,
												int scrollX, int scrollY);
	static native boolean LiveOnCorePDFGotoPageInternal(int pageNo);
	static native void LiveOnCorePDFDestroying();

	/**
	 * Private proxy getters that no method shown here calls.
	 */
	private native String LiveOnCoreGetProxyHost();
	private native int LiveOnCoreGetProxyPort();
}
