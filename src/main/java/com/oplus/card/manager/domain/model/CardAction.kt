/*
 * Represents a card event as an integer action type plus an optional map of string parameters, and
 * keeps shared prebuilt instances for lifecycle, exposure, invalidate and configuration-pull
 * events. Each lifecycle or exposure instance carries one key/value pair naming the event, while
 * invalidate and configuration pull carry a null map. buildClickAction makes click events keyed by
 * a click id. getSeedingAction copies any action into a new instance whose map also carries seed
 * parameters and, for update_data events, business data.
 */
package com.oplus.card.manager.domain.model

import com.android.launcher3.card.seed.SeedParams
import com.oplus.basecommon.log.LogUtils

/**
 * Card's Action
 * type:
 * 1.onClick/tap event
 * 2.lifecycle event: including subscribed, unsubscribed...
 * 3.card exposed state: in the screen or in screen
 */
data class CardAction(
    val action: Int,
    val param: Map<String, String?>?,
) {
    /**
     * These codes are what the action field holds; source retention means the annotation exists
     * only at compile time.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ACTION {
        companion object {
            const val CLICK = 1
            const val LIFE_CIRCLE = 2
            const val EXPOSED_STATE = 3
            const val INVALIDATE = 4

            /** get new configuration list */
            const val CONFIGURATION_LIST = 5
        }
    }

    /**
     * In this file only ASSISTANT_US is read, written as the string "2" under the seedling
     * entrance key.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class HOST {
        companion object {
            const val ASSISTANT = 0
            const val LAUNCHER = 1
            const val ASSISTANT_US = 2
            const val LAUNCHER_US = 3
            const val LAUNCHER_AS = 4
        }
    }

    companion object {
        const val EXPOSED_STATE_KEY: String = "exposed_state"
        const val EXPOSED_STATE_VALUE_EXPOSED: String = "exposed"
        const val EXPOSED_STATE_VALUE_HIDDEN: String = "hidden"

        const val LIFE_CIRCLE_KEY: String = "life_circle"
        const val LIFE_CIRCLE_VALUE_CREATE: String = "create"
        const val LIFE_CIRCLE_VALUE_DESTROY: String = "destroy"
        const val LIFE_CIRCLE_VALUE_RESUME: String = "resume"
        const val LIFE_CIRCLE_VALUE_PAUSE: String = "pause"
        const val LIFE_CIRCLE_VALUE_START: String = "start"
        const val LIFE_CIRCLE_VALUE_STOP: String = "stop"
        const val LIFE_CIRCLE_VALUE_SUBSCRIBED: String = "subscribed"
        const val LIFE_CIRCLE_VALUE_UNSUBSCRIBED: String = "unsubscribed"
        const val LIFE_CIRCLE_VALUE_RENDER_FAIL: String = "render_fail"

        const val LIFE_CIRCLE_VALUE_SHOW = "show"

        const val LIFE_CIRCLE_VALUE_HIDE = "hide"

        const val LIFE_CIRCLE_VALUE_UPDATE_DATA = "update_data"

        const val CONFIGURATION_LIST_KEY: String = "configuration_list_key"

        const val PUBLISH_CONFIGURATION_LIST = "publish_configuration_list"

        /**
         * The shared instances are built once in the companion; as a data class, any copy with the
         * same action and equal map compares equal to them.
         */
        val ACTION_CREATE: CardAction = CardAction(
            ACTION.LIFE_CIRCLE,
            mapOf(LIFE_CIRCLE_KEY to LIFE_CIRCLE_VALUE_CREATE)
        )

        val ACTION_DESTROY: CardAction =
            CardAction(
                ACTION.LIFE_CIRCLE,
                mapOf(LIFE_CIRCLE_KEY to LIFE_CIRCLE_VALUE_DESTROY)
            )

        val ACTION_START: CardAction =
            CardAction(ACTION.LIFE_CIRCLE, mapOf(LIFE_CIRCLE_KEY to LIFE_CIRCLE_VALUE_START))

        val ACTION_STOP: CardAction =
            CardAction(ACTION.LIFE_CIRCLE, mapOf(LIFE_CIRCLE_KEY to LIFE_CIRCLE_VALUE_STOP))

        val ACTION_RESUME: CardAction =
            CardAction(ACTION.LIFE_CIRCLE, mapOf(LIFE_CIRCLE_KEY to LIFE_CIRCLE_VALUE_RESUME))

        val ACTION_PAUSE: CardAction =
            CardAction(ACTION.LIFE_CIRCLE, mapOf(LIFE_CIRCLE_KEY to LIFE_CIRCLE_VALUE_PAUSE))

        val ACTION_SUBSCRIBED: CardAction =
            CardAction(
                ACTION.LIFE_CIRCLE,
                mapOf(LIFE_CIRCLE_KEY to LIFE_CIRCLE_VALUE_SUBSCRIBED)
            )

        val ACTION_UNSUBSCRIBED: CardAction =
            CardAction(
                ACTION.LIFE_CIRCLE,
                mapOf(LIFE_CIRCLE_KEY to LIFE_CIRCLE_VALUE_UNSUBSCRIBED)
            )

        val ACTION_RENDER_FAIL: CardAction =
            CardAction(
                ACTION.LIFE_CIRCLE,
                mapOf(LIFE_CIRCLE_KEY to LIFE_CIRCLE_VALUE_RENDER_FAIL)
            )

        val ACTION_EXPOSED: CardAction =
            CardAction(ACTION.EXPOSED_STATE, mapOf(Pair(
                EXPOSED_STATE_KEY,
                EXPOSED_STATE_VALUE_EXPOSED))
            )

        val ACTION_HIDDEN: CardAction =
            CardAction(ACTION.EXPOSED_STATE, mapOf(Pair(
                EXPOSED_STATE_KEY,
                EXPOSED_STATE_VALUE_HIDDEN))
            )

        /**
         * A null map here is handled by getSeedingAction, which treats it as empty.
         */
        val ACTION_INVALIDATE: CardAction = CardAction(ACTION.INVALIDATE, null)

        val ACTION_CONFIG_PULL: CardAction = CardAction(ACTION.CONFIGURATION_LIST, null)

        val ACTION_SHOW: CardAction =
            CardAction(ACTION.LIFE_CIRCLE, mapOf(LIFE_CIRCLE_KEY to LIFE_CIRCLE_VALUE_SHOW))

        val ACTION_HIDE: CardAction =
            CardAction(ACTION.LIFE_CIRCLE, mapOf(LIFE_CIRCLE_KEY to LIFE_CIRCLE_VALUE_HIDE))

        val ACTION_UPDATE_DATA: CardAction =
            CardAction(ACTION.LIFE_CIRCLE, mapOf(LIFE_CIRCLE_KEY to LIFE_CIRCLE_VALUE_UPDATE_DATA))

        /**
         * For example, buildClickAction("btn") yields action 1 with the map {click_id=btn}.
         */
        fun buildClickAction(id: String): CardAction =
            CardAction(ACTION.CLICK, mapOf(CLICK_ID_KEY to id))

        const val CLICK_ID_KEY: String = "click_id"

        const val SEED_CARD_ENTRANCE: String = "seedling_entrance"
        const val SEED_ACTION_KEY_PAGE_ID: String = "page_id"

        const val SEED_ACTION_VERSION_CODE: String = "upk_version_code"

        const val SEED_CREATE_SERVICE_ID: String = "service_id"
        const val SEED_CREATE_BUSINESS_DATA: String = "business_data"
        const val SEED_CREATE_CARD_CREATE_TYPE: String = "card_create_type"
        const val SEED_CREATE_CARD_SIZE: String = "card_size"

        fun getSeedingAction(
            action: CardAction,
            seedParams: SeedParams?,
            businessData: String? = null,
        ): CardAction {
            // Copying into a fresh LinkedHashMap leaves the shared prebuilt maps untouched, and it
            // keeps the original keys first in insertion order.
            val param = LinkedHashMap<String, String?>().also { map->
                action.param?.let { map.putAll(it) }
            }
            // seedAction holds the same mutable map, so the puts below still show up in the
            // returned action.
            val seedAction = CardAction(action.action, param)
            // With null seedParams, no seed keys are added and the result is a plain copy of the
            // input.
            seedParams?.let {
                param[SEED_CREATE_SERVICE_ID] = it.serviceId
                param[SEED_CREATE_CARD_CREATE_TYPE] = it.createType.toString()
                param[SEED_CREATE_CARD_SIZE] = it.cardSize.toString()
                param[SEED_CARD_ENTRANCE] = HOST.ASSISTANT_US.toString()
                // A missing page id getter or upk version is stored as an empty string, so these
                // keys never map to null.
                param[SEED_ACTION_KEY_PAGE_ID] = it.pageIdGetter?.invoke() ?: ""
                param[SEED_ACTION_VERSION_CODE] = it.upkVersion ?: ""
            }
            // The message string is built only when debug logging is enabled.
            if (LogUtils.isLoggableDebug()) {
                LogUtils.usDebug(
                    "CardAction",
                    "SeedingAction: action = " + action.action + ", param = " + seedAction.param
                )
            }
            // business data is only attached to update_data actions, after logging
            businessData?.let {
                // For example, ACTION_UPDATE_DATA with businessData "x" gains business_data=x,
                // while ACTION_SHOW with the same argument is returned without it.
                if (param[LIFE_CIRCLE_KEY] == LIFE_CIRCLE_VALUE_UPDATE_DATA) {
                    param[SEED_CREATE_BUSINESS_DATA] = businessData
                }
            }
            return seedAction
        }
    }
}
