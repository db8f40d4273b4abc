/*
 * Function object that hands each GarsatiaUIData it is invoked with to impl.receiveUIData.
 */
package garsatia.app.seedling

import garsatia.app.bean.GarsatiaUIData

internal class InitCardManagerReceiver(private val impl: SeedlingCardImpl) : (GarsatiaUIData) -> Unit {
    override fun invoke(p1: GarsatiaUIData) {
        impl.receiveUIData(p1)
    }
}
