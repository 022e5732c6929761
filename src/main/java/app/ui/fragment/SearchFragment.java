/*
 * Lists the device's songs, filters them by title as the user types, and offers per-song actions
 * to set a ringtone or open a ringtone editor. onViewCreated finds the views, builds the adapter
 * and starts LoadSongsTask on the thread pool. Its result replaces songs, and filterSongs then
 * rebuilds filteredSongs from query and hands it to the adapter. Playback sync and highlight calls
 * re-filter first, then notify only the rows whose path matches the previous or current playing
 * song. Setting a ringtone needs the write-settings permission on API 23 and later, so that flow
 * may pass through the system settings screen and resume in onActivityResult.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.jetbrains.annotations.NotNull;

public class SearchFragment extends BaseFragment implements SongsAdapter.SongActionListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {


    /**
     * Full unfiltered library. The adapter is built with this list, but filterSongs later gives it
     * filteredSongs instead.
     */
    private List<Song> songs = new ArrayList<>();
    private SongsAdapter adapter;
    private TextView emptyView;
    private EditText searchInput;
    private ImageView cancelButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;


    private ImageView hideButton;
    /**
     * Last search text, kept so reloads, song clicks and playback syncs reapply the same filter.
     * An empty query matches every title, because any string contains "".
     */
    private String query = "";
    private AdHelper adHelper = null;

    private static final int REQUEST_EDIT_RINGTONE_PERMISSION = 371;
    /**
     * Request code sent with the write-settings screen in onSetRingtone and matched in
     * onActivityResult to retry setAsRingtone.
     */
    private static final int REQUEST_SET_RINGTONE_PERMISSION = 642;
    /**
     * Rows currently shown, in the same order as songs. Indexes into this list are the positions
     * passed to notifyItemChanged.
     */
    private List<Song> filteredSongs = new ArrayList<>();
    /**
     * Set by onCut. openRingtoneEditor does nothing while it is still empty.
     */
    private String pendingFilePath = "";
    /**
     * Media-store id chosen in onSetRingtone. It is kept across the permission round trip so
     * setAsRingtone can still use it when onActivityResult calls it.
     */
    private long selectedSongId = 0;
    /**
     * Path of the song that was playing at the last sync. syncPlayingSong uses it to find the row
     * that must lose its highlight.
     */
    private String currentSongPath = "";

    private void initAd() {
        // The interstitial is loaded here but never shown automatically. showAd shows it at
        // chosen moments.
        adHelper = AdHelper.with(activity).setEnabled(true).setAdUnitId(getString(R.string.full_admob_id)).setAutoShow(false);
        adHelper.load();
    }

    /**
     * Starts this app's editor activity with the pending path as the "file_name" extra. Request
     * code 1994 lets onActivityResult post message 12 to the main handler when the editor returns,
     * and the ad is shown right after the launch.
     */
    private void openRingtoneEditor() {
        if (pendingFilePath.equals("")) return;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("file_name", pendingFilePath);
        intent.setClassName(activity.getPackageName(), RingdroidEditActivity.class.getName());
        startActivityForResult(intent, 1994);
        showAd();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setListeners() {
        refreshLayout.setOnRefreshListener(this);
        hideButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Every edit re-filters at once, so no key press is needed. The search action below only
        // filters again and closes the keyboard.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                query = editable.toString();
                filterSongs(query);
            }
        });
        searchInput.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                filterSongs("" + searchInput.getText().toString());
                hideKeyboard();
                return true;
            }
            return false;
        });
        // Touching the list hides the keyboard. Returning false leaves the touch to the
        // RecyclerView, so scrolling and row clicks still work.
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            hideKeyboard();
            return false;
        });
    }

    /**
     * Flags the song as a ringtone in MediaStore by its id, then makes its content URI the system
     * default ringtone. Any Throwable from either step ends in the failure toast instead of the
     * success toast.
     */
    private void setAsRingtone() {
        try {
            ContentValues contentValue = new ContentValues();
            contentValue.put(MediaStore.MediaColumns._ID, selectedSongId);
            contentValue.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            activity.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValue, MediaStore.MediaColumns._ID + "=" + selectedSongId, null);
            Uri newUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"), selectedSongId);
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, newUri);
            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_set_as_ring_tone_success));
        } catch (Throwable th) {
            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_cannot_set_ringtone));
        }
    }

    private void showAd() {
        if (adHelper != null) {
            adHelper.show();
        }
    }

    @Override
    public void onSongClicked() {
        hideKeyboard();
        filterSongs(query);
        if (MainActivity.mainHandler != null) {
            MainActivity.mainHandler.sendEmptyMessage(11);
        }
    }

    @Override
    public void onPlaylistChanged() {
        showAd();
    }

    @Override
    public void onRefresh() {

        // Pull-to-refresh reloads the whole library in the background. LoadSongsTask stops the
        // spinner when it finishes.
        new LoadSongsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRemoveFromPlaylist(Song song) {

    }

    @Override
    public void onRemoveFavorite(Song song) {

    }

    @Override
    public void onSetRingtone(Song song) {
        selectedSongId = song.getId();
        if (selectedSongId <= 0) {
            ToastHelper.showCustomToast(activity, activity.getString(R.string.msg_cannot_set_ringtone));
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(activity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                startActivityForResult(intent, REQUEST_SET_RINGTONE_PERMISSION);
            } else {
                setAsRingtone();
            }
        } else {
            setAsRingtone();
        }
    }

    @Override
    public void onCut(Song song) {
        pendingFilePath = song.getPath();
        openRingtoneEditor();
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadSongsTask extends AsyncTask<Void, Void, List<Song>> {

        @Override
        protected List<Song> doInBackground(Void... voids) {
            return MediaLibrary.getAllSongs(activity);
        }

        @Override
        protected void onPreExecute() {
            refreshLayout.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(List<Song> loadedSongs) {
            refreshLayout.setRefreshing(false);
            // The list is refilled in place because the adapter was constructed with this same
            // list object.
            songs.clear();
            songs.addAll(loadedSongs);
            if (songs == null || songs.size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

            // filterSongs then recomputes the empty view from the filtered rows and passes them to
            // the adapter, so a reload keeps the active query applied.
            adapter.notifyDataSetChanged();
            filterSongs(query);
        }
    }

    /**
     * Uses searchInput's window token, so the view must exist. clearFocus keeps the field from
     * holding focus after the keyboard closes.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
        searchInput.clearFocus();
    }

    /**
     * Re-filters, then notifies every visible row whose path equals the old or the new playing
     * path, so one loses its highlight and the other gains it. Example: rows A, B, C with old path
     * B and current path C notify positions 1 and 2. The current path is then saved for the next
     * call. If nothing is playing, it stops after the re-filter and leaves currentSongPath
     * unchanged.
     */
    public void syncPlayingSong() {
        filterSongs(query);
        if (SongService.currentSong == null) return;
        // Refresh the rows of the previously and the currently playing song
        for (int i = 0; i < filteredSongs.size(); i++) {
            String path = filteredSongs.get(i).getPath();
            if (currentSongPath.equals(path) || SongService.currentSong.getPath().equals(path)) {
                adapter.notifyItemChanged(i);
            }
        }
        currentSongPath = SongService.currentSong.getPath();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_RINGTONE_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(activity)) {
                    ToastHelper.showCustomToast(activity, activity.getString(R.string.need_enable_premission));
                } else {
                    openRingtoneEditor();
                }
            }
        } else if (requestCode == 1994) {
            if (MainActivity.mainHandler != null) {
                MainActivity.mainHandler.sendEmptyMessage(12);
            }
        } else {
            if (requestCode == REQUEST_SET_RINGTONE_PERMISSION) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(activity)) {
                        ToastHelper.showCustomToast(activity, activity.getString(R.string.need_enable_premission));
                    } else {
                        setAsRingtone();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The cancel icon clears non-empty text, which runs afterTextChanged and so shows all
        // songs again. The hide icon closes the keyboard before navigating back.
        switch (view.getId()) {
            case R.id.imgCancelSearch:
                if (!searchInput.getText().toString().equals("")) {
                    searchInput.setText("");
                }
                break;
            case R.id.imgHideSearch:
                hideKeyboard();
                activity.onBackPressed();
                break;
        }
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onStop() {
        // The keyboard is hidden before the fragment stops, so it does not stay open over the next
        // screen.
        hideKeyboard();
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because setListeners attaches to the views it finds.
        initViews(view);
        setListeners();
    }


    /**
     * Re-filters, then notifies only the first row matching the old or current path and stops
     * there. SongService.currentSong must be non-null, because its path is read without a check.
     */
    public void highlightPlayingSong() {
        filterSongs(query);
        for (int i = 0; i < filteredSongs.size(); i++) {
            String path = filteredSongs.get(i).getPath();
            if (currentSongPath.equals(path) || SongService.currentSong.getPath().equals(path)) {
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Runs the same steps as highlightPlayingSong, with the same need for a non-null
     * SongService.currentSong.
     */
    public void highlightPlayingSongFirst() {
        filterSongs(query);
        for (int i = 0; i < filteredSongs.size(); i++) {
            String path = filteredSongs.get(i).getPath();
            if (currentSongPath.equals(path) || SongService.currentSong.getPath().equals(path)) {
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    public void startSongLoad() {

        // Same background reload as pull-to-refresh, started from outside the fragment.
        new LoadSongsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initViews(View view) {
        // The current playing path is recorded first, so the first syncPlayingSong can clear the
        // right row. The adapter is attached before the load starts, so onPostExecute has an
        // adapter to notify.
        initAd();
        Song currentSong = SongService.currentSong;
        if (currentSong != null) {
            currentSongPath = currentSong.getPath();
        }
        hideButton = view.findViewById(R.id.imgHideSearch);
        cancelButton = view.findViewById(R.id.imgCancelSearch);
        emptyView = view.findViewById(R.id.tvNoSong);
        searchInput = view.findViewById(R.id.edtSearch);
        refreshLayout = view.findViewById(R.id.swipeSearch);
        recyclerView = view.findViewById(R.id.rvSearch);
        adapter = new SongsAdapter(activity, songs, 14).setSongActionListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        new LoadSongsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Case-insensitive substring match on the title that keeps library order. Example: keyword
     * "lo" keeps "Hello" and "LOVE" but drops "Blue". The empty view shows whenever no row
     * matches, even when the library itself has songs.
     */
    private void filterSongs(String keyword) {
        filteredSongs.clear();
        for (Song song : songs) {
            if (song.getTitle().toLowerCase().contains(keyword.toLowerCase())) {
                filteredSongs.add(song);
            }
        }
        if (filteredSongs.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.updateSongs(filteredSongs);
    }
}
