/*
 * Builds a dialog in code that stacks a picker view above an OK button. The view turns drags on
 * its two lower bands into a hue (0..360) and a brightness fraction (0..1), and updateColor
 * converts these through HSV into an ARGB colour. OK reads that colour with getColor and hands it
 * to the listener. Band rects are laid out in onSizeChanged and read by both onDraw and
 * onTouchEvent, so drawing and hit-testing use the same geometry.
 */
package jp.ne.melriro.mobile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Pen colour picker, built in code. The top band shows the chosen colour, the middle band picks
 * the hue and the bottom band the brightness (black, the pure hue, white). The alpha of the
 * initial colour is kept. OK hands the ARGB value to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private final OnColorChangedListener m_listener;
    private final int m_initialColor;
    private final int m_width;
    private final int m_height;

    /**
     * @param context      context
     * @param listener     hears the chosen colour
     * @param initialColor colour shown first (ARGB); its alpha is kept
     * @param width        screen width, for sizing
     * @param height       screen height, for sizing
     */
    public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor, int width, int height) {
        super(context);
        m_listener = listener;
        m_initialColor = initialColor;
        m_width = width;
        m_height = height;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below; Android throws when a window feature is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The picker takes four fifths of the shorter screen side.
        int size = Math.min(m_width, m_height) * 4 / 5;

        final ColorPickerView picker = new ColorPickerView(getContext(), m_initialColor);
        // Example: a 1080 by 1920 screen gives size 864, so the picker is 864 by 518 and the
        // button is as wide.
        picker.setLayoutParams(new LinearLayout.LayoutParams(size, size * 3 / 5));

        Button okButton = new Button(getContext());
        okButton.setText(android.R.string.ok);
        okButton.setLayoutParams(new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.WRAP_CONTENT));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the last drag counts; with no drag, m_color is still the
                // exact initial colour.
                m_listener.colorChanged(picker.getColor());
                dismiss();
            }
        });

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(picker);
        layout.addView(okButton);
        setContentView(layout);
    }

    /**
     * Draws the preview, hue and brightness bands and follows the finger on the two lower bands.
     */
    private static class ColorPickerView extends View {
        /**
         * Red at both ends and no positions given, so the seven stops are evenly spaced and each
         * sixth of the band spans 60 degrees, matching the fraction times 360 used for m_hue.
         */
        private static final int[] HUE_COLORS = {
                Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED };

        private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint m_markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF m_previewRect = new RectF();
        private final RectF m_hueRect = new RectF();
        private final RectF m_brightRect = new RectF();

        /**
         * Kept apart so updateColor can reapply the initial alpha, since HSVToColor returns an
         * opaque colour.
         */
        private final int m_alpha;
        private int m_color;
        // 0..360
        private float m_hue;
        // 0 = black, 0.5 = pure hue, 1 = white
        private float m_bright;
        // 0 = none, 1 = hue band, 2 = brightness band
        private int m_dragging = 0;

        ColorPickerView(Context context, int initialColor) {
            super(context);
            m_alpha = Color.alpha(initialColor);
            m_color = initialColor;
            float[] hsv = new float[3];
            Color.colorToHSV(initialColor, hsv);
            m_hue = hsv[0];
            // Inverts updateColor: a value below 1 maps into the dark half, otherwise saturation
            // picks a point in the light half. Example: s 1, v 0.6 gives 0.3, and s 0.4, v 1 gives
            // 0.8.
            m_bright = (hsv[2] < 1f) ? hsv[2] / 2f : 1f - hsv[1] / 2f;
            m_markPaint.setStyle(Paint.Style.STROKE);
        }

        int getColor() {
            return m_color;
        }

        private int hueColor() {
            return Color.HSVToColor(new float[] { m_hue, 1f, 1f });
        }

        private void updateColor() {
            // Below 0.5 the value rises from black at full saturation; above it, saturation falls
            // toward white. Example: 0.25 gives s 1, v 0.5; 0.75 gives s 0.5, v 1; both branches
            // meet at 0.5.
            float saturation = (m_bright < 0.5f) ? 1f : 2f * (1f - m_bright);
            float value = (m_bright < 0.5f) ? 2f * m_bright : 1f;
            int rgb = Color.HSVToColor(new float[] { m_hue, saturation, value });
            m_color = Color.argb(m_alpha, Color.red(rgb), Color.green(rgb), Color.blue(rgb));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            float pad = w / 20f;
            // Three equal bands with four paddings between and around them. Example: w 864, h 518
            // gives pad 43.2 and a band of about 115.1.
            float band = (h - 4 * pad) / 3f;
            m_previewRect.set(pad, pad, w - pad, pad + band);
            m_hueRect.set(pad, 2 * pad + band, w - pad, 2 * pad + 2 * band);
            m_brightRect.set(pad, 3 * pad + 2 * band, w - pad, 3 * pad + 3 * band);
            m_markPaint.setStrokeWidth(Math.max(2f, pad / 4f));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Clears the gradient left from the previous draw, so the preview is filled with the
            // plain colour.
            m_paint.setShader(null);
            m_paint.setColor(m_color);
            canvas.drawRect(m_previewRect, m_paint);

            m_paint.setShader(new LinearGradient(m_hueRect.left, 0, m_hueRect.right, 0,
                    HUE_COLORS, null, Shader.TileMode.CLAMP));
            canvas.drawRect(m_hueRect, m_paint);

            // Rebuilt on every draw because the middle stop follows the current hue.
            m_paint.setShader(new LinearGradient(m_brightRect.left, 0, m_brightRect.right, 0,
                    new int[] { Color.BLACK, hueColor(), Color.WHITE }, null, Shader.TileMode.CLAMP));
            canvas.drawRect(m_brightRect, m_paint);

            drawMark(canvas, m_hueRect, m_hue / 360f);
            drawMark(canvas, m_brightRect, m_bright);
        }

        private void drawMark(Canvas canvas, RectF band, float fraction) {
            float x = band.left + band.width() * fraction;
            // A black outline wider than the white centre line keeps the mark visible on both dark
            // and light parts of a band.
            float half = m_markPaint.getStrokeWidth();
            m_markPaint.setColor(Color.BLACK);
            canvas.drawRect(x - half, band.top, x + half, band.bottom, m_markPaint);
            m_markPaint.setColor(Color.WHITE);
            canvas.drawLine(x, band.top, x, band.bottom, m_markPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The band boundary is halfway through the gap between the two bands.
                    float border = (m_hueRect.bottom + m_brightRect.top) / 2f;
                    // The hue band's hit area reaches half a gap above and below it. Touches
                    // higher up, on the preview, start no drag, and everything from the border
                    // down, even below the brightness band, drags brightness.
                    if (y >= m_hueRect.top - (m_brightRect.top - m_hueRect.bottom) / 2f && y < border) {
                        m_dragging = 1;
                    } else if (y >= border) {
                        m_dragging = 2;
                    } else {
                        m_dragging = 0;
                        return true;
                    }
                    // fall through
                case MotionEvent.ACTION_MOVE:
                    if (m_dragging == 0) {
                        return true;
                    }
                    // Both bands share left and right edges, so the hue rect serves for either.
                    // Positions past the ends clamp to 0 or 1.
                    float fraction = Math.max(0f, Math.min(1f, (x - m_hueRect.left) / m_hueRect.width()));
                    if (m_dragging == 1) {
                        // 360 is red again, like 0.
                        m_hue = fraction * 360f;
                    } else {
                        m_bright = fraction;
                    }
                    updateColor();
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Moves after this are ignored until the next ACTION_DOWN picks a band again.
                    m_dragging = 0;
                    return true;
            }
            return true;
        }
    }
}
