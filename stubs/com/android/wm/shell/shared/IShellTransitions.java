// Stand-in for the window manager shell's binder interface IShellTransitions: the launcher's
// handle on the shell's transitions.
package com.android.wm.shell.shared;

import android.os.IInterface;
import android.os.RemoteException;

public interface IShellTransitions extends IInterface {
    void registerRemoteTaskListener(IOplusTaskListener listener) throws RemoteException;

    void unregisterRemoteTaskListener(IOplusTaskListener listener) throws RemoteException;

    /** Cancels a running recents transition at once. */
    void forceCancelRecentsTransition() throws RemoteException;
}
