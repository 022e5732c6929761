/*
 * Exposes an android.app.Fragment to binder callers by implementing the IFragmentWrapper stub.
 * Incoming transactions are decoded by the Stub's dispatchTransaction, which calls the methods
 * here, and each method forwards straight to the held fragment. Results that are not parcelable,
 * such as resources, views and the activity, are turned into IObjectWrapper binders through
 * ObjectWrappers.wrap. Views that arrive as IObjectWrapper are unwrapped and cast back to View.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Standard implementation of the dynamic fragment wrapper interface.
 */
@SuppressLint("NewApi")
public final class FragmentWrapper extends IFragmentWrapper.Stub {
    /**
     * An object to perform operations on fragment.
     */
    private Fragment fragment;

    /**
     * Creates a new instance of {@code FragmentWrapper} class.
     *
     * @param fragment An object to perform operations on fragment.
     */
    private FragmentWrapper(Fragment fragment) {
        // The field is set only here, so every forwarded call reaches this one fragment; a null
        // fragment would make each call throw NullPointerException.
        this.fragment = fragment;
    }

    @Override
    public final IObjectWrapper getResources() {
        // Resources is not a binder type, so it is wrapped before the Stub writes it as a strong
        // binder in the reply to code 6.
        return ObjectWrappers.wrap(fragment.getResources());
    }

    @Override
    public final int getTargetRequestCode() {
        return fragment.getTargetRequestCode();
    }

    @Override
    public final boolean isDetached() {
        return fragment.isDetached();
    }

    @Override
    public final IObjectWrapper getView() {
        return ObjectWrappers.wrap(fragment.getView());
    }

    @Override
    public final boolean getRetainInstance() {
        return fragment.getRetainInstance();
    }

    @Override
    public final IFragmentWrapper getTargetFragment() {
        return FragmentWrapper.wrap(fragment.getTargetFragment());
    }

    @Override
    public final Bundle getArguments() {
        // The Bundle is returned as is because the Stub writes it as a parcelable return value
        // under code 3.
        return fragment.getArguments();
    }

    @Override
    public final void registerForContextMenu(IObjectWrapper view) {
        // The Stub builds this argument from the strong binder read for code 20; if the unwrapped
        // object is not a View, the cast throws ClassCastException.
        fragment.registerForContextMenu((View) ObjectWrappers.unwrap(view));
    }

    @Override
    public final void setHasOptionsMenu(boolean hasMenu) {
        fragment.setHasOptionsMenu(hasMenu);
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        fragment.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public final void setMenuVisibility(boolean visible) {
        fragment.setMenuVisibility(visible);
    }

    @Override
    public final void unregisterForContextMenu(IObjectWrapper view) {
        // Uses the same unwrap and cast as registration, here for transaction code 27.
        fragment.unregisterForContextMenu((View) ObjectWrappers.unwrap(view));
    }

    @Override
    public final boolean isInLayout() {
        return fragment.isInLayout();
    }

    @Override
    public final String getTag() {
        return fragment.getTag();
    }

    @Override
    public final IFragmentWrapper getParentFragment() {
        return FragmentWrapper.wrap(fragment.getParentFragment());
    }

    @Override
    public final boolean isVisible() {
        return fragment.isVisible();
    }

    @Override
    public final void setRetainInstance(boolean retain) {
        fragment.setRetainInstance(retain);
    }

    @Override
    public final boolean isRemoving() {
        return fragment.isRemoving();
    }

    @Override
    public final int getId() {
        return fragment.getId();
    }

    @Override
    public final boolean isResumed() {
        return fragment.isResumed();
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        // The Stub reads the intent before the request code for code 26, matching the order the
        // Proxy writes them.
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public final boolean isAdded() {
        return fragment.isAdded();
    }

    @Override
    public final boolean isHidden() {
        return fragment.isHidden();
    }

    @Override
    public final boolean getUserVisibleHint() {
        return fragment.getUserVisibleHint();
    }

    @Override
    public final IObjectWrapper getActivity() {
        // The activity is wrapped the same way as resources and returned under transaction code 2.
        return ObjectWrappers.wrap(this.fragment.getActivity());
    }

    @Override
    public final void startActivity(Intent intent) {
        fragment.startActivity(intent);
    }

    /**
     * Returns a fragment wrapper for the specified fragment. This implementation always returns
     * {@code null}.
     *
     * @param fragment An object to perform operations on fragment.
     * @return Always {@code null}.
     */
    public static FragmentWrapper wrap(Fragment fragment) {
        return null;
    }
}
