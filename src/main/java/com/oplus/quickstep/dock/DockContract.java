package com.oplus.quickstep.dock;

import android.graphics.Rect;

/** What the recents dock's controller relies on from the dock view. */
public interface DockContract {

    /** The dock view shown under the recents task list. */
    interface Dock {
        /** Binds the controller that drives the dock's state and animations. */
        void setupDockViewController(DockViewController dockViewController);

        /** Fills {@code rect} with the dock's bounds for the given size. */
        void calculateLocation(Rect rect, int width, int height);

        /** Size of one card in the dock, in pixels. */
        int getCardSize();

        /** Tells the compositor the dock is animating, when it is. */
        void notifySfAnimatingIfNeed();
    }
}
