/*
 * Lists folders as rows showing the folder name, its path and a default folder icon. Tapping a row
 * opens FolderSongsFragment in the MainActivity container. The more button forwards the folder to
 * an optional FolderClickListener. Positions that are multiples of seven get the ad row layout,
 * but every position, ad or not, is still bound from the folder at the same index, because
 * getItemCount counts folders only.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.fragment.FolderSongsFragment;
import app.util.ToastHelper;

import com.bumptech.glide.Glide;
import com.nordelor.mi.music.player.R;
import com.mi.core.CoreManager;
import com.pelnotra.xiaomi.bean.Folder;
import com.pelnotra.xiaomi.ui.activity.MainActivity;
import com.pelnotra.xiaomi.ui.view.WaveBar;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder>  {

    private static final int TYPE_FOLDER = 0;
    private static final int TYPE_AD = 1;

    private List<Folder> folders;
    /**
     * Fetched once from CoreManager when the adapter is built. The only use in this adapter is the
     * emptiness check in onBindViewHolder.
     */
    private List adItems;
    private Context context;
    /**
     * Stays null until setOnFolderClickListener is called, and more-button taps do nothing while
     * it is null.
     */
    private FolderClickListener folderClickListener = null;

    public FolderAdapter( Context context, List<Folder> folders) {
        this.context = context;
        this.folders = folders;
        this.adItems = CoreManager.getInstance().getAdList();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gives TYPE_AD, 1 to 6 give TYPE_FOLDER, 7 gives TYPE_AD again, and so on.
        // onCreateViewHolder uses this value to pick the layout.
        return position % 7 == 0 ? TYPE_AD : TYPE_FOLDER;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {

        if (getItemViewType(position) == TYPE_AD && !adItems.isEmpty()) {
        }

        // Ad-type rows reach this line too and are filled with folder data, since the count and
        // indexes come only from folders.
        Folder folder = folders.get(position);

        holder.title.setText(folder.getName());

        holder.waveBar.setVisibility(View.GONE);

        // Every row gets the same default drawable, loaded through Glide into the recycled
        // ImageView.
        Glide.with(context).load(R.drawable.ic_folders_default).into(holder.cover);


        String path = folder.getPath();
        holder.artist.setText(path);

        // Ellipsizing at the start cuts a long path at its beginning, so the last segments of the
        // path stay visible.
        holder.artist.setEllipsize(TextUtils.TruncateAt.START);

        // The lambda reads folderClickListener when the tap happens, not at bind time, so a
        // listener set after binding still receives the folder.
        holder.moreButton.setOnClickListener(view -> {
            if (folderClickListener != null) {
                folderClickListener.onFolderClick(folder);
            }
        });

    }

    @NonNull
    @Override
    public FolderAdapter.FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Ad rows inflate a different layout but are still returned as a FolderViewHolder
        // subclass, so onBindViewHolder handles both types the same way.
        if (viewType == TYPE_AD) {
            View adView = LayoutInflater.from(context).inflate(R.layout.item_song_ads, parent, false);
            return new FolderAdapter.FolderAdViewHolder(adView);
        } else {
            View normalView = inflater.inflate(R.layout.adapter_list_song, parent, false);
            return new FolderAdapter.FolderViewHolder(normalView);
        }
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView cover, moreButton;
        TextView title, artist;
        WaveBar waveBar;

        FolderViewHolder(@NonNull final View itemView) {
            super(itemView);

            cover = itemView.findViewById(R.id.imgSongAdapter);
            title = itemView.findViewById(R.id.tvTitleSongAdapter);
            artist = itemView.findViewById(R.id.tvArtistAdapter);
            moreButton = itemView.findViewById(R.id.imgMoreAdapter);
            waveBar = itemView.findViewById(R.id.waveBar);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // An unbound holder has position -1 and no folder.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;

            Folder folder = folders.get(position);

            if (folder == null) {
                // A null entry in the list shows the generic error toast instead of opening a
                // fragment.
                ToastHelper.showCustomToast(context, context.getString(R.string.error));
                return;
            }
            ((MainActivity) context).openFragment(R.id.myLayout, FolderSongsFragment.newInstance(folder));

        }
    }

    /**
     * Extends FolderViewHolder so the base constructor also looks up the folder row ids and sets
     * the click listener in the ad layout. The ad button and title are then found on top of those.
     */
    class FolderAdViewHolder extends FolderAdapter.FolderViewHolder {
        Button ctaButton;
        TextView adTitle;

        FolderAdViewHolder(@NonNull View itemView) {
            super(itemView);
            ctaButton = itemView.findViewById(R.id.ad_call_to_action);
            adTitle = itemView.findViewById(R.id.tvAdsSong);
        }
    }

    /**
     * Returns this so it can be chained onto the constructor call.
     */
    public FolderAdapter setOnFolderClickListener(FolderClickListener listener) {
        folderClickListener = listener;
        return this;
    }

    /**
     * Receives the folder whose more button was tapped. A tap on the row itself opens
     * FolderSongsFragment and does not go through this listener.
     */
    public interface FolderClickListener {
        void onFolderClick(Folder folder);
    }
}
