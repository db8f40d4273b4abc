package com.android.launcher3.anim

import android.view.View

/**
 * Interface for holding a delegate [View] used by the launcher transition animation.
 * @see [AbsAppTransitionAnimator]
 */
interface IAppTransitionAnimaDelegateTarget {
    /**
     * Setter for Delegate View.
     * @param delegateView the View to be used for Delegating.
     */
    fun setAppTransitionDelegateView(delegateView: IAppTransitionAnimaDelegateView?)

    /**
     * Getter for Delegate View.
     * @return the [android.view.View] to be used for Delegating.
     */
    fun getAppTransitionDelegateView(): View?
}
