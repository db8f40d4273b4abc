/*
 * Tracks the app-launch animation speed level and the system animator duration scale in static
 * fields. It reads both once in the constructor and then refreshes them from two settings
 * observers. The observers run on the launcher's handler and hold the handler through a weak
 * reference. onActivityDestroyed must be called to unregister them. parseSpeedLevel turns the raw
 * secure-setting string into ENHANCE (0) or MODERATE (1). Without a setting, it falls back to
 * feature flags.
 */
package com.android.launcher3.anim

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Trace
import android.provider.Settings
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher3.Launcher
import com.android.launcher3.statemanager.StatefulActivity
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.asyncRegisterContentObserverPurely
import com.oplus.basecommon.util.asyncUnregisterObserverPurely
import java.lang.ref.WeakReference

/**
 * This handler to manager AppLaunchAnimSpeedObserver instance;
 */
class AppLaunchAnimSpeedHandler(launcher: Launcher) {
    private var mLauncher: Launcher = launcher
    private var mSpeedLevelObserver: AppLaunchAnimSpeedObserver? = null
    private var mSystemAnimDurationObserver: SystemAnimDurationObserver? = null

    init {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "initSpeed")
        // When the global setting is absent, 1.0f is used, which means normal animation speed.
        sDurationScale = Settings.Global.getFloat(
            mLauncher.contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f
        )
        // This also writes the normalized level back to the secure setting when the stored value
        // is non-empty.
        initSpeedLevel()
        // Falls back to the -1 sentinel when the preference is missing, which makes
        // isEvaluationDurationValid return false.
        sEvaluationDuration = LauncherSharedPrefs.getLong(launcher, SP_EVALUATION_DURATION, INVALIDATE_DURATION)
        // The observers keep only this weak reference, so a registered observer does not hold the
        // handler or the launcher in memory.
        val handlerRef = WeakReference(this)
        mSpeedLevelObserver = AppLaunchAnimSpeedObserver(
            (mLauncher as StatefulActivity<*>).mHandler, handlerRef
        )
        mSystemAnimDurationObserver = SystemAnimDurationObserver(
            (mLauncher as StatefulActivity<*>).mHandler, handlerRef
        )

        // Passing true also reports changes to descendant URIs of the setting.
        mSpeedLevelObserver?.let {
            mLauncher.contentResolver.asyncRegisterContentObserverPurely(
                Settings.Secure.getUriFor(SETTINGS_APP_LAUNCH_ANIM_SPEED),
                true,
                it
            )
        }

        mSystemAnimDurationObserver?.let {
            mLauncher.contentResolver.asyncRegisterContentObserverPurely(
                Settings.Global.getUriFor(Settings.Global.ANIMATOR_DURATION_SCALE),
                true,
                it
            )
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    /**
     * Init app launch speed level by the secure setting.
     * @see SETTINGS_APP_LAUNCH_ANIM_SPEED
     */
    private fun initSpeedLevel() {
        val from = Settings.Secure.getString(mLauncher.contentResolver, SETTINGS_APP_LAUNCH_ANIM_SPEED)
        sSpeedLevel = parseSpeedLevel(mLauncher, from, true)
    }

    fun getContentResolver(): ContentResolver = mLauncher.contentResolver

    /**
     * AppLaunchAnimSpeedHandler onDestroy use for unregister
     */
     fun onActivityDestroyed() {
        // Each observer is unregistered and then nulled, so a second call does nothing.
        mSpeedLevelObserver?.let {
            mLauncher.contentResolver.asyncUnregisterObserverPurely(
                it
            )
        }
        mSpeedLevelObserver = null

        mSystemAnimDurationObserver?.let {
            mLauncher.contentResolver.asyncUnregisterObserverPurely(
                it
            )
        }
        mSystemAnimDurationObserver = null
    }

    /**
     * When the setting changed, this observer need to get new speed animation value.
     * @see SETTINGS_APP_LAUNCH_ANIM_SPEED
     * @param handler main handle
     */
    class AppLaunchAnimSpeedObserver(
        handler: Handler,
        private val handlerRef: WeakReference<AppLaunchAnimSpeedHandler>
    ) : ContentObserver(handler) {
         override fun onChange(selfChange: Boolean) {
            LogUtils.d(TAG, "App launch animation speed changed.")
            // If the handler has already been collected, the change is ignored.
            handlerRef.get()?.run {
                initSpeedLevel()
            }
        }
    }

    class SystemAnimDurationObserver(
        handler: Handler,
        private val handlerRef: WeakReference<AppLaunchAnimSpeedHandler>
    ) : ContentObserver(handler) {

        override fun onChange(selfChange: Boolean) {
            handlerRef.get()?.run {
                getContentResolver()?.run {
                    // The new scale is re-read with the same 1.0f default that the constructor
                    // uses.
                    sDurationScale =
                        Settings.Global.getFloat(this, Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f)
                    LogUtils.d(TAG, "System animation duration changed, sDurationScale = $sDurationScale")
                }
            }
        }
    }

    companion object {
        private const val TAG = "AppLaunchAnimSpeedHandler"
        private val DEBUG = LogUtils.isLoggableDebug()
        const val SETTINGS_APP_LAUNCH_ANIM_SPEED = "setting_app_startup_anim_speed"
        const val INVALIDATE_DURATION = -1L

        /**
         * Current app launch animation speed level, [ENHANCE] or [MODERATE].
         * @see ENHANCE
         */
        @JvmField
        var sSpeedLevel = MODERATE
        @JvmField
        var sDurationScale = 1.0f

        const val SP_EVALUATION_DURATION = "key_evaluation_duration"
        @JvmField
        var sEvaluationDuration = INVALIDATE_DURATION

        @JvmStatic
        fun getSpeedLevel4BackUp(context: Context): String? =
            Settings.Secure.getString(context.contentResolver, SETTINGS_APP_LAUNCH_ANIM_SPEED)

        @JvmStatic
        fun parseSpeedLevel(
            context: Context,
            settingsValue: String?,
            recordToSettings: Boolean
        ): Int {
            val finallySpeed: Int
            // A null or empty setting means the user never chose a level. That level comes from
            // feature flags, and nothing is written back in this case.
            if (settingsValue.isNullOrEmpty()) {
                // RLM can support enhance animation,
                // but can also be moderate animation by settings.
                val defaultSpeed = if (AppFeatureUtils.isHummingEnabled ||
                    AppFeatureUtils.isStartupAnimationSpeedDefaultEnhanced) ENHANCE else MODERATE
                // On RLM devices, a light transition or the moderate-speed flag forces MODERATE,
                // even when the default would be ENHANCE.
                if (AppFeatureUtils.isRLMDevice &&
                    (LauncherAnimConfig.isAppTransitionByLightAnim || AppFeatureUtils.isModerateSpeed)
                ) {
                    // Light app transition animation comes first
                    finallySpeed = MODERATE
                } else {
                    finallySpeed = defaultSpeed
                }
            } else {
                // Only the text before the first '-' is parsed. For example, "0-2" gives 0, and
                // "3-1" gives 3, which the next step clamps to MODERATE. Text that is not numeric
                // makes toInt throw NumberFormatException.
                val speed = settingsValue.split("-")[0].toInt()
                LogUtils.i(TAG, "parseSpeedLevel settingsValue: $settingsValue")

                // finallySpeed major range is 0 or 1,
                // however speed not in this range,
                // reset to valid value.
                finallySpeed = if (speed > MODERATE) MODERATE else speed
                // The clamped value is stored without any suffix. For example, "1-5" is rewritten
                // as "1".
                if (recordToSettings) {
                    Settings.Secure.putString(
                        context.contentResolver,
                        SETTINGS_APP_LAUNCH_ANIM_SPEED,
                        finallySpeed.toString()
                    )
                }
            }
            val isAdaptiveSmooth = LauncherAnimConfig.isAdaptiveAnimation
            val isAdaptiveLowDisableIconAnim = AppFeatureUtils.isAdaptiveLowDisableIconAnim
            LogUtils.d(
                TAG,
                "Current speedStr = $settingsValue, finally speed = $finallySpeed, "
                        + "sDurationScale = $sDurationScale, recordToSettings = $recordToSettings, "
                        + "isAdaptiveSmooth = $isAdaptiveSmooth, "
                        + "isAdaptiveLowDisableIconAnim = " + isAdaptiveLowDisableIconAnim
            )

            return finallySpeed
        }

        /**
         * Whether all system animations are disabled by an animator duration scale of '0.0'.
         * @return true if sDurationScale set '0.0f' value, otherwise false.
         */
        @JvmStatic
        fun isSystemDisableAnimation(): Boolean {
            // The comparison is exact. Only a scale of exactly 0.0f counts as animations being
            // disabled.
            return sDurationScale.compareTo(0.0f) == 0
        }

        const val ENHANCE = 0
        const val MODERATE = 1
            /**
             * The duration is valid once it differs from the -1 sentinel that it starts with.
             */
            @JvmStatic
            fun isEvaluationDurationValid() = sEvaluationDuration != INVALIDATE_DURATION
    }
}
