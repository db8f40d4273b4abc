/*
 * Receiver that forwards every GarsatiaUIData it is invoked with to impl.receiveUIData, unchanged.
 */
package garsatia.app.seedling

import garsatia.app.bean.GarsatiaUIData

internal class OnDragEndReceiver1(private val impl: SeedlingCardImpl) : (GarsatiaUIData) -> Unit {

    override fun invoke(p1: GarsatiaUIData) {
        impl.receiveUIData(p1)
    }
}
