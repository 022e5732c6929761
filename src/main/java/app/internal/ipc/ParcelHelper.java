package app.internal.ipc;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes and reads the values that cross a binder: booleans as an int, interfaces as a strong
 * binder, and parcelables behind a 1/0 flag that tells whether one follows.
 */
public final class ParcelHelper {

    private ParcelHelper() {
    }

    public static void write(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    /**
     * Any nonzero int reads as true, not just 1.
     */
    public static boolean read(Parcel parcel) {
        return parcel.readInt() != 0;
    }

    public static void write(Parcel parcel, IInterface value) {
        // A null interface is written as a null binder, so the reading side gets null.
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }

    public static void write(Parcel parcel, Parcelable value) {
        write(parcel, value, 0);
    }

    /**
     * As write, for a value a call returns (PARCELABLE_WRITE_RETURN_VALUE).
     */
    public static void writeReturnValue(Parcel parcel, Parcelable value) {
        write(parcel, value, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }

    private static void write(Parcel parcel, Parcelable value, int flags) {
        // The 0/1 flag must come before the body, because read checks it before calling the
        // creator; both sides must use this pair of methods.
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, flags);
        }
    }

    public static <T extends Parcelable> T read(Parcel parcel, Parcelable.Creator<T> creator) {
        // Any nonzero flag means a value follows.
        return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
    }
}
