/*
 * Keeps launcher badge data and same-screen suggest or group cards in step after a finger clear of
 * badges. Clearable entries are read from the shared badge map under its lock. A flush then zeroes
 * number badges or retypes notification badges, records each key in a preferences set, and sends
 * one batch change to the card badge manager. Keys already forwarded one at a time are skipped by
 * the next flush, and each card view gets its hide batch at most once until reset.
 */
package com.android.launcher3.card

import android.content.Context
import com.android.common.util.IconUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.BadgeProvider
import com.android.launcher.badge.BadgeDataProviderCompat
import com.android.launcher3.Launcher
import com.android.launcher3.card.groupcard.GroupCardView
import com.android.launcher3.dot.OplusDotInfo
import com.android.launcher3.util.PackageUserKey
import com.oplus.basecommon.log.LogUtils
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic

/**
 * 指尖清除角标后，将角标变化同步给需要同屏数据的推荐卡/组件卡。
 */
object FingerClearBadgeCardSync {
    private const val TAG = "FingerClearBadgeCardSync"

    /**
     * Keys already forwarded one at a time by notifyBadgeClearedToSuggestCards. The next flush
     * skips them and then empties the set, whether or not it found a card.
     */
    private val desktopClearedKeysForSuggestCard = mutableSetOf<PackageUserKey>()
    // 已下发过隐藏角标的卡片，按 identityHashCode 记录
    private val hiddenCardBadgeProxyViews = mutableSetOf<Int>()

    // badgeType 1 对应 numberCount，badgeType 2 对应 notificationCount
    private fun isClearableForFingerClear(dotInfo: OplusDotInfo): Boolean {
        // Example: numberCount 5 with badgeType 1 matches. Once clearBadgeDataForFingerClear sets
        // the count to 0, or turns type 2 into 3, the same entry no longer matches, so later scans
        // do not clear it twice.
        return (dotInfo.numberCount > 0 && dotInfo.badgeType == 1)
            || (dotInfo.notificationCount > 0 && dotInfo.badgeType == 2)
    }

    /**
     * 指尖清除：数字角标清零并写库，通知角标改为类型 3，同时记录用户清除标记
     */
    private fun clearBadgeDataForFingerClear(
        context: Context,
        key: PackageUserKey,
        dotInfo: OplusDotInfo
    ) {
        if (dotInfo.numberCount > 0 && dotInfo.badgeType == 1) {
            dotInfo.numberCount = 0
            BadgeProvider.clearBadgeCount(context, key.mPackageName, key.mUser)
            addToUserClearDotList(context, key)
        }
        // The two badge types exclude each other, so at most one branch runs per call.
        if (dotInfo.notificationCount > 0 && dotInfo.badgeType == 2) {
            dotInfo.badgeType = 3
            addToUserClearDotList(context, key)
        }
    }

    /**
     * Snapshot of clearable keys mapped to their current badge type, 1 or 2. It is taken under the
     * shared map's lock and keeps that map's iteration order.
     */
    private fun collectClearableHideTypes(): LinkedHashMap<PackageUserKey, Int> {
        val map = LinkedHashMap<PackageUserKey, Int>()
        synchronized(BadgeDataProviderCompat.mPackageUserToBadgeInfos) {
            for ((key, dotInfo) in BadgeDataProviderCompat.mPackageUserToBadgeInfos) {
                if (isClearableForFingerClear(dotInfo)) {
                    map[key] = dotInfo.badgeType
                }
            }
        }
        return map
    }

    private fun addToUserClearDotList(context: Context, key: PackageUserKey) {
        // Read-modify-write of the string set under "user_app_clear_dot", storing the key in the
        // string form from IconUtils.buildPackageUserKey.
        val value = IconUtils.buildPackageUserKey(key.mPackageName, key.mUser)
        val strSet = LauncherSharedPrefs.getStringSet(context, "user_app_clear_dot")
        strSet.add(value)
        LauncherSharedPrefs.putStringSet(context, "user_app_clear_dot", strSet)
    }

    @JvmStatic
    fun hasClearableBadges(): Boolean = collectClearableHideTypes().isNotEmpty()

    /**
     * 是否存在需要同屏数据的推荐卡或组件卡
     */
    private fun hasVisibleSuggestOrGroupCard(): Boolean {
        var found = false
        // The found flag cannot stop the iteration, so later cards are only skipped cheaply. A
        // card counts when it needs same-screen data and is a suggest card, or a group card by
        // view or by item info.
        LauncherCardUtil.iterateCardsAndDoAction(false) { card ->
            if (found) return@iterateCardsAndDoAction
            if (!card.needSameScreenData()) return@iterateCardsAndDoAction
            val itemInfo = card.itemInfo
            if (LauncherCardUtil.isSuggestCard(itemInfo) || LauncherCardUtil.isGroupCard(card)
                || LauncherCardUtil.isGroupCard(itemInfo!!)
            ) {
                found = true
            }
        }
        return found
    }

    @JvmStatic
    fun flushSuggestCardBadgeDataClear(launcher: Launcher) {
        // With no such card nothing is cleared: the pending per-key set is dropped and badge data
        // stays untouched.
        if (!hasVisibleSuggestOrGroupCard()) {
            desktopClearedKeysForSuggestCard.clear()
            return
        }
        val toClear = mutableMapOf<PackageUserKey, OplusDotInfo>()
        synchronized(BadgeDataProviderCompat.mPackageUserToBadgeInfos) {
            for ((key, dotInfo) in BadgeDataProviderCompat.mPackageUserToBadgeInfos) {
                if (isClearableForFingerClear(dotInfo) && key !in desktopClearedKeysForSuggestCard) {
                    toClear[key] = dotInfo
                }
            }
        }
        // Cleared before the early return, so keys from one round never suppress the next.
        desktopClearedKeysForSuggestCard.clear()
        if (toClear.isEmpty()) return
        val result = ConcurrentHashMap<PackageUserKey, OplusDotInfo>()
        // Entries are mutated in place after the lock is released, and the same objects are then
        // sent as one batch.
        for ((key, dotInfo) in toClear) {
            clearBadgeDataForFingerClear(launcher, key, dotInfo)
            result[key] = dotInfo
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "flushSuggestCardBadgeDataClear: ${result.size} badges")
        }
        LauncherCardBadgeManager.notifyBadgeChangeBatch(result)
    }

    @JvmStatic
    fun notifyGroupCardLauncherASBadgesHide(card: GroupCardView) {
        val cardHash = System.identityHashCode(card)
        // The view is deduped by identity hash, not equals. The mark is added only once a
        // non-empty batch is sent, so a card checked while nothing is clearable is tried again on
        // the next call.
        if (hiddenCardBadgeProxyViews.contains(cardHash)) return
        if (!card.needSameScreenData()) {
            return
        }
        val hideMap = collectClearableHideTypes()
        if (hideMap.isEmpty()) return
        hiddenCardBadgeProxyViews.add(cardHash)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "notifyGroupCardLauncherASBadgesHide: card=$cardHash count=${hideMap.size}"
            )
        }
        LauncherCardBadgeManager.notifyBadgeHideBatchToCard(card, hideMap)
    }

    @JvmStatic
    fun notifySuggestCardBadgesHide(card: TitleCardView) {
        val cardHash = System.identityHashCode(card)
        if (hiddenCardBadgeProxyViews.contains(cardHash)) return
        // Same once-per-card rule as the group path, limited to suggest cards that need
        // same-screen data.
        if (!LauncherCardUtil.isSuggestCard(card.itemInfo) || !card.needSameScreenData()) {
            return
        }
        val hideMap = collectClearableHideTypes()
        if (hideMap.isEmpty()) return
        hiddenCardBadgeProxyViews.add(cardHash)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "notifySuggestCardBadgesHide: card=$cardHash count=${hideMap.size}"
            )
        }
        LauncherCardBadgeManager.notifyBadgeHideBatchToSuggestCard(card, hideMap)
    }

    @JvmStatic
    fun reset() {
        // Clears both records, so every card can receive a hide batch again.
        desktopClearedKeysForSuggestCard.clear()
        hiddenCardBadgeProxyViews.clear()
    }

    @JvmStatic
    fun notifyBadgeClearedToSuggestCards(key: PackageUserKey?) {
        if (key == null) return
        // Recorded before the lookup, so the key is excluded from the next flush even when the map
        // has no entry and nothing is sent here.
        desktopClearedKeysForSuggestCard.add(key)
        val info = synchronized(BadgeDataProviderCompat.mPackageUserToBadgeInfos) {
            BadgeDataProviderCompat.mPackageUserToBadgeInfos[key]
        } ?: return
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "notifyBadgeClearedToSuggestCards: ${key.mPackageName} num=${info.numberCount}")
        }
        LauncherCardBadgeManager.notifyBadgeChange(key, info)
    }
}
