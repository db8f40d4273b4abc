package com.oplus.systemui.bridge.route

import com.oplus.systemui.connection.version.VersionRouter

/**
 * 委托路由状态追踪
 *
 * - [routePhaseForReport]：上报 `delegateRoutePhase` 的阶段快照（0=缺省 / 1=稳态短命 / 2=升级为短命）。
 * - [lastResolveAttempts]：最近一次路由评估传入的决策轮次。
 * - [bindSeq]：累计路由评估次数。
 * - [consecutivePersistent]：连续评估为 PERSISTENT 的次数；非 PERSISTENT 评估立即清零。
 */
object DelegateRouteTracker {

    /** 上报 `delegateRoutePhase` 字段值：稳态短命 */
    const val PHASE_STEADY_SHORT = 1

    /** 上报 `delegateRoutePhase` 字段值：已升级为短命 */
    const val PHASE_UPGRADED_SHORT = 2

    // 可能在不同线程读写，@Volatile 保证可见性。
    @Volatile
    @JvmStatic
    var routePhaseForReport: Int = 0
        /**
         * Only this object's phase callbacks write it; downgrading resets it to 0, which the
         * RequestAdList report leaves out.
         */
        private set

    @Volatile
    @JvmStatic
    var lastResolveAttempts: Int = 0
        private set

    @Volatile
    @JvmStatic
    var bindSeq: Int = 0
        private set

    /** 连续观察到 PERSISTENT 的次数；非 PERSISTENT 立即清零。 */
    @Volatile
    @JvmStatic
    var consecutivePersistent: Int = 0
        private set

    /** 阈值：连续 PERSISTENT 达到该计数才允许再次降级。 */
    private const val DOWNGRADE_STABLE_PERSISTENT_THRESHOLD = 2

    /** 首次使用短命委托 → phase=1 */
    @JvmStatic
    fun onFirstShortLivedDelegate() {
        routePhaseForReport = PHASE_STEADY_SHORT
    }

    /** 升级为短命 → phase=2 */
    @JvmStatic
    fun onUpgradedToShort() {
        routePhaseForReport = PHASE_UPGRADED_SHORT
    }

    /** 降级为持久方案 → phase 重置为缺省（0） */
    @JvmStatic
    fun onDowngradedToPersistent() {
        routePhaseForReport = 0
    }

    /**
     * 每次路由评估时调用（不论选中何种版本类型）。
     * - bindSeq 无条件累加；
     * - 本次评估 PERSISTENT：consecutivePersistent +1；
     * - 本次评估非 PERSISTENT：consecutivePersistent 清零。
     */
    @JvmStatic
    fun onRouteEvaluation(
        versionType: VersionRouter.VersionType,
        resolveAttempts: Int,
    ) {
        // Counts every evaluation, even ones that change no phase, so it only ever grows while the
        // process lives.
        bindSeq++
        lastResolveAttempts = resolveAttempts
        // Any non-PERSISTENT result breaks the streak, so PERSISTENT, SHORT, PERSISTENT leaves the
        // count at 1, not 2.
        if (versionType == VersionRouter.VersionType.PERSISTENT) {
            // The ++ on a volatile field is not atomic, so overlapping evaluations from different
            // threads can lose a count.
            consecutivePersistent++
        } else {
            consecutivePersistent = 0
        }
    }

    /** 防抖判据：当且仅当连续 PERSISTENT 达到阈值才允许再次降级。 */
    @JvmStatic
    fun shouldAllowDowngradeToPersistent(): Boolean =
        consecutivePersistent >= DOWNGRADE_STABLE_PERSISTENT_THRESHOLD
}
