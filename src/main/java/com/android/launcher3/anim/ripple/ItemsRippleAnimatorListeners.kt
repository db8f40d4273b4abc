/*
 * Sets up and undoes view drawing options around a ripple animation, chosen by the scene it plays
 * in. On start, desktop and folder scenes turn off clipping on each container down to the cells'
 * shortcut-and-widget layers, so animated items can draw past their parents' bounds. They also
 * turn off overlapping rendering there, and the desktop disables its children's hardware layers.
 * On end, overlapping rendering is turned back on and the desktop refreshes its layer state.
 * All-apps and invalid scenes change nothing, and the start and end paths open and close the same
 * async trace section.
 */
package com.android.launcher3.anim.ripple

import android.view.ViewGroup
import com.android.launcher3.CellLayout
import com.android.launcher3.Launcher
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.folder.Folder
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.TracePrintUtil

private const val TAG = "ItemsRippleAnimatorListeners"

internal fun handleRippleStartClippingSetting(launcher: Launcher, animatorScene: ItemsRippleAnimatorScene) {
    LogUtils.d(TAG, "ItemsRippleAnimator start")

    // start Async trace
    TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.ITEM_RIPPLE_ANIM)

    when (animatorScene) {
        is ItemsRippleAnimatorScene.InDesktop -> {
            disableClipInDesktop(launcher)
        }
        is ItemsRippleAnimatorScene.InFolder -> {
            disableClipInFolder(launcher)
        }
        is ItemsRippleAnimatorScene.InAllApps -> {
            // do nothing, since we don't change clipping in AllApps
        }
        is ItemsRippleAnimatorScene.Invalid -> {
            // do nothing for invalid case
        }
    }
}

internal fun handleRippleEndClippingSetting(launcher: Launcher, animatorScene: ItemsRippleAnimatorScene) {
    LogUtils.d(TAG, "ItemsRippleAnimator end")

    // end Async trace
    TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.ITEM_RIPPLE_ANIM)

    when (animatorScene) {
        is ItemsRippleAnimatorScene.InDesktop -> {
            resetClipInDesktop(launcher)
        }
        is ItemsRippleAnimatorScene.InFolder -> {
            resetClipInFolder(launcher)
        }
        is ItemsRippleAnimatorScene.InAllApps -> {
            // do nothing, since we don't change clipping in AllApps
        }
        is ItemsRippleAnimatorScene.Invalid -> {
            // do nothing for invalid case
        }
    }
}

private fun disableClipInFolder(launcher: Launcher) {
    // Nothing is changed when no folder is open or it has no content.
    val folder = Folder.getOpen(launcher) ?: return
    val folderContent = folder.content ?: return

    disableClipping(folderContent)

    for (i in 0 until folderContent.childCount) {
        (folderContent.getChildAt(i) as? CellLayout)?.let {
            disableClipping(it)
            disableClipping(it.shortcutsAndWidgets)
        }
    }

    // Without overlapping rendering, alpha on a view is drawn directly instead of through an
    // offscreen buffer; children that are not CellLayouts are skipped by the as? cast.
    for (i in 0 until folderContent.childCount) {
        (folderContent.getChildAt(i) as? CellLayout)?.shortcutsAndWidgets?.forceHasOverlappingRendering(
            false
        )
    }
}

private fun disableClipInDesktop(launcher: Launcher) {
    // disable hotseat
    launcher.hotseat?.let {
        disableClipping(it)
    }

    // disable workspace
    launcher.workspace?.let {
        disableClipping(it)

        for (i in 0 until it.childCount) {
            (it.getChildAt(i) as? CellLayout)?.let { cellLayout ->
                disableClipping(cellLayout)
                disableClipping(cellLayout.shortcutsAndWidgets)
            }
        }

        for (i in 0 until it.childCount) {
            (it.getChildAt(i) as? CellLayout)?.shortcutsAndWidgets?.forceHasOverlappingRendering(
                false
            )
        }
        (it as OplusWorkspace).disableChildrenHwLayers()
    }
}

private fun disableClipping(viewGroup: ViewGroup) {
    viewGroup.clipChildren = false
    viewGroup.clipToPadding = false
    // Null clears any explicit clip rectangle, and outline clipping is switched off too, so no
    // clip source is left on the group.
    viewGroup.clipBounds = null
    viewGroup.clipToOutline = false
}

private fun resetClipInFolder(launcher: Launcher) {
    val folder = Folder.getOpen(launcher) ?: return
    val folderContent = folder.content ?: return

    for (i in 0 until folderContent.childCount) {
        (folderContent.getChildAt(i) as? CellLayout)?.shortcutsAndWidgets?.forceHasOverlappingRendering(
            true
        )
    }
}

/**
 * Only overlapping rendering and layer state are restored here; the hotseat has no reset step.
 */
private fun resetClipInDesktop(launcher: Launcher) {
    // end desktop
    launcher.workspace?.let {
        for (i in 0 until it.childCount) {
            (it.getChildAt(i) as? CellLayout)?.shortcutsAndWidgets?.forceHasOverlappingRendering(
                true
            )
        }
        (it as OplusWorkspace).updateChildrenLayersEnabled()
    }
}
