/*
 * Contract for the contexts that host launcher UI. They expose their drag layer and device
 * profile, and may override defaults that return null, false or a new object. lookupContext and
 * lookupContextNoThrow find the hosting context for any context by unwrapping ContextWrapper
 * layers.
 */
package com.android.launcher3.views;

import android.content.Context;
import android.content.ContextWrapper;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.dragndrop.DragController;

/** An interface to be implemented by the contexts (activities, windows) that host launcher UI. */
public interface ActivityContext {

    <T extends BaseDragLayer<?>> T getDragLayer();

    DeviceProfile getDeviceProfile();

    default DragController<?> getDragController() {
        // Null means the context offers no drag controller, so callers must check.
        return null;
    }

    /** The all apps view of this context, or null when it has none. */
    default com.android.launcher3.allapps.ActivityAllAppsContainerView<?> getAppsView() {
        return null;
    }

    /** The notification dot state of the item, or null when dots are not shown here. */
    default com.android.launcher3.dot.DotInfo getDotInfoForItem(
            com.android.launcher3.model.data.ItemInfo info) {
        return null;
    }

    /**
     * The cache of inflated views that recycled views (all apps pages) share. Contexts without
     * one of their own hand out a new, unshared cache.
     */
    /** The onboarding flags and counts, kept in the launcher's preferences. */
    default com.android.launcher3.util.OnboardingPrefs getOnboardingPrefs() {
        // A new wrapper is built on every call over the launcher preferences of the application
        // context, so every context reads the same stored values.
        return new com.android.launcher3.util.OnboardingPrefs(
                com.android.common.util.LauncherSharedPrefs.getLauncherPrefs(
                        com.android.common.LauncherApplication.getAppContext()));
    }

    /**
     * Each call returns a separate instance, so a caller that reuses views must keep the returned
     * cache.
     */
    default com.oplus.basecommon.util.ViewCache getViewCache() {
        return new com.oplus.basecommon.util.ViewCache();
    }

    /** The long click listener of the all apps icons in this context, or null. */
    default android.view.View.OnLongClickListener getAllAppsItemLongClickListener() {
        return null;
    }

    /** The click listener of the item icons in this context, or null. */
    default android.view.View.OnClickListener getItemOnClickListener() {
        return null;
    }

    /** The badge data provider of this context, or null when it has none. */
    /** The provider of the data popups show (shortcuts, dots, widgets); null when none. */
    default com.android.launcher3.popup.PopupDataProvider getPopupDataProvider() {
        return null;
    }

    default com.android.launcher.badge.BadgeDataProviderCompat getPopupDataProviderInjector() {
        return null;
    }

    /** Finishes an action mode that should end on the next touch. */
    default boolean finishAutoCancelActionMode() {
        // BaseDragLayer calls this on every ACTION_DOWN; the default does nothing and returns
        // false.
        return false;
    }

    /** Returns the ActivityContext associated with the given Context, or throws. */
    @SuppressWarnings("unchecked")
    static <T extends Context & ActivityContext> T lookupContext(Context context) {
        T activityContext = lookupContextNoThrow(context);
        if (activityContext == null) {
            // Thrown when no context in the wrapper chain implements ActivityContext.
            throw new IllegalArgumentException("Cannot find ActivityContext in parent tree");
        }
        return activityContext;
    }

    /** Returns the ActivityContext associated with the given Context, or null. */
    @SuppressWarnings("unchecked")
    static <T extends Context & ActivityContext> T lookupContextNoThrow(Context context) {
        if (context instanceof ActivityContext) {
            // The cast is unchecked, so the caller's T is not verified here and a mismatch only
            // fails where the caller uses it.
            return (T) context;
        } else if (context instanceof ContextWrapper) {
            // Unwraps one level per call: a wrapper around a context that implements this
            // interface resolves on the second call.
            return lookupContextNoThrow(((ContextWrapper) context).getBaseContext());
        } else {
            return null;
        }
    }
}
