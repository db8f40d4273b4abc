/*
 * Two-method Binder interface for asking a service whether a user is logged in and whether a
 * passcode is accepted. On the service side, Stub receives a transaction code, checks the
 * interface token, calls the implementation and writes the boolean back as an int. On the client
 * side, Proxy writes the token and arguments, sends the code, rethrows any reported exception and
 * reads the int. asInterface picks the local object or a Proxy.
 */
package com.tortafen.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LauncherCommonAidl extends IInterface {
    boolean checkUserPassword(String passcode) throws RemoteException;

    boolean isUserLogined() throws RemoteException;

    public static abstract class Stub extends Binder implements LauncherCommonAidl {
        private static final String DESCRIPTOR = "com.tortafen.service.LauncherCommonAidl";
        /**
         * The Proxy sends the literals 1 and 2, so these codes and those literals must change
         * together.
         */
        static final int TRANSACTION_checkUserPassword = 2;
        static final int TRANSACTION_isUserLogined = 1;

        private static class Proxy implements LauncherCommonAidl {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public boolean isUserLogined() throws RemoteException {
                // Starts true and is cleared only for a reply of 0, so any nonzero int reads as
                // logged in.
                boolean result = true;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // onTransact checks this token with enforceInterface, and a mismatch makes the
                    // call fail.
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(1, _data, _reply, 0);
                    // The exception marker comes before the result int, so it must be read first.
                    _reply.readException();
                    if (_reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    // Both parcels come from Parcel.obtain and go back in finally, whether
                    // transact returns or throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean checkUserPassword(String passcode) throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(passcode);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = true;
                    }
                    // Recycled on both the success and the exception path, the same effect as the
                    // finally block in isUserLogined.
                    _reply.recycle();
                    _data.recycle();
                    return result;
                } catch (Throwable th) {
                    _reply.recycle();
                    _data.recycle();
                    throw th;
                }
            }
        }

        public static LauncherCommonAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Within the same process, the attached Stub is returned as is, so calls skip
            // parceling. Otherwise calls are marshalled through a Proxy.
            if (iin == null || !(iin instanceof LauncherCommonAidl)) {
                return new Proxy(obj);
            }
            return (LauncherCommonAidl) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _result;
            switch (code) {
                case TRANSACTION_isUserLogined:
                    data.enforceInterface(DESCRIPTOR);
                    _result = isUserLogined();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_checkUserPassword:
                    data.enforceInterface(DESCRIPTOR);
                    // The passcode is read right after the token, in the order the Proxy wrote it.
                    _result = checkUserPassword(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                // Answers the framework's request for this interface's descriptor.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can find it.
            attachInterface(this, DESCRIPTOR);
        }
    }
}
