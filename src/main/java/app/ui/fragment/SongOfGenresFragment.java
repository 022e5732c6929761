/*
 * Shows the songs of one genre in a list and offers play, queue and ringtone actions on them. The
 * genre is set by newInstance, or looked up again in onCreate from the saved id, and initViews
 * starts a SongLoadTask that reads the genre's songs on a pool thread. The task then refills the
 * songs list in place and notifies the adapter that was built with that list. The header dialog
 * and shuffle button pass that list to MediaLibrary, and per-song callbacks from the adapter drive
 * ringtone setting and the cutter. Ringtone work needs the write-settings permission on Android M
 * and later, so it may leave for the system settings screen and resume in onActivityResult by
 * request code.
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
import com.pelnotra.xiaomi.bean.Genres;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * initViews calls genres.getName(), so genres must be set before the view is created.
 */
public class SongOfGenresFragment extends BaseFragment
        implements SongsAdapter.SongActionListener, View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{

    private ImageView hideButton, moreButton;
    private TextView titleView, noSongView;
    private Button shuffleButton;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private SongsAdapter adapter;
    /**
     * Set by newInstance or onCreate, then replaced by a fresh lookup on each refresh or reload.
     */
    private Genres genres;

    /**
     * Never reassigned; loads clear and refill it in place, so this same reference, handed to the
     * adapter in initViews, stays in use.
     */
    private List<Song> songs = new ArrayList<>();
    /**
     * Path of the song last recorded as playing, kept so its old row can be redrawn after playback
     * moves to another song.
     */
    private String playingPath = "";
    /**
     * Stays null until loadAd runs; hideAd checks for that.
     */
    private AdHelper adLoader = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_song_of_genres, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setClickListeners();
    }

    /**
     * Auto-show is off, so the ad is only loaded here, not displayed.
     */
    private void loadAd() {
        adLoader = AdHelper.with(activity).setEnabled(true)
                .setAdUnitId(getString(R.string.full_admob_id))
                .setAutoShow(false);
        adLoader.load();
    }

    /**
     * Argument key for the genre id, read back in onCreate when the fragment is recreated.
     */
    private static final String ARG_GENRE_ID = "SONG_OF_GENRES_ID";
    /**
     * Request codes tell onActivityResult which action to resume after the write-settings screen;
     * 1994 marks a return from the ringtone editor.
     */
    private static final int REQUEST_WRITE_SETTINGS_EDIT = 745;
    private static final int REQUEST_WRITE_SETTINGS_RINGTONE = 345;

    /**
     * Set by onCut; while empty, openRingtoneEditor does nothing.
     */
    private String editPath = "";
    /**
     * Set by onSetRingtone and kept in a field so setAsRingtone can still use it after the
     * permission screen returns.
     */
    private long ringtoneSongId = 0;

    /**
     * Opens RingdroidEditActivity in this package with the song path under "file_name". It returns
     * under request code 1994, handled in onActivityResult.
     */
    private void openRingtoneEditor() {
        if (editPath.equals(""))
            return;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("file_name", editPath);
        intent.setClassName(activity.getPackageName(), RingdroidEditActivity.class.getName());
        startActivityForResult(intent, 1994);
        hideAd();
    }

    /**
     * The layout animation is set before notifying, so the rows bound for the new data slide in.
     * scheduleLayoutAnimation then starts it on the next layout pass.
     */
    private void playLayoutAnimation() {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_slide_right);
        recyclerView.setLayoutAnimation(controller);
        adapter.notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    private void setClickListeners() {
        hideButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
    }

    private void setAsRingtone() {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns._ID, ringtoneSongId);
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            activity.getContentResolver().update(uri, values, MediaStore.MediaColumns._ID + "=" + ringtoneSongId, null);
            Uri newUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"), ringtoneSongId);
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, newUri);
            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_set_as_ring_tone_success));
        } catch (Throwable t) {
            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_cannot_set_ringtone));
        }
    }

    @SuppressLint("SetTextI18n")
    private void showMoreDialog() {
        // Reuses the folder action dialog layout and hides its rename, delete and album-art rows,
        // leaving only shuffle, play next and add to queue.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_function_folder);

        ImageView folderImg = dialog.findViewById(R.id.imgSongFolderMore);
        TextView folderNameTv = dialog.findViewById(R.id.tvTitleFolderMore);
        TextView folderNSongTv = dialog.findViewById(R.id.tvArtistFolderMore);

        RelativeLayout shuffleLayout = dialog.findViewById(R.id.layoutShuffleFolderMore);
        RelativeLayout playNextLayout = dialog.findViewById(R.id.layoutPlayNextFolderMore);
        RelativeLayout addToQueueLayout = dialog.findViewById(R.id.layoutQueueFolderMore);
        RelativeLayout renameLayout = dialog.findViewById(R.id.layoutRenameFolderMore);
        RelativeLayout deleteLayout = dialog.findViewById(R.id.layoutDeleteFolderMore);
        RelativeLayout changeAlbumArtLayout = dialog.findViewById(R.id.layoutChangeAlbumArt);

        folderNameTv.setText(genres.getName());
        // For 7 songs this reads "7 " followed by the num_song string.
        folderNSongTv.setText(songs.size() + " " + activity.getString(R.string.num_song));

        changeAlbumArtLayout.setVisibility(View.GONE);
        renameLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);

        // Art comes from the first song; with an empty list no image is loaded into the view.
        if (songs.size() > 0) {
            Song song = songs.get(0);
            // Memory and disk caching are off, so changed art shows the next time the dialog
            // opens.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.ic_songs_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);
            // An album id of 0 selects art embedded in the file; otherwise the album id is
            // what gets passed to getAlbumArtUri.
            if (song.getAlbumId() == 0) {
                Glide.with(activity)
                        .load(MediaLibrary.getEmbeddedArt(song.getPath()))
                        .apply(options)
                        .into(folderImg);
            } else {
                Glide.with(activity)
                        .load(MediaLibrary.getAlbumArtUri(song.getAlbumId()))
                        .apply(options)
                        .into(folderImg);
            }

        }

        shuffleLayout.setOnClickListener(view -> {
            dialog.dismiss();
            MediaLibrary.playShuffled(activity,songs);
        });

        playNextLayout.setOnClickListener(view -> {
            dialog.dismiss();
            // A copy is passed, so a later reload that clears songs does not change the list
            // handed over.
            ArrayList<Song> songsCopy = new ArrayList<>(songs);
            MediaLibrary.addSongsToPlayNext(activity,songsCopy);
        });

        addToQueueLayout.setOnClickListener(view -> {
            dialog.dismiss();
            ArrayList<Song> songsCopy = new ArrayList<>(songs);
            MediaLibrary.addSongsToQueue(activity,songsCopy);
        });

        final Window window = dialog.getWindow();
        if (window != null) {
            // The window animation is set before show so it applies to opening the dialog.
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();

    }

    private void hideAd(){
        if(adLoader != null)
            adLoader.hide();
    }

    /**
     * This callback, onRemoveFavorite and onSongClicked do nothing in a genre list.
     */
    @Override
    public void onRemoveFromPlaylist(Song song) {

    }

    @Override
    public void onRemoveFavorite(Song song) {

    }

    @Override
    public void onSongClicked() {

    }

    /**
     * Any playlist change reported by the adapter hides the ad.
     */
    @Override
    public void onPlaylistChanged() {
        hideAd();
    }

    public void reloadSongs() {
        // Loads run on the thread pool, so reloads can overlap; the last one to finish decides the
        // list contents. The genre is fetched again first, as in onRefresh, so a deleted song goes.
        genres = MediaLibrary.getGenre(activity, genres.getId());
        // true makes onPostExecute play the slide-in animation instead of a plain refresh.
        new SongLoadTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * With no current theme the button keeps the background from its layout.
     */
    private void updateShuffleBackground() {
        DisplayConfig displayConfig = PlaybackHelper.getCurrentTheme(activity);
        if (displayConfig != null) {
            shuffleButton.setBackgroundResource(displayConfig.getButtonBackgroundRes());
        }
    }

    /**
     * Runs onPreExecute and onPostExecute on the main thread and doInBackground on a pool thread,
     * so only the songs lookup happens off the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class SongLoadTask extends AsyncTask<Void, Void, List<Song>> {

        /**
         * true plays the layout animation after loading; false just notifies the adapter.
         */
        private boolean showAfterLoad;

        private SongLoadTask(boolean showAfterLoad) {
            this.showAfterLoad = showAfterLoad;
        }

        @Override
        protected void onPreExecute() {
            refreshLayout.setRefreshing(true);
        }

        @Override
        protected List<Song> doInBackground(Void... voids) {
            // genres is null when the fragment was created without newInstance or its genre is
            // gone. An empty list then shows the "no song" view instead of failing.
            if(genres == null)
                return new ArrayList<>();
            // Runs on the pool thread.
            return genres.getSongs();
        }

        @Override
        protected void onPostExecute(List<Song> list) {
            refreshLayout.setRefreshing(false);
            // Cleared and refilled rather than replaced, so the list reference handed to the
            // adapter stays current.
            songs.clear();
            songs.addAll(list);

            // The "no song" view shows exactly when the loaded genre has no songs.
            if (songs != null && songs.size() > 0) {
                noSongView.setVisibility(View.GONE);
            } else {
                noSongView.setVisibility(View.VISIBLE);
            }
            if (showAfterLoad) {
                playLayoutAnimation();
            } else {
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Redraws every row whose path is the old or the current playing path, then records the
     * current path. When playback moves from the song at row 2 to the one at row 5, rows 2 and 5
     * are both redrawn.
     */
    public void highlightPlayingSongs() {
        if(SongService.currentSong == null)
            return;
        for (int i = 0; i < songs.size(); i++) {
            String path = songs.get(i).getPath();
            if (playingPath.equals(path) || SongService.currentSong.getPath().equals(path)) {
                adapter.notifyItemChanged(i);
            }
        }
        // Recorded after the loop so the old row is still matched during this call.
        playingPath = SongService.currentSong.getPath();
    }

    /**
     * Stops at the first matching row and leaves playingPath unchanged. If the old song's row
     * comes first, only that row is redrawn.
     */
    public void highlightPlayingSong() {
        if(SongService.currentSong == null)
            return;
        for (int i = 0; i < songs.size(); i++) {
            String path = songs.get(i).getPath();
            if (playingPath.equals(path) || SongService.currentSong.getPath().equals(path)) {
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Only the three request codes below are handled. Below Android M the two write-settings codes
     * do nothing, since onSetRingtone never asks for the permission there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WRITE_SETTINGS_EDIT) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(activity)) {
                    ToastHelper.showCustomToast(activity, activity.getString(R.string.need_enable_premission));
                } else {
                    openRingtoneEditor();
                }
            }
        } else if (requestCode == 1994) {
            // back from the ringtone editor
            Handler mainHandler = MainActivity.mainHandler;
            if (mainHandler != null) {
                mainHandler.sendEmptyMessage(12);
            }
        } else if (requestCode == REQUEST_WRITE_SETTINGS_RINGTONE) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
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
        // Dispatches on the view id, for the back, more and shuffle views registered in
        // setClickListeners.
        switch (view.getId()) {
            case R.id.imgHideSongOfGenres:
                activity.onBackPressed();
                break;
            case R.id.imgMoreSongOfGenres:
                showMoreDialog();
                break;
            case R.id.btnShuffleSongOfGenres:
                MediaLibrary.playShuffled(activity,songs);
                break;
        }
    }

    /**
     * An id of zero or less is refused at once. On M and later without write-settings permission,
     * the system screen opens and the work resumes in onActivityResult under
     * REQUEST_WRITE_SETTINGS_RINGTONE. Otherwise setAsRingtone runs right away.
     */
    @Override
    public void onSetRingtone(Song song) {
        ringtoneSongId = song.getId();
        if (ringtoneSongId <= 0) {
            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_cannot_set_ringtone));
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(activity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                startActivityForResult(intent, REQUEST_WRITE_SETTINGS_RINGTONE);
                return;
            } else {
                setAsRingtone();
            }
        } else {
            setAsRingtone();
        }
    }

    /**
     * Stores the path first because openRingtoneEditor reads editPath and does nothing while it is
     * empty.
     */
    @Override
    public void onCut(Song song) {
        editPath = song.getPath();
        openRingtoneEditor();
    }

    /**
     * genres is set directly; its id is also saved in arguments, so onCreate loads it again when
     * the fragment is recreated.
     */
    public static SongOfGenresFragment newInstance(Genres genres){
        SongOfGenresFragment fragment = new SongOfGenresFragment();
        fragment.genres = genres;
        Bundle args = new Bundle();
        // Only the id is saved, so a recreated fragment gets a fresh genre from MediaLibrary
        // rather than the old object.
        args.putLong(ARG_GENRE_ID, genres.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when newInstance already set genres on this instance; otherwise the genre is
        // looked up by its saved id.
        if (genres == null && getArguments() != null)
            genres = MediaLibrary.getGenre(activity, getArguments().getLong(ARG_GENRE_ID));
    }

    /**
     * Same loop as highlightPlayingSong: redraws only the first row matching the old or current
     * playing path and does not update playingPath.
     */
    public void highlightPlayingSongOnce() {
        if(SongService.currentSong == null)
            return;
        for (int i = 0; i < songs.size(); i++) {
            String path = songs.get(i).getPath();
            if (playingPath.equals(path) || SongService.currentSong.getPath().equals(path)) {
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Records the playing path before any highlight call so the first change can find the old row,
     * then builds the adapter over songs and starts the first load.
     */
    private void initViews(View view) {
        loadAd();
        if(SongService.currentSong != null)
            playingPath = SongService.currentSong.getPath();
        loadAd();
        hideButton = view.findViewById(R.id.imgHideSongOfGenres);
        moreButton = view.findViewById(R.id.imgMoreSongOfGenres);
        titleView = view.findViewById(R.id.tvTitleSongOfGenres);
        noSongView = view.findViewById(R.id.tvNoSong);
        shuffleButton = view.findViewById(R.id.btnShuffleSongOfGenres);
        recyclerView = view.findViewById(R.id.rvSongOfGenres);
        refreshLayout = view.findViewById(R.id.swipeSongOfGenres);

        adapter = new SongsAdapter(activity,songs, 12).setSongActionListener(this);
        titleView.setText(genres.getName()); recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        updateShuffleBackground();
        // The first load refreshes the list without the slide-in animation.
        new SongLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Pull-to-refresh looks the genre up again by id, so songs added or removed since the last
     * load appear, then reloads without animation.
     */
    @Override
    public void onRefresh() {
        genres = MediaLibrary.getGenre(activity, genres.getId());
        new SongLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
