/*
 * Drives the preview background and the accept, rest and drop animations used when a dragged item
 * is held over a cell, and then dropped onto it, to form a stack. A small state field moves from
 * idle (-1) to accept, then optionally to accept-reset or to drop. animateToAccept and
 * animateToRest build paired drag-over and destination view animators through
 * StackCreateAnimHelper and play them as one set, while getStackCreateDropAnimator assembles the
 * drop sequence for the caller to start. clearDrawingDelegate ends a cycle: it restores view
 * properties, returns the state to idle and, when a one-item stack was created in advance,
 * replaces it with that item. A companion flag shared by all instances reports whether any
 * stack-create animation is running, and each preview-background hook is gated on one feature
 * switch.
 */
package com.android.launcher3.stack.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.os.Debug
import android.view.View
import android.view.ViewGroup
import androidx.core.animation.addListener
import com.android.launcher.Launcher
import com.android.launcher3.CellLayout
import com.android.launcher3.PendingAddItemInfo
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.dragndrop.DragSurfaceAnimHelper
import com.android.launcher3.dragndrop.DragViewAnimHelper
import com.android.launcher3.folder.OplusPreviewBackground
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.mode.StackInfo
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.utils.StackViewHelper
import com.android.launcher3.stack.view.edit.StackEditAnimationSet
import com.android.launcher3.stack.view.edit.StackEditAnimationWrapper
import com.android.launcher3.views.ActivityContext
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.basecommon.log.config.LogUtilsConfig.Companion.DEBUG_STACK
import com.oplus.quickstep.utils.TracePrintUtil
import kotlin.jvm.JvmStatic

/**
 * Extends the folder preview background. setup must run before any animation method, because it
 * stores the activity context and creates the animation helper those methods reach through safe
 * calls; before setup they quietly skip that work.
 */
class StackGroupBackground : OplusPreviewBackground() {

    /**
     * Set in setup and only used after a cast to Launcher, so for any other activity context the
     * launcher-dependent steps receive null.
     */
    private var mActivityContext: ActivityContext? = null
    /**
     * Span of the item being created, read by isGroupBig, where a span above one on either axis
     * counts as big; null makes that test false.
     */
    private var mCreateSpanXY: IntArray? = null
    /**
     * True when the stack already exists as a single-item group before the drop. The drop start
     * listener clears it, and replaceStackWithFinalItem both reads and resets it.
     */
    private var mIsCreateStackInAdvance = false
    /**
     * Set built by getStackCreateDropAnimator; it nulls itself on end or cancel, and
     * isStackCreateDropAnimRunning reads it.
     */
    private var mStackCreateDropAnimSet: AnimatorSet? = null
    /**
     * Combined accept or rest set started by playStackCreateAcceptAnimator; nulled when it ends
     * and by clearStackCreateAcceptAnimator.
     */
    @JvmField var mStackCreateAcceptAnimSet: StackEditAnimationSet? = null
    /**
     * Destination-view animation played on its own when the destination view binds after
     * animateToAccept has run; the drop start listener cancels it if it is still running.
     */
    @JvmField var mSingleDestViewAcceptAnim: StackEditAnimationSet? = null

    /**
     * -1 means idle, otherwise one of STATE_ACCEPT, STATE_ACCEPT_RESET or STATE_DROP; it returns
     * to -1 only through setStackCreating(false).
     */
    @JvmField var mState = -1
    /**
     * Created in setup with this background as owner; builds and resets the drag-over and
     * destination view animations.
     */
    @JvmField var mStackCreateAnimHelper: StackCreateAnimHelper? = null

    /** Exposes the protected invalidate delegate to top-level helpers in this package. */
    fun accessMInvalidateDelegate(): android.view.View? = mInvalidateDelegate

    /**
     *  判断堆叠StackCreate是否在运行中
     */
    fun isStackCreateAnimRunning(onlyAcceptAndDrop: Boolean = false): Boolean {
        // Whether accept animations count depends on the flag, as isStackCreateAcceptAnimRunning
        // decides, while a running drop set always counts.
        return isStackCreateAcceptAnimRunning(onlyAcceptAndDrop) || isStackCreateDropAnimRunning()
    }

    /**
     * STACK: whether stack to accept
     */
    fun isStackToAccept(): Boolean {
        // False during accept-reset and drop, so it reflects only an accept that has not yet been
        // undone or dropped.
        return mState == STATE_ACCEPT
    }

    /**
     * Only the accept and single-destination animations are cancelled here. Their listeners stay
     * attached, so their cancel callbacks still run, and the drop set is left alone.
     */
    override fun cancelScaleAnimator() {
        cancelStackCreateAcceptAnimator()
    }

    // Finishes a running drop animation of the drag layer and cancels a running surface animation
    fun cancelStackCreateDropAnimator(launcher: Launcher?) {
        // The drag layer's drop animation is finished by calling onAnimationEnd on each of its
        // listeners rather than by cancelling it, so end-side cleanup runs at once; this call does
        // not stop the animator itself.
        if (launcher?.dragLayer?.dropAnim?.isRunning == true) {
            launcher.dragLayer?.dropAnim?.let { dropAnim ->
                for (listener in dropAnim.listeners) {
                    listener.onAnimationEnd(dropAnim)
                }
            }
        }
        // The surface animation is cancelled only when a drag event handler exists.
        if (DragSurfaceAnimHelper.isSurfaceAnimRunning() && launcher?.dragEventHandler != null) {
            launcher.dragEventHandler?.cancelSurfaceAnimation()
        }
    }

    override fun clearDrawingDelegate() {
        // Resolved before mDrawingDelegate is nulled, because for a non-group delegate the view is
        // looked up in that cell layout.
        val dragOverView =
            getDragOverView(mDrawingDelegate, mDelegateCellX, mDelegateCellY)
        mDrawingDelegate?.removeDelegatedCellDrawing(this)
        mDrawingDelegate = null
        isClipping = false
        mScale = 1.0f
        // If no destination view resolves, the method returns here, and the state reset, indicator
        // update, property resets and item replacement below are all skipped.
        val destView = getDestView(dragOverView) ?: return
        if (DEBUG_STACK) {
            LogUtils.d(
                TAG,
                "clearDrawingDelegate mInvalidateDelegate:$mInvalidateDelegate, caller:${Debug.getCallers(10)}"
            )
        }
        val activityContext = mActivityContext
        val launcher = if (activityContext is Launcher) activityContext else null
        (mInvalidateDelegate as? StackGroupView)?.setCarouselLayoutManagerIsStackCreateAnimRunning(false)
        // Returns mState to -1, which ends the accept, reset or drop cycle.
        setStackCreating(false)
        getStackGroupView()?.indicatorHelper?.onStackCreateAnimEnd(
            launcher,
            false
        )
        // Restores the properties the accept animations changed, on both the group view and the
        // visible destination.
        mStackCreateAnimHelper?.apply {
            resetDragOverViewProperty(mInvalidateDelegate)
            resetDestViewProperty(destView)
        }
        invalidate()
        // Runs last, after the properties are reset, so a one-item stack created in advance is
        // replaced only once its views are back at rest.
        replaceStackWithFinalItemWhenPreCreate(dragOverView, launcher)
    }

    /**
     * A group delegate takes priority. Otherwise the child at the given cell of the cell layout is
     * used, and a null layout gives null.
     */
    private fun getDragOverView(cl: CellLayout?, cellX: Int, cellY: Int): View? {
        return mInvalidateDelegate as? StackGroupView ?: cl?.getChildAt(cellX, cellY)
    }

    /**
     * For a group, the destination is the child the carousel currently shows, which may be null
     * before it binds; any other view is its own destination. sourcePosition only feeds the debug
     * log and defaults to 0 when the adapter is missing.
     */
    fun getDestView(dragOverView: View?): View? {
        var sourcePosition = -1
        val destView: View?
        if (dragOverView is StackGroupView) {
            sourcePosition = dragOverView.recyclerView?.carouselAdapter?.currentPosition ?: 0
            destView = dragOverView.getVisibleViewInGroup()
        } else {
            destView = dragOverView
        }
        if (DEBUG_STACK) {
            LogUtils.d(
                TAG,
                "getDestView, destView:$destView--tag:${destView?.tag}, dragOverView:${dragOverView}--tag:${dragOverView?.tag}, pos:$sourcePosition"
            )
        }
        return destView
    }

    /**
     * Builds the drop animation but does not start it. Drag view steps play in order: move to
     * position, then scale reset, then surface fade, with missing steps skipped; the move is
     * required. That chain plays together with the drag-over animator. destViewAnimator only
     * receives listeners here and is not in the returned set. In the position callback, the first
     * flag is true for the drag view and false for the destination, and the second is true on
     * cancel.
     */
    fun getStackCreateDropAnimator(
        dragOverViewAnimator: StackEditAnimationSet?,
        destViewAnimator: StackEditAnimationSet?,
        dragViewToPositionAnim: StackEditAnimationSet?,
        dragViewScaleResetAnim: Animator?,
        dragSurfaceAlphaHideAnim: Animator?,
        onStart: Runnable? = null,
        onDragViewToPositionOrDestViewTranslationDone: ((Boolean, Boolean) -> Unit)? = null,
        onDragViewCreateDone: ((onAfterEnd: Boolean?) -> Unit)? = null,
        onCancel: Runnable? = null,
        onEnd: Runnable? = null
    ): AnimatorSet? {
        // Allows one drop animator per cycle: a second call while in drop returns null until
        // setStackCreating(false) resets the state.
        if (mState == STATE_DROP) {
            return null
        }
        mState = STATE_DROP
        // Before the drop set is built, the accept or rest animations are cancelled, lose their
        // listeners and are dropped, and any drag view scale animation is cancelled.
        clearStackCreateAcceptAnimator(mActivityContext as? Launcher)
        val (tag, traceType) = getAnimTag(null, true)
        val dragAcceptAnimSet = StackEditAnimationSet()
        val acceptSet: StackEditAnimationSet? =
            when {
                // Example: with all three drag view animators present they run as move, scale
                // reset, fade; with only move and fade, the fade follows the move directly.
                dragViewToPositionAnim != null && dragViewScaleResetAnim != null && dragSurfaceAlphaHideAnim != null -> {
                    dragAcceptAnimSet.playSequentially(
                        StackEditAnimationWrapper(dragViewToPositionAnim),
                        StackEditAnimationWrapper(dragViewScaleResetAnim),
                        StackEditAnimationWrapper(dragSurfaceAlphaHideAnim)
                    )
                    dragAcceptAnimSet
                }
                dragViewToPositionAnim != null && dragViewScaleResetAnim != null -> {
                    dragAcceptAnimSet.playSequentially(
                        StackEditAnimationWrapper(dragViewToPositionAnim),
                        StackEditAnimationWrapper(dragViewScaleResetAnim),
                    )
                    dragAcceptAnimSet
                }
                dragViewToPositionAnim != null && dragSurfaceAlphaHideAnim != null -> {
                    dragAcceptAnimSet.playSequentially(
                        StackEditAnimationWrapper(dragViewToPositionAnim),
                        StackEditAnimationWrapper(dragSurfaceAlphaHideAnim),
                    )
                    dragAcceptAnimSet
                }
                dragViewToPositionAnim != null -> {
                    dragAcceptAnimSet.play(
                        StackEditAnimationWrapper(dragViewToPositionAnim),
                    )
                    dragAcceptAnimSet
                }
                else -> {
                    // Without a move-to-position animator no drag view chain exists, so the final
                    // set below is null as well.
                    null
                }
            }
        destViewAnimator?.addListener(
            onEnd = {
                onDragViewToPositionOrDestViewTranslationDone?.invoke(false, false)
            },
            onCancel = {
                onDragViewToPositionOrDestViewTranslationDone?.invoke(false, true)
            }
        )
        // When there is no scale reset step, the move is the last drag view step and also reports
        // that creation is done; otherwise the scale reset reports it.
        dragViewToPositionAnim?.addListener(
            onEnd = {
                onDragViewToPositionOrDestViewTranslationDone?.invoke(true, false)
                if (dragViewScaleResetAnim == null) {
                    onDragViewCreateDone?.invoke(false)
                }
            },
            onCancel = {
                onDragViewToPositionOrDestViewTranslationDone?.invoke(true, true)
                if (dragViewScaleResetAnim == null) {
                    onDragViewCreateDone?.invoke(true)
                }
            }
        )
        dragViewScaleResetAnim?.addListener(
            onEnd = {
                onDragViewCreateDone?.invoke(false)
            },
            onCancel = {
                onDragViewCreateDone?.invoke(true)
            }
        )
        // The drag-over animator is played only alongside a drag view chain; with no chain it is
        // not played here.
        val finalDragViewAnimatorSet =
            when {
                acceptSet != null && dragOverViewAnimator != null -> {
                    AnimatorSet().apply {
                        playTogether(
                            acceptSet,
                            dragOverViewAnimator
                        )
                    }
                }
                acceptSet != null -> {
                    AnimatorSet().apply { play(acceptSet) }
                }
                else -> null
            }
        if (DEBUG_STACK) {
            destViewAnimator?.addListener(
                onEnd = { LogUtils.d(TAG, "$tag, destViewAnimator onAnimationEnd") },
                onStart = { LogUtils.d(TAG, "$tag, destViewAnimator onAnimationStart") },
                onCancel = { LogUtils.d(TAG, "$tag, destViewAnimator onAnimationCancel") }
            )
            dragViewToPositionAnim?.addListener(
                onEnd = { LogUtils.d(TAG, "$tag, dragViewToPositionAnim onAnimationEnd") },
                onStart = { LogUtils.d(TAG, "$tag, dragViewToPositionAnim onAnimationStart") },
                onCancel = { LogUtils.d(TAG, "$tag, dragViewToPositionAnim onAnimationCancel") }
            )
            dragViewScaleResetAnim?.addListener(
                onEnd = { LogUtils.d(TAG, "$tag, dragViewScaleResetAnim onAnimationEnd") },
                onStart = { LogUtils.d(TAG, "$tag, dragViewScaleResetAnim onAnimationStart") },
                onCancel = { LogUtils.d(TAG, "$tag, dragViewScaleResetAnim onAnimationCancel") }
            )
            dragSurfaceAlphaHideAnim?.addListener(
                onEnd = { LogUtils.d(TAG, "$tag, dragSurfaceAlphaHideAnim onAnimationEnd") },
                onStart = { LogUtils.d(TAG, "$tag, dragSurfaceAlphaHideAnim onAnimationStart") },
                onCancel = { LogUtils.d(TAG, "$tag, dragSurfaceAlphaHideAnim onAnimationCancel") }
            )
        }
        // Listeners of an earlier drop set are removed so its callbacks cannot act on the new
        // cycle.
        mStackCreateDropAnimSet?.removeAllListeners()
        if (finalDragViewAnimatorSet != null) {
            mStackCreateDropAnimSet = finalDragViewAnimatorSet
            finalDragViewAnimatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                    // A single destination accept animation that is still running is cancelled
                    // when the drop starts, so it stops animating the destination during the drop.
                    val isSingleDestViewAnimRunning =
                        mSingleDestViewAcceptAnim?.isRunning()
                    if (isSingleDestViewAnimRunning == true) {
                        mSingleDestViewAcceptAnim?.cancel()
                    }
                    if (DEBUG_STACK) {
                        LogUtils.d(
                            TAG,
                            "$tag, onAnimationStart, isSingleDestViewAnimRunning:$isSingleDestViewAnimRunning"
                        )
                    }
                    // The advance-creation flag is cleared at drop start, so the replacement in
                    // clearDrawingDelegate no longer applies once the drop is under way.
                    mIsCreateStackInAdvance = false
                    mIsStackCreateRunning = true
                    onStart?.run()
                    TracePrintUtil.asyncTraceBegin(traceType)
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (DEBUG_STACK) {
                        LogUtils.d(TAG, "$tag, onAnimationEnd")
                    }
                    onEnd?.run()
                    mIsStackCreateRunning = false
                    TracePrintUtil.asyncTraceEnd(traceType)
                    // The listener detaches itself and the field is nulled, so
                    // isStackCreateDropAnimRunning turns false after the set ends.
                    mStackCreateDropAnimSet?.removeListener(this)
                    mStackCreateDropAnimSet = null
                }

                override fun onAnimationCancel(animation: Animator) {
                    if (DEBUG_STACK) {
                        LogUtils.d(TAG, "$tag, onAnimationCancel")
                    }
                    onCancel?.run()
                    mIsStackCreateRunning = false
                    TracePrintUtil.asyncTraceEnd(traceType)
                    mStackCreateDropAnimSet?.removeListener(this)
                    mStackCreateDropAnimSet = null
                }
            })
        }
        return mStackCreateDropAnimSet
    }


    /**
     * Acts only for an attached group whose StackInfo holds exactly one item and whose stack was
     * created in advance; the visible item is handed to the launcher delegate, which replaces the
     * group with it. The flag is reset at the end in every case, so a second call does nothing
     * until setIsCreateStackInAdvance(true) is called again.
     */
    fun replaceStackWithFinalItem(dragOverView: View?, launcher: Launcher?) {
        (mInvalidateDelegate as? StackGroupView)?.let { stackGroupView ->
            if (stackGroupView.parent is ViewGroup) {
                val stackInfo = stackGroupView.tag as? StackInfo
                if (stackInfo != null && stackInfo.contentsSize == 1 && mIsCreateStackInAdvance) {
                    val childCount = stackInfo.contentsSize
                    // A null argument falls back to the stored drawing cell. For a group delegate
                    // the group itself is returned either way.
                    val newDragOverView = dragOverView ?: getDragOverView(
                        mDrawingDelegate, mDelegateCellX, mDelegateCellY
                    )
                    val destView = getDestView(newDragOverView)
                    val targetItem = StackUtils.Views.getItemView(destView)
                    val targetInfo = targetItem?.tag as? ItemInfo
                    val stackViewId = stackGroupView.hashCode()
                    LogUtils.toFile(
                        TAG,
                        "replaceFolderWithFinalItem when preCreate, stackGroupView:$stackViewId-tag:${stackGroupView.tag}, targetView:$targetItem, destView:$destView, targetInfo:$targetInfo, caller:${Debug.getCallers(7)}"
                    )
                    stackGroupView.stack?.mLauncherDelegate?.apply {
                        replaceStackWithFinalItemImpl(
                            launcher,
                            stackGroupView,
                            stackInfo,
                            childCount,
                            targetItem,
                            true,
                            Debug.getCallers(10)
                        )
                    }
                }
            }
        }
        mIsCreateStackInAdvance = false
    }

    /**
     * The helper first gets the chance to post the replacement with a zero delay; only when it
     * declines does the replacement run immediately. Both paths require one item and the
     * advance-creation flag.
     */
    private fun replaceStackWithFinalItemWhenPreCreate(dragOverView: View?, launcher: Launcher?) {
        (mInvalidateDelegate as? StackGroupView)?.let { stackGroupView ->
            (stackGroupView.tag as? StackInfo)?.let { stackInfo ->
                // 这里有一个前置条件是，stackInfo.getContentsSize() == 1这个条件的，肯定是持有1个
                if (stackInfo.contentsSize == 1 && mIsCreateStackInAdvance) {
                    if (!StackViewHelper.postDelayReplaceStackWhenDragViewShow(
                            launcher,
                            stackGroupView,
                            0
                        )
                    ) { // 把item的view放到进来，进行替换
                        replaceStackWithFinalItem(dragOverView, launcher)
                    }
                }
            }
        }
    }

    /**
     * Listeners are kept here; clearStackCreateAcceptAnimator also detaches and drops both sets.
     */
    private fun cancelStackCreateAcceptAnimator() {
        mStackCreateAcceptAnimSet?.let {
            if (it.isRunning) {
                if (DEBUG_STACK) {
                    LogUtils.d(TAG, "mStackCreateAcceptAnimSet cancel!")
                }
                it.cancel()
            }
        }
        mSingleDestViewAcceptAnim?.let {
            if (it.isRunning) {
                if (DEBUG_STACK) {
                    LogUtils.d(TAG, "mSingleDestViewAcceptAnim cancel!")
                }
                it.cancel()
            }
        }
    }

    /**
     * Runs before each new accept, rest or drop sequence, so at most one accept set and one
     * single-destination set are alive; it also cancels any drag view scale animation.
     */
    private fun clearStackCreateAcceptAnimator(launcher: Launcher?) {
        cancelStackCreateAcceptAnimator()
        mStackCreateAcceptAnimSet?.removeAllListeners()
        mSingleDestViewAcceptAnim?.removeAllListeners()
        mStackCreateAcceptAnimSet = null
        mSingleDestViewAcceptAnim = null
        clearDragViewAnimator(launcher)
    }

    // 清除drag view的动画器
    private fun clearDragViewAnimator(launcher: Launcher?) {
        // A null launcher, drag object or drag view reaches the helper as a null drag view.
        val dragView = launcher?.dragController?.dragObject?.dragView
        DragViewAnimHelper.cancelDragViewScaleAnim(dragView)
    }

    // 恢复drag view的属性
    private fun resetDragViewProperty(launcher: Launcher?) {
        // Restores the drag view scale through the helper, looking up the drag view the same way
        // as clearDragViewAnimator.
        val dragView = launcher?.dragController?.dragObject?.dragView
        DragViewAnimHelper.resetDragViewScale(dragView)
    }

    /**
     * Logs only when debug logging is on. The flag is consumed by replaceStackWithFinalItem and
     * cleared when a drop starts.
     */
    fun setIsCreateStackInAdvance(isCreateStackInAdvance: Boolean) {
        mIsCreateStackInAdvance = isCreateStackInAdvance
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "setIsCreateStackInAdvance $isCreateStackInAdvance"
            )
        }
    }

    /**
     * Only false has an effect, returning the state to idle; true changes nothing, since
     * animateToAccept sets STATE_ACCEPT itself.
     */
    fun setStackCreating(animRunning: Boolean) {
        if (!animRunning) {
            mState = -1
        }
    }

    /**
     * Stores the context and span and creates a new animation helper on each call, replacing any
     * earlier one, before delegating to the base setup.
     */
    override fun setup(
        context: Context,
        activity: ActivityContext,
        invalidateDelegate: View,
        availableSpaceX: Int,
        availableSpaceY: Int,
        leftPadding: Int,
        topPadding: Int,
        createSpanXY: IntArray?
    ) {
        this.mActivityContext = activity
        this.mCreateSpanXY = createSpanXY
        mStackCreateAnimHelper = StackCreateAnimHelper(this)
        super.setup(
            context,
            activity,
            invalidateDelegate,
            availableSpaceX,
            availableSpaceY,
            leftPadding,
            topPadding,
            createSpanXY
        )
    }

    /**
     * Chooses one of two scaling paths. An external drop that does not come from a stack goes to
     * the drag event handler when the item is a pending add during a global drag, or is not a
     * pending add and its original view is an area widget. Every other case uses the drag view
     * helper, but only when the launcher has a drag layer.
     */
    private fun animateDragViewScale(
        launcher: Launcher?,
        invalidateDelegate: View?,
        destView: View?,
        isAccept: Boolean
    ) {
        val srcView = invalidateDelegate as? StackGroupView
        val dragController = launcher?.dragController
        val dragObject = dragController?.dragObject
        val originalView = dragObject?.originalView as? View
        val dragView = dragObject?.dragView
        val dragInfo = dragObject?.dragInfo
        val isGlobalDragging = launcher?.dragController?.isGlobalDragging
        val isDropExternal = launcher?.workspace?.isDropExternal(dragObject)
        val isDragFromStackNoSystem = launcher?.workspace?.isDragFromStackNoSystem(dragObject)
        if (LogUtils.isLoggableDebug() || LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d(
                TAG,
                "animateDragViewScale isDropExternal:$isDropExternal, isDragFromStackNoSystem:$isDragFromStackNoSystem, dragObject:$dragObject, srcView:$originalView, dragView:$dragView, dragInfo:$dragInfo, isGlobalDragging:$isGlobalDragging"
            )
        }
        // 拖拽的是第三方应用内的小卡片或微件（但不需要处理跨堆叠内小卡片）
        if (isDropExternal == true && isDragFromStackNoSystem == false) {
            if ((dragInfo is PendingAddItemInfo && isGlobalDragging == true) || dragInfo !is PendingAddItemInfo && originalView is IAreaWidget) {
                launcher?.dragEventHandler?.animateDragViewScale(
                    srcView,
                    destView,
                    originalView,
                    dragObject,
                    dragView,
                    isAccept
                )
                return
            }
        }
        if (launcher?.dragLayer == null) return
        com.android.launcher3.dragndrop.DragViewAnimHelper.animateDragViewScale(
            srcView,
            destView,
            originalView,
            dragView,
            isAccept,
            launcher
        )
    }

    // STACK: whether the accept animation is running
    private fun isStackCreateAcceptAnimRunning(onlyAcceptAndDrop: Boolean): Boolean {
        // With the flag set, running accept animations count only in the accept state, so a rest
        // animation in accept-reset reports false. Without the flag, any running accept or
        // single-destination set counts.
        val isRunning = mStackCreateAcceptAnimSet?.isRunning() == true || mSingleDestViewAcceptAnim?.isRunning() == true
        return if (onlyAcceptAndDrop && mState == STATE_ACCEPT) {
            isRunning
        } else if (!onlyAcceptAndDrop) {
            isRunning
        } else {
            false
        }
    }

    private fun isStackCreateDropAnimRunning(): Boolean {
        return mStackCreateDropAnimSet?.isRunning() == true
    }

    // STACK: whether a stack is being created, optionally only in the accept or drop state
    fun isStackCreating(onlyAcceptAndDrop: Boolean = false): Boolean {
        // Without the flag, accept-reset also counts as creating; with it, only accept and drop
        // do.
        return if (onlyAcceptAndDrop) {
            mState == STATE_ACCEPT || mState == STATE_DROP
        } else {
            mState != -1
        }
    }

    private fun getStackGroupView(): StackGroupView? {
        return mInvalidateDelegate as? StackGroupView
    }

    /**
     * Log tag and trace type of the accept, rest or drop animation
     */
    private fun getAnimTag(isAccept: Boolean? = null, isDrop: Boolean = false): Pair<String, TracePrintUtil.Type> {
        // Accept takes priority over drop. (true, true) gives animateToAccept; (null, true) gives
        // createStackToDrop with the drop trace type; (null, false) falls through to error and
        // NONE.
        val tag =
            when {
                isAccept == true -> "animateToAccept"
                isAccept == false -> "animateToRest"
                isDrop -> "createStackToDrop"
                else -> "error"
            }
        val traceType =
            when {
                isAccept == true -> TracePrintUtil.Type.STACK_CREATE_ACCEPT
                isAccept == false -> TracePrintUtil.Type.STACK_CREATE_RESET
                isDrop -> TracePrintUtil.Type.STACK_CREATE_DROP
                else -> TracePrintUtil.Type.NONE
            }
        return Pair(tag, traceType)
    }

    /**
     * Flattens the three lists in order, wrappers first, then springs, then plain animators,
     * skipping nulls, and plays them all together. Callers clear the previous accept set
     * beforehand; here only its listeners are removed. If every entry is null, no set is created
     * and none of the callbacks run, so, for example, animateToAccept would not start delegated
     * drawing.
     */
    private fun playStackCreateAcceptAnimator(
        animationWrappers: List<StackEditAnimationWrapper?>?,
        springAnimators: List<COUISpringAnimation?>?,
        animators: List<Animator?>?,
        isAccept: Boolean?,
        onStart: Runnable?,
        onCancel: Runnable?,
        onEnd: Runnable?
    ) {
        val animSetList = ArrayList<StackEditAnimationWrapper>()
        animationWrappers?.iterator()?.forEach {
            if (it != null) {
                animSetList.add(it)
            }
        }
        springAnimators?.iterator()?.forEach {
            if (it != null) {
                animSetList.add(StackEditAnimationWrapper(it))
            }
        }
        animators?.iterator()?.forEach {
            if (it != null) {
                animSetList.add(StackEditAnimationWrapper(it))
            }
        }
        mStackCreateAcceptAnimSet?.removeAllListeners()
        if (animSetList.isNotEmpty()) {
            // A new set is created on each call. The end listener nulls the field, while the
            // cancel listener leaves it in place until the next clear.
            mStackCreateAcceptAnimSet = StackEditAnimationSet()
            val (tag, traceType) = getAnimTag(isAccept)
            mStackCreateAcceptAnimSet?.addListener(
                object : StackEditAnimationSet.Listener {
                    override fun onAnimationStart(animSet: StackEditAnimationSet) {
                        if (DEBUG_STACK) {
                            LogUtils.d(TAG, "$tag, onAnimationStart, isAccept:$isAccept")
                        }
                        mIsStackCreateRunning = true
                        onStart?.run()
                        TracePrintUtil.asyncTraceBegin(traceType)
                    }

                    override fun onAnimationCancel(animSet: StackEditAnimationSet, flag: Int) {
                        if (DEBUG_STACK) {
                            LogUtils.d(TAG, "$tag, onAnimationCancel, flag: $flag, isAccept:$isAccept")
                        }
                        onCancel?.run()
                        mIsStackCreateRunning = false
                        TracePrintUtil.asyncTraceEnd(traceType)
                    }

                    override fun onAnimationEnd(animSet: StackEditAnimationSet) {
                        if (DEBUG_STACK) {
                            LogUtils.d(TAG, "$tag, onAnimationEnd, isAccept:$isAccept")
                        }
                        onEnd?.run()
                        mIsStackCreateRunning = false
                        TracePrintUtil.asyncTraceEnd(traceType)
                        mStackCreateAcceptAnimSet?.removeListener(this)
                        mStackCreateAcceptAnimSet = null
                    }
                }
            )
            mStackCreateAcceptAnimSet?.playTogether(animSetList)
            mStackCreateAcceptAnimSet?.start()
        }
    }

    /**
     * Replaces the single destination animation and starts it right away. In accept mode its
     * cancel and end callbacks defer to the main accept set: while that set is running they skip
     * onCancel and onEnd and leave the shared running flag and the trace alone, and the main set's
     * own listener later clears them.
     */
    fun playDestViewAcceptAnimator(
        animationSet: StackEditAnimationSet?,
        isAccept: Boolean = true,
        onCancel: Runnable? = null,
        onEnd: Runnable? = null,
    ) {
        mSingleDestViewAcceptAnim?.removeAllListeners()
        animationSet?.let {
            mSingleDestViewAcceptAnim = it
            val (tag, traceType) = getAnimTag(isAccept)
            mSingleDestViewAcceptAnim?.addListener(
                object : StackEditAnimationSet.Listener {
                    override fun onAnimationStart(animSet: StackEditAnimationSet) {
                        val isCreateAnimRunning = mStackCreateAcceptAnimSet?.isRunning
                        if (DEBUG_STACK) {
                            LogUtils.d(
                                TAG,
                                "$tag, onAnimationStart, isCreateAnimRunning:$isCreateAnimRunning"
                            )
                        }
                        mIsStackCreateRunning = true
                    }

                    override fun onAnimationCancel(animSet: StackEditAnimationSet, flag: Int) {
                        val isCreateAnimRunning = mStackCreateAcceptAnimSet?.isRunning
                        if (DEBUG_STACK) {
                            LogUtils.d(
                                TAG,
                                "$tag, onAnimationCancel, flag: $flag, isCreateAnimRunning:$isCreateAnimRunning"
                            )
                        }
                        // Example: an accept destination animation cancelled while the main accept
                        // set runs returns here without calling onCancel.
                        if (isAccept && isCreateAnimRunning == true) {
                            return
                        }
                        onCancel?.run()
                        mIsStackCreateRunning = false
                        TracePrintUtil.asyncTraceEnd(traceType)
                    }

                    override fun onAnimationEnd(animSet: StackEditAnimationSet) {
                        val isCreateAnimRunning = mStackCreateAcceptAnimSet?.isRunning
                        if (DEBUG_STACK) {
                            LogUtils.d(
                                TAG,
                                "$tag, onAnimationEnd, isCreateAnimRunning:$isCreateAnimRunning"
                            )
                        }
                        if (!isAccept || isCreateAnimRunning != true) {
                            onEnd?.run()
                            mIsStackCreateRunning = false
                            TracePrintUtil.asyncTraceEnd(traceType)
                        }
                        // Unlike cancel, the end path always detaches the listener and nulls the
                        // field, even when its callbacks were skipped.
                        mSingleDestViewAcceptAnim?.removeListener(this)
                        mSingleDestViewAcceptAnim = null
                    }
                })
            mSingleDestViewAcceptAnim?.start()
        }
    }

    /**
     * Reverses an accept. It works only from the accept state, then enters accept-reset and plays
     * the drag-over and destination animators with accept false. The set's start re-delegates
     * drawing to the stored cell, and its end calls clearDrawingDelegate, which returns the state
     * to idle. If no drag-over or destination view resolves, the state stays accept.
     */
    override fun animateToRest() {
        if (mState != STATE_ACCEPT) { // 重要：未produce accept行为，禁复原!
            return
        }
        val cl = mDrawingDelegate
        val cellX = mDelegateCellX
        val cellY = mDelegateCellY
        val dragOverView =
            getDragOverView(cl, cellX, cellY) ?: return
        val destView = getDestView(dragOverView) ?: return
        if (DEBUG_STACK) {
            LogUtils.d(
                TAG,
                "animateToRest cellX:$cellX, cellY:$cellY, cl:$cl, caller:${Debug.getCallers(10)}"
            )
        }
        mState = STATE_ACCEPT_RESET
        val activityContext = mActivityContext
        val launcher = if (activityContext is Launcher) activityContext else null
        clearStackCreateAcceptAnimator(launcher)
        val dragOverViewAnimator =
            mStackCreateAnimHelper?.getDragOverViewAnimator(mInvalidateDelegate, destView, false)
        val destViewAnimator =
            mStackCreateAnimHelper?.getDestViewAnimator(launcher, destView, false)
        animateDragViewScale(launcher, mInvalidateDelegate, destView, false)
        playStackCreateAcceptAnimator(
            null, null, listOf(dragOverViewAnimator, destViewAnimator), false,
            {
                delegateDrawing(
                    cl,
                    cellX,
                    cellY,
                    mDelegateSpanX,
                    mDelegateSpanY
                )
            },
            null,
            Runnable { clearDrawingDelegate() }
        )
    }

    /**
     * Ignored while already in accept, so repeated hover calls do not restart the animation. A
     * missing drag-over view leaves the state unchanged, but a missing destination view does not
     * stop the method.
     */
    override fun animateToAccept(cl: CellLayout?, cellX: Int, cellY: Int, spanX: Int, spanY: Int) {
        if (mState == STATE_ACCEPT) { // 重要：已produce accept行为，不再produce accept
            return
        }
        val dragOverView = getDragOverView(cl, cellX, cellY) ?: return
        var destView: View? = getDestView(dragOverView)
        if (DEBUG_STACK) {
            LogUtils.d(
                TAG,
                "animateToAccept cellX:$cellX, cellY:$cellY, cl:$cl, caller:${Debug.getCallers(10)}"
            )
        }
        mState = STATE_ACCEPT
        val activityContext = mActivityContext
        val launcher = if (activityContext is Launcher) activityContext else null
        // Cancels any accept or rest animation left from an earlier call before new ones start.
        clearStackCreateAcceptAnimator(launcher)
        val dragOverViewAnimator =
            mStackCreateAnimHelper?.getDragOverViewAnimator(mInvalidateDelegate, destView, true)
        var destViewAnimator =
            mStackCreateAnimHelper?.getDestViewAnimator(launcher, destView, true)
        animateDragViewScale(launcher, mInvalidateDelegate, destView, true)
        // When the carousel has not yet bound its visible child, the destination animation is
        // built again and played later from the bind listener through playDestViewAcceptAnimator.
        // The list passed below holds the animator built before the view bound.
        if (destView == null) {
            mStackCreateAnimHelper?.addDestViewBindListener(mInvalidateDelegate) { _ ->
                    (mInvalidateDelegate as? StackGroupView)?.let{
                        destView = getDestView(dragOverView)
                        destViewAnimator = mStackCreateAnimHelper?.getDestViewAnimator(launcher, destView, true)
                        LogUtils.d(TAG, "addDestViewBindListener, destViewAnimator:$destViewAnimator, destView:$destView")
                        animateDragViewScale(launcher, mInvalidateDelegate, destView, true)
                        playDestViewAcceptAnimator(destViewAnimator)
                    }
            }
        }
        // The target cell is recorded before the set starts; delegated drawing itself waits for
        // the set's onStart.
        mTargetCell[0] = cellX
        mTargetCell[1] = cellY
        playStackCreateAcceptAnimator(
            null, null, listOf(dragOverViewAnimator, destViewAnimator), true,
            {
                delegateDrawing(cl, cellX, cellY, spanX, spanY)
                (mInvalidateDelegate as? StackGroupView)?.setCarouselLayoutManagerIsStackCreateAnimRunning(true)
                setStackCreating(true)
                getStackGroupView()?.indicatorHelper?.onStackCreateAnimStart()
            }, null, null
        )
    }

    /**
     * For a group delegate, the cell layout, cell and span are only stored, for later use by
     * getDragOverView, animateToRest and replaceStackWithFinalItem; other views use the base
     * implementation.
     */
    override fun delegateDrawing(
        delegate: CellLayout?,
        cellX: Int,
        cellY: Int,
        spanX: Int,
        spanY: Int
    ) {
        // 是组,另外处理
        if (mInvalidateDelegate is StackGroupView) {
            this.mDrawingDelegate = delegate
            this.mDelegateCellX = cellX
            this.mDelegateCellY = cellY
            this.mDelegateSpanX = spanX
            this.mDelegateSpanY = spanY
        } else { // 非组，还用基类的
            super.delegateDrawing(delegate, cellX, cellY, spanX, spanY)
        }
    }

    /**
     * Skips the rest animation: it cancels and detaches the accept animations, then clears the
     * delegate at once. Unlike animateToRest it runs in any state.
     */
    fun directToReset() {
        val cl = mDrawingDelegate
        val cellX = mDelegateCellX
        val cellY = mDelegateCellY
        if (DEBUG_STACK) {
            LogUtils.d(
                TAG,
                "directToReset cellX:$cellX, cellY:$cellY, cl:$cl, caller:${Debug.getCallers(10)}"
            )
        }
        clearStackCreateAcceptAnimator(mActivityContext as? Launcher)
        clearDrawingDelegate()
    }

    /**
     * Each preview-background hook below returns early, or returns false, when the preview
     * background feature is off, so the base class is not reached.
     */
    override fun setBackground(groupView: IGroupView) {
        if (!StackUtils.Func.isUsePreviewBackground()) {
            return
        }
        super.setBackground(groupView)
    }

    override fun updateBgColorFilter(groupView: IGroupView) {
        if (!StackUtils.Func.isUsePreviewBackground()) {
            return
        }
        super.updateBgColorFilter(groupView)
    }

    override fun drawBackground(canvas: Canvas, view: View) {
        if (!StackUtils.Func.isUsePreviewBackground()) {
            return
        }
        super.drawBackground(canvas, view)
    }

    override fun initBgDrawable(
        context: Context,
        invalidateDelegate: View,
        activity: ActivityContext
    ) {
        if (!StackUtils.Func.isUsePreviewBackground()) {
            return
        }
        super.initBgDrawable(context, invalidateDelegate, activity)
    }

    override fun initBgViewIfNeed(
        context: Context,
        invalidateDelegate: View
    ) {
        if (!StackUtils.Func.isUsePreviewBackground()) {
            return
        }
        super.initBgViewIfNeed(context, invalidateDelegate)
    }

    /**
     * A big group whose icon is hidden draws nothing under the item; every other case defers to
     * the base drawing.
     */
    override fun drawUnderItem(canvas: Canvas, view: View) {
        if (isGroupBig(mInvalidateDelegate)) {
            if (mInvalidateDelegate is IGroupView && !(mInvalidateDelegate as IGroupView).iconVisible) {
                return
            }
            super.drawUnderItem(canvas, view)
        } else {
            super.drawUnderItem(canvas, view)
        }
    }

    // whether group is big
    override fun isGroupBig(invalidateDelegate: View): Boolean {
        // Example: a non-group view with create span {2, 1} counts as big, while {1, 1} or a null
        // span does not.
        return (invalidateDelegate is IGroupView && CommonUtils.isGroupBig(invalidateDelegate))
                || (mCreateSpanXY?.run { get(0) > 1 || get(1) > 1 } ?: false)
    }

    /**
     * Returns false when the preview background is off; otherwise it asks the base check, with its
     * second argument set to true.
     */
    override fun isBgSupportNewBlur(context: Context): Boolean {
        if (!StackUtils.Func.isUsePreviewBackground()) {
            return false
        }
        return isSupportNewBlurLocal(context, true)
    }

    /**
     * Group items get an empty rect, meaning no padding; other views use the background padding,
     * or an empty rect when none is set.
     */
    fun getCurPaddingRect(): RectF {
        return if (isGroupItem(mInvalidateDelegate)) {
            RectF()
        } else {
            getBgPaddingRect() ?: RectF()
        }
    }

    fun getStackCreateAnimHelper(): StackCreateAnimHelper? {
        return mStackCreateAnimHelper
    }

    companion object {
        const val TAG = "STACK-StackGroupBackground"
        /**
         * State codes stored in mState; idle is the literal -1.
         */
        private const val STATE_ACCEPT = 0
        private const val STATE_ACCEPT_RESET = 1
        private const val STATE_DROP = 2
        /**
         * Shared by every instance, so the latest start, end or cancel from any background decides
         * its value; isStackCreateRunning exposes it to Java callers.
         */
        var mIsStackCreateRunning = false

        @JvmStatic
        public fun isStackCreateRunning(): Boolean {
            return mIsStackCreateRunning
        }
    }
}
