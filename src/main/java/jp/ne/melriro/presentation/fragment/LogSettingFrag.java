/*
 * Builds the log settings screen in code: a title bar with a back button over a scrolling list of
 * three cells, one with a log-saving switch, one with the log file count and an info button, and
 * one with the log size in MB. Each interactive view and value text carries a string tag. Clicks
 * and switch changes go to LogSettingController keyed by that tag, and the controller calls back
 * through the FragmentInterface methods to set the switch, fill cell text or open the file-count
 * dialog. The cell fields are set before the controller's onCreateView runs and are cleared in
 * onDestroy.
 */
package jp.ne.melriro.presentation.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.List;

import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.Define;
import jp.ne.melriro.mobile.MainActivity;
import jp.ne.melriro.mobile.R;
import jp.ne.melriro.presentation.controller.ActivityControllerInterface;
import jp.ne.melriro.presentation.controller.LogSettingController;

/**
 * LogSettingFrag.java
 * <p>
 * ログ設定画面
 */

public class LogSettingFrag extends BaseFragment<LogSettingController> implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        LogSettingController.FragmentInterface {


  //--------------------------------------------------------------------------
  // 共通用変数
  //--------------------------------------------------------------------------

  private static final String TAG     = "LogSettingFrag";
  /**
   * Serves both as the makeCell key for the switch cell and as the tag that switchLogEnable
   * searches for to reach the switch.
   */
  public static final String TAG_LOG = "log";

  /**
   * These two tag the value text views that updateCellItems fills, while TAG_LOG_SAVE_COUNT is
   * passed to makeInfoBtn and reaches the controller as the click key.
   */
  public static final String TAG_LOG_NUM        = "log_num";
  public static final String TAG_LOG_SIZE       = "log_size";
  public static final String TAG_LOG_SAVE_COUNT = "log_save_count";

  //--------------------------------------------------------------------------
  // アプリ用
  // ※初期化処理（ここに変数を記載した順番に初期化される）
  //--------------------------------------------------------------------------

  private LinearLayout m_lLogSave;
  /**
   * The cell containers are kept so the callbacks can search inside them by tag; they are null
   * before onCreateView and after onDestroy, so a callback at those times would throw
   * NullPointerException.
   */
  private LinearLayout m_lLogNum;
  private LinearLayout m_lLogSize;


  //--------------------------------------------------------------------------
  // 初期化
  //--------------------------------------------------------------------------

  public LogSettingFrag() {
    super();
    // Created in the constructor so m_controller is non-null whenever
    // setActivityControllerInterface or onCreateView forward to it.
    m_controller = new LogSettingController(this);
  }

  @Override
  public void setActivityControllerInterface(ActivityControllerInterface act_interface) {
    m_controller.setActivityControllerInterface(act_interface);
  }

  @Override
  public void onCreate(Bundle saved_state) {
    super.onCreate(saved_state);
  }


  //--------------------------------------------------------------------------
  // フラグメント イベントリスナ
  //--------------------------------------------------------------------------

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // ベースビュー
    View root = inflater.inflate(R.layout.fragment_base, container, false);
    LinearLayout lBase = root.findViewById(R.id.frag_base_linear);
    lBase.setBackgroundColor(getColorCode(R.color.grey200));
    // レイアウトの作成
    lBase.addView(makeTitleBar());        //タイトルバー
    // A ScrollView takes a single direct child, so the cells and partitions go into one vertical
    // LinearLayout inside it.
    ScrollView scrollView = new ScrollView(m_context);
    scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    lBase.addView(scrollView);
    LinearLayout list = new LinearLayout(m_context);
    list.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    list.setPadding(getPixel(R.dimen.padding_l), getPixel(R.dimen.padding_l), getPixel(R.dimen.padding_l), getPixel(R.dimen.padding_l));
    list.setOrientation(LinearLayout.VERTICAL);
    scrollView.addView(list);

    // ログ保存
    m_lLogSave = makeCell(TAG_LOG);
    list.addView(m_lLogSave);
    // A partition follows every cell, including the last.
    list.addView(makePartition());

    // ログ保存件数
    m_lLogNum = makeCell(TAG_LOG_NUM);
    list.addView(m_lLogNum);
    list.addView(makePartition());

    // ログサイズ
    m_lLogSize = makeCell(TAG_LOG_SIZE);
    list.addView(m_lLogSize);
    list.addView(makePartition());

    // コントローラ初期化
    m_controller.onCreateView(savedInstanceState);

    // The controller's onCreateView has already run with all three cells attached, so its calls to
    // updateCellItems or switchLogEnable can find their views.
    return root;
  }

  @Override
  public void onDestroy() {
    // Views are released after the base teardown; the FragmentInterface methods must not be called
    // after this point.
    super.onDestroy();
    // ビューの破棄
    m_lLogSave = null;
    m_lLogNum = null;
    m_lLogSize = null;
  }


  //--------------------------------------------------------------------------
  // レイアウト作成
  //--------------------------------------------------------------------------

  // タイトルバー
  private FrameLayout makeTitleBar() {
    FrameLayout fl = new FrameLayout(m_context);
    fl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getPixel(R.dimen.title_bar_height)));
    fl.setBackgroundColor(getColorCode(R.color.title_bar));
    if (AppModule.isTablet()) {
      // On tablets the listener returns true, consuming every touch that reaches the bar itself so
      // it is not passed on.
      fl.setOnTouchListener((View v, MotionEvent event) -> true);
    }

    // 「戻る」ボタン
    LinearLayout lBack = new LinearLayout(m_context);
    lBack.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    lBack.setOrientation(LinearLayout.VERTICAL);
    ImageButton bBack = new ImageButton(m_context);
    bBack.setImageResource(R.drawable.back);
    lBack.setGravity(Gravity.START);
    // The "back" tag is what onClick hands to the controller when this button is pressed.
    bBack.setTag("back");
    bBack.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    bBack.setBackgroundColor(Color.TRANSPARENT);
    bBack.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    bBack.setPadding(getPixel(R.dimen.padding_ss), getPixel(R.dimen.padding_m), getPixel(R.dimen.padding_ss), getPixel(R.dimen.padding_m));
    bBack.setOnClickListener(this);
    lBack.addView(bBack);
    fl.addView(lBack);

    // タイトル
    TextView tvTitle = new TextView(m_context);
    tvTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    tvTitle.setGravity(Gravity.CENTER);
    tvTitle.setText(R.string.log_title_setting);
    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
    tvTitle.setTextColor(Color.WHITE);
    fl.addView(tvTitle);

    return fl;
  }

  // セル（Switch付き／Switchなし）
  private LinearLayout makeCell(String str_tag) {
    // セルレイアウト
    LinearLayout lArea = new LinearLayout(m_context);
    // Cell height comes from MainActivity.s_height in landscape and s_width otherwise; e.g. a size
    // of 1080 gives 1080 / 8 = 135 px on a phone and 1080 / 12 = 90 px on a tablet (integer
    // division).
    int size = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? MainActivity.s_height : MainActivity.s_width;
    int height = size / ( AppModule.isTablet() ? 12 : 8 );
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
    // A 1 px top margin separates each cell from what sits above it.
    params.setMargins(0, 1, 0, 0);
    lArea.setLayoutParams(params);
    lArea.setPadding(getPixel(R.dimen.padding_m), 0, getPixel(R.dimen.padding_m), 0);
    lArea.setOrientation(LinearLayout.HORIZONTAL);
    lArea.setGravity(Gravity.CENTER_VERTICAL);
    lArea.setBackgroundResource(R.drawable.background_cell);
    lArea.setBackgroundColor(Color.WHITE);
    lArea.setClickable(true);
    lArea.setFocusable(true);

    // 値レイアウト
    LinearLayout lValue = new LinearLayout(m_context);
    lValue.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    lValue.setBackgroundColor(Color.WHITE);
    // A tag not listed here leaves the cell with no children; lValue is only attached for the
    // count and size cells.
    switch (str_tag) {
      case TAG_LOG: // ログ保存
        // タイトル
        lArea.addView(makeCellTitle(getString(R.string.log_save)));
        // Switch
        makeSwitchBtn(str_tag, lArea);
        break;

      // The count text is tagged TAG_LOG_NUM for updateCellItems, and the info button uses a
      // separate tag so its click is told apart from the cell.
      case TAG_LOG_NUM: // ログ保存件数
        // タイトル
        lArea.addView(makeCellTitle(getString(R.string.log_file_num)));
        // 件数
        lValue.addView(makeBasicText(str_tag, R.dimen.font_size_S));
        // ボタン
        lValue.addView(makeInfoBtn(TAG_LOG_SAVE_COUNT, this));
        lArea.addView(lValue);
        break;

      case TAG_LOG_SIZE: // ログサイズ
        // タイトル
        lArea.addView(makeCellTitle(getString(R.string.log_file_size)));
        // ログサイズ
        lValue.addView(makeBasicText(str_tag, R.dimen.font_size_S));
        // The size cell pairs its value with a fixed MB unit label.
        lValue.addView(makeUnit());
        lArea.addView(lValue);
        break;
    }

    return lArea;
  }

  // セルタイトル
  private TextView makeCellTitle(String str) {
    TextView tvTitle = new TextView(m_context);
    // Width 1 with weight 1 makes the title take all width left over after the value area, pushing
    // the value or switch to the right end.
    tvTitle.setLayoutParams(new LayoutParams(1, LayoutParams.MATCH_PARENT, 1));
    tvTitle.setPadding(
        getPixel(R.dimen.padding_s),
        getPixel(R.dimen.padding_s),
        getPixel(R.dimen.padding_s),
        getPixel(R.dimen.padding_s)
    );
    tvTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    tvTitle.setBackgroundColor(Color.WHITE);
    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixel(R.dimen.font_size_S));
    tvTitle.setTextColor(getColorCode(R.color.basic_text));
    tvTitle.setMaxLines(1);
    tvTitle.setEllipsize(TextUtils.TruncateAt.END);
    tvTitle.setText(str);
    return tvTitle;
  }

  // Switch
  private void makeSwitchBtn(String str_tag, LinearLayout layout) {
    // The tag and this fragment as listener are handed to the base builder; padding, tablet width
    // and text hiding are then adjusted here.
    SwitchCompat sw = super.makeSwitchBtn(str_tag, true, this);
    sw.setPadding(getPixel(R.dimen.padding_m), 0, getPixel(R.dimen.padding_s), 0);
    if (AppModule.isTablet()) {
      // On tablets the minimum width scales with MainActivity.s_width; e.g. 1500 / 15 = 100 px.
      sw.setMinWidth(MainActivity.s_width / 15);
    }
    sw.setShowText(false);
    layout.addView(sw);
  }

  // 設定値
  private TextView makeBasicText(String str_tag, int pixel) {
    TextView tvBasicTxt = new TextView(m_context);
    tvBasicTxt.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    // The pixel argument is a dimension resource id, converted to a pixel size here.
    tvBasicTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(pixel));
    tvBasicTxt.setTextColor(getColorCode(R.color.basic_text));
    tvBasicTxt.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    tvBasicTxt.setBackgroundColor(Color.WHITE);
    tvBasicTxt.setClickable(false);
    tvBasicTxt.setMaxLines(1);
    tvBasicTxt.setEllipsize(TextUtils.TruncateAt.END);
    // This tag is the key updateCellItems uses to find the text view inside its cell.
    tvBasicTxt.setTag(str_tag);
    return tvBasicTxt;
  }

  // 単位
  private TextView makeUnit() {
    TextView tvBasicTxt = new TextView(m_context);
    tvBasicTxt.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    tvBasicTxt.setPadding(getPixel(R.dimen.padding_xl), 0, getPixel(R.dimen.padding_xl), 0);
    tvBasicTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
    tvBasicTxt.setTextColor(getColorCode(R.color.basic_text));
    tvBasicTxt.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    tvBasicTxt.setBackgroundColor(Color.WHITE);
    tvBasicTxt.setClickable(false);
    tvBasicTxt.setMaxLines(1);
    tvBasicTxt.setEllipsize(TextUtils.TruncateAt.END);
    tvBasicTxt.setText(R.string.log_unit_mb);
    return tvBasicTxt;
  }


  //--------------------------------------------------------------------------
  // イベントリスナー
  //--------------------------------------------------------------------------

  // クリック
  @Override
  public void onClick(View v) {
    // Every view registered with this listener must carry a tag, since a view without one would
    // throw NullPointerException here.
    m_controller.onClick(v.getTag().toString());
  }

  // スイッチの変更
  @Override
  public void onCheckedChanged(CompoundButton v, boolean isChecked) {
    // This also fires when setChecked in switchLogEnable changes the state, so the controller
    // hears programmatic changes as well as user ones.
    m_controller.onCheckedChanged(v.getTag().toString(), isChecked);
  }


  //--------------------------------------------------------------------------
  // ファンクション
  //--------------------------------------------------------------------------

  // Switchログの保存
  @Override public void switchLogEnable(boolean enable) {
    // The search is limited to the log-save cell, so it finds the switch even if other views use
    // similar tags.
    SwitchCompat cbEnable = m_lLogSave.findViewWithTag(TAG_LOG);
    cbEnable.setChecked(enable);
  }

  // セル項目の書き換え
  @Override public void updateCellItems(String tag, String str) {
    TextView tv;
    // Tags other than the count and size keys are ignored.
    switch (tag) {
      case TAG_LOG_NUM:
        tv = m_lLogNum.findViewWithTag(tag);
        tv.setText(str);
        break;
      case TAG_LOG_SIZE:
        tv = m_lLogSize.findViewWithTag(tag);
        tv.setText(str);
        break;
    }
  }

  // ログファイル数の変更ダイアログ
  @Override public void showSaveLogCountDialog(String str) {
    //ログファイル数作成
    List<String> list = new ArrayList<String>();
    // The choices are the entries of Define.Log.FILE_COUNT in their array order, shown as decimal
    // strings.
    for (final int num : Define.Log.FILE_COUNT) {
      list.add(Integer.toString(num));
    }
    final String[] ITEMS = list.toArray(new String[list.size()]);

    //表示有無に関わらず、現在の設定ファイル数からcheckedItem位置を取得する。
    int checkedItem = 0;
    // The current value is matched by exact string comparison; e.g. with choices "1","3","5" and
    // str "5", checkedItem becomes 2, and a value not in the list leaves the first choice marked.
    for (int i = 0; i < ITEMS.length; i++) {
      if (ITEMS[i].equals(str)) {
        checkedItem = i;
        break;
      }
    }

    new AlertDialog.Builder(m_context)
        .setTitle(R.string.log_file_num)  // setTitleでアラートの題名
        .setSingleChoiceItems(ITEMS, checkedItem, (dialog, which) -> {
          // A choice is forwarded only while the fragment is visible, but the dialog is dismissed
          // either way; Cancel has no listener and simply closes it.
          if (isVisible()) {
            m_controller.onClickDialog(ITEMS[which]);
          }
          //現在表示されているダイアログを非表示
          dialog.dismiss();
        })
        .setNegativeButton(R.string.btn_cancel, null)
        .create()
        .show();
  }


}
