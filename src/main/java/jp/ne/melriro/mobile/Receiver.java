/*
 * Forwards device broadcasts to the MainActivity. A shutdown broadcast calls onDeviceShutDown. A
 * connectivity change is acted on only while the login info reports isEnter. On a connection
 * change, checkNetworkChanged gets a network label; on a loss, the disconnect is logged and
 * reEntry is called. On SDK Q and later the connection state comes from AppModule; on older
 * versions it is read from the active NetworkInfo.
 */
package jp.ne.melriro.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.presentation.controller.InfoAccessor;

/**
 * 端末状態通知発生時のレシーバ<br>
 * 端末状態通知発生時のレシーバを管理する。<br>
 */
public class Receiver extends BroadcastReceiver {

    /**
     * ネットワーク接続状態の変更通知のイベント
     */
    private static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Mainクラス
     */
    private MainActivity m_ma;

    /**
     * データの保存・更新・削除を行う
     */
    private InfoAccessor m_infoAccessor;

    /**
     * コンストラクタ
     *
     * @param ma Mainクラス
     * @param infoAccessor データの保存・更新・削除を行う
     */
    public Receiver(MainActivity ma, InfoAccessor infoAccessor) {
        // onReceive calls into both references without null checks, so the activity and accessor
        // passed here must be non-null.
        m_ma = ma;
        m_infoAccessor = infoAccessor;
    }


    /**
     * 端末状態通知の処理<br>
     * 端末状態通知が発生した際の処理。<br>
     *
     * @param context コンテキスト
     * @param intent イベント通知情報
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        //シャットダウン通知
        if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            // This check is separate from the connectivity check below and is not an else branch,
            // so an intent is tested against both actions.
            m_ma.onDeviceShutDown();
        }

        //ネットワーク接続状態の変更通知
        if (CONNECTIVITY_CHANGE.equals(intent.getAction()) && m_infoAccessor.getLoginInfo().isEnter()) {
            // The manager is consulted only in the pre-Q branch, where a null manager is handled
            // the same way as having no active network.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //バージョンが"10.0.0"以上
            if (LiveOn.isSupportSdk(Build.VERSION_CODES.Q)) {
                //ネットワーク接続状態
                if (AppModule.isConnectNetwork()) {
                    //ネットワークの切り替え
                    m_ma.checkNetworkChanged(AppModule.isWifiNetwork() ? "WIFI" : "mobile");
                } else {
                    //ネットワークの切断を検知しました
                    LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_disconnect_network_detected), false);
                    // A lost connection is logged first and then handed to reEntry; the same two
                    // steps run in the pre-Q branch below.
                    m_ma.reEntry();
                }
            } else {
                //アクティブネットワーク状態
                NetworkInfo networkInfo = null;
                if (connectivityManager != null) {
                    networkInfo = connectivityManager.getActiveNetworkInfo();
                }
                //ネットワーク接続状態がない場合
                if ((networkInfo == null)) {
                    //ネットワークの切断を検知しました
                    LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_disconnect_network_detected), false);
                    // A null active network means no connection, so the same disconnect log and
                    // reEntry run as in the Q-and-later branch.
                    m_ma.reEntry();
                } else {
                    //ネットワーク接続状態
                    if (networkInfo.isConnected()) {
                        //ネットワーク状態
                        String extraInfo = networkInfo.getExtraInfo();
                        // An empty or null extra info falls back to the "WIFI" or "mobile" label
                        // from AppModule; otherwise the extra info string itself is passed as the
                        // label. A NetworkInfo that exists but is not connected triggers nothing.
                        if (TextUtils.isEmpty(extraInfo)) {
                            //ネットワークの切り替え
                            m_ma.checkNetworkChanged(AppModule.isWifiNetwork() ? "WIFI" : "mobile");
                        } else {
                            //ネットワークの切り替え
                            m_ma.checkNetworkChanged(extraInfo);
                        }
                    }
                }
            }
        }
    }
}
