/*
 * Keeps launcher text size and app-name visibility in step with two system settings, one read in
 * normal mode and one in simple mode, each stored as a "switch,position" string. Registering
 * watches both settings. onChange filters each callback by the current mode and toggle-bar state
 * and hands it to updateTextSize. That path may defer the work until a mode change ends.
 * updateTextSizeImmediate then parses the setting, resolves a scale through getScaleByUxDesign,
 * applies it through FontManager, and rebinds drawer, hotseat and workspace views. The companion's
 * registration flag and URIs live at class level, so every instance shares one registration state.
 */
package com.oplus.quickstep.common.observers

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.android.common.util.AppFeatureUtils
import com.android.common.util.FontManager
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.backup.util.RestoreStateHelper
import com.android.launcher.filter.DeepProtectedAppsManager
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.model.BgDataModelHelper
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher.togglebar.LayoutSettingsHelper
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher.togglebar.state.ToggleBarLayoutState
import com.android.launcher3.BubbleTextView
import com.android.launcher3.CellLayout
import com.android.launcher3.DeviceProfile
import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.WorkspaceHelper
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.appsuggestnopadding.AppSuggestNopaddingHelper
import com.android.launcher3.card.appsuggestnopadding.SuggestCardNoPaddingParamHelper
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.folder.FolderPagedView
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.view.IBaseChildView
import com.android.launcher3.stack.view.StackGroupView
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.viewcontainer.ShortcutContainer
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.asyncRegisterContentObserverPurely
import com.oplus.basecommon.util.asyncUnregisterObserverPurely

/**
 * Callbacks arrive on the main looper's handler, so view updates reached from onChange run on the
 * UI thread.
 */
class IconStyleFontSizeObserver() : ContentObserver(Handler(Looper.getMainLooper())) {

    companion object {
        private const val TAG = "IconStyleFontSizeObserver"
        /**
         * Settings.System key read when the launcher is not in simple mode; its value has the form
         * "switch,position".
         */
        const val UX_ICON_STYLE_FONT = "customize_uxicon_font"
        /**
         * Simple-mode counterpart of UX_ICON_STYLE_FONT, with the same "switch,position" format.
         */
        const val UX_ICON_STYLE_FONT_SIMPLE = "customize_uxicon_font_simple"
        const val SETTINGS_VALUE_SPLIT = ","
        /**
         * Both URIs are non-null only between registerContentObserver and
         * unregisterContentObserver, and onChange compares incoming URIs against them.
         */
        private var mUri: Uri? = null
        private var mSimpleUri: Uri? = null
        /**
         * Guards against double registration; being in the companion, it is shared by all
         * instances rather than kept per observer.
         */
        private var mRegistered = false
        /**
         * Value of the first field that getScaleByUxDesign treats as the switch being on.
         */
        const val APP_NAME_SWITCH_OPEN_STATE = 1
        /**
         * Parsed by getUxSettings this gives switch 1 and position 4.
         */
        const val SIMPLE_MODE_DEFAULT_FONT_SIZE_VALUE: String = "1,4"

        /**
         * 读取UX设置中的图标字体配置
         * @param context
         * @return (开关状态, 字体大小位置)，无有效值时返回null
         */
        @JvmStatic
        fun getUxSettings(context: Context): kotlin.Pair<Int, Int>? {
            // The key depends on the launcher mode at call time, so the same call can return
            // different settings before and after a mode switch.
            val uri: String = if (!LauncherModeManager.getInstance().isInSimpleMode) {
                UX_ICON_STYLE_FONT
            } else {
                UX_ICON_STYLE_FONT_SIMPLE
            }
            val value = Settings.System.getString(context.contentResolver, uri)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "getFontSetting uri = $uri, value = $value")
            }
            if (TextUtils.isEmpty(value)) {
                return null
            }
            // Only the first two comma-separated fields are used. For example "1,4,7" yields (1,
            // 4), while "1" has a single field and returns null.
            val res = value.split(SETTINGS_VALUE_SPLIT)
            if (res.size < 2) {
                return null
            }

            return kotlin.Pair(res[0].toInt(), res[1].toInt())
        }
    }

    /**
     * One-shot observer for the mode-change LiveData, attached only by updateTextSize while a
     * change into simple mode is in progress.
     */
    private val mChangingModeObserve: Observer<Boolean> =
        object : Observer<Boolean> {
            override fun onChanged(value: Boolean?) {
                // Detaches itself on the first callback, so a single deferred update runs per
                // attach, whatever value arrives.
                LauncherModeManager.getInstance().changingModeLiveData.removeObserver(this)
                val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
                if (launcher != null && value != true && LauncherModeManager.getInstance().isInSimpleMode) {
                    updateTextSizeImmediate(launcher)
                } else {
                    LogUtils.d(
                        TAG,
                        "do not hand icon style and font size change in onChanged "
                    )
                }
            }
        }

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        // Stays false when no launcher activity exists, so a normal-mode change is then never
        // blocked by the toggle-bar state.
        var isLayoutState = false
        val isInSimpleMode = LauncherModeManager.getInstance().isInSimpleMode
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        if (launcher != null) {
            val toggleBarManager = launcher.toggleBarManager
            val baseState = toggleBarManager?.topState
            isLayoutState = baseState is ToggleBarLayoutState
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "onChange, isInSimpleMode:" + isInSimpleMode + ", uri:" + uri?.lastPathSegment + ", isLayoutState:" + isLayoutState
            )
        }
        // && binds tighter than ||, so this accepts either the simple URI in simple mode, or the
        // normal URI in normal mode while the toggle bar's top state is not the layout state. A
        // change to the other mode's key is ignored.
        if (isInSimpleMode && uri != null && uri == mSimpleUri || !isInSimpleMode && uri != null && uri == mUri && !isLayoutState) {
            updateTextSize()
        } else {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "updateTextSize return, isInSimpleMode:" + isInSimpleMode + ", uri:" + uri?.lastPathSegment
                )
            }
        }
    }

    fun registerContentObserver(context: Context) {
        if (!mRegistered) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "registerContentObserver!")
            }
            mRegistered = true
            // URIs are resolved before the initial read so onChange can match them once callbacks
            // start.
            mUri = Settings.System.getUriFor(UX_ICON_STYLE_FONT)
            mSimpleUri = Settings.System.getUriFor(UX_ICON_STYLE_FONT_SIMPLE)
            // Seeds the wordless-desktop helper with the current position at registration time,
            // before any change callback has fired.
            getUxSettings(context)?.second?.let{
                WordlessDesktopHelper.setTextSizePos(it)
            }
            //此处对2个状态的变更回调都进行监听
            val uri = mUri
            if (uri != null) {
                context.applicationContext.contentResolver.asyncRegisterContentObserverPurely(
                    uri, true, this
                )
            }
            val simpleUri = mSimpleUri
            if (simpleUri != null) {
                context.applicationContext.contentResolver.asyncRegisterContentObserverPurely(
                    simpleUri, true, this
                )
            }
        }
    }

    fun unregisterContentObserver(context: Context) {
        if (mRegistered) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "unregisterContentObserver!")
            }
            mRegistered = false
            // Clearing the URIs makes any callback still in flight fail both comparisons in
            // onChange.
            mUri = null
            mSimpleUri = null
            context.applicationContext.contentResolver.asyncUnregisterObserverPurely(this)
        }
    }

    private fun updateTextSize() {
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        if (launcher == null) {
            LogUtils.d(TAG, "updateTextSize return, launcher is null")
            return
        }
        // Three outcomes: apply now when no mode change is running, defer until a change into
        // simple mode completes, or drop the change when switching into normal mode.
        if (!LauncherModeManager.getInstance().isChangingMode) {
            updateTextSizeImmediate(launcher)
        } else if (LauncherModeManager.getInstance().isInSimpleMode) {
            LogUtils.d(TAG, "hand icon style and font size change after changing mode")
            // The launcher is the LifecycleOwner, so the deferred observer is also removed if the
            // activity is destroyed first.
            LauncherModeManager.getInstance().changingModeLiveData.observe(launcher, mChangingModeObserve)
        } else {
            LogUtils.d(
                TAG,
                "no need hand icon style and font size change during changing mode"
            )
        }
    }

    private fun updateTextSizeImmediate(launcher: Launcher) {
        val fontManager = FontManager.INSTANCE.get(launcher)
        if (fontManager == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "updateTextSizeImmediate : Unable to update TextSize, because fontManager is null!!!")
            }
            return
        }

        // The source flag is reset before returning, so only this one callback is skipped; the
        // next setting change is processed normally.
        if (fontManager.textScaleChangedSource == 2) {
            // 无字桌面引起的变更，不刷新字体大小
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "updateTextSizeImmediate : Unable to update TextSize, because it is wordless desktop modification.")
            }
            fontManager.resetTextScaleChangedSource()
            return
        }

        // 此处的状态指定switch 的开关和滑动rules 的值
        val validState = getUxSettings(launcher)
        if (validState == null) {
            return
        }

        LogUtils.toFile(
            TAG,
            "updateTextSizeImmediate : start update text size. TextScale Changed Source = ${fontManager.textScaleChangedSource}, cur UX Settings = $validState"
        )

        // 2. 设置UX 设置的字体大小value
        val textSizePos = validState.second
        WordlessDesktopHelper.setTextSizePos(textSizePos)
        WordlessDesktopHelper.resetUXSwitchState()
        if (AppFeatureUtils.isFoldScreen()) {
            // On foldable devices the cached device profiles are cleared so they are rebuilt with
            // the new text size position.
            InvariantDeviceProfile.INSTANCE.get(launcher).clearDeviceProfileCache()
        }

        // 3.当前值
        val state = validState.first

        val isSwitchClosed = state == 0
        val isSwitchOpenedFromLauncher = WordlessDesktopHelper.isSwitchOpenedFromLauncher
        // The switch is cross-checked only during a restore, or when text-free mode is active and
        // the launcher itself turned the switch on.
        val needCheckSwitchState = RestoreStateHelper.isRecovering() ||
                ((launcher.deviceProfile?.config()?.isTextFreeMode ?: false) && isSwitchOpenedFromLauncher)
        // Consistency here means the UX switch is closed exactly when the launcher opened wordless
        // mode. For example, state 1 (open) with isSwitchOpenedFromLauncher true is a mismatch:
        // the launcher's state is written back to the setting and scaling is skipped, so a later
        // callback applies the setting again.
        if (needCheckSwitchState && isSwitchClosed != isSwitchOpenedFromLauncher) {
            // 开关状态不一致时，将桌面的开关状态同步给UX
            WordlessDesktopHelper.setSwitchStateToUX(isSwitchOpenedFromLauncher, textSizePos)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "updateTextSizeImmediate : inconsistent switch status, reset the old switch.")
            }
            return
        }

        // 4. 修改字体大小
        val targetFontScale = getScaleByUxDesign(launcher, state, textSizePos)
        // 修改所有字体大小
        fontManager.applyLauncherTextSize(launcher, targetFontScale)

        // 5. 设置Taskbar AllApps icon 大小
        if (fontManager.textScaleChangedSource != 1) {
            val taskBarManager = TaskbarUtils.getTaskbarManager()
            if (taskBarManager != null) {
                val taskContext = taskBarManager.currentActivityContext
                if (taskContext != null) {
                    taskContext.deviceProfile.updateTaskbarAllAppsIconSize(1.0f, taskContext)
                }
            }
        }

        // 6. reset 标志位
        fontManager.resetTextScaleChangedSource()

        // 7. 通知所有View 更新
        applyView(launcher)
    }

    /** UX设置选中的文字大小和开关状态 转视觉大小结果
     * @param launcher
     * @param switchState 字体大小开关状态，1 为开启
     * @param fontSizePos UX 滑动配置
     * @return 字体缩放比例，索引无效时返回-1
     */
    fun getScaleByUxDesign(launcher: Launcher, switchState: Int, fontSizePos: Int): Float {
        // 开关关闭时索引为0，否则为滑动配置加一
        val switchFontSizeIndexValue = if (switchState == 1) {
            fontSizePos + 1
        } else {
            0
        }
        var key = "launcher_bubbletext_font_size"
        if (LauncherModeManager.getInstance().isInSimpleMode) {
            key = "launcher_simple_mode_bubbletext_font_size_key"
        }
        val fontManager = FontManager.INSTANCE.get(launcher)
        val fontScales = fontManager.mFontScales
        // Index 0 is valid even for an empty table, because it never reads the array.
        if (switchFontSizeIndexValue < 0 || fontScales == null || switchFontSizeIndexValue > fontScales.size) {
            LogUtils.e(TAG, "getScaleByUxDesign, fontSizePos = $switchFontSizeIndexValue")
            return -1f
        }
        // Scale 0f stands for the switch being off, and it is what gets persisted and applied to
        // FontManager in that case.
        val fontScaleLauncher: Float = if (switchFontSizeIndexValue == 0) {
            0f
        } else {
            try {
                fontScales[switchFontSizeIndexValue - 1]
            } catch (e: Throwable) {
                LogUtils.e(TAG, "getScaleByUxDesign, e = ", e)
                1.0f
            }
        }
        //设置idx到滑动配置
        fontManager.mTextScalePos = switchFontSizeIndexValue
        LogUtils.i(
            TAG,
            "getScaleByUxDesign---fontSizePos = $switchFontSizeIndexValue, fontScaleLauncher = $fontScaleLauncher"
        )
        //持久化滑动配置
        LauncherSharedPrefs.putString(
            launcher, key,
            switchFontSizeIndexValue.toString()
        )
        fontManager.setTextSizeScale(fontScaleLauncher)
        return fontScaleLauncher
    }

    /** 更新workspace 和 AppDrawer 的字体大小
     * @param launcher
     */
    private fun applyView(launcher: Launcher) {
        // Drawer first, then workspace and hotseat; the exposure indicator is refreshed last so it
        // sees the rebound views.
        applyAllAppsViewTextSizeChange(launcher)
        applyWorkspaceBubbleTextViewSizeChange(launcher)
        WorkspaceHelper.refreshIndicatorForExposure(launcher, -1)
    }

    /** 更新AppDrawer 字体大小
     * @param launcher
     */
    private fun applyAllAppsViewTextSizeChange(launcher: Launcher) {
        if (!LauncherModeManager.getInstance().isInDrawerMode) {
            LogUtils.d(TAG, "applyAllAppsTextSizeConfig, not InDrawerMode.")
            return
        }
        if (launcher.appsView == null) {
            LogUtils.d(TAG, "applyAllAppsTextSizeConfig, view is null.")
            return
        }
        LogUtils.d(TAG, "DrawerMode, rebindAdapters")
        launcher.appsView.rebindAdapters(true)
    }

    /** 更新workspace 和 hotseat 的字体大小
     * @param launcher
     */
    private fun applyWorkspaceBubbleTextViewSizeChange(launcher: Launcher) {
        // Collects ItemInfos across all workspace pages so that one bindItems call at the end
        // recreates every removed view.
        val itemInfoList = ArrayList<ItemInfo>()
        val visibleViews = ArrayList<View>()
        val workspace: ViewGroup = launcher.workspace
        val hotseat: CellLayout = launcher.hotseat
        val hotseatContainer = hotseat.shortcutsAndWidgets
        val bgDataModelHelper: BgDataModelHelper = launcher.model.mBgDataModel.mBgDataModelHelper
        val fontManager = FontManager.INSTANCE.get(launcher)
        val hotSeatCount = hotseatContainer.childCount
        // Hotseat children are updated in place and never removed or rebound, unlike workspace
        // children.
        for (j in 0 until hotSeatCount) {
            val child = hotseatContainer.getChildAt(j)
            if (child is BubbleTextView) {
                child.mOPlusBtvExtV2.updateTextSize(fontManager.mTextSizeScale, false)
            }
            if (child is FolderIcon) {
                val folderIcon = child
                // Only folders whose content view already exists are updated, both for the folder
                // label and for the items inside.
                if (folderIcon.folder?.content != null) {
                    folderIcon.folderName.mOPlusBtvExtV2
                        .updateTextSize(fontManager.mTextSizeScale, true)
                    val itemScrollView: FolderPagedView =
                        folderIcon.folder.content as FolderPagedView
                    itemScrollView.sOPlusFolderPagedViewExtV2.updatePageViewItemTextSize()
                }
            }
        }
        val childCount = workspace.childCount
        var hasUpdatedFolder = false
        for (pageIndex in 0 until childCount) {
            val cellLayout = workspace.getChildAt(pageIndex) as? CellLayout
            if (cellLayout != null) {
                val container = cellLayout.shortcutsAndWidgets
                val containerChildCount = container.childCount
                for (childIndex in 0 until containerChildCount) {
                    val view = container.getChildAt(childIndex)
                    // Icons, folders and shortcut containers are queued for rebinding; cards,
                    // stacks and widgets are only updated in place below.
                    if (view is BubbleTextView || view is FolderIcon || view is ShortcutContainer) {
                        visibleViews.add(view)
                    }
                    // only the first folder found is updated here
                    if (!hasUpdatedFolder && view is FolderIcon) {
                        if (view.folder != null && view.folder.content != null) {
                            view.folderName.mOPlusBtvExtV2
                                .updateTextSize(fontManager.mTextSizeScale, true)
                            val folderPagedView: FolderPagedView =
                                view.folder.content as FolderPagedView
                            folderPagedView.sOPlusFolderPagedViewExtV2
                                .updatePageViewItemTextSize()
                            hasUpdatedFolder = true
                        }
                    }
                    if (view is LauncherCardView) {
                        // Cards get -1.0f instead of FontManager's current scale.
                        view.updateTextSize(launcher, -1.0f)
                        view.setTextVisible(true)
                    }
                    if (view is StackGroupView) {
                        view.updateTextSize(launcher, view as IBaseChildView?, fontManager.mTextSizeScale)
                        view.setTextVisible(true)
                        // Forces the stack to recompute once before its items get the new text
                        // size.
                        view.setForceRecomputeOnce(true)
                        view.updateGroupViewItemTextSize(launcher, fontManager.mTextSizeScale)
                    }
                    if (view is CustomLauncherAppWidgetHostView) {
                        view.updateTextSize()
                        view.setTitleVisible(true)
                    }
                    view.requestLayout()
                }
                LogUtils.d(TAG, "initVisibleViews -- visibleViews.size = " + visibleViews.size)
                for (visibleView in visibleViews) {
                    // Every queued view's tag is cast to ItemInfo, so any view matched above must
                    // carry an ItemInfo tag.
                    val itemInfo = visibleView.tag as ItemInfo
                    // A view is removed and rebound only if the data model still knows its item
                    // and the toggle bar is not in arrange state; otherwise it keeps its in-place
                    // update only.
                    if (bgDataModelHelper.hasItemInfo(itemInfo) && !launcher.inToggleBarArrangeState()) {
                        itemInfoList.add(itemInfo)
                        cellLayout.removeView(visibleView)
                    }
                }
                // The list is reused per page, while itemInfoList keeps growing across pages.
                visibleViews.clear()
            }
        }
        val deepProtectedAppsManager = DeepProtectedAppsManager.getInstance(launcher)
        deepProtectedAppsManager.updateAllHiddenAppForFontSize(fontManager.mTextSizeScale)
        // Recreates the removed views from their ItemInfos so they are built with the new text
        // scale.
        launcher.bindItems(itemInfoList, false)
        LauncherCardUtil.iterateCardsAndDoAction(
            true
        ) { launcherCardView ->
            if (launcherCardView != null) {
                val itemInfo = launcherCardView.getItemInfo()
                AppSuggestNopaddingHelper.notifyLayoutChanged(
                    SuggestCardNoPaddingParamHelper.getBuildCardUrlParam(itemInfo),
                    launcherCardView
                )
            }
        }
    }

    /** 根据无字桌面状态更新workspace 中图标文字的显示
     * @param launcher
     * @param targetCellLayoutXY 目标celllayout 的行列数
     * @param forceUpdateNextPage 折叠屏折叠状态下是否同时更新下一页
     * @param cellLayout 指定需要更新的celllayout，为null时使用当前页
     */
    fun applyBubbleTextViewVisibilityByWordlessDesktop(
        launcher: Launcher?,
        targetCellLayoutXY: Pair<Int, Int> = Pair.create(0, 0),
        forceUpdateNextPage: Boolean = false,
        cellLayout: CellLayout? = null
    ) {
        // A missing launcher, a current page outside 0 until childCount, or a missing device
        // profile each ends the call without changes.
        if (launcher == null) {
            return
        }
        val workspace: OplusWorkspace = launcher.workspace?.takeIf {
            it.mCurrentPage >= 0 && it.mCurrentPage < it.childCount
        } ?: return
        val deviceProfile = launcher.deviceProfile
        if (deviceProfile == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "applyBubbleTextViewVisibilityByWordlessDesktop : deviceProfile = null, Cannot update view.")
            }
            return
        }
        // An explicit cellLayout is resolved to its page index by screenId; otherwise the
        // workspace's current page is used.
        val currentPage = if (cellLayout != null) {
            workspace.getPageIndexForScreenId(cellLayout.screenId)
        } else {
            workspace.mCurrentPage
        }
        val cellLayouts = ArrayList<CellLayout>()
        // Text is visible unless the profile's text-free mode is set; a layout check in progress
        // overrides this below.
        var isVisible = !deviceProfile.config().isTextFreeMode
        val isOptimizeWidget = LauncherSettingsUtils.isOptimizeWidget(launcher)
        // A full refresh needs both the pending-update flag and a display value other than -1. The
        // flag is cleared once the layouts are collected, so the next call updates only the
        // current page again.
        val forceUpdateAllView = WordlessDesktopHelper.isNeedUpdateAllView() &&
                LayoutSettingsHelper.getWordlessDesktopDisplayValue() != -1
        val isNeedUpdateWidget = forceUpdateAllView && isOptimizeWidget
        if (forceUpdateAllView) {
            // 收集workspace 中所有的celllayout
            for (i in 0 until workspace.childCount) {
                val layout = workspace.getChildAt(i) as? CellLayout
                if (layout != null) {
                    cellLayouts.add(layout)
                }
            }
            WordlessDesktopHelper.setNeedUpdateAllView(false)
        } else {
            val currentCellLayout = workspace.getChildAt(currentPage) as? CellLayout
            if (currentCellLayout != null) {
                cellLayouts.add(currentCellLayout)
            }
            // Expanded foldables also update the page paired with the current one; folded ones add
            // the next page only when forceUpdateNextPage is set and that page exists.
            if (ScreenUtils.isFoldScreenExpanded() && currentCellLayout != null) {
                // 展开状态下同时更新配对的另一页
                val screenPair = workspace.getScreenPair(currentCellLayout)
                if (screenPair != null) {
                    cellLayouts.add(screenPair)
                }
            } else if (forceUpdateNextPage && ScreenUtils.isFoldScreenFolded()) {
                val nextPage = currentPage + 1
                if (nextPage > 0 && nextPage < workspace.childCount) {
                    val nextCellLayout = workspace.getChildAt(nextPage) as? CellLayout
                    if (nextCellLayout != null) {
                        cellLayouts.add(nextCellLayout)
                    }
                }
            }
        }
        if (WordlessDesktopHelper.isCheckLayout) {
            isVisible = !WordlessDesktopHelper.isOpened
        }
        if (WordlessDesktopHelper.isCheckLayout && AppFeatureUtils.isTablet()) {
            val fontManager = FontManager.INSTANCE.get(launcher)
            if (fontManager != null) {
                // The preview scale indexes mFontScales with the raw position, with no shift by
                // one as in getScaleByUxDesign. It falls back to 1.0f when the setting is missing
                // or out of range, and uses 0f when text is hidden.
                val previewTextScale: Float = if (isVisible) {
                    val uxSettings = getUxSettings(launcher)
                    val fontScales = fontManager.mFontScales
                    if (uxSettings != null && fontScales != null &&
                        uxSettings.second >= 0 && uxSettings.second < fontScales.size
                    ) {
                        fontManager.mFontScales[uxSettings.second]
                    } else {
                        1.0f
                    }
                } else {
                    0f
                }
                fontManager.setPreviewTextSizeScale(previewTextScale)
                deviceProfile.icon().applyPreviewIconPaddingForLayoutPreview()
            }
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "applyBubbleTextViewVisibilityByWordlessDesktop : the number of celllayout that currently need to be updated = " +
                        cellLayouts.size + ", forceUpdateAllView = " + forceUpdateAllView +
                        ", forceUpdateNextPage = " + forceUpdateNextPage +
                        ", targetCellLayoutXY = " + targetCellLayoutXY +
                        ", workspace.mCurrentPage = " + currentPage +
                        ", isOptimizeWidget = " + isOptimizeWidget +
                        ", isNeedUpdateWidget = " + isNeedUpdateWidget +
                        ", isVisible = " + isVisible +
                        ", isCheckLayout = " + WordlessDesktopHelper.isCheckLayout +
                        ", currentPage = " + currentPage +
                        ", cellLayout is null = " + (cellLayout == null)
            )
        }
        cellLayouts.forEachIndexed { index, layout ->
            val container = layout.shortcutsAndWidgets
            if (container != null) {
                // In a full refresh, layouts whose list index differs from currentPage are posted
                // to the workspace handler, spreading the work over later main-loop messages; no
                // update happens if the handler is null.
                if (forceUpdateAllView && index != currentPage) {
                    // 非当前页延后更新
                    workspace.handler?.post {
                        notifyTextVisible(
                            targetCellLayoutXY, layout, deviceProfile, container,
                            isVisible, isNeedUpdateWidget
                        )
                    }
                } else {
                    notifyTextVisible(
                        targetCellLayoutXY, layout, deviceProfile, container,
                        isVisible, isNeedUpdateWidget,
                        !ScreenUtils.isFoldScreenExpanded() || index == 0
                    )
                }
            }
        }
        // During a tablet layout check, layouts and their containers are re-laid out so the
        // preview scale and padding take effect.
        if (WordlessDesktopHelper.isCheckLayout && AppFeatureUtils.isTablet()) {
            for (layout in cellLayouts) {
                layout.requestLayout()
                layout.shortcutsAndWidgets?.requestLayout()
            }
        }
    }

    /** notify views in the container whether the text is visible
     * @param targetCellLayoutXY widget原始位置
     * @param cellLayout celllayout
     * @param deviceProfile  设备profile
     * @param shortcutsContainer widget的父view
     * @param isVisible   是否可见
     * @param isNeedUpdateWidget 是否同时更新小部件
     * @param isNeedUpdateAreaWidgetConfig 是否需要更新小部件配置
     */
    private fun notifyTextVisible(
        targetCellLayoutXY: Pair<Int, Int>, cellLayout: CellLayout,
        deviceProfile: DeviceProfile, shortcutsContainer: ShortcutAndWidgetContainer,
        isVisible: Boolean, isNeedUpdateWidget: Boolean = false,
        isNeedUpdateAreaWidgetConfig: Boolean = true // 是否需要更新小部件配置
    ) {
        // On tablets every layout is treated as the target. Elsewhere the grid must match exactly,
        // for example target (4, 6) matches only a layout with countX 4 and countY 6.
        val isTargetCellLayout: Boolean = if (AppFeatureUtils.isTablet()) {
            true
        } else {
            targetCellLayoutXY.first == cellLayout.countX &&
                    targetCellLayoutXY.second == cellLayout.countY
        }
        if (isNeedUpdateAreaWidgetConfig) {
            if (AppFeatureUtils.isTablet()) {
                // Tablets size the widget area from the target grid's cell size, while other
                // devices use the layout's own cell size. Both calls pass rows (Y) before columns
                // (X).
                val targetSize = deviceProfile.cellLayout().getCellSize(
                    targetCellLayoutXY.first, targetCellLayoutXY.second
                )
                deviceProfile.updateAreaWidgetConfigIfNeed(
                    targetSize.x, targetSize.y,
                    targetCellLayoutXY.second, targetCellLayoutXY.first, true
                )
            } else {
                deviceProfile.updateAreaWidgetConfigIfNeed(
                    cellLayout.cellWidth, cellLayout.cellHeight,
                    (cellLayout as OplusCellLayout).countY, cellLayout.countX, true
                )
            }
        }
        val childCount = shortcutsContainer.childCount
        for (i in 0 until childCount) {
            val view = shortcutsContainer.getChildAt(i)
            // App widget host views are skipped unless widget updates were requested by the
            // caller.
            if (view is CustomLauncherAppWidgetHostView && !isNeedUpdateWidget) {
                continue
            }
            // Only children implementing WordlessDesktopNotifiable in an OplusCellLayout are
            // notified; all other children are left unchanged.
            if (cellLayout is OplusCellLayout && view is WordlessDesktopNotifiable) {
                (view as WordlessDesktopNotifiable).notifyTextVisible(
                    isVisible, cellLayout as OplusCellLayout?, isTargetCellLayout
                )
            }
        }
    }
}
