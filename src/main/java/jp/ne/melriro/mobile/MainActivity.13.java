package jp.ne.melriro.mobile;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentOnAttachListener;

import com.google.android.material.snackbar.Snackbar;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import jp.ne.melriro.Interfaces.MainActivityInterface;
import jp.ne.melriro.Interfaces.VoiceCommandInterface;
import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.core.LiveOnInterface;
import jp.ne.melriro.data.monitor.CollaboAppReceiver;
import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.domain.utils.PermissionUtils;
import jp.ne.melriro.presentation.controller.ActivityController;
import jp.ne.melriro.presentation.controller.ActivityInterface;
import jp.ne.melriro.presentation.views.FunctionMenuLayout;
import jp.ne.melriro.presentation.views.PopupWindow;

public class MainActivity extends FragmentActivity implements LiveOnInterface,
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
        FragmentOnAttachListener {
    // ディスプレイサイズ
    public static int s_width;
    public static int s_height;
    // UI
    private FrameLayout m_fBaseView = null;
    private LinearLayout m_lMenu = null;
    private LinearLayout m_lContents = null;
    private FrameLayout m_fMenuIcon = null;
    private Snackbar m_snackbar = null;
    private AlertDialog m_statusDialog = null;
    // 管理用
    private Handler m_handler = null;
    private boolean m_isMenuOpen = false;
    // 管理用クラス
    private MainScreen m_ms = null;
    private DocShareFragment m_dsf = null;
    private boolean m_isAppInTheBg = false;
    private Timer m_callLogoutTimer = null;
    /**
     * Dialogs currently shown; the dialog handlers add and remove entries.
     */
    private LinkedList m_showDialogArray = null;
    private ActivityController m_controller = null;

    // 権限
    private void checkPermissions(ArrayList<String> permissions, int requestCode) {
        // パーミッションが必要なければ抜ける
        if (permissions.size() <= 0) return;
        // 未許可の権限だけ抜き出す
        ArrayList<String> lackPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.size(); i++) {
            if (!PermissionUtils.check(this, (String) permissions.get(i))) {
                lackPermissions.add((String) permissions.get(i));
            }
        }
        // Request only when something is missing. When everything is already granted, no result
        // callback arrives, so actionPermissionChanged never runs for those permissions.
        if (0 < lackPermissions.size())
            ActivityCompat.requestPermissions(this,
                    lackPermissions.toArray(new String[lackPermissions.size()]), requestCode);
    }

    // 権限変更
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Empty result arrays come back when the request is interrupted; they are skipped. The
        // loop relies on grantResults having one entry per permission.
        if ((0 < permissions.length) && (0 < grantResults.length)) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    actionPermissionChanged(requestCode, permissions[i], true);
                } else {
                    actionPermissionChanged(requestCode, permissions[i], false);
                }
            }
        }
    }

    // 画面キャプチャの要求
    @Override
    public void requestScreenCapture() {
        android.media.projection.MediaProjectionManager mediaProjectionManager = (android.media.projection.MediaProjectionManager)
                getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mediaProjectionManager != null) {
            try {
                // If no activity handles the capture intent, the error is only logged and no
                // result arrives.
                m_screenCaptureLauncher.launch(mediaProjectionManager.createScreenCaptureIntent());
            } catch (ActivityNotFoundException e) {
                Logger.e("MainActivity", e.getMessage());
            }
        }
    }

    ActivityResultLauncher<android.content.Intent> m_screenCaptureLauncher;

    // 権限変更
    private void actionPermissionChanged(int requestCode, String permission, boolean isGranted) {
        int p = -1;
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                p = 0;
                break;

            case Manifest.permission.BLUETOOTH_CONNECT:
                p = 1;
                break;

            case Manifest.permission.CAMERA:
                p = 2;
                break;

            case Manifest.permission.RECORD_AUDIO:
                p = 3;
                break;

            case Manifest.permission.READ_PHONE_STATE:
                p = 4;
                break;
        }

        // Only codes 1 and 0 act. Codes 2 to 4 and unknown permissions (-1) pass both switches
        // with no effect.
        switch (p) {
            // Bluetooth接続
            case 1:
                if (!isGranted) {
                    showBTConnectErrorDialog(AppModule.getStrings(R.string.permission_bluetooth_err));
                }
                break;
        }

        switch (p) {
            // 外部ストレージ書き込み
            case 0:
                if (isGranted) {
                    // Upload resumes only for request code 1; other request codes that grant
                    // storage do nothing here.
                    if ((m_dsf != null) && (requestCode == 1))
                        m_dsf.imageUpload();
                } else {
                    if (isFragmentActive(104))
                        m_dsf.notifyExtPermissionDeny(requestCode);
                }
                break;
        }
    }

    // ログアウトタイマーの設定
    private void setCallLogoutTimer(int timeout) {
        // すでに動いていれば停止
        if (m_callLogoutTimer != null) {
            m_callLogoutTimer.cancel();
            m_callLogoutTimer = null;
        }

        // 指定時間後にタイムアウト
        if (0 < timeout) {
            // A cancelled Timer cannot schedule again, so a new Timer is created on every call.
            m_callLogoutTimer = new Timer();
            m_callLogoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so the login check and exitFunc
                    // are posted to m_handler's thread rather than run here.
                    m_handler.post(() ->
                    {
                        // The condition is checked when the timer fires, not when it is scheduled.
                        // Logout happens only if the user is still entered and the owner id is
                        // still empty.
                        if (m_controller.getLoginInfo().isEnter() && m_controller.getUserInfo().getOwnerId().isEmpty()) {
                            // 強制ログアウト処理を行う
                            exitFunc();
                        }
                    });
                }
            }, timeout);
        }
    }

    // プッシュアウト時の警告
    private void pushOutAlert() {
        showAlertDialog(getString(R.string.push_out_msg), (dialog, id) -> {
            // Remove the tracked dialog before logging out. Logout is called only if the user is
            // still entered.
            m_showDialogArray.remove(m_statusDialog);
            if (m_controller.getLoginInfo().isEnter()) {
                liveOnLogout();
            }
        });
    }

    // 強制退室時の警告（OKボタンのみ）
    private void forceLeaveAlert(String owner, String who) {
        String alertText = null;
        String exitMessage = null;

        // For the scheduler owner, a non-empty EXITMESSAGE from the common info replaces the
        // default text. A null or empty value falls back to the time-out message.
        if ("[ scheduler ]".equals(owner)) {
            exitMessage = (String) m_controller.getShareInfo().getCommonIncInfo().get("EXITMESSAGE");
        }
        if (exitMessage != null && !exitMessage.isEmpty()) {
            alertText = exitMessage;
        } else {
            if ("[ scheduler ]".equals(owner)) {
                alertText = getString(R.string.force_leave_time_out);
            } else {
                alertText = getString(R.string.force_leave_eject, who);
            }
        }

        // Not cancelable, so only OK closes the dialog, and the logout path always runs through
        // the button.
        m_statusDialog = new AlertDialog.Builder(this).setMessage(alertText).
                setCancelable(false).setPositiveButton(R.string.btn_ok, (dialog, whichButton) -> {
            m_showDialogArray.remove(m_statusDialog);
            if (m_controller.getLoginInfo().isEnter()) {
                liveOnLogout();
            }
        }).create();
        m_statusDialog.show();
        // Track the dialog so it can be found among the shown dialogs; the OK handler removes it
        // again.
        m_showDialogArray.add(m_statusDialog);
    }

    // 画面の回転
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Undefined or square orientations skip all layout work but are still passed to the
        // controller below.
        if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            LogFileManager.writeLogFile(2, getString(R.string.log_device_rotate, (newConfig.orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) ? getString(R.string.log_value_landscape) : getString(R.string.log_value_portrait)), false);
            // 画面の一時停止
            if (isFragmentActive(103)) m_ms.onPauseSurfaceRefresh(true);
            // Update s_width and s_height before the layout is rebuilt so later code sees the new
            // orientation's size.
            setDisplaySize();
            setLayoutParamsOnRotate(newConfig.orientation);
            if (isFragmentActive(199))
                setPopupWindowSize(199);
        }
        m_controller.onConfigurationChange(newConfig);
    }

    // 画面回転時のレイアウト設定
    private void setLayoutParamsOnRotate(int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // Portrait puts the menu across the full width with menu_width as height.
                // Landscape swaps the axes, and the icon margins are swapped to match.
                m_lMenu.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        getPixel(R.dimen.menu_width)));
                m_fMenuIcon.setLayoutParams(new FrameLayout.LayoutParams(
                        getPixel(R.dimen.menu_button_width),
                        getPixel(R.dimen.menu_width) - getPixel(R.dimen.menu_shadow_width)));
                ViewGroup.MarginLayoutParams mlpPort =
                        (ViewGroup.MarginLayoutParams) m_fMenuIcon.findViewWithTag("image").getLayoutParams();
                mlpPort.setMargins(getPixel(R.dimen.padding_s),
                        getPixel(R.dimen.menu_item_padding),
                        getPixel(R.dimen.padding_s),
                        getPixel(R.dimen.menu_item_padding));
                m_fMenuIcon.findViewWithTag("image").setLayoutParams(mlpPort);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                m_lMenu.setLayoutParams(new FrameLayout.LayoutParams(
                        getPixel(R.dimen.menu_width),
                        FrameLayout.LayoutParams.MATCH_PARENT));
                m_fMenuIcon.setLayoutParams(new FrameLayout.LayoutParams(
                        getPixel(R.dimen.menu_width) - getPixel(R.dimen.menu_shadow_width),
                        getPixel(R.dimen.menu_button_width)));
                ViewGroup.MarginLayoutParams mlpLand =
                        (ViewGroup.MarginLayoutParams) m_fMenuIcon.findViewWithTag("image").getLayoutParams();
                mlpLand.setMargins(getPixel(R.dimen.menu_item_padding),
                        getPixel(R.dimen.padding_s),
                        getPixel(R.dimen.menu_item_padding),
                        getPixel(R.dimen.padding_s));
                m_fMenuIcon.findViewWithTag("image").setLayoutParams(mlpLand);
                break;
        }
        // The dependent menu and content updates run after the new layout params are set, because
        // they read the current menu geometry.
        onRotateMenu();
        setContentSize();
        setOpMenuPosition(orientation);
        setOpMenuIconImage();
        setOpMenuItemVisible();
        setFuncMenuPosition();
    }

    private void setContentSize() {
        // Reads the current resource configuration, not the orientation passed to
        // setLayoutParamsOnRotate.
        int ori = getDeviceOrientation();
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            if (m_isMenuOpen) {
                // Content width is the base width minus the menu plus its shadow, anchored END so
                // it overlaps the shadow. Example: base 1080, menu 120, shadow 8 gives 968. It
                // uses the measured width, so it depends on a completed measure pass.
                m_lContents.setLayoutParams(new FrameLayout.LayoutParams(
                        m_fBaseView.getMeasuredWidth() - getPixel(R.dimen.menu_width) + getPixel(R.dimen.menu_shadow_width),
                        FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END));
            } else {
                m_lContents.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END));
            }
        } else {
            if (m_isMenuOpen) {
                // Portrait version of the same rule: height shrinks by the menu minus its shadow,
                // anchored BOTTOM.
                m_lContents.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        m_fBaseView.getMeasuredHeight() - getPixel(R.dimen.menu_width) + getPixel(R.dimen.menu_shadow_width),
                        Gravity.BOTTOM));
            } else {
                m_lContents.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT, Gravity.BOTTOM));
            }
        }
    }

    private void setDisplaySize() {
        // From API 30, the size comes from the window bounds. Older devices use Display.getSize,
        // which may leave out system decoration areas, so the values can differ between paths.
        if (LiveOn.isSupportSdk(Build.VERSION_CODES.R)) {
            WindowMetrics windowMetrics =
                    ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            s_width = bounds.width();
            s_height = bounds.height();
        } else {
            Point size = new Point();
            @SuppressWarnings("deprecation")
            Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getSize(size);
            s_width = size.x;
            s_height = size.y;
        }
    }

    /**
     * Returns 0 x 0 until m_lContents has been laid out.
     */
    Point getWindowSize() {
        Point size = new Point();
        size.x = m_lContents.getWidth();
        size.y = m_lContents.getHeight();
        return size;
    }

    private int getDeviceOrientation() {
        return getResources().getConfiguration().orientation;
    }

    // APShareの情報の通知
    private void dispApShareStatus() {
        String sharerName = "";
        String operatorName = "";

        // A name is shown unless webinar name hiding applies, or when the viewer is the sharer or
        // operator. An empty name falls back to the ID; otherwise the value stays an empty string.
        if ((!m_controller.isWebinarNameHide(m_controller.getAPShareInfo().getSharerID())) ||
                m_controller.getAPShareInfo().isSharer(m_controller.getUserInfo().getUserId())) {
            sharerName = m_controller.getAPShareInfo().getSharerName();
            if (sharerName.isEmpty())
                sharerName = m_controller.getAPShareInfo().getSharerID();
        }
        if ((!m_controller.isWebinarNameHide(m_controller.getAPShareInfo().getOperatorID())) ||
                m_controller.getAPShareInfo().isOperator(m_controller.getUserInfo().getUserId())) {
            operatorName = m_controller.getAPShareInfo().getOperatorName();
            if (operatorName.isEmpty())
                operatorName = m_controller.getAPShareInfo().getOperatorID();
        }

        // 通知
        dispToast(String.format(getString(R.string.ap_share_display_controller), sharerName)
                + operatorName + "]", Toast.LENGTH_SHORT, 0);
    }

    // 表示中のトーストを消す
    private void cancelToast() {
        if (m_snackbar.getView().isShown()) {
            m_snackbar.dismiss();
        }
    }

    // トースト表示
    private void dispToastBeforeEnter(String text, int timeLong) {
        // バックグラウンドでなければ表示する
        if (!m_isAppInTheBg) {
            // The cast assumes the snackbar view sits in a FrameLayout. OR-ing in
            // CENTER_HORIZONTAL keeps the existing vertical gravity.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) m_snackbar.getView().getLayoutParams();
            // Width ->  WRAP と Gravity -> Center
            layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = layoutParams.gravity | Gravity.CENTER_HORIZONTAL;
            m_snackbar.getView().setLayoutParams(layoutParams);
            // LENGTH_LONG maps to 4000 ms; any other value, including LENGTH_SHORT, maps to 2000
            // ms.
            m_snackbar.setDuration(
                    (timeLong == Toast.LENGTH_LONG) ? 4000 : 2000);
            m_snackbar.setText(text);
            m_snackbar.show();
        }
    }

    // Notification 通知
    @Override
    public void dispNotification(String title, String text, String channelID, int fragment, int id) {
        // In the foreground a toast is shown instead, and title, channelID, fragment and id are
        // ignored.
        if (!m_isAppInTheBg) {
            dispToast(text, Toast.LENGTH_LONG, 0);
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelID);

            builder.setSmallIcon(R.drawable.notify_icon);

            int iconSize = (int) getResources().getDimension(R.dimen.icon_size_m);
            // From API 28 ImageDecoder is used. On IOException the notification is still posted,
            // just without a large icon.
            if (LiveOn.isSupportSdk(Build.VERSION_CODES.P)) {
                try {
                    builder.setLargeIcon(Bitmap.createScaledBitmap(
                            ImageDecoder.decodeBitmap(
                                    ImageDecoder.createSource(getResources(),
                                            R.drawable.launcher_icon)),
                            iconSize, iconSize, false));
                } catch (IOException e) {
                    Logger.e("MainActivity", e.getMessage());
                }
            } else {
                builder.setLargeIcon(Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(),
                                R.drawable.launcher_icon),
                        iconSize, iconSize, false));
            }
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
            // Before Android O, sound, vibration, priority and lights are set per notification.
            // From O on, they come from the channel. The lights are 500 ms on and 4000 ms off.
            if (!LiveOn.isSupportSdk(Build.VERSION_CODES.O)) {
                builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
                builder.setPriority(4);
                builder.setLights(getColorCode(R.color.notification_light), 500, 4000);
            }

            Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            // -1 means no fragment switch is requested.
            if (fragment != -1)
                intent.putExtra("changeFragment", fragment);

            // Extras are not part of PendingIntent matching, so while an earlier PendingIntent
            // with request code 1 for this activity and action exists, getActivity returns it with
            // its original extras. Without an update flag, a new changeFragment value is not
            // applied.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    getApplicationContext(), 1, intent, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.notify(id, builder.build());
        }
    }

    private void enterRoomNotification() {
        // Fixed id 1, so this replaces any earlier notification with id 1, including one posted by
        // dispNotification with id 1.
        int id = 1;
        String channelId = "Entering";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

        builder.setSmallIcon(R.drawable.notify_icon);

        int iconSize = (int) getResources().getDimension(R.dimen.icon_size_m);
        if (LiveOn.isSupportSdk(Build.VERSION_CODES.P)) {
            try {
                builder.setLargeIcon(Bitmap.createScaledBitmap(
                        ImageDecoder.decodeBitmap(
                                ImageDecoder.createSource(getResources(),
                                        R.drawable.launcher_icon)),
                        iconSize, iconSize, false));
            } catch (IOException e) {
                Logger.e("MainActivity", e.getMessage());
            }
        } else {
            builder.setLargeIcon(Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(getResources(),
                            R.drawable.launcher_icon),
                    iconSize, iconSize, false));
        }

        // The ARPATIO flag decides whether the room name goes into the title or is appended to the
        // text.
        if (AppModule.getBool(R.bool.ARPATIO)) {
            builder.setContentTitle(getString(R.string.service_notification_title,
                    m_controller.getRoomInfo().getName()));
        } else {
            builder.setContentTitle(getString(R.string.service_notification_title));
            builder.setContentText(getString(R.string.service_notification_text) +
                    m_controller.getRoomInfo().getName());
        }
        // Ongoing notifications cannot be swiped away; they stay until hideNotification(1) cancels
        // them.
        builder.setOngoing(true);

        // Enter by notification
        Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(), 1, intent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.notify(id, builder.build());
    }

    // Notification 削除
    @Override
    public void hideNotification(int id) {
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancelling an id that is not showing does nothing.
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }
    }
}
