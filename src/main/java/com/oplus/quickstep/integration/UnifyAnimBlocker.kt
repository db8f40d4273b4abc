/*
 * Creates an AsyncFIVRespondent that reports back to this blocker and exposes it as actionRespond;
 * the two callbacks only log.
 */
package com.oplus.quickstep.integration

import com.android.launcher3.Launcher
import com.android.launcher3.anim.iconsurfacemanager.AsyncFIVRespondent
import com.android.launcher3.anim.iconsurfacemanager.FivAction
import com.android.launcher3.anim.iconsurfacemanager.IconSurfaceOnFivAction
import com.oplus.basecommon.log.LogUtils

/**
 * wait for respond async
 * check [com.android.launcher3.anim.iconsurfacemanager.AsyncFIVRespondent] for more doc
 */
class UnifyAnimBlocker : IconSurfaceOnFivAction {
    companion object {
        private const val TAG = "UnifyAnimBlocker"
    }

    /**
     * Null until setup runs; each later setup call replaces it with a fresh respondent.
     */
    var actionRespond: FivAction? = null
        private set

    fun setup(launcher: Launcher, openAnim: Boolean) {
        val respondent = AsyncFIVRespondent()
        // Passes itself as the callback, so onBlockable and onFinish hear from this respondent.
        respondent.init(-1, this, launcher, null, openAnim, null)
        actionRespond = respondent
    }

    override fun onBlockable(suppressBlur: Boolean) {
        LogUtils.d(TAG, "onBlockable called.")
    }

    override fun onFinish() {
        LogUtils.d(TAG, "onFinish called.")
    }
}
