/*
 * Opens an AudioCutter on the song named in the launching intent, and leaves at once with
 * RESULT_CANCELED when there is no such file, it cannot be cut, or its duration rounds down to
 * zero. Two seek bars, measured in milliseconds, choose the start and the end, and moving either
 * one redraws both time labels. save checks their order, picks a free file name and has the cutter
 * write the part. The activity finishes with the row's uri only once a media store row is also
 * inserted; otherwise the new file is deleted and the screen stays open.
 */
package com.mi.ringdroid;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nordelor.mi.music.player.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * The ringtone cutter. Started with ACTION_EDIT and the song's absolute path in the "file_name"
 * extra; the user chooses a start and an end, and Save writes that part beside the song (see
 * AudioCutter for the formats it can cut) and adds it to the media store, then returns RESULT_OK
 * with the new row's uri. Back or Cancel leave without a file.
 */
public class RingdroidEditActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    private File source;
    private AudioCutter cutter;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView startText;
    private TextView endText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("file_name");
        try {
            if (path != null && new File(path).isFile()) {
                source = new File(path);
                cutter = AudioCutter.open(source);
            }
        } catch (IOException e) {
            cutter = null;
        }
        // A failed open (null) and a zero duration both end here; zero comes from audio shorter
        // than a whole millisecond, since AudioCutter rounds down.
        if (cutter == null || cutter.getDurationMs() <= 0) {
            Toast.makeText(this, R.string.cut_unsupported, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.activity_ringdroid_edit);
        ((TextView) findViewById(R.id.tvCutFileName)).setText(source.getName());
        startText = findViewById(R.id.tvCutStart);
        endText = findViewById(R.id.tvCutEnd);
        startBar = findViewById(R.id.seekBarCutStart);
        endBar = findViewById(R.id.seekBarCutEnd);
        // SeekBar takes an int maximum, so the duration is clamped; progress is then a time in ms,
        // and the end bar starting at the maximum selects the whole song.
        int duration = (int) Math.min(Integer.MAX_VALUE, cutter.getDurationMs());
        startBar.setMax(duration);
        endBar.setMax(duration);
        endBar.setProgress(duration);
        // The listeners are set after setProgress, so the first values call nothing back;
        // showTimes fills the labels once by hand.
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        showTimes();
        Button cancel = findViewById(R.id.btnCutCancel);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button save = findViewById(R.id.btnCutSave);
        save.setOnClickListener(v -> save());
    }

    private void showTimes() {
        startText.setText(getString(R.string.cut_start, formatTime(startBar.getProgress())));
        endText.setText(getString(R.string.cut_end, formatTime(endBar.getProgress())));
    }

    private static String formatTime(long ms) {
        // Minutes, seconds, tenths: 83456 ms gives 1, 83 % 60 = 23 and 834 % 10 = 4, so "1:23.4".
        return String.format(Locale.US, "%d:%02d.%d", ms / 60000, ms / 1000 % 60, ms / 100 % 10);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Either bar redraws both labels; the bars are not kept in order here, so save checks the
        // order.
        showTimes();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void save() {
        long startMs = startBar.getProgress();
        long endMs = endBar.getProgress();
        // Equal positions would give an empty cut, so they are refused along with a reversed pair.
        if (endMs <= startMs) {
            Toast.makeText(this, R.string.cut_end_before_start, Toast.LENGTH_SHORT).show();
            return;
        }
        File out = newFileBeside(source, cutter.getExtension());
        Uri uri = null;
        try {
            // cut returns false when the range holds no whole WAV frame or no MP3 frame start;
            // that leaves uri null and reaches the delete below, and an exception from writing or
            // inserting ends the same way.
            if (cutter.cut(startMs, endMs, out))
                uri = addToMediaStore(out, endMs - startMs);
        } catch (IOException | RuntimeException e) {
            uri = null;
        }
        if (uri == null) {
            // Nothing half done stays behind: no file without its media store row.
            out.delete();
            Toast.makeText(this, R.string.cut_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, getString(R.string.cut_saved, out.getName()), Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK, new Intent().setData(uri));
        finish();
    }

    /** "name_cut.ext" in the song's folder, or "name_cut2.ext" and so on when that exists. */
    private static File newFileBeside(File song, String extension) {
        String name = song.getName();
        int dot = name.lastIndexOf('.');
        // Only a dot after the first character counts: "song.mp3" gives "song_cut", while ".mp3"
        // and "song" keep the whole name.
        String base = (dot > 0 ? name.substring(0, dot) : name) + "_cut";
        File file = new File(song.getParentFile(), base + extension);
        // Counts up from 2 until a name is free, so a second cut of song.mp3 becomes
        // song_cut2.mp3.
        for (int i = 2; file.exists(); i++)
            file = new File(song.getParentFile(), base + i + extension);
        return file;
    }

    private Uri addToMediaStore(File file, long durationMs) {
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        // newFileBeside always ends the name with the cutter's extension, so a dot is present and
        // the title drops it.
        values.put(MediaStore.MediaColumns.TITLE, name.substring(0, name.lastIndexOf('.')));
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, cutter.getMimeType());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.Audio.AudioColumns.DURATION, durationMs);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
        return getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }
}
