package jp.ne.melriro.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import java.util.LinkedList;
import java.util.List;

import jp.ne.melriro.Interfaces.MainActivityInterface;
import jp.ne.melriro.Interfaces.VoiceCommandInterface;
import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.core.LiveOnInterface;
import jp.ne.melriro.data.monitor.CollaboAppReceiver;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.presentation.controller.ActivityController;
import jp.ne.melriro.presentation.controller.ActivityInterface;
import jp.ne.melriro.presentation.fragment.ConnectionSetFrag;
import jp.ne.melriro.presentation.views.FunctionMenuLayout;
import jp.ne.melriro.presentation.views.PopupWindow;

/**
 * メインアクティビティ
 */
public class MainActivity extends FragmentActivity
        implements LiveOnInterface,
        MainActivityInterface,
        View.OnClickListener,
        FunctionMenuLayout.OnFuncItemClickListener,
        FunctionMenuLayout.OnFuncMenuListener,
        PopupWindow.PopupWindowListener,
        DocShareAnalyze.DSAnalyzeEventListener,
        VoiceCommandInterface,
        RemoteSetting.RemoteSettingListener,
        ActivityInterface,
        CollaboAppReceiver.CollaboAppStateListener,
        FragmentOnAttachListener {

    private FrameLayout m_fBaseView = null;
    private LinearLayout m_lOpMenuBase = null;
    private FragmentManager m_fm = null;

    // 近接センサー
    private SensorManager m_manager = null;
    private SensorEventListener m_sListener = null;

    // 各種ダイアログ
    private AlertDialog m_audioErrDialog = null;
    private AlertDialog m_cameraErrDialog = null;
    private AlertDialog m_errDialog = null;
    private AlertDialog m_statusDialog = null;
    private AlertDialog m_remoteSettingDialog = null;
    private AlertDialog m_restartErrDialog = null;
    private AlertDialog m_cameraListDialog = null;
    private AlertDialog m_reserveDialog = null;
    private AlertDialog m_btConnectErrDialog = null;
    private AlertDialog m_phoneDialog = null;

    private Handler m_handler = null;

    // 各フラグメント
    private WebFragment m_wf = null;
    private MainScreen m_ms = null;
    private DocShareFragment m_dsf = null;
    private ColorSetView m_csv = null;
    private TextBox m_tb = null;
    private TextBoxHistory m_tbh = null;
    private MessageFrag m_msg = null;
    private MessageEditorFrag m_mef = null;
    private APShareFragment m_apf = null;
    private QuestionnaireFrag m_qf = null;
    private QuestionnaireCopyFrag m_qcf = null;
    private ListFragment m_lf = null;
    private Settings m_set = null;

    /**
     * Set once by initProximitySensor. It stays true even when no listener could be registered.
     */
    private boolean m_hasProximity = false;

    private HandlerThread m_manyMtgHandlerThread = null;
    private Handler m_manyMtgHandler = null;
    /**
     * Dialogs currently shown. The show methods add to it and deleteDialog removes from it.
     */
    private LinkedList m_showDialogArray = null;

    private ActivityController m_controller = null;

    /**
     * Maps a fixed screen id to its fragment: 101 to 112 as listed, 198 for settings, 199 for the
     * list. Any other id, a fragment not yet created, or one not visible gives false.
     */
    boolean isFragmentActive(int nActivityTitleId) {
        // 表示しているフラグメントの判定
        switch (nActivityTitleId) {
            case 101:
                // The connection screen is looked up by its tag each time, since no field holds
                // it.
                ConnectionSetFrag cnf = (ConnectionSetFrag) m_fm.findFragmentByTag("tagFragConnect");
                if (cnf != null && cnf.isVisible()) {
                    return true;
                }
                break;

            case 102:
                if (m_wf != null && m_wf.isVisible()) {
                    return true;
                }
                break;

            case 103:
                if (m_ms != null && m_ms.isVisible()) {
                    return true;
                }
                break;

            case 104:
                if (m_dsf != null && m_dsf.isVisible()) {
                    return true;
                }
                break;

            case 105:
                if (m_csv != null && m_csv.isVisible()) {
                    return true;
                }
                break;

            case 106:
                if (m_tb != null && m_tb.isVisible()) {
                    return true;
                }
                break;

            case 107:
                if (m_tbh != null && m_tbh.isVisible()) {
                    return true;
                }
                break;

            case 108:
                if (m_msg != null && m_msg.isVisible()) {
                    return true;
                }
                break;

            case 109:
                if (m_mef != null && m_mef.isVisible()) {
                    return true;
                }
                break;

            case 110:
                if (m_apf != null && m_apf.isVisible()) {
                    return true;
                }
                break;

            case 111:
                if (m_qf != null && m_qf.isVisible()) {
                    return true;
                }
                break;

            case 112:
                if (m_qcf != null && m_qcf.isVisible()) {
                    return true;
                }
                break;

            case 199:
                if (m_lf != null && m_lf.isVisible()) {
                    return true;
                }
                break;

            case 198:
                if (m_set != null && m_set.isVisible()) {
                    return true;
                }
        }

        return false;
    }

    void prefWriter(String aType, String aKey, String aValue) {
        // SharedPreferences取得
        SharedPreferences pref =
                getSharedPreferences(aType, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // A null value removes the key instead of storing it. apply() writes asynchronously, so a
        // read made right after sees the in-memory value.
        if (aValue != null) {
            editor.putString(aKey, aValue);
        } else {
            editor.remove(aKey);
        }
        editor.apply();
    }

    @Nullable
    private String prefReader(String aType, String aKey) {
        // SharedPreferences取得
        SharedPreferences pref =
                getSharedPreferences(aType, MODE_PRIVATE);
        // Returns null when the key is absent, including after prefWriter was called with null.
        return pref.getString(aKey, null);
    }

    private boolean setMicOn(final boolean aOn) {
        // The change runs later on m_handler, so the true returned here only means it was queued,
        // not applied.
        m_handler.post(() -> {
            // ミュート状態変更
            if (m_controller.isMicOn() == aOn) {
                // 設定済みの場合は何もしない
                return;
            }

            // In a category 2 room, mic changes go through manyMtgStartSpeech/StopSpeech. The
            // icon, the saved "mic" preference and the settings screen are not updated here.
            if (m_controller.getRoomInfo().getCategory() == 2) {
                if (aOn) {
                    manyMtgStartSpeech(m_controller.getUserInfo().getUserId(),
                            m_controller.getUserInfo().getUserName());
                } else {
                    manyMtgStopSpeech(m_controller.getUserInfo().getUserId(),
                            m_controller.getUserInfo().getUserName());
                }

            } else {
                m_controller.setMicOn(aOn);
                if (aOn) {
                    ((ImageView) m_lOpMenuBase.findViewById(R.id.mic)).setImageResource(R.drawable.mic_on);
                } else {
                    ((ImageView) m_lOpMenuBase.findViewById(R.id.mic)).setImageResource(R.drawable.mic_off);
                }
                prefWriter("Pref", "mic", Boolean.toString(aOn));

                if (isFragmentActive(198)) {
                    m_set.onChangeMicOn(aOn);
                }
            }
        });
        return true;
    }

    private boolean setSpeakerOn(final boolean aOn) {
        m_handler.post(() -> {
            // Asking for the state the speaker is already in does nothing; nothing is written or
            // redrawn.
            if (m_controller.isSpeakerOn() == aOn) {
                // 設定済みの場合は何もしない
                return;
            }

            // スピーカー消音状態変更
            m_controller.setSpeakerOn(aOn);

            if (aOn) {
                ((ImageView) m_lOpMenuBase.findViewById(R.id.speaker)).setImageResource(R.drawable.speaker_on);
            } else {
                ((ImageView) m_lOpMenuBase.findViewById(R.id.speaker)).setImageResource(R.drawable.speaker_off);
            }
            // Stored as "true" or "false" under key "speaker" in the "Pref" file.
            prefWriter("Pref", "speaker", Boolean.toString(aOn));

            if (isFragmentActive(198)) {
                m_set.onChangeSpeakerOn(aOn);
            }
        });
        return true;
    }

    private void setVolumeUp() {
        m_controller.setVolumeUp();
    }

    private void setVolumeDown() {
        m_controller.setVolumeDown();
    }

    private String getInputAudioDeviceName() {
        return m_controller.getInputAudioDeviceName();
    }

    private List<String> getInputAudioDeviceList() {
        return m_controller.getInputAudioDeviceList();
    }

    private String getOutputAudioDeviceName() {
        return m_controller.getOutputAudioDeviceName();
    }

    private List<String> getOutputAudioDeviceList() {
        // The list depends on whether a proximity sensor was found at start-up.
        return m_controller.getOutputAudioDeviceList(m_hasProximity);
    }

    @Override
    public void onAudioOutputChange(boolean connected) {
        // A newly connected output device undoes any proximity blanking, because the listener
        // ignores proximity while a headset or external speaker is in use.
        if (connected) {
            releaseProximityView();
        }
        // While Bluetooth is connected, the output type shown in settings is left unchanged and
        // only the audio device cell is made clickable again.
        if (m_controller.isBtConnected()) {
            if (isFragmentActive(198)) {
                m_set.onChangeCellClickable("audioDeviceSettings", true);
            }
            return;
        }
        if (isFragmentActive(198)) {
            // Output type is 0 when a device is connected and 1 otherwise.
            m_set.onChangeAudioOutputType(connected ? 0 : 1);
            m_set.onChangeCellClickable("audioDeviceSettings", true);
        }
    }

    @Override
    public void onBluetoothStateChange(boolean connected) {
        if (isFragmentActive(198)) {
            m_set.onChangeBluetoothMode(connected);
        }
    }

    /*
     * 一部の機能が外部で使用中の旨のメッセージを表示する
     */
    private void showRestartErrorDialog() {
        if (m_restartErrDialog != null) {
            m_restartErrDialog.dismiss();
            m_restartErrDialog = null;
        }

        // This dialog is never added to m_showDialogArray, so the deleteDialog call in its OK
        // handler only dismisses it.
        m_restartErrDialog = new AlertDialog.Builder(MainActivity.this)
                .setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                    // ＯＫボタンを押した時の処理
                    deleteDialog(m_restartErrDialog);
                    m_restartErrDialog = null;
                })
                .setMessage(R.string.audio_err_during_other_app)
                .setCancelable(false)
                .create();
        m_restartErrDialog.show();
    }

    @Override
    public void showAudioResErrorDialog(String aMsg) {
        // Any previous dialog of this kind is closed first, so at most one is shown at a time.
        if (m_audioErrDialog != null) {
            deleteDialog(m_audioErrDialog);
            m_audioErrDialog = null;
        }

        m_audioErrDialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle(R.string.audio_err_dialog_title)
                .setMessage(aMsg)
                .setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                    // ＯＫボタンを押した時の処理

                    deleteDialog(m_audioErrDialog);
                    m_audioErrDialog = null;
                })
                .setCancelable(false)
                .create();
        m_audioErrDialog.show();
        m_showDialogArray.add(m_audioErrDialog);
    }

    private void showBTConnectErrorDialog(String aMsg) {
        if (m_btConnectErrDialog != null) {
            deleteDialog(m_btConnectErrDialog);
            m_btConnectErrDialog = null;
        }

        m_btConnectErrDialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle(R.string.bluetooth_err_dialog_title)
                .setMessage(aMsg)
                .setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                    // ＯＫボタンを押した時の処理
                    deleteDialog(m_btConnectErrDialog);
                    m_btConnectErrDialog = null;
                })
                .setCancelable(false)
                .create();
        m_btConnectErrDialog.show();
        m_showDialogArray.add(m_btConnectErrDialog);
    }

    private void showPhoneAlertDialog() {
        if (m_phoneDialog != null) {
            deleteDialog(m_phoneDialog);
            m_phoneDialog = null;
        }

        // Its buttons do not clear m_phoneDialog or remove it from m_showDialogArray. The field
        // stays set until the next call or deleteAllDialogs.
        m_phoneDialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle(R.string.phone_err_dialog_title)
                .setMessage(R.string.permission_phone_err)
                .setPositiveButton(R.string.menu_btn_setting,
                        (dialog, whichButton) -> {
                            // 設定ボタンを押した時の処理
                            Intent intent = new Intent();
                            // Opens this app's details page in system settings so the permission
                            // can be granted there.
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", this.getPackageName(), null));
                            startActivity(intent);
                        })
                .setNegativeButton(R.string.btn_cancel, null)
                .setCancelable(false)
                .create();
        m_phoneDialog.show();
        m_showDialogArray.add(m_phoneDialog);
    }

    private void deleteDialog(AlertDialog ad) {
        // Removing a dialog that is not in the list leaves the list unchanged, and the dialog is
        // still dismissed.
        m_showDialogArray.remove(ad);
        ad.dismiss();
    }

    private void deleteAllDialogs() {
        // モーダルプログレスバーを隠す
        hideModalProgressBar();
        // インフォメーションダイアログを隠す
        hideInfoDialog();

        if (m_audioErrDialog != null) {
            m_audioErrDialog.dismiss();
            m_audioErrDialog = null;
        }
        if (m_errDialog != null) {
            m_errDialog.dismiss();
            m_errDialog = null;
        }
        if (m_cameraErrDialog != null) {
            m_cameraErrDialog.dismiss();
            m_cameraErrDialog = null;
        }
        if (m_statusDialog != null) {
            m_statusDialog.dismiss();
            m_statusDialog = null;
        }
        // The remote setting deny flag is cleared only when that dialog existed.
        if (m_remoteSettingDialog != null) {
            m_remoteSettingDialog.dismiss();
            m_remoteSettingDialog = null;
            // リモート設定ボタン要求のフラグをクリア
            RemoteSetting.getInstance().setRemoteSettingDeny(false);
        }
        if (m_restartErrDialog != null) {
            m_restartErrDialog.dismiss();
            m_restartErrDialog = null;
        }
        if (m_cameraListDialog != null) {
            m_cameraListDialog.dismiss();
            m_cameraListDialog = null;
        }
        if (m_reserveDialog != null) {
            m_reserveDialog.dismiss();
            m_reserveDialog = null;
        }
        if (m_btConnectErrDialog != null) {
            m_btConnectErrDialog.dismiss();
            m_btConnectErrDialog = null;
        }
        if (m_phoneDialog != null) {
            m_phoneDialog.dismiss();
            m_phoneDialog = null;
        }
    }

    private void initProximitySensor() {
        // 近接センサーの対応確認
        List<Sensor> sensorList =
                ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).
                        getSensorList(Sensor.TYPE_ALL);
        // Any sensor whose name contains "Proximity" sets the flag. The listener below, however,
        // registers only on sensors of TYPE_PROXIMITY.
        for (Sensor sensor : sensorList) {
            if (sensor.getName().contains("Proximity")
                    || sensor.getType() == Sensor.TYPE_PROXIMITY) {
                m_hasProximity = true;
                break;
            }
        }

        // SensorManagerインスタンス取得
        m_manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // リスナー登録
        setProximitySensor();
    }

    /**
     * 近接センサーが被測定物に反応しているかを判別
     * @param event センサ値
     * @return true:被測定物に反応/false:反応なし
     */
    private boolean isProximitySensorNearby(SensorEvent event) {
        // Proximity readings are compared against the sensor's maximum range, capped at 4.001.
        // With a range of 5.0 the threshold becomes 4.001, so 0.0 counts as near and 5.0 as far.
        // With a range of 1.0 the threshold stays 1.0, and a reading of exactly 1.0 counts as far.
        final float distance = event.values[0];
        float threshold = event.sensor.getMaximumRange();
        if (threshold > 4.001f) {
            threshold = 4.001f;
        }
        return distance < threshold;
    }

    // リスナー登録
    private void setProximitySensor() {
        // イベントリスナー
        m_sListener = new SensorEventListener() {
            public void onSensorChanged(SensorEvent event) {
                // Events with a zero timestamp are dropped before any screen or video change.
                if (event.timestamp == 0) {
                    return;
                }

                // イヤホンまたは外部スピーカーの場合は近接センサーの動作を無視する
                if (m_controller.isWiredHeadsetOn() ||
                        m_controller.getAudioInfo().isUsingExtSpeaker()) {
                    return;
                }

                if (isProximitySensorNearby(event)) {
                    // 近接センサの場合は画面消灯
                    if (LiveOn.isSupportSdk(Build.VERSION_CODES.R)) {
                        WindowInsetsController controller =
                                getWindow().getInsetsController();
                        if (controller != null) {
                            controller.show(WindowInsets.Type.statusBars());
                        }
                    } else {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    // The base layout is hidden before the hold check, so the screen blanks even
                    // while the call is on hold. Only the video change is skipped then.
                    hideBaseLayout();

                    // 保留中
                    if (m_controller.getCallInfo().isHold()) {
                        return;
                    }

                    //ソースを停止する
                    // グループ会議の場合、主催者だけしかしない（音声出し放題モードの場合は発言者だけ）
                    if (m_controller.getRoomInfo().getCategory() != 1 ||
                            m_controller.getUserInfo().isMainUser() ||
                            m_controller.getUserInfo().hasSpeechRight()) {
                        setVideoMode(1);
                    }
                } else {
                    // 通常の場合は画面点灯
                    if (LiveOn.isSupportSdk(Build.VERSION_CODES.R)) {
                        WindowInsetsController controller =
                                getWindow().getInsetsController();
                        if (controller != null) {
                            controller.hide(WindowInsets.Type.statusBars());
                        }
                    } else {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    showBaseLayout();

                    // 保留中
                    if (m_controller.getCallInfo().isHold()) {
                        return;
                    }

                    // ソースを再開する
                    // グループ会議の場合、主催者だけしかしない（音声出し放題モードの場合は発言者だけ）
                    if (m_controller.getRoomInfo().getCategory() == 1 &&
                            !m_controller.getUserInfo().isMainUser() &&
                            !m_controller.getUserInfo().hasSpeechRight()) {
                        return;
                    }

                    // 自己映像を表示するように設定されている場合のみ changeVideoModeを呼ぶ
                    if (m_controller.getSettingInfo().isSelfViewOn()) {
                        // 自己映像再開
                        changeVideoMode(0);
                    }
                }
            }

            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

        List<Sensor> sensorList = m_manager.getSensorList(Sensor.TYPE_PROXIMITY);
        // Only the first proximity sensor is used. With none, the listener is dropped so
        // unsetProximitySensor has nothing to unregister.
        if (sensorList.size() > 0) {
            Sensor sensor = sensorList.get(0);
            m_manager.registerListener(m_sListener, sensor, SensorManager.SENSOR_DELAY_UI);
            LogFileManager.writeLogFile(2, getString(R.string.log_register_proximity_sensor), false);
        } else {
            m_sListener = null;
        }
    }

    // リスナー解除
    private void unsetProximitySensor() {
        // Repeated calls do nothing after the first, because m_sListener is cleared.
        if (m_manager != null && m_sListener != null) {
            m_manager.unregisterListener(m_sListener);
            LogFileManager.writeLogFile(2, getString(R.string.log_unregister_proximity_sensor), false);
        }
        m_sListener = null;
    }

    private void releaseProximityView() {
        m_handler.post(() -> {
            // Only acts when the base view is GONE, which only the near branch of the proximity
            // listener sets. Otherwise this does nothing.
            if (m_fBaseView.getVisibility() == View.GONE) {
                if (LiveOn.isSupportSdk(Build.VERSION_CODES.R)) {
                    WindowInsetsController controller =
                            getWindow().getInsetsController();
                    if (controller != null) {
                        controller.hide(WindowInsets.Type.statusBars());
                    }
                } else {
                    MainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                showBaseLayout();

                // グループ会議の場合、主催者だけしかしない（音声出し放題モードの場合は発言者だけ）
                if (m_controller.getRoomInfo().getCategory() != 1 ||
                        m_controller.getUserInfo().isMainUser() ||
                        m_controller.getUserInfo().hasSpeechRight()) {
                    // 保留中の場合はやらない
                    if (!m_controller.getCallInfo().isHold()) {
                        if (m_controller.getSettingInfo().isSelfViewOn()) {
                            // ソースを再開する
                            changeVideoMode(0);
                        }
                    }
                }
            }
        });
    }

    private void showBaseLayout() {
        m_fBaseView.setVisibility(View.VISIBLE);
    }

    private void hideBaseLayout() {
        m_fBaseView.setVisibility(View.GONE);
    }

    /******************************************************************
     * 以下、自己映像取得・設定用
     ******************************************************************/
    private float getSelfViewZoomRate() {
        // No "VideoZoom" value gives 0. An unparsable value such as "abc" gives 1, and "1.5" gives
        // 1.5.
        float zoom = 0f;
        String value = getParam("VideoZoom");
        if (!TextUtils.isEmpty(value)) {
            zoom = 1;
            try {
                zoom = Float.parseFloat(value);
            } catch (NumberFormatException e) {
            }
        }
        return zoom;
    }

    private void setSelfViewZoomRate(float zoom) {
        // Stored through String.valueOf, so 2f is saved as "2.0" and reads back as 2.0.
        this.setParam("VideoZoom", String.valueOf(zoom));
    }

    List<Point> getVideoSizeList() {
        return m_controller.getVideoSizeList();
    }

    String getCamId() {
        return m_controller.getCameraId();
    }

    List<Integer> getWhiteBalanceList() {
        return m_controller.getWhiteBalanceList();
    }

    private boolean hasFrontAndBackCam() {
        return m_controller.hasFrontAndBackCam();
    }

    private int getCameraFacing() {
        return m_controller.getCameraFacing(m_controller.getCameraId());
    }

    private void initWorkerThread() {
        // The thread and its handler are created together and only once. A second call does
        // nothing until quitWorkerThread clears both.
        if (m_manyMtgHandler == null && m_manyMtgHandlerThread == null) {
            m_manyMtgHandlerThread = new HandlerThread("many_mtg");
            m_manyMtgHandlerThread.start();

            m_manyMtgHandler = new Handler(m_manyMtgHandlerThread.getLooper());
        }
    }

    private void quitWorkerThread() {
        if (m_manyMtgHandlerThread != null && m_manyMtgHandlerThread.isAlive()) {
            // quitSafely lets messages already due run first, and join blocks the caller until the
            // thread ends.
            m_manyMtgHandlerThread.quitSafely();
            try {
                m_manyMtgHandlerThread.join();
            } catch (InterruptedException e) {
                Logger.e("MainActivity", "quitWorkerThread : " + e.toString());
            }
            // Both fields are cleared even if join was interrupted, so initWorkerThread can start
            // a new thread.
            m_manyMtgHandlerThread = null;
            m_manyMtgHandler = null;
        }
    }

    private void setCameraMode(int aMode) {
        m_controller.setCameraMode(aMode);
    }

    private int getCameraMode() {
        return m_controller.getCameraMode();
    }

    private boolean setVideoSize(int aWidth, int aHeight) {
        m_controller.setVideoSize(aWidth, aHeight, false);
        return true;
    }

    private boolean setFrameRate(double framerate, boolean exact) {
        m_controller.setFrameRate(framerate, exact);
        return true;
    }

    int getVideoSizeWidth() {
        return m_controller.getVideoSizeWidth();
    }

    int getVideoSizeHeight() {
        return m_controller.getVideoSizeHeight();
    }

    String getVideoSize(String aSep) {
        // With "x" as the separator this gives, for example, "1280x720".
        return (getVideoSizeWidth() + aSep + getVideoSizeHeight());
    }

    int getFrameRate() {
        return m_controller.getFrameRate();
    }

    List<Integer> getFrameRateList() {
        return m_controller.getFrameRateList();
    }

}
