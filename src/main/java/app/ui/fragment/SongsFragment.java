/*
 * Lists every song from MediaLibrary.getAllSongs and handles the actions offered on them: sorting,
 * shuffled play, multi-selection, setting a ringtone, opening the ringtone editor, and ads.
 * SongLoadTask refills the shared songs list on each load and the adapter is redrawn afterward,
 * animated for swipe and sort reloads. currentSongPath remembers the last song marked as playing,
 * so refreshPlayingSong can repaint both the old row and the new one. On Android M and later, the
 * ringtone action first goes through the system write-settings screen, and onActivityResult
 * resumes it by checking the permission again.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.multiselect.MultiSelectionFragment;
import app.ui.adapter.SongsAdapter;
import app.util.Logger;
import app.util.MediaLibrary;
import app.util.SettingsStore;
import app.util.ThemeTinter;
import app.util.ToastHelper;

import com.nordelor.mi.music.player.R;
import com.mi.core.AdHelper;
import com.mi.ringdroid.RingdroidEditActivity;
import com.pelnotra.xiaomi.base.BaseFragment;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SongsFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        SongsAdapter.SongActionListener, PopupMenu.OnMenuItemClickListener {
    private ImageView sortButton;
    private ImageView shuffleButton;
    private View shuffleLayout;
    private ImageView selectAllButton;
    private RecyclerView songList;
    private SwipeRefreshLayout refreshLayout;

    private SongsAdapter adapter;
    private TextView emptyView;
    private List<Song> songs = new ArrayList<>();
    /**
     * Path of the song last marked as playing; empty until initViews or refreshPlayingSong sets
     * it, and compared against each row's path.
     */
    private String currentSongPath = "";
    private AdHelper adManager = null;
    /**
     * Song chosen for the ringtone editor by onCut; an empty value makes openRingtoneEditor do
     * nothing.
     */
    private String selectedSongPath = "";
    /**
     * Id of the song to make the ringtone, kept across the settings-screen round trip so
     * setAsRingtone can use it from onActivityResult.
     */
    private long ringtoneSongId = 0;

    /**
     * Request codes that route results from the write-settings screen back to the matching action
     * in onActivityResult.
     */
    private static final int REQUEST_EDIT_RINGTONE_PERMISSION = 123;
    private static final int REQUEST_SET_RINGTONE_PERMISSION = 456;

    /**
     * Builds and loads the ad once per view creation so later showAd calls have something to show;
     * showAd does nothing while adManager is still null.
     */
    private void initAds() {
        adManager = AdHelper.with(activity).setEnabled(true)
                .setAdUnitId(getString(R.string.full_admob_id))
                .setTestMode(false);
        adManager.load();
    }

    private void openRingtoneEditor(){
        if (selectedSongPath.equals("")){
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("file_name", selectedSongPath);
        // The explicit class name targets the editor activity inside this app's own package; its
        // result comes back under request code 1994.
        intent.setClassName(activity.getPackageName(), RingdroidEditActivity.class.getName());
        startActivityForResult(intent, 1994);

        // The ad is requested right after the editor launch, before any result returns.
        showAd();
    }

    private void runLayoutAnimation() {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_slide_right);

        songList.setLayoutAnimation(controller);
        adapter.notifyDataSetChanged();
        songList.scheduleLayoutAnimation();
    }

    private void bindClickListeners() {
        sortButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        shuffleLayout.setOnClickListener(this);
    }

    /**
     * Marks the song's MediaStore row as a ringtone, then makes its content URI the default phone
     * ringtone. Both steps need write access, so any Throwable, such as a security exception, ends
     * in the failure toast instead of a crash; if the first step succeeds and the second throws,
     * the row stays flagged.
     */
    private void setAsRingtone() {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns._ID, ringtoneSongId);
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            this.activity.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns._ID + "=" + ringtoneSongId, null);

            Uri ringUri = ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri("external"), ringtoneSongId);
            RingtoneManager.setActualDefaultRingtoneUri(this.activity, RingtoneManager.TYPE_RINGTONE, ringUri);

            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_set_as_ring_tone_success));
        } catch (Throwable e) {
            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_cannot_set_ringtone));
        }
    }

    private void showAd() {
        if (adManager != null) {
            adManager.show();
        }
    }

    @Override
    public void onRefresh() {
        Logger.debug("faofhjoafhja");
        SongLoadTask task = new SongLoadTask(true);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Repaints the rows of the previous and the current playing song, then records the current
     * path. For example, if A at index 3 was playing and B at index 7 now is, rows 3 and 7 are
     * notified and currentSongPath becomes B; duplicate paths are all repainted.
     */
    public void refreshPlayingSong() {
        if (SongService.currentSong == null) {
            return;
        }
        for (int i = 0; i < songs.size(); i++) {
            String path = songs.get(i).getPath();
            if ((currentSongPath.equals(path)) || (SongService.currentSong.getPath().equals(path))) {
                adapter.notifyItemChanged(i);
            }
        }
        currentSongPath = SongService.currentSong.getPath();
    }

    /**
     * Repaints only the first row matching either the recorded path or the current song, and
     * leaves currentSongPath unchanged.
     */
    public void selectPlayingItem() {
        if (SongService.currentSong == null) {
            return;
        }
        for (int i = 0; i < songs.size(); i++) {
            String path = songs.get(i).getPath();
            if ((currentSongPath.equals(path)) || (SongService.currentSong.getPath().equals(path))) {
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both permission branches read the current Settings.System.canWrite state rather than
        // resultCode; below Android M they do nothing.
        if (requestCode == REQUEST_EDIT_RINGTONE_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(this.activity)) {
                    ToastHelper.showCustomToast(activity, activity.getString(R.string.need_enable_premission));
                }else{
                    openRingtoneEditor();
                }
            }
        }else if (requestCode == 1994){
            if (MainActivity.mainHandler != null) {
                MainActivity.mainHandler.sendEmptyMessage(12);
            }
        } else if (requestCode == REQUEST_SET_RINGTONE_PERMISSION){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(this.activity)) {
                    ToastHelper.showCustomToast(activity, activity.getString(R.string.need_enable_premission));
                }else{
                    setAsRingtone();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The check-all image opens MultiSelectionFragment in the main activity's container, which
        // assumes the host is MainActivity. The sort image shows the sort popup, and the shuffle
        // layout passes the list to MediaLibrary.playShuffled. Any other id does nothing.
        int id = v.getId();
        if (id != R.id.imgCheckAllSong) {
            if (id != R.id.imgSortAllSong) {
                if (id == R.id.layoutShuffleSong) {
                    MediaLibrary.playShuffled(activity, songs);
                }
            } else if (sortButton != null) {
                showSortMenu(sortButton);
            }
        } else {
            ((MainActivity) activity).openFragment(R.id.myLayout, new MultiSelectionFragment());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_songs, container, false);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Each item stores a sort key and order in SettingsStore, then calls onRefresh for an
        // animated reload: title items store key 1, artist 2 and time 3, while the AZ items store
        // order 1 and ZA order 2. For example, sort_time_ZA stores key 3 and order 2.
        switch (menuItem.getItemId()) {
            case R.id.sort_artist_AZ:
                SettingsStore.setSongSortBy(activity, 2);
                SettingsStore.setSongSortOrder(activity, 1);
                onRefresh();
                return true;
            case R.id.sort_artist_ZA:
                SettingsStore.setSongSortBy(activity, 2);
                SettingsStore.setSongSortOrder(activity, 2);
                onRefresh();
                return true;
            case R.id.sort_time_AZ:
                SettingsStore.setSongSortBy(activity, 3);
                SettingsStore.setSongSortOrder(activity, 1);
                onRefresh();
                return true;
            case R.id.sort_time_ZA:
                SettingsStore.setSongSortBy(activity, 3);
                SettingsStore.setSongSortOrder(activity, 2);
                onRefresh();
                return true;
            case R.id.sort_title_AZ:
                SettingsStore.setSongSortBy(activity, 1);
                SettingsStore.setSongSortOrder(activity, 1);
                onRefresh();
                return true;
            case R.id.sort_title_ZA:
                SettingsStore.setSongSortBy(activity, 1);
                SettingsStore.setSongSortOrder(activity, 2);
                onRefresh();
                return true;
        }
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Bound after initViews, which assigns the buttons; in the reverse order
        // setOnClickListener would be called on null fields.
        bindClickListeners();
    }

    public void scrollToPlayingSong() {
        if (SongService.currentSong == null) {
            return;
        }
        for (int i = 0; i < songs.size(); i++) {
            String path = songs.get(i).getPath();
            if ((currentSongPath.equals(path)) || (SongService.currentSong.getPath().equals(path))) {
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Plain reload for outside callers; SongLoadTask uses refreshLayout without a null check, so
     * the view must already exist.
     */
    public void reloadSongs() {
        SongLoadTask task = new SongLoadTask(false);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Tints the shuffle icon and redraws all rows; the adapter check allows an early call, but
     * shuffleButton is set only by initViews.
     */
    public void applyTheme() {
        ThemeTinter.tintViews(activity, shuffleButton);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews(View view) {
        // Seeded with the song already playing so that the first refreshPlayingSong also repaints
        // that row.
        if (SongService.currentSong != null) {
            currentSongPath = SongService.currentSong.getPath();
        }

        initAds();
        emptyView = view.findViewById(R.id.tvNoSong);
        emptyView.setVisibility(View.GONE);
        sortButton = view.findViewById(R.id.imgSortAllSong);
        shuffleButton = view.findViewById(R.id.imgShuffleSong);
        shuffleLayout = view.findViewById(R.id.layoutShuffleSong);
        selectAllButton = view.findViewById(R.id.imgCheckAllSong);
        songList = view.findViewById(R.id.rvAllSong);
        refreshLayout = view.findViewById(R.id.swipeAllSong);
        // Built over the songs list by reference, so the task's in-place refill is what the
        // adapter displays.
        adapter = new SongsAdapter(activity, songs, 0).setSongActionListener(this);
        songList.setLayoutManager(new LinearLayoutManager(activity));
        songList.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        SongLoadTask task = new SongLoadTask(false);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        applyTheme();
    }

    private void showSortMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_sort_by, popupMenu.getMenu());

        // Force the popup menu to show item icons via its internal helper
        try {
            // Searches PopupMenu's declared fields by name and calls setForceShowIcon on the
            // helper by reflection; if the field is absent the loop just ends, and if any step
            // throws, the exception is printed and the menu still shows without icons.
            for (Field field : popupMenu.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    @Override
    public void onRemoveFavorite(Song song) {

    }

    @Override
    public void onRemoveFromPlaylist(Song song) {

    }

    @Override
    public void onSetRingtone(Song song) {
        // The id is stored before validation because setAsRingtone may run later from
        // onActivityResult; ids of zero or below are rejected with the failure toast.
        this.ringtoneSongId = song.getId();
        if (ringtoneSongId <= 0) {
            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_cannot_set_ringtone));
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this.activity)) {
                // Opens this app's write-settings page; the action resumes in onActivityResult
                // under REQUEST_SET_RINGTONE_PERMISSION.
                Intent request = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                request.setData(Uri.parse("package:" + this.activity.getPackageName()));
                startActivityForResult(request, REQUEST_SET_RINGTONE_PERMISSION);
            } else {
                setAsRingtone();
            }
        } else {
            setAsRingtone();
        }
    }

    @Override
    public void onCut(Song song) {
        selectedSongPath = song.getPath();
        openRingtoneEditor();
    }

    @Override
    public void onPlaylistChanged() {
        // Playlist changes reported by the adapter trigger an ad.
        showAd();
    }

    @Override
    public void onSongClicked() {

    }

    @SuppressLint("StaticFieldLeak")
    private class SongLoadTask extends AsyncTask<Void, Void, List<Song>>{
        private boolean refreshing;

        SongLoadTask(boolean refreshing){
            super();
            this.refreshing = refreshing;
        }

        @Override
        protected void onPreExecute() {
            refreshLayout.setRefreshing(true);
        }

        @Override
        protected List<Song> doInBackground(Void... voids) {
            return MediaLibrary.getAllSongs(activity);
        }

        @Override
        protected void onPostExecute(List<Song> loadedSongs) {
            refreshLayout.setRefreshing(false);
            // Cleared and refilled in place so the adapter and the path comparisons see the new
            // list; an empty result shows the no-song text.
            songs.clear();
            songs.addAll(loadedSongs);
            if (songs != null && songs.size() > 0){
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            if(refreshing){
                runLayoutAnimation();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
