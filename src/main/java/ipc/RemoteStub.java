/*
 * Server-side Binder base: it registers itself as the local interface for its descriptor and
 * passes incoming transactions to dispatchTransaction, which subclasses override and which returns
 * false here, marking the code as unhandled.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {

    private static Token registry;

    protected RemoteStub(String descriptor) {
        // attachInterface lets queryLocalInterface hand this object back for the same descriptor,
        // so in-process callers skip parceling.
        attachInterface(this, descriptor);
    }

    @Override
    public boolean onTransact(int tran, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above the user range go to the system handler; the rest must carry our interface token.
        boolean handled;
        if (tran > IBinder.LAST_CALL_TRANSACTION) {
            handled = super.onTransact(tran, data, reply, flags);
        } else {
            // enforceInterface throws SecurityException on a token mismatch, so such requests
            // never reach dispatchTransaction.
            data.enforceInterface(getInterfaceDescriptor());
            handled = false;
        }
        if (handled) return true;
        return dispatchTransaction(tran, data, reply, flags);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    protected boolean dispatchTransaction(int tran, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }
    
}
