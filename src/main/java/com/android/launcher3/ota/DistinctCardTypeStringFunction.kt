/*
 * Maps an integer card type to its decimal text, as a function object.
 */
package com.android.launcher3.ota

internal object DistinctCardTypeStringFunction : (Int) -> CharSequence {
    override fun invoke(cardType: Int): CharSequence {
        return cardType.toString()
    }
}
