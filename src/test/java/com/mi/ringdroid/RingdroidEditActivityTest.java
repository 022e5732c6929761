/*
 * Drives the cutter activity the way the song list starts it. cut opens a row's more menu, picks
 * the cut entry and returns the intent the list launched for a result, and each test builds the
 * editor from that intent. One test sets the start and end seek bars and saves. It then checks the
 * written WAV file, the media store row named in the result, and that the list grows by one row
 * once the result comes back. The other checks that an end before the start is refused, and that
 * both cancel and back finish without changing the song's folder.
 */
package com.mi.ringdroid;

import static app.ui.Screens.rows;
import static app.ui.Screens.tapInDialog;
import static app.ui.Screens.tapInRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.SeekBar;

import app.ui.Screens;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/** The cutter as the song menu starts it, and its answer back to the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RingdroidEditActivityTest {
    /**
     * The intent is returned instead of being run, so the test builds the editor itself and
     * controls its lifecycle.
     */
    private Intent cut(MainActivity main, int row) {
        tapInRow(main, R.id.rvAllSong, row, R.id.imgMoreAdapter);
        tapInDialog(R.id.layoutCutMore);
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    @Test
    public void savesTheChosenPartBesideTheSongAndTheListShowsIt() throws Exception {
        MainActivity main = Screens.start();
        Intent request = cut(main, 1);
        // The request carries the song's path under "file_name"; the cut is expected to be saved
        // in the same folder.
        File song = new File(request.getStringExtra("file_name"));
        RingdroidEditActivity editor = Robolectric.buildActivity(RingdroidEditActivity.class, request).setup().get();
        ((SeekBar) editor.findViewById(R.id.seekBarCutStart)).setProgress(500);
        ((SeekBar) editor.findViewById(R.id.seekBarCutEnd)).setProgress(1500);
        Screens.png(editor, "cutter");
        Screens.click(editor.findViewById(R.id.btnCutSave));

        ShadowActivity shadow = shadowOf(editor);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The expected file name follows from the song at row 1.
        File saved = new File(song.getParentFile(), "b_cut.wav");
        byte[] bytes = Files.readAllBytes(saved.toPath());
        // A 44-byte WAV header plus 8000 bytes of audio for the span chosen by progress 500 and
        // 1500.
        assertEquals(44 + 8000, bytes.length);
        // The last path segment of the result's data is the media store id; querying by that id
        // must return the saved file's path.
        try (Cursor c = editor.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"},
                "_id=" + shadow.getResultIntent().getData().getLastPathSegment(), null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(saved.getAbsolutePath(), c.getString(0));
        }

        // Hands the editor's result back to the list as the platform would; Screens.idle lets the
        // list reload before its rows are counted.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadow.getResultIntent());
        Screens.idle();
        assertEquals(5, rows(main, R.id.rvAllSong).size());
    }

    @Test
    public void backOrCancelLeaveWithoutAFile() throws Exception {
        MainActivity main = Screens.start();
        Intent request = cut(main, 0);
        File folder = new File(request.getStringExtra("file_name")).getParentFile();
        // A snapshot of the folder's file names, compared after both exits to show that nothing
        // was written.
        String[] before = folder.list();
        RingdroidEditActivity editor = Robolectric.buildActivity(RingdroidEditActivity.class, request).setup().get();
        ((SeekBar) editor.findViewById(R.id.seekBarCutStart)).setProgress(800);
        ((SeekBar) editor.findViewById(R.id.seekBarCutEnd)).setProgress(300);
        Screens.click(editor.findViewById(R.id.btnCutSave));
        assertFalse("an end before the start is refused", editor.isFinishing());
        Screens.click(editor.findViewById(R.id.btnCutCancel));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());

        // A second editor built from the same request checks the back key apart from the cancel
        // button.
        RingdroidEditActivity other = Robolectric.buildActivity(RingdroidEditActivity.class, request).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
        assertArrayEquals(before, folder.list());
    }
}
