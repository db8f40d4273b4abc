/*
 * Shifts a category folder sideways to follow the all-apps scroll, offsetting it by how far
 * scrollX has moved from the start value; finish detaches the folder.
 */
package com.android.launcher3.allapps.categoryfolder

class CategoryTransition constructor(category: CategoryFolder, allAppStartScrollX: Int) {
    private var mCategory: CategoryFolder? = category
    private var mAllAppStartScrollX: Int = allAppStartScrollX

    fun doTransitionIfNeeded(scrollX: Int) {
        if (this.mCategory != null) {
            this.mCategory!!.translationX = (this.mAllAppStartScrollX - scrollX).toFloat()
        }
    }

    fun finish() {
        this.mCategory = null
    }
}
