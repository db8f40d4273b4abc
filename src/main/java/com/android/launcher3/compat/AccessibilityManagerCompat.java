/*
 * Static wrappers over the system AccessibilityManager: each call looks the service up from the
 * given context and checks whether accessibility is on, and events are sent only when it is. The
 * test hooks are empty methods, so callers can invoke them without checks of their own.
 */
package com.android.launcher3.compat;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/** Accessibility helpers. */
public class AccessibilityManagerCompat {

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private AccessibilityManagerCompat() {
    }

    public static boolean isAccessibilityEnabled(Context context) {
        return getManager(context).isEnabled();
    }

    public static boolean isTouchExplorationEnabled(Context context) {
        final AccessibilityManager accessibilityManager = getManager(context);
        // Touch exploration counts only when accessibility as a whole is enabled.
        return accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
    }

    public static void sendCustomAccessibilityEvent(View target, int type, String text) {
        // A null target or disabled accessibility returns early, so no event is built.
        if (target == null || !isObservedEventType(target.getContext(), type)) {
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        // The view fills in its own fields first, and the custom text is appended after them.
        target.onInitializeAccessibilityEvent(event);
        if (text != null) {
            event.getText().add(text);
        }
        getManager(target.getContext()).sendAccessibilityEvent(event);
    }

    /** Whether some accessibility service listens to the event type. */
    public static boolean isObservedEventType(Context context, int eventType) {
        // TODO: Use the new API once we start building against P.
        return isAccessibilityEnabled(context);
    }

    /** Test hooks: the launcher runs no test protocol, so nothing is sent. */
    public static void sendStateEventToTest(Context context, int stateOrdinal) {
    }

    public static void sendScrollFinishedEventToTest(Context context) {
    }

    public static void sendFolderOpenedEventToTest(Context context) {
    }

    public static void sendEventToTest(Context context, String eventTag, Bundle data) {
    }

    private static AccessibilityManager getManager(Context context) {
        return (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }
}
