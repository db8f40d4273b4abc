/*
 * Watches the left assistant-screen secure setting and pushes its value into the feature flags. It
 * then rebuilds the fragment's slide-down options on the main executor.
 */
package com.android.launcher.settings

import android.database.ContentObserver
import android.os.Handler
import android.provider.Settings
import com.android.common.config.FeatureOption
import com.oplus.basecommon.thread.Executors

class LauncherShelfAssistScreenEnableObserver(private val fragment: LauncherSettingsFragment, handler: Handler?) :
    ContentObserver(handler) {
    companion object {
        private fun refreshSlideDownState(fragment: LauncherSettingsFragment) {
            // The list is cleared so init rebuilds it from scratch before update applies the
            // current state.
            fragment.mSlideDownItemList.clear()
            val context = fragment.mContext
            fragment.initSlideDownState(context)
            fragment.updateSlideDownState(context)
        }
    }

    override fun onChange(selfChange: Boolean) {
        val context = fragment.mContext
        // A missing setting reads as 0, so the assistant counts as enabled only when the stored
        // value is exactly 1.
        FeatureOption.setSShelfAssistantEnable(
            Settings.Secure.getInt(
                context.contentResolver,
                "assistant_screen_type_left_enable",
                0
            ) == 1
        )
        FeatureOption.updateSupportShelfAssistant()
        Executors.MAIN_EXECUTOR.execute {
            refreshSlideDownState(fragment)
        }
    }
}
