package com.android.launcher3.viewcontainer

import android.content.pm.ShortcutInfo
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.android.common.config.DebugLog2
import com.android.common.multiapp.MultiAppManager
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.layout.IResizeFramePainter
import com.android.launcher.layout.IVariableSizeHostView
import com.android.launcher.layout.ItemResizeFrame
import com.android.launcher.layout.resizeframeanim.ResizeFrameAnimManager
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.DropTarget
import com.android.launcher3.ICreateFolderBaseView
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.R
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.DragOptions
import com.android.launcher3.dragndrop.DraggableView
import com.android.launcher3.folder.big.ConvertBgParams
import com.android.launcher3.iconrender.impl.ISelectRender
import com.android.launcher3.iconrender.impl.ISelectable
import com.android.launcher3.iconrender.impl.SelectStateIconRenderer
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.pm.AppArchiveManager
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.popup.PopupPopulator
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.util.LauncherBindableItemsContainer
import com.android.launcher3.util.OplusIconFallenAnimationManager
import com.android.launcher3.util.TouchController
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils

import logging.FloatHashCombiner

import java.util.function.Predicate
import kotlin.Pair

class ShortcutContainer : FrameLayout, IAreaWidget, DraggableView, IResizeFramePainter,
    IVariableSizeHostView, TouchController, OplusPopupContainerWithArrow.OnClosePopupContainerListener,
    DragController.DragListener, ISelectRender, ISelectable<View>, WordlessDesktopNotifiable,
    StateManager.StateListener<LauncherState>, ICreateFolderBaseView, StateRestorer, IGainFocusOrHoverPainter {
    private var mIsResizeFrameShow = false
    private var mBgParams: ConvertBgParams? = null
    private var mBadge: Drawable? = null
    private var mChangeAnimation: COUISpringAnimation? = null
    private val launcherLifecycleObserver: DefaultLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onPause(owner: LifecycleOwner) {
            // Pausing the launcher ends any change animation so it does not keep running while the
            // launcher is paused.
            endChangeAnim()
        }
    }
    private var mIsDraggingOrAnim = false
    private var mSelectStateIconRenderer: SelectStateIconRenderer? = null
    private var mResizeAnimManager: ResizeFrameAnimManager? = null
    private var mInitSpan: Pair<Int, Int>? = null
    lateinit var mContainerName: OplusBubbleTextView

    internal var mInfo: ShortcutContainerInfo? = null
    private var mIsTemp = false
    private var mState = ContainerState.NORMAL

    enum class ContainerState {
        NORMAL,
        ACTIVE,
        EDITING,
        REPLACE,
        DRAGGING,
    }

    fun initDefaultShortcutInfoList() {
        // The initial span is cleared before the default shortcuts are read again.
        mInitSpan = null
        var defaultShortcutInfoList: List<ShortcutInfo>? = null
        val defaultShortCutList = PresetShortcutsInSCRusManager.INSTANCE.get().getDefaultShortCutList(
            mInfo?.getApplicationItem()?.targetPackage
        )
        if (!defaultShortCutList.isNullOrEmpty()) {
            mInfo?.applicationItem?.let {
                defaultShortcutInfoList = PopupPopulator.getShortcutInfoList(launcher, it)
            }
            // A missing application item leaves the list null, and it is then filtered as an empty
            // list.
            val shortcutInfoList = PopupPopulator.filterShortcutsForClusterIcon(defaultShortcutInfoList ?: ArrayList())
            // No update task is queued when nothing is left after filtering.
            if (shortcutInfoList.isEmpty()) return
            launcher?.model?.enqueueModelUpdateTaskImmediately(
                ShortcutInfoListUpdateTask(this, defaultShortCutList, shortcutInfoList))
        }
    }

    /**
     * Returns whether the container is currently in [state].
     */
    fun instate(state: ContainerState): Boolean {
        return state == mState
    }

    override fun invalidateDrawable(who: Drawable) {
        // Badge changes redraw through postInvalidate, which may be called from any thread. Other
        // drawables go through the default handling.
        if (who == mBadge) {
            postInvalidate()
        } else {
            super.invalidateDrawable(who)
        }
    }

    /**
     * Whether the container is in the active state while its change animation is running.
     */
    fun isActiveAnimRunning(): Boolean {
        // This is true only while the state is active and the change animation flag is set.
        return instate(ContainerState.ACTIVE) && mChangeAnimation?.j == true
    }

    fun isArchivedApp(): Boolean {
        val packageName = mInfo?.getTargetPackage() ?: ""
        return AppArchiveManager.isShowAppArchivedBadge(packageName, userHandle)
    }

    fun isDraggingOrAnim(): Boolean {
        return mIsDraggingOrAnim
    }

    /*
    * Whether the launcher is in the toggle bar state
    */
    fun isInToggleBarState(): Boolean {
        return launcher?.isInState(LauncherState.TOGGLE_BAR) == true
    }

    fun isInvalidateId(): Boolean {
        // An id of -1 marks the container as not yet having a valid id.
        return mInfo?.id == -1
    }

    fun isLongBarShortcutContainer(): Boolean {
        // A long bar container is one with a 1x2 or a 2x1 grid.
        return mInfo?.hasGrid1x2() == true || mInfo?.hasGrid2x1() == true
    }

    fun isNotCloneApp(): Boolean {
        return !MultiAppManager.getInstance()
            .isMultiAppUserEquals(mInfo?.getApplicationItem()?.user)
    }

    override fun isOfAreaWidgetType(type: Int): Boolean {
        return (type and 0x20) != 0
    }

    /**
     * Whether the container is in the replace state while its change animation is running.
     */
    fun isReplaceAnimRunning(): Boolean {
        // This is true only while the state is replace and the change animation flag is set.
        return instate(ContainerState.REPLACE) && mChangeAnimation?.j == true
    }



    /**
     * As by [IVariableSizeHostView]
     * In addition to [mIsResizeFrameShow], [isResizeFrameRunning] covers
     * the resize frame status while its animations are running.
     */
    override fun isResizeFrameActive(): Boolean {
        return this.mIsResizeFrameShow || isResizeFrameRunning()
    }

    fun isResizeFrameRunning(): Boolean {
        return mResizeAnimManager?.isResizeAnimRunning() == true
                || mResizeAnimManager?.isReverseAnimRunning() == true
    }

    override fun isSelectIconVisible(): Boolean {
        val params = mSelectStateIconRenderer?.getParams()
        // The select icon counts as visible only when both its alpha and its scale are above zero.
        return params != null && params.alpha > 0 && params.scale > 0
    }

    override fun isSelected(): Boolean {
        return super.isSelected()
    }

    /**
     * 设置网格条目动画是否支持取消动画
     */
    fun isSupportCancelItemAnim(support: Boolean) {
        (mRecyclerView.itemAnimator as? GridDefaultItemAnimator)?.isSupportCancelItemAnim(support)
    }

    fun isTemp(): Boolean {
        return mIsTemp
    }

    override fun loadNetWorkError(): Boolean {
        return mInfo?.isMorphIconLoadNetWorkError ?: false
    }

    fun mapOverItems(op: LauncherBindableItemsContainer.ItemOperator?) {
        // Only the grid children that currently exist are visited, so items outside them are not
        // seen.
        for (i in 0 until mRecyclerView.childCount) {
            val view: OplusBubbleTextView? =
                mRecyclerView.getChildAt(i).findViewById<OplusBubbleTextView>(R.id.shortcutIcon)
            if (view?.tag is ItemInfo) {
                // The loop stops at the first item for which the operator returns true. A null
                // operator visits every item and acts on none.
                if (op != null && op.evaluate(view.tag as ItemInfo, view)) {
                    break
                }
            }
        }
    }

    fun mapOverView(op: Predicate<ItemInfo>): View? {
        for (i in 0 until mRecyclerView.childCount) {
            val view: OplusBubbleTextView? =
                mRecyclerView.getChildAt(i).findViewById<OplusBubbleTextView>(R.id.shortcutIcon)
            if (view?.tag is ItemInfo) {
                // The first matching icon is returned, and null is returned when none matches.
                if (op.test(view.tag as ItemInfo)) {
                    return view
                }
            }
        }
        return null
    }

    /**
     * Notifies the grid adapter of changes through [safeRun].
     * @param forceUpdateAll true if it is going to update all items.
     */
    fun notifyAdapterChange(forceUpdateAll: Boolean) {
        val adapter = mRecyclerView.adapter
        safeRun(mRecyclerView, NotifyAdapterChangeTask(forceUpdateAll, adapter as? GridAdapter, this))
    }

    override fun notifyFrameAttachedToWindow(isFrameAttachedToWindow: Boolean) {
        DebugLog2.log(
            "notifyFrameAttachedToWindow: ",
            "ShortcutContainer", isFrameAttachedToWindow
        )
        if (isFrameAttachedToWindow) {
            this.mIsResizeFrameShow = true
            val bgBounds = getBackgroundBounds()
            mBgParams = ConvertBgParams(getItemRadius(),
                bgBounds.width(), bgBounds.height(), bgBounds.left, bgBounds.top, 0f, 0f)

            // This only logs a size mismatch and changes nothing else.
            if (bgBounds.width() != mBgParams?.sizeX || bgBounds.height() != mBgParams?.sizeY) {
                LogUtils.d("ShortcutContainer", "notifyFrameAttachedToWindow, bounds size: bgBounds(" +
                    "${bgBounds.width()}, ${bgBounds.height()}), mBgParams(${mBgParams?.sizeX}, ${mBgParams?.sizeY})")
            }
        } else {
            // The state is reset only when neither the resize nor the reverse animation is
            // running, so a running animation can finish first. If there is no animation manager,
            // both checks are false and nothing is reset.
            if (mResizeAnimManager?.isResizeAnimRunning() == false
                    && mResizeAnimManager?.isReverseAnimRunning() == false) {
                LogUtils.i("ShortcutContainer", "resetState when detach!")
                resetState()
            }
        }

        // When the frame detaches from a container with no shortcuts, the dot and badge updates
        // below are skipped.
        if (!isFrameAttachedToWindow && !hasShortCut()) return
        // Blur applies while detaching or while editing.
        val isToBlur = (!isFrameAttachedToWindow) || (mState == ContainerState.EDITING)
        // The dot is also hidden in the toggle bar state. The second argument is true only on
        // detach.
        forceHideDot(isToBlur || isInToggleBarState(), !isFrameAttachedToWindow)
        if (isToBlur) {
            // Hiding happens at once, while showing is posted to run later.
            setBadgeVisibility(false, true)
        } else {
            postSetBadgeVisibility(true, true)
        }
    }

    override fun notifyTextVisible(isVisible: Boolean, curCellLayout: OplusCellLayout, isNeedRequestLayout: Boolean) {
        launcher?.deviceProfile?.let { deviceProfile ->
            deviceProfile.mIconParam?.run {
                if (isVisible) {
                    // The text size follows the column count and is updated only when the text
                    // becomes visible.
                    mContainerName?.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getIconTextSizeCol(deviceProfile.config().numColumns))
                }
            }
        }
        setTextVisible(isVisible, true)
        updateLayoutParams()
        // A layout pass is requested only when the caller asks for one, while the layout params
        // are always updated.
        if (isNeedRequestLayout) {
            requestLayout()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateContainerName()
        // The listeners and the lifecycle observer are added here and removed in
        // onDetachedFromWindow. Keep the two lists matched so nothing stays registered after
        // detach.
        launcher?.getStateManager()?.addStateListener(this)
        launcher?.dragController?.addDragListener(this)
        launcher?.lifecycle?.a(launcherLifecycleObserver)
        updateTextHeight()
    }

    override fun onConfigurationChanged(configuration: Configuration?) {
        super.onConfigurationChanged(configuration)
        if (mChangeAnimation?.j == true) {
            mChangeAnimation?.u()
        }
    }

    override fun onControllerInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Without a launcher there is no drag layer to test against, so touches are never
        // intercepted.
        val launcher = launcher ?: return false
        // Topmost open resize frame, if any
        val resizeFrame: ItemResizeFrame? = AbstractFloatingView.getTopOpenViewWithType(launcher,
            33554432) as? ItemResizeFrame
        // Intercept only touches that land on this view while it has extended grids. When a resize
        // frame is open, touches in its handle hot area are left to the frame so its handles can
        // still be dragged.
        var shouldIntercept = launcher.dragLayer.isEventOverView(this, ev) && hasExtendedGrids()
        if (null != resizeFrame) {
            shouldIntercept = shouldIntercept && !resizeFrame.inHandleHotRect(ev.x.toInt(), ev.y.toInt())
        }
        return shouldIntercept
    }

    override fun onControllerTouchEvent(ev: MotionEvent): Boolean {
        // The event is copied so that moving it into this view's coordinates does not change the
        // event the caller still holds. The offset adds the scroll and subtracts the drag layer
        // position.
        val ev2 = MotionEvent.obtain(ev)
        ev2.offsetLocation(mScrollX - getDragLayerLeft(), mScrollY - getDragLayerTop())
        return dispatchTouchEvent(ev2)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        launcher?.getStateManager()?.removeStateListener(this)
        launcher?.dragController?.removeDragListener(this)
        launcher?.lifecycle?.c(launcherLifecycleObserver)
        // Clearing the callback stops the badge from invalidating a view that is no longer
        // attached.
        mBadge?.setCallback(null)
    }

    override fun onDragEnd() {
        val openPopup = AbstractFloatingView.getOpenView(launcher, 2)
                as OplusPopupContainerWithArrow?
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity
        // While the icon fallen state is being handled, the label stays hidden even after the drag
        // ends.
        if (launcher != null && (OplusIconFallenAnimationManager.getInstance(launcher)
                .isHandingIconFallenState)) {
            setTextVisible(false)
        } else if (parent is ShortcutAndWidgetContainer) {
            // The label comes back only if no popup is open, so it does not show under the popup.
            if (openPopup == null) {
                setTextVisible(true)
            }
        }
    }

    override fun onDragStart(dragObject: DropTarget.DragObject?, options: DragOptions?) {
        val launcher = launcher
        if (launcher != null
            && (launcher.isInState(LauncherState.TOGGLE_BAR)
                    || launcher.isInState(LauncherState.PAGE_PREVIEW))
            && dragObject?.originalView != null
        ) {
            // The third argument is true when the dragged view is some other view, not this
            // container.
            applySelectedState(false, 0, dragObject.originalView != this)
        }
    }

    override fun onDragStateChange(isDragging: Boolean, hasAnimation: Boolean) {
        FloatHashCombiner.log("onDragStateChange: ", isDragging, ", hasAnimation = ", hasAnimation, "ShortcutContainer")
        // This flag stays true for as long as either a drag or its animation is in progress.
        mIsDraggingOrAnim = isDragging || hasAnimation
        if (!isDragging && !hasAnimation) {
            setTextVisible(true)
        } else {
            // Only a normal container moves to active. Any other state is kept while dragging.
            if (mState == ContainerState.NORMAL) {
                animateState(ContainerState.ACTIVE, true, true, null)
            }
            setTextVisible(false)
        }
    }

}
