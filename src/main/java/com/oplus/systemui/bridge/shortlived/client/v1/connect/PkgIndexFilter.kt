/*
 * Keeps entries whose package is non-empty and whose index is zero or more; a whitespace-only
 * package still passes.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

import com.oplus.systemui.connection.protocol.business.v1.parcel.PkgIndex

internal object PkgIndexFilter: (PkgIndex) -> Boolean {
    override fun invoke(pi: PkgIndex): Boolean = pi.pkg.isNotEmpty() && pi.indexBase0 >= 0
}
