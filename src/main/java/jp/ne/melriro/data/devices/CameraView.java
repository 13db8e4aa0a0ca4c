/*
 * A TextureView that forwards almost every camera operation to a CameraViewDummy created in its
 * constructor, and passes results and frames up to an ActivityControllerInterface. Most public
 * methods return the helper's result unchanged. The white-balance, exposure and zoom setters
 * additionally notify the controller when the helper reports failure. The helper calls the
 * package-private onVideoInput and saveCameraId to push frames and the current camera id back
 * through this view to the controller.
 */
package jp.ne.melriro.data.devices;

import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Map;

import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.Logger;
import jp.ne.melriro.presentation.controller.ActivityControllerInterface;

/**
 * カメラからの入力画像のTextureのためのView
 */
public class CameraView extends TextureView {
    private static final String TAG = "CameraView";
    /**
     * Receives setter-failure notifications, relayed video frames and the camera id to save.
     */
    private ActivityControllerInterface m_acInterface;
    /**
     * CAMERA_ACCESS_ERROR and CONFIGURE_FAILED share the value -1, so callers comparing raw codes
     * cannot tell them apart.
     */
    public static final int CAMERA_ACCESS_ERROR = -1;
    public static final int CAMERA_DISCONNECT = 10;
    public static final int CAMERA_PERMISSION_DENY = -2;

    public static final int SUCCESS = 0;
    public static final int CONFIGURE_FAILED = -1;

    /**
     * Public field that does the actual camera work; it is built once per view and receives this
     * view as a constructor argument.
     */
    public CameraViewDummy m_dummy;

    public CameraView(ActivityControllerInterface acInterface) {
        // Both the view and its helper are built from AppModule's context, not from one passed in
        // by the caller.
        super(AppModule.getContext());
        m_acInterface = acInterface;

        m_dummy = new CameraViewDummy(AppModule.getContext(), this);
        // The helper is given 1x1 layout parameters.
        m_dummy.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
    }

    public void init() {
        m_dummy.init();
    }

    public void destroy() {
        m_dummy.destroy();
    }

    public boolean isSupportTorchMode() {
        return m_dummy.isSupportTorchMode();
    }

    public boolean setLightMode(boolean useLight) {
        return m_dummy.setLightMode(useLight);
    }

    public void setVideoSize(int width, int height) {
        m_dummy.setVideoSize(width, height);
    }

    public void setFrameRate(double fps) {
        m_dummy.setFrameRate(fps);
    }

    public boolean setWhiteBalance(int whiteBalance) {
        // A false result from the helper triggers onFailedSetWhiteBalance before returning false;
        // exposure and zoom below follow the same pattern.
        if (!m_dummy.setWhiteBalance(whiteBalance)) {
            m_acInterface.onFailedSetWhiteBalance();
            return false;
        }
        return true;
    }

    public boolean setExposure(int exposure) {
        if (!m_dummy.setExposure(exposure)) {
            m_acInterface.onFailedSetExposure();
            return false;
        }
        return true;
    }

    public boolean setApiZoom(float zoom) {
        if (!m_dummy.setApiZoom(zoom)) {
            m_acInterface.onFailedSetZoom();
            return false;
        }
        return true;
    }

    public void openCamera(String cameraId, OpenCameraCallback callback) {
        // The outcome is delivered through the callback rather than as a return value.
        m_dummy.openCamera(cameraId, callback);
    }

    public void startPreview(StartPreviewCallback callback) {
        m_dummy.startPreview(callback);
    }

    public void closeCamera() {
        m_dummy.closeCamera();
    }

    public boolean hasFrontAndBackCam() {
        return m_dummy.hasFrontAndBackCam();
    }

    public List<Point> makeVideoSizeList(int requestWidth, int requestHeight, String cameraId) {
        // The requested size and camera id are passed through unchanged; the list comes straight
        // from the helper.
        return m_dummy.makeVideoSizeList(requestWidth, requestHeight, cameraId);
    }

    public List<Point> getSupportedSize(String cameraId) {
        return m_dummy.getSupportedSize(cameraId);
    }

    public String getSupportedCameraId(String requestedCameraId) {
        return m_dummy.getSupportedCameraId(requestedCameraId);
    }

    public List<Integer> getWhiteBalanceList(String cameraId) {
        return m_dummy.getWhiteBalanceList(cameraId);
    }

    public Map<Integer, String> getWhiteBalanceModeMap(String cameraId) {
        // Builds the white-balance list for the camera first, then asks the helper to map that
        // list rather than the camera id.
        return m_dummy.getWhiteBalanceModeMap(getWhiteBalanceList(cameraId));
    }

    public Float getMaxZoomLevel(String cameraId){
        return m_dummy.getMaxZoomLevel(cameraId);
    }

    public SurfaceTexture getTexture() {
        // Logs every call before returning the helper's surface texture.
        Logger.d(TAG, "call getTexture");
        return m_dummy.getSurfaceTexture();
    }

    public String getCameraId() {
        return m_dummy.getCameraId();
    }

    public void setCameraId(String cameraId) {
        m_dummy.setCameraId(cameraId);
    }

    public int getCameraFacing(String cameraId) {
        return m_dummy.getCameraFacing(cameraId);
    }

    public void changeVideoSize(int width, int height) {
        m_dummy.changeVideoSize(width, height);
    }

    public String[] getCameraIdList() {
        return m_dummy.getCameraIdList();
    }

    public boolean isCameraOpening() {
        return m_dummy.isCameraOpening();
    }

    /**
     * ビデオ画像入力を中継する.
     *
     * @param videoData ビデオ画像データ.
     * @param width     画像幅.
     * @param height    画像高さ.
     * @param timestamp タイムスタンプ.
     * @param key       キー.
     * @param rotation  回転角度
     */
    void onVideoInput(byte[] videoData, int width, int height, double timestamp, int key, int rotation) {
        // Frame data and metadata are passed to the controller unchanged, with no copy or
        // conversion here.
        m_acInterface.onVideoInput(videoData, width, height, timestamp, key, rotation);
    }

    void saveCameraId() {
        // Reads the current id from the helper at call time, so it reflects any earlier
        // setCameraId.
        m_acInterface.saveCameraId(m_dummy.getCameraId());
    }

    /**
     * カメラ設定時コールバック
     */
    public interface OpenCameraCallback {
        void onResult(int result);
    }

    /**
     * プレビュー開始コールバック
     */
    public interface StartPreviewCallback {
        void onResult(int result);
    }
}
