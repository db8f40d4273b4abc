/*
 * Function object that forwards each GarsatiaUIData it receives to the given SeedlingCardImpl's
 * receiveUIData.
 */
package garsatia.app.seedling

import garsatia.app.bean.GarsatiaUIData

internal class DestroyUIDataReceiver1(private val impl: SeedlingCardImpl) : (GarsatiaUIData) -> Unit {

    override fun invoke(p1: GarsatiaUIData) {
        impl.receiveUIData(p1)
    }
}
