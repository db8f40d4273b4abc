/*
 * Draws the relay app's icon in the dock as a square filled by a bitmap shader, and starts the
 * relay when tapped. updateRelayData builds the shader and scales it to the view, onMeasure
 * chooses the square's side, and onDockViewScroll and updatePaintFilter change scale and tint
 * while the dock scrolls. A click marks the shared RecentRelayInteraction as clicked, starts the
 * relay, then clears its relayData, so a second tap finds nothing to start.
 */
package com.oplus.quickstep.relay.widget

import android.app.Activity
import android.content.Context
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.view.View
import com.android.launcher.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AnimatorListeners
import com.android.launcher3.hotseat.expand.ExpandDataManager
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.dock.DockFeedbackEffect
import com.oplus.quickstep.relay.RecentRelayInteraction
import com.oplus.quickstep.relay.data.RelayData
import com.oplus.quickstep.utils.OplusTaskUtils

class RecentRelayIconView(context: Context, private var mInteraction: RecentRelayInteraction) :
        View(context) {
    private companion object {
        private const val TAG = "RecentRelayIconView"
    }

    private var mBitmapShader: BitmapShader? = null
    private val mMatrix = Matrix()
    private val mIconPaint = Paint()

    init {
        DockFeedbackEffect(this,mIconPaint)
        setOnClickListener {
            val activity = mInteraction.recentsView.activity
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onClick(), startType=${mInteraction.relayData?.startType}")
            }
            mInteraction.clicked = true
            // In launcher recents the relay starts only from the end callback of the move to
            // NORMAL; if the activity is not a Launcher, the safe calls skip goToState and
            // startRelay never runs.
            if (mInteraction.recentsView is LauncherRecentsView) {
                // Return to the normal launcher state first, then start the relay once the animation ends
                (activity as? Launcher)?.stateManager?.goToState(
                    LauncherState.NORMAL,
                    true,
                    AnimatorListeners.forEndCallback(Runnable { startRelay(activity) })
                )
            } else {
                startRelay(activity)
            }
        }
    }

    /**
     * Starting must come before relayData is nulled, otherwise there would be no data left to
     * start.
     */
    private fun startRelay(activity: Activity) {
        mInteraction.relayData?.start(activity)
        mInteraction.relayData = null
        ExpandDataManager.clearDockerAppConnectData(true)
    }

    fun updateRelayData(relayData: RelayData?) {
        val bitmap = relayData?.bitmap
        if (bitmap != null) {
            bitmap.prepareToDraw()
            // DECAL leaves everything outside the bitmap transparent, so the full-view rect in
            // onDraw shows nothing past the scaled bitmap's edges.
            mBitmapShader = BitmapShader(bitmap, Shader.TileMode.DECAL, Shader.TileMode.DECAL)
            val defaultSize = OplusTaskUtils.getDockIconSize(resources)
            // Maps the bitmap width onto the view height, for example a 192 px wide bitmap in a
            // 144 px high view gives 0.75; before the first measure the height is 0, so the dock
            // icon size is used.
            val scale =
                    (if (measuredHeight == 0) defaultSize else measuredHeight).toFloat() /
                            bitmap.width.toFloat()
            // In stack layout the shared matrix is left unchanged, so it keeps the last scale set
            // here, or identity if none was set.
            if (!CommonSettingsValueProxy.isStackLayout()) {
                mMatrix.setScale(scale, scale)
            }
            mBitmapShader?.setLocalMatrix(mMatrix)
            mIconPaint.setShader(mBitmapShader)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "updateRelayData(), scale=$scale, h=$measuredHeight, defaultSize=$defaultSize"
                )
            }
        } else {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "updateRelayData(), bitmap set null")
            }
            mBitmapShader = null
            mIconPaint.setShader(null)
        }
        this.invalidate()
    }

    fun onDockViewScroll(firstIconFilter: ColorFilter?, scale: Float) {
        // -1 means keep the current scale.
        if (scale != -1f) {
            this.scaleX = scale
            this.scaleY = scale
        }
        if (firstIconFilter != null) {
            mIconPaint.colorFilter = firstIconFilter
        } else {
            // With no filter given, it falls back to the undimmed start state.
            updatePaintFilter(true)
        }
        this.invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The shader supplies the image; with no shader only the paint color fills the rect, and
        // updatePaintFilter gives that color alpha 0.
        canvas.drawRect(0f, 0f, this.measuredWidth.toFloat(), this.measuredHeight.toFloat(), mIconPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Normal layout uses the parent's height for both sides and ignores the width spec; stack
        // layout uses a fixed dimension.
        val size =
                if (!CommonSettingsValueProxy.isStackLayout()) {
                    MeasureSpec.getSize(heightMeasureSpec)
                } else {
                    context.resources.getDimensionPixelSize(R.dimen.relay_view_icon_size)
                }
        setMeasuredDimension(size, size)
    }

    /**
     * isStart true gives no tint and gray channels of 255; false tints 0.2 toward the scrim dim
     * color and sets the channels to 255 - 51 = 204. Without a shader, the color's alpha is 0, so
     * nothing shows.
     */
    fun updatePaintFilter(isStart: Boolean) {
        var stackPages = if (isStart) 0f else 1f
        var alpha = 255 - (stackPages * 0.2f * 255).toInt()
        if (mBitmapShader != null) {
            mIconPaint.setColorFilter(Utilities.makeColorTintingColorFilter(
                RecentsView.getForegroundScrimDimColor(context), if (isStart) 0f else 0.2f))
            mIconPaint.setColor(Color.argb(255, alpha, alpha, alpha))
        } else {
            mIconPaint.setColorFilter(null)
            mIconPaint.setColor(Color.argb(0, alpha, alpha, alpha))
        }
    }
}
