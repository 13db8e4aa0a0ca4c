/*
 * Connects the hosting activity, reached through ActivityInterface, to ActivityModel, which holds
 * the login, room, user, share and setting state. It turns lifecycle events, USB device events,
 * telephony changes and peer messages into calls on three devices: the built-in camera through
 * CameraView in camera mode 0, a UVC USB camera through UVCCamera in camera mode 10, and audio
 * through AudioOperator. Camera setters take the model's camera-device lock around device calls,
 * so a second request made while one is in progress returns false. After a camera opens, its
 * result callbacks start the preview and reapply light, white balance, exposure and zoom from
 * SettingInfo. Screen sharing is driven by the flags in APShareInfo and one APShareSender,
 * together with free messages exchanged between peers. onDestroy clears the interface and the
 * model, so no other method can be used after it.
 */
package jp.ne.melriro.presentation.controller;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.ne.melriro.USBCamera.IFrameCallback;
import jp.ne.melriro.USBCamera.USBMonitor;
import jp.ne.melriro.USBCamera.USBVendorId;
import jp.ne.melriro.USBCamera.UVCCamera;
import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.data.devices.AudioOperator;
import jp.ne.melriro.data.devices.CameraView;
import jp.ne.melriro.data.entities.APShareInfo;
import jp.ne.melriro.data.entities.APShareRecInfo;
import jp.ne.melriro.data.entities.AudioInfo;
import jp.ne.melriro.data.entities.CallInfo;
import jp.ne.melriro.data.entities.LoginInfo;
import jp.ne.melriro.data.entities.RoomInfo;
import jp.ne.melriro.data.entities.SettingInfo;
import jp.ne.melriro.data.entities.ShareInfo;
import jp.ne.melriro.data.entities.UserInfo;
import jp.ne.melriro.data.monitor.BackgroundReceiver;
import jp.ne.melriro.data.monitor.DeviceMonitor;
import jp.ne.melriro.data.monitor.ITelephonyMonitor;
import jp.ne.melriro.data.monitor.TelephonyMonitor;
import jp.ne.melriro.data.monitor.TelephonyMonitorS;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.data.service.CaptureScreenService;
import jp.ne.melriro.domain.model.APShareSender;
import jp.ne.melriro.domain.model.ActivityModel;
import jp.ne.melriro.domain.model.RemoteOperationManager;
import jp.ne.melriro.domain.model.WebinarManager;
import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.Define;
import jp.ne.melriro.mobile.Logger;
import jp.ne.melriro.mobile.R;
import jp.ne.melriro.presentation.fragment.BaseFragment;

/**
 * Implements the listener interfaces so this object can be handed out directly as a callback
 * target: to USBMonitor in initUsbMonitor, to CaptureScreenService before that service starts, to
 * each APShareSender it creates, to the BackgroundReceiver and to the telephony monitors. It is
 * also registered with BaseFragment as the shared InfoAccessor.
 */
public class ActivityController implements ActivityControllerInterface, InfoAccessor, DeviceMonitor.ThermalStatusListener, IFrameCallback, USBMonitor.OnDeviceConnectListener, ITelephonyMonitor.TelephonyInterface, APShareSender.APShareCallback, CaptureScreenService.CaptureScreenServiceListener, BackgroundReceiver.BackgroundListener {
    /**
     * Holds the shared session and device state, including the camera-device lock, the camera mode
     * and the saved video size and frame rate; it is destroyed and nulled in onDestroy.
     */
    private ActivityModel m_model;
    /**
     * Cleared in onDestroy; callbacks that can still arrive later, such as service, USB and posted
     * main-thread work, test it for null, while most user-driven methods call it without a check.
     */
    private ActivityInterface m_activityInterface;
    /**
     * Created only by initCameraView; the mode-0 paths (initCamera, closeCamera, getVideoSizeList,
     * getTexture and the open routines) call it without a null check, so initCameraView has to run
     * before any of them.
     */
    private CameraView m_cameraView = null;
    /**
     * Created by initTelephonyMonitor and nulled by termTelMonitor; every telephony method,
     * including isPhoneCall, calls it directly and so needs it to exist.
     */
    private ITelephonyMonitor m_telMonitor = null;
    /**
     * Time the last built-in camera frame was passed on, used by onVideoInput to drop frames; it
     * is reset at login so throttling starts from that moment.
     */
    private long m_lastCaptureTime = System.currentTimeMillis();
    /**
     * A new instance is made in the constructor and again in every onConnectUsbDevice;
     * destroyUsbCamera sets it to null.
     */
    private UVCCamera m_uvcCamera = null;
    /**
     * Constructed with this controller and released and nulled in onDestroy.
     */
    private AudioOperator m_audioOperator;

    private USBMonitor m_usbMonitor = null;
    /**
     * The only thread name that startWorkerThread and stopWorkerThread act on; any other name is
     * ignored.
     */
    public static final String THREAD_USB = "usb";
    /**
     * The USB device currently adopted; while it is set, onAttachUsbDevice ignores any other
     * device, and closeUsbCamera clears it so another device can be adopted.
     */
    private UsbDevice m_usbDevice = null;
    /**
     * Control block received with USB permission; openCameraForLogin reopens the camera from it
     * when the camera is not already open.
     */
    private USBMonitor.UsbControlBlock m_usbCtrlBlock = null;
    /**
     * The worker thread and its handler are created together by startWorkerThread and cleared
     * together by stopWorkerThread; USB preview starts are posted to this handler.
     */
    private HandlerThread m_usbHandlerThread = null;
    private Handler m_usbHandler = null;

    /**
     * Created lazily by analyzeWebinarLayout; while it is null the webinar getters return fixed
     * defaults (0, -1 or false).
     */
    private WebinarManager m_webinarManager;
    /**
     * Created lazily by parseRemoteOperationMsg; until then the reserve-id setters do nothing and
     * the getters return null or -1.
     */
    private RemoteOperationManager m_remoteOpManager;

    /**
     * Set true in onPause and false in onResume; openCameraForLogin returns early while it is
     * true.
     */
    private boolean m_isAppInTheBg = false;
    /**
     * Registered in onPause and unregistered in onResume and onDestroy, so background events are
     * received only while the activity is paused.
     */
    private BackgroundReceiver m_bgReceiver;

    /**
     * Exists while an outgoing share is being set up or running, or while an incoming share
     * request is pending; it is nulled on stop, refusal, cancel and timeout. stopAPShare,
     * cancelAPShareReq and selfCancelAPShareReq call it without a null check, so they depend on
     * the APShareInfo flags that guard their calls.
     */
    private APShareSender m_apShareSender;

    private static final String TAG = "ActivityController";

    /**
     * The model is created before initUsbMonitor because that method may switch the camera mode
     * through the model when a USB camera is already attached.
     */
    public ActivityController(ActivityInterface activityInterface) {
        this.m_activityInterface = activityInterface;
        this.m_model = new ActivityModel(m_activityInterface);

        initUsbMonitor();
        m_uvcCamera = new UVCCamera();
        // Static registration, so every BaseFragment reads state through this instance until
        // onDestroy clears it.
        BaseFragment.setInfoAccessor(this);
        m_audioOperator = new AudioOperator(this);
    }

    /**
     * A VIEW intent, such as one opened from a link, skips the saved-URL startup unless it was
     * relaunched from history, in which case it is treated like a normal launch.
     */
    public void onCreate(Intent intent, Bundle savedInstanceState) {
        m_bgReceiver = new BackgroundReceiver(this);
        if (!"android.intent.action.VIEW".equals(intent.getAction()) ||
                ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0)) {
            processStartup();
        }
    }

    public void onNewIntent(Intent intent) {
    }

    public void onAttachFragment(Fragment fragment) {
        // Only BaseFragment subclasses receive the controller; other fragments are left untouched.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).setActivityControllerInterface(this);
        }
    }

    /**
     * Registration here is paired with unregister in onStop, so USB attach and permission events
     * are delivered only while the activity is started.
     */
    public void onStart() {
        if (m_usbMonitor != null) {
            m_usbMonitor.register();
            // Before entering a room, a USB camera mode with no device present falls back to
            // camera mode 0, unless the ARPATIO flag is set, in which case mode 10 is kept while
            // waiting for a device.
            if (!getLoginInfo().isEnter() && getCameraMode() == 10) {
                if (m_usbMonitor.getDeviceList().size() < 1) {
                    if (!(AppModule.getBool(R.bool.ARPATIO))) {
                        closeUsbCamera();
                        setCameraMode(0);
                    }
                }
            }
        }
    }

    public void onResume() {
        // Clearing the flag first lets openCameraForLogin run again once the activity is visible.
        m_isAppInTheBg = false;

        // This early return also skips unregistering the background receiver at the end of the
        // method.
        if (getLoginInfo().isResumeByScheme()) {
            return;
        }

        // Cameras are reopened only inside a room and not while reconnecting or reserving
        // re-entry, since those flows open the camera on their own.
        if (getLoginInfo().isEnter() && !getLoginInfo().isReConnecting() && !getLoginInfo().isReserveReEntry()) {
            // With the ARPATIO flag set and camera-init off, no camera is opened; the call
            // switches to video mode 1 and reports the built-in camera as closed.
            if (AppModule.getBool(R.bool.ARPATIO) && !getLoginInfo().isCameraInitOn()) {
                changeVideoMode(1);
                m_activityInterface.changeCameraOpen(false, 0);
            } else {
                if (m_cameraView != null && getCameraMode() == 0) {
                    openCameraForResume(false);
                }
                // Seeds the USB zoom slot with index 0 so that later reads of the "usb" zoom entry
                // during reconnect find a value.
                if (getCameraMode() == 10) {
                    if (getSettingInfo().getZoom("usb") == null) {
                        getSettingInfo().setZoom("usb", 0);
                    }
                }
            }
        }

        // Hides notification 2 when an incoming share request is pending, now that the activity is
        // visible again.
        if (getAPShareInfo().isAPShareReqReceive()) {
            m_activityInterface.hideNotification(2);
        }

        m_activityInterface.unregisterAppReceiver(m_bgReceiver);
    }

    public void onPause() {
        // Marks the app as backgrounded before cameras close, so any login open triggered
        // meanwhile is skipped.
        m_isAppInTheBg = true;

        // Inside a room, the active camera is released, the built-in one in mode 0 and the USB one
        // otherwise, and the call switches to video mode 1; outside a room only a USB camera is
        // closed.
        if (getLoginInfo().isEnter()) {
            if (getCameraMode() == 0) {
                setCameraOpen(false);
                closeCamera();
            } else {
                stopUsbCameraPreview();
                closeUsbCamera();
            }

            changeVideoMode(1);
        } else if (getCameraMode() == 10) {
            closeUsbCamera();
        }

        // Registered with the model's filter so screen-off, shutdown and rotation events reach
        // this controller while paused; onResume unregisters it.
        m_activityInterface.registerAppReceiver(m_bgReceiver, m_model.createBackgroundReceiverFilter());
    }

    public void onStop() {
        if (m_usbMonitor != null) {
            m_usbMonitor.unregister();
        }
    }

    public void onDestroy() {
        // Clearing the static accessor first stops fragments from reading model state that is
        // about to be destroyed.
        BaseFragment.setInfoAccessor(null);

        if (getCameraMode() == 0) {
            destroyCamera();
        } else {
            destroyUsbCamera();
        }
        m_activityInterface.unregisterAppReceiver(m_bgReceiver);

        // Has to run before the interface is nulled, because stopAPShare calls the interface
        // directly.
        if (getAPShareInfo().isAPShareSend()) { stopAPShare(); }

        m_audioOperator.destroy();
        m_audioOperator = null;

        m_webinarManager = null;

        m_cameraView = null;
        m_bgReceiver = null;
        m_activityInterface = null;
        // The model is destroyed last, after every step above that reads from it.
        m_model.destroy();
        m_model = null;
    }

    /*
     * カメラ初期化処理
     */
    public void initCamera() {
        // Requires initCameraView to have run, since the camera view is only created there.
        m_cameraView.init();
    }

    /*
     * カメラ破棄処理
     */
    public void destroyCamera() {
        m_cameraView.destroy();
    }

    public CameraView initCameraView() {
        // Creates a new view on each call and replaces the stored one; the caller receives the
        // same instance this controller uses.
        m_cameraView = new CameraView(this);
        return m_cameraView;
    }

    /*
     * カメラクローズ
     */
    public void closeCamera() {
        m_cameraView.closeCamera();
    }

    public boolean isSupportTorchMode() {
        // The torch is offered only for the built-in camera; in USB mode the answer is false
        // without asking the device.
        if (getCameraMode() != 0) {
            return false;
        }
        return m_cameraView.isSupportTorchMode();
    }

    /*
     * アプリからライトモードを設定（ライト点灯/消灯）する
     */
    public boolean setLightMode(boolean isLightOn) {
        // Returns false without changing anything when another camera operation holds the lock or
        // the torch is unsupported; otherwise it disables the camera settings cell while the
        // device call runs.
        if (isCameraDeviceLock()) {
            return false;
        }

        if (!isSupportTorchMode()) {
            return false;
        }
        cameraDeviceLock();

        m_activityInterface.changeCellClickable("cameraDeviceSettings", false);

        boolean isSuccess = m_cameraView.setLightMode(isLightOn);
        // Stores "on" only when the light was requested on and the device call succeeded; for
        // example, turning it on with a failed device call stores off.
        getSettingInfo().setLightOn(isLightOn && isSuccess);

        m_activityInterface.changeCellClickable("cameraDeviceSettings", true);

        // The unlock is conditional because a nested camera call could already have released the
        // lock.
        if (isCameraDeviceLock()) {
            cameraDeviceUnlock();
        }

        return isSuccess;
    }

    /*
     * アプリから映像サイズを設定する
     */
    public void setVideoSize(int width, int height, boolean isOpen) {
        //isOpen false: 通常のコール開始

        if (isCameraDeviceLock()) {
            return;
        }
        // Applies a new capture size while holding the camera lock. With no open camera and isOpen
        // false, it only takes and releases the lock. In mode 0 it saves the requested size, picks
        // the nearest supported size, and outside a room stops there; inside a room it reopens the
        // camera and restores its settings. In USB mode it stops the preview, resizes and restarts
        // it.
        cameraDeviceLock();

        if (isCameraOpen() || isOpen) {
            m_activityInterface.changeCellClickable("cameraDeviceSettings", false);

            if(getCameraMode() == 0){
                m_model.saveVideoSize(width, height);
                // checkTargetVideoSize maps the requested size onto an entry of the supported
                // list, so the saved size can differ from what the camera actually uses.
                Point pointVideoSize = m_model.checkTargetVideoSize(getVideoSizeList(), width, height);

                m_cameraView.changeVideoSize(pointVideoSize.x, pointVideoSize.y);

                // Outside a room the new size is only stored on the view and the camera is not
                // reopened; the lock and the settings cell are released before returning.
                if (!getLoginInfo().isEnter()) {
                    m_activityInterface.changeCellClickable("cameraDeviceSettings", true);
                    if (isCameraDeviceLock()) {
                        cameraDeviceUnlock();
                    }
                    return;
                }

                // Result 0 starts the preview; results 10, 1, 2, 3 and 5 close the camera, and 1,
                // 2, 3 and 5 also switch to video mode 1; results -1 and 4 retry.
                m_cameraView.openCamera(getCameraId(), cameraResult -> {
                    switch (cameraResult) {
                        case 0:
                            // After a successful preview the stored light, white balance,
                            // exposure, zoom and limited frame rate are reapplied, because
                            // reopening the device does not keep them.
                            m_cameraView.startPreview(isSuccess -> {
                                if (isSuccess == 0) {
                                    if (isOpen) {
                                        setCameraOpen(true);
                                        m_activityInterface.changeCameraOpen(true, 0);
                                    }
                                    if (getSettingInfo().isLightOn()) {
                                        setLightMode(true);
                                    }
                                    setWhiteBalance(getWhiteBalance());
                                    setExposure(getExposure());
                                    setZoom(getZoom());
                                    m_cameraView.setFrameRate(checkFrameRateLimited(getFrameRate()));
                                } else if (isSuccess == -1) {
                                    cameraClose();
                                }
                            });
                            break;
                        case 10:
                            cameraClose();
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 5:
                            changeVideoMode(1);
                            cameraClose();
                            break;
                        // A first failure with isOpen false calls this method again with isOpen
                        // true; a failure on that retry switches to video mode 1, so there is at
                        // most one retry.
                        case -1:
                        case 4:
                            cameraClose();
                            if (isOpen) {
                                changeVideoMode(1);
                            } else {
                                setVideoSize(width, height, true);
                            }
                            break;
                        default:
                            break;
                    }
                });
            } else {
                // The USB preview is stopped before the size changes and is restarted only inside
                // a room.
                stopUsbCameraPreview();

                m_model.saveVideoSize(width, height);
                // The nearest size is chosen from the USB camera's supported sizes, not the size
                // list filtered by the model limits.
                Point pointVideoSize = m_model.checkTargetVideoSize(m_uvcCamera.getUsbCameraSupportedSize(), width, height);

                setUsbCameraPreviewSize(pointVideoSize.x, pointVideoSize.y);
                if (!getLoginInfo().isEnter()) {
                    m_activityInterface.changeCellClickable("cameraDeviceSettings", true);
                    if (isCameraDeviceLock()) {
                        cameraDeviceUnlock();
                    }
                    return;
                }

                // If the preview cannot restart, the USB camera is closed and the call switches to
                // video mode 1.
                if (!startUsbCameraPreview()) {
                    closeUsbCamera();
                    changeVideoMode(1);
                }
            }
        }
        m_activityInterface.changeCellClickable("cameraDeviceSettings", true);
        if (isCameraDeviceLock()) {
            cameraDeviceUnlock();
        }
    }

    public int getVideoSizeWidth() {
        // Returns the size saved in the model, which is the requested or chosen size and not
        // necessarily the size the device is using.
        return m_model.getVideoSizeWidth();
    }

    public int getVideoSizeHeight() {
        return m_model.getVideoSizeHeight();
    }

    public List<Point> getVideoSizeList() {
        //接続中のデバイス（カメラ）が対応しているディスプレイサイズを取得
        List<Point> displaySizeList = null;

        // Mode 0 asks the camera view for sizes within the model's limits for the current camera
        // id; in USB mode a list exists only while the camera is open, otherwise null is returned.
        if (getCameraMode() == 0) {
            displaySizeList = m_cameraView.makeVideoSizeList(m_model.getLimitedWidth(), m_model.getLimitedHeight(), getCameraId());
        } else {
            if (isCameraOpen()) {
                displaySizeList = m_uvcCamera.getUsbCameraVideoSizeList(m_model.getLimitedWidth(), m_model.getLimitedHeight());
            }
        }
        return displaySizeList;
    }

    public List<Integer> getWhiteBalanceList() {
        // Uses the model's camera id, so the list belongs to the built-in camera currently
        // selected.
        return m_cameraView.getWhiteBalanceList(m_model.getCameraId());
    }

    public boolean setWhiteBalance(int index) {
        if (isCameraDeviceLock()) {
            return false;
        }
        cameraDeviceLock();
        // The model stores the index even when the device call fails, so the next reopen reapplies
        // the same choice.
        boolean isSuccess = m_cameraView.setWhiteBalance(index);
        m_model.setWhiteBalance(index);
        if (isCameraDeviceLock()) {
            cameraDeviceUnlock();
        }
        return isSuccess;
    }

    public boolean setExposure(int value) {
        if (isCameraDeviceLock()) {
            return false;
        }
        cameraDeviceLock();
        // As with white balance, the value is saved whatever the device result is.
        boolean isSuccess = m_cameraView.setExposure(value);
        m_model.setExpose(value);
        if (isCameraDeviceLock()) {
            cameraDeviceUnlock();
        }
        return isSuccess;
    }

    /**
     * Indexes Define.ZOOM_LIST with the zoom index and parses the entry as a magnification. In USB
     * mode all zoom goes through the core zoom, with no lock and always reported as success. For
     * the built-in camera, the part the camera hardware can provide is set as API zoom and any
     * remainder is applied as core zoom.
     */
    public boolean setZoom(int index) {
        boolean isSuccess;

        float zoomRate = Float.parseFloat(Define.ZOOM_LIST[index]);
        if (getCameraMode() == 10) {
            setLiveOnCoreZoom(zoomRate);
            getSettingInfo().setZoom("usb", index);
            isSuccess = true;
        } else {
            //前回設定したAPIZOOMの倍率の方が、現在最大倍率より大きい場合のみLIVEON側のZOOMを1.0で初期化
            if (Float.parseFloat(Define.ZOOM_LIST[getZoom()]) > getSettingInfo().getMaxApiZoomRate(getCameraId())) {
                // If the previously stored index exceeded the camera's maximum API zoom, core zoom
                // had been raised above 1.0, so it is reset before the new rate is split; this
                // reset happens even when the lock check below then returns false.
                setLiveOnCoreZoom(1.0f);
            }

            if (isCameraDeviceLock()) {
                return false;
            }

            cameraDeviceLock();
            // RealWear devices use a fixed split: rates up to entry 18 are sent entirely to the
            // camera, and rates above entry 5 are raised by 0.2, so a rate of 3.0 is sent as 3.2.
            if (isRealWear()) {
                //API ZOOM
                if (zoomRate <= Float.parseFloat(Define.ZOOM_LIST[18])) {
                    if(zoomRate > Float.parseFloat(Define.ZOOM_LIST[5])) {
                        zoomRate += 0.2f;
                    }
                    isSuccess = m_cameraView.setApiZoom(zoomRate);
                } else { //API ZOOM MAX + LIVEON ZOOM
                    //LiveOn ZOOM 1.0
                    setLiveOnCoreZoom(1.0f);
                    // Above entry 18, the camera is set to 5.2 and the rest is given to the core;
                    // a rate of 10.4 gives API zoom 5.2 and core zoom 10.4 / 5.2 = 2.0. Core zoom
                    // is set to 1.0 first so a failed API call leaves no leftover magnification.
                    isSuccess = m_cameraView.setApiZoom(5.2f);
                    if (isSuccess) {
                        setLiveOnCoreZoom(zoomRate / 5.2f);
                    }
                }
            } else {
                //端末の最大API ZOOMを超えた場合
                if (zoomRate > getSettingInfo().getMaxApiZoomRate(getCameraId())) {
                    // When the rate exceeds this camera's maximum API zoom, the camera is set to
                    // its maximum and the core covers the rest; with a maximum of 4.0 and a rate
                    // of 8.0, API zoom is 4.0 and core zoom is 2.0.
                    isSuccess = m_cameraView.setApiZoom(getSettingInfo().getMaxApiZoomRate(getCameraId()));

                    if (isSuccess) {
                        setLiveOnCoreZoom(zoomRate / getSettingInfo().getMaxApiZoomRate(getCameraId()));
                    }
                } else { // API ZOOM のみ
                    isSuccess = m_cameraView.setApiZoom(zoomRate);
                }
            }
            // The index is stored for this camera id even when the device call failed.
            getSettingInfo().setZoom(getCameraId(), index);
            if (isCameraDeviceLock()) {
                cameraDeviceUnlock();
            }
        }
        return isSuccess;
    }

    public void setFrameRate(double fps, boolean changeLimitTarget) {
        // The rate applied to the device is first clamped by checkFrameRateLimited, but the rate
        // saved below is the unclamped one.
        double settingFrameRate = checkFrameRateLimited(fps);

        if (getCameraMode() == 0) {
            m_cameraView.setFrameRate(settingFrameRate);
        } else {
            m_uvcCamera.setUsbCameraFps(settingFrameRate);
        }

        // Only user-driven changes update the saved target; internal reapplications pass false so
        // a temporary limit does not overwrite the user's choice. The int cast truncates, so 29.97
        // is saved as 29.
        if (changeLimitTarget) {
            m_model.saveFrameRate((int) fps);
        }
    }

    public int getFrameRate() {
        return m_model.getFrameRate();
    }

    public double getLimitedFrameRate() {
        // Returns the smaller of the saved rate and the model limit; a saved 30 with a limit of 15
        // gives 15.
        double settingFrameRate = getFrameRate();
        if (settingFrameRate > m_model.getLimitedFrameRate()) {
            settingFrameRate = m_model.getLimitedFrameRate();
        }
        return settingFrameRate;
    }

    public void setAdminToolLimited(boolean isLimited) {
        m_model.setAdminToolLimited(isLimited);
    }

    public List<Integer> getFrameRateList() {
        List<Integer> frameRateList = new ArrayList<>();

        // Keeps, in Define order, only the rates at or below the current limit; with a limit of
        // 15, a rate of 30 is left out.
        for (int frameRate : Define.FRAME_RATE_IN_PC) {
            if (frameRate <= m_model.getLimitedFrameRate()) {
                frameRateList.add(frameRate);
            }
        }
        return frameRateList;
    }

    public boolean hasFrontAndBackCam() {
        // USB cameras are never reported as having both front and back lenses.
        if (getCameraMode() == 0) {
            return m_cameraView.hasFrontAndBackCam();
        } else {
            return false;
        }
    }

    /*
     * アプリからAPIにより認識された使用可能カメラIDを取得する
     */
    public String getSupportedCameraId(String cameraType) {
        return m_cameraView.getSupportedCameraId(cameraType);
    }

    public void requestPermissionUsb() {
        // Does nothing until a device has been adopted by onAttachUsbDevice or onConnectUsbDevice.
        if (m_usbDevice == null || m_usbMonitor == null) {
            return;
        }
        m_usbMonitor.requestPermission(m_usbDevice);
    }

    public void stopUsbCameraPreview() {
        if (m_uvcCamera != null) {
            m_uvcCamera.stopUsbCameraPreview();
        }
    }

    public void closeUsbCamera() {
        // Marks the camera closed and forgets the device and control block, so a later attach can
        // adopt any device. The interface is null-checked because this also runs during teardown
        // and on the USB worker thread.
        setCameraOpen(false);
        m_usbCtrlBlock = null;
        m_usbDevice = null;
        if (m_uvcCamera != null) {
            m_uvcCamera.closeUsbCamera();
        }

        if(m_activityInterface != null) {
            m_activityInterface.changeCameraOpen(false, 10);
        }
    }

    @Override
    public boolean isCameraOpen() {
        return m_model.isCameraOpen();
    }

    @Override
    public String getCameraId() {
        return m_model.getCameraId();
    }

    /*
     * 存在する画像デバイス(カメラIDリスト)を取得する
     */
    @Override
    public String[] getCameraIdList() {
        return m_cameraView.getCameraIdList();
    }

    @Override
    public int getCameraFacing(String id) {
        return m_cameraView.getCameraFacing(id);
    }

    /*
     * アプリからフロント/バックカメラ切替を行う
     */
    public boolean changeCameraType(int cameraId, boolean isRetry) {
        // Switches the built-in camera to another id. When no camera id list is available, the
        // login camera id is used and the new id is not saved. Before reopening, it turns the
        // light off, resets the VideoZoom parameter to 1, closes the camera and reapplies the size
        // and frame rate within the limits. Outside a room it returns false after this setup;
        // inside a room it returns true once the open has been requested, whatever the open result
        // turns out to be.
        if (isCameraDeviceLock()) {
            return false;
        }

        String cameraType;
        if (getCameraIdList() == null) {
            cameraType = m_model.getCameraIdForLogin();
        } else {
            cameraType = Integer.toString(cameraId);
            setCameraId(cameraType);
        }

        if (cameraType == null) {
            return false;
        }

        cameraDeviceLock();

        LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_built_in_cam_change_cam, cameraType), false);
        m_activityInterface.lockOpMenuItem("camera");
        m_activityInterface.changeCellClickable("cameraDeviceSettings", false);
        m_activityInterface.changeCellItems("light", false, false, false);
        setLightOn(false);
        m_activityInterface.setParam("VideoZoom", "1");

        closeCamera();

        // Size is recomputed from the saved size clamped to the limits, because the new camera can
        // support a different set of sizes.
        Point point = m_model.checkTargetVideoSize(getVideoSizeList(), getLimitVideoSize().x, getLimitVideoSize().y);
        m_model.saveVideoSize(point.x, point.y);
        m_cameraView.setVideoSize(point.x, point.y);
        m_cameraView.setFrameRate(m_model.checkFrameRateLimited(getLimitedFrameRate(), m_activityInterface.isMeSupportFunc("LimitTotalFrame")));

        // Outside a room only the size and frame rate are prepared; the lock, the settings cell
        // and the camera menu item are released before returning false.
        if (!getLoginInfo().isEnter()) {
            m_activityInterface.changeCellClickable("cameraDeviceSettings", true);
            m_activityInterface.unlockOpMenuItem("camera");
            if (isCameraDeviceLock()) {
                cameraDeviceUnlock();
            }
            return false;
        }

        /*カメラオープン*/
        m_cameraView.openCamera(cameraType, cameraResult -> {
            switch (cameraResult) {
                case 0:
                    // The camera is marked open and reported before the preview starts, so the
                    // interface reflects the switch at once.
                    setCameraOpen(true);
                    m_activityInterface.changeCameraOpen(true, 0);

                    m_cameraView.startPreview(isSuccess -> {
                        if (isSuccess == 0) {
                            if (getSettingInfo().isLightOn()) {
                                setLightMode(true);
                            }
                            // Per-camera settings are seeded for every listed id only when the
                            // current id lacks an entry, with defaults of white balance 1,
                            // exposure 4, the device's maximum API zoom and zoom index 0; existing
                            // entries are kept.
                            if (getSettingInfo().getWhiteBalanceModeMap(getCameraId()) == null) {
                                for (String id : getCameraIdList()) {
                                    getSettingInfo().setWhiteBalanceModeMap(id, m_cameraView.getWhiteBalanceModeMap(id));
                                }
                            }
                            if (getSettingInfo().getWhiteBalance(getCameraId()) == null) {
                                for (String id : getCameraIdList()) {
                                    getSettingInfo().setWhiteBalance(id, 1);
                                }
                            }
                            if (getSettingInfo().getExposure(getCameraId()) == null) {
                                for (String id : getCameraIdList()) {
                                    getSettingInfo().setExposure(id, 4);
                                }
                            }
                            if (getSettingInfo().getMaxApiZoomRate(getCameraId()) == null) {
                                for (String id : getCameraIdList()) {
                                    getSettingInfo().setMaxApiZoomRate(id, m_cameraView.getMaxZoomLevel(id));
                                }                            }

                            if (getSettingInfo().getZoom(getCameraId()) == null) {
                                for (String id : getCameraIdList()) {
                                    getSettingInfo().setZoom(id, 0);
                                }
                            }
                            setWhiteBalance(getWhiteBalance());
                            setExposure(getExposure());
                            setZoom(getZoom());
                            // Only a successful preview switches to video mode 0; a preview result
                            // of -1 closes the camera and switches to mode 1.
                            changeVideoMode(0);
                        } else if (isSuccess == -1) {
                            changeVideoMode(1);
                            cameraClose();
                        }
                        m_activityInterface.changeCellItems("light", isSupportTorchMode(), isLightOn(), isSupportTorchMode());
                        m_activityInterface.unlockOpMenuItem("camera");
                    });
                    break;
                case 10:
                    cameraClose();
                    break;
                case 1:
                case 2:
                case 3:
                case 5:
                    changeVideoMode(1);
                    cameraClose();
                    // With the ARPATIO flag and camera-init on, an open failure launches the
                    // collaboration app with the "errorUrl" target instead of staying in the app.
                    if (AppModule.getBool(R.bool.ARPATIO) && getLoginInfo().isCameraInitOn()) {
                        m_activityInterface.launchCollaborationApp(getLoginInfo().getLaunchParam(), "errorUrl");
                    }
                    break;
                // Results -2, -1 and 4 retry once by calling this method with isRetry true; a
                // failure on that retry switches to video mode 1.
                case -2:
                case -1:
                case 4:
                    cameraClose();
                    if (isRetry) {
                        changeVideoMode(1);
                        if (AppModule.getBool(R.bool.ARPATIO) && getLoginInfo().isCameraInitOn()) {
                            m_activityInterface.launchCollaborationApp(getLoginInfo().getLaunchParam(), "errorUrl");
                        }
                    } else {
                        changeCameraType(cameraId, true);
                    }
                    break;
                default:
                    break;
            }
        });

        m_activityInterface.changeCellClickable("cameraDeviceSettings", true);
        if (isCameraDeviceLock()) {
            cameraDeviceUnlock();
        }
        return true;
    }

    public String getUSBCameraDeviceName() {
        // Builds the label from the first usable name: manufacturer plus product, then the
        // USBVendorId name plus product, then product alone, and a generic USB label when the
        // product name is empty. Manufacturer X and product Y gives the camera label followed by
        // "(X Y)"; no adopted device gives the not-found text.
        String sucessName = AppModule.getStrings(R.string.camera) + "(%s)";

        if (m_usbDevice == null) {
            return AppModule.getStrings(R.string.setting_camera_not_found);
        } else {
            if (TextUtils.isEmpty(m_usbDevice.getProductName())) {
                return String.format(sucessName, AppModule.getStrings(R.string.cam_usb));
            } else {
                if (TextUtils.isEmpty(m_usbDevice.getManufacturerName())) {
                    if (TextUtils.isEmpty(USBVendorId.vendorName(m_usbDevice.getVendorId()))) {
                        return String.format(sucessName, m_usbDevice.getProductName());
                    } else {
                        return String.format(sucessName, USBVendorId.vendorName(m_usbDevice.getVendorId()) + " " + m_usbDevice.getProductName());
                    }
                } else {
                    return String.format(sucessName, m_usbDevice.getManufacturerName() + " " + m_usbDevice.getProductName());
                }
            }
        }
    }

    @Override
    public int getCameraMode() {
        return m_model.getCameraMode();
    }

    public void setCameraMode(int cameraMode) {
        m_model.setCameraMode(cameraMode);
    }

    public boolean isLightOn() {
        // Reads the stored light state from settings, which may differ from the torch while the
        // camera is closed.
        return m_model.getSettingInfo().isLightOn();
    }

    public void setLightOn(boolean isLightOn) {
        m_model.getSettingInfo().setLightOn(isLightOn);
    }

    public Integer getWhiteBalance() {
        return m_model.getWhiteBalance();
    }

    public int getExposure() {
        return m_model.getExposure();
    }

    public int getZoom() {
        return m_model.getZoom();
    }

    public void createAudio() {
        // The audio methods below delegate to the AudioOperator built with this controller, and
        // setMicOn and setSpeakerOn pass their flag through unchanged.
        m_audioOperator.createAudio();
    }

    public void destroyAudio() {
        m_audioOperator.destroyAudio();
    }

    public void initAudioForLogin() {
        m_audioOperator.initAudioForLogin();
    }

    public void startUpAudio() {
        m_audioOperator.startUpAudio();
    }

    public boolean restartAudio() {
        return m_audioOperator.restartAudio();
    }

    public void releaseAudio() {
        m_audioOperator.releaseAudio();
    }

    public void playAudio(byte[] pcmData) {
        m_audioOperator.playAudio(pcmData);
    }

    public void setVolumeUp() {
        m_audioOperator.setVolumeUp();
    }

    public void setVolumeDown() {
        m_audioOperator.setVolumeDown();
    }

    public boolean changeAudioOutput(boolean isSpeakerphone){
        return m_audioOperator.changeAudioOutput(isSpeakerphone);
    }

    public boolean isSupportAudioResource() {
        return m_audioOperator.isSupportAudioResource();
    }

    public String getInputAudioDeviceName() {
        return m_audioOperator.getInputAudioDeviceName();
    }

    public List<String> getInputAudioDeviceList() {
        return m_audioOperator.getInputAudioDeviceList();
    }

    public String getOutputAudioDeviceName() {
        return m_audioOperator.getOutputAudioDeviceName();
    }

    public List<String> getOutputAudioDeviceList(boolean isCalling) {
        return m_audioOperator.getOutputAudioDeviceList(isCalling);
    }

    public AudioInfo getAudioInfo() {
        return m_audioOperator.getAudioInfo();
    }

    public String getSamplingRateText() {
        // The sampling-rate text and value come from the room information, not from the audio
        // device.
        return m_model.getRoomInfo().getSamplingRateText();
    }

    public boolean isBtConnected() {
        return m_audioOperator.isBtConnected();
    }

    public boolean isWiredHeadsetOn() {
        return m_audioOperator.isWiredHeadsetOn();
    }

    public void setMicOn(boolean isMute) {
        m_audioOperator.setMicOn(isMute);
    }

    public boolean isMicOn() {
        return m_audioOperator.isMicOn();
    }

    /*
     * Mic情報を取得
     */
    public int getMicInitStatus() {
        return m_audioOperator.getMicInitStatus();
    }

    public void setSpeakerOn(boolean isMute) {
        m_audioOperator.setSpeakerOn(isMute);
    }

    public boolean isSpeakerOn() {
        return m_audioOperator.isSpeakerOn();
    }

    public void initTelephonyMonitor() {
        // Picks TelephonyMonitorS when LiveOn reports support for SDK level S, and
        // TelephonyMonitor otherwise; it must run before the other telephony methods.
        if (LiveOn.isSupportSdk(Build.VERSION_CODES.S)) {
            m_telMonitor = new TelephonyMonitorS(this);
        } else {
            m_telMonitor = new TelephonyMonitor(this);
        }
    }

    public void termTelMonitor() {
        // After this call, any telephony method, including isPhoneCall, needs initTelephonyMonitor
        // again.
        m_telMonitor.term();
        m_telMonitor = null;
    }

    public TelephonyManager getTelephonyManager() {
        return m_telMonitor.getTelephonyManager();
    }

    public void setPhoneCall(boolean isPhoneCall) {
        m_telMonitor.setPhoneCall(isPhoneCall);
    }

    public void startListen() throws SecurityException {
        // SecurityException is passed on to the caller, for example when the phone-state
        // permission is missing.
        m_telMonitor.startListen();
    }

    public void stopListen() {
        m_telMonitor.stopListen();
    }

    /*
     * 共有画面開始時に呼ばれる
     */
    public void onAPShareStart(short apShareSessionID, short reserve1, short width, short height, short left, short top, short right, short bottom, String userID, String userName, String operatorID, String operatorName, boolean isWiFi) {
        // Handles a remote peer starting to share its screen. It is ignored outside a room or when
        // a share is already being received. It creates the receive information from the announced
        // size and rectangle, reapplies the frame rate, shows the share menu icon, and opens
        // screen 110, except that webinar participants move there only when the webinar main
        // layout value is 4.
        LogFileManager.writeLogFile(3, "onAPShareStart() start", false);

        if (!getLoginInfo().isEnter() || getAPShareInfo().isAPShareReceive()) {
            return;
        }

        if (m_activityInterface != null) {
            LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_recv_msg_as_start, userID, operatorID, width, height), false);
            //共有画面幅の設定確認
            try {
                // The model may reject the announced dimensions by throwing; the message is shown
                // in an error dialog posted to the main looper and the share is not set up.
                m_model.createAPShareRecInfo(width, height, new Rect(left, top, right, bottom), userID, userName, operatorID, operatorName, isWiFi);
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(() -> m_activityInterface.showErrDialog(e.getMessage()));
                return;
            }

            // The frame rate is reapplied with the current limits without changing the saved
            // target.
            setFrameRate(checkFrameRateLimited(getLimitedFrameRate()), false);

            // The icon is shown only when sharing is not generally available, since otherwise it
            // is already visible.
            if (!getShareInfo().isAvailableApShare()) {
                m_activityInterface.setScreenMenuIconVisibility(R.id.apshare, true);
            }

            if (isWebinarParticipant()) {
                // A participant already on screen 110 restarts the share view there instead of
                // switching screens.
                if (m_activityInterface.isScreenActive(110)) {
                    m_activityInterface.restartAPShare();
                }
                //ウェビナー参加者はメイン表示が4の場合のみ画面遷移する
                if (getWebinarMain() != 4) {
                    return;
                }
            }

            m_activityInterface.switchScreen(110);
        }
    }

    public void onAPShareStop(int apShareSessionID, String userName, String operatorName) {
        // Handles the end of a received share; it is ignored unless a share is being received
        // inside a room with the interface still present. Webinar participants stay on screen 110,
        // which shows the "not started" text through a main-looper post, while others close screen
        // 110 with result -1. The receive information is then dropped and the frame rate
        // reapplied.
        LogFileManager.writeLogFile(3, "onAPShareStop() start", false);

        if (!getLoginInfo().isEnter() || !getAPShareInfo().isAPShareReceive() || (m_activityInterface == null)) {
            return;
        }

        LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_recv_msg_as_stop, userName), false);

        if (isWebinarParticipant()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (m_activityInterface.isScreenActive(110)) {
                    m_activityInterface.switchAPShareView(true, AppModule.getStrings(R.string.webinar_non_started_ap_share));
                }
            });
        } else {
            m_activityInterface.closeScreen(110, -1);
        }

        m_activityInterface.isScreenActive(110);

        if (!getShareInfo().isAvailableApShare() && !isWebinarParticipant()) {
            m_activityInterface.setScreenMenuIconVisibility(R.id.apshare, false);
        }

        m_model.destroyAPShareRecInfo();
        setFrameRate(checkFrameRateLimited(getLimitedFrameRate()), false);
    }

    /**
     * Handles the share menu button, disabling it while deciding what to do. The checks run in
     * order: a received share shows or refreshes screen 110; a running outgoing share asks for
     * confirmation to stop; users without share rights get a toast or, as webinar participants,
     * screen 110; webinar speakers go to screen 110; a missing ASSharerMobile capability or an
     * already-sent request gives a toast; otherwise a new sender starts the permission chain.
     */
    public void onClickAPShareBtn(View view) {
        if (m_activityInterface == null){ return; }

        if (view != null) {
            view.setEnabled(false);
        }

        // While receiving, tapping on screen 110 sends share command 1 with an empty argument,
        // which the log text records as a key-frame request; elsewhere it opens screen 110.
        if (getAPShareInfo().isAPShareReceive()) {
            if (m_activityInterface.isScreenActive(110)) {
                m_activityInterface.sendAPShareCommand(1, "");
                LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_menu_as_key_frame_req), false);
            } else {
                LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_menu_as_icon_tapped), false);
                m_activityInterface.switchScreen(110);
            }
            if (view != null) {
                view.setEnabled(true);
            }
            return;
        }

        //共有停止処理へ
        if (getAPShareInfo().isAPShareSend()) {
            LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_ap_share_stop_btn_tapped), false);
            m_activityInterface.showAPShareStopDialog();
            return;
        }


        // In normal rooms only the owner may start a share; in seminar rooms the main user or a
        // holder of speech rights may.
        if (( !getRoomInfo().isSeminarRoom() && !getUserInfo().isOwner() ) ||
                ( getRoomInfo().isSeminarRoom() && (!getUserInfo().isMainUser() && !getUserInfo().hasSpeechRight()))) {
            //共有未開始時
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_menu_as_icon_tapped_no_start), false);
            if (isWebinarParticipant()) {
                //ウェビナーモードの参加者の場合は共有画面を開く
                m_activityInterface.switchScreen(110);
            } else {
                m_activityInterface.dispToast(AppModule.getStrings(R.string.ap_share_not_started), 0, 0);
            }

            if (view != null) {
                view.setEnabled(true);
            }
            return;
        }

        if (isWebinarParticipant() && getUserInfo().hasSpeechRight()) {
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_menu_as_icon_tapped_no_start), false);
            m_activityInterface.switchScreen(110);
            if (view != null) {
                view.setEnabled(true);
            }
            return;
        }

        if (!m_activityInterface.isMeSupportFunc("ASSharerMobile")) {
            m_activityInterface.dispToast(AppModule.getStrings(R.string.ap_sharer_support_err), 0, 0);
            if (view != null) {
                view.setEnabled(true);
            }
            return;
        }

        if (getAPShareInfo().isAPShareReqSend()) {
            //リクエスト送信済
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_menu_as_icon_tapped_send_request), false);
            m_activityInterface.dispToast(AppModule.getStrings(R.string.ap_sharer_start_err), 0, 0);
            if (view != null) {
                view.setEnabled(true);
            }
            return;
        }

        // Creating the sender here marks a share started from this device, which the permission
        // callbacks test for.
        m_apShareSender = new APShareSender(this);

        // Without overlay permission the floating dialog is shown and the button stays disabled;
        // with it, screen capture is requested straight away.
        if (!m_activityInterface.hasFloatingPermission()) {
            m_activityInterface.showAPShareFloatingDialog();
        } else {
            m_activityInterface.requestScreenCapture();
            if (view != null) {
                view.setEnabled(true);
            }
        }
    }

    public void onSelectFloatingDialog(boolean isCancel) {
        // When the dialog is dismissed with isCancel false and an incoming request is pending,
        // that request is rejected.
        if ((getAPShareInfo().isAPShareReqReceive()) && !isCancel) {
            cancelAPShareReq();
        }
    }

    public void onAPShareFloatingPermissionResult(boolean isGranted) {
        // A grant with neither a pending incoming request nor a sender means the share was
        // abandoned in the meantime, so a toast reports it; otherwise capture permission is
        // requested next.
        if (isGranted) {
            if (!getAPShareInfo().isAPShareReqReceive() && m_apShareSender == null) {
                m_activityInterface.dispToast(AppModule.getStrings(R.string.ap_sharer_req_cancel), 1, 0);
            } else {
                m_activityInterface.requestScreenCapture();
            }
        } else {
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_floating_permission_deny), false);
            // A denial rejects a pending incoming request only when a sender exists for it.
            if ((getAPShareInfo().isAPShareReqReceive()) && m_apShareSender != null) {
                cancelAPShareReq();
            }
        }
    }

    public void onAPShareScreenCapturePermissionResult(int resultCode, Intent data) {
        // Capture permission is handed to the sender. For a pending incoming request, the timeout
        // timer is cancelled and the requester is told to go ahead; for a share started here,
        // CaptureScreenService is started with this controller as its callback. A denial rejects a
        // pending incoming request. Nothing happens if the model says a send cannot start.
        if (resultCode == Activity.RESULT_OK) {
            if (m_apShareSender == null) {
                m_activityInterface.dispToast(AppModule.getStrings(R.string.ap_sharer_req_cancel), 1, 0);
            } else {
                /*
                 * キャプチャー権限が許可された後に、Serviceを起動する
                 */
                if (m_model.canAPShareStartSend()) {
                    // In the incoming-request case the service is not started yet; it starts when
                    // the requester sends CMD_AS_FORCE_START.
                    if (getAPShareInfo().isAPShareReqReceive()) {
                        m_apShareSender.cancelTimer();
                        m_apShareSender.setCapturePermissionResult(resultCode, data);
                        m_activityInterface.sendFreeMessage(Define.FreeMSG.CMD_AS_START_RES_OK, getAPShareInfo().getRequesterId());
                    } else {
                        CaptureScreenService.setCallBack(this);
                        m_activityInterface.startAppService(new Intent(AppModule.getContext(), CaptureScreenService.class),CaptureScreenService.class.getName(), true);
                        m_apShareSender.setCapturePermissionResult(resultCode, data);
                    }
                }
            }
        } else {
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_screen_capture_permission_deny), false);
            if ((getAPShareInfo().isAPShareReqReceive()) && m_apShareSender != null) {
                cancelAPShareReq();
            }
        }
    }

    public void onSelectAPShareStopDialog(boolean isStop) {
        if (isStop) {
            // The stop is carried out only when a share is actually being sent, so a late
            // confirmation after the share already ended does nothing.
            if (getAPShareInfo().isAPShareSend()) { stopAPShare(); }
        }
    }

    public void onSelectAPShareReq(boolean isCancel) {
        if (!isCancel) {
            cancelAPShareReq();
        }
    }

    /**
     * Result 0 from the core makes the share live: it sets the send flag, reapplies the frame
     * rate, sends the first key frame over the same 1888 by 992 area used in
     * onStartCaptureScreenService, and starts capture. Result 1 sends another key frame only when
     * the sender says one is due. If the model no longer allows sending, the capture service is
     * stopped instead.
     */
    public void onASStartPermit(int resResult) {
        LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_recv_msg_as_start_permit, resResult), false);

        switch (resResult) {
            case 0:
                if (!m_model.canAPShareStartSend()) {
                    m_activityInterface.stopAppService(new Intent(AppModule.getContext(), CaptureScreenService.class),CaptureScreenService.class.getName());
                    return;
                }

                getAPShareInfo().setAPShareSend(true);
                setFrameRate(checkFrameRateLimited(getLimitedFrameRate()), false);
                m_activityInterface.sendKeyFrame((short) 0, (short) 0, (short) 1888, (short) 992);
                m_apShareSender.setLastSendKeyFrameTime();
                m_apShareSender.startCapture();

                // UI updates are posted to the main looper; unless the settings ask to start
                // sharing in the foreground, the app moves to the background so the rest of the
                // screen gets captured.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!getShareInfo().isAvailableApShare()) {
                        m_activityInterface.setScreenMenuIconVisibility(R.id.apshare, true);
                    }
                    //共有表示可能にする
                    if (isWebinarParticipant() && m_activityInterface.isScreenActive(110)) {
                        m_activityInterface.switchAPShareView(true, AppModule.getStrings(R.string.webinar_started_ap_share));
                    }

                    m_activityInterface.showAPShareStopBtn();

                    if (!getShareInfo().isAPShareStartFG()) {
                        m_activityInterface.moveBackground();
                    }
                });

                // Any request in either direction is complete once the share is running, so both
                // request states are reset.
                if (getAPShareInfo().isAPShareReqSend()) {
                    getAPShareInfo().initRequestSendStatus();
                }

                if (getAPShareInfo().isAPShareReqReceive()) {
                    getAPShareInfo().initRequestRecStatus();
                }
                break;
            case 1:
                if (m_apShareSender.shouldSendKeyFrame()) {
                    m_activityInterface.sendKeyFrame((short) 0, (short) 0, (short) 1888, (short) 992);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The pending sender is dropped and the capture service is stopped; the argument is not used.
     */
    public void onASStartRefuse(int unused) {
        //画面共有サービス停止
        LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_recv_msg_as_start_refuse), false);
        //送信データは破棄
        m_apShareSender = null;
        m_activityInterface.stopAppService(new Intent(AppModule.getContext(), CaptureScreenService.class), CaptureScreenService.class.getName());
    }

    public void onAPShareControlChange(String nextOperatorID, String nextOperatorName) {
        LogFileManager.writeLogFile(3, "onAPShareControlChange() start", false);

        // Operator changes matter only while a share is being received inside a room; the new
        // operator replaces the stored one.
        if (!getLoginInfo().isEnter() || !getAPShareInfo().isAPShareReceive()) {
            return;
        }

        LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_recv_msg_as_operation_change, getAPShareInfo().getOperatorID(), nextOperatorID), false);

        getAPShareInfo().setOperatorInfo(nextOperatorID, nextOperatorName);
    }

    public void onTouchAPShareStopBtn(View view, MotionEvent event) {
        // Touch events reach the sender only while sending, because the sender is null at other
        // times.
        if (getAPShareInfo().isAPShareSend()) {
            m_apShareSender.analyzeBtnEvent(view, event);
        }
    }

    public void onClickAPShareStopBtn(View view) {
        LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_ap_share_stop_btn_tapped), false);
        // The button stays disabled until the stop dialog is handled.
        view.setEnabled(false);
        m_activityInterface.showAPShareStopDialog();
    }

    public boolean isWebinarNameHide(String uid) {
        // Names are hidden only when webinar mode and one-time-name hiding are both enabled, the
        // room category is 1 and this user is itself a one-time user; the model then decides for
        // the given id.
        if (getShareInfo().isAvailableWebinarMode() && getShareInfo().isWebinarOneTimeUserNameHide()) {
            if (getRoomInfo().getCategory() == 1 && getUserInfo().isOneTimeUser()) {
                return m_model.isOneTimeUser(uid);
            }
        }
        return false;
    }

    public void analyzeWebinarLayout(String layout) {
        // The first layout message hides the main menu icon and creates the manager, which later
        // parses every layout.
        if (m_webinarManager == null) {
            setScreenMenuIconVisibility(R.id.main, false);
            m_webinarManager = new WebinarManager(this);
        }
        m_webinarManager.analyzeWebinarWinSync(layout);
    }

    public int convertWebinarDefForFrag(int mode) {
        if (m_webinarManager == null) {
            return -1;
        }
        return m_webinarManager.convertDefForFrag(mode);
    }

    public int getWebinarMain() {
        if (m_webinarManager == null) {
            return 0;
        }
        return m_webinarManager.getMain();
    }

    public int getWebinarSub() {
        if (m_webinarManager == null) {
            return 0;
        }
        return m_webinarManager.getSub();
    }

    public boolean isWebinarTBShow() {
        if (m_webinarManager == null) {
            return false;
        }
        return m_webinarManager.isTextBoxShow();
    }

    /**
     * Unlike isWebinarParticipant, this ignores webinar mode and excludes holders of speech
     * rights; in category 1, a non-main user with speech rights is a webinar participant but not a
     * seminar participant.
     */
    public boolean isParticipantInSeminarMode() {
        // セミナーモードでメインユーザーと発言権保持者以外の場合にtrue
        return (getRoomInfo().getCategory() == 1) && (!getUserInfo().isMainUser() && !getUserInfo().hasSpeechRight());
    }

    @Override
    public boolean isWebinarParticipant() {
        return getShareInfo().isAvailableWebinarMode() && (getRoomInfo().getCategory() == 1) && !getUserInfo().isMainUser();
    }

    public Map<String, String> parseRemoteOperationMsg(String obj, int category, String sender) {
        // Parsing creates the manager on first use, so the reserve-id accessors below do nothing
        // before a message has been parsed.
        if (m_remoteOpManager == null) {
            m_remoteOpManager = new RemoteOperationManager();
        }
        return m_remoteOpManager.parseRemoteOperationMsg(obj, category, sender);
    }

    public void setExpandReserveId(String reserveId) {
        if (m_remoteOpManager == null) {
            return;
        }
        m_remoteOpManager.setExpandReserveId(reserveId);
    }

    public String getExpandReserveId() {
        if (m_remoteOpManager == null) {
            return null;
        }
        return m_remoteOpManager.getExpandReserveId();
    }

    public void setReserveFragmentId(int id) {
        if (m_remoteOpManager == null) {
            return;
        }
        m_remoteOpManager.setReserveFragmentId(id);
    }

    public int getReserveFragmentId() {
        if (m_remoteOpManager == null) {
            return -1;
        }
        return m_remoteOpManager.getReserveFragmentId();
    }

    @Override
    public ShareInfo getShareInfo() {
        return m_model.getShareInfo();
    }

    @Override
    public void setShareInfo(ShareInfo shareInfo) {
        m_model.setShareInfo(shareInfo);
    }

    @Override
    public LoginInfo getLoginInfo() {
        return m_model.getLoginInfo();
    }

    @Override
    public UserInfo getUserInfo() {
        return m_model.getUserInfo();
    }

    @Override
    public RoomInfo getRoomInfo() {
        return m_model.getRoomInfo();
    }

    @Override
    public SettingInfo getSettingInfo() {
        return m_model.getSettingInfo();
    }

    @Override
    public CallInfo getCallInfo() {
        return m_model.getCallInfo();
    }

    @Override
    public APShareInfo getAPShareInfo() {
        return m_model.getAPShareInfo();
    }

    @Override
    public APShareRecInfo getAPShareRecInfo() {
        return m_model.getAPShareRecInfo();
    }

    public void enteringRoomView(String url, String sessionId, int port, String userId, String password, String userName, int topRoomId, int roomId, String organizerId, int category, String orgName, int eventId, String staffId) {
        // Only the user id, password and name reach the model; the other arguments are not used.
        m_model.initForLogin(userId, password, userName);
        // Restarting the throttle clock means the first frame after login is measured from this
        // moment.
        m_lastCaptureTime = System.currentTimeMillis();
    }

    public void loginByScheme(Map<String, String> params) {
        // Reads the keys id, pw and nm for login, then caminit and camtype. caminit "on" enables
        // camera init, and camtype "usb" additionally enables USB scanning and camera mode 10,
        // while any other camtype selects mode 0. Any other non-empty caminit is logged as
        // invalid, and a missing caminit leaves the camera settings unchanged.
        String id = params.get("id");
        String password = params.get("pw");
        String name = params.get("nm");
        m_model.initForLogin(id, password, name);
        m_lastCaptureTime = System.currentTimeMillis();

        LoginInfo loginInfo = getLoginInfo();

        String initCam = params.get("caminit");
        if (!TextUtils.isEmpty(initCam)) {
            if ("on".equals(initCam)) {
                loginInfo.setCameraInitOn(true);
                String camType = params.get("camtype");
                if (!TextUtils.isEmpty(camType) && "usb".equals(camType)) {
                    loginInfo.setUsbCamScanMode(true); //USBデバイス検出有効
                    setCameraMode(10);

                } else {
                    loginInfo.setUsbCamScanMode(false); //USBデバイス検出無効
                    setCameraMode(0);
                }
            } else {
                Logger.e("caminit parameter is invalid value.");
            }
        }
    }

    public void prepare() {
        // For scheme logins the screen is locked to landscape when rotation is not supported,
        // before the camera opens for the session.
        if (getLoginInfo().isSchemeLogin()) {
            m_activityInterface.setScreenLandscapeLock(!getShareInfo().isSupportedRotation());
        }

        openCameraForLogin(false);
    }

    public void requestUsbPermissionAtLogin() {
        // Switches to USB mode and asks for permission only when camera init and USB scanning are
        // on, a device has been adopted, and a USB camera is attached.
        if (getLoginInfo().isCameraInitOn() && m_usbDevice != null && getLoginInfo().isUsbCamScanMode()) {
            if (isConnectUsbDevice()) {
                setCameraMode(10);
                m_usbMonitor.requestPermission(m_usbDevice);
            }
        }
    }

    public void startWorkerThread(String usb) {
        // Creates the thread only once; repeated calls, or calls with another name, leave the
        // existing handler in place.
        if (THREAD_USB.equals(usb) && m_usbHandlerThread == null && m_usbHandler == null) {
            m_usbHandlerThread = new HandlerThread(usb);
            m_usbHandlerThread.start();
            m_usbHandler = new Handler(m_usbHandlerThread.getLooper());
        }
    }

    public void stopWorkerThread(String usb) {
        if (THREAD_USB.equals(usb) && m_usbHandlerThread != null && m_usbHandlerThread.isAlive() && m_usbHandler != null) {
            // quitSafely lets messages already due, such as a queued preview start, run before the
            // thread ends, and join waits for that. If join is interrupted, the fields keep their
            // values, so startWorkerThread will not create a new thread.
            m_usbHandlerThread.quitSafely();
            try {
                m_usbHandlerThread.join();
                m_usbHandlerThread = null;
                m_usbHandler = null;
            } catch (InterruptedException e) {
                Logger.e(e.getMessage());
            }
        }
    }

    public void setThroughCameraErrDialog(boolean isShow) {
        m_model.setThroughCameraErrDialog(isShow);
    }

    public boolean isThroughCameraErrDialog() {
        return m_model.isThroughCameraErrDialog();
    }

    public double checkFrameRateLimited(double settingFrameRate) {
        // Passes the interface's support for the LimitTotalFrame function so the model can apply a
        // total-frame limit only when it is available.
        return m_model.checkFrameRateLimited(settingFrameRate, m_activityInterface.isMeSupportFunc("LimitTotalFrame"));
    }

    public boolean isCameraOpening() {
        return m_cameraView.isCameraOpening();
    }

    public void resetForLogout() {
        m_model.resetForLogout();
    }

    public void resetForReconnect() {
        m_model.resetForReconnect();
    }

    public void onDisconnect() {
        // Audio is disconnected first; then an outgoing share is stopped, or a received one is
        // closed as if a stop message with session 0 and empty names had arrived.
        m_audioOperator.disconnectAudio();

        if (getAPShareInfo().isAPShareSend()) {
            stopAPShare();
        } else if (getAPShareInfo().isAPShareReceive()) {
            onAPShareStop(0, "", "");
        }

        // Webinar participants lose the question and message icons and the layout state is reset,
        // so the next session starts clean.
        if (m_webinarManager != null && isWebinarParticipant()) {
            setScreenMenuIconVisibility(R.id.question, false);
            setScreenMenuIconVisibility(R.id.message, false);
            m_webinarManager.reset();
        }
    }

    /*
     * 主催者・共同編集権限の変更をチェックする
     */
    public void onChangeOwner(String id) {
        // An empty owner id in a seminar room cancels a pending incoming request, resets webinar
        // state for participants, and also stops their outgoing share; the method then returns
        // without storing the empty id.
        if (getRoomInfo().isSeminarRoom() && id.isEmpty()) {
            if (getAPShareInfo().isAPShareReqReceive()) {
                selfCancelAPShareReq();
            }

            if (m_webinarManager != null && isWebinarParticipant()) {
                setScreenMenuIconVisibility(R.id.question, false);
                setScreenMenuIconVisibility(R.id.message, false);
                m_webinarManager.reset();

                if (getAPShareInfo().isAPShareSend()) {
                    stopAPShare();
                }
            }
            return;
        }

        // Becoming owner of a normal room grants the operation right, with a notification only
        // when there was a previous owner; customers also get the question icon when questions are
        // enabled.
        if (getUserInfo().isMyId(id)) {
            if (!getRoomInfo().isSeminarRoom()) {
                getShareInfo().setOperationRightStat(true);
                if (!getUserInfo().getOwnerId().isEmpty()) {
                    m_activityInterface.dispNotification(AppModule.getStrings(R.string.func_change_chairman), AppModule.getStrings(R.string.owner_msg), "Chairmanship", -1, 1);
                }
            }

            if (getShareInfo().isAvailableQuestion() && getCallInfo().isCustomer()) {
                m_activityInterface.setScreenMenuIconVisibility(R.id.question, true);
            }
        } else {
            if (!getRoomInfo().isSeminarRoom()) {
                getShareInfo().setOperationRightStat(false);
                //オーナーから共同編集へ変更された場合，共有編集状態を終わる
                if (getUserInfo().isOwner()) {
                    // isOwner is checked here before setOwnerId below, so it tells whether this
                    // user was the owner until now; losing ownership closes dialogs, resets
                    // outgoing requests and ends shared document editing.
                    m_activityInterface.hideInfoDialog();
                    if (getShareInfo() != null) {
                        getAPShareInfo().initRequestSendStatus();
                    }

                    //ドキュメント共有画面の共有編集状態を終わる
                    if (m_activityInterface.isScreenActive(105)) {
                        if (!m_model.isDocShareDrawAll()) {
                            m_activityInterface.hidePopupWindow(true);
                        }
                    }

                    if (getShareInfo().isAvailableQuestion() && getCallInfo().isCustomer()) {
                        m_activityInterface.setScreenMenuIconVisibility(R.id.question, false);
                    }
                }
            }
        }

        // After the owner id is stored, isOwner describes the new state, and the next check stops
        // an outgoing share in a normal room once this user is no longer owner.
        getUserInfo().setOwnerId(id);

        if (getAPShareInfo().isAPShareSend() && !getUserInfo().isOwner() && !getRoomInfo().isSeminarRoom()) {
            stopAPShare();
            m_activityInterface.showAPShareStopInfoDialog();
        }

        // Any pending request in either direction is dropped when ownership changes.
        if (getAPShareInfo().isAPShareReqReceive()) {
            selfCancelAPShareReq();
        }

        if (getAPShareInfo().isAPShareReqSend()) {
            getAPShareInfo().initRequestSendStatus();
        }
    }

    public void onSpeechEnd() {
        LogFileManager.writeLogFile(2,AppModule.getStrings(R.string.log_recv_msg_speech_was_stopped), false);
        // Losing speech rights removes everything it allowed: document sharing started here while
        // screen 104 is not shown, the light, an outgoing share, and pending share requests.
        getUserInfo().setSpeechRight(false);

        //ドキュメント共有停止
        if ((getShareInfo() != null) && getShareInfo().isOperationRight() && getShareInfo().isStartedDocShare()) {
            if (!m_activityInterface.isScreenActive(104)) {
                getShareInfo().initDocShareData();
            }
        }

        if (isLightOn()) {
            setLightMode(false);
            setLightOn(false);
        }

        if (getAPShareInfo().isAPShareSend()) {
            stopAPShare();
        }

        if (getAPShareInfo().isAPShareReqReceive()) {
            selfCancelAPShareReq();
        }

        if (getAPShareInfo().isAPShareReqSend()) {
            getAPShareInfo().initRequestSendStatus();
        }
    }

    public void onChangeReserveState() {
        // Only a user who currently holds speech rights has a share or share requests to tear down
        // here.
        if (getUserInfo().hasSpeechRight()) {
            if (getAPShareInfo().isAPShareSend()) {
                stopAPShare();
            }

            if (getAPShareInfo().isAPShareReqReceive()) {
                selfCancelAPShareReq();
            }

            if (getAPShareInfo().isAPShareReqSend()) {
                getAPShareInfo().initRequestSendStatus();
            }
        }
    }

    public void onStopSpeech(final String id) {
        // Clears an outgoing request only if it was sent to the user whose speech stopped, and, in
        // seminar rooms, cancels an incoming request only if that user made it.
        if (getAPShareInfo().isAPShareReqSend()) {
            if (getAPShareInfo().isRequesteeId(id)) {
                getAPShareInfo().initRequestSendStatus();
            }
        }

        if (getRoomInfo().isSeminarRoom() && getAPShareInfo().isAPShareReqReceive()) {
            if (getAPShareInfo().isRequesterId(id)) {
                selfCancelAPShareReq();
            }
        }
    }

    public void onNotification(int type, int status, String target) {
        //フレームレート制限の通知
        if (type == 1 && status == 0) {
            // Only type 1 with status 0 is handled: the target is stored and the limited rate is
            // applied without changing the saved target.
            LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_me_notify_flame_limit, target), false);
            m_model.setLimitTargetNum(target);
            setFrameRate(getLimitedFrameRate(), false);
        }
    }

    public void liveOnLogout() {
        // Logout stops an outgoing share; a received share is not handled here.
        if (getAPShareInfo().isAPShareSend()) { stopAPShare(); }
    }

    public void liveOnTerm() {
        // Each manager is destroyed and nulled so the next session creates new ones on demand.
        if (m_webinarManager != null) {
            m_webinarManager.destroy();
            m_webinarManager = null;
        }
        if (m_remoteOpManager != null) {
            m_remoteOpManager.destroy();
            m_remoteOpManager = null;
        }
    }

    public void onForceLeave() {
        // Forced leave removes ownership and speech rights. If capture was permitted but the share
        // never became live, the service is still running without the send flag, so it is stopped
        // and the sender dropped.
        getUserInfo().setOwnerId("");
        getUserInfo().setSpeechRight(false);
        if (getAPShareInfo().isAPShareSend()) {
            stopAPShare();
        } else {
            //サービスのみ稼働時
            if (m_apShareSender != null) {
                m_activityInterface.stopAppService(new Intent(AppModule.getContext(), CaptureScreenService.class),CaptureScreenService.class.getName());
                m_apShareSender = null;
            }
        }
    }

    public void onReceiveFreeMessage(int type, String senderId, String userData) {
        onReceiveAPShareFreeMessage(type, senderId, userData);
    }

    public void onConfigurationChange(Configuration newConfig) {
        if (getAPShareInfo().isAPShareSend()) {
            // After rotation the capture area is recomputed and sent to the core, and the floating
            // stop button is moved to its new position.
            Rect rect = m_apShareSender.calculateCaptureArea();
            m_activityInterface.sendChangeSize((short) rect.left, (short) rect.top, (short) rect.right, (short) rect.bottom);
            m_apShareSender.calculateBtnPoint();
        }
    }

    public boolean isRealWear() {
        // Matches the listed models or the RealWear manufacturer string; setZoom uses this to
        // choose the fixed 5.2 zoom split.
        if (Build.MODEL.equals("T1100G") || Build.MODEL.equals("T1100S")|| Build.MODEL.equals("T1200G") || Build.MANUFACTURER.equals("RealWear inc.")) {
            return true;
        }
        return false;
    }

    public boolean isAvailableRealWearVoiceCommand() {
        // Voice commands also need the RW_VOICE_COMMAND resource flag.
        return isRealWear() && AppModule.getBool(R.bool.RW_VOICE_COMMAND);
    }

    @Override
    public void onScreenOff() {
        LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_device_screen_off), false);
        // Turning the screen off while backgrounded ends an outgoing share.
        if (getAPShareInfo().isAPShareSend()) { stopAPShare(); }
    }

    /*
     * 端末シャットダウン時にコールされる
     */
    @Override
    public void onDeviceShutDown() {
        // Teardown can already have nulled the interface, so the forward is skipped in that case.
        if (m_activityInterface != null) {
            m_activityInterface.onDeviceShutDown();
        }
    }

    @Override
    public boolean isEnter() {
        return m_model.getLoginInfo().isEnter();
    }

    @Override
    public boolean isAppInTheBg() {
        return m_isAppInTheBg;
    }

    @Override
    public void onConfigurationChangeBG(Configuration configuration) {
        // Logged before the null check so the rotation is recorded even after teardown; the share
        // area is then updated as in onConfigurationChange.
        LogFileManager.writeLogFile(2,AppModule.getStrings(R.string.log_device_rotate, AppModule.getStrings((configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) ? R.string.log_value_landscape : R.string.log_value_portrait)), false);

        if(m_activityInterface == null){ return; }

        if (getAPShareInfo().isAPShareSend()) {
            Rect rect = m_apShareSender.calculateCaptureArea();
            m_activityInterface.sendChangeSize((short) rect.left, (short) rect.top, (short) rect.right, (short) rect.bottom);
            m_apShareSender.calculateBtnPoint();
        }
    }

    @Override
    public int getLoginStatus() {
        return m_activityInterface.getLoginStatus();
    }

    @Override
    public void setScreenLandscapeLock(boolean isLandscapeLock) {
        m_activityInterface.setScreenLandscapeLock(isLandscapeLock);
    }

    @Override
    public void saveClipboard(String data1, String data2) {
        // data1 becomes the clip label and data2 the text.
        ClipData clipData = ClipData.newPlainText(data1, data2);
        m_activityInterface.saveClipboard(clipData);
    }

    @Override
    public boolean isPermissionEnable(String permission) {
        return m_activityInterface.isPermissionEnable(permission);
    }

    @Override
    public boolean launchCollaborationApp(Intent intent) {
        return m_activityInterface.launchCollaborationApp(intent);
    }

    @Override
    public void switchScreen(int id) {
        m_activityInterface.switchScreen(id);
    }

    @Override
    public void closeScreen(int id, int result) {
        m_activityInterface.closeScreen(id, result);
    }

    @Override
    public void switchPopupScreen(int id) {
        m_activityInterface.switchPopupScreen(id);
    }

    @Override
    public void showPopupWindow(int id, boolean animated) {
        m_activityInterface.showPopupWindow(id, animated);
    }

    @Override
    public void hidePopupWindow(boolean animated) {
        m_activityInterface.hidePopupWindow(animated);
    }

    @Override
    public void setScreenMenuIconVisibility(int id, boolean isVisible) {
        m_activityInterface.setScreenMenuIconVisibility(id, isVisible);
    }

    @Override
    public void hideKeyBoard(View view) {
        m_activityInterface.hideKeyBoard(view);
    }

    @Override
    public void changeKeyBoardState(boolean state) {
        m_activityInterface.changeKeyBoardState(state);
    }

    @Override
    public boolean isConnectingNetwork() {
        return m_activityInterface.isConnectingNetwork();
    }

    @Override
    public boolean isReconnecting() {
        return getLoginInfo().isReConnecting();
    }

    @Override
    public boolean isDisconnected() {
        return getLoginInfo().isDisconnected();
    }

    @Override
    public boolean setParam(String key, String value) {
        return m_activityInterface.setParam(key, value);
    }

    @Override
    public String getParam(String key) {
        return m_activityInterface.getParam(key);
    }

    @Override
    public void setUrl(String url) {
        // The URL is normalised by the model before the interface stores it, the same path
        // processStartup uses.
        m_activityInterface.setUrl(m_model.parseUrl(url));
    }

    @Override
    public boolean canAPShareRequest(final String userId) {
        return m_model.canAPShareRequest(userId);
    }

    @Override
    public String writeLog(int category, String msg) {
        return m_activityInterface.writeLog(category, msg);
    }

    @Override
    public void onChangedPhoneState(int status) {
        // Audio reacts to every phone-state change; status 1 also ends an outgoing share.
        m_audioOperator.onChangedPhoneState(status);
        if (status == 1 && getAPShareInfo().isAPShareSend()) {
            stopAPShare();
        }
    }

    @Override
    public void onRestartFromCall(boolean retryFlg) {
        // Only a retry clears the phone-call flag.
        if (!retryFlg) {return;}

        setPhoneCall(false);
    }

    @Override
    public void onAudioInput(byte[] buf) {
        m_activityInterface.onAudioInput(buf);
    }

    @Override
    public void onAudioInitError(String message) {
        m_activityInterface.showAudioResErrorDialog(message);
    }

    @Override
    public boolean isPhoneCall() {
        // Depends on the telephony monitor existing.
        return m_telMonitor.isPhoneCall();
    }

    @Override
    public int getSamplingRate() {
        return m_model.getRoomInfo().getSamplingRate();
    }

    @Override
    public boolean isSupportedSamplingRate() {
        return m_model.getShareInfo().isSupportedSamplingRate();
    }

    @Override
    public void onChangedFocusState(int state) {
        m_activityInterface.onChangedFocusState(state);
    }

    @Override
    public void onAudioOutputChange(boolean isOpened) {
        m_activityInterface.onAudioOutputChange(isOpened);
    }

    @Override
    public void onBluetoothStateChange(boolean isOpened) {
        m_activityInterface.onBluetoothStateChange(isOpened);
    }

    @Override
    public void onFailedSetWhiteBalance() {
        m_activityInterface.dispToastFailSetCameraCaptureSetting(AppModule.getStrings(R.string.setting_failed_set_whitebalance_err));
    }

    @Override
    public void onFailedSetExposure() {
        m_activityInterface.dispToastFailSetCameraCaptureSetting(AppModule.getStrings(R.string.setting_failed_set_exposure_err));
    }

    @Override
    public void setLiveOnCoreZoom(Float zoomRate) {
        m_activityInterface.setLiveOnCoreZoom(zoomRate);
    }

    @Override
    public void onFailedSetZoom() {
        m_activityInterface.dispToastFailSetCameraCaptureSetting(AppModule.getStrings(R.string.setting_failed_set_zoom_err));
    }

    @Override
    public void stopWebinarFunction() {
        // A share stays running while the webinar main or sub layout value is 4; in any other
        // layout an outgoing share is stopped.
        if (getWebinarMain() == 4) { return; }
        if (getWebinarSub() == 4) { return; }

        if (getAPShareInfo().isAPShareSend()) {
            stopAPShare();
        }
    }

    @Override
    public void onVideoInput(byte[] data, int width, int height, double limitedFrameRate, int rotation, int orientation) {
        // Drops frames to match the limited rate: at 15 fps the interval is 1000 / 15 ≈ 66.7 ms,
        // so a frame 50 ms after the last one is dropped and one 70 ms after is passed on. A rate
        // of 0 makes the interval infinite, so no frame passes.
        double frameRate = limitedFrameRate;

        //フレームレートに応じてフレームを間引く
        if (System.currentTimeMillis() - m_lastCaptureTime > (1000.0 / frameRate)) {
            m_model.onVideoInput(data, width, height, limitedFrameRate, rotation, orientation);
            m_lastCaptureTime = System.currentTimeMillis();
        }
    }

    @Override
    public void saveCameraId(String value) {
        setCameraId(value);
    }

    @Override
    public void onFrame(ByteBuffer frame) {
        // The model decides from the USB preview size, fps and last capture time whether to accept
        // the frame; only an accepted frame moves the last capture time forward.
        long currentTime = System.currentTimeMillis();

        if (m_model.onFrame(frame,
                m_uvcCamera.getUsbCameraPreviewSize(),
                m_uvcCamera.getUsbCameraFps(),
                m_uvcCamera.getLastCaptureTime(),
                currentTime)) {
            m_uvcCamera.setLastCaptureTime(currentTime);
        }
    }

    @Override
    public void onAttachUsbDevice(UsbDevice device) {
        // Logged before the null check, so every attach event appears in the log.
        LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_usb_cam_connect), false);

        if (device == null) {
            return;
        }

        // While a device is adopted, attach events for other devices are ignored.
        if (m_usbDevice != null) {
            if (!m_usbDevice.equals(device)) {
                return;
            }
        }

        // Inside a room without the ARPATIO flag, a device is adopted and permission requested
        // only in camera mode 10.
        if (m_model.getLoginInfo().isEnter()) {
            if (AppModule.getBool(R.bool.ARPATIO) && !getLoginInfo().isCameraInitOn()) {
                if (AppModule.getBool(R.bool.ARPATIO) && getLoginInfo().isCameraInitOn() && getCameraMode() == 10) {
                    m_usbDevice = device;
                }
            } else if (getCameraMode() == 10) {
                m_usbDevice = device;
                requestPermissionUsb();
                LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_request_usb_cam_permission), false);
            }
        } else {
            // Before entering, with the ARPATIO flag the device is only remembered when camera
            // init and USB scanning are on, and permission waits for requestUsbPermissionAtLogin;
            // without the flag it is adopted, permission is requested and the mode switches to
            // USB.
            if (AppModule.getBool(R.bool.ARPATIO)) {
                if (getLoginInfo().isCameraInitOn() && getLoginInfo().isUsbCamScanMode()) {
                    m_usbDevice = device;
                }
            } else {
                m_usbDevice = device;
                requestPermissionUsb();
                setCameraMode(10);
                LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_request_usb_cam_permission), false);
            }
        }
    }

    @Override
    public void onCancelUsbDevice(UsbDevice device) {
        LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_usb_cam_permission_cancel), false);
        if (!getLoginInfo().isEnter()) {
            setCameraMode(0);
        }
        m_activityInterface.dispToastForUsb(AppModule.getStrings(R.string.usb_connect_cancel));
    }

    @Override
    public void onConnectUsbDevice(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
        LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_usb_cam_request_permit), false);

        // An open USB camera is closed and destroyed before a new UVCCamera instance opens the
        // granted device.
        if (m_uvcCamera != null && isCameraOpen()) {
            closeUsbCamera();
            m_uvcCamera.destroyUVCCamera();
            m_uvcCamera = null;
        }

        m_uvcCamera = new UVCCamera();

        boolean isOpen = m_uvcCamera.openUsbCamera(ctrlBlock);
        // Storing the open state first matters: getVideoSizeList returns a USB list only when the
        // camera is marked open.
        setCameraOpen(isOpen);

        if (isCameraOpen()) {
            m_activityInterface.dismissCameraDialog();
            // With login status 0 only a toast is shown; the open camera is used later by
            // openCameraForLogin, which skips reopening an open camera.
            if (m_activityInterface.getLoginStatus() == 0) {
                m_activityInterface.dispToastForUsb(AppModule.getStrings(R.string.usb_camera_connect));
            } else {
                Point pointVideoSize;
                // For a 320 by 240 limit, that size is saved as is and the preview size is picked
                // from the camera's full supported list; otherwise the pick comes from the limited
                // size list and the picked size is saved.
                if (getLimitVideoSize().x == 320 && getLimitVideoSize().y == 240) {
                    m_model.saveVideoSize(getLimitVideoSize().x, getLimitVideoSize().y);
                    pointVideoSize = m_model.checkTargetVideoSize(m_uvcCamera.getUsbCameraSupportedSize(), getLimitVideoSize().x, getLimitVideoSize().y);
                } else {
                    pointVideoSize = m_model.checkTargetVideoSize(getVideoSizeList(), getLimitVideoSize().x, getLimitVideoSize().y);
                    m_model.saveVideoSize(pointVideoSize.x, pointVideoSize.y);
                }
                setUsbCameraPreviewSize(pointVideoSize.x, pointVideoSize.y);

                // The limited rate is both applied and saved as the new target, truncated to an
                // int.
                double limitedFrameRate = getLimitedFrameRate();
                m_uvcCamera.setUsbCameraFps(limitedFrameRate);
                m_model.saveFrameRate((int) limitedFrameRate);

                if (!getLoginInfo().isReConnecting()) {
                    // Blocks the calling thread, polling every 50 ms, until the camera view has a
                    // texture, because the preview is drawn onto that texture.
                    while (getTexture() == null) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            Logger.e("onConnectUsbDevice Thread sleep err :" + e.getMessage());
                        }
                    }
                    startWorkerThread(THREAD_USB);
                    // The preview starts on the USB worker thread; on success the switch to video
                    // mode 0 is posted to the main looper, and on failure the camera is closed and
                    // mode 1 is posted.
                    m_usbHandler.post(() -> {
                        if (startUsbCameraPreview()) {
                            if (!getCallInfo().isHold()) {
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    changeVideoMode(0);
                                    m_activityInterface.changeCameraOpen(true, 10);
                                });
                            }
                            m_activityInterface.dispToastForUsb(AppModule.getStrings(R.string.usb_connect_success));
                        } else {
                            m_activityInterface.dispToastForUsb(AppModule.getStrings(R.string.usb_connect_failed));
                            closeUsbCamera();
                            new Handler(Looper.getMainLooper()).post(() -> { changeVideoMode(1); });
                            m_activityInterface.dispToastForUsb(AppModule.getStrings(R.string.usb_connect_failed));
                        }
                    });
                }
            }

            // A successful open turns camera init on, so later logins treat the camera as ready.
            getLoginInfo().setCameraInitOn(true);
        } else {
            m_activityInterface.dispToastForUsb(AppModule.getStrings(R.string.usb_connect_failed));
            closeUsbCamera();
            changeVideoMode(1);

            // With the ARPATIO flag, a failed open launches the collaboration app with the
            // "errorUrl" target and returns without storing the device.
            if (AppModule.getBool(R.bool.ARPATIO)) {
                m_activityInterface.launchCollaborationApp(getLoginInfo().getLaunchParam(), "errorUrl");
                return;
            }
        }

        // Control block and device are stored after the open attempt, which also covers the
        // failure path without the flag.
        m_usbCtrlBlock = ctrlBlock;

        m_usbDevice = device;
        m_activityInterface.onConnectUsbDevice(getUSBCameraDeviceName());
    }

    @Override
    public void onDisconnectUsbDevice(UsbDevice device) {
        // Ignored when nothing is adopted, in built-in camera mode, or when a different device id
        // is removed.
        if (m_uvcCamera == null || m_usbDevice == null) {
            return;
        }

        if (getCameraMode() == 0) {
            return;
        }

        if (m_usbDevice.getDeviceId() != device.getDeviceId()) {
            return;
        }

        LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_usb_cam_disconnect), false);

        // Before entering a room, removing the USB camera returns to camera mode 0.
        if (!getLoginInfo().isEnter()) {
            setCameraMode(0);
        }

        if (isCameraOpen()) {
            // The worker thread is stopped first so a queued preview start finishes before the
            // camera closes under it.
            stopWorkerThread(THREAD_USB);

            closeUsbCamera();
        } else {
            // If the camera never opened, only the remembered device is forgotten so a new attach
            // can be adopted.
            m_usbDevice = null;
        }

        m_activityInterface.changeCameraOpen(false, 10);
        m_activityInterface.onDisconnectUsbDevice();
        m_activityInterface.dispToastForUsb(AppModule.getStrings(R.string.usb_camera_disconnect));
    }

    @Override
    public void onAPShareData(short left, short top, short right, short bottom, int length, byte[] buf) {
        // Each captured region is passed to the interface for sending; nothing is sent after
        // teardown.
        if (m_activityInterface == null) { return; }

        m_activityInterface.sendShowRect(left, top, right, bottom, length, buf);
    }

    @Override
    public void onStartCaptureScreenService() {
        // Runs once the capture service is up. If the model no longer allows sending, the service
        // is stopped; otherwise the share is announced with the fixed 1888 by 992 size, the
        // current capture rectangle and this user as both sharer and operator.
        if (!m_model.canAPShareStartSend()) {
            m_activityInterface.stopAppService(new Intent(AppModule.getContext(), CaptureScreenService.class),CaptureScreenService.class.getName());
            return;
        }

        if (m_activityInterface != null) {
            Rect rect = m_apShareSender.calculateCaptureArea();
            m_activityInterface.startAPShare((short) 1888, (short) 992,
                    (short) (rect.left), (short) (rect.top), (short) (rect.right), (short) (rect.bottom),
                    getUserInfo().getUserId(), getUserInfo().getUserName(), getUserInfo().getUserId(), getUserInfo().getUserName());
        }
    }

    @Override
    public void onTimeOutAPShareReq() {
        // The request times out with a reject reply to the requester, the request prompt is hidden
        // and the state reset; the sender is dropped even after teardown.
        LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_ap_share_request_timeout), false);
        if (m_activityInterface != null) {
            m_activityInterface.sendFreeMessage(Define.FreeMSG.CMD_AS_START_RES_REJECT, getAPShareInfo().getRequesterId());
            m_activityInterface.hideAPShareRequest();
            getAPShareInfo().initRequestRecStatus();
        }
        m_apShareSender = null;
    }

    //CaptureScreenServiceListener
    @Override
    public void onStopScreenCapture() {
        // Handles capture ending from the service side; only a live share is cleaned up, with UI
        // changes posted to the main looper as in stopAPShare.
        if (getAPShareInfo().isAPShareSend()) {
            getAPShareInfo().setAPShareSend(false);
            m_apShareSender = null;

            m_activityInterface.stopAPShare(getUserInfo().getUserId(), getUserInfo().getUserName());
            m_activityInterface.moveForeground();

            new Handler(Looper.getMainLooper()).post(() -> {
                if (m_activityInterface != null) {
                    if (!getShareInfo().isAvailableApShare() && !isWebinarParticipant()) {
                        m_activityInterface.setScreenMenuIconVisibility(R.id.apshare, false);
                    }
                    //非共有画面にする
                    if (isWebinarParticipant() && m_activityInterface.isScreenActive(110)) {
                        m_activityInterface.switchAPShareView(false, AppModule.getStrings(R.string.webinar_non_started_ap_share));
                    }
                }
            });
        }
    }

    @Override
    public void onMoveAPShareStopBtn(int x, int y) {
        if (m_activityInterface != null) {
            m_activityInterface.moveAPShareBtn(x, y);
        }
    }

    private boolean isCameraDeviceLock() {
        return m_model.isCameraDeviceLock();
    }

    private void processStartup() {
        // Chooses the start URL from saved preferences. A missing UseService value is first
        // migrated by the model and read again, and if there is no saved index, screen 101 is
        // shown instead.
        String presetState = AppModule.prefReader("URL", "UseService");
        String serviceIndex = AppModule.prefReader("URL", "UrlIndex");

        if (presetState == null) {
            m_model.refactorSaveUrl(serviceIndex);
            if (serviceIndex == null) {
                m_activityInterface.switchScreen(101);
                return;
            }
            presetState = AppModule.prefReader("URL", "UseService");
            serviceIndex = AppModule.prefReader("URL", "UrlIndex");
        }

        // "true" maps to state 0 and "false" to state 2; any other text must be an integer and is
        // used directly, so "1" selects state 1.
        int state = ("true".equals(presetState) || "false".equals(presetState)) ? (Boolean.parseBoolean(presetState) ? 0 : 2) : Integer.parseInt(presetState);

        String url;
        // State 0 uses the preset URL, 1 the entry URL, and 2 the saved URL at the stored index,
        // adjusted by the model when the ENTRY flag is set; any other state shows screen 101.
        switch (state) {
            case 0:
                url = AppModule.getStrings(R.string.url_set_preset_url);
                break;
            case 1:
                url = AppModule.getStrings(R.string.url_set_entry_url);
                break;
            case 2:
                if (serviceIndex == null) {
                    m_activityInterface.switchScreen(101);
                    return;
                }
                url = AppModule.prefReader("URL", serviceIndex);
                if (AppModule.getBool(R.bool.ENTRY)) {
                    m_model.refactorEntryUrl(url);
                }
                break;
            default:
                m_activityInterface.switchScreen(101);
                return;
        }

        // The resolved URL is normalised by the model before screen 102 is shown.
        m_activityInterface.setUrl(m_model.parseUrl(url));
        m_activityInterface.switchScreen(102);
    }

    /*
     * ビデオモードを切り替える（保留中は切り替えない）
     */
    private void changeVideoMode(int selectCallMode) {
        // Video mode is left unchanged while the call is on hold or after teardown, so every
        // caller can use this method without its own checks.
        if (!getCallInfo().isHold() && m_activityInterface != null) {
            m_activityInterface.changeVideoMode(selectCallMode);
        }
    }

    private void cameraDeviceLock() {
        // The lock is kept in the model and shared by all camera setters; isCameraDeviceLock reads
        // the same state.
        m_model.cameraDeviceLock();
    }

    private void cameraDeviceUnlock() {
        m_model.cameraDeviceUnlock();
    }

    private void setCameraOpen(boolean open) {
        m_model.setCameraOpen(open);
    }

    private void setCameraId(String value) {
        m_model.saveCameraId(value);
    }

    private void openCameraForLogin(boolean isRetry) {
        // Opens the camera for a new or restored session. It does nothing while backgrounded, or
        // with the ARPATIO flag while camera init is off. Mode 0 opens the login camera and either
        // restores saved settings when reconnecting or seeds defaults; USB mode reuses a permitted
        // device and starts its preview on the worker thread.
        if ((AppModule.getBool(R.bool.ARPATIO) && !getLoginInfo().isCameraInitOn()) || m_isAppInTheBg) {
            return;
        }

        if (getCameraMode() == 0) {
            // Size and rate start from the clamped saved values.
            Point limitSize = getLimitVideoSize();

            double limitedRate = getLimitedFrameRate();
            //管理ツールの既定値が有効な場合はそちらを使う
            if (getShareInfo().isSettingDefParamValid() && !getLoginInfo().isReConnecting()) {
                // Administrator defaults replace them only on a fresh login, not during reconnect.
                limitSize = m_model.getAdminToolDefVideoSize();
                limitedRate = m_model.getAdminToolDefFrameRate();
            }

            Point pointVideoSize = m_model.checkTargetVideoSize(getVideoSizeList(), limitSize.x, limitSize.y);
            m_model.saveVideoSize(pointVideoSize.x, pointVideoSize.y);
            m_cameraView.setVideoSize(pointVideoSize.x, pointVideoSize.y);
            m_model.saveFrameRate((int) limitedRate);
            m_cameraView.setFrameRate(limitedRate);

            //カメラオープン
            m_cameraView.openCamera(m_model.getCameraIdForLogin(), cameraResult -> {
                switch (cameraResult) {
                    case 0:
                        setCameraOpen(true);
                        m_cameraView.startPreview(isSuccess -> {
                            if (isSuccess == 0) {
                                if (getSettingInfo().isLightOn()) {
                                    setLightMode(true);
                                }

                                // On reconnect, the stored values for the login camera id are
                                // reapplied.
                                if (getLoginInfo().isReConnecting()) {
                                    setWhiteBalance(getSettingInfo().getWhiteBalance(m_model.getCameraIdForLogin()));
                                    setExposure(getSettingInfo().getExposure(m_model.getCameraIdForLogin()));
                                    setZoom(getSettingInfo().getZoom(m_model.getCameraIdForLogin()));
                                } else {
                                    // On a fresh login, every camera id is reset to white balance
                                    // 1, exposure 4, zoom index 0 and freshly queried
                                    // white-balance modes and maximum API zoom, replacing any
                                    // earlier values.
                                    for (String id : getCameraIdList()) {
                                        getSettingInfo().setWhiteBalance(id, 1);
                                        getSettingInfo().setExposure(id, 4);
                                        getSettingInfo().setWhiteBalanceModeMap(id, m_cameraView.getWhiteBalanceModeMap(id));
                                        getSettingInfo().setMaxApiZoomRate(id, m_cameraView.getMaxZoomLevel(id));
                                        getSettingInfo().setZoom(id, 0);
                                    }
                                }

                                m_activityInterface.changeCameraOpen(true, 0);
                            } else if (isSuccess == -1) {
                                cameraClose();
                            }
                        });
                        break;
                    // Results -1 and 4 retry once; a second failure shows the init-failure dialog.
                    // Results 1, 2, 3 and 5 show that dialog at once, and -2 shows the camera
                    // permission message.
                    case -1:
                    case 4:
                        cameraClose();
                        if (isRetry) {
                            cameraOpenFailedForLogin(R.string.camera_err_failed_init);
                        } else {
                            openCameraForLogin(true);
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                        cameraOpenFailedForLogin(R.string.camera_err_failed_init);
                        break;
                    case -2:
                        cameraOpenFailedForLogin(R.string.permission_camera_err);
                        break;
                    case 10:
                        cameraClose();
                        break;
                    default:
                        break;
                }
            });
        } else {
            //USBデバイス接続済でUSB録画設定の場合
            if (m_usbDevice != null && m_usbMonitor.hasPermission(m_usbDevice)) {
                // Requires an adopted device with permission; the worker thread is started first
                // because the preview start is posted to it.
                startWorkerThread(THREAD_USB);

                // A fresh login opens the device from the stored control block unless it is
                // already open, while reconnect relies on the existing open state.
                if (!getLoginInfo().isReConnecting() && !isCameraOpen()) {
                    boolean isOpen = m_uvcCamera.openUsbCamera(m_usbCtrlBlock);
                    setCameraOpen(isOpen);
                }
                if (isCameraOpen()) {
                    Point limitSize = getLimitVideoSize();
                    double limitedRate = getLimitedFrameRate();
                    //管理ツールの既定値が有効な場合はそちらを使う
                    if (getShareInfo().isSettingDefParamValid() && !getLoginInfo().isReConnecting()) {
                        limitSize = m_model.getAdminToolDefVideoSize();
                        limitedRate = m_model.getAdminToolDefFrameRate();
                    }
                    Point pointVideoSize;

                    //320x240の場合はUSBカメラの対応サイズから選ぶ
                    if (limitSize.x == 320 && limitSize.y == 240) {
                        // The same 320 by 240 special case as in onConnectUsbDevice: save the
                        // limit as is and choose from the camera's full list.
                        m_model.saveVideoSize(limitSize.x, limitSize.y);
                        pointVideoSize = m_model.checkTargetVideoSize(m_uvcCamera.getUsbCameraSupportedSize(), limitSize.x, limitSize.y);
                    } else {
                        pointVideoSize = m_model.checkTargetVideoSize(getVideoSizeList(), limitSize.x, limitSize.y);
                        m_model.saveVideoSize(pointVideoSize.x, pointVideoSize.y);
                    }

                    setUsbCameraPreviewSize(pointVideoSize.x, pointVideoSize.y);
                    m_uvcCamera.setUsbCameraFps(limitedRate);
                    m_model.saveFrameRate((int) limitedRate);
                    // Reconnect restores the stored USB zoom; a fresh login resets it to index 0.
                    if (getLoginInfo().isReConnecting()) {
                        setZoom(getSettingInfo().getZoom("usb"));
                    } else {
                        getSettingInfo().setZoom("usb", 0);
                    }
                    m_usbHandler.post(() -> {
                        if (startUsbCameraPreview()) {
                            m_activityInterface.changeCameraOpen(true, 10);
                        } else {
                            m_activityInterface.dispToastForUsb(AppModule.getStrings(R.string.usb_connect_failed));
                            closeUsbCamera();
                        }
                    });
                }
            }
        }
    }

    /*
     * カメラオープン(再開)
     */
    private void openCameraForResume(boolean isRetry) {
        // Reopens the built-in camera on resume with the clamped saved size and a rate passed
        // through checkFrameRateLimited. Results -1 and 3 retry once, then show the init-failure
        // dialog; 1, 2, 4 and 5 show it at once; -2 shows the permission message. Each failure
        // switches to video mode 1.
        Point pointVideoSize = m_model.checkTargetVideoSize(getVideoSizeList(), getLimitVideoSize().x, getLimitVideoSize().y);
        m_cameraView.setVideoSize(pointVideoSize.x, pointVideoSize.y);
        m_model.saveVideoSize(pointVideoSize.x, pointVideoSize.y);

        double limitedRate = getLimitedFrameRate();
        limitedRate = checkFrameRateLimited(limitedRate);
        m_cameraView.setFrameRate(limitedRate);

        //カメラオープン
        m_cameraView.openCamera(getCameraId(), cameraResult -> {
            switch (cameraResult) {
                case 0:
                    setCameraOpen(true);

                    // A successful open dismisses any camera dialog and clears the flag, so a
                    // later failure does not show another dialog.
                    m_activityInterface.dismissCameraDialog();
                    setThroughCameraErrDialog(false);

                    m_cameraView.startPreview(isSuccess -> {
                        if (isSuccess == 0) {
                            if (getSettingInfo().isLightOn()) {
                                setLightMode(true);
                            }

                            m_activityInterface.changeCameraOpen(true, 0);

                            // Settings for every camera id are seeded only where the current id
                            // lacks an entry, as in changeCameraType.
                            if (getSettingInfo().getWhiteBalanceModeMap(getCameraId()) == null) {
                                for (String id : getCameraIdList()) {
                                    getSettingInfo().setWhiteBalanceModeMap(id, m_cameraView.getWhiteBalanceModeMap(id));
                                }
                            }

                            if (getSettingInfo().getWhiteBalance(getCameraId()) == null) {
                                for (String id : getCameraIdList()) {
                                    getSettingInfo().setWhiteBalance(id, 1);
                                }
                            }

                            if (getSettingInfo().getExposure(getCameraId()) == null) {
                                for (String id : getCameraIdList()) {
                                    getSettingInfo().setExposure(id, 4);
                                }
                            }

                            if (getSettingInfo().getMaxApiZoomRate(getCameraId()) == null) {
                                for (String id : getCameraIdList()) {
                                    getSettingInfo().setMaxApiZoomRate(id, m_cameraView.getMaxZoomLevel(id));
                                }
                            }

                            if (getSettingInfo().getZoom(getCameraId()) == null) {
                                for (String id : getCameraIdList()) {
                                    getSettingInfo().setZoom(id, 0);
                                }
                            }
                            setWhiteBalance(getWhiteBalance());
                            setExposure(getExposure());
                            setZoom(getZoom());
                            changeVideoMode(0);
                        } else if (isSuccess == -1) {
                            cameraClose();
                            changeVideoMode(1);
                        }
                    });
                    break;
                case -1:
                case 3:
                    cameraClose();
                    if (isRetry) {
                        //開くことができなかったエラーダイアログを表示
                        cameraOpenFailed(R.string.camera_err_failed_init);
                        changeVideoMode(1);
                    } else {
                        openCameraForResume(true);
                    }
                    break;
                case 1:
                case 2:
                case 4:
                case 5:
                    //開くことができなかったエラーダイアログを表示
                    cameraOpenFailed(R.string.camera_err_failed_init);
                    changeVideoMode(1);
                    break;
                case -2:
                    //開くことができなかったエラーダイアログを表示
                    cameraOpenFailed(R.string.permission_camera_err);
                    changeVideoMode(1);
                    break;
                case 10:
                    cameraClose();
                    break;
                default:
                    break;
            }
        });
    }

    private void cameraOpenFailedForLogin(int id) {
        // The dialog is suppressed during reconnect so a brief camera failure does not interrupt
        // it; the camera is closed either way.
        if (!getLoginInfo().isReConnecting()) {
            m_activityInterface.showCameraDialog(AppModule.getStrings(id));
        }
        cameraClose();
    }

    private void cameraOpenFailed(int id) {
        // The dialog is shown only when the flag is set, and the flag is cleared every time, so at
        // most one dialog appears until something sets it again.
        if (isThroughCameraErrDialog()) {
            m_activityInterface.showCameraDialog(AppModule.getStrings(id));
        }
        setThroughCameraErrDialog(false);
        cameraClose();
    }

    private void cameraClose() {
        // Marks the built-in camera closed and reports mode 0 closed before closing the device;
        // the interface check lets this run after teardown.
        setCameraOpen(false);
        if (m_activityInterface != null) {
            m_activityInterface.changeCameraOpen(false, 0);
        }
        closeCamera();
    }

    private Point getLimitVideoSize() {
        // Clamps each dimension on its own, so aspect ratio is not kept: a saved 1920 by 1080 with
        // limits 1280 by 960 gives 1280 by 960, while 640 by 480 passes unchanged.
        int width = getVideoSizeWidth();
        int height = getVideoSizeHeight();

        if (width > m_model.getLimitedWidth()) {
            width = m_model.getLimitedWidth();
        }
        if (height > m_model.getLimitedHeight()) {
            height = m_model.getLimitedHeight();
        }

        return new Point(width, height);
    }

    private void initUsbMonitor() {
        // The listener is set before the attached-device check so later events reach this
        // controller; an attached camera selects USB mode at startup unless the ARPATIO flag is
        // set.
        m_usbMonitor = new USBMonitor(AppModule.getContext());
        m_usbMonitor.setOnDeviceConnectListener(this);

        if (isConnectUsbDevice() && !AppModule.getBool(R.bool.ARPATIO)) {
            setCameraMode(10);
        }
    }

    private SurfaceTexture getTexture() {
        return m_cameraView.getTexture();
    }

    private boolean isConnectUsbDevice() {
        // A null device list counts as no camera.
        List<UsbDevice> usbDeviceList = m_usbMonitor.getDeviceList();
        if (usbDeviceList == null) {
            return false;
        }

        for (UsbDevice device : usbDeviceList) {
            // クラス239・サブクラス2のデバイスをUSBカメラとみなす
            if (device.getDeviceClass() == 239 && device.getDeviceSubclass() == 2) {
                // The first matching device ends the search; on SDK level 28 the first listed
                // device counts regardless of its class.
                return true;
            } else if (Build.VERSION.SDK_INT == 28) {
                return true;
            }
        }

        return false;
    }

    private boolean startUsbCameraPreview() {
        // Autofocus is turned on when supported and the view's texture is attached before
        // starting; the result is false if the start fails, and otherwise comes from registering
        // this controller as frame callback with argument 3.
        if (m_uvcCamera.isSupportAutoFocus()) {
            m_uvcCamera.setUsbCameraAutoFocus(true);
        }
        m_uvcCamera.setPreviewTexture(getTexture());

        if (!m_uvcCamera.startUsbCameraPreview()) {
            return false;
        }
        return m_uvcCamera.setUsbCameraFrameCallback(this, 3);
    }

    private boolean setUsbCameraPreviewSize(int width, int height) {
        // An unsupported size makes the camera throw IllegalArgumentException; the camera is then
        // closed, video mode 1 selected and false returned.
        try {
            m_uvcCamera.setUsbCameraPreviewSize(width, height);
        } catch (IllegalArgumentException e) {
            closeUsbCamera();
            changeVideoMode(1);
            return false;
        }
        return true;
    }

    private void destroyUsbCamera() {
        // Resets to camera mode 0 before closing, so later lifecycle checks take the built-in
        // path; the monitor is destroyed and nulled as well.
        if (m_uvcCamera != null) {
            setCameraMode(0);

            closeUsbCamera();
            m_uvcCamera.destroyUVCCamera();
            m_uvcCamera = null;
        }

        if (m_usbMonitor != null) {
            m_usbMonitor.destroy();
            m_usbMonitor = null;
        }
    }

    /**
     * Handles the free messages of the share request exchange. A requester gets WAITING and then
     * OK or REJECT, and on OK replies FORCE_START. The requested side answers START_REQ with
     * WAITING, or with REJECT while another request is pending, and starts capture on FORCE_START.
     * STOP_REQ stops a running share and START_REQ_CANCEL drops the pending request.
     */
    private void onReceiveAPShareFreeMessage(int msgId, final String senderId, final String userData) {
        switch (msgId) {
            case Define.FreeMSG.CMD_AS_START_RES_WAITING:
                LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_recv_fm_as_waiting_start_req), false);
                getAPShareInfo().setRequestSendState(msgId, senderId);
                break;
            case Define.FreeMSG.CMD_AS_START_REQ:
                LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_recv_fm_as_start_req, senderId), false);
                if (getAPShareInfo().isAPShareReqReceive()) {
                    m_activityInterface.sendFreeMessage(Define.FreeMSG.CMD_AS_START_RES_REJECT, senderId);
                    return;
                }

                // Each accepted request gets a new sender whose timer triggers onTimeOutAPShareReq
                // if the user does not answer in time.
                m_apShareSender = new APShareSender(this);
                m_apShareSender.startTimer();

                getAPShareInfo().setRequestRecState(msgId, senderId);
                m_activityInterface.sendFreeMessage(Define.FreeMSG.CMD_AS_START_RES_WAITING, senderId);

                new Handler(Looper.getMainLooper()).post(() -> { m_activityInterface.showAPShareRequest(userData); });
                break;
            case Define.FreeMSG.CMD_AS_STOP_REQ:
                LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_recv_fm_as_stop_req, senderId), false);
                if (getAPShareInfo().isAPShareSend()) {
                    stopAPShare();
                }
                break;
            case Define.FreeMSG.CMD_AS_START_RES_OK:
                LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_recv_fm_as_permit_start_req, senderId), false);
                getAPShareInfo().setRequestSendState(msgId, senderId);

                if (m_activityInterface != null) {
                    // The requester replies with FORCE_START to the user who accepted, which
                    // starts the capture service on that side.
                    m_activityInterface.sendFreeMessage(Define.FreeMSG.CMD_AS_FORCE_START, senderId);
                }
                break;
            case Define.FreeMSG.CMD_AS_START_RES_REJECT:
                LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_recv_fm_as_refuse_start_req, senderId), false);
                getAPShareInfo().initRequestSendStatus();

                if (m_activityInterface != null) {
                    m_activityInterface.dispNotification(AppModule.getStrings(R.string.menu_btn_ap_share), AppModule.getStrings(R.string.ap_share_req_rejected, userData), "APShare", -1, 1);
                }
                break;
            case Define.FreeMSG.CMD_AS_FORCE_START:
                LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_recv_fm_as_force_stop_req, senderId), false);
                CaptureScreenService.setCallBack(this);
                m_activityInterface.startAppService(new Intent(AppModule.getContext(), CaptureScreenService.class),CaptureScreenService.class.getName(), true);
                break;
            case Define.FreeMSG.CMD_AS_START_REQ_CANCEL:
                LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_recv_fm_as_start_cancel_req, senderId), false);
                // A cancel is expected only while a request is pending, since the sender is used
                // without a null check.
                m_apShareSender.cancelTimer();
                m_activityInterface.hideAPShareRequest();
                getAPShareInfo().initRequestRecStatus();
                m_apShareSender = null;
                break;
            default:
                break;
        }
    }

    private void stopAPShare() {
        // The send flag is cleared before the sender stops, so callbacks arriving meanwhile see no
        // active share. The core is told right away, and the window and menu updates are posted to
        // the main looper with a null check because they may run after teardown.
        getAPShareInfo().setAPShareSend(false);

        m_apShareSender.stopCapture();
        m_apShareSender = null;

        m_activityInterface.stopAPShare(getUserInfo().getUserId(), getUserInfo().getUserName());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (m_activityInterface != null) {
                m_activityInterface.moveForeground();
                m_activityInterface.hideAPShareStopDialog();

                if (!getShareInfo().isAvailableApShare() && !isWebinarParticipant()) {
                    m_activityInterface.setScreenMenuIconVisibility(R.id.apshare, false);
                }
                if (isWebinarParticipant() && m_activityInterface.isScreenActive(110)){
                    m_activityInterface.switchAPShareView(true, AppModule.getStrings(R.string.webinar_non_started_ap_share));
                }
            }
        });
    }

    private void cancelAPShareReq() {
        // Rejects the pending request by replying REJECT to the requester and clears the request
        // state.
        m_apShareSender.cancelTimer();
        m_activityInterface.sendFreeMessage(Define.FreeMSG.CMD_AS_START_RES_REJECT, getAPShareInfo().getRequesterId());
        getAPShareInfo().initRequestRecStatus();
        m_apShareSender = null;
    }

    private void selfCancelAPShareReq() {
        // Withdraws the pending request without replying, hiding the prompt on the main looper;
        // this is used when the request no longer applies because of ownership or speech changes.
        m_apShareSender.cancelTimer();
        new Handler(Looper.getMainLooper()).post(() -> { m_activityInterface.hideAPShareRequest(); });
        getAPShareInfo().initRequestRecStatus();
        m_apShareSender = null;
    }

    @Override
    public void onDetachUsbDevice(UsbDevice device) {
    }

    /**
     * The thermal callbacks take no action, and neither does onDetachUsbDevice above; detaching is
     * handled through onDisconnectUsbDevice.
     */
    @Override
    public void onThermalStateCritical() {
    }

    @Override
    public void onThermalStateEmergency() {
    }

    @Override
    public void onThermalStateSevere() {
    }

    @Override
    public void onThermalStateShutdown() {
    }
}
