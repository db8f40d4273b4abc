/*
 * Moves the dock's spring animations, stored by string key in mAnimations, toward targets given as
 * HotseatAnimParamsStruct values. animateToFinalPosition starts the set if it is not running. It
 * then updates per-item springs, found by appending a property suffix to each item key, and after
 * that the padding, height, indicator, cell width and bottom search springs. For each spring whose
 * j is false it raises mRunningAnimationsCount before calling p, and the listener from
 * registerEndListenerForAnim lowers the count. The clear and end methods act on springs and then
 * empty the map.
 */
package com.android.launcher3.hotseat.animations

import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.model.data.ItemInfo
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils

class DockSpringAnimationSet : ResizeSpringAnimationSet() {

    fun animateToFinalPosition(toAnimParamsMap: Map<String, HotseatAnimParamsStruct>) {
        if (!this.isRunning()) {
            this.allAnimationsStarted()
        }
        toAnimParamsMap.forEach { entry ->
            if(isChildAnim(entry.key)){
                // The spring key is the entry key followed by the property name, e.g. "K" becomes
                // "KanimX".
                var anim: COUISpringAnimation? = mAnimations[entry.key.plus("animX")]
                anim?.apply {
                    // The count rises only for springs whose j is false. Each rise must be matched
                    // by one end callback before allAnimationsEnded can fire.
                    if (!this.j) {
                        mRunningAnimationsCount.incrementAndGet()
                    }

                    // When a left padding target is given, the x target is shifted by it: animX
                    // 120 with paddingLeft 24 gives 144. Without it, animX is used unchanged.
                    val hotseatAnimParamsStruct = toAnimParamsMap["key_hotseat_padding_left"]
                    if (hotseatAnimParamsStruct != null) {
                        this.p(entry.value.animX.toFloat() + hotseatAnimParamsStruct.paddingLeft)
                    }else{
                        this.p(entry.value.animX + 0f)
                    }
                }

                anim = mAnimations[entry.key.plus("cellX")]
                anim?.apply {
                    if (!this.j) {
                        mRunningAnimationsCount.incrementAndGet()
                    }
                    this.p(entry.value.cellX + 0f)
                }
                anim = mAnimations[entry.key.plus("iconSize")]
                anim?.apply {
                    if (!this.j) {
                        mRunningAnimationsCount.incrementAndGet()
                    }
                    this.p(entry.value.iconSize + 0f)
                }
                anim = mAnimations[entry.key.plus("dividerWidth")]
                anim?.apply {
                    if (!this.j) {
                        mRunningAnimationsCount.incrementAndGet()
                    }
                    // Both divider springs take their targets from the width and height of the
                    // same struct.
                    this.p(entry.value.width + 0f)
                }
                anim = mAnimations[entry.key.plus("dividerHeight")]
                anim?.apply {
                    if (!this.j) {
                        mRunningAnimationsCount.incrementAndGet()
                    }
                    this.p(entry.value.height + 0f)
                }
            }

        }
        // A container spring is updated only when both the spring and its params entry exist.
        var anim: COUISpringAnimation? = mAnimations["key_hotseat_padding_left"]
        toAnimParamsMap["key_hotseat_padding_left"]?.apply params@{
            anim?.apply {
                if (!this.j) {
                    mRunningAnimationsCount.incrementAndGet()
                }
                this.p(this@params.paddingLeft + 0f)
            }
        }
        anim = mAnimations["key_hotseat_height"]
        toAnimParamsMap["key_hotseat_height"]?.apply params@{
            anim?.apply {
                if (!this.j) {
                    mRunningAnimationsCount.incrementAndGet()
                }
                this.p(this@params.height + 0f)
            }
        }
        anim = mAnimations["key_indicator_height"]
        toAnimParamsMap["key_indicator_height"]?.apply params@{
            anim?.apply {
                if (!this.j) {
                    mRunningAnimationsCount.incrementAndGet()
                }
                // The indicator spring is driven by bottomMargin, not height.
                this.p(this@params.bottomMargin + 0f)
            }
        }
        anim = mAnimations["cellWidth"]
        toAnimParamsMap["cellWidth"]?.apply params@{
            anim?.apply {
                if (!this.j) {
                    mRunningAnimationsCount.incrementAndGet()
                }
                this.p(this@params.width + 0f)
            }
        }
        val launcher = HotseatSpringCenterLayoutAnimation.getLauncher()
        // The bottom search width is animated only when a launcher exists and the bottom search
        // view is shown or its switch is on.
        if (launcher != null && BottomSearchManager.isBottomSearchViewShownOrItsSwitchOn(launcher)) {
            anim = mAnimations["bottom_search_view_width"]
            toAnimParamsMap["bottom_search_view_width"]?.apply params@{
                anim?.apply {
                    if (!this.j) {
                        mRunningAnimationsCount.incrementAndGet()
                    }
                    this.p(this@params.bottomWidth + 0f)
                }
            }
        }
    }

    /**
     * Calls s only on springs whose q is true, then drops every entry, so getAnimationByTag
     * returns null until springs are added again.
     */
    fun clearAllAnimations() {
        mAnimations.forEach {
            if ((it.value as COUISpringAnimation).q()) {
                (it.value as COUISpringAnimation).s()
            }
        }
        mAnimations.clear()
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Hotseat", TAG, "clearAllAnimations dock spring animation")
        }
    }

    fun clearAnimation(itemInfo: ItemInfo) {
        mAnimations.forEach {
            // Only springs whose key starts with the getPackageAndType prefix and whose q is true
            // are acted on and removed. Every other spring stays in the map.
            if (it.key.startsWith(HotseatItemUtils.getPackageAndType(itemInfo)) && it.value.q()) {
                it.value.s()
                mAnimations.remove(it.key)
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        "Hotseat",
                        TAG,
                        "clearAnimation dock spring animation $itemInfo"
                    )
                }
            }
        }
    }

    /**
     * Same as clearAllAnimations, except that u is called instead of s on each spring whose q is
     * true.
     */
    fun endAllAnimations() {
        mAnimations.forEach {
            if ((it.value as COUISpringAnimation).q()) {
                (it.value as COUISpringAnimation).u()
            }
        }
        mAnimations.clear()
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Hotseat", TAG, "endAllAnimations dock spring animation")
        }
    }

    /**
     * Returns null for a tag with no spring, including after a clear.
     */
    fun getAnimationByTag(tag:String) : COUISpringAnimation?{
        return mAnimations[tag]
    }

    override fun registerEndListenerForAnim(animation: COUISpringAnimation?) {
        if (animation == null) {
            LogUtils.i(TAG, "addEndListenerForAnim error animation = null")
            return
        }
        animation.a(object : COUIDynamicAnimation.OnAnimationEndListener {
            override fun onAnimationEnd(
                dynamicAnimation: COUIDynamicAnimation<*>?,
                canceled: Boolean,
                value: Float,
                velocity: Float
            ) {
                // A negative count means more end callbacks arrived than rises were made. This is
                // only logged.
                val remindCount = mRunningAnimationsCount.decrementAndGet()
                if (LogUtils.isLoggableInfo() && remindCount < 0) {
                    LogUtils.i(TAG, "onAnimationEnd error remindCount=$remindCount")
                }
                // Only the callback that brings the count to exactly zero reports the end of the
                // whole set and passes this listener to i. A count that has gone below zero never
                // triggers it.
                if (remindCount == 0) {
                    allAnimationsEnded(dynamicAnimation, canceled, value, velocity)
                    animation.i(this)
                }
            }
        })
    }

    private fun isChildAnim(key : String) : Boolean{
        return key != "key_hotseat_padding_left" && key != "key_hotseat_height" && key != "cellWidth"
    }

    companion object{
        private const val TAG = "DockSpringAnimationSet"
    }
}
