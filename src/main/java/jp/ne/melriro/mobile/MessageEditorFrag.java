/*
 * Builds a screen for writing a message to one destination, laying out a title bar with back and
 * send buttons, a "To." label and a scrolling text editor entirely in code. The destination id and
 * name come through fragment arguments set by setBundleData and are read in onCreate, before
 * onCreateView puts the name in the label. Each edit passes through InputLengthFilter, which can
 * reject it, and then afterTextChanged, which turns the send button on or off and resizes the
 * editor. Pressing send builds a header-style text block and hands it to m_maInterface if the
 * destination id appears in the activity's client list.
 */
package jp.ne.melriro.mobile;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.presentation.fragment.BaseFragment;

/**
 * メッセージエディタ クラス
 * 宛先指定のメッセージ編集入力画面のクラス
 */
public class MessageEditorFrag extends BaseFragment
							   implements View.OnClickListener, TextWatcher {

	// Button生成時の識別ID
	private static final int BACK_BTN = 1;
	/**
	 * These values are stored as view tags on the title bar buttons and parsed back in onClick to
	 * decide which action to run.
	 */
	private static final int SEND_BTN = 2;

	/**
	 * The send button is kept as a field so afterTextChanged can switch its clickability and
	 * colour as the text changes.
	 */
	private Button m_btSend;
	private ScrollView m_svEditor;
	private EditText m_etEditor;
	private String m_targetId = "";
	private String m_targetName = "";

	/**
	 * Fragmentに渡すデータをセットする
	 * @param dest メッセージの宛先ID
	 * @param name メッセージの宛先名
	 */
	public void setBundleData(String dest, String name){
		// A fresh bundle is used only when the fragment has no arguments yet; otherwise the
		// existing bundle is updated in place, so other keys already stored in it are kept.
		Bundle bundle = new Bundle();

		boolean hasArguments = true;
		//既存のArgumentsがあればそれにデータを追加する
		if(getArguments() != null) bundle = getArguments();
		else hasArguments = false;

		bundle.putString("targetId", dest);
		bundle.putString("targetName", name);
		// setArguments is needed only for the new bundle, because changes to the existing one are
		// already visible through getArguments.
		if (!hasArguments) setArguments(bundle);

		return;
	}

	/**
	 * Fragmentに渡されたデータを読み込む
	 * @param bundle Fragmentに渡されたデータ
	 */
	@Override
	protected void loadBundleData(Bundle bundle){
		// A missing key makes getString return null, which replaces the empty-string defaults of
		// the fields.
		m_targetId = bundle.getString("targetId");
		m_targetName = bundle.getString("targetName");
		return;
	}

	/**
	 * onCreate
	 */
	@Override
   	public void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);

   		//前回の画面からデータを引き継ぐ
		if(savedInstanceState != null){
			// Saved instance state takes precedence over the original arguments when both exist.
			loadBundleData(savedInstanceState);
		}else if(getArguments() != null){
			loadBundleData(getArguments());
		}

   		return;
   	}

	/**
	 * onCreateView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	   	View v = inflater.inflate(R.layout.fragment_base, container, false);

	   	//BaseFragmentのレイアウト設定
		LinearLayout linear_base = (LinearLayout) v.findViewById(R.id.frag_base_linear);
		linear_base.setOrientation(LinearLayout.VERTICAL);
		linear_base.setLayoutParams(new LinearLayout.LayoutParams
												(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		//タイトルバーの設定
		LinearLayout linear_tb = new LinearLayout(m_context);
		linear_tb.setOrientation(LinearLayout.HORIZONTAL);
		linear_tb.setPadding(getPixel(R.dimen.padding_s), 0, getPixel(R.dimen.padding_s), 0);
		linear_tb.setGravity(Gravity.CENTER_VERTICAL);
		linear_tb.setBackgroundColor(getColorCode(R.color.title_bar));
		linear_tb.setLayoutParams(new LinearLayout.LayoutParams
							(LayoutParams.MATCH_PARENT, getPixel(R.dimen.title_bar_height)));
		linear_base.addView(linear_tb);
		// The title bar holds, left to right, the back image button, a title that takes all
		// remaining width through its weight of 1, and the send button.
		ImageButton img_btn_back = makeNavBarImgBtn(R.drawable.back, BACK_BTN);
		TextView tv_title = new TextView(m_context);
		tv_title.setText(R.string.message_title_edit);
		tv_title.setTextColor(getColorCode(R.color.white));
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
		tv_title.setGravity(Gravity.CENTER_VERTICAL);
		tv_title.setPadding(getPixel(R.dimen.padding_m), 0, 0, 0);
		tv_title.setLayoutParams(new LinearLayout.LayoutParams
										(0, LayoutParams.MATCH_PARENT, 1.0f));

		m_btSend = makeNavBarBtn(R.string.btn_send, SEND_BTN);
		// The send button starts greyed out and not clickable, because the editor is empty until
		// afterTextChanged sees non-blank text.
		m_btSend.setTextColor(getColorCode(R.color.btn_text_dis));
		m_btSend.setClickable(false);

		linear_tb.addView(img_btn_back);
		linear_tb.addView(tv_title);
		linear_tb.addView(m_btSend);

		//宛先指定ラベルの設定
		TextView tv_label = new TextView(m_context);
		// The label reads "To." followed by the destination name loaded in onCreate, so
		// setBundleData must run before this view is built.
		tv_label.setText(String.format("%s%s", "To.", m_targetName));
		tv_label.setTextColor(getColorCode(R.color.basic_text));
		tv_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
		tv_label.setGravity(Gravity.CENTER_VERTICAL);
		tv_label.setBackgroundColor(getColorCode(R.color.app_base));
		tv_label.setLayoutParams(new LinearLayout.LayoutParams
							(LayoutParams.MATCH_PARENT, getPixel(R.dimen.title_bar_height)));
		linear_base.addView(tv_label);

		//スクロールViewの設定
		m_svEditor = new ScrollView(m_context);
		// Fill-viewport lets the inner layout and the editor stretch to the ScrollView's full
		// height even when the text is short.
		m_svEditor.setFillViewport(true);
		m_svEditor.setBackgroundColor(getColorCode(R.color.app_base));
		m_svEditor.setLayoutParams(new LinearLayout.LayoutParams
									(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		linear_base.addView(m_svEditor);

		LinearLayout linear_editor = new LinearLayout(m_context);
		linear_editor.setOrientation(LinearLayout.VERTICAL);
		linear_editor.setLayoutParams(new LinearLayout.LayoutParams
				(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		m_svEditor.addView(linear_editor);

		//ScrollView内にEditTextを配置
		m_etEditor = new AppCompatEditText(m_context);
		m_etEditor.setGravity(Gravity.TOP);
		m_etEditor.addTextChangedListener(this);
		// Every insertion or replacement is checked by InputLengthFilter before it reaches the
		// text.
		m_etEditor.setFilters(new InputFilter[]{new InputLengthFilter()});
		m_etEditor.setHorizontallyScrolling(false);
		m_etEditor.setLayoutParams(new LinearLayout.LayoutParams
				(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		m_etEditor.setFocusable(true);
		linear_editor.addView(m_etEditor);

		return v;
	}

	/**
	 * onResume
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Focus is requested before the keyboard is shown, so the keyboard opens for the editor.
		m_etEditor.requestFocus();
		if (m_maInterface != null) m_maInterface.showKeyBoard(m_etEditor);
		return;
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// The keyboard opened in onResume is hidden when this view is torn down.
		if (m_maInterface != null) m_maInterface.hideKeyBoard(m_etEditor);
		return;
	}

	/**
	 * 宛先IDを取得する
	 * @return 宛先ID
	 */
	protected String getTargetId(){
		return m_targetId;
	}

	/**
	 * NavigationBarに配置するButtonを作成する
	 * @param strId 作成するButtonのテキスト
	 * @param type 作成するButtonの識別ID
	 * @return 作成したButton
	 */
	private Button makeNavBarBtn(int strId, int type){
		Button bt = new Button(m_context);
		bt.setText(strId);
		bt.setTag(type);
		// On tablets the button gets a fixed width of one tenth of MainActivity.s_width in
		// landscape or s_height in portrait; elsewhere it wraps its text with a minimum of two
		// fifteenths, so an s_width of 1500 in landscape gives a minimum of 200 pixels.
		if(AppModule.isTablet()){
			if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				bt.setLayoutParams(new LinearLayout.LayoutParams(MainActivity.s_width/10, LayoutParams.MATCH_PARENT));
			}else{
				bt.setLayoutParams(new LinearLayout.LayoutParams(MainActivity.s_height/10, LayoutParams.MATCH_PARENT));
			}
		}else{
			bt.setLayoutParams(new LinearLayout.LayoutParams
					(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				bt.setMinWidth((MainActivity.s_width*2)/15);
			}else{
				bt.setMinWidth((MainActivity.s_height*2)/15);
			}
		}
		bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
		bt.setTextColor(Color.WHITE);
		bt.setBackgroundColor(Color.TRANSPARENT);
		bt.setOnClickListener(this);
		return bt;
	}

	/**
	 * タイトルバーの画像・ボタンを生成
	 * @param drawableId 生成する画像のID
	 * @param type 生成するボタンのID
	 * @return 生成したボタン
	 */
	private ImageButton makeNavBarImgBtn(int drawableId, int type) {
		ImageButton imgBt = new ImageButton(m_context);
		imgBt.setImageResource(drawableId);
		// The tag is stored as a String here but as an Integer in makeNavBarBtn; onClick converts
		// both with toString before parsing, so either form works.
		imgBt.setTag(Integer.toString(type));
		imgBt.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imgBt.setBackgroundColor(Color.TRANSPARENT);
		imgBt.setLayoutParams(new LinearLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		imgBt.setPadding(getPixel(R.dimen.padding_ss), getPixel(R.dimen.padding_m), getPixel(R.dimen.padding_ss), getPixel(R.dimen.padding_m));
		imgBt.setOnClickListener(this);
		return imgBt;
	}

	/**
	 * 宛先に対してメッセージ送信を行う
	 * 接続先リストに宛先IDが存在する場合のみ送信する
	 */
	private void sendMessage(){
		MainActivity a = (MainActivity)getActivity();
		// Without the activity, its client list or the interface, nothing is sent, logged or
		// shown.
		if(a == null || a.m_clientList == null || m_maInterface == null) return;

		String sour = s_infoAccessor.getUserInfo().getUserName();
		String dest = m_targetId;
		String message = m_etEditor.getText().toString();

		//送信データを組み立てる
		String send_mes = "Type: MESSAGE\r\n"
							+ "UserID: " + dest + "\r\n"
							+ "SrceUserName: " + sour + "\r\n"
							+ "Message: " + message + "\r\n\r\n";

		//接続先リストから宛先を探す
		for(int i = 0; i < a.m_clientList.size(); i++){
			// Only the first matching client triggers a send; after that the popup closes, a level
			// 2 log entry is written and both target fields are cleared.
			if(a.m_clientList.get(i).m_userId.equals(dest)){
				m_maInterface.sendMessage(send_mes);
				m_maInterface.hidePopupWindow(true);

				String logstr = getString(R.string.log_msg_sent_message, dest);
				LogFileManager.writeLogFile(2, logstr, false);
				m_targetId = null;
				m_targetName = null;
				return;
			}
		}

		//リスト内に宛先なし
		LogFileManager.writeLogFile(0, getString(R.string.log_destination_user_no_exist, dest), false);
		if(m_maInterface != null){
            m_maInterface.hideKeyBoard(m_etEditor);
			m_maInterface.dispToast(getString(R.string.message_err_not_found_user), 0, 0);
		}
		return;
	}

	/**
	  * クリックされたボタンに応じた処理を行う
	  * @param view クリックされたView
	  */
	@Override
	public void onClick(View view) {
		// The tag must hold a number in text form, or parseInt throws; unknown numbers fall
		// through to the empty default.
		int clicked = Integer.parseInt(view.getTag().toString());
		switch (clicked) {
	    	case BACK_BTN:
	    		if (m_maInterface != null) m_maInterface.hidePopupWindow(true);
	    		break;
	    	case SEND_BTN:
	    		sendMessage();
	    		break;
	    	default:
		}
	}

	/**
	 * エディットテキストに入力された文字列が変化した後の動作
	 * @param editableText 変化した文字列
	 */
	@Override
	public void afterTextChanged(Editable editableText) {
		// Changes while the fragment is not visible, such as text restored before it is shown,
		// leave the button state and editor size unchanged.
		if (!isVisible()) return;

		String inputStr = editableText.toString();
		// Full-width spaces are turned into ASCII spaces before trimming, so text made only of
		// spaces of either width counts as empty.
		inputStr = inputStr.replace("　", " ");
		inputStr = inputStr.trim();
		if("".equals(inputStr)){
			m_btSend.setClickable(false);
			m_btSend.setTextColor(getColorCode(R.color.text_grey_out));
		}
		else{
			m_btSend.setClickable(true);
			m_btSend.setTextColor(Color.WHITE);
		}
		//エディットテキストの高さを合わせる
		if (m_etEditor.getLineCount() * m_etEditor.getLineHeight() < m_svEditor.getHeight()) {
			m_etEditor.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else {
			m_etEditor.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	/**
	 * メッセージ入力文字数の制御を行うクラス
	 * 入力制限ルールは下記の通り。
	 * 1. 改行1つを2文字として数えた総文字数の4倍が1024未満であること
	 * 2. 総文字数が512文字以内であること
	 */
	private class InputLengthFilter implements InputFilter {

		/**
		 * Returning null accepts the edit unchanged, while returning an empty string discards the
		 * whole inserted text rather than cutting it down.
		 */
		public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
			//ソースとターゲットを結合する
			String strAdd = src.subSequence(start, end).toString();
			// The check runs on the text as it would look after the edit: the part before dstart,
			// the new text, then the part after dend.
			String strTotal = dst.subSequence(0, dstart).toString() + strAdd + dst.subSequence(dend, dst.length()).toString();

			//制御文字分も考慮して総文字数をカウント
			int totalSize = 0;
			int totalCrCount = 0;
			int currentIndex = 0;
			// Each newline adds 2 on top of the one it already counts in length, so a newline
			// weighs 3 in total.
			while(strTotal.indexOf("\n", currentIndex) > -1){
				totalCrCount = totalCrCount + 2;
				currentIndex = strTotal.indexOf("\n", currentIndex) + 1;
			}
			//1. 改行を含めた総文字数の4倍が1024未満
			//2. 総文字数が512文字以内
			totalSize = strTotal.length() + totalCrCount;
			totalSize = totalSize * 4;
			// The first test amounts to length plus twice the newlines being under 256: 250
			// characters with 2 newlines give 254 × 4 = 1016 and are accepted, while 300
			// characters give at least 1200 and are rejected.
			if(totalSize < 1024 && strTotal.length() <= 512){
				return null;
			}
			return "";
		}
	}

}
