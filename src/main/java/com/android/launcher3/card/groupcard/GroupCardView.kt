/*
 * Hosts a group card on the launcher workspace. Its content view comes from the IGroupCard inside
 * a CardModelWrapper, and the view also implements the card's IGroupCardCallback, so the card
 * reports loading, titles, size, long presses, stack changes and child launches back here.
 * Measuring takes padding from the parent CellLayout and pushes margin, gap, indicator sizes and
 * brightness to the card, and each layout change posts one frame callback that reports a new
 * content size. Touches reach the card first; when the card supports opening a stack, they then go
 * to a touch helper that turns pull-downs and clicks into stack opening or closing, and the
 * stack's items live in mCacheManager from onExpandStack to onCloseStackEditView. Lifecycle and
 * launcher-state listeners, registered on attach and removed on detach or destroy, drive pausing
 * and resuming the card model, the background and mask animations and the page indicator.
 */
package com.android.launcher3.card.groupcard

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Rect
import android.os.Trace
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.android.common.LauncherApplication
import com.android.launcher.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.card.CardModelWrapper
import com.android.launcher3.card.DefaultCardView
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.utils.CardNameHelper
import com.android.launcher3.card.utils.DragListenerHelper
import com.android.launcher3.dragndrop.DragLayer
import com.android.launcher3.dragndrop.DragView
import com.android.launcher3.popup.SystemShortcut
import com.android.launcher3.stack.utils.GroupCardStackCacheManager
import com.android.launcher3.stack.view.BreenoEventHelper
import com.android.launcher3.stack.view.BreenoStack
import com.android.launcher3.stack.view.IStackGroup
import com.android.launcher3.stack.view.IVerticallyScrollableView
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper
import com.android.launcher3.stack.view.edit.StackEditAnimationWrapper
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.views.ListenerView
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.manager.domain.CardManager
import com.oplus.quickstep.utils.ChoreographerUtil
import com.oplus.quickstep.utils.TracePrintUtil
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashSet
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import garsatia.app.bean.Entrance
import garsatia.app.groupcard.GroupCardDisplayState
import garsatia.app.groupcard.IGroupCardCallback
import com.oplus.card.garsatia.application.toCardViewInfo
import com.android.launcher3.card.groupcard.playSmartCardAnimator as playSmartCardAnimatorSuspend
import garsatia.app.groupcard.popup.PopupLocation
import garsatia.app.groupcard.utils.GroupCardTools
import android.animation.Animator
import android.animation.ValueAnimator
import android.view.MotionEvent
import com.android.common.config.ErrorLogger2
import com.android.common.debug.DebugLogHelper
import com.android.common.util.ThemeUtils
import com.android.launcher.togglebar.state.ToggleBarLayoutState
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.StackGroupView
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusLooperExecutor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import util.FloatHashCombiner
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.os.Handler
import com.android.launcher3.Utilities
import com.android.launcher3.card.CardCreator
import com.android.launcher3.card.cache.FoldDeviceCardRecorder
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.utils.StackIndicatorHelper
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.graphics.OplusPath
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import garsatia.app.groupcard.plugininterface.AnimAction
import android.os.Debug
import android.os.SystemClock
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher3.BubbleTextView
import com.android.launcher3.CellLayout
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.card.EngineMannerFactory
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.views.BaseDragLayer
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.card.manager.domain.model.CardModel
import garsatia.app.Card
import garsatia.app.groupcard.plugininterface.IGroupCard
import android.app.Activity
import android.content.res.Configuration
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.android.common.util.AppFeatureUtils
import com.android.launcher.pkg.NormalStateRunnable
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.ToggleBarStateRunnable
import com.android.launcher3.card.CardConstant
import com.android.quickstep.util.animation.SpringAnimConstants
import garsatia.app.IGarsatiaService
import garsatia.app.groupcard.CardIdentity
import garsatia.app.groupcard.GroupChildCardState
import garsatia.app.groupcard.stack.ItemViewModel
import android.annotation.SuppressLint
import android.content.Intent
import android.util.AttributeSet
import android.view.KeyEvent
import com.android.common.config.ScreenInfo
import com.android.common.util.CallerLogger
import com.android.common.util.IconUtils
import com.android.launcher3.card.LauncherCardUtil
import com.oplus.basecommon.util.TraceHelper
import com.oplus.card.helper.InstantCardMessageHelper
import garsatia.app.groupcard.popup.Popup
import android.view.LayoutInflater
import com.android.common.util.FontManager
import com.android.launcher.togglebar.animation.ArrangeLayoutSpringAnimationHelper
import com.android.launcher3.card.CardPermissionManager
import com.android.launcher3.card.reorder.CardReorderInject
import com.android.launcher3.dragndrop.GroupChildCardDragInfo
import com.android.launcher3.folder.big.SizeSpacingConfig
import com.android.launcher3.stack.utils.StackViewHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import garsatia.app.groupcard.GroupChildCardDataInfo
import android.graphics.Bitmap
import androidx.lifecycle.LifecycleCoroutineScope
import com.android.common.config.DebugLog2
import com.android.common.config.ErrorLog
import com.android.common.util.ScreenUtils
import com.android.exceptionmonitor.util.DelayedIndicatorTask
import com.android.launcher3.ResetDrawPicFlagTask
import com.android.launcher3.card.seed.SeedCardClient
import com.oplus.basecommon.util.BitmapUtils
import kotlin.jvm.JvmStatic

/**
 * Besides the card callbacks, it is a launcher state listener and a lifecycle observer, but only
 * between onAttachedToWindow and the removal calls in onDetachedFromWindow or onDestroy.
 */
open class GroupCardView : LauncherCardView, IGroupCardCallback,
    IVerticallyScrollableView, StateManager.StateListener<LauncherState>, DefaultLifecycleObserver,
    IStackGroup {
    constructor(context: Context) : super(context)

    /**
     * Owns the title text view shown with the card; measuring, text size, alpha, visibility and
     * the title switch animation all go through this helper.
     */
    private var mCardNameHelper: CardNameHelper = CardNameHelper(this)
    /**
     * The card's carousel view, captured when the stack expands and set back to null in
     * onCloseStackEditView; contentWidth and contentHeight read 0 while it is null.
     */
    private var mRecyclerView: View? = null
    /**
     * Every model operation (create, resume, pause, destroy, release, drag start and end,
     * messages) goes through this wrapper, and groupCard reads the card out of its model.
     */
    private var cardModelWrapper: CardModelWrapper = CardModelWrapper()
    /**
     * Set from outside through setDragView; onStateTransitionComplete only fades the background
     * out when this is null.
     */
    private var dragView: DragView<*>? = null
    /**
     * The child card view last reported by onStartActivity or onTargetViewChanged;
     * dispatchTouchEvent hands each ACTION_DOWN to the LauncherCardInfo in its tag.
     */
    private var childView: View? = null
    /**
     * The current content view from setSmartView. doOnSmartCardAnimatorEnd keeps an outgoing view
     * that is still this view, and showLoadingIfNeed adds a placeholder only while this is null.
     */
    private var smartView: View? = null
    /**
     * True from onOpenStackEditView, or from the completion of a pull-down open, until
     * onCloseStackEditView; the close handler returns early while it is false, so the carousel is
     * rebuilt only once per open.
     */
    private var mIsStackEditViewOpen = false
    /**
     * While true in toggle bar arrange state, dispatchDraw clips the children to the placeholder's
     * rounded bounds. mResetDrawPicFlagForCache clears it one frame after a content swap.
     */
    var mIsDrawPicForDrag = false
    /**
     * True between startDrag and endDrag; applySwitchState plays no background animation while it
     * is set.
     */
    private var mIsInDragMode = false
    /**
     * Mirrors the card's onGroupCardViewInAnimation reports and is cleared on detach.
     */
    private var mIsCurrentInAnim = false
    fun isCurrentInAnim(): Boolean = mIsCurrentInAnim
    /**
     * The job from vibrate(); it is cancelled before a new one starts, so at most one vibration
     * coroutine from this view runs at a time.
     */
    private var mCurrentVibrateJob: Job? = null
    /**
     * While true, showIndicator returns before it shows the indicator; updateSplitMinimizeMode is
     * the only writer.
     */
    private var mIsInSplitMinimizeMode = false
    fun isInSplitMinimizeMode(): Boolean = mIsInSplitMinimizeMode
    /**
     * onDestroy drops the content this listener holds.
     */
    val mDragListener = DragListenerHelper(this)

    /**
     * Background inset. adjustOnMeasure subtracts it from each side of the computed padding, and
     * the focus rect and popup bounds add it back.
     */
    private var mBgWidth = resources.getDimensionPixelSize(R.dimen.carousel_bg_padding)
    /**
     * The padding from the last adjustOnMeasure, stored before mBgWidth is subtracted; the focus
     * rect and popup bounds read it.
     */
    val mPaddingCache = Rect()
    /**
     * Inset that performSimClick takes off every side of the recycler view before it hit-tests a
     * tap; also exposed as boundPadding.
     */
    private val mMaxBgWidth = resources.getDimensionPixelSize(R.dimen.USCard_inner_margin_new)
    /**
     * These three start at -1, and adjustOnMeasure syncs them whenever StackIndicatorHelper
     * returns different values, so the first measure always pushes the sizes to GroupCardUtil.
     */
    private var mIndicatorWidth = -1
    private var mIndicatorMarginStart = -1
    private var mStackBgBorderWidth = -1

    /**
     * getCardBoundsForPopupShortCut adds this margin back to the bottom of the popup anchor rect.
     */
    private val mCardBoundsMarginForShortCut =
        resources.getDimensionPixelSize(R.dimen.card_bounds_margin_for_shortcut)

    // Radii of the child card's corners.
    private var childCardRadiusArr = FloatArray(RADIUS_NUM)

    /**
     * Last state reported through onDisplayStateChanged; enableCacheView copies it from the
     * previous host when it takes over that host's card view.
     */
    var mGroupCardDisplayState: GroupCardDisplayState? = null

    /**
     * Created by initStack only when the card supports opening a stack, and set back to null by
     * releaseStack; every stack call below is null-safe, so nothing happens without a stack.
     */
    private var mStack: BreenoStack? = null
    /**
     * Cached answer from the card: null means not asked yet or no card, and false is also stored
     * after a query throws.
     */
    var mIsSupportStackOpen: Boolean? = null
    /**
     * Together with mIsWorkSpaceBright, holds the values last pushed by setIsBright; both start
     * null so the first call always pushes.
     */
    var mIsDarkMode: Boolean? = null

    /**
     * Turns raw touch sequences into pull-down open or close, clicks and intercept decisions;
     * created in initStack.
     */
    private var mBreenoEventHelper: BreenoEventHelper? = null

    /**
     * Set by checkSceneAbility or by the card through onGroupCardModeChanged; it changes the
     * padding layout in adjustOnMeasure and is required by isTouchScrollView.
     */
    private var mIsSupportSceneAbility = false

    //当前是否是首次初始化加载
    private var mInitLoad = false

    /**
     * Main-thread scope with a SupervisorJob, so a failing child does not cancel its siblings;
     * releaseStack cancels it, and with it any running vibration.
     */
    private var mStackGroupLifecycleScope: CoroutineScope? = null

    // Time of the last card animation.
    private var mLastCardAnimTime: Long = 0

    var mIsWorkSpaceBright: Boolean? = null

    /**
     * Page last sent to the card by setCurrentLocationIfNeeded; -1 lets the first call through.
     */
    private var mLastPage = -1
    /**
     * Index of the focused stack item given by onExpandStack; getCurrentCardViewFromCaches looks
     * up the cached view at this index.
     */
    private var mFocusIndex = 0
    /**
     * Side of the popup from the last long click; while it is null, getCardBoundsForPopupShortCut
     * returns the raw card rect.
     */
    private var mLocation: PopupLocation? = null
    /**
     * A pending retry of the database write; it is removed before any new write is scheduled and
     * on teardown.
     */
    private var mUpdateDatabaseRunnable: Runnable? = null
    /**
     * When it is already true, showLoadingIfNeed adds the placeholder without playing the content
     * swap animation; enableCacheView sets it before calling showLoadingIfNeed.
     */
    private var shouldPlayCardAnimator = false
    /**
     * Set by markUnsubscribedOnDetach; onDetachedFromWindow releases the card fully only when it
     * is set.
     */
    private var unsubscribedMark = false

    /**
     * The launcher's lifecycle scope, read once at construction; when it is null,
     * playSmartCardAnimator plays no swap animation.
     */
    private val coroutineScope =
        WeakReference(launcher).get()?.lifecycleScope

    /**
     * awaitRefreshAnimOnLongPressEnd suspends while this holds true.
     */
    var longPressObserver = MutableLiveData(false)

    /** The menu items of the last long press, for the popup that shows them. */
    var poupItems: List<garsatia.app.groupcard.popup.PopupItem>? = null


    /**
     * The four spring scale wrappers are built in initStack for the recycler and background views,
     * cancelled in resetPullDown and set back to null in releaseStack.
     */
    override var bgScaleWrapper: StackEditAnimationWrapper? = null
    override var bgCancelScaleWrapper: StackEditAnimationWrapper? = null
    override var rvScaleWrapper: StackEditAnimationWrapper? = null
    override var rvCancelScaleWrapper: StackEditAnimationWrapper? = null

    /**
     * True after animBg(true), false after animBg(false); the delayed indicator check in animBg
     * and onStateTransitionComplete both read it.
     */
    private var isBgFadeIn = false

    /**
     * Together with mSmartViewHeight, the content size last sent to the card;
     * onSizeChangeNotifySDK only reports when the measured size differs from these.
     */
    var mSmartViewWidth = 0
    var mSmartViewHeight = 0

    private var coreAnimatorList: Set<TracePrintUtil.Type> = HashSet()

    /**
     * Cleared and refilled on each onLongClick, and exposed read-only through systemShortCutList.
     */
    private var mSystemShortcutList: MutableList<SystemShortcut<Launcher>> = ArrayList()
    /**
     * Holds the stack items from onExpandStack until onCloseStackEditView, and is replaced at the
     * end of an onStackUpdate animation.
     */
    val mCacheManager = GroupCardStackCacheManager()
    override val animationHelper = StackEditAnimationHelper()
    /**
     * Clears the flag without going through setDrawPicForDrag, so the card is not told and no
     * redraw is requested.
     */
    private val mResetDrawPicFlagForCache = Runnable { mIsDrawPicForDrag = false }
    /**
     * Posted by onLayout and removed on detach, so a size report never runs for a detached view.
     */
    private val mSizeChangeFrameCallback = Choreographer.FrameCallback { onSizeChangeNotifySDK() }

    /**
     * Detaches the view from any other parent first, since a view can have only one, then inserts
     * it at index 0 so it draws below the other children; it does nothing once detached or when
     * the view is already a child.
     */
    private fun addGroupCardView(view: View?) {
        if (view != null && view.parent != this) {
            if (!hasDetached) {
                (view.parent as? ViewGroup)?.removeView(view)
                addView(view, 0)
                LogUtils.d(TAG, "addGroupCardView: addView, view: $view this: $this")
            } else {
                LogUtils.d(TAG, "${logCardInfo()}addGroupCardView: this is detached, don't addView, view: $view, this: $this")
            }
        }
    }

    private fun adjustTitle(marginStart: Int, marginEnd: Int) {
        val title: View = getTitle() ?: return
        val layoutParams: ViewGroup.LayoutParams? = title.getLayoutParams()
        val params = layoutParams as? ViewGroup.MarginLayoutParams
        // Returns when both margins already match, so a repeated measure pass does not call
        // setLayoutParams and request another layout.
        if (params != null && params.marginStart == marginStart && params.marginEnd == marginEnd) {
            return
        }
        params?.marginStart = marginStart
        params?.marginEnd = marginEnd
        title.setLayoutParams(params)
    }

    /**
     * Cancels a running stack close animation only for these transitions, judged against the state
     * manager's last color state: to NORMAL from TOGGLE_BAR, SPRING_LOADED or PAGE_PREVIEW, and to
     * TOGGLE_BAR from NORMAL or PAGE_PREVIEW. The drag layer's Gaussian animation state is reset
     * along with it.
     */
    private fun clearStackRunningAnimations(toState: LauncherState) {
        val stack: Stack? = getStack()
        val breenoStack: BreenoStack? =
            if (stack is BreenoStack) stack as BreenoStack else null
        // Nothing to cancel unless the stack is a BreenoStack that is closing with animation.
        if (breenoStack == null || !breenoStack.isAnimateClosing()) {
            return
        }
        val lastColorState: LauncherState? =
            getLauncher()?.stateManager?.getLastColorState()
        if (toState == LauncherState.NORMAL && lastColorState == LauncherState.TOGGLE_BAR
            || toState == LauncherState.TOGGLE_BAR && (lastColorState == LauncherState.NORMAL || lastColorState == LauncherState.PAGE_PREVIEW)
            || toState == LauncherState.NORMAL && (lastColorState == LauncherState.SPRING_LOADED || lastColorState == LauncherState.PAGE_PREVIEW)
        ) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "onStateTransitionStart, cancel stack close anim, toState:$toState, lastColorState:$lastColorState"
                )
            }
            breenoStack.cancelRunningAnimations()
            val dragLayer = getLauncher()?.dragLayer
            if (dragLayer != null) {
                dragLayer.resetGaussianAnimState()
            }
        }
    }

    /**
     * Scans the drag layer's children from the top down. When a ListenerView is showing, it
     * registers a close listener that replays playSmartCardAnimator with the same two views and
     * returns true so the caller can defer; false means nothing is in the way.
     */
    internal fun delayWhenFloatingElementShowing(
        dragLayer: DragLayer,
        oldView: View?,
        newView: View?
    ): Boolean {
        for (i in (dragLayer.childCount - 1) downTo 0) {
            if (dragLayer.getChildAt(i) is ListenerView) {
                LogUtils.d("$TAG${logCardInfo()}", "playSmartCardAnimator: but ListenerView is showing.")
                (dragLayer.getChildAt(i) as ListenerView).addCustomCloseListener {
                    playSmartCardAnimator(oldView, newView)
                }
                return true
            }
        }
        return false
    }

    internal fun doOnSmartCardAnimatorCancel(
        oldView: View?,
        newView: View?,
        oldViewAnim: AnimatorSet
    ) {
        // Ends the set at once, then forces the final alphas (old view hidden, new view shown), so
        // a cancelled swap never leaves both views half faded.
        oldViewAnim.end()
        if (oldView != null) {
            oldView.alpha = 0.0f
        }
        if (newView != null) {
            newView.alpha = 1.0f
        }
    }

    /**
     * Removes the outgoing view unless it is still the current smart view, and drops the
     * placeholder reference when that view was the placeholder. The draw-for-drag flag is cleared
     * 16 ms later, and the card gets the new size.
     */
    internal fun doOnSmartCardAnimatorEnd(oldView: View?) {
        if (smartView != oldView) {
            removeView(oldView)
            LogUtils.d(TAG, "doOnSmartCardAnimatorEnd: removeView, oldView: $oldView, this: $this")
            if (oldView is DefaultCardView && defaultCard != null) {
                defaultCard = null
            }
        }
        invalidate()
        ChoreographerUtil.postFrameCallbackDelay({
            mResetDrawPicFlagForCache.run()
        }, 16)
        onSizeChangeNotifySDK()
    }

    internal fun getSmartCardAnimDuration(oldView: View?, newView: View?): Long {
        // Zero unless one side is the placeholder. For example, swapping one real content view for
        // another uses duration 0, while leaving the placeholder uses getSmartViewAnimDuration(),
        // or 0 when that is null.
        if (oldView !is DefaultCardView && newView !is DefaultCardView) {
            return 0L
        }
        return getSmartViewAnimDuration() ?: 0L
    }

    internal suspend fun awaitRefreshAnimOnLongPressEnd() {
        // Returns at once when no long press is active; otherwise suspends until longPressObserver
        // turns false.
        if (longPressObserver.value == false) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.usDebug(TAG, "awaitRefreshAnimOnLongPressEnd: no need wait")
            }
            return
        }

        var observer: Observer<Boolean>? = null
        // The observer is registered with the launcher as lifecycle owner and resumes the
        // coroutine only while it is still active; cancellation removes it from inside the block.
        suspendCancellableCoroutine<Unit> { cont ->
            // Resumes once the long press has ended.
            observer = Observer<Boolean> { isLongPress ->
                if (isLongPress == false && cont.isActive) {
                    cont.resume(Unit)
                }
            }.also { callback -> launcher?.let { longPressObserver.observe(it, callback) } }
            cont.invokeOnCancellation {
                longPressObserver.removeObserver(observer!!)
            }
        }
        // Removes the observer after a normal resume too, so it does not outlive this wait.
        observer?.let { longPressObserver.removeObserver(it) }
    }

    companion object {
        private const val RESUME_CARD_DELAY_TIME: Long = 200
        private const val RADIUS_NUM = 8

        private const val TAG = "GroupCardView"
        private const val BG_ANIM_IN_DURATION: Long = 250
        private const val BG_ANIM_OUT_DURATION: Long = 550

        private const val CARD_MASK_IN_DURATION = 550L
        private const val CARD_MASK_OUT_DURATION = 600L
        /**
         * The most recently attached GroupCardView, set in onAttachedToWindow and cleared on
         * detach and in destroyAndRelease. updateDatebase writes only from this instance, and the
         * card list callback runs the child card rejection check through it.
         */
        var attachedInstance: GroupCardView? = null
            @JvmStatic get

        private const val UPDATE_DATABASE_DELAY_TIME: Long = 500
        private const val SHOW_BG_DELAY_AFTER_BINDING: Long = 100
        private const val GROUP_CARD_TO_ALPHA_VISIBLE_DELAY_TIME = 3000L
        private const val VERIFY_TIMING = 1000L
        private const val CARD_SCORLL_ANIM_MAX_TIME = 2000L

        private const val UMS_SUPPORT_INNER_INDICATOR_META_DATA_KEY = "isSupportInnerIndicator"

        private const val UMS_PACKAGE_NAME = "com.oplus.garsatia.ums"

        private const val METHOD_NAME_ON_GROUP_CARD_READY = "onGroupCardReady"

        private const val PARAMS_NAME_IS_READY = "isReady"

        const val START_DRAG = "startDrag"
        const val END_DRAG = "endDrag"

        const val GCP_INDICATOR = "gcp_indicator"
        const val GCP_BACKGROUND = "gcp_background"
        const val GCP_SMOOTH_ROUND_RECT_WEIGHT = "gcp_smooth_round_rect_weight"
        const val GCP_SMOOTH_ROUND_RECT_RADIUS = "gcp_smooth_round_rect_radius"
        const val GCP_RECYCLERVIEW = "gcp_recyclerview"

        const val LONG_CLICK_JOIN = "JoinLongClick"
        const val LONG_CLICK_EXIT = "LongClickExit"

        /**
         * Asks whether scene ability is supported for the launcher entrance and copies the answer
         * into GroupCardUtil's shared flag when it differs.
         */
        private fun checkSceneAbility(groupCardView: GroupCardView) {
            groupCardView.mIsSupportSceneAbility =
                GroupCardTools.isSupportSceneAbility(
                    LauncherApplication.getAppContext(),
                    Entrance.LAUNCHER.entranceType
                )
            if (groupCardView.mIsSupportSceneAbility != GroupCardUtil.mSupportSceneAbility) {
                GroupCardUtil.mSupportSceneAbility = groupCardView.mIsSupportSceneAbility
            }
        }

        private fun initSceneAboutStack(groupCardView: GroupCardView) = groupCardView.initStack()

        /**
         * On any change to the card list, runs the child card rejection check for the attached
         * instance's page; nothing happens while no group card is attached.
         */
        private val onCardListChangeCb = CardManager.CardListChangeCallback {
            val attachedInstance = getAttachedInstance()
            attachedInstance?.let { GroupCardRejectHelper.tryRejectChildCardForPage(it) }
        }

        private const val CARD_DRAG_MASK_OUT_DURATION = 667L
        private const val CARD_GAP_RATIO = 0.55

        /**
         * JvmName gives Java callers findAttachedInstance, so it does not clash with the getter of
         * the attachedInstance property.
         */
        @JvmName("findAttachedInstance")
        fun getAttachedInstance(): GroupCardView? {
            return attachedInstance
        }


        const val GROUP_CARD_RECYCLER_VIEW_KEY = "gcp_recyclerview"


        /**
         * Runs for every card that attaches, but only launcher-hosted cards go on. Seed or group
         * cards with a tag also start the asynchronous setup of the extra data rule source, and
         * every such card then gets the rejection check for its page.
         */
        @JvmStatic
        fun onAnyCardAttachToWindow(card: LauncherCardView) {
            if (!card.isLauncherHost) {
                return
            }
            if (card.tag != null && LauncherCardUtil.isSeedOrGroupCard(card.itemInfo)) {
                SeedCardClient.initExtraDataRuleSourceAsync()
            }
            GroupCardRejectHelper.tryRejectChildCardForPage(card)
        }
    }


    /**
     * Builds each stack object only when it is still null, so repeated calls from getStack(true)
     * and initSceneAbout reuse what exists, and it does nothing when the card cannot open a stack.
     * Recycler and background wrappers are made only if those views exist now; the background ones
     * invalidate this view on each update.
     */
    private fun initStack() {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("GroupCardView", "initStack:: isSupportStackOpen: $isSupportStackOpen context:$context")
        }
        if (!isSupportStackOpen) {
            return
        }
        context ?: return
        if (mStack == null) {
            mStack = BreenoStack(context)
        }
        if (mBreenoEventHelper == null) {
            mBreenoEventHelper = BreenoEventHelper(context)
        }
        if (mStackGroupLifecycleScope == null) {
            mStackGroupLifecycleScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        }
        getGCPRecyclerView()?.apply {
            if (rvScaleWrapper == null) {
                rvScaleWrapper = StackGroupView.setUpAnimationWrapper(this@apply, this@apply.scaleX, StackEditAnimationHelper.StackSpringType.PULL_DOWN) {
                }
            }
            if (rvCancelScaleWrapper == null) {
                rvCancelScaleWrapper = StackGroupView.setUpAnimationWrapper(this@apply, this@apply.scaleX, StackEditAnimationHelper.StackSpringType.CANCEL_PULL_DOWN) {
                }
            }
        }
        bgView?.apply {
            if (bgScaleWrapper == null) {
                bgScaleWrapper = StackGroupView.setUpAnimationWrapper(this@apply, this@apply.scaleX, StackEditAnimationHelper.StackSpringType.PULL_DOWN) {
                    this@GroupCardView.invalidate()
                }
            }
            if (bgCancelScaleWrapper == null) {
                bgCancelScaleWrapper = StackGroupView.setUpAnimationWrapper(this@apply, this@apply.scaleX, StackEditAnimationHelper.StackSpringType.CANCEL_PULL_DOWN) {
                    this@GroupCardView.invalidate()
                }
            }
        }
    }


    /**
     * Drops every stack object and cancels the scope, which also ends a running vibration.
     * mIsSupportStackOpen goes back to null, so the next isSupportStackOpen call asks the card
     * again.
     */
    private fun releaseStack() {
        mBreenoEventHelper = null
        mStack = null
        mCurrentVibrateJob = null
        mIsSupportStackOpen = null
        mStackGroupLifecycleScope?.cancel()
        mStackGroupLifecycleScope = null
        rvScaleWrapper = null
        rvCancelScaleWrapper = null
        bgScaleWrapper = null
        bgCancelScaleWrapper = null
    }


    /**
     * The event's coordinates are tested against the stack name view; false when there is no event
     * or no name view.
     */
    private fun isTouchInTitleRect(ev: MotionEvent?): Boolean {
        ev ?: return false
        val stackName = stackName ?: return false
        return CommonUtils.isPointContainInView(stackName, ev.x, ev.y)
    }


    /**
     * Acts only when the request differs from the stack's current open state, and does nothing
     * without a stack.
     */
    internal fun openOrCloseStack(isOpen: Boolean, openStackType: Stack.OpenStackType?) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("GroupCardView", "openOrCloseStack isOpen:$isOpen mStack:$mStack mStack?.mIsOpen: ${mStack?.mIsOpen}")
        }
        if (isOpen && mStack?.mIsOpen == false) {
            openStackEditView(openStackType, StackUtils.ToggleBar.isToggleBarState())
        }
        if (!isOpen && mStack?.mIsOpen == true) {
            mStack?.close(true)
        }
    }


    internal fun openOrCloseStackOnPullingDownBlocking(isOpen: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "GroupCardView",
                "PullingDownBlocking isOpen:$isOpen mStack:$mStack mStack?.mIsOpen:${mStack?.mIsOpen}" +
                    " isAnimatingClosed:${mStack?.isAnimatingClosed()}"
            )
        }
        // Opening a closed stack that is not animating closed goes through the card with the
        // PULL_DOWN type, and the card answers through onExpandStack. Every other case falls
        // through to openOrCloseStack.
        if (isOpen && mStack?.mIsOpen == false && mStack?.isAnimatingClosed() == false) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("GroupCardView", "openOrCloseStackOnPullingDownBlocking, stack is closed!")
            }
            openStack(Stack.OpenStackType.PULL_DOWN.description)
            return
        }
        openOrCloseStack(isOpen, null)
    }


    /**
     * The card receives the open type as its description string and reports back through
     * onExpandStack; errors are logged and do not reach the caller.
     */
    private fun openStack(type: String = Stack.OpenStackType.CLICK_ICON_TOGGLE_BAR.description) {
        runCatching {
            this.groupCard?.openStack(type)
        }.exceptionOrNull()?.let { e ->
            ErrorLogger2.logError("openStack error:", e.message, "GroupCardView")
        }
    }


    /**
     * sim主副卡
     */
    private fun performSimClick(ev: MotionEvent?, isAnimatingClosed: Boolean) {
        // While the stack animates closed, only a tap inside the recycler rect shrunk by
        // mMaxBgWidth on each side is passed on, to the edit view's center item, relative to that
        // shrunk rect. For example, with mMaxBgWidth 10 and recycler left 0, a tap at x 50 arrives
        // as 40. Otherwise the event takes the parent's normal dispatch.
        if (isAnimatingClosed) {
            if (ev == null) {
                return
            }
            getGCPRecyclerView()?.apply {
                val rectF = Rect(this.left + mMaxBgWidth, this.top + mMaxBgWidth, this.right - mMaxBgWidth, this.bottom - mMaxBgWidth)
                if (rectF.contains(ev.x.toInt(), ev.y.toInt())) {  //点击区域内才有效
                    mStack?.run {
                        this.editView?.onClickCenterItem(ev.x - rectF.left, ev.y - rectF.top)
                    }
                }
            }
        } else {
            super.dispatchTouchEvent(ev)
        }
    }


    internal fun playSwitchStateAnimIfNeeded(
        isDefaultCard: Boolean, oldView: View?, a: AnimatorSet,
    ) {
        val launcher = getLauncher() ?: return
        // For the placeholder in toggle bar outside arrange state, adds a 0 to 1 animator to the
        // caller's set that feeds the switch-state draw fraction and redraws; on end the fraction
        // goes back to 0 if the launcher is in NORMAL again.
        if (isDefaultCard && launcher.isInState(LauncherState.TOGGLE_BAR) && !launcher.inToggleBarArrangeState()) {
            val set = ValueAnimator.ofFloat(0f, 1f)
            set.addUpdateListener { valueAnimator ->
                mSwitchStateDrawParam.mAnimationFraction = valueAnimator.animatedValue as Float
                invalidate()
            }
            set.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (getLauncher()?.isInState(LauncherState.NORMAL) == true) {
                        mSwitchStateDrawParam.mAnimationFraction = 0f
                        invalidate()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            // Stop the animator still kept on the previous view
            val oldAnimator = oldView?.tag as? Animator
            // An Animator kept in the old view's tag is cancelled first, so two fraction animators
            // do not run together.
            oldAnimator?.cancel()
            a.play(set)
        }
        // The card is then told the launcher state by name; in arrange state it gets JoinLayout
        // and the indicator is hidden instead.
        getLauncher()?.stateManager?.state?.toString()?.let {
            if (getLauncher()?.inToggleBarArrangeState() == true) {
                notifyCardState("JoinLayout")
                hideIndicator(false)
            } else {
                notifyCardState(it)
            }
        }
    }


    private fun pullDownAnimationEdit(progress: Float, targetScale: Float) {
        val animationHelper = this.animationHelper
        // Starts no spring when released at rest; progress 0 otherwise springs back with the
        // cancel type.
        if (progress == 0f && scaleX == 1f && scaleY == 1f) {
            return
        }
        animationHelper.animateSpringScaleTo(
            this,
            targetScale,
            if (progress == 0f) StackEditAnimationHelper.StackSpringType.CANCEL_PULL_DOWN
            else StackEditAnimationHelper.StackSpringType.PULL_DOWN
        )
    }


    /**
     * Debounces resuming: the pending mPendingResumeCardTask is removed and posted again 200 ms
     * later on the main executor, so a burst of calls resumes once.
     */
    private fun resumeCard(ignoreState: Boolean) {
        val executor: OplusLooperExecutor = Executors.MAIN_EXECUTOR
        executor.handler.removeCallbacks(mPendingResumeCardTask)
        executor.postDelayed(mPendingResumeCardTask, 200L)
    }


    private fun setAlphaVisibleIfNoLoadFinish() {
        val view = this.groupCard?.getView() ?: return
        LogUtils.w("GroupCardView", "setAlphaVisibleIfNoLoadFinish: ${view.alpha},view: $view this: $this")
        // Only a fully transparent card view is touched; it is raised to full alpha.
        if (view.alpha == 0f) {
            view.alpha = 1f
            LogUtils.w("GroupCardView", "setAlphaVisibleIfNoLoadFinish: if groupCard alpha is 0 then to 1,view: $view this: $this")
        }
    }


    private fun isNeedAppearBgWhenStateChange(finalState: LauncherState): Boolean {
        val launcher = getLauncher() ?: return false
        // True only when entering TOGGLE_BAR from NORMAL or OVERVIEW, outside the layout sub-state
        // and the effect panel; onStateTransitionStart then fades the background in.
        return finalState == LauncherState.TOGGLE_BAR &&
                (launcher.isFromState(LauncherState.NORMAL) || launcher.isFromState(LauncherState.OVERVIEW)) &&
                launcher.getToggleBarManager().topState !is ToggleBarLayoutState &&
                !isInToggleBarEffectState()
    }

    private fun setIsBright() {
        val groupCard = this.groupCard ?: return
        val isBright = WallpaperResolver.isWorkspaceEditModeBright()
        val isDarkMode = ThemeUtils.isDarkMode(context)
        // adjustOnMeasure calls this on every pass, so it pushes to the card only when brightness
        // or dark mode changed since the last push.
        if (mIsWorkSpaceBright == isBright && mIsDarkMode == isDarkMode) {
            return
        }
        if (LogUtils.isLoggableDebug()) {
            FloatHashCombiner.logFlags("setIsBright isBright:", isBright, " isDarkMode:", isDarkMode, "GroupCardView")
        }
        groupCard.setIsBright(isBright)
        mIsWorkSpaceBright = isBright
        mIsDarkMode = isDarkMode
    }


    private fun vibrate() {
        // Replaces a running vibration with a new one in the stack scope; nothing starts when the
        // launcher or the scope is missing.
        mCurrentVibrateJob?.cancel()
        mCurrentVibrateJob = getLauncher()?.let { launcher ->
            mStackGroupLifecycleScope?.launch {
                vibrateLauncher(launcher)
            }
        }
    }


    fun adjustOnMeasure(width: Int, height: Int) {
        val padding = Rect()
        // Padding comes from the cell layout through calculatePaddingRect. Without a cell layout
        // parent or launcher, the padding stays empty and a new layout and a redraw are requested.
        cellLayoutParent?.let { cellLayout ->
            getLauncher()?.let { calculatePaddingRect(it, cellLayout, width, padding) } ?: run {
                requestLayout()
                invalidate()
            }
        } ?: run {
            requestLayout()
            invalidate()
        }

        var titleMarginStart = 0
        var titleMarginEnd = 0
        // With scene ability, moveLength is GroupCardUtil.getChildCardMarginEnd() minus
        // padding.right, and the end padding becomes -moveLength. For example, in LTR with margin
        // end 30 and padding.right 20, moveLength is 10, right padding is -10, the title end
        // margin is 10 and the title start margin is -(padding.left - mBgWidth).
        if (isSupportSceneAbility()) {
            val moveLength: Int = GroupCardUtil.getChildCardMarginEnd() - padding.right
            // In RTL the left padding takes -moveLength; the title start margin adds a positive
            // moveLength as gap, and the title end margin keeps moveLength only when it is
            // negative.
            titleMarginEnd = if (Utilities.isRtl(resources)) {
                setPadding(
                    -moveLength,
                    padding.top - mBgWidth,
                    padding.right - mBgWidth,
                    padding.bottom - mBgWidth
                )
                val gap = if (moveLength <= 0) 0 else moveLength
                titleMarginStart = -(padding.right - mBgWidth) + gap
                if (moveLength < 0) moveLength else 0
            } else {
                setPadding(
                    padding.left - mBgWidth,
                    padding.top - mBgWidth,
                    -moveLength,
                    padding.bottom - mBgWidth
                )
                titleMarginStart = -(padding.left - mBgWidth)
                moveLength
            }
        } else {
            titleMarginEnd = 0
            setPadding(
                padding.left - mBgWidth,
                padding.top - mBgWidth,
                padding.right - mBgWidth,
                padding.bottom - mBgWidth
            )
        }
        adjustTitle(titleMarginStart, titleMarginEnd)
        // Stored before mBgWidth is subtracted; getItemFocusOrHoverRect and
        // getCardBoundsForPopupShortCut read this raw padding.
        mPaddingCache.set(padding)

        // The placeholder is measured to exactly the space the new padding leaves.
        getDefaultCard()?.let {
            // The space left inside the padding just set; for example width 400 with padding 10
            // on each side gives 380.
            val parentWidthLeftSpace = width - (paddingLeft + paddingRight)
            val parentHeightLeftSpace = height - (paddingTop + paddingBottom)
            it.setCustomMeasuredDimension(
                parentWidthLeftSpace,
                parentHeightLeftSpace
            )
        }

        this.groupCard?.setMargin(mBgWidth)

        // The gap is padding.left plus padding.right on 4 or 5 column grids, and otherwise 55% of
        // it, rounded. For example, 20 on each side gives 40, or 22 on other grids;
        // getItemFocusOrHoverRect repeats the same rule.
        val colCountCellLayout = cellLayoutParent
        val cellCount = colCountCellLayout?.countX
        // Narrower grids get a reduced gap between child cards
        val groupChildSpace = if (cellCount == 4 || cellCount == 5) {
            padding.left + padding.right
        } else {
            val factor = 0.55
            ((padding.left + padding.right) * factor).roundToInt()
        }
        val groupCard = this.groupCard
        groupCard?.setGap(groupChildSpace)

        val newStackBgBorderWidth = StackIndicatorHelper.getStackBgBorderWidth()
        val newIndicatorMarginStart = StackIndicatorHelper.getIndicatorMarginStart()
        val newIndicatorWidth = StackIndicatorHelper.getIndicatorWidth()
        // Indicator geometry is synced to GroupCardUtil only when one of the three values changed
        // since the last measure.
        if (newStackBgBorderWidth != mStackBgBorderWidth || newIndicatorMarginStart != mIndicatorMarginStart || newIndicatorWidth != mIndicatorWidth) {
            if (LogUtils.isLoggableDebug()) LogUtils.d(
                "GroupCardView",
                "adjustOnMeasure: syncGroupCardViewIndicator newStackBgBorderWidth:" + newStackBgBorderWidth + ", newIndicatorMarginStart:" + newIndicatorMarginStart + ", newIndicatorWidth:" + newIndicatorWidth
            )
            GroupCardUtil.syncGroupCardViewIndicator(
                newStackBgBorderWidth,
                newIndicatorMarginStart,
                newIndicatorWidth
            )
            mStackBgBorderWidth = newStackBgBorderWidth
            mIndicatorMarginStart = newIndicatorMarginStart
            mIndicatorWidth = newIndicatorWidth
        }
        // Brightness is pushed last, after the card has its margin and gap.
        setIsBright()
    }


    fun animBg(animIn: Boolean) {
        LogUtils.d("GroupCardView", "animBg  animIn: $animIn, isBgFadeIn:$isBgFadeIn")

        // Background in lasts 250 ms and out 550 ms, both with the move-ease interpolator, and the
        // card plays it.
        val appearValue = AnimAction(
            AnimAction.Target.BACKGROUND,
            if (animIn) AnimAction.Action.IN else AnimAction.Action.OUT,
            if (animIn) 250L else 550L,
            COUIMoveEaseInterpolator()
        )

        if (animIn) {
            LogUtils.d("GroupCardView", "onBackgroundChange: appear")
            // Fading in hides the indicator in NORMAL and in TOGGLE_BAR, and in no other state.
            if (getLauncher()?.stateManager?.state != LauncherState.NORMAL) {
                if (getLauncher()?.stateManager?.state == LauncherState.TOGGLE_BAR) {
                    hideIndicator(false)
                }
            } else {
                hideIndicator(false)
            }
        } else {
            if (getLauncher()?.stateManager?.state == LauncherState.NORMAL) {
                getLauncher()?.let { launcher ->
                    launcher.lifecycleScope.launch(Dispatchers.Main) {
                        // Show the indicator again only if the background stayed hidden
                        delay(600)
                        // Checked after the 600 ms delay, so a fade-in that came in between keeps
                        // the indicator hidden.
                        if (!isBgFadeIn) {
                            LogUtils.d("GroupCardView", "onBackgroundChange: disappear && Normal")
                            showIndicator(false)
                        }
                    }
                }
            }
        }
        this.groupCard?.playAnimation(appearValue)
        // Set after the delayed check is scheduled, so that check sees this value or a later one.
        isBgFadeIn = animIn
    }



    fun animCardAlpha(maskDisappear: Boolean, dragStarted: Boolean) {
        LogUtils.i(
            "GroupCardView", "animCardAlpha  maskDisappear: " + maskDisappear +
                    ", dragStarted: " + dragStarted
        )
        val launcher = getLauncher()
        // No mask animation in TOGGLE_BAR or PAGE_PREVIEW.
        if (launcher != null
            && (launcher.isInState(LauncherState.TOGGLE_BAR) || launcher.isInState(LauncherState.PAGE_PREVIEW))
        ) {
            return
        }
        val duration = (if (maskDisappear) {
            // Mask out takes 667 ms during a drag and 600 ms otherwise; mask in takes 550 ms.
            if (dragStarted) 667 else 600
        } else {
            550
        }).toLong()

        val cardOpValue = AnimAction(
            AnimAction.Target.MASK,
            if (maskDisappear) AnimAction.Action.OUT else AnimAction.Action.IN,
            duration,
            COUIMoveEaseInterpolator()
        )

        this.groupCard?.playAnimation(cardOpValue)
    }


    override fun applySwitchState(isFadeIn: Boolean, animatorDelay: Int, animate: Boolean) {
        super.applySwitchState(isFadeIn, animatorDelay, animate)
        getLauncher()?.let { launcher ->
            LogUtils.i(
                "Card", "GroupCardView",
                "applySwitchState: isFadeIn = $isFadeIn, mIsInDragMode:$mIsInDragMode"
            )
            // The background follows the switch state only in toggle bar, page preview or
            // overview, outside the effect panel and not while dragging.
            if (!isInToggleBarEffectState() && !mIsInDragMode && (launcher.isInState(LauncherState.TOGGLE_BAR)
                        || launcher.isInState(LauncherState.PAGE_PREVIEW) || launcher.isInState(LauncherState.OVERVIEW))
            ) {
                animBg(isFadeIn)
            }
        }
    }


    /** Whether the stack this group card opened is playing its close animation. */
    fun isAnimatingClosed(): Boolean = mStack?.isAnimatingClosed() == true

    fun clickEvent(event: MotionEvent?) {
        // The log text is built only when debug logging is on.
        val SB = if (LogUtils.isLoggableDebug()) StringBuilder() else null
        val isToggleState: Boolean = StackUtils.ToggleBar.isToggleBarState()
        val thisStackClosed = isAnimatingClosed()

        SB?.append("click action:"
                + event?.let { it.action }
                + " isToggleState:"
                + isToggleState
                + " isAnimatingClosed:"
                + thisStackClosed)
        // stack closing
        if (thisStackClosed) {
            if (mStack != null) {
                val pi = mStack?.popupViewInfo
                if (pi != null) {
                    val floatingView = pi.view
                    floatingView?.close(false)
                }
            }
            SB?.append("->perform close")
        }

        // Order matters: a delete icon hit wins; then a title or toggle-state click on a closing
        // stack with cached items reopens the edit view directly; other title clicks ask the card
        // with a name type; toggle-state clicks use the icon type; anything else goes to
        // performSimClick.
        if (isTouchInDeleteIconRect(event)) {
            deleteSizeVariableView(itemInfo)
            SB?.append("->perform delete")
        } else if (((isTouchInTitleRect(event) || isToggleState) && thisStackClosed && !mCacheManager.itemList.isEmpty())) {
            openStackEditView(Stack.OpenStackType.BLOCKING_SCENES, true)
            SB?.append("->perform quick open")
        } else if (isTouchInTitleRect(event)) {
            openStack(if (isToggleState) Stack.OpenStackType.CLICK_STACK_NAME_TOGGLE_BAR.description else Stack.OpenStackType.CLICK_STACK_NAME_NORMAL.description)
            SB?.append("->perform click title")
        } else if (isToggleState) {
            openStack(Stack.OpenStackType.CLICK_ICON_TOGGLE_BAR.description)
            SB?.append("->perform toggle click icon")
        } else {
            performSimClick(event, thisStackClosed)
            SB?.append("->perform performSimClick")
        }
        SB?.let {
            LogUtils.d("GroupCardView", it.toString())
        }
    }


    /** The system shortcuts of the group card's last popup (empty once cleared). */
    val systemShortCutList: List<SystemShortcut<Launcher>>
        get() = mSystemShortcutList

    /**
     * Empties the list behind systemShortCutList; onLongClick fills it again.
     */
    fun clearSystemShortCutList() {
        mSystemShortcutList.clear()
    }


    override fun clipSmoothRoundCorner(canvas: Canvas) {
        // Clips only in toggle bar arrange state while drawing for drag, and only to a placeholder
        // with positive size; the smooth rect uses mRadius for both corner radii and weight 1.1.
        if (mIsDrawPicForDrag && getLauncher()?.inToggleBarArrangeState() == true) {
            if (defaultCard != null && defaultCard.getWidth() > 0 && defaultCard.getHeight() > 0) {
                val path = Path()
                val oplusPath = OplusPath(path)
                val rectF = RectF(
                    defaultCard.getLeft().toFloat(),
                    defaultCard.getTop().toFloat(),
                    defaultCard.getRight().toFloat(),
                    defaultCard.getBottom().toFloat()
                )
                oplusPath.addSmoothRoundRect(
                    rectF,
                    mRadius.toFloat(),
                    mRadius.toFloat(),
                    1.1f,
                    Path.Direction.CCW
                )
                canvas.clipPath(path)
            }
        }
    }

    fun destroyAndRelease() {
        // Full teardown: the pending write is cancelled, the model is paused, destroyed,
        // unsubscribed and released (the result goes to hasReleased), the cache is cleared, the
        // placeholder dropped and the stack released. attachedInstance and the CardCreator inner
        // callback are cleared even when another instance set them.
        LogUtils.i("GroupCardView", "destroyAndRelease:this:" + this)
        mUpdateDatabaseRunnable?.let {
            (OplusExecutors.UTILS_EXECUTOR.handler as Handler).removeCallbacks(it)
        }
        mUpdateDatabaseRunnable = null
        cardModelWrapper.pause()
        cardModelWrapper.destroy()

        cardModelWrapper.unSubscribed()
        hasReleased = cardModelWrapper.release(false)
        clearCardCachedElement()
        defaultCard = null
        unsubscribedMark = false
        attachedInstance = null
        CardCreator.callBack?.innerCallback = null
        releaseStack()
    }


    override fun clearCardCachedElement() {
        // The cache lives in FoldDeviceCardRecorder, not in this view, so clearing it here clears
        // it for every group card.
        FoldDeviceCardRecorder.cacheGroupCardDataInfo(null)
    }


    override fun cacheCardElement() {
        // Stores the card's child data in FoldDeviceCardRecorder; onAttachedToWindow replays it
        // and showLoadingIfNeed skips the placeholder while it exists. Nothing is stored when the
        // card returns null.
        val groupChildCardDataInfos = this.groupCard?.getChildCardDataInfo(true)
        if (groupChildCardDataInfos != null) {
            FoldDeviceCardRecorder.cacheGroupCardDataInfo(groupChildCardDataInfos.toMutableList())
        }
    }


    override fun dispatchDraw(canvas: Canvas) {
        // The clip must be in place before super draws the children.
        clipSmoothRoundCorner(canvas)
        super.dispatchDraw(canvas)
    }


    private fun updateDatebase(cardInfo: ItemInfo) {
        // A pending retry is removed first, so only the newest cardInfo is written.
        mUpdateDatabaseRunnable?.let {
            (OplusExecutors.UTILS_EXECUTOR.handler as Handler).removeCallbacks(it)
        }
        val isLoading = getLauncher()?.isWorkspaceLoading()
        LogUtils.i("GroupCardView", "updateDatebase isLoading:$isLoading, cardinfo:$cardInfo")
        // While the workspace loads, the write is tried again every 500 ms on the utility
        // executor's handler until loading ends.
        if (isLoading == true) {
            // Retry once the workspace has finished loading
            val runnable = Runnable { updateDatebase(cardInfo) }
            mUpdateDatabaseRunnable = runnable
            (OplusExecutors.UTILS_EXECUTOR.handler as Handler).postDelayed(runnable, 500L)
        } else {
            // Only the attached instance writes; any other instance drops the write.
            if (this == attachedInstance) {
                val oplusModelWriter = getLauncher()?.getModelWriter()
                oplusModelWriter?.updateItemInDatabase(cardInfo, false)
            }
        }
    }

    val contentWidth: Int
        get() = mRecyclerView?.width ?: 0

    val boundPadding: Int
        get() = mMaxBgWidth

    val contentHeight: Int
        get() = mRecyclerView?.height ?: 0


    val focusIndex: Int
        get() = mFocusIndex


    override fun getCardModel(): CardModelWrapper {
        return cardModelWrapper
    }


    val indicatorView: View?
        get() = try {
            // Any failure or a non-View value reads as null, so callers treat the indicator as
            // absent; bgView below reads gcp_background the same way.
            groupCard?.getAnimatorParams()?.get("gcp_indicator") as? View
        } catch (t: Throwable) {
            null
        }


    val bgView: View?
        get() = try {
            groupCard?.getAnimatorParams()?.get("gcp_background") as? View
        } catch (t: Throwable) {
            null
        }


    val cellLayoutParent: CellLayout?
        get() = (parent as? ShortcutAndWidgetContainer)?.parent as? CellLayout


    fun getChildView(): View? {
        return childView
    }


    override fun getDefaultCard(): DefaultCardView? {
        // Looked up by view id among the descendants each time, so it finds only a placeholder
        // that is still in the hierarchy.
        return findViewById<View?>(R.id.default_card) as? DefaultCardView
    }


    override val groupRecycler: View?
        get() = getGCPRecyclerView()

    override val stack: Stack?
        get() = mStack

    /** The card's stack; with [create] it is built first when stacks are supported. */
    fun getStack(create: Boolean = false): Stack? {
        // With create, the stack is built first when the card supports it, so the result can still
        // be null.
        if (create) {
            initStack()
        }
        return mStack
    }

    fun isSupportSceneAbility(): Boolean = mIsSupportSceneAbility

    /**
     * Builds the description the card service creates the group card from (this view's size and
     * corner radius, the child cards to show, the callback that reaches this view) and keeps it
     * on [cardInfo].
     */
    fun initGroupCardInfo(
        cardInfo: LauncherCardInfo,
        childList: List<GroupChildCardDataInfo>?,
        callback: IGroupCardCallback?
    ) {
        // Outer and inner radius both take this view's mRadius, and a null callback falls back to
        // this view.
        val radius = mRadius.toFloat()
        cardInfo.groupCardInfo = garsatia.app.groupcard.GroupCardInfo(
            cardInfo.toCardViewInfo(),
            garsatia.app.groupcard.GroupCardConfig(outerRadius = radius, innerRadius = radius),
            callback ?: this,
            GroupCardFilter.sInstance,
            childList
        )
    }

    /** Checks the scene ability and builds the stack objects once the group card exists. */
    fun initSceneAbout() {
        // The scene ability check runs before the stack is built.
        checkSceneAbility(this)
        initSceneAboutStack(this)
    }

    /** Whether the page holding this card is the workspace page being shown. */
    val isShownOnCurrentPage: Boolean
        get() {
            val info = getItemInfo() ?: return false
            val workspace = getLauncher()?.workspace ?: return false
            // Compares against nextPage, so during a page scroll the target page counts as shown;
            // false without item info or workspace.
            return workspace.getPageIndexForScreenId(info.screenId) == workspace.nextPage
        }

    override val recyclerView: View?
        get() = getGCPRecyclerView()

    override val stackName: BubbleTextView?
        get() = getCardName()

    /** The host answers no method the card SDK asks for by name; null means not handled. */
    override fun invokeMethod(methodName: String, params: Map<String?, Any?>?): Any? = null


    override fun getCardName(): BubbleTextView? {
        return mCardNameHelper.cardName
    }


    override fun getItemFocusOrHoverRect(): RectF {
        var rect: RectF = RectF()

        // An empty rect is returned without a launcher or workspace.
        if ( getLauncher() == null || getLauncher()?.workspace ==null) {
            return rect
        }
        val cellLayout = cellLayoutParent

        val drawOffsetX =
            if (cellLayout?.countX == 4 || cellLayout?.countX == 5) {
                mPaddingCache.left + mPaddingCache.right
            } else {
                (0.55 * (mPaddingCache.left + mPaddingCache.right)).roundToInt()
            }

        val currentLayout: CellLayout? = getLauncher()?.workspace?.getScreenWithId(itemInfo.screenId)
        // Space at the end taken by the stack indicator: indicator width plus its start margin
        // plus the border width.
        val stackPadding = mIndicatorWidth + mIndicatorMarginStart + mStackBgBorderWidth
        // The card's span size on its own screen minus the end padding. For example, cell width
        // 100, spanX 2 and paddingRight 10 give 190.
        val cellWidth = (currentLayout?.getCellWidth()?:0) * itemInfo.spanX - paddingRight
        val cellHeight = (currentLayout?.getCellHeight()?:0) * itemInfo.spanY - paddingBottom

        // While hovering, the rect goes through the hover manager and is then inset by mBgWidth
        // and the stack padding, scaled by the hovering scale, with an extra 0.5 off the bottom.
        if (mFocusHoverAnimManager != null && hasHoverFlag()) {
            rect = RectF(
                paddingLeft.toFloat(),
                paddingTop.toFloat(),
                cellWidth.toFloat(),
                cellHeight.toFloat()
            )
            val hoverAreaRectF = mFocusHoverAnimManager.getHoverAreaRectF(rect)
            rect = hoverAreaRectF
            val hoveringScale = mFocusHoverAnimManager.getIsHoveringScale()
            rect.left += mBgWidth * hoveringScale
            rect.right -= stackPadding * hoveringScale
            rect.top += mBgWidth * hoveringScale
            rect.bottom -= mBgWidth * hoveringScale + 0.5f
            return rect
        } else {
            // Without hover, the same insets are applied unscaled: start and top by mBgWidth, end
            // by the stack padding, bottom by mBgWidth.
            rect = RectF(
                paddingLeft.toFloat() + mBgWidth,
                paddingTop + mBgWidth.toFloat() ,
                cellWidth.toFloat() - stackPadding,
                cellHeight.toFloat() - mBgWidth - 0.0f
            )
        }
        return rect
    }



    override fun getCard(): Card? {
        return groupCard
    }


    val groupCard: IGroupCard?
        get() {
            // Null when the model or card is missing or the card is not an IGroupCard; at info
            // level each such call logs its callers.
            return cardModelWrapper?.cardModel?.card as? IGroupCard ?: run {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG, "exception: getGroupCard return null, " + Debug.getCallers(
                            7
                        )
                    )
                }
                null
            }
        }



    override fun executeCardDestroy(dragToAssistant: Boolean) {
        LogUtils.i(TAG, "executeCardDestroy -- dragToAssistant: $dragToAssistant")
        // Releases the model but leaves attachedInstance alone; the assistant flag makes
        // onDetachedFromWindow skip the full release.
        cardModelWrapper.release(false)
        if (dragToAssistant) {
            itemInfo.mDragToAssistant = true
        }
    }





    override fun executeCardOnDragStart() {
        cardModelWrapper.onDragStart()
    }


    fun getCardBoundsForPopupShortCut(
        outPos: Rect,
        dragLayer: BaseDragLayer<*>,
        popUpContainer: OplusPopupContainerWithArrow
    ) {
        // Starts from the card's rect in the launcher drag layer; with no popup side known, outPos
        // stays that rect.
        getLauncher()?.dragLayer?.getDescendantRectRelativeToSelf(this, outPos)
        LogUtils.i(TAG, "mLocation:$mLocation")
        val rect = Rect()
        // Horizontal shift that centers the card under the popup container
        val offsetX = if (Utilities.isRtl(resources)) {
            -(popUpContainer.measuredWidth - width) / 2
        } else {
            (popUpContainer.measuredWidth - width) / 2
        }
        // offsetX is half the difference between popup and card width, negated in RTL. For
        // example, popup 300 and card 200 give 50; LEFT moves the rect 50 one way and RIGHT 50 the
        // other before the padding is applied.
        dragLayer.getDescendantRectRelativeToSelf(this, rect)
        val location = mLocation
        if (location != null) {
            if (location == PopupLocation.LEFT) {
                rect.offset(offsetX, 0)
                outPos.left = rect.left + mPaddingCache.left + mBgWidth
                outPos.right = rect.right + mPaddingCache.right + mBgWidth
            } else if (location == PopupLocation.RIGHT) {
                rect.offset(-offsetX, 0)
                outPos.left = rect.left + mPaddingCache.left
                outPos.right = rect.right - mPaddingCache.right
            }
            LogUtils.d(
                TAG,
                "paddingBottom:$paddingBottom paddingTop:$paddingTop paddingLeft:$paddingLeft paddingRight:$paddingRight"
            )
            // Top moves down by the raw top padding less mBgWidth; bottom moves up by the bottom
            // padding plus mBgWidth, less the shortcut margin.
            outPos.top = mPaddingCache.top - mBgWidth + outPos.top
            outPos.bottom -= mPaddingCache.bottom - mCardBoundsMarginForShortCut + mBgWidth
            LogUtils.d(TAG, "outPos:$outPos")
        }
    }


    fun getCurrentCardViewFromCaches(): View? {
        // Null when no view is cached at the current focus index.
        return mCacheManager.getFocusView(mFocusIndex)
    }


    fun getDragView(): DragView<*>? {
        return dragView
    }


    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        val launcher = getLauncher()
        // Arrange state takes no touches at all: nothing is mirrored to the card and false is
        // returned.
        if (launcher?.inToggleBarArrangeState() == true) {
            LogUtils.i(TAG, "dispatchTouchEvent: inToggleBarArrangeState")
            return false
        }
        if (event != null) {
            // The card sees every event first, whatever this view then does with it.
            groupCard?.dispatchTouchEventFromHost(event)
        }
        // ACTION_DOWN is recorded on the last child card's info.
        if (childView != null && event != null && event.action == MotionEvent.ACTION_DOWN) {
            val info = childView?.tag as? LauncherCardInfo
            info?.downTouch(event)
        }
        // The stack touch helper sees the event only when a stack can open, outside the effect
        // panel, and not for a title touch while the wordless desktop is open.
        if (isSupportStackOpen() && !isInToggleBarEffectState()) {
            if (!WordlessDesktopHelper.isOpened || !isTouchInTitleRect(event)) {
                // The callbacks are the ones this package's lambda classes name: pull-down open or
                // close, click, touch-slop intercept, closing check, touch while closing.
                if (mBreenoEventHelper?.dispatchTouchEvent(
                        event,
                        { isOpen: Boolean -> openOrCloseStackOnPullingDownBlocking(isOpen) },
                        { ev: MotionEvent -> clickEvent(ev) },
                        { intercept: Boolean ->
                            getLauncher()?.workspace?.mStackCardIntercept = intercept
                        },
                        { isAnimatingClosed() },
                        { ev: MotionEvent -> dispatchTouchEventOnStackClosing(ev) }) == true
                ) {
                    // When the helper consumes an UP or CANCEL, the long click effect handler
                    // still receives it unless the card handles the touch or a drag or animation
                    // is running.
                    if ((event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL)
                        && !isCardWillHandleTouchEvent()
                        && !mIsDraggingOrAnim
                    ) {
                        longClickEffectHandler?.onTouchEvent(event)
                    }
                    return true
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }


    fun dispatchTouchEventOnStackClosing(ev: MotionEvent) {
        when (ev.action) {
            MotionEvent.ACTION_UP -> {
                // The release is delivered as a cancel
                val cancelEvent =
                    MotionEvent.obtain(ev.downTime, SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_CANCEL, ev.x, ev.y, 0)
                // UP is delivered as CANCEL at the same point, so children do not treat it as a
                // click during closing; the obtained event is recycled right after.
                super.dispatchTouchEvent(cancelEvent)
                cancelEvent.recycle()
            }

            MotionEvent.ACTION_DOWN -> {
                super.dispatchTouchEvent(ev)
            }
            MotionEvent.ACTION_MOVE -> {
                // Any move stops the close animation and closes the stack and its popup without
                // animation.
                mStack?.cancelRunningAnimations()
                mStack?.close(false)
                mStack?.popupViewInfo?.view?.close(false)
            }
        }
    }


    override fun doPullDownAnimation(finalScale: Float, progress: Float) {
        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d(
                TAG,
                "doPullDownAnimation-finalScale:$finalScale progress:$progress"
            )
        }

        // Scale runs linearly from 1 at progress 0 to finalScale at progress 1. For example,
        // finalScale 0.9 and progress 0.5 give 0.95.
        val scale = finalScale * progress + (1 - progress)

        // NORMAL uses the direct version and toggle bar state the spring version; other states are
        // left unscaled.
        if (getLauncher()?.isInState(LauncherState.NORMAL) == true) {
            pullDownAnimationNormal(progress, scale)
        } else if (StackUtils.ToggleBar.isToggleBarState()) {
            pullDownAnimationEdit(progress, scale)
        }
    }


    override fun enableCacheView(cardModel: CardModel, enableCache: Boolean) {
        val itemInfo = getItemInfo()
        // With caching on, the card's view moves into this view: it leaves its old parent, is made
        // opaque, is added here, replaces the placeholder, becomes the smart view and turns
        // draw-for-drag on.
        if (enableCache && itemInfo != null && cardModel.card != null) {
            val category = EngineMannerFactory.getCategory(
                cardModel.type
            )
            val cacheView = cardModel.card?.getView()
            if (cacheView != null) {

                val viewParent = cacheView.parent
                if (viewParent is ViewGroup) {
                    viewParent.removeView(cacheView)
                    // When the old parent was another GroupCardView, its display state and
                    // first-load flag come along with the view.
                    if (viewParent is GroupCardView) {
                        val prevGroupCardView = viewParent
                        mGroupCardDisplayState = prevGroupCardView.mGroupCardDisplayState
                        mInitLoad = prevGroupCardView.mInitLoad
                        LogUtils.i(
                            TAG, "enableCacheView, prevGroupCardView's state, "
                                    + "mInitLoad=" + prevGroupCardView.mInitLoad
                                    + ", mGroupCardDisplayState=" + prevGroupCardView.mGroupCardDisplayState
                        )
                    }
                    LogUtils.d(
                        TAG, "enableCacheView: removeView, cacheView: " + cacheView
                                + " parent: " + viewParent
                    )
                }
                if (cacheView.alpha != 1f){
                    cacheView.alpha = 1f
                    LogUtils.i(
                        TAG, "enableCacheView, cacheView $cacheView, alpha ${cacheView.alpha}"
                    )
                }

                addView(cacheView)
                LogUtils.d(
                    TAG,
                    "enableCacheView: addView, cacheView: $cacheView this: $this"
                )
                val defaultCard: DefaultCardView? = this.defaultCard
                if (defaultCard != null) {
                    removeView(defaultCard)
                    LogUtils.d(
                        TAG,
                        "enableCacheView: removeView, defaultCard: $cacheView this: $this"
                    )
                    this.defaultCard = null
                }
                setSmartView(cacheView)
                setDrawPicForDrag(true)
            }
            LogUtils.d(
                TAG,
                "enableCacheView: category: " + category
                        + " cacheView: " + cacheView + " info: " + itemInfo
            )
        }
        // Without caching, a placeholder may be shown unless the multi-land hold view is up or the
        // default view is not wanted.
        if (!enableCache) {
            if (!showMultiLandHoldView() && isShowDefaultView) {
                shouldPlayCardAnimator = true
                showLoadingIfNeed()
            }
        }
    }


    fun exitLongPress() {
        // Asks the card to leave long press mode; onLongClick also uses this when a long press
        // arrives too late.
        groupCard?.exitLongPressMode()
    }


    override fun endDrag() {
        super.endDrag()
        // Re-runs the rejection check that startDrag paused, then asks for layout and tells the
        // card the drag ended.
        GroupCardRejectHelper.checkRejectAlarm()
        mIsInDragMode = false
        requestLayout()
        notifyCardState("endDrag")
    }


    fun getChildCardRadiusArr(): FloatArray {
        return childCardRadiusArr
    }


    override fun isSupportStackOpen(): Boolean {
        runCatching {
            val card: IGroupCard? = this.groupCard
            if (card != null) {
                // The card is asked once and the answer cached. With no card the cache goes back
                // to null so later calls ask again, a thrown error caches false, and the result is
                // false unless the card answered true.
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
        return mIsSupportStackOpen ?: false
    }


    override fun isTouchScrollView(v: View?, x: Float, y: Float, rect: Rect): Boolean {
        // Scroll views count only while scene ability is on.
        return isSupportSceneAbility() && super.isTouchScrollView(v, x, y, rect)
    }


    override fun logCardInfo(): String {
        // Used as a log prefix; shows type, card id and host id of the model.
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
        // Only logs; resume state is not kept on detach.
        LogUtils.d(TAG, "markKeepResumedStateOnDetach")
    }


    override fun markUnsubscribedOnDetach() {
        // Read by onDetachedFromWindow to decide on a full release.
        unsubscribedMark = true
    }


    /**
     * The answer comes from the model wrapper.
     */
    override fun needSameScreenData(): Boolean {
        return cardModelWrapper.needSameScreenData()
    }


    fun notifyCardState(finalState: String) {
        try {
            // JoinLayout hides and ExitLayout shows the indicator view directly, before the card
            // is told.
            if (finalState == "JoinLayout") {
                indicatorView?.setVisibility(INVISIBLE)
            } else if (finalState == "ExitLayout") {
                indicatorView?.setVisibility(VISIBLE)
            }
            // Long click enter and exit states are dropped when the card is not on the shown page.
            if (finalState == "JoinLongClick" || finalState == "LongClickExit") {
                if (!isShownOnCurrentPage) {
                    LogUtils.i(
                        TAG,
                        "notifyCardState,card is not shown on current page finalState: $finalState"
                    )
                    return
                }
            }
            // The card receives the state string and the toggle bar's top state name, which may be
            // null.
            this.groupCard?.let {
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
        // Under the effect panel the indicator is hidden without notifying the card.
        if (isInToggleBarEffectState()) {
            hideIndicator()
        }
    }


    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        hasDetached = false
        // Becomes the attached instance, observes the lifecycle and state changes, and for
        // TOGGLE_BAR or NORMAL posts the matching runnable 100 ms later.
        attachedInstance = this
        LogUtils.i(TAG, "onAttachedToWindow:this:$this")
        launcher?.let {
            LogUtils.d(TAG, "onAttachedToWindow: addObserver, this:$this")
            it.lifecycle.addObserver(this)
            it.stateManager.addStateListener(this)
            if (it.isInState(LauncherState.TOGGLE_BAR)) {
                postDelayed(ToggleBarStateRunnable(1, it, this), 100L)
            }
            if (it.isInState(LauncherState.NORMAL)) {
                postDelayed(NormalStateRunnable(1, it, this), 100L)
            }
        }
        // When cached child data exists, the card's view is passed to handleGetViewCallback with
        // 1000, the code onLoadFinished uses for success.
        if (FoldDeviceCardRecorder.getCachedGroupCardDataInfo() != null) {
            val card: IGarsatiaService? = this.groupCard
            val view: View? = card?.getView()
            if (view != null) {
                handleGetViewCallback(view, 1000)
            }
        }
        val card: IGroupCard? = this.groupCard
        val title: String? = card?.getTitle()
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setCardName: $title")
        }
        // The card's title is synced into the item and database, and the indicator hidden in
        // arrange state.
        setCardNameAndUpdateDb(title)
        launcher?.let {
            if (it.inToggleBarArrangeState()) {
                this.hideIndicator(false)
            }
        }
    }


    override fun onChildStateChanged(cardIdentity: CardIdentity, state: GroupChildCardState) {
        // Only logs; child state changes are not acted on here.
        LogUtils.d(TAG, "onChildStateChanged")
    }


    override fun onCloseStack() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onCloseStack")
        }
        // The stack closes with animation.
        mStack?.close(true)
    }


    override fun onCloseStackEditView() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "onCloseStackEditView size::" + mCacheManager.itemList
                    .size + " mIsStackEditViewOpen:" + mIsStackEditViewOpen
            )
        }
        // Returns unless the edit view is open, so a repeated close does nothing.
        if (!mIsStackEditViewOpen) {
            return
        }
        mIsStackEditViewOpen = false
        for (item: ItemViewModel in mCacheManager.itemList) {
            item.view?.alpha = 1f
        }
        val card: IGroupCard? = this.groupCard
        if (card != null) {
            // The card rebuilds its carousel from the cached items at the edit view's current
            // position, or 0 without one, before the cache is cleared.
            card.initCarouselViews(
                mCacheManager.itemList,
                mStack?.editView?.currentPosition ?: 0,
                true, true
            )
        }
        mCacheManager.clearItemList()
        mRecyclerView = null
    }


    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // On tablets the card name view is set up again for the new configuration.
        if (AppFeatureUtils.isTablet()) {
            val view: OplusBubbleTextView? = stackName as? OplusBubbleTextView
            if (view != null) {
                val currentLauncher: Launcher? = launcher
                if (currentLauncher != null) {
                    mCardNameHelper.initCardName(view, currentLauncher)
                }
            }
        }
    }


    /**
     * Runs when the launcher is destroyed. It tears down the model as destroyAndRelease does,
     * marks the view detached, drops drag listener content and removes both registrations, but
     * keeps attachedInstance and the stack objects.
     */
    override fun onDestroy(source: LifecycleOwner) {
        super.onDestroy(source)
        LogUtils.i(TAG, "onDestroy this:$this")
        mUpdateDatabaseRunnable?.let {
            (OplusExecutors.UTILS_EXECUTOR.handler as Handler).removeCallbacks(it)
        }
        mUpdateDatabaseRunnable = null
        clearCardCachedElement()
        cardModelWrapper.pause()
        cardModelWrapper.destroy()
        cardModelWrapper.unSubscribed()
        this.hasReleased = cardModelWrapper.release(false)
        hasDetached = true
        if (mDragListener.content != null) {
            mDragListener.content = null
            mDragListener.loadCode = 4
        }
        val currentLauncher: Launcher? = launcher
        if (currentLauncher != null) {
            LogUtils.d(TAG, "onDestroy removeObserver, this:$this")
            currentLauncher.lifecycle.removeObserver(this)
            currentLauncher.stateManager.removeStateListener(this)
        }
        CardCreator.callBack?.innerCallback = null
        LogUtils.d(TAG, "onDestroy end")
    }


    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Resets the group card creation time and animation state, and removes a pending size
        // report.
        CardCreator.lastCreateGroupCardTime = 0L
        hasDetached = true
        mIsCurrentInAnim = false
        mLastCardAnimTime = 0L
        Choreographer.getInstance().removeFrameCallback(mSizeChangeFrameCallback)
        val activity: Activity? = launcher
        if (activity != null && !activity.isDestroyed) {
            // Child data is cached only while the launcher activity is alive.
            cacheCardElement()
        }
        // Full release only when the view was marked unsubscribed and was not dragged to the
        // assistant; otherwise only attachedInstance is cleared and the model is kept.
        if (!unsubscribedMark || getItemInfo().mDragToAssistant) {
            attachedInstance = null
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
        // Registrations are removed here only while the launcher is alive; onDestroy removes them
        // otherwise.
        if (currentActivity != null && !currentActivity.isDestroyed) {
            LogUtils.d(TAG, "onDetachedFromWindow")
            launcher?.let {
                LogUtils.d(TAG, "onDetachedFromWindow removeObserver, this:$this")
                it.lifecycle.removeObserver(this)
                it.stateManager.removeStateListener(this)
            }
        }
    }


    override fun onDisplayStateChanged(state: GroupCardDisplayState) {
        LogUtils.i(TAG, "onDisplayStateChanged:state:$state")
        // Only stored; enableCacheView carries it to a new host.
        mGroupCardDisplayState = state
    }


    override fun onExpandStack(
            itemList: MutableList<ItemViewModel>, focusIndex: Int, openStackType: String,
            direction: Int, initialVelocity: Float
    ) {
        // The card's answer to openStack. It is rejected when stacks are unsupported, under the
        // effect panel, or before the recycler exists.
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
        if (mRecyclerView == null) {
            LogUtils.d(TAG, "The layout is not loading complete return")
            return
        }
        // The card's items replace the cache and are made opaque.
        mCacheManager.clearItemList()
        mCacheManager.addAllItem(itemList)
        for (item in mCacheManager.itemList) {
            item.getView().setAlpha(1f)
        }
        val stackLocal: BreenoStack? = mStack
        stackLocal?.setGroupView(this)
        mFocusIndex = focusIndex
        // Unknown type strings fall back to PULL_DOWN.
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
        // A pull-down open starts its animation with the fling velocity, sets the open flag on
        // completion, and vibrates for a nonzero velocity; other types open the edit view
        // directly.
        if (openType == Stack.OpenStackType.PULL_DOWN) {
            StackEditAnimationHelper.setStartVelocityForOpenAnim(initialVelocity.toDouble())
            mBreenoEventHelper?.openStackEditViewByPullingDown(direction) { _, _ ->
                mIsStackEditViewOpen = true
            }
            if (initialVelocity != 0f) {
                vibrate()
            }
        } else {
            mStack?.openStackEditView(openType, StackUtils.ToggleBar.isToggleBarState())
        }

    }


    override fun onGroupCardModeChanged(isSupportSceneAbility: Boolean) {
        LogUtils.d(TAG, "onGroupCardModeChanged: $isSupportSceneAbility")
        // The card can switch scene ability at any time; the next measure uses the new padding
        // rules.
        mIsSupportSceneAbility = isSupportSceneAbility
    }


    override fun onGroupCardViewInAnimation(isInAnimation: Boolean) {
        LogUtils.d(TAG, "onGroupCardViewInAnimation: $isInAnimation")
        // Only changes act. When animation starts while the last launched child card is still
        // closing, that app transition is ended with the scroll-to-switch reason.
        if (mIsCurrentInAnim != isInAnimation) {
            mIsCurrentInAnim = isInAnimation
            if (isInAnimation) {
                val groupChildCardView: View? = launcher
                        ?.getStartCardActivityHelper()
                        ?.getLastStartCard()
                        ?.cardView
                val groupChildCardInfo: LauncherCardInfo? =
                        groupChildCardView?.getTag() as? LauncherCardInfo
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
            // Start time while animating, 0 otherwise.
            mLastCardAnimTime = if (isInAnimation) SystemClock.uptimeMillis() else 0
        }
    }


    override fun onIconChanged(): View {
        LogUtils.d(TAG, "onIconChanged")
        // Returns this view as the one to update.
        return this
    }


    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Under the effect panel, children get no touches.
        if (isInToggleBarEffectState()) {
            // Intercept all touches while in the toggle bar effect state
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event == null) {
            return super.onKeyDown(keyCode, event)
        }
        when (keyCode) {
            KeyEvent.KEYCODE_ENTER -> {
                // Enter with focus starts tracking, so onKeyUp sees isTracking and a held key goes
                // to onKeyLongPress.
                if (hasFocus()) {
                    event.startTracking()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // A long Enter is consumed so it does nothing else.
            KeyEvent.KEYCODE_ENTER -> {
                return true
            }
        }
        return super.onKeyLongPress(keyCode, event)
    }


    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (event == null) {
            return super.onKeyUp(keyCode, event)
        }
        when (keyCode) {
            KeyEvent.KEYCODE_ENTER -> {
                // A tracked, focused Enter opens the stack through the card with a name type and
                // moves focus to the center view. This is skipped in TOGGLE_BAR, in PAGE_PREVIEW
                // or while dragging, but the key is consumed either way.
                if (event.isTracking && hasFocus()) {
                    val activity = getLauncher()
                    if (activity != null) {
                        if (!activity.isInState(LauncherState.TOGGLE_BAR)
                            && !activity.isInState(LauncherState.PAGE_PREVIEW)
                            && !activity.dragController.isDragging
                        ) {
                            val openStackType = if (activity.isInState(LauncherState.NORMAL)) {
                                Stack.OpenStackType.PULL_DOWN
                            } else {
                                Stack.OpenStackType.PULL_DOWN
                            }
                            val stack = if (StackUtils.ToggleBar.isToggleBarState()) {
                                Stack.OpenStackType.CLICK_STACK_NAME_TOGGLE_BAR
                            } else {
                                Stack.OpenStackType.CLICK_STACK_NAME_NORMAL
                            }
                            openStack(stack.description)
                            mStack?.getEditView()?.setFocusedOnCenterView()
                        }
                    }
                    return true
                }
            }
        }
        return super.onKeyUp(keyCode, event)
    }


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        TraceHelper.traceBegin(Trace.TRACE_TAG_VIEW, "$TAG:onLayout")
        super.onLayout(changed, left, top, right, bottom)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onLayoutProcess", " Requested:$isLayoutRequested")
        }
        // Removing before posting keeps one pending report per frame, so onSizeChangeNotifySDK
        // runs once after several layout changes.
        if (changed) {
            // Remove any pending size change callback and post it again for the next frame.
            Choreographer.getInstance().removeFrameCallback(mSizeChangeFrameCallback)
            Choreographer.getInstance().postFrameCallback(mSizeChangeFrameCallback)
        }
        TraceHelper.traceEnd(Trace.TRACE_TAG_VIEW)
    }


    /**
     * Sdk回调，当前smartView的View加载结束
     * @param success 是否加载成功
     */
    override fun onLoadFinished(success: Boolean) {
        LogUtils.d(TAG, "onLoadFinished $success this:$this")

        // Handled on the main thread in a new scope not tied to this view. The first load is
        // marked done, a fully transparent card view is shown, and 1000 or 1001 goes to
        // handleGetViewCallback.
        CoroutineScope(Dispatchers.Main).launch {
            val card = cardModelWrapper.cardModel?.card
            val groupCard = card as? IGroupCard
            // 1000: load success, 1001: load fail
            val code = if (success) 1000 else 1001
            if (groupCard != null) {
                mInitLoad = true
                val srcView = groupCard.getView()
                if (srcView != null && srcView.alpha == 0f) {
                    srcView.alpha = 1f
                    LogUtils.d(TAG, "onLoadFinished: setAlpha=1f, view: $srcView this: $this")
                }
                handleGetViewCallback(groupCard.getView(), code)
            }

            LogUtils.i(TAG, "onLoadFinished success:$success" +
                    ", mInitLoad:$mInitLoad" +
                    ", groupCard:$groupCard, this:$this")

        }
    }


    /**
     * Sdk回调，当前smartView的View开始加载
     */
    override fun onLoadStart() {
        // Only logs; nothing is prepared at load start.
        LogUtils.d(TAG, "onLoadStart")
    }


    override fun onLongClick(popupItems: Popup?): Boolean {
        LogUtils.d(TAG, " popupItems=$popupItems")
        // Popup side and items are stored and the shortcut list cleared even when the press is
        // then rejected.
        mLocation = popupItems?.location
        poupItems = popupItems?.items
        mSystemShortcutList.clear()
        // A press that came too late makes the card exit long press mode, and false is returned.
        if (shouldThrowTimeoutLongPressCB()) {
            exitLongPress()
            LogUtils.i(TAG, "onLongClick, notifyCardExitLongPress cause shouldThrowTimeoutLongPressCB")
            return false
        }
        getLauncher()?.let {
            val systemShortcut = LauncherCardUtil.getUsSystemShortCuts(this, itemInfo, it, popupItems?.items)
            mSystemShortcutList.addAll(systemShortcut)
        }
        // Launcher shortcuts are collected and the long press helper restarted, which drives the
        // popup.
        val helper = longPressHelper
        helper?.apply {
            cancelLongPress()
            triggerLongPress()
        }
        return true
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        TraceHelper.traceBegin(Trace.TRACE_TAG_VIEW, "$TAG:onMeasure")
        getLauncher()?.apply {
            val availableWidth = MeasureSpec.getSize(widthMeasureSpec)
            val availableHeight = MeasureSpec.getSize(heightMeasureSpec)
            val realWidth = ScreenInfo.getWindowBounds().width()
            // Skip the size adjustment when the available width does not fit the window width
            if (androidx.appcompat.widget.ErrorLogAndLayoutHelper.isTwoPanels(this) && availableWidth * 2 < realWidth / 2 ||
                !androidx.appcompat.widget.ErrorLogAndLayoutHelper.isTwoPanels(this) && availableWidth > realWidth
            ) {
                // Padding is not adjusted when the width does not fit: in two panels when width
                // times 2 is under half the window, and otherwise when width exceeds it. For
                // example, window 2000, two panels and width 400 give 800 < 1000, so it is
                // measured to 400 as is.
                LogUtils.i("Card", TAG, "availableWidth=$availableWidth, realWidth=$realWidth")
                setMeasuredDimension(availableWidth, availableHeight)
                TraceHelper.traceEnd(Trace.TRACE_TAG_VIEW)
                return
            }
            // Padding and card name are set before super measures the children with them.
            adjustOnMeasure(availableWidth, availableHeight)
            mCardNameHelper.measureGroupCardName(this)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        TraceHelper.traceEnd(Trace.TRACE_TAG_VIEW)
    }


    /**
     * Sdk回调，给桌面消息
     * @param code
     * @param data
     */
    override fun onMessage(code: Int, data: String) {
        LogUtils.d("Card", TAG, "onMessage code:$code, data:$data")
        // The card message is processed and answered through the shared helper.
        InstantCardMessageHelper.processMessageAndReply(this.groupCard, code, data)
    }


    override fun onOpenStackEditView() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onOpenStackEditView")
        }
        // The card drops its carousel while the stack edit view shows the items.
        this.groupCard?.clearCarouselViews()
        mIsStackEditViewOpen = true
    }


    override fun onPause(owner: LifecycleOwner) {
        // The card pauses when the launcher pauses.
        pauseCard()
    }


    /**
     * radius变化时通知SDK方法
     * @param column 列数
     * @param row 行数
     */
    fun onRadiusChangeNotifySDK(column: Int, row: Int) {
        val launcher = getLauncher()
        // The radius is computed from the icon size for the given grid and sent under the key
        // radius; nothing is sent without a device profile.
        if (launcher?.deviceProfile != null) {
            val map: MutableMap<String, Any> = HashMap()
            val gcRadius = IconUtils.getBigFolderOrCardRadius(LauncherApplication.getAppContext(),launcher.deviceProfile.cellLayout().getIconSizeTmp(column,row) )
            LogUtils.d(TAG, "onRadiusChangeNotifySDK radius:$gcRadius column:$column row:$row")
            map["radius"] = gcRadius
            this.groupCard?.invokeMethod("onRadiusChangeNotifySDK", map)
        }
    }


    /**
     * 根据needBlur为targetView添加或移除模糊
     * @param targetView 需要模糊的view
     * @param needBlur 是否需要模糊
     * @param extras 模糊参数
     * @return 是否处理成功
     */
    override fun onRequestBlur(targetView: View, needBlur: Boolean, extras: Map<String, Any>): Boolean {
        LogUtils.toFile(TAG, "onRequestBlur: needBlur=$needBlur, targetView=$targetView")
        getLauncher()?.apply {
            cardBlurManager?.let {
                return if (needBlur) {
                    targetView.run {
                        // Views other than the carousel blur background get the card radius as a
                        // tag before blur is created.
                        if (!javaClass.name.contains("CarouselBlurBackgroundView")) {
                            setTag(R.id.key_blur_view_radius, mRadius)
                        }
                    }
                    // Returns the blur manager's result; false with an error log when launcher or
                    // manager is missing.
                    it.createBlurForView(targetView, extras, 6)
                } else {
                    it.removeBlurView(targetView)
                }
            }
        }
        LogUtils.e(TAG, "onRequestBlur error, Launcher is null!")
        return false
    }


    override fun onResume(owner: LifecycleOwner) {
        // Resumes with the debounce, then updates the card's page and clears pull-down blocking
        // state.
        resumeCard(false)
        setCurrentLocationIfNeeded()
        mBreenoEventHelper?.clearPullingDownBlockingCache()
    }


    /**
     * 尺寸变化通知SDK
     */
    fun onSizeChangeNotifySDK() {
        val groupCard = this.groupCard
        val view = groupCard?.getView()
        // Reports only a positive measured size that differs from the last report; for example,
        // 0x0 before the first layout is ignored, and a repeated 300x200 is sent once.
        if (view != null && view.measuredWidth > 0 && view.measuredHeight > 0
            && (mSmartViewWidth != view.measuredWidth || mSmartViewHeight != view.measuredHeight)
        ) {
            mSmartViewWidth = view.measuredWidth
            mSmartViewHeight = view.measuredHeight
            this.groupCard?.onSizeChange(view.measuredWidth, view.measuredHeight)
            if (LogUtils.isLoggableDebug()) {
                CallerLogger.log(Debug.getCallers(2),
                        TAG,
                        ("onSizeChangeNotifySDK," +
                                "onSizeChange,measuredWidth= " + view.measuredWidth + ",measuredHeight= " +
                                view.measuredHeight) + ",caller="
                )
            }
        }
    }


    override fun onStackUpdate(itemList: MutableList<ItemViewModel>) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onStackUpdate, itemList: $itemList")
        }
        // Updates are ignored while the stack closes.
        if (mStack?.isAnimatingClosed() == true) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onStackUpdate, stack is closing, return.")
            }
            return
        }
        mStack?.getBreenoStackEditView()?.cancelOnStackUpdateAnimIfNeeded()
        val oldList = mCacheManager.itemList.toList()
        // Skips when both lists have the same ids in the same order.
        if (oldList.size == itemList.size) {
            val notNeedUpdate = oldList.indices.all { index ->
                val tmp = itemList.getOrNull(index)
                tmp?.id == oldList[index].id
            }
            if (notNeedUpdate) {
                return
            }
        }
        // The stack animates from old to new; only at the end is the card told and the cache
        // replaced, so the cache holds the old list meanwhile.
        mStack?.onStackUpdate(oldList, itemList) {
            val groupCard = this.groupCard
            groupCard?.onItemChangeAnimationEnd()
            mCacheManager.clearItemList()
            mCacheManager.addAllItem(itemList)
        }
    }


    override fun onStartActivity(view: View, radius: FloatArray, intentList: List<Intent>) {
        LogUtils.d(TAG, "onStartActivity view:$view")
        var index = 0
        radius.forEach { radius ->
            LogUtils.d(TAG, "onStartActivity: radius = index = $index, value = $radius")
            index++
        }
        // Radii and view are kept for getChildCardRadiusArr and getChildView before the launch
        // decision.
        childCardRadiusArr = radius
        childView = view
        // 该卡片需要反向回到起点时不启动应用
        if ((view.tag as? LauncherCardInfo)?.clickForRecentAnimReverse() == true) {
            // A card that must reverse a recent animation is not launched.
            LogUtils.d(TAG, "onStartActivity: find card, no need to start")
            return
        }
        val launcher = getLauncher()
        // Otherwise the start helper launches with the card's intents.
        launcher?.startCardActivityHelper?.onSeedStartActivity(view, intentList, false, null)
    }


    override fun onTargetViewChanged(view: View, radius: FloatArray, ev: MotionEvent) {
        LogUtils.d(TAG, "onTargetViewChanged view:$view")
        var index = 0
        radius.forEach { radius ->
            LogUtils.d(TAG, "onTargetViewChanged: radius = index = $index, value = $radius")
            index++
        }
        // Same bookkeeping as onStartActivity, without a launch.
        childCardRadiusArr = radius
        childView = view
    }


    override fun onTitleChanged(title: String) {
        LogUtils.d(TAG, "onTitleChanged: setCardName: $title")
        // The new title goes through the same update and database path.
        setCardNameAndUpdateDb(title)
    }


    override fun setPreviewUiData(s: String) {
        LogUtils.d(TAG, "setPreviewUiData: s.length = " + s.length)
        try {
            // Parses a JSON list of drag infos into child card data; a null result sends an empty
            // list and a parse error is logged.
            val type = object : TypeToken<MutableList<GroupChildCardDragInfo>>() {}.type
            Gson()
                .fromJson<MutableList<GroupChildCardDragInfo>>(
                    s,
                    type
                )?.map { previewUiData ->
                    GroupChildCardDataInfo(previewUiData.cardIdentity, previewUiData.uiData)
                }?.toList()?.let {
                    groupCard?.setChildCardDataInfo(it)
                } ?: kotlin.run {
                groupCard?.setChildCardDataInfo(emptyList())
            }
        } catch (e: Throwable) {
            LogUtils.e(TAG, "setPreviewUiData, s.size = " + s.length + ", error: $e")
        }
    }


    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // toggle栏动画过程中，拦截触摸
        if (isInToggleBarEffectState()) {
            // Under the effect panel this view consumes nothing.
            return false
        }

        // ArrangeLayoutSpringAnimation running, block touch
        if (ArrangeLayoutSpringAnimationHelper.getInstance().isRunning()) {
            // Touches are not consumed while the arrange spring animation runs.
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "Arrange_Layout",
                    TAG,
                    "ArrangeLayoutSpringAnimationHelper running skip"
                )
            }
            return false
        }
        // The drag scale and the 0.75 long press timeout factor are set on each event before the
        // helpers see it.
        setScaledValueWhenDrag(1.02f)
        longPressHelper.setLongPressTimeoutFactor(0.75f)
        longPressHelper.onTouchEvent(ev)
        longClickEffectHandler.onTouchEvent(ev)
        return super.onTouchEvent(ev)
    }


    /**
     * 打开StackEditView
     * @param openStackType ： 打开的动效类型
     * @param isToggleState : 是否处于toggle状态
     */
    fun openStackEditView(openStackType: Stack.OpenStackType?, isToggleState: Boolean) {
        // Does nothing without a stack.
        mStack?.openStackEditView(openStackType, isToggleState)
    }


    override fun pauseCard() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, logCardInfo() + "tryPauseCard: caller: " + Debug.getCallers(5))
        }

        // The pending debounced resume is removed so it cannot undo this pause.
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(mPendingResumeCardTask)
        cardModelWrapper.pause()
    }


    override fun playSmartCardAnimator(oldView: View?, newView: View?) {
        // Nothing to animate for the same view; only the draw flag reset is scheduled 16 ms later.
        if (oldView == newView) {
            LogUtils.d("Card", TAG + logCardInfo(), "playSmartCardAnimator: no need anim for newView = oldView")
            ChoreographerUtil.postFrameCallbackDelay(mResetDrawPicFlagForCache, 16)
            return
        }
        // The swap animation runs in the launcher's scope once it is at least started.
        coroutineScope?.launchWhenStarted { playSmartCardAnimatorSuspend(oldView, newView) }
    }


    override fun refreshForPermissionChanged(hasPermission: Boolean, needReCreate: Boolean) {
        LogUtils.d(TAG, "refreshForPermissionChanged hasPermission:$hasPermission, needReCreate:$needReCreate")
        // Regroups only when the workspace's current page can be found.
        val currentPage =
            Launcher.getLauncher(context)?.workspace?.run { getPageAt(currentPage) as CellLayout }
        if (currentPage == null) {
            return
        }
        tryRegroup()
    }


    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        when (direction) {
            // Only directional focus moves reach super; other requests return false.
            View.FOCUS_UP, View.FOCUS_DOWN, View.FOCUS_LEFT, View.FOCUS_RIGHT, View.FOCUS_FORWARD, View.FOCUS_BACKWARD -> {
                return super.requestFocus(direction, previouslyFocusedRect)
            }

            else -> return false
        }
    }


    fun resetPressAnimStateForLongClick() {
        // Only logs.
        LogUtils.d(TAG, "resetPressAnimStateForLongClick")
    }


    internal fun resetPullDown() {
        // Cancels the pull-down springs and puts the scale of this view, recycler and background,
        // and the name and indicator offsets, back to rest, undoing doPullDownAnimation and
        // updateViewsForScale.
        rvScaleWrapper?.cancel()
        bgScaleWrapper?.cancel()
        animationHelper!!.clearAllViewSpringAnim()
        scaleX = 1.0f
        scaleY = 1.0f

        val rv = getGCPRecyclerView()
        if (rv != null) {
            rv.scaleX  = 1.0f
            rv.scaleY  = 1.0f
        }

        val bgView = bgView
        if (bgView != null) {
            bgView.scaleX = 1.0f
            bgView.scaleY = 1.0f
        }

        val textView = stackName
        if (textView != null) {
            textView.translationY = 0.0f
        }

        val indicatorView = indicatorView
        if (indicatorView != null) {
            indicatorView.translationX = 0.0f
        }
    }


    override fun sendMessage(data: String) {
        // The message goes to the card through the model wrapper.
        cardModelWrapper.sendMessage(data)
    }




    override fun setCardModel(cardModel: CardModel) {
        // onView is true only when not dragged from the assistant, the model is not yet created
        // and no preload is running; the model is created right after.
        val onView = itemInfo?.mDragFromAssistant != true && !cardModel.hasCreate() && !CardPermissionManager.getInstance().isCardPreload(context)
        cardModelWrapper.setCardModel(cardModel, this, onView)
        cardModelWrapper.create()
    }


    override fun setCardNameAndUpdateDb(newTitleText: String?) {
        if (itemInfo == null) {
            LogUtils.i(TAG, "setCardNameAndUpdateDb cardInfo is null")
            return
        }

        val oldTitleText = mCardNameHelper.cardName?.text
        val curTitleText = itemInfo?.title?.toString()
        // Updates when the new title is non-empty and the shown, stored and new titles are not all
        // equal. For example, shown and stored "A" with new "A" only redraws, while new "B" stores
        // B, writes the database and animates the text.
        val needUpdate =
            !(oldTitleText == curTitleText && curTitleText == newTitleText) && !newTitleText.isNullOrEmpty()
        LogUtils.i(TAG, "setCardNameAndUpdateDb needUpdate:$needUpdate, oldTitleText:$curTitleText,newTitleText:$newTitleText, curTitleText:$oldTitleText")
        if (needUpdate) {
            itemInfo?.title = newTitleText
            updateDatebase(itemInfo!!)
            launcher?.lifecycleScope?.launch(Dispatchers.Main) {
                val oplusTextView = mCardNameHelper.cardName
                StackViewHelper.playTitleSwitchAnimation(
                    oplusTextView,
                    newTitleText,
                    mCardNameHelper.cardName?.shouldTextBeVisible()
                )
            }
        } else {
            val oplusTextView = mCardNameHelper.cardName
            oplusTextView?.invalidate()
        }
    }


    fun setChildCardJumpAction(view: View) {
        // The card sets the jump action on the view.
        groupCard?.setChildCardJumpAction(view)
    }


    fun setChildCardRadiusArr(childCardRadius: FloatArray) {
        // Replaces the radii kept for the child card launch.
        childCardRadiusArr = childCardRadius
    }


    fun setCurrentLocation(atPage: Int) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setCurrentLocation,page= $atPage,caller=" + Debug.getCallers(5))
        }
        // The worker holds only a weak reference, so a queued update does not keep the view alive.
        val groupCardView = WeakReference(this)
        OplusExecutors.UTILS_EXECUTOR.submit(Runnable {
            setCurrentLocationOnWorker(groupCardView, atPage)
            return@Runnable
        })
    }


    /** Tells the group card, off the main thread, which page it is on; nothing once the view is gone. */
    private fun setCurrentLocationOnWorker(groupCardView: WeakReference<GroupCardView>, atPage: Int) {
        groupCardView.get()?.groupCard?.setCurrentLocation(atPage)
    }

    fun setCurrentLocationIfNeeded() {
        val launcher = getLauncher() ?: return
        val workspace = launcher.workspace ?: return
        // The card's own page, or the current page without item info; only a change is sent.
        val atPage =
            if (itemInfo != null) workspace.getPageIndexForScreenId(itemInfo!!.screenId) else workspace.currentPage
        if (mLastPage == atPage) {
            LogUtils.d(TAG, "setCurrentLocationIfNeeded: lastPage equal to atPage,return")
            return
        }

        setCurrentLocation(atPage)
        mLastPage = atPage
    }


    fun setDragView(dragView: DragView<*>?) {
        this.dragView = dragView
    }


    override fun setDrawPicForDrag(isDrawPicForDrag: Boolean) {
        mIsDrawPicForDrag = isDrawPicForDrag
        // Unlike mResetDrawPicFlagForCache, the card is told and a redraw requested.
        groupCard?.setDrawPicForDrag(isDrawPicForDrag)
        invalidate()
    }


    override fun setVisibility(visibility: Int) {
        // Hiding works through alpha and the name; only VISIBLE reaches super, and other values
        // leave the view's own visibility as it is.
        val isVisible = visibility == View.VISIBLE
        val alpha = if (isVisible) 1.0F else 0.0F
        setAlpha(alpha)
        setTextVisible(isVisible)
        if (visibility == 0) {
            super.setVisibility(View.VISIBLE)
        }
    }




    override fun setSmartView(smartView: View?) {
        // Only stores the view; the swap animation and showLoadingIfNeed read it.
        this.smartView = smartView
    }


    override fun setTextAlpha(alpha: Float) {
        // Only the name fades; the card is untouched.
        mCardNameHelper.cardName?.setAlpha(alpha)
    }


    override fun setTextVisible(isVisible: Boolean) {
        val visible =
            if (isVisible && 0.0f != FontManager.INSTANCE.get(context).mTextSizeScale && !SizeSpacingConfig.shouldShowFolderNameInBackground()) {
                true
            } else {
                false
            }
        mCardNameHelper.cardName?.let {
            it.setTextVisibility(visible)
        }
    }


    override fun shouldShowCard(): Boolean {
        launcher?.let { launcher ->
            val isDragInLauncher = launcher.workspace?.let { CardReorderInject.isDragInLauncher(it) }
            if (isDragInLauncher != true) {
                LogUtils.i("Card", TAG, "resumeCard but is NOT in Launcher")
                return false
            }

            val currentPage = launcher.workspace.currentPage
            val atPage =
                if (itemInfo != null) launcher.workspace.getPageIndexForScreenId(itemInfo!!.screenId) else currentPage
            if (!launcher.workspace.visiblePageIndices.contains(atPage)) {
                LogUtils.i("Card", TAG, "resumeCard but card is NOT at this page, atPage = $atPage, currentPage = $currentPage")
                return false
            }
        }
        return true
    }


    override fun showLoadingIfNeed() {
        // Skips while fold cache data exists.
        if (FoldDeviceCardRecorder.cachedGroupCardDataInfo != null) {
            LogUtils.d(TAG, "showLoadingIfNeed FoldDeviceCardRecorder is enable cache")
            return
        }
        val launcherTemp = launcher
        LogUtils.d(TAG, "showLoadingIfNeed: smartView=$smartView, defaultCard=$defaultCard, isContentEmpty=$isContentEmpty, this=$this, launcherTemp=$launcherTemp")
        // A placeholder is inflated only with no smart view, no placeholder, empty content and a
        // launcher; it is clipped to mRadius, added and stored.
        if (smartView == null && defaultCard == null && isContentEmpty && launcherTemp != null) {
            LogUtils.d(TAG, "showLoadingIfNeed: " + logCardInfo())
            // 显示Loading
            val defaultCardView = LayoutInflater.from(launcherTemp).inflate(
                R.layout.default_group_card_view, this, false
            ) as DefaultCardView
            LauncherCardUtil.clipCardView(defaultCardView, mRadius.toFloat(), false, true)
            addView(defaultCardView)
            defaultCardView.initial(DefaultCardInitCallback(0))
            LogUtils.d(TAG, "showLoadingIfNeed: addView, defaultCardView: $defaultCardView this: $this")
            defaultCard = defaultCardView
            // Its fade-in plays only while shouldPlayCardAnimator was still false.
            if (!shouldPlayCardAnimator) {
                shouldPlayCardAnimator = true
                playSmartCardAnimator(null, defaultCard)
            }
        }
    }


    fun startGroupCardExposure() {
        // Exposure tracking is started by the card.
        groupCard?.startGroupCardExposure()
    }


    fun tryRegroup() {
        // The card refreshes; nothing happens without a card.
        groupCard?.let {
            LogUtils.d(TAG, "tryRegroup")
            it.refresh()
        }
    }


    override fun updateItemFinalScale(finalScale: Float) {
        // The stack gets the item scale.
        mStack?.setGroupViewItemScale(finalScale)
        LogUtils.i(TAG, "updateItemFinalScale-finalScale:$finalScale")
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)


    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes)


    fun updatePaddingTopIfNeed() {
        // Only for tablets when the card is not on the shown page. For example, background top
        // padding 24 and mBgWidth 8 give 16; if paddingTop is 10, layout is requested.
        if (!ScreenUtils.isTablet() || isShownOnCurrentPage) {
            return
        }
        val launcher = launcher
        val deviceProfile = launcher?.deviceProfile
        val config = deviceProfile?.mWidgetSizeConfig
        val bgPaddingTop = if (launcher != null && deviceProfile != null && config != null) {
            config.mBgPaddingTop
        } else {
            0
        }
        val shouldPadding = bgPaddingTop - mBgWidth
        if (shouldPadding > 0 && shouldPadding != paddingTop) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "updatePaddingTopIfNeed")
            }
            requestLayout()
        }
    }

    fun updateSplitMinimizeMode(isInMinimize: Boolean) {
        // Only changes act; the indicator follows the mode.
        if (mIsInSplitMinimizeMode != isInMinimize) {
            mIsInSplitMinimizeMode = isInMinimize
            DebugLog2.log("updateSplitMinimizeMode: ", TAG, isInMinimize)
            if (mIsInSplitMinimizeMode) {
                hideIndicator()
            } else {
                showIndicator()
            }
        }
    }


    override fun updateTargetView(view: View, ev: MotionEvent) {
        // Only logs.
        LogUtils.d(TAG, "updateTargetView")
    }


    override fun updateTextSize(launcher: com.android.launcher3.Launcher?, textSize: Float) {
        // The name helper applies the size.
        mCardNameHelper.updateTextSize(launcher, textSize)
    }


    fun updateViewsForScale() {
        val bgView = bgView
        val bgWidth: Int = bgView?.measuredWidth ?: 0
        val bgHeight = bgView?.measuredHeight ?: 0
        val bgScale = bgView?.scaleX ?: 1f
        var centerOffset = 0f

        // As the background scales around its center, the indicator shifts by half the width lost
        // and the name by half the height lost. For example, width 200 at scale 0.9 moves the
        // indicator 10 px, negative in LTR.
        indicatorView?.run {
            if (!Utilities.isRtl(resources)) {
                centerOffset = (1 - bgScale) * -bgWidth / 2f
            } else {
                centerOffset = (1 - bgScale) * bgWidth / 2f
            }
            translationX = centerOffset
        }
        stackName?.run {
            centerOffset = (1 - bgScale) * -bgHeight / 2f
            translationY = centerOffset
        }
    }


    private fun getViewScreenshot(
        showCardName: Boolean,
        needClipRadius: Boolean,
        saveBitmap: Bitmap?
    ): Bitmap? {
        // Null without children or with zero size.
        if (childCount == 0) {
            return null
        }
        if (width <= 0 || height <= 0) {
            LogUtils.d(TAG, "getViewScreenshot, bitmap width and height must be > 0")
            return null
        }
        //创建空白的bitmap
        val bitmap: Bitmap = saveBitmap ?: Bitmap.createBitmap(
            width, height,
            Bitmap.Config.ARGB_8888
        )
        //创建画布
        val canvas = Canvas(bitmap)

        // Radius clipping is applied only when asked.
        val radii = if (needClipRadius) radiusArr else null

        //遍历每个child进行截图
        for (index in 0 until childCount) {
            // Each child's software bitmap is drawn at its own bounds and recycled after drawing;
            // children without a bitmap are skipped.
            val child = getChildAt(index)
            if (child == null) {
                continue
            }
            val softBitmap = BitmapUtils.getSoftBitmapOfView(child) ?: continue
            val left = child.left
            val top = child.top
            val right = child.left + child.width
            val bottom = child.top + child.height

            //设置要绘制的区域
            val rect = Rect(left, top, right, bottom)

            //开始绘制
            canvas.drawPicture(BitmapUtils.bitmapToPicture(softBitmap, radii), rect)
            BitmapUtils.recycleBitmap(softBitmap)
        }
        return bitmap
    }


    override fun executeCardOnDragEnd(replaceChannel: Boolean) {
        // The flag is passed on to the model wrapper.
        cardModelWrapper.onDragEnd(replaceChannel)
    }


    fun getGCPRecyclerView(): View? {
        // Errors are logged and read as null.
        return runCatching {
            groupCard?.getAnimatorParams()?.get(GROUP_CARD_RECYCLER_VIEW_KEY) as? View
        }.onFailure { e ->
            ErrorLog.log("getGCPRecyclerView error:", e.message, TAG)
        }.getOrNull()
    }


    @JvmOverloads
    fun hideIndicator(isNotify: Boolean = false) {
        LogUtils.d(TAG, "updateIndicator: hide")
        // Optionally notifies the card of the state, then hides by reporting the popup as open.
        if (isNotify) {
            val state: Any = launcher?.stateManager?.state
                ?: LauncherState.NORMAL.toString()
            notifyCardState(state.toString())
        }
        groupCard?.onPopupStateChange(true)
    }


    override fun onStateTransitionComplete(finalState: LauncherState) {
        // Entering NORMAL shows the indicator, and going from NORMAL to OVERVIEW pauses the card.
        // A debounced resume is then always scheduled, and it still checks page, landscape and
        // interactive state.
        if (finalState == LauncherState.NORMAL) {
            LogUtils.d(TAG, "onStateChange: Enter Normal")
            showIndicator()
        }
        launcher?.let { launcher ->
            if (launcher.isFromState(LauncherState.NORMAL) && finalState == LauncherState.OVERVIEW) {
                pauseCard()
            }
            resumeCard(false)
        }
        // The background fades out in NORMAL when it faded in and no drag is running.
        if (finalState == LauncherState.NORMAL && dragView == null && isBgFadeIn) {
            animBg(false)
        }
    }


    override fun onStateTransitionStart(toState: LauncherState) {
        // Leaving for any state except NORMAL and OVERVIEW hides the indicator unless the effect
        // panel is up; NORMAL to ALL_APPS pauses the card.
        if (
            toState != LauncherState.NORMAL
            && toState != LauncherState.OVERVIEW
            && !isInToggleBarEffectState()
        ) {
            LogUtils.d(TAG, "onStateChange: Exit $toState")
            hideIndicator()
        }
        launcher?.let { launcher ->
            if (toState == LauncherState.ALL_APPS && launcher.isFromState(LauncherState.NORMAL)) {
                pauseCard()
            }
        }
        if (isNeedAppearBgWhenStateChange(toState)) {
            animBg(true)
        }
        //清除搓纸机动画
        clearStackRunningAnimations(toState)
        // Only these target states update the stack's delete icon.
        if (
            toState == LauncherState.TOGGLE_BAR
            || toState == LauncherState.PAGE_PREVIEW
            || toState == LauncherState.NORMAL
        ) {
            mStack?.updateDeleteIconIfNeed(
                toState, Stack.ShowOrHideDeleteReason.LAUNCHER_STATE_CHANGE
            )
        }
    }


    @JvmOverloads
    fun showIndicator(isNotify: Boolean = false) {
        // Each call schedules DelayedIndicatorTask 1 s later, before any check.
        Executors.MAIN_EXECUTOR.postDelayed(DelayedIndicatorTask(
                this, 3
            ), 1000L
        )
        if (isNotify) {
            val state: Any = launcher?.stateManager?.state
                ?: LauncherState.NORMAL.toString()
            notifyCardState(state.toString())
        }
        if (mIsInSplitMinimizeMode) {
            LogUtils.d(TAG, "updateIndicator: split minimize mode, don't show")
            return
        }
        val mainState = launcher?.stateManager?.state
        val lastColorState = launcher?.stateManager?.lastColorState
        LogUtils.d(
            TAG,
            "updateIndicator show state:$mainState,lastColorState:$lastColorState, visiable:$visibility"
        )
        // Coming from SPRING_LOADED while not visible, the show waits 200 ms.
        if (launcher?.isFromState(LauncherState.SPRING_LOADED) == true && visibility != VISIBLE) {
            Executors.MAIN_EXECUTOR.postDelayed({
                groupCard?.onPopupStateChange(false)
            }, 200L)
        } else {
            groupCard?.onPopupStateChange(false)
        }
    }


    override fun startDrag() {
        // The rejection check stays off for the drag; endDrag re-runs it.
        mIsInDragMode = true
        GroupCardRejectHelper.cancelRejectAlarm()
        super.startDrag()
        notifyCardState("startDrag")
    }


    override fun resumeCard(ignoreState: Boolean, needOnVisible: Boolean) {
        // Checks in order: page shown, not landscape, device interactive.
        if (!shouldShowCard()) {
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, logCardInfo() + "tryResumeCard: caller: " + Debug.getCallers(5))
        }
        if (isLandscape()) {
            LogUtils.d(TAG, "resumeCard but is land scape , no need fresh.")
            return
        }
        if (!isInteractive) {
            LogUtils.i("Card", TAG, "resumeCard, can't resume CardModel while not isInteractive.")
            return
        }
        cardModelWrapper.resume(ignoreState)
    }


    override fun setCardName(name: String?) {
        var tempName = name
        // A blank name falls back to the configured name for the card type, else the default;
        // without item info it stays blank.
        if (tempName.isNullOrBlank()) {
            val launcherCardInfo = itemInfo
            if (launcherCardInfo != null) {
                val cardType: Int = launcherCardInfo.mCardType
                val cardConfigInfo = CardManager.getInstance().cardConfigInfoManager.getCardConfig(cardType)
                if (cardConfigInfo != null) {
                    tempName = cardConfigInfo.getCardName(context) ?: GroupCardUtil.getDefaultCardName(
                        context
                    )
                } else {
                    tempName = GroupCardUtil.getDefaultCardName(context)
                }
            }
        }
        val cardName = mCardNameHelper.cardName?.text
        LogUtils.i(
            TAG,
            "setCardName, name=$tempName, mCardNameHelper.cardName?.text=$cardName"
        )
        // The text is set only when it differs.
        if (mCardNameHelper.cardName?.text != tempName) {
            mCardNameHelper.cardName?.text = tempName
        }
    }


    override fun onMessage(
        code: Int,
        data: String,
        extraMap: Map<String, Any>?
    ) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.i(
                "Card", TAG, "onMessage with extraMap code:$code, data:$data, extraMap:$extraMap"
            )
        }
        // Same handling as the two-argument form, with extras passed on.
        InstantCardMessageHelper.processMessageAndReply(
            groupCard,
            code,
            data,
            null,
            extraMap
        )
    }

    /** Whether the toggle bar shows its effect panel on top. */
    private fun isInToggleBarEffectState(): Boolean =
        mLauncher?.toggleBarManager?.topState is com.android.launcher.togglebar.state.ToggleBarEffectState
}
