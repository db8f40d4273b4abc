package com.android.launcher3.card.groupcard

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Handler
import android.os.SystemClock
import android.view.Choreographer
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.android.common.util.AppFeatureUtils
import com.android.launcher.Launcher
import com.android.launcher.pkg.NormalStateRunnable
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.ToggleBarStateRunnable
import com.android.launcher3.card.CardConstant
import com.android.launcher3.card.CardCreator
import com.android.launcher3.card.CardModelWrapper
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.cache.FoldDeviceCardRecorder
import com.android.launcher3.card.utils.CardNameHelper
import com.android.launcher3.card.utils.DragListenerHelper
import com.android.launcher3.stack.utils.GroupCardStackCacheManager
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.BreenoEventHelper
import com.android.launcher3.stack.view.BreenoStack
import com.android.launcher3.stack.view.IStackGroup
import com.android.launcher3.stack.view.IVerticallyScrollableView
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper
import com.android.launcher3.statemanager.StateManager
import com.android.quickstep.util.animation.SpringAnimConstants
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import garsatia.app.IGarsatiaService
import garsatia.app.groupcard.CardIdentity
import garsatia.app.groupcard.GroupCardDisplayState
import garsatia.app.groupcard.GroupChildCardState
import garsatia.app.groupcard.IGroupCardCallback
import garsatia.app.groupcard.plugininterface.IGroupCard
import garsatia.app.groupcard.stack.ItemViewModel

open class GroupCardView : LauncherCardView, IGroupCardCallback, IVerticallyScrollableView,
        StateManager.StateListener<LauncherState?>, DefaultLifecycleObserver,
        IStackGroup {

    private var mIsSupportSceneAbility = false
    private val mDragListener: DragListenerHelper = DragListenerHelper(this)
    private var mCardNameHelper: CardNameHelper = CardNameHelper(this)
    private var cardModelWrapper: CardModelWrapper = CardModelWrapper()
    private var mIsSupportStackOpen: Boolean? = null
    private var mIsCurrentInAnim = false
    private var mLastCardAnimTime: Long = 0
    private val mCacheManager: GroupCardStackCacheManager = GroupCardStackCacheManager()
    private val mSizeChangeFrameCallback: Choreographer.FrameCallback
    private var mBreenoEventHelper: BreenoEventHelper? = null
    private var mFocusIndex = 0
    private var mRecyclerView: View? = null
    private var mIsStackEditViewOpen = false
    private var mStack: BreenoStack? = null
    private var mGroupCardDisplayState: GroupCardDisplayState? = null
    private var mUpdateDatabaseRunnable: Runnable? = null
    private var unsubscribedMark = false

    override fun isSupportStackOpen(): Boolean {
        // The result is cached once the group card answers. It is reset to null while the card is
        // missing, so the feature is queried again when a card appears. Any exception pins it to
        // false until the card goes missing and the cache resets.
        runCatching {
            val card: IGroupCard? = getGroupCard()
            if (card != null) {
                if (mIsSupportStackOpen == null) {
                    mIsSupportStackOpen = card.isSupportFeature("stackOpen")
                }
            } else {
                mIsSupportStackOpen = null
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "isSupportStackOpen getGroupCard is null")
                }
            }
        }.onFailure {
            mIsSupportStackOpen = false
            LogUtils.e(TAG, "isSupportStackOpen error:" + it.message)
        }
        // A null value means the card is unknown, and that is reported as unsupported.
        return mIsSupportStackOpen ?: false
    }

    override fun isTouchScrollView(v: View?, x: Float, y: Float, rect: Rect): Boolean {
        // Touches count as a scroll on the inner view only when the card is in scene-ability mode,
        // which is set through onGroupCardModeChanged.
        return isSupportSceneAbility() && super.isTouchScrollView(v, x, y, rect)
    }

    override fun logCardInfo(): String {
        if (cardModelWrapper.cardModel == null) {
            return "card model is null."
        }
        return CardConstant.logCardTag(
            cardModelWrapper.cardModel?.type,
            cardModelWrapper.cardModel?.cardId,
            cardModelWrapper.cardModel?.hostId
        )
    }

    override fun markKeepResumedStateOnDetach(keepResume: Boolean) {
        LogUtils.d(TAG, "markKeepResumedStateOnDetach")
    }

    override fun markUnsubscribedOnDetach() {
        unsubscribedMark = true
    }

    override fun needSameScreenData(): Boolean {
        return cardModelWrapper.needSameScreenData()
    }

    fun notifyCardState(finalState: String) {
        try {
            if (finalState == "JoinLayout") {
                indicatorView?.setVisibility(INVISIBLE)
            } else if (finalState == "ExitLayout") {
                indicatorView?.setVisibility(VISIBLE)
            }
            // Long-click state changes are forwarded only for a card on the visible page. Other
            // pages return before the plugin is notified.
            if (finalState == "JoinLongClick" || finalState == "LongClickExit") {
                if (!isShownOnCurrentPage) {
                    LogUtils.i(
                        TAG,
                        "notifyCardState,card is not shown on current page finalState: $finalState"
                    )
                    return
                }
            }
            // The toggle bar's top state name goes to the plugin together with the new state. It
            // may be null when the launcher or toggle bar manager is absent.
            getGroupCard()?.let {
                it.invokeMethod(
                        "notifyCardViewState", mapOf(
                        "stateCardViewUpdate" to finalState,
                        "topState" to launcher?.toggleBarManager?.topState?.stateName
                )
                )
            }
            LogUtils.i(TAG, "notifyCardState,finalState :$finalState")
        } catch (e: Exception) {
            LogUtils.w(TAG, "Failed call notifyCardState")
        }
    }

    fun notifyCardStateIfNeed() {
        if (isInToggleBarEffectState()) {
            hideIndicator()
        }
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        hasDetached = false
        setAttachedInstance(this)
        LogUtils.i(TAG, "onAttachedToWindow:this:$this")
        launcher?.let {
            LogUtils.d(TAG, "onAttachedToWindow: addObserver, this:$this")
            it.lifecycle.addObserver(this)
            it.stateManager.addStateListener(this)
            // These state runnables are posted 100 ms after attach, so they run once the view
            // hierarchy has settled rather than inside the attach pass.
            if (it.isInState(LauncherState.TOGGLE_BAR)) {
                postDelayed(ToggleBarStateRunnable(1, it, this), 100L)
            }
            if (it.isInState(LauncherState.NORMAL)) {
                postDelayed(NormalStateRunnable(1, it, this), 100L)
            }
        }
        // When a cached group card data record exists, the existing plugin view is handed over
        // again with a delay argument of 1000.
        if (FoldDeviceCardRecorder.getCachedGroupCardDataInfo() != null) {
            val card: IGarsatiaService? = getGroupCard()
            val view: View? = card?.view
            if (view != null) {
                handleGetViewCallback(view, 1000)
            }
        }
        val card: IGroupCard? = getGroupCard()
        val title: String? = card?.getTitle()
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setCardName: $title")
        }
        setCardNameAndUpdateDb(title)
        launcher?.let {
            if (it.inToggleBarArrangeState()) {
                this.hideIndicator(false)
            }
        }
    }

    override fun onChildStateChanged(cardIdentity: CardIdentity, state: GroupChildCardState) {
        LogUtils.d(TAG, "onChildStateChanged")
    }

    override fun onCloseStack() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onCloseStack")
        }
        mStack?.close(true)
    }

    override fun onCloseStackEditView() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "onCloseStackEditView size::" + mCacheManager.getItemList()
                    .size + " mIsStackEditViewOpen:" + mIsStackEditViewOpen
            )
        }
        // This guard makes the method idempotent, so a second close does nothing.
        if (!mIsStackEditViewOpen) {
            return
        }
        mIsStackEditViewOpen = false
        for (item: ItemViewModel in mCacheManager.getItemList()) {
            // Item alphas are restored before the views are handed back to the carousel. Position
            // 0 is used when there is no stack or edit view.
            item.view.alpha = 1f
        }
        val card: IGroupCard? = getGroupCard()
        if (card != null) {
            card.initCarouselViews(
                mCacheManager.getItemList(),
                mStack?.editView?.currentPosition ?: 0,
                true, true
            )
        }
        // The cached items and recycler reference belong to one open session only and are dropped
        // once the carousel has been rebuilt.
        mCacheManager.clearItemList()
        mRecyclerView = null
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (AppFeatureUtils.isTablet()) {
            val view: OplusBubbleTextView? = getStackName() as? OplusBubbleTextView
            if (view != null) {
                val currentLauncher: Launcher? = launcher
                if (currentLauncher != null) {
                    mCardNameHelper.initCardName(view, currentLauncher)
                }
            }
        }
    }

    override fun onDestroy(source: LifecycleOwner) {
        super.onDestroy(source)
        LogUtils.i(TAG, "onDestroy this:$this")
        // Any pending database update is cancelled on the utils executor's handler, so it cannot
        // run against a destroyed card.
        mUpdateDatabaseRunnable?.let {
            (OplusExecutors.UTILS_EXECUTOR.handler as Handler).removeCallbacks(it)
        }
        mUpdateDatabaseRunnable = null
        clearCardCachedElement()
        // The card model is torn down in this order: pause, destroy, unsubscribe, and only then
        // release. The release result is recorded in hasReleased.
        cardModelWrapper.pause()
        cardModelWrapper.destroy()
        cardModelWrapper.unSubscribed()
        this.hasReleased = cardModelWrapper.release(false)
        hasDetached = true
        if (mDragListener.getContent() != null) {
            mDragListener.setContent(null)
            // Load code 4 is set only when drag content was present.
            mDragListener.setLoadCode(4)
        }
        val currentLauncher: Launcher? = launcher
        if (currentLauncher != null) {
            LogUtils.d(TAG, "onDestroy removeObserver, this:$this")
            currentLauncher.lifecycle.removeObserver(this)
            currentLauncher.stateManager.removeStateListener(this)
        }
        CardCreator.getCallBack()?.setInnerCallback(null)
        LogUtils.d(TAG, "onDestroy end")
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Resets the shared last-create time on every detach so that the next group card creation
        // is not judged against a stale timestamp.
        CardCreator.lastCreateGroupCardTime = 0L
        hasDetached = true
        mIsCurrentInAnim = false
        mLastCardAnimTime = 0L
        Choreographer.getInstance().removeFrameCallback(mSizeChangeFrameCallback)
        val activity: Activity? = launcher
        // Element caching is skipped once the activity is destroyed, because a teardown should not
        // persist card state.
        if (activity != null && !activity.isDestroyed) {
            cacheCardElement()
        }
        // The card is released only when it was marked unsubscribed and is not being dragged to
        // the assistant. In every other case it just drops the attached-instance reference, so it
        // can be reattached later without its model being recreated.
        if (!unsubscribedMark || getItemInfo().mDragToAssistant) {
            setAttachedInstance(null)
            LogUtils.d(
                TAG, "onDetachedFromWindow -- ignore to release because of " +
                        "unsubscribedMark: " + unsubscribedMark + ", itemInfo.mDragToAssistant: " +
                        getItemInfo().mDragToAssistant + " this:" + this
            )
        } else {
            LogUtils.d(
                TAG, "onDetachedFromWindow -- unsubscribedMark:" + unsubscribedMark
                        + " this:" + this + " "
            )
            destroyAndRelease()
        }
        LogUtils.d(
            TAG,
            "onDetachedFromWindow mLauncher?.isDestroyed:" + launcher?.isDestroyed
        )
        val currentActivity: Activity? = launcher
        // Observers are removed here only while the activity is alive. After destruction,
        // onDestroy has already unregistered them.
        if (currentActivity != null && !currentActivity.isDestroyed) {
            LogUtils.d(TAG, "onDetachedFromWindow")
            launcher?.let {
                LogUtils.d(TAG, "onDetachedFromWindow removeObserver, this:$this")
                it.lifecycle.removeObserver(this)
                it.stateManager.removeStateListener(this)
            }
        }
    }

    /**
     * Stores the latest display state from the group card. Only the last value is kept.
     */
    override fun onDisplayStateChanged(state: GroupCardDisplayState) {
        LogUtils.i(TAG, "onDisplayStateChanged:state:$state")
        mGroupCardDisplayState = state
    }

    override fun onExpandStack(
            itemList: List<ItemViewModel>, focusIndex: Int, openStackType: String,
            direction: Int, initialVelocity: Float
    ) {
        // The expand request is ignored when the stack-open feature is unsupported or a toggle-bar
        // effect is active.
        if (!isSupportStackOpen()) {
            val isSupportStackOpen = isSupportStackOpen()
            LogUtils.d(TAG, "onExpandStack: isSupportStackOpen:$isSupportStackOpen")
            return
        }
        if (isInToggleBarEffectState()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "current isInToggleBarEffectState is true")
            }
            return
        }
        if (LogUtils.isLoggableDebug()) {
            val stack: BreenoStack? = mStack
            val breenoEventHelper: BreenoEventHelper? = mBreenoEventHelper
            LogUtils.d(
                TAG, "onExpandStack, focusIndex: $focusIndex, openStackType: $openStackType," +
                        " direction: $direction, initialVelocity: $initialVelocity, itemList:" +
                        " $itemList mStack: $stack mBreenoEventHelper:$breenoEventHelper"
            )
        }
        mRecyclerView = getGCPRecyclerView()
        // The expand is aborted if the card's recycler view is not laid out yet. In that case the
        // cached items stay untouched.
        if (mRecyclerView == null) {
            LogUtils.d(TAG, "The layout is not loading complete return")
            return
        }
        mCacheManager.clearItemList()
        mCacheManager.addAllItem(itemList)
        for (item in mCacheManager.getItemList()) {
            item.getView().setAlpha(1f)
        }
        val stackLocal: BreenoStack? = mStack
        stackLocal?.setGroupView(this)
        mFocusIndex = focusIndex
        // Unknown type strings fall back to PULL_DOWN. Matching is done by each enum's description
        // string.
        var openType: Stack.OpenStackType = Stack.OpenStackType.PULL_DOWN
        if (openStackType == Stack.OpenStackType.PULL_DOWN.description) {
            openType = Stack.OpenStackType.PULL_DOWN
        } else if (openStackType == Stack.OpenStackType.CLICK_STACK_NAME_TOGGLE_BAR.description) {
            openType = Stack.OpenStackType.CLICK_STACK_NAME_TOGGLE_BAR
        } else if (openStackType == Stack.OpenStackType.CLICK_STACK_NAME_NORMAL.description) {
            openType = Stack.OpenStackType.CLICK_STACK_NAME_NORMAL
        } else if (openStackType == Stack.OpenStackType.CLICK_ICON_TOGGLE_BAR.description) {
            openType = Stack.OpenStackType.CLICK_ICON_TOGGLE_BAR
        } else if (openStackType == Stack.OpenStackType.CLICK_STACK_NAME_TOGGLE_BAR.description) {
            openType = Stack.OpenStackType.CLICK_STACK_NAME_TOGGLE_BAR
        }
        if (openType == Stack.OpenStackType.PULL_DOWN) {
            // For a pull-down, the gesture's velocity seeds the open animation. The edit-view-open
            // flag is set only in the helper's completion callback.
            StackEditAnimationHelper.setStartVelocityForOpenAnim(initialVelocity)
            mBreenoEventHelper?.openStackEditViewByPullingDown(direction) {
                mIsStackEditViewOpen = true
            }
            // Vibration only happens when the open was flung, meaning the velocity is nonzero.
            if (initialVelocity != 0f) {
                vibrate()
            }
        } else {
            mStack?.openStackEditView(openType, StackUtils.ToggleBar.isToggleBarState())
        }

    }

    override fun onGroupCardModeChanged(isSupportSceneAbility: Boolean) {
        LogUtils.d(TAG, "onGroupCardModeChanged: $isSupportSceneAbility")
        mIsSupportSceneAbility = isSupportSceneAbility
    }

    override fun onGroupCardViewInAnimation(isInAnimation: Boolean) {
        LogUtils.d(TAG, "onGroupCardViewInAnimation: $isInAnimation")
        // Only real transitions are handled, so repeated callbacks with the same value do not
        // restart the timestamp.
        if (mIsCurrentInAnim != isInAnimation) {
            mIsCurrentInAnim = isInAnimation
            if (isInAnimation) {
                val groupChildCardView: View? = launcher
                        ?.getStartCardActivityHelper()
                        ?.getLastStartCard()
                        ?.cardView
                val groupChildCardInfo: LauncherCardInfo? =
                        groupChildCardView?.getTag() as? LauncherCardInfo
                // If the last launched child card is still animating closed when the group starts
                // scrolling, that app transition is ended so the two animations do not overlap.
                if (groupChildCardInfo != null && groupChildCardInfo.isInClosingAnim) {
                    LogUtils.d(TAG, "End group child card closing animation")
                    val baseLauncher: BaseQuickstepLauncher? = launcher
                    baseLauncher?.getAppTransitionManager()?.endAppTransition(
                            SpringAnimConstants.ReasonEndTransition.SCROLL_TO_SWITCH_GROUP_CHILD_CARD,
                            false,
                            null
                    )
                }
            }
            // The value is an uptime timestamp of the animation start, or 0 when no animation is
            // running.
            mLastCardAnimTime = if (isInAnimation) SystemClock.uptimeMillis() else 0
        }
    }

    companion object {
        private const val TAG: String = "GroupCardView"
    }
}
