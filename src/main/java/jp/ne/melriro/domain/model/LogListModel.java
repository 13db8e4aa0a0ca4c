/*
 * Holds the log list screen's display flags and the adapter that shows the log files.
 * updateLogListAdapter with a list rebuilds the adapter from scratch. The other two overloads only
 * change the display and checkbox flags of rows already in the adapter, either for all rows or for
 * one position. setLogListAdapter must be called before any update, and reset drops the adapter.
 */
package jp.ne.melriro.domain.model;

import java.util.ArrayList;
import java.util.Map;

import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.R;
import jp.ne.melriro.presentation.fragment.LogListFrag;

/**
 * ライブ動画 ログリスト画面の Model(domain層)
 */
public class LogListModel extends BaseFragmentModel {

    /**
     * ログリスト表示制御フラグ(画面固有情報)
     */
    private boolean m_isDisplayLogList = true;

    //モード切替状態標識(画面固有情報) ->choise/cansel
    private boolean m_isModeSelect = false;

    private LogListFrag.LogListAdapter m_logListAdapter; // ログリスト表示用アダプター

    /**
     * ログ一覧表示Adapter取得
     *
     * @return ログ一覧表示Adapter
     */
    public LogListFrag.LogListAdapter getLogListAdapter() {
        return m_logListAdapter;
    }

    /**
     * ログ一覧表示Adapter設定
     *
     * @param adapter ログ一覧表示Adapter
     */
    public void setLogListAdapter(LogListFrag.LogListAdapter adapter) {
        m_logListAdapter = adapter;
    }

    /**
     * ログ一覧情報設定
     *
     * @param logList        一覧表示するログ情報リスト
     * @param isDisplayLog   表示制御フラグ
     * @param isDisplayCheck チェックボックス表示制御フラグ
     */
    public void updateLogListAdapter(ArrayList<Map<String, String>> logList, boolean isDisplayLog, boolean isDisplayCheck) {
        // 既存リストをクリアしリストを作り直す
        m_logListAdapter.clear();
        // A null or empty list leaves the adapter cleared, so no old rows remain.
        if (logList == null || logList.size() == 0) {
            return;
        }
        // ログリストから情報を取出しAdapterに転送する
        for (Map<String, String> logInfo : logList) {
            // Only the first entry of each map is used: its key becomes the file name and its
            // value the size with the KB unit appended, e.g. {"a.log"="12"} gives "a.log" and "12
            // " plus the unit.
            String fileName = (String) logInfo.keySet().toArray()[0];
            String fileSize = logInfo.values().toArray()[0] + " " + AppModule.getStrings(R.string.log_unit_kb);
            m_logListAdapter.addData(fileName, fileSize, isDisplayLog, isDisplayCheck);
        }
    }

    /**
     * ログリスト制御更新(すべて)<br>
     *
     * @param isDisplayLog   表示制御フラグ
     * @param isDisplayCheck チェックボックス表示制御フラグ
     */
    public void updateLogListAdapter(boolean isDisplayLog, boolean isDisplayCheck) {
        // Walks every row currently in the adapter and updates only its flags; no rows are added
        // or removed.
        for (int i = 0; i < m_logListAdapter.getCount(); i++) {
            m_logListAdapter.updateData(isDisplayLog, isDisplayCheck, i);
        }
    }

    public void updateLogListAdapter(boolean isDisplayLog, boolean isDisplayCheck, int position) {
        m_logListAdapter.updateData(isDisplayLog, isDisplayCheck, position);
    }

    /**
     * ログリスト表示制御フラグ取得
     *
     * @return ログリスト表示有无
     */
    public boolean isDisplayLogList() {
        return m_isDisplayLogList;
    }

    /**
     * ログリスト表示制御フラグ設定
     *
     * @param isDisplayLogList ログリスト表示制御フラグ
     */
    public void setDisplayLogList(boolean isDisplayLogList) {
        m_isDisplayLogList = isDisplayLogList;
    }

    public boolean isModeSelect() {
        return m_isModeSelect;
    }

    public void setModeSelect(boolean mode) {
        m_isModeSelect = mode;
    }

    public void reset() {
        m_logListAdapter = null;
    }
}
