package com.android.launcher3.folder

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Debug
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import androidx.core.animation.doOnEnd
import androidx.core.animation.doOnStart
import com.android.common.config.AnimationConstant
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.FolderNameHelper
import com.android.common.util.ScreenUtils
import com.android.launcher.AppLimitedStartUpManager
import com.android.launcher.filter.DeepProtectedAppsManager
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher3.DeviceProfile
import com.android.launcher3.IHorizontalIcon
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.R
import com.android.launcher3.aer.ProvisionManager
import com.android.launcher3.anim.spirit.FolderSpiritAnimatorImpl
import com.android.launcher3.card.LongClickEffectHandler
import com.android.launcher3.dot.DotInfo
import com.android.launcher3.dot.FolderDotInfo
import com.android.launcher3.dot.INotifyDotAlphaUpdater
import com.android.launcher3.dot.INotifyDotInfoProvider
import com.android.launcher3.dot.OplusFolderDotInfo
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.folder.big.BigFolderPreviewItemManager
import com.android.launcher3.folder.big.SizeSpacingConfig
import com.android.launcher3.folder.big.stacked.BFPreviewItemDrawingParams
import com.android.launcher3.folder.hiddenfolder.AppHiddenFolder
import com.android.launcher3.folder.icontype.FolderIconTypes
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.view.IMultipleSizeGroupView
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.uioverrides.states.blurdrawable.LayerBlurDrawable
import com.garberex.appcompat.indicator.COUIPageIndicator2
import com.oplus.basecommon.log.LogUtils
import java.util.function.Consumer
import kotlin.math.ceil

open class FlexibleFolderIcon : FolderIcon, IHorizontalIcon, StateManager.StateListener<LauncherState?>,
    FolderIconHolder.IFolderListener, IMultipleSizeGroupView, DragController.DragListener,
    AppLimitedStartUpManager.AppLimitedStateCallback,
    OplusFolder.InflateCallback, INotifyDotAlphaUpdater, INotifyDotInfoProvider, WordlessDesktopNotifiable,
    IGainFocusOrHoverPainter {

    private var mLauncher: Launcher? = null

    private var mIndicator: COUIPageIndicator2? = null

    private var mInDragging: Boolean = false

    private var currentSingeDotAnim: ValueAnimator? = ValueAnimator.ofFloat(0.0f, 1.0f)

    private var forceHideParamsDot: Boolean? = false

    private var mLongClickEffectHandler: LongClickEffectHandler? = null

    private var mIsLimitAppChanged: Boolean = false

    private var mFocusHoverAnimManager: FolderSpiritAnimatorImpl? = null

    constructor(context: Context) : this(context, null)

    private fun bgDrawableForDump(dr: Drawable?): String {
        if (dr == null) {
            return "null"
        }
        if (dr is LayerBlurDrawable) {
            return dr.toFolderDumpSummary()
        }
        if (dr is LayerNormalDrawable) {
            return dr.toFolderDumpSummary()
        }
        return "${dr.javaClass.simpleName}[alpha=${dr.alpha},bounds=${dr.bounds},isVisible=${dr.isVisible}]"
    }

    override fun onAppsLimitedStateChange(updateAppInfos: ArrayList<AppInfo>?) {
        // A null or empty update list returns before logging, so mIsLimitAppChanged keeps its
        // previous value.
        if (updateAppInfos.isNullOrEmpty()) {
            return
        }
        LogUtils.toFile("FlexibleFolderIcon", "onAppsLimitedStateChange")
        val componentNames = updateAppInfos.map { it.targetComponent }
        // Iterates over a copy so that changes to currentPageParams during the loop cannot throw
        // ConcurrentModificationException.
        for (param in ArrayList(previewItemManager.currentPageParams)) {
            // One matching item on the current preview page is enough to set the flag, so the loop
            // stops at the first match. Items on other pages never set it.
            if (componentNames.contains(param.item?.targetComponent)) {
                mIsLimitAppChanged = true
                return
            }
        }
    }

    companion object {

        val SCROLL_INDICATOR_SHOW_PATH = PathInterpolator(0.33f, 0f, 0.67f, 1f)

        val SCROLL_SHOW_CONTENT_DURATION: Long =
       		if (AppFeatureUtils.isRmSearchEntrySupport()) 250 else 350

        @JvmStatic
        fun fromXml(
            resId: Int,
            launcher: com.android.launcher.Launcher,
            group: ViewGroup?,
            folderInfo: FolderInfo,
            virtualFolder: Boolean,
            userCreate: Boolean
        ): FlexibleFolderIcon {
            return initFolderIconView(
                inflateFolderIconView(resId, launcher, group, virtualFolder),
                launcher,
                folderInfo,
                virtualFolder,
                userCreate
            )
        }

        /**
         * Page count for the folder-icon preview. Example: 10 items with
         * maxPreviewIconWithoutStacked = 4 gives ceil(10/4) = 3 pages. A zero
         * maxPreviewIconWithoutStacked divides by zero in the modulo check below, so callers need
         * a positive value.
         */
        fun getPreviewPageCount(folderInfo: FolderInfo): Int {
            var pageCount: Int =
                ceil(folderInfo.contents.size.toFloat() / folderInfo.maxPreviewIconWithoutStacked.toFloat()).toInt()
            var totalItemsCount = folderInfo.contents.size
            // In the highlight grid the first page holds DEL_ICON_NUM fewer items. Those
            // first-page items are taken out of totalItemsCount and counted as the "+1" page. If
            // the contents fit within the clickable preview minus DEL_ICON_NUM, everything stays
            // on one page.
            if (folderInfo.isCurrentDisplayHighLightGrid) {
                val maxPreviewItemsInHighLight: Int =
                    folderInfo.maxPreviewIconWithoutStacked - SizeSpacingConfig.DEL_ICON_NUM
                totalItemsCount -= maxPreviewItemsInHighLight
                pageCount = if (folderInfo.contents.size.toFloat() > folderInfo.getMaxClickableItemsInPreview() - SizeSpacingConfig.DEL_ICON_NUM) {
                    ceil(totalItemsCount.toFloat() / folderInfo.maxPreviewIconWithoutStacked.toFloat()).toInt() + 1
                } else {
                    1
                }
            }
            // A single leftover item does not get a page of its own. Example: 9 items with 4 per
            // page gives ceil = 3, but 9 % 4 == 1, so the result is 2. This check only runs when
            // there is more than one page, so the result never drops below 1.
            if (pageCount > 1 && totalItemsCount % folderInfo.maxPreviewIconWithoutStacked == 1) {
                pageCount -= 1
            }
            return pageCount
        }

        @JvmStatic
        fun inflateFolderIconView(
            resId: Int,
            context: Context?,
            group: ViewGroup?,
            virtualFolder: Boolean
        ): FlexibleFolderIcon {
            val icon: FlexibleFolderIcon
            if (virtualFolder) {
                icon = LayoutInflater.from(context)
                    .inflate(R.layout.virtual_folder_icon, group, false) as FlexibleFolderIcon
            } else {
                icon = LayoutInflater.from(context).inflate(resId, group, false) as FlexibleFolderIcon
            }
            return icon
        }

        @JvmStatic
        fun initFolderIconView(
            icon: FlexibleFolderIcon,
            launcher: com.android.launcher.Launcher,
            folderInfo: FolderInfo,
            virtualFolder: Boolean,
            userCreate: Boolean
        ): FlexibleFolderIcon {
            // The title is checked for a non-breaking space (U+00A0) before it is replaced by its
            // display name. That order matters: the display name could lose the marker, and
            // isSysFolder would then be computed wrongly. A null title leaves isSysFolder
            // untouched.
            val title = folderInfo.title
            if (title != null) {
                folderInfo.isSysFolder = title.toString().contains("\u00a0")
            }
            folderInfo.title = FolderNameHelper.getDisplayName(launcher, folderInfo.title)
            // A recommend id is assigned only to user-created folders that have none yet (-1). It
            // is also skipped in simple mode, for work folders, and when the feature is off.
            if (folderInfo.mRecommendId == -1 && !LauncherModeManager.getInstance().isInSimpleMode()
                && !ProvisionManager.getInstance().isWorkFolder(launcher.getApplicationContext(), folderInfo.id)
                && FeatureOption.sIsSupportUserDefinedFolderContentRecommend() && userCreate
            ) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("FlexibleFolderIcon", "fromXml,set recommendId. caller=" + Debug.getCallers(10))
                }
                folderInfo.mRecommendId = 9
            }
            val deviceProfile: DeviceProfile = launcher.getDeviceProfile()
            icon.mFolderName = icon.findViewById<OplusBubbleTextView>(R.id.folder_icon_name) as OplusBubbleTextView
            icon.mFolderName.setText(FolderNameHelper.getDisplayName(launcher, folderInfo.title))
            icon.mInfo = folderInfo
            icon.setTag(folderInfo)
            icon.setClipToPadding(false)
            icon.setForceDarkAllowed(false)
            icon.setTitleNameOnAttached(launcher)
            val indicator: COUIPageIndicator2? = icon.findViewById(R.id.folder_icon_indicator)
            if (indicator != null) {
                icon.updatePageIndicatorColor(indicator)
            }
            icon.mIndicator = indicator
            icon.relayoutOnAttached(launcher, deviceProfile)
            icon.setMLauncher(launcher)
            icon.mActivity = launcher
            // Items in container -101 take the hotseat dot renderer, and every other container
            // takes the workspace one.
            if (folderInfo.container == -101) {
                icon.mDotRenderer = deviceProfile.icon().mDotRendererHotseat
            } else {
                icon.mDotRenderer = deviceProfile.icon().mDotRendererWorkSpace
            }
            icon.mLongClickEffectHandler = LongClickEffectHandler(icon)
            icon.setContentDescription(launcher.getString(R.string.folder_name_format, folderInfo.title))
            // The grid organizer, background, layout rule and preview item manager are set up
            // before the folder is built from XML and before the preview items are initialised.
            // The steps after this point depend on them.
            icon.mPreviewVerifier =
                icon.mFolderGridOrganizerFactory.createFolderGrid(deviceProfile.config().inv, folderInfo)
            icon.mBackground = icon.mPreviewBackgroundFactory.createPreviewBackground(FolderIconTypes.UNDEFINED)
            icon.mPreviewLayoutRule = icon.mFolderIconLayoutRuleFactory.createFolderIconLayoutRule(true, folderInfo)
            icon.mPreviewItemManager = BigFolderPreviewItemManager(icon)
            icon.createStrokeManager()
            AppLimitedStartUpManager.getInstance(launcher).addCallback(icon)
            // App-hidden folders are built through AppHiddenFolder and all others through
            // OplusFolder. The two paths are exclusive.
            if (DeepProtectedAppsManager.getInstance(launcher.getApplicationContext())
                    .isAppHiddenFolderInfo(folderInfo)
            ) {
                AppHiddenFolder.fromAppHiddenXml(launcher, icon)
            } else {
                OplusFolder.fromXml(launcher, icon, userCreate)
            }
            icon.initPageIndicator()
            icon.setAccessibilityDelegate(launcher.getAccessibilityDelegate())
            icon.applyDotState()
            folderInfo.addListener(icon)
            icon.setOnFocusChangeListener(launcher.mFocusHandler)
            icon.initTouchAndClickListener(launcher)
            icon.initFolderDropManager(icon, launcher)
            icon.updatePreviewItemsInit()
            // An icon created while the launcher is in the TOGGLE_BAR state starts with its
            // preview dots hidden, so it matches icons that already exist.
            if (launcher.isInState(LauncherState.TOGGLE_BAR)) {
                icon.forceHideParamsDot(true)
            }
            LogUtils.d("FlexibleFolderIcon", "initFolderIconView: bigFolder")
            // Virtual folders cannot be renamed because their name field is disabled. The icon is
            // also registered with DeepProtectedAppsManager.
            if (virtualFolder) {
                val folderName: EditText? = icon.getFolder()?.findViewById(R.id.folder_name)
                folderName?.setEnabled(false)
                DeepProtectedAppsManager.getInstance(launcher).setVirtualFolderIcon(icon)
            }
            return icon
        }

        fun placeFolderName(
            icon: FlexibleFolderIcon,
            launcher: com.android.launcher.Launcher,
            grid: DeviceProfile
        ): Boolean {
            // Phones in physical landscape keep their default title layout and return false.
            // Expanded fold screens and tablets continue with the adjustment.
            if (!ScreenUtils.isFoldScreenExpanded() && !ScreenUtils.isTablet() && grid.config().isPhysicalLandscape) {
                LogUtils.i("FlexibleFolderIcon", "placeFolderName isPhysicalLandscape return")
                return false
            }
            val topPadding =
                launcher.getResources().getDimensionPixelSize(R.dimen.folder_icon_title_padding_top)
            val fn = icon.mFolderName
            fn.setPadding(
                fn.getPaddingLeft(),
                topPadding,
                icon.mFolderName.getPaddingRight(),
                icon.mFolderName.getPaddingBottom()
            )
            val textViewHeight = grid.areaIcon().areaIconSizeConfig.getTextHeight(
                icon.getContext(),
                    grid.cellLayout().cellHeightPx, grid.cellLayout().cellHeightPx, grid, icon
            )
            // If the computed text height is smaller than the text size, the title cannot fit. In
            // that case padding has already been applied, but the heights are left unchanged and
            // false is returned.
            if (textViewHeight < icon.folderName.textSize) {
                LogUtils.i("FlexibleFolderIcon", "placeFolderName textViewHeight < icon.folderName.textSize return")
                return false
            }
            val folderLp = icon.mFolderName.layoutParams
            folderLp?.height = textViewHeight
            val frameLp = (icon.mIndicator?.layoutParams as? FrameLayout.LayoutParams)
            // The indicator's bottom margin is the title area height minus the icon text size.
            // Example: a 40px title area with 14px text gives a 26px margin.
            frameLp?.bottomMargin = textViewHeight - grid.icon().iconTextSizePx
            return true
        }
    }

    fun playSingleItemDotAnimation(param: PreviewItemDrawingParams?) {
        if (param == null) {
            LogUtils.i("FlexibleFolderIcon", "playSingleItemDotAnimation: param == null")
            return
        }
        // Returns quietly when the launcher is not the com.android.launcher subtype. Dot lookup
        // needs that subtype.
        val info = mLauncher as? com.android.launcher.Launcher ?: return
        val dotInfo: DotInfo?
        if (param is BFPreviewItemDrawingParams) {
            // A stacked preview item takes its dot from the first stacked param. An empty stack
            // means there is no dot and nothing is animated.
            dotInfo = if (param.currentStackedParams.isNotEmpty()) {
                OplusFolderUtil.getBFParamsDotInfos(
                    info,
                    getFolderInfo(),
                    param.currentStackedParams[0]
                )
            } else {
                null
            }
        } else {
            dotInfo = info.getDotInfoForItem(param.item)
        }
        // Skips the animation when there is no dot, or when it is a number badge (type 1) with a
        // count of zero or less.
        if (dotInfo == null || (dotInfo.badgeType == 1 && dotInfo.numberCount <= 0)) {
            return
        }
        // Each call replaces currentSingeDotAnim with a new animator. The previous one is not
        // cancelled, so it keeps running on its own param.
        currentSingeDotAnim = ValueAnimator.ofFloat(0.0f, 1.0f).apply {
            addUpdateListener {
                // Grow the item's dot with the animation progress
                param.dotScale = it.animatedValue as Float
                invalidate()
            }
            setDuration(400)
            setInterpolator(AnimationConstant.PATH_INTERPOLATOR_1)
            // The dot starts at scale 0 and is forced to exactly 1 at the end, whatever the last
            // animated frame was.
            doOnStart { param.dotScale = 0.0f }
            doOnEnd { param.dotScale = 1.0f }
            start()
        }
    }

    override fun onRemove(removeList: List<ItemInfo?>?) {
        if (removeList == null) {
            return
        }
        // Dot state is captured before the removed items are subtracted. That lets
        // updateColorDotState tell whether the dot or the badge number actually changed.
        val wasDotted = mDotInfo.hasDot()
        val wasNumber = mDotInfo.canShowBadgeNumber()
        removeList.stream().map { info -> mActivity.getDotInfoForItem(info) }
            .forEach { info -> mDotInfo.subtractDotInfo(info) }

        val folderDotInfo: FolderDotInfo = mDotInfo
        // OplusFolderDotInfo is rebuilt from the remaining contents after the subtraction. Totals
        // therefore reflect what the folder still holds, not only the difference.
        if (folderDotInfo is OplusFolderDotInfo) {
            folderDotInfo.extractDotInfoFromItems(mLauncher, mInfo.contents)
        }

        // update color dot animation if the dot state changed after the removal
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Badge",
                "FlexibleFolderIcon",
                "updateColorDotOnRemove -- DotInfo=${mDotInfo}, wasDotted=${wasDotted}"
            )
        }
        updateColorDotState(mDotInfo.badgeType, wasDotted, wasNumber)

        removeList.forEach(Consumer { iteminfo: ItemInfo? ->
            OplusBigFolderMigrationHandler.clearMigrationState(this@FlexibleFolderIcon, iteminfo)
        })
        // Runs after the dot update and migration cleanup, so resizing sees the final state.
        onItemSizeChanged()
    }

    override fun onDragEnter(dragInfo: ItemInfo, dragCount: Int) {
        // Focus and hover flags are cleared before the base drag handling, so no hover effect
        // stays on during the drag.
        mFocusHoverAnimManager?.resetAllFlagImmediately(false)
        super.onDragEnter(dragInfo, dragCount)
        mInDragging = true
        // Runs after mInDragging is set, so the page snap sees the icon as being dragged over.
        snapDesPageForDrag()
    }

    interface OnScrollPageEndCallback {
        fun onScrollPageEnd()
    }
}
