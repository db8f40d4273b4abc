/*
 * Hides and restores a clicked grid recycler view around an icon animation, and keeps the focus
 * frame and dot of its attached shortcut container in step. showIcon runs resetIcon first, so the
 * base reset happens before the dot scale animates from 0 to 1. The focus frame animation runs
 * with true on hide and with false on show, and only while the container has focus.
 */
package com.android.launcher3.anim.iconview

import android.view.View
import com.android.launcher3.Launcher
import com.android.launcher3.viewcontainer.GridRecyclerView

class GridRecyclerIconView : BaseIconView() {

    override fun hideIcon(isOpening: Boolean, launcher: Launcher) {
        lastClickedView?.visibility = View.INVISIBLE
        // The == true check treats three cases as false: a view that is not a GridRecyclerView, a
        // missing container, or a container without focus.
        if ((lastClickedView as? GridRecyclerView)?.attachedShortcutContainer?.hasFocus() == true) {
            (lastClickedView as? GridRecyclerView)?.attachedShortcutContainer?.getFocusFrameAnimManager()?.startFocusFrameAnim(true)
        }
    }

    override fun resetIcon(launcher: Launcher) {
        super.resetIcon(launcher)
        (lastClickedView as? GridRecyclerView)?.attachedShortcutContainer?.animateDotScale(
            0.0f,
            1.0f
        )
    }

    override fun showIcon(isOpening: Boolean, launcher: Launcher, isNeedSkipTitleAlpha: Boolean) {
        resetIcon(launcher)
        if ((lastClickedView as? GridRecyclerView)?.attachedShortcutContainer?.hasFocus() == true) {
            (lastClickedView as? GridRecyclerView)?.attachedShortcutContainer?.getFocusFrameAnimManager()?.startFocusFrameAnim(
                false
            )
        }
    }
}
