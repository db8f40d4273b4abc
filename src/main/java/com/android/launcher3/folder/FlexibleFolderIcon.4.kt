package com.android.launcher3.folder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Debug
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.animation.PathInterpolator
import android.widget.EditText
import com.android.common.util.CacheUtils
import com.android.launcher.AppLimitedStartUpManager
import com.android.launcher.HideDotRunnable
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.settings.FingerClearBadgeSettingsUtils
import com.android.launcher.togglebar.ShowDotRunnable
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher.togglebar.state.ToggleBarMainState
import com.android.launcher3.IHorizontalIcon
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusAppFilter
import com.android.launcher3.aer.ProvisionManager
import com.android.launcher3.anim.spirit.FolderSpiritAnimatorImpl
import com.android.launcher3.dot.FolderDotInfo
import com.android.launcher3.dot.INotifyDotAlphaUpdater
import com.android.launcher3.dot.INotifyDotInfoProvider
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.DragController.DragListener
import com.android.launcher3.dragndrop.OplusDragController
import com.android.launcher3.folder.FolderIconHolder.IFolderListener
import com.android.launcher3.folder.OplusFolder.InflateCallback
import com.android.launcher3.folder.big.BigFolderItemIcon
import com.android.launcher3.folder.big.BigFolderPreviewItemManager
import com.android.launcher3.folder.big.BigFolderTouchController
import com.android.launcher3.folder.big.FolderDropManager
import com.android.launcher3.folder.hiddenfolder.AppHiddenFolder
import com.android.launcher3.folder.resizeanimaton.PreviewSpringAnimType
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationHelper
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.android.launcher3.icons.DotRenderer
import com.android.launcher3.icons.FastBitmapDrawable
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.stack.view.IMultipleSizeGroupView
import com.android.launcher3.statemanager.StateManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.basecommon.thread.Executors
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable

@SuppressLint("AppCompatCustomView")
open class FlexibleFolderIcon : FolderIcon, IHorizontalIcon,
    StateManager.StateListener<LauncherState?>, IFolderListener,
    IMultipleSizeGroupView, DragListener, AppLimitedStartUpManager.AppLimitedStateCallback,
    InflateCallback, INotifyDotAlphaUpdater, INotifyDotInfoProvider,
    WordlessDesktopNotifiable, IGainFocusOrHoverPainter {
    private var mLauncher: Launcher? = null
    private var touchController: BigFolderTouchController? = null
    private var mFocusHoverAnimManager: FolderSpiritAnimatorImpl? = null
    private var mFingerClearBadgeAlphaAnim: ValueAnimator? = null
    private var mFolderDropManager: FolderDropManager? = null
    private var mIconHovering: Boolean = false
    private val mHideDotRunnable: Runnable = HideDotRunnable(this, 2)
    private val mShowDotRunnable: Runnable = ShowDotRunnable(this, 2)
    private var dotAnim: ValueAnimator? = ValueAnimator()
    private var isSupportClick = true

    /**
     * 图表处于click状态
     */
    private var isFallenClick = false

    /**
     * 图表处于Hover状态
     */
    private var isHoverClick = false

    /**
     * 设置文件夹的删除状态：Overlay
     */
    private var currentIconStatus: Int? = NORMAL

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun initAttrs(attiSet: AttributeSet?) {
        super.initAttrs(attiSet)
        setOnLongClickListener { view: View? ->
            val launcher = mLauncher ?: return@setOnLongClickListener false
            // A long press is refused without a touch controller, outside the NORMAL state, while
            // the name is being edited, or while any popup is open.
            if (touchController == null || launcher.statemanager.state !== LauncherState.NORMAL || mIsEditingName || mIsEditingNoName || OplusPopupContainerWithArrow.getOpenView(
                    launcher, PopupDataProvider.TYPE_ALL
                ) != null
            ) {
                return@setOnLongClickListener false
            }
            val currentCellLayout = launcher.workspace.currentCellLayout
            var currentPageMaxGridLayout: GridLayout? = null
            if (currentCellLayout != null && mLauncher != null) {
                if (WallpaperUtils.isUseExtendGrid(mLongPressGridLayout)) {
                    currentPageMaxGridLayout =
                        WallpaperUtils.getCurrentPageMaxGridLayout(mLauncher)
                }
                // The icon cannot start a resize drag on a page with fewer columns than its own
                // grid. Returning false lets the system treat it as an ordinary long press that
                // isn't handled.
                if (mLongPressGridLayout != null && currentCellLayout.maxColumn < mLongPressGridLayout!!.getColumn()) {
                    LogUtils.d(
                        "FlexibleFolderIcon",
                        "onLongClick return on MaxColumn is : " + currentCellLayout.maxColumn + " is less than GridLayout_column is : " + mLongPressGridLayout!!.getColumn()
                    )
                    return@setOnLongClickListener false
                } else if (mBgAnimType != DragController.ANIMATION_END_DISAPPEAR) {
                    if (mLongPressGridLayout != null && mLongPressGridLayout!!.getColumn() > 1) {
                        // The cell layout is only marked as dragging when the icon is not falling
                        // or converting. The multi-column checks below still run in either case.
                        if (!inIconFallenOrConverting()) {
                            currentCellLayout.isDragging = true
                        }
                        if (!isSupportClick || mIsResizeFrameShow || isFallenClick || isHoverClick) {
                            return@setOnLongClickListener false
                        }
                    } else if (!inIconFallenOrConverting()) {
                        currentCellLayout.isDragging = true
                    }

                    var currentSpanX = GridSizeSettingsUtils.getIconSpanX(launcher.prefs)
                    var currentSpanY = GridSizeSettingsUtils.getIconSpanY(launcher.prefs)
                    if (currentPageMaxGridLayout != null) {
                        // When the current page uses an extended grid, the stored icon span is
                        // halved to fit that page's grid. For example, a 4x4 span from prefs
                        // becomes 2x2, and 3x3 becomes 1x1 because integer division truncates.
                        currentSpanX /= 2
                        currentSpanY /= 2
                    }
                    // The resize frame view is attached only once. A repeated long press while it
                    // is showing skips the add.
                    if (!mIsResizeFrameShow && mLongPressGridLayout != null) {
                        mViewHierarchyChangeListener.onChildViewAdded(
                            this,
                            mLongPressGridLayout
                        )
                    }

                    // Disable the Icon until you drag back to Workspace
                    mIconHovering = false
                    touchController!!.enterSpringLoadedMode()
                    // These fields must be set before onLongClick so the controller sees the
                    // active grid and spans of this press.
                    mIsResizeFrameShow = true
                    mActiveGridLayout = mLongPressGridLayout
                    setInitialInsetPreviewOffsetHorizontal(mLongPressGridLayout)
                    mCurrentSpanX = currentSpanX
                    mCurrentSpanY = currentSpanY
                    mIsNeedCompareXAndY = false
                    mFirstTouch = false
                    return@setOnLongClickListener touchController!!.onLongClick(view)
                }
            }
            return@setOnLongClickListener false
        }
        mFocusHoverAnimManager = FolderSpiritAnimatorImpl()
    }

    /**
     * Get item's X Coordinate
     *
     * @return previewPageOffsetX
     */
    open fun getPreviewPageOffsetX(): Int {
        // This is the horizontal scroll offset of the current preview page. For example, page 2 at
        // a width of 200 px gives 400.
        return mContent!!.currentPage * this.width
    }

    fun setTouchController(controller: BigFolderTouchController?) {
        touchController = controller
    }

    override fun setSupportClick(support: Boolean) {
        isSupportClick = support
    }

    override fun isSupportClick(): Boolean {
        if (mLauncher != null && ((mLauncher!!.isInState(LauncherState.MULTI_SELECT)) || mLauncher!!.isInState(
                LauncherState.INSTANT_APP_DETAIL
            ))
        ) {
            return false
        }
        return isSupportClick
    }

    override fun setFolder(folder: Folder?) {
        super.setFolder(folder)
        if (mFolder is AppHiddenFolder) {
            mContent!!.shouldCenterLinearBgView()
        }
        // Binding a folder resets the status to normal, so the next non-normal status change is
        // always applied.
        currentIconStatus = LAUNCH_MODE_NORMAL
    }

    override fun afterInflateFolder(launcher: Launcher, folder: Folder?) {
        if (folder != null) {
            val dragController: OplusDragController = launcher.dragController
            folder.setDragController(dragController)
            folder.setFolderIcon(this)
            folder.bind(folderInfo)
            updatePreviewItems(false)
            if (ProvisionManager.getInstance().isProfileManage && ProvisionManager.getInstance()
                    .isWorkFolder(launcher.applicationContext, folderInfo.id)
            ) {
                if (folder.mContent.currentCellLayout == null) {
                    LogUtils.d("FlexibleFolderIcon", "fromXml ColorFolderIcon add empty cellLayout:$folder")
                    folder.mContent.createAndAddNewPage()
                }
                LogUtils.d("Folder", "FlexibleFolderIcon", "fromXml WorkFolder can't rename folderName:$folder")
                folder.mFolderName.isFocusable = false
            }
            if (folder is AppHiddenFolder) {
                val view: View? = folder.findViewById<EditText>(com.android.launcher3.R.id.folder_name)
                // The hidden folder's name field is disabled, so it cannot be edited.
                view?.isEnabled = false
            }
            setFolder(folder)
        } else {
            LogUtils.i("FlexibleFolderIcon", "folder xml file inflate error this:$this")
        }
    }

    override fun findCloseButton() {
        super.findCloseButton()

        // Focusing the icon forces the scrim to 0.7. Losing focus passes -1 to release the forced
        // value.
        var launcher = mLauncher ?: return
        setOnFocusChangeListener { v: View?, hasFocus: Boolean ->
            launcher.scrimView.setIsForceEnable(if (hasFocus) 0.7f else -1.0f)
        }
    }

    override fun init() {
        super.init()
        mLauncher = Launcher.getLauncher(mContext)
        setTag(this)

        mDotRenderer = DotRenderer(mContext)
        mDotInfo = FolderDotInfo()
        mDotInfo?.setIsSupportBadge(!Utilities.isHyberOSPlusEnable())

        mBackgroundExtImp = BackgroundExtImp(this)
        mItemIconAlpha = 1
        val launcher = mLauncher ?: return
        launcher.statemanager.addStateListener(this)
        AppLimitedStartUpManager.getInstance()!!.addCallback(this)
    }

    override fun addFolderChangeListener() {
        super.addFolderChangeListener()
        FolderIconHolder.addListener(this)
    }

    override fun removeFolderChangeListener() {
        super.removeFolderChangeListener()
        // The listener stays registered for the hidden folder and while a batch drop is in
        // progress. It is removed only in other cases.
        if (!AppHiddenFolder.isHiddenFolder(mInfo) && !mInfo?.isBatchDropping!!) {
            FolderIconHolder.removeListener(this)
        }
    }

    override fun shouldAutoOpen(): Boolean {
        return false
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val launcher = mLauncher
        if (launcher is com.android.launcher.Launcher) {
            // While the toggle bar is open, touches are dropped unless the toggle bar is in its
            // main state.
            if (launcher.isInState(LauncherState.TOGGLE_BAR)) {
                //在状态栏开启的时候，只有处于主状态时才响应事件
                val isInToggleBarTouchArea =
                    launcher.toggleBarManager.topState is ToggleBarMainState
                if (!isInToggleBarTouchArea) {
                    return false
                }
            }
        }
        // if click has been disabled, cancel any pending long press
        if(!isSupportClick){
            cancelLongPress()
            cancelFolderPressAnim()
        }
        val effectHandler = longClickEffectHandler
        // If the touch controller consumes a DOWN or MOVE while clicks are allowed, the event
        // stops here. The press effect still receives it, but super and the normal click handling
        // never see it.
        if (touchController != null && touchController!!.onTouchEvent(ev)
            && (ev.action == MotionEvent.ACTION_MOVE || ev.action == MotionEvent.ACTION_DOWN) && isSupportClick
        ) {
            // Do nothing, except for sending the event
            effectHandler?.onTouchEvent(ev)
            return true
        }
        val superResult = super.dispatchTouchEvent(ev)
        if (!superResult) {
            return false
        }
        // The press effect only gets events outside the resize hot area and toggle bar area.
        // Presses on the resize handles therefore don't scale the icon.
        val inTouch = !inResizeHotAndToggleBar(ev.x, ev.y)
        if (inTouch && isSupportClick && effectHandler != null) {
            effectHandler.onTouchEvent(ev)
        }
        return superResult
    }

    override fun dispatchHoverEvent(ev: MotionEvent?): Boolean {
        mFocusHoverAnimManager?.handleHoverEvent(ev)
        return super.dispatchHoverEvent(ev)
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (!mInConvertAnim) {
            drawFocusFrame(canvas, mLauncher, getInfo())
        }
        if (!inIconFallenOrConverting()) {
            super.dispatchDraw(canvas)
            drawNumber(canvas)
            return
        }
        // While the icon is falling or converting, the children are drawn first. The background,
        // the resize frame and the preview items are then painted manually on top of them.
        superDispatchDraw(canvas)
        if (!iconVisible) {
            LogUtils.d("FlexibleFolderIcon", "dispatchDraw: !iconVisible")
            return
        }
        // The real background view is hidden so it isn't drawn twice with the manually painted
        // background.
        mBackground?.mBgView?.visibility = View.INVISIBLE
        mBackground?.drawBackground(canvas, mBgParams, hostViewInfo)
        if (!mDisableVirtualFrame) {
            mLauncher?.let { drawResizeFrame(canvas, it, hostViewInfo, this) }
        }
        // Drawing params are left frozen during conversion, resize frame display, or a fallen or
        // hover click, so the preview items don't jump mid-animation.
        if (!mInConvertAnim && (!mIsResizeFrameShow || mIconHovering) && !isFallenClick && !isHoverClick) {
            mPreviewItemManager!!.updatePreviewItemDrawingParams()
        }
        // Preview items follow the background's translation while it is offset
        mBgParams?.takeIf { !(mBgParams?.tranX == 0f && mBgParams?.tranY == 0f) }?.let { bgParams ->
            val save = canvas.save()
            canvas.translate(bgParams.tranX, bgParams.tranY)
            mPreviewItemManager!!.draw(canvas, false)
            canvas.restoreToCount(save)
        } ?: mPreviewItemManager!!.draw(canvas, false)
        if (!hasExtendedGrids() && mIconHovering) {
            drawDot(canvas)
        }
    }

    override fun doSingleTapUp(x: Int, y: Int): Boolean {
        // A single tap opens the folder only when no popup container is showing. It still reports
        // the tap as handled.
        if (OplusPopupContainerWithArrow.getPopupContainer(mLauncher) == null) {
            touchController?.openFolderByClick("1")
        }
        return true
    }

    open fun dontShowDotInfo(): Boolean {
        return mLauncher?.isInState(LauncherState.TOGGLE_BAR) == true ||
            mLauncher?.isInState(LauncherState.PAGE_PREVIEW) == true || noNeedDot()
    }

    override fun drawDot(canvas: Canvas) {
        if (!mInfo.hasExtendedGrids() && !dontShowDotInfo()) {
            when (mDotInfo!!.getBadgeType()) {
                1 -> drawBadgeNumber(canvas)
                2 -> drawDotInner(canvas)
            }
        }
    }

    fun endBatchDropping() {
        mFolderDropManager?.endBatchDropping()
    }

    fun executeRecommendChangeTask() {
        if (mInfo.recommendChangeTask == null) {
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("FlexibleFolderIcon", "executeRecommendChangeTask: mInfo =" + mInfo.title)
        }
        Executors.THREAD_POOL_EXECUTOR.execute(mInfo.recommendChangeTask)
        // The task is cleared after it is submitted so repeated calls run it at most once.
        mInfo.recommendChangeTask = null
    }

    open fun setFolderIconHover(isHover: Boolean) {
        mIconHovering = isHover
    }

    fun setInflateCallback(callback: InflateCallback?) {
        this.mInflateCallback = callback
    }
 
    override fun setAlpha(alpha: Float) {
        super.setAlpha(alpha)
    }

    fun getIconPageNum(): Int {
        return mPreviewItemManager!!.getPageCount()
    }

    open fun getPreviewItemsOnPage(page: Int): List<WorkspaceItemInfo> {
        return mPreviewItemManager!!.getPreviewItemOnPage(page)
    }

    fun checkPageValid(page: Int): Int {
        // Returns -1 for any page outside [0, page count). For example, with 3 pages, page 3 gives
        // -1.
        return if (page < 0 || page >= getIconPageNum()) -1 else page
    }

    fun containFancyDrawable(): Boolean {
        for (param in mPreviewItemManager!!.mCurrentPageParams) {
            if (param.drawable is IconFancyDrawable) {
                return true
            }
        }
        return false
    }

    fun createItemIcon(itemInfo: WorkspaceItemInfo): BigFolderItemIcon? {
        val previewItemsOnPage = getPreviewItemsOnPage(previewItemManager.mPreviewPage)
        val itemRectArray: SparseArray<RectF>? = previewItemManager.mItemRectArray
        // If the first rect has zero width, layout hasn't measured the items yet, so the params
        // are recomputed. An empty or null array means there is nothing to place, and no icon is
        // returned.
        if (itemRectArray != null && itemRectArray.size() != 0 && itemRectArray.get(0).width() <= 0f) {
            // Item rects are not measured yet
            previewItemManager.recomputePreviewDrawingParams()
        } else if (itemRectArray == null || itemRectArray.size() == 0) {
            return null
        }
        for (i in 0 until previewItemsOnPage.size) {
            // An item that is not on the current preview page yields null.
            if (previewItemsOnPage[i] == itemInfo) {
                val bigItemRectArray = (mPreviewItemManager as BigFolderPreviewItemManager).mItemRectArray
                val icon = BigFolderItemIcon(mContext)
                val newIcon: Drawable? = mPreviewItemManager!!.getNewIcon(itemInfo, 0)
                icon.setDrawable(newIcon)
                bigItemRectArray?.get(i)?.let { rect ->
                    icon.iconRectBounds.set(
                        rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt()
                    )
                }
                // Replace an existing badge with the clone-app or archived-app badge
                if ((itemInfo.bitmap.flags and 4) != 0 && newIcon is FastBitmapDrawable && newIcon.badge != null) {
                    CacheUtils.getCloneAppDrawable(itemInfo.user)?.let { newIcon.setBadge(it) }
                } else if ((itemInfo.bitmap.flags and 0x10) != 0 && newIcon is FastBitmapDrawable) {
                    if (newIcon.badge != null) {
                        CacheUtils.getAppArchiveBadgeDrawable()?.let { newIcon.setBadge(it) }
                    }
                }
                icon.setParentFolderIcon(this)
                icon.setIndex(i)
                icon.setItemInfo(previewItemsOnPage[i])
                icon.tag = itemInfo
                return icon
            }
        }
        return null
    }

    open fun getInfo(): FolderInfo {
        return mInfo
    }

    open fun isBigFolderIcon(): Boolean {
        return true
    }

    override fun hasExtendedGrids(): Boolean {
        return mInfo.hasExtendedGrids()
    }

    fun cancelPressEffect() {
        val effectHandler = longClickEffectHandler
        effectHandler?.cancelAnim()
        this.scaleX = 1.0f
        this.scaleY = 1.0f
    }



    override fun applySwitchState(
        isFadeIn: Boolean,
        animatorDelay: Int,
        animate: Boolean
    ) {
        // do nothing for BigFolder
    }

    fun applyChildSelectedState(isFadeIn: Boolean, animatorDelay: Int, animate: Boolean) {
        // The delay only applies when showing the dot with animation, so the dot comes back after
        // the fade. For example, animatorDelay 200 gives 350 ms. Hiding the dot, or not animating,
        // posts with no delay.
        val delay = if (!isFadeIn && animate) animatorDelay + 150 else 0
        // Both runnables are removed first so only the most recent show or hide request runs,
        // whichever was queued before.
        removeCallbacks(mHideDotRunnable)
        removeCallbacks(mShowDotRunnable)
        postDelayed(if (isFadeIn) mHideDotRunnable else mShowDotRunnable, delay.toLong())
    }

    fun cancelItemDotAnimtion() {
        if (dotAnim != null && dotAnim!!.isRunning()) {
            dotAnim!!.cancel()
        }
    }

    override fun onFolderIconStatusChange(status: Int) {
        // Only real transitions animate. Non-normal states hide the icon only when its folder is
        // not open, so an open folder keeps its icon visible.
        if (currentIconStatus != status) {
            currentIconStatus = status
            if (currentIconStatus == LAUNCH_MODE_NORMAL) {
                animate().alpha(1.0f)
            } else if (!mFolder!!.isShowing) {
                animate().alpha(0.0f)
            }
        }
    }

    /**
     * Finger-clear badge: fades the aggregate dot alpha and scales the dot 1 → 0.
     */
    fun animateFingerClearBadgeScaleAndAlphaOut() {
        // The scale animation is cancelled first so the new scale-out always starts from the dot's
        // current scale.
        cancelDotScaleAnim()
        val dotParams = mDotParams ?: return
        startFingerClearAggregateDotAlphaFade(dotParams)
        animateDotScale(0f)
    }

    /**
     * Finger-clear badge for the folder's aggregate dot: mode 1 scales it out, mode 2 fades its alpha,
     * any other mode does both.
     */
    fun animateFingerClearBadgeForAnimMode(mode: Int) {
        when (mode) {
            1 -> {
                mFingerClearBadgeAlphaAnim?.cancel()
                // Mode 1 cancels any running alpha fade and scales the dot out only when there is
                // a dot.
                if (hasDot()) {
                    animateDotScale(0f)
                }
            }

            2 -> {
                cancelDotScaleAnim()
                val dotParams =
                    mDotParams ?: return
                startFingerClearAggregateDotAlphaFade(dotParams)
            }

            else -> animateFingerClearBadgeScaleAndAlphaOut()
        }
    }

    /**
     * Finger-clear badge: animates the aggregate dot (when shown), then the preview item badges.
     */
    fun animateFingerClearBadgesForAnimMode(mode: Int) {
        // The aggregate dot is animated only when shown. The preview item badges are always
        // processed.
        if (hasDot()) animateFingerClearBadgeForAnimMode(mode)
        animateFingerClearPreviewItemBadgesForAnimMode(mode)
    }

    /**
     * Apply preview badge spring for the given finger-clear [mode] (called by [animateFingerClearBadgesForAnimMode]).
     */
    fun animateFingerClearPreviewItemBadgesForAnimMode(mode: Int) {
        // Only big folder icons draw per-item badges, and these require the full launcher type.
        if (!isBigFolderIcon()) return
        val launcher =
            mLauncher as? com.android.launcher.Launcher ?: return
        cancelFingerClearPreviewDotSpringAnims()
        val previewSpr = FingerClearBadgeSettingsUtils.getFingerClearBadgeDotSpringWorkspace(context)
        val response = previewSpr.first
        val bounce = previewSpr.second
        val params = collectAllPreviewDrawingParams()
        // The spring values come from settings, and every eligible preview item uses the same
        // response and bounce.
        for (param in params) {
            if (param.hidden || param.mHideDot) continue
            val dotInfo =
                resolvePreviewParamDotInfo(param, launcher)
                    ?: continue
            // Items without a clearable badge are skipped, along with hidden items and items whose
            // dot is suppressed.
            if (!hasClearablePreviewBadge(dotInfo)) continue
            // Alpha is raised to 255 and scale to 1 before the springs start, so every badge
            // animates out from fully visible. A half-faded badge won't finish early.
            if (param.mSingeDotAlpha < 255f) {
                param.mSingeDotAlpha = 255f
            }
            if (param.mSingeDotScale < 1f) param.mSingeDotScale = 1f
            when (mode) {
                1 ->
                    startPreviewDotScaleSpring(param, response, bounce)

                2 ->
                    startPreviewDotAlphaSpring(param, response, bounce)

                else -> {
                    startPreviewDotAlphaSpring(param, response, bounce)
                    startPreviewDotScaleSpring(param, response, bounce)
                }
            }
        }
    }

    /**
     * 应用小红点状态
     */
    fun applyDotState() {
        // hasDot and hasNumber are read before the contents are added, so they reflect the earlier
        // state passed to updateColorDotState.
        val hasDot = mDotInfo!!.hasDot()
        val hasNumber = mDotInfo!!.canShowBadgeNumber()
        for (item in mInfo!!.contents) {
            // Apps filtered as hide-dot contribute nothing to the folder's aggregate dot.
            if (!OplusAppFilter.isHideDot(mContext, item.targetComponent)) {
                mDotInfo!!.addDotInfo(mLauncher?.getDotInfoForItem(item))
            }
        }
        updateColorDotState(mDotInfo!!.getBadgeType(), hasDot, hasNumber)
    }

    override fun startBGAnim(type: Int) {
        val oAnim = ValueAnimator.ofFloat(0f, 1f)
        oAnim.setDuration(LayoutUtils.BG_ANIM_DURATION)
        oAnim.setInterpolator(PathInterpolator(0.2f, 0f, 0.2f, 1f))
        if (type == DragController.ANIMATION_START_DISAPPEAR) {
            oAnim.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator ->
                val value = animation.getAnimatedValue() as Float
                // The background shrinks from scale 1.0 to 0.7. At the end, the first preview item
                // is hidden.
                mBgParams!!.scale = 1.0f - 0.3f * value
                invalidate()
            })
            oAnim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    mPreviewItemManager!!.setPreviewItemVisibility(0, false)
                }
            })
            oAnim.start()
        } else {
            oAnim.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator ->
                val value = animation.getAnimatedValue() as Float
                // The background grows back from 0.7 to 1.0 and leaves the preview items alone.
                mBgParams!!.scale = 0.7f + 0.3f * value
                invalidate()
            })
            oAnim.start()
        }
    }

    override fun doPreviewPositionChangeAnim(
        toSpanX: Int, toSpanY: Int,
        velocityX: Float, velocityY: Float, isDoBlockAnim: Boolean,
        springAnimationSet: ResizeSpringAnimationSet?
    ) {
        doPreviewSpringAnim(
            toSpanX, toSpanY, velocityX, velocityY, isDoBlockAnim,
            springAnimationSet, BOUNCING_DAMPING, RESPONSE_STIFFNESS, false
        )
    }

    fun doPreviewSpringAnim(
        toSpanX: Int, toSpanY: Int,
        velocityX: Float, velocityY: Float, isDoBlockAnim: Boolean,
        springAnimationSet: ResizeSpringAnimationSet?,
        bounce: Float, response: Float, isConvertByMenu: Boolean
    ) {
        val currentParams: ArrayList<PreviewItemDrawingParams?> =
            mPreviewItemManager!!.getCurrentPageParams()
        // Targets are always built from page 0 while the current page's params are the start
        // values. The spring moves items from where they are now to the first-page layout.
        val targetParams = ArrayList<PreviewItemDrawingParams?>()
        mPreviewItemManager!!.buildParamsForPage(0, targetParams, false)

        if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
            val callers = Debug.getCallers(5)
            val logBuilder = StringBuilder()
                .append("doPreviewSpringAnim: toSpanX = ").append(toSpanX).append(", toSpanY = ")
                .append(toSpanY).append(", from = ")
                .append(currentParams).append(", to = ").append(targetParams)
                .append(", isDoBlockAnim = ").append(isDoBlockAnim).append(", caller = ")
                .append(callers)
            LogUtils.d("FlexibleFolderIcon", logBuilder.toString())
        }
        ResizeSpringAnimationHelper.createSpringAnimation(
            currentParams,
            targetParams,
            true,
            springAnimationSet,
            bounce,
            response,
            velocityX,
            velocityY,
            isDoBlockAnim,
            PreviewSpringAnimType.PREVIEW_POSITION_CHANGE,
            mIResizeSpringAnimListener,
            this,
            !isConvertByMenu
        )
    }

    fun removeWorkspaceItem(item: Any?) {
        mInfo.remove(item as WorkspaceItemInfo?, true)
    }

    override fun onInflated(folder: Folder?) {
        // do nothing
    }

    override fun onClick(v: View?) {
        val launcher = mLauncher
        if (launcher != null && AppLimitedStartUpManager.getInstance()!!.isAppStartUpStateLimited(
                launcher,
                mInfo
            )
        ) {
            return
        }
        // A folder in the middle of a batch drop cannot be opened. The user gets the
        // deleting-folder toast instead.
        if (!mInfo!!.isBatchDropping!!) {
            if (mInfo.getFolderType() === OplusLauncherSettings.Favorites.FOLDER_TYPE_NORMAL) {
                // A click the controller recognises as a single click opens the folder right away
                // and skips the background animation.
                if (touchController!!.dispatchSingeClick(v)) {
                    touchController!!.openFolderByClick("0")
                    return
                } else if (isSupportClick() && touchController!!.onClick()) {
                    if (launcher != null) {
                        startBGAnim(DragController.ANIMATION_END_DISAPPEAR)
                        clearAnimatorListener()
                        addListener()
                    }
                } else {
                    return
                }
            } else if (launcher != null) {
                startSelectorAnimation(object : Runnable {
                    override fun run() {
                        // Conditions are re-checked after the selector animation, because a batch
                        // drop may have started during it.
                        if (mInfo!!.isBatchDropping!!) {
                            showDisableToast(R.string.quickstep_toast_cannot_open_deleting_folder)
                            return
                        }
                        if (ConfigUtils.getDeepShortcutToFolderRegulation()) {
                            showDisableToast(R.string.quickstep_toast_cannot_open_deepshortcut_folder)
                            return
                        }
                        touchController!!.openFolderByClick("2")
                    }
                })
            } else if (mInfo!!.getFolderType() === OplusLauncherSettings.Favorites.FOLDER_TYPE_VIRTUAL) {
                StartActivityUtils.openInVfolder(mLauncher, mInfo!!.getCapabilityChildInfo())
            }
        } else {
            showDisableToast(R.string.quickstep_toast_cannot_open_deleting_folder)
        }
    }

    open fun onLayoutScaleChanged(activityLayoutScale: Float, isRedraw: Boolean) {
        val parent = parent
        if (parent is ViewGroup) {
            val layoutParams = parent.getLayoutParams() as MarginLayoutParams
            if (layoutParams == null) {
                return
            }
            val iconTouchSize =
                HideAnimController.SCALE_FOLDER_ICON_TOUCH_SIZE * activityLayoutScale
            // The margin is half the gap between the touch area and the icon. For example, a 200
            // px touch size and 160 px icon give 20.
            val touchMargin = (iconTouchSize - this.getIconSize()) / 2.0f

            layoutParams.width = iconTouchSize.toInt()
            layoutParams.height = iconTouchSize.toInt()
            // mPreviewOffsetY, saved by onLayoutScaleUndo, is added back here before being reset
            // to 0 below. Resetting it first would lose the offset.
            layoutParams.topMargin -= (touchMargin - mPreviewOffsetY).toInt()
            parent.setLayoutParams(layoutParams)
        }
        mPreviewOffsetY = 0
        if (isRedraw) {
            mBackground!!.invalidate()
        }
        updatePreviewItems(isRedraw)
    }

    open fun onLayoutScaleUndo(userScale: Float, isRedraw: Boolean) {
        if (Launcher.Companion.IS_POWER_SAVE_MODE) {
            return
        }

        // Alpha fades as the scale grows. userScale 0.3 gives alpha 0.7, and 1 or more gives 0.
        alpha = (1 - userScale).coerceAtLeast(0f)

        val parent = parent
        if (parent !is ViewGroup) {
            return
        }

        val layoutParams = parent.layoutParams as MarginLayoutParams
        val iconTouchSize = HideAnimController.SCALE_FOLDER_ICON_TOUCH_SIZE
        val currentSizeWidget = iconSize * userScale
        // The icon is centred horizontally in the touch area. For example, 200 touch size and an
        // 80 px scaled icon give 60 on each side.
        val offsetX = (iconTouchSize - currentSizeWidget) / 2
        layoutParams.leftMargin = offsetX.toInt()
        layoutParams.rightMargin = offsetX.toInt()

        val maxOffsetY = HideAnimController.SCALE_CARD_ICON_HEIGHT - (currentSizeWidget / 2).toInt()
        // The difference between the old and new top margin is stored so onLayoutScaleChanged can
        // restore it.
        mPreviewOffsetY = layoutParams.topMargin - maxOffsetY
        layoutParams.topMargin = maxOffsetY
        parent.layoutParams = layoutParams
        if (isRedraw) {
            mBackground!!.invalidate()
        }
        // Spans are clamped to the active grid, so a span wider than the grid never lays out past
        // its columns or rows.
        mPreviewItemManager!!.updatePreviewItemDrawingParams(
            false,
            minOf(mActiveGridLayout!!.column, mCurrentSpanX),
            minOf(mActiveGridLayout!!.row, mCurrentSpanY)
        )
    }

    override fun updateColorInfo() {
        previewBackgroundColor =
            FolderUtil.getIconStyle(context, mInfo)?.wallpaperPrimaryColor?.toArgb()
                ?: OplusAttributeUtils.getResourceColorRes(context, R.attr.iconSelectBackgroundColor)
    }

    fun getDotAnim(): ValueAnimator? {
        return dotAnim
    }

    fun setDotAnimListenerAlpha(dotAnimListenerAlpha: Int) {
        this.dotAnimListenerAlpha = dotAnimListenerAlpha
    }

    private class BgMultiplyUpdateListener(bounds: Rect?, shaderFactory: ShaderFactory?) :
        AnimatorListenerAdapter(), ValueAnimator.AnimatorUpdateListener {
        var paint: Paint
        var shader: Shader
        var cx: Float
        var cy: Float

        init {
            paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
            shader = shaderFactory!!.createShader(bounds!!.width().toFloat(), bounds.height().toFloat())
            paint.setShader(shader)
            // The horizontal centre is half the width. The vertical centre is 1.25 times half the
            // height, with integer halving first. For example, a height of 101 gives 50 * 1.25 =
            // 62.5.
            cx = bounds.width() / 2.toFloat()
            cy = bounds.height() / 2 * 1.25f
        }

        override fun onAnimationUpdate(animation: ValueAnimator) {
            val progress = animation.animatedFraction
            // The shader shrinks from 1.0 to 0.93 around (cx, cy) as progress goes from 0 to 1.
            shader.setLocalMatrix(getScaleMatrix(1.0f - 0.07f * progress, cx, cy))
            animation.duration = 150
        }
    }

    companion object {
        // Check if isRemoving for DisAppearAnimation
        var LAUNCH_MODE_NORMAL: Int = 0
        var LAUNCH_MODE_ON_DELETING: Int = 1
        private const val BOUNCING_DAMPING = 0.2f
        private const val RESPONSE_STIFFNESS = 0.35f
    }
}
