/*
 * Runs the connection-settings screen, where the user picks one of three services and, for the
 * intra-server choice, types or picks a URL before pressing OK. The choice and URL live in
 * ConnectionSetModel, FragmentInterface redraws the field and cell highlight, and the choice and
 * typed URL survive recreation through the Bundle. OK checks the URL, then the network, then
 * starts an asynchronous keyword check; only its success saves the URL, hands it to the activity
 * and switches to screen type 102.
 */
package jp.ne.melriro.presentation.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import jp.ne.melriro.domain.model.ConnectionSetModel;
import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.R;
import jp.ne.melriro.presentation.fragment.ConnectionSetFrag;

public class ConnectionSetController extends BaseFragmentController<ConnectionSetModel> {
    private static final String TAG = ConnectionSetController.class.getSimpleName();

    /**
     * KEY_EDIT_URL is written only while the intra server is selected, so onCreate reads it back
     * only in that case.
     */
    private static final String KEY_SELECT_SERVICE = "selectService";
    private static final String KEY_EDIT_URL = "editUrl";

    private FragmentInterface m_fragmentInterface;

    public interface FragmentInterface {
        void showProgressBar();
        void hideProgressBar();
        void showErrorDialog(String message);
        void switchSelectService(int service);
        void updateTextUrl(String strUrl);
        void showUrlListDialog(ConnectionSetFrag.UrlListAdapter adapter);
        void showDeleteUrlDialog(int index);
    }

    /**
     * The model is created here, so m_model stays non-null from construction until
     * BaseFragmentController.onDestroy.
     */
    public ConnectionSetController(FragmentInterface fragmentInterface) {
        m_model = new ConnectionSetModel();
        m_fragmentInterface = fragmentInterface;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Landscape is unlocked on entry; a successful keyword check later sets the lock from its
        // result.
        if (m_acInterface != null) {
            m_acInterface.setScreenLandscapeLock(false);
        }

        // Stored preferences load first so a saved instance state below overrides them: stored
        // service 0 with a bundle holding 2 ends with service 2 and the bundle's URL.
        m_model.loadPrefInfo();

        if (savedInstanceState != null) {
            // Bundle.getInt returns 0 when the key is absent, which selects service 0.
            m_model.setSelectService(savedInstanceState.getInt(KEY_SELECT_SERVICE));
            if (m_model.isSelectIntra()) {
                m_model.setInputUrl(savedInstanceState.getString(KEY_EDIT_URL));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreate, so the field and highlight show the restored choice rather than the
        // stored one.
        m_fragmentInterface.updateTextUrl(m_model.getServerUrl());
        m_fragmentInterface.switchSelectService(m_model.getSelectService());
    }

    @Override
    public void onDestroy() {
        // The model must be reset before super.onDestroy, which sets m_model to null.
        m_model.reset();
        m_fragmentInterface = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Paired with onPause, which passes true; the two calls bracket the time the screen is
        // resumed.
        if (m_acInterface != null) {
            m_acInterface.changeKeyBoardState(false);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (m_acInterface != null) {
            m_acInterface.changeKeyBoardState(true);
        }
        super.onPause();
    }

    @Override
    public Bundle onSaveInstanceState(Bundle outState) {
        // The saved URL is what the model holds, so text still in the edit field that
        // onHideKeyBoard has not copied into the model is not kept.
        outState.putInt(KEY_SELECT_SERVICE, m_model.getSelectService());
        if (m_model.isSelectIntra()) {
            outState.putString(KEY_EDIT_URL, m_model.getServerUrl());
        }
        return outState;
    }

    public void setUrlListAdapter(ConnectionSetFrag.UrlListAdapter adapter) {
        m_model.setUrlListAdapter(adapter);
    }

    // ボタンのクリック処理を振り分ける
    public void onClick(String viewName) {
        // The three cells map to service positions 0, 1 and 2; clear empties both the model and
        // the field.
        switch (viewName) {
            case "cell_asp":    // liveonサービスセルのクリック
                onSelectService(0);
                break;

            case "cell_entry":  // リクエストページセルのクリック
                onSelectService(1);
                break;

            case "cell_intra":  // イントラサーバーセルのクリック
                onSelectService(2);
                break;

            case "clear":   // URL入力クリアボタン
                m_model.setInputUrl("");
                m_fragmentInterface.updateTextUrl("");
                break;
            case "list":    // URL履歴リストボタン
                m_fragmentInterface.showUrlListDialog(m_model.getUrlListAdapter());
                break;
            case "set":     // 接続セット設定ボタン
                if (m_acInterface != null) {
                    // Opens popup screen type 114, the same type the log screens return to with
                    // switchPopupScreen.
                    m_acInterface.showPopupWindow(114, true);
                }
                break;
            case "ok":      // 接続セットOKボタン
                onClickOKBtn();
                break;
            default:
                break;
        }
    }

    // URL履歴リストからアイテムが選択された時の処理
    public void onSelectUrl(String url) {
        m_model.setInputUrl(url);
        m_fragmentInterface.updateTextUrl(url);
    }

    // URL履歴リストのURL削除ボタンクリック時の処理
    public void onClickUrlDeleteBtn(int position) {
        m_model.deleteUrl(position);
    }

    // URL入力時の処理
    public void onHideKeyBoard(EditText inputTarget) {
        // Typed text reaches the model only for the intra choice; for other choices it is dropped,
        // but the keyboard is still hidden.
        if (m_model.isSelectIntra()) {
            m_model.setInputUrl(inputTarget.getText().toString());
        }

        if (m_acInterface != null) {
            m_acInterface.hideKeyBoard(inputTarget);
        }
    }

    // セルが選択された時の処理
    private void onSelectService(int position) {
        // Tapping the cell already selected does nothing, so the shown URL is not overwritten.
        if (m_model.getSelectService() == position) {
            return;
        }

        m_model.setSelectService(position);
        m_fragmentInterface.updateTextUrl(m_model.getServerUrl());
        m_fragmentInterface.switchSelectService(position);
    }

    // OKボタンクリック時の処理
    private void onClickOKBtn() {
        // Without an activity link nothing happens, not even the progress bar.
        if (m_acInterface == null) {
            return;
        }
        m_fragmentInterface.showProgressBar();  // プログレスバー表示


        // イントラサーバーが選択されている時
        if (m_model.isSelectIntra()) {
            // 入力されたURLが空の場合
            if (m_model.isEmptyUrl()) {
                m_fragmentInterface.showErrorDialog(AppModule.getStrings(R.string.not_entered_url));
                return;
            }

            // 正常にURL登録された場合
            if (m_model.isInputUrl()) {
                // On a valid URL the field is refreshed from the model's server URL before the
                // network check.
                m_fragmentInterface.updateTextUrl(m_model.getServerUrl());
            } else {
                // URLが不正だった場合
                m_fragmentInterface.showErrorDialog(AppModule.getStrings(R.string.connect_invalid_url));
                return;
            }
        }

        // ネットワーク接続判定
        if (!m_acInterface.isConnectingNetwork()) {
            m_fragmentInterface.showErrorDialog(AppModule.getStrings(R.string.web_server_connection_error));
            return;
        }

        // The callback may run after the screen is gone, so onSuccess re-checks m_acInterface and
        // onError re-checks m_fragmentInterface, both of which onDestroy clears; on success the
        // URL is saved before it is passed on and the screen switches.
        m_model.checkKeyword(new ConnectionSetModel.KeywordCheckCallBack() {
            @Override
            public void onSuccess(boolean isLock) {
                if (m_acInterface != null) {
                    m_acInterface.setScreenLandscapeLock(isLock);
                    m_model.saveUrl();
                    m_fragmentInterface.hideProgressBar();
                    m_acInterface.setUrl(m_model.getServerUrl());

                    m_acInterface.switchScreen(102);
                }
            }

            @Override
            public void onError(String message) {
                if (m_fragmentInterface != null) {
                    m_fragmentInterface.showErrorDialog(message);
                }
            }
        });

    }
}
