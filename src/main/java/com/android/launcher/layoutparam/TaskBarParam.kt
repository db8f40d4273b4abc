/*
 * Computes and holds the taskbar's layout sizes for one device profile: view and stashed heights,
 * icon and divider sizes, bottom margin, per-item paddings and the unstash height.
 * updateTaskbarPresent is the entry point. It snapshots the current values and reads defaults from
 * resources. For a transient taskbar on a large screen it instead copies cell sizes, margins and
 * child paddings from the launcher's hotseat. It then compares the result with the snapshot
 * through equals and bumps a change id shared by every instance. The nested TaskbarViewAutoParams
 * recomputes per-view paddings and touch sizes from the current icon and divider counts.
 */
package com.android.launcher.layoutparam

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.iterator
import com.android.common.config.FeatureOption
import com.android.common.config.ScreenInfo
import com.android.common.util.AppFeatureUtils
import com.android.common.util.OplusFoldStateHelper
import com.android.common.util.ScreenUtils
import com.android.launcher.powersave.SuperPowerModeManager
import com.android.launcher3.LauncherAppState
import com.android.launcher3.OplusHotseat
import com.android.launcher3.OplusInvariantDeviceProfile
import com.android.launcher3.R
import com.android.launcher3.hotseat.HotseatDividerHelper
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.hotseat.animations.HotseatResizeHelper
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.taskbar.OplusTaskbarView
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.log.LogUtils
import com.oplus.launcher.overlay.RROverlayManager
import com.oplus.quickstep.navigation.NavigationController
import java.io.PrintWriter
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * 操作 Taskbar 相关参数
 */
class TaskBarParam(
    val config: ConfigParam,
    val inv: OplusInvariantDeviceProfile,
    val mHotseatParam: HotseatParam,
    isTransientTaskbar: Boolean,
    val iconParam: IconParam
) : Param(config) {

    /**
     * Holds state that is not tied to one profile: the log tag, the shadow size added to
     * unstashHeight, and the change counter.
     */
    companion object {
        const val TAG = "TaskBarParam"

        // transient taskbar 底部阴影尺寸
        const val TRANSIENT_TASKBAR_SHADOW_RADIUS = 33

        /**
         * Lives in the companion, so every TaskBarParam instance bumps and reads the same counter.
         * A caller can compare the id returned by updateTaskbarPresent with an id it stored
         * earlier to see whether any instance's values changed in between.
         */
        @Transient
        private var paramsChangeId: Long = 0
    }

    // 图标触摸区域尺寸
    private var taskbarIconTouchSizePx: Point = Point()

    // Icon 实际绘制的尺寸
    private var taskbarIconSizePx: Int = 0

    // TaskbarView 高度
    var taskbarViewHeight: Int = 0
        /**
         * Set to a resource height when the taskbar is present, overwritten by the hotseat cell
         * height or the resize helper's item height in transient mode, and zero otherwise.
         */
        private set
    /**
     * Either a resource size or zero, following the same present check as taskbarViewHeight.
     */
    var stashedTaskbarHeight: Int = 0
        private set
    /**
     * Comes from a resource on the default path and is forced to zero when sizes are taken from
     * the hotseat cells.
     */
    private var iconMarginHorizontal: Int = 0
    /**
     * Zero in transient mode. In resident mode it is a resource value.
     */
    private var dividerIconMarginHorizontal = 0
    /**
     * Several steps write this value in turn: the resident branch, the default path, and the
     * transient hotseat path. updateTaskbarPresent then has the final word, so its last assignment
     * decides the result.
     */
    var taskbarBottomMargin: Int = 0
        private set
    /**
     * Width and height of the divider item: resources by default, or the measured hotseat divider
     * child.
     */
    private var dividerIconSize: Point = Point()
    /**
     * One Rect per kind of taskbar item, filled from hotseat children or from the default
     * transient padding.
     */
    private val transientTaskbarIemPaddings = ItemPaddings()
    /**
     * Receives the hit rect of the hotseat's shortcutsAndWidgets container when the hotseat path
     * is taken. Otherwise it keeps its previous value.
     */
    private val launcherDockerBgBounds: Rect = Rect()

    var isTaskbarPresentInApps = false

    /**
     * Null means overlay availability has not been checked yet. This makes the first
     * updateTaskbarPresent call evaluate and log it even when no value changed.
     */
    @Transient
    var contextOverlayIsAvailable: Boolean? = null
        private set

    // taskbarViewHeight + taskbarBottomMargin, transient 模式下另加阴影尺寸
    var unstashHeight: Int = 0
        private set

    /**
     * The constructor argument is only a starting value, because init calls updateTaskbarPresent,
     * which reassigns it from DisplayController.
     */
    var isTransientTaskbar: Boolean = isTransientTaskbar
    @Transient
    val mResizeHelper = HotseatResizeHelper(config.context)
    @Transient
    var hotseatDependenciesInit = false
        private set

    /**
     * Runs the full calculation with formInit set to true. No snapshot is taken and the change id
     * is not bumped, although the overlay check and the log still run because
     * contextOverlayIsAvailable starts as null.
     */
    init {
        updateTaskbarPresent(config.context, config.isTaskbarPresent, true)
    }

    /**
     * Returns the shared counter. It wraps from Long.MAX_VALUE back to 1, so it is never reset to
     * zero after the first bump.
     */
    fun getParamsChangeId(): Long = paramsChangeId

    /**
     * Builds the snapshot used for change detection. Constructing it runs init, which recalculates
     * against the shared config and iconParam. The apply block then overwrites every field that
     * equals compares with this instance's values, so the snapshot matches this instance before
     * the update.
     */
    private fun copy(): TaskBarParam {
        val copy = TaskBarParam(
            config, inv, mHotseatParam, isTransientTaskbar, iconParam
        ).apply {
            taskbarIconTouchSizePx = Point(this@TaskBarParam.taskbarIconTouchSizePx)
            taskbarIconSizePx = this@TaskBarParam.taskbarIconSizePx
            taskbarViewHeight = this@TaskBarParam.taskbarViewHeight
            stashedTaskbarHeight = this@TaskBarParam.stashedTaskbarHeight
            isTaskbarPresentInApps = this@TaskBarParam.isTaskbarPresentInApps
            iconMarginHorizontal = this@TaskBarParam.iconMarginHorizontal
            taskbarBottomMargin = this@TaskBarParam.taskbarBottomMargin
            dividerIconSize = Point(this@TaskBarParam.dividerIconSize)
            dividerIconMarginHorizontal = this@TaskBarParam.dividerIconMarginHorizontal
            transientTaskbarIemPaddings.setPaddings(this@TaskBarParam.transientTaskbarIemPaddings)
            launcherDockerBgBounds.set(this@TaskBarParam.launcherDockerBgBounds)
            unstashHeight = this@TaskBarParam.unstashHeight
        }
        return copy
    }

    /**
     * Returns zero in three cases: when the taskbar feature is off, when ScreenInfo reports the
     * navigation bar showing in nav mode, or when the gesture navbar is hidden. Otherwise it
     * returns the taskbar_y_translate resource, which getTaskbarOffsetY subtracts.
     */
    private fun getTaskbarStartOffsetY(): Int {
        val taskbarStartOffsetY: Int
        if (!FeatureOption.getSIsSupportTaskBar()) {
            return 0
        }
        val context = config.deviceProfileContext
        if (ScreenInfo.isNarBarShowingInNavMode(context)) {
            return 0
        }
        val y = context.resources.getDimensionPixelSize(
            R.dimen.taskbar_y_translate) // Taskbar 背景垂直整体上移
        taskbarStartOffsetY = if (NavigationController.get().isGestureNavbarHidden) {
            0
        } else {
            y
        }
        return taskbarStartOffsetY
    }

    /**
     * Public form of the update. Always treated as a later update, so it snapshots the old values
     * and may bump the change id.
     */
    fun updateTaskbarPresent(context: Context?, isTaskbarPresent: Boolean): Long =
        updateTaskbarPresent(context, isTaskbarPresent, false)

    /**
     * The order matters. The snapshot must be taken before any field is written.
     * config.isTaskbarPresent is set before iconParam.updateIconSize, which may read it. The
     * resource heights are set before updateTaskbarPresentByHotseat, which may replace them.
     * unstashHeight is computed last, after every height and margin is final.
     */
    private fun updateTaskbarPresent(context: Context?, isTaskbarPresent: Boolean,
                                     formInit: Boolean): Long {
        // The snapshot is null on init. Because equals(null) returns false, formInit must also be
        // checked below to keep init from counting as a change.
        val oldParam = if (formInit)
            null
        else
            copy()
        config.isTaskbarPresent = isTaskbarPresent
        iconParam.updateIconSize()
        val nonnullContext = context ?: config.context

        isTransientTaskbar = DisplayController.isTransientTaskbar(nonnullContext)

        // Heights come from resources only when a real context was passed. A null context falls
        // back to config.context for the other lookups, but still zeroes both heights here.
        if ((isTaskbarPresent || SuperPowerModeManager.getInstance(
                nonnullContext
            ).isInSuperPowerMode) && context != null) {
            taskbarViewHeight =
                config.res.getDimensionPixelSize(R.dimen.oplus_taskbar_height_normal)
            stashedTaskbarHeight =
                config.res.getDimensionPixelSize(R.dimen.taskbar_stashed_size)
        } else {
            taskbarViewHeight = 0
            stashedTaskbarHeight = 0
        }
        updateTaskbarPresentByHotseat(nonnullContext, context, isTaskbarPresent)

        val hotseatView = TaskbarUtils.getOplusLauncher()?.hotseat
        // This is computed after updateTaskbarPresentByHotseat. That step has already taken the
        // hotseat path if possible, and the block below then overrides its height and margin.
        hotseatDependenciesInit = isTransientTaskbar && isTaskbarPresent
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "isTransientTaskbar: $isTransientTaskbar, isTaskbarPresent: $isTaskbarPresent")
        }
        if (hotseatDependenciesInit) {
            val taskbarView = TaskbarUtils.getTaskbarActivityContext()?.taskbarView
            // With no taskbar view yet, the counts default to zero icons and zero dividers. The
            // resize helper then computes sizes for an empty bar.
            val pairCount = if (taskbarView == null)
                null
            else
                TaskbarUtils.getIconAndDividerCount(taskbarView.children)
            val calculativeCount = pairCount ?: Pair(0, 0)
            val hotseatItemHeight =
                if (AppFeatureUtils.isTablet()) HotseatResizeHelper(
                    nonnullContext)
                    .updateAndGetHotseatParams(
                        calculativeCount.first, calculativeCount.second)
                    .mHotseatItemHeight else mResizeHelper.updateAndGetHotseatParams(
                        calculativeCount.first, calculativeCount.second)
                    .mHotseatItemHeight
            // During init the device profile may not be reachable through LauncherAppState, so
            // this instance's own hotseat param supplies the margin. Later updates prefer the live
            // profile's hotseat param and fall back to this one if any link in the chain is null.
            taskbarBottomMargin = if (formInit)
                mHotseatParam.getMarginBottom(true) else
            LauncherAppState.getIDP(nonnullContext)?.getDeviceProfile(
                nonnullContext)
                ?.mHotseatParam?.getMarginBottom(true)
                ?: mHotseatParam.getMarginBottom(true)
            // Rounded from the helper's float item height, for example 55.5 becomes 56. This
            // replaces both the resource height and any hotseat cell height set earlier.
            taskbarViewHeight = hotseatItemHeight.roundToInt()
        } else {
            taskbarBottomMargin = 0
        }
        // 增加 taskbar 底部阴影尺寸
        unstashHeight = taskbarViewHeight + taskbarBottomMargin + (if (
                                                                       isTransientTaskbar)
                                                                   TRANSIENT_TASKBAR_SHADOW_RADIUS
                                                                   else
                                                                   0)
        // Value comparison through the equals override, which ignores contextOverlayIsAvailable,
        // the helper and config. A call that recomputes identical sizes therefore leaves the id
        // unchanged.
        val paramsChanged = !equals(oldParam) && !formInit
        if (paramsChanged) {
            paramsChangeId =
                if (paramsChangeId == Long.MAX_VALUE) 1L else paramsChangeId + 1L
        }
        // The overlay check and its log run only on a change or on the first evaluation, so
        // logging stays quiet when nothing changed.
        if (paramsChanged || contextOverlayIsAvailable == null) {
            // 值改变, 或尚未评估过, 则重新评估
            contextOverlayIsAvailable =
                RROverlayManager.checkAvailableWithContext(config.context)
            val builder = StringBuilder("updateTaskbarParams.")
            if (contextOverlayIsAvailable == false) {
                builder.append("[overlay:False]")
            }
            builder.append(toString()).append(
                ", formInit=$formInit").append(
                ", hotseatView:").append(hotseatView)
            LogUtils.i(TAG, builder.toString())
        }
        return paramsChangeId
    }

    /**
     * 根据 Hotseat 更新 Taskbar 图标相关尺寸, 无法从 Hotseat 获取时使用默认资源值.
     */
    private fun updateTaskbarPresentByHotseat(nonnullContext: Context, context: Context?,
                                              isTaskbarPresent: Boolean) {
        // Transient mode uses the shared icon size with no divider margin. Resident mode uses the
        // taskbar's own icon size, the divider margin resource and a zero bottom margin.
        val taskbarIconSizePx: Int
        val dividerIconMarginHorizontal: Int
        if (isTransientTaskbar) {
            taskbarIconSizePx = iconParam.iconSizePx
            dividerIconMarginHorizontal = 0
        } else {
            taskbarIconSizePx = TaskbarUtils.getTaskbarAppIconActualSize(nonnullContext)
            taskbarBottomMargin = 0
            dividerIconMarginHorizontal = config.res.getDimensionPixelSize(
                R.dimen.oplus_taskbar_divider_margin_hor)
        }
        this.taskbarIconSizePx = taskbarIconSizePx
        this.dividerIconMarginHorizontal = dividerIconMarginHorizontal
        val oplusLauncher = TaskbarUtils.getOplusLauncher()
        val hotseatView = oplusLauncher?.hotseat
        // If this returns true, the hotseat has already filled touch size, margins, height, bounds
        // and paddings, so nothing else is needed here.
        if (updateHotseatViewDependencies(hotseatView, isTaskbarPresent)) {
            // 隐藏模式, Hotseat 不为空则可以直接获取所需数据
        } else {
            // 其他情况使用默认资源值
            val taskbarIconTouchSizePxWidth =
                (context?.resources ?: config.res).getDimensionPixelSize(
                    R.dimen.oplus_taskbar_icon_touch_size)
            // The touch width is read from the passed context's resources when one is given, but
            // the height and every other default always come from config.res.
            val taskbarIconTouchSizePxHeight = config.res.getDimensionPixelSize(
                R.dimen.oplus_taskbar_icon_touch_size_height)
            taskbarIconTouchSizePx.set(
                taskbarIconTouchSizePxWidth, taskbarIconTouchSizePxHeight)
            iconMarginHorizontal =
                config.res.getDimensionPixelSize(R.dimen.oplus_taskbar_icon_margin_hor)
            taskbarBottomMargin = 0
            dividerIconSize.x = config.res.getDimensionPixelSize(
                R.dimen.oplus_taskbar_vertical_divider_width)
            dividerIconSize.y = config.res.getDimensionPixelSize(
                R.dimen.oplus_taskbar_vertical_divider_height)
            // On the transient default path, four of the padding rects get only a top padding of
            // transient_taskbar_padding. dividerIcon is left as it was.
            if (isTransientTaskbar) {
                val hotseatPL =
                    config.res.getDimensionPixelSize(R.dimen.transient_taskbar_padding)
                transientTaskbarIemPaddings.subscribeIconBtv.set(
                    0, hotseatPL, 0, 0)
                transientTaskbarIemPaddings.hotseatIconBtv.set(
                    transientTaskbarIemPaddings.subscribeIconBtv)
                transientTaskbarIemPaddings.expandIconBtv.set(
                    transientTaskbarIemPaddings.subscribeIconBtv)
                transientTaskbarIemPaddings.folderIcon.set(
                    transientTaskbarIemPaddings.subscribeIconBtv)
            }
        }
    }

    /**
     * 计算 Taskbar 相关参数
     * isTransientTaskbar 模式, 且 Hotseat 可用时使用 Hotseat 部分参数
     * @return 是否已从 Hotseat 获取参数
     */
    private fun updateHotseatViewDependencies(hotseatView: OplusHotseat?,
                                              isTaskbarPresent: Boolean): Boolean {
        // The hotseat is used only in transient mode with the taskbar present. In every other case
        // this returns false, and the caller falls back to resources.
        if (isTransientTaskbar && isTaskbarPresent) {
            val width = config.availableWidthPx
            val height = config.availableHeightPx
            val isTablet = OplusFoldStateHelper.isLargeScreen(width, height) || ScreenUtils.isTablet()
            // A missing hotseat, a hotseat narrower than the shorter screen side (for example 800
            // wide on a 1200 by 1920 screen), or a non-large screen all fall back. Only the
            // default transient bottom margin is set before returning false.
            if (hotseatView == null || hotseatView.width < min(width, height) || !isTablet) {
                taskbarBottomMargin = config.res.getDimensionPixelSize(
                    R.dimen.oplus_transient_taskbar_default_margin_bottom)
            } else {
                // Each taskbar icon's touch box becomes exactly one hotseat cell, and the view
                // height matches the cell height.
                taskbarIconTouchSizePx.set(hotseatView.cellWidth, hotseatView.cellHeight)
                iconMarginHorizontal = 0
                // A layout without margin params gives a bottom margin of zero.
                taskbarBottomMargin = (hotseatView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
                taskbarViewHeight = hotseatView.cellHeight
                hotseatView.shortcutsAndWidgets.getHitRect(launcherDockerBgBounds)
                val sAW = hotseatView.shortcutsAndWidgets
                // Iterates the hotseat's shortcut container through the androidx ViewGroup
                // iterator. When several children map to the same rect, the last one wins. Rects
                // that no child maps to keep their earlier values.
                for (iconChild in sAW) {
                    val child = iconChild
                    val workspaceButton = child.tag as? ItemInfo
                    val itemType = workspaceButton?.let { it.itemType }
                    // A child whose tag is not an ItemInfo, or whose itemType is not listed, maps
                    // to null and updates no padding.
                    val paddingRectDest: Rect? = when (itemType) {
                        3 -> transientTaskbarIemPaddings.folderIcon
                        0, 1 -> transientTaskbarIemPaddings.hotseatIconBtv
                        201, 203 -> {
                            // An unmeasured divider has width zero, so the helper's divider view
                            // width is used with the child's height.
                            if (child.width <= 0) {
                                // 宽度尚未测量时使用默认宽度
                                dividerIconSize.set(HotseatDividerHelper.getDividerViewWidth(), child.height)
                            } else {
                                dividerIconSize.set(child.width, child.height)
                            }
                            transientTaskbarIemPaddings.dividerIcon
                        }
                        204, 205, 206 -> transientTaskbarIemPaddings.subscribeIconBtv
                        202 -> transientTaskbarIemPaddings.expandIconBtv
                        else -> null
                    }
                    // 非分隔项且没有顶部间距时, 使用默认间距
                    var paddingTop: Int = child.paddingTop
                    // Example: a hotseat icon child with paddings (8, 0, 8, 4) is stored as (8, P,
                    // 8, 4), where P is transient_taskbar_padding. Divider items 201 and 203 keep
                    // a zero top.
                    if (workspaceButton?.itemType != 203 && workspaceButton?.itemType != 201 &&
                        paddingTop == 0) {
                        paddingTop = config.res.getDimensionPixelSize(
                            R.dimen.transient_taskbar_padding)
                    }
                    paddingRectDest?.set(
                        child.paddingLeft, paddingTop, child.paddingRight, child.paddingBottom)
                }
                // The expand rect falls back first to the hotseat icon paddings and then to the
                // subscribe paddings. If both are zero it stays zero.
                if (isZeroRect(transientTaskbarIemPaddings.expandIconBtv)) {
                    // 没有展开图标间距时, 使用 Hotseat 图标或订阅图标的间距
                    if (!isZeroRect(transientTaskbarIemPaddings.hotseatIconBtv)) {
                        transientTaskbarIemPaddings.expandIconBtv.set(
                            transientTaskbarIemPaddings.hotseatIconBtv)
                    } else if (!isZeroRect(transientTaskbarIemPaddings.subscribeIconBtv)) {
                        transientTaskbarIemPaddings.expandIconBtv.set(
                            transientTaskbarIemPaddings.subscribeIconBtv)
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * Writes one tab-indented line per value after the given prefix. The last line reads the live
     * taskbar view's auto params, which prints null when there is no taskbar view or it is not an
     * OplusTaskbarView.
     */
    fun dump(prefix: String, writer: PrintWriter) {
        writer.println(prefix + "\tisTransientTaskbar:" + isTransientTaskbar)
        writer.println(prefix + "\ttaskbarBottomMargin:" + taskbarBottomMargin)
        writer.println(prefix + "\tisTaskbarPresent:" + config.isTaskbarPresent)
        writer.println(prefix + pxToDpStr("taskbarSize", taskbarViewHeight))
        writer.println(prefix + pxToDpStr("stashedTaskbarSize", stashedTaskbarHeight))
        writer.println(prefix + "\tisTaskbarPresentInApps:" + isTaskbarPresentInApps)
        writer.println(prefix + "\tcontextOverlayIsAvailable:" + contextOverlayIsAvailable)
        writer.println(prefix + "\tmTaskbarViewAutoParams=" + (TaskbarUtils
            .getTaskbarActivityContext()
            ?.taskbarView as? OplusTaskbarView)
            ?.let { it.mTaskbarViewAutoParams })
    }

    /**
     * 相对于工作区域的垂直 offset.
     */
    fun getTaskbarOffsetY(): Int {
        // The result puts the taskbar's center on the hotseat's center, measured from the bottom,
        // then applies the start offset. Example: nav bar height 48, compensation 10, hotseat bar
        // 120 and taskbar height 60 give 48+10+60-30-0 = 88. Each half uses integer division
        // separately.
        if (!FeatureOption.getSIsSupportTaskBar()) {
            return 0
        }
        val furthestContext = config.deviceProfileContext
        // Resources are read from the launcher activity when one exists, and otherwise from the
        // device profile context. The nav bar height always uses the profile context.
        val context: Context = TaskbarUtils.getOplusLauncher() ?: furthestContext
        val isWithNav = DisplayController.hasNavigationBar()
        val realHotseatBarHeight = ScreenInfo.getRealNavigationBarHeight(furthestContext,
            true)
        val marginWithNav = context.resources.getDimensionPixelSize(
            R.dimen.launcher_hotseat_additional_margin_bottom_with_nav)
        val marginWithGestureNav = context.resources.getDimensionPixelSize(
            R.dimen.launcher_hotseat_additional_margin_bottom_with_gesture_nav)
        // The extra bottom margin follows the navigation mode: one resource when DisplayController
        // reports a navigation bar, and the gesture resource when it does not.
        val compensate = if (!isWithNav) {
            marginWithGestureNav
        } else {
            marginWithNav
        }
        val deltaToWorkSpaceAndHotseat: Int
        deltaToWorkSpaceAndHotseat = (realHotseatBarHeight + compensate
                + mHotseatParam.hotseatBarSizePx / 2 - taskbarViewHeight / 2
                - getTaskbarStartOffsetY())
        return deltaToWorkSpaceAndHotseat
    }

    /**
     * Covers the same fields as equals, so equal params hash equally. Point and Rect contribute
     * their coordinate-based hashes.
     */
    override fun hashCode(): Int {
        var result = isTransientTaskbar.hashCode()
        result = 31 * result + taskbarIconTouchSizePx.hashCode()
        result = 31 * result + taskbarIconSizePx
        result = 31 * result + taskbarViewHeight
        result = 31 * result + stashedTaskbarHeight
        result = 31 * result + isTaskbarPresentInApps.hashCode()
        result = 31 * result + iconMarginHorizontal
        result = 31 * result + taskbarBottomMargin
        result = 31 * result + dividerIconSize.hashCode()
        result = 31 * result + dividerIconMarginHorizontal
        result = 31 * result + transientTaskbarIemPaddings.hashCode()
        result = 31 * result + launcherDockerBgBounds.hashCode()
        result = 31 * result + hotseatDependenciesInit.hashCode()
        result = 31 * result + unstashHeight
        return result
    }

    /**
     * Compares layout values only. config, inv, the hotseat and icon params, the helper and the
     * overlay flag are ignored, so two params that compute the same sizes are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TaskBarParam

        if (isTransientTaskbar != other.isTransientTaskbar) return false
        if (taskbarIconTouchSizePx != other.taskbarIconTouchSizePx) return false
        if (taskbarIconSizePx != other.taskbarIconSizePx) return false
        if (taskbarViewHeight != other.taskbarViewHeight) return false
        if (stashedTaskbarHeight != other.stashedTaskbarHeight) return false
        if (isTaskbarPresentInApps != other.isTaskbarPresentInApps) return false
        if (iconMarginHorizontal != other.iconMarginHorizontal) return false
        if (taskbarBottomMargin != other.taskbarBottomMargin) return false
        if (dividerIconSize != other.dividerIconSize) return false
        if (dividerIconMarginHorizontal != other.dividerIconMarginHorizontal) return false
        if (transientTaskbarIemPaddings != other.transientTaskbarIemPaddings) return false
        if (launcherDockerBgBounds != other.launcherDockerBgBounds) return false
        if (hotseatDependenciesInit != other.hotseatDependenciesInit) return false
        if (unstashHeight != other.unstashHeight) return false
        return true
    }
    /**
     * Used in the update log. It also prints the shared paramsChangeId, which is the same for
     * every instance.
     */
    override fun toString(): String {
        return " TaskbarParams [isTaskbarPresent=${config.isTaskbarPresent}" +
            ", isTransientTaskbar=$isTransientTaskbar" +
            ", taskbarViewHeight=$taskbarViewHeight" +
            ", stashedTaskbarHeight=$stashedTaskbarHeight" +
            ", taskbarIconTouchSizePx=$taskbarIconTouchSizePx" +
            ", taskbarIconSizePx=$taskbarIconSizePx" +
            ", taskbarBottomMargin=$taskbarBottomMargin" +
            ", iconMarginHorizontal=$iconMarginHorizontal" +
            ", dividerIconSize=$dividerIconSize" +
            ", dividerIconMarginHorizontal=$dividerIconMarginHorizontal" +
            ", hotseatDependenciesInit=$hotseatDependenciesInit" +
            ", transientTaskbarIemPaddings=$transientTaskbarIemPaddings" +
            ", launcherDockerBgBounds=$launcherDockerBgBounds" +
            ", unstashHeight=$unstashHeight" +
            ", taskbarPresentInApps=$isTaskbarPresentInApps" +
            ", paramsChangeId=$paramsChangeId]"
    }

    /**
     * Taskbar 各类 item 的间距
     */
    class ItemPaddings {
        /**
         * Each rect stores left, top, right and bottom paddings for one kind of item view, not a
         * position.
         */
        val subscribeIconBtv = Rect()
        val hotseatIconBtv = Rect()
        val expandIconBtv = Rect()
        val dividerIcon = Rect()
        val folderIcon = Rect()

        /**
         * Copies all five rects into this instance's own Rect objects, so later changes to the
         * source do not leak in.
         */
        fun copy(dataFrom: ItemPaddings) {
            subscribeIconBtv.set(dataFrom.subscribeIconBtv)
            hotseatIconBtv.set(dataFrom.hotseatIconBtv)
            expandIconBtv.set(dataFrom.expandIconBtv)
            dividerIcon.set(dataFrom.dividerIcon)
            folderIcon.set(dataFrom.folderIcon)
        }

        /**
         * Performs the same field-by-field copy as copy. TaskBarParam.copy calls it to fill its
         * snapshot.
         */
        fun setPaddings(other: ItemPaddings) {
            subscribeIconBtv.set(other.subscribeIconBtv)
            hotseatIconBtv.set(other.hotseatIconBtv)
            expandIconBtv.set(other.expandIconBtv)
            dividerIcon.set(other.dividerIcon)
            folderIcon.set(other.folderIcon)
        }

        override fun toString(): String {
            return "ItemPaddings(subscribeIconBtv=$subscribeIconBtv" +
                ", hotseatIconBtv=$hotseatIconBtv" +
                ", expandIconBtv=$expandIconBtv" +
                ", dividerIcon=$dividerIcon" +
                ", folderIcon=$folderIcon)"
        }

        /**
         * Equal when all five rects have equal coordinates. The outer TaskBarParam.equals relies
         * on this to detect padding changes.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ItemPaddings

            if (subscribeIconBtv != other.subscribeIconBtv) return false
            if (hotseatIconBtv != other.hotseatIconBtv) return false
            if (expandIconBtv != other.expandIconBtv) return false
            if (dividerIcon != other.dividerIcon) return false
            if (folderIcon != other.folderIcon) return false

            return true
        }

        /**
         * Combines the five rect hashes in a fixed order, consistent with equals.
         */
        override fun hashCode(): Int {
            var result = subscribeIconBtv.hashCode()
            result = 31 * result + hotseatIconBtv.hashCode()
            result = 31 * result + expandIconBtv.hashCode()
            result = 31 * result + dividerIcon.hashCode()
            result = 31 * result + folderIcon.hashCode()
            return result
        }
    }

    /**
     * True only when all four sides are zero. A rect like (0, 0, 5, 0) counts as set.
     */
    private fun isZeroRect(rect: Rect) =
        rect.left == 0 && rect.top == 0 && rect.right == 0 && rect.bottom == 0

    /**
     * Per-view measurements for the taskbar, keyed to the icon and divider counts they were
     * computed for. The private constructor leaves every size at -1 and is used only by clone,
     * which then copies fields in.
     */
    class TaskbarViewAutoParams private constructor() {

        companion object {
            const val TAG = "TaskBarParamTaskbarViewAutoParams"
        }

        // 以下变量在 copy() 中若发生变化, 需要同步修改
        var isTransientTaskbar: Boolean = false
            private set
        /**
         * Fields left at -1 have not been computed yet. Which ones get filled depends on the mode:
         * the Context constructor fills the resident vertical sizes, and the calculate methods
         * fill the rest.
         */
        var mIconPaddingHor: Int = -1
            private set
        var mIconPaddingVer: Int = -1
            private set
        var mDividerMarginHor: Int = -1
            private set
        var mIconVisibleSize: Int = -1
            private set
        val mIconTouchSize: Point = Point(-1, -1)
        val mDividerDrawableSize: Point = Point(-1, -1)
        val mDividerIconSize: Point = Point(-1, -1)
        val mDividerTouchSize: Point = Point(-1, -1)
        var mIconMarginHorizontal: Int = 0
            private set

        var mIconCount: Int = -1
            private set
        var mDividerCount: Int = -1
            private set

        val mTransientTaskbarIemPaddings: ItemPaddings = ItemPaddings()
        var mTaskbarViewHeight: Int = -1
            private set
        val mTaskbarBgRect: Rect = Rect(-1, -1, -1, -1)

        /**
         * Lower and upper bounds for the resident horizontal padding, each half of a dimension
         * resource. The max starts at Int.MAX_VALUE until the Context constructor sets it.
         */
        private var mMinPaddingHor: Int = 0
        private var mMaxPaddingHor: Int = Int.MAX_VALUE

        /**
         * Reads the transient flag once from DisplayController, so an instance does not follow
         * later mode changes by itself. In resident mode it precomputes everything that does not
         * depend on counts.
         */
        constructor(context: Context) : this() {
            isTransientTaskbar = DisplayController.isTransientTaskbar(context)

            mMinPaddingHor = context.resources.getDimensionPixelSize(
                R.dimen.dp_6).div(2)
            mMaxPaddingHor = context.resources.getDimensionPixelSize(
                R.dimen.dp_20).div(2)
            if (!isTransientTaskbar) {
                mIconVisibleSize =
                    TaskbarUtils.getTaskbarAppIconActualSize(context)
                mIconTouchSize.y = context.resources.getDimensionPixelSize(
                    R.dimen.oplus_taskbar_icon_touch_size_height)
                // X 由外部计算生成
                mIconPaddingVer = (mIconTouchSize.y - mIconVisibleSize) / 2
                mDividerIconSize.x = context.resources.getDimensionPixelSize(
                    R.dimen.oplus_taskbar_vertical_divider_width)
                mDividerIconSize.y = context.resources.getDimensionPixelSize(
                    R.dimen.oplus_taskbar_vertical_divider_height)
                mTaskbarViewHeight = mIconTouchSize.y
            }
            LogUtils.i(TAG, "construct : this=$this")
        }

        /**
         * 常驻模式下, 计算各 itemView 之间的间距, 总是均分当前空间
         *
         * @param maxIconRegionWidth 当前区域可接受最大宽度
         * @return 计算出可接受的间距
         */
        private fun calculateExpectPaddingHor(maxIconRegionWidth: Int, iconCount: Int,
                                              dividerCount: Int): Int {
            // An empty bar records zero counts and returns the maximum padding, which avoids
            // dividing by zero.
            val childCount = iconCount + dividerCount
            if (childCount <= 0) {
                mIconCount = 0
                mDividerCount = 0
                LogUtils.w(TAG, "calculateExpectPaddingHor: invalid count, " +
                        "childCount=$childCount, return")
                return mMaxPaddingHor
            }
            // Worked example: a width of 1000 with five 48-pixel icons and one 2-pixel divider
            // leaves 758 pixels. Dividing by six children gives 126, and halving gives 63. That is
            // then clamped, so a max of 10 yields 10 and a min of 3 would only raise values below
            // 3.
            val totalSize = iconCount * mIconVisibleSize + mDividerIconSize.x * dividerCount
            return max(Math.min((maxIconRegionWidth - totalSize) / childCount / 2,
                mMaxPaddingHor), mMinPaddingHor)
        }

        /**
         * Does nothing in transient mode. Otherwise it stores the counts and uses one padding for
         * both icons and dividers, so each touch width is the item width plus twice the padding.
         */
        private fun calculateResidentParams(maxIconRegionWidth: Int, iconCount: Int, dividerCount: Int): TaskbarViewAutoParams {
            if (isTransientTaskbar) {
                LogUtils.w(TAG, "calculateResidentParams: not resident, return")
                return this
            }
            mIconCount = iconCount
            mDividerCount = dividerCount
            val expectPaddingHor = calculateExpectPaddingHor(
                maxIconRegionWidth, iconCount, dividerCount)
            mIconPaddingHor = expectPaddingHor
            mDividerMarginHor = expectPaddingHor
            mIconTouchSize.x = expectPaddingHor * 2 + mIconVisibleSize
            mDividerTouchSize.x = expectPaddingHor * 2 + mDividerIconSize.x
            mTaskbarViewHeight = mIconTouchSize.y
            LogUtils.i(TAG, "calculateResidentParams: $this")
            return this
        }

        /**
         * Does nothing in resident mode. Otherwise the helper supplies item, icon and divider
         * sizes and the background rect for the given counts.
         */
        private fun calculateTransientParams(helper: HotseatResizeHelper,
                                             iconCount: Int,
                                             dividerCount: Int): TaskbarViewAutoParams {
            if (!isTransientTaskbar) {
                LogUtils.w(TAG, "calculateTransientParams: not transient, return")
                return this
            }
            mDividerCount = dividerCount
            mIconCount = iconCount
            val sTransientParams = helper.updateAndGetHotseatParams(iconCount, dividerCount)
            // The helper's float sizes are rounded to whole pixels, for example 47.6 becomes 48.
            // The divider values are taken as they are.
            val itemWidth = sTransientParams.mHotseatItemWidth.roundToInt()
            val itemHeight = sTransientParams.mHotseatItemHeight.roundToInt()
            val iconSize = sTransientParams.mHotseatIconSize.roundToInt()
            val iconPaddingHor = sTransientParams.mIconPaddingHor.roundToInt()
            val iconPaddingVer = sTransientParams.mIconPaddingVer.roundToInt()
            val dividerWidth = sTransientParams.mDividerViewWidth
            val dividerDrawableHeight = sTransientParams.mDividerHeight
            val dividerDrawableWidth = sTransientParams.mDividerWidth
            val bgRect = Rect(sTransientParams.mBgRect)
            mIconVisibleSize = iconSize
            mIconPaddingHor = iconPaddingHor
            mDividerMarginHor = 0
            mIconTouchSize.set(itemWidth, itemHeight)
            // Icons, folders, subscribe and expand items all get the same symmetric padding, while
            // the divider gets none. Each divider's touch height equals the item height.
            mTransientTaskbarIemPaddings.folderIcon.set(
                Rect(iconPaddingHor, iconPaddingVer, iconPaddingHor, iconPaddingVer))
            mTransientTaskbarIemPaddings.hotseatIconBtv.set(
                Rect(iconPaddingHor, iconPaddingVer, iconPaddingHor, iconPaddingVer))
            mTransientTaskbarIemPaddings.dividerIcon.set(
                Rect(0, 0, 0, 0))
            mDividerIconSize.set(dividerWidth, itemHeight)
            mDividerDrawableSize.set(dividerDrawableWidth, dividerDrawableHeight)
            mTransientTaskbarIemPaddings.subscribeIconBtv.set(
                Rect(iconPaddingHor, iconPaddingVer, iconPaddingHor, iconPaddingVer))
            mTransientTaskbarIemPaddings.expandIconBtv.set(
                Rect(iconPaddingHor, iconPaddingVer, iconPaddingHor, iconPaddingVer))
            mTaskbarBgRect.set(bgRect)
            mTaskbarViewHeight = mIconTouchSize.y
            LogUtils.i(TAG, "calculateTransientParams: this=$this")
            return this
        }

        /**
         * 外部查询并保持当前参数正确的入口
         */
        fun calculateTaskbarParam(helper: HotseatResizeHelper?,
                                  children: Sequence<View>,
                                  maxIconRegionWidth: Int) {
            var iconCount = 0
            var dividerCount = 0
            val sequence = children
            for (view in sequence) {
                val item = view.tag as ItemInfo
                if (HotseatItemUtils.isDividerItem(item)) {
                    dividerCount++
                } else {
                    iconCount++
                }
            }
            if (isTransientTaskbar) {
                if (helper == null) {
                    LogUtils.w(TAG, "calculateTaskbarParam: helper is null, return")
                    return
                }
                calculateTransientParams(helper, iconCount, dividerCount)
            } else {
                calculateResidentParams(maxIconRegionWidth, iconCount, dividerCount)
            }
        }

        /**
         * 克隆一份所有字段都完全相同, 但独立的 TaskbarViewAutoParams 实例
         */
        fun clone(): TaskbarViewAutoParams {
            // Builds an empty instance and copies every field in, including the private padding
            // bounds. The mutable Point and Rect fields are copied into fresh objects rather than
            // shared.
            val intent = TaskbarViewAutoParams()
            intent.copy(this)
            return intent
        }

        /**
         * The class does not override hashCode, so the early return compares identity hashes and
         * in practice only skips copying an instance onto itself. The header comment asks that any
         * new field be added here.
         */
        fun copy(dataFrom: TaskbarViewAutoParams) {
            if (hashCode() == dataFrom.hashCode()) {
                return
            }
            isTransientTaskbar = dataFrom.isTransientTaskbar
            mIconPaddingHor = dataFrom.mIconPaddingHor
            mIconPaddingVer = dataFrom.mIconPaddingVer
            mDividerMarginHor = dataFrom.mDividerMarginHor
            mIconVisibleSize = dataFrom.mIconVisibleSize
            mIconTouchSize.set(dataFrom.mIconTouchSize)
            mDividerIconSize.set(dataFrom.mDividerIconSize)
            mDividerDrawableSize.set(dataFrom.mDividerDrawableSize)
            mDividerTouchSize.set(dataFrom.mDividerTouchSize)
            mIconMarginHorizontal = dataFrom.mIconMarginHorizontal
            mIconCount = dataFrom.mIconCount
            mDividerCount = dataFrom.mDividerCount
            mTransientTaskbarIemPaddings.copy(dataFrom.mTransientTaskbarIemPaddings)
            mTaskbarViewHeight = dataFrom.mTaskbarViewHeight
            mTaskbarBgRect.set(dataFrom.mTaskbarBgRect)
            mMinPaddingHor = dataFrom.mMinPaddingHor
            mMaxPaddingHor = dataFrom.mMaxPaddingHor
        }

        /**
         * 判断参数是否需要更新
         */
        fun needChangeParam(iconCount: Int, dividerCount: Int) =
            mIconCount != iconCount || mDividerCount != dividerCount

        /**
         * Starts with the identity hash so that log lines from different instances can be told
         * apart.
         */
        override fun toString(): String {
            return "hash-${hashCode()}" +
                ", isTransientTaskbar=$isTransientTaskbar" +
                ", mIconPaddingHor=$mIconPaddingHor" +
                ", mIconPaddingVer=$mIconPaddingVer" +
                ", mDividerMarginHor=$mDividerMarginHor" +
                ", mIconVisibleSize=$mIconVisibleSize" +
                ", mIconTouchSize=$mIconTouchSize" +
                ", mDividerIconSize=$mDividerIconSize" +
                ", mDividerTouchSize=$mDividerTouchSize" +
                ", mIconMarginHorizontal=$mIconMarginHorizontal" +
                ", mIconCount=$mIconCount" +
                ", mDividerCount=$mDividerCount" +
                ", mTransientTaskbarIemPaddings=$mTransientTaskbarIemPaddings" +
                ", mTaskbarViewHeight=$mTaskbarViewHeight" +
                ", bgRect=$mTaskbarBgRect" +
                ", mMinPaddingHor=$mMinPaddingHor" +
                ", mMaxPaddingHor=$mMaxPaddingHor"
        }
    }
}
