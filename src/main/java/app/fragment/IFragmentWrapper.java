package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import app.internal.ipc.ParcelHelper;
import ipc.RemoteProxy;
import ipc.RemoteStub;

/**
 * Binder interface for a wrapped fragment that can be accessed remotely.
 */
public interface IFragmentWrapper extends IInterface {

    /**
     * Returns the Resources attached with this fragment.
     *
     * @return The object that represents the resources attached with this fragment.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     */
    IObjectWrapper getResources()
            throws RemoteException;

    /**
     * Returns the target request code of the fragment.
     *
     * @return The request code used with setTargetFragment.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     */
    int getTargetRequestCode()
            throws RemoteException;

    /**
     * Determines whether the fragment is currently detached.
     *
     * @return A definition value indicates whether the fragment is currently detached.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     * @see Fragment#isDetached()
     */
    boolean isDetached()
            throws RemoteException;

    /**
     * Returns the view of the fragment.
     *
     * @return The object that represents the view of the fragment.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     * @see Fragment#getView()
     */
    IObjectWrapper getView()
            throws RemoteException;

    /**
     * Determines whether to retain the instance.
     *
     * @return {@code true} if the instance is retained, otherwise, {@code false}.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     */
    boolean getRetainInstance()
            throws RemoteException;

    /**
     * Returns the target fragment.
     *
     * @return The object that represents the target fragment.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     * @see Fragment#getTargetFragment()
     */
    IFragmentWrapper getTargetFragment()
            throws RemoteException;

    /**
     * Returns the fragment's arguments.
     *
     * @return The bundle of arguments.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     * @see Fragment#getArguments()
     */
    Bundle getArguments()
            throws RemoteException;

    /**
     * Returns the activity.
     *
     * @return The object that represents the activity.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     * @see Fragment#getActivity()
     */
    IObjectWrapper getActivity()
            throws RemoteException;

    /**
     * Starts an activity with the intent provided.
     *
     * @param intent An intent to start an activity.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     * @see Fragment#startActivity(Intent)
     */
    void startActivity(Intent intent)
            throws RemoteException;

    /**
     * Registers the view specified for the context menu.
     *
     * @param view An object that represents the view used for the the context menu.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     * @see Fragment#registerForContextMenu(View)
     */
    void registerForContextMenu(IObjectWrapper view)
            throws RemoteException;

    /**
     * Reports if this fragment should contribute menu items to the options menu on behalf of its
     * owning activity.
     *
     * @param hasMenu If {@code true} the fragment has menu items to contribute, otherwise, there
     *                are no menu items to contribute.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     * @see Fragment#setHasOptionsMenu(boolean)
     */
    void setHasOptionsMenu(boolean hasMenu)
            throws RemoteException;

    /**
     * Sets whether the view hierarchy of this fragment should be visible to the user.
     *
     * @param isVisibleToUser Whether the fragment can be visible to the user.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     * @see Fragment#setUserVisibleHint(boolean)
     */
    void setUserVisibleHint(boolean isVisibleToUser)
            throws RemoteException;

    /**
     * Set a hint for whether this fragment's menu should be visible.
     *
     * @param visible Whether the fragment's menu is visible.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     * @see Fragment#setMenuVisibility(boolean)
     */
    void setMenuVisibility(boolean visible)
            throws RemoteException;

    /**
     * Stops receiving context menu creation events.
     *
     * @param view An object that represents the view used for the context menu.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     * @see Fragment#unregisterForContextMenu(View)
     */
    void unregisterForContextMenu(IObjectWrapper view)
            throws RemoteException;

    /**
     * Determines whether the fragment is currently in layout.
     *
     * @return A definition value indicates whether the fragment is currently in layout.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     * @see Fragment#isInLayout()
     */
    boolean isInLayout()
            throws RemoteException;

    /**
     * Returns the tag for the fragment.
     *
     * @return The tag for the fragment.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     * @see Fragment#getTag()
     */
    String getTag()
            throws RemoteException;

    /**
     * Returns the parent fragment for the fragment.
     *
     * @return The parent fragment for the fragment.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     * @see Fragment#getParentFragment()
     */
    IFragmentWrapper getParentFragment()
            throws RemoteException;

    /**
     * Determines whether the fragment is currently visible to the user.
     *
     * @return A definition value indicates whether the fragment is currently visible.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     * @see Fragment#isVisible()
     */
    boolean isVisible()
            throws RemoteException;

    /**
     * Controls whether a fragment instance is retained across Activity re-creation.
     *
     * @param retain {@code true} indicates that the fragment instance is retained across Activity
     *               re-creation, otherwise, {@code false}.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     * @see Fragment#setRetainInstance(boolean)
     */
    void setRetainInstance(boolean retain)
            throws RemoteException;

    /**
     * Determines whether the fragment is currently removing.
     *
     * @return A definition value indicates whether the fragment is currently removing.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     * @see Fragment#isRemoving()
     */
    boolean isRemoving()
            throws RemoteException;

    /**
     * Returns the identifier value for the fragment.
     *
     * @return The identifier value for the fragment.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     * @see Fragment#getId()
     */
    int getId()
            throws RemoteException;

    /**
     * Determines whether the fragment is currently resumed.
     *
     * @return A definition value indicates whether the fragment is currently resumed.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     * @see Fragment#isResumed()
     */
    boolean isResumed()
            throws RemoteException;

    /**
     * Starts an activity for a result with the intent provided.
     *
     * @param intent      An intent to start an activity.
     * @param requestCode The request code of the requesting fragment.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     * @see Fragment#startActivityForResult(Intent, int)
     */
    void startActivityForResult(Intent intent, int requestCode)
            throws RemoteException;

    /**
     * Determines whether the fragment is added.
     *
     * @return A definition value indicates whether the fragment is added.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     * @see Fragment#isAdded()
     */
    boolean isAdded()
            throws RemoteException;

    /**
     * Determines whether the fragment is currently hidden.
     *
     * @return A definition value indicates whether the fragment is currently hidden.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     * @see Fragment#isHidden()
     */
    boolean isHidden()
            throws RemoteException;

    /**
     * Returns the user visible hint for the fragment.
     *
     * @return The user visible hint for the fragment.
     * @throws RemoteException If a remoting error or serialization error has occurred.
     * @see Fragment#getUserVisibleHint()
     */
    boolean getUserVisibleHint()
            throws RemoteException;

    /**
     * Standard implementation of the {@code IFragmentWrapper} stub.
     */
    abstract class Stub extends RemoteStub implements IFragmentWrapper {
        /**
         * Creates a new instance of {@code Stub} class.
         */
        public Stub() {
            // The stub and the proxy must use the same descriptor string, or asInterface and the
            // interface checks on each transaction will not match.
            super("com.google.android.gms.dynamic.IFragmentWrapper");
        }

        /**
         * Casts the specific {@code IBinder} to a {@code IFragmentWrapper} instance.
         *
         * @param binder An object to perform the binder.
         * @return The {@code IFragmentWrapper} instance.
         */
        public static IFragmentWrapper asInterface(IBinder binder) {
            // A null binder gives a null interface rather than a proxy, so callers must check the
            // result for null.
            if (binder == null) {
                return null;
            }
            // The lookup uses the same descriptor as the stub. When the binder is in the same
            // process, this returns the local object and no parceling happens.
            IInterface localInterface =
                    binder.queryLocalInterface("com.google.android.gms.dynamic.IFragmentWrapper");
            // Any other binder, such as one from another process, is wrapped in a Proxy that
            // marshals each call.
            return localInterface instanceof IFragmentWrapper ? (IFragmentWrapper) localInterface :
                    new Proxy(binder);
        }

        @Override
        protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Each code here must equal the code that the matching Proxy method sends. For
            // example, getId uses 4 on both sides, so changing a code on one side only sends calls
            // to the wrong method.
            switch (code) {
                // Getter replies write the no-exception header before the value, because the proxy
                // reads that header before it reads the value.
                case 2: {
                    IObjectWrapper activity = getActivity();
                    reply.writeNoException();
                    ParcelHelper.write(reply, activity);
                    return true;
                }

                case 3: {
                    Bundle arguments = getArguments();
                    reply.writeNoException();
                    // The Bundle is written as a nullable return value, and the proxy reads it
                    // back with Bundle.CREATOR.
                    ParcelHelper.writeReturnValue(reply, arguments);
                    return true;
                }

                case 4: {
                    int id = getId();
                    reply.writeNoException();
                    reply.writeInt(id);
                    return true;
                }

                case 5: {
                    IFragmentWrapper parentFragment = getParentFragment();
                    reply.writeNoException();
                    ParcelHelper.write(reply, parentFragment);
                    return true;
                }

                case 6: {
                    IObjectWrapper resources = getResources();
                    reply.writeNoException();
                    ParcelHelper.write(reply, resources);
                    return true;
                }

                case 7: {
                    boolean retainInstance = getRetainInstance();
                    reply.writeNoException();
                    // Boolean values go through ParcelHelper on both sides, so a value written
                    // here is read back with the same encoding.
                    ParcelHelper.write(reply, retainInstance);
                    return true;
                }

                case 8: {
                    String tag = getTag();
                    reply.writeNoException();
                    // The tag may be null, and writeString with readString keeps a null value.
                    reply.writeString(tag);
                    return true;
                }

                case 9: {
                    IFragmentWrapper targetFragment = getTargetFragment();
                    reply.writeNoException();
                    ParcelHelper.write(reply, targetFragment);
                    return true;
                }

                case 10: {
                    int targetRequestCode = getTargetRequestCode();
                    reply.writeNoException();
                    reply.writeInt(targetRequestCode);
                    return true;
                }

                case 11: {
                    boolean userVisibleHint = getUserVisibleHint();
                    reply.writeNoException();
                    ParcelHelper.write(reply, userVisibleHint);
                    return true;
                }

                case 12: {
                    IObjectWrapper view = getView();
                    reply.writeNoException();
                    ParcelHelper.write(reply, view);
                    return true;
                }

                case 13: {
                    boolean added = isAdded();
                    reply.writeNoException();
                    ParcelHelper.write(reply, added);
                    return true;
                }

                case 14: {
                    boolean detached = isDetached();
                    reply.writeNoException();
                    ParcelHelper.write(reply, detached);
                    return true;
                }

                case 15: {
                    boolean hidden = isHidden();
                    reply.writeNoException();
                    ParcelHelper.write(reply, hidden);
                    return true;
                }

                case 16: {
                    boolean inLayout = isInLayout();
                    reply.writeNoException();
                    ParcelHelper.write(reply, inLayout);
                    return true;
                }

                case 17: {
                    boolean removing = isRemoving();
                    reply.writeNoException();
                    ParcelHelper.write(reply, removing);
                    return true;
                }

                case 18: {
                    boolean resumed = isResumed();
                    reply.writeNoException();
                    ParcelHelper.write(reply, resumed);
                    return true;
                }

                case 19: {
                    boolean visible = isVisible();
                    reply.writeNoException();
                    ParcelHelper.write(reply, visible);
                    return true;
                }

                case 20: {
                    // The view arrives as a strong binder. A null binder turns into a null
                    // wrapper, which FragmentWrapper then unwraps and casts.
                    registerForContextMenu(IObjectWrapper.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }

                case 21: {
                    // The argument is read with the same ParcelHelper boolean encoding that the
                    // proxy used to write it.
                    setHasOptionsMenu(ParcelHelper.read(data));
                    reply.writeNoException();
                    return true;
                }

                case 22: {
                    setMenuVisibility(ParcelHelper.read(data));
                    reply.writeNoException();
                    return true;
                }

                case 23: {
                    setRetainInstance(ParcelHelper.read(data));
                    reply.writeNoException();
                    return true;
                }

                case 24: {
                    setUserVisibleHint(ParcelHelper.read(data));
                    reply.writeNoException();
                    return true;
                }

                case 25: {
                    startActivity(ParcelHelper.read(data, Intent.CREATOR));
                    reply.writeNoException();
                    return true;
                }

                case 26: {
                    // The Intent must be read before the request code, because the proxy writes
                    // them in that order. Swapping the order would read the wrong data.
                    startActivityForResult(ParcelHelper.read(data, Intent.CREATOR), data.readInt());
                    reply.writeNoException();
                    return true;
                }

                case 27: {
                    unregisterForContextMenu(IObjectWrapper.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }

                // Returning false for an unknown code lets the base class handle it, for example
                // for interface transactions.
                default: {
                    return false;
                }
            }
        }

        /**
         * Proxy that forwards calls to a remote {@code IFragmentWrapper}.
         */
        public static final class Proxy extends RemoteProxy implements IFragmentWrapper {
            /**
             * Creates a new instance of {@code Proxy} class.
             *
             * @param binder An object to perform the binder.
             */
            Proxy(IBinder binder) {
                // This descriptor must match the one in the Stub constructor, or calls to the
                // remote side are refused.
                super(binder, "com.google.android.gms.dynamic.IFragmentWrapper");
            }

            @Override
            public final IObjectWrapper getResources()
                    throws RemoteException {
                // The reply comes back with its header already checked, so the next read is the
                // returned value.
                Parcel source = transactForReply(6, createRequestParcel());
                IObjectWrapper objectWrapper = IObjectWrapper.Stub.asInterface(source.readStrongBinder());
                // The reply parcel is recycled only after its value has been read out, because
                // reading from a recycled parcel is not allowed.
                source.recycle();
                return objectWrapper;
            }

            @Override
            public final int getTargetRequestCode()
                    throws RemoteException {
                Parcel source = transactForReply(10, createRequestParcel());
                int targetRequestCode = source.readInt();
                source.recycle();
                return targetRequestCode;
            }

            @Override
            public final boolean isDetached()
                    throws RemoteException {
                Parcel source = transactForReply(14, createRequestParcel());
                boolean isDetached = ParcelHelper.read(source);
                source.recycle();
                return isDetached;
            }

            @Override
            public final IObjectWrapper getView()
                    throws RemoteException {
                Parcel source = transactForReply(12, createRequestParcel());
                IObjectWrapper objectWrapper = IObjectWrapper.Stub.asInterface(source.readStrongBinder());
                source.recycle();
                return objectWrapper;
            }

            @Override
            public final boolean getRetainInstance()
                    throws RemoteException {
                Parcel source = transactForReply(7, createRequestParcel());
                boolean retainInstance = ParcelHelper.read(source);
                source.recycle();
                return retainInstance;
            }

            @Override
            public final IFragmentWrapper getTargetFragment()
                    throws RemoteException {
                Parcel source = transactForReply(9, createRequestParcel());
                // A null binder in the reply gives a null wrapper. This is the case when
                // FragmentWrapper.wrap returns null on the other side.
                IFragmentWrapper fragmentWrapper = IFragmentWrapper.Stub.asInterface(source.readStrongBinder());
                source.recycle();
                return fragmentWrapper;
            }

            @Override
            public final Bundle getArguments()
                    throws RemoteException {
                Parcel source = transactForReply(3, createRequestParcel());
                Bundle bundle = ParcelHelper.read(source, Bundle.CREATOR);
                source.recycle();
                return bundle;
            }

            @Override
            public final IObjectWrapper getActivity()
                    throws RemoteException {
                Parcel source = transactForReply(2, createRequestParcel());
                IObjectWrapper objectWrapper = IObjectWrapper.Stub.asInterface(source.readStrongBinder());
                source.recycle();
                return objectWrapper;
            }

            @Override
            public final void startActivity(Intent intent)
                    throws RemoteException {
                // Setter calls send a request and do not read any value back from the reply.
                Parcel parcel = createRequestParcel();
                ParcelHelper.write(parcel, intent);
                // The code sent here, 25, must match the startActivity case in
                // dispatchTransaction.
                transactChecked(25, parcel);
            }

            @Override
            public final void registerForContextMenu(IObjectWrapper view)
                    throws RemoteException {
                Parcel parcel = createRequestParcel();
                // The view is written as a binder, and the stub reads it back with
                // readStrongBinder.
                ParcelHelper.write(parcel, view);
                transactChecked(20, parcel);
            }

            @Override
            public final void setHasOptionsMenu(boolean hasMenu)
                    throws RemoteException {
                Parcel parcel = createRequestParcel();
                ParcelHelper.write(parcel, hasMenu);
                transactChecked(21, parcel);
            }

            @Override
            public final void setUserVisibleHint(boolean isVisibleToUser)
                    throws RemoteException {
                Parcel parcel = createRequestParcel();
                ParcelHelper.write(parcel, isVisibleToUser);
                transactChecked(24, parcel);
            }

            @Override
            public final void setMenuVisibility(boolean visible)
                    throws RemoteException {
                Parcel parcel = createRequestParcel();
                ParcelHelper.write(parcel, visible);
                transactChecked(22, parcel);
            }

            @Override
            public final void unregisterForContextMenu(IObjectWrapper view)
                    throws RemoteException {
                Parcel parcel = createRequestParcel();
                ParcelHelper.write(parcel, view);
                transactChecked(27, parcel);
            }

            @Override
            public final boolean isInLayout()
                    throws RemoteException {
                Parcel source = transactForReply(16, createRequestParcel());
                boolean isInLayout = ParcelHelper.read(source);
                source.recycle();
                return isInLayout;
            }

            @Override
            public final String getTag()
                    throws RemoteException {
                Parcel source = transactForReply(8, createRequestParcel());
                String tag = source.readString();
                source.recycle();
                return tag;
            }

            @Override
            public final IFragmentWrapper getParentFragment()
                    throws RemoteException {
                Parcel source = transactForReply(5, createRequestParcel());
                IFragmentWrapper fragmentWrapper = IFragmentWrapper.Stub.asInterface(source
                        .readStrongBinder());
                source.recycle();
                return fragmentWrapper;
            }

            @Override
            public final boolean isVisible()
                    throws RemoteException {
                Parcel source = transactForReply(19, createRequestParcel());
                boolean isVisible = ParcelHelper.read(source);
                source.recycle();
                return isVisible;
            }

            @Override
            public final void setRetainInstance(boolean retain)
                    throws RemoteException {
                Parcel parcel = createRequestParcel();
                ParcelHelper.write(parcel, retain);
                transactChecked(23, parcel);
            }

            @Override
            public final boolean isRemoving()
                    throws RemoteException {
                Parcel source = transactForReply(17, createRequestParcel());
                boolean isRemoving = ParcelHelper.read(source);
                source.recycle();
                return isRemoving;
            }

            @Override
            public final int getId()
                    throws RemoteException {
                Parcel source = transactForReply(4, createRequestParcel());
                int id = source.readInt();
                source.recycle();
                return id;
            }

            @Override
            public final boolean isResumed()
                    throws RemoteException {
                Parcel source = transactForReply(18, createRequestParcel());
                boolean isResumed = ParcelHelper.read(source);
                source.recycle();
                return isResumed;
            }

            @Override
            public final void startActivityForResult(Intent intent, int requestCode)
                    throws RemoteException {
                Parcel parcel = createRequestParcel();
                // The intent is written first and the request code second, matching the read order
                // in the case for code 26.
                ParcelHelper.write(parcel, intent);
                parcel.writeInt(requestCode);
                transactChecked(26, parcel);
            }

            @Override
            public final boolean isAdded()
                    throws RemoteException {
                Parcel source = transactForReply(13, createRequestParcel());
                boolean isAdded = ParcelHelper.read(source);
                source.recycle();
                return isAdded;
            }

            @Override
            public final boolean isHidden()
                    throws RemoteException {
                Parcel source = transactForReply(15, createRequestParcel());
                boolean isHidden = ParcelHelper.read(source);
                source.recycle();
                return isHidden;
            }

            @Override
            public final boolean getUserVisibleHint()
                    throws RemoteException {
                Parcel source = transactForReply(11, createRequestParcel());
                boolean userVisibleHint = ParcelHelper.read(source);
                source.recycle();
                return userVisibleHint;
            }
        }
    }
}
