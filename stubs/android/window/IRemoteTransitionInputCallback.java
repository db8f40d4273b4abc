// Stand-in for the phone maker's framework callback through which the window manager hands
// intercepted key events to a remote transition (outside code).
package android.window;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.KeyEvent;

public interface IRemoteTransitionInputCallback extends IInterface {
    boolean notifyInterceptHomeKeyEvent(KeyEvent event) throws RemoteException;

    void notifyInterceptHomeKeyEventV2(KeyEvent event) throws RemoteException;

    void notifyInterceptKeyEvent(KeyEvent event, boolean flags) throws RemoteException;

    /**
     * Unlike AIDL-generated stubs, this has no onTransact, so binder calls reach none of these
     * methods.
     */
    abstract class Stub extends Binder implements IRemoteTransitionInputCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
