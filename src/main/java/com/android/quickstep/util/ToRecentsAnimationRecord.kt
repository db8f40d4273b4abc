/*
 * Keeps the bookkeeping for one animation into the recents view. It extends AnimationRecord with a
 * bitmask of detected interaction flags, a separate single-valued interaction state, the end
 * reason, and whether the record's task surfaces are currently hidden. Callers add, clear or
 * replace flags and then test them with bitwise checks. Each flag change is logged through
 * flagsToNames when info logging is on. Visibility goes through the instance hide, show and
 * restore methods, which collect the task targets (plus panorama targets when supported) and pass
 * them to the static hideAllTargets, which builds one surface transaction per valid leash.
 */
package com.android.quickstep.util

import android.os.Debug
import android.view.View

import com.android.common.util.CallerLogUtils
import com.android.common.util.MessageBuilder
import com.android.launcher3.anim.light.Utils
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.TaskViewUtils
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.util.animation.SpringAnimConstants
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.panorama.PanoramaUtil

/**
 * Stores the running task view passed to the constructor and adds interaction tracking and target
 * visibility on top of the base record.
 */
class ToRecentsAnimationRecord(
    toRecentsAnimSet: MultiAnimatorSet,
    targetSet: RemoteAnimationTargets,
    runningTaskView: TaskView?
) : AnimationRecord(toRecentsAnimSet, targetSet, runningTaskView) {

    companion object {
        private const val LOG_TAG = "ToRecentsAnimationRecord"

        const val DIM_OUT_RECT_ANIM_DURATION_PROGRESS_DELTA = 0.5f

        // 状态常量 - 用于状态机管理
        const val STATE_DEFAULT = 0
        /**
         * States are consecutive values held one at a time in detectedInteractionState, not bit
         * flags. STATE_EXIT_RECENTS (3) is not FLAG_EXIT_RECENTS (4), so the two sets must not be
         * mixed.
         */
        const val STATE_SCROLL = 1                    // 滑动
        const val STATE_SWITCH_WINDOW_AND_TASK = 2    // 切窗和任务
        const val STATE_EXIT_RECENTS = 3              // 退出多任务
        const val STATE_DRAG_TASK_VIEW = 4            // 拖拽任务视图
        const val STATE_DRAG_RECENTS_SCROLL = 5       // 拖动多任务上下滚动
        const val STATE_REPEAT_CLICK_MENU = 6         // 重复点击菜单

        // 交互 flag（按位组合）
        const val FLAG_SCROLL = 1
        /**
         * Each flag is a distinct power of two, so several can be OR-ed together; FLAG_SCROLL or
         * FLAG_EXIT_RECENTS gives 5.
         */
        const val FLAG_SWITCH_WINDOW_AND_TASK = 2
        const val FLAG_EXIT_RECENTS = 4
        const val FLAG_DRAG_TASK_VIEW = 8
        const val FLAG_DRAG_RECENTS_SCROLL = 16
        const val FLAG_REPEAT_CLICK_MENU = 32
        const val FLAG_RECENTS_NOT_REVERSE = 64
        const val FLAG_READY_TO_HIDE_AND_FINISH_RECENTS_ANIM = 128
        const val FLAG_CARD_FIRST_CARD_ONLY = 256

        /**
         * Covers every flag except FLAG_READY_TO_HIDE_AND_FINISH_RECENTS_ANIM, so
         * hasAnyDetectedInteractionFlag with this mask ignores that bit: flags of 128 alone give
         * false, and 129 gives true.
         */
        internal val MASK_ANY_INTERACTION: Int =
            FLAG_SCROLL or FLAG_SWITCH_WINDOW_AND_TASK or FLAG_EXIT_RECENTS or FLAG_DRAG_TASK_VIEW or
                FLAG_DRAG_RECENTS_SCROLL or FLAG_REPEAT_CLICK_MENU or FLAG_RECENTS_NOT_REVERSE or FLAG_CARD_FIRST_CARD_ONLY

        /**
         * mapOf keeps insertion order, and the entries are listed by ascending bit, so
         * flagsToNames prints names from lowest bit to highest.
         */
        private val FLAG_TO_NAME: Map<Int, String> = mapOf(
            FLAG_SCROLL to "FLAG_SCROLL",
            FLAG_SWITCH_WINDOW_AND_TASK to "FLAG_SWITCH_WINDOW_AND_TASK",
            FLAG_EXIT_RECENTS to "FLAG_EXIT_RECENTS",
            FLAG_DRAG_TASK_VIEW to "FLAG_DRAG_TASK_VIEW",
            FLAG_DRAG_RECENTS_SCROLL to "FLAG_DRAG_RECENTS_SCROLL",
            FLAG_REPEAT_CLICK_MENU to "FLAG_REPEAT_CLICK_MENU",
            FLAG_RECENTS_NOT_REVERSE to "FLAG_RECENTS_NOT_REVERSE",
            FLAG_READY_TO_HIDE_AND_FINISH_RECENTS_ANIM to "FLAG_READY_TO_HIDE_AND_FINISH_RECENTS_ANIM",
            FLAG_CARD_FIRST_CARD_ONLY to "FLAG_CARD_FIRST_CARD_ONLY"
        )

        /**
         * 将组合 flags（Int）解析为可读的标志名，用 '|' 连接以便查看（定义在 companion，供外部调用）
         */
        fun flagsToNames(flags: Int): String {
            if (flags == 0) {
                return "STATE_DEFAULT"
            }
            // Each known bit adds its name, so 5 gives "FLAG_SCROLL|FLAG_EXIT_RECENTS". Unknown
            // bits are dropped, so 513 gives just "FLAG_SCROLL". Only when no known bit matches,
            // as with 512, is the raw value printed, as "0x200".
            val names = mutableListOf<String>()
            for ((mask, name) in FLAG_TO_NAME) {
                if ((flags and mask) != 0) names.add(name)
            }
            return if (names.isEmpty()) "0x" + Integer.toHexString(flags) else names.joinToString("|")
        }

        /**
         * With scheduleApply and a non-null view, each transaction is scheduled through a
         * SurfaceTransactionApplier tied to that view; otherwise it is applied at once. A null
         * array does nothing.
         */
        fun hideAllTargets(
            animTargets: Array<RemoteAnimationTargetCompat>?,
            scheduleApply: Boolean,
            hide: Boolean,
            v: View? = null
        ) {
            // The caller stack and message are built only when info logging is enabled, so that
            // cost is skipped otherwise.
            if (LogUtils.isLoggableInfo()) {
                CallerLogUtils.logWithCallers(
                    Debug.getCallers(5),
                    LOG_TAG,
                    MessageBuilder.buildMessage(
                        "hideAllTargets. scheduleApply: ",
                        ",\n animTargets:",
                        scheduleApply,
                        Utils.getRemoteTargetsString(animTargets),
                        ",\n v:"
                    ).append(v).append(",\n hide:").append(hide).append(",\n caller:"))
            }
            val transactionApplier =
                if (scheduleApply && v != null) SurfaceTransactionApplier(v) else null
            // Targets whose leash is null or no longer valid are skipped, and each remaining
            // target gets its own transaction, applied or scheduled separately.
            animTargets?.forEach { target ->
                if (target.leash?.isValid() == true) {
                    val transaction = SurfaceTransaction()
                    // Alpha is set together with the hide or show flag, so a hidden surface ends
                    // fully transparent and a shown one fully opaque.
                    if (hide) {
                        transaction.forSurface(target.leash)
                            .setAlpha(0f)
                            .setHide()
                    } else {
                        transaction.forSurface(target.leash)
                            .setAlpha(1f)
                            .setShow()
                    }
                    if (transactionApplier != null) {
                        transactionApplier.scheduleApply(transaction)
                    } else {
                        transaction.transaction.apply()
                    }
                }
            }
        }
    }

    /**
     * 当前交互手势的 flags（可组合）
     * 说明：使用 detectedInteractionFlags 位掩码表示同时存在的多个交互意图。
     */
    private var detectedInteractionFlags: Int = STATE_DEFAULT

    val runningTaskView: TaskView?
    var launchTaskViews: TaskViewUtils.LaunchTaskViews? = null

    /**
     * 还原前是否隐藏目标
     */
    var hasHideAllTargets: Boolean = false

    var updateEndTargetWithSimulator: Boolean = false

    fun setDimOutRectAnimTarget(value: Boolean) {
        dimOutRectAnimTarget = value
    }

    /**
     * The setter gets another JVM name because it and the explicit setDimOutRectAnimTarget method
     * would otherwise compile to the same signature, which the compiler rejects.
     */
    @set:JvmName("setDimOutRectAnimTargetProp")
    var dimOutRectAnimTarget: Boolean = false

    var detectedInteractionState: Int = STATE_DEFAULT
        set(detectedInteractionState) {
            // Logging happens before the assignment, so field still holds the old state and the
            // message shows the change from old to new.
            if (LogUtils.isLoggableInfo()) {
                CallerLogUtils.logWithCallers(
                    Debug.getCallers(5),
                    LOG_TAG,
                    androidx.recyclerview.widget.TwoValueLineStarter.startLine(
                        field,
                        detectedInteractionState,
                        "set detectedInteractionState from:",
                        " to:",
                        ", caller:"
                    )
                )
            }
            field = detectedInteractionState
        }


    /**
     * 结束动画原因
     */
    var animEndReason: SpringAnimConstants.ReasonEndTransition =
        SpringAnimConstants.ReasonEndTransition.UNKNOWN


    init {
        this.runningTaskView = runningTaskView
    }

    fun getDetectedInteractionFlags(): Int {
        return detectedInteractionFlags
    }

    /**
     * 添加一个交互 flag（按位或）并可选记录状态
     */
    fun addDetectedInteractionFlag(flag: Int) {
        // OR-ing leaves other bits untouched, and adding a flag already present changes nothing:
        // flags 1 plus flag 4 give 5.
        detectedInteractionFlags = detectedInteractionFlags or flag
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                LOG_TAG,
                "changeFlag: addDetectedInteractionFlag(" + flagsToNames(flag) + "), currentFlags: " + flagsToNames(
                    detectedInteractionFlags
                )
            )
        }
    }

    /**
     * 移除一个交互 flag（按位与反）
     */
    fun clearDetectedInteractionFlag(flag: Int) {
        // Clears only the given bits, so flags 5 with flag 4 give 1; clearing an unset bit leaves
        // the value as it was.
        detectedInteractionFlags = detectedInteractionFlags and (flag.inv())
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                LOG_TAG,
                "changeFlag: clearDetectedInteractionFlag(" + flagsToNames(flag) + "), currentFlags: " + flagsToNames(
                    detectedInteractionFlags
                )
            )
        }
    }

    /**
     * 批量设置全部 flags
     */
    fun setDetectedInteractionFlags(flags: Int) {
        // Replaces the whole mask, dropping any flag not present in flags.
        detectedInteractionFlags = flags
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                LOG_TAG,
                "changeFlag: setDetectedInteractionFlags(" + flagsToNames(flags) + "), currentFlags: " + flagsToNames(
                    detectedInteractionFlags
                )
            )
        }
    }

    /**
     * 清空交互 flags
     */
    fun clearAllDetectedInteractionFlags() {
        // The old mask is kept only for the log message.
        val before = detectedInteractionFlags
        detectedInteractionFlags = STATE_DEFAULT
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                LOG_TAG,
                "changeFlag: clearAllDetectedInteractionFlags(before=" + flagsToNames(before) + "), currentFlags: " + flagsToNames(
                    detectedInteractionFlags
                )
            )
        }
    }

    /**
     * 是否包含指定 flag
     */
    fun hasDetectedInteractionFlag(flag: Int): Boolean {
        // Returns true when any bit of flag is set. A multi-bit argument therefore acts like
        // hasAnyDetectedInteractionFlag and does not require all bits.
        return (detectedInteractionFlags and flag) != 0
    }

    /**
     * 是否满足任意后续关心的交互 flag（综合判定）
     */
    fun hasAnyDetectedInteractionFlag(mask: Int): Boolean {
        return (detectedInteractionFlags and mask) != 0
    }

    /**
     * 是否完全没有任何交互 flag
     */
    fun hasNoDetectedInteractionFlags(): Boolean {
        return detectedInteractionFlags == STATE_DEFAULT
    }

    fun hideAllTargets(scheduleApply: Boolean, v: View? = null) {
        // The guard makes repeated calls a no-op until showAllTargets clears hasHideAllTargets.
        if (hasHideAllTargets) {
            return
        }
        // Panorama targets are added only when panoramic support is on, and null entries are
        // filtered out before the static call.
        val hideTargets =
            if (PanoramaUtil.supportPanoramic()) (animTaskTargets + animPanoramaTaskTargets) else animTaskTargets
        hideAllTargets(hideTargets.filterNotNull().toTypedArray(), scheduleApply, true, v)
        hasHideAllTargets = true
    }

    fun showAllTargets(scheduleApply: Boolean, v: View? = null) {
        // Only undoes a hide done through this record; if the record never hid the targets, they
        // are left alone.
        if (!hasHideAllTargets) {
            return
        }

        val showTargets =
            if (PanoramaUtil.supportPanoramic()) (animTaskTargets + animPanoramaTaskTargets) else animTaskTargets
        hideAllTargets(showTargets.filterNotNull().toTypedArray(), scheduleApply, false, v)
        hasHideAllTargets = false
    }

    fun restoreTargetsVisibility(scheduleApply: Boolean, v: View? = null) {
        // Makes the targets visible without touching hasHideAllTargets. It does so only when this
        // record has not hidden them, so it never overrides a hide that showAllTargets is meant to
        // undo.
        if (hasHideAllTargets) {
            // 已经隐藏就没必要恢复
            return
        }
        val hideTargets =
            if (PanoramaUtil.supportPanoramic()) (animTaskTargets + animPanoramaTaskTargets) else animTaskTargets
        hideAllTargets(hideTargets.filterNotNull().toTypedArray(), scheduleApply, false, v)
    }

    override fun toString(): String {
        var superToString = super.toString()
        // The base string is followed directly by the first field with no separator.
        // targets?.isReleased() prints null when there are no targets.
        return superToString + "updateEndTargetWithSimulator:" + updateEndTargetWithSimulator +
                ", dimOutRectAnimTarget:" + dimOutRectAnimTarget +
                ", hasHideAllTargets:" + hasHideAllTargets +
                ", animEndReason:" + animEndReason +
                ", targetReleased:" + targets?.isReleased() +
                ", detectedInteractionFlags:" + flagsToNames(detectedInteractionFlags)
    }

}
