/*
 * Lists the media folders and opens an action dialog for a tapped folder. LoadFoldersTask fetches
 * folders from MediaLibrary on a pool thread, then refills the shared folders list, toggles the
 * empty view and notifies the adapter, either plainly or with a slide-in animation on
 * pull-to-refresh. Taps arrive through FolderAdapter's listener. Each dialog action works on a
 * fresh copy of that folder's songs: shuffle, play next or add to queue. The task's callbacks
 * check the views for null before using them.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.adapter.FolderAdapter;
import app.util.MediaLibrary;
import app.util.ToastHelper;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.base.BaseFragment;
import com.pelnotra.xiaomi.bean.Folder;
import com.pelnotra.xiaomi.bean.Song;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FoldersFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, FolderAdapter.FolderClickListener {

    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private RecyclerView recyclerView;

    /**
     * Cleared and refilled in place by LoadFoldersTask, so the adapter built over it keeps the
     * same reference.
     */
    private List<Folder> folders = new ArrayList<>();
    private FolderAdapter adapter;

    private static final int ITEM_TYPE_1 = 1;
    private static final int ITEM_TYPE_2 = 2;
    private static final int ITEM_TYPE_3 = 3;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_folders, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
    }

    public void reloadFolders() {
        new LoadFoldersTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void bindViews(View view) {
        emptyView = view.findViewById(R.id.tvNoFolder);
        // Starts hidden, so the empty message does not flash before the first load completes.
        emptyView.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.rvFolders);
        refreshLayout = view.findViewById(R.id.swipeFolders);

        // The adapter is created before the load below starts, because onPostExecute notifies it.
        adapter = new FolderAdapter(activity, folders).setOnFolderClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        // The first load runs without animation; later pull-to-refresh loads animate.
        new LoadFoldersTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadFoldersTask extends AsyncTask<Void, Void, List<Folder>> {
        private boolean animate;

        @Override
        protected List<Folder> doInBackground(Void... voids) {
            return MediaLibrary.getFolders(activity);
        }

        @Override
        protected void onPreExecute() {
            if (refreshLayout != null)
                refreshLayout.setRefreshing(true);
        }

        private LoadFoldersTask(boolean animate) {
            this.animate = animate;
        }

        @Override
        protected void onPostExecute(List<Folder> folderList) {
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
            // The list is replaced before the emptyView check, so the data changes even when the
            // method returns early; past that check, the adapter is notified.
            folders.clear();
            folders.addAll(folderList);
            if (emptyView == null)
                return;

            // Uses the loaded list's size directly; an empty result shows the "no folder" message.
            if (folderList.size() > 0)
                emptyView.setVisibility(View.GONE);
            else
                emptyView.setVisibility(View.VISIBLE);

            if (animate)
                runLayoutAnimation();
            else
                adapter.notifyDataSetChanged();
        }
    }

    private void runLayoutAnimation() {
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_slide_right);

        recyclerView.setLayoutAnimation(controller);
        // The controller is set and the data refreshed before the animation is scheduled, so the
        // next layout plays it.
        adapter.notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    public void refreshAdapter() {
        // Redraws the current rows without reloading from MediaLibrary; it is a no-op before
        // bindViews has created the adapter.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        new LoadFoldersTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onFolderClick(Folder folder) {
        // A null folder is ignored without any message.
        if (folder == null)
            return;
        showFolderMenu(folder);
    }

    private void showFolderMenu(final Folder folder) {
        final List<Song> songs = folder.getSongs();
        // A folder without a song list shows the error toast instead of opening the dialog.
        if (songs == null) {
            ToastHelper.showCustomToast(activity, activity.getString(R.string.error));
            return;
        }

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

        // Folders always show the default folder icon, with the folder's name as the title and its
        // path as the subtitle.
        imgArt.setImageResource(R.drawable.ic_folders_default);
        tvTitle.setText(folder.getName());
        tvSubTitle.setText(folder.getPath());

        // Rename, delete and album-art rows are hidden, leaving shuffle, play next and queue.
        layoutAlbumArt.setVisibility(View.GONE);
        layoutRename.setVisibility(View.GONE);

        layoutDelete.setVisibility(View.GONE);

        layoutShuffle.setOnClickListener(v -> {
            dialog.dismiss();
            // Each action copies the folder's songs into a new list and dismisses the dialog
            // before handing that list on.
            List<Song> songsCopy = new ArrayList<>();
            songsCopy.clear();
            songsCopy.addAll(songs);
            MediaLibrary.playShuffled(activity, songsCopy);
        });

        layoutPlayNext.setOnClickListener(v -> {
            dialog.dismiss();
            List<Song> songsCopy = new ArrayList<>();
            songsCopy.clear();
            songsCopy.addAll(songs);
            MediaLibrary.addSongsToPlayNext(activity, songsCopy);
        });
        layoutQueue.setOnClickListener(v -> {
            dialog.dismiss();
            List<Song> songsCopy = new ArrayList<>();
            songsCopy.clear();
            songsCopy.addAll(songs);
            MediaLibrary.addSongsToQueue(activity, songsCopy);
        });

        Window window = dialog.getWindow();
        // Applies the custom window animation only when the dialog has a window.
        if (window != null)
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        dialog.show();
    }
}
