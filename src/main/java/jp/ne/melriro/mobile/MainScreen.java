/*
 * Runs the call screen's video area as a fragment. onCreate builds a grey placeholder bitmap and a
 * logo, and creates a MainScreenController sized by room category; onCreateView then needs that
 * controller to lay out the video views. onCreateView also adds a translucent layer and a
 * call-hold progress box on top of the video views, and creates an external layout for camera
 * overlays. Long presses on video views come back through the controller listener and open menus
 * whose choices go to m_maInterface. Lifecycle and call events go to the controller. The
 * m_longPressId, m_longPressName and m_longPressUsrType fields hold the last pressed user between
 * opening a menu and acting on a choice.
 */
package jp.ne.melriro.mobile;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.util.ArrayList;

import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.presentation.fragment.BaseFragment;

public class MainScreen extends BaseFragment {

    /** Tag for the hold layout. */
    public static final String TAG_HOLD = "hold";

    /** Tag for the many speaker layout. */
    public static final String TAG_MANY_LAYOUT = "manyLayout";

    /** Tag for the webinar label. */
    public static final String TAG_WEBINAR_LABEL = "webinarLabel";

    // 長押しされたユーザの情報
    private String m_longPressId = null;
    /**
     * Set together with m_longPressId by longPressUpRemoteView. dismissRemoteViewLongPressMenu
     * clears the id and the name but leaves the user type.
     */
    private String m_longPressName = null;
    private String m_longPressUsrType = null;

    /** video area for all video views. */
    private FrameLayout m_fVideoArea = null;

    /** リモート画面の長押しメニュー選択表示ダイアログ. */
    private AlertDialog m_remoteViewDialog = null;

    /** 自画面の長押しメニュー選択表示ダイアログ. */
    private AlertDialog m_selfViewDialog = null;

    // メイン画面のコントローラ
    private MainScreenController m_msc = null;

    /**
     * Holds the inflated white-balance panel while it sits in m_lExternalArea, and is null
     * otherwise. deleteWhiteBalanceDialog tests for null, so it acts only once per panel.
     */
    private LinearLayout m_lWhiteBalance = null;

    /**
     * Holds the exposure seek-bar layout while it is shown, and is null otherwise, so
     * deleteExposureSeekbar does nothing on later calls.
     */
    private LinearLayout m_lExposure = null;

    /**
     * Holds the zoom seek-bar layout while it is shown, and is null otherwise, so
     * deleteZoomSeekBar does nothing on later calls.
     */
    private LinearLayout m_lZoom = null;

    /**
     * Created in onCreateView and handed to m_maInterface.addExternalArea; onDestroyView removes
     * it again. Each camera overlay is added here and sets its own touch listener on it, replacing
     * any earlier listener, so a touch on the bare area closes that overlay.
     */
    private LinearLayout m_lExternalArea = null;

    /**
     * If arguments are already set, both counts are written into that same Bundle and its other
     * keys are kept; otherwise a new Bundle is filled and set. loadBundleData reads back the same
     * two keys.
     */
    public void setBundleData(int maxVideoCount, int speakerRemoteCount) {
        Bundle b = new Bundle();
        boolean isSetArguments = false;
        if (getArguments() != null) {
            isSetArguments = true;
            b = getArguments();
        }
        b.putInt("maxVideoCnt", maxVideoCount);
        b.putInt("speakerRemoteCnt", speakerRemoteCount);
        if (!isSetArguments) {
            setArguments(b);
        }
    }

    /**
     * Reads the keys written by setBundleData. Bundle.getInt returns 0 for a missing key, so an
     * empty bundle gives zero for both counts.
     */
    @Override
    protected void loadBundleData(Bundle b) {

        m_maxVideoCnt = b.getInt("maxVideoCnt");
        m_speakerRemoteCnt = b.getInt("speakerRemoteCnt");
    }

    /**
     * Must finish before onCreateView, which calls m_msc straight away. The controller is created
     * here with the placeholder, the logo and the size limits.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 端末回転時に値を復元
        if (savedInstanceState != null) {
            // When the fragment is recreated, the saved state is used instead of the arguments.
            loadBundleData(savedInstanceState);
        } else {
            if (getArguments() != null) {
                loadBundleData(getArguments());
            }
        }

        Bitmap bmp = null;
        Bitmap noBmp = null;

        // On API 28 and later, ImageDecoder is used and its result is copied to a mutable
        // ARGB_8888 bitmap. If decoding throws, the method returns at once and skips everything
        // below it.
        if (LiveOn.isSupportSdk(Build.VERSION_CODES.P)) {
            try {

                ImageDecoder.Source src =  ImageDecoder.createSource(getResources(), getNoImageView());
                bmp = ImageDecoder.decodeBitmap(src).copy(Bitmap.Config.ARGB_8888, true);
            } catch (IOException e) {
                Logger.e("MainScreen", e.getMessage());
                return;
            }
        } else {
            bmp = BitmapFactory.decodeResource(getResources(), getNoImageView());
        }
        // noBmp has the same size as the decoded image, so the canvas drawn on next matches it
        // exactly.
        noBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(noBmp);

        int grey400 = getColorCode(R.color.grey400);

        // The fill comes first, so transparent pixels of the image drawn afterwards show grey400.
        canvas.drawColor(grey400);
        canvas.drawBitmap(noBmp, 0, 0, null);
        // The destination Rect is the full canvas, which has the bitmap's own size, so the image
        // is drawn at 1:1 over the grey fill.
        canvas.drawBitmap(bmp, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);

        Bitmap logo = null;

        // Decodes the logo the same way as the placeholder, with the same early return on failure.
        if (LiveOn.isSupportSdk(Build.VERSION_CODES.P)) {
            try {
                ImageDecoder.Source src = ImageDecoder.createSource(getResources(), R.drawable.character1);
                logo = ImageDecoder.decodeBitmap(src).copy(Bitmap.Config.ARGB_8888, true);
            } catch (IOException e) {
                Logger.e("MainScreen", e.getMessage());
                return;
            }
        } else {
            logo = BitmapFactory.decodeResource(getResources(), R.drawable.character1);
        }

        int orientation = getResources().getConfiguration().orientation;
        // When rotation is not supported, the controller is always given landscape, whatever the
        // current configuration says.
        if (!s_infoAccessor.getShareInfo().isSupportedRotation()) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        // Defaults are the room capacity and the stored video count. Category 1 overrides these
        // with 4 remote views on a tablet or 2 on a phone, and 5 speakers. Category 2 uses 19 for
        // both. For example, category 1 on a phone gives maxRemote 2 and maxSpeaker 5.
        int maxSpeaker = s_infoAccessor.getRoomInfo().getCapacity();
        int maxRemote = this.m_maxVideoCnt;

        if (s_infoAccessor.getRoomInfo().getCategory() == 1) {
            maxRemote = AppModule.isTablet() ? 4 : 2;
            maxSpeaker = 5;

        } else if (s_infoAccessor.getRoomInfo().getCategory() == 2) {

            // Chained assignment: both limits become 19.
            maxRemote = maxSpeaker = 19;
        }

        m_msc = new MainScreenController(m_context, s_infoAccessor, orientation,
                maxSpeaker, m_speakerRemoteCnt, maxRemote, noBmp, logo);

        // Connects controller events back to this fragment. Long presses open the menus,
        // visibility changes switch video reception on or off, and view numbers are mapped to user
        // ids.
        m_msc.setMainScreenControllerListener(new MainScreenController.MainScreenControllerListener() {
            @Override
            public void onSelectRemoteView(int viewNum) {
                // リモート画面を長押し
                longPressUpRemoteView(viewNum);
            }

            @Override
            public void onSelectSelfView() {
                // 自分画面を長押し
                longPressUpSelfView();
            }

            // Passes the position and visibility to m_maInterface so it can switch reception of
            // that video; this does nothing once m_maInterface is null.
            @Override
            public void onChangeRemoteViewVisibility(int position, boolean isVisible) {

                if (m_maInterface != null) {
                    m_maInterface.changeReceptionOfVideo(position, isVisible);
                }
            }

            // The self view number returns the local user id. Any other number is looked up by a
            // linear scan of the activity's speaker list, and the first entry with a matching
            // m_videoViewNum wins. It returns null if the activity is gone or no entry matches.
            @Override
            public String getUserIdFromViewNum(int viewNumber) {

                // 1000は自分画面
                if (Define.Main.SELF_VIEW_NUM == viewNumber) {
                    return s_infoAccessor.getUserInfo().getUserId();
                }
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    for (int i = 0; i < mainActivity.m_speakerList.length; i++) {
                        if (mainActivity.m_speakerList[i] != null) {
                            if (viewNumber == mainActivity.m_speakerList[i].m_videoViewNum) {
                                return mainActivity.m_speakerList[i].m_userId;
                            }
                        }
                    }
                }

                return null;
            }
        });
        // スピーカーリスト要求
        m_maInterface.requestSpeakerData();

        // Asks the runtime for a collection after the bitmap decoding; this is only a hint.
        System.gc();
    }

    /**
     * Creates the video area, lets the controller fill it, and stacks the translucent layer and
     * the hold box above the video views. It then shows the hold box if a hold is already active
     * and creates the external area for camera overlays.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_base, container, false);
        LinearLayout rootLayout = v.findViewById(R.id.frag_base_linear);

        // ビデオ表示部
        // 通話保留中はタッチできなくする
        m_fVideoArea = new FrameLayout(m_context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent e) {

                if (s_infoAccessor.getCallInfo().isHold()) {
                    // すべてのタッチイベントをインターセプト
                    return true;
                }

                return super.onInterceptTouchEvent(e);
            }
        };
        m_fVideoArea.setBackgroundColor(getColorCode(R.color.app_base));
        // A height of 0 with weight 1 makes the area take whatever height the rest of rootLayout
        // leaves.
        m_fVideoArea.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0, 1));
        rootLayout.addView(m_fVideoArea);

        // The layout is set for the current orientation before the views are added to the area.
        m_msc.setViewLayout(getResources().getConfiguration().orientation);

        // ビデオ領域にリモート画面と自分画面のビューを追加
        m_msc.addViewLayout(m_fVideoArea);

        // 半透明VIEW作成
        LinearLayout llModeless = makeModelessView();
        // Added after the video views, so FrameLayout draws it above them.
        m_fVideoArea.addView(llModeless);

        // 通話保留プログレスを作成
        LinearLayout llHold = makeBaseProgressView();
        // dispCallHoldProgress finds this box again by the TAG_HOLD tag.
        llHold.setTag(TAG_HOLD);
        int sWidth = 0;
        int sHeight = 0;
        // Landscape uses s_width for width and s_height for height: width/6 by height/10 on a
        // tablet, width/3 by height/5 on a phone. Portrait swaps the two fields, and the phone
        // uses /8 for height. For example, a landscape phone with s_width 1920 and s_height 1080
        // gets 640×216. A portrait phone with the same values gets 360×240.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 端末横
            if (AppModule.isTablet()) {
                // タブレット
                sWidth = MainActivity.s_width / 6;
                sHeight = MainActivity.s_height / 10;
                llHold.setLayoutParams(new FrameLayout.LayoutParams(
                        sWidth, sHeight, Gravity.CENTER));
            } else {
                // スマートフォン
                sWidth = MainActivity.s_width / 3;
                sHeight = MainActivity.s_height / 5;
                llHold.setLayoutParams(new FrameLayout.LayoutParams(
                        sWidth, sHeight, Gravity.CENTER));
            }
        } else {
            // 端末縦
            if (AppModule.isTablet()) {
                // タブレット
                sWidth = MainActivity.s_height / 6;
                sHeight = MainActivity.s_width / 10;
                llHold.setLayoutParams(new FrameLayout.LayoutParams(
                        sWidth, sHeight, Gravity.CENTER));
            } else {
                // スマートフォン
                sWidth = MainActivity.s_height / 3;
                sHeight = MainActivity.s_width / 8;
                llHold.setLayoutParams(new FrameLayout.LayoutParams(
                        sWidth, sHeight, Gravity.CENTER));
            }
        }
        // Added last, so it is drawn above the translucent layer.
        m_fVideoArea.addView(llHold);

        // llHoldにプログレスバーを貼り付け
        llHold.addView(makeProgressBar());
        // llHoldにプログレスバーのテキストを貼り付け
        String getSt = getString(R.string.holding_msg);
        llHold.addView(makeProgressBarMsg(getSt));

        // 既に通話保留中なら、プログレスを表示
        if (s_infoAccessor.getCallInfo().isHold()) {
            // onCallHold only updates the view while the fragment is visible, so a hold that is
            // already set when the view is built is shown here.
            dispCallHoldProgress(true);
        }


        // 外部層Layoutのインスタンスを作成
        createExternalLayout();

        return v;
    }

    /**
     * Turns on reception of all video unless the room category is 2, and then resumes the
     * controller. onPause turns reception off again.
     */
    @Override
    public void onResume() {
        super.onResume();

        if ((s_infoAccessor.getRoomInfo().getCategory() != 2)) {

            if (m_maInterface != null) {
                m_maInterface.changeReceptionOfAllVideo(true);
            }
        }

        if (m_msc != null) {
            m_msc.mainScreenOnResume();
        }
    }

    @Override
    public void onPause() {
        // Mirrors onResume: reception of all video stops for categories other than 2, and the
        // controller pauses.
        super.onPause();

        if (s_infoAccessor != null) {
            if ((s_infoAccessor.getRoomInfo().getCategory() != 2)) {

                if (m_maInterface != null) {
                    m_maInterface.changeReceptionOfAllVideo(false);
                }
            }
        }

        if (m_msc != null) {
            m_msc.mainScreenOnPause();
        }

        // Closes the self-view menu and every camera overlay, so none of them is still shown when
        // the fragment returns.
        dismissSelfViewLongPressMenu();
        deleteWhiteBalanceDialog();
        deleteExposureSeekbar();
        deleteZoomSeekBar();

    }

    /**
     * Closes both long-press dialogs and lets the controller release the video area. It then
     * removes the external area through m_maInterface and clears m_fVideoArea, which the webinar
     * label methods check for null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        forceDismissRemoteViewDialog();
        forceDismissSelfViewDialog();

        if (m_msc != null) {
            m_msc.mainScreenOnDestroyView(m_fVideoArea);
        }

        if (m_lExternalArea != null) {

            m_maInterface.removeExternalArea(m_lExternalArea);
            m_lExternalArea = null;
        }

        m_fVideoArea = null;
    }

    /**
     * Shuts the controller down and clears the field, so every forwarding method that checks m_msc
     * for null does nothing after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (m_msc != null) {

            m_msc.mainScreenOnDestroy();
            m_msc = null;
        }

        System.gc();
    }

    /**
     * Only the webinar label's maximum width is adjusted. It is the longer screen side minus 150
     * in landscape and the shorter side minus 150 in portrait. For example, sides of 1080 and 1920
     * give 1770 in landscape and 930 in portrait, whichever field holds which side.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // ウェビナーラベルの幅を再設定
        if (s_infoAccessor.isWebinarParticipant()) {
            TextView textView = (TextView) m_fVideoArea.findViewWithTag(TAG_WEBINAR_LABEL);
            if (textView != null) {
                int width = 150;

                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    textView.setMaxWidth(Math.max(MainActivity.s_height, MainActivity.s_width) - width);
                } else {
                    textView.setMaxWidth(Math.min(MainActivity.s_height, MainActivity.s_width) - width);
                }
            }
        }
    }

    /**
     * Returns the drawable used as the no-video placeholder: the webinar image for webinar
     * participants and the plain one otherwise.
     */
    private int getNoImageView() {
        return s_infoAccessor.isWebinarParticipant()
                ? R.drawable.webinar_nospeaker : R.drawable.noimage;
    }

    /**
     * ウェビナーラベルを表示する
     *
     * @param userName 表示するテキスト
     */
    void dispWebinarLabel(String userName) {

        // インスタンスがnullなら何もしない
        if (m_fVideoArea == null) {
            return;
        }

        if (m_fVideoArea.findViewWithTag(TAG_WEBINAR_LABEL) == null) {

            TextView textView = new TextView(AppModule.getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(50, 30, 50, 30);
            int width = 150;
            // The first width limit is s_width minus 150; onConfigurationChanged recomputes it
            // when the orientation changes.
            textView.setMaxWidth(MainActivity.s_width - width);
            textView.setText(userName);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundColor(Color.DKGRAY);
            textView.setTag(TAG_WEBINAR_LABEL);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Placed at the bottom centre, 50 pixels above the edge.
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.bottomMargin = 50;
            textView.setLayoutParams(params);

            m_fVideoArea.addView(textView);
        }

        m_fVideoArea.findViewWithTag(TAG_WEBINAR_LABEL).setVisibility(View.VISIBLE);
    }

    /**
     * ウェビナーラベルを非表示にする
     */
    void cancelWebinarLabel() {

        // インスタンスがnullなら何もしない
        if (m_fVideoArea == null || m_fVideoArea.findViewWithTag(TAG_WEBINAR_LABEL) == null) {
            return;
        }

        m_fVideoArea.findViewWithTag(TAG_WEBINAR_LABEL).setVisibility(View.GONE);
    }

    /**
     * リモートビデオウィンドウ長押し
     *
     * @param viewNumber クリックされたビデオウィンドウの要素番号
     */
    private void longPressUpRemoteView(final int viewNumber) {

        MainActivity mainActivity = (MainActivity) getActivity();

        if (mainActivity == null || mainActivity.m_speakerList == null
                || s_infoAccessor == null) {
            return;
        }

        // Cleared first, so a view number that matches no speaker leaves the id null and the
        // method returns without a menu.
        m_longPressId = null;
        m_longPressName = null;
        m_longPressUsrType = null;

        // スピーカーリストを巡回
        for (int i = 0; i < mainActivity.m_speakerList.length; i++) {
            if (mainActivity.m_speakerList[i] != null) {
                // 要素番号が一致？
                if (viewNumber == mainActivity.m_speakerList[i].m_videoViewNum) {
                    // 長押しされたユーザの情報を一時保存
                    m_longPressId = mainActivity.m_speakerList[i].m_userId;
                    m_longPressName = mainActivity.m_speakerList[i].m_userName;
                    m_longPressUsrType = mainActivity.m_speakerList[i].m_userType;
                    break;
                }
            }
        }

        if (m_longPressId == null) {
            return;
        }

        ArrayList<String> menus = new ArrayList<>();
        // Index i in the dialog maps to actions.get(i), so each menu item can carry its own code
        // even when earlier items are left out.
        final ArrayList<Integer> actions = new ArrayList<>();

        // H0（聞き手）かどうか
        boolean isHearer = "H0".equals(m_longPressUsrType);

        // メッセージ交換
        if (s_infoAccessor.getShareInfo().isAvailableMessage()
                && !isHearer) {
            menus.add(getString(R.string.func_send_msg));
            actions.add(0);
        }

        // Category 0 offers switching only when there are more speakers than video slots, e.g. 6
        // speakers and 4 slots. Category 1 offers it only on phones, to non-main users, for views
        // other than 4, and with more than 2 remote speakers. Other categories offer it for
        // many-speaker views when there are more than 19 speakers, which is the limit set in
        // onCreate.
        if (s_infoAccessor.getRoomInfo().getCategory() == 0) {
            if (m_speakerRemoteCnt > m_maxVideoCnt) {
                // 表示切替
                menus.add(getString(R.string.func_switch_video));
                actions.add(3);
            }
        } else if (s_infoAccessor.getRoomInfo().getCategory() == 1) {
            // タブレットでない かつ メインユーザでない かつ 表示位置4でない かつ リモート表示が2台より多い
            if (!AppModule.isTablet() && !s_infoAccessor.getUserInfo().isMainUser() && viewNumber != 4 && m_speakerRemoteCnt > 2) {
                // 表示切替
                menus.add(getString(R.string.func_switch_video));
                actions.add(3);
            }
        } else {

            if (m_msc.isManySpeaker(viewNumber)) {
                if (m_msc.getManySpeakerNum() > 19) {
                    // 表示切替
                    menus.add(getString(R.string.func_switch_video));
                    actions.add(3);
                }
            }
        }

        // オーナーによる操作
        if (s_infoAccessor.getUserInfo().isOwner()) {
            // コミュニティ or オーナフリーの場合 以外はオーナー権限変更可
            if (s_infoAccessor.getRoomInfo().getCategory() != 1
                    && !s_infoAccessor.getShareInfo().isAvailableCaptainFree() && !isHearer) {
                // オーナー権限変更
                menus.add(getString(R.string.func_change_chairman));
                actions.add(1);
            }
            // 強制退室
            if (s_infoAccessor.getShareInfo().isAvailableForceLeave()) {
                menus.add(getString(R.string.func_eject));
                actions.add(2);
            }
        }

        // コミュニティの発言終了
        if (s_infoAccessor.getRoomInfo().getCategory() == 1
                && s_infoAccessor.getUserInfo().isMainUser()) {
            menus.add(getString(R.string.list_stop_speech));
            actions.add(4);
        }

        // APシェア権限付与リクエスト
        if (m_maInterface.canAPShareRequest(m_longPressId) && !isHearer) {
            menus.add(s_infoAccessor.getAPShareInfo().getApShareReqMenuText());
            actions.add(5);
        }

        // 選べるものが何もなければ終了
        if (menus.size() == 0) {
            return;
        }

        // The title is left blank only when all five conditions hold, including that the pressed
        // id starts with "/". Otherwise the speaker's name is the title.
        boolean isShowOneUserName = false;

        if (s_infoAccessor.getShareInfo().isAvailableWebinarMode()
                && s_infoAccessor.getShareInfo().isWebinarOneTimeUserNameHide()
                && s_infoAccessor.getRoomInfo().getCategory() == 1
                && s_infoAccessor.getUserInfo().isOneTimeUser()
                && m_longPressId.startsWith("/")) {

            isShowOneUserName = true;
        }

        // ユーザ名を表示したメニューを生成
        m_remoteViewDialog = new AlertDialog.Builder(mainActivity)
                .setTitle((isShowOneUserName) ? "" : m_longPressName)
                .setItems(menus.toArray(new String[0]), (dialog, which) -> {

                    // Choices made after the fragment stops being visible are ignored.
                    if (!isVisible()) {
                        return;
                    }

                    // The switch uses the saved action code, not the row index. Cases 0, 4 and 5
                    // read m_longPressId when the item is clicked, so they use whatever value the
                    // field holds at that moment.
                    switch (actions.get(which)) {
                        case 0:
                            // メッセージ送信
                            moveToSendMessage(m_longPressId);
                            break;
                        case 3:
                            // 表示切替
                            showSwitchList(viewNumber);
                            break;
                        case 1:
                            // ChairMan変更
                            changeOwner();
                            break;
                        case 2:
                            // 強制退室
                            forceLeave();
                            break;
                        case 4:
                            // コミュニティの発言終了
                            endSpeech(m_longPressId);
                            break;
                        case 5:
                            // APシェア権限付与リクエスト
                            apShareRequest(m_longPressId);
                            break;
                    }
                }).setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                }).create();

        m_remoteViewDialog.show();
    }

    /**
     * 自分画面ビデオウィンドウ長押し
     */
    private void longPressUpSelfView() {

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {
            return;
        }

        m_longPressId = s_infoAccessor.getUserInfo().getUserId();

        ArrayList<String> menus = new ArrayList<>();
        final ArrayList<Integer> actions = new ArrayList<>();

        if (s_infoAccessor.getCameraMode() == 0) {
            // ホワイトバランス
            // 端末がサポートする時のみ表示
            if ((mainActivity.getWhiteBalanceList() != null) && (mainActivity.getWhiteBalanceList().size() >= 2)) {
                menus.add(getString(R.string.func_select_whitebalance));
                actions.add(0);
            }
            // 露出補正
            menus.add(getString(R.string.func_select_exposure));
            actions.add(1);
        }
        // ズーム
        menus.add(getString(R.string.func_select_zoom));
        actions.add(2);

        m_selfViewDialog = new AlertDialog.Builder(getContext())
                .setItems(menus.toArray(new String[0]), (dialog, which) -> {

                    // As in the remote menu, choices made after the fragment is hidden are
                    // ignored.
                    if (!isVisible()) {
                        return;
                    }

                    switch (actions.get(which)) {
                        case 0:
                            // ホワイトバランス設定画面表示
                            createWhiteBalanceDialog();
                            break;
                        case 1:
                            // 露出補正設定画面表示
                            createExposureSeekBar();
                            break;
                        case 2:
                            createZoomSeekBar();
                            break;
                    }
                }).setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                }).create();

        m_selfViewDialog.show();

    }

    /**
     * メッセージエディタを表示する<br>
     *
     * @param toId 送信先ID
     */
    private void moveToSendMessage(String toId) {
        if (m_maInterface != null) {
            m_maInterface.dispMessageEditor(toId);
        }
    }

    /**
     * 選択ユーザにChairManを変更する<br>
     */
    private void changeOwner() {
        if (m_maInterface != null) {
            m_maInterface.changeOwner(m_longPressId, m_longPressName);
        }
    }

    /**
     * 選択ユーザを強制退室させる<br>
     */
    private void forceLeave() {
        if (m_maInterface != null) {
            m_maInterface.forceLeave(m_longPressId, m_longPressName);
        }
    }

    /**
     * 表示切替のリストを表示する<br>
     *
     * @param viewNumber クリックTagViewの番号
     */
    private void showSwitchList(int viewNumber) {
        if (m_maInterface != null) {
            m_maInterface.showSwitchList(viewNumber);
        }
    }

    /**
     * コミュニティで選択しているユーザの発言を終了する<br>
     *
     * @param userId ユーザーID
     */
    private void endSpeech(String userId) {

        if (m_maInterface != null) {
            m_maInterface.endSpeech(userId);
        }
    }

    /**
     * APシェア権限リクエスト送信<br>
     *
     * @param userId ユーザーID
     */
    private void apShareRequest(String userId) {

        if (m_maInterface != null) {
            m_maInterface.sendFreeMessage(s_infoAccessor.getAPShareInfo().getApShareReqMessage(userId), userId);
        }
    }

    /**
     * リモート画面のロングプレスメニュー表示ダイアログを消す
     */
    private void forceDismissRemoteViewDialog() {

        if (m_remoteViewDialog != null) {
            m_remoteViewDialog.dismiss();
        }

        m_remoteViewDialog = null;
    }

    /**
     * 自画面のロングプレスメニュー表示ダイアログを消す
     */
    private void forceDismissSelfViewDialog() {

        if (m_selfViewDialog != null) {
            m_selfViewDialog.dismiss();
        }

        m_selfViewDialog = null;
    }

    /**
     * 「通話保留」プログレスバーを表示/非表示する
     *
     * @param dispOnOff true：表示する、false：表示しない
     */
    private void dispCallHoldProgress(boolean dispOnOff) {
        LinearLayout lMessage = m_fVideoArea.findViewWithTag("modeless");
        LinearLayout lHold = m_fVideoArea.findViewWithTag(TAG_HOLD);

        if (dispOnOff) {
            // 背景色を半透明にする
            lMessage.setBackgroundColor(getColorCode(R.color.modal_bg));
            // ViewGroup表示
            lMessage.setVisibility(View.VISIBLE);
            lHold.setVisibility(View.VISIBLE);
        } else {
            // 背景色をtransparentにする
            lMessage.setBackgroundColor(Color.TRANSPARENT);
            // ViewGroup非表示
            lMessage.setVisibility(View.GONE);
            lHold.setVisibility(View.GONE);
        }
    }

    /**
     * メニューが表示されていたら終了する
     *
     * @param uId ユーザＩＤ
     */
    void dismissRemoteViewLongPressMenu(final String uId) {
        // 同じIDが選択されているメニューを終了する
        if (uId != null && uId.equals(m_longPressId)) {
            forceDismissRemoteViewDialog();

            m_longPressId = null;
            m_longPressName = null;
        }
    }

    /**
     * 自画面のロングプレスメニューを終了する
     */
    private void dismissSelfViewLongPressMenu() {
        // Read before forceDismissSelfViewDialog, because that call clears the field.
        boolean selfShown = m_selfViewDialog != null && m_selfViewDialog.isShowing();
        forceDismissSelfViewDialog();
        // Only the id is cleared, and only when the self menu was showing. The name and user type
        // from the last remote press stay as they are.
        if (selfShown) {
            m_longPressId = null;
        }
    }

    /**
     * 受信したビデオ信号（自分画面）を表示する
     *
     * @param videoBmp ビデオ信号
     */
    void onVideoInput(Bitmap videoBmp) {
        if (m_msc != null) {
            m_msc.onVideoInput(videoBmp);
        }
    }

    /**
     * 自分画面を拡大する
     */
    void onExpandSelfView() {
        if (m_msc != null) {
            m_msc.onExpandSelfView();
        }
    }

    /**
     * Calls the controller without a null check, so it expects to be called only between onCreate
     * and onDestroy.
     */
    boolean isExpandSelfView() {
        return m_msc.isExpandSelfView();
    }

    /**
     * 自分が拡大表示されている場合は解除する
     */
    void cancelExpandSelfView() {
        // Calls the controller without a null check, so it expects the controller to exist.
        m_msc.cancelExpandSelfView();
    }

    /**
     * 指定したユーザーを拡大表示する
     *
     * @param userId 拡大表示するユーザーID
     */
    void expandView(String userId) {

        if (m_msc != null) {
            m_msc.expandView(userId);
        }
    }

    /**
     * ユーザが拡大表示されているか
     *
     * @param userId ユーザID
     */
    boolean isExpandUser(String userId) {

        if (m_msc == null) {

            return false;
        }

        return m_msc.isExpandUser(userId);
    }

    /**
     * 受信したビデオ信号（リモート画面）を表示する
     *
     * @param userId     ユーザＩＤ
     * @param strHandle  ハンドルネーム
     * @param viewNumber 表示先ビデオウィンドウの要素番号
     * @param videoBmp   リモート画面映像
     */
    void onVideoOutput(String userId, String strHandle, int viewNumber, Bitmap videoBmp) {

        if (m_msc != null) {
            m_msc.onVideoOutput(userId, strHandle, videoBmp, viewNumber);
        }
    }

    /**
     * 発言開始を通知する<br>
     *
     * @param userId     ユーザーID
     * @param viewNumber ビデオ領域番号
     */
    void onStartSpeech(String userId, int viewNumber) {
        if (m_msc != null) {
            m_msc.onStartSpeech(userId, viewNumber);
        }
    }

    /**
     * 発言終了を通知する<br>
     *
     * @param viewNumber ビデオ領域番号
     */
    void onStopSpeech(int viewNumber) {
        if (m_msc != null) {
            m_msc.onStopSpeech(viewNumber);
        }
    }

    /**
     * 多人数スピーカーの切替<br>
     *
     * @param viewNum     切り替え（スワップ）する要素番号
     * @param manySpeaker true:多人数スピーカー表示 false:元に戻す
     */
    void onChangeManySpeaker(int viewNum, boolean manySpeaker) {

        if (isVisible()) {
            dismissRemoteViewLongPressMenu(m_longPressId);
        }

        if (m_msc != null) {
            m_msc.onChangeManySpeaker(viewNum, manySpeaker);
        }
    }

    /**
     * 指定したビデオ領域の映像に、指定した映像を表示する<br>
     *
     * @param destViewNumber 表示先ビデオ領域番号
     * @param srcViewNumber  表示元ビデオ要素
     */
    void onSwitchRemoteView(int destViewNumber, int srcViewNumber) {

        if (m_msc != null) {
            m_msc.onSwitchRemoteView(destViewNumber, srcViewNumber);
        }
    }

    /**
     * Surface Viewの表示更新の一時停止
     */
    void onPauseSurfaceRefresh(boolean waitUntilDispFinish) {

        if (m_msc != null) {
            m_msc.onPauseSurfaceRefresh(waitUntilDispFinish);
        }
    }

    /**
     * Surface Viewの表示更新を停止する
     */
    void onStopSurfaceRefresh() {

        if (m_msc != null) {
            m_msc.onStopSurfaceRefresh();
        }
    }

    /**
     * アニメーション変更
     *
     * @param lock ロック
     */
    void onChangeAnimation(boolean lock) {

        if (m_msc != null) {
            m_msc.onChangeAnimation(lock);
        }
    }

    /**
     * ビデオ画面復帰
     */
    void onStartVideoAtLogin() {

        if (s_infoAccessor.getRoomInfo().getCategory() == 2) {

            if (m_msc != null) {
                m_msc.onStartVideoAtLogin();
            }
        } else {

            if (m_maInterface != null) {
                m_maInterface.changeReceptionOfAllVideo(true);
            }
        }
    }


    //---------- 自端末のホワイトバランス、露出補正、ズーム関係 ---------------
    private void createExternalLayout() {

        m_lExternalArea = new LinearLayout(getContext());
        m_maInterface.addExternalArea(m_lExternalArea);
    }

    /**
     * ホワイトバランス項目を表示<br>
     *
     * @param mode ホワイトバランス番号 1:AWBモード 2:白熱灯モード 3: 蛍光灯モード 5: 晴天 6: 曇天 8: 日陰
     * @return WhiteBalanceのレイアウト
     */
    private LinearLayout showWhiteBalanceItem(int mode) {

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {
            return null;
        }

        LinearLayout modeLayout = null;
        switch (mode) {
            case 1:
                modeLayout = m_lWhiteBalance.findViewById(R.id.whitebalance_item_awb);

                // 項目を表示
                m_lWhiteBalance.findViewById(R.id.icon_awb).setVisibility(View.VISIBLE);
                m_lWhiteBalance.findViewById(R.id.mode_name_awb).setVisibility(View.VISIBLE);
                break;
            case 2:
                modeLayout = m_lWhiteBalance.findViewById(R.id.whitebalance_item_incandescent);

                // 項目を表示
                m_lWhiteBalance.findViewById(R.id.icon_incandescent).setVisibility(View.VISIBLE);
                m_lWhiteBalance.findViewById(R.id.mode_name_incandescent).setVisibility(View.VISIBLE);
                break;
            case 3:
                modeLayout = m_lWhiteBalance.findViewById(R.id.whitebalance_item_fluorescent);

                // 項目を表示
                m_lWhiteBalance.findViewById(R.id.icon_fluorescent).setVisibility(View.VISIBLE);
                m_lWhiteBalance.findViewById(R.id.mode_name_fluorescent).setVisibility(View.VISIBLE);
                break;
            case 5:
                modeLayout = m_lWhiteBalance.findViewById(R.id.whitebalance_item_daylight);

                // 項目を表示
                m_lWhiteBalance.findViewById(R.id.icon_daylight).setVisibility(View.VISIBLE);
                m_lWhiteBalance.findViewById(R.id.mode_name_daylight).setVisibility(View.VISIBLE);
                break;
            case 6:
                modeLayout = m_lWhiteBalance.findViewById(R.id.whitebalance_item_cloudy);

                // 項目を表示
                m_lWhiteBalance.findViewById(R.id.icon_cloudy).setVisibility(View.VISIBLE);
                m_lWhiteBalance.findViewById(R.id.mode_name_cloudy).setVisibility(View.VISIBLE);
                break;
            case 8:
                modeLayout = m_lWhiteBalance.findViewById(R.id.whitebalance_item_shade);

                // 項目を表示
                m_lWhiteBalance.findViewById(R.id.icon_shade).setVisibility(View.VISIBLE);
                m_lWhiteBalance.findViewById(R.id.mode_name_shade).setVisibility(View.VISIBLE);
                break;
        }
        if (modeLayout != null) {
            modeLayout.setVisibility(View.VISIBLE);

            // The mode is copied into a final local so the click lambda can use it.
            final int wb = mode;
            modeLayout.setOnClickListener(view -> {

                // ホワイトバランスマップから選択番号取得し反映
                initAllWhiteBalanceItem();
                switchDisplayWhiteBalanceItem(wb);

                m_maInterface.onChangeWhiteBalance(wb);

                // The logged name comes from the mode map of the camera id current when the click
                // happens.
                LogFileManager.writeLogFile(2
                        , getString(R.string.log_main_change_whitebalance
                        , s_infoAccessor.getSettingInfo().getWhiteBalanceModeMap(mainActivity.getCamId()).get(wb)), false);
            });
        }

        return modeLayout;
    }

    /**
     * ホワイトバランス選択表示<br>
     *
     * @param mode ホワイトバランスモード
     */
    private void switchDisplayWhiteBalanceItem(int mode) {

        ImageView icon = null;
        TextView name = null;

        switch (mode) {
            case 1:
                icon = m_lWhiteBalance.findViewById(R.id.icon_awb);
                name = m_lWhiteBalance.findViewById(R.id.mode_name_awb);
                break;
            case 2:
                icon = m_lWhiteBalance.findViewById(R.id.icon_incandescent);
                name = m_lWhiteBalance.findViewById(R.id.mode_name_incandescent);
                break;
            case 3:
                icon = m_lWhiteBalance.findViewById(R.id.icon_fluorescent);
                name = m_lWhiteBalance.findViewById(R.id.mode_name_fluorescent);
                break;
            case 5:
                icon = m_lWhiteBalance.findViewById(R.id.icon_daylight);
                name = m_lWhiteBalance.findViewById(R.id.mode_name_daylight);
                break;
            case 6:
                icon = m_lWhiteBalance.findViewById(R.id.icon_cloudy);
                name = m_lWhiteBalance.findViewById(R.id.mode_name_cloudy);
                break;
            case 8:
                icon = m_lWhiteBalance.findViewById(R.id.icon_shade);
                name = m_lWhiteBalance.findViewById(R.id.mode_name_shade);
                break;
            default:
                return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            icon.setColorFilter(new BlendModeColorFilter(AppModule.getColorCode(R.color.whitebalance_selected), BlendMode.SRC_ATOP));
        } else {
            icon.setColorFilter(AppModule.getColorCode(R.color.whitebalance_selected), PorterDuff.Mode.SRC_ATOP);
        }

        name.setTextColor(AppModule.getColorCode(R.color.whitebalance_selected));
    }

    /**
     * ホワイトバランス項目を未選択表示に戻す<br>
     *
     * @param icon 項目のアイコン
     * @param name 項目のモード名
     */
    private void initWhiteBalanceItem(ImageView icon, TextView name) {

        if ((icon.getVisibility() == View.VISIBLE) && (icon.getVisibility() == View.VISIBLE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                icon.setColorFilter(new BlendModeColorFilter(AppModule.getColorCode(R.color.white), BlendMode.SRC_ATOP));
            } else {
                icon.setColorFilter(AppModule.getColorCode(R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
            name.setTextColor(getColorCode(R.color.white));
        }
    }

    /**
     * Resets all six items, so only the item highlighted afterwards stands out.
     */
    private void initAllWhiteBalanceItem() {

        ImageView icon = m_lWhiteBalance.findViewById(R.id.icon_awb);
        TextView text = m_lWhiteBalance.findViewById(R.id.mode_name_awb);
        initWhiteBalanceItem(icon, text);

        icon = m_lWhiteBalance.findViewById(R.id.icon_incandescent);
        text = m_lWhiteBalance.findViewById(R.id.mode_name_incandescent);
        initWhiteBalanceItem(icon, text);

        icon = m_lWhiteBalance.findViewById(R.id.icon_fluorescent);
        text = m_lWhiteBalance.findViewById(R.id.mode_name_fluorescent);
        initWhiteBalanceItem(icon, text);

        icon = m_lWhiteBalance.findViewById(R.id.icon_daylight);
        text = m_lWhiteBalance.findViewById(R.id.mode_name_daylight);
        initWhiteBalanceItem(icon, text);

        icon = m_lWhiteBalance.findViewById(R.id.icon_cloudy);
        text = m_lWhiteBalance.findViewById(R.id.mode_name_cloudy);
        initWhiteBalanceItem(icon, text);

        icon = m_lWhiteBalance.findViewById(R.id.icon_shade);
        text = m_lWhiteBalance.findViewById(R.id.mode_name_shade);
        initWhiteBalanceItem(icon, text);
    }

    /**
     * 端末側のホワイトバランス設定ダイアログ<br>
     */
    private void createWhiteBalanceDialog() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {
            return;
        }

        m_lWhiteBalance = (LinearLayout) getLayoutInflater().inflate(R.layout.whitebalance_dialog, null);
        View title = m_lWhiteBalance.findViewById(R.id.title_whitebalance);
        // A clickable title takes touches itself, so tapping it does not reach the area's closing
        // listener.
        title.setClickable(true);

        for (Integer id : mainActivity.getWhiteBalanceList()) {
            showWhiteBalanceItem(id);
        }
        // 選択状態にする
        switchDisplayWhiteBalanceItem(mainActivity.getWhiteBalance());

        m_lExternalArea.setGravity(Gravity.CENTER);
        m_lExternalArea.addView(m_lWhiteBalance);
        m_lWhiteBalance.setVisibility(View.VISIBLE);

        m_lExternalArea.setOnTouchListener((view, event) -> {
            deleteWhiteBalanceDialog();
            return true;
        });
    }

    /**
     * 端末側の露出補正設定シークバー<br>
     */
    private void createExposureSeekBar() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {
            return;
        }

        m_lExposure = (LinearLayout) getLayoutInflater().inflate(R.layout.main_seek_bar_layout, null);
        ImageView image = m_lExposure.findViewById(R.id.seek_bar_iv);
        image.setBackgroundResource(R.drawable.exposure_mark);
        // The icon and text are clickable so touches on them do not close the bar.
        image.setClickable(true);

        final TextView tv = m_lExposure.findViewById(R.id.seek_bar_tv);
        tv.setText(Define.EXPOSURE_LIST[mainActivity.getExposure()]);
        tv.setClickable(true);

        final SeekBar seekBar = m_lExposure.findViewById(R.id.seek_bar);
        int exposure = mainActivity.getExposure();
        seekBar.setProgress(exposure);
        // Setting the maximum to the list length minus one keeps every position a valid list
        // index; for example, 5 entries give positions 0 to 4.
        seekBar.setMax(Define.EXPOSURE_LIST.length - 1);

        m_lExposure.setVisibility(View.VISIBLE);
        // The bar sits at the bottom centre of the external area.
        m_lExternalArea.setVerticalGravity(Gravity.BOTTOM);
        m_lExternalArea.setHorizontalGravity(Gravity.CENTER);
        m_lExternalArea.addView(m_lExposure);

        m_lExternalArea.setOnTouchListener((view, event) -> {
            deleteExposureSeekbar();
            return true;
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sends the index on every change, including changes made in code. The label uses
                // progress, which equals the bar's current position.
                m_maInterface.onChangeExposure(seekBar.getProgress());
                tv.setText(Define.EXPOSURE_LIST[progress]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogFileManager.writeLogFile(2
                        , getString(R.string.log_main_change_exposure
                        , Define.EXPOSURE_LIST[seekBar.getProgress()]), false);
            }
        });
    }

    /**
     * 端末側のズームシークバー作成<br>
     */
    private void createZoomSeekBar() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {
            return;
        }

        m_lZoom = (LinearLayout) getLayoutInflater().inflate(R.layout.main_seek_bar_layout, null);
        ImageView image = m_lZoom.findViewById(R.id.seek_bar_iv);
        image.setBackgroundResource(R.drawable.zoom);
        image.setClickable(true);

        final TextView tv = m_lZoom.findViewById(R.id.seek_bar_tv);
        tv.setText(Define.ZOOM_LIST[mainActivity.getZoom()] + "x");

        final SeekBar seekBar = m_lZoom.findViewById(R.id.seek_bar);
        int zoom = mainActivity.getZoom();
        seekBar.setProgress(zoom);
        seekBar.setMax(Define.ZOOM_LIST.length - 1);

        m_lZoom.setVisibility(View.VISIBLE);
        m_lExternalArea.setVerticalGravity(Gravity.BOTTOM);
        m_lExternalArea.setHorizontalGravity(Gravity.CENTER);
        m_lExternalArea.addView(m_lZoom);

        m_lExternalArea.setOnTouchListener((view, event) -> {
            deleteZoomSeekBar();
            return true;
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                m_maInterface.onChangeZoom(seekBar.getProgress());
                tv.setText(Define.ZOOM_LIST[progress] + "x");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogFileManager.writeLogFile(2
                        , getString(R.string.log_main_change_zoom
                        , Define.ZOOM_LIST[seekBar.getProgress()] + "x"), false);
            }
        });
    }

    /**
     * ホワイトバランス設定ダイアログ削除<br>
     */
    private void deleteWhiteBalanceDialog() {
        if (m_lWhiteBalance != null) {
            m_lExternalArea.removeView(m_lWhiteBalance);
            m_lWhiteBalance.setVisibility(View.GONE);
            m_lWhiteBalance = null;

            m_lExternalArea.setOnTouchListener(null);
        }
    }

    /**
     * 露出補正設定シークバー削除<br>
     */
    private void deleteExposureSeekbar() {
        if (m_lExposure != null) {
            m_lExternalArea.removeView(m_lExposure);
            m_lExposure.setVisibility(View.GONE);
            m_lExposure = null;

            m_lExternalArea.setOnTouchListener(null);
        }
    }

    /**
     * ズームシークバー削除<br>
     */
    private void deleteZoomSeekBar() {
        if (m_lZoom != null) {
            m_lExternalArea.removeView(m_lZoom);
            m_lZoom.setVisibility(View.GONE);
            m_lZoom = null;

            m_lExternalArea.setOnTouchListener(null);
        }
    }

    /**
     * 相手へのホワイトバランス/露出補正/ズームの設定(受信)<br>
     *
     * @param tag #WHITEBALANCE: ホワイトバランス #EXPOSURE: 露出補正 #ZOOM: ズーム
     *            #CAMDEV: カメラデバイス #RESO: 解像度 #CAMONOFF: カメラON/OFF
     */
    void onChangeRemoteSetting(String tag) {
        // メイン画面の各配置プロパティを操作する可能性があるため、必ずUIスレッドで実行
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {
            return;
        }

        // runOnUiThread runs the block at once on the UI thread, or posts it from any other
        // thread.
        mainActivity.runOnUiThread(() -> {
            switch (tag) {
                case "#WHITEBALANCE":
                    deleteWhiteBalanceDialog();
                    dismissSelfViewLongPressMenu();
                    break;
                case "#EXPOSURE":
                    deleteExposureSeekbar();
                    dismissSelfViewLongPressMenu();
                    break;
                case "#ZOOM":
                    deleteZoomSeekBar();
                    dismissSelfViewLongPressMenu();
                    break;
                case "#CAMDEV":
                case "#RESO":
                case "#CAMONOFF":
                    dismissSelfViewLongPressMenu();
                    deleteWhiteBalanceDialog();
                    deleteExposureSeekbar();
                    deleteZoomSeekBar();
                    break;
            }
        });
    }

    @Override
    public void onChangeCameraOpen() {
        if (m_msc != null) {
            m_msc.onChangeCameraOpen();
        }
    }

    /**
     * 自身のVIEWの表示切替<br>
     *
     * @param isOn true:ON false:OFF
     */
    @Override
    public void onChangeSelfViewOn(boolean isOn) {
        if (m_msc != null) {
            m_msc.onChangeSelfViewOn();
        }
    }

    /**
     * リモート相手のVIEWの表示切替<br>
     *
     * @param isOn true:ON false:OFF
     */
    @Override
    public void onChangeRemoteViewOn(boolean isOn) {
        if (m_msc != null) {
            m_msc.onChangeRemoteViewOn();
        }
    }

    /**
     * リモートの表示数変更
     *
     * @param cnt リモートの表示数
     */
    @Override
    public void onChangeMaxVideoCnt(int cnt) {
        this.m_maxVideoCnt = cnt;
        if (m_msc != null) {
            m_msc.onChangeSettingRemoteViewNum(cnt);
        }
    }

    /**
     * スピーカーの表示数変更
     *
     * @param cnt 表示対象のスピーカー数
     */
    @Override
    public void onChangeSpeakerVideoCnt(int cnt) {
        this.m_speakerRemoteCnt = cnt;
        if (m_msc != null) {
            m_msc.onChangeSpeakerRemoteNum(cnt);
        }
    }

    /**
     * 自身のオーナー権の付与、剥奪
     */
    @Override
    public void onChangeOwner(boolean isOwner) {
        if (isVisible()) {
            if (isOwner) {
                // オーナー権になった場合は、メニューを消す
                forceDismissRemoteViewDialog();
            }
        }
    }

    /**
     * Closes the self menu and all camera overlays before the controller handles the change, but
     * only while a controller exists.
     */
    @Override
    public void onChangeSpeechRight() {
        if (m_msc != null) {
            dismissSelfViewLongPressMenu();
            deleteWhiteBalanceDialog();
            deleteExposureSeekbar();
            deleteZoomSeekBar();

            m_msc.onChangeSpeechRight();
        }
    }

    /**
     * 多人数スピーカーの対象人数変更に伴う、スピーカー件数更新
     */
    @Override
    public void onChangeSpeechRightMany() {
        if (m_msc != null) {
            m_msc.onChangeSpeechRightMany();
        }
    }

    /**
     * 通話保留開始
     */
    @Override
    public void onCallHold() {
        if (isVisible()) {
            dispCallHoldProgress(true);
        }

        if (m_msc != null) {
            m_msc.onChangeCallHold();
        }

        dismissSelfViewLongPressMenu();
        deleteWhiteBalanceDialog();
        deleteExposureSeekbar();
        deleteZoomSeekBar();
    }

    /**
     * 通話保留解除
     */
    @Override
    public void onCallHoldRelease() {
        if (isVisible()) {
            dispCallHoldProgress(false);
        }

        if (m_msc != null) {
            m_msc.onChangeCallHold();
        }
    }

    /**
     * 切断時の処理<br>
     */
    @Override
    public void onDisconnect() {

        if (m_msc != null) {

            m_msc.onDisconnect();
        }

        // スピーカーの表示カウントを0にする
        onChangeSpeakerVideoCnt(0);

        // ロングプレスメニューの削除
        if (isVisible()) {
            if (s_infoAccessor.getUserInfo().isMyId(m_longPressId)) {
                dismissSelfViewLongPressMenu();
            } else {
                dismissRemoteViewLongPressMenu(m_longPressId);
            }
        }

        // ホワイトバランス設定画面
        deleteWhiteBalanceDialog();
        // 露出補正設定画面
        deleteExposureSeekbar();
        // ズーム設定画面
        deleteZoomSeekBar();
    }

    /**
     * s_infoAccessorの値の初期化<br>
     */
    void infoAccessorClear() {

        if (m_msc != null) {
            m_msc.infoAccessorClear();
        }
    }

    /**
     * Closes only the self menu and the zoom bar, on the UI thread, and does nothing once the
     * activity is gone.
     */
    protected void onDisconnectUsbDevice() {

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {

            return;
        }

        mainActivity.runOnUiThread(() -> {

            // ロングプレスメニューの削除
            // 自分画面のロングプレスメニュー
            dismissSelfViewLongPressMenu();
            // ズーム設定画面
            deleteZoomSeekBar();
        });
    }
}
