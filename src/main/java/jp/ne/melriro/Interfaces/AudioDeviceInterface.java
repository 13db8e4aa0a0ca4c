/*
 * Lets audio code read its host's audio manager, focus and session flags, store focus results,
 * pass captured sample bytes on, and report headset and Bluetooth connects and disconnects.
 */
package jp.ne.melriro.Interfaces;

import android.media.AudioManager;

public interface AudioDeviceInterface {
    AudioManager getAudioManager();
    void setFocusState(int focusState);
    void setFocusReqResult(int result);
    int getFocusState();
    int getLoginStatus();
    boolean isReconnecting();
    boolean isEnter();
    void onAudioInput(byte[] samples);

    void onChangedFocusState(int state);
    void onBluetoothConnected();
    void onBluetoothDisconnected();
    void onConnectHeadSet();
    void onDisconnectHeadSet();
}
