/*
 * Defines a one-method Binder interface that carries a Map from a service back to its caller, with
 * the usual Stub and proxy pair. Stub.asInterface returns the local object when the binder lives
 * in this process and otherwise wraps the binder in CallBackProxy. CallBackProxy parcels the map
 * under the interface descriptor as transaction 1. On the receiving side, Stub.onTransact checks
 * the descriptor, reads the map back and calls cloudServiceCallBack. A process-wide default
 * implementation can be set once, and it is used when the remote transaction reports that it was
 * not handled.
 */
package com.heytap.cloud.sdk.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface ICloudBaseCallBack extends IInterface {
    void cloudServiceCallBack(Map map) throws RemoteException;

    public static abstract class Stub extends Binder implements ICloudBaseCallBack {
        private static final String DESCRIPTOR = "com.heytap.cloud.sdk.base.ICloudBaseCallBack";
        static final int TRANSACTION_cloudServiceCallBack = 1;

        public static ICloudBaseCallBack getDefaultImpl() {
            return CallBackProxy.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICloudBaseCallBack asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A missing or foreign local interface means the binder belongs to another process, so
            // calls must go through a proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ICloudBaseCallBack)) {
                CallBackProxy proxy = new CallBackProxy();
                proxy.remote = iBinder;
                return proxy;
            }
            return (ICloudBaseCallBack) queryLocalInterface;
        }

        public static boolean setDefaultImpl(ICloudBaseCallBack iCloudBaseCallBack) {
            // The default can be set only once per process: a second call throws, and passing null
            // leaves it unset and returns false.
            if (CallBackProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iCloudBaseCallBack == null) {
                return false;
            } else {
                CallBackProxy.defaultImpl = iCloudBaseCallBack;
                return true;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_cloudServiceCallBack) {
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // enforceInterface rejects a parcel whose token is not this descriptor; it matches
            // writeInterfaceToken in the proxy.
            data.enforceInterface(DESCRIPTOR);
            cloudServiceCallBack(data.readHashMap(getClass().getClassLoader()));
            reply.writeNoException();
            return true;
        }

        public static final class CallBackProxy implements ICloudBaseCallBack {
            public static ICloudBaseCallBack defaultImpl;
            public IBinder remote;

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override // com.heytap.cloud.sdk.base.ICloudBaseCallBack
            public final void cloudServiceCallBack(Map map) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeMap(map);
                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a default is set, is the map handed to the default;
                    // otherwise readException rethrows any exception the remote wrote.
                    if (!this.remote.transact(Stub.TRANSACTION_cloudServiceCallBack, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().cloudServiceCallBack(map);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
