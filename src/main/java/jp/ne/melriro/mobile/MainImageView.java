/*
 * Builds one participant tile as a FrameLayout stacking three full or wrapped children in add
 * order: the image, the user's name over it, and a view whose stroked background draws the border.
 * Each child is found again by its string tag, so the setters can change the image, the name
 * colours, the border's visibility and the border's width and colour without holding references.
 */
package jp.ne.melriro.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainImageView extends FrameLayout {
    public static final String TAG_BITMAP = "bitmap";
    public static final String TAG_USER_NAME = "userName";
    public static final String TAG_FRAME = "frame";

    public MainImageView(Context context, String userName) {
        super(context);
        initLayout(context, userName);
    }

    private void initLayout(Context context, String un) {
        setBackgroundColor(getResources().getColor(R.color.view_background, null));

        ImageView backImageView = new ImageView(context);
        backImageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        backImageView.setTag(TAG_BITMAP);
        addView(backImageView);

        TextView userNameText = new TextView(context);
        userNameText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Left padding of 5 × scaledDensity, e.g. 10 px at 2.0, keeps the name off the border.
        userNameText.setPadding((int) (getResources().getDisplayMetrics().scaledDensity * 5.0f), 0, 0, 0);
        userNameText.setSingleLine();
        userNameText.setTag(TAG_USER_NAME);
        userNameText.setText(un);
        userNameText.setTextColor(Color.WHITE);
        // The dimension is already in pixels, so COMPLEX_UNIT_PX stops it being scaled a second
        // time.
        userNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_SS));
        userNameText.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
        addView(userNameText);

        {
            View frameView = new View(context);
            frameView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            GradientDrawable drawable = new GradientDrawable();
            // The initial border is 2 × scaledDensity in view_frame colour, the same values
            // ImageScrollView uses for an unselected image.
            drawable.setStroke((int) (getResources().getDisplayMetrics().scaledDensity * 2.0f), getResources().getColor(R.color.view_frame, null));
            frameView.setBackground(drawable);
            frameView.setTag(TAG_FRAME);
            addView(frameView);
        }
    }

    public void drawBitmap(Bitmap bitmap) {
        // A null bitmap leaves the current image unchanged instead of clearing it.
        if(bitmap == null) {
            return;
        }
        ImageView backImageView = findViewWithTag(TAG_BITMAP);
        backImageView.setImageBitmap(bitmap);
    }

    /**
     * True shows the image and false hides it; INVISIBLE keeps its space in the layout.
     */
    public void setBitmapVisibility(boolean isSpeech) {
        ImageView backImageView = findViewWithTag(TAG_BITMAP);
        if(isSpeech) {
            backImageView.setVisibility(View.VISIBLE);
        } else {
            backImageView.setVisibility(View.INVISIBLE);
        }
    }

    public void setNameColor(int color, int shadow) {
        TextView userNameText = findViewWithTag(TAG_USER_NAME);
        userNameText.setTextColor(color);
        userNameText.setShadowLayer(1.0f, 1.0f, 1.0f, shadow);
    }

    public void setFrameVisibility(boolean visibility) {
        View frameView = findViewWithTag(TAG_FRAME);
        if(visibility) {
            frameView.setVisibility(View.VISIBLE);
        } else {
            frameView.setVisibility(View.INVISIBLE);
        }
    }

    public void setFrameParam(int frameWidth, int frameColor) {
        View frameView = findViewWithTag(TAG_FRAME);
        // The cast relies on the background still being the GradientDrawable set in initLayout;
        // its stroke is changed in place and then set again.
        GradientDrawable frameDrawable = (GradientDrawable) frameView.getBackground();
        frameDrawable.setStroke(frameWidth, frameColor);
        frameView.setBackground(frameDrawable);
    }
}
