package jp.ne.melriro.mobile;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;

import jp.ne.melriro.Interfaces.MainActivityInterface;
import jp.ne.melriro.Interfaces.VoiceCommandInterface;
import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.core.LiveOnInterface;
import jp.ne.melriro.data.monitor.CollaboAppReceiver;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.presentation.controller.ActivityController;
import jp.ne.melriro.presentation.controller.ActivityInterface;
import jp.ne.melriro.presentation.views.FunctionMenuLayout;
import jp.ne.melriro.presentation.views.PopupWindow;

public class MainActivity extends FragmentActivity implements LiveOnInterface, MainActivityInterface, View.OnClickListener, FunctionMenuLayout.OnFuncItemClickListener, FunctionMenuLayout.OnFuncMenuListener, PopupWindow.PopupWindowListener, DocShareAnalyze.DSAnalyzeEventListener, VoiceCommandInterface, RemoteSetting.RemoteSettingListener, ActivityInterface, CollaboAppReceiver.CollaboAppStateListener, FragmentOnAttachListener {

    private LinearLayout m_lMenu = null;

    private FragmentManager m_fm = null;

    private AlertDialog m_statusDialog = null;

    private Handler m_handler = null;

    private MainScreen m_ms = null;
    private DocShareFragment m_dsf = null;
    private TextBox m_tb = null;
    private MessageFrag m_msg = null;
    private ListFragment m_lf = null;

    private LiveOn m_liveon = null;

    private String m_url = null;

    QuestionnaireShareInfo m_quesShareInfo = null;

    // 描画キャッシュ
    ArrayList<Path> m_pathArray = null;
    ArrayList<Paint> m_paintArray = null;

    ArrayList<ClientData> m_clientList = null;

    // テキストボックス
    ArrayList<TBMsgData> m_tbDataArray = null;

    //テキストボックス最終セーブ位置。
    private int m_tbLastSave = 0;

    private String m_enterTime = "";

    private String m_msgTargetId = null;

    private LinkedList m_showDialogArray = null;

    private ActivityController m_controller = null;

    class TBMsgData {
        String m_userID;
        String m_userName;
        String m_msg;
        String m_time;

        public TBMsgData(String userID, String userName, String msg, String time) {
            m_userID = userID;
            m_userName = userName;
            m_msg = msg;
            m_time = time;
        }
    }

    // -------------------------------------------------------------
    // 資料共有
    // -------------------------------------------------------------

    boolean isDocShareDrawAll() {
        if (m_controller.getShareInfo().isAvailableDocShareDrawAll()) {
            // Drawing for all is refused in seminar mode even when the share info allows it.
            return !m_controller.isParticipantInSeminarMode();
        } else {
            return false;
        }
    }

    // 描画モード終了。キャッシュ破棄。
    void dsQuitDrawMode() {
        m_controller.getShareInfo().setDrawViewMode(false);
        dsClearDrawing();
        if (isFragmentActive(105)) {
            m_handler.post(() -> hidePopupWindow(true));
        }
        // When fragment 104 is active, the cached drawing is kept and its submenu reshown.
        // Otherwise the cache is dropped.
        if(isFragmentActive(104)){
            m_handler.post(() -> m_dsf.showSubMenu());
        } else {
            dsClearCacheDrawData();
        }
    }

    // 描画破棄。
    void dsClearDrawing() {
        if (m_dsf != null) {
            m_dsf.clearDrawing();
        }
    }

    // 描画キャッシュ。
    private void dsCacheDrawData(ArrayList<Path> pathArray, ArrayList<Paint> paintArray) {
        // Copies the lists so later changes to the caller's lists do not affect the cache. The
        // Path and Paint objects themselves are shared.
        m_pathArray = new ArrayList<> (pathArray);
        m_paintArray = new ArrayList<> (paintArray);
    }

    // 描画キャッシュデータ破棄
    private void dsClearCacheDrawData() {
        m_pathArray = null;
        m_paintArray = null;
    }

    private void openPDFViewer(Uri uri) {
        m_handler.post(() -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, getContentResolver().getType(uri));
            // NEW_TASK starts the viewer in its own task. The grant flags let it open the content
            // URI passed in.
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                    Intent.FLAG_ACTIVITY_NEW_TASK );
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                startActivity(intent);
                LogFileManager.writeLogFile(2, getString(R.string.log_pdf_app_start), false);
            } catch (Exception e) {
                LogFileManager.writeLogFile(0, getString(R.string.log_fail_start_pdf_app), false);
                showErrDialog(getString(R.string.doc_share_no_pdf_app_msg));
            }
        });
    }

    // -------------------------------------------------------------
    // リスト(参加者、発言者、予約者)
    // -------------------------------------------------------------
    private void listNotify(int u, boolean supporter, String id, String name, String userDataIndex) {

        // Dismissed only for non-supporter changes, and before the list check, so it also happens
        // when the list popup is closed.
        if (isFragmentActive(103) && !supporter) {
            m_ms.dismissRemoteViewLongPressMenu(id);
        }
        if(isFragmentActive(108)) {
            m_msg.changeBtnState();
        }

        // Only the list popup consumes these updates, so nothing past here runs while it is
        // closed.
        if (!isFragmentActive(199)) {
            return;
        }

        // 参加者リストが初期化中のときは更新せず、更新要求だけ残す
        if (m_lf.m_isListInitializing) {
            m_lf.m_needUpdate = true;
            return;
        }

        // 0 speaker, 1 enter, 2 reservation, 10 full refresh. Any other code is ignored.
        switch (u) {
            case 0:
                m_lf.speakerUpdate(supporter, id, name, userDataIndex);
                break;
            case 1:
                m_lf.enterUpdate(supporter, id, name, userDataIndex);
                break;
            case 2:
                m_lf.reserveUpdate();
                break;
            case 10:
                m_lf.refreshList();
                break;
            default:
                break;
        }
    }

    private void switchListSelected(int currentDisplay) {

        // The list is shown only after entering the room. setSwitchList runs before the popup so
        // it opens on the requested list.
        if (!m_controller.getLoginInfo().isEnter()) {
            return;
        }

        if (m_lf == null) {
            m_lf = new ListFragment();
        }

        m_lf.setSwitchList(currentDisplay);
        showPopupWindow(199, true);
    }

    private HashMap<String, String> getSeminarUserInfo() {
        String  mtgurl = getString(R.string.url_user_list, m_url,
                Integer.toString(m_controller.getRoomInfo().getTopRoomId()),
                Integer.toString(m_controller.getRoomInfo().getRoomId()));

        XMLParser parser = new XMLParser(mtgurl, m_controller);
        if (!parser.parse()) {
            Logger.e("getSeminarUserInfo", "parse error");
            return null;
        }
        HashMap<String,String> userInfo = m_controller.getShareInfo().getSeminarUserInfo();
        // The parsed info must hold a numeric "status". Any value other than 0 is treated as
        // failure, and null is returned.
        if (Integer.parseInt(userInfo.get("status")) != 0) {
            Logger.e("getSeminarUserInfo", "failed to get the memberInfo ");
            return null;
        }
        return userInfo;
    }

    // -------------------------------------------------------------
    // 参加者操作
    // -------------------------------------------------------------
    private void sendChangeOwner(String targetId) {
        LogFileManager.writeLogFile(2, getString(R.string.log_change_owner, targetId), false);
        m_liveon.changeOwner(targetId);
    }

    private void sendForceLeave(String targetId) {
        LogFileManager.writeLogFile(2, getString(R.string.log_force_leave, targetId), false);
        m_liveon.forceLeave(targetId);
    }

    private void sendEndSpeech(String speakerId) {
        LogFileManager.writeLogFile(2, getString(R.string.log_stop_speech, speakerId), false);
        m_liveon.speechEnd(speakerId);
    }

    private void sendForceSpeechNominate(String targetUserId) {
        m_liveon.speechNominateForce(targetUserId);
    }

    private void sendSpeechNominate(String targetUserId) {
        m_liveon.speechNominate(targetUserId);
    }

    private void sendCancelSpeechReserve(String targetUserId) {
        m_liveon.speechReserveCancel(targetUserId);
    }

    private void sendMessageData(String msg) {
        m_liveon.sendMessage(msg);
    }

    // -------------------------------------------------------------
    // テキストボックス
    // -------------------------------------------------------------
    private void registerAndPostTBData(String userId, String userName, String msg) {
        // Posted, so the list changes and the refresh run on the handler's thread. The time is
        // taken when the post runs. A null list drops the message but still notifies.
        m_handler.post(() -> {
            if (m_tbDataArray != null) {
                m_tbDataArray.add(new TBMsgData(userId, userName, msg, makeTime()));
            }
            if (isFragmentActive(106)) {
                m_tb.notifyChange();
            }
        });
    }

    //テキストボックスログの書き込み。
    private void writeTextBoxHistory() {
        // No history is written when saving is disabled or for user type 2. m_tbLastSave is left
        // unchanged in that case.
        if ((m_controller.getShareInfo().isDisableTextBoxSave()) || (m_controller.getCallInfo().getUserType() == 2)) {
            return;
        }

        StringBuilder tbHistAppend = new StringBuilder();

        int size = m_tbDataArray.size();

        // Nothing was added since the last save, so the file is left untouched. m_tbDataArray must
        // be non-null here.
        if(size == m_tbLastSave) {
            return;
        }

        // The RoomName and EnterTime header goes only into the first append after m_tbLastSave is
        // reset to 0.
        if(m_tbLastSave == 0) {
            tbHistAppend.append("RoomName").append(": ").append(m_controller.getRoomInfo().getName()).append("\r\n");
            tbHistAppend.append("EnterTime").append(": ").append(m_enterTime).append("\r\n");
        }

        // 直近の最大10件を追記する
        int tbMod = (size % 10);
        if(tbMod == 0) {
            tbMod = 10;
        }

        if (m_controller.getShareInfo().isAvailableTextBoxShowTime()) {
            for (int i = (size - tbMod); i < size; i++) {
                String userName = m_tbDataArray.get(i).m_userName;
                // Entries whose sender name must be hidden are written with an empty UserName
                // value.
                if (m_controller.isWebinarNameHide(m_tbDataArray.get(i).m_userID)) {
                    userName = "";
                }
                tbHistAppend.append("UserName").append(": ").append(userName).append("\r\n");
                tbHistAppend.append("Time").append(": [").append(m_tbDataArray.get(i).m_time).append("]\r\n");
                tbHistAppend.append("Message").append(": ").append(m_tbDataArray.get(i).m_msg).append("\r\n");
            }
        } else {
            for (int i = (size - tbMod); i < size; i++) {
                String userName = m_tbDataArray.get(i).m_userName;
                if (m_controller.isWebinarNameHide(m_tbDataArray.get(i).m_userID)) {
                    userName = "";
                }
                tbHistAppend.append("UserName").append(": ").append(userName).append("\r\n");
                tbHistAppend.append("Message").append(": ").append(m_tbDataArray.get(i).m_msg).append("\r\n");
            }
        }

        try {
            // MODE_APPEND adds to TextBoxWork.txt on each call. The reader below opens
            // TextBox.txt, a different file.
            FileOutputStream fos = openFileOutput("TextBoxWork.txt", Context.MODE_APPEND | Context.MODE_PRIVATE);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos, StandardCharsets.UTF_8));
            bw.append(tbHistAppend);
            bw.flush();
            bw.close();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        // Advances even when the write threw, so the same entries are not written again on the
        // next call.
        m_tbLastSave = size;
    }

    //テキストボックスファイル中身の読み込み。
    String loadTextBoxHistory() {
        StringBuilder tbhVal = new StringBuilder();

        try {
            FileInputStream fis = openFileInput("TextBox.txt");
            BufferedReader btmp = new BufferedReader(new InputStreamReader(fis));
            String line;
            while((line = btmp.readLine()) != null) {
                // Lines are expected as "Key: value". pos + 2 skips the colon and the following
                // space, so "RoomName: A" yields "A ".
                int pos = line.indexOf(":");
                // Lines without a colon, and keys not listed below, are copied as they are and
                // followed by a break.
                if(pos == -1) {
                    tbhVal.append(line).append("<br>");
                    continue;
                }
                String utilLine;
                switch(line.substring(0, pos)) {
                    case "RoomName":
                        utilLine = line.substring(pos + 2);
                        tbhVal.append(utilLine).append(" ");
                        break;
                    case "EnterTime":
                        // "EnterTime: x" becomes "login:[x]<br>", which ends the room-name line
                        // started by RoomName.
                        utilLine = "login:[" + line.substring(pos + 2) + "]<br>";
                        tbhVal.append(utilLine);
                        break;
                    case "UserName":
                        if (tbhVal.equals("")) {
                            tbhVal.append("<br>");
                        }
                        utilLine = line.substring(pos + 2) + " ";
                        tbhVal.append(utilLine);
                        break;
                    case "Time":
                        utilLine = line.substring(pos + 2);
                        tbhVal.append(utilLine);
                        break;
                    case "Message":
                        utilLine = "<br>" + line.substring(pos + 2) + "<br>";
                        tbhVal.append(utilLine);
                        break;
                    default:
                        tbhVal.append(line).append("<br>");
                }
            }
            btmp.close();
        } catch(IOException e) {
            Logger.e(e.getMessage());
        }

        // A missing or empty file leaves the builder empty, so the caller gets the no-log text
        // instead of an empty string.
        if(tbhVal.length() == 0) {
            tbhVal.append(getString(R.string.text_box_history_no_log));
        }
        return tbhVal.toString();
    }

    private void deleteTextBoxFile() {
        deleteFile("TextBox.txt");
    }

    //メッセージ送信ポップアップ呼び出し
    private void setMsgTargetAndDisp(String useridString, boolean isListSelect) {

        String name = checkExistsTarget(useridString);

        if (name == null) {
            LogFileManager.writeLogFile(0, getString(R.string.log_destination_user_no_exist, useridString), false);
            // A toast is shown only when the user picked the target from the list. Other callers
            // just get the log entry.
            if (isListSelect) {
                dispToast(getString(R.string.message_err_not_found_user), 0, 0);
            }
        } else {
            LogFileManager.writeLogFile(2, getString(R.string.log_create_msg, useridString), false);
            m_msgTargetId = useridString;
            showPopupWindow(109, true);
        }
    }

    private String checkExistsTarget(String useridString) {
        String name = null;
        // The loop does not stop at a match, so the last client with this id wins. null means the
        // id is not in m_clientList.
        for (int i = 0; i < m_clientList.size(); i++) {
            if (m_clientList.get(i).m_userId.equals(useridString)) {
                name = m_clientList.get(i).m_userName;
            }
        }
        return name;
    }

    // -------------------------------------------------------------
    // アンケート
    // -------------------------------------------------------------
    private void startQuestionnaire(String targetId, String question, boolean isRequire, boolean isMulti, String[] choiceArr) {
        // A null targetId broadcasts to every client except this user. Only the broadcast switches
        // the mode to 1.
        if (targetId != null) {
            m_liveon.startQuestionnaire(targetId, question, isRequire, isMulti, choiceArr.length, choiceArr);
        } else {
            for (int i = 0; i < m_clientList.size(); i++) {
                if (!m_controller.getUserInfo().isMyId(m_clientList.get(i).m_userId)) {
                    m_liveon.startQuestionnaire(m_clientList.get(i).m_userId, question, isRequire, isMulti, choiceArr.length, choiceArr);
                }
            }
            m_quesShareInfo.setQuesMode(1);
        }
    }

    private void stopQuestionnaire() {
        String cancelUserId;
        // Every participant gets its own stop request before the mode is set to 2.
        for (int i = 0; i < m_quesShareInfo.getParticipantNum(); i++) {
            cancelUserId = m_quesShareInfo.getIdFromParticipant(i);
            m_liveon.stopQuestionnaire(cancelUserId);
        }
        m_quesShareInfo.setQuesMode(2);
    }

    private void receivedQuestionnaire(String question, String choiceStr) {
        m_liveon.receivedQuestionnaire(question, choiceStr);
    }

    private void answerQuestionnaire(String values) {
        m_liveon.answerQuestionnaire(m_quesShareInfo.getOwnerId(), values.length(), values);

        // User type 2, or a room without questions, loses the question menu item once the answer
        // is sent.
        if (m_controller.getCallInfo().getUserType() == 2 || !m_controller.getShareInfo().isAvailableQuestion()) {
            m_handler.post(() -> this.m_lMenu.findViewWithTag("question").setVisibility(View.GONE));
        }

        m_quesShareInfo.setQuesMode(0);
    }

    // -------------------------------------------------------------
    // 同時発言
    // -------------------------------------------------------------
    private void manyMtgStartSpeech(String roomId, String userId) {
        m_liveon.manyMtgStartReq(roomId,userId);
    }

    private void manyMtgStopSpeech(String roomId, String userId) {
        m_liveon.manyMtgStopSend(roomId,userId);
    }

    // -------------------------------------------------------------
    // 共通
    // -------------------------------------------------------------
    //現在時刻取得
    private String makeTime() {
        Calendar calendar = Calendar.getInstance( );
        return String.format("%d/%02d/%02d %d:%02d:%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND) );
    }

    // クリップボードへのコピー。コピー完了メッセージ表示も。
    private void setClipboard(String label, String value) {
        ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service nothing is copied and no toast is shown.
        if (cm == null) {
            return;
        }
        ClipData cd = ClipData.newPlainText(label, value);
        cm.setPrimaryClip(cd);
        dispToast(getString(R.string.copy_clipboard_msg), 0, 0);
    }

    private void dispParseFailureDialog(int type) {
        String dialogMsg;
        switch (type) {
            case 1:
                dialogMsg = getString(R.string.login_error_invalid_user_id);
                break;
            case 2:
                dialogMsg = getString(R.string.login_error_room_deleted);
                break;
            default:
                dialogMsg = getString(R.string.login_error_xml_parse);
                break;
        }
        showAlertDialog(dialogMsg, (dialog, which) -> {

            // Read before resetVars() runs, so the branch at the end uses the value from before
            // the reset.
            boolean isSchemeLogin = false;
            if(m_controller.getLoginInfo().isSchemeLogin()) {
                isSchemeLogin = true;
                // For scheme login, ARPATIO skips the scheme logout.
                if (!AppModule.getBool(R.bool.ARPATIO)) {
                    logoutByScheme();
                }
            }

            resetVars();

            if(!m_controller.getLoginInfo().isEnter()) {
                LogFileManager.finishRecord();
            }

            if (isSchemeLogin) {
                finish();
            } else {
                m_fm.popBackStack();
            }
        });
    }

    private void handleLoginError(int errcode) {
        runOnUiThread(() -> {
            // Camera mode 10 has its own close path. Camera and audio are released before any
            // dialog or retry.
            if (getCameraMode() == 10) {
                m_controller.closeUsbCamera();
            } else {
                m_controller.closeCamera();
            }
            m_controller.releaseAudio();
            m_controller.destroyAudio();
            quitWorkerThread();
            if (m_controller.getLoginInfo().isReConnecting()) {
                // While reconnecting, codes 6 and 7 end the retries and show the error. All other
                // codes retry after 5000 ms with the progress bar left visible.
                if (errcode == 6 || errcode == 7) {
                    hideModalProgressBar();
                    dispLoginErrorDialog(errcode);
                } else {
                    // 再接続の場合（APP更新、サービス状態以外の場合）再接続実行
                    int reconnWaitTime = 5000;
                    m_handler.postDelayed(this::reConnect, reconnWaitTime);
                }
            } else {
                hideModalProgressBar();
                dispLoginErrorDialog(errcode);
            }
        });
    }

    private void dispLoginErrorDialog(int errcode) {
        String errmsg;
        switch(errcode) {
            //サーバーとの接続に失敗しました\nネットワークお確かめください。
            case -15:
            case -14:
            case -13:
            case -9:
            case -7:
                errmsg = getString(R.string.login_error_server_network, errcode);
                break;
            case 2:
                errmsg = getString(R.string.login_error_server_network);
                break;
            case -8:
            case -5:
                errmsg = getString(R.string.login_error_connect,
                        m_controller.getShareInfo().isSupportedTunneling() ? m_liveon.connectErrorReturn() : errcode);
                break;
            case -6:
                errmsg = getString(R.string.login_error_network);
                break;
            case -4:
                // Code -4 logs out before the message is built.
                m_liveon.logout();
                errmsg = getString(R.string.login_error_network);
                break;
            //ログイン数が上限に達しています。
            case 3:
                errmsg = getString(R.string.login_error_login_max_over);
                break;

            //登録されていないユーザーIDです。
            case 4:
                errmsg = getString(R.string.login_error_invalid_user_id);
                break;
            //アプリケーションの更新が行われています。\nしばらく時間をおいてから再度Urlスキームで入室してください。
            case 6:
                errmsg = getString(R.string.login_error_app_updated);
                break;
            //サービス状態が入室できる状態ではありません。
            case 7:
                errmsg = getString(R.string.login_error_service_state);
                break;
            case 8:
                errmsg = getString(R.string.login_error_entry_max_over);
                break;
            case -2:
            case -1:
            case 1:
            case 12:
                //入室に失敗しました
                errmsg = getString(R.string.login_error_system, errcode);
                break;

            //メモリが不足しています。再接続を行ってください。
            case -3:
                errmsg = getString(R.string.login_error_memory_exceeded);
                break;

            case 13:
                errmsg = getString(R.string.login_error_invalid_app_ver);
                break;

            //強制退室されました。
            case 5:
                errmsg = getString(R.string.push_out_msg);
                break;
            //ルームは削除されているか、無効になっています。
            case 9:
                errmsg = getString(R.string.login_error_room_deleted);
                break;
            //授業開始後は入室できません。
            case 10:
                errmsg = getString(R.string.login_error_class_has_started);
                break;
            //モニタリングユーザは入室できません。
            case 11:
                errmsg = getString(R.string.login_error_monitoring_user);
                break;

            case 10000:
                // The fixed argument 2 is shown here, not errcode.
                errmsg = getString(R.string.login_error_parameter_invalid, 2);
                break;

            default:
                //サーバーとの接続に失敗しました\nしばらく時間をおいてから再度入室してください。
                errmsg = getString(R.string.login_error_connect, errcode);
                break;
        }
        showAlertDialog(errmsg, (dialog, which) -> {
            deleteDialog(m_statusDialog);
            m_statusDialog = null;
            loginErrorDialogFunc();
        });
    }

    private void showAlertDialog(String msg, DialogInterface.OnClickListener listener) {
        // Only one status dialog is shown at a time. The older one is dismissed first.
        if(m_statusDialog != null && m_statusDialog.isShowing()) {
            m_statusDialog.dismiss();
        }
        m_statusDialog = (new AlertDialog.Builder(this))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_ok, listener)
                .create();
        m_statusDialog.show();
        // Every status dialog shown is also tracked in m_showDialogArray.
        m_showDialogArray.add(m_statusDialog);
    }

    private void loginErrorDialogFunc() {
        if(m_controller.getLoginInfo().isReConnecting()) {
            liveOnLogout();
            m_controller.getLoginInfo().setReConnecting(false);
        } else {
            // ローカルLiveOnTermを先に処理
            m_liveon.term();
            m_controller.liveOnTerm();
            if(!m_controller.getLoginInfo().isSchemeLogin()) {
                resetVars();
                m_fm.popBackStack();
            }// Urlスキーム入室は終了
            else {
                if (AppModule.getBool(R.bool.ARPATIO)) {
                    launchCollaborationApp(m_controller.getLoginInfo().getLaunchParam(), "errorUrl");
                } else {
                    Uri uri;
                    Intent intent;
                    // The call top room id must parse as an integer. A negative id selects the
                    // call error page, otherwise the accept page is used.
                    if(Integer.parseInt(m_controller.getRoomInfo().getCallTopRoomId()) < 0) {
                        uri = Uri.parse(m_url + "/call.php?error=-10");
                    } else {
                        uri = Uri.parse(m_url + "/accept_url.php?msg=1");
                    }
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Targets the stock browser first. If it cannot be started, any app that
                    // handles ACTION_VIEW is used.
                    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    try {
                        startActivity(intent);
                    } catch (Exception ee) {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                }
                // Scheme login always ends the activity after cleanup, and finishRecord closes the
                // log.
                resetVars();
                LogFileManager.finishRecord();
                finish();
            }
        }
    }

    private void finishAfterShowErrDialog(final String errMsg) {
        new AlertDialog.Builder(this)
                .setMessage(errMsg)
                .setPositiveButton(getString(R.string.btn_ok), (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                }).create().show();
    }


    private void checkPermissionInit() {
        ArrayList<String> permissions = new ArrayList<>();

        permissions.add(android.Manifest.permission.CAMERA);
        permissions.add(android.Manifest.permission.RECORD_AUDIO);

        // shouldShowRequestPermissionRationale returns true after the user has denied once. In
        // that case the permission is left out of this request.
        if(!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE)) {
            permissions.add(android.Manifest.permission.READ_PHONE_STATE);
        }

        permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (S), so it is requested
        // only there.
        if (LiveOn.isSupportSdk(Build.VERSION_CODES.S)) {
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.BLUETOOTH_CONNECT)) {
                permissions.add(android.Manifest.permission.BLUETOOTH_CONNECT);
            }
        }

        checkPermissions(permissions, 0);
    }

}
