/*
 * Fold-screen variant of the launcher extension. While the all-apps view is in select state
 * outside multi-window, it closes floating views with fixed exception masks; in every other case
 * it defers to the parent. onIdpChangeBeforeOnSaveInstance sets a flag in a bundle, and the save
 * step closes views only when outState carries that flag, then clears it.
 */
package com.android.launcher3

import android.os.Bundle
import com.android.launcher3.views.ActivityContext

class LauncherExtFoldScreenImpl: LauncherExtOplusImpl() {
    override fun closeAllOpenViewsOnStateSetStart(
        activity: ActivityContext,
        state: LauncherState,
        isAllAppsViewInSelectState : Boolean,
        isInMultiWindowMode: Boolean
    ) {
        // Views in mask 3145728 stay open, and the close animates only when the state lacks flag
        // 1.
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

    override fun closeOpenViewsInStartBinding(
        activity: ActivityContext,
        isAllAppsViewInSelectState: Boolean,
        isInMultiWindowMode: Boolean
    ) {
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

    override fun closeOpenViewsInonSaveInstanceState(
        activity: ActivityContext,
        isAllAppsViewInSelectState: Boolean,
        isInMultiWindowMode: Boolean,
        outState: Bundle
    ) {
        val allAppsOpenFromConfiguration = outState.getBoolean(
            "launcher.all_apps.from_configurationchange",
            false)
        // All three conditions must hold; if the flag is absent it reads as false and the parent
        // closes views with its own mask.
        if (isAllAppsViewInSelectState && !isInMultiWindowMode && allAppsOpenFromConfiguration) {
            AbstractFloatingView.closeAllOpenViewsExcept(
                activity,
                false /* animate */,
                8233588
            )
            // Clearing the flag stops a later save from closing views again unless a new idp
            // change sets it.
            outState.remove("launcher.all_apps.from_configurationchange")
        } else {
            super.closeOpenViewsInonSaveInstanceState(activity, isAllAppsViewInSelectState, isInMultiWindowMode, outState)
        }
    }

    override fun onIdpChangeBeforeOnSaveInstance(bundle: Bundle) {
        bundle.putBoolean("launcher.all_apps.from_configurationchange", true)
    }
}
