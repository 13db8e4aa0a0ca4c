/*
 * Holds the received desktop dimensions, display rectangle, Wi-Fi flag and first-show flag for app
 * sharing. The constructor validates the size and chooses the initial show-rect mode from it; the
 * setters can change these values later.
 */
package jp.ne.melriro.data.entities;

import android.graphics.Rect;

import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.R;

/**
 * アプリ共有受信データ.
 */
public class APShareRecInfo {

    /** 受信画面サイズ(幅). */
    private short m_deskTopWidth;
    /** 受信画面サイズ(高さ). */
    private short m_deskTopHeight;
    /** 表示領域. */
    private Rect m_applicationRect = null;

    /** WiFi接続. */
    private boolean m_isWiFi = true;

    /** 画面指定. */
    private int m_showRectMode;

    /** 初回表示フラグ. */
    private boolean m_isFirstShow;
    /**
     * コンストラクタ.
     *
     */
    public APShareRecInfo(short width, short height, Rect rect, boolean isWiFi) throws Exception {
        // Either dimension over the limit throws: 4096x2160 is rejected, while 3840x2160 passes.
        if (width > 3840 || height > 2160) {
            throw new Exception(AppModule.getStrings(R.string.log_as_desktop_resolution_too_large, width, height));
        }
        // Both dimensions must fit for mode -1; 1920x1080 gets -1, while 2560x1440 is logged and
        // gets mode 3.
        if (width <= 1920 && height <= 1200) {
            m_showRectMode = -1;
        } else {
            LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_as_low_quality_mode, width, height), false);
            m_showRectMode = 3;
        }

        // Stored as short; the getters widen to int.
        m_deskTopWidth = width;
        m_deskTopHeight = height;
        m_isFirstShow = true;
        m_applicationRect = rect;
        m_isWiFi = isWiFi;
    }

    /**
     * 表示矩形種別の指定を設定する.
     */
    public void setShowRectMode(int showRectMode) {
        // Replaces the mode the constructor chose from the desktop size.
        m_showRectMode = showRectMode;
    }

    /**
     * 表示矩形種別の指定を取得する.
     */
    public int getShowRectMode() {
        return m_showRectMode;
    }

    public int getDeskTopWidth() { return m_deskTopWidth; }
    public int getDeskTopHeight() { return m_deskTopHeight; }

    public void setApplicationRect(Rect rect) {
        m_applicationRect = rect;
    }
    public Rect getApplicationRect() { return m_applicationRect; }

    public void setIsWiFi(boolean isWiFi){
        m_isWiFi = isWiFi;
    }
    public boolean isWiFi(){
        return m_isWiFi;
    }

    /**
     * 初回表示かのフラグを設定する.
     */
    public void setFirstShow(boolean isFirstShow){
        m_isFirstShow = isFirstShow;
    }

    /**
     * 初回表示かのフラグを取得する.
     */
    public boolean isFirstShow(){
        return m_isFirstShow;
    }

    /**
     * m_applicationRectの解放.
     */
    public void destroy() {
        // After this, getApplicationRect returns null until setApplicationRect is called again.
        m_applicationRect = null;
    }
}
