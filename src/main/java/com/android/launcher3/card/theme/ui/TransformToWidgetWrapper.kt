/*
 * Turns an area widget view into the app widget described by a LauncherAppWidgetInfo. The target
 * widget is inflated hidden and then placed in one of two ways. For a stack item it is swapped
 * into the stack that holds the origin view; otherwise the cell layout is prepared and the widget
 * is added to the workspace. On success it hands off to startReplaceAnim. Every failure after the
 * launcher and origin info are found reports WidgetCreatedFail through onFinished, and the finally
 * block clears the widget's transforming_state tag.
 */
package com.android.launcher3.card.theme.ui

import android.view.View
import com.android.common.util.NullClientLogHelper
import com.android.launcher.Launcher
import com.android.launcher3.R
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.card.theme.data.ResultCode
import com.android.launcher3.card.theme.data.TargetDescription
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.IBaseChildView
import com.android.launcher3.stack.view.StackGroupView
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.oplus.basecommon.log.LogUtils
import kotlinx.coroutines.delay

class TransformToWidgetWrapper : AreaWidgetTransformBaseWrapper() {
    override suspend fun invokeTransformAction(
        originView: IAreaWidget,
        targetInfo: ItemInfo,
        needAnim: Boolean,
        targetDescription: TargetDescription,
        onFinished: (suspend (ResultCode) -> Unit)?
    ) {
        // A wrong view or info type, no launcher, or an untagged origin returns without calling
        // onFinished.
        if (originView !is View || targetInfo !is LauncherAppWidgetInfo) return

        val launcher = Launcher.getLauncherOrNull(originView.context) ?: return

        val originInfo = originView.tag as? ItemInfo ?: return

        val widget =
            launcher.inflateAppWidget(targetInfo) as? CustomLauncherAppWidgetHostView
        // Reports first, then removes targetInfo from the database, since no view was created for
        // it.
        if (widget == null) {
            onFinished?.let {
                it(ResultCode.WidgetCreatedFail("TransformToWidgetWrapper, create failed"))
            }
            launcher.modelWriter.deleteItemFromDatabase(
                targetInfo,
                "TransformToWidgetWrapper, create failed"
            )
            return
        }

        // Nothing in this method makes the widget visible again.
        widget.visibility = View.INVISIBLE
        val cellLayout = getIAreaWidgetParentCellLayout(originView)
        val isStackItem = StackUtils.Views.isStackItem(originView)
        val stackGroupView = (originView as? IBaseChildView)
            ?.getContainerView(false) as? StackGroupView
        // A stack item is placed through its stack group and needs no cell layout; any other item
        // without one cannot be placed.
        if (cellLayout == null && !isStackItem) {
            onFinished?.let {
                it(ResultCode.WidgetCreatedFail("TransformToWidgetWrapper, can not find cell layout"))
            }
            launcher.modelWriter.deleteItemFromDatabase(targetInfo, "TransformToWidgetWrapper, can not find cell layout")
            return
        }

        var addInScreen = false
        try {
            if (isStackItem) {
                // If the stack group or its mInfo is null, addInScreen stays false and the
                // reset-and-fail path below runs.
                stackGroupView?.mInfo?.let {
                    widget.setTag(R.id.transforming_state, true)
                    it.replaceItem(originInfo, widget, false, true)
                    addInScreen = true
                }
            } else {
                try {
                    // A delay or prepareForBind failure returns here after a reset, before
                    // transforming_state is set true on this branch.
                    delay(650)
                    prepareForBind(originView, cellLayout, launcher, targetInfo)
                } catch (e: Exception) {
                    LogUtils.w(TAG, "prepareForBind exception:$e")
                    resetAfterBindFailed(originView, cellLayout, launcher, targetInfo)
                    onFinished?.let {
                        it(ResultCode.WidgetCreatedFail("TransformToWidgetWrapper, prepareForBind exception: $e"))
                    }
                    return
                }
                widget.setTag(R.id.transforming_state, true)
                // The workspace result alone decides whether the replace animation runs or the
                // bind is rolled back.
                addInScreen = launcher.workspace.addInScreen(widget, targetInfo)
            }

            LogUtils.d(
                TAG,
                "complete addInScreen -- targetInfo:" + targetInfo + ", originInfo: "
                        + originInfo + ", success:" + addInScreen
            )

            if (addInScreen) {
                startReplaceAnim(
                    needAnim,
                    widget,
                    originView,
                    launcher,
                    originInfo,
                    targetDescription,
                    onFinished
                )
                // Holds the coroutine 700 ms after starting the animation, so the finally block
                // clears transforming_state only after that pause.
                delay(700)
                return
            }

            resetAfterBindFailed(originView, cellLayout, launcher, targetInfo)
            onFinished?.let {
                it(ResultCode.WidgetCreatedFail("TransformToWidgetWrapper, replace failed, addInScreen: $addInScreen"))
            }
            return
        } finally {
            NullClientLogHelper.logFinally("invokeTransformAction finally: ", targetInfo, TAG)
            widget.setTag(R.id.transforming_state, false)
        }
    }

    companion object {
        private const val TAG = "TransformToWidgetWrapper"
    }
}
