/*
 * Applies X/Y translation to a CategoryFolder, touching only the axes that changed. Callers go
 * through updateValues or its single-axis wrappers, which store new values in latestValue.
 * executeOperation then compares them with lastAppliedValue and sets the differing axes through
 * OplusAsyncAnimatorUtils.
 */
package com.android.launcher3.allapps.categoryfolder

import com.oplus.animation.OplusAsyncAnimatorUtils

class CategoryAnimationSyncManager(private val targetView: CategoryFolder) {

    /**
     * Volatile, so a write made on one thread is seen by later reads on another.
     */
    @Volatile
    private var latestValue = Vector2F(0f, 0f)

    private var lastAppliedValue = Vector2F(targetView.translationX, targetView.translationY)

    data class Vector2F(var x: Float, var y: Float)

    private fun executeOperation() {
        val currentSnapshot = latestValue.copy()
        val isXEqual = currentSnapshot.x == lastAppliedValue.x
        val isYEqual = currentSnapshot.y == lastAppliedValue.y

        if (!isXEqual || !isYEqual) {
            if (!isXEqual) {
                OplusAsyncAnimatorUtils.setTranslationX(targetView, currentSnapshot.x)
            }
            if (!isYEqual) {
                OplusAsyncAnimatorUtils.setTranslationY(targetView, currentSnapshot.y)
            }
            lastAppliedValue = currentSnapshot
        }
    }

    fun updateScrollX(newX: Float){
        updateValues(translationX = newX)
    }

    fun updateScrollY(newY: Float){
        updateValues(translationY = newY)
    }

    /**
     * A null argument leaves that axis as it is. For example, with latest (0,0), passing
     * translationX = 10f gives (10,0), and only X is applied.
     */
    fun updateValues(translationX: Float? = null, translationY: Float? = null) {
        var needUpdate = false

        translationX?.let {
            if (it != latestValue.x) {
                latestValue = latestValue.copy(x = it)
                needUpdate = true
            }
        }

        translationY?.let {
            if (it != latestValue.y) {
                latestValue = latestValue.copy(y = it)
                needUpdate = true
            }
        }

        if (needUpdate) {
            executeOperation()
        }
    }

}
