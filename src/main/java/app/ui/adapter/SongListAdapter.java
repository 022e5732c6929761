/*
 * Shows a list of CountedItem playlists in a RecyclerView, each with a default icon, its name and
 * its song count. What a row tap does depends on displayMode: in mode 4 it opens
 * SongOfPlaylistFragment, and in any other mode it hands the item to
 * PlaylistActionListener.onPlaylistClick. Only in mode 4 does each row get a more button. That
 * button stores the row position in pos and opens a menu dialog whose rows call this adapter's
 * onClick. From there, play-next, queue and shuffle load the playlist's songs through a
 * short-lived PlaylistDao. Rename and delete open their own dialogs, which change storage through
 * MediaLibrary and then update the in-memory list and the view to match.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.database.PlaylistDao;
import app.ui.fragment.SongOfPlaylistFragment;
import app.util.AppUtils;
import app.util.KeyboardUtils;
import app.util.MediaLibrary;
import app.util.ToastHelper;

import com.bumptech.glide.Glide;
import com.nordelor.mi.music.player.R;
import com.mi.core.CoreManager;
import com.pelnotra.xiaomi.bean.CountedItem;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.ui.activity.MainActivity;
import com.pelnotra.xiaomi.ui.view.WaveBar;

import java.util.List;

/**
 * Implements View.OnClickListener so the more-dialog rows can route their clicks through the outer
 * onClick.
 */
public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongHolder> implements View.OnClickListener {

    private Context context;
    private List<CountedItem> playlists;
    /**
     * Only the value 4 is ever compared: it turns on the more button, the menu and fragment
     * navigation, while any other value hides the more button and sends row taps to the listener.
     */
    private int displayMode;
    private List adList;

    private static final int TYPE_PLAYLIST = 0;
    private static final int TYPE_AD = 1;

    /**
     * Position of the row whose more button was tapped last; playNext, addToQueue,
     * shufflePlaylist, renamePlaylist and deletePlaylist all index playlists with it.
     */
    private int pos = -1;
    private Dialog dialogMore;

    private PlaylistActionListener listener = null;

    public SongListAdapter(Context context, List<CountedItem> playlists, int displayMode) {
        this.context = context;
        this.playlists = playlists;
        this.displayMode = displayMode;
        adList = CoreManager.getInstance().getAdList();
    }

    /**
     * waveBar is looked up here, but binding hides it on every row.
     */
    public class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView cover;
        TextView titleView;
        TextView artistView;
        ImageView moreButton;
        WaveBar waveBar;

        public SongHolder(View v){
            super(v);
            cover = v.findViewById(R.id.imgSongAdapter);
            waveBar = v.findViewById(R.id.waveBar);
            moreButton = v.findViewById(R.id.imgMoreAdapter);
            titleView = v.findViewById(R.id.tvTitleSongAdapter);
            artistView = v.findViewById(R.id.tvArtistAdapter);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The holder's adapter position indexes playlists; -1 means the holder has none, for
            // example right after a change before the next layout.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION)
                return;
            // Opening the fragment casts context to MainActivity, so in this mode the adapter has
            // to be built with that activity as its context.
            if (displayMode == 4) {
                // Open the playlist fragment
                String playlistName = playlists.get(pos).getName();
                ((MainActivity) context).openFragment(R.id.myLayout, SongOfPlaylistFragment.newInstance(playlistName));
            }
            else {
                // With no listener set, a tap in any mode other than 4 does nothing.
                if (listener != null) listener.onPlaylistClick(playlists.get(pos));
            }
        }
    }
    
    
    /**
     * playNext, addToQueue and shufflePlaylist each open a new PlaylistDao, load the songs for the
     * playlist name at pos, pass them to MediaLibrary and close the DAO again after the hand-off.
     */
    private void playNext() {
        PlaylistDao playlistDao = new PlaylistDao(context);
        playlistDao.open();
        List<Song> selectedPlaylistSongs = playlistDao.getPlaylistSongs(context, playlists.get(pos).getName());
        MediaLibrary.addSongsToPlayNext(context, selectedPlaylistSongs);
        playlistDao.close();
    }

    private void addToQueue() {
        PlaylistDao playlistDao = new PlaylistDao(context);
        playlistDao.open();
        List<Song> selectedPlaylistSongs = playlistDao.getPlaylistSongs(context, playlists.get(pos).getName());
        MediaLibrary.addSongsToQueue(context, selectedPlaylistSongs);
        playlistDao.close();
    }

    /**
     * The playlist is captured before the confirmation dialog opens, but the removal from the list
     * later uses pos as it stands when Delete is tapped.
     */
    private void deletePlaylist() {
        CountedItem selectedPlaylist = playlists.get(pos);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_question);
        // Outside touches cannot close it, so the dialog ends only through Cancel or Delete.
        dialog.setCanceledOnTouchOutside(false);
        TextView tvDelete = dialog.findViewById(R.id.tvDelete);
        tvDelete.setText(context.getString(R.string.delete_playlist));
        TextView tvDeleteQuestion = dialog.findViewById(R.id.tvDeleteQuestion);
        tvDeleteQuestion.setText(context.getString(R.string.delete_playlist_question));
        TextView btnCancel = dialog.findViewById(R.id.deleteCancel);
        TextView btnDelete = dialog.findViewById(R.id.deleteOK);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Storage removal goes by playlist name; the list and the view change only when
                // this reports success, and on failure the list stays as it was.
                boolean success =  MediaLibrary.removePlaylist(context, selectedPlaylist.getName());
                if (success) {
                    // The whole list is rebound rather than just one removed item, so every row,
                    // including its more-button position, is bound again from the new indices.
                    playlists.remove(pos);
                    notifyDataSetChanged();
                    if (listener != null) listener.onPlaylistsChanged();
                    ToastHelper.showCustomToast(context, context.getString(R.string.delete_success));

                    Handler mainHandler = MainActivity.mainHandler;
                    // The message goes out only when MainActivity has set its static handler.
                    if (mainHandler != null)  mainHandler.sendEmptyMessage(7);
                } else {
                    ToastHelper.showCustomToast(context, context.getString(R.string.error));
                }
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.PauseDialogAnimation;
        }

        dialog.show();
    }

    private void shufflePlaylist() {
        PlaylistDao playlistDao = new PlaylistDao(context);
        playlistDao.open();
        List<Song> selectedPlaylistSongs = playlistDao.getPlaylistSongs(context, playlists.get(pos).getName());
        MediaLibrary.playShuffled(context, selectedPlaylistSongs);
        playlistDao.close();
    }

    /**
     * Reuses the create-playlist dialog layout with a rename title, and prefills the field with
     * the current name selected so typing replaces it.
     */
    private void renamePlaylist() {
        CountedItem selectedPlaylist = playlists.get(pos);

        final Dialog dialog_create_playlist = new Dialog(context);
        dialog_create_playlist.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_create_playlist.setContentView(R.layout.dialog_create_playlist);
        dialog_create_playlist.setCanceledOnTouchOutside(false);

        TextView tvPlaylist = dialog_create_playlist.findViewById(R.id.tvPlaylist);
        tvPlaylist.setText(context.getString(R.string.rename_playlist));
        EditText edtPlaylist = dialog_create_playlist.findViewById(R.id.edtPlaylist);

        // AppUtils.FILENAME_FILTER is applied to every edit, so characters it rejects never reach
        // the name check below.
        edtPlaylist.setFilters(new InputFilter[]{AppUtils.FILENAME_FILTER});
        edtPlaylist.setText(selectedPlaylist.getName());
        edtPlaylist.setSelectAllOnFocus(true);

        TextView tvOk = dialog_create_playlist.findViewById(R.id.tvPlaylistOk);
        TextView tvCancel = dialog_create_playlist.findViewById(R.id.tvPlaylistCancel);
        tvCancel.setOnClickListener(v -> dialog_create_playlist.dismiss());

        tvOk.setOnClickListener(view -> {
            // Checks run in order (blank after trimming, longer than 100 characters, already in
            // the list), and each failure shows a toast and keeps the dialog open. For example, "
            // Mix " becomes "Mix" before any check.
            String playlistName = edtPlaylist.getText().toString().trim();
            if (edtPlaylist.getText() == null || playlistName.isEmpty()) {
                ToastHelper.showCustomToast(context, context.getString(R.string.name_cannot_blank));
            } else if (playlistName.length() > 100) {
                ToastHelper.showCustomToast(context, context.getString(R.string.playlist_name_too_long));
            } else {
                // The comparison is exact and case sensitive, and it includes the playlist being
                // renamed, so submitting the unchanged name is reported as already existing.
                for (int i = 0; i < playlists.size(); ++i) {
                    String title = playlists.get(i).getName();
                    if (title.equals(playlistName)) {
                        ToastHelper.showCustomToast(context, context.getString(R.string.playlist_exits));
                        return; // Name already exists
                    }
                }

                String result = MediaLibrary.renamePlaylist(context, selectedPlaylist.getName(), playlistName);
                // Only the exact string "PLAYLIST_CREATE_ERROR" counts as failure; any other
                // result is handled as success.
                switch (result) {
                    case "PLAYLIST_CREATE_ERROR":
                        dialog_create_playlist.dismiss();
                        ToastHelper.showCustomToast(context, context.getString(R.string.error));
                        break;

                    default:
                        dialog_create_playlist.dismiss();
                        KeyboardUtils.hideKeyboard(context, edtPlaylist);

                        // The in-memory name is updated to match storage, and only this row is
                        // refreshed through notifyItemChanged(pos).
                        playlists.get(pos).setName(playlistName); // Local change
                        notifyItemChanged(pos);
                        ToastHelper.showCustomToast(context, context.getString(R.string.rename_playlist_succses));
                        break;
                }
            }
        });

        Window window = dialog_create_playlist.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.PauseDialogAnimation;
        }

        dialog_create_playlist.show();
    }


    @SuppressLint("SetTextI18n")
    private void showMoreDialog() {
        // Reads playlists.get(pos) before the pos check further down.
        CountedItem selectedPlaylist = playlists.get(pos);

        dialogMore = new Dialog(context);
        dialogMore.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMore.setContentView(R.layout.dialog_function_folder);

        TextView tvTitle = dialogMore.findViewById(R.id.tvTitleFolderMore);
        TextView tvArtist = dialogMore.findViewById(R.id.tvArtistFolderMore);
        RelativeLayout layoutShuffle = dialogMore.findViewById(R.id.layoutShuffleFolderMore);
        RelativeLayout layoutPlayNext = dialogMore.findViewById(R.id.layoutPlayNextFolderMore);
        RelativeLayout layoutQueue = dialogMore.findViewById(R.id.layoutQueueFolderMore);
        RelativeLayout layoutRename = dialogMore.findViewById(R.id.layoutRenameFolderMore);
        RelativeLayout layoutDelete = dialogMore.findViewById(R.id.layoutDeleteFolderMore);
        RelativeLayout layoutChangeAlbum = dialogMore.findViewById(R.id.layoutChangeAlbumArt);

        tvTitle.setText(selectedPlaylist.getName());
        // Shows the count followed by the num_song string, for example 12 and the string joined by
        // a single space.
        tvArtist.setText(selectedPlaylist.getCount()+" "+context.getString(R.string.num_song));

        // Same shared layout as the album menu, but here change-art is hidden and rename and
        // delete are shown.
        layoutChangeAlbum.setVisibility(View.GONE);
        layoutRename.setVisibility(View.VISIBLE);
        layoutDelete.setVisibility(View.VISIBLE);

        // Option rows get no listener while pos is -1, so taps on them then do nothing.
        if (pos != -1) {
            layoutShuffle.setOnClickListener(this);
            layoutPlayNext.setOnClickListener(this);
            layoutQueue.setOnClickListener(this);
            layoutRename.setOnClickListener(this);
            layoutDelete.setOnClickListener(this);
        }

        Window window = dialogMore.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.PauseDialogAnimation;
        }

        dialogMore.show();
    }

    @Override
    public void onClick(View v) {
        // Each case closes the menu first; rename and delete then open their own dialogs in its
        // place.
        switch (v.getId()){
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
                shufflePlaylist();
                break;

            case R.id.layoutRenameFolderMore:
                dialogMore.dismiss();
                renamePlaylist();
                break;

            case R.id.layoutDeleteFolderMore:
                dialogMore.dismiss();
                deletePlaylist();
                break;
        }
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Unlike the album list, the last index is not excluded: with 15 playlists, positions 0, 7
        // and 14 are all ad types, and a single playlist at position 0 is one as well.
        if(position%7 == 0) return TYPE_AD;
        return TYPE_PLAYLIST;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull SongHolder holder, int position) {

        int viewType = getItemViewType(position);
        if(viewType == TYPE_AD) {
                if (!adList.isEmpty()) {
                    // no ad content is bound here
                }
        }

        // Ad-type rows fall through too, so every position shows the playlist at that index
        // through the SongHolder fields.
        CountedItem playlist = playlists.get(position);

        Glide.with(context)
                .load(R.drawable.ic_playlist_default)
                .into(holder.cover);

        holder.waveBar.setVisibility(View.GONE);

        // The button is only ever hidden and never made visible again; displayMode is fixed for
        // each adapter, so a recycled holder keeps a consistent state.
        if (displayMode != 4) holder.moreButton.setVisibility(View.GONE);
        holder.titleView.setText(playlist.getName());
        holder.artistView.setText(playlist.getCount () + " " + context.getString(R.string.num_song));

        if (displayMode == 4) {
            holder.moreButton.setOnClickListener(view -> {
                // Stores the position the holder was bound at, which the menu actions use to find
                // the playlist.
                pos = position;
                showMoreDialog();
            });
        }
    }

    /**
     * Keeps every SongHolder field and click behaviour, and adds references to two views of the ad
     * layout that binding does not touch.
     */
    class AdSongHolder extends SongHolder{
        Button callToAction;
        TextView adTitleView;
        AdSongHolder(View v){
            super(v);
            callToAction = v.findViewById(R.id.ad_call_to_action);
            adTitleView = v.findViewById(R.id.tvAdsSong);
        }
    }

    @Override
    @NonNull
    public SongHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // viewType comes from getItemViewType, so only positions that are multiples of 7 inflate
        // the ad layout.
        if (viewType == TYPE_AD) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_song_ads, parent, false);
            return new AdSongHolder(v);
        }
        else {
            return new SongHolder(inflater.inflate(R.layout.adapter_list_song, parent, false));
        }

    }

    /**
     * Returns the adapter so it can be chained after construction.
     */
    public SongListAdapter setListener(PlaylistActionListener listener) {
        this.listener = listener;
        return this;
    }

    // interface to set onClick action
    public interface PlaylistActionListener {
        void onPlaylistClick(CountedItem p);   // click on playlist item returns the clicked playlist
        void onPlaylistsChanged();                              // called after a playlist is deleted
    }
}
