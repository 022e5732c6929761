/*
 * Checks that a fragment exposed through a binder-based handle answers calls made through the
 * generated Proxy. Each call is parcelled and sent to the handle, applied to the real fragment,
 * and the reply is read back. Objects such as views and the activity cross as wrapped binders and
 * unwrap to the same instance within one process.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentHandleTest {

    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // Gives the fragment a real view, so getView and context-menu registration have
            // something to act on.
            return new FrameLayout(inflater.getContext());
        }
    }

    @Test
    public void fragmentAndWrappedObjectsCrossTheBinder() throws Exception {
        // commitNow adds the fragment with tag "page" and a created view before the proxy is first
        // queried.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Page page = new Page();
        Bundle arguments = new Bundle();
        arguments.putString("song", "A");
        page.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page, "page").commitNow();

        // The Proxy parcels each call; the handle answers on the Stub side.
        IFragmentWrapper proxy = new IFragmentWrapper.Stub.Proxy(FragmentHandle.fromFragment(page));

        assertEquals("page", proxy.getTag());
        assertTrue(proxy.isAdded());
        assertEquals("A", proxy.getArguments().getString("song"));
        // A top-level fragment has no parent, so the reply carries null.
        assertNull(proxy.getParentFragment());
        // assertSame rather than equals: the view comes back as the very same object, so wrapping
        // keeps identity.
        assertSame(page.getView(), ObjectWrappers.unwrap(proxy.getView()));
        assertSame(activity, ObjectWrappers.unwrap(proxy.getActivity()));

        // Calls also work in the other direction: a setter called through the proxy changes the
        // real fragment.
        proxy.setMenuVisibility(false);
        assertFalse(page.isMenuVisible());
        // The view is passed back wrapped. Registering it for a context menu makes it
        // long-clickable, which is the visible effect checked here.
        proxy.registerForContextMenu(ObjectWrappers.wrap(page.getView()));
        assertTrue(page.getView().isLongClickable());
    }

    @Test
    public void wrappedObjectComesBackThroughTheObjectWrapperProxy() {
        Object song = new Object();
        IObjectWrapper wrapper = ObjectWrappers.wrap(song);
        IObjectWrapper proxy = new IObjectWrapper.Stub.Proxy(wrapper.asBinder());

        // asInterface on a local binder returns the same wrapper object, while an explicit Proxy
        // still unwraps to the original object. Unwrapping null gives null.
        assertSame(wrapper, IObjectWrapper.Stub.asInterface(wrapper.asBinder()));
        assertSame(song, ObjectWrappers.unwrap(proxy));
        assertNull(ObjectWrappers.unwrap(null));
    }
}
