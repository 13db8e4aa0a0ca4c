/*
 * Full-size overlay view: a translucent dark backdrop that fills its parent and holds one
 * light-colored LinearLayout into which callers place a single content view. The mode and a tablet
 * flag, read once at construction, decide both the size of the content box and how show and hide
 * animate. Small mode, or multi mode on a tablet, gives a centered box and a plain fade; full
 * mode, or multi mode on a phone, fills the window and slides in. The box size is reapplied in
 * setContent, in setContentSize and on every onMeasure, so a mode change alone takes effect at the
 * next layout. A registered listener hears each show and hide at the moment it is requested.
 */
package jp.ne.melriro.presentation.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.ne.melriro.mobile.R;

public class PopupWindow extends FrameLayout {

    /**
     * Callback for show and hide requests; it fires as soon as show or hide is called, before any
     * animation has run.
     */
    public interface PopupWindowListener {
        public void onChangeWindowVisible(boolean visible);
    }

    /**
     * Mode values accepted by setMode; any other value leaves the mode unchanged there.
     */
    public static final int MODE_FULL_SCREEN  = 200;
    public static final int MODE_SMALL_SCREEN = 201;
    public static final int MODE_MULTI_SCREEN = 202;

    private final String DEFAULT_COLOR_BACK    = "#AA202020";
    private final String DEFAULT_COLOR_CONTENT = "#F5F5F5";
    private final int DEFAULT_DURATION = 300;

    private int mode = PopupWindow.MODE_FULL_SCREEN;
    /**
     * Set in init when the configuration's smallest screen width is 600dp or more; only multi mode
     * reads it, to choose between popup and full-screen behaviour.
     */
    private boolean isTablet = false;

    /**
     * Last measured size in pixels, written by onMeasure and read by setDefaultContentSize; both
     * stay 0 until the first measure pass.
     */
    private int width = 0;
    private int height = 0;
    /**
     * Requested content box size; a value of 0 or less, including the MATCH_PARENT default, means
     * the default size is used in the popup modes.
     */
    private int content_width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int content_height = ViewGroup.LayoutParams.MATCH_PARENT;

    private LinearLayout content = null;
    private PopupWindowListener listener = null;

    public PopupWindow(Context c) {
        super(c);
        init(c);
    }

    /**
     * Shows or removes the view without animation and without notifying the listener, unlike show
     * and hide.
     */
    public void setVisibility(boolean visible) {
        if (visible) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Popup modes fade the whole window in and the others slide and fade; with animated false it
     * simply becomes VISIBLE. The listener is told right away in both cases.
     */
    public void show(boolean animated) {
        if (animated) {
            if (mode == PopupWindow.MODE_SMALL_SCREEN ||
                (mode == PopupWindow.MODE_MULTI_SCREEN && isTablet)) {
                popupWithAnimation(true);
            } else {
                moveWithAnimation(true);
            }
        } else {
            setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            listener.onChangeWindowVisible(true);
        }
    }

    /**
     * Non-animated hiding leaves the view INVISIBLE, so it still takes layout space, whereas both
     * animated paths finish at GONE. Either way the touch listener stops consuming events once
     * visibility is no longer VISIBLE.
     */
    public void hide(boolean animated) {
        if (animated) {
            if (mode == PopupWindow.MODE_SMALL_SCREEN ||
                    (mode == PopupWindow.MODE_MULTI_SCREEN && isTablet)) {
                popupWithAnimation(false);
            } else  {
                moveWithAnimation(false);
            }
        } else {
            setVisibility(View.INVISIBLE);
        }
        if (listener != null) {
            listener.onChangeWindowVisible(false);
        }
    }

    /**
     * Replaces whatever is in the content box with v stretched to fill it, then reapplies the box
     * size for the current mode.
     */
    public void setContent(View v) {
        if (content.getChildCount() > 0) {
            content.removeAllViews();
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        content.addView(v, lp);
        setContentSize();
    }

    /**
     * Stores a requested box size and applies it at once; it only has an effect in small mode, or
     * multi mode on a tablet, and a width or height of 0 or less falls back to the default size.
     */
    public void setContentSize(int w, int h) {
        content_width = w;
        content_height = h;
        setContentSize();
    }

    /**
     * Switching to a different value resets the requested size to MATCH_PARENT even when m is not
     * a known mode, in which case the mode itself stays. The new box size is not applied here but
     * at the next setContent, setContentSize or measure pass.
     */
    public void setMode(int m) {
        if (m == mode) return;

        content_width = ViewGroup.LayoutParams.MATCH_PARENT;
        content_height = ViewGroup.LayoutParams.MATCH_PARENT;

        switch (m) {
            case MODE_MULTI_SCREEN:
            case MODE_FULL_SCREEN:
            case MODE_SMALL_SCREEN:
                mode = m;
                break;
        }
    }

    public int getMode() {
        return mode;
    }

    private void init(Context c) {
        // Smallest screen width is fixed for a configuration, so the tablet flag is decided once
        // here.
        Configuration config = c.getResources().getConfiguration();
        if (config.smallestScreenWidthDp >= 600) {
            isTablet = true;
        }

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
        setBackgroundColor(Color.parseColor(DEFAULT_COLOR_BACK));

        // While visible the backdrop consumes every touch so nothing beneath it gets input; a
        // finger lifted in a popup mode dismisses the window with animation, while the full-screen
        // modes only swallow the touch.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getVisibility() != View.VISIBLE) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mode == PopupWindow.MODE_SMALL_SCREEN ||
                            (mode == PopupWindow.MODE_MULTI_SCREEN && isTablet)) {
                        hide(true);
                    }
                }
                return true;
            }
        });

        // The content box starts full size and centered; setContentSize later replaces its layout
        // params according to the mode.
        content = new LinearLayout(c);

        FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        content.setLayoutParams(cp);
        content.setBackgroundColor(Color.parseColor(DEFAULT_COLOR_CONTENT));
        addView(content);
    }

    /**
     * Full mode, and multi mode on a phone, make the box fill the window; small mode and multi
     * mode on a tablet use the stored size, or the default size when either dimension is 0 or
     * less. Example: in small mode after setContentSize(600, 400) the box is 600 by 400 pixels,
     * centered.
     */
    private void setContentSize() {
        switch (mode) {
            case MODE_FULL_SCREEN: {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
                content.setLayoutParams(lp);
                break;
            }
            case MODE_SMALL_SCREEN: {
                if (content_width <= 0 || content_height <= 0) {
                    setDefaultContentSize();
                } else {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            content_width,
                            content_height,
                            Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                    content.setLayoutParams(lp);
                }
                break;
            }
            case MODE_MULTI_SCREEN: {
                if (isTablet) {
                    if (content_width <= 0 || content_height <= 0) {
                        setDefaultContentSize();
                    } else {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                content_width,
                                content_height,
                                Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                        content.setLayoutParams(lp);
                    }
                } else {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            Gravity.CENTER);
                    content.setLayoutParams(lp);
                }
                break;
            }
        }
    }

    /**
     * Sizes the box from the last measured window size, dividing before multiplying. Landscape
     * 1200 by 800 gives 1200/4*3 = 900 wide and 1200/2 = 600 high; portrait 800 by 1200 gives
     * 800/5*4 = 640 wide and 1200/4*3 = 900 high. Before the first measure both are 0 and the box
     * is 0 by 0.
     */
    private void setDefaultContentSize() {
        FrameLayout.LayoutParams lp;
        if (width > height) {
            lp = new FrameLayout.LayoutParams(width / 4 * 3, width / 2, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        } else {
            lp = new FrameLayout.LayoutParams(width / 5 * 4, height / 4 * 3, Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        }
        content.setLayoutParams(lp);
    }

    /**
     * Fades the whole window over 300 ms: visibility becomes VISIBLE when a fade-in starts and
     * GONE only once a fade-out ends, so the view stays on screen for the whole fade.
     */
    private void popupWithAnimation(boolean isVisible) {
        Animation animation;
        if (isVisible) {
            animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        animation.setDuration(DEFAULT_DURATION);
        animation.setInterpolator(new DecelerateInterpolator());
        this.startAnimation(animation);
    }

    private void moveWithAnimation(boolean isVisible) {
        // Passing true makes the set's duration and decelerate interpolator apply to both child
        // animations.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(DEFAULT_DURATION);
        animationSet.setInterpolator(new DecelerateInterpolator());

        Animation move = null;
        Animation alpha;
        if (isVisible) {
            alpha = new AlphaAnimation(0.0f, 1.0f);
            // On show the window starts lower by the top bar height dimension and rises into place
            // while fading in; hiding only fades.
            move = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE,
                    getResources().getDimension(R.dimen.top_bar_height),
                    Animation.ABSOLUTE, 0.0f);
            animationSet.addAnimation(move);

        } else {
            alpha = new AlphaAnimation(1.0f, 0.0f);
        }
        animationSet.addAnimation(alpha);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (isVisible) {
                    setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isVisible) {
                    setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.startAnimation(animationSet);
    }

    /**
     * Records the size offered by the parent before super measures the children, so a popup box's
     * default size follows the current window size, for example after rotation. setContentSize
     * replaces the content's layout params here, just before super measures the children with
     * them.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setContentSize();
        setMeasuredDimension(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Passing null stops notifications, since show and hide check for a listener first.
     */
    public void setPopupWindowListener(PopupWindowListener listener) {
        this.listener = listener;
    }
}
