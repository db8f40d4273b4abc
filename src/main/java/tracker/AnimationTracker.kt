/*
 * Marks carousel animations as async trace sections, which can start and end on different threads
 * or frames.
 */
package tracker

import android.os.Trace

/** Systrace sections around the carousel's animations. */
object AnimationTracker {
    enum class TrackerType(val description: String) {
        GCP_VIEW_ANIMATION_CAROUSEL("gcp_view_animation: CAROUSEL")
    }

    @JvmStatic
    fun start(type: TrackerType) {
        // The name and ordinal identify the section, so end must get the same type as start, and
        // one type has one open section at a time.
        Trace.beginAsyncSection(type.description, type.ordinal)
    }

    @JvmStatic
    fun end(type: TrackerType) {
        Trace.endAsyncSection(type.description, type.ordinal)
    }
}
