/*
 * Shows the songs of one named playlist, whose name arrives through newInstance's arguments, and
 * handles per-song actions from SongsAdapter: set as ringtone, cut in the ringtone editor and
 * remove from the playlist. LoadSongsTask queries the playlist on a pool thread. On the main
 * thread it then refills the shared songs list that the adapter displays. The chosen song's id or
 * path is stored in a field before any startActivityForResult round trip, and onActivityResult
 * acts on it when the settings screen or editor returns. The more dialog and the shuffle button
 * act on the whole list. The three updatePlaying methods refresh only the rows of the previous or
 * current SongService song.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.playback.PlaybackHelper;
import app.database.PlaylistDao;
import app.ui.adapter.SongsAdapter;
import app.util.MediaLibrary;
import app.util.ToastHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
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

public class SongOfPlaylistFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SongsAdapter.SongActionListener {

    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String ARG_PLAYLIST_NAME = "SONG_OF_PLAYLIST_NAME";

    /**
     * Request codes matched in onActivityResult. The editor launch uses the literal 1994 instead
     * of a constant.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS_EDIT = 123;
    private static final int REQUEST_CODE_WRITE_SETTINGS_RINGTONE = 546;

    private String playlistName = "";

    /**
     * initViews hands this same list instance to SongsAdapter. LoadSongsTask therefore clears and
     * refills it instead of replacing it, so the adapter keeps seeing the current songs.
     */
    private List<Song> songs = new ArrayList<>();
    private ImageView backButton;
    private ImageView moreButton;
    private TextView titleView;
        private TextView noSongView;
    private Button shuffleButton;

    private RecyclerView songList;
    private SwipeRefreshLayout refreshLayout;
    private SongsAdapter adapter;

    /**
     * Path of the song last recorded as playing. It lets updatePlayingSongPosition refresh the old
     * row as well as the new one.
     */
    private String currentSongPath = "";

    private AdHelper adHelper = null;

    /**
     * Keep the song chosen in a callback alive until the editor or settings screen returns.
     */
    private String selectedSongPath = "";
    private long selectedSongId = 0;


    /**
     * Builds and loads the ad helper each time the views are created. destroyAd releases it when
     * the editor opens or the playlist changes.
     */
    private void initAd() {
        adHelper = AdHelper.with(activity)
                .setEnabled(true)
                .setAdUnitId(getString(R.string.full_admob_id))
                .setTestMode(false)
        ;
        adHelper.load();

    }

        private void openRingdroidEditor() {

        // An empty path means no song was chosen through onCut.
        if (selectedSongPath.equals("")) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("file_name", selectedSongPath);
        // Sets an explicit component, so the edit intent opens the editor activity inside this app
        // and not another app's handler.
        intent.setClassName(activity.getPackageName(), RingdroidEditActivity.class.getName());
                // 1994 is matched in onActivityResult, which then notifies the main activity's
                // handler.
                startActivityForResult(intent, 1994);
        destroyAd();
    }

    private void runLayoutAnimation() {
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_slide_right);

        // The animation is set before notifyDataSetChanged and scheduled afterwards, so the
        // refreshed rows slide in.
        songList.setLayoutAnimation(controller);
        adapter.notifyDataSetChanged();
        songList.scheduleLayoutAnimation();
    }

        private void setClickListeners() {
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
    }

    private void setAsRingtone() {
        try {
            ContentValues values = new ContentValues();
            // The update marks the media row whose _ID matches. For id 42 the where clause becomes
            // "_id=42".
            values.put(MediaStore.Audio.Media._ID, selectedSongId);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

            activity.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.Audio.Media._ID + "=" + selectedSongId, null);

            Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"), selectedSongId);
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);

            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_set_as_ring_tone_success));
        } catch (Throwable t) {
            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_cannot_set_ringtone));
        }
    }

    /**
     * Reuses the folder options dialog, hides rename, delete and album-art, and leaves shuffle,
     * play next and queue, each acting on every song in the playlist.
     */
    @SuppressLint("SetTextI18n")
    private void showMoreDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_function_folder);

        ImageView songImage = dialog.findViewById(R.id.imgSongFolderMore);
        TextView titleText = dialog.findViewById(R.id.tvTitleFolderMore);
        TextView artistText = dialog.findViewById(R.id.tvArtistFolderMore);
        RelativeLayout shuffleLayout = dialog.findViewById(R.id.layoutShuffleFolderMore);
        RelativeLayout playNextLayout = dialog.findViewById(R.id.layoutPlayNextFolderMore);
        RelativeLayout queueLayout = dialog.findViewById(R.id.layoutQueueFolderMore);
        RelativeLayout renameLayout = dialog.findViewById(R.id.layoutRenameFolderMore);
        RelativeLayout deleteLayout = dialog.findViewById(R.id.layoutDeleteFolderMore);
        RelativeLayout changeAlbumArtLayout = dialog.findViewById(R.id.layoutChangeAlbumArt);

        titleText.setText(playlistName);
        // Shows the count followed by the song string, for example "12 " plus that text.
        artistText.setText(songs.size() + " " + activity.getString(R.string.num_song));

        changeAlbumArtLayout.setVisibility(View.GONE);
        renameLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);

        // The header image comes from the first song only. An empty playlist leaves whatever the
        // layout shows.
        if (songs.size() > 0) {
            Song song = songs.get(0);

            // Disk and memory caching are both off, so artwork that has changed is loaded fresh
            // each time.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.ic_songs_default).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);

            // Songs without an album id load their artwork from the file path
                        if (song.getAlbumId() == 0) {
                Glide.with(activity)
                        .load(MediaLibrary.getEmbeddedArt(song.getPath()))
                        .apply(options)
                        .into(songImage);
            } else {
                Glide.with(activity)
                        .load(MediaLibrary.getAlbumArtUri(song.getAlbumId()))
                        .apply(options)
                        .into(songImage);
            }
        }

        shuffleLayout.setOnClickListener(view -> {
            dialog.dismiss();
            MediaLibrary.playShuffled(activity, songs);
        });

        playNextLayout.setOnClickListener(view -> {
            dialog.dismiss();
            // Passes a copy, so a later reload that clears songs does not change the list already
            // handed to the play-next call.
            ArrayList<Song> playNextSongs = new ArrayList<>(songs);
            MediaLibrary.addSongsToPlayNext(activity, playNextSongs);
        });

        queueLayout.setOnClickListener(view -> {
            dialog.dismiss();
            ArrayList<Song> enqueueSongs = new ArrayList<>(songs);
            MediaLibrary.addSongsToQueue(activity, enqueueSongs);
        });


        // getWindow can return null, and the animation style can only be set when a window exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }

        dialog.show();
    }


    private void destroyAd() {
        if (adHelper != null) {
            adHelper.destroy();
        }
    }

    private void applyThemeBackground() {
        DisplayConfig theme = PlaybackHelper.getCurrentTheme(activity);
        if (theme != null) {
            shuffleButton.setBackgroundResource(theme.getButtonBackgroundRes());
        }
    }

    @Override
    public void onPlaylistChanged() {
        destroyAd();
    }

    @Override
    public void onSetRingtone(Song song) {
        selectedSongId = song.getId();

        // A non-positive id cannot address a MediaStore row, so the action stops before asking for
        // any permission.
        if (selectedSongId <= 0) {
            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_cannot_set_ringtone));
            return;
        }

        // From API 23 on, changing the default ringtone needs the user-granted write-settings
        // permission. If it is missing, the settings screen opens, and onActivityResult retries
        // with the stored selectedSongId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(activity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The "package:" URI opens the permission page for this app specifically.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS_RINGTONE);
            } else {
                                setAsRingtone();
            }
        } else {
                        setAsRingtone();
        }
    }

    @Override
    public void onRemoveFavorite(Song song) {

    }

    @Override
    public void onCut(Song song) {

        // The path is stored first because openRingdroidEditor reads it from the field and returns
        // early while it is empty.
        selectedSongPath = song.getPath();

        openRingdroidEditor();

    }

    /**
     * The DAO is opened here and closed at the end. Message 9 tells the main activity to refresh,
     * and the playlist's entry is updated for the removed song.
     */
    @Override
    public void onRemoveFromPlaylist(Song song) {
        PlaylistDao database = new PlaylistDao(activity);
        database.open();
        // Removal is keyed by song path and playlist name. This method itself leaves the songs
        // list and the adapter unchanged.
        database.removeSongFromPlaylist(song.getPath(), playlistName);
        ToastHelper.showCustomToast(activity, activity.getString(R.string.removed_from_playlist));

        Handler handler = MainActivity.mainHandler;
        if (handler != null) {
            handler.sendEmptyMessage(9);
        }

                MediaLibrary.updatePlaylistCover(activity, playlistName);

        database.close();
    }

    /**
     * Runs one playlist query. onPreExecute shows the spinner and opens a DAO on the main thread,
     * doInBackground queries on a pool thread, and onPostExecute closes the DAO and publishes the
     * result. The animate flag picks between a slide-in animation and a plain refresh.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadSongsTask extends AsyncTask<Void, Void, List<Song>> {

        private PlaylistDao database;

        private boolean animate;

                @Override
        protected List<Song> doInBackground(Void... voids) {
            // Runs off the main thread and only returns a new list. The shared songs list is
            // touched in onPostExecute.
            return database.getPlaylistSongs(activity, playlistName);
        }

        @Override
        protected void onPreExecute() {
            refreshLayout.setRefreshing(true);
            database = new PlaylistDao(activity);
            database.open();
        }

        private LoadSongsTask(boolean animate) {
            super();
            this.animate = animate;
        }

        @Override
        protected void onPostExecute(List<Song> result) {

            refreshLayout.setRefreshing(false);
            // Each task opens its own DAO in onPreExecute and closes it here, after the query has
            // finished.
            database.close();

            // Clears and refills in place to keep the list instance shared with the adapter.
            songs.clear();
            songs.addAll(result);

            // The list is never null at this point, so this check decides only between the empty
            // and non-empty cases. An empty result shows the no-song label.
            if (songs != null && songs.size() > 0) {
                noSongView.setVisibility(View.GONE);
            } else {
                noSongView.setVisibility(View.VISIBLE);
            }

            if (animate) {
                runLayoutAnimation();
            } else {
                adapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads with the slide animation. The thread-pool executor lets the task
        // run alongside other AsyncTasks instead of waiting in the default serial queue.
        new LoadSongsTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onSongClicked() {

    }

    /**
     * Refreshes every row whose path matches the old or the new playing song, then records the new
     * path. For example, moving from song A in row 2 to song B in row 5 refreshes rows 2 and 5.
     * Without a break, duplicate entries of either song are all refreshed.
     */
    public void updatePlayingSongPosition() {
        if (SongService.currentSong == null) {
            return;
        }

        for (int i = 0; i < songs.size(); i++) {
            Song song = songs.get(i);
            String songPath = song.getPath();
            if (currentSongPath.equals(songPath) || SongService.currentSong.getPath().equals(songPath)) {
                adapter.notifyItemChanged(i);

            }
        }

        currentSongPath = SongService.currentSong.getPath();
    }

    /**
     * Unlike updatePlayingSongPosition, this stops at the first matching row and leaves
     * currentSongPath unchanged. With old song A in row 2 and new song B in row 5, only row 2 is
     * refreshed.
     */
    public void updatePlayingSongFirst() {
        if (SongService.currentSong == null) {
            return;
        }

        for (int i = 0; i < songs.size(); i++) {
            Song song = songs.get(i);
            String songPath = song.getPath();
            if (currentSongPath.equals(songPath) || SongService.currentSong.getPath().equals(songPath)) {
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor opens only once write-settings has been granted. Below API 23 this branch
        // does nothing.
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS_EDIT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(activity)) {
                    openRingdroidEditor();
                } else {
                    ToastHelper.showCustomToast(activity, activity.getString(R.string.need_enable_premission));
                }
            }
        } else if (requestCode == 1994) {
            // Returned from the ringtone editor
            Handler handler = MainActivity.mainHandler;
            if (handler != null) {
                handler.sendEmptyMessage(12);
            }
        } else if (requestCode == REQUEST_CODE_WRITE_SETTINGS_RINGTONE) {
                        // The ringtone retry uses the selectedSongId stored by onSetRingtone
                        // before the settings screen opened.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(activity)) {
                    setAsRingtone();
                } else {
                    ToastHelper.showCustomToast(activity, activity.getString(R.string.need_enable_premission));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgHideSongOfPlaylist:
                activity.onBackPressed();
                break;

            case R.id.imgMoreSongOfPlaylist:
                                showMoreDialog();
                break;

            case R.id.btnShuffleSongOfPlaylist:
                                MediaLibrary.playShuffled(activity, songs);
                break;

            default:
                break;
        }
    }

    /**
     * Public reload without animation, for callers outside the fragment.
     */
    public void reloadSongs() {
        new LoadSongsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the name stays empty, which is then the name used for the title and
        // every DAO query.
        if (getArguments() != null) {
            playlistName = getArguments().getString(ARG_PLAYLIST_NAME);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_song_of_playlist, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setClickListeners();
    }

    /**
     * Same first-match loop as updatePlayingSongFirst, and it also leaves currentSongPath
     * unchanged.
     */
    public void updatePlayingSongIndex() {
        if (SongService.currentSong == null) {
            return;
        }

        for (int i = 0; i < songs.size(); i++) {
            Song song = songs.get(i);
            String songPath = song.getPath();
            if (currentSongPath.equals(songPath) || SongService.currentSong.getPath().equals(songPath)) {
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    private void initViews(View view) {

        // Records the song that is already playing, so the first call to updatePlayingSongPosition
        // also refreshes its row.
        Song playingSong = SongService.currentSong;
        if (playingSong != null) {
            currentSongPath = playingSong.getPath();
        }

        initAd();

        backButton = view.findViewById(R.id.imgHideSongOfPlaylist);
        moreButton = view.findViewById(R.id.imgMoreSongOfPlaylist);
        titleView = view.findViewById(R.id.tvTitleSongOfPlaylist);
        noSongView = view.findViewById(R.id.tvNoSong);
        shuffleButton = view.findViewById(R.id.btnShuffleSongOfPlaylist);
        songList = view.findViewById(R.id.rvSongOfPlaylist);
        refreshLayout = view.findViewById(R.id.swipeSongOfPlaylist);

        adapter = new SongsAdapter(activity, songs, 10)
                .setSongActionListener(this);

        titleView.setText(playlistName);

        songList.setLayoutManager(new LinearLayoutManager(activity));
        songList.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);

        // The adapter is attached before the first load starts, so onPostExecute can notify it.
        new LoadSongsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // If no theme is returned, the shuffle button keeps its layout background.
        applyThemeBackground();
    }

    /**
     * Stores the name in the arguments bundle, which the fragment framework keeps when it
     * recreates the fragment, so onCreate can read it back.
     */
    public static SongOfPlaylistFragment newInstance(String playlistName) {
        SongOfPlaylistFragment fragment = new SongOfPlaylistFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PLAYLIST_NAME, playlistName);
        fragment.setArguments(bundle);

        return fragment;
    }
}
