/*
 * Receives launch-animation callbacks for a pull-up view. Start and progress do nothing, while end
 * and cancel both ask the anim controller, when present, to reset its search view; cancel also
 * logs.
 */
package com.android.launcher3.pullup.anim

import com.android.launcher3.pullup.controller.CommonAnimController
import com.android.launcher3.pullup.view.CommonPullUpView
import com.oplus.basecommon.log.LogUtils

internal class GhostViewController(
    private var mCommonView: CommonPullUpView,
    private var mAnimController: CommonAnimController?
) {
    fun onLaunchAnimationStart() {
    }

    fun onLaunchAnimationProgress(progress: Float) {
    }

    fun onLaunchAnimationEnd() {
        mAnimController?.resetGSearchView()
    }

    fun onLaunchAnimationCancelled() {
        LogUtils.d("PullUpTransition", "onLaunchAnimationCancelled")
        mAnimController?.resetGSearchView()
    }
}
