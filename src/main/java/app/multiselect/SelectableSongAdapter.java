/*
 * Adapter for the left list of unpicked songs: it inflates one row per song, fills it through
 * SongViewHolder.bindSong, and on a tap shows a short pressed state before reporting the row's
 * position to its listener, which the fragment uses to pick that song.
 */
package app.multiselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.bean.Song;
import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;

public class SelectableSongAdapter extends BaseLeftAdapter<Song, SongViewHolder> {

    private final PositionListener listener;
    private Context context;

    SelectableSongAdapter(PositionListener listener, Context context) {
        // The item class goes to the base adapter here; the right adapter's constructor passes
        // none.
        super(Song.class);
        this.listener = listener;
        this.context=context;
    }

    @Override
    public void onBindViewHolder(@NonNull final SongViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // Item lookup goes through getItemAt(position) so the row shows the adapter's current data,
        // not a captured list.
        SongViewHolder.bindSong(holder, getItemAt(position),context);

        // A new click listener is set on every bind and replaces the old one, since a view holds
        // only one click listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setPressed(true);
                // The 200 ms delay keeps the pressed highlight visible before the row moves; if
                // the row is no longer bound when it ends, getAdapterPosition returns NO_POSITION,
                // which is -1.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setPressed(false);
                        listener.onItemClick(holder.getAdapterPosition());
                    }
                }, 200);
            }
        });
    }

    @NonNull
    @Override
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both adapters inflate item_multi_selection, so the ids SongViewHolder looks up exist in
        // either list.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multi_selection, parent, false);
        return new SongViewHolder(view);
    }
}
