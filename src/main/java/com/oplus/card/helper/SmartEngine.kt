/*
 * Base for card engines: it holds the card info, the render callback, a visibility flag and
 * exposure timing, and gives no-op or false defaults that subclasses override. cardName is
 * computed in init through createCardName, so an override runs before the subclass's own fields
 * are initialised.
 */
package com.oplus.card.helper

import android.graphics.Bitmap
import android.graphics.Rect
import android.view.View
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.seed.SeedCardEngine
import com.oplus.card.manager.domain.model.UIData

/**
 * base class card engine
 */
abstract class SmartEngine(cardInfo: LauncherCardInfo, callback: (View?, Int) -> Unit) {
    val cardInfo: LauncherCardInfo = cardInfo
    var onVisible = false
    var callback: (View?, Int) -> Unit = callback
    var cardName: String = ""
    /**
     * Starts at construction time, so ending without a begin measures from creation.
     */
    var exposeStartTime = System.currentTimeMillis()
    var exposeDuration = 0L

    fun beginRecordExposeTime() {
        exposeStartTime = System.currentTimeMillis()
    }

    fun endRecordExposeTime() {
        // Clamped at zero so a clock change cannot give a negative duration; a start of 1000 and a
        // current time of 1500 give 500.
        exposeDuration = Math.max(0L, System.currentTimeMillis() - exposeStartTime)
    }

    open fun isVisible(): Boolean {
        return false
    }

    open fun onVisible(view: View?) {

    }

    open fun onInVisible(view: View?) {

    }

    open fun interceptResume(): Boolean {
        return false
    }

    open fun isCardCached(): Boolean {
        return false
    }

    open fun obtainView(resBuf: ByteArray?) {

    }

    open fun obtainView(view: View?, uiData: UIData) {

    }

    open fun updateView(newData: String, mode: Int) {

    }

    open fun isErrorCode(code: Int): Boolean {
        return false
    }

    open fun releaseView(view: View?) {

    }

    open fun setCardVisibleRect(rect: Rect) {

    }

    open fun createCardName(info: LauncherCardInfo?): String {
        // Type 3, id 7 and host 9 give "3&7&9"; a null info gives "null&null&null".
        return "${info?.mCardType}$SPLIT${info?.mCardId}$SPLIT${info?.mHostId}"
    }

    open fun addFailRetryProxy() {
    }

    open fun removeFailRetryProxy() {
    }

    /**
     * 获取实例化过卡片
     */
    open fun getCardCache(): Any? = null

    /**
     *  获取卡片截图
     */
    open fun getCardScreenshot(): Bitmap? = null

    open fun isNormalCardEngine(): Boolean {
        return this is NormalSmartEngine
    }

    open fun isQuickCardEngine(): Boolean {
        return this is QuickAppSmartEngine
    }

    open fun isSeedCardEngine(): Boolean {
        return this is SeedCardEngine
    }

    companion object {
        /**
         * The only updateView mode for which QuickAppSmartEngine forwards data to its card.
         */
        const val UPDATE_MODE_US_METIS = 2
        const val SPLIT = "&"
    }

    /**
     * Property initialisers above run first, in order, so cardName is "" until this block replaces
     * it.
     */
    init {
        this.cardName = createCardName(cardInfo)
    }
}
