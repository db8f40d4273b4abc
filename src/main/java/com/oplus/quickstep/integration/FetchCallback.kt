/*
 * Callback whose single method receives a loaded IconSurfaceInfoWrapper.
 */
package com.oplus.quickstep.integration

interface FetchCallback {
    fun onLoaded(iconSurfaceInfo: IconSurfaceInfoWrapper)
}
