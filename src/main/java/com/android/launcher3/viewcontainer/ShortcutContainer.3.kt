package com.android.launcher3.viewcontainer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Debug
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.android.common.util.IconUtils
import com.android.common.util.IconUtils.MorphIconLoadRequest
import com.android.launcher.Launcher
import com.android.launcher.SpringForceFactory
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.layout.IResizeFramePainter
import com.android.launcher.layout.IVariableSizeHostView
import com.android.launcher.layout.ItemResizeFrame
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BubbleTextView
import com.android.launcher3.CellLayout
import com.android.launcher3.DeviceProfile
import com.android.launcher3.ICreateFolderBaseView
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherState
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.Utilities
import com.android.launcher3.WorkspaceHelper
import com.android.launcher3.anim.IAppTransitionAnimaDelegateTarget
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.DraggableView
import com.android.launcher3.iconrender.impl.ISelectRender
import com.android.launcher3.iconrender.impl.ISelectable
import com.android.launcher3.icons.DotRenderer
import com.android.launcher3.logging.FileLog
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.morphicon.MorphIconLoader
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.util.TouchController
import com.garberex.appcompat.animation.dynamicanimation.COUIFloatPropertyCompat
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable

import kotlin.jvm.internal.Ref

@SuppressLint("ViewConstructor")
class ShortcutContainer @JvmOverloads constructor(
    private val mContext: Context
) : FrameLayout(mContext), IAreaWidget, DraggableView, IResizeFramePainter,
    IVariableSizeHostView, TouchController, OplusPopupContainerWithArrow.OnClosePopupContainerListener,
    DragController.DragListener, ISelectRender, ISelectable<View>,
    WordlessDesktopNotifiable, StateManager.StateListener<LauncherState>, ICreateFolderBaseView,
    StateRestorer, IGainFocusOrHoverPainter {
    companion object {
        private const val TAG = "ShortcutContainer"

        const val DOT_OFF_ALPHA_END = 255f
        const val DOT_OFF_SCALE_END = 1f
        const val DOT_ON_ALPHA_END = 0f
        const val DOT_ON_SCALE_END = 0f

        @JvmStatic
        fun isSupportShortcutContainer(bubbleTextView: BubbleTextView): Boolean {
            // Only icons whose replace state is OFF can be turned into a container.
            return getIconReplaceState(bubbleTextView) == BubbleTextView.ICON_REPLACE_STATE_OFF
        }
    }

    private var animatingToBubbleTextView: BubbleTextView? = null
    private var mBadge: Drawable? = null
    private var mBadgeSize = 0
    private var mDotAlphaSpringAnim: COUISpringAnimation? = null
    private var mDotScaleSpringAnim: COUISpringAnimation? = null
    private var mInfo: ShortcutContainerInfo? = null
    private var mIsResizeFrameShow = false
    private var mWaitingCleanUpFancyDrawable: IconFancyDrawable? = null
    private var pendingClickEvent: Runnable? = null

    private val mDotPrams = DotRenderer.DrawParams()

    private val dotAlphaProperty = object : COUIFloatPropertyCompat<ShortcutContainer>("DrawParamsAlpha") {
        override fun getValue(`object`: ShortcutContainer): Float {
            return `object`.mDotPrams.alpha
        }

        override fun setValue(`object`: ShortcutContainer, value: Float) {
            mDotPrams.alpha = value
            invalidate()
        }
    }

    private var isShowBadge = true
    private val mMainHandler = Handler(Looper.getMainLooper())

    // Current interaction state of this container.
    private var mState: ContainerState = ContainerState.NORMAL

    enum class ContainerState {
        NORMAL, ACTIVE, EDITING, REPLACE, DRAGGING
    }

    private fun isEventInValidTouchArea(ev: MotionEvent): Boolean {
        return backgroundBounds.contains(ev.x.toInt(), ev.y.toInt())
    }

    private fun loadClusterIcon(result: MorphIconLoadRequest,
                                cleanUpCallback: (IconFancyDrawable?) -> Unit): MorphIconLoadRequest {
        val launcher = launcher
        // Without a launcher the app-wide device profile is used. Either branch throws if it
        // yields null.
        val deviceProfile: DeviceProfile = if (launcher != null) {
            launcher.deviceProfile!!
        } else {
            LauncherAppState.getInstance(context).invariantDeviceProfile.getDeviceProfile(context)!!
        }
        val loadResult = IconUtils.loadClusterIcon(result, LauncherAppState.getInstance(context).iconCache,
            deviceProfile, mContext, cleanUpCallback)

        // Only notify for color pair changed.
        if (!loadResult.loadFailed && loadResult.isColorPairChanged) {
            mMainHandler.post {
                LogUtils.d("Cluster_Icon", TAG, "loadClusterIcon notifyAdapterChange for colorChange")
                notifyAdapterChange(true /* forceUpdateAll */)
            }
        }
        return loadResult
    }

    /**
     * Load cluster icon based on the input info.
     *
     * @return The async loader.
     */
    private fun loadClusterIconInBackground(info: ItemInfoWithIcon, workerHandler: Handler): MorphIconLoader<*> {
        // No placeholder icon is requested, and the icon is sized from the item's span.
        val result = MorphIconLoadRequest(info, false /*needUsePlaceholderIcon */, info.spanX, info.spanY)
        // Cleared before a new load starts so that load's drawable can be recorded by
        // runCleanUpCallback.
        mWaitingCleanUpFancyDrawable = null
        val loader = MorphIconLoader(
            workerHandler,
            { loadClusterIcon(result, ::runCleanUpCallback) },
            Executors.MAIN_EXECUTOR,
            ::flipToClusterIconWhenLoadFinish,
            ::clearStrokeManager,
            info
        )
        // Posted at the front of the worker queue so this load runs before work already waiting on
        // that handler.
        Utilities.postAtFrontOfQueue(workerHandler, loader)
        return loader
    }

    private fun runCleanUpCallback(data: IconFancyDrawable?) {
        // Keeps only the first non-null drawable since the reset in loadClusterIconInBackground;
        // later drawables from the same load are ignored.
        if (data != null && mWaitingCleanUpFancyDrawable == null) {
            LogUtils.d("Cluster_Icon", TAG, "store FancyDrawable=$data")
            mWaitingCleanUpFancyDrawable = data
        }
    }

    private fun clearStrokeManager(info: ItemInfoWithIcon?) {
        val bubbleTextView = strokeManager?.hostView as? BubbleTextView ?: return
        // Detaches only when the stroke host still shows the same item, so a manager already moved
        // to another item is left alone.
        if (bubbleTextView.tag == info) {
            bubbleTextView.strokeManager = null
        }
    }

    private fun oldForceHideDot(forceHideDot: Boolean, animate: Boolean) {
        // While the resize frame is shown the dot stays hidden whatever the caller asks.
        val finalHide = forceHideDot || mIsResizeFrameShow
        if (LogUtils.isLoggableDebug()) {
            val caller = Debug.getCallers(5 /* depth */)
            LogUtils.d(TAG, "forceHideDot: hide = $forceHideDot, finalHide = $finalHide, animate = $animate, caller = $caller")
        }
        // Hidden means alpha 0 and scale 0. Shown means alpha 255, on a 0..255 scale, and scale 1.
        val targetDotAlpha = if (finalHide) DOT_ON_ALPHA_END else DOT_OFF_ALPHA_END
        val targetDotScale = if (finalHide) DOT_ON_SCALE_END else DOT_OFF_SCALE_END
        if (animate) {
            animateDotAlpha(mDotPrams.alpha, targetDotAlpha)
            animateDotScale(mDotPrams.scale, targetDotScale)
        } else {
            // Running springs are stopped before the direct assignment so they cannot overwrite
            // the new values afterwards.
            mDotScaleSpringAnim?.c()
            mDotAlphaSpringAnim?.c()
            mDotPrams.scale = targetDotScale
            mDotPrams.alpha = targetDotAlpha
            invalidate()
        }
    }

    private fun redirectTouchPointToRecycleView(ev: MotionEvent) {
        val realActionIndex = ev.actionIndex
        val x = ev.getXDispatchLocation(realActionIndex)
        val y = ev.getYDispatchLocation(realActionIndex)
        // Only a point outside a RecyclerView that has real size is moved, and each axis is
        // clamped to its nearest edge. With left=0 and right=300, x=-20 becomes 0, x=350 becomes
        // 300, and x=120 is left as is.
        if (!isTransformedTouchPointInView(x, y, mRecyclerView, null) && mRecyclerView.width > 0 && mRecyclerView.height > 0) {
            val targetX = if (x < mRecyclerView.left) {
                mRecyclerView.left.toFloat()
            } else if (x > mRecyclerView.right) {
                mRecyclerView.right.toFloat()
            } else {
                x
            }
            val targetY = if (y < mRecyclerView.top) {
                mRecyclerView.top.toFloat()
            } else if (y > mRecyclerView.bottom) {
                mRecyclerView.bottom.toFloat()
            } else {
                y
            }
            // Logged only on ACTION_DOWN so a stream of move events does not flood the log.
            if (ev.action == MotionEvent.ACTION_DOWN) {
                LogUtils.i(TAG, "redirectTouchPointToRecycleView x:$x->$targetX, y:$y->$targetY")
            }
            ev.setLocation(targetX, targetY)
        }
    }

    private fun replaceToBubbleTextViewEnd(launcher: Launcher, bubbleTextView: BubbleTextView?) {
        FileLog.d(TAG, "replaceToBubbleTextView: end")
        val strokeView = AbstractFloatingView.getAnyView<ItemResizeFrame>(launcher, 33554432)

        if (strokeView != null && bubbleTextView != null) {
            val hostView = strokeView.strokeManager.hostView as? ShortcutContainer
            val containerInfo = hostView?.shortcutContainerInfo
            val applicationItem = containerInfo?.applicationItem
            // The resize frame moves to the icon only when it belongs to a container for this same
            // app item. It is detached again when the frame's animation ends.
            if (applicationItem == bubbleTextView.tag) {
                bubbleTextView.strokeManager = strokeView.strokeManager
                strokeView.strokeManager.updateHostView(bubbleTextView)
                strokeView.strokeManager.addEndRunnable {
                    bubbleTextView.strokeManager = null
                }
            }
        }

        val state = LauncherState.SPRING_LOADED
        // In spring-loaded state the icon's visibility is left untouched.
        if (!launcher.isInState(state)) {
            bubbleTextView?.visibility = VISIBLE
        }
        bubbleTextView?.setBadgeVisibility(true, true)
        bubbleTextView?.alpha = 1f
        bubbleTextView?.hideDot(false, true)
        bubbleTextView?.setIconVisible(true)
        bubbleTextView?.invalidate()
        bubbleTextView?.z = 0f
        bubbleTextView?.setDisableIconPressAnim(false)
        bubbleTextView?.isLongClickable = true
        launcher.workspace.removeWorkspaceItem(this)

        // When the icon is the view being dragged in spring-loaded state, its cells are freed so
        // the drop can use them. Otherwise the cells are claimed again, since this container
        // leaves the workspace.
        if (bubbleTextView != null && bubbleTextView.visibility == INVISIBLE &&
            this.launcher?.isInState(state) == true &&
            this.launcher?.dragController?.dragObject?.originalView == bubbleTextView) {
            LogUtils.d(TAG, "replaceToBubbleTextView: markCellsAsUnoccupiedForView!")
            (bubbleTextView.parent?.parent as? CellLayout)?.markCellsAsUnoccupiedForView(bubbleTextView)
        } else {
            (bubbleTextView?.parent?.parent as? CellLayout)?.markCellsAsOccupiedForView(bubbleTextView)
        }

        (parent as? ShortcutAndWidgetContainer)?.removeView(this)
        // A non-null parent here means the view was not in a ShortcutAndWidgetContainer and is
        // still attached, so its dot is restored.
        if (this.parent != null) {
            forceHideDot(false, true /* animate */)
        }
        // Any click that arrived during the swap is replayed only after the icon is back.
        pendingClickEvent?.run()

        // The state is reset last, so the swap counts as in progress until every step above is
        // done.
        animatingToBubbleTextView = null
        mState = ContainerState.NORMAL
    }

    private fun clearAppTransitionDelegate(child: View, itemInfo: ItemInfo): Boolean {
        (child as? IAppTransitionAnimaDelegateTarget)?.setAppTransitionDelegateView(null)
        // Always returns false.
        return false
    }

    // Records whether the visited workspace item or view is the replaced one.
    private fun markFindInWorkSpace(findInWorkSpace: Ref.BooleanRef, info: WorkspaceItemInfo?,
                                    bubbleTextView: BubbleTextView?, itemInfo: ItemInfo?, child: View?): Boolean {
        // A match on either the item info or the view counts as found.
        val found = itemInfo == info || child == bubbleTextView
        findInWorkSpace.element = found
        return found
    }

    // Replaces this container when the given icon is no longer found on the workspace.
    private fun replaceToBubbleTextViewIfNeeded(cur: View) {
        val bubbleTextView = cur as? BubbleTextView ?: return
        val launcher = launcher ?: return
        val curINfo = bubbleTextView.mInfo ?: return
        val workspace = launcher.workspace ?: return
        val findInWorkSpace = WorkspaceHelper.getHomescreenIconByItemId(workspace, curINfo.id) != null
        // Nothing is replaced while the icon is still on the home screen.
        if (!findInWorkSpace) {
            replaceToBubbleTextView(false, false)
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "replaceToBubbleTextViewIfNeeded, view exists= $findInWorkSpace")
        }
    }

    private fun setBadgeVisibilityInner(isVisible: Boolean) {
        isShowBadge = isVisible

        // Off the main thread only the flag is updated. Bounds and redraw wait for the next
        // main-thread change.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val bounds = backgroundBounds
            val badge = mBadge
            if (badge != null) {
                val right = bounds.right
                val size = mBadgeSize
                val bottom = bounds.bottom
                // The badge is anchored to the bottom-right corner of the background. With
                // right=200, bottom=200 and size=40 the bounds are (160, 160, 200, 200).
                badge.setBounds(right - size, bottom - size, right, bottom)
            }
            invalidate()
        }
    }

    private fun startDotAlphaSpring(endAlpha: Float, response: Float, bounce: Float,
                                    startAlpha: Float = mDotPrams.alpha) {
        mDotAlphaSpringAnim?.c()
        mDotAlphaSpringAnim = COUISpringAnimation(this, dotAlphaProperty).apply {
            A = SpringForceFactory.createSpringForce(endAlpha, bounce, response)
            m(startAlpha)
            a { _, _, _, _ -> mDotAlphaSpringAnim = null }
            v()
        }
    }

}
