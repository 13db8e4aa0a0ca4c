/*
 * Keeps the layout state for a horizontal strip of remote video views beside a self view, and
 * turns events into calls on an ImageScrollInterface. It sizes the views from the screen and
 * tracks which remote view indices overlap the visible scroll area. Their visibility is toggled as
 * the strip scrolls, resizes, loses views or changes speaker. A selection index follows long
 * presses and is cleared on touch-up and on most state changes. The view count comes only from
 * onChangeRemoteViewNum, and mainScreenOnDestroy must be the final call.
 */
package jp.ne.melriro.mobile;

import android.content.res.Configuration;
import android.graphics.Bitmap;

import java.util.ArrayList;

public class ImageManyModel {
	private int m_scrollX;
	private int m_remoteViewWidth;
	private int m_remoteViewHeight;
	private int m_remoteViewMargin;
	private int m_scrollAreaWidth;
	/**
	 * Number of remote views, set only by onChangeRemoteViewNum; every loop over views runs from 0
	 * up to this.
	 */
	private int m_remoteViewNum;
	private Bitmap m_noImage;
	private Bitmap m_cameraOff;
	private int m_orientation;

	/**
	 * Indices of remote views whose slots overlap the scroll area, kept in step with
	 * isRemoteViewInScrollArea by checkRemoteViewVisibility and deleteRemoteView.
	 */
	private ArrayList<Integer> m_activeViewNumList;
	private ImageScrollInterface m_imageScrollInterface;

	/**
	 * -1 means nothing is selected and Define.Main.SELF_VIEW_NUM means the self view; any other
	 * value is a remote view index.
	 */
	private int m_selectViewIndex;
	/**
	 * While true, self and remote image updates are dropped.
	 */
	private boolean m_isAnimation;

	public interface ImageScrollInterface {
		void addRemoteViewImage(int remoteViewNum, String name, int width,int height, int margin);
		void updateRemoteViewImage(Bitmap image, int remoteViewNum);
		void deleteRemoteView(int remoteViewNum);
		void deleteAllRemoteView();
		void updateSelfViewImage(Bitmap image);
		void updateSelfViewFrame(int width, int height);
		void changeRemoteViewVisibility(int remoteViewNum, boolean isVisible);
		void changeRemoteViewState(boolean isVisible);
		void changeSpeechRightMany(boolean isMany);
		void selectRemoteView(int remoteViewNum, boolean isSelect);
		void cancelSelectView();
		void selectSelfView(boolean isSelect);
		void changeManySpeaker(int remoteViewNum, boolean isSpeaker);
		void mainScreenOnDestroy();
		void changeScrollViewLayout(int orientation, int remoteViewWidth);
	}

	public ImageManyModel(
			ImageScrollInterface imageScrollInterface,
			int orientation,
			float selfViewOffset,
			Bitmap noImage,
			Bitmap cameraOff
			)
	{
		m_scrollX = 0;
		m_remoteViewNum = 0;
		m_selectViewIndex = -1;
		m_isAnimation = false;

		m_imageScrollInterface = imageScrollInterface;
		m_orientation = orientation;
		m_noImage = noImage;
		m_cameraOff = cameraOff;


		m_activeViewNumList = new ArrayList<>();

		// With a 1000-pixel screen dimension, a tile is 140 by 105 with margin 8, and the scroll
		// area is 1000 minus the self-view offset minus 175.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			m_remoteViewWidth = MainActivity.s_width * 7/50;
			m_remoteViewHeight = MainActivity.s_width* 21/200;
			m_remoteViewMargin = m_remoteViewWidth / 16;
			m_scrollAreaWidth = MainActivity.s_width - (int)selfViewOffset - (m_remoteViewWidth + m_remoteViewWidth / 4);
		}
		else
		{
			m_remoteViewWidth = MainActivity.s_height * 7/50;
			m_remoteViewHeight = MainActivity.s_height * 21/200;
			m_remoteViewMargin = m_remoteViewWidth / 16;
			m_scrollAreaWidth = MainActivity.s_height - (int)selfViewOffset - (m_remoteViewWidth + m_remoteViewWidth / 4);
		}

		// The self view starts out showing the no-image bitmap.
		if (m_imageScrollInterface != null)
		{
			m_imageScrollInterface.updateSelfViewImage(noImage);
		}
	}

	void setSelfViewImage(Bitmap bitmap)
	{
		if (m_isAnimation)
		{
			return;
		}
		if (m_imageScrollInterface != null)
		{
			m_imageScrollInterface.updateSelfViewImage(bitmap);
		}
	}

	void setRemoteViewImage(Bitmap bitmap, int remoteViewNum)
	{
		if (m_isAnimation)
		{
			return;
		}
		if (m_imageScrollInterface != null)
		{
			m_imageScrollInterface.updateRemoteViewImage(bitmap, remoteViewNum);
		}
	}

	/**
	 * A new view always gets the no-image bitmap first, and is tracked as active only if its slot
	 * overlaps the current scroll area.
	 */
	void addRemoteView(String remoteViewName, int remoteViewNum)
	{
		if (m_imageScrollInterface != null)
		{
			m_imageScrollInterface.addRemoteViewImage(
					remoteViewNum,
					remoteViewName,
					m_remoteViewWidth,
					m_remoteViewHeight,
					m_remoteViewMargin);
			m_imageScrollInterface.updateRemoteViewImage(m_noImage, remoteViewNum);
		}
		if (isRemoteViewInScrollArea(remoteViewNum))
		{
			m_activeViewNumList.add(remoteViewNum);
			if (m_imageScrollInterface != null)
			{
				m_imageScrollInterface.changeRemoteViewVisibility(remoteViewNum, true);
			}
		}
	}

	/**
	 * Selection is handled first: deleting the selected view cancels it, and deleting an earlier
	 * view shifts a remote selection down by one so it stays on the same view.
	 */
	void deleteRemoteView(int remoteViewNum)
	{
		if (m_selectViewIndex == remoteViewNum)
		{
			cancelSelectView();
		}
		else if (remoteViewNum < m_selectViewIndex && m_selectViewIndex != Define.Main.SELF_VIEW_NUM)
		{
			m_selectViewIndex--;
		}

		if (m_activeViewNumList.contains(remoteViewNum))
		{
			if (m_imageScrollInterface != null)
			{
				m_imageScrollInterface.changeRemoteViewVisibility(remoteViewNum, false);
				m_activeViewNumList.remove((Integer)remoteViewNum);
			}
		}
		// 削除したビュー以降のリモートビューを一つずつ前に詰める
		for (int i = remoteViewNum + 1; i < m_remoteViewNum; i++)
		{
			// Each later view i moves to slot i-1, and its active entry is rebuilt for the new
			// slot. View i's visibility changes only when the old and new slots differ in overlap.
			// Example with width 140, margin 8 and area 0 to 825: slot 5 starts at 788 and
			// overlaps, slot 6 starts at 944 and does not, so view 6 moving into slot 5 is shown.
			if (m_activeViewNumList.contains(i))
			{
				m_activeViewNumList.remove((Integer)i);
			}
			if (isRemoteViewInScrollArea(i - 1))
			{
				if (!m_activeViewNumList.contains(i - 1))
				{
					m_activeViewNumList.add(i - 1);
				}
				if (!isRemoteViewInScrollArea(i))
				{
					if (m_imageScrollInterface != null)
					{
						m_imageScrollInterface.changeRemoteViewVisibility(i, true);
					}
				}
			}
			else
			{
				if (isRemoteViewInScrollArea(i))
				{
					if (m_imageScrollInterface != null)
					{
						m_imageScrollInterface.changeRemoteViewVisibility(i, false);
					}
				}
			}
		}

		// The interface removal comes last, after the surviving views have been reindexed above.
		if (m_imageScrollInterface != null)
		{
			m_imageScrollInterface.deleteRemoteView(remoteViewNum);
		}
	}

	void onChangeRemoteViewNum(int remoteViewNum)
	{
		m_remoteViewNum = remoteViewNum;
	}

	/**
	 * The self view normally matches a remote tile. In portrait, while connected with the camera
	 * on and mode 0, it is turned upright, so 140x105 becomes 105x140. A camera-off picture wins
	 * over the no-image one; when the camera is on and connected, the current image is left alone.
	 */
	void setSelfViewSizeAndImage(boolean isConnect, boolean isCameraOn ,int mode)
	{
		int selfViewWidth = m_remoteViewWidth;
		int selfViewHeight = m_remoteViewHeight;
		if (	m_orientation == Configuration.ORIENTATION_PORTRAIT &&
				isConnect && isCameraOn && mode == 0)
		{
			selfViewWidth = m_remoteViewHeight;
			selfViewHeight = m_remoteViewWidth;
		}
		if (m_imageScrollInterface != null)
		{
			if (!isCameraOn)
			{
				m_imageScrollInterface.updateSelfViewImage(m_cameraOff);
			}
			else if (!isConnect)
			{
				m_imageScrollInterface.updateSelfViewImage(m_noImage);
			}
			m_imageScrollInterface.updateSelfViewFrame(selfViewWidth, selfViewHeight);
		}
	}

	/**
	 * Turning remote views off cancels any selection and blanks every view to the no-image bitmap.
	 * In both directions, only active views outside availableViewNumList have their visibility
	 * changed.
	 */
	void onChangeRemoteViewOn(boolean isRemoteViewOn, ArrayList<Integer> availableViewNumList)
	{
		if (!isRemoteViewOn)
		{
			cancelSelectView();
			if (m_imageScrollInterface != null)
			{
				for (int i = 0; i < m_remoteViewNum; i++)
				{
					m_imageScrollInterface.updateRemoteViewImage(m_noImage, i);
				}
			}
		}

		if (m_imageScrollInterface != null)
		{
			for (Integer i : m_activeViewNumList)
			{
				if (!availableViewNumList.contains(i))
				{
					m_imageScrollInterface.changeRemoteViewVisibility(i, isRemoteViewOn);
				}
			}
			m_imageScrollInterface.changeRemoteViewState(isRemoteViewOn);
		}
	}

	void onChangeSpeechRightMany(boolean isMany)
	{
		if (m_imageScrollInterface != null)
		{
			m_imageScrollInterface.changeSpeechRightMany(isMany);
		}
	}

	/**
	 * When remote views are on, a speaker view that is outside the scroll area is shown; when they
	 * are off, an active speaker view is hidden. A non-speaker view gets the opposite visibility
	 * in each of these two cases. A view that becomes speaker while selected is deselected first.
	 */
	void onChangeManySpeaker(int remoteViewNum, boolean isSpeaker, boolean isRemoteViewOn)
	{
		if (isSpeaker)
		{
			if (m_selectViewIndex == remoteViewNum)
			{
				cancelSelectView();
			}
		}
		if (m_imageScrollInterface != null)
		{
			if (isSpeaker)
			{
				if (!m_activeViewNumList.contains(remoteViewNum) && isRemoteViewOn)
				{
					m_imageScrollInterface.changeRemoteViewVisibility(remoteViewNum, true);
				}
				else if (m_activeViewNumList.contains(remoteViewNum) && !isRemoteViewOn)
				{
					m_imageScrollInterface.changeRemoteViewVisibility(remoteViewNum, false);
				}
			}
			else
			{
				if (!m_activeViewNumList.contains(remoteViewNum) && isRemoteViewOn)
				{
					m_imageScrollInterface.changeRemoteViewVisibility(remoteViewNum, false);
				}
				else if (m_activeViewNumList.contains(remoteViewNum) && !isRemoteViewOn)
				{
					m_imageScrollInterface.changeRemoteViewVisibility(remoteViewNum, true);
				}
			}
			m_imageScrollInterface.changeManySpeaker(remoteViewNum, isSpeaker);
		}
	}

	/**
	 * The view count is not reset here; it stays as last set by onChangeRemoteViewNum.
	 */
	void onDisconnect()
	{
		cancelSelectView();
		m_activeViewNumList.clear();
		if (m_imageScrollInterface != null)
		{
			m_imageScrollInterface.deleteAllRemoteView();
		}
	}

	/**
	 * Shows each active view not in availableViewNumList again; mainScreenOnPause hides the same
	 * set.
	 */
	void mainScreenOnResume(ArrayList<Integer> availableViewNumList)
	{
		if (m_imageScrollInterface != null)
		{
			for (Integer i : m_activeViewNumList)
			{
				if (!availableViewNumList.contains(i))
				{
					m_imageScrollInterface.changeRemoteViewVisibility(i, true);
				}
			}
		}
	}

	void mainScreenOnPause(ArrayList<Integer> availableViewNumList)
	{
		cancelSelectView();
		if (m_imageScrollInterface != null)
		{
			for (Integer i : m_activeViewNumList)
			{
				if (!availableViewNumList.contains(i))
				{
					m_imageScrollInterface.changeRemoteViewVisibility(i, false);
				}
			}
		}
	}

	/**
	 * Recycles both placeholder bitmaps and drops the list and the interface; most methods here
	 * dereference the list, so nothing else may be called afterwards.
	 */
	void mainScreenOnDestroy()
	{
		m_cameraOff.recycle();
		m_cameraOff = null;
		m_noImage.recycle();
		m_noImage = null;

		if (m_activeViewNumList != null)
		{
			m_activeViewNumList.clear();
		}
		m_activeViewNumList = null;

		m_imageScrollInterface.mainScreenOnDestroy();
		m_imageScrollInterface = null;
	}

	void onChangeAnimation(boolean isAnimation)
	{
		m_isAnimation = isAnimation;
	}

	/**
	 * Acts only on a real orientation change; the tile sizes from the constructor are kept and
	 * passed on unchanged.
	 */
	void onChangeViewLayout(int orientation, boolean isConnect, boolean isCameraOn, int mode)
	{
		if (m_orientation != orientation)
		{
			m_orientation = orientation;
			cancelSelectView();

			setSelfViewSizeAndImage(isConnect, isCameraOn, mode);
			if (m_imageScrollInterface != null)
			{

				m_imageScrollInterface.changeScrollViewLayout(orientation, m_remoteViewWidth);
			}
		}
	}

	void onScrollChanged(int scrollX, ArrayList<Integer> availableViewNumList)
	{
		m_scrollX = scrollX;
		for (int i = 0; i < m_remoteViewNum; i++)
		{
			checkRemoteViewVisibility(i, availableViewNumList);
		}
	}

	/**
	 * Visibility is rechecked only when the width changes; the height is not used.
	 */
	void onChangeScrollViewSize(int areaWidth, int areaHeight, ArrayList<Integer> availableViewNumList)
	{
		if (m_scrollAreaWidth != areaWidth)
		{
			m_scrollAreaWidth = areaWidth;
			for (int i = 0; i < m_remoteViewNum; i++)
			{
				checkRemoteViewVisibility(i, availableViewNumList);
			}
		}
	}

	/**
	 * The selection is stored even with no interface, so getSelectViewNum still reports it.
	 */
	void onLongPress(int remoteViewNum)
	{
		m_selectViewIndex = remoteViewNum;
		if (m_imageScrollInterface != null)
		{
			// 1000は自分のビューを示す
			if (remoteViewNum == Define.Main.SELF_VIEW_NUM)
			{
				m_imageScrollInterface.selectSelfView(true);
			}
			else
			{
				m_imageScrollInterface.selectRemoteView(remoteViewNum, true);
			}
		}
	}

	/**
	 * Clears the selection with a per-view deselect, unlike cancelSelectView, which sends one
	 * generic cancel.
	 */
	void onTouchUp()
	{
		if (m_selectViewIndex > -1)
		{
			if (m_imageScrollInterface != null)
			{
				if (m_selectViewIndex == Define.Main.SELF_VIEW_NUM)
				{
					m_imageScrollInterface.selectSelfView(false);
				}
				else
				{
					m_imageScrollInterface.selectRemoteView(m_selectViewIndex, false);
				}
			}
			m_selectViewIndex = -1;
		}
	}

	int getSelectViewNum()
	{
		return m_selectViewIndex;
	}

	/**
	 * Shows every active view, with no check against availableViewNumList.
	 */
	void onStartVideoAtLogin()
	{
		for (Integer i : m_activeViewNumList)
		{
			if (m_imageScrollInterface != null)
			{
				m_imageScrollInterface.changeRemoteViewVisibility(i, true);
			}
		}
	}

	private void cancelSelectView()
	{
		if (m_selectViewIndex > -1)
		{
			m_selectViewIndex = -1;
			if (m_imageScrollInterface != null)
			{
				m_imageScrollInterface.cancelSelectView();
			}
		}
	}

	/**
	 * Slot i spans from w*i + m*(2i+1) to w*(i+1) + m*(2i+1), with a margin on each side of every
	 * tile; with width 140 and margin 8, slot 2 spans 320 to 460. Edges are compared strictly, so
	 * a tile whose edges sit exactly on the area's edges, or one wider than the area, counts as
	 * outside.
	 */
	private boolean isRemoteViewInScrollArea(int remoteViewNum)
	{
		int areaLeft = m_scrollX;
		int areaRight = m_scrollX + m_scrollAreaWidth;
		int viewLeft = m_remoteViewWidth * remoteViewNum + m_remoteViewMargin * (remoteViewNum * 2 + 1);
		int viewRight = m_remoteViewWidth * (remoteViewNum + 1) + m_remoteViewMargin * (remoteViewNum * 2 + 1);
		if (	(areaLeft < viewLeft && viewLeft < areaRight) || 	// リモートビューの左端が範囲内にある時
				(areaLeft < viewRight && viewRight < areaRight)) 	// リモートビューの右端が範囲内にある時
		{
			return true;
		}
		return false;
	}

	/**
	 * Updates the active list for one slot and switches visibility only when membership changes;
	 * views in availableViewNumList are still tracked, but their visibility is left untouched
	 * here.
	 */
	private void checkRemoteViewVisibility(int remoteViewNum, ArrayList<Integer> availableViewNumList)
	{
		if(isRemoteViewInScrollArea(remoteViewNum))
		{
			if (!m_activeViewNumList.contains(remoteViewNum))
			{
				m_activeViewNumList.add(remoteViewNum);
				if (!availableViewNumList.contains(remoteViewNum))
				{
					if (m_imageScrollInterface != null)
					{
						m_imageScrollInterface.changeRemoteViewVisibility(remoteViewNum, true);
					}
				}
			}
		}
		else
		{
			if (m_activeViewNumList.contains(remoteViewNum))
			{
				m_activeViewNumList.remove((Integer)remoteViewNum);
				if (!availableViewNumList.contains(remoteViewNum))
				{
					if (m_imageScrollInterface != null)
					{
						m_imageScrollInterface.changeRemoteViewVisibility(remoteViewNum, false);
					}
				}
			}
		}
	}
}
