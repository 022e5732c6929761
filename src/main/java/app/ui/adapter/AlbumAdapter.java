/*
 * Shows a list of Artist entries as album rows in a RecyclerView, each with cover art loaded
 * through Glide from MediaLibrary.getAlbumArtUri, a title, an artist name and a randomly themed
 * bottom strip. Tapping a row opens SongOfAlbumFragment in MainActivity. The more button first
 * stores the row's position in pos and then opens a dialog. The dialog's option rows are wired to
 * this adapter's own onClick, which dismisses the dialog and runs playNext, addToQueue,
 * shuffleAlbum or changeAlbumArt against albums.get(pos). Positions picked by getItemViewType use
 * a separate layout but still show an album.
 */
package app.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.playback.PlaybackHelper;
import app.ui.fragment.SongOfAlbumFragment;
import app.util.MediaLibrary;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.nordelor.mi.music.player.R;
import com.mi.core.CoreManager;
import com.pelnotra.xiaomi.bean.Artist;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The adapter is itself the click listener for the option rows of the more dialog, so those clicks
 * land in the outer onClick and not in a holder.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> implements View.OnClickListener {

    private Context context;
    private List<Artist> albums;
    /**
     * Read once from CoreManager in the constructor; binding looks at it only for ad-type rows,
     * and only when it is not empty.
     */
    private List adList;
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_AD = 1;

    /**
     * Holds the adapter position of the row whose more button was tapped last, set before
     * showMoreDialog runs; -1 until the first tap, and showMoreDialog returns early while it is
     * -1.
     */
    private int pos = -1;
    /**
     * Replaced on each showMoreDialog call; the outer onClick dismisses whichever dialog was
     * created last.
     */
    private Dialog dialogMore;

    private AlbumClickListener listener = null;

    public AlbumAdapter(Context context, List<Artist> albums) {
        this.context = context;
        this.albums = albums;
        adList = CoreManager.getInstance().getAdList();
    }

    /**
     * A row tap reads the album at the holder's current adapter position and opens its song list
     * in R.id.myLayout, so context has to be a MainActivity for the cast to work.
     */
    public class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView cover;
        TextView titleView;
        TextView artistView;
        ImageView moreButton;
        View bottomLayout;

        AlbumHolder(View v){
            super(v);
            cover = v.findViewById(R.id.imgAlbum);
            moreButton = v.findViewById(R.id.imgMoreAlbum);
            titleView = v.findViewById(R.id.tvTitleAlbum);
            artistView = v.findViewById(R.id.tvContentAlbum);
            bottomLayout = v.findViewById(R.id.layoutBottomAlbum);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            String albumTitle = albums.get(position).getName();
            String albumArtist = albums.get(position).getArtistName();
            long albumId = albums.get(position).getId();
            ((MainActivity) context).openFragment(R.id.myLayout, SongOfAlbumFragment.newInstance(albumTitle, albumArtist, albumId));
        }

    }

    /**
     * Adds no fields, so ad rows keep every AlbumHolder view reference and the same row-click
     * behaviour; only the inflated layout differs.
     */
    class AdAlbumHolder extends AlbumHolder{
        AdAlbumHolder(View v){
            super(v);
        }
    }

    /**
     * addToQueue, playNext and shuffleAlbum follow one pattern: take the album id at pos, load its
     * songs with MediaLibrary.getSongsByAlbum and pass the list to one MediaLibrary playback call.
     */
    private void addToQueue() {
        long albumId = albums.get(pos).getId();
        List<Song> selectedAlbumSongs = MediaLibrary.getSongsByAlbum(context, albumId);
        MediaLibrary.addSongsToQueue(context, selectedAlbumSongs);
    }

    private void changeAlbumArt() {
        // With no listener set through setListener, choosing the change-art option closes the
        // dialog and does nothing else.
        if (listener != null) listener.onAlbumArtPick(albums.get(pos).getId());
    }

    private void playNext() {
        long albumId = albums.get(pos).getId();
        List<Song> selectedSongs = MediaLibrary.getSongsByAlbum(context, albumId);
        MediaLibrary.addSongsToPlayNext(context, selectedSongs);
    }

    private void shuffleAlbum() {
        long albumId = albums.get(pos).getId();
        List<Song> selectedSongs = MediaLibrary.getSongsByAlbum(context, albumId);
        MediaLibrary.playShuffled(context, selectedSongs);
    }


    private void showMoreDialog() {
        if (pos == -1) return;
        Artist selectedArtist = albums.get(pos);

        dialogMore = new Dialog(context);
        dialogMore.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMore.setContentView(R.layout.dialog_function_folder);

        ImageView imgAlbum = dialogMore.findViewById(R.id.imgSongFolderMore);
        // Both the disk and memory caches are skipped, so the art URI is fetched again each time
        // the dialog opens and never comes from a cached bitmap.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_album_default)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .priority(Priority.HIGH);
        Glide.with(context)
                .load(MediaLibrary.getAlbumArtUri(selectedArtist.getId()))
                .apply(options)
                .into(imgAlbum);

        TextView tvTitle = dialogMore.findViewById(R.id.tvTitleFolderMore);
        TextView tvArtist = dialogMore.findViewById(R.id.tvArtistFolderMore);
        RelativeLayout layoutShuffle = dialogMore.findViewById(R.id.layoutShuffleFolderMore);
        RelativeLayout layoutPlayNext = dialogMore.findViewById(R.id.layoutPlayNextFolderMore);
        RelativeLayout layoutQueue = dialogMore.findViewById(R.id.layoutQueueFolderMore);
        RelativeLayout layoutRename = dialogMore.findViewById(R.id.layoutRenameFolderMore);
        RelativeLayout layoutDelete = dialogMore.findViewById(R.id.layoutDeleteFolderMore);
        RelativeLayout layoutChangeAlbum = dialogMore.findViewById(R.id.layoutChangeAlbumArt);

        tvTitle.setText(selectedArtist.getName());
        tvArtist.setText(selectedArtist.getArtistName());

        // The dialog layout is shared with other menus; here the change-art row is shown and
        // rename and delete are hidden, and only the four visible rows get a click listener.
        layoutChangeAlbum.setVisibility(View.VISIBLE);
        layoutRename.setVisibility(View.GONE);
        layoutDelete.setVisibility(View.GONE);

        layoutShuffle.setOnClickListener(this);
        layoutPlayNext.setOnClickListener(this);
        layoutQueue.setOnClickListener(this);
        layoutChangeAlbum.setOnClickListener(this);

        Window window = dialogMore.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.PauseDialogAnimation;
        }

        dialogMore.show();
    }

    @Override
    public int getItemViewType(int position) {
        // Every seventh position counting from 0 is an ad type, except the last index. With 10
        // albums, positions 0 and 7 are ads; with 8 albums, position 7 is the last index (7 < 7
        // fails), so it stays normal; with 1 album, position 0 is normal.
        if(position%7 == 0 && position < albums.size()-1){
            return TYPE_AD;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layoutChangeAlbumArt:
                // Each case closes the menu before running its action, so a dialog that the action
                // opens does not sit under the menu.
                dialogMore.dismiss();
                changeAlbumArt();
                break;

            case R.id.layoutPlayNextFolderMore:
                dialogMore.dismiss();
                playNext();
                break;

            case R.id.layoutQueueFolderMore:
                dialogMore.dismiss();
                addToQueue();
                break;

            case R.id.layoutShuffleFolderMore:
                dialogMore.dismiss();
                shuffleAlbum();
                break;

        }
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public void onBindViewHolder(@NotNull AlbumHolder holder, int position) {
        if(getItemViewType(position) == TYPE_AD) {
            if (!adList.isEmpty()) {
                // the ad entry is looked up but not used
                adList.get(position % adList.size());
            }
        }

        // Ad-type rows reach this point as well, so every position, ad or not, shows the album at
        // that same index.
        Artist artist = albums.get(position);

        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_album_default)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .priority(Priority.HIGH);

        Glide.with(context)
                .load(MediaLibrary.getAlbumArtUri(artist.getId()))
                .apply(options)
                .into(holder.cover);

        holder.titleView.setText(artist.getName());
        holder.artistView.setText(artist.getArtistName());
        holder.moreButton.setOnClickListener(view -> {
            // Captures the position this holder was bound at, not the position at tap time; the
            // dialog actions then index albums with this value.
            pos = position;
            showMoreDialog();
        });

        // Set background
        int bottomColor = PlaybackHelper.randomThemeColor();
        // The color is picked again on every bind, so a row can change color when it scrolls back
        // into view.
        holder.bottomLayout.setBackgroundColor(ContextCompat.getColor(context, bottomColor));
    }

    @NonNull
    @Override
    public AlbumHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // viewType comes from getItemViewType, so ad layouts are created only for the positions it
        // marks.
        if (viewType == TYPE_AD) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_album_ads, parent, false);
            return new AdAlbumHolder(v);
        } else {
            return new AlbumHolder(inflater.inflate(R.layout.adapter_album, parent, false));
        }
    }


    /**
     * Returns the adapter so the call can be chained after the constructor.
     */
    public AlbumAdapter setListener(AlbumClickListener listener) {
        this.listener = listener;
        return this;
    }

    // interface to set onClick action
    public interface AlbumClickListener {
        void onAlbumArtPick(long albumID);
    }
}
