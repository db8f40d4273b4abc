/*
 * This release scene implements IDynamicTaskScene.IRelease directly instead of extending
 * FlexibleTaskReleaseScene. It calls detach(false) on the same thread and always returns true.
 */
package com.oplus.quickstep.dynamictask.flexible.scenes

import com.android.common.debug.LogUtils
import com.android.quickstep.views.OplusRecentsViewImpl
import com.oplus.quickstep.dynamictask.IDynamicTaskScene
import com.oplus.quickstep.dynamictask.flexible.FlexibleTaskViewWrapper

class ReleaseSceneRemoveTask(
    var wrapper: FlexibleTaskViewWrapper
) : IDynamicTaskScene.IRelease {

    companion object {
        private const val TAG: String = "RFT_ReleaseScene_Remove"
    }

    override fun release(recentsView: OplusRecentsViewImpl<*, *>): Boolean {
        LogUtils.d(TAG, "release")
        // Unlike the other release scenes, this one passes false and does not set isReleasing
        // beforehand.
        wrapper.detach(false)
        return true
    }
}
