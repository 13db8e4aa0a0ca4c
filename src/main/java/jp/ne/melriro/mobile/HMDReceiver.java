/*
 * Handles two head-mounted display broadcasts. A dominant-eye change stores the new setting in
 * m_hmdEyeSetting. A speech indication carries a short command that is split by mask: operation
 * codes go straight to the voice command interface, while control codes reporting voice commands
 * on or off are checked against the interface's state, and a failure toast is shown and logged
 * when the two disagree.
 */
package jp.ne.melriro.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.ne.melriro.Interfaces.VoiceCommandInterface;
import jp.ne.melriro.data.repository.LogFileManager;

public class HMDReceiver extends BroadcastReceiver{
    private VoiceCommandInterface m_interface;
    private Context m_context;
    /**
     * Package-visible last eye setting; it is 0 until a broadcast arrives and also when a
     * broadcast lacks the extra.
     */
    int m_hmdEyeSetting = 0;

    //制御コードか操作コードかを判定するマスク
    private static final int CONTROL_MASK = 0x8c00;
    //操作コードを取り出すマスク
    private static final int OPERATION_MASK = 0x3ff;
    //制御コードを取り出すマスク
    private static final int INDICATION_MASK = 0x7fff;

    //Speech Intent
    private static final String ACTION_INDICATION_SPEECH = "com.fujitsu.wearable.actionoperate.INDICATION";
    private static final String EXTRA_INDICATION_COMMAND = "Command";

    //Dominant Eye Intent
    private static final String ACTION_CHANGE_DOMINANT_EYE = "com.fujitsu.wearable.hmd.dominanteyesetting.CHANGE_DOMINANT_EYE";
    private static final String EYE_SETTING = "eyeSetting";

    //Control Command
    private static final int CMD_VOICE_COMMAND_ON = 10241;
    private static final int CMD_VOICE_COMMAND_OFF = 10257;

    public interface HMDInterface{
        void dispToast(String cmd, int dispFlg, int orientationFlg);
        void receiveHMDVoiceCommand(int state);
    }

    public HMDReceiver(Context context, VoiceCommandInterface hmdInterface){
        m_context = context;
        m_interface = hmdInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if(!ACTION_INDICATION_SPEECH.equals(intent.getAction()) && !ACTION_CHANGE_DOMINANT_EYE.equals(intent.getAction())) {
            return;
        }

        if (ACTION_CHANGE_DOMINANT_EYE.equals(intent.getAction())){
            m_hmdEyeSetting = intent.getIntExtra(EYE_SETTING,0);
        }else if (ACTION_INDICATION_SPEECH.equals(intent.getAction())){
            // A missing extra reads as 0, which has no control bit and goes through as operation
            // code 0; any bit of CONTROL_MASK makes it a control code. The short is sign-extended
            // when masked, so OPERATION_MASK keeps its low 10 bits and INDICATION_MASK its low 15,
            // dropping the sign bit.
            short command = intent.getShortExtra(EXTRA_INDICATION_COMMAND, (short) 0);
            //操作コード or 制御コードどっちか判断
            if ((CONTROL_MASK & command)==0) {
                //操作コード処理
                onReceiveOperation(command & OPERATION_MASK);
            }else{
                onReceiveControl(command & INDICATION_MASK);
            }
        }
    }

    /**
     * A start report while voice commands are still off, or a stop report while they are still on,
     * shows the matching failure toast and writes the matching log line; any other code is
     * ignored.
     */
    private void onReceiveControl(int command) {
        switch(command){
            case CMD_VOICE_COMMAND_ON:
                if(m_interface.isVoiceCommandOn()) {
                    break;
                }
                m_interface.dispToast(m_context.getString(R.string.hmd_voice_command_err_failed_start),1, 0);
                LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_hmd_voice_cmd_err_failed_start), false);
                break;
            case CMD_VOICE_COMMAND_OFF:
                if(m_interface.isVoiceCommandOn()) {
                    m_interface.dispToast(m_context.getString(R.string.hmd_voice_command_err_failed_stop),1, 0);
                    LogFileManager.writeLogFile(0, AppModule.getStrings(R.string.log_hmd_voice_cmd_err_failed_stop), false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passes the masked operation code on unchanged.
     */
    private void onReceiveOperation(int command) {
        m_interface.onReceiveVoiceCommand(command);
    }
}
