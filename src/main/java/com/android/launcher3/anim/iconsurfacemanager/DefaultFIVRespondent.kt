/*
 * Implements every FivAction member as an empty body, so a caller can hold a respondent that
 * ignores all events.
 */
package com.android.launcher3.anim.iconsurfacemanager

import android.view.MotionEvent
import android.view.View
import com.android.launcher3.views.FloatingIconView
import callback.RecentClickCallback
import callback.RecentTouchCallback

/**
 * Open so subclasses override only what they need; AsyncFIVRespondent leaves updateForBlockReuse
 * and the click, touch and floating icon setters as these no-ops.
 */
open class DefaultFIVRespondent : FivAction {
    override fun recycle() {}

    override fun updateForBlockReuse(isOpening: Boolean) {}

    override fun setClickListener(listener: View.OnClickListener) {}

    override fun setTouchListener(listener: View.OnTouchListener) {}

    override fun setFloatingIconView(fiv: FloatingIconView?) {}

    override fun releaseSurfaceAndFinish() {}

    override fun releaseSurfaceAndFinishForBack() {}

    override fun interceptSurfaceRelease() {}

    override fun prepareForRecentAnimReverse(downTouchOps: RecentTouchCallback<MotionEvent>?, clickOpts: RecentClickCallback<Any>?) {}

    override fun resetRecentReverseOpts() {}

    override fun setFastFinishRunnable(runnable: Runnable?) {}

    override fun blockSurfaceAndFinish(suppressBlur: Boolean) {}

    override fun fastFinish() {}
}
