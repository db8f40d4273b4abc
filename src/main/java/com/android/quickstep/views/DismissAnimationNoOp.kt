/*
 * Holds an empty lambda that does nothing and returns Unit.
 */
package com.android.quickstep.views

private val DismissAnimationNoOp = {  }
