/*
 * Predicate that is true only for USCardView instances, so null yields false.
 */
package com.android.launcher3.card.uscard

object USCardViewFilter : (Any?) -> Boolean {
    override fun invoke(any: Any?): Boolean {
        return any is USCardView
    }
}
