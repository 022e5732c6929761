/*
 * Shows genres as tiles: a tap opens SongOfGenresFragment in MainActivity's container, and a long
 * press opens a menu dialog. The menu offers shuffle, play next and add to queue, all acting on
 * that genre's songs through MediaLibrary. Both the tile and the menu pick cover art from the
 * genre's first song. An album id of 0 reads art embedded in the file at the song's path, while
 * any other id loads the album art URI for that id.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.playback.PlaybackHelper;
import app.ui.fragment.SongOfGenresFragment;
import app.util.MediaLibrary;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.bean.Genres;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for genre tiles. The cover comes from the first song of each genre, and each bind gives
 * the tile a background colour chosen by PlaybackHelper.randomThemeColor.
 */
public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.GenreViewHolder> {

    private List<Genres> genres;
    private Context context;

    public GenreAdapter( Context context, List<Genres> genres) {
        this.context = context;
        this.genres = genres;
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull GenreViewHolder holder, int position) {

        Genres genre = genres.get(position);

        // Caching is off on disk and in memory, so each bind loads the art again from its source
        // at high priority, showing the placeholder until it arrives.
        RequestOptions options = new RequestOptions().centerCrop()
                .placeholder(R.drawable.ic_songs_default)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .priority(Priority.HIGH);
        List<Song> songs = genre.getSongs();
        // A genre with a null or empty song list starts no image load, so its cover view is left
        // as it was.
        if (songs != null && songs.size() > 0) {
            Song song = songs.get(0);
            // A null first song gets the default drawable without the request options.
            if (song == null) {
                Glide.with(context).load(R.drawable.ic_songs_default)
                        .into(holder.cover);
            } else if (song.getAlbumId() == 0) {
                Glide.with(context).load(MediaLibrary.getEmbeddedArt(song.getPath()))
                        .apply(options)
                        .into(holder.cover);
            } else {
                Glide.with(context).load(MediaLibrary.getAlbumArtUri(song.getAlbumId()))
                        .apply(options)
                        .into(holder.cover);
            }

        }

        // The value is a colour resource id, resolved with ContextCompat.getColor. It is chosen
        // again on every bind rather than stored per genre, so a tile's colour is not tied to its
        // genre across rebinds.
        int colorDimen = PlaybackHelper.randomThemeColor();
        holder.colorView.setBackgroundColor(ContextCompat.getColor(context, colorDimen));

        holder.title.setText(genre.getName());
    }

    @NonNull
    @Override
    public GenreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);

        return new GenreViewHolder(inflater.inflate(R.layout.adapter_genres, parent, false));
    }


    class GenreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView cover;
        TextView title;
        View colorView;

        GenreViewHolder(@NonNull View itemView) {
            super(itemView);

            cover = itemView.findViewById(R.id.imgGenresAdapter);
            title =  itemView.findViewById(R.id.tvTitleGenresAdapter);
            colorView = itemView.findViewById(R.id.viewGenresAdapter);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The context cast requires the adapter to be created with a MainActivity.
            int position = getAdapterPosition();

            ((MainActivity) context).openFragment(R.id.myLayout, SongOfGenresFragment.newInstance(genres.get(position)));

        }

        /**
         * Returning true consumes the long press, so no tap follows it; this holds even when the
         * genre entry is null.
         */
        @Override
        public boolean onLongClick(View view) {

            int position = getAdapterPosition();
            Genres genre = genres.get(position);
            if (genre == null) return true;
            showGenreMenu(genre);

            return true;
        }
    }

    /**
     * Reuses the folder menu layout and hides its change-art, rename and delete rows. That leaves
     * shuffle, play next and add to queue.
     */
    private void showGenreMenu(Genres genre) {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_function_folder);

        ImageView imgAlbumPortal = dialog.findViewById(R.id.imgSongFolderMore);

        // The cover uses the same album-id-0 rule as the tile.
        if (genre.getSongs().size() > 0) {
            RequestOptions options = new RequestOptions().centerCrop()
                    .placeholder(R.drawable.ic_art_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .priority(Priority.HIGH);
            Song song = genre.getSongs().get(0);

            if (song.getAlbumId() == 0) {
                Glide.with(context).load(MediaLibrary.getEmbeddedArt(song.getPath()))
                        .apply(options)
                        .into(imgAlbumPortal);
            } else {
                Glide.with(context).load(MediaLibrary.getAlbumArtUri(song.getAlbumId()))
                        .apply(options)
                        .into(imgAlbumPortal);
            }
        }

        TextView tvTitleAlbum = dialog.findViewById(R.id.tvTitleFolderMore);
        TextView tvArtistAlbum = dialog.findViewById(R.id.tvArtistFolderMore);


        RelativeLayout shuffle = dialog.findViewById(R.id.layoutShuffleFolderMore);
        RelativeLayout playNext = dialog.findViewById(R.id.layoutPlayNextFolderMore);
        RelativeLayout addQueue = dialog.findViewById(R.id.layoutQueueFolderMore);
        RelativeLayout rename = dialog.findViewById(R.id.layoutRenameFolderMore);
        RelativeLayout delete = dialog.findViewById(R.id.layoutDeleteFolderMore);
        RelativeLayout changeAlbum = dialog.findViewById(R.id.layoutChangeAlbumArt);

        tvTitleAlbum.setText(genre.getName());


        String song_key = context.getString(R.string.num_song);
        // For example, a genre with 12 songs shows "12 " followed by the num_song string.
        tvArtistAlbum.setText(genre.getSongs().size() + " " + song_key);

        changeAlbum.setVisibility(View.GONE);
        rename.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);

            // The songs are copied into a new list when the dialog opens, so all three actions use
            // that snapshot even if the genre's own list changes while the dialog is shown.
            List<com.pelnotra.xiaomi.bean.Song> genreSongs = new ArrayList<>();
            genreSongs.clear();
            genreSongs.addAll(genre.getSongs());

            shuffle.setOnClickListener(v -> {
                dialog.dismiss();
                MediaLibrary.playShuffled(context, genreSongs);
            });

            playNext.setOnClickListener(v -> {
                dialog.dismiss();
                MediaLibrary.addSongsToPlayNext(context, genreSongs);
            });

            addQueue.setOnClickListener(v -> {
                dialog.dismiss();
                MediaLibrary.addSongsToQueue(context, genreSongs);
            });

            // The window animation is set before show() so that it applies to this dialog's
            // appearance.
            Window window = dialog.getWindow();
            if (window != null) {
                window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            }
            dialog.show();
        }

}
