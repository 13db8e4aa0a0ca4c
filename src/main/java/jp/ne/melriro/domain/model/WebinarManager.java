/*
 * Applies webinar layout notifications of the form video:function:textbox to the activity through
 * ActivityControllerInterface. analyzeWebinarWinSync turns the three fields into a main display
 * code, a sub display code and a textbox flag. It then hides menu icons the previous layout used
 * but the new one does not, shows the new icons and switches the screen. Finally it stores the
 * result in a WebinarInfo that the getters read. convertDefForFrag and convertDefForResId
 * translate display codes into screen ids and menu icon ids.
 */
package jp.ne.melriro.domain.model;

import jp.ne.melriro.data.entities.WebinarInfo;
import jp.ne.melriro.mobile.R;
import jp.ne.melriro.presentation.controller.ActivityControllerInterface;

public class WebinarManager {
    /**
     * Positions of the three colon-separated fields within a notification.
     */
    private static final int    DATA_VIDEO                  = 0;
    private static final int    DATA_FUNCTION               = 1;
    private static final int    DATA_TEXTBOX                = 2;

    private static final String TEXTBOX_VISIBLE             = "1";
    private static final String TEXTBOX_INVISIBLE           = "0";

    private static final int    INFO_INDEX_COUNT            = 3;

    private static final String VIDEO_MAIN                  = "1";    // 配信通知の「Video_Main」定数
    private static final String VIDEO_SUB                   = "2";
    private static final String VIDEO_HIDDEN                = "0";     // 配信通知の「Video_Hidden」定数

    private static final String FUNCTION_INACTIVE           = "-1";     // 配信通知の「Inactive」定数
    private static final String FUNCTION_DOCSHARE           = "0";      // 配信通知の「DocShare」定数
    private static final String FUNCTION_WHITEBOARD         = "1";    // 配信通知の「WhiteBoard」定数
    private static final String FUNCTION_APSHARE            = "2";        // 配信通知の「AppShare」定数

    private WebinarInfo m_webinarInfo = null;
    private ActivityControllerInterface m_acInterface;

    public WebinarManager(ActivityControllerInterface acInterface) {
        m_acInterface = acInterface;
    }
    public void destroy() {
        m_webinarInfo = null;
        m_acInterface = null;
    }

    // Webセミナーの表示に関する配信通知情報を分析
    public void analyzeWebinarWinSync(String str) {
        // A null input, or any field count other than three, leaves the state and the UI
        // untouched.
        if(str == null) {
            return;
        }
        String[] array = str.split(":");
        if(array.length != INFO_INDEX_COUNT) {
            return;
        }

        // Created on the first notification with three fields, even if one of its field values is
        // rejected afterwards.
        if(m_webinarInfo == null) {
            m_webinarInfo = new WebinarInfo();
        }

        int main = -1;
        int sub = -1;
        boolean isShowTextBox = false;

        // 表示種別: 0:なし, 1:メイン, 2:資料共有, 3:ホワイトボード, 4:アプリ共有
        switch (array[DATA_FUNCTION]) {
            case FUNCTION_APSHARE:
                main = 4;
                break;
            case FUNCTION_DOCSHARE:
                main = 2;
                break;
            case FUNCTION_WHITEBOARD:
                main = 3;
                break;
            case FUNCTION_INACTIVE:
                main = 0;
                break;
            // An unknown function value aborts without any UI change.
            default:
                return;
        }

        // When video is "1" it takes the main slot and the function moves to sub, so "1:0:1" gives
        // main 1 and sub 2; with "2" the function stays main and sub becomes 1, so "2:0:1" gives
        // main 2 and sub 1.
        if(VIDEO_MAIN.equals(array[DATA_VIDEO])) {
            sub = main;
            main = 1;
        } else if(VIDEO_SUB.equals(array[DATA_VIDEO])) {
            sub = 1;
        } else if(VIDEO_HIDDEN.equals(array[DATA_VIDEO])) {
            sub = 0;
        } else {
            return;
        }

        if(TEXTBOX_VISIBLE.equals(array[DATA_TEXTBOX])) {
            isShowTextBox = true;
        } else if(TEXTBOX_INVISIBLE.equals(array[DATA_TEXTBOX])) {
            isShowTextBox = false;
        } else {
            return;
        }

        // 不要になったメニューアイコンの非表示制御
        deleteMenuIcon(main, sub, isShowTextBox);

        changeMainLayout(main);
        changeSubLayout(sub);
        changeTextbox(isShowTextBox);

        m_webinarInfo.setMain(main);
        m_webinarInfo.setSub(sub);
        m_webinarInfo.setIsShowTextBox(isShowTextBox);

        // Called after every accepted notification, once the new layout has been applied and
        // stored.
        m_acInterface.stopWebinarFunction();
    }

    // Webセミナー終わり、配置情報リセット
    public void reset() {
        // video,function,textboxを1:-1:0に初期化
        analyzeWebinarWinSync("1:-1:0");
    }

    public int getMain() {
        // Before any notification is accepted, the getters report 0, 0 and false.
        if(m_webinarInfo == null) {
            return 0;
        }
        return m_webinarInfo.getMain();
    }

    public int getSub() {
        if(m_webinarInfo == null) {
            return 0;
        }
        return m_webinarInfo.getSub();
    }

    public boolean isTextBoxShow() {
        if(m_webinarInfo == null) {
            return false;
        }
        return m_webinarInfo.isShowTextBox();
    }

    private void changeMainLayout(int type) {

        // Codes without a menu icon (0 and 3) skip the icon step; switchScreen always runs and
        // receives -1 for code 0.
        if(convertDefForResId(type) != -1) {
            m_acInterface.setScreenMenuIconVisibility(convertDefForResId(type), true);
        }
        m_acInterface.switchScreen(convertDefForFrag(type));
    }

    private void changeSubLayout(int type) {
        if(convertDefForResId(type) != -1) {
            m_acInterface.setScreenMenuIconVisibility(convertDefForResId(type), true);
        }
    }

    private void changeTextbox(boolean isShowTextBox) {
        if (isShowTextBox) {
            m_acInterface.setScreenMenuIconVisibility(R.id.textbox, true);
        }
        // Screens 106 and 107 are closed on every accepted layout change, whether or not the
        // textbox is shown.
        m_acInterface.closeScreen(106, 107);
    }

    private void deleteMenuIcon(int newMain, int newSub, boolean newTextBoxIsShow) {
        // An old code counts as kept when it reappears in either new slot, so swapping main and
        // sub hides no icon.
        boolean isContainMain = (m_webinarInfo.getMain() == newMain) || (m_webinarInfo.getMain() == newSub);
        boolean isContainSub = (m_webinarInfo.getSub() == newMain) || (m_webinarInfo.getSub() == newSub);
        // isTextBoxChange is true when the textbox state is the same; the icon is hidden only when
        // it was shown before and the new state hides it.
        boolean isTextBoxChange = m_webinarInfo.isShowTextBox() == newTextBoxIsShow;


        if(!isContainMain && convertDefForResId(m_webinarInfo.getMain()) != -1) {
            m_acInterface.setScreenMenuIconVisibility(convertDefForResId(m_webinarInfo.getMain()), false);
        }

        if(!isContainSub && convertDefForResId(m_webinarInfo.getSub()) != -1) {
            m_acInterface.setScreenMenuIconVisibility(convertDefForResId(m_webinarInfo.getSub()), false);
        }
        if(!isTextBoxChange && m_webinarInfo.isShowTextBox()) {
            m_acInterface.setScreenMenuIconVisibility(R.id.textbox, false);
        }
    }

    /**
     * Maps display codes 1 to 4 to screen ids; 0 or any other value gives -1.
     */
    public int convertDefForFrag(int index) {
        int type = -1;
        switch (index) {
            case 1 :
                type = 103;
                break;
            case 2 :
                type = 104;
                break;
            case 3 :
                type = 113;
                break;
            case 4 :
                type = 110;
                break;
        }
        return type;
    }

    /**
     * Only codes 1, 2 and 4 have menu icons; 0, 3 and any other value give -1, which callers treat
     * as no icon.
     */
    public int convertDefForResId(int index) {
        int type = -1;
        switch (index) {
            case 1 :
                type = R.id.main;
                break;
            case 2 :
                type = R.id.docshare;
                break;
            case 4 :
                type = R.id.apshare;
                break;
        }
        return type;
    }
}
