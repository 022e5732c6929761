/*
 * Shows one artist's songs under a collapsing header whose backdrop is cropped album art, with
 * shuffle, queue and ringtone actions on them. newInstance packs the name, subtitle text and
 * artist id into arguments, and onCreate reads them back. onViewCreated builds the views, draws a
 * first backdrop and starts LoadArtistSongsTask, whose result refills the shared songs list and
 * redraws the backdrop from the first song's album. Song rows report back through the
 * SongActionListener methods: cut opens the ringtone editor, and set-ringtone may pass through the
 * system write-settings screen before it finishes in onActivityResult. The play-state methods
 * compare song paths with currentSongPath to find the rows to redraw.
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
 * Handles its own header buttons and the song rows' actions; the playlist and favorite callbacks
 * have nothing to do on this screen and are left empty.
 */
public class ArtistSongsFragment extends BaseFragment implements View.OnClickListener, SongsAdapter.SongActionListener {

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them;
     * changing one side alone leaves the fields at what getString and getLong return for a missing
     * key.
     */
    private static final String ARG_ARTIST_NAME = "SONG_OF_ARTIST_NAME";
    private static final String ARG_ARTIST_CONTENT = "SONG_OF_ARTIST_CONTENT";
    private static final String ARG_ARTIST_ID = "SONG_OF_ARTIST_ID";
    /**
     * Request codes that onActivityResult tells apart; the editor's code, 1994, is written
     * literally in openRingtoneEditor and onActivityResult instead.
     */
    private  static final int REQUEST_WRITE_SETTINGS = 123;
    private  static final int REQUEST_MANAGE_SETTINGS = 355;

    /**
     * Replaced in onCreate when arguments exist; a bundle lacking a key yields null for the two
     * strings and 0 for the id.
     */
    private String artistName = "";
    private String artistContent = "";
    private long artistId = 0;
    /**
     * The one list object handed to the adapter in initViews; loads clear and refill it in place
     * rather than assigning a new list.
     */
    private List<Song> songs = new ArrayList<>();

    private RecyclerView recyclerView;
    private SongsAdapter adapter;

    private ImageView backgroundImage;
    private ImageView hideButton;
    private ImageView moreButton;
    private Button shuffleButton;
    private TextView artistContentText;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private AppBarLayout appBar;
    /**
     * Path of the song that was playing when last checked; captured in initViews and advanced by
     * syncPlayingSong so the previously playing row can still be found and redrawn.
     */
    private String currentSongPath = "";
    /**
     * Null until initViews runs initAd, which is why destroyAd checks it first.
     */
    private AdHelper adController = null;

    /**
     * Inputs to the two ringtone flows, stored in fields because the settings round trip resumes
     * later in onActivityResult: the file path for the editor and the media-store row id for
     * setAsRingtone.
     */
    private String ringtonePath = "";
    private long ringtoneSongId = 0;

    /**
     * When no theme is returned, the button keeps the background from its layout.
     */
    private void applyTheme() {
        DisplayConfig config = PlaybackHelper.getCurrentTheme(activity);
        if(config != null){
            // The theme's getButtonBackgroundRes value is passed on as a drawable resource id for the
            // button background.
            shuffleButton.setBackgroundResource(config.getButtonBackgroundRes());
        }
    }
    
    /**
     * Builds the helper with the unit id from a string resource, test mode off, and shows it at
     * once; the helper is kept so destroyAd can release it when the user opens the editor or taps
     * a song.
     */
    private void initAd() {
        adController = AdHelper.with(activity).setEnable(true)
                .setAdUnitId(getString(R.string.full_admob_id))
                .setTestMode(false);
        adController.show();
    }

    /**
     * An empty path means no song has been chosen, so nothing opens. The intent names
     * RingdroidEditActivity in this package explicitly and passes the file under the "file_name"
     * extra; its result comes back to onActivityResult under 1994.
     */
    private void openRingtoneEditor() {
        if(ringtonePath.equals("")) return;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("file_name", ringtonePath);
        intent.setClassName(activity.getPackageName(), RingdroidEditActivity.class.getName());
        startActivityForResult(intent, 1994);
        destroyAd();
    }

    /**
     * Runs MediaLibrary.getSongsByArtist off the main thread and applies the result on it. Calls
     * can overlap on the thread pool, and each one replaces the whole list when it finishes, so
     * the last to finish decides what is shown.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadArtistSongsTask extends AsyncTask<Void, Void, List<Song>> {
        @Override
        protected List<Song> doInBackground(Void... params) {
            return MediaLibrary.getSongsByArtist(activity, artistId);
        }

        @Override
        protected void onPostExecute(List<Song> songList) {
            // Refilled in place, so the list object the adapter was built with holds the new songs
            // before the adapter is told to redraw.
            songs.clear();
            songs.addAll(songList);
            adapter.notifyDataSetChanged();
            // The header shows the art of an album of these songs, known only now.
            if (isAdded()) {
                loadBackgroundImage();
            }
        }
    }

    private void bindClickListeners() {
        hideButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
    }

    /**
     * Marks the song's media-store row as a ringtone, then makes its content URI the default
     * ringtone. Both steps need the write-settings grant on Android M and later, which
     * onSetRingtone and onActivityResult check before calling here; any Throwable from either step
     * ends in the failure toast instead of the success one.
     */
    private void setAsRingtone() {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns._ID, ringtoneSongId);
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            activity.getContentResolver().update(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    values, MediaStore.MediaColumns._ID + "=" + ringtoneSongId,
                    null);
            Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"), ringtoneSongId);
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_set_as_ring_tone_success));
        } catch (Throwable t) {
            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_cannot_set_ringtone));
        }
    }

    /**
     * Opens a title-less dialog showing the artist's art, name and text, with shuffle, play next
     * and add to queue for all loaded songs; the change-art, rename and delete rows of the shared
     * layout are hidden on this screen.
     */
    private void showMoreDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_function_folder);

        ImageView imgThumb = dialog.findViewById(R.id.imgSongFolderMore);
        // The art is neither written to the disk cache nor taken from the memory cache, so each
        // opening reads it again.
        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.ic_art_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .priority(Priority.HIGH);
        Glide.with(activity).load(MediaLibrary.getAlbumArtUri(getArtistAlbumId())).apply(options).into(imgThumb);

        TextView title = dialog.findViewById(R.id.tvTitleFolderMore);
        TextView text = dialog.findViewById(R.id.tvArtistFolderMore);
        RelativeLayout shuffle = dialog.findViewById(R.id.layoutShuffleFolderMore);
        RelativeLayout playNext = dialog.findViewById(R.id.layoutPlayNextFolderMore);
        RelativeLayout queue = dialog.findViewById(R.id.layoutQueueFolderMore);

        RelativeLayout changeAlbumArt = dialog.findViewById(R.id.layoutChangeAlbumArt);
        RelativeLayout rename = dialog.findViewById(R.id.layoutRenameFolderMore);
        RelativeLayout delete = dialog.findViewById(R.id.layoutDeleteFolderMore);

        title.setText(artistName);
        text.setText(artistContent);

        changeAlbumArt.setVisibility(View.GONE);
        rename.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);

        shuffle.setOnClickListener(v -> {
            dialog.dismiss();
            // Each action passes a fresh copy, so changes the receiver makes to its list's order
            // or size do not reach the list the adapter shows.
            ArrayList<Song> currentPlaylist = new ArrayList<>(songs);
            MediaLibrary.playShuffled(activity, currentPlaylist);
        });

        playNext.setOnClickListener(v -> {
            dialog.dismiss();
            ArrayList<Song> currentPlaylist = new ArrayList<>(songs);
            MediaLibrary.addSongsToPlayNext(activity, currentPlaylist);
        });

        queue.setOnClickListener(v -> {
            dialog.dismiss();
            ArrayList<Song> currentPlaylist = new ArrayList<>(songs);
            MediaLibrary.addSongsToQueue(activity, currentPlaylist);
        });

        //Animation
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    /**
     * Does nothing if initAd has not run yet.
     */
    private void destroyAd() {
        if(adController != null) {
            adController.destroy();
        }
    }

    @Override
    public void onCut(Song song) {
        // Stored first because openRingtoneEditor reads the field, not a parameter.
        ringtonePath = song.getPath();
        openRingtoneEditor();
    }

    @Override
    public void onSetRingtone(Song song) {
        ringtoneSongId = song.getId();
        // Ids of zero or below are rejected with the failure toast before any permission prompt.
        if(ringtoneSongId <= 0) {
            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_cannot_set_ringtone));
            return;
        }
        // Below Android M the ringtone is set directly; from M on, without the write-settings
        // grant, the user is sent to this app's page of the system write-settings screen and the
        // flow resumes in onActivityResult under REQUEST_MANAGE_SETTINGS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!android.provider.Settings.System.canWrite(activity)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                startActivityForResult(intent, REQUEST_MANAGE_SETTINGS);
            }
            else {
                setAsRingtone();
            }
        }
        else {
            setAsRingtone();
        }
    }

    /**
     * Draws the header from the artist's album art: the image is read through the content
     * resolver, center-cropped to a square and set as the app bar background, while Glide loads
     * the same URI into the smaller image view. initViews calls it while songs is still empty, and
     * the task calls it again after each load.
     */
    private void loadBackgroundImage() {
        Uri uriBmp = MediaLibrary.getAlbumArtUri(getArtistAlbumId());

        Drawable img;
        // A file that cannot be opened surfaces as an IOException from openInputStream, and
        // createFromStream returns null when the data cannot be decoded.
        try (InputStream in = activity.getContentResolver().openInputStream(uriBmp)) {
            img = Drawable.createFromStream(in, uriBmp.toString());
        } catch (IOException e) {
            img = null;
        }
        // Art that is missing or cannot be decoded is replaced by the bundled picture.
        if (img == null)
            img = getResources().getDrawable(R.drawable.default_album_art);

        // Both sources give a BitmapDrawable.
        Bitmap src = ((BitmapDrawable) img).getBitmap();
        Bitmap dest;
        // Takes the largest centered square. Landscape 400x300: x = 200 - 150 = 50, side 300.
        // Portrait 300x500: y = 250 - 150 = 100, side 300. A square image keeps both offsets at 0.
        if (src.getWidth() >= src.getHeight()) {
            dest = Bitmap.createBitmap(
                    src,
                    src.getWidth() / 2 - src.getHeight() / 2,
                    0,
                    src.getHeight(),
                    src.getHeight());
        } else {
            dest = Bitmap.createBitmap(
                    src,
                    0,
                    src.getHeight() / 2 - src.getWidth() / 2,
                    src.getWidth(),
                    src.getWidth());
        }

        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), dest);

        appBar.setBackground(bitmapDrawable);

        // Same uncached options as the dialog, so a changed album picture shows on the next load.
        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.ic_art_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .priority(Priority.HIGH);
        Glide.with(activity).load(MediaLibrary.getAlbumArtUri(getArtistAlbumId())).apply(options).into(backgroundImage);
    }

    /**
     * The artist's art is that of the album of its first song; -1, which has no art, until the
     * songs are loaded.
     */
    private long getArtistAlbumId() {
        return songs.isEmpty() ? -1 : songs.get(0).getAlbumId();
    }

    /**
     * Resumes the flows that left the screen. After the write-settings screen, canWrite is checked
     * again because the user may have refused; only a grant continues to the editor or to
     * setAsRingtone. When the editor returns, whatever its result code, an empty message 12 goes
     * to the main activity's handler if that handler exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_WRITE_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!android.provider.Settings.System.canWrite(activity)) {
                    ToastHelper.showCustomToast(activity, activity.getString(R.string.need_enable_premission));
                }
                else {
                    openRingtoneEditor();
                }
            }
        }
        else if(requestCode == 1994){
            if(MainActivity.mainHandler != null){
                MainActivity.mainHandler.sendEmptyMessage(12);
            }
        }
        else if(requestCode == REQUEST_MANAGE_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!android.provider.Settings.System.canWrite(activity)) {
                    ToastHelper.showCustomToast(activity, activity.getString(R.string.need_enable_premission));
                }
                else {
                    setAsRingtone();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgHideSongOfArtist:
                activity.onBackPressed();
                break;

            case R.id.imgMoreSongOfArtist:
                showMoreDialog();
                break;

            case R.id.btnShuffleArtists:
                // Passes a copy, as the dialog actions do.
                ArrayList<Song> currentPlaylist = new ArrayList<>(songs);
                MediaLibrary.playShuffled(activity, currentPlaylist);
                break;
        }
    }


    @Override
    public void onSongClicked() {
        // A tap on a song row releases the ad helper.
        destroyAd();
    }

    @Override
    public void onPlaylistChanged() { }

    @Override
    public void onRemoveFromPlaylist(Song song) { }

    @Override
    public void onRemoveFavorite(Song song) { }


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are read only when present; without them the defaults stand, and artistId 0 is
		// then what the task queries.
		if (getArguments() != null) {
            artistName = getArguments().getString(ARG_ARTIST_NAME);
            artistContent = getArguments().getString(ARG_ARTIST_CONTENT);
            artistId = getArguments().getLong(ARG_ARTIST_ID);
        }
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_song_of_artist, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        initViews(view);
        bindClickListeners();
	}


	/**
	 * Order matters: currentSongPath is captured before any highlight call, the adapter is built
	 * on songs before the first load fills it, and loadBackgroundImage runs before the task
	 * starts, so the header has a picture while songs load, using album id -1 at that point.
	 */
	private void initViews(View view) {
        if(SongService.currentSong != null) {
            currentSongPath = SongService.currentSong.getPath();
        }

        initAd();

	    hideButton = view.findViewById(R.id.imgHideSongOfArtist);
	    moreButton = view.findViewById(R.id.imgMoreSongOfArtist);
	    shuffleButton = view.findViewById(R.id.btnShuffleArtists);
	    artistContentText = view.findViewById(R.id.tvArtistContentSongOfArtist);
        artistContentText.setText(artistContent);
	    collapsingToolbar = view.findViewById(R.id.collapsingArtist);
	    collapsingToolbar.setTitle(artistName);
	    toolbar = view.findViewById(R.id.toolbarArtist);
	    toolbar.setTitle(artistName);
	    appBar = view.findViewById(R.id.appBarArtist);
	    backgroundImage = view.findViewById(R.id.imgSongSmallArtist);
	    recyclerView = view.findViewById(R.id.rvSongOfArtist);
        adapter = new SongsAdapter(activity, songs, 9)
                .setSongActionListener(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

		loadBackgroundImage();
        new LoadArtistSongsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        applyTheme();
    }

	/**
	 * reloadSongs, loadSongs and refreshSongs each start another LoadArtistSongsTask; none of them
	 * cancels an earlier one.
	 */
	public void reloadSongs() {
        new LoadArtistSongsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores the inputs as arguments, where onCreate reads them back, rather than in fields.
     */
    public static ArtistSongsFragment newInstance(String artistName, String artistContent, long artistId) {
        ArtistSongsFragment fragment = new ArtistSongsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ARTIST_NAME, artistName);
        args.putString(ARG_ARTIST_CONTENT, artistContent);
        args.putLong(ARG_ARTIST_ID, artistId);
        fragment.setArguments(args);
        return fragment;
    }

    public void loadSongs() {
        new LoadArtistSongsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	/**
	 * Redraws the first row whose path matches either the remembered path or the current song's
	 * path, then stops; without a current song nothing happens. highlightPlayingSong below does
	 * exactly the same.
	 */
	public void scrollToPlayingSong() {
        if(SongService.currentSong == null) return;
        for (int i = 0; i < songs.size(); i++) {
            String songPath = songs.get(i).getPath();
            if (currentSongPath.equals(songPath) || SongService.currentSong.getPath().equals(songPath)) {
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    public void highlightPlayingSong() {
        if(SongService.currentSong == null) return;
        for (int i = 0; i < songs.size(); i++) {
            String songPath = songs.get(i).getPath();
            if (currentSongPath.equals(songPath) || SongService.currentSong.getPath().equals(songPath)) {
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

	/**
	 * Unlike the two methods above, redraws every matching row, so both the row that was playing
	 * and the one now playing refresh, and then records the new path. Example: A was playing at
	 * row 2 and B now plays at row 5; rows 2 and 5 are redrawn and currentSongPath becomes B's
	 * path.
	 */
	public void syncPlayingSong() {
        if(SongService.currentSong == null) return;
        for (int i = 0; i < songs.size(); i++) {
            String songPath = songs.get(i).getPath();
            if (currentSongPath.equals(songPath) || SongService.currentSong.getPath().equals(songPath)) {
                adapter.notifyItemChanged(i);
            }
        }
        currentSongPath = SongService.currentSong.getPath();
    }

    public void refreshSongs() {
        new LoadArtistSongsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
