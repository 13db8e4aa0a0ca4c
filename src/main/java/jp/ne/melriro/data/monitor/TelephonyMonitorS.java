/*
 * Watches phone call state through the TelephonyCallback API and passes each state to the
 * TelephonyInterface given at construction. startListen registers this object on the app context's
 * main executor, so onCallStateChanged and the interface callback run on the main thread.
 * stopListen unregisters it, and term nulls the manager, interface and lock, so no other method
 * may run after it. A ReentrantLock is held from ringing until idle or off-hook, and during that
 * span setPhoneCall has no effect.
 */
package jp.ne.melriro.data.monitor;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;

import java.util.concurrent.locks.ReentrantLock;

import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.R;

/**
 * Android 12以降向け電話監視クラス
 */
@RequiresApi(api = Build.VERSION_CODES.S)
public class TelephonyMonitorS extends TelephonyCallback implements TelephonyCallback.CallStateListener, ITelephonyMonitor {

    private boolean m_isPhoneCall;
    private TelephonyManager m_tm;
    private TelephonyInterface m_telInterface;
    /**
     * Used only as a flag through isLocked, lock and unlock. It guards no block of code.
     */
    private ReentrantLock m_telLock;

    public TelephonyMonitorS(TelephonyInterface telInterface) {
        m_isPhoneCall = false;
        m_tm = (TelephonyManager)AppModule.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        m_telInterface = telInterface;
        m_telLock = new ReentrantLock();
    }

    @Override
    public void term() {
        m_tm = null;
        m_telInterface = null;
        m_isPhoneCall = false;
        m_telLock = null;
    }

    @Override
    public TelephonyManager getTelephonyManager() {
        return m_tm;
    }

    @Override
    public void startListen()  {
        // Uses the main executor, so callbacks are delivered on the main thread rather than the
        // caller's thread. Needs m_tm to be non-null, which fails after term().
        m_tm.registerTelephonyCallback(AppModule.getContext().getMainExecutor(), this);
        LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_start_call_status_monitor), false);
    }

    @Override
    public void stopListen() {
        // Unregisters the same object registered in startListen.
        m_tm.unregisterTelephonyCallback(this);
        LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_stop_call_status_monitor), false);
    }

    @Override
    public boolean isPhoneCall() {
        return m_isPhoneCall;
    }

    @Override
    public void setPhoneCall(boolean isCall) {
        // Changes the flag only while no ringing is in progress. For example, setPhoneCall(false)
        // during ringing leaves m_isPhoneCall true.
        if (!m_telLock.isLocked()) {
            m_isPhoneCall = isCall;
        }
    }

    @Override
    public void onCallStateChanged(int state) {
        // The callback supplies only the state, and all handling is in phoneCallEvent.
        phoneCallEvent(state);
    }

    /**
     * 状態異変時処理。
     * 通話状態を主体に取る。
     * @param event 電話発着時イベント
     */
    private void phoneCallEvent(int event) {
        LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_phone_call_event, event), false);
        switch (event) {
            case TelephonyManager.CALL_STATE_IDLE:              //通話なし（待ち受け状態）
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Idle and off-hook both release the lock but leave m_isPhoneCall unchanged. After
                // ringing it stays true until setPhoneCall(false).
                if (m_telLock.isLocked()) {
                    m_telLock.unlock();
                }
                m_telInterface.onChangedPhoneState(event);
                break;
            case TelephonyManager.CALL_STATE_RINGING://着信中
                // The lock is taken only if it is free. A second ringing event would otherwise
                // raise the hold count to 2, and the one unlock on idle would leave it held.
                if (!m_telLock.isLocked()) {
                    m_isPhoneCall = true;
                    m_telLock.lock();
                }
                m_telInterface.onChangedPhoneState(event);
                break;
            // Any other state is passed on without touching the flag or the lock.
            default:
                m_telInterface.onChangedPhoneState(event);
                break;
        }
    }
}
