package com.android.launcher3.folder

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import com.android.common.config.ErrorLogger2
import com.android.common.config.FeatureOption
import com.android.launcher.AppLimitedStartUpManager
import com.android.launcher.folder.download.ReportController
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher3.Alarm
import com.android.launcher3.IHorizontalIcon
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.OnAlarmListener
import com.android.launcher3.dot.DotInfo
import com.android.launcher3.dot.INotifyDotAlphaUpdater
import com.android.launcher3.dot.INotifyDotInfoProvider
import com.android.launcher3.dot.hasClearableDotInfo
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.FolderAdaptiveIcon
import com.android.launcher3.folder.big.BigFolderGridOrganizer
import com.android.launcher3.folder.big.BigFolderPreviewItemManager
import com.android.launcher3.folder.big.BigFolderTouchController
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.stack.view.IMultipleSizeGroupView
import com.android.launcher3.statemanager.StateManager
import com.android.statistics.BadgeStatisticsRecorder
import com.android.statistics.FolderStatisticsManager
import com.garberex.appcompat.indicator.COUIPageIndicator2
import com.oplus.basecommon.log.LogUtils
import kotlin.jvm.JvmStatic

open class FlexibleFolderIcon : FolderIcon, IHorizontalIcon, StateManager.StateListener<LauncherState?>, FolderIconHolder.IFolderListener, IMultipleSizeGroupView, DragController.DragListener, AppLimitedStartUpManager.AppLimitedStateCallback, OplusFolder.InflateCallback, INotifyDotAlphaUpdater, INotifyDotInfoProvider, WordlessDesktopNotifiable, IGainFocusOrHoverPainter {
    private var indicatorShowing: Boolean = false
    private var touchController: BigFolderTouchController? = null
    private var mReportAlarm = Alarm()
    private var mReportAlarmListener = OnAlarmListener { alarm: Alarm? ->
        if (!mInfo.hasGrid2x2()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "small folderIcon do not to report exposed event!!!" + mInfo.title
                )
            }
            return@OnAlarmListener
        }
        // Without a preview item manager the first page is assumed.
        val currentPage = if (mPreviewItemManager != null) mPreviewItemManager.mPreviewPage else 0
        var previewItems =
            mPreviewVerifier?.previewItemsForPage(currentPage, mInfo.contents)
        // An empty list is still reported when no verifier or page items exist, so the exposure
        // call always receives a list.
        if (previewItems == null) {
            previewItems = ArrayList<WorkspaceItemInfo>()
        }
        ReportController.sInstance.reportAppsExposed(currentPage, previewItems)
        FolderStatisticsManager.getInstance()
            .statLocalAppsExposureInRecommendFolder(previewItems, mInfo.mRecommendId)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "mReportAlarmListener: FlexibleFolderIcon exposed currentPage = $currentPage")
        }
    }
    @Volatile
    private var mFolderIconDrawable: Drawable? = null
    private var mLauncher: Launcher? = null
    private var mInDragging = false

    // Linear interpolation of value between min and max.
    private fun mapRange(value: Float, min: Float, max: Float): Float {
        return (max - min) * value + min
    }

    private fun needUpdateLeftOrRightPage(
        pageNum: Int,
        fixedPreviewList: List<PreviewItemDrawingParams>
    ): Boolean {
        // A page of -1 means no neighbouring page exists, so nothing is refreshed for it.
        if (pageNum == -1) return false

        val hasCachedDrawables = this.previewItemManager.previewCacheDrawables.containsKey(pageNum)
        val currentPreviewAndStackedItems = this.previewVerifier.getCurrentPreviewAndStackedItems(
            pageNum, this.folderInfo.contents
        )
        var isDuplicate = BigFolderGridOrganizer.compareItemLists(
            currentPreviewAndStackedItems!!,
            this.previewItemManager.previewCacheDrawables
                .get(pageNum)?.itemList
        )
        // A match against the fixed preview list counts the same as a match against the cache.
        isDuplicate = isDuplicate || BigFolderGridOrganizer.compareItemLists(
            currentPreviewAndStackedItems, fixedPreviewList
        )

        // Refresh when the page has no cache yet, when its item list equals the cached or the
        // fixed list, or while the folder is scrolling closed; only a cached page with a different
        // list and no closing scroll is kept.
        return !hasCachedDrawables || isDuplicate || this.inScrollForFolderClosing()
    }

    private fun exposureForNameAndIndicator(isVisible: Boolean) {
        if (visibility != VISIBLE) return

        val folderName: View? = this.folderName
        val indicator: COUIPageIndicator2? = this.indicator
        // Pending scroll-end actions, name and indicator animations are cancelled first, so a late
        // animation cannot overwrite the alpha values set below.
        cancelExeScrollEndAction()
        folderName?.animate()?.cancel()
        indicator?.animate()?.cancel()
        indicatorShowing = false
        indicator?.alpha = 0.0f
        folderName?.alpha = 1.0f

        if (this.folderInfo.hasGrid2x2()) {
            indicator?.visibility = VISIBLE
            this.updateIndicator()
            // With one page or none the indicator is never shown: the name stays opaque and the
            // indicator stays transparent, whatever isVisible is.
            if (indicator!!.dotsCount <= 1) {
                // Visibility is checked again here because updateIndicator() runs in between.
                if (visibility != VISIBLE) return
                if (folderName?.alpha == 0.0f) {
                    folderName?.alpha = 1.0f
                }
                if (indicator.alpha == 1.0f) {
                    indicator.alpha = 0.0f
                }
                return
            }
            // A launcher of another type, or a null transition result, counts as not ended.
            val isTransitionEnd =
                (mLauncher as? com.android.launcher.Launcher)?.appTransitionManager?.checkAllTransitionEnded(null)
                    ?: false
            // The indicator only takes over from the name when the icon is visible, rests off the
            // first page, no drag is running, and all app transitions have ended; it then snaps
            // back to page 0 with animation.
            if (isVisible && this.previewItemManager.mPreviewPage != 0 && !mInDragging
                && isTransitionEnd
            ) {
                indicatorShowing = true
                indicator.alpha = 1.0f
                folderName?.alpha = 0.0f
                touchController?.snapToPage(0, true)
            }
        }
    }

    private fun exposureForRecommendFolder(isVisible: Boolean) {
        // When the icon is hidden and a recommend change task is pending, the task runs now, while
        // the change is out of sight.
        if (FeatureOption.sIsSupportFolderContentRecommend && !isVisible
            && mInfo.mRecommendId > 0 && mInfo.recommendChangeTask != null
        ) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG, "exposureForWorkspace: folder ="
                            + mInfo.title + ", recommendChangeTask running"
                )
            }
            this.executeRecommendChangeTask()
        }

        // Exposure is reported only after the icon stays visible for 1000 ms; hiding it earlier
        // cancels the alarm, so brief appearances are not counted.
        if (FeatureOption.sIsSupportFolderContentRecommend && mInfo.mRecommendId > 0 && isVisible) {
            mReportAlarm.setOnAlarmListener(mReportAlarmListener)
            mReportAlarm.setAlarm(1000L)
        } else if (mInfo.mRecommendId > 0 && !isVisible) {
            mReportAlarm.cancelAlarm()
        }
    }

    private fun getFirstItemAnimation(
        isDestroy: Boolean,
        endAction: Runnable?
    ): FolderPreviewItemAnim? {
        // Only the destroy animation receives the end action; the other variant never runs it.
        return if (isDestroy) {
            if (mPreviewItemManager != null)
                mPreviewItemManager.createFirstItemAnimation(true, endAction)
            else
                null
        } else {
            if (mPreviewItemManager != null)
                mPreviewItemManager.createFirstItemAnimation(false, null)
            else
                null
        }
    }

    private fun playFolderNameAnimation(
        isExposure: Boolean,
        interpolator: Interpolator?,
        duration: Long,
        delay: Long
    ) {
        val folderNameView: View? = this.folderName
        // A running name animation is cancelled so a new fade always starts from the current
        // alpha.
        folderNameView?.animate()?.cancel()
        folderNameView?.animate()?.apply {
            setDuration(duration)
            startDelay = delay
            setInterpolator(interpolator)
            alpha(if (isExposure) 1f else 0f)
            start()
        }
    }

    // Update step of the dot animation for all preview items.
    private fun onItemDotAnimationUpdate(animator: ValueAnimator) {
        val value = animator.animatedValue as Float
        // The same animated value drives both alpha, scaled to 0..255, and scale, kept as the raw
        // fraction.
        this.previewItemManager.mDotAlpha = this.mapRange(value, 0.0f, 255.0f)
        this.previewItemManager.mDotScale = value
        this.invalidate()
    }

    // Update step of the dot animation for a single preview item.
    private fun onSingleItemDotAnimationUpdate(params: PreviewItemDrawingParams, animator: ValueAnimator) {
        val value = animator.animatedValue as Float
        params.mSingeDotAlpha = this.mapRange(value, 0.0f, 255.0f)
        params.mSingeDotScale = value
        this.invalidate()
    }

    private fun hasClearablePreviewBadge(dotInfo: DotInfo?): Boolean {
        return dotInfo.hasClearableDotInfo()
    }

    private fun initPageIndicator() {
        this.updateIndicator()
        indicator?.setCurrentPosition(0)
    }

    private fun initTouchAndClickListener(launcher: com.android.launcher.Launcher) {
        // The touch controller is built from mLauncher, not the launcher argument, so mLauncher
        // must already be set.
        touchController = BigFolderTouchController(mLauncher as com.android.launcher.Launcher, this)
        this.updateClickListener(this.folderName, this.indicator)
    }

    private fun logForever(): String {
        val sb = StringBuffer()
        if (this.previewItemManager != null) {
            this.previewItemManager.getCurrentPageParams()?.toList()?.forEach { params ->
                sb.append("[title, hide] = [${params.item?.title}, ${params.hidden}] | ")
            }
        }

        // Each part of the log text is null-guarded so it can be built before the icon is fully
        // set up.
        val sizeSpacingConfig: Any? = if (mLauncher != null && mLauncher!!.getDeviceProfile() != null) {
            mLauncher!!.getDeviceProfile().mWidgetSizeConfig
        } else null

        return ", BF-toString [ mPreviewPage = ${this.previewItemManager?.mPreviewPage}" +
                ",count = ${if (mInfo != null) mInfo!!.contents?.size else null}, " +
                "sizeSpacingConfig {${sizeSpacingConfig ?: ""}}, preViewItem = {${sb}}"
    }

    companion object {
        private const val TAG = "FlexibleFolderIcon"

        @JvmStatic
        fun fromXml(
            resId: Int,
            launcher: com.android.launcher.Launcher,
            group: ViewGroup?,
            folderInfo: FolderInfo?,
            virtualFolder: Boolean,
            userCreate: Boolean
        ): FlexibleFolderIcon {
            // Inflation and setup are split so callers can inflate the view and attach info and
            // launcher later.
            val icon = inflateFolderIconView(resId, launcher, group, virtualFolder)
            return initFolderIconView(icon, launcher, folderInfo, virtualFolder, userCreate)
        }

        @JvmStatic
        fun inflateFolderIconView(
            resId: Int,
            context: Context,
            group: ViewGroup?,
            virtualFolder: Boolean
        ): FlexibleFolderIcon {
            // attachToRoot is false: the group only supplies layout parameters, and the caller
            // adds the view itself.
            return LayoutInflater.from(context).inflate(resId, group, false) as FlexibleFolderIcon
        }

        @JvmStatic
        fun initFolderIconView(
            icon: FlexibleFolderIcon?,
            launcher: com.android.launcher.Launcher?,
            folderInfo: FolderInfo?,
            virtualFolder: Boolean,
            userCreate: Boolean
        ): FlexibleFolderIcon {
            // The icon, folder info and launcher must be non-null; a null one throws here instead
            // of later.
            icon!!
            icon.mInfo = folderInfo!!
            icon.mLauncher = launcher!!
            return icon
        }

        private fun loadFolderIconDrawableLambda(rect: Rect, icon: FlexibleFolderIcon) {
            // An empty or negative bounds rectangle cannot give a bitmap size, so it is logged and
            // skipped.
            if (rect.width() <= 0 || rect.height() <= 0) {
                LogUtils.w(
                    TAG, "loadFolderIconDrawable, iconBounds:$rect"
                )
                return
            }
            try {
                if (icon.previewItemManager is BigFolderPreviewItemManager) {
                    // The drawable is captured only while the first page shows, so it always
                    // reflects the home page.
                    if (icon.previewItemManager.mPreviewPage == 0) {
                        icon.mFolderIconDrawable =
                            FolderAdaptiveIcon.createDrawableOnUiThread(
                                icon, Point(rect.width(), rect.height())
                            )
                    } else {
                        LogUtils.i(TAG, "mPreviewPage is not homepage")
                    }
                }
            } catch (e: Exception) {
                ErrorLogger2.logError(
                    "loadFolderIconDrawable exception:",
                    e.message, TAG
                )
            }
        }

        // Flashes the preview background, then continues a running drag into the folder.
        private fun openListenerLambda(icon: FlexibleFolderIcon, alarm: Alarm?) {
            (icon.mBackground as OplusPreviewBackground).animateToFlash(
                Runnable { openListenerLambdaInner(icon) }
            )
        }

        private fun openListenerLambdaInner(icon: FlexibleFolderIcon) {
            val dragController: DragController? = icon.mFolder.mDragController
            // The external drag starts only if a drag is still running when the flash ends;
            // otherwise the flash is all that happens.
            if (dragController != null && dragController.isDragging) {
                icon.mFolder.beginExternalDrag()
            }
        }

        private fun stateTransitionStartLambda(icon: FlexibleFolderIcon) {
            icon.setStrokeManager(null)
        }

        private fun showDotRunnableLambda(icon: FlexibleFolderIcon) {
            icon.forceHideDot(false, true)
        }

        private fun hideDotRunnableLambda(icon: FlexibleFolderIcon) {
            icon.forceHideDot(true, true)
        }

        private fun badgeAlarmListenerLambda(icon: FlexibleFolderIcon, alarm: Alarm) {
            if (!icon.mInfo.hasGrid2x2()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG, "small folderIcon do not to report exposed event!!!"
                                + icon.mInfo.title
                    )
                }
                return
            }
            val currentPage = if (icon.mPreviewItemManager != null) icon.mPreviewItemManager.mPreviewPage else 0
            val previewItems = icon.mPreviewVerifier?.previewItemsForPage(
                currentPage, icon.mInfo.contents
            ) ?: ArrayList()
            (BadgeStatisticsRecorder.INSTANCE.get() as BadgeStatisticsRecorder)
                .recordBadgeExposeList(previewItems)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "mBadgeAlarmListener: FlexibleFolderIcon exposed currentPage = $currentPage"
                )
            }
        }

        private fun removeItemLambda(icon: FlexibleFolderIcon, workspaceItemInfo: ItemInfo) {
            // Cached download drawables exist only for items from the app store, so only those are
            // removed.
            if (workspaceItemInfo.mInstallState.isFromOplusAppStore) {
                if (icon.mInfo != null && workspaceItemInfo is WorkspaceItemInfo) {
                    FolderDownloadDrawableCache.removeDownloadDrawable(workspaceItemInfo)
                }
            }

            if (icon.mFolder != null) {
                if (icon.mFolder.mContent != null) {
                    // The cached text view for the removed item is dropped so a stale view cannot
                    // be reused for it.
                    if (icon.mFolder.mContent.mBubbleTextViewCache.containsKey(workspaceItemInfo)) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(
                                TAG, "updatePageViews: onRemove: item = " + workspaceItemInfo
                            )
                        }
                        (icon.mFolder.mContent).mBubbleTextViewCache.remove(workspaceItemInfo)
                    }
                }
            }
        }
    }
}
