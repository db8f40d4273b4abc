/*
 * Listens to confine-mode transitions and mirrors one of them into the shared SpecialSceneHelper
 * flag set. Entering the matching mode adds STUDY_MODE, and any other new mode clears it.
 */
package com.oplus.quickstep.common.observers

import com.android.common.config.ConfigLogger
import com.oplus.basecommon.log.LogUtils
import com.oplus.confinemode.OplusConfineModeManager
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper.SpecialScene

class StudyModeObserver : OplusConfineModeManager.ConfineModeObserver {

    companion object {
        private const val TAG = "StudyModeObserver"
    }

    /**
     * Only the exact value 16 counts, because the whole integer is compared with ==.
     */
    fun isInStudyMode(state: Int): Boolean {
        return state == 16
    }

    /**
     * Only newMode decides the flag; oldMode is only logged, and userId is ignored.
     */
    override fun onChange(oldMode: Int, newMode: Int, userId: Int) {
        ConfigLogger.logValues(oldMode,newMode, "onChange: old=",", new=",TAG)
        if (isInStudyMode(newMode)) {
            LogUtils.d(TAG, "changeState -> add flag StudyModeObserver")
            SpecialSceneHelper.INSTANCE.get().addFlag(SpecialScene.STUDY_MODE)
        } else {
            // The hasFlag check means removal, and its log line, happen only when the flag is
            // actually set.
            if (SpecialSceneHelper.INSTANCE.get().hasFlag(SpecialScene.STUDY_MODE)) {
                LogUtils.d(TAG, "changeState -> remove flag StudyModeObserver")
                SpecialSceneHelper.INSTANCE.get().removeFlag(SpecialScene.STUDY_MODE)
            }
        }
    }
}
