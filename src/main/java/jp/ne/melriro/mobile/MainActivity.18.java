package jp.ne.melriro.mobile;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentOnAttachListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.ne.melriro.Interfaces.MainActivityInterface;
import jp.ne.melriro.Interfaces.VoiceCommandInterface;
import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.core.LiveOnInterface;
import jp.ne.melriro.data.monitor.CollaboAppReceiver;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.data.service.CaptureScreenService;
import jp.ne.melriro.presentation.controller.ActivityController;
import jp.ne.melriro.presentation.controller.ActivityInterface;
import jp.ne.melriro.presentation.views.FunctionMenuLayout;
import jp.ne.melriro.presentation.views.PopupWindow;

public class MainActivity extends FragmentActivity implements LiveOnInterface, MainActivityInterface,
															  View.OnClickListener, FunctionMenuLayout.OnFuncItemClickListener,
                                                              FunctionMenuLayout.OnFuncMenuListener, PopupWindow.PopupWindowListener,
                                                              DocShareAnalyze.DSAnalyzeEventListener, VoiceCommandInterface,
                                                              RemoteSetting.RemoteSettingListener, ActivityInterface,
                                                              CollaboAppReceiver.CollaboAppStateListener, FragmentOnAttachListener {

	/**
	 * Shared across instances. showAPShareStopBtn uses it as the stop button's initial y offset.
	 */
	public static int s_height = 0;
    ActivityResultLauncher<Intent> m_floatingLauncher;

    // 参加者リスト
	class ClientData {
		String	m_userId;
		String	m_userName;
		String	m_userType;
		boolean	m_speechStatus;

		public ClientData(String id, String name, String type, boolean status) {
			m_userId = id;
			m_userName = name;
            m_userType = type;
			m_speechStatus = status;
		}

		public void reset() {
			m_userId = null;
            m_userName = null;
            m_userType = null;
		}
	}

	private LinearLayout	m_lMenu					= null;
    private ImageButton     m_ibAPShareStopBtn      = null;
    private AlertDialog 	m_infoDialog			= null;
    private String 			m_infoDialogTargetUser	= null;
	private AlertDialog		m_restartErrDialog		= null;
    private AlertDialog     m_apShareDialog         = null;
    private AlertDialog     m_apShareStopDialog     = null;
	private Handler 		m_handler 				= null;

	private MainScreen  	m_ms 	= null;
    private APShareFragment m_apf   = null;
	private Settings			m_set 	= null;
    private boolean         m_isAppInTheBg          = false;

    private LiveOn 					m_liveon						= null;
    ArrayList<ClientData>			m_clientList 					= null;
    private ActivityController      m_controller                    = null;

	/**
	 * LiveOn Setting画面のCellリストを更新する
	 */
    @Override
	public void changeCellItems(String id, boolean intent, boolean iv, boolean bg) {
		// m_set is used only while fragment 198 is active.
		if(isFragmentActive(198)) {
            m_set.onChangeCellItems(id, intent, iv, bg);
		}
	}

	/**
	 * LiveOn Settings画面のCellリストのクリックの可否を設定する
	 *
     * @param clickable trueの場合クリック可能とする
	 */
    @Override
	public void changeCellClickable(String id, boolean clickable) {
		if(isFragmentActive(198)) {
            m_set.onChangeCellClickable(id, clickable);
		}
	}

	/**
	 * LiveOnCoreにより呼び出される. LiveOnCore用コールバック.
	 */
    @Override
    public void onVideoInput(byte[] frame, int frameW, int frameH, int cameraMode, int rotate, double zoom,
                             Bitmap bmp, int bmpW, int bmpH, int frameInfo, int isFrontCamera) {

        if(m_liveon != null){
            int userId = (getCameraMode() == 0)? 4 : 3;

            // The zoom is truncated to int, so 1.9 is sent as 1.
            m_liveon.sendVideoAndMakeBitmap(
                    frame, frameW, frameH, isFrontCamera, frameInfo, cameraMode, rotate, (int) zoom, bmp, bmpW, bmpH, userId
            );

            if(isFragmentActive(103)) {
                m_ms.onVideoInput(bmp);
                // ExpandViewしたダイアログの遅延呼び出し
                if(m_controller.getUserInfo().getUserId().equals(m_controller.getExpandReserveId()) &&
                   m_controller.getReserveFragmentId() == -1) {
                    m_handler.post(() -> {
                        // ExpandViewのダイアログを表示
                        expandView(m_controller.getExpandReserveId());
                        m_controller.setExpandReserveId(null);
                    });
                }
            }
        }
    }

	/**
	 * LiveOnCoreにより呼び出される. カメラ停止時に代替画像を表示する
	 */
    @Override
	public void onCameraOff() {
		if(isFragmentActive(103)) {
            if (LiveOn.isSupportSdk(28)) {
                try {
                    // ImageDecoder returns an immutable bitmap. copy(ARGB_8888, true) gives a
                    // mutable software copy, matching what BitmapFactory returns on older SDKs.
                    m_ms.onVideoInput(ImageDecoder.decodeBitmap(ImageDecoder.createSource(getResources(), R.drawable.character1)).copy(Bitmap.Config.ARGB_8888, true));
                } catch (IOException e) {
                    Logger.e("onCameraOff " + e.getMessage());
                }
            } else {
                m_ms.onVideoInput(BitmapFactory.decodeResource(getResources(), R.drawable.character1));
            }
		}
	}

    /**
     * カメラ開閉状態の変更を各画面に通知する
     *
     * @param isOpen カメラ使用状態(true:使用中 false:未使用 待機状態)
     */
    @Override
    public void changeCameraOpen(boolean isOpen, int mode){
        // Both screens are notified whenever they exist, without the fragment-active check used
        // elsewhere.
        if(m_ms != null) {
            m_ms.onChangeCameraOpen();
        }
        if(m_set != null) {
            m_set.onChangeCameraOpen();
        }
    }
    @Override
    public String getSupportedCameraId(String cameraId) {
        return m_controller.getSupportedCameraId(cameraId);
    }

    @Override
    public void onConnectUsbDevice(String deviceName) {
        if(isFragmentActive(198)) {
            m_set.onConnectUsbDevice(deviceName);
        }
    }

    @Override
    public void onDisconnectUsbDevice() {
        if(isFragmentActive(198)) {
            m_set.onDisconnectUsbDevice();
        }
        if(m_ms != null) {
            m_ms.onDisconnectUsbDevice();
        }
    }

    /**
     * Liveon Coreにログイン状態の取得
     * @return ログイン状態
     */
    @Override
    public int getLoginStatus() {
        return m_liveon.getLoginStatus();
    }

    @Override
    public void onChangedFocusState(int state) {
        // フォーカスが有効になった場合、再起動エラーダイアログを閉じる
        if (state == 1) {
            if (m_restartErrDialog != null && m_restartErrDialog.isShowing()) {
                m_restartErrDialog.dismiss();
            }
        }

    }

    /**
     * APShare開始リクエスト判断
     *
     * @return APシェア開始(true:開始済み、false:停止状態)
     */

    @Override
    public boolean isAPShareReceive() {
        return m_controller.getAPShareInfo().isAPShareStarted();
    }

    @Override
    public boolean canAPShareRequest(String ownerId) {
        return m_controller.canAPShareRequest(ownerId);
    }

    @Override
    public void sendAPShareCommand(int subCode, String data) {
        if(m_controller.getLoginInfo().isEnter()) {
            m_liveon.apShareSendCommand(subCode, data);
        }
    }

    @Override
    public boolean startAPShare(short x, short y, short width, short height, short outputX, short outputY, String opt1, String opt2, String opt3, String opt4) {
        // The first two arguments to the core are always 1 and 0. Callers supply only the
        // rectangle, output position and options.
        return m_liveon.startAPShare((short) 1, (short) 0, x, y, width, height, outputX, outputY, opt1, opt2, opt3, opt4);
    }

    @Override
    public boolean sendKeyFrame(short x, short y, short width, short height) {
        return m_liveon.sendKeyFrame(x, y, width, height);
    }

    @Override
    public boolean sendShowRect(short x, short y, short width, short height, int mask, byte[] pngData) {
        return m_liveon.sendShowRect(x, y, width, height, mask, pngData);
    }

    @Override
    public boolean sendChangeSize(short x, short y, short width, short height) {
        return m_liveon.sendChangeSize(x, y, width, height);
    }

    @Override
    public void restartAPShare() {
        m_handler.post(() -> {
            m_apf.makeAPShareView();
            m_apf.sendASReceiveRequest();
        });
    }

    @Override
    public void stopAPShare(String userId, String userName) {
        // Order matters: the capture service is stopped, then the overlay button is removed and
        // nulled, then the core is told. The button must have been added by showAPShareStopBtn.
        stopService(new Intent(AppModule.getContext(), CaptureScreenService.class));
        ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(m_ibAPShareStopBtn);
        m_ibAPShareStopBtn = null;

        m_liveon.stopAPShare(0, userId, userName);
    }

    @Override
    public void showAPShareStopBtn() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams params;
        // From SDK 26, overlay windows must use TYPE_APPLICATION_OVERLAY. Older SDKs use
        // TYPE_PRIORITY_PHONE.
        if(LiveOn.isSupportSdk(26)) {
            params = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);
        }
        // With TOP|LEFT gravity, x and y are offsets from the top-left corner. The icon_size_l
        // dimension overrides the WRAP_CONTENT given above.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.width = (int) getResources().getDimension(R.dimen.icon_size_l);
        params.height = (int) getResources().getDimension(R.dimen.icon_size_l);
        params.y = s_height;
        m_ibAPShareStopBtn = new ImageButton(getApplicationContext());
        m_ibAPShareStopBtn.setBackgroundColor(Color.TRANSPARENT);
        m_ibAPShareStopBtn.setImageResource(R.drawable.ic_apshre_stop);
        m_ibAPShareStopBtn.setOnTouchListener((v, event) -> {
            m_controller.onTouchAPShareStopBtn(v, event);
            // Returning false leaves the touch unconsumed, so the click listener still fires.
            return false;
        });
        m_ibAPShareStopBtn.setOnClickListener((v) -> m_controller.onClickAPShareStopBtn(v));
        try {
            // A failed addView is only logged, and m_ibAPShareStopBtn keeps the new button.
            wm.addView(m_ibAPShareStopBtn, params);
        } catch(Exception e) {
            Logger.d("APShare", e.getMessage());
        }
    }

    @Override
    public void switchAPShareView(boolean isShow, String message) {
        m_apf.switchTextAreaView(isShow, message);
    }

    @Override
    public void moveAPShareBtn(int x, int y) {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The cast holds because the button was added through WindowManager with
        // WindowManager.LayoutParams.
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) m_ibAPShareStopBtn.getLayoutParams();
        lp.x = x;
        lp.y = y;
        wm.updateViewLayout(m_ibAPShareStopBtn, lp);
    }

    @Override
    public void showAPShareFloatingDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.floating_permission))
                .setPositiveButton(getString(R.string.menu_btn_setting), (di, which) -> {
                    m_controller.onSelectFloatingDialog(true);
                    // 権限設定画面へ遷移
                    try {
                        m_floatingLauncher.launch(new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + AppModule.getPackageInfo().packageName)));
                    } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
                        Logger.e("MainActivity", e.getMessage());
                    }
                    // The "apf" menu item is re-enabled whichever button is chosen, including when
                    // the settings screen cannot be opened.
                    m_lMenu.findViewWithTag("apf").setEnabled(true);
                })
                .setNegativeButton(getString(R.string.btn_cancel), (di, which) -> {
                    m_controller.onSelectFloatingDialog(false);
                    m_lMenu.findViewWithTag("apf").setEnabled(true);
                })
                .setCancelable(false)
                .create().show();
    }

    @Override
    public void showAPShareStopDialog() {
        // Built on the application context, so the window is given an overlay type. The dialog is
        // shown only when getWindow() is non-null.
        m_apShareStopDialog = new AlertDialog.Builder(getApplicationContext(), R.style.BackgroundAlertDialog)
                .setMessage(getString(R.string.ap_sharer_stop))
                .setPositiveButton(getString(R.string.btn_yes), (di, which) -> {
                    m_lMenu.findViewWithTag("apf").setEnabled(true);
                    m_controller.onSelectAPShareStopDialog(true);
                })
                .setNegativeButton(getString(R.string.btn_cancel), (di, which) -> {
                    // Cancel and back both re-enable the stop button and the "apf" item, then
                    // report false.
                    m_ibAPShareStopBtn.setEnabled(true);
                    m_lMenu.findViewWithTag("apf").setEnabled(true);
                    m_controller.onSelectAPShareStopDialog(false);
                })
                .setOnCancelListener((di) -> {
                    m_ibAPShareStopBtn.setEnabled(true);
                    m_lMenu.findViewWithTag("apf").setEnabled(true);
                    m_controller.onSelectAPShareStopDialog(false);
                })
                .create();
        if(m_apShareStopDialog.getWindow() != null) {
            m_apShareStopDialog.getWindow().setType(LiveOn.isSupportSdk(26)?WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY:WindowManager.LayoutParams.TYPE_PHONE);
            m_apShareStopDialog.show();
        }
    }

    @Override
    public void hideAPShareStopDialog() {
        if (m_apShareStopDialog != null) {
            m_apShareStopDialog.dismiss();
            m_apShareStopDialog = null;
        }
    }

    @Override
    public void showAPShareRequest(String userName) {
        m_apShareDialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.ap_sharer_request, userName))
                        .setPositiveButton(getString(R.string.btn_yes), (di, which) -> {
                            m_controller.onSelectAPShareReq(true);
                            // ScreenShare開始
                            if(!hasFloatingPermission()) {
                                // 他アプリの上に重ねて表示する権限を要求
                                showAPShareFloatingDialog();
                            } else {
                                requestScreenCapture();
                            }
                        })
                        .setNegativeButton(getString(R.string.btn_no), (di, which) -> {
                            m_controller.onSelectAPShareReq(false);
                        })
                .setCancelable(false)
                .create();
        m_apShareDialog.show();
        // In the background the request is also posted as notification 2. hideAPShareRequest
        // removes notification 2 only while still in the background.
        if(m_isAppInTheBg) {
            dispNotification(getString(R.string.menu_btn_ap_share),
                    getString(R.string.ap_sharer_request_notify, userName),
                    "APShare", -1, 2);
        }
    }

    @Override
    public void hideAPShareRequest() {
        if(m_apShareDialog != null) {
            m_apShareDialog.dismiss();
            m_apShareDialog = null;
        }
        if(m_isAppInTheBg) {
            hideNotification(2);
        }
    }

    @Override
    public void showAPShareStopInfoDialog() {
        m_handler.post(() -> {
            String userName = "";
            // userName stays "" when no list entry matches the owner id.
            for (ClientData client: m_clientList) {
                if (client.m_userId.equals(m_controller.getUserInfo().getOwnerId())) {
                    userName = client.m_userName;
                    break;
                }
            }
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.ap_sharer_stop_info, userName))
                    .setPositiveButton(R.string.btn_ok, null)
                    .create().show();
        });
    }

    @Override
    public void moveBackground() {
        if(!m_isAppInTheBg) {
            Intent home = new Intent().setAction(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }

    @Override
    public void moveForeground() {
        if(m_isAppInTheBg) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    @Override
    public void startAppService(Intent intent, String serviceName, boolean isForeground) {
        boolean isServiceRunning = false;
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE places no limit on the number of services returned. A service whose
        // class name is already running is not started again.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo service : services) {
            if (serviceName.equals(service.service.getClassName())) {
                isServiceRunning = true;
                break;
            }
        }
        if (!isServiceRunning) {
            // On SDK 26+ a foreground start is needed so the service may run from the background.
            // Non-foreground requests always use startService.
            if (isForeground && LiveOn.isSupportSdk(26)) {
                // SDK 26 以上ではBG起動禁止の対応が必要
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    @Override
    public void stopAppService(Intent intent, String serviceName) {
        // フォアグランドが動作しているかどうかを判定
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {
            // Only an instance running as foreground is stopped. A matching non-foreground service
            // is left running.
            if (serviceName.equals(service.service.getClassName()) && service.foreground) {
                // フォアグランドで動作していた場合Serviceを終了させる
                stopService(intent);
                break;
            }
        }
    }

    @Override
    public void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(receiver, filter);
    }

    @Override
    public void unregisterAppReceiver(BroadcastReceiver receiver) {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is only logged here.
            unregisterReceiver(receiver);
        } catch(IllegalArgumentException e) {
            Logger.e("APShare",e.getMessage());
        }
    }

    @Override
    public boolean hasFloatingPermission() {
        // On 8.0 the probe view is removed right after a successful add. Any exception from either
        // call is read as having no overlay permission.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // Android 8.0では実際にViewを追加できるかで判定する
            try {
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        PixelFormat.TRANSLUCENT);
                View view = new View(this);
                view.setLayoutParams(lp);
                wm.addView(view, lp);
                wm.removeView(view);
            } catch (Exception e) {
                return false;
            }
            return true;
        } else {
            return android.provider.Settings.canDrawOverlays(this);
        }
    }

    /**
     * 機能が利用可能かどうかを返す
     *
     * @param name 特定の機能名
     * @return true:利用可能 false:利用不可の場合
     */
    @Override
    public boolean isMeSupportFunc(String name){
        return m_liveon.isMeSupportFunc(name);
    }

	/**
	 * 自由メッセージ処理
	 *
     * @param code 自由メッセージコード
     * @param msg メッセージ文字列
	 */
    @Override
	public void sendFreeMessage(int code, String msg) {
		m_liveon.sendFreeMessage(code, msg);
	}

	/**
	 * CameraCaptureSource設定に失敗したことを通知する
	 *
     * @param warning Toast表示メッセージ
	 */
    @Override
	public void dispToastFailSetCameraCaptureSetting(String warning) {
        dispToast(warning, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
	}


	/**
	 * ズーム率をLiveOnCoreに設定する
	 */
    @Override
	public void setLiveOnCoreZoom(Float f) {
		setSelfViewZoomRate(f);
	}

	/**
	 * メンバー入室通知の処理
	 */
    @Override
    public void onEnterMember(String id, String name, String type){
    	LogFileManager.writeLogFile(3, "onEnterMember() start", false);
    	if(m_controller.getRoomInfo().getCategory() == 1){
    		
    		// 自身の入室の場合
			if(m_controller.getUserInfo().isMyId(id)){
                HashMap<String,String> map = getSeminarUserInfo();
                if(map == null)
                    return;

                // 参加者数の数だけループ
                int count = Integer.parseInt(map.get("UserCnt"));
                String user = "user";
                String end = "_id";
                String end_name = "_name";
                String end_usertype = "_usertype";
                for(int i = 0; i < count; i++){
                    String idNum = user + i + end;
                    String id_num = map.get(idNum);

                    String name_num = null;
                    // This user's own entry takes its name from user info rather than the map.
                    // Other entries fall back to their id when the name is empty.
                    if(id.equals(id_num)) {
                        // 自分自身のユーザ名を取得
                        name_num = m_controller.getUserInfo().getUserName();
                    } else {
                        String nameNum = user + i + end_name;
                        name_num = map.get(nameNum);
                        if (TextUtils.isEmpty(name_num)) {
                            name_num = id_num;
                        }
                    }

                    String type_num;
                    String userTypeNum = user + i + end_usertype;
                    String usertype_num = map.get(userTypeNum);
                    // A missing or empty user type defaults to "S0".
                    if (TextUtils.isEmpty(usertype_num)) {
                        type_num = "S0";
                    } else {
                        type_num = usertype_num;
                    }

                    m_clientList.add(new ClientData(id_num, name_num, type_num, m_controller.getUserInfo().isOwnerId(id_num)));
                    
                    listNotify(1, true, id_num, name_num, type_num);
                	// The main user's own entry is also sent to list 0, always with type "S0",
                	// after the list 1 notice.
                	if(m_controller.getUserInfo().isMainUser() && id.equals(id_num)) {
                        listNotify(0, true, id_num, name_num, "S0");
                	}
                }
    			
    		// 自身以外の入室の場合
    		} else {
                // 名前が無い場合は参加者情報から取得する
                if(name == null) {
                    HashMap<String, String> map = getSeminarUserInfo();
                    if (map == null)
                        return;

                    // 参加者数の数だけループ
                    int count = Integer.parseInt(map.get("UserCnt"));
                    String user = "user";
                    String end = "_id";
                    String end_name = "_name";
                    String end_usertype = "_usertype";
                    for (int i = 0; i < count; i++) {
                        String id_num = map.get(user + i + end);
                        if (id_num.equals(id)) {
                            String nameNum = user + i + end_name;
                            String name_num = map.get(nameNum);
                            if (TextUtils.isEmpty(name_num)) {
                                name_num = id;
                            }

                            String typeNum = user + i + end_usertype;
                            String type_num = map.get(typeNum);
                            if (TextUtils.isEmpty(type_num)) {
                                type_num = "S0";
                            }

                            LogFileManager.writeLogFile(2, getString(R.string.log_recv_msg_user_join, id, name_num), false);

                            m_clientList.add(new ClientData(id, name_num, type_num, m_controller.getUserInfo().isOwnerId(id)));
                            
                            listNotify(1, true, id, name_num, type_num);
                            // メンバーリストが無効になっていた場合、メッセージ非表示
                            if(!m_controller.getShareInfo().isUserEntryHide())
                            	dispToast(name_num + " " + getString(R.string.user_enter_msg), Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
                        }
                    }
                } else {
                    // The join is logged for every type, even though P0 and M0 users are neither
                    // listed nor announced.
                    LogFileManager.writeLogFile(2, getString(R.string.log_recv_msg_user_join, id, name), false);
                    // P0・M0のユーザは参加者リストに追加しない
                    if (!"P0".equals(type) && !"M0".equals(type)) {
                        m_clientList.add(new ClientData(id, name, type, m_controller.getUserInfo().isOwnerId(id)));

                        listNotify(1, true, id, name, type);
                        // メンバーリストが無効になっていた場合、メッセージ非表示
                        if(!m_controller.getShareInfo().isUserEntryHide())
                        	dispToast(name + " " + getString(R.string.user_enter_msg), Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
                    }
                }
            }
    		
    	} else {
    		
    		// 自身の入室の場合
    		if(m_controller.getUserInfo().isMyId(id)){
    			// 自分の分のClientDataをm_clientListに追加
    			m_clientList.add(new ClientData(m_controller.getUserInfo().getUserId(),
                								m_controller.getUserInfo().getUserName(), "S0", true));
    			if(m_controller.getRoomInfo().getCategory() == 0) {
        			listNotify(0, true,
        					   m_controller.getUserInfo().getUserId(), m_controller.getUserInfo().getUserName(), "S0");
    			} else {
        			if(m_controller.getUserInfo().hasSpeechRightMany()){
        				listNotify(1, true,
	            					m_controller.getUserInfo().getUserId(), m_controller.getUserInfo().getUserName(), "S0");
        			} else {
                        // queueEvent runs before the list 1 notice only when this user lacks
                        // hasSpeechRightMany.
                        queueEvent();
	        			listNotify(1, true,
	        					   m_controller.getUserInfo().getUserId(), m_controller.getUserInfo().getUserName(), "S0");
        			}
                }
    			
    		// 自身以外の入室の場合
    		} else {
    	    	LogFileManager.writeLogFile(2, getString(R.string.log_recv_msg_user_join, id, name), false);
                // Message 10039 carrying the new member's id is sent only in category 2, and only
                // by a user with hasSpeechRightMany.
                if(m_controller.getRoomInfo().getCategory() == 2 &&
                        m_controller.getUserInfo().hasSpeechRightMany()){
                	m_liveon.sendFreeMessage(10039, id);
                }
                
                // メンバーリストが無効になっていた場合、メッセージ非表示
                if(!m_controller.getShareInfo().isUserEntryHide())
                	dispToast(name + " " + getString(R.string.user_enter_msg), Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
            }
    	}

        // Call時にかかってくるOnEnterMemberのみに対してタイマー処理
        if(m_controller.getCallInfo().getUserType() == 2) {
            if(m_clientList != null && m_clientList.size() < 2) {
                // 相手が60秒以内に入室しなければCall自体を終了する
                setCallLogoutTimer(60000);
            } else {
                setCallLogoutTimer(0);
            }
        }
	}
    
	/**
	 * メンバー退室通知の処理
	 */
	@Override
	public void onLeaveMember(String id) {

		LogFileManager.writeLogFile(3, "onLeaveMember() start", false);
		// Only the first entry with a matching id is removed, and the method returns right after
		// it. Code after this loop runs only when the id was not in the list.
		for(int i=0; i<m_clientList.size(); i++){
			if(m_clientList.get(i).m_userId.equals(id)){
				
				// 離脱通知が来た人の情報ダイアログを開いていた場合、ダイアログを削除する
				if(id.equals(m_infoDialogTargetUser)){
					deleteDialog(m_infoDialog);
					hideInfoDialog();
				}
    			// The name is read before remove(i), so the log and list notice can still use it.
    			String name = m_clientList.get(i).m_userName;
    			LogFileManager.writeLogFile(2, getString(R.string.log_recv_msg_user_leave, id, name), false);
				m_clientList.remove(i);
				// 退出者に発言権が移った人の処理を行う
				if(!m_controller.getUserInfo().hasSpeechRightMany()){
                    queueEvent();
				}
				listNotify(1, false, id, name, null);

				return;
			}
		}

        // Call時、着呼者が30秒以内に入室しなければCall自体を終了する
        if(m_controller.getCallInfo().getUserType() == 2) {
            if(m_clientList.size() < 2) {
                setCallLogoutTimer(30000);
            }
        }
    }
	
}
