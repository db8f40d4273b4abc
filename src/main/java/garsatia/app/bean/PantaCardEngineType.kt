/*
 * Carries no data; each constant just selects one of the two engines.
 */
package garsatia.app.bean

/** The card engines the SDK client starts. */
enum class PantaCardEngineType {
    SEEDLING,
    INSTANT
}
