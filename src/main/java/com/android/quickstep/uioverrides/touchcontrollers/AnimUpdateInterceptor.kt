/*
 * Decides per frame whether an animation update is dropped: in descending mode values above
 * limitValue are intercepted, otherwise values below it.
 */
package com.android.quickstep.uioverrides.touchcontrollers

/**
 * describe:动画更新拦截器
 */
class AnimUpdateInterceptor(
    private val isOneTimeIntercept: Boolean = true,
    private val isDescendingOrderUpdate: Boolean,
    private val limitValue: Float
) {
    private var isNeedAgainTryIntercept = true
    fun isIntercept(prepareUpdateValue: Float): Boolean {
        val result = isNeedAgainTryIntercept && if (isDescendingOrderUpdate) {
            prepareUpdateValue > limitValue
        } else {
            prepareUpdateValue < limitValue
        }
        // In one-time mode the first value that passes clears the flag for good, e.g. descending
        // with limit 1.0 drops 1.03, lets 0.99 through, then drops nothing more.
        if (isOneTimeIntercept) {
            isNeedAgainTryIntercept = result
        }
        return result
    }
}
