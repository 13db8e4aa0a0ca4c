/*
 * Runs a Camera2 capture pipeline inside a TextureView: it picks a camera by id, opens it, streams
 * YUV_420_888 frames through an ImageReader, repacks each frame as NV21 and hands it to
 * CameraView.onVideoInput with the frame rate, sensor orientation and lens facing. The required
 * order is init() to build the callbacks, then openCamera(), whose asynchronous onOpened waits for
 * the texture, sets the STARTING state and reports 0, then startPreview(), whose session callback
 * starts the repeating request and sets PREVIEWING. White balance, exposure, zoom and torch edit
 * the one shared request builder and only work while PREVIEWING. closeCamera() releases everything
 * and returns the state to INIT, deferring itself while STARTING.
 */
package jp.ne.melriro.data.devices;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.Define;
import jp.ne.melriro.mobile.Logger;
import jp.ne.melriro.mobile.R;

// TextureView形式カメラのdummy class
public class CameraViewDummy extends TextureView {
    private static final String TAG = "CameraViewDummy";
    /**
     * Upper bound for the working frame size: createCameraPreviewSession refuses anything larger,
     * and makeVideoSizeList admits 1920x1080 even though 1080 is not a multiple of 16.
     */
    private static final int MAX_PREVIEW_WIDTH = 1920;
    private static final int MAX_PREVIEW_HEIGHT = 1080;
    /**
     * Camera lifecycle: INIT until onOpened, STARTING until the preview session is configured,
     * then PREVIEWING; every failure path and closeCamera go back to INIT.
     */
    private static final int CAM_STATE_INIT = -1;
    private static final int CAM_STATE_STARTING = 0;
    private static final int CAM_STATE_PREVIEWING = 1;
    /**
     * Whether the TextureView's SurfaceTexture exists, as reported by the listener built in the
     * constructor.
     */
    private static final int VIEW_STATE_DESTROYED = 0;
    private static final int VIEW_STATE_AVAILABLE = 1;

    private CameraManager m_manager;
    /**
     * Looper thread for CameraDevice state callbacks and for the capture callbacks of every
     * repeating request.
     */
    private Handler m_backgroundHandler = null;
    private HandlerThread m_backgroundThread = null;
    private CameraCaptureSession m_captureSession = null;
    private CameraDevice m_cameraDevice = null;
    /**
     * Default frame size and rate; destroy() restores these same values.
     */
    private int m_width = 320;
    private int m_height = 240;
    /**
     * Only forwarded to onVideoInput with each frame; no capture request is configured from it.
     */
    private double m_frameRate = 5f;
    private CameraDevice.StateCallback m_stateCallback = null;
    private CaptureRequest.Builder m_previewRequestBuilder = null;
    private CaptureRequest m_previewRequest = null;
    private CameraCaptureSession.CaptureCallback m_captureCallback = null;
    private ImageReader m_imageReader = null;
    /**
     * Wraps the TextureView's SurfaceTexture; it is replaced on each preview session and released
     * in closeCamera.
     */
    private Surface m_previewSurface = null;
    /**
     * Single-thread executor for session callbacks on Android P and later, created lazily and shut
     * down in closeCamera.
     */
    private ExecutorService m_sessionExecutor = null;
    private ImageReader.OnImageAvailableListener m_onImageAvailableListener = null;
    /**
     * SENSOR_ORIENTATION of the selected camera, passed along with every frame.
     */
    private int m_orientation = 0;
    private int m_facing = 0;
    private String m_cameraId = null;
    private String[] m_cameraIdList = null;
    private CameraView.OpenCameraCallback m_openCameraCallback = null;
    private CameraView.StartPreviewCallback m_startPreviewCallback = null;
    private Handler m_imageCallbackHandler = null;
    private HandlerThread m_imageCallbackThread = null;
    private CameraView m_cameraView = null;
    private TextureView.SurfaceTextureListener m_textureListener = null;
    /**
     * Volatile because the texture listener writes it on the UI thread while onOpened polls it on
     * the camera background thread.
     */
    private volatile int m_viewState = VIEW_STATE_DESTROYED;
    private int m_camState = CAM_STATE_INIT;
    /**
     * True from the start of openCamera until its result is reported, whether synchronously on
     * failure or from a device callback.
     */
    private boolean m_isCameraOpening = false;

    /**
     * The CameraManager comes from AppModule's context, not the context passed in; the texture
     * listener is registered here so the availability flag is tracked from construction on.
     */
    public CameraViewDummy(Context context, CameraView cameraView) {
        super(context);
        m_cameraView = cameraView;
        m_manager = (CameraManager) AppModule.getContext().getSystemService(Context.CAMERA_SERVICE);
        m_textureListener = new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                LogFileManager.writeLogFile(3, "TextureView has available", false);
                // Setting this releases the polling loop in onOpened, so the camera cannot reach
                // STARTING before the texture exists.
                m_viewState = VIEW_STATE_AVAILABLE;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                LogFileManager.writeLogFile(3, "TextureView was size changed.", false);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                LogFileManager.writeLogFile(3, "TextureView was destroyed.", false);
                m_viewState = VIEW_STATE_DESTROYED;
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                LogFileManager.writeLogFile(3, "TextureView was updated.", false);
            }
        };
        setSurfaceTextureListener(m_textureListener);
    }

    /**
     * Must run before openCamera: openCamera passes m_stateCallback to CameraManager and
     * createImageReader installs m_onImageAvailableListener, and both are null until this builds
     * them (destroy() nulls them again).
     */
    void init() {
        // CameraDeviceのコールバックを生成
        createCameraDeviceCallback();
        // セッションのコールバックを生成
        createCaptureSessionCallback();
        createImageCaptureCallback();
    }

    /**
     * Results through openCameraCb: -1 for wrong state, no usable camera or a startup exception,
     * -2 for a missing permission; on success the code arrives later from the device callbacks as
     * 0 (opened), 10 (disconnected) or the Camera2 error code.
     */
    void openCamera(String cameraId, CameraView.OpenCameraCallback openCameraCb) {
        m_isCameraOpening = true;
        LogFileManager.writeLogFile(2, String.format(
                AppModule.getStrings(R.string.log_cam_init_process_start),
                AppModule.getStrings(R.string.cam_built_in)), false);
        // Only a fully closed camera may be opened again; a call while STARTING or PREVIEWING
        // fails at once with -1.
        if (m_camState != CAM_STATE_INIT) {
            LogFileManager.writeLogFile(3, TAG + " call openCamera camState not STATE_INIT.", false);
            m_isCameraOpening = false;
            openCameraCb.onResult(-1);
            return;
        }
        // Both threads must exist first: setUpCameraOutputs creates the ImageReader on the image
        // callback handler, and openCamera below delivers device callbacks on the background
        // handler.
        startBackgroundThread();
        startImageCallbackThread();
        m_openCameraCallback = openCameraCb;
        // May select a camera other than cameraId when the device has fewer than two cameras;
        // m_cameraId holds the one actually chosen.
        if (setUpCameraOutputs(cameraId) == -1) {
            m_openCameraCallback.onResult(-1);
            m_isCameraOpening = false;
            return;
        }
        try {
            // Asynchronous: the outcome is reported later by m_stateCallback on the background
            // thread, which also clears m_isCameraOpening.
            m_manager.openCamera(m_cameraId, m_stateCallback, m_backgroundHandler);
        } catch (SecurityException se) {
            m_camState = CAM_STATE_INIT;
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_built_in_cam_permission_err), false);
            m_openCameraCallback.onResult(-2);
            m_isCameraOpening = false;
        } catch (Exception e) {
            m_camState = CAM_STATE_INIT;
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_built_in_cam_startup_err, e.getMessage()), false);
            m_openCameraCallback.onResult(-1);
            m_isCameraOpening = false;
        }
    }

    /**
     * Produces a result only while STARTING with an open device and a valid size; otherwise
     * createCameraPreviewSession returns early and startPreviewCb is never called.
     */
    void startPreview(CameraView.StartPreviewCallback startPreviewCb) {
        m_startPreviewCallback = startPreviewCb;
        createCameraPreviewSession();
    }

    void closeCamera() {
        // STARTING lasts from onOpened until the session is configured or fails, so this keeps
        // retrying on the main looper every 50 ms until that transition occurs.
        if (m_camState == CAM_STATE_STARTING) {
            // 初期化中にリリースが呼ばれたら50ミリ秒後リトライ
            new android.os.Handler(Looper.getMainLooper()).postDelayed(this::closeCamera, 50);
        } else {
            if (m_captureSession != null) {
                // The session is closed explicitly only when previewing; in any other state the
                // reference is just dropped before the device closes.
                if (m_camState == CAM_STATE_PREVIEWING) {
                    m_captureSession.close();
                }
                m_captureSession = null;
            }
            if (m_cameraDevice != null) {
                m_cameraDevice.close();
                m_cameraDevice = null;
            }
            if (m_previewSurface != null) {
                m_previewSurface.release();
                m_previewSurface = null;
            }
            // The image callback thread is stopped together with the reader whose listener it
            // runs.
            if (m_imageReader != null) {
                m_imageReader.close();
                m_imageReader = null;
                stopImageCallbackThread();
            }
            // Back to INIT so a later openCamera passes its state check.
            m_camState = CAM_STATE_INIT;
            // The background thread goes only after the device is closed, since the device
            // delivered its callbacks on it.
            stopBackgroundThread();
            if (m_sessionExecutor != null) {
                m_sessionExecutor.shutdown();
                m_sessionExecutor = null;
            }
            LogFileManager.writeLogFile(2, String.format(
                    AppModule.getStrings(R.string.log_cam_release),
                    AppModule.getStrings(R.string.cam_built_in)), false);
        }
    }

    /**
     * Resets settings and drops all callbacks but closes no device, session, reader or thread;
     * those are released by closeCamera. Because the callbacks become null, init() has to run
     * again before the next openCamera.
     */
    void destroy() {
        m_width = 320;
        m_height = 240;
        m_frameRate = 5f;
        m_stateCallback = null;
        m_previewRequestBuilder = null;
        m_previewRequest = null;
        m_captureCallback = null;
        m_onImageAvailableListener = null;
        m_orientation = 0;
        m_facing = 0;
        m_cameraId = null;
        m_cameraIdList = null;
        m_openCameraCallback = null;
        m_startPreviewCallback = null;
    }

    /**
     * Lists the camera's YUV_420_888 output sizes sorted by width, then height, e.g. 640x480,
     * 320x240, 640x360 becomes 320x240, 640x360, 640x480. Returns null when the characteristics,
     * stream map or size array are unavailable.
     */
    List<Point> getSupportedSize(String cameraId) {
        CameraCharacteristics char_;
        StreamConfigurationMap map;
        Size[] outputSizes;
        List<Point> listSizes;
        try {
            char_ = m_manager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_fail_get_camera_device_info), false);
            return null;
        }
        map = char_.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) return null;

        outputSizes = map.getOutputSizes(ImageFormat.YUV_420_888);
        if (outputSizes == null) return null;

        listSizes = new ArrayList<>();
        for (Size s : outputSizes) {
            listSizes.add(new Point(s.getWidth(), s.getHeight()));
        }

        Collections.sort(listSizes, (o1, o2) -> (o1.x - o2.x == 0) ? o1.y - o2.y : o1.x - o2.x);
        return listSizes;
    }

    /**
     * Only stored; the ImageReader and texture buffer pick it up on the next openCamera and
     * startPreview, not on an open camera.
     */
    void setVideoSize(int width, int height) {
        m_width = width;
        m_height = height;
    }

    void setFrameRate(double rate) {
        m_frameRate = rate;
    }

    /**
     * Returns the camera's auto white balance modes minus OFF, WARM_FLUORESCENT and TWILIGHT, in
     * the camera's order, or null if the key is missing or nothing remains after filtering.
     */
    List<Integer> getWhiteBalanceList(String cameraId) {
        CameraCharacteristics char_;
        try {
            char_ = m_manager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_fail_get_camera_device_info), false);
            return null;
        }
        if (char_.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES) == null) {
            return null;
        }
        List<Integer> listSizes = new ArrayList<>();
        for (int mode : char_.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES)) {
            if (mode == CaptureRequest.CONTROL_AWB_MODE_OFF ||
                    mode == CaptureRequest.CONTROL_AWB_MODE_WARM_FLUORESCENT ||
                    mode == CaptureRequest.CONTROL_AWB_MODE_TWILIGHT) {
                continue;
            }
            listSizes.add(mode);
        }
        if (listSizes.size() == 0) return null;
        return listSizes;
    }

    /**
     * Maps each mode to its display string in input order (LinkedHashMap). Modes outside the
     * switch keep the empty string and are skipped; a repeated mode keeps its first position with
     * the same label; null input gives an empty map.
     */
    Map<Integer, String> getWhiteBalanceModeMap(List<Integer> listModes) {
        String strWhiteBalanceMode;
        Map<Integer, String> whiteBalanceModeMap = new LinkedHashMap<>();
        if (listModes == null) {
            return whiteBalanceModeMap;
        }
        for (int mode : listModes) {
            strWhiteBalanceMode = "";
            switch (mode) {
                case CaptureRequest.CONTROL_AWB_MODE_OFF:
                    strWhiteBalanceMode = AppModule.getStrings(R.string.setting_whitebalance_off);
                    break;
                case CaptureRequest.CONTROL_AWB_MODE_AUTO:
                    strWhiteBalanceMode = AppModule.getStrings(R.string.setting_whitebalance_auto);
                    break;
                case  CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT:
                    strWhiteBalanceMode = AppModule.getStrings(R.string.setting_whitebalance_incandescent);
                    break;
                case  CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT:
                    strWhiteBalanceMode = AppModule.getStrings(R.string.setting_whitebalance_fluorescent);
                    break;
                case CaptureRequest.CONTROL_AWB_MODE_WARM_FLUORESCENT:
                    strWhiteBalanceMode = AppModule.getStrings(R.string.setting_whitebalance_warm_fluorescent);
                    break;
                case CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT:
                    strWhiteBalanceMode = AppModule.getStrings(R.string.setting_whitebalance_daylight);
                    break;
                case CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT:
                    strWhiteBalanceMode = AppModule.getStrings(R.string.setting_whitebalance_cloudy);
                    break;
                case CaptureRequest.CONTROL_AWB_MODE_TWILIGHT:
                    strWhiteBalanceMode = AppModule.getStrings(R.string.setting_whitebalance_twilight);
                    break;
                case CaptureRequest.CONTROL_AWB_MODE_SHADE:
                    strWhiteBalanceMode = AppModule.getStrings(R.string.setting_whitebalance_shade);
                    break;
            }
            if (!"".equals(strWhiteBalanceMode)) {
                whiteBalanceModeMap.put(mode, strWhiteBalanceMode);
            }
        }
        return whiteBalanceModeMap;
    }

    /**
     * The value stays in the shared builder, so later exposure, zoom or torch rebuilds keep it.
     * The number in the failure log marks the cause: 1 not previewing, 3 no session, 2 access
     * error.
     */
    boolean setWhiteBalance(int whiteBalanceMode) {
        if (m_camState != CAM_STATE_PREVIEWING) {
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_fail_set_whitebalance, 1), false);
            return false;
        }
        m_previewRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, whiteBalanceMode);
        m_previewRequest = m_previewRequestBuilder.build();
        try {
            if (m_captureSession == null) {
                LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_fail_set_whitebalance, 3), false);
                return false;
            } else {
                m_captureSession.setRepeatingRequest(m_previewRequest, m_captureCallback, m_backgroundHandler);
            }
        } catch (CameraAccessException e) {
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_fail_set_whitebalance, 2), false);
            return false;
        }
        return true;
    }

    /**
     * exposure is an index into Define.EXPOSURE_LIST whose entry is an EV value; dividing by the
     * camera's compensation step gives the step count, truncated toward zero. With a step of 1/2,
     * an entry of 1.5 gives 3 and -0.7 gives -1.4, truncated to -1.
     */
    boolean setExposure(int exposure) {
        if (m_camState != CAM_STATE_PREVIEWING) {
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_fail_set_exposure, 1), false);
            return false;
        }
        CameraCharacteristics cameraCharacteristics;
        float step, value;
        try {
            cameraCharacteristics = m_manager.getCameraCharacteristics(m_cameraId);
            step = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP).floatValue();
            value = Float.parseFloat(Define.EXPOSURE_LIST[exposure]);
        } catch (CameraAccessException e) {
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_fail_get_camera_device_info), false);
            return false;
        }
        m_previewRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, (int) (value / step));
        m_previewRequest = m_previewRequestBuilder.build();
        try {
            if (m_captureSession == null) {
                LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_fail_set_exposure, 3), false);
                return false;
            } else {
                m_captureSession.setRepeatingRequest(m_previewRequest, m_captureCallback, m_backgroundHandler);
            }
        } catch (CameraAccessException e) {
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_fail_set_exposure, 2), false);
            return false;
        }
        return true;
    }

    /**
     * From Android R on, the ratio goes straight into CONTROL_ZOOM_RATIO; on older versions a
     * centred crop of the active array is computed instead. Log codes match setWhiteBalance: 1
     * state, 3 no session, 2 access error.
     */
    boolean setApiZoom(float zoom) {
        if (m_camState != CAM_STATE_PREVIEWING) {
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_fail_set_zoom, 1), false);
            return false;
        }
        CameraCharacteristics char_;
        try {
            char_ = m_manager.getCameraCharacteristics(m_cameraId);
        } catch (CameraAccessException e) {
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_fail_get_camera_device_info), false);
            return false;
        }
        if (LiveOn.isSupportSdk(Build.VERSION_CODES.R)) {
            m_previewRequestBuilder.set(CaptureRequest.CONTROL_ZOOM_RATIO, zoom);
        } else {
            Rect rectZoom = new Rect();
            Rect sensor = char_.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            if (zoom == 1.0f) {
                rectZoom.set(0, 0, sensor.width(), sensor.height());
            } else {
                // Worked case: a 4000x3000 array at origin with zoom 2 gives (2000-1000, 1500-750,
                // 2000+1000, 1500+750) = 1000,750,3000,2250, a 2000x1500 centred crop. width()/2
                // is integer division before the float divide, and left/top are subtracted so
                // coordinates start at the array origin.
                rectZoom.set((int) Math.floor(sensor.centerX() - sensor.width() / 2 / zoom - sensor.left),
                        (int) Math.floor(sensor.centerY() - sensor.height() / 2 / zoom - sensor.top),
                        (int) Math.ceil(sensor.centerX() + sensor.width() / 2 / zoom - sensor.left),
                        (int) Math.ceil(sensor.centerY() + sensor.height() / 2 / zoom - sensor.top));
            }
            m_previewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, rectZoom);
        }
        m_previewRequest = m_previewRequestBuilder.build();
        try {
            if (m_captureSession == null) {
                LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_fail_set_zoom, 3), false);
                return false;
            } else {
                m_captureSession.setRepeatingRequest(m_previewRequest, m_captureCallback, m_backgroundHandler);
            }
        } catch (CameraAccessException e) {
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_fail_set_zoom, 2), false);
            return false;
        }
        return true;
    }

    /**
     * Returns the camera's maximum digital zoom, or null if its characteristics cannot be read or
     * the key is absent.
     */
    Float getMaxZoomLevel(String cameraId) {
        CameraCharacteristics char_ = null;
        try {
            char_ = m_manager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_fail_get_camera_device_info), false);
        }
        if (char_ == null) {
            return null;
        }
        return char_.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
    }

    /**
     * Works only on the selected camera: false before a camera is chosen, for a front-facing lens,
     * when the system lacks a flash feature, or when FLASH_INFO_AVAILABLE is missing or false.
     */
    boolean isSupportTorchMode() {
        if (m_cameraId == null) return false;
        if (getCameraFacing(m_cameraId) == CameraCharacteristics.LENS_FACING_FRONT) {
            return false;
        }
        boolean hasFlash = AppModule.getContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (!hasFlash) {
            return false;
        }
        try {
            CameraCharacteristics char_;
            char_ = m_manager.getCameraCharacteristics(m_cameraId);
            return (char_.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) != null &&
                    char_.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true) ? true : false;
        } catch (CameraAccessException e) {
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_fail_get_camera_device_info), false);
            return false;
        }
    }

    /**
     * AE mode is forced to ON because Camera2 honours FLASH_MODE only when AE is ON or OFF. The
     * one-shot capture carries the flash change, and the repeating request keeps it on every later
     * frame.
     */
    boolean setLightMode(boolean flag) {
        if (!isSupportTorchMode() || m_camState != CAM_STATE_PREVIEWING) {
            return false;
        }
        m_previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        m_previewRequestBuilder.set(CaptureRequest.FLASH_MODE, (flag) ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        m_previewRequest = m_previewRequestBuilder.build();
        try {
            m_captureSession.capture(m_previewRequest, m_captureCallback, m_backgroundHandler);
            m_captureSession.setRepeatingRequest(m_previewRequest, m_captureCallback, m_backgroundHandler);
            LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_built_in_cam_set_light_mode,
                    (flag) ? AppModule.getStrings(R.string.log_value_on) : AppModule.getStrings(R.string.log_value_off)), false);
            return true;
        } catch (CameraAccessException e) {
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_fail_set_light), false);
            return false;
        }
    }

    /**
     * Checks for the literal ids "0" and "1", not for lens facing; an access error is swallowed
     * and yields false.
     */
    boolean hasFrontAndBackCam() {
        String[] cameraIds;
        boolean hasFrontAndBackCam = false;
        try {
            cameraIds = m_manager.getCameraIdList();
            if (Arrays.asList(cameraIds).contains("0") && Arrays.asList(cameraIds).contains("1")) {
                hasFrontAndBackCam = true;
            }
        } catch (CameraAccessException e) {
        }
        return hasFrontAndBackCam;
    }

    /**
     * Same selection rule as setUpCameraOutputs: returns currId when listed, the single id when
     * fewer than two cameras exist, otherwise null. E.g. ids ["0","1"] with "2" give null, and ids
     * ["0"] with "1" give "0".
     */
    String getSupportedCameraId(String currId) {
        String supportId = null;
        try {
            String[] cameraIds = m_manager.getCameraIdList();
            for (String id : cameraIds) {
                if (id.equals(currId) || cameraIds.length < 2) {
                    supportId = id;
                }
            }
        } catch (CameraAccessException e) {
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_fail_get_cam_support_id), false);
            return null;
        }
        return supportId;
    }

    /**
     * Keeps sizes within the bounds whose sides are both multiples of 16, plus an exact 1920x1080,
     * and always includes 320x240. With bounds 1280x720, 800x600 is dropped (600/16 = 37.5) and
     * 1280x720 kept. 320x240 is appended when missing, even if it exceeds the bounds.
     */
    List<Point> makeVideoSizeList(int maxWidth, int maxHeight, String cameraId) {
        List<Point> fullPriviewSizes = getSupportedSize(cameraId);
        if (fullPriviewSizes == null) {
            return null;
        }
        List<Point> returnSizeList = new ArrayList<>();
        boolean isExistQVGA = false;
        for (Point size : fullPriviewSizes) {
            if (size.x > maxWidth || size.y > maxHeight) {
                continue;
            }
            if (size.x == 320 && size.y == 240) {
                isExistQVGA = true;
            }
            // 16の倍数のサイズか1920x1080を許可する
            if (size.x % 16 == 0 && size.y % 16 == 0) {
                returnSizeList.add(size);
            } else if (size.x == MAX_PREVIEW_WIDTH && size.y == MAX_PREVIEW_HEIGHT) {
                returnSizeList.add(size);
            }
        }
        if (!isExistQVGA) {
            returnSizeList.add(new Point(320, 240));
        }
        // Re-sorts because a missing 320x240 was appended at the end of an otherwise ordered list.
        if (returnSizeList.size() > 1) {
            Collections.sort(returnSizeList, (o1, o2) -> (o1.x - o2.x == 0) ? o1.y - o2.y : o1.x - o2.x);
        }
        return returnSizeList;
    }

    String getCameraId() {
        return m_cameraId;
    }

    void setCameraId(String id) {
        m_cameraId = id;
    }

    String[] getCameraIdList() {
        return m_cameraIdList;
    }

    /**
     * Returns the LENS_FACING value, or -1 when it is absent or the camera cannot be queried. An
     * id not in the current list falls back to the selected camera.
     */
    int getCameraFacing(String cameraId) {
        int sensorOrientation = -1;
        try {
            if (!Arrays.asList(m_manager.getCameraIdList()).contains(cameraId)) {
                cameraId = m_cameraId;
            }
            Integer value = m_manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
            sensorOrientation = (value != null) ? value : sensorOrientation;
        } catch (CameraAccessException ignored) {}
        return sensorOrientation;
    }

    /**
     * Closes the camera, restarts only the background thread and stores the new size; the camera
     * must be opened and previewed again for the size to apply.
     */
    void changeVideoSize(int width, int height) {
        closeCamera();
        startBackgroundThread();
        setVideoSize(width, height);
    }

    boolean isCameraOpening() {
        return m_isCameraOpening;
    }

    /**
     * Uses the size current at call time; two buffers suffice because the listener takes only the
     * latest image and closes it after each frame. Listener callbacks run on the image callback
     * thread.
     */
    private void createImageReader() {
        m_imageReader = ImageReader.newInstance(m_width, m_height, ImageFormat.YUV_420_888, 2);
        m_imageReader.setOnImageAvailableListener(m_onImageAvailableListener, m_imageCallbackHandler);
    }

    /**
     * Chooses the camera: ids without LENS_FACING are skipped, and with two or more cameras only
     * the requested id is kept, so a single camera is used whatever id was asked for. Returns 0 on
     * success and -1 when no camera qualifies or the characteristics cannot be read.
     */
    private int setUpCameraOutputs(String cameraId) {
        CameraCharacteristics char_;
        try {
            m_cameraIdList = m_manager.getCameraIdList();
            // Cleared so the null check after the loop can tell whether any camera was selected.
            m_cameraId = null;
            for (String id : m_cameraIdList) {
                char_ = m_manager.getCameraCharacteristics(id);
                Integer facing = char_.get(CameraCharacteristics.LENS_FACING);
                if (facing == null || (!id.equals(cameraId) && m_cameraIdList.length >= 2)) {
                    continue;
                }
                LogFileManager.writeLogFile(3, "camera level : " + char_.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL), false);
                // The reader is created before the orientation check; a camera without
                // SENSOR_ORIENTATION is not selected.
                createImageReader();
                Integer value = char_.get(CameraCharacteristics.SENSOR_ORIENTATION);
                if (value != null) {
                    m_orientation = value;
                    m_cameraId = id;
                    m_cameraView.saveCameraId();
                    m_facing = facing;
                }
            }
            if (m_cameraId == null) {
                LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_built_in_cam_startup_err,
                        AppModule.getStrings(R.string.log_built_in_cam_invalid_cam_id)), false);
                return -1;
            }
        } catch (CameraAccessException e) {
            m_camState = CAM_STATE_INIT;
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_built_in_cam_startup_err, e.getMessage()), false);
            return -1;
        }
        return 0;
    }

    /**
     * Idempotent: a thread is created only when neither the handler nor the thread exists.
     */
    private void startBackgroundThread() {
        if (m_backgroundHandler == null && m_backgroundThread == null) {
            m_backgroundThread = new HandlerThread("CameraBackground");
            m_backgroundThread.start();
            m_backgroundHandler = new Handler(m_backgroundThread.getLooper());
        }
    }

    private void stopBackgroundThread() {
        if (m_backgroundHandler != null) {
            if (m_backgroundThread != null && m_backgroundThread.isAlive()) {
                // quitSafely lets already queued messages run first; the join waits at most five
                // seconds before the fields are cleared.
                m_backgroundThread.quitSafely();
                try {
                    m_backgroundThread.join(5000L);
                    m_backgroundThread = null;
                    m_backgroundHandler = null;
                } catch (InterruptedException e) {
                    Logger.e(TAG, "stopBackgroundThread " + e.getMessage());
                }
            }
        }
    }

    private void startImageCallbackThread() {
        if (m_imageCallbackHandler == null && m_imageCallbackThread == null) {
            m_imageCallbackThread = new HandlerThread("imageCallback");
            m_imageCallbackThread.start();
            m_imageCallbackHandler = new Handler(m_imageCallbackThread.getLooper());
        }
    }

    private void stopImageCallbackThread() {
        if (m_imageCallbackHandler != null) {
            if (m_imageCallbackThread != null && m_imageCallbackThread.isAlive()) {
                // Quitting the handler's looper ends the thread's loop so the join below can
                // return.
                m_imageCallbackHandler.getLooper().quitSafely();
                try {
                    m_imageCallbackThread.join(5000L);
                } catch (InterruptedException e) {
                    Logger.e(TAG, "imageCallbackThread " + e.getMessage());
                }
                m_imageCallbackThread = null;
                m_imageCallbackHandler = null;
            }
        }
    }

    // オープン済みのカメラでプレビューセッションを作成
    private void createCameraPreviewSession() {
        // Rejects oversized frames or a missing reader; dropping STARTING back to INIT keeps
        // closeCamera from retrying indefinitely, and no preview callback is made.
        if (m_width > MAX_PREVIEW_WIDTH || m_height > MAX_PREVIEW_HEIGHT || m_imageReader == null) {
            if (m_camState == CAM_STATE_STARTING) {
                m_camState = CAM_STATE_INIT;
            }
            return;
        }

        // Non-null here because onOpened waits for VIEW_STATE_AVAILABLE before the state can
        // become STARTING.
        SurfaceTexture texture = this.getSurfaceTexture();
        texture.setDefaultBufferSize(m_width, m_height);
        // A surface from a previous session is released before a new one wraps the same texture.
        if (m_previewSurface != null) {
            m_previewSurface.release();
        }
        m_previewSurface = new Surface(texture);
        Surface imageSurface = m_imageReader.getSurface();
        try {
            // Checked after the surfaces are built; a camera that is not STARTING or already
            // closed returns without a callback.
            if (m_camState != CAM_STATE_STARTING) {
                return;
            }
            if (m_cameraDevice == null) {
                return;
            }
            m_previewRequestBuilder = m_cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // 画像が順次送り込まれる出力先Surfaceを設定
            m_previewRequestBuilder.addTarget(imageSurface);
            // From Android P the session holds just the reader output and calls back on the
            // single-thread executor; earlier versions list both surfaces and pass a null handler,
            // so callbacks use the calling thread's looper.
            if (LiveOn.isSupportSdk(Build.VERSION_CODES.P)) {
                List<OutputConfiguration> outputConfigurations = new ArrayList<>();
                outputConfigurations.add(new OutputConfiguration(imageSurface));
                if (m_sessionExecutor == null) {
                    m_sessionExecutor = Executors.newSingleThreadExecutor();
                }
                // Session type 0 is SessionConfiguration.SESSION_REGULAR.
                SessionConfiguration config = new SessionConfiguration(0, outputConfigurations, m_sessionExecutor, createCameraSessionCallback());
                m_cameraDevice.createCaptureSession(config);
            } else {
                m_cameraDevice.createCaptureSession(Arrays.asList(m_previewSurface, imageSurface), createCameraSessionCallback(), null);
            }
        } catch (CameraAccessException e) {
            Logger.e(TAG, "createCameraPreviewSession " + e.getMessage());
            // A failure to create the session returns to INIT and reports -1 through the preview
            // callback.
            m_camState = CAM_STATE_INIT;
            m_startPreviewCallback.onResult(-1);
        }
    }

    /**
     * A new callback object is built for every session attempt.
     */
    private CameraCaptureSession.StateCallback createCameraSessionCallback() {
        CameraCaptureSession.StateCallback cb = new CameraCaptureSession.StateCallback() {

            @Override
            public void onConfigured(CameraCaptureSession session) {
                // If the device has already been closed, nothing is stored and the preview
                // callback is not called.
                if (null == m_cameraDevice) {
                    return;
                }

                LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_built_in_cam_session_configured), false);
                // セッションキャプチャーセッションの保存
                m_captureSession = session;

                try {
                    // 自動フォーカス
                    CameraCharacteristics char_ = m_manager.getCameraCharacteristics(m_cameraId);
                    int[] modes = char_.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);

                    // Continuous-picture autofocus is set only when the camera lists it; otherwise
                    // the preview template's default stays.
                    if (modes != null) {
                        for (int mode : modes) {
                            if (mode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE) {
                                m_previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                break;
                            }
                        }
                    }

                    m_previewRequest = m_previewRequestBuilder.build();

                    // プレビューを表示(繰り返し要求）
                    m_captureSession.setRepeatingRequest(m_previewRequest, m_captureCallback, m_backgroundHandler);
                    LogFileManager.writeLogFile(2, String.format(
                            AppModule.getStrings(R.string.log_cam_start_preview),
                            AppModule.getStrings(R.string.cam_built_in)), false);
                    // Set only after the repeating request starts, which enables the setters and
                    // lets closeCamera close the session.
                    m_camState = CAM_STATE_PREVIEWING;
                    m_startPreviewCallback.onResult(0);
                    LogFileManager.writeLogFile(2, String.format(
                            AppModule.getStrings(R.string.log_cam_init_process_end),
                            AppModule.getStrings(R.string.cam_built_in)), false);
                } catch (CameraAccessException e) {
                    m_camState = CAM_STATE_INIT;
                    LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_built_in_cam_preview_setting_failed), false);
                    m_startPreviewCallback.onResult(-1);
                }
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession session) {
                // Configuration failure returns to INIT and reports -1.
                m_camState = CAM_STATE_INIT;
                LogFileManager.writeLogFile(0,
                        AppModule.getStrings(R.string.log_built_in_cam_failed_session_configured), false);
                m_startPreviewCallback.onResult(-1);
            }
        };

        return cb;
    }

    // カメラデバイスのコールバックを用意
    private void createCameraDeviceCallback() {
        // These callbacks run on the background thread given to openCamera.
        m_stateCallback = new CameraDevice.StateCallback() {
            @Override
            public void onOpened(CameraDevice cameraDevice) {
                m_cameraDevice = cameraDevice;
                // TextureViewが利用可能になるまで待機
                while (m_viewState != VIEW_STATE_AVAILABLE) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        Logger.e(TAG, "createCameraDeviceCallback thread err.");
                    }
                }
                // STARTING is what createCameraPreviewSession requires, so startPreview only
                // proceeds after this point.
                m_camState = CAM_STATE_STARTING;
                LogFileManager.writeLogFile(2,
                        AppModule.getStrings(R.string.log_built_in_cam_success_startup), false);
                m_openCameraCallback.onResult(0);
                m_isCameraOpening = false;
            }

            @Override
            public void onDisconnected(CameraDevice cameraDevice) {
                // Reported through the open callback with code 10, even if the camera had already
                // opened successfully.
                m_camState = CAM_STATE_INIT;
                cameraDevice.close();
                m_cameraDevice = null;
                LogFileManager.writeLogFile(0,
                        AppModule.getStrings(R.string.log_built_in_cam_disconnected), false);
                m_openCameraCallback.onResult(10);
                m_isCameraOpening = false;
            }

            @Override
            public void onError(CameraDevice cameraDevice, int error) {
                // The Camera2 error code, a small positive number, is passed through unchanged, so
                // it differs from the -1 and -2 startup failures and the 10 of a disconnection.
                cameraDevice.close();
                m_cameraDevice = null;
                m_camState = CAM_STATE_INIT;

                LogFileManager.writeLogFile(0,
                        AppModule.getStrings(R.string.log_built_in_cam_open_err, error), false);
                m_openCameraCallback.onResult(error);
                m_isCameraOpening = false;
            }
        };
    }

    private void createCaptureSessionCallback() {
        // The methods only call super; this object goes with every repeating request and the
        // one-shot torch capture.
        m_captureCallback = new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
                super.onCaptureStarted(session, request, timestamp, frameNumber);
            }

            @Override
            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                super.onCaptureCompleted(session, request, result);
            }

            @Override
            public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                super.onCaptureFailed(session, request, failure);
            }
        };
    }

    private void createImageCaptureCallback() {
        // acquireLatestImage discards older queued frames and returns null when none are ready.
        // Closing the image after onVideoInput returns its buffer so the two-image reader can take
        // new frames.
        m_onImageAvailableListener = reader -> {
            if (reader != null) {
                Image image = null;
                image = reader.acquireLatestImage();

                if (image != null) {
                    int w = image.getWidth(),
                            h = image.getHeight();

                    // The converter nulls entries in the array it is given, so it works on this
                    // copy.
                    Image.Plane[] tmps = image.getPlanes().clone();

                    byte[] tmp = convertYUV420888ToNV21(tmps, w, h);

                    m_cameraView.onVideoInput(tmp, w, h, m_frameRate, m_orientation, m_facing);
                    image.close();
                }
            }
        };
    }

    /**
     * Builds NV21: the Y plane with row padding removed, then interleaved V and U bytes.
     * YUV_420_888 counts 12 bits per pixel, so 320x240 gives 115200 bytes: 76800 of Y and 38400 of
     * VU.
     */
    private byte[] convertYUV420888ToNV21(Image.Plane[] planes, int width, int height) {
        byte[] data;
        ByteBuffer yBuffer;
        byte[] yArray;
        ByteBuffer uBuffer;
        byte[] uArray;
        ByteBuffer vBuffer;
        byte[] vArray;
        byte[] uArray2;
        byte[] vArray2;

        int rowStride = planes[0].getRowStride();

        int pos = 0;
        int uvPixelStride = planes[1].getPixelStride();
        int uvRowStride = planes[1].getRowStride();

        yBuffer = planes[0].getBuffer();
        yArray = new byte[yBuffer.capacity()];
        yBuffer.get(yArray);
        ((Buffer) yBuffer).clear();
        planes[0] = null;

        uBuffer = planes[1].getBuffer();
        uArray = new byte[uBuffer.capacity()];
        uBuffer.get(uArray);
        ((Buffer) uBuffer).clear();
        planes[1] = null;

        vBuffer = planes[2].getBuffer();
        vArray = new byte[vBuffer.capacity()];
        vBuffer.get(vArray);
        ((Buffer) vBuffer).clear();
        planes[2] = null;

        // The bit count makes the buffer 1.5 bytes per pixel: a full Y plane plus quarter-size V
        // and U planes.
        int pxBit = ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888);
        int imageSize = width * height * pxBit / 8;
        data = new byte[imageSize];

        //Copy Y
        for (int row = 0, yPos = 0; row < height; row++) {
            // Copies width bytes from each row and then jumps by the row stride, dropping any
            // padding at row ends.
            System.arraycopy(yArray, yPos, data, pos, width);

            yPos += rowStride;
            pos += width;
        }

        // U, Vをそれぞれ詰めて取り出す
        uArray2 = new byte[width * height / 4];
        vArray2 = new byte[width * height / 4];

        // The parameter names of changeUV2VU fit the V call; the U call reuses them with the U
        // arrays.
        changeUV2VU(height, width, 0, uvPixelStride, uvRowStride, vArray2, vArray);
        changeUV2VU(height, width, 0, uvPixelStride, uvRowStride, uArray2, uArray);

        // V, Uの順に交互に格納(NV21)
        for (int i = 0; i < width * height / 4; i++) {
            data[pos++] = vArray2[i];
            data[pos++] = uArray2[i];
        }
        return data;
    }

    /**
     * Packs one chroma plane densely: takes width/2 samples per row spaced uvPixelStride apart for
     * height/2 rows, then adds the row stride minus the bytes already advanced. Width 640 with
     * pixel stride 2 and row stride 704 advances 640 per row and adds 64. The formula assumes
     * pixel stride 1 or 2.
     */
    private void changeUV2VU(int height, int width, int rowOffset4, int uvPixelStride, int uvRowStride, byte[] vArray2, byte[] vArray) {
        int vPosSrc = rowOffset4;
        int n = 0;
        for (int i = 0; i < height / 2; i++) {
            for (int j = 0; j < width / 2; j++) {
                vArray2[n] = vArray[vPosSrc];
                vPosSrc += uvPixelStride;
                n++;
            }
            vPosSrc += uvRowStride - (uvPixelStride == 2 ? width : width / 2);
        }
    }
}
