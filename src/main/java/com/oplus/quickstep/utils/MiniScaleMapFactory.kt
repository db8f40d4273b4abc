/*
 * Supplies a new, empty Int-to-Float HashMap each time it is invoked.
 */
package com.oplus.quickstep.utils

private object MiniScaleMapFactory : () -> HashMap<Int, Float> {
    override fun invoke(): HashMap<Int, Float> = HashMap()
}
