/*
 * Builds the detailed-settings screen in code and hands every tap to a DetailSetController.
 * onCreateView inflates a base layout, then adds a title bar with a back or close button, and a
 * scrolling area with a section header and two tappable cells, each followed by a partition. The
 * button and both cells carry a String tag and share this fragment as their click listener, so
 * onClick only forwards that tag and the controller decides what it means. The controller is
 * created in the constructor, so it already exists when setActivityControllerInterface passes the
 * interface on.
 */
package jp.ne.melriro.presentation.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.R;
import jp.ne.melriro.presentation.controller.ActivityControllerInterface;
import jp.ne.melriro.presentation.controller.DetailSetController;

public class DetailSetFrag extends BaseFragment<DetailSetController> implements View.OnClickListener {

    /** ログ用タグ */
    private static final String TAG = "DetailSetFrag";

    /**
     * View tags that onClick passes to the controller. They are compile-time constants, which lets
     * makeCell use them as switch cases.
     */
    public static final String TAG_BTN_BACK = "back";
    public static final String TAG_CELL_LOG_LIST = "log_list";
    public static final String TAG_CELL_LOG_SET = "log_set";

    //--------------------------------------------------------------------------------
    // constructor
    //--------------------------------------------------------------------------------
    public DetailSetFrag() {
        // Created here so m_controller is non-null whenever setActivityControllerInterface or
        // onClick runs.
        m_controller = new DetailSetController();
    }

    //--------------------------------------------------------------------------------
    // public method
    //--------------------------------------------------------------------------------
    /**
     * ActivityControllerInterfaceを設定する
     * @param aci ActivityControllerInterface
     */
    @Override
    public void setActivityControllerInterface(ActivityControllerInterface aci) {
        m_controller.setActivityControllerInterface(aci);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_base, container, false);
        LinearLayout baseLayout = (LinearLayout) view.findViewById(R.id.frag_base_linear);
        baseLayout.setBackgroundColor(getColorCode(R.color.grey200));

        // タイトルバー
        FrameLayout titleBar = makeTitleBar();
        baseLayout.addView(titleBar);

        // コンテンツエリア
        ScrollView scrollView = new ScrollView(m_context);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollParams);
        baseLayout.addView(scrollView);

        LinearLayout content = new LinearLayout(m_context);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        content.setLayoutParams(contentParams);
        content.setPadding(getPixel(R.dimen.padding_l), getPixel(R.dimen.padding_l), getPixel(R.dimen.padding_l), getPixel(R.dimen.padding_l));
        content.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(content);

        // Rows appear top to bottom in this order: header, log list cell, partition, log setting
        // cell, partition.
        content.addView(makeSection(getString(R.string.detail_set_log)));
        content.addView(makeCell(TAG_CELL_LOG_LIST));
        content.addView(makePartition());
        content.addView(makeCell(TAG_CELL_LOG_SET));
        content.addView(makePartition());

        return view;
    }

    /**
     * Returns a bar of title_bar_height with the centred screen title laid over a back or close
     * button.
     */
    private FrameLayout makeTitleBar() {
        FrameLayout titleBar = new FrameLayout(m_context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getPixel(R.dimen.title_bar_height));
        titleBar.setLayoutParams(layoutParams);
        titleBar.setBackgroundColor(getColorCode(R.color.title_bar));
        if (AppModule.isTablet()) {
            // Returning true claims every touch that reaches the bar itself, so touches on the bar
            // outside the button are not passed on to views beneath it or to its parent.
            titleBar.setOnTouchListener((v, event) -> true);
        }

        // タイトル文字
        TextView txvTitle = new TextView(m_context);
        LinearLayout.LayoutParams txvParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        txvTitle.setLayoutParams(txvParams);
        txvTitle.setGravity(Gravity.CENTER);
        txvTitle.setText(R.string.detail_setting);
        txvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
        txvTitle.setTextColor(Color.WHITE);

        // 戻るボタン
        LinearLayout btnLayout = new LinearLayout(m_context);
        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        btnLayout.setLayoutParams(btnLayoutParams);
        btnLayout.setOrientation(LinearLayout.VERTICAL);

        ImageButton btn = new ImageButton(m_context);
        // Tablets show a close icon at the right end and phones show a back icon at the left end.
        if (AppModule.isTablet()) {
            btn.setImageResource(R.drawable.close);
            btnLayout.setGravity(Gravity.END);
        } else {
            btn.setImageResource(R.drawable.back);
            btnLayout.setGravity(Gravity.START);
        }
        // Both variants use the same tag, so the controller receives "back" either way.
        btn.setTag(TAG_BTN_BACK);
        btn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        btn.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        btn.setLayoutParams(btnParams);
        btn.setPadding(getPixel(R.dimen.padding_ss), getPixel(R.dimen.padding_m)
                , getPixel(R.dimen.padding_ss), getPixel(R.dimen.padding_m));
        btn.setOnClickListener(this);
        btnLayout.addView(btn);

        // btnLayout is added first, so the full-size title is drawn above it. A plain TextView is
        // not clickable, so taps over the button still reach the button.
        titleBar.addView(btnLayout);
        titleBar.addView(txvTitle);

        return titleBar;
    }

    /**
     * Builds one full-width row of tool_bar_height: a title on the left and a right arrow on the
     * right. The tag identifies the row in onClick.
     */
    private LinearLayout makeCell(String tag) {

        // セルコンテンツ
        LinearLayout cell = new LinearLayout(m_context);
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getPixel(R.dimen.tool_bar_height));
        cell.setLayoutParams(cellParams);
        cell.setOrientation(LinearLayout.HORIZONTAL);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        cell.setTag(tag);
        cell.setBackgroundResource(R.drawable.background_cell);
        cell.setClickable(true);
        cell.setFocusable(true);
        cell.setOnClickListener(this);

        // セル文字
        switch (tag) {
            case TAG_CELL_LOG_LIST:
                cell.addView(makeCellTitle(getString(R.string.detail_set_log_list)));
                break;
            case TAG_CELL_LOG_SET:
                cell.addView(makeCellTitle(getString(R.string.detail_set_setting)));
                break;
        }

        // 右向き矢印
        ImageView imvRight = new ImageView(m_context);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imvRight.setLayoutParams(imageParams);
        imvRight.setImageResource(R.drawable.ic_right);

        cell.addView(imvRight);

        return cell;
    }

    /**
     * Title text for a cell, sized in raw pixels from font_size_S.
     */
    private TextView makeCellTitle(String title) {

        // セル文字
        TextView txvCellTitle = new TextView(m_context);
        // Width 0 with weight 1.0 makes the text take all the width the arrow leaves, which pushes
        // the arrow to the row's right edge.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        txvCellTitle.setLayoutParams(titleParams);
        txvCellTitle.setPadding(getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_s)
                , getPixel(R.dimen.padding_s), getPixel(R.dimen.padding_s));
        txvCellTitle.setGravity(Gravity.CENTER_VERTICAL);
        txvCellTitle.setText(title);
        txvCellTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixel(R.dimen.font_size_S));
        txvCellTitle.setTextColor(getColorCode(R.color.basic_text));

        return txvCellTitle;
    }

    /**
     * Small grey header text placed above a group of cells.
     */
    private TextView makeSection(String section) {
        TextView txvSection = new TextView(m_context);
        txvSection.setText(section);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txvSection.setLayoutParams(layoutParams);
        txvSection.setPadding(getPixel(R.dimen.padding_ss)
                , getPixel(R.dimen.padding_ss)
                , getPixel(R.dimen.padding_ss)
                , getPixel(R.dimen.padding_ss));
        txvSection.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixel(R.dimen.font_size_SS));
        txvSection.setTextColor(getColorCode(R.color.grey500));

        return txvSection;
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the two cells register this listener, and each has a String tag
        // set before registration, so getTag is non-null here. The controller receives "back",
        // "log_list" or "log_set".
        m_controller.onClickBtn(v.getTag().toString());
    }

}
