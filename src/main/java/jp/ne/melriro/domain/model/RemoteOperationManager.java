/*
 * Turns a remote-operation message into screen-switch information and logs the key=value pairs the
 * message contains. Besides parsing, it holds two values that callers set and read: an expand
 * reserve id and a fragment id, the latter starting at -1. destroy clears only the expand reserve
 * id.
 */
package jp.ne.melriro.domain.model;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.R;

/**
 * リモート操作をManagerクラス
 */
public class RemoteOperationManager {

    /**
     * These are the "#ACTIVE" values that parseRemoteOperationMsg recognises, and each one is
     * mapped to a numeric screen code.
     */
    private final String ACTIVE_MAIN        = "MAIN";
    private final String ACTIVE_DOCSHARE    = "WEBESCORT";
    private final String ACTIVE_APPSHARE    = "APPSHARE";

    /** 拡張項目行程ID */
    private String m_expandReserveId = null;
    /** メニュー関連Fragment ID */
    private int m_reserveFragmentId = -1;

    public void destroy() {
        m_expandReserveId = null;
    }

    public void setExpandReserveId(String id) {
        m_expandReserveId = id;
    }
    public String getExpandReserveId() {
        return m_expandReserveId;
    }

    public void setReserveFragmentId(int frgId) {
        m_reserveFragmentId = frgId;
    }
    public int getReserveFragmentId() {
        return m_reserveFragmentId;
    }

    /**
     * 被操作者受信信息処理
     * @param type メッセージタイプコード
     * @param msgCode メッセージコード
     * @param msgDetail メッセージ詳細
     * @return 遷移情報(#ACTIVE/#TYPE/#DETAIL)。対象外のメッセージの場合はnull
     */
    public Map<String, String> parseRemoteOperationMsg(String type, int msgCode, String msgDetail) {
        Map<String, String> re = new LinkedHashMap<>();

        // Only message code 1 with a non-empty type is handled; anything else returns null,
        // whereas an empty detail returns an empty map.
        if(msgCode != 1 || TextUtils.isEmpty(type)) {
            return null;
        }

        if(TextUtils.isEmpty(msgDetail)) {
            return re;
        }

        StringBuffer sb = new StringBuffer();
        // msgDetailから取得した必要情報セット
        for (String column : msgDetail.split("\n")) {
            // Each line is split at its first '=', so a value may itself contain '='; lines
            // without any '=' are skipped.
            if (!column.contains("=")) {
                continue;
            }
            String k = column.substring(0, column.indexOf("="));
            String v = column.substring(column.indexOf("=") + 1);

            // 処理ASCII文字:"=" ＋ ","
            sb.append(k).append("=").append(v).append(",");

            // Unknown keys are logged but not kept; an #ACTIVE value other than the three
            // constants is dropped as well.
            switch (k) {
                case "#TYPE":
                    re.put("#TYPE", v);
                    break;
                case "#DETAIL":
                    re.put("#DETAIL", v);
                    break;
                case "#ACTIVE":
                    if(ACTIVE_DOCSHARE.equals(v)) {
                        // 遷移画面：資料配信画面
                        re.put("#ACTIVE", String.valueOf(104));
                    } else if(ACTIVE_APPSHARE.equals(v)){
                        // 遷移画面：アプリ共有画面
                        re.put("#ACTIVE", String.valueOf(110));
                    } else if(ACTIVE_MAIN.equals(v)) {
                        // 遷移画面：動画配信画面
                        re.put("#ACTIVE", String.valueOf(103));
                    }
                    break;
            }
        }

        // Logging happens only when at least one pair was found, with the message code appended as
        // a final pair.
        if(sb.length() > 0) {
            sb.append("code=").append(msgCode);
            LogFileManager.writeLogFile(2, String.format(AppModule.getStrings(R.string.log_remote_op_req_change_info), sb, type), false);
        }

        // The map is returned empty unless both #ACTIVE and #TYPE survived, e.g.
        // "#ACTIVE=MAIN\n#TYPE=x" gives {#ACTIVE=103, #TYPE=x}, while "#TYPE=x" alone gives {}.
        if(!re.containsKey("#ACTIVE") || !re.containsKey("#TYPE")) {
            re.clear();
        }

        return re;
    }
}
