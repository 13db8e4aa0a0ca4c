/*
 * Shows a received screen share inside the base layout of a MainActivity, and tells the peer
 * through the inherited m_maInterface when to start, pause, resume and refresh it. onCreateView
 * builds the APShareView first and only then sends the start permit or key frame request, because
 * that request does nothing while the view is null. For webinar participants, a centred message
 * panel is shown in place of the share until the view starts, and it is resized on rotation. The
 * view's background follows the call hold state: dark grey when held, grey otherwise.
 */
package jp.ne.melriro.mobile;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.ne.melriro.data.entities.APShareRecInfo;
import jp.ne.melriro.presentation.fragment.BaseFragment;

public class APShareFragment extends BaseFragment
{

	/**
	 * Null until apShareStart succeeds, and again after destroy or a failed start; the methods
	 * that use it test for null first.
	 */
	private APShareView m_apShareView;

	MainActivity m_mainActivity	= null;

	/**
	 * Cleared in onDestroyView; switchTextAreaView and onConfigurationChanged dereference it, so
	 * they rely on a live view.
	 */
	private LinearLayout m_lBase	= null; // フラグメントレイアウト
	private final String TAG_TEXTAREA = "textarea";
	private final String TAG_MESSAGE = "message";


	//=================================================================================
	// コンストラクタ
	//=================================================================================
	public APShareFragment() {
		m_apShareView = null;
	}

	//=================================================================================
	// アタッチ
	//=================================================================================
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// The cast throws ClassCastException if the fragment is attached to any other activity.
		m_mainActivity = (MainActivity)activity;
	}

	//=================================================================================
	// ビューの生成
	//=================================================================================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// 接続中ビューの生成
		View view = inflater.inflate(R.layout.fragment_base, container, false);
		m_lBase = (LinearLayout) view.findViewById(R.id.frag_base_linear);

		makeAPShareView();

		sendASReceiveRequest();

		return view;
	}

	//=================================================================================
	// レジューム
	//=================================================================================
	@Override
	public void onResume()
	{
		super.onResume();

		if (m_maInterface != null) {	// 接続済みの場合

			m_maInterface.sendAPShareCommand(8231, "");

			sendKeyFrameRequest();

		}

	}

	//=================================================================================
	// ポーズ
	//=================================================================================
	@Override
	public void onPause()
	{
		super.onPause();

		if (m_maInterface != null) {	// 接続済みの場合

			// Command 8232 is sent only while the share is being received, so pausing before
			// reception started sends nothing.
			if (s_infoAccessor.getAPShareInfo().isAPShareReceive() == true) {
				m_maInterface.sendAPShareCommand(8232, "");
			}
		}
	}

	//=================================================================================
	// ビュー破棄
	//=================================================================================
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		if (m_apShareView != null) {

			// The view is destroyed before its reference is dropped, so the next onCreateView
			// builds a fresh one.
			m_apShareView.destroy();
			m_apShareView = null;
		}

		m_lBase = null;

	}

	//=================================================================================
	// コール保留
	//=================================================================================
	@Override
	public void onCallHold()
	{
		// AP共有View背景設定
		if (m_apShareView != null) {
			m_apShareView.setBackgroundColor(Color.DKGRAY);
		}
	}

	//=================================================================================
	// コール保留解除
	//=================================================================================
	@Override
	public void onCallHoldRelease()
	{
		// AP共有View背景設定
		if (m_apShareView != null) {
			m_apShareView.setBackgroundColor(Color.GRAY);
		}

	}

	//=================================================================================
	// 画面回転
	//=================================================================================
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// メッセージのサイズを調整する
		if (s_infoAccessor.isWebinarParticipant()) {

			// The panel exists here because makeAPShareView shows it for every webinar
			// participant. The longer screen side is passed as width in landscape and the shorter
			// in portrait; for 1080 by 1920 in landscape that is width 1920, height 1080.
			LinearLayout lLayout = (LinearLayout)m_lBase.findViewWithTag(TAG_TEXTAREA);
			TextView tView = (TextView)lLayout.findViewWithTag(TAG_MESSAGE);

			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setTextViewSize(tView, Math.max(MainActivity.s_width, MainActivity.s_height), Math.min(MainActivity.s_width, MainActivity.s_height));
			}
			else {
				setTextViewSize(tView, Math.min(MainActivity.s_width, MainActivity.s_height), Math.max(MainActivity.s_width, MainActivity.s_height));
			}
		}
	}

	//=================================================================================
	// Viewの生成
	//=================================================================================
	void makeAPShareView()
	{

		// For a webinar participant, the message panel is shown first. If the sender side is
		// sharing, only the started message appears and no view is built. Otherwise the
		// not-started message stays until a view starts successfully, and then it is hidden below.
		APShareRecInfo apRecInfo = s_infoAccessor.getAPShareRecInfo();

		if (s_infoAccessor.isWebinarParticipant()) {

			if (s_infoAccessor.getAPShareInfo().isAPShareSend()) {
				switchTextAreaView(true, AppModule.getStrings(R.string.webinar_started_ap_share));
				return;
			} else {
				switchTextAreaView(true, AppModule.getStrings(R.string.webinar_non_started_ap_share));
			}
		}

		// Without session info the method stops here, leaving any message panel visible.
		if (apRecInfo == null) {	// セッション情報が無い場合
			return;
		}

		// ビューが生成されていない場合
		if (m_apShareView == null) {

			// A new view is added to the layout only after apShareStart succeeds; on failure it is
			// dropped without being added.
			m_apShareView = new APShareView(m_context, this, s_infoAccessor);

			LinearLayout.LayoutParams layoutParam =
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);

			m_apShareView.setLayoutParams(layoutParam);

			if (m_apShareView.apShareStart(apRecInfo.getDeskTopWidth(), apRecInfo.getDeskTopHeight(), apRecInfo.getApplicationRect()) == false) {

				m_apShareView = null;
				return;
			}

			m_lBase.addView(m_apShareView);
		}
		// ビューが生成されていた場合
		else {

			// An existing view is restarted with the current desktop size and application
			// rectangle instead of being rebuilt.
			if (m_apShareView.apShareStart(apRecInfo.getDeskTopWidth(), apRecInfo.getDeskTopHeight(), apRecInfo.getApplicationRect()) == false) {

				m_apShareView = null;
				return;
			}

		}

		if (s_infoAccessor.isWebinarParticipant()) {
			switchTextAreaView(false, null);
		}

		// The starting background matches what onCallHold and onCallHoldRelease set, so a view
		// built during a held call starts dark grey.
		if (s_infoAccessor.getCallInfo().isHold()) {
			m_apShareView.setBackgroundColor(Color.DKGRAY);
		} else {
			m_apShareView.setBackgroundColor(Color.GRAY);
		}
		dispStatus();


	}

	//=================================================================================
	// 受信許可
	//=================================================================================
	void sendASReceiveRequest()
	{
		// WebinarP&AP共有送信中の場合
		if (s_infoAccessor.isWebinarParticipant() && s_infoAccessor.getAPShareInfo().isAPShareSend()) {
			return;
		}

		if (m_apShareView == null) {	// 生成されていない場合
			return;
		}

		APShareRecInfo apShareRecInfo = getAPShareRecInfo();

		if (apShareRecInfo == null) {	// セッション情報が無い場合
			return;
		}

		// 初回の場合
		if (apShareRecInfo.isFirstShow()) {

			// Order matters: sendStartPermit may change the show rect mode, so the scale check
			// reads the mode after it. Example: mode -1 without WiFi becomes 2, command 2 is sent,
			// and the zoom range widens to 0.4 through 6.0. Later shows only request a key frame.
			sendStartPermit(apShareRecInfo);	// 受信許可送信
			apShareRecInfo.setFirstShow(false);

			if (apShareRecInfo.getShowRectMode() == 2) {

				m_apShareView.m_minScale = 0.4f;
				m_apShareView.m_maxScale = 6.0f;
			}
		}
		// 2回目以降の場合
		else {
			// キーフレーム要求送信
			sendKeyFrameRequest();
		}
	}


	//=================================================================================
	// AP共有 画面矩形通知
	//=================================================================================
	void apShareRect(short left, short top, short right, short bottom, int[] ashare_data, int ashare_data_size)
	{
		// Frames that arrive before the view exists or after it is destroyed are logged and
		// dropped.
		if (m_apShareView == null) {

			Logger.e("APShareFragment", "apShareRect(): m_apShareView is null.");
			return;
		}

		m_apShareView.apShareRect(left, top, right, bottom, ashare_data, ashare_data_size);
	}


	//=================================================================================
	// AP共有 画面サイズ変更通知
	//=================================================================================
	void apShareResize(short left, short top, short right, short bottom)
	{

		if (m_apShareView != null) {
			m_apShareView.apShareResize(left, top, right, bottom);
		}
	}

	//=================================================================================
	// 受信許可送信
	//=================================================================================
	void sendStartPermit(APShareRecInfo apShareRecInfo)
	{
		if ((m_mainActivity == null) || (m_maInterface == null)) {
			return;
		}

		if (apShareRecInfo == null) {
			return;
		}

		// The show rect mode is sent as the command code, but only on a first decision: -1 becomes
		// 0 on WiFi and 2 otherwise, and 3 becomes 2. Any other mode is left as it is and sends
		// nothing.
		if (apShareRecInfo.getShowRectMode() == -1) {

			if (apShareRecInfo.isWiFi()) {	// WiFi環境

				apShareRecInfo.setShowRectMode(0);
			}
			else {

				apShareRecInfo.setShowRectMode(2);
			}
		}
		else if (apShareRecInfo.getShowRectMode() == 3) {

			apShareRecInfo.setShowRectMode(2);
		}
		else {
			return;
		}

		m_maInterface.sendAPShareCommand(apShareRecInfo.getShowRectMode(), "");
	}

	//=================================================================================
	// キーフレーム要求送信
	//=================================================================================
	void sendKeyFrameRequest()
	{
		if (m_maInterface != null) {	// 接続済みの場合

			m_maInterface.sendAPShareCommand(1, "");
		}
	}


	//=================================================================================
	// 受信中ステータス処理
	//=================================================================================
	void dispStatus()
	{
		if (m_maInterface != null) {
			m_maInterface.apShareDispStatus();
		}
	}

	//==============================================================================
	// テキスト表示ビュー切替え
	//==============================================================================
	public void switchTextAreaView(boolean isVisible, String message) {

		// The panel is looked up by tag and built only when missing, so repeated calls reuse one
		// panel. Hiding uses GONE, so the panel takes no space while the share view is shown.
		LinearLayout textAreaLayout = (LinearLayout)m_lBase.findViewWithTag(TAG_TEXTAREA);

		if (isVisible) {

				if (textAreaLayout == null) {

				// レイアウトの生成
				textAreaLayout = makeTextAreaView(message);
					m_lBase.addView(textAreaLayout);
			}

			// メッセージ変更
			TextView tv = (TextView)textAreaLayout.findViewWithTag(TAG_MESSAGE);
			// The text is set even right after creation, so a reused panel shows the new message.
			tv.setText(message);


			textAreaLayout.setVisibility(View.VISIBLE);

		} else {

			if (textAreaLayout != null) {
				textAreaLayout.setVisibility(View.GONE);
			}
		}
	}

	APShareRecInfo getAPShareRecInfo() {

		// Unlike makeAPShareView, this guards against a missing accessor and reports it as no
		// session info.
		if (s_infoAccessor == null) {
			return null;
		}

		return s_infoAccessor.getAPShareRecInfo();
	}

	// テキスト表示レイアウトの作成
	private LinearLayout makeTextAreaView(String message) {

		// The panel fills the base layout and centres a white text box. The box is first sized
		// from s_width and s_height in the order given, unlike onConfigurationChanged, which
		// orders them by orientation.
		LinearLayout layout = new LinearLayout(m_context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		layout.setBackgroundColor(Color.DKGRAY);
		layout.setGravity(Gravity.CENTER);
		layout.setTag(TAG_TEXTAREA);

		TextView textView = new TextView(m_context);

		setTextViewSize(textView, MainActivity.s_width, MainActivity.s_height);

		textView.setBackgroundColor(Color.WHITE);
		textView.setTag(TAG_MESSAGE);
		textView.setText(message);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
		textView.setTextColor(Color.DKGRAY);
		textView.setGravity(Gravity.CENTER);

		layout.addView(textView);

		return layout;
	}

	/**
	 * Sets minimum sizes, not fixed ones, as a fraction of the given dimensions, chosen by device
	 * type and by the orientation read from resources. Example: a phone in portrait with 1080 by
	 * 1920 gets a minimum of 720 by 213; a tablet in landscape with 1920 by 1080 gets 384 by 120.
	 * Padding is 50 pixels on each side.
	 */
	private void setTextViewSize(TextView textView, int width, int height) {

		int minWidth;
		int minHeight;

		if (AppModule.isTablet() == true) {

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

				minWidth = width / 5;
				minHeight = height / 9;
			}
			else {
				minWidth = width / 3;
				minHeight = height / 18;
			}
		}
		else {

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

				minWidth = (int)(width / 2.5);
				minHeight = (int)(height / 4.5);
			}
			else {
				minWidth = (int)(width / 1.5);
				minHeight = height / 9;
			}
		}

		textView.setPadding(50, 50, 50, 50);
		textView.setMinWidth(minWidth);
		textView.setMinHeight(minHeight);
	}
}
