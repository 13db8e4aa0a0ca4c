package jp.ne.melriro.mobile;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentOnAttachListener;

import com.google.android.material.snackbar.Snackbar;
import java.util.ArrayList;
import java.util.HashMap;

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

public class MainActivity extends FragmentActivity implements
        LiveOnInterface,
        MainActivityInterface,
        View.OnClickListener,
        FunctionMenuLayout.OnFuncItemClickListener, FunctionMenuLayout.OnFuncMenuListener,
        PopupWindow.PopupWindowListener, DocShareAnalyze.DSAnalyzeEventListener,
        VoiceCommandInterface,
        RemoteSetting.RemoteSettingListener,
        ActivityInterface,
        CollaboAppReceiver.CollaboAppStateListener,
        FragmentOnAttachListener {

    /* View関連 */
    private FrameLayout m_fBaseView = null;     //ベースのView
    private LinearLayout m_lMenu = null;        //左側にあるメニュー
    private Snackbar m_snackbar = null;         //トースト表示用のSnackbar
    private AlertDialog m_infoDialog = null;    //情報表示するためのダイアログ
    private String m_infoDialogTargetUser = null;   //現在表示してるダイアログの対象となっているユーザ
    private Handler m_handler = null;           //UIThread用Handler
    private MainScreen m_ms = null;             //メイン画面
    private DocShareFragment m_dsf = null;      //資料共有画面
    private ListFragment m_lf = null;           //一覧表示画面
    private Settings m_set = null;              //設定画面
    private boolean m_isAppInTheBg = false;     //アプリがバックグラウンドにあるか
    private int m_speakerRemoteCnt = 0;         //発言者映像の数
    String m_tbInputCache = null;               //テキストボックスの編集内容

    //その他
    private LiveOn m_liveon = null;                     //ライブオン操作用のクラス 各種通知(Interface)をうけとる
    QuestionnaireShareInfo m_quesShareInfo = null;      //アンケート情報
    private HashMap<String, String> m_docShareEvent = null;     //資料共有イベント
    SpeakerData[] m_speakerList = null;                 //発言者リスト
    private ArrayList<String> m_manySpeakerIdList = null;   //複数発言時の発言者IDの並び
    ArrayList<TBMsgData> m_tbDataArray = null;          //テキストボックスのデータ
    private ActivityController m_controller = null;     //controller

    class SpeakerData {
        String m_userId;
        String m_userName;
        String m_userType;
        int m_videoViewNum;

        public SpeakerData(String id, String name, String type) {
            m_userId = id;
            m_userName = name;
            m_userType = type;
        }

        /**
         * m_videoViewNum is left unchanged by reset.
         */
        public void reset() {
            m_userId = null;
            m_userName = null;
            m_userType = null;
        }
    }

    @Override
    public void dispToast(String str, int length, int delay) {
        // Background state and room entry are checked when the delayed task runs, not when the
        // toast is requested. A toast queued just before leaving the room is therefore dropped.
        m_handler.postDelayed(() -> {
            //ここで条件チェックを行う(message)
            if(!m_isAppInTheBg && m_controller.getLoginInfo().isEnter()) {
                // This cast assumes the Snackbar view sits in a FrameLayout parent. Any other
                // parent type throws ClassCastException.
                ViewGroup.LayoutParams layoutParams = m_snackbar.getView().getLayoutParams();
                ((FrameLayout.LayoutParams) layoutParams).width = FrameLayout.LayoutParams.WRAP_CONTENT;
                ((FrameLayout.LayoutParams) layoutParams).gravity |= Gravity.CENTER_HORIZONTAL;
                m_snackbar.getView().setLayoutParams(layoutParams);
                // A length of 1 gives a 4000 ms toast. Any other value gives 2000 ms.
                m_snackbar.setDuration(length == 1 ? 4000 : 2000);
                m_snackbar.setText(str);
                TextView textView = m_snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setGravity(Gravity.CENTER);
                m_snackbar.show();
                m_snackbar.addCallback(new Snackbar.Callback() {
                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);
                        // While a toast is visible, a webinar participant's label is hidden. On
                        // dismissal the "please wait" label returns only if no main user exists
                        // yet.
                        if(getLoginStatus() == 2
                                && m_controller.isWebinarParticipant()) {
                            m_ms.cancelWebinarLabel();
                        }
                    }
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        if(getLoginStatus() == 2
                                && m_controller.isWebinarParticipant()
                                && !m_controller.getUserInfo().isMainUserExist()) {
                            m_ms.dispWebinarLabel(getString(R.string.webinar_please_wait));
                        }
                    }
                });
            }
        }, delay);
    }

    /* 各種通知(Interface) */
    @Override
    public void changeReceptionOfVideo(int view_id, boolean visible) {
        // Reception changes apply only at login status 2 and while the call is not on hold.
        // Otherwise they are silently ignored.
        if (m_liveon.getLoginStatus() == 2 && !m_controller.getCallInfo().isHold()) {
            changeReceptionOfVideoData(view_id, visible);
        }
    }

    @Override
    public void changeReceptionOfAllVideo(boolean isOn) {
        if (m_liveon.getLoginStatus() == 2 && !m_controller.getCallInfo().isHold()) {
            // Turning all video on follows the remote-view setting and may still leave video off.
            // Turning all video off always applies.
            if (isOn) {
                //全ての映像を受信にした場合"設定"で表示を"受信"にした場合は需要映像の受信
                changeReceptionOfAllVideoData(m_controller.getSettingInfo().isRemoteViewOn());
            } else {
                //全ての映像を受信しない場合
                changeReceptionOfAllVideoData(false);
            }
        }
    }

    @Override
    public void setVideoMode(int mode) {
        if(m_controller.getLoginInfo().isEnter()){
            changeVideoMode(mode);
        }
    }

    @Override
    public void enteringRoom(String m_roomID, String m_roomName, int m_roomCategory, String m_ownerUserID, String m_ownerUserName, String ownerDeviceName, int maxUsers, int orderCode, String orderText, int roomControl, String roomControlText, int operationRoom, String operationRoomText) {
        enteringRoomView(m_roomID, m_roomName, m_roomCategory, m_ownerUserID, m_ownerUserName, ownerDeviceName, maxUsers, orderCode, orderText, roomControl, roomControlText, operationRoom, operationRoomText);
    }

    @Override
    public void setUrl(String url) {
        urlSetAndParse(url);
    }

    @Override
    public void requestSpeakerData(){
        if(m_ms != null) {
            //videoCountをセット
            m_ms.onChangeSpeakerVideoCnt(m_speakerRemoteCnt);   //speakerdataよりも前に実行すること
            //member再セット
            if (m_controller.getRoomInfo().getCategory() == 2) {
                for (SpeakerData f : m_speakerList) {
                    if (f != null) {
                        m_ms.onStartSpeech(f.m_userName, f.m_videoViewNum);
                        if (m_manySpeakerIdList.contains(f.m_userId)) {
                            m_ms.onChangeManySpeaker(f.m_videoViewNum, true);
                        }
                    }
                }
                m_ms.onChangeSpeechRightMany();
            }
        }
    }

    @Override
    public void switchRemoteView(int view_id_1, int view_id_2) {
        // view_id_2は対象者のview_id
        // 保持しているユーザのidを交換
        int index_target = -1, index_another = -1;
        for (int i = 0; i < m_speakerList.length; i++) {
            if (m_speakerList[i] != null) {
                if (m_speakerList[i].m_videoViewNum == view_id_2) {
                    index_target = i;
                } else if (m_speakerList[i].m_videoViewNum == view_id_1) {
                    index_another = i;
                }
            }
        }
        //対象ユーザを持ってない場合には何もせず終了(正常にはありえない)
        if (index_target < 0) {
            return;
        }
        // From here on, index_another is used as an array index without a check, so view_id_1 is
        // expected to be held by a listed speaker as well.
        String targetUserId = m_speakerList[index_target].m_userId;
        //ログの出力
        String str = getString(R.string.log_switch_user, m_speakerList[index_another].m_userId, targetUserId);
        LogFileManager.writeLogFile(2, str, false);
        //映像の切り替え(main側には対象が変わったことを通知させる)
        changeReceptionOfVideoData(view_id_1, false);
        changeReceptionOfVideoData(view_id_2, true);
        // In category 2 the two users trade places in the speaking order and each keeps its video
        // view number. In other categories the two view numbers are swapped in m_speakerList
        // instead.
        if (m_controller.getRoomInfo().getCategory() == 2) {
            int ind_target_order = m_manySpeakerIdList.indexOf(m_speakerList[index_target].m_userId);
            int ind_another_order = m_manySpeakerIdList.indexOf(m_speakerList[index_another].m_userId);
            //発言順の入れ替え
            m_manySpeakerIdList.set(ind_another_order, m_speakerList[index_target].m_userId);
            m_manySpeakerIdList.set(ind_target_order, m_speakerList[index_another].m_userId);
            if(m_ms != null)
                m_ms.onSwitchRemoteView(view_id_2, view_id_1);
            if(m_lf != null)
                m_lf.updateManySpeakerList(m_manySpeakerIdList);
        }else {
            //リストの入れ替え
            m_speakerList[index_target].m_videoViewNum = view_id_1;
            m_speakerList[index_another].m_videoViewNum = view_id_2;
        }
    }

    @Override
    public void requestSendDocShareData(String str) {
        if(m_controller.getLoginInfo().isEnter()){
            sendDocShareData(str);
        }
    }

    //ドキュメントから送信メッセージを作成して解析
    @Override
    public void makeDocShareDataAndAnalyze(String path){
        DocShareMakeMSG mmsg = new DocShareMakeMSG();
        String makeText = mmsg.makeSendMSG(path, m_controller.getShareInfo(), m_docShareEvent);
        onDocShareData(makeText);
    }

    //描画ツールの変更を資料共有画面に通知
    @Override
    public void onChangeDrawToolItem(){
        // The call is posted to the UI thread only while fragment 104 is active.
        if(isFragmentActive(104)) {
            m_handler.post( ()-> m_dsf.onChangeDrawToolItem() );
        }
    }

    //書き込み情報更新
    @Override
    public void dsSaveDrawData(ArrayList<Path> ppth, ArrayList<Paint> ppnt) {
        dsCacheDrawData(ppth,ppnt);
    }
    //Clear
    @Override
    public void dsClearDrawData(){
        dsClearCacheDrawData();
    }

    //pdfopen
    @Override
    public void kickPDFViewer(Uri pdfUri){
        openPDFViewer(pdfUri);
    }

    //stopDocShare
    @Override
    public void stopDocShare() {
        if(m_controller.getLoginInfo().isEnter()){
            sendStopDocShare();
        }
    }

    @Override
    public void windowSync(String str){
        if(m_controller.getLoginInfo().isEnter()){
            StringBuilder activeWindows = new StringBuilder();
            // The result is "0,5" followed by one ":"-separated entry per shared window, each
            // either "0" or "0,N". With the text box started and document sharing not started, the
            // string sent is "0,5:0,1:0".
            activeWindows.append("0").append(',').append("5");
            ArrayList<String> AWList = new ArrayList<>();

            AWList.add(m_controller.getShareInfo().isStartedTextBox() ? "0,1" : "0");
            AWList.add(m_controller.getShareInfo().isStartedDocShare() ? "0,2" : "0");

            for (int i = 0; i < AWList.size(); i++) {
                activeWindows.append(':').append(AWList.get(i));
            }
            sendWindowSync(str,activeWindows.toString());
            AWList.clear();
        }
    }

    @Override
    public void hideDocShareIcon() {
        //資料共有ボタンを隠す
        m_handler.post( () -> {
            // This runs on the UI thread and requires a view tagged "doc" in the left menu.
            // findViewWithTag returns null without one.
            View ll = m_lMenu.findViewWithTag("doc");
            ll.setVisibility(View.GONE);
        });
    }

    @Override
    public void sendTextBoxData(String str){
        // Text box data is sent only after entering a room. Otherwise it is dropped.
        if(m_controller.getLoginInfo().isEnter()){
            m_liveon.sendTextBoxData(str);
        }
    }

    @Override
    public void saveMyTextBoxData(String str){
        if(m_controller.getLoginInfo().isEnter()){
            registerAndPostTBData(m_controller.getUserInfo().getUserId(),m_controller.getUserInfo().getUserName(),str);
        }
    }
    @Override
    public void saveTextBoxInput(String str){
        m_tbInputCache = str;
    }

    @Override
    public void updateTextBoxHistory() {
        // History is written only when the count is a multiple of 10. An empty list also counts:
        // sizes 0, 10 and 20 trigger a write, while 11 does not.
        if (m_tbDataArray.size() % 10 == 0){
            writeTextBoxHistory();
        }        
    }
        
    @Override
    public void sendTBForceShow() {
        // The header lines end in CRLF. The extra empty line closes the message.
        StringBuilder sb = new StringBuilder();
        sb.append("Type: TEXTBOXACTIVEWINDOW");
        sb.append("\r\n");
        sb.append("SrceUserID: ").append(m_controller.getUserInfo().getUserId()).append("\r\n");
        sb.append("SrceUserName: ").append(m_controller.getUserInfo().getUserName()).append("\r\n");
        sb.append("\r\n");
        sendTextBoxData(sb.toString());
    }

    @Override
    public void deleteTextBoxHistory() {
        deleteTextBoxFile();
    }

    @Override
    public void dispMessageEditor(String targetId) {
        setMsgTargetAndDisp(targetId, true);
    }

    @Override
    public void sendMessage(String message) {
        sendMessageData(message);
    }

    @Override
    public void apShareDispStatus() {
        dispApShareStatus();
    }

    @Override
    public void sendStartQuestionnaire(String title, String opts[]) {
        // Anonymity and multi-select are taken from m_quesShareInfo, not from the caller.
        startQuestionnaire(null, title, m_quesShareInfo.isAnonymous(), m_quesShareInfo.isMultiSelect(), opts);
    }

    @Override
    public void sendAnswerQuestionnaire(String answer) {
        answerQuestionnaire(answer);
    }

    @Override
    public void sendStopQuestionnaire() {
        stopQuestionnaire();
    }

    @Override
    public void saveClipboard(String label, String data) {
        setClipboard(label, data);
    }

    @Override
    public void changeReserveState() {
        //１ユーザーの時だけ
        if(m_controller.getLoginInfo().isEnter() && !m_controller.getUserInfo().isMainUser()) {
            if (m_controller.getRoomInfo().getCategory() == 1) {
                m_controller.onChangeReserveState();

                String logStr;
                if(m_controller.getUserInfo().hasSpeechRight()) {
                    //発言終了
                    logStr = getString(R.string.log_value_stop);
                    m_liveon.stopSpeech();
                    m_controller.getUserInfo().setSpeechRight(false);

                    //ライト消す
                    if(isLightOn()) {
                        setLightMode(false);
                        setLightOn(false);
                    }

                    //状態変更
                    changeOpMenuItemUsable("camera", false);
                    changeOpMenuItemUsable("selfview_scaling", false);
                    // Zoom goes back to 1 because the user no longer holds the speech right.
                    setParam("VideoZoom", String.valueOf(1));   //発言権なくなった場合はもとに戻す

                    setOpReserveBtnState();

                    //資料共有 発言権を失ったのでカバーを表示する 描画のみ許可の場合は描画/消しゴムを消す
                    if(isFragmentActive(104)) {
                        // An operator losing the speech right leaves document sharing entirely. A
                        // draw-all session only loses the tool menu.
                        if(m_controller.getShareInfo().isOperationRight()) {
                            m_dsf.quitDocShare();
                            changeFragment(103);
                        }
                        if(isDocShareDrawAll()) {
                            m_dsf.showToolMenu(53, false);
                        }
                    }

                    listNotify(
                            0,
                            false,
                            m_controller.getUserInfo().getUserId(),
                            m_controller.getUserInfo().getUserName(),
                            "S" + 0
                            );

                    //mainFragment
                    if(m_ms != null)
                        m_ms.onChangeSpeechRight();
                    //settingFragment
                    if(isFragmentActive(198))
                        m_set.onChangeSpeechRight();
                    //ListFragment
                    if(isFragmentActive(199))
                        m_lf.onChangeSpeechRight();
                    //DocShareFragment
                    if(isFragmentActive(104)) {
                        //DocShareFragmentに情報送る 状態変更
                        m_dsf.onChangeSpeechRight();
                    }
                }else {
                    if (m_controller.getUserInfo().isSpeechReserve()) {
                        //予約キャンセル
                        logStr = getString(R.string.log_value_request_cancel);
                        m_liveon.speechReserveCancel(m_controller.getUserInfo().getUserId());
                        m_controller.getUserInfo().setSpeechReserve(false);
                        //リスト画面にも通知
                        if (isFragmentActive(199))
                            m_lf.onChangeReserveState();
                        setOpReserveBtnState();
                    } else {
                        logStr = getString(R.string.log_value_request);
                        //発言権付与は通知を増やして区別
                        if(m_controller.getShareInfo().isAvailableNominateOwnMode()){
                            sendForceSpeechNominate(m_controller.getUserInfo().getUserId());
                        }else {
                            m_liveon.speechReserve();
                        }
                    }
                }
                // One log line is written for whichever of the three branches ran.
                String logStr2 = getString(R.string.log_list_speech_reserve_cancel_end_tapped, logStr);
                LogFileManager.writeLogFile(2, logStr2, false);
            }
        }
    }

    @Override
    public void showSwitchList(int num) {
        switchListSelected(num);
    }

    @Override
    public void changeOwner(String peerUserId, String peerUserName) {
        if(m_controller.getAPShareInfo().isAPShareStarted()){
            dispToast(getString(R.string.ap_share_req_cant_change_chairman), 0, 0);
            // The chairman cannot be changed while application sharing runs or while a
            // questionnaire mode other than 0 is active.
            return;
        }else if(m_quesShareInfo.getQuesMode() != 0){
            //アンケート開始中かつアンケート作成確認中の場合はリターン あとでもアンケートの確認画面開けるから
            dispToast(getString(R.string.question_err_change_chairmanship), 0, 0);
            return;
        }
        // Any open info dialog is closed first, so m_infoDialog always refers to the single
        // visible one.
        hideInfoDialog();
        m_infoDialogTargetUser = peerUserId;
        m_infoDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.change_owner_msg,peerUserName))
                .setPositiveButton(getString(R.string.btn_yes), (dialog, which) -> {
                    sendChangeOwner(peerUserId);
                    // The target user is cleared only when the user confirms. Choosing "no" leaves
                    // it set.
                    m_infoDialogTargetUser = null;
                })
                .setNegativeButton(getString(R.string.btn_no), null)
                .create();
        m_infoDialog.show();
    }

    @Override
    public void forceLeave(String peerUserId, String peerUserName) {
        hideInfoDialog();
        m_infoDialogTargetUser = peerUserId;
        m_infoDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.force_leave_confirm_eject, peerUserName))
                .setPositiveButton(getString(R.string.btn_yes), (dialog, which) -> {
                    sendForceLeave(peerUserId);
                    m_infoDialogTargetUser = null;
                })
                .setNegativeButton(getString(R.string.btn_no), null)
                .create();
        m_infoDialog.show();
    }

    @Override
    public void speechNominate(String targetId) {
        sendSpeechNominate(targetId);
    }

    @Override
    public void forceSpeechNominate(String targetId) {
        sendForceSpeechNominate(targetId);
    }

    @Override
    public void endSpeech(String targetId) {
        sendEndSpeech(targetId);
    }

    @Override
    public void cancelSpeechReserve(String targetId) {
        sendCancelSpeechReserve(targetId);
    }

    //設定関連
    @Override
    public void settingNotify(int id) {
        //ログインしてない場合は処理を抜ける
        if(!m_controller.getLoginInfo().isEnter()) {
            return;
        }
        switch (id) {
            case 3100:
                // Boolean.parseBoolean treats null or anything other than "true" as false. A
                // missing "video" preference therefore switches remote view on.
                setRemoteViewOn(!Boolean.parseBoolean(prefReader("Pref","video")));
                break;
            case 3101:
                loadHQVideo();
                break;
            case 3102:
                // Integer.parseInt throws NumberFormatException if "dispVideoCnt" is missing or
                // not numeric.
                setVideoCnt(Integer.parseInt(prefReader("Pref", "dispVideoCnt")));
                break;
            case 3200:
                // Mic and speaker toggle from the controller's state, not from preferences.
                setMicOn(!m_controller.isMicOn());
                break;
            case 3201:
                setSpeakerOn(!m_controller.isSpeakerOn());
                break;
            case 3001:
                // The camera preference is inverted the same way as "video", so a missing value
                // turns the self view on.
                setSelfViewOn(!Boolean.parseBoolean(prefReader("Pref","camera")));
                break;
            case 3004:
                //ledをリセット
                setLightMode(false);
                setLightOn(false);
                break;
            case 3003:
                //手動モードにして即点灯
                setLightMode(true);
                setLightOn(true);
        }
    }

    @Override
    public void onChangeAudioOutput(boolean isSpeaker) {
        m_controller.changeAudioOutput(isSpeaker);
    }

    @Override
    public void onChangeVideoSizes(int W, int H) {
        setVideoSize(W, H);
    }

    @Override
    public void onChangeFrameRate(int FR) {
        setFrameRate(FR, true);
    }

    @Override
    public void onChangeCameraType(int TYPE) {
        setCameraType(TYPE);
    }

    @Override
    public void onChangeWhiteBalance(int WB) {
        setWhiteBalance(WB);
    }

    @Override
    public void onChangeExposure(int EX) {
        setExposure(EX);
    }

    @Override
    public void onChangeZoom(int ZM) {
        setZoom(ZM);
    }

    @Override
    public void addExternalArea(View view) {
        m_fBaseView.addView(view);
    }

    @Override
    public void removeExternalArea(View view) {
        // Removal tolerates a base view that does not exist yet. addExternalArea requires one.
        if(m_fBaseView != null) {
            m_fBaseView.removeView(view);
        }
    }
}
