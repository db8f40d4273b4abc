/*
 * Carries fifteen one-way commands from a caller to an implementation in another process over
 * Binder: scroll start, progress and end, window attach and detach, open and close requests,
 * lifecycle steps and a parameter Bundle. A sender obtains an implementation through
 * Stub.asInterface and calls it. OverlayBrowserProxy turns each call into a Parcel holding the
 * interface token and the arguments in a fixed order. Stub.onTransact reads them back in that same
 * order before calling the subclass's method. windowAttached also hands the implementation an
 * ILauncherOverlayBrowserCallback, and no method returns data.
 */
package com.heytap.browser;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.WindowManager;

public interface ILauncherOverlayBrowser extends IInterface {

    /**
     * Written at the head of every call parcel and checked by onTransact, so a parcel carrying
     * another interface's token is refused rather than dispatched.
     */
    public static final String DESCRIPTOR = "com.heytap.browser.ILauncherOverlayBrowser";

    public static abstract class Stub extends Binder implements ILauncherOverlayBrowser {

        /**
         * Codes run from 1 to 15 with no gaps and no repeats; proxy and stub must map each number
         * to the same method, and a new method needs a code not yet used.
         */
        static final int TRANSACTION_closeOverlay = 5;
        static final int TRANSACTION_endScrollWithVelocity = 13;
        static final int TRANSACTION_onDestory = 10;
        static final int TRANSACTION_onPause = 7;
        static final int TRANSACTION_onProfileChanged = 11;
        static final int TRANSACTION_onResume = 8;
        static final int TRANSACTION_onScroll = 2;
        static final int TRANSACTION_onStart = 6;
        static final int TRANSACTION_onStop = 9;
        static final int TRANSACTION_openAlphaOverlay = 12;
        static final int TRANSACTION_startScroll = 1;
        static final int TRANSACTION_terminal = 14;
        static final int TRANSACTION_updateLauncherParams = 15;
        static final int TRANSACTION_windowAttached = 3;
        static final int TRANSACTION_windowDetached = 4;

        public Stub() {
            // Registers this object under DESCRIPTOR so asInterface can recognise it as local.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same-process callers get the Stub subclass itself, so calls run directly without
         * parcels; any other binder is wrapped in a new proxy, and null gives null.
         */
        public static ILauncherOverlayBrowser asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && (iInterface instanceof ILauncherOverlayBrowser)) {
                return (ILauncherOverlayBrowser) iInterface;
            }
            OverlayBrowserProxy proxy = new OverlayBrowserProxy();
            proxy.remote = binder;
            return proxy;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Every code from 1 to 15 lies in this range, so each call's token is checked before
            // its arguments are read; INTERFACE_TRANSACTION lies outside and skips the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION
                    && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_closeOverlay: {
                    int reason = data.readInt();
                    // Booleans travel as ints: the proxy writes 1 or 0, and any nonzero value
                    // reads as true.
                    boolean animate = data.readInt() != 0;
                    closeOverlay(reason, animate);
                    return true;
                }
                case TRANSACTION_endScrollWithVelocity: {
                    float velocity = data.readFloat();
                    endScrollWithVelocity(velocity);
                    return true;
                }
                case TRANSACTION_onDestory: {
                    onDestory();
                    return true;
                }
                case TRANSACTION_onPause: {
                    onPause();
                    return true;
                }
                case TRANSACTION_onProfileChanged: {
                    // The two flags are read in the order the proxy wrote them, so swapping the
                    // writes would swap their meanings without any error.
                    boolean param1 = data.readInt() != 0;
                    boolean param2 = data.readInt() != 0;
                    onProfileChanged(param1, param2);
                    return true;
                }
                case TRANSACTION_onResume: {
                    onResume();
                    return true;
                }
                case TRANSACTION_onScroll: {
                    float progress = data.readFloat();
                    onScroll(progress);
                    return true;
                }
                case TRANSACTION_onStart: {
                    onStart();
                    return true;
                }
                case TRANSACTION_onStop: {
                    onStop();
                    return true;
                }
                case TRANSACTION_openAlphaOverlay: {
                    // The int is passed through unchanged, with no check of its range.
                    openAlphaOverlay(data.readInt());
                    return true;
                }
                case TRANSACTION_startScroll: {
                    startScroll();
                    return true;
                }
                case TRANSACTION_terminal: {
                    terminal();
                    return true;
                }
                case TRANSACTION_updateLauncherParams: {
                    // A leading int says whether a Bundle follows; for a null Bundle the proxy
                    // writes 0, this reads 0, and no Bundle bytes are consumed.
                    Bundle params = data.readInt() != 0
                            ? Bundle.CREATOR.createFromParcel(data) : null;
                    updateLauncherParams(params);
                    return true;
                }
                case TRANSACTION_windowAttached: {
                    // Fields are read in the exact order the proxy writes them: presence flag and
                    // LayoutParams, then the callback binder, then the int. Reading them in any
                    // other order misparses the rest.
                    WindowManager.LayoutParams layoutParams = data.readInt() != 0
                            ? WindowManager.LayoutParams.CREATOR
                            .createFromParcel(data) : null;
                    // A null binder becomes a null callback; a binder from this process becomes
                    // the local object, and any other becomes a proxy.
                    ILauncherOverlayBrowserCallback callback = ILauncherOverlayBrowserCallback.Stub
                            .asInterface(data.readStrongBinder());
                    windowAttached(layoutParams, callback, data.readInt());
                    return true;
                }
                case TRANSACTION_windowDetached: {
                    boolean param = data.readInt() != 0;
                    windowDetached(param);
                    return true;
                }
                default:
                    // Unknown codes go to Binder's default handling, which returns false for codes
                    // it does not recognise.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Each method marshals its arguments into a fresh Parcel and sends it to remote one-way;
         * none reads a reply.
         */
        public static final class OverlayBrowserProxy implements ILauncherOverlayBrowser {

            /**
             * Set by asInterface right after construction; every method dereferences it, so it
             * must be assigned before any call.
             */
            public IBinder remote;

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final void closeOverlay(int reason, boolean forward) throws RemoteException {
                // Parcels come from a shared pool, and recycling in finally returns this one even
                // when transact throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(reason);
                    data.writeInt(forward ? 1 : 0);
                    // FLAG_ONEWAY makes transact return without waiting for the implementation, so
                    // no reply parcel is needed and failures inside the implementation are not
                    // reported to the caller.
                    remote.transact(TRANSACTION_closeOverlay, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void endScrollWithVelocity(float velocity) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeFloat(velocity);
                    remote.transact(TRANSACTION_endScrollWithVelocity, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void onDestory() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; the matching case in onTransact reads nothing after
                    // it.
                    remote.transact(TRANSACTION_onDestory, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void onPause() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onPause, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void onProfileChanged(boolean param1, boolean param2)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(param1 ? 1 : 0);
                    data.writeInt(param2 ? 1 : 0);
                    remote.transact(TRANSACTION_onProfileChanged, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void onResume() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onResume, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void onScroll(float progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The float is written as given, with no clamping here, so any value reaches
                    // onScroll unchanged.
                    data.writeFloat(progress);
                    remote.transact(TRANSACTION_onScroll, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void onStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onStart, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void onStop() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onStop, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void openAlphaOverlay(int isCancel) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sent as a plain int, not converted to a boolean, so the receiver sees
                    // exactly the value passed.
                    data.writeInt(isCancel);
                    remote.transact(TRANSACTION_openAlphaOverlay, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void startScroll() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_startScroll, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void terminal() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_terminal, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void updateLauncherParams(Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag the receiver checks: 1 followed by the Bundle, or 0
                    // alone for null.
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_updateLauncherParams, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void windowAttached(WindowManager.LayoutParams attrs,
                    ILauncherOverlayBrowserCallback callback, int width)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same presence encoding as for Bundle: 1 then the LayoutParams, or 0 for
                    // null, which the receiver reads back as null.
                    if (attrs != null) {
                        data.writeInt(1);
                        attrs.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null callback is written as a null binder and reaches the receiver as
                    // null; a non-null one is sent as its binder so the receiver can call back
                    // into it.
                    data.writeStrongInterface(callback);
                    // Written last, after the binder, matching the read order in onTransact.
                    data.writeInt(width);
                    remote.transact(TRANSACTION_windowAttached, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void windowDetached(boolean param) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // true becomes 1 and false becomes 0; onTransact maps any nonzero value back
                    // to true.
                    data.writeInt(param ? 1 : 0);
                    remote.transact(TRANSACTION_windowDetached, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    void closeOverlay(int reason, boolean forward) throws RemoteException;

    void endScrollWithVelocity(float velocity) throws RemoteException;

    void onDestory() throws RemoteException;

    void onPause() throws RemoteException;

    void onProfileChanged(boolean param1, boolean param2) throws RemoteException;

    void onResume() throws RemoteException;

    void onScroll(float progress) throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    void openAlphaOverlay(int isCancel) throws RemoteException;

    void startScroll() throws RemoteException;

    void terminal() throws RemoteException;

    void updateLauncherParams(Bundle params) throws RemoteException;

    /**
     * Parameter order matches the order the values are written to the parcel.
     */
    void windowAttached(WindowManager.LayoutParams attrs, ILauncherOverlayBrowserCallback callback, int width)
            throws RemoteException;

    void windowDetached(boolean param) throws RemoteException;
}
