/*
 * Maps media-button broadcasts to PlaybackHelper calls. Play/pause, next and previous keys act on
 * key-down at once. Headset hook presses are counted instead, and a single task posted 500 ms
 * after the first press acts on the total. The counters are static and shared by all instances.
 */
package com.pelnotra.xiaomi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

import app.playback.PlaybackHelper;

/**
 * Used to control headset playback.
 * Single press: pause/resume
 * Double press: next track
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    /**
     * Kept static because each broadcast may reach a different receiver instance; it decides
     * whether a press is the first in its window and so must post the task.
     */
    static int clickCount = 0;
    /**
     * Presses seen in the current 500 ms window; the delayed task reads it and resets both
     * counters to 0.
     */
    static int pendingClickCount = 0;

    @Override
    public void onReceive(final Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }

        int action = event.getAction();
        // The Handler binds to the calling thread's Looper; onReceive runs on the main thread, so
        // the delayed task runs there too.
        final Handler handler = new Handler();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
                if (action == KeyEvent.ACTION_DOWN) {
                    clickCount++;
                    pendingClickCount++;

                    final Runnable r = new Runnable() {

                        @Override
                        public void run() {
                            if (pendingClickCount == 1) {
                                PlaybackHelper.togglePlayPause(context);
                            }
                            if (pendingClickCount >= 2) {
                                PlaybackHelper.playNext(context);
                            }

                            clickCount = 0;
                            pendingClickCount = 0;
                        }
                    };

                    // Only the first press posts the task; later presses just raise the counts.
                    // Example: two presses within 500 ms bring pendingClickCount to 2, so the task
                    // calls playNext; one press gives 1 and a toggle.
                    if (clickCount == 1) {
                        handler.postDelayed(r, 500);
                    }
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (action == KeyEvent.ACTION_DOWN) {
                    PlaybackHelper.togglePlayPause(context);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                if (action == KeyEvent.ACTION_DOWN) {
                    PlaybackHelper.playNext(context);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if (action == KeyEvent.ACTION_DOWN) {
                    PlaybackHelper.playPrevious(context);
                }
                break;
        }
        // Runs for every key event, including key-up and unmatched codes; on an ordered broadcast
        // this keeps lower-priority receivers from handling the same key.
        abortBroadcast();
    }
}
