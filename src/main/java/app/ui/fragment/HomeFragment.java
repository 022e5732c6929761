/*
 * Builds the main tabbed screen: a ViewPager filled by MainPagerAdapter and linked to a TabLayout,
 * plus toolbar icons for favorites, search and the navigation drawer. Its public methods let other
 * code pass events to the pager's pages: library changes, song start, play and pause, and theme
 * changes. Each method walks getChildFragmentManager().getFragments(), skips null or unattached
 * entries, and calls a method chosen by the fragment's type. Only pages the pager has already
 * created and attached receive an event; pages not yet built pick up the current state when they
 * are created.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.ui.adapter.MainPagerAdapter;
import app.util.ThemeTinter;

import com.nordelor.mi.music.player.R;
import com.google.android.material.tabs.TabLayout;
import com.pelnotra.xiaomi.base.BaseFragment;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private MainPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView favoriteButton;


    /**
     * The host activity must be a MainActivity, because the click handler casts it to that type.
     */
    private void initViews(View root) {
        root.findViewById(R.id.imgNavigation).setOnClickListener(this);
        favoriteButton = root.findViewById(R.id.imgFavoriteHome);
        favoriteButton.setOnClickListener(this);

        root.findViewById(R.id.imgSearchHome).setOnClickListener(this);
        tabLayout = root.findViewById(R.id.tabLayoutHome);
        viewPager = root.findViewById(R.id.viewPagerHome);
        // The child fragment manager is used so that the pager's pages become children of this
        // fragment, which is the list every broadcast loop below walks.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), activity);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps up to six pages on each side of the visible one alive, so they stay attached and
        // keep receiving broadcasts while off screen.
        viewPager.setOffscreenPageLimit(6);
        // This runs last, after favoriteButton and tabLayout are assigned, because tintViews uses
        // both of them.
        refreshHomeTheme();
    }

    /**
     * Reloads only the song and artist lists. Other tabs keep their data until refreshAllFragments
     * is called.
     */
    public void updateSongFragments() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof SongsFragment) {
                    ((SongsFragment) fragment).onRefresh();
                }
                if (fragment instanceof ArtistsFragment) {
                    ((ArtistsFragment) fragment).onRefresh();
                }
            }
        }
    }

    /**
     * Moves the playing highlight in the song list and reloads the recent list so the new song
     * shows in it.
     */
    public void onSongChanged() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof SongsFragment) {
                    ((SongsFragment) fragment).refreshPlayingSong();
                }
                if (fragment instanceof RecentlyFragment) {
                    ((RecentlyFragment) fragment).onRefresh();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each case replaces the content of R.id.myLayout with a new instance of the screen, so
        // any state from an earlier visit is not kept.
        switch (view.getId()) {
            case R.id.imgFavoriteHome:
                ((MainActivity) activity).openFragment(R.id.myLayout, new FavoritesFragment());
                break;
            case R.id.imgSearchHome:
                ((MainActivity) activity).openFragment(R.id.myLayout,new SearchFragment());
                break;
            case R.id.imgNavigation:
                ((MainActivity) activity).openNavigationDrawer();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Makes the same calls as onSongStarted: it selects the playing row in the song list and
     * scrolls the recent list to the playing song.
     */
    public void showPlayingSong() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof SongsFragment) {
                    ((SongsFragment) fragment).selectPlayingItem();
                }
                if (fragment instanceof RecentlyFragment) {
                    ((RecentlyFragment) fragment).scrollToPlayingSong();
                }
            }
        }
    }

    /**
     * For a paused song the pages use different methods than in showPlayingSong: the song list
     * only scrolls and the recent list scrolls to the current song.
     */
    public void showPausedSong() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof SongsFragment) {
                    ((SongsFragment) fragment).scrollToPlayingSong();
                }
                if (fragment instanceof RecentlyFragment) {
                    ((RecentlyFragment) fragment).scrollToCurrentSong();
                }
            }
        }
    }

    /**
     * There is no break, so the loop visits every attached child and each one is matched against
     * all seven types.
     */
    public void refreshAllFragments() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof SongsFragment) {
                    ((SongsFragment) fragment).onRefresh();
                }
                if (fragment instanceof PlaylistsFragment) {
                    ((PlaylistsFragment) fragment).onRefresh();
                }
                if (fragment instanceof AlbumsFragment) {
                    ((AlbumsFragment) fragment).onRefresh();
                }
                if (fragment instanceof ArtistsFragment) {
                    ((ArtistsFragment) fragment).onRefresh();
                }
                if (fragment instanceof GenresFragment) {
                    ((GenresFragment) fragment).onRefresh();
                }
                if (fragment instanceof FoldersFragment) {
                    ((FoldersFragment) fragment).onRefresh();
                }
                if (fragment instanceof RecentlyFragment) {
                    ((RecentlyFragment) fragment).onRefresh();
                }
            }
        }
    }

    public void onSongStarted() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof SongsFragment) {
                    ((SongsFragment) fragment).selectPlayingItem();
                }
                if (fragment instanceof RecentlyFragment) {
                    ((RecentlyFragment) fragment).scrollToPlayingSong();
                }
            }
        }
    }

    /**
     * The loop stops after the first attached PlaylistsFragment, so at most one instance is
     * refreshed.
     */
    public void refreshPlaylistFragment() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof PlaylistsFragment) {
                    ((PlaylistsFragment) fragment).onRefresh();
                    break;
                }
            }
        }
    }

    /**
     * Like refreshPlaylistFragment, this stops at the first attached RecentlyFragment.
     */
    public void refreshRecentlyFragment() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof RecentlyFragment) {
                    ((RecentlyFragment) fragment).onRefresh();
                    break;
                }
            }
        }
    }

    /**
     * First tints this screen's own favorite icon and tabs, then asks each themed page to redraw.
     * Each page type exposes a differently named method for this: applyTheme, notifyAdapter or
     * refreshAdapter.
     */
    public void refreshHomeTheme() {
        ThemeTinter.tintViews(activity, favoriteButton, tabLayout);
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (fragment instanceof SongsFragment) {
                    ((SongsFragment) fragment).applyTheme();
                }
                if (fragment instanceof RecentlyFragment) {
                    ((RecentlyFragment) fragment).notifyAdapter();
                }
                if (fragment instanceof ArtistsFragment) {
                    ((ArtistsFragment) fragment).refreshAdapter();
                }
                if (fragment instanceof PlaylistsFragment) {
                    ((PlaylistsFragment) fragment).refreshAdapter();
                }
                if (fragment instanceof FoldersFragment) {
                    ((FoldersFragment) fragment).refreshAdapter();
                }
            }
        }
    }
}
