/*
 * Capability queries that a module proxy answers about panoramic support, in two variants.
 */
package com.oplus.basecommon.proxy

interface IModuleProxy {

    fun supportPanoramic(): Boolean

    fun supportPanoramicV3(): Boolean
}
