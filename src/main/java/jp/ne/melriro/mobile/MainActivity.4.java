package jp.ne.melriro.mobile;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentOnAttachListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.ne.melriro.Interfaces.MainActivityInterface;
import jp.ne.melriro.Interfaces.VoiceCommandInterface;
import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.core.LiveOnInterface;
import jp.ne.melriro.data.monitor.CollaboAppReceiver;
import jp.ne.melriro.presentation.controller.ActivityController;
import jp.ne.melriro.presentation.controller.ActivityInterface;
import jp.ne.melriro.presentation.views.FunctionMenuLayout;
import jp.ne.melriro.presentation.views.PopupWindow;

public class MainActivity
        extends FragmentActivity
        implements LiveOnInterface,
                   MainActivityInterface,
                   View.OnClickListener,
                   FunctionMenuLayout.OnFuncItemClickListener,
                   FunctionMenuLayout.OnFuncMenuListener,
                   PopupWindow.PopupWindowListener,
                   DocShareAnalyze.DSAnalyzeEventListener,
                   VoiceCommandInterface,
                   RemoteSetting.RemoteSettingListener,
                   ActivityInterface,
                   CollaboAppReceiver.CollaboAppStateListener,
                   FragmentOnAttachListener
{
    /**
     * Data class of speaker information.
     */
    class SpeakerData
    {
        String m_userId;
        String m_userName;
        String m_userType;
        int    m_videoViewNum;

        public SpeakerData(String userId, String userName, String userType)
        {
            m_userId   = userId;
            m_userName = userName;
            m_userType = userType;
        }

        /**
         * Clears only the identity fields; m_videoViewNum is kept.
         */
        public void reset()
        {
            m_userId   = null;
            m_userName = null;
            m_userType = null;
        }
    }

    private boolean m_isWiFi           = false;
    private int     m_maxVideoCnt      = 0;
    private String  m_networkName      = "";
    private LiveOn  m_liveon           = null;
    QuestionnaireShareInfo m_quesShareInfo = null;
    ArrayList<ClientData>  m_clientList    = null;
    SpeakerData[] m_speakerList = null;
    ArrayList<ReserveData> m_reserveList = null;
    private ArrayList<String> m_manySpeakerIdList = null;

    ArrayList<TBMsgData>   m_tbDataArray   = null;
    ArrayList<TBMsgData>   m_msgDataArray  = null;

    private ActivityController m_controller = null;

    private void prepare()
    {
        // The camera is initialised only on a fresh login, and only when camera mode is 0.
        if (!m_controller.getLoginInfo().isReConnecting() && m_controller.getCameraMode() == 0) {
            m_controller.initCamera();
        }

        HashMap<String, String> commonIncInfo = m_controller.getShareInfo().getCommonIncInfo();
        m_controller.getUserInfo().setOwnerId(commonIncInfo.get("OWNER"));
        // Only the owner of a category 1 room becomes the main user. The owner id is null if OWNER
        // is absent.
        m_controller.getUserInfo().setMainUser(m_controller.getRoomInfo().getCategory() == 1 &&
                                                m_controller.getUserInfo().isOwner());

        if (m_controller.getLoginInfo().isSchemeLogin()) {
            setScreenLandscapeLock(!m_controller.getShareInfo().isSupportedRotation());
        }

        // On reconnect the existing audio is kept and is restarted only when the focus state is
        // -1. A fresh login creates audio from scratch.
        if (m_controller.getLoginInfo().isReConnecting() &&
                m_controller.getAudioInfo().getFocusState() == -1) {
            m_controller.restartAudio();
        } else if (!m_controller.getLoginInfo().isReConnecting()) {
            m_controller.createAudio();
            m_controller.initAudioForLogin();
        }
        m_controller.initTelephonyMonitor();

        // WiFi judgment (for Android 10 and later)
        if (LiveOn.isSupportSdk(Build.VERSION_CODES.Q)) {
            // When no network is connected, m_isWiFi and m_networkName are left unchanged.
            if (AppModule.isConnectNetwork()) {
                if (AppModule.isWifiNetwork()) {
                    m_networkName = "WIFI";
                    m_isWiFi = true;
                } else {
                    m_networkName = "mobile";
                    if (m_controller.getTelephonyManager() == null) {
                        m_isWiFi = false;
                    } else if (LiveOn.isSupportSdk(Build.VERSION_CODES.R)) {
                        // On Android 11 and later, getDataNetworkType needs READ_PHONE_STATE.
                        // Without it the connection is treated as slow.
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) ==
                                PackageManager.PERMISSION_GRANTED) {
                            m_isWiFi = !isSlowMobileNetwork(m_controller.getTelephonyManager().getDataNetworkType());
                        } else {
                            m_isWiFi = false;
                        }
                    } else {
                        m_isWiFi = !isSlowMobileNetwork(m_controller.getTelephonyManager().getNetworkType());
                    }
                }
            }
        }
        // WiFi judgment (before Android 10)
        else {
            ConnectivityManager connectManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if(connectManager != null) {
                networkInfo = connectManager.getActiveNetworkInfo();
            }

            // With no active network, m_isWiFi and m_networkName keep their previous values (false
            // and "" on a fresh instance).
            if (networkInfo != null) {
                String extraInfo = networkInfo.getExtraInfo();
                boolean isWifiNetwork = AppModule.isWifiNetwork();

                if (TextUtils.isEmpty(extraInfo)) {
                    m_networkName = isWifiNetwork ? "WIFI" : "mobile";
                } else {
                    m_networkName = extraInfo;
                }

                // m_isWiFi ends up true for Wi-Fi and also for a mobile network that is not slow,
                // so it marks a fast connection rather than Wi-Fi only.
                m_isWiFi = isWifiNetwork || !isSlowMobileNetwork(networkInfo.getSubtype());
            }
        }

        if (!m_controller.getLoginInfo().isReConnecting()) {
            final String isCameraOnStr = prefReader("Pref", "camera");
            // A missing preference means on. parseBoolean reads any value other than "true"
            // (case-insensitive) as false. The result is written back, so the key exists on the
            // next read.
            m_controller.getSettingInfo().setSelfViewOn(isCameraOnStr == null || Boolean.parseBoolean(isCameraOnStr));
            prefWriter("Pref", "camera", Boolean.toString(m_controller.getSettingInfo().isSelfViewOn()));

            String isRemoteViewOnStr = prefReader("Pref", "video");
            m_controller.getSettingInfo().setRemoteViewOn(isRemoteViewOnStr == null || Boolean.parseBoolean(
                    isRemoteViewOnStr));
            prefWriter("Pref", "video", Boolean.toString(m_controller.getSettingInfo().isRemoteViewOn()));
        }

        if (m_controller.getAudioInfo().isMicInit()) {
            // Category 2 rooms always start with the mic off and ignore the saved preference.
            if (m_controller.getRoomInfo().getCategory() == 2) {
                m_controller.setMicOn(false);
            } else {
                final String enableNum = prefReader("Pref", "mic");
                if (enableNum == null) {
                    m_controller.setMicOn(true);
                    prefWriter("Pref", "mic", Boolean.toString(true));
                } else {
                    m_controller.setMicOn(Boolean.parseBoolean(enableNum));
                }
            }
        } else {
            m_controller.setMicOn(false);
        }
        if (m_controller.getAudioInfo().isSpeakerInit()) {
            final String enableNum = prefReader("Pref", "speaker");
            if (enableNum == null) {
                m_controller.setSpeakerOn(true);
                prefWriter("Pref", "speaker", Boolean.toString(true));
            } else {
                m_controller.setSpeakerOn(Boolean.parseBoolean(enableNum));
            }
        } else {
            m_controller.setSpeakerOn(false);
        }

        if (!m_controller.getLoginInfo().isReConnecting()) {
            setOpMenuOpenFrag(true);
        }

        prepareLayout();

        // init runs only while the login status is 0.
        if (m_liveon.getLoginStatus() == 0) {
            m_liveon.init();
        }

        m_controller.prepare();

        m_clientList  = new ArrayList<>();
        m_reserveList = new ArrayList<>();

        // The message arrays survive a reconnection, while the client and reserve lists are always
        // recreated.
        if (!m_controller.getLoginInfo().isReConnecting()) {
            m_tbDataArray = new ArrayList<>();
            m_msgDataArray = new ArrayList<>();
        }

        if (m_controller.getRoomInfo().getCategory() == 0) {
            // MAXPARTICIPANT must be present and numeric, or parseInt throws. The speaker array
            // has one slot per allowed participant.
            m_speakerList = new SpeakerData[Integer.parseInt(commonIncInfo.get("MAXPARTICIPANT"))];

            String dispVideoCnt = prefReader("Pref", "dispVideoCnt");
            if (dispVideoCnt != null) {
                m_maxVideoCnt = Integer.parseInt(dispVideoCnt);
            } else {
                // With no saved count, two videos are shown and this default is stored.
                m_maxVideoCnt = 2;
                prefWriter("Pref", "dispVideoCnt", Integer.toString(2));
            }
        } else if (m_controller.getRoomInfo().getCategory() == 1) {
            // Category 1 rooms use a fixed five speaker slots and five videos.
            m_speakerList = new SpeakerData[5];
            m_maxVideoCnt = 5;
        } else {
            // Any category other than 0 or 1 gets a worker thread, a many-speaker id list, and a
            // video count equal to the participant limit.
            initWorkerThread();

            m_speakerList = new SpeakerData[Integer.parseInt(commonIncInfo.get("MAXPARTICIPANT"))];
            m_manySpeakerIdList = new ArrayList<>();
            m_maxVideoCnt = Integer.parseInt(commonIncInfo.get("MAXPARTICIPANT"));
        }

        // Questionnaire
        m_quesShareInfo = new QuestionnaireShareInfo();
    }

    private void setParameterSettings(final Map<String, String> parameters) {
        // Parameter settings for microphone conditions
        String setMicSt = parameters.get("mic");
        // An absent or empty parameter leaves both the state and the stored preference untouched.
        if (!TextUtils.isEmpty(setMicSt)) {
            switch (setMicSt) {
            case "on":
                // In category 2 rooms "on" is ignored, so the mic stays in its current state.
                if(m_controller.getRoomInfo().getCategory() != 2) {
                    m_controller.setMicOn(true);
                }
                break;
            case "off":
                m_controller.setMicOn(false);
                break;
            default:
                Logger.e("mic parameter is invalid value.");
                break;
            }
            // This runs even for an invalid value, so the current mic state is persisted either
            // way.
            prefWriter("Pref", "mic", Boolean.toString(m_controller.isMicOn()));
        }
        // Parameter settings for speaker conditions
        String setSpeakerSt = parameters.get("speaker");
        if (!TextUtils.isEmpty(setSpeakerSt)) {
            switch (setSpeakerSt) {
            case "on":
                m_controller.setSpeakerOn(true);
                break;
            case "off":
                m_controller.setSpeakerOn(false);
                break;
            default:
                Logger.e("speaker parameter is invalid value.");
                break;
            }
            prefWriter("Pref", "speaker", Boolean.toString(m_controller.isSpeakerOn()));
        }
    }

    private void prepareLayout()
    {
        initMenuItem();
        initOpMenuItem();
    }

}
