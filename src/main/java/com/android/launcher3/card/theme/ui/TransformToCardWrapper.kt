/*
 * Replaces an existing area widget with a newly inflated card view during a theme transform. The
 * card is inflated first. If the origin sits in a stack, the stack's info swaps the origin for the
 * card. Otherwise the method waits, prepares the bind and adds the card to the workspace screen.
 * On success it hands onFinished to the replace animation; on most failures it reports
 * CardCreatedFail itself. The transforming_state tag is set before insertion and cleared in the
 * finally block.
 */
package com.android.launcher3.card.theme.ui

import android.view.View
import android.view.ViewGroup
import com.android.common.util.NullClientLogHelper
import com.android.launcher.Launcher
import com.android.launcher3.R
import com.android.launcher3.card.CardCreator
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.theme.data.ResultCode
import com.android.launcher3.card.theme.data.TargetDescription
import com.android.launcher3.card.theme.util.ThemeCardUtils
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.IBaseChildView
import com.android.launcher3.stack.view.StackGroupView
import com.oplus.basecommon.log.LogUtils
import kotlinx.coroutines.delay

class TransformToCardWrapper : AreaWidgetTransformBaseWrapper() {
    companion object {
        private const val TAG = "TransformToCardWrapper"
    }

    override suspend fun invokeTransformAction(
        originView: IAreaWidget,
        targetInfo: ItemInfo,
        needAnim: Boolean,
        targetDescription: TargetDescription,
        onFinished: (suspend (ResultCode) -> Unit)?
    ) {
        // Wrong types end the transform silently, and onFinished is never invoked.
        if (originView !is View || targetInfo !is LauncherCardInfo) {
            return
        }
        val originViewView = originView as View

        val context = originViewView.context
        val launcher = Launcher.getLauncherOrNull(context) ?: return

        // The origin's ItemInfo is read from the view tag; a missing or non-ItemInfo tag also
        // returns without a callback.
        val originInfo = originViewView.tag as? ItemInfo ?: return
        // Runs before inflation and insertion, so whatever it aligns on targetInfo is already set
        // when the card is placed.
        ThemeCardUtils.keepPositionConsistentBetween(originInfo, targetInfo)
        targetInfo as LauncherCardInfo

        val workspace = launcher.workspace
        // The workspace's first child only serves as the inflation parent; the card is actually
        // placed by stack replacement or addInScreen below.
        val parent = workspace.getChildAt(0) as ViewGroup
        val targetView =
            CardCreator.inflateCardViewWithInfo(targetInfo, parent) ?: run {
                LogUtils.d(TAG, "invokeTransformAction: CardCreatedFail1")
                onFinished?.invoke(
                    ResultCode.CardCreatedFail(
                        "TransformToCardWrapper, create failed",
                        targetDescription.forThemeInfo,
                        targetInfo.createCardName(),
                        (originInfo as? LauncherCardInfo)?.createCardName() ?: ""
                    )
                )
                // The target item is removed from the database so that a card that could not be
                // created leaves no entry behind.
                launcher.modelWriter.deleteItemFromDatabase(
                    targetInfo,
                    "TransformToCardWrapper, create failed"
                )
                return
            }
        // The card stays invisible while it is being placed; nothing in this method makes it
        // visible again.
        targetView.visibility = View.INVISIBLE
        val originParent = getIAreaWidgetParentCellLayout(originView)
        val originInStack = StackUtils.Views.isStackItem(originView)
        val stackGroupView = (originView as? IBaseChildView)?.getContainerView(false) as? StackGroupView

        // The card needs either a parent cell layout or stack membership to be placed; with
        // neither there is nowhere to put it, so the same cleanup as above runs.
        if (originParent == null && !originInStack) {
            LogUtils.d(TAG, "invokeTransformAction: CardCreatedFail2")
            onFinished?.invoke(
                ResultCode.CardCreatedFail(
                    "TransformToCardWrapper, create failed",
                    targetDescription.forThemeInfo,
                    targetInfo.createCardName(),
                    (originInfo as? LauncherCardInfo)?.createCardName() ?: ""
                )
            )
            launcher.modelWriter.deleteItemFromDatabase(
                targetInfo,
                "TransformToCardWrapper, create failed"
            )
            return
        }
        try {
            val addSuccess: Boolean
            if (originInStack) {
                // A null stack info yields addSuccess = false and falls through to the failure
                // branch, which resets and reports.
                val stackInfo = stackGroupView?.mInfo
                if (stackInfo != null) {
                    targetView.setTag(R.id.transforming_state, true)
                    stackInfo.replaceItem(originInfo, targetView, false, true)
                    addSuccess = true
                } else {
                    addSuccess = false
                }
            } else {
                try {
                    // Waits 650 ms before preparing the bind of a cell-layout item.
                    delay(650)
                    prepareForBind(originViewView, originParent, launcher, targetInfo)
                } catch (e: Exception) {
                    LogUtils.w(TAG, "prepareForBind exception:$e")
                    resetAfterBindFailed(originViewView, originParent, launcher, targetInfo)
                    return
                }
                targetView.setTag(R.id.transforming_state, true)
                addSuccess = launcher.workspace.addInScreen(targetView, targetInfo)
            }
            LogUtils.d(TAG, "complete addInScreen targetView:${targetView}, targetInfo:${targetInfo}, success:$addSuccess")
            // On success this method does not call onFinished itself; it passes the callback to
            // startReplaceAnim.
            if (addSuccess) {
                startReplaceAnim(
                    true,
                    targetView,
                    originViewView,
                    launcher,
                    originInfo,
                    targetDescription,
                    onFinished
                )
                // 等待替换动画执行一段时间后再清除转换状态
                delay(700)
            } else {
                resetAfterBindFailed(originViewView, originParent, launcher, targetInfo)
                LogUtils.d(TAG, "invokeTransformAction: CardCreatedFail3")
                onFinished?.invoke(
                    ResultCode.CardCreatedFail(
                        "TransformToCardWrapper, replace failed, addInScreen:$addSuccess",
                        targetDescription.forThemeInfo,
                        (targetInfo as LauncherCardInfo).createCardName(),
                        (originInfo as? LauncherCardInfo)?.createCardName() ?: ""
                    )
                )
            }
        } finally {
            NullClientLogHelper.logFinally("invokeTransformAction finally: ", targetInfo, TAG)
            // Finally runs on every exit from the try, including the early return after a failed
            // bind and coroutine cancellation during either delay, so the tag always ends up
            // false.
            targetView.setTag(R.id.transforming_state, false)
        }
    }
}
