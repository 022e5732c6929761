/*
 * Shows the artwork of the song in SongService.currentSong in an image view and colours the ad
 * button and ad text from the current display theme. onViewCreated calls initViews, which finds
 * the views, loads the artwork and then applies the theme. Other code can call refreshSongImage
 * and applyTheme later to redraw the image or the colours. Glide loads the artwork with both its
 * memory and disk caches turned off, so every refresh reads the image source again.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.playback.PlaybackHelper;
import app.util.MediaLibrary;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.base.BaseFragment;
import com.pelnotra.xiaomi.bean.DisplayConfig;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.service.SongService;

public class AlbumArtFragment extends BaseFragment {
    private ImageView songImage;
    private Button adButton;
    private TextView adText;

    /**
     * The order matters here: songImage must be found before loadSongImage, and adButton and
     * adText before applyTheme, because both methods silently skip views that are still null.
     */
    private void initViews(View root) {
        songImage = root.findViewById(R.id.imgSongSlidePager);
        loadSongImage();
        adButton = root.findViewById(R.id.ad_call_to_action);
        adText = root.findViewById(R.id.tvAdNowPlaying);
        bindAdView(root);
        applyTheme();
    }

    private void loadSongImage() {
        Song song = SongService.currentSong;
        if (song != null) {
            // While the image loads, the default song drawable is shown, and the image is
            // centre-cropped to fit the view.
            RequestOptions requestOptions = new RequestOptions().centerCrop()
                    .placeholder(R.drawable.ic_songs_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);
            // An album id of 0 selects artwork by file path; any other value is passed to
            // getAlbumArtUri.
            if (song.getAlbumId() == 0) {
                // refreshSongImage can run before onViewCreated has assigned songImage; in that
                // case no load starts and nothing happens.
                if (songImage != null) {
                    Glide.with(activity).load(MediaLibrary.getEmbeddedArt(song.getPath())).apply(requestOptions).into(songImage);
                }
            } else {
                if (songImage != null) {
                    Glide.with(activity).load(MediaLibrary.getAlbumArtUri(song.getAlbumId())).apply(requestOptions).into(songImage);
                }
            }
        }
    }

    /**
     * When there is no current song this does nothing, so the view keeps the artwork it already
     * shows.
     */
    public void refreshSongImage() {
        loadSongImage();
    }

    /**
     * If the theme is null, or the views are not yet bound, the views keep their current look. The
     * button background, the text background and the text colour all come from resource ids held
     * in DisplayConfig.
     */
    public void applyTheme() {
        DisplayConfig theme = PlaybackHelper.getCurrentTheme(activity);
        if (theme != null) {
            if (adButton != null) {
                adButton.setBackgroundResource(theme.getButtonBackgroundRes());
            }
            if (adText != null) {
                adText.setBackgroundResource(theme.getButtonAdsRes());
            }
            if (adText != null) {
                adText.setTextColor(ContextCompat.getColor(activity, theme.getAccentColor()));
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_pager_now_playing, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void bindAdView(View root) {
    }
}
