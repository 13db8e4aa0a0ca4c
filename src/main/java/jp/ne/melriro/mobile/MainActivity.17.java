package jp.ne.melriro.mobile;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;

import com.google.android.material.snackbar.Snackbar;
import java.util.LinkedList;

import jp.ne.melriro.Interfaces.MainActivityInterface;
import jp.ne.melriro.Interfaces.VoiceCommandInterface;
import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.core.LiveOnInterface;
import jp.ne.melriro.data.monitor.CollaboAppReceiver;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.domain.utils.PermissionUtils;
import jp.ne.melriro.presentation.controller.ActivityController;
import jp.ne.melriro.presentation.controller.ActivityInterface;
import jp.ne.melriro.presentation.views.FunctionMenuLayout;
import jp.ne.melriro.presentation.views.PopupWindow;

public class MainActivity extends FragmentActivity implements LiveOnInterface, MainActivityInterface,
        View.OnClickListener, FunctionMenuLayout.OnFuncItemClickListener, FunctionMenuLayout.OnFuncMenuListener,
        PopupWindow.PopupWindowListener, DocShareAnalyze.DSAnalyzeEventListener, VoiceCommandInterface,
        RemoteSetting.RemoteSettingListener, ActivityInterface, CollaboAppReceiver.CollaboAppStateListener,
        FragmentOnAttachListener {

    /** fragment manager **/
    private FragmentManager m_fm = null;

    private Snackbar m_snackbar = null;

    /** Dialog to display when there is an audio error **/
    private AlertDialog m_audioErrDialog = null;
    /** Dialog to display when camera error **/
    private AlertDialog m_cameraErrDialog = null;
    /** Dialog to display user info **/
    private AlertDialog m_infoDialog = null;
    /** store target user info previously acquired **/
    private String m_infoDialogTargetUser = null;
    /** Dialog to display when other errors occur **/
    private AlertDialog m_errDialog = null;
    /** Dialog to display when there is an error in the connection status of the response **/
    private AlertDialog m_statusDialog = null;
    /** Dialog to display when requesting speaker desire **/
    private AlertDialog m_reserveDialog = null;

    /** Dialog to display when bluetooth connect error **/
    private AlertDialog m_btConnectErrDialog = null;
    /** MainScreen **/
    private MainScreen m_ms = null;
    /** document share Fragment **/
    private DocShareFragment m_dsf = null;
    /** List Fragment **/
    private ListFragment m_lf = null;
    /** setting Fragment **/
    private Settings m_set = null;
    /** whether the app is in the background **/
    private boolean m_isAppInTheBg = false;

    /** Environment settings storage area **/
    private LiveOn m_liveon = null;

    /**
     * Stack of dialogs currently on screen, in the order they were shown, so the last element is
     * the topmost. Every show method appends to it, so it must be non-null before any dialog is
     * shown. Voice command 43 reads only the last element.
     */
    private LinkedList m_showDialogArray = null;
    private ActivityController m_controller = null;
    private boolean m_isRWVoiceCommandOn = false;

    /**
     * Thrown only inside the two-argument voice command handler, to jump straight to the "value
     * unchanged" toast and log (code 4) without repeating them in each branch.
     */
    private static class SameValueException extends Exception{}

    /**
     * perform voice command function
     * (fragment 198: settings popup, 199: list popup, 104: document share)
     * @param nCommand voice command id
     */
    @Override
    public void onReceiveVoiceCommand(int nCommand) {
        // Any branch that cannot act clears this flag, and one shared failure toast and log (code
        // 1) is issued after the switch.
        boolean vCommandDone = true;

        // Outside a room, or while reconnecting, every command is dropped silently, with no
        // failure toast or log.
        if (!m_controller.getLoginInfo().isEnter() || m_controller.getLoginInfo().isReConnecting()){
            return;
        }

        switch (nCommand){
            case 14: // close side menu
                if (isFragmentActive(198) || isFragmentActive(199)) {
                    hidePopupWindow(true);
                } else {
                    vCommandDone = false;
                }
                break;

            case 276: // exit room
                exitFunc();
                break;

            case 272: // mic on
                if (!m_controller.isMicOn()) {
                    setMicOn(true);
                } else {
                    vCommandDone = false;
                }
                break;

            case 273: // mic off
                if (m_controller.isMicOn()) {
                    setMicOn(false);
                } else {
                    vCommandDone = false;
                }
                break;

            case 274: // speaker on
                if (!m_controller.isSpeakerOn()) {
                    setSpeakerOn(true);
                } else {
                    vCommandDone = false;
                }
                break;

            case 275: // speaker off
                if (m_controller.isSpeakerOn()) {
                    setSpeakerOn(false);
                } else {
                    vCommandDone = false;
                }
                break;

            case 281: // speaker request
                // With category 2, a speaker request is carried out by turning the mic on. Any
                // other category fails.
                if (m_controller.getRoomInfo().getCategory() == 2) {
                    setMicOn(true);
                } else {
                    vCommandDone = false;
                }
                break;

            case 282: // release speaker request
                // Category 1 releases through the reserve toggle and needs a held speech right.
                // Every other category turns the mic off and needs hasSpeechRightMany.
                if (m_controller.getRoomInfo().getCategory() == 1) {
                    if (m_controller.getUserInfo().hasSpeechRight()) {
                        changeReserveState();
                    } else {
                        vCommandDone = false;
                    }
                } else {
                    if (m_controller.getUserInfo().hasSpeechRightMany()) {
                        setMicOn(false);
                    } else {
                        vCommandDone = false;
                    }
                }
                break;

            case 256: // main screen
                // Screen switches are refused while any fragment tagged "popup" is attached, so a
                // popup must be closed before the screen underneath changes.
                if (m_fm.findFragmentByTag("popup") == null) {
                    changeFragment(103);
                } else {
                    vCommandDone = false;
                }
                break;

            case 257: // document share screen
                if (m_fm.findFragmentByTag("popup") == null) {
                    changeDocShare();
                } else {
                    vCommandDone = false;
                }
                break;

            case 258: // text box screen
                if (m_fm.findFragmentByTag("popup") == null) {
                    changeTextBox();
                } else {
                    vCommandDone = false;
                }
                break;

            case 259: // message screen
                if (m_fm.findFragmentByTag("popup") == null) {
                    changeMessage();
                } else {
                    vCommandDone = false;
                }
                break;

            case 260: // application share
                if (m_fm.findFragmentByTag("popup") == null) {
                    m_controller.onClickAPShareBtn(null);
                } else {
                    vCommandDone = false;
                }
                break;

            case 261: // question screen
                if (m_fm.findFragmentByTag("popup") == null) {
                    changeQuestion();
                } else {
                    vCommandDone = false;
                }
                break;

            case 262: // settings menu
                if (m_fm.findFragmentByTag("popup") == null) {
                    showPopupWindow(198, true);
                } else {
                    vCommandDone = false;
                }
                break;

            case 288: // request to speak
                if (m_controller.isParticipantInSeminarMode()
                        && !m_controller.getUserInfo().isSpeechReserve()
                        && !m_controller.getUserInfo().hasSpeechRight()) {
                    changeReserveState();
                } else {
                    vCommandDone = false;
                }
                break;

            case 289: // cancel speak request
                if (m_controller.isParticipantInSeminarMode()
                        && m_controller.getUserInfo().isSpeechReserve()) {
                    changeReserveState();
                } else {
                    vCommandDone = false;
                }
                break;

            case 270: // speaker list tab
                // The speaker tab exists for categories 1 and 2, while the reserve tab below
                // exists only for category 1.
                if (isFragmentActive(199)
                        && (m_controller.getRoomInfo().getCategory() == 1 || m_controller.getRoomInfo().getCategory() == 2)) {
                    m_lf.changeListTab("tab_speaker");
                } else {
                    vCommandDone = false;
                }
                break;

            case 271: // reserve list tab
                if (isFragmentActive(199)
                    && m_controller.getRoomInfo().getCategory() == 1) {
                    m_lf.changeListTab("tab_reserve");
                } else {
                    vCommandDone = false;
                }
                break;

            // Dual role: if the list popup is open, this switches to the entry tab (categories 1
            // and 2 only). Otherwise it opens the list popup, if no popup is showing.
            case 269: // entry list tab
                if (isFragmentActive(199)) {
                    if (m_controller.getRoomInfo().getCategory() == 1 || m_controller.getRoomInfo().getCategory() == 2) {
                        m_lf.changeListTab("tab_entry");
                    } else {
                        vCommandDone = false;
                    }
                } else if (m_fm.findFragmentByTag("popup") == null) {
                    showPopupWindow(199, true);
                } else {
                    vCommandDone = false;
                }
                break;

            case 290: // camera settings tab
                if (isFragmentActive(198)) {
                    m_set.changeSettingsTab("tab_camera");
                } else {
                    vCommandDone = false;
                }
                break;

            case 266: // connection settings tab
                if (isFragmentActive(198)) {
                    m_set.changeSettingsTab("tab_connection");
                } else {
                    vCommandDone = false;
                }
                break;

            case 265: // audio settings tab
                if (isFragmentActive(198)) {
                    m_set.changeSettingsTab("tab_audio");
                } else {
                    vCommandDone = false;
                }
                break;

            case 264: // video settings tab
                if (isFragmentActive(198)) {
                    m_set.changeSettingsTab("tab_video");
                } else {
                    vCommandDone = false;
                }
                break;

            case 267: // room info settings tab
                if (isFragmentActive(198)) {
                    m_set.changeSettingsTab("tab_room_info");
                } else {
                    vCommandDone = false;
                }
                break;

            case 268: // system info settings tab
                if (isFragmentActive(198)) {
                    m_set.changeSettingsTab("tab_system_info");
                } else {
                    vCommandDone = false;
                }
                break;

            case 279: // document share back
                // Document share navigation needs the share fragment active and the user holding
                // the operation right.
                if (isFragmentActive(104) && m_controller.getShareInfo().isOperationRight()) {
                    m_dsf.backButtonFunc();
                } else {
                    vCommandDone = false;
                }
                break;

            case 280: // document share forward
                if (isFragmentActive(104) && m_controller.getShareInfo().isOperationRight()) {
                    m_dsf.forwardButtonFunc();
                } else {
                    vCommandDone = false;
                }
                break;

            case 277: // document share page back
                if (isFragmentActive(104) && m_controller.getShareInfo().isOperationRight()) {
                   m_dsf.pageBackBtnFunc();
                } else {
                    vCommandDone = false;
                }
                break;

            case 278: // document share page forward
                if (isFragmentActive(104) && m_controller.getShareInfo().isOperationRight()) {
                   m_dsf.pageForwBtnFunc();
                } else {
                    vCommandDone = false;
                }
                break;

            // Only the status, audio, camera and bluetooth dialogs are closed here. If another
            // dialog is topmost, nothing closes, yet the command still counts as done. Closing the
            // status dialog also logs the user out.
            case 43: // close the topmost dialog
                if (m_showDialogArray != null && m_showDialogArray.size() > 0) {
                    if (m_showDialogArray.getLast().equals(m_statusDialog)) {
                        deleteDialog(m_statusDialog);
                        m_statusDialog = null;
                        liveOnLogout();
                    } else if (m_showDialogArray.getLast().equals(m_audioErrDialog)) {
                        deleteDialog(m_audioErrDialog);
                        m_audioErrDialog = null;
                    } else if (m_showDialogArray.getLast().equals(m_cameraErrDialog)) {
                        deleteDialog(m_cameraErrDialog);
                        m_cameraErrDialog = null;
                    } else if(m_showDialogArray.getLast().equals(m_btConnectErrDialog)) {
                        deleteDialog(m_btConnectErrDialog);
                        m_btConnectErrDialog = null;
                    }
                } else {
                    vCommandDone = false;
                }
                break;

            // Zoom is an index into Define.ZOOM_LIST. Index 0 is the floor, and reaching it shows
            // the minimum-zoom message. Stepping down from 2 shows the entry at index 1 followed
            // by "x".
            case 18: // zoom out
                if (!m_controller.isParticipantInSeminarMode() && m_controller.isCameraOpen()) {
                    if (getZoom() != 0) {
                        setZoom(getZoom() -1);
                        dispToast(Define.ZOOM_LIST[getZoom()] + "x", 1, 0);
                        if (isFragmentActive(198)) {
                            m_set.onChangeZoom();
                        }
                    } else {
                        dispToast(getString(R.string.min_zoom_rate), 1, 0);
                    }
                } else {
                    vCommandDone = false;
                }
                break;

            case 16: // zoom in
                if (!m_controller.isParticipantInSeminarMode() && m_controller.isCameraOpen()) {
                    // The top index is ZOOM_LIST.length - 1. For a 5-entry list, zoom in from
                    // index 4 shows the max-zoom message instead of changing.
                    if (getZoom() != (Define.ZOOM_LIST.length - 1)) {
                        setZoom(getZoom() + 1);
                        dispToast(Define.ZOOM_LIST[getZoom()] + "x", 1, 0);
                        if (isFragmentActive(198)) {
                            m_set.onChangeZoom();
                        }
                    } else {
                        dispToast(getString(R.string.max_zoom_rate), 1, 0);
                    }
                } else {
                    vCommandDone = false;
                }
                break;

            case 15: // light on
                // Light commands fail outright on devices without torch support, before the mode
                // or seminar checks run.
                if (isSupportTorchMode()) {
                    if (!m_controller.isParticipantInSeminarMode() && !isLightOn()) {
                        setLightMode(true);
                        setLightOn(true);
                        if (isFragmentActive(198)) {
                            m_set.onChangeLightOn(true);
                        }
                    } else {
                        vCommandDone = false;
                    }
                } else {
                    vCommandDone = false;
                }
                break;

            case 26: // light off
                if (isSupportTorchMode()) {
                    if (!m_controller.isParticipantInSeminarMode() && isLightOn()) {
                        setLightMode(false);
                        setLightOn(false);
                        if (isFragmentActive(198)) {
                            m_set.onChangeLightOn(false);
                        }
                    } else {
                        vCommandDone = false;
                    }
                } else {
                    vCommandDone = false;
                }
                break;

            case 291: // brightness up
                if (!m_controller.isParticipantInSeminarMode() && m_controller.isCameraOpen()) {
                    // Exposure is an index bounded to 0 .. EXPOSURE_LIST.length - 1. At either
                    // bound the command fails with the generic toast, with no min or max message
                    // as zoom has.
                    if (Define.EXPOSURE_LIST.length - 1 != getExposure()) {
                        setExposure(getExposure() + 1);
                        if (isFragmentActive(198)) {
                            m_set.onChangeExposure();
                        }
                    } else {
                        vCommandDone = false;
                    }
                } else {
                    vCommandDone = false;
                }
                break;

            case 292: // brightness down
                if (!m_controller.isParticipantInSeminarMode() && m_controller.isCameraOpen()) {
                    if (getExposure() != 0) {
                        setExposure(getExposure() - 1);
                        if (isFragmentActive(198)) {
                            m_set.onChangeExposure();
                        }
                    } else {
                        vCommandDone = false;
                    }
                } else {
                    vCommandDone = false;
                }
                break;

            case 285: // expand self view
                if (!m_ms.isExpandSelfView()) {
                    onExpandSelfView();
                } else {
                    vCommandDone = false;
                }
                break;

            case 286: // restore self view size
                if (m_ms.isExpandSelfView()) {
                    m_ms.cancelExpandSelfView();
                } else {
                    vCommandDone = false;
                }
                break;

            // Volume commands are always counted as done. No state check is made here.
            case 283: // volume up
                setVolumeUp();
                break;

            case 284: // volume down
                setVolumeDown();
                break;

            default:
                vCommandDone = false;
                break;
        }

        if (!vCommandDone) {
            dispToast(getString(R.string.vc_failed_operation), 0, 0);
            LogFileManager.writeLogFile(0, getString(R.string.log_rw_vc_fail_execute_operation, 1), false);
        }

    }

    /**
     * The command id is a string resource id and nVal is the raw target value. nVal is passed to
     * the setters unchecked, so for zoom it must be a valid index into Define.ZOOM_LIST, or the
     * toast lookup fails.
     */
    @Override
    public void onReceiveVoiceCommand(int nCommand, int nVal) {
        // Unlike the one-argument handler, a failed precondition here shows the failure toast and
        // logs code 3. The camera must be open and the user must not be a seminar participant.
        if (!m_controller.getLoginInfo().isEnter() || m_controller.getLoginInfo().isReConnecting()
                || m_controller.isParticipantInSeminarMode() || !m_controller.isCameraOpen()) {
            dispToast(getString(R.string.vc_failed_operation), 0, 0);
            LogFileManager.writeLogFile(0, getString(R.string.log_rw_vc_fail_execute_operation, 3), false);
            return;
        }

        try {
            if (nCommand == R.string.func_select_whitebalance) {
                if (nVal == getWhiteBalance()) {
                    throw new SameValueException();
                }
                setWhiteBalance(nVal);
                if (isFragmentActive(198)) {
                    m_set.onChangeWhiteBalance();
                }
            } else if (nCommand == R.string.func_select_exposure) {
                if (nVal == getExposure()) {
                    throw new SameValueException();
                }
                setExposure(nVal);
                if (isFragmentActive(198)) {
                    m_set.onChangeExposure();
                }
            } else if (nCommand == R.string.func_select_zoom) {
                if (nVal == getZoom()) {
                    throw new SameValueException();
                }
                setZoom(nVal);
                dispToast(Define.ZOOM_LIST[getZoom()] + "x", 1, 0);
                if (isFragmentActive(198)) {
                    m_set.onChangeZoom();
                }
            } else {
                // An unrecognised command id is reported as a failure with log code 2, not through
                // SameValueException.
                dispToast(getString(R.string.vc_failed_operation), 0, 0);
                LogFileManager.writeLogFile(0, getString(R.string.log_rw_vc_fail_execute_operation, 2), false);
            }
        } catch (SameValueException e) {
            dispToast(getString(R.string.vc_failed_change_value), 0, 0);
            LogFileManager.writeLogFile(0, getString(R.string.log_rw_vc_fail_execute_operation, 4), false);
        }
    }

    @Override
    public boolean isVoiceCommandOn() {
        return m_isRWVoiceCommandOn;
    }

    @Override
    public boolean isConnectingNetwork() {
        // From Android Q onward, connectivity comes from AppModule. Older versions use the active
        // NetworkInfo. A missing service or no active network counts as disconnected.
        if (LiveOn.isSupportSdk(android.os.Build.VERSION_CODES.Q)) {
            return AppModule.isConnectNetwork();
        }

        ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if(cManager == null) {
            return false;
        }
        NetworkInfo nwInfo = cManager.getActiveNetworkInfo();
        if(nwInfo == null) {
            return false;
        } else {
            return nwInfo.isConnected();
        }
    }

    @Override
    public void saveClipboard(ClipData data) {
        // If the clipboard service is unavailable, nothing is copied and no toast is shown.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        clipboard.setPrimaryClip(data);
        // Before entering a room, the pre-entry toast variant is used.
        if (m_controller.getLoginInfo().isEnter()) {
            dispToast(getString(R.string.copy_clipboard_msg), 0, 0);
        } else {
            dispToastBeforeEnter(getString(R.string.copy_clipboard_msg), 0);
        }
    }

    @Override
    public boolean isPermissionEnable(String permission) {
        return PermissionUtils.check(this, permission);
    }

    /** send intent to open other app, return true when success to launch **/
    @Override
    public boolean launchCollaborationApp(Intent intent) {
        // Any exception from startActivity, such as no activity matching the intent, is logged and
        // reported as a failed launch instead of propagating.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Logger.e("MainActivity", e.getMessage());
            return false;
        }
        return true;
    }

    /** switch the whole screen to popup screen **/
    @Override
    public void switchPopupScreen(int fno){
        setPopupWindowFragment(fno);
    }

    /** set LiveOn value **/
    @Override
    public boolean setParam(String type, String data) {
        return m_liveon.setParam(type, data);
    }

    /** get LiveOn value **/
    @Override
    public String getParam(String type) {
        return m_liveon.getParam(type);
    }

    /** write log and return formatted string **/
    @Override
    public String writeLog(int level, String str) {
        return m_liveon.formatLog(level, str);
    }

    /**
     * Shows a short notification snackbar
     * @param text display text
     */
    @Override
    public void dispToastForUsb(String text) {
        // Nothing is shown while the app is in the background.
        if (!m_isAppInTheBg) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.main), text, Snackbar.LENGTH_SHORT);
            // The cast requires the snackbar view's layout params to be FrameLayout.LayoutParams.
            // Width shrinks to the text and the gravity flag is OR-ed in, keeping any existing
            // vertical gravity.
            FrameLayout.LayoutParams params
                    = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
            params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            params.gravity |= Gravity.CENTER_HORIZONTAL;
            snackbar.getView().setLayoutParams(params);

            // Overrides LENGTH_SHORT with an explicit 2000 ms.
            snackbar.setDuration(2000);

            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onShown(Snackbar snackbar) {
                    super.onShown(snackbar);
                    // While the snackbar is visible, the webinar label is hidden so the two do not
                    // overlap.
                    if (getLoginStatus() == 2 && m_controller.isWebinarParticipant()) {
                        m_ms.cancelWebinarLabel();
                    }
                }

                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    super.onDismissed(transientBottomBar, event);
                    // On dismissal the waiting label comes back, but only if no main user exists
                    // yet.
                    if (getLoginStatus() == 2 && m_controller.isWebinarParticipant()) {
                        if (!m_controller.getUserInfo().isMainUserExist()) {
                            m_ms.dispWebinarLabel(getString(R.string.webinar_please_wait));
                        }
                    }
                }
            });

            snackbar.show();
        }
    }

    /**
     * Displays the camera error dialog
     * @param msg Dialog display text
     */
    @Override
    public void showCameraDialog(String msg) {
        // Only one camera error dialog exists at a time. An older one is removed from the stack
        // and closed before the new one is built.
        if (m_cameraErrDialog != null){
            deleteDialog(m_cameraErrDialog);
            m_cameraErrDialog = null;
        }
        m_cameraErrDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.camera_err_dialog_title)
                .setMessage(msg)
                .setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                    deleteDialog(m_cameraErrDialog);
                    m_cameraErrDialog = null;
                })
                .setCancelable(false)
                .create();
        m_cameraErrDialog.show();
        m_showDialogArray.add(m_cameraErrDialog);
    }

    /** dialog display **/
    @Override
    public void showErrDialog(String msg) {
        // An old error dialog is taken off the stack and dismissed directly, so only the newest
        // message stays visible.
        if (m_errDialog != null) {
            m_showDialogArray.remove(m_errDialog);
            m_errDialog.dismiss();
            m_errDialog = null;
        }
        m_errDialog = new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.btn_ok), (dialog, which) -> {
                    deleteDialog(m_errDialog);
                    m_errDialog = null;
                })
                .create();
        m_errDialog.show();
        m_showDialogArray.add(m_errDialog);
    }

    /**
     * Dialog to display when speaker demanded
     */
    private void showReserveDialog() {

        String title = "";
        String msg = "";

        // Any earlier reserve dialog is replaced, so the text always reflects the current speech
        // state.
        if (m_reserveDialog != null) {
            deleteDialog(m_reserveDialog);
            m_reserveDialog = null;
        }
        // Speech right is checked before a pending reservation, so a user holding both is offered
        // "stop speaking".
        if (m_controller.getUserInfo().hasSpeechRight()) {
            title = getString(R.string.reserve_dialog_speaker_title);
            msg = getString(R.string.reserve_dialog_stop);
        } else if (m_controller.getUserInfo().isSpeechReserve()) {
            title = getString(R.string.reserve_dialog_request_title);
            msg = getString(R.string.reserve_dialog_cancel);
        } else {
            title = getString(R.string.reserve_dialog_nonspeaker_title);
            msg = getString(R.string.reserve_dialog_reserve);
        }

        m_reserveDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.btn_yes, (dialog, which) -> {
                    // The state is toggled before the dialog is released. Both buttons clear the
                    // field so the next show starts fresh.
                    changeReserveState();
                    deleteDialog(m_reserveDialog);
                    m_reserveDialog = null;
                }).setNegativeButton(R.string.btn_no, (dialog, which) -> {
                    deleteDialog(m_reserveDialog);
                    m_reserveDialog = null;
                }).setCancelable(true)
                .create();
        m_reserveDialog.show();
        m_showDialogArray.add(m_reserveDialog);

    }

    @Override
    public void hideInfoDialog() {
        // The stored target user is cleared with the dialog, so a later lookup is not matched
        // against a closed dialog. This dialog is dismissed directly, not removed from the dialog
        // stack.
        if (m_infoDialog != null) {
            m_infoDialog.dismiss();
            m_infoDialog = null;
            m_infoDialogTargetUser = null;
        }
    }

    @Override
    public void dismissCameraDialog() {
        if (m_cameraErrDialog != null) {
            deleteDialog(m_cameraErrDialog);
            m_cameraErrDialog = null;
        }
    }

    @Override
    public void changeCellItems(String state, String item) {
        // Cell item changes are forwarded only while the settings popup is open, and are dropped
        // otherwise.
        if (isFragmentActive(198)) {
            m_set.onChangeCellItems(state, item);
        }
    }
}
