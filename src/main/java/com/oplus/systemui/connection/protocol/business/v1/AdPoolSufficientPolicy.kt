package com.oplus.systemui.connection.protocol.business.v1

/**
 * Plain Int constants where FULL_POSITION_LIST is 1 and AT_LEAST_ONE is 0.
 */
object AdPoolSufficientPolicy {
    /**
     * Pool 完整匹配 positionList 才算充足。
     */
    const val FULL_POSITION_LIST = 1

    /**
     * Pool 至少有一个广告位非空就算充足。
     */
    const val AT_LEAST_ONE = 0
}
