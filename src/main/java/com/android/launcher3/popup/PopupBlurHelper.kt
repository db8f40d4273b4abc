/*
 * Builds the blurred backdrop for a popup. The wallpaper is blurred through the wallpaper manager,
 * and the drag layer is snapshotted to a bitmap and blurred through the effect engine. Each result
 * is wrapped in a BitmapDrawable sized to the device profile's screen width and height and passed
 * to a PopupBlurView. loadPopupBlurBg is the blurred entry: it issues the wallpaper request and
 * then runs loadBlurDragLayer. loadPopupNoBlurBg sets the plain wallpaper and drag layer snapshots
 * instead. Results arrive through EffectResultCallbackImp.effectDone, and checkWhetherAddBlurNoise
 * decides whether the Bitmap overload of blurBitmap adds dither noise.
 */
package com.android.launcher3.popup

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.hardware.HardwareBuffer
import android.os.Debug
import android.os.Trace
import android.view.View
import com.android.common.LauncherApplication
import com.android.common.config.DumpSizeLogHelper
import com.android.common.util.PlatformLevelUtils
import com.android.common.util.TimeLogHelper
import com.android.launcher.UiConfig
import com.android.launcher3.Launcher
import com.android.launcher3.R
import com.android.launcher3.stack.view.StackExternalAnimationHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.BitmapUtils
import com.oplus.effectengine.OplusEffect
import com.oplus.effectengine.blur.OplusBlurRenderer
import debug.DebugLogHelper
import kotlin.jvm.JvmStatic

object PopupBlurHelper {
    /**
     * Brightness passed to the renderer only by blurBitmapAsync.
     */
    private const val BLUR_BRIGHTNESS = 0.8F
    private const val BLUR_BRIGHTNESS_DARK = 0.76F
    /**
     * Radius used for the wallpaper blur in loadPopupBlurBg.
     */
    const val WALLPAPER_BLUR_RADIUS = 0.7f
    /**
     * Radius used for the drag layer snapshot in loadBlurDragLayer.
     */
    private const val DRAG_LAYER_BLUR_RADIUS = 4.0f
    /**
     * DITHERMIN and DITHERMAX form the symmetric noise range, -0.0012 to 0.0012, passed to
     * setParam when blurBitmap enables noise.
     */
    private const val DITHERMAX = 0.0012F
    private const val DITHERMIN = -0.0012F
    private const val TAG = "PopupBlurHelper"

    // Project ids for which static blur gets dithering noise, read once from resources
    private val staticBlurNoiseConfigList: Array<String> by lazy {
        LauncherApplication.getAppContext().getResources()
            .getStringArray(R.array.static_blur_noise_config_list)
    }

    /**
     * Runs the drag controller's deferred remove callback at once; with debug logging on, it first
     * logs the last 10 callers so unexpected triggers can be traced.
     */
    @JvmStatic
    fun executePopupDeferredImmediately(launcher: Launcher) {
        if (LogUtils.isLoggableDebug()) {
            val message = "executePopupDeferredImmediately callers:"
            val callers = Debug.getCallers(10)

            DebugLogHelper.log(message, callers, TAG)
        }
        launcher.dragController.runDeferredRemoveCallback()
    }

    /**
     * Snapshots the whole drag layer at scale 1.0, blurs it with DRAG_LAYER_BLUR_RADIUS and, once
     * the blur reports back, installs it as the view's drag layer drawable.
     */
    private fun loadBlurDragLayer(launcher: com.android.launcher.Launcher, view: PopupBlurView) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "drawDragLayerForBlur")
        val workspace = launcher.workspace
        // Layer type 2 is View.LAYER_TYPE_HARDWARE; when the stack animation left the workspace on
        // a hardware layer, it is reset to none before the snapshot is taken.
        if (workspace != null && workspace.layerType == 2 && StackExternalAnimationHelper.workspaceSetLayerTypeHardware) {
            LogUtils.d(
                TAG,
                "loadBlurDragLayer set workspace layerType none when stack close set hardware!"
            )
            launcher.workspace?.setLayerType(View.LAYER_TYPE_NONE, null)
        }
        val bitmap = BitmapUtils.viewToBitmap(launcher.dragLayer, 1.0f) ?: return
        // The callback wraps whatever bitmap the effect delivers, which may be null, in a drawable
        // bounded to the full screen size.
        val effectResultCallbackImp: EffectResultCallbackImp = object : EffectResultCallbackImp() {
            override fun effectDone(bitmap: Bitmap?) {
                val point = Point(
                    launcher.deviceProfile.config().widthPx,
                    launcher.deviceProfile.config().heightPx
                )
                if (LogUtils.isLoggableDebug()) {
                    DumpSizeLogHelper.logSize(
                        StringBuilder("Get blur dragLayer end, result = ").append(bitmap)
                            .append(" realScreenWidth = ").append(point.x)
                            .append(", realScreenHeight =  "),
                        point.y, TAG
                    )
                }
                val bitmapDrawable = BitmapDrawable(launcher.resources, bitmap)
                bitmapDrawable.setBounds(0, 0, point.x, point.y)
                view.setDragLayerDrawable(bitmapDrawable)
            }
        }
        // Hardware bitmaps have no CPU-readable pixels, so their HardwareBuffer goes to the buffer
        // overload, which never adds dither noise; other configs use the Bitmap overload.
        if (bitmap.config == Bitmap.Config.HARDWARE) {
            blurBitmap(
                bitmap.hardwareBuffer,
                DRAG_LAYER_BLUR_RADIUS,
                launcher,
                effectResultCallbackImp
            )
        } else {
            blurBitmap(bitmap, DRAG_LAYER_BLUR_RADIUS, launcher, effectResultCallbackImp)
        }
        // The snapshot is recycled right after the render call; the drawable built in effectDone
        // wraps the callback's bitmap, not this one.
        bitmap.recycle()
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    /**
     * Renders a blur of bitmap and reports the result through effectResultCallback instead of
     * returning it. A blendMode of -1 skips blending, and the colors default to transparent black.
     */
    fun blurBitmap(
        bitmap: Bitmap, radius: Float, context: Context,
        effectResultCallback: EffectResultCallbackImp, blendMode: Int = -1,
        blendColor: Color = Color.valueOf(0f, 0f, 0f, 0f),
        mixColor: Color = Color.valueOf(0f, 0f, 0f, 0f), mirrorScale: Float = 1f
    ) {
        var drawLayer = false
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "blurBitmap")
        val oplusEffect = OplusEffect(context)
        // The effect is handed to the callback and registered as its result target before init, so
        // the callback is in place before any render starts.
        effectResultCallback.setBlurEffect(oplusEffect)
        oplusEffect.setResultCallback(effectResultCallback, null)
        // When init fails, no renderer is created or rendered, and this call produces no result
        // for the callback.
        if (oplusEffect.init(bitmap)) {
            val createRenderer: OplusBlurRenderer =
                oplusEffect.createRenderer(OplusBlurRenderer::class.java)
            // Noise is enabled either on animation level 2 or for listed projects; for example, a
            // listed project gets setParam(radius, ditherMin = -0.0012, ditherMax = 0.0012).
            if (PlatformLevelUtils.isAnimationLevel(2) || checkWhetherAddBlurNoise()) {
                drawLayer = true
            }
            if (drawLayer) {
                createRenderer.setParam(radius, ditherMin = DITHERMIN, ditherMax = DITHERMAX)
            } else {
                createRenderer.setParam(radius)
            }
            createRenderer.setMirroredScale(mirrorScale)
            if (blendMode != -1) {
                createRenderer.setBlendMode(blendMode, blendColor, mixColor)
            }
            oplusEffect.renderEffect(createRenderer)
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    /**
     * Blurs bitmap at the fixed brightness and returns the rendered bitmap, or null when init
     * fails.
     */
    @Throws(InterruptedException::class)
    fun blurBitmapAsync(
        bitmap: Bitmap,
        radius: Float,
        context: Context,
        mirrorScale: Float = 1f
    ): Bitmap? {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "blurBitmapAsync")
        val bitmapEffect = OplusEffect(context)
        var renderEffectAsync: Bitmap? = null
        if (bitmapEffect.init(bitmap)) {
            val renderer = bitmapEffect.createRenderer(OplusBlurRenderer::class.java)
            renderer.setParam(radius, BLUR_BRIGHTNESS)
            renderer.setMirroredScale(mirrorScale)
            renderEffectAsync = bitmapEffect.renderEffectAsync(renderer)
        }
        // In both cases the input bitmap is recycled and the effect destroyed, so callers must not
        // reuse the bitmap they passed in.
        bitmap.recycle()
        bitmapEffect.destroy()
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        return renderEffectAsync
    }

    /**
     * Returns true when any entry of the resource list equals UiConfig.PROJECT_ID; an empty list
     * gives false.
     */
    fun checkWhetherAddBlurNoise(): Boolean {
        var found = false
        for (projectId in staticBlurNoiseConfigList) {
            if (projectId == UiConfig.PROJECT_ID) {
                found = true
            }
        }
        return found
    }

    /**
     * Starts the asynchronous wallpaper blur and then the drag layer blur. The logged elapsed time
     * covers only the calls made here.
     */
    fun loadPopupBlurBg(launcher: com.android.launcher.Launcher, view: PopupBlurView) {
        val startTime = System.currentTimeMillis()
        launcher.wallpaperManager?.getBlurredWallpaper(
            launcher, WALLPAPER_BLUR_RADIUS,
            object : EffectResultCallbackImp() {
                override fun effectDone(bitmap: Bitmap?) {
                    // The blurred result is stored in the wallpaper cache as delivered.
                    launcher.wallpaperManager?.let {
                        it.setWallpaperBlurToCache(bitmap)
                    }
                    val point = Point(
                        launcher.deviceProfile.config().widthPx,
                        launcher.deviceProfile.config().heightPx
                    )
                    if (LogUtils.isLoggableDebug()) {
                        DumpSizeLogHelper.logSize(
                            StringBuilder("Get blur wallpaper end, result = ").append(bitmap)
                                .append(" realScreenWidth = ").append(point.x)
                                .append(" , realScreenHeight = "),
                            point.y,
                            TAG
                        )
                    }
                    // The view gets a mutable ARGB_8888 copy because PopupBlurView recycles its
                    // drawable's bitmap on detach, and the cached bitmap must survive that.
                    val bitmapDrawable =
                        BitmapDrawable(launcher.resources, bitmap?.copy(Bitmap.Config.ARGB_8888, true))
                    bitmapDrawable.setBounds(0, 0, point.x, point.y)
                    view.setWallpaperDrawable(bitmapDrawable)
                }
            })
        loadBlurDragLayer(launcher, view)
        if (LogUtils.isLoggableDebug()) {
            TimeLogHelper.logElapsed(
                System.currentTimeMillis() - startTime,
                "loadPopupBlurBg use time = ",
                TAG
            )
        }
    }

    /**
     * Fallback that shows the unblurred wallpaper and a plain drag layer snapshot; each drawable
     * is skipped when its bitmap is null or there is no wallpaper manager.
     */
    fun loadPopupNoBlurBg(launcher: com.android.launcher.Launcher, view: PopupBlurView) {
        val startTime = System.currentTimeMillis()
        val point = Point(
            launcher.deviceProfile.config().widthPx,
            launcher.deviceProfile.config().heightPx
        )
        launcher.wallpaperManager?.let {
            val bitmap = it.getWallpaperBitmap(launcher)
            if (bitmap != null) {
                val bitmapDrawable = BitmapDrawable(launcher.resources, bitmap)
                bitmapDrawable.setBounds(0, 0, point.x, point.y)
                view.setWallpaperDrawable(bitmapDrawable)
            }
        }
        val dragLayerBitmap = BitmapUtils.viewToBitmap(launcher.dragLayer, 1.0f)
        if (dragLayerBitmap != null) {
            val dragLayerDrawable = BitmapDrawable(launcher.resources, dragLayerBitmap)
            dragLayerDrawable.setBounds(0, 0, point.x, point.y)
            view.setDragLayerDrawable(dragLayerDrawable)
        }
        if (LogUtils.isLoggableDebug()) {
            TimeLogHelper.logElapsed(
                System.currentTimeMillis() - startTime,
                "loadPopupNoBlurBg use time = ",
                TAG
            )
        }
    }

    /**
     * Buffer counterpart of blurBitmap: it follows the same callback setup and blend rule, but
     * always calls setParam with the radius alone, so no dither noise is added.
     */
    fun blurBitmap(
        hardwareBuffer: HardwareBuffer, radius: Float, context: Context,
        effectResultCallback: EffectResultCallbackImp, blendMode: Int = -1,
        blendColor: Color = Color.valueOf(0f, 0f, 0f, 0f),
        mixColor: Color = Color.valueOf(0f, 0f, 0f, 0f), mirrorScale: Float = 1f
    ) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "blurBitmapH")
        val oplusEffect = OplusEffect(context)
        effectResultCallback.setBlurEffect(oplusEffect)
        oplusEffect.setResultCallback(effectResultCallback, null)
        if (oplusEffect.init(hardwareBuffer)) {
            val createRenderer: OplusBlurRenderer =
                oplusEffect.createRenderer(OplusBlurRenderer::class.java)
            createRenderer.setMirroredScale(mirrorScale)
            createRenderer.setParam(radius)
            if (blendMode != -1) {
                createRenderer.setBlendMode(blendMode, blendColor, mixColor)
            }
            oplusEffect.renderEffect(createRenderer)
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }
}
