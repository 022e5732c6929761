/*
 * Checks three static helpers under Robolectric, so a real Bundle is available: mapping names to
 * codes, storing and reading typed Bundle values, and deep-copying through serialization.
 */
package analytics.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUtilsTest {

    @Test
    public void fullNamesMapToTheirCodesByPosition() {
        // Two different full names map to the same code. Lookup is case-sensitive and returns null
        // for null input instead of throwing.
        assertEquals("_err", ParamNameMapper.mapToCode("firebase_error"));
        assertEquals("_err", ParamNameMapper.mapToCode("ga_error"));
        assertEquals("_aib", ParamNameMapper.mapToCode("app_in_background"));
        assertNull(ParamNameMapper.mapToCode("GA_ERROR"));
        assertNull(ParamNameMapper.mapToCode(null));
    }

    @Test
    public void bundleValuesKeepTheirTypeOrBecomeText() {
        Bundle bundle = new Bundle();
        // Each putValue call writes the "value" key and overwrites the previous one. A double and
        // a long keep their type, while an int is stored as its text.
        BundleUtils.putValue(bundle, 2.5d);
        assertEquals(2.5d, bundle.getDouble("value"), 0);
        BundleUtils.putValue(bundle, 7L);
        assertEquals(7L, bundle.getLong("value"));
        BundleUtils.putValue(bundle, 5);
        assertEquals("5", bundle.getString("value"));

        // A missing key returns the default. A stored Long satisfies Number.class, but asking for
        // it as a String throws instead of returning the default.
        assertEquals(Long.valueOf(9), BundleUtils.getTypedValue(bundle, "absent", Long.class, 9L));
        bundle.putLong("count", 3L);
        assertEquals(3L, BundleUtils.getTypedValue(bundle, "count", Number.class, null));
        assertThrows(IllegalStateException.class,
                () -> BundleUtils.getTypedValue(bundle, "count", String.class, "x"));
    }

    @Test
    public void deepCopyCopiesSerializableObjectsOnly() {
        ArrayList<String> songs = new ArrayList<>(Arrays.asList("a", "b"));
        // The copy is equal to the list but is a different instance. A non-serializable object and
        // null both give null.
        Object copy = SerializationUtils.deepCopy(songs);
        assertEquals(songs, copy);
        assertNotSame(songs, copy);
        assertNull(SerializationUtils.deepCopy(new Object()));
        assertNull(SerializationUtils.deepCopy(null));
    }
}
