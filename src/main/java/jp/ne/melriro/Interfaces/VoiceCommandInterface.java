/*
 * Lets voice handling check command mode, receive command IDs with optional values, and show
 * toasts.
 */
package jp.ne.melriro.Interfaces;

public interface VoiceCommandInterface {
    boolean isVoiceCommandOn();
    void onReceiveVoiceCommand(final int id);
    void onReceiveVoiceCommand(final int id, final int value);
    void dispToast(String msg, int duration, int gravity);
}
