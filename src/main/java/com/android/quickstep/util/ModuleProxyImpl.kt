/*
 * Registers as its own creator and answers panoramic capability queries by forwarding them to
 * PanoramaUtil.
 */
package com.android.quickstep.util

import com.oplus.basecommon.proxy.ICreator
import com.oplus.basecommon.proxy.IModuleProxy
import com.oplus.quickstep.panorama.PanoramaUtil

class ModuleProxyImpl : IModuleProxy, ICreator<IModuleProxy> {

    override fun createProxy(base: Any?): IModuleProxy {
        // Ignores the base object and always hands back this same instance.
        return this
    }

    override fun supportPanoramic(): Boolean {
        return PanoramaUtil.supportPanoramic()
    }

    override fun supportPanoramicV3(): Boolean {
        return PanoramaUtil.supportPanoramicV3()
    }

}
