package jp.ne.melriro.mobile;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentOnAttachListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.ne.melriro.Interfaces.MainActivityInterface;
import jp.ne.melriro.Interfaces.VoiceCommandInterface;
import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.core.LiveOnInterface;
import jp.ne.melriro.data.devices.CameraView;
import jp.ne.melriro.data.monitor.CollaboAppReceiver;
import jp.ne.melriro.presentation.controller.ActivityController;
import jp.ne.melriro.presentation.controller.ActivityInterface;
import jp.ne.melriro.presentation.views.FunctionMenuLayout;
import jp.ne.melriro.presentation.views.PopupWindow;

public class MainActivity extends FragmentActivity
        implements
        LiveOnInterface,
        MainActivityInterface,
        View.OnClickListener,
        FunctionMenuLayout.OnFuncItemClickListener,
        FunctionMenuLayout.OnFuncMenuListener,
        PopupWindow.PopupWindowListener,
        DocShareAnalyze.DSAnalyzeEventListener,
        VoiceCommandInterface,
        RemoteSetting.RemoteSettingListener ,
        ActivityInterface,
        CollaboAppReceiver.CollaboAppStateListener,
        FragmentOnAttachListener{

    private CameraView m_cameraView = null;

    private AlertDialog m_remoteSettingDialog = null;

    private Handler m_handler = null;

    private boolean m_isAppInTheBg = false;

    private int m_maxVideoCnt = 0;

    private LiveOn m_liveon = null;

    private boolean m_manyMtgChangeMic = false;

    private ActivityController m_controller = null;

    @Override
    public void getRemoteSettingInfo(String message, int idx) {
        // Outside a room the request is dropped and no reply of any kind is sent.
        if (!m_controller.getLoginInfo().isEnter()) {
            return ;
        }

        String userName = "";

        String content = "";

        // idx 1 builds the full settings summary. idx 2 to 10 each build the choice list and
        // current value for a single setting.
        switch (idx) {
            case 1:
                userName = getInputAudioDeviceName();
                boolean isMicOn = m_controller.isMicOn();
                int micSeekBarProgress = 0;
                boolean isSpeakerOn = m_controller.isSpeakerOn();
                String speakerDeviceName = getOutputAudioDeviceName();
                // The speaker can only be switched from afar with at least two output devices and
                // the app in the foreground.
                boolean isSpeakerEnable = getOutputAudioDeviceList().size() >= 2 && !m_isAppInTheBg;
                String cameraDeviceName = getCameraDeviceName();
                // The localized "camera not found" label is sent as an empty name rather than as a
                // device.
                if (cameraDeviceName.equals(getString(R.string.setting_camera_not_found))) {
                    cameraDeviceName = "";
                }
                boolean isCameraEnable = getCameraDeviceList().size() >= 2 && !m_isAppInTheBg && !m_controller.isParticipantInSeminarMode();
                int frameRate = getFrameRate();
                String videoSize = getVideoSize(" * ");
                boolean isVideoSizeEnable = true;
                boolean isFrameRateEnable = true;
                // Video size and frame rate are locked while high resolution is unavailable, the
                // camera is closed or the app is in the background. Otherwise each needs at least
                // two choices and a caller who is not a seminar participant.
                if (!m_controller.getShareInfo().isAvailableHighResolution() || !m_controller.isCameraOpen() || m_isAppInTheBg) {
                    isVideoSizeEnable = false;
                    isFrameRateEnable = false;
                } else {
                        isFrameRateEnable = !m_controller.isParticipantInSeminarMode() && getFrameRateList().size() >= 2;
                        isVideoSizeEnable = !m_controller.isParticipantInSeminarMode() && getVideoSizeList().size() >= 2;
                }
                boolean isSelfViewOn = m_controller.getSettingInfo().isSelfViewOn();
                boolean isRemoteViewOn = m_controller.getSettingInfo().isRemoteViewOn();
                boolean isHighVideoSize = isHQVideoOn();
                boolean isRemoteViewItemEnble = m_controller.getShareInfo().isAvailableHighResolution();
                // The remote view count is reported only for category 0 rooms; every other
                // category sends 0.
                int remoteViewTotal = m_controller.getRoomInfo().getCategory() == 0 ? m_maxVideoCnt : 0;

                String whiteBalance = getString(R.string.setting_whitebalance_auto);

                // Exposure index 4 is the same value written back by the reset below, so the
                // default shown matches the reset setting.
                String exposure = Define.EXPOSURE_LIST[4];

                boolean isLightOn = isLightOn();
                boolean isLightEnble = false;
                boolean isWhiteBalanceSpinnerEnable = false;
                boolean isExposureSpinnerEnable = false;

                // Exposure and white balance are read from the camera only in camera mode 0. In
                // any other mode the auto white balance and index 4 defaults are sent.
                if(getCameraMode() == 0){
                    if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                            PackageManager.PERMISSION_GRANTED){
                        exposure = Define.EXPOSURE_LIST[getExposure()];
                        //white balance spinner
                        if(getWhiteBalanceList() != null && getWhiteBalanceList().size() >= 1){
                            // The label comes from the current camera's mode map, and a mode
                            // missing from that map yields null.
                            whiteBalance =  m_controller.getSettingInfo().getWhiteBalanceModeMap(getCamId()).get(getWhiteBalance());
                        }
                        if(!m_isAppInTheBg && !m_controller.isParticipantInSeminarMode() && m_controller.isCameraOpen()){
                            isExposureSpinnerEnable = true;
                            isWhiteBalanceSpinnerEnable = getWhiteBalanceList().size() >= 2;
                        }
                    }else{
                        // without camera permission, reset every camera's settings to defaults
                        for(String id : m_controller.getCameraIdList()){
                            m_controller.getSettingInfo().setWhiteBalanceModeMap(id, m_cameraView.getWhiteBalanceModeMap(id));
                            m_controller.getSettingInfo().setWhiteBalance(id, 1);
                            m_controller.getSettingInfo().setExposure(id, 4);
                            m_controller.getSettingInfo().setMaxApiZoomRate(id, m_cameraView.getMaxZoomLevel(id));
                            m_controller.getSettingInfo().setZoom(id, 0);
                        }
                    }
                }

                // Each zoom entry gets an "x" suffix, so an entry "2" is sent as "2x". The case 8
                // list uses the same format, so both sides can match.
                String zoom = Define.ZOOM_LIST[getZoom()] + "x";

                boolean isTorchModeEnable = false;
                if ((!m_isAppInTheBg && !m_controller.isParticipantInSeminarMode())) {
                    isTorchModeEnable = isSupportTorchMode();
                    isLightEnble = m_controller.isCameraOpen();
                }

                // The summary message is built with type 0 even though it answers idx 1.
                content = RemoteSetting.getInstance().createRemoteSettingMessage(0,
                        userName,
                        isMicOn,
                        micSeekBarProgress,
                        isSpeakerOn,
                        speakerDeviceName,
                        isSpeakerEnable,
                        false,
                        isSelfViewOn,
                        cameraDeviceName,
                        isCameraEnable,
                        frameRate,
                        isFrameRateEnable,
                        videoSize,
                        isVideoSizeEnable,
                        isRemoteViewOn,
                        isHighVideoSize,
                        isRemoteViewItemEnble,
                        remoteViewTotal,
                        zoom,
                        isLightEnble,
                        isLightOn,
                        isTorchModeEnable,
                        m_isAppInTheBg,
                        whiteBalance,
                        isWhiteBalanceSpinnerEnable,
                        exposure,
                        isExposureSpinnerEnable);

                break;
            case 2:
                userName = getInputAudioDeviceName();
                content = RemoteSetting.getInstance().createRemoteSettingMessage(idx,
                        getInputAudioDeviceList(),
                        userName);
                break;
            case 3:
                userName = getOutputAudioDeviceName();
                content = RemoteSetting.getInstance().createRemoteSettingMessage(idx,
                        getOutputAudioDeviceList(),
                        userName);
                break;
            case 4:
                userName = getCameraDeviceName();
                if (userName.equals(getString(R.string.setting_camera_not_found))) {
                    userName = "";
                }
                content = RemoteSetting.getInstance().createRemoteSettingMessage(idx,
                        getCameraDeviceList(),
                        userName);
                break;
            case 5:
                content = RemoteSetting.getInstance().createRemoteSettingMessage(getVideoSizeList(),
                        new Point(getVideoSizeWidth(), getVideoSizeHeight()));
                break;
            case 6:
                content = RemoteSetting.getInstance().createRemoteSettingMessage(idx,
                        getFrameRateList(),
                        getFrameRate());
                break;
            case 7:
                List<Integer> list = new ArrayList<>();
                // The loop offers remote view counts 1 through 19; 20 is excluded.
                for(int i = 1; i < 20; i++){
                    list.add((Integer)i);
                }
                content = RemoteSetting.getInstance().createRemoteSettingMessage(idx,
                        list,
                        m_maxVideoCnt);
                break;

            case 8:
                List<String> zoomList = new ArrayList<>();
                for(String zoomValue : Define.ZOOM_LIST){
                    zoomList.add(zoomValue + "x");
                }
                content = "";
                if(!m_isAppInTheBg && !m_controller.isParticipantInSeminarMode() && m_controller.isCameraOpen()){
                    content = RemoteSetting.getInstance().createRemoteSettingMessage(idx,
                            zoomList,
                            Define.ZOOM_LIST[getZoom()] + "x");
                }
                break;

            case 9:
                content = "";
                if(!m_isAppInTheBg && !m_controller.isParticipantInSeminarMode() && getCameraMode() == 0 &&
                        m_controller.isCameraOpen() && getWhiteBalanceList() != null && getWhiteBalanceList().size() >= 1){
                    List<String> whiteBalanceList = new ArrayList<>();
                    for(Integer value : getWhiteBalanceList()){
                        // Each supported mode number is mapped to its label through the current
                        // camera's mode map.
                        whiteBalanceList.add(m_controller.getSettingInfo().getWhiteBalanceModeMap(getCamId()).get(value));
                    }
                    content = RemoteSetting.getInstance().createRemoteSettingMessage(idx,
                            whiteBalanceList,
                            m_controller.getSettingInfo().getWhiteBalanceModeMap(getCamId()).get(getWhiteBalance()));
                }
                break;
            case 10:
                content = RemoteSetting.getInstance().createRemoteSettingMessage(idx,
                        Arrays.asList(Define.EXPOSURE_LIST),
                        Define.EXPOSURE_LIST[getExposure()]);
                break;
            default:
                break;
        }

        // An empty content means the request cannot be served. That includes an unknown idx and
        // the zoom or white balance cases while their controls are unavailable. The reply is then
        // status -1 with no payload; otherwise it is status 0 with the content.
        if(TextUtils.isEmpty(content)){
            m_liveon.sendFreeMessageData(10042, message, -1, "");
        }else{
            m_liveon.sendFreeMessageData(10042, message, 0, content);
        }
    }

    @Override
    public void checkRemoteSettingInfo(String dstClientid, int msgType, String data) {
        // Only message type 1 is handled. The checks run in this order and the first failure
        // replies on 10044: -1 for an unknown type, -3 while in the background, -4 while another
        // request is pending, and -1 when the data parses to nothing.
        if (1 != msgType) {
            m_liveon.sendFreeMessageData(10044, dstClientid, -1, "");
            return;
        }

        if (m_isAppInTheBg) {
            m_liveon.sendFreeMessageData(10044, dstClientid, -3, "");
            return ;
        }

        if (RemoteSetting.getInstance().isRemoteSettingDeny()) {
            m_liveon.sendFreeMessageData(10044, dstClientid, -4, "");
            return ;
        }

        Map<String, String> dataMap = RemoteSetting.getInstance().parseRemoteSettingMessage(data,
                getOutputAudioDeviceList(),
                getCameraDeviceList(),
                getVideoSizeList(),
                getFrameRateList(),
                m_controller.getSettingInfo().getWhiteBalanceModeMap(getCamId()));

        if (dataMap.isEmpty()) {
            m_liveon.sendFreeMessageData(10044, dstClientid, -1, "");
            return ;
        }

        // This flag is reset on every request. It is set only in category 2 rooms when the request
        // carries #MICONOFF.
        m_manyMtgChangeMic = false;

        if ((m_controller.getRoomInfo().getCategory() == 2) && dataMap.containsKey("#MICONOFF")) {
            m_manyMtgChangeMic = true;
        }

        // The deny flag is raised before the dialog or the update runs, so a second request
        // arriving in the meantime is answered with -4. Pressing No in the dialog lowers it again.
        RemoteSetting.getInstance().setRemoteSettingDeny(true);

        // Remote setting message type 1 asks the local user to confirm first. Any other type
        // applies the changes straight away.
        if (m_controller.getShareInfo().getRemoteSettingMsgType() == 1) {
            m_handler.post(() -> showRemoteSettingAlertDialog(dataMap, dstClientid));
        } else {
            updateRemoteSettingInfo(dataMap, dstClientid);
        }
    }

    /**
     * Shows each requested change as an item/value row and asks whether to apply it. Yes applies
     * the whole map, including keys that have no row.
     */
    @Override
    public void showRemoteSettingAlertDialog(Map<String, String> data, String dstClientId) {
        LinearLayout linearLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.remote_setting_dialog, null);

        TextView textViewItem = (TextView)linearLayout.findViewById(R.id.remote_setting_dialog_item);
        textViewItem.setText(getString(R.string.remote_setting_alert_msg_item));

        TextView textViewValue = (TextView)linearLayout.findViewById(R.id.remote_setting_dialog_value);
        textViewValue.setText(getString(R.string.remote_setting_alert_msg_value));

        ScrollView scrollView = (ScrollView)linearLayout.findViewById(R.id.remote_setting_dialog_scroll);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)scrollView.getLayoutParams();

        if (params != null) {
            // The scroll area height follows the shorter window side. For example, a 1080 x 1920
            // phone window gives 1080 * 0.3 = 324 px; a tablet uses half the side instead.
            int width = getWindowSize().x > getWindowSize().y ? getWindowSize().y : getWindowSize().x;

            params.height = (int)(width * (AppModule.isTablet() ? 0.5 : 0.3));

            scrollView.setLayoutParams(params);
        }

        TableLayout tableLayout = (TableLayout)linearLayout.findViewById(R.id.remote_setting_dialog_table);

        TableRow tableRow;

        Set<Map.Entry<String, String>> entrySet = data.entrySet();

        Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();

            String item = null;

            String value = entry.getValue();

            switch (entry.getKey()) {
                case "#CAMDEV":
                    item = getString(R.string.setting_title_camera_device);
                    break;
                case "#FPS":
                    item = getString(R.string.setting_title_frame_rate);
                    break;
                case "#RESO":
                    item = getString(R.string.setting_title_video_size);
                    break;
                // Volume changes get no row, but they stay in the map and are still applied if
                // accepted.
                case "#MICVOL":
                    break;
                case "#MICONOFF":
                    item = getString(R.string.setting_title_mic);

                    // Only "1" shows as ON; any other value, including a missing one, shows as
                    // OFF.
                    value = "1".equals(value) ? "ON" : "OFF";

                    break;
                case "#CAMONOFF":
                    item = getString(R.string.setting_cell_title_local_view);

                    value = "1".equals(value) ? "ON" : "OFF";

                    break;
                case "#IMGHIGH":
                    item = getString(R.string.setting_title_high_quality);

                    value = "1".equals(value) ? "ON" : "OFF";

                    break;
                case "#IMGNUM":
                    item = getString(R.string.setting_title_number_of_remote_view);
                    break;
                case "#IMGOTHER":
                    item = getString(R.string.setting_cell_title_remote_view);
                    value = "1".equals(value) ? "ON" : "OFF";
                    break;

                case "#MICDEV":
                    item = getString(R.string.remote_setting_audio_input_device);
                    break;

                case "#SPKONOFF":
                    item = getString(R.string.setting_title_speaker);
                    value = "1".equals(value) ? "ON" : "OFF";
                    break;

                case "#SPKDEV":
                    item = getString(R.string.remote_setting_audio_output_device);
                    break;

                case "#SPKVOL":
                    break;

                case "#ZOOM":
                    item = getString(R.string.remote_setting_zoom);
                    break;
                case "#EXPOSURE":
                    item = getString(R.string.setting_cell_title_exposure);
                    break;
                case "#LIGHT":
                    item = getString(R.string.setting_cell_title_Light);
                    value = "1".equals(value) ? "ON" : "OFF";
                    break;

                case "#WHITEBALANCE":
                    item = getString(R.string.func_select_whitebalance);
                    break;

                default:
                    break;
            }

            // keys without a displayable item get no row
            if (item == null) {
                continue;
            }

            tableRow = (TableRow)getLayoutInflater().inflate(R.layout.remote_setting_row, null);

            textViewItem = (TextView)tableRow.findViewById(R.id.remote_setting_row_item);
            textViewItem.setText(item);

            textViewValue = (TextView)tableRow.findViewById(R.id.remote_setting_row_value);
            textViewValue.setText(value);

            tableLayout.addView(tableRow, new TableLayout.LayoutParams());
        }

        m_remoteSettingDialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle(getString(R.string.remote_setting_alert_title))
                .setMessage(getString(R.string.remote_setting_alert_msg_question, m_controller.getUserInfo().getOwnerId()))
                .setCancelable(false)
                .setNegativeButton(R.string.btn_no, (dialog, which) -> {
                    // Declining sends the same -3 status as a request refused because the app is
                    // in the background.
                    m_liveon.sendFreeMessageData(10044, dstClientId, -3, "");

                    RemoteSetting.getInstance().setRemoteSettingDeny(false);

                    m_remoteSettingDialog.dismiss();
                    m_remoteSettingDialog = null;
                })
                .setPositiveButton(R.string.btn_yes, (dialog, which) -> {
                    // The accepted changes are applied on a new thread and the dialog is dismissed
                    // at once, without waiting for the update to finish.
                    new Thread(() -> updateRemoteSettingInfo(data, dstClientId)).start();
                    m_remoteSettingDialog.dismiss();
                    m_remoteSettingDialog = null;
                })
                .setView(linearLayout)
                .create();

        m_remoteSettingDialog.show();
    }
}
