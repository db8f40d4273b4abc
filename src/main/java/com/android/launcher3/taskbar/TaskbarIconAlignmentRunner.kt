/*
 * Moves, scales and fades the hotseat (dock) icons and the matching taskbar icons into each
 * other's places, and morphs a background view between the dock background and the taskbar
 * background. prepareAnim pairs each dock child with a taskbar icon and records both screen rects
 * in an ItemAnimParam. It adds a background entry first, so index 0 of mItemAnimParams is the
 * background. onUpdate passes one progress value to every entry: 0 (TO_TASK_BAR) means taskbar
 * positions and 1 (TO_DOCK) means dock positions. onIconAlignmentAnimationStart must run before
 * onUpdate and onIconAlignmentAnimationEnd, because only a successful prepare sets mIsAnimating
 * and fills the list that the end call resets and clears.
 */
package com.android.launcher3.taskbar

import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Trace
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.core.view.doOnPreDraw
import com.android.common.config.ConfigLogUtils
import com.android.common.config.ConfigLogger
import com.android.common.config.DebugLog2
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.ThemeUtils
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BubbleTextView
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.OplusHotseat
import com.android.launcher3.R
import com.android.launcher3.Utilities.boundToRange
import com.android.launcher3.Utilities.mapRange
import com.android.launcher3.Utilities.mapToRange
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.dot.INotifyDotAlphaUpdater
import com.android.launcher3.dot.INotifyDotInfoProvider
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.folder.OplusPreviewBackground
import com.android.launcher3.hotseat.HotseatDividerView
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.hotseat.HotseatLayoutParamsInject
import com.android.launcher3.hotseat.expand.ExpandDataManager
import com.android.launcher3.hotseat.expand.ExpandUtils
import com.android.launcher3.icons.FastBitmapDrawable
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.taskbar.aligment.ITaskbarIconAlignmentRunner
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import com.android.launcher3.util.MultiValueAlpha
import com.oplus.basecommon.log.LogUtils
import java.util.ArrayList
import java.util.function.Consumer
import kotlin.math.max

class TaskbarIconAlignmentRunner constructor(
    private val mTaskbarContext: TaskbarActivityContext,
    private val mLauncher: Launcher,
    private val mTaskbarIconAlphaForHome: MultiValueAlpha.AlphaProperty
) : ITaskbarIconAlignmentRunner {

    /**
     * True only between a prepareAnim that returned true and the matching
     * onIconAlignmentAnimationEnd; onUpdate and the end call do nothing while it is false.
     */
    private var mIsAnimating = false
    /**
     * Captured once at construction, so prepareAnim reads icons from this TaskbarView instance.
     */
    private var mTaskbarView: TaskbarView = mTaskbarContext.taskbarView
    /**
     * Filled by prepareAnim with the background entry first and then one entry per dock child;
     * emptied in onIconAlignmentAnimationEnd after every view is reset.
     */
    private val mItemAnimParams: MutableList<ItemAnimParam> = ArrayList()
    /**
     * Taskbar icon count; calculateItemPosition compares its index against this to find the last
     * icon, so it must be set before the pairing loop runs.
     */
    private var mChildCount = 0
    /**
     * Extra margin added on every side of a taskbar icon's bounds; it is passed as a negative
     * inset, which grows the rect.
     */
    private var mIconReminder = 0f
    /**
     * Ratio of the launcher icon size to the actual taskbar icon size, used to divide the
     * background padding. Example: a 60 px dock icon and a 40 px taskbar icon give 1.5.
     */
    private var mIconScale = 1f

    private var mBlurProp: OplusBlurProperties? = null
    /**
     * Chosen by workspace wallpaper brightness; this class reads only its intrinsic size, to build
     * the divider scale ratios.
     */
    private val mHotseatDividerDrawable: Drawable =
        if (WallpaperResolver.isWorkspaceWpBright()) mLauncher.resources.getDrawable(
            R.drawable.hotseat_divider_bg_bright_wallpapaer, null
        )
        else mLauncher.resources.getDrawable(
            R.drawable.hotseat_divider_bg_dark_wallpapaer,
            null
        )


    /**
     * Chosen by dark mode; like the hotseat divider drawable, only its intrinsic size is read.
     */
    private val mTaskbarDividerDrawable: Drawable =
        if (ThemeUtils.isDarkMode(mTaskbarContext)) {
            mLauncher.resources.getDrawable(R.drawable.oplus_taskbar_divider_bg_night, null)
        } else {
            mLauncher.resources.getDrawable(R.drawable.oplus_taskbar_divider_bg_light, null)
        }
    /**
     * Taskbar-side rect of the background entry, extended past the first and last taskbar icons in
     * calculateItemPosition; the background entry holds this same object as its
     * taskbarIconPosition.
     */
    private val mTaskbarViewBgPosition = RectF()
    /**
     * Screen rect of the hotseat's shortcut container; the background entry's dockItemPosition
     * refers to this same object.
     */
    private val mDockBgPosition = RectF()
    /**
     * Read once, when the runner is created.
     */
    private val mHotSeatPadding = HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor()
    /**
     * Hotseat cell of the app whose taskbar icon fades out early; -1 means none.
     */
    private var mHotseatIndex = -1


    override fun resetAnimatingApp() {
        mHotseatIndex = -1
    }

    /**
     * Only the index is stored; onAnimUpdate compares it with each entry's dockCellX.
     */
    override fun setHotseatAnimatingApp(indexAtHotseat: Int, itemInfo: ItemInfo) {
        mHotseatIndex = indexAtHotseat
    }

    override fun onAppCloseAnimEnd(source: String) {}

    /**
     * Hotseat clipChildren value saved by prepareAnim before clipping is turned off, and written
     * back at animation end.
     */
    private var mDockClipChildrenState = true

    /**
     * Reads the background entry at index 0; null when no animation has been prepared or the last
     * one has ended.
     */
    val currentRunnerEndValue: Float?
        get() {
            return if (mItemAnimParams.size > 0) mItemAnimParams[0].endValue else null
        }

    /**
     * 准备动画
     */
    private fun prepareAnim(runnable: Consumer<Any>?, endValue: Float?): Boolean {
        // Returns false while the stash controller has a running animator, before any view or list
        // is touched.
        if (mTaskbarContext.taskbarStashController.mAnimator != null) {
            LogUtils.d(TAG, "Prepare return as stash anim is running")
            return false
        }

        val hotseat = mLauncher.hotseat
        val shortcutsAndWidgets = hotseat.shortcutsAndWidgets
        val dockIconList = shortcutsAndWidgets.children.toList()
        val taskbarIconList = mTaskbarView.iconViews
        LogUtils.d(
            TAG,
            "prepareAnim, dockIconList size = ${dockIconList.size}, " +
                    "taskbarIconList size = ${taskbarIconList.size}" +
                    ", endValue = $endValue"
        )
        // The loop below indexes taskbar icons by dock position, so both lists must be non-empty
        // and equal in size; each failing case returns before any view is altered.
        if (dockIconList.isEmpty() || taskbarIconList.size == 0) {
            return false
        }
        if (dockIconList.size != taskbarIconList.size) {
            Log.e(TAG, "Size not match")
            return false
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "prepareAnim")
        // Saved here and restored at animation end; with clipping off, scaled and translated dock
        // icons can draw outside the hotseat bounds.
        mDockClipChildrenState = mLauncher.hotseat.clipChildren
        mLauncher.hotseat.setClipChildren(false)

        if (runnable != null) {
            // The caller's callback runs with 0 before any position is measured.
            runnable.accept(0)
        }
        // 更换scale
        val scaleRace = mLauncher.dragLayer.scaleX
        // The drag layer is held at scale 1 while screen rects are measured and set back to
        // scaleRace afterwards, so the recorded rects are unscaled.
        mLauncher.dragLayer.scaleX = 1f
        mLauncher.dragLayer.scaleY = 1f
        mLauncher.hotseat.scaleX = 1f
        mLauncher.hotseat.scaleY = 1f

        if (canUpdateHotseatAlpha(mLauncher)) {
            // Hidden when heading to the dock, shown otherwise; the first onAnimUpdate sets a zero
            // hotseat alpha back to 1 under the same canUpdateHotseatAlpha check.
            hotseat.alpha =
                if (endValue == TO_DOCK) 0f else 1f
        }

        // 计算dock背景的位置、大小
        val locationOnScreen = shortcutsAndWidgets.locationOnScreen
        mDockBgPosition.left = locationOnScreen[0].toFloat()
        mDockBgPosition.top = locationOnScreen[1].toFloat()
        mDockBgPosition.right = mDockBgPosition.left + shortcutsAndWidgets.width
        mDockBgPosition.bottom = mDockBgPosition.top + shortcutsAndWidgets.height
        // Uses a blur drawable when new blur is supported, otherwise the normal hotseat background
        // with a corner radius derived from the dock height.
        val taskBarAnimBgView = TaskbarAnimBgView(mLauncher)
        taskBarAnimBgView.setDrawable(
            if (OplusBlurProperties.isSupportNewBlur(
                    mLauncher,
                    true
                )) createBlurDrawable(taskBarAnimBgView) else ExpandUtils.getHotseatNormalBgDrawable(
                mLauncher,
                OplusHotseat.getSmoothBackgroundRadius(mDockBgPosition.height())
            )
        )
        val item0 = ItemAnimParam()
        // 初始化taskbar背景相关
        item0.taskbarIconView = taskBarAnimBgView
        item0.dockItemPosition = mDockBgPosition
        item0.isBgView = true
        item0.endValue = endValue
        // Blur properties are attached only with new blur, so that onAnimUpdate can follow the
        // changing height with the corner radius.
        item0.blurParams =
            if (OplusBlurProperties.isSupportNewBlur(mLauncher, true)) mBlurProp else null
        // Added before any icon entry, which is why index 0 is always the background in this list.
        mItemAnimParams.add(item0)
        // Must come after the dockItemPosition assignment, because the view's initial layout size
        // is read from it.
        item0.addViewToDragLayer(mLauncher)
        // onAnimUpdate hides the hotseat background toward the taskbar only after this flag is
        // set.
        taskBarAnimBgView.doOnPreDraw { item0.isBgViewDrawn = true }
        // 以dock栏中的图标实际大小作为scale的值
        mIconScale =
            mLauncher.deviceProfile.icon().iconSizePx.toFloat() / TaskbarUtils.getTaskbarAppIconActualSize(
                mLauncher
            ).toFloat()
        // Set before the loop because calculateItemPosition uses it to detect the last icon.
        mChildCount = taskbarIconList.size
        for ((dockCellX, dockIconView: View) in dockIconList.withIndex()) {
            val itemAnimParam = ItemAnimParam()
            val dockInfo = dockIconView.tag as ItemInfo
            itemAnimParam.dockCellX = dockInfo.cellX
            itemAnimParam.endValue = endValue
            // taskbarCellX一定 >= 0
            val taskbarCellX =
                if (dockInfo.cellX <= taskbarIconList.size - 1 && dockInfo.cellX >= 0) dockInfo.cellX else dockCellX
            if (HotseatItemUtils.isDividerItem(dockInfo)) {
                // 对于分割线，按两端分割线 drawable 的尺寸比例进行scale

                itemAnimParam.isDivider = true
                // Example: a hotseat divider 2 px wide and a taskbar divider 4 px wide give 0.5
                // for the taskbar view and 2 for the dock view, so at progress 1 the taskbar
                // divider matches the dock size and at progress 0 the dock divider matches the
                // taskbar size.
                itemAnimParam.dividerScaleXForTaskbar =
                    mHotseatDividerDrawable.intrinsicWidth.toFloat() / mTaskbarDividerDrawable.intrinsicWidth.toFloat()
                itemAnimParam.dividerScaleXForDock =
                    mTaskbarDividerDrawable.intrinsicWidth.toFloat() / mHotseatDividerDrawable.intrinsicWidth.toFloat()
                itemAnimParam.dividerScaleYForTaskbar =
                    mHotseatDividerDrawable.intrinsicHeight.toFloat() / mTaskbarDividerDrawable.intrinsicHeight.toFloat()
                itemAnimParam.dividerScaleYForDock =
                    mTaskbarDividerDrawable.intrinsicHeight.toFloat() / mHotseatDividerDrawable.intrinsicHeight.toFloat()

                // For dividers the animated taskbar view is the inner child, which is null when
                // the view types don't match; calculateItemPosition still receives the outer view
                // and looks the child up itself.
                itemAnimParam.taskbarIconView =
                    getDividerView(taskbarIconList[taskbarCellX], true)
            } else {
                itemAnimParam.taskbarIconView = taskbarIconList[taskbarCellX]
            }
            itemAnimParam.dockIconView = dockIconView
            // 重置pivot
            dockIconView.resetPivot()
            // Pivots go back to the view center so scaling in onAnimUpdate keeps each icon
            // centered where the translations move it.
            taskbarIconList[taskbarCellX].resetPivot()
            // The item's cellX, not the loop index, is passed, so the background edges are
            // extended at the icons whose cellX is 0 and mChildCount - 1.
            calculateItemPosition(dockInfo.cellX, dockIconView, taskbarIconList[taskbarCellX], itemAnimParam)
            mItemAnimParams.add(itemAnimParam)
        }
        // 使背景能跟随taskbar变化
        mItemAnimParams[0].taskbarIconPosition = mTaskbarViewBgPosition
        // 恢复scale
        mLauncher.dragLayer.scaleX = scaleRace
        mLauncher.dragLayer.scaleY = scaleRace
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        return true
    }

    /**
     * 计算dock图标与taskbar图标的位置、大小，dock图标未测量时先测量、布局
     */
    private fun calculateItemPosition(
        index: Int, dockIconView: View, taskbarIconView: View, itemAnimParam: ItemAnimParam
    ) {
        val dockPosition = RectF()
        // An unmeasured dock child would report a zero-size rect, so it is measured and laid out
        // in place first.
        if (dockIconView.measuredWidth == 0 || dockIconView.measuredHeight == 0) {
            ConfigLogger.log(index, "Measure the child index = ", "TaskbarIconAlignmentRunner")
            mLauncher.hotseat.shortcutsAndWidgets.measureChild(dockIconView)
            mLauncher.hotseat.shortcutsAndWidgets.layoutChild(dockIconView)
        }
        calculateItemPosition(index, dockIconView, dockPosition, false)
        val taskbarPosition = RectF()
        calculateItemPosition(index, taskbarIconView, taskbarPosition, true)
        // Copied into the entry's existing rects rather than replacing the objects.
        itemAnimParam.dockItemPosition.set(dockPosition)
        itemAnimParam.taskbarIconPosition.set(taskbarPosition)
    }

    private fun getDividerView(itemView: View, isTaskbarView: Boolean): View? {
        // Taskbar side: the first child of a FrameLayout. Dock side: the first child of the first
        // child of a HotseatDividerView. Null whenever a cast fails or a child is missing.
        return if (isTaskbarView) (itemView as? FrameLayout)?.getChildAt(0) else (itemView as? HotseatDividerView)?.getChildAt(
            0
        )?.let {
            (it as? ViewGroup)?.getChildAt(0)
        }
    }

    /**
     * 计算图标的位置、大小
     */
    private fun calculateItemPosition(
        index: Int, itemView: View, outPosition: RectF, isTaskbarView: Boolean
    ) {
        // Writes the item's visible rect in screen coordinates into outPosition; on the taskbar
        // side it also extends mTaskbarViewBgPosition at the first and last index.
        val itemInfo = itemView.tag as ItemInfo
        val isDividerItem = HotseatItemUtils.isDividerItem(itemInfo)
        val isFolderIcon = itemInfo.itemType == 3
        val oldScaleX = itemView.scaleX
        val oldScaleY = itemView.scaleY

        // make sure that all scale is 1f so itemView's bounds don't suffer from scale.
        itemView.scaleX = 1f
        itemView.scaleY = 1f

        // Text icons contribute only their icon bounds, not the whole view with its label.
        if (itemView is OplusBubbleTextView) {
            val bubbleTextView = itemView
            val locationOnScreen = bubbleTextView.locationOnScreen
            val iconPosition = Rect()
            bubbleTextView.getIconBounds(iconPosition)
            outPosition.set(iconPosition)
            if (isTaskbarView) {
                outPosition.inset(-mIconReminder, -mIconReminder)
            }
            outPosition.offset(locationOnScreen[0].toFloat(), locationOnScreen[1].toFloat())
        } else if (isFolderIcon) {
            if (isTaskbarView) {
                outPosition.set(
                    0f, 0f,
                    itemView.width.toFloat(), itemView.height.toFloat()
                )
                // The left padding is removed from both horizontal sides and the top padding from
                // both vertical sides.
                outPosition.inset(itemView.paddingLeft.toFloat(), itemView.paddingTop.toFloat())
            } else {
                // On the dock side the folder's preview background bounds are used instead of the
                // view bounds.
                val folderIcon = itemView as FolderIcon
                val rect = Rect()
                (folderIcon.previewBackground as OplusPreviewBackground).getBounds(rect)
                outPosition.set(rect)
            }
            val locationOnScreen = itemView.locationOnScreen
            outPosition.offset(locationOnScreen[0].toFloat(), locationOnScreen[1].toFloat())
        } else if (isDividerItem) {
            // Without a divider child the method returns here, leaving outPosition as passed in
            // and the background rect untouched.
            val dividerView = getDividerView(itemView, isTaskbarView) ?: return

            val locationOnScreen = dividerView.locationOnScreen
            outPosition.set(
                0f, 0f,
                dividerView.width.toFloat(), dividerView.height.toFloat()
            )
            // Center pivots make the divider scaling in onAnimUpdate grow or shrink around its
            // middle.
            dividerView.pivotX = dividerView.width.toFloat() / 2
            dividerView.pivotY = dividerView.height.toFloat() / 2
            outPosition.offset(locationOnScreen[0].toFloat(), locationOnScreen[1].toFloat())
        } else if (itemView is FrameLayout && isTaskbarView) {
            val dividerView = getDividerView(itemView, true)
            (dividerView as? OplusBubbleTextView)?.let { bubbleTextView ->
                bubbleTextView.scaleX = 1f
                bubbleTextView.scaleY = 1f
                val iconPosition = Rect()
                bubbleTextView.getIconBounds(iconPosition)
                outPosition.set(iconPosition)
                outPosition.inset(-mIconReminder, -mIconReminder)
                val locationOnScreen = bubbleTextView.locationOnScreen
                outPosition.offset(locationOnScreen[0].toFloat(), locationOnScreen[1].toFloat())
            }
        } else {
            outPosition.set(
                0f, 0f,
                itemView.width.toFloat(), itemView.height.toFloat()
            )
            val locationOnScreen = itemView.locationOnScreen
            outPosition.offset(locationOnScreen[0].toFloat(), locationOnScreen[1].toFloat())
        }

        if (isTaskbarView) {
            // taskbar 的背景。最左侧和最右侧的边界，需要进行扩展
            if (index == 0) {
                // Example: mHotSeatPadding 6 and mIconScale 1.5 push each edge out by 8 px. Top
                // and bottom come from the first icon only; the right edge comes from the last
                // icon, or from the first when there is just one.
                mTaskbarViewBgPosition.left = outPosition.left - mHotSeatPadding * 2 / mIconScale
                mTaskbarViewBgPosition.top = outPosition.top - mHotSeatPadding * 2 / mIconScale
                if (mChildCount == 1) {
                    mTaskbarViewBgPosition.right =
                        outPosition.right + mHotSeatPadding * 2 / mIconScale
                }
                mTaskbarViewBgPosition.bottom =
                    outPosition.bottom + mHotSeatPadding * 2 / mIconScale
            } else if (index == mChildCount - 1) {
                mTaskbarViewBgPosition.right =
                    outPosition.right + mHotSeatPadding * 2 / mIconScale
            }
        }

        // Scales are put back so measuring leaves the view as it was.
        itemView.scaleX = oldScaleX
        itemView.scaleY = oldScaleY
    }

    private fun createBlurDrawable(targetView: View): Drawable? {
        // Reuses existing blur properties while they still hold a drawable, otherwise prepares new
        // ones for targetView; parameters are refreshed either way and the returned drawable may
        // be null.
        if (mBlurProp == null || mBlurProp!!.blurDrawable == null) {
            mBlurProp = OplusBlurProperties.prepareBlur(
                targetView,
                mLauncher,
                false,
                false,
                4
            )
        }
        updateBlurParams()
        return mBlurProp?.blurDrawable
    }

    /**
     * Updates the blur corner radius and blend colors.
     */
    private fun updateBlurParams() {
        // Does nothing before blur has been prepared or after recycleBlurBackground; also rerun
        // when wallpaper brightness changes.
        if (mBlurProp != null) {
            val cornerRadiusStart =
                mLauncher.resources.getDimensionPixelSize(R.dimen.dp_20).toFloat()
            val blurColorParams = OplusBlurProperties.getBlurColorParams(
                mLauncher
            )
            mBlurProp!!.setBlurCornerRadius(cornerRadiusStart, false, null)
            mBlurProp!!.setBlurParams(
                800,
                blurColorParams.blendMode,
                blurColorParams.blendColor,
                blurColorParams.mixColor
            )
        }
    }

    /**
     * To release blur resources.
     */
    fun recycleBlurBackground() {
        if (mBlurProp != null) {
            // After this, the next createBlurDrawable prepares fresh blur properties.
            mBlurProp!!.recycle()
            mBlurProp = null
        }
    }

    override fun isAnimating(): Boolean {
        return mIsAnimating
    }

    /**
     * 开始动画
     */
    fun onIconAlignmentAnimationStart(consumer: Consumer<Any>?, endValue: Float?) {
        // With no taskbar present, mIsAnimating keeps its previous value and nothing is prepared.
        if (!TaskbarStateUtils.isTaskbarPresent()) {
            return
        }
        // A false result makes later onUpdate and end calls no-ops.
        mIsAnimating = prepareAnim(consumer, endValue)
        DebugLog2.logWithFlag("Icon alignment animation start, mIsAnimating = ",
            TAG, mIsAnimating)
    }

    /**
     * 动画结束
     */
    fun onIconAlignmentAnimationEnd(toAlignment: Float, consumer: Consumer<Float>?, endValue: Float?) {
        // The flag is cleared first, so a second end call for the same animation returns here.
        if (!mIsAnimating){
            return
        }
        mIsAnimating = false
        LogUtils.d(TAG, "Icon alignment animation end, value = $toAlignment, endValue:$endValue")
        // Reaching the dock ends the early fade of the closing app's taskbar icon.
        if (toAlignment == TO_DOCK) {
            mHotseatIndex = -1
        }
        val hotseat = mLauncher.hotseat
        hotseat?.let {
            hotseat.setClipChildren(mDockClipChildrenState)
            if (canUpdateHotseatAlpha(mLauncher)) {
                hotseat.setAlpha(1f)
            }
        }

        // The caller's consumer runs before the animated views are reset.
        consumer?.accept(toAlignment)
        DebugLog2.logWithFlag("End runnable run, reset view state, toDock = ",
            TAG, toAlignment == TO_DOCK)
        // Restores every view and removes the background view, then clears the list so the next
        // prepare starts empty.
        for (param in mItemAnimParams) {
            param.resetViewState(mLauncher)
        }
        mItemAnimParams.clear()
        ExpandDataManager.checkPendingUpdateRunnable()
    }

    fun onUpdate(curValue: Float) {
        if (mIsAnimating) {
            var curDockIconAlpha = 0f
            var endValue: Float? = null
            // endValue comes from the first entry, the background one.
            for (param in mItemAnimParams) {
                if (endValue == null) {
                    endValue = param.endValue
                }
                param.onAnimUpdate(
                    mTaskbarContext,
                    curValue,
                    mHotseatIndex,
                    mLauncher.hotseat,
                    mLauncher
                )
                // The highest dock icon alpha among icon entries decides hotseat visibility for
                // alignment: any value above 0 marks it visible.
                if (param.dockIconView != null && !param.isBgView) {
                    curDockIconAlpha = max(param.dockIconView!!.alpha, curDockIconAlpha)
                }
            }
            if (endValue != null && mLauncher.hotseat != null && curDockIconAlpha >= 0) {
                mLauncher.hotseat.setVisibleForTaskbarIconAlign(curDockIconAlpha > 0)
            }
        }
    }

    fun onWallpaperBrightnessChanged() {
        updateBlurParams()
    }

    fun updateEndValue(endValue: Float?) {
        // Retargets a running animation; onAnimUpdate reads endValue to decide whether the
        // background and uninstalled or themed icons treat the taskbar as the destination.
        for (item in mItemAnimParams) {
            item.endValue = endValue
        }
    }

    /**
     * Pairs one taskbar view with one dock view, or holds the background view when isBgView is
     * set, and interpolates them between the two recorded screen rects.
     */
    class ItemAnimParam {
        var taskbarIconView: View? = null
        var dockIconView: View? = null

        // 初始化为0，用于生成view设置位置
        var taskbarIconPosition = RectF()
        var dockItemPosition = RectF()

        var dividerScaleXForTaskbar = 1f
        var dividerScaleXForDock = 1f
        var dividerScaleYForTaskbar = 1f
        var dividerScaleYForDock = 1f

        /**
         * INVALID_CELL_X is -2, so an entry that never gets a cell, such as the background, never
         * equals the -1 "no closing app" index.
         */
        var dockCellX = INVALID_CELL_X
        var endValue: Float? = null

        var isDivider = false
        var isBgView = false

        /**
         * Set on the background view's first pre-draw.
         */
        var isBgViewDrawn = false
        var blurParams: OplusBlurProperties? = null

        fun onAnimUpdate(
            tac: TaskbarActivityContext,
            progress: Float,
            closingAppHotseatIndex: Int,
            hotseat: OplusHotseat,
            mLauncher: Launcher
        ) {
            // mapRange goes linearly from the taskbar value at progress 0 to the dock value at 1.
            // Example: centers at x 100 and 300 give 200 at progress 0.5.
            val curX = mapRange(
                progress,
                taskbarIconPosition.centerX(),
                dockItemPosition.centerX()
            )
            val curY = mapRange(
                progress,
                taskbarIconPosition.centerY(),
                dockItemPosition.centerY()
            )
            val curWidth = mapRange(
                progress,
                taskbarIconPosition.width(),
                dockItemPosition.width()
            )
            val curHeight = mapRange(
                progress,
                taskbarIconPosition.height(),
                dockItemPosition.height()
            )
            // True only when the target is exactly TO_TASK_BAR.
            val isStayAtTaskbar = endValue != null && TO_TASK_BAR.compareTo(endValue!!) == 0
            if (hotseat.alpha == 0f && canUpdateHotseatAlpha(mLauncher)) {
                hotseat.setAlpha(1f)
            }
            if (isBgView) {
                val isTaskbarStashed = TaskbarStateUtils.isTaskbarStashed()
                // 在 dock 栏上的底色
                if (shouldHideHotseatBackground(
                        progress,
                        taskbarIconView,
                        isBgViewDrawn,
                        isStayAtTaskbar,
                        isTaskbarStashed
                    )
                ) {
                    // Reached when progress is above 0, the background view is still transparent,
                    // the taskbar is not stashed, and the view has drawn or the target isn't the
                    // taskbar; the background view then becomes opaque and the hotseat's own
                    // background is hidden.
                    taskbarIconView!!.alpha = 1f
                    LogUtils.d(TAG, "onAnimUpdate hotseat.setBackgroundVisible(false) progress:$progress,endValue:$endValue")
                    hotseat.setBackgroundVisible(false)
                }

                // Taskbar收起且背景可见时，将背景alpha设为0
                if (taskbarIconView!!.alpha > 0 && isTaskbarStashed) {
                    // A stashed taskbar keeps the background transparent, even right after the
                    // step above made it opaque.
                    LogUtils.d(TAG, "onAnimUpdate set taskbar bg alpha=0, reason:taskbar stashed. Progress:$progress,endValue:$endValue")
                    taskbarIconView?.alpha = 0f
                }

                // 背景, taskbar 上的样式
                if (taskbarIconView is TaskbarAnimBgView) {
                    val taskBarAnimBgView = taskbarIconView as TaskbarAnimBgView
                    // The current size and progress go to the background view, and the blur corner
                    // radius follows the current height.
                    taskBarAnimBgView.setDrawableParams(
                        curWidth.toInt(),
                        curHeight.toInt(),
                        progress
                    )
                    blurParams?.setBlurCornerRadius(
                        OplusHotseat.getBackgroundRadius(curHeight),
                        false,
                        null,
                        false
                    )
                }
                taskbarIconView?.let {
                    // The pivot is 0 from addViewToDragLayer, so x and y place the top-left corner
                    // such that the view's center sits at curX, curY.
                    it.x = curX - curWidth / 2f
                    it.y = curY - curHeight / 2f
                }
                // The background entry stops here and never gets the icon alpha rules below.
                return
            }
            // 分割线的缩放
            if (isDivider) {
                taskbarIconView?.let {
                    it.scaleX = mapRange(progress, 1f, dividerScaleXForTaskbar)
                    it.scaleY = mapRange(progress, 1f, dividerScaleYForTaskbar)
                }
                dockIconView?.let {
                    it.scaleX = mapRange(progress, dividerScaleXForDock, 1f)
                    it.scaleY = mapRange(progress, dividerScaleYForDock, 1f)
                }
            } else {
                if (taskbarIconPosition.width() != 0f) {
                    // Both axes use the width ratio. Example: taskbar width 40 and dock width 60
                    // at progress 0.5 give curWidth 50, so the taskbar icon scales to 1.25 and the
                    // dock icon to about 0.83.
                    val captureScale = curWidth / taskbarIconPosition.width()
                    taskbarIconView?.let {
                        it.scaleX = captureScale
                        it.scaleY = captureScale
                    }
                }
                if (dockIconView != null && dockItemPosition.width() != 0f) {
                    val workspaceScale = curWidth / dockItemPosition.width()
                    dockIconView?.let {
                        it.scaleX = workspaceScale
                        it.scaleY = workspaceScale
                    }
                }
            }
            taskbarIconView?.apply {
                // Each view is shifted from its own recorded center to the shared current center,
                // so both copies overlap throughout the animation.
                translationX = curX - taskbarIconPosition.centerX()
                translationY = curY - taskbarIconPosition.centerY()
            }
            dockIconView?.apply {
                translationX = curX - dockItemPosition.centerX()
                translationY = curY - dockItemPosition.centerY()
            }

            //  处理图标alpha
            val taskbarIconAlpha =
                if (progress < TASKBAR_ICON_THRESHOLD) 1f else if (progress > DOCKER_ICON_THRESHOLD) 0f else {
                    // 未安装或主题图标不做渐变，按结束位置直接显示或隐藏
                    val itemInfo = taskbarIconView?.tag as? ItemInfoWithIcon
                    val isNonInstalled = itemInfo?.mInstallState?.isNonInstalled == true
                    val isThemedIcon =
                        ((taskbarIconView as? BubbleTextView)?.icon as? FastBitmapDrawable)?.isThemed == true
                    // Example: progress 0.78 is halfway between 0.7 and 0.86, giving alpha 0.5;
                    // below 0.7 it is 1 and above 0.86 it is 0. Uninstalled and themed icons skip
                    // the fade and take 1 or 0 by destination.
                    if (!isNonInstalled && !isThemedIcon) {
                        boundToRange(
                            mapToRange(
                                progress, TASKBAR_ICON_THRESHOLD, DOCKER_ICON_THRESHOLD,
                                1f, 0f, Interpolators.LINEAR
                            ), 0f, 1f
                        )
                    } else if (isStayAtTaskbar) {
                        1f
                    } else {
                        0f
                    }
                }

            // The dock icon mirrors the taskbar icon (alpha 1 minus taskbar alpha) only when this
            // system UI flag bit is set; otherwise it stays fully opaque.
            val shouldHideForNavBar = (tac.getSystemUiStateFlags() and 2L) != 0L
            val iconAndroidAlpha = if (shouldHideForNavBar) 1f - taskbarIconAlpha else 1f

            taskbarIconView?.alpha = taskbarIconAlpha
            dockIconView?.alpha = iconAndroidAlpha

            setDotAlphaIfNeeded(progress, dockIconView, taskbarIconView)

            // 正在关闭的应用对应的taskbar图标提前渐隐
            if (dockCellX == closingAppHotseatIndex) {
                // Example: progress 0.2 gives alpha 0.5 and from 0.4 on it is 0, overriding the
                // fade above for that one icon.
                val taskbarAlpha =
                    boundToRange(
                        mapToRange(
                            progress,
                            0f,
                            0.4f,
                            1f,
                            0f,
                            Interpolators.LINEAR
                        ), 0f, 1f
                    )
                taskbarIconView?.alpha = taskbarAlpha
            }
        }

        // 处理 notify icon 点的alpha
        private fun setDotAlphaIfNeeded(
            progress: Float,
            dockIconView: View?,
            taskbarIconView: View?
        ) {
            val isSupportDotInDockIcon =
                dockIconView is INotifyDotAlphaUpdater && dockIconView is INotifyDotInfoProvider
            val isSupportDotInTaskIcon =
                taskbarIconView is INotifyDotAlphaUpdater && dockIconView is INotifyDotInfoProvider
            // Returns early unless both views can take a dot alpha and both report an available
            // number dot.
            val canAnimDots = isSupportDotInDockIcon && isSupportDotInTaskIcon
            if (!canAnimDots) return
            val taskbarDockIcon = dockIconView as INotifyDotInfoProvider
            if (!taskbarDockIcon.hasAvailableNumberDot()) {
                return
            }
            // Traced values: the taskbar dot alpha is 0.6 at progress 0.04 and 0 above 0.05; the
            // dock dot alpha is 0 below 0.9, about 0.29 at 0.9 and 1 at progress 1.
            val notifyTaskIcon = taskbarIconView as INotifyDotInfoProvider
            if (!notifyTaskIcon.hasAvailableNumberDot()) {
                return
            }
            // 任务栏上的icon点提前消失 [0.00, 0.10]
            val taskIconAlpha =
                if (progress > 0.05f) 0f else boundToRange(
                    mapToRange(
                        progress, 0f, 0.1f,
                        1f, 0f, Interpolators.LINEAR
                    ), 0f, 1f
                )
            // Dock Icon 上的点显示 [0.86, 1.00]
            val dockIconAlpha =
                if (progress < 0.9f) 0f else boundToRange(
                    mapToRange(
                        progress, DOCKER_ICON_THRESHOLD, 1f,
                        0f, 1f, Interpolators.LINEAR
                    ), 0f, 1f
                )
            (dockIconView as INotifyDotAlphaUpdater).updateNotifyDotAlpha(dockIconAlpha)
            (taskbarIconView as INotifyDotAlphaUpdater).updateNotifyDotAlpha(taskIconAlpha)
        }

        // 判断是否隐藏 dock 栏背景
        private fun shouldHideHotseatBackground(
            progress: Float,
            taskbarItem: View?,
            isBgViewDrawn: Boolean,
            isStayAtTaskbar: Boolean,
            isTaskbarStashed: Boolean
        ): Boolean {
            // isBgViewDrawn matters only when the target is the taskbar; otherwise a progress
            // above 0 with a transparent background and an unstashed taskbar is enough.
            return progress > 0 && taskbarItem?.alpha == 0f && (isBgViewDrawn || !isStayAtTaskbar) && !isTaskbarStashed
        }

        /**
         * 添加到 rootView 后，初始化大小等状态
         */
        fun addViewToDragLayer(launcher: Launcher) {
            // Only the background entry adds a view. Index 0 places it behind the other root
            // children, and alpha 0 keeps it invisible until onAnimUpdate hides the hotseat
            // background.
            if (isBgView) {
                // 将背景设置在最底层
                launcher.rootView.addView(taskbarIconView, 0)
                // 设置大小
                val params = taskbarIconView!!.layoutParams
                params.width = dockItemPosition.width().toInt()
                params.height = dockItemPosition.height().toInt()
                taskbarIconView!!.setLayoutParams(params)

                // 设置初始状态
                taskbarIconView!!.pivotX = 0f
                taskbarIconView!!.pivotY = 0f
                taskbarIconView!!.alpha = 0f
            }
        }

        fun resetViewState(launcher: Launcher) {
            // The background view is removed and the hotseat background shown again; icon views
            // return to alpha 1, scale 1 and zero translation, and their number dots to full
            // alpha.
            if (isBgView) {
                LogUtils.d(TAG, "resetViewState hotseat.setBackgroundVisible(true)")
                // 将背景从rootView移除
                launcher.rootView.removeView(taskbarIconView)
                launcher.hotseat.setBackgroundVisible(true)
            } else {
                val resetNotifyDot = { item: View ->
                    val notifyProvider = item as? INotifyDotInfoProvider
                    if (notifyProvider != null && notifyProvider.hasAvailableNumberDot() && item is INotifyDotAlphaUpdater) {
                        item.updateNotifyDotAlpha(1f)
                    }
                }
                taskbarIconView?.let {
                    // 恢复alpha、TaskbarIconView
                    it.alpha = 1f
                    it.scaleX = 1f
                    it.scaleY = 1f
                    it.translationX = 0f
                    it.translationY = 0f
                    resetNotifyDot(it)
                }
                dockIconView?.let {
                    // 恢复alpha、hotseatIcon
                    it.alpha = 1f
                    it.scaleX = 1f
                    it.scaleY = 1f
                    it.translationX = 0f
                    it.translationY = 0f
                    resetNotifyDot(it)
                }
            }
        }
    }

    companion object {
        private const val TAG = "TaskbarIconAlignmentRunner"
        private const val DEBUG = false
        const val TO_DOCK = 1f
        const val TO_TASK_BAR = 0f

        private val LAUNCH_APP_INTERPOLATOR = PathInterpolator(0.1f, 0.15f, 0.09f, 1f)
        private val CLOSE_APP_INTERPOLATOR: Interpolator =
            if (LauncherAnimConfig.isDisableIconAnim) Interpolators.LINEAR else PathInterpolator(0.0f, 0.0f, 0.2f, 1f)
        private const val INVALID_CELL_X = -2
        /**
         * Taskbar icons fade out over progress 0.7 to 0.86.
         */
        private const val TASKBAR_ICON_THRESHOLD = .7f
        private const val DOCKER_ICON_THRESHOLD = 0.86f

        private fun canUpdateHotseatAlpha(launcher:Launcher):Boolean{
            // False while a folder or stack is open, or while the state is one of the three
            // listed, so the hotseat alpha is left alone in those cases.
            val cur = launcher.getStateManager().state
            var isAllAppsTransition = cur == LauncherState.ALL_APPS || cur == LauncherState.TOGGLE_BAR
                ||  cur == LauncherState.PAGE_PREVIEW
            return AbstractFloatingView.getAnyFolder(launcher) == null && !Stack.isAnyStackOpen() &&  !isAllAppsTransition
        }

        @JvmStatic
        fun childCountMisMatch(hotseat: OplusHotseat, taskbarView: TaskbarView): Boolean {
            // Compares raw child counts and logs both numbers when they differ.
            val dockChildCount: Int = hotseat.getShortcutsAndWidgets().getChildCount()
            val taskbarIconCount: Int = taskbarView.getChildCount()
            val mismatch = dockChildCount != taskbarIconCount
            if (mismatch) {
                ConfigLogUtils.logCounts(dockChildCount, taskbarIconCount, "childCountMisMatch, dockChildCount = ",
                    ", taskbarIconCount = ", "TaskbarIconAlignmentRunner")
            }
            return mismatch
        }



        @JvmStatic
        fun getDuration(isOpening: Boolean, isGesture: Boolean): Int {
            // Milliseconds. With a transient taskbar: 300 when isLevelBOrBPlus, else 750 for
            // gestures and 800 otherwise. Without one: speed level 0 gives 550 for gestures or
            // 700, other levels 750 or 800.
            return if (TaskbarUtils.isTransientTaskbar()) {
                if (LauncherAnimConfig.isLevelBOrBPlus()) 300 else if (isGesture) 750 else 800
            } else if (isGesture) {
                if (AppLaunchAnimSpeedHandler.sSpeedLevel == 0) 550 else 750
            } else {
                if (AppLaunchAnimSpeedHandler.sSpeedLevel == 0) 700 else 800
            }
        }

        @JvmStatic
        fun getInterpolator(isOpening: Boolean): Interpolator {
            // Opening uses the launch curve; closing uses a linear curve when icon animation is
            // disabled by config, otherwise its own path curve.
            return if (isOpening) LAUNCH_APP_INTERPOLATOR else CLOSE_APP_INTERPOLATOR
        }
    }
}
