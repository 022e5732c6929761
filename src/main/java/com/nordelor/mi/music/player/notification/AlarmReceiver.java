/*
 * Receives the daily alarm set by AlarmNoti and posts a notification that opens the app's launcher
 * activity.
 */
package com.nordelor.mi.music.player.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nordelor.mi.music.player.utility.ConstantsApp;
import com.nordelor.mi.music.player.utility.UtilityApp;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            Log.e(ConstantsApp.TAG, "AlarmReceiver" );
            // This must run first: it sets NotificationHelper's static manager used for posting
            // and, on API 26 and above, creates the channel the notification needs.
            NotificationHelper.createchannel(context);
            NotificationHelper.send_lollipop_notification(context,UtilityApp.getLauncherActivity(context));
        }catch (Exception e){
            e.printStackTrace();
            System.out.println("AlarmReceiver Noti: Exception : " + e.getMessage());
        }
    }
}
