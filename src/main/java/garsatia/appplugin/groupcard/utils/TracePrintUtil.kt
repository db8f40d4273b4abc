/*
 * Opens and closes android.os.Trace sections named by each Type's description; a and b must pair
 * on the same thread.
 */
package garsatia.appplugin.groupcard.utils

import android.os.Trace

/** Systrace sections around the group card's view animations. */
object TracePrintUtil {
    enum class Type(val description: String) {
        GCP_VIEW_ANIMATION_CHILD_CARD("gcp_view_animation: CHILD_CARD"),
        GCP_VIEW_ANIMATION_CAROUSEL_LAYOUT("gcp_view_animation: CAROUSEL_LAYOUT")
    }

    /** Marks that an animation of [type] runs now. */
    @JvmStatic
    fun printTrace(type: Type) {
        // Beginning and ending at once leaves a zero-length section that marks only the moment.
        a(type)
        b(type)
    }

    /** Begins a trace section for [type]. */
    @JvmStatic
    fun a(type: Type) {
        Trace.beginSection(type.description)
    }

    /** Ends the section that [a] began. */
    @JvmStatic
    fun b(type: Type) {
        // endSection closes this thread's innermost open section, whichever type began it.
        Trace.endSection()
    }
}
