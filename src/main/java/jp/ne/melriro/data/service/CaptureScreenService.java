/*
 * Runs as a started, unbindable foreground service that shows an ongoing sharing notification,
 * watches for screen-off broadcasts and reports them through a static listener. Each
 * onStartCommand builds the notification and enters the foreground, registers the screen-off
 * receiver, then tells the listener the service has started. onDestroy unregisters the receiver
 * and clears the listener.
 */
package jp.ne.melriro.data.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.io.IOException;

import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.mobile.Logger;
import jp.ne.melriro.mobile.MainActivity;
import jp.ne.melriro.mobile.R;

/**
 * Capture screen service class
 */
public class CaptureScreenService extends Service {
	/**
	 * Static, so it can be set before the system creates the service; onDestroy clears it, so it
	 * must be set again before each start.
	 */
	private static CaptureScreenServiceListener m_callBack;
	private BroadcastReceiver m_receiver;

	@Override
	public IBinder onBind(Intent intent) {
		// Null means no client can bind; the service is only started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		createNotificationChannel();

		m_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				if ((null != m_callBack) && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
					m_callBack.onScreenOff();
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(m_receiver, filter);

		if (null != m_callBack) {
			m_callBack.onStartCaptureScreenService();
		}

		// If the system kills the process, the service is not recreated with a null intent.
		return START_NOT_STICKY;
	}

	/**
	 * Set call back
	 */
	public static void setCallBack(CaptureScreenServiceListener callBack) {
		m_callBack = callBack;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(m_receiver);

		m_receiver =  null;
		m_callBack = null;
	}

	/**
	 * Create notification channel
	 */
	private void createNotificationChannel() {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "APShare");

		builder
				.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE))
				.setSmallIcon(R.drawable.notify_icon)
				.setContentTitle(getString(R.string.menu_btn_ap_share))
				.setContentText(getString(R.string.ap_sharing))
				.setWhen(System.currentTimeMillis());

		// getDimension gives pixels, truncated by the cast; the same value is used for width and
		// height, so the icon is square.
		int largeIconWidth = (int)getResources().getDimension(R.dimen.icon_size_m);

		// ImageDecoder exists only from API 28; older devices decode through BitmapFactory
		// instead.
		if (LiveOn.isSupportSdk(Build.VERSION_CODES.P)) {
			try {
				ImageDecoder.Source source = ImageDecoder.createSource(getResources(), R.drawable.launcher_icon);
				Bitmap bitmap = ImageDecoder.decodeBitmap(source);
				builder.setLargeIcon(Bitmap.createScaledBitmap(bitmap, largeIconWidth, largeIconWidth, false));
			} catch (IOException ioe) {
				Logger.e("CaptureScreenService", ioe.getMessage());
			}
		} else {
			builder.setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.launcher_icon), largeIconWidth, largeIconWidth, false));
		}

		/* Check Android version */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			/* Android version is greater than or equal to O */
			builder.setChannelId("APShare");
			NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			/* Register channel */
			NotificationChannel channel = new NotificationChannel("APShare", getString(R.string.menu_btn_ap_share), NotificationManager.IMPORTANCE_LOW);
			// Notifications posted with a channel id on Android O and later are not shown until
			// that channel exists.
			manager.createNotificationChannel(channel);
		}

		// Must run soon after a foreground start or the system stops the app; notification id 2
		// must be nonzero.
		startForeground(2, builder.build());
	}

	/**
	 * Capture screen service listener
	 */
	public interface CaptureScreenServiceListener {
		void onStartCaptureScreenService();
		/**
		 * Called on each ACTION_SCREEN_OFF broadcast while the receiver is registered.
		 */
		void onScreenOff();
	}
}
