/*
 * Routes the buttons of the detail-settings popup: two switch the popup to screen types 115 and
 * 116, back hides the popup with animation, and any other name or a missing activity link does
 * nothing.
 */
package jp.ne.melriro.presentation.controller;

public class DetailSetController extends BaseFragmentController {
    private static final String TAG = DetailSetController.class.getSimpleName();

    public void onClickBtn(String viewName) {
        if (m_acInterface == null) {
            return;
        }
        switch (viewName) {
            case "log_set":     // ログ設定ボタン
                m_acInterface.switchPopupScreen(115);
                break;

            case "log_list":    // ログ一覧ボタン
                m_acInterface.switchPopupScreen(116);
                break;

            case "back":        // 戻るボタン
                m_acInterface.hidePopupWindow(true);
                break;
            default:
                break;
        }
    }
}
