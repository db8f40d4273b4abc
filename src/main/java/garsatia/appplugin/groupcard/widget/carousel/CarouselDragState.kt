/*
 * Two independent flags, both false at first; isFling() just returns isFlinging.
 */
package garsatia.appplugin.groupcard.widget.carousel

/** Whether the carousel is being dragged by a finger or moved by a fling spring. */
class CarouselDragState {
    var isDragging = false
    var isFlinging = false

    fun isFling(): Boolean = isFlinging
}
