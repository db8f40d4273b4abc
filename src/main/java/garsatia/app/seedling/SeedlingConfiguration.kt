/*
 * Holds the single engine type setting, as a data class compared by value.
 */
package garsatia.app.seedling

data class SeedlingConfiguration(val engineType: SeedingEngineType)
