package com.android.launcher3.anim

import android.view.View

/**
 * Interface for creating a delegate [View] used by the launcher transition animation.
 * @see [AbsAppTransitionAnimator]
 */
interface IAppTransitionAnimaDelegateView {
    /**
     * Create Delegate View.
     * @param originView the rootView.
     * @return the delegate [android.view.View]
     */

    fun onCreateAppTransitionDelegateView(originView: View): View?
}
