package jp.ne.melriro.data.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import jp.ne.melriro.mobile.Logger;

/**
 * Hears the wired headset plug and the Bluetooth headset broadcasts AudioDevice registers it for,
 * and passes them to the listener. Bluetooth states are passed unchanged (BluetoothProfile
 * EXTRA_STATE), for both the connection and the audio state.
 */
public class AudioDeviceReceiver extends BroadcastReceiver {
    private static final String TAG = "AudioDeviceReceiver";

    public interface AudioDeviceConnectListener {
        void onConnectHeadSet();
        void onDisconnectHeadSet();
        void onChangedBtDeviceState(int state);
    }

    private AudioDeviceConnectListener m_listener;

    AudioDeviceReceiver(AudioDeviceConnectListener listener) {
        m_listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            int state = intent.getIntExtra("state", -1);
            if (state == 1) {
                m_listener.onConnectHeadSet();
            } else if (state == 0) {
                m_listener.onDisconnectHeadSet();
            }
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)
                || BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
            m_listener.onChangedBtDeviceState(
                    intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothAdapter.ERROR));
        } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
            // Nothing reads the SCO state; it is only logged.
            Logger.d(TAG, "SCO audio state: "
                    + intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR));
        }
    }
}
