/*
 * Holds one room's details as mutable fields that are filled in one by one through setters. The
 * constructor sets the defaults, and resetForLogout sets the same defaults again. The category
 * integer drives three predicates (0, 1 and 2). The sampling rate integer is turned into display
 * text through AppModule string resources. destroy sets the three string fields to null, so their
 * getters return null until the matching setters run again.
 */
package jp.ne.melriro.data.entities;

import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.R;

public class RoomInfo {

    private static final String TAG = "RoomInfo";

    private String m_roomName;
    private int m_roomCategory;
    private int m_roomSamplingRate;
    private int m_roomCapacity;
    private int m_topRoomId;
    private int m_roomId;
    private String m_callTopRoomId;
    private String m_callRoomId;
    private int m_manyMtgLimitWidth;

    private int m_manyMtgLimitHeight;

    private double m_manyMtgLimitFps;

    public RoomInfo() {

        m_roomName = "";
        m_roomCategory = 0;
        m_roomSamplingRate = 0;
        // Capacity defaults to -1, not 0, and resetForLogout restores the same -1.
        m_roomCapacity = -1;
        m_topRoomId = 0;
        m_roomId = 0;
        m_callTopRoomId = "";
        m_callRoomId = "";
        // The defaults of 160, 128 and 1.0 for the three limit fields are repeated in
        // resetForLogout, so a change here must be made there too or the object would differ after
        // logout.
        m_manyMtgLimitWidth = 160;

        m_manyMtgLimitHeight = 128;

        m_manyMtgLimitFps = 1.0;
    }

    public String getName() {
        return m_roomName;
    }

    public void setName(String roomName) {
        m_roomName = roomName;
    }

    public int getCategory() {
        return m_roomCategory;
    }


    /**
     * setCategory accepts any int, so a category outside 0 to 2 makes all three predicates false.
     */
    public boolean isNormalRoom() {
        return m_roomCategory == 0;
    }

    public boolean isSeminarRoom() {
        return m_roomCategory == 1;
    }

    public boolean isManyRoom() {
        return m_roomCategory == 2;
    }

    public void setCategory(int category) {
        m_roomCategory = category;
    }

    public int getSamplingRate() {
        return m_roomSamplingRate;
    }

    public void setSamplingRate(int category) {
        m_roomSamplingRate = category;
    }

    /**
     * Codes 1 to 4 each select their own string resource. Any other value, including the default 0
     * and negatives, falls to the default branch and yields the _8 resource.
     */
    public String getSamplingRateText() {

        switch (m_roomSamplingRate) {
            case 1:
                return AppModule.getStrings(R.string.log_value_sampling_rate_11);

            case 2:
                return AppModule.getStrings(R.string.log_value_sampling_rate_16);

            case 3:
                return AppModule.getStrings(R.string.log_value_sampling_rate_22);

            case 4:
                return AppModule.getStrings(R.string.log_value_sampling_rate_32);

            default:
                return AppModule.getStrings(R.string.log_value_sampling_rate_8);

        }
    }

    public int getCapacity() {
        return m_roomCapacity;
    }

    public void setCapacity(int i) {
        m_roomCapacity = i;
    }


    public int getTopRoomId() {
        return m_topRoomId;
    }

    public void setTopRoomId(int roomId) {
        m_topRoomId = roomId;
    }

    public int getRoomId() {
        return m_roomId;
    }

    public void setRoomId(int roomId) {
        m_roomId = roomId;
    }

    public String getCallTopRoomId() {
        return m_callTopRoomId;
    }

    public void setCallTopRoomId(String callTopRoomId) {
        m_callTopRoomId = callTopRoomId;
    }

    public String getCallRoomId() {
        return m_callRoomId;
    }

    public void setCallRoomId(String callRoomId) {
        m_callRoomId = callRoomId;
    }


    // 多者間映像値の設定・取得
    public int getManyMtgLimitWidth() {
        return m_manyMtgLimitWidth;
    }

    public void setManyMtgLimitWidth(int value) {
        m_manyMtgLimitWidth = value;
    }

    public int getManyMtgLimitHeight() {
        return m_manyMtgLimitHeight;
    }

    public void setManyMtgLimitHeight(int value) {
        m_manyMtgLimitHeight = value;
    }

    public double getManyMtgLimitFps() {
        return m_manyMtgLimitFps;

    }

    public void setManyMtgLimitFps(double value) {
        m_manyMtgLimitFps = value;
    }

    /* 初期化処理(ログアウト時用) */
    public void resetForLogout() {
        m_roomName = "";
        m_topRoomId = 0;
        m_roomId = 0;
        m_callTopRoomId = "";
        m_callRoomId = "";
        m_roomCategory = 0;
        m_roomSamplingRate = 0;
        m_roomCapacity = -1;

        m_manyMtgLimitWidth = 160;

        m_manyMtgLimitHeight = 128;

        m_manyMtgLimitFps = 1.0;
    }

    /**
     * フィールドとして保持している文字列を開放する。
     */
    public void destroy() {
        // After this, getName, getCallTopRoomId and getCallRoomId return null, so callers must set
        // these fields again before reading them.
        m_roomName = null;
        m_callTopRoomId = null;
        m_callRoomId = null;
    }
}
