package app.ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Advertising ID service.
 */
public interface AdvertisingIdService extends IInterface {

    /**
     * Declared with RemoteException because each call goes across a binder.
     */
    boolean setAdOptOut(boolean enabled) throws RemoteException;

    /* Return ID */
    String getAdvertisingId() throws RemoteException;

    /* Return Limit Ad Tracking */
    boolean isLimitAdTrackingEnabled() throws RemoteException;
}
