/*
 * Holds two int screen selections and a text-box visibility flag, starting at 0, 0 and false. The
 * setters store any value without checking its range.
 */
package jp.ne.melriro.data.entities;

public class WebinarInfo {

    private int m_main; //画面下部の選択画面
    private int m_sub; //画面上部のサムネイル画像の選択画面
    private boolean m_isShowTextBox;//テキストボックスの表示・非表示

    public WebinarInfo() {
        m_main = 0;
        m_sub = 0;
        m_isShowTextBox = false;
    }

    public int getMain() {
        return m_main;
    }

    public void setMain(int argMain) {
        this.m_main = argMain;
    }

    public int getSub() {
        return m_sub;
    }

    public void setSub(int argSub) {
        this.m_sub = argSub;
    }

    public boolean isShowTextBox() {
        return m_isShowTextBox;
    }

    public void setIsShowTextBox(boolean argShow) {
        this.m_isShowTextBox = argShow;
    }
}
