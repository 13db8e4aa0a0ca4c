/*
 * Builds and runs the settings screen as a fragment with a six-tab ViewPager covering video,
 * camera, audio, connection, room info and system info. SettingPagerAdapter builds each page only
 * when the pager asks for it, and the cell views it creates are kept in fields so later updates
 * can find them. Outside state changes come in through the onChange callbacks, which post to the
 * main looper and call the changeCellItems overloads. User actions go out from onClick, the
 * dialogs and the two onCheckedChanged handlers to m_maInterface, the "Pref" store and the log
 * file. Every open dialog is held in a field so deleteDialog and deleteAllDialogs can dismiss it.
 */
package jp.ne.melriro.mobile;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.presentation.fragment.BaseFragment;

/**
 * @file Settings.java
 * @brief Settings class
 */
public class Settings extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener{
    // ログファイル用タグ
    public static final String TAG = "Settings";

    // 端末内初期値保存キー
    private static final String TAG_CONNECT_METHOD = "con";         // 接続方法保存キー
    /**
     * These strings are both view tags, set on switches and info buttons, and the keys that
     * onClick, changeCellItems and deleteDialog switch on. TAG_MIC and TAG_SPEAKER are also used
     * as preference names in createAudioComponent.
     */
    public static final String TAG_CAMERA_TYPE = "cam_type";        // カメラ種類保存キー
    public static final String TAG_USB_CAMERA_DEVICE = "usb_cam_device"; // USBカメラ保存キー
    public static final String TAG_WHITEBALANCE = "whiteBalance";   // ホワイトバランス保存キー
    public static final String TAG_LIGHT = "light";                 // ライト保存キー
    private static final String TAG_LOCAL = "local";                // 自画像保存キー
    private static final String TAG_MIC = "mic";                    // マイク保存キー
    private static final String TAG_SPEAKER = "speaker";            // スピーカー保存キー
    private static final String TAG_REMOTE = "remote";              // 相手画像保存キー
    private static final String TAG_VIDEO_COUNT = "cnt";            // 表示画像数保存キー
    private static final String TAG_DISP_HQ_VIDEO = "disp_hqvideo"; // 高品質映像保存キー
    private static final String TAG_AUDIO_OUTPUT = "audio_output";  // オーディオ出力先保存キー
    private static final String TAG_VIDEO_SIZE = "video_size";      // 映像サイズ保存キー
    private static final String TAG_FRAME_RATE = "frame_rate";      // フレームレート保存キー
    public static final String TAG_EXPOSURE = "exposure"; // 明るさ保存キー
    public static final String TAG_ZOOM = "zoom";     // ズーム保存キー
    private static final String TAG_SAMPLE_SUPPORT = "sampleRateSupportDetail";// 設定画面対応サンプリング表示タグ
    // 個別カメラ設定ボタンに使う変数
    public static final String TAG_EXPOSURE_DOWN_FAST = "exposure_down_fast";
    /**
     * Each arrow tag chooses the arrow image in makeArrowBtn and, in onClick, the target and step.
     * FAST variants move by 3 and the others by 1, negative for down or out.
     */
    public static final String TAG_EXPOSURE_DOWN = "exposure_down";
    public static final String TAG_EXPOSURE_UP = "exposure_up";
    public static final String TAG_EXPOSURE_UP_FAST = "exposure_up_fast";
    public static final String TAG_ZOOM_OUT_FAST = "zoom_out_fast";
    public static final String TAG_ZOOM_OUT = "zoom_out";
    public static final String TAG_ZOOM_IN = "zoom_in";
    public static final String TAG_ZOOM_IN_FAST = "zoom_in_fast";

    // セルタグの設定
    private static final String TAG_CELL_TITLE_TEXT = "cell_title_text";

    // タブIDリスト
    private static final int ID_VIDEO = 0;
    /**
     * onCreateView adds the tab IDs in this order, so each ID equals its page position.
     * changeSettingsTab still maps the ID through SettingPagerAdapter.getIndex.
     */
    private static final int ID_CAMERA = 1;
    private static final int ID_AUDIO = 2;
    private static final int ID_CONNECTION = 3;
    private static final int ID_ROOM_INFO = 4;
    private static final int ID_SYSTEM_INFO = 5;

    // オーディオID
    static final int ID_AUDIO_OUTSIDE = 0;
    /**
     * These values become the view IDs of the two audio output radio buttons, so findViewById and
     * the checkedId in onCheckedChanged(RadioGroup, int) resolve to them.
     */
    static final int ID_AUDIO_INSIDE = 1;

    // 設定タブID
    static final String SET_TAB_VIDEO = "tab_video";
    /**
     * selectTabID maps each of these to the matching ID_ constant. Any other string gives -1, and
     * changeSettingsTab then leaves the page unchanged.
     */
    static final String SET_TAB_CAMERA = "tab_camera";
    static final String SET_TAB_AUDIO = "tab_audio";
    static final String SET_TAB_CONNECTION = "tab_connection";
    static final String SET_TAB_ROOM_INFO = "tab_room_info";
    static final String SET_TAB_SYSTEM_INFO = "tab_system_info";

    // セルラインリスト
    // 映像
    private LinearLayout m_lCellUSBCameraDevice = null;
    /**
     * The adapter reassigns these cell fields each time it builds a page, so they point at the
     * newest instance. A cell that its page does not build in the current mode stays null until it
     * is built, which is why changeCellItems checks most of them for null.
     */
    private LinearLayout m_lCellCamType = null;
    private LinearLayout m_lCellWhiteBalance = null;
    private LinearLayout m_lCellExposure = null;
    private LinearLayout m_lCellZoom = null;
    private LinearLayout m_lCellLight = null;
    private LinearLayout m_lCellLocal = null;
    private LinearLayout m_lCellVideoSize = null;
    private LinearLayout m_lCellFrameRate = null;
    private LinearLayout m_lCellRemote = null;
    private LinearLayout m_lCellDispHQV = null;
    private LinearLayout m_lCellVideoCount = null;

    // オーディオ
    private LinearLayout m_lSectSupportAudio = null;
    /**
     * Stays null in category 2 rooms, where createAudioComponent skips the microphone cell.
     */
    private LinearLayout m_lCellMic = null;
    private LinearLayout m_lCellSpeaker = null;

    // 表示情報
    private TextView m_tvDispVideoCnt = null;

    // ラジオグループ
    private RadioGroup m_rgAudioOutPut = null;

    // 接続方式
    private TextView m_tvPortAndHost = null;
    /**
     * m_tvPortAndHost and m_tvMethodMsg are only created when tunneling is supported.
     * resetConnectionMethodView and settingProxy return early while m_tvPortAndHost is null.
     */
    private TextView m_tvMethodBtn = null;
    private TextView m_tvMethodMsg = null;

    // ダイアログ
    private AlertDialog m_dialog = null;
    /**
     * Each dialog kind has its own field, so deleteDialog can dismiss one kind without touching
     * the others. Any tag not listed there falls to the shared m_dialog, which both the
     * connection-method dialog and the sampling-rate dialog reuse.
     */
    private AlertDialog m_videoSizeDialog = null;
    private AlertDialog m_frameRateDialog = null;
    private AlertDialog m_videoCntDialog = null;
    private AlertDialog m_cameraListDialog = null; //USB Camera Device選択ダイアログ
    private AlertDialog m_whiteBalanceDialog = null; //WhiteBalance選択ダイアログ

    /**
     * ViewPagerのアダプター
     */
    private SettingPagerAdapter m_adapter = null;

    /**
     * カメラ設定ダイアログに処理を行うために映像サイズのTextViewの保持
     */
    private TextView m_tvDispVideoSize = null;

    /**
     * カメラ設定ダイアログに処理を行うためにフレームレートのTextViewの保持
     */
    private TextView m_tvDispFrameRate = null;

    /**
     * カメラリストのTextViewの保持
     */
    private TextView m_tvDispCameraDevice = null;

    /**
     * WhiteBalanceのTextViewの保持
     */
    private TextView m_tvDispWhiteBalance = null;

    /**
     * 露出のTextView
     */
    private TextView m_tvDispExposure = null;

    /**
     * ズームのTextView
     */
    private TextView m_tvDispZoom = null;

    /**
     * マイクの初期化に成功しているかどうか
     */
    private boolean m_isMicInit = false;

    /**
     * スピーカーの初期化に成功しているかどうか
     */
    private boolean m_isSpeakerInit = false;

    /**
     * スピーカーの保持状態
     */
    private boolean m_useExtSpeaker = true;

    /**
     * 設定画面のViewPaager
     */
    private ViewPager m_viewpager = null;

    /**
     * バンドルデータへ登録する
     * @param connectedMethod
     * @param useExtSpeaker
     * @param isBluetoothMode
     * @param isFailedToGetMic
     * @param isFailedToGetSpeaker
     */
    public void setBundleData(int connectedMethod, boolean useExtSpeaker, boolean isBluetoothMode, boolean isFailedToGetMic, boolean isFailedToGetSpeaker){
        Bundle args;

        // An existing arguments Bundle is written in place, so the new values reach the fragment
        // without another setArguments call. setArguments runs only for a freshly created Bundle.
        if (getArguments() == null) {
            args = new Bundle();
        } else {
            args = getArguments();
        }

        args.putInt("connectedMethod", connectedMethod);
        args.putBoolean("useExtSpeaker", useExtSpeaker);
        args.putBoolean("isBluetoothMode", isBluetoothMode);
        args.putBoolean("isFailedToGetMic", isFailedToGetMic);
        args.putBoolean("isFailedToGetSpeaker", isFailedToGetSpeaker);

        if(getArguments() == null){
            setArguments(args);
        }
    }
    @Override
    protected void loadBundleData(Bundle bundle){
        // The keys match those written by setBundleData. Bundle getters return 0 or false for
        // missing keys, so an empty bundle leaves m_connectedMethod at 0 and every flag false,
        // including m_useExtSpeaker, whose declared default is true.
        m_connectedMethod = bundle.getInt("connectedMethod");
        m_useExtSpeaker = bundle.getBoolean("useExtSpeaker");
        m_isBluetoothMode = bundle.getBoolean("isBluetoothMode");
        m_isMicInit = bundle.getBoolean("isFailedToGetMic");
        m_isSpeakerInit = bundle.getBoolean("isFailedToGetSpeaker");
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored state takes precedence over the arguments. With neither, the fields keep their
        // declared defaults.
        if(savedInstanceState != null){
            loadBundleData(savedInstanceState);
        } else if(getArguments() != null){
            loadBundleData(getArguments());
        }

        View view = inflater.inflate(R.layout.fragment_base_multi_page, container, false);

        LinearLayout titleLine = (LinearLayout) view.findViewById(R.id.titleBar);

        // On phones the title bar height is forced from a dimension resource. Tablets keep the
        // height set by the layout.
        if (!AppModule.isTablet()) {
            titleLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPixel(R.dimen.title_bar_height)));
        }

        // The back button, the title and the close button share the bar by weights 1, 8 and 1, so
        // the title takes most of the width and sits centered between the two buttons.
        ImageButton leftBtn = new ImageButton(m_context);
        leftBtn.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        leftBtn.setImageResource(R.drawable.back);
        leftBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        leftBtn.setBackgroundColor(Color.TRANSPARENT);
        leftBtn.setPadding(getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_s));
        // Both buttons only ask the activity interface to hide the popup. Nothing is collected
        // here, because each setting is applied by its own handler as soon as it changes.
        leftBtn.setOnClickListener(arg0 -> {
            if (m_maInterface != null) {
                m_maInterface.hidePopupWindow(true);
            }
        });
        titleLine.addView(leftBtn);

        TextView title = new TextView(m_context);
        title.setText(getString(R.string.menu_btn_setting));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
        title.setTextColor(getColorCode(R.color.white));
        title.setGravity(Gravity.CENTER);
        title.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8));
        titleLine.addView(title);

        ImageButton rightBtn = new ImageButton(m_context);
        rightBtn.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        rightBtn.setImageResource(R.drawable.close);
        rightBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rightBtn.setBackgroundColor(Color.TRANSPARENT);
        rightBtn.setPadding(getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_s));
        rightBtn.setOnClickListener(arg0 -> {
            if (m_maInterface != null) {
                m_maInterface.hidePopupWindow(true);
            }
        });
        titleLine.addView(rightBtn);

        // INVISIBLE rather than GONE keeps the hidden button's weight, so the title stays centered
        // whichever button is shown.
        if (AppModule.isTablet()) {
            leftBtn.setVisibility(View.INVISIBLE);
            // タイトルバータッチイベントをラッチして他のViewにイベントが渡らないようにする
            titleLine.setOnTouchListener((arg0, arg1) -> true);
        }else {
            rightBtn.setVisibility(View.INVISIBLE) ;
        }

        // 各セクションに対するレイアウト設定
        m_adapter = new SettingPagerAdapter(m_context);
        // Pages are built lazily in SettingPagerAdapter.instantiateItem, so the cell fields are
        // only filled once a tab's page has been instantiated.
        m_adapter.add(ID_VIDEO);
        m_adapter.add(ID_CAMERA);
        m_adapter.add(ID_AUDIO);
        m_adapter.add(ID_CONNECTION);
        m_adapter.add(ID_ROOM_INFO);
        m_adapter.add(ID_SYSTEM_INFO);

        m_viewpager = (ViewPager) view.findViewById(R.id.viewPager);
        m_viewpager.setAdapter(m_adapter);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        // setupWithViewPager links the tabs to the pager and takes the tab titles from
        // getPageTitle. The extra page-change listener keeps the tab indicator in step while
        // swiping.
        tabLayout.setupWithViewPager(m_viewpager);
        m_viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the proxy host and port text, which comes from JVM system properties that may
        // differ after the fragment resumes.
        settingProxy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dialogs are dismissed together with the view, so none outlives the TextViews that its
        // click handler writes to.
        deleteAllDialogs();
    }

    /**
     * タブの変更を行う
     * @param id
     */
    protected void changeSettingsTab(String id) {
        // Two lookups turn a tab string into a pager position: the string becomes a tab ID, then
        // the ID becomes a position, and -1 at either step leaves the page unchanged. For example,
        // "tab_audio" gives ID_AUDIO 2 and then position 2. This needs onCreateView to have run
        // first, because m_adapter and m_viewpager are set there.
        int tabID = selectTabID(id);
        if (tabID != -1) {
            int setID = m_adapter.getIndex(tabID);
            if (setID != -1) {
                m_viewpager.setCurrentItem(setID);
            }
        }
    }

    /**
     * dialogを 1つ削除
     *
     * @param tag
     *            タグ
     */
    private void deleteDialog(String tag) {
        // Each branch dismisses the dialog and nulls its field, so a later deleteDialog or
        // deleteAllDialogs skips it. An unmatched tag, such as TAG_CONNECT_METHOD, dismisses the
        // shared m_dialog.
        if (TAG_CAMERA_TYPE.equals(tag)) {
            if (m_cameraListDialog != null) {
                // Cameraリストを表示しているダイアログを削除
                m_cameraListDialog.dismiss();
                m_cameraListDialog = null;
            }
        }else if (TAG_VIDEO_SIZE.equals(tag)) {
            if (m_videoSizeDialog != null) {
                // ビデオサイズダイアログを削除
                m_videoSizeDialog.dismiss();
                m_videoSizeDialog = null;
            }
        } else if (TAG_FRAME_RATE.equals(tag)) {
            if (m_frameRateDialog != null) {
                // フレームレートダイアログを削除
                m_frameRateDialog.dismiss();
                m_frameRateDialog = null;
            }
        } else if (TAG_VIDEO_COUNT.equals(tag)) {
            if (m_videoCntDialog != null) {
                // ビデオ数ダイアログを削除
                m_videoCntDialog.dismiss();
                m_videoCntDialog = null;
            }
        } else if (TAG_WHITEBALANCE.equals(tag)){
            if(m_whiteBalanceDialog != null){
                // WhiteBalanceダイアログを削除
                m_whiteBalanceDialog.dismiss();
                m_whiteBalanceDialog = null;
            }
        } else {
            if (m_dialog != null) {
                m_dialog.dismiss();
                m_dialog = null;
            }
        }
    }

    /**
     * dialogを 全て削除
     */
    private void deleteAllDialogs() {
        // ビデオサイズダイアログを削除
        if (m_videoSizeDialog != null) {
            m_videoSizeDialog.dismiss();
            m_videoSizeDialog = null;
        }
        // フレームレートダイアログを削除
        if (m_frameRateDialog != null) {
            m_frameRateDialog.dismiss();
            m_frameRateDialog = null;
        }

        // ビデオ数ダイアログを削除
        if (m_videoCntDialog != null) {
            m_videoCntDialog.dismiss();
            m_videoCntDialog = null;
        }

        // カメラリストの削除
        if (m_cameraListDialog != null) {
            m_cameraListDialog.dismiss();
            m_cameraListDialog = null;
        }

        // ホワイトバランスリストの削除
        if(m_whiteBalanceDialog != null){
            m_whiteBalanceDialog.dismiss();
            m_whiteBalanceDialog = null;
        }

        // その他ダイアログ
        if (m_dialog != null) {
            m_dialog.dismiss();
            m_dialog = null;
        }
    }

    // USBカメラ接続時の処理
    protected void onConnectUsbDevice(String name){
        // The label update is posted to the main looper, so the view is touched on the UI thread
        // whatever thread calls this. The target cell is only built in camera mode 10.
        new Handler(Looper.getMainLooper()).post(() -> changeCellItems(TAG_USB_CAMERA_DEVICE, name));
    }

    // USBカメラ 切断時の処理
    protected void onDisconnectUsbDevice(){
        new Handler(Looper.getMainLooper()).post(() -> {
            // The open size and frame-rate dialogs are closed before the label changes to the
            // not-found string, so no stale choice can be applied after the disconnect.
            deleteDialog(TAG_VIDEO_SIZE);
            deleteDialog(TAG_FRAME_RATE);
            changeCellItems(TAG_USB_CAMERA_DEVICE, getString(R.string.setting_camera_not_found));
        });
    }

    /**
     * Only stores the flag. The microphone switch reads it the next time createAudioComponent
     * builds the audio page.
     */
    protected void onChangeMicState(boolean isInit){
        m_isMicInit = isInit;
    }

    /**
     * Only stores the flag. It combines with the speaker pref the next time the audio page is
     * built.
     */
    protected void onChangeSpeakerState(boolean isInit){
        m_isSpeakerInit = isInit;
    }

    /**
     * 接続方式画面の表示変更を行う
     */
    protected void updateConnectionMethod() {
        // Records the stored connect type as the method now in use, then redraws the connection
        // view. The pref must hold integer text, because Integer.parseInt throws
        // NumberFormatException on null or on other text. After this call the warning stays hidden
        // until the pref differs again.
        m_connectedMethod = Integer.parseInt(prefReader("Pref", "ConnectType"));
        resetConnectionMethodView();
    }

    @Override
    public void onDisconnect() {
        // 全てのダイアログ削除
        deleteAllDialogs();
    }

    @Override
    public void onChangeSpeechRight() {
        // All cell updates run on the main looper. With speech right, each control is enabled from
        // the current state: the light needs torch support and an open camera, camera switching
        // needs at least two camera IDs, and the rest need an open camera. Without speech right,
        // all of them are disabled.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (s_infoAccessor.getUserInfo().hasSpeechRight()) {
                // 自分の発言権利を持っている場合
                if (getActivity() != null) {
                    changeCellItems(TAG_LIGHT, ((MainActivity) getActivity()).isSupportTorchMode() && s_infoAccessor.isCameraOpen(), false, true);
                }
                // The camera-switch, white-balance and exposure cells are only touched in camera
                // mode 0.
                if (s_infoAccessor.getCameraMode() == 0) {
                    // For example, a camera ID list of length 1 gives false, which sets the switch
                    // button GONE.
                    changeCellItems(TAG_CAMERA_TYPE, s_infoAccessor.getCameraIdList() != null && s_infoAccessor.getCameraIdList().length >= 2 ? true : false, true);
                    changeCellItems(TAG_WHITEBALANCE, s_infoAccessor.isCameraOpen(), true);
                    changeCellItems(TAG_EXPOSURE, s_infoAccessor.isCameraOpen());
                }
                changeCellItems(TAG_VIDEO_SIZE, s_infoAccessor.isCameraOpen(), true);
                changeCellItems(TAG_FRAME_RATE, s_infoAccessor.isCameraOpen(), true);
                changeCellItems(TAG_ZOOM, s_infoAccessor.isCameraOpen());
            } else {
                // 自分の発言権利を持っていない場合
                if (s_infoAccessor.getCameraMode() == 0) {
                    changeCellItems(TAG_CAMERA_TYPE, false, true);
                    changeCellItems(TAG_WHITEBALANCE, false, true);
                    changeCellItems(TAG_EXPOSURE, false);
                }
                // The light switch is turned off and disabled but left clickable. Its listener is
                // detached while this happens, so no tap is logged.
                changeCellItems(TAG_LIGHT, false, false, true);
                changeCellItems(TAG_VIDEO_SIZE, false, true);
                changeCellItems(TAG_FRAME_RATE, false, true);
                changeCellItems(TAG_ZOOM, false);
            }
        });
    }

    @Override
    public void onChangeSelfViewOn(boolean on) {
        // The switch state comes from outside, so changeCellItems sets it with the listener
        // detached. The change is not echoed back as a new settingNotify.
        new Handler(Looper.getMainLooper()).post(() -> changeCellItems(TAG_LOCAL, true, on, true));
    }

    @Override
    public void onChangeCameraType() {
        // The switch button is shown only when the user is not a seminar participant without
        // speech right. This changeCellItems path also dismisses the camera, size, frame-rate and
        // white-balance dialogs.
        new Handler(Looper.getMainLooper()).post(() -> changeCellItems(TAG_CAMERA_TYPE , !isParticipantInSeminarMode(), true));
    }

    @Override
    public void onChangeLightOn(boolean on) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // For seminar participants without speech right, the light switch is left as it is.
            if (!isParticipantInSeminarMode()) {
                changeCellItems(TAG_LIGHT , true, on, true);
            }
        });
    }

    @Override
    public void onChangeVideoSize() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The open size dialog is dismissed first, because its checked row was chosen from the
            // previous size.
            deleteDialog(TAG_VIDEO_SIZE);
            changeCellItems(TAG_VIDEO_SIZE, !isParticipantInSeminarMode(), true);
        });
    }

    @Override
    public void onChangeFrameRate() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The open frame-rate dialog is dismissed first, because its checked row reflects the
            // previous rate.
            deleteDialog(TAG_FRAME_RATE);
            changeCellItems(TAG_FRAME_RATE, !isParticipantInSeminarMode(), true);
        });
    }

    @Override
    public void onChangeWhiteBalance(){
        new Handler(Looper.getMainLooper()).post(() -> {
            // Seminar participants without speech right get no update. Otherwise the white-balance
            // dialog closes and the selector button is shown again with the refreshed label.
            if (!isParticipantInSeminarMode()) {
                deleteDialog(TAG_WHITEBALANCE);
                changeCellItems(TAG_WHITEBALANCE, !isParticipantInSeminarMode(), true);
            }
        });
    }

    @Override
    public void onChangeExposure(){
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isParticipantInSeminarMode()) {
                // Shows the exposure arrows again and refreshes the exposure label from the
                // activity.
                changeCellItems(TAG_EXPOSURE, !isParticipantInSeminarMode());
            }
        });
    }

    @Override
    public void onChangeZoom() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isParticipantInSeminarMode()) {
                // Shows the zoom arrows again and refreshes the zoom label from the activity.
                changeCellItems(TAG_ZOOM, !isParticipantInSeminarMode());
            }
        });
    }

    @Override
    public void onChangeRemoteViewOn(boolean on) {
        // The remote-view switch is set with its listener detached, so it mirrors the state
        // without sending a notify.
        new Handler(Looper.getMainLooper()).post(() -> changeCellItems(TAG_REMOTE, true, on, true));
    }

    @Override
    public void onChangeHQVideoOn(boolean on) {
        // changeCellItems checks the high-quality cell for null, so this does nothing while that
        // cell is not built.
        new Handler(Looper.getMainLooper()).post(() -> changeCellItems(TAG_DISP_HQ_VIDEO, true, on, true));
    }

    @Override
    public void onChangeMaxVideoCnt(int value) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The value is stored before the category check, so it is kept even when there is no
            // count cell. The cell is refreshed only in category 0, the only category where
            // createVideoComponent builds it.
            m_maxVideoCnt = value;
            deleteDialog(TAG_VIDEO_COUNT);
            if (s_infoAccessor != null && s_infoAccessor.getRoomInfo().getCategory() == 0) {
                // 会議室の場合 のみ 設定する
                changeCellItems(TAG_VIDEO_COUNT, true, true);
            }
        });
    }

    @Override
    public void onChangeMicOn(boolean on) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Skipped in category 2, where m_lCellMic is never created and the switch lookup would
            // dereference null.
            if (s_infoAccessor != null && s_infoAccessor.getRoomInfo().getCategory() != 2) {
                // ブロードキャストは マイクが表示しないため処理しない
                changeCellItems(TAG_MIC, true, on, true);
            }
        });
    }

    @Override
    public void onChangeSpeakerOn(boolean on) {
        // Updates the speaker switch with its listener detached, so the change is not reported
        // back as a tap.
        new Handler(Looper.getMainLooper()).post(() -> changeCellItems(TAG_SPEAKER, true, on, true));
    }

    @Override
    public void onChangeBluetoothMode(boolean isBluetoothOn) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The section only exists when the audio page was built with sampling-rate support, so
            // the update is dropped otherwise.
            if (m_lSectSupportAudio == null) {
                return;
            }
            // makeDispMsg uses the string resource ID as the view ID, so
            // findViewById(R.string.setting_bluetooth_msg) finds the message and it is added only
            // once. Later calls just toggle its visibility.
            if (m_lSectSupportAudio.findViewById(R.string.setting_bluetooth_msg) == null) {
                // 文言が存在しない場合、生成＞表示する
                TextView tvDispBluetooth = makeDispMsg(R.string.setting_bluetooth_msg);
                m_lSectSupportAudio.addView(tvDispBluetooth);
            }
            m_lSectSupportAudio.findViewById(R.string.setting_bluetooth_msg).setVisibility(isBluetoothOn ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void onChangeAudioOutputType(int outputType) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The flag is kept so an audio page built later preselects the matching radio button.
            // changeCellItems(int) checks the button without firing onChangeAudioOutput.
            m_useExtSpeaker = outputType == ID_AUDIO_OUTSIDE;
            changeCellItems(outputType);

        });
    }

    @Override
    public void onChangeCameraOpen() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (s_infoAccessor != null) {
                // 状態ごとのリセット
                if (!s_infoAccessor.isCameraOpen()) {
                    // When the camera is closed, the size and frame-rate dialogs are dismissed
                    // before the controls are reset.
                    deleteDialog(TAG_VIDEO_SIZE);
                    deleteDialog(TAG_FRAME_RATE);
                }
                // リセット
                boolean isCameraOpen = s_infoAccessor.isCameraOpen() && !isParticipantInSeminarMode();
                // isCameraOpen is true only for an open camera and a user who is not a seminar
                // participant without speech right. For example, an open camera with such a
                // participant gives false, and every control below is disabled.
                if (s_infoAccessor.getCameraMode() == 0) {
                    changeCellItems(TAG_WHITEBALANCE, isCameraOpen, true);
                    changeCellItems(TAG_EXPOSURE, isCameraOpen);
                    // The camera switch is only recomputed when at least one camera ID is known.
                    // It is enabled with two or more.
                    if(s_infoAccessor.getCameraIdList() != null && s_infoAccessor.getCameraIdList().length >= 1) {
                        changeCellItems(TAG_CAMERA_TYPE, !isParticipantInSeminarMode() && s_infoAccessor.getCameraIdList().length >= 2 ? true : false, true);
                    }
                }
                changeCellItems(TAG_VIDEO_SIZE, isCameraOpen, true);
                changeCellItems(TAG_FRAME_RATE, isCameraOpen, true);
                changeCellItems(TAG_ZOOM, isCameraOpen);
            }
        });
    }

    @Override
    public void onChangeCellItems(String tag, String text) {
        // These public forwarders post to the main looper and call the matching private overload,
        // so any thread can request a cell update.
        new Handler(Looper.getMainLooper()).post(() -> changeCellItems(tag, text));
    }

    @Override
    public void onChangeCellItems(String tag, boolean enabled, boolean checked, boolean clickable) {
        new Handler(Looper.getMainLooper()).post(() -> changeCellItems(tag, enabled, checked, clickable));
    }

    @Override
    public void onChangeCellItems(String tag, boolean visible, boolean clickable) {
        new Handler(Looper.getMainLooper()).post(() -> changeCellItems(tag, visible, clickable));
    }

    @Override
    public void onChangeCellItems(int id) {
        new Handler(Looper.getMainLooper()).post(() -> changeCellItems(id));
    }

    @Override
    public void onChangeCellClickable(String tag, boolean clickable) {
        // Not posted here, because changeCellClickable posts its own work to the main looper.
        changeCellClickable(tag, clickable);
    }

    /**
     * 渡されたIDのタブIDを生成する
     * @param id 渡されたID名
     * @return 表示タブインデックス
     */
    private int selectTabID(String id) {
        // Returns -1 for any unknown string. A switch on a null String throws
        // NullPointerException, so id must be non-null.
        int view = -1;
        switch (id) {
            // カメラ
            case Settings.SET_TAB_VIDEO:
                view = ID_VIDEO;
                break;
            case Settings.SET_TAB_CAMERA:
                view = ID_CAMERA;
                break;
            // Audio
            case Settings.SET_TAB_AUDIO:
                view = ID_AUDIO;
                break;
            // 接続
            case SET_TAB_CONNECTION:
                view = ID_CONNECTION;
                break;
            case SET_TAB_ROOM_INFO:
                view = ID_ROOM_INFO;
                break;
            case SET_TAB_SYSTEM_INFO:
                view = ID_SYSTEM_INFO;
                break;
            default:
                break;
        }

        return view;
    }



    /**
     * 発言者状態の時の判定
     *
     * @return
     */
    private boolean isParticipantInSeminarMode() {
        // True only in category 1, for a user who is neither the main user nor a holder of speech
        // right, and false whenever s_infoAccessor is null. For example, category 1, not the main
        // user, with speech right granted gives false, so the camera controls stay usable.
        return s_infoAccessor != null && s_infoAccessor.getRoomInfo().getCategory() == 1 && !s_infoAccessor.getUserInfo().isMainUser() && !s_infoAccessor.getUserInfo().hasSpeechRight();
    }

    /**
     * 相手画像表示数設定ダイアログの表示を行う
     *
     */
    private void showVideoCntDialog() {

        //表示数表示用のCharSequence配列を作成
        CharSequence[] charSequence = {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19"};
        //表示数が保存されていない場合は「2」を選択状態にする
        int current = 2;
        // The rows are "1" to "19" and the stored value counts from 1, so the checked index is one
        // less. A stored "5" checks index 4. With nothing stored, current 2 checks index 1, the
        // row "2". A stored value must be numeric text for Integer.valueOf.
        String numberOfDisplay = prefReader("Pref", "dispVideoCnt");
        if(numberOfDisplay != null){
            current = Integer.valueOf(numberOfDisplay);
        }
        m_videoCntDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.setting_title_number_of_remote_view)
                .setSingleChoiceItems(charSequence, current - 1, (dialog, which) -> {
                    // A choice only takes effect while the fragment is visible, and the dialog is
                    // dismissed either way. The pref stores which + 1, so tapping row "7" (which
                    // 6) writes "7".
                    if(isVisible()) {
                        prefWriter("Pref", "dispVideoCnt", Integer.toString(which + 1));
                        // The activity is notified only when the call is not on hold. The pref and
                        // the label are updated regardless.
                        if (s_infoAccessor != null && !s_infoAccessor.getCallInfo().isHold() && m_maInterface != null) {
                            m_maInterface.settingNotify(3102);
                        }
                        m_tvDispVideoCnt.setText(charSequence[which].toString());
                        LogFileManager.writeLogFile(2, getString(R.string.log_setting_change_num_of_remote, charSequence[which].toString()), false);

                    }

                    dialog.dismiss();
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        m_videoCntDialog.show();
    }

    /**
     * 接続方式設定ダイアログの表示を行う
     */
    private void showConnectMethodDialog() {
        String[] charSequence = {getString(R.string.direct_connect_auto_detect), getString(R.string.direct_connect_tunneling),
                getString(R.string.connect_proxy)};

        // A stored type 3 maps to row 2, because the dialog has three rows. A missing pref checks
        // row 0.
        String type = prefReader("Pref", "ConnectType");
        int method = type == null ? 0 : Integer.parseInt(type);
        if (method == 3)
            method = method - 1;

        m_dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.setting_title_connection)
                .setSingleChoiceItems(charSequence, method, (dialog, which) -> {
                    if(isVisible()) {
                        String data = null;
                        String logVal = null;
                        // Row indexes map back to stored types 0, 1 and 3; for example, row 2
                        // writes "3". The view is then redrawn, so the warning compares the new
                        // pref with m_connectedMethod.
                        switch (which) {
                            case 0:
                                // DirectConnectの自動検出
                                data = Integer.toString(0);
                                logVal = getString(R.string.log_value_direct);
                                break;
                            case 1:
                                // DirectConnectのアウトバウンドの自動設定
                                data = Integer.toString(1);
                                logVal = getString(R.string.log_value_tunneling);
                                break;
                            case 2:
                                // httpプロキシ設定
                                data = Integer.toString(3);
                                logVal = getString(R.string.log_value_proxy);
                                break;
                            default:
                                break;
                        }

                        if (data != null) {
                            prefWriter("Pref", "ConnectType", data);
                            LogFileManager.writeLogFile(2,
                                    getString(R.string.log_setting_change_connect_type, logVal), false);
                        }
                        resetConnectionMethodView();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                })
                .create();
        m_dialog.show();
    }

    /**
     * 映像サイズ設定ダイアログの表示を行う
     */
    private void showVideoSizeDialog() {
        // No dialog is shown while the fragment is detached from the activity or when the activity
        // has no size list.
        MainActivity act = (MainActivity) getActivity();
        if (act == null) {
            return;
        }

        final List<Point> videoSize = act.getVideoSizeList();
        if(videoSize == null){
            Logger.e(TAG, "showVideoSizeDialog : videoSize null");
            return;
        }
        int current;
        String[] charSequence = new String[videoSize.size()];
        current = 0;
        // Each size becomes a "WxH" row. The loop does not stop at a match, so the last row equal
        // to the activity's current size is checked, or row 0 when none matches. For example,
        // sizes 640x480 and 1280x720 with a current 1280x720 give index 1.
        for (int i = 0; i < videoSize.size(); i++) {
            Point point = videoSize.get(i);
            charSequence[i] = point.x + "x" + point.y;

            if (point.x == act.getVideoSizeWidth() && point.y == act.getVideoSizeHeight()) {
                // 選択値が見つかった場合は保持
                current = i;
            }
        }

        m_videoSizeDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.setting_title_video_size)
                .setSingleChoiceItems(charSequence, current, (dialog, which) -> {
                    // The lambda captures videoSize, so the chosen Point comes from the same list
                    // the rows were built from.
                    if(isVisible()) {
                        if (m_maInterface != null) {
                            m_maInterface.onChangeVideoSizes(videoSize.get(which).x, videoSize.get(which).y);
                        }

                        m_tvDispVideoSize.setText(charSequence[which]);
                        LogFileManager.writeLogFile(2,
                                getString(R.string.log_setting_change_video_size, charSequence[which]), false);
                    }
                    dialog.dismiss();

                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        m_videoSizeDialog.show();

    }

    /**
     * フレームレート設定ダイアログの表示を行う
     */
    private void showFrameRateDialog() {
        MainActivity act = (MainActivity) getActivity();
        if (act == null) {
            return;
        }

        List<String> otherList = new ArrayList<>();
        for(int frameRate : act.getFrameRateList()){
            otherList.add(Integer.toString(frameRate));
        }

        String[] charSequence = new String[otherList.size()];
        // Frame rates are matched against the current rate as text. With no match, index 2 stays
        // checked; for example, rates 10, 15 and 30 at a current 20 check the row "30".
        int current = 2;
        for (int i = 0; i < otherList.size(); i++) {
            charSequence[i] = otherList.get(i);

            if (charSequence[i].equals(Integer.toString(act.getFrameRate()))) {
                // 選択値が見つかった場合は保持
                current = i;
            }
        }

        m_frameRateDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.setting_title_frame_rate)
                .setSingleChoiceItems(charSequence, current, (dialog, which) -> {
                    if(isVisible()) {
                        // The label is set before notifying. The chosen row text is parsed back to
                        // an int for onChangeFrameRate.
                        m_tvDispFrameRate.setText(charSequence[which] + "fps");
                        if (m_maInterface != null) {
                            m_maInterface.onChangeFrameRate(Integer.parseInt(charSequence[which]));
                            LogFileManager.writeLogFile(2,
                                    getString(R.string.log_setting_change_frame_rate, charSequence[which]), false);
                        }
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        m_frameRateDialog.show();
    }

    /**
     * サンプリングレート追加ダイアログの表示を行う
     */
    private void showSampleRateSupportStateDialog() {

        // Reuses the shared m_dialog, so deleteDialog with any unlisted tag also closes this
        // dialog.
        m_dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.setting_dialog_title_sampling_rate)
                .setMessage(R.string.setting_dialog_msg_sampling_rate)
                .setNegativeButton(R.string.btn_close, null)
                .create();
        m_dialog.show();
    }


    /**
     * カメラ設定ダイアログの表示を行う
     */
    private void showCameraDeviceListDialog() {
        MainActivity act = (MainActivity) getActivity();
        if (act == null) {
            return;
        }

        //カメラリストからCharSequence[]型へ変換
        CharSequence[] charSequence = act.getCameraDeviceList().toArray(new CharSequence[0]);

        // The checked row is the first name equal to the activity's current device name, or row 0
        // when none matches.
        int current = 0;
        //現在使用中のカメラIDと一致しているリストを捜索(一致しない場合は一番初めが選択状態)
        for(int i=0 ; i< act.getCameraDeviceList().size() ; i++){
            if(act.getCameraDeviceList().get(i).equals(act.getCameraDeviceName())){
                current = i;
                break;
            }
        }

        m_cameraListDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.camera)
                .setSingleChoiceItems(charSequence, current, (dialog, which) -> {
                    if (isVisible() && m_maInterface != null) {
                        // For example, tapping row 0 sends 1, row 1 sends 0 and row 3 sends 3. The
                        // label then shows the name the activity holds after the notify.
                        if (which == 0) {
                            m_maInterface.onChangeCameraType(1);    // 先頭2件は1/0を入れ替えて通知する
                        } else if(which == 1){
                            m_maInterface.onChangeCameraType(0);
                        } else {
                            m_maInterface.onChangeCameraType(which);
                        }
                        m_tvDispCameraDevice.setText(act.getCameraDeviceName());

                        LogFileManager.writeLogFile(2,
                                getString(R.string.log_setting_change_camera, which), false);
                    }
                    dialog.dismiss();

                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        m_cameraListDialog.show();

    }

    /**
     * WhiteBalance選択ダイアログの表示を行う
     */
    private void showWhiteBalanceDialog() {
        MainActivity act = (MainActivity) getActivity();
        if (act == null) {
            return;
        }

        //WhiteBalance一覧を取得
        List<String> whiteBalanceList = new ArrayList<>();
        // Each white-balance mode integer becomes a display name through the map for the current
        // camera ID, in the same order as the activity's list.
        for(int item : act.getWhiteBalanceList()){
            whiteBalanceList.add(s_infoAccessor.getSettingInfo().getWhiteBalanceModeMap(act.getCamId()).get(item));
        }

        //WhiteBalanceリストからCharSequence[]型へ変換
        CharSequence[] charSequence = whiteBalanceList.toArray(new CharSequence[0]);

        // The checked row is the first mode equal to the current one, or row 0 when none matches.
        int current = 0;
        for (int i = 0; i < act.getWhiteBalanceList().size(); i++) {
            if (act.getWhiteBalanceList().get(i) == act.getWhiteBalance()) {
                // 現在使用中のWhiteBalanceと一致しているリストを補足(一致しない場合は一番初めが選択状態)
                current = i;
                break;
            }
        }

        m_whiteBalanceDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.func_select_whitebalance)
                .setSingleChoiceItems(charSequence, current, (dialog, which) -> {

                    if (isVisible()) {
                        // The name is looked up again from the mode at the tapped index, so the
                        // label and the log show the same mode that is sent to
                        // onChangeWhiteBalance.
                        String whiteBalanceState = s_infoAccessor.getSettingInfo().getWhiteBalanceModeMap(act.getCamId()).get(act.getWhiteBalanceList().get(which)) ;
                        if (m_maInterface != null) {
                            m_maInterface.onChangeWhiteBalance(act.getWhiteBalanceList().get(which));
                        }
                        m_tvDispWhiteBalance.setText(whiteBalanceState);

                        LogFileManager.writeLogFile(2,
                                getString(R.string.log_setting_change_whitebalance, whiteBalanceState), false);
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        m_whiteBalanceDialog.show();

    }

    /**
     * 渡されたIDの設定項目名を生成する
     * @param id 渡されたID名
     * @return 表示
     */
    private String createTabItem(int id) {
        // Gives the tab title for each ID. Unknown IDs get an empty title.
        String view;
        switch (id) {
            // 映像
            case Settings.ID_VIDEO:
                view = getString(R.string.setting_tab_video);
                break;
            // カメラ
            case Settings.ID_CAMERA:
                view = getString(R.string.setting_tab_cameraInfo);
                break;
            // Audio
            case Settings.ID_AUDIO:
                view = getString(R.string.setting_tab_audio);
                break;
            // 接続
            case Settings.ID_CONNECTION:
                view = getString(R.string.setting_tab_connection);
                break;
            case Settings.ID_ROOM_INFO:
                view = getString(R.string.setting_tab_roomInfo);
                break;
            // システム
            case Settings.ID_SYSTEM_INFO:
                view = getString(R.string.setting_tab_systemInfo);
                break;
            default:
                view = "";
                break;
        }
        return view;
    }

    /**
     * 渡されたIDのレイアウトを生成する
     * @param context Context
     * @param id 生成を行う番号
     * @return 該当する番号の生成したビュー
     */
    private LinearLayout createComponent(Context context, int id) {
        // BaseMultiViewLayoutの生成
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The page is inflated without a parent, and the adapter attaches it to the pager
        // container. Content goes into R.id.contents, while the returned root is R.id.base.
        View view = inflater.inflate(R.layout.item_multiple_page, null);
        LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.base);

        // 各タブにあった画面タイプのパスを指定
        LinearLayout mainBase = (LinearLayout) itemLayout.findViewById(R.id.contents);
        // IDs outside the six tabs produce an empty page.
        switch (id) {
            case Settings.ID_VIDEO:
                createVideoComponent(mainBase);
                break;
            case Settings.ID_CAMERA:
                createCameraComponent(mainBase);
                break;
            case Settings.ID_AUDIO:
                createAudioComponent(mainBase);
                break;
            case Settings.ID_CONNECTION:
                createConnectionComponent(mainBase);
                break;
            case Settings.ID_ROOM_INFO:
                createRoomInfoComponent(mainBase);
                break;
            case Settings.ID_SYSTEM_INFO:
                createSystemInfoComponent(mainBase);
                break;
            default:
                break;
        }

        return itemLayout;
    }

    /**
     * 映像の設定項目を生成する
     */
    private void createVideoComponent(LinearLayout contents) {
        // Activityの取得
        MainActivity act = (MainActivity) getActivity();

        // Nothing is built while detached or while s_infoAccessor is unset, which leaves the page
        // blank.
        if (act == null || s_infoAccessor == null) {
            return;
        }

        LinearLayout cellLine;
        String info = "";    // セット情報
        // セクション: 自画像(共通)
        cellLine = makeBaseCell(true, info, "");
        makeSwitchBtn("", true, cellLine);

        // セクション: 自画像
        LinearLayout tableSection = makeSection(getString(R.string.setting_sect_title_local_view));
        contents.addView(tableSection);

        // セルライン
        m_lCellLocal = makeBaseCell(true, getString(R.string.setting_cell_title_local_view), TAG_CELL_TITLE_TEXT);
        // While the call is on hold, the switch reflects the stored "camera" pref instead of the
        // live setting. Boolean.parseBoolean gives false for a missing pref.
        if (s_infoAccessor.getCallInfo().isHold()) {
            boolean isOn = false;
            isOn = Boolean.parseBoolean(prefReader("Pref", "camera"));
            makeSwitchBtn(TAG_LOCAL, isOn, m_lCellLocal);
        } else {
            makeSwitchBtn(TAG_LOCAL, s_infoAccessor.getSettingInfo().isSelfViewOn(), m_lCellLocal);
        }
        tableSection.addView(m_lCellLocal);


        // セクション: 相手画像
        tableSection = makeSection(getString(R.string.setting_sect_title_remote_view));
        contents.addView(tableSection);

        // セルライン
        m_lCellRemote = makeBaseCell(true, getString(R.string.setting_cell_title_remote_view), TAG_CELL_TITLE_TEXT);

        // As with the local view, a held call reads the stored "video" pref, and a missing value
        // means off.
        if (s_infoAccessor.getCallInfo().isHold()) {
            boolean isOn = false;
            isOn = Boolean.parseBoolean(prefReader("Pref", "video"));
            makeSwitchBtn(TAG_REMOTE, isOn, m_lCellRemote);
        } else {
            makeSwitchBtn(TAG_REMOTE, s_infoAccessor.getSettingInfo().isRemoteViewOn(), m_lCellRemote);
        }
        tableSection.addView(m_lCellRemote);

        // セルライン
        if (s_infoAccessor.getShareInfo().isAvailableHighResolution()) {
            // This switch exists only when high resolution is available, which is why
            // changeCellItems checks m_lCellDispHQV for null.
            m_lCellDispHQV = makeBaseCell(true, getString(R.string.setting_title_high_quality), TAG_CELL_TITLE_TEXT);
            makeSwitchBtn(TAG_DISP_HQ_VIDEO, act.isHQVideoOn(), m_lCellDispHQV);
            tableSection.addView(m_lCellDispHQV);
        }

        // セルライン
        if (s_infoAccessor.getRoomInfo().getCategory() == 0) {
            // Built only for category 0. changeDisplayValue fills the count from the pref, so it
            // must run after m_tvDispVideoCnt is assigned.
            m_lCellVideoCount = makeBaseCell(true, getString(R.string.setting_title_number_of_remote_view), TAG_CELL_TITLE_TEXT);
            m_tvDispVideoCnt = makeDispInfo();
            changeDisplayValue(TAG_VIDEO_COUNT);
            m_lCellVideoCount.addView(m_tvDispVideoCnt);
            m_lCellVideoCount.addView(makeInfoBtn(TAG_VIDEO_COUNT, this));
            tableSection.addView(m_lCellVideoCount);
        }
    }

    /**
     * カメラの設定項目を生成する
     */
    private void createCameraComponent(LinearLayout contents) {
        // Activityの取得
        MainActivity act = (MainActivity) getActivity();
        if (act == null || s_infoAccessor == null) {
            return;
        }

        // セクション: カメラ設定
        LinearLayout tableSection = makeSection(getString(R.string.setting_title_camera_device));
        contents.addView(tableSection);

        // セルライン: USBカメラ設定
        if(s_infoAccessor.getCameraMode() == 10) {
            // セルの生成
            m_lCellUSBCameraDevice = makeBaseCell(false, "", TAG_CELL_TITLE_TEXT);

            // makeBaseCell(false, ...) adds no title text, so this label is the only view tagged
            // TAG_CELL_TITLE_TEXT in the cell. That is how changeCellItems(TAG_USB_CAMERA_DEVICE,
            // name) finds it and rewrites it.
            TextView usbCameraText = makeBasicText(R.dimen.font_size_SS);
            usbCameraText.setText(act.getCameraDeviceName());
            usbCameraText.setTag(TAG_CELL_TITLE_TEXT);
            m_lCellUSBCameraDevice.addView(usbCameraText);

            // セルをViewに追加
            tableSection.addView(m_lCellUSBCameraDevice);

        }
        
        // セルライン: カメラ切替
        if(s_infoAccessor.getCameraMode() == 0) {
            // セルの生成
            m_lCellCamType = makeBaseCell(true, getString(R.string.camera), TAG_CELL_TITLE_TEXT);

            // The name label is added before the info button, so it sits left of the button.
            m_tvDispCameraDevice = makeDispInfo();
            m_lCellCamType.addView(m_tvDispCameraDevice);
            m_tvDispCameraDevice.setText(act.getCameraDeviceName());
            m_lCellCamType.addView(makeInfoBtn(TAG_CAMERA_TYPE, this));

            // The switch button is set GONE for a seminar participant, for a null camera ID list
            // and for a list with fewer than two IDs. This call also dismisses any open camera,
            // size, frame-rate and white-balance dialogs.
            if (isParticipantInSeminarMode() || s_infoAccessor.getCameraIdList() == null || s_infoAccessor.getCameraIdList().length <= 1) {
                changeCellItems(TAG_CAMERA_TYPE, false, true);
            }

            // セルをViewに追加
            tableSection.addView(m_lCellCamType);
        }
        // The size and frame-rate rows exist only with high resolution. Otherwise their fields
        // stay null, which both changeCellItems and changeCellClickable check.
        if (s_infoAccessor.getShareInfo().isAvailableHighResolution()) {
            // セルの生成
            m_lCellVideoSize = makeBaseCell(true, getString(R.string.setting_title_video_size), TAG_CELL_TITLE_TEXT);

            m_tvDispVideoSize = makeDispInfo();
            m_lCellVideoSize.addView(m_tvDispVideoSize);
            m_lCellVideoSize.addView(makeInfoBtn(TAG_VIDEO_SIZE, this));
            tableSection.addView(m_lCellVideoSize);

            // セルライン
            m_lCellFrameRate = makeBaseCell(true, getString(R.string.setting_title_frame_rate), TAG_CELL_TITLE_TEXT);

            m_tvDispFrameRate = makeDispInfo();
            m_lCellFrameRate.addView(m_tvDispFrameRate);
            m_lCellFrameRate.addView(makeInfoBtn(TAG_FRAME_RATE, this));
            tableSection.addView(m_lCellFrameRate);

            // changeCellItems with visible false sets the info buttons GONE, so the rows stay
            // visible but cannot open their dialogs.
            if (!s_infoAccessor.isCameraOpen() || isParticipantInSeminarMode()) {
                // カメラがオープンされていない場合はディセーブル
                changeCellItems(TAG_VIDEO_SIZE, false, true);
                changeCellItems(TAG_FRAME_RATE, false, true);
            }

            // 表示設定を更新
            changeDisplayValue(TAG_VIDEO_SIZE);
            changeDisplayValue(TAG_FRAME_RATE);
            // セクション: 注意
            tableSection.addView(makeDispMsg(R.string.setting_warning_msg));
            // The limit message is added only when the share info reports the default-maximum
            // flag.
            if (s_infoAccessor.getShareInfo().isSettingDefMaxFlag()) {
                tableSection.addView(makeDispMsg(R.string.setting_limit_msg));
            }
        }

        // セルの生成
        m_lCellLight = makeBaseCell(true, getString(R.string.setting_cell_title_Light), TAG_CELL_TITLE_TEXT);
        // The switch starts checked from the activity's light state. It is disabled when torch
        // mode is unsupported or the camera is closed, and seminar participants also have it
        // forced off.
        makeSwitchBtn(TAG_LIGHT, act.isLightOn(), m_lCellLight);
        if (!act.isSupportTorchMode() || !s_infoAccessor.isCameraOpen()) {
            // ライト未対応は使用不可
            SwitchCompat switchCompat = (SwitchCompat) m_lCellLight.findViewWithTag(TAG_LIGHT);
            switchCompat.setEnabled(false);
        }
        if (isParticipantInSeminarMode()) {
            changeCellItems(TAG_LIGHT, false, false, true);
        }
        tableSection.addView(m_lCellLight);

        // セルの生成
        m_lCellWhiteBalance = makeBaseCell(true, getString(R.string.func_select_whitebalance), TAG_CELL_TITLE_TEXT);
        m_tvDispWhiteBalance = makeDispInfo();
        m_lCellWhiteBalance.addView(m_tvDispWhiteBalance);
        m_lCellWhiteBalance.addView(makeInfoBtn(TAG_WHITEBALANCE, this));
        tableSection.addView(m_lCellWhiteBalance);

        // セルの生成
        m_lCellExposure = makeBaseCell(true, getString(R.string.setting_cell_title_exposure), TAG_CELL_TITLE_TEXT);
        // Exposure and zoom rows place a fixed-width centered value between two left arrows and
        // two right arrows. The arrow tags route each click in onClick.
        m_tvDispExposure = makeDispInfo();
        m_tvDispExposure.setGravity(Gravity.CENTER);
        m_tvDispExposure.setWidth(getPixel(R.dimen.setting_text_width));
        m_lCellExposure.setGravity(Gravity.CENTER);
        m_lCellExposure.addView(makeArrowBtn(TAG_EXPOSURE_DOWN_FAST, this));
        m_lCellExposure.addView(makeArrowBtn(TAG_EXPOSURE_DOWN, this));
        m_lCellExposure.addView(m_tvDispExposure);
        m_lCellExposure.addView(makeArrowBtn(TAG_EXPOSURE_UP, this ));
        m_lCellExposure.addView(makeArrowBtn(TAG_EXPOSURE_UP_FAST, this));
        tableSection.addView(m_lCellExposure);

        // セルの生成
        m_lCellZoom = makeBaseCell(true, getString(R.string.remote_setting_zoom), TAG_CELL_TITLE_TEXT);
        m_tvDispZoom = makeDispInfo();
        m_tvDispZoom.setGravity(Gravity.CENTER);
        m_tvDispZoom.setWidth(getPixel(R.dimen.setting_text_width));
        m_lCellZoom.setGravity(Gravity.CENTER);
        m_lCellZoom.addView(makeArrowBtn(TAG_ZOOM_OUT_FAST, this));
        m_lCellZoom.addView(makeArrowBtn(TAG_ZOOM_OUT, this));
        m_lCellZoom.addView(m_tvDispZoom);
        m_lCellZoom.addView(makeArrowBtn(TAG_ZOOM_IN, this));
        m_lCellZoom.addView(makeArrowBtn(TAG_ZOOM_IN_FAST, this));
        tableSection.addView(m_lCellZoom);

        // The value labels are filled only when the camera is usable. Otherwise the selector
        // button or the arrows are hidden, and changeCellItems still refreshes the labels to their
        // fallback text.
        if(s_infoAccessor.isCameraOpen() && s_infoAccessor.getCameraMode() == 0 && !isParticipantInSeminarMode()) {
            // An empty or missing white-balance list hides the selector even when the camera is
            // open.
            if (act.getWhiteBalanceList() == null || act.getWhiteBalanceList().size() == 0) {
                // WhiteBalanceが空の場合は無効にする
                changeCellItems(TAG_WHITEBALANCE, false, true);
            }
            changeDisplayValue(TAG_WHITEBALANCE);
            changeDisplayValue(TAG_EXPOSURE);
        } else  {
            // カメラがオープンされていないもしくは発言者状態の場合はディセーブル
            changeCellItems(TAG_WHITEBALANCE, false, true);
            changeCellItems(TAG_EXPOSURE, false);
        }

        // Unlike white balance and exposure, zoom does not depend on camera mode 0.
        if (s_infoAccessor.isCameraOpen() && !isParticipantInSeminarMode()) {
            changeDisplayValue(TAG_ZOOM);
        } else {
            changeCellItems(TAG_ZOOM, false);
        }
    }

    /**
     * オーディオの設定項目を生成する
     */
    private void createAudioComponent(LinearLayout contents) {
        // Activityの取得
        MainActivity act = (MainActivity) getActivity();
        if (act == null || s_infoAccessor == null) {
            return;
        }

        LinearLayout tableSection;
        TextView tvDispMsg;

        // セクション: オーディオ設定
        tableSection = makeSection(getString(R.string.setting_title_audio_settings));
        contents.addView(tableSection);

        // セルの生成
        if (s_infoAccessor.getRoomInfo().getCategory() != 2) {
            //ブロードキャスト(配信)は マイクが表示しないため処理しない
            m_lCellMic = makeBaseCell(true, getString(R.string.setting_title_mic), TAG_CELL_TITLE_TEXT);
            // The non-short-circuit & evaluates both sides. The switch starts on only when the
            // init flag is set and the stored mic pref parses as true.
            boolean isSet = (m_isMicInit & Boolean.parseBoolean(prefReader("Pref", TAG_MIC)));
            makeSwitchBtn(TAG_MIC, isSet, m_lCellMic);
            tableSection.addView(m_lCellMic);
        }
        m_lCellSpeaker = makeBaseCell(true, getString(R.string.setting_title_speaker), TAG_CELL_TITLE_TEXT);

        boolean isSet = (m_isSpeakerInit & Boolean.parseBoolean(prefReader("Pref", TAG_SPEAKER)));
        makeSwitchBtn(TAG_SPEAKER, isSet, m_lCellSpeaker);
        tableSection.addView(m_lCellSpeaker);

        // オーディオ出力先
        SensorManager sensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
        // The output choice is offered only when the device reports a proximity sensor.
        if (sensorManager.getSensorList(Sensor.TYPE_PROXIMITY).size() > 0) {
            // 近接センサが一つ以上あれば出力先の選択を表示
            tableSection = makeSection(getString(R.string.setting_title_audio_output));
            contents.addView(tableSection);

            LinearLayout cellTmp = makeAudioOutputCell();
            tableSection.addView(cellTmp);
            m_rgAudioOutPut = makeRadioGroup(TAG_AUDIO_OUTPUT);
            cellTmp.addView(m_rgAudioOutPut);
            // スピーカーラジオボタン
            RadioButton rbTmp = makeRadioButton(getString(R.string.setting_title_speaker), ID_AUDIO_OUTSIDE);
            m_rgAudioOutPut.addView(rbTmp);

            // A padded empty layout sits between the two radio buttons inside the group as a
            // spacer.
            cellTmp = makeAudioOutputCell();
            m_rgAudioOutPut.addView(cellTmp);

            // 内部へラジオボタン
            rbTmp = makeRadioButton(getString(R.string.setting_title_receiver), ID_AUDIO_INSIDE);
            m_rgAudioOutPut.addView(rbTmp);

            // The button is preselected from m_useExtSpeaker with the listener detached, so
            // building the page sends no onChangeAudioOutput.
            if (m_useExtSpeaker) {
                changeCellItems(ID_AUDIO_OUTSIDE);
            } else {
                changeCellItems(ID_AUDIO_INSIDE);
            }

            tableSection.addView(makeDispMsg(R.string.setting_audio_output_msg));

        }

        // m_lSectSupportAudio is only assigned here, so without sampling-rate support
        // onChangeBluetoothMode returns early.
        if(s_infoAccessor.getShareInfo().isSupportedSamplingRate()) {
            // セクション: サンプリングレート参考

            m_lSectSupportAudio = makeSection(getString(R.string.setting_title_support_sampling_rate));
            contents.addView(m_lSectSupportAudio);

            LinearLayout lSupports = makeBaseCell(false, getString(R.string.setting_title_support_sampling_rate), TAG_CELL_TITLE_TEXT);
            m_lSectSupportAudio.addView(lSupports);
            TextView tvTmpdata = makeBasicText(R.dimen.font_size_S);
            // For example, if indexes 0, 1 and 2 pass isSamplingRateSupported, the text reads "8,
            // 11, 16KHz".
            tvTmpdata.setText(getSupportedSampleRateString());
            lSupports.addView(tvTmpdata);

            // 8〜32に対応していない場合は、対応しているサンプリングレート確認用ボタンを作成
            if (!isAllSampleRateSupported()) {
                // The info button that opens the explanation dialog appears only when at least one
                // of the five rates is unsupported.
                lSupports.addView(makeInfoBtn(TAG_SAMPLE_SUPPORT, this));
            }

            tvDispMsg = null;
            // The unsupported-rate message takes priority over the Bluetooth message, and at most
            // one is added here. Because the view ID is the string resource ID,
            // onChangeBluetoothMode reuses a Bluetooth message added here instead of adding a
            // second one.
            if (!isSamplingRateSupported(s_infoAccessor.getRoomInfo().getSamplingRate())) {
                // 会議室のサンプリングレートに対応していない場合
                tvDispMsg = makeDispMsg(R.string.setting_sampling_rate_msg);
            } else if (m_isBluetoothMode) {
                // Bluetoothモードの場合
                tvDispMsg = makeDispMsg(R.string.setting_bluetooth_msg);
            }

            if (tvDispMsg != null) {
                m_lSectSupportAudio.addView(tvDispMsg);

            }

        }

    }

    /**
     * 接続の設定項目を生成する
     */
    private void createConnectionComponent(LinearLayout contents) {
        // Activityの取得
        MainActivity act = (MainActivity) getActivity();
        if (act == null || s_infoAccessor == null) {
            return;
        }

        // セクション: 接続方式
        LinearLayout tableSection = makeSection(getString(R.string.setting_title_connection));
        contents.addView(tableSection);

        LinearLayout cellLine = makeBaseCell(false, getString(R.string.setting_title_connection), TAG_CELL_TITLE_TEXT);
        tableSection.addView(cellLine);

        m_tvMethodBtn = makeBasicText(R.dimen.font_size_S);
        cellLine.addView(m_tvMethodBtn);

        // Without tunneling support the label is fixed, and no button, proxy text or warning is
        // created, so m_tvPortAndHost and m_tvMethodMsg stay null.
        if (s_infoAccessor.getShareInfo().isSupportedTunneling()) {
            // プロキシのホスト・ポート表示
            m_tvPortAndHost = new TextView(m_context);
            m_tvPortAndHost.setTextColor(getColorCode(R.color.grey700));
            m_tvPortAndHost.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_SS));
            m_tvPortAndHost.setPadding(getPixel(R.dimen.padding_m), getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_m), getPixel(R.dimen.padding_s));
            tableSection.addView(m_tvPortAndHost);
            // Hidden until resetConnectionMethodView finds stored type 3.
            m_tvPortAndHost.setVisibility(View.GONE);

            cellLine.addView(makeInfoBtn(TAG_CONNECT_METHOD, this));

            m_tvMethodMsg = makeDispMsg(R.string.setting_method_msg);
            tableSection.addView(m_tvMethodMsg);
            resetConnectionMethodView();
        } else {
            m_tvMethodBtn.setText(R.string.direct_connect_auto_detect);
        }
    }

    /**
     * 接続方式の表示を更新する
     */
    private void resetConnectionMethodView() {
        // Needs both views, which exist only after the connection page was built with tunneling
        // support.
        if (m_tvMethodBtn == null || m_tvPortAndHost == null) {
            return;
        }

        String type = prefReader("Pref", "ConnectType");
        int method = 0;
        if (type != null) {
            method = Integer.parseInt(type);
        }

        // Types 1 and 2 share the tunneling label. Any other value leaves the label as it was but
        // is still compared with m_connectedMethod below.
        switch (method) {
            case 0:
                m_tvMethodBtn.setText(R.string.direct_connect_auto_detect);
                m_tvPortAndHost.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
                m_tvMethodBtn.setText(R.string.direct_connect_tunneling);
                m_tvPortAndHost.setVisibility(View.GONE);
                break;
            case 3:
                m_tvMethodBtn.setText(R.string.connect_proxy);
                settingProxy();
                m_tvPortAndHost.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // 接続中の方式と異なる場合は注意文言を表示
        if (method == m_connectedMethod) {
            // For example, a connection made with type 0 and a stored type 3 show the warning
            // until updateConnectionMethod records 3 as the connected method.
            m_tvMethodMsg.setVisibility(View.GONE);
        } else {
            m_tvMethodMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * プロキシのホスト・ポートを表示する
     */
    private void settingProxy() {
        if (m_tvPortAndHost == null) {
            return;
        }

        // Host and port come from the JVM proxy system properties. If either is empty, both are
        // blanked, so a half-set proxy shows no values.
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(port)) {
            host = "";
            port = "";
        }
        m_tvPortAndHost.setText(getString(R.string.connect_method_host) + " : " + host + " \n"
                + getString(R.string.connect_method_port) + " : " + port);
    }


    /**
     * 会議室情報を生成する
     */
    private void createRoomInfoComponent(LinearLayout contents) {
        // Activityの取得
        MainActivity act = (MainActivity) getActivity();
        if (act == null || s_infoAccessor == null) {
            return;
        }

        // The cast requires getRoomInfo to return a LinkedHashMap, whose insertion order sets the
        // order of the sections below.
        LinkedHashMap<String, String> setting = (LinkedHashMap<String, String>) s_infoAccessor.getShareInfo().getRoomInfo();
        // With no entries, the page falls back to the room name and, if supported, the room
        // sampling rate.
        if (setting.isEmpty()) {
            // 部屋情報が空の場合は部屋名を表示

            // セクション: 部屋名
            LinearLayout tableSection = makeSection(getString(R.string.setting_title_room_name));
            contents.addView(tableSection);

            LinearLayout cellLine = makeBaseCell(false, getString(R.string.setting_title_room_name), TAG_CELL_TITLE_TEXT);
            tableSection.addView(cellLine);

            TextView text = makeBasicText(R.dimen.font_size_S);
            text.setText(s_infoAccessor == null ? "" : s_infoAccessor.getRoomInfo().getName());
            cellLine.addView(text);

            if(s_infoAccessor.getShareInfo().isSupportedSamplingRate()) {
                // セクション: サンプリングレート
                tableSection = makeSection(getString(R.string.setting_title_room_sampling_rate));
                contents.addView(tableSection);
                cellLine = makeBaseCell(false, getString(R.string.setting_title_room_sampling_rate), TAG_CELL_TITLE_TEXT);
                tableSection.addView(cellLine);
                text = makeBasicText(R.dimen.font_size_S);
                // Codes 1 to 4 show 11, 16, 22 and 32 KHz. Code 0 and any other value show 8KHz,
                // in the same order as rateString in getSupportedSampleRateString.
                switch (s_infoAccessor.getRoomInfo().getSamplingRate()) {
                    case 1:
                        text.setText("11KHz");
                        break;
                    case 2:
                        text.setText("16KHz");
                        break;
                    case 3:
                        text.setText("22KHz");
                        break;
                    case 4:
                        text.setText("32KHz");
                        break;
                    default:
                        text.setText("8KHz");
                        break;
                }
                cellLine.addView(text);
            }

        } else {
            // 取得した項目ごとに処理
            for (Map.Entry<String, String> e : setting.entrySet()) {
                // Each entry becomes its own section, titled with the key, holding one cell with
                // the value as its text.
                LinearLayout tableSection = makeSection(e.getKey());
                contents.addView(tableSection);
                LinearLayout cellLine = makeBaseCell(true, e.getValue(), TAG_CELL_TITLE_TEXT);
                tableSection.addView(cellLine);
            }
        }

    }

    /**
     * システム情報を生成する
     */
    private void createSystemInfoComponent(LinearLayout contents) {
        // Needs only a context; unlike the other pages, it works without the activity or
        // s_infoAccessor.
        if (m_context == null) {
            return;
        }

        // セクション: バージョン
        LinearLayout tableSection = makeSection(getString(R.string.setting_title_version));
        contents.addView(tableSection);

        LinearLayout cellLine = makeBaseCell(false, getString(R.string.setting_title_version), TAG_CELL_TITLE_TEXT);
        tableSection.addView(cellLine);

        String data = "";
        try {
            PackageManager pm = m_context.getPackageManager();
            // Any exception from the lookup, such as PackageManager.NameNotFoundException, is
            // logged and leaves the version blank.
            PackageInfo packageInfo = pm.getPackageInfo(m_context.getPackageName(), PackageManager.GET_META_DATA);
            data = packageInfo.versionName;
        } catch (Exception ex) {
            Logger.d(TAG, ex.getMessage());
            data = "";
        }

        TextView text = makeBasicText(R.dimen.font_size_S);

        text.setText(data); // バージョン名
        cellLine.addView(text);

        // セクション: デバイス情報
        tableSection = makeSection(getString(R.string.setting_title_device_info));
        contents.addView(tableSection);

        cellLine = makeBaseCell(false, "", TAG_CELL_TITLE_TEXT);

        text = makeBasicText(R.dimen.font_size_SS);
        // Shows manufacturer, model and Android release from Build in the form "Maker Model [
        // Android release ]".
        text.setText(Build.MANUFACTURER + " " + Build.MODEL + " [ Android " + Build.VERSION.RELEASE + " ]");
        cellLine.addView(text);
        tableSection.addView(cellLine);
    }

    /**
     * 設定項目部を生成する
     *
     * @param txt
     *            文字列
     * @return LinearLayout
     */
    private LinearLayout makeSection(String txt) {
        // Sections stack vertically with bottom padding as the gap between them. The title is the
        // first child, so cells added later follow it.
        LinearLayout table = new LinearLayout(m_context);
        table.setOrientation(LinearLayout.VERTICAL);
        table.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        table.setPadding(0, 0, 0, getPixel(R.dimen.padding_xl));

        // タイトル
        table.addView(makeSectionTitle(txt));

        return table;
    }

    /**
     * 設定項目のタイトルを生成する
     *
     * @param txt
     *            文字列
     * @return TextView
     */
    private TextView makeSectionTitle(String txt) {
        TextView tv = new TextView(m_context);
        tv.setText(txt);
        tv.setTextColor(getColorCode(R.color.grey500));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_SS));
        return tv;
    }

    /**
     * 設定項目のセルの土台を生成する
     *
     * @param isText
     *            文字追加
     * @param txt
     *            文字列
     * @param tag
     *            タグ属性
     * @return LinearLayout
     */
    private LinearLayout makeBaseCell(boolean isText, String txt, String tag) {
        // ボタンと文字を生成
        LinearLayout cellLine = new LinearLayout(m_context);
        cellLine.setBackgroundColor(Color.WHITE);
        cellLine.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.MarginLayoutParams params;
        // 端末の縦横比に併せたサイズを取得し、高さをサイズ調整

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Row height is a fraction of a screen dimension from MainActivity: s_height in
            // landscape and s_width in portrait, divided by 12 on tablets and by 8 on phones. For
            // example, a phone in portrait with s_width 1080 gets 135-pixel rows.
            if (AppModule.isTablet()) {
                // 横
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MainActivity.s_height / 12);
            } else {
                // 横
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MainActivity.s_height / 8);
            }
        } else {
            if (AppModule.isTablet()) {
                // 縦
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MainActivity.s_width / 12);
            } else {
                // 縦
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MainActivity.s_width / 8);
            }
        }

        // セルの線（下側に適用のため上は0）
        params.setMargins(0, 1, 0, 0);
        // The 1-pixel top margin leaves a thin gap above each white row, which acts as the divider
        // line.
        cellLine.setLayoutParams(params);
        // 全身のpadding
        cellLine.setPadding(getPixel(R.dimen.padding_m), 0, 0, 0);

        // テキストを追加
        if (isText) {
            // The title has width 1 and weight 1, so it fills whatever the trailing value or
            // buttons leave and is cut with an ellipsis. Its tag lets later code find it with
            // findViewWithTag.
            TextView text = new TextView(m_context);
            text.setText(txt);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
            text.setTextColor(getColorCode(R.color.basic_text));
            text.setMaxLines(1);
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            text.setBackgroundColor(Color.WHITE);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1.0f;//weightを与える
            text.setLayoutParams(lp);
            text.setTag(tag);
            cellLine.addView(text);
        }

        return cellLine;
    }

    /**
     * オーディオ出力先のセルを生成する
     *
     * @return LinearLayout
     */
    private LinearLayout makeAudioOutputCell() {
        // ボタンと文字を生成
        LinearLayout cellLine = new LinearLayout(m_context);
        cellLine.setBackgroundColor(Color.WHITE);
        cellLine.setOrientation(LinearLayout.VERTICAL);
        // 全身のpadding
        cellLine.setPadding(0, getPixel(R.dimen.padding_s), 0, getPixel(R.dimen.padding_s));

        return cellLine;
    }

    /**
     * ラジオグループを生成する
     *
     * @param tag
     *            タグ属性
     * @return RadioGroup
     */
    private RadioGroup makeRadioGroup(String tag) {
        // The tag is the TAG_AUDIO_OUTPUT constant object itself, which
        // onCheckedChanged(RadioGroup, int) compares by reference.
        RadioGroup radioGrop = new RadioGroup(m_context);
        radioGrop.setTag(tag);
        radioGrop.setOnCheckedChangeListener(this);

        return radioGrop;
    }

    /**
     * ラジオボタンを生成する
     *
     * @param str
     *            文字列
     * @return RadioButton
     */
    private RadioButton makeRadioButton(String str, int id) {
        RadioButton button = new RadioButton(m_context);
        button.setTextColor(getColorCode(R.color.basic_text));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
        button.setText(str);
        // The IDs are ID_AUDIO_OUTSIDE and ID_AUDIO_INSIDE, which changeCellItems(int) and
        // changeCellClickable look up with findViewById inside the group.
        button.setId(id);

        return button;
    }

    /**
     * スイッチボタンを生成する
     *
     * @param tag
     *            タグ属性
     * @param checked
     *            スイッチ状態
     * @param cellLine
     *            配置対象ビュー
     */
    private void makeSwitchBtn(String tag, boolean checked, LinearLayout cellLine) {
        // The base class builds the switch with this fragment as its listener and with the tag
        // later used by findViewWithTag. Tablets also get a minimum width of one fifteenth of
        // s_width; for example, 1920 / 15 = 128 px.
        SwitchCompat sw = super.makeSwitchBtn(tag, checked, this);

        if (AppModule.isTablet()) {
            // タブレットの場合は紙幅の1/15をセット
            sw.setMinWidth(MainActivity.s_width / 15);
        }
        sw.setPadding(getPixel(R.dimen.padding_m), 0, getPixel(R.dimen.padding_s), 0);

        cellLine.addView(sw);
    }

    /**
     * 所定のフォントサイズのTextViewを作成する
     *
     * @param dp_res_id リサイズ用ID
     * @return 所定のフォントサイズのTextView
     */
    private TextView makeBasicText(int dp_res_id) {
        TextView tmpTv = new TextView(m_context);
        tmpTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(dp_res_id));
        tmpTv.setTextColor(getColorCode(R.color.basic_text));
        tmpTv.setMaxLines(1);
        tmpTv.setEllipsize(TextUtils.TruncateAt.END);
        tmpTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tmpTv.setClickable(false);
        tmpTv.setBackgroundColor(Color.WHITE);

        // Width 1 plus weight 1 lets the text take the remaining row width, as in makeBaseCell.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1.0f;//weightを与える
        tmpTv.setLayoutParams(lp);
        return tmpTv;
    }

    /**
     * 設定項目用の注意表示のTextViewを作成する
     *
     * @param id
     *            文字列
     * @return TextView
     */
    private TextView makeDispMsg(int id) {
        TextView tmpTv = new TextView(m_context);
        // The string resource ID doubles as the view ID, so findViewById with the same resource
        // finds the message later, as onChangeBluetoothMode does.
        tmpTv.setId(id);
        tmpTv.setText(id);
        tmpTv.setTextColor(getColorCode(R.color.grey600));
        tmpTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_SS));
        return tmpTv;
    }

    /**
     * 設定項目用の情報表示のTextViewを作成する
     *
     * @return TextView
     */
    private TextView makeDispInfo() {
        TextView tmpTv = new TextView(m_context);
        tmpTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
        tmpTv.setPadding(getPixel(R.dimen.padding_s), 0, getPixel(R.dimen.padding_s), 0);
        tmpTv.setTextColor(getColorCode(R.color.basic_text));
        tmpTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        tmpTv.setBackgroundColor(Color.WHITE);
        // Wraps its content and is right-aligned, sitting between the weighted title and the info
        // button.
        tmpTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        tmpTv.setClickable(false);

        return tmpTv;
    }

    /**
     * 矢印ボタンを作成する
     *
     * @param tag
     *            タグ
     * @param listener
     *            ボタン処理
     * @return ImageButton
     */
    private ImageButton makeArrowBtn(String tag, View.OnClickListener listener) {
        ImageButton btn = new ImageButton(m_context);
        btn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        btn.setBackgroundColor(Color.TRANSPARENT);
        btn.setPadding(0, 0, 0, 0);

        switch (tag) {
            case TAG_EXPOSURE_DOWN_FAST:
            case TAG_ZOOM_OUT_FAST:
                btn.setImageResource(R.drawable.arrow_left_fast);
                break;
            case TAG_EXPOSURE_DOWN:
            case TAG_ZOOM_OUT:
                btn.setImageResource(R.drawable.arrow_left);
                break;
            case TAG_EXPOSURE_UP:
            case TAG_ZOOM_IN:
                btn.setImageResource(R.drawable.arrow_right);
                break;
            case TAG_EXPOSURE_UP_FAST:
            case TAG_ZOOM_IN_FAST:
                btn.setImageResource(R.drawable.arrow_right_fast);
                break;
            default:
                break;
        }

        // onClick switches on this tag to choose the target and the step.
        btn.setOnClickListener(listener);
        btn.setTag(tag);

        return btn;
    }

    /**
     * 設定画面のタブ用のAdapter
     */
    private class SettingPagerAdapter extends PagerAdapter {
        /**
         * ページャーに登録されているタブIDのリスト
         */
        private ArrayList<Integer> list;
        /**
         * 現在の選択状態インデックス
         */
        private int currentItem;

        private Context context;

        /**
         * 設定画面のタブ用のAdapter
         */
        private SettingPagerAdapter(Context context) {
            this.context = context;
            list = new ArrayList<>();
            // currentItem holds -1 until setPrimaryItem first runs.
            currentItem = -1;
        }

        /**
         * タブ要素の追加を行う
         * @param id
         */
        void add(Integer id) {
            // The order of add calls fixes both page order and page positions.
            list.add(id);
        }

        /**
         * 現在選択状態タブIDの取得を行う
         * @return
         */
        int getCurrentItem() {
            return currentItem;
        }

        /**
         * 渡されたSettingViewの位置を取得する
         *
         * @param id
         *            表示番号
         * @return View上の位置
         */
        public int getIndex(int id) {
            // The Integer from the list is unboxed and compared with id by value. For example, the
            // list 0 to 5 with id 3 returns 3, and an ID that was never added returns -1.
            for (int i = 0; i < getCount(); i++) {
                if (list.get(i) == id) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the outer fragment's string resources, so this needs the fragment
            // attached.
            return createTabItem(list.get(position));
        }

        /**
         * ページに追加する
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            Integer id = list.get(position);
            // Each call builds a fresh page and overwrites the outer fields with its views. When
            // the pager recreates a page after destroyItem, the fields point at the new page.
            LinearLayout view = createComponent(context, id);
            container.addView(view);
            return view;
        }

        /**
         * ページを破棄する
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page root returned by instantiateItem, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        /**
         * 総ページ数を返す
         *
         * @return 総ページ数
         */
        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * 現在表示中のタブIDを保持する
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object _object) {
            // Stores the tab ID, not the position. With the add order used in onCreateView, the
            // two are the same.
            currentItem = list.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the page view itself as its key
            // object.
            return view == object;
        }

    }

    @Override
    public void onClick(View view) {
        // クリック時に連続して呼ばれて 処理が複数回呼ばれる現象を対応
        view.setClickable(false);
        // The tag set by makeInfoBtn or makeArrowBtn selects the action. It must be non-null,
        // since toString is called on it.
        switch (view.getTag().toString()) {
            case TAG_VIDEO_SIZE:
                showVideoSizeDialog();
                break;
            case TAG_FRAME_RATE:
                showFrameRateDialog();
                break;
            case TAG_VIDEO_COUNT:
                showVideoCntDialog();
                break;
            case TAG_CONNECT_METHOD:
                // 接続タブ 接続方式情報
                showConnectMethodDialog();
                break;
            case TAG_CAMERA_TYPE:
                showCameraDeviceListDialog();
                break;
            case TAG_WHITEBALANCE:
                showWhiteBalanceDialog();
                break;
            // FAST arrows step by 3 and plain arrows by 1, negative for down and out.
            case TAG_EXPOSURE_DOWN_FAST:
                onClickArrowBtn(TAG_EXPOSURE, -3);
                break;
            case TAG_EXPOSURE_DOWN:
                onClickArrowBtn(TAG_EXPOSURE, -1);
                break;
            case TAG_EXPOSURE_UP_FAST:
                onClickArrowBtn(TAG_EXPOSURE, 3);
                break;
            case TAG_EXPOSURE_UP:
                onClickArrowBtn(TAG_EXPOSURE, 1);
                break;
            case TAG_ZOOM_OUT_FAST:
                onClickArrowBtn(TAG_ZOOM, -3);
                break;
            case TAG_ZOOM_OUT:
                onClickArrowBtn(TAG_ZOOM, -1);
                break;
            case TAG_ZOOM_IN_FAST:
                onClickArrowBtn(TAG_ZOOM, 3);
                break;
            case TAG_ZOOM_IN:
                onClickArrowBtn(TAG_ZOOM, 1);
                break;

            case TAG_SAMPLE_SUPPORT:
                showSampleRateSupportStateDialog();
                break;
            default:
                break;
        }
        // The view becomes clickable again 300 ms later on the main looper, whichever branch ran,
        // so repeated taps within that window are ignored.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> view.setClickable(true), 300);
    }

    /**
     * 矢印ボタンの処理
     *
     * @param target
     *            TAG_EXPOSURE: TAG_ZOOM:
     * @param difference
     *            操作値
     */
    private void onClickArrowBtn(String target, int difference) {
        int data;

        MainActivity act = (MainActivity) getActivity();
        switch (target) {
            case TAG_EXPOSURE:
                // The new index is clamped to the list. At or above the last index it becomes the
                // last; at or below 0 it becomes 0. Only an in-range value equal to the current
                // one returns early, so a press at either end still resends the end value. For
                // example, a 9-entry list at 7 plus 3 gives 10, which is clamped to 8.
                data = act.getExposure() + difference;
                if (Define.EXPOSURE_LIST.length - 1 <= data) {
                    data = Define.EXPOSURE_LIST.length - 1;
                } else if (data <= 0) {
                    data = 0;
                } else if (data == act.getExposure()) {
                    // 変更有が無い場合は処理をさせない
                    return;
                }

                m_tvDispExposure.setText(Define.EXPOSURE_LIST[data]);
                m_maInterface.onChangeExposure(data);
                LogFileManager.writeLogFile(2,
                        getString(R.string.log_setting_change_exposure, Define.EXPOSURE_LIST[data]), false);
                break;
            case TAG_ZOOM:
                // Zoom clamps with a strict comparison, so a sum equal to the last index goes on
                // to the equality check; otherwise it works like exposure. For example, current 0
                // minus 1 gives -1, which is clamped to 0 and sent.
                data = act.getZoom() + difference;
                if (Define.ZOOM_LIST.length - 1 < data) {
                    data = Define.ZOOM_LIST.length - 1;
                } else if (data <= 0) {
                    data = 0;
                } else if (data == act.getZoom()) {
                    // 変更有が無い場合は処理をさせない
                    return;
                }

                m_tvDispZoom.setText(Define.ZOOM_LIST[data] + "x");
                m_maInterface.onChangeZoom(data);
                LogFileManager.writeLogFile(2,
                        getString(R.string.log_setting_change_zoom, Define.ZOOM_LIST[data] + "x"), false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Without an activity interface, toggles change only the switch itself: nothing is logged
        // or sent.
        if (m_maInterface == null) {
            return;
        }

        // Each switch logs on or off and sends its own settingNotify code. Only the high-quality
        // branch also writes a pref, and the light sends one of two codes depending on its new
        // state.
        if (buttonView.getTag().equals(TAG_LOCAL)) {
            // 自画像
            LogFileManager.writeLogFile(2,
                    getString(R.string.log_setting_local_tapped, getString(!isChecked ? R.string.log_value_off : R.string.log_value_on)), false);
            m_maInterface.settingNotify(3001);
        } else if (buttonView.getTag().equals(TAG_REMOTE)) {
            // 相手画像
            LogFileManager.writeLogFile(2,
                    getString(R.string.log_setting_remote_tapped, getString(!isChecked ? R.string.log_value_off : R.string.log_value_on)), false);
            m_maInterface.settingNotify(3100);
        } else if (buttonView.getTag().equals(TAG_DISP_HQ_VIDEO)) {
            // 高品質映像
            LogFileManager.writeLogFile(2,
                    getString(R.string.log_setting_high_quality_tapped, getString(!isChecked ? R.string.log_value_off : R.string.log_value_on)), false);
            prefWriter("Pref", "highQualityVideo", Boolean.toString(isChecked));
            m_maInterface.settingNotify(3101);
        } else if (buttonView.getTag().equals(TAG_LIGHT)) {
            // ライト
            LogFileManager.writeLogFile(2,
                    getString(R.string.log_setting_light_tapped, getString(!isChecked ? R.string.log_value_off : R.string.log_value_on)), false);
            m_maInterface.settingNotify(isChecked ? 3003 : 3004);

        } else if (buttonView.getTag().equals(TAG_MIC)) {
            // マイク設定変更
            LogFileManager.writeLogFile(2,
                    getString(R.string.log_setting_mic_tapped, getString(!isChecked ? R.string.log_value_off : R.string.log_value_on)), false);
            m_maInterface.settingNotify(3200);

        } else if (buttonView.getTag().equals(TAG_SPEAKER)) {
            // スピーカー設定変更
            LogFileManager.writeLogFile(2,
                    getString(R.string.log_setting_speaker_tapped, getString(!isChecked ? R.string.log_value_off : R.string.log_value_on)), false);
            m_maInterface.settingNotify(3201);

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // == works here because the tag is the same constant object set in makeRadioGroup.
        if (group.getTag() == TAG_AUDIO_OUTPUT) {
            // Both radio buttons are made unclickable before the change is sent, so the user
            // cannot switch again until changeCellClickable makes them clickable.
            if (checkedId == ID_AUDIO_OUTSIDE) {
                // 切り替えさせないようにローラカor内部をクリック不可にする
                changeCellClickable("audioDeviceSettings", false);
                // ローラカ設定
                m_maInterface.onChangeAudioOutput(true);
                LogFileManager.writeLogFile(2,
                        getString(R.string.log_setting_audio_output_tapped, getString(R.string.log_value_speaker)), false);
            } else if (checkedId == ID_AUDIO_INSIDE) {
                // 切り替えさせないようにローラカor内部をクリック不可にする
                changeCellClickable("audioDeviceSettings", false);
                // 内部への処理
                m_maInterface.onChangeAudioOutput(false);
                LogFileManager.writeLogFile(2,
                        getString(R.string.log_setting_audio_output_tapped, getString(R.string.log_value_receiver)), false);
            }
        }
    }

    /**
     * 引数のタグの箇所の表示を更新する
     *
     * @param tag
     *            タグ
     */
    private void changeDisplayValue(String tag) {
        // The video count is read straight from the pref before the activity check, so it does not
        // need the activity. It does need m_tvDispVideoCnt, which exists only in category 0.
        if (TAG_VIDEO_COUNT.equals(tag)) {
            m_tvDispVideoCnt.setText(prefReader("Pref", "dispVideoCnt"));
            return;
        }

        MainActivity act = (MainActivity) getActivity();
        if (act == null) {
            return;
        }

        switch (tag) {
            case TAG_VIDEO_SIZE:
                m_tvDispVideoSize.setText(act.getVideoSize("x"));
                break;
            case TAG_FRAME_RATE:
                m_tvDispFrameRate.setText(act.getFrameRate() + "fps");
                break;
            case TAG_CAMERA_TYPE:
                m_tvDispCameraDevice.setText(act.getCameraDeviceName());
                break;
            case TAG_WHITEBALANCE:
                // Starts with the auto label. It is replaced by the mapped name only when camera
                // mode is 0, the camera is open and the current mode is in the list.
                String display = AppModule.getStrings(R.string.setting_whitebalance_auto);

                if (s_infoAccessor.getCameraMode() == 0 && s_infoAccessor.isCameraOpen() && act.getWhiteBalanceList() != null) {
                    for (int i = 0; i < act.getWhiteBalanceList().size(); i++) {
                        if (act.getWhiteBalanceList().get(i) == act.getWhiteBalance()) {
                            display = s_infoAccessor.getSettingInfo().getWhiteBalanceModeMap(act.getCamId()).get(act.getWhiteBalance());
                            break;
                        }
                    }
                }
                m_tvDispWhiteBalance.setText(display);
                break;
            case TAG_EXPOSURE:
                // Outside camera mode 0, or with the camera closed, the fixed entry at index 4 is
                // shown instead of the live value.
                if (s_infoAccessor.getCameraMode() == 0 && s_infoAccessor.isCameraOpen()) {
                    m_tvDispExposure.setText(Define.EXPOSURE_LIST[act.getExposure()]);
                } else {
                    m_tvDispExposure.setText(Define.EXPOSURE_LIST[4]);
                }
                break;
            case TAG_ZOOM:
                // With the camera closed, the first zoom entry is shown instead of the activity's
                // zoom index.
                if (s_infoAccessor.isCameraOpen()) {
                    m_tvDispZoom.setText(Define.ZOOM_LIST[act.getZoom()] + "x");
                } else {
                    m_tvDispZoom.setText(Define.ZOOM_LIST[0] + "x");
                }
                break;

            default:
                break;
        }
    }
    /**
     * 引数のタグの表示文字列を第二引数の文字列に更新する
     *
     * @param tag タグ
     * @param camId カメラID
     */
    private void changeCellItems(String tag, String camId){
        // Only TAG_USB_CAMERA_DEVICE is handled. The string goes into the cell's title-tagged
        // text, so m_lCellUSBCameraDevice must already exist.
        switch (tag) {
            case TAG_USB_CAMERA_DEVICE:
                TextView cameraText = (TextView)m_lCellUSBCameraDevice.findViewWithTag(TAG_CELL_TITLE_TEXT);
                cameraText.setText(camId);
                break;
            default:
                break;
        }
    }

    /**
     * 引数のタグのスイッチの有効/無効・値・クリック可否を変更する
     *
     * @param tag
     *            タグ
     * @param enabled
     *            有効/無効
     * @param checked
     *            値の同期
     * @param clickable
     *            クリック可否
     */
    private void changeCellItems(String tag, boolean enabled, boolean checked, boolean clickable) {
        // Each lookup needs its cell field. Only the high-quality cell is null-checked here, and
        // callers guard the microphone cell by room category.
        SwitchCompat sw = null;
        switch (tag) {
            case TAG_LIGHT:
                sw = (SwitchCompat) m_lCellLight.findViewWithTag(tag);
                break;
            case TAG_LOCAL:
                sw = (SwitchCompat) m_lCellLocal.findViewWithTag(tag);
                break;
            case TAG_REMOTE:
                sw = (SwitchCompat) m_lCellRemote.findViewWithTag(tag);
                break;
            case TAG_DISP_HQ_VIDEO:
                if (m_lCellDispHQV != null) {
                    sw = (SwitchCompat) m_lCellDispHQV.findViewWithTag(tag);
                }
                break;
            case TAG_MIC:
                sw = (SwitchCompat) m_lCellMic.findViewWithTag(tag);
                break;
            case TAG_SPEAKER:
                sw = (SwitchCompat) m_lCellSpeaker.findViewWithTag(tag);
                break;
            default:
                break;
        }

        // Clickable, enabled and checked are applied with the listener detached, so a setChecked
        // from code never reaches onCheckedChanged. That handler would log a tap and send a
        // settingNotify as if the user had moved the switch. The listener is always put back, even
        // if nothing changed.
        if (sw != null) {
            // 戻り処理の時リスナーを保持したままだとイベントが入ってしまうため一時的にNULL化
            sw.setOnCheckedChangeListener(null);
            sw.setClickable(clickable);

            sw.setEnabled(enabled);
            sw.setChecked(checked);

            sw.setOnCheckedChangeListener(this);
        }
    }

    /**
     * 引数のタグのボタンの表示/非表示とクリック可否を変更する
     *
     * @param tag
     *            タグ
     * @param visible
     *            表示/非表示
     * @param clickable
     *            クリック可否
     */
    private void changeCellItems(String tag, boolean visible, boolean clickable) {
        ImageButton btn = null;

        switch (tag) {
            case TAG_CAMERA_TYPE:
                if (m_lCellCamType != null) {
                    btn = (ImageButton) m_lCellCamType.findViewWithTag(tag);
                }
                // For the camera switch button, the camera, size, frame-rate and white-balance
                // dialogs are dismissed whether or not the button is found.
                deleteDialog(TAG_CAMERA_TYPE);
                deleteDialog(TAG_VIDEO_SIZE);
                deleteDialog(TAG_FRAME_RATE);
                deleteDialog(TAG_WHITEBALANCE);
                break;
            case TAG_VIDEO_COUNT:
                btn = (ImageButton) m_lCellVideoCount.findViewWithTag(tag);
                break;
            case TAG_VIDEO_SIZE:
                if (m_lCellVideoSize != null) {
                    btn = (ImageButton) m_lCellVideoSize.findViewWithTag(tag);
                }
                break;
            case TAG_FRAME_RATE:
                if (m_lCellFrameRate != null) {
                    btn = (ImageButton) m_lCellFrameRate.findViewWithTag(tag);
                }
                break;
            case TAG_WHITEBALANCE:
                if (m_lCellWhiteBalance != null) {
                    btn = (ImageButton) m_lCellWhiteBalance.findViewWithTag(tag);
                }
                break;
            case TAG_EXPOSURE:
                if (m_lCellExposure != null) {
                    btn = (ImageButton) m_lCellExposure.findViewWithTag(tag);
                }
                break;
            default:
                break;
        }

        // visible shows or removes the button. The value label is
        // refreshed only when the button was found.
        if (btn != null) {
            if (visible) {

                btn.setVisibility(View.VISIBLE);
            } else {
                btn.setVisibility(View.GONE);
            }
            btn.setClickable(clickable);
            changeDisplayValue(tag);
        }
    }

    /**
     * 露出・ズームの矢印ボタンの表示/非表示を切り替える
     *
     * @param tag
     *            タグ
     * @param visible
     *            表示/非表示
     */
    private void changeCellItems(String tag, boolean visible) {
        // Hides or shows all four arrows and then refreshes the value label. The refresh also runs
        // for tags with no matching case.
        switch (tag) {
            case TAG_EXPOSURE:
                if (m_lCellExposure != null) {
                    m_lCellExposure.findViewWithTag(TAG_EXPOSURE_UP).setVisibility(visible ? View.VISIBLE : View.GONE);
                    m_lCellExposure.findViewWithTag(TAG_EXPOSURE_UP_FAST).setVisibility(visible ? View.VISIBLE : View.GONE);
                    m_lCellExposure.findViewWithTag(TAG_EXPOSURE_DOWN).setVisibility(visible ? View.VISIBLE : View.GONE);
                    m_lCellExposure.findViewWithTag(TAG_EXPOSURE_DOWN_FAST).setVisibility(visible ? View.VISIBLE : View.GONE);
                }
                break;
            case TAG_ZOOM:
                if (m_lCellZoom != null) {
                    m_lCellZoom.findViewWithTag(TAG_ZOOM_IN).setVisibility(visible ? View.VISIBLE : View.GONE);
                    m_lCellZoom.findViewWithTag(TAG_ZOOM_IN_FAST).setVisibility(visible ? View.VISIBLE : View.GONE);
                    m_lCellZoom.findViewWithTag(TAG_ZOOM_OUT).setVisibility(visible ? View.VISIBLE : View.GONE);
                    m_lCellZoom.findViewWithTag(TAG_ZOOM_OUT_FAST).setVisibility(visible ? View.VISIBLE : View.GONE);
                }
                break;
        }
        changeDisplayValue(tag);
    }

    /**
     * オーディオ出力先のラジオボタンの選択状態を変更する
     *
     * @param id
     *            ID値で選択処理を実行
     */
    private void changeCellItems(int id) {
        if (m_rgAudioOutPut != null) {
            // RadioButton.toggle only checks an unchecked button, so calling it on the selected
            // one changes nothing. The listener is detached, so this check made from code does not
            // reach onChangeAudioOutput.
            RadioButton button = (RadioButton) m_rgAudioOutPut.findViewById(id);
            m_rgAudioOutPut.setOnCheckedChangeListener(null);
            button.toggle();
            m_rgAudioOutPut.setOnCheckedChangeListener(this);
        }
    }

    /**
     * 選択状態の切り替えを行う関数
     * @param tag
     * @param enabled
     */
    private void changeCellClickable(String tag, boolean enabled) {
        // The work runs on the main looper, and unknown tags do nothing. The video buttons are
        // skipped unless both the size cell and the frame-rate cell exist.
        new Handler(Looper.getMainLooper()).post(() -> {
            if ("cameraDeviceSettings".equals(tag)) {
                ImageButton fpsButton;
                ImageButton quarityButton;
                if (m_lCellVideoSize != null && m_lCellFrameRate != null) {
                    quarityButton = (ImageButton) m_lCellVideoSize.findViewWithTag(TAG_VIDEO_SIZE);
                    fpsButton = (ImageButton) m_lCellFrameRate.findViewWithTag(TAG_FRAME_RATE);
                    quarityButton.setClickable(enabled);
                    fpsButton.setClickable(enabled);
                }
            } else if ("audioDeviceSettings".equals(tag)) {
                // 切り替えさせないようにローラカor内部をクリック不可にする
                RadioButton sonoBtn;
                RadioButton uchiBtn;
                if (m_rgAudioOutPut != null) {
                    sonoBtn = (RadioButton) m_rgAudioOutPut.findViewById(ID_AUDIO_OUTSIDE);
                    uchiBtn = (RadioButton) m_rgAudioOutPut.findViewById(ID_AUDIO_INSIDE);

                    // ２つのラジオボタンをクリック不可にする
                    sonoBtn.setClickable(enabled);
                    uchiBtn.setClickable(enabled);
                }
            }
        });
    }

    /**
     * 端末がサポートしているサンプリングレートを文字列にして取得
     *@ return 文字列
     */
    private String getSupportedSampleRateString() {
        // Builds a comma-separated list of the supported entries among the five indexes and
        // appends the unit once at the end. For example, indexes 0, 2 and 4 give "8, 16, 32KHz".
        String[] rateString = {"8", "11", "16", "22", "32"};
        StringBuffer sb = null;

        for (int i = 0; i <= 4; i++) {
            if (isSamplingRateSupported(i)) {
                if (sb == null) {
                    sb = new StringBuffer().append(rateString[i]);
                } else {
                    sb.append(", ").append(rateString[i]);
                }
            }
        }

        return sb.append("KHz").toString();
    }

    /**
     * サンプリングレート8〜32すべてに対応しているか確認
     * （１つでも非対応なものがあればfalseを返す）
     * @return booleam
     */
    private boolean isAllSampleRateSupported() {
        // Stops at the first unsupported index and returns true only when all five pass.
        for (int i = 0; i <= 4; i++) {
            if (!isSamplingRateSupported(i))
                return false;
        }

        return true;
    }

    /**
     * 端末のサンプリング機能が対応しているか確認
     *
     * @param samplingRate サンプリングレート
     * @return boolean
     */
    private boolean isSamplingRateSupported(int samplingRate) {
        // The argument is an index into Define.AUDIO_SAMPLING_RATE, not a rate in Hz.
        // getMinBufferSize on AudioRecord and AudioTrack returns a negative error code for
        // unsupported parameters, so both must be positive for mono 16-bit PCM recording and
        // playback at that rate.
        int sampleRate = Define.AUDIO_SAMPLING_RATE[samplingRate];

        return (AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) > 0
                && AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) > 0);
    }
}
