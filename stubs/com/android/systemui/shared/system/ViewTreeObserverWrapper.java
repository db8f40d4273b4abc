// Stand-in for the system UI shared library's ViewTreeObserverWrapper: registers listeners that
// compute a window's touchable insets.
package com.android.systemui.shared.system;

import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.Map;

public class ViewTreeObserverWrapper {
    private static final Map<ViewTreeObserver.OnComputeInternalInsetsListener, ViewTreeObserver>
            sObservers = new HashMap<>();

    public static void addOnComputeInsetsListener(ViewTreeObserver observer,
            ViewTreeObserver.OnComputeInternalInsetsListener listener) {
        observer.addOnComputeInternalInsetsListener(listener);
        synchronized (sObservers) {
            sObservers.put(listener, observer);
        }
    }

    public static void removeOnComputeInsetsListener(ViewTreeObserver observer,
            ViewTreeObserver.OnComputeInternalInsetsListener listener) {
        observer.removeOnComputeInternalInsetsListener(listener);
        synchronized (sObservers) {
            sObservers.remove(listener);
        }
    }

    /** Removes the listener from the observer it was added to. */
    public static void removeOnComputeInsetsListener(
            ViewTreeObserver.OnComputeInternalInsetsListener listener) {
        ViewTreeObserver observer;
        synchronized (sObservers) {
            observer = sObservers.remove(listener);
        }
        if (observer != null && observer.isAlive()) {
            observer.removeOnComputeInternalInsetsListener(listener);
        }
    }
}
