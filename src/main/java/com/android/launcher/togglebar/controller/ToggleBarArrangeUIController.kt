/*
 * Drives the bottom-sheet UI for rearranging the launcher's apps. One dialog shows either a
 * layout-choice page or a history page, and from them an arrangement can be started by category,
 * by icon colour, or from a saved history entry. On entry, arrangeDataPrepare backs up the
 * original data and launches background jobs; each job builds an arrange manager and stores it in
 * a map under a string key. executeArrangeTask waits for the matching job and a desktop snapshot,
 * then runs that manager, while mState records which kind is previewed. applyForDataBase commits
 * the preview; destroy, if the state is still not Normal, plays a recovery animation and restores
 * the apps.
 */
package com.android.launcher.togglebar.controller

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Debug
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher.theme.OplusUIEngine
import com.android.launcher.togglebar.adapter.ToggleBarArrangeHistoryAdapter
import com.android.launcher.togglebar.adapter.ToggleBarArrangeLayoutAdapter
import com.android.launcher.togglebar.animation.ArrangeLayoutSpringAnimationHelper
import com.android.launcher.togglebar.arrange.ArrangeDataManager
import com.android.launcher.togglebar.arrange.ArrangeManagerCommon
import com.android.launcher.togglebar.arrange.category.AppCategoryManager
import com.android.launcher.togglebar.arrange.category.utils.ArrangeCommonUtils
import com.android.launcher.togglebar.arrange.category.utils.ArrangeSPUtils
import com.android.launcher.togglebar.arrange.category.utils.PreviewDrawableHelper
import com.android.launcher.togglebar.arrange.color.IconColorArrangeManager
import com.android.launcher.togglebar.arrange.history.HistoryDataCache
import com.android.launcher.togglebar.arrange.history.HistoryItemDecoration
import com.android.launcher.togglebar.arrange.history.HistoryItemInfo
import com.android.launcher.togglebar.arrange.history.HistoryLayoutManager
import com.android.launcher.togglebar.state.ToggleBarArrangeState
import com.android.launcher.togglebar.views.ToggleBarRecyclerView
import com.android.launcher.views.EventTransparentBottomSheetDialog
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.card.groupcard.GroupCardView
import com.android.launcher3.statemanager.StateManager
import com.android.statistics.ArrangeStatisticsManager
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.ClickUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class ToggleBarArrangeUIController(
    launcher: Launcher
) : ToggleBarBaseUIController(launcher) {
    /**
     * One dialog, created lazily in createView, whose content is swapped between mContent (layout
     * page) and mHistoryLayout (history page) instead of creating new dialogs.
     */
    var mBottomSheet: EventTransparentBottomSheetDialog? = null

    /**
     * Main-thread scope used for building the desktop snapshot and for refreshing the layout list
     * after a failed arrangement task.
     */
    private val mUIScope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main
    )
    /**
     * IO scope that runs arrangement tasks and the colour and category preparation; it is also
     * passed to each manager it creates.
     */
    private val mTaskScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Runs history preparation on the model executor's thread rather than on IO.
     */
    private val mDataPrepareScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + OplusExecutors.MODEL_EXECUTOR.asCoroutineDispatcher())
    private var mApplyForDataBaseJob: Job? = null
    /**
     * executeArrangeTask joins whichever of these three matches the requested kind; every prepare
     * call overwrites its reference, so only the latest launch is waited for.
     */
    private var mHistoryDataPrepareJob: Job? = null
    private var mColorDataPrepareJob: Job? = null
    private var mCategoryDataPrepareJob: Job? = null
    /**
     * Set to true by an arrangement task once background data is restored, and cleared when the
     * preview is applied; public so other code can read it.
     */
    var mIsNeedAlphaAnim = false
    /**
     * Armed when a transition to overview dismisses the sheet, so a later transition can show it
     * again.
     */
    private var mShouldReshowDialog = false
    private var mSecondaryDialog: AlertDialog? = null
    /**
     * Selection on the layout page recorded when switching to history; -1 means none and it is
     * reset after being restored.
     */
    private var mPreviousSelectedPosition = -1
    /**
     * Set by markHistoryItemClicked while the history page is up; it decides which position
     * restorePreviousSelectedPosition selects on the way back.
     */
    private var mHasClickedHistoryItem = false

    private val mStateListener: StateManager.StateListener<LauncherState> =
        object : StateManager.StateListener<LauncherState> {
            // The reshow check runs before the overview check: a later transition, while the
            // launcher is still in TOGGLE_BAR with an arrange state on top, brings the sheet back
            // and disarms the flag. A transition to OVERVIEW closes both dialogs without animation
            // and arms it.
            override fun onStateTransitionStart(toState: LauncherState) {
                if (mShouldReshowDialog && mLauncher.isInState(LauncherState.TOGGLE_BAR) && mLauncher.getToggleBarManager()
                        .getTopState() is ToggleBarArrangeState
                ) {
                    reShowBottomSheet()
                    mShouldReshowDialog = false
                }

                if (toState == LauncherState.OVERVIEW) {

                    dismissBottomAlertDialog(false)
                    mShouldReshowDialog = true
                }
            }
        }

    /**
     * The content lives in the bottom-sheet dialog, so these base hooks report zero height, no
     * view, no layout id and no vertical scrolling.
     */
    override fun getContentViewHeight(): Int {
        return 0
    }

    override fun getContentView(): View? {
        return null
    }

    override fun canScrollVerticallyDown(
        x: Int,
        y: Int
    ): Boolean {
        return false
    }

    override fun getContentLayoutId(): Int {
        return 0
    }


    /**
     * Manager whose arrangement is being previewed. It is null from the start of
     * executeArrangeTask until its task takes a manager from the map, and is volatile because the
     * IO task writes it while the main thread reads it.
     */
    @Volatile
    internal var mArrangeManager: ArrangeManagerCommon? = null

    /**
     * Keeps the prior manager while a new task has not chosen one yet, so destroy can still
     * restore and applyForHistory can still compare titles; the task clears it once the new
     * manager is set.
     */
    @Volatile
    internal var mPreviousArrangeManager: ArrangeManagerCommon? = null // 上一个 ArrangeManager

    @Volatile
    var mArrangeLayout: ToggleBarRecyclerView? = null

    private var mContent: ViewGroup? = null
    private var mHistoryLayout: ViewGroup? = null
    private var mHistoryItemDecoration: HistoryItemDecoration? = null
    private var mArrangeLayoutItemDecoration: HistoryItemDecoration? = null

    private var mLauncherBitmapJob: Job? = null

    /**
     * Normal means nothing is previewed. executeArrangeTask sets the target state right away,
     * before its task finishes; apply and destroy set it back to Normal.
     */
    @Volatile
    private var mState: ArrangeState = ArrangeState.Normal

    private var mArrangeTask: Job? = null

    /**
     * Desktop snapshot built at most once until applied: reused across arrangements, handed to the
     * history cache on apply, and recycled by destroy if the preview was never applied.
     */
    @Volatile
    private var mLauncherBitmaps: ArrayList<Bitmap>? = null
    /**
     * Set when an arrangement task throws; applyForDataBase then skips every write.
     */
    private var mIsError = false

    /**
     * Keyed by APP_CATEGORY_MANAGER, APP_ICON_COLOR_ARRANGE_MANAGER or a history title. Entries
     * are added only when a prepare job finishes a manager, so a task finds one only after joining
     * that job.
     */
    private var mArrangeManagerMap = HashMap<String, ArrangeManagerCommon>()

    internal var mArrangeDataManager = ArrangeDataManager()

    /**
     * Registers the overview listener, then picks the first page. When history was requested, the
     * request flag is cleared so it counts only once, data preparation starts, and the history
     * page is shown; otherwise the layout page is shown and preparation is left to other callers.
     */
    override fun createView(cvFlags: Int) {
        super.createView(cvFlags)
        if (mBottomSheet == null) {
            mBottomSheet = createBottomSheetDialog()
        }
        mLauncher.stateManager.addStateListener(mStateListener)

        if (mLauncher.toggleBarManager.showHistoryLayout) {
            // 重置历史布局状态
            mLauncher.toggleBarManager.showHistoryLayout = false
            // 先进行布局数据准备
            this.arrangeDataPrepare()
            // 显示历史页面
            this.showHistoryBottomSheet()
        } else {
            // 显示正常页面
            this.showBottomSheet()
        }

        GroupCardView.getAttachedInstance()?.notifyCardState("JoinLayout")
    }

    /**
     * Builds a panel dialog that cannot take focus, keeps the soft keyboard hidden, has a
     * transparent background and no dim, so the launcher stays visible beneath it. Width is set
     * only on an expanded fold screen or a tablet; other devices keep the style's width.
     */
    private fun createBottomSheetDialog(): EventTransparentBottomSheetDialog {
        val dialog = EventTransparentBottomSheetDialog(
            mLauncher,
            com.support.panel.R.style.COUIFitContentBottomSheetDialog
        )
        dialog.setIsHandlePanel(true)
        dialog.setCouiPanelEdgeToEdgeEnable(true)
        // 折叠屏展开态
        if (ScreenUtils.isFoldScreenExpanded()) {
            dialog.setWidth(mLauncher.resources.getDimensionPixelSize(R.dimen.bottom_sheet_width_fold_ex))
        } else if (ScreenUtils.isTablet()) {
            // 平板
            dialog.setWidth(mLauncher.resources.getDimensionPixelSize(R.dimen.bottom_sheet_width_tablet))
        }
        val window = dialog.window
        if (window != null) {
            // Passing the same value as the mask turns FLAG_NOT_FOCUSABLE on without touching
            // other window flags.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // 设置弹窗背景颜色为透明的
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        return dialog
    }

    /**
     * Rebinds every item of the layout list; an arrangement task that throws calls this on the
     * main scope.
     */
    fun refreshArrangeLayoutAdapter() {
        mArrangeLayout?.adapter?.notifyDataSetChanged()
    }

    /**
     * Order matters. The dialogs are dismissed first, the listener is removed so overview cannot
     * reshow the sheet, and all jobs are cancelled before restoring, so no task keeps rearranging
     * after the restore. If a preview was never applied, the recovery animation plays, apps are
     * restored through both the manager and the data manager, and the snapshot is recycled. The
     * state then returns to Normal and orientation is unlocked.
     */
    override fun destroy(
        animate: Boolean,
        isOnBackPressed: Boolean
    ) {
        LogUtils.d(TAG, "ToggleBarArrangeUIController destroy mState = $mState")
        animForDestroyUI() // 退出动画

        super.destroy(animate, isOnBackPressed)

        mLauncher.stateManager?.removeStateListener(mStateListener)

        cancelAllAsyncTasks()
        ArrangeLayoutSpringAnimationHelper.getInstance().clearAnimAndListener()

        if (mState != ArrangeState.Normal) { //未应用布局就退出
            val arrangeLayoutSpringAnimationHelper =
                ArrangeLayoutSpringAnimationHelper.getInstance()
            arrangeLayoutSpringAnimationHelper.playRecoverAnim(mLauncher)
            // Falls back to the previous manager when destroy comes while a new task has not yet
            // picked its own.
            val arrangeManager = mArrangeManager ?: mPreviousArrangeManager
            if (arrangeManager != null) {
                //还原
                arrangeManager.restoreApps()
            }

            if (arrangeManager != null) {
                mArrangeDataManager.restoreApps(mLauncher, arrangeManager)
            }
            // Bitmaps are recycled only in this unapplied branch; after an apply the list is
            // already null.
            if (null != mLauncherBitmaps) {
                for (launcherBitmap in mLauncherBitmaps!!) {
                    if (!launcherBitmap.isRecycled) {
                        launcherBitmap.recycle()
                    }
                }
            }
            mLauncherBitmaps = null
        }

        gotoState(ArrangeState.Normal)
        ArrangeDataManager.unlockScreenOrientation(mLauncher)
        ScreenRotationHelper.getInstance().resetAllHorizontalVerticalCellXY(mLauncher)

        GroupCardView.getAttachedInstance()?.notifyCardState("ExitLayout")
    }

    override fun animForDestroyUI() {
        super.animForDestroyUI()
        if (mBottomSheet != null) {
            mBottomSheet!!.dismiss()
        }
        mSecondaryDialog?.dismiss()
    }

    /**
     * Cancels each stored job, then the three scopes, so coroutines that managers launched in
     * mTaskScope stop too. The apply job runs in a scope of its own and is not among these.
     */
    private fun cancelAllAsyncTasks() {
        LogUtils.d(TAG, "cancelAllAsyncTasks: start cancelling all tasks")

        // 取消所有独立的job
        mHistoryDataPrepareJob?.let {
            it.cancel("ToggleBarArrangeUIController destroyed")
        }
        mColorDataPrepareJob?.let {
            it.cancel("ToggleBarArrangeUIController destroyed")
        }
        mCategoryDataPrepareJob?.let {
            it.cancel("ToggleBarArrangeUIController destroyed")
        }
        mLauncherBitmapJob?.let {
            it.cancel("ToggleBarArrangeUIController destroyed")
        }
        mArrangeTask?.let {
            it.cancel("ToggleBarArrangeUIController destroyed")
        }

        // 取消所有scope下的协程
        mTaskScope.cancel(CancellationException("ToggleBarArrangeUIController destroyed", null))
        mDataPrepareScope.cancel(CancellationException("ToggleBarArrangeUIController destroyed", null))
        mUIScope.cancel(CancellationException("ToggleBarArrangeUIController destroyed", null))

        // 清空job引用
        mHistoryDataPrepareJob = null
        mColorDataPrepareJob = null
        mCategoryDataPrepareJob = null
        mLauncherBitmapJob = null
        mArrangeTask = null

        LogUtils.d(TAG, "cancelAllAsyncTasks: all tasks cancelled")
    }

    // 历史页面初始化
    private fun initHistoryLayout() {
        val mHistoryEmptyPage = mHistoryLayout?.findViewById<ViewGroup>(R.id.empty_page)
        val mHistoryList = mHistoryLayout?.findViewById<ToggleBarRecyclerView>(R.id.history_content)
        mHistoryLayout?.findViewById<ImageView>(R.id.back)?.let {
            it.setImageResource(R.drawable.back)
            if (Utilities.isRtl(it.resources)) {
                it.rotation = 180f
            } else {
                it.rotation = 0f
            }
            it.setOnClickListener { v: View? ->
                // 动画执行过程中不允许点击
                if (ArrangeLayoutSpringAnimationHelper.getInstance().isAnimRunningOrBinding()) {
                    LogUtils.i(TAG, "isAnimRunningOrBinding")
                    return@setOnClickListener
                }
                if (mContent != null) {
                    mBottomSheet?.switchContent(mContent!!)
                    // 切换回布局选择页面后恢复之前的选中位置
                    mContent!!.post {
                        restorePreviousSelectedPosition()
                    }
                }
            }
        }
        // A result above zero shows the list; otherwise the empty page keeps whatever visibility
        // it was inflated with.
        if (HistoryLayoutManager.hasHistoryLayout() > 0) {
            mHistoryEmptyPage?.visibility = View.GONE
            mHistoryList?.visibility = View.VISIBLE
            val historyItemInfo = HistoryLayoutManager.getHistoryItemInfos(mLauncher)
            // Read before the adapter is replaced, since the new one starts with no selection; it
            // is -1 when no adapter existed. Example: old position 3 with 5 items is restored, but
            // with 3 items it is dropped.
            val oldPosition = (mHistoryList?.adapter as? ToggleBarArrangeHistoryAdapter)?.getSelectedPosition() ?: -1
            // 设置数据
            mHistoryList?.adapter = ToggleBarArrangeHistoryAdapter(mLauncher, historyItemInfo, this)
            mHistoryList?.layoutManager = LinearLayoutManager(mLauncher, LinearLayoutManager.HORIZONTAL, false)

            // Removing the old decoration before adding a new one keeps spacing from stacking on
            // repeated calls.
            mHistoryItemDecoration?.let {
                mHistoryList?.removeItemDecoration(it)
            }
            mHistoryItemDecoration = HistoryItemDecoration(mLauncher)
            mHistoryList?.addItemDecoration(mHistoryItemDecoration!!)
            // Restored in a post so the selection lands after the new adapter has bound.
            if (oldPosition in 0 until historyItemInfo.size) {
                val targetPosition = oldPosition
                mHistoryList?.post {
                    (mHistoryList.adapter as? ToggleBarArrangeHistoryAdapter)?.setSelectedPosition(targetPosition, "history_list_rebind_restore")
                }
            }
        }
    }

    // 布局选择页面初始化
    private fun initLayout() {
        // Both pages are inflated once and reused across shows, so their views and the layout
        // adapter's selection survive between calls.
        if (mContent == null) {
            mContent = LayoutInflater.from(mLauncher)
                .inflate(R.layout.bottom_arrange_layout, null) as ViewGroup
        }
        // Lets child views draw beyond the content's bounds.
        mContent!!.clipChildren = false
        mArrangeLayout = mContent!!.findViewById(R.id.arrange_layout)

        // The adapter is created only once, but the layout manager is replaced on every call.
        if (mArrangeLayout?.adapter == null) {
            mArrangeLayout?.adapter = ToggleBarArrangeLayoutAdapter(mLauncher, this)
        }
        // 设置一个横向滚动布局管理器
        mArrangeLayout?.layoutManager = LinearLayoutManager(mLauncher, LinearLayoutManager.HORIZONTAL, false)

        // pad中特殊分支处理
        if (ScreenUtils.isTablet()) {
            mArrangeLayoutItemDecoration?.let {
                mArrangeLayout?.removeItemDecoration(it)
            }
            mArrangeLayoutItemDecoration = HistoryItemDecoration(mLauncher)
            mArrangeLayout?.addItemDecoration(mArrangeLayoutItemDecoration!!)
        }

        if (mHistoryLayout == null) {
            mHistoryLayout = LayoutInflater.from(mLauncher)
                .inflate(R.layout.history_layout, null) as ViewGroup
        }
        // In right-to-left layouts the back view found through the controller's lookup gets the
        // right-facing drawable.
        if (Utilities.isRtl(mLauncher.resources)) {
            findViewById<ImageView>(R.id.back)?.setImageDrawable(
                mLauncher.getDrawable(
                    R.drawable.back_right
                ))
        }

        val mArrangeContentView = mContent?.findViewById<View>(R.id.arrange_content_view)
        mArrangeContentView?.let { contentView ->
            val mDeviceProfile = mLauncher.deviceProfile
            val isGestureMode: Boolean = mDeviceProfile?.config()?.isGestureMode ?: false
            // Bottom padding keeps content clear of navigation: the gesture bar height in gesture
            // mode, else the hotseat's bottom margin, or 0 when no device profile is available.
            val paddingBottom = if (isGestureMode) {
                mLauncher.resources.getDimensionPixelSize(R.dimen.navigation_bar_height_with_gesture)
            } else {
                mLauncher.deviceProfile?.hotseat()?.getMarginBottom(null) ?: 0
            }
            contentView.setPadding(0, 0, 0, paddingBottom)
        }

        val mHistoryContentView = mHistoryLayout?.findViewById<View>(R.id.history_content_view)
        mHistoryContentView?.let { contentView ->
            val mDeviceProfile = mLauncher.deviceProfile
            val isGestureMode: Boolean = mDeviceProfile?.config()?.isGestureMode ?: false
            // Same padding rule as the layout page, so both pages line up when the sheet switches
            // between them.
            val paddingBottom = if (isGestureMode) {
                mLauncher.resources.getDimensionPixelSize(R.dimen.navigation_bar_height_with_gesture)
            } else {
                mLauncher.deviceProfile?.hotseat()?.getMarginBottom(null) ?: 0
            }
            contentView.setPadding(0, 0, 0, paddingBottom)
        }
    }

    fun showBottomSheet(showDirectly: Boolean = false) {
        // Refuses unless the launcher is in TOGGLE_BAR, or the caller passes showDirectly to skip
        // that check.
        if (mLauncher != null && !mLauncher.isInState(LauncherState.TOGGLE_BAR) && !showDirectly) {
            if (LogUtils.isLoggableWarn()) {
                LogUtils.w(TAG, "showBottomSheet: launcher is not in toggle bar state")
            }
            return
        }
        initLayout()
        if (mBottomSheet != null) {
            // Returns while already showing, so content is never replaced under a visible dialog;
            // switching pages goes through switchContent instead.
            if (mBottomSheet!!.isShowing) {
                LogUtils.d(
                    TAG,
                    "showBottomSheet return " + " caller = " + Debug.getCallers(
                        5
                    )
                )
                return
            }
            // 添加到空白的 contentView
            mBottomSheet!!.setContentView(mContent!!)
        }
        mBottomSheet?.show()
    }

    /** Shows the sheet again after overview dismissed it. */
    fun reShowBottomSheet() {
        // It passes through the same TOGGLE_BAR check, so it does nothing once the launcher has
        // left that state.
        showBottomSheet()
    }

    /**
     * Unlike showBottomSheet it has no launcher-state check. initLayout runs first so the layout
     * page exists for the back button to switch to.
     */
    fun showHistoryBottomSheet() {
        if (mBottomSheet != null && mBottomSheet!!.isShowing) {
            LogUtils.d(
                TAG,
                "showHistoryBottomSheet return " + " caller = " + Debug.getCallers(
                    5
                )
            )
            return
        }
        initLayout()
        initHistoryLayout()
        mHistoryLayout?.let {
            mBottomSheet?.setContentView(it) // 添加到空白的 contentView
            mBottomSheet?.show()
        }
    }

    /**
     * Switches content inside the visible sheet rather than reshowing it, and records the current
     * selection so the back button can restore it.
     */
    fun switchToHistoryLayout(previousSelectedPosition: Int) {
        mPreviousSelectedPosition = previousSelectedPosition
        mHasClickedHistoryItem = false
        initHistoryLayout()
        mHistoryLayout?.let {
            mBottomSheet?.switchContent(it) // 添加到空白的 contentView
        }
    }

    /** The same preparation, started by the named caller. */
    fun arrangeDataPrepare(from: String) {
        // Only logs the caller before delegating.
        LogUtils.i(TAG, "arrangeDataPrepare from $from")
        arrangeDataPrepare()
    }

    // 准备工作
    fun arrangeDataPrepare() {
        LogUtils.i(TAG,"arrangeDataPrepare:")
        // 备份原始数据
        mArrangeDataManager.backUpOriginData(mLauncher)

        prepareHistoryData()

        prepareColorData()

        prepareCategoryData()

    }

    fun applyForDataBase() {
        // Applying ends the preview, so the fade flag and state reset; the state is captured first
        // so statistics and the saved mode use the applied kind, and destroy then skips the
        // restore.
        mIsNeedAlphaAnim = false
        // 埋点
        ArrangeStatisticsManager.recordEditManageLayoutApply(mState)
        val currentState = mState
        this.gotoState(ArrangeState.Normal)
        // The background job waits for the arrangement and snapshot, stops if the arrangement
        // failed, updates the history caches, refreshes table data, backs up the layout, saves the
        // mode and finally writes the database.
        mApplyForDataBaseJob = CoroutineScope(SupervisorJob() + OplusExecutors.MODEL_EXECUTOR.asCoroutineDispatcher())
            .launch {
                try {
                    ensureActive()

                    // 等待布局和图标预览计算完成
                    mArrangeTask?.join()
                    mLauncherBitmapJob?.join()

                    // 计算完成检查取消状态
                    ensureActive()

                    if (mIsError) {
                        LogUtils.i(TAG, "applyForDataBase: is mIsError, do not applyForDataBase!!!")
                        return@launch
                    }
                    // 更新历史缓存数据
                    if (AppFeatureUtils.isTablet()
                        && mArrangeDataManager.originalLayoutOrientation == Configuration.ORIENTATION_PORTRAIT
                    ) {
                        val titleDoubleScreen = HistoryLayoutManager.getHistoryTitle(
                            mLauncher,
                            ArrangeSPUtils.getCurrentArrangeMode(mLauncher).ordinal
                        )
                        HistoryDataCache.removeCacheData(titleDoubleScreen)
                    } else {
                        if (mArrangeDataManager.backUpBgDataModel != null) {
                            HistoryDataCache.buildWorkSpaceScreenDataCache(
                                mLauncher,
                                mArrangeDataManager.getHorizontalBackUpScreenData(true),
                                mArrangeDataManager.originalXY
                            )
                        }
                    }
                    mLauncherBitmaps?.let { bgListToCache ->
                        HistoryDataCache.buildHistoryItemInfo(mLauncher, bgListToCache)
                    }

                    // Model: 刷新表数据
                    mArrangeDataManager.restoreTableData(mLauncher)

                    // 备份当前历史页面
                    // 协程被取消会抛出异常 CancellationException
                    coroutineContext.ensureActive()
                    HistoryLayoutManager.backupLayout(
                        mLauncher,
                        mLauncherBitmaps ?: ArrayList(),
                        mArrangeDataManager.originalXY
                    )

                    // Cleared so the next arrangement builds a fresh snapshot in
                    // makePreviewDrawable.
                    mLauncherBitmaps = null

                    // 保存当前排列模式
                    coroutineContext.ensureActive()
                    mArrangeManager?.saveCurrentArrangeMode(currentState)

                    // 刷新数据库与Launcher模型
                    mArrangeManager?.applyForDataBase()
                } catch (ce: CancellationException) {
                    LogUtils.d(TAG, "applyForDataBase cancelled")
                    // Rethrown so the job completes as cancelled rather than normally.
                    throw ce
                }
            }

        // The toolbar is closed on the main thread straight away, without waiting for the database
        // job.
        Executors.MAIN_EXECUTOR.execute {
            mLauncher.getToggleBarManager().getToggleToolbar().toolbarBackPressed(true)
        }
    }

    fun applyForCategoryArrange(isFromBreeno: Boolean = false): Boolean {
        // Starts only when category is not already previewed and no task is running. The result is
        // true when the task was started, not when it finished.
        if (mState != ArrangeState.Category && mArrangeTask?.isActive != true) {
            if (ClickUtils.isFastClick()) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "applyForCategoryArrange : apply layout too fast. caller = " + Debug.getCallers(5)
                    )
                }
                return false
            }
            // The history page's selection is cleared because a non-history arrangement is now
            // previewed.
            clearHistoryLayoutSelectedPosition()

            // 详情页面操作统计
            ArrangeStatisticsManager.classify[0] += 1
            executeArrangeTask(ArrangeState.Category, mCategoryDataPrepareJob, APP_CATEGORY_MANAGER, "applyForCategoryArrange", isFromBreeno)
            return true
        }
        LogUtils.i(
            TAG,
            "createView: state = $mState, mArrangeTask.state = " + mArrangeTask?.isActive
        )
        return false
    }

    fun applyForColorArrange(isFromBreeno: Boolean = false): Boolean {
        // Same guard as the category case: a null or inactive task allows a new start.
        if (mState != ArrangeState.Color && (mArrangeTask == null || !mArrangeTask!!.isActive)) {
            if (ClickUtils.isFastClick()) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "applyForColorArrange : apply layout too fast. caller = " + Debug.getCallers(
                            5
                        )
                    )
                }
                return false
            }
            clearHistoryLayoutSelectedPosition()

            // 详情页面操作统计
            ArrangeStatisticsManager.color[0] += 1
            executeArrangeTask(ArrangeState.Color, mColorDataPrepareJob, APP_ICON_COLOR_ARRANGE_MANAGER, "applyForColorArrange", isFromBreeno)
            return true
        }
        LogUtils.i(
            TAG,
            "createView: state = $mState, mArrangeForColorTask.state = " + mArrangeTask?.isActive
        )
        return false
    }

    fun applyForHistory(historyItemInfo: HistoryItemInfo): Boolean {
        // Unlike the other two entry points it does not check mState, so one history entry can
        // replace another; a running task still blocks it.
        if (mArrangeTask?.isActive == true) {
            LogUtils.i(
                TAG,
                "createView: state = $mState, mArrangeForColorTask.state = " + mArrangeTask?.isActive
            )
            return false
        }
        // 获取当前活跃的 ArrangeManager
        val currentArrangeManager = mArrangeManager ?: mPreviousArrangeManager

        // 检查当前正在使用的历史布局
        if (currentArrangeManager is HistoryLayoutManager) {
            currentArrangeManager.currentHistoryInfo?.let { currentInfo ->
                if (currentInfo.title?.equals(historyItemInfo.title) == true) {
                    LogUtils.i(
                        TAG,
                        "createView: state = $mState, current history is same!"
                    )
                    return false
                }
            }
        }

        if (ClickUtils.isFastClick()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "applyForHistory : apply layout too fast,caller = " + Debug.getCallers(
                        5
                    )
                )
            }
            return false
        }
        // The colour-arrange history entry is refused when colour arrangement is unsupported; the
        // toast text depends on whether the default theme is active.
        if (historyItemInfo.title == mLauncher.getString(R.string.app_color_arrange)
            && !ArrangeCommonUtils.checkSupportArrangeColor(mLauncher)
        ) {
            if (!OplusUIEngine.isDefaultTheme()) {
                Toast.makeText(
                    mLauncher,
                    mLauncher.getString(R.string.app_color_arrange_toast_one),
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else {
                Toast.makeText(
                    mLauncher,
                    mLauncher.getString(R.string.app_color_arrange_toast_two),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
            return false
        }

        // 详情页面操作统计
        ArrangeStatisticsManager.history[0] += 1
        // The title is the map key, matching how the history prepare jobs store their managers.
        executeArrangeTask(ArrangeState.History, mHistoryDataPrepareJob, historyItemInfo.title,  "applyForHistory")
        return true
    }

    /**
     * 执行排列任务的通用方法
     * @param targetState 目标状态
     * @param dataPrepareJob 数据准备任务
     * @param managerKey mArrangeManagerMap 的 key
     * @param taskName 任务名称（用于日志）
     * @param isFromBreeno 是否为语音助手触发
     */
    private fun executeArrangeTask(
        targetState: ArrangeState,
        dataPrepareJob: Job?,
        managerKey: String?,
        taskName: String,
        isFromBreeno: Boolean = false
    ) {
        // The previous manager is kept and the current one cleared, so the task's choice cannot be
        // confused with an old one. Orientation is locked, and the original orientation is
        // recorded only when leaving Normal, so chained arrangements keep the first value. The
        // state is set at the end, synchronously, even if the task later fails or finds no
        // manager.
        mPreviousArrangeManager = mArrangeManager
        mArrangeManager = null
        mArrangeDataManager.restoreWordlessDesktopState()
        ArrangeDataManager.lockScreenOrientation(mLauncher)
        if (mState == ArrangeState.Normal) {
            mArrangeDataManager.updateOriginalLayoutOrientation()
        }
        mIsError = false
        // Returns null when a snapshot already exists; the task's join then does not wait.
        mLauncherBitmapJob = makePreviewDrawable()

        mArrangeTask = mTaskScope.launch {
            try {
                // 等待 bitmap 准备完成
                ensureActive()
                mLauncherBitmapJob?.join()

                // 等待数据准备完成并检查取消状态
                ensureActive()
                // Joining here means a click made before preparation ends still runs once the data
                // is ready.
                dataPrepareJob?.join()

                // 等待完成后检查取消状态
                ensureActive()

                // 恢复背景数据
                mArrangeDataManager.restoreBgDataModel(mLauncher)

                mIsNeedAlphaAnim = true

                // 获取对应的 ArrangeManager
                val manager = mArrangeManagerMap[managerKey]
                // A missing key only logs, leaving mArrangeManager null, so applyArrangeState
                // refuses to open the confirm dialog.
                if (manager != null) {
                    mArrangeManager = manager
                    mPreviousArrangeManager = null
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(
                            TAG,
                            "executeArrangeTask: managerKey = $managerKey mArrangeManager = ${mArrangeManager.toString()}"
                        )
                    }
                    manager.arrangeApps(isFromBreeno)
                } else {
                    LogUtils.w(TAG, "executeArrangeTask: manager not found for key=$managerKey")
                }
            } catch (e: Throwable) {
                mUIScope.launch {
                    refreshArrangeLayoutAdapter()
                }
                mIsError = true
                LogUtils.e(TAG, "$taskName failed: ${e.message}")
            }
        }

        gotoState(targetState)
    }

    fun applyArrangeState() {
        // Shows the confirm dialog only when something is previewed, no spring animation runs, the
        // click is not too fast, and the task has chosen its manager.
        if (mState == ArrangeState.Normal || ArrangeLayoutSpringAnimationHelper.getInstance()
                .isRunning()
        ) {
            return
        }
        if (ClickUtils.isFastClick()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "onClick too fast return")
            }
            return
        }
        if (mArrangeManager == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "mArrangeTask not complete, and mArrangeManager is still null!"
                )
            }
            return
        }
        val builder = COUIAlertDialogBuilder(
            mLauncher,
            R.style.COUIAlertDialog_Custom
        )
        val resource = mLauncher.resources
        if (mArrangeManager != null) {
            // The title depends on the state: history puts the manager's getTile text into the
            // string, colour and category use fixed strings. The message always comes from the
            // manager.
            when (mState) {
                ArrangeState.History -> {
                    builder.setTitle(
                        resource.getString(
                            R.string.apply_history_title,

                            *arrayOf(
                                mArrangeManager!!.getTile(
                                    mLauncher
                                )
                            )
                        )
                    )
                }

                ArrangeState.Color -> {
                    builder.setTitle(resource.getString(R.string.apply_title_new_for_color))
                }

                else -> {
                    builder.setTitle(resource.getString(R.string.apply_title_for_category))
                }
            }
            builder.setCustomMessage(mArrangeManager!!.getCustomMessage(mLauncher))
        }
        // OK commits through applyForDataBase; Cancel only closes the dialog and keeps the
        // preview.
        builder.setPositiveButton(R.string.dialog_ok) { _, _ -> applyForDataBase() }
        builder.setNegativeButton(R.string.dialog_cancel, null)
        builder.setBlurBackgroundDrawable(true)
        mSecondaryDialog = builder.show()
        // Adds the layout-stable and fullscreen flags to the decor view's existing system UI
        // flags, so the dialog lays out behind the system bars.
        if (mSecondaryDialog != null) {
            val decorView: View? = mSecondaryDialog!!.window?.decorView
            decorView?.systemUiVisibility = ((mSecondaryDialog
                ?.window
                ?.decorView
                ?.systemUiVisibility ?: 0)
                    or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN))
        }
    }

    /**
     * 重置详情页面选中的position
     */
    private fun clearHistoryLayoutSelectedPosition() {
        (mHistoryLayout
            ?.findViewById<ToggleBarRecyclerView>(R.id.history_content)
            ?.adapter
            as? ToggleBarArrangeHistoryAdapter)?.resetSelectedPosition("apply_category_or_color")
    }

    fun getArrangeDataManager(): ArrangeDataManager {
        return this.mArrangeDataManager
    }

    private fun gotoState(state: ArrangeState) {
        LogUtils.i(TAG, "gotoState = $state")
        // The only writer of mState, so every change is logged.
        mState = state
    }

    fun inState(state: ArrangeState): Boolean {
        return mState == state
    }

    fun markHistoryItemClicked() {
        mHasClickedHistoryItem = true
    }

    /**
     * After a history item was clicked it selects the fixed position 2; otherwise it restores the
     * recorded position, which may be -1. Both fields are then reset so the next history visit
     * starts clean.
     */
    private fun restorePreviousSelectedPosition() {
        if (mHasClickedHistoryItem) {
            (mArrangeLayout?.adapter as? ToggleBarArrangeLayoutAdapter)?.setSelectedPosition(2, "back_from_history_used_snapshot")
        } else {
            val restorePosition = mPreviousSelectedPosition
            (mArrangeLayout?.adapter as? ToggleBarArrangeLayoutAdapter)?.setSelectedPosition(restorePosition, "back_from_history_restore_primary")
        }
        mPreviousSelectedPosition = -1
        mHasClickedHistoryItem = false
    }

    fun dismissBottomAlertDialog(isPerformAnim: Boolean) {
        LogUtils.d(TAG, "xyz dismissBottomAlertDialog")

        // Closes the confirm dialog first, then the sheet; overview passes false so the sheet goes
        // without animation.
        mSecondaryDialog?.dismiss()
        mBottomSheet?.dismiss(isPerformAnim)

    }

    /**
     * Backs up the original data and prepares a manager for one entry, replacing any manager
     * stored under the same title. It overwrites mHistoryDataPrepareJob, so later history tasks
     * wait on this job alone.
     */
    fun prepareHistoryData(historyItemInfo: HistoryItemInfo) {
        // 备份原始数据
        mArrangeDataManager.backUpOriginData(mLauncher)

        mHistoryDataPrepareJob = mDataPrepareScope.launch {
            try {
                // 检查协程状态
                ensureActive()

                // 创建并准备历史管理器
                val historyManager = HistoryLayoutManager(mLauncher, mTaskScope, this@ToggleBarArrangeUIController, historyItemInfo)
                historyManager.dataPrepare()

                mArrangeManagerMap[historyItemInfo.title] = historyManager
            } catch (ce: CancellationException) {
                LogUtils.e(TAG, "historyDataPrepare failed: ${ce.message}", ce)
                throw ce
            }
        }
    }

    private fun prepareHistoryData() {
        // Prepares one manager per history entry in turn, checking for cancellation between
        // entries. Each is added to the map as it finishes, so a task that joins this job sees all
        // of them.
        mHistoryDataPrepareJob = mDataPrepareScope.launch {
            try {
                // 检查协程状态
                ensureActive()

                // 获取所有历史信息
                val infoList = HistoryLayoutManager.getHistoryItemInfos(mLauncher)

                // 创建新的 manager 并将其添加到 map，这样后面遍历时才能拿到数据
                for (historyItemInfo in infoList) {
                    // 检查是否取消
                    coroutineContext.ensureActive()

                    // 创建历史管理器并准备数据
                    val newHistoryLayoutManager = HistoryLayoutManager(mLauncher, mTaskScope, this@ToggleBarArrangeUIController, historyItemInfo)
                    newHistoryLayoutManager.dataPrepare()
                    mArrangeManagerMap.put(historyItemInfo.title, newHistoryLayoutManager)
                }
            } catch (ce: Exception) {
                LogUtils.e(TAG, "historyDataPrepare failed: ${ce.message}", ce)
                throw ce
            }
        }
    }

    private fun prepareColorData() {
        // The map entry is written only after dataPrepare returns, so a failure leaves no colour
        // manager and executeArrangeTask logs that none was found.
        mColorDataPrepareJob = mTaskScope.launch {
            try {
                // 检查协程状态
                ensureActive()
                val colorManager = IconColorArrangeManager(mLauncher, mTaskScope, this@ToggleBarArrangeUIController)
                colorManager.dataPrepare()
                mArrangeManagerMap[APP_ICON_COLOR_ARRANGE_MANAGER] = colorManager
            } catch (ce: Exception) {
                LogUtils.e(TAG, "colorDataPrepare failed: ${ce.message}", ce)
                throw ce
            }
        }
    }

    private fun prepareCategoryData() {
        // Same pattern as colour: the entry exists only after preparation succeeds.
        mCategoryDataPrepareJob = mTaskScope.launch {
            try {
                // 检查协程状态
                ensureActive()

                val categoryManager = AppCategoryManager(mLauncher, mTaskScope, this@ToggleBarArrangeUIController)
                categoryManager.dataPrepare()

                mArrangeManagerMap[APP_CATEGORY_MANAGER] = categoryManager
            } catch (ce: Exception) {
                LogUtils.e(TAG, "categoryDataPrepare failed: ${ce.message}", ce)
                throw ce
            }
        }
    }

    /**
     * Called by executeArrangeTask before its task starts; the returned job is stored so both that
     * task and applyForDataBase can wait for the snapshot.
     */
    private fun makePreviewDrawable(): Job? {
        // 避免重复准备桌面缩略图
        if (mLauncherBitmaps != null) {
            return null
        }

        // Built on the main scope; the result is written to the volatile field read by the IO task
        // after its join.
        return mUIScope.launch {
            try {
                // 检查协程是否取消
                ensureActive()
                mLauncherBitmaps = PreviewDrawableHelper.buildLauncherBitmap()
            } catch (ce: CancellationException) {
                LogUtils.d(TAG, "makePreviewDrawable cancelled")
                throw ce
            }
        }
    }

    companion object {
        const val INDEX_HISTORY_LAYOUT: Int = 2

        const val INVALID_POSITION: Int = -1
        const val TAG: String = "Arrange_Layout"
        /**
         * Map keys for the category and colour managers; history managers are keyed by their
         * titles.
         */
        const val APP_CATEGORY_MANAGER: String = "app_category_manager"
        const val APP_ICON_COLOR_ARRANGE_MANAGER: String = "app_icon_color_arrange_manager"
    }

}
