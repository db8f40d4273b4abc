/*
 * Steps a spring once per frame from the Choreographer's last frame time in nanoseconds: the first
 * frame only records a baseline, and later frames advance the spring by the delta, clamp it to
 * min/max, apply it and end when finished.
 */
package com.android.quickstep.util.animation

import android.util.FloatProperty
import android.view.Choreographer

class SpringAnimationNs<T> : SpringAnimation {
    constructor(floatValueHolder: FloatValueHolder) : super(floatValueHolder)
    constructor(floatValueHolder: FloatValueHolder, finalPosition: Float) : super(floatValueHolder, finalPosition)
    constructor(obj: T, property: FloatProperty<T>) : super(obj, property)
    constructor(obj: T, property: FloatProperty<T>, finalPosition: Float) : super(obj, property, finalPosition)

	override fun doAnimationFrame(frameTime: Long): Boolean {
		if(!mRunning){
			return false
		}
		val currentFrameTime =  Choreographer.getInstance().lastFrameTimeNanos
		if(mLastFrameTime == 0L){
			mLastFrameTime = currentFrameTime
			this.setPropertyValue(mValue)
			return false
		}
        var jank = currentFrameTime - mLastFrameTime
        try {
            val frameIntervalNs = com.oplus.wrapper.view.Choreographer.getSfInstance().frameIntervalNanos
            // Any delta up to one and a half intervals becomes exactly one interval: with 16.67 ms
            // frames, a 20 ms or 10 ms delta steps 16.67 ms, while 30 ms stays 30 ms.
            if (jank - frameIntervalNs <= frameIntervalNs / 2) {
                jank = frameIntervalNs
            }
        } catch (e: NoSuchMethodError) {
            // frame interval not available, keep the measured delta
        }
		mLastFrameTime += jank
		var finish = updateValueAndVelocity(jank)
		mValue = Math.min(mValue, mMaxValue)
		mValue = Math.max(mValue, mMinValue)
		setPropertyValue(mValue)
		if(finish){
			endAnimationInternal(false)
		}
		return finish
	}
}
