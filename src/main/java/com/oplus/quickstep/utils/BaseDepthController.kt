package com.oplus.quickstep.utils

/** The base depths a launcher under recents can be set to (see [OplusBaseLauncher.setBaseDepth]). */
object BaseDepthController {
    /** The grid task corners without their radius. */
    const val OPLUS_DEPTH_GRID_CORNER = 1

    /** The grid task corners with their radius. */
    const val OPLUS_DEPTH_GRID_CORNER_RADIUS = 2
}
