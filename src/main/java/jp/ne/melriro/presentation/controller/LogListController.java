/*
 * Runs the log screen, which switches between a list of log files and the text of one file. File
 * lists come from LogFileManager and are fed to the model's LogListAdapter, while the model tracks
 * whether the list or a file is on display and whether select mode is on; FragmentInterface
 * redraws to match. A tap opens a file or toggles its selection, a long tap enters select mode,
 * and share and delete act on the selected files or the file on display. Sharing sends the chosen
 * files' paths in one ACTION_SEND_MULTIPLE intent.
 */
package jp.ne.melriro.presentation.controller;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;

import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.domain.model.LogListModel;
import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.Define;
import jp.ne.melriro.mobile.R;
import jp.ne.melriro.presentation.fragment.LogListFrag;

public class LogListController extends BaseFragmentController<LogListModel> {
    private static final String TAG = LogListController.class.getSimpleName();

    private FragmentInterface m_fragmentInterface;

    public interface FragmentInterface {
        void switchDisplayLogList();
        void switchMode(boolean isModeSelect, boolean isSelectAll);
        void switchMenuVisibility(boolean isVisible);
        void switchDisplayLogFile(String fileName, String logFileData);
        String getDisplayLogFileName();
        String getDisplayLogData();
        void showAlertDialog(String message);
        void showDeleteLogFileDialog(String fileName);
        void showDeleteLogFileDialog();
        void showMenuItems();
    }

    public LogListController(FragmentInterface fragmentInterface) {
        m_model = new LogListModel();
        m_fragmentInterface = fragmentInterface;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        // On recreation the list is not reloaded here.
        if (savedInstanceState != null) {
            return;
        }

        // A null list means it could not be read and hides the menu; an empty list is valid but
        // also hides it, while three files show it.
        ArrayList<Map<String, String>> logFileList = LogFileManager.getLogFileList(true);
        if (logFileList == null) {
            m_fragmentInterface.showAlertDialog(AppModule.getStrings(R.string.log_list_error_get_list));
            m_fragmentInterface.switchMenuVisibility(/*isVisible*/false);

        } else {
            // The list starts with checkboxes hidden and nothing selected.
            m_model.updateLogListAdapter(logFileList, /*isVisibleCheck*/false, false);
            m_fragmentInterface.switchMenuVisibility(/*isVisible*/logFileList.size() != 0);
        }
    }

    @Override
    public void onDestroy() {
        m_model.reset();
        m_fragmentInterface = null;
        super.onDestroy();
    }

    // ボタンクリックの振り分け
    public void onClick(String viewName) {
        // Every button is ignored when the activity link is gone, including those that do not use
        // it.
        if (m_acInterface == null) {
            return;
        }

        switch (viewName) {
            // release stays in select mode but clears every selection; select_all marks every
            // item.
            case "release":         // 選択の取り消し
                m_model.updateLogListAdapter(true, false);
                m_fragmentInterface.switchMode(true, false);
                break;

            case "select_all":      // すべて選択
                m_model.updateLogListAdapter(true, true);
                m_fragmentInterface.switchMode(true, true);
                break;

            case "share":           // 共有ボタン
                // Share and delete do nothing while no file is selected.
                if (m_model.getLogListAdapter().getSelectFileNameList().size() == 0) {
                    return;
                }
                launchShareApp(m_model.getLogListAdapter().getSelectFileNameList());
                break;

            case "delete":          // ログ削除ボタン
                if (m_model.getLogListAdapter().getSelectFileNameList().size() == 0) {
                    return;
                }
                m_fragmentInterface.showDeleteLogFileDialog();
                break;

            case "menu":            // メニューボタン
                m_fragmentInterface.showMenuItems();
                break;

            case "back":            // 戻るボタン
                // Back unwinds one level at a time: file view to list, select mode to normal mode
                // with swipe back on, and normal list to popup screen type 114.
                if (m_model.isDisplayLogList()) {
                    if (m_model.isModeSelect()) {
                        m_model.setModeSelect(false);
                        m_model.getLogListAdapter().setSwipeEnable(true);
                        m_model.updateLogListAdapter(false, false);
                        m_fragmentInterface.switchMode(false, false);

                    } else {
                        m_acInterface.switchPopupScreen(114);
                    }

                } else {
                    m_model.setDisplayLogList(true);
                    ArrayList<Map<String, String>> logFileList = LogFileManager.getLogFileList(true);
                    if (logFileList == null) {
                        m_fragmentInterface.showAlertDialog(
                                AppModule.getStrings(R.string.log_list_error_get_list));
                    }
                    m_fragmentInterface.switchDisplayLogList();
                }
                break;
        }
    }

    // メニュー項目選択時処理
    public boolean onMenuItemClick(int id) {
        if (m_acInterface == null) {
            return false;
        }
        switch (id) {
            // Enters select mode like a long tap but selects nothing.
            case R.id.select:   // 選択モード
                m_model.setModeSelect(true);
                m_model.getLogListAdapter().setSwipeEnable(false);
                m_model.updateLogListAdapter(true, false);
                m_fragmentInterface.switchMode(true, false);
                break;

            case R.id.copy: // コピー
                // Copy and share here use the file on display, as reported by the fragment.
                String logData = m_fragmentInterface.getDisplayLogData();
                m_acInterface.saveClipboard(Define.COPY_TEXT, logData);
                break;

            case R.id.share: // ログファイルの共有
                ArrayList<String> fileNames = new ArrayList<String>();
                fileNames.add(m_fragmentInterface.getDisplayLogFileName());
                launchShareApp(fileNames);
                break;

            default:
                break;
        }
        // Returns false for every id, including the ones handled above.
        return false;
    }

    /**
     * Even when the delete fails, the list is reloaded and the menu is shown only if files remain.
     */
    public void onClickLogDeleteBtn(String fileName) {
        if (! LogFileManager.deleteLogFile(fileName)) {
            m_fragmentInterface.showAlertDialog(AppModule.getStrings(R.string.log_list_error_delete));
        }

        ArrayList<Map<String, String>> logFileList = LogFileManager.getLogFileList(true);
        m_model.updateLogListAdapter(logFileList, false, false);
        m_fragmentInterface.switchMenuVisibility(/*isVisible*/logFileList != null && logFileList.size() != 0);
    }

    public void onClickLogDeleteBtn() {
        boolean isDeleteSuccess = true;
        // Every selected file is tried even after a failure, and one alert covers any number of
        // failures: with three selected and one failing, two are deleted and one alert is shown.
        for (String fileName : m_model.getLogListAdapter().getSelectFileNameList()) {
            if (! LogFileManager.deleteLogFile(fileName)) {
                isDeleteSuccess = false;

            }
        }
        if (! isDeleteSuccess) {
            m_fragmentInterface.showAlertDialog(AppModule.getStrings(R.string.log_list_error_delete));
        }

        ArrayList<Map<String, String>> logFileList = LogFileManager.getLogFileList(true);
        // With no files left the screen returns to normal mode with an empty list; otherwise it
        // stays in select mode with checkboxes shown.
        if (logFileList == null || logFileList.size() == 0) {
            // 通常モードに切り替え
            m_model.setModeSelect(false);
            m_model.getLogListAdapter().setSwipeEnable(true);
            m_model.updateLogListAdapter(new ArrayList<Map<String,String>>(), false, false);
            m_fragmentInterface.switchMode(false, false);
            m_fragmentInterface.switchMenuVisibility(false);
        } else {
            m_model.updateLogListAdapter(logFileList, true, false);
        }
    }


    public void onItemClick(int index, String fileName, boolean isSelect) {
        // In select mode a tap only flips that item's selection, passing the opposite of its
        // current state.
        if (m_model.isModeSelect()) {
            m_model.updateLogListAdapter(true, !isSelect, index);
            return;
        }
        // Marked as file view before reading, so a failed read switches back to the list and
        // reloads it.
        m_model.setDisplayLogList(false);

        String logFileData = LogFileManager.readLogFileData(fileName);
        if (logFileData == null) {
            m_model.setDisplayLogList(true);
            ArrayList<Map<String, String>> logFileList = LogFileManager.getLogFileList(true);
            m_model.updateLogListAdapter(logFileList, false, false);
            m_fragmentInterface.showAlertDialog(AppModule.getStrings(R.string.log_list_error_get_file));
            m_fragmentInterface.switchMenuVisibility(/*isVisible*/logFileList != null && logFileList.size() != 0);

        } else {
            m_fragmentInterface.switchDisplayLogFile(fileName, logFileData);
        }
    }

    public void onItemLongClick(int index, boolean isSelect) {
        if (m_model.isModeSelect()) {
            m_model.updateLogListAdapter(true, !isSelect, index);
            return;
        }

        // A long tap turns swipe off, clears all selections, then selects the pressed item; with
        // only one file the adapter reports all selected, so switchMode gets true.
        m_model.setModeSelect(true);
        m_model.getLogListAdapter().setSwipeEnable(false);

        m_model.updateLogListAdapter(true, false);
        m_model.updateLogListAdapter(true, true, index);
        m_fragmentInterface.switchMode(true, m_model.getLogListAdapter().isSelectAll());
    }

    public LogListFrag.LogListAdapter getLogListAdapter() {
        return m_model.getLogListAdapter();
    }

    public void setLogListAdapter(LogListFrag.LogListAdapter adapter) {
        m_model.setLogListAdapter(adapter);
    }


    // 選択ログの他アプリ共有処理
    private void launchShareApp(ArrayList<String> fileNames) {
        if (m_acInterface == null) {
            return;
        }
        // The intent carries the path list from LogFileManager as EXTRA_STREAM with type
        // text/plain; a false launch result shows the no-share-app alert.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, LogFileManager.getLogFilePathList(fileNames));
        intent.setType("text/plain");

        if (! m_acInterface.launchCollaborationApp(intent)) {
            m_fragmentInterface.showAlertDialog(AppModule.getStrings(R.string.log_list_no_share_app_msg));
        }
    }
}
