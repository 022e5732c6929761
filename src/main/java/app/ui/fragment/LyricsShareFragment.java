/*
 * Keeps the lyrics text in its arguments bundle, copies it into a field in onCreate, and binds it
 * to the text view in onViewCreated. The close and share icons get their click handlers at the
 * same point. Because the text travels in the arguments, it survives the fragment being recreated.
 */
package app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.ThemeTinter;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.base.BaseFragment;

/**
 * Shows the current song's lyrics on a full screen and shares them as plain text with
 * ACTION_SEND. Opened by LyricsFragment's share button; Back closes it.
 */
public class LyricsShareFragment extends BaseFragment {
    private static final String LYRICS_KEY = "LYRICS_SHARE";

    /**
     * Stays empty when the fragment is made without newInstance, so it then shows and shares empty
     * text.
     */
    private String lyrics = "";

    public static LyricsShareFragment newInstance(String lyrics) {
        LyricsShareFragment fragment = new LyricsShareFragment();
        Bundle args = new Bundle();
        args.putString(LYRICS_KEY, lyrics);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The default also covers a null stored by newInstance, so lyrics is never null here.
            lyrics = getArguments().getString(LYRICS_KEY, "");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lyrics_share, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView lyricsText = view.findViewById(R.id.tvLyricsShare);
        lyricsText.setText(lyrics);
        // activity is inherited from BaseFragment; going back closes this screen.
        view.findViewById(R.id.imgHideLyricsShare).setOnClickListener(v -> activity.onBackPressed());
        ImageView shareButton = view.findViewById(R.id.imgSendLyricsShare);
        shareButton.setOnClickListener(v -> shareLyrics());
        // Only the share icon takes the accent colour; the close icon keeps its own.
        ThemeTinter.tintIcon(activity, shareButton);
    }

    private void shareLyrics() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, lyrics);
        // The chooser asks the user for the target app on each share, titled with the share_lyrics
        // string.
        startActivity(Intent.createChooser(intent, getString(R.string.share_lyrics)));
    }
}
