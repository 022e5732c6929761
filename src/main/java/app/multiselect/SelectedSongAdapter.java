/*
 * Adapter for the right list of picked songs, built like the left one: each row is filled through
 * SongViewHolder.bindSong, and a tap shows a pressed state for 200 ms before the row's position
 * goes to the listener, which the fragment uses to unpick that song.
 */
package app.multiselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.bean.Song;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

public class SelectedSongAdapter extends BaseRightAdapter<Song, SongViewHolder> {

    private final PositionListener listener;
    private Context context;

    /**
     * Unlike the left adapter, this one passes no item class to its base constructor.
     */
    public SelectedSongAdapter(PositionListener listener, Context context) {
        this.listener = listener;
        this.context=context;
    }

    @Override
    public void onBindViewHolder(@NonNull final SongViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SongViewHolder.bindSong(holder, getItemAt(position),context);
        SongViewHolder.bindSong(holder, getItemAt(position),context);
        // The listener is replaced on every bind, so a recycled row reports through the holder it
        // now belongs to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setPressed(true);
                // The pressed state is cleared in the same delayed step that reports the tap, so
                // the highlight lasts the full 200 ms.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setPressed(false);
                        // The adapter position is read after the delay, so the position taken
                        // is the row's current one, not the bound one.
                        listener.onItemClick(holder.getAdapterPosition());
                    }
                }, 200);
            }
        });
    }

    @NonNull
    @Override
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multi_selection, parent, false);
        return new SongViewHolder(view);
    }
}
