/*
 * Shared contract for the call-state monitors. Callers can start and stop listening, read or set
 * the in-call flag, reach the TelephonyManager, release everything with term, and get each
 * call-state change through TelephonyInterface.
 */
package jp.ne.melriro.data.monitor;

import android.telephony.TelephonyManager;

public interface ITelephonyMonitor {

    public interface TelephonyInterface {
        public void onChangedPhoneState(int state);
    }

    public void term();
    public TelephonyManager getTelephonyManager();
    public void startListen() throws SecurityException;
    public void stopListen();
    public boolean isPhoneCall();
    public void setPhoneCall(boolean isCall);
}
