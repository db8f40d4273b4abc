package com.android.quickstep.uioverrides

import com.android.quickstep.views.OplusTaskViewImpl

/**
 * Predicate that keeps only OplusTaskViewImpl instances; null gives false.
 */
object TaskViewImplFilter : (Any?) -> Boolean {

    override fun invoke(obj: Any?) = obj is OplusTaskViewImpl

}
