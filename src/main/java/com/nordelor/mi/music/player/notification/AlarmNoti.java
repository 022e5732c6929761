/*
 * Schedules a daily wake-up alarm that broadcasts to AlarmReceiver at an hour and minute read from
 * SharedPreferencesApp, 20:00 by default. The first trigger is today at that time, moved one day
 * ahead if that time has passed, and it repeats every day after that.
 */
package com.nordelor.mi.music.player.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.nordelor.mi.music.player.utility.ConstantsApp;
import com.nordelor.mi.music.player.utility.SharedPreferencesApp;

import java.util.Calendar;

public class AlarmNoti {

    public static void setAlarmNotification(Context context){
        try {
            final  String HOUR = SharedPreferencesApp.getString(context, "HOUR","20");
            final  String MINUTE = SharedPreferencesApp.getString(context, "MINUTE","00");
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent notificationIntent = new Intent(context, AlarmReceiver.class);
            // A fixed request code of 100 with FLAG_CANCEL_CURRENT cancels any earlier
            // PendingIntent for this receiver, so each call leaves a single alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 100, notificationIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            // Only the hour and minute are replaced; seconds and milliseconds keep their current
            // values. A non-numeric stored value throws and is caught below, so no alarm is set.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(HOUR));
            calendar.set(Calendar.MINUTE, Integer.parseInt(MINUTE));

            // Below API 19 no alarm is scheduled at all.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
                // If today's time has already passed, start from the same time tomorrow
                if(System.currentTimeMillis() > calendar.getTimeInMillis()){

                    // For example, at 21:30 with 20:00 stored, today's 20:00 has already passed,
                    // so the first alarm fires at 20:00 tomorrow.
                    calendar.setTimeInMillis(calendar.getTimeInMillis()+ AlarmManager.INTERVAL_DAY);
                    Log.e(ConstantsApp.TAG, "Calender: TimeInMillis NextDay: "+calendar.getTimeInMillis());
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY,pendingIntent);
                    Log.e(ConstantsApp.TAG,"Start Alarm Next Dayat: " +  HOUR + ":"+ MINUTE);

                }else{

                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY,pendingIntent);
                    Log.e(ConstantsApp.TAG,"Start Alarm at: " +  HOUR + ":"+ MINUTE);
                }

            }

        }catch (Exception e){
            e.printStackTrace();
            System.out.println("Alarm_Notifi: Exception : " + e.getMessage());
        }
    }

}
