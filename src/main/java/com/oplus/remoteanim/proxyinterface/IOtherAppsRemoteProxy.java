/*
 * Defines a Binder interface for four one-way recents-animation callbacks: start, finish and
 * surface save carry a Bundle, and alpha change carries a float. Stub is the receiving side:
 * onTransact checks the interface token and dispatches by call code. Proxy is the sending side: it
 * writes the token and payload, then transacts one-way with no reply. _Parcel encodes a nullable
 * Bundle as a presence int followed by its contents. Default is a no-op implementation.
 */
package com.oplus.remoteanim.proxyinterface;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IOtherAppsRemoteProxy extends IInterface {
    public static final String DESCRIPTOR = "com.oplus.remoteanim.proxyinterface.IOtherAppsRemoteProxy";

    void onRecentsAnimationFinished(Bundle bundle) throws RemoteException;

    void onRecentsAnimationStart(Bundle bundle) throws RemoteException;

    void onRecentsAnimationSurfaceSave(Bundle bundle) throws RemoteException;

    void onViewAlphaChanged(float alpha) throws RemoteException;

    /**
     * Subclass this in the receiving process; the Binder runtime delivers incoming calls to
     * onTransact.
     */
    public static abstract class Stub extends Binder implements IOtherAppsRemoteProxy {
        /**
         * These codes must match between Proxy and onTransact. Code 1 equals
         * IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_onRecentsAnimationFinished = 2;
        static final int TRANSACTION_onRecentsAnimationStart = 1;
        static final int TRANSACTION_onRecentsAnimationSurfaceSave = 4;
        static final int TRANSACTION_onViewAlphaChanged = 3;

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface return this object
            // directly for same-process callers.
            attachInterface(this, "com.oplus.remoteanim.proxyinterface.IOtherAppsRemoteProxy");
        }

        /**
         * Returns null for a null binder and the Stub itself when it lives in this process; any
         * other binder is wrapped in a Proxy.
         */
        public static IOtherAppsRemoteProxy asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.oplus.remoteanim.proxyinterface.IOtherAppsRemoteProxy");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IOtherAppsRemoteProxy)) {
                return new Proxy(iBinder);
            }
            return (IOtherAppsRemoteProxy) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int callCode, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = "com.oplus.remoteanim.proxyinterface.IOtherAppsRemoteProxy";
            // Only user call codes carry a token; enforceInterface rejects a parcel whose token
            // differs from the descriptor.
            if (callCode >= IBinder.FIRST_CALL_TRANSACTION && callCode <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            // Answers descriptor queries made on a remote binder.
            if (callCode == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            } else if (callCode == TRANSACTION_onRecentsAnimationStart) {
                onRecentsAnimationStart((Bundle) _Parcel.readParcelable(data, Bundle.CREATOR));
                return true;
            } else if (callCode == TRANSACTION_onRecentsAnimationFinished) {
                onRecentsAnimationFinished((Bundle) _Parcel.readParcelable(data, Bundle.CREATOR));
                return true;
            } else if (callCode == TRANSACTION_onViewAlphaChanged) {
                onViewAlphaChanged(data.readFloat());
                return true;
            } else if (callCode != TRANSACTION_onRecentsAnimationSurfaceSave) {
                return super.onTransact(callCode, data, reply, flags);
            } else {
                onRecentsAnimationSurfaceSave((Bundle) _Parcel.readParcelable(data, Bundle.CREATOR));
                return true;
            }
        }

        public static class Proxy implements IOtherAppsRemoteProxy {
            /**
             * The remote binder that every call in this Proxy transacts on.
             */
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                // Answered locally from the constant, with no transaction.
                return IOtherAppsRemoteProxy.DESCRIPTOR;
            }

            @Override
            public void onRecentsAnimationStart(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    // Must match the enforceInterface check in onTransact.
                    _data.writeInterfaceToken(IOtherAppsRemoteProxy.DESCRIPTOR);
                    _Parcel.writeBundle(_data, bundle);
                    // With a null reply and FLAG_ONEWAY, transact returns without waiting for the
                    // receiver to run.
                    this.mRemote.transact(Stub.TRANSACTION_onRecentsAnimationStart, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The obtained parcel goes back to the pool even if transact throws.
                    _data.recycle();
                }
            }

            @Override
            public void onRecentsAnimationFinished(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IOtherAppsRemoteProxy.DESCRIPTOR);
                    _Parcel.writeBundle(_data, bundle);
                    this.mRemote.transact(Stub.TRANSACTION_onRecentsAnimationFinished, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onViewAlphaChanged(float alpha) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IOtherAppsRemoteProxy.DESCRIPTOR);
                    // The float is written bare, with no presence marker, and onTransact reads it
                    // with readFloat.
                    _data.writeFloat(alpha);
                    this.mRemote.transact(Stub.TRANSACTION_onViewAlphaChanged, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onRecentsAnimationSurfaceSave(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IOtherAppsRemoteProxy.DESCRIPTOR);
                    _Parcel.writeBundle(_data, bundle);
                    this.mRemote.transact(Stub.TRANSACTION_onRecentsAnimationSurfaceSave, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    public static class _Parcel {
        /**
         * Reads the presence int: zero yields null, and any other value means the object's
         * contents follow.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Writes 1 followed by the contents, or a single 0 for null. A null bundle therefore
         * arrives as null on the other side.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T val, int parcelableFlags) {
            if (val != null) {
                parcel.writeInt(1);
                val.writeToParcel(parcel, parcelableFlags);
                return;
            }
            parcel.writeInt(0);
        }

        public static void writeBundle(Parcel parcel, Bundle bundle) {
            writeTypedObject(parcel, bundle, 0);
        }

        /**
         * Takes a raw creator, so callers cast the result to the type they expect.
         */
        public static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readTypedObject(parcel, creator);
        }
    }

    /**
     * Every callback does nothing and asBinder returns null.
     */
    public static class Default implements IOtherAppsRemoteProxy {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override // com.oplus.remoteanim.proxyinterface.IOtherAppsRemoteProxy
        public void onRecentsAnimationStart(Bundle recentsBundle) throws RemoteException {
        }

        @Override // com.oplus.remoteanim.proxyinterface.IOtherAppsRemoteProxy
        public void onRecentsAnimationFinished(Bundle recentsBundle) throws RemoteException {
        }

        @Override // com.oplus.remoteanim.proxyinterface.IOtherAppsRemoteProxy
        public void onViewAlphaChanged(float alpha) throws RemoteException {
        }

        @Override // com.oplus.remoteanim.proxyinterface.IOtherAppsRemoteProxy
        public void onRecentsAnimationSurfaceSave(Bundle recentsBundle) throws RemoteException {
        }
    }
}
