/*
 * Tablet variant of the launcher extension. While the all-apps view is in select state outside
 * multi-window, the closes at binding, at state change and at state saving use fixed exception
 * masks; otherwise the parent's behavior applies. It sets a flag in the bundle before an idp
 * change and checks it when saving, so views close there only after such a change. It returns true
 * from skipOnKeyShortcut and adds no shortcut group.
 */
package com.android.launcher3

import android.content.Context
import android.os.Bundle
import android.view.KeyboardShortcutGroup
import android.view.KeyboardShortcutInfo
import com.android.launcher3.views.ActivityContext

class LauncherExtTabletImpl : LauncherExtOplusImpl() {
    override fun closeOpenViewsInStartBinding(
        activity: ActivityContext,
        isAllAppsViewInSelectState: Boolean,
        isInMultiWindowMode: Boolean
    ) {
        // This animated close keeps views in mask 8233588; in multi-window or outside select
        // state, the parent's mask 103964043 applies instead.
        if (isAllAppsViewInSelectState && !isInMultiWindowMode) {
            AbstractFloatingView.closeAllOpenViewsExcept(
                activity,
                true /* animate */,
                8233588
            )
        } else {
            super.closeOpenViewsInStartBinding(activity, isAllAppsViewInSelectState, isInMultiWindowMode)
        }
    }

    override fun closeAllOpenViewsOnStateSetStart(
        activity: ActivityContext,
        state: LauncherState,
        isAllAppsViewInSelectState: Boolean,
        isInMultiWindowMode: Boolean
    ) {
        // Uses the same mask and flag-1 animation rule as the fold-screen variant, and falls back
        // to the parent otherwise.
        if (isAllAppsViewInSelectState && !isInMultiWindowMode) {
            AbstractFloatingView.closeAllOpenViewsExcept(
                activity,
                !state.hasFlag(1),
                // view types that stay open
                3145728
            )
        } else {
            super.closeAllOpenViewsOnStateSetStart(
                activity,
                state,
                isAllAppsViewInSelectState,
                isInMultiWindowMode
            )
        }
    }

    override fun closeOpenViewsInonSaveInstanceState(
        activity: ActivityContext,
        isAllAppsViewInSelectState: Boolean,
        isInMultiWindowMode: Boolean,
        outState: Bundle
    ) {
        val allAppsOpenFromConfiguration = outState.getBoolean(
                "launcher.all_apps.from_configurationchange",
                false)
        // A missing flag defaults to false, so a save that follows no idp change falls back to the
        // parent.
        if (isAllAppsViewInSelectState && !isInMultiWindowMode && allAppsOpenFromConfiguration) {
            AbstractFloatingView.closeAllOpenViewsExcept(
                activity,
                false /* animate */,
                8233588
            )
            // Removes the flag so it affects only this one save.
            outState.remove("launcher.all_apps.from_configurationchange")
        } else {
            super.closeOpenViewsInonSaveInstanceState(activity, isAllAppsViewInSelectState, isInMultiWindowMode, outState)
        }
    }

    /**
     * if configuration will change, tablet must to set the config flag to close all apps.
     */
    override fun onIdpChangeBeforeOnSaveInstance(bundle: Bundle) {
        bundle.putBoolean("launcher.all_apps.from_configurationchange", true)
    }

    override fun skipOnKeyShortcut(): Boolean {
        return true
    }

    override fun addKeyboardShortcut(
        list: MutableList<KeyboardShortcutGroup?>,
        context: Context,
        shortcutInfos: java.util.ArrayList<KeyboardShortcutInfo?>
    ) {
        // tablet doesn't add a keyboard shortcut group in launcher
    }


}
