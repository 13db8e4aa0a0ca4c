/*
 * Lists the calls that views, menus and script bridges make back into the hosting activity. These
 * calls cover keyboard and popup control, messaging and text-box history, questionnaires, room
 * entry and forced leaving, screen and video switching, document and app sharing, speech
 * reservations, and camera and audio settings. The interface holds no state and sets no call
 * order, so any order rules belong to the implementer.
 */
package jp.ne.melriro.Interfaces;

import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;

public interface MainActivityInterface {
    public void removeExternalArea(View view);
    public void addExternalArea(View view);
    public void showKeyBoard(View view);
    public void hideKeyBoard(View view);
    public void changeKeyBoardState(boolean flag);
    public void sendMessage(String str);
    public void sendTextBoxData(String str);
    public void setUrl(String str);
    /**
     * The options arrive as an array, while sendAnswerQuestionnaire carries the chosen index as a
     * String rather than an int.
     */
    public void sendStartQuestionnaire(String title, String[] options );
    public void sendStopQuestionnaire();
    public void sendAnswerQuestionnaire(String selectedIdx);
    public void sendTBForceShow();
    /**
     * The page's URL comes first, followed by the arguments of JSLoginInterface's onEnteringRoom
     * in the same order.
     */
    public void enteringRoom(String url, String loginId, int category, String userId, String password, String userName, int topRoomId, int roomId, String host, int port, String token, int use_opus, String smcCertification);
    public void forciblySwitchScreen(final int screenMode);
    public void switchRemoteView(final int remoteUserNum, final int screenMode);
    public void changeOwner(String userId, String mode);
    public void saveMyTextBoxData(String str);
    public void deleteTextBoxHistory();
    public void saveTextBoxInput(String str);
    public void updateTextBoxHistory();
    public void closeScreen(final int userNum, final int deviceCategory);
    /**
     * This is the only method here that returns a value, so a caller can check whether a share
     * request from the given sharer ID is allowed before acting on it.
     */
    public boolean canAPShareRequest(String sharerID);
    public void changeFuncMenuItem(String menu, String appName);
    public void openFuncMenu(boolean flag);
    public void closeFuncMenu();
    public void sendAPShareCommand(int command, String addVal);
    public void changeReceptionOfAllVideo(boolean flag);
    public void changeReceptionOfVideo(int index, boolean flag);
    public void dispMessageEditor(String defaultText);
    /**
     * The drawing history arrives as two separate lists, one holding Path objects and the other
     * Paint objects.
     */
    public void dsSaveDrawData(ArrayList<Path> pathHistory, ArrayList<Paint> paintHistory);
    public void dsClearDrawData();
    /**
     * VoiceCommandInterface declares the same signature, so one class that implements both
     * interfaces satisfies both with a single method.
     */
    public void dispToast(String msg, int duration, int gravity);
    public void changeReserveState();
    public void changeMenuIconMode(boolean isReserve);
    public void forceSpeechNominate( String userId );
    public void speechNominate(String userId);
    public void cancelSpeechReserve(String userId);
    public void endSpeech(String userId);
    public void setScreenLandscapeLock(boolean lock);
    public void onChangeDrawToolItem();
    /**
     * This method takes a file path, while makeDocShareDataAndAnalyze takes a URI string.
     */
    public void requestSendDocShareData(String filePath);
    public void onChangeExposure(int exposureMode);
    public void onChangeCameraType(int camera_type);
    public void onChangeWhiteBalance(int wb);
    public void onChangeVideoSizes(int videoWidth, int videoHeight);
    public void onChangeFrameRate(int fps);
    public void onChangeAudioOutput(boolean isSpeaker);
    public void requestSpeakerData();
    public void onChangeZoom(int zoom);
    public void requestPermission(String permission, int requestCode);
    /**
     * Methods declared without the public keyword, like this one, are still public and abstract,
     * as every interface method is.
     */
    void notifyKeyboardEvents(boolean keyBoardOn);
    void saveClipboard(String name, String text);
    public void apShareDispStatus();
    public void makeDocShareDataAndAnalyze(String uriStr);
    public void switchScreen(final int mode);
    public void windowSync(String jsonStr);
    public void setVideoMode(final int vModeNum);
    public void hideDocShareIcon();
    public void sendFreeMessage(int tabId, String msg);
    public void showFuncMenu();
    public void hideFuncMenu();
    public void stopDocShare();
    void forceLeave(String roomId, String message);
    void kickPDFViewer(Uri uri);
    void showPopupWindow(int type, boolean animated);
    public void hidePopupWindow(boolean animated);
    public void showSwitchList(final int mode);
    public void settingNotify(int notifyType);
}
