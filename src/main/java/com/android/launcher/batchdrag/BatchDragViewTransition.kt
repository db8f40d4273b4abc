/*
 * Shifts batch-dragged views by the workspace scroll since construction, so they follow scrolling.
 */
package com.android.launcher.batchdrag

class BatchDragViewTransition(
    batchDragViewList: List<BatchDragView>,
    startScrollX: Int) {
    private var mBatchDragViewList: List<BatchDragView>? = batchDragViewList
    private var mWorkspaceStartScrollX = startScrollX

    /**
     * After this, onTranslationXChanged does nothing because the list is null.
     */
    fun finish(){
        mBatchDragViewList = null
        mWorkspaceStartScrollX = 0
    }
    fun onTranslationXChanged(scrollX: Int){
        mBatchDragViewList?.forEach {
            val xSpringAnimation = it.xAnimation
            if (xSpringAnimation != null && !xSpringAnimation.j) {
                var distanceXInHotSeat = 0f
                val finalAnimationDistance = xSpringAnimation.A
                if (finalAnimationDistance != null) {
                    distanceXInHotSeat = finalAnimationDistance.i.toFloat()
                }
                // Example: a start scroll of 1000, a scrollX of 1080 and an A.i of 40 give a
                // translationX of -40; when A is null, its part is 0.
                it.translationX =
                    mWorkspaceStartScrollX - scrollX + distanceXInHotSeat
            }
        }
    }
}
