/*
 * Lists the user's playlists and lets the user create new ones. PlaylistLoadTask loads the list
 * off the main thread and refills the shared playlists list. It then updates the count and
 * empty-state views and tells the adapter to redraw, with a slide-in animation when the load came
 * from a swipe refresh. The create dialog checks the name, asks MediaLibrary to create the
 * playlist and, on success, posts message 7 to the main activity handler.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.adapter.SongListAdapter;
import app.util.AppUtils;
import app.util.KeyboardUtils;
import app.util.MediaLibrary;
import app.util.ToastHelper;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.base.BaseFragment;
import com.pelnotra.xiaomi.bean.CountedItem;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class PlaylistsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SongListAdapter.PlaylistActionListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private SongListAdapter adapter;
    private TextView emptyView;
    private View createPlaylistView;
    private TextView countView;
    /**
     * Backing list handed to the adapter in initViews. Loads clear and refill this same object
     * instead of assigning a new list, so the adapter keeps the object it was given.
     */
    private List<CountedItem> playlists = new ArrayList<>();


    /**
     * Installs the slide-right layout animation, then notifies the adapter and schedules the
     * animation so the rebound rows appear with it. Notifying alone would redraw without motion.
     */
    private void runLayoutAnimation() {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_slide_right);
        recyclerView.setLayoutAnimation(controller);
        adapter.notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    private void showCreatePlaylistDialog() {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_playlist);
        // Touches outside the dialog do not dismiss it. Cancel, a failed create or a successful
        // create close it.
        dialog.setCanceledOnTouchOutside(false);
        final EditText playlistEdt = dialog.findViewById(R.id.edtPlaylist);
        // The shared filename filter limits the characters that can be entered into the name.
        playlistEdt.setFilters(new InputFilter[]{AppUtils.FILENAME_FILTER});
        final TextView okTxt = dialog.findViewById(R.id.tvPlaylistOk);
        TextView cancelTxt = dialog.findViewById(R.id.tvPlaylistCancel);
        cancelTxt.setOnClickListener(v -> dialog.dismiss());
        okTxt.setOnClickListener(v -> {
            // The name is trimmed first, so input made only of spaces counts as blank and leaves
            // the dialog open with a toast.
            String name = playlistEdt.getText().toString().trim();
            if (playlistEdt.getText() == null || name.isEmpty()) {
                ToastHelper.showCustomToast(activity, activity.getString(R.string.name_cannot_blank));
            } else {
                // Names longer than 100 characters after trimming are refused, and the dialog
                // stays open so the name can be shortened.
                if (name.length() > 100) {

                    ToastHelper.showCustomToast(activity, activity.getString(R.string.file_name_too_long));
                } else {
                    final String result = MediaLibrary.createPlaylist(activity, name);
                    // createPlaylist reports its outcome as a string. An existing name keeps the
                    // dialog open for another try, and a create error closes it with a generic
                    // error toast. Any other value is treated as success.
                    switch (result) {
                        case "PLAYLIST_EXISTS": {
                            ToastHelper.showCustomToast(activity, activity.getString(R.string.playlist_exits));
                            break;
                        }
                        case "PLAYLIST_CREATE_ERROR": {
                            dialog.dismiss();
                            ToastHelper.showCustomToast(activity, activity.getString(R.string.error));
                            break;
                        }
                        default: {
                            dialog.dismiss();
                            KeyboardUtils.hideKeyboard(activity, playlistEdt);
                            if (MainActivity.mainHandler != null) {
                                // Tells the main activity through its static handler that
                                // playlists changed. The check skips this when the handler is not
                                // set.
                                MainActivity.mainHandler.sendEmptyMessage(7);
                            }
                            ToastHelper.showCustomToast(activity, activity.getString(R.string.create_folder_succses));
                            break;
                        }


                    }

                }


            }


        });
        // The window animation is set before show so it applies when the dialog opens.
        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }


    @Override
    public void onRefresh() {
        // Swipe-to-refresh reload, drawn with the slide animation. refreshPlaylists below reloads
        // without it.
        new PlaylistLoadTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void refreshPlaylists() {
        new PlaylistLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Redraws rows from the current list without reloading. Does nothing when called before
     * initViews has created the adapter.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_playlists, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        emptyView = view.findViewById(R.id.tvNoPlaylist);
        emptyView.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.rvPlaylists);
        refreshLayout = view.findViewById(R.id.swipePlaylists);
        createPlaylistView = view.findViewById(R.id.layoutCreatePlaylist);
        countView = view.findViewById(R.id.tvNumOfPlaylist);
        // The adapter receives the same playlists object this fragment later refills, and it
        // reports playlist events back here.
        adapter = new SongListAdapter(activity, playlists, 4).setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        createPlaylistView.setOnClickListener(v -> showCreatePlaylistDialog());
        // First load runs without animation.
        new PlaylistLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    @Override
    public void onPlaylistClick(CountedItem playlist) {

    }

    @Override
    public void onPlaylistsChanged() {
        // Re-evaluates the empty message from the current list size after the adapter reports a
        // change. It does not reload from storage.
        if (playlists.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);


        }
    }

    /**
     * Inner, non-static task, so it can reach the fragment's views and list. The lint warning
     * about holding the fragment is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private class PlaylistLoadTask extends AsyncTask<Void, Void, List<CountedItem>> {
        // Whether the list is redrawn with the slide-in animation
        private boolean animate;


        @Override
        protected List<CountedItem> doInBackground(Void... voids) {
            // Runs on the thread pool and only reads storage here. All view changes wait for
            // onPostExecute on the main thread.
            return MediaLibrary.getPlaylists(activity);
        }

        private PlaylistLoadTask(boolean animate) {
            this.animate = animate;
        }


        @Override
        protected void onPreExecute() {
            // Shows the refresh spinner for every load, including the first one and programmatic
            // ones, not just user swipes.
            refreshLayout.setRefreshing(true);
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(List<CountedItem> countedItems) {
            refreshLayout.setRefreshing(false);
            playlists.clear();
            playlists.addAll(countedItems);
            if (countView != null) {
                // Count text is the list size followed by a localized label. For example, 3
                // playlists gives "3 " followed by the num_playlist string.
                countView.setText(playlists.size() + " " + activity.getString(R.string.num_playlist));
            }
            if (playlists.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);


            }


            if (animate) {
                runLayoutAnimation();

            } else {
                adapter.notifyDataSetChanged();
            }

        }
    }
}
