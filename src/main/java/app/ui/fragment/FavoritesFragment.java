/*
 * Shows the user's favorite songs in a list and offers actions on single songs and on the whole
 * list. LoadSongsTask fetches favorites from MediaLibrary on a pool thread, then refills the
 * shared songs list that the adapter and the dialog actions read, toggling the empty view and the
 * refresh spinner. Adapter callbacks remove a favorite, set a song as ringtone or open the editor
 * activity. Setting a ringtone may need a trip through the system write-settings screen, which
 * resumes in onActivityResult. currentSongPath remembers the last playing path, so
 * markCurrentSongs can redraw both the row that stopped and the row that started.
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
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.service.EdgeScreenService;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives pull-to-refresh events and per-row actions from SongsAdapter.
 */
public class FavoritesFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, SongsAdapter.SongActionListener {

    private ImageView hideButton;
    private ImageView moreButton;
    private Button shuffleButton;

    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private RecyclerView recyclerView;

    private final static int REQUEST_WRITE_SETTINGS = 123;
    private final static int REQUEST_MANAGE_WRITE = 345;
    /**
     * Refilled in place by LoadSongsTask rather than reassigned, so the reference given to the
     * adapter and to the shuffle and dialog actions stays the same list.
     */
    private List<Song> songs = new ArrayList<>();

    private SongsAdapter adapter;
    /**
     * Path of the song last marked as playing; it is empty until bindViews or markCurrentSongs
     * sets it, and rows are compared against it to find the one that stopped playing.
     */
    private String currentSongPath = "";
    private AdHelper adHelper = null;

    /**
     * Set by onCut before the editor is launched; while it is empty, openRingdroidEditor does
     * nothing.
     */
    private String selectedFilePath = "";
    /**
     * Kept in a field so that setAsRingtone can still use it after the write-settings screen
     * returns through onActivityResult.
     */
    private long ringtoneId = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        setListeners();
    }

    @Override
    public void onSongClicked() {
    }

    /**
     * Returns at once when nothing is playing; otherwise redraws only the first row whose path
     * matches either the remembered or the current path, and leaves currentSongPath unchanged.
     */
    public void scrollToPlayingSong() {
        if (SongService.currentSong == null)
            return;
        for (int i = 0; i < songs.size(); i++) {
            String path = songs.get(i).getPath();

            if (currentSongPath.equals(path) || SongService.currentSong.getPath().equals(path)) {
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    public void reloadSongs() {
        // Reloads without the layout animation; only pull-to-refresh animates.
        new LoadSongsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void bindViews(View view) {
        // Seeds the remembered path before the list loads, so the first markCurrentSongs call can
        // also redraw the row that was already playing.
        if (SongService.currentSong != null)
            currentSongPath = SongService.currentSong.getPath();

        initAds();

        hideButton = view.findViewById(R.id.imgHideFavorite);
        moreButton = view.findViewById(R.id.imgMoreFavorite);
        shuffleButton = view.findViewById(R.id.btnShuffleFavorite);
        recyclerView = view.findViewById(R.id.rvFavorite);

        refreshLayout = view.findViewById(R.id.swipeFavorite);
        emptyView = view.findViewById(R.id.tvNoSong);

        // The adapter must exist before the load task below starts, because onPostExecute notifies
        // it.
        adapter = new SongsAdapter(activity, songs, 7).setSongActionListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        // This is the first load, so the spinner is shown by onPreExecute and the list appears
        // without animation.
        new LoadSongsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The theme may be null; updateShuffleBackground then leaves the button's layout
        // background unchanged.
        updateShuffleBackground();
    }

    private void initAds() {
        // Set up with auto-show off, so the loaded ad is not shown here; hideAds later hides it
        // through the same instance.
        adHelper = AdHelper.with(activity)
                .setEnabled(true)
                .setAdUnitId(getString(R.string.full_admob_id))
                .setAutoShow(false);
        adHelper.load();
    }

    private void setListeners() {
        // Passes the live songs list, so it shuffles whatever the last load produced.
        shuffleButton.setOnClickListener(v -> MediaLibrary.playShuffled(activity, songs));
        hideButton.setOnClickListener(v -> activity.onBackPressed());
        moreButton.setOnClickListener(v -> showMoreDialog());

    }

    @SuppressLint("StaticFieldLeak")
    private class LoadSongsTask extends AsyncTask<Void, Void, List<Song>> {
        /**
         * Chooses between the slide-in layout animation and a plain refresh once loading finishes.
         */
        private boolean animate;

        @Override
        protected List<Song> doInBackground(Void... voids) {
            return MediaLibrary.getFavoriteSongs(activity);
        }

        @Override
        protected void onPreExecute() {
            refreshLayout.setRefreshing(true);
        }

        private LoadSongsTask(boolean animate) {
            this.animate = animate;
        }

        @Override
        protected void onPostExecute(List<Song> songList) {
            refreshLayout.setRefreshing(false);
            // The list is cleared and refilled rather than replaced, so the adapter keeps pointing
            // at it.
            songs.clear();
            songs.addAll(songList);
            if (songs != null && songs.size() > 0)
                emptyView.setVisibility(View.GONE);
            else
                emptyView.setVisibility(View.VISIBLE);

            // Both branches notify the adapter; the animated branch also schedules the layout
            // animation.
            if (animate)
                runLayoutAnimation();
            else
                adapter.notifyDataSetChanged();
        }
    }

    private void runLayoutAnimation() {
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_slide_right);

        // The order matters: the controller is set and the data is refreshed before the animation
        // is scheduled, so the next layout of the new rows plays it.
        recyclerView.setLayoutAnimation(controller);
        adapter.notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    public void onRefresh() {
        new LoadSongsTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRemoveFavorite(Song song) {
        // Other screens are told about the change only when the removal succeeds, and only for
        // handlers that currently exist; this fragment does not reload its own list here.
        if (MediaLibrary.removeFavorite(activity, song)) {
            if (MainActivity.mainHandler != null)
                MainActivity.mainHandler.sendEmptyMessage(8);
            if (EdgeScreenService.messageHandler != null)
                EdgeScreenService.messageHandler.sendEmptyMessage(EdgeScreenService.MSG_FAVORITE_CHANGED);

            ToastHelper.showCustomToast(activity, activity.getString(R.string.removed_from_favorite));
        } else {
            ToastHelper.showCustomToast(activity, activity.getString(R.string.error));
        }
    }

    @Override
    public void onRemoveFromPlaylist(Song song) {

    }

    @Override
    public void onSetRingtone(Song song) {
        ringtoneId = song.getId();
        // Songs with a non-positive id have no media row to mark, so only the failure toast is
        // shown.
        if (ringtoneId <= 0)
            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_cannot_set_ringtone));
        else {
            // From API 23 on, changing the default ringtone needs the user's write-settings grant.
            // Without it, the app's settings page is opened and onActivityResult retries with
            // REQUEST_MANAGE_WRITE; older versions go straight to setAsRingtone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(activity)) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    startActivityForResult(intent, REQUEST_MANAGE_WRITE);
                } else
                    setAsRingtone();
            } else
                setAsRingtone();
        }
    }

    @Override
    public void onCut(Song song) {
        selectedFilePath = song.getPath();
        openRingdroidEditor();
    }

    private void setAsRingtone() {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns._ID, ringtoneId);
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            activity.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.MediaColumns._ID + "=" + ringtoneId, null);
            Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"), ringtoneId);
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);

            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_set_as_ring_tone_success));
        } catch (Throwable e) {
            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_cannot_set_ringtone));
        }
    }

    private void openRingdroidEditor() {
        // Nothing is launched until onCut has stored a path.
        if (selectedFilePath.equals("")) return;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("file_name", selectedFilePath);
        // The explicit component pins the editor activity inside this app's package; the path
        // travels in the "file_name" extra.
        intent.setClassName(activity.getPackageName(), RingdroidEditActivity.class.getName());
        // Request code 1994 is matched in onActivityResult, which then posts message 12 to the
        // main handler.
        startActivityForResult(intent, 1994);
        hideAds();
    }

    @SuppressLint("SetTextI18n")
    private void showMoreDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_function_folder);

        ImageView imgArt = dialog.findViewById(R.id.imgSongFolderMore);
        TextView tvTitle = dialog.findViewById(R.id.tvTitleFolderMore);
        TextView tvSubTitle = dialog.findViewById(R.id.tvArtistFolderMore);
        RelativeLayout layoutShuffle = dialog.findViewById(R.id.layoutShuffleFolderMore);
        RelativeLayout layoutPlayNext = dialog.findViewById(R.id.layoutPlayNextFolderMore);
        RelativeLayout layoutQueue = dialog.findViewById(R.id.layoutQueueFolderMore);
        RelativeLayout layoutRename = dialog.findViewById(R.id.layoutRenameFolderMore);
        RelativeLayout layoutDelete = dialog.findViewById(R.id.layoutDeleteFolderMore);
        RelativeLayout layoutAlbumArt = dialog.findViewById(R.id.layoutChangeAlbumArt);

        tvTitle.setText(activity.getString(R.string.favorites));
        // With 12 favorites, for example, this shows "12 " followed by the num_song string.
        tvSubTitle.setText(songs.size() + " " + activity.getString(R.string.num_song));

        layoutAlbumArt.setVisibility(View.GONE);
        layoutRename.setVisibility(View.GONE);

        layoutDelete.setVisibility(View.GONE);

        // Art is loaded only for a non-empty list, taken from its first song; otherwise the image
        // keeps its layout default.
        if (songs.size() > 0) {
            Song firstSong = songs.get(0);
            // Both disk and memory caches are skipped, so the art is decoded again each time the
            // dialog opens.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.ic_songs_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);

            // An album id of 0 falls back to art embedded in the file at the song's path; any
            // other id loads the album art URI.
            if (firstSong.getAlbumId() == 0)
                Glide.with(activity).load(MediaLibrary.getEmbeddedArt(firstSong.getPath())).apply(options).into(imgArt);
            else
                Glide.with(activity).load(MediaLibrary.getAlbumArtUri(firstSong.getAlbumId())).apply(options).into(imgArt);
        }

        layoutShuffle.setOnClickListener(v -> {
            dialog.dismiss();
            MediaLibrary.playShuffled(activity, songs);
        });

        layoutPlayNext.setOnClickListener(v -> {
            dialog.dismiss();
            // Hands over a separate list, so the receiver does not hold the list that later loads
            // clear and refill.
            ArrayList<Song> songsCopy = new ArrayList<>(songs);
            MediaLibrary.addSongsToPlayNext(activity, songsCopy);
        });
        layoutQueue.setOnClickListener(v -> {
            dialog.dismiss();
            ArrayList<Song> songsCopy = new ArrayList<>(songs);
            MediaLibrary.addSongsToQueue(activity, songsCopy);
        });

        Window window = dialog.getWindow();
        // The window can be null, in which case the dialog simply shows without the custom
        // animation.
        if (window != null)
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Requests whose codes are not matched here are ignored. On API 23 and above,
        // REQUEST_WRITE_SETTINGS opens the editor if the grant was given, and shows the permission
        // toast otherwise.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(activity))
                    ToastHelper.showCustomToast(activity, activity.getString(R.string.need_enable_premission));
                else
                    openRingdroidEditor();
            }
        } else if (requestCode == 1994) {
            // Back from the ringtone editor
            if (MainActivity.mainHandler != null)
                MainActivity.mainHandler.sendEmptyMessage(12);
        } else if (requestCode == REQUEST_MANAGE_WRITE) {
            // Resumes the ringtone flow from onSetRingtone using the stored ringtoneId; if the
            // user did not grant access, only the permission toast is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(activity))
                    ToastHelper.showCustomToast(activity, activity.getString(R.string.need_enable_premission));
                else
                    setAsRingtone();
            }
        }
    }

    @Override
    public void onPlaylistChanged() {
        hideAds();
    }

    /**
     * Redraws both the previously marked row and the newly playing row, then remembers the new
     * path. For example, if A was at index 2 and B is now playing at index 5, rows 2 and 5 are
     * notified and currentSongPath becomes B.
     */
    public void markCurrentSongs() {
        if (SongService.currentSong == null)
            return;
        for (int i = 0; i < songs.size(); i++) {
            String path = songs.get(i).getPath();

            if (currentSongPath.equals(path) || SongService.currentSong.getPath().equals(path))
                adapter.notifyItemChanged(i);
        }
        currentSongPath = SongService.currentSong.getPath();

    }

    /**
     * Behaves like scrollToPlayingSong: it notifies the first matching row and stops, without
     * moving the list.
     */
    public void scrollToCurrentSong() {
        if (SongService.currentSong == null) return;

        for (int i = 0; i < songs.size(); i++) {
            String path = songs.get(i).getPath();

            if (currentSongPath.equals(path) || SongService.currentSong.getPath().equals(path)) {
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    private void hideAds() {
        if (adHelper != null)
            adHelper.hide();
    }

    /**
     * Both the theme config and the button may be null, and either one skips the update.
     */
    private void updateShuffleBackground() {
        DisplayConfig config = PlaybackHelper.getCurrentTheme(activity);
        if (config != null && shuffleButton != null) {
            shuffleButton.setBackgroundResource(config.getButtonBackgroundRes());
        }
    }
}
