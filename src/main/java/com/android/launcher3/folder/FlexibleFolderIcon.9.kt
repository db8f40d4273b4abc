package com.android.launcher3.folder

import alarm.BadgeAlarmListener
import android.animation.ValueAnimator
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.android.common.util.FolderNameHelper
import com.android.launcher.AppLimitedStartUpManager
import com.android.launcher.folder.download.FolderRecommendUtils
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher3.Alarm
import com.android.launcher3.BubbleTextView
import com.android.launcher3.DropTarget
import com.android.launcher3.IHorizontalIcon
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.OnAlarmListener
import com.android.launcher3.dot.INotifyDotAlphaUpdater
import com.android.launcher3.dot.INotifyDotInfoProvider
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.folder.big.BigFolderTouchController
import com.android.launcher3.folder.big.ConvertParams
import com.android.launcher3.folder.big.FolderManager
import com.android.launcher3.folder.big.SizeSpacingConfig
import com.android.launcher3.hotseat.animations.HotseatResizeHelper
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.stack.view.IMultipleSizeGroupView
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.views.ActivityContext
import com.android.statistics.FolderStatisticsManager
import com.garberex.appcompat.indicator.COUIPageIndicator2
import com.oplus.basecommon.log.LogUtils

open class FlexibleFolderIcon : FolderIcon,
    IHorizontalIcon,
    StateManager.StateListener<LauncherState>,
    FolderIconHolder.IFolderListener, IMultipleSizeGroupView,
    DragController.DragListener,
    AppLimitedStartUpManager.AppLimitedStateCallback,
    OplusFolder.InflateCallback,
    INotifyDotAlphaUpdater,
    INotifyDotInfoProvider,
    WordlessDesktopNotifiable,
    IGainFocusOrHoverPainter {
    private var currentSingeDotAnim: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
    private var dotAnim: ValueAnimator = ValueAnimator()

    // 是否正在拖拽或执行动画
    private var isDraggingOrAnim = false

    override fun setIconVisible(visible: Boolean) {
        super.setIconVisible(visible)
        // The background drawable is reattached to its view only when the icon is becoming visible
        // while the view itself is visible, so it does not draw while hidden.
        if (mBackground.mBgView != null && mBackground.mBgDrawable != null) {
            if (visible && getVisibility() == VISIBLE) {
                mBackground.mBgDrawable.setCallback(mBackground.mBgView)
                mBackground.mBgView.setImageDrawable(mBackground.mBgDrawable)
            }
            // When background drawing is delegated, the delegate controls the background view's
            // visibility, so it is left untouched.
            if (!mBackground.drawingDelegated()) {
                mBackground.mBgView.setVisibility(if (visible) VISIBLE else INVISIBLE)
            }
        }
    }

    var isShowNumber = false

    var isSupportClick = true

    var mDragObject: DropTarget.DragObject? = null
    var mFolderTransX = 0f
    var mFolderTransY = 0f
    var mGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    var mLauncher: Launcher? = null
    var scrollDistance = 0f
    var touchController: BigFolderTouchController? = null
    var mFallenLastFolderDownIndex = -1
    var mFallenClickIconScale = 1f
    var mHotseatIconSize: Int = HotseatResizeHelper.getHotseatIconSize()

    private var onScrollPageEndCallback: OnScrollPageEndCallback? = null

    fun setOnScrollPageEndCallback(callback: OnScrollPageEndCallback?) {
        onScrollPageEndCallback = callback
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Folders with extended grids lay out their own content edge to edge, so any requested
        // padding is replaced with zero.
        if (!mInfo.hasExtendedGrids()) {
            super.setPadding(left, top, right, bottom)
        } else {
            super.setPadding(0, 0, 0, 0)
        }
    }

    /*
             * (non-Javadoc)
             *
             * @see android.view.View#setTag(java.lang.Object)
             */
    override fun setTag(tag: Any?) {
        super.setTag(tag)
        // mInfo follows the tag only when the tag is a FolderInfo. Any other tag leaves the
        // previous info in place.
        if (tag is FolderInfo) {
            mInfo = tag
        }
    }

    override fun setTextVisible(v: Boolean) {
        // Big folders ignore title visibility changes while a page snap animation runs.
        if (mInfo.hasExtendedGrids()) {
            val touchController = touchController
            if (touchController != null && touchController.isSnapPageAnimRunning()) {
                return
            }
        }
        val folderName = folderName
        // The title text is refreshed only when it is being shown and differs from the folder
        // info, which avoids needless relayout.
        if (v && Folder.isShouldUpdateDisplayName(
                folderName?.getText(),
                mInfo.title
            )
        ) {
            onTitleChanged(mInfo.title)
        }
        // When text is requested, the title's own visibility rule decides the result. When text is
        // hidden, false is passed through directly.
        super<IMultipleSizeGroupView>.setTextVisible(if (v) folderName.shouldTextBeVisible() else v)
        if (v && folderName.shouldTextBeVisible()) {
            // While icon-fallen state handling is in progress, the title is not forced visible,
            // which avoids redrawing it during that animation.
            if (mLauncher != null && !(mLauncher as com.android.launcher.Launcher).getIconFallenStatesTouchController()
                    .getIconFallenAnimationManager().isHandingIconFallenState()
            ) {
                folderName.setTextVisibility(true)
                folderName.invalidate()
            }
        }
        // During a drag or animation the title stays present but fully transparent, whatever
        // visibility was requested above.
        if (isDraggingOrAnim && folderName != null) {
            folderName.setAlpha(0f)
        }
    }

    override fun setTitleName(activity: ActivityContext?) {
        val folderName = folderName
        if (folderName != null) {
            folderName.setText(
                FolderNameHelper.getDisplayName(
                    launcher, folderInfo.title
                )
            )
        }
        if (folderName != null) {
            folderName.compoundDrawablePadding = 0
        }
        if (launcher != null) {
            val dp = launcher.getDeviceProfile()
            if (folderName != null) {
                folderName.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    dp.icon().getIconTextSizeCol()
                )
            }
        }
        if (folderName != null) {
            folderName.mOPlusBtvExtV2?.setTitleShadowEnable(true)
        }
        // When the folder-name switch is off, the title is hidden even after its text and size
        // have been set.
        if (FolderManager.folderNameSwitchOff()) {
            setTextVisible(false)
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Big folder icons manage their title separately, so only regular icons restore the title
        // when they become visible.
        if (visibility == VISIBLE && !isBigFolderIcon()) {
            setTextVisible(true)
        }
        // The drawable callback is restored on every VISIBLE, so invalidations from the drawable
        // reach the background view again.
        if (mBackground.mBgView != null && mBackground.mBgDrawable != null && visibility == VISIBLE) {
            mBackground.mBgDrawable.setCallback(mBackground.mBgView)
            mBackground.mBgView.setImageDrawable(mBackground.mBgDrawable)
            if (!mBackground.drawingDelegated()) {
                mBackground.mBgView.setVisibility(visibility)
            }
        }
    }

    /**
     * Cancels any running dot animation so the dot is drawn immediately in its end state. The
     * invalidate calls happen only when an animation was actually cancelled.
     */
    fun showParamsDotImmediately() {
        if (dotAnim.isRunning()) {
            dotAnim.cancel()
            invalidate()
        }
        if (currentSingeDotAnim.isRunning()) {
            currentSingeDotAnim.cancel()
            invalidate()
        }
    }

    fun interface OnScrollPageEndCallback {
        fun onScrollPageEnd()
    }

    var mConvertParams: ConvertParams? = null
    var mHoverConvertParams: ConvertParams? = null
    var indicatorShowing = false
    var mShouldDrawGreenPoint = false
    private var mIconHovering = false

    // 图标是否在下落中
    private var isIconFalling = false
    var leftPage = -1
    var rightPage = -1

    // 上报延迟任务
    var mReportAlarm: Alarm = Alarm()

    // badge延迟任务
    var mBadgeAlarm: Alarm = Alarm()

    // 延时加载文件夹内图标的任务
    var mDelayLoadFolderIconDrawableAlarm: Alarm = Alarm()

    var mReportAlarmListener: OnAlarmListener = ReportAlarmListener(this)

    var mBadgeAlarmListener: OnAlarmListener = BadgeAlarmListener(this)

    fun updateClickListener(title: BubbleTextView?, indicator: COUIPageIndicator2?) {
        var title: BubbleTextView? = title
        var indicator: COUIPageIndicator2? = indicator
        // Null arguments fall back to this icon's own title view and indicator.
        title = if ((title != null)) title else getFolderName()
        if (title != null) {
            title.setOnClickListener(
                FolderNameClickListener(
                    this, 0
                )
            )
        }
        indicator = if ((indicator != null)) indicator else this.indicator
        if (indicator != null) {
            indicator.setOnClickListener(
                IndicatorClickListener(
                    0, this
                )
            )
        }
    }

    var mResizeState: Int = 0

    fun updateCurPage(index: Int) {
        val prePage = getPreviewItemManager().mPreviewPage
        // An unchanged page returns before the preview is rebuilt, so repeated calls for the same
        // index do no work and report no statistics.
        if (index == prePage) {
            return
        }
        getPreviewItemManager().mPreviewPage = index
        getPreviewItemManager().recreateCurrentPage()
        // The page indicator and statistics calls may throw on an out-of-range index. The failure
        // is logged instead of propagated, and the preview page set above stays updated.
        try {
            val pageIndicator: COUIPageIndicator2? = this.indicator
            if (prePage != index) {
                pageIndicator?.setCurrentPosition(index)
                FolderStatisticsManager.getInstance().statScrollBigFolder(
                    info,
                    prePage,
                    index,
                    getFolder()?.sOPlusFolderExtV2?.isFolderRealOpened() == true
                )
                if (FolderRecommendUtils.isSupportFolderContentRecommend()) {
                    // Only folders that carry a recommendation id schedule a report.
                    if (mInfo.mRecommendId > 0) {
                        // Any pending report is cancelled and rescheduled, so fast page flips
                        // produce one report one second after the last change.
                        if (mReportAlarm.alarmPending()) {
                            mReportAlarm.cancelAlarm()
                        }
                        mReportAlarm.setOnAlarmListener(mReportAlarmListener)
                        mReportAlarm.setAlarm(1000L)
                    }
                }
                // The badge refresh is debounced the same way, one second after the last page
                // change.
                if (mBadgeAlarm.alarmPending()) {
                    mBadgeAlarm.cancelAlarm()
                }
                mBadgeAlarm.setOnAlarmListener(mBadgeAlarmListener)
                mBadgeAlarm.setAlarm(1000L)
            }
        } catch (throwable: Throwable) {
            LogUtils.w("FlexibleFolderIcon", "updateCurPage : IndexOutOfBoundsException ", throwable)
        }
    }

    fun snapToClosingPage(targetIndex: Int) {
        var targetIndex = targetIndex
        // While the highlight grid is shown, DEL_ICON_NUM extra slots are counted before the
        // folder's own items, so the target index is shifted by that amount before the page is
        // computed.
        if (mInfo.isCurrentDisplayHighLightGrid()) {
            targetIndex += SizeSpacingConfig.DEL_ICON_NUM
        }
        // Example: with 9 preview slots per page and 3 pages, index 18 maps to page 2, index 27
        // falls back to page 2 because page 3 does not exist, and index 20 maps to page 2. An
        // exact multiple lands on the first slot of the next page, so it is clamped to the last
        // page.
        val snapPage =
            if (targetIndex % getFolderInfo().getMaxPreviewIconWithoutStacked() == 0) if (targetIndex / getFolderInfo().getMaxPreviewIconWithoutStacked() < this.iconPageNum) targetIndex / getFolderInfo().getMaxPreviewIconWithoutStacked() else targetIndex / getFolderInfo().getMaxPreviewIconWithoutStacked() - 1 else targetIndex / getFolderInfo().getMaxPreviewIconWithoutStacked()
        // snapPage不需要加1
        touchController?.snapToPage(snapPage, false)
    }

    override fun snapToFirstPage() {
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(
                "FlexibleFolderIcon",
                "snapToFirstPage: mPreviewPage = " + mPreviewItemManager.mPreviewPage + ", mIsScrolling = " + mIsScrolling
            )
        }
        // A snap is skipped while the user is scrolling, and also when the first page is already
        // shown.
        if (!mIsScrolling && mPreviewItemManager.mPreviewPage > 0) {
            touchController?.snapToPage(0, true)
        }
    }

    var originalPage: Int = 0

    fun snapToOriginalPage(checkCurrentPage: Boolean) {
        val pageNum: Int = this.iconPageNum
        // A stored page can outlive pages that were removed, so it is clamped to the last existing
        // page. With zero pages this gives -1, and the snap is then skipped.
        originalPage = if (originalPage < pageNum) originalPage else pageNum - 1
        if (-1 != originalPage) {
            val currentPage: Int = getPreviewItemManager().mPreviewPage
            val targetPage = originalPage
            // Passing checkCurrentPage as false forces a snap even when the preview already shows
            // the target page.
            if (currentPage != targetPage || !checkCurrentPage) {
                touchController?.snapToPage(targetPage, true)
            }
        }
    }

    override fun toString(): String {
        val sb = StringBuffer(super.toString())
        sb.append(", toString [ ")
        // Dumps state for logging. Each section is guarded so the method stays usable on a partly
        // initialised icon.
        if (mInfo != null) {
            sb.append("title = { ")
            val title: CharSequence? = mInfo.title
            sb.append((if (title != null) title else ""))
            sb.append(", (cellX,cellY)=(")
            sb.append(mInfo.getCellX())
            sb.append(",")
            sb.append(mInfo.getCellY())
            sb.append(")}")
        }

        val textLayout: View? = getFolderName()
        if (textLayout != null && textLayout.getLayoutParams() is FrameLayout.LayoutParams) {
            val params: FrameLayout.LayoutParams =
                textLayout.getLayoutParams() as FrameLayout.LayoutParams
            sb.append(", text layout = { padding = [")
            sb.append(textLayout.getPaddingLeft())
            sb.append("-")
            sb.append(textLayout.getPaddingTop())
            sb.append("-")
            sb.append(textLayout.getPaddingRight())
            sb.append("-")
            sb.append(textLayout.getPaddingBottom())
            sb.append("], margin = [ ")
            sb.append(params.marginStart)
            sb.append("-")
            sb.append(params.marginEnd)
            sb.append(" ]}")
        }

        if (mIconHovering) {
            sb.append(", mIconHovering = true")
        }
        if (mPreviewLayoutRule != null) {
            sb.append(", mPreviewLayoutRule={ ")
            sb.append(mPreviewLayoutRule.toString())
            sb.append(" }")
        }

        if (mBackground != null) {
            sb.append(", mBackground={ ")
            sb.append(mBackground.toString())
            sb.append(" }, bgState={ iconVisible=")
            sb.append(this.iconVisible)
            sb.append(", fallenOrConverting=")
            sb.append(inIconFallenOrConverting())
            sb.append(", iconFalling=")
            sb.append(this.isIconFalling)
            sb.append(", convertAnim=")
            sb.append(this.mInConvertAnim)
            sb.append(", resizeFrame=")
            sb.append(this.mIsResizeFrameShow)
            sb.append(", bgParams=")
            sb.append(if (mBgParams != null) mBgParams.toString() else "null")
            sb.append(", drawingDelegated=")
            sb.append(mBackground.drawingDelegated())

            val bgView: View? = mBackground.mBgView
            if (bgView != null) {
                sb.append(", bgView=vis=")
                sb.append(bgView.getVisibility())
                sb.append(" wh=")
                sb.append(bgView.getWidth())
                sb.append("x")
                sb.append(bgView.getHeight())
            } else {
                sb.append(", bgView=null")
            }

            sb.append(", bgDrawable=")
            sb.append(bgDrawableForDump(mBackground.mBgDrawable))
            sb.append(" }")
        }

        if (mPreviewItemManager != null) {
            val map = mPreviewItemManager.mPreviewCacheDrawables
            if (!map.isEmpty()) {
                sb.append(
                    ", mFolderPreviewDrawables (pageSize=" + mPreviewItemManager.mPreviewCacheDrawables.size + ") { "
                )
                for (entry in mPreviewItemManager.mPreviewCacheDrawables.entries) {
                    val key = entry.key
                    val value = entry.value
                    sb.append("page = [$key] - {")
                    if (value != null && !value.itemList.isEmpty()) {
                        sb.append("{")
                        for (previewItem in value.itemList) {
                            sb.append("[$previewItem] ")
                        }
                        sb.append("}")
                    }
                    sb.append("}")
                }
                sb.append(" }")
            }
        }

        sb.append(" ]")
        // logForever output is appended after the closing bracket.
        return sb.toString() + logForever()
    }
}
