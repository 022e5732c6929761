/*
 * Turns a raw binder into the advertising ID interface. A null binder yields null, and an object
 * in the same process registered under the descriptor is returned directly. Any other binder is
 * wrapped in a proxy that marshals each call.
 */
package app.ads.identifier;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Advertising ID stub.
 */
public abstract class AdvertisingIdStub extends RemoteStub implements AdvertisingIdService
{

    public static AdvertisingIdService asInterface(IBinder iBinder)
    {
        if (iBinder == null) { return null; }

        String name = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

        IInterface iInterface = iBinder.queryLocalInterface(name);
        if ((iInterface instanceof AdvertisingIdService)){
            return (AdvertisingIdService)iInterface;
        }

        // Otherwise, create the proxy object
        return new AdvertisingIdProxy(iBinder);
    }
}
