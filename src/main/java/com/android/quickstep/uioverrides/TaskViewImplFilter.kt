/*
 * Predicate that is true only for OplusTaskViewImpl instances; null and every other type give
 * false.
 */
package com.android.quickstep.uioverrides

import com.android.quickstep.views.OplusTaskViewImpl

object TaskViewImplFilter : (Any?) -> Boolean {

    override fun invoke(candidate: Any?) = candidate is OplusTaskViewImpl

}
