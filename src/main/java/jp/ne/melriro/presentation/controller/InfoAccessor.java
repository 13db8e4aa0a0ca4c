/*
 * Gives read access to shared session data (login, room, settings, share, user and call details)
 * and camera state, with setShareInfo as its one setter. BaseFragmentController stores one through
 * setInfoAccessor.
 */
package jp.ne.melriro.presentation.controller;

import jp.ne.melriro.data.entities.APShareInfo;
import jp.ne.melriro.data.entities.APShareRecInfo;
import jp.ne.melriro.data.entities.CallInfo;
import jp.ne.melriro.data.entities.LoginInfo;
import jp.ne.melriro.data.entities.RoomInfo;
import jp.ne.melriro.data.entities.SettingInfo;
import jp.ne.melriro.data.entities.ShareInfo;
import jp.ne.melriro.data.entities.UserInfo;

public interface InfoAccessor {
    LoginInfo getLoginInfo();
    RoomInfo getRoomInfo();
    SettingInfo getSettingInfo();
    APShareInfo getAPShareInfo();
    APShareRecInfo getAPShareRecInfo();
    ShareInfo getShareInfo();
    UserInfo getUserInfo();
    int getCameraMode();
    boolean isWebinarParticipant();
    void setShareInfo(ShareInfo shareInfo);
    boolean isCameraOpen();
    String getCameraId();
    String[] getCameraIdList();
    CallInfo getCallInfo();
    /**
     * Takes a camera id, such as one returned by getCameraId or getCameraIdList.
     */
    int getCameraFacing(String cameraId);
}
