/*
 * Builds a log file screen entirely in code and leaves every decision to a LogListController,
 * which it creates and then answers through the FragmentInterface callbacks. The fragment lays out
 * a title bar, a list area and a bottom toolbar, then routes clicks to the controller as the
 * string tag of the clicked view, so the tags are the contract between the two. The controller
 * drives the screen back through the switch and show methods: list view versus single-file view,
 * normal versus selection mode, and the delete dialogs. Each list row is a two-page ViewPager:
 * page 0 holds a checkbox, the name and the size, and page 1 holds a delete button. The adapter is
 * created in onCreate because makeLogList reads it back from the controller when the views are
 * built.
 */
package jp.ne.melriro.presentation.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.R;
import jp.ne.melriro.presentation.controller.ActivityControllerInterface;
import jp.ne.melriro.presentation.controller.LogListController;
import jp.ne.melriro.presentation.views.HoldableViewPager;

public class LogListFrag extends BaseFragment<LogListController>
		implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, LogListController.FragmentInterface {

	private static final String TAG = "LogListFrag";

	/**
	 * Each tag is used both for findViewWithTag lookups and as the key that onClick passes to the
	 * controller, so changing a value changes what the controller receives.
	 */
	public static final String TAG_MENU = "menu";
	public static final String TAG_SELECT_ALL = "select_all";
	public static final String TAG_RELEASE = "release";
	public static final String TAG_TITLE = "title";
	public static final String TAG_LOG_LIST = "log_list";
	public static final String TAG_LOG_BASE = "log_base";
	public static final String TAG_LOG_SCROLL = "log_scroll";
	public static final String TAG_LOG = "log";
	public static final String TAG_DELETE = "delete";
	public static final String TAG_SHARE = "share";

	/**
	 * Holds the back button, the title text, the menu button and the select-all and release texts,
	 * all found later by tag.
	 */
	private FrameLayout m_fTitleBar;

	/**
	 * Anchored to the menu button; its items switch between list mode (select) and file mode
	 * (copy, share).
	 */
	private PopupMenu m_pm;

	private LinearLayout m_lLog;
	private LinearLayout m_lToolBar;

	/**
	 * The delete confirmation currently open, or null; both showDeleteLogFileDialog overloads
	 * share it, so only one can be open at a time.
	 */
	private AlertDialog m_deleteDialog;

	public LogListFrag() {
		// The controller exists from construction, so it is ready before
		// setActivityControllerInterface or any lifecycle callback runs.
		m_controller = new LogListController(this);
	}

	@Override
	public void setActivityControllerInterface(ActivityControllerInterface main) {
		m_controller.setActivityControllerInterface(main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must happen before onCreateView, because makeLogList gets the adapter from the
		// controller; in the other order the ListView would get no adapter.
		m_controller.setLogListAdapter(new LogListAdapter(m_context, R.layout.log_list_row));
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_base, container, false);
		LinearLayout l = v.findViewById(R.id.frag_base_linear);
		l.setBackgroundColor(getColorCode(R.color.grey200));

		if (AppModule.isTablet()) {
			//背景をタッチされないようにする
			l.setOnTouchListener((v1, event) -> true);
		}

		// The order of addView sets the stack from top to bottom: title bar, the list area with
		// weight 1 taking the spare height, then the toolbar.
		m_fTitleBar = makeTitleBar();
		l.addView(m_fTitleBar);
		m_lLog = makeLogList();
		l.addView(m_lLog);
		m_lToolBar = makeToolBar();
		l.addView(m_lToolBar);

		//画面回転時のView情報設定処理
		m_controller.onCreateView(savedInstanceState);

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		//ダイアログを閉じる
		dismissDeleteLogFileDialog();

		//Viewの初期化
		m_fTitleBar = null;
		m_pm = null;
		m_lLog = null;
		m_lToolBar = null;
	}

	/**
	 * Stacks three full-size layers in a FrameLayout: a start-aligned back button, a centered
	 * title, and an end-aligned column for the menu, select-all and release controls.
	 */
	private FrameLayout makeTitleBar() {
		/**
		 * ========================== ====<buttonなど>=====<menu>
		 */
		FrameLayout f = new FrameLayout(m_context);
		LinearLayout.LayoutParams lPara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPixel(R.dimen.title_bar_height));
		f.setLayoutParams(lPara);
		f.setBackgroundColor(getColorCode(R.color.title_bar));

		LinearLayout l = new LinearLayout(m_context);
		l.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		l.setOrientation(LinearLayout.VERTICAL);
		ImageButton b = new ImageButton(m_context);
		b.setImageResource(R.drawable.back);
		l.setGravity(Gravity.START);
		// This literal is the string the controller receives when back is tapped.
		b.setTag("back");
		b.setScaleType(ImageButton.ScaleType.CENTER_INSIDE);
		b.setBackgroundColor(Color.TRANSPARENT);
		b.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		b.setPadding(getPixel(R.dimen.padding_ss), getPixel(R.dimen.padding_m), getPixel(R.dimen.padding_ss), getPixel(R.dimen.padding_m));
		b.setOnClickListener(this);
		l.addView(b);
		f.addView(l);

		TextView t = new TextView(m_context);
		t.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		t.setGravity(Gravity.CENTER);
		t.setText(R.string.log_title_list);
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
		t.setTextColor(Color.WHITE);
		t.setTag(TAG_TITLE);
		f.addView(t);

		// This column is vertical with full-height children, yet only one child shows at a time:
		// switchMode shows either the menu alone, or exactly one of select-all and release.
		l = new LinearLayout(m_context);
		l.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		l.setOrientation(LinearLayout.VERTICAL);
		l.setGravity(Gravity.END);
		l.addView(makeMenuBtn());
		TextView tSelectAll = makeText(getString(R.string.btn_select_all), TAG_SELECT_ALL, R.dimen.font_size_S); // TextViewを作成
		l.addView(tSelectAll);
		TextView tRelease = makeText(getString(R.string.btn_release), TAG_RELEASE, R.dimen.font_size_S); // TextViewを作成
		l.addView(tRelease);
		f.addView(l);

		return f;
	}

	/**
	 * Also creates m_pm anchored to this button; the starting item visibility matches list mode,
	 * as switchDisplayLogList sets it.
	 */
	private ImageButton makeMenuBtn() {

		ImageButton ib = new ImageButton(m_context);
		ib.setScaleType(ImageButton.ScaleType.CENTER_INSIDE);
		ib.setBackgroundColor(Color.TRANSPARENT);
		ib.setImageResource(R.drawable.log_list_menu);
		ib.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ib.setTag(TAG_MENU);
		ib.setOnClickListener(this);

		// ポップアップメニューをセット
		m_pm = new PopupMenu(m_context, ib);
		m_pm.inflate(R.menu.list_log_menu);
		m_pm.getMenu().findItem(R.id.select).setVisible(true);
		m_pm.getMenu().findItem(R.id.copy).setVisible(false);
		m_pm.getMenu().findItem(R.id.share).setVisible(false);
		m_pm.setOnMenuItemClickListener(this);
		return ib;
	}

	/**
	 * Texts start GONE and only switchMode shows them; the tag argument becomes the key the
	 * controller gets on click.
	 */
	private TextView makeText(String text, String tag, int resId) {
		TextView t = new TextView(m_context);
		t.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		t.setPadding(getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_s));
		t.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		t.setTag(tag);
		t.setText(text);
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(resId));
		t.setTextColor(Color.WHITE);
		t.setBackgroundColor(Color.TRANSPARENT);
		t.setVisibility(View.GONE);
		t.setOnClickListener(this);

		return t;
	}

	/**
	 * Two siblings share this area: the file text view, tagged TAG_LOG_BASE and hidden at first,
	 * and the ListView with its empty-state text; the switch methods show one or the other.
	 */
	private LinearLayout makeLogList() {
		LinearLayout llLogList = new LinearLayout(m_context);
		llLogList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		llLogList.setOrientation(LinearLayout.VERTICAL);

		LinearLayout llLog = new LinearLayout(m_context);
		llLog.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		llLog.setOrientation(LinearLayout.VERTICAL);
		llLog.setTag(TAG_LOG_BASE);
		llLog.setVisibility(View.GONE);
		llLogList.addView(llLog);

		ScrollView sv = new ScrollView(m_context);
		sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		sv.setTag(TAG_LOG_SCROLL);
		llLog.addView(sv);
		TextView t = new TextView(m_context);
		t.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		t.setPadding(0, getPixel(R.dimen.padding_l), 0, getPixel(R.dimen.padding_l));
		t.setTag(TAG_LOG);
		t.setTextColor(getColorCode(R.color.basic_text));
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(AppModule.isTablet() ? R.dimen.font_size_tab : R.dimen.font_size_S));
		// Selectable text lets the user select part of a shown log.
		t.setTextIsSelectable(true);
		sv.addView(t);

		//データがない時表示されるテキストViewを追加でセット
		TextView tEmpty = new TextView(m_context);
		tEmpty.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		tEmpty.setPadding(0, getPixel(R.dimen.padding_l), 0, getPixel(R.dimen.padding_l));
		tEmpty.setGravity(Gravity.CENTER);
		tEmpty.setText(R.string.log_list_no_log);
		llLogList.addView(tEmpty);

		//ウェイトで高さ調整
		ListView lv = new ListView(m_context);
		// A weight of 1 with wrap_content height makes the list fill the height left under the
		// file view and the empty text.
		lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		lv.setAdapter(m_controller.getLogListAdapter());
		// setEmptyView makes the ListView itself show or hide tEmpty depending on whether the
		// adapter has items.
		lv.setEmptyView(tEmpty);
		lv.setTag(TAG_LOG_LIST);
		llLogList.addView(lv);

		return llLogList;
	}

	/**
	 * Hidden until switchMode enters selection mode; its delete and share icons report TAG_DELETE
	 * and TAG_SHARE to the controller.
	 */
	private LinearLayout makeToolBar() {
		LinearLayout l = new LinearLayout(m_context);
		FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getPixel(R.dimen.tool_bar_height));
		lParam.gravity = Gravity.BOTTOM;
		l.setLayoutParams(lParam);
		l.setBackgroundColor(getColorCode(R.color.tool_bar));
		l.setOrientation(LinearLayout.HORIZONTAL);
		l.setVisibility(View.GONE);

		//削除ボタン
		ImageView iv = new ImageView(m_context);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setBackgroundColor(Color.TRANSPARENT);
		iv.setImageResource(R.drawable.ic_delete);
		iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		iv.setPadding(getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_ss), 0, getPixel(R.dimen.padding_ss));
		iv.setTag(TAG_DELETE);
		iv.setOnClickListener(this);
		l.addView(iv);

		//共有
		iv = new ImageView(m_context);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setBackgroundColor(Color.TRANSPARENT);
		iv.setImageResource(R.drawable.ic_share);
		iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		iv.setPadding(getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_ss), 0, getPixel(R.dimen.padding_ss));
		iv.setTag(TAG_SHARE);
		iv.setOnClickListener(this);
		l.addView(iv);

		return l;

	}

	/**
	 * Harmless when no dialog exists; setting the field back to null lets the show methods build a
	 * new dialog.
	 */
	private void dismissDeleteLogFileDialog() {
		if (m_deleteDialog != null) {
			m_deleteDialog.dismiss();
			m_deleteDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Every view given this listener in the file has a tag, and the tag string alone tells the
		// controller which control was hit.
		m_controller.onClick(v.getTag().toString());
	}

	// ----------------------------------------------
	// ポップアップメニュー
	// ----------------------------------------------
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// The controller's return value tells the menu whether the click was handled.
		return m_controller.onMenuItemClick(item.getItemId());
	}

	//----------------------------------------------
	//各ダイアログの処理画面
	//----------------------------------------------

	@Override
	public void showAlertDialog(String stringFile) {
		// The dialog cannot be cancelled, so only OK closes it.
		new AlertDialog.Builder(m_context).setCancelable(false).setMessage(stringFile).setPositiveButton(R.string.btn_ok, (dialogInterface, i) -> dialogInterface.dismiss()).create().show();
	}

	@Override
	public void showDeleteLogFileDialog(String fileName) {
		// Skips the call only while a dialog is actually showing; a dialog that is held but
		// already hidden gets replaced.
		if (m_deleteDialog != null && m_deleteDialog.isShowing()) {
			return;
		}
		// OK passes this one file name to the controller, which is how the per-row delete button
		// on page 1 deletes a single file.
		m_deleteDialog = new AlertDialog.Builder(m_context).setCancelable(false).setMessage(R.string.log_list_delete).setPositiveButton(R.string.btn_ok, (dialog, id) -> {
			m_controller.onClickLogDeleteBtn(fileName);
			dismissDeleteLogFileDialog();
		}).setNegativeButton(R.string.btn_cancel, (dialog, id) -> dismissDeleteLogFileDialog()).create();
		m_deleteDialog.show();
	}

	@Override
	public void showDeleteLogFileDialog() {
		if (m_deleteDialog != null && m_deleteDialog.isShowing()) {
			return;
		}
		// The no-argument form passes no name, so the controller itself chooses which files OK
		// deletes.
		m_deleteDialog = new AlertDialog.Builder(m_context).setCancelable(false).setMessage(R.string.log_list_delete).setPositiveButton(R.string.btn_ok, (dialog, id) -> {
			m_controller.onClickLogDeleteBtn();
			dismissDeleteLogFileDialog();
		}).setNegativeButton(R.string.btn_cancel, (dialog, id) -> dismissDeleteLogFileDialog()).create();
		m_deleteDialog.show();
	}

	/**
	 * The title is replaced by the file name, which getDisplayLogFileName later reads back, and
	 * the popup switches to copy and share.
	 */
	@Override
	public void switchDisplayLogFile(String fileName, String text) {

		((TextView) m_fTitleBar.findViewWithTag(TAG_TITLE)).setText(fileName);

		m_pm.getMenu().findItem(R.id.select).setVisible(false);
		m_pm.getMenu().findItem(R.id.copy).setVisible(true);
		m_pm.getMenu().findItem(R.id.share).setVisible(true);

		m_lLog.findViewWithTag(TAG_LOG_LIST).setVisibility(View.GONE);
		m_lLog.findViewWithTag(TAG_LOG_BASE).setVisibility(View.VISIBLE);
		((TextView) m_lLog.findViewWithTag(TAG_LOG)).setText(text);
	}

	@Override
	public void switchDisplayLogList() {

		((TextView) m_fTitleBar.findViewWithTag(TAG_TITLE)).setText(R.string.log_title_list);

		m_pm.getMenu().findItem(R.id.select).setVisible(true);
		m_pm.getMenu().findItem(R.id.copy).setVisible(false);
		m_pm.getMenu().findItem(R.id.share).setVisible(false);

		m_lLog.findViewWithTag(TAG_LOG_BASE).setVisibility(View.GONE);
		((TextView) m_lLog.findViewWithTag(TAG_LOG)).setText("");
		m_lLog.findViewWithTag(TAG_LOG_LIST).setVisibility(View.VISIBLE);
		//TextViewのスクロール途中のOffset値をクリアする
		ScrollView sv = m_lLog.findViewWithTag(TAG_LOG_SCROLL);
		sv.scrollTo(0, 0);
		//フリングを解除する
		sv.fling(0);
	}

	@Override
	public void switchMode(boolean isSelectMode, boolean isSelectAll) {
		if (isSelectMode) {
			m_fTitleBar.findViewWithTag(TAG_MENU).setVisibility(View.GONE);
			if (isSelectAll) {
				m_fTitleBar.findViewWithTag(TAG_SELECT_ALL).setVisibility(View.GONE);
				m_fTitleBar.findViewWithTag(TAG_RELEASE).setVisibility(View.VISIBLE);
			} else {
				m_fTitleBar.findViewWithTag(TAG_SELECT_ALL).setVisibility(View.VISIBLE);
				m_fTitleBar.findViewWithTag(TAG_RELEASE).setVisibility(View.GONE);
			}

			m_lToolBar.setVisibility(View.VISIBLE);

		} else {
			m_fTitleBar.findViewWithTag(TAG_MENU).setVisibility(View.VISIBLE);
			m_fTitleBar.findViewWithTag(TAG_SELECT_ALL).setVisibility(View.GONE);
			m_fTitleBar.findViewWithTag(TAG_RELEASE).setVisibility(View.GONE);

			m_lToolBar.setVisibility(View.GONE);

		}
	}

	@Override
	public String getDisplayLogData() {
		// Returns whatever switchDisplayLogFile last put in the log text view.
		return ((TextView) m_lLog.findViewWithTag(TAG_LOG)).getText().toString();
	}

	@Override
	public String getDisplayLogFileName() {
		// In list mode this returns the list title string, not a file name.
		return ((TextView) m_fTitleBar.findViewWithTag(TAG_TITLE)).getText().toString();
	}

	@Override
	public void switchMenuVisibility(boolean isVisible) {
		// Sets the menu button on its own; a later switchMode call sets it again.
		m_fTitleBar.findViewWithTag(TAG_MENU).setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showMenuItems() {
		m_pm.show();
	}

	// ListViewのデータ格納用
	private class LogListItems {
		int m_position;
		String m_name;
		String m_size;
		boolean m_display;
		boolean m_check;
	}

	// ListViewのデータ対応＆ViewPager初期化用Adapter定義
	public class LogListAdapter extends ArrayAdapter<LogListItems> {

		private static final float BTN_WIDTH_DP = 72f;
		private LayoutInflater m_inflater;

		//ListViewのスワイプ状態
		private boolean m_isSwipeEnable;

		private LogListAdapter(Context c, int id) {
			super(c, id);
			m_inflater = LayoutInflater.from(c);

			//初期値はtrue
			m_isSwipeEnable = true;
		}

		// データを追加する
		public void addData(String name, String size, boolean display, boolean check) {
			LogListItems listItems = new LogListItems();
			listItems.m_name = name;
			listItems.m_size = size;
			listItems.m_display = display;
			listItems.m_check = check;
			add(listItems);
			notifyDataSetChanged();

		}

		// データを変更する
		public void updateData(boolean display, boolean check, int position) {
			// position must be a valid index, since getItem on an ArrayAdapter throws otherwise.
			LogListItems listItems = getItem(position);
			listItems.m_display = display;
			listItems.m_check = check;
			notifyDataSetChanged();

			// Always forces selection mode; e.g. with 4 rows and 2 checked, 4 != 2, so select-all
			// is shown rather than release.
			switchMode(true, getCount() == getSelectFileNameList().size());
		}

		// 選択された項目のファイル名を返す
		public ArrayList<String> getSelectFileNameList() {
			// Walks every item in adapter order; an empty adapter gives an empty list.
			ArrayList<String> arrayList = new ArrayList<>();

			LogListItems listItems;
			for (int i = 0; i < getCount(); i++) {
				listItems = getItem(i);
				if (listItems != null && listItems.m_check) {
					arrayList.add(listItems.m_name);
				}
			}
			return arrayList;
		}

		//すべて選択されているどうかを判定
		public boolean isSelectAll() {
			// With no items this gives 0 == 0 and so returns true.
			return getCount() == getSelectFileNameList().size();
		}

		//スワイプ状態を外部からセットする
		public void setSwipeEnable(boolean isSwipeEnable) {
			m_isSwipeEnable = isSwipeEnable;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated without a parent only when no recycled view is offered.
				convertView = m_inflater.inflate(R.layout.log_list_row, null);

			}

			//Viewの取得&Swipe状態のセット
			HoldableViewPager mViewPager = convertView.findViewById(R.id.viewpager);
			mViewPager.setSwipeHold(m_isSwipeEnable);

			// データを順番に格納
			final LogListItems listItems = getItem(position);
			if (listItems != null) {
				mViewPager.setBackgroundColor(getColorCode(listItems.m_check ? R.color.grey300 : R.color.grey200));
				// Storing the current position keeps the page listeners, which read m_items,
				// reporting the right row after recycling.
				listItems.m_position = position;
			}

			// The pages sit parentWidth plus this margin, that is 308 px, apart; for a 1080 px
			// parent the margin is -772, so page 1 starts 308 px across.
			mViewPager.setPageMargin(-(parent.getWidth() - 308));
			// A new pager adapter is made on every call, so a recycled row always shows the
			// current item's data.
			LogListPagerAdapter mViewPagerAdapter = new LogListPagerAdapter(m_context, listItems);
			mViewPager.setAdapter(mViewPagerAdapter);

			return convertView;
		}
	}

	// ViewPagerのAdapter
	private class LogListPagerAdapter extends PagerAdapter {
		private static final int PAGE_NUM = 2;
		private LayoutInflater m_inflater;
		private LogListItems m_items;

		LogListPagerAdapter(Context c, LogListItems logListItems) {
			m_inflater = LayoutInflater.from(c);
			m_items = logListItems;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v;
			if (position == 0) {
				// Pageごとにレイアウトを分ける
				LinearLayout l = (LinearLayout) m_inflater.inflate(R.layout.log_list_normal, null);
				// チェックボックスに表示するログファイル名をセットする
				final CheckBox checkBox = l.findViewById(R.id.log_file_check);
				checkBox.setChecked(m_items.m_check);
				// Passes the stored m_check, not isChecked, so the controller gets the state from
				// before the tap, just as a tap on the row gives it.
				checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> m_controller.onItemClick(m_items.m_position, m_items.m_name, m_items.m_check));
				// The checkbox shows only when the item's m_display is set.
				checkBox.setVisibility(m_items.m_display ? View.VISIBLE : View.GONE);

				// ログファイル名をセットする
				((TextView) l.findViewById(R.id.log_file_name)).setText(m_items.m_name);
				// ログファイルサイズをセットする
				((TextView) l.findViewById(R.id.log_file_size)).setText(m_items.m_size);

				v = l;
			} else {
				// Pageごとにレイアウトを分ける
				LinearLayout l = (LinearLayout) m_inflater.inflate(R.layout.log_list_delete, null);
				Button b = l.findViewById(R.id.log_file_delete);
				b.setOnClickListener(view -> {
					showDeleteLogFileDialog(m_items.m_name);
				});
				v = l;
			}

			// A tap on either page reports the same row, name and check state as a checkbox
			// change.
			v.setOnClickListener(view -> m_controller.onItemClick(m_items.m_position, m_items.m_name, m_items.m_check));

			v.setOnLongClickListener(view -> {
				m_controller.onItemLongClick(m_items.m_position, m_items.m_check);
				// Returning true consumes the long press, so a normal click does not also fire.
				return true;
			});

			// The view is added to the container and also returned as the page key;
			// isViewFromObject matches the two with equals.
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added, since that view is also the page
			// key.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public int getCount() {
			// Two pages: the normal row and the delete page.
			return PAGE_NUM;
		}
	}
}
