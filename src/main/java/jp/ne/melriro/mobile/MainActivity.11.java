package jp.ne.melriro.mobile;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Handler;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentOnAttachListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.ne.melriro.Interfaces.MainActivityInterface;
import jp.ne.melriro.Interfaces.VoiceCommandInterface;
import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.core.LiveOnInterface;
import jp.ne.melriro.data.monitor.CollaboAppReceiver;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.presentation.controller.ActivityController;
import jp.ne.melriro.presentation.controller.ActivityInterface;
import jp.ne.melriro.presentation.views.FunctionMenuLayout;
import jp.ne.melriro.presentation.views.PopupWindow;

// MainActivity class to create the necessary variables and classes
// as well as to handle events and process logic that is tightly coupled to controller.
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


    // Handler Variable
    private Handler m_handler = null;

    // Controller Variable
    private ActivityController m_controller = null;

    // Map Variable for DocShare
    private HashMap<String, String> m_docShareEvent = null;

    // DocShare Non Display Mode Flag
    private boolean m_isNonDispDocShare = true;

    // Many Meeting Handler
    private Handler m_manyMtgHandler = null;

    // Member Information of the Camera
    String getCameraDeviceName() {
        if (getCameraMode() == 0) {
            if (m_controller.getCameraIdList() != null) {
                if (2 <= m_controller.getCameraIdList().length) {
                    // Indexes follow the order built by getCameraDeviceList: front main at 0, back
                    // main at 1, and id "n" at index n from 2 onward.
                    if ("0".equals(getCamId()) && CameraCharacteristics.LENS_FACING_BACK == getCameraFacing()) {
                        return getCameraDeviceList().get(1);
                    } else if ("1".equals(getCamId()) && CameraCharacteristics.LENS_FACING_FRONT == getCameraFacing()) {
                        return getCameraDeviceList().get(0);
                    } else {
                        for (int i = 2; i < getCameraDeviceList().size(); i++) {
                            if (Integer.toString(i).equals(getCamId())) {
                                return getCameraDeviceList().get(i);
                            }
                        }
                    }
                } else if (1 == m_controller.getCameraIdList().length) {
                    // A single camera is named only by its facing, with no main or number suffix.
                    return (CameraCharacteristics.LENS_FACING_BACK == m_controller.getCameraFacing(getCamId())) ? getString(R.string.setting_cam_back) : getString(R.string.setting_cam_front);
                }
            }
            // Reached when there are no ids or the current id matches no entry.
            return getString(R.string.setting_camera_not_found);
        } else {
            return m_controller.getUSBCameraDeviceName();
        }

    }

    /**
     * In mode 10 this calls getCameraDeviceName, which takes its USB branch in that mode, so the
     * two methods do not recurse endlessly.
     */
    List<String> getCameraDeviceList() {
        List<String> camlist = new ArrayList<>();
        if (getCameraMode() == 10) {
            camlist.add(getCameraDeviceName());
        } else {
            // With 3 or more ids the order is front main (id "1"), back main (id "0"), then ids
            // from index 2 onward numbered per facing. For example, ids 0 back, 1 front, 2 back, 3
            // front give front+main, back+main, back1, front1.
            if (m_controller.getCameraIdList() != null && 3 <= m_controller.getCameraIdList().length) {
                List<String> asList = Arrays.asList(m_controller.getCameraIdList());

                if (CameraCharacteristics.LENS_FACING_FRONT == m_controller.getCameraFacing("1"))
                    camlist.add(getString(R.string.setting_cam_front) + getString(R.string.setting_cam_main));

                if (CameraCharacteristics.LENS_FACING_BACK == m_controller.getCameraFacing("0"))
                    camlist.add(getString(R.string.setting_cam_back) + getString(R.string.setting_cam_main));

                int countBack = 0, countFront = 0;
                for (int i = 2; i < asList.size(); i++) {
                    String camName;
                    // Any lens not facing back, external ones included, is counted as front.
                    if (CameraCharacteristics.LENS_FACING_BACK == m_controller.getCameraFacing(asList.get(i))) {
                        countBack ++;
                        camName = getString(R.string.setting_cam_back) + countBack;
                    } else {
                        countFront ++;
                        camName = getString(R.string.setting_cam_front) + countFront;
                    }
                    camlist.add(camName);
                }
            } else if (hasFrontAndBackCam()) {
                camlist.add(getString(R.string.setting_cam_front));
                camlist.add(getString(R.string.setting_cam_back));
            }
        }

        return camlist;
    }

    // Member Function to change setting values
    private boolean setCameraType( int camType ) {

        // Always reports success. The controller's outcome is not checked, and the same holds for
        // the other setters below.
        m_controller.changeCameraType(camType, false);
        return true;
    }

    private boolean setWhiteBalance( int wb ) {

        m_controller.setWhiteBalance(wb);
        return true;
    }

    private boolean setExposure( int exp ) {

        m_controller.setExposure(exp);
        return true;
    }

    private boolean setZoom( int zoom ) {

        m_controller.setZoom(zoom);
        return true;
    }

    Integer getWhiteBalance() {

        return m_controller.getWhiteBalance();

    }

    int getExposure() {

        return m_controller.getExposure();

    }

    int getZoom() {

        return m_controller.getZoom();

    }

    boolean isSupportTorchMode() {
        return m_controller.isSupportTorchMode();
    }

    private boolean setLightMode(boolean isTorch) {

        return m_controller.setLightMode(isTorch);
    }

    private void setLightOn(boolean isOn) {

        m_controller.setLightOn(isOn);

    }

    boolean isLightOn() {

        return m_controller.isLightOn();

    }

    private boolean setSelfViewOn( boolean on ) {

        // Check the differences between Pref values
        if (Boolean.parseBoolean(prefReader("Pref", "camera")) != on) {
            // If there is a difference, write on.
            prefWriter("Pref", "camera", Boolean.toString(on));

            // Perform processing as the meeting site
            if (m_controller.getCallInfo().isHold() == false) {

                m_controller.getSettingInfo().setSelfViewOn(on);

                // Switch SelfView
                if (m_controller.getSettingInfo().isSelfViewOn() == true) {

                    changeVideoMode(0);

                } else {

                    // Turning self view off also resets video zoom to 1.
                    changeVideoMode(1);
                    setParam("VideoZoom", String.valueOf(1));

                }

                // settings switch reflection processing
                if (m_ms != null) {

                    // Make the settings of the main screen to be reflected.
                    m_ms.onChangeSelfViewOn(on);

                    if (((m_controller.getSettingInfo().isSelfViewOn()) &&
                            (m_controller.getShareInfo().isAvailableLocalViewExpansion()))) {
                        onExpandSelfView();
                    }

                }
            }

            // The settings screen is updated even while on hold.
            if( isFragmentActive(198) ){
                //設定のスイッチ反映処理
                m_set.onChangeSelfViewOn(on);
            }

        }

        return true;

    }

    private boolean setRemoteViewOn( boolean on ) {

        // Check the differences between Pref values
        if (Boolean.parseBoolean(prefReader("Pref", "video")) != on) {
            // If there is a difference, write on.
            prefWriter("Pref", "video", Boolean.toString(on));

            // Perform processing as the meeting site
            if (m_controller.getCallInfo().isHold() == false) {

                m_controller.getSettingInfo().setRemoteViewOn(on);

                // Send the number of video data to receive
                if (m_controller.getRoomInfo().getCategory() != 2) {

                    // Send video data reception request (No reception when OFF)
                    if (m_controller.getSettingInfo().isRemoteViewOn() && isFragmentActive(103) == true) {
                        changeReceptionOfAllVideoData(true);
                    } else {
                        changeReceptionOfAllVideoData(false);
                    }

                }

                // Reflect display
                if (m_ms != null) {

                    // settings switch reflection processing
                    m_ms.onChangeRemoteViewOn(on);

                }

            }

            if( isFragmentActive(198) ){
                //settingsのスイッチ反映処理
                m_set.onChangeRemoteViewOn(on);
            }

        }

        return true;

    }

    private boolean loadHQVideo() {

        boolean res = false;

        // Read saved settings
        boolean isHQVideo = isHQVideoOn();

        // Notify the server of settings
        res = m_liveon.sendVideoQuality((isHQVideo) ? 1 : 0);

        return res;

    }

    private boolean setHQVideoOn(boolean isHQVideo) {
        // Save
        prefWriter("Pref", "highQualityVideo", Boolean.toString(isHQVideo));

        if (isFragmentActive(198) == true) {
            // SETTING のスイッチ反映処理
            m_set.onChangeHQVideoOn(isHQVideo);
        }

        // Notify the server of settings
        return m_liveon.sendVideoQuality((isHQVideo) ? 1 : 0);
    }

    boolean isHQVideoOn() {


        // Without high resolution support this is false whatever the saved value.
        if(!m_controller.getShareInfo().isAvailableHighResolution())
            return false;

        // 保存済み設定の読込
        String prefHQ = prefReader("Pref", "highQualityVideo");
        // With no saved value the share info default applies.
        return (prefHQ == null)
                ? m_controller.getShareInfo().isHighResolutionDefaultOn()
                : Boolean.parseBoolean(prefHQ);
    }

    /// <summary>
    /// Switch the video mode
    /// </summary>
    @Override
    public void changeVideoMode(int value) {

        // Does nothing before the LiveOn instance exists.
        if (m_liveon != null) {

            m_liveon.setVideoMode(value);

        }

    }

    // Change the video display / non-display
    // @param viewNum : ビュー番号
    // @param isReceive : true to receive the video, false to stop it
    private void changeReceptionOfVideoData(int viewNum, boolean isReceive) {

        boolean isOn;
        int no;

        // Changes the display / non-displayed setting
        for (no = 0; no < m_speakerList.length; no++) {

            // The slot index, not the view number, identifies the stream passed to startVideo and
            // stopVideo. The first matching slot wins.
            if (m_speakerList[no] != null) {

                // Matches viewNum of the speaker video
                if (m_speakerList[no].m_videoViewNum == viewNum) break;

            }

        }

        // No speaker shows this view
        if (no >= m_speakerList.length) return;

        // Make sure that the value is appropriate
        if (isReceive == true &&
                isFragmentActive(103) == true &&
                m_controller.getSettingInfo().isRemoteViewOn() &&
                m_controller.getCallInfo().isHold() == false) {
            isOn = true;
        } else {
            isOn = false;
        }

        // Start / stop of video
        if (isOn) {
            m_liveon.startVideo(no);
        } else {
            m_liveon.stopVideo(no);
        }

    }

    // The switch display can be viewed
    // @param isReceive : this argument helps to differentiate between the ON / OFF of all the video
    void changeReceptionOfAllVideoData(boolean isReceive) {

        // Send request processing at the time of all speaker
        for (int no = 0; no < m_speakerList.length; no++) {

            if (m_speakerList[no] != null) {

                // Only speakers whose view number lies in 0 to m_maxVideoCnt - 1 are touched. No
                // hold or remote view check is made here.
                if (-1 < m_speakerList[no].m_videoViewNum && m_speakerList[no].m_videoViewNum < m_maxVideoCnt)
                    if (isReceive == true) {
                        m_liveon.startVideo(no);
                    } else {
                        m_liveon.stopVideo(no);
                    }

            }

        }

    }

    private boolean setVideoCnt( int cnt ){

        // リアルタイムの設定変更
        if( m_maxVideoCnt != cnt ) {

            // 変更がある場合は 保存 / 反映する
            m_maxVideoCnt = cnt;

            // Write to Pref
            prefWriter("Pref", "dispVideoCnt", String.valueOf(cnt));

            // Starts the use if the speaker video number less than the number of display
            //   Interrupts use if not
            for (int no = 0; no < m_speakerList.length; no++) {

                if (m_speakerList[no] != null) {

                    // Speakers at or above the new count are stopped, and every other one is
                    // started.
                    if (m_speakerList[no].m_videoViewNum >= m_maxVideoCnt) {
                        m_liveon.stopVideo(no);
                    } else {
                        m_liveon.startVideo(no);
                    }

                }

            }

            listNotify(10, true, null, null, null);

            // 設定の反映
            if (m_ms != null) {
                m_ms.onChangeMaxVideoCnt(m_maxVideoCnt);
            }

            if( isFragmentActive(198) == true ){
                m_set.onChangeMaxVideoCnt(cnt);
            }

        }

        return true;
    }

    // Expand the self view on the main screen
    private void onExpandSelfView() {

        if (m_ms != null) {
            m_ms.onExpandSelfView();
        }

    }

    /// <summary>
    /// WaveTable for many meetings (sampling rate / data amount)
    /// </summary>
    private ManyRoomBaseWaveTable[] setWaveData() {

        return new ManyRoomBaseWaveTable[] {
                new ManyRoomBaseWaveTable(0, 15),
                new ManyRoomBaseWaveTable(1, 20),
                new ManyRoomBaseWaveTable(2, 29),
                new ManyRoomBaseWaveTable(3, 40),
                new ManyRoomBaseWaveTable(4, 56)
        };

    }

    /// <summary>
    /// VideoTable for many meetings (rooms with a capacity over 90 use smaller videos)
    /// </summary>
    private ManyRoomBaseVideoTable[] setManyVideoData() {

        if (m_controller.getRoomInfo().getCapacity() > 90) {
            return new ManyRoomBaseVideoTable[] {
                    new ManyRoomBaseVideoTable(15.0, 320, 240, 264, 0.0),
                    new ManyRoomBaseVideoTable(10.0, 320, 240, 184, 0.0),
                    new ManyRoomBaseVideoTable(10.0, 160, 128, 61, 0.0),
                    new ManyRoomBaseVideoTable(5.0, 160, 128, 35, 0.0),
                    new ManyRoomBaseVideoTable(5.0, 80, 64, 18, 0.0),
                    new ManyRoomBaseVideoTable(4.0, 80, 64, 16, 0.0),
                    new ManyRoomBaseVideoTable(3.0, 80, 64, 13, 0.0),
                    new ManyRoomBaseVideoTable(2.0, 80, 64, 10, 0.0),
                    new ManyRoomBaseVideoTable(1.0, 80, 64, 7, 0.0),
                    new ManyRoomBaseVideoTable(0.5, 80, 64, 3, 0.5),
                    new ManyRoomBaseVideoTable(0.33, 80, 64, 2, 0.31),
                    new ManyRoomBaseVideoTable(0.25, 80, 64, 1, 0.75),
                    new ManyRoomBaseVideoTable(0.2, 80, 64, 1, 0.4)
            };
        }

        return new ManyRoomBaseVideoTable[] {
                new ManyRoomBaseVideoTable(15.0, 320, 240, 264, 0.0),
                new ManyRoomBaseVideoTable(10.0, 320, 240, 184, 0.0),
                new ManyRoomBaseVideoTable(10.0, 160, 128, 61, 0.0),
                new ManyRoomBaseVideoTable(5.0, 160, 128, 35, 0.0),
                new ManyRoomBaseVideoTable(4.0, 160, 128, 29, 0.0),
                new ManyRoomBaseVideoTable(3.0, 160, 128, 24, 0.0),
                new ManyRoomBaseVideoTable(2.0, 160, 128, 19, 0.0),
                new ManyRoomBaseVideoTable(1.0, 160, 128, 14, 0.0),
                new ManyRoomBaseVideoTable(0.5, 160, 128, 8, 0.5),
                new ManyRoomBaseVideoTable(0.33, 160, 128, 5, 0.61),
                new ManyRoomBaseVideoTable(0.33, 80, 64, 2, 0.31),
                new ManyRoomBaseVideoTable(0.25, 80, 64, 1, 0.75),
                new ManyRoomBaseVideoTable(0.2, 80, 64, 1, 0.4)
        };

    }

    // Queue the recalculation of the local parameters for many meetings
    private void queueEvent() {

        // Does nothing until the many meeting handler exists. The recalculation runs later on that
        // handler, not in the caller.
        if (m_manyMtgHandler == null) {
            return;
        }

        m_manyMtgHandler.removeCallbacks(null);
        Runnable runnable = this::changeLocalParam;
        m_manyMtgHandler.post(runnable);

    }

    // Recalculate the video limit of the many meeting from the number of clients
    private void changeLocalParam() {

        int speakerCnt = m_controller.getShareInfo().getManyMtgSpeaker();
        int maxRate = m_controller.getShareInfo().getManyMtgMaxRate();

        // Default values when not set
        if (speakerCnt < 0) {
            speakerCnt = 5;
        }
        if (maxRate < 0) {
            maxRate = 70000;
        }

        int clientCnt = m_clientList.size();

        if (clientCnt != 0) {

            // Audio data amount of the current sampling rate
            int waveData = 0;
            for (ManyRoomBaseWaveTable wave : setWaveData()) {
                // The room's sampling rate is matched as a code from 0 to 4. Any other code leaves
                // waveData at 0, so audio adds nothing to the budget.
                if (wave.m_samplingRate == m_controller.getRoomInfo().getSamplingRate()) {
                    waveData = wave.m_data;
                    break;
                }
            }

            int otherCnt = clientCnt - 1;
            // Audio load grows with the speaker count and the other participants. For example, 30
            // clients at sampling code 2 give 5 * 29 * 29 = 4205.
            int waveRate = speakerCnt * otherCnt * waveData;

            // Choose the first video table whose total rate fits within the maximum rate
            ManyRoomBaseVideoTable[] videoTables = setManyVideoData();
            int no;
            // Rows are ordered from highest to lowest rate, so the first fit is the best quality
            // that fits. With 30 clients and the default 70000, row 0 needs 30 * 29 * 264 = 229680
            // and row 1 needs 160080, so both fail. Row 2 needs 53070 + 4205 = 57275, so 160x128
            // at 10 fps is chosen.
            for (no = 0; no < videoTables.length; no++) {
                int videoRate;
                if (videoTables[no].m_decimal == 0.0) {
                    videoRate = clientCnt * otherCnt * videoTables[no].m_data;
                } else {
                    // The fractional part is added before multiplying and the product is then
                    // truncated, e.g. 30 clients on the 3 + 0.5 row give (int)(30 * 29 * 3.5) =
                    // 3045.
                    videoRate = (int) (clientCnt * otherCnt * (videoTables[no].m_data + videoTables[no].m_decimal));
                }
                if (videoRate + waveRate <= maxRate) break;
            }

            // Use the smallest one if none fits
            if (no >= videoTables.length) {
                no = videoTables.length - 1;
            }

            // The log records the limits being replaced and the client count, and only when the
            // chosen row differs from them. Exact double comparison holds because the stored fps
            // is always copied from these tables.
            if (m_controller.getRoomInfo().getManyMtgLimitFps() != videoTables[no].m_fps
                    || m_controller.getRoomInfo().getManyMtgLimitWidth() != videoTables[no].m_width
                    || m_controller.getRoomInfo().getManyMtgLimitHeight() != videoTables[no].m_height) {
                LogFileManager.writeLogFile(2,
                        getString(R.string.log_many_mtg_no_speaker_info,
                                Integer.valueOf(m_controller.getRoomInfo().getManyMtgLimitWidth()),
                                Integer.valueOf(m_controller.getRoomInfo().getManyMtgLimitHeight()),
                                Double.valueOf(m_controller.getRoomInfo().getManyMtgLimitFps()),
                                Integer.valueOf(clientCnt)),
                        false);
            }

            m_controller.getRoomInfo().setManyMtgLimitWidth(videoTables[no].m_width);
            m_controller.getRoomInfo().setManyMtgLimitHeight(videoTables[no].m_height);
            m_controller.getRoomInfo().setManyMtgLimitFps(videoTables[no].m_fps);

        } else {

            // With no clients the fixed limits of 160x128 at 1 fps apply.
            m_controller.getRoomInfo().setManyMtgLimitWidth(160);
            m_controller.getRoomInfo().setManyMtgLimitHeight(128);
            m_controller.getRoomInfo().setManyMtgLimitFps(1.0);

        }

        // The new limits only take effect through this frame rate update.
        setFrameRate(m_controller.checkFrameRateLimited(m_controller.getLimitedFrameRate()), false);

    }

    // Send DocShare data
    void sendDocShareData(String cmd) {

        String msg = new DocShareMakeMSG().makeSendMSG(cmd, m_controller.getShareInfo(), m_docShareEvent);
        // makeSendMSG signals failure with null or "error", and then nothing is sent.
        if (msg != null && !"error".equals(msg)) {
            m_liveon.sendDocShareData(msg);
        }

    }

    // Send the DocShare request after login
    private void sendDocShareReqAtLogin() {

        // Webinar participants request at once, everyone else after 5000 ms.
        int delay = m_controller.isWebinarParticipant() ? 0 : 5000;

        m_handler.postDelayed(() -> {
            // Login status is checked when the delay ends. If not logged in then, no request is
            // sent and m_isNonDispDocShare stays true.
            if (m_liveon.getLoginStatus() == 2) {
                sendDocShareData("WEBESCORT_REQUEST");
                LogFileManager.writeLogFile(2, getString(R.string.log_ds_sent_request), false);

                // Non display mode ends immediately when display is available or for webinar
                // participants. Otherwise it ends after getDocShareNonDispTime() ms, and only if
                // still logged in at that time.
                if (!m_controller.getShareInfo().isAvailableDispDocShare() && !m_controller.isWebinarParticipant()) {
                    // Keep the non display mode for a while
                    int nonDispTime = m_controller.getShareInfo().getDocShareNonDispTime();
                    LogFileManager.writeLogFile(2,
                            getString(R.string.log_ds_start_non_disp_mode, Integer.valueOf(nonDispTime)), false);
                    m_handler.postDelayed(() -> {
                        if (m_liveon.getLoginStatus() == 2) {
                            m_isNonDispDocShare = false;
                            LogFileManager.writeLogFile(2, getString(R.string.log_ds_end_non_disp_mode), false);
                        }
                    }, nonDispTime);
                } else {
                    m_isNonDispDocShare = false;
                }
            }
        }, delay);

    }

    boolean isDocShareNonDispMode() {
        return m_isNonDispDocShare;
    }

    // Start DocShare
    private void sendStartDocShare() {

        // In category 1 rooms the start is delegated entirely to LiveOn, with no operation right
        // handling.
        if (m_controller.getRoomInfo().getCategory() == 1) {

            m_liveon.startDocShare();

        } else if (m_controller.getUserInfo().isOwner()) {

            // The owner has the operation right
            getDocShareDefaultURL();
            m_controller.getShareInfo().setOperationRightStat(true);

            if (!m_controller.getShareInfo().isStartedDocShare()) {
                // A blank page is not broadcast, but pointer mode is still sent when supported.
                if (!"about:blank".equals(m_controller.getShareInfo().getURL())) {
                    sendDocShareData("WEBESCORT");
                }
                if (m_controller.getShareInfo().isSupportedDocSharePointer()) {
                    sendDocShareData("WEBESCORT_PMODE");
                }
            }

        } else {

            m_controller.getShareInfo().setOperationRightStat(false);

            if (!m_controller.getShareInfo().isStartedDocShare()) {
                sendDocShareData("WEBESCORT_REQUEST");
                LogFileManager.writeLogFile(2, getString(R.string.log_ds_sent_request), false);
            }

        }

    }

    // Stop DocShare
    private void sendStopDocShare() {
        m_liveon.stopDocShare();
    }

    // Load the saved DocShare URL
    private void loadSavedDsUrl() {

        if (!m_controller.getShareInfo().isDrawViewMode()) {
            if (m_controller.getShareInfo().getViewType()) {
                dsWebViewLoadUrl(m_controller.getShareInfo().getURL());
            } else {
                // The page number is 1-based and the image URL index is 0-based.
                dsWebViewLoadUrl(m_controller.getShareInfo()
                        .getImageURL(m_controller.getShareInfo().getCurrentPageNum() - 1L));
            }
        }

    }

    // Register the default URL of DocShare if no URL is registered
    void getDocShareDefaultURL() {

        // A default is taken from the common info only when no URL is registered and no default is
        // set.
        if (m_controller.getShareInfo().getRegisterURLCount() <= 0
                && m_controller.getShareInfo().getDocShareDefaultURL() == null) {
            String url = (String) m_controller.getShareInfo().getCommonIncInfo().get("DOCSHARE_DEFAULT_URL");
            m_controller.getShareInfo().setDataLST(true, "URL", url);
        }

    }

    void dsWebViewLoadUrl(String url) {

        m_handler.post(() -> {
            // The fragment is checked when the posted task runs, so the URL is dropped if the
            // DocShare screen is gone by then.
            if (isFragmentActive(104)) {
                m_dsf.webViewLoadUrl(url);
                m_dsf.showSubMenu();
            }
        });

    }

    void dsWebViewStopLoading() {
        runOnUiThread(() -> m_dsf.stopWebViewLoading());
    }

    // Reflect the operation right on the DocShare buttons
    void dsCheckBtnState() {

        if (!isFragmentActive(104)) {
            return;
        }

        m_dsf.switchBtnState(m_controller.getShareInfo().isOperationRight());

        if (m_controller.getShareInfo().isDrawViewMode()) {
            // In draw mode the tool menu is usable with the operation right or when drawing is
            // open to all. Without the right outside draw mode only the sub menu is shown.
            m_dsf.showToolMenu(53, m_controller.getShareInfo().isOperationRight() || isDocShareDrawAll());
        } else if (!m_controller.getShareInfo().isOperationRight()) {
            m_dsf.showSubMenu();
        }

    }

    void dsDrawData(HashMap<String, String> dataMap, String[] dataArray, String data) {

        // The fragment is checked before posting, and share info inside the posted task.
        if (isFragmentActive(104)) {
            runOnUiThread(() -> {
                if (m_controller.getShareInfo() != null) {
                    m_dsf.drawBridge(dataMap, dataArray, data, m_controller.getShareInfo().getViewType(),
                            m_controller.getShareInfo().getViewZoomScale());
                }
            });
        }

    }

    void dsStartDrawMode() {

        // The draw mode flag is set even when the DocShare fragment does not exist.
        m_controller.getShareInfo().setDrawViewMode(true);

        if (m_dsf != null) {
            m_handler.post(() -> {
                m_dsf.showSubMenu();
                m_dsf.initScrollPosition();
            });
        }

    }

    /// <summary>
    /// Class variables of the speaker table for many meetings
    /// </summary>
    class SpeakerData {

        String m_userId;                    // ユーザID

        String m_userName;                  // 表示名

        String m_userType;                  // ユーザタイプ

        int m_videoViewNum;                 // ビデオ表示番号

        public SpeakerData(String userId, String userName, String userType){

            m_userId = userId;
            m_userName = userName;
            m_userType = userType;

        }

        /**
         * Only the identity fields are cleared, and m_videoViewNum keeps its value.
         */
        public void reset() {
            m_userId = null;
            m_userName = null;
            m_userType = null;
        }

    }

    /// <summary>
    /// Class variables are WaveTable for many meetings
    /// </summary>
    class ManyRoomBaseWaveTable {

        int m_samplingRate;                 // サンプリングレート

        int m_data;                         // データ量

        public ManyRoomBaseWaveTable(int samplingRate, int data){

            m_samplingRate = samplingRate;
            m_data = data;

        }

    }

    /// <summary>
    /// Class variables are VideoTable for many meetings
    /// </summary>
    class ManyRoomBaseVideoTable {

        double m_fps;                       // フレームレート

        int m_width;                        // 幅
        int m_height;                       // 高さ

        int m_data;                         // データ量
        /**
         * m_data + m_decimal is the per-stream amount used in changeLocalParam.
         */
        double m_decimal;                 // データ量（小数部）

        public ManyRoomBaseVideoTable(double fps, int width, int height, int data, double decimal){

            m_fps = fps;
            m_width = width;
            m_height = height;
            m_data = data;
            m_decimal = decimal;

        }

    }

    // Variable Declaration - Variables
    private int m_maxVideoCnt = 0;                                      // 同時表示可能な動画数

    private LiveOn m_liveon = null;                                     // LiveOnインスタンス

    // Variables Declaration - Fragments
    private MainScreen m_ms = null;                                     // 会議画面
    private DocShareFragment m_dsf = null;                              // 資料共有
    private Settings m_set = null;                                      // 設定画面

    // Variables Declaration - Lists
    ArrayList<ClientData> m_clientList = null;                          // クライアント一覧表
    /**
     * The slot index is the stream number given to LiveOn, and null slots are skipped everywhere.
     */
    SpeakerData[] m_speakerList = null;                                 // スピーカ一覧表

}
