/*
 * Drives the equalizer screen of the main activity through the Player helper and checks both the
 * widgets and the static audio effects held on SongService. The first test turns the screen on,
 * picks a preset, drags a band slider and the bass knob, then rebuilds the service and checks that
 * it reapplies what was saved. The second test opens the screen with no service started. Each test
 * builds its own Player, and tearDown closes it, so the activity and any service never outlive a
 * test.
 */
package app.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.SettingsStore;
import app.util.SongPreferences;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.service.SongService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Issue 5 job 5: the equalizer opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EqualizerScreenTest {
    private Player p;

    @After
    public void tearDown() {
        p.close();
    }

    /**
     * Reads the shown text of a TextView in the main activity by its id.
     */
    private String text(int id) {
        return ((TextView) p.main.findViewById(id)).getText().toString();
    }

    @Test
    public void bandsPresetsAndKnobsDriveTheEffectsAndTheServiceAppliesWhatWasSaved() throws Exception {
        p = new Player(true);
        // The blocker overlay covers the controls while the switch is off; turning the switch on
        // hides it, enables both effects and stores the switch state.
        p.click(R.id.navEqualizer);
        View blocker = p.main.findViewById(R.id.equalizerBlocker);
        assertEquals(View.VISIBLE, blocker.getVisibility());
        assertEquals("60Hz", text(R.id.textView1));
        assertEquals("14000Hz", text(R.id.textView5));
        p.click(R.id.equalizer_switch);
        assertEquals(View.GONE, blocker.getVisibility());
        assertTrue(SongService.equalizer.getEnabled() && SongService.bassBoost.getEnabled());
        assertTrue(SettingsStore.isEqualizerSwitchOn(p.app));

        RecyclerView presets = p.main.findViewById(R.id.rvEqualizer);
        // Nine preset rows are expected; tapping row 1 must store preset index 1.
        assertEquals(9, presets.getAdapter().getItemCount());
        presets.findViewHolderForAdapterPosition(1).itemView.performClick();
        p.idle();
        assertEquals(1, SongPreferences.getEqPreset(p.app));
        SeekBar band1 = p.main.findViewById(R.id.seekBar1);
        assertEquals(3000, band1.getMax());
        // Band sliders span 0..3000 with the band level offset by 1500, so a level of 0 shows as
        // progress 1500 and a level of -1500 as progress 0.
        assertEquals(SongService.equalizer.getBandLevel((short) 0) + 1500, band1.getProgress());

        // Drags the first band from its centre to the right by 40% of its width; a manual change
        // must switch the stored preset to index 8, labelled custom, and the level must equal
        // progress minus 1500, above 500.
        p.drag(band1, band1.getWidth() / 2f, band1.getHeight() / 2f, band1.getWidth() * 0.4f, 0);
        assertEquals("custom", 8, SongPreferences.getEqPreset(p.app));
        short level = SongService.equalizer.getBandLevel((short) 0);
        assertEquals(band1.getProgress() - 1500, level);
        assertTrue(level > 500);

        View bass = p.main.findViewById(R.id.controllerBass);
        // Touches the top of the bass knob without moving; the test expects a stored strength of
        // 10 and a rounded effect strength of 526.
        p.drag(bass, bass.getWidth() / 2f, 1, 0, 0);
        assertEquals(10, SongPreferences.getEqBassStrength(p.app));
        assertEquals(526, SongService.bassBoost.getRoundedStrength());

        // The screen is closed before the service is rebuilt, so the checks after the restart see
        // only what was persisted.
        p.main.onBackPressed();
        p.idle();
        p.restartService();
        assertEquals(level, SongService.equalizer.getBandLevel((short) 0));
        assertEquals(526, SongService.bassBoost.getRoundedStrength());
        assertTrue(SongService.equalizer.getEnabled());
    }

    @Test
    public void opensAndSwitchesBeforeTheServiceHasStarted() throws Exception {
        // The Player constructor nulls the static effects and starts no service here, yet the
        // switch must still hide the blocker, and the first band label must no longer read 60Hz.
        p = new Player(false);
        p.click(R.id.navEqualizer);
        SwitchCompat on = p.main.findViewById(R.id.equalizer_switch);
        on.performClick();
        p.idle();
        assertEquals(View.GONE, p.main.findViewById(R.id.equalizerBlocker).getVisibility());
        assertNotEquals("60Hz", text(R.id.textView1));
    }
}
