/*
 * Builds the message tab entirely in code: a left pane showing the selected message's time and
 * body in a scroll view, a right list of all messages, and a bottom toolbar with text-size,
 * new-message, reply and delete buttons. The list adapter wraps the activity's m_msgDataArray
 * directly, so deleting from that list and then calling notifyDataSetChanged keeps the view and
 * data in step. m_selectIndex is shared by the click handlers, the delete logic and the adapter's
 * highlighting, and decides which message reply and delete act on. The text size is saved under
 * the "Message"/"TextSize" preference and restored each time the view is built.
 */
package jp.ne.melriro.mobile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.presentation.fragment.BaseFragment;

/**
 * メッセージ タブ ---------------------------------------------------------------------------------------------
 */
public class MessageFrag extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Button identifiers stored as view tags by makeImgBtn and parsed back in onClick; they share
     * one tag space with the text-size constants, so all of these values must stay distinct.
     */
    private static final int NEW_MSG_BTN = 1;
    private static final int REPLY_BTN = 13;
    private static final int DELETE_BTN = 14;

    /**
     * Text-size levels; the chosen value is saved to preferences as a decimal string and compared
     * against these constants when read back, so renumbering them breaks stored settings.
     */
    private static final int TEXT_LARGE = 20;
    private static final int TEXT_MID = 21;
    private static final int TEXT_SMALL = 22;

    /**
     * Wraps the activity's message list itself rather than a copy, so any change to that list
     * shows only after notifyDataSetChanged.
     */
    private MsgAdapter m_adapter = null;

    private TextView m_tvDate = null;
    private TextView m_tvMsgView = null;

    private ImageButton m_ibNewMessage = null;
    private ImageButton m_ibReply = null;
    private ImageButton m_ibDelete = null;

    /**
     * Position in the message list of the selected message, or -1 when none is selected; reply and
     * delete index the list with it, and the adapter uses it to highlight a row.
     */
    private int m_selectIndex = -1;

    /**
     * Bound to the main looper, so runnables posted by changeBtnState run on the UI thread
     * whichever thread calls it.
     */
    private Handler m_handler = null;

    /**
     * The participant dialog currently open, kept so dismissDialog can close it when the view is
     * destroyed or the connection drops.
     */
    private AlertDialog m_dialog = null;

    /**
     * Mode 0 asks for the popup window when the view is built; setMessageMode changes it.
     */
    int m_mode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_handler = new Handler(Looper.getMainLooper());

        // Saved instance state takes precedence over the fragment arguments; only one of the two
        // is loaded.
        if (savedInstanceState != null) {
            loadBundleData(savedInstanceState);
        } else if (getArguments() != null) {
            loadBundleData(getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_base, container, false);

        MainActivity mainActivity = ((MainActivity) getActivity());

        // Without the activity or its message list, the bare layout is returned and no widgets or
        // adapter are created, so notifyChange and the click handlers assume the full build below
        // has run.
        if (mainActivity == null || mainActivity.m_msgDataArray == null) {
            return rootView;
        }

        // UIのセットアップ -------------------------------------------------------------------
        LinearLayout viewParent = ((LinearLayout) rootView.findViewById(R.id.frag_base_linear));
        // Vertical root: the message area above, taking all space left over, and the fixed-height
        // toolbar below.
        LinearLayout layoutRoot = new LinearLayout(m_context);
        layoutRoot.setOrientation(LinearLayout.VERTICAL);
        layoutRoot.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        viewParent.addView(layoutRoot);

        LinearLayout layoutBase = new LinearLayout(m_context);
        layoutBase.setOrientation(LinearLayout.HORIZONTAL);
        layoutBase.setBackgroundColor(Color.WHITE);
        // Height 0 with weight 1 lets this row fill whatever height the toolbar leaves.
        layoutBase.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layoutRoot.addView(layoutBase);

        LinearLayout layoutL = new LinearLayout(m_context);
        layoutL.setOrientation(LinearLayout.VERTICAL);
        // Weight 2 against the list's weight 1 gives the message pane two thirds of the width.
        layoutL.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2));
        layoutBase.addView(layoutL);

        m_tvDate = new TextView(m_context);
        // The first message is shown initially, which matches m_selectIndex being set to 0 further
        // down.
        if (mainActivity.m_msgDataArray.size() > 0) {
            m_tvDate.setText("[" + mainActivity.m_msgDataArray.get(0).m_time + "]");
        } else {
            m_tvDate.setText(" ");
        }
        m_tvDate.setTextColor(getColorCode(R.color.basic_text));
        m_tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_S));
        m_tvDate.setBackgroundColor(getColorCode(R.color.grey200));
        layoutL.addView(m_tvDate);

        ScrollView msgScroll = new ScrollView(m_context);
        msgScroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        msgScroll.setBackgroundColor(getColorCode(R.color.grey200));
        layoutL.addView(msgScroll);

        LinearLayout msgLayout = new LinearLayout(m_context);
        msgLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        msgScroll.addView(msgLayout);

        m_tvMsgView = new TextView(m_context);
        if (mainActivity.m_msgDataArray.size() > 0) {
            m_tvMsgView.setText(mainActivity.m_msgDataArray.get(0).m_msg);
        } else {
            m_tvMsgView.setText(R.string.message_no_msg);
        }
        m_tvMsgView.setTextColor(getColorCode(R.color.basic_text));

        m_tvMsgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        msgLayout.addView(m_tvMsgView);

        // Rows are bound by MsgAdapter.getView, which reads m_selectIndex for highlighting.
        m_adapter = new MsgAdapter(m_context, R.layout.message_item, mainActivity.m_msgDataArray);

        // Select the first message only when there is one; with an empty list the index stays -1
        // and reply and delete start disabled.
        if (m_adapter.getCount() > 0) {
            m_selectIndex = 0;
        }

        ListView listView = new ListView(m_context);
        listView.setAdapter(m_adapter);
        listView.setOnItemClickListener(this);
        // Highlighting is still done by hand through background colours in onItemClick and
        // getView.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        listView.setDrawSelectorOnTop(true);
        layoutBase.addView(listView);

        LinearLayout toolBar = new LinearLayout(m_context);
        toolBar.setOrientation(LinearLayout.HORIZONTAL);
        toolBar.setPadding(10, 0, 10, 0);
        toolBar.setBackgroundColor(getColorCode(R.color.bottom_bar));
        toolBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPixel(R.dimen.tool_bar_height)));
        layoutRoot.addView(toolBar);

        LinearLayout btnLayout = new LinearLayout(m_context);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        btnLayout.setGravity(Gravity.CENTER_VERTICAL);
        btnLayout.setBackgroundColor(Color.TRANSPARENT);
        // Weight 2 against the spacer's weight 1 confines the buttons to the left two thirds of
        // the toolbar.
        btnLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2));
        toolBar.addView(btnLayout);

        // The text-size button carries the TEXT_LARGE tag, but a tap cycles from the stored size
        // and ignores this id.
        ImageButton ibTextSize = makeImgBtn(TEXT_LARGE, R.drawable.change_textsize);
        m_ibNewMessage = makeImgBtn(NEW_MSG_BTN, R.drawable.plusbtn);
        // Alpha 80 of 255 with DST_IN dims the icon to about 31% opacity as a disabled look;
        // changeBtnState below decides the new-message button's final state.
        m_ibNewMessage.setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.DST_IN);
        m_ibReply = makeImgBtn(REPLY_BTN, R.drawable.back_arrow);
        // Reply needs a selected message, so it starts dimmed and unclickable when the list is
        // empty.
        if (m_selectIndex < 0) {
            m_ibReply.setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.DST_IN);
            m_ibReply.setClickable(false);
        }
        m_ibDelete = makeImgBtn(DELETE_BTN, R.drawable.delete_grey);
        if (m_selectIndex < 0) {
            m_ibDelete.setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.DST_IN);
            m_ibDelete.setClickable(false);
        }

        LinearLayout layoutSpace = new LinearLayout(m_context);
        layoutSpace.setBackgroundColor(Color.TRANSPARENT);
        layoutSpace.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1));
        btnLayout.addView(ibTextSize);
        btnLayout.addView(m_ibNewMessage);
        btnLayout.addView(m_ibReply);
        btnLayout.addView(m_ibDelete);
        toolBar.addView(layoutSpace);

        // With no stored value, the middle size is applied and saved, so later taps on the
        // text-size button find a number to parse; a non-numeric stored value would make parseInt
        // throw.
        String strTextSize = prefReader("Message", "TextSize");
        if (strTextSize == null) {
            changeTextSize(TEXT_MID, false);
        } else {
            changeTextSize(Integer.parseInt(strTextSize), false);
        }
        // Must run after the buttons exist, because it changes m_ibNewMessage.
        changeBtnState();
        // Only mode 0 triggers a call here; the default mode 1 leaves the popup alone.
        if (m_mode == 0) {
            changeMessageMode(0);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any open dialog so it does not outlive the fragment's view.
        dismissDialog();
    }

    /**
     * Resets the selection to the first message and refreshes the view; it needs at least one
     * message and a fully built view, because getItem(0) and the view fields are used without
     * checks.
     */
    void notifyChange() {
        m_selectIndex = 0;
        m_adapter.notifyDataSetChanged();
        m_tvDate.setText("[" + m_adapter.getItem(0).m_time + "]");
        m_tvMsgView.setText(m_adapter.getItem(0).m_msg);
        m_ibReply.setClickable(true);
        // Alpha 255 with DST_IN restores full opacity, undoing the disabled look.
        m_ibReply.setColorFilter(Color.argb(255, 0, 0, 0), PorterDuff.Mode.DST_IN);
        m_ibDelete.setClickable(true);
        m_ibDelete.setColorFilter(Color.argb(255, 0, 0, 0), PorterDuff.Mode.DST_IN);
    }

    /**
     * New message is enabled only when the client list has at least two entries and the shared
     * info allows messaging; for example, a list of one client leaves it disabled.
     */
    void changeBtnState() {
        MainActivity mainActivity = (MainActivity) getActivity();

        if (mainActivity == null) {
            return;
        }

        if (mainActivity.m_clientList.size() < 2 || !s_infoAccessor.getShareInfo().isAvailableMessage()) {
            m_ibNewMessage.setClickable(false);

            // Clickability changes at once, while the dimming is posted to the main handler.
            m_handler.post(() -> m_ibNewMessage.setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.DST_IN));
        } else {
            m_ibNewMessage.setClickable(true);

            // A null filter removes the dimming entirely instead of setting a full-opacity filter.
            m_handler.post(() -> m_ibNewMessage.setColorFilter(null));
        }
    }

    /**
     * Only stores the mode; it takes effect the next time onCreateView runs.
     */
    void setMessageMode(int id) {
        m_mode = id;
    }

    // --------------------------------------------------
    // BaseFragment ので上書きするメソッド
    // --------------------------------------------------
    /**
     * 切断されたらダイアログを消す
     */
    @Override
    public void onDisconnect() {
        // Closes the participant dialog when the connection is lost.
        dismissDialog();
    }

    // --------------------------------------------------
    // インターフェース定義実装部分
    // -------------------------------------------------

    @Override
    public void onClick(View v) {
        // makeImgBtn stores an Integer tag, so toString and parseInt recover the id; ids matching
        // no case are ignored.
        int id = Integer.parseInt(v.getTag().toString());

        switch (id) {
            case TEXT_LARGE:
            case TEXT_MID:
            case TEXT_SMALL:
                changeTextSize(id, true);
                break;

            case NEW_MSG_BTN:
                showSelectDialog();
                break;

            case REPLY_BTN:
                replyBtnFunc();
                break;

            case DELETE_BTN:
                deleteBtnFunc();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears the old row's highlight; child indices count from the first visible row, so with
        // selection 5 and first visible 3 the child is 2, and an off-screen or -1 selection gives
        // null.
        View selectView = parent.getChildAt(m_selectIndex - parent.getFirstVisiblePosition());

        if (selectView != null) {
            TextView msg = (TextView) selectView.findViewById(R.id.msg_list_text);

            msg.setBackgroundColor(Color.WHITE);
        }
        m_tvDate.setText("[" + m_adapter.getItem(position).m_time + "]");
        m_tvMsgView.setText(m_adapter.getItem(position).m_msg);
        m_selectIndex = position;
        // Marks the tapped row at once; when rows are rebound, getView reapplies the highlight
        // from m_selectIndex.
        view.setBackgroundColor(getColorCode(R.color.grey200));
        m_ibReply.setClickable(true);
        m_ibReply.setColorFilter(Color.argb(255, 0, 0, 0), PorterDuff.Mode.DST_IN);
        m_ibDelete.setClickable(true);
        m_ibDelete.setColorFilter(Color.argb(255, 0, 0, 0), PorterDuff.Mode.DST_IN);
    }

    // --------------------------------------------------------------------------------------------------
    // 独自処理部分
    // ---------------- ----------------------------------------------------------------------------------

    // --------------------------------------------------
    // イベント処理関係
    // --------------------------------------------------

    /**
     * メッセージタブ 返信ボタンの処理
     */
    private void replyBtnFunc() {

        MainActivity mainActivity = (MainActivity) getActivity();

        if (mainActivity != null) {
            // Reply is clickable only while m_selectIndex is 0 or more, so the index points at an
            // existing message; its sender's user ID opens the editor.
            String target = mainActivity.m_msgDataArray.get(m_selectIndex).m_userID;

            if (m_maInterface != null) {
                m_maInterface.dispMessageEditor(target);
            }
        }
    }

    /**
     * メッセージタブ 削除処理
     */
    private void deleteBtnFunc() {

        // The tap is logged before anything is removed.
        LogFileManager.writeLogFile(2, getString(R.string.log_msg_delete_tapped), false);

        MainActivity mainActivity = (MainActivity) getActivity();

        if (mainActivity != null) {
            // Removes from the activity's list, which is also the adapter's backing list.
            mainActivity.m_msgDataArray.remove(m_selectIndex);
            if (mainActivity.m_msgDataArray.size() == 0) {
                // The list is now empty: clear the selection, show the no-message placeholder and
                // disable reply and delete.
                m_selectIndex = -1;
                m_tvDate.setText(" ");
                m_tvMsgView.setText(R.string.message_no_msg);
                m_ibReply.setClickable(false);
                m_ibReply.setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.DST_IN);
                m_ibDelete.setClickable(false);
                m_ibDelete.setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.DST_IN);

            } else {
                // If the last entry was removed, the selection moves to the new last one; with 3
                // messages and index 2 deleted, size is 2 and the index becomes 1. Otherwise the
                // same index now shows the following message.
                if (m_selectIndex >= mainActivity.m_msgDataArray.size()) {
                    m_selectIndex = mainActivity.m_msgDataArray.size() - 1;
                }
                m_tvDate.setText("[" + mainActivity.m_msgDataArray.get(m_selectIndex).m_time + "]");
                m_tvMsgView.setText(mainActivity.m_msgDataArray.get(m_selectIndex).m_msg);
            }
            // Called after the list and the index are updated, so rebinding highlights the new
            // selection.
            m_adapter.notifyDataSetChanged();
        }
    }

    /**
     * メッセージモードをポップアップウィンドウに知らせる
     *
     * @param mode メッセージタブのMODE
     */
    private void changeMessageMode(int mode) {
        // The mode is stored even when no interface is attached.
        m_mode = mode;

        if (m_maInterface == null) {
            return;
        }
        // Only modes 0 and 1 reach the interface; other values are stored and nothing else
        // happens.
        switch (mode) {
            case 0:
                // ポップアップを表示
                m_maInterface.showPopupWindow(109, true);
                break;
            case 1:
                // ポップアップを非表示
                m_maInterface.hidePopupWindow(true);
                break;
        }
    }

    /**
     * 参加者の選択ダイアログ表示
     */
    private void showSelectDialog() {
        MainActivity mainActivity = (MainActivity) getActivity();

        if (mainActivity != null && mainActivity.m_clientList != null) {
            // Candidates are named by user name, leaving out the user's own ID and every client of
            // type "H0".
            List<String> selectList = new ArrayList<>();

            for (int i = 0; i < mainActivity.m_clientList.size(); i++) {
                if (s_infoAccessor.getUserInfo().isMyId(mainActivity.m_clientList.get(i).m_userId)) {
                    continue;
                }

                if (!(mainActivity.m_clientList.get(i).m_userType.equals("H0"))) {
                    selectList.add(mainActivity.m_clientList.get(i).m_userName);
                }
            }
            // No dialog opens when there is no one to send to.
            if (selectList.size() == 0) {
                return;
            }

            m_dialog = new AlertDialog.Builder(getContext()).setTitle(R.string.message_select_address)
                    .setItems(selectList.toArray(new String[selectList.size()]), (dialog, item) -> {

                        // The activity may be gone by the time the user picks an item.
                        if (getActivity() == null) {
                            return;
                        }
                        String userName = selectList.get(item);

                        for (int i = 0; i < ((MainActivity) getActivity()).m_clientList.size(); i++) {
                            if (((MainActivity) getActivity()).m_clientList.get(i).m_userName.equals(userName)) {
                                String userID = ((MainActivity) getActivity()).m_clientList.get(i).m_userId;

                                if (m_maInterface != null) {
                                    m_maInterface.dispMessageEditor(userID);
                                }
                                return;
                            }
                        }
                        // ここに処理が来ることはまずない
                        if (m_maInterface != null) {
                            // Reached when no client with that name remains, for example if the
                            // client list changed while the dialog was open.
                            m_maInterface.dispToast(getString(R.string.message_err_not_found_user), Toast.LENGTH_SHORT, 0);
                        }
                    }).setNegativeButton(R.string.btn_cancel, null).create();

            // Kept in m_dialog so dismissDialog can close it later.
            m_dialog.show();
        }
    }

    /**
     * ダイアログを閉じる
     */
    private void dismissDialog() {
        if (m_dialog != null) {
            m_dialog.dismiss();
            // Clearing the reference makes repeated calls harmless.
            m_dialog = null;
        }
    }

    // --------------------------------------------------
    // 外観処理関係
    // --------------------------------------------------
    /**
     * テキストサイズ変更
     *
     * @param id     変更するサイズ
     * @param update true のとき保存済みのサイズから次のサイズへ切り替える（大→小→中→大）
     */
    private void changeTextSize(int id, boolean update) {
        // The update path ignores id and steps from the stored size: LARGE goes to SMALL with font
        // M, MID to LARGE with font LL, and anything else to MID with font L. For a stored 21,
        // font LL is set and 20 is saved. It needs a stored value, or parseInt fails.
        if (update) {
            int textSize = Integer.parseInt(prefReader("Message", "TextSize"));

            if (textSize == TEXT_LARGE) {
                m_tvMsgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_M));
                prefWriter("Message", "TextSize", Integer.toString(TEXT_SMALL));
            } else if (textSize == TEXT_MID) {
                m_tvMsgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_LL));
                prefWriter("Message", "TextSize", Integer.toString(TEXT_LARGE));
            } else {
                m_tvMsgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_L));
                prefWriter("Message", "TextSize", Integer.toString(TEXT_MID));
            }
        } else {
            // The given size is applied directly; an id that matches no level leaves the font
            // unchanged but is still saved.
            if (id == TEXT_LARGE) {
                m_tvMsgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_LL));
            } else if (id == TEXT_MID) {
                m_tvMsgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_L));
            } else if (id == TEXT_SMALL) {
                m_tvMsgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelFloat(R.dimen.font_size_M));
            }
            prefWriter("Message", "TextSize", Integer.toString(id));
        }
    }

    // --------------------------------------------------
    // その他の関数
    // --------------------------------------------------
    /**
     * Ui構築 ImageButton生成
     *
     * @param id      ImagrButtonのID
     * @param resorce ImageButtonに設定する画像のID
     * @return 生成したButton
     */
    private ImageButton makeImgBtn(int id, int resorce) {
        // Every button gets weight 1, so the four buttons split the button area equally, and its
        // tag is the id onClick dispatches on.
        ImageButton btn = new ImageButton(m_context);

        btn.setTag(id);
        btn.setImageResource(resorce);
        btn.setBackgroundColor(Color.TRANSPARENT);
        btn.setOnClickListener(this);
        btn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        btn.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        return btn;
    }

    // --------------------------------------- -------------------------------------------------------------------
    // --------------------------------------------------
    //  リストビュー用アダプター
    // --------------------------------------------------
    /**
     * メッセージタブ リストビューアダプター
     */
    class MsgAdapter extends ArrayAdapter<MainActivity.TBMsgData> {
        /**
         * Obtained once from the context and reused for every row.
         */
        LayoutInflater m_inflater;

        public MsgAdapter(Context context, int texId, List<MainActivity.TBMsgData> items) {
            super(context, texId, items);
            m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Only inflated when there is no recycled row to reuse.
                convertView = m_inflater.inflate(R.layout.message_item, null);
            }
            TextView text = (TextView) convertView.findViewById(R.id.msg_list_text);

            // The background is set on every bind, so a recycled row never keeps a stale
            // highlight.
            if (position == m_selectIndex) {
                text.setBackgroundColor(getColorCode(R.color.grey200));
            } else {
                text.setBackgroundColor(Color.WHITE);
            }
            text.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // Shows the time text starting four characters after its last '/', then the user name
            // on a new line; if the last '/' is at index 7, the text starts at index 11, and with
            // no '/' it starts at index 3.
            text.setText(getItem(position).m_time
                    .substring(getItem(position).m_time.lastIndexOf("/") + 4)
                    + "\n" + getItem(position).m_userName);
            return convertView;
        }
    }
}
