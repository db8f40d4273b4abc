/*
 * Supplies a device location asynchronously through a callback that may receive null.
 */
package garsatia.app.instant

import android.location.Location

interface IInstantAppLocationProvider {

    interface LocationCallback {
        fun onGetLocation(location: Location?)
    }

    fun getLocation(callback: LocationCallback)
}
