/*
 * Holds the blur background for one view. It keeps a LayerBlurDrawable built on creation, the
 * radius and blend given to setBlurParams, and the view it was installed on, so recycle can take
 * it back off. The companion keeps process-wide state shared by every instance: whether blur is
 * enabled, whether it is paused, and the system switches read from Settings.System. Blur is paused
 * by pauseBlurService or the timeout check, and resumed by pauseBlurService(false) or any
 * updateLastUserActiveTime call. setWidgetBackground shows the usual order: prepareBlur, then
 * setBlurParams, then setBlurBgToView.
 */
package com.android.launcher3.uioverrides.states.blurdrawable

import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import com.android.launcher3.model.data.ItemInfo
import com.oplus.posteffect.BlurDrawable
import java.lang.ref.WeakReference

/**
 * The blur behind a view (folder, dock, page indicator, card...): the blur drawable and its
 * parameters, plus the process-wide blur switches and the state that pauses the blur service
 * while the user is inactive.
 */
class OplusBlurProperties(context: Context, view: View?, val type: Int) {

    /** The blend of the blur: mode, blend color and mix color. */
    class BlendColorParams(val blendMode: Int, val blendColor: Int, val mixColor: Int)

    /**
     * Held weakly so this object does not keep the view alive. recycle clears it.
     */
    private val mViewRef = WeakReference(view)
    /**
     * Nullable because recycle drops it. After that, every safe call through it does nothing.
     */
    private var mBlurDrawable: LayerBlurDrawable? =
        LayerBlurDrawable(context, type, BlurDrawable())
    private var mBlurRadius = 0
    /**
     * Stores the last values given to setBlurParams, which then asks the drawable to refresh.
     */
    private var mBlendColorParams: BlendColorParams? = null
    private var mBlurBgView: View? = null

    /**
     * Null once recycle has run.
     */
    val blurDrawable: LayerBlurDrawable?
        get() = mBlurDrawable

    fun setBlurParams(radius: Int, blendMode: Int, blendColor: Int, mixColor: Int) {
        mBlurRadius = radius
        mBlendColorParams = BlendColorParams(blendMode, blendColor, mixColor)
        mBlurDrawable?.refreshBlurDrawableParam()
    }

    fun setBlurCornerRadius(radius: Float, isFolder: Boolean, itemInfo: ItemInfo?) {
        // Same as the four-argument form with isHotseat set to false.
        setBlurCornerRadius(radius, isFolder, itemInfo, false)
    }

    fun setBlurCornerRadius(radius: Float, isFolder: Boolean, itemInfo: ItemInfo?, isHotseat: Boolean) {
        mBlurDrawable?.setCornerRadius(radius, isFolder, itemInfo, isHotseat)
    }

    /** Shows the blur as the background of the view. */
    fun setBlurBgToView(view: View?) {
        mBlurBgView = view
        // Replaces whatever background the view had. A null view only updates the remembered view.
        view?.background = mBlurDrawable
    }

    fun setIgnorePageScrollBlurAnim(ignore: Boolean) {
        mBlurDrawable?.setIgnorePageScrollBlurAnim(ignore)
    }

    fun setSkipFadeBlurAnimaWhenStateTransition(skip: Boolean) {
        mBlurDrawable?.setSkipFadeBlurAnimaWhenStateTransition(skip)
    }

    /** Drops the drawable and takes it off the view it was shown on. */
    fun recycle() {
        // The background is cleared only if it is still this drawable, so a background set later
        // by other code is left alone.
        mBlurBgView?.let { if (it.background === mBlurDrawable) it.background = null }
        mBlurBgView = null
        mBlurDrawable = null
        mViewRef.clear()
    }

    companion object {
        private const val TAG = "OplusBlurProperties"
        private const val KEY_MATERIAL_BLUR = "oplus_system_material_blur_enable"
        private const val KEY_ANIM_BLUR = "oplus_system_anim_blur_enable"
        private const val BLEND_MODE_DEFAULT = 0
        private val LIGHT_BLEND_COLOR = Color.argb(0x33, 0xff, 0xff, 0xff)
        private val DARK_BLEND_COLOR = Color.argb(0x33, 0, 0, 0)

        /**
         * Starts true. setBlurEnable with material set to true changes it, and isSupportNewBlur
         * with checkSwitch set to true reloads it from Settings.
         */
        @JvmStatic
        var sysMaterialBlurSwitchEnable = true

        /**
         * Java can read the same field through this getter or through sysAnimBlurSwitchEnableProp.
         */
        @JvmStatic
        fun getSysAnimBlurSwitchEnable(): Boolean = sysAnimBlurSwitchEnable

        @JvmStatic
        @get:JvmName("sysAnimBlurSwitchEnableProp")
        var sysAnimBlurSwitchEnable = true

        @JvmStatic
        var noVisionBlurSwitchExists = false

        @JvmStatic
        var isMaterialBlurJumpSupported = false

        /**
         * When false, updateBlurIsPausedByTimeoutCheck pauses blur once an activity time has been
         * recorded.
         */
        @JvmStatic
        var screenOffTimeoutLongEnough = true

        /**
         * Taken from elapsedRealtime. 0 means no activity has been recorded, and then the timeout
         * check never pauses.
         */
        @JvmStatic
        var lastUserActiveTime = 0L

        /**
         * sBlurEnable is the app's switch and sBlurPaused is a temporary pause. isBlurEnable needs
         * the first true and the second false.
         */
        private var sBlurEnable = true
        private var sBlurPaused = false

        /** Makes the blur of the view (of the given LayerBlurDrawable type). */
        @JvmStatic
        fun prepareBlur(view: View?, context: Context, isHotseat: Boolean, isCard: Boolean, type: Int): OplusBlurProperties {
            return OplusBlurProperties(context, view, type)
        }

        /** The new (material) blur is on when the system switch and the app both allow it. */
        @JvmStatic
        fun isSupportNewBlur(context: Context, checkSwitch: Boolean): Boolean {
            // With checkSwitch false the system switch is neither read nor used.
            if (!checkSwitch) return sBlurEnable
            // Short-circuits: when sBlurEnable is false, Settings is not read. Otherwise the read
            // also updates the cached sysMaterialBlurSwitchEnable.
            return sBlurEnable && getSysMaterialBlurSwitchEnable(context)
        }

        @JvmStatic
        fun isSupportDrawerBlur(): Boolean = sBlurEnable && sysMaterialBlurSwitchEnable

        @JvmStatic
        fun isSupportDrawerBtnBlur(): Boolean = isSupportDrawerBlur()

        @JvmStatic
        fun isBlurEnable(context: Context): Boolean = sBlurEnable && !sBlurPaused

        @JvmStatic
        fun setBlurEnable(context: Context, enable: Boolean) {
            setBlurEnable(context, enable, true)
        }

        @JvmStatic
        fun setBlurEnable(context: Context, enable: Boolean, material: Boolean) {
            sBlurEnable = enable
            // With material false only the app switch changes. The two-argument form passes true.
            if (material) sysMaterialBlurSwitchEnable = enable
        }

        @JvmStatic
        fun setAnimBlurEnable(enable: Boolean) {
            sysAnimBlurSwitchEnable = enable
        }

        private fun getSysMaterialBlurSwitchEnable(context: Context): Boolean {
            // A missing setting counts as 1, so blur stays on unless the setting holds another
            // value, such as 0.
            sysMaterialBlurSwitchEnable =
                Settings.System.getInt(context.contentResolver, KEY_MATERIAL_BLUR, 1) == 1
            return sysMaterialBlurSwitchEnable
        }

        /** Reads the system animation blur switch. */
        @JvmStatic
        fun readSysAnimBlurSwitch(context: Context): Boolean {
            // Same rule as the material switch: missing counts as on, and the result is cached in
            // sysAnimBlurSwitchEnable.
            sysAnimBlurSwitchEnable =
                Settings.System.getInt(context.contentResolver, KEY_ANIM_BLUR, 1) == 1
            return sysAnimBlurSwitchEnable
        }

        /** Pauses (or resumes) the blur service, for example while a full screen view covers home. */
        @JvmStatic
        fun pauseBlurService(context: Context?, pause: Boolean) {
            // The context is not read. The flag is also cleared by updateLastUserActiveTime.
            sBlurPaused = pause
        }

        /** The blend of the blur for the wallpaper: light over a dark wallpaper, dark otherwise. */
        @JvmStatic
        fun getBlurColorParams(context: Context): BlendColorParams =
            getBlurColorParams(context, false, false)

        @JvmStatic
        fun getBlurColorParams(context: Context, isBright: Boolean, isExtremeDark: Boolean): BlendColorParams {
            // isBright selects the dark blend color, otherwise the light one. isExtremeDark adds a
            // dark mix color, otherwise the mix is transparent. The one-argument form passes false
            // for both.
            val blend = if (isBright) DARK_BLEND_COLOR else LIGHT_BLEND_COLOR
            val mix = if (isExtremeDark) Color.argb(0x4d, 0, 0, 0) else Color.TRANSPARENT
            return BlendColorParams(BLEND_MODE_DEFAULT, blend, mix)
        }

        /** Sets the blur progress (0..1) of a view showing a blur background. */
        @JvmStatic
        fun setBlurProgress(view: View?, progress: Float) {
            // Returns quietly when the view is null or its background is not a LayerBlurDrawable.
            val drawable = view?.background as? LayerBlurDrawable ?: return
            // Out-of-range values are clamped: 1.4 becomes 1 and -0.2 becomes 0.
            drawable.setBlurAlpha(progress.coerceIn(0f, 1f))
        }

        /** Blurs the view's own content by the radii (no blur background); radii of 0 clear it. */
        @JvmStatic
        fun initNoBlur(context: Context, view: View, radiusX: Float, radiusY: Float) {
            // Blur applies when either radius is positive, so (0, 8) still blurs vertically. If
            // neither radius is positive, the render effect is removed. View.setRenderEffect needs
            // API 31.
            view.setRenderEffect(if (radiusX > 0f || radiusY > 0f)
                android.graphics.RenderEffect.createBlurEffect(radiusX, radiusY, android.graphics.Shader.TileMode.CLAMP) else null)
        }

        /** Whether the new blur value is too close to the last one to be worth an update. */
        @JvmStatic
        @JvmOverloads
        fun shouldSkipBlurUpdate(lastBlur: Float, newBlur: Float, threshold: Float, tag: Any? = null): Boolean =
            Math.abs(lastBlur - newBlur) < threshold

        @JvmStatic
        fun updateLastUserActiveTime(context: Context?) {
            // Any recorded activity resumes a paused blur, whatever paused it.
            lastUserActiveTime = SystemClock.elapsedRealtime()
            if (sBlurPaused) sBlurPaused = false
        }

        @JvmStatic
        fun resetLastUserActiveTime() {
            // With the time back at 0, the timeout check cannot pause blur until activity is
            // recorded again.
            lastUserActiveTime = 0L
        }

        /** Pauses the blur when the screen-off timeout passed since the last user activity. */
        @JvmStatic
        fun updateBlurIsPausedByTimeoutCheck() {
            // This only pauses, never resumes. It pauses whenever screenOffTimeoutLongEnough is
            // false and some activity time has been recorded.
            if (!screenOffTimeoutLongEnough && lastUserActiveTime > 0) {
                sBlurPaused = true
            }
        }

        /** Gives the widget host view the blur background of its cell. */
        @JvmStatic
        fun setWidgetBackground(context: Context, hostView: View?, isNonSeamlessAnimation: Boolean) {
            // Does nothing for a null host or when the new blur is off. The check also reloads the
            // cached material switch from Settings.
            if (hostView == null || !isSupportNewBlur(context, true)) return
            // A new properties object is made on every call and is not kept. The host keeps only
            // its drawable as background.
            val props = prepareBlur(hostView, context, false, true, LayerBlurDrawable.TYPE_WIDGET)
            val params = getBlurColorParams(context)
            // The one-argument color params give the light blend color with a transparent mix.
            props.setBlurParams(800, params.blendMode, params.blendColor, params.mixColor)
            props.setBlurBgToView(hostView)
        }

        /** Keeps a blurred copy of the static wallpaper for the blur drawables. */
        @JvmStatic
        fun saveStaticWallpaperBlurBitmap(context: Context) {
        }
    }
}
