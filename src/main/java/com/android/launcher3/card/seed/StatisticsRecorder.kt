/*
 * Builds StatisticsBean events for card clicks, exposures, unrecommend actions and load failures,
 * and passes them to the decision service taken from GlobalDI and to LauncherStatistics. Click,
 * unrecommend and load-failure beans are sent one at a time on the thread pool. Exposure beans are
 * held in exposeBeans with extra log fields and flushed in batches. A caller wraps a round of
 * reportEvent calls in beginReportExposeEvents, which starts a new exposeId and checks whether 15
 * seconds have passed since the last flush, and endReportExposeEvents, which flushes only in that
 * case; reportCacheEventsSync flushes at once on the calling thread.
 */
package com.android.launcher3.card.seed

import android.os.SystemClock
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.debug.LogUtils
import com.android.launcher3.card.EngineMannerFactory
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.uscard.USCardView
import com.android.launcher3.util.Executors
import com.android.statistics.LauncherStatistics
import com.oplus.card.di.GlobalDI
import com.oplus.card.manager.domain.model.CardModel
import com.oplus.card.garsatia.application.IGarsatiaCardService
import garsatia.decision.StatisticsBean
import java.util.UUID

class StatisticsRecorder {
    /**
     * Pending exposure beans, each paired with card_id, intent_id and policy fields for
     * LauncherStatistics. reportForExpose fills it and endReportExposeEvents or
     * reportCacheEventsSync empty it; background tasks receive a copy rather than this list.
     */
    private val exposeBeans: ArrayList<Pair<StatisticsBean, Map<String, String?>>> = ArrayList()
    /**
     * Every bean built until the next updateExposeId carries this id, so the events of one round
     * share it.
     */
    private var exposeId: String = UUID.randomUUID().toString()
    /**
     * Elapsed-realtime milliseconds of the last flush, starting at construction, so a round within
     * 15 s of creating the recorder does not flush.
     */
    private var reportTimeForExpose = SystemClock.elapsedRealtime()
    /**
     * Set by beginReportExposeEvents and read by endReportExposeEvents; it keeps its value until
     * the next begin.
     */
    private var reportTimeIntervalOut = false


    companion object {
        const val TAG = "StatisticsRecorder"
        private const val US_TAG = "panta-sugg-StatisticsRecorder"

        const val BUS_SUBWAY_CARD_FOR_SALE_MODE = 101
        const val EXPRESS_DELIVERY_CARD_FOR_SALE_MODE = 102
        const val HIGH_SPEED_RAIL_CARD_FOR_SALE_MODE = 103
        const val AIRCRAFT_CARD_FOR_SALE_MODE = 104
        const val SERVICE_INTRODUCTION_CARD_FOR_SALE_MODE = 100
        /**
         * Milliseconds, compared against differences of SystemClock.elapsedRealtime.
         */
        private const val BATCH_REPORT_INTERVAL = 15000

        /**
         * This lookup runs when the companion is first initialised. If IGarsatiaCardService has
         * not been registered in GlobalDI by then, the first use of this class throws, instead of
         * failing later at the first report.
         */
        private val garsatiaCardService: Lazy<IGarsatiaCardService> = run {
            if (GlobalDI.singleInstanceMap[IGarsatiaCardService::class] == null) {
                throw IllegalStateException("the class are not injected")
            }
            @Suppress("UNCHECKED_CAST")
            GlobalDI.singleInstanceMap[IGarsatiaCardService::class] as Lazy<IGarsatiaCardService>
        }

        private fun getGarsatiaCardService(): IGarsatiaCardService {
            return garsatiaCardService.value
        }

        private fun reportRefreshEventInSaleModeBean(statisticsBean: StatisticsBean) {
            // If getServiceDecision returns null, the bean is not reported.
            getGarsatiaCardService().getServiceDecision()?.reportBean(statisticsBean)
        }

        private fun reportRequestPushEventBean(statisticsBean: StatisticsBean) {
            getGarsatiaCardService().getServiceDecision()?.reportBean(statisticsBean)
        }

        @JvmStatic
        fun reportRefreshEventInSaleMode(eventCode: Int) {
            // Outside sell mode no bean is built or submitted.
            if (!FeatureOption.isSellMode) {
                return
            }
            LogUtils.d(US_TAG, "reportRefreshEventInSaleMode, eventCode: $eventCode")
            val statisticsBean = StatisticsBean(
                "",
                "",
                -1L,
                eventCode,
                SERVICE_INTRODUCTION_CARD_FOR_SALE_MODE,
                null,
                -1
            )
            // The service call runs on the thread pool, and this method returns as soon as the
            // task is submitted.
            Executors.THREAD_POOL_EXECUTOR.submit(Runnable { reportRefreshEventInSaleModeBean(statisticsBean) })
        }

        @JvmStatic
        fun reportRequestPushEvent() {
            // Unlike reportRefreshEventInSaleMode, there is no sell-mode check here, so this
            // reports in any mode.
            LogUtils.d(US_TAG, "statistic exposeBean, try reportRequestPushEvent")
            val statisticsBean = StatisticsBean(
                "",
                "",
                -1L,
                5,
                SERVICE_INTRODUCTION_CARD_FOR_SALE_MODE,
                null,
                -1
            )
            Executors.THREAD_POOL_EXECUTOR.submit(Runnable { reportRequestPushEventBean(statisticsBean) })
        }
    }

    /**
     * Runs on the thread pool with a copy of the buffer. Only the beans go to the decision
     * service, while the full pairs with their log fields go to statServiceCardExpose.
     */
    private fun sendExposeBeans(originList: ArrayList<Pair<StatisticsBean, Map<String, String?>>>) {
        if (LogUtils.isLogOpen()) {
            for (pair in originList) {
                LogUtils.d(US_TAG, "statistic exposeBeans, $pair")
            }
        }
        LogUtils.d(US_TAG, "statistic exposeBeans, size = ${originList.size}")
        // The 10 is only the initial capacity; the list grows for larger batches.
        getGarsatiaCardService().getServiceDecision()?.reportBeans(ArrayList<StatisticsBean>(10).apply {
            for (pair in originList) {
                add(pair.first)
            }
        })
        LauncherStatistics.getInstance(LauncherApplication.getAppContext())
            .statServiceCardExpose(originList)
    }

    /**
     * Only codes 1 and 3 reach LauncherStatistics here; exposure and other codes do nothing.
     */
    private fun logCardClick(cardView: USCardView, eventCode: Int, cardInfo: LauncherCardInfo) {
        val statistics = LauncherStatistics.getInstance(cardView.context)
        if (eventCode == 1) {
            statistics.statServiceCardClickAction(cardInfo)
        } else if (eventCode == 3) {
            statistics.statServiceCardClickUnrecommended(cardInfo)
        }
    }

    private fun sendStatisticBean(statisticBean: StatisticsBean) {
        LogUtils.d(US_TAG, "reportEvent statisticBean = $statisticBean")
        getGarsatiaCardService().getServiceDecision()?.reportBean(statisticBean)
    }

    /**
     * The bean stores rank + 1 as the position, so rank 0 is reported as 1.
     */
    private fun reportForClick(cardInfo: LauncherCardInfo): StatisticsBean {
        return StatisticsBean(
            this.exposeId,
            cardInfo.mServiceId,
            System.currentTimeMillis(),
            1,
            EngineMannerFactory.getCategory(cardInfo.mCardType),
            null,
            cardInfo.rank + 1
        )
    }

    /**
     * Always returns null. A missing model or zero duration yields nothing, and a nonzero duration
     * is buffered instead of returned, so reportEvent sends nothing at once for exposures.
     */
    private fun reportForExpose(
        cardInfo: LauncherCardInfo, cardModel: CardModel?
    ): StatisticsBean? {
        if (cardModel == null) {
            return null
        }
        // A zero duration is only logged and is not buffered.
        if (cardModel.exposeDuration == 0L) {
            LogUtils.d(
                TAG,
                "reportForExpose exposeDuration == 0L: " +
                    StatisticsBean(
                        this.exposeId,
                        cardInfo.mServiceId,
                        System.currentTimeMillis(),
                        2,
                        EngineMannerFactory.getCategory(cardInfo.mCardType),
                        cardModel.exposeDuration,
                        cardInfo.rank + 1
                    )
            )
            return null
        } else {
            val statisticsBean = StatisticsBean(
                this.exposeId,
                cardInfo.mServiceId,
                System.currentTimeMillis(),
                2,
                EngineMannerFactory.getCategory(cardInfo.mCardType),
                cardModel.exposeDuration,
                cardInfo.rank + 1
            )
            // Resetting the duration means the next exposure event for this model carries only
            // time gathered after this one, so the same span is not reported twice.
            cardModel.exposeDuration = 0L
            // 缓存曝光信息，等待批量上报
            val logInfo = mapOf(
                "card_id" to cardInfo.mCardType.toString(),
                "intent_id" to cardInfo.mIntentId.toString(),
                "policy" to cardInfo.mPolicy
            )
            val exposeBeansPair = Pair(statisticsBean, logInfo)
            exposeBeans.add(exposeBeansPair)
            return null
        }
    }

    private fun reportForLoadFailed(cardInfo: LauncherCardInfo): StatisticsBean {
        return StatisticsBean(
            this.exposeId,
            cardInfo.mServiceId,
            System.currentTimeMillis(),
            4,
            EngineMannerFactory.getCategory(cardInfo.mCardType),
            null,
            cardInfo.rank + 1
        )
    }

    private fun reportForUnrecommended(cardInfo: LauncherCardInfo): StatisticsBean {
        return StatisticsBean(
            this.exposeId,
            cardInfo.mServiceId,
            System.currentTimeMillis(),
            3,
            EngineMannerFactory.getCategory(cardInfo.mCardType),
            null,
            cardInfo.rank + 1
        )
    }

    /**
     * Call before a round of reportEvent calls. For example, if the last flush was at 100000 ms
     * and this runs at 116000, then 16000 > 15000 and the round flushes; at 115000 the difference
     * equals the interval and it does not.
     */
    fun beginReportExposeEvents() {
        updateExposeId()
        reportTimeIntervalOut = SystemClock.elapsedRealtime() - reportTimeForExpose > BATCH_REPORT_INTERVAL
    }


    fun endReportExposeEvents() {
        if (LogUtils.isLogOpen()) {
            val builder = StringBuilder("endReportExposeEvents, reportTimeIntervalOut = ")
                .append(reportTimeIntervalOut)
                .append(", exposeId = ")
                .append(exposeId)
                .append(" exposeBeans = ")
                .append(exposeBeans.size)
            LogUtils.d(US_TAG, builder.toString())
        }
        // The timestamp resets even when the buffer is empty, so the 15 s window restarts either
        // way.
        if (reportTimeIntervalOut) {
            reportTimeForExpose = SystemClock.elapsedRealtime()
            if (exposeBeans.isNotEmpty()) {
                // The background task gets the copy and the buffer is cleared here, so beans added
                // after this call go into the next batch.
                val originList = ArrayList<Pair<StatisticsBean, Map<String, String?>>>().apply {
                    addAll(exposeBeans)
                }.also {
                    exposeBeans.clear()
                }
                Executors.THREAD_POOL_EXECUTOR.submit(Runnable { sendExposeBeans(originList) })
            }
        }
    }

    /**
     * Flushes on the calling thread whatever the interval, sending only to the decision service
     * and not to LauncherStatistics. The timestamp updates only when the buffer has entries.
     */
    fun reportCacheEventsSync() {
        if (this.exposeBeans.isNotEmpty()) {
            reportTimeForExpose = SystemClock.elapsedRealtime()
            getGarsatiaCardService().getServiceDecision()?.reportBeans(ArrayList<StatisticsBean>(10).apply {
                for (pair in this@StatisticsRecorder.exposeBeans) {
                    add(pair.first)
                }
            })
            // Cleared whether or not a decision service was available.
            this@StatisticsRecorder.exposeBeans.clear()
        }
    }

    fun reportEvent(cardView: USCardView?, eventCode: Int) {
        if (cardView == null) {
            return
        }
        val cardInfo = cardView.itemInfo
        // Negative card types are logged and skipped; no event of any kind is sent.
        if (cardInfo.mCardType < 0) {
            LogUtils.d(US_TAG, "reportEvent, CardType is not a card, ignore.")
        } else {
            // Submitted for every eventCode, because logCardClick does its own filtering by code.
            Executors.THREAD_POOL_EXECUTOR.submit(Runnable { logCardClick(cardView, eventCode, cardInfo) })
            // Codes other than 1 to 4 produce no bean.
            val statisticBean = when (eventCode) {
                1 -> reportForClick(cardInfo)
                2 -> reportForExpose(cardInfo, cardView.cardModelWrapper.cardModel)
                3 -> reportForUnrecommended(cardInfo)
                4 -> reportForLoadFailed(cardInfo)
                else -> null
            }
            LogUtils.d(
                US_TAG,
                "LauncherStatistics reportEvent eventCode = $eventCode, cardType: ${cardInfo.mCardType}"
            )
            if (statisticBean != null) {
                Executors.THREAD_POOL_EXECUTOR.submit(Runnable { sendStatisticBean(statisticBean) })
            }
        }
    }

    /**
     * beginReportExposeEvents also calls this; calling it directly starts a new id without
     * changing the interval decision.
     */
    fun updateExposeId() {
        this.exposeId = UUID.randomUUID().toString()
    }
}
