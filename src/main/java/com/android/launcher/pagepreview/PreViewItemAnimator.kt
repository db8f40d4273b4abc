/*
 * Replaces DefaultItemAnimator's move animation with a horizontal spring, leaving other animations
 * at their defaults. Each move cancels the holder's running view animation and any spring still
 * tracked for it. It skips the holder being dragged, shifts the view back by the horizontal
 * distance moved and springs it toward 0. When the spring ends, dispatchMoveFinished is called.
 * Only the horizontal delta is used; fromY and toY are ignored.
 */
package com.android.launcher.pagepreview

import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.log.LogUtils

class PreViewItemAnimator (
    private val dragSortItemTouchHelper: DragSortItemTouchHelper,
) : DefaultItemAnimator() {

    companion object {
        const val TAG = "PreViewItemAnimator"
        const val MOVE_SRPING_RESPONSE = 0.4f
        const val MOVE_SRPING_BOUNCE = 0.0f

        const val ITEM_MOVE_FINAL_POSITION = 0.0f
    }

    /**
     * Holds one spring per holder that has not ended yet; entries are removed in the spring's end
     * listener.
     */
    private val runningMoveSpringAnimate: HashMap<RecyclerView.ViewHolder, COUISpringAnimation> = hashMapOf()

    override fun animateMove(holder: RecyclerView.ViewHolder?, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        if(holder?.itemView == null) return false
        val lastAnimator = holder.itemView.animate()
        lastAnimator?.cancel()
        // A spring left from an earlier animateMove on the same holder is still in the map if it
        // has not ended.
        val lastSpringAnimation = runningMoveSpringAnimate[holder]
        lastSpringAnimation?.c()

        val bindAdapterPos = holder.bindingAdapterPosition
        val layoutPos = holder.layoutPosition
        val curTransX = holder.itemView.translationX
        val sb = StringBuilder()
        sb.append("animateMove: holder.bindPos:")
            .append(bindAdapterPos).append(", holder.layoutPos:")
            .append(layoutPos).append(", fromX:")
            .append(fromX).append(", toX:")
            .append(toX).append(", curTransX:")
            .append(curTransX)

        LogUtils.d("PREVIEW_SORT", TAG, "$sb")

        // The dragged item follows the finger through onChildDraw, so its move is finished at
        // once; returning false means no pending animation is queued.
        if(holder == dragSortItemTouchHelper.dragViewHolder){
            LogUtils.d("PREVIEW_SORT", TAG, "animateMove itemView =" + holder.hashCode())
            dispatchMoveFinished(holder)
            return false
        }
        // Example: fromX 300, toX 100, current translationX 50 gives -250, so the view is set to
        // 250 and stays at 350 on screen before springing; the fraction of the current translation
        // is dropped by toInt.
        val translationDx = toX - fromX - holder.itemView.translationX.toInt()

        if(translationDx != 0){
            val moveItemView = holder.itemView
            moveItemView.translationX = -(translationDx.toFloat())
            val moveSpringAnimate = createMoveSpringAnimate(moveItemView)
            runningMoveSpringAnimate[holder] = moveSpringAnimate
            moveSpringAnimate
                .a(COUIDynamicAnimation.OnAnimationEndListener { animation, canceled, value, velocity ->
                    runningMoveSpringAnimate.remove(holder)
                    dispatchMoveFinished(holder)
                })
            moveSpringAnimate.v()
        } else {
            dispatchMoveFinished(holder)
        }
        return true
    }

    /**
     * Builds an unstarted spring on the item view with final position ITEM_MOVE_FINAL_POSITION;
     * animateMove adds the end listener and starts it.
     */
    private fun createMoveSpringAnimate(itemView: View) : COUISpringAnimation {
        val transformXForce = COUISpringForce(ITEM_MOVE_FINAL_POSITION).apply{
            d(MOVE_SRPING_RESPONSE)
            a(MOVE_SRPING_BOUNCE)
        }
        val moveSpringAnimate = COUISpringAnimation(itemView,COUIDynamicAnimation.s)
        moveSpringAnimate.A = transformXForce
        return moveSpringAnimate
    }
}
