/*
 * Reads four system settings (material blur switch, screen-off timeout, animation blur switch,
 * texture stroke switch) and publishes values derived from them to OplusBlurProperties and
 * TextureStrokeController. The constructor reads each setting once and then registers one content
 * observer per setting on the launcher's mHandler. Each observer holds only a weak reference to
 * the handler. When its setting changes, it calls the matching check method, which re-reads the
 * value and publishes it again. onActivityDestroyed unregisters all four observers and clears the
 * fields.
 */
package com.android.launcher3.uioverrides.states.blurdrawable

import android.database.ContentObserver
import android.os.Handler
import android.provider.Settings
import com.android.common.config.LogMessageBuilder
import com.android.common.util.DomesticMarketSupportRunnable
import com.android.launcher.Launcher
import com.android.launcher.views.TextureStrokeController
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.asyncRegisterContentObserverPurely
import com.oplus.basecommon.util.asyncUnregisterObserverPurely
import java.lang.ref.WeakReference

class MaterialBlurSettingHandler(private val mLauncher: Launcher) {
    companion object {
        private const val TAG = "MaterialBlurSettingHandler"
        /**
         * The anim blur switch is read with -1 as its default, so a read of -1 is taken to mean
         * the switch does not exist.
         */
        const val NO_VISION_BLUR_SWITCH_EXISTS: Int = -1
        /**
         * SCREEN_OFF_TIMEOUT is stored in milliseconds, so this threshold is 15 minutes. The
         * timeout must be strictly greater, so exactly 900000 does not count as long enough.
         */
        const val TIMEOUT_MATERIAL_BLUR_CONTINUOUS: Int = 900000

        const val KEY_MATERIAL_BLUR_ENABLE: String = "system_material_blur_enable"
        const val KEY_TEXTURE_STOKE_ENABLE: String = "system_material_stroke_enable"

        const val KEY_ANIM_BLUR_ENABLE: String = "animationBlurrySwitch"
    }

    /**
     * These fields are nullable so that onActivityDestroyed can unregister each observer and drop
     * it; a second call then finds null and does nothing.
     */
    private var mMaterialBlurSettingsObserver: MaterialBlurSettingsObserver? = null
    private var mScreenOffTimeoutObserver: ScreenOffTimeoutObserver? = null
    private var mAnimBlurSettingsObserver: AnimBlurSettingsObserver? = null
    private var mTextureStrokeSettingsObserver: TextureStrokeSettingsObserver? = null

    init {
        // init system settings state of material blur.
        val animBlurEnable = checkAnimBlurEnable()
        // Each check publishes its value as a side effect, so the blur state is set before any
        // observer is registered; the returned booleans here are only logged.
        val materialBlurEnable = checkMaterialBlurEnable()
        val screenOffTimeout = checkScreenOffTimeoutSettings()
        val textureStrokeEnable = checkTextureStrokeEnable()
        LogUtils.d(
            TAG,
            LogMessageBuilder.buildMessage(
                "init system settings, material blur switch state: ",
                materialBlurEnable, ", screen off timeout long enough: ",
                screenOffTimeout, " anim enable : "
            ).append(animBlurEnable).append(", texture stroke enable : ")
                .append(textureStrokeEnable).toString()
        )

        // register observer on settings of material blur.
        mMaterialBlurSettingsObserver = MaterialBlurSettingsObserver(
            WeakReference(this),
            mLauncher.mHandler
        )
        // Passing true for notifyForDescendants also delivers changes on URIs beneath the
        // setting's URI.
        mLauncher.contentResolver.asyncRegisterContentObserverPurely(
            Settings.System.getUriFor(KEY_MATERIAL_BLUR_ENABLE),
            true,
            mMaterialBlurSettingsObserver!!
        )

        // register observer on settings of screen off timeout.
        mScreenOffTimeoutObserver = ScreenOffTimeoutObserver(
            WeakReference(this), mLauncher.mHandler
        )
        mLauncher.contentResolver.asyncRegisterContentObserverPurely(
            Settings.System.getUriFor(
                Settings.System.SCREEN_OFF_TIMEOUT
            ),
            true,
            mScreenOffTimeoutObserver!!
        )

        mAnimBlurSettingsObserver = AnimBlurSettingsObserver(
            WeakReference(this), mLauncher.mHandler
        )
        // Unlike the other three observers, this one is registered synchronously on the calling
        // thread.
        mLauncher.contentResolver.registerContentObserver(
            Settings.System.getUriFor(
                KEY_ANIM_BLUR_ENABLE
            ), true, mAnimBlurSettingsObserver!!
        )

        mTextureStrokeSettingsObserver = TextureStrokeSettingsObserver(
            WeakReference(this), mLauncher.mHandler
        )
        mLauncher.contentResolver.asyncRegisterContentObserverPurely(
            Settings.System.getUriFor(KEY_TEXTURE_STOKE_ENABLE),
            true, mTextureStrokeSettingsObserver!!
        )
    }

    /**
     * Only a stored 1 enables blur; a missing key (default 0) or any other value disables it. The
     * result goes both to the blur properties and to the stroke controller.
     */
    private fun checkMaterialBlurEnable(): Boolean {
        val materialBlurEnable =
            Settings.System.getInt(
                mLauncher.contentResolver,
                KEY_MATERIAL_BLUR_ENABLE, 0
            ) == 1
        OplusBlurProperties.setBlurEnable(mLauncher, materialBlurEnable)
        TextureStrokeController.onBlurSwitchChange(materialBlurEnable)
        return materialBlurEnable
    }

    /**
     * A missing setting reads as 0 and so is never long enough. For example, 600000 gives false
     * and 1800000 gives true.
     */
    private fun checkScreenOffTimeoutSettings(): Boolean {
        val timeout =
            Settings.System.getLong(
                mLauncher.contentResolver,
                Settings.System.SCREEN_OFF_TIMEOUT,
                0L
            )
        DomesticMarketSupportRunnable.logTimeout(timeout, "checkScreenOffTimeoutSettings called, time out: ", TAG)
        val timeoutLongEnough =
            timeout > TIMEOUT_MATERIAL_BLUR_CONTINUOUS
        OplusBlurProperties.screenOffTimeoutLongEnough = timeoutLongEnough
        return timeoutLongEnough
    }

    /**
     * The raw value is forwarded, -1 when the key is missing, so the controller can tell "missing"
     * apart from 0. The return value is true only for a stored 1.
     */
    private fun checkTextureStrokeEnable(): Boolean {
        val textureStrokeEnable =
            Settings.System.getInt(
                mLauncher.contentResolver,
                KEY_TEXTURE_STOKE_ENABLE, -1
            )
        TextureStrokeController.onTextureStrokeSwitchChange(textureStrokeEnable)
        return textureStrokeEnable == 1
    }

    /**
     * This is public, so it can be called to re-read the switch outside the observers. A missing
     * switch gives true with noVisionBlurSwitchExists set, 1 gives true, and 0 gives false with
     * the flag cleared.
     */
    fun checkAnimBlurEnable(): Boolean {
        val switchValue = Settings.System.getInt(
            mLauncher.contentResolver, KEY_ANIM_BLUR_ENABLE, -1
        )
        // A missing switch counts as enabled.
        var enable = true
        if (switchValue == NO_VISION_BLUR_SWITCH_EXISTS) {
            OplusBlurProperties.noVisionBlurSwitchExists = true
        } else {
            OplusBlurProperties.noVisionBlurSwitchExists = false
            enable = switchValue == 1
        }
        OplusBlurProperties.setAnimBlurEnable(enable)
        return enable
    }

    /**
     * A nested rather than inner class holding a WeakReference, so a registered observer does not
     * keep the handler alive. If the handler has been collected, get() returns null, no check
     * runs, and the log prints null.
     */
    class MaterialBlurSettingsObserver(
        val weakSettingHandler: WeakReference<MaterialBlurSettingHandler>,
        handler: Handler
    ) : ContentObserver(handler) {
        /**
         * The check call inside the log message is what actually re-reads and republishes the
         * setting, so it must stay even if the logging is changed.
         */
        override fun onChange(selfChange: Boolean) {
            val settingHandler = weakSettingHandler.get()
            LogUtils.d(
                TAG,
                "system material blur switch state changed, enable = " +
                        settingHandler?.checkMaterialBlurEnable()
            )
        }
    }

    class ScreenOffTimeoutObserver(
        val weakSettingHandler: WeakReference<MaterialBlurSettingHandler>,
        handler: Handler
    ) : ContentObserver(handler) {
        /**
         * Re-evaluates the timeout threshold and updates screenOffTimeoutLongEnough through
         * checkScreenOffTimeoutSettings.
         */
        override fun onChange(selfChange: Boolean) {
            val settingHandler = weakSettingHandler.get()
            LogUtils.d(
                TAG,
                "screen off timeout settings changed, timeoutLongEnough = " +
                        settingHandler?.checkScreenOffTimeoutSettings()
            )
        }
    }

    class TextureStrokeSettingsObserver(
        val weakSettingHandler: WeakReference<MaterialBlurSettingHandler>,
        handler: Handler
    ) : ContentObserver(handler) {
        /**
         * Forwards the new raw stroke value to TextureStrokeController through
         * checkTextureStrokeEnable.
         */
        override fun onChange(selfChange: Boolean) {
            val settingHandler = weakSettingHandler.get()
            LogUtils.d(
                TAG,
                "texture stroke switch state changed, enable = " +
                        settingHandler?.checkTextureStrokeEnable()
            )
        }
    }

    class AnimBlurSettingsObserver(
        val weakSettingHandler: WeakReference<MaterialBlurSettingHandler>,
        handler: Handler
    ) : ContentObserver(handler) {
        /**
         * Re-reads the anim switch, which also refreshes noVisionBlurSwitchExists in case the key
         * was added or now reads -1.
         */
        override fun onChange(selfChange: Boolean) {
            val settingHandler = weakSettingHandler.get()
            LogUtils.d(
                TAG,
                "system anim blur switch state changed, enable = " +
                        settingHandler?.checkAnimBlurEnable()
            )
        }
    }

    /**
     * The material blur and screen-off observers are removed with the async helper; the anim blur
     * and texture stroke observers are removed with a direct unregisterContentObserver call.
     */
    fun onActivityDestroyed() {
        mMaterialBlurSettingsObserver?.let {
            mLauncher.contentResolver.asyncUnregisterObserverPurely(it)
        }
        mMaterialBlurSettingsObserver = null

        mScreenOffTimeoutObserver?.let {
            mLauncher.contentResolver.asyncUnregisterObserverPurely(it)
        }
        mScreenOffTimeoutObserver = null

        mAnimBlurSettingsObserver?.let {
            mLauncher.contentResolver.unregisterContentObserver(it)
        }
        mAnimBlurSettingsObserver = null

        mTextureStrokeSettingsObserver?.let {
            mLauncher.contentResolver.unregisterContentObserver(it)
        }
        mTextureStrokeSettingsObserver = null
    }
}
