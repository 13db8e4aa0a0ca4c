/*
 * Tracks whether audio goes through a Bluetooth headset, a wired headset or the built-in device,
 * and reports changes to an AudioDeviceInterface. The constructor asks for a Bluetooth HEADSET
 * profile proxy, which arrives later. It also registers an AudioDeviceReceiver whose callbacks
 * come back into the three listener methods at the end. Those set two flags and forward the event.
 * The name and list methods rank Bluetooth over wired over built-in by reading the flags. term()
 * closes everything down and clears the state; a proxy that arrives after it is closed in the
 * callback.
 */
package jp.ne.melriro.data.devices;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import jp.ne.melriro.Interfaces.AudioDeviceInterface;
import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.Logger;
import jp.ne.melriro.mobile.R;

class AudioDevice implements AudioDeviceReceiver.AudioDeviceConnectListener {
    /**
     * Null when there is no Bluetooth service or adapter, and set to null by term(); the proxy
     * callback reads this to tell that term() already ran.
     */
    private BluetoothAdapter m_btAdapter;
    /**
     * Stays null until onServiceConnected hands over the HEADSET proxy, so until then every
     * Bluetooth query finds no device.
     */
    private BluetoothHeadset m_btHeadset = null;
    private AudioDeviceReceiver m_adReceiver;

    /**
     * Both flags are written by the receiver callbacks, isAlreadyBtConnected() and term(), and
     * read by every naming method.
     */
    private boolean m_isWiredHeadsetOn = false;
    private boolean m_isBtConnected = false;

    private AudioDeviceInterface m_adInterface;

    AudioDevice(AudioDeviceInterface adInterface) {
        m_adInterface = adInterface;

        // getSystemService can return null where Bluetooth is absent, so the adapter and proxy
        // steps are skipped then.
        final BluetoothManager btManager = (BluetoothManager) AppModule.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (btManager != null) {
            m_btAdapter = btManager.getAdapter();
        }
        if (m_btAdapter != null) {
            // getProfileProxy is asynchronous, so m_btHeadset can still be null after the
            // constructor returns.
            m_btAdapter.getProfileProxy(AppModule.getContext(), new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceDisconnected(int profile) {
                }

                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    if (profile == BluetoothProfile.HEADSET) {
                        if (m_btAdapter == null) {
                            // term() has already run, so a proxy arriving now is closed at once.
                            btManager.getAdapter().closeProfileProxy(profile, proxy);
                            return;
                        }
                        m_btHeadset = (BluetoothHeadset) proxy;
                    }
                }
            }, BluetoothProfile.HEADSET);
        }
        IntentFilter intentFilter = new IntentFilter(String.valueOf(AppModule.getContext()));
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        // The receiver holds this object as its listener, so broadcasts that match the filter
        // reach onConnectHeadSet, onDisconnectHeadSet or onChangedBtDeviceState.
        m_adReceiver = new AudioDeviceReceiver(this);
        registerAudioDeviceReceiver(intentFilter);
    }

    /**
     * オーディオ出力デバイスの状態変更を検知するレシーバを登録する
     *
     * @param intentFilter インテントフィルタ
     */
    private void registerAudioDeviceReceiver(IntentFilter intentFilter) {
        AppModule.getContext().registerReceiver(m_adReceiver, intentFilter);
    }

    /**
     * ブロードキャストレシーバを登録解除する
     */
    private void unregisterAudioDeviceReceiver() {
        // Called only from term(), which pairs it with the registration made in the constructor.
        AppModule.getContext().unregisterReceiver(m_adReceiver);
    }

    /**
     * bluetoothデバイス名を取得
     * @return bluetoothデバイス名
     */
    private String getBluetoothDeviceName() {
        // The result is the first listed device's name in parentheses, such as "(X)" for a device
        // named X; with no proxy or no listed device it falls back to "(Bluetooth)".
        String name = "";
        List<BluetoothDevice> connectedDevices = (m_btHeadset == null) ? null : m_btHeadset.getConnectedDevices();
        if (connectedDevices != null && connectedDevices.size() > 0) {
            name = "(" + connectedDevices.get(0).getName() + ")";
        }
        if (name.isEmpty()) {
            name = "(Bluetooth)";
        }
        return name;
    }

    /**
     * ヘッドセットが接続された場合にtrue
     * @param isConnected 接続状態
     */
    private void setWiredHeadsetOn(boolean isConnected) {
        m_isWiredHeadsetOn = isConnected;
    }

    /**
     * Bluetoothが接続された場合にtrue
     * @param isConnected 接続状態
     */
    private void setBtConnected(boolean isConnected) {
        m_isBtConnected = isConnected;
    }

    /**
     * Bluetooth接続状態の変化に応じてインターフェースへ通知する
     *
     * @param state 変更状態
     */
    private void bluetoothStateChanged(int state) {
        // While the interface reports reconnecting, every Bluetooth state change is ignored and
        // the flag is left as it is.
        if (m_adInterface.isReconnecting()) {
            return;
        }
        // Without BLUETOOTH_CONNECT, connected devices cannot be queried, so any state counts as a
        // disconnect.
        if (!hasBtConnectPermission()) {
            setBtConnected(false);
            m_adInterface.onBluetoothDisconnected();
            return;
        }
        switch (state) {
            case BluetoothAdapter.STATE_CONNECTED: {
                // Blocks the calling thread for at most 10 × 100 ms, about one second, until the
                // proxy lists a device. It stops early when the proxy is null. An interrupt is
                // only logged, and the loop goes on.
                for (int i = 0; i < 10; i++) {
                    // 接続済みデバイスが取得できるまで少し待つ
                    if (m_btHeadset == null || m_btHeadset.getConnectedDevices().size() > 0) {
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Logger.e("BluetoothStateChanged", e.getMessage());
                    }
                }
                // The flag turns true even if the wait ran out with no device listed.
                setBtConnected(true);
                m_adInterface.onBluetoothConnected();
                break;
            }
            case BluetoothAdapter.STATE_CONNECTING:
                // 何もしない
                break;
            case BluetoothAdapter.STATE_DISCONNECTED:
                setBtConnected(false);
                m_adInterface.onBluetoothDisconnected();
                break;
            // Handles a headset whose SCO audio dropped. If focus is held and the proxy still
            // lists a device, connection is reported again.
            case BluetoothHeadset.STATE_AUDIO_DISCONNECTED: {
                // フォーカスを取得している状態の場合のみ
                if (m_adInterface.getFocusState() == AudioManager.AUDIOFOCUS_GAIN) {
                    if (isAlreadyBtConnected()) {
                        m_adInterface.onBluetoothConnected();
                    }
                }
                break;
            }
            case BluetoothHeadset.STATE_DISCONNECTING:
            default:
                break;
        }
    }

    /**
     * ログイン直後、オーディオデバイスの接続状態をログに記録
     */
    void writeLogForLoginSuccessful() {
        String device;
        // Uses the same Bluetooth, wired, built-in priority as the naming methods.
        if (this.isBtConnected()) {
            device = getBluetoothDeviceName();
        } else if (this.isWiredHeadsetOn()) {
            device = AppModule.getStrings(R.string.log_value_headphone);
        } else {
            device = AppModule.getStrings(R.string.cam_built_in);
        }

        String msg = AppModule.getStrings(R.string.log_audio_device_info, device, device);
        LogFileManager.writeLogFile(2, msg, false);
    }
    /**
     * AudioDeviceの終了処理を行う
     */
    void term() {
        // Unregistering first stops further callbacks. SCO is stopped before the proxy is closed
        // because stopBluetoothConnection() needs m_btHeadset.
        unregisterAudioDeviceReceiver();
        if (m_btAdapter != null && m_btHeadset != null) {
            stopBluetoothConnection();
            m_btAdapter.closeProfileProxy(BluetoothProfile.HEADSET, m_btHeadset);
        }

        // Clearing the adapter makes a proxy that arrives late close itself in onServiceConnected.
        m_btAdapter = null;
        m_btHeadset = null;
        m_adReceiver = null;

        m_isWiredHeadsetOn = false;
        m_isBtConnected = false;
    }

    /**
     * bluetooth接続を試みる。
     */
    void tryBluetoothConnection() {
        if (m_btHeadset == null || !hasBtConnectPermission()) {
            return;
        }
        // Nothing is tried until the headset proxy has connected. SCO is started only for the
        // first listed device, and only when its audio is not yet connected, so repeated calls do
        // not restart it.
        List<BluetoothDevice> connectedDevices = m_btHeadset.getConnectedDevices();
        if (connectedDevices != null && connectedDevices.size() > 0) {
            AudioManager audioManager = m_adInterface.getAudioManager();
            if (audioManager == null) {
                return;
            }
            connectedDevices.get(0).getBluetoothClass().getDeviceClass();
            if (!m_btHeadset.isAudioConnected(connectedDevices.get(0))) {
                audioManager.startBluetoothSco();
                LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_try_connect_bluetooth), false);
            }
        }
    }

    /**
     * bluetooth接続を解除する。
     */
    void stopBluetoothConnection() {
        if (m_btHeadset == null) {
            return;
        }
        if (!hasBtConnectPermission()) {
            return;
        }
        List<BluetoothDevice> connectedDevices = m_btHeadset.getConnectedDevices();
        if (connectedDevices != null && connectedDevices.size() > 0) {
            AudioManager audioManager = m_adInterface.getAudioManager();
            if (audioManager == null) {
                return;
            }
            connectedDevices.get(0).getBluetoothClass().getDeviceClass();
            // Stop is issued whenever a device is listed, whether or not its audio is connected;
            // with no listed device nothing is stopped or logged.
            audioManager.stopBluetoothSco();
            LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_try_disconnect_bluetooth), false);
        }
    }

    /**
     * 入力用のオーディオデバイス名を取得する(単一のmic名を利用している場合のみ)
     * @return 入力用オーディオデバイス：マイク名(Bluetooth/ヘッドセット/本体)
     */
    String getInputAudioDeviceName() {
        // A Bluetooth entry is the mic title followed by the parenthesised name from
        // getBluetoothDeviceName().
        if (this.isBtConnected()) {
            return AppModule.getStrings(R.string.setting_title_mic) + getBluetoothDeviceName();
        } else if (this.isWiredHeadsetOn()) {
            return AppModule.getStrings(R.string.remote_setting_mic_headphones);
        }
        return AppModule.getStrings(R.string.remote_setting_mic_built_in);
    }

    /**
     * 入力用のオーディオデバイス名を取得する(現在接続されているデバイスすべてを利用する場合)
     * @return 入力用オーディオデバイス：マイク名(Bluetooth/ヘッドセット/本体)
     */
    List<String> getInputAudioDeviceList() {
        // The input list always holds exactly one entry, picked by the same priority as
        // getInputAudioDeviceName().
        List<String> list = new ArrayList<>();
        if (this.isBtConnected()) {
            list.add(AppModule.getStrings(R.string.setting_title_mic) + getBluetoothDeviceName());
        } else if (this.isWiredHeadsetOn()) {
            list.add(AppModule.getStrings(R.string.remote_setting_mic_headphones));
        } else {
            list.add(AppModule.getStrings(R.string.remote_setting_mic_built_in));
        }
        return list;
    }

    /**
     * 出力用のオーディオデバイス名を取得する(単一のスピーカー名を利用している場合のみ)
     * @param isForcedUsed trueの場合は本体スピーカー、falseの場合はレシーバーの名前を返す
     * @return 出力用オーディオデバイス：スピーカー名(Bluetooth/ヘッドセット/本体/レシーバー)
     */
    String getOutputAudioDeviceName(boolean isForcedUsed) {
        if (this.isBtConnected()) {
            return AppModule.getStrings(R.string.setting_title_speaker) + getBluetoothDeviceName();
        } else if (this.isWiredHeadsetOn()) {
            return AppModule.getStrings(R.string.remote_setting_speaker_headphones);
        }
        // Only reached when neither headset flag is set; isForcedUsed then picks the built-in
        // speaker over the receiver.
        if (isForcedUsed) {
          return AppModule.getStrings(R.string.remote_setting_speaker_built_in);
        }
        return AppModule.getStrings(R.string.remote_setting_speaker_receiver);
    }

    /**
     * 出力用のオーディオデバイス名を取得する(現在接続されているデバイスすべてを利用する場合)
     * @param isReceiverShow レシーバーも一覧に含める場合はtrue
     * @return 出力用オーディオデバイス：スピーカー名(Bluetooth/ヘッドセット/本体/レシーバー)
     */
    List<String> getOutputAudioDeviceList(boolean isReceiverShow) {
        // Holds one entry, or two when no headset is on and isReceiverShow is true: built-in
        // speaker first, then receiver.
        List<String> list = new ArrayList<>();
        if (this.isBtConnected()) {
            list.add(AppModule.getStrings(R.string.setting_title_speaker) + getBluetoothDeviceName());
        } else if (this.isWiredHeadsetOn()) {
            list.add(AppModule.getStrings(R.string.remote_setting_speaker_headphones));
        } else {
            list.add(AppModule.getStrings(R.string.remote_setting_speaker_built_in));
            if (isReceiverShow) {
                list.add(AppModule.getStrings(R.string.remote_setting_speaker_receiver));
            }
        }
        return list;
    }

    /**
     * Bluetooth接続状態を返す
     *
     * @return 接続状態
     */
    boolean isBtConnected() {
        return m_isBtConnected;
    }

    /**
     * ヘッドセット接続状態を返す
     *
     * @return ヘッドセット接続状態
     */
    boolean isWiredHeadsetOn() {
        return m_isWiredHeadsetOn;
    }

    /**
     * Bluetoothヘッドセットが接続済みか確認し、接続状態を更新する
     *
     * @return true=接続済み、false=未接続
     */
    boolean isAlreadyBtConnected() {
        // The flag is reset first, so each early return reports false. The call also changes what
        // isBtConnected() and the naming methods see afterwards.
        setBtConnected(false);
        if (m_btHeadset == null) {
            return m_isBtConnected;
        }
        if (!hasBtConnectPermission()) {
            return m_isBtConnected;
        }
        if (m_btHeadset.getConnectedDevices().size() > 0) {
            setBtConnected(true);
        }
        return m_isBtConnected;
    }

    private boolean hasBtConnectPermission() {
        // When LiveOn.isSupportSdk(S) is false the check passes with no permission lookup;
        // otherwise BLUETOOTH_CONNECT must be granted.
        if (!LiveOn.isSupportSdk(Build.VERSION_CODES.S)) {
            return true;
        }
        return ContextCompat.checkSelfPermission(AppModule.getContext(),
            Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConnectHeadSet() {
        // The flag is set before forwarding, so the interface already sees the new state through
        // isWiredHeadsetOn().
        setWiredHeadsetOn(true);
        m_adInterface.onConnectHeadSet();
    }

    @Override
    public void onDisconnectHeadSet() {
        setWiredHeadsetOn(false);
        m_adInterface.onDisconnectHeadSet();
    }

    @Override
    public void onChangedBtDeviceState(int state) {
        // A disconnect broadcast is dropped while the proxy still lists a device;
        // isAlreadyBtConnected() has then set the flag true. Otherwise the flag has just been
        // reset to false, and the state goes on to bluetoothStateChanged().
        if (state == BluetoothAdapter.STATE_DISCONNECTED) {
            if (isAlreadyBtConnected()) {
                return;
            }
        }
        bluetoothStateChanged(state);
    }
}
