/*
 * Animates one FloatProperty of every TaskView in a RecentsView, giving each view its own spring
 * and driving all of them through one MultiDynamicAnimation. initSprings takes a snapshot of the
 * current task views by index, reading each start value from the property and each target from the
 * TargetPositionProvider. Views without a target keep an idle holder that is not added to the
 * animation. start and updateTargets first check that the snapshot still matches the live task
 * views and rebuild it if not; updateTargets can also give idle holders a target or retarget
 * existing ones. On each frame, onAnimationUpdate writes spring values back to visible views and
 * forwards them to OnUpdateListeners, whose list is guarded by a lock.
 */
package com.oplus.quickstep.anim.recents

import android.util.FloatProperty
import com.android.quickstep.util.animation.MultiDynamicAnimation
import com.android.quickstep.util.animation.MultiDynamicAnimation.OnAnimationEndListener
import com.android.quickstep.util.animation.MultiDynamicAnimation.OnAnimationUpdateListener
import com.android.quickstep.util.animation.SpringForce
import com.android.quickstep.util.animation.SpringHolder
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.debugFormat
import com.oplus.quickstep.anim.recents.RecentInterruptAnimConfig.AnimationScene
import com.oplus.quickstep.anim.recents.RecentInterruptAnimConfig.SpringConfig

/**
 * animationScene supplies the starting common stiffness and damping, springConfigProvider can
 * override them per view, and minimumVisibleChange is the fallback threshold passed to each
 * holder.
 */
class RecentTaskListSpringAnim(
    private val recentView: RecentsView<*, *>,
    private val property: FloatProperty<TaskView>,
    @set:JvmName("setTargetProviderValue")
    var targetProvider: TargetPositionProvider,
    private val animationScene: AnimationScene = AnimationScene.Default,
    private var springConfigProvider: SpringConfigProvider? = null,
    private var minimumVisibleChange: Float = 1f,
) : OnAnimationUpdateListener, OnAnimationEndListener {
    /**
     * Each initSprings call replaces this with a new instance, so end listeners added earlier stay
     * on the old instance.
     */
    var multiDynamicAnimation: MultiDynamicAnimation = MultiDynamicAnimation()
        private set

    fun setTargetProvider(provider: TargetPositionProvider) {
        targetProvider = provider
    }

    /**
     * Returning null leaves that view's spring idle until a later updateTargets gives it a target.
     */
    fun interface TargetPositionProvider {
        fun getTarget(taskView: TaskView, index: Int): Float?
    }

    /**
     * Returning null makes the view use the common stiffness, damping and class-wide minimum
     * visible change.
     */
    fun interface SpringConfigProvider {
        fun getSpringConfig(taskView: TaskView, index: Int): SpringConfig?
    }

    /**
     * index is the view's position when the holder was built.
     */
    data class SpringHolderWrapper(
        val taskView: TaskView,
        val springHolder: SpringHolder,
        val index: Int
    )

    /**
     * Holds one entry per task view in RecentsView order, idle views included, so list indices
     * line up with view indices.
     */
    private val springHolders = ArrayList<SpringHolderWrapper>()

    fun interface OnUpdateListener {
        fun onUpdate(value: Float, taskView: TaskView, property: FloatProperty<TaskView>)
    }

    /**
     * Guarded by lock, because it is read on every frame and on an immediate end.
     */
    private val onUpdateListeners = ArrayList<OnUpdateListener>()

    /**
     * These are fallback spring values for views without a per-view config, and setSpringConfig
     * changes them.
     */
    private var commonStiffness = animationScene.springConfig.stiffness
    private var commonDampingRatio = animationScene.springConfig.dampingRatio

    private val lock = Any()

    /**
     * Returns this for chaining. Because miniVisibleChange defaults to 1, omitting it resets the
     * class-wide threshold instead of keeping it.
     */
    fun setSpringConfig(
        stiffness: Float,
        dampingRatio: Float,
        miniVisibleChange: Float = 1f
    ): RecentTaskListSpringAnim {
        commonStiffness = stiffness
        commonDampingRatio = dampingRatio
        this.minimumVisibleChange = miniVisibleChange
        applySpringConfig()
        return this
    }

    fun setSpringConfigProvider(springConfigProvider: SpringConfigProvider?): RecentTaskListSpringAnim {
        this.springConfigProvider = springConfigProvider
        applySpringConfig()
        return this
    }

    /**
     * Applies to every existing holder, idle ones included, so they are ready if they get a target
     * later. A config with stiffness 500 and a null threshold, with a class value of 1, gives
     * stiffness 500 and threshold 1.
     */
    private fun applySpringConfig() {
        springHolders.forEach {
            val springConfig = springConfigProvider?.getSpringConfig(it.taskView, it.index)
            val springForce = it.springHolder.springForce
            if (springConfig != null) {
                springForce.stiffness = springConfig.stiffness
                springForce.dampingRatio = springConfig.dampingRatio
            } else {
                springForce.stiffness = commonStiffness
                springForce.dampingRatio = commonDampingRatio
            }
            val mMinVisibleChange = springConfig?.minimumVisibleChange ?: minimumVisibleChange
            it.springHolder.setMinimumVisibleChange(mMinVisibleChange)
        }
    }

    fun addOnUpdateListener(listener: OnUpdateListener) {
        synchronized(lock) {
            // Duplicates are ignored, so a listener is called at most once per holder per frame.
            if (!onUpdateListeners.contains(listener)) {
                onUpdateListeners.add(listener)
            }
        }
    }

    /**
     * Valid only when the counts match and each holder's view is the same instance now at that
     * index. A reorder with an unchanged count still fails the identity check.
     */
    private fun areSpringsValid(): Boolean {
        if (springHolders.size != recentView.taskViewCount) {
            LogUtils.w(
                TAG,
                "areSpringsValid: false, holders size = ${springHolders.size}, taskViewCount = ${recentView.taskViewCount}"
            )
            return false
        }
        springHolders.indices.forEach { index ->
            if (springHolders[index].taskView != recentView.getTaskViewAt(index)) {
                LogUtils.w(
                    TAG,
                    "areSpringsValid: false, holders[ $index ].taskView = ${springHolders[index].taskView}, " +
                            "taskViewAt = ${recentView.getTaskViewAt(index)}"
                )
                return false
            }
        }
        return true
    }

    fun initSprings() {
        // Ends the previous animation before its reference is dropped, so it no longer drives the
        // old holders.
        multiDynamicAnimation.requestEnd(true)
        multiDynamicAnimation = MultiDynamicAnimation().also {
            // Caps how far a single frame can advance the springs.
            it.setAtMostOneFrameDeltaTime(MAX_ONE_FRAME_DELTA_TIME)
            it.addUpdateListener(this)
            it.addAnimationEndListener(this)
        }
        springHolders.clear()
        for (index in 0 until recentView.taskViewCount) {
            val taskView = recentView.requireTaskViewAt(index)
            val startValue = property[taskView]
            val target = targetProvider.getTarget(taskView, index)
            // The view's hash code, as a string, is the holder's key.
            val type = taskView.hashCode().toString()
            // The idle holder is kept in the list to preserve index alignment, but it is never
            // added to the animation.
            if (target == null) {
                springHolders.add(
                    SpringHolderWrapper(
                        taskView, SpringHolder(
                            type, SpringForce()
                        ), index
                    )
                )
            } else {
                val springForce = SpringForce(target)
                val springConfig = springConfigProvider?.getSpringConfig(taskView, index)
                var minVisibleChange = minimumVisibleChange
                if (springConfig != null) {
                    springForce.stiffness = springConfig.stiffness
                    springForce.dampingRatio = springConfig.dampingRatio
                    minVisibleChange = springConfig.minimumVisibleChange ?: minimumVisibleChange
                } else {
                    springForce.stiffness = commonStiffness
                    springForce.dampingRatio = commonDampingRatio
                }
                val springHolder = SpringHolder(type, springForce).apply {
                    // The property must return a non-null value for targeted views, or this
                    // throws.
                    setStartValue(startValue!!)
                    setMinimumVisibleChange(minVisibleChange)
                }
                springHolders.add(SpringHolderWrapper(taskView, springHolder, index))
                multiDynamicAnimation.addSpringHolderItem(springHolder)
            }
        }
        // The per-spring summary is built only when info logging is on.
        if (LogUtils.isLoggableInfo()) {
            val animInfo = springHolders.joinToString(separator = "; ") {
                val target = it.springHolder.springForce.finalPosition
                val start = it.springHolder.value
                val stiffness = it.springHolder.springForce.stiffness
                val dampingRatio = it.springHolder.springForce.dampingRatio
                "index=${it.index}, taskViewId=${it.taskView.taskViewId}, start=${start}->target=$target" +
                        ", stiffness=$stiffness, dampingRatio=$dampingRatio"
            }
            val size = springHolders.size
            LogUtils.i(
                TAG,
                "initSprings: multiDynamicAnimation=$multiDynamicAnimation, " +
                        "springHolders size=$size, animationScene=$animationScene, " +
                        "animInfo: $animInfo"
            )
        }
    }

    /**
     * A null listener is logged and ignored; otherwise the listener goes only to the current
     * animation instance.
     */
    fun addAnimationEndListener(listener: OnAnimationEndListener?) {
        if (listener == null) {
            LogUtils.i(TAG, "addAnimationEndListener: listener is null")
            return
        }
        multiDynamicAnimation.addAnimationEndListener(listener)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "addAnimationEndListener: multiDynamicAnimation $multiDynamicAnimation, listener = $listener")
        }
    }

    fun start() {
        // Rebuilds against the current task views if they changed since the last initSprings.
        if (!areSpringsValid()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "start: springs invalid, reinit")
            }
            initSprings()
        }
        // With no task views there is nothing to animate, so the animation is not started.
        if (springHolders.isEmpty()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "start: springHolders is empty, return")
            }
            return
        }
        // Only targeted springs were added, so idle holders do not run.
        multiDynamicAnimation.start(false)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "start: multiDynamicAnimation=$multiDynamicAnimation, " +
                        "activeHoldersCount=${springHolders.count { it.springHolder.springForce.finalPosition != UNSET.toFloat() }}/${springHolders.size}"
            )
        }
    }

    /**
     * The provider is stored first so that a rebuild inside this call uses the new targets.
     */
    fun updateTargets(targetProvider: TargetPositionProvider) {
        this.targetProvider = targetProvider
        var canStart = false
        // After a rebuild, every spring already holds its new target, so canStart depends only on
        // whether any view got one. For those holders, the loop below then finds no change.
        if (!areSpringsValid()) {
            initSprings()
            canStart = springHolders.any { it.springHolder.springForce.finalPosition != UNSET.toFloat() }
        }
        val newAddedStates = mutableListOf<SpringHolder>()
        springHolders.forEach {
            val newTarget = targetProvider.getTarget(it.taskView, it.index)
            if (newTarget != null) {
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.v(TAG, "updateTargets: taskView = ${it.taskView.task}, index = ${it.index}, newTarget = $newTarget")
                }
                // An idle holder getting its first target is configured as in initSprings, then
                // joins the animation starting from the property's current value.
                if (it.springHolder.springForce.finalPosition == UNSET.toFloat()) {
                    val springForce = it.springHolder.springForce
                    springForce.finalPosition = newTarget
                    val springConfig = springConfigProvider?.getSpringConfig(it.taskView, it.index)
                    var minVisibleChange = minimumVisibleChange
                    if (springConfig != null) {
                        springForce.stiffness = springConfig.stiffness
                        springForce.dampingRatio = springConfig.dampingRatio
                        minVisibleChange = springConfig.minimumVisibleChange ?: minimumVisibleChange
                    } else {
                        springForce.stiffness = commonStiffness
                        springForce.dampingRatio = commonDampingRatio
                    }
                    val startVal = property[it.taskView]
                    it.springHolder.setStartValue(startVal!!).setMinimumVisibleChange(minVisibleChange)
                    multiDynamicAnimation.addSpringHolderItem(it.springHolder)
                    newAddedStates.add(it.springHolder)
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(
                            TAG, "updateTargets: add new spring for taskView = ${it.taskView.task}, " +
                                    "index = ${it.index}, startVal = $startVal, newTarget = $newTarget"
                        )
                    }
                    canStart = true
                } else {
                    // An already targeted spring only has its final position moved, and it is
                    // flagged for a start only when the target actually differs.
                    if (it.springHolder.springForce.finalPosition != newTarget) {
                        it.springHolder.springForce.finalPosition = newTarget
                        canStart = true
                    }
                }
            }
        }
        // Runs only after all new holders have been added to the animation.
        newAddedStates.forEach {
            it.setValuesThreshold()
        }
        // Starts only when something changed and the animation is idle; a running animation is not
        // restarted.
        if (canStart && !multiDynamicAnimation.isRunning()) {
            multiDynamicAnimation.start(false)
        }
    }

    /**
     * Delegates to the current animation; no property values are written here.
     */
    fun cancel(immediately: Boolean = false) {
        multiDynamicAnimation.cancel(immediately)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "cancel: multiDynamicAnimation $multiDynamicAnimation, immediately = $immediately"
            )
        }
    }

    fun isRunning(): Boolean {
        return multiDynamicAnimation.isRunning()
    }

    /**
     * When immediately is true, each targeted view is set to its target and listeners are notified
     * before the animation ends. Idle holders are skipped.
     */
    fun end(immediately: Boolean = false) {
        if (immediately) {
            springHolders.forEach {
                val target = it.springHolder.springForce.finalPosition
                if (target == UNSET.toFloat()) return@forEach
                // A view that is not drawn keeps its property value, yet listeners still receive
                // the target.
                if (it.taskView.isDispatchDrawVisible) {
                    property[it.taskView] = target
                }
                synchronized(lock) {
                    onUpdateListeners.forEach { listener ->
                        listener.onUpdate(target, it.taskView, property)
                    }
                }
            }
        }
        multiDynamicAnimation.end(immediately)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "end: multiDynamicAnimation $multiDynamicAnimation, immediately = $immediately"
            )
        }
    }

    /**
     * A null listener is logged and ignored, and removal affects only the current animation
     * instance.
     */
    fun removeAnimationEndListener(listener: OnAnimationEndListener?) {
        if (listener == null) {
            LogUtils.i(TAG, "removeAnimationEndListener: listener is null")
            return
        }
        multiDynamicAnimation.removeAnimationEndListener(listener)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "removeAnimationEndListener: multiDynamicAnimation $multiDynamicAnimation, listener = $listener"
            )
        }
    }

    /**
     * Runs once per frame, skipping any holder whose value is Float.MAX_VALUE.
     */
    override fun onAnimationUpdate(animation: MultiDynamicAnimation) {
        springHolders.forEach {
            val value = it.springHolder.value
            if (value == Float.MAX_VALUE) return@forEach
            if (it.taskView.isDispatchDrawVisible) {
                property[it.taskView] = value
            }
            // Listeners run while holding lock, so addOnUpdateListener from another thread waits
            // until this view's notifications finish.
            synchronized(lock) {
                onUpdateListeners.forEach { listener ->
                    listener.onUpdate(value, it.taskView, property)
                }
            }
        }
    }

    /**
     * This only logs; callers that need end handling register listeners through
     * addAnimationEndListener.
     */
    override fun onAnimationEnd(animation: MultiDynamicAnimation, canceled: Boolean) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onAnimationEnd: canceled = $canceled, multiDynamicAnimation = $animation")
        }
    }

    override fun toString(): String {
        return "${debugFormat()} $TAG(property=$property, targetProvider=$targetProvider, " +
                "springHolders=${springHolders.toTypedArray().contentToString()}, isRunning=${isRunning()}, " +
                "animationScene=${animationScene}"
    }

    companion object {
        private const val TAG = "RecentTaskListSpringAnim"
        /**
         * Marks a spring as having no target. Converted to Float it becomes positive infinity, the
         * value finalPosition is compared against.
         */
        private const val UNSET = Double.MAX_VALUE
        /**
         * This is the cap passed to setAtMostOneFrameDeltaTime.
         */
        private const val MAX_ONE_FRAME_DELTA_TIME = 16L
    }
}
