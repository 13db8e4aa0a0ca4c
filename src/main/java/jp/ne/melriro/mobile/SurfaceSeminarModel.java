/*
 * Lays out and reports the video views of a seminar screen for two roles, the main user and
 * everyone else. Surface callbacks, touch gestures and image or speech-right updates each
 * recompute the geometry of the self view, the remote slots in m_remoteView and the shared expand
 * view. Each change is pushed to m_modelInterface as rects, image and user name. Several handlers
 * share the fields m_expandIndex, m_selectViewIndex and m_isAnimation, so a change in one affects
 * the others. For a non-main user, the main user's view sits in slot MAIN_USER_VIEW_NUM, and the
 * guest views are tiled beside or below it.
 */
package jp.ne.melriro.mobile;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import jp.ne.melriro.presentation.controller.InfoAccessor;

public class SurfaceSeminarModel extends MainScreenModel {

	/**
	 * Slot in m_remoteView that holds the main user's view on a non-main surface; deleteRemoteView
	 * and setRemoteViewImage treat this slot apart from the guest slots.
	 */
	private static final int MAIN_USER_VIEW_NUM = 4;
	/**
	 * Width-to-height ratio of about 4/3 used for the main-user rect and every guest rect on a
	 * non-main surface.
	 */
	private static final float CONTEMT_ASPECT = 1.3333334F;
	/**
	 * Created only for the main user; its rect is reported instead of m_selfView while the main
	 * user has no speaking remotes.
	 */
	private ImageData m_mainSelfView = null;
	/**
	 * Created only for a non-main user; it supplies the placeholder rect reported while slot
	 * MAIN_USER_VIEW_NUM is empty.
	 */
	private ImageData m_mainRemoteNoImage = null;
	
	
	public SurfaceSeminarModel(ModelInterface modelInterface,	int orientation, int numOfRemote, int maxNumOfRemoteView, int speakerRemoteCnt, Bitmap noImage, Bitmap cameraOff, InfoAccessor infoAccessor) {
		super(modelInterface, orientation, numOfRemote, maxNumOfRemoteView, speakerRemoteCnt, noImage, cameraOff, infoAccessor);
		
		if(m_infoAccessor.getUserInfo().isMainUser()){
			m_mainSelfView = new ImageData();
			m_mainSelfView.setUserName(infoAccessor.getUserInfo().getUserName());
			// Must follow the creation of m_mainSelfView, because setSelfViewImage dereferences it
			// for the main user.
			setSelfViewImage(noImage);
		} else {
			m_mainRemoteNoImage = new ImageData();
		}
	}
	
	/**
	 * Sizes the floating self view from the screen's long side: width/5 by width*3/20, a 4:3 box.
	 * For example, with s_width 1920 in landscape this gives 384x288, placed at the bottom-left
	 * corner.
	 */
	void onSurfaceCreated(int width, int height, int orientation){
		int viewWidth, viewHeight;
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			viewWidth = MainActivity.s_width/5;
			viewHeight = MainActivity.s_width*3/20;
		} else {
			viewWidth = MainActivity.s_height/5;
			viewHeight = MainActivity.s_height*3/20;
		}
		
		// Runs only while the stored view size is still 0x0; once the size is recorded, later
		// calls leave the self view alone.
		if(this.m_viewWidth==0 && m_viewHeight==0){
			m_selfView.setBaseRect(0, height-viewHeight, viewWidth, viewHeight);
			m_viewHeight = height;
			m_viewWidth = width;
		}
	}
	
	/**
	 * Records the new size before the early return, so that onChangeAnimation(false) can later lay
	 * out with the current dimensions.
	 */
	void onSurfaceChanged(int width, int height, int orientation, boolean sizeChanged, boolean viewSwitchFlag, int screenType) {
		
		int preWidth = m_viewWidth;
		int preHeight = m_viewHeight;
		m_viewWidth = width;
		m_viewHeight = height;
		m_orientation = orientation;
		
		if(m_isAnimation){
			return;
		}
		
		// resizeSelfView receives the previous size, so the self view can be repositioned relative
		// to the old surface.
		resizeSelfView(preWidth, preHeight, sizeChanged, viewSwitchFlag, screenType);
		
		if(m_infoAccessor.getUserInfo().isMainUser() && m_remoteViewCnt==0){
			setMaxBitmapSize(m_mainSelfView);
		} 
		updateSelfViewFrame();
		
		setRemoteView();
		if(m_expandIndex>-1){
			resizeExpandView();
		}
		
		// Any remote selection is dropped on resize, because its rect no longer matches the
		// layout.
		if(m_selectViewIndex>-1){
			m_modelInterface.cancelSelectRemoteView();
			m_selectViewIndex = -1;
		}
	}

	/**
	 * Remembers where the self view was at touch-down; onScroll hit-tests the gesture's start
	 * point against this position.
	 */
	void onDown(int x, int y){
		
		// The self view cannot be dragged in three cases: the main user has no remotes, a non-main
		// user lacks speech right, or the self view is expanded.
		if(m_infoAccessor.getUserInfo().isMainUser() && m_remoteViewCnt==0){
			return;
		}
		
		if(!m_infoAccessor.getUserInfo().isMainUser() && !m_infoAccessor.getUserInfo().hasSpeechRight()){
			return;
		}
		
		// 1000は自分のビュー
		if(m_expandIndex==Define.Main.SELF_VIEW_NUM){
			return;
		}
		
		m_tapSelfViewX = m_selfView.getBaseLeft();
		m_tapSelfViewY = m_selfView.getBaseTop();
	}
	
	void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
		
		if(m_infoAccessor.getUserInfo().isMainUser() && m_remoteViewCnt==0){
			return;
		}
		
		if(!m_infoAccessor.getUserInfo().isMainUser() && !m_infoAccessor.getUserInfo().hasSpeechRight()){
			return;
		}
		
		if(m_expandIndex==Define.Main.SELF_VIEW_NUM){
			return;
		}
		
		if(e1.getX()>m_tapSelfViewX && e1.getX()<m_tapSelfViewX+m_selfView.getBaseWidth() && e1.getY()>m_tapSelfViewY && e1.getY()<m_tapSelfViewY+m_selfView.getBaseHeight()){
			// GestureDetector reports distance as previous minus current position, so subtracting
			// it makes the view follow the finger.
			int left = m_selfView.getBaseLeft()-(int)distanceX;
			int top = m_selfView.getBaseTop()-(int)distanceY;
			
			m_selfView.setBaseRect(left, top, m_selfView.getBaseWidth(), m_selfView.getBaseHeight());
			
			// The moved rect passes through checkLimitSelfView before it is reported to the
			// interface.
			checkLimitSelfView();
			m_modelInterface.moveSelfView(m_selfView.getBaseRect(), m_selfView.getBitmapRect());
		}
	}
	
	/**
	 * Hit-tests the tap with getTouchedViewNumber, then either collapses the expanded view or
	 * expands the tapped view.
	 */
	void onDoubleTap(int x, int y, boolean isLight, boolean hasSpeechRight, boolean sizeChanged){
		
		int tapViewNum = getTouchedViewNumber(x, y);
		if(tapViewNum==-1){
			return;
		}
		
		// While a view is expanded, only a double-tap on that same view acts, and it collapses the
		// view. The main user with no remotes keeps the expansion.
		if(m_expandIndex>-1){
			
			if(tapViewNum==m_expandIndex){
				
				if(!(m_infoAccessor.getUserInfo().isMainUser() && m_remoteViewCnt==0)){
					cancelExpand();
				}
				return;
				
			} else {
				
				return;
			}
		}
		
		if(tapViewNum==Define.Main.SELF_VIEW_NUM){
			// The self view can be expanded by the main user with remotes, or by anyone holding
			// speech right, and then only when isLight and hasSpeechRight are both true.
			if((m_infoAccessor.getUserInfo().isMainUser() && m_remoteViewCnt!=0) || m_infoAccessor.getUserInfo().hasSpeechRight()){
				if(isLight && hasSpeechRight){
					setExpandView(tapViewNum);
				}
			}
		} else {
			if(m_remoteView[tapViewNum]!=null){
				if(sizeChanged){
					setExpandView(tapViewNum);
				}
			}
		}
	}
	
	/**
	 * Same rules as onDoubleTap, but the caller chooses the view. A different view that is already
	 * expanded is collapsed first, and asking for the current one does nothing.
	 */
	void expandView(int viewIndex, boolean isLight, boolean hasSpeechRight, boolean sizeChanged){
		
		if(viewIndex==-1){
			return;
		}

		if(m_expandIndex==viewIndex){
			return;
		}
		
		if(m_expandIndex>-1){
			cancelExpand();
		}
		
		if(viewIndex==Define.Main.SELF_VIEW_NUM){
			
			if((m_infoAccessor.getUserInfo().isMainUser() && m_remoteViewCnt!=0) || m_infoAccessor.getUserInfo().hasSpeechRight()){
				if(isLight && hasSpeechRight){
					setExpandView(viewIndex);
				}
			}
			
		} else {
			
			if(m_remoteView[viewIndex]!=null){
				if(sizeChanged){
					setExpandView(viewIndex);
				}
			}
		}
	}
	
	void setSelfViewImage(Bitmap bitmap){
		
		float aspect = (float)bitmap.getWidth()/(float)bitmap.getHeight();
		// Geometry is recomputed only when the aspect changes; the bitmap itself is always
		// forwarded at the end.
		if(aspect!=m_selfView.getBitmapAspect()){
			
			if(m_infoAccessor.getUserInfo().isMainUser()){
				m_mainSelfView.setBitmapAspect(aspect);
				setMaxBitmapSize(m_mainSelfView);
			}
			
			m_selfView.setBitmapAspect(aspect);
			setBitmapRect(m_selfView);
			if(m_expandIndex==Define.Main.SELF_VIEW_NUM){
				m_expandView.setBitmapAspect(aspect);
				resizeExpandView();
			}
			updateSelfViewFrame();
		}
		
		m_modelInterface.updateSelfViewImage(bitmap);
	}

	void setRemoteViewImage(Bitmap bitmap, String userId, String userName, int index){

		// The main-user slot is created on demand. Any other slot must already exist
		// (setRemoteRect creates placeholders for them), otherwise the image is dropped.
		if(index==MAIN_USER_VIEW_NUM){
			if(m_remoteView[index]==null){
				m_remoteView[index] = new ImageData();
			} 
		} else {
			if(m_remoteView[index]==null){
				return;
			}
		}
		
		// UserID更新
		m_remoteView[index].setUserId(userId);
		m_remoteView[index].setUserName(userName);
		
		float aspect = (float)bitmap.getWidth()/(float)bitmap.getHeight();
		if(aspect!=m_remoteView[index].getBitmapAspect()){
			if(index==MAIN_USER_VIEW_NUM){
				// The main-user base rect is rebuilt first; the bitmap rect is then recomputed
				// from the new aspect just below.
				setRemoteMainRect();
			}
			m_remoteView[index].setBitmapAspect(aspect);
			// The main user with exactly one remote gives that view the maximum bitmap size
			// instead of the tiled rect.
			if(m_infoAccessor.getUserInfo().isMainUser() && m_remoteViewCnt==1){
				setMaxBitmapSize(m_remoteView[index]);
			} else {
				setBitmapRect(m_remoteView[index]);
			}
			updateRemoteViewFrame(index);
			
			if(index==m_expandIndex){
				m_expandView.setBitmapAspect(aspect);
				resizeExpandView();
			}
		}
		
		m_modelInterface.updateRemoteViewImage(bitmap, userId, userName, index);
	}
	
	/**
	 * Removes a slot by shifting the later entries down one place. The expanded and selected
	 * indices move with their views, so they keep pointing at the same user.
	 */
	void deleteRemoteView(int deleteIndex){
		
		if(deleteIndex==m_expandIndex){
			cancelExpand();
		}
		if(deleteIndex==m_selectViewIndex){
			m_selectViewIndex = -1;
			m_modelInterface.cancelSelectRemoteView();
		}
		
		int i=deleteIndex;
		while(i<m_remoteView.length-1){
			if(m_remoteView[i+1]!=null){
				// The main user's view is never pulled into a guest slot; slot i is only emptied
				// and the loop steps past it.
				if(i+1==MAIN_USER_VIEW_NUM){
					m_remoteView[i] = null;
					updateRemoteViewFrame(i);
					i++;
					continue;
				}
				// The expanded index is retargeted before the copy, so setExpandView(i) ends up
				// referring to the view that moves into slot i.
				if(m_expandIndex==i+1){
					setExpandView(i);
				}
				m_remoteView[i] = m_remoteView[i+1];
				if(m_selectViewIndex==i+1){
					m_selectViewIndex = i;
					m_modelInterface.selectRemoteView(m_selectViewIndex, true);
				}
			} else {
				m_remoteView[i] = null;
			}
			updateRemoteViewFrame(i);
			i++;
		}
		
		// Deleting the main-user slot itself clears it and relayouts that area, which then falls
		// back to the NoImage placeholder.
		if(deleteIndex==MAIN_USER_VIEW_NUM){
			if(m_remoteView[MAIN_USER_VIEW_NUM]!=null){
				m_remoteView[MAIN_USER_VIEW_NUM] = null;
				setRemoteMainRect();
			}
		}
	}
	
	/**
	 * Allowed for the main user, or for a user holding speech right; any other expanded view is
	 * collapsed first.
	 */
	void expandSelfView(){
		
		if(!(m_infoAccessor.getUserInfo().isMainUser() || m_infoAccessor.getUserInfo().hasSpeechRight())){
			return;
		}
		
		if(m_expandIndex>-1){
			cancelExpand();
		}
		setExpandView(Define.Main.SELF_VIEW_NUM);
	}

	/**
	 * Priority order is the expanded view, then the self view, then remote slots in index order;
	 * the result is -1 when nothing is hit. The first branch uses m_mainSelfView for the main user
	 * with no remotes, and never returns the self view for a non-main user without speech right.
	 */
	@Override
	protected int getTouchedViewNumber(int tapX, int tapY){
		
		if(m_expandIndex>-1 && m_expandView.getBaseRect().contains(tapX, tapY)){
			return m_expandIndex;
		}
		
		if((m_infoAccessor.getUserInfo().isMainUser() && m_remoteViewCnt==0) || (!m_infoAccessor.getUserInfo().isMainUser() && !m_infoAccessor.getUserInfo().hasSpeechRight())){
			if(m_infoAccessor.getUserInfo().isMainUser() && m_expandIndex!=Define.Main.SELF_VIEW_NUM && m_mainSelfView.getBaseRect().contains(tapX, tapY)){
				return Define.Main.SELF_VIEW_NUM;
			}
		} else {
			if(m_expandIndex!=Define.Main.SELF_VIEW_NUM && m_selfView.getBaseRect().contains(tapX, tapY)){
				return Define.Main.SELF_VIEW_NUM;
			}
		}
		
		for(int i=0; i<m_remoteView.length; i++){
			if(m_remoteView[i]!=null && m_remoteView[i].getBaseRect().contains(tapX, tapY)){
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Only a user with speech right gets a substitute image. Having no image takes priority and
	 * shows m_cameraOff; otherwise a non-light state shows m_noImage.
	 */
	@Override
	void setSelfViewSizeAndImage(boolean isLight, boolean hasImage, int light) {
		
		super.setSelfViewSizeAndImage(isLight, hasImage, light);

		if(m_infoAccessor.getUserInfo().hasSpeechRight()){
			if(!hasImage){
				setSelfViewImage(m_cameraOff);
			} else if(!isLight){
				setSelfViewImage(m_noImage);
			}
		}
	}
	
	@Override
	void onChangeSpeakerRemoteNum(int num){
		
		m_speakerRemoteCnt = num;
		setDisplayRemoteViewNum();
		
		// With no speakers left, the main user's self view switches to the full-size
		// m_mainSelfView, so any self expansion is collapsed first.
		if(m_infoAccessor.getUserInfo().isMainUser() && m_speakerRemoteCnt==0){
			if(m_expandIndex==Define.Main.SELF_VIEW_NUM){
				cancelExpand();
			}
			setMaxBitmapSize(m_mainSelfView);
		} 
		updateSelfViewFrame();
		
		setRemoteView();
	}
	
	@Override
	void onChangeSpeechRight(boolean hasSpeechRight, boolean isLight){
		
		if(hasSpeechRight){
			if(isLight){
				setSelfViewImage(m_noImage);
			} else {
				setSelfViewImage(m_cameraOff);
			}
			updateSelfViewFrame();
		} else {
			if(m_expandIndex==Define.Main.SELF_VIEW_NUM){
				cancelExpand();
			}
			// Null rects and an empty name are sent to hide the self view when speech right is
			// lost.
			m_modelInterface.updateSelfViewFrame(null, null, "");
		}
	}
	
	/**
	 * Surface refresh is paused for the duration of the animation. When it ends, the layout that
	 * onSurfaceChanged skipped is replayed with the stored size.
	 */
	@Override
	void onChangeAnimation(boolean isAnimation){
		
		this.onPauseSurfaceRefresh(isAnimation);
		m_modelInterface.onChangeAnimation(isAnimation);
		
		m_isAnimation = isAnimation;
		
		if(!isAnimation){
			
			if(m_infoAccessor.getUserInfo().isMainUser() && m_speakerRemoteCnt==0){
				setMaxBitmapSize(m_mainSelfView);
			}
			checkLimitSelfView();
			updateSelfViewFrame();
			
			setRemoteView();
			if(m_expandIndex>-1){
				resizeExpandView();
			}
		}
	}
	
	@Override
	protected void updateSelfViewFrame(){
		
		if(m_infoAccessor.getUserInfo().isMainUser() || m_infoAccessor.getUserInfo().hasSpeechRight()){
			
			// Tests m_speakerRemoteCnt, which matches m_remoteViewCnt for the main user once
			// setDisplayRemoteViewNum has run.
			if(m_infoAccessor.getUserInfo().isMainUser() && m_speakerRemoteCnt==0){
				if(m_expandIndex==Define.Main.SELF_VIEW_NUM){
					m_modelInterface.updateSelfViewFrame(m_expandView.getBaseRect(), m_expandView.getBitmapRect(), m_expandView.getUserName());
				} else {
					m_modelInterface.updateSelfViewFrame(m_mainSelfView.getBaseRect(), m_mainSelfView.getBitmapRect(), m_mainSelfView.getUserName());
				}
			} else {
				if(m_expandIndex==Define.Main.SELF_VIEW_NUM){
					m_modelInterface.updateSelfViewFrame(m_expandView.getBaseRect(), m_expandView.getBitmapRect(), m_expandView.getUserName());
				} else {
					m_modelInterface.updateSelfViewFrame(m_selfView.getBaseRect(), m_selfView.getBitmapRect(), m_selfView.getUserName());
				}
			}
		}
	}
	
	/**
	 * An expanded slot reports the expand view's rects and name, but keeps the user id of the slot
	 * itself.
	 */
	protected void updateRemoteViewFrame(int index){
		
		if(m_expandIndex==index){
			m_modelInterface.updateRemoteViewFrame(
					m_expandView.getBaseRect(),
					m_expandView.getBitmapRect(),
					m_remoteView[index].getUserId(),
					m_expandView.getUserName(),
					index,
					m_expandView.getDrawFrame());
		} else {
			
			// An empty slot is reported with null rects, empty strings and no frame, which clears
			// it on the surface.
			if(m_remoteView[index]==null){
				m_modelInterface.updateRemoteViewFrame(null, null, "", "", index, false);
			} else {
				
				m_modelInterface.updateRemoteViewFrame(
						m_remoteView[index].getBaseRect(),
						m_remoteView[index].getBitmapRect(),
						m_remoteView[index].getUserId(),
						m_remoteView[index].getUserName(),
						index,
						m_remoteView[index].getDrawFrame());				
			}
		}
	}
	
	/**
	 * 管理対象の配信者からのリモートユーザ人数と、
	 * サーフェスに表示させるリモートユーザ人数を決定します。
	 */
	@Override
	protected void setDisplayRemoteViewNum(){
		
		// The main user shows every speaker, while others are capped; for example, 6 speakers with
		// a maximum of 4 gives 4 views.
		if(m_infoAccessor.getUserInfo().isMainUser()){
			m_remoteViewCnt = m_speakerRemoteCnt;
		} else {
			if(m_speakerRemoteCnt>m_maxRemoteViewCnt){
				m_remoteViewCnt = m_maxRemoteViewCnt;
			} else {
				m_remoteViewCnt = m_speakerRemoteCnt;
			}
		}
	}
	
	/**
	 * 主催者・運営者それぞれのサーフェスで、リモートビューの各論理/描画矩形を設定します。
	 */
	@Override
	protected void setRemoteView(){
		
		// Nothing is laid out for the main user with no remotes, since only m_mainSelfView is
		// shown.
		if(m_infoAccessor.getUserInfo().isMainUser() && m_remoteViewCnt==0){
			// 主催者でユーザがゼロの場合
		} else if(!m_infoAccessor.getUserInfo().isMainUser()){
			// 運営者のサーフェス
			
			setRemoteMainRect();
			// Must come after setRemoteMainRect, because the guest strip starts at the main-user
			// rect's right or bottom edge.
			setRemoteRect();
			
		} else {
			// 主催者のサーフェス
			
			this.setRemoteViewMatrix();
			this.setRemoteViewSize();
			this.setRemoteViewRect();
		}
	}
	
	/**
	 * 運営者のサーフェスで、主催者ビューの論理/描画矩形、画像を設定します。
	 */
	private void setRemoteMainRect(){
		
		// 主催者ビューの矩形
		int mainWidth = 0;
		int mainHeight = 0;
		int mainLeft = 0;
		int mainTop = 0;
		int subWidth = 0;
		int subHeight = 0;
		
		// Every path divides by m_maxRemoteViewCnt, so it must be non-zero. Landscape example:
		// 1280x720 with a maximum of 4 gives a 960x720 main rect and 240x180 guests; with guests,
		// the total width is 1200 and mainLeft is 40.
		if(CONTEMT_ASPECT < (float)m_viewWidth/(float)m_viewHeight){
			// 横長のサーフェス
			
			// 主催者の幅・高さを設定
			mainHeight = m_viewHeight;
			mainWidth = (int) (mainHeight*CONTEMT_ASPECT);
			// ゲストユーザの幅・高さを設定
			subHeight = m_viewHeight/m_maxRemoteViewCnt;
			subWidth = (int)(subHeight*CONTEMT_ASPECT);
			
			if(m_remoteViewCnt==0){
				// 0の場合：主催者の幅でセンタリング
				mainLeft = (m_viewWidth-mainWidth)/2;
				mainTop = 0;
			} else {
				// 0以外：（主催者＋右の列）の幅でセンタリング
				
				// 一旦、（主催者＋右の列）の幅を計算
				int totalWidth = mainWidth+subWidth;
				
				// Example: at 1100x720, a total of 1200 overflows, so the main width becomes 860,
				// the height 645, and mainTop is (720-645)/2 = 37.
				if(totalWidth>m_viewWidth){
					// （主催者＋右の列）の幅がサーフェス幅を超える
					// →右の列を残して主催者を縮小し、縦方向にセンタリング
					mainWidth = m_viewWidth - subWidth;
					mainHeight = (int) (mainWidth/CONTEMT_ASPECT);
					mainLeft = 0;
					mainTop =(m_viewHeight-mainHeight)/2;
				} else {
					// 主催者＋右の列の幅で、矩形全体を中央寄せする
					mainLeft = (m_viewWidth-totalWidth)/2;
					mainTop = 0;
				}
			}
		} else {
			// 縦長のサーフェス
			
			mainWidth = m_viewWidth;
			mainHeight = (int) (mainWidth/CONTEMT_ASPECT);
			subWidth = m_viewWidth/m_maxRemoteViewCnt;
			subHeight = (int)(subWidth/CONTEMT_ASPECT);
			
			if(m_remoteViewCnt==0){
				mainLeft = 0;
				mainTop = (m_viewHeight-mainHeight)/2;
			} else {
				
				int totalHeight = mainHeight+subHeight;
				
				// Portrait example: at 720x1280 with a maximum of 4, the main rect is 720x540 and
				// guests are 180x135; the total height is 675, so mainTop is 302.
				if(totalHeight <= m_viewHeight){
					mainTop = (m_viewHeight-totalHeight)/2;
					mainLeft = 0;
				} else {
					// 下の行を残して主催者を縮小し、横方向にセンタリング
					mainHeight = m_viewHeight - subHeight;
					mainWidth = (int) (mainHeight*CONTEMT_ASPECT);
					mainLeft = (m_viewWidth-mainWidth)/2;
					mainTop = 0;
				}
				
			}
		}
		
		// MainUserで該当ユーザ未存在の場合のフィルタリング
		if(m_remoteView[MAIN_USER_VIEW_NUM] == null){
			
			// MainUserが存在しない場合は、NoImageの描画矩形をセットする
			m_mainRemoteNoImage.setBitmapAspect(CONTEMT_ASPECT);
			// The placeholder always uses the content aspect, because no real bitmap exists yet.
			m_mainRemoteNoImage.setBaseRect(mainLeft, mainTop, mainWidth, mainHeight);
			m_mainRemoteNoImage.setDrawFrame(false);
			setBitmapRect(m_mainRemoteNoImage);
			// NoImageと設定された矩形を通知する
			m_modelInterface.updateRemoteViewImage(m_noImage, "", "", MAIN_USER_VIEW_NUM);
			m_modelInterface.updateRemoteViewFrame(
					m_mainRemoteNoImage.getBaseRect(),
					m_mainRemoteNoImage.getBitmapRect(),
					m_mainRemoteNoImage.getUserId(),
					m_mainRemoteNoImage.getUserName(),
					MAIN_USER_VIEW_NUM,
					m_mainRemoteNoImage.getDrawFrame());
			
		// MainUserの該当ユーザの通常リサイズ
		} else {
			
			// 対談者のユーザ位置座標をセットする
			m_remoteView[MAIN_USER_VIEW_NUM].setBaseRect(mainLeft, mainTop, mainWidth, mainHeight);
			
			setBitmapRect(m_remoteView[MAIN_USER_VIEW_NUM]);
			
			// 拡大表示中の場合は、拡大ビューをリサイズ
			if(MAIN_USER_VIEW_NUM==m_expandIndex){
				resizeExpandView();
			}
			
			// 単に通常リサイズとする。
			if(MAIN_USER_VIEW_NUM!=m_expandIndex){
				m_modelInterface.updateRemoteViewFrame(
						m_remoteView[MAIN_USER_VIEW_NUM].getBaseRect(),
						m_remoteView[MAIN_USER_VIEW_NUM].getBitmapRect(),
						m_remoteView[MAIN_USER_VIEW_NUM].getUserId(),
						m_remoteView[MAIN_USER_VIEW_NUM].getUserName(),
						MAIN_USER_VIEW_NUM,
						m_remoteView[MAIN_USER_VIEW_NUM].getDrawFrame());
			}
		}
	}
	
	/**
	 * 運営者のサーフェスで、ゲストユーザの各論理/描画矩形、画像を設定します。
	 */
	private void setRemoteRect(){
		
		float viewAspect = (float)m_viewWidth/(float)m_viewHeight;
		
		int startPositionX=0, startPositionY = 0;
		
		// In landscape, guests stack in a column right of the main rect. Example: 1280x720 with a
		// maximum of 4 and 2 guests gives 240x180 tiles at x 1000 and y 180 and 360.
		if(CONTEMT_ASPECT < viewAspect){
			
			// ゲストユーザ部分のサーフェス高さ
			m_remoteViewHeight = m_viewHeight/m_maxRemoteViewCnt;
			// ゲストユーザ部分のサーフェス幅
			m_remoteViewWidth = (int) (m_remoteViewHeight*CONTEMT_ASPECT);
			
			// ゲストユーザ領域のX基準点算出
			if(m_remoteView[MAIN_USER_VIEW_NUM]==null){
				// For the placeholder, the bitmap edge is used as the column's start instead of
				// the base edge.
				startPositionX = m_mainRemoteNoImage.getBitmapRight();
			} else {
				startPositionX = m_remoteView[MAIN_USER_VIEW_NUM].getBaseRight();
			}
			// ゲストユーザ領域のY基準点算出
			startPositionY = (m_viewHeight-(m_remoteViewHeight*m_remoteViewCnt))/2;
		} else {
			
			// ゲストユーザ部分のサーフェス幅
			m_remoteViewWidth = m_viewWidth/m_maxRemoteViewCnt;
			// ゲストユーザ部分のサーフェス高さ
			m_remoteViewHeight = (int) (m_remoteViewWidth/CONTEMT_ASPECT);
			
			// ゲストユーザ領域のX基準点算出
			startPositionX = (m_viewWidth-(m_remoteViewWidth*m_remoteViewCnt))/2;
			// ゲストユーザ領域のY基準点算出
			if(m_remoteView[MAIN_USER_VIEW_NUM]==null){
				startPositionY = m_mainRemoteNoImage.getBitmapBottom();
			} else {
				startPositionY = m_remoteView[MAIN_USER_VIEW_NUM].getBaseBottom();
			}
		}
		
		// ゲストユーザ領域をループ
		for(int i=0; i<m_maxRemoteViewCnt; i++){
			// 表示するゲストユーザ数に達したら抜ける
			if(!(i < m_remoteViewCnt)){
				// Only the first m_remoteViewCnt slots are laid out; later slots keep their
				// previous rects.
				break;
			}
			// ゲストユーザが存在しなかった場合はNoImageを表示する
			if(m_remoteView[i]==null){
				// An empty slot within the displayed count gets a NoImage placeholder, so the grid
				// has no gaps.
				m_remoteView[i] = new ImageData();
				m_remoteView[i].setBitmapAspect((float)m_noImage.getWidth()/m_noImage.getHeight());
				m_modelInterface.updateRemoteViewImage(m_noImage, "", "", i);
			}
			
			if(CONTEMT_ASPECT < viewAspect){
				
				if(i!=0){
					// The first tile sits at the centred start; each later tile advances by one
					// tile size.
					startPositionY += m_remoteViewHeight;
				}
				m_remoteView[i].setBaseRect(startPositionX, startPositionY, m_remoteViewWidth, m_remoteViewHeight);
			} else {

				if(i!=0){
					startPositionX += m_remoteViewWidth;
				}
				m_remoteView[i].setBaseRect(startPositionX, startPositionY, m_remoteViewWidth, m_remoteViewHeight);
			}
			
			// 描画座標をセットする
			setBitmapRect(m_remoteView[i]);
			
			// 拡大表示中の場合は、拡大ビューをリサイズ
			if(m_expandIndex==i){
				resizeExpandView();
			}
			
			// 常に通常リサイズとする。
			updateRemoteViewFrame(i);
		}
	}
}
