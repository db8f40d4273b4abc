/*
 * Shared keys and timing values for exchanging theme cards with the theme store app: method names
 * for requests and their result callbacks, an intent action plus extra key for launching the
 * store, two store package names, two provider authorities, and delay and duration values.
 */
package com.android.launcher3.card.theme.data

object Constants {
    const val METHOD_ADD_THEME_CARD_TO_LAUNCHER = "add_themecard_to_launcher"
    const val METHOD_QUERY_THEME_CARD_LIST = "query_launcher_theme_card_list"
    const val METHOD_CARD_ADD_RESULT = "onCardAddingResult"
    const val METHOD_TRANSFORM_BETWEEN_CARD_AND_WIDGET = "replace_launcher_card_and_widget"
    const val METHOD_CARD_SWITCH_RESULT = "onCardSwitchResult"

    const val JUMP_TO_THEME_STORE_EXTRA_DATA_KEY = "extra_data_for_start_theme_store"

    const val JUMP_TO_THEME_STORE_ACTION = "com.oplus.themestore.action.widgetcard_switch"

    const val THEME_STORE_PACKAGE_NAME_OPLUS = "com.oplus.themestore"
    const val THEME_STORE_PACKAGE_NAME_HEYTAP = "com.heytap.themestore"

    const val THEME_STORE_PROVIDER_AUTHORITIES = "partner_theme"

    /**
     * A second provider authority, kept alongside the primary one under a backup name.
     */
    const val THEME_STORE_PROVIDER_AUTHORITIES_BACKUP = "partner_theme.basic"

    const val RESET_DELAY_FOR_PENDING_STORE_WIDGET_ID = 900L
    const val RESET_TRANSFORMING_STATE_DELAY = 700L

    const val DELAY_BETWEEN_INFLATE_TO_VISIBLE = 650L

    const val ORIGIN_DISAPPEAR_DURATION = 300L

    const val TARGET_APPEAR_DURATION = 400L

    const val TARGET_APPEAR_STATE_DELAY = 100L

    const val METHOD_CARD_DELETE_RESULT = "onCardDeleted"
}
