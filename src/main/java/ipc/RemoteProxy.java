/*
 * Client-side base for Binder proxies: a subclass builds a request with createRequestParcel,
 * writes its arguments, then sends it through one of three transact helpers. Each helper recycles
 * the request parcel whatever the outcome, so a parcel must not be touched after it is passed in.
 * The two-way helpers re-throw any exception the remote side wrote into its reply, while the
 * oneway helper passes no reply parcel.
 */
package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {

    private final IBinder remote;
    private final String descriptor;

    protected RemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected final Parcel createRequestParcel() {
        Parcel parcel = Parcel.obtain();
        // The receiving side checks this token before reading arguments, so it has to be written
        // first.
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    protected final void transactChecked(int tran, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(tran, data, reply, 0);
            // Re-throws a remote failure; the reply is recycled afterwards because no result is
            // read from it.
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    protected final void transactOneway(int tran, Parcel data) throws RemoteException {
        try {
            remote.transact(tran, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    /**
     * On success the caller owns the returned reply and must recycle it; on a failure it is
     * recycled here.
     */
    protected final Parcel transactForReply(int tran, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(tran, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException | RemoteException err) {
            reply.recycle();
            throw err;
        } finally {
            data.recycle();
        }
    }

}
