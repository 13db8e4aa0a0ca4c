/*
 * Builds the connection-settings screen in code. It has a title bar with a settings button and one
 * cell per service, where the entry cell appears only when the ENTRY flag is set. Below these are
 * a server URL editor with a saved-URL list button and a clear icon, and an OK button, all beneath
 * a touch-blocking overlay that holds a progress bar. Each click is reduced to its view tag and
 * forwarded to ConnectionSetController, which changes the screen back through FragmentInterface
 * methods such as switchSelectService, updateTextUrl and the dialog methods. The fields m_etUrl,
 * m_ibUrlList and m_ivClear are shared by the builders, listeners and controller-driven methods,
 * so onCreate and onCreateView must run before the controller drives the view.
 */
package jp.ne.melriro.presentation.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.MainActivity;
import jp.ne.melriro.mobile.R;
import jp.ne.melriro.presentation.controller.ActivityControllerInterface;
import jp.ne.melriro.presentation.controller.ConnectionSetController;

/**
 * Acts as both the controller's view interface and the single click listener for every tagged
 * control; clicks are told apart only by their tag strings.
 */
public class ConnectionSetFrag extends BaseFragment<ConnectionSetController> implements ConnectionSetController.FragmentInterface, View.OnClickListener {
    private final static String TAG						= "ConnectionSetFrag";

	// view tag.
	public final static String TAG_CELL_ASP			= "cell_asp";
	/**
	 * Service cell tags double as click identifiers passed to the controller, while the check tags
	 * are used only to find each cell's check icon in switchSelectService.
	 */
	public final static String TAG_CELL_ENTRY		= "cell_entry";
	public final static String TAG_CELL_INTRA		= "cell_intra";
	public final static String TAG_CHECK_ASP 		= "check_asp";
	public final static String TAG_CHECK_ENTRY 		= "check_entry";
	public final static String TAG_CHECK_INTRA 		= "check_intra";
	/**
	 * Button tags; onClick hides the keyboard before forwarding for set and ok, while list and
	 * clear are forwarded directly.
	 */
	public final static String TAG_BTN_SET 			= "set";
	public final static String TAG_BTN_LIST 		= "list";
	public final static String TAG_BTN_OK			= "ok";
	public final static String TAG_BTN_CLEAR		= "clear";

	/*
	 * view parameter.
	 */
	private EditText m_etUrl				= null;
	private ImageButton m_ibUrlList			= null;
	private ImageView m_ivClear				= null;

	/**
	 * Counts calls to onSecretModeClick; because the test is m_count++ >= 5, values 0 to 4 fail,
	 * so the dialog opens on the sixth call and the count then returns to 0.
	 */
	private int m_count						= 0;

	public ConnectionSetFrag(){
		super();
		// The controller is created with this fragment as its callback target, so it exists before
		// any lifecycle method runs.
		m_controller = new ConnectionSetController(this);
	}

	@Override
	public void setActivityControllerInterface(ActivityControllerInterface aci) {
		m_controller.setActivityControllerInterface(aci);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Placeholder views so the fields are non-null from creation; m_etUrl and m_ibUrlList are
		// replaced while the view is built, but m_ivClear is this same instance, later configured
		// and added in makeEditorCell.
		m_etUrl = new EditText(m_context);
		m_ibUrlList = new ImageButton(m_context);
		m_ivClear = new ImageView(m_context);

		// The URL list adapter is handed to the controller here, once per fragment instance,
		// rather than on each view creation.
		m_controller.setUrlListAdapter(new UrlListAdapter(m_context, R.layout.list_url));
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

		// Listeners pointing at this fragment are detached before the view references are dropped.
		m_ivClear.setOnClickListener(null);
		m_ibUrlList.setOnClickListener(null);
		m_etUrl = null;
		m_ibUrlList = null;
		m_ivClear = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The inflated fragment_base is only a shell; every control below is created
		// programmatically inside its frag_base_linear layout.
		View view = inflater.inflate(R.layout.fragment_base, container, false);
		
		LinearLayout rootLayout = (LinearLayout) view.findViewById(R.id.frag_base_linear);
		rootLayout.setBackgroundColor(getColorCode(R.color.grey200));
		// m_orientation must be set before makeOkBtn runs further down, since the OK button's size
		// is chosen from it.
		m_orientation = getResources().getConfiguration().orientation;

		// A FrameLayout is used so the modeless overlay added last can stack on top of the whole
		// form.
		FrameLayout rootFrame = new FrameLayout(m_context);
		rootFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		rootLayout.addView(rootFrame);

		LinearLayout baseLayout = new LinearLayout(m_context);
		baseLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		rootFrame.addView(baseLayout);

		// addTitle.
		baseLayout.addView(makeTitleBar());

		ScrollView scroll = new ScrollView(m_context);
		scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// On finger lift anywhere in the scroll area the keyboard is hidden if the URL editor has
		// focus; returning false leaves scrolling and child touches unaffected.
		scroll.setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_UP && m_etUrl.hasFocus()) {
				m_controller.onHideKeyBoard(m_etUrl);
			}
			return false;
		});
		baseLayout.addView(scroll);

		LinearLayout innerLayout = new LinearLayout(m_context);
		innerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		innerLayout.setPadding(getPixel(R.dimen.padding_l), getPixel(R.dimen.padding_l), getPixel(R.dimen.padding_l), getPixel(R.dimen.padding_l));
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(innerLayout);

		innerLayout.addView(makeServiceSection());
		innerLayout.addView(makeServiceCell(getString(R.string.connect_asp), TAG_CELL_ASP, TAG_CHECK_ASP));
		innerLayout.addView(makePartition());
		// The entry cell and its partition exist only when the ENTRY flag is true, so lookups of
		// TAG_CHECK_ENTRY elsewhere depend on the same flag.
		if (AppModule.getBool(R.bool.ENTRY)) {
			innerLayout.addView(makeServiceCell(getString(R.string.connect_entry), TAG_CELL_ENTRY, TAG_CHECK_ENTRY));
			innerLayout.addView(makePartition());
		}
		innerLayout.addView(makeServiceCell(getString(R.string.connect_intra), TAG_CELL_INTRA, TAG_CHECK_INTRA));
		innerLayout.addView(makePartition());

		innerLayout.addView(makeUrlSection());
		innerLayout.addView(makeEditorCell());
		innerLayout.addView(makeOkBtn());

		LinearLayout mless = makeModelessView();
		// The overlay consumes every touch by returning true, so while it covers the form nothing
		// underneath can be tapped.
		mless.setOnTouchListener((v, event) -> true);
		rootFrame.addView(mless);

		mless.addView(makeProgressBar());

		return view;
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		// Resizing happens only when the orientation actually differs from the stored value, so
		// other configuration changes leave the OK button untouched.
		if (m_orientation != newConfig.orientation) {
			m_orientation = newConfig.orientation;

			// Assumes the fragment's root view is a LinearLayout; if the view is gone the stored
			// orientation is still updated.
			LinearLayout root = (LinearLayout) this.getView();
			if (root != null) {
				Button btn = root.findViewWithTag(ConnectionSetFrag.TAG_BTN_OK);
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// For example, with s_width 1080 the button becomes 540 wide and 90 high on a
					// tablet (1080/12) or 135 high otherwise (1080/8).
					btn.setLayoutParams(new LinearLayout.LayoutParams(MainActivity.s_width / 2, AppModule.isTablet() ? MainActivity.s_width / 12 : MainActivity.s_width / 8));

				} else {
					btn.setLayoutParams(new LinearLayout.LayoutParams(MainActivity.s_height / 2, AppModule.isTablet() ? MainActivity.s_height / 12 : MainActivity.s_height / 8));
				}
			}
		}

		super.onConfigurationChanged(newConfig);
    }

	@Override
	public void onClick(View v) {
		// Every view registered with this listener is given a tag, and that tag string is the only
		// thing passed on to the controller.
		String tag = v.getTag().toString();
		// These taps clear the editor's focus and dismiss the keyboard first, so the controller
		// acts with the keyboard closed.
		if (TAG_BTN_SET.equals(tag) || TAG_CELL_ASP.equals(tag) || TAG_BTN_OK.equals(tag)) {
			m_etUrl.clearFocus();
			m_controller.onHideKeyBoard(m_etUrl);
		}
		m_controller.onClick(tag);
	}

	private FrameLayout makeTitleBar() {
		FrameLayout layout = new FrameLayout(m_context);
		// The bar's height comes from title_bar_height; the title fills it and the settings button
		// is overlaid in the same frame.
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPixel(R.dimen.title_bar_height)));
		layout.setBackgroundColor(getColorCode(R.color.title_bar));

		TextView title = new TextView(m_context);
		title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		title.setGravity(Gravity.CENTER);
		title.setText(R.string.connect_setting);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
		title.setTextColor(Color.WHITE);
		setSecretMode(title);
		layout.addView(title);

		// makeSetBtn's layout spans the whole bar with END gravity, placing the settings icon at
		// the trailing edge over the centered title.
		layout.addView(makeSetBtn());

		return layout;
	}

	private TextView makeServiceSection() {
		TextView sectionLabel = new TextView(getContext());
		sectionLabel.setText(getString(R.string.connect_service));
		sectionLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		sectionLabel.setPadding(getPixel(R.dimen.padding_ss), getPixel(R.dimen.padding_ss), getPixel(R.dimen.padding_ss), getPixel(R.dimen.padding_ss));
		sectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixel(R.dimen.font_size_SS));
		sectionLabel.setTextColor(getColorCode(R.color.grey500));
		return sectionLabel;
	}

	/**
	 * Builds one selectable service row: a weighted label that fills the spare width and a
	 * trailing check icon tagged with checkTag, whose visibility switchSelectService toggles.
	 */
	private LinearLayout makeServiceCell(String label, String tag, String checkTag) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPixel(R.dimen.tool_bar_height)));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundResource(R.drawable.background_cell);
		// The row's tag identifies which service was tapped when onClick forwards it to the
		// controller.
		layout.setTag(tag);
		layout.setClickable(true);
		layout.setFocusable(true);
		layout.setOnClickListener(this);

		TextView tvCell = new TextView(m_context);
		tvCell.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		tvCell.setPadding(getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_s));
		tvCell.setGravity(Gravity.CENTER_VERTICAL);
		tvCell.setText(label);
		tvCell.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixel(R.dimen.font_size_S));
		tvCell.setTextColor(getColorCode(R.color.basic_text));
		layout.addView(tvCell);

		ImageView ivCheck = new ImageView(m_context);
		ivCheck.setImageResource(R.drawable.ic_check);
		ivCheck.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ivCheck.setPadding(getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_s));
		ivCheck.setTag(checkTag);
		layout.addView(ivCheck);

		return layout;
	}

	private LinearLayout makeUrlSection() {
		LinearLayout section = new LinearLayout(m_context);
		section.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		section.setPadding(0, getPixel(R.dimen.padding_xl), 0, 0);
		section.setOrientation(LinearLayout.HORIZONTAL);

		TextView sectionTitle = new TextView(m_context);
		sectionTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		sectionTitle.setPadding(getPixel(R.dimen.padding_ss), getPixel(R.dimen.padding_ss), getPixel(R.dimen.padding_ss), getPixel(R.dimen.padding_ss));
		sectionTitle.setText(getString(R.string.connect_server_url));
		sectionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixel(R.dimen.font_size_SS));
		sectionTitle.setTextColor(getColorCode(R.color.grey500));
		section.addView(sectionTitle);

		// The list button replaces the placeholder field so switchSelectService can show or hide
		// this exact instance.
		m_ibUrlList = makeUrlListBtn();
		section.addView(m_ibUrlList);
		return section;
	}

	private LinearLayout makeEditorCell() {
		LinearLayout layout = new LinearLayout(m_context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setGravity(Gravity.CENTER_VERTICAL);

		// The editor subclasses AppCompatEditText to intercept the back key and to recolor text
		// whenever setText is called.
		m_etUrl = new AppCompatEditText(m_context) {
			@Override
			public boolean dispatchKeyEventPreIme(KeyEvent event) {
				// Pre-IME dispatch sees the back key release before the keyboard handles it, so
				// the keyboard is hidden and focus cleared; the event is still passed to super.
				if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					m_controller.onHideKeyBoard(m_etUrl);
					m_etUrl.clearFocus();
				}
				return super.dispatchKeyEventPreIme(event);
			}

			@Override
			public void setText(CharSequence text, BufferType type) {
				super.setText(text, type);

				// Text equal to the preset URL string, or to the entry URL string when ENTRY is
				// set, is shown in the unusual color; any other text gets the basic text color.
				if (text.equals(getString(R.string.url_set_preset_url))) {
					setTextColor(getColorCode(R.color.text_unusual));
				} else if (AppModule.getBool(R.bool.ENTRY) && text.equals(getString(R.string.url_set_entry_url))) {
					setTextColor(getColorCode(R.color.text_unusual));
				} else {
					setTextColor(getColorCode(R.color.basic_text));
				}
			}
		};
		m_etUrl.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon tracks the editor content: invisible when the text is empty,
				// visible otherwise.
				if (TextUtils.isEmpty(s.toString())) {
					m_ivClear.setVisibility(View.INVISIBLE);
				} else {
					m_ivClear.setVisibility(View.VISIBLE);
				}
			}
		});
		m_etUrl.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		m_etUrl.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixel(R.dimen.font_size_S));
		m_etUrl.setPadding(0, getPixel(R.dimen.padding_s), 0, getPixel(R.dimen.padding_s));
		m_etUrl.setHint(R.string.url_set_hint);
		// The URI variation gives a keyboard suited to typing a server address.
		m_etUrl.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		layout.addView(m_etUrl);

		// Configures the m_ivClear instance created in onCreate, not a new view; its tag makes
		// onClick forward clear to the controller.
		m_ivClear.setLayoutParams(new LinearLayout.LayoutParams(getPixel(R.dimen.icon_size_s), getPixel(R.dimen.icon_size_s)));
		m_ivClear.setImageResource(R.drawable.close);
		m_ivClear.setBackgroundResource(R.drawable.background_button_clear);
		m_ivClear.setTag(TAG_BTN_CLEAR);
		m_ivClear.setClickable(true);
		m_ivClear.setFocusable(true);
		m_ivClear.setOnClickListener(this);
		layout.addView(m_ivClear);

		return layout;
	}

	private LinearLayout makeSetBtn() {
		LinearLayout btnLayout = new LinearLayout(m_context);
		btnLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		btnLayout.setOrientation(LinearLayout.VERTICAL);
		btnLayout.setGravity(Gravity.END);

		ImageButton ibSetBtn = new ImageButton(m_context);
		ibSetBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Vertical padding uses padding_m so the icon, scaled with CENTER_INSIDE, fits inside the
		// bar height.
		ibSetBtn.setPadding(getPixel(R.dimen.padding_ss), getPixel(R.dimen.padding_m), getPixel(R.dimen.padding_ss), getPixel(R.dimen.padding_m));
		ibSetBtn.setImageResource(R.drawable.setting);
		ibSetBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		ibSetBtn.setBackgroundColor(Color.TRANSPARENT);
		ibSetBtn.setTag(TAG_BTN_SET);
		ibSetBtn.setOnClickListener(this);
		btnLayout.addView(ibSetBtn);

		return btnLayout;
	}

	private ImageButton makeUrlListBtn() {
		ImageButton button = new ImageButton(m_context);
		button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		button.setImageResource(android.R.drawable.arrow_down_float);
		button.setBackgroundColor(Color.TRANSPARENT);
		// SRC_IN tints the system down-arrow drawable fully with the send_button color.
		button.setColorFilter(getColorCode(R.color.send_button), PorterDuff.Mode.SRC_IN);
		button.setTag(TAG_BTN_LIST);
		button.setOnClickListener(this);
		return button;
	}

	private LinearLayout makeOkBtn() {
		LinearLayout layout = new LinearLayout(m_context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setPadding(0, getPixel(R.dimen.padding_xl), 0, 0);
		layout.setGravity(Gravity.CENTER);

		Button btnOk = new Button(m_context);
		// Sized from m_orientation as captured in onCreateView: landscape uses s_height and
		// portrait uses s_width, at half that dimension wide and 1/12 (tablet) or 1/8 high.
		if (m_orientation == Configuration.ORIENTATION_LANDSCAPE) {
			btnOk.setLayoutParams(new LinearLayout.LayoutParams(MainActivity.s_height / 2, AppModule.isTablet() ? MainActivity.s_height / 12 : MainActivity.s_height / 8));
		} else {
			btnOk.setLayoutParams(new LinearLayout.LayoutParams(MainActivity.s_width / 2, AppModule.isTablet() ? MainActivity.s_width / 12 : MainActivity.s_width / 8));
		}
		btnOk.setGravity(Gravity.CENTER);
		btnOk.setText(getString(R.string.btn_ok));
		btnOk.setTag(TAG_BTN_OK);
		btnOk.setTextColor(Color.WHITE);
		btnOk.setBackgroundResource(R.drawable.background_button);
		btnOk.setOnClickListener(this);
		layout.addView(btnOk);

		return layout;
	}

	@Override
	public void switchSelectService(int id) {
		View currentView = this.getView();
		boolean isIntra = false;

		switch (id) {
			case 0: {
				// Check icons are updated only while a view exists, but the list button, clear
				// icon and editor fields are changed regardless.
				if (currentView != null) {
					currentView.findViewWithTag(TAG_CHECK_ASP).setVisibility(View.VISIBLE);

					if (AppModule.getBool(R.bool.ENTRY)) {
						currentView.findViewWithTag(TAG_CHECK_ENTRY).setVisibility(View.INVISIBLE);
					}

					currentView.findViewWithTag(TAG_CHECK_INTRA).setVisibility(View.INVISIBLE);
				}

				// For ASP and entry the URL list and clear icon are hidden; for intra the clear
				// icon is left to the TextWatcher.
				m_ibUrlList.setVisibility(View.INVISIBLE);
				m_ivClear.setVisibility(View.INVISIBLE);
				break;
			}
			case 1: {
				if (currentView != null) {
					currentView.findViewWithTag(TAG_CHECK_ASP).setVisibility(View.INVISIBLE);
					currentView.findViewWithTag(TAG_CHECK_ENTRY).setVisibility(View.VISIBLE);
					currentView.findViewWithTag(TAG_CHECK_INTRA).setVisibility(View.INVISIBLE);
				}

				m_ibUrlList.setVisibility(View.INVISIBLE);
				m_ivClear.setVisibility(View.INVISIBLE);
				break;
			}
			case 2: {
				if (currentView != null) {
					currentView.findViewWithTag(TAG_CHECK_ASP).setVisibility(View.INVISIBLE);

					if (AppModule.getBool(R.bool.ENTRY)) {
						currentView.findViewWithTag(TAG_CHECK_ENTRY).setVisibility(View.INVISIBLE);
					}

					currentView.findViewWithTag(TAG_CHECK_INTRA).setVisibility(View.VISIBLE);
				}

				m_ibUrlList.setVisibility(View.VISIBLE);
				isIntra = true;
				break;
			}
			default:
				return;
		}

		// Only the intra service makes the URL editor focusable and editable; the other services
		// lock it.
		m_etUrl.setFocusable(isIntra);
		m_etUrl.setEnabled(isIntra);
		m_etUrl.setFocusableInTouchMode(isIntra);
	}

	@Override
	public void updateTextUrl(String url) {
		// Goes through the overridden setText, so the color rule and the clear-icon watcher both
		// react to the new URL.
		m_etUrl.setText(url);
	}

	@Override
	public void showUrlListDialog(UrlListAdapter adapter) {
		// The layout holds the list and an empty-state label; setEmptyView below makes the list
		// show that label when the adapter has no items.
		LinearLayout layout = new LinearLayout(m_context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		ListView listView = new ListView(m_context);
		layout.addView(listView);

		TextView emptyView = new TextView(m_context);
		emptyView.setPadding(0, getPixel(R.dimen.padding_l), 0, getPixel(R.dimen.padding_l));
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText(getString(R.string.connect_set_no_saved_url));
		layout.addView(emptyView);

		// The dialog is created before the item listener is set so the listener can dismiss it; it
		// offers only a cancel button.
		final AlertDialog dialog = new AlertDialog.Builder(m_context)
				.setTitle(getString(R.string.save_url))
				.setView(layout)
				.setNegativeButton(R.string.btn_cancel, null)
				.create();

		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener((parent, view, position, id) -> {
			// The chosen URL is read from the row's url text view rather than from the adapter by
			// position.
			TextView urlText = (TextView) view.findViewById(R.id.url);
			m_controller.onSelectUrl(urlText.getText().toString());
			dialog.dismiss();
		});

		dialog.show();
	}

	@Override
	public void showDeleteUrlDialog(final int id) {
		// Not cancelable, so the user must choose OK or cancel; OK passes the row position
		// captured when the row was bound.
		AlertDialog dialog = new AlertDialog.Builder(m_context)
				.setMessage(getString(R.string.delete_save_url))
				.setCancelable(false)
				.setPositiveButton(R.string.btn_ok, (dialog1, which) -> m_controller.onClickUrlDeleteBtn(id))
				.setNegativeButton(R.string.btn_cancel, null)
				.create();
		dialog.show();
	}

	@Override
	public void showErrorDialog(String errMsg) {
		// The progress overlay is hidden first because it swallows every touch and would otherwise
		// sit over the form after the error.
		hideProgressBar();

		AlertDialog dialog = new AlertDialog.Builder(m_context)
				.setMessage(errMsg)
				.setCancelable(false)
				.setPositiveButton(R.string.btn_ok, null)
				.create();
		dialog.show();
	}

	@Override
	public void showProgressBar() {
		// Delegates to the base overload with the current root view, which may be null once the
		// view is destroyed.
		showProgressBar(getView());
	}

	@Override
	public void hideProgressBar() {
		hideProgressBar(getView());
	}

	// Offers preset server urls after repeated taps; not attached to any view.
	private void onSecretModeClick(View v) {
		// Post-increment compares the old count, so the dialog appears on the sixth call, after
		// which the counter resets.
		if (m_count++ >= 5) {
			CharSequence[] presetUrls = {"http://203.0.113.10/Main/l0", "http://203.0.113.20", "http://203.0.113.30", "https://demo.example", "http://203.0.113.10/test/"};

			AlertDialog dialog = new AlertDialog.Builder(m_context)
					.setCancelable(false)
					.setSingleChoiceItems(presetUrls, 0, (dialog1, which) -> {
							// A choice is applied only while the intra check icon is visible, i.e.
							// when intra is the selected service; the dialog closes either way.
							if (getView() != null && getView().findViewWithTag(TAG_CHECK_INTRA).getVisibility() == View.VISIBLE) {
								updateTextUrl(presetUrls[which].toString());
							}
							dialog1.dismiss();
						})
					.create();
			dialog.show();

			m_count = 0;
		}
	}

	private void setSecretMode(View view) {
	}

	/**
	 * urlリストアダプター.
	 */
	public class UrlListAdapter extends ArrayAdapter<String> {
		/**
		 * Cached once from the constructor's context and reused for every row.
		 */
		private LayoutInflater m_inflater;

		private UrlListAdapter(Context context, int resource) {
			super(context, resource);
			m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and only newly needed rows are inflated, without a parent.
			if (convertView == null) {
				convertView = m_inflater.inflate(R.layout.list_url, null);
			}

			TextView urlText = (TextView) convertView.findViewById(R.id.url);
			urlText.setText(getItem(position));

			LinearLayout button = (LinearLayout) convertView.findViewById(R.id.url_delete);
			// The delete listener is set again on every bind, so a recycled row always reports its
			// current position rather than the one it was first built for.
			button.setOnClickListener(v -> showDeleteUrlDialog(position));

			return convertView;
		}
	}
}
