package jp.ne.melriro.mobile;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentOnAttachListener;
import java.util.ArrayList;

import jp.ne.melriro.Interfaces.MainActivityInterface;
import jp.ne.melriro.Interfaces.VoiceCommandInterface;
import jp.ne.melriro.core.LiveOnInterface;
import jp.ne.melriro.data.monitor.CollaboAppReceiver;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.presentation.controller.ActivityController;
import jp.ne.melriro.presentation.controller.ActivityInterface;
import jp.ne.melriro.presentation.views.FunctionMenuLayout;
import jp.ne.melriro.presentation.views.PopupWindow;

/********************************************************************************************************************
 *
 *		<<メインアクティビティ>>
 *******************************************************************************************************************/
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
         // 協調アプリイベント監視
        CollaboAppReceiver.CollaboAppStateListener,
        FragmentOnAttachListener {


    // クラス内メンバ
    private LinearLayout m_lMenu = null;                          // 画面左上のメニュー
    private FrameLayout m_fMenuIcon = null;                       // 左上メニューオープンボタン
    private LinearLayout m_lOpMenuBase = null;                    // 下部オペレーションメニュー
    private ArrayList<View> m_opMenuUsable = null;                // オペレーションメニューの利用可能項目のリスト
    private Dialog m_hintDialog = null;                           // メニューヒント表示用ダイアログ
    private Handler m_handler = null;                             // 遅延実行用ハンドラ
    private boolean m_isMenuOpen = false;                         // フリックメニューの状態(true:オープン)
    private boolean m_isOpMenuOpen = false;                       // 下部オペレーションメニューの状態(true:オープン)
    private boolean m_inAnimation = false;                        // アニメーション実行中フラグ
    private boolean m_menuState = false;
    private boolean m_isDispBadgeText = false;
    private boolean m_isDispBadgeMsg = false;
    private boolean m_isDispBadgeQues = false;
    private MainScreen m_ms = null;
    private DocShareFragment m_dsf = null;
    private ActivityController m_controller = null;

    private void animationMenu() {

        // アニメーション実行中なら何もしない
        if (m_inAnimation) {
            return;
        }

        if (isFragmentActive(103)) {
            m_ms.onChangeAnimation(true);
        }

        // アニメーション設定
        setMenuAnimation();

        // Set before posting, so any further call returns at the guard above until the flag is
        // cleared.
        m_inAnimation = true;
        // 現在のメニュー表示フラグの状態を反転させる
        if (m_isMenuOpen) {
            // 閉じる
            m_handler.postDelayed(() -> {
                slideMenu(false);
                scalingMainContent(true);
                dispNotifyBadgeOnMenuIcon(m_isDispBadgeText || m_isDispBadgeMsg || m_isDispBadgeQues);
                setFuncMenuPosition();
            }, 100);
        } else {
            // 開く
            m_handler.postDelayed(() -> {
                slideMenu(true);
                scalingMainContent(false);
                dispNotifyBadgeOnMenuIcon(false);
                setFuncMenuPosition();
            }, 100);
        }
    }

    /**
     * @param falg
     * @Desciption: メニュー開閉ボタンのクリックイベント設定
     */
    private void setMenuIconClickable(boolean falg) {
        // A hidden icon keeps its previous clickable state, because the change is applied only
        // while it is visible.
        if (m_fMenuIcon != null && m_fMenuIcon.getVisibility() == View.VISIBLE) {
            m_fMenuIcon.setClickable(falg);
        }
    }

    /**
     * @description メニュー開閉ボタンの画像を設定する
     */
    private void setMenuIconImage() {
        if (m_isMenuOpen) {
            ((ImageView) m_fMenuIcon.findViewWithTag("image")).setImageResource(R.drawable.menu_close);
            m_fMenuIcon.setSelected(true);
        } else {
            ((ImageView) m_fMenuIcon.findViewWithTag("image")).setImageResource(R.drawable.menu_open);
            m_fMenuIcon.setSelected(false);
        }
    }

    /**
     * @param flag
     * @Desciption: メニュー開閉ボタンの表示／非表示設定
     */
    private void setMenuIconVisible(boolean flag) {
        if (m_fMenuIcon == null) {
            return;
        }
        // The image is refreshed even when hiding, so it matches m_isMenuOpen when the icon
        // reappears.
        m_fMenuIcon.setVisibility(flag ? View.VISIBLE : View.GONE);
        setMenuIconImage();
    }

    /**
     * @param falg
     * @Desciption: メニューの表示／非表示設定
     */
    private void setMenuVisible(boolean falg) {
        if (m_lMenu == null) {
            return;
        }
        m_lMenu.setVisibility(falg ? View.VISIBLE : View.GONE);
    }

    /**
     * @param flag
     * @Desciption: メニューのオープンフラグ設定
     */
    private void setMenuOpenFrag(boolean flag) {
        // Only the flag changes; the icon image follows on the next setMenuIconImage.
        m_isMenuOpen = flag;
    }

    /**
     * @Desciption: メニューの表示設定
     */
    private void initMenuItem() {
        // Without share info the item visibility is left as it is.
        if (m_controller.getShareInfo() == null) {
            return;
        }

        // ドキュメント共有メニュー表示／非表示
        if (m_controller.getShareInfo().isAvailableDocShare()) {
            m_lMenu.findViewWithTag("doc").setVisibility(View.VISIBLE);
        } else {
            m_lMenu.findViewWithTag("doc").setVisibility(View.GONE);
        }

        // テキストボックスメニュー表示／非表示
        if (m_controller.getShareInfo().isAvailableTextBox()) {
           m_lMenu.findViewWithTag("text").setVisibility(View.VISIBLE);
        } else {
           m_lMenu.findViewWithTag("text").setVisibility(View.GONE);
        }

        // メッセージメニュー表示／非表示
        if (m_controller.getShareInfo().isAvailableMessage()) {
            m_lMenu.findViewWithTag("msg").setVisibility(View.VISIBLE);
        } else {
            m_lMenu.findViewWithTag("msg").setVisibility(View.GONE);
        }

        if (m_controller.getShareInfo().isAvailableApShare()) {
            // With category 2, app sharing also needs isAvailableManyMtgApShare; any other
            // category needs only isAvailableApShare.
            if (m_controller.getRoomInfo().getCategory() == 2) {
                if (m_controller.getShareInfo().isAvailableManyMtgApShare()) {
                    m_lMenu.findViewWithTag("apf").setVisibility(View.VISIBLE);
                } else {
                    m_lMenu.findViewWithTag("apf").setVisibility(View.GONE);
                }
            } else {
                m_lMenu.findViewWithTag("apf").setVisibility(View.VISIBLE);
            }
        } else {
            m_lMenu.findViewWithTag("apf").setVisibility(View.GONE);
        }
        if (m_controller.getShareInfo().isAvailableQuestion()) {
            // With user type 2, the question item is shown only to the owner; any other user type
            // sees it whenever questions are available.
            if (m_controller.getCallInfo().getUserType() == 2) {
                if(m_controller.getUserInfo().isOwner()){
                    m_lMenu.findViewWithTag("question").setVisibility(View.VISIBLE);
                }else{
                    m_lMenu.findViewWithTag("question").setVisibility(View.GONE);
                }
            }else {
                m_lMenu.findViewWithTag("question").setVisibility(View.VISIBLE);
            }
        } else {
            m_lMenu.findViewWithTag("question").setVisibility(View.GONE);
        }

    }

    /**
     * @Desciption: メニューの回転時対応
     */
    private void onRotateMenu() {
        if (m_lMenu != null) {
            // メニュー項目の表示状態をコピー
            boolean isLoginEntered = m_controller.getLoginInfo().isEnter();

            int stMain = 1;
            int stDoc = 0;
            int stText = 0;
            int stMsg = 0;
            int stAp = 0;
            int stQues = 0;

            // Visibility is read from the old views before removeAllViews, because the re-inflated
            // layout starts from its own defaults. When not entered, only the main item survives:
            // stMain stays 1 and all others stay 0.
            if (isLoginEntered) {
                stMain = m_lMenu.findViewById(R.id.main).getVisibility() == View.VISIBLE ? 1 : 0;
                stDoc = m_lMenu.findViewById(R.id.docshare).getVisibility() == View.VISIBLE ? 1 : 0;
                stText = m_lMenu.findViewById(R.id.textbox).getVisibility() == View.VISIBLE ? 1 : 0;
                stMsg = m_lMenu.findViewById(R.id.message).getVisibility() == View.VISIBLE ? 1 : 0;
                stAp = m_lMenu.findViewById(R.id.apshare).getVisibility() == View.VISIBLE ? 1 : 0;
                stQues = m_lMenu.findViewById(R.id.question).getVisibility() == View.VISIBLE ? 1 : 0;
            }

            // 新しい向きのレイアウト作成
            m_lMenu.removeAllViews();
            getLayoutInflater().inflate(R.layout.layout_menu, m_lMenu, true);

            // メニュー項目の表示状態を復旧
            if (stMain == 0)
                m_lMenu.findViewById(R.id.main).setVisibility(View.GONE);
            if (stDoc == 0)
                m_lMenu.findViewById(R.id.docshare).setVisibility(View.GONE);
            if (stText == 0)
                m_lMenu.findViewById(R.id.textbox).setVisibility(View.GONE);
            if (stMsg == 0)
                m_lMenu.findViewById(R.id.message).setVisibility(View.GONE);
            if (stAp == 0)
                m_lMenu.findViewById(R.id.apshare).setVisibility(View.GONE);
            if (stQues == 0)
                m_lMenu.findViewById(R.id.question).setVisibility(View.GONE);

            // 回転前に通知バッジが表示されていた場合は再表示させる
            if (m_isDispBadgeText) {
                dispNotifyBadgeOnMenu(106, true);
            }
            if (m_isDispBadgeMsg) {
                dispNotifyBadgeOnMenu(108, true);
            }
            if (m_isDispBadgeQues) {
                dispNotifyBadgeOnMenu(111, true);
            }
        }
    }

    /**
     * @param isBadgeVisible
     * @Desciption: メニューアイコン上の通知バッジ表示設定
     */
    private void dispNotifyBadgeOnMenuIcon(final boolean isBadgeVisible) {

        // Does nothing unless the login is entered. m_fMenuIcon needs a child tagged "notify".
        if (!m_controller.getLoginInfo().isEnter()) {
            return;
        }

        if (m_fMenuIcon != null) {
            if (isBadgeVisible) {
                m_fMenuIcon.findViewWithTag("notify").setVisibility(View.VISIBLE);
            } else {
                m_fMenuIcon.findViewWithTag("notify").setVisibility(View.GONE);
            }
        }
    }

    /**
     * @param fType
     * @param isDispBadge
     * @Desciption: メニュー項目上の通知バッジ表示設定
     */
    private void dispNotifyBadgeOnMenu(int fType, boolean isDispBadge) {

        // No flag changes before login is entered, so no badge state is kept until then.
        if (!m_controller.getLoginInfo().isEnter()) {
            return;
        }

        if (m_lMenu == null || m_fMenuIcon == null) {
            return;
        }

        // ドキュメント共有のメニュー非表示モード中はその状態、それ以外はメニュー開閉状態で判定する
        boolean isMenuHidden = isFragmentActive(104) && m_dsf.isMenuHiddenMode() ? !m_menuState : !m_isMenuOpen;

        // メニューが閉じている時、通知バッジを表示
        if (isMenuHidden && isDispBadge) {
            dispNotifyBadgeOnMenuIcon(true);
        }

        switch (fType) {
            case 106:
                m_isDispBadgeText = isDispBadge;
                if(isDispBadge) {
                    m_lMenu.findViewById(R.id.layout_menu).findViewById(R.id.textbox).findViewWithTag("notify").setVisibility(View.VISIBLE);
                }else{
                    m_lMenu.findViewById(R.id.layout_menu).findViewById(R.id.textbox).findViewWithTag("notify").setVisibility(View.GONE);
                }
                break;
            case 108:
                m_isDispBadgeMsg = isDispBadge;
                if(isDispBadge) {
                    m_lMenu.findViewById(R.id.layout_menu).findViewById(R.id.message).findViewWithTag("notify").setVisibility(View.VISIBLE);
                }else{
                    m_lMenu.findViewById(R.id.layout_menu).findViewById(R.id.message).findViewWithTag("notify").setVisibility(View.GONE);
                }
                break;
            case 111:
                m_isDispBadgeQues = isDispBadge;
                if(isDispBadge) {
                    m_lMenu.findViewById(R.id.layout_menu).findViewById(R.id.question).findViewWithTag("notify").setVisibility(View.VISIBLE);
                }else{
                    m_lMenu.findViewById(R.id.layout_menu).findViewById(R.id.question).findViewWithTag("notify").setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

        // The flags are updated in the switch above, so this sees the new value. The icon badge is
        // cleared only when this call hides a badge and all three item badges are off; a call that
        // shows a badge never clears it.
        if (!isDispBadge &&
                !m_isDispBadgeText &&
                !m_isDispBadgeMsg &&
                !m_isDispBadgeQues
        ) {
            dispNotifyBadgeOnMenuIcon(false);
        }
    }

    /**
     * @Desciption: メニューのヒント表示
     * <p>
     * 表示項目はメニュー項目の表示状態次第で異なる
     */
    private void showMenuIconHint() {

        // テキストのheightにはtop_bar_heightの値を設定しておく
        LinearLayout base = new LinearLayout(this);
        base.setOrientation(LinearLayout.VERTICAL);
        base.setBackgroundColor(getColorCode(R.color.app_base));

        TextView title = new TextView(this);
        title.setText(R.string.menu_hint_title);

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
        title.setTextColor(getColorCode(R.color.white));

        title.setBackgroundColor(getColorCode(R.color.blue_grey300));
        title.setGravity(Gravity.CENTER);
        title.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getPixel(R.dimen.top_bar_height))
        );
        base.addView(title);

        // メニュー項目

            if (m_lMenu.findViewById(R.id.main).getVisibility() == View.VISIBLE) {
                createHintItem(R.drawable.main_hint, getString(R.string.menu_btn_main), base);
            }
            if (m_lMenu.findViewById(R.id.docshare).getVisibility() == View.VISIBLE) {
                createHintItem(R.drawable.docshare_hint, getString(R.string.menu_btn_doc_share), base);
            }

             if (m_lMenu.findViewById(R.id.textbox).getVisibility() == View.VISIBLE) {
                // ウェビナー参加者はチャットの表記にする
                int id = m_controller.isWebinarParticipant() ? R.string.webinar_menu_btn_chat : R.string.menu_btn_text_box;
                 createHintItem(R.drawable.textbox_hint, getString(id), base);
             }
            if (m_lMenu.findViewById(R.id.message).getVisibility() == View.VISIBLE) {
                createHintItem(R.drawable.message_hint, getString(R.string.menu_btn_message), base);
            }

            if (m_lMenu.findViewById(R.id.apshare).getVisibility() == View.VISIBLE) {
                createHintItem(R.drawable.apshare_hint, getString(R.string.menu_btn_ap_share), base);
            }
            if (m_lMenu.findViewById(R.id.question).getVisibility() == View.VISIBLE) {
                createHintItem(R.drawable.questionnaire_hint, getString(R.string.menu_btn_question), base);
            }

        // A new Dialog is built on every call and replaces the reference held in m_hintDialog.
        m_hintDialog = new Dialog(this);
        // ダイアログのタイトルを削除
        m_hintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        m_hintDialog.setContentView(base);
        m_hintDialog.show();
    }


    private void createHintItem(int src, String text, LinearLayout base) {
        LinearLayout item = new LinearLayout(this);
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setBackgroundColor(Color.TRANSPARENT);
        item.setPadding(getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_ss), getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_ss));
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getPixel(R.dimen.hint_item_height),
                1);
        param.setMargins(0, 0, 0, getPixel(R.dimen.padding_m));
        item.setLayoutParams(param);
        base.addView(item);

        ImageView icon = new ImageView(this);
        icon.setImageResource(src);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setPadding(0, getPixel(R.dimen.padding_ss), 0, getPixel(R.dimen.padding_ss));
        icon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        item.addView(icon);

        TextView label = new TextView(this);
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_SS));
        label.setTextColor(getColorCode(R.color.grey500));
        label.setGravity(Gravity.START | Gravity.CENTER);
        // Zero width with weight 1 gives the label all the row width left after the icon.
        label.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1
        ));
        label.setPadding(getPixel(R.dimen.padding_s), 0, getPixel(R.dimen.padding_l), 0);
        item.addView(label);
    }


    /**
     * @param id
     * @param value
     * @Desciption: メニューの表示／非表示状態を変更
     */
    @Override
    public void setScreenMenuIconVisibility(int id, boolean value) {
        // Posted to the UI thread, so it may be called from any thread. id must name a view inside
        // m_lMenu.
        runOnUiThread(() -> m_lMenu.findViewById(id).setVisibility(value ? View.VISIBLE : View.GONE));
    }

    /**
     * @param v
     * @Desciption: メイン画面下部のオペレーションメニューのクリック時処理
     */
    public void onClickOpMenu(View v) {

        // Taps are ignored while a menu animation runs. The view must carry a non-null tag; a tag
        // not listed below does nothing.
        if (m_inAnimation) {
            return;
        }

        String tapStr = v.getTag().toString();
        switch (tapStr) {
            case "reserve": // 予約ボタンがタップされた時
                // Reserving needs a main user; otherwise only a toast is shown.
                if(m_controller.getUserInfo().isMainUserExist()){
                    showReserveDialog();
                } else {
                    dispToast(getString(R.string.webinar_cannot_reserve), -1, Toast.LENGTH_SHORT);
                }
                break;
            case "exit": // 退室ボタンがタップされた時
                LogFileManager.writeLogFile(2, getString(R.string.log_op_leave_btn_tapped), false);
                exitFunc();
                break;
            case "set": // 設定ボタンがタップされた時
                LogFileManager.writeLogFile(2, getString(R.string.log_op_set_btn_tapped), false);
                showPopupWindow(198, true);
                break;
            case "lst": // 名簿ボタンがタップされた時
                LogFileManager.writeLogFile(2, getString(R.string.log_op_list_btn_tapped), false);
                showPopupWindow(199, true);
                break;
            case "camera": // カメラボタンがタップされた時
                String tmp1 = "";
                int cameraFacing = 0;
                // getCameraFacing is called up to twice. Any value other than 0 or 1 logs an error
                // and leaves the switch without changing the camera.
                if (getCameraFacing() == 0) {
                    tmp1 = getString(R.string.log_value_back);
                    cameraFacing = 0;
                } else if (getCameraFacing() == 1) {
                    tmp1 = getString(R.string.log_value_front);
                    cameraFacing = 1;
                } else {
                    LogFileManager.writeLogFile(0, getString(R.string.log_built_in_cam_get_facing_err), false);
                    break;
                }
                LogFileManager.writeLogFile(2, getString(R.string.log_op_cam_change_btn_tapped, tmp1), false);
                setCameraType(cameraFacing);
                break;
            case "selfview_scaling": // 自映像スケーリングボタンがタップされた時
                if (m_ms.isExpandSelfView()) {
                    LogFileManager.writeLogFile(2, getString(R.string.log_op_local_view_scaling_btn_tapped,  getString(R.string.log_value_reduced)), false);
                    m_ms.cancelExpandSelfView();
                } else {
                    LogFileManager.writeLogFile(2, getString(R.string.log_op_local_view_scaling_btn_tapped, getString(R.string.log_value_expansion)), false);
                    onExpandSelfView();
                }
                break;
            case "mic": // マイクボタンがタップされた時
                // The logged value is the state being switched to: when the mic is on, "off" is
                // logged, then it is toggled.
                LogFileManager.writeLogFile(2, getString(R.string.log_op_mic_btn_tapped, m_controller.isMicOn() ? getString(R.string.log_value_off) : getString(R.string.log_value_on)), false);
                setMicOn(!m_controller.isMicOn());
                break;
            case "spkr": // スピーカーボタンがタップされた時
                LogFileManager.writeLogFile(2, getString(R.string.log_op_speaker_btn_tapped, m_controller.isSpeakerOn() ? getString(R.string.log_value_off) : getString(R.string.log_value_on)), false);
                setSpeakerOn(!m_controller.isSpeakerOn());
                break;
            case "operation": // オペレーションメニューの表示・非表示ボタンがタップされた時
                startOpMenuAnimation();
                break;
            case "nssol": // 協調アプリ起動ボタンがタップされた時
                LogFileManager.writeLogFile(2, getString(R.string.log_op_launch_collabo_app_btn_tapped), false);
                launchCollaborationApp(m_controller.getLoginInfo().getLaunchParam(), "completeUrl");
                break;
        }
    }

    /**
     * @param v
     * @Desciption: メイン画面下部のオペレーションメニューの長押し時処理
     */
    private void onLongTapOpMenu(View v) {
        // Only "camera" has a long-press action; other tags fall through.
        String tag = (String) v.getTag();
        switch (tag) {
            case "camera":
                showCameraDeviceList();
                LogFileManager.writeLogFile(2, getString(R.string.log_op_cam_change_btn_long_pressed), false);
                break;
        }
    }

    /**
     * @param item
     * @Desciption: オペレーションメニュー用長押し処理リスナー設定
     */
    private void addLongTapListener(View item) {
        // Returning false leaves the long press unconsumed, so Android can still deliver the
        // view's click when the finger lifts.
        item.setOnLongClickListener(v -> {
            onLongTapOpMenu(v);
            return false;
        });
    }

    /**
     * @param flag
     * @Desciption: オペレーションメニューのオープンフラグ設定
     */
    private void setOpMenuOpenFrag(boolean flag) {
        m_isOpMenuOpen = flag;
    }

    /**
     * @return boolean
     * @Desciption: オペレーションメニューのオープン／クローズ取得
     */
    private boolean isOpMenuOpen() {
        return m_isOpMenuOpen;
    }

    // オペレーションメニューの内容（位置）を設定
    private void setOpMenuPosition(int orientation) {
        if (m_lOpMenuBase == null) {
            return;
        }
        // Re-inflating drops the old item views, so their visibility and listeners must be set
        // again afterwards.
        m_lOpMenuBase.removeAllViews();
        getLayoutInflater().inflate(R.layout.operation_menu, m_lOpMenuBase, true);
        // In landscape only END gravity is given, so FrameLayout keeps the menu at the top end. In
        // portrait it sits at the bottom end.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_lOpMenuBase.setLayoutParams(new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.END));
        } else {
            m_lOpMenuBase.setLayoutParams(new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.END));
        }
    }

    // 下部オペレーションメニューアイコンの画像を変えるメソッド
    private void setOpMenuIconImage() {
        if (m_lOpMenuBase == null) {
            return;
        }
        final ImageView iv = m_lOpMenuBase.findViewById(R.id.operation);
        iv.setSelected(isOpMenuOpen());
        // The arrow image depends on both the open state and the current orientation, so it must
        // be reset after rotation.
        if (isOpMenuOpen()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                iv.setImageResource(R.drawable.operation_menu_right);
            } else {
                iv.setImageResource(R.drawable.operation_menu_down);
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                iv.setImageResource(R.drawable.operation_menu_left);
            } else {
                iv.setImageResource(R.drawable.operation_menu_up);
            }
        }
    }

    // オペレーションメニュー大枠の表示／非表示設定
    private void setOpMenuVisible(boolean flag) {
        // Unlike its neighbours, this requires m_lOpMenuBase to be non-null. Showing also
        // refreshes the icon and the item visibility.
        if (flag) {
            m_lOpMenuBase.setVisibility(View.VISIBLE);
            setOpMenuIconImage();
            setOpMenuItemVisible();
        } else {
            m_lOpMenuBase.setVisibility(View.GONE);
        }
    }

    // 下部オペレーションメニュー表示用処理メソッド
    private void startOpMenuAnimation() {
        // 表示状態を設定
        setOpMenuItem();

        // 表示対象がなければ何もしない
        if (m_opMenuUsable.isEmpty()) {
            return;
        }

        // アニメーション
       animationOpMenu(!isOpMenuOpen());
    }

    // 下部メニューをすべて非表示にするメソッド
    private void initOpMenuItem() {

        // 各メニューの使用状態リストを初期化
        if (!m_opMenuUsable.isEmpty())
            m_opMenuUsable.clear();

        // 全てのオプションメニューを表示しないようにする
        m_lOpMenuBase.findViewById(R.id.exit).setVisibility(View.GONE);
        m_lOpMenuBase.findViewById(R.id.setting).setVisibility(View.GONE);
        m_lOpMenuBase.findViewById(R.id.list).setVisibility(View.GONE);

        m_lOpMenuBase.findViewById(R.id.camera).setVisibility(View.GONE);
        m_lOpMenuBase.findViewById(R.id.speaker).setVisibility(View.GONE);
        m_lOpMenuBase.findViewById(R.id.mic).setVisibility(View.GONE);

        m_lOpMenuBase.findViewById(R.id.nssol).setVisibility(View.GONE);
        m_lOpMenuBase.findViewById(R.id.selfview_scaling).setVisibility(View.GONE);

        m_lOpMenuBase.findViewById(R.id.reserve).setVisibility(View.GONE);
    }

}
