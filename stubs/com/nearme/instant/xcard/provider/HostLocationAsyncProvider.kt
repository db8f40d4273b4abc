// Stand-in for the quick app card engine's host location hook: the engine asks the host for the
// location through it.
package com.nearme.instant.xcard.provider

import android.location.Location

abstract class HostLocationAsyncProvider {
    interface LocationCallback {
        fun onGetLocation(location: Location?)
    }

    abstract fun getLocation(locationCallback: LocationCallback)
}
