// Stand-in for the phone maker's framework access control service (com.oplus.app.OPlusAccessControlManager):
// per type ("type_hide", "type_encrypt") and user, whether the control is on and which apps are
// under it. The stand-in keeps what it is given and tells the observers of a type when its
// switch changes.
package com.oplus.app;

import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OPlusAccessControlManager {
    private static final String TAG = "OPlusAccessControlManager";
    public static final int USER_CURRENT = -2;

    private static final OPlusAccessControlManager INSTANCE = new OPlusAccessControlManager();

    private final Map<String, Boolean> mEnabled = new HashMap<>();
    private final Map<String, Map<String, Integer>> mApps = new HashMap<>();
    private final Map<String, List<IOplusAccessControlObserver>> mObservers = new HashMap<>();

    private OPlusAccessControlManager() {
    }

    public static OPlusAccessControlManager getInstance() {
        return INSTANCE;
    }

    private static String key(String type, int userId) {
        return type + "#" + userId;
    }

    public synchronized boolean getAccessControlEnabled(String type, int userId) {
        return Boolean.TRUE.equals(mEnabled.get(key(type, userId)));
    }

    public void setAccessControlEnabled(String type, boolean enabled, int userId) {
        List<IOplusAccessControlObserver> observers;
        synchronized (this) {
            mEnabled.put(key(type, userId), enabled);
            observers = new ArrayList<>(mObservers.getOrDefault(type, new ArrayList<>()));
        }
        for (IOplusAccessControlObserver observer : observers) {
            try {
                observer.onAccessControlStatusChanged(type, 0, enabled);
            } catch (RemoteException e) {
                Log.w(TAG, "observer failed", e);
            }
        }
    }

    /** The apps under the control of the type for the user, by package name. */
    public synchronized Map<String, OplusAccessControlInfo> getAccessControlAppsInfo(String type,
            int userId) {
        Map<String, OplusAccessControlInfo> result = new HashMap<>();
        Map<String, Integer> apps = mApps.get(key(type, userId));
        if (apps != null) {
            for (Map.Entry<String, Integer> entry : apps.entrySet()) {
                result.put(entry.getKey(),
                        new OplusAccessControlInfo(entry.getKey(), entry.getValue()));
            }
        }
        return result;
    }

    public synchronized void setAccessControlAppsInfo(String type, Map<String, Integer> apps,
            int userId) {
        mApps.put(key(type, userId), apps == null ? new HashMap<>() : new HashMap<>(apps));
    }

    public synchronized void registerAccessControlObserver(String type,
            IOplusAccessControlObserver observer) {
        mObservers.computeIfAbsent(type, t -> new ArrayList<>()).add(observer);
    }

    public synchronized void unregisterAccessControlObserver(String type,
            IOplusAccessControlObserver observer) {
        List<IOplusAccessControlObserver> observers = mObservers.get(type);
        if (observers != null) {
            observers.remove(observer);
        }
    }

    /** Whether the encrypted app's password was passed for the user; none is passed here. */
    public boolean isEncryptPass(String packageName, int userId) {
        return false;
    }

    /** Whether the package is among the encrypted ("type_encrypt") apps of the user. */
    public synchronized boolean isEncryptedPackage(String packageName, int userId) {
        Map<String, Integer> apps = mApps.get(key("type_encrypt", userId));
        return apps != null && apps.containsKey(packageName);
    }
}
