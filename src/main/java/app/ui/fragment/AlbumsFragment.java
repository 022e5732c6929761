/*
 * Shows the items returned by MediaLibrary.getAlbums in a two-column grid and lets the user
 * replace an album's artwork. AlbumLoadTask loads them off the main thread on first view creation,
 * on pull-to-refresh and from reloadAlbums. Each load refills the albums list the adapter was
 * built over, so the adapter sees new data only through notifyDataSetChanged. Artwork replacement
 * takes two steps: onAlbumArtPick remembers the album id and opens the image picker, then
 * onActivityResult turns the chosen image into a file path, saves it with ArtworkWriter and tells
 * other components to refresh.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.adapter.AlbumAdapter;
import app.util.ArtworkWriter;
import app.util.FileUtils;
import app.util.MediaLibrary;
import app.util.ToastHelper;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.base.BaseFragment;
import com.pelnotra.xiaomi.bean.Artist;
import com.pelnotra.xiaomi.service.EdgeScreenService;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;
import com.pelnotra.xiaomi.ui.view.AlbumArtLoader;

import java.util.ArrayList;
import java.util.List;

public class AlbumsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AlbumAdapter.AlbumClickListener {
    /**
     * Shared with AlbumAdapter by reference; loads clear and refill it in place rather than
     * replacing it, so the adapter always reads current data.
     */
    private List<Artist> albums = new ArrayList<>();
    private RecyclerView albumList;
    private AlbumAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;

    /**
     * Album whose artwork is being replaced, set by onAlbumArtPick; -1 means no pick has started,
     * and onActivityResult ignores results while it holds that value. It is not reset after a
     * result.
     */
    private long selectedAlbumId = -1;
    private static final int PICK_IMAGE_REQUEST = 123;

    /**
     * Attaches the slide-in animation, refreshes the adapter, then schedules the animation so it
     * plays on the next layout pass over the new rows; only swipe refreshes use it.
     */
    private void runLayoutAnimation() {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_slide_right);

        albumList.setLayoutAnimation(controller);
        adapter.notifyDataSetChanged();
        albumList.scheduleLayoutAnimation();
    }

    @Override
    public void onRefresh() {
        AlbumLoadTask task = new AlbumLoadTask(true);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void reloadAlbums() {
        AlbumLoadTask task = new AlbumLoadTask(false);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Repaints all rows without reloading; adapter is null until initViews runs, so this must not
     * be called earlier.
     */
    public void refreshAdapter(){
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null data, a foreign request code or no selected album skip all work; resultCode itself
        // is not checked.
        if (selectedAlbumId != -1 && data != null && requestCode == PICK_IMAGE_REQUEST){
            Uri uri = data.getData();
            if (uri == null){
                ToastHelper.showCustomToast(activity, activity.getString(R.string.error));
                return;
            }
            // The content URI is turned into a file path because loadBitmap reads from a path; an
            // unresolvable URI shows the same error toast as a missing one.
            String path = FileUtils.getFilePath(activity, uri);
            if (path == null){
                ToastHelper.showCustomToast(activity, activity.getString(R.string.error));
                return;
            }
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            Bitmap bitmap = new AlbumArtLoader(activity).loadBitmap(path, displayMetrics.widthPixels);

            // Only a successful save refreshes anything; a false result leaves the UI unchanged
            // and shows no toast.
            if (ArtworkWriter.saveArtwork(activity, bitmap, selectedAlbumId)){
                adapter.notifyDataSetChanged();

                // Both receivers are static handler fields checked for null before each send, so
                // an absent receiver is simply skipped.
                if (MainActivity.mainHandler != null){
                    MainActivity.mainHandler.sendEmptyMessage(1);
                }

                if (EdgeScreenService.messageHandler != null){
                    EdgeScreenService.messageHandler.sendEmptyMessage(EdgeScreenService.MSG_REFRESH_PLAYER);
                }
                activity.startService(new Intent(activity, SongService.class).setAction("ACTION_CHANGE_ALBUM_ART"));
                ToastHelper.showCustomToast(activity, activity.getString(R.string.change_allbum_art_sucsess));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_albums, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view){
        emptyView = view.findViewById(R.id.tvNoAlbum);
        emptyView.setVisibility(View.GONE);
        albumList = view.findViewById(R.id.rvAlbums);
        refreshLayout = view.findViewById(R.id.swipeAlbums);
        adapter = new AlbumAdapter(activity, albums).setListener(this);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        albumList.setLayoutManager(layoutManager);
        albumList.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        AlbumLoadTask task = new AlbumLoadTask(false);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onAlbumArtPick(long albumId) {
        // Stored before launching the picker because the result arrives later in onActivityResult,
        // which needs to know which album to update.
        selectedAlbumId = albumId;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    @SuppressLint("StaticFieldLeak")
    private class AlbumLoadTask extends AsyncTask<Void, Void, List<Artist>>{
        private boolean refreshing;

        AlbumLoadTask(boolean refreshing){
            super();
            this.refreshing = refreshing;
        }

        @Override
        protected void onPreExecute() {
            refreshLayout.setRefreshing(true);
        }

        @Override
        protected List<Artist> doInBackground(Void... voids) {
            return MediaLibrary.getAlbums(activity);
        }

        @Override
        protected void onPostExecute(List<Artist> loadedAlbums) {
            refreshLayout.setRefreshing(false);
            // Refilled on the main thread in onPostExecute; an empty result shows the no-album
            // text instead of leaving a blank grid.
            albums.clear();
            albums.addAll(loadedAlbums);
            if (loadedAlbums.size() > 0){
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
