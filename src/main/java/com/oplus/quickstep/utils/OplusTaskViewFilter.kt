/*
 * Predicate accepting only OplusTaskViewImpl instances; null yields false.
 */
package com.oplus.quickstep.utils

import com.android.quickstep.views.OplusTaskViewImpl

val OplusTaskViewFilter = { taskView: Any? -> taskView is OplusTaskViewImpl }
