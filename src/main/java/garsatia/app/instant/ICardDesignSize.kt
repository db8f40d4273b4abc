package garsatia.app.instant

/**
 * Reports the container size and the card's design size.
 */
interface ICardDesignSize {
    fun getContainerWidth(): Int

    fun getContainerHeight(): Int

    fun getDesignWidth(): Int

    fun getDesignSize(): Int
}
