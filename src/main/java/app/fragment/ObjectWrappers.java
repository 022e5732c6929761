package app.fragment;

import android.os.IBinder;

/**
 * Wraps any object in an IObjectWrapper.Stub so it can cross a binder, and gets it back on the
 * side that holds the stub.
 */
public final class ObjectWrappers {

    private ObjectWrappers() {
    }

    public static IObjectWrapper wrap(Object object) {
        return new Holder(object);
    }

    /**
     * The wrapped object; null for a null wrapper. Only a wrapper made in this process holds one.
     */
    public static Object unwrap(IObjectWrapper wrapper) {
        if (wrapper == null) {
            return null;
        }
        IBinder binder = wrapper.asBinder();
        // A wrapper from another process arrives as a binder proxy rather than a Holder, so its
        // object cannot be reached from here.
        if (!(binder instanceof Holder)) {
            throw new IllegalArgumentException("not a wrapper made in this process");
        }
        return ((Holder) binder).object;
    }

    /**
     * As the stub itself, a Holder is what asBinder returns in the same process, which lets unwrap
     * cast back to it.
     */
    private static final class Holder extends IObjectWrapper.Stub {
        private final Object object;

        Holder(Object object) {
            this.object = object;
        }
    }
}
