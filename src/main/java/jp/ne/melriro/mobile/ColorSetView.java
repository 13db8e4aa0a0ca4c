/*
 * Builds a drawing-settings screen in code inside the inflated base layout. It has a title bar
 * with a back button and a scrolling list. The list holds pen and eraser on/off switches, a width
 * seek bar for each, and a color palette button. Each control writes its new value to two places:
 * the shared info reached through s_infoAccessor, and the "DrawInfo" preferences through
 * prefWriter. That keeps the two stores in step. onCreateView must run first, because it seeds the
 * widths from preferences and stores the controls in fields that the listener callbacks and
 * onConfigurationChanged reuse later. The picked color comes back from a ColorPickerDialog through
 * colorChanged.
 */
package jp.ne.melriro.mobile;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;

import java.util.HashMap;

import jp.ne.melriro.presentation.fragment.BaseFragment;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;

/**
 * The fragment is its own listener for clicks, switch toggles, picker results and seek bar events.
 * Every callback tells its source apart by the view tag, not by the view object.
 */
public class ColorSetView extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ColorPickerDialog.OnColorChangedListener, SeekBar.OnSeekBarChangeListener {
    /**
     * These tag strings are set on the controls when they are built. onClick, onCheckedChanged and
     * onStopTrackingTouch compare getTag() against them to choose a branch.
     */
    public static final String TAG_BTN_BACK = "back";
    public static final String TAG_BTN_COLOR = "color";
    public static final String TAG_BTN_PEN = "pen";
    public static final String TAG_BTN_ERASER = "eraser";
    public static final String TAG_SEEK_PEN = "pen_seek";
    public static final String TAG_SEEK_ERASER = "eraser_seek";

    //  カラーパレットダイアログ
    private ColorPickerDialog m_cpDialog = null;

    //  カラーパレットボタン
    private Button m_btColorPalette = null;

    //  ペン設定スイッチ
    private SwitchCompat m_penSwitch = null;

    /**
     * Assigned in onCreateView. onCheckedChanged sets it to the opposite of the pen switch, so
     * both switches always show complementary states.
     */
    private SwitchCompat m_eraserSwitch = null;

    /**
     * Besides holding the pen width bar, a non-null value tells onConfigurationChanged that
     * onCreateView has built the views.
     */
    private SeekBar m_penSeek = null;

    /**
     * Eraser width bar, laid out again together with m_penSeek on an orientation change.
     */
    private SeekBar m_eraserSeek = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything below is added to frag_base_linear, a vertical container that stacks the
        // title bar on top of the scroll area.
        View inView = inflater.inflate(R.layout.fragment_base, container, false);
        LinearLayout baseLinearLayout = (LinearLayout) inView.findViewById(R.id.frag_base_linear);

        // Without the accessor only the empty base layout comes back and every control field stays
        // null. The callbacks check the same accessor first, so they never reach those fields in
        // that case.
        if (s_infoAccessor == null) {
            return inView;
        }

        // Stored so that onConfigurationChanged can skip configuration changes that leave the
        // orientation the same.
        m_orientation = this.getResources().getConfiguration().orientation;

        ////////////////////////
        //  タイトルバー
        LinearLayout navBar = new LinearLayout(m_context);
        navBar.setBackgroundColor(super.getColorCode(R.color.title_bar));
        navBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, super.getPixel(R.dimen.title_bar_height))); //ピクセルで指定したい場合
        baseLinearLayout.addView(navBar);

        //  戻るボタン
        ImageButton backButton = makeNavBarImgBtn(R.drawable.back, TAG_BTN_BACK);
        navBar.addView(backButton);
        TextView titleTextView = new TextView(m_context);
        titleTextView.setText(R.string.draw_setting_title);
        titleTextView.setTextColor(super.getColorCode(R.color.title_bar_text));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, super.getPixelFloat(R.dimen.font_size_S));
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        titleTextView.setPadding(super.getPixel(R.dimen.padding_m), 0, 0, 0);
        // Zero width with weight 1 lets the title take all the bar width left over beside the back
        // button.
        titleTextView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        navBar.addView(titleTextView);

        ScrollView scroll = new ScrollView(m_context);
        scroll.setBackgroundColor(super.getColorCode(R.color.grey100));
        // Zero height with weight 1 makes the scroll view fill all the height below the
        // fixed-height title bar.
        scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        baseLinearLayout.addView(scroll);

        LinearLayout chairingPreSettingsLL = new LinearLayout(m_context);
        chairingPreSettingsLL.setOrientation(LinearLayout.VERTICAL);
        chairingPreSettingsLL.setBackgroundColor(Color.TRANSPARENT);
        // The bottom padding is a sixteenth of the screen height and leaves a gap under the last
        // row. For example, s_height 1920 gives 120 px.
        chairingPreSettingsLL.setPadding(super.getPixel(R.dimen.padding_m), 0, super.getPixel(R.dimen.padding_m), (MainActivity.s_height / 16));
        chairingPreSettingsLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        scroll.addView(chairingPreSettingsLL);

        //////////////////////////////////////////////////////////////////////////////////////////////  ペン設定
        chairingPreSettingsLL.addView(makeSectTitle(R.string.draw_setting_pen_setting));

        //  ペンスイッチ
        LinearLayout penLL = makeLinear();
        chairingPreSettingsLL.addView(penLL);
        penLL.addView(makeCell(R.string.draw_setting_pen));
        // The pen switch starts on when getDrawType() is true. The eraser switch below gets the
        // inverse, so exactly one of the two starts on.
        m_penSwitch = this.makeSwitchBtn(TAG_BTN_PEN, s_infoAccessor.getShareInfo().getDrawType());
        penLL.addView(m_penSwitch);

        // Reused for both the pen and the eraser preference reads.
        String str;
        LinearLayout penTicLL = makeLinear();
        chairingPreSettingsLL.addView(penTicLL);
        penTicLL.addView(makeCell(R.string.draw_setting_pen_line_weight));

        //  初期値設定
        str = prefReader("DrawInfo", "PenWidth");
        // On first run the key is missing. The default width 5 is then written to preferences and
        // to shared info, and later runs parse the stored string. Integer.parseInt throws
        // NumberFormatException if the stored text is not a number.
        if (str == null) {
            prefWriter("DrawInfo", "PenWidth", Integer.toString(5));
            s_infoAccessor.getShareInfo().setPenWidth(5);
        } else {
            s_infoAccessor.getShareInfo().setPenWidth(Integer.parseInt(str));
        }

        //  太さ設定シークバー
        m_penSeek = makeSeekBar(TAG_SEEK_PEN, s_infoAccessor.getShareInfo().getPenWidth());
        // The bar shows the width that was just settled in shared info. Its range comes from
        // makeSeekBar.
        penTicLL.addView(m_penSeek);

        //////////////////////////////////////////////////////////////////////////////////////////////  消しゴム設定
        chairingPreSettingsLL.addView(makeSectTitle(R.string.draw_setting_eraser_setting));

        //  消しゴムスイッチ
        LinearLayout eraserLL = makeLinear();
        chairingPreSettingsLL.addView(eraserLL);
        eraserLL.addView(makeCell(R.string.draw_setting_eraser));
        // Inverse of the draw type: the eraser is on exactly when the pen is off.
        m_eraserSwitch = this.makeSwitchBtn(TAG_BTN_ERASER, !s_infoAccessor.getShareInfo().getDrawType());
        eraserLL.addView(m_eraserSwitch);

        LinearLayout eraserTicLL = makeLinear();
        chairingPreSettingsLL.addView(eraserTicLL);
        eraserTicLL.addView(makeCell(R.string.draw_setting_eraser_size));

        //  初期値設定
        str = prefReader("DrawInfo", "EraseWidth");
        // Same first-run rule as the pen width, with a default of 10 under the "EraseWidth" key.
        if (str == null) {
            prefWriter("DrawInfo", "EraseWidth", Integer.toString(10));
            s_infoAccessor.getShareInfo().setEraseWidth(10);
        } else {
            s_infoAccessor.getShareInfo().setEraseWidth(Integer.parseInt(str));
        }

        //  太さ設定シークバー
        m_eraserSeek = makeSeekBar(TAG_SEEK_ERASER, s_infoAccessor.getShareInfo().getEraseWidth());
        eraserTicLL.addView(m_eraserSeek);

        //////////////////////////////////////////////////////////////////////////////////////////////  色設定
        chairingPreSettingsLL.addView(makeSectTitle(R.string.draw_setting_color));

        //  カラーパレットボタン
        LinearLayout colorLL = makeLinear();
        chairingPreSettingsLL.addView(colorLL);
        colorLL.addView(makeCell(R.string.draw_setting_color_palette));
        m_btColorPalette = new Button(m_context);
        m_btColorPalette.setTag(TAG_BTN_COLOR);
        // A tap opens the color picker through onClick, which matches TAG_BTN_COLOR.
        m_btColorPalette.setOnClickListener(this);
        HashMap<String,Integer> penColor = s_infoAccessor.getShareInfo().getPenColor();
        // The button background shows the current pen color, built from the map's "A", "R", "G"
        // and "B" entries.
        m_btColorPalette.setBackgroundColor(Color.argb(penColor.get("A"), penColor.get("R"), penColor.get("G"), penColor.get("B")));
        // The button width is a fifth of s_width. For example, 1080 gives 216 px.
        m_btColorPalette.setLayoutParams(new LinearLayout.LayoutParams((MainActivity.s_width / 5), LinearLayout.LayoutParams.MATCH_PARENT));
        colorLL.addView(m_btColorPalette);

        return inView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any picker still on screen so that it does not outlive the views it updates.
        this.dismissCpDialog();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs only when the views exist and the orientation actually differs. The seek bar and
        // palette widths are then recomputed from s_height.
        if (m_penSeek != null && m_orientation != newConfig.orientation) {
            m_orientation = newConfig.orientation;

            // The widths here are derived from s_height, while onCreateView derived them from
            // s_width. For example, with s_width 1080 and s_height 1920, the seek bar goes from
            // 360 px to 640 px and the palette from 216 px to 384 px.
            m_penSeek.setLayoutParams(new LinearLayout.LayoutParams((MainActivity.s_height / 3), LinearLayout.LayoutParams.WRAP_CONTENT));
            m_eraserSeek.setLayoutParams(new LinearLayout.LayoutParams((MainActivity.s_height / 3), LinearLayout.LayoutParams.WRAP_CONTENT));
            m_btColorPalette.setLayoutParams(new LinearLayout.LayoutParams((MainActivity.s_height / 5), LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onClick(View view) {
        // Without the accessor there is no shared info to read or update, so clicks do nothing.
        if (s_infoAccessor == null) {
            return;
        }

        Object tag = view.getTag();
        // Only the back ImageButton and the palette Button register this listener, and both carry
        // a tag, so tag is non-null here.
        if (tag.equals(TAG_BTN_COLOR)) {
            //  色設定ダイアログ
            HashMap<String, Integer> penColor = s_infoAccessor.getShareInfo().getPenColor();
            // The picker starts from the current pen color and is sized from the screen
            // dimensions. It is kept in m_cpDialog so that onDestroyView can dismiss it. The
            // chosen color arrives in colorChanged.
            m_cpDialog = new ColorPickerDialog(getContext(), this, Color.argb(penColor.get("A"), penColor.get("R"), penColor.get("G"), penColor.get("B")),
                    MainActivity.s_width, MainActivity.s_height);
            m_cpDialog.show();
        } else if(tag.equals(TAG_BTN_BACK)) {
            if (m_maInterface != null) {
                // Asks the main activity interface to hide its popup window, passing true. The
                // call is skipped when no interface is attached.
                m_maInterface.hidePopupWindow(true);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (s_infoAccessor == null) {
            return;
        }

        Object tag = buttonView.getTag();
        // Only the pen branch stores state. The eraser branch just flips the pen switch, which
        // calls this method again with the pen tag, so every change funnels through here.
        if (tag.equals(TAG_BTN_PEN)) {
            //  描画タイプ設定
            s_infoAccessor.getShareInfo().setDrawType(isChecked);

            //  ＜プリファレンス＞描画アイテム
            if (isChecked) {
                // The stored draw item is 1 for pen and 2 for eraser.
                prefWriter("DrawInfo", "DrawItem", Integer.toString(1));
            } else {
                prefWriter("DrawInfo", "DrawItem", Integer.toString(2));
            }

            // setChecked raises an event only when the state actually changes, so the ping-pong
            // ends after one round.
            m_eraserSwitch.setChecked(!isChecked);  // イベントが再びreceiveされる

            if (m_maInterface != null) {
                // The main side is told only after shared info and preferences hold the new draw
                // type.
                m_maInterface.onChangeDrawToolItem();
            }
        } else if (tag.equals(TAG_BTN_ERASER)) {
            // Example: the user turns the eraser on. The pen is set off, and the pen branch then
            // stores draw type false and DrawItem 2. It sets the eraser to true, which it already
            // is, so no further event fires, and then it notifies the main side.
            m_penSwitch.setChecked(!isChecked);     // イベントが再びreceiveされる
        }
    }

    @Override
    public void colorChanged(int color) {
        if (s_infoAccessor == null) {
            return;
        }

        // The picked color becomes the palette button background, so the button keeps showing the
        // current pen color.
        m_btColorPalette.setBackgroundColor(Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)));

        //  ＜プリファレンス＞描画色α
        prefWriter("DrawInfo", "DRAW_Color_A", Integer.toString(Color.alpha(color)));
        //  ＜プリファレンス＞描画色R
        prefWriter("DrawInfo", "DRAW_Color_R", Integer.toString(Color.red(color)));
        //  ＜プリファレンス＞描画色G
        prefWriter("DrawInfo", "DRAW_Color_G", Integer.toString(Color.green(color)));
        //  ＜プリファレンス＞描画色B
        prefWriter("DrawInfo", "DRAW_Color_B", Integer.toString(Color.blue(color)));

        // Shared info gets the same four components as the preferences above. Each component is in
        // the range 0 to 255.
        s_infoAccessor.getShareInfo().setPenColor(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Progress is stored only when a drag ends, in onStopTrackingTouch. Intermediate moves and
     * these two callbacks do nothing.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (s_infoAccessor == null) {
            return;
        }

        // Both seek bars get a tag in makeSeekBar, so the toString call has a tag to work on.
        String tag = seekBar.getTag().toString();
        if (tag.equals(TAG_SEEK_PEN)) {
            //  ＜プリファレンス＞ペンの太さ
            prefWriter("DrawInfo", "PenWidth", Integer.toString(seekBar.getProgress()));
            s_infoAccessor.getShareInfo().setPenWidth(seekBar.getProgress());
        }
        if (tag.equals(TAG_SEEK_ERASER)) {
            //  ＜プリファレンス＞消しゴムの太さ
            prefWriter("DrawInfo", "EraseWidth", Integer.toString(seekBar.getProgress()));
            s_infoAccessor.getShareInfo().setEraseWidth(seekBar.getProgress());
        }
    }

    /**
     * Builds a title-bar image button that reports to onClick, with the given tag deciding the
     * branch taken there.
     */
    private ImageButton makeNavBarImgBtn(int imageId, String tag) {
        ImageButton button = new ImageButton(m_context);
        button.setImageResource(imageId);
        button.setTag(tag);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        button.setPadding(super.getPixel(R.dimen.padding_ss), super.getPixel(R.dimen.padding_m), super.getPixel(R.dimen.padding_ss), super.getPixel(R.dimen.padding_m));
        button.setOnClickListener(this);
        return button;
    }

    /**
     * Builds one white settings row. Its height is based on s_height in landscape and s_width in
     * portrait, divided by 12 on tablets and by 8 otherwise. For example, a portrait phone with
     * s_width 1080 gets 135 px rows. The 1 px bottom margin shows the background between rows.
     */
    private LinearLayout makeLinear() {
        LinearLayout linear = new LinearLayout(m_context);
        linear.setBackgroundColor(Color.WHITE);
        linear.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params;
        if (getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
            if (AppModule.isTablet()) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (MainActivity.s_height / 12));
            } else {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (MainActivity.s_height / 8));
            }
        } else {
            if (AppModule.isTablet()) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (MainActivity.s_width / 12));
            } else {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (MainActivity.s_width / 8));
            }
        }
        //  行の区切り線
        params.setMargins(0, 0, 0, 1);
        linear.setLayoutParams(params);
        linear.setGravity(Gravity.CENTER_VERTICAL);
        return linear;
    }

    /**
     * Builds a grey section header with text aligned to the bottom. It uses the same height rule
     * as makeLinear, so headers and rows are the same height.
     */
    private TextView makeSectTitle(int textId) {
        TextView cell = new TextView(m_context);
        cell.setText(textId);
        cell.setTextColor(super.getColorCode(R.color.grey500));
        cell.setGravity(Gravity.BOTTOM);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, super.getPixelFloat(R.dimen.font_size_SS));
        if (AppModule.isTablet()) {
            if (getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
                cell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (MainActivity.s_height / 12)));
            } else {
                cell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (MainActivity.s_width / 12)));
            }
        } else {
            if (getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
                cell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (MainActivity.s_height / 8)));
            } else {
                cell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (MainActivity.s_width / 8)));
            }
        }
        return cell;
    }

    /**
     * Builds a label cell with zero width and weight 1, so it fills the row beside the switch or
     * seek bar on its right.
     */
    private TextView makeCell(int textId) {
        TextView cell = new TextView(m_context);
        cell.setText(textId);
        cell.setTextColor(super.getColorCode(R.color.basic_text));
        cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, super.getPixelFloat(R.dimen.font_size_S));
        cell.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        cell.setBackgroundColor(Color.WHITE);
        cell.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        cell.setPadding(super.getPixel(R.dimen.padding_m), 0, 0, 0);
        return cell;
    }

    /**
     * Wraps the base class switch builder with this fragment as the listener, then adds the text
     * size and right padding.
     */
    private SwitchCompat makeSwitchBtn(String tag, boolean state) {
        SwitchCompat switchCompat = super.makeSwitchBtn(tag, state, this);
        switchCompat.setTextSize(TypedValue.COMPLEX_UNIT_PX, super.getPixelFloat(R.dimen.font_size_S));
        switchCompat.setPadding(0, 0, getResources().getDimensionPixelOffset(R.dimen.padding_m), 0);
        return switchCompat;
    }

    /**
     * The bar runs from 0 to 9. setMax comes before setProgress, so the starting position is
     * applied against that range. The width is a third of s_width.
     */
    private SeekBar makeSeekBar(String tag, int pos) {
        SeekBar seekBar = new AppCompatSeekBar(m_context);
        seekBar.setMax(9);
        seekBar.setTag(tag);
        seekBar.setProgress(pos);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setLayoutParams(new LinearLayout.LayoutParams((MainActivity.s_width / 3), LinearLayout.LayoutParams.WRAP_CONTENT));
        return seekBar;
    }

    /**
     * Clearing the field after dismiss makes repeated calls do nothing.
     */
    private void dismissCpDialog() {
        if (m_cpDialog != null) {
            m_cpDialog.dismiss();
            m_cpDialog = null;
        }
    }
}
