package app.ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/*
  Proxy for remote interface.
  */
public class RemoteProxy implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder iBinder, String descriptor) {
        this.binder = iBinder;
        this.descriptor = descriptor;
    }

    /**
     * Transact and read.
     *
     * @param transId the transId
     * @param data parcel data
     * @return parcel reply
     * @throws RemoteException if unable to perform the operation
     */
    protected final Parcel transactAndRead(int transId, Parcel data) throws RemoteException {
        // On a failure the reply is recycled and rethrown; the request parcel is always
        // recycled, so callers must not reuse data.
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(transId, data, reply, 0);
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }

        // The caller owns the returned reply and must recycle it.
        return reply;
    }

    // MARK: - IInterface

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel newParcel() {
        Parcel parcel = Parcel.obtain();
        // The interface token is written first so the receiving side can check the descriptor
        // before reading arguments.
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }
}
