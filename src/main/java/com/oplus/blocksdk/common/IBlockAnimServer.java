package com.oplus.blocksdk.common;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder contract for the block animation server. Each method is one transaction code, and its
 * arguments travel in declaration order. Proxy and Stub must write and read the same fields in the
 * same order, or every later field is misread.
 */
public interface IBlockAnimServer extends IInterface {
    /**
     * Written at the head of every request and checked by the Stub. If it is changed on one side
     * only, enforceInterface rejects every call.
     */
    String DESCRIPTOR = "com.oplus.blocksdk.common.IBlockAnimServer";

    void registerClient(IBinder iBinder, int i, String str,
            IBlockAnimClient iBlockAnimClient) throws RemoteException;

    void registerClientAndInput(IBinder iBinder, int i, String str,
            IBlockAnimClient iBlockAnimClient, Rect rect) throws RemoteException;

    void registerClientToLauncher(IBinder iBinder, int i, String str,
            IBlockAnimClient iBlockAnimClient, IConfigCallback iConfigCallback) throws RemoteException;

    void registerClientWithInput(IBinder iBinder, int i, String str,
            IBlockAnimClient iBlockAnimClient, Rect rect, IConfigCallback iConfigCallback) throws RemoteException;

    void requestFinishWindowAnim(IBinder iBinder, ITransitionFinishCallback iTransitionFinishCallback) throws RemoteException;

    boolean sendPendingIntent(IBinder iBinder, PendingIntent pendingIntent,
            IBlockAnimClient iBlockAnimClient, RequestResult requestResult) throws RemoteException;

    boolean sendPendingIntentWithBundle(IBinder iBinder, PendingIntent pendingIntent,
            Bundle bundle, IBlockAnimClient iBlockAnimClient, RequestResult requestResult) throws RemoteException;

    void startActivity(IBinder iBinder, Intent intent, Bundle bundle,
            IBlockAnimClient iBlockAnimClient, RequestResult requestResult) throws RemoteException;

    void startAppInFlexibleTaskView(IBinder iBinder, Intent intent) throws RemoteException;

    void unregisterClient(IBinder iBinder) throws RemoteException;

    /**
     * Encoding of nullable Parcelables shared by Proxy and Stub. Both sides must use it for the
     * same argument.
     */
    class _Parcel {
        /**
         * Writes a presence marker before the payload. A null Rect becomes the single int 0. A
         * non-null one becomes 1 followed by the Rect's own fields.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T t, int i) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, i);
                return;
            }
            parcel.writeInt(0);
        }

        /**
         * A zero marker yields null and consumes nothing more. Any nonzero marker means a payload
         * follows and is read with the given creator.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
    }

    /**
     * Receiving side. A subclass implements the methods and is handed out as an IBinder.
     */
    abstract class Stub extends Binder implements IBlockAnimServer {
        /**
         * These codes must equal the literal codes the Proxy passes to transact. Renumbering one
         * side only sends calls to the wrong method.
         */
        static final int TRANSACTION_registerClient = 3;
        static final int TRANSACTION_registerClientAndInput = 5;
        static final int TRANSACTION_registerClientToLauncher = 9;
        static final int TRANSACTION_registerClientWithInput = 10;
        static final int TRANSACTION_requestFinishWindowAnim = 7;
        static final int TRANSACTION_sendPendingIntent = 6;
        static final int TRANSACTION_sendPendingIntentWithBundle = 11;
        static final int TRANSACTION_startActivity = 2;
        static final int TRANSACTION_startAppInFlexibleTaskView = 8;
        static final int TRANSACTION_unregisterClient = 4;

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface can find it when
            // the caller shares the process.
            attachInterface(this, IBlockAnimServer.DESCRIPTOR);
        }

        /**
         * Turns a binder into the interface. Null gives null. A same-process Stub is returned as
         * is, so its calls skip parceling. Any other binder is wrapped in a Proxy.
         */
        public static IBlockAnimServer asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IBlockAnimServer.DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IBlockAnimServer)) {
                return new Proxy(iBinder);
            }
            return (IBlockAnimServer) queryLocalInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            boolean sendPendingIntentWithBundle;
            // Only codes 1 to 16777215, the Binder user call range, carry an interface token.
            // System codes, such as the descriptor query below, are not checked.
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface(IBlockAnimServer.DESCRIPTOR);
            }
            // IBinder.INTERFACE_TRANSACTION, a descriptor query that is answered without calling
            // any method.
            if (i == 1598968902) {
                parcel2.writeString(IBlockAnimServer.DESCRIPTOR);
                return true;
            }
            switch (i) {
                // startActivity is one-way. Its Proxy sends no reply parcel, so no exception
                // header is written here.
                case 2:
                    // Java evaluates arguments left to right, so the reads follow the Proxy's
                    // write order: token binder, intent, bundle, client, result.
                    startActivity(parcel.readStrongBinder(), (Intent) _Parcel.readTypedObject(parcel, Intent.CREATOR), (Bundle) _Parcel.readTypedObject(parcel, Bundle.CREATOR), IBlockAnimClient.Stub.asInterface(parcel.readStrongBinder()), (RequestResult) _Parcel.readTypedObject(parcel, RequestResult.CREATOR));
                    return true;
                case 3:
                    registerClient(parcel.readStrongBinder(), parcel.readInt(), parcel.readString(), IBlockAnimClient.Stub.asInterface(parcel.readStrongBinder()));
                    // The reply header the Proxy consumes with readException. Any return value
                    // must come after it.
                    parcel2.writeNoException();
                    return true;
                case 4:
                    unregisterClient(parcel.readStrongBinder());
                    parcel2.writeNoException();
                    return true;
                case 5:
                    registerClientAndInput(parcel.readStrongBinder(), parcel.readInt(), parcel.readString(), IBlockAnimClient.Stub.asInterface(parcel.readStrongBinder()), (Rect) _Parcel.readTypedObject(parcel, Rect.CREATOR));
                    parcel2.writeNoException();
                    return true;
                case 6:
                    boolean sendPendingIntent = sendPendingIntent(parcel.readStrongBinder(), (PendingIntent) _Parcel.readTypedObject(parcel, PendingIntent.CREATOR), IBlockAnimClient.Stub.asInterface(parcel.readStrongBinder()), (RequestResult) _Parcel.readTypedObject(parcel, RequestResult.CREATOR));
                    parcel2.writeNoException();
                    // A boolean travels as an int: 1 for true, 0 for false.
                    parcel2.writeInt(sendPendingIntent ? 1 : 0);
                    return true;
                case 7:
                    requestFinishWindowAnim(parcel.readStrongBinder(), ITransitionFinishCallback.Stub.asInterface(parcel.readStrongBinder()));
                    parcel2.writeNoException();
                    return true;
                case 8:
                    startAppInFlexibleTaskView(parcel.readStrongBinder(), (Intent) _Parcel.readTypedObject(parcel, Intent.CREATOR));
                    parcel2.writeNoException();
                    return true;
                case 9:
                    registerClientToLauncher(parcel.readStrongBinder(), parcel.readInt(), parcel.readString(), IBlockAnimClient.Stub.asInterface(parcel.readStrongBinder()), IConfigCallback.Stub.asInterface(parcel.readStrongBinder()));
                    parcel2.writeNoException();
                    return true;
                case 10:
                    registerClientWithInput(parcel.readStrongBinder(), parcel.readInt(), parcel.readString(), IBlockAnimClient.Stub.asInterface(parcel.readStrongBinder()), (Rect) _Parcel.readTypedObject(parcel, Rect.CREATOR), IConfigCallback.Stub.asInterface(parcel.readStrongBinder()));
                    parcel2.writeNoException();
                    return true;
                case 11:
                    sendPendingIntentWithBundle = sendPendingIntentWithBundle(parcel.readStrongBinder(), (PendingIntent) _Parcel.readTypedObject(parcel, PendingIntent.CREATOR), (Bundle) _Parcel.readTypedObject(parcel, Bundle.CREATOR), IBlockAnimClient.Stub.asInterface(parcel.readStrongBinder()), (RequestResult) _Parcel.readTypedObject(parcel, RequestResult.CREATOR));
                    parcel2.writeNoException();
                    parcel2.writeInt(sendPendingIntentWithBundle ? 1 : 0);
                    return true;
                default:
                    // Unknown codes go to Binder, which handles the remaining system transactions
                    // or returns false.
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        /**
         * Caller side for a remote server. Each method packs its arguments and sends them through
         * mRemote.
         */
        public static class Proxy implements IBlockAnimServer {
            private IBinder mRemote;

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public String getInterfaceDescriptor() {
                return IBlockAnimServer.DESCRIPTOR;
            }

            @Override // com.oplus.blocksdk.common.IBlockAnimServer
            public void startActivity(IBinder iBinder, Intent intent, Bundle bundle,
                    IBlockAnimClient iBlockAnimClient, RequestResult requestResult) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IBlockAnimServer.DESCRIPTOR);
                    obtain.writeStrongBinder(iBinder);
                    _Parcel.writeTypedObject(obtain, intent, 0);
                    _Parcel.writeTypedObject(obtain, bundle, 0);
                    obtain.writeStrongInterface(iBlockAnimClient);
                    _Parcel.writeTypedObject(obtain, requestResult, 0);
                    // Flag 1 is FLAG_ONEWAY with no reply parcel. The call returns without
                    // waiting, and exceptions thrown by the server never reach the caller.
                    this.mRemote.transact(2, obtain, null, 1);
                } finally {
                    // Recycled in finally so the pooled parcel returns even when transact throws.
                    obtain.recycle();
                }
            }

            @Override // com.oplus.blocksdk.common.IBlockAnimServer
            public boolean sendPendingIntent(IBinder iBinder, PendingIntent pendingIntent,
                    IBlockAnimClient iBlockAnimClient, RequestResult requestResult) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IBlockAnimServer.DESCRIPTOR);
                    obtain.writeStrongBinder(iBinder);
                    _Parcel.writeTypedObject(obtain, pendingIntent, 0);
                    obtain.writeStrongInterface(iBlockAnimClient);
                    _Parcel.writeTypedObject(obtain, requestResult, 0);
                    // Flags 0 make a blocking call that waits for the server to fill obtain2.
                    this.mRemote.transact(6, obtain, obtain2, 0);
                    // Rethrows an exception written by the server. It must come before readInt,
                    // because the result follows the exception header.
                    obtain2.readException();
                    return obtain2.readInt() != 0;
                } finally {
                    // Both parcels go back to the pool on every path, including when readException
                    // throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.oplus.blocksdk.common.IBlockAnimServer
            public boolean sendPendingIntentWithBundle(IBinder iBinder, PendingIntent pendingIntent,
                    Bundle bundle, IBlockAnimClient iBlockAnimClient, RequestResult requestResult) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IBlockAnimServer.DESCRIPTOR);
                    obtain.writeStrongBinder(iBinder);
                    _Parcel.writeTypedObject(obtain, pendingIntent, 0);
                    _Parcel.writeTypedObject(obtain, bundle, 0);
                    obtain.writeStrongInterface(iBlockAnimClient);
                    _Parcel.writeTypedObject(obtain, requestResult, 0);
                    this.mRemote.transact(11, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt() != 0;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.oplus.blocksdk.common.IBlockAnimServer
            public void requestFinishWindowAnim(IBinder iBinder, ITransitionFinishCallback iTransitionFinishCallback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IBlockAnimServer.DESCRIPTOR);
                    obtain.writeStrongBinder(iBinder);
                    obtain.writeStrongInterface(iTransitionFinishCallback);
                    this.mRemote.transact(7, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.oplus.blocksdk.common.IBlockAnimServer
            public void startAppInFlexibleTaskView(IBinder iBinder, Intent intent) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IBlockAnimServer.DESCRIPTOR);
                    obtain.writeStrongBinder(iBinder);
                    _Parcel.writeTypedObject(obtain, intent, 0);
                    this.mRemote.transact(8, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.oplus.blocksdk.common.IBlockAnimServer
            public void registerClient(IBinder iBinder, int i, String str,
                    IBlockAnimClient iBlockAnimClient) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IBlockAnimServer.DESCRIPTOR);
                    obtain.writeStrongBinder(iBinder);
                    obtain.writeInt(i);
                    obtain.writeString(str);
                    obtain.writeStrongInterface(iBlockAnimClient);
                    this.mRemote.transact(3, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.oplus.blocksdk.common.IBlockAnimServer
            public void unregisterClient(IBinder iBinder) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IBlockAnimServer.DESCRIPTOR);
                    obtain.writeStrongBinder(iBinder);
                    this.mRemote.transact(4, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.oplus.blocksdk.common.IBlockAnimServer
            public void registerClientAndInput(IBinder iBinder, int i, String str,
                    IBlockAnimClient iBlockAnimClient, Rect rect) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IBlockAnimServer.DESCRIPTOR);
                    obtain.writeStrongBinder(iBinder);
                    obtain.writeInt(i);
                    obtain.writeString(str);
                    obtain.writeStrongInterface(iBlockAnimClient);
                    _Parcel.writeTypedObject(obtain, rect, 0);
                    this.mRemote.transact(5, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.oplus.blocksdk.common.IBlockAnimServer
            public void registerClientWithInput(IBinder iBinder, int i, String str,
                    IBlockAnimClient iBlockAnimClient, Rect rect,
                    IConfigCallback iConfigCallback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IBlockAnimServer.DESCRIPTOR);
                    obtain.writeStrongBinder(iBinder);
                    obtain.writeInt(i);
                    obtain.writeString(str);
                    obtain.writeStrongInterface(iBlockAnimClient);
                    _Parcel.writeTypedObject(obtain, rect, 0);
                    obtain.writeStrongInterface(iConfigCallback);
                    this.mRemote.transact(10, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.oplus.blocksdk.common.IBlockAnimServer
            public void registerClientToLauncher(IBinder iBinder, int i, String str,
                    IBlockAnimClient iBlockAnimClient, IConfigCallback iConfigCallback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IBlockAnimServer.DESCRIPTOR);
                    obtain.writeStrongBinder(iBinder);
                    obtain.writeInt(i);
                    obtain.writeString(str);
                    obtain.writeStrongInterface(iBlockAnimClient);
                    obtain.writeStrongInterface(iConfigCallback);
                    this.mRemote.transact(9, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    /**
     * Do-nothing implementation. Void calls are ignored, boolean calls return false, and it has no
     * binder.
     */
    class Default implements IBlockAnimServer {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.oplus.blocksdk.common.IBlockAnimServer
        public void registerClient(IBinder iBinder, int i, String str,
                IBlockAnimClient iBlockAnimClient) {
        }

        @Override // com.oplus.blocksdk.common.IBlockAnimServer
        public void registerClientAndInput(IBinder iBinder, int i, String str,
                IBlockAnimClient iBlockAnimClient, Rect rect) {
        }

        @Override // com.oplus.blocksdk.common.IBlockAnimServer
        public void registerClientToLauncher(IBinder iBinder, int i, String str,
                IBlockAnimClient iBlockAnimClient, IConfigCallback iConfigCallback) {
        }

        @Override // com.oplus.blocksdk.common.IBlockAnimServer
        public void registerClientWithInput(IBinder iBinder, int i, String str,
                IBlockAnimClient iBlockAnimClient, Rect rect, IConfigCallback iConfigCallback) {
        }

        @Override // com.oplus.blocksdk.common.IBlockAnimServer
        public void requestFinishWindowAnim(IBinder iBinder, ITransitionFinishCallback iTransitionFinishCallback) {
        }

        @Override // com.oplus.blocksdk.common.IBlockAnimServer
        public boolean sendPendingIntent(IBinder iBinder, PendingIntent pendingIntent,
                IBlockAnimClient iBlockAnimClient, RequestResult requestResult) {
            return false;
        }

        @Override // com.oplus.blocksdk.common.IBlockAnimServer
        public boolean sendPendingIntentWithBundle(IBinder iBinder, PendingIntent pendingIntent,
                Bundle bundle, IBlockAnimClient iBlockAnimClient, RequestResult requestResult) {
            return false;
        }

        @Override // com.oplus.blocksdk.common.IBlockAnimServer
        public void startActivity(IBinder iBinder, Intent intent, Bundle bundle,
                IBlockAnimClient iBlockAnimClient, RequestResult requestResult) {
        }

        @Override // com.oplus.blocksdk.common.IBlockAnimServer
        public void startAppInFlexibleTaskView(IBinder iBinder, Intent intent) {
        }

        @Override // com.oplus.blocksdk.common.IBlockAnimServer
        public void unregisterClient(IBinder iBinder) {
        }
    }
}
