/*
 * Returns a new PkgIndex whose package has surrounding whitespace trimmed and whose index is kept,
 * so " a " becomes "a".
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

import com.oplus.systemui.connection.protocol.business.v1.parcel.PkgIndex

internal object PkgIndexTrimmer: (PkgIndex) -> PkgIndex {
    override fun invoke(index: PkgIndex): PkgIndex = PkgIndex(index.pkg.trim(), index.indexBase0)
}
