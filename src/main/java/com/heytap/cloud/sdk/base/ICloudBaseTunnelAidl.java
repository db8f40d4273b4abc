package com.heytap.cloud.sdk.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * Binder tunnel with three calls: plain, with a second map exchanged, and with an asynchronous
 * callback.
 */
public interface ICloudBaseTunnelAidl extends IInterface {
    boolean execute(String str, int i, Map map) throws RemoteException;

    boolean execute1(String str, int i, Map map, Map map2) throws RemoteException;

    boolean execute2(String str, int i, Map map, ICloudBaseCallBack iCloudBaseCallBack) throws RemoteException;

    public static abstract class Stub extends Binder implements ICloudBaseTunnelAidl {
        private static final String DESCRIPTOR = "com.heytap.cloud.sdk.base.ICloudBaseTunnelAidl";
        /**
         * These codes are shared by Stub.onTransact and the proxy; changing one side alone breaks
         * the protocol.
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
            // A local object is returned directly; a remote binder is wrapped in a
            // TunnelAidlProxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ICloudBaseTunnelAidl)) {
                TunnelAidlProxy proxy = new TunnelAidlProxy();
                proxy.remote = iBinder;
                return proxy;
            }
            return (ICloudBaseTunnelAidl) queryLocalInterface;
        }

        public static boolean setDefaultImpl(ICloudBaseTunnelAidl iCloudBaseTunnelAidl) {
            // Only one default implementation may be installed; a second non-null call throws,
            // null returns false.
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
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i == 1) {
                parcel.enforceInterface(DESCRIPTOR);
                // Arguments are read in the order string, int, map, which must match the proxy's
                // writes.
                boolean execute = execute(parcel.readString(), parcel.readInt(), parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                // The boolean result is sent as an int, 1 for true and 0 for false.
                parcel2.writeInt(execute ? 1 : 0);
                return true;
            } else if (i == 2) {
                parcel.enforceInterface(DESCRIPTOR);
                String readString = parcel.readString();
                int readInt = parcel.readInt();
                ClassLoader classLoader = getClass().getClassLoader();
                HashMap readHashMap = parcel.readHashMap(classLoader);
                // The second map is read from the caller, passed to execute1, and written back
                // into the reply after the call so changes made by the implementation return to
                // the caller.
                HashMap hashMap = parcel.readHashMap(classLoader);
                boolean execute1 = execute1(readString, readInt, readHashMap, hashMap);
                parcel2.writeNoException();
                parcel2.writeInt(execute1 ? 1 : 0);
                parcel2.writeMap(hashMap);
                return true;
            } else if (i == 3) {
                parcel.enforceInterface(DESCRIPTOR);
                // A null callback binder gives a null callback because asInterface returns null
                // for it.
                boolean execute2 = execute2(parcel.readString(), parcel.readInt(), parcel.readHashMap(getClass().getClassLoader()), ICloudBaseCallBack.Stub.asInterface(parcel.readStrongBinder()));
                parcel2.writeNoException();
                parcel2.writeInt(execute2 ? 1 : 0);
                return true;
            } else if (i != 1598968902) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                parcel2.writeString(DESCRIPTOR);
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
                boolean z = true;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(str);
                    obtain.writeInt(i);
                    obtain.writeMap(map);
                    // The reply is read when the remote handled the call or no default exists;
                    // otherwise the default implementation handles it locally.
                    if (this.remote.transact(1, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        // Any non-zero int is read as true.
                        if (obtain2.readInt() == 0) {
                            z = false;
                        }
                        return z;
                    }
                    return Stub.getDefaultImpl().execute(str, i, map);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.heytap.cloud.sdk.base.ICloudBaseTunnelAidl
            public final boolean execute1(String str, int i, Map map, Map map2) throws RemoteException {
                boolean z = false;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(str);
                    obtain.writeInt(i);
                    obtain.writeMap(map);
                    obtain.writeMap(map2);
                    if (this.remote.transact(2, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        if (obtain2.readInt() != 0) {
                            z = true;
                        }
                        // The returned map is read from the reply into map2, so the caller's map2
                        // receives the service's changes.
                        obtain2.readMap(map2, TunnelAidlProxy.class.getClassLoader());
                        return z;
                    }
                    return Stub.getDefaultImpl().execute1(str, i, map, map2);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.heytap.cloud.sdk.base.ICloudBaseTunnelAidl
            public final boolean execute2(String str, int i, Map map, ICloudBaseCallBack iCloudBaseCallBack) throws RemoteException {
                boolean z = false;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(str);
                    obtain.writeInt(i);
                    obtain.writeMap(map);
                    // A null callback is sent as a null binder.
                    obtain.writeStrongBinder(iCloudBaseCallBack != null ? iCloudBaseCallBack.asBinder() : null);
                    if (this.remote.transact(3, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        if (obtain2.readInt() != 0) {
                            z = true;
                        }
                        return z;
                    }
                    return Stub.getDefaultImpl().execute2(str, i, map, iCloudBaseCallBack);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
