/*
 * Holds one session's shared state in a Serializable object. The main part is a string settings
 * map that the feature checks read, where only an exact "Y" (or "1") means on, and numeric entries
 * fall back to fixed defaults. It also keeps room and member maps, a list of document-share pages
 * with a 1-based cursor m_urlPageNo, and drawing state such as points, pen, eraser, colour and
 * page number. setDataLST fills pages and moves the cursor to the last one. The navigation methods
 * are called with onlyCheck true to test a bound and then with false to move. initDocShareData
 * resets the document-share and drawing fields but leaves the settings, room and member maps,
 * m_startedTextBox and the cached m_remoteStgMsgType alone.
 */
package jp.ne.melriro.data.entities;

import android.graphics.Point;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import jp.ne.melriro.mobile.Define;
import jp.ne.melriro.mobile.Logger;

public class ShareInfo implements Serializable {
    /**
     * Tag passed to Logger.e when a numeric setting fails to parse.
     */
    private final static String LOG_TAG = "ShareInfo";

    /**
     * Document-share pages, each a map with keys such as "URL", "PDFPath", "pagecnt", "ErrorNo"
     * and "url<n>". The current page is at index m_urlPageNo - 1.
     */
    private ArrayList<HashMap<String, String>> m_docShareDataLST = null;
    /**
     * The page map most recently created by setDataLST; getURL returns null while it is null or
     * empty.
     */
    private HashMap<String, String> m_docShareDataMAP = null;
    private HashMap<String, String> m_seminarMemberInfo;
    /**
     * Settings read by every is…/get… feature check below; a key that is absent counts as off or
     * as its default.
     */
    private HashMap<String, String> m_commonIncInfo;
    private HashMap<String, String> m_roomInfo = null;
    /**
     * -1 means not yet computed; getRemoteSettingMsgType fills it on its first call, and
     * initDocShareData does not reset it.
     */
    private int m_remoteStgMsgType = -1;

    private boolean m_startedDocShare = false;
    private boolean m_startedTextBox = false;
    /**
     * 1-based number of the current page in m_docShareDataLST; 0 means no page is selected yet.
     */
    private int m_urlPageNo = 0;
    private String m_docShareDefUrl = null;
    /**
     * Stays -1 until set; getDocShareDefaultURL hides the default URL unless this is exactly 0.
     */
    private int m_docShareDefUrlErrNo = -1;

    /**
     * Points of the stroke being drawn; setDrawPoint reports the buffer as full from 512 entries.
     */
    private ArrayList<Point> m_point = null;
    private int m_penWidth = -1;
    private int m_eraseWidth = -1;
    private int m_penColorA = 0;
    private int m_penColorR = 0;
    private int m_penColorG = 0;
    private int m_penColorB = 0;
    private boolean m_drawType = true;
    /**
     * -1 until set; addCurrentPageNum checks its upper bound against getPageCnt of the current
     * document page.
     */
    private long m_currentPageNum = -1;
    private boolean m_drawViewDisp = false;
    private boolean m_viewType = true;
    private HashMap<String, Float> m_viewLeftTopPoint = null;
    private boolean m_webLoadingIndication = true;

    private boolean m_isOperationRight = false;

    private boolean m_viewLoadingComp = false;
    /**
     * -1 marks the scale as unset, both initially and after initDocShareData.
     */
    private float m_viewZoomScale = -1f;

    public ShareInfo() {
        m_docShareDataLST = new ArrayList<HashMap<String, String>>();
        m_docShareDataLST.clear();

        m_seminarMemberInfo = new HashMap<String, String>();
        m_seminarMemberInfo.clear();

        m_commonIncInfo = new HashMap<String, String>();
        m_commonIncInfo.clear();

        // A LinkedHashMap, so iterating getRoomInfo yields keys in the order setRoomInfo first
        // stored them.
        m_roomInfo = new LinkedHashMap<String, String>();
        m_roomInfo.clear();

        m_point = new ArrayList<Point>();
        m_point.clear();

        m_viewLeftTopPoint = new HashMap<String, Float>();
        m_viewLeftTopPoint.clear();
    }

    public void setSeminarUserInfo(String key, String value) {
        m_seminarMemberInfo.put(key, value);
    }

    /**
     * Returns the map itself rather than a copy, so changes made by the caller are seen by this
     * object.
     */
    public HashMap<String, String> getSeminarUserInfo() {
        return m_seminarMemberInfo;
    }

    public void setRoomInfo(String key, String value) {
        m_roomInfo.put(key, value);
    }

    public HashMap<String, String> getRoomInfo() {
        return m_roomInfo;
    }

    public void setCommonIncInfo(String key, String value) {
        m_commonIncInfo.put(key, value);
    }

    public HashMap<String, String> getCommonIncInfo() {
        return m_commonIncInfo;
    }

    /**
     * A key stored with an empty string also falls back to def, not only a missing key; e.g. ""
     * returns def.
     */
    public String getCommonIncInfo(String key, String def) {
        String value = m_commonIncInfo.get(key);
        if (TextUtils.isEmpty(value)) {
            return def;
        }

        return value;
    }

    public boolean isSupportedTunneling() {
        // The comparison is case-sensitive and null-safe: only "Y" gives true, while "y", "N" or a
        // missing key give false. The same rule holds for every "Y" check below.
        if ("Y".equals(m_commonIncInfo
                .get("MODE_SMARTPHONE_TUNNELING"))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAvailableCaptainFree() {
        if ("Y".equals(m_commonIncInfo
                .get("CAPTAIN_FREE"))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAvailableForceLeave() {
        if ("Y".equals(m_commonIncInfo
                .get("FORCE_LEAVE"))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSupportedRotation() {
        if ("Y".equals(m_commonIncInfo
                .get("MODE_SMARTPHONE_DISPLAY_ROTATABLE"))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSupportedSamplingRate() {
        if ("Y".equals(m_commonIncInfo
                .get("MODE_SMARTPHONE_ROOM_SAMPLING_RATE"))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSupportedHW() {
        if ("Y".equals(m_commonIncInfo
                .get("MODE_SMARTPHONE_SUPPORT_HW"))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSupportedStringLogin() {
        if ("Y".equals(m_commonIncInfo
                .get("MODE_SMARTPHONE_SUPPORT_LOGINREQSTR"))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAvailableUserList() {
        if ("Y".equals(m_commonIncInfo
                .get("USERLISTMODE"))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAvailableConfig() {
        if ("Y".equals(m_commonIncInfo
                .get("CONFIGMODE"))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAvailableDocShare() {
        if ("Y".equals(m_commonIncInfo
                .get("DOCSHAREMODE"))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAvailableDocShareDrawAll() {
        if ("Y".equals(m_commonIncInfo
                .get("DOCSHARE_DRAW_ALL"))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isDisableDocShareSave() {
        return "Y".equals(m_commonIncInfo.get("DOCSHARE_SAVE_DISABLE"));
    }

    public int getDocShareUploadMaxSize() {
        // Returns 5 when the key is missing or empty. A non-numeric value makes Integer.parseInt
        // throw NumberFormatException to the caller.
        if (TextUtils.isEmpty(m_commonIncInfo.get("DOCSHARE_MAX_SIZE"))) {
            return 5;
        } else {
            return Integer.parseInt(m_commonIncInfo.get("DOCSHARE_MAX_SIZE"));
        }
    }

    public String getDocShareUploadUrl() {
        return m_commonIncInfo.get("DOCSHAREHOST");
    }

    public boolean isSupportedDocSharePointer() {
        if ("Y".equals(m_commonIncInfo
                .get("MODE_SMARTPHONE_DOCSHARE_POINTER"))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAvailableTextBox() {
        // Both the general switch and the smartphone switch must be "Y"; either one alone gives
        // false.
        if ("Y".equals(m_commonIncInfo
                .get("TEXTBOXMODE"))
                && "Y".equals(m_commonIncInfo
                .get("MODE_SMARTPHONE_TEXTBOX"))
        ) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isDisableTextBoxSave() {
        return "Y".equals(m_commonIncInfo.get("TEXTBOX_SAVE_DISABLE"));
    }

    public boolean isAvailableTextBoxShowTime() {
        return "Y".equals(m_commonIncInfo.get("TEXTBOX_SHOW_TIMESTAMP"));
    }

    public boolean isAvailableMessage() {
        if ("Y".equals(m_commonIncInfo
                .get("SEND_MESSAGE"))
                && "Y".equals(m_commonIncInfo
                .get("MODE_SMARTPHONE_SEND_MESSAGE"))
        ) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAvailableApShare() {
        if ("Y".equals(m_commonIncInfo
                .get("ASMODE"))
                && "Y".equals(m_commonIncInfo
                .get("MODE_SMARTPHONE_AP_SHARE"))
        ) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAvailableApShareRequire() {
        if ("Y".equals(m_commonIncInfo
                .get("MODE_AS_REQUIRE"))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAvailableManyMtgApShare() {
        if ("Y".equals(m_commonIncInfo
                .get("MODE_MANY_MTG_AS"))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAvailableQuestion() {
        if ("Y".equals(m_commonIncInfo
                .get("QUESTION"))
                && "Y".equals(m_commonIncInfo
                .get("MODE_SMARTPHONE_SUPPORT_QUESTIONNAIRE"))
        ) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAvailableHDMode() {
        if ("Y".equals(m_commonIncInfo
                .get("HDMODE"))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAvailableFullHDMode() {
        if ("Y".equals(m_commonIncInfo
                .get("MODE_FULLHD_CAMERA"))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAvailableHighResolution() {

        // Both the feature flag and its availability flag must be "Y".
        if ("Y".equals(m_commonIncInfo
                .get("MODE_SMARTPHONE_HIGH_RESOLUTION"))
                && "Y".equals(m_commonIncInfo
                .get("MODE_SMARTPHONE_HIGH_RESOLUTION_AVAILABLE"))
        ) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isHighResolutionDefaultOn() {
        if ("Y".equals(m_commonIncInfo
                .get("MODE_SMARTPHONE_HIGH_RESOLUTION_DEFAULT_ON"))) {
            return true;
        } else {
            return false;
        }
	}

	public boolean isAvailableLocalViewExpansion() {
		if ("Y".equals(m_commonIncInfo.get("MODE_SMARTPHONE_LOCALVIEW_EXPANSION"))) {
			return true;
		} else {
			return false;
		}
    }

    public boolean isAvailableManyMtg() {
        if ("Y".equals(m_commonIncInfo
                .get("MODE_MANY_MTG"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 70000 when unset; any other value is parsed as given, with no range check.
     */
    public int getManyMtgMaxRate() {
        if (TextUtils.isEmpty(m_commonIncInfo.get("MODE_MANY_MTG_MAX_RATE"))) {
            return 70000;
        } else {
            return Integer.parseInt(m_commonIncInfo.get("MODE_MANY_MTG_MAX_RATE"));
        }
    }

    /**
     * Returns 5 when unset; a non-numeric value throws NumberFormatException.
     */
    public int getManyMtgSpeaker() {
        if (TextUtils.isEmpty(m_commonIncInfo.get("MODE_MANY_MTG_SPEAKER"))) {
            return 5;
        } else {
            return Integer.parseInt(m_commonIncInfo.get("MODE_MANY_MTG_SPEAKER"));
        }
    }

    public boolean isAvailableHold() {
        if ("Y".equals(m_commonIncInfo
                .get("MODE_HOLD"))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAvailableRemoteSetting() {
        if ("Y".equals(m_commonIncInfo
                .get("MODE_REMOTESTG"))) {
            return true;
        } else {
            return false;
        }
    }

    public int getRemoteSettingMsgType() {
        // Computed once and cached in m_remoteStgMsgType, so later changes to the settings map do
        // not alter the result.
        if (m_remoteStgMsgType == -1) {
            String msg = m_commonIncInfo
                    .get("MODE_REMOTESTG_USER_MESSAGE_BOX");

            // The regex accepts exactly one character from 0 to 2. "1" gives 1, while "3", "01" or
            // a missing key give 0.
            if (!TextUtils.isEmpty(msg) && msg.matches("[0-2]")) {
                m_remoteStgMsgType = Integer.parseInt(msg);
            } else {
                m_remoteStgMsgType = 0;
            }
        }
        return m_remoteStgMsgType;
    }

    public boolean isAvailableModeCaptatinCustomer() {
        if ("Y".equals(m_commonIncInfo
                .get("MODE_ENABLE_CAPTAIN_CUSTOMER"))) {
            return true;
        } else {
            return false;
        }

    }

    public boolean isAvailableFlatMode() {
        if ("Y".equals(m_commonIncInfo
                .get("MODE_FLAT"))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAvailableScalingBtn() {
        if ("Y".equals(m_commonIncInfo
                .get("MODE_SMARTPHONE_LOCALVIEW_SCALING_BTN"))) {
            return true;
        } else {
            return false;
        }
	}

	public boolean isAvailableDispDocShare() {
		if ("Y".equals(m_commonIncInfo
				.get("MODE_SMARTPHONE_DISP_DOCSHARE"))) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * Returns milliseconds in the range 1000..10000 inclusive. An empty, non-numeric or
     * out-of-range value yields 3000; e.g. "500" gives 3000, and "10000" is returned as is.
     */
    public int getDocShareNonDispTime() {

        String nonDispTime;
        nonDispTime = m_commonIncInfo.get("MODE_SMARTPHONE_DOCSHARE_NON_DISP_TIME");

        if (TextUtils.isEmpty(nonDispTime)) {
            return 3000;
        }

        try {
            int time = Integer.parseInt(nonDispTime);
            if ((time < 1000) || (10000 < time)) {
                return 3000;
            }

            return time;
        } catch (NumberFormatException e) {
            return 3000;
        }
    }

    public boolean isAvailableNominateOwnMode() {
        if ("Y".equals(m_commonIncInfo
                .get("MODE_SPEECH_FROM_MYSELF_IN_USERLIST"))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAPShareNoLimitFrameRate() {
        if ("Y".equals(m_commonIncInfo
                .get("MODE_AS_NO_LIMIT_FPS_OF_VIDEO"))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAPShareStartFG() {
        if ("Y".equals(m_commonIncInfo
                .get("MODE_SMARTPHONE_AP_SHARE_START_FG"))) {
            return true;
        } else {
            return false;
        }
    }

    public String getAPShareJpegQuality(String key) {
        // The regex allows 1 to 100 with no leading zero: "85" is returned, while "0", "085" or
        // "101" give an empty string, never null.
        if (TextUtils.isEmpty(m_commonIncInfo.get(key)) || !m_commonIncInfo.get(key).matches("[1-9]|([1-9][0-9])|100") ) {
            return "";
        } else {
            return m_commonIncInfo.get(key);
        }
    }

    public boolean isAvailableWebinarMode(){
        if ("Y".equals(m_commonIncInfo
                .get("MODE_WEBINAR"))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isWebinarOneTimeUserNameHide() {
        return "Y".equals(m_commonIncInfo.get("MODE_WEBINAR_ONETIMEUSER_NAME_HIDE"));
    }

    public boolean isUserEntryHide() {
        return "Y".equals(m_commonIncInfo.get("MODE_SMARTPHONE_HIDE_ENTRY_NOTIFY"));
    }

    public boolean isReserveBtnEnabled() {
        return "Y".equals(m_commonIncInfo.get("MODE_WEBINAR_RESERVE_BTN"));
    }

    /**
     * 
     * @return x=width, y=height
     */
    public Point getLimitationTotalFrameVideoSize() {
        // A missing key passes null to Integer.parseInt, which throws NumberFormatException; the
        // exception is caught and logged, and the method returns null.
        try {
            int videoSize = Integer.parseInt(m_commonIncInfo
                    .get("MODE_CAM_LIMITATION_TOTAL_FRAME_VIDEOSIZE"));

            // Values from 1 to the table length are 1-based: 1 picks index 0 of both the width and
            // height tables.
            if (videoSize >= 1 && videoSize <= Define.VIDEO_HEIGHT_IN_PC.length) {
                videoSize--;
                return new Point(Define.VIDEO_WIDTH_IN_PC[videoSize], Define.VIDEO_HEIGHT_IN_PC[videoSize]);
            } else if (videoSize == 0) {
                // 0 selects the last table entry; negative or too-large values fall through to
                // null.
                videoSize = Define.VIDEO_HEIGHT_IN_PC.length - 1;
                return new Point(Define.VIDEO_WIDTH_IN_PC[videoSize], Define.VIDEO_HEIGHT_IN_PC[videoSize]);
            } else {
                return null;
            }
        } catch (NumberFormatException e) {
            Logger.e(LOG_TAG, e.getMessage());
            return null;
        }
    }

    public int getLimitationTotalFrame() {
        try {
            int totalFrame = Integer.parseInt(m_commonIncInfo
                    .get("MODE_CAM_LIMITATION_TOTAL_FRAME"));

            // Only totals above 1 count; "1", "0" or a missing or non-numeric value all give -1.
            if (totalFrame > 1) {
                return totalFrame;
            } else {
                return -1;
            }
        } catch (NumberFormatException e) {
            Logger.e(LOG_TAG, e.getMessage());
            return -1;
        }
    }

    public boolean isSettingDefMaxFlag() {
        // This flag uses "1" as its on value, not "Y".
        if ("1".equals(m_commonIncInfo.get("DEF_MAX_FLAG"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * AdminTool の PC 設定 動画サイズのMaxパラメータを取得する
     *
     * @return x=width, y=height
     */

    public Point getAdminToolDefVideoSizeMax() {
        // The index is checked against the width table's length and then used on the height table
        // as well, so both tables need the same length.
        int defVideoSizeMax = checkAdminToolParams(m_commonIncInfo.get("DEF_VIDEO_SIZE_MAX"), true);
        if (defVideoSizeMax == -1) {
            return null;
        } else {
            return new Point(Define.VIDEO_WIDTH_IN_PC[defVideoSizeMax], Define.VIDEO_HEIGHT_IN_PC[defVideoSizeMax]);
        }
    }

    /**
     * AdminTool の PC 設定 フレームレートのMaxパラメータを取得する
     *
     * @return framerate
     */
    public int getAdminToolDefFrameRateMax() {
        // The setting is a 0-based index into Define.FRAME_RATE_IN_PC; the table value is
        // returned, or -1 when the index is invalid.
        int defFrameMax = checkAdminToolParams(m_commonIncInfo.get("DEF_VIDEO_FRAMERATE_MAX"), false);
        if (defFrameMax == -1) {
            return -1;
        } else {
            return Define.FRAME_RATE_IN_PC[defFrameMax];
        }
    }

    public boolean isSettingDefParamValid() {
        if ("1".equals(m_commonIncInfo.get("DEF_PARAM_VALID"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * AdminTool の PC 初期値設定 動画サイズを取得する
     *
     * @return videosize
     */
    public int getAdminToolDefVideoSize() {
        // Returns the validated 0-based index itself, not a width or height, or -1 when it is
        // invalid.
        return checkAdminToolParams(m_commonIncInfo.get("DEF_VIDEO_SIZE"), true);
    }

    /**
     * AdminTool の PC 初期値設定 フレームレートを取得する
     *
     * @return framerate
     */
    public int getAdminToolDefFrameRate() {
        // Like getAdminToolDefVideoSize, returns the 0-based index into the frame-rate table
        // rather than a rate, or -1.
        return checkAdminToolParams(m_commonIncInfo.get("DEF_VIDEO_FRAMERATE"), false);
    }

    /**
     * Parses a 0-based table index. Empty, non-numeric, negative or too-large values give -1; e.g.
     * with a table of 5, "2" gives 2 and "5" gives -1. This differs from
     * getLimitationTotalFrameVideoSize, which reads its setting as 1-based.
     */
    private int checkAdminToolParams(String value, boolean isVideoSize) {
        if (TextUtils.isEmpty(value)) {
            return -1;
        }

        try {
            int result = Integer.parseInt(value);
            int correctScope = isVideoSize ? Define.VIDEO_WIDTH_IN_PC.length : Define.FRAME_RATE_IN_PC.length;

            if (result >= 0 && result < correctScope) {
                return result;
            }

        } catch (NumberFormatException e) {
            Logger.e(LOG_TAG, e.getMessage());
        }

        return -1;
    }

    public void setStartedDocShare(boolean startedDocShare) {
        m_startedDocShare = startedDocShare;
    }

    public boolean isStartedDocShare() {
        return m_startedDocShare;
    }

    public void setStartedTextBox(boolean startedTextBox) {
        m_startedTextBox = startedTextBox;
    }

    public boolean isStartedTextBox() {
        return m_startedTextBox;
    }

    /**
     * Adds one key/value pair to a document-share page. When isCreate is true a fresh map becomes
     * the new last page; otherwise the pair goes into the current last page. At least one page
     * must already exist when isCreate is false. An empty or null value returns before anything
     * changes, even when isCreate is true, so no page is created for it.
     */
    public void setDataLST(boolean isCreate, String key, String value) {
        if (value == null || value.length() == 0) {
            return;
        }
        if (isCreate == true) {
            m_docShareDataMAP = new HashMap<String, String>();
            m_docShareDataMAP.clear();

            addHashMapToArrayList();
        }

        // wSize is the last page's index, and the cursor is set to that page's 1-based number on
        // every successful add; e.g. after the third page is created, m_urlPageNo is 3.
        int wSize = m_docShareDataLST.size() - 1;

        m_urlPageNo = wSize + 1;
        m_docShareDataLST.get(wSize).put(key, value);
    }

    /**
     * Appends the current m_docShareDataMAP reference. setDataLST calls this right after creating
     * a new map, so later puts into that page land in the stored map.
     */
    public void addHashMapToArrayList() {
        m_docShareDataLST.add(m_docShareDataMAP);
    }

    /**
     * With onlyCheck true, only tests whether a next page exists, without moving; e.g. with 3
     * pages and the cursor at 2 it returns true, and at 3 it returns false. With false, it
     * increments unconditionally, so callers check first.
     */
    public boolean addURLPageNo(boolean onlyCheck) {

        if (onlyCheck) {
            if (m_urlPageNo + 1 <= m_docShareDataLST.size()) {
                return true;
            } else {
                return false;
            }
        }
        m_urlPageNo++;
        return true;
    }

    /**
     * With onlyCheck true, tests that the cursor would stay at 1 or above; with false, it
     * decrements without checking.
     */
    public boolean subURLPageNo(boolean onlyCheck) {
        if (onlyCheck) {
            if (m_urlPageNo - 1 >= 1) {
                return true;
            } else {
                return false;
            }
        }
        m_urlPageNo--;
        return true;
    }

    /**
     * Reads "ErrorNo" of the current page; a missing or non-numeric value makes Integer.parseInt
     * throw NumberFormatException.
     */
    public int getErrNo() {
        String strErrNo = m_docShareDataLST.get(m_urlPageNo - 1).get("ErrorNo");
        return Integer.parseInt(strErrNo);
    }

    public String getPdfPath() {

        // A cursor past the end of the list yields null instead of an IndexOutOfBoundsException.
        if ((m_docShareDataLST.size() < m_urlPageNo) || (m_urlPageNo < 0)) {
            return null;
        }

        if (m_docShareDataLST.size() < 1) {
            return null;
        }

        String path = m_docShareDataLST.get(m_urlPageNo - 1).get("PDFPath");
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        return path;
    }

    public int getPageCnt() {

        // -1 when no pages exist; otherwise reads the current page's "pagecnt", giving -1 when
        // that key is absent.
        if (m_docShareDataLST.size() < 1) {
            return -1;
        }

        String count = m_docShareDataLST.get(m_urlPageNo - 1).get("pagecnt");

        if (count != null) {
            return Integer.parseInt(count);
        } else {
            return -1;
        }
    }

    public String getImageURL(long index) {

        // Image entries are keyed by "url" followed by the index; e.g. index 3 looks up "url3".
        String url_index = "url" + index;

        // The cursor must lie in 1..size, or null is returned; an empty stored URL also gives
        // null.
        if ((m_docShareDataLST.size() < m_urlPageNo) || (m_urlPageNo < 1)) {
            return null;
        }

        String url = m_docShareDataLST.get(m_urlPageNo - 1).get(url_index);

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        return url;
    }

    public String getURL() {
        // Returns null when no pages exist or no page map has been created yet.
        if (m_docShareDataLST == null) return null;
        if (m_docShareDataLST.size() <= 0) return null;
        if (m_docShareDataMAP == null) return null;
        if (m_docShareDataMAP.size() <= 0) return null;

        String url = m_docShareDataLST.get(m_urlPageNo - 1).get("URL");

        if (url.startsWith("http://") == false &&
                url.startsWith("https://") == false &&
                url.startsWith("about") == false) {
            url = "http://" + url;
        }

        return url;
    }

    public int getRegisterURLCount() {
        // Both a null list and an empty list give 0; otherwise the result is the number of pages
        // added by setDataLST.
        if (m_docShareDataLST == null) return 0;
        if (m_docShareDataLST.size() <= 0) return 0;

        return m_docShareDataLST.size();
    }

    public void setDocShareDefaultURL(String url) {
        m_docShareDefUrl = url;
    }

    public void setDocShareDefaultURLErrNo(int err_no) {
        m_docShareDefUrlErrNo = err_no;
    }

    public String getDocShareDefaultURL() {
        // Returns the stored URL only after setDocShareDefaultURLErrNo(0); with the initial -1 or
        // any other code, the result is null.
        if (m_docShareDefUrlErrNo != 0) {
            return null;
        }

        return m_docShareDefUrl;
    }

    public void setOperationRightStat(boolean right) {
        m_isOperationRight = right;
    }

    public boolean isOperationRight() {
        return m_isOperationRight;
    }

    /**
     * The point is always stored; the return value only reports whether room remains. The 511th
     * point returns true and the 512th returns false.
     */
    public boolean setDrawPoint(Point point) {
        m_point.add(point);
        if (m_point.size() < 512) {
            return true;
        } else {
            return false;
        }
    }

    public int getDrawPointCnt() {
        return m_point.size();
    }

    public ArrayList<Point> getDrawPoint() {
        return m_point;
    }

    public void clearDrawPoint() {
        m_point.clear();
    }

    public void setPenWidth(int WIDTH) {
        m_penWidth = WIDTH;
    }

    public int getPenWidth() {
        return m_penWidth;
    }

    public void setEraseWidth(int WIDTH) {
        m_eraseWidth = WIDTH;
    }

    public int getEraseWidth() {
        return m_eraseWidth;
    }

    public void setPenColor(int a, int r, int g, int b) {
        m_penColorA = a;
        m_penColorR = r;
        m_penColorG = g;
        m_penColorB = b;
    }

    /**
     * Builds a new map with keys "A", "R", "G" and "B" on each call, so changing the returned map
     * leaves the stored colour unchanged.
     */
    public HashMap<String, Integer> getPenColor() {
        HashMap<String, Integer> color = new HashMap<String, Integer>();
        color.put("A", m_penColorA);
        color.put("R", m_penColorR);
        color.put("G", m_penColorG);
        color.put("B", m_penColorB);

        return color;
    }

    public void setDrawType(boolean type) {
        m_drawType = type;
    }

    public boolean getDrawType() {
        return m_drawType;
    }

    public void setDrawViewMode(boolean disp) {
        m_drawViewDisp = disp;
    }

    public boolean isDrawViewMode() {
        return m_drawViewDisp;
    }

    public void setViewType(boolean type) {
        m_viewType = type;
    }

    public boolean getViewType() {
        return m_viewType;
    }

    public void setCurrentPageNum(long page) {
        m_currentPageNum = page;
    }

    public long getCurrentPageNum() {
        return m_currentPageNum;
    }

    public boolean addCurrentPageNum(boolean onlyCheck) {

        if (onlyCheck) {
            // The upper bound comes from the current document page's "pagecnt". When getPageCnt
            // returns -1 the check fails; on page 4 of 5, 5 <= 5 gives true.
            if (getCurrentPageNum() + 1 <= getPageCnt()) {
                return true;
            } else {
                return false;
            }
        }
        m_currentPageNum++;
        return true;
    }

    public boolean subCurrentPageNum(boolean onlyCheck) {

        if (onlyCheck) {
            // Moving back is allowed only while the result would stay at 1 or above; with false,
            // the counter is decremented without checking.
            if (getCurrentPageNum() - 1 >= 1) {
                return true;
            } else {
                return false;
            }
        }

        m_currentPageNum--;
        return true;

    }

    public void setWebLoadingIndication(boolean ind) {
        m_webLoadingIndication = ind;
    }

    public boolean getWebLoadingIndication() {
        return m_webLoadingIndication;
    }

    public void setViewLoadingComplete(boolean comp) {
        m_viewLoadingComp = comp;
    }

    public boolean isViewLoadingComplete() {
        return m_viewLoadingComp;
    }

    public void setViewZoomScale(float scale) {
        m_viewZoomScale = scale;
    }

    public float getViewZoomScale() {
        return m_viewZoomScale;
    }

    public void initDocShareData() {
        if (m_docShareDataLST != null) {
            m_docShareDataLST.clear();
        }
        if (m_point != null) {
            m_point.clear();
        }
        if (m_viewLeftTopPoint != null) {
            m_viewLeftTopPoint.clear();
        }
        // With the map set to null and the cursor set to 0, getURL returns null until setDataLST
        // with isCreate true creates a new page.
        m_docShareDataMAP = null;
        m_urlPageNo = 0;
        m_docShareDefUrl = null;
        m_docShareDefUrlErrNo = -1;
        m_penWidth = -1;
        m_eraseWidth = -1;
        m_penColorA = 0;
        m_penColorR = 0;
        m_penColorG = 0;
        m_penColorB = 0;

        m_drawType = true;
        m_currentPageNum = -1;

        m_drawViewDisp = false;

        m_viewType = true;

        m_webLoadingIndication = true;

        m_isOperationRight = false;

        m_viewLoadingComp = false;
        // Every value here matches its field initialiser, so after this call the document-share
        // and drawing fields look as they do in a new instance.
        m_viewZoomScale = -1;
        m_startedDocShare = false;
    }
}
