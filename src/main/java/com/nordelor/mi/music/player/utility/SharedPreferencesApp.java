/*
 * Reads and writes typed values in one private shared preferences file, and adds a running-service
 * check and a show-throttling test. Every setter writes with commit, so the value is stored before
 * it returns, and every getter returns the supplied default when the key is absent. canShowAgain
 * combines a show counter with checkTimeShow's minimum gap; both only read their keys, so whatever
 * code does the showing must update them.
 */
package com.nordelor.mi.music.player.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesApp {

    /**
     * Fixed when the class initializes, so every method shares one file even if
     * ConstantsApp.APP_NAME is reassigned later.
     */
    static String name_SharedPreferences = ConstantsApp.APP_NAME;

    public static void setInt(Context _content, String key,int value){
        // The int and String methods go through the application context, while the long and
        // boolean ones use the given context directly; both resolve the same named file.
        Context content = _content.getApplicationContext();

        SharedPreferences preferences = content.getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setString(Context _content, String key,String value){
        Context content = _content.getApplicationContext();

        SharedPreferences preferences = content.getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void setLong(Context context, String key,long value){
        SharedPreferences privatePreferences =context.getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = privatePreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void setBool(Context context, String key,boolean value){
        SharedPreferences privatePreferences =context.getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = privatePreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static int getInt(Context _content,String key, int defaultValue){
        Context content = _content.getApplicationContext();

        SharedPreferences preferences = content.getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE);
        return preferences.getInt(key,defaultValue);
    }

    public static boolean getBool(Context context, String key, boolean defaultValue) {
        SharedPreferences privatePreferences =context.getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE);
        return privatePreferences.getBoolean(key, defaultValue);
    }

    public static long getLong(Context context,String key,  long defaultValue){
        SharedPreferences privatePreferences = context.getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE);
        return privatePreferences.getLong(key, defaultValue);
    }

    public static String getString(Context _content,String key, String defaultValue){
        Context content = _content.getApplicationContext();

        SharedPreferences preferences = content.getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE);
        return preferences.getString(key,defaultValue);
    }

    public static void clear(Context context) {
        context.getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Matches on the fully qualified class name of each running service that ActivityManager
     * reports, with no limit on how many are listed.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass,Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both conditions must hold: the stored count is below its maximum (default 10) and the
     * minimum gap has passed. With count 3, maximum 10 and enough time elapsed it returns true; at
     * count 10 it returns false.
     */
    public static boolean canShowAgain(Context context) {
        int timeShow = SharedPreferencesApp.getInt(context,"Pao_Times_Show", 0);
        int timeShowMax = SharedPreferencesApp.getInt(context,"Pao_Times_Show_Max", 10);
        return timeShow < timeShowMax && checkTimeShow(context);
    }

    /**
     * Elapsed time is now minus the stored last-show time, in milliseconds. With the last show at
     * 1,000,000, now at 1,060,000 and a minimum of 30,000, 60,000 >= 30,000 gives true; with both
     * keys absent the defaults of 0 also give true.
     */
    public static boolean checkTimeShow(Context context) {
        long timeShow = System.currentTimeMillis() - SharedPreferencesApp.getLong(context,"Pao_Time_Show_Latest", 0);
        long timeShowMin = SharedPreferencesApp.getLong(context,"Pao_Time_Between_Show", 0);
        return timeShow >= timeShowMin;
    }
}
