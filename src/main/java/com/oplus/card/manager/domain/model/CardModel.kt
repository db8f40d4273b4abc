/*
 * Wraps one card with its optional new-style config and old-style seed params, forwards lifecycle,
 * drag, subscribe and size calls to the card when there is one, and keeps the last UI data it
 * received. Data arrives through receiveUIData or through the interceptor set up at construction,
 * and both paths go through updateUIData. That method drops unchanged data, caches changed data in
 * the launcher card cache and notifies the bound view. bindView replays the cached data and config
 * into a newly bound view, so data that arrived before binding still reaches it.
 */
package com.oplus.card.manager.domain.model

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.fragment.app.LineBuildersAndCentering
import androidx.room.BooleanInfoLogAndAppender
import androidx.transition.JoinLineAndLog
import logging.DebugLogger
import com.android.common.LauncherApplication
import com.android.common.config.AnimDebugLogger
import com.android.launcher.CallerLog
import com.android.launcher3.LauncherAppState
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.seed.SeedParams
import com.android.launcher3.card.utils.CardCacheCleaner
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.config.domain.model.CardConfigInfo
import com.oplus.card.helper.InstantCardMessageHelper
import com.oplus.card.manager.domain.ICardView
import kotlin.math.max
import garsatia.app.AppCard
import garsatia.app.Card
import garsatia.app.InstantCard
import garsatia.app.SeedlingCard
import garsatia.app.UIDataInterceptor
import garsatia.app.bean.GarsatiaUIData
import garsatia.app.groupcard.plugininterface.IGroupCard
import garsatia.app.instant.IInstantCardCallback

/**
 * card base info and life cycle.
 *
 * @see ICardView (ICardView view --- record view in view show... make logic more simple.)
 */
class CardModel(
    val type: Int,
    val cardId: Int,
    val hostId: Int,
    val config: CardConfigInfo?,
    seedParams: SeedParams?,
    card: Card? = null,
    var info: LauncherCardInfo? = null
){
    companion object {
        private const val TAG = "CardModel"
        private const val SENDMESSAGE_CODE = 0
    }

    /**
     * onCreate sets this flag and onDestroy clears it, but only when a card exists; it is also
     * publicly writable, so hasCreate() returns whatever was last assigned.
     */
    var hasCreate = false

    /**
     * 新结构中的配置数据，可能为空
     * @see cardConfig
     */
    var cardConfig: CardConfigInfo? = config
        private set
    /**
     * 老结构中称为 seed
     */
    val seedParams: SeedParams? = seedParams
    /**
     * MainLauncherCard，可能为空
     */
    var card: Card? = card

    /**
     * 返回当前持有的last data
     */
    private var uiData: GarsatiaUIData? =null
        private set

    /**
     * 当前 card bind 到 view
     */
    var cardView: ICardView? = null

    /**
     * 当前 card subscribe 到 view
     */
    var subscribedCardView: ICardView? = null
    /**
     * 老结构老数据来源，可能为空
     * @see cardConfig
     */
    private val launcherCardInfo: LauncherCardInfo? = info

    /**
     * 卡片曝光起始时间戳
     */
    private var exposeStartTime: Long = System.currentTimeMillis()

    /**
     * 卡片曝光时长
     */
    var exposeDuration = 0L


    init {
        // Data the card delivers is routed through updateUIData with caching on, so the view hears
        // of it through onUpdateData rather than through a loadCard call from this path.
        card?.setUIDataInterceptor(
            UIDataInterceptor { data ->
                updateUIData(data, updateCache = true)
            }
        )
        registerInstantCardMessageCallback(this.card)
        CardCacheCleaner.register(this.card, hostId)
    }

    private fun beginRecordExposeTime() {
        this.exposeStartTime = System.currentTimeMillis()
    }

    private fun endRecordExposeTime() {
        val durationLong = System.currentTimeMillis() - exposeStartTime
        // A negative span, such as a start of 1000 and an end of 900 after a clock change, is
        // clamped to 0; onHide without an earlier onShow measures from construction.
        this.exposeDuration = max(0L, durationLong)
    }

    private fun registerInstantCardMessageCallback(maybeInstantCard: Card?) {
        if (maybeInstantCard is InstantCard) {
            // Only instant cards get a message callback; cardView is read as each message arrives,
            // so replies go to whichever view is bound then, or to null.
            maybeInstantCard.registerCardMessageCallback(
                object : IInstantCardCallback {
                    override fun onMessage(messageType: Int, messageData: String) {
                        CallerLog.logJoined(
                            "onMessage: ", ", data:", uiData.hashCode(), messageData, TAG
                        )
                        InstantCardMessageHelper.processMessageAndReply(
                            maybeInstantCard,
                            messageType,
                            messageData,
                            cardView = cardView
                        )
                    }
                }
            )
        }
    }
    /**
     * 允许外部查看此卡片是否create过，
     * 该标志在触发过onCreate方法后置为true
     */
    fun hasCreate(): Boolean {
        return hasCreate
    }

    fun onCreate() {
        // With no card this returns before the flag is set, so hasCreate stays false.
        val card = card ?: return
        card.onCreate()
        hasCreate = true
    }

    fun needSameScreenData(): Boolean {
        val card = card ?: return false
        val needDataConfig: Any? = card.getCustomConfig("needSameScreenData")
        // A missing key or a non-Boolean value gives false, as does a null card; the
        // sync-when-drag and no-padding checks below work the same way.
        return (needDataConfig as? Boolean) == true
    }

    internal fun notifyCardConfigChange(config: CardConfigInfo) {
        // Compared with equals, so an equal config neither replaces the stored one nor reaches the
        // view.
        if (cardConfig != config) {
            cardConfig = config
            cardView?.onUpdateCardConfig(config)
        }
    }

    fun onDestroy() {
        val card = card ?: return
        card.onDestroy()
        hasCreate = false
    }

    fun onDragEnd(needReplaceChannel: Boolean = true) {
        val card = card ?: return
        card.onDragEnd(needReplaceChannel)
    }

    fun onDragStart() {
        val card = card ?: return
        card.onDragStart()
    }

    fun onHide() {
        // Exposure time is recorded even when there is no card, and before the card's own onHide.
        endRecordExposeTime()
        val card = card ?: return
        card.onHide()
    }

    fun onRenderFailed() {
        val card = card ?: return
        card.onRenderFailed()
    }

    fun onShow() {
        beginRecordExposeTime()
        val card = card ?: return
        card.onShow()
    }

    fun onSizeChange(view: View, data: Bundle) {
        val card = card as? AppCard ?: return
        card.onSizeChange(view, data)
    }

    fun onSubscribe(view: ICardView) {
        // A detached view is rejected only while the bound cardView is attached; the check looks
        // at cardView, not subscribedCardView, and with a null card the view is still recorded.
        if (view is View && !view.isAttachedToWindow) {
            // view is no attach to window, and boundCard is OK, so ignore
            if (this.cardView is View && (this.cardView as View).isAttachedToWindow) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "onSubscribe, view is not attached, view = $view, boundCard: ${this.cardView}, return!"
                    )
                }
                return
            }
        }
        card?.onSubscribe()
        subscribedCardView = view
    }

    fun onUnsubscribe() {
        card?.onUnsubscribe()
        subscribedCardView = null
    }

    fun getSupportedMorphSizeList(): List<Int>? {
        val appCard = card as? AppCard
        return appCard?.getSupportedMorphSizeList()
    }

    fun getCardScreenshot(): Bitmap? {
        val seedlingCard = card as? SeedlingCard
        val screenShot = seedlingCard?.getViewScreenShot()
        LogUtils.d(TAG, "getCardScreenshot: card = $seedlingCard, screenshot = $screenShot")
        return screenShot
    }

    fun getInnerCardView(): View? {
        val card = card ?: return null
        val instantCard = card as? InstantCard
        return if (instantCard != null) instantCard.getInnerCardView() else card.getView()
    }

    fun getLauncherCardInfo(): LauncherCardInfo? {
        // Fixed at construction from info, so later assignments to the public info property do not
        // change this result.
        return launcherCardInfo
    }

    fun getUiData(): GarsatiaUIData? {
        return uiData
    }

    fun receiveUIData(
        data: GarsatiaUIData,
        updateCache: Boolean,
        forceLoad: Boolean
    ) {
        DebugLogger.appendAndLog(
            TAG,
            LineBuildersAndCentering.lineWithValueAndBoolean("receiveUIData: ", cardView?.logCardInfo(), updateCache, ", updateCache = ", ", forceLoad = "),
            forceLoad
        )
        //1、更新card data
        val isUpdateNotAffectUI = updateUIData(data, updateCache)
        //2、cardView is not null, can call back, notify view update
        if (!isUpdateNotAffectUI) {
            cardView?.loadCard(data, forceLoad)
        }
    }

    fun bindView(view: ICardView) {
        bindView(view, false)
    }

    fun bindView(view: ICardView, force: Boolean) {
        BooleanInfoLogAndAppender.logInfo(TAG, StringBuilder("bindView: ").append(view).append(", force: "), force)
        // Rebinding the same view does nothing unless force is true, which pushes the cached data
        // and config to it again.
        if (cardView == view && cardView.hashCode() == view.hashCode() && !force) {
            LogUtils.i(TAG, "bindView cardView equals view:$view")
            return
        }
        // view is no attach to window, and boundCard is OK, so ignore
        if (view is View && !view.isAttachedToWindow) {
            // A detached view replaces the current one only when the current one is not attached,
            // for example when nothing is bound yet.
            if (cardView is View && (cardView as View).isAttachedToWindow) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "bindView, view is not attached, view = $view, boundCard: ${cardView}, return!"
                    )
                }
                return
            }
        }
        // The new view gets the cached data without a forced load; it may be null if none has
        // arrived or resetUiData ran.
        cardView = view
        //可以使用缓存中的 data
        view.loadCard(uiData, false)
        cardConfig?.let {
            view.onUpdateCardConfig(it)
            // The config's category wins: seed category 1 with config category 100 sets
            // seedParams.category to 100 and passes 100 to the new view.
            if (seedParams != null && seedParams.category != it.category) {
                saveCardCategory2DB(it.category)
            }
        }
    }

    fun unbindView() {
        // Only the bound view is cleared; subscribedCardView and uiData remain for a later
        // bindView.
        cardView = null
    }

    /**
     * 更新数据，覆盖原来的所有数据
     * @param updateCache 成功下行数据后是否可以更新到 cache 中
     * @return ture, 表示UI没有变化，不需要更新UI；false，表示UI有变化，需要刷新 UI
     */
    fun updateUIData(data: GarsatiaUIData, updateCache: Boolean): Boolean {
        val logCardInfo = cardView?.logCardInfo()
        AnimDebugLogger.appendFlagsAndLog(
            JoinLineAndLog.lineWithTwoValues("updateUIData: ", logCardInfo, data.data?.size, ", dataSize:", ", forceChangeCardUI = "),
            data.forceChangeCardUI,
            ", updateCache = ",
            updateCache,
            TAG
        )
        //补充逻辑：相同的数据不用再下发了
        if (uiData != data || data.forceChangeCardUI) {
            //更新缓存的数据
            uiData = data
            cardView?.onUpdateData()
            //更新 Launcher 缓存
            if (updateCache && hostId != 3) {
                LauncherAppState.INSTANCE.get(LauncherApplication.getAppContext())
                    .cardCache
                    .updateCardCache(this)
            }
        } else {//认为数据没有变化的情况
            JoinLineAndLog.logValueFirst(cardView?.logCardInfo(), " data is NOT update, ignore.", TAG)
            return true
        }
        return false
    }

    fun saveCardCategory2DB(category: Int) {
        LogUtils.d(
            TAG,
            "${cardView?.logCardInfo()}saveCardCategory2DB category = $category, cardView = $cardView"
        )
        // Only the in-memory seed params and the bound view are updated; without seed params only
        // the view is told.
        seedParams?.category = category
        cardView?.onCardCategoryGet(category)
    }

    //instant_card

    fun receiveUIData(instantCardUrl: String) {
        LogUtils.d(TAG, "receiveUIData, instantCardUrl:$instantCardUrl")
        cardView?.loadInstantCard(instantCardUrl)
    }

    fun isSeedingCard(): Boolean {
        cardConfig?.let {
            // The config takes precedence: config category 5 with seed category 100 gives false,
            // and seed params count only without a config.
            return it.category == 100
        }
        return seedParams?.category == 100
    }

    fun supportSyncDataWhenDrag(): Boolean {
        val card = card ?: return false
        val supportSync: Any? = card.getCustomConfig("syncDataWhenDrag")
        return (supportSync as? Boolean) == true
    }

    fun supportCardNoPadding(): Boolean {
        val card = card ?: return false
        val supportNoPadding: Any? = card.getCustomConfig("supportCardNoPadding")
        return (supportNoPadding as? Boolean) == true
    }

    fun cacheInstantCard() {
        if (hostId != 3) {
            //更新 Launcher 缓存
            LauncherAppState.INSTANCE.get(LauncherApplication.getAppContext())
                .cardCache
                .updateInstantCardCache(this)
        }
    }

    fun resetUiData() {
        JoinLineAndLog.logValueFirst(cardView?.logCardInfo(), ", resetUiData", TAG)
        // Once uiData is null, the next updateUIData treats any data as new.
        uiData = null
    }

    /**
     * 发送消息给原子卡片
     * @param msg 消息体
     */
    fun sendMessage(msg: String) {
        // Copied to a local so the var can be smart-cast; other card types ignore the message, and
        // every message uses code 0.
        val card = card
        if (card is InstantCard) {
            card.sendMessage(SENDMESSAGE_CODE, msg)
        } else if (card is IGroupCard) {
            card.sendMessage(SENDMESSAGE_CODE, msg)
        }
    }

    fun release(cacheActivated: Boolean = false): Boolean {
        // With cacheActivated the card is neither unregistered nor released, and false is
        // returned.
        return if (cacheActivated) {
            false
        } else {
            // Unregistering runs before the null check, and true is returned only after the card's
            // release.
            CardCacheCleaner.unregister(card)
            (card ?: run {
                LogUtils.w(TAG, "release fail, card is null")
                return false
            }).release()
            true
        }
    }

}
