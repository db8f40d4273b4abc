// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package android.os.oplusdevicepolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusDevicepolicyManager {
    private static final OplusDevicepolicyManager INSTANCE = new OplusDevicepolicyManager();
    private final Map<OplusDevicePolicyObserver, List<String>> mObservers = new HashMap<>();

    public interface OplusDevicePolicyObserver {
        void onOplusDevicePolicyUpdate(String key, String value);

        void onOplusDevicePolicyUpdate(String key, List<String> list);
    }

    public static OplusDevicepolicyManager getInstance() {
        return INSTANCE;
    }

    /** No policy is set on this device: the caller's default stands. */
    public boolean getBoolean(String name, int type, boolean def) {
        return def;
    }

    public synchronized boolean registerOplusDevicepolicyObserver(String key, OplusDevicePolicyObserver observer) {
        mObservers.computeIfAbsent(observer, o -> new ArrayList<>()).add(key);
        return true;
    }

    public synchronized boolean unregisterOplusDevicePolicyObserver(OplusDevicePolicyObserver observer) {
        return mObservers.remove(observer) != null;
    }
}
