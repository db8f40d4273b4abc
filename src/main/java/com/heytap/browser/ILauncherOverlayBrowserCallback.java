/*
 * Carries five one-way notifications over Binder, and is the callback type that
 * ILauncherOverlayBrowser.windowAttached hands to its implementation. The notifications are a
 * scroll progress float, status and preload ints, a news parameter Bundle and an end-of-scroll
 * int. OverlayBrowserCallbackProxy writes the token and each argument into a Parcel.
 * Stub.onTransact checks the token, reads the arguments in the same order and calls the subclass.
 * Stub.asInterface picks between the local object and a proxy, so callers use one type either way,
 * and no method returns data.
 */
package com.heytap.browser;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILauncherOverlayBrowserCallback extends IInterface {

    /**
     * Distinct from ILauncherOverlayCallback's token, so a parcel meant for that interface is
     * refused here even though it uses the same codes 1 to 3.
     */
    public static final String DESCRIPTOR = "com.heytap.browser.ILauncherOverlayBrowserCallback";

    public static abstract class Stub extends Binder implements ILauncherOverlayBrowserCallback {

        /**
         * Codes 1 to 3 carry the same three methods and numbers as ILauncherOverlayCallback, and 4
         * and 5 are added here; each must match between proxy and stub.
         */
        static final int TRANSACTION_isPreloaded = 3;
        static final int TRANSACTION_onWindowEndScroll = 5;
        static final int TRANSACTION_overlayScrollChanged = 1;
        static final int TRANSACTION_overlayStatusChanged = 2;
        static final int TRANSACTION_updateNewsParams = 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null, the local implementation when the binder belongs to this process,
         * and otherwise a proxy wrapping it.
         */
        public static ILauncherOverlayBrowserCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface intrfac = binder.queryLocalInterface(DESCRIPTOR);
            if (intrfac != null && (intrfac instanceof ILauncherOverlayBrowserCallback)) {
                return (ILauncherOverlayBrowserCallback) intrfac;
            }
            OverlayBrowserCallbackProxy proxy = new OverlayBrowserCallbackProxy();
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
            // All five codes fall in this range, so each call's token is checked first;
            // INTERFACE_TRANSACTION does not and is answered directly.
            if (code >= IBinder.FIRST_CALL_TRANSACTION
                    && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_overlayScrollChanged: {
                    float progress = data.readFloat();
                    overlayScrollChanged(progress);
                    return true;
                }
                case TRANSACTION_overlayStatusChanged: {
                    int status = data.readInt();
                    overlayStatusChanged(status);
                    return true;
                }
                case TRANSACTION_isPreloaded: {
                    isPreloaded(data.readInt());
                    return true;
                }
                case TRANSACTION_updateNewsParams: {
                    // The leading int says whether a Bundle follows: 0 yields null without reading
                    // further, and nonzero makes the Bundle be unparcelled from the following
                    // bytes.
                    Bundle params = data.readInt() != 0
                            ? Bundle.CREATOR.createFromParcel(data) : null;
                    updateNewsParams(params);
                    return true;
                }
                case TRANSACTION_onWindowEndScroll: {
                    int position = data.readInt();
                    onWindowEndScroll(position);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static final class OverlayBrowserCallbackProxy
                implements ILauncherOverlayBrowserCallback {

            /**
             * Assigned by asInterface immediately after construction; each method sends through
             * it, so it must be set before first use.
             */
            public IBinder remote;

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final void isPreloaded(int value) throws RemoteException {
                // Each method takes a pooled Parcel and recycles it in finally, so the parcel is
                // returned even when transact throws a RemoteException.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(value);
                    // One-way: transact returns without waiting and no reply is read, so the
                    // caller learns nothing of how the receiver handled the value.
                    remote.transact(TRANSACTION_isPreloaded, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void onWindowEndScroll(int count) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(count);
                    remote.transact(TRANSACTION_onWindowEndScroll, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void overlayScrollChanged(float progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeFloat(progress);
                    remote.transact(TRANSACTION_overlayScrollChanged, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void overlayStatusChanged(int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    remote.transact(TRANSACTION_overlayStatusChanged, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void updateNewsParams(Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 then the Bundle, or 0 alone for null, matching the check in
                    // onTransact.
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_updateNewsParams, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    void isPreloaded(int value) throws RemoteException;

    void onWindowEndScroll(int count) throws RemoteException;

    void overlayScrollChanged(float progress) throws RemoteException;

    void overlayStatusChanged(int status) throws RemoteException;

    void updateNewsParams(Bundle bundle) throws RemoteException;
}
