/*
 * Supplies the shared steps for replacing one area widget with another, while subclasses implement
 * invokeTransformAction. The helpers pair up around a bind done by a subclass: find the old view's
 * cell layout, free its cells, then bind the new view. On failure the cells are restored and the
 * new item is dropped; on success the view cross-fades to the new one and the old item is deleted.
 */
package com.android.launcher3.card.theme.ui

import android.view.View
import android.view.ViewGroup
import com.android.launcher.Launcher
import com.android.launcher3.CellLayout
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.theme.data.ResultCode
import com.android.launcher3.card.theme.data.TargetDescription
import com.android.launcher3.model.data.ItemInfo

/**
 * Turns an area widget (card or app widget) into another kind of area widget: the new view is
 * bound at the place of the old one, then the old one fades out while the new one fades in.
 */
abstract class AreaWidgetTransformBaseWrapper {

    abstract suspend fun invokeTransformAction(
        originView: IAreaWidget,
        targetInfo: ItemInfo,
        needAnim: Boolean,
        targetDescription: TargetDescription,
        onFinished: (suspend (ResultCode) -> Unit)?
    )

    /** The cell layout holding the view, or null (a stack item has none). */
    protected fun getIAreaWidgetParentCellLayout(originView: IAreaWidget): CellLayout? =
        ((originView as? View)?.parent as? ShortcutAndWidgetContainer)?.parent as? CellLayout

    /** Frees the cells of the old view so the new one can be added at the same place. */
    protected fun prepareForBind(originView: View, originParent: CellLayout?, launcher: Launcher, targetInfo: ItemInfo) {
        // A null parent skips this step, and likewise skips the matching re-occupy in
        // resetAfterBindFailed.
        originParent?.markCellsAsUnoccupiedForView(originView)
    }

    /** The bind failed: the old view takes its cells back and the new item is dropped. */
    protected fun resetAfterBindFailed(originView: View, originParent: CellLayout?, launcher: Launcher, targetInfo: ItemInfo) {
        // Re-occupying the same cells returns the grid to its state before prepareForBind, so the
        // old view stays where it was.
        originParent?.markCellsAsOccupiedForView(originView)
        launcher.modelWriter.deleteItemFromDatabase(targetInfo, "AreaWidgetTransform, bind failed")
    }

    /**
     * Replaces the old view by the new one (cross-fade when animated), removes the old item and
     * reports success.
     */
    protected suspend fun startReplaceAnim(
        needAnim: Boolean,
        targetView: View,
        originView: View,
        launcher: Launcher,
        originInfo: ItemInfo,
        targetDescription: TargetDescription,
        onFinished: (suspend (ResultCode) -> Unit)?
    ) {
        // Removing through the current parent lets this run either as a fade end action or at
        // once; a view already detached is left alone.
        val removeOrigin = Runnable {
            (originView.parent as? ViewGroup)?.removeView(originView)
        }
        targetView.visibility = View.VISIBLE
        if (needAnim) {
            // Starting the new view at alpha 0 makes both fades run in step for 300 ms, and the
            // old view is removed only when its fade ends.
            targetView.alpha = 0f
            targetView.animate().alpha(1f).setDuration(REPLACE_DURATION).start()
            originView.animate().alpha(0f).setDuration(REPLACE_DURATION).withEndAction(removeOrigin).start()
        } else {
            removeOrigin.run()
        }
        // The old item is deleted and the result is reported right away, without waiting for the
        // fade to finish.
        launcher.modelWriter.deleteItemFromDatabase(originInfo, "AreaWidgetTransform, replaced")
        // A tag that is not an ItemInfo gives id -1 and an empty component, and the names are
        // empty unless the items are LauncherCardInfo.
        val targetInfo = targetView.tag as? ItemInfo
        onFinished?.invoke(
            ResultCode.SUCCESS(
                originInfo.id,
                targetInfo?.id ?: -1,
                targetInfo?.id ?: -1,
                targetInfo?.targetComponent?.flattenToString() ?: "",
                "replaced",
                targetDescription.forThemeInfo,
                (targetInfo as? LauncherCardInfo)?.createCardName() ?: "",
                (originInfo as? LauncherCardInfo)?.createCardName() ?: ""
            )
        )
    }

    private companion object {
        /**
         * Duration in milliseconds of each of the two fades.
         */
        const val REPLACE_DURATION = 300L
    }
}
