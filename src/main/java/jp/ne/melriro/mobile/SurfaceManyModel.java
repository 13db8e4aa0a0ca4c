/*
 * Holds the screen layout for the many-speaker mode: the self view box, the m_remoteView slots,
 * and which view is expanded or selected. Every change is pushed to m_modelInterface. Surface
 * callbacks size the self view and rebuild the remote grid, touch callbacks drag or expand views,
 * and image callbacks track aspect ratios and resend frames. Most self-view paths first check
 * hasSpeechRightMany, so without that right the self view is not dragged, expanded or reported.
 * m_expandIndex and m_selectViewIndex use -1 for none and Define.Main.SELF_VIEW_NUM for the self
 * view.
 */
package jp.ne.melriro.mobile;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import jp.ne.melriro.presentation.controller.InfoAccessor;

/*******
 * SurfaceManyModelクラス. { 画面情報に関するデータを保持するクラスです。
 * 
 * }
 *******/
public class SurfaceManyModel extends MainScreenModel {

	public SurfaceManyModel(ModelInterface model, int orientation, int numOfRemote, int maxNumOfRemoteView, int speakerRemoteCnt, Bitmap noImage, Bitmap cameraOff, InfoAccessor infoAccessor) {
		super(model, orientation, numOfRemote, maxNumOfRemoteView, speakerRemoteCnt, noImage, cameraOff, infoAccessor);
		
	}

	/**
	 * The self box is one fifth of the reference dimension wide and three twentieths high, a 4:3
	 * shape; orientation 2 takes MainActivity.s_width, otherwise s_height, so s_width 1000 gives
	 * 200 x 150.
	 */
	void onSurfaceCreated(int width, int height, int orientation) {
		/* 自分のビューの幅・高さを設定 */
		int selfWidth;
		int selfHeight;
		/* 2: 横向き */
		if(orientation == 2){
			selfWidth = MainActivity.s_width/5;
			selfHeight = 3 * MainActivity.s_width/20;
		}
		else{
			selfWidth = MainActivity.s_height/5;
			selfHeight = 3 * MainActivity.s_height/20;
		}

		/* 初期化 */
		if (m_viewWidth == 0 && m_viewHeight == 0) {
			// Runs only while both stored sizes are still zero, so a later call keeps the current
			// self position; the box sits in the bottom-left corner, its top at height minus
			// selfHeight.
			m_selfView.setBaseRect(0, height-selfHeight, selfWidth, selfHeight);

			/* 画面のサイズの設定 */
			m_viewHeight = height;
			m_viewWidth = width;
		}
		
	}

	void onSurfaceChanged(int width, int height, int orientation, boolean isConnected, boolean manyspkr, int minSelfViewSizeType) {
		/* 幅・高さの変更を保持 */
		int oldWidth = m_viewWidth;
		// The size from before this call is kept so resizeSelfView receives both the old and new
		// dimensions.
		int oldHeight = m_viewHeight;
		m_viewWidth = width;
		m_viewHeight = height;
		m_orientation = orientation;
		
		/* アニメーション中の場合 */
		if(m_isAnimation == true){
			// During an animation only the new size is stored; no layout is recalculated by this
			// call.
			return;
		}

		/* 自画像の枠の変更 */
		resizeSelfView(oldWidth, oldHeight, isConnected, manyspkr, minSelfViewSizeType);
				
		
		/* 自画像の枠をMainActivityに渡す */
		updateSelfViewFrame();
		
		/* 他画像の枠調整 */
		setRemoteView();
		
		/* 拡大中ならば拡大画面を調整 */
		if(m_expandIndex > -1){
			resizeExpandView();
		}
		
		/* 選択中ならば選択を解除 */
		if(m_selectViewIndex > -1){
			// Any selection is dropped after each relayout, both here and in the interface.
			m_selectViewIndex = -1;
			m_modelInterface.cancelSelectRemoteView();
		}
	}

	/** 指が画面にタッチされたときによばれる */
	void onDown(int x, int y) {

		/* 自画像（インデックス1000）の拡大中は処理を行わない*/
		if (m_expandIndex == Define.Main.SELF_VIEW_NUM) {
			// While the self view is expanded the tap origin is left unchanged.
			return;
		}
		
		// Snapshot of the self box's top-left at touch-down; onScroll hit-tests the gesture's
		// first point against it because the live box moves during the drag.
		m_tapSelfViewX = m_selfView.getBaseLeft();
		m_tapSelfViewY = m_selfView.getBaseTop();
	}

	/** 指が移動したときに呼ばれる */
	void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		/* 発言権がなければ処理を行わない */
		if(m_infoAccessor.getUserInfo().hasSpeechRightMany() == false){
			// The self view can only be dragged by a user holding the many-speaker speech right.
			return;
		}
		
		/* 自画像の拡大中は処理を行わない */
		if (m_expandIndex == Define.Main.SELF_VIEW_NUM) {
			return;
		}
		
		/* 最初のタッチ位置が自画像の内側の場合 */
		if (e1.getX() > m_tapSelfViewX && e1.getX() < m_tapSelfViewX + m_selfView.getBaseWidth() && e1.getY() > m_tapSelfViewY && e1.getY() < m_tapSelfViewY + m_selfView.getBaseHeight()) {
			// The gesture distances are the previous position minus the current one, so
			// subtracting moves the box with the finger; left 100 and distanceX 12 gives 88, then
			// checkLimitSelfView corrects the range.
			int x = m_selfView.getBaseLeft() - (int) distanceX;
			int y = m_selfView.getBaseTop() - (int) distanceY;
			
			/* ベースの座標を更新 */
			m_selfView.setBaseRect(x, y, m_selfView.getBaseWidth(), m_selfView.getBaseHeight());
			
			/* 自画像の範囲を補正 */
			checkLimitSelfView();

			/* MainActivityへ変更結果を返す */
			m_modelInterface.moveSelfView(m_selfView.getBaseRect(), m_selfView.getBitmapRect());
		}
	}

	/** 画面がダブルタップされたときによばれる */
	void onDoubleTap(int x, int y, boolean isAnimation, boolean isSelfSelectable, boolean isRemoteSelectable) {
		/* 画面何でもないところをタップしたら終了 */
		int touchedIndex = getTouchedViewNumber(x, y);
		// -1 from getTouchedViewNumber means no view was hit.
		if (touchedIndex == -1) {
			return;
		}

		/* 拡大中ならば拡大画面のタップ以外は受け付けない */
		if ((m_expandIndex > -1) && (touchedIndex != m_expandIndex)) {
			// While a view is expanded, double taps on any other view are ignored.
			return;
		}

		/* 拡大中の画面がタップされたら */
		if (m_expandIndex == touchedIndex) {
			// Double-tapping the expanded view collapses it.
			cancelExpand();
			return;
		}
		
		/* 自画像がタップされたら */
		if(touchedIndex == Define.Main.SELF_VIEW_NUM){
			/* 発言権がない */
			if(m_infoAccessor.getUserInfo().hasSpeechRightMany() == false){
				return;
			}
			// The self view expands only when both isAnimation and isSelfSelectable are true;
			// otherwise nothing happens.
			if ((isAnimation != false) && (isSelfSelectable != false)) {
				setExpandView(touchedIndex);
				return;
			}
		}
		/* 他画像がタップされたら */
		else if (m_remoteView[touchedIndex] != null) {
			// A remote slot must hold a view and remote selection must be allowed.
			if (isRemoteSelectable != false) {
				setExpandView(touchedIndex);
				return;
			}
		}
	}

	/** 指定された画面の画像を拡大して表示する。 */
	void expandView(int touchedIndex, boolean isAnimation, boolean isSelfSelectable, boolean isRemoteSelectable) {
		// Takes the index directly instead of hit-testing; a different expanded view is collapsed
		// first, even if the new expansion is then refused.
		if (touchedIndex == -1) {
			return;
		}

		/* 既に拡大されている */
		if (m_expandIndex == touchedIndex) {
			return;
		}

		/* 拡大中ならば拡大を解除 */
		if (m_expandIndex > -1) {
			cancelExpand();
		}

		/* 自画像が指定されたら */
		if(touchedIndex == Define.Main.SELF_VIEW_NUM){
			/* 発言権がない */
			if(m_infoAccessor.getUserInfo().hasSpeechRightMany() == false){
				return;
			}
			if ((isAnimation != false) && (isSelfSelectable != false)) {
				setExpandView(touchedIndex);
				return;
			}
		}
		/* 他画像が指定されたら */
		else if (m_remoteView[touchedIndex] != null) {
			if (isRemoteSelectable != false) {
				setExpandView(touchedIndex);
				return;
			}
		}
	}

	/** 自画像を変更する場合に呼ばれる */
	void setSelfViewImage(Bitmap self) {

		/* 画像が変更された場合 */
		int currentSelfWidth = self.getWidth();
		int currentSelfHeight = self.getHeight();
		float currentSelfAspect = (float) currentSelfWidth / (float) currentSelfHeight;
		// The ratio is width over height, 640x480 giving 1.3333; geometry and the self frame are
		// recomputed only when it differs exactly from the stored one, otherwise only the image is
		// sent.
		if (currentSelfAspect != m_selfView.getBitmapAspect()) {
			
			/* 縦横比を変更 */
			m_selfView.setBitmapAspect(currentSelfAspect);
			
			/* 自画像変更後の画像の大きさの設定 */
			setBitmapRect(m_selfView);
				
			/* 全画面表示の時 */
			if(m_expandIndex == Define.Main.SELF_VIEW_NUM){
				/* 拡大画面の縦横比を更新 */
				m_expandView.setBitmapAspect(currentSelfAspect);
									
				/* 拡大画面の描画を更新 */
				resizeExpandView();
			}
			
			/* 自分のビューのフレームを更新 */
			updateSelfViewFrame();
		}

		/* 実画像を更新 */
		m_modelInterface.updateSelfViewImage(self);
	}

	/** 他画像を変更する場合に呼ばれる */
	void setRemoteViewImage(Bitmap remote, String userId, String userName, int no) {

		/* 他画像がない場合 */
		if (m_remoteView[no] == null) {
			// Images for empty slots are dropped entirely, with nothing sent to the interface.
			return;
		}

		/* ユーザーIDを変更 */
		m_remoteView[no].setUserId(userId);
		m_remoteView[no].setUserName(userName);

		/* 画像が変更された場合 */
		int currentRemoteWidth = remote.getWidth();
		int currentRemoteHeight = remote.getHeight();
		float currentRemoteAspect = (float) currentRemoteWidth / (float) currentRemoteHeight;
		// User id and name are stored on every call; geometry is recalculated only when the ratio
		// changes.
		if (currentRemoteAspect != m_remoteView[no].getBitmapAspect()) {
			m_remoteView[no].setBitmapAspect(currentRemoteAspect);
			
			/* 画像の大きさを計算 */
			if( m_remoteViewCnt == 1 ){
				// With exactly one displayed remote, setMaxBitmapSize sizes the view instead of
				// setBitmapRect.
				setMaxBitmapSize(m_remoteView[no]);
			}
			else{
				setBitmapRect(m_remoteView[no]);
			}
					
			/* メインアクティビティでの描画を更新 */
			updateRemoteViewFrame(no);

			/* 拡大画面であった場合 */
			if(no == m_expandIndex){
				/* 拡大画面の縦横比を更新 */
				m_expandView.setBitmapAspect(currentRemoteAspect);
					
				/* 拡大画面の描画を更新 */
				resizeExpandView();
			}
			
		}

		/* 実画像の描画を更新 */
		m_modelInterface.updateRemoteViewImage(remote, userId, userName, no);

	}

	/** 指定された他画像を削除し、後ろの他画像を前に詰める */
	void deleteRemoteView(int no) {

		/*拡大中のビューか否か*/
		if (no == m_expandIndex) {
			// Expansion and selection of the deleted slot are cleared before the slots shift.
			cancelExpand();
		}

		/*選択中のビューか否か*/
		if (no == m_selectViewIndex) {
			m_modelInterface.cancelSelectRemoteView();
			m_selectViewIndex = -1;
		}

		/* 渡された View を 前に1ずつ移動させる*/
		for (int j = no; j < m_remoteView.length - 1; j++) {
			// Each slot takes its successor's view, so deleting slot 1 of [A,B,C,D] gives
			// [A,C,D,D] and the last step empties slot 3.
			if (m_remoteView[j + 1] != null) {
				/*後ろの画面が存在していたら前に移動する*/
				m_remoteView[j] = m_remoteView[j + 1];

				/*拡大するビューを前に移動*/
				if (m_expandIndex == (j + 1)) {
					// Expansion and selection follow their view to its new index.
					setExpandView(j);
				}

				/*選択するビューを前に移動*/
				if (m_selectViewIndex == (j + 1)) {
					m_selectViewIndex = j;
					m_modelInterface.selectRemoteView(j, true);
				}

			} else {
				/*なかったらnullにする*/
				m_remoteView[j] = null;
			}
			// Every slot from no onward is re-reported because each may have changed.
			updateRemoteViewFrame(j);
		}

		/* 最後のストリームだけnull*/
		if (m_remoteView[m_remoteView.length - 1] != null) {
			m_remoteView[m_remoteView.length - 1] = null;
			// The loop only copies from the last slot and never empties it, so it is cleared here.
			updateRemoteViewFrame(m_remoteView.length - 1);
		}
	}

	/** 自画像の拡大が行われる場合に呼ばれる */
	void expandSelfView() {
		/* 発言権がないなら処理なし*/
		if(m_infoAccessor.getUserInfo().hasSpeechRightMany() == false){
			return;
		}

		/* 自画像の拡大を開始 */
		if (m_expandIndex > -1) {
			cancelExpand();
		}
		setExpandView(Define.Main.SELF_VIEW_NUM);
	}

	/** 自画像のサイズと画像を設定する */
	void setSelfViewSizeAndImage(boolean isChanged, boolean hasSelfImage, int minType) {
		// After the base class sets the size, a user with the speech right gets a placeholder:
		// cameraOff without an image, noImage while the image is not yet changed.
		super.setSelfViewSizeAndImage(isChanged, hasSelfImage, minType);
		
		
		if(m_infoAccessor.getUserInfo().hasSpeechRightMany() == false){
			return;
		}

		/*画像ない状態*/
		if (hasSelfImage == false) {
			setSelfViewImage(m_cameraOff);
		/*画像が未取得の状態*/
		} else if (isChanged == false) {
			setSelfViewImage(m_noImage);
		}

	}

/////////////////////////////////////////////////////////////////////////////
/////////////////以下発言権multi用コールバック//////////////////////////////////
/////////////////////////////////////////////////////////////////////////////


	void onChangeSpeechRightMany(boolean hasSpeechRightMmulti, boolean hasSelfImage) {

		/*発言権multiを通知*/
		if(hasSpeechRightMmulti == true){
			/*自画像を描画*/
			if(hasSelfImage == false){
				setSelfViewImage(m_cameraOff);
			}else{
				// After setting the placeholder, the self frame is sent explicitly, because
				// setSelfViewImage sends it only when the aspect changes.
				setSelfViewImage(m_noImage);
			}
			
			/* 自分のフレームを表示*/
			updateSelfViewFrame();
		}
		/*発言権なしが通知*/
		else{
			/*拡大中ならば拡大を解除*/
			if (m_expandIndex == Define.Main.SELF_VIEW_NUM){
				cancelExpand();
			}
			
			// Losing the right clears the self frame with nulls and an empty name, then returns
			// the box to the bottom-left corner at its current size.
			m_modelInterface.updateSelfViewFrame(null, null, "");
			m_selfView.setBaseRect(0, m_viewHeight-m_selfView.getBaseHeight(), m_selfView.getBaseWidth(), m_selfView.getBaseHeight());
			setBitmapRect(m_selfView);
		}
	}

	void onChangeManySpeakerNum(int otherNum) {
		// setDisplayRemoteViewNum caps this count at m_maxRemoteViewCnt before the grid is
		// rebuilt.
		m_speakerRemoteCnt = otherNum;
		
		/*描画数の変更*/
		setDisplayRemoteViewNum();
		
		/*描画*/
		setRemoteView();
	}
	
	void onChangeSelectSpeakerInSurfaceView(int no) {
		/*インデックス変更*/
		m_selectViewIndex = no;
		
		/*選択画面の切り替え*/
		m_modelInterface.selectRemoteView(m_selectViewIndex, true);
	}
	
/////////////////////////////////////////////////////////////////////////////
/////////////////以下内部使用メソッド//////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////
	
	void onDisconnect() {
		/* 切断した旨を通知 */
		super.onDisconnect();

		/* 他人をなくす（MainActivityにも通知する） */
		onChangeManySpeakerNum(0);
	}

	/** MainActivityに自画像の表示に関する情報を渡す */
	protected void updateSelfViewFrame() {
		// Users without the speech right send no self frame.
		if(m_infoAccessor.getUserInfo().hasSpeechRightMany() == false){
			return;
		}
		// While the self view is expanded, the expanded rectangles replace the normal ones.
		if(m_expandIndex == Define.Main.SELF_VIEW_NUM){
			m_modelInterface.updateSelfViewFrame(m_expandView.getBaseRect(), m_expandView.getBitmapRect(), m_expandView.getUserName());
		}else{
			m_modelInterface.updateSelfViewFrame(m_selfView.getBaseRect(), m_selfView.getBitmapRect(), m_selfView.getUserName());
		}
	}

	/** MainActivityに他画像の表示に関する情報を渡す */
	protected void updateRemoteViewFrame(int index) {
		// Checked before the null test, so an expanded slot reports the expanded geometry; an
		// empty slot sends nulls and drawFrame false.
		if(m_expandIndex == index){
			m_modelInterface.updateRemoteViewFrame(	m_expandView.getBaseRect(), 
													m_expandView.getBitmapRect(),
													m_expandView.getUserId(),
													m_expandView.getUserName(),
													index,	
													m_expandView.getDrawFrame());
		}else if (m_remoteView[index] == null) {
			m_modelInterface.updateRemoteViewFrame(null, null, "", "", index, false);
		} else {
			m_modelInterface.updateRemoteViewFrame(	m_remoteView[index].getBaseRect(), 
													m_remoteView[index].getBitmapRect(), 
													m_remoteView[index].getUserId(), 
													m_remoteView[index].getUserName(), 
													index,	
													m_remoteView[index].getDrawFrame());
		}
	}

	/** 何画面目の他画像まで表示するか */
	protected void setDisplayRemoteViewNum() {
		// Displays the smaller of the two counts; max 4 with 6 speakers gives 4.
		if (m_maxRemoteViewCnt < m_speakerRemoteCnt) {
			m_remoteViewCnt = m_maxRemoteViewCnt;
		} else {
			m_remoteViewCnt = m_speakerRemoteCnt;
		}
	}

	/** 画像をどのくらいの幅・高さで表示するか */
	protected void setRemoteView() {

		/* 他画像の配置を計算する */
		setRemoteViewMatrix();

		/* 各画像の描画領域を設定する */
		setRemoteViewSize();

		/* 各画像のビューでの実描画領域を計算する */
		setRemoteViewRect();
	}



}
