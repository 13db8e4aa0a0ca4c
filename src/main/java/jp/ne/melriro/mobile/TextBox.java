/*
 * Shows the shared text-box message list kept in MainActivity.m_tbDataArray, with a toolbar below
 * it holding a font-size toggle, an input field and a send button. onCreateView builds every view,
 * restores a draft cached in the activity and applies the stored size preference. Send is enabled
 * only while the field holds non-blank text: m_isTextFilled tracks this through afterTextChanged
 * and the call-hold handlers, and changeBtnState applies it. Sending formats a header-style
 * message, hands it to m_maInterface and clears the field. onDestroyView caches unsent text
 * through m_maInterface so the next view can restore it.
 */
package jp.ne.melriro.mobile;

import android.content.Context;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.List;

import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.presentation.fragment.BaseFragment;

/**
*	テキストボックス(Fragment)
*/
public class TextBox extends BaseFragment implements View.OnClickListener, TextWatcher {
	
	//inner class
	private class InputLengthFilter implements InputFilter{
	
		 /**
		  * Checks the text as it would read after the edit. Returning null keeps the edit
		  * as typed, and returning "" drops the entire insertion rather than truncating it.
		  */
		 public CharSequence filter(CharSequence source,int start,int end,Spanned dest,int dstart,int dend){	
		 	//編集後の文字列
		 	String edittext = dest.subSequence(0, dstart).toString() + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()).toString();
		 	
		 	//改行数カウント
		 	int newLineCount = 0;
		 	// Each pass finds the next "\n" and restarts the search just after it, so every
		 	// newline adds 2. For example, "a\nb\nc" adds 4.
		 	for( int index = 0; edittext.indexOf( "\n", index ) > -1; index = edittext.indexOf( "\n", index )+1){
		 		//改行は2バイト換算で処理
		 		newLineCount += 2;
		 	}
		 	
		 	// Accepted only while (length + 2 per newline) * 4 stays below 1024. Example: 249
		 	// chars with 3 newlines gives (249+6)*4 = 1020, which is kept; 250 chars with 3
		 	// newlines gives 1024, which is refused.
		 	if((edittext.length() + newLineCount) * 4 < 1024 && edittext.length() <= 512){
		 		//文字数制限内
		 		return null;
		 	}else{
		 		return "";
		 	}
		}
	}

	/** 定数 **/
	private static final int SEND_BTN = 13;			//送信
	/**
	 * Applied through setMaxLines, so the input grows up to this many lines and then scrolls.
	 */
	private static final int EDIT_TEXT_MAX = 4;		//テキストボックスの最大行数
	
	/**
	 * These values are stored under the "TextBox"/"TextSize" preference and used as button tags.
	 * They differ from SEND_BTN (13), so onClick can tell the buttons apart.
	 */
	public static final int TEXT_LARGE = 10;		//大きい
	public static final int TEXT_MID = 11;			//標準
	public static final int TEXT_SMALL = 12;		//小さい
	
	public static final int TEXT_SIZE_L_TAB = 72;	//大きい
	public static final int TEXT_SIZE_M_TAB = 47;	//標準
	
	public static final int TEXT_SIZE_L = 40;		//大きい
	public static final int TEXT_SIZE_M = 28;		//標準
	public static final int TEXT_SIZE_S = 20;		//小さい
	
	// Instance specific
	private TBAdapter m_adapter				= null;
	private ListView m_lvMsgList			= null;
	private EditText m_etMsgEdit			= null;
	private ImageButton m_ibTextSize		= null;
	private Button m_btSend					= null;

	/**
	 * Holds a pixel size for message rows. The starting value is replaced in onCreateView, when
	 * changeTextSize loads a dimension resource.
	 */
	private int m_dispTextSize				= TEXT_SIZE_M;
	/**
	 * True when the input has text left after ideographic spaces are turned into spaces and
	 * trimmed. changeBtnState copies it to the send button.
	 */
	private boolean m_isTextFilled			= false;	//テキストボックスの入力状況監視用
	/**
	 * Set once a move exceeds 1/50 of the screen width or height. A release without it counts as a
	 * tap on the list.
	 */
	private boolean m_isTouchMove			= false;	//スクロールしたかどうかのフラグ
	/**
	 * m_downX and m_downY are both reset to 0 on every ACTION_UP.
	 */
	private int m_downX						= 0;		//onTouchEventのActionDownを捕まえるための座標保持用変数
	private int m_downY						= 0;		//同上

	/**
	 *	コンストラクタ
	 */
	public TextBox(){}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state wins over the arguments; the arguments are read only on a fresh creation.
		if (savedInstanceState != null) {
			// 上書き保存されたBundleからデータを復元する
			loadBundleData(savedInstanceState);
		}else if(getArguments() != null){
			loadBundleData(getArguments());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_base, container, false);
		LinearLayout layMain = (LinearLayout) rootView.findViewById(R.id.frag_base_linear);

		//Mainから、テキストボックスのデータとキャッシュ情報を取得
		MainActivity activity = (MainActivity)getActivity();
		// With no activity, only the empty base layout is returned and no fields are set.
		if(activity == null){
			return rootView;
		}
		
		// When login info is not entered, the fragment removes itself and returns the bare layout.
		// m_adapter then stays null, which is why notifyChange checks it.
		if(!s_infoAccessor.getLoginInfo().isEnter()) {
			getFragmentManager().beginTransaction().remove(this).commit();
			return rootView;
		}
		
		/***** リストビュー *****/
		// Adapterを設定
		m_adapter = new TBAdapter(m_context, R.layout.textbox_item, activity.m_tbDataArray);

		// リストビューを変数に格納
		m_lvMsgList = new ListView(m_context){
			  /*
			   * クリック & スクロールの判定部分の処理
			   */
			  @Override
			  public boolean onTouchEvent(MotionEvent event) {

				  // Tap(指を画面に付いた時)
				  if (event.getAction() == MotionEvent.ACTION_DOWN){
					  m_downX = (int) event.getX();
					  m_downY = (int) event.getY();
				  }

				  // Move(画面上をスワイプした時)
				  if (event.getAction() == MotionEvent.ACTION_MOVE){
					  // Integer division sets the threshold: with s_width 1080, a horizontal move
					  // of more than 21 px counts as scrolling.
					  if(Math.abs(m_downX - event.getX()) > MainActivity.s_width/50 || Math.abs(m_downY - event.getY()) > MainActivity.s_height/50){
						  // 横軸または縦軸の移動があった
						  m_isTouchMove = true;
					  }
				  }else if(event.getAction() == MotionEvent.ACTION_UP){
					// Tap(指を画面から離した時)
					  if(!m_isTouchMove){
						  /** 押された直後の処理 **/
						  //キーボードの非表示化
						  if(m_maInterface != null){
							  // A tap on the list, not a scroll, hides the keyboard for the input
							  // field.
							  m_maInterface.hideKeyBoard(m_etMsgEdit);
						  }
						  m_ibTextSize.hasFocus();
					  }
					  // Reset on each release, so the next gesture starts without a stale move
					  // flag.
					  m_isTouchMove = false;
					  m_downX = 0;
					  m_downY = 0;
				  }
				  // The event still goes to ListView, so scrolling and flinging keep working.
				  return super.onTouchEvent(event);
			  }
		};
		// アダプターを設定
		m_lvMsgList.setAdapter(m_adapter);
		m_lvMsgList.setBackgroundColor(Color.WHITE);
		m_lvMsgList.setChoiceMode(ListView.CHOICE_MODE_NONE);
		// A height of 0 with weight 1 lets the list take all the space left above the toolbar.
		m_lvMsgList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layMain.addView(m_lvMsgList);

		LinearLayout toolBar = new LinearLayout(m_context);
		toolBar.setOrientation(LinearLayout.HORIZONTAL);
		toolBar.setGravity(Gravity.CENTER_VERTICAL);
		toolBar.setBackgroundColor(getColorCode(R.color.grey100));
		toolBar.setLayoutParams( new LinearLayout.LayoutParams((LinearLayout.LayoutParams.MATCH_PARENT), LinearLayout.LayoutParams.WRAP_CONTENT));
		toolBar.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.tool_bar_height));
		layMain.addView(toolBar);

		// テキストサイズ切り替えボタン
		m_ibTextSize = makeTextSizeBtn(R.drawable.change_textsize, TEXT_LARGE);
		// The tag stays TEXT_LARGE. onClick passes toggle=true, so the next size comes from the
		// stored preference, not from this tag.
		toolBar.addView(m_ibTextSize);

		// テキスト入力領域
		m_etMsgEdit = new AppCompatEditText(m_context){
			//fullScreen標示モードでキーボードフォーカス時の処理
			@Override
			public boolean onTouchEvent(MotionEvent event){
				if(event.getAction() == MotionEvent.ACTION_UP){
					//キーボードの表示中フラグをtrueへ
					if(m_maInterface != null){
						// Releasing a touch on the field reports the keyboard as shown.
						m_maInterface.notifyKeyboardEvents(true);
					}
				}
				return super.onTouchEvent(event);
			}
		};
		m_etMsgEdit.setHint(R.string.text_box_hint_msg);	//● 一時保存したメッセージデータがある場合 ●
		// A draft cached by onDestroyView is restored once, and the cache is then cleared with
		// saveTextBoxInput(null).
		if(activity.m_tbInputCache != null ){
			//テキスト入力領域に一時保存したメッセージデータを加える
			m_etMsgEdit.setText(activity.m_tbInputCache);
			//一時保存データをリセット
			if(m_maInterface != null){
				m_maInterface.saveTextBoxInput(null);
			}

			// The TextWatcher is registered only below, so setText does not update the flag. It is
			// set by hand here; onDestroyView caches only non-blank text.
			m_isTextFilled = true;	//送信ボタンの非活性化解除にも使う
		}
		m_etMsgEdit.setHintTextColor(getColorCode(R.color.grey500));
		m_etMsgEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
		m_etMsgEdit.setMaxLines(EDIT_TEXT_MAX);
		// Turns off horizontal scrolling so long input wraps within the limit of four lines.
		m_etMsgEdit.setHorizontallyScrolling(false);
		//入力可能文字数設定
		m_etMsgEdit.setFilters(new InputFilter[]{new InputLengthFilter()});
		//テキストボックスの監視対象化
		m_etMsgEdit.addTextChangedListener(this);
		// Losing focus reports the keyboard as hidden.
		m_etMsgEdit.setOnFocusChangeListener((v, hasFocus) -> {
			if(!hasFocus){
				m_maInterface.notifyKeyboardEvents(false);
			}
		});
		
		// Width 0 with weight 1 stretches the field between the size button and the send button.
		m_etMsgEdit.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		toolBar.addView(m_etMsgEdit);

		// 送信ボタン
		m_btSend = makeNavBarBtn(R.string.btn_send, SEND_BTN);
		m_btSend.setTextColor(getColorCode(R.color.white));
		toolBar.addView(m_btSend);

		/***** Preferenceからテキストサイズ情報取得 *****/
		String textSize = prefReader("TextBox", "TextSize");
		// A missing preference means TEXT_MID. Because toggle is false, changeTextSize writes the
		// preference, so a later toggle always finds a value to parse.
		if(textSize == null){
			//初回読み込みのとき: 標準サイズ
			changeTextSize(TEXT_MID,false);
		}else{
			// Preferenceに情報が存在する場合
			changeTextSize(Integer.parseInt(textSize), false);
		}

		//送信ボタンの制御
		changeBtnState();

		//機能メニューの表示
		if(m_maInterface != null){
			// Users whose type is not 2 always get the menu; type 2 gets it only as owner.
			// onChangeOwner follows the same rule.
			if(s_infoAccessor.getCallInfo().getUserType() != 2){
				m_maInterface.showFuncMenu();
			}else if(s_infoAccessor.getUserInfo().isOwner()){
				m_maInterface.showFuncMenu();
			}
		}

		// If the call is already on hold when the view is built, input and send start disabled.
		if(s_infoAccessor.getCallInfo().isHold()){
			turnStateWhenCallHold(false);
		}
		
		return rootView;
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Moving focus to the size button takes it from the input field. The field's focus
		// listener then reports the keyboard as hidden.
		if (m_ibTextSize != null) {
			m_ibTextSize.setFocusableInTouchMode(true);
			m_ibTextSize.requestFocus(View.FOCUS_UP);
		}
	}
	
	@Override
	public void onDestroyView(){
		//編集内容の一時保存
		if(m_etMsgEdit != null ){
			// Ideographic spaces (U+3000) are turned into plain spaces before trim, so a field
			// holding only such spaces is not cached.
			if(!"".equals(m_etMsgEdit.getText().toString().replaceAll("\u3000", " ").trim())){
				if(m_maInterface != null){
					m_maInterface.saveTextBoxInput(m_etMsgEdit.getText().toString());
				}
			}
		}
		
		super.onDestroyView();
	}
	
	/**
	 * 機能メニュー選択時
	 * @param item
	 */
	void onFuncItemClick(String item){
		// "history" opens popup 107 and "force" sends the force-show request. Any other item is
		// ignored.
		if("history".equals(item)){
			// 選択されたメニューが「送信履歴」であった場合
			LogFileManager.writeLogFile(2, getString(R.string.log_tb_history_log_tapped), false);
			m_maInterface.showPopupWindow(107, true);
		}else if("force".equals(item)){
			// 選択されたメニューが「参加者全員に強制表示」であった場合
			LogFileManager.writeLogFile(2, getString(R.string.log_tb_force_disp_tapped), false);
			sendForceShow();
		}
	}



	/**
	 * アダプタのデータに変更があった時
	 */
	void notifyChange(){
		// Null when onCreateView returned early, so there is no list to refresh.
		if( m_adapter == null )
			return;

		m_adapter.notifyDataSetChanged();
		// Scrolls to the last entry, which is where the newest message sits.
		m_lvMsgList.smoothScrollToPosition(m_adapter.getCount() - 1);
	}
	


	/**
	 *	通話保留時のコールバック関数
	 */
	@Override
	public void onCallHold() {
		// Acts only while visible; a hold that starts before the view exists is handled at the end
		// of onCreateView.
		if( isVisible() ) {
			turnStateWhenCallHold(false);
		}
	}

	/**
	 *	通話保留解除時のコールバック関数
	 */
	@Override
	public void onCallHoldRelease() {
		if( isVisible() ) {
			turnStateWhenCallHold(true);
		}
	}

	/**
	 *	オーナー権利変更時のコールバック関数
	 *
	 *	@param	isOwner	true:オーナー権利を得た、false:オーナー権利を失った
	 */
	@Override
	public void onChangeOwner(boolean isOwner) {
		if( m_maInterface != null ) {
			// Only type-2 users have the menu switched with ownership; others keep the menu from
			// onCreateView.
			if( s_infoAccessor.getCallInfo().getUserType() == 2 ) {
				if( s_infoAccessor.getUserInfo().isOwner() ) {
					m_maInterface.showFuncMenu();
				}
				else {
					m_maInterface.hideFuncMenu();
				}
			}
		}
	}

	/**
	 * テキストサイズ変更処理: 引数指定
	 * @param size
	 * @param toggle
	 */
	private void changeTextSize(int size ,boolean toggle){
		//ToggleによるLarge→Middle→Smallのテキストスイッチング
		if(toggle){
			// The toggle goes by the stored value: 11 (mid) becomes font_size_LL and 10 is stored,
			// 10 becomes font_size_M and 12, 12 becomes font_size_L and 11.
			String text = prefReader("TextBox", "TextSize");
			int size_onPref = Integer.parseInt(text);
			if(size_onPref == TEXT_LARGE){
				m_dispTextSize = getPixel(R.dimen.font_size_M);
				prefWriter("TextBox", "TextSize", Integer.toString(TEXT_SMALL));
			}else if(size_onPref == TEXT_MID){
				m_dispTextSize = getPixel(R.dimen.font_size_LL);
				prefWriter("TextBox", "TextSize", Integer.toString(TEXT_LARGE));
			}else if(size_onPref == TEXT_SMALL){
				m_dispTextSize = getPixel(R.dimen.font_size_L);
				prefWriter("TextBox", "TextSize", Integer.toString(TEXT_MID));
			}
		}else{
			// Sets the size directly. A value other than 10, 11 or 12 leaves m_dispTextSize
			// unchanged but is still stored.
			if(size == TEXT_LARGE){
				m_dispTextSize = getPixel(R.dimen.font_size_LL);
			}else if(size == TEXT_MID){
				m_dispTextSize = getPixel(R.dimen.font_size_L);
			}else if(size == TEXT_SMALL){
				m_dispTextSize = getPixel(R.dimen.font_size_M);
			}
			prefWriter("TextBox", "TextSize", Integer.toString(size));
		}
		// Rebinding the rows makes getView apply the new m_dispTextSize.
		m_adapter.notifyDataSetChanged();
	}

	/**
	 * 通話保留状態に応じた表示変更処理
	 * @param isNotHold
	 */
	private void turnStateWhenCallHold(boolean isNotHold){

		// On release, send is re-enabled only if the field has non-blank text. On hold, send is
		// forced off and the keyboard is hidden; the field is then enabled or disabled to match.
		if(isNotHold){
			//通話保留を解除した時

			//post後の編集が多少なりあった場合
			if(!"".equals(m_etMsgEdit.getText().toString().replaceAll("\u3000", " ").trim())){
				m_isTextFilled = true;
			}
		}else {
			//通話保留になった時

			//テキストボックス内手動編集内容からの送信ボタンの非活性化を実現
			m_isTextFilled = false;

			//アクティビティにキーボード非表示を要求
			if (m_maInterface != null) {
				m_maInterface.hideKeyBoard(m_etMsgEdit);
			}
		}
		changeBtnState();
		m_etMsgEdit.setEnabled(isNotHold);
	}

	/**
	 * 送信ボタンの入力状態による可・不可制御処理
	 */
	private void changeBtnState() {
		// The send button always mirrors m_isTextFilled.
		m_btSend.setEnabled(m_isTextFilled);
	}

	/**
	 * メッセージ作成と送信の処理
	 */
	private void makeMSGandSend(){

		if(m_maInterface == null) return;

		// Blank input, counting ideographic spaces as blanks, sends nothing.
		if("".equals(m_etMsgEdit.getText().toString().replaceAll("\u3000", " ").trim())) return;

		// Builds CRLF-separated "Key: value" lines with fixed font fields and the sender's id and
		// name. FontColor, FontSize and Message follow, and the text ends with an empty line.
		String mes = "Type: TEXTBOXMESSAGE\r\n" +
					"SrceUserID: " + s_infoAccessor.getUserInfo().getUserId() + "\r\n" +
					"SrceUserName: " + s_infoAccessor.getUserInfo().getUserName() + "\r\n" +
					"FontHeight: -9\r\n" +
					"FontWidth: 0\r\n" +
					"FontEscapement: 0\r\n" +
					"FontOrientation: 0\r\n" +
					"FontWeight: FALSE\r\n" +
					"FontItalic: FALSE\r\n" +
					"FontUnderline: FALSE\r\n" +
					"FontStrikeOut: FALSE\r\n" +
					"FontCharSet: 128\r\n" +
					"FontOutPrecision: 3\r\n" +
					"FontClipPrecision: 2\r\n" +
					"FontQuality: 1\r\n" +
					"FontPitchAndFamily: 50\r\n" +
					"FontFaceName: \uff2d\uff33\u3000 \uff30\u30b4\u30b7\u30c3\u30af\r\n";

		// 色の指定
		int r = 0;
		int g = 0;
		int b = 0;
		// Colour and size are fixed, so the added lines are always "FontColor: 0,0,0" and
		// "FontSize: 9".
		mes += "FontColor: " + r + "," + g + "," + b + "\r\n";
		// 文字サイズの指定
		int size = 9;
		mes += "FontSize: " + size + "\r\n";

		// The field text goes in as typed, newlines included, followed by CRLF CRLF.
		mes += "Message: " + m_etMsgEdit.getText().toString() + "\r\n\r\n";
		//send Data
		m_maInterface.sendTextBoxData(mes);
		//自分が送信したデータの履歴保存
		m_maInterface.saveMyTextBoxData(m_etMsgEdit.getText().toString());

		//送信した後に書き込み領域をクリア
		m_etMsgEdit.setText("");
		// The field was just cleared, which fired afterTextChanged and so disabled send again.
		m_maInterface.updateTextBoxHistory();
		m_maInterface.hideKeyBoard(m_etMsgEdit);

		LogFileManager.writeLogFile(2, getString(R.string.log_tb_send_tapped), false);
	}

	/**
	 * 送信履歴を強制的に対参加者表示する処理
	 */
	private void sendForceShow(){
		if(m_maInterface != null){
			m_maInterface.sendTBForceShow();
		}
	}
	
	// ************ ボタン作成部************

	/**
	 * テキストサイズボタン作成処理
	 * @param imageResId
	 * @param tag
	 * @return
	 */
	private ImageButton makeTextSizeBtn(int imageResId, int tag) {
		ImageButton button = new ImageButton(m_context);
		button.setImageResource(imageResId);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The tag is stored as a String. onClick parses getTag().toString(), so this tag and the
		// Integer tag set in makeNavBarBtn both work.
		button.setTag(Integer.toString(tag));
		button.setOnClickListener(this);
		button.setFocusable(true);
		// The width is one tenth of s_width in landscape and of s_height otherwise; for example,
		// 1920 gives 192 px.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			button.setLayoutParams(new LinearLayout.LayoutParams(MainActivity.s_width/10,LinearLayout.LayoutParams.MATCH_PARENT));
		}else{
			button.setLayoutParams(new LinearLayout.LayoutParams(MainActivity.s_height / 10, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		return button;
	}

	/**
	 * テキスト入力領域下のボタン作成処理
	 * @param resourceId
	 * @param tag
	 * @return
	 */
	private Button makeNavBarBtn( int resourceId, int tag )
	{
		Button button = new Button(m_context);
		button.setText(resourceId);
		//ボタンの最小幅を画面サイズの1/10にセットする
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			button.setMinWidth(MainActivity.s_width/10);
		}else{
			button.setMinWidth(MainActivity.s_height/10);
		}
		button.setMaxHeight(getPixel(R.dimen.bottom_bar_height));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
		button.setTextColor(Color.WHITE);
		button.setTag(tag);
		button.setBackgroundResource(R.drawable.background_button);
		button.setFocusable(true);
		button.setOnClickListener(this);
		
		return button;
	}


	/**
	 * チャット内容の表示に、リストを使用するアダプター
	 */
	class TBAdapter extends ArrayAdapter<MainActivity.TBMsgData> {
		LayoutInflater inflater;

		public TBAdapter(Context context, int layoutId, List<MainActivity.TBMsgData> items)  {
			super(context,layoutId,items);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. Gravity, colours and sizes are set in every call so a reused row
			// keeps nothing from its previous message.
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.textbox_item, null);
			}

			LinearLayout lLayout = (LinearLayout) convertView.findViewById(R.id.tb_linear);
			//自分のメッセージなのか判定（IDのチェック）
			if(s_infoAccessor.getUserInfo().isMyId(this.getItem(position).m_userID)){
				//自分のメッセージの場合は、色を変える
				lLayout.setGravity(Gravity.RIGHT);
				lLayout.setBackgroundColor(Color.rgb(224, 255, 255));
			}else{
				lLayout.setGravity(Gravity.LEFT);
				lLayout.setBackgroundColor(Color.WHITE);
			}

			TextView tvDate = (TextView) convertView.findViewById(R.id.tb_date);
			tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_M));

			if(s_infoAccessor !=null){
				String userName;
                //● WEBINARの際に名前が非表示・匿名の場合はない場合の処理 ●
                if( s_infoAccessor.getShareInfo().isAvailableWebinarMode()
                        &&  s_infoAccessor.getShareInfo().isWebinarOneTimeUserNameHide()
                        && s_infoAccessor.getRoomInfo().getCategory() == 1
                        && s_infoAccessor.getUserInfo().isOneTimeUser()
                       && this.getItem(position).m_userID.startsWith("/")){
                    // The sender name is hidden only when webinar mode is on with name hiding, the
                    // room category is 1, the viewer is a one-time user and the sender id starts
                    // with "/".
                    userName = "";
                }else{
                    userName = this.getItem(position).m_userName;
                }

				// showTimeのときだけ時間を表示
				if(s_infoAccessor.getShareInfo().isAvailableTextBoxShowTime()){
					// With time display on, the header reads "name [time]" followed by an
					// ideographic space.
					tvDate.setText(userName + " [" + this.getItem(position).m_time + "]\u3000" );
				}else{
					tvDate.setText(userName);
				}
			}
			TextView tvMsg = (TextView) convertView.findViewById(R.id.tb_msg);
			// The maximum width is about 70% of s_width using integer math: 1080/10*7 = 756 px.
			tvMsg.setMaxWidth( MainActivity.s_width / 10 * 7 );
			//フォントサイズを変更
			tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_dispTextSize);
			tvMsg.setText( this.getItem( position ).m_msg + "\u3000" );

			return convertView;
		}
	}


	@Override
	public void onClick(View v) {
		// Every button here has a numeric tag; non-numeric text would make parseInt throw.
		int tag = Integer.parseInt(v.getTag().toString());

		// Any size tag starts the toggle, because toggle=true makes changeTextSize ignore the tag
		// value.
		if(tag == TEXT_LARGE || tag == TEXT_MID || tag == TEXT_SMALL){
			changeTextSize(tag,true);
		}else if(tag == SEND_BTN){
			//送信ボタン（テキストボックスの内容について、メッセージへの変換・送信）処理
			makeMSGandSend();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after){

	}

	// TextWatcher(onTextChangeEvent監視var)
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count){

	}


	/**
	 * This also runs when makeMSGandSend clears the field, so the send button turns off after each
	 * send.
	 */
	@Override
	public void afterTextChanged(Editable s){
		/** テキストボックス入力監視イベント **/
		//テキストボックス内の有無をフラグにして保持
		m_isTextFilled = !"".equals( s.toString().replaceAll("\u3000", " ").trim() );
		//送信ボタンの状態を更新
		changeBtnState();
	}

}
