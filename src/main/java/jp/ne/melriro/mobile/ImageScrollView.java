/*
 * Builds a horizontal strip with the local user's image on the left, a thin white divider, and a
 * horizontally scrolling row of remote users' images, and updates it in response to
 * ImageManyModel.ImageScrollInterface calls. Most interface methods post their view work to a
 * main-looper Handler, so they can be called off the UI thread and their effects appear later, in
 * post order. Child views are found by string tags for the areas and by Integer order numbers for
 * each image, so remote tags must stay contiguous. m_selectViewNum records the selected image and
 * gates scrolling, and touch, scroll, size, long-press and orientation events go to an optional
 * ImageScrollListener.
 */
package jp.ne.melriro.mobile;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class ImageScrollView extends LinearLayout implements ImageManyModel.ImageScrollInterface {
    public static final String TAG_SELF_VIEW_AREA = "selfViewArea";
    public static final String TAG_SCROLL_VIEW = "scrollView";
    public static final String TAG_REMOTE_VIEW_AREA = "remoteViewArea";
    /**
     * Used both as this view's id and as the value passed to onTouchUp, so the listener sees the
     * same number whichever child was touched.
     */
    public static final int VIEW_ID = 1;

    private Context m_context;
    private Handler m_mainHandler;

    private ImageScrollListener m_listener = null;
    /**
     * -1 means nothing selected, otherwise Define.Main.SELF_VIEW_NUM or a remote order number;
     * volatile because interface calls write it while the main thread reads it in the scroll
     * view's onTouchEvent.
     */
    private volatile int m_selectViewNum = -1;

    public ImageScrollView(Context context, int orientation, boolean isAllRemote, String selfName) {
        super(context);
        m_context = context;
        m_mainHandler = new Handler(Looper.getMainLooper());

        setOrientation(HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.scroll_background, null));
        setId(VIEW_ID);

        // 自分画像width
        int width;
        int height;
        // Sizes are fixed fractions of the screen's long side: with s_width 1000 in landscape,
        // width = 7000/50 = 140 and height = 21000/200 = 105, a 4:3 image; integer division
        // truncates.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = MainActivity.s_width * 7 / 50;
            height = MainActivity.s_width * 21 / 200;
        } else {
            width = MainActivity.s_height * 7 / 50;
            height = MainActivity.s_height * 21 / 200;
        }
        // 自分画像場所Layout
        LinearLayout selfViewArea = new LinearLayout(m_context);
        // The area is a quarter wider than the image, e.g. 140 + 35 = 175, and centers it, leaving
        // margin on both sides.
        selfViewArea.setLayoutParams(new LinearLayout.LayoutParams((width + width / 4), LayoutParams.MATCH_PARENT));
        selfViewArea.setGravity(Gravity.CENTER);
        selfViewArea.setTag(TAG_SELF_VIEW_AREA);
        addView(selfViewArea);
        {
            // 自分画像
            MainImageView selfImageView = new MainImageView(m_context, selfName);
            selfImageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            // Every later lookup of the self image passes this same constant to findViewWithTag,
            // so the tag must not be changed elsewhere.
            selfImageView.setTag(Define.Main.SELF_VIEW_NUM);
            selfViewArea.addView(selfImageView);
        }

        // 自分画像と相手画像の間の線
        LinearLayout line = new LinearLayout(context);
        line.setBackgroundColor(Color.WHITE);
        // Divider width is scaledDensity truncated to int, e.g. 2 px at a density of 2.0.
        line.setLayoutParams(new LinearLayout.LayoutParams(
                (int) getResources().getDisplayMetrics().scaledDensity, LayoutParams.MATCH_PARENT));
        addView(line);

        // 相手画像全て
        HorizontalScrollView remoteViewAllView = new HorizontalScrollView(context) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                // Scrolling is passed to super only while nothing is selected, so a selected image
                // keeps the strip still; the event is always consumed and ACTION_UP is still
                // reported.
                if(m_selectViewNum < 0) {
                    super.onTouchEvent(ev);
                }

                int action = ev.getAction();

                switch(action) {
                    case MotionEvent.ACTION_UP:
                        if (m_listener != null) {
                            m_listener.onTouchUp(VIEW_ID);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }

            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (m_listener != null) {
                    m_listener.onScrollChanged(l);
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);

                // Reports the size only when the bounds actually changed, not on every layout
                // pass.
                if(changed) {
                    if (m_listener != null) {
                        m_listener.onChangeScrollViewSize(getWidth(), getHeight());
                    }
                }
            }
        };
        remoteViewAllView.setTag(TAG_SCROLL_VIEW);
        remoteViewAllView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // INVISIBLE keeps the space reserved, so showing the strip later via changeRemoteViewState
        // does not shift the self image.
        if(!isAllRemote) {
            remoteViewAllView.setVisibility(View.INVISIBLE);
        }
        addView(remoteViewAllView);
        {
            // 相手画像場所Layout
            LinearLayout remoteViewArea = new LinearLayout(context);
            remoteViewArea.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // In portrait the row gets right padding equal to one image height;
            // setScrollViewLayout later replaces this padding.
            if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                remoteViewArea.setPadding(0, 0, height, 0);
            }
            remoteViewArea.setOrientation(LinearLayout.HORIZONTAL);
            remoteViewArea.setGravity(Gravity.CENTER_VERTICAL);
            remoteViewArea.setTag(TAG_REMOTE_VIEW_AREA);
            remoteViewAllView.addView(remoteViewArea);
        }
    }

    /**
     * With speech right the self image is dimmed and its long-press listener removed; without it,
     * long press and touch-up are reported.
     */
    private void setSelfViewLayout(final boolean isSpeechRight) {
        m_mainHandler.post(() -> {
            LinearLayout selfViewArea = findViewWithTag(TAG_SELF_VIEW_AREA);
            MainImageView selfView = selfViewArea.findViewWithTag(Define.Main.SELF_VIEW_NUM);
            setViewLayout(selfView, isSpeechRight);
            if(isSpeechRight) {
                selfView.setOnLongClickListener(null);
            } else {
                selfView.setOnLongClickListener(v -> {
                    // The tag is the self-view constant, so the listener receives
                    // Define.Main.SELF_VIEW_NUM.
                    m_listener.onLongPress((Integer) v.getTag());
                    return false;
                });
                // Returning false leaves the event unconsumed, so long-click detection still runs
                // after this listener.
                selfView.setOnTouchListener((v, ev) -> {
                    int action = ev.getAction();
                    switch(action) {
                        case MotionEvent.ACTION_UP:
                            if (m_listener != null) {
                                m_listener.onTouchUp(VIEW_ID);
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                });
            }
        });
    }

    /**
     * Appends at the end of the row with the order number as tag, so callers must add in ascending
     * order starting from 0 for removeRemoteView's renumbering to hold.
     */
    private void addRemoteView(final int orderNum, final String un, final int width, final int height, final int padding) {
        m_mainHandler.post(() -> {

            MainImageView remoteView = new MainImageView(m_context, un);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.setMargins(padding, 0, padding, 0);
            remoteView.setLayoutParams(params);
            remoteView.setTag(orderNum);
            remoteView.setOnLongClickListener(v1 -> {
                m_listener.onLongPress((Integer) v1.getTag());
                return false;
            });
            remoteView.setOnTouchListener((v, ev) -> {
                int action = ev.getAction();
                switch(action) {
                    case MotionEvent.ACTION_UP:
                        if (m_listener != null) {
                            m_listener.onTouchUp(VIEW_ID);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            });
            LinearLayout remoteViewArea = findViewWithTag(TAG_REMOTE_VIEW_AREA);
            remoteViewArea.addView(remoteView);
        });
    }

    private void removeRemoteView(final int orderNum) {
        // The selection is adjusted at once on the caller's thread, before the posted removal:
        // with image 3 selected, removing 1 makes it 2, matching the renumbering below; the self
        // selection and -1 are left alone.
        int selectNum = m_selectViewNum;
        if(selectNum == orderNum) {
            m_selectViewNum = -1;
        } else if(selectNum != Define.Main.SELF_VIEW_NUM && selectNum > orderNum) {
            m_selectViewNum = selectNum - 1;
        }
        m_mainHandler.post(() -> {
            LinearLayout remoteViewArea = findViewWithTag(TAG_REMOTE_VIEW_AREA);
            MainImageView remoteView = remoteViewArea.findViewWithTag(orderNum);
            remoteViewArea.removeView(remoteView);
            // Assumes tags 0 to childCount-1: with tags 0..4, removing 2 leaves four children and
            // i = 3..4 retags those views to 2..3.
            for(int i = orderNum + 1; i <= remoteViewArea.getChildCount(); i++) {
                remoteView = remoteViewArea.findViewWithTag(i);
                remoteView.setTag(i - 1);
            }
        });
    }

    private void removeAllRemoteView() {
        m_mainHandler.post(() -> {
            LinearLayout remoteViewArea = findViewWithTag(TAG_REMOTE_VIEW_AREA);
            remoteViewArea.removeAllViews();
        });
    }

    /**
     * Applies the speaking or not-speaking look to the remote image tagged orderNum.
     */
    private void setRemoteViewLayout(final boolean isSpeech, int orderNum) {
        m_mainHandler.post(() -> {
            LinearLayout remoteViewArea = findViewWithTag(TAG_REMOTE_VIEW_AREA);
            MainImageView remoteView = remoteViewArea.findViewWithTag(orderNum);
            setViewLayout(remoteView, isSpeech);
        });
    }

    /**
     * A message of 1 pads the row's right side by length; any other value removes all padding,
     * including the portrait padding from the constructor.
     */
    private void setScrollViewLayout(final int message, final int length) {
        m_mainHandler.post(() -> {
            LinearLayout remoteViewArea = findViewWithTag(TAG_REMOTE_VIEW_AREA);
            if(message == 1) {
                remoteViewArea.setPadding(0, 0, length, 0);
            } else {
                remoteViewArea.setPadding(0, 0, 0, 0);
            }
        });
    }

    /**
     * Hides with INVISIBLE rather than GONE, so the strip keeps its width.
     */
    private void setAllRemoteViewVisibility(final boolean isCaptureOn) {
        m_mainHandler.post(() -> {
            HorizontalScrollView remoteViewScroll = (HorizontalScrollView) findViewWithTag(TAG_SCROLL_VIEW);
            if(isCaptureOn) {
                remoteViewScroll.setVisibility(View.VISIBLE);
            } else {
                remoteViewScroll.setVisibility(View.INVISIBLE);
            }

        });
    }

    /**
     * Speaking hides the image and frame and shows a grey name with a white shadow; otherwise the
     * image and frame show with a white name and black shadow.
     */
    private void setViewLayout(MainImageView view, final boolean isSpeech) {
        if(isSpeech) {
            view.setBitmapVisibility(false);
            view.setFrameVisibility(false);
            view.setNameColor(Color.GRAY, Color.WHITE);
        } else {
            view.setBitmapVisibility(true);
            view.setFrameVisibility(true);
            view.setNameColor(Color.WHITE, Color.BLACK);
        }
    }


    /**************************
     * ImageManyModel.ImageScrollInterface
     **************************/
    @Override
    public void updateSelfViewImage(final Bitmap bitmap) {
        // drawBitmap ignores a null bitmap, so the previous image stays.
        m_mainHandler.post(() -> {
            LinearLayout selfViewArea = (LinearLayout) findViewWithTag(TAG_SELF_VIEW_AREA);
            MainImageView selfView = selfViewArea.findViewWithTag(Define.Main.SELF_VIEW_NUM);
            selfView.drawBitmap(bitmap);
        });
    }

    @Override
    public void updateSelfViewFrame(final int width, final int height) {
        // Only the image's size changes; the surrounding area keeps the width set in the
        // constructor and centers the new size.
        m_mainHandler.post(() -> {
            LinearLayout selfViewArea = findViewWithTag(TAG_SELF_VIEW_AREA);
            MainImageView selfView = selfViewArea.findViewWithTag(Define.Main.SELF_VIEW_NUM);
            selfView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        });
    }

    @Override
    public void updateRemoteViewImage(final Bitmap bitmap, int orderNum) {
        m_mainHandler.post(() -> {
            LinearLayout remoteViewArea = findViewWithTag(TAG_REMOTE_VIEW_AREA);
            MainImageView remoteView = remoteViewArea.findViewWithTag(orderNum);
            remoteView.drawBitmap(bitmap);
        });
    }

    @Override
    public void addRemoteViewImage(final int orderNum, final String un, final int width, final int height, final int padding) {
        addRemoteView(orderNum, un, width, height, padding);
    }

    @Override
    public void deleteRemoteView(final int orderNum) {
        removeRemoteView(orderNum);
    }

    @Override
    public void deleteAllRemoteView() {
        removeAllRemoteView();
    }

    @Override
    public void changeSpeechRightMany(final boolean isSpeechRight) {
        setSelfViewLayout(isSpeechRight);
    }

    @Override
    public void changeManySpeaker(final int orderNum, final boolean isSpeech) {
        setRemoteViewLayout(isSpeech, orderNum);
    }

    @Override
    public void changeScrollViewLayout(final int message, final int length) {
        setScrollViewLayout(message, length);
    }

    @Override
    public void changeRemoteViewVisibility(final int orderNum, final boolean isCapture) {
        // Changes no view; it only forwards to the listener, synchronously on the caller's thread.
        if(m_listener != null) {
            m_listener.onChangeRemoteViewVisibility(orderNum, isCapture);
        }
    }

    @Override
    public void changeRemoteViewState(final boolean isCaptureOn) {
        setAllRemoteViewVisibility(isCaptureOn);
    }
    @Override
    public void selectRemoteView(int id, boolean isSelect) {
        // Only the frame of id is restyled; the selection number changes immediately while the
        // frame change is posted.
        setSelectViewFrame(id, isSelect);

        if(!isSelect) {
            m_selectViewNum = -1;
        } else {
            m_selectViewNum = id;
        }
    }

    @Override
    public void selectSelfView(boolean isSelect) {
        setSelectViewFrame(Define.Main.SELF_VIEW_NUM, isSelect);

        if(!isSelect) {
            m_selectViewNum = -1;
        } else {
            m_selectViewNum = Define.Main.SELF_VIEW_NUM;
        }
    }

    @Override
    public void cancelSelectView() {
        // Restores the normal frame on whatever is currently selected, then clears the selection.
        setSelectViewFrame(m_selectViewNum, false);
        m_selectViewNum = -1;
    }

    @Override
    public void mainScreenOnDestroy() {
        // After this, every method that posts to m_mainHandler would throw, so no such interface
        // call may follow.
        m_context = null;
        m_listener = null;
        m_mainHandler = null;
    }

    private void setSelectViewFrame(final int orderNum, final boolean isSelect) {
        int frameWidth;
        int frameColor;
        if(isSelect) {
            // Selected frames are 3 × scaledDensity, doubled on tablets, and unselected ones 2 ×:
            // at density 2.0 that is 6 px (12 on a tablet) versus 4 px, which matches
            // MainImageView's initial stroke.
            frameWidth = (int) (getResources().getDisplayMetrics().scaledDensity * 3.0f);
            if(AppModule.isTablet()) {
                frameWidth *= 2;
            }
            frameColor = getResources().getColor(R.color.view_frame_select, null);
        } else {
            frameWidth = (int) (getResources().getDisplayMetrics().scaledDensity * 2.0f);
            frameColor = getResources().getColor(R.color.view_frame, null);
        }
        final int width = frameWidth;
        final int color = frameColor;
        m_mainHandler.post(() -> {
            // The self image lives in its own area, so the search area is picked from the order
            // number before the tag lookup.
            String tag = orderNum == Define.Main.SELF_VIEW_NUM ? TAG_SELF_VIEW_AREA : TAG_REMOTE_VIEW_AREA;
            LinearLayout mainViewArea = findViewWithTag(tag);
            MainImageView mainView = mainViewArea.findViewWithTag(orderNum);
            mainView.setFrameParam(width, color);
        });
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        if(m_listener != null) {
            // Only the new orientation value is passed to the listener.
            m_listener.onConfigurationChanged(config.orientation);
        }
    }

    /**
     * A null listener makes the null-checked callbacks skip reporting.
     */
    public void setImageScrollViewListener(ImageScrollListener listener) {
        m_listener = listener;
    }

    /**
     * onTouchUp gets VIEW_ID, onScrollChanged the horizontal offset, and onLongPress the tapped
     * image's tag.
     */
    public interface ImageScrollListener {
        void onTouchUp(int type);
        void onScrollChanged(int l);
        void onChangeScrollViewSize(int width, int height);
        void onLongPress(int id);
        void onChangeRemoteViewVisibility(int orderNum, boolean isSet);
        void onConfigurationChanged(int orientation);
    }
}
