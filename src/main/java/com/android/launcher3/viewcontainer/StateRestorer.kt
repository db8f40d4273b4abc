/*
 * Contract to check a view and restore its state, returning a Boolean.
 */
package com.android.launcher3.viewcontainer

import android.view.View

internal interface StateRestorer {

    fun checkAndRestoreState(v: View): Boolean
}
