/*
 * Pauses playback when a wired headset is unplugged and resumes it when one is plugged back in.
 * The static flag SongService.resumeOnHeadsetPlug, also set by NoisyAudioStreamReceiver, records
 * that the pause came from an unplug.
 */
package com.pelnotra.xiaomi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.playback.PlaybackHelper;
import app.util.Logger;
import app.util.SettingsStore;

import com.pelnotra.xiaomi.service.SongService;

public class HeadsetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        Logger.debug("aiuufaiogafiuhfauiofa11111111111111");
        // ACTION_HEADSET_PLUG is sticky, so the current state is delivered as soon as the receiver
        // registers; that first broadcast only sets the flag and is otherwise ignored.
        if (!SettingsStore.isFirstHeadset(context)) {
            SettingsStore.setFirstHeadset(context,true);
            return;
        }
        if (SongService.currentSong == null) {
            return;
        }
        if (!SettingsStore.isHeadsetEnabled(context)) {
            return;
        }
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {

            // state is 0 for unplugged and 1 for plugged; a missing extra gives -1 and does
            // nothing.
            switch (intent.getIntExtra("state", -1)) {
                case 0:
                    //off
                    if (SongService.isPlaying) {
                        SongService.resumeOnHeadsetPlug = true;
                        PlaybackHelper.togglePlayPause(context);
                    }
                    break;
                case 1:
                    //on
                    if (SongService.resumeOnHeadsetPlug && !SongService.isPlaying) {
                        SongService.resumeOnHeadsetPlug = false;
                        PlaybackHelper.togglePlayPause(context);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
