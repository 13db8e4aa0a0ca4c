/*
 * Holds one tile's drawing data: an outer frame rectangle, a bitmap with its own placement
 * rectangle and aspect ratio, a user name and id, and a frame-drawing flag. Rectangles are stored
 * as edges but set from position plus size. The getters hand out the live Rect objects, so a
 * caller editing one edits this object. reset releases the bitmap and clears the geometry so the
 * object can be reused.
 */
package jp.ne.melriro.mobile;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class ImageData {
	//　中継画像における画像枠の設定（RemoteViewの大きさ）
	private Rect m_baseRect;
	// 中継画像におけるbitmap画像の設定
	private Bitmap m_bitmap;
	// 中継画像におけるbitmap領域の設定
	private Rect m_bitmapRect;
	// bitmapアスペクト比
	private float m_bitmapAspect;
	private String m_userName;
	private String m_userId;
	private boolean m_isDrawFrame;

	public ImageData()
	{
		m_bitmap = null;
		m_bitmapAspect = 0.0f;
		m_userName = "";
		m_userId = "";
		m_isDrawFrame = true;
		m_baseRect = new Rect();
		m_bitmapRect = new Rect();
	}

	/**
	 * Converts size into edges: (10, 20, 160, 120) gives right 170 and bottom 140.
	 */
	public void setBaseRect(int x, int y, int width, int height)
	{
		m_baseRect.set(x, y, x + width, y + height);
	}

	public Rect getBaseRect()
	{
		return m_baseRect;
	}

	public int getBaseLeft()
	{
		return m_baseRect.left;
	}

	public int getBaseTop()
	{
		return m_baseRect.top;
	}

	public int getBaseRight()
	{
		return m_baseRect.right;
	}

	public int getBaseBottom()
	{
		return m_baseRect.bottom;
	}

	/**
	 * Keeps the current left and top, moving only right and bottom.
	 */
	public void setBaseSize(int width, int height)
	{
		m_baseRect.right = m_baseRect.left + width;
		m_baseRect.bottom = m_baseRect.top + height;
	}

	public int getBaseWidth()
	{
		return m_baseRect.width();
	}

	public int getBaseHeight()
	{
		return m_baseRect.height();
	}
	/**
	 * Width over height as a float, e.g. 160x120 gives 1.333; an empty frame divides 0 by 0 and
	 * yields NaN rather than throwing.
	 */
	public float getBaseAspect()
	{
		return (float)m_baseRect.width() / (float)m_baseRect.height();
	}

	public void setBitmap(Bitmap bitmap)
	{
		m_bitmap = bitmap;
	}

	public Bitmap getBitmap()
	{
		return m_bitmap;
	}

	public void setBitmapRect(int x, int y, int width, int height)
	{
		m_bitmapRect.set(x, y, x + width, y + height);
	}

	public Rect getBitmapRect()
	{
		return m_bitmapRect;
	}

	public int getBitmapLeft()
	{
		return m_bitmapRect.left;
	}

	public int getBitmapTop()
	{
		return m_bitmapRect.top;
	}

	public int getBitmapRight()
	{
		return m_bitmapRect.right;
	}

	public int getBitmapBottom()
	{
		return m_bitmapRect.bottom;
	}

	public int getBitmapWidth()
	{
		return m_bitmapRect.width();
	}

	public int getBitmapHeight()
	{
		return m_bitmapRect.height();
	}

	public void setBitmapAspect(float aspect)
	{
		m_bitmapAspect = aspect;
	}

	public float getBitmapAspect()
	{
		return m_bitmapAspect;
	}

	public void setUserName(String userName)
	{
		m_userName = userName;
	}

	public String getUserName()
	{
		return m_userName;
	}

	public void setUserId(String userId)
	{
		m_userId = userId;
	}

	public String getUserId()
	{
		return m_userId;
	}

	public void setDrawFrame(boolean isDraw)
	{
		m_isDrawFrame = isDraw;
	}

	public boolean getDrawFrame()
	{
		return m_isDrawFrame;
	}

	/**
	 * Recycles the bitmap, so nothing may still draw it afterwards; the user id and frame flag are
	 * left as they were.
	 */
	public void reset()
	{
		m_baseRect.setEmpty();
		if (m_bitmap != null)
		{
			m_bitmap.recycle();
			m_bitmap = null;
		}
		m_bitmapRect.setEmpty();
		m_bitmapAspect = 0.0f;
		m_userName = "";
	}
}
