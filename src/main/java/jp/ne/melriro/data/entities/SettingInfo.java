/*
 * Keeps camera and view settings. The self-view and remote-view flags are read from the "Pref"
 * preferences in the constructor, and true is written back when a key is absent. The light flag
 * and the per-camera maps live only in memory. Each map is keyed by a camera id string, and its
 * getter returns null for an id that was never stored. The setters change memory only and write
 * nothing to preferences.
 */
package jp.ne.melriro.data.entities;

import java.util.HashMap;
import java.util.Map;

import jp.ne.melriro.mobile.AppModule;

public class SettingInfo {

    private static final String TAG = "SettingInfo";

    // カメラ関連
    private boolean m_isSelfViewOn;
    private boolean m_isRemoteViewOn;
    private boolean m_isLightOn;
    private HashMap<String, Integer> m_zoom;
    private HashMap<String, Integer> m_exposure;
    private HashMap<String, Integer> m_whiteBalance;
    private HashMap<String, Float> m_maxApiZoomRate;
    private HashMap<String, Map<Integer, String>> m_whiteBalanceModeMap;// camera_idとホワイトバランスと文字列の対応表

    /**
     * コンストラクタ。<br>
     * 自映像・相手映像の表示設定をプリファレンスから読み込む。
     */
    public SettingInfo() {
        // A null read means the key is absent, so the default true is both used and saved, and
        // later reads find a value.
        final String enStr = AppModule.prefReader("Pref", "camera");
        if (enStr == null) {
            m_isSelfViewOn = true;
            AppModule.prefWriter("Pref", "camera", String.valueOf(true));
        } else {
            // Boolean.valueOf gives true only for "true" in any letter case, so any other stored
            // text, such as "yes", gives false.
            m_isSelfViewOn = Boolean.valueOf(enStr);
        }

        final String rxStr = AppModule.prefReader("Pref", "video");
        if (rxStr == null) {
            m_isRemoteViewOn = true;
            AppModule.prefWriter("Pref", "video", String.valueOf(true));
        } else {
            m_isRemoteViewOn = Boolean.valueOf(rxStr);
        }
        // The maps are created here and never replaced, so the getters and setters need no null
        // check on the maps themselves.
        m_whiteBalanceModeMap = new HashMap<String, Map<Integer, String>>();
        m_maxApiZoomRate = new HashMap<String, Float>();
        m_whiteBalance = new HashMap<String, Integer>();
        m_exposure = new HashMap<String, Integer>();
        m_zoom = new HashMap<String, Integer>();
    }

    public boolean isSelfViewOn() {
        return m_isSelfViewOn;
    }

    public void setSelfViewOn(boolean value) {
        m_isSelfViewOn = value;
    }

    public boolean isRemoteViewOn() {
        return m_isRemoteViewOn;
    }

    public void setRemoteViewOn(boolean value) {
        m_isRemoteViewOn = value;
    }

    public boolean isLightOn() {
        return m_isLightOn;
    }

    public void setLightOn(boolean value) {
        m_isLightOn = value;
    }

    /**
     * Only the light flag is cleared; the two view flags and every per-camera map survive logout.
     */
    public void resetForLogout() {
        m_isLightOn = false;
    }

    /**
     * 開放するリソースは無い。
     */
    public void destroy() {
    }

    // カメラ関連
    /*
     * ホワイトバランス取得用
     */
    public Integer getWhiteBalance(String camera_id) {
        // Returns null for a camera_id with no saved value, and unboxing that null into an int
        // throws NullPointerException.
        return m_whiteBalance.get(camera_id);
    }

    /*
     * ホワイトバランス保存用
     */
    public void setWhiteBalance(String camera_id, int whiteBalance) {
        m_whiteBalance.put(camera_id, whiteBalance);
    }

    /*
     * 露出取得用
     */
    public Integer getExposure(String camera_id) {
        return m_exposure.get(camera_id);
    }

    /*
     * ズーム取得用
     */
    public Integer getZoom(String camera_id) {
        return m_zoom.get(camera_id);
    }

    /*
     * 露出保存用
     */
    public void setExposure(String camera_id, int exposure) {
        m_exposure.put(camera_id, exposure);
    }

    /*
     * ホワイトバランスと文字列の対応表
     */
    public void setWhiteBalanceModeMap(String camera_id, Map<Integer, String> supportedWhiteBalance) {
        // Replaces any map stored earlier for the same camera_id.
        m_whiteBalanceModeMap.put(camera_id, supportedWhiteBalance);
    }

    /*
     * ホワイトバランスと文字列の対応表取得用
     */
    public Map<Integer, String> getWhiteBalanceModeMap(String camera_id) {
        return m_whiteBalanceModeMap.get(camera_id);
    }

    /*
     * 最大ズーム値取得用
     */
    public Float getMaxApiZoomRate(String camera_id) {
        return m_maxApiZoomRate.get(camera_id);
    }

    /*
     * 最大ズーム値保存用
     */
    public void setMaxApiZoomRate(String camera_id, Float zoomRate) {
        m_maxApiZoomRate.put(camera_id, zoomRate);
    }

    /*
     * ズーム保存用
     */
    public void setZoom(String camera_id, int zoom) {
        m_zoom.put(camera_id, zoom);
    }
}
