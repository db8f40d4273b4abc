/*
 * Defines a Binder interface with three calls. Each sends a string, an int and a Map to a remote
 * service and returns a boolean, and the file includes the Stub and proxy that marshal them.
 * TunnelAidlProxy writes the descriptor and arguments in a fixed order under transaction codes 1
 * to 3, and Stub.onTransact reads them back in that same order before calling the implementation.
 * execute1 also carries a second map whose returned contents are read back into the caller's map,
 * while execute2 carries an ICloudBaseCallBack binder. A default implementation can be set once
 * and takes over when a transaction is not handled.
 */
package com.heytap.cloud.sdk.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public interface ICloudBaseTunnelAidl extends IInterface {
    /**
     * The string and int of each call travel unchanged; the boolean result crosses the wire as an
     * int, with 0 meaning false and anything else meaning true.
     */
    boolean execute(String str, int i, Map map) throws RemoteException;

    boolean execute1(String str, int i, Map map, Map map2) throws RemoteException;

    boolean execute2(String str, int i, Map map, ICloudBaseCallBack iCloudBaseCallBack) throws RemoteException;

    public static abstract class Stub extends Binder implements ICloudBaseTunnelAidl {
        private static final String DESCRIPTOR = "com.heytap.cloud.sdk.base.ICloudBaseTunnelAidl";
        /**
         * Proxy and stub share these codes, and they must stay equal on both sides of the
         * connection.
         */
        static final int TRANSACTION_execute = 1;
        static final int TRANSACTION_execute1 = 2;
        static final int TRANSACTION_execute2 = 3;

        public static ICloudBaseTunnelAidl getDefaultImpl() {
            return TunnelAidlProxy.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICloudBaseTunnelAidl asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // This follows the same rule as ICloudBaseCallBack.Stub.asInterface: a local object is
            // returned directly and any other binder is wrapped in a proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ICloudBaseTunnelAidl)) {
                TunnelAidlProxy proxy = new TunnelAidlProxy();
                proxy.remote = iBinder;
                return proxy;
            }
            return (ICloudBaseTunnelAidl) queryLocalInterface;
        }

        public static boolean setDefaultImpl(ICloudBaseTunnelAidl iCloudBaseTunnelAidl) {
            // As in ICloudBaseCallBack, a second call throws IllegalStateException, and null
            // returns false without setting anything.
            if (TunnelAidlProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iCloudBaseTunnelAidl == null) {
                return false;
            } else {
                TunnelAidlProxy.defaultImpl = iCloudBaseTunnelAidl;
                return true;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_execute) {
                data.enforceInterface(DESCRIPTOR);
                boolean result = execute(data.readString(), data.readInt(), data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            } else if (code == TRANSACTION_execute1) {
                data.enforceInterface(DESCRIPTOR);
                String readString = data.readString();
                int readInt = data.readInt();
                // Both maps use the stub class's loader, so custom values inside them resolve
                // against the SDK's classes.
                ClassLoader classLoader = getClass().getClassLoader();
                HashMap readHashMap = data.readHashMap(classLoader);
                // The second map is read into a fresh HashMap that execute1 may modify, and that
                // map is written back after the result.
                HashMap hashMap = data.readHashMap(classLoader);
                boolean result = execute1(readString, readInt, readHashMap, hashMap);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                // The reply holds the exception status, then the result int, then the map;
                // TunnelAidlProxy.execute1 reads them in this order.
                reply.writeMap(hashMap);
                return true;
            } else if (code == TRANSACTION_execute2) {
                data.enforceInterface(DESCRIPTOR);
                // A null callback arrives as a null binder, which
                // ICloudBaseCallBack.Stub.asInterface turns into null; otherwise the
                // implementation gets an object it can call back through.
                boolean result = execute2(data.readString(), data.readInt(), data.readHashMap(getClass().getClassLoader()), ICloudBaseCallBack.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            } else if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        public static final class TunnelAidlProxy implements ICloudBaseTunnelAidl {
            public static ICloudBaseTunnelAidl defaultImpl;
            public IBinder remote;

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override // com.heytap.cloud.sdk.base.ICloudBaseTunnelAidl
            public final boolean execute(String str, int i, Map map) throws RemoteException {
                // result starts true and only a 0 in the reply turns it false, so a reply int of
                // 2, for example, still yields true, the same outcome as the other two methods.
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(str);
                    data.writeInt(i);
                    data.writeMap(map);
                    // If transact reports the code unhandled and a default is set, the call goes
                    // to the default instead; otherwise the reply is read, which rethrows any
                    // exception the service wrote.
                    if (this.remote.transact(Stub.TRANSACTION_execute, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() == 0) {
                            result = false;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().execute(str, i, map);
                } finally {
                    // Both parcels are recycled in finally, so they return to the pool even when
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.heytap.cloud.sdk.base.ICloudBaseTunnelAidl
            public final boolean execute1(String str, int i, Map map, Map map2) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(str);
                    data.writeInt(i);
                    data.writeMap(map);
                    data.writeMap(map2);
                    if (this.remote.transact(Stub.TRANSACTION_execute1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                        // The returned map is read from the reply into map2, so the caller's map2
                        // receives the service's changes.
                        reply.readMap(map2, TunnelAidlProxy.class.getClassLoader());
                        return result;
                    }
                    // On this fallback path map2 goes straight to the default implementation
                    // instead of being filled from a reply.
                    return Stub.getDefaultImpl().execute1(str, i, map, map2);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.heytap.cloud.sdk.base.ICloudBaseTunnelAidl
            public final boolean execute2(String str, int i, Map map, ICloudBaseCallBack iCloudBaseCallBack) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(str);
                    data.writeInt(i);
                    data.writeMap(map);
                    // A null callback is sent as a null binder, and the stub then hands null to
                    // execute2.
                    data.writeStrongBinder(iCloudBaseCallBack != null ? iCloudBaseCallBack.asBinder() : null);
                    if (this.remote.transact(Stub.TRANSACTION_execute2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().execute2(str, i, map, iCloudBaseCallBack);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
