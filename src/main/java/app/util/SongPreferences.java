/*
 * Each getter and setter opens the same SharedPreferences file by name and reads or writes one
 * key, so every caller in the app sees the same values and nothing is cached here. Setters use
 * apply, which updates the in-memory values at once and writes to disk in the background, so a
 * read right after a set already sees the new value. The queue and current song are JSON strings
 * built elsewhere. Equalizer band levels are strings, and the other settings are ints or a
 * boolean.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The playing queue, the current song, the play modes and the equalizer levels, kept in one
 * private SharedPreferences file.
 */
public class SongPreferences {
    private static final String PREFS_NAME = "SONG_PREFERENCES";

    /**
     * The platform hands back one shared instance per file name, so opening it on every call stays
     * cheap.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getListPlaying(Context context) {
        // The empty default means no saved queue; callers must handle it before parsing.
        return getString(context, "LIST_PLAYING", "");
    }

    public static void setListPlaying(Context context, String json) {
        putString(context, "LIST_PLAYING", json);
    }

    public static String getCurrentSong(Context context) {
        return getString(context, "CURRENT_SONG", "");
    }

    public static void setCurrentSong(Context context, String json) {
        // A null song is stored as empty, matching the getter's default, so a cleared song reads
        // back like one never set.
        putString(context, "CURRENT_SONG", json == null ? "" : json);
    }

    /** 0 no repeat, 1 repeat one, 2 repeat all. */
    public static int getRepeat(Context context) {
        // Defaults to 0, no repeat, until a mode is saved.
        return prefs(context).getInt("REPEAT", 0);
    }

    public static void setRepeat(Context context, int repeat) {
        prefs(context).edit().putInt("REPEAT", repeat).apply();
    }

    public static boolean isShuffle(Context context) {
        // Shuffle is off until it is first saved.
        return prefs(context).getBoolean("SHUFFLE", false);
    }

    public static void setShuffle(Context context, boolean shuffle) {
        prefs(context).edit().putBoolean("SHUFFLE", shuffle).apply();
    }

    public static int getSongPosition(Context context) {
        return prefs(context).getInt("SONG_POSITION", 0);
    }

    public static void setSongPosition(Context context, int position) {
        prefs(context).edit().putInt("SONG_POSITION", position).apply();
    }

    /** The equalizer preset: 0-7 the platform's, 8 custom. */
    public static int getEqPreset(Context context) {
        // Defaults to 0, the first platform preset.
        return prefs(context).getInt("EQ_PRESET", 0);
    }

    public static void setEqPreset(Context context, int preset) {
        prefs(context).edit().putInt("EQ_PRESET", preset).apply();
    }

    public static int getEqBassStrength(Context context) {
        // 0 until a strength is saved.
        return prefs(context).getInt("EQ_BASS", 0);
    }

    public static void setEqBassStrength(Context context, int strength) {
        prefs(context).edit().putInt("EQ_BASS", strength).apply();
    }

    /** The surround (3D) knob. */
    public static int getEqReverbPreset(Context context) {
        // 0 until a value is saved.
        return prefs(context).getInt("EQ_REVERB", 0);
    }

    public static void setEqReverbPreset(Context context, int value) {
        prefs(context).edit().putInt("EQ_REVERB", value).apply();
    }

    public static String getEqSeekbar60Hz(Context context) {
        // Each band level is kept as text with the default "0", unlike the int settings above, so
        // a reader has to parse it before use.
        return getString(context, "EQ_60", "0");
    }

    public static void setEqSeekbar60Hz(Context context, String level) {
        putString(context, "EQ_60", level);
    }

    public static String getEqSeekbar230Hz(Context context) {
        return getString(context, "EQ_230", "0");
    }

    public static void setEqSeekbar230Hz(Context context, String level) {
        putString(context, "EQ_230", level);
    }

    public static String getEqSeekbar910Hz(Context context) {
        return getString(context, "EQ_910", "0");
    }

    public static void setEqSeekbar910Hz(Context context, String level) {
        putString(context, "EQ_910", level);
    }

    public static String getEqSeekbar3600Hz(Context context) {
        return getString(context, "EQ_3600", "0");
    }

    public static void setEqSeekbar3600Hz(Context context, String level) {
        putString(context, "EQ_3600", level);
    }

    public static String getEqSeekbar14000Hz(Context context) {
        return getString(context, "EQ_14000", "0");
    }

    public static void setEqSeekbar14000Hz(Context context, String level) {
        putString(context, "EQ_14000", level);
    }
}
