package com.oplus.quickstep.gesture

import com.android.launcher.Launcher
import java.util.function.Predicate

/**
 * Title: SingleLauncherAppPredicate
 * Description: Check whether the only app animation target
 * has the launcher as its top activity
 */
class SingleLauncherAppPredicate : Predicate<OplusBaseSwipeUpHandler<*, *, *>> {

    override fun test(swipeupHandler: OplusBaseSwipeUpHandler<*, *, *>): Boolean {
        // False when there are no targets or more than one app target, and when any link in the
        // chain is null.
        return swipeupHandler.mRecentsAnimationTargets?.allApps?.singleOrNull()?.taskInfo?.topActivity?.className == Launcher::class.java.getName()
    }
}
