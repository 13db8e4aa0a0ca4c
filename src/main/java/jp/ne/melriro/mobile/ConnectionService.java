/*
 * Runs as a foreground service that keeps an ongoing notification naming the entered room. It
 * takes the name from the "CLASSNAME" extra and falls back to a fixed string when the extra is
 * absent. On each start command it builds the notification on the "Entering" channel with a scaled
 * launcher icon and a tap action that opens MainActivity. On Android O and later it first makes
 * sure all seven app notification channels exist, and only then calls startForeground. The service
 * cannot be bound and stops itself when the app's task is removed.
 */
package jp.ne.melriro.mobile;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.ne.melriro.core.LiveOn;

public class ConnectionService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent may be null when the system redelivers a start, so the name falls back to the
        // string resource.
        String lectureName = null;

        if (intent != null) {
            lectureName = intent.getStringExtra("CLASSNAME");
        }

        if (lectureName == null) {
            lectureName = getString(R.string.service_room_name_failed);
        }

        //  通知ステータスバー表示
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Entering");
        // The "Entering" channel is created further down, before startForeground posts the
        // notification.
        builder.setSmallIcon(R.drawable.notify_icon);
        // A boolean resource picks the layout: one variant formats the name into the title, the
        // other appends it to fixed content text.
        if (AppModule.getBool(R.bool.ARPATIO)) {
            // ARPATIOの場合
            builder.setContentTitle(getString(R.string.service_notification_title, lectureName));
        } else {
            // その他の場合
            builder.setContentTitle(getString(R.string.service_notification_title));
            builder.setContentText(getString(R.string.service_notification_text) + lectureName);
        }
        // The large icon is 40 dp converted to pixels. For example, density 3.0 gives 120 px
        // square.
        int stdImgSize = (int)(40 * getResources().getDisplayMetrics().density);
        // On P and later the icon is decoded with ImageDecoder. If decoding fails, the error is
        // logged and the notification is posted without a large icon.
        if (LiveOn.isSupportSdk(Build.VERSION_CODES.P)) {
            try {
                Bitmap bm = ImageDecoder.decodeBitmap(ImageDecoder.createSource(getResources(), R.drawable.launcher_icon));
                builder.setLargeIcon(Bitmap.createScaledBitmap(bm, stdImgSize, stdImgSize, false));
            } catch (IOException e) {
                Logger.e("ConnectionService", e.getMessage());
            }
        } else {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.launcher_icon);
            builder.setLargeIcon(Bitmap.createScaledBitmap(bm, stdImgSize, stdImgSize, false));
        }

        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        // Request code 1 with an immutable PendingIntent. Tapping the notification launches
        // MainActivity with ACTION_MAIN.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 1, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);
        if (LiveOn.isSupportSdk(Build.VERSION_CODES.O)) {
            // Maps each channel id to its user-visible name. Only "Entering" is used by this
            // service.
            Map<String, String> channels = new HashMap<>();
            channels.put("Entering", getString(R.string.notification_channel_entering));
            channels.put("Chairmanship", getString(R.string.func_change_chairman));
            channels.put("SpeechRight", getString(R.string.notification_speech_right));
            channels.put("TextBox", getString(R.string.menu_btn_text_box));
            channels.put("Message", getString(R.string.menu_btn_message));
            channels.put("APShare", getString(R.string.menu_btn_ap_share));
            channels.put("Questionnaire", getString(R.string.menu_btn_question));
            createChannels(channels);
        }

        // On O and later the notification's channel must exist before it is posted, which is why
        // channel creation comes first.
        startForeground(1, builder.build());

        // Not sticky: if the system kills the service, it is not restarted automatically.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Stops the service when the user removes the app's task, which ends the foreground
        // notification.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void createChannels(final Map<String, String> channels) {
        // The method checks the SDK level again itself, so it does nothing on releases before O
        // whatever the caller does.
        if (!LiveOn.isSupportSdk(Build.VERSION_CODES.O)) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        for(Map.Entry<String, String> entry : channels.entrySet()) {
            if (notificationManager != null) {
                // Channels that already exist are skipped, so the names and settings below take
                // effect only when a channel is first created.
                if(notificationManager.getNotificationChannel(entry.getKey()) == null) {
                    NotificationChannel channel;
                    if("Entering".equals(entry.getKey())) {
                        // "Entering" gets low importance so the ongoing notice stays quiet. Every
                        // other channel is high importance with vibration and a notification
                        // light.
                        channel = new NotificationChannel(entry.getKey(), entry.getValue(), NotificationManager.IMPORTANCE_LOW);
                    } else {
                        channel = new NotificationChannel(entry.getKey(), entry.getValue(), NotificationManager.IMPORTANCE_HIGH);
                        channel.enableVibration(true);
                        channel.enableLights(true);
                        channel.setLightColor(AppModule.getColorCode(R.color.notification_light));
                    }
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }
    }
}
