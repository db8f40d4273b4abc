/*
 * Launcher extension points, implemented per device type and registered by LauncherExtRegistry.
 * They cover closing floating views at a state change, at binding start and at state saving,
 * adding keyboard shortcut groups, deciding whether key shortcuts are skipped, and marking a
 * bundle before an idp change so the save step can check that mark.
 */
package com.android.launcher3

import android.content.Context
import android.os.Bundle
import android.view.KeyboardShortcutGroup
import android.view.KeyboardShortcutInfo
import com.android.launcher3.views.ActivityContext

interface ILauncherExt {
    fun closeAllOpenViewsOnStateSetStart(
        activity: ActivityContext,
        state: LauncherState,
        isAllAppsViewInSelectState: Boolean,
        isInMultiWindowMode: Boolean
    )

    fun closeOpenViewsInStartBinding(activity: ActivityContext, isAllAppsViewInSelectState: Boolean, isInMultiWindowMode: Boolean)
    fun addKeyboardShortcut(list: MutableList<KeyboardShortcutGroup?>, context: Context, shortcutInfos: java.util.ArrayList<KeyboardShortcutInfo?>)
    fun skipOnKeyShortcut(): Boolean
    fun closeOpenViewsInonSaveInstanceState(activity: ActivityContext, isAllAppsViewInSelectState: Boolean, isInMultiWindowMode: Boolean, outState: Bundle)
    fun onIdpChangeBeforeOnSaveInstance(bundle: Bundle)

}
