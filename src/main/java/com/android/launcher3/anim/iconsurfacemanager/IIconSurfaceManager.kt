/*
 * Declares the operations IconSurfaceHolder relies on to draw a clicked launcher view's icon into
 * a SurfaceControl-backed IconSurface and to track the window animation tied to it. Every View
 * parameter is nullable, so the holder can pass its recorded views straight through even after it
 * has cleared them. The holder first asks isViewSupportAsync, then reuses a surface through
 * getIconSurfaceIfPossible or builds one with transferViewToSurface, brackets the animation with
 * startWindowAnim and endWindowAnim, and ends with one of the release methods.
 */
package com.android.launcher3.anim.iconsurfacemanager

import android.graphics.Bitmap
import android.view.SurfaceControl
import android.view.SurfaceView
import android.view.View
import android.view.ViewRootImpl
import com.android.launcher3.anim.floatingdrawable.DrawableSize
import com.android.launcher3.anim.floatingdrawable.IconSurface
import com.android.quickstep.util.SurfaceTransaction

interface IIconSurfaceManager {

    fun canSetIconVisibleOnAnimationEnd(view: View?, needCheckRemoteInterrupt: Boolean): Boolean

    /**
     * reset has a default value but animType after it does not, so a call that leaves out reset
     * must pass animType by name; IconSurfaceHolder passes all four arguments by position.
     */
    fun endWindowAnim(view: View?, fromIcon: Boolean, reset: Boolean = false, animType: Int)

    fun forceReleaseIconSurface()

    fun forceReleaseIconSurface(reset: Boolean)

    fun forceReleaseIconSurfaceSafely(reset: View?)

    fun forceReleaseLastIconSurfaceSafely(reset: View?)

    fun getCurrentRunningAnim(clickedView: View?): Int

    fun getCurrentSurfaceId(clickedView: View?): Int

    fun getIconSurfaceIfPossible(
        clickedView: View?,
        iconSCContainer: SurfaceView?,
        needRedraw: Boolean,
        doingZoomAnim: Boolean,
    ): IconSurface?

    fun getLauncherCardBitmap(view: View?): Bitmap?

    fun getViewId(view: View?): Int

    fun hideIconSurface()

    fun isAllAppsIcon(view: View?): Boolean

    fun isAnimRunning(clickedView: View?, printDebugInfo: Boolean): Boolean

    fun isClickedViewSeedlingCard(clickedView: View?): Boolean

    fun isCurrentIconSurfaceValid(clickedView: View?): Boolean

    fun isIconSurfaceAnimRunning(): Boolean

    fun isViewAnimRunning(clickedView: View?, doingZoomAnim: Boolean): Boolean

    fun isViewInterruptEnable(clickedView: View?): Boolean

    fun isViewSupportAsync(clickedView: View?): Boolean

    fun releaseIconSurface(clickedView: View?)

    fun releaseLastIconSurface(clickedView: View?)

    fun reparentIconSurface(icon: View?, sc: SurfaceView?)

    fun setLastClickedViewId(clickedView: View?)

    fun setRemoteInterrupt(clickedView: View?, interrupt: Boolean)

    fun startWindowAnim(view: View?, fromIcon: Boolean)

    /**
     * Unlike getIconSurfaceIfPossible, this returns a non-null IconSurface; the holder keeps it as
     * its current surface and names it from getViewId, for example "42-iconViewSurface".
     */
    fun transferViewToSurface(
        clickedView: View?,
        iconChartView: View?,
        viewRootImpl: ViewRootImpl?,
        iconContainerSurface: SurfaceView?,
        surfaceName: String,
        width: Int,
        height: Int,
        position: DrawableSize,
        isIconClamped: Boolean,
        bgSize: Int,
        needAdjustCornerRadius: Boolean,
    ): IconSurface

    fun trySetIconSurfaceProp(
        view: View?,
        sc: SurfaceControl?,
        transaction: SurfaceTransaction?,
        param: IconTransitionParam?,
    )
}
