// Stand-in for the system code-coverage service's callback interface (an AIDL binder interface).
package com.android.server.test;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICoverageServiceCallBack extends IInterface {
    void callToReset(String caseId) throws RemoteException;

    void callToDump(String caseId) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no asInterface and no Proxy, so a binder from
     * another process cannot be called through this interface.
     */
    abstract class Stub extends Binder implements ICoverageServiceCallBack {
        private static final String DESCRIPTOR = "com.android.server.test.ICoverageServiceCallBack";
        static final int TRANSACTION_callToReset = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_callToDump = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_callToReset || code == TRANSACTION_callToDump) {
                data.enforceInterface(DESCRIPTOR);
                String caseId = data.readString();
                if (code == TRANSACTION_callToReset) {
                    callToReset(caseId);
                } else {
                    callToDump(caseId);
                }
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
