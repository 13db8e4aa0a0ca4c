/*
 * Bridges page script to Java: the two @JavascriptInterface methods forward a reported image
 * width, or an image-load failure, to the listener given at construction, and NAME holds the
 * bridge name.
 */
package jp.ne.melriro.Interfaces;

import android.webkit.JavascriptInterface;

public class JSDocShareInterface {
    public static final String NAME = "JSDocShareInterface";

    public interface DocShareJSListener {
        void onDocShareImgWidth(int width);
        void onImgLoadError();
    }
    /**
     * This listener may be null; each bridge method then does nothing, so the page's call is
     * dropped without error.
     */
    private DocShareJSListener m_listener;

    public JSDocShareInterface(final DocShareJSListener listener) {
        super();
        this.m_listener = listener;
    }

    @JavascriptInterface
    public void setDocShareImgWidth(int width) {
        if (this.m_listener != null) {
            this.m_listener.onDocShareImgWidth(width);
        }
    }

    @JavascriptInterface
    public void imgLoadError() {
        if (this.m_listener != null) {
            this.m_listener.onImgLoadError();
        }
    }
}
