/*
 * Two static helpers: a deep copy made by serializing an object into memory and reading it back,
 * and a lookup that returns the value in one array at the position where a key is found in
 * another. ParamNameMapper uses the lookup for its name-to-code table.
 */
package analytics.util;

import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class SerializationUtils {

    // Copies an object by serializing and deserializing it; returns null on I/O or class errors.
    public static Object deepCopy(Object obj) {
        if (obj == null) return null;
        ObjectOutputStream out = null;
        ObjectInputStream in = null;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            out = new ObjectOutputStream(buffer);
            // writeObject throws NotSerializableException, an IOException, when anything reachable
            // is not Serializable, so such objects come back as null.
            out.writeObject(obj);
            out.flush();

            in = new ObjectInputStream(new ByteArrayInputStream(buffer.toByteArray()));
            return in.readObject();

        } catch (IOException | ClassNotFoundException ignored) {
            return null;

        } finally {
            try {
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (IOException ignored) { }
        }
    }

    @Nullable
    public static String findMapping(String from, String[] names, String[] to) {
        // Taking the shorter length keeps unequal arrays from indexing past the end; names beyond
        // it never match.
        int min = Math.min(names.length, to.length);
        for (int i = 0; i < min; i++) {
            String name = names[i];
            // Null-aware equality: a null key matches only a null entry, and equals is never
            // called on a null receiver.
            if ((from == null && name == null) || (from == null ? false : from.equals(name))) {
                return to[i];
            }
        }
        return null;
    }
}
