/*
 * Animation record for a new task launch that also keeps the record of the to-recents animation it
 * came from. That link shows up in its string form.
 */
package com.android.quickstep.util

import com.android.launcher.AnimationRecordFormatter
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.views.TaskView

class NewTaskAnimationRecord(newTaskAnimSet: MultiAnimatorSet, targetSet: RemoteAnimationTargets, runningTaskView: TaskView?, val sourceToRecentsRecord: com.android.quickstep.util.ToRecentsAnimationRecord) :
        AnimationRecord(newTaskAnimSet, targetSet, runningTaskView) {

    init {
        // Marks the record as belonging to a task view for the inherited logic that reads this
        // flag.
        mIsTaskView = true
    }

    override fun toString(): String {
        val baseInfo = super.toString()
        // Appends the source record's animation id, labelled ", sourceToRecentsId=", to the base
        // description.
        return AnimationRecordFormatter.appendLabeledValue(sourceToRecentsRecord.animationId, baseInfo,", sourceToRecentsId=")
    }
}
