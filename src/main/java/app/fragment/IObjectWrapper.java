package app.fragment;

import android.os.IBinder;
import android.os.IInterface;
import ipc.RemoteProxy;
import ipc.RemoteStub;

/**
 * Binder interface for a wrapped object that can be passed remotely.
 */
public interface IObjectWrapper extends IInterface {

    /**
     * Standard implementation of the object wrapper stub.
     */
    class Stub extends RemoteStub implements IObjectWrapper {

        /**
         * Creates a new instance of {@code Stub} class.
         */
        public Stub() {
            // This descriptor must match the one in the Proxy constructor and the one used in
            // asInterface.
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        /**
         * Casts the specific {@code IBinder} to a {@code IObjectWrapper} instance.
         *
         * @param binder An object to perform the binder.
         * @return The {@code IObjectWrapper} instance.
         */
        public static IObjectWrapper asInterface(IBinder binder) {
            // A null binder gives null here, so wrappers passed as null stay null on the receiving
            // side.
            if (binder == null) {
                return null;
            }
            // When the binder lives in the same process, this lookup returns the local object
            // itself, so unwrapping on that side can reach the real object.
            IInterface localInterface =
                    binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            // A binder from another process becomes a Proxy. This interface declares no methods,
            // so the Proxy only carries the binder.
            return localInterface instanceof IObjectWrapper ? (IObjectWrapper) localInterface :
                    new Proxy(binder);
        }

        /**
         * Proxy that forwards calls to a remote {@code IObjectWrapper}.
         */
        public static final class Proxy extends RemoteProxy implements IObjectWrapper {

            /**
             * Creates a new instance of {@code Proxy} class.
             *
             * @param binder An object to perform the binder.
             */
            Proxy(IBinder binder) {
                // The Proxy uses the same descriptor as the Stub, so transactions are checked
                // against the same interface name.
                super(binder, "com.google.android.gms.dynamic.IObjectWrapper");
            }
        }
    }
}
