/*
 * Runs the app's voice input and output. It owns a recorder, a player, a focus helper and a device
 * helper, and around them it drives the AudioManager mode, speakerphone and volume. Callers run
 * createAudio, then initAudioForLogin, then startUpAudio; after that, restartAudio, releaseAudio
 * and disconnectAudio move the pair between running and stopped, and destroy tears it all down.
 * The shared state lives in AudioInfo: init flags, focus result and state, external-speaker choice
 * and Bluetooth mode. Focus, phone-state, headset and Bluetooth callbacks come back here and
 * either restart or release audio.
 */
package jp.ne.melriro.data.devices;

import android.Manifest;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import jp.ne.melriro.Interfaces.AudioDeviceInterface;
import jp.ne.melriro.data.entities.AudioInfo;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.Define;
import jp.ne.melriro.mobile.Logger;
import jp.ne.melriro.mobile.R;
import jp.ne.melriro.presentation.controller.ActivityControllerInterface;

/**
 * 本アプリの音声出力を実行するクラス
 */
public class AudioOperator implements AudioDeviceInterface {
    private ActivityControllerInterface m_acInterface = null;   // プレゼンテーション層の操作用IF
    private AudioInfo m_audioInfo = null;           // 音声デバイスの状態を管理
    private AudioFocus m_focus = null;              // フォーカスの状態を管理
    private AudioRecorder m_recorder = null;        // マイクの状態管理クラス
    private AudioPlayer m_player = null;            // スピーカからの音声出力クラス
    /**
     * Created only in initAudioForLogin and used as a busy flag by changeAudioOutput, so that init
     * must run before any output switch.
     */
    private ReentrantLock m_deviceLock = null;      // オーディオデバイスのロック
    private boolean m_isMicOn = false;              // マイクのオンオフ状態
    private boolean m_isSpeakerOn = false;          // スピーカーのオンオフ状態
    /**
     * Bound to the main looper, so focus retries run on the main thread; destroyAudio drops any
     * retry still pending.
     */
    private final Handler m_retryHandler = new Handler(Looper.getMainLooper());   // フォーカス再要求用

    // システムのオーディオ管理
    private android.media.AudioManager m_am =
            (android.media.AudioManager) AppModule.getContext().getSystemService(Context.AUDIO_SERVICE);
    /**
     * Set to null by termAudioDevice, so the Bluetooth, headset and device-name helpers must not
     * be called after destroy.
     */
    private AudioDevice m_audioDevice = new AudioDevice(this);   // 音声入出力のデバイス操作用クラス

    /**
     * コンストラクタ
     *
     * @param acInterface : プレゼンテーション層の操作用IF
     */
    public AudioOperator(ActivityControllerInterface acInterface) {
        m_acInterface = acInterface;
    }

    /**
     * コンポーネントの削除
     */
    public void destroy() {
        // 音声出力とマイクの終了
        stopAudioPlayer();
        stopAudioRecorder();
        // The releases run only after both stops have halted playback and recording. They clear
        // the init flags while AudioInfo still exists, which is why destroyAudio comes after them.
        releaseAudioRecorder();
        releaseAudioPlayer();

        // 音声入出力デバイスの終了処理
        termAudioDevice();

        // 音声再生管理の終了
        destroyAudio();

        // Cleared last, after every step above that may still use the AudioManager or the
        // interface.
        m_am = null;
        m_acInterface = null;
    }

    /**
     * 機能実行のための音声操作関連コンポーネントの生成
     */
    public void createAudio() {
        // Must run before initAudioForLogin: getAudioInfo() returns null until here, and the init
        // helpers return false while the recorder or player is null.
        m_recorder = new AudioRecorder(this);
        m_player = new AudioPlayer();
        m_audioInfo = new AudioInfo();
        m_focus = new AudioFocus(this);
    }

    /**
     * 音声操作関連フィールドの削除
     */
    public void destroyAudio() {
        // Pending focus retries are removed first, so none can run against the fields nulled
        // below.
        m_retryHandler.removeCallbacksAndMessages(null);
        m_recorder = null;
        m_player = null;
        m_audioInfo = null;
        // The listener is removed while m_focus is still set; once it is null, requestAudioFocus
        // reports AUDIOFOCUS_REQUEST_FAILED.
        removeAudioFocusListener();
        m_focus = null;
    }

    /**
     * オーディオデバイスの初期化処理(ログイン前の処理)
     */
    public void initAudioForLogin() {
        m_deviceLock = new ReentrantLock();
        // Devices are set up only when focus is granted; otherwise no init is tried, and
        // checkAudioInitErr still reports the resulting flags.
        if (requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // The speaker is set up before the mic, and each on flag copies whether its init
            // succeeded.
            getAudioInfo().setSpeakerInit(initAudioPlayer(m_acInterface.getSamplingRate(), m_acInterface.isSupportedSamplingRate()));
            setSpeakerOn(getAudioInfo().isSpeakerInit());
            getAudioInfo().setMicInit(initAudioRecorder(m_acInterface.getSamplingRate(), m_acInterface.isSupportedSamplingRate()));
            setMicOn(getAudioInfo().isMicInit());
            // A failed mic init without RECORD_AUDIO granted is marked on the recorder, so
            // checkAudioInitErr can pick the permission message.
            if (!getAudioInfo().isMicInit()) {
                if (!m_acInterface.isPermissionEnable(Manifest.permission.RECORD_AUDIO)) {
                    setMicStatusForPermissionDeny();
                }
            }
        }
        checkAudioInitErr();
    }

    /**
     * オーディオの再生処理を起動
     */
    public void startUpAudio() {
        // Nothing starts unless the last focus request was granted.
        if (getAudioInfo().getFocusReqResult() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // With a Bluetooth device already connected, onBluetoothConnected starts the player
            // and recorder itself, but only if its own login, focus and init checks pass.
            if (isAlreadyBtConnected()) {
                // Bluetoothデバイス接続済み
                onBluetoothConnected();
            } else {
                startAudioRecorder();
                startAudioPlayer();

                // ヘッドセットが有線でつながれている場合はヘッドセットから、
                // つながれていない場合はスピーカーからの音声出力
                m_am.setSpeakerphoneOn(!isWiredHeadsetOn());
            }
            if (!getAudioInfo().isBluetoothMode()) {
                m_am.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            // The mic is unmuted and the device names logged even when onBluetoothConnected
            // returned early.
            m_am.setMicrophoneMute(false);
            writeDeviceNameForLoginSuccessful();
        }
    }

    /**
     * オーディオの再生機能の再起動
     *
     * @return true: 再起動実行, false: 再起動キャンセル
     */
    public boolean restartAudio() {
        // Only a focus state of -1 triggers a new request; otherwise the stored result of the last
        // request is reused below.
        if (getAudioInfo().getFocusState() == -1) {
            // 音声フォーカスを失っている状態のため、再度フォーカス要求を実行
            requestAudioFocus();
        }
        if (getAudioInfo().getFocusReqResult() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Only the uninitialised side is set up again, since AudioPlayer.init fails when its
            // track already exists. The supported flag here also needs positive minimum buffer
            // sizes, unlike initAudioForLogin.
            if (!getAudioInfo().isSpeakerInit()) {
                // スピーカ未初期化の場合のみ、スピーカ初期化を実行
                getAudioInfo().setSpeakerInit(initAudioPlayer(m_acInterface.getSamplingRate(), isSupportAudioResource()));
            }
            if (!getAudioInfo().isMicInit()) {
                // マイク未初期化の場合のみ、マイク初期化を試行
                getAudioInfo().setMicInit(initAudioRecorder(m_acInterface.getSamplingRate(), isSupportAudioResource()));
            }
            // While reconnecting, the devices are prepared but not started, and the call still
            // returns true.
            if (isReconnecting()) {
                // 再接続中のため、ここで処理終了
                return true;
            }
            startAudioRecorder();
            startAudioPlayer();

            // Bluetoothモードでない場合は通話モードに設定
            if (!getAudioInfo().isBluetoothMode()) {
                m_am.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            // With a headset, changeAudioOutput(false) also stores false as the external-speaker
            // choice and, while connected, rebuilds and restarts the player.
            if (isWiredHeadsetOn()) {
                // すでにヘッドセットが接続されている場合は、ヘッドセットから音声出力させる
                changeAudioOutput(false);
            } else {
                if (m_am.isSpeakerphoneOn() != getAudioInfo().isUsingExtSpeaker()) {
                    // スピーカーのオンオフ状態が異なる場合、最新の状態に変更
                    m_am.setSpeakerphoneOn(getAudioInfo().isUsingExtSpeaker());
                }
            }
            // This check runs after the devices start, so onBluetoothConnected stops them, waits,
            // and restarts them on the Bluetooth route.
            if (isAlreadyBtConnected()) {
                // Bluetoothデバイス接続済み
                onBluetoothConnected();
            }
            return true;
        }
        // False means focus was not granted; at most a focus request was made.
        return false;
    }

    /**
     * 再生機能の終了処理
     */
    public void releaseAudio() {
        // Unlike disconnectAudio, this frees the track and recorder and clears both init flags, so
        // a later restartAudio has to set them up again.
        stopBluetoothConnection();
        m_am.setMode(AudioManager.MODE_NORMAL);
        stopAudioPlayer();
        stopAudioRecorder();
        releaseAudioRecorder();
        releaseAudioPlayer();
        m_am.setSpeakerphoneOn(false);
    }

    /**
     * 録音と音声出力の停止(AudioFocus関連の停止処理は行わない)
     */
    public void disconnectAudio() {
        // Only stops them: the init flags stay set, and AudioPlayer returns to its stopped state,
        // so start can resume it without a new init.
        stopAudioRecorder();
        stopAudioPlayer();
    }

    /**
     * 受信した音声データの再生
     *
     * @param data ：音声データ
     */
    public void playAudio(byte[] data) {
        // Dropped when the player is null; otherwise it is queued, and the player accepts it only
        // while playing.
        setAudioBuffer(data);
    }

    /**
     * ボリュームを上げる
     */
    public void setVolumeUp() {
        int vol = m_am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        // Steps one level from the current voice-call volume (for example 5 becomes 6), and
        // FLAG_SHOW_UI shows the system volume panel.
        m_am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, ++vol, AudioManager.FLAG_SHOW_UI);

        LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_speaker_volume_up), false);
    }

    /**
     * ボリュームを下げる
     */
    public void setVolumeDown() {
        int vol = m_am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        // Same as setVolumeUp but one step down, for example 5 becomes 4.
        m_am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, --vol, AudioManager.FLAG_SHOW_UI);

        LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_speaker_volume_down), false);
    }

    /**
     * スピーカーのオンオフ切り替え処理(使用する音声出力端末の指定)
     *
     * @param isExt : 外部スピーカを使用するか否か
     * @return 切り替え実行状況
     * true  : 切り替え処理を実行(Bluetooth使用時は切り替え無し)<br>
     * false : デバイスがロック中のため切り替え無し
     */
    public boolean changeAudioOutput(boolean isExt) {
        // 音声出力変更時の使用オーディオデバイスの選択開始
        getAudioInfo().setUsingExtSpeaker(isExt);

        // The choice is stored first, so the early returns below still keep it and still notify
        // the presentation layer.
        if (isBtConnected()) {
            // Bluetoothデバイス使用時は外部スピーカON/OFFの切り替えを行わない
            m_acInterface.onAudioOutputChange(isExt);
            return true;
        }

        // A held lock means another switch is in progress: the choice is stored and reported, but
        // false tells the caller that no routing was done.
        if (m_deviceLock.isLocked()) {
            // 音声系リソースのリセット実行中は切り替えを行わない
            m_acInterface.onAudioOutputChange(isExt);
            return false;
        }

        // 切り替え処理中はデバイスをロックする
        m_deviceLock.lock();

        // The player is torn down and rebuilt around the routing change only while the link is up;
        // when disconnected, only the speakerphone is adjusted.
        if (!m_acInterface.isDisconnected()) {
            // 通信系が切断されている場合以外のみに限定して
            // AudioPlayerの参照を開放
            stopAudioPlayer();
            releaseAudioPlayer();
        }

        // A wired headset overrides the choice and forces the speakerphone off, while the stored
        // external-speaker flag keeps its value for later.
        if (isWiredHeadsetOn()) {
            // 有線ヘッドセットが接続されている場合はヘッドセットで音声再生
            if (m_am.isSpeakerphoneOn()) {
                m_am.setSpeakerphoneOn(false);
            }
        } else {
            // ヘッドセット未接続の場合
            if (getAudioInfo().isUsingExtSpeaker() != m_am.isSpeakerphoneOn()) {
                // スピーカーのオンオフ状態が異なる場合は状態を変更
                m_am.setSpeakerphoneOn(getAudioInfo().isUsingExtSpeaker());
            }
        }

        if (!m_acInterface.isDisconnected()) {
            // 通信系が切断されている場合以外のみに限定して
            // AudioPlayerを再生準備
            initAudioPlayer(m_acInterface.getSamplingRate(), m_acInterface.isSupportedSamplingRate());
            startAudioPlayer();
        }
        // Unlocked only if still held, then the requested choice is reported.
        if (m_deviceLock.isLocked()) {
            m_deviceLock.unlock();
        }
        m_acInterface.onAudioOutputChange(isExt);

        return true;
    }

    /**
     * 選択中のサンプリングレートで録音・再生が利用可能かを調べる
     */
    public boolean isSupportAudioResource() {
        // The presentation layer's rate index picks the sampling rate. Both minimum buffer sizes
        // must be positive, since getMinBufferSize returns a negative error code for parameters it
        // does not support.
        int sampleRate = Define.AUDIO_SAMPLING_RATE[m_acInterface.getSamplingRate()];
        boolean isBufferAvailable = AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) > 0 &&
                AudioTrack.getMinBufferSize(sampleRate,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) > 0;
        return m_acInterface.isSupportedSamplingRate() && isBufferAvailable;
    }

    /**
     * オーディオの初期化状態に異常がないか判定
     */
    private void checkAudioInitErr() {
        // Checked from worst to least, so only one message is sent: both failed, then speaker
        // only, then mic only. Nothing is sent when both succeeded.
        if (!getAudioInfo().isMicInit() && !getAudioInfo().isSpeakerInit()) {
            m_acInterface.onAudioInitError(AppModule.getStrings(R.string.audio_err_failed_init_mic_speaker));
        } else if (!getAudioInfo().isSpeakerInit()) {
            m_acInterface.onAudioInitError(AppModule.getStrings(R.string.audio_err_failed_init_speaker));
        } else if (!getAudioInfo().isMicInit()) {
            // 102 : permission拒否によるマイク初期化失敗
            if (getMicInitStatus() == AudioRecorder.STATE_INIT_PERMISSION_DENY) {
                m_acInterface.onAudioInitError(AppModule.getStrings(R.string.permission_mic_err));
            } else {
                m_acInterface.onAudioInitError(AppModule.getStrings(R.string.audio_err_failed_init_mic));
            }
        }
    }

    /**
     * 電話着信状態の変化処理
     *
     * @param state : 電話の状態<br>
     *              {@link TelephonyManager} を参照<br>
     */
    public void onChangedPhoneState(int state) {
        // Only IDLE and RINGING are handled; any other call state leaves audio as it is.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // Back at idle with focus state 1 after a call: audio resumes.
                if (m_audioInfo.getFocusState() == 1 &&
                        m_acInterface.isPhoneCall()) {
                    restartAudioFromTransient();
                }
                // If the last focus request failed and login status is 2, focus is asked for once
                // now. After that it is retried on the main looper up to 10 more times, 1 s apart,
                // stopping at the first grant.
                if (getAudioInfo().getFocusReqResult() == AudioManager.AUDIOFOCUS_REQUEST_FAILED &&
                        getLoginStatus() == 2) {
                    // フォーカス要求に失敗していた場合は再度要求する
                    requestAudioFocus();
                    if (getAudioInfo().getFocusReqResult() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        restartAudioFromTransient();
                    } else {
                        // 1秒間隔で最大10回フォーカス要求を再試行
                        Runnable retryFocusReq = new Runnable() {
                            // Each request runs on the main thread, the first 1 s after the failed
                            // request above; removing the callbacks ends the retries without a
                            // restart.
                            private int reqCnt = 0;

                            @Override
                            public void run() {
                                reqCnt++;
                                requestAudioFocus();
                                LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_audio_focus_req, reqCnt), false);
                                if (getAudioInfo().getFocusReqResult() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                                    restartAudioFromTransient();
                                } else if (reqCnt < 10) {
                                    // Runs 1 to 9 post the next run; run 10 posts none, whatever
                                    // its result.
                                    m_retryHandler.postDelayed(this, 1000);
                                }
                            }
                        };
                        m_retryHandler.postDelayed(retryFocusReq, 1000);
                    }
                }
                break;
            // A ringing call frees the player and recorder, so resuming later goes through
            // restartAudio's re-init path.
            case TelephonyManager.CALL_STATE_RINGING:
                // 着信時はオーディオ制御の終了処理(releaseAudio)を実行する
                releaseAudio();
                break;
        }
    }

    /**
     * マイクのオンオフ状態を設定する
     *
     * @param isOn : マイクのオンオフ状態
     */
    public void setMicOn(boolean isOn) {
        m_isMicOn = isOn;
    }

    /**
     * マイクのオンオフ状態を取得する
     *
     * @return : マイクのオンオフ状態
     */
    public boolean isMicOn() {
        return m_isMicOn;
    }

    /**
     * スピーカーのオンオフ状態を設定する
     *
     * @param isOn : スピーカーのオンオフ状態
     */
    public void setSpeakerOn(boolean isOn) {
        m_isSpeakerOn = isOn;
    }

    /**
     * スピーカーのオンオフ状態を取得する
     *
     * @return : スピーカーのオンオフ状態
     */
    public boolean isSpeakerOn() {
        return m_isSpeakerOn;
    }

    /**
     * 一時的な停止からの音声再開処理
     */
    private void restartAudioFromTransient() {
        // onRestartFromCall is told first and the call flag read again. Audio resumes only once
        // that flag is false and the app is not in the background.
        if (m_acInterface.isPhoneCall()) {
            // 通話からの復帰を通知し、なお通話中の場合は再開しない
            m_acInterface.onRestartFromCall(true);
            if (m_acInterface.isPhoneCall()) {
                return;
            }
        }

        if (!m_acInterface.isAppInTheBg()) {
            // アプリがバックグラウンドでない場合のみ再起動
            restartAudio();
        }
    }

    /**
     * ログイン成功後にスピーカーとマイクのデバイス名をログ出力する
     */
    private void writeDeviceNameForLoginSuccessful() {
        m_audioDevice.writeLogForLoginSuccessful();
    }

    /**
     * 音声デバイス関連の終了処理
     */
    private void termAudioDevice() {
        // m_audioDevice is null afterwards, so queries such as isWiredHeadsetOn must not follow
        // destroy.
        m_audioDevice.term();
        m_audioDevice = null;
    }

    /**
     * Bluetooth接続の開始処理
     */
    private void tryBluetoothConnection() {
        m_audioDevice.tryBluetoothConnection();
    }

    /**
     * Bluetooth接続の終了処理
     */
    private void stopBluetoothConnection() {
        m_audioDevice.stopBluetoothConnection();
    }

    /**
     * Bluetooth既接続確認
     */
    private boolean isAlreadyBtConnected() {
        return m_audioDevice.isAlreadyBtConnected();
    }

    /**
     * Bluetoothデバイス通話接続確認処理
     */
    public boolean isBtConnected() {
        return m_audioDevice.isBtConnected();
    }

    /**
     * 有線のヘッドセットが接続されているか否か
     *
     * @return : 有線のヘッドセットが接続されておりtrue、接続されていない場合はfalse
     */
    public boolean isWiredHeadsetOn() {
        return m_audioDevice.isWiredHeadsetOn();
    }

    /**
     * 音声入力デバイス名の取得
     */
    public String getInputAudioDeviceName() {
        return m_audioDevice.getInputAudioDeviceName();
    }

    /**
     * 音声入力デバイス一覧を取得する
     */
    public List<String> getInputAudioDeviceList() {
        return m_audioDevice.getInputAudioDeviceList();
    }

    /**
     * 音声出力デバイス名の取得
     */
    public String getOutputAudioDeviceName() {
        // The name comes from the live speakerphone state, not from the stored choice; the two
        // differ while a wired headset forces the speakerphone off.
        boolean isUsingExtSpeaker = m_am.isSpeakerphoneOn();
        return m_audioDevice.getOutputAudioDeviceName(isUsingExtSpeaker);
    }

    /**
     * 音声出力デバイス一覧を取得する
     */
    public List<String> getOutputAudioDeviceList(boolean isUsingExtSpeaker) {
        return m_audioDevice.getOutputAudioDeviceList(isUsingExtSpeaker);
    }

    /**
     * スピーカの初期化処理
     *
     * @return : true  : 初期化成功
     * false : 初期化失敗
     */
    private boolean initAudioPlayer(int rate, boolean isSupported) {
        // Rejects a missing player and any rate index outside 0 to 4 before indexing
        // Define.AUDIO_SAMPLING_RATE. An unsupported rate falls back to index 0: for example,
        // index 3 with isSupported false sets up at AUDIO_SAMPLING_RATE[0].
        if (m_player == null || rate > 4 || rate < 0) {
            return false;
        }

        if (!isSupported) {
            // サポート対象外の場合は先頭のサンプリングレートでスピーカを初期化する
            rate = 0;
        }
        // The result is written to AudioInfo here, and again by callers that wrap this call in
        // setSpeakerInit.
        getAudioInfo().setSpeakerInit(m_player.init(Define.AUDIO_SAMPLING_RATE[rate]));
        return getAudioInfo().isSpeakerInit();
    }

    /**
     * 音声出力の開始処理
     */
    private boolean startAudioPlayer() {
        // Needs a successful init, and AudioPlayer.start also refuses unless the player is
        // stopped, so a second start while playing returns false.
        if (!getAudioInfo().isSpeakerInit() || m_player == null) {
            return false;
        }
        return m_player.start();
    }

    /**
     * 音声出力の停止処理
     */
    private void stopAudioPlayer() {
        if (m_player != null) {
            m_player.stop();
        }
    }

    /**
     * 音声出力の終了処理
     */
    private void releaseAudioPlayer() {
        // Null checks let this run before createAudio or after destroyAudio; the init flag is
        // cleared before the track is freed.
        if (getAudioInfo() != null) {
            getAudioInfo().setSpeakerInit(false);
        }
        if (m_player != null) {
            m_player.term();
        }
    }

    /**
     * 音声データのバッファ追加処理
     *
     * @param buf : 音声データ
     */
    private void setAudioBuffer(byte[] buf) {
        if (m_player != null) {
            m_player.setBuffer(buf);
        }
    }

    /**
     * マイクの初期化処理
     *
     * @return : true  : 初期化成功
     * false : 初期化失敗
     */
    private boolean initAudioRecorder(int rate, boolean isSupported) {
        // Same as initAudioPlayer: index range 0 to 4, fallback to index 0 when unsupported, and
        // the result stored as the mic init flag.
        if (m_recorder == null || rate > 4 || rate < 0) {
            return false;
        }

        if (!isSupported) {
            // サポート対象外の場合は先頭のサンプリングレートでマイクを初期化する
            rate = 0;
        }
        getAudioInfo().setMicInit(m_recorder.init(Define.AUDIO_SAMPLING_RATE[rate]));
        return getAudioInfo().isMicInit();
    }

    /**
     * 録音の開始処理
     */
    private boolean startAudioRecorder() {
        // Needs a successful mic init; the recorder's own start decides the rest.
        if (!getAudioInfo().isMicInit() || m_recorder == null) {
            return false;
        }
        return m_recorder.start();
    }

    /**
     * 録音の停止処理
     */
    private void stopAudioRecorder() {
        if (m_recorder != null) {
            m_recorder.stop();
        }
    }

    /**
     * 録音の終了処理
     */
    private void releaseAudioRecorder() {
        if (getAudioInfo() != null) {
            getAudioInfo().setMicInit(false);
        }
        if (m_recorder != null) {
            m_recorder.term();
        }
    }

    /**
     * permission拒否ケースのMicの状態設定
     */
    private void setMicStatusForPermissionDeny() {
        if (m_recorder != null) {
            m_recorder.setMicStatusForPermissionDeny();
        }
    }

    /**
     * mic初期化状態を取得する
     */
    public int getMicInitStatus() {
        // Gives -1 when no recorder exists; otherwise the recorder's status, which
        // checkAudioInitErr compares with STATE_INIT_PERMISSION_DENY.
        if (m_recorder == null) {
            return -1;
        }
        return m_recorder.getMicInitStatus();
    }

    /**
     * 音声フォーカス要求処理
     */
    private int requestAudioFocus() {
        // Callers in this class read the outcome from AudioInfo's stored result rather than from
        // this return value.
        if (m_focus == null) {
            return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        }
        return m_focus.requestAudioFocus();
    }

    /**
     * 音声フォーカスの変化を通知するイベントリスナ解除
     */
    private void removeAudioFocusListener() {
        if (m_focus != null) {
            m_focus.removeAudioFocusListener();
        }
    }

    public AudioInfo getAudioInfo() {
        return m_audioInfo;
    }

    @Override
    public AudioManager getAudioManager() {
        return m_am;
    }

    @Override
    public boolean isEnter() {
        return m_acInterface.isEnter();
    }

    @Override
    public int getLoginStatus() {
        return m_acInterface.getLoginStatus();
    }

    @Override
    public boolean isReconnecting() {
        return m_acInterface.isReconnecting();
    }

    /**
     * These interface callbacks write focus data into AudioInfo, where the restart, phone-state
     * and device handlers read it.
     */
    @Override
    public void setFocusReqResult(int result) {
        getAudioInfo().setFocusReqResult(result);
    }

    @Override
    public void setFocusState(int state) {
        getAudioInfo().setFocusState(state);
    }

    @Override
    public int getFocusState() {
        // Unlike the other accessors, this works after destroyAudio and reports -1 once AudioInfo
        // is gone.
        if (getAudioInfo() == null) {
            return -1;
        } else {
            return getAudioInfo().getFocusState();
        }
    }

    @Override
    public void onChangedFocusState(int focusState) {
        // The presentation layer hears every change before audio reacts to it.
        m_acInterface.onChangedFocusState(focusState);

        switch (focusState) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // フォーカスを取得した場合は、復帰のための再生処理を行う
                restartAudioFromTransient();
                break;
            // AUDIOFOCUS_LOSS drops the focus listener and falls through to the default branch, so
            // it also releases audio unless a phone call is active. Any other change that is not a
            // gain only releases.
            case AudioManager.AUDIOFOCUS_LOSS:
                // フォーカスを取得できなくなった場合、フォーカスの取得をあきらめる
                removeAudioFocusListener();
            default:
                // 通話中でなければ再生機能を終了する
                if (!m_acInterface.isPhoneCall()) {
                    releaseAudio();
                }
                break;
        }
    }

    @Override
    public void onAudioInput(byte[] buffer) {
        m_acInterface.onAudioInput(buffer);
    }

    @Override
    public void onConnectHeadSet() {
        // The headset handlers act only at login status 2 with focus state 1.
        if (getLoginStatus() != 2) {
            // 未ログインの場合は何も処理を行わない
            return;
        }
        if (getAudioInfo().getFocusState() != 1) {
            // ログイン済みの場合でフォーカスが無い場合は何も処理を行わない
            return;
        }

        // ヘッドセット接続時に外部スピーカーがオンなっている場合は、オフに変更する
        if (getAudioInfo().isUsingExtSpeaker()) {
            // The speakerphone goes off only if the stored choice was external; the choice itself
            // is kept, so onDisconnectHeadSet can turn it back on.
            m_am.setSpeakerphoneOn(false);
        }
    }

    @Override
    public void onDisconnectHeadSet() {
        if (getLoginStatus() != 2) {
            // 未ログインの場合は何も処理を行わない
            return;
        }
        if (getAudioInfo().getFocusState() != 1) {
            // ログイン済みの場合でフォーカスが無い場合は何も処理を行わない
            return;
        }

        // ヘッドセット切断時に外部スピーカーがオンになっている場合は、オンにしておく
        if (getAudioInfo().isUsingExtSpeaker()) {
            m_am.setSpeakerphoneOn(true);
        }
    }

    @Override
    public void onBluetoothConnected() {
        if (getLoginStatus() != 2) {
            // 未ログインの場合は何も処理を行わない
            return;
        }
        // Both devices must be initialised, because they are restarted after the switch below.
        if (m_acInterface.isPhoneCall() ||
                getAudioInfo().getFocusState() != 1 ||
                !getAudioInfo().isSpeakerInit() ||
                !getAudioInfo().isMicInit()) {
            // 電話機能使用中やフォーカスを取得できていない状態や初期化が正しく行われていない状態の場合は何も行わない
            return;
        }

        // Playback and recording stop, and the calling thread is blocked for 1.5 s before
        // Bluetooth is tried; an interrupt is only logged and the switch goes on.
        stopAudioPlayer();
        stopAudioRecorder();
        try {
            // Bluetooth接続の前に一度待つ
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            Logger.e("onBluetoothConnected : " + e.getMessage());
        }

        tryBluetoothConnection();
        // Set whatever tryBluetoothConnection did; while it is set, startUpAudio and restartAudio
        // skip MODE_IN_COMMUNICATION.
        getAudioInfo().setBluetoothMode(true);
        startAudioPlayer();
        startAudioRecorder();

        m_acInterface.onBluetoothStateChange(true);
    }

    @Override
    public void onBluetoothDisconnected() {
        if (getLoginStatus() != 2) {
            // 未ログインの場合は何も処理を行わない
            return;
        }
        if (m_acInterface.isPhoneCall() ||
                getAudioInfo().getFocusState() != 1) {
            // 電話機能使用中やフォーカスを取得できていない状態の場合は何も行わない
            return;
        }

        // Leaving Bluetooth restores communication mode and reapplies the stored choice through
        // changeAudioOutput. The start calls after it cover the case where that method returned
        // without restarting the player.
        getAudioInfo().setBluetoothMode(false);
        m_am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        changeAudioOutput(getAudioInfo().isUsingExtSpeaker());
        startAudioPlayer();
        startAudioRecorder();

        m_acInterface.onBluetoothStateChange(false);
    }
}
