/*
 * Holds at most one CategoryTransition and forwards scroll positions to it. Clearing finishes the
 * current transition so it stops moving its folder; setting replaces it without finishing the old
 * one.
 */
package com.android.launcher3.allapps.categoryfolder

class CategoryTransitionManager {
    private var mCategoryTransition: CategoryTransition? = null

    fun clearCategoryTransition() {
        if (this.mCategoryTransition != null) {
            this.mCategoryTransition!!.finish()
        }
        this.mCategoryTransition = null
    }

    fun doTranslationIfNeeded(scrollX: Int) {
        if (this.mCategoryTransition != null) {
            this.mCategoryTransition!!.doTransitionIfNeeded(scrollX)
        }
    }

    fun setCategoryTransition(categoryTransition: CategoryTransition) {
        this.mCategoryTransition = categoryTransition
    }
}
