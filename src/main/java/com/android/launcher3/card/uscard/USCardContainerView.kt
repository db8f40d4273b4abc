/*
 * Manages one launcher card that holds up to four recommendation child cards on a 4x2 grid. It
 * positions each child, rounds its corners and clips drawing to a rounded rectangle, and animates
 * a background in the toggle-bar state. preformCardsRefresh takes a SeedContentResult and runs one
 * refresh at a time through mRefreshJob and mRefreshMutex. A refresh moves current children into
 * mPendingItemList, chooses either a single advice card or the service cards, and reuses or
 * inflates children into mItemList while marking mOccupied. It then waits for core animations and
 * any long press to end, plays a switch or loading-to-content animation, and removes children that
 * are no longer listed. onMeasure fills mCardSizeMap, which drives every child's layout params,
 * and longPressObserver with mMutexBetweenRefreshAndLongPress keeps long presses and the reveal
 * step from overlapping.
 */
package com.android.launcher3.card.uscard

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.RectEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.android.common.debug.LogUtils
import com.android.common.util.IconUtils
import com.android.launcher.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.OplusInvariantDeviceProfile
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.card.DefaultCardView
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.seed.SeedContentResult
import com.android.launcher3.dragndrop.DragView
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.states.OplusBaseLauncherState
import com.android.launcher3.util.GridOccupancy
import com.oplus.quickstep.utils.TracePrintUtil
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.os.PowerManager
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.view.children
import com.android.common.util.BrandComponentUtils
import com.android.launcher3.card.CommonCardView
import com.android.launcher3.card.seed.SeedEntranceHelper
import com.android.launcher3.card.seed.SelectedServiceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import android.content.res.Configuration
import android.util.Log
import android.util.TypedValue
import android.widget.ImageView
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.common.util.ExceptionWarnLog
import com.android.launcher.togglebar.state.ToggleBarLayoutState
import com.android.launcher3.card.seed.SeedCardClient
import com.android.launcher3.card.seed.StatisticsRecorder
import com.android.launcher3.dragndrop.CardIdentity
import com.android.launcher3.dragndrop.GroupChildCardDragInfo
import com.oplus.card.manager.domain.CardManager
import android.animation.AnimatorListenerAdapter
import android.view.MotionEvent
import com.android.launcher3.CellLayout
import com.android.launcher3.LauncherSettings
import com.android.launcher3.card.CardCreator
import com.android.launcher3.card.EngineMannerFactory
import com.android.launcher3.card.seed.SeedParams
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.views.BaseDragLayer
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.garberex.appcompat.roundRect.COUIRoundRectUtil
import com.garberex.appcompat.roundRect.COUIShapePath
import com.oplus.card.manager.domain.ICardView
import android.graphics.Bitmap
import android.util.ArrayMap
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import com.android.common.util.BitmapUtils
import com.android.common.util.DisplayDensityUtils
import com.android.launcher3.BubbleTextView
import com.android.launcher3.DeviceProfile
import com.android.launcher3.card.utils.CardLoadChecker
import com.garberex.appcompat.button.COUIButton
import com.google.gson.Gson
import com.android.common.config.AnimationConstant
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.card.cache.FoldDeviceCardRecorder
import com.android.launcher3.dragndrop.DragSurfaceAnimHelper
import kotlin.math.round
import android.os.Debug
import com.android.common.util.ThrowableLog
import com.android.launcher3.card.CardPermissionManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import android.view.LayoutInflater
import com.android.common.util.FontManager
import com.android.common.util.LoadingShimmerCallbacks
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import android.content.ComponentName
import com.android.launcher3.Workspace

/**
 * The state listener shows or hides the background on launcher state transitions. The lifecycle
 * observer pauses children on pause and replays a stored refresh result on start or resume.
 */
class USCardContainerView : LauncherCardView, StateManager.StateListener<LauncherState>, DefaultLifecycleObserver {
    constructor(context: Context) : super(context)

    /**
     * Refresh coroutines are started with launchWhenStarted on the launcher's lifecycle scope, so
     * their bodies suspend while the launcher is below STARTED.
     */
    private val coroutineScope: LifecycleCoroutineScope =
        Launcher.getLauncher(context).lifecycleScope
    /**
     * This is non-null while a refresh coroutine is active. preformCardsRefresh stores new results
     * instead of starting a second job, and the job's completion handler sets it back to null
     * before replaying anything stored.
     */
    private var mRefreshJob: Job? = null
    private var defaultCard: DefaultCardView? = null
    /**
     * Holds the switch animators that addCardRefreshAnim appends while children are inflated.
     * Whether it is empty decides if playCardsRefreshAnim plays an AnimatorSet or simply reveals
     * the new cards. It is cleared after every refresh and in revertPendingList.
     */
    private var mCardRefreshAnimatorList = ArrayList<Animator>()
    /**
     * Shared with mUpdateAnimHelper and cleared together with mCardRefreshAnimatorList after a
     * refresh or a revert.
     */
    private var mCardRefreshMap: MutableMap<View, List<Animator>> = mutableMapOf()
    /**
     * Holds the current alpha of the long-press fade, which runs between 0.3 and 1. A fade-in
     * starts from this value, so an interrupted fade-out resumes without a jump.
     */
    private var mCardAlpha = 1f
    /**
     * Holds the padding last computed by applyPadding. getCardBoundsForPopupShortCut reads it to
     * trim the popup anchor rectangle.
     */
    private val mPaddingCache = Rect()
    /**
     * These two rectangles bound the background animation. The start rectangle equals the card
     * content edge, the end rectangle is that edge pushed outward by mBgWidth, and
     * drawBackgroundIfNecessary interpolates between them.
     */
    private val mBgDrawRectOnAnimStart = Rect()
    private val mBgDrawRectOnAnimEnd = Rect()
    /**
     * Holds the card content rectangle pushed outward by mBgWidth. dispatchDraw insets it back by
     * mBgWidth to get the clip, and getCardBounds returns this same instance, not a copy.
     */
    private val mCardEdge = Rect()
    private var mBgWidth = 0
    private var mPath: Path = Path()
    private val mInnerRadius: Float = resources.getDimensionPixelSize(R.dimen.USCard_item_radius).toFloat()
    /**
     * These start from dimension resources and are replaced in init, where the outer radius
     * follows the icon radius and the background radius keeps its resource ratio to it.
     */
    private var mOuterRadius: Float = resources.getDimensionPixelSize(R.dimen.USCard_container_radius).toFloat()
    private var mBgRadius: Float = resources.getDimensionPixelSize(R.dimen.USCard_container_bg_radius).toFloat()
    private val mCardGap: Int = resources.getDimensionPixelSize(R.dimen.USCard_card_gap)
    private val mInnerMargin: Int = resources.getDimensionPixelSize(R.dimen.USCard_inner_margin)
    private val mCardBoundsMarginForShortCut: Int = resources.getDimensionPixelSize(R.dimen.card_bounds_margin_for_shortcut)
    /**
     * mItemList holds the children of the current layout in rank order. During a refresh,
     * mPendingItemList holds the previous children so they can be reused, matched against for
     * overlap, or removed afterwards.
     */
    private var mItemList: MutableList<View> = mutableListOf()
    var mPendingItemList: MutableList<View> = mutableListOf()

    private val mTouchDownPos: Point = Point()
    private val mEvaluator = RectEvaluator()
    private val mDp: OplusInvariantDeviceProfile = LauncherAppState.getIDP(context)
    private val mPaint = Paint()
    private val mShadowColor = resources.getColor(R.color.USCard_container_bg_color, context.theme)
    private var mStoreContentResultForRefresh: SeedContentResult? = null
    private var mStoreContentResult: SeedContentResult? = null
    private val mRefreshMutex = Mutex(false)
    private val mMutexBetweenRefreshAndLongPress = Mutex(false)
    private var cardName: OplusBubbleTextView? = null
    private val mCardNamePaddingTop: Int = mLauncher.resources.getDimensionPixelSize(R.dimen.folder_icon_title_padding_top)
    val cardLoadChecker by lazy { CardLoadChecker(this) }
    val mStatisticsRecorder by lazy { StatisticsRecorder() }
    /**
     * Tracks which of the 4 columns by 2 rows are taken. It is cleared at the start of each
     * refresh and marked again as children are added or reused.
     */
    var mOccupied = GridOccupancy(4, 2)
    /**
     * Maps span counts to pixel sizes. updateCardSizeMap fills it from onMeasure, and
     * getLayoutParamsBasedOnItemInfo reads it.
     */
    private val mCardSizeMap = CardSizeMap(mutableMapOf(), mutableMapOf())

    /**
     * Holds blocks that runAvoidDuringAnimation deferred because an avoided animation was running.
     * Each block is taken out before it runs, so it runs at most once.
     */
    private var mDuringAnimationPendingRunnable: MutableList<Runnable> = mutableListOf()

    /**
     * Set once loading has run past its limit, or when a local tip card is shown after a load
     * failure.
     */
    var isLoadTimeout = false
    /**
     * This is true from a successful trySetLongPressedView until touch up or cancel outside drag
     * mode, or until endDrag. awaitRefreshAnimOnLongPressEnd waits for it to turn false.
     */
    private var longPressObserver = MutableLiveData(false)
    /**
     * The temporary view is set when a long press begins. setRealLongPressedView copies it into
     * mLongPressedView unless the alpha animation is running, and getLongPressedView prefers the
     * committed one.
     */
    private var mTempLongPressedView: View? = null
    private var mLongPressedView: View? = null

    private var mIsTouching = false
    private var mIsInDragMode = false
    private var mContentChanged = false
    private var mDragView: DragView<*>? = null
    /**
     * A fraction from 0 to 1 that drives both the size and the alpha of the background drawn
     * behind the cards.
     */
    private var mScaleFractionDuringRecovery = 0f
    private var mBgAnimator: ValueAnimator? = null
    private var mRefreshAnimSet: AnimatorSet? = null

    private var mCardAlphaAnim: ValueAnimator? = null

    /**
     * Receives the same size map, gap and refresh map as this view, so the switch animations it
     * builds match the current layout.
     */
    private var mUpdateAnimHelper: USUpdateAnimHelper = USUpdateAnimHelper(mCardSizeMap, mCardGap, mCardRefreshMap)
    /**
     * Set when the no-advice card is added. reportRequestPushEventIfNeed reports it once at the
     * end of the refresh and then resets it.
     */
    private var needReportRequestPushEvent: Boolean = false

    /**
     * Stays false until a background animation starts, unless the view is created while the
     * launcher is already in the toggle-bar state.
     */
    private var mIsNeedDrawBg: Boolean = false

    init {
        mPaint.style = Paint.Style.FILL
        mPaint.color = mShadowColor
        // A container created while already in the toggle-bar state draws its background from the
        // start instead of waiting for a state transition.
        if (mLauncher.isInState(OplusBaseLauncherState.TOGGLE_BAR)) {
            mIsNeedDrawBg = true
        }
        mOuterRadius = IconUtils.getBigFolderOrCardRadius(context, IconUtils.getIconVisibleSize(context))
        // The background radius keeps the same ratio to the outer radius that its dimension
        // resource has to the container radius. For example, resources of 20 and 16 with an outer
        // radius of 24 give 20 / 16 * 24 = 30.
        mBgRadius = resources.getDimensionPixelSize(R.dimen.USCard_container_bg_radius).toFloat() / resources.getDimensionPixelSize(R.dimen.USCard_container_radius).toFloat() * mOuterRadius
    }

    /**
     * Gives the outer radius to corners that touch the container edge and the inner radius to
     * corners that face another card. A card at (0,0) with span 2x2 gets outer top-left and
     * bottom-left corners, and its right corners stay inner because 0 + 2 is not 4. A card at
     * (2,1) with span 2x1 gets only an outer bottom-right corner.
     */
    private fun applyChildRadius(child: View, itemInfo: ItemInfo) {
        // Children that are not IAreaWidget are clipped as a whole with the outer radius, and only
        // IAreaWidget children receive the per-corner array at the end.
        if (child !is IAreaWidget) {
            LauncherCardUtil.clipCardView(child, mOuterRadius)
        }
        var topLeftRadius: Float = mInnerRadius
        var topRightRadius: Float = mInnerRadius
        var bottomLeftRadius: Float = mInnerRadius
        var bottomRightRadius: Float = mInnerRadius
        if (itemInfo.cellX == 0) {
            when {
                itemInfo.cellY == 0 -> {
                    topLeftRadius = mOuterRadius
                    bottomLeftRadius = if (itemInfo.spanY == 2) mOuterRadius else bottomLeftRadius
                }
                else -> {
                    bottomLeftRadius = mOuterRadius
                }
            }
        }
        if (itemInfo.cellX + itemInfo.spanX == 4) {
            when {
                itemInfo.cellY == 0 -> {
                    topRightRadius = mOuterRadius
                    bottomRightRadius = if (itemInfo.spanY == 2) mOuterRadius else bottomRightRadius
                }
                else -> {
                    bottomRightRadius = mOuterRadius
                }
            }
        }
        // In right-to-left layouts the cell columns run from the right, so the left and right
        // radii are swapped before they are applied.
        if (Utilities.isRtl(context.resources)) {
            val tmp = bottomLeftRadius
            bottomLeftRadius = bottomRightRadius
            bottomRightRadius = tmp

            val tmpTop = topLeftRadius
            topLeftRadius = topRightRadius
            topRightRadius = tmpTop
        }
        (child as? IAreaWidget)?.setRadiusArr(topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius)
    }

    /**
     * Derives the padding, the content edge and the background rectangles from the measured size.
     * For width 1000, height 500 and padding (40,30,40,30), the content edge is (40,30,960,470).
     * With an inner margin of 24, mBgWidth is min(40,24) = 24, so the edge becomes (16,6,984,494)
     * and the start rectangle returns to (40,30,960,470).
     */
    private fun applyPadding(width: Int, height: Int) {
        val tmp = Rect()
        val parent = USCardManager.getCellLayoutParent()
        // When there is no parent cell layout or the padding cannot be computed, another layout
        // and redraw are requested, so onMeasure runs this method again. Meanwhile the empty
        // rectangle is applied as padding.
        if (parent == null || calculatePaddingRect(mLauncher, parent, width, tmp) == null) {
            requestLayout()
            invalidate()
        }
        setPadding(tmp.left, tmp.top, tmp.right, tmp.bottom)
        mPaddingCache.set(tmp)
        mCardEdge.set(tmp.left, tmp.top, width - tmp.right, height - tmp.bottom)
        // bg width shouldn't be more than the inner margin.
        mBgWidth = if (mPaddingCache.left < mInnerMargin) mPaddingCache.left else mInnerMargin
        mCardEdge.inset(-mBgWidth, -mBgWidth)
        mBgDrawRectOnAnimEnd.set(mCardEdge)
        mBgDrawRectOnAnimStart.set(mBgDrawRectOnAnimEnd)
        mBgDrawRectOnAnimStart.inset(mBgWidth, mBgWidth)
    }

    /**
     * Builds switch animations only when the refresh had previous cards. The new child and the
     * pending cards it overlaps go to USUpdateAnimHelper, which appends animators to
     * mCardRefreshAnimatorList. countWillBeAdded is only logged.
     */
    private fun addCardRefreshAnim(child: View, countWillBeAdded: Int) {
        val curCount = mPendingItemList.size
        if (curCount == 0) {
            return
        }

        // The child must carry a LauncherCardInfo tag, or this cast throws.
        val invalidCards = getInvalidCardList((child.tag as LauncherCardInfo))
        if (invalidCards.isNullOrEmpty()) {
            LogUtils.i("panta-sugg-", TAG, "addCardRefreshAnim，invalidCards is none or empty")
            return
        }

        if (curCount == 0) {
            LogUtils.i("panta-sugg-", TAG, "addCardRefreshAnim， curCount is zero, no need anim")
            return
        }
        LogUtils.usDebug(TAG, "addCardRefreshAnim，curCount: $curCount newCount $countWillBeAdded")
        mUpdateAnimHelper.getCardSwitchAnim(child, invalidCards, mCardRefreshAnimatorList)
    }

    /**
     * Waits for the core animations to end when content is shown.
     * @param action describes the pending action.
     */
    private suspend fun awaitCoreAnimEndBeforeAction(action: String) {
        // The wait happens only when an avoided animation is running and the container already
        // shows content. A container that still shows loading or backup content refreshes at once,
        // and the wait itself runs on the main dispatcher.
        val isCoreAnimRunning = LauncherCardUtil.checkDuringAnimation(AVOID_ANIM_TYPES)
        val isContentEmpty = this.isContentEmpty()

        LogUtils.usDebug(TAG, "awaitCoreAnimEndBeforeRefreshAnim for $action isCoreAnimRunning: $isCoreAnimRunning" +
                ", isContentEmpty:$isContentEmpty")
        if (isCoreAnimRunning && !isContentEmpty) {
            withContext(Dispatchers.Main) {
                AwaitCoreAnimEndBeforeAction(action, this@USCardContainerView).run()
            }
        }
    }

    /**
     * Suspends until the long press ends.
     */
    private suspend fun awaitRefreshAnimOnLongPressEnd() {
        if (longPressObserver.value == false) {
            if (LogUtils.isLogOpen()) {
                LogUtils.usDebug(TAG, "awaitRefreshAnimOnLongPressEnd: no need wait")
            }
            return
        }
        // The observer resumes the coroutine the first time the value turns false. The isActive
        // check prevents a resume after cancellation, and the observer is removed on cancellation
        // and again after a normal resume.
        lateinit var currentOb: Observer<Boolean>
        suspendCancellableCoroutine { cancellableContinuation: CancellableContinuation<Unit> ->
            currentOb = Observer<Boolean> { isLongPressed ->
                if (isLongPressed == false && cancellableContinuation.isActive) {
                    cancellableContinuation.resume(Unit)
                }
            }
            // The launcher is the lifecycle owner, so LiveData delivers values only while the
            // launcher is at least started, and a long press that ends while it is stopped
            // releases the wait later.
            longPressObserver.observe(mLauncher, currentOb)
            cancellableContinuation.invokeOnCancellation {
                longPressObserver.removeObserver(currentOb)
            }
        }
        longPressObserver.removeObserver(currentOb)
    }

    companion object {
        private const val TAG = "LauncherCardView-USCardContainerView"
        private const val INNER_CARD_PKG_NAME = "com.android.launcher"
        private const val INNER_CARD_CLASS_NAME = "${INNER_CARD_PKG_NAME}.InnerCard"

        private const val MIN_CARD_ALPHA = 0.3f
        private const val BG_ANIM_OUT_DURATION = 550L
        private const val BG_ANIM_IN_DURATION = 250L
        private const val CARD_DRAG_FADE_IN_DURATION = 667L
        private const val CARD_FADE_OUT_DURATION = 550L
        private const val CARD_FADE_IN_DURATION = 600L
        const val REFRESH_DELAY = 500L
        const val CARD_REFRESH_TIME = 500L
        private const val LOADING_TO_NO_ADVICE_THRESHOLD = 5000L
        private const val RETRY_INTERNAL = 700L
        private const val MAX_RETRY_TIME = 7000L
        private const val MAX_DELAY_CLEAR_ANIM_END = 1000L
        private const val SHOW_BG_DELAY_AFTER_BINDING = 100L
        private const val REFRESH_MUTEX_RELEASE_DELAY = 800L
        private const val LOADING_TO_CONTENT = 300L
        private const val XIAO_BU_ADVICE_BUTTON_TEXT_SIZE = 12f

        private const val COLUMN_FIVE = 5

        /**
         * Trace types of launcher animations. While any of them runs and the container has
         * content, card inflation, refresh reveals and deferred removal of old cards are held
         * back.
         */
        internal val AVOID_ANIM_TYPES = listOf(
            TracePrintUtil.Type.LAUNCH_APP,
            TracePrintUtil.Type.MENU_BACK_TO_HOME,
            TracePrintUtil.Type.GESTURE_TO_HOME,
            TracePrintUtil.Type.RECENTS_TO_HOME,
            TracePrintUtil.Type.DRAG_WORKSPACE,
            TracePrintUtil.Type.WORKSPACE_SCROLL,
            TracePrintUtil.Type.GESTURE_TO_RECENTS,
            TracePrintUtil.Type.MENU_TO_RECENTS,
            TracePrintUtil.Type.HOME_TO_RECENTS
        )


        /**
         * Runs the block only if it is still pending, and removes it first so that a later trigger
         * cannot run it again.
         */
        private fun runAvoidDuringAnimationLambda(thiz: USCardContainerView, runBlock: Runnable) {
            if (thiz.mDuringAnimationPendingRunnable.contains(runBlock)) {
                LogUtils.w("LauncherCardView-USCardContainerView", "runAvoidAppLaunchAnim, clear delayed")
                thiz.mDuringAnimationPendingRunnable.remove(runBlock)
                runBlock.run()
            }
        }

        /**
         * Iterates over a copy so that removing entries does not disturb the loop. It stops at the
         * first moment another avoided animation is running and leaves the remaining blocks
         * pending for a later call or their delayed fallback.
         */
        private fun notifyAnimationEndLambda(type: TracePrintUtil.Type, thiz: USCardContainerView) {
            LogUtils.usDebug("LauncherCardView-USCardContainerView", "notifyAnimationEnd $type")
            for (runBlock in thiz.mDuringAnimationPendingRunnable.toList()) {
                if (LauncherCardUtil.checkDuringAnimation(AVOID_ANIM_TYPES)) {
                    LogUtils.w("LauncherCardView-USCardContainerView", "notifyAnimationEnd but check fail for $runBlock and return")
                    return
                }
                thiz.mDuringAnimationPendingRunnable.remove(runBlock)
                runBlock.run()
            }
        }


        /**
         * Applies the disabled switch state without animation when the view attaches while the
         * launcher is in the toggle-bar state.
         */
        private fun onAttachedToWindowLambda(thiz: USCardContainerView) {
            if (thiz.mLauncher.isInState(OplusBaseLauncherState.TOGGLE_BAR)) {
                thiz.applySwitchState(true, 0, true)
            }
        }

        /**
         * Fades the new cards in and the loading card out together. At an animated value of 0.25,
         * every item gets alpha 0.25 and the default card gets 0.75.
         */
        private fun playLoadingToContentAnimatorLambda(thiz: USCardContainerView, animator: ValueAnimator) {
            val alpha = animator.animatedValue as Float

            thiz.mItemList.forEach {
                it.alpha = alpha
                it.invalidate()
            }
            thiz.defaultCard?.alpha = 1 - alpha
            thiz.defaultCard?.invalidate()
        }

        /**
         * Marks the load as timed out and, if nothing is shown yet, asks for the recommend list
         * again for the parent cell layout.
         */
        private fun showLoadingIfNeedLambda(thiz: USCardContainerView) {
            thiz.isLoadTimeout = true
            if (thiz.isContentEmpty()) {
                SeedCardClient.useRecommendList(USCardManager.getCellLayoutParent())
            }
        }


        /**
         * Shared by all instances through the companion. It is created on the first click of the
         * enhanced-service button, and later clicks only point it at the new anchor view.
         */
        private var sXiaoBuPermissionGuideView: DynamicPermissionGuideView? = null

        private const val STATIC_ANIM_DELAY = 500L // 静态动画时长, 播放动画

        @JvmStatic
        fun fromXml(wp: Workspace<*>, info: LauncherCardInfo): USCardContainerView {
            LogUtils.usDebug("LauncherCardView-USCardContainerView", "create new universal_service container")
            val view = LayoutInflater.from(wp.context).inflate(
                R.layout.universal_service_card_container,
                wp,
                false
            )
            val cardContainer: USCardContainerView = view as USCardContainerView

            if (info.targetComponent == null) {
                info.mProviderName = ComponentName(
                    "com.android.launcher",
                    "com.android.launcher.InnerCard"
                )
            }
            CardManager.getInstance()
                .addCardConfigInfoOfInnerCard(LauncherCardInfo.asCardConfigInfo(info))

            cardContainer.setTag(info)
            return cardContainer
        }
    }

    /**
     * Stores the background fraction from the animator and redraws both this view and an
     * image-based drag view.
     */
    private fun updateBgAnimation(valueAnimator: ValueAnimator) {
        mScaleFractionDuringRecovery = valueAnimator.animatedValue as Float
        invalidateDragView()
        invalidate()
    }

    /**
     * Dims every item except currentView to the animated alpha, then redraws this view and the
     * drag view.
     */
    private fun updateCardAlphaAnimation(currentView: View, valueAnimator: ValueAnimator) {
        mCardAlpha = valueAnimator.animatedValue as Float
        setUnselectedChildCardAlpha(mCardAlpha, currentView)
        invalidateDragView()
        invalidate()
    }


    /*
     * 检查是否存在泄漏的卡片
     */
    private fun checkLeaks() {
        // Collects children that are CommonCardView instances and still carry a tag, and logs them
        // off the main thread. When there are none, it does nothing.
        val validCards: List<CommonCardView> = children
            .filterIsInstance<CommonCardView>()
            .mapNotNull { card -> card.takeIf { it.tag != null } }
            .toList()

        if (validCards.isEmpty()) return

        GlobalScope.launch {
            LogUtils.w(TAG, "checkLeaks, leaked cards: $validCards")
        }
    }


    /**
     * cleanup useless view after refresh ends
     * @param ignorePendingCard true: remove old cards with a delay that avoids running animations
     * */
    private fun clearStatusAfterRefresh(ignorePendingCard: Boolean = false) {
        // Works on a snapshot of the children because views may be removed during the loop. Only
        // children tagged with a LauncherCardInfo are considered, so the card name view and
        // untagged views stay.
        val endCardContainer = children.toList()

        for (container in endCardContainer) {
            val tag: Any? = container.getTag()
            if (tag is LauncherCardInfo) {

                /**
                 * 判断该卡片是否仍在当前卡片列表中
                 */
                val tagHashCode: Int = container.hashCode()
                var oldCardFlag: Boolean = true
                for (item in mItemList) {
                    if ((item.hashCode() == tagHashCode)) {
                        oldCardFlag = false
                    }
                }

                if (oldCardFlag) {
                    LogUtils.usDebug(TAG, "clearStatusAfterRefresh, remove old card: " + tag)
                    // Old cards are marked unsubscribed before removal, whether the removal
                    // happens now or later.
                    if (container is USCardView) {
                        (container as? USCardView)?.markUnsubscribedOnDetach()
                    }
                    // By default the view is removed at once. With ignorePendingCard true, removal
                    // goes through runAvoidDuringAnimation with a 1000 ms fallback, so it waits
                    // for avoided animations to finish or for the timeout, whichever comes first.
                    if (!ignorePendingCard) {
                        removeView(container)
                    } else {
                        //避开动画期间，延迟移除旧卡片
                        runAvoidDuringAnimation(1000L) {
                                if (LogUtils.isLogOpen()) {
                                    LogUtils.usDebug(TAG, "clearStatusAfterRefreshInner, remove old card: " + container.tag)
                                }
                                removeView(container)
                            }
                    }
                }
            }
        }

        // After the cleanup the refresh state is empty, so the next refresh starts from mItemList
        // alone. Each item's pivot is reset, and any pending push-event report is sent once.
        mCardRefreshAnimatorList.clear()

        mCardRefreshMap.clear()

        mPendingItemList.clear()

        mItemList.forEach { item -> item.resetPivot() }

        reportRequestPushEventIfNeed()
    }


    /**
     * 仅在屏幕可交互时进行延迟
     */
    private suspend fun delayWhenInteractive(delay: Long) {
        // If the PowerManager service cannot be obtained, the method returns without waiting. The
        // service lookup runs on the Default dispatcher.
        val powerManager = withContext(Dispatchers.Default) {context.getSystemService(
                Context.POWER_SERVICE) as? PowerManager
        } ?: return

        if (powerManager.isInteractive) {
            delay(delay)
        }
    }


    /**
     * 需要时绘制卡片背景
     */
    private fun drawBackgroundIfNecessary(canvas: Canvas) {
        // Interpolates between the content edge and the outset edge by the current fraction and
        // scales the paint alpha the same way. At fraction 0.5 with a color alpha of 200, the
        // alpha is 100 and the left side sits at 28, halfway between 40 and 16.
        if (!mIsNeedDrawBg) {
            return
        }

        val currentBound: Rect = mEvaluator.evaluate(mScaleFractionDuringRecovery,
            mBgDrawRectOnAnimStart,
            mBgDrawRectOnAnimEnd)

        mPaint.alpha = (Color.alpha(mShadowColor) * mScaleFractionDuringRecovery).toInt()
        canvas.drawRoundRect(RectF(currentBound),
            mBgRadius,
            mBgRadius,
            mPaint)
    }


    /**
     * 查找包含指定坐标的子View
     */
    private fun getChildInSpecialLoc(x: Int, y: Int): View ? {
        // Returns the first child in index order whose layout bounds, in this view's coordinates,
        // contain the point, or null if none does.
        for (i in 0 until childCount) {
            val child: View = getChildAt(i)
            val childRect: Rect = Rect(child.left, child.top, child.right, child.bottom)
            if (childRect.contains(x, y)) {
                return child
            }
        }

        return null
    }


    /**
     * 生成服务信息与卡片信息的映射
     * */
    private fun getInfoMapsForInflate(contentResult: SeedContentResult): Map<SelectedServiceInfo, LauncherCardInfo>? {
        // The map keeps the order of the services because mutableMapOf keeps insertion order, so
        // cards are inflated in the order the services arrive.
        val infoMap: MutableMap<SelectedServiceInfo, LauncherCardInfo> = mutableMapOf()
        val serviceSize: Int = contentResult.servicesInfo.size()
        for (i in 0 until serviceSize) {
            val cardInfo = SeedEntranceHelper.assembleCardInfoBySelectedInfo(contentResult.servicesInfo[i])
            if (cardInfo != null) {
                infoMap[contentResult.servicesInfo[i]] = cardInfo
            }
            else {
                // A single service that cannot be assembled drops the whole result. A refresh with
                // local tip cards is requested instead. When this runs inside a refresh, that
                // request is stored while the mutex and job are active, and the completion handler
                // replays it.
                LogUtils.w(
                    TAG,
                    "can not inflate USCardView, for assembled cardInfo By " +
                            "${contentResult.servicesInfo[i]} is null")
                preformCardsRefresh(SeedEntranceHelper.assembleLocalTipCardList())
                return null
            }
        }

        return infoMap
    }


    /**
     * 获取例如重叠等非法的卡片
     * */
    private fun getInvalidCardList(itemInfo: ItemInfo): List<View>?  {
        // Returns null for origins outside columns 0 to 2 or rows 0 to 1. Otherwise it lists the
        // pending cards that overlap the new card, judged by centers in both directions.
        if (!(itemInfo.cellX in 0..2 && itemInfo.cellY in 0..1)) {
            return null
        }

        val illegalList: MutableList<View> = mutableListOf()

        val inboundX = itemInfo.cellX.toFloat() + itemInfo.spanX / 2.0f
        val inboundY = itemInfo.cellY.toFloat() + itemInfo.spanY / 2.0f

        for (i in mPendingItemList.indices) {
            val view: View = mPendingItemList[i]

            val tmpItemInfo = view.tag as ItemInfo

            val itemLeft = tmpItemInfo.cellX.toFloat()
            val itemRight = itemLeft + tmpItemInfo.spanX
            val itemTop = tmpItemInfo.cellY.toFloat()
            val itemBottom = itemTop + tmpItemInfo.spanY

            // A pending card overlaps when the new card's center lies strictly inside it, or when
            // its own center lies strictly inside the new card. For a new card at (2,0) with span
            // 2x2, the center is (3,1). An old card at (2,1) with span 2x1 spans y 1 to 2, so 1 is
            // not strictly inside it. Its own center (3,1.5) lies inside the new card, so it is
            // listed.
            val firstFlag: Boolean = inboundX > itemLeft && inboundX < itemRight && inboundY > itemTop && inboundY < itemBottom

            val outsideLeft = itemInfo.cellX.toFloat()
            val outsideRight = outsideLeft + itemInfo.spanX
            val outsideTop = itemInfo.cellY.toFloat()
            val outsideBottom = outsideTop + itemInfo.spanY

            val secondFlag: Boolean = itemLeft + tmpItemInfo.spanX / 2.0f > outsideLeft && itemLeft + tmpItemInfo.spanX / 2.0f < outsideRight && itemTop + tmpItemInfo.spanY / 2.0f > outsideTop && itemTop + tmpItemInfo.spanY / 2.0f < outsideBottom

            val validFlag: Boolean = firstFlag || secondFlag
            if (validFlag && !illegalList.contains(view)) {
                illegalList.add(view)
            }
        }

        return illegalList
    }


    /**
     * 根据 ItemInfo 生成对应的 LayoutParams
     *
     * @param itemInfo 卡片元数据
     * @return 生成的 LayoutParams，span 异常时返回 null
     */
    private fun getLayoutParamsBasedOnItemInfo(itemInfo: ItemInfo): FrameLayout.LayoutParams? {
        // Positions only distinguish column 0 from any other column and row 0 from any other row.
        // With a half width of 450 and a gap of 20, any card with a nonzero cellX starts at 470.
        val marginStart = if (itemInfo.cellX == 0) 0 else mCardSizeMap.getWidth(2) + mCardGap
        val topMargin = if (itemInfo.cellY == 0) 0 else mCardSizeMap.getHeight(1) + mCardGap
        // Only widths of 2 or 4 columns and heights of 1 or 2 rows are accepted. Any other span
        // returns null, which makes addInUSCardContainer fail after the radius has already been
        // applied.
        val width = when (itemInfo.spanX) {
            2, 4 -> mCardSizeMap.getWidth(itemInfo.spanX)
            else -> {
                LogUtils.usDebug(TAG, "The added card's spanX is abnormal")
                return null
            }
        }

        val height = when (itemInfo.spanY) {
            1, 2 -> mCardSizeMap.getHeight(itemInfo.spanY)
            else -> {
                LogUtils.usDebug(TAG, "The added card's spanY is abnormal")
                return null
            }
        }

        return FrameLayout.LayoutParams(width, height).apply {
            this.marginStart = marginStart
            this.topMargin = topMargin
        }
    }


    private fun hasAssistRepairMovingScene(permissionManager: USRelatedPermissionManager): Boolean {
        return permissionManager.hasAssistRepairMovingScene
    }


    private fun onXiaoBuMasterKeyClick(v: View) {
        // Handles the master-key button by handing the context to USCardManager.
        USCardManager.turnOnXiaoBuMasterKey(context)
    }


    private fun onXiaoBuPrivacyClick(v: View) {
        // Clears the card state stored for the package named in the string resource before the
        // privacy screen opens.
        mLauncher.clearCardStateByPackageName(
            BrandComponentUtils.getString(
                R.string.package_assistant_screen
            )
        )
        USCardManager.launchPrivacyActivity(context)
    }


    /** Opens the privacy settings of [packageName] (the assistant) from the advice button [v]. */
    private fun launchAppAction(v: View?, packageName: String) {
        // Uses the context of the clicked view when there is one, and this view's context
        // otherwise.
        mLauncher.clearCardStateByPackageName(packageName)
        USCardManager.launchPrivacyActivity(v?.context ?: context)
    }

    private fun onXiaoBuPermissionClick(permissionManager: USRelatedPermissionManager, v: View) {
        mLauncher.clearCardStateByPackageName(
            BrandComponentUtils.getString(
                R.string.package_assistant_screen
            )
        )
        // Clears the stored card state for the same package, then opens the key-permission screen
        // through the permission manager.
        permissionManager.launchKeyPermissionActivity(context)
    }


    /**
     * Inflates the given cards one by one, waiting for core animations to end before each one.
     * Returns true if waiting failed with an exception.
     */
    private suspend fun inflateUsCards(map: Map<SelectedServiceInfo, LauncherCardInfo>): Boolean {
        // Each entry waits separately, so a card's inflation can be held while a launch or gesture
        // animation runs. map.size is passed as the position and is only logged by
        // addCardRefreshAnim.
        for (entry in map.entries) {
            try {
                awaitCoreAnimEndBeforeAction("inflate")
            } catch (e: Exception) {
                ExceptionWarnLog.log(
                    "preformCardsRefresh, awaitCoreAnimEndBeforeRefreshAnim for inflate Exception ", e,
                    "LauncherCardView-USCardContainerView"
                )
                return true
            }
            val type = TracePrintUtil.Type.CARD_US_CONTAINER_CHILDREN_CREATED
            TracePrintUtil.asyncTraceBegin(type)
            val inflateAndAddChildCard = inflateAndAddChildCard(entry.value, entry.key, map.size, false)
            // Content of newly added cards stays invisible until the reveal step in
            // preformCardsRefresh sets it visible again.
            setUSCardViewContentVisible(View.INVISIBLE)
            if (!inflateAndAddChildCard) {
                val value = entry.value
                // When no new view was created, because a pending card was reused or no cell was
                // free, the key in the type&id&host format passed to setTargetCardCounts is
                // removed from the checker.
                cardLoadChecker.removeSingleIdentify("${value.mCardType}&${value.mCardId}&${value.mHostId}")
            }
            TracePrintUtil.asyncTraceEnd(type)
        }
        return false
    }


    private fun initCardName(info: LauncherCardInfo) {
        // On tablets in landscape the name view is not even looked up, so cardName can stay null
        // and every later call on it does nothing.
        if (AppFeatureUtils.isTablet()) {
            // Tablets in landscape do not show the card name
            if (mLauncher?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return
            }
        }
        cardName = findViewById<OplusBubbleTextView>(R.id.card_name)
        cardName?.mOPlusBtvExtV2?.setTitleShadowEnable(true)
        val deviceProfile = mLauncher.deviceProfile
        if (ScreenUtils.isTabletInWideSize()) {
            cardName?.visibility = View.GONE
        }
        cardName?.let {
            it.setPadding(it.paddingLeft, mCardNamePaddingTop, it.paddingRight, it.paddingBottom)
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, deviceProfile.iconTextSizePx.toFloat())
            // The name text is hidden in landscape device profiles and shown otherwise. Force dark
            // is turned off for this view.
            it.setTextVisibility(!deviceProfile.isLandscape)
            it.isForceDarkAllowed = false
            it.text = it.resources.getString(R.string.xiaobu_advice)
        }
    }


    /**
     * Invalidates every child so that alpha changes applied directly to views are redrawn.
     */
    private fun invalidateChildren() {
        for (i in 0 until childCount) {
            getChildAt(i).invalidate()
        }
    }


    /**
     * Only a drag view whose content is an ImageView is invalidated, so the drag preview follows
     * the background and alpha animations.
     */
    private fun invalidateDragView() {
        mDragView?.let {
            val contentView = it.contentView
            if (contentView is ImageView) {
                contentView.invalidate()
            }
        }
    }


    /**
     * The background appears only when moving into the toggle-bar state from the normal or
     * overview state, and only while the toggle bar's top state is not the layout state.
     */
    private fun isNeedAppearBgWhenStateChange(state: LauncherState): Boolean {
        return state == OplusBaseLauncherState.TOGGLE_BAR
                && (mLauncher.isFromState(LauncherState.NORMAL) || mLauncher.isFromState(LauncherState.OVERVIEW))
                && mLauncher.toggleBarManager.topState !is ToggleBarLayoutState
    }


    private fun isNeedDisappearBgWhenStateChange(state: LauncherState): Boolean {
        return state == LauncherState.NORMAL
    }


    /**
     * Turns off picture drawing on every USCardView before the current cards are moved into the
     * pending list.
     */
    private fun refreshOldChildrenDrawState() {
        (0 until childCount).forEach {
            val childAt = getChildAt(it)
            if (childAt is USCardView) {
                childAt.setDrawPicForDrag(false)
                childAt.invalidate()
            }
        }
    }


    private fun reportRequestPushEventIfNeed() {
        // Reports at most once for each flag set: the flag is cleared before the event is sent.
        if (needReportRequestPushEvent) {
            LogUtils.usDebug("LauncherCardView-USCardContainerView", "reportRequestPushEventIfNeed: ")
            needReportRequestPushEvent = false
            StatisticsRecorder.reportRequestPushEvent()
        }
    }


    private fun setIsNeedShowBg(mIsNeedDrawBg: Boolean) {
        this.mIsNeedDrawBg = mIsNeedDrawBg
    }


    private fun setPreviewUiDataForChild(info: GroupChildCardDragInfo) {
        // Entries whose identity string cannot be converted, or whose state is negative, are
        // skipped. Preview data goes to every item whose card type and id match the identity.
        val identity = CardIdentity.convertCardIdentity(info.cardIdentity) ?: return
        if (identity.cardState < 0) {
            return
        }
        Log.d(
            "LauncherCardView-USCardContainerView",
            "setPreviewUiDataForChild: cardIdentity = $identity, uidata.size = ${info.uiData.length}"
        )
        mItemList.forEach { view ->
            Log.d(
                "LauncherCardView-USCardContainerView",
                "setPreviewUiDataForChild: it = $view, itemInfo = ${(view as? CommonCardView)?.itemInfo}"
            )
            (view as? CommonCardView)?.itemInfo?.let { itemInfo ->
                if (itemInfo.mCardType == identity.cardType && itemInfo.mCardId == identity.cardId) {
                    (view as CommonCardView).setPreviewUiData(info.uiData)
                }
            }
        }
    }


    /**
     * While the alpha animation runs, the committed long-pressed view does not change, so the fade
     * keeps acting on the same view.
     */
    private fun setRealLongPressedView(mLongPressedView: View?) {
        if (mCardAlphaAnim?.isRunning == true) {
            return
        }
        this.mLongPressedView = mLongPressedView
    }


    /**
     * The current view is found by comparing autofill ids. With a null view nothing changes.
     */
    private fun setUnselectedChildCardAlpha(alpha: Float, view: View?) {
        if (view != null) {
            val autofillId = view.autofillId
            mItemList.filter { it.autofillId != autofillId }.forEach {
                it.alpha = alpha
            }
        }
    }


    private fun showMasterKeyCard(manager: USRelatedPermissionManager): Boolean {
        // The six checks below feed the branch chain in preformCardsRefresh, where their order
        // sets which advice card wins when several apply.
        return !manager.hasMasterStatusPermission
    }


    private fun showMissingKeyPermissionsCard(manager: USRelatedPermissionManager): Boolean {
        return !manager.hasMetisPermission || !manager.hasDeepthinkerPermission
    }


    private fun showNoAdviceCard(result: SeedContentResult): Boolean {
        // The no-advice card is also chosen when CardManager has no card config registered, even
        // if services were delivered.
        return result.servicesInfo.isEmpty()
                || CardManager.getInstance().cardConfigInfoManager.getCardConfigMapSize() <= 0
    }


    private fun showPermissionGuideCard(manager: USRelatedPermissionManager): Boolean {
        return !manager.hasGuideStatusPermission
    }


    private fun showPrivacyPermissionCard(manager: USRelatedPermissionManager): Boolean {
        return !manager.hasPrivacyStatusPermission
    }


    fun statisticExposeDataWhenRefresh() {
        // Expose events with code 2 are sent only for cards of the previous layout, each cast to
        // USCardView or null when it is not one. The expose id is updated even when the list is
        // empty.
        if (mPendingItemList.isNotEmpty()) {
            mStatisticsRecorder.beginReportExposeEvents()
            mPendingItemList.map { it as? USCardView }.forEach {
                mStatisticsRecorder.reportEvent(it, 2)
            }
            mStatisticsRecorder.endReportExposeEvents()
        }
        mStatisticsRecorder.updateExposeId()
    }


    /**
     * The child is accepted only when its info has container value -115 and its cells are free. It
     * is added transparent and non-clickable, and playCardsRefreshAnim or the loading-to-content
     * fade later makes it visible and clickable.
     */
    fun addInUSCardContainer(child: View, itemInfo: ItemInfo): Boolean {
        if (itemInfo.container != -115) {
            LogUtils.d("LauncherCardView-USCardContainerView", "itemInfo.container incorrect")
            return false
        }
        LogUtils.usDebug("LauncherCardView-USCardContainerView", "itemInfo ${itemInfo.dumpProperties()}")
        if (!mOccupied.isRegionVacant(itemInfo.cellX, itemInfo.cellY, itemInfo.spanX, itemInfo.spanY)) {
            LogUtils.usDebug("LauncherCardView-USCardContainerView", "Not enough space to add cards")
            return false
        }
        applyChildRadius(child, itemInfo)
        val layoutParamsBasedOnItemInfo = getLayoutParamsBasedOnItemInfo(itemInfo) ?: return false
        child.alpha = 0f
        child.isClickable = false
        addView(child, layoutParamsBasedOnItemInfo)
        // The rank is the item's index in mItemList before it is appended.
        itemInfo.rank = mItemList.size
        mItemList.add(child)
        mOccupied.markCells(itemInfo.cellX, itemInfo.cellY, itemInfo.spanX, itemInfo.spanY, true)
        LogUtils.usDebug("LauncherCardView-USCardContainerView", "addView success rank = ${itemInfo.rank}")
        return true
    }


    fun findCellToAddChildCard(itemInfo: ItemInfo): Boolean {
        // Only item type 100 is placed. The scan goes row by row over columns 0 and 2 and writes
        // cellX and cellY only when a vacant region is found.
        if (itemInfo.itemType != 100) {
            LogUtils.usError(TAG, "itemType incorrect: ${itemInfo.itemType}")
            return false
        }

        val countY = 2
        val currentCountX = 4
        for (yPos in 0 until countY) {
            for (xPos in 0..currentCountX - 2 step 2) {
                // single-row cards are only placed from column 2 onwards
                if (((countY - yPos) >= itemInfo.spanY) && (currentCountX - xPos) >= itemInfo.spanX && !(itemInfo.spanY == 1 && xPos < countY)) {
                    // On an empty grid a 2x2 card lands at (0,0). A following 2x1 card lands at
                    // (2,0) and the next one at (2,1), and a 4x2 card fits only when the whole
                    // grid is free.
                    if (mOccupied.isRegionVacant(xPos, yPos, itemInfo.spanX, itemInfo.spanY)) {
                        itemInfo.cellX = xPos
                        itemInfo.cellY = yPos
                        return true
                    }
                }
            }
        }
        return false
    }


    override fun executeCardDestroy(removeData: Boolean) {
        // Destroy, cache and clear requests are forwarded to every item that implements the
        // matching card type, and all other children are skipped.
        mItemList.forEach { (it as? CommonCardView)?.executeCardDestroy(removeData) }
    }


    override fun cacheCardElement() {
        mItemList.mapNotNull { it as? ICardView }.forEach { child ->
          child.cacheCardElement()
        }
    }


    override fun clearCardCachedElement() {
        mItemList.mapNotNull { it as? ICardView }.forEach { child ->
          child.clearCardCachedElement()
        }
    }


    override fun endDrag() {
        // Leaving drag mode also clears the long-press flag, which releases a refresh waiting in
        // awaitRefreshAnimOnLongPressEnd, and requests a layout.
        super.endDrag()
        USCardManager.checkRejectAlarm()
        mIsInDragMode = false
        longPressObserver.value = false
        requestLayout()
    }


    fun cardLoadFailTip() {
        LogUtils.usDebug(TAG, "cardLoadFailTip")
        // Only acts while no real content is shown: it marks a timeout and starts a refresh with
        // the local tip cards.
        if (isContentEmpty()) {
            isLoadTimeout = true
            preformCardsRefresh(SeedEntranceHelper.assembleLocalTipCardList())
        }
    }


    fun getBackupChild(): View? {
        // Returns the first child with the backup view id, or null.
        return children.firstOrNull { child -> child.id == R.id.card_backup_view }
    }


    /**
     * Both directions start from the current fraction, so reversing mid-animation continues from
     * where the background is. Fading in takes 250 ms, and fading out takes 550 ms and goes to 0.
     */
    fun animBg(animIn: Boolean) {
        LogUtils.usDebug(TAG, "animBg  animIn: $animIn")
        var startValue: Float
        var endValue: Float
        var duration: Long
        if (animIn) {
            startValue = mScaleFractionDuringRecovery
            endValue = 1f
            duration = 250
        } else {
            startValue = mScaleFractionDuringRecovery
            endValue = 0f
            duration = 550
        }
        // The bounds are rebuilt from mCardEdge on each call, so a layout change since the last
        // animation is picked up.
        mBgDrawRectOnAnimEnd.set(mCardEdge)
        mBgDrawRectOnAnimStart.set(mBgDrawRectOnAnimEnd)
        mBgDrawRectOnAnimStart.inset(mBgWidth, mBgWidth)
        mBgAnimator?.cancel()
        mBgAnimator = ValueAnimator.ofFloat(startValue, endValue).apply {
            setDuration(duration)
            setInterpolator(COUIMoveEaseInterpolator())
            addUpdateListener { animation ->
                mScaleFractionDuringRecovery = animation.animatedValue as Float
                invalidate()
            }
            // Drawing is turned on as soon as either animation starts. It is turned off, and the
            // committed long-pressed view is cleared, only when a fade-out finishes.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    setIsNeedShowBg(true)
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (!animIn) {
                        setIsNeedShowBg(false)
                        mLongPressedView = null
                    }
                }
            })
        }
        mBgAnimator?.start()
    }


    fun createUSChildCard(
        info: ItemInfo, selectedServiceInfo: SelectedServiceInfo?, preload: Boolean
    ): View? {
        // Returns null for info that is not a LauncherCardInfo. The host id is forced to 3 before
        // the card model is created.
        if (info is LauncherCardInfo) {
            val cardInfo = info as LauncherCardInfo
            val cardView = CardCreator.inflateCardView(this, true, false) as USCardView
            cardView.tag = info
            cardInfo.mHostId = 3
            // With service info, the model is built from the service's SeedParams. Without it, the
            // params come from the card info with create type 2, and each path uses its own model
            // callback.
            val createCard = if (selectedServiceInfo != null) {
                CardManager.getInstance().createCard(
                    cardInfo.mCardType,
                    cardInfo.mCardId,
                    cardInfo.mHostId,
                    SeedParams(selectedServiceInfo),
                    info,
                    cardView.context,
                    createCardModelCallback1(cardView)
                )
            } else {
                CardManager.getInstance().createCard(
                    cardInfo.mCardType,
                    cardInfo.mCardId,
                    cardInfo.mHostId,
                    SeedParams(cardInfo)
                        .updateCreateType(2),
                    info,
                    cardView.context,
                    createCardModelCallback2(cardView)
                )
            }

            cardView.setEngineManner(EngineMannerFactory.createEngineManner(
                cardView.context,
                info,
                SeedParams(cardInfo)
            ))
            cardView.setTag(R.id.selected_service_info_tag_key, selectedServiceInfo)
            cardView.setCardModel(createCard)

            cardView.container = this
            Log.d(TAG, "createUSChildCard success info = ${cardView.logCardInfo()}, useCache = $preload")

            // The new view is registered with the load checker, whose target keys
            // preformCardsRefresh sets before inflating. The preload flag is only logged.
            cardLoadChecker.addPreLoadCard(cardView)
            return cardView
        }

        return null
    }


    override fun getCardBounds(): Rect {
        // Returns the field itself, so a caller that changes the rectangle changes the container's
        // drawing bounds.
        return mCardEdge
    }


    fun checkDragCardState(): Int {
        // Reads an Int tag stored under an integer resource key and falls back to 0 when it is
        // absent. Switch animations are built only when this is 0.
        return getTag(R.integer.card_state_tag_key) as? Int ?: 0
    }


    override fun getAreaType(): IAreaWidget.WIDGET_TYPE {
        return IAreaWidget.WIDGET_TYPE.CARD
    }


    override fun findCardView(ints: IntArray): LauncherCardView? {
        // Returns the first child card whose own search succeeds. It returns the child itself, not
        // the view that child found, and falls back to the base search otherwise.
        mItemList.filterIsInstance<LauncherCardView>().firstOrNull { it.findCardView(ints) != null }?.let { return it }

        return super.findCardView(ints)
    }


    fun animCardAlpha(fadeIn: Boolean, isDrag: Boolean) {
        LogUtils.usDebug(TAG, "animCardAlpha  fadeIn: $fadeIn, dragStarted: $isDrag")
        // No fade runs in the toggle-bar or page-preview state. Both state checks are always
        // evaluated, because `or` does not short-circuit.
        if (mLauncher.isInState(OplusBaseLauncherState.TOGGLE_BAR) or mLauncher.isInState(OplusBaseLauncherState.PAGE_PREVIEW)) return
        var startValue: Float
        var endValue: Float
        var duration: Long
        // A fade-in goes from the current alpha to 1 over 667 ms after a drag or 600 ms otherwise.
        // A fade-out always restarts at 1 and goes to 0.3 over 550 ms.
        if (fadeIn) {
            startValue = mCardAlpha
            endValue = 1f
            duration = if (isDrag) 667L else 600
        } else {
            startValue = 1f
            endValue = 0.3f
            duration = 550L
        }

        // The animation acts on the long-pressed view itself, preferring the committed one, and on
        // the inner children of a USCardView through setChildAlpha.
        val view = getLongPressedView()
        view?.alpha = 1f
        mCardAlphaAnim?.cancel()
        mCardAlphaAnim = ValueAnimator.ofFloat(startValue, endValue).apply {
            setDuration(duration)
            setInterpolator(COUIMoveEaseInterpolator())
            addUpdateListener { animation ->
                val fraction  = animation.animatedValue as Float
                // mCardAlpha follows the animation so that a later fade-in can start from the same
                // value.
                mCardAlpha = fraction
                view?.alpha = fraction
                if (view !is USCardView) return@addUpdateListener

              view.setChildAlpha(fraction)
            }
        }
        mCardAlphaAnim?.start()
    }


    override fun applySwitchState(disable: Boolean, type: Int, animation: Boolean) {
        super.applySwitchState(disable, type, animation)
        // During a drag, only the base class reacts to the switch state.
        if (mIsInDragMode) return
        if (mLauncher.isInState(OplusBaseLauncherState.TOGGLE_BAR) or mLauncher.isInState(OplusBaseLauncherState.PAGE_PREVIEW)) {
            // When the container is still empty and the switch is being disabled, the recommend
            // list for the current page is requested first. The method waits 100 ms if the screen
            // is interactive and animates the background only if the launcher is still in one of
            // the two states.
            if (isContentEmpty() && disable) {
                coroutineScope.launch {
                    val pageAt = mLauncher.workspace.getPageAt(mLauncher.workspace.currentPage) as? CellLayout
                    SeedCardClient.useRecommendList(pageAt)
                    delayWhenInteractive(100)
                    if (mLauncher.isInState(OplusBaseLauncherState.TOGGLE_BAR) || mLauncher.isInState(OplusBaseLauncherState.PAGE_PREVIEW)) {
                        animBg(disable)
                    }
                }
            } else {
                // A disable of true animates the background in, and false animates it out.
                animBg(disable)
            }
        }
    }


    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The touching flag blocks refreshes in isForbidUpdateRecommendCards. Up and cancel clear
        // the long-press flag only outside drag mode, because endDrag clears it otherwise.
        when(ev?.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mIsTouching = false
                if (!mIsInDragMode) {
                    longPressObserver.value = false
                }
            }
            MotionEvent.ACTION_DOWN -> {
                mIsTouching = true
                mTouchDownPos.set(ev.x.toInt(), ev.y.toInt())
            }
        }
        return super.dispatchTouchEvent(ev)
    }


    fun dispatchUnsubscribed() {
        mItemList.forEach {
            (it as? CommonCardView)?.markUnsubscribedOnDetach()
        }
    }


    override fun executeCardOnDragStart() {
        mItemList.forEach {
            (it as? CommonCardView)?.executeCardOnDragStart()
        }
    }


    override fun dispatchDraw(canvas: Canvas) {
        canvas ?: return

        // The background is drawn first and without a clip, so it can extend mBgWidth beyond the
        // cards.
        drawBackgroundIfNecessary(canvas)

        canvas.apply {
            // draw card content
            save()
            // The clip is the content edge, mCardEdge inset back by mBgWidth, rounded with the
            // outer radius. The default loading card is drawn again after the children, inside the
            // same clip, so it ends up on top.
            mPath.reset()
            val rectF = RectF(mCardEdge)
            rectF.inset(mBgWidth.toFloat(), mBgWidth.toFloat())
            val roundRectPath = COUIRoundRectUtil.a().a
            COUIShapePath.a(roundRectPath, rectF, mOuterRadius)
            mPath.addPath(roundRectPath)
            clipPath(mPath)
            super.dispatchDraw(canvas)
            defaultCard?.let {
                drawChild(canvas, it, drawingTime)
            }
            restore()

            // The delete icon is drawn only when the container itself sits on the desktop, and
            // outside the clip.
            if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                // draw delete icon
                drawDeleteIconIfNecessary(canvas)
            }

            // draw card name
            if (!drawTitleFlgWhenDrag) return@apply
            // The name is drawn after restore, so it is not clipped and can sit below the card,
            // where onMeasure places it with a negative bottom margin.
            cardName?.run {
                save()
                drawChild(canvas, this, this@USCardContainerView.drawingTime)
                restore()
            }
        }
    }


    fun getCardBoundsForPopupShortCut(outPos: Rect, dragLayer: BaseDragLayer<*>, popUpContainer: OplusPopupContainerWithArrow) {
        // Starts from the whole container in drag-layer coordinates. When a child was
        // long-pressed, the horizontal bounds narrow to that child.
        dragLayer.getDescendantRectRelativeToSelf(this, outPos)
        mTempLongPressedView?.let {
            (it.tag as? ItemInfo)?.let { info ->
                // 获取选中widget的bound
                val layoutParams = it.layoutParams as FrameLayout.LayoutParams
                val boundRect = Rect()
                // For a card narrower than the full width, the bounds shift by half the difference
                // between the popup width and the card width. With a popup of 600 and a card of
                // 450, rank 0 moves 75 one way and other ranks 75 the other way, and right-to-left
                // layouts flip the sign.
                val deltaOffset = if (Utilities.isRtl(resources)) {
                    -(popUpContainer.measuredWidth - layoutParams.width) / 2
                } else {
                    (popUpContainer.measuredWidth - layoutParams.width) / 2
                }
                dragLayer.getDescendantRectRelativeToSelf(it, boundRect)
                if (info.spanX != 4 ) {
                    if (info.rank == 0) {
                        boundRect.offset(deltaOffset, 0)
                    } else {
                        boundRect.offset(-deltaOffset, 0)
                    }
                }
                outPos.left = boundRect.left
                outPos.right = boundRect.right
            }
        }
        // The top moves down by the padding less the background width, and the bottom moves up by
        // the padding less the shortcut margin plus the background width.
        outPos.top += (mPaddingCache.top - mBgWidth)
        outPos.bottom -= (mPaddingCache.bottom - mCardBoundsMarginForShortCut + mBgWidth)
        // Cancelling the alpha animation first lets setRealLongPressedView commit the temporary
        // view.
        mCardAlphaAnim?.cancel()
        this.setRealLongPressedView(mTempLongPressedView)
    }


    override fun getCardName(): BubbleTextView? {
        // Falls back to a view lookup when initCardName never set the field.
        return cardName ?: findViewById<BubbleTextView>(R.id.card_name)
    }


    fun getChildCards(): List<USCardView>? {
        // Returns null while the container shows loading or backup content. Otherwise it returns
        // the USCardView items in mItemList order.
        if (isContentEmpty()) {
            return null
        }

        val cardList: MutableList<USCardView> = ArrayList<USCardView>()
        for (childView in mItemList) {
            if (childView is USCardView) {
                cardList.add(childView)
            }
        }

        return cardList.toList()
    }


    override fun getClipRoundRect(outRect: Rect, withDeleteIcon: Boolean) {
        getDrawingRect(outRect)
        // With the delete icon, the rectangle loses the icon offset at the top and at the right.
        if (withDeleteIcon) {
            val iconSize = getResources().getDimensionPixelSize(R.dimen.launcher_card_view_delete_icon_offset)
            outRect.top += iconSize
            outRect.right -= iconSize
        }
    }


    override fun getDeleteIconPadding(outRect: Rect) {
        // The drawing rectangle is shrunk by the padding and then by the delete icon offset at the
        // top and right.
        getDrawingRect(outRect)

        outRect.top += getPaddingTop()
        outRect.left += getPaddingLeft()
        outRect.right -= getPaddingRight()
        outRect.bottom -= getPaddingBottom()

        val xOffset = getResources().getDimensionPixelSize(R.dimen.launcher_card_view_delete_icon_offset)
        outRect.top += xOffset
        outRect.right -= xOffset

        LogUtils.usDebug(TAG, "getDeleteIconPadding: outRect = " + outRect)
    }


    fun getLongPressedView(): View? {
        // Prefers the committed long-pressed view and falls back to the temporary one set when the
        // press began.
        return if (mLongPressedView != null) mLongPressedView else mTempLongPressedView
    }


    override fun getRadiusArr(): FloatArray {
        // Eight entries, every one set to the outer radius, so all four corners are rounded alike.
        val floatArray = FloatArray(8)
        for (index in floatArray.indices) {
            floatArray[index] = mOuterRadius
        }
        return floatArray
    }


    /**
     * 获取自身数据用以创建拖拽卡片view
     */
    override fun getUiDataForDrag(): String {
        // Builds the JSON list that setPreviewUiData parses back. CommonCardView items give an
        // identity with type and id and their drag UI data. Other FrameLayout items tagged with
        // card info give an identity with the type in its first argument, -1 for both ids, and
        // empty data.
        val keyValues: MutableList<GroupChildCardDragInfo> = ArrayList<GroupChildCardDragInfo>()

        for (childView in mItemList) {
            if (childView is CommonCardView) {
                val key = CardIdentity(
                    0,
                    childView.itemInfo.mCardType,
                    childView.itemInfo.mCardId,
                    3
                )
                val value: String = childView.uiDataForDrag
                keyValues.add(GroupChildCardDragInfo(key.toString(), value))
            } else if (childView is FrameLayout) {
                val info = childView.tag
                if (info is LauncherCardInfo) {
                    val identity = CardIdentity(
                        info.mCardType,
                        -1,
                        -1,
                        3
                    )
                    keyValues.add(GroupChildCardDragInfo(identity.toString(), ""))
                }
            }
        }

        return Gson().toJson(keyValues)
    }


    override fun getViewScreenshot(fullSizeScreenshot: Boolean, addCornerRadius: Boolean): Bitmap? {
        // Returns null with no children or with a zero size. Otherwise every child is painted into
        // one ARGB_8888 bitmap at its own position.
        if (getChildCount() == 0) {
            return null
        }
        if (getWidth() <= 0 || getHeight() <= 0) {
            LogUtils.usDebug(TAG, "getViewScreenshot, bitmap width and height must be > 0")
            return null
        }
        val bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (i in 0..<getChildCount()) {
            val childView = getChildAt(i)
            if (childView == null) {
                continue
            }
            // USCardView items supply their own screenshot. Other children are copied to a bitmap
            // and drawn as a picture, with outer-radius corners when requested, and each
            // intermediate bitmap is recycled after it is drawn.
            if (childView is USCardView) {
                val view = childView
                val screenshot = view.getViewScreenshot(fullSizeScreenshot, addCornerRadius)
                if (screenshot != null) {
                    canvas.drawBitmap(screenshot, view.getLeft().toFloat(), view.getTop().toFloat(), null)
                    BitmapUtils.recycleBitmap(screenshot)
                }
            } else {
                val bitmapOfView = BitmapUtils.getSoftBitmapOfView(childView)
                if (bitmapOfView != null) {
                    val rect = Rect(
                        childView.getLeft(), childView.getTop(),
                        childView.getLeft() + childView.getWidth(),
                        childView.getTop() + childView.getHeight()
                    )
                    canvas.drawPicture(
                        BitmapUtils.bitmapToPicture(
                            bitmapOfView,
                            (if (addCornerRadius) getRadiusArr() else null)
                        ), rect
                    )
                    BitmapUtils.recycleBitmap(bitmapOfView)
                }
            }
        }
        return bitmap
    }


    /**
     * 我们返回alpha值来当做我们的visibility
     */
    override fun getVisibility(): Int {
        // Paired with the setVisibility override below, which hides the view by setting alpha to 0
        // instead of changing the real visibility.
        return if (getAlpha() > 0) VISIBLE else INVISIBLE
    }


    override fun getWidgetInset(dp: DeviceProfile?, outRect: Rect?) {
        // A null profile leaves outRect unchanged. A profile that does not inset widgets empties
        // it.
        if (dp != null) {
            if (!dp.shouldInsetWidgets()) {
                outRect?.setEmpty()
                return
            }
            outRect?.set(dp.inv.defaultWidgetPadding)
        }
    }


    override fun getWorkspaceVisualDragBounds(visualDragBounds: Rect) {
        visualDragBounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight())
    }


    /**
     * 将子卡片添加到卡片容器中
     */
    fun inflateAndAddChildCard(
        info: LauncherCardInfo, serviceInfo: SelectedServiceInfo?,
        position: Int, shouldShowAnim: Boolean
    ): Boolean {
        // Returns true when a new child view was created, and false when a pending card was
        // reused, no cell was free, or creation returned null.
        val timeStamp = serviceInfo?.serviceInfo?.timeStamp ?: 0L
        LogUtils.usDebug(
            TAG, "inflateAndAddChildCard, LauncherCardInfo: " + info
                    + ", forceRebuild = " + serviceInfo?.serviceInfo?.forceRebuild
                    + ", timeStamp = " + timeStamp
        )

        // The container value and screen id are set before the cell search because
        // addInUSCardContainer rejects any other container value.
        info.container = -115
        info.screenId = (getTag() as ItemInfo).screenId
        // The cell search writes cellX and cellY into info, and the reuse check below compares
        // them with each pending card's cells.
        val foundCell = findCellToAddChildCard(info)

        // A pending card is reused only when type, cells and spans match, forceRebuild is
        // explicitly false, and the timestamps are equal. Without service info, forceRebuild is
        // null and nothing is reused.
        for (view in mPendingItemList) {
            val preCard = view.tag as LauncherCardInfo
            val preTimeStamp = preCard.mTimeStamp
            // 卡片已在等待列表中且未要求重建时，直接复用
            if (info.mCardType == preCard.mCardType && info.cellY == preCard.cellY
                && info.cellX == preCard.cellX && info.spanX == preCard.spanX
                && info.spanY == preCard.spanY
                && serviceInfo?.serviceInfo?.forceRebuild == false
                && preTimeStamp == timeStamp
            ) {
                val cardView = view as? USCardView
                val uiModel = cardView?.cardModel
                val seedParams = uiModel?.seedParams
                // A reused card keeps its model, and only its reduce-disable flag takes the new
                // service's value.
                if (seedParams != null) {
                    seedParams.reduceDisable = serviceInfo?.serviceInfo?.cannotReduceRecommend ?: false
                }
                // 标志已经占用的位置，并加入列表中
                mOccupied.markCells(
                    info.cellX, info.cellY, info.spanX, info.spanY, true
                )
                mItemList.add(view)
                // When the service has init data, the reused card is updated with it in place.
                val showText = serviceInfo?.serviceInfo?.initData
                if (showText != null) {
                    (view as? USCardView)?.updateCardByMetis(showText)
                }
                LogUtils.usDebug(
                    TAG, "inflateAndAddChildCard, new Card: " + info.dumpProperties()
                            + " \n old card " + preCard.dumpProperties() + "}"
                )
                return false
            } else {
                if (LogUtils.isLogOpen()) {
                    LogUtils.usDebug(TAG, "inflateAndAddChildCard, continue PendingItem " + preCard.dumpProperties())
                }
            }
        }
        LogUtils.usDebug(
            TAG, "inflateAndAddChildCard, isFoundCell: " + foundCell
                    + ", cellX: " + info.cellX + ", cellY: " + info.cellY + "  serviceId: " + info.mServiceId
        )

        // The service's init data, intent id, policy and timestamp are copied into info before the
        // card is created, so the model and any later reuse check see them.
        info.mInitData = serviceInfo?.serviceInfo?.initData ?: ""
        info.mIntentId = serviceInfo?.serviceInfo?.intentId ?: -1L
        info.mPolicy = serviceInfo?.serviceInfo?.policy ?: ""
        info.mTimeStamp = timeStamp

        // 默认数据，尚未加入卡片容器中
        info.rank = -1

        // The rank stays -1 unless a cell was found, and then it equals the current item count.
        if (foundCell) {
            // get card rank
            info.rank = mItemList.size

            val newChild = createUSChildCard(info, serviceInfo, shouldShowAnim)
            if (newChild != null) {
                mContentChanged = true
                if (addInUSCardContainer(newChild, info)) {
                    USCardManager.onCardAdded(
                        newChild,
                        Point(info.cellX, info.cellY),
                        Point(info.spanX, info.spanY)
                    )
                    // Switch animations are built only when the container's card-state tag is 0.
                    if (checkDragCardState() == 0) {
                        addCardRefreshAnim(newChild, position)
                    }
                }
                return true
            }
        }
        return false
    }


    /**
     * 添加小布卡片建议
     *
     * @param type 小布卡片类型
     */
    fun inflateAndAddXiaoBuAdviceView(type: Int, permissionManager: USRelatedPermissionManager) {
        val view: View
        // Type -5 uses the error layout and every other type uses the normal advice layout, both
        // inflated with the default display context.
        if (type == -5) {
            view = FrameLayout.inflate(
                DisplayDensityUtils.getDefaultDisplayContext(getContext()),
                R.layout.card_xiaobu_advice_for_error,
                null
            )
        } else {
            view = FrameLayout.inflate(
                DisplayDensityUtils.getDefaultDisplayContext(getContext()),
                R.layout.card_xiaobu_advice,
                null
            )
        }
        val subContentBtn = view.findViewById<COUIButton>(R.id.card_xiaobu_advice_btn)

        // The button size is 12 times the display density in pixels, so 36 px at a density of 3,
        // and it does not follow the font scale.
        subContentBtn?.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * getResources().getDisplayMetrics().density)

        val subTitle = view.findViewById<TextView>(R.id.card_sub_title)

        when (type) {
            -2 -> {
                // Type -2 opens the privacy screen for the package in USConst. Type -3 shows
                // different texts but opens the same screen.
                subContentBtn?.setText(R.string.btn_text_for_personal_privacy)
                subContentBtn?.contentDescription = subContentBtn?.getContext()?.getString(R.string.btn_text_for_personal_privacy)
                subTitle?.setText(R.string.subtitle_for_personal_privacy)
                subTitle?.contentDescription = subTitle?.getContext()?.getString(R.string.subtitle_for_personal_privacy)
                subContentBtn?.setOnClickListener { v: View? ->
                    launchAppAction(
                        v,
                        USConst.USPrivacyPackage
                    )
                }
            }

            -3 -> {
                subContentBtn?.setText(R.string.btn_text_for_master_switch)
                subContentBtn?.contentDescription = subContentBtn?.getContext()?.getString(R.string.btn_text_for_master_switch)
                subTitle?.setText(R.string.subtitle_for_master_switch)
                subTitle?.contentDescription = subTitle?.getContext()?.getString(R.string.subtitle_for_master_switch)
                subContentBtn?.setOnClickListener { v: View? ->
                    launchAppAction(
                        v,
                        USConst.USPrivacyPackage
                    )
                }
            }

            -4 -> {
                // Type -4 creates the shared guide view on the first click and only re-anchors it
                // later. Every click then handles the open-accessibility event.
                subContentBtn?.setText(R.string.btn_text_for_enhanced_service)
                subContentBtn?.contentDescription = subContentBtn?.getContext()?.getString(R.string.btn_text_for_enhanced_service)
                subTitle?.setText(R.string.subtitle_for_enhanced_service)
                subTitle?.contentDescription = subTitle?.getContext()?.getString(R.string.subtitle_for_enhanced_service)
                subContentBtn?.setOnClickListener { v: View? ->
                    if (sXiaoBuPermissionGuideView == null) {
                        sXiaoBuPermissionGuideView = DynamicPermissionGuideView(getContext(), v)
                        sXiaoBuPermissionGuideView!!.showAccessibilityGuideTutorial(permissionManager)
                    } else {
                        sXiaoBuPermissionGuideView!!.setView(v)
                    }
                    sXiaoBuPermissionGuideView!!.handleOpenAccessibilityEvent()
                }
            }

            -5 -> {
                // Type -5 hides the button and sets the flag for a single push-event report after
                // the refresh.
                subContentBtn?.setVisibility(View.GONE)
                subTitle?.setText(R.string.subtitle_for_no_advice)
                subTitle?.contentDescription = subTitle?.getContext()?.getString(R.string.subtitle_for_no_advice)
                needReportRequestPushEvent = true
            }
        }

        val info = LauncherCardInfo()
        // An advice card always covers the whole 4x2 grid, with container value -115 and host id
        // 3.
        info.cellX = 0
        info.cellY = 0
        info.spanX = 4
        info.spanY = 2
        info.container = -115
        info.mCardType = type
        info.mHostId = 3

        LogUtils.usDebug(TAG, "inflateAndAddXiaoBuAdviceView LauncherCardInfo: " + info)

        // 查找是否有已存在的卡片
        for (view in mPendingItemList) {
            // Since the cells are always the same, a pending card matches on type alone. The
            // matched card is reused and the newly inflated view is dropped.
            val cardViewTag = view.tag as LauncherCardInfo
            if (info.mCardType == cardViewTag.mCardType && info.cellY == cardViewTag.cellY
                && info.cellX == cardViewTag.cellX && info.spanX == cardViewTag.spanX
                && info.spanY == cardViewTag.spanY
            ) {
                mOccupied.markCells(
                    info.cellX,
                    info.cellY, info.spanX, info.spanY, true
                )
                mItemList.add(view)
                LogUtils.usDebug(
                    TAG,
                    "new Card: " + info.dumpProperties() + " \n old card " + cardViewTag.dumpProperties() + "}"
                )
                return
            }
        }

        // 未找到指定卡片
        view.tag = info
        // The new advice view is tagged with its info and added. Switch animations are built only
        // when the card-state tag is 0.
        if (addInUSCardContainer(view, info)) {
            if (checkDragCardState() == 0) {
                addCardRefreshAnim(view, 1)
            }
        }
    }


    override fun isContentEmpty(): Boolean =
        childCount == 0 || children.any { it.id == R.id.card_backup_view || it is DefaultCardView }


    fun isForbidUpdateRecommendCards(): Boolean =
        !mLauncher.dragController.isGlobalDragging && !DragSurfaceAnimHelper.isSurfaceAnimRunning()
                && (mDragView != null || mIsTouching || mCardAlphaAnim?.isRunning == true
                || mRefreshAnimSet?.isRunning == true)


    override fun isAContainer(): Boolean = true

    override fun isShowingInVisiblePage(): Boolean {
        val workspace = mLauncher.workspace
        val currentPage = workspace.currentPage
        val attachedCellLayout = USCardManager.getCellLayoutParent()
        // The page index comes from the parent cell layout's screen id, then from this card's own
        // screen id, and falls back to the current page.
        var atPage = if (attachedCellLayout is OplusCellLayout) {
            workspace.getPageIndexForScreenId(attachedCellLayout.screenId)
        } else if (itemInfo != null) {
            workspace.getPageIndexForScreenId(itemInfo!!.screenId)
        } else {
            currentPage
        }
        if (!workspace.visiblePageIndices.contains(atPage)) {
            LogUtils.usDebug(TAG, "resumeCard but card is NOT at this page, atPage = $atPage, currentPage = $currentPage")
            return false
        }
        return true
    }


    override fun isViewScreenshotValid(): Boolean {
        // True only when every child is a USCardView with a valid screenshot. Any other child,
        // such as the name view or the loading card, makes it false, and with no children it is
        // true.
        return (0 until childCount).all { (getChildAt(it) as? USCardView)?.isViewScreenshotValid() ?: false }
    }


    override fun logCardInfo(): String {
        return StringBuilder("$TAG, cellXY-").append(itemInfo?.cellX).append('-').append(itemInfo?.cellY).toString()
    }


    override fun markDrawWithPic(asyncDrawWithPic: Boolean) {
        mItemList.forEach { (it as? CommonCardView)?.markDrawWithPic(asyncDrawWithPic) }
    }


    override fun markKeepResumedStateOnDetach(isKeep: Boolean) {
        mItemList.forEach { (it as? CommonCardView)?.markKeepResumedStateOnDetach(isKeep) }
    }


    override fun markUnsubscribedOnDetach() {
        // Every item is marked unsubscribed and removed. The fold-device cache entry and the inner
        // config with a fixed id are dropped, the grid and the list are cleared, and cached
        // statistics are reported synchronously.
        mItemList.forEach {
            (it as? CommonCardView)?.markUnsubscribedOnDetach()
            removeView(it)
        }
        FoldDeviceCardRecorder.clearSpecifiedUSCardContainer(this)
        CardManager.getInstance().removeCardConfigInfoOfInnerCard(222220070)
        mOccupied.clear()
        mItemList.clear()
        mStatisticsRecorder?.reportCacheEventsSync()
    }


    internal fun notifyAnimationEnd(type: TracePrintUtil.Type) {
        // Types outside AVOID_ANIM_TYPES are ignored. The others are checked on a posted task so
        // the current frame finishes first.
        if (!AVOID_ANIM_TYPES.contains(type)) {
            return
        }
        post(AnimEndTask(type, this))
    }


    private class AnimEndTask(private val type: TracePrintUtil.Type, private val view: USCardContainerView) : Runnable {
        override fun run() {
            // The task posts itself again until the trace test reports idle for this type. It then
            // closes and restarts the data point when collection is on, reports the real animation
            // end, and removes any copies of itself still queued.
            if (TraceTestCase.isIdleAfter500ms(type, view.asIterable())) {
                if (DataCollector.isDataCollectOpen) {
                    LogUtils.usDebug(TAG, "collect segment time start")
                    DataCollector.endPoint("tracePrint_card_update", "status", "success")
                    DataCollector.beginPoint("tracePrint_card_update")
                }
                if (LogCatUtil.sDebug) {
                    LogUtils.usDebug(TAG, "TracePrint, View: " + view + " remove listener")
                }
                TracePrintUtil.onAnimationEnd(type, "real")
                view.removeCallbacks(this)
            } else {
                view.post(this)
            }
        }
    }


    override fun onAttachedToWindow() {
        // The container registers with USCardManager before the base attach runs. In the
        // toggle-bar state, its cards are paused 100 ms after attaching.
        USCardManager.onCreateUSCardContainer(this)
        super.onAttachedToWindow()
        mLauncher.lifecycle.addObserver(this)
        mLauncher.stateManager.addStateListener(this)
        if (mLauncher.isInState(OplusBaseLauncherState.TOGGLE_BAR)) {
            postDelayed({ pauseCard() }, 100)
        }
    }


    override fun onDetachedFromWindow() {
        // Detaching undoes the lifecycle and state registrations and tells USCardManager to drop
        // this container and cancel its reject alarm.
        super.onDetachedFromWindow()
        mLauncher.lifecycle.removeObserver(this)
        mLauncher.stateManager.removeStateListener(this)
        USCardManager.apply {
            onRemoveUSCardContainer()
            cancelRejectAlarm()
        }
    }


    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // On touch down, touches on the delete icon are intercepted.
            if (isTouchInDeleteIconRect(ev)) {
                return true
            }
            // When the only item is the backup view, the container intercepts every touch except
            // one on the advice button, so the button still gets its click. The button's rectangle
            // is taken as its position in its parent plus this container's padding, and without a
            // button everything is intercepted.
            if (mItemList.size == 1 && mItemList[0].id == R.id.card_backup_view) {
                mItemList[0].findViewById<View>(R.id.card_xiaobu_advice_btn)?.let {
                    val xiaobuAdviceBtnRect = Rect()
                    xiaobuAdviceBtnRect.left = it.left + paddingLeft
                    xiaobuAdviceBtnRect.top = it.top + paddingTop
                    xiaobuAdviceBtnRect.right = xiaobuAdviceBtnRect.left + it.width
                    xiaobuAdviceBtnRect.bottom = xiaobuAdviceBtnRect.top + it.height
                    return !xiaobuAdviceBtnRect.contains(ev.x.toInt(), ev.y.toInt())
                }
                return true
            }
        }
        return false
    }


    override fun onLongClick(v: View?): Boolean {
        LogUtils.usDebug(TAG, "onLongClick")
        // While a refresh holds the reveal lock, the long click is consumed without starting.
        // Otherwise the long-press flag is set, the temporary view is cleared to null, and the
        // base class handles the click.
        return if (trySetLongPressedView(null)) {
            super.onLongClick(v)
        } else {
            true
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        // Padding and card sizes are updated before super.onMeasure, so the children are measured
        // with the layout params set in this same pass.
        applyPadding(width, height)
        updateCardSizeMap(width, height, mPaddingCache)

        cardName?.apply {
            (layoutParams as? FrameLayout.LayoutParams)?.let { params ->
                val fullIDP = LauncherAppState.getIDP(mLauncher)
                // On long tablets the name fills what remains of the cell height below the
                // container's top. Otherwise it takes a third of the cell height, so a cell 300 px
                // high gives a name 100 px high.
                val oldCellSize = mLauncher.getDeviceProfile().getCellSize(fullIDP.numColumns, fullIDP.numRows)
                val cellSize = fullIDP.getDeviceProfile(mLauncher).let { fullDP ->
                    fullDP.getCellSize(fullDP.inv().numColumns, fullDP.inv().numRows)
                }
                params.height = if (ScreenUtils.isTabletInLongSize()) {
                    cellSize.y - this@USCardContainerView.top - params.topMargin
                } else {
                    // 1/3 of cell height
                    round(oldCellSize.y * (1f / 3)).toInt()
                }
                // The negative bottom margin, the name's height plus its top padding, moves the
                // name below the container's bounds.
                params.bottomMargin = -(params.height + mCardNamePaddingTop)
                setPadding(paddingLeft, mCardNamePaddingTop, paddingRight, paddingBottom)
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }


    override fun onPause(owner: LifecycleOwner) {
        pauseCard()
    }


    override fun onResume(owner: LifecycleOwner) {
        // A result stored while a refresh was busy or the launcher was stopped is cleared first
        // and then replayed. onStart does the same, so whichever runs first replays it.
        mStoreContentResultForRefresh?.let {
            LogUtils.usDebug(TAG, "onResume, preform pending Cards Refresh when launcher destory")
            mStoreContentResultForRefresh = null
            preformCardsRefresh(it)
        }
    }


    override fun onStart(owner: LifecycleOwner) {
        mStoreContentResultForRefresh?.let {
            LogUtils.usDebug(TAG, "onStart, preform pending Cards Refresh when launcher destory")
            mStoreContentResultForRefresh = null
            preformCardsRefresh(it)
        }
    }


    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Touch events go to the long-press helper and the long-click effect handler before the
        // base class.
        mLongPressHelper.onTouchEvent(event)
        mLongClickEffectHandler.onTouchEvent(event)
        return super.onTouchEvent(event)
    }


    override fun pauseCard() {
        // While loading, this only logs and still goes on to pause every item.
        if (cardLoadChecker.isLoadingState()) {
            Log.d(TAG, "pauseCard: isLoadingState, ignore.")
        }
        // Pausing is wrapped in one begin and end expose report, so the items' expose events are
        // sent together.
        mStatisticsRecorder?.beginReportExposeEvents()
        mItemList.map { it as? ICardView }.forEach { it?.pauseCard() }
        mStatisticsRecorder?.endReportExposeEvents()
    }


    private class AlphaUpdateListener(private val view: USCardContainerView) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            // Gives every item the same alpha and then redraws the container.
            val arg = animation.animatedValue as Float
            val count = view.mItemList.size
            for (i in 0 until count) {
                val childView = view.mItemList[i]
                childView.alpha = arg
            }
            view.invalidate()
        }
    }


    fun playCardsRefreshAnim() {
        LogUtils.usDebug(TAG, "playCardsRefreshAnim is real started")
        // With no switch animators, transparent items are made visible and clickable at once, and
        // cleanup removes old cards immediately.
        if (mCardRefreshAnimatorList.isEmpty()) {
            mItemList.forEach { if (it.alpha == 0f) it.apply {
                isClickable = true
                alpha = 1f
            } }
            invalidateChildren()
            clearStatusAfterRefresh()
        } else {
            LogUtils.usDebug(TAG, "play AnimatorSet ${mCardRefreshAnimatorList}")
            // All switch animators play together for 500 ms. Items become fully opaque at the
            // start and clickable at the end, when old cards are removed through the deferred path
            // and the layout is recorded for fold devices.
            AnimatorSet().apply {
                mRefreshAnimSet = this
                playTogether(mCardRefreshAnimatorList)
                duration = 500
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                        TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.CARD_US_CONTAINER_CHILDREN_REFRESH)
                        mItemList.forEach { it.alpha = 1f }
                        invalidateChildren()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        mItemList.forEach { it.isClickable = true }
                        clearStatusAfterRefresh(true)
                        FoldDeviceCardRecorder.recordUSCardContainerInfo(this@USCardContainerView)
                        mRefreshAnimSet = null
                        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.CARD_US_CONTAINER_CHILDREN_REFRESH)
                    }
                })
                start()
            }
        }
    }


    fun playLoadingToContentAnimator() {
        // Does nothing without a loading card. New items start transparent and fade in over 300 ms
        // after a 16 ms delay, while the loading card fades out.
        val oldView: View = defaultCard ?: return
        val newCardViews = mItemList
        newCardViews.forEach { it.alpha = 0f }
        LogUtils.usDebug(TAG, "playSmartCardAnimator: ${newCardViews.size}, oldView = $oldView")
        ValueAnimator.ofFloat(0f, 1f).apply {
            startDelay = 16
            duration = 300
            interpolator = AnimationConstant.PATH_INTERPOLATOR_7
            addUpdateListener(AlphaUpdateListener(this@USCardContainerView))
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                    TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.CARD_US_CONTAINER_CHILDREN_REFRESH)
                    setUSCardViewContentVisible(View.VISIBLE)
                    initCardName(itemInfo!!)
                }

                // At the end, old cards are cleaned up, the loading card is removed and the field
                // is cleared, and the layout is recorded for fold devices.
                override fun onAnimationEnd(animation: Animator) {
                    clearStatusAfterRefresh()
                    removeView(defaultCard)
                    defaultCard?.let {
                        removeView(it)
                        defaultCard = null
                    }
                    invalidate()
                    FoldDeviceCardRecorder.recordUSCardContainerInfo(this@USCardContainerView)
                    TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.CARD_US_CONTAINER_CHILDREN_REFRESH)
                }
            })
            start()
            // jump to the final state while the drag surface animation is running
            if (DragSurfaceAnimHelper.isSurfaceAnimRunning()) {
                // If a drag surface animation is running, end() jumps straight to the final state,
                // so both listener callbacks run right away.
                end()
            }
        }
    }


    fun preformCardsRefresh(contentResult: SeedContentResult) {
        // While a refresh is locked or active, or the launcher is stopped, only the newest result
        // is kept, replacing any earlier one. It is replayed by the completion handler, onStart or
        // onResume.
        if (mRefreshMutex.isLocked || mLauncher == null || mLauncher!!.isStoped() || mRefreshJob != null) {
            LogUtils.usDebug(TAG, "preformCardsRefresh contentResult was stored， ${contentResult}")
            mStoreContentResultForRefresh = contentResult
            return
        }
        mStoreContentResultForRefresh = null
        needReportRequestPushEvent = false

        Log.d(TAG,
            "preformCardsRefresh, contentResult = " + contentResult + ", call: " + Debug.getCallers(
                7))
        // The body waits until the launcher is started and runs under mRefreshMutex, so a second
        // refresh cannot interleave with this one.
        mRefreshJob = coroutineScope.launchWhenStarted {
            mRefreshMutex.withLock {
                Log.d(TAG,
                    "preformCardsRefresh, launcher resumed, contentResult = " + contentResult
                )
                val permissionManager = CardPermissionManager.getInstance()
                    .usRelatedPermissionManager
                // Without a permission manager the refresh ends at once. The completion handler
                // may still replay a stored result or a retry.
                if (permissionManager == null) {
                    LogUtils.i(
                        "panta-sugg-",
                        TAG,
                        "preformCardsRefresh, permissionManager is null"
                    )
                    return@launchWhenStarted
                }
                // A container that is off screen and shows no loading card keeps the result in
                // mStoreContentResult, and resumeCard replays it later.
                if (!shouldRefreshCard()) {
                    LogUtils.d(TAG,
                        "preformCardsRefresh, is forbid update now, for card is not showing in visiblepage and children hasn't DefaultCardView")
                    mStoreContentResult = contentResult
                    return@launchWhenStarted
                }
                // While the user is touching or animating this container, nothing is stored. A new
                // recommend list is requested 500 ms later.
                if (this@USCardContainerView.isForbidUpdateRecommendCards()) {
                    LogUtils.d(TAG,
                        "preformCardsRefresh, is forbid update now, try again after 500 ms")
                    this@USCardContainerView.postDelayed(
                        {
                            SeedCardClient.useRecommendList(
                                USCardManager.getCellLayoutParent()
                            )
                        },
                        500L
                    )
                    return@launchWhenStarted
                }
                // From here the previous layout is cleared: the grid is emptied, the checker's
                // records are dropped, and the current children move into mPendingItemList.
                mOccupied.clear()
                cardLoadChecker.clearCardsOfRecord()

                refreshOldChildrenDrawState()

                saveOldCardsToPendingList()

                //开始检查卡片状态，并且决定是否需要更新
                var state: Int? = null

                var needDelay = false
                // Checked in order: missing privacy, missing guide, or an assist repair scene
                // without permission give card -2. A missing master switch gives -3, missing key
                // permissions give -4, and a result without usable services gives -5. Only when
                // none applies are the service cards inflated.
                if (showPrivacyPermissionCard(permissionManager)) {
                    inflateAndAddXiaoBuAdviceView(-2,
                        permissionManager)
                } else if (showPermissionGuideCard(permissionManager)) {
                    inflateAndAddXiaoBuAdviceView(-2,
                        permissionManager)
                } else if (hasAssistRepairMovingScene(permissionManager) && !CardPermissionManager.getInstance()
                        .isPermissionAllowed
                ) {
                    LogUtils.usDebug(TAG,
                        "hasCheckStatement, !isPermissionAllowed ")
                    inflateAndAddXiaoBuAdviceView(-2,
                        permissionManager)
                } else if (showMasterKeyCard(permissionManager)) {
                    inflateAndAddXiaoBuAdviceView(-3,
                        permissionManager)
                } else if (showMissingKeyPermissionsCard(permissionManager)) {
                    inflateAndAddXiaoBuAdviceView(
                        -4, permissionManager
                    )
                } else if (showNoAdviceCard(contentResult)) {
                    inflateAndAddXiaoBuAdviceView(-5,
                        permissionManager)
                } else {
                    val cardInfoMaps = getInfoMapsForInflate(
                        contentResult) ?: return@launchWhenStarted
                    try {
                        // Each expected card is keyed as type&id&host. The checker's load state is
                        // saved, set to 4 while inflating, and restored in the finally block, even
                        // on an early return or an exception.
                        cardLoadChecker.setTargetCardCounts(cardInfoMaps.values.map { launcherCardInfo: LauncherCardInfo ->
                            "${launcherCardInfo.mCardType}&${launcherCardInfo.mCardId}&${launcherCardInfo.mHostId}"
                        }.toList())
                        state = cardLoadChecker.getCardLoadState()
                        cardLoadChecker.setCardLoadState(4)
                        if (inflateUsCards(cardInfoMaps)) {
                            return@launchWhenStarted
                        }
                    } finally {
                        if (state != null) {
                            cardLoadChecker.setCardLoadState(state)
                        }
                    }
                    // Static reveals wait for the extra delay only when switch animators were
                    // built.
                    needDelay = !mCardRefreshAnimatorList.isEmpty()
                }

                // When the checker does not start timing, the refresh ends before anything is
                // revealed. The target keys are cleared in either case.
                val startTimingIfNeeded: Boolean = try {
                    cardLoadChecker.startTimingIfNeed(contentResult)
                } finally {
                    this@USCardContainerView.cardLoadChecker.setTargetCardCounts(listOf<String>())
                }
                if (!startTimingIfNeeded) {
                    return@launchWhenStarted
                }
                // The content-changed notification runs on the Default dispatcher and only when a
                // new child was created in this refresh.
                if (mContentChanged) {
                    withContext(Dispatchers.Default) {
                        onContentChanged(this@USCardContainerView)
                    }
                }
                LogUtils.usDebug(
                    TAG,
                    "preformCardsRefresh, needDelay = $needDelay" +
                            ", mItemList.size = " + mItemList.size
                            + ", defaultCard = " + defaultCard.toString() +
                            ", needReportRequestPushEvent = " + needReportRequestPushEvent
                )

                // Any exception while waiting, including cancellation, ends the refresh before the
                // reveal.
                try {
                    awaitCoreAnimEndBeforeAction("refresh")
                } catch (e: Exception) {
                    LogUtils.w(
                        TAG,
                        "preformCardsRefresh, awaitCoreAnimEndBeforeRefreshAnim for refresh exception $e"
                    )
                    return@launchWhenStarted
                }
                try {
                    awaitRefreshAnimOnLongPressEnd()
                } catch (e: Exception) {
                    LogUtils.w(TAG,
                        "preformCardsRefresh, awaitRefreshAnimOnLongPressEnd $e")
                    return@launchWhenStarted
                }

                //要保证引用UI的动作上锁
                mMutexBetweenRefreshAndLongPress.withLock {
                    // While this lock is held, trySetLongPressedView refuses, so a long press
                    // cannot start during the reveal or during the 500 ms delay that follows it.
                    setUSCardViewContentVisible(View.VISIBLE)

                    // The loading-to-content fade is used only when there is a loading card and
                    // new items. Otherwise the switch animation path reveals the items.
                    if (mItemList.isEmpty() || defaultCard == null) {
                        //最后在这里统一对卡片播放"总动员"刷新动画
                        playCardsRefreshAnim()
                        if (needDelay) {
                            delay(STATIC_ANIM_DELAY)
                        }
                    } else {
                        playLoadingToContentAnimator()
                        delay(STATIC_ANIM_DELAY)
                    }
                }

                // The result is reported on the Default dispatcher once the reveal has finished.
                withContext(Dispatchers.Default) {
                    onRefreshResult(contentResult)
                }
            }
        }.also {
            // This runs however the job ends, cancellation included. A stored result is replayed
            // first, then the guarantee pass, then the load-interrupt retry. Each flag is cleared
            // before its rerun, so each triggers at most one, and mRefreshJob is already null so
            // the new call is not stored again.
            it.invokeOnCompletion { cause ->
                ThrowableLog.log("preformCardsRefresh: invokeOnCompletion ", cause, TAG)
                mRefreshJob = null
                mStoreContentResultForRefresh?.let {
                    LogUtils.usDebug(
                        TAG,
                        "preformCardsRefresh: mStoreContentResultForRefresh is $it"
                    )
                    mStoreContentResultForRefresh = null
                    preformCardsRefresh(it)
                    return@invokeOnCompletion
                }

                //没有刷新存储时才检测兜底
                if (contentResult.needDoGuarantee) {
                    Log.d(
                        TAG,
                        "preformCardsRefresh: needDoGuarantee, contentResult = $contentResult"
                    )
                    contentResult.needDoGuarantee = false
                    this@USCardContainerView.preformCardsRefresh(contentResult)
                    return@invokeOnCompletion
                }

                //没有刷新存储且不兜底时才检测重试
                if (contentResult.needRetryForLoadInterrupt) {
                    LogUtils.d(
                        TAG,
                        "preformCardsRefresh: needRetryForLoadInterrupt, contentResult = $contentResult"
                    )
                    contentResult.needRetryForLoadInterrupt = false
                    preformCardsRefresh(contentResult)
                    return@invokeOnCompletion
                }
            }
        }
    }



    override fun refreshForPermissionChanged(hasPermission: Boolean, needReCreate: Boolean) {
        // Both arguments are only logged. The current page must be a CellLayout, or the cast
        // throws, and the recommend list is requested for it.
        LogUtils.usDebug(TAG, "refreshForPermissionChanged hasPermission:$hasPermission, needReCreate:$needReCreate")
        val layout =
            Launcher.getLauncher(context).workspace.getPageAt(Launcher.getLauncher(context).workspace.currentPage) as CellLayout
        SeedCardClient.useRecommendList(layout)
    }


    override fun refreshViewScreenshot() {
        // Only USCardView children refresh their screenshots, and other children are skipped.
        if (childCount <= 0) {
            LogUtils.usDebug(TAG, "child view is empty, return")
            return
        }
        for (i in 0 until childCount) {
            val usCardView = getChildAt(i) as? USCardView
            usCardView?.refreshViewScreenshot()
        }
    }


    fun resetPressAnimStateForLongClick() {
        // Forwards the reset to every USCardView child.
        for (i in 0 until childCount) {
            (getChildAt(i) as? USCardView)?.resetPressAnimStateForLongClick()
        }
    }


    override fun resumeCard(fromTouchMode: Boolean, onResumeCallback: Boolean) {
        // Cards off screen without a loading card are not resumed. Otherwise every item is
        // resumed, then a result held back by shouldRefreshCard is replayed, or, when nothing is
        // shown, the recommend list is requested.
        if (!shouldRefreshCard()) {
            return
        }
        mItemList.asSequence().filterIsInstance<ICardView>().forEach {
            it.resumeCard(fromTouchMode, onResumeCallback)
        }
        if (mStoreContentResult != null) {
            preformCardsRefresh(mStoreContentResult!!)
            mStoreContentResult = null
        } else if (isContentEmpty()) {
            // 自身数据和加载的卡都为空时，需要请求一次推荐卡列表(默认卡片展示)
            LogUtils.d(TAG, "resumeCard: isContentEmpty, need refresh.")
            SeedCardClient.useRecommendList(USCardManager.getCellLayoutParent())
        }
    }


    fun revertPendingList() {
        // Undoes saveOldCardsToPendingList: the previous children become the item list again and
        // all pending animation state is dropped. The grid occupancy is not restored here.
        mContentChanged = false

        mCardRefreshAnimatorList.clear()
        mCardRefreshMap.clear()

        mItemList.clear()
        mItemList.addAll(mPendingItemList)
        mPendingItemList.clear()
    }


    /**
     *  动画进行中时先放入待执行队列并延迟执行，否则立即执行
     */
    internal fun runAvoidDuringAnimation(delayTime: Long, runBlock: Runnable) {
        // Blocks are deferred only while an avoided animation runs and the container shows
        // content. Whichever runs first, the animation-end path or the delayed fallback, removes
        // the block and runs it, and the other then finds it gone.
        if (LauncherCardUtil.checkDuringAnimation(AVOID_ANIM_TYPES) && !isContentEmpty()) {
            LogUtils.i(TAG, "runAvoidAppLaunchAnim, try to clear delayed")
            mDuringAnimationPendingRunnable.add(runBlock)
            postDelayed({ // 如果时间到了，runnable还在集合中，说明内部逻辑没有触发点，此时尝试接着执行
                if (mDuringAnimationPendingRunnable.remove(runBlock)) {
                    runBlock.run()
                }
            }, delayTime)
        } else {
            runBlock.run()
        }
    }


    fun saveOldCardsToPendingList() {
        // Moves the current items into the pending list and empties the item list, so the refresh
        // can rebuild it through reuse or inflation.
        mContentChanged = false

        mPendingItemList.clear()
        mPendingItemList.addAll(mItemList)
        mItemList.clear()
    }


    override fun setCardNameAndUpdateDb(title: String) {
        // Without item info nothing is stored. Otherwise the title is written to the database and
        // shown in the name view if there is one.
        val itemInfo = getItemInfo()
        if (itemInfo == null) {
            LogUtils.i("panta-sugg-", TAG, "cardInfo is null")
            return
        }

        LogUtils.usDebug(TAG, "setCardNameAndUpdateDb, newTitle = $title")

        itemInfo.title = title
        mLauncher.modelWriter.updateItemInDatabase(itemInfo)

        cardName?.text = title
    }


    override fun setDrawPicForDrag(drawPic: Boolean) {
        // Forwards the picture-drawing flag to every USCardView child.
        for (i in 0 until childCount) {
            val cardView = getChildAt(i) as? USCardView
            cardView?.setDrawPicForDrag(drawPic)
        }
    }


    override fun setPreviewUiData(s: String) {
        LogUtils.usDebug(TAG, "setPreviewUiData: s.length = ${s.length}")

        // Parses the JSON list built by getUiDataForDrag and applies each entry. Malformed input
        // is logged rather than thrown.
        val listType: Type = object : TypeToken<List<GroupChildCardDragInfo>>() {}.type
        runCatching {
            Gson().fromJson<List<GroupChildCardDragInfo>?>(s, listType)
                ?.forEach { info: GroupChildCardDragInfo ->
                    setPreviewUiDataForChild(info)
                }
        }.onFailure {
            LogUtils.e(TAG, "setPreviewUiData, s.size = ${s.length}, error: $it")
        }
    }


    override fun setTextVisible(visible: Boolean) {
        // The name text also stays hidden when the font size scale is 0 or on wide tablets.
        cardName?.setTextVisibility(visible
                && FontManager.get(context).mTextSizeScale != 0f
                && !ScreenUtils.isTabletInWideSize()
        )
    }


    fun setUSCardViewContentVisible(visibility: Int) {
        // Only new items are affected. Items also found in the pending list were reused, and their
        // content visibility is left as it is.
        for (child in mItemList) {
            if (child in mPendingItemList) continue
            if (child is USCardView) {
                child.getUSCardContent()?.visibility = visibility
            }
        }
    }


    override fun setVisibility(visibility: Int) {
        // Visibility is expressed through alpha: any value other than VISIBLE sets alpha to 0 and
        // leaves the real visibility as it was, and getVisibility reads alpha back.
        alpha = if (visibility == View.VISIBLE) 1f else 0f
        setTextVisible(visibility == View.VISIBLE)
        if (visibility == View.VISIBLE) {
            super.setVisibility(visibility)
        }
    }


    /**
     * 卡是否应该刷新数据：在可见页中，或仍在展示默认卡时
     */
    fun shouldRefreshCard(): Boolean {
        // Also true off screen while a loading card is still shown, so the loading state can be
        // replaced.
        return isShowingInVisiblePage() || children.any { it is DefaultCardView }
    }


    override fun showLoadingIfNeed() {
        // On fold devices a cached set of children is rebuilt at once, skipping backup cards, made
        // fully visible, and given its name, with no loading card.
        val itemInfo = getItemInfo()
        // 如果是折叠屏设备已经有子卡，直接使用缓存数据展示
        val cache = FoldDeviceCardRecorder.tryGetUSContainerCache(itemInfo)
        if (cache != null && AppFeatureUtils.isFoldScreen()) {
            LogUtils.usDebug(TAG, "showLoadingIfNeed, reuse cache cards")
            val size = cache.size
            cache.forEach { (childInfo, service) ->
                // 备份卡不需要添加
                if (!childInfo.isUSBackUpCard) {
                    inflateAndAddChildCard(childInfo, service, size, true)
                }
            }
            children.forEach { it.alpha = 1f }
            initCardName(getItemInfo())
            invalidate()
            return
        }

        // A loading card is created only when there is neither a loading card nor an item. The
        // recommend list is then requested because the container counts as empty.
        if (defaultCard == null && mItemList.isEmpty()) {
            LogUtils.usDebug(TAG, "showLoadingIfNeed, create defalut loading card")
            val loadingCard = LayoutInflater.from(mContext)
                .inflate(R.layout.default_card_view, this, false) as DefaultCardView
            LauncherCardUtil.clipCardView(loadingCard, mOuterRadius)
            loadingCard.setRadius(mOuterRadius.toInt())
            addView(loadingCard)
            loadingCard.initial(LoadingShimmerCallbacks.e)
            defaultCard = loadingCard
            isLoadTimeout = false
            // 自身数据和加载的卡都为空时，需要请求一次推荐卡列表(默认卡片展示)
            if (isContentEmpty()) {
                SeedCardClient.useRecommendList(USCardManager.getCellLayoutParent())
            }
            // If the loading card is still there after 5000 ms with its fail icon hidden, the icon
            // fades in and the load is marked as timed out.
            postDelayed({
                if (defaultCard != null && defaultCard!!.ivLoadFail.visibility == GONE) {
                    LogUtils.i(
                        "panta-sugg-",
                        TAG,
                        "load time out"
                    )
                    defaultCard?.ivLoadFail?.visibility = VISIBLE
                    defaultCard?.startFadeInAnimation()
                    isLoadTimeout = true
                }
            }, 5000L)
        }
    }


    override fun startDrag() {
        // Drag mode is set before the base class starts the drag, so applySwitchState ignores
        // switch changes from then on.
        mIsInDragMode = true
        USCardManager.cancelRejectAlarm()
        super.startDrag()
    }


    fun trySetLongPressedView(longPressedView: View?): Boolean {
        // Fails while a refresh holds the reveal lock. On success the long-press flag is set,
        // which makes the next refresh wait, and the temporary view is stored.
        if (mMutexBetweenRefreshAndLongPress.isLocked) {
            LogUtils.usDebug(TAG, "trySetLongPressedView failed, card refresh animation will be running")
            return false
        }
        longPressObserver.value = true
        mTempLongPressedView = longPressedView
        return true
    }


    fun updateCardSizeMap(cellHeight: Int, cellWidth: Int, paddingRect: Rect) {
        // onMeasure passes the measured width as the first argument and the height as the second,
        // and they reach updateSize in that order. Each item then gets new layout params from its
        // spans.
        mCardSizeMap.updateSize(cellHeight, cellWidth, mCardGap, paddingRect)
        for (item in mItemList) {
            val info = item.tag as ItemInfo
            item.setLayoutParams(getLayoutParamsBasedOnItemInfo(info))
        }
    }


    override fun updateTextSize(launcher: com.android.launcher3.Launcher?, fontSize: Float) {
        // Uses the launcher's icon text size in pixels and ignores fontSize.
        if (launcher != null && launcher.deviceProfile != null) {
            cardName?.setTextSize(TypedValue.COMPLEX_UNIT_PX, launcher.deviceProfile.iconTextSizePx.toFloat())
        }
    }


    override fun executeCardOnDragEnd(isDragEnd: Boolean) {
        // Forwards the drag-end notice to every CommonCardView item.
        for (item in mItemList) {
            (item as? CommonCardView)?.executeCardOnDragEnd(isDragEnd)
        }
    }


    override fun onStateTransitionComplete(finalState: LauncherState) {
        // 动画结束的State
        if (isNeedDisappearBgWhenStateChange(finalState) && mDragView == null) {
            animBg(false)
        }
    }


    override fun onStateTransitionStart(toState: LauncherState) {
        // 动画开始的State
        if (isNeedAppearBgWhenStateChange(toState)) {
            animBg(true)
        }
    }


    override fun setScaleToFit(scale: Float) {
    }


    override fun getSmartView(): View? {
        return this
    }


    override fun drawShadowIfNecessary(canvas: Canvas?) {
    }


    override fun hasSmartView(): Boolean {
        return true
    }


    override fun noPermissionViewShowing(): Boolean {
        return false
    }


    /**
     * Width keys are the column spans 2 and 4, and height keys are the row spans 1 and 2. Any
     * other key reads as 0.
     */
    inner class CardSizeMap(widthMap: MutableMap<Int, Int>, heightMap: MutableMap<Int, Int>) {

        val widthMap: MutableMap<Int, Int> = widthMap

        val heightMap: MutableMap<Int, Int> = heightMap

        fun recordWidth(key: Int, width: Int) {
            widthMap[key] = width
        }

        fun recordHeight(key: Int, height: Int) {
            heightMap[key] = height
        }


        fun getWidth(key: Int): Int {
            return widthMap[key] ?: 0
        }

        fun getHeight(key: Int): Int {
            return heightMap[key] ?: 0
        }

        // 减去padding后，按间隔平分宽高，记录各尺寸对应的宽度和高度
        fun updateSize(width: Int, height: Int, gap: Int, paddingRect: Rect) {
            // For width 1000, height 500, padding (40,30,40,30) and a gap of 20, the content is
            // 920 by 440. A half width is (920 - 20) / 2 = 450 and a half height is (440 - 20) / 2
            // = 210. The division floors, so a content width of 921 still gives 450.
            val containerContentWidth = width - paddingRect.left - paddingRect.right
            val containerContentHeight = height - paddingRect.top - paddingRect.bottom

            val eachWidth = (containerContentWidth - gap) / 2
            val eachHeight = (containerContentHeight - gap) / 2

            recordHeight(1, eachHeight)
            recordHeight(2, containerContentHeight)
            recordWidth(2, eachWidth)
            recordWidth(4, containerContentWidth)

            if (LogUtils.isLogOpen()) {
                LogUtils.usDebug(
                    "LauncherCardView-USCardContainerView",
                    "updateSize (" + width + ", " + height
                            + "), gap: " + gap
                            + " (" + containerContentWidth + ", " + containerContentHeight
                            + "), heightMap: (" + eachHeight + ", " + containerContentHeight
                            + "), widthMap: (" + eachWidth + ", " + containerContentWidth
                            + ")，" +
                            " paddingRect: " + paddingRect
                            + "， Columns*Rows: " + mDp!!.numColumns + '*'
                            + mDp.numRows
                )
            }
        }


    }


    /**
     * This is the constructor LayoutInflater uses when fromXml inflates the container layout.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)


    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)
}
