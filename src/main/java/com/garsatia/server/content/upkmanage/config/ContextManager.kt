/*
 * Holds the last seen UI mode and first locale. Once registered with a Context, the shared
 * ComponentCallbacks object compares each new Configuration with them, logs both states and which
 * ones differ, then saves the new values as the baseline for the next call. Both baselines are
 * plain mutable fields on this singleton.
 */
package com.garsatia.server.content.upkmanage.config

import android.content.ComponentCallbacks
import android.content.res.Configuration
import androidx.annotation.IntDef
import androidx.annotation.Keep
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import z2.UpkLog

object ContextManager {
    /**
     * The flag values are separate bits, so UI_MODE and LANGUAGE can be combined with OR; for
     * example, 0x1 or 0x2 gives 0x3.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(flag = true, value = [ConfigProperty.UI_MODE, ConfigProperty.LANGUAGE])
    @Keep
    annotation class ConfigProperty {
        companion object {
            const val UI_MODE = 0x00000001
            const val LANGUAGE = 0x00000002
        }
    }

    @JvmField
    val isReady = AtomicBoolean(false)

    @JvmField
    var lastUiMode = 0

    @JvmField
    var lastLocale: Locale? = null

    @JvmField
    val configCallbacks: ComponentCallbacks = object : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) {
            UpkLog.logInfo(
                "ConfigPropertiesManager",
                "onConfigurationChanged"
            )
            val lastConfigText = "showConfigDiff lastUIMode = $lastUiMode, lastLocale = $lastLocale"
            val newConfigText = "showConfigDiff newUIMode = ${newConfig.uiMode}, newLocale = ${newConfig.locales[0]}"
            UpkLog.logInfo("ConfigPropertiesManager", lastConfigText)
            UpkLog.logInfo("ConfigPropertiesManager", newConfigText)
            // Compares against the values stored by the previous callback; before the first
            // callback they are 0 and null.
            val isUIModeChanged = newConfig.uiMode != lastUiMode
            val isLanguageChange = newConfig.locales[0] != lastLocale
            "notifyIfNeed, isUIModeChanged = $isUIModeChanged, isLanguageChanged = $isLanguageChange".also {
                UpkLog.logInfo("ConfigPropertiesManager", it)
            }
            // No observer is registered here, so a change is only reported in the log
            if (isUIModeChanged || isLanguageChange) {
                "notifyIfNeed, error, because uiMode or language change, but observer is null, so do not notify".also {
                    UpkLog.logError("ConfigPropertiesManager", it)
                }
            }
            // Saved only after the comparison, so the next callback diffs against this
            // configuration; saving first would make every change look unchanged.
            lastUiMode = newConfig.uiMode
            lastLocale = newConfig.locales[0]
        }

        override fun onLowMemory() {
            UpkLog.logInfo(
                "ConfigPropertiesManager",
                "onLowMemory"
            )
        }
    }
}
