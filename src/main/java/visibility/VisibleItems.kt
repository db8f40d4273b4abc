/*
 * A mutable holder for the carousel's visible range; all fields start at zero.
 */
package visibility

/** The first and last visible positions of a carousel and how much of each shows (0..1). */
class VisibleItems {
    var firstPosition = 0
    var firstRatio = 0f
    var lastPosition = 0
    var lastRatio = 0f
}
