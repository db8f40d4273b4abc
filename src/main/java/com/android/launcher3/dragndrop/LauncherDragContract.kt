/*
 * Defines the Bundle protocol shared by the launcher and the drag extension binder: method names,
 * parameter and result keys, capability flags and subscribe-source codes. Each builder returns a
 * new Bundle. callLauncher dispatches on the method name, reads the card type and optional
 * metadata, and delegates the add itself to the function it is given. It wraps the returned int
 * under RESULT_CODE, so it never returns null.
 */
package com.android.launcher3.dragndrop

import android.os.Bundle
import kotlin.jvm.JvmStatic

/**
 * Launcher side implementation of the LauncherDragCallback contract.
 *
 * Contract surfaces:
 * - capabilities (Bundle): [CAPABILITY_PROTOCOL_VERSION], [CAPABILITY_SUPPORTS_ADD_WITH_EXTRAS]
 * - addCardToLauncher: PARAM_CARD_TYPE, PARAM_METADATA -> RESULT_CODE
 * - metadata: METADATA_SUBSCRIBE_SOURCE
 */
object LauncherDragContract {
    const val METHOD_ADD_CARD_TO_LAUNCHER = "addCardToLauncher"

    const val CAPABILITY_PROTOCOL_VERSION = "protocol_version"
    const val CAPABILITY_SUPPORTS_ADD_WITH_EXTRAS = "cap_add_card_with_extras"

    const val PARAM_CARD_TYPE = "card_type"
    const val PARAM_METADATA = "metadata"
    const val RESULT_CODE = "result_code"

    const val METADATA_SUBSCRIBE_SOURCE = "subscribe_source"

    /**
     * Advertised under CAPABILITY_PROTOCOL_VERSION by capabilitiesBundle.
     */
    const val PROTOCOL_VERSION = 1

    /**
     * Same value as the proxy's ADD_CARD_TO_LAUNCHER_FAIL.
     */
    private const val RESULT_FAIL = -1

    /**
     * Codes stored under METADATA_SUBSCRIBE_SOURCE. OTHER (100) and UNKNOWN (-1) sit outside the 0
     * to 13 run.
     */
    const val SUBSCRIBE_SOURCE_CARD_STORE = 0
    const val SUBSCRIBE_SOURCE_CARD_STORE_LV2_MAIN_PLUS = 1
    const val SUBSCRIBE_SOURCE_CARD_STORE_LV2_EDIT_MODE_PLUS = 2
    const val SUBSCRIBE_SOURCE_CARD_STORE_LV2_SUBSCRIBE_ZONE_PLUS = 3
    const val SUBSCRIBE_SOURCE_CARD_STORE_LV2_BANNER_OR_RECOMMEND = 4
    const val SUBSCRIBE_SOURCE_CARD_STORE_LV2_LAUNCHER_CARD_TRAY = 5
    const val SUBSCRIBE_SOURCE_CARD_STORE_LV2_LAUNCHER_STACK_PLUS = 6
    const val SUBSCRIBE_SOURCE_CARD_STORE_LV2_LIGHT_LOW_PLUGIN_ENTRY = 7
    const val SUBSCRIBE_SOURCE_EXTERNAL = 8
    const val SUBSCRIBE_SOURCE_EXTERNAL_NO_PANEL = 9
    const val SUBSCRIBE_SOURCE_EXTERNAL_WITH_PANEL = 10
    const val SUBSCRIBE_SOURCE_DP = 11
    const val SUBSCRIBE_SOURCE_WIDGET = 12
    const val SUBSCRIBE_SOURCE_DRAG = 13
    const val SUBSCRIBE_SOURCE_OTHER = 100

    const val SUBSCRIBE_SOURCE_UNKNOWN = -1

    @JvmStatic
    fun capabilitiesBundle(): Bundle = Bundle().apply {
        putInt(CAPABILITY_PROTOCOL_VERSION, PROTOCOL_VERSION)
        putBoolean(CAPABILITY_SUPPORTS_ADD_WITH_EXTRAS, true)
    }

    @JvmStatic
    fun subscribeMetadataOther(): Bundle = Bundle().apply {
        putInt(METADATA_SUBSCRIBE_SOURCE, SUBSCRIBE_SOURCE_OTHER)
    }

    @JvmStatic
    fun subscribeMetadataUnknown(): Bundle = Bundle().apply {
        putInt(METADATA_SUBSCRIBE_SOURCE, SUBSCRIBE_SOURCE_UNKNOWN)
    }

    fun addCardToLauncherResult(resultCode: Int): Bundle = Bundle().apply {
        putInt(RESULT_CODE, resultCode)
    }

    /**
     * Handles [METHOD_ADD_CARD_TO_LAUNCHER] with optional [PARAM_METADATA].
     */
    fun callLauncher(
        method: String?,
        params: Bundle?,
        addCardToLauncher: (cardType: Int, metadata: Bundle?) -> Int,
    ): Bundle? {
        // Unknown methods and missing card types both yield RESULT_FAIL. For example,
        // {card_type=5} with no metadata calls the lambda with (5, null), and a return of -2 comes
        // back as result_code -2.
        return when (method) {
            METHOD_ADD_CARD_TO_LAUNCHER -> {
                // The key check matters because Bundle.getInt returns 0 for an absent key, which
                // would otherwise be taken as card type 0.
                val cardParams = params?.takeIf { it.containsKey(PARAM_CARD_TYPE) }
                if (cardParams == null) {
                    addCardToLauncherResult(RESULT_FAIL)
                } else {
                    addCardToLauncherResult(
                        addCardToLauncher(
                            cardParams.getInt(PARAM_CARD_TYPE),
                            cardParams.getBundle(PARAM_METADATA)
                        )
                    )
                }
            }
            else -> addCardToLauncherResult(RESULT_FAIL)
        }
    }

    fun callbackToLauncher(method: String?, params: Bundle?) {
    }
}
