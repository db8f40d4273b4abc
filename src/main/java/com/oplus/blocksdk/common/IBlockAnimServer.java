/*
 * Carries ten remote calls over Binder, each keyed by an IBinder token that the caller passes
 * first, with further arguments such as intents, pending intents, bundles, rects and callback
 * interfaces. Stub.asInterface hands back the local object when one is attached under DESCRIPTOR,
 * and a Proxy otherwise. The Proxy flattens each call into a Parcel that starts with the interface
 * token and sends it with a transaction code; Stub.onTransact on the receiving side checks that
 * token, reads the same fields in the same order and calls the matching abstract method. _Parcel
 * gives both sides the same null-aware framing for Parcelable arguments, and Default implements
 * every call as a no-op.
 */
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
 * Every method takes the IBinder token as its first argument, and each proxy writes it right after
 * the interface token, so every call on the wire begins with the descriptor and then the token.
 */
public interface IBlockAnimServer extends IInterface {
    /**
     * Written as the interface token by every proxy call, checked by enforceInterface in
     * onTransact, and used as the key for attachInterface and queryLocalInterface, so both ends
     * must carry the same string.
     */
    String DESCRIPTOR = "com.oplus.blocksdk.common.IBlockAnimServer";

    /**
     * Sent as a blocking call: the proxy returns only after the reply arrives and
     * reply.readException has found no error in it.
     */
    void registerClient(IBinder token, int type, String packageName,
            IBlockAnimClient iBlockAnimClient) throws RemoteException;

    /**
     * Same fields as registerClient plus a Rect, which may be null because _Parcel frames it with
     * a presence marker.
     */
    void registerClientAndInput(IBinder token, int type, String packageName,
            IBlockAnimClient iBlockAnimClient, Rect rect) throws RemoteException;

    /**
     * Same fields as registerClient plus an IConfigCallback, written last as a strong binder.
     */
    void registerClientToLauncher(IBinder token, int type, String packageName,
            IBlockAnimClient iBlockAnimClient, IConfigCallback iConfigCallback) throws RemoteException;

    /**
     * Combines the two previous variants; the Rect comes before the IConfigCallback on the wire,
     * and the Stub reads them in that order.
     */
    void registerClientWithInput(IBinder token, int type, String packageName,
            IBlockAnimClient iBlockAnimClient, Rect rect, IConfigCallback iConfigCallback) throws RemoteException;

    /**
     * Blocking call that passes the callback's binder to the receiver along with the token.
     */
    void requestFinishWindowAnim(IBinder token, ITransitionFinishCallback iTransitionFinishCallback) throws RemoteException;

    /**
     * Blocking call whose boolean result travels back as an int, 1 for true and 0 for false.
     */
    boolean sendPendingIntent(IBinder token, PendingIntent pendingIntent,
            IBlockAnimClient iBlockAnimClient, RequestResult requestResult) throws RemoteException;

    boolean sendPendingIntentWithBundle(IBinder token, PendingIntent pendingIntent,
            Bundle bundle, IBlockAnimClient iBlockAnimClient, RequestResult requestResult) throws RemoteException;

    /**
     * The only call in this interface sent one-way, so the caller gets no result and no exception
     * from the receiving side, and returns without waiting for it.
     */
    void startActivity(IBinder token, Intent intent, Bundle bundle,
            IBlockAnimClient iBlockAnimClient, RequestResult requestResult) throws RemoteException;

    void startAppInFlexibleTaskView(IBinder token, Intent intent) throws RemoteException;

    /**
     * Carries nothing but the token.
     */
    void unregisterClient(IBinder token) throws RemoteException;

    /**
     * Null-aware Parcelable framing shared by Stub and Proxy; a field written with
     * writeTypedObject must be read back with readTypedObject at the same position.
     */
    class _Parcel {
        /**
         * A null value becomes a single int 0; a non-null Rect, for example, becomes int 1
         * followed by whatever the Rect's writeToParcel writes.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
                return;
            }
            parcel.writeInt(0);
        }

        /**
         * A 0 marker yields null and consumes nothing more; any other marker lets the creator read
         * the object's fields, so a missing marker would shift every later read.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
    }

    /**
     * Receiving-side base: a subclass implements the ten methods, and onTransact unpacks each
     * incoming Parcel and calls them.
     */
    abstract class Stub extends Binder implements IBlockAnimServer {
        /**
         * These codes must equal the codes the Proxy passes to transact. Renumbering one
         * side only sends calls to the wrong method.
         */
        static final int TRANSACTION_registerClient = 3;
        static final int TRANSACTION_registerClientAndInput = 5;
        static final int TRANSACTION_registerClientToLauncher = 9;
        static final int TRANSACTION_registerClientWithInput = 10;
        static final int TRANSACTION_requestFinishWindowAnim = 7;
        static final int TRANSACTION_sendPendingIntent = 6;
        static final int TRANSACTION_sendPendingIntentWithBundle = 11;
        /**
         * FIRST_CALL_TRANSACTION is 1 and the codes here run from 2 to 11, so every one falls in
         * the range where onTransact checks the interface token.
         */
        static final int TRANSACTION_startActivity = 2;
        static final int TRANSACTION_startAppInFlexibleTaskView = 8;
        static final int TRANSACTION_unregisterClient = 4;

        /**
         * Attaching this object under DESCRIPTOR lets queryLocalInterface on this binder return
         * it, so asInterface can skip the Proxy for it.
         */
        public Stub() {
            attachInterface(this, IBlockAnimServer.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the attached local object when there is one, and
         * otherwise a new Proxy wrapping the binder.
         */
        public static IBlockAnimServer asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IBlockAnimServer.DESCRIPTOR);
            // The instanceof test also sends to a Proxy any local interface registered under this
            // descriptor that is not an IBlockAnimServer.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IBlockAnimServer)) {
                return new Proxy(iBinder);
            }
            return (IBlockAnimServer) queryLocalInterface;
        }

        /**
         * The Stub is itself the Binder, so it returns itself.
         */
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Holds only the bundle variant's result; the plain sendPendingIntent case uses its
            // own local.
            boolean sendPendingIntentWithBundle;
            // enforceInterface reads the interface token the proxy wrote first and throws
            // SecurityException when it differs from DESCRIPTOR, so it must run before any
            // argument is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(IBlockAnimServer.DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION lies outside the call range, so it skips the token check and
            // just answers with the descriptor.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(IBlockAnimServer.DESCRIPTOR);
                return true;
            }
            // Java evaluates call arguments left to right, so each nested read below consumes the
            // Parcel in parameter order, which must match the order the Proxy writes in.
            switch (code) {
                // No reply is written because the Proxy sends this call one-way with a null reply
                // Parcel.
                case TRANSACTION_startActivity:
                    startActivity(data.readStrongBinder(), _Parcel.readTypedObject(data, Intent.CREATOR), _Parcel.readTypedObject(data, Bundle.CREATOR), IBlockAnimClient.Stub.asInterface(data.readStrongBinder()), _Parcel.readTypedObject(data, RequestResult.CREATOR));
                    return true;
                case TRANSACTION_registerClient:
                    // Reads token, int type, string package name and client binder, in that order.
                    registerClient(data.readStrongBinder(), data.readInt(), data.readString(), IBlockAnimClient.Stub.asInterface(data.readStrongBinder()));
                    // Marks a normal return so the caller's reply.readException finds no error and
                    // returns.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterClient:
                    unregisterClient(data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerClientAndInput:
                    registerClientAndInput(data.readStrongBinder(), data.readInt(), data.readString(), IBlockAnimClient.Stub.asInterface(data.readStrongBinder()), _Parcel.readTypedObject(data, Rect.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendPendingIntent:
                    boolean sendPendingIntent = sendPendingIntent(data.readStrongBinder(), _Parcel.readTypedObject(data, PendingIntent.CREATOR), IBlockAnimClient.Stub.asInterface(data.readStrongBinder()), _Parcel.readTypedObject(data, RequestResult.CREATOR));
                    reply.writeNoException();
                    // The boolean goes back as 1 or 0, written after the no-exception marker that
                    // the Proxy reads first.
                    reply.writeInt(sendPendingIntent ? 1 : 0);
                    return true;
                case TRANSACTION_requestFinishWindowAnim:
                    requestFinishWindowAnim(data.readStrongBinder(), ITransitionFinishCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startAppInFlexibleTaskView:
                    startAppInFlexibleTaskView(data.readStrongBinder(), _Parcel.readTypedObject(data, Intent.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerClientToLauncher:
                    registerClientToLauncher(data.readStrongBinder(), data.readInt(), data.readString(), IBlockAnimClient.Stub.asInterface(data.readStrongBinder()), IConfigCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerClientWithInput:
                    // Read order is token, type, package name, client binder, Rect marker with its
                    // fields, then the config callback binder.
                    registerClientWithInput(data.readStrongBinder(), data.readInt(), data.readString(), IBlockAnimClient.Stub.asInterface(data.readStrongBinder()), _Parcel.readTypedObject(data, Rect.CREATOR), IConfigCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendPendingIntentWithBundle:
                    sendPendingIntentWithBundle = sendPendingIntentWithBundle(data.readStrongBinder(), _Parcel.readTypedObject(data, PendingIntent.CREATOR), _Parcel.readTypedObject(data, Bundle.CREATOR), IBlockAnimClient.Stub.asInterface(data.readStrongBinder()), _Parcel.readTypedObject(data, RequestResult.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(sendPendingIntentWithBundle ? 1 : 0);
                    return true;
                // Codes not listed here go to Binder.onTransact, which handles the framework's own
                // codes and returns false for the rest.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Caller-side implementation used when the binder is remote; each method writes the
         * arguments, transacts and, for blocking calls, reads the reply.
         */
        public static class Proxy implements IBlockAnimServer {
            /**
             * The remote binder every call is sent to; set once by the constructor.
             */
            private IBinder mRemote;

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            /**
             * Reports the same DESCRIPTOR the Stub checks.
             */
            public String getInterfaceDescriptor() {
                return IBlockAnimServer.DESCRIPTOR;
            }

            @Override // com.oplus.blocksdk.common.IBlockAnimServer
            public void startActivity(IBinder token, Intent intent, Bundle bundle,
                    IBlockAnimClient iBlockAnimClient, RequestResult requestResult) throws RemoteException {
                // Taken from the Parcel pool and returned in finally, even when transact throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IBlockAnimServer.DESCRIPTOR);
                    data.writeStrongBinder(token);
                    _Parcel.writeTypedObject(data, intent, 0);
                    _Parcel.writeTypedObject(data, bundle, 0);
                    data.writeStrongInterface(iBlockAnimClient);
                    _Parcel.writeTypedObject(data, requestResult, 0);
                    // FLAG_ONEWAY with a null reply means transact returns without waiting for the
                    // receiver.
                    this.mRemote.transact(Stub.TRANSACTION_startActivity, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.oplus.blocksdk.common.IBlockAnimServer
            public boolean sendPendingIntent(IBinder token, PendingIntent pendingIntent,
                    IBlockAnimClient iBlockAnimClient, RequestResult requestResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IBlockAnimServer.DESCRIPTOR);
                    data.writeStrongBinder(token);
                    _Parcel.writeTypedObject(data, pendingIntent, 0);
                    data.writeStrongInterface(iBlockAnimClient);
                    _Parcel.writeTypedObject(data, requestResult, 0);
                    // Flags 0 make a blocking call that waits for the server to fill reply.
                    this.mRemote.transact(Stub.TRANSACTION_sendPendingIntent, data, reply, 0);
                    // Rethrows an exception the receiver wrote into the reply; on a normal return
                    // it steps past the no-exception marker so the result int can be read next.
                    reply.readException();
                    // Any nonzero int reads as true, matching the 1 or 0 the Stub writes.
                    return reply.readInt() != 0;
                } finally {
                    // Both Parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.oplus.blocksdk.common.IBlockAnimServer
            public boolean sendPendingIntentWithBundle(IBinder token, PendingIntent pendingIntent,
                    Bundle bundle, IBlockAnimClient iBlockAnimClient, RequestResult requestResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IBlockAnimServer.DESCRIPTOR);
                    data.writeStrongBinder(token);
                    _Parcel.writeTypedObject(data, pendingIntent, 0);
                    _Parcel.writeTypedObject(data, bundle, 0);
                    data.writeStrongInterface(iBlockAnimClient);
                    _Parcel.writeTypedObject(data, requestResult, 0);
                    // Same wire layout as sendPendingIntent with the Bundle inserted after the
                    // PendingIntent; the Stub reads it in that slot.
                    this.mRemote.transact(Stub.TRANSACTION_sendPendingIntentWithBundle, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.oplus.blocksdk.common.IBlockAnimServer
            public void requestFinishWindowAnim(IBinder token, ITransitionFinishCallback iTransitionFinishCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IBlockAnimServer.DESCRIPTOR);
                    data.writeStrongBinder(token);
                    data.writeStrongInterface(iTransitionFinishCallback);
                    // Blocking, so the caller waits until the receiver's method has returned.
                    this.mRemote.transact(Stub.TRANSACTION_requestFinishWindowAnim, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.oplus.blocksdk.common.IBlockAnimServer
            public void startAppInFlexibleTaskView(IBinder token, Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IBlockAnimServer.DESCRIPTOR);
                    data.writeStrongBinder(token);
                    _Parcel.writeTypedObject(data, intent, 0);
                    // A null Intent reaches the Stub as null, because _Parcel writes only the 0
                    // marker for it.
                    this.mRemote.transact(Stub.TRANSACTION_startAppInFlexibleTaskView, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.oplus.blocksdk.common.IBlockAnimServer
            public void registerClient(IBinder token, int type, String packageName,
                    IBlockAnimClient iBlockAnimClient) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IBlockAnimServer.DESCRIPTOR);
                    data.writeStrongBinder(token);
                    data.writeInt(type);
                    data.writeString(packageName);
                    data.writeStrongInterface(iBlockAnimClient);
                    // Blocking call; the order of the four writes above is the order the Stub's
                    // registerClient case reads them.
                    this.mRemote.transact(Stub.TRANSACTION_registerClient, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.oplus.blocksdk.common.IBlockAnimServer
            public void unregisterClient(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IBlockAnimServer.DESCRIPTOR);
                    data.writeStrongBinder(token);
                    // The only argument after the interface token is the token itself.
                    this.mRemote.transact(Stub.TRANSACTION_unregisterClient, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.oplus.blocksdk.common.IBlockAnimServer
            public void registerClientAndInput(IBinder token, int type, String packageName,
                    IBlockAnimClient iBlockAnimClient, Rect rect) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IBlockAnimServer.DESCRIPTOR);
                    data.writeStrongBinder(token);
                    data.writeInt(type);
                    data.writeString(packageName);
                    data.writeStrongInterface(iBlockAnimClient);
                    // Rect follows the client binder, as the Stub's registerClientAndInput case
                    // expects.
                    _Parcel.writeTypedObject(data, rect, 0);
                    this.mRemote.transact(Stub.TRANSACTION_registerClientAndInput, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.oplus.blocksdk.common.IBlockAnimServer
            public void registerClientWithInput(IBinder token, int type, String packageName,
                    IBlockAnimClient iBlockAnimClient, Rect rect,
                    IConfigCallback iConfigCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IBlockAnimServer.DESCRIPTOR);
                    data.writeStrongBinder(token);
                    data.writeInt(type);
                    data.writeString(packageName);
                    data.writeStrongInterface(iBlockAnimClient);
                    _Parcel.writeTypedObject(data, rect, 0);
                    // Written after the Rect framing; writeStrongInterface writes a null binder
                    // when the callback is null.
                    data.writeStrongInterface(iConfigCallback);
                    this.mRemote.transact(Stub.TRANSACTION_registerClientWithInput, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.oplus.blocksdk.common.IBlockAnimServer
            public void registerClientToLauncher(IBinder token, int type, String packageName,
                    IBlockAnimClient iBlockAnimClient, IConfigCallback iConfigCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IBlockAnimServer.DESCRIPTOR);
                    data.writeStrongBinder(token);
                    data.writeInt(type);
                    data.writeString(packageName);
                    data.writeStrongInterface(iBlockAnimClient);
                    // Unlike registerClientWithInput, no Rect sits between the client binder and
                    // the config callback.
                    data.writeStrongInterface(iConfigCallback);
                    this.mRemote.transact(Stub.TRANSACTION_registerClientToLauncher, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation: void calls do nothing, both boolean calls return false, and asBinder
     * returns null because no binder backs it.
     */
    class Default implements IBlockAnimServer {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.oplus.blocksdk.common.IBlockAnimServer
        public void registerClient(IBinder token, int type, String packageName,
                IBlockAnimClient iBlockAnimClient) {
        }

        @Override // com.oplus.blocksdk.common.IBlockAnimServer
        public void registerClientAndInput(IBinder token, int type, String packageName,
                IBlockAnimClient iBlockAnimClient, Rect rect) {
        }

        @Override // com.oplus.blocksdk.common.IBlockAnimServer
        public void registerClientToLauncher(IBinder token, int type, String packageName,
                IBlockAnimClient iBlockAnimClient, IConfigCallback iConfigCallback) {
        }

        @Override // com.oplus.blocksdk.common.IBlockAnimServer
        public void registerClientWithInput(IBinder token, int type, String packageName,
                IBlockAnimClient iBlockAnimClient, Rect rect, IConfigCallback iConfigCallback) {
        }

        @Override // com.oplus.blocksdk.common.IBlockAnimServer
        public void requestFinishWindowAnim(IBinder token, ITransitionFinishCallback iTransitionFinishCallback) {
        }

        @Override // com.oplus.blocksdk.common.IBlockAnimServer
        public boolean sendPendingIntent(IBinder token, PendingIntent pendingIntent,
                IBlockAnimClient iBlockAnimClient, RequestResult requestResult) {
            // Reports the request as not sent.
            return false;
        }

        @Override // com.oplus.blocksdk.common.IBlockAnimServer
        public boolean sendPendingIntentWithBundle(IBinder token, PendingIntent pendingIntent,
                Bundle bundle, IBlockAnimClient iBlockAnimClient, RequestResult requestResult) {
            return false;
        }

        @Override // com.oplus.blocksdk.common.IBlockAnimServer
        public void startActivity(IBinder token, Intent intent, Bundle bundle,
                IBlockAnimClient iBlockAnimClient, RequestResult requestResult) {
        }

        @Override // com.oplus.blocksdk.common.IBlockAnimServer
        public void startAppInFlexibleTaskView(IBinder token, Intent intent) {
        }

        @Override // com.oplus.blocksdk.common.IBlockAnimServer
        public void unregisterClient(IBinder token) {
        }
    }
}
