package app.multiselect;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.bean.Song;

import app.util.MediaLibrary;

class SongViewHolder extends RecyclerView.ViewHolder {

    TextView titleView;
    TextView albumView;
    ImageView coverView;

    SongViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tvTitleMulti);
        albumView = itemView.findViewById(R.id.tvArtistMulti);
        coverView = itemView.findViewById(R.id.imgSongMulti);
    }

    /**
     * Sets title, album and cover; the view with id tvArtistMulti shows the album, not the artist.
     */
    static void bindSong(SongViewHolder holder, Song song, Context context) {

        holder.titleView.setText(song.getTitle());
        holder.albumView.setText(song.getArtist());
        RequestOptions options = new RequestOptions().centerCrop()
                .placeholder(R.drawable.ic_songs_default);
        // An album id of 0 makes it load art embedded in the file at the song's path.
        if(song.getAlbumId()==0){
            Glide.with(context).load(MediaLibrary.getEmbeddedArt(song.getPath())).apply(options).into(holder.coverView);
        }else{
            // Otherwise the album id is passed to getAlbumArtUri as the key;
            // ic_songs_default is set in the options as the fallback image.
            Glide.with(context).load(MediaLibrary.getAlbumArtUri(song.getAlbumId())).apply(options).into(holder.coverView);
        }
    }
}
