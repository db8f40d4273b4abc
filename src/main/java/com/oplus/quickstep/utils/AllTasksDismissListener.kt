package com.oplus.quickstep.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.SoundPlayerUtils
import com.android.launcher.UiConfig
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.systemui.shared.recents.model.Task
import com.oplus.quickstep.memory.OplusSpecialListHelper
import kotlin.jvm.internal.Ref

class AllTasksDismissListener(private val thisRun: OplusRecentsViewImpl<*, *>,
                              private val removedTaskCount: Ref.IntRef,
                              private val exceptedTasks: List<Task>
) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animator: Animator) {
        RecentsViewAnimUtil.allTaskDismissRunning = true

        // Taken on adaptive-animation builds or on the named platform project; otherwise the
        // remove-to-home state is left unchanged.
        if (LauncherAnimConfig.isAdaptiveAnimation || UiConfig.is22pPlatformProject()) thisRun.setRemoveAllTaskToHome(true)
        // The count is read through the mutable IntRef when start fires, so that value decides;
        // zero means no sound and no helper call.
        if (removedTaskCount.element > 0) {
            SoundPlayerUtils.playDeleteSound()
            OplusSpecialListHelper.getInstance().onCleanAllTasks(exceptedTasks)
        }
    }
}
