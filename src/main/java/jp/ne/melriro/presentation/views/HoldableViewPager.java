/*
 * A ViewPager whose swiping is off until setSwipeHold(true). While it is off, both touch entry
 * points return false, so drags reach the page content and never move the pager.
 */
package jp.ne.melriro.presentation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class HoldableViewPager extends ViewPager {
	/** 制御用変数 */
	boolean m_isSwipeEnable = false;
	
	public HoldableViewPager(Context context) {
		super(context);
	}
	
	public HoldableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * スワイプ動作を制御.
	 *
	 * @param holdFlag スワイプを許可する場合:true<br>
	 *                   スワイプを禁止する場合:false
	 */
	public void setSwipeHold(boolean holdFlag) {
		// Passing true enables swiping; false disables it.
		m_isSwipeEnable = holdFlag;
	}
	
	/**
	 * スワイプ動作を実行する.
	 *
	 * @return スワイプ禁止時は false.
	 *         許可時は ViewPager の処理結果
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (m_isSwipeEnable == false) return false;
		
		return super.onTouchEvent(ev);
	}
	
	/**
	 * スワイプ禁止時はタッチイベントを横取りしない.
	 *
	 * @return スワイプ禁止時は false.
	 *         許可時は ViewPager の処理結果
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here never takes events away from the child pages.
		if (m_isSwipeEnable == false) return false;
		
		return super.onInterceptTouchEvent(ev);
	}
}
