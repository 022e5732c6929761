/*
 * Checks the three pages of the player pager (album art, lyrics and the visualizer), each against
 * a fresh Player with the service started. Art is compared by drawing the image drawable into a
 * tiny bitmap and sampling its centre. Lyrics are written to a folder that a local LyricsServer
 * serves, or embedded in an audio file's tag; after the server closes, the page must report that a
 * network is needed. The visualizer test goes through a denied microphone request, the settings
 * fallback and the return, then feeds a waveform and samples the drawn view.
 */
package app.ui.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.nordelor.mi.music.player.R;

import host.media.HostEffects.HostVisualizer;

import lyricsserver.LyricsServer;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Issue 5 jobs 2 to 4: the player's album art, lyrics and visualizer pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerPagesTest {
    private Player p;

    /**
     * A new Player per test: its constructor fills the song library, grants storage access and
     * creates the service.
     */
    @Before
    public void setUp() throws Exception {
        p = new Player(true);
    }

    @After
    public void tearDown() {
        p.close();
    }

    /**
     * Draws the drawable into an 8x8 ARGB bitmap and returns the pixel at (4, 4), enough to tell
     * one solid cover from another; native graphics mode makes the drawn pixels real.
     */
    private static int centre(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 8, 8);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(4, 4);
    }

    private String lyrics() {
        return ((TextView) p.main.findViewById(R.id.lyrics_text)).getText().toString();
    }

    @Test
    public void artPageShowsThePlayingSongsPicture() throws Exception {
        ImageView art = p.main.findViewById(R.id.imgSongSlidePager);
        p.play("Beta");
        // Beta's cover is expected to be 0xFF3366CC at its centre, and after Next the centre must
        // differ. waitFor polls because image loading runs on other threads.
        p.waitFor(() -> art.getDrawable() != null && centre(art.getDrawable()) == 0xFF3366CC);
        p.click(R.id.ivNextPlayer);
        p.waitFor(() -> art.getDrawable() != null && centre(art.getDrawable()) != 0xFF3366CC);
    }

    @Test
    public void lyricsComeFromTheFileElseTheServerAndAreShared() throws Exception {
        File folder = new File(p.app.getFilesDir(), "lyrics");
        folder.mkdirs();
        // Beta's lyrics are saved as a file named artist, dash, title, in the folder the server is
        // started on below.
        Files.write(new File(folder, "Ann - Beta.txt").toPath(), "Beta line\n".getBytes(StandardCharsets.UTF_8));
        // Gamma's file, c.wav, gets lyrics written into its tag, so showing them needs no file or
        // server.
        AudioFile gamma = AudioFileIO.read(new File(Environment.getExternalStorageDirectory(), "Music/sub/c.wav"));
        gamma.getTag().setField(FieldKey.LYRICS, "Gamma's own words");
        gamma.commit();
        View share = p.main.findViewById(R.id.imgShareLyrics);
        // The server lives only for this try block, which lets the last step see the page without
        // it.
        try (LyricsServer ignored = LyricsServer.start(folder)) {
            p.play("Beta");
            p.waitFor(() -> lyrics().equals("Beta line\n"));
            p.click(R.id.imgShareLyrics);
            assertEquals("Beta line\n", ((TextView) p.main.findViewById(R.id.tvLyricsShare)).getText().toString());
            p.click(R.id.imgSendLyricsShare);
            // The send button starts a chooser, so the ACTION_SEND intent is read from its
            // EXTRA_INTENT.
            Intent send = shadowOf(p.main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("Beta line\n", send.getStringExtra(Intent.EXTRA_TEXT));
            p.main.onBackPressed();
            p.idle();
            // After Back the share screen is gone, so its text view is no longer found.
            assertNull(p.main.findViewById(R.id.tvLyricsShare));

            // Next from Beta lands on Gamma, whose tag lyrics must already be shown; two steps
            // back reach a song with no lyrics, and the share button hides.
            p.click(R.id.ivNextPlayer);
            assertEquals("Gamma's own words", lyrics());
            p.click(R.id.ivPreviousPlayer);
            p.click(R.id.ivPreviousPlayer);
            p.waitFor(() -> lyrics().equals("No lyrics for this song"));
            assertEquals(View.GONE, share.getVisibility());
        }
        // With the server stopped, the next song's lyrics cannot be fetched, and the page must
        // show the network message.
        p.click(R.id.ivNextPlayer);
        p.waitFor(() -> lyrics().equals("Lyrics need a network connection"));
    }

    @Test
    public void visualizerAsksForTheMicrophoneFallsBackToSettingsAndDrawsTheCapture() throws Exception {
        // Page index 2 of the player pager is the visualizer; without RECORD_AUDIO it shows the
        // permission panel.
        p.play("Beta");
        ((ViewPager) p.main.findViewById(R.id.viewPagerPlayer)).setCurrentItem(2);
        p.idle();
        View panel = p.main.findViewById(R.id.layoutPermisionVisualizer);
        assertEquals(View.VISIBLE, panel.getVisibility());
        p.click(R.id.btnGrantVisializer);
        // The grant button must ask for RECORD_AUDIO alone; the answer is fed back as denied by
        // calling the activity's result callback directly.
        ShadowActivity.PermissionsRequest asked = shadowOf(p.main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        p.main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // The denial raises a dialog; its positive button must open the app's details page in
        // system settings.
        p.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        p.idle();
        ShadowActivity.IntentForResult settings;
        // Other activities may have been started for a result earlier, so started intents are
        // drained until the settings one turns up.
        do {
            settings = shadowOf(p.main).getNextStartedActivityForResult();
        } while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.intent.getAction()));

        // Cleared so that the check below passes only if a visualizer is attached after the return
        // from settings.
        HostVisualizer.latest = null;
        shadowOf(p.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The permission is granted while away and the result comes back cancelled, so the screen
        // must re-check the permission itself instead of relying on the result code.
        shadowOf(p.main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        p.idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertNotNull("the service attached a new visualizer", HostVisualizer.latest);

        View view = p.main.findViewById(R.id.visualizer_fullview);
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // Before any capture, the pixel near the left edge at mid height is transparent.
        assertEquals(0, drawn.getPixel(view.getWidth() / 96, view.getHeight() / 2));
        // Every waveform byte is set to 255; after a capture the same pixel must be drawn in
        // 0xFF64B5F6.
        HostVisualizer.latest.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                Arrays.fill(waveform, (byte) 255);
                return 0;
            }
        });
        HostVisualizer.latest.triggerDataCapture();
        // Cleared before redrawing so the sampled pixel shows only the new frame.
        drawn.eraseColor(0);
        view.draw(new Canvas(drawn));
        assertEquals(0xFF64B5F6, drawn.getPixel(view.getWidth() / 96, view.getHeight() / 2));
    }
}
