/*
 * Keeps, for each view, a cache of spring animations keyed by the property they animate, creating
 * each animation on first request and reusing it afterwards. Callers get or configure an animation
 * through getOrCacheSpringAnim or its per-property wrappers, then run it with start or
 * animateToFinalPosition; both of these go through onViewSpringAnimStart. Each cancel or end comes
 * back through the callback registered at creation into onViewSpringAnimCancelOrEnd. Those two
 * methods keep a per-view count of running animations and a per-view canceled flag, so a view's
 * listeners hear start once when its first animation begins and end once when its last finishes.
 * Success follows only if none was canceled. When no view has a running count left, an optional
 * trace section is closed and one helper-wide callback runs.
 */
package com.android.launcher3.util

import android.util.ArrayMap
import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.quickstep.utils.TracePrintUtil

/**
 * add view spring animation cache
 */
open class ViewSpringAnimationHelper(maxCache : Int) {

    /**
     * Holds one view's animations, with at most one animation per property key, and the listeners
     * that the outer helper notifies for that view as a whole.
     */
    open class ViewSpringAnimSet {

        /**
         * Filled only by getOrCacheSpringAnim, keyed by the property object, and never pruned
         * while the set lives.
         */
        var mAnimations : MutableMap<Any, COUISpringAnimation> = mutableMapOf()
        /**
         * Null means no listeners; addListener creates the list lazily and removeListener returns
         * it to null once it empties.
         */
        private var mListeners : ArrayList<Listener>? = null

        /**
         * Every callback has an empty default, so a subclass overrides only what it needs. Start
         * fires on a view's first running animation, end when its count drops to zero, success
         * right after end when nothing was canceled, and cancel from cancel(view).
         */
        abstract class Listener {
            open fun onAnimationStart(view: View) {}

            open fun onAnimationCancel(view: View) {}

            open fun onAnimationEnd(view: View) {}

            open fun onAnimationSuccess(view: View) {}
        }

        /**
         * Calls c() on every cached animation, whether or not it reports running, and sends no
         * listener calls itself.
         */
        private fun cancelAnimations() {
            mAnimations.forEach { (_, anim) ->
                anim.c()
            }
        }

        /**
         * The contains check keeps the same instance from being registered twice, which would make
         * every notify loop call it twice.
         */
        fun addListener(listener : Listener) {
            if (mListeners == null) {
                mListeners = arrayListOf()
            }
            if (mListeners?.contains(listener) != true) {
                mListeners?.add(listener)
            }
        }

        private fun notifyCancelListeners(view: View) {
            mListeners?.forEach { listener ->
                listener.onAnimationCancel(view)
            }
        }

        /**
         * Does nothing, not even notify cancel listeners, unless at least one animation reports
         * running; otherwise cancelAnimations runs first and cancel listeners are notified
         * afterwards.
         */
        open fun cancel(view: View) {
            if (isAnimRunning()) {
                cancelAnimations()
                notifyCancelListeners(view)
            }
        }

        /**
         * Drops only the listeners; the animations stay in mAnimations and can be reused.
         */
        open fun clear() {
            removeAllListeners()
        }

        /**
         * Returns true at the first animation whose j flag is set; an empty map, or one where no
         * flag is set, gives false.
         */
        fun isAnimRunning() : Boolean {
            if (mAnimations.isNotEmpty()) {
                for (entry in mAnimations.entries) {
                    if (entry.value.j) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Called by the outer helper when the view's running count reaches zero, before any
         * success notification.
         */
        fun notifyEndListeners(view: View) {
            mListeners?.forEach { listener ->
                listener.onAnimationEnd(view)
            }
        }

        fun notifyStartListeners(view: View) {
            mListeners?.forEach { listener ->
                listener.onAnimationStart(view)
            }
        }

        fun notifySuccessListeners(view: View) {
            mListeners?.forEach { listener ->
                listener.onAnimationSuccess(view)
            }
        }

        fun removeAllListeners() {
            mListeners?.clear()
            mListeners = null
        }

        /**
         * Emptying the list resets it to null, the same state a fresh set starts in.
         */
        fun removeListener(listener: Listener) {
            mListeners?.remove(listener)
            if (mListeners?.size == 0) {
                mListeners = null
            }
        }

    }

    /**
     * One set per view. maxCache only sizes the initial capacity of the map and puts no limit on
     * it. Entries are added by getOrCacheSpringAnim and removed only by the clear methods.
     */
    private var mViewSpringAnimCache = ArrayMap<View, ViewSpringAnimSet>(maxCache)
    /**
     * A missing entry is treated the same as zero. The start handler adds to it, the cancel or end
     * handler subtracts without going below zero, and the entry is removed when it reaches zero.
     */
    private var mRunningSpringAnimSize = ArrayMap<View, Int>(maxCache) //记录正在播放的动画数量，帮助判断什么时候调用onEnd
    /**
     * Once any animation in the current run of a view ends canceled, the flag stays set, which
     * suppresses success for the whole run until the count reaches zero and the entry is removed.
     */
    private var mRunningSpringCanceled = ArrayMap<View, Boolean>(maxCache) //记录动画是否被cancel了

    /**
     * Single slot, replaced by setOnAllAnimCachesEnd and invoked each time a cancel or end leaves
     * no view with a positive count.
     */
    private var mOnAllAnimCachesEnd : (() -> Unit)? = null
    /**
     * Null when no trace section is open; closed either by the cancel or end handler or by setting
     * a different type.
     */
    private var mViewSpringAnimCacheTraceType : TracePrintUtil.Type? = null

    /**
     * Creates the animation if it is missing, with no spring type or bounds, so a later call must
     * still configure it. The end listener is passed to a and the update listener to b.
     */
    private fun addPropertyListener(
        view: View, property: FloatPropertyCompat<View>,
        endListener: COUIDynamicAnimation.OnAnimationEndListener? = null,
        updateListener: COUIDynamicAnimation.OnAnimationUpdateListener? = null
    ) {
        getOrCacheSpringAnim(view, property).let {
            it.a(endListener)
            it.b(updateListener)
        }
    }

    /**
     * dst is not handed to getOrCacheSpringAnim; the target reaches the animation only through
     * p(dst) inside animateToFinalPosition, which also counts the start.
     */
    private fun View.animateSpringPropertyTo(
        property : FloatPropertyCompat<View>, dst : Float,
        springType: SpringType?, minimumVisibleChange: Float? = null
    ) {
        animateToFinalPosition(
            getOrCacheSpringAnim(
                target = this,
                property = property,
                springType = springType,
                minimumVisibleChange = minimumVisibleChange
            ), dst)
    }

    private fun View.getOrCacheSpringScaleAnim(
        start: Float? = null, dst: Float? = null, springType: SpringType?,
        minimumVisibleChange: Float? = SPRING_MIN_VISIBLE_CHANGE_ALPHA
    )  : COUISpringAnimation {
        return getOrCacheSpringAnim(
            target = this,
            property = SPRING_SCALE, springType = springType, start = start,
            dst = dst, minimumVisibleChange = minimumVisibleChange)
    }

    /**
     * For example, with alpha and scale running the count is 2. Alpha ends canceled: the count
     * drops to 1 and the flag is set, but nothing is notified. Scale then ends normally: the count
     * reaches 0, so end listeners fire and success is skipped because the flag is set. Both
     * entries are then removed. An end for a view with no count entry also notifies end and
     * success.
     */
    private fun onViewSpringAnimCancelOrEnd(view:View, animation: COUIDynamicAnimation<*>, canceled: Boolean, value: Float, velocityPerSec: Float) {
        if (mRunningSpringAnimSize[view] != null) {
            mRunningSpringAnimSize[view]?.let {
                if (it > 0) {
                    mRunningSpringAnimSize[view] = it - 1
                }
            }
        }
        if (canceled) {
            mRunningSpringCanceled[view] = true
        }
        if (mRunningSpringAnimSize[view] == null || mRunningSpringAnimSize[view] == 0) {
            mViewSpringAnimCache[view]?.notifyEndListeners(view)
            if (mRunningSpringCanceled[view] == null || mRunningSpringCanceled[view] == false) {
                mViewSpringAnimCache[view]?.notifySuccessListeners(view)
            }
            mRunningSpringAnimSize.remove(view)
            mRunningSpringCanceled.remove(view)
        }
        // The check spans every view, so the trace end and the helper-wide callback wait until the
        // last running view finishes.
        if (!isAnimCacheRunning()) {
            mViewSpringAnimCacheTraceType?.let {
                TracePrintUtil.asyncTraceEnd(it)
            }
            mViewSpringAnimCacheTraceType = null
            mOnAllAnimCachesEnd?.invoke()
        }
    }

    /**
     * For example, alpha starts and the count goes from absent to 1, so start listeners fire.
     * Scale starts next and the count becomes 2, with no second notification.
     */
    private fun onViewSpringAnimStart(view:View, animation: COUIDynamicAnimation<*>) {
        if (mRunningSpringAnimSize[view] == null) {
            mRunningSpringAnimSize[view] = 1
        } else {
            mRunningSpringAnimSize[view]?.let {
                mRunningSpringAnimSize[view] = it + 1
            }
        }
        if (mRunningSpringAnimSize[view] == 1) {
            mViewSpringAnimCache[view]?.notifyStartListeners(view)
        }
    }

    /**
     * Always returns a cached animation, creating the view's set and the property's animation on
     * first use. The callback registered on creation forwards every cancel or end to
     * onViewSpringAnimCancelOrEnd. The arguments are then applied on every call, new or cached; a
     * null argument leaves the existing setting alone. Nothing here starts the animation or
     * touches the running count.
     */
    fun <T : View>getOrCacheSpringAnim(
        target: T,
        property: FloatPropertyCompat<T>,
        springType: SpringType? = null,
        start: Float? = null, dst: Float? = null,
        minimumVisibleChange: Float? = null
    ) : COUISpringAnimation {
        val set = mViewSpringAnimCache[target] ?: ViewSpringAnimSet().also {
            mViewSpringAnimCache[target] = it
        }

        // Keys compare as property objects, so SPRING_SCALE, SCALE_X and SCALE_Y are separate
        // animations on the same view even though all of them write scaleX.
        return (set.mAnimations[property] ?: COUISpringAnimation(target, property).also {
            it.a { animation, canceled, value, velocity ->
                onViewSpringAnimCancelOrEnd(target, animation, canceled, value, velocity)
            }
            set.mAnimations[property] = it
        }).also {
            // A null springType returns early in setSpringType, so a cached animation keeps its
            // earlier spring settings.
            it.setSpringType(springType)
            if (start != null) it.m(start)
            // Creates and attaches a force when none exists, so a target can be stored before any
            // spring type is set; setSpringType later reuses this same force.
            if (dst != null) (it.A ?: COUISpringForce().also { force -> it.A = force }).i = dst
            if (minimumVisibleChange != null) it.k(minimumVisibleChange)
        }
    }

    /**
     * Subclasses that override this should still clear the cache, or views and their listeners
     * stay held in the maps.
     */
    open fun onDestroy() {
        clearAllViewSpringAnim()
    }

    /**
     *  默认参数加持
     */

    fun addScaleListener(
        view: View,
        endListener: COUIDynamicAnimation.OnAnimationEndListener? = null,
        updateListener: COUIDynamicAnimation.OnAnimationUpdateListener? = null) {
        addPropertyListener(
            view = view,
            property = SPRING_SCALE,
            endListener = endListener, 
            updateListener = updateListener
        )
    }

    /**
     * No-op for a view that never had an animation requested; cancel listeners fire only if
     * something was running.
     */
    fun cancel(view: View) {
        mViewSpringAnimCache[view]?.cancel(view)
    }

    /**
     * Each set is canceled (notifying cancel listeners if running), stripped of listeners and
     * removed through the iterator. The count and canceled maps are then wiped, so any run in
     * progress is forgotten without end or success notifications from this method.
     */
    fun clearAllViewSpringAnim() {
        if (mViewSpringAnimCache.isNotEmpty()) {
            mViewSpringAnimCache.entries.let { cacheIterator->
                val iterator = cacheIterator.iterator()
                while(iterator.hasNext()) {
                    val cache = iterator.next()
                    val view = cache.key
                    val set = cache.value
                    set?.cancel(view)
                    set?.clear()
                    iterator.remove()
                }
            }
        }
        mViewSpringAnimCache.clear()
        mRunningSpringAnimSize.clear()
        mRunningSpringCanceled.clear()
    }

    /**
     * The set is taken out of the cache before being canceled, but cancel and clear run on the
     * removed object, so its cancel listeners still hear about it.
     */
    fun clearViewSpringAnim(view: View) {
        mViewSpringAnimCache.remove(view)?.let {
            it.cancel(view)
            it.clear()
        }
        mRunningSpringAnimSize.remove(view)
        mRunningSpringCanceled.remove(view)
    }

    fun addScaleXListener(view: View,
                          endListener: COUIDynamicAnimation.OnAnimationEndListener? = null,
                          updateListener: COUIDynamicAnimation.OnAnimationUpdateListener? = null) {
        addPropertyListener(
            view = view,
            property = COUIDynamicAnimation.SCALE_X,
            endListener = endListener, 
            updateListener = updateListener
        )
    }

    fun addScaleYListener(view: View,
                          endListener: COUIDynamicAnimation.OnAnimationEndListener? = null,
                          updateListener: COUIDynamicAnimation.OnAnimationUpdateListener? = null) {
        addPropertyListener(
            view = view,
            property = COUIDynamicAnimation.SCALE_Y,
            endListener = endListener, 
            updateListener = updateListener
        )
    }

    fun addTranslationXListener(view: View,
                                endListener: COUIDynamicAnimation.OnAnimationEndListener? = null,
                                updateListener: COUIDynamicAnimation.OnAnimationUpdateListener? = null) {
        addPropertyListener(
            view = view,
            property = COUIDynamicAnimation.TRANSLATION_X,
            endListener = endListener, 
            updateListener = updateListener
        )
    }

    fun addTranslationYListener(view: View,
                                endListener: COUIDynamicAnimation.OnAnimationEndListener? = null,
                                updateListener: COUIDynamicAnimation.OnAnimationUpdateListener? = null) {
        addPropertyListener(
            view = view,
            property = COUIDynamicAnimation.TRANSLATION_Y,
            endListener = endListener, 
            updateListener = updateListener
        )
    }

    fun addAlphaListener(view: View,
                                endListener: COUIDynamicAnimation.OnAnimationEndListener? = null,
                                updateListener: COUIDynamicAnimation.OnAnimationUpdateListener? = null) {
        addPropertyListener(
            view = view,
            property = COUIDynamicAnimation.ALPHA,
            endListener = endListener, 
            updateListener = updateListener
        )
    }

    /**
     * Calls c() on just this property's animation. Unlike cancel(view), it does not notify the
     * set's cancel listeners.
     */
    fun cancelViewSpringAnim(view: View, property: FloatPropertyCompat<View>) {
        mViewSpringAnimCache[view]?.mAnimations?.get(property)?.c()
    }

    /**
     * Acts only on an animation that was already cached; if alpha was never requested for the
     * view, a null reaches animateToFinalPosition and nothing happens.
     */
    fun animateAlphaToFinalPosition(view: View, dest: Float) {
        view.animateToFinalPosition(mViewSpringAnimCache[view]?.mAnimations?.get(COUIDynamicAnimation.ALPHA), dest)
    }

    fun animateScaleToFinalPosition(view: View, dest: Float) {
        view.animateToFinalPosition(mViewSpringAnimCache[view]?.mAnimations?.get(SPRING_SCALE), dest)
    }

    fun animateScaleXToFinalPosition(view: View, dest: Float) {
        view.animateToFinalPosition(mViewSpringAnimCache[view]?.mAnimations?.get(COUIDynamicAnimation.SCALE_X), dest)
    }

    fun animateScaleYToFinalPosition(view: View, dest: Float) {
        view.animateToFinalPosition(mViewSpringAnimCache[view]?.mAnimations?.get(COUIDynamicAnimation.SCALE_Y), dest)
    }

    fun animateTranslationXToFinalPosition(view: View, dest: Float) {
        view.animateToFinalPosition(mViewSpringAnimCache[view]?.mAnimations?.get(COUIDynamicAnimation.TRANSLATION_X), dest)
    }

    fun animateTranslationYToFinalPosition(view: View, dest: Float) {
        view.animateToFinalPosition(mViewSpringAnimCache[view]?.mAnimations?.get(COUIDynamicAnimation.TRANSLATION_Y), dest)
    }

    /**
     * The alpha and scale forms default the visible-change threshold to
     * SPRING_MIN_VISIBLE_CHANGE_ALPHA. The translation forms default to null, which keeps whatever
     * threshold the cached animation already has.
     */
    fun View.animateSpringAlphaTo(
        dst : Float,
        springType: SpringType?, minimumVisibleChange: Float? = SPRING_MIN_VISIBLE_CHANGE_ALPHA
    ) {
        animateSpringPropertyTo(COUIDynamicAnimation.ALPHA,  dst, springType, minimumVisibleChange)
    }

    fun View.animateSpringScaleTo(
        dst : Float,
        springType: SpringType?, minimumVisibleChange: Float? = SPRING_MIN_VISIBLE_CHANGE_ALPHA
    ) {
        animateSpringPropertyTo(SPRING_SCALE, dst, springType, minimumVisibleChange)
    }

    fun View.animateSpringScaleXTo(
        dst : Float,
        springType: SpringType?, minimumVisibleChange: Float? = SPRING_MIN_VISIBLE_CHANGE_ALPHA
    ) {
        animateSpringPropertyTo(COUIDynamicAnimation.SCALE_X, dst, springType, minimumVisibleChange)
    }

    fun View.animateSpringScaleYTo(
        dst : Float,
        springType: SpringType?, minimumVisibleChange: Float? = SPRING_MIN_VISIBLE_CHANGE_ALPHA
    ) {
        animateSpringPropertyTo(COUIDynamicAnimation.SCALE_Y, dst, springType, minimumVisibleChange)
    }

    fun View.animateSpringTranslationXTo(
        dst : Float,
        springType: SpringType?, minimumVisibleChange: Float? = null
    ) {
        animateSpringPropertyTo(COUIDynamicAnimation.TRANSLATION_X, dst, springType, minimumVisibleChange)
    }

    fun View.animateSpringTranslationYTo(
        dst : Float,
        springType: SpringType?, minimumVisibleChange: Float? = null
    ) {
        animateSpringPropertyTo(COUIDynamicAnimation.TRANSLATION_Y, dst, springType, minimumVisibleChange)
    }

    // The same animations in the plain form some callers use, with the view first.
    @JvmName("animateViewSpringAlphaTo")
    fun animateSpringAlphaTo(view: View, dst: Float, springType: SpringType?) =
        view.animateSpringAlphaTo(dst, springType)

    @JvmName("animateViewSpringScaleTo")
    fun animateSpringScaleTo(view: View, dst: Float, springType: SpringType?) =
        view.animateSpringScaleTo(dst, springType)

    @JvmName("animateViewSpringTranslationXTo")
    fun animateSpringTranslationXTo(view: View, dst: Float, springType: SpringType?) =
        view.animateSpringTranslationXTo(dst, springType)

    /**
     * JvmName is needed here because the extension form compiles to the same parameter list (view,
     * dst, springType, threshold) as this plain form.
     */
    @JvmName("animateViewSpringTranslationYTo")
    fun animateSpringTranslationYTo(view: View, dst: Float, springType: SpringType?, minimumVisibleChange: Float? = null) =
        view.animateSpringTranslationYTo(dst, springType, minimumVisibleChange)

    /**
     * Same reason as above: the extension animateToFinalPosition compiles to this exact view,
     * animation, dst signature.
     */
    @JvmName("animateViewToFinalPosition")
    fun animateToFinalPosition(view: View, anim: COUISpringAnimation?, dst: Float) =
        view.animateToFinalPosition(anim, dst)

    /**
     * Returns the configured animation without starting it or counting it; the caller runs it
     * later through start(view) or animateToFinalPosition.
     */
    fun View.getOrCacheSpringAlphaAnim(
        start: Float? = null, dst: Float? = null, springType: SpringType?,
        minimumVisibleChange: Float? = SPRING_MIN_VISIBLE_CHANGE_ALPHA
    ): COUISpringAnimation {
        return getOrCacheSpringAnim(
            target = this,
            property = COUIDynamicAnimation.ALPHA,
            springType = springType,
            start = start, dst = dst, minimumVisibleChange = minimumVisibleChange)
    }

    fun View.getOrCacheSpringScaleXAnim(
        start: Float? = null, dst: Float? = null, springType: SpringType?,
        minimumVisibleChange: Float? = SPRING_MIN_VISIBLE_CHANGE_ALPHA
    ): COUISpringAnimation {
        return getOrCacheSpringAnim(
            target = this,
            property = COUIDynamicAnimation.SCALE_X,
            springType = springType,
            start = start, dst = dst, minimumVisibleChange = minimumVisibleChange)
    }

    fun View.getOrCacheSpringScaleYAnim(
        start: Float? = null, dst: Float? = null, springType: SpringType?,
        minimumVisibleChange: Float? = SPRING_MIN_VISIBLE_CHANGE_ALPHA
    ): COUISpringAnimation {
        return getOrCacheSpringAnim(
            target = this,
            property = COUIDynamicAnimation.SCALE_Y,
            springType = springType,
            start = start, dst = dst, minimumVisibleChange = minimumVisibleChange)
    }

    fun View.getOrCacheSpringTranslationXAnim(
        start: Float? = null, dst: Float? = null, springType: SpringType?,
        minimumVisibleChange: Float? = null
    ): COUISpringAnimation {
        return getOrCacheSpringAnim(
            target = this,
            property = COUIDynamicAnimation.TRANSLATION_X,
            springType = springType,
            start = start, dst = dst, minimumVisibleChange = minimumVisibleChange)
    }

    fun View.getOrCacheSpringTranslationYAnim(
        start: Float? = null, dst: Float? = null, springType: SpringType?,
        minimumVisibleChange: Float? = null
    ): COUISpringAnimation {
        return getOrCacheSpringAnim(
            target = this,
            property = COUIDynamicAnimation.TRANSLATION_Y,
            springType = springType,
            start = start, dst = dst, minimumVisibleChange = minimumVisibleChange)
    }

    /**
     * True as soon as a set exists for the view, even if it is empty or nothing is running.
     */
    fun hasAnim(view: View): Boolean {
        return mViewSpringAnimCache[view] != null
    }

    /**
     * Reads the helper's own start and end counts, not the animations' j flags, so it can differ
     * from isAnimRunning(view).
     */
    fun isAnimCacheRunning(): Boolean {
        (mRunningSpringAnimSize.values).forEach {
            if (it > 0) {
                return true
            }
        }
        return false
    }

    /**
     * Asks the set, which checks each animation's j flag; a view without a set reports false.
     */
    fun isAnimRunning(view: View): Boolean {
        return mViewSpringAnimCache[view]?.isAnimRunning() ?: false
    }

    fun removeAllListeners(view: View) {
        mViewSpringAnimCache[view]?.removeAllListeners()
    }

    /**
     * Silently ignored until an animation has been requested for the view, because only
     * getOrCacheSpringAnim creates the set.
     */
    fun addListener(view: View, listener: ViewSpringAnimSet.Listener) {
        mViewSpringAnimCache[view]?.addListener(listener)
    }

    fun removeListener(view: View, listener: ViewSpringAnimSet.Listener) {
        mViewSpringAnimCache[view]?.removeListener(listener)
    }

    /**
     * Starts every cached animation of the view; View.start skips those already running, so the
     * count grows only for the ones actually started.
     */
    open fun start(view: View) {
        mViewSpringAnimCache[view]?.mAnimations?.let {
            for (entry in it.entries) {
                view.start(entry.value)
            }
        }
    }

    /**
     * The j check keeps an already-running animation from being counted a second time, which would
     * leave the count above zero after its single end. The count is raised before v() is called.
     */
    fun View.start(anim: COUISpringAnimation?) {
        if (anim?.j == true) {
            return
        }
        anim?.let {
            onViewSpringAnimStart(this, anim)
            anim.v()
        }
    }

    /**
     * Replaces any earlier block; only one helper-wide callback is kept.
     */
    fun setOnAllAnimCachesEnd(block: () -> Unit) {
        mOnAllAnimCachesEnd = block
    }

    /**
     * Retargeting a running animation (j set) skips the start count and only passes the new dst to
     * p, so one run still ends with one decrement. A null animation makes this a no-op.
     */
    fun View.animateToFinalPosition(anim: COUISpringAnimation?, dst : Float) {
        anim?.let {
            if (!it.j) {
                onViewSpringAnimStart(this, anim)
            }
            it.p(dst)
        }
    }

    /**
     * Passing the current type again does nothing. A new type closes the old section before
     * opening its own, and null just closes the open one.
     */
    fun setViewSpringAnimTraceType(traceType: TracePrintUtil.Type? = null) {
        if (mViewSpringAnimCacheTraceType != traceType) {
            mViewSpringAnimCacheTraceType?.let {
                TracePrintUtil.asyncTraceEnd(it)
            }
            mViewSpringAnimCacheTraceType = traceType
            mViewSpringAnimCacheTraceType?.let {
                TracePrintUtil.asyncTraceBegin(it)
            }
        }
    }

    companion object {

        const val TAG = "ViewSpringAnimationHelper"

        /**
         * cui看到默认的alpha属性为1.0， 1完全不透明，* 0.00390625 = 1/256。
         */
        const val SPRING_MIN_VISIBLE_CHANGE_ALPHA = 1f * 0.00390625f

        /**
         * 同时设置 scaleX 和 scaleY 的 View 属性
         */
        val SPRING_SCALE : FloatPropertyCompat<View> = object : FloatPropertyCompat<View>("spring_scale") {
            // Reads only scaleX, so a view with scaleX 1 and scaleY 0.5 springs from 1, and the
            // first setValue makes both equal.
            override fun getValue(view: View) : Float {
                return view.scaleX
            }

            override fun setValue(view: View, value: Float) {
                view.scaleX = value
                view.scaleY = value
            }
        }

        /** [setSpringType] in the plain form some callers use, with the animation first. */
        @JvmStatic
        @JvmName("setAnimationSpringType")
        fun setSpringType(animation: COUISpringAnimation, springType: SpringType?) =
            animation.setSpringType(springType)

        /**
         * Reuses an existing force, keeping any target already stored on it, and passes bounce to
         * a and response to d. Without a force, it creates one, configures it the same way and
         * attaches it. A null springType changes nothing.
         */
        fun COUISpringAnimation.setSpringType(springType: SpringType?) {
            if (springType == null) return
            if (this.A != null) {
                this.A.a(springType.bounce)
                this.A.d(springType.response)
            } else {
                COUISpringForce().let { force ->
                    force.a(springType.bounce)
                    force.d(springType.response)
                    this.A = force
                }
            }
        }
    }

    /**
     * Values are copied into the force when setSpringType runs, so mutating bounce or response
     * afterwards affects only later calls.
     */
    data class SpringType(var bounce : Float, var response : Float)
}
