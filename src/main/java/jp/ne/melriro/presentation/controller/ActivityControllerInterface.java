/*
 * Declares the calls a fragment controller makes into its hosting activity: keyboard and popup
 * control, screen switching and closing, network, permission and call-state queries, and delivery
 * of raw video and audio input. BaseFragmentController keeps one as m_acInterface, and the
 * controllers here use it to show or hide popups, switch screens, pass the chosen URL, lock
 * landscape, copy to the clipboard and start other apps.
 */
package jp.ne.melriro.presentation.controller;

import android.content.Intent;
import android.view.View;

public interface ActivityControllerInterface {

    void onChangedFocusState(int focusState);
    void changeKeyBoardState(boolean isShow);
    void hideKeyBoard(View inputTarget);

    boolean isEnter();
    boolean canAPShareRequest(String screenType);
    int getLoginStatus();
    boolean isPermissionEnable(String permissionName);
    boolean isConnectingNetwork();
    boolean isAppInTheBg();
    void showPopupWindow(int screenType, boolean animated);
    void hidePopupWindow(boolean animated);
    void switchScreen(int screenType);
    void switchPopupScreen(int screenType);
    void onBluetoothStateChange(boolean isAvailable);
    void onAudioOutputChange(boolean isSpeakerphone);
    void closeScreen(int screenType, int result);
    void setUrl(String url);
    void setScreenLandscapeLock(boolean isLock);
    void saveCameraId(String id);
    void saveClipboard(String label, String str);
    boolean isPhoneCall();
    boolean isReconnecting();
    boolean isDisconnected();
    void onRestartFromCall(boolean type);
    void setLiveOnCoreZoom(Float zoom);
    void onFailedSetZoom();
    void onFailedSetExposure();
    void onFailedSetWhiteBalance();
    boolean isSupportedSamplingRate();
    int getSamplingRate();
    /**
     * The frame arrives as a byte buffer with its capture width and height and a timestamp; the
     * remaining ints travel with it unchanged in type.
     */
    void onVideoInput(byte[] buf, int bufline, int buf_isbottom, double timeStamp, int scrCaptureWidth, int scrCaptureHeight);
    void onAudioInput(byte[] buf);
    void onAudioInitError(String msg);
    void setScreenMenuIconVisibility(int menuIconMode, boolean isVisibility);
    /**
     * LogListController treats a false result as no app being able to take the intent and shows an
     * alert.
     */
    boolean launchCollaborationApp(Intent intent);
    void stopWebinarFunction();
    String writeLog(int level, String str);
    String getParam(String key);
    boolean setParam(String key, String value);
}
