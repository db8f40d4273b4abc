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
import g4.k1_2
import g4.h_2
import g4.s0_2
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import n4.e_2

class USCardContainerView(context: Context) : LauncherCardView(context), StateManager.StateListener<LauncherState>, DefaultLifecycleObserver {
    private val coroutineScope: LifecycleCoroutineScope =
        Launcher.getLauncher(context).lifecycleScope
    private var mRefreshJob: k1_2? = null
    private var defaultCard: DefaultCardView? = null
    private var mCardRefreshAnimatorList = ArrayList<Animator>()
    private var mCardRefreshMap: MutableMap<View, List<Animator>> = mutableMapOf()
    private var mCardAlpha = 1f
    private val mPaddingCache = Rect()
    private val mBgDrawRectOnAnimStart = Rect()
    private val mBgDrawRectOnAnimEnd = Rect()
    private val mCardEdge = Rect()
    private var mBgWidth = 0
    private var mPath: Path = Path()
    private val mInnerRadius: Float = resources.getDimensionPixelSize(R.dimen.USCard_item_radius).toFloat()
    private var mOuterRadius: Float = resources.getDimensionPixelSize(R.dimen.USCard_container_radius).toFloat()
    private var mBgRadius: Float = resources.getDimensionPixelSize(R.dimen.USCard_container_bg_radius).toFloat()
    private val mCardGap: Int = resources.getDimensionPixelSize(R.dimen.USCard_card_gap)
    private val mInnerMargin: Int = resources.getDimensionPixelSize(R.dimen.USCard_inner_margin)
    private val mCardBoundsMarginForShortCut: Int = resources.getDimensionPixelSize(R.dimen.card_bounds_margin_for_shortcut)
    private var mItemList: MutableList<View> = mutableListOf()
    private var mPendingItemList: MutableList<View> = mutableListOf()

    private val mTouchDownPos: Point = Point()
    private val mEvaluator = RectEvaluator()
    private val mDp: OplusInvariantDeviceProfile = LauncherAppState.getIDP(context)
    private val mPaint = Paint()
    private val mShadowColor = resources.getColor(R.color.USCard_container_bg_color, context.theme)
    private var mStoreContentResultForRefresh: SeedContentResult? = null
    private var mStoreContentResult: SeedContentResult? = null
    private val mRefreshMutex = e_2.a(false)
    private val mMutexBetweenRefreshAndLongPress = e_2.a(false)
    private var cardName: OplusBubbleTextView? = null
    private val mCardNamePaddingTop: Int = mLauncher.resources.getDimensionPixelSize(R.dimen.folder_icon_title_padding_top)
    private val cardLoadChecker by lazy { transfer() }
    private val mStatisticsRecorder by lazy { USStatisticsRecorder() }
    /**
     * A 4 x 2 grid, matching the column count 4 and spanY 2 used in the radius rules.
     */
    private var mOccupied = GridOccupancy(4, 2)
    private val mCardSizeMap = CardSizeMap(mutableMapOf(), mutableMapOf())

    private var mDuringAnimationPendingRunnable: MutableList<Runnable> = mutableListOf()

    private var isLoadTimeout = false
    private var longPressObserver = MutableLiveData(false)
    private var mTempLongPressedView: View? = null
    private var mLongPressedView: View? = null

    private var mIsTouching = false
    private var mIsInDragMode = false
    private var mContentChanged = false
    private var mDragView: DragView<*>? = null
    private var mScaleFractionDuringRecovery = 0f
    private var mBgAnimator: ValueAnimator? = null
    private var mRefreshAnimSet: AnimatorSet? = null

    private var mCardAlphaAnim: ValueAnimator? = null

    private var mUpdateAnimHelper: USUpdateAnimHelper = USUpdateAnimHelper(mCardSizeMap, mCardGap, mCardRefreshMap)
    private var needReportRequestPushEvent: Boolean = false

    private var mIsNeedDrawBg: Boolean = false

    init {
        mPaint.style = Paint.Style.FILL
        mPaint.color = mShadowColor
        if (mLauncher.isInState(OplusBaseLauncherState.TOGGLE_BAR)) {
            mIsNeedDrawBg = true
        }
        mOuterRadius = IconUtils.getBigFolderOrCardRadius(context, IconUtils.getIconVisibleSize(context))
        // Keeps the background radius in the same ratio to the outer radius as the two dimension
        // resources. For example, if bg is 30, container is 24 and mOuterRadius comes out at 36,
        // then mBgRadius is 30 / 24 * 36 = 45.
        mBgRadius = resources.getDimensionPixelSize(R.dimen.USCard_container_bg_radius).toFloat() / resources.getDimensionPixelSize(R.dimen.USCard_container_radius).toFloat() * mOuterRadius
    }

    private fun applyChildRadius(child: View, itemInfo: ItemInfo) {
        // Area widgets round their own corners through setRadiusArr, so only other views are
        // clipped here, and they get the uniform outer radius.
        if (child !is IAreaWidget) {
            LauncherCardUtil.clipCardView(child, mOuterRadius)
        }
        var topLeftRadius: Float = mInnerRadius
        var topRightRadius: Float = mInnerRadius
        var bottomLeftRadius: Float = mInnerRadius
        var bottomRightRadius: Float = mInnerRadius
        // Only corners that sit on the 4x2 container's outer edge get the outer radius. Inner
        // corners keep mInnerRadius so that neighbouring cards meet with matching rounded gaps.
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
        // Mirrors the left-column rule for the right edge: a card whose span ends at column 4
        // touches the container's right side. A card at cellY 0 with spanY 2 covers both rows, so
        // both right corners take the outer radius.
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
        // The cell rules above are worked out in left-to-right terms. In RTL the first column is
        // drawn on the right, so the left and right radii are swapped after they are computed.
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

    private fun applyPadding(width: Int, height: Int) {
        val tmp = Rect()
        val parent = USCardManager.getCellLayoutParent()
        // When no padding can be calculated, a layout pass is requested and tmp stays all zero.
        // The code below then applies zero padding instead of stopping early.
        if (parent == null || calculatePaddingRect(mLauncher, parent, width, tmp) == null) {
            requestLayout()
            invalidate()
        }
        setPadding(tmp.left, tmp.top, tmp.right, tmp.bottom)
        mPaddingCache.set(tmp)
        mCardEdge.set(tmp.left, tmp.top, width - tmp.right, height - tmp.bottom)
        // bg width shouldn't be more than the inner margin.
        mBgWidth = if (mPaddingCache.left < mInnerMargin) mPaddingCache.left else mInnerMargin
        // Grows the card edge outward by mBgWidth so the background ring extends past the cards
        // into the padding.
        mCardEdge.inset(-mBgWidth, -mBgWidth)
        mBgDrawRectOnAnimEnd.set(mCardEdge)
        mBgDrawRectOnAnimStart.set(mBgDrawRectOnAnimEnd)
        // The start rect is the end rect shrunk back by the same mBgWidth, so it matches the card
        // edge. The background animation then grows from the cards out to the full ring.
        mBgDrawRectOnAnimStart.inset(mBgWidth, mBgWidth)
    }

    private fun addCardRefreshAnim(child: View, countWillBeAdded: Int) {
        // The count is taken before countWillBeAdded is applied. When nothing is pending, there is
        // nothing to switch away from, so no animation is built.
        val curCount = mPendingItemList.size
        if (curCount == 0) {
            return
        }

        // Assumes the child's tag is a LauncherCardInfo. Any other tag throws ClassCastException.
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
        // The switch animators are appended to mCardRefreshAnimatorList rather than run here.
        mUpdateAnimHelper.getCardSwitchAnim(child, invalidCards, mCardRefreshAnimatorList)
    }

    /**
     * Waits for the core animations to end when content is shown.
     * @param action describes the pending action.
     */
    private suspend fun awaitCoreAnimEndBeforeAction(action: String) {
        val isCoreAnimRunning = LauncherCardUtil.checkDuringAnimation(AVOID_ANIM_TYPES)
        val isContentEmpty = this.isContentEmpty()

        LogUtils.usDebug(TAG, "awaitCoreAnimEndBeforeRefreshAnim for $action isCoreAnimRunning: $isCoreAnimRunning" +
                ", isContentEmpty:$isContentEmpty")
        // Waits only when something is actually visible. With empty content, a core animation has
        // nothing to conflict with, so the action goes ahead at once.
        if (isCoreAnimRunning && !isContentEmpty) {
            h_2.e(
                s0_2.c,
                awaitCoreAnimEndBlock(action)
            )
        }
    }

    /**
     * Suspends until the long press ends.
     */
    private suspend fun awaitRefreshAnimOnLongPressEnd() {
        // A null value (not yet set) is not equal to false, so it falls through and waits just
        // like a true value.
        if (longPressObserver.value == false) {
            if (LogUtils.isLogOpen()) {
                LogUtils.usDebug(TAG, "awaitRefreshAnimOnLongPressEnd: no need wait")
            }
            return
        }
        lateinit var currentOb: Observer<Boolean>
        // Resumes on the first false value while the continuation is still active. The isActive
        // check stops a second resume, which would throw.
        suspendCancellableCoroutine { cancellableContinuation: CancellableContinuation<Unit> ->
            currentOb = Observer<Boolean> { isLongPressed ->
                if (isLongPressed == false && cancellableContinuation.isActive) {
                    cancellableContinuation.resume(Unit)
                }
            }
            // The observer is bound to the launcher's lifecycle, so a destroyed launcher removes
            // it too.
            longPressObserver.observe(mLauncher, currentOb)
            // On cancellation the observer is removed here, because the removal after the suspend
            // point is never reached.
            cancellableContinuation.invokeOnCancellation {
                longPressObserver.removeObserver(currentOb)
            }
        }
        // This runs after a normal resume, so the observer does not stay attached and fire again
        // on later long-press changes.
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

    }

    private fun updateBgAnimation(valueAnimator: ValueAnimator) {
        // Stores the current fraction and redraws both this view and the drag view so that they
        // stay in step.
        mScaleFractionDuringRecovery = valueAnimator.animatedValue as Float
        invalidateDragView()
        invalidate()
    }

    private fun updateCardAlphaAnimation(currentView: View, valueAnimator: ValueAnimator) {
        mCardAlpha = valueAnimator.animatedValue as Float
        // The fading alpha is applied to every card except currentView, which stays fully opaque.
        setUnselectedChildCardAlpha(mCardAlpha, currentView)
        invalidateDragView()
        invalidate()
    }
}
