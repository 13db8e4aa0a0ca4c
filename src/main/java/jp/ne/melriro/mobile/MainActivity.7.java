package jp.ne.melriro.mobile;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentOnAttachListener;
import java.util.ArrayList;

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
        FunctionMenuLayout.OnFuncItemClickListener,
        FunctionMenuLayout.OnFuncMenuListener,
        PopupWindow.PopupWindowListener,
        DocShareAnalyze.DSAnalyzeEventListener,
        VoiceCommandInterface,
        RemoteSetting.RemoteSettingListener,
        ActivityInterface,
        CollaboAppReceiver.CollaboAppStateListener,
        FragmentOnAttachListener {

    public static int s_width;
    public static int s_height;

    private FrameLayout m_fBaseView = null;

    private LinearLayout m_lMenu = null;
    private LinearLayout m_lContents = null;
    private LinearLayout m_lModalBaseView = null;

    private Handler m_handler = null;

    private boolean m_isMenuOpen = false;
    private boolean m_inAnimation = false;
    private boolean m_menuState = false;

    private MainScreen m_ms = null;
    private DocShareFragment m_dsf = null;
    private TextBoxHistory m_tbh = null;
    private MessageFrag m_msg = null;
    private QuestionnaireFrag m_qf = null;
    private ListFragment m_lf = null;
    private Settings m_set = null;

    private AnimationSet m_animInMenu;
    private AnimationSet m_animOutMenu;
    private Animation m_animExpand;
    private Animation m_animContract;

    private boolean m_readyToFinish = false;

    private LiveOn m_liveon = null;

    private String m_url = null;

    QuestionnaireShareInfo m_quesShareInfo = null;

    ArrayList<ClientData> m_clientList = null;
    private boolean m_isHMDVoiceCommandOn = false;

    private ActivityController m_controller = null;

    private TextView m_vcModeTextView = null;

    private int m_clickedCount = 0;

    private boolean m_isRWVoiceCommandOn = false;

    /**
     * Runs on m_handler so the teardown below touches views and fragments on the handler's thread.
     * The two guards make a repeat disconnect event, or one that arrives before entering a room,
     * do nothing.
     */
    private void onDisconnect() {

        m_handler.post(() -> {

            if (m_controller.getLoginInfo().isDisconnected()) return;

            if (!m_controller.getLoginInfo().isEnter()) return;

            m_controller.onDisconnect();

            //カメラを閉じる
            if (getCameraMode() == 0) {
                m_controller.closeCamera();

            } else {

                //USBカメラの場合は停止する
                m_controller.stopUsbCameraPreview();

                m_controller.stopWorkerThread("usb");
            }

            //発言権の有無
            boolean hasSpeechRight = m_controller.getUserInfo().hasSpeechRight();

            //複数発言権の有無
            boolean hasSpeechRightMany = m_controller.getUserInfo().hasSpeechRightMany();

            //予約の有無
            boolean hasSpeechRightReserve = m_controller.getUserInfo().isSpeechReserve();

            //ログインフラグとリコネクトフラグ
            m_controller.getLoginInfo().setDisconnected(true);
            // Setting the disconnected flag makes the guard above skip later disconnect events. It
            // is also the flag onConnect checks before it starts reConnect.
            m_controller.getLoginInfo().setReConnecting(true);

            m_controller.resetForReconnect();

            //カメラを持っているか
            if(m_controller.getRoomInfo().getCategory() == 1) {
                if (hasSpeechRight) {
                    setLightOn(false);
                }
            }

            quitWorkerThread();

            //ミーティング
            if(m_controller.getRoomInfo().getCategory() == 2) {

                //複数発言権を持っているか
                if (hasSpeechRightMany) {
                    setMicOn(false);
                }
            }

            m_liveon.term();

            m_controller.liveOnTerm();

            setOpReserveBtnState();

            closeFuncMenu();

            if (m_ms != null) {

                if (hasSpeechRight) {
                    m_ms.onChangeSpeechRight();
                }

                if (hasSpeechRightMany) {
                    m_ms.onChangeSpeechRightMany();
                }

                m_ms.onDisconnect();
            }

            if (m_lf != null) {

                if (hasSpeechRight) {
                    m_lf.onChangeSpeechRight();
                }

                if (hasSpeechRightReserve) {
                    m_lf.onChangeReserveState();
                }

                m_lf.onDisconnect();
            }

            if (m_controller.getRoomInfo().getCategory() == 1) {
                if (m_controller.getShareInfo().isOperationRight()) {

                    if (isFragmentActive(104)) {

                        //共有解除
                        m_dsf.quitDocShare();

                        changeFragment(103);
                    } else {

                        m_controller.getShareInfo().initDocShareData();
                        dsClearCacheDrawData();
                    }
                }
            }

            if (m_dsf != null) {

                if(isFragmentActive(105) ) {
                    hidePopupWindow(true);
                }

                if (!isFragmentActive(104) && m_dsf.isMenuHiddenMode()) {
                    m_isMenuOpen = m_menuState;
                }

                if (m_controller.getRoomInfo().getCategory() == 1) {
                    if (hasSpeechRight) {
                        m_dsf.onChangeSpeechRight();
                    }
                }

                m_dsf.onDisconnect();
            }

            if (m_tbh != null) {
                m_tbh.onDisconnect();
            }

            if (m_set != null) {

                m_set.onDisconnect();

                if (isFragmentActive(198)) {
                    if (m_controller.getRoomInfo().getCategory() == 1) {
                        if (hasSpeechRight) {
                            m_set.onChangeSpeechRight();
                        }
                    }
                }
            }

            if (m_msg != null) {
                m_msg.onDisconnect();
            }

            cancelToast();

            //ウェビナー参加者でメインユーザーがいない場合は待機中の文字列を表示
            if (m_controller.isWebinarParticipant() && !m_controller.getUserInfo().isMainUserExist()) {

                m_handler.post(() -> m_ms.dispWebinarLabel(getString(R.string.webinar_please_wait)));
            }

            //アンケート・テスト解除され、かつ回答中もしくは回答済の場合
            if (m_quesShareInfo.getQuesMode() == 3) {

                //トースト表示
                dispToast(
                        getString(R.string.question_response_close),
                        1,
                        0
                );
            }

            // The mode is cleared only after the mode-3 check above, so the close toast shows once
            // per disconnect.
            m_quesShareInfo.setQuesMode(0);

            if (m_qf != null) {
                //アンケート・テスト受信情報をリセット
                m_quesShareInfo.resetQuestionnaire();

                //アンケート・テスト通知ボタンを初期状態にする
                dispNotifyBadgeOnMenu(111, false);

                if (isFragmentActive(111) || isFragmentActive(112)) {

                    //回答画面を閉じる
                    m_qf.m_isQuestionClose = true;
                    changeFragment(103);
                }
            }

            deleteAllDialogs();

            resetVarsForReconnect();

            if (isFragmentActive(199)) {
                m_lf.clearList();
            }

            // Shown last, after every fragment has been reset, so the modal covers the screen for
            // the whole reconnect wait.
            showModalProgressBar(getString(R.string.reconnecting_msg));
        });
    }

    /**
     * Clears the disconnected flag before calling reConnect, so a second connect event arriving
     * meanwhile does not start another reconnect loop.
     */
    private void onConnect() {

        if (m_controller.getLoginInfo().isDisconnected()) {

            m_controller.getLoginInfo().setDisconnected(false);

            reConnect();
        }
    }


    /**
     * The XML fetch runs on a new thread to keep it off the handler's thread. A user type of 0
     * uses the room ids; any other type uses the call room ids. The request has the form m_url +
     * "/client/common_xml.php?uid=..&trid=..&rid=..".
     */
    private void reConnect() {

        Thread thread = new Thread(() -> {

            boolean isSuccess;

            if (m_controller.getCallInfo().getUserType() == 0) {

                isSuccess = new XMLParser(
                        m_url + "/client/common_xml.php?uid=" + m_controller.getUserInfo().getUserId() +
                                "&trid=" + m_controller.getRoomInfo().getTopRoomId() + "&rid=" + m_controller.getRoomInfo().getRoomId()
                        , m_controller).parse();

            } else {

                isSuccess = new XMLParser(
                        m_url + "/client/common_xml.php?uid=" + m_controller.getUserInfo().getUserId() +
                                "&trid=" + m_controller.getRoomInfo().getCallTopRoomId() + "&rid=" + m_controller.getRoomInfo().getCallRoomId()
                        , m_controller).parse();
            }

            if (isSuccess) {

                LogFileManager.writeLogFile(
                        2
                        ,getString(R.string.log_parse_xml_success)
                        ,false
                );

                m_handler.post(() -> {

                    if (AppModule.getBool(R.bool.ARPATIO)) {

                        if(!m_controller.getLoginInfo().isEnter()) return;

                        // Removes the leave button that showModalProgressBar adds while
                        // reconnecting. Under ARPATIO, if the user has already left, this handler
                        // stops before calling prepare.
                        hideLogoutBtn();
                    }

                    //LiveOnの準備
                    prepare();

                    // Voice-command registration and login run on a further thread.
                    // setRecognizingVoiceCommand only changes the label through a handler post, so
                    // it can be called from here.
                    Thread t = new Thread(() -> {

                        if (Build.MODEL.equals("FHMD001")) {

                            if (AppModule.getBool(R.bool.HMD)) { //HMDのボイスコマンドを有効

                                registerHMDReceiver();
                            }
                        }

                        if (m_controller.isAvailableRealWearVoiceCommand()) {

                            setRecognizingVoiceCommand(m_isRWVoiceCommandOn);
                        }

                        liveOnLogin();
                    });
                    t.start();
                });
            } else {

                LogFileManager.writeLogFile(
                        0
                        , getString(R.string.log_retry_parse_xml)
                        , false
                );

                // A failed parse retries every 5000 ms with no attempt limit. Under ARPATIO the
                // retries stop once the user has left the room.
                m_handler.postDelayed(() -> {

                    if(AppModule.getBool(R.bool.ARPATIO)) {

                        if(!m_controller.getLoginInfo().isEnter()) return;
                    }

                    reConnect();
                }, 5000);
            }
        });

        thread.start();
    }

    private void makeModalProgressBar() {

        LinearLayout l = makeModalView();
        l.setTag("custom_modal");
        // The full-screen overlay is added before the progress box. FrameLayout draws later
        // children on top, so the box sits above the overlay.
        m_fBaseView.addView(l);

        m_lModalBaseView = makeBaseProgressView();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (AppModule.isTablet()) {
                // The box size is a fraction of the screen. For example, with s_width 1920 and
                // s_height 1080 in landscape, a phone gets 960 x 216 px and a tablet gets 640 x
                // 135 px.
                m_lModalBaseView.setLayoutParams(new FrameLayout.LayoutParams(s_width / 3, s_height / 8, Gravity.CENTER));
            } else {
                m_lModalBaseView.setLayoutParams(new FrameLayout.LayoutParams(s_width / 2, s_height / 5, Gravity.CENTER));
            }

        } else {

            if (AppModule.isTablet()) {
                // In portrait, s_height supplies the width and s_width supplies the height.
                m_lModalBaseView.setLayoutParams(new FrameLayout.LayoutParams(s_height / 3, s_width / 8, Gravity.CENTER));
            } else {
                m_lModalBaseView.setLayoutParams(new FrameLayout.LayoutParams(s_height / 2, s_width / 5, Gravity.CENTER));
            }
        }

        m_fBaseView.addView(m_lModalBaseView);
        m_lModalBaseView.addView(makeProgressBar());

        TextView textView = makeTextView();
        // showModalProgressBar finds this view by the "dialog_msg" tag. Both sides must use the
        // same tag.
        textView.setTag("dialog_msg");

        m_lModalBaseView.addView(textView);
    }

    private void showModalProgressBar(String msg) {

        showModalView();

        m_lModalBaseView.setVisibility(View.VISIBLE);

        TextView dialogMsg = (TextView) m_lModalBaseView.findViewWithTag("dialog_msg");
        dialogMsg.setText(msg);

        // The leave button is added only under ARPATIO, and only for the reconnecting message.
        if (AppModule.getBool(R.bool.ARPATIO)) {
            if (getString(R.string.reconnecting_msg).equals(msg)) {

                Button b = new Button(this);
                b.setTag("leave");
                b.setText(getString(R.string.reconnecting_leave));

                b.setOnClickListener(v -> {

                    // Both flags are cleared before logout. This way onConnect will not start
                    // reConnect, and the modal is no longer treated as reconnecting.
                    m_controller.getLoginInfo().setDisconnected(false);
                    m_controller.getLoginInfo().setReConnecting(false);

                    liveOnLogout();
                });

                b.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));

                m_lModalBaseView.addView(b);

                b.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideModalProgressBar() {

        hideModalView();

        m_lModalBaseView.setVisibility(View.GONE);
    }

    private ProgressBar makeProgressBar() {

        ProgressBar result;
        result = new ProgressBar(this);
        result.setIndeterminate(true);

        result.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        return result;
    }

    private LinearLayout makeBaseProgressView() {

        LinearLayout l = new LinearLayout(this);
        l.setBackgroundColor(Color.WHITE);
        l.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.setVisibility(View.GONE);

        int padView = getPixel(R.dimen.padding_xl);
        int padCommon = getPixel(R.dimen.padding_s);
        l.setPadding(padView, padCommon, padCommon, padCommon);

        return l;
    }

    private TextView makeTextView() {

        TextView temp = new TextView(this);
        temp.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        temp.setBackgroundColor(Color.TRANSPARENT);
        temp.setClickable(false);

        int padView = getPixel(R.dimen.padding_xl);
        temp.setPadding(padView, 0, 0, 0);
        return temp;
    }

    private LinearLayout makeModalView() {
        LinearLayout v = new LinearLayout(this);

        v.setBackgroundColor(Color.TRANSPARENT);
        v.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        v.setGravity(Gravity.CENTER);
        // タッチを背面に通さない
        v.setOnTouchListener((v1, event) -> true);

        v.setVisibility(View.GONE);

        return v;
    }

    private void showModalView() {
        m_fBaseView.findViewWithTag("custom_modal").setVisibility(View.VISIBLE);

        // The overlay is dimmed only during a reconnect. hideModalView resets it to transparent,
        // so a later non-reconnect modal is not dimmed.
        if (m_controller.getLoginInfo().isReConnecting()) {
            m_fBaseView.findViewWithTag("custom_modal").setBackgroundColor(getColorCode(R.color.modal_bg));
        }
    }

    private void hideModalView() {
        m_fBaseView.findViewWithTag("custom_modal").setBackgroundColor(Color.TRANSPARENT);
        m_fBaseView.findViewWithTag("custom_modal").setVisibility(View.GONE);
    }

    private void hideLogoutBtn() {

        if (m_lModalBaseView != null) {

            if (m_lModalBaseView.getVisibility() == View.VISIBLE) {
                m_lModalBaseView.removeView(m_lModalBaseView.findViewWithTag("leave"));
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // Pressing BACK twice within 3000 ms exits. The first press only shows a toast and
            // arms m_readyToFinish, which the delayed post then disarms. When not in a room, BACK
            // finishes the activity unless a login is in progress. BACK is consumed in every case.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {   //BACKキーのとき

                //ログイン済か
                if (m_controller.getLoginInfo().isEnter()) {

                    //終了準備済か
                    if (m_readyToFinish) {

                        LogFileManager.writeLogFile(
                                2,
                                getString(R.string.log_op_back_btn_tapped_twice),
                                false
                        );

                        exitFunc();
                    } else {

                        dispToast(
                                getString(R.string.back_key_msg),
                                0,
                                0
                        );

                        m_readyToFinish = true;

                        m_handler.postDelayed(() -> m_readyToFinish = false, 3000);
                    }

                } else { //ログインしていないとき

                    //ログイン中でないとき
                    if (!m_controller.getLoginInfo().isLoggingIn()) {
                        finish();
                    }
                }

                return true;
            }

            //HMD TrickPadボタンの検知
            if (event.getKeyCode() == KeyEvent.KEYCODE_1) {

                //HMDのボタンで音声コマンドON/OFF
                if (Build.MODEL.equals("FHMD001")) {

                    //HMDでVoiceCommandを有効
                    if (AppModule.getBool(R.bool.HMD)) {

                        setRecognizingVoiceCommand(!m_isHMDVoiceCommandOn);

                        return true;
                    }
                }
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {

            //RealWearのボタンが押されたかを判別
            if (event.getKeyCode() == 500) {

                //RealWearで音声コマンドが使用できるか
                if (m_controller.isAvailableRealWearVoiceCommand()) {

                    if (m_controller.getLoginInfo().isEnter() &&
                            !m_controller.getLoginInfo().isReConnecting()) {

                        //1回目ボタン押し
                        if (++m_clickedCount == 1) {

                            //0.5秒後の状態を見て1回押しか2回連続押しかを判断
                            m_handler.postDelayed(() -> {

                                //2回連続押し
                                if (m_clickedCount == 2) {
                                    setRecognizingVoiceCommand(!m_isRWVoiceCommandOn);
                                }

                                m_clickedCount = 0;
                            }, 500);
                        }
                    }
                }
            }
        }

        //通常のキーイベント
        return super.dispatchKeyEvent(event);
    }

    /**
     * Does nothing unless in a room. The mic is turned off before voice recognition starts.
     */
    private void setRecognizingVoiceCommand(boolean isChecked) {

        //ログイン済
        if (m_controller.getLoginInfo().isEnter()) {

            //音声認識のON/OFF
            if (isChecked) {

                //マイクを停止する
                setMicOn(false);

                //音声認識開始
                registerRWVoiceCommand();

                switchDisplayVCModeMsg(true);

            } else {

                //音声認識の終了
                unregisterVoiceCommand();

                switchDisplayVCModeMsg(false);
            }

            // The state is stored only after the register or unregister call above, so the toggles
            // that pass the negation of this flag flip it each time.
            m_isRWVoiceCommandOn = isChecked;

            LogFileManager.writeLogFile(
                    2,
                    AppModule.getStrings(R.string.log_rw_vc_receive_vc, (isChecked) ? "ON" : "OFF"),
                    false
            );
        }
    }

    /**
     * Added to m_fBaseView hidden. It is shown at the bottom right only while voice commands are
     * on.
     */
    private void makeVCModeTextView() {

        m_vcModeTextView = new TextView(this);
        m_vcModeTextView.setBackgroundColor(Color.DKGRAY);
        m_vcModeTextView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT
        ));

        m_vcModeTextView.setTextColor(getColorCode(R.color.snack_bar_text_orange));
        m_vcModeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));

        m_vcModeTextView.setText(AppModule.getStrings(R.string.recognizing_voice_command));
        m_vcModeTextView.setVisibility(View.GONE);

        m_fBaseView.addView(m_vcModeTextView);
    }

    private void switchDisplayVCModeMsg(boolean isDisplay) {

        m_handler.post(() -> {

            if (m_vcModeTextView != null) {
                m_vcModeTextView.setVisibility((isDisplay) ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Ignored while the menu animation runs. For user type 2, the enter flag is cleared first,
     * then the call is ended with every client except this user. The logout timer is started
     * before liveOnLogout.
     */
    private void exitFunc() {

        if (m_inAnimation) return;

        //通話の終了
        if (m_controller.getCallInfo().getUserType() == 2) {

            //ログインフラグを折り (終了中の状態 擬似))
            m_controller.getLoginInfo().setEnter(false);

            for (int i = 0; i < m_clientList.size(); i++) {

                if (!m_controller.getUserInfo().isMyId(m_clientList.get(i).m_userId)) {
                    m_liveon.endCall(m_clientList.get(i).m_userId);
                }
            }

            setCallLogoutTimer(0);
        }

        liveOnLogout();
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the view tag, so every view using this listener must carry a tag.
        switch (v.getTag().toString()) {

            case "menu":
                if (!m_inAnimation) {
                    animationMenu();
                }
                break;

            case "details":
                showMenuIconHint();
                break;

            default:
                break;
        }
    }

    public void onMenuItemClick(View v) {

        // Menu items do nothing unless the user is in a room.
        if (!m_controller.getLoginInfo().isEnter()) return;

        switch (v.getTag().toString()) {

            case "apf":
                m_controller.onClickAPShareBtn(v);
                break;

            case "doc":
                changeDocShare();
                break;

            case "main":
                LogFileManager.writeLogFile(
                        2
                        , getString(R.string.log_menu_ms_icon_tapped)
                        ,false
                );
                changeFragment(103);
                break;

            case "msg":
                LogFileManager.writeLogFile(
                        2
                        , getString(R.string.log_menu_msg_icon_tapped)
                        ,false
                );
                changeMessage();
                break;

            case "question":
                changeQuestion();
                break;

            case "text":
                LogFileManager.writeLogFile(
                        2
                        , getString(R.string.log_menu_tb_icon_tapped)
                        ,false
                );
                changeTextBox();
                break;

            default:
                break;
        }
    }

    private void setMenuAnimation() {

        int result;

        // The resize distance is menu_width minus menu_shadow_width. For example, 300 - 20 gives
        // +280 px to expand and -280 px to contract. Landscape resizes along width (axis 0);
        // portrait resizes along height (axis 1).
        if (getDeviceOrientation() == Configuration.ORIENTATION_LANDSCAPE) {

            m_animInMenu = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.in_menu_land);
            m_animOutMenu = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.out_menu_land);

            result = getPixel(R.dimen.menu_width) - getPixel(R.dimen.menu_shadow_width);
            // The current width or height is passed as a value at this call. The animations keep
            // the size m_lContents had when they were built.
            m_animExpand = new ResizeAnimation(m_lContents, result, m_lContents.getWidth(), 0);

            result = -getPixel(R.dimen.menu_width) + getPixel(R.dimen.menu_shadow_width);
            m_animContract = new ResizeAnimation(m_lContents, result, m_lContents.getWidth(), 0);

        } else {

            m_animInMenu = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.in_menu_port);
            m_animOutMenu = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.out_menu_port);

            result = getPixel(R.dimen.menu_width) - getPixel(R.dimen.menu_shadow_width);
            m_animExpand = new ResizeAnimation(m_lContents, result, m_lContents.getHeight(), 1);

            result = -getPixel(R.dimen.menu_width) + getPixel(R.dimen.menu_shadow_width);
            m_animContract = new ResizeAnimation(m_lContents, result, m_lContents.getHeight(), 1);
        }

        m_animInMenu.setDuration(300);
        m_animOutMenu.setDuration(300);
        // Contract runs 500 ms and expand runs 200 ms, while each menu slide runs 300 ms.
        m_animContract.setDuration(500);
        m_animExpand.setDuration(200);

        setMenuAnimationListener();
    }

    private void setMenuAnimationListener() {

        m_animInMenu.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The menu is made visible at the start of sliding in, but hidden only at the end
                // of sliding out, so it stays visible for the whole slide.
                setMenuVisible(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setMenuIconImage();
            }
        });

        m_animOutMenu.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setMenuVisible(false);
                setMenuIconImage();
            }
        });

        m_animExpand.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // The menu icon stays unclickable for the length of the resize. m_inAnimation is
                // cleared only in the two resize end listeners, not in the slide listeners.
                setMenuIconClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (isFragmentActive(103)) {
                    m_ms.onChangeAnimation(false);
                }

                m_inAnimation = false;
                setMenuIconClickable(true);
            }
        });

        m_animContract.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                setMenuIconClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (isFragmentActive(103)) {
                    m_ms.onChangeAnimation(false);
                }

                m_inAnimation = false;
                setMenuIconClickable(true);
            }
        });
    }

    private void slideMenu(boolean isOpen) {
        // The open flag is set before the slide starts, so it already holds the target state while
        // the animation runs.
        setMenuOpenFrag(isOpen);
        m_lMenu.startAnimation(isOpen ? m_animInMenu : m_animOutMenu);
    }

    private void scalingMainContent(boolean isOpen) {
        m_lContents.startAnimation(isOpen ? m_animExpand : m_animContract);
    }
}
