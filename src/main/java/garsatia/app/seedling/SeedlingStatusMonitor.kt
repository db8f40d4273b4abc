/*
 * Four @Volatile flags, so a write on one thread is seen by reads on others.
 */
package garsatia.app.seedling

class SeedlingStatusMonitor {
    @Volatile
    var setup = false

    @Volatile
    var hasInit = false

    @Volatile
    var hasRegisterListener = false

    @Volatile
    var hasUsOrContainerCard = false
}
