/*
 * Backs the log-settings screen: it shows whether logging is on, the log file count against the
 * maximum and the total size against a fixed 10, and lets the user switch logging and change the
 * maximum count. Every value is read from or written to LogFileManager directly; the model is only
 * created and reset.
 */
package jp.ne.melriro.presentation.controller;

import android.os.Bundle;

import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.domain.model.LogSettingModel;

public class LogSettingController extends BaseFragmentController<LogSettingModel> {
    private static final String TAG = LogSettingController.class.getSimpleName();

    private FragmentInterface m_fragmentInterface;

    public interface FragmentInterface {
        void switchLogEnable(boolean isEnable);
        void updateCellItems(String keyPrefix, String values);
        void showSaveLogCountDialog(String current);
    }

    public LogSettingController(FragmentInterface fragmentInterface) {
        m_model = new LogSettingModel();
        m_fragmentInterface = fragmentInterface;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        m_fragmentInterface.switchLogEnable(LogFileManager.isLogEnable());
        // Shown as count over maximum, e.g. three files with a maximum of 5 gives "3 / 5".
        m_fragmentInterface.updateCellItems("log_num",
                String.valueOf(LogFileManager.getLogFileCount()) + " / " + LogFileManager.getLogFileCountMax());

        // Total size is shown against the literal 10.
        m_fragmentInterface.updateCellItems("log_size",
                String.valueOf(LogFileManager.getLogFileTotalSize()) + " / 10");
    }

    @Override
    public void onDestroy() {
        m_model.reset();
        m_fragmentInterface = null;
        super.onDestroy();
    }

    // ボタンクリックの振り分け
    public void onClick(String viewName) {
        if (m_acInterface == null) {
            return;
        }

        switch (viewName) {
            case "log_save_count":  // ログ保存数セルのクリック
                // The dialog receives the current maximum as a string.
                m_fragmentInterface.showSaveLogCountDialog(LogFileManager.getLogFileCountMax());
                break;

            case "back":            // 戻るボタン
                m_acInterface.switchPopupScreen(114);
                break;
        }
    }

    public void onCheckedChanged(String viewName, boolean isChecked) {
        if (m_acInterface == null) {
            return;
        }
        // Only the switch named "log" is handled; it still requires the activity link though it
        // does not use it.
        if ("log".equals(viewName)) {
            LogFileManager.setLogEnable(isChecked);
        }
    }

    /**
     * The chosen item goes straight to LogFileManager, then count and maximum are read back so the
     * cell shows the stored value; no activity link is needed here.
     */
    public void onClickDialog(String item) {
        LogFileManager.setLogFileCountMax(item);
        m_fragmentInterface.updateCellItems("log_num",
                String.valueOf(LogFileManager.getLogFileCount()) + " / " + LogFileManager.getLogFileCountMax());
    }

}
