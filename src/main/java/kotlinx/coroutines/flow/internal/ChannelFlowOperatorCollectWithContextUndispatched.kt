/*
 * Exposes flowCollect on a ChannelFlowOperator as an internal suspending call that passes the
 * collector straight through.
 */
package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun ChannelFlowOperator<Any?, Any?>.collectWithContextUndispatched(collector: FlowCollector<Any?>) {
    flowCollect(collector)
}
