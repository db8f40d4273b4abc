/*
 * Draws a hotseat or taskbar divider whose background drawable depends on wallpaper brightness,
 * blur support and whether color sampling is on. With sampling on, each layout recomputes the
 * divider's on-screen rect and starts a RegionSamplingHelper, whose darkness callback swaps the
 * background. The last darkness result sits in the companion, so it is shared by every instance.
 * Alpha goes through a two-slot multi-value alpha, and a FloatValueHolder lets a spring animate
 * the inner divider's height.
 */
package com.android.launcher3.hotseat

import logging.DebugLogger
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.FloatProperty
import android.view.View
import android.widget.FrameLayout
import androidx.dynamicanimation.animation.FloatValueHolder
import com.android.common.config.FeatureOption
import com.android.common.config.LogMessageBuilder
import com.android.common.util.ThemeUtils
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.R
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.taskbar.filemanager.FileManagerState
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import com.android.launcher3.util.OplusMultiValueAlpha
import com.android.systemui.shared.navigationbar.RegionSamplingHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors

class HotseatDividerView : FrameLayout, View.OnLayoutChangeListener,
    RegionSamplingHelper.SamplingCallback, OplusMultiValueAlpha.ISupportMultiAlpha {
    companion object {
        private const val TAG = "HotseatDividerView"
        const val HDV_ALPHA_INDEX_DEFAULT: Int = 0
        const val HDV_ALPHA_INDEX_HOTSEAT: Int = 1
        val HDV_ALPHA_INDEX_LABELS: Array<String?> =
            arrayOf<String?>("HDV_ALPHA_INDEX_DEFAULT", "HDV_ALPHA_INDEX_HOTSEAT")
        const val HDV_ALPHA_SIZE: Int = 2
        /**
         * Null until the first sampling callback; written by any instance and read by
         * updateDividerBg() on all of them.
         */
        private var lastResultIsRegionDark: Boolean? = null;
    }

    private var mHdvAlpha: OplusMultiValueAlpha? = null
    private var regionSamplingHelper: RegionSamplingHelper? = null
    private val samplingRect = Rect()
    /**
     * Reused buffer that getLocationOnScreen fills on each layout.
     */
    private val locationArr = intArrayOf(0, 0)
    /**
     * Null if the inflated layout has no R.id.divider; every use goes through safe calls.
     */
    private val divider: View?
    private var enableSamplingColor = false

    constructor(context: Context) : this(context, false)

    constructor(context: Context, enableSamplingColor: Boolean) : super(context) {
        val dividerView =
            inflate(getContext(), R.layout.docker_divider_view, this)
        divider = dividerView.findViewById<View>(R.id.divider)
        if (FeatureOption.sIsSupportTaskBar) {
            // enableSamplingColor is still false here because it is assigned below, so the initial
            // background always comes from the non-sampling branches of getDividerBg.
            divider?.setBackground(getDividerBg(WallpaperResolver.isWorkspaceWpBright()))
        }
        isEnabled = false
        addOnLayoutChangeListener(this)
        this.enableSamplingColor = enableSamplingColor
        // Stops the platform's force-dark pass from recoloring the divider drawables.
        setForceDarkAllowed(false);
    }

    private fun getDividerBg(
        wallPaperBright: Boolean,
        isTransientTaskbarNormalBg: Boolean = false
    ): Drawable {
        // Blur drawables apply only when sampling is off and new blur is supported; this branch
        // does not consult isTransientTaskbarNormalBg.
        if (!enableSamplingColor) {
            if (OplusBlurProperties.isSupportNewBlur(context, true)) {
                return if (wallPaperBright) {
                    if (isExtremeScenes(context)) {
                        resources.getDrawable(R.drawable.hotseat_blur_divider_bg_bright_wallpapaer_extreme)
                    } else {
                        resources.getDrawable(R.drawable.hotseat_blur_divider_bg_bright_wallpapaer)
                    }
                } else {
                    resources.getDrawable(R.drawable.hotseat_blur_divider_bg_dark_wallpapaer)
                }
            }
        }

        // Without blur, the hotseat drawables are used only when sampling is off and the transient
        // flag is false; sampling or the flag selects the transient taskbar drawables.
        return if (!enableSamplingColor && !isTransientTaskbarNormalBg) {
            if (wallPaperBright) {
                resources.getDrawable(R.drawable.hotseat_divider_bg_bright_wallpapaer)
            } else {
                resources.getDrawable(R.drawable.hotseat_divider_bg_dark_wallpapaer)
            }
        } else {
            if (wallPaperBright) {
                resources.getDrawable(R.drawable.transient_taskbar_divider_bg_bright)
            } else {
                resources.getDrawable(R.drawable.transient_taskbar_divider_bg_dark)
            }
        }
    }

    private fun isExtremeScenes(context: Context): Boolean {
        val wpBright = WallpaperResolver.isWorkspaceWpBright()
        val isDarkMode = ThemeUtils.isDarkMode(context)
        val isExtremeDarkWallpaper = WallpaperResolver.isExtremeDarkWallpaper()
        DebugLogger.log(
            TAG,
            LogMessageBuilder.build(
                "isExtremeScenes: isDarkMode = ",
                isDarkMode,
                ", bright = ",
                wpBright,
                ", isExtremeDark = "
            ),
            isExtremeDarkWallpaper
        )
        // True in dark mode with an extremely dark wallpaper, or in light mode with a bright
        // workspace wallpaper.
        return (isDarkMode && isExtremeDarkWallpaper) || (!isDarkMode && wpBright)
    }

    // View 的 setAlpha 会带入到 MultiAlpha，这里直接设置父类 alpha
    private fun setAlphaInner(alpha: Float) {
        super.setAlpha(alpha)
    }

    fun getDividerHeightValueHolder(): FloatValueHolder {
        // The holder keeps no value of its own; it reads and writes the divider's layout-params
        // height.
        return object : FloatValueHolder() {
            override fun getValue(): Float {
                val lp = divider?.layoutParams
                return if (lp != null) {
                    // A MATCH_PARENT or WRAP_CONTENT height reads as -1f or -2f here.
                    lp.height.toFloat()
                } else {
                    0f
                }
            }

            override fun setValue(value: Float) {
                val lp = divider?.layoutParams
                if (lp != null) {
                    // The value is truncated toward zero, so 12.7 becomes a height of 12.
                    lp.height = value.toInt()
                }
                divider?.layoutParams = lp
                divider?.requestLayout()
            }

        }
    }

    override fun getMultiAlpha(): OplusMultiValueAlpha {
        if (mHdvAlpha == null) {
            // Created lazily on first use. Its property forwards the combined value to
            // setAlphaInner rather than setAlpha, because setAlpha writes back into this
            // multi-alpha and would recurse.
            mHdvAlpha = OplusMultiValueAlpha(
                this,
                object : FloatProperty<View?>("HdvAlpha") {
                    var currentAlpha: Float = 1F
                    override fun get(`object`: View?): Float {
                        return currentAlpha
                    }

                    override fun setValue(`object`: View?, value: Float) {
                        currentAlpha = value
                        setAlphaInner(value)
                    }
                }, HDV_ALPHA_SIZE, 4,
            )
        }
        return mHdvAlpha!!
    }

    override fun getSampledRegion(sampledView: View?): Rect {
        return samplingRect
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogUtils.d("Hotseat_expand", TAG + " onAttachedToWindow")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogUtils.d("Hotseat_expand", TAG + " onDetachedFromWindow")
        updateSampling(false)
    }


    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        if (enableSamplingColor) {
            getLocationOnScreen(locationArr)
            // Kotlin's indexed set on Rect calls set(left, top, right, bottom). Example: at (100,
            // 2000), a 300×10 view gives (100, 2000, 400, 2010).
            samplingRect[locationArr[0], locationArr[1], locationArr[0] + right - left] =
                locationArr[1] + bottom - top
            //对于底部显示在桌面的时候，divider slideIn的时候需要处于taskbar未可见的状态
            //还需要抽样时还是以taskbar可见的位置进行抽样
            val activityContext = TaskbarUtils.getTaskbarActivityContext()
            val controller = activityContext?.taskbarStashController
            // When the taskbar is stashed, the rect is lifted by the unstashed height (150 makes
            // it 1850..1860), and this branch does not call updateSampling.
            if (controller != null && controller.isStashed()) {
                val taskbarActivityContext = TaskbarUtils.getTaskbarActivityContext()
                val taskbarStashController = taskbarActivityContext?.taskbarStashController
                val height =
                    if (taskbarStashController != null) taskbarStashController.getUnstashedHeight() else 0
                samplingRect.top -= height
                samplingRect.bottom -= height
            } else {
                updateSampling(true)
            }
        }
    }

    override fun onRegionDarknessChanged(isRegionDark: Boolean) {
        // Stored before the checks below, so a skipped update is still applied by a later
        // updateDividerBg().
        lastResultIsRegionDark = isRegionDark
        LogUtils.i(TAG, "onRegionDarknessChanged,isRegionDark:$isRegionDark, last:$lastResultIsRegionDark, #$this, $samplingRect")
        // When the file manager state is 1, or the all-apps slide-in view is showing, the
        // background is left unchanged.
        if (FileManagerState.get(mContext).getFileManagerState() != 1) {
            var isShown = false;
            TaskbarUtils.getTaskbarActivityContext()?.let {
                it.allAppsController?.let {
                    isShown = it.isSlideInViewShow
                }
            }
            if (isShown) {
                return
            }
            // A dark sampled region selects the non-bright drawables, so the argument is the
            // negation.
            updateDividerBg(!lastResultIsRegionDark!!)
        }
    }

    override fun setAlpha(alpha: Float) {
        // Writes only the DEFAULT slot; the view's real alpha is that slot combined with the
        // HOTSEAT slot.
        getMultiAlpha().get(HDV_ALPHA_INDEX_DEFAULT)?.setValue(alpha)
    }

    fun updateDividerBg() {
        val mLastResult = lastResultIsRegionDark;
        // The sampled result wins only when sampling is on and a result exists; otherwise the
        // wallpaper brightness decides.
        val bright = if (enableSamplingColor && mLastResult != null) {
            !mLastResult
        } else {
            WallpaperResolver.isWorkspaceWpBright()
        }
        updateDividerBg(bright)
    }

    fun updateSampling(start: Boolean) {
        // Without sampling, both starting and stopping are no-ops, so no helper is ever created.
        if (!enableSamplingColor) {
            return
        }
        LogUtils.i(
            TAG,
            "updateSampling,start:" + start + ", samplingRect: " + samplingRect + ", #" + this
        )
        if (start) {
            if (regionSamplingHelper == null) {
                // Built once, on the first start. It calls back on the main executor and samples
                // on the UI helper executor, and it is told the window is visible and has no
                // blurs.
                regionSamplingHelper = RegionSamplingHelper(
                    this, this, Executors.MAIN_EXECUTOR,
                    OplusExecutors.UI_HELPER_EXECUTOR
                )
                regionSamplingHelper!!.setWindowVisible(true)
                regionSamplingHelper!!.setWindowHasBlurs(false)
            }
            regionSamplingHelper!!.start(samplingRect)
        } else {
            // Stopping before any start does nothing because the helper is still null.
            regionSamplingHelper?.stop()
        }
    }

    fun updateDividerBg(
        isWorkspaceWpBright: Boolean,
        isTransientTaskbarNormalBg: Boolean = false
    ) {
        divider?.background = getDividerBg(isWorkspaceWpBright, isTransientTaskbarNormalBg)
        divider?.invalidate()
    }

}
