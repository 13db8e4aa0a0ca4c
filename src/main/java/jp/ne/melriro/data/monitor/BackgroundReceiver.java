/*
 * Forwards chosen broadcasts to the one BackgroundListener given to the constructor. The custom
 * "ACTION_APP_CONF_CHANGE" action passes on a Configuration read from the "CONFIGURATION" extra.
 * The system shutdown action calls onDeviceShutDown, and onReceive drops every other action.
 */
package jp.ne.melriro.data.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

public class BackgroundReceiver extends BroadcastReceiver {

    public interface BackgroundListener {
        public void onConfigurationChangeBG(Configuration conf);
        public void onScreenOff();
        public void onDeviceShutDown();
    }

    private BackgroundListener m_listener;

    public BackgroundReceiver(BackgroundListener listener) {
        m_listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the listener is null, or the intent carries no action, the broadcast is ignored
        // before the switch runs.
        if (m_listener != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "ACTION_APP_CONF_CHANGE":
                    // If the extra is missing, getParcelableExtra returns null, and that null goes
                    // to the listener without a check.
                    Configuration conf = intent.getParcelableExtra("CONFIGURATION");
                    m_listener.onConfigurationChangeBG(conf);
                    break;

                case Intent.ACTION_SHUTDOWN:
                    m_listener.onDeviceShutDown();
                    break;

                default:
                    break;
            }
        }
    }
}
