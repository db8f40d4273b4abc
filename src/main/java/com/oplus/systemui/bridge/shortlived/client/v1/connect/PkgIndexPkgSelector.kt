/*
 * Maps a PkgIndex to its package string as stored, without trimming.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

import com.oplus.systemui.connection.protocol.business.v1.parcel.PkgIndex

internal object PkgIndexPkgSelector: (PkgIndex) -> String {
    override fun invoke(index: PkgIndex): String = index.pkg
}
