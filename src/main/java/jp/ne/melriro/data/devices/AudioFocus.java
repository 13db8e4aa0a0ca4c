/*
 * Requests and releases audio focus for voice communication and passes focus changes to an
 * AudioDeviceInterface. On Android O and later it builds an AudioFocusRequest and keeps it, so the
 * same object can be abandoned later; older versions use the listener-based calls with this object
 * as listener. Request results and later changes are stored in the interface as focus state and
 * written to the log file. On O and later, removeAudioFocusListener() depends on an earlier
 * requestAudioFocus() having stored the request.
 */
package jp.ne.melriro.data.devices;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import jp.ne.melriro.Interfaces.AudioDeviceInterface;
import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.Logger;
import jp.ne.melriro.mobile.R;

/*
 * オーディオフォーカス設定変更コントローラ
 */

class AudioFocus implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Null until a request is built on O or later; cleared after a successful abandon.
     */
    private AudioFocusRequest m_focusRequest = null;
    private AudioDeviceInterface m_adInterface;

    AudioFocus(AudioDeviceInterface afInterface) {
        m_adInterface = afInterface;
    }

    /**
     * オーディオフォーカスを要求する
     */
    int requestAudioFocus() {
        AudioManager audioManager = m_adInterface.getAudioManager();
        if (audioManager == null) {
            return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        }
        // オーディオフォーカスを要求
        int request;
        if (LiveOn.isSupportSdk(Build.VERSION_CODES.O)) {
            try {
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
                // Delayed gain is refused, so this request is not expected to return
                // AUDIOFOCUS_REQUEST_DELAYED.
                m_focusRequest = new AudioFocusRequest
                        .Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(attributes)
                        .setAcceptsDelayedFocusGain(false)
                        .setOnAudioFocusChangeListener(this).build();
                request = audioManager.requestAudioFocus(m_focusRequest);
            } catch (NullPointerException e) {
                request = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
                Logger.e("requestAudioFocus : " + e.getMessage());
            }
        } else {
            request = audioManager.requestAudioFocus(this, AudioManager.STREAM_VOICE_CALL,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        // The raw result is stored before it is mapped to a focus state below.
        m_adInterface.setFocusReqResult(request);
        switch (request) {
            case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:// フォーカス取得
                m_adInterface.setFocusState(AudioManager.AUDIOFOCUS_GAIN);
                LogFileManager.writeLogFile(2,
                    AppModule.getStrings(R.string.log_audio_focus_gain), false);
                break;
            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:// フォーカスなし
                m_adInterface.setFocusState(AudioManager.AUDIOFOCUS_LOSS);
                LogFileManager.writeLogFile(1,
                    AppModule.getStrings(R.string.log_audio_focus_req_failed), false);
                break;
            // A delayed result is only logged and leaves the stored focus state unchanged.
            case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:// 遅延
                LogFileManager.writeLogFile(1,
                    AppModule.getStrings(R.string.log_audio_focus_req_delayed), false);
                break;
        }
        return request;
    }

    /**
     * リスナーを削除する
     */
    void removeAudioFocusListener() {
        AudioManager audioManager = m_adInterface.getAudioManager();
        if (audioManager == null) {
            return;
        }
        if (LiveOn.isSupportSdk(Build.VERSION_CODES.O)) {
            try {
                // With no stored request this throws IllegalArgumentException. The catch then
                // returns early, so neither the clearing nor the release log happens.
                audioManager.abandonAudioFocusRequest(m_focusRequest);
            } catch (IllegalArgumentException e) {
                Logger.e("removeAudioFocusListener() : " + e.getMessage());
                return;
            }
            m_focusRequest = null;
        } else {
            audioManager.abandonAudioFocus(this);
        }
        LogFileManager.writeLogFile(2,
            AppModule.getStrings(R.string.log_audio_focus_release), false);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // The state is stored before the notification, so getFocusState() already returns the new
        // value inside onChangedFocusState.
        m_adInterface.setFocusState(focusChange);
        m_adInterface.onChangedFocusState(focusChange);
        // Any other focus value is still stored and forwarded, only not logged.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                LogFileManager.writeLogFile(2,
                    AppModule.getStrings(R.string.log_audio_focus_gain), false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                LogFileManager.writeLogFile(2,
                    AppModule.getStrings(R.string.log_audio_focus_loss), false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                LogFileManager.writeLogFile(2,
                    AppModule.getStrings(R.string.log_audio_focus_loss_ducking), false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                LogFileManager.writeLogFile(2,
                    AppModule.getStrings(R.string.log_audio_focus_loss_transient), false);
                break;
        }
    }
}
