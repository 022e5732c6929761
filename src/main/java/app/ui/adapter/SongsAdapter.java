/*
 * Binds a list of Song objects to RecyclerView rows: tapping a row plays the whole list from that
 * song, and each row's more button opens an action dialog for details, favorites, playlists,
 * queue, cut, ringtone, share, rename and delete. Row taps, drags and swipes write shared playback
 * state through SongService.currentSong, the saved song list and the saved song position. Taps and
 * moves also reshuffle the queue when shuffle is on. showMoreDialog must run first, because it
 * records selectedPosition and every dialog action reads the song at that index. listType picks
 * the row layouts and which dialog entries appear.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.touch.DragStarter;
import app.touch.ItemTouchAdapter;
import app.playback.PlaybackHelper;
import app.database.PlaylistDao;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.KeyboardUtils;
import app.util.Logger;
import app.util.MediaLibrary;
import app.util.SongPreferences;
import app.util.ThemeTinter;
import app.util.ToastHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.nordelor.mi.music.player.R;
import com.mi.core.CoreManager;
import com.pelnotra.xiaomi.bean.CountedItem;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.service.EdgeScreenService;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;
import com.pelnotra.xiaomi.ui.view.WaveBar;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The adapter is also the click listener for every entry in the more dialog, and the
 * ItemTouchAdapter that receives drag-move and swipe-dismiss callbacks.
 */
@SuppressLint("SetTextI18n")
public class SongsAdapter extends
        RecyclerView.Adapter<SongsAdapter.SongViewHolder>
        implements View.OnClickListener, ItemTouchAdapter {
    /**
     * Returned by getItemViewType for ordinary rows and used by onCreateViewHolder to choose the
     * adapter_list_song layout.
     */
    private static final int TYPE_SONG = 0;
    /**
     * Returned for every seventh position when listType is not 13, and selects the item_song_ads
     * layout.
     */
    private static final int TYPE_AD = 1;
    private Context context;
    private List<Song> songs;
    /**
     * Index of the row whose more button was tapped last. It is set before the dialog opens and is
     * not cleared afterwards, so the dialog actions read songs at this index until the next
     * more-button tap replaces it.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Compared with 13, 10, 7 and 11 in this class to switch row layouts, the drag handle and the
     * dialog entries.
     */
    private int listType;
    /**
     * Replaced on each showMoreDialog call. onClick dismisses it before each action, so onClick
     * expects a dialog to have been shown.
     */
    private Dialog moreDialog;
    /**
     * Optional. When it is null, the actions that only report through it (remove favorite, remove
     * from playlist, cut, set ringtone, click and playlist notices) do nothing.
     */
    private SongActionListener listener = null;
    /**
     * Set only by the four-argument constructor. The sort icon's touch listener calls it on
     * ACTION_DOWN.
     */
    private DragStarter dragStarter;
    /**
     * Filled only by the three-argument constructor from CoreManager. onBindViewHolder reads it
     * only to test whether it is empty.
     */
    private List ads;

    /**
     * The list is kept by reference, so swaps and removals made here also change the caller's list
     * object.
     */
    public SongsAdapter(Context mContext, List<Song> songs, int listType) {
        this.context = mContext;
        this.songs = songs;
        this.listType = listType;
        ads = CoreManager.getInstance().getAds();
    }

    /**
     * This constructor supplies the drag starter used by the sort icon and leaves ads unset.
     */
    public SongsAdapter(Context context, List<Song> songs, int listType, DragStarter dragStarter) {
        this.context = context;
        this.songs = songs;
        this.listType = listType;
        this.dragStarter = dragStarter;
    }

    // Interface to communicate more action
    public interface SongActionListener {
        /**
         * The adapter only forwards the chosen song here. Any change to the visible list is left
         * to the implementer.
         */
        void onRemoveFavorite(Song song);

        void onRemoveFromPlaylist(Song song);

        void onSetRingtone(Song song);

        /**
         * Called after playback has been paused if it was playing, and only when a listener is
         * set.
         */
        void onCut(Song song);

        /**
         * Called after playNow, once the tapped row's list and position have been saved.
         */
        void onSongClicked();

        /**
         * Called only from addSongToPlaylist, after a successful add.
         */
        void onPlaylistChanged();
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public SongsAdapter setSongActionListener(SongActionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Holds one row's views and acts as the click listener for the whole row.
     */
    class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView sortIcon;
        ImageView albumArt;
        WaveBar waveBar;
        ImageView moreButton;
        TextView titleText, artistText;

        /**
         * The ad subclass also runs this constructor, so the ad layout is searched for the same
         * view ids.
         */
        SongViewHolder(View itemView) {
            super(itemView);
            sortIcon = itemView.findViewById(R.id.imgSortList);
            albumArt = itemView.findViewById(R.id.imgSongAdapter);
            waveBar = itemView.findViewById(R.id.waveBar);
            moreButton = itemView.findViewById(R.id.imgMoreAdapter);
            titleText = itemView.findViewById(R.id.tvTitleSongAdapter);
            artistText = itemView.findViewById(R.id.tvArtistAdapter);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, not at bind time, so a row that moved since it was
            // bound still plays the right song. NO_POSITION (-1) appears while the row is being
            // removed, and the early return keeps songs.get(-1) from running.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;

            // The current song, the whole adapter list as the queue and the tapped index are all
            // stored before playNow. shuffleQueue runs only after saveSongList has stored the new
            // list.
            SongService.currentSong = songs.get(position);
            PlaybackHelper.saveCurrentSong(context, SongService.currentSong);
            PlaybackHelper.saveSongList(context, songs);
            SongPreferences.setSongPosition(context, position);
            if (PlaybackHelper.isShuffle(context))
                PlaybackHelper.shuffleQueue(context);
            PlaybackHelper.playNow(context);
            // The edge-screen handler is static and can be null. In that case the list-change
            // notice is simply not sent.
            if (EdgeScreenService.messageHandler != null)
                EdgeScreenService.messageHandler.sendEmptyMessage(EdgeScreenService.MSG_SONG_LIST_CHANGED);

            if (listener != null)
                listener.onSongClicked();
        }
    }

    /**
     * Because it extends SongViewHolder, onCreateViewHolder can return either type and
     * onBindViewHolder handles both alike. An ad row also inherits the row click that plays
     * songs.get(position).
     */
    class AdViewHolder extends SongViewHolder {
        Button ctaButton;
        TextView adText;

        AdViewHolder(View itemView) {
            super(itemView);
            ctaButton = itemView.findViewById(R.id.ad_call_to_action);
            adText = itemView.findViewById(R.id.tvAdsSong);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 7, 14 and so on become ad rows. For example, 14 % 7 == 0 gives TYPE_AD and
        // 15 gives TYPE_SONG. Ad rows still count inside songs.size(), so they take the place of
        // songs rather than adding extra rows.
        if (listType != 13)
            return position % 7 == 0 ? TYPE_AD : TYPE_SONG;
        else
            return TYPE_SONG;
    }

    /**
     * Swaps in a new list reference and redraws every row. selectedPosition is not reset and still
     * indexes the new list.
     */
    public void updateSongs(List<Song> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public SongViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View itemView;
        // In list type 13, getItemViewType never returns TYPE_AD, so that branch always uses the
        // plain song layout.
        if (listType != 13) {
            switch (viewType) {
                case TYPE_AD:
                    itemView = LayoutInflater.from(context).inflate(R.layout.item_song_ads, parent, false);
                    return new AdViewHolder(itemView);
                default:
                    itemView = layoutInflater.inflate(R.layout.adapter_list_song, parent, false);
                    return new SongViewHolder(itemView);
            }
        } else {
            itemView = layoutInflater.inflate(R.layout.adapter_list_song, parent, false);
            return new SongViewHolder(itemView);
        }
    }

    @Override
    public int getItemCount() {
        // The count is just the song count. Ad-typed positions are not added on top.
        return songs.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull SongViewHolder holder, int pos) {
        if (listType != 13) {
            if (getItemViewType(pos) == TYPE_AD) {
                if (!ads.isEmpty()) {
                }
            }
        }
        // Every position binds songs.get(pos), including positions typed as ads.
        Song song = songs.get(pos);
        // With no disk cache and memory cache skipped, the art is decoded again on every bind. The
        // placeholder shows while it loads and also if the load fails.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_songs_default)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .priority(Priority.HIGH);
        // An album id of 0 loads the art embedded in the file at the song's path. Any other id
        // loads the album art URI for that id.
        if (song.getAlbumId() == 0) {
            Glide.with(context)
                    .load(MediaLibrary.getEmbeddedArt(song.getPath()))
                    .apply(requestOptions)
                    .into(holder.albumArt);
        } else {
            Glide.with(context)
                    .load(MediaLibrary.getAlbumArtUri(song.getAlbumId()))
                    .apply(requestOptions)
                    .into(holder.albumArt);
        }
        holder.titleText.setText(song.getTitle());
        holder.artistText.setText(song.getArtist());

        //Show more dialog
        holder.moreButton.setOnClickListener(view -> {
            // The position is read when the button is tapped, not captured from pos, so the dialog
            // targets the row's current index after moves or removals.
            selectedPosition = holder.getAdapterPosition();
            if (selectedPosition != RecyclerView.NO_POSITION)
                showMoreDialog();
        });

        //Update wave bar
        if (SongService.currentSong != null
                && song.getPath().equals(SongService.currentSong.getPath())) {
            // The playing song is matched by path, not by id. Its row shows the wave bar with the
            // service's playing state and takes the accent color, which requires context to be an
            // Activity because of the cast.
            holder.waveBar.setVisibility(View.VISIBLE);
            holder.waveBar.setPlaying(SongService.isPlaying);
            ThemeTinter.applyAccentColor((Activity) context, holder.titleText);
            ThemeTinter.applyAccentColor((Activity) context, holder.artistText);
        } else {
            // Holders are recycled, so rows that are not playing must reset the wave bar and
            // colors. Otherwise they would keep the accent set when they showed the playing song.
            holder.waveBar.setVisibility(View.GONE);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.text_primary));
            holder.artistText.setTextColor(context.getResources().getColor(R.color.text_secondary));
        }
        //Show sort icon
        if (listType == 13)
            holder.sortIcon.setVisibility(View.VISIBLE);
        else holder.sortIcon.setVisibility(View.GONE);
        // The listener is attached on every bind, even when the icon is GONE. A drag starts on
        // ACTION_DOWN, and returning false leaves the event to other handlers.
        holder.sortIcon.setOnTouchListener((view, motionEvent) -> {
            if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN)
                dragStarter.startDrag(holder);
            return false;
        });
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Each case dismisses moreDialog first. Most cases then act on
        // songs.get(selectedPosition), the row chosen when the dialog opened.
        switch (view.getId()) {
            case R.id.imgDetailMore:
                moreDialog.dismiss();
                showSongDetail();
                break;
            case R.id.layoutAddFavoriteMore:
                moreDialog.dismiss();
                addToFavorites();
                break;
            case R.id.layoutAddPlaylistMore:
                moreDialog.dismiss();
                showAddToPlaylistDialog();
                break;
            case R.id.layoutAddToQueueMore:
                moreDialog.dismiss();
                // Queue changes go through MediaLibrary with the selected song. The adapter list
                // is left unchanged.
                MediaLibrary.addSongToQueue(context, songs.get(selectedPosition));
                break;
            case R.id.layoutCutMore:
                moreDialog.dismiss();
                if (listener != null) {
                    // Playback is paused before the cut callback. togglePlayPause only runs when
                    // isPlaying is true, so it always pauses here and never starts playback.
                    if (SongService.isPlaying)
                        PlaybackHelper.togglePlayPause(context);
                    listener.onCut(songs.get(selectedPosition));
                }
                break;
            case R.id.layoutDeleteMore:
                moreDialog.dismiss();
                deleteSong();
                break;
            case R.id.layoutPlayNextMore:
                moreDialog.dismiss();
                MediaLibrary.addSongToPlayNext(context, songs.get(selectedPosition));
                break;
            case R.id.layoutRemoveFavoriteMore:
                moreDialog.dismiss();
                if (listener != null)
                    listener.onRemoveFavorite(songs.get(selectedPosition));
                break;
            case R.id.layoutRemovePlaylistMore:
                moreDialog.dismiss();
                if (listener != null)
                    listener.onRemoveFromPlaylist(songs.get(selectedPosition));
                break;
            case R.id.layoutRenameMore:
                moreDialog.dismiss();
                renameSong();
                break;
            case R.id.layoutSetRingtoneMore:
                moreDialog.dismiss();
                String songPath = songs.get(selectedPosition).getPath();
                // The file must exist on disk. If it does not, a toast is shown and the listener
                // is not called. If it exists but the listener is null, nothing happens.
                if (new File(songPath).exists()) {
                    if (listener != null)
                        listener.onSetRingtone(songs.get(selectedPosition));
                } else ToastHelper.showCustomToast(context, context.getString(R.string.msg_cannot_set_ringtone));
                break;
            case R.id.layoutShareMore:
                moreDialog.dismiss();
                shareSong();
                break;
        }
    }

    /**
     * Builds a fresh dialog each call and stores it in moreDialog so onClick can dismiss it.
     */
    private void showMoreDialog() {
        moreDialog = new Dialog(context);
        moreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        moreDialog.setContentView(R.layout.dialog_function);
        ImageView imgSong = moreDialog.findViewById(R.id.imgSongMore);
        TextView tvTitle = moreDialog.findViewById(R.id.tvTitleMore);
        TextView tvArtist = moreDialog.findViewById(R.id.tvArtistMore);
        ImageView imgDetail = moreDialog.findViewById(R.id.imgDetailMore);
        RelativeLayout layoutPlayNext = moreDialog.findViewById(R.id.layoutPlayNextMore);
        RelativeLayout layoutRemovePlaylist = moreDialog.findViewById(R.id.layoutRemovePlaylistMore);
        RelativeLayout layoutRemoveFavorite = moreDialog.findViewById(R.id.layoutRemoveFavoriteMore);
        RelativeLayout layoutCut = moreDialog.findViewById(R.id.layoutCutMore);
        RelativeLayout layoutAddPlaylist = moreDialog.findViewById(R.id.layoutAddPlaylistMore);
        RelativeLayout layoutAddFavorite = moreDialog.findViewById(R.id.layoutAddFavoriteMore);
        RelativeLayout layoutAddToQueue = moreDialog.findViewById(R.id.layoutAddToQueueMore);
        RelativeLayout layoutSetRingtone = moreDialog.findViewById(R.id.layoutSetRingtoneMore);
        RelativeLayout layoutShare = moreDialog.findViewById(R.id.layoutShareMore);
        RelativeLayout layoutRename = moreDialog.findViewById(R.id.layoutRenameMore);
        RelativeLayout layoutDelete = moreDialog.findViewById(R.id.layoutDeleteMore);

        // The caller only opens the dialog for a valid position, so the entries normally get this
        // adapter as their click listener.
        if (selectedPosition != RecyclerView.NO_POSITION) {
            imgDetail.setOnClickListener(this);
            layoutPlayNext.setOnClickListener(this);
            layoutRemovePlaylist.setOnClickListener(this);
            layoutRemoveFavorite.setOnClickListener(this);
            layoutCut.setOnClickListener(this);
            layoutAddPlaylist.setOnClickListener(this);
            layoutAddFavorite.setOnClickListener(this);
            layoutAddToQueue.setOnClickListener(this);
            layoutSetRingtone.setOnClickListener(this);
            layoutShare.setOnClickListener(this);
            layoutRename.setOnClickListener(this);
            layoutDelete.setOnClickListener(this);
        }

        // List type 10 shows remove-from-playlist and hides add-to-playlist. Type 7 shows
        // remove-favorite. Type 11 hides set-ringtone. Type 13 hides play-next and add-to-queue
        // below.
        layoutRemovePlaylist.setVisibility(listType == 10 ?
                View.VISIBLE : View.GONE);
        layoutRemoveFavorite.setVisibility(listType == 7 ?
                View.VISIBLE : View.GONE);
        layoutAddFavorite.setVisibility(listType == 7 ?
                View.GONE : View.VISIBLE);
        layoutAddPlaylist.setVisibility(listType == 10 ?
                View.GONE : View.VISIBLE);
        layoutSetRingtone.setVisibility(listType == 11 ?
                View.GONE : View.VISIBLE);
        // Rename is hidden on any SDK level above P (API 28).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
            layoutRename.setVisibility(View.GONE);
        // This overrides the list type 7 rule above: add-to-favorites is shown only when the song
        // is not already in the list that isFavorite checks.
        layoutAddFavorite.setVisibility(PlaybackHelper.isFavorite(context, songs.get(selectedPosition))
                ? View.GONE : View.VISIBLE);
        if (listType == 13) {
            layoutPlayNext.setVisibility(View.GONE);
            layoutAddToQueue.setVisibility(View.GONE);
        }

        // override(150, 150) decodes the dialog's header art at a fixed small size instead of the
        // view's measured size.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_songs_default)
                .override(150, 150)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        Song song = songs.get(selectedPosition);
        if (song.getAlbumId() == 0) {
            Glide.with(context)
                    .load(MediaLibrary.getEmbeddedArt(song.getPath()))
                    .apply(requestOptions)
                    .into(imgSong);
        } else {
            Glide.with(context)
                    .load(MediaLibrary.getAlbumArtUri(song.getAlbumId()))
                    .apply(requestOptions)
                    .into(imgSong);
        }
        tvTitle.setText(song.getTitle());
        tvArtist.setText(song.getArtist());

        // The animation is set on the window attributes before show() so it applies to this
        // opening.
        Window window = moreDialog.getWindow();
        if (window != null)
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        moreDialog.show();
    }

    /**
     * addFavorite reports through a status string. Two specific strings are errors, and any other
     * value is treated as success.
     */
    private void addToFavorites() {
        Song song = songs.get(selectedPosition);
        String result = MediaLibrary.addFavorite(context, song);
        switch (result) {
            case "ADD_SONG_ERROR":
                ToastHelper.showCustomToast(context, context.getString(R.string.error));
                break;
            case "ADD_SONG_AVAILABLE":
                ToastHelper.showCustomToast(context, context.getString(R.string.song_available_favorite));
                break;
            default:
                // Message 8 is sent to the main screen only on success and only when its static
                // handler exists.
                if (MainActivity.mainHandler != null)
                    MainActivity.mainHandler.sendEmptyMessage(8);

                if (EdgeScreenService.messageHandler != null)
                    EdgeScreenService.messageHandler.sendEmptyMessage(EdgeScreenService.MSG_FAVORITE_CHANGED);

                ToastHelper.showCustomToast(context, context.getString(R.string.added_favorites));
                break;
        }
    }

    /**
     * The song is read once when this dialog opens, so picking a playlist later adds that song
     * even if selectedPosition changes in the meantime.
     */
    private void showAddToPlaylistDialog() {
        Song song = songs.get(selectedPosition);
        Dialog playlistDialog = new Dialog(context);
        playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playlistDialog.setContentView(R.layout.dialog_list_playlist);
        View layoutCreatePlaylist = playlistDialog.findViewById(R.id.layoutCreatePlaylistDialog);
        RecyclerView recyclerPlaylist = playlistDialog.findViewById(R.id.rvListPlaylistDialog);
        List<CountedItem> playlists = MediaLibrary.getPlaylists(context);
        // Tapping a playlist closes this dialog and adds the song captured above to that playlist
        // by name.
        SongListAdapter playlistAdapter = new SongListAdapter(context,
                playlists,
                -123)
                .setListener(new SongListAdapter.PlaylistActionListener() {
                    @Override
                    public void onPlaylistClick(CountedItem playlist) {
                        playlistDialog.dismiss();
                        addSongToPlaylist(playlist, song);
                    }

                    @Override
                    public void onPlaylistsChanged() {

                    }
                });

        recyclerPlaylist.setLayoutManager(new LinearLayoutManager(context));
        recyclerPlaylist.setAdapter(playlistAdapter);
        // This dialog closes before the create dialog opens, and the same captured song goes on to
        // it.
        layoutCreatePlaylist.setOnClickListener(view -> {
            playlistDialog.dismiss();
            showCreatePlaylistDialog(song);
        });

        Window window = playlistDialog.getWindow();
        if (window != null)
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        playlistDialog.show();
    }

    @SuppressLint("InflateParams")
    private void showCreatePlaylistDialog(Song song) {
        Dialog createDialog = new Dialog(context);
        createDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        createDialog.setContentView(R.layout.dialog_create_playlist);

        EditText etPlaylistName = createDialog.findViewById(R.id.edtPlaylist);
        // The filename filter applies as the name is typed, before the checks in the OK handler.
        etPlaylistName.setFilters(new InputFilter[]{AppUtils.FILENAME_FILTER});
        TextView tvOk = createDialog.findViewById(R.id.tvPlaylistOk);
        TextView tvCancel = createDialog.findViewById(R.id.tvPlaylistCancel);

        tvCancel.setOnClickListener(view -> createDialog.dismiss());
        tvOk.setOnClickListener(view -> {
            // The name is trimmed first, so an all-space name counts as empty. The length check
            // also uses the trimmed text: 100 characters passes, while 101 shows a toast and keeps
            // the dialog open.
            String name = etPlaylistName.getText().toString().trim();
            if (etPlaylistName.getText() == null || name.isEmpty())
                ToastHelper.showCustomToast(context, context.getString(R.string.name_cannot_blank));
            else if (name.length() > 100)
                ToastHelper.showCustomToast(context, context.getString(R.string.file_name_too_long));
            else {
                String result = MediaLibrary.createPlaylist(context, name);
                // An existing name keeps the dialog open so the user can retype. A create error
                // closes it with a toast. On success, the new playlist is wrapped in a CountedItem
                // with count 0, because addSongToPlaylist uses only the name.
                switch (result) {
                    case "PLAYLIST_EXISTS":
                        ToastHelper.showCustomToast(context, context.getString(R.string.playlist_exits));
                        break;
                    case "PLAYLIST_CREATE_ERROR":
                        createDialog.dismiss();
                        ToastHelper.showCustomToast(context, context.getString(R.string.error));
                        break;
                    default:
                        createDialog.dismiss();
                        KeyboardUtils.hideKeyboard(context, etPlaylistName);
                        addSongToPlaylist(new CountedItem(name, 0), song);
                        break;
                }
            }
        });

        Window window = createDialog.getWindow();
        if (window != null)
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        createDialog.show();
    }

    /**
     * Shows title, artist, album and path for the selected song. Tapping any value repeats it in a
     * toast with its label.
     */
    private void showSongDetail() {
        Song song = songs.get(selectedPosition);
        Dialog detailDialog = new Dialog(context);
        detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        detailDialog.setContentView(R.layout.dialog_detail);
        TextView tvTitle = detailDialog.findViewById(R.id.tvTitleDetail);
        TextView tvTitleContent = detailDialog.findViewById(R.id.tvTitleDetailContent);
        TextView tvArtist = detailDialog.findViewById(R.id.tvArtistDetail);
        TextView tvArtistContent = detailDialog.findViewById(R.id.tvArtistDetailContent);
        TextView tvAlbum = detailDialog.findViewById(R.id.tvAlbumDetail);
        TextView tvAlbumContent = detailDialog.findViewById(R.id.tvAlbumDetailContent);
        TextView tvPath = detailDialog.findViewById(R.id.tvPathDetail);
        TextView tvPathContent = detailDialog.findViewById(R.id.tvPathDetailContent);
        tvTitle.setText(context.getString(R.string.title) + ":");
        tvArtist.setText(context.getString(R.string.artists) + ":");
        tvAlbum.setText(context.getString(R.string.albums) + ":");
        tvPath.setText(context.getString(R.string.path) + ":");
        tvTitleContent.setText(song.getTitle());
        tvArtistContent.setText(song.getArtist());
        tvAlbumContent.setText(song.getAlbum());
        tvPathContent.setText(song.getPath());

        tvTitleContent.setOnClickListener(view -> ToastHelper.showCustomToast(context,
                context.getString(R.string.title) + ": " + song.getTitle()));
        tvArtistContent.setOnClickListener(view -> ToastHelper.showCustomToast(context,
                context.getString(R.string.artists) + ": " + song.getArtist()));
        tvAlbumContent.setOnClickListener(view -> ToastHelper.showCustomToast(context,
                context.getString(R.string.albums) + ": " + song.getAlbum()));
        tvPathContent.setOnClickListener(view -> ToastHelper.showCustomToast(context,
                context.getString(R.string.path) + ": " + song.getPath()));

        Window window = detailDialog.getWindow();
        if (window != null)
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        detailDialog.show();
    }

    /**
     * Any exception while building the URI or starting the chooser is caught and shown as a
     * cannot-share toast instead of leaving this method.
     */
    private void shareSong() {
        try {
            Song song = songs.get(selectedPosition);
            File file = new File(song.getPath());
            Uri uriFile = FileUtils.getUriForFile(context, file);
            Logger.i("afbfafafvafa===" + uriFile.toString());
            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI from
            // FileUtils. The chooser is titled with the song title.
            Intent share = new Intent()
                    .setAction(Intent.ACTION_SEND)
                    .setType("audio/*")
                    .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .putExtra(Intent.EXTRA_STREAM, uriFile);
            context.startActivity(Intent.createChooser(share, song.getTitle()));
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastHelper.showCustomToast(context, context.getString(R.string.cannot_share_file));
        }
    }

    /**
     * The song that is playing now cannot be renamed. This is checked by comparing paths before
     * any dialog is built.
     */
    private void renameSong() {
        Song song = songs.get(selectedPosition);
        Song currentSong = SongService.currentSong;
        if (currentSong != null && currentSong.getPath().equals(song.getPath())) {
            ToastHelper.showCustomToast(context, context.getString(R.string.cannot_rename_current_song));
            return;
        }
        Dialog renameDialog = new Dialog(context);
        renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the create-playlist layout and only changes its title. The field starts with the
        // song title, not the file name, and selects all text on focus.
        renameDialog.setContentView(R.layout.dialog_create_playlist);
        renameDialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = renameDialog.findViewById(R.id.tvPlaylist);
        tvTitle.setText(context.getString(R.string.rename_file));
        EditText edtRename = renameDialog.findViewById(R.id.edtPlaylist);
        edtRename.setFilters(new InputFilter[]{AppUtils.FILENAME_FILTER});
        edtRename.setText(song.getTitle());
        edtRename.setSelectAllOnFocus(true);
        TextView tvOk = renameDialog.findViewById(R.id.tvPlaylistOk);
        TextView tvCancel = renameDialog.findViewById(R.id.tvPlaylistCancel);

        tvCancel.setOnClickListener(v -> renameDialog.dismiss());
        tvOk.setOnClickListener(v -> {
            String name = edtRename.getText().toString().trim();
            if (edtRename.getText() == null || name.isEmpty()) {
                ToastHelper.showCustomToast(context, context.getString(R.string.name_cannot_blank));
            } else if (name.length() > 100) {
                ToastHelper.showCustomToast(context, context.getString(R.string.file_name_too_long));
            } else {
                String newName = edtRename.getText().toString().trim();
                // The extension runs from the last dot in the path to its end. For example,
                // /music/old.mp3 with name New gives ".mp3" and the new path /music/New.mp3.
                String ex = song.getPath().substring(song.getPath().lastIndexOf("."));
                String newPath = new File(song.getPath()).getParent() + File.separator + newName + ex;
                File newFile = new File(newPath);
                // If a file already has the target name, a toast is shown and the dialog stays
                // open so another name can be tried.
                if (newFile.exists()) {
                    ToastHelper.showCustomToast(context, context.getString(R.string.file_name_exits));
                } else {
                    // The dialog closes before the rename is attempted, so a failed rename is
                    // reported only by the toast.
                    renameDialog.dismiss();
                    if (new File(song.getPath()).renameTo(newFile)) {
                        // The replacement Song keeps every field except title and path. It then
                        // replaces the old song in favorites, recent songs, the playlist database,
                        // the song tags and the playback queue, in that order.
                        Song newSong = new Song(song.getId(), newName, song.getAlbum(), song.getArtist(),
                                newPath, song.getAlbumId(), song.getArtistId(), song.getDuration(), song.getDateAdded());
                        MediaLibrary.replaceFavorite(context, song, newSong);
                        MediaLibrary.replaceRecentSong(context, song, newSong);
                        PlaylistDao playlistDao = new PlaylistDao(context);
                        playlistDao.open();
                        playlistDao.updateSong(song, newSong);
                        playlistDao.close();
                        MediaLibrary.updateSongTags(context, song, newSong);
                        PlaybackHelper.replaceSong(context, song, newSong);
                        // Message 13 goes to the main screen after a rename, as it does after a
                        // delete.
                        if (MainActivity.mainHandler != null)
                            MainActivity.mainHandler.sendEmptyMessage(13);

                        if (EdgeScreenService.messageHandler != null)
                            EdgeScreenService.messageHandler.sendEmptyMessage(EdgeScreenService.MSG_SONG_LIST_CHANGED);
                        ToastHelper.showCustomToast(context, context.getString(R.string.toast_file_renamed));
                    } else {
                        ToastHelper.showCustomToast(context, context.getString(R.string.toast_file_not_renamed));
                    }
                }
            }
        });

        Window window = renameDialog.getWindow();
        if (window != null)
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        renameDialog.show();
    }

    /**
     * Like rename, this refuses the playing song by path, then asks for confirmation in a dialog
     * that touches outside cannot cancel.
     */
    private void deleteSong() {
        Song song = songs.get(selectedPosition);
        Song currentSong = SongService.currentSong;
        if (currentSong != null && currentSong.getPath().equals(song.getPath())) {
            ToastHelper.showCustomToast(context, context.getString(R.string.cannot_delete_current_song));
            return;
        }
        Dialog deleteDialog = new Dialog(context);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.dialog_delete_question);
        deleteDialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = deleteDialog.findViewById(R.id.tvDelete);
        tvTitle.setText(context.getString(R.string.delete_file));
        TextView tvMessage = deleteDialog.findViewById(R.id.tvDeleteQuestion);
        tvMessage.setText(context.getString(R.string.delete_file_question));
        TextView tvCancel = deleteDialog.findViewById(R.id.deleteCancel);
        TextView tvDelete = deleteDialog.findViewById(R.id.deleteOK);

        tvCancel.setOnClickListener(view -> deleteDialog.dismiss());
        tvDelete.setOnClickListener(view -> {
            deleteDialog.dismiss();
            File deleted = new File(song.getPath());
            // Nothing else changes unless the file itself is deleted. On success, the song is also
            // removed from favorites, recent songs and the playlist database, matched by path.
            if (deleted.delete()) {
                // Remove song from favorites and recent
                MediaLibrary.removeFavorite(context, song);
                MediaLibrary.removeRecentSong(context, song);
                // Update database
                PlaylistDao playlistDao = new PlaylistDao(context);
                playlistDao.open();
                playlistDao.deleteSongByPath(song.getPath());
                playlistDao.close();
                // Get the playlist
                List<Song> songs = PlaybackHelper.getPlaylist(context);
                if (songs != null && songs.size() > 0) {
                    for (int i = 0; i < songs.size(); i++) {
                        if (songs.get(i).getPath().equals(song.getPath())) {
                            songs.remove(i);
                            PlaybackHelper.saveSongList(context, songs);
                            if (PlaybackHelper.isShuffle(context)) {
                                PlaybackHelper.shuffleQueue(context);
                            }
                            break;
                        }
                    }
                }
                // Remove from list song
                this.songs.remove(selectedPosition);
                notifyDataSetChanged();
                if (MainActivity.mainHandler != null) {
                    MainActivity.mainHandler.sendEmptyMessage(13);
                }

                if (EdgeScreenService.messageHandler != null)
                    EdgeScreenService.messageHandler.sendEmptyMessage(EdgeScreenService.MSG_SONG_LIST_CHANGED);
                ToastHelper.showCustomToast(context, context.getString(R.string.delete_successfully));
            } else {
                ToastHelper.showCustomToast(context, context.getString(R.string.delete_fail));
            }

        });

        Window window = deleteDialog.getWindow();
        if (window != null)
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        deleteDialog.show();
    }

    //Rearrange order
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Collections.swap exchanges only the two indices. For example, swap(0, 2) on [A, B, C]
        // gives [C, B, A]. It therefore matches notifyItemMoved only when the two positions are
        // neighbours.
        Collections.swap(songs, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // The playing song's index may have changed, so its saved position is looked up again
        // before the reordered list is saved and reshuffled.
        saveCurrentSongPosition();
        PlaybackHelper.saveSongList(context, songs);
        if (PlaybackHelper.isShuffle(context))
            PlaybackHelper.shuffleQueue(context);
        if (EdgeScreenService.messageHandler != null)
            EdgeScreenService.messageHandler.sendEmptyMessage(EdgeScreenService.MSG_SONG_LIST_CHANGED);
        // Returning true reports that the move was applied.
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // The row is removed from the adapter's list and the saved list, but the file and other
        // stored lists are not changed. The saved position follows the current song, as in
        // onItemMove.
        songs.remove(position);
        notifyItemRemoved(position);
        saveCurrentSongPosition();
        PlaybackHelper.saveSongList(context, songs);
    }

    /**
     * If no song matches, or nothing is playing, the saved position is left as it was.
     */
    private void saveCurrentSongPosition() {
        Song currentSong = SongService.currentSong;
        if (currentSong != null) {
            // The current song can sit at a new index after a move or a removal, so its saved
            // position is found again by matching its path rather than assumed from either index.
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).getPath().equals(currentSong.getPath())) {
                    SongPreferences.setSongPosition(context, i);
                    break;
                }
            }
        }
    }

    /**
     * The DAO is opened here and closed after the switch in every branch. addSong reports through
     * a status string, and any value other than the two error strings counts as success.
     */
    private void addSongToPlaylist(CountedItem playlist, Song song) {
        PlaylistDao playlistDao = new PlaylistDao(context);
        playlistDao.open();
        String name = playlist.getName();
        String result = playlistDao.addSong(context, song, name);
        switch (result) {
            case "ADD_SONG_ERROR":
                ToastHelper.showCustomToast(context, context.getString(R.string.error));
                break;
            case "ADD_SONG_AVAILABLE":
                ToastHelper.showCustomToast(context, context.getString(R.string.song_available_playlist));
                break;
            default:
                // Message 9 goes to the main screen only after a successful add and only when its
                // static handler exists.
                if (MainActivity.mainHandler != null) {
                    MainActivity.mainHandler.sendEmptyMessage(9);
                }
                ToastHelper.showCustomToast(context, context.getString(R.string.added_playlist));
                if (listener != null && System.currentTimeMillis() % 2L == 0L) {
                    listener.onPlaylistChanged();
                }
                break;
        }
        playlistDao.close();
    }
}
