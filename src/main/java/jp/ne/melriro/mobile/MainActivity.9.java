package jp.ne.melriro.mobile;

import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.fragment.app.FragmentTransaction;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.ne.melriro.Interfaces.MainActivityInterface;
import jp.ne.melriro.Interfaces.VoiceCommandInterface;
import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.core.LiveOnInterface;
import jp.ne.melriro.data.entities.AudioInfo;
import jp.ne.melriro.data.monitor.CollaboAppReceiver;
import jp.ne.melriro.presentation.controller.ActivityController;
import jp.ne.melriro.presentation.controller.ActivityInterface;
import jp.ne.melriro.presentation.fragment.DetailSetFrag;
import jp.ne.melriro.presentation.fragment.LogListFrag;
import jp.ne.melriro.presentation.fragment.LogSettingFrag;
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

    /**
     * Screen size used to size the list popup; with 0 the popup gets zero size.
     */
    public static int s_width;
    public static int s_height;

    private LinearLayout m_lOpMenuBase = null;
    private PopupWindow m_fPopup = null;
    private LinearLayout m_lPopupContent = null;
    private FunctionMenuLayout m_lFuncMenu = null;

    private FragmentManager m_fm = null;
    private AlertDialog m_cameraListDialog = null;
    private Handler m_handler = null;

    private boolean m_isMenuOpen = false;
    private boolean m_inAnimation = false;

    /**
     * Order is the stacking order of the operation menu and sets each item's animation offset.
     */
    private ArrayList<View> m_opMenuUsable;

    private DocShareFragment m_dsf = null;
    private ColorSetView m_csv = null;
    private TextBox m_tb = null;
    private TextBoxHistory m_tbh = null;
    private MessageEditorFrag m_mef = null;
    private QuestionnaireCopyFrag m_qcf = null;
    private ListFragment m_lf = null;
    private Settings m_set = null;
    private int m_maxVideoCnt = 0;
    private LiveOn m_liveon = null;

    QuestionnaireShareInfo m_quesShareInfo = null;
    private ArrayList<String> m_manySpeakerIdList = null;
    private String m_msgTargetId = null;

    private ActivityController m_controller= null;

    /**
     * 操作メニューで実行可能な機能の設定
     */
    private void setOpMenuItem(){
        // Without share info the previous list is kept as it is, not cleared.
        if(m_controller.getShareInfo() == null) { return; }

        // 前回の設定をクリア
        if (!m_opMenuUsable.isEmpty()) {
            m_opMenuUsable.clear();
        }
        // 閉じるボタンは常に表示
        m_opMenuUsable.add(m_lOpMenuBase.findViewById(R.id.exit));

        // リモートでコンフィグが有効の場合、Settingを表示
        if (m_controller.getShareInfo().isAvailableConfig()){
            m_opMenuUsable.add(m_lOpMenuBase.findViewById(R.id.setting));
        }

        // リモートリスト
        if (m_controller.getShareInfo().isAvailableUserList()){
            m_opMenuUsable.add(m_lOpMenuBase.findViewById(R.id.list));
        }

        // カメラが3台以上ある場合は切り替え長押し有効
        if(m_controller.getCameraIdList() != null && m_controller.getCameraIdList().length >= 3){
            // The long-tap listener is attached whenever there are three or more cameras, even
            // when the camera button is not added to the list below.
            addLongTapListener(m_lOpMenuBase.findViewById(R.id.camera));
        }

        // In category 1 rooms, the camera button needs both main-user or speech-right status and a
        // front and back camera. Other categories need only the cameras.
        if(m_controller.getRoomInfo().getCategory() == 1){

            // メインユーザーまたは発言権がある場合のみカメラボタンを表示
            if ((m_controller.getUserInfo().isMainUser() || m_controller.getUserInfo().hasSpeechRight()) &&
                    hasFrontAndBackCam()) {
                m_opMenuUsable.add(m_lOpMenuBase.findViewById(R.id.camera));
            }

        } else if(hasFrontAndBackCam()) {
            m_opMenuUsable.add(m_lOpMenuBase.findViewById(R.id.camera));
        }

        // スピーカーボタン
        m_opMenuUsable.add(m_lOpMenuBase.findViewById(R.id.speaker));
        if(m_controller.isSpeakerOn()){
            ((ImageView)m_lOpMenuBase.findViewById(R.id.speaker)).setImageResource(R.drawable.speaker_on);
        } else {
            ((ImageView)m_lOpMenuBase.findViewById(R.id.speaker)).setImageResource(R.drawable.speaker_off);
        }

        // マイクボタン
        m_opMenuUsable.add(m_lOpMenuBase.findViewById(R.id.mic));
        if(m_controller.isMicOn()){
            // Category 2 rooms show the many-speaker icons for the same on/off state.
            if(m_controller.getRoomInfo().getCategory() == 2) {
                ((ImageView)m_lOpMenuBase.findViewById(R.id.mic)).setImageResource(R.drawable.many_speaker_on);
            } else {
                ((ImageView)m_lOpMenuBase.findViewById(R.id.mic)).setImageResource(R.drawable.mic_on);
            }
        } else {
            if(m_controller.getRoomInfo().getCategory() == 2) {
                ((ImageView)m_lOpMenuBase.findViewById(R.id.mic)).setImageResource(R.drawable.many_speaker_off);
            } else {
                ((ImageView)m_lOpMenuBase.findViewById(R.id.mic)).setImageResource(R.drawable.mic_off);
            }
        }

        // Shown only when the ARPATIO flag is set and a scheme login passed a launch parameter
        // named "completeUrl".
        if (AppModule.getBool(R.bool.ARPATIO) &&
                m_controller.getLoginInfo().isSchemeLogin() && m_controller.getLoginInfo().getLaunchParam() != null && m_controller.getLoginInfo().getLaunchParam().containsKey("completeUrl")) {
            m_opMenuUsable.add(m_lOpMenuBase.findViewById(R.id.nssol));
        }

        // The scaling button is shown in category 0 rooms, or to main users or speech-right
        // holders, and only when the share allows it.
        if((m_controller.getRoomInfo().getCategory() == 0 || m_controller.getUserInfo().isMainUser() || m_controller.getUserInfo().hasSpeechRight())
                && m_controller.getShareInfo().isAvailableScalingBtn()){
            // スケーリングボタン
            m_opMenuUsable.add(m_lOpMenuBase.findViewById(R.id.selfview_scaling));
        }
        // 発言リザーブ
        if(m_controller.isWebinarParticipant()) {
            if(m_controller.getShareInfo().isReserveBtnEnabled()){
                m_opMenuUsable.add(m_lOpMenuBase.findViewById(R.id.reserve));
                if(m_controller.getUserInfo().hasSpeechRight() || m_controller.getUserInfo().isSpeechReserve()) {
                    ((ImageView)m_lOpMenuBase.findViewById(R.id.reserve)).setImageResource(R.drawable.reserve_start);
                } else {
                    ((ImageView)m_lOpMenuBase.findViewById(R.id.reserve)).setImageResource(R.drawable.reserve_stop);
                }
            }
        }
    }

    /**
     * 操作メニューの表示アイテム更新
     * @param tag 変更機能ボタンのTag
     * @param usable 機能を表示するかしないか
     */
    private void changeOpMenuItemUsable(String tag, boolean usable){
        if(usable){
            //表示
            if(isOpMenuOpen()) {
                m_lOpMenuBase.findViewWithTag(tag).setVisibility(View.VISIBLE);
            }
            // Showing an item rebuilds the whole list from the current share, user and room state,
            // so the result depends on those flags as well as this call.
            setOpMenuItem();
        } else {
            //非表示
            if(isOpMenuOpen()) {
                m_lOpMenuBase.findViewWithTag(tag).setVisibility(View.GONE);
            }
            // 配列から対象を抜く
            int tgtNo = m_opMenuUsable.indexOf(m_lOpMenuBase.findViewWithTag(tag));
            // Index 0 is always the exit button, which setOpMenuItem adds first, so it is never
            // removed here; -1 (tag not in the list) is skipped too. The loop shifts every later
            // item up by one and drops the last slot, so only the tagged view leaves and the rest
            // keep their order.
            if(tgtNo > 0){
                for(int i = tgtNo; i < m_opMenuUsable.size(); i++){
                    if(i == m_opMenuUsable.size() - 1){ // 一番下の場合
                        m_opMenuUsable.remove(i);
                    } else { // 上に持ってくる
                        m_opMenuUsable.set(i, m_opMenuUsable.get(i + 1));
                    }
                }
            }
        }
    }

    /**
     * 選択した機能を表示
     */
    private void setOpMenuItemVisible(){
        setOpMenuItem();
        // The list is empty only when there is no share info and nothing was set before.
        if(m_opMenuUsable.isEmpty()) return;
        if (isOpMenuOpen()) {
            for (int i = 0; i < m_opMenuUsable.size(); i++) {
                m_opMenuUsable.get(i).setVisibility(View.VISIBLE);
            }
        } else {
            for (int i = 0; i < m_opMenuUsable.size(); i++) {
                m_opMenuUsable.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 操作メニューアニメーションの設定
     * @param isOpen メニューを開ける場合はtrue
     */
    private void animationOpMenu(boolean isOpen) {
        // The open flag changes before any animation starts, so the isOpen checks in the listeners
        // and the rest of the class see the new state for the whole 300 ms.
        setOpMenuOpenFrag(isOpen);

        // Turns half a circle around the icon centre, which is half of op_menu_icon_width on both
        // axes. The icon image is swapped when the rotation starts.
        RotateAnimation rotate = new RotateAnimation(
                180,
                360,
                getPixelFloat(R.dimen.op_menu_icon_width)/2,
                getPixelFloat(R.dimen.op_menu_icon_width)/2);
        rotate.setDuration(300);
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 画像を変更
                setOpMenuIconImage();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_lOpMenuBase.findViewWithTag("operation").startAnimation(rotate);

        // 各項目の移動・フェードアニメーションを設定
        float changeRange = (getPixelFloat(R.dimen.op_menu_item_width) + getPixelFloat(R.dimen.op_menu_interval));
        for (int index = 0; index < m_opMenuUsable.size(); index++) {
            TranslateAnimation translate;
            if (isOpen) {
                // 表示時
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Each item starts (or ends) one slot further out than the one before it. For
                    // example, with item width 40 px and interval 8 px, changeRange is 48, so
                    // index 2 slides from 144 px. Landscape moves along x and portrait along y.
                    translate = new TranslateAnimation((index + 1) * changeRange, 0, 0, 0);
                } else {
                    translate = new TranslateAnimation(0, 0, (index + 1) * changeRange, 0);
                }
            } else {
                // 非表示時
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    translate = new TranslateAnimation(0, (index + 1) * changeRange, 0, 0);
                } else {
                    translate = new TranslateAnimation(0, 0, 0, (index + 1) * changeRange);
                }
            }

            AlphaAnimation fade;
            if (isOpen) {
                // 表示時
                fade = new AlphaAnimation(0.0f, 1.0f);
            } else {
                // 非表示時
                fade = new AlphaAnimation(1.0f, 0.0f);
            }

            AnimationSet set = new AnimationSet(true);
            set.addAnimation(translate);
            set.addAnimation(fade);

            set.setDuration(300);
            set.setInterpolator(new DecelerateInterpolator());
            final int i = index;
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The busy flag turns on when the first item starts and off when the last item
                    // ends. With an empty list no item animates, so m_inAnimation is never set.
                    if(i == 0){
                        m_inAnimation = true;
                    }
                    //クリック不可
                    m_lOpMenuBase.findViewWithTag("operation").setClickable(false);
                    if (isOpen) {
                        // On open, items become visible as they start fading in. On close, they
                        // become GONE only when their fade ends, so they stay on screen while
                        // fading out.
                        m_opMenuUsable.get(i).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    //クリック可能
                    m_lOpMenuBase.findViewWithTag("operation").setClickable(true);
                    if (!isOpen) {
                        m_opMenuUsable.get(i).setVisibility(View.GONE);
                    }
                    // 一番下のアニメーション終了時
                    if(i == m_opMenuUsable.size() - 1) {
                        m_inAnimation = false;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            m_opMenuUsable.get(index).startAnimation(set);
        }

    }

    /**
     * カメラデバイスリスト
     */
    private void showCameraDeviceList() {
        int selected = 0;
        String[] items = getCameraDeviceList().toArray(new String[0]);

        // リストの先頭2件は現在のカメラIDと入れ替わった順で並ぶ
        for (int i = 0; i < getCameraDeviceList().size(); i++) {
            if(Integer.toString(i).equals(getCamId())){
                if (i == 0) {
                    selected = 1;
                } else if (i == 1) {
                    selected = 0;
                } else {
                    selected = i;
                }
                break;
            }
        }
        m_cameraListDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.camera)
                .setSingleChoiceItems(items, selected, (dialog, which) -> {
                    // Applies the same swap in reverse, so the chosen row maps back to the right
                    // camera ID.
                    if (which == 0) {
                        onChangeCameraType(1);
                    } else if (which == 1) {
                        onChangeCameraType(0);
                    } else {
                        onChangeCameraType(which);
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        m_cameraListDialog.show();
    }

    /**
     * 発言リザーブボタン更新
     */
    private void setOpReserveBtnState(){
        // Posted to m_handler so the icon change runs on that handler's thread. The list itself is
        // left alone here.
        m_handler.post(() -> {
            // 発言リザーブ
            if (m_controller.isWebinarParticipant() && m_controller.getShareInfo().isReserveBtnEnabled()) {
                if (m_controller.getUserInfo().hasSpeechRight() || m_controller.getUserInfo().isSpeechReserve()) {
                    ((ImageView) m_lOpMenuBase.findViewById(R.id.reserve)).setImageResource(R.drawable.reserve_start);
                } else {
                    ((ImageView) m_lOpMenuBase.findViewById(R.id.reserve)).setImageResource(R.drawable.reserve_stop);
                }
            }
        });
    }

    /**
     * 操作メニュー機能Lock
     * @param tag 対象Tag
     */
    @Override
    public void lockOpMenuItem(String tag){
        // The tag must exist under m_lOpMenuBase; a missing view gives a NullPointerException.
        m_lOpMenuBase.findViewWithTag(tag).setClickable(false);
    }

    /**
     * 操作メニュー機能Lock解除
     * @param tag 対象Tag
     */
    @Override
    public void unlockOpMenuItem(String tag) {
        m_lOpMenuBase.findViewWithTag(tag).setClickable(true);
    }

    /**
     * ファンクションメニュー表示項目の変更
     * @param fragId FragmentID
     */
    private void setFuncMenuItem(int fragId) {
        // Any fragment ID other than 104 or 106 leaves the function menu empty.
        m_lFuncMenu.removeAllFunctionMenuItem();

        // LinkedHashMap keeps insertion order, so menu rows appear in the order they are put
        // below.
        LinkedHashMap<String, String> menuList = new LinkedHashMap<>();
        switch (fragId) {
            case 104:
                // 資料共有メニュー
                m_lFuncMenu.setMode(1);

                if (!m_controller.getShareInfo().isDrawViewMode()) {
                    menuList.put("draw", getString(R.string.func_drawing));
                } else {
                    menuList.put("draw", getString(R.string.func_quit_drawing));
                }
                menuList.put("page", getString(R.string.func_page_operate));
                menuList.put("upload", getString(R.string.func_image_up));
                menuList.put("force", getString(R.string.func_force_display));
                menuList.put("end", getString(R.string.func_close_doc_share));
                menuList.put("hide", getString(R.string.func_hide_menu));
                m_lFuncMenu.setFunctionMenuItem(menuList, 104);
                break;
            // テキストボックス
            case 106:
                m_lFuncMenu.setMode(0);
                menuList.put("force", getString(R.string.func_force_display));
                // テキストボックス保存が無効でなく、ユーザー種別が2以外の場合のみ履歴を表示
                if (!m_controller.getShareInfo().isDisableTextBoxSave()
                        && m_controller.getCallInfo().getUserType() != 2) {
                    menuList.put("history", getString(R.string.func_tb_history));
                }
                m_lFuncMenu.setFunctionMenuItem(menuList, 106);
                break;
            default:
                break;
        }
    }

    /**
     * ファンクションメニューの配置場所
     */
    private void setFuncMenuPosition() {
        int startX;
        int startY;
        // 横向きでメニューが開いている場合はメニュー幅分ずらす
        if (m_isMenuOpen && (getDeviceOrientation() == Configuration.ORIENTATION_LANDSCAPE)) {
            // Landscape with the menu open shifts right by the menu width minus its shadow. For
            // example, 16 + 240 − 8 = 248 px.
            startX = getPixel(R.dimen.func_menu_icon_startX) + getPixel(R.dimen.menu_width) - getPixel(R.dimen.menu_shadow_width);
        } else {
            startX = getPixel(R.dimen.func_menu_icon_startX);
        }

        if (getDeviceOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            // タブレット以外で資料共有中の場合
            if (!AppModule.isTablet() && isFragmentActive(104)) {
                startY = getPixel(R.dimen.func_menu_icon_startY);
            } else {
                startY = getPixel(R.dimen.tool_bar_height);
            }
        } else {
            startY = getPixel(R.dimen.tool_bar_height) + getPixel(R.dimen.func_menu_icon_startY);
        }
        m_lFuncMenu.setStartPosition(startX, startY);
    }

    /******* FunctionMenuLayout ↓*******/
    @Override
    public void onChangeFuncMenuOpen(boolean isMenuOpen) {
        if(isFragmentActive(104)) {
            m_dsf.changeFuncMenuState(isMenuOpen);
        }
    }

    @Override
    public void onFuncItemClick(View v) {
        // The clicked view's ID carries the fragment ID (104 or 106), and its tag carries the item
        // key passed on to that fragment.
        int type = v.getId();
        String tag = v.getTag().toString();
        switch (type) {
            case 104:
                if (isFragmentActive(104)) {
                    m_dsf.onFuncItemClick(tag);
                }
                break;
            case 106:
                if (isFragmentActive(106)) {
                    m_tb.onFuncItemClick(tag);
                }
                break;
        }
        // The menu is closed for every click, including IDs that no fragment handles.
        closeFuncMenu();
    }

    /******* popup fragment ↓ *******/

    private void setPopupWindowFragment(int fragmentId) {
        // An already active fragment is not replaced again.
        if (isFragmentActive(fragmentId)) return;

        FragmentTransaction transaction = m_fm.beginTransaction();
        switch (fragmentId) {
            case 105:
                if (m_csv == null) {
                    m_csv = new ColorSetView();
                }
                // Every popup goes into container 1000 under the tag "popup";
                // removePopupWindowFragment finds it by that tag.
                transaction.replace(1000, m_csv, "popup");
                break;
            case 107:
                if (m_tbh == null) {
                    m_tbh = new TextBoxHistory();
                }
                transaction.replace(1000, m_tbh, "popup");
                break;
                // メッセージ
            case 109:
                if (m_mef == null) {
                    m_mef = new MessageEditorFrag();
                }
                // Data is set on the fragment before the transaction is committed.
                setPopupFragmentData(109);
                transaction.replace(1000, m_mef, "popup");
                break;
            case 112:
                if (m_qcf == null) {
                    m_qcf = new QuestionnaireCopyFrag();
                }
                // m_quesShareInfo must be set before fragment 112 is opened.
                m_quesShareInfo.setResultCopy(true);
                transaction.replace(1000, m_qcf, "popup");
                break;
            case 199:
                if (m_lf == null) {
                    m_lf = new ListFragment();
                }
                setPopupFragmentData(199);
                transaction.replace(1000, m_lf, "popup");
                break;
            // 設定
            case 198:
                if (m_set == null) {
                    m_set = new Settings();
                }
                setPopupFragmentData(198);
                transaction.replace(1000, m_set, "popup");
                break;
            case 116:
                // Log and detail fragments are created new on each open; the others are kept and
                // reused.
                LogListFrag logList = new LogListFrag();
                setPopupFragmentData(116);
                transaction.replace(1000, logList, "popup");
                break;
            case 115:
                LogSettingFrag logSetting = new LogSettingFrag();
                setPopupFragmentData(115);
                transaction.replace(1000, logSetting, "popup");
                break;
            case 114:
                DetailSetFrag dtf = new DetailSetFrag();
                transaction.replace(1000, dtf, "popup");
                break;
                default:break;
        }
        // Sizing runs before commit, so the window mode is in place when the fragment attaches. An
        // unknown ID still commits an empty transaction and runs sizing.
        setPopupWindowSize(fragmentId);
        transaction.commit();
    }

    /**
     * 各ポップアップウィンドウのバンドルデータの設定
     * @param type フラグメントタイプ
     */
    private void setPopupFragmentData(int type) {
        switch (type) {
            case 198:
                AudioInfo audioInfo = m_controller.getAudioInfo();
                m_set.setBundleData(
                        m_liveon.connectTypeReturn(),
                        audioInfo.isUsingExtSpeaker(),
                        audioInfo.isBluetoothMode(),
                        audioInfo.isMicInit(),
                        audioInfo.isSpeakerInit());
                break;
            case 199:
                m_lf.setBundleData(m_maxVideoCnt, m_manySpeakerIdList);
                break;
            case 109:
                if(m_msgTargetId != null) {
                    String name = checkExistsTarget(m_msgTargetId);
                    if (name != null) {
                        // 対象が存在する場合のみデータを設定
                        m_mef.setBundleData(m_msgTargetId, name);
                    }
                    // The target ID is used for one open only; it is cleared even when the target
                    // no longer exists.
                    m_msgTargetId = null;
                }
                break;
                default:break;
        }
    }

    /**
     * フラグメントを削除
     */
    private void removePopupWindowFragment() {
        // Does nothing when there is no popup content view or no fragment tagged "popup".
        if (m_lPopupContent == null || m_fm.findFragmentByTag("popup") == null) return;
        m_fm.beginTransaction().remove(m_fm.findFragmentByTag("popup")).commit();
    }

    /**
     * ポップアップウィンドウサイズの設定
     * @param type ポップアップウィンドウの種類
     */
    private void setPopupWindowSize(int type) {
        // Before entering, every popup uses mode 202 whatever its type.
        if (!m_controller.getLoginInfo().isEnter()) {
            m_fPopup.setMode(202);
        } else {
            switch (type) {
                case 105:
                case 107:
                case 109:
                case 112:
                    m_fPopup.setMode(200);
                    break;
                case 198:
                    m_fPopup.setMode(202);
                    break;
                case 199:
                    m_fPopup.setMode(201);
                    if (getDeviceOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                        // 横表示
                        if (AppModule.isTablet()) {
                            // Integer division runs before the multiply. For example, on a
                            // 1920×1080 landscape tablet the list is 640 × 945 (1080/8 = 135, ×7).
                            m_fPopup.setContentSize(s_width / 3, s_height / 8 * 7);
                        } else {
                            m_fPopup.setContentSize(s_width / 2, s_height / 8 * 7);
                        }
                    } else {
                        // 縦表示
                        if (AppModule.isTablet()) {
                            // Portrait sizes derive both width and height from s_height. For
                            // example, with s_height 1920 a phone gets 960 × 1440.
                            m_fPopup.setContentSize(s_height / 12 * 5, s_height / 4 * 3);
                        } else {
                            m_fPopup.setContentSize(s_height / 2, s_height / 4 * 3);
                        }
                    }
                    break;
                default:break;
            }
        }
    }

    @Override
    public void onChangeWindowVisible(boolean isVisible) {
        // Hiding the window removes whatever popup fragment it holds.
        if (!isVisible) removePopupWindowFragment();
    }
}
