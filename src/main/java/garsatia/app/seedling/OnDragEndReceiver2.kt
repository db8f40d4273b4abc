/*
 * Function object passing each received GarsatiaUIData directly to the given SeedlingCardImpl's
 * receiveUIData.
 */
package garsatia.app.seedling

import garsatia.app.bean.GarsatiaUIData

internal class OnDragEndReceiver2(private val impl: SeedlingCardImpl) : (GarsatiaUIData) -> Unit {

    override fun invoke(p1: GarsatiaUIData) {
        impl.receiveUIData(p1)
    }
}
