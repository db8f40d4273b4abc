/*
 * Keeps per-card state across a display change in process-wide maps, all keyed by the string from
 * getKeyByCardInfo: rendered pictures, engine card instances, the child cards of recommendation
 * containers, and one group-card child list. Callers store entries before a change and read them
 * back afterwards through the tryGet methods, which return null when nothing matches.
 * clearAllCardViewCaches drops every store at once, while the clearSpecified methods each drop one
 * entry from a single map. isEnable decides whether a card view uses these caches at all.
 */
package com.android.launcher3.card.cache

import android.graphics.Picture
import com.android.common.util.ScreenUtils
import com.android.launcher3.card.EngineMannerFactory
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.seed.SelectedServiceInfo
import com.oplus.seedling.sdk.seedling.ISeedling
import com.oplus.basecommon.log.LogUtils
import garsatia.app.groupcard.GroupChildCardDataInfo
import java.util.LinkedHashMap

object FoldDeviceCardRecorder {
    private const val TAG = "FoldDeviceCardRecorder"

    const val REFRESH_CARD_CONTENT_DELAY: Long = 300

    /**
     * Only cacheCardPic writes here and it never stores null, so a null lookup means the key has
     * no entry.
     */
    private val cardPicCaches: LinkedHashMap<String, Picture?> =
        LinkedHashMap<String, Picture?>()

    /**
     * Holds the caller's list by reference, so later changes the caller makes to that list show
     * through every read.
     */
    private var cachedDataInfoListInGroupCard: MutableList<GroupChildCardDataInfo>? = null

    /** The group-card child list kept by cacheGroupCardDataInfo. */
    val cachedGroupCardDataInfo: MutableList<GroupChildCardDataInfo>?
        @JvmName("peekCachedGroupCardDataInfo") get() = cachedDataInfoListInGroupCard

    /** Engine card instances (quick app cards, seedlings) kept across a fold change, by card key. */
    private val cardInstanceCaches: LinkedHashMap<String, Any> = LinkedHashMap()

    /** The child cards of each recommendation container, by the container's card key. */
    private val usContainerCaches: LinkedHashMap<String, Map<LauncherCardInfo, SelectedServiceInfo?>> =
        LinkedHashMap()

    fun cacheCardInstance(cardInfo: LauncherCardInfo, card: Any?) {
        val key = getKeyByCardInfo(cardInfo)
        // A null card removes the entry, so a cleared card and one never stored read back the same
        // way.
        if (card == null) cardInstanceCaches.remove(key) else cardInstanceCaches[key] = card
    }

    /**
     * Instant cards and seedlings share one map, so the safe cast returns null when the object
     * under this key is of the other kind.
     */
    fun tryGetCacheInstantCard(cardInfo: LauncherCardInfo): org.brivirel.card.api.Card? =
        cardInstanceCaches[getKeyByCardInfo(cardInfo)] as? org.brivirel.card.api.Card

    fun tryGetCacheUSCard(cardInfo: LauncherCardInfo): ISeedling? =
        cardInstanceCaches[getKeyByCardInfo(cardInfo)] as? ISeedling

    /** Records the child cards a recommendation container shows now, so a fold change can reuse them. */
    fun recordUSCardContainerInfo(container: LauncherCardView) {
        // A container without item info is skipped, and any entry recorded earlier for it stays.
        val containerInfo = container.getItemInfo() ?: return
        val children = LinkedHashMap<LauncherCardInfo, SelectedServiceInfo?>()
        for (i in 0 until container.childCount) {
            // Children whose tag is not a LauncherCardInfo are skipped; the LinkedHashMap keeps
            // view order, and children that are equal collapse into one entry.
            val info = container.getChildAt(i).tag as? LauncherCardInfo ?: continue
            // The service value is always null at record time; only the set of child cards is
            // captured.
            children[info] = null
        }
        // Replaces any earlier record for the same container key.
        usContainerCaches[getKeyByCardInfo(containerInfo)] = children
        LogUtils.d("Card", TAG, "recordUSCardContainerInfo: " + containerInfo + ", children = " + children.size)
    }

    /**
     * A null cardInfo returns null without looking anything up.
     */
    fun tryGetUSContainerCache(cardInfo: LauncherCardInfo?): Map<LauncherCardInfo, SelectedServiceInfo?>? =
        cardInfo?.let { usContainerCaches[getKeyByCardInfo(it)] }

    fun clearSpecifiedUSCardContainer(container: LauncherCardView) {
        val containerInfo = container.getItemInfo() ?: return
        usContainerCaches.remove(getKeyByCardInfo(containerInfo))
    }

    /**
     * 尝试获取缓存的卡片图片
     */
    fun tryGetCachePicture(cardInfo: LauncherCardInfo): Picture? {
        val key: String = getKeyByCardInfo(cardInfo)
        val picture: Picture? = cardPicCaches.get(key)
        LogUtils.d(
            "Card",
            TAG,
            "tryGetCachePicture, key = "
                    + key
                    + ", picture = "
                    + picture
                    + " cardInfo = "
                    + cardInfo
        )
        return picture
    }

    fun cacheCardPic(cardInfo: LauncherCardInfo, picture: Picture?) {
        val key: String = getKeyByCardInfo(cardInfo)
        if (picture != null) {
            LogUtils.d(
                "Card",
                TAG,
                "recordASmartView category = " + EngineMannerFactory.getCategory(cardInfo.mCardType) + "  cardInfo = " + key + ", " + picture
            )
            // Overwrites an older picture under the same key; a null picture leaves the old one in
            // place.
            cardPicCaches.put(key, picture)
        }
    }

    fun checkPictureValid(cardInfo: LauncherCardInfo): Boolean {
        val key: String = getKeyByCardInfo(cardInfo)
        // Because null is never stored, this is the same as the key being present.
        val valid = cardPicCaches.get(key) != null
        LogUtils.d("Card", TAG, "checkPictureValid: key = " + key + ", valid =" + valid)
        return valid
    }

    /**
     * Two cards with the same type, id and host share an entry in every map here; for example,
     * type 7, id 12, host 1 gives "7&12&1".
     */
    fun getKeyByCardInfo(cardInfo: LauncherCardInfo): String {
        val hostId: Int = cardInfo.mHostId
        if (hostId == 3) { // hostId 为 3 时使用 rank, spanX 和 spanY 来构成唯一 key
            // For example, type 7, rank 2, spans 4×2 gives "7&2&3&4&2", so a card that moves rank
            // or changes size gets a new key.
            return (cardInfo.mCardType.toString() + "&" + cardInfo.rank + "&" + hostId + "&" + cardInfo.getSpanX() + "&" + cardInfo.getSpanY())
        } else {
            return (cardInfo.mCardType.toString() + "&" + cardInfo.mCardId + "&" + hostId)
        }
    }

    /**
     * 清除所有卡片图片缓存及组合卡片数据缓存
     */
    fun clearAllCardViewCaches(reason: String) {
        LogUtils.d("Card", TAG, "clearAllCardViewCaches reason for:" + reason)
        // Every store, including the group-card list, is emptied; the order of these steps does
        // not matter.
        cardPicCaches.clear()
        cardInstanceCaches.clear()
        usContainerCaches.clear()
        cachedDataInfoListInGroupCard = null
    }

    /**
     * @param cardInfo card info
     * 清除特定卡片的缓存
     */
    fun clearSpecifiedCardCaches(cardInfo: LauncherCardInfo) {
        // Only the picture entry goes; instance and container entries under the same key stay.
        val key: String = getKeyByCardInfo(cardInfo)
        val removeList: MutableMap<String, Picture?> =
            FoldDeviceCardRecorder.cardPicCaches
        LogUtils.d(
            "Card",
            TAG,
            "clearSpecifiedUSCardContainer cards: " + key + " removeList size, " + removeList
        )
        removeList.remove(key)
    }

    fun cacheGroupCardDataInfo(info: MutableList<GroupChildCardDataInfo>?) {
        LogUtils.d(TAG, "cacheGroupCardDataInfo info = " + info)
        // Passing null clears the stored list.
        cachedDataInfoListInGroupCard = info
    }

    fun getCachedGroupCardDataInfo(): MutableList<GroupChildCardDataInfo>? {
        LogUtils.d(TAG, "getCachedGroupCardDataInfo info = " + cachedDataInfoListInGroupCard)
        // Same value the cachedGroupCardDataInfo property returns, but this call also logs.
        return cachedDataInfoListInGroupCard
    }

    /**
     * 大屏设备或无背景的建议卡片启用缓存
     */
    fun isEnable(launcherCardView: LauncherCardView): Boolean {
        // Either condition alone enables caching.
        return ScreenUtils.isLargeDisplayDevice() || launcherCardView.isSuggestCardNoBg()
    }
}
