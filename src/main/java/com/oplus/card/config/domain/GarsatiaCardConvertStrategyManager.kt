/*
 * Converts launcher cards of one card type into another, following strategies pushed by an
 * injected service. The inner observer stores each new strategy list and rebuilds three lookups
 * from it: a source-type-to-strategy map, the list of strategy ids, and a target-to-source map. In
 * the immediate path, a card being loaded is rewritten in place without a status query. In the
 * background path, a date change schedules a query on the utilities executor. Its result is posted
 * to the main thread, where matching desktop cards are removed and re-added as the target type.
 * Both paths need registerCardConvertStrategyCallback first, since that is what delivers
 * strategies, screen events and date events.
 */
package com.oplus.card.config.domain

import android.content.Context
import android.os.SystemClock
import com.android.common.silenttask.SilentTaskRegister
import com.android.launcher.backup.util.RestoreStateHelper
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherSettings
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.card.PendingAddCardInfo
import com.android.launcher3.util.ScreenOnTracker
import com.android.statistics.WidgetCardStatisticsManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.card.config.domain.model.CardConfigInfo
import com.oplus.card.di.GlobalDI
import com.oplus.card.manager.domain.CardManager
import com.oplus.card.garsatia.application.IGarsatiaCardService
import garsatia.app.bean.CardConvertStrategy
import garsatia.content.CardConvertStrategyObserver
import java.security.SecureRandom
import java.util.Calendar

class GarsatiaCardConvertStrategyManager : ICardConvertStrategyManager,
    ScreenOnTracker.ScreenOnListener, SilentTaskRegister.DateChangeListener {
    companion object {
        private const val TAG = "GarsatiaCardConvertStrategyManager"

        /**
         * 300,000 ms of uptime; the background path converts a card only after the screen has been
         * off at least this long.
         */
        private const val SCREEN_OFF_INTERVAL = 1000 * 60 * 5L
        /**
         * Both values are in milliseconds, because they feed postDelayed: 10,800,000 and
         * 7,200,000.
         */
        private const val THREE_HOURS_IN_SECONDS = (1000 * 60 * 60 * 3L)
        private const val TWO_HOURS_IN_SECONDS = (1000 * 60 * 60 * 2L)
        /**
         * These are inclusive bounds, checked against Calendar.HOUR in scheduleCardConvertWork.
         */
        private const val CARD_CONVERT_BACKGROUND_START_TIME = 3
        private const val CARD_CONVERT_BACKGROUND_END_TIME = 5
    }

    /**
     * Uptime at the last screen-off event. It starts at 0, but mScreenIsOn starts true, so
     * overScreenOffInterval stays false until the first screen-off.
     */
    private var mScreenOffTime = 0L

    private val garsatiaCardService by GlobalDI.injectSingle<IGarsatiaCardService>()

    /**
     * A single instance, so unregister passes the very object that register added.
     */
    private val mConvertObserver: CardConvertStrategyObserver = LauncherCardConvertStrategyObserver()

    /**
     * The last list received, kept so that an equal list arriving again skips the rebuild below.
     */
    private val mCardConvertConfigList = ArrayList<CardConvertStrategy>()

    /**
     * Keyed by sourceCardCode and swapped as a whole map, so a reader gets either the old lookup
     * or the new one.
     */
    private var mCardConvertConfigMap = mapOf<Int, CardConvertStrategy>()

    private val mStrategyIds = ArrayList<String>()

    inner class LauncherCardConvertStrategyObserver : CardConvertStrategyObserver {
        override fun onCardConvertStrategyChanged(newList: List<CardConvertStrategy>) {
            LogUtils.i(TAG, "onCardConfigConvertChanged newList:${newList.size}")
            // Structural list equality, so a repeated identical push triggers no logging,
            // statistics or map rebuild.
            if (mCardConvertConfigList != newList) {
                saveCardConvertStrategyList(newList)
                mCardConvertConfigList.clear()
                mCardConvertConfigList.addAll(newList)

                // retrieveLauncherCardConvertStrategies
                val cardConvertMap =
                    LinkedHashMap<Int, CardConvertStrategy>(mCardConvertConfigList.size.coerceAtLeast(16))
                mCardConvertConfigList.forEach {
                    cardConvertMap[it.sourceCardCode] = it
                }
                mCardConvertConfigMap = cardConvertMap
                mStrategyIds.clear()
                mCardConvertConfigList.forEach {
                    // Entries here are only added or overwritten, never removed, so target codes
                    // from earlier lists still resolve in getOldCardType.
                    mCardConvertConfigMapForBackup[it.targetCardCode] = it.sourceCardCode
                    mStrategyIds.add(it.strategyId)
                }
                WidgetCardStatisticsManager.getInstance()
                    .statsCardConvertConfigAccept(mStrategyIds)
            }
        }
    }

    private var mScreenIsOn = true

    /**
     * newCardType->oldCardType
     */
    private val mCardConvertConfigMapForBackup = mutableMapOf<Int, Int>()

    /**
     * Held as one instance so that unScheduleCardConvertWork can find and remove the pending post.
     */
    private val mCardConvertRunnable: Runnable = Runnable { queryCardConvertStrategyStatus() }

    /**
     * Checks span, strategy status, display area, card availability and screen-off time in order;
     * the first failing check is reported to the statistics.
     */
    @Suppress("ComplexCondition")
    private fun checkConvertible(
        originalCard: LauncherCardInfo,
        targetCardConvertStrategy: CardConvertStrategy,
        targetCardConfigInfo: CardConfigInfo,
        needCheckFitStrategyStatus: Boolean,
        fitStrategyStatusMap: Map<String, Boolean?>?
    ): Boolean {
        LogUtils.d(
            TAG,
            "checkConvertible originalCard:$originalCard, targetCardConfigInfo:$targetCardConfigInfo"
        )
        val convertMsg: String
        val convertible: Boolean
        if ((originalCard.spanX != targetCardConfigInfo.spanX)
            || (originalCard.spanY != targetCardConfigInfo.spanY)
        ) {
            convertMsg = "span not match"
            convertible = false
        } else if (needCheckFitStrategyStatus
            && fitStrategyStatusMap?.get(targetCardConvertStrategy.strategyId) == false
        ) {
            convertMsg = "strategy query error"
            convertible = false
        } else {
            if (!CardManager.getInstance()
                    .isLauncherCardDisplayArea(targetCardConvertStrategy.supportEntries)
            ) {
                convertMsg = "strategy supportEntries error"
                convertible = false
            } else {
                if (!CardManager.getInstance().isCardAvailable(targetCardConfigInfo.type)) {
                    convertMsg = "target card_config unavailable"
                    convertible = false
                } else {
                    // The immediate path passes needCheckFitStrategyStatus = false, so it skips
                    // both the status check and the screen-off wait.
                    if (!needCheckFitStrategyStatus
                        || overScreenOffInterval(
                            SCREEN_OFF_INTERVAL
                        )
                    ) {
                        convertMsg = ""
                        convertible = true
                    } else {
                        convertMsg = "not screen off over 5 min"
                        convertible = false
                    }
                }
            }
        }
        // Reported on every call; a success is reported with an empty message.
        WidgetCardStatisticsManager.getInstance().statsCardConvertStatus(
            targetCardConvertStrategy.strategyId,
            convertible,
            convertMsg
        )
        return convertible
    }

    private fun convertCardBackgroundIfExists(fitStrategyStatusMap: Map<String, Boolean?>) {
        // findOriginalCards
        val originalCardsMap = findOriginalCardsToConvert(fitStrategyStatusMap)
        LogUtils.d(
            TAG,
            "convertCardBackgroundIfExists originalCardsMap size:${originalCardsMap.size}"
        )
        for ((origin, targetConfig) in originalCardsMap) {
            val launcherOfItemInfo = intArrayOf(
                origin.mCardType,
                origin.mCardId,
                origin.mHostId,
            )
            val launcher = getLauncher()
            launcher?.let {
                val oldCardWrapper =
                    LauncherCardUtil.findLauncherCardView(launcher, launcherOfItemInfo)
                // delete old card
                launcher.removeItem(oldCardWrapper, origin, true)

                targetConfig.initSpans()
                val intArray = intArrayOf(origin.cellX, origin.cellY)
                val newItem: LauncherCardInfo =
                    LauncherCardInfo.newFromCardConfigInfo(targetConfig)
                // The old identity is recorded as "type&id&host". For example, type 3, id 12 and
                // host 5 give "3&12&5".
                newItem.mOldCardInfo = "${origin.mCardType}&${origin.mCardId}&${origin.mHostId}"
                // The new card is placed on the original screen at the original cellX/cellY.
                // checkConvertible already required matching spans, so the footprint is unchanged.
                launcher.addPendingItem(
                    PendingAddCardInfo(targetConfig, -105),
                    LauncherSettings.Favorites.CONTAINER_DESKTOP, // container
                    origin.screenId,
                    intArray,
                    targetConfig.spanX,
                    targetConfig.spanY,
                    newItem
                )
            }
        }
    }

    private fun findOriginalCardsToConvert(fitStrategyStatusMap: Map<String, Boolean?>):
            Map<LauncherCardInfo, CardConfigInfo> {
        val resultMap = linkedMapOf<LauncherCardInfo, CardConfigInfo>()
        val launcher = getLauncher()
        launcher?.let {
            val cards = it.getModel()?.mBgDataModel?.cards
            cards?.forEach {
                val targetCardConfigInfo =
                    getTargetCardConfig(
                        it,
                        needCheckFitStrategyStatus = true,
                        fitStrategyStatusMap = fitStrategyStatusMap
                    )
                if (targetCardConfigInfo != null) {
                    resultMap[it] = targetCardConfigInfo
                }
            }
        }
        return resultMap
    }

    private fun getLauncher(): com.android.launcher.Launcher? {
        // Null when no launcher activity has been created; every caller then does nothing.
        return Launcher.ACTIVITY_TRACKER.createdActivity as com.android.launcher.Launcher?
    }

    private fun getTargetCardConfig(
        originalCard: LauncherCardInfo,
        needCheckFitStrategyStatus: Boolean,
        fitStrategyStatusMap: Map<String, Boolean?>?
    ): CardConfigInfo? {
        // Lookup is by the card's current type, which must equal a strategy's sourceCardCode.
        if (mCardConvertConfigMap.containsKey(originalCard.mCardType)) {
            val targetCardConvertStrategy = mCardConvertConfigMap[originalCard.mCardType]
            if (targetCardConvertStrategy != null) {
                val targetCardConfigInfo =
                    CardManager.getInstance().getCardConfigInfo(
                        targetCardConvertStrategy.targetCardCode
                    )
                if (targetCardConfigInfo != null) {
                    // The spans must be filled in before checkConvertible compares them with the
                    // original card's spanX and spanY.
                    targetCardConfigInfo.initSpans()
                    if (checkConvertible(
                            originalCard,
                            targetCardConvertStrategy,
                            targetCardConfigInfo,
                            needCheckFitStrategyStatus,
                            fitStrategyStatusMap
                        )
                    ) {
                        LogUtils.d(
                            TAG,
                            "getTargetCardConfig originalCard:$originalCard, " +
                                    "TargetCardConfig:$targetCardConfigInfo"
                        )
                        return targetCardConfigInfo
                    }
                }
            }
        }
        LogUtils.d(TAG, "getTargetCardConfig originalCard:$originalCard return null")
        return null
    }

    private fun overScreenOffInterval(offIntervalTime: Long): Boolean {
        // Uses the uptime clock, which does not advance during deep sleep. For example, screen off
        // at 1,000,000 and now 1,300,000 gives a difference of 300,000, so the 5-minute interval
        // is met.
        return !mScreenIsOn && (SystemClock.uptimeMillis() - mScreenOffTime >= offIntervalTime)
    }

    private fun queryCardConvertStrategyStatus() {
        LogUtils.i(TAG, "queryCardConvertStrategyStatus mStrategyIds size:${mStrategyIds.size}")
        val context = getLauncher()?.applicationContext
        // With no launcher or no strategy ids, nothing is queried and nothing is rescheduled; the
        // next attempt waits for the next date change.
        if (context != null && mStrategyIds.isNotEmpty()) {
            garsatiaCardService.queryCardConvertStrategyStatus(context, mStrategyIds) { map ->
                LogUtils.i(TAG, "queryCardConvertStrategyStatus map size:${map.size}")
                // The callback's thread is not controlled here. The conversion touches launcher
                // views and the model, so it is moved to the main handler.
                Executors.MAIN_EXECUTOR.handler.post {
                    convertCardBackgroundIfExists(map)
                }
            }
        }
    }

    private fun scheduleCardConvertWork() {
        // Removing any pending run first means repeated date changes never leave more than one
        // queued run.
        unScheduleCardConvertWork()
        // For example, hour 4 is inside 3..5, so the query runs now; hour 7 falls to the delayed
        // branch.
        val hourOfDay = Calendar.getInstance().get(Calendar.HOUR)
        LogUtils.i(TAG, "scheduleCardConvertWork hour:$hourOfDay")
        if (hourOfDay in CARD_CONVERT_BACKGROUND_START_TIME..CARD_CONVERT_BACKGROUND_END_TIME) {
            OplusExecutors.UTILS_EXECUTOR.post(mCardConvertRunnable)
        } else {
            val nextStartTime =
                THREE_HOURS_IN_SECONDS + SecureRandom().nextLong(TWO_HOURS_IN_SECONDS)
            LogUtils.i(TAG, "scheduleCardConvertWork THREE_HOURS_IN_SECONDS:$nextStartTime")
            OplusExecutors.UTILS_EXECUTOR.postDelayed(
                mCardConvertRunnable,
                nextStartTime
            )
        }
    }

    private fun unScheduleCardConvertWork() {
        val handler = OplusExecutors.UTILS_EXECUTOR.handler
        if (handler.hasCallbacks(mCardConvertRunnable)) {
            handler.removeCallbacks(mCardConvertRunnable)
        }
    }

    override fun convertCardImmediatelyIfExists(originalCardInfo: LauncherCardInfo) {
        // Cards loaded from a restored layout keep their type; getOldCardType serves the reverse
        // mapping instead.
        if (RestoreStateHelper.isLayoutLoadFromRestore()) {
            LogUtils.i(TAG, "convertCardImmediatelyIfExists isLayoutLoadFromRestore return")
            return
        }
        val targetCardConfigInfo =
            getTargetCardConfig(
                originalCard = originalCardInfo,
                needCheckFitStrategyStatus = false,
                fitStrategyStatusMap = null
            )
        if (targetCardConfigInfo != null) {
            LogUtils.i(
                TAG,
                "convertCardImmediatelyIfNeed oldItem:$originalCardInfo, " +
                        "newCardConfig:$targetCardConfigInfo"
            )
            // The previous identity must be captured before the type and id fields are
            // overwritten.
            originalCardInfo.mOldCardInfo =
                "${originalCardInfo.mCardType}&${originalCardInfo.mCardId}&${originalCardInfo.mHostId}"
            originalCardInfo.mCardType = targetCardConfigInfo.type
            // A fresh card id is allocated for the new type, while the cell, screen and spans stay
            // as they were.
            originalCardInfo.mCardId =
                CardManager.getInstance().allocateCardId(targetCardConfigInfo.type)
            originalCardInfo.mServiceId = targetCardConfigInfo.serviceId
            originalCardInfo.mCategory = targetCardConfigInfo.category
            val launcher = getLauncher()
            // Without a launcher the fields are changed in memory only, and neither the title nor
            // the database row is updated.
            launcher?.let {
                originalCardInfo.title =
                    targetCardConfigInfo.getCardNameFromConfig(launcher.applicationContext)
                launcher.modelWriter.updateItemInDatabase(originalCardInfo)
            }
        }
    }

    override fun getOldCardType(newCardType: Int): Int? {
        // Returns null for any target code that no received strategy has named.
        return mCardConvertConfigMapForBackup[newCardType]
    }

    override fun onDateChanged() {
        LogUtils.d(TAG, "onDateChanged")
        scheduleCardConvertWork()
    }

    override fun onScreenOnChanged(isOn: Boolean) {
        LogUtils.i(TAG, "onScreenOnChanged isOn:$isOn")
        // Turning the screen on keeps mScreenOffTime, but the flag alone makes
        // overScreenOffInterval false.
        mScreenIsOn = isOn
        if (!isOn) {
            mScreenOffTime = SystemClock.uptimeMillis()
        }
    }

    override fun registerCardConvertStrategyCallback(context: Context) {
        LogUtils.d(TAG, "registerCardConvertStrategyCallback")
        garsatiaCardService.registerCardConvertStrategyCallback(context, mConvertObserver)
        // Strategy callbacks, screen events and date events all start here; unregister removes the
        // same three in the same order.
        ScreenOnTracker.INSTANCE.get(context).addListener(this)
        SilentTaskRegister.getInstance().addListener(this)
    }

    override fun unregisterCardConvertStrategyCallback(context: Context) {
        LogUtils.d(TAG, "unregisterCardConvertStrategyCallback")
        garsatiaCardService.unregisterCardConvertStrategyCallback(context, mConvertObserver)
        ScreenOnTracker.INSTANCE.get(context).removeListener(this)
        SilentTaskRegister.getInstance().removeListener(this)
    }

    fun saveCardConvertStrategyList(list: List<CardConvertStrategy>) {
        // Building and writing the log runs on the background executor, so a large list does not
        // hold up the observer callback.
        OplusExecutors.BACKGROUND_EXECUTOR.execute {
            val stringBuilder =
                StringBuilder("saveCardConvertStrategyList CardConvertStrategy.size--:${list.size}")
            for (cardConvertStrategy in list) {
                stringBuilder.append("\n.CardConvertStrategy info:${cardConvertStrategy}")
            }
            LogUtils.dRealtime(TAG, "card/card_convert_strategy_list", stringBuilder.toString())
        }
    }
}
