// Stand-in for the system UI shared library's ViewTreeObserverWrapper: registers listeners that
// compute a window's touchable insets.
package com.android.systemui.shared.system;

import android.view.ViewTreeObserver;

public class ViewTreeObserverWrapper {

    public static void addOnComputeInsetsListener(ViewTreeObserver observer,
            ViewTreeObserver.OnComputeInternalInsetsListener listener) {
        observer.addOnComputeInternalInsetsListener(listener);
    }

    public static void removeOnComputeInsetsListener(ViewTreeObserver observer,
            ViewTreeObserver.OnComputeInternalInsetsListener listener) {
        observer.removeOnComputeInternalInsetsListener(listener);
    }
}
