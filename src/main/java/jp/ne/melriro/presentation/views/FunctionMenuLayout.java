/*
 * Builds a full-screen vertical overlay holding a bottom-aligned inner container, base, with one
 * row per menu entry and a square toggle button added after the rows. setFunctionMenuItem creates
 * the rows, hidden at first, and the button. openMenu places the rows on an arc, darkens the
 * backdrop and shows the rows, either all at once or with staggered slide-and-fade animations;
 * closeMenu reverses this. The flags isOpen and inAnimation are shared by the touch handlers, the
 * public calls and the animation callbacks. Row clicks go to OnFuncItemClickListener with the row
 * view, whose tag is its map key; open and close changes go to OnFuncMenuListener.
 */
package jp.ne.melriro.presentation.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.ne.melriro.mobile.R;

/**
 * ファンクションメニュー View.
 * 表示されるメニューアイテムは mapで、
 * <ul>
 *     <li>key: 識別子</li>
 *     <li>value: 表示テキスト</li>
 * </ul>
 * として FunctionMenuLayout#setFunctionMenuItem() で渡す.
 * メニューアイテム押下時の処理は FunctionMenuLayout#setOnFuncItemClickListener() のリスナーとして登録し、実装する.
 * リスナーのコールバックメソッド #onFuncItemClick() の引数である View からは
 * FunctionMenuLayout#setFunctionMenuItem() で mapにて渡した key を
 * <pre>Object tag = view.getTag();</pre>
 * とすれば取得できる.
 */
public class FunctionMenuLayout extends LinearLayout {

    /**
     * インディケータなし.
     * 常に表示
     */
    public static final int MODE_NORMAL = 0;

    /**
     * インディケータなし.
     * 表示非表示はsetFuncMenuVisibleで変える
     */
    public static final int MODE_NO_TRIGGER = 1;

    /**
     * ファンクションメニューの起動ボタンのタグ.
     */
    public static final String TAG_FUNC_ICON = "func";

    /**
     * Tag on each row's icon ImageView, so the touch and focus handlers can find it with
     * findViewWithTag.
     */
    public static final String TAG_ITEM_IMAGE = "image";

    /**
     * Tag on each row's TextView, looked up by changeFunctionMenuItem and by the touch handler to
     * recolour the label.
     */
    public static final String TAG_ITEM_TEXT = "text";

    // ファンクションメニューの背景色
    private final String COLOR_BG_MENU_CLOSE = "#00000000";
    /**
     * The colour strings are #AARRGGBB values read by Color.parseColor, with alpha first, so the
     * open backdrop is a translucent black over the screen.
     */
    private final String COLOR_BG_MENU_OPEN = "#D2000000";

    // メニューアイテムのテキスト色
    private final String COLOR_ITEM_TEXT = "#C8FFFFFF";
    private final String COLOR_ITEM_TEXT_TAP = "#96FFFFFF";

    // メニューアイテムのイメージ表示の色変更.
    // タッチ押下時のイメージに重ねる色を指定している.
    private final String COLOR_ITEM_FILTER = "#32000000";
    /**
     * Focus tint, applied with PorterDuff SRC_ATOP so that only the icon's opaque pixels are
     * tinted.
     */
    private final String COLOR_ITEM_FOCUSED = "#50303030";

    // コンテキスト
    private Context context;

    // メニュー格納用LinearLayout(縦並びの設定).
    private LinearLayout base;

    private int width = -1, height = -1;

    // メニュー項目が開かれているか.
    private boolean isOpen = false;

    // メニュー開閉アニメーション中か.
    // アニメーション中はreturn.
    private boolean inAnimation = false;

    // メニュー項目スクロールが必要か.
    private boolean needToScroll = false;

    // 動作モード.
    private int mode = MODE_NORMAL;

    // ファンクションメニューを開くボタン.
    private ImageButton funcMenuIcon;

    // ファンクションメニューのアイコンの横幅
    private int funcMenuIconWidth = 0;

    // 開くアニメーションの処理時間 (ミリ秒)
    public static final int OPEN_DURATION = 300;

    // 閉じるアニメーションの処理時間 (ミリ秒)
    public static final int CLOSE_DURATION = 200;

    // メニューアイテム (キー -> View).
    private LinkedHashMap<String, View> items = null;

    // メニュー項目毎に処理を振り分けるリスナー.
    private OnFuncItemClickListener onFuncItemClickListener = null;

    // ファンクションメニューの開閉を通知するリスナー.
    private OnFuncMenuListener onFuncMenuListener = null;

    // アイテムごとのアニメーション開始間隔 (ミリ秒)
    public final static int INTERVAL = 30;

    /**
     * コンストラクタ.
     */
    public FunctionMenuLayout(Context context) {
        // init builds base and the item map, which later calls need, so this constructor is the
        // only setup path.
        super(context);
        // 初期化処理に移行.
        init(context);
    }

    /**
     * ファンクションメニューの動作モードを設定.
     * <li>MODE_NORMAL: インディケータ無し(常に表示)
     * <li>MODE_NO_TRIGGER: インディケータ無し(FunctionMenuLayout#setFuncMenuVisible()により表示制御)
     * @param mode
     */
    public void setMode(int mode) {
        // Set this before setFunctionMenuItem, because makeMenuIcon reads mode to decide whether
        // the toggle starts hidden. closeMenu and setFuncMenuVisible also read it later.
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * ファンクションメニューの起動ボタン位置を設定してください.
     *
     * @param screen　左側のパディング.
     * @param scHeight　下側のパディング.
     */
    public void setStartPosition(int screen, int scHeight) {

        // メニュー格納Layoutの適用Paddingを動的に行う
        int xPadding = getResources().getDimensionPixelOffset(R.dimen.padding_m);
        // Only the left and bottom padding come from the arguments. Top and right both use the
        // padding_m dimension, which moves base and the rows it anchors.
        setPadding(screen, xPadding, xPadding, scHeight);
    }

    /****
     * メンバ変数の設定値を元に
     * 動的にファンクションアイコンおよびすべてのアイテムを生成.
     *
     * @param funcMenu
     * @param startTagId 各アイテムに設定する View ID.
     */
    public void setFunctionMenuItem(LinkedHashMap<String, String> funcMenu, int startTagId) {

        // 起動ボタン以外のアイテムを作成.
        if (funcMenu != null && funcMenu.size() != 0) {
            // A null or empty map leaves the current menu as it is. Otherwise the old rows and the
            // toggle are removed first, so rebuilding does not stack duplicates in base.
            if (items.size() > 0) {
                removeAllFunctionMenuItem();
            }
            LinearLayout ll;
            for (Map.Entry<String, String> entry : funcMenu.entrySet()) {
                // Rows go into base and items in map order, so both the on-screen stacking and the
                // arc positions follow the map's insertion order. Every row gets the same view ID,
                // startTagId, and is told apart by its key tag.
                ll = makeMenuItem(entry.getKey(), entry.getValue(), startTagId);
                items.put(entry.getKey(), ll);
            }
            // The toggle is added after all rows, so with base's bottom gravity it sits below them
            // at the bottom edge.
            makeMenuIcon();
        }
    }

    /**
     * メニューアイテムのテキストを変更する.
     */
    public void changeFunctionMenuItem(String key, String text) {

        // An unknown key, or a menu that has not been built, is a silent no-op.
        if (items == null || items.get(key) == null) {
            return;
        }
        // メニューアイテムのテキストを変える.
        LinearLayout layout = (LinearLayout) items.get(key);
        // The cast is safe only because items holds the LinearLayout rows built by makeMenuItem.
        TextView tv = layout.findViewWithTag(TAG_ITEM_TEXT);
        tv.setText(text);
    }

    /**
     * ファンクションメニューとメニューアイテムのキーを空に.
     */
    public void removeAllFunctionMenuItem() {

        // This returns early when items is empty, so the close step and the listener call are
        // skipped. Closing happens before removeAllViews, while funcMenuIcon is still attached,
        // and closeMenu(false) also fires onChangeFuncMenuOpen(false).
        if (items.size() == 0)  return;

        // メニューが開いていれば閉める.
        if (isOpen) {
            // [non-animation]
            closeMenu(false);
        }
        // メニュー格納用レイアウトを空にする.
        base.removeAllViews();

        // メニューアイテムのキーを空に.
        items.clear();
    }

    /**
     * ファンクションメニューの表示を切り替える.
     * <li>true: 表示 (MODE_NO_TRIGGER で閉じている時は"開"ボタンを非表示)
     * <li>false: ファンクションメニュー全体を非表示とする.
     * @param show
     */
    public void setFuncMenuVisible(boolean show) {
        // Showing does not reopen the menu. In MODE_NO_TRIGGER with the menu closed, the whole
        // layout becomes visible but the toggle stays hidden, so only openMenu can reveal it.
        if (show) {
            setVisibility(VISIBLE);
            if (!isOpen && mode == MODE_NO_TRIGGER) {
                // "開"ボタンは非表示
                setFuncIconVisible(false);
            }
        }
        else {
            if (isOpen) {
                // [non-animation]
                closeMenu(false);
            }
            // INVISIBLE, not GONE, so the layout keeps its size and the next openMenu can still
            // compute positions from getWidth and getHeight.
            setVisibility(INVISIBLE);
        }
        // The animation guard is cleared on both paths, so the next open or close is accepted even
        // if hiding cut an animation short.
        inAnimation = false;
    }

    /**
     * メニューを開く.
     */
    public void openMenu(boolean doAnim) {

        // 開閉アニメーション中か、
        // メニューアイテムが登録されていない時は戻る.
        if (inAnimation)        // 処理中にアニメを起動させない
            return;
        if (items == null)      // FuncMenuアイテムが追加されていない
            return;

        // Setting isOpen first makes the root touch listener start consuming ACTION_DOWN on the
        // backdrop right away, even while the rows are still animating in.
        isOpen = true;

        // 各メニューアイテムの座標を設定.
        setMenuItemPosition();

        // ファンクションアイコンの表示変更.
        setFuncIconVisible(true);

        // メニュー部分の透過度変更
        setBackgroundColor(Color.parseColor(COLOR_BG_MENU_OPEN));

        // The animated path makes each row visible when its own animation starts and swaps the
        // toggle to the close icon. The immediate path shows every row at once and leaves the
        // toggle image unchanged.
        if (doAnim) {
            // inAnimation は #openAnimation() で設定する.
            openAnimation();
        }
        else {
            for (Map.Entry<String, View> entry : items.entrySet()) {
                entry.getValue().setVisibility(View.VISIBLE);
            }
        }

        // リスナーのonChangeFuncMenuOpen()を呼び出す.
        if (onFuncMenuListener != null) {
            // The listener is told at once, before any staggered animation has finished.
            onFuncMenuListener.onChangeFuncMenuOpen(true);
        }
    }

    /**
     * メニューを閉じる.
     */
    public void closeMenu(boolean doAnim) {

        // A base with no children means setFunctionMenuItem has not built anything yet, and then
        // neither isOpen nor the listener changes.
        if (items == null || base.getChildCount() == 0)       // FuncMenuアイテムが追加されていない
            return;

        isOpen = false;

        // The animated close defers the backdrop, icon and toggle-visibility reset to the last
        // row's onAnimationEnd. The immediate path does them here.
        if (doAnim) {
            // inAnimation は #closeAnimation() で設定する.
            closeAnimation();
        }
        else {
            for (Map.Entry<String, View> entry : items.entrySet()) {
                entry.getValue().setVisibility(View.INVISIBLE);
            }

            setBackgroundColor(Color.parseColor(COLOR_BG_MENU_CLOSE));

            // "開"ボタンを変更
            funcMenuIcon.setImageResource(R.drawable.func_menu_open);
            // In MODE_NO_TRIGGER, a closed menu hides its toggle, matching
            // setFuncMenuVisible(true).
            if (mode == MODE_NO_TRIGGER) {
                // ファンクションアイコンの表示変更.
                setFuncIconVisible(false);
            }
        }

        // リスナーのonChangeFuncMenuOpen()を呼び出す.
        if (onFuncMenuListener != null) {
            // Like openMenu, this fires immediately, even when the rows fade out afterwards.
            onFuncMenuListener.onChangeFuncMenuOpen(false);
        }
    }

    /**
     * @return ファンクションメニューが開いているか.
     */
    public boolean isOpen() {
        return isOpen;
    }

    /**
     * メニュー開閉ボタンを生成します.
     */
    private void makeMenuIcon() {
        // A new button is made on every rebuild; the old one was removed with base.removeAllViews
        // in removeAllFunctionMenuItem.
        funcMenuIcon = new ImageButton(context);
        funcMenuIcon.setTag(TAG_FUNC_ICON);
        funcMenuIcon.setImageResource(R.drawable.func_menu_open);
        funcMenuIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        funcMenuIcon.setBackgroundResource(R.drawable.background_func_menu_icon);

        // The button is a square whose side is func_menu_icon_width, read once in init.
        funcMenuIcon.setLayoutParams(new LinearLayout.LayoutParams(funcMenuIconWidth, funcMenuIconWidth));
        // The toggle opens with animation but closes without it. Taps during an animation are
        // dropped, so a second tap cannot start overlapping postDelayed sequences.
        funcMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // アニメーション中のタッチは無視する.
                if (inAnimation) {
                    return;
                }

                if (isOpen) {
                    // メニューを閉じる.
                    // [non-animation]
                    closeMenu(false);
                }
                else {
                    // [animation]
                    openMenu(true);
                }
            }
        });

        base.addView(funcMenuIcon);
        // In this mode the toggle starts hidden and only appears through openMenu.
        if (mode == MODE_NO_TRIGGER) {
            funcMenuIcon.setVisibility(INVISIBLE);
        }

    }

    /**
     * ファンクションメニューに必要な各コンポーネントを生成と初期化します.
     */
    private void init(Context context) {
        this.context = context;

        // メニューアイテム格納用マップ生成.
        items = new LinkedHashMap<String, View>();

        // "開"ボタンの横幅を保持
        funcMenuIconWidth = getResources().getDimensionPixelOffset(R.dimen.func_menu_icon_width);

        // 主となるView.
        // 縦並び.
        setOrientation(VERTICAL);
        // The backdrop starts transparent. openMenu and closeMenu switch it between the open and
        // closed colours.
        setBackgroundColor(Color.TRANSPARENT);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // While the menu is open, returning true for ACTION_DOWN keeps taps on the dimmed area
        // from reaching views behind it, and makes this view the receiver of the matching
        // ACTION_UP, which then closes the menu. When the menu is closed, the listener returns
        // false so touches pass through.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // メニューが展開中に
                if (isOpen) {
                    // 押される
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // メニューの背景部分は、イベントを背後の View に伝播させない.
                        return true;
                    }
                    // 離される
                    else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // A release during an animation is ignored, so the backdrop cannot close
                        // the menu while its open or close sequence is still running.
                        if (!inAnimation) {
                            // [non-animation]
                            closeMenu(false);
                        }
                    }
                }
                return false;
            }
        });

        // メニュー格納用のLinearLayoutを生成.
        // 縦並び、下寄せ.
        base = new LinearLayout(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // スクロールflagが設定されている.
                // メニュー展開中.
                if (needToScroll && isOpen) {
                    // タッチイベントに応じてメニュー項目のスクロール.
                    scrollMenuItem(event.getAction());
                }
                return super.onTouchEvent(event);
            }
        };

        base.setOrientation(VERTICAL);
        // Bottom gravity stacks the rows up from the bottom edge, with the toggle last.
        // setMenuItemPosition later moves each row off this stack with setX and setY.
        base.setGravity(Gravity.BOTTOM);
        base.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(base);
    }

    /****
     * ファンクションメニューのメニュー項目を生成.
     *
     * @param title
     * @return
     */
    private LinearLayout makeMenuItem(String key, String title, int viewId) {

        // NULLだったら空文字を入れる.
        if (key == null) {
            // A null key or title becomes an empty string, so the row tag and label text are never
            // null.
            key = "";
        }
        if (title == null) {
            title = "";
        }
        final String KEY = key;

        // メニューアイテムの高さ.
        final int TXT_SIZE = getResources().getDimensionPixelOffset(R.dimen.func_menu_item_width);

        // メニューアイテムの格納Layout生成関係
        LinearLayout ll = new LinearLayout(context);
        ll.setTag(KEY);
        ll.setId(viewId);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setPadding(0, 0, 50, 0);
        // The row is tinted on DOWN and restored on UP or CANCEL, so a drag off the row also
        // clears the tint. Returning false lets the click listener below still receive the tap.
        ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // タッチしたアイテムの表示色を変更する.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // ACTION_DOWN
                    ImageView iv = v.findViewWithTag(TAG_ITEM_IMAGE);
                    iv.setColorFilter(Color.parseColor(COLOR_ITEM_FILTER));

                    TextView tv = v.findViewWithTag(TAG_ITEM_TEXT);
                    tv.setTextColor(Color.parseColor(COLOR_ITEM_TEXT_TAP));
                }
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ImageView iv = v.findViewWithTag(TAG_ITEM_IMAGE);
                    iv.setColorFilter(null);
                    TextView tv = v.findViewWithTag(TAG_ITEM_TEXT);
                    tv.setTextColor(Color.parseColor(COLOR_ITEM_TEXT));
                }
                return false;
            }
        });
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, TXT_SIZE));

        // The callback gets the row itself, so v.getTag() returns the map key, or an empty string
        // for a null key.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // メニュー毎の処理
                if (onFuncItemClickListener != null) {
                    onFuncItemClickListener.onFuncItemClick(v);
                }
            }
        });

        // Key-pad
        ll.setFocusable(true);
        // Rows are focusable so that key or D-pad navigation can move between them. Focus shows as
        // the SRC_ATOP tint on the icon only.
        ll.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Key-Pad
                    ImageView iv = v.findViewWithTag(TAG_ITEM_IMAGE);
                    iv.setColorFilter(Color.parseColor(COLOR_ITEM_FOCUSED), PorterDuff.Mode.SRC_ATOP);
                }
                else {
                    ImageView iv = (ImageView) v.findViewWithTag(TAG_ITEM_IMAGE);
                    iv.setColorFilter(null);
                }
            }
        });
        // Rows start INVISIBLE rather than GONE, so they take part in layout and have real sizes
        // when setMenuItemPosition reads menuItem.getHeight().
        base.addView(ll);
        ll.setVisibility(View.INVISIBLE);

        // メニューアイコン生成関係
        ImageView iv = new ImageView(context);
        iv.setImageResource(R.drawable.func_menu_item);
        iv.setTag(TAG_ITEM_IMAGE);
        // 背景図を合わせるためのPaddingを設定
        iv.setPadding(getResources().getDimensionPixelOffset(R.dimen.func_menu_padding),
                getResources().getDimensionPixelOffset(R.dimen.func_menu_padding),
                getResources().getDimensionPixelOffset(R.dimen.func_menu_padding),
                getResources().getDimensionPixelOffset(R.dimen.func_menu_padding));
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv.setBackgroundColor(Color.TRANSPARENT);
        iv.setLayoutParams(new LinearLayout.LayoutParams(
                getResources().getDimensionPixelOffset(R.dimen.func_menu_item_width), ViewGroup.LayoutParams.MATCH_PARENT));
        ll.addView(iv);

        // テキスト表示関係
        TextView tv = new TextView(context);
        tv.setText(title);
        tv.setTag(TAG_ITEM_TEXT);

        tv.setTextColor(Color.parseColor(COLOR_ITEM_TEXT));
        // COMPLEX_UNIT_PX is used because getDimension already returns pixels, so the size is not
        // scaled a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_S));

        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setBackgroundColor(Color.TRANSPARENT);
        tv.setPadding(getResources().getDimensionPixelOffset(R.dimen.padding_m), 0, 0, 0);
        tv.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ll.addView(tv);
        return ll;
    }

    /* **********************************************************************************
     * メニュー項目のアイテムの配置処理.
     * ※各メニュー項目のxyは円の外周上に配置する.
     * ******************************************************************************** */
    private void setMenuItemPosition() {

        // メニューアイテムが登録されていない時.
        if (items.size() <= 0)
            return;

        int menuSideLength;

        // The radius is the root layout's height, or its width when base is taller than wide, so
        // the arc fits the shorter side.
        menuSideLength = getHeight();

        // アイテム間の角度.
        double blankAngle = 8.0;

        // 縦長の時は幅を半径とする
        if (base.getWidth() < base.getHeight()) {
            menuSideLength = getWidth();
        }

        // XLARGE 画面では角度を狭くする.
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            blankAngle = 7.0;
        }

        int menuCount = items.size();
        int cnt = 0;
        // 各メニュー項目に座標値をセット.
        for (Map.Entry<String, View> entry : items.entrySet()) {
            LinearLayout menuItem = (LinearLayout) entry.getValue();

            double radius = menuSideLength;
            // Row cnt sits at (menuCount - cnt) * blankAngle degrees. For example, with 3 rows and
            // 8 degrees, the angles are 24, 16 and 8, so the first row is the highest and furthest
            // right.
            double angle = (menuCount - cnt) * blankAngle;

            // Worked example with menuSideLength 1000 and angle 24: cos 24 * 1000 = 913.5,
            // truncated to 913, so x = 87. sin(180 - 24) * 1000 = 406.7, truncated to 406, so y =
            // base height - 406 - row height. At 8 degrees, x = 10 and the row is raised by 139.
            int x = menuSideLength - (int) (Math.cos(Math.toRadians(angle)) * radius);
            menuItem.getWidth();
            int y = base.getHeight() - (int) (radius * Math.sin(Math.toRadians(180.0 - angle))) - menuItem.getHeight();

            // setX and setY place the row through its translation, leaving its linear-layout slot
            // and measured size unchanged.
            menuItem.setX(x);
            menuItem.setY(y);
            cnt++;
        }
    }

    /**
     * ファンクションメニューの"開"ボタンの表示非表示を設定します.
     */
    private void setFuncIconVisible(boolean isVisible) {
        // The button does not exist until setFunctionMenuItem runs, so earlier calls do nothing.
        if (funcMenuIcon == null) {
            return;
        }
        if (isVisible) {
            funcMenuIcon.setVisibility(VISIBLE);
        }
        else {
            funcMenuIcon.setVisibility(INVISIBLE);
        }
    }

    /**
     * メニューを開くアニメーション(スライド + フェードイン)を起動する.
     */
    private void openAnimation() {
        // The guard stays set until the last row's onAnimationEnd. openMenu and the toggle click
        // check it to refuse re-entry.
        inAnimation = true;

        int nCount = 0;
        for (Map.Entry<String, View> view : items.entrySet()) {
            final LinearLayout item = (LinearLayout) view.getValue();
            // 後ろのアイテムほど早く開始する.
            int delay = (items.size() - nCount) * INTERVAL;

            // 下から元の位置へ移動.
            TranslateAnimation translate = new TranslateAnimation(0, 0,
                    getResources().getDimension(R.dimen.func_menu_item_width) / 2, 0);
            translate.setDuration(OPEN_DURATION);

            // アルファ値
            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            alpha.setDuration(OPEN_DURATION);

            // Animation Set
            // ↑↓ + Alpha
            AnimationSet set = new AnimationSet(true);
            set.setInterpolator(new DecelerateInterpolator());
            set.addAnimation(translate);
            set.addAnimation(alpha);

            final int index = nCount;
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    // The row becomes visible only when its delayed animation actually starts, so
                    // it does not flash at full opacity during the wait.
                    item.setVisibility(View.VISIBLE);
                    // 最後のアイテムの開始時に"閉"ボタンに変更.
                    if (index == items.size() - 1) {
                        funcMenuIcon.setImageResource(R.drawable.func_menu_close);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // 最後のアイテムのアニメーションが終了.
                    if (index == items.size() - 1) {
                        inAnimation = false;
                    }
                }
            });

            // Each row gets its own delayed post on the main thread, which produces the stagger.
            // Nothing cancels these posts, so they still run if the menu is closed meanwhile.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    item.startAnimation(set);
                }
            }, delay);

            nCount++;
        }
    }

    /**
     * メニューを閉じるアニメーション(スライド + フェードアウト)を起動する.
     */
    private void closeAnimation() {

        // A close is refused during any running animation. isOpen has already been set to false by
        // closeMenu even so.
        if (inAnimation)    // 処理中にアニメを起動しない
            return;

        inAnimation = true;

        int nCount = 0;
        for (Map.Entry<String, View> view : items.entrySet()) {
            final LinearLayout item = (LinearLayout)(items.get(view.getKey()));
            // 上方向へ移動.
            TranslateAnimation translate = new TranslateAnimation(0, 0,
                    0, -getResources().getDimension(R.dimen.func_menu_item_width) / 2);
            translate.setDuration(CLOSE_DURATION);

            // アルファ値 Close Item
            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            alpha.setDuration(CLOSE_DURATION);

            // Animation Set
            // ↑↓ + Alpha
            AnimationSet set = new AnimationSet(true);
            set.setInterpolator(new DecelerateInterpolator());
            set.addAnimation(translate);
            set.addAnimation(alpha);

            final int index = nCount;
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Each row hides as its own fade ends. The final reset waits for the last row,
                    // whose delay is the largest: with 3 rows, 60 + 200 = 260 ms.
                    item.setVisibility(View.INVISIBLE);
                    if (index == items.size() - 1) {
                        // 背景の透過度変更(Open -> Close).
                        setBackgroundColor(Color.parseColor(COLOR_BG_MENU_CLOSE));

                        // "開"ボタンに変更.
                        funcMenuIcon.setImageResource(R.drawable.func_menu_open);

                        // ファンクションアイコンの表示変更.
                        if (mode == MODE_NO_TRIGGER) {
                            funcMenuIcon.setVisibility(INVISIBLE);
                        }
                        inAnimation = false;
                    }
                }
            });

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    item.startAnimation(set);
                }
            }, nCount * INTERVAL);

            nCount++;
        }
    }

    /**
     * Only one listener is held; a later call replaces it, and null stops click forwarding.
     */
    public void setOnFuncItemClickListener(OnFuncItemClickListener onFuncItemClickListener) {
        this.onFuncItemClickListener = onFuncItemClickListener;
    }

    /**
     * Implementations identify the chosen entry by calling getTag() on the passed row view.
     */
    public interface OnFuncItemClickListener {
        /**
         * メニューアイテム選択時に行う処理のコールバック.
         * @param v
         */
        void onFuncItemClick(View v);
    }

    /**
     * Only one listener is held and it is replaced on each call. It is called from openMenu and
     * closeMenu, including the closes inside removeAllFunctionMenuItem and
     * setFuncMenuVisible(false).
     */
    public void setOnFuncMenuListener(OnFuncMenuListener onFuncMenuListener) {
        this.onFuncMenuListener = onFuncMenuListener;
    }

    public interface OnFuncMenuListener {
        /**
         * ファンクションメニューが開閉した時のコールバック.
         * @param open => true:開,false => 閉じる.
         */
        void onChangeFuncMenuOpen(boolean open);
    }

    /**
     * メニュー項目のスクロール処理.
     * @param action
     */
    private void scrollMenuItem(int action) {
    }

}
