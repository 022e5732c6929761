/*
 * Shows the play queue from PlaybackHelper.getPlaylist in a RecyclerView whose rows can be
 * reordered by dragging. Its play controls (previous, play or pause, next, repeat, shuffle)
 * forward to PlaybackHelper. Song-row actions come back here through
 * SongsAdapter.SongActionListener: cutting a song opens the ringtone editor activity, and setting
 * a ringtone writes to MediaStore and the system settings. On API 23 and above, setting a ringtone
 * may first open the system write-settings screen and finish in onActivityResult. playingPath
 * remembers the last highlighted song so that song-change methods can redraw both the old row and
 * the new one.
 */
package app.ui.fragment;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.playback.PlaybackHelper;
import app.touch.DragItemTouchCallback;
import app.touch.OnStartDragListener;
import app.ui.adapter.SongsAdapter;
import app.util.ToastHelper;

import com.nordelor.mi.music.player.R;
import com.mi.core.AdHelper;
import com.mi.ringdroid.RingdroidEditActivity;
import com.pelnotra.xiaomi.base.BaseFragment;
import com.pelnotra.xiaomi.bean.DisplayConfig;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class NowPlayingFragment extends BaseFragment implements SongsAdapter.SongActionListener, View.OnClickListener, OnStartDragListener {
    /**
     * The same list object is given to SongsAdapter, so reloadSongs changes it in place instead of
     * replacing it, keeping the adapter in step.
     */
    private List<Song> songs = new ArrayList<>();
    /**
     * Stays empty when no song is current at initViews; after that, onSongChanged keeps it up to
     * date.
     */
    private String playingPath = "";
    private SongsAdapter songAdapter;
    private ItemTouchHelper touchHelper;
    private View layoutBottom;
    private ImageView repeatButton;
    private ImageView shuffleButton;
    private RecyclerView recyclerView;
    private ImageView playButton;
    private AdHelper adController = null;

    /**
     * Set by onCut just before launchRingtoneEditor; while it is empty the editor is not started.
     */
    private String editPath = "";
    private static final int REQUEST_CODE_EDIT_RINGTONE = 123;

    /**
     * playingPath is read before any song-change callback can run, so those callbacks can compare
     * against it.
     */
    private void initViews(View root) {
        loadAd();
        if (SongService.currentSong != null) {
            playingPath = SongService.currentSong.getPath();
        }
        loadAd();
        songs = PlaybackHelper.getPlaylist(activity);
        root.findViewById(R.id.imgHidePlaying).setOnClickListener(this);
        root.findViewById(R.id.imgPreviousPlaying).setOnClickListener(this);
        root.findViewById(R.id.imgNextPlaying).setOnClickListener(this);
        repeatButton = root.findViewById(R.id.imgRepeatPlaying);
        repeatButton.setOnClickListener(this);
        shuffleButton = root.findViewById(R.id.imgShufflePlaying);
        shuffleButton.setOnClickListener(this);
        playButton = root.findViewById(R.id.imgPlayPlaying);
        playButton.setOnClickListener(this);
        layoutBottom = root.findViewById(R.id.layoutBottomPlaying);
        recyclerView = root.findViewById(R.id.rvPlaying);
        // The adapter receives this fragment both as its drag-start listener and, through the
        // chained setter, as its song action listener.
        songAdapter = new SongsAdapter(activity, songs, 13, this).setSongActionListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(songAdapter);
        recyclerView.setHasFixedSize(true);
        // The touch callback works on the adapter, so drag moves are applied by SongsAdapter;
        // startDrag below begins a drag when the adapter asks for one.
        DragItemTouchCallback callback = new DragItemTouchCallback(songAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        int playPosition = PlaybackHelper.getSongPosition(activity);
        // Only an upper bound is checked; a negative value from getSongPosition is passed through.
        if (playPosition < songs.size()) {
            recyclerView.scrollToPosition(playPosition);
        }
    }

    /**
     * Each call builds a new helper with automatic showing turned off and starts loading. The
     * field keeps only the latest helper, and that is the one destroyAd releases.
     */
    private void loadAd() {
        adController = AdHelper.with(activity)
                .setEnabled(true)
                .setAdUnitId(getString(R.string.full_admob_id))
                .setAutoShow(false);

        adController.load();
    }

    /**
     * Uses an explicit intent to this app's own editor activity and passes the file path in the
     * "file_name" extra. The result returns with request code 1994, which onActivityResult
     * handles.
     */
    private void launchRingtoneEditor() {
        if (editPath.equals("")) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("file_name", editPath);
        intent.setClassName(activity.getPackageName(), RingdroidEditActivity.class.getName());
        startActivityForResult(intent, 1994);
        destroyAd();
    }

    private long ringtoneSongId = 0;
    private static final int REQUEST_CODE_SET_RINGTONE = 456;

    private void setAsRingtone() {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns._ID, ringtoneSongId);
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            activity.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.MediaColumns._ID + "=" + ringtoneSongId, null);
            Uri ringtoneUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"),
                    ringtoneSongId);
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE,
                    ringtoneUri);
            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_set_as_ring_tone_success));
        } catch (Throwable ignored) {
            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_cannot_set_ringtone));
        }
    }

    @Override
    public void onSetRingtone(Song songModel) {
        ringtoneSongId = songModel.getId();
        if (ringtoneSongId <= 0) {
            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_cannot_set_ringtone));
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(activity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_SET_RINGTONE);
                return;
            }
            setAsRingtone();
            return;
        }
        setAsRingtone();
    }

    private void destroyAd() {
        if (adController != null) {
            adController.destroy();
        }
    }

    private void applyBackground() {
        DisplayConfig theme = PlaybackHelper.getCurrentTheme(activity);
        if (theme != null) {
            layoutBottom.setBackgroundResource(theme.getAccentColor());
        }
    }

    @Override
    public void onCut(Song song) {
        editPath = song.getPath();
        launchRingtoneEditor();
    }

    /**
     * With no current song the icon is left as it is; otherwise SongService.isPlaying picks
     * between the two drawables.
     */
    private void updatePlayButton() {
        if (SongService.currentSong == null) {
            return;
        }
        if (SongService.isPlaying) {
            playButton.setImageResource(R.drawable.ic_play);
        } else {
            playButton.setImageResource(R.drawable.ic_pause);
        }
    }

    @Override
    public void onPlaylistChanged() {
        destroyAd();
    }

    public void onSongStarted() {
        showPausedSong();
    }

    /**
     * Redraws every row whose path matches either the old playingPath or the new current path, so
     * the old highlight is cleared and the new one drawn. Only then is playingPath overwritten.
     * For example, with the old song at row 2 and the new one at row 5, both rows are notified.
     */
    public void onSongChanged() {
        if (SongService.currentSong == null) {
            return;
        }
        for (int i = 0; i < songs.size(); i++) {
            String currentPath = songs.get(i).getPath();
            if (playingPath.equals(currentPath) || SongService.currentSong.getPath().equals(currentPath)) {
                songAdapter.notifyItemChanged(i);
            }
        }
        playingPath = SongService.currentSong.getPath();
        int playPosition = PlaybackHelper.getSongPosition(activity);
        // As in initViews, only the upper bound is checked before scrolling.
        if (playPosition < songs.size()) {
            recyclerView.scrollToPosition(playPosition);
        }
        if (SongService.isPlaying) {
            playButton.setImageResource(R.drawable.ic_play);
        } else {
            playButton.setImageResource(R.drawable.ic_pause);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EDIT_RINGTONE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(activity)) {
                    ToastHelper.showCustomToast(activity, activity.getString(R.string.need_enable_premission));
                } else {
                    launchRingtoneEditor();
                }
            }
        } else if (requestCode == 1994) {
            // Returned from the ringtone editor
            if (MainActivity.mainHandler != null) {
                MainActivity.mainHandler.sendEmptyMessage(12);
            }
        } else if (requestCode == REQUEST_CODE_SET_RINGTONE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(activity)) {
                    ToastHelper.showCustomToast(activity, activity.getString(R.string.need_enable_premission));
                } else {
                    setAsRingtone();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgHidePlaying:
                activity.onBackPressed();
                break;
            case R.id.imgNextPlaying:
                PlaybackHelper.playNext(activity);
                break;
            case R.id.imgPlayPlaying:
                PlaybackHelper.togglePlayPause(activity);
                break;
            case R.id.imgPreviousPlaying:
                PlaybackHelper.playPrevious(activity);
                break;
            case R.id.imgRepeatPlaying:
                PlaybackHelper.repeat(activity);
                break;
            case R.id.imgShufflePlaying:
                PlaybackHelper.shuffle(activity);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_playing, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        updatePlayButton();
        updateShuffleIcon();
        updateRepeatIcon();
        applyBackground();
    }

    /**
     * Unlike onSongChanged, this stops at the first matching row and does not update playingPath,
     * so at most one row is redrawn.
     */
    public void showPausedSong() {
        if (SongService.currentSong == null) {
            return;
        }
        for (int i = 0; i < songs.size(); i++) {
            String currentPath = songs.get(i).getPath();
            if (playingPath.equals(currentPath) || SongService.currentSong.getPath().equals(currentPath)) {
                songAdapter.notifyItemChanged(i);
                break;
            }
        }
        playButton.setImageResource(R.drawable.ic_pause);
    }

    public void showPlayingSong() {
        if (SongService.currentSong == null) {
            return;
        }
        for (int i = 0; i < songs.size(); i++) {
            String currentPath = songs.get(i).getPath();
            if (playingPath.equals(currentPath) || SongService.currentSong.getPath().equals(currentPath)) {
                songAdapter.notifyItemChanged(i);
                break;
            }
        }
        playButton.setImageResource(R.drawable.ic_play);
    }

    /**
     * Replaces the list contents in place, keeping the adapter's reference valid, and then redraws
     * every row.
     */
    public void reloadSongs() {
        if (songs == null) {
            return;
        }
        songs.clear();
        songs.addAll(PlaybackHelper.getPlaylist(activity));
        songAdapter.notifyDataSetChanged();
    }

    /**
     * Modes 0, 1 and 2 map to none, one and all. Any other value leaves the icon and its tint as
     * they are.
     */
    public void updateRepeatIcon() {
        int mode = PlaybackHelper.getRepeatMode(activity);
        switch (mode) {
            case 0:
                repeatButton.setImageResource(R.drawable.ic_repeat_none);
                repeatButton.setColorFilter(ContextCompat.getColor(activity, R.color.icon_inactive),
                        PorterDuff.Mode.SRC_IN);
                break;
            case 1:
                repeatButton.setImageResource(R.drawable.ic_repeat_one);
                repeatButton.setColorFilter(ContextCompat.getColor(activity, R.color.icon_active),
                        PorterDuff.Mode.SRC_IN);
                break;
            case 2:
                repeatButton.setImageResource(R.drawable.ic_repeat_all);
                repeatButton.setColorFilter(ContextCompat.getColor(activity, R.color.icon_active),
                        PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    /**
     * Only the tint changes here; the shuffle drawable itself stays the same.
     */
    public void updateShuffleIcon() {
        if (PlaybackHelper.isShuffle(activity)) {
            shuffleButton.setColorFilter(ContextCompat.getColor(activity, R.color.icon_active),
                    PorterDuff.Mode.SRC_IN);
        } else {
            shuffleButton.setColorFilter(ContextCompat.getColor(activity, R.color.icon_inactive),
                    PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public void onRemoveFavorite(Song song) {
    }

    @Override
    public void onRemoveFromPlaylist(Song song) {
    }

    @Override
    public void onSongClicked() {
    }
}
