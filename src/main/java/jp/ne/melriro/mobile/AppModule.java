/*
 * Keeps the application instance in a static field at onCreate so static helpers can reach
 * resources, shared preferences, the FileProvider and system services; each helper reading
 * s_appContext needs onCreate to have run. Configuration changes are rebroadcast as an intent
 * carrying the new Configuration. The networking helpers build a TLS socket factory around the
 * platform's default trust store, read an HTTP proxy from system properties, and format the
 * display locale as a language tag. They also query the active network's capabilities.
 */
package jp.ne.melriro.mobile;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import jp.ne.melriro.core.LiveOn;

/**
 * アプリケーション全体のコンテキスト取得を担うクラスです.
 */
public class AppModule extends Application {
    /**
     * Null until onCreate, so any static helper called earlier fails.
     */
    private static Context s_appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        s_appContext = this;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Receivers registered for this action get the new Configuration in the CONFIGURATION
        // extra.
        Intent cnf = new Intent("ACTION_APP_CONF_CHANGE");
        cnf.putExtra("CONFIGURATION", newConfig);
        sendBroadcast(cnf);
    }

    /**
     * 引数に対応するbooleanリソース値を取得します.
     *
     * @param id リソースID値
     * @return リソースID値に対応するboolean
     */
    public static Boolean getBool(int id) {
        return s_appContext.getResources().getBoolean(id);
    }

    /**
     * 引数に対応する色コードリソース値を取得します.
     *
     * @param id リソースID値
     * @return リソースID値に対応する色コード
     */
    public static int getColorCode(int id) {
        // A null theme resolves the color without theme attributes.
        return s_appContext.getResources().getColor(id, null);
    }


    /**
     * 引数に対応する文字列リソース値を取得します.
     *
     * @param id リソースID値
     * @return リソースID値に対応するリソース文字列
     */
    public static String getStrings(int id) {
        return s_appContext.getResources().getString(id);
    }

    /**
     * 引数に対応する文字列リソース値を取得します.
     *
     * @param id   リソースID値
     * @param args 埋め込み用のパラメータ
     * @return リソースID値に対応するリソース文字列
     */
    public static String getStrings(int id, Object... args) {
        // args fill the resource's format placeholders as in String.format.
        return s_appContext.getResources().getString(id, args);
    }

    /**
     * 画面の表示方向を取得する
     *
     * @return 表示方向
     */
    public static int getOrientation() {
        return s_appContext.getResources().getConfiguration().orientation;
    }

    /**
     * 引数ファイルのURIを生成します.
     *
     * @param recPath 作成するURIのファイルパス
     * @return FileProviderのUri
     */
    public static Uri createUri(String recPath) {
        File f = new File(recPath);
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for the provider with this authority.
        return FileProvider.getUriForFile(
                s_appContext,
                getStrings(R.string.file_provider_authorities),
                f);
    }

    /**
     * 引数名Preferenceオブジェクトを取得します.
     *
     * @param prefName Preference名
     * @return SharedPreferencesオブジェクト
     */
    public static SharedPreferences getPref(String prefName) {
        return s_appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * 引数名Preferenceを更新します.
     *
     * @param prefName Preference更新するPreference名
     * @param key      引数Preference内の更新する項目キー
     * @param value    引数項目キーの更新値
     */
    public static void prefWriter(String prefName, String key, String value) {
        SharedPreferences prefs = s_appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A null value removes the key instead of storing null; apply writes to disk
        // asynchronously, while readers of the same preferences see the change at once.
        if (value != null) {
            editor.putString(key, value);
        } else {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * 引数名Preferenceの項目値を取得します.
     * キーに紐づく値が存在しない場合nullを返却します.
     *
     * @param prefName Preference名
     * @param key      引数Preference内の取得する項目キー
     * @return 引数項目キーの取得値
     */
    public static String prefReader(String prefName, String key) {
        SharedPreferences prefs = s_appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    /**
     * 証明書検証を行うオブジェクトを取得します.
     *
     * @return プラットフォーム既定の証明書検証を行うオブジェクト
     */
    static X509TrustManager getTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            factory.init((KeyStore) null);
            // Returns the first X509TrustManager found; algorithm or keystore failures and the
            // absence of one both end in IllegalStateException.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    /**
     * TLS通信を可能にするファクトリクラスを取得します.
     *
     * @return 証明書検証を行うファクトリクラス
     */
    static SSLSocketFactory getSocketFactory()
            throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; server certificates go through
        // the default trust manager.
        sslContext.init(null, new X509TrustManager[]{
                getTrustManager()
        }, new SecureRandom());
        return sslContext.getSocketFactory();
    }

    /**
     * ホスト名の検証を行うオブジェクトを取得します.
     *
     * @return 既定のホスト名検証を行うオブジェクト
     */
    static HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    /**
     * システムプロパティよりプロキシ設定情報を取得します.
     *
     * @return プロキシオブジェクト
     */
    static Proxy getProxy() {
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        // Both values must be non-empty, otherwise null is returned; a non-numeric port makes
        // parseInt throw NumberFormatException.
        if (!TextUtils.isEmpty(proxyHost) && !TextUtils.isEmpty(proxyPort)) {
            return new Proxy(Proxy.Type.HTTP,
                    new InetSocketAddress(proxyHost, Integer.parseInt(proxyPort)));
        } else {
            return null;
        }
    }

    /**
     * デバイスごとの言語環境コードを取得します.
     *
     * @return 言語環境コード
     */
    static String getAcceptLanguage() {
        String langCode = Locale.getDefault(Locale.Category.DISPLAY).getLanguage();
        String contCode = Locale.getDefault(Locale.Category.DISPLAY).getCountry();
        if (langCode != null && contCode != null) {
            // Example: a Japanese locale with country JP yields ja-JP, and a locale without a
            // country yields only ja.
            return TextUtils.isEmpty(contCode) ? langCode : langCode + "-" + contCode;
        } else {
            return null;
        }
    }

    /**
     * ネットワーク接続有りを判断します.
     *
     * @return ネットワーク接続有=true
     */
    static boolean isConnectNetwork() {
        // コンテキストはアプリケーションカスタムクラスのものを使う
        ConnectivityManager connectivityManager = (ConnectivityManager) s_appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Missing manager, active network or capabilities all give false; otherwise the result is
        // whether the network reports Internet capability.
        if (connectivityManager == null) {
            return false;
        }
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
        if (networkCapabilities != null) {
            return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        return false;
    }

    static boolean isWifiNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) s_appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
        if (networkCapabilities != null) {
            // Checks the transport only, so an active Wi-Fi network without Internet access still
            // returns true.
            return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        }
        return false;
    }

    /**
     * new char[n] holds n NUL characters, each replaced by an asterisk; abcd becomes four
     * asterisks and an empty input stays empty.
     */
    static String makeMaskStr(String input) {
        String masked = new String(new char[input.length()]);
        return masked.replace("\0", "*");
    }

    /**
     * アプリケーションコンテキストを取得する.
     *
     * @return アプリケーションコンテキスト
     */
    public static Context getContext() {
        return s_appContext;
    }

    /**
     * パッケージ情報を取得する.
     * このアプリケーションが対象となります.
     *
     * @return パッケージ情報
     * @throws PackageManager.NameNotFoundException 例外
     */
    public static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        // GET_META_DATA also fills the application's meta-data; a failed package lookup throws
        // NameNotFoundException.
        return s_appContext.getPackageManager().getPackageInfo(s_appContext.getPackageName(), PackageManager.GET_META_DATA);
    }

    /**
     * タブレットデバイスかチェックする.
     *
     * @return 結果
     */
    public static boolean isTablet() {
        // smallestScreenWidthDp does not change with orientation, so a 411dp phone is false in
        // both landscape and portrait.
        return s_appContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * ディスプレイサイズを取得する.
     *
     * @return 結果
     */
    public static Point getDisplaySize() {

        Point point = new Point();
        // On R and later the size is the bounds of the current window metrics; earlier versions
        // use the default display's getSize.
        if (LiveOn.isSupportSdk(Build.VERSION_CODES.R)) {
            Rect rect = ((WindowManager) s_appContext.getSystemService(Context.WINDOW_SERVICE)).getCurrentWindowMetrics().getBounds();
            point.set(rect.width(), rect.height());
        } else {
            ((WindowManager) s_appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
        }
        return point;
    }
}
