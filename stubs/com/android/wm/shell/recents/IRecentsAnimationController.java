// Stand-in for the window manager shell's binder interface
// com.android.wm.shell.recents.IRecentsAnimationController (system UI): controls a running
// recents animation.
package com.android.wm.shell.recents;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.window.TaskSnapshot;
import android.window.WindowContainerTransaction;

public interface IRecentsAnimationController extends IInterface {
    String DESCRIPTOR = "com.android.wm.shell.recents.IRecentsAnimationController";

    void finishWithWCT(boolean toHome, boolean sendUserLeaveHint, long seqId,
            WindowContainerTransaction wct) throws RemoteException;

    /** Lets the input consumer over the app window catch input, or stop catching it. */
    void setInputConsumerEnabled(boolean enabled) throws RemoteException;

    /** A snapshot of the task, or null when the system has none. */
    TaskSnapshot screenshotTask(int taskId) throws RemoteException;

    /** Tells the system whether the transition will end at home. */
    void setWillFinishToHome(boolean willFinishToHome) throws RemoteException;

    /** Takes the task out of the transition; whether it was in it. */
    boolean removeTask(int taskId) throws RemoteException;

    /**
     * This stub has no onTransact either, so binder calls from another process are not dispatched
     * to these methods, unlike an AIDL-generated stub.
     */
    abstract class Stub extends Binder implements IRecentsAnimationController {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local controller behind the binder; a remote one is out of reach here. */
        public static IRecentsAnimationController asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IRecentsAnimationController
                    ? (IRecentsAnimationController) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
