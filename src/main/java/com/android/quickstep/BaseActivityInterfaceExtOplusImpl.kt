/*
 * Base implementation of the task size scale hook. The registry uses it for devices that are
 * neither tablets nor fold screens, and the fold-screen and tablet variants extend it.
 */
package com.android.quickstep

import com.android.launcher3.DeviceProfile
import com.oplus.ext.core.IExtCreator
import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig

open class BaseActivityInterfaceExtOplusImpl : IBaseActivityInterfaceExt,
    IExtCreator<IBaseActivityInterfaceExt> {

    companion object {
        private const val PORTRAIT_STACK_LAYOUT_TASK_SCALE = 0.65f
    }

    /**
     * The instance itself serves as the extension; base is ignored.
     */
    override fun createExtWith(base: Any?): IBaseActivityInterfaceExt {
        return this
    }

    override fun updateTaskSizeScale(
        srcScale: Float,
        dp: DeviceProfile,
        isPortraitRecentLayout: Boolean
    ): Float {
        // Reads the config flag by calling its property delegate's getValue directly. A portrait
        // layout with the flag on returns 0.65; otherwise srcScale is returned unchanged.
        if (isPortraitRecentLayout &&
            OplusStackRecentsConfig.mEnable.getValue(this, OplusStackRecentsConfig::mEnable)
        ) {
            return PORTRAIT_STACK_LAYOUT_TASK_SCALE
        }

        return srcScale
    }
}
