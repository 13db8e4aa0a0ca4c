/*
 * Listens for RealWear speech-event broadcasts and turns each recognized spoken phrase into an
 * operation call on the VoiceCommandInterface given at construction. onReceive ignores any intent
 * whose action is not the speech event. It reads the command text extra, logs it, and compares it
 * with a chain of localized resource strings, some formatted with a level or sign argument. The
 * first equal phrase decides the call. Most phrases send a single operation code through
 * onReceiveOperation(int). Zoom level, exposure and white balance phrases send a string resource
 * ID as key plus a numeric setting through onReceiveOperation(int, int). A phrase that matches
 * nothing produces no call.
 */
package jp.ne.melriro.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.ne.melriro.Interfaces.VoiceCommandInterface;
import jp.ne.melriro.data.repository.LogFileManager;

//*****************************************************************************
// RealWear音声認識受信者
//*****************************************************************************
public class RWVoiceCommandReceiver extends BroadcastReceiver {

    //*****************************************************************************
    // 内部変数
    //*****************************************************************************
    private final VoiceCommandInterface m_interface;

    //*****************************************************************************
    // コンストラクタ
    //*****************************************************************************
    public RWVoiceCommandReceiver(Context context, VoiceCommandInterface facade) {
        // The Context argument is neither stored nor used; only the facade is kept. The field is
        // final and never checked, so the facade must be non-null before any matching command
        // arrives, or the forwarding call throws NullPointerException.
        m_interface = facade;   // 音声認識可能インターフェース設定
    }

    //*****************************************************************************
    // BroadcastReceiver
    //*****************************************************************************
    @Override
    public void onReceive(Context context, Intent intent) {
        // リアルウェアの取得アクション取得
        if (intent.getAction().equals("com.realwear.wearhf.intent.action.SPEECH_EVENT")) {

            // 取得した音声コマンドの取得
            final String textCommand = intent.getStringExtra("com.realwear.wearhf.intent.extra.COMMAND");
            // Logging happens before matching, so every speech event is written to the log at
            // level 2, including phrases that no branch recognizes. If the command extra is
            // missing, getStringExtra returns null and every equals comparison below returns
            // false, so nothing is forwarded.
            LogFileManager.writeLogFile(2,AppModule.getStrings(R.string.log_rw_vc_receive_vc,textCommand),false);

            // Matching is exact and case-sensitive through String.equals on the resource text as
            // resolved for the current locale, and it runs top to bottom. If two resources resolve
            // to the same text, only the earlier branch ever runs. The parameterised phrases map
            // spoken values to settings. Zoom levels 1 to 10 send 0, 10, 14, 16, 18, 19, 20, 21,
            // 22 and 23 under func_select_zoom. Exposure -2, -1, 0, +1 and +2 send 0, 2, 4, 6 and
            // 8 under func_select_exposure. White balance auto, incandescent, fluorescent,
            // daylight, cloudy and shade send 1, 2, 3, 5, 6 and 8.
            if (AppModule.getStrings(R.string.rw_vc_main_screen).equals(textCommand)) {
                // メイン画面表示
                onReceiveOperation(256);

            } else if (AppModule.getStrings(R.string.rw_vc_document_sharing).equals(textCommand)) {
                // 共有文書画面表示
                onReceiveOperation(257);

            } else if (AppModule.getStrings(R.string.rw_vc_text_box).equals(textCommand)) {
                // テキストボックス画面表示
                onReceiveOperation(258);

            } else if (AppModule.getStrings(R.string.rw_vc_message).equals(textCommand)) {
                // メッセージ画面表示
                onReceiveOperation(259);

            } else if (AppModule.getStrings(R.string.rw_vc_application_sharing).equals(textCommand)) {
                // アプリ共有画面表示
                onReceiveOperation(260);

            } else if (AppModule.getStrings(R.string.rw_vc_questionnaire).equals(textCommand)) {
                // アンケート画面表示
                onReceiveOperation(261);

            } else if (AppModule.getStrings(R.string.rw_vc_mic_on).equals(textCommand)) {
                // マイクON
                onReceiveOperation(272);

            } else if (AppModule.getStrings(R.string.rw_vc_mic_off).equals(textCommand)) {
                // マイクOFF
                onReceiveOperation(273);

            } else if (AppModule.getStrings(R.string.rw_vc_speaker_on).equals(textCommand)) {
                // スピーカーON
                onReceiveOperation(274);

            } else if (AppModule.getStrings(R.string.rw_vc_speaker_off).equals(textCommand)) {
                // スピーカーOFF
                onReceiveOperation(275);

            } else if (AppModule.getStrings(R.string.rw_vc_member_list).equals(textCommand)) {
                // メンバーリスト表示
                onReceiveOperation(269);

            } else if (AppModule.getStrings(R.string.rw_vc_settings).equals(textCommand)) {
                // 設定表示
                onReceiveOperation(262);

            } else if (AppModule.getStrings(R.string.rw_vc_exit).equals(textCommand)) {
                // 終了
                onReceiveOperation(276);

            } else if (AppModule.getStrings(R.string.rw_vc_before_page).equals(textCommand)) {
                // 前のページ
                onReceiveOperation(277);

            } else if (AppModule.getStrings(R.string.rw_vc_next_page).equals(textCommand)) {
                // 次のページ
                onReceiveOperation(278);

            } else if (AppModule.getStrings(R.string.rw_vc_before_file).equals(textCommand)) {
                // 前のファイル
                onReceiveOperation(279);

            } else if (AppModule.getStrings(R.string.rw_vc_next_file).equals(textCommand)) {
                // 次のファイル
                onReceiveOperation(280);

            } else if (AppModule.getStrings(R.string.rw_vc_start_speech).equals(textCommand)) {
                // 発言開始
                onReceiveOperation(281);

            } else if (AppModule.getStrings(R.string.rw_vc_speech_reservation).equals(textCommand)) {
                // 発言予約
                onReceiveOperation(288);

            } else if (AppModule.getStrings(R.string.rw_vc_speech_cancel).equals(textCommand)) {
                // 発言キャンセル
                onReceiveOperation(289);

            } else if (AppModule.getStrings(R.string.rw_vc_waiting_list).equals(textCommand)) {
                // 発言待ちリスト表示
                onReceiveOperation(271);

            } else if (AppModule.getStrings(R.string.rw_vc_speaker_list).equals(textCommand)) {
                // 発言者リスト表示
                onReceiveOperation(270);

            } else if (AppModule.getStrings(R.string.rw_vc_stop_speech).equals(textCommand)) {
                // 発言停止
                onReceiveOperation(282);

            } else if (AppModule.getStrings(R.string.rw_vc_expand_self_view).equals(textCommand)) {
                // 自画面拡大
                onReceiveOperation(285);

            } else if (AppModule.getStrings(R.string.rw_vc_contract_self_view).equals(textCommand)) {
                // 自画面縮小
                onReceiveOperation(286);

            } else if (AppModule.getStrings(R.string.rw_vc_zoom_in).equals(textCommand)) {
                // ズームイン
                onReceiveOperation(16);

            } else if (AppModule.getStrings(R.string.rw_vc_zoom_out).equals(textCommand)) {
                // ズームアウト
                onReceiveOperation(18);

            } else if (AppModule.getStrings(R.string.rw_vc_zoom_level, 1).equals(textCommand)) {
                // ズームレベル1
                onReceiveOperation(R.string.func_select_zoom, 0);

            } else if (AppModule.getStrings(R.string.rw_vc_zoom_level, 2).equals(textCommand)) {
                // ズームレベル2
                onReceiveOperation(R.string.func_select_zoom, 10);

            } else if (AppModule.getStrings(R.string.rw_vc_zoom_level, 3).equals(textCommand)) {
                // ズームレベル3
                onReceiveOperation(R.string.func_select_zoom, 14);

            } else if (AppModule.getStrings(R.string.rw_vc_zoom_level, 4).equals(textCommand)) {
                // ズームレベル4
                onReceiveOperation(R.string.func_select_zoom, 16);

            } else if (AppModule.getStrings(R.string.rw_vc_zoom_level, 5).equals(textCommand)) {
                // ズームレベル5
                onReceiveOperation(R.string.func_select_zoom, 18);

            } else if (AppModule.getStrings(R.string.rw_vc_zoom_level, 6).equals(textCommand)) {
                // ズームレベル6
                onReceiveOperation(R.string.func_select_zoom, 19);

            } else if (AppModule.getStrings(R.string.rw_vc_zoom_level, 7).equals(textCommand)) {
                // ズームレベル7
                onReceiveOperation(R.string.func_select_zoom, 20);

            } else if (AppModule.getStrings(R.string.rw_vc_zoom_level, 8).equals(textCommand)) {
                // ズームレベル8
                onReceiveOperation(R.string.func_select_zoom, 21);

            } else if (AppModule.getStrings(R.string.rw_vc_zoom_level, 9).equals(textCommand)) {
                // ズームレベル9
                onReceiveOperation(R.string.func_select_zoom, 22);

            } else if (AppModule.getStrings(R.string.rw_vc_zoom_level, 10).equals(textCommand)) {
                // ズームレベル10
                onReceiveOperation(R.string.func_select_zoom, 23);

            } else if (AppModule.getStrings(R.string.rw_vc_exposure_up).equals(textCommand)) {
                // 明るく
                onReceiveOperation(291);

            } else if (AppModule.getStrings(R.string.rw_vc_exposure_down).equals(textCommand)) {
                // 暗く
                onReceiveOperation(292);

            } else if (AppModule.getStrings(R.string.rw_vc_exposure_minus, "2").equals(textCommand)) {
                // 明るさ-2
                onReceiveOperation(R.string.func_select_exposure, 0);

            } else if (AppModule.getStrings(R.string.rw_vc_exposure_minus, "1").equals(textCommand)) {
                // 明るさ-1
                onReceiveOperation(R.string.func_select_exposure, 2);

            } else if (AppModule.getStrings(R.string.rw_vc_exposure, "0").equals(textCommand)) {
                // 明るさ0
                onReceiveOperation(R.string.func_select_exposure, 4);

            } else if (AppModule.getStrings(R.string.rw_vc_exposure, "1").equals(textCommand)) {
                // 明るさ+1
                onReceiveOperation(R.string.func_select_exposure, 6);

            } else if (AppModule.getStrings(R.string.rw_vc_exposure, "2").equals(textCommand)) {
                // 明るさ+2
                onReceiveOperation(R.string.func_select_exposure, 8);

            } else if (AppModule.getStrings(R.string.rw_vc_white_balance_auto).equals(textCommand)) {
                // ホワイトバランス自動
                onReceiveOperation(R.string.func_select_whitebalance, 1);

            } else if (AppModule.getStrings(R.string.rw_vc_white_balance_incandescent).equals(textCommand)) {
                // ホワイトバランス白熱灯
                onReceiveOperation(R.string.func_select_whitebalance, 2);

            } else if (AppModule.getStrings(R.string.rw_vc_white_balance_fluorescent).equals(textCommand)) {
                // ホワイトバランス蛍光灯
                onReceiveOperation(R.string.func_select_whitebalance, 3);

            } else if (AppModule.getStrings(R.string.rw_vc_white_balance_daylight).equals(textCommand)) {
                // ホワイトバランス日光
                onReceiveOperation(R.string.func_select_whitebalance, 5);

            } else if (AppModule.getStrings(R.string.rw_vc_white_balance_cloudy).equals(textCommand)) {
                // ホワイトバランス曇天
                onReceiveOperation(R.string.func_select_whitebalance, 6);

            } else if (AppModule.getStrings(R.string.rw_vc_white_balance_shade).equals(textCommand)) {
                // ホワイトバランス日陰
                onReceiveOperation(R.string.func_select_whitebalance, 8);

            } else if (AppModule.getStrings(R.string.rw_vc_volume_up).equals(textCommand)) {
                // ボリュームアップ
                onReceiveOperation(283);

            } else if (AppModule.getStrings(R.string.rw_vc_volume_down).equals(textCommand)) {
                // ボリュームダウン
                onReceiveOperation(284);

            } else if (AppModule.getStrings(R.string.rw_vc_light_on).equals(textCommand)) {
                // ライトオン
                onReceiveOperation(15);

            } else if (AppModule.getStrings(R.string.rw_vc_light_off).equals(textCommand)) {
                // ライトオフ
                onReceiveOperation(26);

            } else if (AppModule.getStrings(R.string.rw_vc_ok).equals(textCommand)) {
                // OK
                onReceiveOperation(43);

            } else if (AppModule.getStrings(R.string.rw_vc_close).equals(textCommand)) {
                // 閉じる
                onReceiveOperation(14);

            }
        }
    }

    //*****************************************************************************
    // 内部関数
    //*****************************************************************************
    private void onReceiveOperation(int key) {
        // The single-argument form forwards the bare operation code unchanged. It is used for
        // screen switches, mic and speaker toggles, paging, speech control, zoom and exposure
        // steps, volume, light, OK and close.
        m_interface.onReceiveVoiceCommand(key);
    }

    /**
     * The two-argument form is used only for the level phrases. Its key is a string resource ID
     * naming the setting group, and its value is the level chosen in onReceive.
     */
    private void onReceiveOperation(int key, int value)
    {
        // Both values pass through unchanged to the interface's two-argument method. The call is
        // made synchronously inside onReceive, so for a receiver registered without a Handler the
        // interface method also runs on the app's main thread.
        m_interface.onReceiveVoiceCommand(key,value);
    }
}
