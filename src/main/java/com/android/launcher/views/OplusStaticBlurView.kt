/*
 * A view that shows a blurred bitmap as its background and starts fully transparent and hidden. It
 * listens for blur cache changes. Each new bitmap is wrapped in a drawable on the main thread,
 * through the launcher's transition manager. The bitmap it replaces is then recycled. The setAlpha
 * override ties visibility to alpha, so zero alpha always means GONE.
 */
package com.android.launcher.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Debug
import android.util.AttributeSet
import android.view.View
import com.android.common.util.PlatformLevelUtils
import com.android.launcher.Launcher
import com.android.launcher.UiConfig
import com.android.launcher.wallpaper.BlurCache
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.BitmapUtils
import java.lang.ref.WeakReference

class OplusStaticBlurView : View, BlurCache.OnBlurCacheChangedListener {

    companion object {
        private const val TAG = "OplusStaticBlurView"
        private const val DEBUG_CALLERS = 18
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        init(context)
    }

    private fun init(context: Context) {
        // Starting at zero alpha also sets GONE, through the setAlpha override below.
        alpha = 0f
        // Where the platform cannot blur and the static blur view is not disabled, a plain color
        // is used in place of a blur bitmap.
        if (PlatformLevelUtils.isBlurUnavailable(context)
            && !UiConfig.isDisableStaticBlurView()
        ) {
            background = ColorDrawable(context.getColor(R.color.popup_no_blur_background))
        }
    }


    override fun onBlurBitmapChanged(bitmap: Bitmap?, oldBitmap: Bitmap?, fromRelaunch: Boolean) {
        // Only weak references are captured, so the deferred task does not keep the context or
        // bitmaps alive. If the context is collected first, the background is left unchanged.
        val context = WeakReference(context)
        val newBg = bitmap?.let { WeakReference(it) }
        val oldBg = oldBitmap?.let { WeakReference(it) }

        Executors.MAIN_EXECUTOR.execute {
            // This switch is handed to the launcher's checkAllTransitionEnded. If the context is
            // not a Launcher or has no transition manager, it never runs and the old bitmap is not
            // recycled.
            val runBgSwitch = {
                val newBgRef = newBg?.get()
                val oldBgRef = oldBg?.get()
                val contextRef = context.get()
                contextRef?.resources?.let {
                    this.background =
                        if (newBgRef != null) BitmapDrawable(it, newBgRef) else null
                    // After a relaunch, the view is shown at once if the launcher is settled in
                    // ALL_APPS; otherwise its alpha is left alone.
                    val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
                    if (fromRelaunch && launcher != null) {
                        launcher.stateManager?.let { stateManager ->
                            if (stateManager.isInStableState(LauncherState.ALL_APPS)) {
                                this@OplusStaticBlurView.alpha = 1f
                            }
                        }
                    }
                }
                LogUtils.d(
                    "Wallpapers",
                    TAG,
                    "onBlurBitmapChanged, bitmap = $newBgRef, willRecycle oldBitmap = $oldBgRef"
                )
                if (!fromRelaunch) (context.get() as? Launcher)?.recycleBlurBitmapFromVM()
                if (oldBgRef != null && BitmapUtils.isBitmapLegal(oldBgRef)) {
                    // The old bitmap is recycled only after the new background has replaced it,
                    // and only when BitmapUtils accepts it as legal.
                    oldBgRef.recycle()
                }
            }
            (context.get() as? Launcher)?.appTransitionManager?.checkAllTransitionEnded(runBgSwitch)
        }
    }

    override fun setAlpha(alpha: Float) {
        super.setAlpha(alpha)
        // Visibility follows alpha: 0 hides the view with GONE, and any other value, such as 0.3,
        // makes it VISIBLE.
        if (alpha == 0f) {
            visibility = GONE
        } else if (visibility != View.VISIBLE) {
            visibility = VISIBLE
        }
        // Only the endpoints 0 and 1 are logged with their callers, so intermediate animation
        // frames add no log lines.
        if (LogUtils.isLoggableVerbose()) {
            if (alpha == 0f || alpha == 1f) {
                LogUtils.v(TAG, "blur view setAlpha, $alpha, Callers = ${Debug.getCallers(DEBUG_CALLERS)}")
            }
        }
    }
}
