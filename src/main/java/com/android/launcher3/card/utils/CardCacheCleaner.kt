/*
 * Tracks registered card objects and releases the ones that look leaked. Each call of
 * checkAndClearLeakCards checks every card in mCleaners for a view whose ancestors reach a
 * ShortcutAndWidgetContainer. A per-card counter in pendingReleaseCards goes up when that check
 * fails and down when it passes. Once the counter passes 30, the card is dropped from both maps
 * and released on a coroutine. Release polls on the IO dispatcher while listed animations run,
 * then calls onDestroy, release and destroyCard in that order. Engine-side objects sit in a
 * separate set that is only added to and removed from.
 */
package com.android.launcher3.card.utils

import android.view.View
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.card.LauncherCardUtil
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.manager.domain.CardManager
import com.oplus.quickstep.utils.TracePrintUtil
import ib.MainDispatcherHolder
import java.io.PrintWriter
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import garsatia.app.Card

/**
 * @Description 智能卡片内存泄漏问题处理类
 */
object CardCacheCleaner {

    private const val TAG = "CardCacheCleaner"
    private const val PARENT_MAX_LEVEL = 5
    private const val INVALID_MAX_COUNT = 30
    private const val RELEASE_DELAY = 1000L
    private const val RELEASE_RETRY_COUNT = 10

    /**
     * Card to host id as given to register; checkAndClearLeakUSCard selects entries whose host id
     * is 3.
     */
    private val mCleaners = ConcurrentHashMap<Card, Int>()
    /**
     * Net count of failed parent checks per card; a missing entry counts as zero.
     */
    private val pendingReleaseCards = ConcurrentHashMap<Card, Int>()

    /**
     * Default animations that clearLeakCard waits out before destroying a card.
     */
    private val AVOID_ANIM_TYPES = listOf<TracePrintUtil.Type>(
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

    @JvmStatic
    fun checkAndClearLeakCards() {
        // Iterates a snapshot of the keys, so removing entries inside the loop does not disturb
        // the traversal.
        for (card in mCleaners.entries.map { it.key }) {
            // Counts up while the card has no valid parent chain, down while it does
            var invalidCount = pendingReleaseCards[card] ?: 0
            invalidCount = if (!checkIsValidCard(card)) {
                invalidCount + 1
            } else {
                invalidCount - 1
            }
            // A card with no entry that passes the check becomes -1 and is simply removed, so
            // stored counts never go below zero.
            if (invalidCount < 0) {
                pendingReleaseCards.remove(card)
                continue
            }
            // Needs 31 net failures, e.g. 31 failing calls in a row take the count from 0 to 31.
            // Removing the card from both maps before launching means a later call cannot start a
            // second release of it.
            if (invalidCount > INVALID_MAX_COUNT) {
                mCleaners.remove(card)
                pendingReleaseCards.remove(card)
                GlobalScope.launch {
                    clearLeakCard(card)
                }
            } else {
                pendingReleaseCards[card] = invalidCount
            }
            LogUtils.w(
                TAG, "checkAndClearLeakCards--------, pendingReleaseCards: $pendingReleaseCards"
            )
        }
    }

    private fun checkIsValidCard(card: Card): Boolean {
        val view = card.getView()
        // A card whose getView returns null counts as valid, because hasValidParents returns true
        // for a null view.
        return hasValidParents(view, 0)
    }

    @JvmStatic
    fun clearAllCard() {
        // Same map as mCleaners, not a copy; the key list below is the snapshot that is iterated.
        val cardSet = mCleaners
        LogUtils.d(TAG, "clearAllCard " + cardSet.size)
        val cardList = cardSet.entries.map { it.key }
        for (card in cardList) {
            val view = card.getView()
            LogUtils.w(TAG, "clearAllCard, card: $card, card.getView: $view")
            // Same destroy order as clearLeakCard, but run directly on the calling thread with no
            // animation wait.
            card.onDestroy()
            card.release()
            CardManager.getInstance().destroyCard(card)
        }
        mCleaners.clear()
        pendingReleaseCards.clear()
    }

    /**
     * Releases the recommendation container's child cards (host 3) that are registered but no
     * longer among [validCards], waiting out the animations in [avoidAnimTypes] first.
     */
    suspend fun checkAndClearLeakUSCard(validCards: List<Card?>, avoidAnimTypes: List<TracePrintUtil.Type>) {
        // Null entries in validCards never match a key, and cards registered under other host ids
        // are left alone.
        val leaked = mCleaners.entries.filter { it.value == US_CARD_HOST_ID && !validCards.contains(it.key) }.map { it.key }
        for (card in leaked) {
            LogUtils.w(TAG, "checkAndClearLeakUSCard, leak card: $card")
            mCleaners.remove(card)
            pendingReleaseCards.remove(card)
            // Each release is awaited before the next starts, so one call can suspend for up to 10
            // seconds per leaked card.
            clearLeakCard(card, RELEASE_RETRY_COUNT, avoidAnimTypes)
        }
    }

    private const val US_CARD_HOST_ID = 3

    private suspend fun clearLeakCard(card: Card, maxRetry: Int = RELEASE_RETRY_COUNT,
                                      avoidAnimTypes: List<TracePrintUtil.Type> = AVOID_ANIM_TYPES) {
        withContext(Dispatchers.IO) {
            var clearTimeCost = 0L
            // Bounds the wait to maxRetry delays of 1000 ms; with 10 retries the card is destroyed
            // after at most 10 s even if an animation is still running.
            var retryTime = 0
            // Postpone the release while one of the listed animations is running
            while (LauncherCardUtil.checkDuringAnimation(avoidAnimTypes)
                && retryTime < maxRetry
            ) {
                retryTime++
                clearTimeCost += RELEASE_DELAY
                delay(RELEASE_DELAY)
                LogUtils.d(
                    TAG, "clearLeakCard timeCost: $clearTimeCost retryTime:$retryTime for $card, card.getView: ${card.getView()}"
                )
            }
            withContext(MainDispatcherHolder.a) {
                LogUtils.w(TAG, "clearLeakCard clear card: $card, card.getView: ${card.getView()}")
                card.onDestroy()
                card.release()
                CardManager.getInstance().destroyCard(card)
            }
        }
    }

    @JvmStatic
    fun dump(prefix: String, pw: PrintWriter) {
        pw.println("${prefix}CardCacheCleaner, register list:")
        // toList copies the entries so printing does not iterate the live map.
        for (entry in mCleaners.toList()) {
            pw.println("$prefix\tcard -- $entry")
        }
        for (entry in pendingReleaseCards.toList()) {
            pw.println("$prefix\tpendingReleaseCard -- $entry")
        }
    }

    @JvmStatic
    fun register(card: Card?, hostId: Int) {
        if (card == null) {
            return
        }
        LogUtils.d(TAG, "register, card: $card, card.getView: ${card.getView()} hostId: $hostId")
        // Registering the same card again replaces its host id and keeps any existing pending
        // counter.
        mCleaners[card] = hostId
    }

    /** Engine-side card objects (engine views, seedlings, quick app cards) registered by the smart engines. */
    private val mEngineCards: MutableSet<Any> = ConcurrentHashMap.newKeySet()

    @JvmStatic
    fun register(card: Any?) {
        if (card == null) {
            return
        }
        LogUtils.d(TAG, "register engine card: $card")
        // This set is only added to and removed from here; nothing in this object reads it.
        mEngineCards.add(card)
    }

    @JvmStatic
    fun unregister(card: Any?) {
        if (card == null) {
            return
        }
        LogUtils.d(TAG, "unregister engine card: $card")
        mEngineCards.remove(card)
    }

    @JvmStatic
    fun unregister(card: Card?) {
        if (card == null) {
            return
        }
        val view = card.getView()
        val size = mCleaners.size
        LogUtils.d(TAG, "unregister, card: $card, card.getView: $view $size")
        // Only mCleaners changes here; any pendingReleaseCards entry for the card stays until
        // clearAllCard.
        mCleaners.remove(card)
    }

    /**
     * Walks up the ancestors recursively. It returns true as soon as a parent is a
     * ShortcutAndWidgetContainer. It returns false if a view is detached or depth reaches 5. For
     * example, view to FrameLayout to container passes at depth 1, while five non-container
     * ancestors in a row fail at depth 5. A parent that is not a View becomes null through the
     * safe cast, which counts as valid.
     */
    private fun hasValidParents(view: View?, depth: Int): Boolean {
        if (view == null) {
            return true
        }
        if (view.parent == null || depth >= PARENT_MAX_LEVEL) {
            LogUtils.w(TAG, "not hasValidParents view:$view, parent:${view.parent}, depth:$depth")
            return false
        }
        return if (view.parent is ShortcutAndWidgetContainer) {
            true
        } else {
            hasValidParents(view.parent as? View, depth + 1)
        }
    }
}
