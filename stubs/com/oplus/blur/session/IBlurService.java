// Stand-in for the system blur service's interface (AIDL com.oplus.blur.session): drawables are
// added, updated, paused and removed per connection; buffers can be blurred on request.
package com.oplus.blur.session;

import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.SurfaceControl;

public interface IBlurService extends IInterface {
    void addBlurDrawable(int drawableId, int frequency, Rect screenSize, float[] blurParams,
            boolean exclusive, SurfaceControl blurSurface, IBlurConnection connection)
            throws RemoteException;

    void resumeBlur(IBlurConnection connection) throws RemoteException;

    void pauseBlur(IBlurConnection connection) throws RemoteException;

    void pauseBlurDrawable(IBlurConnection connection, int drawableId) throws RemoteException;

    void resumeBlurDrawable(IBlurConnection connection, int drawableId,
            SurfaceControl surfaceControl) throws RemoteException;

    void updateCapture(IBlurConnection connection, SurfaceControl surfaceControl)
            throws RemoteException;

    void setBlurPreemptive(IBlurConnection connection, boolean preemptive) throws RemoteException;

    void removeBlurDrawable(IBlurConnection connection, int drawableId) throws RemoteException;

    void setBlurParams(IBlurConnection connection, int drawableId, float[] blurParams,
            boolean exclusive) throws RemoteException;

    void setBlurParamsSync(IBlurConnection connection, int drawableId, float[] blurParams,
            boolean exclusive) throws RemoteException;

    void setBlurFrequency(IBlurConnection connection, int frequency) throws RemoteException;

    Bundle blurBuffers(Bundle request) throws RemoteException;

    abstract class Stub extends Binder implements IBlurService {
        private static final String DESCRIPTOR = "com.oplus.blur.session.IBlurService";

        /** The service interface of a binder in this process; null for a remote or null one. */
        public static IBlurService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A generated AIDL stub would wrap a remote binder in a proxy, but this one returns
            // null for it, and it has no onTransact dispatch either.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IBlurService ? (IBlurService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
