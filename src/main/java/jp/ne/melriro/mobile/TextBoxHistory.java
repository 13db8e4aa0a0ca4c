/*
 * Popup that shows the user's sent text-box history as HTML in a WebView, under a title bar with
 * close and delete buttons. onCreateView builds the views and starts a worker thread. The thread
 * loads the history through MainActivity and posts to the main thread, which renders the HTML and
 * shows the delete button, dimmed when the text equals the no-log string. Delete asks for
 * confirmation in an AlertDialog kept in m_dialog. OK shows the no-log page, asks m_maInterface to
 * delete and dims the button. dismissDialog closes any open dialog on view destruction and on
 * disconnect.
 */
package jp.ne.melriro.mobile;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.presentation.fragment.BaseFragment;

/**
*	テキストボックス履歴表示(Fragment)
*/
public class TextBoxHistory extends BaseFragment implements View.OnClickListener {

	/** 定数 **/
	/** 内部表示用タグ **/
	private static final int CLOSE_BTN = 0;			//ポップアップのクローズボタン
	/**
	 * Both tags are stored as strings through makeNavBarImgBtn and parsed back in onClick.
	 */
	private static final int DELETE_BTN = 1;		//ポップアップの削除ボタン

	// Instance specific
	private ImageButton m_ibDelete		= null;
	private WebView m_webView			= null;
	/**
	 * History text loaded by loadHistory. It is cleared to "" after a delete is confirmed.
	 */
	private String m_text				= null;
	
	/**
	 * Kept so that dismissDialog can close a dialog still showing when the view goes away or the
	 * connection drops.
	 */
	private AlertDialog m_dialog = null;

	/**
	 *	コンストラクタ
	 */
	public TextBoxHistory() {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	//Fragmentの作成
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_base, container, false);
		LinearLayout layMain = (LinearLayout) rootView.findViewById(R.id.frag_base_linear);
		
		// タイトルバー
		LinearLayout title = new LinearLayout(m_context);
		title.setOrientation(LinearLayout.HORIZONTAL);
		title.setGravity(Gravity.CENTER_VERTICAL);
				
		/** 色 **/
		title.setBackgroundColor(getColorCode(R.color.title_bar));
		
		title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPixel(R.dimen.title_bar_height)));
		layMain.addView(title);
		
		ImageButton btnClose = makeNavBarImgBtn(R.drawable.back, CLOSE_BTN);
		TextView titleText = new TextView(m_context);
		titleText.setText(R.string.func_tb_history);
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		titleText.setPadding(getPixel(R.dimen.padding_l), 0, 0, 0);
		titleText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		
		m_ibDelete = makeNavBarImgBtn(R.drawable.ic_delete, DELETE_BTN);
		// Hidden until loadHistory finishes, so delete cannot be tapped before the history is
		// known.
		m_ibDelete.setVisibility(View.INVISIBLE);
	
		title.addView(btnClose);
		title.addView(titleText);
		title.addView(m_ibDelete);
		
		m_webView = new WebView(m_context);
		
		if(LiveOn.isSupportSdk(Build.VERSION_CODES.O)){
			//API26以上の場合：WEBVIEWのセーフブラウジングを無効にする
			WebSettings settings = m_webView.getSettings();
			// Only available from API 26, hence the SDK check.
			settings.setSafeBrowsingEnabled(false);
		}
		
		m_text ="";
		m_webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		layMain.addView(m_webView);
		
		// 送信履歴読み込み
		new Thread(this::loadHistory).start();
		
		return rootView;
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		
		//アラートが表示されている場合は、消す
		dismissDialog();
		
		// The WebView is destroyed here; a post from loadHistory that arrives later returns early
		// because getView() is null.
		m_webView.destroy();
	}
	
	// ************ ボタン作成部************
	private ImageButton makeNavBarImgBtn(final int imgId, int tag) 
	{
		ImageButton button = new ImageButton(m_context);
		button.setImageResource(imgId);
		button.setTag(Integer.toString(tag));
		button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		button.setPadding(getPixel(R.dimen.padding_ss), getPixel(R.dimen.padding_m), getPixel(R.dimen.padding_ss), getPixel(R.dimen.padding_m));
		button.setOnClickListener(this);
		
		return button;
	}

	@Override
	public void onClick(View v) 
	{
		// Tags set in makeNavBarImgBtn are Strings, so the cast and parse give 0 or 1.
		int lTag = Integer.parseInt((String)v.getTag()); // TagよりButton方法取得

		if(lTag == CLOSE_BTN) 
		{
			// 閉じるボタン
			if(m_maInterface != null) 
			{
				m_maInterface.hidePopupWindow(true);
			}
		}
		else if(lTag == DELETE_BTN) 
		{
			LogFileManager.writeLogFile(2, getString(R.string.log_tb_delete_tapped), false);
			
			/* 送信履歴削除ボタン */
			m_dialog = new AlertDialog.Builder(getContext())
				.setMessage(R.string.text_box_history_delete)
				.setPositiveButton(R.string.btn_ok, (dialogInterface, i) -> {
					// The dialog may be answered after the fragment stops being visible, so the
					// views are touched only while visible.
					if (isVisible()) {
						m_text = "";
						String htmlStr = "<html><body>" + getString(R.string.text_box_history_no_log) + "</body></html>";
						m_webView.loadDataWithBaseURL("", htmlStr, "text/html", "utf-8", "");
						
						if (m_maInterface != null) {
							m_maInterface.deleteTextBoxHistory();
						}
						
						// DST_IN with alpha 100 of 255 dims the icon, and setClickable(false)
						// prevents a second delete.
						m_ibDelete.setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.DST_IN);
						m_ibDelete.setClickable(false);
					}
							  })
				.setNegativeButton(R.string.btn_cancel, (dialogInterface, i) -> {
							  }).create();
			m_dialog.show();
		}
	}
	
	/**
	 * 切断後の処理
	 */
	@Override
	public void onDisconnect(){
		dismissDialog();
	}

	/**
	 * ログを読み込む処理
	 */
	private void loadHistory(){
		// Runs on the worker thread; getActivity() is null once the fragment is detached, and then
		// nothing loads.
		MainActivity activity = (MainActivity) getActivity();
		
		if(activity == null) return;
		
		// Written on the worker thread and read in the runnable posted below, after the load has
		// finished.
		m_text = activity.loadTextBoxHistory();
		
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(()->{
			// Closed or disconnected meanwhile: the view and its WebView are gone.
			if(getView() == null) return;
			String htmlStr = "<html><body>" + m_text + "</body></html>";
			m_webView.loadDataWithBaseURL("", htmlStr, "text/html", "utf-8", "");
			
			m_ibDelete.setVisibility(View.VISIBLE);
			
			// History equal to the no-log message means there is nothing to delete, so the button
			// is dimmed and disabled.
			if(m_text.equals(getString(R.string.text_box_history_no_log))){
				m_ibDelete.setColorFilter(Color.argb(100,0,0,0), PorterDuff.Mode.DST_IN);
				m_ibDelete.setClickable(false);
			}else{
				// Alpha 255 with DST_IN leaves the icon fully opaque.
				m_ibDelete.setColorFilter(Color.argb(255,0,0,0), PorterDuff.Mode.DST_IN);
			}
		});
	}
	
	/**
	 * ダイアログの非表示
	 */
	private void dismissDialog(){
		// Setting m_dialog to null after dismissing makes a second call, from onDestroyView after
		// onDisconnect, do nothing.
		if(m_dialog != null){
			m_dialog.dismiss();
			m_dialog = null;
		}
	}
}
