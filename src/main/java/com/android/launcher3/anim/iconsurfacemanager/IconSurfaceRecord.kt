/*
 * Holds one icon surface for a launch or close animation. It loads the clicked icon's drawable,
 * draws it into a SurfaceControl under the launcher's window, hands it to callers through
 * IconSurfaceCallback, and later hides, removes or reuses it. There are two load paths.
 * preLoadIcon can pre-draw the surface and set isPreDraw; loadIconSurface then either returns the
 * finished result or parks its callback in preLoadCallback until notifyIconSurfaceDrawn delivers
 * it. Without a pre-draw, loadIconSurface draws on demand. surfaceRelease marks the record
 * finished, so loads that finish late create no surface. After each reparent,
 * allowRemoveIconSurface holds back a pending hide/remove action until the reparent transaction
 * commits or a few frames pass.
 */
package com.android.launcher3.anim.iconsurfacemanager

import android.graphics.Canvas
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Debug
import android.os.SystemClock
import android.view.SurfaceControl
import android.view.SurfaceSession
import android.view.View
import android.view.ViewRootImpl
import com.android.common.config.FeatureOption
import com.android.common.util.HDRUIHelper
import com.android.common.util.SplitScreenUtils
import com.android.common.util.WidgetUtils
import com.android.launcher.UiConfig
import com.android.launcher3.Launcher
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.anim.floatingdrawable.AbsDrawableView
import com.android.launcher3.anim.floatingdrawable.DrawableSize
import com.android.launcher3.anim.floatingdrawable.IconCropWidthDirection
import com.android.launcher3.anim.floatingdrawable.IconSurface
import com.android.launcher3.anim.floatingdrawable.LoadSurfaceSizeParams
import com.android.launcher3.anim.floatingdrawable.getDrawableView
import com.android.launcher3.dragndrop.LauncherBaseCardDrawable
import com.android.launcher3.folder.big.BigFolderItemIcon
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.morphicon.IMorphIconView
import com.android.launcher3.search.IndicatorEntry
import com.android.launcher3.util.DisplayController
import com.android.launcher3.viewcontainer.GridRecyclerView
import com.android.launcher3.views.FloatingIconView
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.RectTransformHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.utils.ChoreographerUtil
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Each instance owns at most one icon surface at a time, in currentFloatingIconSurface, plus the
 * last clicked view and an IconViewManager created with the same recordId.
 */
class IconSurfaceRecord(val recordId: Int) {
    /**
     * Set at construction; preLoadIcon sets it to -1 and updateActiveTimeStamp refreshes it, and
     * isExpired compares against it.
     */
    private var lastActiveTime = SystemClock.uptimeMillis()
    /**
     * Source of SurfaceControls; its isIconSurfaceReuseEnable result decides whether old surfaces
     * are hidden and detached or removed and released.
     */
    private val surfaceHolderProvider = IconSurfaceProvider.INSTANCE.get()
    /**
     * Loads the icon drawable and hides or restores the original icon view; releaseSurface
     * releases it.
     */
    var iconViewManager = IconViewManager(recordId)
        private set

    /**
     * Written by transferViewToSurface and cleared on release; volatile so a write from one thread
     * is seen by readers such as the locked check in loadIconSurface.
     */
    @Volatile
    private var currentFloatingIconSurface: IconSurface? = null

    /**
     * Holds the caller's callback when loadIconSurface arrives before a pre-draw has delivered its
     * result; notifyIconSurfaceDrawn calls it under the same lock.
     */
    @Volatile
    private var preLoadCallback: IconSurfaceCallback? = null

    /**
     * Set under the lock once a pre-draw reports, even with a null surface, so loadIconSurface can
     * tell "not drawn yet" from "drawn as null".
     */
    @Volatile
    private var preDrawFinished = false

    private var lastClickedView: View? = null
    /**
     * Becomes true on the first releaseSurface call and is never reset; onIconLoaded and
     * isIconSurfaceValid check it.
     */
    private var surfaceRelease = AtomicBoolean(false)
    /**
     * True only while preLoadIcon has started a pre-draw for an eligible view; it selects the
     * branch taken in loadIconSurface.
     */
    private val isPreDraw = AtomicBoolean(false)
    /**
     * Cleared by reparentIconSurface and set again by executeHideOrRemoveIconSurfaceRunnable;
     * while false, hide/remove work is stored instead of run.
     */
    private val allowRemoveIconSurface = AtomicBoolean(true)
    /**
     * At most one pending hide/remove action; a newer request overwrites an older one that has not
     * run.
     */
    private var hideOrRemoveIconSurfaceRunnable: Runnable? = null

    /**
     * 复用当前的 icon surface，并刷新激活时间
     */
    fun reuseIconSurface() {
        LogUtils.d(TAG, "reuseIconSurface: id: $recordId, ${currentFloatingIconSurface?.sc}")
        updateActiveTimeStamp()
        // The surface control may be null here and is passed to the provider as is.
        return surfaceHolderProvider.reuseIconSurface(currentFloatingIconSurface?.sc)
    }

    /**
     * 更新当前 IconSurfaceRecord 的激活时间，用于 isExpired 的超时判断
     */
    fun updateActiveTimeStamp() {
        LogUtils.d(TAG, "updateActiveTimeStamp: id: $recordId")
        lastActiveTime = SystemClock.uptimeMillis()
    }

    fun getIconSurface() = currentFloatingIconSurface

    fun getClickView() = lastClickedView

    fun loadIconSurface(
        clickedView: View?,
        session: SurfaceSession,
        launcher: Launcher,
        cropHeight: Boolean,
        loadSizeParams: LoadSurfaceSizeParams,
        radiusEnable: Boolean,
        callback: IconSurfaceCallback,
    ) {
        // A null view ends the call without invoking callback, so the caller receives no result at
        // all.
        if (clickedView == null) {
            LogUtils.e(TAG, "clickedView is null, so return here, id = $recordId")
            return
        }
        lastClickedView = clickedView
        // Without a pre-draw, the surface is built now, and onIconLoaded hands it straight to this
        // callback.
        if (!isPreDraw.get()) {
            val originRect = RectF()
            // Fills originRect with the view's bounds measured for the closing direction;
            // onIconLoaded uses it as the origin rect.
            FloatingIconView.getLocationBoundsForView(
                launcher, clickedView,
                false /* isOpening */,
                originRect, Rect()
            )
            iconViewManager.getIcon(object : IconViewCallback {
                override fun onDrawableLoaded(
                    drawable: Drawable?,
                    isIconClamped: Boolean,
                    isStyleBounds: Boolean
                ) {
                    onIconLoaded(
                        clickedView,
                        session,
                        launcher,
                        cropHeight,
                        loadSizeParams,
                        radiusEnable,
                        drawable,
                        isIconClamped,
                        isStyleBounds,
                        originRect, callback
                    )
                }
            }, !UiConfig.isGreenLand())
        } else {
            // Pre-drawn path: the record is marked active again before the pre-drawn result is
            // read or waited for.
            reuseIconSurface()
            // This lock pairs with the synchronized blocks in onIconLoaded. The callback is either
            // stored before onIconLoaded reads preLoadCallback, or it sees the finished result
            // here, so neither path misses the result.
            synchronized(this) {
                LogUtils.d(
                    TAG,
                    "id: $recordId, loadIconSurface: ${getIconSurface()}"
                )
                // Example: while the pre-draw is still running, the surface is null and
                // preDrawFinished is false, so the callback is parked. A pre-draw that finished
                // with a null surface still reaches the callback here, with null.
                if (getIconSurface() == null && !preDrawFinished) {
                    preLoadCallback = callback
                } else {
                    callback.onIconSurfaceDrawn(getIconSurface())
                }
            }
        }
    }

    /**
     * Shared by both load paths. The on-demand path passes a callback; the pre-draw path passes
     * none, and notifyIconSurfaceDrawn routes the result. Each return path reports exactly once,
     * with null on failure.
     */
    private fun onIconLoaded(
        clickedView: View?,
        session: SurfaceSession,
        launcher: Launcher,
        cropHeight: Boolean,
        loadSizeParams: LoadSurfaceSizeParams,
        radiusEnable: Boolean,
        drawable: Drawable?,
        isIconClamped: Boolean,
        isStyleBounds: Boolean,
        originRect: RectF,
        callback: IconSurfaceCallback? = null,
    ) {
        // A record released while its drawable was loading creates no surface and reports null.
        if (surfaceRelease.get()) {
            LogUtils.e(TAG, "$recordId, surface released, no need to transfer")
            notifyIconSurfaceDrawn(callback, null)
            return
        }
        if (drawable == null) {
            notifyIconSurfaceDrawn(callback, null)
            return
        }
        drawable?.let {
            LogUtils.d(
                TAG,
                "$recordId, onDrawable ready, view is: ${clickedView?.tag}"
            )
            // Card items use the screenshot from their card drawable; otherwise IconSurfaceManager
            // is asked for a bitmap of the clicked view.
            val cardDrawable = it as? LauncherBaseCardDrawable
            val cardBitmap = cardDrawable?.cardViewScreenShot
                ?: IconSurfaceManager.INSTANCE.get().getLauncherCardBitmap(clickedView)
            val isMorphForm = clickedView is IMorphIconView && clickedView.isMorphForm()
            val info = clickedView?.tag as? ItemInfo
            val itemInfo = clickedView?.tag as? WorkspaceItemInfo
            // A folder combination needs item type 1 and a WorkspaceItemInfo that SplitScreenUtils
            // treats as a combination.
            val isFolderCombination = info?.itemType == 1
                    && itemInfo != null && SplitScreenUtils.isCombination(itemInfo)
            val isBreenoWordIcon = IndicatorEntry.isBreenoIndicator(clickedView)
            // Builds the view that transferViewToSurface draws; its drawable size, original size,
            // clamp state, crop offset and corner flag feed the IconSurface.
            val drawableView = getDrawableView(
                launcher,
                it,
                cardBitmap,
                loadSizeParams,
                cropHeight,
                isIconClamped,
                isStyleBounds,
                (clickedView?.tag as? ItemInfo)?.targetPackage,
                originRect,
                radiusEnable,
                isMorphForm,
                isFolderCombination,
                isBreenoWordIcon,
            )
            // The drawable view reports nothing to draw, so no surface is made and null is
            // reported.
            if (drawableView.isNoNeedDrawIconSurface()) {
                LogUtils.e(TAG, "draw to iconSurface fail, originalDrawable bitmap is null.")
                notifyIconSurfaceDrawn(callback, null)
                return
            }
            // 根据是否支持居中裁剪，决定 icon surface 宽度方向的裁剪方式
            val direction = if (RectTransformHelper.supportCropWidthCenter(isMorphForm)) IconCropWidthDirection.CENTER else IconCropWidthDirection.RIGHT
            // transferViewToSurface already stores a successful result in
            // currentFloatingIconSurface. Assigning here also sets the field to null when it
            // fails, so getIconSurface below reports this attempt's outcome.
            currentFloatingIconSurface = transferViewToSurface(
                view = drawableView,
                clickedView = clickedView,
                viewRootImpl = launcher.dragLayer.viewRootImpl,
                width = drawableView.drawableSize.width,
                height = drawableView.drawableSize.height,
                DrawableSize(drawableView.originalWidth, drawableView.originalHeight),
                drawableView.isIconClamped(),
                drawableView.cropOffset(),
                drawableView.needAdjustCornerRadius(),
                session,
                direction
            ).also { iconSurface ->
                LogUtils.i(
                    TAG,
                    "$recordId, setUpFloatingIconSurface set here: $iconSurface, preLoad: $preLoadCallback, callback: $callback"
                )
            }
            notifyIconSurfaceDrawn(callback, getIconSurface())
        }
    }

    /**
     * A non-null callback, from the on-demand path, is called directly. A null callback means the
     * pre-draw path, whose result goes to whatever loadIconSurface has parked.
     */
    private fun notifyIconSurfaceDrawn(callback: IconSurfaceCallback?, iconSurface: IconSurface?) {
        if (callback != null) {
            callback.onIconSurfaceDrawn(iconSurface)
        } else {
            // preDrawFinished is set under the lock that loadIconSurface also takes. A callback
            // parked earlier is called here; a loadIconSurface call that comes later sees the flag
            // and reads the surface itself.
            synchronized(this) {
                preDrawFinished = true
                preLoadCallback?.onIconSurfaceDrawn(iconSurface)
            }
        }
    }

    /**
     * Always starts the icon load. A pre-drawn surface is built only for an OplusBubbleTextView or
     * GridRecyclerView when needPreDraw is true and pos is non-empty; otherwise isPreDraw is
     * cleared and loadIconSurface draws on demand.
     */
    fun preLoadIcon(
        launcher: Launcher,
        clickedView: View?,
        hideOriginal: Boolean,
        pos: RectF,
        loadSizeParams: LoadSurfaceSizeParams,
        session: SurfaceSession,
        animType: CustomRectFSpringAnim.AnimType,
        needPreDraw: Boolean
    ) {
        // 提前加载图标
        iconViewManager.loadIcon(launcher, clickedView, hideOriginal)

        if ((clickedView is OplusBubbleTextView || clickedView is GridRecyclerView) && needPreDraw) {
            // An empty target rect, for example one with 0 width, disables pre-draw.
            if (pos.isEmpty) {
                isPreDraw.set(false)
                return
            }
            isPreDraw.set(true)
            // Reset so that a result left by an earlier pre-draw is not taken as this one's.
            preDrawFinished = false
            // With -1, isExpired reports true for any uptime above 4999 ms, until reuseIconSurface
            // or updateActiveTimeStamp refreshes the stamp.
            lastActiveTime = -1L
            // The helper works in a rect that covers the full device width and height from
            // deviceProfile.
            val helper = RectTransformHelper(
                RectF(
                    0f,
                    0f,
                    launcher.deviceProfile.config().widthPx.toFloat(),
                    launcher.deviceProfile.config().heightPx.toFloat()
                ),
                animType
            )
            val isMorphForm = clickedView is IMorphIconView && clickedView.isMorphForm()
            // The type check above smart-casts clickedView to a non-null view, so its width and
            // height are read directly.
            val params = RectTransformHelper.TransformParams().apply {
                originWidth = clickedView.width.toFloat()
                originHeight = clickedView.height.toFloat()
                setMorphIcon(isMorphForm)
            }
            // Both helper calls run before the icon callback, which reads params.isCropHeight as
            // its cropHeight argument.
            helper.getWindowCropStrategy(
                params, pos, DisplayController.INSTANCE.get(launcher).info.rotation, false
            )
            helper.initIconCropStrategy(params)
            iconViewManager.getIcon(object : IconViewCallback {
                override fun onDrawableLoaded(
                    drawable: Drawable?,
                    isIconClamped: Boolean,
                    isStyleBounds: Boolean
                ) {
                    // No callback is passed, so the result goes to preLoadCallback through
                    // notifyIconSurfaceDrawn. Corner radius is always enabled, and pos serves as
                    // the origin rect.
                    onIconLoaded(
                        clickedView,
                        session,
                        launcher,
                        params.isCropHeight,
                        loadSizeParams,
                        true,
                        drawable,
                        isIconClamped,
                        isStyleBounds,
                        pos
                    )
                }
            }, false)
        } else {
            isPreDraw.set(false)
        }
    }

    /**
     * Draws view into a new SurfaceControl under the launcher's root surface and wraps it as an
     * IconSurface. Returns null without making a surface when the animation duration scale is 0,
     * view is null, no ViewRootImpl is found or a size is negative. Any throwable during creation
     * or drawing also yields null.
     */
    private fun transferViewToSurface(
        view: View?,
        clickedView: View?,
        viewRootImpl: ViewRootImpl?,
        width: Int,
        height: Int,
        initSize: DrawableSize,
        supportIconExtended: Boolean,
        cropOffset: Int,
        needAdjustCornerRadius: Boolean,
        session: SurfaceSession,
        cropWidthDirection: IconCropWidthDirection,
    ): IconSurface? {
        if (AppLaunchAnimSpeedHandler.sDurationScale == 0f) {
            LogUtils.i(TAG, "transferViewToSurface: anim duration is 0")
            return null
        } else if (view == null) {
            LogUtils.e(TAG, "transferViewToSurface: view is null")
            return null
        }
        // The given root is preferred and the clicked view's root is the fallback; with neither
        // there is no parent surface.
        val validViewRootImpl = viewRootImpl ?: run {
            LogUtils.e(TAG, "transferViewToSurface: viewRootImpl is null")
            clickedView?.viewRootImpl ?: run {
                LogUtils.e(TAG, "transferViewToSurface: clicked view root impl is null")
                return null
            }
        }
        if (width < 0 || height < 0) {
            LogUtils.e(TAG, "transferViewToSurface: width and height must be positive")
            return null
        }

        // 通过 DragShadowBuilder 测量并绘制 view
        val shadowBuilder = View.DragShadowBuilder(view)
        val shadowSize = Point()
        val shadowTouchPoint = Point()
        // The default DragShadowBuilder reports the view's width and height as the size, and half
        // of each as the touch point.
        shadowBuilder.onProvideShadowMetrics(shadowSize, shadowTouchPoint)
        if (shadowSize.x < 0 || shadowSize.y < 0
            || shadowTouchPoint.x < 0 || shadowTouchPoint.y < 0
        ) {
            LogUtils.e(TAG, "transferViewToSurface: launchView dimensions must not be negative")
            return null
        }
        // A view with zero measured size falls back to the requested width and height.
        if (shadowSize.x == 0 || shadowSize.y == 0) {
            shadowSize.x = width
            shadowSize.y = height
        }

        // 获取点击 icon 的 drag layer viewroot 对应的 sc 作为新的 sc 的父节点
        val parentSurfaceControl = validViewRootImpl.surfaceControl
        try {
            LogUtils.i(
                TAG,
                "transferViewToSurface parent sc: $parentSurfaceControl, ${"id: $recordId}"}"
            )
            // Requested with the drawable width and height passed in, not with the shadow metrics.
            val surfaceControlTmp = surfaceHolderProvider.getSurfaceControl(
                session, width, height, parentSurfaceControl!!
            )
            val surface = surfaceControlTmp.surface
            // The wide colour gamut canvas is used only for a hardware-accelerated clicked view on
            // a device where FeatureOption reports WCG support.
            val canvas: Canvas =
                if (clickedView?.isHardwareAccelerated == true) {
                    if (FeatureOption.isSupportWCG(clickedView.context)) {
                        surface.lockHardwareWideColorGamutCanvas()
                    } else {
                        surface.lockHardwareCanvas()
                    }
                } else {
                    surface.lockHardwareCanvas()
                }

            try {
                // Clears to transparent first, so only the drawn icon shows on the surface.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR)
                shadowBuilder.onDrawShadow(canvas)
            } finally {
                // Posting in finally releases the canvas lock even when drawing throws.
                surface.unlockCanvasAndPost(canvas)
            }
            LogUtils.i(TAG, "transferViewToSurface id: $recordId")
            // matchDevice defaults to true when view is not an AbsDrawableView.
            currentFloatingIconSurface = IconSurface(
                surfaceControlTmp.sc, initSize, supportIconExtended,
                (view as? AbsDrawableView)?.matchDevice ?: true,
                cropOffset, needAdjustCornerRadius, cropWidthDirection
            )
            // Reparents to the same parent through reparentIconSurface, which also applies the HDR
            // ratio and holds back hide/remove until that transaction commits.
            reparentIconSurface(clickedView, parentSurfaceControl)
            return currentFloatingIconSurface
        } catch (e: Throwable) {
            LogUtils.e(
                TAG,
                "transferViewToSurface id: $recordId, error: ${e.message}, callers: ${Debug.getCallers(10)}"
            )
            return null
        }
    }

    /**
     * True when more than EXPIRED_TIME (5000 ms) has passed since lastActiveTime. Example: a stamp
     * at 10000 ms is expired from uptime 15001 ms.
     */
    fun isExpired() = SystemClock.uptimeMillis() - lastActiveTime > EXPIRED_TIME

    /**
     * With reuse disabled, the provider releases sc. With reuse enabled, a valid sc is detached
     * and hidden in one transaction and is not released here.
     */
    private fun removeIconSurfaceDirectly(sc: SurfaceControl?) {
        if (!surfaceHolderProvider.isIconSurfaceReuseEnable()) {
            surfaceHolderProvider.releaseSurfaceControl(sc)
        } else {
            if (null != sc && sc.isValid) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG,
                        "releaseIconSurface called: id: $recordId, $sc, callers: ${Debug.getCallers(10)}"
                    )
                }
                // Locks on sc, as the other surface edits in this record do, so detaching cannot
                // interleave with a reparent or hide of the same sc.
                synchronized(sc) {
                    val transaction = SurfaceControl.Transaction()
                    transaction.reparent(sc, null).hide(sc).apply()
                    transaction.close()
                }
            }
        }
    }

    /**
     * 在 IconSurfaceRecord 不再使用后调用此方法，清理 icon surface
     */
    fun releaseSurface(view: View?, releaseDirectly: Boolean = false,  removeCallback: Runnable?) {
        val debug = LogUtils.isLoggableDebug()
        if (debug) {
            LogUtils.d(
                TAG,
                "releaseSurface id: $recordId, releaseDirectly: $releaseDirectly, iconSurface: ${getIconSurface()?.sc}, callers: ${Debug.getCallers(10)}"
            )
        }
        // Only the first call that finds a surface does real work; later calls, and calls with no
        // surface, only mark the record released.
        if (!surfaceRelease.get() && getIconSurface() != null) {
            iconViewManager.release()
            // Without a view there is no applier for next-frame scheduling, so the surface is
            // removed at once.
            if (releaseDirectly || view == null) {
                removeIconSurfaceDirectly(currentFloatingIconSurface?.sc)
                surfaceHolderProvider.hideSurfaceControl(currentFloatingIconSurface?.sc)
                surfaceRelease.set(true)
                currentFloatingIconSurface = null
            } else {
                // Set before scheduling, so an icon load that finishes afterwards creates nothing
                // and isIconSurfaceValid turns false at once.
                surfaceRelease.set(true)
                val sc = getIconSurface()?.sc
                // The lambda runs only after the applier reports the surface safe to release, and
                // only if sc is non-null; until then currentFloatingIconSurface stays set.
                hideOrRemoveIconSurfaceInNextFrame(view, sc) {
                    removeCallback?.run()
                    surfaceHolderProvider.hideSurfaceControl(sc)
                    currentFloatingIconSurface = null
                }
            }
        } else {
            LogUtils.i(
                TAG,
                "already release or no surface: $recordId, ${iconViewManager.isHideOriginal()}"
            )
            surfaceRelease.set(true)
            // 原图标若仍处于隐藏状态，则恢复显示
            (view as? OplusBubbleTextView)?.run {
                if (alpha == 0f) {
                    alpha = 1f
                }
            }
        }
    }

    /**
     * 在下一帧隐藏或移除 icon surface
     * @param view 点击的图标 view
     */
    private fun hideOrRemoveIconSurfaceInNextFrame(
        view: View?,
        originSurface: SurfaceControl?,
        removeCallback: Runnable?
    ) {
        // The work goes through tryExecuteHideOrRemoveIconSurface, so it may wait until a pending
        // reparent has committed.
        LogUtils.d(TAG, "hideOrRemoveIconSurfaceInNextFrame called, id: $recordId, sc: $originSurface")
        // With a null view nothing is scheduled; releaseSurface releases directly in that case.
        view?.let { clickedView ->
            // BigFolderItemIcon 使用其所在的文件夹图标创建 applier
            val applier = SurfaceTransactionApplier(
                if (clickedView is BigFolderItemIcon) clickedView.getParentFolderIcon() else clickedView
            )
            tryExecuteHideOrRemoveIconSurface {
                LogUtils.d(TAG, "hideOrRemoveIconSurfaceInNextFrame run, id: $recordId, sc: $originSurface")
                // Locks on the surface so this transaction cannot interleave with a reparent or
                // direct removal of the same sc.
                if (originSurface != null) {
                    synchronized(originSurface) {
                        try {
                            val surfaceTransaction = SurfaceTransaction()
                            // Mirrors removeIconSurfaceDirectly: the surface is removed when reuse
                            // is disabled, and otherwise hidden and detached.
                            if (!surfaceHolderProvider.isIconSurfaceReuseEnable()) {
                                surfaceTransaction.forSurface(originSurface).setRemove()
                            } else {
                                surfaceTransaction.forSurface(originSurface).setHide()
                                    .reparent(null)
                            }
                            applier.scheduleApply(surfaceTransaction)
                            // removeCallback runs only once the applied transaction is safe to
                            // release, not immediately.
                            removeCallback?.let { callback ->
                                applier.addOnSafeToReleaseCallback {
                                    callback.run()
                                }
                            }
                        } catch (e: Throwable) {
                            LogUtils.e(TAG, "hideIconSurfaceInNextFrame error: ${e.message}")
                        }
                    }
                } else {
                    LogUtils.i(TAG, "hideIconSurfaceInNextFrame currentSurface is null")
                }
            }
        }
    }

    /**
     * allowRemoveIconSurface 为 false 时只暂存 runnable，
     * 待 executeHideOrRemoveIconSurfaceRunnable 调用时再执行
     */
    private fun tryExecuteHideOrRemoveIconSurface(function: () -> Unit) {
        LogUtils.d(TAG, "tryExecuteHideOrRemoveIconSurface allowRemoveIconSurface:${allowRemoveIconSurface.get()}")
        // The field is cleared before the action runs, so each stored action runs once even when
        // several triggers call executeHideOrRemoveIconSurfaceRunnable.
        hideOrRemoveIconSurfaceRunnable = Runnable {
            hideOrRemoveIconSurfaceRunnable = null
            function()
        }
        if (allowRemoveIconSurface.get()) {
            hideOrRemoveIconSurfaceRunnable?.run()
        }
    }

    /**
     * @see tryExecuteHideOrRemoveIconSurface
     */
    fun executeHideOrRemoveIconSurfaceRunnable() {
        // Within this record it is called from the reparent commit listener, the delayed frame
        // callback and the reparent error path. The first of these runs the action; the others
        // find nothing pending.
        LogUtils.d(
            TAG,
            "executeHideOrRemoveIconSurfaceRunnable hideOrRemoveIconSurfaceRunnable!=null:${hideOrRemoveIconSurfaceRunnable != null}"
        )
        allowRemoveIconSurface.set(true)
        hideOrRemoveIconSurfaceRunnable?.run()
    }

    /**
     * 最近任务动画开始时，隐藏 icon surface 并解除其父节点
     */
    fun hideIconSurfaceOnRecentsAnimationStart(function: () -> SurfaceControl.Transaction?) {
        LogUtils.d(
            TAG,
            "hideIconSurfaceOnRecentsAnimationStart called, recordId=$recordId, surface=${currentFloatingIconSurface?.sc.toString()}"
        )
        // The caller supplies the transaction; if it returns null, nothing changes. An invalid sc
        // is left alone.
        currentFloatingIconSurface?.sc?.let { sc ->
            synchronized(sc) {
                if (!sc.isValid) {
                    return
                }
                function()?.setAlpha(sc, 0f)
                    ?.reparent(sc, null)?.apply()
            }
        }
    }

    fun hideOriginalIcon(launcher: Launcher, isOpening: Boolean) {
        LogUtils.d(TAG, "hideOriginalIcon: $recordId")
        iconViewManager.hideOriginalIcon(launcher, isOpening)
    }

    fun showOriginalIcon(
        launcher: Launcher, isOpening: Boolean,
        needSetVisible: Boolean,
        needSkipBadgeAnim: Boolean = false,
        isNeedSkipTitleAlpha: Boolean = false,
    ) {
        LogUtils.d(TAG, "showOriginalIcon: $recordId")
        iconViewManager.resetIconToVisible(
            launcher, isOpening, needSetVisible, needSkipBadgeAnim, isNeedSkipTitleAlpha
        )
    }

    /**
     * True only for a matching id, a record not yet released and an existing surface.
     */
    fun isIconSurfaceValid(requestedId: Int) = recordId == requestedId && !surfaceRelease.get()
            && null != getIconSurface()

    fun reparentIconSurface(clickedView: View?, parentSurfaceControl: SurfaceControl? = null) {
        val surface = currentFloatingIconSurface?.sc
        // An explicit parent wins; otherwise the clicked view's root surface is used.
        val finalParentSurfaceControl = parentSurfaceControl ?: clickedView?.viewRootImpl?.surfaceControl
        val logParam: String by lazy {
            buildString {
                append("reparentIconSurface: ")
                append(recordId)
                append(", parentSc=")
                append(finalParentSurfaceControl)
            }
        }
        LogUtils.d(TAG, logParam)
        if (finalParentSurfaceControl != null) {
            if (currentFloatingIconSurface == null) {
                LogUtils.e(TAG, "reparentIconSurface failed as currentFloatingIconSurface is null")
                return
            }
            if (surface != null) {
                synchronized(surface) {
                    if (!surface.isValid) {
                        LogUtils.e(TAG, "reparentIconSurface failed as sc is invalid")
                        return
                    }
                    // From here until the transaction commits, DELAY_FRAME_NUM (3) frames pass or
                    // an error occurs, hide/remove requests are stored rather than run.
                    allowRemoveIconSurface.set(false)
                    LogUtils.d(
                        TAG,
                        "reparentIconSurface parent sc: $finalParentSurfaceControl, ${clickedView?.viewRootImpl?.surfaceControl}"
                    )
                    try {
                        val newTransaction = SurfaceControl.Transaction()
                        newTransaction.reparent(surface, finalParentSurfaceControl)
                        val isHdrClockWidget = if (clickedView is CustomLauncherAppWidgetHostView) {
                            WidgetUtils.isHDRClockWidget(clickedView.provider)
                        } else {
                            false
                        }
                        // The EDR/SDR ratio is set in the same transaction, with the HDR flag true
                        // only for a widget host view whose provider is an HDR clock widget.
                        HDRUIHelper.setEdrSdrRatio(surface, newTransaction, isHdrClockWidget)
                        // Commit is one of two triggers that release any held hide/remove action.
                        newTransaction.addTransactionCommittedListener(
                            Executors.MAIN_EXECUTOR
                        ) {
                            LogUtils.d(TAG, "reparentIconSurface transaction committed.")
                            executeHideOrRemoveIconSurfaceRunnable()
                        }
                        newTransaction.apply()
                        // 延迟 DELAY_FRAME_NUM 帧后执行暂存的隐藏/移除操作
                        ChoreographerUtil.postFrameCallbackDelay({
                            executeHideOrRemoveIconSurfaceRunnable()
                        }, DELAY_FRAME_NUM)
                    } catch (e: Throwable) {
                        // On failure, removal is allowed again at once, so a pending release is
                        // not left stuck.
                        executeHideOrRemoveIconSurfaceRunnable()
                        LogUtils.e(TAG, "reparentIconSurface error: ${e.message}")
                    }
                }
            } else {
                LogUtils.e(TAG, "reparentIconSurface failed as all sc is null")
            }
        } else {
            LogUtils.e(TAG, "reparentIconSurface failed as all sc is null")
        }
    }

    companion object {
        private const val TAG = "IconSurfaceRecord"
        const val INVALID_ICON_SURFACE_ID = -1
        private const val EXPIRED_TIME = 5000L // ms
        private const val DELAY_FRAME_NUM = 3

        @JvmField
        var IconSurfaceRecordId = -1
        private const val MAX_ANIMATION_ID = 10000

        /**
         * Increments the shared counter, so ids run 0, 1, … up to 10000 and then start again at 0.
         * Example: a counter of 9999 becomes 10000, is reset to -1, and 10000 is returned; the
         * next call returns 0.
         */
        @JvmStatic
        fun createAnimationId(): Int {
            IconSurfaceRecordId++
            if (IconSurfaceRecordId == MAX_ANIMATION_ID) {
                IconSurfaceRecordId = INVALID_ICON_SURFACE_ID
                return MAX_ANIMATION_ID
            }
            return IconSurfaceRecordId
        }
    }
}
