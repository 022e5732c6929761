/*
 * Shows the items returned by MediaLibrary.getArtists in a single-column list through SongAdapter,
 * reloading them off the main thread with ArtistLoadTask on view creation, on pull-to-refresh and
 * from reloadArtists. Unlike the album screen, the task and refreshAdapter check for missing
 * views, so a reload requested before the view exists only refreshes the backing list.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.adapter.SongAdapter;
import app.util.MediaLibrary;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.base.BaseFragment;
import com.pelnotra.xiaomi.bean.Album;

import java.util.ArrayList;
import java.util.List;

public class ArtistsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shared with SongAdapter by reference; ArtistLoadTask clears and refills it in place so the
     * adapter keeps reading current data.
     */
    private List<Album> artists = new ArrayList<>();
    private RecyclerView artistList;
    private SongAdapter adapter;
    private TextView emptyView;
    private SwipeRefreshLayout refreshLayout;

    private void runLayoutAnimation() {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_slide_right);

        artistList.setLayoutAnimation(controller);
        adapter.notifyDataSetChanged();
        artistList.scheduleLayoutAnimation();
    }

    @Override
    public void onRefresh() {
        ArtistLoadTask task = new ArtistLoadTask(true);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Plain reload for outside callers; it may run before initViews, since the task guards its
     * view access.
     */
    public void reloadArtists() {
        ArtistLoadTask task = new ArtistLoadTask(false);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void refreshAdapter(){
        // Adapter is null until initViews runs, so calls made earlier are ignored.
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_artists, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view){
        emptyView = view.findViewById(R.id.tvNoArtist);
        emptyView.setVisibility(View.GONE);
        artistList = view.findViewById(R.id.rvArtists);
        refreshLayout = view.findViewById(R.id.swipeArtists);
        adapter = new SongAdapter(activity, artists);
        // One column, vertical; the album screen uses a two-column grid instead.
        artistList.setLayoutManager(new LinearLayoutManager(activity));
        artistList.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        ArtistLoadTask task = new ArtistLoadTask(false);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private class ArtistLoadTask extends AsyncTask<Void, Void, List<Album>>{
        private boolean refreshing;

        ArtistLoadTask(boolean refreshing){
            super();
            this.refreshing = refreshing;
        }

        @Override
        protected void onPreExecute() {
            // A reload started before the view exists skips the spinner; onPostExecute then only
            // keeps the list.
            if(refreshLayout != null){
                refreshLayout.setRefreshing(true);
            }
        }

        @Override
        protected List<Album> doInBackground(Void... voids) {
            return MediaLibrary.getArtists(activity);
        }

        @Override
        protected void onPostExecute(List<Album> loadedArtists) {
            artists.clear();
            artists.addAll(loadedArtists);
            // The list is refilled before this check, so when initViews runs later it builds the
            // adapter over data that is already current.
            if (refreshLayout == null)
                return;
            refreshLayout.setRefreshing(false);
            // An empty result shows the no-artist text; for example zero loaded items makes it
            // visible and the list stays blank.
            if (loadedArtists.size() > 0){
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (refreshing){
                runLayoutAnimation();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
