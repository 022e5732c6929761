/*
 * Shows every song on the device in a two-list picker: the left list holds songs not yet picked
 * and the right list holds the picked ones, and tapping a row moves it across. The bottom buttons
 * act on the picked songs: queue them to play next, add them to an existing or new playlist, or
 * delete their files after a confirm dialog. Deletion runs in a background task that removes the
 * files, then drops the deleted songs from favorites, recents, playlists and the play queue, and
 * sends change messages to the main screen and the edge panel. When an action completes, the
 * screen is left through the activity's back press.
 */
package app.multiselect;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.playback.PlaybackHelper;
import app.database.PlaylistDao;
import app.ui.adapter.SongListAdapter;
import app.util.AppUtils;
import app.util.KeyboardUtils;
import app.util.MediaLibrary;
import app.util.ToastHelper;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.base.BaseFragment;
import com.pelnotra.xiaomi.bean.CountedItem;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.service.EdgeScreenService;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;
import com.yalantis.multiselection.lib.MultiSelect;
import com.yalantis.multiselection.lib.MultiSelectBuilder;
import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiSelectionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Built in initViews, and every click handler reads the picked songs from it, so it must exist
     * before any button or row can be tapped.
     */
    private MultiSelect<Song> selection;
    /**
     * Filled from the media library in initViews before the left adapter is seeded; the delete
     * task has its own list field with the same name, which hides this one inside the task.
     */
    private List<Song> songs = new ArrayList<>();
    private ImageView hideButton, addPlayNextButton, addPlaylistButton, deletePlayNextButton;

    /**
     * Opened in initViews and closed only when a delete task finishes; addToPlaylist opens its own
     * short-lived instance instead of using this one.
     */
    private PlaylistDao playlistManager;
    private ProgressDialog progressDialog;

    @Override
    public void onClick(View v) {
        // Read before the switch, so even the hide button fetches the selection; for the three
        // action buttons a null or empty result shows a toast instead of acting.
        List<Song> selectedSongs = selection.getSelectedItems();
        switch (v.getId()) {
            case R.id.imgHideMulti:
                activity.onBackPressed();
                break;
            case R.id.imgAddPlayNextMulti:
                if (selectedSongs != null && selectedSongs.size() > 0) {
                    // Queueing leaves the screen at once, while the playlist and delete buttons go
                    // through dialogs first and leave only when those complete.
                    MediaLibrary.addSongsToQueue(activity, selectedSongs);
                    activity.onBackPressed();
                } else {
                    ToastHelper.showCustomToast(activity, activity.getString(R.string.no_song_selected));
                }
                break;
            case R.id.imgAddPlaylistMulti:
                if (selectedSongs != null && selectedSongs.size() > 0) {
                    showPlaylistDialog(selectedSongs);
                } else {
                    ToastHelper.showCustomToast(activity, activity.getString(R.string.no_song_selected));
                }
                break;
            case R.id.imgDeletePlayNextMulti:
                if (selectedSongs != null && selectedSongs.size() > 0) {
                    showDeleteDialog(selectedSongs);
                } else {
                    ToastHelper.showCustomToast(activity, activity.getString(R.string.no_song_selected));
                }
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_selection, container, false);
    }

    private void bindClickListeners() {
        hideButton.setOnClickListener(this);
        addPlayNextButton.setOnClickListener(this);
        addPlaylistButton.setOnClickListener(this);
        deletePlayNextButton.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because it looks up the four buttons that bindClickListeners
        // then attaches to; in the other order the button fields would still be null.
        initViews(view);
        bindClickListeners();
    }

    private void initViews(View rootView) {
        // Loaded before setupSelection, which copies this list into the left adapter; loading it
        // later would leave the picker empty.
        songs = MediaLibrary.getAllSongs(activity);

        hideButton = rootView.findViewById(R.id.imgHideMulti);
        addPlayNextButton = rootView.findViewById(R.id.imgAddPlayNextMulti);
        addPlaylistButton = rootView.findViewById(R.id.imgAddPlaylistMulti);
        deletePlayNextButton = rootView.findViewById(R.id.imgDeletePlayNextMulti);

        // The dialog is created here but shown only while a delete task runs.
        createProgressDialog();
        playlistManager = new PlaylistDao(activity);
        playlistManager.open();

        MultiSelectBuilder<Song> builder = new MultiSelectBuilder<>(Song.class)
                .withContext(activity)
                .mountOn(rootView.findViewById(R.id.mount_point))
                .withSidebarWidth(62);
        // The adapters must be attached before build(), and the decoration needs the recyclers
        // that build() creates, so these three steps keep this order.
        setupSelection(builder);
        selection = builder.build();
        setupRecyclerDecoration();
    }

    private void setupRecyclerDecoration() {
        int bottomSpacing = getResources().getDimensionPixelSize(R.dimen.multiselect_bottom_spacing);
        SpacingDecoration decoration = new SpacingDecoration(bottomSpacing);

        // One decoration instance is shared by both lists, so picked and unpicked rows get the
        // same bottom gap.
        selection.getRecyclerLeft().addItemDecoration(decoration);
        selection.getRecyclerRight().addItemDecoration(decoration);
    }

    private void setupSelection(MultiSelectBuilder<Song> builder) {
        // Both click callbacks refer to the selection field, which is only assigned after build()
        // in initViews; this holds because rows can only be tapped after the view has been set up.
        BaseLeftAdapter<Song, SongViewHolder> selectable = new SelectableSongAdapter(new PositionListener() {
            @Override
            public void onItemClick(int itemPosition) {
                // The left list holds unselected songs; clicking one selects it.
                selection.select(itemPosition);
            }
        }, activity);

        BaseRightAdapter<Song, SongViewHolder> selected = new SelectedSongAdapter(new PositionListener() {
            @Override
            public void onItemClick(int itemPosition) {
                // The right list holds selected songs; clicking one deselects it.
                selection.deselect(itemPosition);
            }
        }, activity);

        // Only the left adapter is seeded and the right one starts empty, so every song begins
        // unpicked.
        selectable.addAll(songs);
        builder.withLeftAdapter(selectable).withRightAdapter(selected);
    }

    private void createProgressDialog() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(R.string.please_wait);
        // Not cancelable, so the back key cannot hide it while files are being deleted.
        progressDialog.setCancelable(false);
    }

    /**
     * Lists the existing playlists; tapping one closes this dialog and adds the songs, while the
     * create row swaps this dialog for the name-entry dialog, carrying the same songs along.
     */
    private void showPlaylistDialog(final List<Song> selectedSongList) {
        final Dialog playlistDialog = new Dialog(activity);
        playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playlistDialog.setContentView(R.layout.dialog_list_playlist);
        View viewCreatePlaylist = playlistDialog.findViewById(R.id.layoutCreatePlaylistDialog);
        RecyclerView recyclerView = playlistDialog.findViewById(R.id.rvListPlaylistDialog);

        List<CountedItem> listPlaylist = MediaLibrary.getPlaylists(activity);

        SongListAdapter playlistAdapter = new SongListAdapter(activity, listPlaylist, -123);
        playlistAdapter.setListener(new SongListAdapter.PlaylistActionListener() {
            @Override
            public void onPlaylistClick(CountedItem playlist) {
                playlistDialog.dismiss();
                addToPlaylist(selectedSongList, playlist);
            }

            @Override
            public void onPlaylistsChanged() {

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(playlistAdapter);

        viewCreatePlaylist.setOnClickListener(v -> {
            playlistDialog.dismiss();
            showCreatePlaylistDialog(selectedSongList);
        });

        // The animation style is written into the window's attribute object before show(); if the
        // dialog has no window this step is skipped.
        Window window = playlistDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.PauseDialogAnimation;
        }

        playlistDialog.show();
    }

    private void showCreatePlaylistDialog(final List<Song> selectedSongList) {
        final Dialog createPlaylistDialog = new Dialog(activity);
        createPlaylistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        createPlaylistDialog.setContentView(R.layout.dialog_create_playlist);
        EditText edtPlaylistName = createPlaylistDialog.findViewById(R.id.edtPlaylist);
        // The AppUtils filter limits what can be typed; the name is still trimmed and
        // length-checked when OK is pressed.
        edtPlaylistName.setFilters(new InputFilter[]{AppUtils.FILENAME_FILTER});
        TextView tvOk = createPlaylistDialog.findViewById(R.id.tvPlaylistOk);
        TextView tvCancel = createPlaylistDialog.findViewById(R.id.tvPlaylistCancel);

        tvCancel.setOnClickListener(v -> createPlaylistDialog.dismiss());

        tvOk.setOnClickListener(v -> {
            // The trimmed name must be non-empty and at most 100 characters; for example "  Mix  "
            // becomes "Mix", 3 characters, and passes both checks.
            String playlistName = edtPlaylistName.getText().toString().trim();
            if (edtPlaylistName.getText() != null && !playlistName.isEmpty()) {
                if (playlistName.length() > 100) {
                    ToastHelper.showCustomToast(activity, activity.getString(R.string.file_name_too_long));
                } else {
                    String createPlaylistResult = MediaLibrary.createPlaylist(activity, playlistName);
                    // createPlaylist reports by string: an existing name keeps the dialog open so
                    // the name can be changed, an error closes it with a toast, and any other
                    // result counts as success.
                    switch (createPlaylistResult) {
                        case "PLAYLIST_EXISTS":
                            ToastHelper.showCustomToast(activity, activity.getString(R.string.playlist_exits));
                            break;
                        case "PLAYLIST_CREATE_ERROR":
                            createPlaylistDialog.dismiss();
                            ToastHelper.showCustomToast(activity, activity.getString(R.string.error));
                            break;
                        default:
                            createPlaylistDialog.dismiss();
                            KeyboardUtils.hideKeyboard(activity, edtPlaylistName);
                            // addToPlaylist reads only the name of this item, so the count of 0
                            // has no effect here.
                            addToPlaylist(selectedSongList, new CountedItem(playlistName, 0));
                            break;
                    }
                }
            } else {
                ToastHelper.showCustomToast(activity, activity.getString(R.string.name_cannot_blank));
            }
        });

        Window window = createPlaylistDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.PauseDialogAnimation;
        }

        createPlaylistDialog.show();
    }

    /**
     * Opens its own PlaylistDao around the single write and closes it, leaving the fragment's
     * field instance open for a later delete.
     */
    private void addToPlaylist(List<Song> songList, CountedItem item) {
        PlaylistDao playlistManager = new PlaylistDao(activity);
        playlistManager.open();
        playlistManager.addSongs(activity, songList, item.getName());
        playlistManager.close();
        activity.onBackPressed();
    }

    private void showDeleteDialog(final List<Song> selectedSongs) {
        Dialog deleteDialog = new Dialog(activity);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.dialog_delete_question);
        TextView tvCancel = deleteDialog.findViewById(R.id.deleteCancel);
        TextView tvQuestion = deleteDialog.findViewById(R.id.tvDeleteQuestion);
        // The shared delete layout gets its question text set here, since the same dialog layout
        // is used for other questions.
        tvQuestion.setText(activity.getString(R.string.delete_list_song_question));
        tvCancel.setOnClickListener(v -> {
            deleteDialog.dismiss();
        });
        TextView tvOk = deleteDialog.findViewById(R.id.deleteOK);
        tvOk.setOnClickListener(v -> {
            deleteDialog.dismiss();
            // A one-song selection that is the playing song is refused up front with a toast; a
            // larger selection goes ahead and the task keeps the playing file.
            if (selectedSongs.size() == 1 && SongService.currentSong != null && SongService.currentSong.getPath().equals(selectedSongs.get(0).getPath())) {
                ToastHelper.showCustomToast(activity, activity.getString(R.string.cannot_delete_current_song));
            } else {
                new DeleteSongsTask(selectedSongs).execute();
            }
        });

        Window window = deleteDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.PauseDialogAnimation;
        }

        deleteDialog.show();
    }

    private void showProgress() {
        // Both guards make repeated calls no-ops: show only when not showing, dismiss only when
        // showing.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Runs the delete off the main thread: onPreExecute shows the progress dialog, doInBackground
     * deletes files and cleans the stored lists, and onPostExecute hides the dialog, closes the
     * fragment's DAO, sends the refresh messages and leaves the screen.
     */
    @SuppressLint("StaticFieldLeak")
    private class DeleteSongsTask extends AsyncTask<Void, Void, Void> {

        /**
         * The list handed over from the delete dialog; doInBackground removes from it every song
         * whose file was kept, so from then on it holds only deleted songs.
         */
        private List<Song> songs;

        DeleteSongsTask(List<Song> songs) {
            this.songs = songs;
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<Song> kept = new ArrayList<>();
            for (int i = 0; i < this.songs.size(); i++) {
                Song song = this.songs.get(i);
                // The currently playing file is never deleted, even when it is selected. It and any
                // file that cannot be deleted stay in favorites, recents, playlists and the queue.
                if (SongService.currentSong == null || !SongService.currentSong.getPath().equals(song.getPath())) {
                    File file = new File(song.getPath());
                    if (!file.delete())
                        kept.add(song);
                } else {
                    kept.add(song);
                }
            }
            // For example, picking A, B and C while B is playing and C's file fails to delete
            // leaves only A, and only A is then cleared from the stored lists.
            this.songs.removeAll(kept);

            // remove from favorites
            MediaLibrary.removeFavorites(activity, songs);

            // remove from recent played list
            MediaLibrary.removeRecentSongs(activity, songs);

            // remove from playlist
            playlistManager.deleteSongs(songs);

            // remove from queue
            List<Song> playingSongs = PlaybackHelper.getPlaylist(activity);
            // The queue is rebuilt in its old order: the playing song is always kept and any other
            // entry whose path matches a deleted song is dropped. For example, queue A, B, C with
            // B playing and A deleted becomes B, C.
            if (playingSongs != null && playingSongs.size() > 0) {
                List<Song> newQueue = new ArrayList<>();
                for (int i = 0; i < playingSongs.size(); i++) {
                    if (SongService.currentSong == null || !SongService.currentSong.getPath().equals(playingSongs.get(i).getPath())) {
                        boolean canAdd = true;
                        // Linear scan of the deleted songs for each queue entry, so the work grows
                        // with queue length times the number of deleted songs.
                        for (int j = 0; j < songs.size(); j++) {
                            if (songs.get(j).getPath().equals(playingSongs.get(i).getPath())) {
                                canAdd = false;
                                break;
                            }
                        }
                        if (canAdd) {
                            newQueue.add(playingSongs.get(i));
                        }
                    }else{
                        newQueue.add(playingSongs.get(i));
                    }
                }
                PlaybackHelper.saveSongList(activity, newQueue);

                // Shuffling is requested only after the shortened queue is saved, and only when
                // shuffle mode is on.
                if (PlaybackHelper.isShuffle(activity)) {
                    PlaybackHelper.shuffleQueue(activity);
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissProgress();
            // Closes the DAO opened in initViews, after its last use by deleteSongs in the
            // background step.
            if (playlistManager != null) {
                playlistManager.close();
            }
            // Each static handler is checked for null because its owner may not be running; the
            // message ids come from those owners.
            if (MainActivity.mainHandler != null) {
                MainActivity.mainHandler.sendEmptyMessage(13);
            }
            if (EdgeScreenService.messageHandler != null) {
                EdgeScreenService.messageHandler.sendEmptyMessage(EdgeScreenService.MSG_SONG_LIST_CHANGED);
            }
            // Leaves the picker once cleanup is done, as the other completed actions do.
            activity.onBackPressed();
        }
    }
}
