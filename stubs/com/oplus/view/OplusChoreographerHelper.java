// Stand-in for the phone maker's framework: vsync-data callbacks on a Choreographer. The
// callbacks are kept per Choreographer; this host delivers no vsync data to them.
package com.oplus.view;

import android.view.Choreographer;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class OplusChoreographerHelper {
    public interface IOplusVsyncCallback {
        void onVsync(long timestampNanos, long vsyncId);
    }

    private final Map<Choreographer, List<IOplusVsyncCallback>> mCallbacks = new WeakHashMap<>();

    public synchronized void addVsyncDataCallback(Choreographer choreographer, IOplusVsyncCallback callback) {
        mCallbacks.computeIfAbsent(choreographer, c -> new CopyOnWriteArrayList<>()).add(callback);
    }

    public synchronized void removeVsyncDataCallback(Choreographer choreographer, IOplusVsyncCallback callback) {
        List<IOplusVsyncCallback> list = mCallbacks.get(choreographer);
        if (list != null) {
            list.remove(callback);
        }
    }
}
