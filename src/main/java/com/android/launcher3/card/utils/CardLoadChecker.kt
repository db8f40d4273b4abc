/*
 * Holds back showing a container of cards until every expected card reports loaded data, or until
 * a six-second timeout, after which other content is shown instead. Callers register the expected
 * identifiers (type&id&host strings) and the preloaded card views, then call startTimingIfNeed,
 * which suspends on a stored continuation. Card views report back through the IUSCardLoadResult
 * listener, and once the completed count matches both the preload and target counts, loadComplete
 * resumes that continuation. If the wait instead ends by exception, loadTimeout updates the
 * SeedContentResult, removes the preloaded views on the main thread and may add an advice view.
 * clearCardsOfRecord resets the shared lists between rounds.
 */
package com.android.launcher3.card.utils

import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import androidx.annotation.UiThread
import androidx.core.view.children
import com.android.common.debug.LogUtils
import com.android.launcher3.R
import com.android.launcher3.card.CardPermissionManager
import com.android.launcher3.card.DefaultCardView
import com.android.launcher3.card.seed.SeedContentResult
import com.android.launcher3.card.uscard.USCardContainerView
import com.android.launcher3.card.uscard.USCardView
import com.android.statistics.LauncherStatistics
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.TimeoutException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 超时等待卡片全部加载完毕才显示
 */
class CardLoadChecker(private val usCardContainer: USCardContainerView) {

    @UiThread
    fun setCardLoadState(state: Int) {
        this.loadState = state
    }

    /**
     * Copies the list, so later edits by the caller do not affect the targets that success
     * callbacks are matched against.
     */
    @UiThread
    fun setTargetCardCounts(identifies: List<String>) {
        LogUtils.usDebug(TAG, "setTargetCardCounts $identifies")
        this.targetCardIdentifies = identifies.toMutableList()
    }

    @UiThread
    fun removeSingleIdentify(identify: String) {
        LogUtils.usDebug(TAG, "removeSingleIdentify $identify")
        this.targetCardIdentifies.remove(identify)
    }

    /**
     * Set only while startTimingIfNeed is suspended; loadComplete and loadTimeout both null it
     * after use so it is resumed at most once by them.
     */
    private var cancellableCtt: CancellableContinuation<Int>? = null // 可取消的cotinutine
    private var loadState: Int = STATE_COMPLETE

    private var targetCardIdentifies: MutableList<String> = mutableListOf()
    /**
     * Cards that passed every check in onSuccess; no duplicates because onSuccess checks contains
     * first.
     */
    private var loadCompleteCards = mutableListOf<USCardView>()
    /**
     * Cards whose onError carried the interrupt error code checked there; read only by
     * loadTimeout.
     */
    private var loadInterruptCards = mutableListOf<USCardView>()
    private var preloadCards = mutableListOf<USCardView>()

    fun addPreLoadCard(loadCard: USCardView) {
        this.preloadCards.add(loadCard)
    }

    /**
     * Only detaches the views; the preloadCards list itself is left intact until
     * clearCardsOfRecord.
     */
    fun removeAllLoadingCards() {
        LogUtils.usDebug(TAG, "removeAllLoadingCards")
        preloadCards.forEach {
            it.markUnsubscribedOnDetach()
            usCardContainer.removeView(it)
        }
    }

    fun isLoadingState(): Boolean {
        return loadState == STATE_LOADING
    }

    fun getCardLoadState(): Int {
        return loadState
    }

    fun clearCardsOfRecord() {
        LogUtils.d(
            TAG,
            "clearCardsOfRecord ${loadCompleteCards.size} ${preloadCards.size}"
        )
        loadCompleteCards.clear()
        loadInterruptCards.clear()
        preloadCards.clear()
        setTargetCardCounts(emptyList())
    }

    suspend fun startTimingIfNeed(result: SeedContentResult): Boolean {
        var needPlayAnim = true
        // hasAllLoaded compares sorted identifiers pairwise, e.g. complete cards "1&a&h","2&b&h"
        // against targets "2&b&h","1&a&h" gives true.
        val allLoaded = hasAllLoaded()
        // Returns at once when nothing was preloaded or all targets already reported, so no wait
        // state is entered.
        if (preloadCards.isEmpty() || allLoaded) {
            LogUtils.d(TAG, "preloadCards: $preloadCards, hasAllLoaded:$allLoaded")
            return true
        } else {
            // Must be set before suspending, since onSuccess and onError ignore reports unless
            // loading.
            loadState = STATE_LOADING
            withContext(Dispatchers.IO) {
                try {
                    // wait cards load complete, or wait 6 seconds at most
                    withTimeout(LOAD_WAIT_TIMEOUT) {
                        // Never resumed here; only loadComplete or the timeout ends this
                        // suspension.
                        suspendCancellableCoroutine<Int> {
                            cancellableCtt = it
                        }
                    }
                } catch (e: Throwable) {
                    // show other content when timeout occurs
                    needPlayAnim = loadTimeout(result)
                }
            }
        }
        return needPlayAnim
    }

    /**
     * Runs for any exception from the wait, not only the timeout, and returns whether the caller
     * should animate.
     */
    private suspend fun loadTimeout(result: SeedContentResult): Boolean {
        Log.d(TAG, "loadTimeout")
        cancellableCtt?.run {
            if (isActive) {
                resumeWithException(TimeoutException("us-load-timeOut"))
            }
        }
        cancellableCtt = null
        loadState = STATE_COMPLETE
        // Example: three targets, two completed and one interrupted gives 2 + 1 == 3, so the
        // result is marked for retry instead of being replaced.
        if (loadInterruptCards.isNotEmpty() && loadCompleteCards.size + loadInterruptCards.size == targetCardIdentifies.size) {
            Log.d(TAG, "loadTimeout, loadCompleteCards:$loadCompleteCards, loadInterruptCards: $loadInterruptCards")
            result.needRetryForLoadInterrupt = true
        } else {
            // Each preloaded card that never completed has its rank replaced in the result unless
            // the result was already refreshed, and every one is reported as a load failure.
            preloadCards.forEach {
                if (!loadCompleteCards.contains(it)) {
                    if (!result.guaranteeRefreshed) {
                        result.replaceWithRank(it.itemInfo.rank)
                    }
                    statisticLoadFailCard(it)
                }
            }
            result.guaranteeRefreshed = true
        }

        // A detached container has nothing to redraw, so no animation is requested.
        if (usCardContainer.parent == null) {
            return false
        }
        var needPlayAnim = false
        withContext(Dispatchers.Main) {
            removeAllLoadingCards()
            usCardContainer.revertPendingList()
            // Advice is needed when the container ends up empty or holds only backup or default
            // placeholder cards.
            val needXiaoBuAdvice = usCardContainer.childCount == 0 ||
                    usCardContainer.children.any {
                        it.id == R.id.card_backup_view || it is DefaultCardView
                    }
            for (index in 0 until usCardContainer.childCount) {
                val child = usCardContainer.getChildAt(index)
                LogUtils.d(TAG, "loadTimeout: child = $child, tag = ${child.tag}")
            }
            if (needXiaoBuAdvice) {
                LogUtils.d(TAG, "loadTimeout: inflateAndAddXiaoBuAdviceView")
                // Without the permission manager no advice view is added and needPlayAnim stays
                // false.
                val uSRelatedPermissionManager = CardPermissionManager.getInstance().usRelatedPermissionManager
                if (uSRelatedPermissionManager != null) {
                    usCardContainer.saveOldCardsToPendingList()
                    usCardContainer.inflateAndAddXiaoBuAdviceView(
                        -5,
                        uSRelatedPermissionManager
                    )
                    needPlayAnim = true
                }
            }
        }
        return needPlayAnim
    }

    // 数据加载成功,报存此时的卡片
    private val iUsCardLoadResult: IUSCardLoadResult = object : IUSCardLoadResult {
        // Counts a card only while loading, only if it was preloaded, only once, and only if its
        // type&id&host identifier is one of the targets.
        override fun onSuccess(usCardView: USCardView) {
            val cardInfo = usCardView.itemInfo
            val cardIdentify = cardInfo?.run { "$mCardType&$mCardId&$mHostId" }
            LogUtils.usDebug(
                TAG,
                "USCard loaded $cardIdentify onSuccess: $loadState" +
                    "loadCompleteCards = $loadCompleteCards" +
                    " preloadCards = $preloadCards" +
                    " targetCardIdentifies:$targetCardIdentifies"
            )
            if (loadState == STATE_LOADING &&
                targetCardIdentifies.isNotEmpty() &&
                !loadCompleteCards.contains(usCardView) &&
                preloadCards.contains(usCardView) &&
                targetCardIdentifies.any { it == cardIdentify }
            ) {
                loadCompleteCards.add(usCardView)
                if (LogUtils.isLogOpen()) {
                    LogUtils.usDebug(
                        TAG,
                        "USCard load Successful: ${usCardView.logCardInfo()} loadSuccessfulCount = ${loadCompleteCards.size}"
                    )
                }
                // Example: three preloaded cards and three targets; the third accepted success
                // makes 3 == 3 == 3 and ends the wait early.
                if (preloadCards.size == loadCompleteCards.size && loadCompleteCards.size == targetCardIdentifies.size) {
                    loadComplete()
                }
            }
        }

        // Failures never end the wait; they are only recorded so loadTimeout can decide between
        // retry and replacement.
        override fun onError(usCardView: USCardView, errorCode: Int) {
            // 数据加载失败
            val identity = usCardView.itemInfo?.run { "$mCardType&$mCardId&$mHostId" }
            if (loadState == STATE_LOADING &&
                targetCardIdentifies.isNotEmpty() &&
                errorCode == 2007 &&
                !loadInterruptCards.contains(usCardView) &&
                preloadCards.contains(usCardView) &&
                targetCardIdentifies.any { it == identity }
            ) {
                loadInterruptCards.add(usCardView)
            }
        }
    }

    private fun loadComplete() {
        Log.d(TAG, "loadComplete")
        // Resuming with 0 lets withTimeout return normally, so startTimingIfNeed keeps
        // needPlayAnim true.
        cancellableCtt?.resume(0)
        cancellableCtt = null
        loadState = STATE_COMPLETE
    }

    /**
     * The same listener instance is returned on every call, so all cards feed one shared set of
     * lists.
     */
    fun getIUsCardLoadResult(): IUSCardLoadResult {
        return iUsCardLoadResult
    }

    // completeCards contains all target cards
    private fun hasAllLoaded() = loadCompleteCards.size == targetCardIdentifies.size
            && loadCompleteCards.map { "${it.itemInfo.mCardType}&${it.itemInfo.mCardId}&${it.itemInfo.mHostId}" }
        .sorted().zip(targetCardIdentifies.sorted()).all { (first, second) -> first == second }

    /**
     * Builds a map of card type, service id, whether drag UI data is present, and the
     * elapsed-realtime timestamp, then sends it under the timeout event.
     */
    private fun statisticLoadFailCard(usCardView: USCardView) {
        val properties = HashMap<String, String>()
        usCardView.itemInfo?.also { cardInfo ->
            if (LogUtils.isLogOpen()) {
                LogUtils.d(
                    TAG,
                    "statisticLoadFailCard, type = ${cardInfo.mCardType}, serviceId = ${cardInfo.mServiceId}, title = ${cardInfo.title}"
                )
            }
            properties[KEY_CARD_TYPE] = cardInfo.mCardType.toString()
            properties[KEY_SERVICE_ID] = cardInfo.mServiceId
        }
        // Empty or null drag data is recorded as "0", anything else as "1".
        properties[KEY_HAS_DATA] =
            if (TextUtils.isEmpty(usCardView.uiDataForDrag)) HAS_NOT_DATA else HAS_DATA
        properties[KEY_TIMESTAMP] = SystemClock.elapsedRealtime().toString()
        LauncherStatistics.getInstance(usCardView.context).statsUSLoadFailCard(
            properties,
            EVENT_LOAD_TIMEOUT
        )
    }

    companion object {
        private const val TAG = "CardLoadChecker"

        private const val STATE_COMPLETE = 2     // 当前没有loading
        const val STATE_LOADING = 4

        /**
         * 2 * 3000 gives 6000 milliseconds as the longest wait for all cards.
         */
        const val LOAD_WAIT_TIMEOUT: Long = (2 * 3000).toLong()

        private const val KEY_CARD_TYPE = "cardType"
        private const val KEY_SERVICE_ID = "serviceId"
        private const val KEY_HAS_DATA = "hasData"
        private const val KEY_TIMESTAMP = "timeStamp"

        private const val HAS_DATA = "1"
        private const val HAS_NOT_DATA = "0"

        private const val EVENT_LOAD_TIMEOUT = "us_card_load_timeout"
    }
}
