// Stand-in for the phone maker's framework binder interface android.view.IOplusWindowStateObserver:
// told about system window state changes (which bar, shown or hidden) as a bundle.
package android.view;

import android.os.Bundle;
import android.os.RemoteException;

public interface IOplusWindowStateObserver {
    void onWindowStateChange(Bundle bundle) throws RemoteException;

    /** Base of observers. */
    abstract class Stub implements IOplusWindowStateObserver {
        @Override
        public void onWindowStateChange(Bundle bundle) throws RemoteException {
        }
    }
}
