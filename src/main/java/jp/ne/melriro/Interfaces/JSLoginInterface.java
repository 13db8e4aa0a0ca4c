/*
 * Exposes two script-callable methods that pass a room-entry request or a connection-settings
 * request to the listener supplied at construction. The room-entry request carries room, user,
 * server host and port, token, codec flag and certificate data.
 */
package jp.ne.melriro.Interfaces;

import android.webkit.JavascriptInterface;

public class JSLoginInterface {
    public static final String NAME = "JSLoginInterface";

    public interface LoginInterfaceListener {
        void onEnteringRoom(String roomId, int rType, String rName, String userId, String userPass, int isMode, int vResol, String host, int port, String token, int use_opus, String smcCertification);
        void onConnectionConfig();
    }
    /**
     * This listener is set only in the constructor and may be null.
     */
    private LoginInterfaceListener m_listener;

    public JSLoginInterface(final LoginInterfaceListener listener) {
        super();
        this.m_listener = listener;
    }

    /**
     * Returns true whether or not a listener is set, so the page cannot tell if the request
     * reached anyone. All twelve arguments pass through unchanged and in the same order.
     */
    @JavascriptInterface
    public boolean EnteringRoom(String roomId, int rType, String rName, String userId, String userPass, int isMode, int vResol, String host, int port, String token, int use_opus, String smcCertification) {

        if (this.m_listener != null) {
            this.m_listener.onEnteringRoom(roomId, rType, rName, userId, userPass, isMode, vResol, host, port, token, use_opus, smcCertification);
        }
        return true;
    }

    @JavascriptInterface
    public boolean ConnectionConfig() {
        if (this.m_listener != null) {
            this.m_listener.onConnectionConfig();
        }
        return true;
    }
}
