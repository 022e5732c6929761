/*
 * Registers fake filesystem stats for the external storage root and checks the used percentage and
 * the total size text that StorageUtils derives from them, including for an empty volume.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

    @Test
    public void externalStorageShowsTheShareInUseAndAnEmptyVolume() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String root = Environment.getExternalStorageDirectory().getPath();
        // 1000 blocks with 250 free and 250 available leaves 750 in use, which is 75 percent.
        ShadowStatFs.registerStats(root, 1000, 250, 250);
        assertEquals(75, StorageUtils.getExternalUsedPercent());
        ShadowStatFs.registerStats(root, 0, 0, 0);
        // A volume with zero blocks must still be formatted as 0 B.
        assertEquals("0 B", StorageUtils.getExternalTotalText());
    }
}
