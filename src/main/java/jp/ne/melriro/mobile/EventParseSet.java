/*
 * Turns a CRLF-separated block of "key: value" lines into a map and reads from it, numbering
 * repeated "Pos" lines so each point survives as Pos0, Pos1 and so on.
 */
package jp.ne.melriro.mobile;

import java.util.HashMap;

public class EventParseSet {

    public EventParseSet() {
    }

    //イベントをセット場所に分解しハッシュで返す
    public HashMap<String, String> parseSet(String s) {

        HashMap<String, String> hashData= new HashMap<String, String >();
        hashData.clear();
        int ret;
        int nPosCount = 0;

        String [] setDataSet = s.split("\r\n");

        // Lines without a colon are skipped, and only the first colon splits, so a value may
        // contain colons. A later line with the same non-Pos key overwrites the earlier one. "Key:
        // 3\r\nPos: 10,20\r\nPos: 30,40" gives Key=3, Pos0=10,20 and Pos1=30,40.
        for (String aSetData: setDataSet) {

            ret = aSetData.indexOf(":");
            if (ret < 0)
                continue;

            String key = aSetData.substring(0, ret);
            key = key.trim();
            String val = aSetData.substring(ret + 1, aSetData.length());
            val = val.trim();
            // Matched ignoring case, but the number is appended to the key as written, so "pos"
            // becomes "pos0".
            if(key.equalsIgnoreCase("Pos")){
                key += String.valueOf(nPosCount);
                nPosCount++;
            }
            hashData.put(key,val);
        }

        return hashData;
    }

    //イベントよりイベント名に該当するキーを返す
    public String getEventItem(String item, HashMap<String, String > hashData){

        String eventItem = null;

        // A missing "Key" yields "-1" and any other missing item null, whether or not the map
        // exists.
        if(hashData ==  null){
            if(item.equalsIgnoreCase("Key"))
                eventItem = "-1";
            return eventItem;
        }

        eventItem = hashData.get(item);
        if(eventItem == null && item.equalsIgnoreCase("Key"))
            eventItem = "-1";

        return eventItem;
    }

    //キーをクリアしてオプションを返す
    public HashMap<String, String > clearEventKey(HashMap<String, String > hashData){
        // Changes the given map in place and returns that same map.
        hashData.remove("Key");
        return hashData;
    }

    //イベントの座標データのみ取り出し
    public HashMap<String, String > getBundlePosInfo(HashMap<String, String > hashData){
        HashMap<String, String > bundlePosInfo = new HashMap<String, String >();
        for (String key: hashData.keySet()){
            // The prefix test is case-sensitive, so lowercase "pos" entries are left out.
            if(key.startsWith("Pos")){
                String value = hashData.get(key);
                bundlePosInfo.put(key, value);
            }
        }
        return bundlePosInfo;
    }
}
