/*
 * Draws a background drawable that depends on the wallpaper, behind a root view, using alpha and
 * bounds held in a mutable BackgroundParam. Callers animate alpha through BACKGROUND_ALPHA, which
 * also invalidates the view, set the bounds through getBackgroundParams, and call drawBackground
 * during the view's draw. When mIsDarkMode is set, no drawable is loaded and nothing is drawn.
 */
package com.android.launcher3

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.IntProperty
import android.view.View
import com.android.launcher.wallpaper.WallpaperResolver
import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.oplus.basecommon.log.LogUtils

class RootViewBackgroundRenderer(view: View) {

    class BackgroundParam {
        var alpha = 0
        /**
         * Bounds start empty, so nothing visible is drawn until a caller sets them.
         */
        var backgroundRect = Rect()
    }

    companion object {
        private const val TAG = "RootViewBackgroundRenderer"

        val BACKGROUND_ALPHA = object : IntProperty<RootViewBackgroundRenderer>("backgroundAlpha") {
            override fun setValue(render: RootViewBackgroundRenderer, alpha: Int) {
                render.mBackgroundParam.alpha = alpha
                // Invalidating makes the view redraw, so drawBackground picks up the new alpha.
                render.mView.invalidate()
            }

            override fun get(render: RootViewBackgroundRenderer): Int {
                return render.mBackgroundParam.alpha
            }
        }
    }

    private var mBackgroundParam = BackgroundParam()
    private var mBackgroundDrawable: Drawable? = null
    private var mView: View = view
    /**
     * Read once at construction; later theme changes do not update it.
     */
    private var mIsDarkMode = COUIDarkModeUtil.a(mView.context)

    init {
        initBgDrawable()
    }

    private fun initBgDrawable() {
        if (mIsDarkMode) {
            LogUtils.d(TAG, "No to draw background for dark mode")
            return
        }
        // Picks the bright variant when the workspace wallpaper is bright;
        // onWallpaperBrightnessChanged reruns this to swap the drawable.
        mBackgroundDrawable = mView.context.getDrawable(if (WallpaperResolver.isWorkspaceWpBright()) {
            R.drawable.launcher_root_view_backgrorund_bright
        } else {
            R.drawable.launcher_root_view_backgrorund
        })
    }

    fun drawBackground(canvas: Canvas) {
        if (mIsDarkMode) {
            return
        }
        canvas.save()
        // Alpha and bounds are applied on every draw, so changes made since the last frame take
        // effect.
        mBackgroundDrawable?.alpha = mBackgroundParam.alpha
        mBackgroundDrawable?.bounds = mBackgroundParam.backgroundRect
        mBackgroundDrawable?.draw(canvas)
        canvas.restore()
    }

    fun getBackgroundParams(): BackgroundParam {
        return this.mBackgroundParam
    }

    /**
     * Does not invalidate the view, so the new drawable appears on the next draw.
     */
    fun onWallpaperBrightnessChanged() {
        initBgDrawable()
    }
}
