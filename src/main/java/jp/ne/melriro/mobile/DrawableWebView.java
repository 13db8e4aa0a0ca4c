/*
 * Lets the user draw freehand strokes over web content and shows strokes received from elsewhere,
 * kept in content coordinates so they scroll and zoom with the page. Finished strokes live in two
 * parallel lists, m_pathArray and m_paintArray, whose entries at the same index belong together,
 * while m_path and m_paint hold the stroke in progress. In draw mode, onTouchEvent sends
 * single-finger events through the GestureDetector, so onDown starts a stroke and onScroll extends
 * it, pans the page on two fingers, and commits the stroke on release. Touched points are also
 * stored in the shared info, divided by the zoom factor, and the listener is asked to send them
 * out.
 */
package jp.ne.melriro.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.net.http.SslError;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.presentation.controller.InfoAccessor;

public class DrawableWebView extends WebView implements GestureDetector.OnGestureListener {
    /**
     * Feeds single-finger events to this view's own onDown and onScroll; it is only called from
     * onTouchEvent while in draw mode.
     */
    private GestureDetector m_detector;

    private Paint m_paint;
    private Path m_path;
    private boolean m_isDrawing = false;
    /**
     * Points in the current m_path segment: 0 means no stroke is open and 1 means only the start
     * point; onScroll caps a segment at 256 points.
     */
    private int m_pointerCnt = 0;
    /**
     * onDraw repaints only when this is a multiple of 3 or no stroke is in progress; it is reset
     * to 0 after each repaint and whenever a stroke ends.
     */
    private int m_skipCnt = 0; //再描画スキップ
    /**
     * Set once a second finger is seen and cleared only on ACTION_UP or ACTION_CANCEL, so a finger
     * left on the screen after panning cannot begin a stroke.
     */
    private boolean m_isTwoPointerDown = false;

    /**
     * Most recent error dialog, kept so dismissDialog can close it before another is shown.
     */
    private AlertDialog m_dialog = null;

    /**
     * Last position of the first pointer during a two-finger pan; -1 until the first pan.
     */
    private float m_pastX = -1, m_pastY = -1;

    /**
     * Page width in unscaled units; the horizontal scroll range divided by this gives the zoom
     * factor outside fit mode, and drawReceived drops strokes while it is 0.
     */
    int m_resourceWidth = 0;

    private DrawableWebViewListener m_listener = null;

    private InfoAccessor m_infoAccessor;

    /**
     * Committed strokes, drawn in order by onDraw; each Path here pairs with the Paint at the same
     * index in m_paintArray, so every add or clear must touch both lists.
     */
    ArrayList<Path> m_pathArray;
    ArrayList<Paint> m_paintArray;

    public DrawableWebView(Context context, MainActivity mainActivity, InfoAccessor infoAccessor) {
        super(context);

        m_infoAccessor = infoAccessor;

        m_detector = new GestureDetector(context, this);
        m_path = new Path();
        m_paint = new Paint(Paint.DITHER_FLAG);
        m_paint.setAntiAlias(true);
        m_paint.setDither(true);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeJoin(Paint.Join.ROUND);
        m_paint.setStrokeCap(Paint.Cap.ROUND);

        // The client is installed before the lists are created below; its callbacks only run
        // later, when a page loads or scales.
        this.setWebViewClient(new CommonWebViewClient(mainActivity, m_infoAccessor) {
            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
                // Scales every stored stroke by the ratio of new to old page scale so drawings
                // stay on the same content; going from 1.0 to 2.5, for example, multiplies all
                // coordinates by 2.5.
                Matrix matrix = new Matrix();
                float ratio = newScale / oldScale;
                matrix.setScale(ratio, ratio);
                m_path.transform(matrix);

                for (int i = 0; i < m_pathArray.size(); i++) {
                    m_pathArray.get(i).transform(matrix);
                }

                // Records the page scale so onDown and onScroll can turn view coordinates into
                // unscaled ones when the view type uses the page scale.
                if (m_infoAccessor != null) {
                    m_infoAccessor.getShareInfo().setViewZoomScale(newScale);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //ページ読み込み開始
                if (m_listener != null) {
                    m_listener.onShowProgressBar();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //ページ読み込み完了
                if (m_listener != null) {
                    m_listener.onHideProgressBar();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load failure hides the progress bar, clears the loading indicator and replaces
                // any open dialog with a connection error message.
                if (m_listener != null) {
                    m_listener.onHideProgressBar();
                }
                if (m_infoAccessor != null) {
                    m_infoAccessor.getShareInfo().setWebLoadingIndication(false);
                }

                dismissDialog();

                m_dialog = new AlertDialog.Builder(getContext())
                        .setMessage(R.string.web_server_connection_error)
                        .setPositiveButton(R.string.btn_ok, null)
                        .create();

                m_dialog.show();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Only failures of the main page are reported; HTTP errors on subresources are
                // ignored. The status code and reason phrase go into onReceivedError, so the user
                // sees the same connection error dialog.
                if (request.isForMainFrame()) {
                    String msg = String.format(AppModule.getStrings(R.string.log_fail_connect_web_server), request.getUrl().toString());
                    LogFileManager.writeLogFile(0, msg, false);
                    onReceivedError(view, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), request.getUrl().toString());
                }
            }

            /**
             * SSL error handler.
             *
             * @param view    the WebView that is initiating the callback.
             * @param handler an SslErrorHandler object that will handle the user's response.
             * @param error   the SSL error object.
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (m_listener != null) {
                    m_listener.onHideProgressBar();
                }

                if (m_infoAccessor == null) {
                    return;
                }

                m_infoAccessor.getShareInfo().setWebLoadingIndication(false);

                // The dialog cannot be closed by back or by an outside touch, so the load waits
                // until the user picks Continue, which proceeds, or Cancel.
                m_dialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.web_ssl_err_title)
                        .setIcon(R.drawable.warning_icon)
                        .setMessage(getResources().getString(R.string.web_ssl_err_msg1) + "\n"
                                + getResources().getString(R.string.web_ssl_err_msg2))
                        .setCancelable(false)
                        .setPositiveButton(R.string.btn_continue, (dialog, whichButton) -> {
                            // 続行
                            handler.proceed();
                        })
                        .setNegativeButton(R.string.btn_cancel, (dialog, whichButton) -> {
                            // 取消
                            handler.cancel();

                            // After cancelling with no history to return to, the view loads the
                            // default URL from the shared common settings instead of staying
                            // blank.
                            if (!view.canGoBack()) {
                                String url = m_infoAccessor.getShareInfo().getCommonIncInfo().get("DOCSHARE_DEFAULT_URL");
                                view.loadUrl(url);
                            }
                        })
                        .create();
                m_dialog.setCanceledOnTouchOutside(false); //ダイアログ外をタッチで閉じない

                m_dialog.show();
            }
        });

        m_pathArray = new ArrayList<>();
        m_paintArray = new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Committed strokes are painted first and the live stroke on top of them, all over the
        // page content drawn by super.onDraw.
        if ((m_skipCnt % 3 == 0) || !m_isDrawing) {
            for (int i=0; i<m_pathArray.size(); i++) {
                canvas.drawPath(m_pathArray.get(i), m_paintArray.get(i));
            }

            if(m_isDrawing){
                canvas.drawPath(m_path, m_paint);
            }

            m_skipCnt = 0;
        }
    }

    /**
     * Adds a stroke received as a map of "Pos0", "Pos1"… entries, each "x,y" in unscaled units,
     * with decimal R, G, B strings in pen_col and a width that is doubled like local pens. Points
     * are scaled by the page scale in fit mode or by scroll range over m_resourceWidth otherwise;
     * "100, 50" at zoom 1.5 becomes (150, 75). The view then scrolls to put the last point near
     * the centre before the stroke is stored and repainted.
     */
    void drawReceived(HashMap<String, String> curPosInfo, String pen_col[], String width, boolean fitType, float scale) {
        float zoomPer = 1;

        Paint paint = new Paint(Paint.DITHER_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.rgb(Integer.parseInt(pen_col[0]), Integer.parseInt(pen_col[1]), Integer.parseInt(pen_col[2])));
        paint.setStrokeWidth(Integer.parseInt(width) * 2);

        Path path = new Path();

        if (fitType) {
            zoomPer = scale;
        }
        else {
            // Without a known page width no zoom factor can be computed, so the stroke is dropped
            // instead of dividing by zero.
            if (m_resourceWidth == 0) {
                return;
            }
            zoomPer = (float)computeHorizontalScrollRange() / (float)m_resourceWidth;
        }

        int scrollX = 0;
        int scrollY = 0;

        // Keys are looked up as "Pos" plus an index up to the map size, so the map must hold only
        // position entries numbered from 0 without gaps, such as the map built by
        // EventParseSet.getBundlePosInfo; a missing key yields null and a NullPointerException on
        // split.
        for (int i = 0; i < curPosInfo.size(); i++) {
            String drawAxis[] = curPosInfo.get("Pos" + String.valueOf(i)).split(",");

            scrollX = Math.round(Integer.parseInt(drawAxis[0].trim()) * zoomPer);
            scrollY = Math.round(Integer.parseInt(drawAxis[1].trim()) * zoomPer);

            if (i == 0) {
                path.moveTo(scrollX, scrollY);
                if(curPosInfo.size() == 1){
                    //スクロールするタイミングで１点の描画だとうまく描画されないため
                    path.lineTo(scrollX + 1, scrollY + 1);
                }
            } else {
                path.lineTo(scrollX, scrollY);
            }
        }

        int moveX, moveY;

        // The horizontal target centres the last point, clamped at both ends: with width 400 and
        // range 1000, x 150 gives 0, x 600 gives 400 and x 900 gives the maximum, 600. A page that
        // fits horizontally stays at 0.
        if(computeHorizontalScrollRange() > getWidth() && scrollX >= getWidth() / 2) {
            if (scrollX > computeHorizontalScrollRange() - getWidth() / 2){
                moveX = computeHorizontalScrollRange() - getWidth();
            }
            else{
                moveX = scrollX - getWidth() / 2;
            }
        }
        else{
            moveX = 0;
        }

        // Same centring vertically, using the vertical scroll range.
        if(scrollY >= getHeight() / 2) {
            if (scrollY > computeVerticalScrollRange() - getHeight() / 2){
                moveY = computeVerticalScrollRange() - getHeight();
            }
            else{
                moveY = scrollY - getHeight() / 2;
            }
        }
        else{
            moveY = 0;
        }

        scrollTo(moveX, moveY);//スクロールをさせて描画

        m_pathArray.add(path);
        m_paintArray.add(paint);

        postInvalidate();
    }

    /**
     * Replaces both stroke lists with the caller's lists, which are used directly and not copied,
     * then asks the listener to clear its own drawing data.
     */
    void setDrawData(ArrayList<Path> path, ArrayList<Paint> paint) {
        m_pathArray = path;
        m_paintArray = paint;

        if (m_listener != null) {
            m_listener.clearDrawData();
        }
    }

    /**
     * Drops the live stroke and every committed one, then repaints through postInvalidate, which
     * may be called from any thread.
     */
    void clearDrawPath() {
        m_path.reset();

        m_pathArray.clear();
        m_paintArray.clear();

        postInvalidate();
    }

    @Override
    public boolean onDown(MotionEvent event){
        if (m_infoAccessor == null) {
            return false;
        }

        // Draw type true takes the shared pen colour and width; false acts as an eraser by
        // painting an opaque near-white stroke of the erase width over the page, not by removing
        // earlier paths. Widths are doubled, as in drawReceived.
        if (m_infoAccessor.getShareInfo().getDrawType()) {
            HashMap<String, Integer> penColor = m_infoAccessor.getShareInfo().getPenColor();

            m_paint.setColor(Color.argb(penColor.get("A"), penColor.get("R"), penColor.get("G"), penColor.get("B")));
            m_paint.setStrokeWidth(m_infoAccessor.getShareInfo().getPenWidth() * 2);
        } else {
            m_paint.setColor(Color.argb(255, 250, 250, 250));
            m_paint.setStrokeWidth(m_infoAccessor.getShareInfo().getEraseWidth() * 2);
        }

        m_isDrawing = true;

        // The stroke starts at the touched point in content coordinates, which are the view
        // coordinates plus the current scroll.
        m_path.moveTo(event.getX()+getScrollX(), event.getY()+getScrollY());
        m_pointerCnt = 1;//これを１点ごとに増やす

        //ズーム率を結び付ける
        float zoomPer;

        // The start point is also stored unscaled: in one view type the zoom is the stored page
        // scale, otherwise it is scroll range over page width and is saved back for onScroll. A
        // touch at x 100 with scroll 200 at zoom 2 is stored as 150.
        if(m_infoAccessor.getShareInfo().getViewType()){
            zoomPer = m_infoAccessor.getShareInfo().getViewZoomScale();
        }
        else{
            zoomPer = (float)computeHorizontalScrollRange() / (float)m_resourceWidth;
            m_infoAccessor.getShareInfo().setViewZoomScale(zoomPer);
        }

        m_infoAccessor.getShareInfo().setDrawPoint(
                new Point(Math.round((event.getX()+getScrollX()) / zoomPer),
                        Math.round(((event.getY()+getScrollY())) / zoomPer))
        );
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
        // Multi-touch is left to the two-finger pan in onTouchEvent.
        if (e2.getPointerCount() != 1) { //2点タッチ以上の場合は、処理しない
            return false;
        }

        // A stroke is split into segments of at most 256 points: the full segment is copied into
        // the committed lists and a new one starts at the current point, so the line stays
        // continuous on screen.
        if(m_pointerCnt < 256) {
            m_path.lineTo(e2.getX()+getScrollX(), e2.getY()+getScrollY());
            m_pointerCnt++;//これを１点ごとに増やす
        }
        else{
            // 点数が上限に達したらパスを確定し、現在位置から新しく始める
            Path temp_path = new Path();
            temp_path.addPath(m_path);
            Paint temp_paint = new Paint();
            temp_paint.set(m_paint);

            m_pathArray.add(temp_path);
            m_paintArray.add(temp_paint);

            m_path.reset();
            m_path.moveTo(e2.getX()+getScrollX(), e2.getY()+getScrollY());

            m_pointerCnt = 1;
        }

        // m_infoAccessor is not checked here; onTouchEvent only forwards events to the detector
        // when it is non-null. The zoom is the one stored by onDown.
        float zoomPer = m_infoAccessor.getShareInfo().getViewZoomScale();

        // Only points inside the scrollable content are recorded. When setDrawPoint returns false,
        // the points gathered so far are sent through the listener and the buffer is cleared.
        if(e2.getX()+getScrollX() >= 0 && e2.getX()+getScrollX() < computeHorizontalScrollRange() &&
            e2.getY()+getScrollY() >= 0 && e2.getY()+getScrollY() < computeVerticalScrollRange()) {
            if (!m_infoAccessor.getShareInfo().setDrawPoint(
                            new Point(Math.round((e2.getX() + getScrollX()) / zoomPer),
                                    Math.round(((e2.getY() + getScrollY())) / zoomPer))
            )) {
                if (m_listener != null) {
                    m_listener.sendDocShareData("WEBWBRD_DATA");
                }

                m_infoAccessor.getShareInfo().clearDrawPoint();
            }

        }
        else{
            // Pending points are flushed as soon as the finger leaves the content area, so the
            // part of the stroke outside it is only drawn locally.
            if(m_infoAccessor.getShareInfo().getDrawPointCnt() > 0) {
                if (m_listener != null) {
                    m_listener.sendDocShareData("WEBWBRD_DATA");
                }

                // Webのスクロールサイズの範囲外をなぞっても、
                // 範囲外座標をサーバーに送らず、範囲外受信した場合の再配置位置設定のみにする
                m_infoAccessor.getShareInfo().clearDrawPoint();
            }
        }

        // Plain invalidate is enough here because touch callbacks run on the UI thread.
        invalidate();

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Closes and forgets the stored dialog; does nothing when none is stored.
     */
    void dismissDialog() {
        if (m_dialog != null) {
            m_dialog.dismiss();
            m_dialog = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) { // タッチイベントを取得
        // Without shared info the view behaves as a plain WebView. In draw view mode every event
        // is consumed, so the page moves only through the two-finger pan below.
        if (m_infoAccessor == null) {
            return super.onTouchEvent(ev);
        }

        if(m_infoAccessor.getShareInfo().isDrawViewMode()) {
            if(ev.getPointerCount() == 1) {
                // Single-finger drawing needs the operation right or the activity's draw-all
                // setting; getContext() is cast to MainActivity, so the view must be created with
                // that activity as its context.
                if (m_infoAccessor.getShareInfo().isOperationRight() || ((MainActivity) getContext()).isDocShareDrawAll() ) {
                    if (!m_isTwoPointerDown) {
                        m_detector.onTouchEvent(ev);
                    }
                }
            }
            else if(ev.getPointerCount() == 2) {//2点タッチでスクロール処理を行う
                if(!m_isTwoPointerDown){//2点タッチを検知したばかりの時は、過去の座標を保存する
                    m_pastX = ev.getX();
                    m_pastY = ev.getY();
                }

                m_isTwoPointerDown = true;

                // A second finger landing mid-stroke commits the stroke drawn so far and sends its
                // points, but only if it has more than its start point; the counters are reset
                // either way.
                if((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN){
                    if(m_pointerCnt > 1) {//1点描画後、すぐに2点目を押す作業を行うとマズイのでそれ対策
                        Path temp_path = new Path();
                        temp_path.addPath(m_path);
                        Paint temp_paint = new Paint();
                        temp_paint.set(m_paint);

                        m_pathArray.add(temp_path);
                        m_paintArray.add(temp_paint);

                        m_path.reset();
                        invalidate();

                        if(m_listener != null){
                            m_listener.sendDocShareData("WEBWBRD_DATA");
                        }
                    }
                    m_pointerCnt = 0;
                    m_skipCnt = 0;
                }

                // Pans by how far the first pointer moved since the last event: from x 300 to 280
                // gives diffX 20 and scrolls 20 pixels right, clamped to between 0 and range minus
                // view size.
                float diffX = m_pastX - ev.getX();
                float diffY = m_pastY - ev.getY();

                // 移動方向が分かり易いようスクロールとする
                int moveX = (int)(getScrollX() + diffX);
                int moveY = (int)(getScrollY() + diffY);

                // X
                if (moveX < 0) {
                    moveX = 0;
                } else if (moveX > (computeHorizontalScrollRange() - getWidth())) {
                    moveX = (computeHorizontalScrollRange() - getWidth());
                }

                // Y
                if (moveY < 0) {
                    moveY = 0;
                } else if (moveY > (computeVerticalScrollRange() - getHeight())) {
                    moveY = (computeVerticalScrollRange() - getHeight());
                }
                scrollTo(moveX, moveY);

                m_pastX = ev.getX();
                m_pastY = ev.getY();
            }

            // Without drawing rights the gesture simply ends. Otherwise the live stroke is
            // committed, pending points are sent unless the gesture included a pan, and the point
            // buffer is cleared in both cases.
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                if(!m_infoAccessor.getShareInfo().isOperationRight() &&
                        !((MainActivity)getContext()).isDocShareDrawAll()){
                    m_isTwoPointerDown = false;
                    return true;
                }

                if(m_pointerCnt == 1){
                    //１点なら描画されないためなぞる
                    m_path.lineTo(ev.getX() + getScrollX() + 1, ev.getY() + getScrollY() + 1);
                }

                Path temp_path = new Path();
                temp_path.addPath(m_path);
                Paint temp_paint = new Paint();
                temp_paint.set(m_paint);

                m_pathArray.add(temp_path);
                m_paintArray.add(temp_paint);

                m_path.reset();
                invalidate();

                m_pointerCnt = 0;
                m_skipCnt = 0;
                if(!m_isTwoPointerDown && m_infoAccessor.getShareInfo().getDrawPointCnt() != 0 ) {
                    if(m_listener != null){
                        m_listener.sendDocShareData("WEBWBRD_DATA");
                    }
                }
                m_infoAccessor.getShareInfo().clearDrawPoint();

                m_isDrawing = false;
                m_isTwoPointerDown = false;
            }
        }
        else{
            return super.onTouchEvent(ev);
        }

        return true;
    }

    /**
     * Callbacks to the owner: sendDocShareData receives the function name "WEBWBRD_DATA" when
     * point data should go out, clearDrawData follows setDrawData, and the progress pair tracks
     * page loading.
     */
    public interface DrawableWebViewListener {
        void sendDocShareData(String func);
        void clearDrawData();
        void onShowProgressBar();
        void onHideProgressBar();
    }

    /**
     * Holds a single listener; a later call replaces it, and null turns the callbacks off.
     */
    public void setDrawableWebViewListener(DrawableWebViewListener listener) {
        m_listener = listener;
    }

}
