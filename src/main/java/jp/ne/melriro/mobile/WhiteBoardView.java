/*
 * Draws a rounded panel centered in the view, filled with the view background color, and centers a
 * not-supported text line in the medium font size. All sizes are recomputed from the current view
 * size and orientation on every draw.
 */
package jp.ne.melriro.mobile;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * ホワイトボード画面のViewクラス
 */
public class WhiteBoardView  extends View {

    public WhiteBoardView(Context context) {
        super(context);
    }

    /**
     * パネル作成
     *
     * @param canvas 描写ｷｬﾝﾊﾞｽ
     */
    protected void onDraw(Canvas canvas) {

        Paint backPaint;	// 背景用ペイント
        Paint paint;		// 表示要素用ペイント
        RectF prct;			// パネルサイズ
        String txt;			// テキスト

        int backColor = getResources().getColor(R.color.view_background, null);

        final int TXT_SIZE = getResources().getDimensionPixelSize(R.dimen.font_size_M);

        // 作業領域の設定
        backPaint = new Paint();
        backPaint.setAntiAlias(true);
        backPaint.setColor(backColor);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextSize(TXT_SIZE);

        // パネルサイズ
        final int RECT_WIDTH = getWidth() / 5 * 4;
        int RECT_HEIGHT;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RECT_HEIGHT = getHeight() / 4;
        } else {
            // Portrait uses a shorter panel. A height of 1600 gives 200, so y = 700 and the corner
            // radius is 200/4 = 50.
            RECT_HEIGHT = getHeight() / 8;
        }

        int x;
        int y;
        // The panel width comes from integer division done before multiplying. A width of 1003
        // gives 1003/5*4 = 800, so x = (1003-800)/2 = 101.
        x = (getWidth() - RECT_WIDTH) / 2;
        y = (getHeight() - RECT_HEIGHT) / 2;

        prct = new RectF(x, y, x + RECT_WIDTH, y + RECT_HEIGHT);

        // パネルの描写
        canvas.drawRoundRect(prct, RECT_HEIGHT / 4.0f, RECT_HEIGHT / 4.0f, backPaint);

        // テキストの表示
        Paint.FontMetrics fm = paint.getFontMetrics();

        txt = AppModule.getStrings(R.string.webinar_non_supported);			// 「非対応」テキスト
        float textX = (getWidth() - paint.measureText(txt)) / 2.0f;
        // ascent is negative, so subtracting ascent+descent places the baseline where the glyph
        // box sits vertically centered in the view.
        float textY = (getHeight() - (fm.ascent + fm.descent)) / 2.0f;
        canvas.drawText(txt, textX, textY, paint);
    }
}
