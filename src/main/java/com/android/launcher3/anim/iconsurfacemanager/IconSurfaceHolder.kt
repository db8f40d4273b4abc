/*
 * Holds the state of one surface-backed floating icon for a clicked launcher view and passes the
 * real work to the manager from IconSurfaceManagerProxy. setUpFloatingIconSurface records whether
 * the view supports async surfaces, reuses any existing surface and registers an
 * IconSurfaceLoadedListener. When the icon drawable loads, that listener either keeps the existing
 * surface or renders the drawable into a new one, then queues hiding of the original icon on the
 * main thread. Window-animation calls reach the manager only while isViewSupportAsync is true.
 * Release paths make the icon visible again and clear the fields, and hasReset stops a queued hide
 * from undoing a restore that already ran.
 */
package com.android.launcher3.anim.iconsurfacemanager

import android.graphics.drawable.Drawable
import android.os.Debug
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import com.android.common.debug.LogUtils
import com.android.launcher3.Launcher
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.OplusDeviceProfile
import com.android.launcher3.anim.floatingdrawable.DrawableSize
import com.android.launcher3.anim.floatingdrawable.IconSurface
import com.android.launcher3.anim.floatingdrawable.getDrawableView
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.folder.big.BigFolderItemIcon
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.Executors
import com.android.launcher3.views.FloatingIconView
import com.android.launcher3.views.OplusFloatingIconView
import com.oplus.quickstep.utils.ChoreographerUtil

class IconSurfaceHolder(
    private val launcher: Launcher,
    private val deviceProfile: OplusDeviceProfile,
) {
    /**
     * Looked up once per holder; the nested listener reaches it through holder.
     */
    private val iconSurfaceManager =
        IconSurfaceManagerProxy.INSTANCE.get()

    /**
     * The listener reads this to choose between reusing a surface (sc not null) and drawing a new
     * one, and writes the result back here.
     */
    var currentFloatingIconSurface: IconSurface? = null

    private var lastFloatingIconView: FloatingIconView? = null

    /**
     * The view restored and released by releaseIconSurface and releaseAllIconSurface; it is set
     * only when setup reaches the listener registration.
     */
    var lastClickedView: View? = null

    private var lastIconView: View? = null

    /**
     * Gates startWindowAnim, endWindowAnim and setRemoteInterrupt; it is set by
     * setUpFloatingIconSurface or setViewSupportAsync and cleared by the release paths.
     */
    private var isViewSupportAsync = false

    /**
     * Set to true after an icon is restored and cleared by setup; queued hideOriginalIcon tasks
     * check it when they run, so a restore that runs first keeps the icon visible.
     */
    private var hasReset = false

    fun releaseIconSurface() {
        LogUtils.d(TAG, "releaseIconSurface")

        // lastClickedView must be used here, before it is cleared below; the restore itself may be
        // posted to the main thread but keeps its own reference to the view.
        resetIconToVisible(lastClickedView)
        iconSurfaceManager.releaseIconSurface(lastClickedView)

        currentFloatingIconSurface = null
        lastFloatingIconView = null
        lastClickedView = null
        lastIconView = null
        isViewSupportAsync = false
    }

    fun releaseAllIconSurface(
        immediate: Boolean,
        clickedView: View?,
        reset: Boolean = false,
    ) {
        LogUtils.i(TAG, "releaseAllIconSurface: ${!reset}, ${!immediate}")
        // Only the previously clicked icon is restored when another view was clicked
        if (reset && immediate) {
            // In this branch nothing is released or cleared; only a different, earlier view is
            // made visible again, so the surface stays alive for clickedView.
            if (lastClickedView != clickedView) {
                resetIconToVisible(lastClickedView)
            }
        } else {
            (lastFloatingIconView as? OplusFloatingIconView)?.resetIconToVisible()
            resetIconToVisible(lastClickedView)
            // Any other flag combination tears everything down, using the drag layer as the view
            // for the forced release.
            iconSurfaceManager.forceReleaseIconSurfaceSafely(launcher.dragLayer)
            LogUtils.i(TAG, "force release icon surface")
            currentFloatingIconSurface = null
            lastFloatingIconView = null
            lastClickedView = null
            lastIconView = null
            isViewSupportAsync = false
        }
    }

    private fun resetIconToVisibleImp(clickedView: View) {
        LogUtils.i(TAG, "resetIconToVisibleImp")
        // When the view must stay hidden, for example while it is being dragged, only its
        // visibility is left alone; the icon flags below are still reset.
        if (OplusFloatingIconView.checkShowOriginalView(clickedView, launcher) &&
            !launcher.dragLayer.isDragging(clickedView)
        ) {
            clickedView.visibility = View.VISIBLE
        } else {
            LogUtils.i(
                TAG,
                "resetIconToVisibleImp: clickedView can't be visible because is dragged.",
            )
        }

        if (clickedView is OplusBubbleTextView) {
            with(clickedView) {
                setIconVisibleForFIView(true)
                mOPlusBtvExtV2.resetAllFlagImmediately(true)
            }
        } else if (clickedView is FolderIcon) {
            with(clickedView) {
                setIconVisible(true)
                if (hasDot()) {
                    // Scales the folder's dot from 0 to 1 so it reappears with the icon.
                    animateDotScale(0f, 1f)
                }
            }
        }
        // Set even when visibility was left unchanged, so queued hides are still skipped.
        hasReset = true
    }

    fun endWindowAnim(
        view: View?,
        fromIcon: Boolean,
        forceDoAfterEndWindowAnim: Boolean,
        animType: Int,
    ) {
        // Without async support nothing happens, not even the icon restore.
        if (isViewSupportAsync) {
            // For an icon animation the icon is restored only when the manager allows it with the
            // remote-interrupt check on; otherwise it is always restored. The manager call follows
            // in either case.
            if (fromIcon &&
                iconSurfaceManager.canSetIconVisibleOnAnimationEnd(view, true)
            ) {
                resetIconToVisible(view)
            } else if (!fromIcon) {
                resetIconToVisible(view)
            }
            iconSurfaceManager.endWindowAnim(
                view,
                fromIcon,
                forceDoAfterEndWindowAnim,
                animType,
            )
        }
    }

    fun startWindowAnim(view: View?, fromIcon: Boolean) {
        if (isViewSupportAsync) {
            iconSurfaceManager.startWindowAnim(view, fromIcon)
        }
    }

    fun resetIconToVisible(clickedView: View?) {
        LogUtils.i(TAG, "reset icon when anim exception")
        if (clickedView != null) {
            // Off the main thread the restore is posted, so visibility and hasReset change later
            // rather than before this method returns.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                Executors.MAIN_EXECUTOR.handler.post {
                    resetIconToVisibleImp(clickedView)
                }
            } else {
                resetIconToVisibleImp(clickedView)
            }
        }
    }

    fun setRemoteInterrupt(clickedView: View?, interrupt: Boolean) {
        if (isViewSupportAsync) {
            iconSurfaceManager.setRemoteInterrupt(clickedView, interrupt)
        }
    }

    fun setUpFloatingIconSurface(
        floatingIconView: FloatingIconView?,
        clickedView: View?,
        isFullscreen: Boolean,
        targetIconId: Int,
        keepFolderIcon: Boolean = true,
    ) {
        // needRedraw is passed as false and keepFolderIcon goes into the doingZoomAnim slot.
        isViewSupportAsync = iconSurfaceManager.isViewSupportAsync(clickedView)
        if (!isViewSupportAsync) return
        val floatingIconSurfaceContainerView =
            (launcher as? com.android.launcher.Launcher)?.floatingIconSurfaceContainerView
        currentFloatingIconSurface =
            iconSurfaceManager.getIconSurfaceIfPossible(
                clickedView,
                floatingIconSurfaceContainerView,
                false,
                keepFolderIcon)
        // When hideOriginal is false, setup stops here: a reused surface is stored, but no view is
        // recorded and no listener is set, so the release paths will not restore this view.
        if (floatingIconView?.hideOriginal == false) {
            return
        }
        lastFloatingIconView = floatingIconView
        lastClickedView = clickedView
        hasReset = false

        LogUtils.i(
            TAG,
            "setUpFloatingIconSurface needRedrawIconSurface: ${currentFloatingIconSurface?.sc == null}, iconId: ${targetIconId}, callers: ${Debug.getCallers(10)}")
        (floatingIconView as? OplusFloatingIconView)?.setIconLoadedListener(
            IconSurfaceLoadedListener(
                iconId = targetIconId,
                clickedView = clickedView,
                floatingIconView = floatingIconView,
                cropHeight = isFullscreen,
                iconContainerSurface = floatingIconSurfaceContainerView,
                holder = this@IconSurfaceHolder,
            )
        )
    }

    /**
     * Refreshes only the async flag and records no view.
     */
    fun setViewSupportAsync(clickedView: View?) {
        isViewSupportAsync = iconSurfaceManager.isViewSupportAsync(clickedView)
    }

    /**
     * Keeps the setup-time values, so a later setup with another view does not change what this
     * listener acts on.
     */
    class IconSurfaceLoadedListener(
        private val holder: IconSurfaceHolder,
        private val iconId: Int,
        private val clickedView: View?,
        private val floatingIconView: FloatingIconView?,
        private val cropHeight: Boolean,
        private val iconContainerSurface: SurfaceView?,
    ) : OplusFloatingIconView.IconDrawableLoadedListener {
        override fun onDrawableLoaded(
            drawable: Drawable?,
            scale: Float?,
            isIconClamped: Boolean,
            needAdjustCornerRadius: Boolean,
        ) {
            LogUtils.i(
                TAG,
                "setUpFloatingIconSurface drawable ready, need set surface now floatingIconForegroundSurface: ${holder.currentFloatingIconSurface}")
            if (holder.currentFloatingIconSurface?.sc != null) {
                // surface already exists, only the original icon needs hiding
                LogUtils.d(TAG, "no need to redraw as same iconsurface")
                // The original icon is hidden only if the view's current id still equals the id
                // captured at setup.
                if (iconId == holder.iconSurfaceManager.getViewId(clickedView)) {
                    Executors.MAIN_EXECUTOR.execute {
                        LogUtils.i(TAG, "hideOriginalIcon: ${holder.hasReset}")
                        if (!holder.hasReset) {
                            (floatingIconView as? OplusFloatingIconView)?.hideOriginalIcon(clickedView)
                        }
                    }
                }
                return
            }
            // A BigFolderItemIcon gets its real bounds as the size, and every other view gets 0 by
            // 0; a null scale counts as 1.
            drawable?.let { itDrawable ->
                val lastView: View? = clickedView
                val drawableView = getDrawableView(
                    holder.launcher,
                    itDrawable,
                    holder.iconSurfaceManager.getLauncherCardBitmap(lastView),
                    scale ?: 1f,
                    holder.deviceProfile,
                    lastView is BigFolderItemIcon,
                    DrawableSize(
                        (lastView as? BigFolderItemIcon)?.realBigFolderItemBounds?.width() ?: 0,
                        (lastView as? BigFolderItemIcon)?.realBigFolderItemBounds?.height() ?: 0,
                    ),
                    cropHeight,
                    isIconClamped,
                    needAdjustCornerRadius,
                    (lastView?.tag as? ItemInfo)?.targetPackage,
                )
                holder.lastIconView = drawableView
                // The new surface is sized from drawableSize and placed using the original width
                // and height.
                holder.currentFloatingIconSurface =
                    holder.iconSurfaceManager.transferViewToSurface(
                        clickedView = drawableView,
                        iconChartView = lastView,
                        viewRootImpl = holder.launcher.dragLayer.viewRootImpl,
                        iconContainerSurface = iconContainerSurface,
                        surfaceName =
                            "${holder.iconSurfaceManager.getViewId(lastView)}-iconViewSurface",
                        width = drawableView.drawableSize.width,
                        height = drawableView.drawableSize.height,
                        position = DrawableSize(
                            drawableView.originalWidth,
                            drawableView.originalHeight,
                        ),
                        isIconClamped = drawableView.isIconClamped(),
                        bgSize = drawableView.cropOffset(),
                        needAdjustCornerRadius = drawableView.needAdjustCornerRadius()
                    )
                // As in the reuse path, hiding is queued on the main executor and checks hasReset
                // when it runs, not when it is queued.
                if (iconId == holder.iconSurfaceManager.getViewId(lastView)) {
                    Executors.MAIN_EXECUTOR.execute {
                        LogUtils.d(TAG, "hideOriginalIcon: ${holder.hasReset}")
                        if (!holder.hasReset) {
                            (floatingIconView as? OplusFloatingIconView)?.hideOriginalIcon(lastView)
                        }
                    }
                }
                LogUtils.i(
                        TAG,
                        "setUpFloatingIconSurface set here: ${holder.currentFloatingIconSurface}",
                    )
            } ?: LogUtils.i(TAG, "drawable is null cannot do nothing")
        }

        override fun onFinish() {
            LogUtils.d(
                TAG,
                "setUpFloatingIconSurface onFinish called, callers: ${Debug.getCallers(20)}",
            )
            // Unlike releaseIconSurface, this leaves lastClickedView and the other fields
            // untouched and releases the listener's own clickedView.
            val finishRunnable = {
                LogUtils.d(TAG, "setUpFloatingIconSurface release last icon now")
                holder.resetIconToVisible(clickedView)
                holder.iconSurfaceManager.releaseIconSurface(clickedView)
                holder.currentFloatingIconSurface = null
            }
            // While the launcher is resumed, the release waits for the next frame callback with 0
            // delay; otherwise it runs at once.
            if (holder.launcher.isResumed) {
                ChoreographerUtil.postFrameCallbackDelay(finishRunnable, 0)
            } else {
                finishRunnable.invoke()
            }
        }
    }

    companion object {
        private const val TAG = "IconSurfaceHolder"
    }
}
