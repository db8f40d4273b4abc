/*
 * Cross-fades two stacked drawables: the theme drawable as the bottom layer and the default
 * drawable on top. It keeps their alphas complementary through the themeAlpha property, which sets
 * the theme alpha to v and the default alpha to 255 − v. The initial v comes from the launcher's
 * current state. showDefaultDrawable jumps to v = 0, and starDrawableAlphaAnim drives the same
 * property with a spring. Bounds and corner radius are pushed to both layers so they stay aligned.
 */
package com.android.launcher3.folder

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Debug
import androidx.dynamicanimation.animation.FloatPropertyCompat
import com.android.launcher.Launcher
import com.android.launcher3.LauncherState
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.log.LogUtils

class LayerNormalDrawable(mDefaultThemeDrawable: Drawable, mThemeDrawable: Drawable) : LayerDrawable(arrayOf(mThemeDrawable, mDefaultThemeDrawable)) {

    /**
     * These are the same two drawables handed to the LayerDrawable superclass; themeAlpha,
     * setBounds and setRadius act on them directly.
     */
    var mDefaultThemeDrawable: Drawable
    var mThemeDrawable: Drawable
    /**
     * Set true in init. While it is true, setAlpha writes only the theme drawable; otherwise it
     * writes only the default one.
     */
    private var mCurrentState: Boolean
    private var mDrawableSpringAnim: COUISpringAnimation? = null

    /**
     * Example: a value of 200 gives the theme an alpha of 200 and the default 55. A value of 0
     * hides the theme and shows the default fully.
     */
    private val themeAlpha: FloatPropertyCompat<LayerNormalDrawable> =
        object : FloatPropertyCompat<LayerNormalDrawable>("blur_alpha") {
            override fun getValue(drawable: LayerNormalDrawable): Float {
                return drawable.mThemeDrawable.alpha.toFloat()
            }

            override fun setValue(drawable: LayerNormalDrawable, value: Float) {
                drawable.mThemeDrawable.alpha = value.toInt()
                drawable.mDefaultThemeDrawable.alpha = (255 - value).toInt()
            }
        }

    companion object {
        private const val TAG = "LayerNormalDrawable"
    }

    init {
        this.mDefaultThemeDrawable = mDefaultThemeDrawable
        this.mThemeDrawable = mThemeDrawable
        this.mCurrentState = true
        // Applies the state-based alpha at construction, so the first draw already matches the
        // launcher state.
        themeAlpha.setValue(this, getStateAlpha().toFloat())
    }

    private fun getStateAlpha(): Int {
        var alpha = 255
        // If no launcher activity has been created yet, or its manager or state is null, alpha
        // stays 255 and the theme layer shows.
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
        if (launcher != null) {
            val manager = launcher.getStateManager()
            if (manager != null) {
                val state = manager.getState()
                if (state != null) {
                    // TOGGLE_BAR and PAGE_PREVIEW show the default layer (0); every other state
                    // shows the theme layer (255).
                    alpha = if (state == LauncherState.TOGGLE_BAR || state == LauncherState.PAGE_PREVIEW) 0 else 255
                }
            }
        }
        return alpha
    }

    override fun setAlpha(alpha: Int) {
        if (mCurrentState) mThemeDrawable.alpha = alpha else mDefaultThemeDrawable.alpha = alpha
    }

    /**
     * Both layers get identical bounds, so they overlap exactly.
     */
    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        mDefaultThemeDrawable.setBounds(left, top, right, bottom)
        mThemeDrawable.setBounds(left, top, right, bottom)
    }

    /**
     * Only layers that are GradientDrawable take the radius; any other kind keeps its shape.
     */
    fun setRadius(cornerRadius: Float) {
        if (mDefaultThemeDrawable is GradientDrawable) {
            (mDefaultThemeDrawable as GradientDrawable).cornerRadius = cornerRadius
        }
        if (mThemeDrawable is GradientDrawable) {
            (mThemeDrawable as GradientDrawable).cornerRadius = cornerRadius
        }
    }

    fun showDefaultDrawable() {
        themeAlpha.setValue(this, 0f)
    }

    /**
     * 控制自适应文件夹的底板和毛玻璃透明变化为动画
     *
     * @param show true 显示毛玻璃, false 显示自适应底板
     */
    fun starDrawableAlphaAnim(show: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "starDrawableAlphaAnim: show = $show, caller = ${Debug.getCallers(3)}")
        }
        val anim = mDrawableSpringAnim
        if (anim != null && anim.f()) {
            mDrawableSpringAnim?.c()
        }
        // Following the themeAlpha mapping, 255 ends with the theme layer opaque and 0 ends with
        // the default layer opaque.
        val alpha = if (show) 255 else 0
        val spring = COUISpringForce(alpha.toFloat())
        spring.a(0f)
        spring.d(0.25f)
        val animation: COUISpringAnimation = COUISpringAnimation(this, themeAlpha)
        animation.t(spring)
        animation.m(mThemeDrawable.alpha.toFloat())
        // Stored so that the next call can reach this animation before replacing it.
        mDrawableSpringAnim = animation
        animation.v()
    }

    /**
     * Example output:
     * LayerNormalDrawable[themeA=255,defA=0,drawableAlpha=…,bounds=…,isVisible=true].
     */
    fun toFolderDumpSummary(): String {
        val builder = StringBuilder()
        builder.append("LayerNormalDrawable[").append("themeA=")
            .append(mThemeDrawable.alpha).append(",defA=")
            .append(mDefaultThemeDrawable.alpha).append(",drawableAlpha=")
            .append(alpha).append(",bounds=").append(bounds).append(",isVisible=")
            .append(isVisible).append("]")
        return builder.toString()
    }

}
