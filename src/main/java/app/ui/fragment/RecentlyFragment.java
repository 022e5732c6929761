/*
 * Shows recently played songs and handles per-song actions reported by the adapter: setting a song
 * as the phone ringtone and opening the ringtone cutter. SongLoadTask loads songs off the main
 * thread into the songs list shared with the adapter. Both actions reach system features, and on
 * Android 6.0 and later they check Settings.System.canWrite. When needed, they send the user to
 * the system settings screen, and onActivityResult resumes the action on return. An ad is loaded
 * when the views are set up and destroyed when the editor opens or a playlist changes.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.adapter.SongsAdapter;
import app.util.MediaLibrary;
import app.util.ToastHelper;

import com.nordelor.mi.music.player.R;
import com.mi.core.AdHelper;
import com.mi.ringdroid.RingdroidEditActivity;
import com.pelnotra.xiaomi.base.BaseFragment;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class RecentlyFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SongsAdapter.SongActionListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private SongsAdapter adapter;

    /**
     * Shared with the adapter. SongLoadTask clears and refills it in place.
     */
    private List<Song> songs = new ArrayList<>();
    /**
     * Path of the song that was current when the views were built. It is used together with the
     * live current song to find the row to redraw.
     */
    private String playingPath = "";
    private static final int REQUEST_EDIT_RINGTONE = 123;
    private static final int REQUEST_SET_RINGTONE = 345;
    private AdHelper adLoader = null;
    /**
     * Path chosen by onCut. openRingdroidEditor returns without action while it is still empty.
     */
    private String selectedPath = "";
    /**
     * Id chosen by onSetRingtone and read by setAsRingtone.
     */
    private long selectedSongId = 0;

    private void loadAd() {
        // Builds the ad loader from the ad unit id resource with show-on-load off, so the ad is
        // only fetched here.
        adLoader = AdHelper.getInstance(activity)
                .setTestMode(false)
                .setAdUnitId(getString(R.string.full_admob_id))
                .setShowOnLoad(false);
        adLoader.load();
    }

    private void openRingdroidEditor() {
        // Without a chosen path there is nothing to edit.
        if (selectedPath.equals("")) {
            return;
        }
        // Launches the editor activity in this package with the chosen path in the file_name extra
        // and request code 1994, which onActivityResult handles. The ad is destroyed right after
        // the launch.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("file_name", selectedPath);
        intent.setClassName(activity.getPackageName(), RingdroidEditActivity.class.getName());
        startActivityForResult(intent, 1994);
        destroyAd();


    }

    private void setAsRingtone() {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns._ID, selectedSongId);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            activity.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns._ID + "=" + selectedSongId, null);
            Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"), selectedSongId);
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);

            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_set_as_ring_tone_success));
        } catch (Throwable th) {

            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_cannot_set_ringtone));


        }


    }

    private void destroyAd() {
        if (adLoader != null) {
            adLoader.destroy();
        }


    }

    @Override
    public void onPlaylistChanged() {
        destroyAd();

    }

    @Override
    public void onRemoveFavorite(Song song) {

    }

    @Override
    public void onRemoveFromPlaylist(Song song) {

    }

    @Override
    public void onRefresh() {
        new SongLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public void scrollToPlayingSong() {
        // Nothing to match when no song is current.
        if (SongService.currentSong == null) {
            return;
        }
        for (int i = 0; i < songs.size(); i++) {
            String path = songs.get(i).getPath();
            // A row matches either the path saved at setup or the current song's path. The first
            // match is redrawn through notifyItemChanged and the loop stops, and the list position
            // is not changed.
            if (playingPath.equals(path) || SongService.currentSong.getPath().equals(path)) {
                adapter.notifyItemChanged(i);
                break;
            }

        }

    }

    @Override
    public void onSongClicked() {

    }

    /**
     * Uses the same matching as scrollToPlayingSong and redraws the first row whose path equals
     * the saved or current song path.
     */
    public void scrollToCurrentSong() {
        if (SongService.currentSong == null) {
            return;
        }
        for (int i = 0; i < songs.size(); i++) {
            String path = songs.get(i).getPath();
            if (playingPath.equals(path) || SongService.currentSong.getPath().equals(path)) {
                adapter.notifyItemChanged(i);
                break;
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Return from the settings screen for this code. The editor opens only if write permission
        // is now granted; otherwise a toast asks for it. Below Android 6.0 nothing happens here.
        if (requestCode == REQUEST_EDIT_RINGTONE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean systemSettingsEnabled = Settings.System.canWrite(activity);
                if (systemSettingsEnabled) {
                    openRingdroidEditor();
                } else {
                    ToastHelper.showCustomToast(activity, activity.getString(R.string.need_enable_premission));
                }


            }

        } else if (requestCode == 1994) {
            if (MainActivity.mainHandler != null) {
                MainActivity.mainHandler.sendEmptyMessage(12);
            }

        } else if (requestCode == REQUEST_SET_RINGTONE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean systemSettingsEnabled = Settings.System.canWrite(activity);
                if (systemSettingsEnabled) {
                    setAsRingtone();
                } else {
                    ToastHelper.showCustomToast(activity, activity.getString(R.string.need_enable_premission));
                }


            }
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recently, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public void reloadSongs() {
        // Public reload that runs the same task as swipe refresh, which keeps the spinner and
        // empty view in step.
        new SongLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void notifyAdapter() {
        // No-op before initViews creates the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews(View view) {
        // Captures the current path once. Later song changes are read from SongService.currentSong
        // directly.
        if (SongService.currentSong != null) {
            playingPath = SongService.currentSong.getPath();
        }
        loadAd();
        recyclerView = view.findViewById(R.id.rvRecently);
        refreshLayout = view.findViewById(R.id.swipeRecently);
        emptyView = view.findViewById(R.id.tvNoSong);
        // Passes the shared songs list and registers this fragment for song action callbacks.
        adapter = new SongsAdapter(activity, songs, 6).setSongActionListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        new SongLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void onSetRingtone(Song song) {
        selectedSongId = song.getId();
        // Non-positive ids are refused with the failure toast before any permission check.
        if (selectedSongId <= 0) {
            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_cannot_set_ringtone));
            return;
        }
        // From Android 6.0, changing the default ringtone needs the write-settings grant. Older
        // versions set it directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean systemSettingsEnabled = Settings.System.canWrite(activity);
            if (systemSettingsEnabled) {

                setAsRingtone();
            } else {
                // Ask the user to allow writing system settings first
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                startActivityForResult(intent, REQUEST_SET_RINGTONE);
            }
        } else {
            setAsRingtone();

        }


    }

    @Override
    public void onCut(Song song) {
        // Stores the path first, because openRingdroidEditor reads it from the field and refuses
        // an empty one.
        selectedPath = song.getPath();
        openRingdroidEditor();


    }

    @SuppressLint("StaticFieldLeak")
    private class SongLoadTask extends AsyncTask<Void, Void, List<Song>> {
        @Override
        protected List<Song> doInBackground(Void... voids) {
            // Reads recent songs from storage on a pool thread. View work waits for onPostExecute.
            return MediaLibrary.getRecentSongs(activity);
        }


        @Override
        protected void onPreExecute() {
            refreshLayout.setRefreshing(true);

        }

        @Override
        protected void onPostExecute(List<Song> loadedSongs) {
            refreshLayout.setRefreshing(false);
            songs.clear();
            songs.addAll(loadedSongs);
            // Chooses between the empty message and the list after the refill.
            if (songs != null && songs.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }


}
