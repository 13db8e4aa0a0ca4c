package jp.ne.melriro.mobile;

public final class VoiceCommandDefine {
	/** 音声ｺﾏﾝﾄﾞ */
	public static final String VOICE_COMMAND = "Command";
	/** パッケージ名 */
	public static final String VOICE_PACKAGE_NAME = "PackageName";
	/** 音声ｺﾏﾝﾄﾞ要求 */
	public static final String VOICE_ACTION_REQUEST = "com.fujitsu.wearable.actionoperate.REQUEST";
	/** 音声ｺﾏﾝﾄﾞ指示 */
	public static final String VOICE_ACTION_INDICATION = "com.fujitsu.wearable.actionoperate.INDICATION";
	/** 音声ｺﾏﾝﾄﾞ開始 */
	public static final short VOICE_START_VOICE_ONLY = 2049;
	/** 音声ｺﾏﾝﾄﾞ終了 */
	public static final short VOICE_END = 2065;
	/** 音声ｺﾏﾝﾄﾞ開始ｴﾗｰ */
	public static final int VOICE_CONTROL_START_ERROR = 10241;
	/** 音声ｺﾏﾝﾄﾞ終了ｴﾗｰ */
	public static final int VOICE_CONTROL_END_ERROR = 10257;
	/** 音声ｺﾏﾝﾄﾞﾌｨﾙﾀ(ﾚｾﾌﾟ送信ｺﾝﾄﾛｰﾙ) */
	public static final int VOICE_COMMAND_FILTER_CONTROL = 32767;
	/** 音声ｺﾏﾝﾄﾞﾌｨﾙﾀ(ﾚｾﾌﾟ送信操作) */
	public static final int VOICE_COMMAND_FILTER_OPERATION = 1023;
	/** 音声ｺﾏﾝﾄﾞﾌｨﾙﾀ */
	public static final int VOICE_COMMAND_FILTER = 35840;
	/**	HMD model name */
	public static final String HMD_MODEL_NAME = "FHMD001";
	/**	Eye */
	public static final String CHANGE_DOMINANT_EYE = "com.fujitsu.wearable.hmd.dominanteyesetting.CHANGE_DOMINANT_EYE";
	/**	Eye mode */
	public static final String CHANGE_EYE = "eyeSetting";
	/**	Eye mode number */
	public static final int HMD_EYE_MODE_NUMBER_LEFT = 1;

	/** RealWear用音声ｺﾏﾝﾄﾞ定義 */
	public static class RealWear {

		// VoiceIntent
		/**	Direction HF add commands */
		public static final String DIRECTION_HF_ADD_COMMAND = "hf_add_commands:";
		/**	Extra command */
		public static final String EXTRA_COMMAND = "com.realwear.wearhf.intent.extra.COMMAND";
		/**	Key code */
		public static final int KEYCODE = 500;
		/**	Action override */
		public static final String ACTION_OVERRIDE = "com.realwear.wearhf.intent.action.OVERRIDE_COMMANDS";
		/**	Action speech event */
		public static final String ACTION_SPEECH_EVENT = "com.realwear.wearhf.intent.action.SPEECH_EVENT";
	}

	/** 音声ｺﾏﾝﾄﾞ定義 */
	public static class VoiceCommand {

		/** MAIN */
		public static final int MAIN = 256;
		/** CLOSE */
		public static final int CLOSE = 14;
		/** OK */
		public static final int OK = 43;
		/** ZOOM IN */
		public static final int ZOOM_IN = 16;
		/** ZOOM OUT */
		public static final int ZOOM_OUT = 18;
		/** LIGHT ON */
		public static final int LIGHT_ON = 15;
		/** LIGHT OFF */
		public static final int LIGHT_OFF = 26;
		/** DOC_SHARE */
		public static final int DOC_SHARE = 257;
		/** APP_SHARE */
		public static final int APP_SHARE = 260;
		/** TEXT BOX */
		public static final int TEXT_BOX = 258;
		/** MESSAGE */
		public static final int MESSAGE = 259;
		/** QUESTION */
		public static final int QUESTION = 261;
		/** SETTINGS */
		public static final int SETTINGS = 262;
		/** VIDEO */
		public static final int VIDEO = 264;
		/** AUDIO */
		public static final int AUDIO = 265;
		/** CONNECTION */
		public static final int CONNECTION = 266;
		/** ROOM INFO */
		public static final int ROOM_INFO = 267;
		/** SYSTEM INFO */
		public static final int SYSTEM_INFO = 268;
		/** MEMBER LIST */
		public static final int MEMBER_LIST = 269;
		/** SPEAKER LIST */
		public static final int SPEAKER_LIST = 270;
		/** WAITING LIST */
		public static final int WAITING_LIST = 271;
		/** MIC ON */
		public static final int MIC_ON = 272;
		/** MIC OFF */
		public static final int MIC_OFF = 273;
		/** SPEAKER ON */
		public static final int SPEAKER_ON = 274;
		/** SPEAKER OFF */
		public static final int SPEAKER_OFF = 275;
		/** EXIT */
		public static final int EXIT = 276;
		/** BEFORE PAGE */
		public static final int BEFORE_PAGE = 277;
		/** NEXT PAGE */
		public static final int NEXT_PAGE = 278;
		/** BEFORE FILE */
		public static final int BEFORE_FILE = 279;
		/** NEXT FILE */
		public static final int NEXT_FILE = 280;
		/** MANY_MTG_REQ_START */
		public static final int MANY_MTG_REQ_START = 281;
		/** MANY_MTG_REQ_STOP */
		public static final int MANY_MTG_REQ_STOP = 282;
		/** VOLUME UP */
		public static final int VOLUME_UP = 283;
		/** VOLUME DOWN */
		public static final int VOLUME_DOWN = 284;
		/** SELFVIEW_SCALE_UP */
		public static final int SELFVIEW_SCALE_UP = 285;
		/** SELFVIEW_SCALE_DOWN */
		public static final int SELFVIEW_SCALE_DOWN = 286;
		/** RESERVE SPEECH */
		public static final int RESERVE_SPEECH = 288;
		/** CANCEL_RESERVE_SPEECH */
		public static final int CANCEL_RESERVE_SPEECH = 289;
		/** CAMERA */
		public static final int CAMERA = 290;
		/** EXPOSURE_UP */
		public static final int EXPOSURE_UP = 291;
		/** EXPOSURE_DOWN */
		public static final int EXPOSURE_DOWN = 292;
	}
}
