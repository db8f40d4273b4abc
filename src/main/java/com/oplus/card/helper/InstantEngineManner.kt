/*
 * Builds the Bundle handed to an instant card engine for one launcher card, looking up the card's
 * config in CardManager by card type and adding the visible bounds last stored through
 * setCardVisibleRect. Both encapsulateBundle overloads produce the same keys: an optional
 * "key_ui_data" string, "key_instant_design_size" when a config exists, and the container width
 * and height. The visible rect is the only mutable state, and until a non-empty rect is set both
 * container dimensions are sent as -1. isErrorCode decides which engine result codes count as
 * errors.
 */
package com.oplus.card.helper

import android.content.Context
import android.graphics.Rect
import android.os.Bundle

import androidx.compose.ui.platform.PairLogAndPreviewMath

import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.card.seed.SeedParams
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.manager.domain.CardManager

import logging.DebugLogHelper

import garsatia.app.bean.GarsatiaUIData

class InstantEngineManner(
    var context: Context,
    cardInfo: LauncherCardInfo,
    val seedParams: SeedParams?
) : EngineManner(cardInfo) {
    /**
     * Starts as an all-zero Rect, so isEmpty is true until setCardVisibleRect supplies a non-empty
     * one; the same instance is updated in place for the object's lifetime.
     */
    private val mVisibleRect = Rect()
    override fun getCardVisibleRect(): Rect {
        // Returns the live field rather than a copy, so a caller that mutates the returned Rect
        // changes what later bundles report.
        return mVisibleRect
    }

    override fun setCardVisibleRect(rect: Rect) {
        // Copies the coordinates instead of keeping the caller's reference, so later edits to the
        // argument do not leak into this field.
        mVisibleRect.set(rect)
    }

    override fun encapsulateBundle(url: String?): Bundle {
        // The let block just passes cardInfo through; the config lookup is keyed by mCardType
        // alone.
        val instantCardInfo = cardInfo.let { CardManager.getInstance().getCardConfigInfo(it.mCardType) }
        val componentList = Bundle()
        // Without a config the caller's url goes in unchanged, even when null, and no design size
        // is put.
        if (instantCardInfo == null) {
            DebugLogHelper.log("encapsulateBundle: url from db: ", url, "EngineManner")
            componentList.putString("key_ui_data", url)
        } else {
            val url2 = instantCardInfo.instantCardUrl
            // Config found but no URL: the url argument is ignored and "key_ui_data" is left out
            // of the bundle. An empty URL is not filtered here, unlike the GarsatiaUIData
            // overload.
            if (url2 != null) {
                // The config URL is combined with the card's type, id and old widget fields, and
                // that result replaces the caller's url.
                val uiData = LauncherCardUtil.withAppendCardInfo(
                    url2, cardInfo.mCardType, cardInfo.mCardId, cardInfo.mOldWidgetCode,
                    cardInfo.mOldCardInfo, cardInfo
                )
                DebugLogHelper.log("encapsulateBundle withAppendCardInfo: instantCardUrl = ", uiData, "EngineManner")
                componentList.putString("key_ui_data", uiData)
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("EngineManner",
                    "encapsulateBundle: InstantCardInfo = { name = " + instantCardInfo.name + " CardType = " + cardInfo.mCardType + " CardId = " + cardInfo.mCardId + " config size = " + instantCardInfo.size + " }")
            }
            componentList.putInt("key_instant_design_size", instantCardInfo.size)
        }
        // The local is declared nullable, so a null rect would skip both container keys entirely,
        // leaving them absent rather than -1.
        val cardVisibleRect: Rect? = getCardVisibleRect()
        if (cardVisibleRect != null) {
            // Rect.isEmpty is true when width or height is zero or less, so Rect(0, 0, 0, 50)
            // sends -1 for both dimensions, not 0 and 50.
            if (cardVisibleRect.isEmpty) {
                componentList.putInt(
                    "key_instant_container_width",
                    -1
                )
                componentList.putInt(
                    "key_instant_container_height",
                    -1
                )
            } else {
                // For Rect(10, 20, 338, 178) this sends width 328 and height 158.
                componentList.putInt(
                    "key_instant_container_width",
                    cardVisibleRect.width()
                )
                componentList.putInt(
                    "key_instant_container_height",
                    cardVisibleRect.height()
                )
            }
        }
        return componentList
    }

    /**
     * The data argument is never read; the ui data comes only from the config, and with no config
     * no "key_ui_data" is put at all.
     */
    override fun encapsulateBundle(data: GarsatiaUIData?): Bundle {
        val instantCardInfo = cardInfo.let { CardManager.getInstance().getCardConfigInfo(it.mCardType) }
        val componentList = Bundle()
        if (instantCardInfo != null) {
            val instantCardUrl = instantCardInfo.instantCardUrl
            // Unlike the url overload, an empty URL is treated like a null one and no ui data is
            // added.
            if (instantCardUrl != null && instantCardUrl.length > 0) {
                PairLogAndPreviewMath.logPair(
                    "encapsulateBundle:  instantCardUrl = ",
                    instantCardInfo.instantCardUrl,
                    " instantCardUrlContextParam = ",
                    instantCardInfo.instantCardUrlContextParam,
                    "EngineManner"
                )
                val contextParam = instantCardInfo.instantCardUrlContextParam
                // A non-empty context param is sent verbatim in place of the URL, and card info is
                // not appended to it.
                if (contextParam != null && contextParam.length > 0) {
                    componentList.putString(
                        "key_ui_data",
                        instantCardInfo.instantCardUrlContextParam
                    )
                } else {
                    val uiData = LauncherCardUtil.withAppendCardInfo(
                        instantCardInfo.instantCardUrl, cardInfo.mCardType, cardInfo.mCardId,
                        cardInfo.mOldWidgetCode, cardInfo.mOldCardInfo, cardInfo
                    )
                    DebugLogHelper.log(
                        "encapsulateBundle withAppendCardInfo:",
                        uiData,
                        "EngineManner"
                    )
                    componentList.putString("key_ui_data", uiData)
                }
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "EngineManner",
                    "encapsulateBundle: CardInfo { name = " + instantCardInfo.name + " CardType = " + cardInfo.mCardType + " CardId = " + cardInfo.mCardId + " Size = " + instantCardInfo.size + " }"
                )
            }
            // Put whenever a config exists, even when the URL check above added no ui data.
            componentList.putInt("key_instant_design_size", instantCardInfo.size)
        }
        val cardVisibleRect: Rect? = getCardVisibleRect()
        if (cardVisibleRect != null) {
            if (cardVisibleRect.isEmpty) {
                componentList.putInt(
                    "key_instant_container_width",
                    -1
                )
                componentList.putInt(
                    "key_instant_container_height",
                    -1
                )
            } else {
                componentList.putInt(
                    "key_instant_container_width",
                    cardVisibleRect.width()
                )
                componentList.putInt(
                    "key_instant_container_height",
                    cardVisibleRect.height()
                )
            }
        }
        return componentList
    }

    override fun isErrorCode(code: Int): Boolean {
        // Code 0 is treated as an error here, alongside REMOVE_IN_GROUP_CARD (201); any other
        // value returns false.
        return code == 0 || code == REMOVE_IN_GROUP_CARD
    }

    companion object {
        const val TYPE_DESIGN_ZERO_WIDTH = 0
        const val TYPE_DESIGN_TWO_WIDTH = 158f
        const val TYPE_DESIGN_FOUR_WIDTH = 328f
        const val CARD_INITIALIZED = "CARD_INITIALIZED"
        const val KEY_CARD_DISPLAY_STATE = "cardDisplayState"
        const val KEY_CARD_VIEW_TYPE = "cardViewType"
        const val KEY_EVENT = "event"
        const val KEY_DATA = "data"
        const val KEY_BADGE_INFOS = "badgeInfos"
        const val KEY_SCREEN_APPS = "screenApps"
        const val LAUNCHER_CARD_DISPLAY_STATE_CHANGE = "LAUNCHER_CARD_DISPLAY_STATE_CHANGE"
        const val LAUNCHER_CARD_VIEW_TYPE = "LAUNCHER_CARD_VIEW_TYPE"
        const val VALUE_REMOVE_CARD = "RM_CARD"
        const val VALUE_DO_NOT_RECOMMEND = "DO_NOT_RECOMMEND"
        const val LAUNCHER_BADGE_CHANGE = "LAUNCHER_BADGE_CHANGE"
        const val LAUNCHER_SCREEN_CHANGE = "LAUNCHER_SCREEN_CHANGE"
        const val LAUNCHER_LAYOUT_CHANGE = "LAUNCHER_LAYOUT_CHANGE"
        const val LAUNCHER_DESKTOP_APP_CHANGE = "LAUNCHER_DESKTOP_APP_CHANGE"
        const val QUERY_LAUNCHER_DATA = "QUERY_LAUNCHER_DATA"
        const val QUERY_LAUNCHER_LAYOUT_DATA = "QUERY_LAUNCHER_LAYOUT_DATA"
        /**
         * The only non-zero code that isErrorCode treats as an error.
         */
        const val REMOVE_IN_GROUP_CARD = 201
    }
}
