/*
 * Shows music genres in a two-column grid with pull-to-refresh. LoadGenresTask fetches genres from
 * MediaLibrary on a pool thread, then refills the shared genres list the adapter was built over,
 * toggles the empty view and plays the slide-in layout animation. Every load started in this file,
 * including the first one in onViewCreated, passes true and so animates.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.adapter.GenreAdapter;
import app.util.MediaLibrary;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.base.BaseFragment;
import com.pelnotra.xiaomi.bean.Genres;

import java.util.ArrayList;
import java.util.List;

public class GenresFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private RecyclerView recyclerView;

    /**
     * Refilled in place by LoadGenresTask, so the adapter keeps the same list reference.
     */
    private List<Genres> genres = new ArrayList<>();
    private GenreAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_genres, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = view.findViewById(R.id.swipeGenres);
        emptyView = view.findViewById(R.id.tvNoGenres);

        recyclerView = view.findViewById(R.id.rvGenres);

        adapter = new GenreAdapter(activity, genres);
        // Two columns: for example, five genres are laid out as three rows, with the last row
        // holding one item.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        // Started only after the adapter is set, because onPostExecute notifies it.
        new LoadGenresTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadGenresTask extends AsyncTask<Void, Void, List<Genres>> {
        private boolean animate;

        LoadGenresTask(boolean animate) {
            this.animate = animate;
        }

        @Override
        protected List<Genres> doInBackground(Void... voids) {
            return MediaLibrary.getGenres(activity);
        }

        @Override
        protected void onPreExecute() {
            if (refreshLayout != null)
                refreshLayout.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(List<Genres> genresList) {
            // Runs on the main thread after doInBackground; the list is refilled in place, and an
            // empty result shows the "no genres" message.
            refreshLayout.setRefreshing(false);
            genres.clear();
            genres.addAll(genresList);
            if (genres != null && genres.size() > 0)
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

        // The controller is set and the data refreshed before scheduling, so the next layout plays
        // the slide-in animation.
        recyclerView.setLayoutAnimation(controller);
        adapter.notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    public void onRefresh() {
        new LoadGenresTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void reloadGenres() {
        // Same as a pull-to-refresh: it reloads from MediaLibrary with the animation.
        new LoadGenresTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
