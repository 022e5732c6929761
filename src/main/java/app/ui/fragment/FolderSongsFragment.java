/*
 * Lists the songs of one folder with pull-to-refresh, an empty-state label, shuffle and per-song
 * ringtone actions. newInstance stores the folder object directly in a field, onCreate seeds the
 * songs list from it, and initViews builds the adapter on that list. LoadFolderSongsTask later
 * re-reads the folder by path off the main thread and refills the same list, animating the rows
 * when the load came from a swipe. Ringtone editing and setting go from the row callbacks through
 * an optional permission screen to onActivityResult, and the play-state methods redraw rows by
 * comparing song paths with currentSongPath.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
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

import com.nordelor.mi.music.player.R;
import com.mi.core.AdHelper;
import com.mi.ringdroid.RingdroidEditActivity;
import com.pelnotra.xiaomi.base.BaseFragment;
import com.pelnotra.xiaomi.bean.DisplayConfig;
import com.pelnotra.xiaomi.bean.Folder;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class FolderSongsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, SongsAdapter.SongActionListener {

    /**
     * Request codes matched in onActivityResult; the editor's code 1994 is written literally
     * instead.
     */
    private  static final int REQUEST_WRITE_SETTINGS = 123;
    private  static final int REQUEST_MANAGE_SETTINGS = 678;

    private TextView titleText;
    private Button shuffleButton;
    private ImageView hideButton;
    /**
     * Set only by newInstance and not kept in arguments, so an instance created another way has it
     * null: onCreate then copies no songs and the title keeps its layout text. The task also
     * overwrites it with the folder it re-reads.
     */
    private Folder folder;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private SongsAdapter adapter;
    /**
     * The list given to the adapter; every load clears and refills this same object.
     */
    private List<Song> songs = new ArrayList<>();
    private TextView emptyText;
    /**
     * Last known playing path, captured in initViews and advanced by syncPlayingSong.
     */
    private String currentSongPath = "";
    private AdHelper adController = null;
    /**
     * Ringtone inputs kept in fields because the permission round trip resumes in
     * onActivityResult.
     */
    private String ringtonePath = "";
    private long ringtoneSongId = 0;

    /**
     * Shows the helper as soon as the views are built; destroyAd releases it on leaving for the
     * editor or tapping a song.
     */
    private void initAd() {
        adController = AdHelper.with(activity).setEnable(true)
                .setAdUnitId(getString(R.string.full_admob_id))
                .setTestMode(false);
        adController.show();
    }

    /**
     * An empty path opens nothing; otherwise the editor activity in this package gets the file
     * under "file_name" and reports back under 1994.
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

    @SuppressLint("StaticFieldLeak")
    private class LoadFolderSongsTask extends AsyncTask<Void, Void, List<Song>> {

        private boolean isRefresh;

        private LoadFolderSongsTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute() {
            swipeRefresh.setRefreshing(true);
        }

        @Override
        protected List<Song> doInBackground(Void... params) {
            // The folder is looked up again by its path through MediaLibrary.getFolder and the
            // field takes whatever comes back; if that is null, this load and every later one
            // yield an empty list.
            if (folder != null) {
                folder = MediaLibrary.getFolder(activity, folder.getPath());
            }
            if(folder != null) {
                return folder.getSongs();
            }
            return new ArrayList<>();
        }

        @Override
        protected void onPostExecute(List<Song> songList) {
            swipeRefresh.setRefreshing(false);
            songs.clear();
            songs.addAll(songList);
            // The label shows only when the refilled list is empty.
            if (songs != null && songs.size() > 0) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }

            if (isRefresh) {
                playLayoutAnimation();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void playLayoutAnimation() {
        // The animation is attached before notifyDataSetChanged and scheduled after it, so the
        // newly bound rows slide in on the next layout pass.
        LayoutAnimationController animController = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_slide_right);
        recyclerView.setLayoutAnimation(animController);
        adapter.notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    private void bindFolderListeners() {
        // Without a folder the title keeps the text from its layout.
        if (folder != null) {
            titleText.setText(folder.getName());
        }

        swipeRefresh.setOnRefreshListener(this);
        hideButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
    }

    /**
     * Marks the media-store row as a ringtone, then sets its content URI as the default ringtone;
     * any Throwable from either step gives the failure toast.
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

    private void destroyAd() {
        if(adController != null) {
            adController.destroy();
        }
    }

    @Override
    public void onCut(Song song) {
        ringtonePath = song.getPath();
        openRingtoneEditor();
    }

    @Override
    public void onSetRingtone(Song song) {
        ringtoneSongId = song.getId();
        // Ids of zero or below get the failure toast at once. From Android M on, a missing
        // write-settings grant sends the user to this app's page of the system settings screen,
        // and onActivityResult continues after the grant.
        if(ringtoneSongId <= 0) {
            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_cannot_set_ringtone));
            return;
        }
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

    private void applyTheme() {
        DisplayConfig config = PlaybackHelper.getCurrentTheme(activity);
        if(config != null){
            shuffleButton.setBackgroundResource(config.getButtonBackgroundRes());
        }
    }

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
            case R.id.imgHideSongOfFolder:
                activity.onBackPressed();
                break;

            case R.id.btnShuffleSongOfFolder:
                // Passes the displayed list object itself, not a copy.
                MediaLibrary.playShuffled(activity, songs);
                break;
        }
    }

    @Override
    public void onSongClicked() {
        destroyAd();
    }

    @Override
    public void onPlaylistChanged() { }

    @Override
    public void onRemoveFromPlaylist(Song song) { }

    @Override
    public void onRemoveFavorite(Song song) { }

    @Override
    public void onRefresh() {
        new LoadFolderSongsTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Seeds the list from the folder given to newInstance, so the rows and the empty label
		// have data before any load runs.
		if (folder != null) {
            songs.clear();
            songs.addAll(folder.getSongs());
        }
	}
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_song_of_folder, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        initViews(view);
        bindFolderListeners();
	}

	/**
	 * Starts no load: the rows show what onCreate copied until loadSongs or a swipe refresh runs,
	 * and the empty label is set here from that seeded list.
	 */
	private void initViews(View view) {
        initAd();

        if(SongService.currentSong != null) {
            currentSongPath = SongService.currentSong.getPath();
        }
        emptyText = view.findViewById(R.id.tvNoSong);
        if(songs.size() > 0) {
            emptyText.setVisibility(View.GONE);
        }
        else {
            emptyText.setVisibility(View.VISIBLE);
        }
		hideButton = view.findViewById(R.id.imgHideSongOfFolder);
		titleText = view.findViewById(R.id.tvTitleSongOfFolder);
		shuffleButton = view.findViewById(R.id.btnShuffleSongOfFolder);
        swipeRefresh = view.findViewById(R.id.swipeSongOfFolders);
        recyclerView = view.findViewById(R.id.rvSongOfFolders);
        adapter = new SongsAdapter(activity, songs, 11)
                .setSongActionListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        applyTheme();
    }

	/**
	 * Reload without the slide-in animation.
	 */
	public void loadSongs() {
        new LoadFolderSongsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static FolderSongsFragment newInstance(Folder folder) {
        FolderSongsFragment fragment = new FolderSongsFragment();
        fragment.folder = folder;
        return fragment;
    }

	/**
	 * Redraws the first row matching the remembered or the current song's path and stops;
	 * highlightPlayingSong below does the same, and both return at once without a current song.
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
	 * Redraws every matching row, both the one that was playing and the one now playing, then
	 * records the current path for the next comparison.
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
}
