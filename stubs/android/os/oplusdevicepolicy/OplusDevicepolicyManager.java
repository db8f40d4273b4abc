// Stand-in for the phone maker's device policy manager (outside code the launcher calls): it keeps
// the policy values set in this process and tells the observers registered for a key when one changes.
package android.os.oplusdevicepolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusDevicepolicyManager {
    private static final OplusDevicepolicyManager sInstance = new OplusDevicepolicyManager();

    private final Map<String, String> mValues = new HashMap<>();
    private final Map<String, List<OplusDevicePolicyObserver>> mObservers = new HashMap<>();

    public interface OplusDevicePolicyObserver {
        void onOplusDevicePolicyUpdate(String key, String value);

        void onOplusDevicePolicyUpdate(String key, List<String> list);
    }

    public static OplusDevicepolicyManager getInstance() {
        return sInstance;
    }

    /** The policy value of {@code name} as a boolean ("true" or "1"), or the default when unset. */
    public synchronized boolean getBoolean(String name, int type, boolean defaultValue) {
        String value = mValues.get(name);
        return value == null ? defaultValue : ("true".equalsIgnoreCase(value) || "1".equals(value));
    }

    /** Sets a policy value and tells the observers of that key. */
    public void setData(String name, String value) {
        List<OplusDevicePolicyObserver> observers;
        synchronized (this) {
            mValues.put(name, value);
            observers = new ArrayList<>(mObservers.getOrDefault(name, new ArrayList<>()));
        }
        for (OplusDevicePolicyObserver observer : observers) {
            observer.onOplusDevicePolicyUpdate(name, value);
        }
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
