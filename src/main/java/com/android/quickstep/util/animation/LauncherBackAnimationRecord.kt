/*
 * Animation record for a back animation into the launcher that can take over a window animation
 * already running. tryConnectExistingAnim moves the running record's icon layer updater and holder
 * onto this record and copies its clip and icon geometry. It then captures the spring's next start
 * state and cancels the older record's other animators, leaving only its spring animation running.
 * The returned state also carries the crop rect and x offset; null means there was nothing to
 * connect to.
 */
package com.android.quickstep.util.animation

import android.graphics.Rect
import android.view.View
import com.android.launcher3.anim.iconsurfacemanager.IconHolder
import com.android.launcher3.views.OplusFloatingIconView
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.util.animation.CustomRectFSpringAnim.AnimType
import com.oplus.basecommon.log.LogUtils

class LauncherBackAnimationRecord(
    multiAnimatorSet: MultiAnimatorSet,
    targets: RemoteAnimationTargets,
    appIcon: View?
) : AnimationRecord(multiAnimatorSet, targets, appIcon) {
    companion object {
        private const val TAG: String = "LauncherBackAnimationRecord"
    }

    override fun toString(): String {
        return "LauncherBackAnimationRecord(#$animationId, $iconLayerUpdater, $iconLayerHolder)"
    }

    /**
     * Returns null with no side effects when there is no record or its spring animation is not
     * running. Past those checks, the old record is changed in place.
     */
    fun tryConnectExistingAnim(existingAnimRecord: AnimationRecord?): CustomRectFSpringAnim.State? {
        if (existingAnimRecord == null) {
            LogUtils.d(TAG, "Cannot connect anim as no existing anim record")
            return null
        }
        if (!existingAnimRecord.isRectFSpringAnimRunning()) {
            LogUtils.d(TAG, "Cannot connect anim as no running window anim")
            return null
        }
        val existingMultiAnimatorSet = existingAnimRecord.animatorSet
        val existingIconLayerUpdater = existingAnimRecord.iconLayerUpdater
        val existingIconLayerHolder: IconHolder? = existingAnimRecord.iconLayerHolder
        // Marks the old record's icon layer as reused before this record adopts the same updater
        // and holder objects, so both records refer to one icon layer.
        existingAnimRecord.mIconLayerReusing = true
        iconLayerUpdater = existingIconLayerUpdater
        // The shared updater is switched to SWIPE_TO_BACK, and its open-type flag is recomputed
        // from that new type.
        iconLayerUpdater?.mAnimType = AnimType.SWIPE_TO_BACK
        iconLayerUpdater?.mIsOpenTypeAnim =
            isOpenAnim(
                iconLayerUpdater?.mAnimType ?:
                AnimType.SWIPE_TO_BACK)
        setIconLayerHolder(existingIconLayerHolder)
        mIconLayerHolder?.reuseIconSurface()
        mIconLayerHolder?.resetIconToVisibleFlag()

        val lastAnimator: CustomRectFSpringAnim = existingMultiAnimatorSet.rectFSpringAnim!!
        val prevFloatingIconView = existingIconLayerHolder?.floatingIconView

        // The previous floating icon's listener from getAnimatorListener(false) is detached from
        // the running spring before its state is copied. If the icon view is of another type, null
        // is passed to removeAnimatorListener.
        val prevNonExposedAnim = (prevFloatingIconView as? OplusFloatingIconView)?.getAnimatorListener(false)
        lastAnimator.removeAnimatorListener(prevNonExposedAnim)
        val nextAnimStartState = existingMultiAnimatorSet.rectFSpringAnim!!.copyNextAnimState(existingAnimRecord.mBreakParam)

        mIsVerticalClip         = existingAnimRecord.mIsVerticalClip
        mIsClipFromLeftOrTop    = existingAnimRecord.mIsClipFromLeftOrTop
        mOriginWidth            = existingAnimRecord.mOriginWidth
        mOriginHeight           = existingAnimRecord.mOriginHeight
        mIsMorphIcon            = existingAnimRecord.mIsMorphIcon
        mItemType               = existingAnimRecord.mItemType

        // Crop rect and x offset are read from the spring before the other animators are
        // cancelled. A missing spring falls back to an empty Rect and 0.
        nextAnimStartState.cropRect = existingMultiAnimatorSet.rectFSpringAnim?.clipRect ?: Rect()
        nextAnimStartState.xOffset = existingMultiAnimatorSet.rectFSpringAnim?.xOffset ?: 0f
        existingMultiAnimatorSet.cancelAllAnimExceptSpringAnim()
        return nextAnimStartState
    }
}
