/*
 * Broadcast receiver that keeps the CollaboAppStateListener passed to its package-private
 * constructor. Only classes in this package can create one.
 */
package jp.ne.melriro.data.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CollaboAppReceiver extends BroadcastReceiver {

    public interface CollaboAppStateListener {

    }

    private CollaboAppStateListener m_caStateListener;

    CollaboAppReceiver(CollaboAppStateListener l) {
        m_caStateListener = l;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }

}
