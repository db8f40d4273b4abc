/*
 * Callback object that passes every GarsatiaUIData it is given straight to impl.receiveUIData,
 * with no change.
 */
package garsatia.app.seedling

import garsatia.app.bean.GarsatiaUIData

internal class DestroyUIDataReceiver3(private val impl: SeedlingCardImpl) : (GarsatiaUIData) -> Unit {

    override fun invoke(p1: GarsatiaUIData) {
        impl.receiveUIData(p1)
    }
}
