/*
 * Binder base for the service side of the interface. Both overrides throw NoSuchMethodError, so
 * calling asBinder or delivering any transaction raises that error.
 */
package app.ads.identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/*
  Stub for remote interface.
  */
public class RemoteStub extends Binder implements IInterface {

    private static BinderMarker marker;

    @Override
    public IBinder asBinder() {
        throw new NoSuchMethodError();
    }

    @Override
    public boolean onTransact(int transId, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        throw new NoSuchMethodError();
    }
}
