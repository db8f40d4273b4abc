package com.android.launcher3.card.uscard

import android.content.Context
import android.os.Debug
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleCoroutineScope
import com.android.common.debug.LogUtils
import com.android.common.util.ThrowableLog
import com.android.launcher3.LauncherState
import com.android.launcher3.card.CardPermissionManager
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.seed.SeedCardClient
import com.android.launcher3.card.seed.SeedContentResult
import com.android.launcher3.statemanager.StateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class USCardContainerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LauncherCardView(context, attrs, defStyleAttr),
    StateManager.StateListener<LauncherState>, DefaultLifecycleObserver {

    /**
     * 当前正在运行的刷新协程任务
     */
    private var mRefreshJob: Job? = null

    /**
     * 存储SeedContentResult数据，刷新卡片UI时使用。
     */
    private var mStoreContentResult: SeedContentResult? = null

    /**
     * 刷新进行中时收到的最新数据，当前刷新结束后再用它刷新
     */
    private var mStoreContentResultForRefresh: SeedContentResult? = null
    private var needReportRequestPushEvent = false
    private val mRefreshMutex = Mutex()
    private var mContentChanged = false

    /**
     * 刷新与长按之间互斥使用的锁
     */
    private val mMutexBetweenRefreshAndLongPress = Mutex()

    private lateinit var coroutineScope: LifecycleCoroutineScope

    fun preformCardsRefresh(contentResult: SeedContentResult) {
        // Any refresh in progress, a missing or stopped launcher, or a pending job makes this call
        // only remember the newest result; earlier stored results are overwritten, so only the
        // latest is replayed when the running job completes.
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
        // The job starts only once the lifecycle reaches STARTED, so a refresh queued while
        // stopped waits rather than running; mRefreshJob is set at once so later calls are stored
        // instead of starting a second job.
        mRefreshJob = coroutineScope.launchWhenStarted {
            mRefreshMutex.withLock {
                Log.d(TAG,
                    "preformCardsRefresh, launcher resumed, contentResult = " + contentResult
                )
                val permissionManager = CardPermissionManager.getInstance()
                    .usRelatedPermissionManager
                if (permissionManager == null) {
                    LogUtils.i(
                        "panta-sugg-",
                        TAG,
                        "preformCardsRefresh, permissionManager is null"
                    )
                    return@launchWhenStarted
                }
                if (!shouldRefreshCard()) {
                    LogUtils.d(TAG,
                        "preformCardsRefresh, is forbid update now, for card is not showing in visiblepage and children hasn't DefaultCardView")
                    // The result is kept so the cards can be built later when the card becomes
                    // visible; no retry is scheduled from here.
                    mStoreContentResult = contentResult
                    return@launchWhenStarted
                }
                if (this@USCardContainerView.isForbidUpdateRecommendCards()) {
                    LogUtils.d(TAG,
                        "preformCardsRefresh, is forbid update now, try again after 500 ms")
                    // Instead of waiting inside the locked job, the recommend list is re-requested
                    // after 500 ms, which arrives as a new refresh once this job has finished.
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
                // Old occupancy and load records are cleared, and old children are saved to the
                // pending list before anything new is inflated.
                mOccupied.clear()
                cardLoadChecker.clearCardsOfRecord()

                refreshOldChildrenDrawState()

                saveOldCardsToPendingList()

                //开始检查卡片状态，并且决定是否需要更新
                var state: Int? = null

                // Set only on the normal card path, when refresh animators are queued, so the
                // static animation delay below is applied only when there is something to animate.
                var needDelay = false
                // Checks run in priority order and only the first matching advice card is shown;
                // -2 covers privacy, permission guide and repair scene cases, -3 to -5 the later
                // ones.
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
                    // The load state is switched to 4 only for the duration of inflation; finally
                    // restores the previous value even on early return or exception, and only if
                    // it was actually read.
                    try {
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
                    needDelay = !mCardRefreshAnimatorList.isEmpty()
                }

                // The target card list is reset to empty whatever startTimingIfNeed returns or
                // throws, so stale targets never outlive this refresh.
                val startTimingIfNeeded: Boolean = try {
                    cardLoadChecker.startTimingIfNeed(contentResult)
                } finally {
                    this@USCardContainerView.cardLoadChecker.setTargetCardCounts(listOf<String>())
                }
                if (!startTimingIfNeeded) {
                    return@launchWhenStarted
                }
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

                // Either await failing ends the refresh without touching the views; completion
                // handling below still runs.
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
                    setUSCardViewContentVisible(View.VISIBLE)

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

                // The result callback runs off the main thread, after the animations and their
                // delay.
                withContext(Dispatchers.Default) {
                    onRefreshResult(contentResult)
                }
            }
        }.also {
            // Completion drains follow-up work in a fixed priority: a newer stored result first,
            // then one guarantee pass, then one retry for an interrupted load. Each flag is
            // cleared before re-entering, so each triggers at most one extra refresh per result.
            it.invokeOnCompletion { cause ->
                ThrowableLog.log("preformCardsRefresh: invokeOnCompletion ", cause, TAG)
                // Must be cleared before the recursive call below, otherwise the mRefreshJob !=
                // null guard would store the result again and nothing would ever run it.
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

    companion object {
        private const val TAG = "LauncherCardView-USCardContainerView"
        /**
         * 500 ms of waiting after the refresh or loading-to-content animation is started.
         */
        private const val STATIC_ANIM_DELAY = 500L // 静态动画时长, 播放动画
    }

}
