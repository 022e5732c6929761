/*
 * Shows songs as rows of title, album and formatted duration, and starts playback when a row is
 * tapped. The adapter keeps the list and context passed to its constructor. onCreateViewHolder
 * inflates a row and onBindViewHolder fills it from the song at that index. The view holder's
 * click handler turns the tapped index into the current song and playing queue.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.playback.PlaybackHelper;
import app.util.DurationFormat;
import app.util.SongPreferences;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.service.SongService;

import java.util.List;

public class EdgeSongAdapter extends RecyclerView.Adapter<EdgeSongAdapter.EdgeSongViewHolder> {

    private static final String TAG = "b0";

    private List<Song> songs;
    private Context context;

    public EdgeSongAdapter( Context context, List<Song> songs){
        this.context = context;
        this.songs = songs;
    }

    @NonNull @Override
    public EdgeSongAdapter.EdgeSongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_edge_songs,parent,false);
        return new EdgeSongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EdgeSongViewHolder holder, int position) {

        // RecyclerView passes a position from 0 to getItemCount() - 1, so this index always falls
        // inside songs.
        Song song = songs.get(position);

        holder.title.setText(song.getTitle());
        holder.album.setText(song.getAlbum());
        holder.duration.setText(DurationFormat.formatDuration(song.getDuration()));


    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public class EdgeSongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title, album, duration;

        public EdgeSongViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tvTitleAdapterEdge);
            album = itemView.findViewById(R.id.tvArtistAdapterEdge);
            duration = itemView.findViewById(R.id.tvTimeAdapterEdge);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A row that is being removed or not yet laid out reports NO_POSITION, so the click is
            // dropped instead of indexing songs with -1.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;

            // The current song, the whole adapter list and the tapped index are all stored before
            // playNow, which receives only the context. The saved index is the tapped position in
            // the same list that is saved, so the two stay consistent.
            SongService.currentSong = songs.get(position);
            PlaybackHelper.saveCurrentSong(context, SongService.currentSong);
            PlaybackHelper.saveSongList(context, songs);
            SongPreferences.setSongPosition(context, position);
            PlaybackHelper.playNow(context);
        }
    }
}
