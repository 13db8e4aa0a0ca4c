/*
 * Shows a remotely shared screen as a bitmap that can be panned and pinch-zoomed. apShareStart
 * allocates a black off-screen image and the working rectangles. apShareRect paints incoming pixel
 * blocks onto that image, and onDraw copies the visible part to the view using m_scale and
 * m_scrollPosition. onTouch sends single-finger input to a gesture detector (scroll, double-tap
 * fit, tap) and pinches to a scale detector; the pinch, fit and rotation paths recompute the
 * limits with setMaxScrollPosition and clamp the position. While the call is on hold, touches are
 * swallowed and a centered notice replaces the image.
 */
package jp.ne.melriro.mobile;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import jp.ne.melriro.presentation.controller.InfoAccessor;

/**
 * Acts as its own touch listener and as the callback for both detectors, so all gesture state
 * lives in the fields below.
 */
public class APShareView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener {

    private APShareFragment m_parent = null;
    private InfoAccessor m_infoAccessor = null;
    private Bitmap m_screenImage = null;
    /**
     * Source rectangle in image pixels, reused by every onDraw rather than allocated per frame.
     */
    private Rect m_drawRectSrc = null;
    private Rect m_drawRectDst = null;
    private Paint m_drawPaint = null;
    /**
     * Region of the image that fitToScreen frames and centers; copied from clientRect at start and
     * replaced by apShareResize.
     */
    private Rect m_apRect = null;
    /**
     * Window size seen by the last onDraw; a difference from the current size triggers a refit.
     */
    private Point m_contentSize = null;

    private GestureDetector m_gestureDetector = null;
    /**
     * Scroll origin stored as image pixels divided by m_scale; onDraw multiplies it back to get
     * the source top-left, and it is kept between 0 and m_maxScrollPosition.
     */
    private Point m_scrollPosition = null;
    private Point m_maxScrollPosition = null;

    /**
     * Scale, focus point and scroll position captured in onScaleBegin, used as the base for every
     * onScale of the same pinch.
     */
    private float m_scaleBegin = 1.0f;
    private float m_touchPointX = 0;
    private float m_touchPointY = 0;
    private int m_scrollPositionOnScaleBeginX = 0;
    private int m_scrollPositionOnScaleBeginY = 0;
    /**
     * Set before the scale detector sees the event, so onScaleBegin can refuse pinches of three or
     * more fingers.
     */
    private int m_pointerCount = 0;
    /**
     * True from the first multi-touch event until ACTION_UP; while set, single-pointer events skip
     * the gesture detector so the finger left after a pinch does not scroll.
     */
    private boolean m_isScaling = false;
    private ScaleGestureDetector m_scaleDetector = null;
    /**
     * Zoom bounds shared by pinching and fitToScreen.
     */
    float m_minScale = 0.2f;
    float m_maxScale = 3.0f;

    /**
     * Current zoom in view pixels per image pixel.
     */
    private float m_scale = 1.0f;


    protected APShareView(Context context, APShareFragment parent, InfoAccessor infoAccessor) {
        super(context);

        this.setOnTouchListener(this);
        m_gestureDetector = new GestureDetector(context, this);
        m_gestureDetector.setOnDoubleTapListener(this);
        m_scaleDetector = new ScaleGestureDetector(context, this);

        m_parent = parent;
        m_infoAccessor = infoAccessor;
    }


    /**
     * Recycles any previous image, then allocates a black RGB_565 image and creates the
     * rectangles, paint and zeroed points. It returns false, leaving m_screenImage null, when
     * allocation throws or runs out of memory. That null image makes apShareRect, apShareResize,
     * onConfigurationChanged and onDraw return early.
     */
    boolean apShareStart(int imageWidth, int imageHeight, Rect clientRect) {

        if (m_screenImage != null) {
            m_screenImage.recycle();
            m_screenImage = null;
        }
        try {
            m_screenImage = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
            if (m_screenImage == null) {
                return false;
            }
            m_screenImage.eraseColor(Color.BLACK);
        } catch (Exception | OutOfMemoryError e) {
            Logger.e("APShare", e.getMessage());
            return false;
        }

        m_apRect = new Rect();
        m_apRect.set(clientRect);
        m_drawRectSrc = new Rect();
        m_drawRectDst = new Rect();
        m_drawPaint = new Paint();
        m_scrollPosition = new Point(0, 0);

        m_maxScrollPosition = new Point(0, 0);
        // A zero size differs from any non-zero window size, so the first onDraw refits the view.
        m_contentSize = new Point(0, 0);

        return true;
    }


    /**
     * Paints one ARGB block at (left, top) in image pixels; buffer must hold (right - left) *
     * (bottom - top) ints in row order, for example 2048 for a 64x32 block. byteCount is only
     * checked to be positive.
     */
    void apShareRect(short left, short top, short right, short bottom, int[] buffer, int byteCount) {

        if (m_screenImage == null || byteCount <= 0 || buffer == null) {
            Logger.d("APShare", "APShareView is not ready.");
            return;
        }

        Canvas canvas = new Canvas(m_screenImage);
        // The ARGB_8888 block is converted to the image's RGB_565 format as the canvas draws it.
        Bitmap bitmapRect = Bitmap.createBitmap(buffer, right - left, bottom - top, Bitmap.Config.ARGB_8888);
        canvas.drawBitmap(bitmapRect, left, top, null);

        // postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
        this.postInvalidate();
    }


    /**
     * Replaces the framed region and refits zoom and scroll without requesting a redraw.
     */
    void apShareResize(short left, short top, short right, short bottom) {

        if (m_screenImage == null) {
            return;
        }

        m_apRect.set(left, top, right, bottom);
        fitToScreen(false);
    }


    /**
     * Falls back to (0, 0) when the parent or its activity is absent.
     */
    private Point getContentSize() {
        Point point = new Point();
        if (m_parent == null || m_parent.m_mainActivity == null) {
            return point;
        }
        point = m_parent.m_mainActivity.getWindowSize();

        return point;
    }


    /**
     * Largest scroll origin, in the stored divided-by-scale units. Example: desktop width 1920,
     * window 540, scale 2.0 gives 540 / 2 = 270 and (1920 - 270) / 2 = 825, so onDraw's source
     * starts at most at 1650 and ends at 1920. At scale 0.5 the difference is negative and the
     * limit becomes 0. Without record info the limits stay unchanged.
     */
    private void setMaxScrollPosition() {
        if (m_parent.getAPShareRecInfo() == null) {
            return;
        }
        Point contentSize = getContentSize();

        m_maxScrollPosition.x = m_parent.getAPShareRecInfo().getDeskTopWidth() - (int) (contentSize.x / m_scale);
        m_maxScrollPosition.x = (int) (m_maxScrollPosition.x / m_scale);
        if (m_maxScrollPosition.x < 0) {
            m_maxScrollPosition.x = 0;
        }

        m_maxScrollPosition.y = m_parent.getAPShareRecInfo().getDeskTopHeight() - (int) (contentSize.y / m_scale);
        m_maxScrollPosition.y = (int) (m_maxScrollPosition.y / m_scale);
        if (m_maxScrollPosition.y < 0) {
            m_maxScrollPosition.y = 0;
        }

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // While the call is on hold every touch is consumed and ignored.
        if (m_infoAccessor != null && m_infoAccessor.getCallInfo().isHold()) {
            return true;
        }

        if (event.getPointerCount() == 1) {
            if (!m_isScaling) {
                m_gestureDetector.onTouchEvent(event);
            }
        } else {
            m_isScaling = true;
            m_pointerCount = event.getPointerCount();
            m_scaleDetector.onTouchEvent(event);
        }

        // getAction equals ACTION_UP only when the last finger lifts, so the scaling flag lasts
        // until the whole gesture ends.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            m_isScaling = false;
        }

        return true;
    }


    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }


    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Double tap returns to the fitted view and redraws at once.
        fitToScreen(true);
        return true;
    }


    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // A confirmed single tap, one not followed by a second tap, goes to the parent's
        // dispStatus.
        m_parent.dispStatus();
        return true;
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }


    @Override
    public void onLongPress(MotionEvent e) {
    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The distances are previous minus current position, so dragging right gives a negative
        // distance and moves the visible area left; fractions are truncated.
        apShareScrollTo((int) distanceX, (int) distanceY);
        return false;
    }


    @Override
    public void onShowPress(MotionEvent e) {
    }


    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }


    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        // Example: starting at 1.0 with factor 4 gives 4, which is clamped to 3.0.
        float scale = m_scaleBegin * detector.getScaleFactor();
        if (scale < m_minScale) {
            scale = m_minScale;
        }
        if (scale > m_maxScale) {
            scale = m_maxScale;
        }
        // Changes under 0.01 are skipped so small jitter does not redraw.
        if (Math.abs(scale - m_scale) >= 0.01f) {
            // Recompute the scroll position around the pinch focus point

            m_scrollPosition.x = (int) ((m_scrollPositionOnScaleBeginX * m_scaleBegin + m_touchPointX * (1 / m_scaleBegin - 1 / scale)) / scale);
            m_scrollPosition.y = (int) ((m_scrollPositionOnScaleBeginY * m_scaleBegin + m_touchPointY * (1 / m_scaleBegin - 1 / scale)) / scale);
            // Negative results are clamped to 0 before the limits for the new scale are known.
            if (m_scrollPosition.x < 0) {
                m_scrollPosition.x = 0;
            }
            if (m_scrollPosition.y < 0) {
                m_scrollPosition.y = 0;
            }

            m_scale = scale;
            // The limits depend on the scale, so they must be recomputed after m_scale changes and
            // before the upper clamp.
            setMaxScrollPosition();

            // The ternary picks either the limit point or the current point and reads its
            // coordinate, which caps the position at the maximum.
            m_scrollPosition.x = (m_scrollPosition.x > m_maxScrollPosition.x ? m_maxScrollPosition : m_scrollPosition).x;
            m_scrollPosition.y = (m_scrollPosition.y > m_maxScrollPosition.y ? m_maxScrollPosition : m_scrollPosition).y;

            this.invalidate();
        }

        // Returning false tells the detector the event was unhandled, so it keeps accumulating and
        // getScaleFactor stays relative to the pinch start; that is why it is multiplied by
        // m_scaleBegin.
        return false;
    }


    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Pinches with three or more fingers are refused, so no onScale follows for them.
        if (m_pointerCount >= 3) {
            return false;
        }
        m_scaleBegin = m_scale;
        m_touchPointX = detector.getFocusX();
        m_touchPointY = detector.getFocusY();
        m_scrollPositionOnScaleBeginX = m_scrollPosition.x;
        m_scrollPositionOnScaleBeginY = m_scrollPosition.y;

        return true;
    }


    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }


    /**
     * Dividing by m_scale keeps the stored units, so the source shifts by the same count once
     * onDraw multiplies back: diffx 30 at scale 1.5 adds 20, which onDraw turns into 30. Needs
     * apShareStart first, since it creates the points.
     */
    void apShareScrollTo(int diffx, int diffy) {

        m_scrollPosition.x += (int) (diffx / m_scale);
        if (m_scrollPosition.x < 0) {
            m_scrollPosition.x = 0;
        }
        if (m_scrollPosition.x > m_maxScrollPosition.x) {
            m_scrollPosition.x = m_maxScrollPosition.x;
        }

        m_scrollPosition.y += (int) (diffy / m_scale);
        if (m_scrollPosition.y < 0) {
            m_scrollPosition.y = 0;
        }
        if (m_scrollPosition.y > m_maxScrollPosition.y) {
            m_scrollPosition.y = m_maxScrollPosition.y;
        }

        this.invalidate();
    }


    /**
     * Handles only landscape and portrait. It clamps the scroll origin to the new limits without
     * redrawing. Because m_contentSize is updated here, an onDraw reading the same window size
     * keeps the current zoom instead of refitting.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (m_screenImage == null) {
            return;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            m_contentSize = getContentSize();
            setMaxScrollPosition();

            if (m_scrollPosition.x > m_maxScrollPosition.x) {
                m_scrollPosition.x = m_maxScrollPosition.x;
            }

            if (m_scrollPosition.y > m_maxScrollPosition.y) {
                m_scrollPosition.y = m_maxScrollPosition.y;
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {

        if (m_screenImage == null) {
            super.onDraw(canvas);
            return;
        }

        if (m_infoAccessor != null && m_infoAccessor.getCallInfo().isHold()) {
            drawOnHold(canvas);
            return;
        }

        Point contentSize = getContentSize();

        // A window size change since the last draw refits zoom and scroll without another
        // invalidate, since drawing is already under way.
        if (m_contentSize.x != contentSize.x || m_contentSize.y != contentSize.y) {
            m_contentSize = contentSize;
            fitToScreen(false);
        }

        int imageWidth = m_screenImage.getWidth();
        int imageHeight = m_screenImage.getHeight();

        // Example: a 1920x1080 image in a 1080x1920 window at scale 0.5625 gives a 1920 by 3413
        // source capped to 1920x1080. That source is drawn into a 1080x607 destination.
        int srcX = (int) (m_scrollPosition.x * m_scale);
        int srcY = (int) (m_scrollPosition.y * m_scale);
        int srcWidth = (int) (contentSize.x / m_scale);
        srcWidth = (srcWidth > imageWidth ? imageWidth : srcWidth);
        int srcHeight = (int) (contentSize.y / m_scale);
        srcHeight = (srcHeight > imageHeight ? imageHeight : srcHeight);

        int dstWidth = (int) (imageWidth * m_scale);
        dstWidth = (dstWidth > contentSize.x ? contentSize.x : dstWidth);
        int dstHeight = (int) (imageHeight * m_scale);
        dstHeight = (dstHeight > contentSize.y ? contentSize.y : dstHeight);

        // The image is always anchored at the view's top-left.
        int dstX = 0;
        int dstY = 0;

        m_drawRectSrc.set(
                srcX, srcY,
                srcX + srcWidth, srcY + srcHeight);

        m_drawRectDst.set(
                dstX, dstY,
                dstX + dstWidth, dstY + dstHeight);

        canvas.drawBitmap(m_screenImage, m_drawRectSrc, m_drawRectDst, m_drawPaint);
    }


    /**
     * rectWidth and rectHeight are half sizes of a white box centered in the view. Example: a
     * 1080x1920 phone in portrait gives halves 360 and 106, so the box spans 180..900 by
     * 854..1066.
     */
    private void drawOnHold(Canvas canvas) {

        Paint paint = new Paint();
        paint.setColor(Color.WHITE); // 色をセット
        paint.setAntiAlias(true);   // アンチエイリアスをセット

        int rectWidth = 0;
        int rectHeight = 0;

        if (AppModule.isTablet()) {

            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rectWidth = getWidth() / 10;
                rectHeight = getHeight() / 18;
            } else {
                rectWidth = getWidth() / 6;
                rectHeight = getHeight() / 36;
            }

        } else {

            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rectWidth = getWidth() / 5;
                rectHeight = getHeight() / 9;
            } else {
                rectWidth = getWidth() / 3;
                rectHeight = getHeight() / 18;
            }

        }

        Rect rect = new Rect(
                getWidth() / 2 - rectWidth,
                getHeight() / 2 - rectHeight,
                getWidth() / 2 + rectWidth,
                getHeight() / 2 + rectHeight
        );

        canvas.drawRect(rect, paint);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);   // アンチエイリアスをセット
        textPaint.setColor(Color.DKGRAY); // 色をセット
        textPaint.setTextSize(getResources().getDimension(R.dimen.font_size_M));

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        String str = getResources().getString(R.string.holding_msg);

        float strPos = getWidth() / 2 - textPaint.measureText(str) / 2;

        // ascent is negative, so subtracting half of ascent plus descent puts the text's visual
        // middle on the center line.
        canvas.drawText(str, strPos,
                getHeight() / 2 - (fm.ascent + fm.descent) / 2, textPaint);
    }


    /**
     * Picks the zoom that fits m_apRect in the window, clamps it to the bounds, and starts the
     * scroll origin at the region's corner. It then centers along the axis with spare room, clamps
     * at 0, converts to stored units and caps at the limits.
     */
    private void fitToScreen(boolean bInvalidate) {

        float zoomRate;
        Point contentSize = getContentSize();

        float apRectRate = (float) m_apRect.width() / m_apRect.height();
        float contentRate = (float) contentSize.x / contentSize.y;

        // Height decides when the region is narrower in aspect than the window. Example: a
        // 1280x720 region (1.78) in a 2400x1080 window (2.22) gives 1080 / 720 = 1.5; in a
        // 1080x1920 window (0.56) width decides, giving 1080 / 1280 = 0.84375.
        if (apRectRate < contentRate) {
            zoomRate = (float) contentSize.y / m_apRect.height();
        } else {
            zoomRate = (float) contentSize.x / m_apRect.width();
        }

        if (zoomRate < m_minScale) {
            zoomRate = m_minScale;
        }

        if (zoomRate > m_maxScale) {
            zoomRate = m_maxScale;
        }
        m_scale = zoomRate;

        setMaxScrollPosition();

        m_scrollPosition.x = m_apRect.left;
        m_scrollPosition.y = m_apRect.top;

        if (apRectRate < contentRate) {
            // 横スクロール
            m_scrollPosition.x = m_apRect.left + m_apRect.width() / 2 - (int) (contentSize.x / m_scale / 2f);
            // Example: left 0, width 1280, window 2400, scale 1.5 gives 0 + 640 - 800 = -160,
            // clamped to 0.
            if (m_scrollPosition.x < 0) {
                m_scrollPosition.x = 0;
            }
        } else {
            // 縦スクロール
            m_scrollPosition.y = m_apRect.top + m_apRect.height() / 2 - (int) (contentSize.y / m_scale / 2f);
            if (m_scrollPosition.y < 0) {
                m_scrollPosition.y = 0;
            }
        }

        // Centering is computed in image pixels, so the conversion to stored units has to come
        // after it.
        m_scrollPosition.x = (int) (m_scrollPosition.x / m_scale);
        m_scrollPosition.y = (int) (m_scrollPosition.y / m_scale);
        if (m_scrollPosition.x > m_maxScrollPosition.x) {
            m_scrollPosition.x = m_maxScrollPosition.x;
        }
        if (m_scrollPosition.y > m_maxScrollPosition.y) {
            m_scrollPosition.y = m_maxScrollPosition.y;
        }

        if (m_screenImage != null && bInvalidate) {
            this.invalidate();
        }
    }

    /**
     * Drops all drawing state; the null image makes later draws and updates return early until
     * apShareStart runs again. System.gc only requests a collection.
     */
    void destroy() {

        if (m_screenImage != null) {
            m_screenImage.recycle();
        }
        m_screenImage = null;
        m_apRect = null;
        m_scrollPosition = null;
        m_maxScrollPosition = null;
        m_drawRectSrc = null;
        m_drawRectDst = null;
        m_drawPaint = null;
        m_contentSize = null;

        System.gc();
    }
}
