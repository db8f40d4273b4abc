package com.android.launcher3.folder

import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Debug
import android.view.MotionEvent
import com.android.launcher.AppLimitedStartUpManager
import com.android.launcher.download.DownloadProgressPreviewDrawable
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.mode.AbsLauncherMode
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher3.CellLayout
import com.android.launcher3.IHorizontalIcon
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusAppFilter
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.Utilities
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.dot.INotifyDotAlphaUpdater
import com.android.launcher3.dot.INotifyDotInfoProvider
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.folder.big.ConvertParams
import com.android.launcher3.folder.big.FolderDropManager
import com.android.launcher3.folder.icontype.FolderIconTypes
import com.android.launcher3.folder.resizeanimaton.ResizeStateByMenu
import com.android.launcher3.hotseat.animations.HotseatResizeHelper
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.stack.view.IGroupView
import com.android.launcher3.stack.view.IMultipleSizeGroupView
import com.android.launcher3.statemanager.StateManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors

open class FlexibleFolderIcon : FolderIcon, IHorizontalIcon,
    StateManager.StateListener<LauncherState>, FolderIconHolder.IFolderListener, IMultipleSizeGroupView,
    DragController.DragListener, AppLimitedStartUpManager.AppLimitedStateCallback, OplusFolder.InflateCallback,
    INotifyDotAlphaUpdater, INotifyDotInfoProvider, WordlessDesktopNotifiable, IGainFocusOrHoverPainter
{
    private var mIconHovering = false
    var isShowNumber = false
    var isSupportClick = true
    private var mHotseatIconSize = HotseatResizeHelper.getHotseatIconSize()
    private val mLayoutHorizontal: Boolean
    private val TAG = "FlexibleFolderIcon"

    companion object {
        const val AREA_NOT_IN_FOLDER_BG = -2
    }

    var isFallenClick = false
    var isIconFalling = false
    private var mLauncher: Launcher? = null
    @Volatile
    private var mFolderIconDrawable: Drawable? = null

    /**
     * 图标掉落，大文件夹掉落icon的rect区域
     */
    fun inFallenIconsRectArea(x: Float, y: Float): Int {
        // Returns -1 for "no icon hit" and AREA_NOT_IN_FOLDER_BG (-2) for a touch outside the
        // folder background, so callers can tell the two apart. Without convert params no
        // fallen-icon layout exists, so nothing can be hit.
        if (mConvertParams == null) return -1
        if (!mBackground.contains(x, y)) {
            LogUtils.d(TAG, "inFallenIconsRectArea: AREA_NOT_IN_FOLDER_BG")
            return AREA_NOT_IN_FOLDER_BG
        }
        if (!folderInfo.hasExtendedGrids()) {
            return -1
        }
        mConvertParams?.let { convertParams ->
            val totalPaddingX = getPreviewBackground().mPreviewSizeX + 2 * convertParams.previewPaddingX
            val totalPaddingY = getPreviewBackground().mPreviewSizeY + 2 * convertParams.previewPaddingY
            val layoutRule = getLayoutRule() ?: return -1
            // Shifts the page offset back by half the gap between the padded preview box and the
            // icon grid, so item rects built in layout coordinates line up with touch points in
            // the preview background.
            val folderOffsetXAdjust =
                layoutRule.folderOffsetX() - (totalPaddingX - layoutRule.folderBaseIconSizeX() * mInfo.previewColumn) / 2
            val folderOffsetYAdjust =
                layoutRule.folderOffsetY() - (totalPaddingY - layoutRule.folderBaseIconSizeY() * mInfo.previewRow) / 2

            // A missing or empty rect array leaves the let block and falls through to the final
            // -1.
            val rectArray = getPreviewItemManager().mItemRectArray ?: return@let
            LogUtils.d(TAG, "inFallenIconsRectArea: x = $x, y = $y")
            if (rectArray.size() == 0) return@let
            val size = getPreviewItemManager().currentPageParams.size
            // Only the items on the current preview page are tested, even if the rect array holds
            // more entries.
            for (i in 0 until size) {
                val rectArrayItem = rectArray[i]
                val rectF = RectF(
                    rectArrayItem.left - folderOffsetXAdjust,
                    rectArrayItem.top - folderOffsetYAdjust,
                    rectArrayItem.right - folderOffsetXAdjust,
                    rectArrayItem.bottom - folderOffsetYAdjust
                )
                if (rectF.contains(x, y)) {
                    LogUtils.d(TAG, "inFallenIconsRectArea: rectArray = $rectF, x = $x, y = $y, index = $i")
                    return i
                }
            }
        }
        return -1
    }

    /**
     * 用来防误触的 是否有动画在进行
     */
    override fun inIconFallenOrConverting(): Boolean =
        ((isIconFalling || mInConvertAnim || mIsResizeFrameShow || mIconHovering) && mBgParams != null)
                || (!mInfo.hasExtendedGrids() && isIconFalling)


    // Same result codes as inFallenIconsRectArea, but the item rects are tested as they are, with
    // no offset adjustment.
    fun inIconsRectArea(x: Float, y: Float): Int {
        if (!mBackground.contains(x, y)) {
            LogUtils.d(TAG, "inIconsRectArea: AREA_NOT_IN_FOLDER_BG")
            return AREA_NOT_IN_FOLDER_BG
        }
        if (!folderInfo.hasExtendedGrids()) {
            return -1
        }

        val rectArray = getPreviewItemManager().mItemRectArray ?: return -1
        LogUtils.d(TAG, "inIconsRectArea: rectArray = $rectArray, x = $x, y = $y")
        if (rectArray.size() == 0) {
            return -1
        }
        val size = getPreviewItemManager().currentPageParams.size
        for (i in 0 until size) {
            val rectArrayItem = rectArray[i]
            // Entries in the rect array may be null; a null entry never counts as a hit.
            if (rectArrayItem?.contains(x, y) == true) {
                LogUtils.d(TAG, "inIconsRectArea x = $x, y = $y, index = $i")
                return i
            }
        }
        return -1
    }

    override fun inScrollForFolderClosing(): Boolean = mPreviewVerifier.doClosingAnim

    fun inSwipeArea(x: Float, y: Float): Boolean {
        // Small folders have no swipe area; only folders with extended grids can be swiped.
        if (!mBackground.contains(x, y) || !folderInfo.hasExtendedGrids()) {
            return false
        }
        val rect = (mBackground as OplusPreviewBackground).mIconsRect
        val rectF = RectF(rect)

        // Shrinks the icon rect on every side by the sub-icon gap and the preview padding, so
        // touches near the edge are not taken as swipes. If there is no layout rule, the whole
        // icon rect is used.
        getLayoutRule()?.let { layoutRule ->
            rectF.left = rectF.left + layoutRule.mPreviewSubIconGapX + layoutRule.mPreviewPaddingX
            rectF.top = rectF.top + layoutRule.mPreviewSubIconGapY + layoutRule.mPreviewPaddingY
            rectF.right = rectF.right - layoutRule.mPreviewSubIconGapX - layoutRule.mPreviewPaddingX
            rectF.bottom = rectF.bottom - layoutRule.mPreviewSubIconGapY - layoutRule.mPreviewPaddingY
        }
        LogUtils.d(TAG, "inSwipeArea: rect = $rectF, x = $x, y = ${y}")
        return rectF.contains(x, y)
    }

    override fun init() = init(FolderIconTypes.UNDEFINED)

    /**
     * 实例化大文件夹拖拽管理器
     */
    fun initFolderDropManager(icon: FlexibleFolderIcon, launcher: com.android.launcher.Launcher) {
        mFolderDropManager = FolderDropManager(icon, launcher)
    }

    /**
     * 虚拟分辨率变化时，修改preview动画参数
     */
    fun initRuleForVirtual() {
        // Does nothing until a launcher and a device profile are available.
        val launcher = mLauncher ?: return
        val deviceProfile = launcher.deviceProfile
        if (deviceProfile == null) {
            return
        }
        val folderIconSizePx = deviceProfile.folder().folderIconSizePx
        // The folder icon is square, so the same pixel size is used for both axes.
        val parentSizeXY = intArrayOf(folderIconSizePx, folderIconSizePx)
        val basePreviewOffsetXY =
            intArrayOf(mBackground.basePreviewOffsetX, mBackground.basePreviewOffsetY)
        mPreviewLayoutRule.init(
            mLauncher!!,
            parentSizeXY,
            basePreviewOffsetXY,
            deviceProfile.folder().folderIconSizePx,
            Utilities.isRtl(resources)
        )
    }

    override fun invalidateDrawable(drawable: Drawable) {
        if (verifyDrawable(drawable)) {
            invalidate()
        }
    }

    // A null folder info counts as not a big folder.
    override fun isBigFolderIcon(): Boolean = mInfo?.hasExtendedGrids() ?: false

    open fun isEventInValidTouchArea(ev: MotionEvent): Boolean {
        // If a group view contains this icon, touches are measured against the group's preview
        // background rather than this folder's own background.
        val containerView = getContainerView(false) ?: return false
        return if (containerView is IGroupView) {
            containerView.getPreviewBackground().contains(ev.x, ev.y)
        } else {
            mBackground.contains(ev.x, ev.y)
        }
    }

    override fun isLayoutHorizontal() = mLayoutHorizontal

    override fun isNotOverMaxItems(willAddedItemsCount: Int): Boolean {
        // The max item count is refreshed before the comparison, so the limit follows the current
        // launcher mode. Reaching the limit exactly still counts as allowed.
        val totalCount = mFolder.itemCount + willAddedItemsCount
        AbsLauncherMode.updateMaxFolderPages()
        return totalCount <= (mFolder.content as OplusFolderPagedView).maxItemsInFolder
    }

    override fun isOfAreaWidgetType(type: Int): Boolean {
        // Bit 4 of the type flags marks an area widget type.
        return (type and 4) != 0
    }

    private var mResizeState = 0
    fun isResizeByMenuAnimToSmall() = mResizeState == ResizeStateByMenu.TO_SMALL.state

    override fun isResizeFrameShow() = mIsResizeFrameShow

    override fun layoutLockedStateChange(locked: Boolean) {
        // A locked layout drops the stroke manager. Unlocking recreates it only in the toggle-bar
        // state, and only if none exists yet.
        if (locked && this.getStrokeManager() != null) {
            this.setStrokeManager(null)
        } else if (locked.not() && mLauncher?.isInState(LauncherState.TOGGLE_BAR) == true && mStrokeManager == null) {
            createStrokeManager()
        }
    }

    fun loadFolderIconDrawable() {
        if (LogUtils.isLoggableDebug()) {
            val currentItems = getPreviewItemManager().currentPageParams
            // Caller lookup is costly, so it runs only when debug logging is on.
            val caller = Debug.getCallers(5)
            LogUtils.d(TAG, "loadFolderIconDrawable: currentItems = $currentItems, caller = $caller")
        }
        val folderBgBounds = Rect()
        mBackground.getBounds(folderBgBounds)
        // A drawable is loaded off the main thread only for a plain folder with a square
        // background. Every other case clears the cached drawable, so no stale image is drawn.
        if (!hasExtendedGrids() && folderBgBounds.width() == folderBgBounds.height()) {
            OplusExecutors.FETCH_ICON_EXECUTOR
                .handler
                .post(LoadIconDrawableTask(0, folderBgBounds, this))
        } else {
            mFolderIconDrawable = null
        }
    }

    fun logInfo() = "BF-${mInfo?.title ?: ""}-${mInfo?.cellX}-${mInfo?.cellY},page=${getPreviewItemManager()?.mPreviewPage},count=${mInfo?.contents?.size}"

    override fun notifyFrameAttachedToWindow(isFrameAttachedToWindow: Boolean) {
        super.notifyFrameAttachedToWindow(isFrameAttachedToWindow)
        // Attaching the focus frame resets its animation flags right away. The dot is hidden while
        // the frame is attached and shown again with animation once it is detached.
        if (isFrameAttachedToWindow) {
            getFocusFrameAnimManager()?.resetAllFlagImmediately(false)
        }
        forceHideDot(isFrameAttachedToWindow, animate = !isFrameAttachedToWindow)
    }

    override fun notifyTextVisible(isVisible: Boolean, curCellLayout: OplusCellLayout, isNeedRequestLayout: Boolean) {
        // Text size is refreshed before the label becomes visible, so it matches the current
        // wordless-desktop font scale.
        if (isVisible) folderName?.mOPlusBtvExtV2?.updateTextSize(WordlessDesktopHelper.getCurFontScale(), true)
        setTextVisible(isVisible)
        if (!isNeedRequestLayout) {
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG, "notifyTextVisible : folder view no need requestlayout")
            }
            return
        }
        // Only small folders are measured again against the device profile; in every case the
        // preview drawing params are then recomputed.
        if (!folderInfo.hasExtendedGrids()) {
            mLauncher?.deviceProfile?.let {
                val lp = layoutParams as? CellLayoutLayoutParams
                if (lp != null) {
                    (curCellLayout as CellLayout).mShortcutsAndWidgets?.injectMeasureChild(this, lp, it)
                }
            }
        }
        getPreviewItemManager()?.forceRecomputePreviewDrawingParams()
    }

    /** Called when a workspace item is added to this folder. */
    override fun onAdd(rank: Int, item: ItemInfo) {
        // The previous dot and number state is captured before the new item's dot info is merged,
        // so the state update can tell what changed.
        val wasDotted = mDotInfo.hasDot()
        val wasNumber = mDotInfo.canShowBadgeNumber()
        // Items whose dot is filtered out add no dot info to the folder.
        if (!OplusAppFilter.isHideDot(mContext, item.targetComponent)) {
            mDotInfo.addDotInfo(mLauncher?.getDotInfoForItem(item))
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Badge", TAG, "updateColorDotOnAdd -- DotInfo=$mDotInfo, wasDotted=$wasDotted, wasNumber=$wasNumber")
        }
        updateColorDotState(mDotInfo.badgeType, wasDotted, wasNumber)

        val folderChildIconSizePx =
            if (isInHotseat) mHotseatIconSize
            else mLauncher?.deviceProfile?.folder()?.folderChildIconSizePx ?: 0
        // Items still being installed from the app store get a progress drawable, cached so the
        // preview can draw download progress.
        if (item.mInstallState.isFromOplusAppStore && mInfo != null) {
            (item as? WorkspaceItemInfo)?.let { info ->
                val downloadProgressPreviewDrawable = DownloadProgressPreviewDrawable(
                    mContext, info, folderChildIconSizePx, mPreviewItemManager, false
                )
                FolderDownloadDrawableCache.addDownloadDrawable(info, downloadProgressPreviewDrawable)
            }
        }

        onItemSizeChanged()
    }

    private var mFolderDropManager: FolderDropManager? = null

    private var mConvertParams: ConvertParams? = null

    var isConvertUseAdjustResponse = false
}
