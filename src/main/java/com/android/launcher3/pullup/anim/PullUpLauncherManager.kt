/*
 * Starts an explicit activity in a new task through ActivityLaunchAnimator, using a
 * GhostLauncherAnimator built from the pull-up view and its anim controller. The callback receives
 * the remote animation adapter and uses remote-animation options, or basic options when the
 * adapter is null. The callback returns an ActivityManager start result code. When the target
 * activity does not exist, the failure is logged and the controller resets the pull-up view.
 */
package com.android.launcher3.pullup.anim

import android.app.ActivityManager
import android.app.ActivityOptions
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent

import com.android.launcher3.Launcher
import com.android.launcher3.pullup.controller.CommonAnimController
import com.android.launcher3.pullup.view.CommonPullUpView
import com.oplus.basecommon.log.LogUtils

/**
 * Opens the page the pull-up leads to (the browser the pull-up view shows), its window growing out
 * of the pull-up view. When the page cannot be opened the pull-up view is reset.
 */
class PullUpLauncherManager(
    private val mLauncher: Launcher,
    private val mCommonView: CommonPullUpView,
    private val mAnimController: CommonAnimController,
) {
    private val mLaunchAnimator = ActivityLaunchAnimator()

    fun startLauncherPage() {
        val intent = Intent(Intent.ACTION_MAIN)
            .setComponent(ComponentName(BROWSER_PACKAGE, BROWSER_ACTIVITY))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mLaunchAnimator.startIntentWithAnimation(
            GhostLauncherAnimator(mCommonView, mAnimController), true, BROWSER_PACKAGE
        ) { adapter ->
            val options = if (adapter != null) {
                ActivityOptions.makeRemoteAnimation(adapter)
            } else {
                ActivityOptions.makeBasic()
            }
            try {
                mLauncher.startActivity(intent, options.toBundle())
                ActivityManager.START_SUCCESS
            } catch (e: ActivityNotFoundException) {
                LogUtils.e(TAG, "startLauncherPage: no page to open, $e")
                // runOnUiThread runs the reset at once when already on the UI thread and posts it
                // otherwise, so the view is only touched on the UI thread.
                mLauncher.runOnUiThread { mAnimController.resetGSearchView() }
                // This code tells the animator that the start failed, unlike START_SUCCESS above.
                ActivityManager.START_CLASS_NOT_FOUND
            }
        }
    }

    companion object {
        private const val TAG = "PullUpLauncherManager"
        private const val BROWSER_PACKAGE = "com.heytap.browser"
        private const val BROWSER_ACTIVITY = "com.android.browser.BrowserActivity"
    }
}
