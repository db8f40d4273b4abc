/*
 * Reports whether the launcher's SPECIAL_OTA_AI_ASSISTANT app feature is enabled.
 */
package com.android.common.util

object IsSpecialOtaAiAssistantEnabled : () -> Boolean {
    override fun invoke(): Boolean =
        AppFeatureUtils.isFeatureEnabled("com.android.launcher.SPECIAL_OTA_AI_ASSISTANT")
}
