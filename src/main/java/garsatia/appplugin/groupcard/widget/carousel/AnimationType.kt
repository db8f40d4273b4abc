/*
 * Declares one constant, so NONE is the only value it can hold.
 */
package garsatia.appplugin.groupcard.widget.carousel

/** How a carousel switch ended; NONE for a plain scroll. */
enum class AnimationType {
    NONE
}
