/*
 * Carries messages between launcher card views and instant or group card engines. onCardMove
 * builds bundles and notifyEngine pushes them to the inner engine card. processMessageAndReply
 * parses a JSON message whose "data" field is itself a JSON string holding an "event" name and a
 * nested data object. It then dispatches on that event, either answering through reply or updating
 * the card view, with view changes posted to the main executor. Parse failures are caught and
 * logged rather than thrown.
 */
package com.oplus.card.helper

import android.os.Bundle
import android.view.View
import com.android.launcher3.card.LauncherCardAppFilter
import com.android.launcher3.card.LauncherCardBadgeManager
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.TitleCardView
import com.android.launcher3.card.appsuggestnopadding.SuggestCardNoPaddingParamHelper
import com.android.launcher3.card.appsuggestnopadding.toEngineState
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.card.manager.domain.ICardView
import com.oplus.card.manager.domain.model.CardViewType
import org.json.JSONObject
import garsatia.app.Card
import garsatia.app.InstantCard
import garsatia.app.groupcard.plugininterface.IGroupCard

object InstantCardMessageHelper {
    private const val TAG = "InstantCardMessageHelper"
    private const val INSTANT_ACTION = "action"
    private const val ON_CARD_MOVE = "onCardMove"
    private const val ON_CARD_MOVE_EVENT = "event"

    /**
     * 秒开卡片拖拽状态
     */
    enum class CardMoveAction(val value: String) {
        ON_ATTACH("onAttach"),
        ON_DETACH("onDetach")
    }

    /**
     * 通知卡片引擎
     */
    fun notifyEngine(card: Card?, bundle: Bundle) {
        (card?.getInnerCard() as? org.brivirel.card.api.Card)?.notifyEngine(bundle, null)
    }

    /**
     * 秒开卡片回调卡片移动状态
     */
    fun onCardMove(card: Card?, dragState: CardMoveAction) {
        // For ON_ATTACH the bundle holds action=onCardMove and event=onAttach. notifyEngine drops
        // it silently when the card is null or its inner card is not the engine card type.
        val bundle = Bundle()
        bundle.putString(INSTANT_ACTION, ON_CARD_MOVE)
        bundle.putString(ON_CARD_MOVE_EVENT, dragState.value)
        // The guard builds the debug string only when debug logging is enabled.
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onCardMove, dragState: $dragState")
        }
        notifyEngine(card, bundle)
    }

    fun processMessageAndReply(card: Card?, code: Int, data: String, cardView: ICardView? = null, extraMap: Map<String, Any>? = null) {
        // Any exception, such as a missing field whose null get result is then read with asString,
        // lands in onFailure and is only logged, and no reply is sent.
        runCatching {
            val msg = Gson().fromJson(data, JsonObject::class.java)
            // The payload is double encoded, for example
            // {"data":"{\"event\":\"QUERY_LAUNCHER_DATA\",\"data\":{...}}"}. The outer data string
            // is parsed again to reach the event and the inner data object.
            val screenData = Gson().fromJson(msg.get("data").asString, JsonObject::class.java)
            when (screenData.get("event").asString) {
                "QUERY_LAUNCHER_LAYOUT_DATA" -> {
                    processQueryLauncherLayoutData(card, code, data, cardView, extraMap, msg)
                }

                "QUERY_LAUNCHER_DATA" -> {
                    LogUtils.i(TAG, "onMessage, key = QUERY_LAUNCHER_DATA, code = $code")
                    val jsonScreenData = JSONObject()
                    // This re-parses the same inner string to get its data object. Only keys
                    // present there are queried, so a message with neither screenApps nor
                    // badgeInfos still gets a reply with an empty data object.
                    val msgData = Gson().fromJson(msg.get("data").asString, JsonObject::class.java).get("data")
                    if (msgData.asJsonObject.get("screenApps") != null) {
                        jsonScreenData.put(
                            "screenApps",
                            LauncherCardAppFilter.queryScreenData(code, msgData.asJsonObject.get("screenApps").toString())
                        )
                    }
                    if (msgData.asJsonObject.get("badgeInfos") != null) {
                        jsonScreenData.put(
                            "badgeInfos",
                            LauncherCardBadgeManager.queryBadgeInfo(msgData.asJsonObject.get("badgeInfos").toString(), false)
                        )
                    }
                    // The engine receives {"data":{"screenApps":...,"badgeInfos":...}} with the
                    // same code it sent.
                    reply(card, code, jsonScreenData, extraMap)
                }

                "DO_NOT_RECOMMEND" -> {
                    // Without a card view this event is ignored.
                    if (cardView != null) {
                        // When the long press has already timed out, the card just exits long
                        // press and the popup items are not applied. Because runCatching is
                        // inline, the return leaves processMessageAndReply entirely.
                        if (cardView is TitleCardView && cardView.shouldThrowTimeoutLongPressCB()) {
                            cardView.notifyCardExitLongPress(true)
                            LogUtils.i(TAG, "onMessage, key = DO_NOT_RECOMMEND, notifyCardExitLongPress cause shouldThrowTimeoutLongPressCB")
                            return
                        }
                        val msgData = Gson().fromJson(msg.get("data").asString, JsonObject::class.java).get("data")
                        LogUtils.d(TAG, "onMessage, key = DO_NOT_RECOMMEND, data = $msgData")
                        // 应用卡片弹出项配置，并重新触发长按
                        Executors.MAIN_EXECUTOR.submit {
                            cardView.setCardPopupItem(msgData)
                            (cardView as? TitleCardView)?.getLongPressHelper()?.cancelLongPress()
                            (cardView as? TitleCardView)?.getLongPressHelper()?.triggerLongPress()
                        }
                    }
                }

                "LAUNCHER_CARD_VIEW_TYPE" -> {
                    // This has its own runCatching, so a bad cardViewType logs this specific error
                    // instead of the generic JSON error.
                    if (cardView is LauncherCardView) {
                        runCatching {
                            val msgData =
                                Gson().fromJson(msg.get("data").asString, JsonObject::class.java).get("data")
                            LogUtils.i(TAG, "onMessage key=LAUNCHER_CARD_VIEW_TYPE,code=$code,msg=$msgData")
                            val cardViewTypeElement = msgData.asJsonObject.get("cardViewType")
                            if (cardViewTypeElement != null && !cardViewTypeElement.isJsonNull) {
                                val cardViewTypeInt = cardViewTypeElement.asInt
                                // 0 maps to Normal and 1 maps to Abnormal. Any other value, such
                                // as 2, logs a warning and falls back to Normal.
                                val cardViewType = when (cardViewTypeInt) {
                                    0 -> CardViewType.Normal
                                    1 -> CardViewType.Abnormal
                                    else -> {
                                        LogUtils.w(TAG, "onMessage unknown cardViewType=$cardViewTypeInt, use default Normal")
                                        CardViewType.Normal
                                    }
                                }
                                Executors.MAIN_EXECUTOR.submit {
                                    cardView.setCardViewType(cardViewType)
                                }
                            } else {
                                // A missing or JSON-null cardViewType also resets the view to
                                // Normal.
                                LogUtils.w(TAG, "onMessage KEY_CARD_VIEW_TYPE is null or missing, use default Normal")
                                // 重置cardView类型为正常态
                                Executors.MAIN_EXECUTOR.submit {
                                    cardView.setCardViewType(CardViewType.Normal)
                                }
                            }
                        }.onFailure { e ->
                            LogUtils.e(TAG, "onMessage parse LAUNCHER_CARD_VIEW_TYPE error, card=$card, code=$code, data=$data, exception=$e")
                        }
                    }
                }

                "CARD_INITIALIZED" -> {
                    LogUtils.i(TAG, "onMessage, key = CARD_INITIALIZED, code = $code")
                    // 标记卡片已初始化，显示卡片并更新拖拽内容
                    Executors.MAIN_EXECUTOR.submit {
                        val info = (cardView as? TitleCardView)?.itemInfo
                        info?.mIsCardInitializedReceived = true
                        cardView?.getSmartView()?.visibility = View.VISIBLE
                        if (cardView is LauncherCardView) {
                            cardView.updateDragContent()
                            // The animator runs from the default card view to the smart view just
                            // made visible.
                            cardView.playSmartCardAnimator(cardView.getDefaultCard(), cardView.getSmartView())
                        }
                    }
                }

                "RM_CARD" -> {
                    // Matches on cardView, so it acts only when cardView is a LauncherCardView.
                    LogUtils.i(TAG, "onMessage, key = RM_CARD, code = $code")
                    (cardView as? LauncherCardView)?.handleGetViewCallback(null, 201)
                    (cardView as? LauncherCardView)?.resetUiData()
                }

                else -> {
                    // An unknown event is only logged and gets no reply.
                    LogUtils.w(TAG, "onMessage, it.asString=${screenData.get("event").asString}, code = $code")
                }
            }
        }.onFailure { e ->
            LogUtils.e(TAG, "onMessage json error.card = $card, data = $data, code = $code, $e")
        }

    }

    /**
     * 返回卡片布局相关信息
     */
    private fun processQueryLauncherLayoutData(card: Card?, code: Int, data: String?, cardView: ICardView? = null, extraMap: Map<String, Any>? = null, msg: JsonObject) {
        LogUtils.i(TAG, "onMessage, processQueryLauncherLayoutData, code = $code，cardView=$cardView")
        // Only a LauncherCardView with non-null item info gets an answer; any other view gets no
        // reply.
        if (cardView is LauncherCardView) {
            val itemInfo = cardView.itemInfo
            if (itemInfo == null) {
                LogUtils.w(TAG, "processQueryLauncherLayoutData itemInfo is null,return")
                return
            }
            // The URL param JSON string is built from the item info and the suggest card state
            // converted to an engine state, which is null without a state manager. It is then
            // parsed back into a JSONObject for the reply.
            val paramJsonString =
                SuggestCardNoPaddingParamHelper.getBuildCardUrlParam(
                    itemInfo,
                    cardView.getAppSuggestCardStateManager()?.getState()?.toEngineState()
                )
            val jsonScreenData = JSONObject(paramJsonString)
            reply(card, code, jsonScreenData, extraMap)
        }
    }

    /**
     * 卡片回参
     */
    private fun reply(card: Card?, code: Int, data: JSONObject, extraMap: Map<String, Any>?) {
        LogUtils.i(TAG, "reply card:$card, extraMap:$extraMap, jsonScreenData:$data")
        // The payload is wrapped under a single "data" key before being serialized.
        val json = JSONObject()
        json.put("data", data)
        // InstantCard is checked before IGroupCard, and only the group path forwards extraMap. Any
        // other card, including null, gets no reply and an error log.
        if (card is InstantCard) {
            card.replyMessage(code, json.toString())
        } else if (card is IGroupCard) {
            card.replyMessage(code, json.toString(), extraMap)
        } else {
            LogUtils.e(TAG, "replyScreenData unsupported card:$card, code:$code, data:${data}")
        }
    }
}
