/*
 * Creates three notification channels and posts notifications through a static
 * NotificationManager. createchannel must be called before either posting method, because it is
 * the only code that fills that manager field. Each post uses NotID as both the notification id
 * and the PendingIntent request code, then increments it. As a result, successive notifications
 * appear side by side instead of replacing each other.
 */
package com.nordelor.mi.music.player.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;

import com.nordelor.mi.music.player.utility.SharedPreferencesApp;
import com.nordelor.mi.music.player.utility.UtilityApp;
import com.flurry.android.FlurryAgent;

public class NotificationHelper {

    /**
     * Per-process counter that starts at 1 and starts again at 1 in a new process.
     */
    static int NotID = 1;
    public static NotificationManager notificationManager;
    public static String id1 = "test_channel_01";
    public static String id2 = "test_channel_02";
    public static String id3 = "test_channel_03";

    /**
     * Channels exist only on API 26 and above; on earlier versions this only assigns the manager.
     * The three channels differ in importance (default, low, high) and light color.
     */
    public static void createchannel(Context context) {

        notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel;
            mChannel = new NotificationChannel(id1, "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("channel_description");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setShowBadge(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(mChannel);

            mChannel = new NotificationChannel(id2, "channel_name2", NotificationManager.IMPORTANCE_LOW);
            mChannel.setDescription("channel_description2");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(true);
            mChannel.setShowBadge(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(mChannel);

            mChannel = new NotificationChannel(id3, "channel_name3", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("channel_description3");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(true);
            mChannel.setShowBadge(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Posts on the high-importance channel with title and text from SharedPreferencesApp, empty
     * when unset. PRIORITY_MAX and the vibration take effect only on versions before channels.
     * Tapping opens target_activity with the extra mytype set to iconmsg plus the id (for example
     * iconmsg1 the first time), and auto-cancel then removes the notification.
     */
    public static void send_lollipop_notification(Context context,Class target_activity) {
        FlurryAgent.logEvent("send_notification");
        String title = SharedPreferencesApp.getString(context,"TITLE", "");
        String content = SharedPreferencesApp.getString(context,"CONTENT", "");
        Intent notificationIntent = new Intent(context, target_activity);
        notificationIntent.putExtra("mytype", "iconmsg" + NotID);
        PendingIntent contentIntent = PendingIntent.getActivity(context, NotID, notificationIntent, 0);
        Notification noti = new NotificationCompat.Builder(context, id3)
                .setSmallIcon(UtilityApp.getIdDrawable(context,"_ic_noti"))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(content)
                .setPriority(Notification.PRIORITY_MAX)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(contentIntent).setAutoCancel(true)
                .setChannelId(id3)
                .build();


        notificationManager.notify(NotID, noti);
        NotID++;
    }

    /**
     * Posts a notification with fixed text. The builder starts with id1, but setChannelId(id2)
     * below overrides it, so the notification goes to the low-importance channel. Tapping opens
     * target_activity with mytype set to simple plus the id.
     */
    public static void simplenoti(Context context,Class target_activity) {

        Intent notificationIntent = new Intent(context, target_activity);
        notificationIntent.putExtra("mytype", "simple" + NotID);
        PendingIntent contentIntent = PendingIntent.getActivity(context, NotID, notificationIntent, 0);

        Notification noti = new NotificationCompat.Builder(context, id1)
                .setSmallIcon(UtilityApp.getIdDrawable(context, "ic_launcher"))
                .setWhen(System.currentTimeMillis())
                .setContentTitle("Marquee or Title")
                .setContentText("Message, this has only a small icon.")
                .setContentIntent(contentIntent).setAutoCancel(true)
                .setChannelId(id2)
                .build();

        notificationManager.notify(NotID, noti);
        NotID++;
    }
}
