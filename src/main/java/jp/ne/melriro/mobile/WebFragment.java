/*
 * Shows a login web page in a WebView that is built once in onCreate and attached again on each
 * onCreateView. Before any page loads, preAccess fetches the URL's raw bytes on a background
 * thread and posts them to the main thread. There, checkKeywordAndLoad either loads the page or
 * shows an error dialog and blanks the view. The URL comes from saved state or the fragment
 * arguments, and failing those from the URL preferences. Page JavaScript reaches the fragment
 * through the AndroidObject interface, whose room-entry and connection-config callbacks are passed
 * on to m_maInterface.
 */
package jp.ne.melriro.mobile;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import jp.ne.melriro.Interfaces.JSLoginInterface;
import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.presentation.fragment.BaseFragment;

public class WebFragment extends BaseFragment implements JSLoginInterface.LoginInterfaceListener {
	/**	デバック用タグ */
	public static final String TAG = "WebFragment";
	/** シネﾏ領域WebView */
	private WebView m_webView = null;
	/** 接続先のURL */
	private String m_myUrl = null;
	/** 遷移先のURL */
	private String m_accessUrl = null;
	/** 前アクセス結果をメインスレッドへ渡すハンドラ */
	private Handler m_preAccessHandler = null;
	/** 前アクセスデータ */
	private byte[] m_data = null;
	/**	WebView on pause */
	private boolean m_onPause = false;

	/**
	 * ブンドルデータ設定
	 *
	 * @param url
	 * @param accessUrl 遷移先URL
	 */
	public void setBundleData(final String url, final String accessUrl) {
		// Existing arguments are updated in place, and setArguments is called only when the
		// fragment had none, so both keys land in the same bundle either way.
		Bundle bundle;							// プリセットデータ
		boolean data = false;					// データ呼び出し

		//データの呼び出
		if (getArguments() != null) {
			bundle = getArguments();
			data = true;
		} else {
			bundle = new Bundle();
		}

		//データの設
		bundle.putString("url", url);
		bundle.putString("access", accessUrl);

		if (!data) {
			setArguments(bundle);
		}
	}

	/**
	 * ブンドルデータからのロード
	 *
	 * @param bundle
	 */
	@Override
	protected void loadBundleData(final Bundle bundle) {
		//データの取
		m_myUrl = bundle.getString("url");
		// Either key may be absent and leave its field null. A null URL makes onCreate fall back
		// to preferences, and a null access URL makes a successful check reload m_myUrl instead.
		m_accessUrl = bundle.getString("access");
	}

	/**
	 * 画面作成
	 *
	 * @param savedInstanceState
	 */
	@SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//データ取得
		if (savedInstanceState != null) {
			// Saved state takes priority over the original arguments.
			loadBundleData(savedInstanceState);
		} else if (getArguments() != null) {
			loadBundleData(getArguments());
		}

		// The WebView is created here rather than in onCreateView so it outlives the view
		// hierarchy and can be attached again when the view is recreated.
		m_webView = new WebView(getContext());		// シネマ領域WebView
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// 拡張システムのセット
		m_webView.addJavascriptInterface(new JSLoginInterface(this), "AndroidObject");
		m_webView.setWebChromeClient(new MyWebChromeClient());
		m_webView.setWebViewClient(new MyWebViewClient());
		m_webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		//WebViewのキャッシュクリアする。
		m_webView.clearCache(true);
		
	 	if (LiveOn.isSupportSdk(Build.VERSION_CODES.O)) {
			//セーフブラウジングを無効化
			m_webView.getSettings().setSafeBrowsingEnabled(false);
		}

		// 操作の無効化
		{
			// レイアウト作成
			LinearLayout ll = makeModelessView();			// プログレス用レイアウト
			// Returning true consumes every touch on this overlay, so those touches never reach
			// the page.
			ll.setOnTouchListener((v, event) -> true);
			m_webView.addView(ll);
			ll.addView(makeProgressBar());
		}

		// データアクセス
		if (m_myUrl == null) {
			// 接続URL設定
			String urlSrc = prefReader("URL", "UseService"); 	// URL接頭辞
			// Legacy boolean values map onto the index: "true" keeps 0 (preset) and "false"
			// becomes 2 (custom). Any other value is parsed as an int, and a non-numeric one
			// throws NumberFormatException.
			int s = 0;
			if ("true".equals(urlSrc) || "false".equals(urlSrc)) {	// 互換処理
				if (!Boolean.parseBoolean(urlSrc)) { s = 2; }
			} 	else s = Integer.parseInt(urlSrc);
			switch (s) {
			case 0: // Preset
				m_myUrl = AppModule.getStrings(R.string.url_set_preset_url);
				break;
			case 1: // Entry
				m_myUrl = AppModule.getStrings(R.string.url_set_entry_url);
				break;
			default:// Custom
				// In the custom case, UrlIndex holds the name of another URL preference key, and
				// that key's value is the actual URL.
				urlSrc = prefReader("URL", "UrlIndex");
				m_myUrl = prefReader("URL", urlSrc);
				break;
			}
		}
		// Created before preAccess so the background thread has a main-thread handler to post its
		// result to.
		m_preAccessHandler = new Handler(Looper.getMainLooper());

		preAccess();
	}

	/**
	 * 画面作成
	 *
	 * @param inflater           レイアウト
	 * @param container          親Activity
	 * @param savedInstanceState Bundleデータ
	 * @return 画面View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootLayout = inflater.inflate(R.layout.fragment_base,
				container, false);		//ベースレイアウト
		LinearLayout contents = rootLayout.findViewById(R.id.frag_base_linear);
		// onDestroyView detaches the WebView, which is what lets it be added to a fresh root here
		// after the view is recreated.
		contents.addView(m_webView);
		m_webView.requestFocus();
		return rootLayout;
	}

	/**
	 * 画面再開
	 */
	@Override
	public void onResume() {
		super.onResume();

		// onPageFinished hides the progress bar only while resumed, so a page that finished during
		// a pause would leave it showing; it is cleared here instead.
		if (m_onPause) {
			hideProgressBar(m_webView);
			m_onPause = false;
		}
	}

	/**
	 * 画面一時停止
	 */
	@Override
	public void onPause() {
		super.onPause();
		m_onPause = true;
		if (m_maInterface != null) {
			m_maInterface.hideKeyBoard(m_webView);
		}
	}

	/**
	 * 画面削除
	 */
	@Override
	public void onDestroyView() {
		// A view can have only one parent, so removing the WebView here is what allows
		// onCreateView to add it again.
		super.onDestroyView();
		((ViewGroup)m_webView.getParent()).removeView(m_webView);
	}

	/**
	 * フラグメント破棄
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (m_webView != null) {
			m_webView.destroy();
		}
	}

	/**
	 * URLロード
	 *
	 * @param url        接続URL
	 * @param accessUrl  遷移先URL
	 */
	void loadWebView(String url, String accessUrl) {
		// Before onCreate the WebView does not exist, so the call does nothing and the given URLs
		// are discarded.
		if (m_webView != null){
			m_myUrl = url;		// 接続先URL
			m_accessUrl = accessUrl;
			preAccess();
		}
	}

	/**
	 * 本アクセス準備
	 */
	private void preAccess() {

		// The progress bar is shown only when resumed, but the posted result hides it
		// unconditionally.
		if (isResumed()) {
			showProgressBar(m_webView);
		}

		HttpClient httpClient = new HttpClient();
		new Thread(() -> {
			//サーバ接続
			final byte[] data = httpClient.getByteArray(m_myUrl);
			//　別スレッドからハンドラ発行(通信結果受け取り報告)
			m_preAccessHandler.post(() -> {
				// Runs on the main thread. checkKeywordAndLoad consumes m_data and clears it.
				m_data = data;
				//　フラグメント存在確認
				if (isAdded()) {
					// When the fragment is no longer added, nothing is loaded and the data stays
					// in m_data.
					checkKeywordAndLoad();
				}
				//　リダイレクション確認
				if (httpClient.getRedirectUrl() != null) {
					// The redirect target replaces m_myUrl only after checkKeywordAndLoad has run,
					// so it applies to later loads; it is also passed to m_maInterface.
					m_myUrl = httpClient.getRedirectUrl().toString();
					if (m_maInterface != null)
					m_maInterface.setUrl(httpClient.getRedirectUrl().toString());
				}
				hideProgressBar(m_webView);
			});
		}).start();
	}

	/**
	 * ｷｰﾜｰﾄﾞﾁｪｯｸとロード
	 */
	private void checkKeywordAndLoad() {
		if (m_data != null) {
			String retStr = new String(m_data);
			// A body such as "error:timeout" puts the text after the first colon, here "timeout",
			// into the dialog.
			if (retStr.startsWith("error:")) {
				retStr = retStr.substring(retStr.indexOf(":") + 1);
				showDialog(getString(R.string.web_err_failed_connect_login) + "\n(" + retStr + ")");
				m_webView.loadUrl("about:blank");
			} else if (retStr.contains("LIVEONVISUALCOMMUNICATIONSYSTEM"
					+ "COPYRIGHT2004JAPANMEDIASYSTEMSCORP")) {
				// Reaching here means the body contains the fixed marker string. The screen is
				// locked to landscape unless the body also contains
				// MODE_SMARTPHONE_DISPLAY_ROTATABLE.
				if (m_maInterface != null) {
					m_maInterface.setScreenLandscapeLock(!retStr.contains("MODE_SMARTPHONE_DISPLAY_ROTATABLE"));
				}
				if (m_accessUrl != null) {
					// 本アクセス
					m_webView.loadUrl(m_accessUrl);
					// The access URL is used once. Clearing it makes later successful checks load
					// m_myUrl.
					m_accessUrl = null;
				} else {
					// 再アクセス
					m_webView.loadUrl(m_myUrl);
				}
			} else {
				// A body with neither the error prefix nor the marker is treated as coming from
				// the wrong server.
				showDialog(getString(R.string.web_server_connection_error));
				m_webView.loadUrl("about:blank");
			}
			m_data = null;
		} else {
			// A null fetch result is reported as a login connection failure.
			showDialog(getString(R.string.web_err_failed_connect_login));
			m_webView.loadUrl("about:blank");
		}
	}

	/**
	 * ダイアログ表示
	 *
	 * @param message 表示メッセージ
	 */
	private void showDialog(String message) {
		// The dialog cannot be cancelled, so the user has to press OK, which switches to screen
		// 101.
		new AlertDialog.Builder(getContext())
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.btn_ok, (dialogInterface, i) -> {
					dialogInterface.dismiss();
					if (m_maInterface != null) {
						m_maInterface.switchScreen(101);
					}
				}).create().show();
	}
	/**
	 * 入室要求ｲﾍﾞﾝﾄ
	 */
	@Override
	public void onEnteringRoom(String s, int category, String userId, String password, String userName, int topRoomId, int roomId, String s5, int x, String s6, int s7, String s8) {
		if (m_maInterface == null) {
			return;
		}
		// Forwards the room-entry request with the current connection URL prepended to the page's
		// arguments.
		m_maInterface.enteringRoom(m_myUrl, s, category, userId, password, userName, topRoomId, roomId, s5, x, s6, s7, s8);
	}
	/**
	 * 接続設定画面要求ｲﾍﾞﾝﾄ
	 */
	@Override
	public void onConnectionConfig() {

		if (m_maInterface == null) {
			return;
		}
		m_maInterface.switchScreen(101);
		// Both URLs are cleared after the switch to screen 101.
		m_myUrl = null;
		m_accessUrl = null;
	}


	/**
	 * WebViewクライアントクラス
	 */
	public class MyWebViewClient extends WebViewClient {
		/**
		 * ページロード
		 *
		 * @param webView    WebView
		 * @param url        URL
		 * @param bitmap
		 */
		@Override
		public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
			super.onPageStarted(webView, url, bitmap);

			// Runs for every navigation the page starts, not only the first load, but shows the
			// progress bar only while resumed.
			if (isResumed()) {
				showProgressBar(m_webView);
			}

		}

		/**
		 * ページロード完了
		 *
		 * @param webView     WebView
		 * @param url         URL
		 */
		@Override
		public void onPageFinished(WebView webView, String url) {
			super.onPageFinished(webView, url);

			if (isResumed()) {
				hideProgressBar(m_webView);
			}
		}

		/**
		 * ＳＳＬ通信エラー
		 *
		 * @param webView           WebView
		 * @param sslErrorHandler   ハンドラ
		 * @param sslError          エラー
		 */
		@Override
		public void onReceivedSslError(WebView webView,
									   SslErrorHandler sslErrorHandler, SslError sslError) {
			AlertDialog dialog;					// ダイアログ
			// ダイアログ表示
			dialog = new AlertDialog.Builder(getContext()).setTitle(R.string.web_ssl_err_title).setIcon(R.drawable.warning_icon)
					.setMessage(getString(R.string.web_ssl_err_msg1) + "\n" + getString(R.string.web_ssl_err_msg2)).setCancelable(false)
					.setPositiveButton(R.string.btn_continue, (dialogInterface, i) -> sslErrorHandler.proceed()).setNegativeButton(R.string.btn_cancel, (dialog1, which) -> {
						sslErrorHandler.cancel();
						if (m_maInterface != null) {
							m_maInterface.switchScreen(101);
						}
					}).create();
			//取り消しダイアログの解除
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		/**
		 * エラーレスポンス受信
		 *
		 * @param view       WebView
		 * @param request    WebResourceRequest
		 * @param error      WebResourceError
		 */
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Errors for subresources such as images or scripts are ignored. Only a failed main
			// page leaves the screen and shows the dialog.
			if(! request.isForMainFrame()) {
				return;
			}
			if (m_maInterface != null) {
				m_maInterface.switchScreen(101);
			}
			new AlertDialog.Builder(getContext())
					.setMessage(getString(R.string.web_server_connection_error))
					.setPositiveButton(R.string.btn_ok, (dialog, which) -> {
					}).create().show();
		}

		/**
		 * URL読み込みをWebView内で処理する
		 *
		 * @param view    WebView
		 * @param request WebResourceRequest
		 *
		 * @return 戻り値：常に”false”
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Returning false keeps every navigation inside this WebView instead of handing it to
			// another app.
			return false;
		}
	}

	/**
	 * WebViewクロームサポートクラス
	 */
	public class MyWebChromeClient extends WebChromeClient {

	}

}
