/*
 * Keeps per-launch animation state for an icon surface supplied by a client and decides whether a
 * new launch animation can continue an earlier one. Callers set the click and touch callbacks, key
 * code and anim-block flag on a record. tryConnectExistingAnim then reads these from the previous
 * ClientAnimationRecord. It either returns a spring anim built from the previous one and copies
 * its display params, or returns null after ending or cancelling parts of the old animation.
 * recentCancelHideIconSurface hides the client's icon surface through a transaction scheduled on a
 * given view.
 */
package com.oplus.quickstep.integration

import android.graphics.RectF
import android.view.MotionEvent
import android.view.View

import com.android.launcher3.Launcher
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.util.animation.RotationConversion
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.OplusAnimManager

import callback.RecentClickCallback
import callback.RecentTouchCallback

/**
 * Animation record that holds the icon surface info of the client.
 */
class ClientAnimationRecord(
    multiAnimatorSet: MultiAnimatorSet,
    targets: RemoteAnimationTargets,
    iconSurfaceInfo : IconSurfaceInfoWrapper?
) : AnimationRecord(multiAnimatorSet, targets, null) {
    /**
     * Defaults to true. When a later record finds this false on its predecessor, it ends the
     * predecessor's animator set and tells the client proxy to intercept, instead of connecting.
     */
    internal var supportAnimBlock = true

    /**
     * Stays -1 until setKeyCodeId is called.
     */
    private var keyCodeId = -1

    var remoteReverseRunnable: Runnable? = null
    /**
     * Both accessors are synchronized on this record, so threads reading and replacing the wrapper
     * see a consistent reference.
     */
    var iconSurfaceInfo: IconSurfaceInfoWrapper? = iconSurfaceInfo
        @Synchronized get
        @Synchronized set

    /**
     * The property setter below is renamed with JvmName, because its generated setClickOpts would
     * otherwise clash on the JVM with this explicit function of the same signature.
     */
    fun setClickOpts(value: RecentClickCallback<Any>?) {
        clickOpts = value
    }

    @set:JvmName("setClickOptsProp")
    var clickOpts: RecentClickCallback<Any>? = null

    fun setDownTouchOpts(value: RecentTouchCallback<MotionEvent>?) {
        downTouchOpts = value
    }

    @set:JvmName("setDownTouchOptsProp")
    var downTouchOpts: RecentTouchCallback<MotionEvent>? = null

    /**
     * When true on the previous record, a non-connecting new record always cancels that record's
     * non-spring anims, even for an interruptible app-close animation.
     */
    var sameTaskMultiBlock : Boolean = false

    val unifyAnimBlocker = UnifyAnimBlocker()

    // Hides the icon surface through a transaction applied on the given view.
    fun recentCancelHideIconSurface(iconSliceView: View?) {
        // Does nothing if the wrapper, info, surface or view is null, or if the surface is no
        // longer valid.
        iconSurfaceInfo?.info?.iconSurface?.let {
            iconSliceView?.let { view ->
                if (it.isValid) {
                    // Locks on the surface object itself, so other code synchronizing on the same
                    // surface cannot interleave with building and scheduling the hide.
                    synchronized(it) {
                        val transaction = SurfaceTransaction()
                        transaction.forSurface(it).setHide()
                        SurfaceTransactionApplier(view).scheduleApply(transaction)
                    }
                }
            }
        }
    }

    fun setSupportAnimBlock(isSupportAnimBlock: Boolean) {
        LogUtils.d(TAG, "setSupportAnimBlock: $isSupportAnimBlock")
        supportAnimBlock = isSupportAnimBlock
    }

    fun getSupportAnimBlock(): Boolean = supportAnimBlock

    fun setKeyCodeId(keyCode : Int) {
        LogUtils.d(TAG, "setKeyCodeId: $keyCodeId")
        keyCodeId = keyCode
    }

    fun getKeyCodeId() : Int = keyCodeId

    override fun toString(): String {
        return "ClientAnimationRecord(#${animationId}, iconSurfaceInfo=$iconSurfaceInfo" +
                ", clickOpts=$clickOpts, downTouchOpts=$downTouchOpts, " +
                "supportAnimBlock=$supportAnimBlock)"
    }

    override fun tryConnectExistingAnim(
        existingAnimRecord: AnimationRecord?,
        newTargetRectF: RectF, newEndAlpha: Float,
        launcher: Launcher?,
        rotationConversion: RotationConversion
    ): CustomRectFSpringAnim? {
        // A predecessor of any other AnimationRecord subclass is never connected; the caller gets
        // null and starts fresh.
        if (existingAnimRecord == null || existingAnimRecord !is ClientAnimationRecord) {
            LogUtils.d(TAG, "Cannot connect anim as no existing anim record")
            return null
        }
        val lastRecord = existingAnimRecord as ClientAnimationRecord
        if (!lastRecord.isRectFSpringAnimRunning) {
            LogUtils.d(TAG, "Cannot connect anim as no running window anim")
            return null
        }
        // The predecessor is ended rather than merged, and null is returned, so no spring state
        // carries over.
        if (!lastRecord.getSupportAnimBlock()) {
            lastRecord.animatorSet.end(15)
            LogUtils.i(TAG, "Cannot connect anim as not support.")
            ClientUtil.interceptBigCarAnima(
                IntegrationRemoteAnimManager.INSTANCE.get().blockAnimClientProxy)
            return null
        }

        val animatorSet = lastRecord.animatorSet
        val oldKeyCode = lastRecord.iconSurfaceInfo?.info?.keyCode
        val newKeyCode = iconSurfaceInfo?.info?.keyCode
        // Null key codes compare equal. If neither record has icon info, connect is true, and the
        // new anim continues the old one.
        val connect = oldKeyCode == newKeyCode || isGestureToDragAnim(this.animatorSet.animType)

        val oldIconSurfaceInfo = lastRecord.iconSurfaceInfo
        val newIconSurfaceInfo = iconSurfaceInfo
        LogUtils.d(TAG, "connect=$connect, oldIconInfo=$oldIconSurfaceInfo" +
                ", curIconInfo=$newIconSurfaceInfo")

        if (connect) {
            // The result is derived from the previous set's spring anim, retargeted to the new
            // rect, end alpha and rotation conversion. The !! throws if that set holds no spring
            // anim.
            val targetAnim = animatorSet.rectFSpringAnim!!.copyNextAnimState(
                newTargetRectF,
                newEndAlpha,
                rotationConversion = rotationConversion
            )
            // Only the old set's other anims are cancelled; its spring anim is left for the
            // returned anim to follow on from.
            animatorSet.cancelAllAnimExceptSpringAnim()

            // Keep the display params.
            mIsVerticalClip = lastRecord.mIsVerticalClip
            mIsClipFromLeftOrTop = lastRecord.mIsClipFromLeftOrTop
            mOriginWidth = lastRecord.mOriginWidth
            mOriginHeight = lastRecord.mOriginHeight
            mIsMorphIcon = lastRecord.mIsMorphIcon
            mFlexibleWindowInfo = lastRecord.mFlexibleWindowInfo

            return targetAnim
        }

        // An interruptible app-close anim of another task keeps running.
        val keepExistingAnim = lastRecord.animatorSet.isAppCloseType &&
                OplusAnimManager.supportInterruptionNaviMode() && !lastRecord.sameTaskMultiBlock
        LogUtils.d(TAG, "Cannot connect anim as different app, " +
                "cancel existing anim: ${!keepExistingAnim}, sameTaskMultiBlock:" +
                "${lastRecord.sameTaskMultiBlock}")
        // In both branches null is returned, so the caller builds a new animation. A kept close
        // anim keeps running alongside it.
        if (!keepExistingAnim) {
            animatorSet.cancelAllAnimExceptSpringAnim()
        }
        return null
    }

    companion object {
        private const val TAG = "ClientAnimationRecord"
    }
}
