/*
 * Logs changes in device thermal status and passes the serious levels to one
 * ThermalStatusListener. addThermalStatusListener stores the listener and registers this object
 * with PowerManager. PowerManager then calls onThermalStatusChanged, which picks a localized text
 * for the status, tells the listener about status 3 and above, and writes one log line.
 * removeThermalStatusListener unregisters this object and clears the listener, so it should be
 * paired with an earlier add.
 */
package jp.ne.melriro.data.monitor;

import android.content.Context;
import android.os.PowerManager;

import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.R;

public class DeviceMonitor implements PowerManager.OnThermalStatusChangedListener {

    private static final String TAG = DeviceMonitor.class.getSimpleName();

    /**
     * Only one listener is kept at a time, and a second add call replaces the first.
     */
    private ThermalStatusListener m_thermalStateListener;

    public DeviceMonitor() {
        m_thermalStateListener = null;
    }

    public void addThermalStatusListener(Context context, ThermalStatusListener thermalStateListener) {
        m_thermalStateListener = thermalStateListener;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // If PowerManager is unavailable, the listener is still stored but no status callbacks
        // arrive.
        if (powerManager != null) {
            powerManager.addThermalStatusListener(this);
        }
    }

    public void removeThermalStatusListener(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            powerManager.removeThermalStatusListener(this);
        }
        // Cleared even when PowerManager could not be obtained for unregistering.
        m_thermalStateListener = null;
    }

    @Override
    public void onThermalStatusChanged(int status) {
        String stateText = null;
        // The cases follow PowerManager's thermal status values from 0 (none) up to 6 (shutdown).
        // Statuses 0 to 2 are only logged, while 3 to 6 also call one listener method each.
        switch(status) {
            case 0://緩和
                stateText = AppModule.getStrings(R.string.log_device_thermal_state_none);
                break;

            case 1://軽度
                stateText = AppModule.getStrings(R.string.log_device_thermal_state_light);
                break;

            case 2://中程度
                stateText = AppModule.getStrings(R.string.log_device_thermal_state_moderate);
                break;

            case 3://深刻
                stateText = AppModule.getStrings(R.string.log_device_thermal_state_severe);
                if (m_thermalStateListener != null) {
                    m_thermalStateListener.onThermalStateSevere();
                }
                break;

            case 4://危険
                stateText = AppModule.getStrings(R.string.log_device_thermal_state_critical);
                if (m_thermalStateListener != null) {
                    m_thermalStateListener.onThermalStateCritical();
                }
                break;

            case 5://緊急
                stateText = AppModule.getStrings(R.string.log_device_thermal_state_emergency);
                if (m_thermalStateListener != null) {
                    m_thermalStateListener.onThermalStateEmergency();
                }
                break;

            case 6://シャットダウン
                stateText = AppModule.getStrings(R.string.log_device_thermal_state_shutdown);
                if (m_thermalStateListener != null) {
                    m_thermalStateListener.onThermalStateShutdown();
                }
                break;
        }

        // A status outside 0 to 6 leaves stateText null, so it writes no log line and calls no
        // listener.
        if (stateText != null) {
            //ログ出力
            LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_device_thermal_state, stateText), false);
        }
    }

    /**
     * Has one method for each status from 3 to 6. A single status change calls at most one of
     * them, and changes to 0, 1 or 2 call none.
     */
    public interface ThermalStatusListener {
        void onThermalStateSevere();
        void onThermalStateCritical();
        void onThermalStateEmergency();
        void onThermalStateShutdown();
    }

}
