package com.android.launcher3.dragndrop

/** Runs and tracks the surface animation of an item dragged out of or into the launcher. */
object DragSurfaceAnimHelper {

    /** Told of the progress of a drag surface animation. */
    interface AnimUpdateLister {
    }

    @JvmStatic
    var isSurfaceAnimRunning: Boolean = false
}
