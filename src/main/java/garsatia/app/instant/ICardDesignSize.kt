/*
 * Exposes a card's container width and height alongside its design sizes.
 */
package garsatia.app.instant

interface ICardDesignSize {
    val containerWidth: Int

    val containerHeight: Int

    val designWidth: Int

    val designSize: Int
}
