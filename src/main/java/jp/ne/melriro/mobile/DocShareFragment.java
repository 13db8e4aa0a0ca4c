/*
 * Runs the shared-document screen. A DrawableWebView shows either a web page or a paged image
 * document. A bottom toolbar swaps between a drawing row, a web-navigation row and an image-paging
 * row, and a floating icon opens the function menu. Toolbar buttons, the page-number field and
 * function-menu items update the share info held by s_infoAccessor, ask m_maInterface to send a
 * typed message such as "WEBESCORT" or "WEBESCORT_PAGE_INFO", and then load the matching URL or
 * image. ImageDownloader and ImageUploader run JPEG display, PDF saving and photo upload in the
 * background and report back through this fragment's listener methods. m_toolBarMode records which
 * row the toolbar holds, and switchBtnState finds buttons there or in the detached rows by their
 * string tags. m_terminateFlag decides in onDestroyView whether the WebView is destroyed or its
 * drawings are kept for the next view.
 */
package jp.ne.melriro.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.drew.imaging.ImageProcessingException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.ne.melriro.Interfaces.JSDocShareInterface;
import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.data.repository.DocShareFileManager;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.domain.utils.PermissionUtils;
import jp.ne.melriro.presentation.fragment.BaseFragment;
import jp.ne.melriro.presentation.views.ToolBarLayout;

import kotlinx.coroutines.Dispatchers;

public class DocShareFragment extends BaseFragment
    implements View.OnClickListener, TextView.OnEditorActionListener, ToolBarLayout.ToolBarLayoutListener,
    JSDocShareInterface.DocShareJSListener, DrawableWebView.DrawableWebViewListener,
    ImageUploader.ImageUploaderListener, ImageDownloader.ImageDownloaderListener{
    /**
     * Each ID becomes a view tag through Integer.toString, and onClick parses the tag back to an
     * int. switchBtnState walks the ranges 0..5, ID_PAGE_BACK..ID_PDF_DOWNLOAD and
     * ID_DRAW_SET..ID_CLEAR, so these numeric values and their order decide which buttons each
     * loop reaches.
     */
    public static final int ID_BACK = 0;
    public static final int ID_FORWARD = 1;
    public static final int ID_STOP = 2;
    public static final int ID_RELOAD = 3;
    public static final int ID_FORCE = 4;
    public static final int ID_URL = 5;
    public static final int ID_PAGE_BACK = 6;
    public static final int ID_PAGE_FORW = 7;
    public static final int ID_PDF_DOWNLOAD = 8;
    public static final int ID_DRAW_SET = 9;
    public static final int ID_CLEAR = 10;
    public static final int ID_URL_CANCEL = 11;
    /**
     * ID_PEN and ID_ERASER lie outside the 9..10 range that switchBtnState loops over, so their
     * clickable state is never changed there; their look is changed only by the alpha filters in
     * onCreateView and onChangeDrawToolItem.
     */
    public static final int ID_PEN = 50;
    public static final int ID_ERASER = 51;
    /**
     * ID_PAGE_NUM and ID_PAGE_CNT tag the page-number field and the " / n" count label in both
     * paging rows. ID_URL_EDIT tags the URL dialog's field, so onEditorAction can tell the two
     * text sources apart.
     */
    public static final int ID_PAGE_NUM = 30;
    public static final int ID_PAGE_CNT = 31;
    public static final int ID_URL_EDIT = 32;
    /** サブメニューの表示種類を示すキー */
    public final static int TYPE_DRAW = 53;
    /**
     * These values are stored in m_toolBarMode, where -1 means the toolbar holds no row and is
     * hidden.
     */
    public final static int TYPE_PAGE = 54;
    public final static int TYPE_IMG = 55;

    /**
     * uploadNG switches on these codes to choose the dialog text. The ERROR_UNSUPPORTED_SIZE text
     * is formatted with the configured maximum upload size.
     */
    public final static int ERROR_UPLOAD_FAILED = 0;
    public final static int ERROR_INVALID_FILE = 1;
    public final static int ERROR_READ_FAILED = 2;
    public final static int ERROR_UNSUPPORTED_SIZE = 3;

    /**
     * The WebView outlives a single view. onCreate builds it only while this field is null, and
     * onDestroyView clears it only when the share is being ended.
     */
    private DrawableWebView m_webView = null;
    private ImageView m_ivFuncMenuIcon = null;
    private ToolBarLayout m_lToolBar = null;
    private LinearLayout m_lDrawTool = null;
    private LinearLayout m_lPageTool = null;
    private LinearLayout m_lImgTool = null;
    private AppCompatEditText m_etInput = null;
    private FrameLayout m_fBaseFrame = null;
    /**
     * The three dialogs are kept so dismissAllDialog can close whichever is open when the view is
     * destroyed, the owner changes or the connection drops.
     */
    private AlertDialog m_urlDialog = null;
    private AlertDialog m_dialog = null;
    private AlertDialog m_drawCautionDialog = null;

    /**
     * quitDocShare sets this flag and onCreateView clears it. onDestroyView reads it to choose
     * between destroying the WebView and saving its drawings.
     */
    private boolean m_terminateFlag = false;
    /**
     * Mirrors the toolbar's own shown or collapsed state as reported by onChangeToolBarVisible.
     * showToolMenu reapplies it when the same row is shown again.
     */
    private boolean m_isToolBarShowing = true;
    /**
     * m_isMenuHidden is the user's choice to hide the function-menu icon. m_hideMenuReleased
     * records that this choice was active when the view went away, so onResume can restore or drop
     * it.
     */
    private boolean m_isMenuHidden = false;
    private boolean m_hideMenuReleased = false;
    /**
     * One of TYPE_DRAW, TYPE_PAGE or TYPE_IMG while a row is in the toolbar, or -1 when none is.
     */
    private int m_toolBarMode = -1;
    private String m_uploadUrl = null;
    /**
     * Drawing strokes and their paints. They are taken from MainActivity in onCreate and passed
     * into the WebView in onCreateView, and onDestroyView reads them back from the WebView when
     * the share continues.
     */
    ArrayList<Path> m_drawPathArray = null;
    ArrayList<Paint> m_drawPaintArray = null;

    /**
     * Set and cleared by the WebView's progress callbacks, so onResume can show the progress bar
     * again if a page was still loading while the view was away.
     */
    private boolean m_isWebViewLoading = false;
    /**
     * The handler runs on the main looper, so the timed icon show and hide runnables touch views
     * on the UI thread. Each runnable is created once and then reposted.
     */
    private Handler m_funcIconHandler = null;
    private Runnable m_showRunnable = null;
    private Runnable m_hideRunnable = null;

    /**
     * Both launchers are registered in onCreate, because AndroidX requires
     * registerForActivityResult to be called before the fragment is started. Their callbacks lead
     * to uploadImage and saveDocument.
     */
    ActivityResultLauncher<Intent> m_pickPhotoLauncher;
    ActivityResultLauncher<String> m_saveDcoLauncher;

    /**
     * フラグメント生成の際にActivityから各種値をBundleで渡すためのメソッド。
     */
    protected void setBundleData(String uploadUrl) {
        // An existing arguments bundle is reused so that other keys in it are kept. setArguments
        // is called only when a new bundle had to be made.
        Bundle bundle;
        boolean hasArguments = false;
        if(getArguments() != null) {
            bundle = getArguments();
            hasArguments = true;
        } else {
            bundle = new Bundle();
        }

        bundle.putString("uploadUrl", uploadUrl);
        if(!hasArguments) {
            setArguments(bundle);
        }
    }

    /**
     * Bundleからインスタンス変数に展開するためのメソッド。
     */
    @Override
    protected void loadBundleData(Bundle bundle) {
        // The key must match the one written in setBundleData. If it is missing, m_uploadUrl is
        // null, and that null is what ImageUploader later receives.
        m_uploadUrl = bundle.getString("uploadUrl");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity mainActivity = (MainActivity) getActivity();
        // Every later step relies on the MainActivity for its draw arrays and for launching the
        // WebView, so the method stops when the fragment has no activity.
        if(mainActivity == null) return;

        // 画面回転後はbundleに保存されたデータをフィールドに展開する
        if(savedInstanceState != null) {
            // A saved-state bundle takes priority over the original arguments, so values restored
            // after recreation win over the ones supplied at creation.
            loadBundleData(savedInstanceState);
        } else if(getArguments() != null) {
            loadBundleData(getArguments());
        }
        // The file manager gets the context here, before any of its temp-file, EXIF or
        // content-resolver helpers are used by downloads or uploads.
        DocShareFileManager.init(m_context);

        m_funcIconHandler = new Handler(Looper.getMainLooper());

        // These are the same list objects MainActivity holds, so strokes kept from an earlier
        // fragment instance carry into this one.
        m_drawPathArray = mainActivity.m_pathArray;
        m_drawPaintArray = mainActivity.m_paintArray;

        // The WebView, with its page and drawings, is built only once per fragment instance. When
        // the view is recreated, onCreateView attaches this same instance again.
        if(m_webView == null) {
            // initDrawData runs before the WebView is built, so the share info already holds pen
            // colour, widths and draw type read from preferences.
            initDrawData();

            m_webView = new DrawableWebView(m_context, mainActivity, s_infoAccessor);
            m_webView.setDrawableWebViewListener(this);
            m_webView.getSettings().setSupportZoom(true);
            m_webView.getSettings().setBuiltInZoomControls(true);
            m_webView.getSettings().setDisplayZoomControls(false);
            m_webView.getSettings().setJavaScriptEnabled(true);
            m_webView.getSettings().setLoadWithOverviewMode(true);
            m_webView.getSettings().setUseWideViewPort(true);
            m_webView.getSettings().setAllowFileAccess(true);
            // The cache and history are cleared on creation. Back and forward in this class move
            // through the share info's URL list (subURLPageNo/addURLPageNo), not through WebView
            // history.
            m_webView.clearCache(true);
            m_webView.clearHistory();
            m_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // The name "AndroidObject" must match the JavaScript that loadUrl writes, which calls
            // AndroidObject.setDocShareImgWidth and AndroidObject.imgLoadError.
            m_webView.addJavascriptInterface(new JSDocShareInterface(this), "AndroidObject");
            m_webView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // WebSettings.setSafeBrowsingEnabled exists only from API 26, so the call is guarded
            // by the SDK check.
            if (LiveOn.isSupportSdk(26)) {
                m_webView.getSettings().setSafeBrowsingEnabled(false);
            }
            // In draw-view mode no page is loaded here. Otherwise the shared URL is used, or the
            // DOCSHARE_DEFAULT_URL common setting when that URL is empty; webViewLoadUrl does
            // nothing if both are null.
            if (!s_infoAccessor.getShareInfo().isDrawViewMode()) {
                String url = s_infoAccessor.getShareInfo().getURL();
                if(TextUtils.isEmpty(url)) {
                    url = s_infoAccessor.getShareInfo().getCommonIncInfo("DOCSHARE_DEFAULT_URL", null);
                }
                webViewLoadUrl(url);
            }
        }

        // onDestroyView writes !m_terminateFlag into this flag. A view recreated mid-share
        // therefore skips the sync, while a share that was ended starts fresh next time.
        if(!s_infoAccessor.getShareInfo().isStartedDocShare()) {
            // 初回開始時にのみ画面同期
            s_infoAccessor.getShareInfo().setStartedDocShare(true);
            // The window-sync request is made only when flat mode is available and this user is
            // the owner; it is skipped silently if no interface is bound.
            if(s_infoAccessor.getShareInfo().isAvailableFlatMode() && s_infoAccessor.getUserInfo().isOwner()) {
                // 初回開始時、Flatモードが有効で自身がオーナーのときは画面同期を要求する
                if(m_maInterface != null) {
                    m_maInterface.windowSync("");
                }
            }
        }

        // Returns quietly on cancel, on a missing result intent or on a missing URI. Only a real
        // picked URI reaches uploadImage.
        m_pickPhotoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if(result.getResultCode() != Activity.RESULT_OK) return;
                    if(result.getData() == null) return;

                    // 画像を取得
                    Uri uri = result.getData().getData();
                    if (uri == null) return;
                    uploadImage(uri);   // 画像アップロード処理
                });

        // CreateDocument receives the suggested file name from pdfDownloadFunc and returns the
        // destination the user picked, or null on cancel. Only a non-null URI starts saveDocument.
        m_saveDcoLauncher = registerForActivityResult(new ActivityResultContracts.CreateDocument(),
                uri -> {
            if(uri != null) {
                saveDocument(uri);
            }
        });
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The frame added below holds, in drawing order, the WebView column, the toolbar at the
        // bottom, the floating menu icon and the progress overlay. Later children are drawn above
        // earlier ones.
        View view = inflater.inflate(R.layout.fragment_base, container, false);

        // layoutの基本構成作成
        LinearLayout baseLayout = view.findViewById(R.id.frag_base_linear);
        // Overriding dispatchTouchEvent lets the frame see every touch-up anywhere inside it,
        // before its children handle the event, to start the icon-show timer. The super call keeps
        // normal dispatch to the WebView and buttons.
        m_fBaseFrame = new FrameLayout(m_context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                if(ev.getAction() == MotionEvent.ACTION_UP) {
                    startShowFuncIconTimer();
                }
                return super.dispatchTouchEvent(ev);
            }
        };
        m_fBaseFrame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        m_fBaseFrame.setBackgroundColor(Color.TRANSPARENT);
        baseLayout.addView(m_fBaseFrame);
        LinearLayout baseView = new LinearLayout(m_context);
        baseView.setOrientation(LinearLayout.VERTICAL);
        baseView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        m_fBaseFrame.addView(baseView);

        // Kept strokes are given to the WebView before it is attached, so drawings from the
        // previous view appear at once.
        if(m_drawPathArray != null && m_drawPaintArray != null) {
            m_webView.setDrawData(m_drawPathArray, m_drawPaintArray);
        }
        // ViewGroup.addView throws if the child still has a parent, so this line depends on
        // onDestroyView having removed the WebView from its old layout.
        baseView.addView(m_webView);

        // ToolBarの作成
        m_lToolBar = new ToolBarLayout(m_context);
        // The toolbar is placed at the bottom of the frame, over the WebView. The rows built below
        // are not attached to it yet; showToolMenu hands them over through setToolMenu.
        m_lToolBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        m_lToolBar.setToolBarLayoutListener(this);
        m_fBaseFrame.addView(m_lToolBar);

        // ToolBar - 描画系
        m_lDrawTool = new LinearLayout(m_context);
        m_lDrawTool.setOrientation(LinearLayout.HORIZONTAL);
        m_lDrawTool.setGravity(Gravity.CENTER_VERTICAL);
        m_lDrawTool.setBackgroundColor(Color.TRANSPARENT);

        // makeToolBarBtn tags each button with its ID and routes clicks to onClick; that tag is
        // how every later lookup finds the button.
        ImageButton drawBtn = makeToolBarBtn(R.drawable.palette, ID_DRAW_SET);
        m_lDrawTool.addView(drawBtn);
        ImageButton penBtn = makeToolBarBtn(R.drawable.edit, ID_PEN);
        m_lDrawTool.addView(penBtn);
        ImageButton eraserBtn = makeToolBarBtn(R.drawable.eraser, ID_ERASER);
        m_lDrawTool.addView(eraserBtn);
        ImageButton clearBtn = makeToolBarBtn(R.drawable.clearpage, ID_CLEAR);
        m_lDrawTool.addView(clearBtn);

        // getDrawType true means pen, as set by ID_PEN. With DST_IN, the selected tool keeps its
        // pixels at source alpha 150/255, about 59% opacity, and the other stays fully opaque;
        // onChangeDrawToolItem uses the same rule later.
        if(s_infoAccessor.getShareInfo().getDrawType()) {
            penBtn.setColorFilter(Color.argb(150, 0, 0, 0), PorterDuff.Mode.DST_IN);
        } else {
            eraserBtn.setColorFilter(Color.argb(150, 0, 0, 0), PorterDuff.Mode.DST_IN);
        }

        // ToolBar - ページング
        m_lPageTool = new LinearLayout(m_context);
        // The web row carries back, forward, stop, reload and URL buttons. On tablets the
        // image-paging controls are added to this same row, and changePageToolItem shows them only
        // in image view.
        m_lPageTool.setOrientation(LinearLayout.HORIZONTAL);
        m_lPageTool.setGravity(Gravity.CENTER_VERTICAL);
        m_lPageTool.setBackgroundColor(Color.TRANSPARENT);

        ImageButton backBtn = makeToolBarBtn(R.drawable.left, ID_BACK);
        m_lPageTool.addView(backBtn);
        ImageButton forwBtn = makeToolBarBtn(R.drawable.right, ID_FORWARD);
        m_lPageTool.addView(forwBtn);
        ImageButton stopBtn = makeToolBarBtn(R.drawable.stop, ID_STOP);
        m_lPageTool.addView(stopBtn);
        ImageButton updateBtn = makeToolBarBtn(R.drawable.update, ID_RELOAD);
        m_lPageTool.addView(updateBtn);
        ImageButton urlBtn = makeToolBarBtn(R.drawable.url, ID_URL);
        m_lPageTool.addView(urlBtn);

        // Tablets fit paging into one row, so these controls start INVISIBLE. On phones,
        // showToolMenu adds the separate m_lImgTool as a second row instead.
        if(AppModule.isTablet()) {
            ImageButton pageUpBtn = makeToolBarBtn(R.drawable.pageup, ID_PAGE_BACK);
            m_lPageTool.addView(pageUpBtn);
            pageUpBtn.setVisibility(View.INVISIBLE);

            ImageButton pageDwnBtn = makeToolBarBtn(R.drawable.pagedown, ID_PAGE_FORW);
            m_lPageTool.addView(pageDwnBtn);
            pageUpBtn.setVisibility(View.INVISIBLE);

            // The phone-class input type brings up a numeric keypad. IME_ACTION_DONE makes the
            // Done key deliver the action that onEditorAction requires before it parses the
            // number.
            AppCompatEditText numEdit = new AppCompatEditText(m_context);
            numEdit.setText(String.valueOf(s_infoAccessor.getShareInfo().getCurrentPageNum()));
            numEdit.setTextColor(Color.WHITE);
            numEdit.setTag(Integer.toString(ID_PAGE_NUM));
            numEdit.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
            numEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            numEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            numEdit.setOnEditorActionListener(this);
            numEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
            numEdit.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
            // On focus change the activity is told whether the keyboard is in use, and losing
            // focus also hides the keyboard for this field.
            numEdit.setOnFocusChangeListener((v, isFocus) -> {
                if(m_maInterface != null) {
                    m_maInterface.notifyKeyboardEvents(isFocus);
                    if(!isFocus) {
                        m_maInterface.hideKeyBoard(v);
                    }
                }
            });
            m_lPageTool.addView(numEdit);
            numEdit.setVisibility(View.INVISIBLE);

            TextView cntView = new TextView(m_context);
            cntView.setTag(Integer.toString(ID_PAGE_CNT));
            cntView.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
            cntView.setTextColor(Color.WHITE);
            cntView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
            cntView.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
            m_lPageTool.addView(cntView);
            cntView.setVisibility(View.INVISIBLE);

            // Whatever the save setting, this button ends INVISIBLE here. changePageToolItem sets
            // its real visibility, taking isDisableDocShareSave into account, when the paging
            // items are shown.
            ImageButton saveBtn = makeToolBarBtn(R.drawable.downloadpdf, ID_PDF_DOWNLOAD);
            if(s_infoAccessor.getShareInfo().isDisableDocShareSave()) {
                // 資料保存無効の場合はtoolbarのPDFダウンロードボタンを非表示とする
                saveBtn.setVisibility(View.INVISIBLE);
            }
            m_lPageTool.addView(saveBtn);
            saveBtn.setVisibility(View.INVISIBLE);
        }


        // ToolBar - 画像系
        m_lImgTool = new LinearLayout(m_context);
        // The image row is always built. It is used on phones, and on tablets whenever the toolbar
        // is not in TYPE_PAGE.
        m_lImgTool.setOrientation(LinearLayout.HORIZONTAL);
        m_lImgTool.setGravity(Gravity.CENTER_VERTICAL);
        m_lImgTool.setBackgroundColor(Color.TRANSPARENT);

        ImageButton pageUpBtn = makeToolBarBtn(R.drawable.pageup, ID_PAGE_BACK);
        m_lImgTool.addView(pageUpBtn);

        ImageButton pageDwnBtn = makeToolBarBtn(R.drawable.pagedown, ID_PAGE_FORW);
        m_lImgTool.addView(pageDwnBtn);

        // This second page field uses the same tags as the tablet one, and findViewWithTag
        // searches only within its own row. showSubMenu therefore writes the field in whichever
        // row is active.
        AppCompatEditText numEdit = new AppCompatEditText(m_context);
        numEdit.setText(String.valueOf(s_infoAccessor.getShareInfo().getCurrentPageNum()));
        numEdit.setTextColor(Color.WHITE);
        numEdit.setTag(Integer.toString(ID_PAGE_NUM));
        numEdit.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
        numEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        numEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        numEdit.setOnEditorActionListener(this);
        numEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
        numEdit.setLayoutParams(new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1));
        numEdit.setOnFocusChangeListener((v, isFocus) -> {
            if(m_maInterface != null) {
                m_maInterface.notifyKeyboardEvents(isFocus);
                if(!isFocus) {
                    m_maInterface.hideKeyBoard(v);
                }
            }
        });
        m_lImgTool.addView(numEdit);

        TextView cntView = new TextView(m_context);
        cntView.setTag(Integer.toString(ID_PAGE_CNT));
        cntView.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        cntView.setTextColor(Color.WHITE);
        cntView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
        cntView.setLayoutParams(new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1));
        m_lImgTool.addView(cntView);

        // Unlike the tablet copy, this save button stays visible unless saving is disabled.
        ImageButton saveBtn = makeToolBarBtn(R.drawable.downloadpdf, ID_PDF_DOWNLOAD);
        if(s_infoAccessor.getShareInfo().isDisableDocShareSave()) {
            // 資料保存無効の場合はtoolbarのPDFダウンロードボタンを非表示とする
            saveBtn.setVisibility(View.INVISIBLE);
        }
        m_lImgTool.addView(saveBtn);

        // 表示機能メニューアイコンを追加
        m_ivFuncMenuIcon = new ImageButton(m_context);
        // Clicking opens the function menu and hides this icon. changeFuncMenuState shows the icon
        // again when the menu closes, if the conditions there hold.
        m_ivFuncMenuIcon.setImageResource(R.drawable.func_menu_open);
        m_ivFuncMenuIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        m_ivFuncMenuIcon.setBackgroundResource(R.drawable.background_func_menu_icon);
        m_ivFuncMenuIcon.setOnClickListener(view1 -> {
            if(m_maInterface != null) {
                m_maInterface.showFuncMenu();
                m_maInterface.openFuncMenu(true);
                setFuncMenuIconVisible(false);
            }
        });
        m_fBaseFrame.addView(m_ivFuncMenuIcon);
        // The position depends on orientation. It is set again on each configuration change and
        // each time the icon is made visible.
        setFuncMenuIconPosition();

        // The progress overlay is added last, so it is drawn above the toolbar and the icon.
        LinearLayout modelessLayout = makeModelessView();
        modelessLayout.addView(makeProgressBar());
        m_fBaseFrame.addView(modelessLayout);

        // The flag is cleared on every view creation, so only a quit during this view's life makes
        // onDestroyView destroy the WebView.
        m_terminateFlag = false;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // In draw-view mode the web and paging buttons are disabled whatever the user's rights;
        // otherwise they follow operation right. showSubMenu then picks the row.
        if(s_infoAccessor.getShareInfo().isDrawViewMode()) {
            switchBtnState(false);
        } else {
            switchBtnState(s_infoAccessor.getShareInfo().isOperationRight());
        }
        showSubMenu();
        // The hidden-menu choice kept across view recreation survives only if the user still holds
        // operation right. m_hideMenuReleased is cleared in both cases so this runs once.
        if(m_isMenuHidden && m_hideMenuReleased) {
            if(s_infoAccessor.getShareInfo().isOperationRight()) {
                // 操作権がある場合は非表示状態を復元し、ない場合は解除する
                setHideMenuIconMode(true);
            } else {
                m_isMenuHidden = false;
            }
            m_hideMenuReleased = false;
        }
        // A load that went on while the view was gone still needs its progress bar on the new
        // frame.
        if(m_isWebViewLoading) {
            showProgressBar(m_fBaseFrame);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dialogs are closed first. Then the WebView is detached from its parent layout, so the
        // same instance can be added to the next view in onCreateView.
        dismissAllDialog();
        ((LinearLayout) m_webView.getParent()).removeAllViews();
        // changeMenuIconMode(true) returns the activity's menu icon to its normal mode;
        // setHideMenuIconMode passes false for hidden. m_isMenuHidden itself stays true for
        // onResume to check.
        if(m_isMenuHidden) {
            // フラグメント破棄の可能性があるので、フラグを保持しておく
            m_hideMenuReleased = true;
            if (m_maInterface != null) {
                m_maInterface.changeMenuIconMode(true);
            }
        }

        // When the share is ending, the WebView is destroyed and nulled so the next onCreate
        // builds a new one, hidden mode is dropped and temp files are deleted. Otherwise the
        // strokes are kept here and handed to the activity.
        if(m_terminateFlag) {
            m_webView.destroy();
            m_webView = null;
            m_isMenuHidden = false;
            DocShareFileManager.deleteTmpFileAll();
        } else {
            m_drawPathArray = m_webView.m_pathArray;
            m_drawPaintArray = m_webView.m_paintArray;
            if(m_maInterface != null) {
                m_maInterface.dsSaveDrawData(m_webView.m_pathArray, m_webView.m_paintArray);
            }
        }

        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity == null) return;
        if(s_infoAccessor == null || s_infoAccessor.getShareInfo() == null) return;
        // This is read by onCreate on the next start. True after a plain view recreation skips the
        // window sync; false after a quit.
        s_infoAccessor.getShareInfo().setStartedDocShare(!m_terminateFlag);
    }

    /**
     * 各ボタンの状態（クリック不可/可能）を切り替えるメソッド。
     * アイコンの見た目も合わせて変更する
     * @param sw 発言権の有無
     */
    void switchBtnState(boolean sw) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity == null) return;

        ImageButton imgBtn;

        // The web buttons 0..5 are looked up in the toolbar's current row when it holds TYPE_PAGE,
        // falling back to the detached m_lPageTool. IDs with no button, such as ID_FORCE, come
        // back null and are skipped.
        for(int id = 0; id <= 5; id++) {
            if(m_toolBarMode == TYPE_PAGE) {
                imgBtn = (ImageButton) m_lToolBar.getToolMenuItem(Integer.toString(id));
                if(imgBtn == null) {
                    imgBtn = (ImageButton) m_lPageTool.findViewWithTag(Integer.toString(id));
                }
            } else {
                imgBtn = (ImageButton) m_lPageTool.findViewWithTag(Integer.toString(id));
            }
            if(imgBtn == null) {
                continue;
            }
            // Clickable is first set from sw, and the cases below may turn it off again or change
            // the icon.
            imgBtn.setClickable(sw);

            switch (id) {
                case ID_BACK:
                    // subURLPageNo(true) is used as a test that a previous URL exists, just as
                    // backButtonFunc calls it with true before moving with false. Without a
                    // previous URL the left arrow is greyed and unclickable.
                    if(sw && s_infoAccessor.getShareInfo().subURLPageNo(true)) {
                        imgBtn.setImageResource(R.drawable.left);
                    } else {
                        imgBtn.setImageResource(R.drawable.left_off);
                        imgBtn.setClickable(false);
                    }
                    break;

                case ID_FORWARD:
                    if(sw && s_infoAccessor.getShareInfo().addURLPageNo(true)) {
                        imgBtn.setImageResource(R.drawable.right);
                    } else {
                        imgBtn.setImageResource(R.drawable.right_off);
                        imgBtn.setClickable(false);
                    }
                    break;

                case ID_STOP:
                    if(sw && !s_infoAccessor.getShareInfo().isViewLoadingComplete()) {
                        imgBtn.setClickable(true);
                    }
                    break;

                case ID_RELOAD:
                    imgBtn.setImageResource(sw ? R.drawable.update : R.drawable.update_off);
                    break;

                case ID_FORCE:
                    imgBtn.setImageResource(sw ? R.drawable.kyousei : R.drawable.kyousei_off);
                    break;

                // The URL button only swaps its icon when sw is false; its clickable state stays
                // as set from sw above.
                case ID_URL:
                    if(sw) {
                        imgBtn.setImageResource(R.drawable.url);
                        imgBtn.setClickable(true);
                    } else {
                        imgBtn.setImageResource(R.drawable.url_off);
                    }
                    break;
            }
        }

        // For the paging buttons 6..8, the toolbar's current row is searched first. If that fails,
        // the tablet page row is used in TYPE_PAGE, and otherwise the image row.
        for(int id = ID_PAGE_BACK; id <= ID_PDF_DOWNLOAD; id++) {
            imgBtn = (ImageButton) m_lToolBar.getToolMenuItem(Integer.toString(id));
            if(imgBtn == null) {
                if(AppModule.isTablet() && m_toolBarMode == TYPE_PAGE) {
                    imgBtn = (ImageButton) m_lPageTool.findViewWithTag(Integer.toString(id));
                } else {
                    imgBtn = (ImageButton) m_lImgTool.findViewWithTag(Integer.toString(id));
                }
            }
            if(imgBtn == null) continue;
            imgBtn.setClickable(sw);

            switch (id) {
                case ID_PAGE_BACK:
                    // Page limits decide the arrows. On page 1, 1 - 1 >= 1 is false, so page-up is
                    // greyed. On page 3 of 3, 3 + 1 <= 3 is false, so page-down is greyed.
                    if(sw && s_infoAccessor.getShareInfo().getCurrentPageNum() - 1 >= 1) {
                        imgBtn.setImageResource(R.drawable.pageup);
                    } else {
                        imgBtn.setImageResource(R.drawable.pageup_off);
                        imgBtn.setClickable(false);
                    }
                    break;

                case ID_PAGE_FORW:
                    if(sw && s_infoAccessor.getShareInfo().getCurrentPageNum() + 1 <=
                            s_infoAccessor.getShareInfo().getPageCnt()) {
                        imgBtn.setImageResource(R.drawable.pagedown);
                    } else {
                        imgBtn.setImageResource(R.drawable.pagedown_off);
                        imgBtn.setClickable(false);
                    }
                    break;

                case ID_PDF_DOWNLOAD:
                    // The download button is enabled whenever a PDF path exists, whatever sw is.
                    // Without a path it only gets the off icon, and its clickable state stays as
                    // set from sw.
                    if(s_infoAccessor.getShareInfo().getPdfPath() != null) {
                        imgBtn.setImageResource(R.drawable.downloadpdf);
                        imgBtn.setClickable(true);
                    } else {
                        imgBtn.setImageResource(R.drawable.downloadpdf_off);
                    }
                    break;
            }
        }

        // The page-number field accepts focus and taps only when sw is true, so users without the
        // right cannot type a page.
        AppCompatEditText editText = (AppCompatEditText) m_lToolBar.getToolMenuItem(Integer.toString(ID_PAGE_NUM));
        if(editText == null) {
            if(AppModule.isTablet() && m_toolBarMode == TYPE_PAGE) {
                editText = (AppCompatEditText) m_lPageTool.findViewWithTag(Integer.toString(ID_PAGE_NUM));
            } else {
                editText = (AppCompatEditText) m_lImgTool.findViewWithTag(Integer.toString(ID_PAGE_NUM));
            }
        }
        if(editText != null) {
            editText.setClickable(sw);
            editText.setFocusable(sw);
            editText.setFocusableInTouchMode(sw);
        }

        // The drawing buttons use sw2 rather than sw: they are live for operation-right holders
        // and also for everyone when the activity allows drawing by all.
        boolean sw2 = s_infoAccessor.getShareInfo().isOperationRight() || mainActivity.isDocShareDrawAll();
        for(int id = ID_DRAW_SET; id <= ID_CLEAR; id++) {
            if(m_toolBarMode == TYPE_DRAW) {
                imgBtn = (ImageButton) m_lToolBar.getToolMenuItem(Integer.toString(id));
            } else {
                imgBtn = (ImageButton) m_lDrawTool.findViewWithTag(Integer.toString(id));
            }
            if(imgBtn == null) continue;
            imgBtn.setClickable(sw2);

            switch (id) {
                case ID_DRAW_SET:
                    imgBtn.setImageResource(sw2 ? R.drawable.palette : R.drawable.palette_off);
                    break;

                case ID_CLEAR:
                    imgBtn.setImageResource(sw2 ? R.drawable.clearpage : R.drawable.clearpage_off);
                    break;
            }
        }

        // The toolbar is asked to redraw its items so the new icons and states show.
        m_lToolBar.refreshToolMenu();
    }

    /**
     * 各ボタン入れ替えのメソッド
     */
    void showSubMenu() {
        while (m_lDrawTool == null || m_lPageTool == null || m_lImgTool == null) ;   //念のためnullチェック

        // showSubMenu relies on the activity and the info accessor for every branch below, and
        // returns without changing anything when either is missing.
        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity == null) return;
        if(s_infoAccessor == null) return;

        // Order of choice: draw mode with draw permission shows the draw row. Otherwise image view
        // (getViewType false) shows a paging row with refreshed counters. Otherwise web view shows
        // the page row only when already in TYPE_PAGE with operation right, and else hides the
        // toolbar.
        if(s_infoAccessor.getShareInfo().isDrawViewMode() && (s_infoAccessor.getShareInfo().isOperationRight() || mainActivity.isDocShareDrawAll())) {
            //描画モードなら、描画系サブメニューを出す
            showToolMenu(TYPE_DRAW, true);

        } else if(!s_infoAccessor.getShareInfo().getViewType()) {
            //画像表示のときは、ページ番号を更新してサブメニューを出す

            if(AppModule.isTablet() && m_toolBarMode == TYPE_PAGE && s_infoAccessor.getShareInfo().isOperationRight()) {
                // タブレットの場合のみ「TYPE_PAGE」が表示される
                final AppCompatEditText shareEdit = m_lPageTool.findViewWithTag(Integer.toString(ID_PAGE_NUM));
                // The current page and total are written into the field and label. For example,
                // page 2 of 5 shows "2" and " / 5".
                shareEdit.setText(String.format("%d", s_infoAccessor.getShareInfo().getCurrentPageNum()));

                final TextView shareCnt = m_lPageTool.findViewWithTag(Integer.toString(ID_PAGE_CNT));
                shareCnt.setText(String.format("%s%d", " / ", s_infoAccessor.getShareInfo().getPageCnt()));
            } else {
                final AppCompatEditText shareEdit = m_lImgTool.findViewWithTag(Integer.toString(ID_PAGE_NUM));
                shareEdit.setText(String.format("%d", s_infoAccessor.getShareInfo().getCurrentPageNum()));

                final TextView shareCnt = m_lImgTool.findViewWithTag(Integer.toString(ID_PAGE_CNT));
                shareCnt.setText(String.format("%s%d", " / ", s_infoAccessor.getShareInfo().getPageCnt()));
            }

            // Image view keeps TYPE_PAGE only for an operation-right holder who is already in it;
            // everyone else gets the image row.
            if(m_toolBarMode == TYPE_PAGE && s_infoAccessor.getShareInfo().isOperationRight()) {
                showToolMenu(TYPE_PAGE, true);
            } else {
                showToolMenu(TYPE_IMG, true);
            }

        } else {
            //Web表示のとき
            if (m_toolBarMode == TYPE_PAGE && s_infoAccessor.getShareInfo().isOperationRight()) {
                // In web view an operation-right holder already in TYPE_PAGE keeps the web row.
                showToolMenu(TYPE_PAGE, true);
            } else {
                // Otherwise the toolbar is hidden, and the floating icon is shown only to an
                // operation-right holder who has not hidden it.
                showToolMenu(TYPE_PAGE, false);
                setFuncMenuIconVisible(s_infoAccessor.getShareInfo().isOperationRight() && !m_isMenuHidden);
            }
        }
    }

    /**
     * 各ボタン入れ替えのメソッド
     */
    void showToolMenu(int mode, boolean flag) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity == null) return;
        if(s_infoAccessor == null) return;

        // flag true puts the row for mode into the toolbar; flag false hides the toolbar whatever
        // mode is.
        if(flag) {
             // viewList stays empty when the user lacks permission for the requested row, and then
             // the toolbar is left as it was.
             ArrayList<View> viewList = new ArrayList<>();

            switch (mode) {
                case TYPE_DRAW:
                    // Showing the row already in place reapplies the remembered shown or collapsed
                    // state, rather than resetting it.
                    if(m_toolBarMode == TYPE_DRAW) {
                        m_lToolBar.setToolBarShowing(m_isToolBarShowing);
                    }

                    if(s_infoAccessor.getShareInfo().isOperationRight() || mainActivity.isDocShareDrawAll()) {
                        viewList.add(m_lDrawTool);
                        m_lToolBar.setToolMenu(viewList);
                        m_toolBarMode = TYPE_DRAW;
                    }
                    break;

                case TYPE_PAGE:
                    if(m_toolBarMode == TYPE_PAGE) {
                        m_lToolBar.setToolBarShowing(m_isToolBarShowing);
                    }

                    if(s_infoAccessor.getShareInfo().isOperationRight()) {
                        // Tablets use one row whose paging items are toggled by view type. Phones
                        // add the image row as a second row only in image view.
                        if(AppModule.isTablet()) {
                            changePageToolItem(!s_infoAccessor.getShareInfo().getViewType());
                            viewList.add(m_lPageTool);
                        } else {
                            viewList.add(m_lPageTool);
                            if(!s_infoAccessor.getShareInfo().getViewType()) {
                                viewList.add(m_lImgTool);
                            }
                        }
                        m_lToolBar.setToolMenu(viewList);
                        m_toolBarMode = TYPE_PAGE;
                    }
                    break;

                case TYPE_IMG:
                    if(m_toolBarMode == TYPE_IMG) {
                        m_lToolBar.setToolBarShowing(m_isToolBarShowing);
                    }
                    viewList.add(m_lImgTool);
                    m_lToolBar.setToolMenu(viewList);
                    m_toolBarMode = TYPE_IMG;
                    break;

                default:
                    break;
            }

            // Only when a row was set is the toolbar shown, its built-in menu icon enabled for
            // operation-right holders, and the button states refreshed.
            if(viewList.size() > 0) {
                m_lToolBar.setVisibility(View.VISIBLE);
                m_lToolBar.setFuncMenuIconVisible(s_infoAccessor.getShareInfo().isOperationRight());
                switchBtnState(s_infoAccessor.getShareInfo().isOperationRight());
            }
            // The floating icon is always hidden when a row is shown, because the toolbar carries
            // its own menu icon.
            setFuncMenuIconVisible(false);
        } else {
            // サブメニューを隠すとき
            m_lToolBar.setVisibility(View.GONE);
            // -1 marks "no row". changeFuncMenuState and onChangeOwner test for it before showing
            // the floating icon.
            m_toolBarMode = -1;
            setFuncMenuIconVisible(s_infoAccessor.getShareInfo().isOperationRight());
        }
    }

    void onChangeDrawToolItem() {
        // Called right after onClick writes DrawItem, so the value read is the tool just chosen:
        // "1" for pen, "2" for eraser. Both buttons are fetched from the toolbar's current row,
        // which holds the draw row when they are clicked.
        int loadItem = Integer.parseInt(prefReader("DrawInfo", "DrawItem"));
        ImageButton penBtn = null, eraserBtn = null;
        switch (loadItem) {
            // The chosen tool is drawn at alpha 150 and the other at 255, the same rule
            // onCreateView uses for the starting state.
            case 1:
                penBtn = (ImageButton) m_lToolBar.getToolMenuItem(Integer.toString(ID_PEN));
                penBtn.setColorFilter(Color.argb(150, 0, 0, 0), PorterDuff.Mode.DST_IN);
                eraserBtn = (ImageButton) m_lToolBar.getToolMenuItem(Integer.toString(ID_ERASER));
                eraserBtn.setColorFilter(Color.argb(255, 0, 0, 0), PorterDuff.Mode.DST_IN);
                break;
            case 2:
                penBtn = (ImageButton) m_lToolBar.getToolMenuItem(Integer.toString(ID_PEN));
                penBtn.setColorFilter(Color.argb(255, 0, 0, 0), PorterDuff.Mode.DST_IN);
                eraserBtn = (ImageButton) m_lToolBar.getToolMenuItem(Integer.toString(ID_ERASER));
                eraserBtn.setColorFilter(Color.argb(150, 0, 0, 0), PorterDuff.Mode.DST_IN);
                break;
        }
    }

    /**
     * 各種機能メニューのアイテムがクリックされた場合にコールされるメソッド
     * @param tag メニューアイテムのtag
     */
    void onFuncItemClick(String tag) {
        if(s_infoAccessor == null) return;

        // Tags come from the function menu: "draw", "page", "upload", "force", "end" and "hide".
        // Any other tag does nothing.
        if("draw".equals(tag)) {
            if(s_infoAccessor.getShareInfo().isDrawViewMode()) {
                // 描画モードの終了
                LogFileManager.writeLogFile(2, getString(R.string.log_ds_draw_tapped,
                        getString(R.string.log_value_stop)), false);
                stopDrawViewMode();
            } else {
                // 描画モードの開始
                LogFileManager.writeLogFile(2, getString(R.string.log_ds_draw_tapped,
                        getString(R.string.log_value_start)), false);
                startDrawViewMode();
            }
        } else if("page".equals(tag)) {
            // The page item is ignored when the page row is already showing.
            if(m_toolBarMode != TYPE_PAGE) {
                // 描画モード中はダイアログを表示させる
                if(s_infoAccessor.getShareInfo().isDrawViewMode()) {
                    // In draw mode the action is deferred. The codes 1002, 1003 and 1004 tell
                    // showDrawCautionDialog which action to run after draw mode ends.
                    showDrawCautionDialog(1002);
                } else {
                    LogFileManager.writeLogFile(2, getString(R.string.log_ds_page_operation_tapped), false);
                    showToolMenu(TYPE_PAGE, true);
                    showSubMenu();
                }
            }
        } else if("upload".equals(tag)) {
            // 描画モード中はダイアログを表示させる
            if(s_infoAccessor.getShareInfo().isDrawViewMode()) {
                showDrawCautionDialog(1003);
            } else {
                // Request code 1 matches the case that notifyExtPermissionDeny handles. Without
                // the permission, the request is made and the upload does not start now.
                if(checkStoragePermission(1)) {
                    LogFileManager.writeLogFile(2, getString(R.string.log_ds_image_up_tapped), false);
                    imageUpload();
                }
            }
        } else if("force".equals(tag)) {
            if(s_infoAccessor.getShareInfo().isDrawViewMode()) {
                showDrawCautionDialog(1004);
            } else {
                LogFileManager.writeLogFile(2, getString(R.string.log_ds_force_disp_tapped), false);
                forceShow();
            }
        } else if("end".equals(tag)) {
            if(m_maInterface != null) {
                LogFileManager.writeLogFile(2, getString(R.string.log_ds_close_tapped), false);
                // Draw mode is cleared before the pointer message is requested, matching the order
                // in stopDrawViewMode.
                if(s_infoAccessor.getShareInfo().isSupportedDocSharePointer()) {
                    // ポインタをオフに
                    s_infoAccessor.getShareInfo().setDrawViewMode(false);
                    requestSendDocShareData("WEBESCORT_PMODE");
                }
                requestSendDocShareData("WEBESCORT_CLEAR");

                // The doc-share icon is hidden before closing only when the feature itself is no
                // longer available.
                if(!s_infoAccessor.getShareInfo().isAvailableDocShare()) {
                    // 資料共有自体が無効の場合、閉じる前にアイコンを非表示にする
                    m_maInterface.hideDocShareIcon();
                }
                if(s_infoAccessor.getRoomInfo().getCategory() == 1) {
                    // ルームのカテゴリが1の場合は資料共有の停止も通知する
                    m_maInterface.stopDocShare();
                }
                // quitDocShare runs before switchScreen, so m_terminateFlag is already set when
                // onDestroyView runs and the WebView gets destroyed.
                quitDocShare();
                if(s_infoAccessor.getShareInfo().isAvailableFlatMode() && s_infoAccessor.getUserInfo().isOwner()) {
                    // フラットモードが有効で、自身がオーナーの場合画面同期要求
                    m_maInterface.windowSync("");
                }
                m_maInterface.switchScreen(103);
            }
        } else if("hide".equals(tag)) {
            LogFileManager.writeLogFile(2, getString(R.string.log_ds_icon_hidden_tapped), false);
            // Each tap toggles the hidden state of the menu icon.
            setHideMenuIconMode(!m_isMenuHidden);
        }
    }

    /**
     * 機能メニューの表示状態を切り替えるメソッド
     * @param isOpen true：開いた状態 false：閉じた状態
     */
    void changeFuncMenuState(boolean isOpen) {
        // Opening the menu hides a visible floating icon. Closing it shows the icon again only for
        // an operation-right holder with no toolbar row and hidden mode off.
        if(isOpen) {
            if(m_ivFuncMenuIcon.getVisibility() == View.VISIBLE) {
                setFuncMenuIconVisible(false);
            }

        } else {
            if (s_infoAccessor != null && s_infoAccessor.getShareInfo().isOperationRight() && m_toolBarMode == -1 && !m_isMenuHidden) {
                setFuncMenuIconVisible(true);
            }
        }
        // The toolbar's own menu icon is updated in both cases.
        m_lToolBar.changeFuncMenuState(isOpen);
    }

    /**
     * 資料共有クローズのメソッド
     */
    void quitDocShare() {
        if(s_infoAccessor != null) {
            // The share data is reset, drawings are cleared, and the terminate flag is set so the
            // next view destruction releases the WebView. The row mode is cleared as well.
            s_infoAccessor.getShareInfo().initDocShareData();
        }
        clearDrawing();
        m_terminateFlag = true;
        m_toolBarMode = -1;
    }

    /**
     * <ul>描画データの削除メソッド。Webviewのクリア処理を呼び出す</ul>
     */
    void clearDrawing() {
        m_webView.clearDrawPath();
    }

    /**
     * <ul>Webviewのローディング処理を強制的に停止する。</ul>
     */
    void stopWebViewLoading() {
        m_webView.stopLoading();
    }

    /**
     * Remote drawing data is forwarded to the WebView unchanged, along with the orientation, host
     * and scaling values that came with it.
     */
    void drawBridge(HashMap<String, String> sendDrawData, String[] orientationArray, String hostAdd, boolean isNeedAdapt, float screenRatio) {
        m_webView.drawReceived(sendDrawData, orientationArray, hostAdd, isNeedAdapt, screenRatio);
    }

    void initScrollPosition() {
        m_webView.scrollTo(0, 0);
    }

    void dismissAllDialog() {
        // The keyboard is hidden before the URL dialog closes. Each reference is nulled, so a
        // second call finds nothing to dismiss; the WebView's own dialog is closed too when it
        // exists.
        if(m_urlDialog != null) {
            if(m_maInterface != null) {
                m_maInterface.hideKeyBoard(m_etInput);
            }
            m_urlDialog.dismiss();
            m_urlDialog = null;
        }
        if(m_dialog != null) {
            m_dialog.dismiss();
            m_dialog = null;
        }
        if(m_drawCautionDialog != null) {
            m_drawCautionDialog.dismiss();
            m_drawCautionDialog = null;
        }
        if(m_webView != null) {
            m_webView.dismissDialog();
        }
    }

    /**
     * 機能メニューアイコンを非表示モードにしているか否かを返すメソッド
     * @return 非表示の場合true
     */
    boolean isMenuHiddenMode() {
        return m_isMenuHidden;
    }

    void notifyExtPermissionDeny(int requestCode) {
        switch (requestCode) {
            case 1:
                // From API 30 a different permission message is shown for the image-upload
                // request; other request codes show nothing.
                if(LiveOn.isSupportSdk(30)) {
                    showErrDialog(getString(R.string.permission_image_upload_err));
                } else {
                    showErrDialog(getString(R.string.permission_image_upload_err_prev));
                }
                break;

            default:
                break;
        }
    }

    /**
     * PDFをダウンロードするメソッド
     */
    void pdfDownloadFunc() {
        if(s_infoAccessor == null) return;

        String pdfPath = s_infoAccessor.getShareInfo().getPdfPath();
        if(pdfPath != null) {
            // 保存ファイル名を生成
            String fileName = getFilenameFromURL(pdfPath);
            // The saved name keeps only the extension of the PDF's file name. For example,
            // "/a/b.pdf?x=1" gives "b.pdf", then ".pdf", then "DocShare_" plus the
            // ShareParts.getDateTime text plus ".pdf".
            fileName = "DocShare_" + ShareParts.getDateTime("_", "","") + fileName.substring(fileName.indexOf("."));

            try {
                // launch only opens the system picker. The chosen URI comes back through
                // m_saveDcoLauncher into saveDocument.
                m_saveDcoLauncher.launch(fileName);
            } catch (ActivityNotFoundException e) {
                Logger.e("DocShareFragment", e.getMessage());
            }
        } else {
            if (m_maInterface != null) {
                m_maInterface.dispToast(getString(R.string.doc_share_not_install_pdf), Toast.LENGTH_SHORT, 0);
            }
        }
    }

    void imageUpload() {
        // ACTION_GET_CONTENT is aimed at the external image collection. The result goes through
        // m_pickPhotoLauncher to uploadImage.
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            m_pickPhotoLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("DocShareFragment", e.getMessage());
        }
    }

    @Override
    public void onChangeOwner(boolean isChangeOwner) {
        // Owner changes are ignored while the fragment is not visible. A real owner change also
        // closes any open dialog.
        if(!isVisible()) return;

        if(isChangeOwner) {
            dismissAllDialog();
        }

        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity == null) return;
        if(s_infoAccessor == null) return;

        // Owner切り替え時に資料共有のサブメニューも入れ替える
        if (s_infoAccessor.getShareInfo().isOperationRight()) {
            // With operation right: in draw mode the draw row is shown again; in the image row
            // only the toolbar's menu icon is enabled; with no row the floating icon appears.
            if (s_infoAccessor.getShareInfo().isDrawViewMode()) {
                showToolMenu(TYPE_DRAW, true);
            } else if(m_toolBarMode == TYPE_IMG) {
                m_lToolBar.setFuncMenuIconVisible(true);
            } else if(m_toolBarMode == -1) {
                setFuncMenuIconVisible(true);
            }
        } else {
            // Without operation right: the draw row stays only if everyone may draw. Web view
            // hides the toolbar, and image view shows the image row. The menu icon and the
            // function menu are then closed.
            if (s_infoAccessor.getShareInfo().isDrawViewMode() && mainActivity.isDocShareDrawAll()) {
                showToolMenu(TYPE_DRAW, true);
            } else if (s_infoAccessor.getShareInfo().getViewType()) {
                showToolMenu(TYPE_IMG, false);
            } else {
                showToolMenu(TYPE_IMG, true);
            }

            setFuncMenuIconVisible(false);
            if (m_maInterface != null) {
                m_maInterface.hideFuncMenu();
            }

            // Hidden mode belongs to the operation-right holder, so it is reset. The icon is then
            // hidden again, since turning hidden mode off may have shown it.
            if (m_isMenuHidden) {
                // 資料共有で機能メニューを非表示にしてるときにオーナーを剥奪された場合リセット
                setHideMenuIconMode(false);
                setFuncMenuIconVisible(false);
            }
        }
    }

    @Override
    public void onDisconnect() {
        // On disconnect hidden mode is reset. While not visible only the flag is cleared, because
        // setHideMenuIconMode also updates views and the activity's menu.
        if(m_isMenuHidden) {
            // 切断時は機能メニューの非表示状態をリセット
            if(isVisible()) {
                setHideMenuIconMode(false);
            } else {
                m_isMenuHidden =  false;
            }
        }
        dismissAllDialog();
    }

    @Override
    public void onChangeSpeechRight() {
        if(!isVisible()) return;
        if(s_infoAccessor == null) return;
        if(s_infoAccessor.getShareInfo().isOperationRight()) {
            // 操作権がある場合は資料共有を終了
            quitDocShare();
            // quitDocShare runs first, so the flag is set before the screen closes and
            // onDestroyView destroys the WebView.
            m_maInterface.closeScreen(104, 105);
        } else if(m_toolBarMode == TYPE_DRAW) {
            // Losing the right while in draw mode hides the draw row.
            showToolMenu(TYPE_DRAW, false);
        }
    }

    @Override
    public void onClick(View v) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity == null) return;
        if(s_infoAccessor == null) return;

        // Every view that routes clicks here is made by makeToolBarBtn with a numeric string tag,
        // so parseInt gets a valid int.
        switch (Integer.parseInt(v.getTag().toString())) {

            case ID_BACK:
                LogFileManager.writeLogFile(2, getString(R.string.log_ds_back_tapped), false);
                backButtonFunc();
                break;

            case ID_FORWARD:
                LogFileManager.writeLogFile(2, getString(R.string.log_ds_forward_tapped), false);
                forwardButtonFunc();
                break;

            case ID_STOP:
                LogFileManager.writeLogFile(2, getString(R.string.log_ds_stop_tapped), false);
                // The stop message is requested before the local load is stopped, so other
                // participants are told even if stopping has no visible effect here.
                requestSendDocShareData("WEBESCORT_STOP");
                stopWebViewLoading();
                break;

            case ID_RELOAD:
                LogFileManager.writeLogFile(2, getString(R.string.log_ds_reload_tapped), false);
                requestSendDocShareData("WEBESCORT");
                // Reload sends "WEBESCORT". Web view reloads the WebView, while image view reloads
                // the current page image; getImageURL is zero-based, so page 3 loads index 2.
                if(s_infoAccessor.getShareInfo().getViewType()) {
                    // Web表示の時
                    m_webView.reload();

                } else {
                    // 画像表示の時
                    mainActivity.runOnUiThread(() -> {
                        if(s_infoAccessor == null) return;
                        webViewLoadUrl(s_infoAccessor.getShareInfo().getImageURL(s_infoAccessor.getShareInfo().getCurrentPageNum() - 1));
                    });
                }
                break;

            case ID_FORCE:
                forceShow();
                break;

            case ID_URL:
                inputUrlDialog();
                break;

            case ID_PAGE_BACK:
                LogFileManager.writeLogFile(2, getString(R.string.log_ds_previous_page_tapped), false);
                pageBackBtnFunc();
                break;

            case ID_PAGE_FORW:
                LogFileManager.writeLogFile(2, getString(R.string.log_ds_following_page_tapped), false);
                pageForwBtnFunc();
                break;

            case ID_PDF_DOWNLOAD:
                LogFileManager.writeLogFile(2, getString(R.string.log_ds_pdf_download_tapped), false);
                // 連続ダウンロードを避けるためボタンを無効にする
                v.setClickable(false);
                pdfDownloadFunc();
                v.setClickable(true);
                break;

            case ID_DRAW_SET:
                LogFileManager.writeLogFile(2, getString(R.string.log_ds_draw_set_tapped), false);
                // 描画設定ポップアップ表示メソッドを呼出
                if(m_maInterface != null) {
                    // Popup 105 is the drawing-settings popup, as the comment above it says; the
                    // activity owns and shows it.
                    m_maInterface.showPopupWindow(105, true);
                }
                break;

            case ID_CLEAR:
                LogFileManager.writeLogFile(2, getString(R.string.log_ds_draw_clear_tapped), false);
                // Drawings are cleared locally and the clear is then sent as "WEBWBRD_CLEAR" so
                // other sides match.
                clearDrawing();
                requestSendDocShareData("WEBWBRD_CLEAR");
                break;

            case ID_URL_CANCEL:
                switchBtnState(true);
                showSubMenu();
                break;

            case ID_PEN:
                LogFileManager.writeLogFile(2, getString(R.string.log_ds_pen_tapped), false);
                // The draw type, the saved DrawItem value ("1" pen, "2" eraser) and the button
                // alpha are all updated, so initDrawData picks the same tool on the next start.
                s_infoAccessor.getShareInfo().setDrawType(true);
                prefWriter("DrawInfo", "DrawItem", Integer.toString(1));
                onChangeDrawToolItem();
                break;

            case ID_ERASER:
                LogFileManager.writeLogFile(2, getString(R.string.log_ds_eraser_tapped), false);
                s_infoAccessor.getShareInfo().setDrawType(false);
                prefWriter("DrawInfo", "DrawItem", Integer.toString(2));
                onChangeDrawToolItem();
                break;

            default:
                break;
        }
    }

    /**
     * ソフトキーボードの完了操作を処理するメソッド
     *
     * @param tv 入力元のTextView
     * @param action イベントをきっかけに呼ばれたActionID
     * @param keyEvent イベントのキーコマンド
     * @return 処理した場合true
     */
    @Override
    public boolean onEditorAction(TextView tv, int action, KeyEvent keyEvent) {
        // Only the soft keyboard's Done action is handled; it arrives with a null KeyEvent.
        // Hardware key events and other actions return false so default handling goes on.
        if (keyEvent != null || action != EditorInfo.IME_ACTION_DONE) {
            return false;
        }

        MainActivity mainActivity = (MainActivity)getActivity();
        if(mainActivity == null) return false;
        if(s_infoAccessor == null) return false;

        if (m_maInterface != null) {
            // The tag says which field fired: the page-number field in a paging row, or the URL
            // dialog's field.
            if (tv.getTag().equals(Integer.toString(ID_PAGE_NUM))) {
                int pageNum;
                try {
                    // parseInt throws on empty text or on symbols the phone keypad allows. The
                    // field is then reset to the current page and an error is logged.
                    pageNum = Integer.parseInt(tv.getText().toString());
                } catch (Exception e) {
                    showErrDialog(getString(R.string.doc_share_page_num_err));
                    AppCompatEditText shareEdit = (AppCompatEditText) m_lToolBar.getToolMenuItem(Integer.toString(ID_PAGE_NUM));
                    shareEdit.setText(String.format("%d", s_infoAccessor.getShareInfo().getCurrentPageNum()));
                    m_maInterface.hideKeyBoard(tv);
                    LogFileManager.writeLogFile(0, getString(R.string.log_ds_enter_the_no_page_num), false);
                    return true;
                }

                // Only 1..pageCnt is accepted; with 10 pages, 0 and 11 are both rejected. The page
                // is stored before the page info is sent, and the image for index pageNum - 1 is
                // then loaded.
                if (pageNum <= s_infoAccessor.getShareInfo().getPageCnt() && pageNum >= 1) {
                    s_infoAccessor.getShareInfo().setCurrentPageNum(pageNum);
                    requestSendDocShareData("WEBESCORT_PAGE_INFO");
                    mainActivity.runOnUiThread(() -> {
                        if (s_infoAccessor == null) return;
                        webViewLoadUrl(s_infoAccessor.getShareInfo().getImageURL(s_infoAccessor.getShareInfo().getCurrentPageNum() - 1));

                    });
                    LogFileManager.writeLogFile(2, getString(R.string.log_ds_enter_the_page_num, pageNum), false);
                } else {
                    showErrDialog(getString(R.string.doc_share_page_num_err));
                    AppCompatEditText shareEdit = (AppCompatEditText) m_lToolBar.getToolMenuItem(Integer.toString(ID_PAGE_NUM));
                    shareEdit.setText(String.format("%d", s_infoAccessor.getShareInfo().getCurrentPageNum()));
                    LogFileManager.writeLogFile(0, getString(R.string.log_ds_enter_the_page_num_out_range), false);
                }
            } else if(tv.getTag().equals(Integer.toString(ID_URL_EDIT))) {
                // URL入力判定
                checkInputAndLoad(tv);
            }
            // The keyboard is hidden after both the page and URL branches, and true marks the
            // action as handled.
            m_maInterface.hideKeyBoard(tv);
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait changes move the icon; other orientation values leave it in
        // place.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setFuncMenuIconPosition();
        }
    }

    // ----- ToolBarLayoutListener Method -----

    @Override
    public void onClickFuncMenuIcon(View v) {
        if(m_maInterface != null) {
            m_maInterface.showFuncMenu();
            m_maInterface.openFuncMenu(true);
        }
    }

    @Override
    public void onChangeToolBarVisible(boolean isToolShowing) {
        // The state is kept so showToolMenu can restore it when the same row is shown again.
        m_isToolBarShowing = isToolShowing;
    }

    // ----- DocShareJSListener Method -----
    
    @Override
    public void clearDrawData() {
        if(m_maInterface != null) {
            // A clear coming from the page's script is passed to the activity, which holds the
            // shared draw data.
            m_maInterface.dsClearDrawData();
        }
    }

    @Override
    public void sendDocShareData(final String dataType) {
        requestSendDocShareData(dataType);
    }

    // ----- DrawableWebViewListener Method -----

    @Override
    public void onShowProgressBar() {
        // The loading flag lets onResume show the bar again after view recreation.
        m_isWebViewLoading = true;
        showProgressBar(m_fBaseFrame);
    }

    @Override
    public void onHideProgressBar() {
        m_isWebViewLoading = false;
        hideProgressBar(m_fBaseFrame);
    }

    // ----- DocShareJSListener / DrawableWebViewListener Method -----

    @Override
    public void onDocShareImgWidth(int resourceWidth) {
        // Widths of 0 or less are ignored by setImgWidth.
        setImgWidth(resourceWidth);
    }

    // ----- DocShareJSListener / DrawableWebViewListener Method -----

    @Override
    public void onImgLoadError() {
        imgLoadError();
    }

    // ----- ImageUploaderListener Method -----

    @Override
    public void onUploadOK(String uploadResponse) {
        uploadOK(uploadResponse);
    }

    @Override
    public void onUploadNG() {
        // Upload failures reported by the uploader always show the generic upload-failed message.
        uploadNG(ERROR_UPLOAD_FAILED);
    }

    // ----- ImageDownloaderListener Method -----

    @Override
    public void onDownloadOK(String requestCode, String saveUriString) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity == null) return;
        if(s_infoAccessor == null) return;

        // The work is posted to the UI thread whatever thread the downloader calls back on,
        // because it touches the WebView and the activity interface.
        mainActivity.runOnUiThread(() -> {
            switch (requestCode) {
                case "requestCodePdf":
                    if(m_maInterface != null) {
                        Uri saveUri = Uri.parse(saveUriString);
                        m_maInterface.kickPDFViewer(saveUri);
                    }
                    break;
                // Downloaded JPEGs are read from a fixed path under the app's external pictures
                // directory, so the image download must store its file at that same place.
                case "requestCodeImage":
                    // JPEG画像はEXIFデータにより正しい向きで表示されないため補正が必要
                    String filePath = m_context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/DocShare/download.jpeg";
                    // EXIFデータからのJPEG画像の向き修正
                    int orientation = 0;
                    try {
                        // If EXIF cannot be read, temp files are deleted and the error page is
                        // shown in place of the image.
                        orientation = DocShareFileManager.getExifOrientation(filePath);
                    } catch (ImageProcessingException | IOException e) {
                        DocShareFileManager.deleteTmpFileAll();
                        imgLoadError();
                        return;
                    }

                    // 0 and 1 leave the file as it is, since EXIF orientation 1 is the upright
                    // case. Other values, such as 6 for a 90° rotation, make a corrected copy; a
                    // null path from that step shows the error page.
                    if(orientation != 0 && orientation != 1) {
                        // 修正後Bitmap画像を格納するファイルのPathを取得
                        filePath = DocShareFileManager.getImageFilePath(filePath, orientation);
                        // 修正前Bitmap画像を格納していたファイルを削除
                        DocShareFileManager.deleteTmpFile();

                        if(filePath == null) {
                            // 画像を再生成できない場合はエラー
                            imgLoadError();
                            return;
                        }
                    }

                    // Web view opens the file URL directly, while image view wraps it in the HTML
                    // page built by loadUrl.
                    if(s_infoAccessor.getShareInfo().getViewType()) {
                        m_webView.loadUrl("file://" + filePath);
                    } else {
                        loadUrl("file://" + filePath);
                    }
                    break;
            }
        });
    }

    @Override
    public void onDownloadNG(String requestCode) {
        // A PDF failure logs the error and shows a dialog through the main looper. An image
        // failure shows the error page only while the WebView still exists.
        switch (requestCode) {
            case "requestCodePdf":
                LogFileManager.writeLogFile(0, getString(R.string.log_ds_storage_err), false);
                new Handler(Looper.getMainLooper()).post(() ->
                        showErrDialog(getString(R.string.doc_share_storage_err)));
                break;
            case "requestCodeImage":
                if(m_webView != null) {
                    imgLoadError();
                }
                break;
        }
    }

    /**
     * 描画設定をSharedPrefから取得するメソッド
     */
    private void initDrawData() {
        if(s_infoAccessor == null) return;

        int penAlpha, penRed, penGreen, penBlue;

        String alpha = prefReader("DrawInfo", "DRAW_Color_A");
        String red = prefReader("DrawInfo", "DRAW_Color_R");
        String green = prefReader("DrawInfo", "DRAW_Color_G");
        String blue = prefReader("DrawInfo", "DRAW_Color_B");
        // If any colour part is missing, all four are reset together to the default opaque blue (A
        // 255, R 0, G 0, B 255), so a partial colour is never used.
        if (alpha == null || red == null || green == null || blue == null) {
            prefWriter("DrawInfo", "DRAW_Color_A", "255");
            prefWriter("DrawInfo", "DRAW_Color_R", "0");
            prefWriter("DrawInfo", "DRAW_Color_G", "0");
            prefWriter("DrawInfo", "DRAW_Color_B", "255");
            alpha = "255";
            red = "0";
            green = "0";
            blue = "255";
        }
        penAlpha = Integer.parseInt(alpha);
        penRed = Integer.parseInt(red);
        penGreen = Integer.parseInt(green);
        penBlue = Integer.parseInt(blue);
        s_infoAccessor.getShareInfo().setPenColor(penAlpha, penRed, penGreen, penBlue);

        int lineWidth;
        String penWidth = prefReader("DrawInfo", "PenWidth");
        // Missing widths default to 5 for the pen and 10 for the eraser, and the defaults are
        // saved back.
        if (penWidth == null) {
            penWidth = Integer.toString(5);
            prefWriter("DrawInfo", "PenWidth", Integer.toString(5));
        }
        lineWidth = Integer.parseInt(penWidth);
        s_infoAccessor.getShareInfo().setPenWidth(lineWidth);

        int eraseWidth;
        String erWidth = prefReader("DrawInfo", "EraseWidth");
        if (erWidth == null) {
            erWidth = Integer.toString(10);
            prefWriter("DrawInfo", "EraseWidth", Integer.toString(10));
        }
        eraseWidth = Integer.parseInt(erWidth);
        s_infoAccessor.getShareInfo().setEraseWidth(eraseWidth);

        // A missing DrawItem counts as pen, the same as "1"; any other saved value selects the
        // eraser.
        if(prefReader("DrawInfo", "DrawItem") == null || "1".equals(prefReader("DrawInfo", "DrawItem"))) {
            s_infoAccessor.getShareInfo().setDrawType(true);
        } else {
            s_infoAccessor.getShareInfo().setDrawType(false);
        }
    }

    /**
     * 資料共有機能メニューアイコンの表示状態変更
     * @param isVisible trueの場合は表示 / falseの場合は非表示
     */
    private void setFuncMenuIconVisible(boolean isVisible) {
        // The position is recomputed each time the icon is shown. INVISIBLE keeps its layout space
        // while it is hidden.
        if (isVisible) {
            setFuncMenuIconPosition();
            m_ivFuncMenuIcon.setVisibility(View.VISIBLE);
        } else {
            m_ivFuncMenuIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 資料共有機能メニューアイコンの位置変更
     */
    private void setFuncMenuIconPosition() {
        // The icon is a square of func_menu_icon_width, anchored bottom-left.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                getPixel(R.dimen.func_menu_icon_width),
                getPixel(R.dimen.func_menu_icon_width),
                Gravity.BOTTOM);

        final int iconMarginLeft = getPixel(R.dimen.func_menu_icon_startX);
        final int iconMarginBottom = getPixel(R.dimen.func_menu_icon_startY);
        // Bottom margin by case. If startY is 16 px and the toolbar is 48 px, portrait gives 64,
        // tablet landscape 48 and phone landscape 16.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            lp.setMargins(iconMarginLeft, 0, 0, iconMarginBottom + getPixel(R.dimen.tool_bar_height));
        } else {
            if (AppModule.isTablet()) {
                // タブレット横向きの場合
                lp.setMargins(iconMarginLeft, 0, 0, getPixel(R.dimen.tool_bar_height));
            } else {
                lp.setMargins(iconMarginLeft, 0, 0, iconMarginBottom);
            }
        }
        m_ivFuncMenuIcon.setLayoutParams(lp);
    }

    /**
     * タブレット使用時に、ページツール内のページ操作系アイテムの表示状態を変更するメソッド。
     *
     * @param isVisible trueの場合表示、falseの場合非表示
     */
    private void changePageToolItem(boolean isVisible){
        // Phones keep paging in the separate image row, so this is a no-op for them. On tablets,
        // visible shows every paging item, with the download button still following the save
        // setting.
        if(!AppModule.isTablet()){
            return;
        }
        if(isVisible){
            m_lPageTool.findViewWithTag(Integer.toString(ID_PAGE_BACK)).setVisibility(View.VISIBLE);
            m_lPageTool.findViewWithTag(Integer.toString(ID_PAGE_FORW)).setVisibility(View.VISIBLE);
            m_lPageTool.findViewWithTag(Integer.toString(ID_PAGE_NUM)).setVisibility(View.VISIBLE);
            m_lPageTool.findViewWithTag(Integer.toString(ID_PAGE_CNT)).setVisibility(View.VISIBLE);
            m_lPageTool.findViewWithTag(Integer.toString(ID_PDF_DOWNLOAD)).setVisibility(
                    s_infoAccessor.getShareInfo().isDisableDocShareSave() ? View.INVISIBLE : View.VISIBLE);
        }else{
            m_lPageTool.findViewWithTag(Integer.toString(ID_PAGE_BACK)).setVisibility(View.INVISIBLE);
            m_lPageTool.findViewWithTag(Integer.toString(ID_PAGE_FORW)).setVisibility(View.INVISIBLE);
            m_lPageTool.findViewWithTag(Integer.toString(ID_PAGE_NUM)).setVisibility(View.INVISIBLE);
            m_lPageTool.findViewWithTag(Integer.toString(ID_PAGE_CNT)).setVisibility(View.INVISIBLE);
            m_lPageTool.findViewWithTag(Integer.toString(ID_PDF_DOWNLOAD)).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 資料共有データの送信を要求するメソッド
     * @param dataType 送信データのタイプ
     */
    private void requestSendDocShareData(final String dataType) {
        // Without a bound interface the request is dropped silently.
        if(m_maInterface != null) {
            m_maInterface.requestSendDocShareData(dataType);
        }
    }

    /**
     * "←"ボタンの処理
     */
    void backButtonFunc() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity == null) return;
        if(s_infoAccessor == null) return;

        // The first call with true only tests that a previous URL exists; the call with false then
        // moves to it.
        if(!s_infoAccessor.getShareInfo().subURLPageNo(true)) {
            return;
        }
        s_infoAccessor.getShareInfo().subURLPageNo(false);
        requestSendDocShareData("WEBESCORT");
        String url = s_infoAccessor.getShareInfo().getURL();
        // A URL ending with this fixed file name is treated as a paged image document. The view
        // goes to page 1 in image mode, the page info is sent, and image index 0 loads.
        if(url.endsWith("xxxxxpage_infoxxxxx.xml")) {

            s_infoAccessor.getShareInfo().setCurrentPageNum(1);
            requestSendDocShareData("WEBESCORT_PAGE_INFO");
            s_infoAccessor.getShareInfo().setViewType(false);
            mainActivity.runOnUiThread(() -> {
                if(s_infoAccessor == null) return;
                webViewLoadUrl(s_infoAccessor.getShareInfo().getImageURL(s_infoAccessor.getShareInfo().getCurrentPageNum() - 1));

            });
        } else {
            // Any other URL switches to web view and is loaded directly.
            s_infoAccessor.getShareInfo().setViewType(true);
            m_webView.loadUrl(url);
        }
        // The row is refreshed because the view type may have changed between web and image.
        showSubMenu();
    }

    /**
     * "→"ボタンの処理
     */
    void forwardButtonFunc() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity == null) return;
        if(s_infoAccessor == null) return;

        // Works like backButtonFunc, moving one step forward in the URL list.
        if(!s_infoAccessor.getShareInfo().addURLPageNo(true)) {
            return;
        }
        s_infoAccessor.getShareInfo().addURLPageNo(false);
        requestSendDocShareData("WEBESCORT");
        String url = s_infoAccessor.getShareInfo().getURL();
        if(url.endsWith("xxxxxpage_infoxxxxx.xml")) {
            s_infoAccessor.getShareInfo().setCurrentPageNum(1);
            requestSendDocShareData("WEBESCORT_PAGE_INFO");
            s_infoAccessor.getShareInfo().setViewType(false);
            mainActivity.runOnUiThread(() -> {
                if(s_infoAccessor == null) return;
                webViewLoadUrl(s_infoAccessor.getShareInfo().getImageURL(s_infoAccessor.getShareInfo().getCurrentPageNum() - 1));
            });
        } else {
            s_infoAccessor.getShareInfo().setViewType(true);
            m_webView.loadUrl(url);
        }
        showSubMenu();
    }

    /**
     * "PageUp"ボタンの処理
     */
    void pageBackBtnFunc() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity == null) return;
        if(s_infoAccessor == null) return;

        // Moves back one page when possible; page 4 becomes 3. The field is updated and the page
        // info sent, then switchBtnState greys page-up on page 1 and the image loads.
        if(s_infoAccessor.getShareInfo().getCurrentPageNum() - 1 >= 1) {
            s_infoAccessor.getShareInfo().subCurrentPageNum(false);
            // The field is taken from the toolbar's current row, which holds the paging controls
            // when these buttons are clicked.
            AppCompatEditText editText = (AppCompatEditText) m_lToolBar.getToolMenuItem(Integer.toString(ID_PAGE_NUM));
            editText.setText(String.format("%d", s_infoAccessor.getShareInfo().getCurrentPageNum()));
            requestSendDocShareData("WEBESCORT_PAGE_INFO");
            switchBtnState(s_infoAccessor.getShareInfo().isOperationRight());
            mainActivity.runOnUiThread(() -> {
                if (s_infoAccessor == null) return;
                webViewLoadUrl(s_infoAccessor.getShareInfo().getImageURL(s_infoAccessor.getShareInfo().getCurrentPageNum() - 1));
            });
        } else {
            if(m_maInterface != null) {
                m_maInterface.dispToast(getString(R.string.doc_share_first_page), Toast.LENGTH_SHORT, 0);
            }
        }
    }

    /**
     * "PageDown"ボタンの処理
     */
    void pageForwBtnFunc() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity == null) return;
        if(s_infoAccessor == null) return;

        // Moves forward only while the next page is within pageCnt; on the last page a toast is
        // shown.
        if(s_infoAccessor.getShareInfo().getCurrentPageNum() + 1 <= s_infoAccessor.getShareInfo().getPageCnt()) {
            s_infoAccessor.getShareInfo().addCurrentPageNum(false);
            AppCompatEditText editText = (AppCompatEditText) m_lToolBar.getToolMenuItem(Integer.toString(ID_PAGE_NUM));
            editText.setText(String.format("%d", s_infoAccessor.getShareInfo().getCurrentPageNum()));
            requestSendDocShareData("WEBESCORT_PAGE_INFO");
            switchBtnState(s_infoAccessor.getShareInfo().isOperationRight());
            mainActivity.runOnUiThread(() -> {
                if (s_infoAccessor == null) return;
                webViewLoadUrl(s_infoAccessor.getShareInfo().getImageURL(s_infoAccessor.getShareInfo().getCurrentPageNum() - 1));
            });
        } else {
            if(m_maInterface != null) {
                m_maInterface.dispToast(getString(R.string.doc_share_last_page), Toast.LENGTH_SHORT, 0);
            }
        }
    }

    private void forceShow() {
        // Sends "WEBESCORT_ACTIVE", and for paged image documents also sends the page info so
        // receivers land on the same page.
        requestSendDocShareData("WEBESCORT_ACTIVE");
        if(s_infoAccessor != null && s_infoAccessor.getShareInfo().getURL().endsWith("xxxxxpage_infoxxxxx.xml")) {
            requestSendDocShareData("WEBESCORT_PAGE_INFO");
        }
    }

    /**
     * 機能メニューアイコンの非表示設定の変更
     * @param isHide trueの場合アイコンを非表示にし、falseの場合は表示する（アイコンが非表示か否かに依存しない）
     */
    private void setHideMenuIconMode(boolean isHide) {
        // Records the choice and relabels the "hide" menu item. The floating icon is changed only
        // while the toolbar is hidden, because a visible toolbar already keeps the floating icon
        // hidden.
        if (m_maInterface == null) return;

        if(isHide) {
            // 表示アイコンから非表示設定にする
            m_isMenuHidden = true;
            m_maInterface.changeFuncMenuItem("hide", getString(R.string.func_show_menu));
            m_maInterface.changeMenuIconMode(false);
            if(m_lToolBar.getVisibility() != View.VISIBLE) {
                setFuncMenuIconVisible(false);
            }
        } else {
            // 非表示から表示設定に
            m_isMenuHidden = false;
            m_maInterface.changeFuncMenuItem("hide", getString(R.string.func_hide_menu));
            m_maInterface.changeMenuIconMode(true);
            if(m_lToolBar.getVisibility() != View.VISIBLE) {
                setFuncMenuIconVisible(true);
            }
        }
    }

    /**
     * 機能メニューアイコンを表示させる(手動非表示・Timerの場合)
     */
    private void startShowFuncIconTimer() {
        // Used only in hidden mode. A touch-up brings the icon back 100 ms later, when the toolbar
        // is hidden, and starts the 5 s hide timer.
        if(m_ivFuncMenuIcon.getVisibility() == View.VISIBLE) return;

        if (m_showRunnable == null) {
            m_showRunnable = () -> {
                if (m_isMenuHidden && m_lToolBar.getVisibility() != View.VISIBLE) {
                    startHideFuncIconTimer();
                    setFuncMenuIconVisible(true);
                }
            };
        }
        m_funcIconHandler.postDelayed(m_showRunnable, 100);
    }

    /**
     * 機能メニューアイコンを非表示にさせる(Timerの場合)
     */
    private void startHideFuncIconTimer() {
        if(m_hideRunnable == null) {
            m_hideRunnable = () -> {
                if(m_isMenuHidden) {
                    setFuncMenuIconVisible(false);
                }
            };
        }
        // After 5000 ms the icon is hidden again if hidden mode is still on.
        m_funcIconHandler.postDelayed(m_hideRunnable, 5000L);
    }

    /**
     * URLをユーザーが入力したかの判定処理。入力があれば共有して読み込む
     * @param input URL入力欄
     */
    private void checkInputAndLoad(TextView input) {
        if(s_infoAccessor == null || m_maInterface == null) return;

        // The input is trimmed, and empty input shows an error without sharing anything.
        String url = input.getText().toString().trim();
        if(url.isEmpty()) {
            m_maInterface.hideKeyBoard(input);
            showErrDialog(getString(R.string.not_entered_url));
            return;
        }
        LogFileManager.writeLogFile(2, getString(R.string.log_ds_share_url), false);
        if(!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("about")) {
            url = "http://" + url;
        }

        // The URL is stored in the share data before "WEBESCORT" is requested. The view then
        // switches to web mode and loads it.
        s_infoAccessor.getShareInfo().setDataLST(true, "URL", url);
        requestSendDocShareData("WEBESCORT");
        // Web表示に切り替えて読み込む
        s_infoAccessor.getShareInfo().setViewType(true);

        m_webView.loadUrl(url);
        showSubMenu();
    }

    /**
     * 0より大きい値が設定された場合、WebViewに画像の横幅を設定する
     * @param width 画像の横幅
     */
    void setImgWidth(int width) {
        // A width of 0 or less, as the script may report before the image has a size, leaves the
        // previous width in place.
        if(width > 0) {
            m_webView.m_resourceWidth = width;
        }
    }

    /**
     * 表示画像のURLがjpgの場合とその他の場合に処理を分けて表示するためのメソッド。
     * @param url 表示する画像のURL
     */
    void webViewLoadUrl(String url) {
        if(m_webView == null) return;
        if(s_infoAccessor == null) return;
        if(url == null) return;

        // The extension is the text after the last dot and is compared ignoring case, so "b.JPG"
        // matches. A URL with a query after the extension, or with no dot, does not match and
        // loads directly.
        String extension = url.substring(url.lastIndexOf(".") + 1);
        if("jpg".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(extension)) {
            // jpg/jpegの場合、一度画像をダウンロードし、その後EXIFデータを参照して向きを修正後表示する

            final ImageDownloader downloader = new ImageDownloader(this, Dispatchers.getIO());
            // JPEGs are downloaded in the background so their EXIF orientation can be applied; the
            // result comes back to onDownloadOK with "requestCodeImage".
            downloader.execute(url, "requestCodeImage");
        } else {
            if(s_infoAccessor.getShareInfo().getViewType()) {
                // Web表示の場合はURLをそのまま読み込む
                m_webView.loadUrl(url);
            } else {
                // 画像表示の場合はHTMLで表示する
                loadUrl(url);
            }
        }
    }

    /**
     * The image is shown full width inside a small HTML page. Its onload handler reports the width
     * through AndroidObject, and its onerror handler calls imgLoadError; htmlEncode escapes the
     * URL's HTML special characters inside the src attribute.
     */
    private void loadUrl(String url) {
        // URLを直接読み込めないため、HTMLのタグで表示する
        String data = "<html>"
                + "<body style=\"margin:0;\">"
                + "<img src=\"" + TextUtils.htmlEncode(url) +  "\" width=\"100%\" id=\"image\" onload = \"getImgSize()\" onerror = \"er()\">"
                + "<script type=\"text/javascript\">"
                + "function getImgSize(){"
                + "var image = document.getElementById(\"image\");"
                + "var tmpImage = new Image();"
                + "tmpImage.src = image.src;"
                + "AndroidObject.setDocShareImgWidth(tmpImage.width);"
                + "}"
                + "function er(){"
                + "console.log(\"onError\");"
                + "AndroidObject.imgLoadError();"
                + "}"
                + "</script>"
                + "</body>"
                + "</html>";
        // A null base URL loads the markup as an about:blank document.
        m_webView.loadDataWithBaseURL(null, data,"text/html", "utf-8", null);
        LogFileManager.writeLogFile(2, getString(R.string.log_ds_load_url), false);
    }


    private void imgLoadError() {
        // The error message resource is formatted with the fixed number 14.
        final String errorMsg = getString(R.string.doc_share_internal_err, 14);
        String data = "<html>"
                + "<body width=\"100%\">"
                + "<h1>" + errorMsg + "</h1>"
                + "</body>"
                + "</html>";
        m_webView.loadDataWithBaseURL(null, data,"text/html", "utf-8", null);
        LogFileManager.writeLogFile(0, getString(R.string.log_ds_fail_load_url), false);
    }

    private void startDrawViewMode() {
        if(s_infoAccessor == null) return;

        // Entering draw mode: the pointer is turned on if supported, "WEBESCORT_SIZING" is sent,
        // the web buttons are disabled, the menu item is relabelled, and the draw row is shown.
        s_infoAccessor.getShareInfo().setDrawViewMode(true);
        if(s_infoAccessor.getShareInfo().isSupportedDocSharePointer()) {
            // 描画モードに移行する場合ポインタをオンに
            requestSendDocShareData("WEBESCORT_PMODE");
        }
        requestSendDocShareData("WEBESCORT_SIZING");
        switchBtnState(false);
        if(m_maInterface != null) {
            m_maInterface.changeFuncMenuItem("draw", getString(R.string.func_quit_drawing));
        }
        showSubMenu();
    }

    private void stopDrawViewMode() {
        if(s_infoAccessor == null) return;
        // The mode check makes repeated calls do nothing. Drawings are cleared locally, the clear
        // is requested for the others, and the buttons are enabled again.
        if(s_infoAccessor.getShareInfo().isDrawViewMode()) {
            s_infoAccessor.getShareInfo().setDrawViewMode(false);
            clearDrawing();
            if (s_infoAccessor.getShareInfo().isSupportedDocSharePointer()) {
                // ポインタをオフに
                requestSendDocShareData("WEBESCORT_PMODE");
            }
            requestSendDocShareData("WEBESCORT_CLEAR");
            switchBtnState(true);
            if (m_maInterface != null) {
                m_maInterface.changeFuncMenuItem("draw", getString(R.string.func_drawing));
            }
            showSubMenu();
        }
    }

    private boolean checkStoragePermission(final int requestCode) {
        // Returns false after asking the activity for the permission, so callers act only when it
        // is already granted.
        if (PermissionUtils.check(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        } else if (m_maInterface != null) {
            m_maInterface.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
        }
        return false;
    }

    private String getFilenameFromURL(String s) {
        String[] tmp = s.split("/");
        String fileName = tmp[tmp.length - 1];

        // パラメータがある場合は、パラメータ以降を除去する
        if (fileName.indexOf("?") > -1) {
            // Everything from the first "?" is dropped; "b.pdf?x=1" becomes "b.pdf".
            fileName = fileName.substring(0, fileName.indexOf("?"));
        }
        return fileName;
    }

    /**
     * 資料共有の画像アップロード成功時に実行するメソッド
     *
     * @param response 指定のURL
     */
    private void uploadOK(String response) {
        // The response is stored as the shared URL and parsed as XML. Only a successful parse with
        // error number 0 sends "WEBESCORT" and then resets to page 1, each also analysed locally.
        LogFileManager.writeLogFile(2, getString(R.string.log_ds_upload_image),false);
        // <Main UI Threadに戻る>
        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity == null) return;
        if(s_infoAccessor == null) return;
        if(m_maInterface == null) return;

        // Only hiding the progress bar is posted to the UI thread; the rest runs on the calling
        // thread.
        mainActivity.runOnUiThread(() -> hideProgressBar(m_fBaseFrame));
        s_infoAccessor.getShareInfo().setDataLST(true, "URL", response);

        XMLParser xmlParser = new XMLParser(response, s_infoAccessor);
        if(xmlParser.parse()) {
            if(s_infoAccessor.getShareInfo().getErrNo() == 0) {
                // URLを送信し、自身でも解析する
                requestSendDocShareData("WEBESCORT");
                m_maInterface.makeDocShareDataAndAnalyze("WEBESCORT");

                // ページ情報をリセット
                s_infoAccessor.getShareInfo().setCurrentPageNum(1);
                requestSendDocShareData("WEBESCORT_PAGE_INFO");
                m_maInterface.makeDocShareDataAndAnalyze("WEBESCORT_PAGE_INFO");
            }
        }
    }

    /**
     * 資料共有アップロード失敗時に実行するメソッド
     */
    private void uploadNG(final int error) {
        LogFileManager.writeLogFile(2, getString(R.string.log_ds_fail_upload_image, error), false);
        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity == null) return;
        if(s_infoAccessor == null) return;

        // The dialog is stored in m_dialog so dismissAllDialog can close it.
        mainActivity.runOnUiThread(() -> {
            hideProgressBar(m_fBaseFrame);
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            switch (error) {
                case ERROR_UPLOAD_FAILED:
                    // 汎用エラーメッセージを表示する
                    builder.setMessage(R.string.doc_share_image_up_err_failed_up_file);
                    break;

                case ERROR_INVALID_FILE:
                    // アップロードファイルが画像ではない場合のエラーメッセージ
                    builder.setMessage(R.string.doc_share_image_up_err_invalid_file_extension);
                    break;

                case ERROR_READ_FAILED:
                    // ファイルの読み込みに失敗した場合のエラーメッセージ
                    builder.setMessage(R.string.doc_share_image_up_err_failed_read_file);
                    break;

                case ERROR_UNSUPPORTED_SIZE:
                    // アップロード可能な上限サイズを超えている場合のエラーメッセージ
                    builder.setMessage(getString(R.string.doc_share_image_up_err_file_size_too_large,
                            s_infoAccessor.getShareInfo().getDocShareUploadMaxSize()));
                    break;
            }
            builder.setPositiveButton(R.string.btn_ok, null);
            m_dialog = builder.create();
            m_dialog.show();
        });
    }

    /**
     * 注意ダイアログを表示させるためのメソッド
     *
     * @param type 処理のタイプ
     */
    private void showDrawCautionDialog(final int type) {
        // Yes leaves draw mode and then runs the action the type code names; No leaves draw mode
        // on and does nothing.
        m_drawCautionDialog = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.doc_share_draw_quit_drawing))
                .setPositiveButton(R.string.btn_yes,
                        (dialog, which) -> {
                    // 描画を解除し、指定の処理に移行する
                    Activity activity = getActivity();
                    if(activity != null) {
                        stopDrawViewMode();
                        switch (type) {
                            case 1002:
                                showToolMenu(TYPE_PAGE, true);
                                showSubMenu();
                                break;

                            case 1003:
                                if (checkStoragePermission(1)) {
                                    imageUpload();
                                }
                                break;
                                
                            case 1004:
                                forceShow();
                                break;

                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.btn_no, null)
                .create();
        m_drawCautionDialog.show();
    }

    private void inputUrlDialog() {
        // A new field is made each time. Its ID_URL_EDIT tag lets the keyboard's Done key load the
        // URL through onEditorAction, as the OK button does.
        m_etInput = new AppCompatEditText(m_context);
        m_etInput.setHint(R.string.doc_share_url_edit_hint);
        // 識別はタグでする
        m_etInput.setTag(Integer.toString(ID_URL_EDIT));
        m_etInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        m_etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        m_etInput.hasFocus();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_etInput.setMinWidth(MainActivity.s_height / 2);
        } else {
            m_etInput.setMinWidth(MainActivity.s_width / 2);
        }

        // The dialog cannot be cancelled by tapping outside it, so it closes only through its
        // buttons or dismissAllDialog. Cancel re-runs showSubMenu and hides the keyboard.
        m_urlDialog = new AlertDialog.Builder(getContext()).setTitle(R.string.doc_share_url_dialog_title)
                .setCancelable(false)
                .setView(m_etInput)
                .setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                    Activity activity = getActivity();
                    if(activity != null) {
                        checkInputAndLoad(m_etInput);
                        dialog.dismiss();
                        m_urlDialog = null;
                    }
                })
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                    Activity activity = getActivity();
                    if(activity != null) {
                        showSubMenu();
                        dialog.dismiss();
                        if (m_maInterface != null) {
                            m_maInterface.hideKeyBoard(m_etInput);
                        }
                        m_urlDialog = null;
                    }
                })
                .create();
        m_urlDialog.show();
    }

    /**
     * エラーのダイアログ表示
     * @param msg エラー内容
     */
    private void showErrDialog(final String msg) {
        // Any earlier dialog held in m_dialog is replaced by the new one.
        m_dialog = new AlertDialog.Builder(getContext()).setMessage(msg)
                .setPositiveButton(R.string.btn_ok, null)
                .create();
        m_dialog.show();
    }

    /**
     * @param imgId 表示画像のリソースID
     * @param tagId ツールバーアイテムのID
     */
    private ImageButton makeToolBarBtn(int imgId, int tagId) {
        // Each button takes an equal share of its row's width and routes clicks to onClick, which
        // reads the tag set here.
        ImageButton image = new ImageButton(m_context);
        image.setTag(Integer.toString(tagId));
        image.setImageResource(imgId);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        image.setBackgroundColor(Color.TRANSPARENT);
        image.setLayoutParams(new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        image.setOnClickListener(this);

        return image;
    }

    private void saveDocument(final Uri saveUri) {
        // The PDF is downloaded in the background into the URI the user picked; completion arrives
        // at onDownloadOK with "requestCodePdf".
        String pdfPath = s_infoAccessor.getShareInfo().getPdfPath();

        final ImageDownloader downloader = new ImageDownloader(this, Dispatchers.getIO());
        downloader.execute(pdfPath, "requestCodePdf", saveUri.toString());
    }

    private void uploadImage(final Uri uri) {
        // Only operation-right holders may upload; others get a toast and nothing is sent.
        if (!s_infoAccessor.getShareInfo().isOperationRight()) {
            if (m_maInterface != null) {
                m_maInterface.dispToast(getString(R.string.doc_share_image_up_err_no_authority),
                        Toast.LENGTH_SHORT, 500);
            }
            return;
        }

        // The progress bar is shown here, and every failure path goes through uploadNG, which
        // hides it.
        showProgressBar(m_fBaseFrame);

        String path = null;
        String fileName = null;
        long fileSize = 0;
        String scheme = uri.getScheme();
        switch (scheme != null ? scheme : "") {
            case "file":
                path = uri.getPath();
                if (path == null) {
                    uploadNG(ERROR_READ_FAILED);
                    return;
                }

                File file = new File(path);
                fileSize = file.length();
                // fileName holds only the extension from here on; "/dir/a.PNG" gives "PNG".
                fileName = path.substring(path.lastIndexOf(".") + 1);
                break;

            // From API 29 the display name and size come from the content resolver, and path stays
            // null until a file is built from the URI below. Older versions read the DATA column
            // path.
            case "content":
                // Sdk29以上では表示名とサイズをContentResolverから取得する
                if(LiveOn.isSupportSdk(29)) {
                    fileName = DocShareFileManager.contentResolverQuery(uri, OpenableColumns.DISPLAY_NAME);
                    if(fileName == null) {
                        uploadNG(ERROR_READ_FAILED);
                        return;
                    }
                    // 表示名から拡張子を取得
                    fileName = fileName.substring(fileName.lastIndexOf(".") + 1);

                    String sizeString = DocShareFileManager.contentResolverQuery(uri, OpenableColumns.SIZE);
                    // A missing size leaves fileSize at 0, which is rejected below as a read
                    // failure.
                    if(sizeString != null) fileSize = Long.parseLong(sizeString);
                } else {
                    path = DocShareFileManager.contentResolverQuery(uri, MediaStore.Images.ImageColumns.DATA);

                    if(path == null) {
                        uploadNG(ERROR_READ_FAILED);
                        return;
                    }

                    File f = new File(path);
                    fileSize = f.length();
                    fileName = path.substring(path.lastIndexOf(".") + 1);
                }
                break;
            // Any other scheme, including none, leaves fileName null. The extension check below
            // then rejects it, because equalsIgnoreCase(null) is false.
            default:
                break;
        }

        // 拡張子チェック
        if(!"jpg".equalsIgnoreCase(fileName) && !"jpeg".equalsIgnoreCase(fileName) &&
                !"png".equalsIgnoreCase(fileName) && !"gif".equalsIgnoreCase(fileName)) {
            // 拡張子がjpg, jpeg, png, gif以外の場合は規定の拡張子ではない旨のエラーを表示
            uploadNG(ERROR_INVALID_FILE);
            // Only jpg, jpeg, png and gif pass, compared ignoring case.
            return;
        }

        // ファイルサイズはbyte単位
        if(fileSize > s_infoAccessor.getShareInfo().getDocShareUploadMaxSize() * 1024 * 1024) {
            // サイズオーバーの場合はエラーメッセージを表示
            uploadNG(ERROR_UNSUPPORTED_SIZE);
            // The maximum size is in megabytes and is compared in bytes. With a 5 MB limit,
            // anything over 5 × 1024 × 1024 = 5,242,880 bytes is rejected.
            return;
        } else if(fileSize == 0) {
            // どんなファイルでも必ず1byte以上はなければならないので、ファイルサイズが0の場合は読み込みの失敗と見なすこととする
            uploadNG(ERROR_READ_FAILED);
            // A 0-byte size, whether real or from a failed lookup, is treated as a read failure.
            return;
        }

        // sdk29以上ではuriから向きを補正した画像ファイルを生成する
        int orientation = 0;
        // From API 29 a file is always built from the URI with its EXIF orientation applied.
        // Before that, only JPEGs with an orientation other than 0 or 1 are rewritten, and other
        // files upload from their own path.
        if(LiveOn.isSupportSdk(29)) {
            try {
                orientation = DocShareFileManager.getExifOrientation(uri);
            } catch (ImageProcessingException | IOException e) {
                uploadNG(ERROR_READ_FAILED);
                return;
            }
            path = DocShareFileManager.getImageFilePath(uri, orientation);
        } else if("jpg".equalsIgnoreCase(fileName) || "jpeg".equalsIgnoreCase(fileName)) {
            // JPEG画像
            try {
                orientation = DocShareFileManager.getExifOrientation(path);
            } catch (ImageProcessingException | IOException e) {
                uploadNG(ERROR_READ_FAILED);
                return;
            }
            if(orientation != 0 && orientation != 1) {
                path = DocShareFileManager.getImageFilePath(path, orientation);
            }
        }
        
        // A null path here means the corrected image file could not be made.
        if(path == null) {
            // pathがnullで回ってきた場合Bitmapの読み取りに失敗しているため、エラー表示をする
            uploadNG(ERROR_READ_FAILED);
            return;
        }

        // The upload goes to m_uploadUrl from the arguments; the result arrives at onUploadOK or
        // onUploadNG.
        ImageUploader uploader = new ImageUploader(m_uploadUrl, this, Dispatchers.getIO());
        uploader.execute(path);
    }
}
