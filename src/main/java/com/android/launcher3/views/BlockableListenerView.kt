/*
 * Lets a listener view swap its normal close for a one-time "blockable close", and ignores close
 * requests while the launcher's current animation reports a running block animator. isOfType arms
 * the blockable close and records whether blur is suppressed. handleClose then spends it once
 * through handleBlockableClose, and after that injectClose is skipped. For the blockable path to
 * be taken, isOfType must be called with one of the two blockable types before handleClose.
 */
package com.android.launcher3.views

import android.content.Context
import android.os.Debug
import android.util.AttributeSet
import com.android.common.config.LogMessageBuilder
import com.android.common.util.AnimSpeedLogHelper
import com.android.launcher.CallerLog
import com.android.launcher.Launcher
import com.android.launcher3.anim.iconsurfacemanager.IconHolder
import com.android.quickstep.util.animation.AnimationRecord
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.RecentsViewAnimUtil

class BlockableListenerView : ListenerView {
    /**
     * Set by isOfType only on an exact blockable type match, and cleared once handleClose has used
     * it.
     */
    private var shouldHanldeBlockableClose = false
    /**
     * Stays true after a blockable close is used, which keeps injectClose inert until isOfType
     * arms a new blockable close.
     */
    private var isBlockableCloseConsumed = false
    /**
     * Passed to handleBlockableClose; isOfType sets it true only for 0x800000.
     */
    private var suppressBlurType = true

    // For debugging
    private var id: Int = hashCode()

    constructor(context: Context) : super(context) {
        val callers = Debug.getCallers(7)
        LogUtils.d(
            TAG,
            "this: ${this}, caller: $callers"
        )
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        val callers = Debug.getCallers(7)
        LogUtils.d(
            TAG,
            "this with attributes: ${this}, caller: $callers"
        )
    }

    /**
     * Reads the recents record while a recents animation runs and the app-close record otherwise.
     * It gives false when there is no launcher, record or updater.
     */
    private fun blockAnimRunning(): Boolean {
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        val animationRecord: AnimationRecord? = if (RecentsViewAnimUtil.isRecentsAnimationRunning) {
            launcher?.appTransitionManager?.recentAnimRecord
        } else {
            launcher?.appTransitionManager?.appCloseAnimRecord
        }

        val recordLayerHolder: IconHolder? = animationRecord?.iconLayerHolder
        // A holder that lacks async view support gives false even if its updater's animator runs;
        // a null holder goes on to the updater check.
        if (recordLayerHolder != null && !recordLayerHolder.isViewSupportAsync) {
            return false
        }
        return animationRecord?.iconLayerUpdater?.blockAnimatorIsRunning() ?: false
    }

    override fun handleClose(animate: Boolean) {
        val blockAnimIsRunning = blockAnimRunning()
        AnimSpeedLogHelper.appendAndLog(
            LogMessageBuilder.build(
                "handleClose called, blockable close: ", shouldHanldeBlockableClose,
                ", consumed: ", isBlockableCloseConsumed, ", suppressBlur: "
            ),
            suppressBlurType, ", blockAnimRunning:", blockAnimIsRunning, TAG
        )
        // The close is dropped entirely and no flag changes, so a pending blockable close is still
        // there for the next call.
        if (blockAnimIsRunning) {
            return
        }
        // One-shot: a second handleClose after this one goes to super.handleClose.
        if (shouldHanldeBlockableClose && !isBlockableCloseConsumed) {
            handleBlockableClose(suppressBlurType)
            shouldHanldeBlockableClose = false
            isBlockableCloseConsumed = true
        } else {
            super.handleClose(animate)
        }
    }

    override fun injectClose() {
        if (!isBlockableCloseConsumed) {
            super.injectClose()
        }
    }

    /**
     * Has side effects. For example, 0x800000 arms the close with suppressBlurType true, 0x1000000
     * arms it with false, and any other type clears the armed flag without resetting the consumed
     * flag.
     */
    override fun isOfType(type: Int): Boolean {
        if (shouldHanldeBlockableClose && !isBlockableCloseConsumed) {
            // A blockable close is still pending, so its state is kept as it is.
            LogUtils.w(TAG, "isOfType called, unconsumed close event, type: $type")
        } else {
            // 0x800000 and 0x1000000 are the blockable close types; 0x800000 also suppresses blur
            shouldHanldeBlockableClose =
                (0x800000 == type || 0x1000000 == type)
            if (shouldHanldeBlockableClose) {
                isBlockableCloseConsumed = false
                suppressBlurType = 0x800000 == type
            }
            if (LogUtils.isLoggableDebug() && shouldHanldeBlockableClose) {
                CallerLog.log(
                    "isOfType called, blockable close: true, type: ", ", caller: ",
                    type, Debug.getCallers(CALLER_DEPTH), TAG
                )
            }
        }
        // The return tests bits while arming needs exact equality. So 0x800001 returns true but
        // arms nothing.
        return ((type and 0x800000) != 0) ||
                ((type and 0x1000000) != 0) ||
                super.isOfType(type)
    }

    override fun toString(): String {
        return "$id-${super.toString()}"
    }
    companion object {
        private const val TAG = "BlockableListenerView"
        private const val CALLER_DEPTH = 15 // Call stack depth for debug logs
    }
}
