// Stand-in for the system UI plugin interface LauncherOverlayManager: the overlay (the screen to
// the left of the home screen) that the launcher hosts, and the scroll link between the two.
package com.android.systemui.plugins.shared;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public interface LauncherOverlayManager extends Application.ActivityLifecycleCallbacks {

    default void onDeviceProvideChanged() { }

    default void onAttachedToWindow() { }

    default void onDetachedFromWindow() { }

    default void dump(String prefix, FileDescriptor fd, PrintWriter w, String[] args) { }

    default void openOverlay() { }

    default void hideOverlay(boolean animate) { }

    default void hideOverlay(int duration) { }

    /** Closes the overlay shown at partial alpha over the home screen. */
    default void closeAlphaOverlay() { }

    /** Whether the overlay is closing at the moment. */
    default boolean overlayClosing() {
        return false;
    }

    /** Whether the overlay took the back event. */
    default boolean onInterceptBackEvent() {
        return false;
    }

    @Override
    default void onActivityCreated(Activity activity, Bundle bundle) { }

    @Override
    default void onActivityStarted(Activity activity) { }

    @Override
    default void onActivityResumed(Activity activity) { }

    @Override
    default void onActivityPaused(Activity activity) { }

    @Override
    default void onActivityStopped(Activity activity) { }

    @Override
    default void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

    @Override
    default void onActivityDestroyed(Activity activity) { }

    /** The overlay the home screen scrolls into. */
    interface LauncherOverlay {

        /** Touch interaction leading to overscroll has begun. */
        void onScrollInteractionBegin();

        /** Touch interaction related to overscroll has ended. */
        void onScrollInteractionEnd();

        /** Touch interaction ended with [velocity]. */
        default void onScrollInteractionEnd(float velocity) {
            onScrollInteractionEnd();
        }

        /** Scroll progress, between 0 and 100, of the overlay. */
        void onScrollChange(float progress, boolean rtl);

        void setOverlayCallbacks(LauncherOverlayCallbacks callbacks);

        default void onServiceStateChanged(boolean connected) { }

        default void setPersistentFlags(int flags) { }
    }

    /** Told by the overlay how far it has scrolled in. */
    interface LauncherOverlayCallbacks {
        void onScrollChanged(float progress);
    }
}
