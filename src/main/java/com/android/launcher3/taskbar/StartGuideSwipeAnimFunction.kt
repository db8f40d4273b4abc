/*
 * Adapts the controller's method to Kotlin's three-argument function type, passing the arguments
 * in the same order, so it can be stored or passed wherever a Function3 is expected.
 */
package com.android.launcher3.taskbar

// Bound reference to OplusTaskbarStashController.startGuideSwipeAnimIfNeeded
class StartGuideSwipeAnimFunction(
    val mController: OplusTaskbarStashController
) : Function3<Boolean, Runnable, Boolean, Unit> {
    override fun invoke(
        force: Boolean,
        runnable: Runnable,
        shouldAnimateGuide: Boolean
    ) {
        mController.startGuideSwipeAnimIfNeeded(
            force,
            runnable,
            shouldAnimateGuide
        )
    }
}
