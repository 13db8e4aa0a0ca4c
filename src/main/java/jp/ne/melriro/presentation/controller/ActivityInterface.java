/*
 * Declares a wider activity contract that covers receiver and service registration, camera
 * dialogs, updates to settings cells keyed by a prefix string, toasts and notifications, frame and
 * share commands, and floating-button placement. It repeats many methods of
 * ActivityControllerInterface with the same signatures, such as the popup, screen, keyboard, URL,
 * log and parameter calls. Methods are grouped only loosely by order, and nothing here fixes a
 * required call order beyond the register and unregister pair.
 */
package jp.ne.melriro.presentation.controller;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.View;

import java.util.Map;

public interface ActivityInterface {

    /**
     * Pairs with unregisterAppReceiver, which takes the receiver instance to remove, so a caller
     * must keep the instance it registered.
     */
    void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter);
    void unregisterAppReceiver(BroadcastReceiver receiver);
    /**
     * The service is named by className as well as the intent, and the boolean picks foreground
     * start; stopAppService takes the same intent and class name.
     */
    void startAppService(Intent intent, String className, boolean isForeground);
    void stopAppService(Intent intent, String className);
    void changeKeyBoardState(boolean isShow);
    void hideKeyBoard(View inputTarget);
    boolean isPermissionEnable(String permissionName);
    boolean isMeSupportFunc(String funcName);
    boolean isConnectingNetwork();
    boolean isScreenActive(int screenType);
    String getSupportedCameraId(String facing);
    int getLoginStatus();
    void showPopupWindow(int screenType, boolean animated);
    void hidePopupWindow(boolean animated);
    void switchScreen(int screenType);
    void switchPopupScreen(int screenType);
    void closeScreen(int screenType, int result);
    void dismissCameraDialog();
    void showCameraDialog(String id);
    void changeCameraOpen(boolean result, int reason);
    /**
     * Both changeCellItems overloads address a cell by keyPrefix: one sets visibility, colour and
     * text flags, the other replaces its string.
     */
    void changeCellClickable(String keyPrefix, boolean clickable);
    void changeCellItems(String keyPrefix, boolean isVisible, boolean isColor, boolean isText);
    void changeCellItems(String keyPrefix, String string);
    void lockOpMenuItem(String keyPrefix);
    void unlockOpMenuItem(String keyPrefix);
    void hideInfoDialog();
    void setUrl(String url);
    void setScreenLandscapeLock(boolean isLock);
    void sendFreeMessage(int type, String data);
    /**
     * Sizes here are Java shorts, so anything above 32767 must be narrowed by the caller before
     * the call.
     */
    boolean sendKeyFrame(short width, short height, short scrWidth, short scrHeight);
    boolean sendChangeSize(short width, short height, short scrWidth, short scrHeight);
    /**
     * The rectangle data is passed as a byte array with its own length rectLen, which is given
     * separately from the array.
     */
    boolean sendShowRect(short width, short height, short xpos, short ypos, int rectLen, byte[] mesRect);
    void moveBackground();
    void onCameraOff();
    void changeVideoMode(int mode);
    void moveForeground();
    void hideAPShareRequest();
    void showAPShareRequest(String multiCastIp);
    void restartAPShare();
    void sendAPShareCommand(int cmdId, String requestId);
    void setLiveOnCoreZoom(Float zoom);
    void saveClipboard(ClipData clip);
    void onConnectUsbDevice(String deviceName);
    void onDisconnectUsbDevice();
    void showErrDialog(String msg);
    void showAudioResErrorDialog(String msg);
    void dispToastFailSetCameraCaptureSetting(final String msg);
    boolean startAPShare(short width, short height, short sx, short sy, short frame, short bitrate, String mult, String sub, String apname, String userName);
    void stopAPShare(String multiCastIp, String mode);
    void onAudioInput(byte[] buf);
    void onAudioOutputChange(boolean isSpeakerphone);
    void onBluetoothStateChange(boolean isAvailable);
    boolean isAPShareReceive();
    /**
     * Unlike the controller-side onVideoInput, this version carries x and y offsets, a Bitmap and
     * two orientation values with the frame.
     */
    void onVideoInput(byte[] buf, int offsetX , int offsetY , int width, int height, double timeStamp, Bitmap bitmap, int scrWidth, int scrHeight, int orientation1,int orientation2);
    void setScreenMenuIconVisibility(int menuMode, boolean isVisibility);
    void onChangedFocusState(int state);
    void switchAPShareView(boolean isStartAPShare, String multiCastIp);
    void showAPShareStopBtn();
    void showAPShareStopDialog();
    void hideAPShareStopDialog();
    void showAPShareStopInfoDialog();
    /**
     * Two overloads: the map-and-URL form returns nothing, while the Intent form returns a boolean
     * as the controller-side version does.
     */
    void launchCollaborationApp(Map<String, String> itemInfoList, String url);
    boolean launchCollaborationApp(Intent intent);
    void dispToast(String message, int duration, int gravity);
    void dispToastForUsb(String message);
    void dispNotification(String ticker, String title, String text, int requestId, int flag);
    void hideNotification(int id);
    void requestScreenCapture();
    boolean hasFloatingPermission();
    void showAPShareFloatingDialog();
    void moveAPShareBtn(int x, int y);
    /**
     * writeLog, getParam and setParam are string-keyed and match the same methods of
     * ActivityControllerInterface.
     */
    String writeLog(int level, String str);
    String getParam(String key);
    boolean setParam(String key, String value);
    void onDeviceShutDown();
}
