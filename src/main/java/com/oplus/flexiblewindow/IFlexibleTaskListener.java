/*
 * Defines a Binder interface with one one-way call, notifySystemEvent, which sends a
 * RunningTaskInfo and an int. Proxy packs the call on the caller's side and Stub.onTransact
 * unpacks it on the receiving side. Both sides must agree on the token, the transaction code and
 * the argument order. _Parcel writes an int marker (1 or 0) before the task info, so a null value
 * can be sent. Default is a do-nothing implementation.
 */
package com.oplus.flexiblewindow;

import android.app.ActivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IFlexibleTaskListener extends IInterface {
    public static final String DESCRIPTOR = "com.oplus.flexiblewindow.IFlexibleTaskListener";

    void notifySystemEvent(ActivityManager.RunningTaskInfo runningTaskInfo, int i) throws RemoteException;

    public static abstract class Stub extends Binder implements IFlexibleTaskListener {
        /**
         * Proxy.transact passes the literal 1, which must stay equal to this code.
         */
        static final int TRANSACTION_notifySystemEvent = 1;

        public static class Proxy implements IFlexibleTaskListener {
            private IBinder mRemote;

            public Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IFlexibleTaskListener.DESCRIPTOR;
            }

            /**
             * Writes the token, the marked task info and then the state; onTransact reads them
             * back in this order.
             */
            public void notifySystemEvent(ActivityManager.RunningTaskInfo flexibleTaskInfo, int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IFlexibleTaskListener.DESCRIPTOR);
                    _Parcel.writeTyped(_data, flexibleTaskInfo);
                    _data.writeInt(state);
                    // Flag 1 is Binder.FLAG_ONEWAY, so no reply parcel is used and the call
                    // returns without waiting for the receiver.
                    this.mRemote.transact(1, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, IFlexibleTaskListener.DESCRIPTOR);
        }

        /**
         * Returns the local Stub when the binder belongs to the same process and otherwise wraps
         * it in a Proxy; a null binder gives null.
         */
        public static IFlexibleTaskListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(IFlexibleTaskListener.DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IFlexibleTaskListener)) {
                return new Proxy(binder);
            }
            return (IFlexibleTaskListener) iInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            ActivityManager.RunningTaskInfo _arg0;
            // Codes from 1 to 0xFFFFFF must begin with this interface's token; enforceInterface
            // throws SecurityException when the token does not match.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(IFlexibleTaskListener.DESCRIPTOR);
            }
            // This code is IBinder.INTERFACE_TRANSACTION, the framework's query for the
            // descriptor; it is answered directly.
            if (code == 1598968902) {
                reply.writeString(IFlexibleTaskListener.DESCRIPTOR);
                return true;
            } else if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // Reads the presence marker and the task info first, then the int, matching the
                // Proxy's write order; nothing is written to reply because the call is one-way.
                _arg0 = (ActivityManager.RunningTaskInfo) _Parcel.readTyped(data, ActivityManager.RunningTaskInfo.CREATOR);
                notifySystemEvent(_arg0, data.readInt());
                return true;
            }
        }
    }

    public static class _Parcel {
        /**
         * Marker 0 gives null; any other value lets the creator read the object that follows.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * For a null task info only the int 0 is written; otherwise 1 is written, followed by the
         * object's own fields.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T t, int parcelableFlags) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, parcelableFlags);
                return;
            }
            parcel.writeInt(0);
        }

        public static Object readTyped(Parcel in, Parcelable.Creator c) {
            return readTypedObject(in, c);
        }

        public static void writeTyped(Parcel out, ActivityManager.RunningTaskInfo t) {
            writeTypedObject(out, t, 0);
        }
    }

    /**
     * Ignores every event, and asBinder returns null because no Binder backs it.
     */
    public static class Default implements IFlexibleTaskListener {
        public void notifySystemEvent(ActivityManager.RunningTaskInfo taskInfo, int eventType) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
