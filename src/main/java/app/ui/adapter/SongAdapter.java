/*
 * Lists artist entries, held as Album objects, with cover, name and album and song counts. Tapping
 * a row opens ArtistSongsFragment with prebuilt title and subtitle strings. The more button opens
 * a dialog with shuffle, play next and add to queue for the songs returned by
 * MediaLibrary.getSongsByArtist. As in the folder list, every seventh position starting at 0 uses
 * the ad row layout but is still bound from the entry at the same index. The row's song count
 * comes from getSongCount, while the dialog and the tap handler count the result of a fresh
 * getSongsByArtist query.
 */
package app.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.playback.PlaybackHelper;
import app.ui.fragment.ArtistSongsFragment;
import app.util.MediaLibrary;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.nordelor.mi.music.player.R;
import com.mi.core.CoreManager;
import com.pelnotra.xiaomi.bean.Album;
import com.pelnotra.xiaomi.ui.activity.MainActivity;
import com.pelnotra.xiaomi.ui.view.WaveBar;

import java.util.ArrayList;
import java.util.List;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {

    private static final int TYPE_ARTIST = 0;
    private static final int TYPE_AD = 1;

    private List<Album> artists;
    private List adItems; // Danh sách quảng cáo
    private Context context;

    public SongAdapter(Context context, List<Album> artists) {
        this.context = context;
        this.artists = artists;
        this.adItems = CoreManager.getInstance().getAdList();
    }

    /**
     * Takes the position captured when the row was bound, not the holder's current position.
     */
    private void showMoreDialog(int position) {
        Album artist = artists.get(position);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_function_folder);

        ImageView imgAlbumPortal = dialog.findViewById(R.id.imgSongFolderMore);

        RequestOptions options = new RequestOptions().centerCrop().
                placeholder(R.drawable.ic_art_placeholder).
                diskCacheStrategy(DiskCacheStrategy.NONE).
                skipMemoryCache(true).
                priority(Priority.HIGH);
        // The cover is looked up with the entry's own id through getAlbumArtUri.
        Glide.with(context).load(MediaLibrary.getAlbumArtUri(artist.getId())).apply(options).into(imgAlbumPortal);

        TextView tvTitleAlbum = dialog.findViewById(R.id.tvTitleFolderMore);
        TextView tvArtistAlbum = dialog.findViewById(R.id.tvArtistFolderMore);


        RelativeLayout shuffle = dialog.findViewById(R.id.layoutShuffleFolderMore);
        RelativeLayout playNext = dialog.findViewById(R.id.layoutPlayNextFolderMore);
        RelativeLayout addQueue = dialog.findViewById(R.id.layoutQueueFolderMore);
        RelativeLayout rename = dialog.findViewById(R.id.layoutRenameFolderMore);
        RelativeLayout delete = dialog.findViewById(R.id.layoutDeleteFolderMore);
        RelativeLayout changeAlbum = dialog.findViewById(R.id.layoutChangeAlbumArt);

        tvTitleAlbum.setText(artist.getName());

        String album_key = context.getString(R.string.num_album);
        String song_key = context.getString(R.string.num_song);
        // Queries the library each time the dialog opens. For example, an album count of 3 with 20
        // matching songs shows "3 " + num_album + ", 20 " + num_song.
        String valueSongs = "" + MediaLibrary.getSongsByArtist(context, artist.getId()).size();
        tvArtistAlbum.setText(artist.getAlbumCount() + " " + album_key + ", " + valueSongs + " " + song_key);

        changeAlbum.setVisibility(View.GONE);
        rename.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);

            // The artist's songs are copied into a new list when the dialog opens, so the three
            // actions share that snapshot. This runs a second getSongsByArtist query.
            List<com.pelnotra.xiaomi.bean.Song> artistSongs = new ArrayList<>();
            artistSongs.clear();
            artistSongs.addAll(MediaLibrary.getSongsByArtist(context, artists.get(position).getId()));

            shuffle.setOnClickListener(v -> {
                dialog.dismiss();
                MediaLibrary.playShuffled(context, artistSongs);
            });

            playNext.setOnClickListener(v -> {
                dialog.dismiss();
                MediaLibrary.addSongsToPlayNext(context, artistSongs);
            });

            addQueue.setOnClickListener(v -> {
                dialog.dismiss();
                MediaLibrary.addSongsToQueue(context, artistSongs);
            });

            Window window = dialog.getWindow();
            if (window != null) {
                window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            }
            dialog.show();
        }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 7, 14 and so on get TYPE_AD, and all others get TYPE_ARTIST.
        return position % 7 == 0 ? TYPE_AD : TYPE_ARTIST;
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_AD && !adItems.isEmpty()) {
            // The modulo cycles through the ads; with 3 ads, position 7 picks index 1 and position
            // 14 picks index 2. The isEmpty check above keeps this from dividing by zero.
            Object adItem = adItems.get(position % adItems.size());
            if (PlaybackHelper.getSavedSong(context) != null) {
            }
        }
        Album artist = artists.get(position);

        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_art_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .priority(Priority.HIGH);

        Glide.with(context)
                .load(MediaLibrary.getAlbumArtUri(artist.getId())) // album cover
                .apply(options)
                .into(holder.cover);


        holder.waveBar.setVisibility(View.GONE);

        holder.title.setText(artist.getName());

        String album_key = context.getString(R.string.num_album);
        String song_key = context.getString(R.string.num_song);
        // The row uses the count stored on the entry, which can differ from the query result shown
        // in the dialog.
        String valueSong = "" + artist.getSongCount();
        holder.artist.setText(artist.getAlbumCount() + " " + album_key + ", " + valueSong + " " + song_key);

        // The lambda captures the bound position, so if the list changes without a rebind, the
        // dialog opens for whatever entry is now at that index.
        holder.moreButton.setOnClickListener(v -> {
            showMoreDialog(position);
        });
    }

    @NonNull
    @Override
    public SongViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Ad rows inflate the ad layout but are returned as a SongViewHolder subclass, so
        // onBindViewHolder binds them like any other row.
        if (viewType == TYPE_AD) {

            View adView = LayoutInflater.from(context).inflate(R.layout.item_song_ads, parent, false);
            return new SongAdViewHolder(adView);
        } else {
            View normalView = inflater.inflate(R.layout.adapter_list_song, parent, false);
            return new SongViewHolder(normalView);
        }

    }

    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView cover, moreButton;
        TextView title, artist;
        WaveBar waveBar;

        public SongViewHolder(@NonNull final View itemView) {
            super(itemView);

            cover = itemView.findViewById(R.id.imgSongAdapter);
            waveBar = itemView.findViewById(R.id.waveBar);
            moreButton = itemView.findViewById(R.id.imgMoreAdapter);
            title = itemView.findViewById(R.id.tvTitleSongAdapter);
            artist = itemView.findViewById(R.id.tvArtistAdapter);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // No check for -1 here, unlike EdgeSongAdapter, so a click on a row being removed
            // reaches artists.get(-1).
            int position = getAdapterPosition();

            // The title and subtitle are built with the same format as the dialog, again querying
            // getSongsByArtist on every tap, and passed with the id to ArtistSongsFragment. The
            // context cast requires a MainActivity.
            String tvTitle = artists.get(position).getName();

            String album_key = context.getString(R.string.num_album);
            String song_key = context.getString(R.string.num_song);
            String valueSongs = "" + MediaLibrary.getSongsByArtist(context, artists.get(position).getId()).size();
            String tvArtist = artists.get(position).getAlbumCount() + " " + album_key + ", " + valueSongs + " " + song_key;

            long artistId = artists.get(position).getId();

            ((MainActivity) context).openFragment(R.id.myLayout, ArtistSongsFragment.newInstance(tvTitle, tvArtist, artistId));

        }
    }

    /**
     * Extends SongViewHolder so the base constructor also looks up the regular row ids and sets
     * the click listener in the ad layout. The ad button and title are then found on top of those.
     */
    class SongAdViewHolder extends SongViewHolder {
        Button ctaButton;
        TextView adTitle;

        SongAdViewHolder(@NonNull View itemView) {
            super(itemView);
            ctaButton = itemView.findViewById(R.id.ad_call_to_action);
            adTitle = itemView.findViewById(R.id.tvAdsSong);
        }
    }

}
