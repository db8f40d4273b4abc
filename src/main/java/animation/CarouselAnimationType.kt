/*
 * Plain constants with no data; add, swap and delete each come in an ABOVE form and a BELOW form.
 */
package animation

/** The kinds of content change a carousel animates; NONE while no change runs. */
enum class CarouselAnimationType {
    NONE,
    INIT,
    SILENT_UPDATE,
    ADD_ABOVE,
    ADD_BELOW,
    SWAP_ABOVE,
    SWAP_BELOW,
    DELETE_ABOVE,
    DELETE_BELOW
}
