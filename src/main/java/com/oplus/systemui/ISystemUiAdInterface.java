/*
 * Defines the Binder contract a client uses to reach an ad service. init registers an
 * IOnConfigUpdateListener and returns a SystemUiConfig, and requestAdList registers an
 * IOnReponseListener and returns a string. The remaining calls report exposure, clicks and
 * prohibited package names. Stub.asInterface gives the client either the local implementation or a
 * Proxy. Each Proxy method writes the token and its arguments, sends a numbered transaction and
 * blocks for the reply. Stub.onTransact checks the token, reads the arguments in the same order,
 * calls the implementation and writes any result back. _Parcel supplies the null-aware parcelable
 * encoding, and Default is a no-op implementation.
 */
package com.oplus.systemui;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.oplus.systemui.parcel.SystemUiConfig;

public interface ISystemUiAdInterface extends IInterface {

    String DESCRIPTOR = "com.oplus.systemui.ISystemUiAdInterface";

    SystemUiConfig init(IOnConfigUpdateListener listener) throws RemoteException;

    void onClick(String requestId, int clickType, String debugExtraParam) throws RemoteException;

    void onExposure(boolean onWindowFocusChanged, String requestId, String[] exposePkgs, long durationMs, int exposeCount) throws RemoteException;

    String requestAdList(int offset, int pageSize, String api, IOnReponseListener listener) throws RemoteException;

    void onProhibitRecommendApp(String pkg, int source, String requestId) throws RemoteException;

    void syncAllProhibitRecommendApp(String[] pkgs) throws RemoteException;

    abstract class Stub extends Binder implements ISystemUiAdInterface {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the in-process implementation when the binder is local, so no parceling happens;
         * otherwise returns a Proxy over the binder. A null binder gives null.
         */
        public static ISystemUiAdInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof ISystemUiAdInterface)) {
                return (ISystemUiAdInterface) iin;
            }
            return new Proxy(obj);
        }

        /**
         * These codes do not follow declaration order; for example, requestAdList is declared
         * fourth but sent as 2. Proxy and onTransact both key on these constants, so renumbering
         * one changes the wire contract for every peer.
         */
        static final int TRANSACTION_init = 1;
        static final int TRANSACTION_requestAdList = 2;
        static final int TRANSACTION_onExposure = 3;
        static final int TRANSACTION_onClick = 4;
        static final int TRANSACTION_onProhibitRecommendApp = 5;
        static final int TRANSACTION_syncAllProhibitRecommendApp = 6;

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            // The interface token is checked only for user transaction codes; system codes such as
            // INTERFACE_TRANSACTION come without a token.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    result = true;
                    break;
                case TRANSACTION_init:
                    // The received binder is turned into a local object or a Proxy; a null binder
                    // reaches init as a null listener.
                    IOnConfigUpdateListener onConfigUpdateListener = IOnConfigUpdateListener.Stub.asInterface(data.readStrongBinder());
                    SystemUiConfig systemUiConfig = init(onConfigUpdateListener);
                    // The no-exception header must come before the result, because Proxy.init
                    // calls readException before it reads the config.
                    reply.writeNoException();
                    // Written with flag 1, the return-value flag; a null config is sent as the
                    // marker 0 and read back as null.
                    _Parcel.writeTypedConfig(reply, systemUiConfig);
                    result = true;
                    break;
                case TRANSACTION_requestAdList:
                    int offset = data.readInt();
                    int pageSize = data.readInt();
                    String api = data.readString();
                    IOnReponseListener onReponseListener = IOnReponseListener.Stub.asInterface(data.readStrongBinder());
                    String response = requestAdList(offset, pageSize, api, onReponseListener);
                    reply.writeNoException();
                    // writeString accepts null, so a null response reaches the caller as null.
                    reply.writeString(response);
                    result = true;
                    break;
                case TRANSACTION_onExposure:
                    // The boolean travels as an int; 0 is false and any other value is true,
                    // matching the 1 or 0 written by Proxy.onExposure.
                    boolean focusChanged = (data.readInt() != 0);
                    String exposeRequestId = data.readString();
                    // createStringArray builds a new array from the parcel and yields null when
                    // the sender wrote a null array.
                    String[] exposePkgs = data.createStringArray();
                    // Read order must stay int, string, string array, long, int, exactly as
                    // Proxy.onExposure writes them.
                    long durationMs = data.readLong();
                    int exposeCount = data.readInt();
                    onExposure(focusChanged, exposeRequestId, exposePkgs, durationMs, exposeCount);
                    reply.writeNoException();
                    result = true;
                    break;
                case TRANSACTION_onClick:
                    String clickRequestId = data.readString();
                    int clickType = data.readInt();
                    String debugExtraParam = data.readString();
                    onClick(clickRequestId, clickType, debugExtraParam);
                    reply.writeNoException();
                    result = true;
                    break;
                case TRANSACTION_onProhibitRecommendApp:
                    String prohibitPkg = data.readString();
                    int source = data.readInt();
                    String prohibitRequestId = data.readString();
                    onProhibitRecommendApp(prohibitPkg, source, prohibitRequestId);
                    reply.writeNoException();
                    result = true;
                    break;
                case TRANSACTION_syncAllProhibitRecommendApp:
                    String[] prohibitPkgs = data.createStringArray();
                    syncAllProhibitRecommendApp(prohibitPkgs);
                    reply.writeNoException();
                    result = true;
                    break;
                default:
                    // Unknown codes and system transactions fall through to Binder's default
                    // handling.
                    result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return result;
        }

        public static class Proxy implements ISystemUiAdInterface {

            /**
             * Binder through which every call is sent; asBinder returns it, so the proxy can be
             * passed on to other calls.
             */
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public SystemUiConfig init(IOnConfigUpdateListener listener) throws RemoteException {
                // Both parcels are pooled and recycled in finally, even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                SystemUiConfig result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the listener's binder, or null, so the server can call back into this
                    // process through it.
                    data.writeStrongInterface(listener);
                    // Flags 0: a blocking two-way call that returns once the server's onTransact
                    // completes.
                    mRemote.transact(TRANSACTION_init, data, reply, 0);
                    // Rethrows any exception the server reported. It must come before the config
                    // is read, mirroring writeNoException followed by writeTypedConfig on the
                    // stub.
                    reply.readException();
                    // A 0 marker in the reply gives a null config; otherwise
                    // SystemUiConfig.CREATOR rebuilds it.
                    result = (SystemUiConfig) _Parcel.readTypedParcelable(reply, SystemUiConfig.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void onExposure(boolean onWindowFocusChanged, String requestId, String[] exposePkgs, long durationMs, int exposeCount) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Encoded as 1 or 0, because onTransact rebuilds the boolean by comparing the
                    // int with 0.
                    data.writeInt((onWindowFocusChanged ? 1 : 0));
                    data.writeString(requestId);
                    // The array is written with its length, and a null array is preserved as null
                    // on the other side.
                    data.writeStringArray(exposePkgs);
                    data.writeLong(durationMs);
                    data.writeInt(exposeCount);
                    mRemote.transact(TRANSACTION_onExposure, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onClick(String requestId, int clickType, String debugExtraParam) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Argument order here must mirror the reads in the onClick case of onTransact:
                    // string, int, string.
                    data.writeString(requestId);
                    data.writeInt(clickType);
                    data.writeString(debugExtraParam);
                    mRemote.transact(TRANSACTION_onClick, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String requestAdList(int offset, int pageSize, String api, IOnReponseListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // offset is written before pageSize; onTransact reads the two ints in this
                    // order, so swapping them would swap their meaning on the server.
                    data.writeInt(offset);
                    data.writeInt(pageSize);
                    data.writeString(api);
                    // Registers the callback binder, through which the server can reach the
                    // listener's onAdResponded in this process.
                    data.writeStrongInterface(listener);
                    mRemote.transact(TRANSACTION_requestAdList, data, reply, 0);
                    reply.readException();
                    // The string is read only after readException has confirmed there was no
                    // remote exception.
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void onProhibitRecommendApp(String pkg, int source, String requestId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Argument order here must mirror the onProhibitRecommendApp case of
                    // onTransact: package string, source int, requestId string.
                    data.writeString(pkg);
                    data.writeInt(source);
                    data.writeString(requestId);
                    mRemote.transact(TRANSACTION_onProhibitRecommendApp, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void syncAllProhibitRecommendApp(String[] pkgs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The whole array goes in one transaction; null and empty arrays both survive
                    // the trip unchanged.
                    data.writeStringArray(pkgs);
                    mRemote.transact(TRANSACTION_syncAllProhibitRecommendApp, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op fallback: init and requestAdList return null, the other calls do nothing, and asBinder
     * returns null.
     */
    class Default implements ISystemUiAdInterface {

        @Override
        public SystemUiConfig init(IOnConfigUpdateListener listener) throws RemoteException {
            return null;
        }

        @Override
        public void onExposure(boolean onWindowFocusChanged, String requestId, String[] exposePkgs, long durationMs, int exposeCount) throws RemoteException {
        }

        @Override
        public void onClick(String requestId, int clickType, String debugExtraParam) throws RemoteException {
        }

        @Override
        public String requestAdList(int offset, int pageSize, String api, IOnReponseListener listener) throws RemoteException {
            return null;
        }

        @Override
        public void onProhibitRecommendApp(String pkg, int source, String requestId) throws RemoteException {
        }

        @Override
        public void syncAllProhibitRecommendApp(String[] pkgs) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            // A marker of 0 means null; any other value means the creator reads the object's
            // fields that follow.
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }

        public static Object readTypedParcelable(Parcel data, Parcelable.Creator creator) {
            return readTypedObject(data, creator);
        }

        public static void writeTypedConfig(Parcel parcel, SystemUiConfig v) {
            // Flag 1 marks the config as a return value, as it is written into a reply parcel.
            writeTypedObject(parcel, v, 1);
        }
    }
}
