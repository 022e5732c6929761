/*
 * Shows lyrics for SongService.currentSong. It first reads lyrics embedded in the audio file, and
 * if there are none it asks LyricsFetcher using the artist and title. A share button opens
 * LyricsShareFragment with the last lyrics found, or shows a toast when there are none.
 * onViewCreated binds lyricsText and shareButton before the first load, and loadLyrics and
 * reloadLyrics depend on both being set.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.lyrics.LyricsFetcher;
import app.lyrics.LyricsReader;
import app.util.ThemeTinter;
import app.util.ToastHelper;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.base.BaseFragment;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import net.RequestError;
import net.ResultCallback;
import net.data.ResponseData;

import java.io.File;

public class LyricsFragment extends BaseFragment {
    private TextView lyricsText;

    /**
     * Holds the most recent text from the file or from the fetcher, including the no-lyrics reply.
     */
    private String lyrics = null;

    /**
     * Decides what a share click does: true opens the share screen, false shows a toast.
     */
    private boolean hasLyrics = false;
    /**
     * Only updated when lyrics are found, so after a later failure it still holds the older text;
     * hasLyrics is then false, so that text is not shared.
     */
    private String sharedLyrics = "";
    private ImageView shareButton;

    private void loadLyrics() {
        Song currentSong = SongService.currentSong;
        if (currentSong == null) {
            return;
        }
        // Each load starts by hiding the share button; it only becomes visible again on the
        // branches that find lyrics.
        hasLyrics = false;
        shareButton.setVisibility(View.GONE);
        // A null result means the file has no embedded lyrics, and the code falls through to the
        // network lookup.
        lyrics = LyricsReader.readEmbedded(new File(currentSong.getPath()));
        if (lyrics != null) {
            lyricsText.setText(lyrics);
            sharedLyrics = lyrics;
            hasLyrics = true;
            shareButton.setVisibility(View.VISIBLE);
            return;
        }
        // Songs with a null artist get no network lookup at all.
        if (currentSong.getArtist() == null) {
            lyricsText.setText(R.string.no_lyrics);
            hasLyrics = false;
        } else {
            String artist = currentSong.getArtist();
            // Removes the last " feat" suffix before the lookup; for "Artist A feat. B",
            // lastIndexOf gives 8 and the artist becomes "Artist A". The match is case-sensitive,
            // so " Feat" is kept.
            int index = artist.lastIndexOf(" feat");
            if (index != -1) {
                artist = artist.substring(0, index);
            }
            LyricsFetcher.getInstance(getContext()).fetch(artist, currentSong.getTitle(), new ResultCallback<String>() {
                @Override
                public void onSuccess(String afterParseJson, ResponseData response) {
                    lyrics = afterParseJson;
                    // Only this exact reply, trailing newline included, counts as no lyrics; any
                    // other text is shown and can be shared.
                    if (lyrics.equals("Sorry, We don't have lyrics for this song yet.\n")) {
                        lyricsText.setText(R.string.no_lyrics);
                        hasLyrics = false;
                    } else {
                        lyricsText.setText(lyrics);
                        sharedLyrics = lyrics;
                        hasLyrics = true;
                        shareButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(RequestError error) {
                    // On a failed request the share button stays hidden because loadLyrics hid it
                    // at the start.
                    lyricsText.setText(R.string.lyrics_this_network);
                    hasLyrics = false;
                }
            });
        }
    }

    @SuppressLint("SetTextI18n")
    public void reloadLyrics() {
        lyrics = null;
        lyricsText.setText(getString(R.string.lyrics_loading) + "...");
        loadLyrics();
    }

    public void applyShareButtonTheme() {
        ThemeTinter.tintIcon(activity, shareButton);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pager_lyrics, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lyricsText = view.findViewById(R.id.lyrics_text);
        lyricsText.setText(activity.getString(R.string.lyrics_loading) + "...");
        shareButton = view.findViewById(R.id.imgShareLyrics);
        loadLyrics();
        shareButton.setOnClickListener(view1 -> {
            if (hasLyrics) {
                ((MainActivity) activity).pushFragment(R.id.fragmentEqualizer, LyricsShareFragment.newInstance(sharedLyrics));
            } else {
                ToastHelper.showCustomToast(activity, activity.getString(R.string.no_lyrics));
            }
        });
        applyShareButtonTheme();
    }

}
