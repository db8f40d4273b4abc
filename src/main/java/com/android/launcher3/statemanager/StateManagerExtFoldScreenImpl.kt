/*
 * Fold-screen and tablet extension for the state manager. When the activity returns to the normal
 * launcher state while the fold screen is not expanded, it clears the batch-drag selection without
 * extra handling.
 */
package com.android.launcher3.statemanager

import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher3.BaseActivity
import com.android.launcher3.LauncherState
import com.oplus.ext.core.IExtCreator

class StateManagerExtFoldScreenImpl: IStateManagerExt, IExtCreator<IStateManagerExt> {
    /**
     * Returns itself and ignores base, because it keeps no host state.
     */
    override fun createExtWith(base: Any?): IStateManagerExt {
        return this
    }

    override fun onMoveToRestState(activity: StatefulActivity<*>, resetState: BaseState<*>){
        if (!ScreenUtils.isFoldScreenExpanded()) {
            if (resetState == LauncherState.NORMAL) {
                val launcher = BaseActivity.fromContext<Launcher>(activity)
                launcher.batchDragViewManager.clearSelectedViews(false)
            }
        }
    }
}
