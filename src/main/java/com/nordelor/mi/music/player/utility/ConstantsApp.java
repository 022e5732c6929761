/*
 * Holds app-wide default values as public, mutable static fields.
 */
package com.nordelor.mi.music.player.utility;

public class ConstantsApp {
    /**
     * Names the preferences file used by SharedPreferencesApp and is the update dialog's fallback
     * app name; that file name is copied once, when SharedPreferencesApp initializes, so later
     * changes here do not move it.
     */
    public static String APP_NAME = "Mi Music2";
    public static int ADS_TYPE_DEFAULT = 1;
    public static String TAG = "TAG:: ";
    public static String URL_APP_CONFIG_DEFAULT = "https://config.example/app_config";
    public static String ID_APP_ADMOB_DEFAULT = "YOUR_ADMOB_APP_ID";
    public static String ID_FULL_ADS_ADMOB_DEFAULT = "YOUR_ADMOB_INTERSTITIAL_ID";
    public static String ID_BANNER_ADMOB_DEFAULT = "YOUR_ADMOB_BANNER_ID";
    public static String ID_NATIVE_ADMOB_DEFAULT = "YOUR_ADMOB_NATIVE_ID";
    public static String ID_FLURRY = "YOUR_FLURRY_API_KEY";
    public static String ID_STARTAPP = "YOUR_STARTAPP_APP_ID";
    public static String MAIL = "support@mail.example";

    public static int FIRST_SHOW = 3;
    public static int NEXT_SHOW = 10;
}
