// Stand-in for the phone maker's framework class android.app.OplusActivityManager: asks the
// activity manager service about the apps on top. Here no such service runs, so no app is on top.
package android.app;

import android.os.RemoteException;

import com.oplus.app.OplusAppInfo;

import java.util.ArrayList;
import java.util.List;

public class OplusActivityManager {
    public List<OplusAppInfo> getAllTopAppInfos() throws RemoteException {
        return new ArrayList<>();
    }

    public List<String> getAllTopPkgName() throws RemoteException {
        List<String> names = new ArrayList<>();
        for (OplusAppInfo info : getAllTopAppInfos()) {
            if (info.appInfo != null) {
                names.add(info.appInfo.packageName);
            }
        }
        return names;
    }

    /** The top activity's component; no app is on top here. */
    public android.content.ComponentName getTopActivityComponentName() throws RemoteException {
        return null;
    }

    /** Asks the service to trim the system's memory; with no such service there is nothing to trim. */
    public void trimSystemMemory(int level, boolean gc) {
    }
}
