/*
 * Forwards any click on its view to the given StackGroupView's handleStackNameClick.
 */
package com.android.launcher3.stack.view

import android.view.View

class AccessibilityActionClickListener(private val icon: StackGroupView) : View.OnClickListener {
    override fun onClick(view: View) {
        icon.handleStackNameClick()
    }
}
