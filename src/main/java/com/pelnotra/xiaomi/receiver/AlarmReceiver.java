/*
 * Handles the alarm broadcast: if music is playing and the alarm switch is on, it toggles playback
 * to pause. Either way it clears the stored alarm settings and sends message 14 to MainActivity's
 * handler.
 */
package com.pelnotra.xiaomi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.playback.PlaybackHelper;
import app.util.SettingsStore;

import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String classTag = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent i) {
        try {
            if (context != null) {
                // Checking isPlaying first makes the toggle act only as a pause, and a
                // switched-off alarm never touches playback.
                if (SongService.isPlaying && SettingsStore.isAlarmSwitchOn(context)) {
                    PlaybackHelper.togglePlayPause(context);
                }
                // The switch and stored time are reset whether or not anything was paused.
                SettingsStore.setAlarmSwitch(context, false);
                SettingsStore.setAlarmTime(context, 1);
                // mainHandler is a static field that may be null, so the message is only sent when
                // it is set.
                if (MainActivity.mainHandler != null)
                    MainActivity.mainHandler.sendEmptyMessage(14);
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException thrown inside the block is printed and swallowed; any steps
            // after the throwing call are skipped.
            e.printStackTrace();
        }
    }
}
