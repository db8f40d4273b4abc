/*
 * Gives launcher observers optional hooks for activity starts, state saving, configuration and
 * device-profile changes, home and back keys, binding completion and window focus. Each hook has
 * an empty default body, so an implementer overrides only what it needs. Extending
 * DefaultLifecycleObserver lets it be added to a Lifecycle as well.
 */
package com.android.launcher;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.model.data.ItemInfo;

public interface ILauncherLifecycleObserver extends androidx.lifecycle.DefaultLifecycleObserver {

    default void onPostStartActivitySafely(boolean success, View container, Intent intent, ItemInfo itemInfo) {
    }

    default void onSaveInstanceState(Launcher launcher, Bundle outState) {
    }

    default void onPostConfigurationChanged(Launcher launcher, Configuration newConfig) {

    }

    default void onHomeKeyPressed(Launcher launcher) {

    }

    default void onHomeKeyLongPressed(Launcher launcher) {
    }

    /**
     * The default returns false, so an observer that does not override this hook answers false for
     * every back press.
     */
    default boolean onBackPressed(Launcher launcher) {
        return false;
    }

    default void onDispatchDeviceProfileChanged(Launcher launcher, DeviceProfile deviceProfile) {

    }

    default void onHotSeatFinishBinding() {
    }

    default void onLauncherItemsFinishBinding() {
    }

    default void onWindowFocusChanged(androidx.lifecycle.LifecycleOwner owner, boolean hasFocus) {
    }

}
