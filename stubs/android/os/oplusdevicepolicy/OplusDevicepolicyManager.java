// Stand-in for the phone maker's device policy manager (outside code the launcher calls). No policy
// is set on this host: values answer their defaults; observers are kept per key until unregistered.
package android.os.oplusdevicepolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusDevicepolicyManager {
    private static final OplusDevicepolicyManager sInstance = new OplusDevicepolicyManager();

    private final Map<String, List<OplusDevicePolicyObserver>> mObservers = new HashMap<>();

    public interface OplusDevicePolicyObserver {
        void onOplusDevicePolicyUpdate(String key, String value);

        void onOplusDevicePolicyUpdate(String key, List<String> list);
    }

    public static OplusDevicepolicyManager getInstance() {
        return sInstance;
    }

    /** The policy value of {@code name}: no policy is set here, so the default. */
    public boolean getBoolean(String name, int type, boolean defaultValue) {
        return defaultValue;
    }

    public synchronized boolean registerOplusDevicepolicyObserver(String name, OplusDevicePolicyObserver observer) {
        mObservers.computeIfAbsent(name, k -> new ArrayList<>()).add(observer);
        return true;
    }

    public synchronized boolean unregisterOplusDevicePolicyObserver(OplusDevicePolicyObserver observer) {
        boolean removed = false;
        for (List<OplusDevicePolicyObserver> list : mObservers.values()) {
            removed |= list.remove(observer);
        }
        return removed;
    }
}
