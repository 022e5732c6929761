/*
 * Reads and writes the app's user settings in one private SharedPreferences file named by
 * PREFS_NAME. Each setting has a private key constant and a static getter and setter pair that
 * open the file through the given Context. Getters return a fixed default when the key is absent.
 * Setters use apply(), which updates the in-memory values at once and writes to disk in the
 * background. Nothing is cached in this class, so every getter reads the current stored value.
 */
package app.util;

import android.content.Context;

public class SettingsStore {


    /**
     * Public so other code can open the same file; changing it leaves every value saved under the
     * old name unreachable.
     */
    public static final String PREFS_NAME = "SHARE_PREFERENCES";

    /***************************************
     ****** LIST SETTINGS ******************
     ***************************************/


    private static final String playlistListKey = "PREF_LIST_PLAYLIST";
    /**
     * The key constants are the stored names; renaming one makes its saved value unreachable, and
     * the getter falls back to its default.
     */
    private static final String notifyRequestKey = "SHARE_REQ_NOTIFI";

    /**
     * Favorites, playlists and recent items are each kept as one plain string; this class stores
     * whatever text callers pass and parses nothing.
     */
    private static final String favoriteListKey = "PREF_LIST_FAVORITE";
    private static final String recentSongCountKey = "PREF_NUM_SONG_OF_RECENTLY";
    private static final String recentlyListKey = "PREF_LIST_RECENTLY";


    /**
     * Alarm, timer and switch keys; their getters have different defaults, so check each one
     * before relying on a missing value.
     */
    private static final String alarmTimeKey = "PREF_TIME_ALARM";
    private static final String alarmSwitchKey = "PREF_SWITCH_ALARM";
    private static final String oldTimerKey = "PREF_OLD_TIMER";
    private static final String equalizerSwitchKey = "PREF_SWITCH_EQUALIZER";
    private static final String headsetKey = "PREF_HEADSET";
    private static final String firstHeadsetKey = "PREF_FIRST_HEADSET";
    private static final String circleMusicKey = "PREF_CIRCLE_MUSIC";
    private static final String firstTutoCircleMusicKey = "PREF_FIRST_TUTO_CIRCLE_MUSIC";
    private static final String edgeScreenKey = "PREF_EDGE_SCREEN";
    private static final String themePositionKey = "PREF_POSTITION_THEME";

    private static final String updateRecentInstallAppKey = "PREF_UPDATE_RECENT_INSTALL_APP";

    private static final String sortSongByKey = "PREF_SORT_SONG_BY";
    private static final String sortSongOrderKey = "PREF_SORT_SONG_ORDER";


    /**
     * Replaces the whole stored string; there is no append, so callers must pass the full updated
     * value.
     */
    public static void setFavoriteList(Context context, String favoriteList) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(favoriteListKey, favoriteList).apply();
    }

    public static void setPlaylistList(Context context, String playlistList) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(playlistListKey, playlistList).apply();
    }

    /**
     * Stored with putInt; getNotifyRequest returns 1 when nothing was ever written.
     */
    public static void setNotifyRequest(Context context, int requestCode) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(notifyRequestKey, requestCode).apply();
    }

    /**
     * Returns the empty string rather than null when nothing was stored, as getPlaylistList and
     * getRecentlyList also do.
     */
    public static String getFavoriteList(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(favoriteListKey, "");
    }

    public static String getPlaylistList(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(playlistListKey, "");
    }

    public static String getRecentlyList(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(recentlyListKey, "");
    }

    /**
     * Takes a raw key name because the key constants are private; removing an absent key changes
     * nothing, and afterwards the matching getter returns its default again.
     */
    public static void removeKey(Context context, String key) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().remove(key).apply();
    }

    /**
     * Defaults to 20 when setRecentSongCount was never called.
     */
    public static int getRecentSongCount(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(recentSongCountKey, 20);
    }

    /**
     * Stored as a long, unlike the int settings; returns 0 both when never set and when 0 was
     * stored.
     */
    public static long getOldTimer(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getLong(oldTimerKey, 0);
    }

    public static int getThemePosition(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(themePositionKey, 0);
    }

    /**
     * Both sort getters default to 1 when unset.
     */
    public static int getSongSortBy(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(sortSongByKey, 1);
    }

    public static int getSongSortOrder(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(sortSongOrderKey, 1);
    }

    public static int getNotifyRequest(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(notifyRequestKey, 1);
    }

    /**
     * Defaults to false, so the alarm reads as off until setAlarmSwitch(true) is stored.
     */
    public static boolean isAlarmSwitchOn(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(alarmSwitchKey, false);
    }

    /**
     * Defaults to 1 when unset, the same default used for the sort and notify-request values.
     */
    public static int getAlarmTime(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(alarmTimeKey, 1);
    }

    public static void setAlarmTime(Context context, int alarmTime) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(alarmTimeKey, alarmTime).apply();
    }

    public static void setAlarmSwitch(Context context, boolean alarmOnOff) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(alarmSwitchKey, alarmOnOff).apply();
    }

    /**
     * Only stores the number; nothing here trims the stored recent list to this count.
     */
    public static void setRecentSongCount(Context context, int songCount) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(recentSongCountKey, songCount).apply();
    }

    public static void setEdgeScreen(Context context, boolean isEdgeScreen) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(edgeScreenKey, isEdgeScreen).apply();
    }

    public static boolean isEdgeScreen(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(edgeScreenKey, false);
    }

    public static void setRecentlyList(Context context, String recentlyList) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(recentlyListKey, recentlyList).apply();
    }

    public static void setSongSortBy(Context context, int songSortBy) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(sortSongByKey, songSortBy).apply();
    }

    public static void setSongSortOrder(Context context, int songSortOrder) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(sortSongOrderKey, songSortOrder).apply();
    }

    /**
     * isUpdateRecentInstallApp reads this flag back with a default of false.
     */
    public static void setUpdateRecentInstallApp(Context context, boolean isUpdateRecentInstallApp) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(updateRecentInstallAppKey, isUpdateRecentInstallApp).apply();
    }

    public static void setFirstTutoCircleMusic(Context context, boolean isFirstTutoCircleMusic) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(firstTutoCircleMusicKey, isFirstTutoCircleMusic).apply();
    }

    /**
     * Defaults to true, unlike most boolean settings here, so this reads as enabled until
     * setHeadsetEnabled(false) is stored.
     */
    public static boolean isHeadsetEnabled(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(headsetKey, true);
    }

    /**
     * Pairs with getOldTimer; both use the long type, which matters because SharedPreferences
     * typed getters fail on a value stored under a different type.
     */
    public static void setOldTimer(Context context, long oldTimer) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putLong(oldTimerKey, oldTimer).apply();
    }

    public static boolean isEqualizerSwitchOn(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(equalizerSwitchKey, false);
    }

    public static void setEqualizerSwitch(Context context, boolean equalizerSwitch) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(equalizerSwitchKey, equalizerSwitch).apply();
    }

    public static void setFirstHeadset(Context context, boolean isFirst) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(firstHeadsetKey, isFirst).apply();
    }

    public static boolean isUpdateRecentInstallApp(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(updateRecentInstallAppKey, false);
    }

    /**
     * Defaults to true until setFirstTutoCircleMusic stores false.
     */
    public static boolean isFirstTutoCircleMusic(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(firstTutoCircleMusicKey, true);
    }

    /**
     * Stores the index unchecked; getThemePosition returns whatever was last written, or 0.
     */
    public static void setThemePosition(Context context, int themePosition) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(themePositionKey, themePosition).apply();
    }

    public static void setCircleMusic(Context context, boolean isCircleMusic) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(circleMusicKey, isCircleMusic).apply();
    }

    /**
     * Defaults to false, unlike isFirstTutoCircleMusic, which defaults to true.
     */
    public static boolean isFirstHeadset(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(firstHeadsetKey, false);
    }


    public static void setHeadsetEnabled(Context context, boolean isEnabled) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(headsetKey, isEnabled).apply();
    }

    public static boolean isCircleMusic(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(circleMusicKey, false);
    }

}
