/*
 * Holds the session state for one activity (user, room, call, login, settings, shared and
 * app-share info) and turns stored preferences and server settings into camera and video
 * decisions. The constructor converts preferences and creates the info objects. setShareInfo must
 * come before initForLogin, which reads server values, creates the camera lock and computes the
 * admin-tool limits. Video size, frame rate and camera ID are kept in the "Pref" preference group
 * under keys suffixed by camera ID or "usb", with defaults of 320x240 at 5 fps. Camera frames
 * enter through onVideoInput or onFrame, are gated, sized and passed to the ActivityInterface;
 * resetForLogout and destroy tear the state down.
 */
package jp.ne.melriro.domain.model;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.data.entities.APShareInfo;
import jp.ne.melriro.data.entities.APShareRecInfo;
import jp.ne.melriro.data.entities.CallInfo;
import jp.ne.melriro.data.entities.LoginInfo;
import jp.ne.melriro.data.entities.RoomInfo;
import jp.ne.melriro.data.entities.SettingInfo;
import jp.ne.melriro.data.entities.ShareInfo;
import jp.ne.melriro.data.entities.UserInfo;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.Converter;
import jp.ne.melriro.mobile.Define;
import jp.ne.melriro.mobile.Logger;
import jp.ne.melriro.mobile.R;
import jp.ne.melriro.presentation.controller.ActivityInterface;

public class ActivityModel {

    private static final String TAG = "ActivityModel";

    /**
     * Gives getCameraId the supported-camera lookup and receives every prepared video frame and
     * the camera-off notice.
     */
    private ActivityInterface m_activityInterface;
    /** 共通共有情報 */
    private ShareInfo m_shareInfo = null;
    /** ユーザ情報 */
    private UserInfo m_userInfo;
    /** 呼出し情報 */
    private CallInfo m_callInfo;
    /** ログイン情報 */
    private LoginInfo m_loginInfo;
    /** ユーザ設定情報 */
    private SettingInfo m_settingInfo;
    /** 管理ツールによるビデオサイズ・フレームレートの上限値 */
    private int m_adminToolLimitedWidth = -1;
    /**
     * -1 until setAdminToolLimited runs; resetForLogout sets width, height and frame rate back to
     * -1.
     */
    private int m_adminToolLimitedHeight = -1;
    /**
     * Frame-rate cap chosen by setAdminToolLimited; getLimitedFrameRate returns it widened to
     * double.
     */
    private int m_adminToolLimitedFrameRate = -1;
    /**
     * Count used by checkFrameRateLimited, which splits the total-frame budget over this count
     * plus one; 0 gives this user the whole budget.
     */
    private int m_limitTargetNum = 0;
    /** カメラオープン状態 */
    private boolean m_isCameraOpen = false;
    /**
     * Mode 10 makes every preference key and the zoom key use the "usb" suffix, and turns off the
     * portrait width/height swap in checkVideoSizeLimited.
     */
    private int m_cameraMode = 0;
    /**
     * Read and written only through its accessor pair.
     */
    private boolean m_isThroughCameraErrDialog = false;
    /** クラス情報 */
    private RoomInfo m_roomInfo;
    /** アプリ共有状態 */
    private APShareInfo m_apShareInfo;
    /** アプリ共有の受信状態(共有者の情報保持) */
    private APShareRecInfo m_apShareRecInfo;

    /**
     * Created by initForLogin and set to null by resetForLogout and destroy, so the lock methods
     * need an initForLogin since the last reset.
     */
    private ReentrantLock m_cameraDeviceLock;

    /** constructor */
    public ActivityModel(ActivityInterface activityInterface) {
        // Runs before anything else so stored preferences are converted and the version code is
        // recorded before any getter reads them.
        refactorPref();

        // m_shareInfo stays null until setShareInfo, and m_apShareRecInfo until
        // createAPShareRecInfo.
        m_roomInfo = new RoomInfo();
        m_callInfo = new CallInfo();
        m_userInfo = new UserInfo();
        m_loginInfo = new LoginInfo();
        m_settingInfo = new SettingInfo();
        m_apShareInfo = new APShareInfo();
        m_activityInterface = activityInterface;
    }

    /**
     * URL履歴のプリファレンスを並べ直して保存する
     * @param urlSetEntry URL設定画面の入力情報
     */
    public void refactorSaveUrl(String urlSetEntry){
        // A null or "0" entry selects service mode. Any other value is used as a key in the "URL"
        // group that names one saved URL.
        boolean useServiceWithSaveHistory;
        if(urlSetEntry == null || "0".equals(urlSetEntry)){
            useServiceWithSaveHistory = true;
        }else{
            useServiceWithSaveHistory = false;
        }

        // With a null entry the UseService flag is left as it was, and only the history list is
        // rebuilt.
        if(urlSetEntry != null){
            AppModule.prefWriter("URL", "UseService", String.valueOf(useServiceWithSaveHistory));
        }

        String targetUrl = null;
        if(!useServiceWithSaveHistory){
            // The target URL is read before the list is cleared, so that indexOf can find its new
            // position after the reordering.
            targetUrl = AppModule.prefReader("URL", urlSetEntry);
        }

        ArrayList<String> saveUrls = new ArrayList<>();

        String strIndex;
        // Walks keys "0", "1", … up to the first missing key, collecting every value except key 0
        // and clearing each key. Keys after a gap are never reached. Example: 0=A, 1=B, 2=C gives
        // [B, C] with all three keys cleared.
        for(int index = 0; (strIndex = AppModule.prefReader("URL", Integer.toString(index))) != null; index++){
            if(index != 0) {
                saveUrls.add(strIndex);
            }//skip index 0
            AppModule.prefWriter("URL", Integer.toString(index), null);//clear pref
        }
        // Reversing and then rewriting from key 0 turns [B, C] into 0=C, 1=B; key 2 stays cleared.
        Collections.reverse(saveUrls);

        for(int index = 0; index < saveUrls.size(); index++){
            //re-construct ordered pref
            AppModule.prefWriter("URL", String.valueOf(index), saveUrls.get(index));
        }
        // Stores the target's new position. If the target was key 0 or is missing, indexOf gives
        // -1 and "-1" is stored. In service mode the key is cleared.
        AppModule.prefWriter("URL", "UrlIndex",//Unselect index
                useServiceWithSaveHistory ? null : String.valueOf(saveUrls.indexOf(targetUrl)));
    }

    /** エントリーURLをURL履歴のプリファレンスから削除して詰める */
    public void refactorEntryUrl(String onSelectedEntry){
        // The value removed is always the app's own entry URL resource. onSelectedEntry only
        // decides whether service mode is turned on and the selected index cleared.
        String startApplicationUrl = AppModule.getStrings(R.string.url_set_entry_url);
        if(startApplicationUrl.equals(onSelectedEntry)){
            AppModule.prefWriter("URL", "UseService", String.valueOf(1));
            AppModule.prefWriter("URL", "UrlIndex", null);
        }

        int index = 0;
        // Linear search from key 0 for the entry URL. It stops at the first missing key and sets
        // index to -1 when nothing matched.
        while(true){
            String isLiveOnUrl = AppModule.prefReader("URL", String.valueOf(index));
            if(startApplicationUrl.equals(isLiveOnUrl)){
                // Clears only the first match; the loop below then closes the gap it leaves.
                AppModule.prefWriter("URL", String.valueOf(index), null);
                break;
            }
            if(isLiveOnUrl == null) {
                index = -1;
                break;
            }
            index++;
        }

        if(index != -1) {
            // Shifts each later entry down one key. The last step copies null into the final key,
            // which clears it. Example: 0=A, 1=E, 2=B with E removed at 1 becomes 0=A, 1=B, 2
            // cleared.
            do{
                String nextIndexValue = AppModule.prefReader("URL", String.valueOf(index+1));
                AppModule.prefWriter("URL", String.valueOf(index), nextIndexValue);
                if(nextIndexValue == null){ // - last
                    break;
                }
                index++;
            } while(true);
        }
    }

    /** URL設定で、WEBDAVサーバURLを解析してlpsURLを取得 */
    public String parseUrl(String url){
        // Only one trailing slash is removed, so "x//" keeps one slash.
        if(url.endsWith("/")) {//remove last slash
            url = url.substring(0, url.length() - 1);
        }

        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if(path != null && path.lastIndexOf(".") > path.lastIndexOf("/")) {//contains filename
            path = path.substring(0, path.lastIndexOf("/"));
            url = uri.getScheme() + "://" + uri.getAuthority() + path;
        }

        return url;
    }

    /**
     * バックグラウンド用レシーバーフィルタ作成
     * @return レシーバーフィルタ
     */
    public IntentFilter createBackgroundReceiverFilter(){
        // Matches a custom settings-change action and the system shutdown action; registering the
        // receiver is left to the caller.
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("ACTION_APP_CONF_CHANGE"); // 設定の変更
        intentFilter.addAction("android.intent.action.ACTION_SHUTDOWN"); // シャットダウン

        return intentFilter;
    }

    /**
     * 資料描画のすべて消去ができるか否か
     * @return true：消去可能、false：消去不可
     */
    public boolean isDocShareDrawAll() {
        // Requires the feature flag. In a seminar room the user must also be the main user or hold
        // the speech right; in other rooms the flag alone decides.
        return getShareInfo().isAvailableDocShareDrawAll()
                && (!getRoomInfo().isSeminarRoom() || getUserInfo().isMainUser() ||  getUserInfo().hasSpeechRight());
    }

    /**
     * アプリ共有受信データ生成
     * @param width コンテンツの幅
     * @param height コンテンツの高さ
     * @param rect コンテンツの矩形エリア
     * @param sharerNo 共有者のユーザ番号
     * @param sharerName 共有者のユーザ名
     * @param managerNo オペレータのユーザ番号
     * @param managerName オペレータのユーザ名
     * @param isWiFi 受信データ生成時のフラグ
     * @throws Exception 受信データを生成できなかった場合
     */
    public void createAPShareRecInfo(short width, short height, Rect rect,
                                     String sharerNo, String sharerName,
                                     String managerNo, String managerName,
                                     boolean isWiFi) throws Exception {
        // アプリ共有の受信データを生成
        try {
            // Any exception from building the receive info is replaced by a user-facing message
            // with the sharer name and a fixed size text. The original message goes only to the
            // log file, and the sharer and operator info is not set.
            m_apShareRecInfo = new APShareRecInfo(width, height, rect, isWiFi);
        } catch (Exception e) {
            LogFileManager.writeLogFile(0, e.getMessage(), false);
            String errMessage = String.format(AppModule.getStrings(R.string.ap_share_too_large_desktop_msg1), sharerName);
            errMessage += "3840 x 2160";
            errMessage += AppModule.getStrings(R.string.ap_share_too_large_desktop_msg2);
            throw new Exception(errMessage);
        }

        // 共有者、操作者情報の設定
        getAPShareInfo().setSharerInfo(sharerNo, sharerName);
        getAPShareInfo().setOperatorInfo(managerNo, managerName);
        // 受信状態をTrueに
        getAPShareInfo().setAPShareReceive(true);
        // Only a pending send request is touched. It is advanced when the sharer is its requestee
        // and reset otherwise; without a pending request the request state stays as it is.
        if (getAPShareInfo().isAPShareReqSend()) {
            // 送信要求中の相手が共有者なら要求状態を更新し、それ以外は要求状態を初期化する
            if (getAPShareInfo().isRequesteeId(sharerNo)) {
                getAPShareInfo().setRequestSendState(10021, sharerNo);
            } else {
                getAPShareInfo().initRequestSendStatus();
            }
        }
    }

    /** アプリ共有受信データ破棄 */
    public void destroyAPShareRecInfo() {
        // Needs a preceding createAPShareRecInfo; with no receive info the call throws
        // NullPointerException before any flag is changed.
        m_apShareRecInfo.destroy();
        m_apShareRecInfo = null;
        // 受信状態をFalseに
        getAPShareInfo().setAPShareReceive(false);
        // Both request directions are reset along with the receive flag.
        getAPShareInfo().initRequestRecStatus();
        getAPShareInfo().initRequestSendStatus();
    }

    /**
     * アプリ共有操作要求を送信できるか
     * @param userId ユーザ番号
     * @return true：アプリ共有の操作要求を送信できる
     */
    public boolean canAPShareRequest(String userId) {
        // The branches are checked in order and the first match decides. Only a host outside a
        // seminar room, or a main user or speech-right holder inside one, can reach a true result.
        if (!getShareInfo().isAvailableApShare()
                || !getShareInfo().isAvailableApShareRequire()) {
            // アプリ共有、もしくは操作要求が利用できない
            return false;
        } else if (getRoomInfo().isManyRoom() && !getShareInfo().isAvailableManyMtgApShare()) {
            // 多拠点講座
            return false;
        } else if (getAPShareInfo().isAPShareSend()) {
            // 共有中
            return false;
        } else if ((!getRoomInfo().isSeminarRoom() && getUserInfo().isOwner()) // BusinessMtgかつホスト
                || (getRoomInfo().isSeminarRoom() && (getUserInfo().isMainUser() || getUserInfo().hasSpeechRight()))) { //授業でmainユーザか発言権あり

            // While a request is being sent or a share is being received, only the current
            // requestee qualifies; otherwise any userId passes.
            if (getAPShareInfo().isAPShareReqSend()) {
                // 共有要求を送信中の場合は要求先のみ
                return getAPShareInfo().isRequesteeId(userId);
            } else if (getAPShareInfo().isAPShareReceive()) {
                // 共有受信中の場合
                return getAPShareInfo().isRequesteeId(userId);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * アプリ共有の送信を開始できるか
     * @return true：アプリ共有の送信を開始できる
     */
    public boolean canAPShareStartSend() {
        // An active send blocks a new one. Outside seminar rooms, a received request lets a
        // non-host start as well as the host.
        if (getAPShareInfo().isAPShareSend()) {
            return false;
        } else {
            if (getRoomInfo().isSeminarRoom()) {
                return getUserInfo().isMainUser() || getUserInfo().hasSpeechRight();
            } else {
                return getUserInfo().isOwner() || getAPShareInfo().isAPShareReqReceive();
            }
        }
    }

    /**
     * Null until setShareInfo; initForLogin and most checks here dereference it without a null
     * test.
     */
    public ShareInfo getShareInfo() {
        return m_shareInfo;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        m_shareInfo = shareInfo;
    }

    /**
     * Return user login information.
     * @return {@link LoginInfo}
     */
    public LoginInfo getLoginInfo() {
        return m_loginInfo;
    }

    public UserInfo getUserInfo() {
        return m_userInfo;
    }

    public RoomInfo getRoomInfo() {
        return m_roomInfo;
    }

    /**
     * Return user setting information (e.g. white balance, zoom).
     * @return {@link SettingInfo}
     */
    public SettingInfo getSettingInfo() {
        return m_settingInfo;
    }

    /**
     * Return app-share information.
     * @return {@link APShareInfo}
     */
    public APShareInfo getAPShareInfo() {
        return m_apShareInfo;
    }

    /**
     * Return app-share receiving information
     * @return {@link APShareRecInfo}
     */
    public APShareRecInfo getAPShareRecInfo() {
        // Non-null only between createAPShareRecInfo and destroyAPShareRecInfo or the next reset.
        return m_apShareRecInfo;
    }

    public CallInfo getCallInfo() {
        return m_callInfo;
    }

    /** ログイン画面で初期化処理を実行 */
    public boolean initForLogin(String strUserId, String strPassword, String strUserNameJP) {
        // Must follow setShareInfo, because every room field below is read from m_shareInfo.
        Logger.d(TAG, "call initForLogin");

        m_userInfo.setUserId(strUserId);
        m_userInfo.setPassword(strPassword);
        m_userInfo.setUserName(strUserNameJP);
        // Values are parsed with Integer.parseInt, so a null or non-numeric result throws
        // NumberFormatException out of this method. CATEGORY, MAXPARTICIPANT and
        // MODE_CALL_USER_TYPE pass "0" as the second argument; SAMPLERATE, COMPANYID and CLASSID
        // pass null.
        m_roomInfo.setName(m_shareInfo.getCommonIncInfo("CLASSNAME", null));
        m_roomInfo.setCategory(Integer.parseInt(m_shareInfo.getCommonIncInfo("CATEGORY", "0")));
        m_roomInfo.setSamplingRate(Integer.parseInt(m_shareInfo.getCommonIncInfo("SAMPLERATE", null)));
        m_roomInfo.setCapacity(Integer.parseInt(m_shareInfo.getCommonIncInfo("MAXPARTICIPANT", "0")));
        m_roomInfo.setTopRoomId(Integer.parseInt(m_shareInfo.getCommonIncInfo("COMPANYID", null)));
        m_roomInfo.setRoomId(Integer.parseInt(m_shareInfo.getCommonIncInfo("CLASSID", null)));

        m_callInfo.setUserType(Integer.parseInt(m_shareInfo.getCommonIncInfo("MODE_CALL_USER_TYPE", "0")));
        // A fresh lock for each login, since resetForLogout drops the previous one.
        m_cameraDeviceLock = new ReentrantLock();

        // Full HDモードが有効で合計フレーム制限が設定されている場合は最大サイズを上限にする
        setAdminToolLimited(
                getShareInfo().isAvailableFullHDMode()
                && getShareInfo().getLimitationTotalFrame() != -1
                && getShareInfo().getLimitationTotalFrameVideoSize() != null);

        // Always returns true; failures surface as exceptions instead.
        return true;
    }

    /**
     * Every info field ends up null, so any later call on this object that reaches one fails.
     * m_shareInfo is only dropped, not destroyed, and m_apShareRecInfo is not touched.
     */
    public void destroy() {
        m_userInfo.destroy();
        m_userInfo = null;

        m_callInfo.destroy();
        m_callInfo = null;

        m_roomInfo.destroy();
        m_roomInfo = null;

        m_loginInfo.destroy();
        m_loginInfo = null;

        m_settingInfo.destroy();
        m_settingInfo = null;

        m_shareInfo = null;

        m_apShareInfo.destroy();
        m_apShareInfo = null;

        m_cameraDeviceLock = null;
    }

    /**
     * Keeps the info objects but resets them, restores the admin limits to -1 and the target count
     * to 0, and drops the lock. Camera mode and stored preferences survive, and camera locking
     * needs a new initForLogin.
     */
    public void resetForLogout() {
        m_roomInfo.resetForLogout();
        m_callInfo.resetForLogout();
        m_userInfo.resetForLogout();
        m_loginInfo.resetForLogout();
        m_settingInfo.resetForLogout();
        m_apShareInfo.reset();
        m_apShareRecInfo = null;
        m_adminToolLimitedWidth = -1;
        m_adminToolLimitedHeight = -1;
        m_adminToolLimitedFrameRate = -1;
        m_limitTargetNum = 0;
        m_cameraDeviceLock = null;
    }

    /** 再接続時にリフレッシュ */
    public void resetForReconnect() {
        // Only user and app-share state are refreshed; room, call, settings, limits and the lock
        // survive a reconnect.
        m_userInfo.resetForReconnect();
        m_apShareInfo.reset();
        m_apShareRecInfo = null;
    }

    /** @return カメラモード */
    public int getCameraMode() {
        return m_cameraMode;
    }

    /** @param cameraMode カメラモード */
    public void setCameraMode(int cameraMode) {
        m_cameraMode = cameraMode;
    }

    /**
     * Reports whether any thread holds the lock, not only the caller.
     */
    public boolean isCameraDeviceLock() {
        return m_cameraDeviceLock.isLocked();
    }

    /**
     * The lock is reentrant, so each lock needs a matching cameraDeviceUnlock on the same thread.
     * Unlocking from a thread that does not hold it throws IllegalMonitorStateException.
     */
    public void cameraDeviceLock() {
        m_cameraDeviceLock.lock();
    }

    public void cameraDeviceUnlock() {
        m_cameraDeviceLock.unlock();
    }

    public boolean isCameraOpen() {
        return m_isCameraOpen;
    }

    public void setCameraOpen(boolean isCameraOpen) {
        m_isCameraOpen = isCameraOpen;
    }

    /**
     * 選択中のカメラのビデオサイズを保存する。
     * 取得に失敗した(-1)場合は、保存済みの値がなければ既定値を保存する
     */
    public void saveVideoSize(int width, int height) {
        String strVideoSizeWidth;
        String strVideoSizeHeight;

        // Mode 10 stores under the "usb" suffix; all other modes store under the current camera
        // ID, which getCameraId may rewrite in preferences.
        if(getCameraMode() == 10) {
            strVideoSizeWidth = "videoSizeWidth" + "usb";
            strVideoSizeHeight = "videoSizeHeight" + "usb";
        } else {
            strVideoSizeWidth = "videoSizeWidth" + getCameraId();
            strVideoSizeHeight = "videoSizeHeight" + getCameraId();
        }

        // -1 in either dimension marks a failed read. A stored valid pair is kept; a missing or
        // "-1" width or height makes both become 320 and 240. Example: stored 640/480 stays,
        // stored 640/"-1" becomes 320/240.
        if(width == -1 || height == -1) {
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_fail_saved_video_size), false);
            String strSavedWidth = AppModule.prefReader("Pref", strVideoSizeWidth);
            String strSavedHeight = AppModule.prefReader("Pref", strVideoSizeHeight);
            if(strSavedWidth == null || strSavedHeight == null
                    || "-1".equals(strSavedWidth) || "-1".equals(strSavedHeight)) {
                LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_saved_default_width), false);
                AppModule.prefWriter("Pref", strVideoSizeWidth, String.valueOf(320));
                LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_saved_default_height), false);
                AppModule.prefWriter("Pref", strVideoSizeHeight, String.valueOf(240));
            }
        } else {
            // A successful size overwrites the stored pair with no range check.
            AppModule.prefWriter("Pref", strVideoSizeWidth, Integer.toString(width));
            AppModule.prefWriter("Pref", strVideoSizeHeight, Integer.toString(height));
        }
    }

    /**
     * Looks up the width in this order: the current key, then the older Front/Back key (copied to
     * the current key), then a default of 320 written back. A stored "-1" is replaced by 320.
     * Example: camera "0" with only "videoSizeWidthFront"="640" copies 640 and returns 640.
     */
    public int getVideoSizeWidth() {
        String strVideoSizeWidth;
        String savedWidth;
        String defaultWidth;

        if(getCameraMode() == 10) {
            strVideoSizeWidth = "videoSizeWidth" + "usb";
            savedWidth = AppModule.prefReader("Pref", strVideoSizeWidth);
            defaultWidth = String.valueOf(320);
            // USB mode has no older key to fall back on; a missing value is written as 320 at
            // once.
            if(savedWidth == null) {
                AppModule.prefWriter("Pref", strVideoSizeWidth, defaultWidth);
                return 320;
            }
        } else {
            strVideoSizeWidth = "videoSizeWidth" + getCameraId();
            savedWidth = AppModule.prefReader("Pref", strVideoSizeWidth);
            if(savedWidth == null){
                // 旧形式(Front/Back)のキーから引き継ぐ
                savedWidth = AppModule.prefReader("Pref", "videoSizeWidth" + (
                        "0".equals(getCameraId()) ? "Front" : "Back"));
                if(savedWidth == null){
                    defaultWidth = String.valueOf(320);
                    AppModule.prefWriter("Pref", strVideoSizeWidth, defaultWidth);
                    return 320;
                }
                AppModule.prefWriter("Pref", strVideoSizeWidth, savedWidth);
            }
        }

        // Reached in both modes, so a stored "-1" is repaired for USB keys too.
        if("-1".equals(savedWidth)) {
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_saved_default_width), false);
            defaultWidth = String.valueOf(320);
            AppModule.prefWriter("Pref", strVideoSizeWidth, defaultWidth);
        } else {
            defaultWidth = savedWidth;
        }

        // A stored value that is not a number throws NumberFormatException here.
        return Integer.parseInt(defaultWidth);
    }

    /**
     * Same lookup order and repair as getVideoSizeWidth, with 240 as the default.
     */
    public int getVideoSizeHeight() {
        String strVideoSizeHeight;
        String savedHeight;
        String defaultHeight;

        if(getCameraMode() == 10) {
            strVideoSizeHeight = "videoSizeHeight" + "usb";
            savedHeight = AppModule.prefReader("Pref", strVideoSizeHeight);
            defaultHeight = String.valueOf(240);
            if(savedHeight == null) {
                AppModule.prefWriter("Pref", strVideoSizeHeight, defaultHeight);
                return 240;
            }
        } else {
            strVideoSizeHeight = "videoSizeHeight" + getCameraId();
            savedHeight = AppModule.prefReader("Pref", strVideoSizeHeight);
            if(savedHeight == null){
                // 旧形式(Front/Back)のキーから引き継ぐ
                savedHeight = AppModule.prefReader("Pref", "videoSizeHeight" + (
                        "0".equals(getCameraId()) ? "Front" : "Back"));
                if(savedHeight == null){
                    defaultHeight = String.valueOf(240);
                    AppModule.prefWriter("Pref", strVideoSizeHeight, defaultHeight);
                    return 240;
                }
                AppModule.prefWriter("Pref", strVideoSizeHeight, savedHeight);
            }
        }

        if("-1".equals(savedHeight)) {
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_saved_default_height), false);
            defaultHeight = String.valueOf(240);
            AppModule.prefWriter("Pref", strVideoSizeHeight, defaultHeight);
        } else {
            defaultHeight = savedHeight;
        }

        return Integer.parseInt(defaultHeight);
    }

    /**
     * Save camera-id.
     * @param cameraId カメラID
     */
    public void saveCameraId(String cameraId){
        // Writes the ID as given; getCameraId checks it against supported IDs when it is read.
        AppModule.prefWriter("Pref", "cameraSide", cameraId);
    }

    /**
     * A missing value or "true" maps to "1", and "false" to "0". IDs of 1 or above are checked
     * through the interface, and a substitute is saved back. ID "0" is never checked, and a
     * non-numeric stored ID throws NumberFormatException.
     */
    public String getCameraId(){
        String cameraId = AppModule.prefReader("Pref", "cameraSide");
        // 未保存・旧形式(true/false)の値をカメラIDに変換
        cameraId = cameraId == null || "true".equals(cameraId) ? "1" :
                "false".equals(cameraId) ? "0" : cameraId;
        if(Integer.parseInt(cameraId) >= 1) {
            String chkAndReCaId = m_activityInterface.getSupportedCameraId(cameraId);
            if (!cameraId.equals(chkAndReCaId)) {
                AppModule.prefWriter("Pref", "cameraSide", chkAndReCaId);
                cameraId = chkAndReCaId;
            }
        }

        return cameraId;
    }

    /**
     * A camera ID from the login parameters overrides the stored one without being saved.
     */
    public String getCameraIdForLogin() {
        String cameraIdParam = m_loginInfo.getCameraIdParam();
        return cameraIdParam == null ? getCameraId() : cameraIdParam;
    }

    public int getLimitedWidth() {
        return m_adminToolLimitedWidth;
    }

    public int getLimitedHeight() {
        return m_adminToolLimitedHeight;
    }

    /**
     * -1 means no admin setting and gives 320x240; any other value is used as an index into both
     * Define size tables, so it must be within their bounds.
     */
    public Point getAdminToolDefVideoSize() {
        if(m_shareInfo.getAdminToolDefVideoSize() == -1) {
            return new Point(320, 240);
        } else {
            return new Point(
                    Define.VIDEO_WIDTH_IN_PC[m_shareInfo.getAdminToolDefVideoSize()],
                    Define.VIDEO_HEIGHT_IN_PC[m_shareInfo.getAdminToolDefVideoSize()]);
        }
    }

    /**
     * -1 gives 5 fps; any other value indexes Define.FRAME_RATE_IN_PC.
     */
    public int getAdminToolDefFrameRate() {
        if(m_shareInfo.getAdminToolDefFrameRate() == -1) {
            return 5;
        } else {
            return Define.FRAME_RATE_IN_PC[m_shareInfo.getAdminToolDefFrameRate()];
        }
    }

    /**
     * ターゲットビデオサイズがサポートサイズに含まれるか確認し、使用するサイズを返す
     */
    public Point checkTargetVideoSize(List<Point> supportSizes, int chkWidth, int chkHeight) {
        int maxWidth = chkWidth;
        int maxHeight = chkHeight;

        // A 320x240 request is settled by checkDefaultVideoSize instead of by an exact match.
        if(chkWidth == 320 && chkHeight == 240) {
            Point point = checkDefaultVideoSize(supportSizes);
            maxWidth  = point.x;
            maxHeight = point.y;
        } else {
            //ターゲットビデオサイズが、サポートサイズと一致しているか確認
            for (int i = supportSizes.size()-1; i >= 0; i--) {
                Point point = supportSizes.get(i);
                if((point.x == chkWidth && point.y == chkHeight)) {
                    maxWidth = chkWidth;
                    maxHeight = chkHeight;
                    break;
                } else if(point.x < chkWidth && point.y < chkHeight) {//超えている＝＞一個低い
                    maxWidth = point.x;
                    maxHeight = point.y;
                    LogFileManager.writeLogFile(1, AppModule.getStrings(R.string.log_not_support_target_video_size, "" + chkWidth + "x" + chkHeight), false);
                    break;
                } else if (i == 0) {
                    Point defaultSize = checkDefaultVideoSize(supportSizes);
                    maxWidth  = defaultSize.x;
                    maxHeight = defaultSize.y;
                    LogFileManager.writeLogFile(1, AppModule.getStrings(R.string.log_not_support_target_video_size, "" + chkWidth + "x" + chkHeight), false);
                    break;
                }
            }
        }
        return new Point(maxWidth, maxHeight);
    }

    /**
     * Save framerate.
     * @param frameRate フレームレート（-1:取得失敗）
     */
    public void saveFrameRate(int frameRate){
        String strVideoFrameRate;

        if(getCameraMode() == 10) {
            strVideoFrameRate = "videoFrameRate" + "usb";
        } else {
            strVideoFrameRate = "videoFrameRate" + getCameraId();
        }

        // Same rule as saveVideoSize: a failed read keeps a valid stored rate and otherwise writes
        // 5.
        if(frameRate == -1) {
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_fail_saved_flame_rate), false);
            String savedFrameRate = AppModule.prefReader("Pref", strVideoFrameRate);
            if(savedFrameRate == null || "-1".equals(savedFrameRate)) {
                LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_saved_default_frame_rate), false);
                AppModule.prefWriter("Pref", strVideoFrameRate, String.valueOf(5));
            }
        } else {
            AppModule.prefWriter("Pref", strVideoFrameRate, Integer.toString(frameRate));
        }
    }

    /**
     * Same lookup as the size getters (current key, older Front/Back key, then the default), with
     * 5 as the default and a stored "-1" replaced by 5.
     */
    public int getFrameRate(){
        String defaultFrameRate;
        String strVideoFrameRate;
        String savedFrameRate;
        if(getCameraMode() == 10) {
            strVideoFrameRate = "videoFrameRate" + "usb";
            savedFrameRate = AppModule.prefReader("Pref", strVideoFrameRate);
            defaultFrameRate = String.valueOf(5);
            if(savedFrameRate == null) {
                AppModule.prefWriter("Pref", strVideoFrameRate, defaultFrameRate);
                return 5;
            }
        } else {
            strVideoFrameRate = "videoFrameRate" + getCameraId();
            savedFrameRate = AppModule.prefReader("Pref", strVideoFrameRate);
            if(savedFrameRate == null){
                // 旧形式(Front/Back)のキーから引き継ぐ
                savedFrameRate = AppModule.prefReader("Pref", "videoFrameRate" + (
                        "0".equals(getCameraId()) ? "Front" : "Back"));
                if(savedFrameRate == null){
                    defaultFrameRate = String.valueOf(5);
                    AppModule.prefWriter("Pref", strVideoFrameRate, defaultFrameRate);
                    return 5;
                }
                AppModule.prefWriter("Pref", strVideoFrameRate, savedFrameRate);
            }
        }

        if("-1".equals(savedFrameRate)) {
            LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_saved_default_frame_rate), false);
            defaultFrameRate = String.valueOf(5);
            AppModule.prefWriter("Pref", strVideoFrameRate, defaultFrameRate);
        } else {
            defaultFrameRate = savedFrameRate;
        }

        return Integer.parseInt(defaultFrameRate);
    }

    /**
     * Get white balance setting of the current camera.
     * @return white balance
     */
    public Integer getWhiteBalance(){
        // White balance and exposure always use the camera-ID key, even in mode 10, while zoom
        // switches to "usb" in that mode.
        return m_settingInfo.getWhiteBalance(getCameraId());
    }

    public int getExposure(){
        return m_settingInfo.getExposure(getCameraId());
    }

    public int getZoom(){
        String mode;
        if(getCameraMode() == 10) {
            mode = "usb";
        } else {
            mode = getCameraId();
        }
        return m_settingInfo.getZoom(mode);
    }

    public void setWhiteBalance(int whiteBalance){
        m_settingInfo.setWhiteBalance(getCameraId(), whiteBalance);
    }

    public void setExpose(int exposureCompensation){
        m_settingInfo.setExposure(getCameraId(), exposureCompensation);
    }

    public void setZoom(int zoom){
        m_settingInfo.setZoom(getCameraMode() == 10 ? "usb" : getCameraId(), zoom);
    }

    /** @return 管理ツールによる上限フレームレート */
    public double getLimitedFrameRate() { return m_adminToolLimitedFrameRate; }

    public double checkFrameRateLimited(double frameRate, boolean throughPref) {
        // The caps below only ever lower the rate, one after another. While app sharing has
        // started without the exemption flag, the rate is held to 3 fps.
        if (m_apShareInfo.isAPShareStarted()
                && !getShareInfo().isAPShareNoLimitFrameRate()) {
            // 送信中はフレームレートが３fpsを超えないように
            frameRate = Math.min(frameRate, 3.0);
        }
        // In a many-site room, a user without the many-site speech right is held to the room's fps
        // limit.
        if (m_roomInfo.isManyRoom() && !m_userInfo.hasSpeechRightMany()) {
            // 多拠点講座で発言権のないユーザは多拠点の上限を超えないように
            frameRate = Math.min(frameRate, m_roomInfo.getManyMtgLimitFps());
        }

        // With throughPref false, only the two caps above apply.
        if(!throughPref) {
            // 合計フレーム制限は適用しない
            return frameRate;
        }

        // 合計フレーム制限を (対象者数 + 1) で割った値(1〜30)を上限にする
        int totalFrame = getShareInfo().getLimitationTotalFrame();
        Point totalFrameSize = getShareInfo().getLimitationTotalFrameVideoSize();
        if(totalFrame != -1 && totalFrameSize != null) {
            Point videoSize = checkVideoSizeLimited(getVideoSizeWidth(), getVideoSizeHeight());
            // The total-frame cap applies only when the send size reaches the configured size in
            // either dimension. That size comes after checkVideoSizeLimited's portrait swap.
            if (videoSize.x >= totalFrameSize.x || videoSize.y >= totalFrameSize.y) {
                // Integer division clamped to 1..30. Example: total 60 with 3 targets gives 60/4 =
                // 15; total 100 with 0 targets gives 100, clamped to 30; total 2 with 4 targets
                // gives 0, raised to 1.
                int maxFrameRate = totalFrame / (m_limitTargetNum + 1);
                maxFrameRate = maxFrameRate > 30 ? 30 : maxFrameRate < 1 ? 1 : maxFrameRate;
                frameRate = Math.min(frameRate, maxFrameRate);
            }
        }

        return frameRate;
    }

    /**
     * 合計フレーム制限の対象者数を設定する
     * @param targetNum 対象者数（0以上の数値文字列。それ以外は無視）
     */
    public void setLimitTargetNum(String targetNum) {
        try{
            // Negative counts are ignored. Null or non-numeric text throws NumberFormatException,
            // which is logged, and the previous count is kept.
            if(Integer.parseInt(targetNum) >= 0) {
                m_limitTargetNum = Integer.parseInt(targetNum);
            }
        } catch(NumberFormatException nfe){
            Logger.e(TAG, nfe.getMessage());
        }
    }

    /**
     * this method for open camera dialog, because after change run-time permission and portrait
     */
    public void setThroughCameraErrDialog(boolean isThroughCameraErrDialog) {
        m_isThroughCameraErrDialog = isThroughCameraErrDialog;
    }

    public boolean isThroughCameraErrDialog() {
        return m_isThroughCameraErrDialog;
    }

    public void onVideoInput(byte[] byData, int previewWidth, int previewHeight, double frameRate, int sensorOrientation, int lensFacing) {
        // 発言権がなくメインユーザでもない場合は送信しない
        if(m_roomInfo.getCategory() == 1 && !m_userInfo.hasSpeechRight() && !m_userInfo.isMainUser()){
            return;
        }

        // With self view on and data present, a frame is prepared. With self view off the
        // camera-off callback fires. With self view on and null data nothing happens.
        if (m_settingInfo.isSelfViewOn() && byData != null) {

            boolean isSupportedHW = m_shareInfo.isSupportedHW();

            // The encoder mode depends only on hardware support; the display mode also depends on
            // whether lensFacing is 0.
            final int encVideoMode = isSupportedHW ? 2 : 3;
            final int displayVideoMode = lensFacing == 0 ?
                    (isSupportedHW ? 1 : 3) :
                    (isSupportedHW ? 0 : 2);

            Display display;
            // From API R the default display comes from DisplayManager, earlier from
            // WindowManager; if the service is missing the frame is dropped.
            if(LiveOn.isSupportSdk(Build.VERSION_CODES.R)) {
                DisplayManager displaymanager = AppModule.getContext().getSystemService(DisplayManager.class);
                if(displaymanager == null) return;
                display = displaymanager.getDisplay(Display.DEFAULT_DISPLAY);
            } else {
                WindowManager windowManager = (WindowManager) AppModule.getContext().getSystemService(Context.WINDOW_SERVICE);
                if(windowManager == null) return;
                display = windowManager.getDefaultDisplay();
            }
            int orientation = display.getRotation();

            // Stays -1 for a rotation outside the four Surface constants; the angle sums below
            // then match no case and the frame is dropped.
            int degrees = -1;
            switch (orientation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            // 画面の向きとセンサーの向きから変換種別を決める（該当しない角度は送信しない）
            int rotateDegree = -1;
            int changeOrientationType = 0;
            int flipType = 0;
            if(lensFacing != 0) {
                // For lensFacing other than 0 the screen angle is subtracted. Example: sensor 90
                // with screen 90 gives 0 (no change, no flip); sensor 90 with screen 0 gives 90
                // and changeOrientationType 1.
                int rotation = (sensorOrientation - degrees + 360) % 360;
                switch (rotation) {
                    case 0:
                        rotateDegree = rotation;
                        break;
                    case 90:
                        rotateDegree = rotation;
                        changeOrientationType = 1;
                        break;
                    case 180:
                        rotateDegree = rotation;
                        flipType = 3;
                        break;
                    case 270:
                        rotateDegree = rotation;
                        changeOrientationType = 2;
                        break;
                }
            } else {
                // For lensFacing 0 the angles are added, and most results also set a flip.
                // Example: sensor 270 with screen 90 gives 360 % 360 = 0 and flipType 1.
                int rotation = (sensorOrientation + degrees) % 360;
                switch (rotation) {
                    case 0:
                        rotateDegree = rotation;
                        flipType = 1;
                        break;
                    case 90:
                        rotateDegree = rotation;
                        changeOrientationType = 1;
                        flipType = 1;
                        break;
                    case 180:
                        rotateDegree = rotation;
                        flipType = 2;
                        break;
                    case 270:
                        rotateDegree = rotation;
                        changeOrientationType = 2;
                        flipType = 1;
                        break;
                }
            }

            // Only 0, 90, 180 and 270 pass; any other combined angle drops the frame.
            if(rotateDegree < 0) return;

            // A new ARGB_8888 bitmap of the final send size is allocated for each frame and handed
            // to the interface with the mode, orientation and flip codes.
            Point videoSize = checkVideoSizeLimited(getVideoSizeWidth(), getVideoSizeHeight());
            Bitmap bitmap = Bitmap.createBitmap(videoSize.x, videoSize.y, Bitmap.Config.ARGB_8888);

            m_activityInterface.onVideoInput(byData, previewWidth, previewHeight,
                    videoSize.x, videoSize.y, frameRate,
                    bitmap, displayVideoMode, encVideoMode, changeOrientationType, flipType);

        } else if(!m_settingInfo.isSelfViewOn()) {

            m_activityInterface.onCameraOff();
        }
    }

    public boolean onFrame(ByteBuffer byteBuffer, Point previewSize, double currentFps,
                                                  long lastSentTimestamp, long currentTimestamp) {

        // 発言権がなくメインユーザでもない場合は送信しない
        if(m_roomInfo.getCategory() == 1 && !m_userInfo.hasSpeechRight() && !m_userInfo.isMainUser()){
            return false;
        }

        // Sends only after more than 1000/fps ms. Example: 15 fps gives about 66.7 ms. At 0 fps
        // the bound is Infinity, so nothing is ever sent. True is returned whenever the interval
        // has passed, even with self view off or a null buffer.
        if((currentTimestamp - lastSentTimestamp) > (1000/currentFps)) {//送信間隔 ms

            if(m_settingInfo.isSelfViewOn() && byteBuffer != null) {

                final byte[] nv21Bytes;
                final int displayVideoMode;
                final int encVideoMode;

                // Copies through a duplicate so the caller's buffer position is left alone. get
                // reads the full capacity from the current position, so the buffer needs position
                // 0 and a limit equal to its capacity, or BufferUnderflowException is thrown.
                nv21Bytes = new byte[byteBuffer.capacity()];
                byteBuffer.duplicate().get(nv21Bytes);

                boolean isSupportedHW = m_shareInfo.isSupportedHW();

                // Uses the display modes that onVideoInput uses for lensFacing other than 0, and
                // passes 0 for orientation change and flip.
                displayVideoMode = isSupportedHW ? 0 : 2;

                encVideoMode = isSupportedHW ? 2 : 3;

                Point videoSize = checkVideoSizeLimited(getVideoSizeWidth(), getVideoSizeHeight());
                Bitmap bitmap = Bitmap.createBitmap(videoSize.x, videoSize.y, Bitmap.Config.ARGB_8888);

                m_activityInterface.onVideoInput(nv21Bytes, previewSize.x, previewSize.y,
                        videoSize.x, videoSize.y, currentFps,
                        bitmap, displayVideoMode, encVideoMode, 0, 0);

            } else if(!m_settingInfo.isSelfViewOn()) {

                m_activityInterface.onCameraOff();
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean isOneTimeUser(String userId){
        // IDs starting with "/" count as one-time users; a null ID throws NullPointerException.
        return userId.startsWith("/");
    }

    /**
     * 管理ツールの設定に従い、ビデオサイズとフレームレートの上限を設定する
     *
     * @param isMaxSize true:上限サイズを1920x1080にする
     */
    public void setAdminToolLimited(boolean isMaxSize) {
        // Without high resolution the limit is 320x240 at 5 fps, whatever isMaxSize or the other
        // flags say.
        if(!m_shareInfo.isAvailableHighResolution()) {
            m_adminToolLimitedWidth = 320;
            m_adminToolLimitedHeight = 240;
            m_adminToolLimitedFrameRate = 5;
        } else {

            // The base size is 1920x1080 when isMaxSize is set; otherwise it is 1280x720 with HD
            // mode and 640x480 without, always at 30 fps.
            if(isMaxSize) {
                m_adminToolLimitedWidth = 1920;
                m_adminToolLimitedHeight = 1080;
            } else {
                if(getShareInfo().isAvailableHDMode()){
                    m_adminToolLimitedWidth = 1280;
                    m_adminToolLimitedHeight = 720;
                } else {
                    m_adminToolLimitedWidth = 640;
                    m_adminToolLimitedHeight = 480;
                }
            }
            m_adminToolLimitedFrameRate = 30;

            // The admin maximum can then only narrow the size. A null maximum forces 320x240.
            // Example: HD base 1280x720 with a maximum of 800x600 gives 800x600.
            if(m_shareInfo.isSettingDefMaxFlag()) {
                Point maxVideoSize = m_shareInfo.getAdminToolDefVideoSizeMax();
                if(maxVideoSize == null){
                    m_adminToolLimitedWidth = 320;
                    m_adminToolLimitedHeight = 240;
                    m_adminToolLimitedFrameRate = 5;
                } else {
                    m_adminToolLimitedWidth  = Math.min(m_adminToolLimitedWidth,  maxVideoSize.x);
                    m_adminToolLimitedHeight = Math.min(m_adminToolLimitedHeight, maxVideoSize.y);
                }

                // The frame rate is replaced by the admin maximum, not capped at 30; -1 falls back
                // to 5.
                m_adminToolLimitedFrameRate = m_shareInfo.getAdminToolDefFrameRateMax();
                if (m_adminToolLimitedFrameRate == -1) {// 設定なし : 既定値
                    m_adminToolLimitedFrameRate = 5;
                }
            }
        }
    }

    private Point checkDefaultVideoSize(List<Point> supportSizes){

        int chkWidth = 320;
        int chkHeight = 240;

        // Scans in list order. It takes 320x240 if found first, else the first size wider than
        // 320, else the last entry. Example: [176x144, 352x288] gives 352x288. An empty list keeps
        // 320x240.
        for (int i = 0; i < supportSizes.size(); i++) {
            Point point = supportSizes.get(i);
            if(point.x == 320 && point.y == 240) {
                chkWidth = point.x;
                chkHeight = point.y;
                break;
            } else if(point.x > 320) {
                chkWidth = point.x;
                chkHeight = point.y;
                break;
            } else if(i == supportSizes.size()-1) {
                chkWidth = point.x;
                chkHeight = point.y;
                LogFileManager.writeLogFile(1, AppModule.getStrings(R.string.log_not_support_def_video_size), false);
                break;
            }
        }
        return new Point(chkWidth, chkHeight);
    }

    /**
     * @param width 解像度サイズ（Point.x）
     * @param height 解像度サイズ（Point.y）
     * @return 画面の向きと多拠点の上限を反映した送信サイズ
     */
    private Point checkVideoSizeLimited(int width, int height) {
        int sendWidth;
        int sendHeight;
        //for student (when only group changing mode) -> send to small size
        if(m_roomInfo.getCategory() == 2 && !m_userInfo.hasSpeechRightMany()) {
            if(AppModule.getOrientation() != Configuration.ORIENTATION_LANDSCAPE && getCameraMode() != 10) {
                // The portrait branch ignores the arguments and reads the stored size again,
                // swapped.
                sendWidth = getVideoSizeHeight();
                sendHeight = getVideoSizeWidth();
                // If either dimension is too large, both are replaced by the swapped limit rather
                // than scaled. Example: limit 320x240 with a stored 640x480 in portrait gives
                // 480x640, then 240x320.
                if(sendWidth > m_roomInfo.getManyMtgLimitHeight() || sendHeight > m_roomInfo.getManyMtgLimitWidth()){
                    sendWidth = m_roomInfo.getManyMtgLimitHeight();
                    sendHeight = m_roomInfo.getManyMtgLimitWidth();
                }
            } else {
                if(width > m_roomInfo.getManyMtgLimitWidth() || height > m_roomInfo.getManyMtgLimitHeight()){
                    sendWidth = m_roomInfo.getManyMtgLimitWidth();
                    sendHeight = m_roomInfo.getManyMtgLimitHeight();
                } else {
                    sendWidth = width;
                    sendHeight = height;
                }
            }
            return new Point(sendWidth, sendHeight);
        } else {
            // Outside that case, portrait (unless in mode 10) only swaps width and height, with no
            // limit.
            if(AppModule.getOrientation() != Configuration.ORIENTATION_LANDSCAPE && getCameraMode() != 10) {
                return new Point(height, width);
            } else {
                return new Point(width, height);
            }
        }
    }

    /** プリファレンスを変換し、現在のバージョンコードを保存する */
    private void refactorPref() {

        String nowApiLevel = AppModule.prefReader("Pref", "versionCode");
        // A missing version code means older-format preferences, so the converter runs before the
        // version is written below.
        if(nowApiLevel == null) new Converter().convertPreferences();

        try {
            // From API P the long version code is stored, before that the int version code; a
            // missing package is only logged, leaving the version unwritten.
            if(LiveOn.isSupportSdk(Build.VERSION_CODES.P)) {
                AppModule.prefWriter("Pref", "versionCode",
                                     Long.toString(AppModule.getPackageInfo().getLongVersionCode()));
            } else {
                AppModule.prefWriter("Pref", "versionCode",
                                     Integer.toString(AppModule.getPackageInfo().versionCode));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, e.getMessage());
        }
    }
}
