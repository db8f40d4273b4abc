/*
 * Default launcher extension, registered for devices that are neither fold screens nor tablets and
 * subclassed by both of those variants. It ignores the all-apps select and multi-window arguments,
 * closing floating views by launcher state or by a fixed type mask. It also adds the home screen
 * keyboard shortcut group and leaves the bundle untouched before an idp change. It keeps no state,
 * so createExtWith hands back this same instance.
 */
package com.android.launcher3

import android.content.Context
import android.os.Bundle
import android.view.KeyboardShortcutGroup
import android.view.KeyboardShortcutInfo
import com.android.launcher3.views.ActivityContext
import com.oplus.ext.core.IExtCreator

open class LauncherExtOplusImpl : ILauncherExt, IExtCreator<ILauncherExt> {
    override fun closeAllOpenViewsOnStateSetStart(
        activity: ActivityContext,
        state: LauncherState,
        isAllAppsViewInSelectState: Boolean,
        isInMultiWindowMode: Boolean
    ) {
        // In all-apps, views in mask 256 stay open; in any other state every floating view closes,
        // animated only when the state lacks flag 1.
        if (state == LauncherState.ALL_APPS) {
            AbstractFloatingView.closeAllOpenViewsExcept(
                activity, !state.hasFlag(1),
                256
            )
        } else {
            AbstractFloatingView.closeAllOpenViews(
                activity,
                !state.hasFlag(1)
            )
        }
    }

    override fun closeOpenViewsInStartBinding(
        activity: ActivityContext,
        isAllAppsViewInSelectState: Boolean,
        isInMultiWindowMode: Boolean
    ) {
        // Close any open floating views.
        AbstractFloatingView.closeOpenViews(activity, true, 103964043)
    }

    override fun addKeyboardShortcut(
        list: MutableList<KeyboardShortcutGroup?>,
        context: Context,
        shortcutInfos: java.util.ArrayList<KeyboardShortcutInfo?>
    ) {
        list.add(
            KeyboardShortcutGroup(
                context.getString(R.string.home_screen), shortcutInfos
            )
        )
    }

    /**
     * Returns false here; the tablet variant overrides this to return true.
     */
    override fun skipOnKeyShortcut(): Boolean {
        return false
    }

    override fun closeOpenViewsInonSaveInstanceState(
        activity: ActivityContext,
        isAllAppsViewInSelectState: Boolean,
        isInMultiWindowMode: Boolean,
        outState: Bundle
    ) {
        AbstractFloatingView.closeOpenViews(
            activity,
            false /* animate */,
            103964043
        )
    }

    override fun onIdpChangeBeforeOnSaveInstance(bundle: Bundle) {
    }

    override fun createExtWith(base: Any?): ILauncherExt {
        return this
    }
}
