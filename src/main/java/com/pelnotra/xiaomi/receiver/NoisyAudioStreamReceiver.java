/*
 * Pauses playback when the system reports that audio output is becoming noisy, but only if the
 * headset setting is enabled and music is playing.
 */
package com.pelnotra.xiaomi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import app.playback.PlaybackHelper;
import app.util.SettingsStore;

import com.pelnotra.xiaomi.service.SongService;

public class NoisyAudioStreamReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        if (!SettingsStore.isHeadsetEnabled(context)) {
            return;
        }
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            // pause the playback
            if (SongService.isPlaying) {
                // Setting the flag lets HeadsetReceiver resume on the next plug-in, as it does
                // after its own unplug pause.
                SongService.resumeOnHeadsetPlug = true;
                PlaybackHelper.togglePlayPause(context);
            }
        }
    }

}
