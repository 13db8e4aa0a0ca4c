package jp.ne.melriro.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import jp.ne.melriro.presentation.controller.InfoAccessor;

/**
 * Draws the video area from what the models hand it: one slot per remote view (0 to
 * numOfRemote - 1) and the self view (1000), each with a base rect, a bitmap rect, a name, a frame
 * flag and the latest bitmap. Updates come from any thread (remote frames arrive on the core's
 * thread), so every update and every drawing holds m_lock. A render thread, started by
 * startSurfaceRefresh and ended by stopSurfaceRefresh, draws whenever something changed and the
 * surface exists. Touches go to the listener as plain coordinates.
 */
public class MainSurfaceView extends SurfaceView implements MainScreenModel.ModelInterface, SurfaceHolder.Callback {
    /** View number of the self view, as in the models. */
    private static final int SELF_VIEW_NUMBER = 1000;
    /** View number passed to onTouchUp for this view (the scroll strip is 1). */
    private static final int VIEW_ID = 0;
    /** Shortest time between two drawings. */
    private static final long FRAME_INTERVAL_MS = 33;

    public interface SurfaceViewListener {
        void onSurfaceCreated(int width, int height, int orientation);
        void onSurfaceChanged(int width, int height, int orientation);
        void onDown(int x, int y);
        void onLongPress(int x, int y);
        void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
        void onDoubleTap(int x, int y);
        boolean onScaleBegin();
        /**
         * @param scaleFactor factor relative to the start of the pinch
         */
        boolean onScale(float scaleFactor);
        void onScaleEnd();
        void onTouchUp(int viewNumber);
    }

    /** What is drawn for one view. */
    private static class Slot {
        final Rect m_baseRect = new Rect();
        final Rect m_bitmapRect = new Rect();
        boolean m_isShown = false;
        boolean m_drawFrame = true;
        String m_userName = "";
        Bitmap m_bitmap = null;

        /** Null rects hide the view. The rects are copied, as the models keep changing theirs. */
        void setRect(Rect base, Rect bitmapArea) {
            m_isShown = (base != null);
            if (m_isShown) {
                m_baseRect.set(base);
                m_bitmapRect.set(bitmapArea);
            }
        }
    }

    private final Object m_lock = new Object();
    private final Slot m_selfSlot = new Slot();
    private final Slot[] m_remoteSlots;
    /** -1: nothing, 1000: self view, otherwise a remote slot. Same for m_selectIndex. */
    private int m_expandIndex = -1;
    private int m_selectIndex = -1;

    private Thread m_renderThread = null;
    private boolean m_hasSurface = false;
    private boolean m_isPaused = false;
    private boolean m_isAnimation = false;
    private boolean m_isDirty = true;

    private final Paint m_bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint m_fillPaint = new Paint();
    private final Paint m_framePaint = new Paint();
    private final Paint m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF m_frameRect = new RectF();
    private final int m_backgroundColor;
    private final int m_viewBackgroundColor;
    private final int m_frameColor;
    private final int m_frameSelectColor;
    private final int m_frameWidth;
    private final int m_frameSelectWidth;
    private final float m_namePadding;

    private SurfaceViewListener m_listener = null;
    private final GestureDetector m_gestureDetector;
    private final ScaleGestureDetector m_scaleDetector;
    private boolean m_isScaling = false;

    /**
     * @param numOfRemote number of remote slots
     * @param infoAccessor not needed for drawing; the caller hands it over with the slot count
     */
    public MainSurfaceView(Context context, int numOfRemote, InfoAccessor infoAccessor) {
        super(context);
        m_remoteSlots = new Slot[numOfRemote];
        for (int i = 0; i < numOfRemote; i++) {
            m_remoteSlots[i] = new Slot();
        }

        // Same look as MainImageView / ImageScrollView: 2 scaled px frame, 3 when selected
        // (doubled on tablets), white name with a black shadow, 5 scaled px from the left.
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        m_backgroundColor = getResources().getColor(R.color.app_base, null);
        m_viewBackgroundColor = getResources().getColor(R.color.view_background, null);
        m_frameColor = getResources().getColor(R.color.view_frame, null);
        m_frameSelectColor = getResources().getColor(R.color.view_frame_select, null);
        m_frameWidth = (int) (scaledDensity * 2.0f);
        int selectWidth = (int) (scaledDensity * 3.0f);
        if (AppModule.isTablet()) {
            selectWidth *= 2;
        }
        m_frameSelectWidth = selectWidth;
        m_namePadding = scaledDensity * 5.0f;

        m_framePaint.setStyle(Paint.Style.STROKE);
        m_textPaint.setColor(Color.WHITE);
        m_textPaint.setTextSize(getResources().getDimension(R.dimen.font_size_SS));
        m_textPaint.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);

        getHolder().addCallback(this);

        m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                m_listener.onDown((int) e.getX(), (int) e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                m_listener.onLongPress((int) e.getX(), (int) e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                m_listener.onScroll(e1, e2, distanceX, distanceY);
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                m_listener.onDoubleTap((int) e.getX(), (int) e.getY());
                return true;
            }
        });
        m_scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return m_listener.onScaleBegin();
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The models return false, so the detector keeps measuring from the pinch start.
                return m_listener.onScale(detector.getScaleFactor());
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                m_listener.onScaleEnd();
            }
        });
    }

    public void setSurfaceViewListener(SurfaceViewListener listener) {
        m_listener = listener;
    }

    /**
     * One finger goes to the gesture detector, two or more to the pinch detector (as in
     * APShareView). Lifting the last finger reports onTouchUp(0).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (m_listener == null) {
            return true;
        }

        if (event.getPointerCount() == 1) {
            if (!m_isScaling) {
                m_gestureDetector.onTouchEvent(event);
            }
        } else {
            if (!m_isScaling) {
                // Ends the one-finger gesture, so its pending long press does not fire.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                m_gestureDetector.onTouchEvent(cancel);
                cancel.recycle();
            }
            m_isScaling = true;
            m_scaleDetector.onTouchEvent(event);
        }

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            m_isScaling = false;
            m_listener.onTouchUp(VIEW_ID);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            m_isScaling = false;
        }
        return true;
    }

    /**************************
     * SurfaceHolder.Callback
     **************************/
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (m_lock) {
            m_hasSurface = true;
            invalidateSurface();
        }
        if (m_listener != null) {
            m_listener.onSurfaceCreated(getWidth(), getHeight(), getResources().getConfiguration().orientation);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (m_listener != null) {
            m_listener.onSurfaceChanged(width, height, getResources().getConfiguration().orientation);
        }
        synchronized (m_lock) {
            // A rotation pauses the refresh and nothing else resumes it; an animation resumes
            // the refresh itself when it ends.
            if (!m_isAnimation) {
                m_isPaused = false;
            }
            invalidateSurface();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Waits for a drawing in progress, as the surface must not be used after this returns.
        synchronized (m_lock) {
            m_hasSurface = false;
        }
    }

    /**************************
     * MainScreenModel.ModelInterface
     **************************/
    @Override
    public void updateSelfViewFrame(Rect baseRect, Rect bitmapRect, String userName) {
        synchronized (m_lock) {
            m_selfSlot.setRect(baseRect, bitmapRect);
            m_selfSlot.m_userName = userName;
            invalidateSurface();
        }
    }

    /**
     * The models pass the user id third and the user name fourth, the other way round from the
     * names in ModelInterface.
     */
    @Override
    public void updateRemoteViewFrame(Rect baseRect, Rect bitmapRect, String userId, String userName, int remoteNumber, boolean drawFrame) {
        synchronized (m_lock) {
            Slot slot = m_remoteSlots[remoteNumber];
            slot.setRect(baseRect, bitmapRect);
            slot.m_userName = userName;
            slot.m_drawFrame = drawFrame;
            invalidateSurface();
        }
    }

    @Override
    public void updateSelfViewImage(Bitmap bitmap) {
        synchronized (m_lock) {
            m_selfSlot.m_bitmap = bitmap;
            invalidateSurface();
        }
    }

    /**
     * As with updateRemoteViewFrame, the models pass the user id second and the user name third.
     */
    @Override
    public void updateRemoteViewImage(Bitmap bitmap, String userId, String userName, int remoteNumber) {
        synchronized (m_lock) {
            Slot slot = m_remoteSlots[remoteNumber];
            slot.m_bitmap = bitmap;
            slot.m_userName = userName;
            invalidateSurface();
        }
    }

    /**
     * The models call it with the self view's base rect and bitmap rect after a drag.
     */
    @Override
    public void moveSelfView(Rect baseRect, Rect bitmapRect) {
        synchronized (m_lock) {
            m_selfSlot.setRect(baseRect, bitmapRect);
            invalidateSurface();
        }
    }

    /**
     * The refresh itself was already paused or resumed; this only records whether the pause
     * belongs to an animation, which surfaceChanged must not end.
     */
    @Override
    public void onChangeAnimation(boolean isAnimation) {
        synchronized (m_lock) {
            m_isAnimation = isAnimation;
        }
    }

    @Override
    public void selectSelfView(boolean select) {
        selectView(SELF_VIEW_NUMBER, select);
    }

    @Override
    public void selectRemoteView(int tappedViewNumber, boolean select) {
        selectView(tappedViewNumber, select);
    }

    @Override
    public void cancelSelectRemoteView() {
        synchronized (m_lock) {
            m_selectIndex = -1;
            invalidateSurface();
        }
    }

    /**
     * Ends the render thread and forgets the bitmaps; they belong to the models and the core.
     */
    @Override
    public void mainScreenOnDestroy() {
        stopSurfaceRefresh();
        synchronized (m_lock) {
            m_selfSlot.m_bitmap = null;
            for (Slot slot : m_remoteSlots) {
                slot.m_bitmap = null;
            }
        }
        m_listener = null;
    }

    @Override
    public void expandView(int expandViewNumber) {
        synchronized (m_lock) {
            m_expandIndex = expandViewNumber;
            invalidateSurface();
        }
    }

    @Override
    public void startSurfaceRefresh() {
        synchronized (m_lock) {
            if (m_renderThread == null) {
                m_renderThread = new Thread(this::renderLoop, "MainSurfaceView");
                invalidateSurface();
                m_renderThread.start();
            }
        }
    }

    @Override
    public void stopSurfaceRefresh() {
        Thread thread;
        synchronized (m_lock) {
            thread = m_renderThread;
            m_renderThread = null;
            m_lock.notifyAll();
        }
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * true pauses the drawing once the one in progress has finished, false resumes it.
     */
    @Override
    public void pauseSurfaceRefresh(boolean change) {
        synchronized (m_lock) {
            m_isPaused = change;
            invalidateSurface();
        }
    }

    /**************************
     * Drawing
     **************************/

    /** Call with m_lock held. */
    private void invalidateSurface() {
        m_isDirty = true;
        m_lock.notifyAll();
    }

    private void selectView(int viewNumber, boolean select) {
        synchronized (m_lock) {
            if (select) {
                m_selectIndex = viewNumber;
            } else if (m_selectIndex == viewNumber) {
                m_selectIndex = -1;
            }
            invalidateSurface();
        }
    }

    /**
     * Draws when something changed, the surface exists and the refresh is not paused, at most
     * once per FRAME_INTERVAL_MS, until this thread is no longer m_renderThread.
     */
    private void renderLoop() {
        Thread self = Thread.currentThread();
        while (true) {
            synchronized (m_lock) {
                while (m_renderThread == self && (!m_isDirty || m_isPaused || !m_hasSurface)) {
                    try {
                        m_lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (m_renderThread != self) {
                    return;
                }
                m_isDirty = false;
                SurfaceHolder holder = getHolder();
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    try {
                        drawFrame(canvas);
                    } finally {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
            try {
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Draws the whole area: the remote views, then the self view, then the expanded view on top.
     */
    void drawFrame(Canvas canvas) {
        synchronized (m_lock) {
            canvas.drawColor(m_backgroundColor);
            for (int i = 0; i < m_remoteSlots.length; i++) {
                if (i != m_expandIndex) {
                    drawSlot(canvas, m_remoteSlots[i], m_remoteSlots[i].m_drawFrame, i == m_selectIndex);
                }
            }
            if (m_expandIndex != SELF_VIEW_NUMBER) {
                drawSlot(canvas, m_selfSlot, true, m_selectIndex == SELF_VIEW_NUMBER);
            }

            if (m_expandIndex == SELF_VIEW_NUMBER) {
                drawSlot(canvas, m_selfSlot, true, m_selectIndex == SELF_VIEW_NUMBER);
            } else if (m_expandIndex > -1) {
                Slot slot = m_remoteSlots[m_expandIndex];
                drawSlot(canvas, slot, slot.m_drawFrame, m_expandIndex == m_selectIndex);
            }
        }
    }

    /**
     * Background over the base rect, the bitmap scaled into the bitmap rect, the name at the top
     * left and the frame inside the base rect.
     */
    private void drawSlot(Canvas canvas, Slot slot, boolean drawFrame, boolean isSelected) {
        if (!slot.m_isShown) {
            return;
        }
        m_fillPaint.setColor(m_viewBackgroundColor);
        canvas.drawRect(slot.m_baseRect, m_fillPaint);

        // The models recycle their placeholder bitmaps when the screen is destroyed.
        if (slot.m_bitmap != null && !slot.m_bitmap.isRecycled()) {
            canvas.drawBitmap(slot.m_bitmap, null, slot.m_bitmapRect, m_bitmapPaint);
        }

        if (!TextUtils.isEmpty(slot.m_userName)) {
            canvas.save();
            canvas.clipRect(slot.m_baseRect);
            canvas.drawText(slot.m_userName, slot.m_baseRect.left + m_namePadding,
                    slot.m_baseRect.top - m_textPaint.getFontMetrics().top, m_textPaint);
            canvas.restore();
        }

        if (drawFrame || isSelected) {
            int width = isSelected ? m_frameSelectWidth : m_frameWidth;
            m_framePaint.setColor(isSelected ? m_frameSelectColor : m_frameColor);
            m_framePaint.setStrokeWidth(width);
            m_frameRect.set(slot.m_baseRect);
            m_frameRect.inset(width / 2.0f, width / 2.0f);
            canvas.drawRect(m_frameRect, m_framePaint);
        }
    }
}
