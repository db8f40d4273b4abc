// Stand-in for the phone maker's framework class android.view.OplusWindowManager: its window
// manager extensions. The system reports nothing here; observers are only kept.
package android.view;

import android.os.RemoteException;

import com.oplus.foldswitch.OplusFoldSwitchStateObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OplusWindowManager {
    private static final List<IOplusWindowStateObserver> sWindowStateObservers =
            new CopyOnWriteArrayList<>();
    private static final List<OplusFoldSwitchStateObserver> sFoldSwitchObservers =
            new CopyOnWriteArrayList<>();

    public OplusWindowManager() {
    }

    public void registerOplusWindowStateObserver(IOplusWindowStateObserver observer)
            throws RemoteException {
        if (observer != null && !sWindowStateObservers.contains(observer)) {
            sWindowStateObservers.add(observer);
        }
    }

    public void unregisterOplusWindowStateObserver(IOplusWindowStateObserver observer)
            throws RemoteException {
        sWindowStateObservers.remove(observer);
    }

    public boolean registerFoldSwitchStateObserver(OplusFoldSwitchStateObserver observer)
            throws RemoteException {
        if (observer == null || sFoldSwitchObservers.contains(observer)) {
            return false;
        }
        return sFoldSwitchObservers.add(observer);
    }

    public boolean unregisterFoldSwitchStateObserver(OplusFoldSwitchStateObserver observer)
            throws RemoteException {
        return sFoldSwitchObservers.remove(observer);
    }

    /** Whether the input method window is showing. */
    public boolean isInputShow() throws RemoteException {
        return false;
    }

    /** Whether the focused window asks to ignore the home/menu key; 0 when it does not. */
    public int getFocusedWindowIgnoreHomeMenuKey() throws RemoteException {
        return 0;
    }
}
