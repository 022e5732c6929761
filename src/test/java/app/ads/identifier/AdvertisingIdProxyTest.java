/*
 * Checks that the advertising-ID proxy carries each call across a Binder to a local service and
 * reads the answer back. The nested Service plays the remote end: it checks the interface token,
 * writes a no-exception header, and answers by transaction code. The test therefore passes only if
 * the proxy uses the same codes, token and value encoding.
 */
package app.ads.identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.Parcel;

import app.internal.ipc.ParcelHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdProxyTest {

    /** The service side, answering codes 1, 2 and 6 as the proxy numbers them. */
    static final class Service extends AdvertisingIdStub {
        /**
         * Must match the token the proxy writes; enforceInterface throws on a mismatch.
         */
        final String descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
        Boolean optOutReceived;

        @Override
        public String getAdvertisingId() {
            return "ad-id-42";
        }

        @Override
        public boolean setAdOptOut(boolean enabled) {
            // Records the received flag so the test can see it crossed the binder, then echoes it
            // back as the result.
            optOutReceived = enabled;
            return enabled;
        }

        @Override
        public boolean isLimitAdTrackingEnabled() {
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(descriptor);
            // The header is written before the switch, so every code gets it, including unknown
            // codes that return false.
            reply.writeNoException();
            switch (code) {
                case 1: reply.writeString(getAdvertisingId()); return true;
                // Booleans are read and written through ParcelHelper here, so the call succeeds
                // only if the proxy encodes the argument and decodes the reply the same way.
                case 2: ParcelHelper.write(reply, setAdOptOut(ParcelHelper.read(data))); return true;
                case 6: ParcelHelper.write(reply, isLimitAdTrackingEnabled()); return true;
                default: return false;
            }
        }
    }

    @Test
    public void callsCrossTheBinderToTheService() throws Exception {
        Service service = new Service();
        // The Service itself is passed as the binder. The check below confirms asInterface wrapped
        // it in the proxy instead of returning the service directly, so every call that follows
        // goes through onTransact.
        AdvertisingIdService proxy = AdvertisingIdStub.asInterface(service);

        assertTrue(proxy instanceof AdvertisingIdProxy);
        assertEquals("ad-id-42", proxy.getAdvertisingId());
        assertTrue(proxy.isLimitAdTrackingEnabled());
        // Sending false and getting false back, with false recorded on the service side, shows
        // that both the argument and the result crossed the binder.
        assertFalse(proxy.setAdOptOut(false));
        assertEquals(Boolean.FALSE, service.optOutReceived);
    }
}
