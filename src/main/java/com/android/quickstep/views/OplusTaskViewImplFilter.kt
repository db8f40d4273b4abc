/*
 * Predicate object that is true only when the candidate is an OplusTaskViewImpl, so null yields
 * false.
 */
package com.android.quickstep.views

object OplusTaskViewImplFilter : (Any?) -> Boolean {
    override fun invoke(candidate: Any?) = candidate is OplusTaskViewImpl
}
