/*
 * Shows the songs of one album on a collapsing app-bar screen, with the album art as the
 * background and a list of tracks below. The album name, artist and id travel in the arguments
 * Bundle built by newInstance and are read back in onCreate. onViewCreated then binds the views,
 * which loads the art and starts a background query; its result refills the shared songs list and
 * refreshes the adapter. The same list feeds the shuffle, play-next and queue actions. The
 * adapter's row callbacks lead to setting a ringtone or opening the ringtone editor, either of
 * which may first pass through the system write-settings screen, whose outcome comes back in
 * onActivityResult.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.playback.PlaybackHelper;
import app.ui.adapter.SongsAdapter;
import app.util.MediaLibrary;
import app.util.ToastHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.nordelor.mi.music.player.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.mi.core.AdHelper;
import com.mi.ringdroid.RingdroidEditActivity;
import com.pelnotra.xiaomi.base.BaseFragment;
import com.pelnotra.xiaomi.bean.DisplayConfig;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks on the three header controls and for the adapter's song actions; several of
 * those song callbacks are implemented with empty bodies.
 */
public class SongOfAlbumFragment extends BaseFragment implements View.OnClickListener, SongsAdapter.SongActionListener {

    /**
     * newInstance and onCreate must use these same keys, or onCreate reads back null names and an
     * id of 0.
     */
    private static final String ARG_ALBUM_NAME = "SONG_OF_ALBUM_NAME";
    private static final String ARG_ALBUM_ARTIST = "SONG_OF_ALBUM_ARTIST";
    private static final String ARG_ALBUM_ID = "SONG_OF_ALBUM_ID";

    /**
     * These defaults stay only when there are no arguments at all; if the Bundle exists but lacks
     * a key, getString returns null and replaces the empty string.
     */
    private String albumName = "";
    private String albumArtist = "";
    private long albumId = 0;

    private Button shuffleButton;
    private TextView artistText;
    private ImageView hideButton;
    private ImageView moreButton;
    private ImageView backgroundImage;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar;
    private RecyclerView songList;
    private SongsAdapter adapter;
    /**
     * The adapter is given this list at construction, and SongLoadTask clears and refills this
     * same instance instead of assigning a new one.
     */
    private List<Song> songs = new ArrayList<>();
    private AdHelper adLoader = null;

    /**
     * Set by onSetRingtone and read later by setAsRingtone, possibly only after the round trip
     * through the write-settings screen.
     */
    private long ringtoneSongId = 0;
    /**
     * Path of the song last seen as playing, so the row-refresh methods can also redraw the row
     * that used to be highlighted.
     */
    private String playingSongPath = "";
    /**
     * Filled by onCut; openRingtoneEditor does nothing while it is still empty.
     */
    private String pendingEditPath = "";

    /**
     * Tell onActivityResult which pending action was waiting on the write-settings screen.
     */
    private static final int REQUEST_WRITE_SETTINGS_CUT = 123;
    private static final int REQUEST_WRITE_SETTINGS_RINGTONE = 457;

    /**
     * The values go into the arguments Bundle, so they are restored when the framework recreates
     * the fragment, which constructor parameters would not be.
     */
    public static SongOfAlbumFragment newInstance(String name, String artist, long albumId) {
        SongOfAlbumFragment fragment = new SongOfAlbumFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ALBUM_NAME, name);
        args.putString(ARG_ALBUM_ARTIST, artist);
        args.putLong(ARG_ALBUM_ID, albumId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads a full-screen ad without showing it. It is called from bindViews, so each new view
     * builds a new loader, and releaseAd disposes of it later.
     */
    private void initAd() {
        adLoader = AdHelper.with(activity)
                .setEnabled(true)
                .setAdUnitId(getString(R.string.full_admob_id))
                .setShowOnLoad(false);
        adLoader.load();
    }

    private void setClickListeners() {
        hideButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            albumName = getArguments().getString(ARG_ALBUM_NAME);
            albumArtist = getArguments().getString(ARG_ALBUM_ARTIST);
            albumId = getArguments().getLong(ARG_ALBUM_ID);
        }
    }

    @Override
    public void onClick(View v) {
        // Shuffle passes a new ArrayList of the current songs, which is still empty if
        // SongLoadTask has not finished yet.
        switch (v.getId()) {
            case R.id.btnShuffleAlbums:
                ArrayList<Song> shuffleList = new ArrayList<>(songs);
                MediaLibrary.playShuffled(activity, shuffleList);
                break;
            case R.id.imgHideSongOfAlbum:
                activity.onBackPressed();
                break;
            case R.id.imgMoreSongOfAlbum:
                showMoreDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Starts the editor activity by its class name inside this app's own package, passing the path
     * in the "file_name" extra; its result returns under request code 1994.
     */
    private void openRingtoneEditor() {
        if (pendingEditPath.equals("")) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("file_name", pendingEditPath);
        intent.setClassName(activity.getPackageName(), RingdroidEditActivity.class.getName());
        startActivityForResult(intent, 1994);
        releaseAd();
    }

    /**
     * adLoader stays null until bindViews has called initAd, so this check covers a release before
     * the view exists.
     */
    private void releaseAd() {
        if (adLoader != null) {
            adLoader.release();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_song_of_albums, container, false);
    }

    @Override
    public void onPlaylistChanged() {
        releaseAd();
    }

    /**
     * When no theme is returned, the button keeps the background defined in its layout.
     */
    private void applyThemeToShuffleButton() {
        DisplayConfig theme = PlaybackHelper.getCurrentTheme(activity);
        if (theme != null) {
            shuffleButton.setBackgroundResource(theme.getButtonBackgroundRes());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setClickListeners();
    }

    /**
     * Redraws only the first row whose path matches either the remembered path or the current
     * song, then stops; playingSongPath is left unchanged.
     */
    public void scrollToNowPlaying() {
        if (SongService.currentSong == null) return;
        for (int i = 0; i < songs.size(); i++) {
            String path = songs.get(i).getPath();
            if (playingSongPath.equals(path) || SongService.currentSong.getPath().equals(path)) {
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Redraws every matching row, both the old and the new playing song, and then remembers the
     * current path. Example: A was playing and B now plays, so rows A and B refresh and
     * playingSongPath becomes B's path, ready to clear B's highlight on the next change.
     */
    public void refreshNowPlaying() {
        if (SongService.currentSong == null) return;
        for (int i = 0; i < songs.size(); i++) {
            String path = songs.get(i).getPath();
            if (playingSongPath.equals(path) || SongService.currentSong.getPath().equals(path)) {
                adapter.notifyItemChanged(i);
            }
        }
        playingSongPath = SongService.currentSong.getPath();
    }

    /**
     * Same single-row refresh as scrollToNowPlaying; when both the old and the new song are in the
     * list, only whichever comes first is redrawn.
     */
    public void markNowPlayingRows() {
        if (SongService.currentSong == null) return;
        for (int i = 0; i < songs.size(); i++) {
            String path = songs.get(i).getPath();
            if (playingSongPath.equals(path) || SongService.currentSong.getPath().equals(path)) {
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Each call starts its own task on the shared pool, so overlapping loads can finish in any
     * order, and the last onPostExecute to run sets the list.
     */
    public void loadSongsAsync() {
        new SongLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void refreshSongs() {
        new SongLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Records the playing path before the list exists, so that refreshNowPlaying can later clear
     * that row. It relies on onCreate having already read albumName and albumArtist.
     */
    private void bindViews(View view) {
        if (SongService.currentSong != null) {
            playingSongPath = SongService.currentSong.getPath();
        }
        initAd();
        hideButton = view.findViewById(R.id.imgHideSongOfAlbum);
        moreButton = view.findViewById(R.id.imgMoreSongOfAlbum);
        shuffleButton = view.findViewById(R.id.btnShuffleAlbums);
        artistText = view.findViewById(R.id.tvArtistSongOfAlbum);
        artistText.setText(albumArtist);
        collapsingToolbar = view.findViewById(R.id.collapsingAlbum);
        collapsingToolbar.setTitle(albumName);
        toolbar = view.findViewById(R.id.toolbarAlbum);
        toolbar.setTitle(albumName);
        appBar = view.findViewById(R.id.appBarAlbum);
        backgroundImage = view.findViewById(R.id.imgSongSmallAlbum);
        songList = view.findViewById(R.id.rvSongOfAlbum);
        // The shared songs list is still empty here; loadSongsAsync fills it later.
        adapter = new SongsAdapter(activity, songs, 8)
                .setSongActionListener(this);
        songList.setLayoutManager(new LinearLayoutManager(activity));
        songList.setAdapter(adapter);
        // Runs only after every view is found, because the art load writes to appBar and
        // backgroundImage, and onPostExecute uses adapter.
        loadBackgroundImage();
        loadSongsAsync();
        applyThemeToShuffleButton();
    }

    private void loadBackgroundImage() {
        Uri artUri = MediaLibrary.getAlbumArtUri(albumId);

        Drawable artDrawable;
        // The stream is read on the calling thread and closed by try-with-resources. An album
        // without art makes openInputStream throw FileNotFoundException, an IOException, which
        // lands in the catch.
        try (InputStream in = activity.getContentResolver().openInputStream(artUri)) {
            artDrawable = Drawable.createFromStream(in, artUri.toString());
        } catch (IOException e) {
            artDrawable = null;
        }
        // Art that is missing or cannot be decoded is replaced by the bundled picture.
        if (artDrawable == null)
            artDrawable = getResources().getDrawable(R.drawable.default_album_art);

        // Crop the album art to a centered square for the app bar background
        Bitmap myBitmap = ((BitmapDrawable) artDrawable).getBitmap();
        Bitmap croppedBmp;
        // Takes the largest centered square. For a 400x300 picture the x offset is 200 - 150 = 50
        // and the side is 300; for a 300x400 picture the y offset is 50 instead.
        if (myBitmap.getWidth() >= myBitmap.getHeight()) {
            croppedBmp = Bitmap.createBitmap(myBitmap,
                    myBitmap.getWidth() / 2 - myBitmap.getHeight() / 2,
                    0, myBitmap.getHeight(), myBitmap.getHeight()
            );
        } else {
            croppedBmp = Bitmap.createBitmap(myBitmap,
                    0, myBitmap.getHeight() / 2 - myBitmap.getWidth() / 2,
                    myBitmap.getWidth(), myBitmap.getWidth()
            );
        }
        Drawable drawable = new BitmapDrawable(getResources(), croppedBmp);
        appBar.setBackground(drawable);

        // The same art is loaded again into the small image with both Glide caches bypassed, so
        // changed art is read fresh; the placeholder covers loading and missing art.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_album_default)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        Glide.with(activity).load(MediaLibrary.getAlbumArtUri(albumId)).apply(options).into(backgroundImage);

    }

    /**
     * Non-static inner class that reaches the fragment's fields; the lint warning about it holding
     * the fragment is suppressed. The query runs in doInBackground, while onPostExecute runs on
     * the main thread, so the list and adapter are changed only there.
     */
    @SuppressLint("StaticFieldLeak")
    private class SongLoadTask extends AsyncTask<Void, Void, List<Song>> {
        @Override
        protected List<Song> doInBackground(Void... params) {
            return MediaLibrary.getSongsByAlbum(activity, albumId);
        }

        @Override
        protected void onPostExecute(List<Song> result) {
            songs.clear();
            songs.addAll(result);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reuses a folder options layout and hides its rename, delete and change-art rows, leaving
     * shuffle, play next and queue. Each of these dismisses the dialog first and then hands over a
     * new ArrayList of songs.
     */
    private void showMoreDialog() {
        final Dialog moreDialog = new Dialog(activity);
        moreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        moreDialog.setContentView(R.layout.dialog_function_folder);
        ImageView art = moreDialog.findViewById(R.id.imgSongFolderMore);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_album_default)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .priority(Priority.HIGH);
        // HIGH priority asks Glide to put this request ahead of the list's image loads.
        Glide.with(activity).load(MediaLibrary.getAlbumArtUri(albumId)).apply(options).into(art);

        TextView title = moreDialog.findViewById(R.id.tvTitleFolderMore);
        TextView artist = moreDialog.findViewById(R.id.tvArtistFolderMore);
        RelativeLayout shuffle = moreDialog.findViewById(R.id.layoutShuffleFolderMore);
        RelativeLayout playNext = moreDialog.findViewById(R.id.layoutPlayNextFolderMore);
        RelativeLayout addToQueue = moreDialog.findViewById(R.id.layoutQueueFolderMore);
        RelativeLayout layoutRenameFolderMore = moreDialog.findViewById(R.id.layoutRenameFolderMore);
        RelativeLayout layoutDeleteFolderMore = moreDialog.findViewById(R.id.layoutDeleteFolderMore);
        RelativeLayout layoutChangeAlbumArt = moreDialog.findViewById(R.id.layoutChangeAlbumArt);

        title.setText(albumName);
        artist.setText(albumArtist);
        layoutChangeAlbumArt.setVisibility(View.GONE);

        layoutRenameFolderMore.setVisibility(View.GONE);
        layoutDeleteFolderMore.setVisibility(View.GONE);

        shuffle.setOnClickListener(v -> {
            moreDialog.dismiss();
            ArrayList<Song> list = new ArrayList<>(songs);
            MediaLibrary.playShuffled(activity, list);
        });
        playNext.setOnClickListener(v -> {
            moreDialog.dismiss();
            ArrayList<Song> list = new ArrayList<>(songs);
            MediaLibrary.addSongsToPlayNext(activity, list);
        });
        addToQueue.setOnClickListener(v -> {
            moreDialog.dismiss();
            ArrayList<Song> list = new ArrayList<>(songs);
            MediaLibrary.addSongsToQueue(activity, list);
        });

        // The animation style is written into the window attributes before show, so the dialog
        // opens with it.
        Window window = moreDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.windowAnimations = R.style.PauseDialogAnimation;
        }
        moreDialog.show();
    }

    private void setAsRingtone() {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns._ID, ringtoneSongId);
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            this.activity.getContentResolver().update(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.MediaColumns._ID + "=" + ringtoneSongId, null
            );
            Uri uri = ContentUris.withAppendedId(
                    Uri.parse("content://media/external/audio/media"), ringtoneSongId
            );
            RingtoneManager.setActualDefaultRingtoneUri(this.activity, RingtoneManager.TYPE_RINGTONE, uri);
            ToastHelper.showCustomToast(this.activity, this.activity.getString(R.string.msg_set_as_ring_tone_success));
        } catch (Throwable ignored) {
            ToastHelper.showCustomToast(this.activity, this.activity.getString(R.string.msg_cannot_set_ringtone));
        }
    }

    @Override
    public void onSetRingtone(Song song) {
        ringtoneSongId = song.getId();
        if (ringtoneSongId <= 0) {
            ToastHelper.showCustomToast(this.activity, this.activity.getString(R.string.msg_cannot_set_ringtone));
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setAsRingtone();
        } else if (Settings.System.canWrite(this.activity)) {
            setAsRingtone();
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + this.activity.getPackageName()));
            startActivityForResult(intent, REQUEST_WRITE_SETTINGS_RINGTONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS_CUT:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(this.activity)) {
                        ToastHelper.showCustomToast(this.activity, this.activity.getString(R.string.need_enable_premission));
                        return;
                    }
                    openRingtoneEditor();
                    return;
                }
                return;
            case 1994:
                if (MainActivity.mainHandler != null) {
                    MainActivity.mainHandler.sendEmptyMessage(12);
                    return;
                }
                return;
            case REQUEST_WRITE_SETTINGS_RINGTONE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(this.activity)) {
                        ToastHelper.showCustomToast(this.activity, this.activity.getString(R.string.need_enable_premission));
                        return;
                    } else {
                        setAsRingtone();
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Does nothing on this screen.
     */
    @Override
    public void onRemoveFavorite(Song song) {

    }

    /**
     * Does nothing on this screen.
     */
    @Override
    public void onRemoveFromPlaylist(Song song) {

    }

    @Override
    public void onCut(Song song) {
        pendingEditPath = song.getPath();
        openRingtoneEditor();
    }

    @Override
    public void onSongClicked() {

    }
}
