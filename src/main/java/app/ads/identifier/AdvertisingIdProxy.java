/*
 * Client side of a binder interface whose calls each marshal across the process boundary. Each
 * method builds a request headed by the interface token through newParcel, sends it under its own
 * fixed transaction code through the shared transactAndRead helper, reads one typed value from the
 * reply and recycles that reply.
 */
package app.ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.internal.ipc.ParcelHelper;

/**
 * Proxy to the Advertising ID object.
 */
public final class AdvertisingIdProxy extends RemoteProxy implements AdvertisingIdService
{
  AdvertisingIdProxy(IBinder binder)
  {
    super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
  }

  @Override
  public final boolean setAdOptOut(boolean enabled) throws RemoteException
  {
    Parcel parcel = newParcel();
    ParcelHelper.write(parcel, enabled);
    // transactAndRead recycles the request, so the variable is rebound to the reply, which is the
    // parcel recycled below.
    parcel = transactAndRead(2, parcel);
    boolean result = ParcelHelper.read(parcel);
    parcel.recycle();
    return result;
  }

  @Override
  public final String getAdvertisingId() throws RemoteException {
    Parcel reply = transactAndRead(1, newParcel());
    String id = reply.readString();
    reply.recycle();
    return id;
  }

  @Override
  public final boolean isLimitAdTrackingEnabled() throws RemoteException
  {
    Parcel reply = transactAndRead(6, newParcel());
    boolean result = ParcelHelper.read(reply);
    reply.recycle();
    return result;
  }
}
