/*
 * Static helpers that link the UI to the playback service. They read and write the playing list,
 * the current song and the favorites as Gson JSON in preferences, and send action intents to
 * SongService for play, skip, repeat, shuffle and widget updates. getPlaylist and getSavedSong
 * leave out entries whose files have vanished, and getPlaylist may pick and announce a new current
 * song. shuffleQueue fills SongService's static shuffle queue with indices into the list that
 * getPlaylist returns, and themes come from a fixed list of DisplayConfig entries chosen by a
 * stored index.
 */
package app.playback;

import android.content.Context;
import android.content.Intent;

import app.util.Logger;
import app.util.SettingsStore;
import app.util.SongPreferences;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.bean.DisplayConfig;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.service.EdgeScreenService;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class PlaybackHelper {

    /**
     * Picks one of the six secondary theme colors; nextInt(6) yields 0 to 5, each index into the
     * array.
     */
    public static int randomThemeColor() {
        int[] numbers = new int[]{R.color.theme_second_0, R.color.theme_second_1, R.color.theme_second_2, R.color.theme_second_3, R.color.theme_second_4, R.color.theme_second_5};
        int rnd = new Random().nextInt((numbers.length - 1) + 1);
        if (rnd >= numbers.length) {
            rnd = 0;
        }
        return numbers[rnd];
    }

    /**
     * Uses index 0 when the context is null or when the stored index is at or past the size of the
     * theme list.
     */
    public static DisplayConfig getCurrentTheme(Context context) {
        int indexTheme = 0;
        if (context != null) {
            indexTheme = SettingsStore.getThemePosition(context);
        }
        List<DisplayConfig> arrayList = PlaybackHelper.getThemes();
        if (indexTheme < arrayList.size()) {
            return arrayList.get(indexTheme);
        } else {
            return arrayList.get(0);
        }
    }

    /**
     * Whether shuffle mode is enabled.
     */
    public static boolean isShuffle(Context context) {
        // Without a context the shuffle setting reads as off.
        if (context == null) {
            return false;
        }
        return SongPreferences.isShuffle(context);
    }

    /**
     * Loads the saved playing list, skipping songs whose file is missing.
     *
     * @return List<Song>
     */
    public static List<Song> getPlaylist(Context context) {

        // Without a context the result is an empty list and no preference is touched.
        if (context == null) {
            return new ArrayList<>();
        }

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String json = SongPreferences.getListPlaying(context);

        // An empty string means nothing is saved, so the method returns before any current-song
        // handling.
        if (json.equals("")) {
            return new ArrayList<>();
        }

        List<Song> list;

        // Malformed JSON is printed and treated as an empty list, which then yields an empty
        // result.
        try {
            Type listOfObject = new TypeToken<List<Song>>() {
            }.getType();
            list = gson.fromJson(json, listOfObject);
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }


        // Keeps only entries whose file exists and has non-zero length, in saved order; the stored
        // JSON itself is left as it is.
        List<Song> existing = new ArrayList<>();
        // getSavedSong returns null when nothing is stored, or when the stored song's file is gone
        // (and then it clears that value), which leads to the fallback below.
        Song current = PlaybackHelper.getSavedSong(context);

        if (list.size() > 0) {

            for (int i = 0; i < list.size(); i++) {

                Song song = list.get(i);
                File f = new File(song.getPath());
                if (f.exists() && f.length() > 0) {
                    existing.add(song);
                }
            }

            // With no valid current song, the first surviving entry becomes current: position 0 is
            // stored, SongService.currentSong is set and saved, the main handler gets message 1,
            // the edge-screen handler gets refresh and list-changed messages, and the service is
            // asked to update the widget.
            if (current == null) {
                if (existing.size() > 0) {
                    current = existing.get(0);
                    SongPreferences.setSongPosition(context, 0);
                    SongService.currentSong = current;
                    PlaybackHelper.saveCurrentSong(context, current);

                    if (MainActivity.mainHandler != null) {
                        MainActivity.mainHandler.sendEmptyMessage(1);
                    }

                    if (EdgeScreenService.messageHandler != null) {
                        EdgeScreenService.messageHandler.sendEmptyMessage(EdgeScreenService.MSG_REFRESH_PLAYER);
                        EdgeScreenService.messageHandler.sendEmptyMessage(EdgeScreenService.MSG_SONG_LIST_CHANGED);
                    }

                    Intent intent = new Intent(context, SongService.class);
                    intent.setAction("ACTION_UPDATE_WIDGET");
                    context.startService(intent);
                }
            }
        }

        return existing;

    }

    /**
     * Without a context the repeat mode is 0; otherwise it is whatever value is stored.
     */
    public static int getRepeatMode(Context context) {
        if (context == null) {
            return 0;
        }
        return SongPreferences.getRepeat(context);
    }

    /**
     * @return Return index position of the playing song.
     */
    public static int getSongPosition(Context context) {
        // -1 without a context; otherwise the stored index into the playing list.
        if (context == null) {
            return -1;
        }

        return SongPreferences.getSongPosition(context);
    }

    /**
     * Like the other action methods below, this only starts SongService with an action string and
     * leaves the playback work to the service.
     */
    public static void playNext(Context context) {
        Intent intent = new Intent(context, SongService.class);
        intent.setAction("ACTION_NEXT_SONG");
        context.startService(intent);
    }

    public static void playNow(Context context) {
        Intent intent = new Intent(context, SongService.class);
        intent.setAction("ACTION_NOW_PLAY");
        context.startService(intent);
    }

    public static void playPrevious(Context context) {
        Intent intent = new Intent(context, SongService.class);
        intent.setAction("ACTION_PREVIOUS_SONG");
        context.startService(intent);
    }

    /**
     * Rebuilds the shuffle order as a list of indices into the playing list, leaving out the
     * current song.
     */
    public static void shuffleQueue(Context context) {

        if (context == null) {
            return;
        }

        // The static queue is created on first use so that clear() and add() below have a list to
        // work on.
        if (SongService.shuffleQueue == null) {
            SongService.shuffleQueue = new ArrayList<>();
        }

        List<Song> originList = getPlaylist(context);

        if (originList == null) {
            return;
        }

        if (originList.size() > 0) {

            SongService.shuffleQueue.clear();

            // When the service has no current song yet, the one saved in preferences is restored.
            if (SongService.currentSong == null) {
                SongService.currentSong = getSavedSong(context);
            }

            // Without any current song the queue stays cleared and empty.
            if (SongService.currentSong == null) {
                return;
            }

            Logger.error("xxxxxxxx", "" + getSongPosition(context));

            // For example, four entries with the current song at stored position 2 give a queue
            // that is some order of 0, 1 and 3; an entry that shares the current path is left out
            // too, even at another index.
            for (int i = 0; i < originList.size(); i++) {
                if (!originList.get(i).getPath().equals(SongService.currentSong.getPath())) {
                    if (i != getSongPosition(context)) {
                        SongService.shuffleQueue.add(i);
                    }
                }
            }

            // Collections.shuffle uses its own random source, so each call gives a fresh order.
            Collections.shuffle(SongService.shuffleQueue);

        }
    }

    public static void repeat(Context context) {
        Intent intent = new Intent(context, SongService.class);
        intent.setAction("ACTION_REPEAT");
        context.startService(intent);
    }

    public static void shuffle(Context context) {
        Intent intent = new Intent(context, SongService.class);
        intent.setAction("ACTION_SHUFFLE");
        context.startService(intent);
    }

    public static void togglePlayPause(Context context) {
        Intent intent = new Intent(context, SongService.class);
        intent.setAction("ACTION_TOGGLE_PLAY_PAUSE");
        context.startService(intent);
    }

    /**
     * Matches by file path against the favorites JSON; a missing context or song, nothing stored,
     * or a parse failure all give false.
     */
    public static boolean isFavorite(Context context, Song song) {

        if (context == null || song == null) {
            return false;
        }

        List<Song> list;
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String json = SettingsStore.getFavoriteList(context);

        if (json.equals("")) {
            return false;
        }

        try {
            Type listType = new TypeToken<List<Song>>() {
            }.getType();
            list = gson.fromJson(json, listType);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        for (int i = 0; i < list.size(); i++) {

            Song song1 = list.get(i);
            if (song1.getPath().equals(song.getPath())) {
                return true;
            }
        }

        return false;
    }

    /**
     * The stored theme position indexes this list, so inserting or reordering entries changes
     * which theme a saved setting selects. The list is built fresh on every call.
     */
    public static ArrayList<DisplayConfig> getThemes() {
        ArrayList<DisplayConfig> arrayList = new ArrayList<>();
        arrayList.add(new DisplayConfig(R.drawable.bg_gradient_0,
                R.drawable.bg_gradient_button_0, R.color.theme_accent_0, R.color.theme_second_0,
                R.drawable.bg_now_playing0, R.drawable.bg_button_ads0,
                R.drawable.bg_seekbar0, false));

        arrayList.add(new DisplayConfig(R.drawable.bg_gradient_1, R.drawable.bg_gradient_button_1,
                R.color.theme_accent_1, R.color.theme_second_1, R.drawable.bg_now_playing1,
                R.drawable.bg_button_ads1, R.drawable.bg_seekbar1, false));

        arrayList.add(new DisplayConfig(R.drawable.bg_gradient_2, R.drawable.bg_gradient_button_2,
                R.color.theme_accent_2, R.color.theme_second_2, R.drawable.bg_now_playing2,
                R.drawable.bg_button_ads2, R.drawable.bg_seekbar2, false));

        arrayList.add(new DisplayConfig(R.drawable.bg_gradient_3, R.drawable.bg_gradient_button_3,
                R.color.theme_accent_3, R.color.theme_second_3, R.drawable.bg_now_playing3,
                R.drawable.bg_button_ads3, R.drawable.bg_seekbar3, false));

        arrayList.add(new DisplayConfig(R.drawable.bg_gradient_4, R.drawable.bg_gradient_button_4,
                R.color.theme_accent_4, R.color.theme_second_4, R.drawable.bg_now_playing4, R.drawable.bg_button_ads4,
                R.drawable.bg_seekbar4, false));


        arrayList.add(new DisplayConfig(R.drawable.bg_gradient_5, R.drawable.bg_gradient_button_5,
                R.color.theme_accent_5, R.color.theme_second_5, R.drawable.bg_now_playing5,
                R.drawable.bg_button_ads5, R.drawable.bg_seekbar5, false));


        arrayList.add(new DisplayConfig(R.drawable.bg_gradient_6,
                R.drawable.bg_gradient_button_6, R.color.theme_accent_6, R.color.theme_second_6,
                R.drawable.bg_now_playing6, R.drawable.bg_button_ads6,
                R.drawable.bg_seekbar6, false));

        arrayList.add(new DisplayConfig(R.drawable.bg_gradient_7, R.drawable.bg_gradient_button_7,
                R.color.theme_accent_7, R.color.theme_second_7, R.drawable.bg_now_playing7,
                R.drawable.bg_button_ads7, R.drawable.bg_seekbar7, false));

        return arrayList;
    }

    /**
     * Reads the stored current song from JSON; a parse failure is printed and treated as no song.
     */
    public static Song getSavedSong(Context context) {
        if (context == null) {
            return null;
        }

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String json = SongPreferences.getCurrentSong(context);

        if (json.equals("")) {
            return null;
        }

        Song current;

        try {
            Type listOfObject = new TypeToken<Song>() {
            }.getType();
            current = gson.fromJson(json, listOfObject);
        } catch (Exception e) {
            e.printStackTrace();
            current = null;
        }

        if (current != null) {
            File f = new File(current.getPath());
            // A song whose file is missing or empty is also cleared from preferences, so later
            // reads return null without checking the file again.
            if (!f.exists() || f.length() <= 0) {
                SongPreferences.setCurrentSong(context, "");
                return null;
            }
        }

        return current;
    }

    /**
     * A null song is stored as an empty string, which getSavedSong reads back as null.
     */
    public static void saveCurrentSong(Context context, Song song) {
        if (context == null) {
            return;
        }

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        SongPreferences.setCurrentSong(context, song != null ? gson.toJson(song) : "");
    }

    /**
     * An empty list is stored as an empty string, which getPlaylist reads as no queue; a null list
     * leaves the stored value unchanged.
     */
    public static void saveSongList(Context context, List<Song> list) {
        if (context == null) {
            return;
        }

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        if (list == null) {
            return;
        }
        SongPreferences.setListPlaying(context, list.size() > 0 ? gson.toJson(list) : "");
    }

    /**
     * Gives the first queue entry whose path matches the old song the new title and path, for
     * example after a file is renamed.
     */
    public static void replaceSong(Context context, Song oldSong, Song newSong) {

        if (context == null || oldSong == null || newSong == null) {
            return;
        }

        List<Song> list;
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String json = SongPreferences.getListPlaying(context);
        if (json.equals("")) {
            return;
        }
        try {
            Type listType = new TypeToken<List<Song>>() {
            }.getType();
            list = gson.fromJson(json, listType);
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }

        // Nothing is written when the stored list is empty or could not be parsed.
        if (list.size() <= 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPath().equals(oldSong.getPath())) {
                list.get(i).setTitle(newSong.getTitle());
                list.get(i).setPath(newSong.getPath());
                // shuffleQueue reads the stored list, which skips missing files, so the renamed
                // entry is saved first; its indices then line up with the saved list.
                SongPreferences.setListPlaying(context, gson.toJson(list));
                if (PlaybackHelper.isShuffle(context)) {
                    PlaybackHelper.shuffleQueue(context);
                }
                break;
            }
        }
        // Written once more after the loop, so the JSON is rewritten even when no entry matched.
        SongPreferences.setListPlaying(context, gson.toJson(list));
    }

}
