/*
 * Keeps the WebView's navigation in line with the shared-document state. A user holding the
 * operation right may navigate, and each new URL is stored with setDataLST and sent as "WEBESCORT"
 * unless a load is already flagged in progress. Users without the right can navigate only while
 * that loading flag is set. When a page finishes, the client clears the flag, marks the view as
 * loaded, and records the display density as the zoom. It also runs getImgSize() twice when the
 * view type is false. Main-frame errors and SSL errors are logged and clear the flag, and SSL
 * loads are cancelled.
 */
package jp.ne.melriro.mobile;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.presentation.controller.InfoAccessor;

public class CommonWebViewClient extends WebViewClient {
    private InfoAccessor m_infoAccessor;
    private MainActivity m_act;

    CommonWebViewClient(MainActivity act, InfoAccessor infoAccessor){
        super();
        m_infoAccessor = infoAccessor;
        m_act = act;
    }

    @Override
    //ページ遷移時
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Return true blocks the load and false lets it proceed. Example: without the right and
        // with the flag false, the result is true and the tap is blocked.
        if(m_infoAccessor == null) {
            return true;
        } else if (m_infoAccessor.getShareInfo().isOperationRight()) {
            // 発言権有りなら、遷移先を送信する
            if(!m_infoAccessor.getShareInfo().getWebLoadingIndication()) {
                m_infoAccessor.getShareInfo().setDataLST(true, "URL", request.getUrl().toString());
                m_act.sendDocShareData("WEBESCORT");
            }
            return false;
        }
        return !m_infoAccessor.getShareInfo().getWebLoadingIndication();
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        //ページ読み込み完了
        if(m_infoAccessor != null && m_act != null) {
            //  ＜シェア情報＞ページ読み込み中ステータス
            m_infoAccessor.getShareInfo().setWebLoadingIndication(false);
            //  ＜シェア情報＞ページ読み込み完了ステータス
            m_infoAccessor.getShareInfo().setViewLoadingComplete(true);

            //  ＜シェア情報＞ドキュメント表示倍率
            float density = m_act.getResources().getDisplayMetrics().density;
            // The zoom scale is the display density, for example 2.0 on a 2x screen.
            m_infoAccessor.getShareInfo().setViewZoomScale(density);

            m_act.dsCheckBtnState();

            //  ＜シェア情報＞文書表示方法が「リンク先表示(0)」の場合、「文書の解像度」を取得する
            if (m_infoAccessor.getShareInfo().getViewType() == false) {
                //Javascript でイメージタグから画像サイズを取得する
                view.loadUrl("javascript:getImgSize()");
                //Javascript でイメージタグから画像サイズを取得す(HTML読み込みを完了するためさらに１度画像のサイズを取得する。)
                m_act.runOnUiThread(() -> view.loadUrl("javascript:getImgSize()"));
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures are logged and clear the flag. Errors for sub-resources such as
        // images leave the state untouched.
        if (request.isForMainFrame()) {
            String format = AppModule.getStrings(R.string.log_fail_connect_web_server);
            String msg = String.format(format, request.getUrl().toString());
            LogFileManager.writeLogFile(0, msg, false);

            //  ＜シェア情報＋ページ読み込み中ステータス
            if (m_infoAccessor != null) {
                m_infoAccessor.getShareInfo().setWebLoadingIndication(false);
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        //  ＜SSL証明書エラーログメッセージ＞[SSL証明書に問題があります]ログの設定
        String str = AppModule.getStrings(R.string.log_ssl_certificate_problem);
        LogFileManager.writeLogFile(1, str, false);

        //  ＜シェア情報＋ページ読み込み中ステータス
        if (m_infoAccessor != null) {
            m_infoAccessor.getShareInfo().setWebLoadingIndication(false);
        }
        // The load is refused after logging, so the page never shows on a certificate error.
        handler.cancel();
    }
}
