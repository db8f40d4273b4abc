package garsatia.app.seedling

/**
 * Engine type used for seedling cards.
 */
@Suppress("enumNaming")
enum class SeedingEngineType {
    /**
     * Declared in this order; ordinal values follow it.
     */
    Lite,
    Standard
}
