/*
 * Drives the toggle bar's layout picker. On entering the toggle bar state, it opens a bottom sheet
 * with a list of grid layouts and a wordless-desktop switch. It previews each choice on the live
 * workspace through LayoutSettingsHelper and WordlessDesktopHelper. createView takes a snapshot of
 * the wordless switch states, the cell counts with labels and the page clipping, then registers a
 * state listener and shows the sheet; after that, the listener shows or dismisses the sheet as the
 * launcher state changes. Flipping the switch runs enterDesktopPreview, and applyLayout commits
 * the selected grid. destroy compares the live state with the snapshot and, unless an apply switch
 * happened, rolls the preview back and restores font scale and switch values.
 */
package com.android.launcher.togglebar.controller

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Debug
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CompoundButton

import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.ErrorLogAndLayoutHelper
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DefaultItemAnimator

import com.android.common.config.ScreenInfo
import com.android.common.util.AppFeatureUtils
import com.android.common.util.FontManager
import com.android.common.util.PlatformLevelUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.layoutparam.ConfigParam
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher.rotation.utils.RotationLayoutUtils
import com.android.launcher.togglebar.LayoutSettingsHelper
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher.togglebar.adapter.AbstractToggleBarAdapter
import com.android.launcher.togglebar.adapter.ToggleBarDialogLayoutAdapter
import com.android.launcher.togglebar.animation.LayoutSpringAnimationHelper
import com.android.launcher.togglebar.item.TemporarySelectionStateInfo
import com.android.launcher.togglebar.item.TemporaryWordlessDesktopState
import com.android.launcher.togglebar.item.ToggleBarLayoutConfigItem
import com.android.launcher.togglebar.views.ToggleBarRecyclerView
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.CellLayout
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.R
import com.android.launcher3.card.groupcard.GroupCardView
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.folder.big.FolderFunctionGuide
import com.android.launcher3.statemanager.StateManager
import com.android.statistics.ButtonGesturesStatisticsManager
import com.garberex.appcompat.couiswitch.COUISwitch
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.ClickUtils
import com.oplus.quickstep.common.observers.IconStyleFontSizeObserver
import com.support.panel.R.style as R_style

class ToggleBarLayoutUIController(var launcher: Launcher) : ToggleBarBaseUIController(launcher),
    CompoundButton.OnCheckedChangeListener {

    /**
     * Created anew by each showBottomDialog, so it is replaced whenever the sheet reopens. It
     * holds the selected layout that applyLayout commits and that destroy compares with the
     * current grid.
     */
    private var mAdapter: ToggleBarDialogLayoutAdapter? = null
    /**
     * Set by applyLayout once a selection exists; while it stays false, destroy reports the exit
     * event for the selected layout.
     */
    private var isApply = false
    /**
     * The page that was current when createView ran; its clipChildren is turned off while the
     * picker is open and put back in destroy.
     */
    private var mCurrentCellLayout: CellLayout? = null
    /**
     * clipChildren of that page before createView changed it; destroy compares it with true, so a
     * null value is restored as false.
     */
    private var mPreviousClipState: Boolean? = null
    private var mRecyclerView: ToggleBarRecyclerView? = null
    /**
     * Root of the second level view; createView hides it, and the layout list is shown in the
     * bottom sheet built by showBottomDialog instead.
     */
    private var mContentView: View? = null
    /**
     * Non-null only while a sheet is shown. showBottomDialog returns early when it is set, and
     * dismissBottomAlertDialog clears it, so this controller holds at most one sheet at a time.
     */
    private var mBottomSheetDialog: COUIBottomSheetDialog? = null
    /**
     * Starts at position -1 with no first item. Each dismiss replaces it with the adapter's
     * current values, and the next showBottomDialog passes it to the new adapter.
     */
    private var mSelectionStateInfo = TemporarySelectionStateInfo(-1, null)
    private var mNewWordlessTipDialog: AppCompatDialog? = null
    private var mCOUISwitch: COUISwitch? = null
    /**
     * Set once updateTextScale has changed the preview text scale; when rolling back, destroy then
     * restores the scale for the snapshot's launcher switch value.
     */
    private var mIsUpdateTextScale = false

    /** record is use wordless button in this operation. */
    private var mUsedWordlessDesktopButton = false

    /**
     * Scrolls the list to the selected item, or to position 0 when there is none, but only if no
     * item animation is running. It is posted from the item animator in showBottomDialog and
     * removed in destroy.
     */
    private val mScrollToPositionRunnable = Runnable {
        if (mRecyclerView?.itemAnimator?.isRunning == false) {
            mRecyclerView?.smoothScrollToPosition(mAdapter?.getSelectedPosition() ?: 0)
        }
    }

    /**
     * Shows the sheet when a transition to TOGGLE_BAR starts and dismisses it for any other target
     * state; showBottomDialog ignores the call while a sheet is already shown. Added in createView
     * and removed at the start of destroy.
     */
    private val mStateListener = object : StateManager.StateListener<LauncherState> {
        override fun onStateTransitionStart(toState: LauncherState) {
            if (toState == LauncherState.TOGGLE_BAR) {
                showBottomDialog()
            } else {
                dismissBottomAlertDialog()
            }
        }
    }

    /**
     * Wordless desktop switch temporary state values
     * Open/Close layout settings, need to compare whether these values have changed before and after to determine whether the desktop task interface needs to be refreshed,
     * The desktop page needs to be refreshed when the status changes, no need to refresh when there is no status change.
     */
    private var mTemporaryWordlessDesktopState = TemporaryWordlessDesktopState(
        false, false,
        Pair.create(-1, -1)
    )
    /**
     * Gives the snapshot getter its own JVM name, because the default getter name would clash with
     * the getTemporaryWordlessDesktopState function below.
     */
    @get:JvmName("temporaryWordlessDesktopStateValue")
    val temporaryWordlessDesktopState: TemporaryWordlessDesktopState
        get() = mTemporaryWordlessDesktopState

    /**
     * Passed to the PreviewGridChangedTask that destroy creates to bring back the current grid. It
     * resets page heights, tells LayoutSettingsHelper the picker is gone, passing the fold
     * rotation flag, and clears the switched-layout flag.
     */
    private fun destroyLayout(foldScreenRotating: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Togglebar", TAG,
                "onToggleBarLayoutDestroy " + " mLauncher.toggleBarManager.topState = "
                        + mLauncher.toggleBarManager.topState
                        + " , foldScreenRotating = " + foldScreenRotating
            )
        }
        resetLayoutParams()
        LayoutSettingsHelper.onToggleBarLayoutDestroy(mLauncher, false, foldScreenRotating)
        WordlessDesktopHelper.setSwitchedLayout(false)
    }

    /**
     * Handles a flip of the wordless switch: it stores the new value in the launcher, refreshes
     * the layout list for it and previews the selected grid with the matching text scale. It also
     * marks the switch as used, so destroy can reapply icon labels when no rollback is needed.
     */
    private fun enterDesktopPreview(isNoWord: Boolean) {
        mUsedWordlessDesktopButton = true
        WordlessDesktopHelper.setSwitchValueToLauncher(isNoWord, true)
        notifyAdapterUpdateItem(isNoWord)
        val cur: ToggleBarLayoutConfigItem? = mAdapter?.getSelectInfo()
        // If the refresh left no selection, the list is rebuilt once more for the new switch
        // value; if there is still no selection, no preview runs.
        if (cur == null) {
            mAdapter?.updateLayoutConfigs(isNoWord)
        }
        mAdapter?.getSelectInfo()?.let {
            val targetColumn: Int = it.mColumn
            val targetRow: Int = it.realShowRow
            // Flags the coming preview as a cell layout switch that also changes wordless display;
            // -1 replaces the 0 or 1 that the other paths of this class store.
            LayoutSettingsHelper.setSIsSwitchingCurrentCellLayout(true)
            LayoutSettingsHelper.setIsNeedChangeWordlessDesktop(true)
            LayoutSettingsHelper.setWordlessDesktopDisplayValue(-1)
            updateTextScale(isNoWord)
            LayoutSettingsHelper.PreviewGridChangedTask(mLauncher, targetColumn, targetRow, null)
                .execute()
        }
    }

    /**
     * When the layout list depends on the switch, rebuilds the list, reapplies the layout manager
     * because the item count may cross the threshold in updateAdapterLayoutParams, and notifies
     * every index; otherwise only the item previews are redrawn.
     */
    private fun notifyAdapterUpdateItem(isNoWord: Boolean) {
        if (WordlessDesktopHelper.isSupportLayoutListChanges) {
            mAdapter?.updateLayoutConfigs(isNoWord)
            updateAdapterLayoutParams()
            mAdapter?.getLayoutConfigs()?.forEachIndexed { index, _ ->
                mAdapter?.notifyItemChanged(index)
            }
        } else {
            mAdapter?.updateAllLayoutItemPreview()
        }
    }

    /**
     * Only in two-panel mode, animates the background alpha of every page that is not visible, to
     * 1 when isShow is true and to 0 otherwise; each such page is cast to OplusCellLayout. resume
     * hides these backgrounds and destroy shows them again.
     */
    private fun showUnvisiableCellLayoutBg(isShow: Boolean) {
        if (ErrorLogAndLayoutHelper.isTwoPanels(mLauncher)) {
            val endValue: Float = if (isShow) 1.0f else 0.0f
            mLauncher.workspace.forEachUnvisiablePage { v ->
                (v as OplusCellLayout).animateBackgroundAlpha(endValue, BACKGROUND_SPRING_RESPONSE, BACKGROUND_SPRING_BOUNCE)
            }
        }
    }

    /**
     * Request a new layout pass for the current workspace page.
     */
    private fun requestLayoutCurrentPage() {
        val ws: OplusWorkspace? = mLauncher?.workspace
        if (ws == null) {
            return
        }
        // currentDropLayout may be null, in which case no layout pass is requested.
        val cellLayout: CellLayout? = ws.currentDropLayout
        cellLayout?.requestLayout()
    }

    /**
     * Restores the full height of every workspace page on two-panel or folded screens.
     */
    private fun resetLayoutParams() {
        val launcher = mLauncher
        val deviceProfile = launcher?.deviceProfile
        val config = deviceProfile?.config()
        var isTwoPanelMode = false
        if (launcher != null) {
            if (deviceProfile != null) {
                if (config != null) {
                    if (config.isTwoPanels) {
                        isTwoPanelMode = true
                    }
                }
            }
        }
        // Besides two panels and a folded screen, a fold change in progress also lets the reset
        // run; in every other case page heights are left as they are.
        if ((!isTwoPanelMode) && (!ScreenUtils.isFoldScreenFolded()) && (!ScreenUtils.isChangingFoldState())) {
            return
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "resetLayoutParams")
        }
        val workspace = mLauncher?.workspace ?: return
        val childCount = workspace.childCount
        // Every workspace child, visible or not, gets MATCH_PARENT height and its own layout
        // request.
        for (i in 0 until childCount) {
            val child = workspace.getChildAt(i)
            child.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
            child.requestLayout()
        }
    }

    /**
     * Chooses the layout manager from the item count. With 1 to 4 items, the list is a grid with
     * one span per item that never scrolls vertically and gets side margins from
     * togglebar_layout_dialog_item_margin; for example, 3 items sit in 3 equal columns. With 0
     * items, or 5 and more, it is a horizontal list with no side margins. Top and bottom margins
     * are kept in both cases.
     */
    private fun updateAdapterLayoutParams() {
        mAdapter?.let { adapter ->
            val params = mRecyclerView?.layoutParams as ViewGroup.MarginLayoutParams
            val itemCount = adapter.itemCount
            if (itemCount > 0 && itemCount < 5) {
                // Few items: lay them out in a grid that does not scroll vertically.
                val spanCount = maxOf(1, itemCount)
                mRecyclerView?.layoutManager = object : GridLayoutManager(mLauncher, spanCount) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                params.setMargins(
                    mLauncher.resources.getDimensionPixelSize(R.dimen.togglebar_layout_dialog_item_margin),
                    params.topMargin,
                    mLauncher.resources.getDimensionPixelSize(R.dimen.togglebar_layout_dialog_item_margin),
                    params.bottomMargin
                )
                mRecyclerView?.layoutParams = params
            } else {
                mRecyclerView?.layoutManager = LinearLayoutManager(mLauncher, LinearLayoutManager.HORIZONTAL, false)
                params.setMargins(0, params.topMargin, 0, params.bottomMargin)
                mRecyclerView?.layoutParams = params
            }
        }
    }

    override fun getAdapter(): AbstractToggleBarAdapter<*>? = mAdapter

    /**
     * Large display devices get the big variant of the second level layout.
     */
    override fun getContentLayoutId(): Int =
        if (ScreenUtils.isLargeDisplayDevice()) R.layout.togglebar_second_level_view_big else R.layout.togglebar_second_level_view

    override fun getContentViewHeight(): Int = 0

    override fun getContentView(): View? = mContentView

    override fun canScrollVerticallyDown(x: Int, y: Int): Boolean {
        return false
    }

    override fun createView(cvFlags: Int) {
        super.createView(cvFlags)
        mUsedWordlessDesktopButton = false
        // Snapshot that destroy and applyLayout compare against: both wordless switch states, the
        // cell counts of the layout with labels, and whether a fold screen is expanded right now.
        mTemporaryWordlessDesktopState = TemporaryWordlessDesktopState(
            WordlessDesktopHelper.isSwitchOpenedFromUX,
            WordlessDesktopHelper.isSwitchOpenedFromLauncher,
            WordlessDesktopHelper.getCurrentHaveWordsLayoutCellXY(mLauncher),
            ScreenUtils.isFoldScreenExpanded()
        )
        mContentView = findViewById(R.id.second_level_view_root)
        mContentView?.visibility = View.GONE
        LayoutSettingsHelper.setInApplySwitchLayout(false)
        // If the current page is not a CellLayout, the cast yields null and clipping is left
        // untouched.
        mCurrentCellLayout = mLauncher.workspace.getChildAt(mLauncher.workspace.currentPage) as? CellLayout
        mPreviousClipState = mCurrentCellLayout?.clipChildren

        mCurrentCellLayout?.setClipChildren(false)

        // Close any open folder before showing the layout dialog.
        val openFolder = AbstractFloatingView.getOpenFolder(mLauncher)
        openFolder?.close(false)
        // The listener is added before the first show, so later state transitions reopen or
        // dismiss the sheet.
        mLauncher.stateManager.addStateListener(mStateListener)
        showBottomDialog()
    }

    /**
     * Tears the picker down in a fixed order. Pending scrolls and the state listener are removed
     * first, so nothing reopens the sheet; then the sheet and tip dialog close and page clipping
     * and hidden backgrounds are restored. Only after super.destroy does it decide whether the
     * preview must be rolled back.
     */
    override fun destroy(animate: Boolean, isOnBackPressed: Boolean) {
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(mScrollToPositionRunnable)
        mLauncher.stateManager?.removeStateListener(mStateListener)
        dismissBottomAlertDialog()
        showUnvisiableCellLayoutBg(true)

        // Do not leave the wordless desktop tip dialog on screen.
        mNewWordlessTipDialog?.run {
            if (isShowing) {
                this.dismiss()
            }
        }

        mCurrentCellLayout?.setClipChildren(mPreviousClipState == true)
        super.destroy(animate, isOnBackPressed)
        requestLayoutCurrentPage()

        val deviceProfile = mLauncher.deviceProfile
        val config = deviceProfile?.config()
        val selectedLayoutConfig = mAdapter?.getSelectInfo()
        val isUsedApplySwitch = LayoutSettingsHelper.isInApplySwitchLayout()
        // Compares against the grid in the device profile's invariant config; a null config yields
        // 0 for both counts.
        val curColumn = config?.inv?.numColumns ?: 0
        val curRow = config?.inv?.numRows ?: 0
        val currentHaveWordsLayoutCellXY = WordlessDesktopHelper.getCurrentHaveWordsLayoutCellXY(mLauncher)
        val selectColumn: Int
        val selectRow: Int
        if (selectedLayoutConfig != null) {
            // On tablets that need it, the selected item's column and row are swapped before being
            // compared with the current grid.
            if (RotationLayoutUtils.isNeedExchangeLayoutXYForTablet) {
                selectColumn = selectedLayoutConfig.realShowRow
                selectRow = selectedLayoutConfig.mColumn
            } else {
                selectColumn = selectedLayoutConfig.mColumn
                selectRow = selectedLayoutConfig.realShowRow
            }
        } else {
            selectColumn = 0
            selectRow = 0
        }

        // Rollback is needed when no apply switch happened, a config exists, and the selection or
        // any wordless state differs from the createView snapshot; it is also needed whenever a
        // fold screen is rotating. Example: selected 5 by 6 against a current 4 by 6 with no apply
        // gives true from the column check alone.
        val needRecoverLastLayout = (!isUsedApplySwitch && config != null && (
                selectedLayoutConfig == null
                        || selectColumn != curColumn
                        || selectRow != curRow
                        || WordlessDesktopHelper.isSwitchOpenedFromUX != mTemporaryWordlessDesktopState.switchStateFromUX
                        || WordlessDesktopHelper.isSwitchOpenedFromLauncher != mTemporaryWordlessDesktopState.switchStateFromLauncher
                        || currentHaveWordsLayoutCellXY.first != mTemporaryWordlessDesktopState.curHavaAppNameCellLayoutXY.first
                        || currentHaveWordsLayoutCellXY.second != mTemporaryWordlessDesktopState.curHavaAppNameCellLayoutXY.second
                )) || isFoldScreenRotating()

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Togglebar", TAG,
                "destroy : need recover = " + needRecoverLastLayout
                        + ", animate = " + animate
                        + ", curCellLayoutXY = [" + selectColumn + ", " + selectRow + "], "
                        + "targetCellLayoutXY = [" + curColumn + ", " + curRow + "], "
                        + "mTemporaryWordlessDesktopState = " + mTemporaryWordlessDesktopState
                        + ", config is null = " + (config == null)
                        + ", isTextFreeMode = " + config?.isTextFreeMode
                        + ", wordless desktop Switch opened = " + WordlessDesktopHelper.isOpened
                        + ", isUsedApplySwitch = " + isUsedApplySwitch
                        + ", selectedLayoutConfig is null = " + (selectedLayoutConfig == null)
                        + ", currentHaveWordsLayoutCellXY = " + currentHaveWordsLayoutCellXY
                        + ", mIsUpdateTextScale = " + mIsUpdateTextScale
                        + ", isFoldScreenRotating = " + isFoldScreenRotating()
            )
        }

        if (!needRecoverLastLayout) {
            // With no rollback, a switch used outside an apply reapplies icon labels for the
            // current text-free mode, storing 0 when text-free and 1 otherwise.
            if (!isUsedApplySwitch && mUsedWordlessDesktopButton && WordlessDesktopHelper.isNeedUpdateAllView()) {
                val curTextFreeMode = mLauncher.deviceProfile?.config()?.isTextFreeMode == true
                LayoutSettingsHelper.setWordlessDesktopDisplayValue(if (curTextFreeMode) 0 else 1)
                WordlessDesktopHelper.applyBubbleTextViewVisibilityByWordlessDesktop(
                    mLauncher,
                    Pair.create(curColumn, curRow)
                )
            }
            resetLayoutParams()
            LayoutSettingsHelper.onToggleBarLayoutDestroy(mLauncher, true)
            // During an apply switch, the switched-layout flag is left set.
            if (!isUsedApplySwitch) {
                WordlessDesktopHelper.setSwitchedLayout(false)
            }
        } else {
            // Text scale goes back to the snapshot's launcher switch value if the preview changed
            // it, or always on wordless-only devices while the wordless desktop is open; tablets
            // then also reapply the preview icon padding.
            if (mIsUpdateTextScale || (ToggleBarDialogLayoutAdapter.isWordlessOnlyDevice && WordlessDesktopHelper.isOpened)) {
                updateTextScale(mTemporaryWordlessDesktopState.switchStateFromLauncher)
                if (AppFeatureUtils.isTablet()) {
                    mLauncher.deviceProfile?.icon()?.applyPreviewIconPaddingForLayoutPreview()
                }
            }
            // Called partly for its side effects: it writes the snapshot switch states back and
            // returns whether any of them differed.
            val needRecoverLastStateForWordlessDesktop =
                isRecoverLastStateForWordlessDesktop()
            // The grid already matches the selection and no wordless state had to be restored, so
            // only the destroy notifications are needed.
            if (selectedLayoutConfig != null && selectColumn == curColumn && selectRow == curRow && !needRecoverLastStateForWordlessDesktop && !isFoldScreenRotating()) {
                LayoutSettingsHelper.onToggleBarLayoutDestroy(mLauncher, true)
                WordlessDesktopHelper.setSwitchedLayout(false)
            } else {
                // Wordless-only devices restore labels directly while a tablet rotates; otherwise
                // they animate the font state back, passing whether the screen was expanded at
                // createView. Other devices update the area widget config for the current cell
                // size, then run a preview grid task back to the current grid that finishes in
                // destroyLayout.
                if (ToggleBarDialogLayoutAdapter.isWordlessOnlyDevice) {
                    val rotation = ScreenRotationHelper.getInstance().isDuringRotationScreen
                    if (AppFeatureUtils.isTablet() && rotation) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(TAG, "Tablet screen  is rotating!!")
                        }
                        WordlessDesktopHelper.applyBubbleTextViewVisibilityByWordlessDesktop(
                            mLauncher,
                            Pair.create(curColumn, curRow),
                            false
                        )
                    } else {
                        mAdapter?.switchFontStateAnimal(
                            Pair.create(curColumn, curRow), !rotation,
                            mTemporaryWordlessDesktopState.isFoldScreenExpanded
                        )
                    }
                } else {
                    val cellLayoutParam = mLauncher.deviceProfile?.cellLayout()
                    cellLayoutParam?.run {
                        val point = getCellSize(curColumn, curRow)
                        // getCellSize may return null, in which case the area widget config is not
                        // updated.
                        point?.let {
                            mLauncher.deviceProfile.updateAreaWidgetConfigIfNeed(
                                it.x, it.y, curRow, curColumn, true
                            )
                        }
                    }

                    val isFoldScreenRotating = isFoldScreenRotating()
                    LayoutSettingsHelper.PreviewGridChangedTask(
                        mLauncher, curColumn, curRow, isFoldScreenRotating
                    ) { destroyLayout(isFoldScreenRotating) }.let {
                        it.resetOriginalView()
                        it.execute()
                    }
                }
            }
        }

        //用户取消本次操作时才上报
        if (!isApply && selectedLayoutConfig != null) {
            mLauncher.toggleBarManager.stateToggleBarLayoutClickEvent(
                selectedLayoutConfig,
                ButtonGesturesStatisticsManager.DetailspageBtnClickEnum.EXIT.ordinal
            )
        }
    }

    /**
     * Restore the default status of wordless desktop switch
     * when there is a change in the status of the open settings switch,
     * and also restore the status of the "wordless mode" selected item in the desktop
     */
    fun isRecoverLastStateForWordlessDesktop(): Boolean {
        LogUtils.d("Togglebar", "isRecoverLastStateForWordlessDesktop")
        val isOpenedFromUX = mTemporaryWordlessDesktopState.switchStateFromUX
        val isOpenedFromLauncher = mTemporaryWordlessDesktopState.switchStateFromLauncher
        val isOpen = isOpenedFromUX || isOpenedFromLauncher
        val isTextFreeMode = WordlessDesktopHelper.isOpened

        if (LogUtils.isLoggableDebug()) {
            val isUpdateDisplayValue = (!isTextFreeMode && isOpen) || (isTextFreeMode && !isOpen)
            LogUtils.d(
                TAG, ("isTextFreeMode = " + isTextFreeMode
                        + ", isOpen = " + isOpen
                        + ", isUpdateDisplayValue = " + isUpdateDisplayValue
                        + ", WordlessDesktopDisplayValue = " + LayoutSettingsHelper.getWordlessDesktopDisplayValue())
            )
        }

        var needUpdateAllView = false

        // A display value is written only when the current wordless state disagrees with the
        // snapshot: 0 if either snapshot switch was on, 1 if neither was. Example: entering with
        // both switches off and leaving with wordless open gives isOpen false and isTextFreeMode
        // true, so 1 is written and all views need updating.
        if ((!isTextFreeMode && isOpen) || (isTextFreeMode && !isOpen)) {
            LayoutSettingsHelper.setWordlessDesktopDisplayValue(if (isOpen) 0 else 1)
            needUpdateAllView = true
        }

        // Each switch that now differs from the snapshot is written back; for the UX switch, the
        // font manager's change source is set to 2 first.
        if (WordlessDesktopHelper.isSwitchOpenedFromUX != isOpenedFromUX) {
            FontManager.INSTANCE.get(launcher).textScaleChangedSource = 2
            WordlessDesktopHelper.setSwitchStateToUX(isOpenedFromUX)
            needUpdateAllView = true
        }

        if (WordlessDesktopHelper.isSwitchOpenedFromLauncher != isOpenedFromLauncher) {
            WordlessDesktopHelper.setSwitchValueToLauncher(isOpenedFromLauncher, false)
            needUpdateAllView = true
        }

        if (needUpdateAllView) {
            LayoutSettingsHelper.setIsNeedChangeWordlessDesktop(true)
        }

        // The saved cell counts of the layout with labels are always written back, whether or not
        // anything else changed.
        val cellLayout = mTemporaryWordlessDesktopState.curHavaAppNameCellLayoutXY
        WordlessDesktopHelper.saveCurrentHaveWordsLayoutCellXY(
            cellLayout.first as Int,
            cellLayout.second as Int
        )
        return needUpdateAllView
    }

    /**
     * Resets the folder guide state on the visible pages before restoring the layout preview.
     */
    override fun resume(animatedRecyclerView: Boolean) {
        // Besides resetting folders on visible pages, it hides the backgrounds of non-visible
        // pages, lays out the current page again, notifies LayoutSettingsHelper and stops
        // intercepting the spring scale animation.
        super.resume(animatedRecyclerView)
        mLauncher.workspace.forEachVisiblePage { view -> snapResetFolders(view) }
        showUnvisiableCellLayoutBg(false)
        requestLayoutCurrentPage()
        LayoutSettingsHelper.onToggleBarLayoutResume(mLauncher)
        LayoutSpringAnimationHelper.getInstance().needInterceptScaleAnimal = false
    }

    /**
     * Builds and shows the bottom sheet, and does nothing while one is already shown. The adapter
     * is built from mSelectionStateInfo, which holds what the last dismiss saved, so a reopened
     * sheet keeps the earlier selection state.
     */
    fun showBottomDialog() {
        if (mBottomSheetDialog != null) return
        val contentView = LayoutInflater.from(launcher).inflate(R.layout.bottom_dialog_toggle_bar_layout, null)
        mBottomSheetDialog = COUIBottomSheetDialog(mLauncher, R_style.COUIFitContentBottomSheetDialog)


        // Tablets and expanded fold screens get a fixed sheet width from a dimension resource.
        if (ScreenUtils.isTablet() || ScreenUtils.isFoldScreenExpanded()) {
            mBottomSheetDialog?.setWidth(mLauncher.resources.getDimensionPixelSize(R.dimen.togglebar_layout_dialog_large_screen_width))
        }

        mBottomSheetDialog?.setIsHandlePanel(true)
        mBottomSheetDialog?.setCouiPanelEdgeToEdgeEnable(true)
        mBottomSheetDialog?.setContentView(contentView)

        mRecyclerView = contentView.findViewById(R.id.recycler_view)
        mAdapter = ToggleBarDialogLayoutAdapter(mLauncher, mSelectionStateInfo)
        updateAdapterLayoutParams()

        // Wordless-only devices hide the wordless switch row and its divider line.
        if (ToggleBarDialogLayoutAdapter.isWordlessOnlyDevice) {
            contentView.findViewById<View>(R.id.view_no_word_desktop_line)?.visibility = View.INVISIBLE
            contentView.findViewById<View>(R.id.ll_no_word_desktop)?.visibility = View.GONE
        }

        mRecyclerView?.adapter = mAdapter

        // Only when the list changes with the switch: all four animation durations are set to
        // ITEM_ANIMATION_DURATION. After each finished item animation, a list of more than 5 items
        // scrolls to the selection; removing the runnable before posting keeps at most one scroll
        // pending.
        if (WordlessDesktopHelper.isSupportLayoutListChanges) {
            mRecyclerView?.let { recyclerView ->
                val itemAnimator = object : DefaultItemAnimator() {
                    override fun onAnimationFinished(viewHolder: RecyclerView.ViewHolder) {
                        super.onAnimationFinished(viewHolder)
                        if ((mAdapter?.itemCount ?: 0) > 5) {
                            Executors.MAIN_EXECUTOR.handler.removeCallbacks(mScrollToPositionRunnable)
                            Executors.MAIN_EXECUTOR.handler.post(mScrollToPositionRunnable)
                        }
                    }
                }
                itemAnimator.addDuration = ITEM_ANIMATION_DURATION
                itemAnimator.removeDuration = ITEM_ANIMATION_DURATION
                itemAnimator.moveDuration = ITEM_ANIMATION_DURATION
                itemAnimator.changeDuration = ITEM_ANIMATION_DURATION
                recyclerView.itemAnimator = itemAnimator
            }
        }

        // The checked-change listener is attached after the switch's initial call, and the switch
        // stays disabled while the workspace is still loading.
        mCOUISwitch = contentView.findViewById(R.id.switch_show_name)
        mCOUISwitch?.let {
            it.d(WordlessDesktopHelper.isOpened, false)
            it.setOnCheckedChangeListener(this)
            setWordlessSwitchEnable(!this.mLauncher.isWorkspaceLoading)
        }

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "showBottomDialog : wordless desktop opened = " + WordlessDesktopHelper.isOpened
                        + ", getTextSizePos = " + WordlessDesktopHelper.getTextSizePos()
                        + ", currently selected layout = ["
                        + mAdapter?.getSelectInfo()?.mColumn + "," + mAdapter?.getSelectInfo()?.realShowRow + "]"
                        + ", mSelectionStateInfo = {mSelectedPos = " + mSelectionStateInfo.mSelectedPos
                        + ", mFirstConfigItemXY layout = [" + mSelectionStateInfo.mFirstConfigItemXY?.mColumn
                        + "," + mSelectionStateInfo.mFirstConfigItemXY?.realShowRow + "]}"
            )
        }

        // Dragging is turned off and the drag handle hidden.
        mBottomSheetDialog?.run {
            setDraggable(false)
            hideDragView()
        }

        val window = mBottomSheetDialog?.window
        // FLAG_NOT_FOCUSABLE keeps input focus out of the sheet window, and the transparent
        // background with FLAG_DIM_BEHIND cleared leaves the workspace behind it undimmed.
        window?.run {
                setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                )
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }

        // After showing the sheet, outside touches no longer cancel it and the outside mask gets
        // color 0. The switch row is padded at the bottom by the gesture navigation bar height in
        // gesture mode, or else by the hotseat bottom margin. The page indicator is then told the
        // sheet opened.
        mBottomSheetDialog?.run {
            show()
            setCanceledOnTouchOutside(false)
            setOutsideMaskColor(0)
            val layout = contentView.findViewById<View>(R.id.ll_switch_layout_view)
            if (layout != null) {
                val deviceProfile = mLauncher.deviceProfile
                val config = deviceProfile?.config()
                val paddingBottom = if (deviceProfile != null && config != null && config.isGestureMode) {
                    mLauncher?.resources?.getDimensionPixelSize(R.dimen.navigation_bar_height_with_gesture) ?: 0
                } else {
                    mLauncher?.deviceProfile?.hotseat()?.getMarginBottom(null) ?: 0
                }
                layout.setPadding(0, 0, 0, paddingBottom)
            }
            (mLauncher?.workspace?.pageIndicator as OplusPageIndicator?)?.onLayoutBottomDialogStateChange(true)
        }

        // The window height becomes the display height minus the toolbar's bottom edge, measured
        // once the toolbar has been laid out. For example, a display height of 2400 with the
        // toolbar at y 200 and 100 high gives 2100. Without a toolbar, setLayout is never called.
        var windowHeight = ScreenInfo.getDisplayScreenSize(launcher)[1]
        mLauncher?.toggleBarManager?.toggleToolbar?.let { toggleToolbar ->
            toggleToolbar.post {
                val location = IntArray(2)
                toggleToolbar.getLocationOnScreen(location)
                windowHeight -= toggleToolbar.height + location[1]
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, windowHeight)
            }
        }
        // Attached group cards are told the layout picker was joined; dismissBottomAlertDialog
        // sends the matching exit state.
        GroupCardView.getAttachedInstance()?.notifyCardState(SWITCH_STATE_JOIN_LAYOUT)
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Only the wordless switch starts a preview; other buttons are ignored.
        if (buttonView.id == R.id.switch_show_name) {
            enterDesktopPreview(isChecked)
        }
    }

    fun setWordlessSwitchEnable(enable: Boolean) {
        // Does nothing until showBottomDialog has created the switch.
        mCOUISwitch?.let { switch ->
            switch.isEnabled = enable
        }
    }

    fun dismissBottomAlertDialog() {
        // Saves the adapter's position among all layouts and its first item before dismissing, so
        // the next showBottomDialog starts from them. Clearing the dialog field afterwards lets
        // the sheet be shown again.
        mAdapter?.let { adapter ->
            mSelectionStateInfo = TemporarySelectionStateInfo(
                adapter.getSelectedPositionFromAllLayout(),
                adapter.getFirstConfigItemXY()
            )
        }
        mBottomSheetDialog?.dismiss()

        mLauncher?.workspace?.run {
            (this.pageIndicator as OplusPageIndicator?)?.onLayoutBottomDialogStateChange(false)
        }

        mBottomSheetDialog = null
        GroupCardView.getAttachedInstance()?.notifyCardState(SWITCH_STATE_EXIT_LAYOUT)
    }

    /**
     * Commits the selected grid and returns true only when
     * LayoutSettingsHelper.applyLayoutSettings is called. It returns false on a fast repeat click,
     * with no selection, with a missing config, or when neither the grid nor any wordless state
     * changed. The no-selection and unchanged cases also leave the toggle bar and reset the
     * pending request code, and the unchanged case still reports an apply click.
     */
    fun applyLayout(): Boolean {
        if (ClickUtils.isFastClick()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "isApplyLayoutTooFast : apply layout too fast, ignore this apply layout. caller = "
                            + Debug.getCallers(5)
                )
            }
            return false
        }
        WordlessDesktopHelper.updateBubbleTextFontDisplay(mLauncher)
        val selectItem = mAdapter?.getSelectInfo() ?: run {
            mLauncher.toggleBarManager.onBackPressed(true)
            mLauncher.resetPendingActivityRequestCode()
            return false
        }
        // Set before the config check, so from this point destroy no longer reports an exit event.
        isApply = true
        val config: ConfigParam? = mLauncher.deviceProfile?.config()
        if (config == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "applyLayout : ConfigParam = null, unable to apply layout.")
            }
            return false
        }

        // The switch and the list items are locked, so the selection cannot change while the
        // layout is applied.
        setWordlessSwitchEnable(false)
        mAdapter?.itemClickable = false
        val originalColumn = config.inv.numColumns
        val originalRow = config.inv.numRows
        val curCellLayoutXY = WordlessDesktopHelper.getCurrentHaveWordsLayoutCellXY(mLauncher)

        // Example: a current grid of 4 by 6 with 4 by 6 selected, and switches and label cell
        // counts equal to the snapshot, so nothing is applied.
        if (originalColumn == selectItem.mColumn
            && originalRow == selectItem.realShowRow) {
            if (WordlessDesktopHelper.isSwitchOpenedFromUX == mTemporaryWordlessDesktopState.switchStateFromUX &&
                    WordlessDesktopHelper.isSwitchOpenedFromLauncher == mTemporaryWordlessDesktopState.switchStateFromLauncher &&
                    curCellLayoutXY.first == mTemporaryWordlessDesktopState.curHavaAppNameCellLayoutXY.first &&
                    curCellLayoutXY.second == mTemporaryWordlessDesktopState.curHavaAppNameCellLayoutXY.second
            ) {
                mLauncher.toggleBarManager.onBackPressed(true)
                mLauncher.resetPendingActivityRequestCode()
                mLauncher.toggleBarManager.stateToggleBarLayoutClickEvent(
                    selectItem,
                    ButtonGesturesStatisticsManager.DetailspageBtnClickEnum.APPLY.ordinal
                )
                return false
            }
        }

        // At animation level 1, every workspace page is hidden before the new grid is applied.
        if (PlatformLevelUtils.isAnimationLevel(1)) {
            val ws = mLauncher.workspace
            for (i in 0 until ws.childCount) {
                (ws.getChildAt(i) as? CellLayout)?.visibility = View.INVISIBLE
            }
        }
        mLauncher.toggleBarManager.stateToggleBarLayoutClickEvent(
            selectItem,
            ButtonGesturesStatisticsManager.DetailspageBtnClickEnum.APPLY.ordinal
        )

        LayoutSettingsHelper.applyLayoutSettings(mLauncher, selectItem.mColumn, selectItem.realShowRow, false)
        return true
    }

    fun getTemporaryWordlessDesktopState(): TemporaryWordlessDesktopState {
        return mTemporaryWordlessDesktopState
    }

    fun isFoldScreenRotating(): Boolean {
        // True only on fold screens that are not wordless-only and only while a rotation is
        // running; destroy then always takes the rollback path.
        return AppFeatureUtils.isFoldScreen() && !ToggleBarDialogLayoutAdapter.isWordlessOnlyDevice &&
                ScreenRotationHelper.getInstance().isDuringRotationScreen
    }

    /**
     * Sets the preview text scale that the UX design gives for the target display, passing 0 for
     * wordless and 1 with labels. It then recomputes icon text size, drawable padding, text height
     * and icon size from that scale. It returns without changes if the toggle bar manager, its
     * font size observer or the UX settings are missing.
     */
    private fun updateTextScale(targetWordlessDesktopDisplay: Boolean) {
        if (launcher.toggleBarManager == null || launcher.toggleBarManager.fontSizeObserver == null) {
            return
        }
        val uxSettings = IconStyleFontSizeObserver.getUxSettings(launcher)
        if (uxSettings == null) return
        mIsUpdateTextScale = true
        val originScale = (launcher.toggleBarManager.fontSizeObserver).getScaleByUxDesign(
            launcher, if (targetWordlessDesktopDisplay)  0 else 1, uxSettings.second!!
        )
        FontManager.INSTANCE.get(launcher).setPreviewTextSizeScale(originScale)
        launcher.deviceProfile.mIconParam.updatePreviewIconTextSizeScale()
        launcher.deviceProfile.mIconParam.updatePreviewIconDrawablePaddingOriginalPx()
        launcher.deviceProfile.mIconParam.updateIconTextHeight(isNoText = targetWordlessDesktopDisplay)
        launcher.deviceProfile.mIconParam.updateIconSize()
    }

    companion object {
        private const val TAG: String = "ToggleBarLayoutUIController"
        /**
         * Sent to the attached group card when the sheet is dismissed or shown.
         */
        const val SWITCH_STATE_EXIT_LAYOUT = "ExitLayout"
        const val SWITCH_STATE_JOIN_LAYOUT = "JoinLayout"
        /**
         * Spring parameters of the cell layout background alpha animation.
         */
        const val BACKGROUND_SPRING_RESPONSE: Float = 0.3f
        const val BACKGROUND_SPRING_BOUNCE: Float = 0.0f

        /**
         * Duration in milliseconds of the add, remove, move and change animations of the layout
         * list.
         */
        private const val ITEM_ANIMATION_DURATION = 350L

        /**
         * Casts the page to CellLayout and each area widget to FlexibleFolderIcon, then calls
         * snapReset with FolderFunctionGuide as the receiver scope; a null widget list is skipped.
         */
        private fun snapResetFolders(view: View) {
            // Area widgets of type 4 are flexible folder icons.
            val folders = (view as CellLayout).getAreaWidgets(4)
            folders?.forEach { widget ->
                with(FolderFunctionGuide) { (widget as FlexibleFolderIcon).snapReset() }
            }
        }
    }
}
