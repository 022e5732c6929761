/*
 * Static helpers that write a value into a Bundle under the fixed key "value" and read a typed
 * field back with a default, failing loudly on a type mismatch.
 */
package analytics.util;

import android.os.Bundle;

import androidx.annotation.NonNull;

public final class BundleUtils {

    /**
     * Double and Long keep their numeric type; any other object, for example an Integer 5, is
     * stored as the string "5".
     */
    public static void putValue(@NonNull Bundle bundle, @NonNull Object value) {
        if (value instanceof Double) {
            bundle.putDouble("value", (Double)value);
        } else if (value instanceof Long) {
            bundle.putLong("value", (Long)value);
        } else {
            bundle.putString("value", value.toString());
        }
    }

    public static <T> T getTypedValue(@NonNull Bundle bundle, String name, Class<T> type, T defaultValue) {
        Object value = bundle.get(name);
        // A missing key or an entry mapped to null returns defaultValue unchanged.
        if (value != null) {
            // isAssignableFrom also accepts subclasses; a mismatch such as a String stored where
            // Long.class is requested throws instead of returning the default.
            if (type.isAssignableFrom(value.getClass())) {
                defaultValue = (T)value;

            } else {
                throw new IllegalStateException(String.format("Invalid conditional user property field type. '%s' expected [%s] but was [%s]", name, type.getCanonicalName(), value.getClass().getCanonicalName()));
            }
        }
        return defaultValue;
    }
}
