/*
 * Exposes a Fragment through the IFragmentWrapper stub interface by forwarding each call to the
 * wrapped fragment. Values returned as IObjectWrapper, such as resources, the view and the
 * activity, go out through ObjectWrappers.wrap. View arguments come back through
 * ObjectWrappers.unwrap and a cast to View. Related fragments, the target and the parent, are
 * wrapped again through fromFragment, so a missing one becomes null rather than a handle around
 * null.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public final class FragmentHandle extends IFragmentWrapper.Stub {
    /**
     * Set once by the constructor and dereferenced by every method; fromFragment never builds a
     * handle with a null fragment.
     */
    private Fragment fragment;

    private FragmentHandle(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Factory for all handles, including target and parent fragments: a null fragment maps to
     * null, so callers get no wrapper instead of one that would throw on first use.
     */
    public static FragmentHandle fromFragment(Fragment fragment) {
        return fragment != null ? new FragmentHandle(fragment): null;
    }

    @Override
    public final IObjectWrapper getResources() {
        // Resources leave through ObjectWrappers.wrap because the interface returns
        // IObjectWrapper.
        return ObjectWrappers.wrap(fragment.getResources());
    }

    @Override
    public final int getTargetRequestCode() {
        return fragment.getTargetRequestCode();
    }

    @Override
    public final boolean isDetached(){
        return fragment.isDetached();
    }

    @Override
    public final IObjectWrapper getView(){
        return ObjectWrappers.wrap(fragment.getView());
    }

    @Override
    public final boolean getRetainInstance(){
        return fragment.getRetainInstance();
    }

    @Override
    public final IFragmentWrapper getTargetFragment(){
        // Wrapped again through fromFragment, so a fragment without a target returns null.
        return fromFragment(fragment.getTargetFragment());
    }

    @Override
    public final Bundle getArguments(){
        return fragment.getArguments();
    }

    @Override
    public final void registerForContextMenu(IObjectWrapper viewWrapper) {
        // The cast throws ClassCastException if the wrapper held something other than a View.
        View view = (View) ObjectWrappers.unwrap(viewWrapper);
        fragment.registerForContextMenu(view);
    }

    @Override
    public final void setHasOptionsMenu(boolean hasMenu){
        fragment.setHasOptionsMenu(hasMenu);
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser){
        fragment.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public final void setMenuVisibility(boolean visible){
        fragment.setMenuVisibility(visible);
    }

    @Override
    public final void unregisterForContextMenu(IObjectWrapper viewWrapper){
        View view = (View) ObjectWrappers.unwrap(viewWrapper);
        fragment.unregisterForContextMenu(view);
    }

    @Override
    public final boolean isInLayout(){
        return fragment.isInLayout();
    }

    @Override
    public final String getTag(){
        return fragment.getTag();
    }

    @Override
    public final IFragmentWrapper getParentFragment(){
        return fromFragment(fragment.getParentFragment());
    }

    @Override
    public final boolean isVisible(){
        return fragment.isVisible();
    }

    @Override
    public final void setRetainInstance(boolean retain){
        fragment.setRetainInstance(retain);
    }

    @Override
    public final boolean isRemoving(){
        return fragment.isRemoving();
    }

    @Override
    public final int getId(){
        return fragment.getId();
    }

    @Override
    public final boolean isResumed(){
        return fragment.isResumed();
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode){
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public final boolean isAdded(){
        return fragment.isAdded();
    }

    @Override
    public final boolean isHidden(){
        return fragment.isHidden();
    }

    @Override
    public final boolean getUserVisibleHint(){
        return fragment.getUserVisibleHint();
    }

    @Override
    public final IObjectWrapper getActivity() {
        return ObjectWrappers.wrap(fragment.getActivity());
    }

    @Override
    public final void startActivity(Intent intent){
        fragment.startActivity(intent);
    }
}
