/*
 * Supplies the seven tabs of the main screen. Titles come from string resources in a fixed order,
 * and getItem creates the matching fragment for each position.
 */
package app.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.ui.fragment.AlbumsFragment;
import app.ui.fragment.ArtistsFragment;
import app.ui.fragment.FoldersFragment;
import app.ui.fragment.GenresFragment;
import app.ui.fragment.PlaylistsFragment;
import app.ui.fragment.RecentlyFragment;
import app.ui.fragment.SongsFragment;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.base.BaseFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private String [] titles;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        // This order must match the switch in getItem. getCount returns this array's length, so a
        // title without a matching case would make getItem return null for that position.
        titles = new String [] {context.getString(R.string.songs),
                context.getString(R.string.albums),
                context.getString(R.string.artists),
                context.getString(R.string.genres),
                context.getString(R.string.playlist),
                context.getString(R.string.folders),
                context.getString(R.string.recently)};
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {

        BaseFragment f = null;

        // FragmentPagerAdapter calls getItem only when it has no fragment yet for a position, so
        // each case builds a new instance.
        switch (position) {

            case 0: f = new SongsFragment();
                break;
            case 1: f  = new AlbumsFragment();
                break;
            case 2: f = new ArtistsFragment();
                break;
            case 3: f = new GenresFragment();
                break;
            case 4: f = new PlaylistsFragment();
                break;
            case 5: f = new FoldersFragment();
                break;
            case 6: f = new RecentlyFragment();
                break;

        }

        // Any position outside 0 to 6 falls through the switch and returns null.
        return f;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles [position];
    }
}
