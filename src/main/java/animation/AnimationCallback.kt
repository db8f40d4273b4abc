/*
 * Both hooks default to doing nothing, so implementers override only what they need.
 */
package animation

/** Told when a carousel content change starts and ends. */
interface AnimationCallback {
    fun onStart(type: CarouselAnimationType) {}

    fun onEnd(type: CarouselAnimationType) {}
}
