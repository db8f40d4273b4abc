/*
 * Callback that either rebuilds the adapter from the container state and redraws all items, or
 * signals a partial change tagged stateChange.
 */
package com.android.launcher3.viewcontainer

class NotifyAdapterChangeAction(
    private val forceUpdateAll: Boolean,
    private val adapter: GridAdapter?,
    private val container: ShortcutContainer,
) : () -> Unit {

    override fun invoke() {
        if (forceUpdateAll) {
            adapter?.updateData(container.mState, !container.spanChanged())
            adapter?.notifyDataSetChanged()
        } else {
            adapter?.notifyItemChange("stateChange")
        }
    }
}
