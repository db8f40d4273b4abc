// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls):
// the binder callback that reports whether an activity pre-start succeeded.
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOplusPreStartCallback extends IInterface {
    void preStartResult(boolean result) throws RemoteException;

    /**
     * Unlike AIDL stubs, this one has no onTransact, so remote calls never reach preStartResult.
     */
    abstract class Stub extends Binder implements IOplusPreStartCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
