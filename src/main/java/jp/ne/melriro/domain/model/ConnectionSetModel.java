/*
 * Keeps the connection-settings state: the selected service mode (0, 1 or 2, where only 2 uses a
 * typed URL), the typed URL and a most-recent-first history of typed URLs. loadPrefInfo fills this
 * state from the "URL" preferences. saveUrl writes it back, and deleteUrl removes one history
 * entry from the adapter, the preferences and memory together, so setUrlListAdapter must run
 * before either of them. checkKeyword fetches the chosen server URL on a background thread and
 * reports the result to a callback on the main thread.
 */
package jp.ne.melriro.domain.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.HttpClient;
import jp.ne.melriro.mobile.R;
import jp.ne.melriro.presentation.fragment.ConnectionSetFrag;

/**
 * 接続設定画面の Model(domain層)
 */
public class ConnectionSetModel extends BaseFragmentModel {
    private static final String TAG = "ConnectionSetModel";

    private String m_inputUrl = "";

    private int m_selectService = 0; // 0:preset, 1:authenticate, 2:intra

    private ConnectionSetFrag.UrlListAdapter m_ula = null;

    /**
     * Mirrors the preference keys "0", "1", ... in the same order; index 0 is the most recently
     * saved URL, and "UrlIndex" stores the position of the URL in use.
     */
    private ArrayList<String> m_urlList = new ArrayList<String>();

    /**
     * ストレージからserver url key名前を取得
     */
    public void loadPrefInfo() {
        String useSvc = AppModule.prefReader("URL", "UseService");
        // 前バージョンのboolean続きをする
        if (useSvc == null) {
            m_selectService = 0;
        } else if ("true".equals(useSvc) || "false".equals(useSvc)) {
            boolean isRegisted = Boolean.parseBoolean(useSvc);
            if (isRegisted) {
                m_selectService = 0;
            } else {
                m_selectService = 2;
            }
        } else {
            m_selectService = Integer.parseInt(useSvc);
        }

        // 保存しているurl list
        int i = 0;
        // Reads consecutive keys from "0" upward and stops at the first missing one, so a gap
        // hides every later entry.
        while (true) {
            if (AppModule.prefReader("URL", Integer.toString(i)) == null) {
                break;
            }
            m_urlList.add(AppModule.prefReader("URL", Integer.toString(i)));
            i++;
        }

        // urlを保存する場合、
        if (isSelectIntra() && m_urlList.size() != 0) {
            String effectUrl = AppModule.prefReader("URL", "UrlIndex");
            if (effectUrl != null) {
                // The typed URL is restored from the history at the saved UrlIndex, and only in
                // mode 2.
                m_inputUrl = m_urlList.get(Integer.parseInt(effectUrl));
            }
        }
    }

    public void setSelectService(int index) {
        m_selectService = index;
    }

    public int getSelectService() {
        return m_selectService;
    }

    public boolean isSelectIntra() {
        return m_selectService == 2;
    }

    public void setInputUrl(String inputUrl) {
        // Ignored unless mode 2 is selected, so a typed URL never replaces the fixed URLs of modes
        // 0 and 1.
        if (isSelectIntra()) {
            m_inputUrl = inputUrl;
        }
    }

    public String getServerUrl() {
        // Modes 0 and 1 return fixed string resources; any other mode returns the typed URL.
        if (m_selectService == 0) {
            return AppModule.getStrings(R.string.url_set_preset_url);
        } else if (m_selectService == 1) {
            return AppModule.getStrings(R.string.url_set_entry_url);
        }
        return m_inputUrl;
    }

    public boolean isEmptyUrl() {
        return TextUtils.isEmpty(m_inputUrl);
    }

    public boolean isInputUrl() {
        addHttpProtocol();
        return m_inputUrl.matches("(https?://[-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]+)");
    }

    public void saveUrl() {
        // A typed URL identical to one of the fixed URLs is saved as that mode, not as a history
        // entry.
        if (isSelectIntra() && AppModule.getStrings(R.string.url_set_preset_url).equals(m_inputUrl)) {
            m_selectService = 0;
        } else if (isSelectIntra() && AppModule.getStrings(R.string.url_set_entry_url).equals(m_inputUrl)) {
            m_selectService = 1;
        }
        AppModule.prefWriter("URL", "UseService", String.valueOf(m_selectService));

        // 直接接続の場合はリストに記録しない
        if (m_selectService == 0 || m_selectService == 1) {
            // In modes 0 and 1 the history is only trimmed to at most five entries; nothing is
            // added and UrlIndex is left as it is.
            while (5 < m_urlList.size()) {
                deleteUrl(m_urlList.size() - 1);
            }
            return;
        }

        // m_inputUrl保存(index = 0)
        // Url重複チェック(既設の場合、一旦削除して、リストの先頭に上がる)
        if (m_urlList.contains(m_inputUrl)) {
            // Re-saving an existing URL moves it to the front: with [a,b,c,d,e], saving b gives
            // [a,c,d,e] and then [b,a,c,d,e].
            deleteUrl(m_urlList.indexOf(m_inputUrl));
        }
        // 前_urlListのリストは何度も保存のせいで、電話本体保存からリスト情報が読み取たので、不可能情報もある。
        // 一度、それを削除する必要があります.
        while (5 <= m_urlList.size()) {
            // Trimming to four before the insert keeps the history at five or fewer entries;
            // saving a new f into [a,b,c,d,e] drops e and yields [f,a,b,c,d].
            deleteUrl(m_urlList.size() - 1);
        }

        // urlItemをchache
        m_urlList.add(0, m_inputUrl);
        // 現在使用のurl index
        AppModule.prefWriter("URL", "UrlIndex", "0");

        // url(すべて)
        for (int j = 0; j < m_urlList.size(); j++) {
            // Rewrites every key from 0 upward so the stored order matches the list after the
            // insert shifted all entries by one.
            AppModule.prefWriter("URL", String.valueOf(j), m_urlList.get(j));
        }
    }

    /**
     * Removes the entry at position from the adapter, the stored keys and the list, then keeps
     * UrlIndex pointing at the same URL. It needs an adapter already set and a position inside the
     * list.
     */
    public void deleteUrl(int position) {
        // uiから削除する
        m_ula.remove(m_urlList.get(position));
        m_ula.notifyDataSetChanged();

        // Android電話本体内容から削除する
        for (int i = position; i <= m_urlList.size(); i++) {
            // Shifts stored entries down by one key: key i receives the value of key i+1, starting
            // at the removed position.
            AppModule.prefWriter("URL", String.valueOf(i), AppModule.prefReader("URL", String.valueOf(i + 1)));
        }

        m_urlList.remove(position);
        if (AppModule.prefReader("URL", "UrlIndex") == null) {
            return;
        }

        int effectUrl = Integer.parseInt(AppModule.prefReader("URL", "UrlIndex"));
        // Deleting the entry in use clears UrlIndex, and deleting an earlier one shifts it down
        // (UrlIndex 3 with position 1 gives 2); deleting a later one leaves it unchanged.
        if (position == effectUrl) {
            AppModule.prefWriter("URL", "UrlIndex", null);
        } else if (position < effectUrl) {
            --effectUrl;
            AppModule.prefWriter("URL", "UrlIndex", String.valueOf(effectUrl));
        }
    }

    public void setUrlListAdapter(ConnectionSetFrag.UrlListAdapter ula) {
        m_ula = ula;
        // Fills the adapter with the history loaded so far, so it shows the stored URLs only if
        // loadPrefInfo ran first.
        m_ula.addAll(m_urlList);
    }

    public ConnectionSetFrag.UrlListAdapter getUrlListAdapter() {
        return m_ula;
    }

    public void checkKeyword(KeywordCheckCallBack listener) {
        final HttpClient client = new HttpClient();
        new Thread(() -> {
            String inputUrl = m_inputUrl;
            // The URL is chosen from the mode the same way getServerUrl does, but inside the
            // worker thread.
            if (m_selectService == 0) {
                inputUrl = AppModule.getStrings(R.string.url_set_preset_url);
            } else if (m_selectService == 1) {
                inputUrl = AppModule.getStrings(R.string.url_set_entry_url);
            }
            byte[] response = client.getByteArray(inputUrl);

            Handler mainThread = new Handler(Looper.getMainLooper());
            // Results are posted to the main looper so the callback runs on the UI thread.
            mainThread.post(() -> {
                if (response == null) {
                    listener.onError(AppModule.getStrings(R.string.web_server_connection_error));
                } else {
                    String responseStr = new String(response);
                    // 「error:xxxxx」と返される場合
                    if (responseStr.startsWith("error:")) {
                        // The text after the first colon is shown in parentheses, e.g.
                        // "error:timeout" appends "(timeout)" to the message.
                        String errorStr = responseStr.substring(responseStr.indexOf(":") + 1);
                        listener.onError(AppModule.getStrings(R.string.web_err_failed_connect_login) + "\n(" + errorStr + ")");
                        return;
                    }

                    // Success requires the fixed marker string; the flag passed is true when the
                    // response lacks MODE_SMARTPHONE_DISPLAY_ROTATABLE.
                    if (responseStr.contains("LIVEONVISUALCOMMUNICATIONSYSTEMCOPYRIGHT2004JAPANMEDIASYSTEMSCORP")) {
                        listener.onSuccess(!responseStr.contains("MODE_SMARTPHONE_DISPLAY_ROTATABLE"));
                    } else {
                        listener.onError(AppModule.getStrings(R.string.web_err_failed_connect_login));
                    }
                }
            });
        }).start();
    }

    public void reset() {
        // Empties the adapter before dropping the references to it, to the list and to the typed
        // URL.
        m_urlList.clear();
        m_ula.clear();
        m_inputUrl = null;
        m_urlList = null;
        m_ula = null;
    }

    /**
     * 输入的Url的头部自动补充
     */
    private void addHttpProtocol() {
        m_inputUrl = m_inputUrl.replaceAll("　", "");
        m_inputUrl = m_inputUrl.replaceAll(" ", "");

        if (!m_inputUrl.startsWith("http://") && !m_inputUrl.startsWith("https://")) {
            m_inputUrl = "http://" + m_inputUrl;
        }
    }

    /**
     * keywordチェックのコールバックインターフェース
     */
    public interface KeywordCheckCallBack {
        void onError(String message);

        void onSuccess(boolean supportRotate);
    }

}
