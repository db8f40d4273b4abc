// Stand-in for the system blur service's callback interface (AIDL com.oplus.blur.session): the
// service reports blurred buffers and removed or released drawables through it.
package com.oplus.blur.session;

import android.hardware.HardwareBuffer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IBlurConnection extends IInterface {
    void onBlurReady(Bundle result) throws RemoteException;

    void onDrawableRemoved(List drawableIds) throws RemoteException;

    void onDrawableResourcesReleased(List drawableIds) throws RemoteException;

    void onBlurComplete(List drawableIds, HardwareBuffer hardwareBuffer) throws RemoteException;

    /** The local side of the connection, passed to the service as a binder. */
    abstract class Stub extends Binder implements IBlurConnection {
        private static final String DESCRIPTOR = "com.oplus.blur.session.IBlurConnection";

        /**
         * No onTransact dispatch here, unlike a generated AIDL stub, so calls arriving over binder
         * never reach the callbacks.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
