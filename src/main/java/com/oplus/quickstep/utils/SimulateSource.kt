/*
 * Names the possible simulation sources, with NONE when there is none.
 */
package com.oplus.quickstep.utils

enum class SimulateSource {
    NONE,
    SIMULATE_FROM_MENU,
    SIMULATE_FROM_HOME,
    SIMULATE_FROM_BACK
}
