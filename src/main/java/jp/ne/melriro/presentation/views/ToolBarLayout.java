/*
 * A tool bar built in code: a vertical stack of a small toggle arrow above a horizontal bar
 * holding a function menu icon, a 1-pixel separator, previous and next arrows and, between them, a
 * ViewPager whose pages are caller-supplied menu views. The pager's adapter keeps a list of
 * indices into toolBarItem, so setToolMenu fills both together and removeAllMenu clears both and
 * re-attaches the adapter. Tapping the toggle slides the whole layout down and out or back up, and
 * inAnimation blocks animated toggles while one runs. The adapter's setPrimaryItem keeps the
 * arrows in step with the current page, and a listener hears visibility changes and icon taps.
 */
package jp.ne.melriro.presentation.views;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import jp.ne.melriro.mobile.R;

public class ToolBarLayout extends LinearLayout {

    /**
     * Callback for bar visibility changes, reported as soon as a show or hide is requested, and
     * for taps on the function menu icon, which passes the tapped view.
     */
    public interface ToolBarLayoutListener {
        public void onChangeToolBarVisible(boolean visible);
        public void onClickFuncMenuIcon(View v);
    }

    private final static int OPEN_DURATION  = 200;
    private final static int CLOSE_DURATION = 200;
    private final static String COLOR_ITEM_FILTER = "#32000000";
    /**
     * Ids given to the separator and the two arrows so they can be found again inside
     * toolBarContents; the arrows also carry the same numbers as string tags.
     */
    private final static int ID_LINE = 0;
    private final static int ID_PREV = 1;
    private final static int ID_NEXT = 2;

    /**
     * Whether the bar is meant to be shown; it changes as soon as a show or hide begins, not when
     * its animation ends, and the toggle arrow reads it to choose the next action.
     */
    private boolean isToolShowing = true;
    /**
     * True from the start to the end of a show or hide animation; animated toggles are ignored
     * while it is set.
     */
    private boolean inAnimation = false;

    /**
     * Menu page views in page order; the adapter's list holds the index of each one.
     */
    private ArrayList<View> toolBarItem = null;
    private LinearLayout toolBarContents = null;
    private ImageView dispSwitch = null;
    private ImageView funcMenuIcon = null;
    private ToolBarPagerAdapter adapter = null;
    private ViewPager toolBarMenu = null;

    private ToolBarLayoutListener listener = null;

    public ToolBarLayout(Context c) {
        super(c);
        init(c);
    }

    /**
     * Replaces the pages with the given views. Each pass appends index i to the adapter and the
     * view to toolBarItem, so index and page position stay equal: three views give an adapter list
     * of 0, 1, 2 pointing at toolBarItem entries 0 to 2. An empty array leaves the pager with no
     * pages.
     */
    public void setToolMenu(ArrayList<View> menuArray) {

        if (toolBarItem.size() > 0) {
            removeAllMenu();
        }

        for (int i = 0; i < menuArray.size(); i++) {
            adapter.add(i);

            toolBarItem.add(menuArray.get(i));

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows or hides the bar without animation; this path is not blocked by a running animation,
     * but it still swaps the arrow icon and notifies the listener.
     */
    public void setToolBarShowing(boolean show) {
        if (show) {
            showToolBar(false);
        } else {
            hideToolBar(false);
        }
    }

    /**
     * GONE removes both the icon and the separator so the arrows and pager take their space;
     * visible restores both.
     */
    public void setFuncMenuIconVisible(boolean visible) {
        if (visible) {
            funcMenuIcon.setVisibility(View.VISIBLE);
            View line = toolBarContents.findViewById(ID_LINE);
            line.setVisibility(View.VISIBLE);
        } else {
            funcMenuIcon.setVisibility(View.GONE);
            View line = toolBarContents.findViewById(ID_LINE);
            line.setVisibility(View.GONE);
        }
    }

    /**
     * Only swaps between VISIBLE and INVISIBLE: an error hides the icon while keeping its space,
     * clearing it shows the icon again, and an icon made GONE by setFuncMenuIconVisible is left
     * alone. After init the icon is INVISIBLE, so it first appears after
     * setFuncMenuIconVisible(true) or a call here with false.
     */
    public void changeFuncMenuState(boolean isError) {
        if (isError && funcMenuIcon.getVisibility() == View.VISIBLE) {
            funcMenuIcon.setVisibility(View.INVISIBLE);

        } else if (!isError && funcMenuIcon.getVisibility() == View.INVISIBLE) {
            funcMenuIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Searches only views currently attached to the pager; ViewPager attaches just the pages near
     * the current one, so an item on a distant page may give null.
     */
    public View getToolMenuItem(String tag) {
        return toolBarMenu.findViewWithTag(tag);
    }

    /**
     * Only tells the pager the data changed; because the adapter keeps the default item position
     * of unchanged, pages already built are not rebuilt and only a changed count takes effect.
     */
    public void refreshToolMenu() {
        if (toolBarMenu == null || adapter == null) return;
        adapter.notifyDataSetChanged();
    }

    private void init(Context c) {
        setOrientation(LinearLayout.VERTICAL);

        LinearLayout barSwitchLayout = new LinearLayout(c);
        barSwitchLayout.setOrientation(LinearLayout.HORIZONTAL);
        barSwitchLayout.setBackgroundColor(Color.TRANSPARENT);
        addView(barSwitchLayout);

        dispSwitch = new ImageView(c);
        dispSwitch.setImageResource(R.drawable.arrow_menu_down);
        dispSwitch.setBackgroundColor(getResources().getColor(R.color.tool_bar, null));
        dispSwitch.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The toggle arrow is half the bar height tall and as wide as its image, at the start of a
        // transparent row above the bar.
        LayoutParams switchParam = new LayoutParams(
            LayoutParams.WRAP_CONTENT,
            getResources().getDimensionPixelOffset(R.dimen.tool_bar_height) / 2);
        dispSwitch.setLayoutParams(switchParam);
        dispSwitch.setFocusable(true);
        // Toggles from the intended state; animated show and hide ignore taps made while an
        // animation is running.
        dispSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isToolShowing) {
                    hideToolBar(true);
                } else {
                    showToolBar(true);
                }
            }
        });
        barSwitchLayout.addView(dispSwitch);

        toolBarContents = new LinearLayout(c);
        toolBarContents.setOrientation(HORIZONTAL);
        toolBarContents.setGravity(Gravity.CENTER);
        LayoutParams toolBarParam = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.tool_bar_height));
        toolBarContents.setLayoutParams(toolBarParam);
        toolBarContents.setBackgroundColor(getResources().getColor(R.color.tool_bar, null));
        addView(toolBarContents);

        funcMenuIcon = new ImageView(c);
        funcMenuIcon.setImageResource(R.drawable.func_menu_open);
        funcMenuIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int iconPadding_h = getResources().getDimensionPixelOffset(R.dimen.padding_s);
        int iconPadding_v = getResources().getDimensionPixelOffset(R.dimen.padding_ss);
        funcMenuIcon.setPadding(iconPadding_h, iconPadding_v, iconPadding_h, iconPadding_v);
        LayoutParams iconParam = new LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.MATCH_PARENT);
        funcMenuIcon.setLayoutParams(iconParam);
        funcMenuIcon.setFocusable(true);
        funcMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClickFuncMenuIcon(view);
                }
            }
        });
        toolBarContents.addView(funcMenuIcon);

        // The icon is made GONE while the separator is added and then INVISIBLE, so after init it
        // holds its space but is not drawn, while the separator is shown.
        funcMenuIcon.setVisibility(View.GONE);
        LinearLayout line = new LinearLayout(c);
        line.setId(ID_LINE);
        line.setBackgroundColor(Color.WHITE);
        LayoutParams lineParam = new LayoutParams(
            1,
            LayoutParams.MATCH_PARENT);
        line.setLayoutParams(lineParam);
        toolBarContents.addView(line);
        funcMenuIcon.setVisibility(View.INVISIBLE);

        ImageView arrowLeft = new ImageView(c);
        arrowLeft.setImageResource(R.drawable.operation_menu_left);
        arrowLeft.setId(ID_PREV);
        arrowLeft.setTag(Integer.toString(ID_PREV));
        arrowLeft.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        arrowLeft.setBackgroundColor(Color.TRANSPARENT);
        // Each arrow is two item intervals wide with one interval of padding on the side facing
        // the pager, so the image sits in the outer half.
        LayoutParams arrowParam = new LayoutParams(
                getResources().getDimensionPixelOffset(R.dimen.tool_bar_item_interval) * 2,
                LayoutParams.MATCH_PARENT);
        arrowLeft.setLayoutParams(arrowParam);
        arrowLeft.setPadding(
                0, 0,
                getResources().getDimensionPixelOffset(R.dimen.tool_bar_item_interval), 0
        );
        // Moves one page back; ViewPager clamps a move before the first page.
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolBarMenu.setCurrentItem(toolBarMenu.getCurrentItem() - 1, true);
            }
        });
        // Darkens the arrow while pressed and clears it on release or cancel; returning false lets
        // the click listener still run.
        arrowLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ImageView view = (ImageView) v;
                    view.setColorFilter(Color.parseColor(COLOR_ITEM_FILTER));
                } else if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ImageView view = (ImageView) v;
                    view.setColorFilter(null);
                }
                return false;
            }
        });
        toolBarContents.addView(arrowLeft);
        // Arrows start INVISIBLE so they keep their width; setPrimaryItem shows them once pages
        // exist.
        arrowLeft.setVisibility(View.INVISIBLE);

        //ツールバーのメニュー
        toolBarMenu = new ViewPager(c);
        // Zero width with weight 1 lets the pager take all room left between the arrows.
        toolBarMenu.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        toolBarContents.addView(toolBarMenu);
        adapter = new ToolBarPagerAdapter(c);
        toolBarMenu.setAdapter(adapter);

        //このviewの次へ矢印
        ImageView arrowRight = new ImageView(c);
        arrowRight.setImageResource(R.drawable.operation_menu_right);
        arrowRight.setId(ID_NEXT);
        arrowRight.setTag(Integer.toString(ID_NEXT));
        arrowRight.setBackgroundColor(Color.TRANSPARENT);
        arrowParam = new LayoutParams(
                getResources().getDimensionPixelOffset(R.dimen.tool_bar_item_interval) * 2,
                LayoutParams.MATCH_PARENT);
        arrowRight.setLayoutParams(arrowParam);
        arrowRight.setPadding(
                getResources().getDimensionPixelOffset(R.dimen.tool_bar_item_interval), 0, 0, 0
        );
        // Moves one page forward; ViewPager clamps a move past the last page.
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolBarMenu.setCurrentItem(toolBarMenu.getCurrentItem() + 1, true);
            }
        });
        arrowRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ImageView view = (ImageView) v;
                    view.setColorFilter(Color.parseColor(COLOR_ITEM_FILTER));
                } else if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ImageView view = (ImageView) v;
                    view.setColorFilter(null);
                }
                return false;
            }
        });
        toolBarContents.addView(arrowRight);
        arrowRight.setVisibility(View.INVISIBLE);

        toolBarItem = new ArrayList<>();
    }

    /**
     * An animated request made while inAnimation is set does nothing, not even the state or
     * listener update; otherwise state, arrow icon and listener are updated at once, before any
     * animation finishes.
     */
    private void showToolBar(boolean animation) {
        if (animation && inAnimation) return;
        if (animation) {
            startShowAnimation();
        } else {
            toolBarContents.setVisibility(View.VISIBLE);
        }
        isToolShowing = true;
        dispSwitch.setImageResource(R.drawable.arrow_menu_down);
        if (listener != null) {
            listener.onChangeToolBarVisible(true);
        }
    }

    /**
     * Mirror of showToolBar: a non-animated hide makes the bar GONE at once, while the animated
     * one leaves it visible until its animation ends.
     */
    private void hideToolBar(boolean animation) {
        if (animation && inAnimation) return;
        if (animation) {
            startHideAnimation();
        } else {
            toolBarContents.setVisibility(View.GONE);
        }
        isToolShowing = false;
        dispSwitch.setImageResource(R.drawable.arrow_menu_up);
        if (listener != null) {
            listener.onChangeToolBarVisible(false);
        }
    }

    /**
     * The bar is made VISIBLE first, then the whole layout, toggle arrow included, starts one tool
     * bar height lower and rises into place while fading in over 200 ms.
     */
    private void startShowAnimation() {
        if (inAnimation) return;

        TranslateAnimation up = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE,
                getResources().getDimension(R.dimen.tool_bar_height),
                Animation.ABSOLUTE, 0.0f);
        up.setDuration(OPEN_DURATION);

        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(OPEN_DURATION);

        // Passing true makes the set's decelerate interpolator apply to both child animations.
        AnimationSet anime = new AnimationSet(true);
        anime.setInterpolator(new DecelerateInterpolator());
        anime.addAnimation(up);
        anime.addAnimation(alpha);

        anime.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Raised when the animation actually starts running, not when it is scheduled.
                inAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                inAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        toolBarContents.setVisibility(View.VISIBLE);
        startAnimation(anime);
    }

    /**
     * The whole layout sinks by one tool bar height while fading out; the bar is made GONE only
     * when the animation ends, so the layout keeps its height until then.
     */
    private void startHideAnimation() {
        if (inAnimation) return;

        TranslateAnimation down = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE,
                getResources().getDimension(R.dimen.tool_bar_height));
        down.setDuration(CLOSE_DURATION);

        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(CLOSE_DURATION);

        AnimationSet anime = new AnimationSet(true);
        anime.setInterpolator(new DecelerateInterpolator());
        anime.addAnimation(down);
        anime.addAnimation(alpha);

        anime.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                inAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                inAnimation = false;
                toolBarContents.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        startAnimation(anime);
    }

    /**
     * INVISIBLE rather than GONE keeps the arrow's width, so the pager's width does not change as
     * pages are flipped.
     */
    private void setPrevArrowVisibility(boolean visible) {
        if (visible) {
            View view = toolBarContents.findViewById(ID_PREV);
            view.setVisibility(View.VISIBLE);
        } else {
            View view = toolBarContents.findViewById(ID_PREV);
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void setNextArrowVisibility(boolean visible) {
        if (visible) {
            View view = toolBarContents.findViewById(ID_NEXT);
            view.setVisibility(View.VISIBLE);
        } else {
            View view = toolBarContents.findViewById(ID_NEXT);
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears both lists and the pager's attached views, then detaches and re-attaches the adapter.
     * Re-attaching makes ViewPager drop its record of existing pages, which notifyDataSetChanged
     * alone would keep because getItemPosition is not overridden and its default reports every
     * page unchanged. Does nothing when no items are stored.
     */
    private void removeAllMenu() {
        if (toolBarItem == null || toolBarItem.size() <= 0) return;

        toolBarItem.clear();
        toolBarMenu.removeAllViews();
        adapter.remove();
        adapter.notifyDataSetChanged();
        toolBarMenu.setAdapter(null);
        toolBarMenu.setAdapter(adapter);
    }

    /**
     * Pages are the menu views themselves: each position maps through list to an index in the
     * outer toolBarItem, and the view serves as the page key.
     */
    private class ToolBarPagerAdapter extends PagerAdapter {

        private Context context = null;
        private ArrayList<Integer> list = null;

        public ToolBarPagerAdapter(Context c) {
            super();
            context = c;
            list = new ArrayList<>();
        }

        public void add(Integer order) {
            list.add(order);
        }

        public void remove() {
            if (list.size() > 0) {
                list.clear();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;

            // Position 2 with a list of 0, 1, 2 gives index 2 and toolBarItem.get(2); the view is
            // added to the pager and returned as its own key, which isViewFromObject checks by
            // identity.
            Integer index = list.get(position);
            view = toolBarItem.get(index);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container,  int position,  Object view) {
            container.removeView((View)view);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View)object);
        }

        /**
         * Called by ViewPager for the page it treats as current; the previous arrow shows from the
         * second page on and the next arrow up to the second-to-last page. With three pages,
         * position 1 shows both and position 2 only the previous one; with one page both stay
         * hidden.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (position > 0) {
                setPrevArrowVisibility(true);
            } else {
                setPrevArrowVisibility(false);
            }
            if (position < list.size() - 1) {
                setNextArrowVisibility(true);
            } else {
                setNextArrowVisibility(false);
            }
        }

        /**
         * Only forwards to PagerAdapter; setToolMenu calls it once for each added item.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Passing null stops notifications, since every callback site checks for a listener first.
     */
    public void setToolBarLayoutListener(ToolBarLayoutListener listener) {
        this.listener = listener;
    }
}
