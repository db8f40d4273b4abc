/*
 * Serves as the base for trigger panel views: a FrameLayout that accepts insets and listens for
 * display info changes. Subclasses must implement the abstract reset, progress, rotation,
 * animation and window-animation hooks, while the open hooks default to doing nothing or to false.
 * The class also applies window layout params according to whether the view is attached, and it
 * holds a vibration flag.
 */
package com.oplus.quickstep.rapidreaction.widget

import android.app.TaskInfo
import android.content.ComponentName
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.android.launcher3.Insettable
import com.android.launcher3.util.DisplayController
import com.android.quickstep.views.RecentsView
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.rapidreaction.utils.OnePuttUtils

abstract class OplusBaseTriggerPanelView : FrameLayout, Insettable,
    DisplayController.DisplayInfoChangeListener {

    abstract fun reset()

    abstract fun resetIfNeed()
    abstract fun refreshRotationIfNeed()
    abstract fun updateProgress(progress: Float)
    abstract fun getCurrentProgress() : Float

    abstract fun updateRotationIfAppRotationChange(rotation: Int, displayRotation: Int)

    /**
     * recentsAnim takes the same four-argument shape as RecentsAnimatorCallback, whose parameters
     * are named finished, cancelled, type and duration.
     */
    abstract fun initAnimation(
        recentsAnim: (Boolean, Boolean, Int, Long) -> Unit,
        panelOptionsType: Int,
        singleOptionsType: OnePuttUtils.SingleOptionsType
    )

    /** Applies [params] to the panel's window (or keeps them until it is attached). */
    fun setInnerLayoutParams(params: android.view.WindowManager.LayoutParams) {
        // When attached, the params go straight to the window manager; when detached, they are
        // stored as layoutParams for when the view is added. If the service lookup returns null,
        // the update is skipped without notice.
        if (isAttachedToWindow) {
            context.getSystemService(android.view.WindowManager::class.java)?.updateViewLayout(this, params)
        } else {
            layoutParams = params
        }
    }

    /**
     * Defaults to false; subclasses that show a panel override this.
     */
    open fun isPanelShow(): Boolean {
        return false
    }

    abstract fun notifyWindowAnimationStateChange(isStart: Boolean)

    open fun updateHorizontalOffset(offset: Int) {
    }

    open fun updateHorizontalOffset(event: MotionEvent) {
    }

    open fun updateAppSupportState(
        recentsView: RecentsView<*, *>? ,
        supportRapid: Boolean,
        taskInfo: TaskInfo?,
        pkgName: String?,
        topComponent: ComponentName?, userId: Int,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
        //no op
    }

    open fun setSwipeUpHandler(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?) {
    }

    /** Told whether the app [pkgName] supports the rapid reaction window [rapidType]. */
    open fun setAppSupportRapidType(
        pkgName: String?,
        name: ComponentName?,
        userId: Int,
        rapidType: Int,
        isSupport: Boolean,
        from: String
    ) {
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(
        context, attributeSet)

    /**
     * The property's setter is renamed to setHasVibratedValue, so this explicit setter can keep
     * the plain setHasVibrated JVM name.
     */
    fun setHasVibrated(value: Boolean) {
        hasVibrated = value
    }

    @set:JvmName("setHasVibratedValue")
    var hasVibrated: Boolean = false

}
