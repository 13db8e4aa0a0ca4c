/*
 * Holds the signed-in user's id, password, name and owner id, plus flags for speech reservation,
 * speech rights and the main user. Each string starts as an empty string, so isMyId, isOwner and
 * isOwnerId can compare values before any setter runs. resetForLogout puts every field back to
 * that starting state. resetForReconnect clears only the session flags, and destroy sets the
 * strings to null.
 */
package jp.ne.melriro.data.entities;

public class UserInfo {

    private static final String TAG = "UserInfo";

    private String m_userId;   //ユーザID
    private String m_password;
    private String m_userName; //ユーザ名
    private boolean m_isSpeechReserve; //発言予約状態
    private boolean m_hasSpeechRight;
    private boolean m_hasSpeechRightMany;
    private boolean m_isMainUser;
    private boolean m_isMainUserExist;
    private String m_ownerId;


    public UserInfo() {
        m_isSpeechReserve = false;
        m_hasSpeechRight = false;
        m_hasSpeechRightMany = false;
        m_isMainUser = false;
        m_isMainUserExist = false;
        m_userId = "";
        m_password = "";
        m_userName = "";
        m_ownerId = "";
    }

    public String getUserId() {
        return m_userId;
    }

    /**
     * m_userId is the receiver of equals, so a null argument returns false. After destroy() the
     * field is null and this call throws NullPointerException.
     */
    public boolean isMyId(String argUserId) {
        return m_userId.equals(argUserId);
    }

    /**
     * An id counts as one-time only when its first character is "/". For example, "/guest" gives
     * true, while "guest" and the initial "" give false.
     */
    public boolean isOneTimeUser() {
        return m_userId.startsWith("/");
    }

    public void setUserId(String argUserId) {
        m_userId = argUserId;
    }

    public String getPassword() {
        return m_password;
    }

    public void setPassword(String argPwd) {
        m_password = argPwd;
    }

    public String getUserName() {
        return m_userName;
    }

    public void setUserName(String argUserName) {
        m_userName = argUserName;
    }

    public String getOwnerId() {
        return m_ownerId;
    }

    /**
     * Both ids are "" after construction or logout, so a new or logged-out instance returns true
     * here until a setter changes one of them.
     */
    public boolean isOwner() {
        return m_ownerId.equals(m_userId);
    }

    /**
     * Throws NullPointerException after destroy(), because m_ownerId is then null.
     */
    public boolean isOwnerId(String argUserId) {
        return m_ownerId.equals(argUserId);
    }

    public void setOwnerId(String argUserId) {
        m_ownerId = argUserId;
    }

    public boolean isSpeechReserve() {
        return m_isSpeechReserve;
    }

    public void setSpeechReserve(boolean argFlgSpeechReserve) {
        m_isSpeechReserve = argFlgSpeechReserve;
    }

    public boolean hasSpeechRight() {
        return m_hasSpeechRight;
    }

    public void setSpeechRight(boolean argHasSpeechRight) {
        m_hasSpeechRight = argHasSpeechRight;
    }

    public boolean hasSpeechRightMany() {
        return m_hasSpeechRightMany;
    }

    public void setSpeechRightMany(boolean argHasSpeechRightMany) {
        m_hasSpeechRightMany = argHasSpeechRightMany;
    }

    public boolean isMainUser() {
        return m_isMainUser;
    }

    public void setMainUser(boolean argIsMainUser) {
        m_isMainUser = argIsMainUser;
    }

    public boolean isMainUserExist() {
        return m_isMainUserExist;
    }

    public void setIsMainUserExist(boolean argIsMainUserExist) {
        m_isMainUserExist = argIsMainUserExist;
    }

    /**
     * Only the four strings are set to null and the boolean flags keep their values. isMyId,
     * isOneTimeUser, isOwner and isOwnerId throw until setUserId and setOwnerId give the fields
     * new values.
     */
    public void destroy() {
        m_userId = null;
        m_password = null;
        m_userName = null;
        m_ownerId = null;
    }

    public void resetForLogout() {
        m_userId = "";
        m_password = "";
        m_userName = "";
        m_ownerId = "";
        m_isSpeechReserve = false;
        m_hasSpeechRight = false;
        m_hasSpeechRightMany = false;
        m_isMainUser = false;
        m_isMainUserExist = false;
    }

    /**
     * User id, password, name, owner id and m_isMainUser keep their values. Only reservation, both
     * speech rights and the main-user-exists flag go back to false.
     */
    public void resetForReconnect() {
        m_isSpeechReserve = false;
        m_hasSpeechRight = false;
        m_hasSpeechRightMany = false;
        m_isMainUserExist = false;
    }
}
