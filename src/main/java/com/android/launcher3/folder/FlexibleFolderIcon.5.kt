package com.android.launcher3.folder

import android.animation.ValueAnimator
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewTreeObserver
import com.android.launcher.AppLimitedStartUpManager
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.layout.IVariableSizeHostView
import com.android.launcher.layout.resizeframeanim.ResizeFrameStrokeManager
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher3.Alarm
import com.android.launcher3.DeviceProfile
import com.android.launcher3.DropTarget
import com.android.launcher3.IHorizontalIcon
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.OnAlarmListener
import com.android.launcher3.anim.IconPressAnimManager
import com.android.launcher3.anim.spirit.FolderSpiritAnimatorImpl
import com.android.launcher3.card.LongClickEffectHandler
import com.android.launcher3.dot.FolderDotInfo
import com.android.launcher3.dot.INotifyDotAlphaUpdater
import com.android.launcher3.dot.INotifyDotInfoProvider
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.DragLayer
import com.android.launcher3.folder.big.BigFolderTouchController
import com.android.launcher3.folder.big.ConvertBgParams
import com.android.launcher3.folder.big.ConvertParams
import com.android.launcher3.folder.big.FolderDropManager
import com.android.launcher3.folder.big.SizeSpacingConfig
import com.android.launcher3.hotseat.animations.HotseatResizeHelper
import com.android.launcher3.icons.DotRenderer
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.stack.view.IGroupView
import com.android.launcher3.stack.view.IMultipleSizeGroupView
import com.android.launcher3.statemanager.StateManager
import com.garberex.appcompat.indicator.COUIPageIndicator2
import com.oplus.basecommon.log.LogUtils

open class FlexibleFolderIcon : FolderIcon, IHorizontalIcon, StateManager.StateListener<LauncherState>,
    FolderIconHolder.IFolderListener, IMultipleSizeGroupView, DragController.DragListener,
    AppLimitedStartUpManager.AppLimitedStateCallback, OplusFolder.InflateCallback, INotifyDotAlphaUpdater,
    INotifyDotInfoProvider, WordlessDesktopNotifiable, IGainFocusOrHoverPainter {
    var exposureWorkSpace: Boolean = false

    var indicatorShowing: Boolean = false

    private var isHoverClick: Boolean = false

    var mConvertParams: ConvertParams? = null

    var mDragObject: DropTarget.DragObject? = null

    private var mDrawFocusFlag: Boolean = false

    private var mDrawHoverFlag: Boolean = false

    private var mFolderDropManager: FolderDropManager? = null

    @Volatile
    private var mFolderIconDrawable: Drawable? = null

    private var mFolderIconPressAnimManager: IconPressAnimManager? = null

    var mFolderTransX: Float = 0f

    var mFolderTransY: Float = 0f

    private var mForceHideDot: Boolean = false

    var mGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    var mHoverConvertParams: ConvertParams? = null

    private var mIconHovering: Boolean = false

    private var mInDragging: Boolean = false

    private var mIndicator: COUIPageIndicator2? = null

    var mLauncher: Launcher? = null

    private var mLongClickEffectHandler: LongClickEffectHandler? = null

    var mResizeState: Int = 0

    var mShouldDrawGreenPoint: Boolean = false

    var originalPage: Int = 0

    var scrollDistance: Float = 0f

    var touchController: BigFolderTouchController? = null

    var hoverFolderScale: Float = 1.0f

    private var mHoverLastFolderDownIndex: Int = -1

    var dotAnim: ValueAnimator = ValueAnimator()

    var forceHideParamsDot: Boolean? = false

    var mFallenLastFolderDownIndex: Int = -1

    var mFallenClickIconScale: Float = 1f

    var leftPage: Int = -1

    var rightPage: Int = -1

    var mReportAlarm: Alarm = Alarm()

    var mBadgeAlarm: Alarm = Alarm()

    var mDelayLoadFolderIconDrawableAlarm: Alarm = Alarm()

    var mReportAlarmListener: OnAlarmListener = OnAlarmListener { exposureForRecommendFolder(exposureWorkSpace) }

    var mBadgeAlarmListener: OnAlarmListener = OnAlarmListener { exposureBadge(exposureWorkSpace) }

    var mHotseatIconSize: Int = HotseatResizeHelper.getHotseatIconSize()

    private var mFocusHoverAnimManager: FolderSpiritAnimatorImpl? = null

    open fun exposureForWorkspace(exposure: Boolean) {
        exposureWorkSpace = exposure
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "FlexibleFolderIcon",
                "exposureForWorkspace: folder=" + mInfo.title + ", mExposureWorkSpace=" + exposureWorkSpace + ", folderName.alpha = " + getFolderName()?.getAlpha()
            )
        }
        exposureForRecommendFolder(exposure)
        exposureForNameAndIndicator(exposure)
        exposureBadge(exposure)
    }

    override fun forceHideDot(forceHideDot: Boolean, animate: Boolean) {
        // Repeated calls with the same value return early, so an animation already running is not
        // restarted.
        if (mForceHideDot == forceHideDot) {
            return
        }
        mForceHideDot = forceHideDot
        val endScale = if (forceHideDot) 0.0f else 1.0f
        LogUtils.d(
            "FlexibleFolderIcon",
            "endScale = " + endScale + ", endAlpha = " + (if (forceHideDot) 0 else 255)
        )
        if (animate) {
            if (!hasDot()) {
                LogUtils.d("FlexibleFolderIcon", "ERROR!! Folder Icon's Dotinfo is null")
            }
            // The scale animation runs only when there is a dot or a badge number to show;
            // otherwise only the flag changes.
            if (mDotInfo.hasDot() || mDotInfo.canShowBadgeNumber()) {
                // Hiding animates the scale from 1 to 0 and showing animates it from 0 to 1.
                animateDotScale(if (forceHideDot) 1.0f else 0.0f, endScale)
            }
        } else {
            // Any running scale animation is cancelled first so it cannot overwrite the scale that
            // is set directly below.
            cancelDotScaleAnim()
            val dotParams: DotRenderer.DrawParams? = getDotParams()
            if (dotParams != null) {
                dotParams.scale = if (forceHideDot) 0.0f else 1.0f
            }
            invalidate()
        }
    }

    fun forceHideParamsDot(hideDot: Boolean) {
        // Duplicate calls are ignored. Hiding only needs a redraw, but showing replays the item
        // dot animation.
        if (forceHideParamsDot == hideDot) {
            return
        }
        forceHideParamsDot = hideDot
        if (hideDot) {
            invalidate()
        } else {
            playItemDotAnimation()
        }
    }

    fun getBgRectInDragLayer(dragLayer: DragLayer): Rect {
        val bgRectInFolder = Rect()
        dragLayer.getDescendantRectRelativeToSelf(this, bgRectInFolder)

        // The background is cast to OplusPreviewBackground, so any other background type throws
        // here.
        val background = mBackground as OplusPreviewBackground
        // Extended grid folders with a spacing config place the preview by their padding; all
        // others use the base preview offset.
        if (mInfo.hasExtendedGrids() && background.mSpacingConfig != null) {
            bgRectInFolder.left += background.mLeftPadding
            bgRectInFolder.top += background.mTopPadding
        } else {
            bgRectInFolder.left += background.basePreviewOffsetX
            bgRectInFolder.top += background.basePreviewOffsetY
        }

        // The width and height come from the preview size, not from the view, so the rect covers
        // only the preview background.
        bgRectInFolder.right = bgRectInFolder.left + background.mPreviewSizeX
        bgRectInFolder.bottom = bgRectInFolder.top + background.mPreviewSizeY
        return bgRectInFolder
    }

    fun getBigFolderOption(option: Int): Boolean {
        return mInfo.hasOption(option)
    }

    val dotInfo: FolderDotInfo
        get() = this.mDotInfo

    val folderDropManager: FolderDropManager?
        get() = mFolderDropManager

    val folderIconDrawable: Drawable?
        get() = mFolderIconDrawable

    override val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener?
        get() = mGlobalLayoutListener

    override fun getGroupViewBounds(bounds: Rect) {
        mBackground.getGroupViewBounds(mLauncher, this, bounds)
    }

    val hotseatIconSize: Int
        get() = mHotseatIconSize

    val hoverClick: Boolean
        get() = isHoverClick

    val hoverLastFolderDownIndex: Int
        get() = mHoverLastFolderDownIndex

    override val hoverScale: Float
        get() {
            val mFocusHoverAnimManager: FolderSpiritAnimatorImpl? = this.mFocusHoverAnimManager
            // A docked focus or hover animator always uses a fixed 1.05 scale, before the grid
            // check below is made.
            if (mFocusHoverAnimManager != null && mFocusHoverAnimManager.isInDocker) {
                return 1.05f
            }
            // Folders without extended grids enlarge to 1.2; extended grid folders use the
            // interface default.
            return if (hasExtendedGrids() == false) {
                1.2f
            } else super<IGainFocusOrHoverPainter>.hoverScale
        }

    val iconHovering: Boolean
        get() = mIconHovering

    val iconPageNum: Int
        get() = getPreviewPageCount(mInfo)

    override val iconPressAnimManager: IconPressAnimManager?
        get() {
            // When this icon is the visible child of a group view, the group's press manager
            // drives the animation so the whole group scales together. In every other case the
            // icon's own manager is used.
            val parentView = getContainerView(false)
            if (parentView === this) {
                return mFolderIconPressAnimManager
            } else if (parentView is IGroupView) {
                val mChildView = parentView.getCurrentVisibleView(false)
                if (mChildView === this) {
                    return parentView.iconPressAnimManager
                }
            }
            return mFolderIconPressAnimManager
        }

    override fun getIconRect(outRect: Rect) {
        getGroupViewBounds(outRect)
    }

    val indicator: COUIPageIndicator2?
        get() {
            val container = getContainerView(false)
            // The indicator follows the same rule: a multi-size group shows its extra indicator
            // only while this icon is its visible child.
            return if (container == this) {
                mIndicator
            } else if (container is IMultipleSizeGroupView && container.getCurrentVisibleView(
                    false
                ) == this
            ) {
                (container as IMultipleSizeGroupView).extraIndicator
            } else {
                mIndicator
            }
        }

    val info: FolderInfo
        get() = mInfo

    override fun getItemFocusOrHoverRadius(): Float {
        return mBackground.mRadius
    }

    override val itemFocusOrHoverRect: RectF
        get() {
            val bgParams: ConvertBgParams? = bgParams
            if (bgParams != null) {
                // The converted background rect is used only while hovering; focus and the
                // no-params case fall back to the preview bounds.
                if (hasHoverFlag()) {
                    return RectF(
                        bgParams.x, bgParams.y,
                        bgParams.x + bgParams.sizeX,
                        bgParams.y + bgParams.sizeY
                    )
                }
            }

            val previewBounds = Rect()
            getPreviewBounds(previewBounds)
            return RectF(previewBounds)
        }

    override val itemIconPreview: View
        get() {
            val preview: View = mBackground.mBgView
            return preview
        }

    override fun getLongClickEffectHandler(): LongClickEffectHandler? {
        val container = getContainerView(false)
        // The long click handler is taken from the group view only while this icon is the visible
        // child there.
        return if (container == this) {
            mLongClickEffectHandler
        } else if (container is IGroupView && container.getCurrentVisibleView(false) == this) {
            (container.getLongClickEffectHandler())
        } else {
            mLongClickEffectHandler
        }
    }

    val pressAnimationCurrentValue: Float
        get() {
            val containerView = getContainerView(false)
            val iconPressAnimManager = iconPressAnimManager
            // With no press manager the container's current scaleX is used, and 1 when there is no
            // container either.
            return iconPressAnimManager?.currentAnimScale ?: (containerView?.scaleX ?: 1.0f)
        }

    override fun getPreviewBackground(): OplusPreviewBackground {
        return mBackground
    }

    /**
     * Computes the preview page to show while the folder is scrolling; when not scrolling the
     * current preview page is returned unchanged.
     */
    fun getScrollDesPage(originSize: Int): Int {
        var originSize = originSize
        val result: Int
        result = if (mIsScrolling) {
            val maxIconCount: Int = folderInfo.maxPreviewIconWithoutStacked
            // In the highlighted grid display the delete slots also take room in the preview, so
            // they are counted with the items before paging.
            if (mInfo.isCurrentDisplayHighLightGrid) {
                originSize += SizeSpacingConfig.DEL_ICON_NUM
            }
            val kk = originSize % maxIconCount
            val targetPage: Int
            // A remainder of 0 or 1 means the last page is full or holds only the item just added,
            // so the target is one page earlier. Example with maxIconCount 4: originSize 8 gives
            // ceil(9/4)=3, minus 2 is page 1; originSize 6 gives ceil(7/4)=2, minus 1 is page 1.
            if (kk == 1 || kk == 0) {
                targetPage =
                    Math.ceil(((originSize + 1).toFloat() / (maxIconCount.toFloat())).toDouble())
                        .toInt() - 2
            } else {
                targetPage =
                    Math.ceil(((originSize + 1).toFloat() / (maxIconCount.toFloat())).toDouble())
                        .toInt() - 1
            }
            // The result never moves back past the page already shown, so scrolling only advances.
            Math.max(previewItemManager.mPreviewPage, targetPage)
        } else {
            previewItemManager.mPreviewPage
        }
        return result
    }

    override fun getViewType(): Int {
        // This icon always reports view type 1.
        return 1
    }

    override fun getWidgetInset(grid: DeviceProfile, out: Rect) {
        // Folder icons have no widget inset, so the out rect is always emptied.
        out.setEmpty()
    }

    override fun getWorkspaceVisualDragBounds(bounds: Rect) {
        getGroupViewBounds(bounds)
    }

    /**
     * True when the folder dot/badge or at least one preview item badge can be cleared.
     */
    fun hasAnyClearableBadgeForFingerClear(): Boolean {
        // The folder's own dot or badge number is enough; preview item badges are checked only
        // when it has none.
        if (hasDot()) {
            return true
        }
        return hasClearablePreviewItemBadges()
    }

    override fun hasAvailableNumberDot(): Boolean {
        return hasDot() && mDotInfo.canShowBadgeNumber()
    }

    /**
     * True when a big folder icon has at least one preview item with a clearable badge.
     */
    fun hasClearablePreviewItemBadges(): Boolean {
        // Only big folder icons draw item badges in their preview, and only a
        // com.android.launcher.Launcher can resolve their dot info.
        if (!isBigFolderIcon()) {
            return false
        }
        val launcher: Launcher? = mLauncher
        if (launcher !is com.android.launcher.Launcher) {
            return false
        }
        // The sequence stops at the first preview item with a clearable badge.
        return collectAllPreviewDrawingParams().asSequence().any {
            this.hasClearablePreviewBadge(
                resolvePreviewParamDotInfo(it, launcher)
            )
        }
    }

    override fun hasDot(): Boolean {
        // A badge number counts as a dot even when the dot flag itself is off.
        return mDotInfo.hasDot() || mDotInfo.canShowBadgeNumber()
    }

    override fun hasExtendedGrids(): Boolean {
        return mInfo.hasExtendedGrids()
    }

    override fun hasFocusFlag(): Boolean {
        return mDrawFocusFlag
    }

    fun hasGrid2x2(): Boolean {
        return mInfo.hasGrid2x2()
    }

    fun hasGridY2(): Boolean {
        return mInfo.hasGridY2()
    }

    override fun hasHoverFlag(): Boolean {
        return mDrawHoverFlag
    }

    override fun hideOrShowItemTitle(hide: Boolean) {
        super.hideOrShowItemTitle(hide)
        if (mIndicator != null) {
            // The indicator is hidden together with the title and uses GONE, so it gives up its
            // layout space.
            mIndicator!!.visibility = if (hide) GONE else VISIBLE
        }
    }

    override fun hideResizeFrameOnOtherHostView(thisItemView: View, hide: Boolean) {
        // Without a launcher or folder holder nothing is changed.
        if (mLauncher == null) {
            return
        }
        val holder = mLauncher!!.folderIconHolder ?: return
        val iFolderListeners = holder.folderIcons ?: return
        for (listener in iFolderListeners) {
            if (listener !is IVariableSizeHostView) {
                continue
            }
            val hostView = listener as IVariableSizeHostView
            // The frame on this item's own view is skipped, so only the other host views close or
            // reset their resize frame.
            val tempView: IVariableSizeHostView? = if (hostView == thisItemView) {
                null
            } else {
                hostView
            }
            if (tempView == null) {
                continue
            }
            val resizeFrameManager = tempView.getResizeFrameStrokeManager()
            resizeFrameManager?.activeResizeFrameAnim(
                if (hide) {
                    ResizeFrameStrokeManager.ResizeFrameState.STATE_CLOSE
                } else {
                    ResizeFrameStrokeManager.ResizeFrameState.STATE_DEFAULT
                }, null
            )
        }
    }

    fun inDragging(): Boolean {
        return mInDragging
    }
}
