/*
 * Wraps an IconSurfaceManager behind IIconSurfaceManager and exposes one shared proxy through the
 * companion object. Most calls pass straight through to the wrapped manager. Several calls first
 * check the view with isViewSupportAsync. For views it rejects, those calls return sentinel ids,
 * report no running animation, or do nothing. getLauncherCardBitmap does not use the manager: it
 * snapshots card or widget views itself.
 */
package com.android.launcher3.anim.iconsurfacemanager

import android.appwidget.AppWidgetHostView
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.SurfaceControl
import android.view.SurfaceView
import android.view.View
import android.view.ViewRootImpl

import com.android.common.util.AppFeatureUtils
import com.android.launcher3.anim.OplusBaseAppTransitionHelper
import com.android.launcher3.anim.floatingdrawable.DrawableSize
import com.android.launcher3.anim.floatingdrawable.IconSurface
import com.android.launcher3.card.CommonCardView
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.android.launcher3.popup.SystemShortcut
import com.android.launcher3.shortcuts.DeepShortcutView
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.android.quickstep.util.SurfaceTransaction
import com.oplus.quickstep.utils.SingletonHolder

class IconSurfaceManagerProxy : IIconSurfaceManager {

    /**
     * The companion object is the SingletonHolder that builds the single proxy from the lambda, so
     * every caller shares one manager.
     */
    companion object INSTANCE : SingletonHolder<IIconSurfaceManager>({ IconSurfaceManagerProxy() }) {
        private const val TAG = "IconSurfaceManagerProxy"
        // Returned by getCurrentRunningAnim, without asking the manager, when isViewSupportAsync
        // rejects the view.
        private const val INVALID_ANIM_ID = -2
        // Returned by getCurrentSurfaceId, without asking the manager, when isViewSupportAsync
        // rejects the view.
        private const val INVALID_SURFACE_ID = -1
    }

    /**
     * Holds the state behind all forwarded calls, such as the current animation and the current
     * surface id; the proxy keeps no state of its own.
     */
    private val iconSurfaceManager = IconSurfaceManager()

    /**
     * Unsupported views get true without consulting the manager, so only views on the async path
     * depend on the manager's decision.
     */
    override fun canSetIconVisibleOnAnimationEnd(child: View?, isOpen: Boolean): Boolean =
        !isViewSupportAsync(child) || iconSurfaceManager.canSetIconVisibleOnAnimationEnd(
            child,
            isOpen
        )

    override fun endWindowAnim(child: View?, isOpen: Boolean, isDockShowing: Boolean, animId: Int) =
        iconSurfaceManager.endWindowAnim(child, isOpen, isDockShowing, animId)

    /**
     * The argument-free overload simply routes to the Boolean overload with delay set to false.
     */
    override fun forceReleaseIconSurface() {
        forceReleaseIconSurface(false)
    }

    override fun forceReleaseIconSurfaceSafely(child: View?) =
        iconSurfaceManager.forceReleaseIconSurfaceSafely(child)

    override fun forceReleaseLastIconSurfaceSafely(child: View?) =
        iconSurfaceManager.forceReleaseLastIconSurfaceSafely(child)

    /**
     * Rejected views get INVALID_ANIM_ID instead of the manager's value, so the manager is only
     * asked about views it could have animated.
     */
    override fun getCurrentRunningAnim(child: View?): Int =
            if (isViewSupportAsync(child)) iconSurfaceManager.currentRunningAnim else INVALID_ANIM_ID

    override fun getCurrentSurfaceId(child: View?): Int =
            if (isViewSupportAsync(child)) iconSurfaceManager.currentSurfaceId else INVALID_SURFACE_ID

    override fun getIconSurfaceIfPossible(
        child: View?,
        surfaceView: SurfaceView?,
        isOpen: Boolean,
        isDockShowing: Boolean
    ): IconSurface? =
        iconSurfaceManager.getCurrentIconSurface(child, surfaceView, isOpen, isDockShowing)

    /**
     * Card tags whose hostId is neither 2 nor 3 are screenshotted, giving null if the view is not
     * a CommonCardView. Cards with hostId 2 or 3 and category 100 get null. Other hostId 2 or 3
     * cards fall through to the widget branch below, so a non-widget view with such a tag also
     * returns null.
     */
    override fun getLauncherCardBitmap(child: View?): Bitmap? {
        // 非卡片类不管
        if (child?.tag is LauncherCardInfo) {

            // Both values come from the same tag through safe casts, so a tag that is not a
            // LauncherCardInfo yields null for each.
            val mHostId = (child?.tag as? LauncherCardInfo)?.mHostId
            val mCategory = (child?.tag as? LauncherCardInfo)?.mCategory

            // hostId 为 2、3 以外的卡片直接截图
            if (mHostId != 3
                && mHostId != 2
            ) {
                return (child as? CommonCardView)?.getViewScreenshot(false, false)
            }
            // 类别为 100 的卡片不提供截图
            if (mCategory != null && mCategory == 100) {
                return null
            }
        }
        // Reached by any non-card view and by hostId 2 or 3 cards outside category 100.
        if (child is AppWidgetHostView) {
            // Clamped to at least 1 because Bitmap.createBitmap rejects zero sizes; a view that
            // has not been laid out (0x0) gives a 1x1 bitmap. Custom hosts are measured by their
            // inner widgetView.
            val widthProxy = Math.max(
                1,
                if (child is CustomLauncherAppWidgetHostView) child.widgetView.width else child.width
            )
            val heightProxy = Math.max(
                1,
                if (child is CustomLauncherAppWidgetHostView) child.widgetView.height else child.height
            )
            val bitmap = Bitmap.createBitmap(widthProxy, heightProxy, Bitmap.Config.ARGB_8888)
            // Draws whichever view was measured above, so the content matches the bitmap's size.
            Canvas(bitmap).apply {
                if (child is CustomLauncherAppWidgetHostView) {
                    child.widgetView.draw(this)
                } else {
                    child.draw(this)
                }
            }
            return bitmap
        }
        return null
    }

    override fun getViewId(child: View?): Int = iconSurfaceManager.getViewIdFromView(child)

    override fun hideIconSurface() = iconSurfaceManager.hideIconSurface()

    override fun isAllAppsIcon(child: View?): Boolean = iconSurfaceManager.isAllAppsIcon(child)

    /**
     * Rejected views report false before the manager is queried.
     */
    override fun isAnimRunning(child: View?, isOpen: Boolean): Boolean =
        isViewSupportAsync(child) && iconSurfaceManager.isAnimRunning(isOpen)

    override fun isClickedViewSeedlingCard(child: View?): Boolean {
        val cardInfo = child?.tag as? LauncherCardInfo
        val hostCardInfo = child?.tag as? LauncherCardInfo
        return false
    }

    private fun isDeepShortcutViewGroup(child: View?): Boolean = child is DeepShortcutView

    override fun isCurrentIconSurfaceValid(child: View?): Boolean =
        iconSurfaceManager.isIconSurfaceValid()

    override fun isIconSurfaceAnimRunning(): Boolean =
        iconSurfaceManager.isIconSurfaceAnimRunning()

    override fun isViewAnimRunning(child: View?, isOpen: Boolean): Boolean =
        iconSurfaceManager.isViewAnimRunning(child, isOpen)

    private fun isAppWidget(child: View?) = (child?.tag is ItemInfo) && (child?.tag as? ItemInfo)?.itemType == 5

    override fun isViewInterruptEnable(child: View?): Boolean =
        iconSurfaceManager.isViewInterruptEnable(child)

    /**
     * Short-circuits: a null view, or async transitions being off, returns false before any tag is
     * inspected. Each later check excludes one kind of view. This gate guards the
     * running-animation and surface-id queries, releaseIconSurface, setLastClickedViewId and
     * canSetIconVisibleOnAnimationEnd.
     */
    override fun isViewSupportAsync(child: View?) =
        child != null
                && OplusBaseAppTransitionHelper.supportAsyncTransition()
                && !isDeepShortCutView(child)
                && !isUSCard(child)
                && !isAppClone(child)
                && !isHotSeatExpand(child)
                && !isSystemShortcut(child)
                && !isDeepShortcutViewGroup(child)
                && !isTabletCardView(child)

    /**
     * && binds tighter than ||, so this means "tag is a card with hostId 3" or "safe-cast card has
     * hostId 2"; both halves still require a LauncherCardInfo tag.
     */
    private fun isUSCard(child: View?) =
        (child?.tag is LauncherCardInfo) && (child?.tag as? LauncherCardInfo)?.mHostId == 3
                || (child?.tag as? LauncherCardInfo)?.mHostId == 2

    /**
     * True only for ItemInfo tags whose itemType is 1 or 6.
     */
    private fun isDeepShortCutView(child: View?) =
        (child?.tag is ItemInfo) && (child?.tag as? ItemInfo)?.itemType == 1 ||
            (child?.tag is ItemInfo) && (child?.tag as? ItemInfo)?.itemType == 6

    // 图标标记位 4 表示克隆应用
    private fun isAppClone(child: View?): Boolean =
        (child?.tag as? ItemInfoWithIcon)?.bitmap?.flags?.let {
            (it and 4) != 0
        } == true

    private fun isSystemShortcut(child: View?) = (child?.tag is SystemShortcut<*>)

    private fun isHotSeatExpand(child: View?) = (child?.tag is ItemInfo) && (child?.tag as? ItemInfo)?.itemType == 202

    /**
     * Only applies on tablets; elsewhere LauncherCardView stays eligible.
     */
    private fun isTabletCardView(child: View?) = AppFeatureUtils.isTablet() && child is LauncherCardView

    override fun releaseIconSurface(child: View?) {
        // Rejected views return early, leaving the manager's current surface untouched.
        if (!isViewSupportAsync(child)) return
        iconSurfaceManager.releaseIconSurface(child)
    }

    override fun releaseLastIconSurface(child: View?) =
        iconSurfaceManager.releaseLastIconSurface(child)

    override fun reparentIconSurface(child: View?, view: SurfaceView?) =
        iconSurfaceManager.reparentIconSurface(child, view)

    override fun setLastClickedViewId(child: View?) {
        // Same gate, so the manager never records the id of a view that takes the non-async path.
        if (!isViewSupportAsync(child)) return
        iconSurfaceManager.setLastClickedViewId(child)
    }

    /**
     * Forwards to interruptWindowAnim with the same view and flag.
     */
    override fun setRemoteInterrupt(child: View?, enable: Boolean) =
        iconSurfaceManager.interruptWindowAnim(child, enable)

    override fun startWindowAnim(child: View?, isOpen: Boolean) =
        iconSurfaceManager.startWindowAnim(child, isOpen)

    /**
     * Every argument is forwarded unchanged and no isViewSupportAsync check is made; eligibility
     * is left to callers and the manager.
     */
    override fun transferViewToSurface(
        view: View?,
        resourceView: View?,
        root: ViewRootImpl?,
        surfaceView: SurfaceView?,
        name: String,
        x: Int,
        y: Int,
        drawableSize: DrawableSize,
        isLib: Boolean,
        cornerRadius: Int,
        isSupportFullColor: Boolean
    ): IconSurface? = iconSurfaceManager.transferViewToSurface(
        view,
        resourceView,
        root,
        surfaceView,
        name,
        x,
        y,
        drawableSize,
        isLib,
        cornerRadius,
        isSupportFullColor
    )

    override fun trySetIconSurfaceProp(
        child: View?,
        sc: SurfaceControl,
        transaction: SurfaceTransaction,
        iconSurfaceParam: IconTransitionParam
    ) {
        // No gate here either; whether the parameters are applied to sc through the transaction is
        // decided inside the manager.
        iconSurfaceManager.trySetIconSurfaceProp(
            child,
            sc,
            transaction,
            iconSurfaceParam
        )
    }

    /**
     * Target of the argument-free overload; the delay flag is passed through unchanged.
     */
    override fun forceReleaseIconSurface(delay: Boolean) =
        iconSurfaceManager.forceReleaseIconSurface(delay)
}
