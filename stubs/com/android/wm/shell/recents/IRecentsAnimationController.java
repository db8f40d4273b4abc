// Stand-in for the window manager shell's binder interface
// com.android.wm.shell.recents.IRecentsAnimationController (system UI): controls a running
// recents animation.
package com.android.wm.shell.recents;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.window.WindowContainerTransaction;

public interface IRecentsAnimationController extends IInterface {
    String DESCRIPTOR = "com.android.wm.shell.recents.IRecentsAnimationController";

    void finishWithWCT(boolean toHome, boolean sendUserLeaveHint, long seqId,
            WindowContainerTransaction wct) throws RemoteException;

    /** Lets the input consumer over the app window catch input, or stop catching it. */
    void setInputConsumerEnabled(boolean enabled) throws RemoteException;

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
