/*
 * Opens and closes a stack edit view over a group card view, with the card acting as the anchor
 * the edit view animates from and back to. setGroupView stores the card and its ItemInfo tag;
 * until it is called, every card-dependent step is skipped by null-safe calls. Opening goes
 * through openStackEditView, animateOpen and startAnimateOpen. There, getAnchorViewInfo sizes the
 * edit background for the 4x2 layout via setEditViewBgRect and returns the offset and scale for
 * the shared open animation. Closing reuses those background margins in animateClosed, and
 * closeComplete then restores scales, visibility, drag targets and launcher state. The card's
 * cache-manager item list drives the open guard, the card title and the open-end callback.
 */
package com.android.launcher3.stack.view

import android.content.Context
import android.graphics.RectF
import android.os.Debug
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.LinearLayout

import com.android.common.config.AnimationConstant
import com.android.common.util.DebugLogUtils
import com.android.common.util.ValueLogUtils
import com.android.launcher.Launcher
import com.android.launcher.guide.GuidePageManager
import com.android.launcher3.BubbleTextView
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.card.EngineCardView
import com.android.launcher3.card.groupcard.GroupCardView
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.utils.GroupCardStackCacheManager
import com.android.launcher3.stack.utils.StackCacheManager
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.edit.BreenoStackEditContainerView
import com.android.launcher3.stack.view.edit.BreenoStackEditView
import com.android.launcher3.stack.view.edit.StackEditAnimationSet
import com.android.launcher3.stack.view.edit.StackEditContainerView
import com.android.launcher3.stack.view.edit.StackEditLayout
import com.android.launcher3.stack.view.edit.StackEditLayout2X1Impl
import com.android.launcher3.stack.view.edit.StackEditLayout2X2Impl
import com.android.launcher3.stack.view.edit.StackEditLayout4X2Impl
import com.android.launcher3.stack.view.edit.StackEditLayout4X4Impl
import com.android.launcher3.stack.view.edit.StackEditLayoutNoneImpl
import com.android.launcher3.stack.view.edit.StackEditView
import com.android.launcher3.views.BaseDragLayer
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.manager.domain.ICardView

import garsatia.app.groupcard.stack.ItemViewModel

class BreenoStack(context: Context) : Stack(context) {

    /**
     * Card this stack belongs to; only setGroupView assigns it, and every member reads it
     * null-safely.
     */
    private var mGroupCardView: GroupCardView? = null

    /** The group card (Breeno) view this stack opened from. */
    val breenoGroupView: GroupCardView?
        @JvmName("breenoGroupViewValue") get() = mGroupCardView
    /**
     * ItemInfo taken from the card's tag, or null when the tag is not an ItemInfo; it gives the
     * screen for half-screen layout and is returned by getMItemInfo.
     */
    private var mInfo: ItemInfo? = null

    init {
        // Runs the inflate-finish setup directly from the constructor, because this view is
        // created with a context alone.
        onFinishInflate()
        // The stack container itself is hidden from accessibility services.
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO)
    }

    /**
     * Builds a layout helper for the given type with zero sizes, only to ask it for the background
     * rect; null or unknown types fall back to StackEditLayoutNoneImpl.
     */
    private fun setEditViewBgRect(originalCenterX: Float, stackType: StackEditView.StackType?) {
        val stackEditLayout: StackEditLayout = when (stackType) {
            StackEditView.StackType.TYPE_2X1 -> StackEditLayout2X1Impl(null, 0, 0, 0)
            StackEditView.StackType.TYPE_2X2 -> StackEditLayout2X2Impl(null, 0, 0, 0)
            StackEditView.StackType.TYPE_4X2 -> StackEditLayout4X2Impl(null, 0, 0, 0)
            StackEditView.StackType.TYPE_4X4 -> StackEditLayout4X4Impl(null, 0, 0, 0)
            else -> StackEditLayoutNoneImpl()
        }
        // Stays null outside half-screen mode; in half-screen mode it holds the workspace page
        // index of the card's screen.
        var screenId: Int? = null
        if (isInHalfScreenMode()) {
            mInfo?.let {
                screenId = launcher?.workspace?.getPageIndexForScreenId(it.screenId)
            }
        }
        // The pair holds an optional valid position and the background rect.
        val validAndBgRectF =
            stackEditLayout.getBackgroundRectF(
                originalCenterX,
                screenId
            )
        val stackValidPosition: Stack.StackValidPosition? = validAndBgRectF.first
        val bgRectF: RectF = validAndBgRectF.second
        // A null position keeps the previously stored valid position.
        if (stackValidPosition != null) {
            mStackValidPosition = stackValidPosition
        }
        val screenSize = getScreenSize()
        // Turns the rect into four margins and then moves it to the origin. Example: on a
        // 1080x2400 screen, rect (40,600,1040,1100) gives left 40, top 600, right 40 and bottom
        // 1300, and the rect becomes (0,0,1000,500).
        mBackgroundRect = bgRectF
        mBackgroundLeft = mBackgroundRect.left
        mBackgroundTop = mBackgroundRect.top
        mBackgroundRight = screenSize[0] - mBackgroundRect.right
        mBackgroundBottom = screenSize[1] - mBackgroundRect.bottom
        mBackgroundRect.offset(-mBackgroundLeft, -mBackgroundTop)
        mStackEditView?.setValidPosition(mStackValidPosition)
        mStackEditView?.setBackgroundRect(mBackgroundRect)
    }

    /**
     * Copies the scene name of the item at the edit view's current position (0 when there is no
     * edit view) onto the card; an out-of-range position leaves the name unchanged.
     */
    private fun updateTitleName() {
        val currentPosition: Int = mStackEditView?.currentPosition ?: 0
        mGroupCardView?.mCacheManager?.also { cacheManager ->
            cacheManager.itemList?.let { contentsList ->
                if (contentsList.size > currentPosition) {
                    val description =
                        contentsList[currentPosition].sceneName
                    mGroupCardView?.setCardName(description)
                }
            }
        }
    }

    override fun allUseFocusLayerScale() = true

    /**
     * Closing passes isOpen=false to getAnchorViewInfo, so the background margins computed while
     * opening are reused rather than recomputed.
     */
    override fun animateClosed() {
        val workspace: OplusWorkspace? = launcher?.workspace
        beforeAnimateClosed(workspace)

        updateTitleName() //更新title

        // The focused item view is handed to the center container so it can animate back into the
        // card.
        mStackEditView?.getCurrentItemView()?.apply {
            GroupCardStackCacheManager.addAnimationViewToCenterContainer(
                mGroupCardView, this, this@BreenoStack,
                mGroupCardView?.launcher, open = false
            )
        }

        // 获取组件背景setToValues 起始位置和结束位置
        val (toValues, workspaceScale) = getAnchorViewInfo(isOpen = false)

        // onAnimateClosed fills this listener list before the close animation is started with it.
        val listener = ArrayList<StackEditAnimationSet.Listener>()
        onAnimateClosed(workspace, workspaceScale, listener)
        mStackEditView?.playOpenOrCloseAnim(
            isOpen = false,
            isAnimatingClosed = false,
            toValues = toValues,
            layoutScale = workspaceScale,
            listener,
            mPopupViewInfo,
            { status ->
                // 状态0为动画开始
                if (status == 0) {
                    if (this is BreenoStackEditContainerView && StackUtils.ToggleBar.isToggleBarState()) {
                        setDeleteIconVisible(false)
                        // 播放删除按钮渐入动画
                        playDeleteIconAnim(isShow = true)
                    }
                }
            }
        )
    }

    /**
     * Opening is refused in toggle-bar arrange state, when the stack is already open, or when the
     * card has fewer than two items.
     */
    override fun animateOpen() {
        mLauncherDelegate?.launcher?.let {
            if (it.inToggleBarArrangeState()) {
                LogUtils.i(
                    TAG,
                    "animateOpen, inToggleBarArrangeState!"
                )
                return
            }
        }

        val itemList = mGroupCardView?.mCacheManager?.itemList
        // A missing list counts as 0, so a card with no cache manager never opens.
        val contentsSize = itemList?.size ?: 0
        if (mIsOpen || contentsSize <= 1) {
            LogUtils.i(
                TAG,
                "animateOpen, mIsOpen = true. or contentsSize:${itemList?.size} <= 1, return."
            )
            return
        }
        // Base-class preparation must run before startAnimateOpen computes anchors and plays the
        // animation.
        beforeAnimateOpen()
        startAnimateOpen()
    }

    /**
     * Logs callers when debug logging is on, then clears the destroyed flag while items remain, so
     * a stack that still holds items is not treated as destroyed.
     */
    override fun checkDestroyed() {
        if (LogUtils.isLoggableDebug()) {
            DebugLogUtils.logCallers(
                "checkDestroyed: ", ", caller = ",
                mDestroyed, Debug.getCallers(5), TAG
            )
        }
        if (itemCount > 0 && isDestroyed) {
            mDestroyed = false
        }
    }

    override fun closeComplete(wasAnimated: Boolean) {
        // Resets the item scale applied during animation before anything reads it.
        groupViewItemScale = 1.0f //scale修正
        StackCacheManager.clearAnimationView()
        mSourceStartBatchDrag = false

        val currentIcon: StackEditContainerView? = mStackEditView?.getCurrentItemView()
        val itemView: View? = currentIcon?.itemView
        // Only a card that is both an ICardView and an EngineCardView with a seed-card engine gets
        // refreshViewScreenshot(null).
        if (itemView is ICardView && itemView is EngineCardView) {
            val seedCardEngine = itemView.engine
            if (seedCardEngine != null && seedCardEngine.isSeedCardEngine) {
                itemView.refreshViewScreenshot(null)
            }
        }

        updateTitleName() //更新title
        // stack选中的scale 修正
        mStackEditView?.getAllContainerViews()?.forEach {
            it.itemView?.scaleX = 1.0f
            it.itemView?.scaleY = 1.0f
        }

        // 关闭stack edit view后，恢复显示workspace
        StackExternalAnimationHelper.showWorkspace(true, launcher)
        // Restores the card's alpha to 1, undoing the hiding done while the stack was open.
        setupStackGroupView(false)
        (launcher as? Launcher)?.apply {
            // In page preview, the preview items are refreshed so they show the card again.
            if (stateManager.state == LauncherState.PAGE_PREVIEW) {
                pagePreviewManager.pagePreviewLayout.updatePagePreviewItems()
            }
        }

        (parent as? BaseDragLayer<*>)?.let { baseDragLayer ->
            clearFocus()
            if (mBlurEffectView != null) {
                baseDragLayer.removeView(mBlurEffectView)
            }
            baseDragLayer.removeView(this)
        }
        // Stops receiving drops once the view is removed.
        mDragController?.removeDropTarget(this)
        clearFocus()
        // Hardware layers and carousel animation are turned off, then the card is shown again with
        // its name and takes focus.
        if (this.mGroupCardView != null) {
            enableHardwareLayerForCaches(false)
            setCarouselLayoutManagerIsAnimating(false)

            mGroupCardView?.onCloseStackEditView()
            mGroupCardView?.visibility = VISIBLE
            mGroupCardView?.stackName?.setTextVisibility(true)
            mGroupCardView?.requestFocus()
        }

        //关闭stack edit view时解绑
        if (!mDragInProgress) {
            mStackEditView?.unbindItems()
        }

        clearDragInfo()
        (launcher as? Launcher)?.batchDragViewManager?.let {
            // After closing in page preview with nothing batch-selected and no active drag, the
            // launcher moves to the toggle bar state.
            if (it.getSelectedViewCount() <= 0 && launcher?.isInState(LauncherState.PAGE_PREVIEW) == true) {
                val dragController = launcher?.dragController
                if (dragController?.isDragging != true) {
                    launcher?.stateManager?.goToState(LauncherState.TOGGLE_BAR)
                }
            }
        }

        //如果当前为普通态，且Stack未打开
        if (launcher?.stateManager?.state == LauncherState.NORMAL && getOpen(mActivityContext) == null) {
            //关闭滑动返回的判断
            GuidePageManager.setSlideSlipSettings(context, false)
        }
        // Clears any scale left on the edit view by the close animation.
        if (mStackEditView?.scaleX != 1.0f) {
            mStackEditView?.scaleX = 1.0f
            mStackEditView?.scaleY = 1.0f
        }
        (groupView as? StackGroupView)?.indicatorHelper?.onCloseComplete()
        removeIdleFlag(1)
        addIdleFlag(8)
        // The popup info is destroyed once and nulled, so a later close cannot reuse it.
        if (mPopupViewInfo != null) {
            mPopupViewInfo?.onDestroy()
            mPopupViewInfo = null
        }
        launcher?.workspace?.updateFolderOrStackOpenInDragging()
        launcher?.workspace?.onCurrentStackClosed()

        // Undoes the registration made in onSetCurOpenStackGroupView.
        setCurOpenStackGroupView(null)
        setStackGroupFullPeriod(null)
    }

    override fun createStackEditView(context: Context): StackEditView {
        return BreenoStackEditView(context)
    }

    /**
     * Returns the x/y translation between the edit view and the card's recycler rect, plus the
     * scale to animate with.
     */
    override fun getAnchorViewInfo(isOpen: Boolean): Pair<FloatArray, Float> {
        val toValues = FloatArray(2) { 0F }

        val clickShortcutFromToggleBar =
            isOpen && isMatchForOpenType(Stack.OpenStackType.CLICK_SHORTCUT_ITEM)
                    && StackUtils.ToggleBar.isToggleBarState()
        // A shortcut click from the toggle bar uses a fixed range of 1; otherwise the
        // folder-animation range is used, with index 0 taken when opening and index 1 when
        // closing.
        val workspaceScaleRange =
            if (clickShortcutFromToggleBar) {
                floatArrayOf(1f, 1f)
            } else {
                AnimationConstant.workspaceScaleRangeForFolderAnim(launcher, !isOpen)
            }
        val currentWorkspaceScale = if (isOpen) workspaceScaleRange[0] else workspaceScaleRange[1]

        val resultRectAndScale = mGroupCardView?.getRecyclerViewRectAndScale(
            isOpen = isOpen, targetScale = currentWorkspaceScale
        )
        resultRectAndScale?.first?.let { endRect ->
            val halfWidth = getScreenSize()[0]
            val halfHeight = getScreenSize()[1]
            // Falls back to 0 when there is no card.
            val originalCenterX = mGroupCardView?.let { endRect.centerX() } ?: 0F

            // Set the original center of the stack group, which is associated with stack edit view.
            if (isOpen) {
                // Opening forces the 4x2 type and recomputes the background margins before
                // toValues[0] reads them.
                mStackEditView?.setStackType(StackEditView.StackType.TYPE_4X2)
                setEditViewBgRect(originalCenterX, StackEditView.StackType.TYPE_4X2)
            }

            // Example: halfWidth 1080, mBackgroundLeft 40, mBackgroundRight 40 and a card centre
            // of 300 give 300 - 1080/2 = -240.
            toValues[0] =
                originalCenterX - (halfWidth + mBackgroundLeft - mBackgroundRight) / 2f

            // Example: halfHeight 2400 and contentHeight 500 give 950; with endRect.top 800,
            // toValues[1] = -(950 - 800) = -150.
            val topBottomOffset =
                (halfHeight - (mGroupCardView?.contentHeight ?: 0)) / 2
            toValues[1] = -(topBottomOffset - endRect.top)
        }
        // On a normal-state open or a toggle-bar shortcut, the scale is the card scale times the
        // recycler scale times mItemFinalScale, for example 0.9 * 1 * 1.1 = 0.99; otherwise it is
        // the card's computed scale, or 1.
        val launcherScale: Float = if ((isOpen && launcher?.isInState(LauncherState.NORMAL) == true) ||
            clickShortcutFromToggleBar
        ) {
            //Breeno组件打开或关闭动画放大时,都需要与组织编辑态缩小之后的实际比例保持一致
            val groupViewScaleX = mGroupCardView?.scaleX ?: 1.0f
            val gcpRecyclerViewScaleX =
                mGroupCardView?.getGCPRecyclerView()?.scaleX ?: 1.0f
            (groupViewScaleX * gcpRecyclerViewScaleX) * mItemFinalScale
        } else resultRectAndScale?.second ?: 1.0f

        return toValues to launcherScale
    }

    override fun getBgView(): View? {
        return mGroupCardView?.bgView
    }

    /**
     * Returns the same value as the breenoGroupView property.
     */
    fun getBreenoGroupView(): GroupCardView? {
        return mGroupCardView
    }

    fun getBreenoStackEditView(): BreenoStackEditView? {
        return mStackEditView as? BreenoStackEditView
    }

    override fun getIndicatorView(): View? {
        return mGroupCardView?.indicatorView
    }

    /**
     * Items take the recycler's measured size, or MATCH_PARENT in each dimension when there is no
     * card or recycler.
     */
    override fun getItemLayoutParams(): ViewGroup.LayoutParams {
        return LinearLayout.LayoutParams(
            mGroupCardView?.getGCPRecyclerView()?.measuredWidth
                ?: ViewGroup.LayoutParams.MATCH_PARENT,
            mGroupCardView?.getGCPRecyclerView()?.measuredHeight
                ?: ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun getMItemInfo(): ItemInfo? {
        return mInfo
    }

    /**
     * Null when the card has no animator params or the key does not map to a Float.
     */
    override fun getOuterRadius(): Float? {
        val animateParams = mGroupCardView?.groupCard?.getAnimatorParams()
        return animateParams?.get("gcp_smooth_round_rect_radius") as? Float
    }

    override fun getRecyclerView(): View? {
        return mGroupCardView?.getGCPRecyclerView()
    }

    override fun getStackName(): BubbleTextView? {
        return mGroupCardView?.stackName
    }

    /**
     * Read from the same animator params map as getOuterRadius, with the same null cases.
     */
    override fun getWeight(): Float? {
        val animateParams = mGroupCardView?.groupCard?.getAnimatorParams()
        return animateParams?.get("gcp_smooth_round_rect_weight") as? Float
    }

    /**
     * Animation is allowed only when the current state does not use the overview UI; an unknown
     * state counts as not on home, so the close is not animated.
     */
    override fun handleClose(animate: Boolean) {
        val viewAlreadyOnHome: Boolean =
            launcher?.stateManager?.state?.let { !it.overviewUi } ?: false
        val shouldAnimate = animate && viewAlreadyOnHome

        // beforeHandleClose can veto the close, in which case nothing else runs.
        if (!beforeHandleClose(shouldAnimate)) {
            return
        }

        onHandleClose(shouldAnimate)

        // Tells accessibility services that the window content changed after the close begins.
        mActivityContext?.getDragLayer<com.android.launcher3.views.BaseDragLayer<*>>()?.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
    }

    override fun isAnimatingClosed() = mIsAnimatingClosed

    override fun isWidgetOrBreeno(): Boolean {
        return true
    }

    /**
     * Forwards the item list to the card's onStackOpenAnimEnd method, using an empty list when
     * there is none.
     */
    override fun onOpenAnimEnd(currentItemView: View?) {
        val widgetList: List<ItemViewModel>? = mGroupCardView?.mCacheManager?.itemList
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onStackOpenAnimEnd: " + widgetList)
        }
        mGroupCardView?.groupCard?.invokeMethod(
            "onStackOpenAnimEnd",
            mapOf<String, Any>(Pair("itemList", widgetList ?: emptyList<Any>()))
        )
    }

    /**
     * Marks the card as the open stack group; closeComplete clears both values.
     */
    override fun onSetCurOpenStackGroupView() {
        setCurOpenStackGroupView(mGroupCardView)
        setStackGroupFullPeriod(mGroupCardView)
    }

    /**
     * Only a BreenoStackEditView is updated. Once it has applied newList, onShow runs and the item
     * views are moved from oldList to newList.
     */
    fun onStackUpdate(
        oldList: List<ItemViewModel>, newList: List<ItemViewModel>,
        onShow: () -> Unit
    ) {
        (mStackEditView as? BreenoStackEditView)?.onStackUpdate(newList = newList) {
            onShow()
            GroupCardStackCacheManager.updateViewsInStackEditView(
                mStackEditView,
                oldList, newList, itemLayoutParams
            )
        }
    }

    /**
     * A null title leaves the card unchanged.
     */
    override fun onTitleChanged(item: ItemInfo, needAnim: Boolean) {
        item.title?.let {
            mGroupCardView?.onTitleChanged(it.toString())
        }
    }

    /**
     * Cached views are moved into the edit view before the "+more" button is set up and the card
     * is told the edit view opened.
     */
    override fun onTransferViewsToStackEditView() {
        GroupCardStackCacheManager.transferViewsToStackEditView(
            mGroupCardView, mStackEditView, launcher as? Launcher,
            itemLayoutParams
        )

        //初始化gcs的“+更多”
        (mStackEditView as? BreenoStackEditView)?.initializeRecommendMoreBtn()

        mGroupCardView?.onOpenStackEditView()
    }

    /**
     * Registers this stack as a drag listener before trying to open.
     */
    override fun openStackEditView(openStackType: Stack.OpenStackType?, isToggleState: Boolean) {
        mDragController?.addDragListener(this)
        this.openStackType = openStackType
        animateOpen()
    }

    override fun resetPullDown() {
        mGroupCardView?.resetPullDown()
    }

    /**
     * Stores the card and derives mInfo from its tag; call this before opening.
     */
    fun setGroupView(groupCardView: GroupCardView) {
        mGroupCardView = groupCardView
        mInfo = mGroupCardView?.tag as? ItemInfo
    }

    /**
     * Hides the card while open (alpha 0) so that only the edit view shows in its place; closing
     * sets it back to 1.
     */
    override fun setupStackGroupView(open: Boolean) {
        ValueLogUtils.logWithValue("setupStackGroupView, open: ", TAG, open)
        if (open) {
            mGroupCardView?.let {
                it.alpha = 0.0f
            }
        } else {
            mGroupCardView?.let {
                it.alpha = 1.0f
            }
        }
    }

    /**
     * 组件打开
     * 设置第一次 点击时的坐标，并开始动画
     */
    fun startAnimateOpen() {

        // 获取组件背景setToValues结束位置
        val (toValues, workspaceScale) = getAnchorViewInfo(isOpen = true)

        // Anchor values are computed first, since getAnchorViewInfo also sets the 4x2 background
        // used by the animation.
        val animationSet = StackEditAnimationSet()
        val currentItemView = mGroupCardView?.getCurrentCardViewFromCaches()

        // When the stack is not mid-close, the edit view syncs to the launcher state and jumps to
        // the card's focus index (0 with no card); reopening during a close keeps its position.
        if (!mIsAnimatingClosed) {
            mStackEditView?.onLauncherStateChanged(launcher?.stateManager?.state, false)
            mStackEditView?.setCurrentPosition(mGroupCardView?.focusIndex ?: 0)
        }

        val listener = ArrayList<StackEditAnimationSet.Listener>()
        onAnimateOpen(currentItemView, animationSet, listener)
        // The trailing block refreshes the delete icon for the STACK_OPEN reason, only for a
        // BreenoStackEditView.
        mStackEditView?.playOpenOrCloseAnim(
            isOpen = true,
            isAnimatingClosed = mIsAnimatingClosed,
            toValues = toValues,
            layoutScale = workspaceScale,
            listener,
            mPopupViewInfo, { status ->
                // 动画开始时（状态0），检查删除按钮并处理动画
                if (status == 0) {
                    if (this is BreenoStackEditContainerView && StackUtils.ToggleBar.isToggleBarState()) {
                        setDeleteIconVisible(true)
                        // 播放删除按钮渐出动画
                        playDeleteIconAnim(isShow = false)
                    }
                }
            }
        ) {
            if (mStackEditView is BreenoStackEditView) {
                updateDeleteIconIfNeed(
                    launcher?.stateManager?.state,
                    Stack.ShowOrHideDeleteReason.STACK_OPEN
                )
            }
        }
        // Post-open step taking the same item view and animation set as onAnimateOpen.
        afterAnimteOpen(currentItemView, animationSet)

        //拖拽中时重新触发touch move
        mDragController?.let { dragController ->
            if (dragController.isDragging) {
                dragController.forceTouchMove()
            }
        }

    }

    /**
     * 更新Delete图标的状态
     * @param state [LauncherState] 当前状态
     */
    override fun updateDeleteIconIfNeed(
        state: LauncherState?,
        updateReason: Stack.ShowOrHideDeleteReason
    ) {
        //如果stack是打开的，才播放maskview动画
        if (isOpen()) {
            //实时更新maskview动画
            mStackMaskHelper.playAnim()

            //更新刷新StackEditView
            mStackEditView?.onLauncherStateChanged(state, true)
        }
    }

    companion object {
        /**
         * Log tag used by every log call in this class.
         */
        const val TAG = "STACK-BreenoStack"
    }

}
