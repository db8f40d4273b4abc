/*
 * Draws a full-width scrim whose background is a blur render effect driven by a progress value,
 * picking a Kawase blur (via a reflectively found RenderEffect factory) or a capped Gaussian blur.
 * setIconBlur turns a 0–1 progress into a radius and hands it to setIconBlurInner on the main
 * thread, which toggles visibility, builds the effect and invalidates the parent.
 * setIsOpeningIconBlur picks a progress-remapping function that getDynamicBlurProgress applies,
 * and resetIconBlur clears it. A config listener, registered only while attached, refreshes the
 * Kawase switch. onMeasure stops the view above the Hotseat when a taskbar shows over a plain
 * workspace.
 */
package com.android.launcher3.views

import android.content.Context
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Debug
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import com.android.common.config.FeatureOption
import com.android.common.debug.DebugLog2
import com.android.common.rus.LauncherCommonConfigManager
import com.android.common.util.AppFeatureUtils
import com.android.common.util.PlatformLevelUtils
import com.android.launcher.Launcher
import com.android.launcher.UiConfig
import com.android.launcher3.BaseActivity
import com.android.launcher3.LauncherState
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.folder.Folder
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.rusconfig.RusBaseConfigManager
import com.android.rusconfig.RusBaseXmlType1ConfigManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.view.OplusViewBackgroundRenderEffect
import common.FloatHashCombiner
import debug.DebugLogHelper
import java.lang.reflect.Method

/**
 * View that applies the icon blur as a background render effect.
 */
class WorkSpaceScrimView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Set in init by an unchecked cast, so construction throws if the context does not resolve to
     * a Launcher.
     */
    private val mLauncher: Launcher

    /**
     * Computed once in init; the Context extension below skips this view's remapping when it is
     * false.
     */
    var isSupportIconBlur = false

    /**
     * Progress remapping chosen by setIsOpeningIconBlur; null means getDynamicBlurProgress returns
     * its input unchanged.
     */
    private var mIconBlurExecutor: ((Float) -> Float)? = null
    /**
     * Radius last applied by setIconBlurInner; setIconBlur skips equal radii against it, and a
     * non-zero value marks an interrupted transition. A call posted from a background thread
     * updates it only once the main thread runs it.
     */
    private var mIconBlurRadius = 0f
    private var mIconBlurMaxRadius = ICON_BLUR_MAX_VALUE
    private var mBlurRadiusMaxCap = ICON_BLUR_MAX_VALUE_GAUSSIAN
    private var mIsOpening = true
    private var mIsInterruptScene = false
    /**
     * Lazy, so the reflective lookup first runs when supportIconBlur reads it during init.
     */
    private val mEnableReflectToGetMethod by lazy { enableReflectToGetMethod() }
    private var mRusConfigChangedListener: RusBaseConfigManager.RusConfigChangedListener? = null
    private val CONFIG_LIST_NAME_LAUNCHER_KAWASE_BLUR_CONFIG = "launcher_kawase_blur_config"
    private val CONFIG_NAME_LAUNCHER_KAWASE_BLUR_OPEN = "launcher_kawase_blur_open"
    /**
     * Written by the synchronized setter and read by isKawaseBlurOpen; 1 means on, and 1 is also
     * the default until config says otherwise.
     */
    @Volatile
    private var mKawaseBlurOpen = 1
    private var mKawaseMethod = false

    init {
        isFocusable = false
        mLauncher = BaseActivity.fromContext(context) as Launcher
        isSupportIconBlur = supportIconBlur()
        // Copies whether the companion's reflective lookup found the Kawase factory, so
        // isKawaseBlurOpen can test it cheaply.
        mKawaseMethod = createKawaseBlurEffectMethod != null
        // Reads config once now; the listener built next re-reads it only while the view is
        // attached.
        updateRusConfig()
        mRusConfigChangedListener = object : RusBaseConfigManager.RusConfigChangedListener {
            override fun onRusConfigChanged() {
                updateRusConfig()
            }
        }
    }

    /**
     * Caps the radius at the Gaussian maximum, e.g. a Kawase radius of 200 falls back to a
     * Gaussian blur of 80.
     */
    private fun createGaussianBlurFallback(radius: Float, tileMode: Shader.TileMode): RenderEffect {
        val limitedRadius = minOf(radius, ICON_BLUR_MAX_VALUE_GAUSSIAN)
        return RenderEffect.createBlurEffect(limitedRadius, limitedRadius, tileMode)
    }

    /**
     * Only the radius is passed to the reflective factory; tileMode matters only for the Gaussian
     * fallback. A missing method, a non-RenderEffect or null result, or any exception from invoke
     * all end in that capped fallback.
     */
    private fun createKawaseBlurEffectByReflection(radius: Float, tileMode: Shader.TileMode): RenderEffect {
        val method = createKawaseBlurEffectMethod
        if (method == null) {
            return createGaussianBlurFallback(radius, tileMode)
        }
        return try {
            val result = method.invoke(null, radius)
            result as? RenderEffect
                ?: createGaussianBlurFallback(radius, tileMode).also {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "createKawaseBlurEffect returned null, fallback to Gaussian blur")
                    }
                }
        } catch (e: Exception) {
            LogUtils.e(TAG, "Failed to invoke createKawaseBlurEffect, fallback to Gaussian blur", e)
            createGaussianBlurFallback(radius, tileMode)
        }
    }

    /**
     * True only when the background-effect class and its setter taking (RenderEffect, View) both
     * resolve; the three listed exceptions are logged and give false, and any other exception
     * propagates.
     */
    fun enableReflectToGetMethod(): Boolean {
        return try {
            val clazz = Class.forName(CLASS_BG_RENDER_EFFECT)
            clazz.getMethod(
                METHOD_SET_BG_RENDER_EFFECT,
                RenderEffect::class.java,
                View::class.java
            ) != null
        } catch (e: ClassNotFoundException) {
            LogUtils.e(TAG, "ClassNotFoundException Can't support icon blur cause by $e")
            false
        } catch (e: NoSuchMethodException) {
            LogUtils.e(TAG, "NoSuchMethodException Can't support icon blur cause by $e")
            false
        } catch (e: SecurityException) {
            LogUtils.e(TAG, "SecurityException Can't support icon blur cause by $e")
            false
        }
    }

    /**
     * Must run on the main thread because it changes visibility. A positive radius shows the view
     * and builds the effect; zero or negative hides it and passes a null effect, which clears the
     * background.
     */
    private fun setIconBlurInner(blur: Float) {
        var renderEffect: RenderEffect? = null
        if (blur > 0) {
            visibility = View.VISIBLE
            mBlurRadiusMaxCap = if (isKawaseBlurOpen()) {
                ICON_BLUR_MAX_VALUE
            } else {
                ICON_BLUR_MAX_VALUE_GAUSSIAN
            }
            // setIconBlur already scales by the same cap, so this only bites for progress above 1,
            // e.g. 1.2 with Gaussian gives 96, clamped to 80.
            val real = minOf(blur, mBlurRadiusMaxCap)
            mIconBlurRadius = real
            renderEffect = if (isKawaseBlurOpen()) {
                createKawaseBlurEffectByReflection(real, Shader.TileMode.CLAMP)
            } else {
                RenderEffect.createBlurEffect(real, real, Shader.TileMode.CLAMP)
            }
        } else {
            visibility = View.GONE
            mIconBlurRadius = 0f
        }
        OplusViewBackgroundRenderEffect.setBackgroundRenderEffect(renderEffect, this)
        (parent as? View)?.invalidate()
    }

    @Synchronized
    private fun setKawaseBlurOpen(value: Int) {
        mKawaseBlurOpen = value
    }

    /**
     * Only the first list named as the Kawase config list is scanned, then the method returns. A
     * value that fails toInt is logged and the previous setting stays. A changed config object of
     * another type makes the cast throw.
     */
    private fun updateRusConfig() {
        val rusXmlConfig: RusBaseXmlType1ConfigManager.RusXmlConfig =
            LauncherCommonConfigManager.getInstance().getChangedRusConfig() as RusBaseXmlType1ConfigManager.RusXmlConfig
        for (rusXmlConfigList in rusXmlConfig.configLists) {
            if (rusXmlConfigList.name == CONFIG_LIST_NAME_LAUNCHER_KAWASE_BLUR_CONFIG) {
                for (rusXmlConfigItem in rusXmlConfigList.list) {
                    if (rusXmlConfigItem.name == CONFIG_NAME_LAUNCHER_KAWASE_BLUR_OPEN) {
                        try {
                            setKawaseBlurOpen(rusXmlConfigItem.value.toInt())
                            LogUtils.d(TAG, "updateRusConfig launcher_kawase_blur_open:" + mKawaseBlurOpen)
                        } catch (th: Throwable) {
                            DebugLog2.log("updateRusConfig asyncEnable e:", TAG, th)
                        }
                    }
                }
                return
            }
        }
    }

    /**
     * 获取动态模糊进度
     * @param blur 当前模糊进度
     * @return 动态模糊进度
     */
    fun getDynamicBlurProgress(blur: Float): Float =
        mIconBlurExecutor?.invoke(blur) ?: blur

    @Synchronized
    fun isKawaseBlurOpen(): Boolean {
        LogUtils.d(TAG, "isKawaseBlurOpen: mKawaseBlurOpen = $mKawaseBlurOpen")
        // All three must hold: config switch on, this project ID in the companion's set, and the
        // reflective factory found.
        return mKawaseBlurOpen == 1 && KAWASE_PROJECT_IDS.contains(UiConfig.PROJECT_ID) && mKawaseMethod
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with the removal in onDetachedFromWindow so a detached view receives no config
        // callbacks.
        mRusConfigChangedListener?.let {
            LauncherCommonConfigManager.getInstance().registerRusConfigChangedListener(it)
        }
    }

    override fun onDetachedFromWindow() {
        mRusConfigChangedListener?.let {
            LauncherCommonConfigManager.getInstance().unregisterRusConfigChangedListener(it)
        }
        super.onDetachedFromWindow()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Ignores the bounds the parent passes and pins the frame at the origin with the measured
        // size.
        setFrame(0, 0, measuredWidth, measuredHeight)
    }

    /**
     * 任务栏存在且桌面未处于全部应用、文件夹、弹窗状态时，高度截止到Hotseat顶部；否则为全高。
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With no known screen height the default measure is used.
        if (mLauncher.deviceProfile.config().heightPx > 0) {
            val finalHeight = if (TaskbarStateUtils.isTaskbarPresent()
                && 1.0f == mLauncher.allAppsController.progress
                && !mLauncher.isInState(LauncherState.ALL_APPS)
                && !Folder.isFolderOpened(mLauncher) && OplusPopupContainerWithArrow.isPopupDismissed()
            ) {
                // 不处于手势返回的过程中
                if (mLauncher.appTransitionManager == null
                    || !mLauncher.appTransitionManager.isBackGestureAnimationRunning()
                ) {
                    // Ends ten pixels above the Hotseat's top; with no Hotseat, or during a back
                    // gesture, full screen height is used instead.
                    mLauncher.hotseat?.let {
                        it.top - 10
                    } ?: mLauncher.deviceProfile.config().heightPx
                } else {
                    mLauncher.deviceProfile.config().heightPx
                }
            } else {
                mLauncher.deviceProfile.config().heightPx
            }
            setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), finalHeight)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Disable touches.
     */
    override fun pointInView(localX: Float, localY: Float, slop: Float): Boolean = false

    /**
     * 清除图标模糊，并重置模糊进度的映射。
     */
    fun resetIconBlur() {
        // Clears through the depth controller rather than calling setIconBlur directly; dropping
        // the executor afterwards makes later progress pass through unmapped.
        mLauncher.depthController.setIconBlurWithoutAnim(0f)
        mIconBlurExecutor = null
        if (LogUtils.isLoggableDebug()) {
            DebugLogHelper.log("resetIconBlur: caller = ", Debug.getCallers(10), TAG)
        }
    }

    /** 图标模糊最大值 */
    fun setIconBlurMaxValue(value: Int) {
        mIconBlurMaxRadius = value.toFloat()
    }

    /**
     * If a blur is still showing, the transition is treated as interrupted: an existing mapping is
     * kept, or else the mapping for the opposite direction is used. With no blur showing, opening
     * gets the open mapping and closing gets the close mapping.
     */
    fun setIsOpeningIconBlur(value: Boolean) {
        mIsOpening = value
        mIsInterruptScene = mIconBlurRadius != 0f
        mIconBlurExecutor = if (mIconBlurRadius != 0f) {
            mIconBlurExecutor ?: if (value) ICON_BLUR_CLOSE_EXECUTOR else ICON_BLUR_OPEN_EXECUTOR
        } else {
            if (value) ICON_BLUR_OPEN_EXECUTOR else ICON_BLUR_CLOSE_EXECUTOR
        }
        FloatHashCombiner.log(
            "setIsOpeningIconBlur: isOpening = ", value,
            ", isInterrupt = ", mIsInterruptScene, TAG
        )
    }

    /**
     * Checked in order: feature or device exclusions, then the system setting. A "false" setting
     * or a missing background-effect setter disables it, "true" enables it, and any other value,
     * including an unset one, defers to the platform check.
     */
    fun supportIconBlur(): Boolean {
        if (FeatureOption.isRLMDevice && AppFeatureUtils.isIconBlurDisabled()) return false
        if (UiConfig.isXueying()) return false
        val supportIconBlur = Settings.System.getString(
            context.contentResolver, SETTING_KEY_IS_SUPPORT_ICON_BLUR
        )
        return if (TextUtils.equals(supportIconBlur, STRING_FALSE) || !mEnableReflectToGetMethod) {
            false
        } else if (TextUtils.equals(supportIconBlur, STRING_TRUE)) {
            true
        } else {
            PlatformLevelUtils.isIconBlurAvailable()
        }
    }

    /**
     * Softens very small progress before scaling by the cap. For example 0.015 maps to a factor of
     * 0.6, giving 80 × 0.015 × 0.6 = 0.72 with Gaussian. Progress 0.005 gets a factor of 0.15,
     * giving 0.06, and progress 0.5 gets a factor of 1, giving 40 (Gaussian) or 130 (Kawase). Both
     * ranges give 0.2 at 0.01, so the curve is continuous.
     */
    fun setIconBlur(blur: Float) {
        val blurFactor = if (blur in 0.01f..0.02f) {
            Utilities.mapToRange(
                blur, 0.01f, 0.02f, 0.2f, 1.0f, Interpolators.LINEAR
            )
        } else if (blur in 0f..0.01f) {
            Utilities.mapToRange(blur, 0f, 0.01f, 0.1f, 0.2f, Interpolators.LINEAR)
        } else {
            1.0f
        }
        mBlurRadiusMaxCap = if (isKawaseBlurOpen()) {
            ICON_BLUR_MAX_VALUE
        } else {
            ICON_BLUR_MAX_VALUE_GAUSSIAN
        }
        val currentBlur = mBlurRadiusMaxCap * blur * blurFactor
        // Equal radii are skipped without touching the view; the comparison is against the last
        // radius applied, not the last one requested.
        if (mIconBlurRadius == currentBlur) return
        // Progress of exactly 0 or 1 is always logged; other values only at verbose level.
        if (LogUtils.isLoggableVerbose() || blur == 0f || blur == 1f) {
            LogUtils.v(
                TAG,
                buildString {
                    append("setIconBlur: progress=")
                    append(blur)
                    append(", blur=")
                    append(mIconBlurRadius)
                    append("->")
                    append(currentBlur)
                    append(", threshold=")
                    append(ICON_BLUR_CHANGE_THRESHOLD)
                    append(", blurFactor ")
                    append(blurFactor)
                    append(" caller=")
                    append(Debug.getCallers(10))
                }
            )
        }
        // Off the main thread the update is posted, so it applies later and in posting order.
        if (Looper.getMainLooper() === Looper.myLooper()) {
            setIconBlurInner(currentBlur)
        } else {
            Executors.MAIN_EXECUTOR.execute { setIconBlurInner(currentBlur) }
        }
    }

    companion object {

        private const val TAG = "WorkSpaceScrimView"

        private const val BLUR_BOUND_EXPANSION_PX = 10
        private const val ICON_BLUR_CLOSE_SCALE_VALUE: Float = 0.1f
        /**
         * Maps progress so blur starts only above 0.1, e.g. 0.55 becomes 0.5 and anything up to
         * 0.1 becomes 0.
         */
        val ICON_BLUR_CLOSE_EXECUTOR = { value: Float ->
            maxOf(0f, (value - ICON_BLUR_CLOSE_SCALE_VALUE) / (1 - ICON_BLUR_CLOSE_SCALE_VALUE))
        }
        private const val ICON_BLUR_OPEN_SCALE_VALUE: Float = 0.02f
        /**
         * Same shape with a 0.02 offset, e.g. 0.51 becomes 0.5.
         */
        val ICON_BLUR_OPEN_EXECUTOR = { value: Float ->
            maxOf(0f, (value - ICON_BLUR_OPEN_SCALE_VALUE) / (1 - ICON_BLUR_OPEN_SCALE_VALUE))
        }
        /**
         * Kawase radius cap; 335 is the lower cap used for Gaussian blur and the fallback.
         */
        const val ICON_BLUR_MAX_VALUE = 260f
        const val ICON_BLUR_MAX_VALUE_GAUSSIAN = 80f
        private const val ICON_BLUR_CHANGE_THRESHOLD = 1f
        const val SETTING_KEY_IS_SUPPORT_ICON_BLUR = "com.android.launcher.is_support_icon_blur"
        private const val STRING_TRUE = "true"
        private const val STRING_FALSE = "false"

        private const val CLASS_BG_RENDER_EFFECT =
            "com.oplus.view.OplusViewBackgroundRenderEffect"
        private const val METHOD_SET_BG_RENDER_EFFECT = "setBackgroundRenderEffect"
        private const val METHOD_CREATE_KAWASE_BLUR_EFFECT = "createKawaseBlurEffect"

        /**
         * Resolved once when the class loads; a missing method is logged at debug level, and any
         * other failure is logged as an error, both leaving null.
         */
        private val createKawaseBlurEffectMethod: Method? =
            try {
                RenderEffect::class.java.getMethod(
                    METHOD_CREATE_KAWASE_BLUR_EFFECT,
                    Float::class.javaPrimitiveType
                )
            } catch (e: NoSuchMethodException) {
                LogUtils.d(TAG, "createKawaseBlurEffect method not found, will use fallback")
                null
            } catch (e: Exception) {
                LogUtils.e(TAG, "Failed to get createKawaseBlurEffect method", e)
                null
            }

        /**
         * Kawase blur is enabled only for project IDs in this set.
         */
        private val KAWASE_PROJECT_IDS = setOf(
            "25001", "25025", "25021", "25928", "25926", "24924", "24926", "24976",
            "26921", "24001", "24002", "24201", "25922", "25975", "25923", "25976"
        )
    }
}
