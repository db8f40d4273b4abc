/*
 * Mutable flags SeedCardClient uses to track card presence and one-time initialization.
 */
package com.android.launcher3.card.seed

class SeedStatusMonitor {
    var hasInit = false
    var hasSeedOrGroupCard = false
}
