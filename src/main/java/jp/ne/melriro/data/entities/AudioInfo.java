package jp.ne.melriro.data.entities;

import android.media.AudioManager;

/**
 * オーディオ情報.
 */
public class AudioInfo {

    /** マイク初期化済みフラグ. */
    private boolean m_isMicInit = false;

    /** スピーカ初期化済みフラグ. */
    private boolean m_isSpeakerInit = false;

    /** bluetoothモードの使用フラグ. */
    private boolean m_isBluetoothMode = false;

    /** 外部スピーカーモード. */
    private boolean m_useExtSpeaker = true;

    /** audio focus要求結果. */
    private int  m_focusReqResult = AudioManager.AUDIOFOCUS_REQUEST_FAILED;

    /** 現在のaudio focus状態. */
    private int   m_focusState = 0;


    /**
     * マイク初期化済みフラグをセットする.
     *
     * @param initialized マイク初期化済みフラグ.
     */
    public void setMicInit(boolean initialized) {
        // Every value in this class is stored as given, without checks or side effects.
        m_isMicInit = initialized;
    }

    /**
     * マイク初期化済みフラグを取得する.
     *
     * @return boolean マイク初期化済みフラグ.
     */
    public boolean isMicInit() {
        return m_isMicInit;
    }

    /**
     * スピーカ初期化済みフラグをセットする.
     *
     * @param initialized スピーカ初期化済みフラグ.
     */
    public void setSpeakerInit(boolean initialized) {
        m_isSpeakerInit = initialized;
    }

    /**
     * スピーカ初期化済みフラグを取得する.
     *
     * @return boolean スピーカ初期化済みフラグ.
     */
    public boolean isSpeakerInit() {
        return m_isSpeakerInit;
    }

    /**
     * Bluetoothモードフラグをセットする.
     *
     * @param isBTMode Bluetoothモードフラグ.
     */
    public void setBluetoothMode(boolean isBTMode) {
        m_isBluetoothMode = isBTMode;
    }

    /**
     * Bluetoothモードフラグを取得する.
     *
     * @return boolean Bluetoothモードフラグ.
     */
    public boolean isBluetoothMode() {
        return m_isBluetoothMode;
    }

    /**
     * 外部スピーカモードかを設定する.
     *
     * @param usingSpeaker true = 外部スピーカモード ； false = 送話兼用モード.
     */
    public void setUsingExtSpeaker(boolean usingSpeaker) {
        // Defaults to true, so external speaker mode is reported before this is ever called.
        m_useExtSpeaker = usingSpeaker;
    }

    /**
     * 外部スピーカを利用しているか.
     *
     * @return true 外部スピーカ利用モード ; false 送話兼用モード.
     */
    public boolean isUsingExtSpeaker() {
        return m_useExtSpeaker;
    }

    /**
     * audio focusの取得結果を設定する.
     *
     * @param  result audio focus要求の取得結果.
     */
    public void setFocusReqResult(int result) {
        // Until set, the request result reads as AUDIOFOCUS_REQUEST_FAILED.
        m_focusReqResult = result;
    }

    /**
     * audio focusの取得結果.
     *
     * @return int audio focus要求の取得結果.
     */
    public int getFocusReqResult() {
        return m_focusReqResult;
    }

    /**
     * audio focusの現在の状態を設定.
     *
     * @param state focus状態.
     */
    public void setFocusState(int state) {
        // Starts at 0 and holds whatever the caller passes.
        m_focusState = state;
    }

    /**
     * audio focusの現在の状態.
     *
     * @return int focus状態.
     */
    public int getFocusState() {
        return m_focusState;
    }

}
