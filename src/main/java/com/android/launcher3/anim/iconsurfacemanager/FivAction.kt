/*
 * Declares what an animation respondent must answer: surface release, back, blocking,
 * interception, fast finish, recycling, reverse Recent animation setup and reset, and listener and
 * view setters.
 */
package com.android.launcher3.anim.iconsurfacemanager

import android.view.MotionEvent
import android.view.View
import com.android.launcher3.views.FloatingIconView
import callback.RecentClickCallback
import callback.RecentTouchCallback

interface FivAction {
    fun recycle()

    fun updateForBlockReuse(isOpening: Boolean)

    fun releaseSurfaceAndFinish()

    fun releaseSurfaceAndFinishForBack()

    fun resetRecentReverseOpts()
    fun prepareForRecentAnimReverse(downTouchOps: RecentTouchCallback<MotionEvent>?, clickOpts: RecentClickCallback<Any>?)
    /**
     * In AsyncFIVRespondent this makes only the next releaseSurfaceAndFinish skip its finish
     * callback.
     */
    fun interceptSurfaceRelease()
    fun blockSurfaceAndFinish(suppressBlur: Boolean)

    fun fastFinish()

    fun setTouchListener(listener: View.OnTouchListener)

    fun setClickListener(listener: View.OnClickListener)

    fun setFloatingIconView(fiv: FloatingIconView?)
    fun setFastFinishRunnable(runnable: Runnable?)
}
