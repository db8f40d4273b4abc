/*
 * Extends AnimationRecord with break-open state taken from the capsule controller: a spring
 * animation plus clip direction and origin size stored in the inherited fields.
 */
package com.android.launcher3.capsule

import android.graphics.RectF
import android.view.View
import com.android.launcher3.DeviceProfile
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.util.animation.RectTransformHelper

class CapsuleAnimationRecord(
    multiAnimatorSet: MultiAnimatorSet,
    appTargets: RemoteAnimationTargets?,
    appIcon: View?,
    floatInfo: AnimationRecord.FlexibleWindowInfo? = null
) : AnimationRecord(multiAnimatorSet, appTargets, appIcon, floatInfo) {

    /**
     * Stays null until createBreakParam runs.
     */
    var mBreakRectF: CustomRectFSpringAnim? = null

    /**
     * Lets the controller fill a new TransformParams while it builds the spring, then copies the
     * clip direction and origin size from those params. Call it before reading mBreakRectF or
     * those fields.
     */
    fun createBreakParam(controller: CapsuleAnimationController,
                         windowFullScreenBounds: RectF, deviceProfile: DeviceProfile) {
        val param = RectTransformHelper.TransformParams()
        mBreakRectF = controller.createBreakOpenAnimFromCapsuleParams(windowFullScreenBounds, param, deviceProfile)
        mIsVerticalClip = param.isVerticalClip
        mIsClipFromLeftOrTop = param.isClipFromLeftOrTop
        mOriginWidth = param.originWidth
        mOriginHeight = param.originHeight
    }
}
