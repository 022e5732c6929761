/*
 * Checks one binder round trip inside one process by handing the Echo stub straight to a Client
 * proxy as its IBinder. The test expects a reply string, an exception carried back in the reply,
 * and a one-way call that Echo has already seen when transactOneway returns. A proxy built with a
 * descriptor other than the stub's is expected to be refused.
 */
package ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteBinderTest {

    private static final String NAME = "test.IEcho";

    /**
     * Uppercases the request string for code 1, only records the code of a one-way call, and
     * answers any other code with an IllegalStateException written into the reply.
     */
    static final class Echo extends RemoteStub {
        /**
         * Code of the last one-way transaction; stays 0 until one arrives.
         */
        int oneway;

        Echo() {
            super(NAME);
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            if ((flags & IBinder.FLAG_ONEWAY) != 0) {
                oneway = code;
            } else if (code == 1) {
                // The reply starts with the no-exception marker, so a reader can check for an
                // exception before it reads the string.
                reply.writeNoException();
                reply.writeString(data.readString().toUpperCase());
            } else {
                reply.writeException(new IllegalStateException("refused " + code));
            }
            return true;
        }
    }

    static final class Client extends RemoteProxy {
        Client(IBinder remote, String descriptor) {
            super(remote, descriptor);
        }
    }

    @Test
    public void requestReachesTheStubAndTheReplyComesBack() throws Exception {
        Echo echo = new Echo();
        Client client = new Client(echo, NAME);
        assertSame(echo, echo.queryLocalInterface(NAME));

        Parcel request = client.createRequestParcel();
        request.writeString("song");
        Parcel reply = client.transactForReply(1, request);
        assertEquals("SONG", reply.readString());
        reply.recycle();

        try {
            // Code 7 takes the refusing branch, and the test expects transactChecked to rethrow
            // that exception with its message.
            client.transactChecked(7, client.createRequestParcel());
            fail();
        } catch (IllegalStateException e) {
            assertEquals("refused 7", e.getMessage());
        }

        client.transactOneway(5, client.createRequestParcel());
        assertEquals(5, echo.oneway);
    }

    @Test(expected = SecurityException.class)
    public void requestForAnotherInterfaceIsRefused() throws Exception {
        // The proxy names "test.IOther" while the stub was built with NAME, and the test expects
        // that mismatch to end in a SecurityException.
        Client stranger = new Client(new Echo(), "test.IOther");
        stranger.transactChecked(1, stranger.createRequestParcel());
    }
}
