/*
 * Predicate that accepts an object only when it is a TaskView.
 */
package com.android.quickstep.views

private val AllTaskViewsFilter: (Any?) -> Boolean = { it is TaskView }
