package jp.ne.melriro.mobile;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;

import jp.ne.melriro.presentation.controller.InfoAccessor;

public class MainScreenModel {
	public static final int NO_IMAGE_INDEX = 0;

	/**
	 * Aspect of every remote grid tile.
	 */
	public static final float BASE_ASPECT = 4.0f / 3.0f;

	protected Bitmap m_noImage;

	protected Bitmap m_cameraOff;

	protected ImageData m_selfView;

	protected ImageData[] m_remoteView;

	protected ImageData m_expandView;

	/**
	 * Expand target: -1 means nothing is expanded, 1000 means the self view, any other value is an
	 * index into m_remoteView. m_selectViewIndex uses the same convention.
	 */
	protected int m_expandIndex = -1;

	/**
	 * Stored pinch scale as a fraction of the surface. -1 means unset, and only values strictly
	 * between 0 and 1 are applied when resizing.
	 */
	protected float m_expandScale = -1.0f;

	protected int m_selectViewIndex = -1;

	protected boolean m_canPinchView = false;

	protected int m_remoteViewCnt = 0;

	protected int m_speakerRemoteCnt;

	protected int m_maxRemoteViewCnt;

	protected boolean m_isAnimation = false;

	protected int m_viewWidth = 0;

	protected int m_viewHeight = 0;

	protected int m_remoteViewWidth = 0;

	protected int m_remoteViewHeight = 0;

	protected int m_rowNum = 1;

	protected int m_cellNum = 1;

	protected int m_tapSelfViewX = 0;

	protected int m_tapSelfViewY = 0;

	protected InfoAccessor m_infoAccessor;

	protected ModelInterface m_modelInterface;

	protected int m_orientation;

	public MainScreenModel(ModelInterface mainActivity, int orientation,
			int numOfRemote, int maxNumOfRemoteView, int speakerRemoteCnt,
			Bitmap noImage, Bitmap cameraOff, InfoAccessor infoAccessor) {
		m_orientation = orientation;

		// initialize max number of remote view
		m_maxRemoteViewCnt = maxNumOfRemoteView;

		// initialize assets picture data
		m_noImage = noImage;
		m_cameraOff = cameraOff;

		// initialize the number of speaker remote view
		m_speakerRemoteCnt = speakerRemoteCnt;

		// initialize self view info
		m_selfView = new ImageData();
		// infoAccessor must provide user info here.
		m_selfView.setUserName(infoAccessor.getUserInfo().getUserName());

		// initialize remote view info
		m_remoteView = new ImageData[numOfRemote];

		// initialize expand view info
		m_expandView = new ImageData();

		m_modelInterface = mainActivity;

		m_infoAccessor = infoAccessor;

		// Set max remote view number to be displayed.
		setDisplayRemoteViewNum();
	}

	/**
	 * The gestureListener method
	 */
	void onLongPress(int x, int y) {
		int tapped = getTouchedViewNumber(x, y);

		if (tapped < 0) {
			return;
		}

		if (tapped == Define.Main.SELF_VIEW_NUM) {
			if (m_infoAccessor.getSettingInfo().isSelfViewOn()
					&& m_infoAccessor.isCameraOpen()) {
				m_modelInterface.selectSelfView(true);
				m_selectViewIndex = Define.Main.SELF_VIEW_NUM;
			}
		} else {
			// null check
			if (m_remoteView[tapped] != null) {
				// While a view is expanded, only a tap on that view changes the selection. The
				// callback below then gets the unchanged m_selectViewIndex.
				if (m_expandIndex > -1) {
					if (m_expandIndex == tapped) {
						// in the case of expand,tapped updated only
						// the same number(marked as expand) of view is
						// tapped.
						m_selectViewIndex = tapped;
					}
				} else {
					m_selectViewIndex = tapped;
				}

				m_modelInterface.selectRemoteView(m_selectViewIndex, true);
			}
		}
	}

	void onTouchUp() {
		if (m_selectViewIndex == Define.Main.SELF_VIEW_NUM) {
			m_modelInterface.selectSelfView(false);
		} else if (m_selectViewIndex > -1) {
			m_modelInterface.selectRemoteView(m_selectViewIndex, false);
		}

		// Selection is always released on touch-up, including when nothing was selected.
		m_selectViewIndex = -1;
	}

	boolean onScaleBegin() {
		if (m_expandIndex < 0) {
			return true;
		}

		if (m_selectViewIndex > -1) {
			return true;
		}

		// -------------
		// measure the maximum size of the expand view
		// -------------
		float bitmapAspect = m_expandView.getBitmapAspect();
		int displayWidth = m_viewWidth;
		int displayHeight = m_viewHeight;
		// Fits the expanded bitmap into the whole surface. If that fit equals the source tile's
		// bitmap size, there is nothing to zoom, so pinch stays disallowed. The method returns
		// true on every path.
		if (bitmapAspect < (float) displayWidth / displayHeight) {
			displayWidth = (int) (displayHeight * bitmapAspect);
		} else {
			displayHeight = (int) (displayWidth / bitmapAspect);
		}

		if (m_expandIndex == Define.Main.SELF_VIEW_NUM) {
			if (displayWidth == m_selfView.getBitmapWidth()
					&& displayHeight == m_selfView.getBitmapHeight()) {
				return true;
			}
		} else if (m_remoteView[m_expandIndex] != null) {
			if (displayWidth == m_remoteView[m_expandIndex].getBitmapWidth()
					&& displayHeight == m_remoteView[m_expandIndex]
							.getBitmapHeight()) {
				return true;
			}
		}

		// permit pinch action
		m_canPinchView = true;

		return true;
	}

	boolean onScale(float spanX) {
		if (m_canPinchView) {
			if (m_expandIndex < 0) {
				return true;
			}
			setExpandViewSize(spanX);
		}
		// Returns true only when pinch is permitted but no view is expanded.
		return false;
	}

	void onScaleEnd() {
		// if pinch action is permit
		if (m_canPinchView) {
			m_canPinchView = false;
		}
		// no expand view
		if (m_expandIndex < 0) {
			return;
		}

		// store the current expand view scale
		if (m_expandView.getBitmapAspect() < (float) m_viewWidth / m_viewHeight) {
			m_expandScale = (float) m_expandView.getBaseHeight() / m_viewHeight;
		} else {
			m_expandScale = (float) m_expandView.getBaseWidth() / m_viewWidth;
		}
	}

	/**
	 * the specified view whether SelfView or not
	 */
	boolean isExpandSelfView() {
		return m_expandIndex == Define.Main.SELF_VIEW_NUM;
	}

	/**
	 * the specified view whether expand view or not
	 */
	boolean isExpandView(String userId) {
		if (m_expandIndex == -1) {
			return false;
		}

		if (userId.equals(m_infoAccessor.getUserInfo().getUserId())) {
			return isExpandSelfView();
		} else {
			if (isExpandSelfView()) {
				return false;
			}
		}

		// Assumes the expanded remote slot is populated. Only remote ids reach this line, because
		// own-id lookups returned above.
		return userId.equals(m_remoteView[m_expandIndex].getUserId());
	}

	void cancelExpandSelfView() {
		cancelExpand();
	}

	void onChangeRemoteViewOn(boolean remoteViewOn) {
		// Only a remote expand is cancelled. A self-view expand is kept.
		if (!remoteViewOn) {
			if (m_expandIndex > -1
					&& m_expandIndex != Define.Main.SELF_VIEW_NUM) {
				cancelExpand();
			}

			setAllRemoteViewNoImage();
		}
	}

	void onDisconnect() {
		// when in expand, the expand canceled
		if (m_expandIndex > -1) {
			cancelExpand();
		}

		// if in selecting view, the selecting remote canceled
		if (m_selectViewIndex > -1) {
			m_selectViewIndex = -1;
			m_modelInterface.cancelSelectRemoteView();
		}

		// remote view data initialize
		for (int i = 0; i < m_remoteView.length; i++) {
			m_remoteView[i] = null;
			updateRemoteViewFrame(i);
		}
	}

	void onChangeCallHold(boolean callHold) {
		if (callHold) {
			setAllRemoteViewNoImage();
		}
	}

	void onChangeAnimation(boolean isAnimation) {
		// Refresh is paused or resumed before the flag changes. When animation ends, the self
		// view, grid and expand are laid out again.
		this.onPauseSurfaceRefresh(isAnimation);

		// Call back to MainActivity
		m_modelInterface.onChangeAnimation(isAnimation);

		m_isAnimation = isAnimation;

		if (!isAnimation) {
			// checkLimit
			checkLimitSelfView();

			// updateFrame
			updateSelfViewFrame();

			setRemoteView();

			if (m_expandIndex > -1) {
				resizeExpandView();
			}
		}
	}

	void setSelfViewSizeAndImage(boolean rotateSelfView,
			boolean isSelfViewCallOn, int selfViewCallOnVolume) {
		int selfViewWidth;
		int selfViewHeight;

		// If orientation is landscape, set width and height of self view to 1/5
		// and 3/20 of display size
		if (m_orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The size comes from the long display side at 1/5 by 3/20, which is 4:3. For example,
			// s_width 1280 gives 256x192.
			selfViewWidth = MainActivity.s_width / 5;
			selfViewHeight = MainActivity.s_width * 3 / 20;
		}
		// If orientation is portrait, set width and height of self view to 1/5
		// and 3/20 of display size
		else {
			selfViewWidth = MainActivity.s_height / 5;
			selfViewHeight = MainActivity.s_height * 3 / 20;
		}

		// In portrait mode, need to swap the length of height and width of
		// self-view if self-view is displayed and volume is zero at incoming
		// call.
		if (m_orientation == Configuration.ORIENTATION_PORTRAIT
				&& rotateSelfView && isSelfViewCallOn
				&& selfViewCallOnVolume == 0) {
			int temp = selfViewWidth;
			selfViewWidth = selfViewHeight;
			selfViewHeight = temp;
		}

		// A self-view expand is dropped when the self view is hidden or not in call.
		if ((!rotateSelfView || !isSelfViewCallOn)
				&& m_expandIndex == Define.Main.SELF_VIEW_NUM) {
			cancelExpand();
		}
		// A view docked to the right or bottom edge of the current surface is re-anchored to that
		// edge at the new size. Otherwise only the size changes.
		if (m_selfView.getBaseRight() == m_viewWidth
				&& m_selfView.getBaseBottom() == m_viewHeight) {
			// 自己画像が右下隅に配置されている場合は右下隅に再配置する
			m_selfView.setBaseRect(m_viewWidth - selfViewWidth, m_viewHeight
					- selfViewHeight, selfViewWidth, selfViewHeight);
		} else if (m_selfView.getBaseRight() == m_viewWidth) {
			m_selfView.setBaseRect(m_viewWidth - selfViewWidth, m_selfView
					.getBaseTop(), selfViewWidth, selfViewHeight);
		} else if (m_selfView.getBaseBottom() == m_viewHeight) {
			m_selfView.setBaseRect(m_selfView.getBaseLeft(), m_viewHeight
					- selfViewHeight, selfViewWidth, selfViewHeight);
		}
		// 自己画像サイジング
		m_selfView.setBaseSize(selfViewWidth, selfViewHeight);

		// checkLimit
		checkLimitSelfView();

		// updateFrame
		updateSelfViewFrame();

	}

	void setSelfViewImage(Bitmap bitmap) {
	}

	void setRemoteViewImage(Bitmap bitmap, String userId, String userName,
			int viewNum) {
	}

	/************************************************
	 * For surfaceViewLayer
	 ************************************************/

	void onSurfaceCreated(int width, int height, int orientation) {
	}

	void onSurfaceChanged(int width, int height, int orientation,
			boolean videoChatCallOn, boolean isAnimation,
			int callOnVolumeSelf) {
	}

	void onChangeManySpeakerNum(int maxRemote) {
	}

	void onChangeSpeechRightMany(boolean isOpen, boolean isSpeech) {
	}

	void onChangeSelectSpeakerInSurfaceView(int selectSpeaker) {
	}

	void onChangeSpeechRight(boolean isOpen, boolean isSpeech) {
	}

	void onStartSurfaceRefresh() {
		m_modelInterface.startSurfaceRefresh();
	}

	void onPauseSurfaceRefresh(boolean change) {
		m_modelInterface.pauseSurfaceRefresh(change);
	}

	void onStopSurfaceRefresh() {
		m_modelInterface.stopSurfaceRefresh();
	}

	void onChangeMaxRemoteViewNum(int maxRemoteViewNum) {
	}

	void onChangeSpeakerRemoteNum(int speakerRemoteNum) {
	}

	/**
	 * Recycles the bitmaps and nulls the fields, so the model cannot be used afterwards. The
	 * callback runs before m_modelInterface is cleared.
	 */
	void mainScreenOnDestroy() {
		this.m_cameraOff.recycle();
		this.m_cameraOff = null;
		this.m_noImage.recycle();
		this.m_noImage = null;
		this.m_selfView.reset();
		this.m_selfView = null;
		for (int i = 0; i < this.m_remoteView.length; ++i) {
			if (this.m_remoteView[i] != null) {
				this.m_remoteView[i].setBitmap(null);
				this.m_remoteView[i].reset();
				this.m_remoteView[i] = null;
			}
		}
		this.m_remoteView = null;
		m_expandView.reset();
		m_expandView = null;
		m_modelInterface.mainScreenOnDestroy();
		m_modelInterface = null;
	}

	int getSelectViewNum() {
		return this.m_selectViewIndex;
	}

	protected void setDisplayRemoteViewNum() {
	}

	protected void setRemoteView() {
	}

	protected void setBitmapRect(ImageData imageData) {
		// Letterboxes the bitmap inside the base rect. For example, in a 400x300 base, an aspect
		// of 0.75 gives width 225 shifted right by 87. Aspects are compared with exact float
		// equality.
		float baseAspect = imageData.getBaseAspect();
		float myBitmapAspect = imageData.getBitmapAspect();
		int bitmapX = imageData.getBaseLeft();
		int bitmapY = imageData.getBaseTop();
		int bitmapWidth = imageData.getBaseWidth();
		int bitmapHeight = imageData.getBaseHeight();

		// same aspect: use the base rect as it is
		if (baseAspect == myBitmapAspect) {
			imageData.setBitmapRect(bitmapX, bitmapY, bitmapWidth, bitmapHeight);
		} else {
			// Bitmap is height long, fill horizontal space
			if (myBitmapAspect < baseAspect) {
				bitmapWidth = (int) (imageData.getBaseHeight() * myBitmapAspect);
				bitmapX += (imageData.getBaseWidth() - bitmapWidth) / 2;
			}
			// Bitmap is width long, fill vertical space
			else {
				bitmapHeight = (int) (imageData.getBaseWidth() / myBitmapAspect);
				bitmapY += (imageData.getBaseHeight() - bitmapHeight) / 2;
			}

			imageData.setBitmapRect(bitmapX, bitmapY, bitmapWidth, bitmapHeight);
		}
	}

	/**
	 * set maximum bitmap size
	 * 
	 * @param imageData
	 *            target
	 */
	protected void setMaxBitmapSize(ImageData imageData) {
		// Fits the bitmap to the full surface, centered, with base and bitmap rects equal. For
		// example, 4:3 on 1280x720 gives 960x720 at x 160.
		float baseAspect = (float) m_viewWidth / (float) m_viewHeight;
		float myBitmapAspect = imageData.getBitmapAspect();

		// Bitmap is height long, fill horizontal space
		if (myBitmapAspect < baseAspect) {
			int width = (int) (m_viewHeight * myBitmapAspect);
			int x = (m_viewWidth - width) / 2;
			imageData.setBaseRect(x, 0, width, m_viewHeight);
			imageData.setBitmapRect(x, 0, width, m_viewHeight);
		}
		// Bitmap is width long, fill vertical space
		else {
			int height = (int) (m_viewWidth / myBitmapAspect);
			int y = (m_viewHeight - height) / 2;
			imageData.setBaseRect(0, y, m_viewWidth, height);
			imageData.setBitmapRect(0, y, m_viewWidth, height);
		}
	}

	void expandSelfView() {
	}

	void deleteRemoteView(int remoteNum) {
	}

	void expandView(int remoteNum, boolean callOn,
			boolean showRemoteView, boolean videoChatCallOn) {
	}

	void onDown(int x, int y) {
	}

	/**
	 * double tap listener
	 */
	void onDoubleTap(int x, int y, boolean callOn, boolean showRemoteView,
			boolean videoChatCallOn) {
	}

	void onScroll(MotionEvent eventDown, MotionEvent eventMove,
			float distanceX, float distanceY) {
	}

	/**
	 * Because the self-view size is changed in portrait/landscape display, need
	 * to adjust the self-view size and position.
	 * 
	 * @param width
	 *            width of the display
	 * @param height
	 *            height of the display
	 * @param rotateSelfView
	 *            false:hide self-view
	 * @param isSelfViewCallOn
	 *            false:not call on
	 * @param selfViewCallOnVolume
	 *            call on speaker volume
	 */
	protected void resizeSelfView(int width, int height,
			boolean rotateSelfView, boolean isSelfViewCallOn,
			int selfViewCallOnVolume) {
		int right = m_selfView.getBaseRight();
		int bottom = m_selfView.getBaseBottom();
		int selfViewWidth;
		int selfViewHeight;

		// 自己画像W/H(W*3/20)
		if (m_orientation == Configuration.ORIENTATION_LANDSCAPE) {
			selfViewWidth = MainActivity.s_width / 5;
			selfViewHeight = MainActivity.s_width * 3 / 20;
		} else {
			selfViewWidth = MainActivity.s_height / 5;
			selfViewHeight = MainActivity.s_height * 3 / 20;
		}

		// In portrait mode, need to swap the length of height and width of
		// self-view if self-view is displayed and volume is zero at incoming
		// call.
		if (m_orientation == Configuration.ORIENTATION_PORTRAIT
				&& rotateSelfView && isSelfViewCallOn
				&& selfViewCallOnVolume == 0) {
			int temp = selfViewWidth;
			selfViewWidth = selfViewHeight;
			selfViewHeight = temp;
		}

		// 自己画像の座標を予測する。（変更前のWindowの幅・高さとの相対座標を使って、変更後の座標を計算する。）
		if (right == width) { // 右端についていた場合
			// 新しい幅で右端座標
			m_selfView.setBaseRect(m_viewWidth - selfViewWidth, m_selfView
					.getBaseTop(), selfViewWidth, selfViewHeight);
		} else {
			float ratio = (float) m_selfView.getBaseLeft() / width;
			// 新しい横幅でのx座標を再計算
			int newLeft = (int) (m_viewWidth * ratio);
			// 新しい座標で書き込む。
			m_selfView.setBaseRect(newLeft, m_selfView.getBaseTop(),
					selfViewWidth, selfViewHeight);
		}

		// Reads the left value already written by the horizontal step above, so the two steps must
		// stay in this order.
		if (bottom == height) { // 下端についていた場合
			// 新しい高さで下端座標
			m_selfView.setBaseRect(m_selfView.getBaseLeft(), m_viewHeight
					- selfViewHeight, selfViewWidth, selfViewHeight);
		} else { // 下端についていなかった場合は相対座標を使って座標を再計算する
			float ratio = (float) m_selfView.getBaseTop() / height;
			// 新しい高さでのy座標を再計算
			int newTop = (int) (m_viewHeight * ratio);
			// 新しい座標で書き込む。
			m_selfView.setBaseRect(m_selfView.getBaseLeft(), newTop,
					selfViewWidth, selfViewHeight);
		}

		checkLimitSelfView();
	}

	/**
	 * update self view data
	 */
	protected void updateSelfViewFrame() {

	}

	/**
	 * update remote view data
	 */
	protected void updateRemoteViewFrame(int remoteNum) {
	}

	/**
	 * modify self view size and position
	 */
	protected void checkLimitSelfView() {
		// 範囲チェック
		if (m_selfView.getBaseLeft() < 0) {
			m_selfView.setBaseRect(0, m_selfView.getBaseTop(), m_selfView
					.getBaseWidth(), m_selfView.getBaseHeight());
		} else if (m_viewWidth < m_selfView.getBaseRight()) {
			m_selfView.setBaseRect(m_viewWidth - m_selfView.getBaseWidth(),
					m_selfView.getBaseTop(), m_selfView.getBaseWidth(),
					m_selfView.getBaseHeight());
		}

		// modify y
		if (m_selfView.getBaseTop() < 0) {
			m_selfView.setBaseRect(m_selfView.getBaseLeft(), 0, m_selfView
					.getBaseWidth(), m_selfView.getBaseHeight());
		} else if (m_viewHeight < m_selfView.getBaseBottom()) {
			m_selfView.setBaseRect(m_selfView.getBaseLeft(), m_viewHeight
					- m_selfView.getBaseHeight(), m_selfView.getBaseWidth(),
					m_selfView.getBaseHeight());
		}

		// 自己画像を表示サイズ内の画像サイズにして画像表示座標をセットする
		setBitmapRect(m_selfView);

	}

	/**
	 * set remote view matrix
	 */
	protected void setRemoteViewMatrix() {

		// the surface is landscape
		if (((float) m_viewWidth / (float) m_viewHeight) > 1) {
			// Grows, then shrinks, m_cellNum from its previous value to the smallest n with n*n >=
			// count. Rows are the ceiling of count/cells, at least 1. For example, 5 views give 3
			// cells and 2 rows, and 0 views give 1 cell and 1 row.
			while ((m_cellNum * m_cellNum) < m_remoteViewCnt) {
				++m_cellNum;
			}
			while (m_cellNum > 1
					&& ((m_cellNum - 1) * (m_cellNum - 1)) >= m_remoteViewCnt) {
				--m_cellNum;
			}
			m_rowNum = m_remoteViewCnt / m_cellNum;
			if ((m_remoteViewCnt % m_cellNum) != 0) {
				m_rowNum++;
			}
			if (m_rowNum == 0) {
				m_rowNum = 1;
			}
		}
		// the surface is portrait
		else {
			// 0-3
			if (m_remoteViewCnt < 4) {
				m_cellNum = 1;
			}
			// 4-10
			else if (m_remoteViewCnt < 11) {
				m_cellNum = 2;
			}
			// 11-18
			else if (m_remoteViewCnt < 19) {
				m_cellNum = 3;
			}
			// 19-
			else {
				m_cellNum = 4;
			}
			m_rowNum = m_remoteViewCnt / m_cellNum;
			if (m_remoteViewCnt > (m_rowNum * m_cellNum)) {
				m_rowNum++;
			}
			if (m_rowNum < 1) {
				m_rowNum = 1;
			}
		}
	}

	/**
	 * set remote view size
	 */
	protected void setRemoteViewSize() {

		int sizeWidth = m_viewWidth;
		int sizeHeight = m_viewHeight;

		// the surface is landscape
		if (((float) sizeWidth / (float) sizeHeight) > 1) {
			// Tiles are 4:3, sized by row height first and refit by width if the row would
			// overflow. For example, on 1280x720 with 2 rows and 3 cells, 360x480 overflows 1280,
			// so the tile becomes 426x319.
			m_remoteViewHeight = sizeHeight / m_rowNum;
			m_remoteViewWidth = (int) (m_remoteViewHeight * BASE_ASPECT);

			// do calculation again, because remote view width is over
			// surface width
			if ((m_remoteViewWidth * m_cellNum) > sizeWidth) {
				m_remoteViewWidth = sizeWidth / m_cellNum;
				m_remoteViewHeight = (int) (m_remoteViewWidth / BASE_ASPECT);
			}
		}
		// the surface is portrait
		else {
			// use 8/10 of the surface height
			m_remoteViewHeight = sizeHeight / 10 * 8 / m_rowNum;
			m_remoteViewWidth = (int) (m_remoteViewHeight * BASE_ASPECT);

			// do calculation again, because remote view width is over
			// surface width
			if ((m_remoteViewWidth * m_cellNum) > sizeWidth) {
				m_remoteViewWidth = sizeWidth / m_cellNum;
				m_remoteViewHeight = (int) (m_remoteViewWidth / BASE_ASPECT);
			}
		}
	}

	/**
	 * set remote view rectangle
	 */
	protected void setRemoteViewRect() {
		// With no speakers, slot 0 shows the no-image bitmap fitted to the whole surface, without
		// a frame.
		if (m_speakerRemoteCnt == 0) {
			if (m_remoteView[0] == null) {
				m_remoteView[0] = new ImageData();
			}
			setRemoteNoImage(m_remoteView[0]);
			m_modelInterface.updateRemoteViewImage(m_noImage, "", "", 0);
			updateRemoteViewFrame(0);
			return;
		}
		int left = 0;
		int top = 0;
		// The grid is centered. For example, 3 tiles of 426 on 1280 start at 1.
		int startLeft = (m_viewWidth - (m_remoteViewWidth * m_cellNum)) / 2;
		int startTop = (m_viewHeight - (m_remoteViewHeight * m_rowNum)) / 2;
		int rowStartNum = 0;

		for (int i = 0; i < m_rowNum; i++) {
			if (i == 0) {
				rowStartNum = 0;
			} else {
				rowStartNum += m_cellNum;
			}

			// If the remaining number of contents in the row is less than the
			// ordinary size, reset padding left
			if (m_remoteViewCnt - rowStartNum < m_cellNum) {
				startLeft = (m_viewWidth - ((m_remoteViewCnt - rowStartNum) * m_remoteViewWidth)) / 2;
			}

			if (i == 0) {
				top = startTop;
			} else {
				top += m_remoteViewHeight;
			}

			for (int j = 0; j < m_cellNum; j++) {
				int remoteNumber = j + rowStartNum;

				if (remoteNumber >= m_remoteViewCnt) {
					break;
				}

				if (j == 0) {
					left = startLeft;
				} else {
					left += m_remoteViewWidth;
				}

				// New slots take the no-image aspect before layout, because setBitmapRect
				// letterboxes by bitmap aspect.
				if (m_remoteView[remoteNumber] == null) {
					m_remoteView[remoteNumber] = new ImageData();
					// initialize bitmap aspect
					m_remoteView[remoteNumber]
							.setBitmapAspect((float) m_noImage.getWidth()
									/ (float) m_noImage.getHeight());
					m_modelInterface.updateRemoteViewImage(m_noImage, "", "",
							remoteNumber);
				}

				// in the case of a single remote view, setting Full screen
				if (m_remoteViewCnt == 1) {
					setMaxBitmapSize(m_remoteView[remoteNumber]);
				} else {
					m_remoteView[remoteNumber].setBaseRect(left, top,
							m_remoteViewWidth, m_remoteViewHeight);
					setBitmapRect(m_remoteView[remoteNumber]);
				}

				m_remoteView[remoteNumber].setDrawFrame(true);
				updateRemoteViewFrame(remoteNumber);

				// The expand follows its source tile, so it is resized after that tile's geometry
				// changes.
				if (m_expandIndex == remoteNumber) {
					resizeExpandView();
				}
			}
		}
	}

	/**
	 * set remote view aspect
	 * 
	 * @param remoteView
	 *            target view
	 */
	protected void setRemoteNoImage(ImageData remoteView) {
		// Sets only the bitmap rect, fitted to the whole surface. The base rect is left unchanged.
		float baseAspect = (float) m_viewWidth / (float) m_viewHeight;
		// check bitmap
		float bitmapAspect = (float) m_noImage.getWidth()
				/ (float) m_noImage.getHeight();
		int imgWidth = m_viewWidth;
		int imgHeight = m_viewHeight;

		remoteView.setBitmapAspect(bitmapAspect);

		// Bitmap is height long, fill horizontal space
		if (bitmapAspect < baseAspect) {
			imgWidth = (int) (imgHeight * bitmapAspect);
			int imgX = (m_viewWidth - imgWidth) / 2;
			remoteView.setBitmapRect(imgX, 0, imgWidth, imgHeight);
		}
		// Bitmap is width long, fill vertical space
		else {
			imgHeight = (int) (imgWidth / bitmapAspect);
			int imgY = (m_viewHeight - imgHeight) / 2;
			remoteView.setBitmapRect(0, imgY, imgWidth, imgHeight);
		}

		remoteView.setDrawFrame(false);
	}

	/**
	 * get number of removeViw which tapped
	 */
	protected int getTouchedViewNumber(int x, int y) {
		// check expand view
		if (m_expandIndex > -1
				&& m_expandView.getBaseRect().contains(x, y)) {
			return m_expandIndex;
		}
		// check self view
		else if (m_expandIndex != Define.Main.SELF_VIEW_NUM
				&& m_selfView.getBaseRect().contains(x, y)) {
			return Define.Main.SELF_VIEW_NUM;
		}
		// check remote view
		else {
			for (int i = 0; i < m_remoteView.length; i++) {
				if (m_expandIndex != i && m_remoteView[i] != null
						&& m_remoteView[i].getBaseRect().contains(x, y)) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * get view number by id
	 * 
	 * @return index number
	 */
	protected int getViewNumberById(String userId) {
		// check remote view
		for (int i = 0; i < m_remoteView.length; i++) {
			if (m_remoteView[i] != null) {
				if (m_remoteView[i].getUserId().equals(userId)) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * set expand view number
	 * 
	 * @param viewNumber
	 *            expandViewNumber
	 */
	protected void setExpandView(int viewNumber) {
		// Falls back to -1 when the remote slot is empty. The callback is called either way with
		// the resulting index.
		m_expandIndex = viewNumber;

		if (viewNumber == Define.Main.SELF_VIEW_NUM) {
			m_expandView.setUserName(m_selfView.getUserName());
			m_expandView.setBitmapAspect(m_selfView.getBitmapAspect());
			setMaxBitmapSize(m_expandView);
			updateSelfViewFrame();
		} else if (m_remoteView[viewNumber] != null) {
			m_expandView.setUserName(m_remoteView[viewNumber].getUserName());
			m_expandView.setBitmapAspect(m_remoteView[viewNumber]
					.getBitmapAspect());
			setMaxBitmapSize(m_expandView);
			updateRemoteViewFrame(viewNumber);
		} else {
			m_expandIndex = -1;
		}

		m_modelInterface.expandView(m_expandIndex);
	}

	/**
	 * expand view resize
	 */
	protected void resizeExpandView() {
		// update size
		setMaxBitmapSize(m_expandView);

		if (m_expandScale < 1.0f && m_expandScale > 0.0f) {
			int width = (int) (m_expandView.getBaseWidth() * m_expandScale);
			int height = (int) (m_expandView.getBaseHeight() * m_expandScale);
			m_expandView.setBaseSize(width, height);
		}

		checkLimitExpand();
		// position calculation
		int startX = (m_viewWidth - m_expandView.getBaseWidth()) / 2;
		int startY = (m_viewHeight - m_expandView.getBaseHeight()) / 2;
		m_expandView
				.setBaseRect(startX, startY, m_expandView.getBaseWidth(),
						m_expandView.getBaseHeight());
		m_expandView.setBitmapRect(startX, startY, m_expandView.getBaseWidth(),
				m_expandView.getBaseHeight());

		// update frame size
		if (m_expandIndex == Define.Main.SELF_VIEW_NUM) {
			updateSelfViewFrame();
		} else if (m_remoteView[m_expandIndex] != null) {
			updateRemoteViewFrame(m_expandIndex);
		}
	}

	/**
	 * spanX multiplies the size left by the stored scale. For example, a max of 960x720 at scale
	 * 0.5 gives 480x360, and a span of 1.5 makes that 720x540 before clamping.
	 */
	protected void setExpandViewSize(float spanX) {
		setMaxBitmapSize(m_expandView);

		int width = m_expandView.getBaseWidth();
		int height = m_expandView.getBaseHeight();
		if (m_expandScale < 1.0f && m_expandScale > 0.0f) {
			width = (int) (width * m_expandScale);
			height = (int) (height * m_expandScale);
		}

		width = (int) (width * spanX);
		height = (int) (height * spanX);
		m_expandView.setBaseSize(width, height);

		checkLimitExpand();
		// position calculation
		int startX = (m_viewWidth - m_expandView.getBaseWidth()) / 2;
		int startY = (m_viewHeight - m_expandView.getBaseHeight()) / 2;
		m_expandView
				.setBaseRect(startX, startY, m_expandView.getBaseWidth(),
						m_expandView.getBaseHeight());
		m_expandView.setBitmapRect(startX, startY, m_expandView.getBaseWidth(),
				m_expandView.getBaseHeight());

		// update frame size
		if (m_expandIndex == Define.Main.SELF_VIEW_NUM) {
			updateSelfViewFrame();
		} else if (m_remoteView[m_expandIndex] != null) {
			updateRemoteViewFrame(m_expandIndex);
		}
	}

	/**
	 * Precondition: call only while expanded. With m_expandIndex at -1 the slot lookup would index
	 * m_remoteView at -1. The callback receives -1 because the index is cleared first.
	 */
	protected void cancelExpand() {
		// keep the previous expand index
		int oldExpand = m_expandIndex;

		// clear expand state
		m_expandIndex = -1;
		m_expandScale = -1.0f;

		m_expandView.reset();

		// update frame size
		if (oldExpand == Define.Main.SELF_VIEW_NUM) {
			updateSelfViewFrame();
		} else if (m_remoteView[oldExpand] != null) {
			updateRemoteViewFrame(oldExpand);
		}

		// callBack
		m_modelInterface.expandView(m_expandIndex);
	}

	/**
	 * check expand size limit
	 */
	private void checkLimitExpand() {
		float myBitmapAspect = m_expandView.getBitmapAspect();
		int imgWidth = m_viewWidth;
		int imgHeight = m_viewHeight;

		// Bitmap is height long
		if (myBitmapAspect < ((float) imgWidth / (float) imgHeight)) {
			imgWidth = (int) (imgHeight * myBitmapAspect);
		} else {
			imgHeight = (int) (imgWidth / myBitmapAspect);
		}

		// clamp the expand size to the maximum size
		if (imgWidth < m_expandView.getBaseWidth()) {
			m_expandView.setBaseSize(imgWidth, m_expandView.getBaseHeight());
		}

		if (imgHeight < m_expandView.getBaseHeight()) {
			m_expandView.setBaseSize(m_expandView.getBaseWidth(), imgHeight);
		}

		// set Min size
		if (m_expandIndex == Define.Main.SELF_VIEW_NUM) {
			if (m_expandView.getBaseWidth() < m_selfView.getBitmapWidth()) {
				m_expandView.setBaseSize(m_selfView.getBitmapWidth(),
						m_expandView.getBaseHeight());
			}
			if (m_expandView.getBaseHeight() < m_selfView.getBitmapHeight()) {
				m_expandView.setBaseSize(m_expandView.getBaseWidth(),
						m_selfView.getBitmapHeight());
			}

		} else if (m_remoteView[m_expandIndex] != null) {
			if (m_expandView.getBaseWidth() < m_remoteView[m_expandIndex]
					.getBitmapWidth()) {
				m_expandView.setBaseSize(m_remoteView[m_expandIndex]
						.getBitmapWidth(), m_expandView.getBaseHeight());
			}
			if (m_expandView.getBaseHeight() < m_remoteView[m_expandIndex]
					.getBitmapHeight()) {
				m_expandView.setBaseSize(m_expandView.getBaseWidth(),
						m_remoteView[m_expandIndex].getBitmapHeight());
			}
		}

	}

	/**
	 * set all removeView no Image
	 */
	private void setAllRemoteViewNoImage() {
		for (int i = 0; i < m_remoteView.length; i++) {
			if (m_remoteView[i] != null) {
				// Keeps each slot's user id and name and replaces only the image.
				setRemoteViewImage(m_noImage, m_remoteView[i].getUserId(),
						m_remoteView[i].getUserName(), i);
			}
		}
	}

	public interface ModelInterface {
		/************************************************
		 * For mainScreenActivity
		 ************************************************/
		public void updateSelfViewFrame(Rect baseRect, Rect bitmapRect,
				String userName);

		public void updateRemoteViewFrame(Rect baseRect, Rect bitmapRect,
				String userName, String userId, int remoteNumber,
				boolean drawFrame);

		public void updateSelfViewImage(Bitmap bitmap);

		public void updateRemoteViewImage(Bitmap bitmap, String userName,
				String userId, int remoteNumber);

		public void moveSelfView(Rect before, Rect after);

		public void onChangeAnimation(boolean isAnimation);

		public void selectSelfView(boolean select);

		/**
		 * tappedViewNumber can be -1 when nothing is selected.
		 */
		public void selectRemoteView(int tappedViewNumber, boolean select);

		public void cancelSelectRemoteView();

		public void mainScreenOnDestroy();

		public void expandView(int expandViewNumber);

		/************************************************
		 * For surfaceViewLayer
		 ************************************************/
		public void startSurfaceRefresh();

		public void stopSurfaceRefresh();

		public void pauseSurfaceRefresh(boolean change);

	}
}
