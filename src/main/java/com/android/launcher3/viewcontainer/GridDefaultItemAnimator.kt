/*
 * Runs RecyclerView item animations for a grid using spring animation sets rather than
 * ViewPropertyAnimator timing. RecyclerView first reports each change through animateRemove,
 * animateAdd, animateMove and animateChange, which reset the holder and queue it in a pending
 * list. runPendingAnimations then starts removals at once, copies moves and changes into batches
 * that run at once or after removeDuration when removals exist, and starts additions at once. Each
 * *Impl method puts its holder in a running list, starts the set, and on end dispatches the
 * per-item finish, drops the holder and calls dispatchFinishedWhenDone. isRunning checks all
 * pending, batched and running lists, so dispatchAnimationsFinished fires only once they are all
 * empty; endAnimation and endAnimations drain them early.
 */
package com.android.launcher3.viewcontainer

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.oplus.basecommon.log.LogUtils

/**
 * Removed and added holders must be GridViewHolder instances, because animateRemoveImpl and
 * animateAddImpl cast them with as. Moves accept any holder through as?, and animateChange
 * finishes non-GridViewHolder pairs without animating them.
 */
class GridDefaultItemAnimator :
    SimpleItemAnimator() {

    /** 标记是否支持取消正在执行的动画，默认关闭 */
    private var mSupportCancel: Boolean = false


    /**
     * Holders queued by animateRemove. runPendingAnimations starts a removal for each one and
     * clears the list, while endAnimation and endAnimations drain it without animating.
     */
    private val mPendingRemovals = ArrayList<RecyclerView.ViewHolder>()//删除数据
    private val mPendingAdditions = ArrayList<RecyclerView.ViewHolder>()//增加数据
    /**
     * Moves queued by animateMove. Each entry holds the compensated start position (from plus any
     * current translation) and the layout end position.
     */
    private val mPendingMoves = ArrayList<MoveInfo>()//移动数据
    /**
     * Old/new holder pairs queued by animateChange, after both views were posed at their starting
     * translation, alpha and scale.
     */
    private val mPendingChanges = ArrayList<ChangeInfo>()//改变数据

    /** 数据变化数组集合，用于执行动画 */
    var mAdditionsList = ArrayList<ArrayList<RecyclerView.ViewHolder>>() //增加数组
    /**
     * Batches of additions, moves and changes handed off by runPendingAnimations. A batch stays
     * here until its runnable has started it, which covers the removeDuration wait, so isRunning
     * stays true while a batch is delayed.
     */
    var mMovesList = ArrayList<ArrayList<MoveInfo>>()//移动数组
    var mChangesList = ArrayList<ArrayList<ChangeInfo>>()//改变数组

    /**
     * Holders whose spring set is currently running, one list per kind. Each Impl method adds its
     * holder before starting and removes it in onAnimEnd, and isRunning reads all four lists.
     */
    var mAddAnimations = ArrayList<RecyclerView.ViewHolder>()
    var mMoveAnimations = ArrayList<RecyclerView.ViewHolder>()
    var mRemoveAnimations = ArrayList<RecyclerView.ViewHolder>()
    /**
     * Nullable because animateChangeImpl adds changeInfo.oldHolder and changeInfo.newHolder, which
     * ChangeInfo declares as nullable.
     */
    var mChangeAnimations = ArrayList<RecyclerView.ViewHolder?>()//存储当前动画

    /**
     * Starts the removal spring for one queued holder; runPendingAnimations calls it. A
     * placeholder holder gets an alpha-only set with target 0, and every other holder gets
     * createASAnimationSet with 0.8 and 0. The set is registered on the holder through an as cast
     * before it starts.
     */
    private fun animateRemoveImpl(holder: RecyclerView.ViewHolder) {
        // Hash codes and alpha are captured for the debug log only.
        val logHolder = holder.hashCode()
        val logItemView = holder.itemView.hashCode()
        val logAlpha = holder.itemView.alpha
        LogUtils.d(TAG, "animateRemoveImpl: holder = " + logHolder + ", itemView = "
                    + logItemView + ", alpha = " + logAlpha)
        val view: View = holder.itemView
        // The ViewPropertyAnimator is taken only so its listener can be cleared when the spring
        // ends. The removal itself runs on the spring set.
        val animate = view.animate()
        // Added before the set starts, so isRunning reports true for the whole removal.
        mRemoveAnimations.add(holder)

        val animSet: ResizeSpringAnimationSet = if (holder is GridViewHolder
            && holder.info?.viewType == GridViewHolder.ViewType.TYPE_PLACE_HOLDER) {
            SCAnimUtil.createAlphaAnim(view, 0F)
        } else {
            SCAnimUtil.createASAnimationSet(view, 0.8F, 0F)
        }

        (holder as GridViewHolder).addAnimations(animSet)
        animSet.addAnimListener(object : ResizeSpringAnimationSet.AnimListener {
            override fun onAnimStart() {
                dispatchRemoveStarting(holder)
            }

            override fun onAnimEnd(
                couiDynamicAnimation: COUIDynamicAnimation<*>,
                canceled: Boolean,
                value: Float,
                velocity: Float,
            ) {
                animate.setListener(null)
                // Alpha and scale are put back to 1 whether or not the removal was canceled, so
                // the view is reused in a neutral pose.
                view.alpha = 1F
                view.scaleX = 1F
                view.scaleY = 1F
                // The holder is reported finished and dropped from mRemoveAnimations before
                // dispatchFinishedWhenDone. If the order were reversed, isRunning would still
                // count the holder and the final callback would not fire.
                dispatchRemoveFinished(holder)
                mRemoveAnimations.remove(holder)
                dispatchFinishedWhenDone()
            }
        })
        animSet.startAnimations()
    }

    /**
     * Ends item's change in every ChangeInfo of infoList that refers to it. The walk runs
     * backwards so that removals don't shift indices not yet visited. An entry is removed only
     * once both of its holders are cleared; an entry whose partner is still set stays, so the
     * partner can be ended later.
     */
    private fun endChangeAnimation(infoList: MutableList<ChangeInfo>, item: RecyclerView.ViewHolder) {
        for (i in infoList.indices.reversed()) {
            val changeInfo = infoList[i]
            if (endChangeAnimationIfNecessary(changeInfo, item)) {
                if (changeInfo.oldHolder == null && changeInfo.newHolder == null) {
                    infoList.remove(changeInfo)
                }
            }

        }
    }

    /**
     * Ends both sides of one change. Each non-null holder has its view reset and
     * dispatchChangeFinished sent, and its field is set to null.
     */
    private fun endChangeAnimationIfNecessary(changeInfo: ChangeInfo) {
        changeInfo.oldHolder?.let { endChangeAnimationIfNecessary(changeInfo, it) }
        changeInfo.newHolder?.let { endChangeAnimationIfNecessary(changeInfo, it) }
    }

    /**
     * Puts the default ValueAnimator interpolator back on the view's ViewPropertyAnimator, then
     * ends everything still tracked for the holder, so a new request starts from a settled view.
     * The interpolator is read once and cached in the companion object.
     */
    private fun resetAnimation(holder: RecyclerView.ViewHolder) {
        if (sDefaultInterpolator == null) {
            val animator = ValueAnimator()
            sDefaultInterpolator = animator.interpolator
        }
        holder.itemView.animate()
            .setInterpolator(sDefaultInterpolator)
        // endAnimation also removes the holder from every pending, batched and running list, and
        // it dispatches the overall finish if nothing else remains.
        endAnimation(holder)
    }

    /**
     * Queues the holder for runPendingAnimations without touching its view; returning true tells
     * RecyclerView that runPendingAnimations must be called. animateChange also routes here when
     * the old and new holder are the same object.
     */
    override
    /**
     * 添加动画
     * @param holder 添加的ViewHolder
     * @return 始终返回true
     */
    fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        val itemView = holder.itemView
        val pos = holder.adapterPosition
        LogUtils.d(GridDefaultItemAnimator.TAG,
            "animateAdd START - " +
                    "holder:" + holder.hashCode() +
                    " view:" + itemView.hashCode() +
                    " pos:" + pos +
                    " alpha:" + itemView.alpha)
        // 确保前置动画完成
        resetAnimation(holder)
        // resetAnimation above has already taken this holder out of mPendingAdditions, so the list
        // holds it at most once.
        mPendingAdditions.add(holder)
        return true
    }

    /**
     * Starts the add spring for one holder from runPendingAdditions, using createASAnimationSet
     * with 1 and 1. Unlike removal, onAnimEnd resets no view property here. The holder is cast to
     * GridViewHolder with as.
     */
    fun animateAddImpl(holder: RecyclerView.ViewHolder) {
        val logHolder = holder.hashCode()
        val logItemView = holder.itemView.hashCode()
        val logAlpha = holder.itemView.alpha
        LogUtils.d(TAG, "animateAddImpl: holder = " + logHolder + ", itemView = "
                + logItemView + ", alpha = " + logAlpha)
        val view: View = holder.itemView
        val animate = view.animate()
        mAddAnimations.add(holder)
        val animSet: ResizeSpringAnimationSet = SCAnimUtil.createASAnimationSet(view, 1F, 1F)
        (holder as GridViewHolder).addAnimations(animSet)
        animSet.addAnimListener(object : ResizeSpringAnimationSet.AnimListener {
            override fun onAnimStart() {
                dispatchAddStarting(holder)
            }

            override fun onAnimEnd(
                couiDynamicAnimation: COUIDynamicAnimation<*>,
                canceled: Boolean,
                value: Float,
                velocity: Float,
            ) {
                animate.setListener(null)
                // As in removal, the holder is dispatched and untracked before the completion
                // check.
                dispatchAddFinished(holder)
                mAddAnimations.remove(holder)
                dispatchFinishedWhenDone()
            }
        })
        animSet.startAnimations()


    }

    /**
     * 执行变化动画：旧Item淡出，新Item淡入
     *
     * 不改变数据源，只改变item的缩放/透明度
     *
     * @param changeInfo 变化数据
     */
    fun animateChangeImpl(changeInfo: ChangeInfo) {
        // The old and new sides run as two independent spring sets, each tracked on its own in
        // mChangeAnimations. A side whose holder is null or not a GridViewHolder is skipped
        // without any dispatch.
        val oldHolder = changeInfo.oldHolder
        val oldView = oldHolder?.itemView
        LogUtils.d(
            "GridDefaultItemAnimator", "animateChangeImpl: oldView = " + oldView?.hashCode() +
                    ", alpha = " + oldView?.alpha + ", newView = " + changeInfo.newHolder?.itemView?.hashCode() +
                    ", alpha = " + changeInfo.newHolder?.itemView?.alpha)

        if (oldView != null && oldHolder is GridViewHolder) {
            val oHolder = oldHolder
            // A TYPE_ITEM old view gets createASAnimationSet with 0.8 and 0, the same values as a
            // removal. Any other view type gets an alpha-only set with target 0.
            val springAnimationSet: ResizeSpringAnimationSet = if (oHolder.info?.viewType
                == GridViewHolder.ViewType.TYPE_ITEM
            ) {
                SCAnimUtil.createASAnimationSet(oldView, 0.8F, 0F)
            } else {
                SCAnimUtil.createAlphaAnim(oldView, 0F)
            }
            // Added before the start, so isRunning stays true until onAnimEnd removes the holder.
            mChangeAnimations.add(changeInfo.oldHolder)
            oHolder.addAnimations(springAnimationSet)
            springAnimationSet.addAnimListener(object : ResizeSpringAnimationSet.AnimListener {
                override fun onAnimStart() {
                    LogUtils.d("GridDefaultItemAnimator", "onAnimStart")
                    dispatchChangeStarting(changeInfo.oldHolder, true)
                }

                override fun onAnimEnd(
                    couiDynamicAnimation: COUIDynamicAnimation<*>,
                    canceled: Boolean,
                    value: Float,
                    velocity: Float,
                ) {
                    LogUtils.d("GridDefaultItemAnimator", "onAnimEnd")
                    // Translation, alpha and scale are reset when the animation ends, even if it was canceled.
                    oldView.setTranslationX(0F)
                    oldView.setTranslationY(0F)
                    oldView.alpha = 1F
                    oldView.scaleX = 1F
                    oldView.scaleY = 1F
                    // The steps follow the same order as the other Impl methods: dispatch, drop
                    // from mChangeAnimations, clear the holder's animations, then check for
                    // overall completion.
                    dispatchChangeFinished(changeInfo.oldHolder, true)
                    mChangeAnimations.remove(changeInfo.oldHolder)
                    oHolder.clearAnim()
                    dispatchFinishedWhenDone()
                }
            })
            springAnimationSet.startAnimations()
        }

        val newHolder = changeInfo.newHolder
        val newView = newHolder?.itemView
        if (newView != null && newHolder is GridViewHolder) {
            val holder = newHolder
            // animateChange left this view at alpha 0, translated back by the delta and, for
            // TYPE_ITEM, scaled to 0.8. A TYPE_ITEM view now gets createASAnimationSet with 1 and
            // 1, and other types get an alpha set with target 1.
            val set: ResizeSpringAnimationSet = if (newHolder.info?.viewType
                == GridViewHolder.ViewType.TYPE_ITEM
            ) {
                SCAnimUtil.createASAnimationSet(newView, 1f, 1f)
            } else {
                SCAnimUtil.createAlphaAnim(newView, 1f)
            }
            mChangeAnimations.add(changeInfo.newHolder)
            holder.addAnimations(set)
            set.addAnimListener(object : ResizeSpringAnimationSet.AnimListener {
                override fun onAnimStart() {
                    dispatchChangeStarting(changeInfo.newHolder, false)
                }

                override fun onAnimEnd(
                    couiDynamicAnimation: COUIDynamicAnimation<*>,
                    canceled: Boolean,
                    value: Float,
                    velocity: Float,
                ) {
                    // Only translation is reset on the new side; alpha and scale keep whatever
                    // values the set ended on.
                    newView.setTranslationX(0F)
                    newView.setTranslationY(0F)
                    dispatchChangeFinished(changeInfo.newHolder, false)
                    mChangeAnimations.remove(changeInfo.newHolder)
                    holder.clearAnim()
                    dispatchFinishedWhenDone()
                }
            })
            set.startAnimations()
        }
    }

    /**
     * 调用时机：Item移动到目标位置时
     * 作用：移动当前item到指定位置
     * 注意：根据dx,dy不为0时，则移动成功，返回true，否则为false
     *
     * @param holder 需要移动到指定位置的ViewHolder
     * @param fromX Item的起始横坐标
     * @param fromY Item的起始纵坐标
     * @param toX Item的终点横坐标
     * @param toY Item的终点纵坐标
     * @return true:移动成功 false:不需要移动
     */
    override fun animateMove(
        holder: RecyclerView.ViewHolder,
        fromX: Int,
        fromY: Int,
        toX: Int,
        toY: Int,
    ): Boolean {
        val logHolder = holder.hashCode()
        val logItemView = holder.itemView.hashCode()
        val logPos = holder.adapterPosition
        LogUtils.d("GridDefaultItemAnimator",
            "animateMove START - holder:$logHolder view:$logItemView pos:$logPos from:($fromX,$fromY) to:($toX,$toY)")
        val view = holder.itemView
        // The start is offset by the view's current translation, so a view interrupted mid-move
        // continues from where it is drawn. Example: fromX 100 with translationX -20 gives
        // translationPosX 80. With toX 200, deltaX is 120, and the view gets translationX -120,
        // which draws it at 80 while layout places it at 200.
        val translationPosX = (fromX + holder.itemView.translationX.toInt())
        val translationPosY = (fromY + holder.itemView.translationY.toInt())
        // 确保前置动画完成
        resetAnimation(holder)
        // The delta uses positions captured before resetAnimation, because endAnimation inside it
        // zeroes the translation of a holder with a queued move.
        val deltaX = toX - translationPosX
        val deltaY = toY - translationPosY
        // With nothing to move, the move is reported finished at once, and false tells
        // RecyclerView that no pending work was queued for this holder.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder)
            return false
        }
        // 占位符只隐藏，其余Item先平移回起始位置
        if (holder is GridViewHolder
            && holder.info?.viewType == GridViewHolder.ViewType.TYPE_PLACE_HOLDER) {
            // A placeholder is hidden in place rather than offset; animateMoveImpl later builds an
            // alpha set with target 1 for it.
            view.setAlpha(0f)
        } else {
            // Each axis is offset only when it changes, so an unchanged axis keeps its current
            // translation.
            if (deltaX != 0) {
                view.translationX = -deltaX.toFloat()
            }
            if (deltaY != 0) {
                view.translationY = -deltaY.toFloat()
            }
        }

        // The recorded start is the compensated position, not the raw fromX/fromY.
        mPendingMoves.add(MoveInfo(holder, translationPosX, translationPosY, toX, toY))
        return true
    }

    /**
     * Animates one queued move. Non-placeholders get createTranslationAnimation with 0 and 0, and
     * a placeholder gets an alpha set with target 1. A holder that is not a GridViewHolder still
     * animates, but the set is not registered on it.
     */
    fun animateMoveImpl(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int) {
        val view: View = holder.itemView
        // Tracked before the start, so isRunning stays true for the whole move.
        mMoveAnimations.add(holder)

        val animSet = if (holder is GridViewHolder
            && holder.info?.viewType == GridViewHolder.ViewType.TYPE_PLACE_HOLDER) {
            SCAnimUtil.createAlphaAnim(view, 1F)
        } else {
            SCAnimUtil.createTranslationAnimation(view, 0f, 0f)
        }
        (holder as? GridViewHolder)?.addAnimations(animSet)
        animSet.addAnimListener(object : ResizeSpringAnimationSet.AnimListener {
            override fun onAnimStart() {
                dispatchMoveStarting(holder)
            }

            override fun onAnimEnd(
                couiDynamicAnimation: COUIDynamicAnimation<*>,
                canceled: Boolean,
                value: Float,
                velocity: Float,
            ) {
                dispatchMoveFinished(holder)
                mMoveAnimations.remove(holder)
                dispatchFinishedWhenDone()
            }
        })
        animSet.startAnimations()
    }

    /**
     * 调用时机：删除一个Item的时候，才会触发
     * 作用：删除某个Item
     * @param holder 需要移除的ViewHolder
     * @return 始终返回true，会设置移除item的动画
     */
    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        // Only queues the holder. The view keeps its alpha and scale until runPendingAnimations
        // starts animateRemoveImpl.
        val logItemView = holder.itemView.hashCode()
        val logPos = holder.adapterPosition
        LogUtils.d("GridDefaultItemAnimator",
            "animateRemove START - holder:" + holder.hashCode() +
                    " view:" + logItemView + " pos:" + logPos +
                    " alpha:" + holder.itemView.alpha)
        // 确保前置动画完成
        resetAnimation(holder)
        mPendingRemovals.add(holder)
        return true
    }

    override fun canReuseUpdatedViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        payloads: List<Any>,
    ): Boolean {
        // With payloads, the holder is kept for the change. RecyclerView then passes the same
        // holder as old and new to animateChange, which routes it to animateAdd. Without payloads,
        // the SimpleItemAnimator default decides.
        return payloads.isNotEmpty() || super.canReuseUpdatedViewHolder(viewHolder, payloads)
    }

    /**
     * 遍历列表，取消所有动画
     * @param viewHolders 一个holder列表
     */
    fun cancelAll(viewHolders: List<RecyclerView.ViewHolder?>) {
        // 遍历列表，取消所有动画
        for (i in viewHolders.indices.reversed()) {
            val viewHolder = viewHolders[i]
            // Both animation systems are cancelled: the view's ViewPropertyAnimator and, for a
            // GridViewHolder, its spring sets. Null entries are skipped.
            viewHolder?.itemView?.animate()?.cancel()
            (viewHolder as? GridViewHolder)?.cancelAnim()
        }
    }

    /**
     * 动画全部完成后回调
     */
    fun dispatchFinishedWhenDone() {
        // This works only because every finish path removes its holder from the lists first. While
        // any list is non-empty, nothing is dispatched.
        if (!isRunning()) {//执行结束，回调
            dispatchAnimationsFinished()
        }
    }


    /**
     * 作用：结束指定ViewHolder的动画，清除其所有标记和缓存数据
     * 1.先清除所有标记为动画完成
     * 2.清除所有缓存队列
     * @param item 需结束动画的ViewHolder
     */
    override fun endAnimation(item: RecyclerView.ViewHolder) {
        // Cancels both animation systems on the view, then looks for this holder in every pending
        // list and every batch. Each match has its view restored and the matching per-item finish
        // dispatched, so RecyclerView is not left waiting on it.
        val itemView: View = item.itemView
        itemView.animate().cancel()
        //取消弹性动画
        (item as? GridViewHolder)?.cancelAnim()
        // 移除所有移动
        for (i in mPendingMoves.indices.reversed()) {
            val moveInfo = mPendingMoves[i]
            if (moveInfo.holder === item) {
                // Translation is zeroed because animateMove had offset the view;
                // dispatchMoveFinished then reports the dropped move.
                itemView.translationY = 0F
                itemView.translationX = 0F
                dispatchMoveFinished(item)
                mPendingMoves.removeAt(i)
            }
        }
        // 移除所有变化
        endChangeAnimation(mPendingChanges, item)

        // 结束删除/添加动画（标记回调）
        if (mPendingRemovals.remove(item)) {
            // Alpha is restored to 1 so the view is visible if it is reused.
            itemView.alpha = 1.0f
            dispatchRemoveFinished(item)
        }
        //执行结束，添加动画，设置可见
        if (mPendingAdditions.remove(item)) {//标记执行结束的动画
            itemView.alpha = 1.0f
            dispatchAddFinished(item)
        }

        // 移除所有改变数据
        for (i in mChangesList.indices.reversed()) {
            // Batch lists are walked backwards, and an emptied batch is dropped so that isRunning
            // stops counting it.
            val changes: MutableList<ChangeInfo> = mChangesList[i]
            endChangeAnimation(changes, item)
            if (changes.isEmpty()) {
                mChangesList.removeAt(i)
            }
        }
        // 移除所有移动数据
        for (i in mMovesList.indices.reversed()) {
            val moves: MutableList<MoveInfo> = mMovesList[i]
            for (j in moves.indices.reversed()) {
                val moveInfo = moves[j]
                // The loop stops at the first match in a batch. If that match empties the batch,
                // the batch is removed from mMovesList before the break.
                if (moveInfo.holder === item) {
                    itemView.translationY = 0f
                    itemView.translationX = 0f
                    dispatchMoveFinished(item)
                    moves.removeAt(j)
                    if (moves.isEmpty()) {
                        mMovesList.removeAt(i)
                    }
                    break
                }
            }
        }
        // 移除所有添加数据
        for (i in mAdditionsList.indices.reversed()) {
            val additions: MutableList<RecyclerView.ViewHolder> = mAdditionsList[i]
            // A batched addition that has not started yet is finished with alpha restored to 1,
            // and an emptied batch is dropped.
            if (additions.remove(item)) {
                itemView.alpha = 1.0f
                dispatchAddFinished(item)
                if (additions.isEmpty()) {
                    mAdditionsList.removeAt(i)
                }
            }
        }
        // The running lists are cleared last. The holder must be out of them before
        // dispatchFinishedWhenDone can report completion.
        mRemoveAnimations.remove(item)//移除动画列表
        mAddAnimations.remove(item)//移除动画列表
        mChangeAnimations.remove(item)//移除动画列表
        mMoveAnimations.remove(item)//移除动画列表
        dispatchFinishedWhenDone()//判断是否都执行完成
    }

    /**
     * Does nothing unless isSupportCancelItemAnim(true) was called; otherwise pending and running
     * work goes on and finishes through its own callbacks. When enabled, it drains the pending
     * lists first, then batches, then cancels running sets.
     */
    override
    /**
     * 作用：结束删除/添加/移动/改变动画，并分发结束标记
     * 不支持取消动画时直接返回
     * 1.把需要暂停的变量还原
     * 2.清除缓存数据
     */
    fun endAnimations() {
        if (!mSupportCancel) {
            LogUtils.i(TAG, "endAnimations: not supportCancel!")
            return
        }
        // 1.结束所有移动动画
        for (i in mPendingMoves.indices.reversed()) {
            // A pending move is finished without animating: translation is zeroed and
            // dispatchMoveFinished is sent.
            val item = mPendingMoves[i]
            val view = item.holder.itemView
            view.translationY = 0f
            view.translationX = 0f
            dispatchMoveFinished(item.holder)
            mPendingMoves.removeAt(i)
        }
        // 2.结束所有删除动画
        for (i in mPendingRemovals.indices.reversed()) {
            // A pending removal is dispatched as finished, and its view is left as it is.
            val item = mPendingRemovals[i]
            dispatchRemoveFinished(item)
            mPendingRemovals.removeAt(i)
        }
        // 3.结束所有添加动画
        for (i in mPendingAdditions.indices.reversed()) {
            val item = mPendingAdditions[i]
            // A pending addition gets alpha 1 so the view is visible.
            item.itemView.alpha = 1.0f
            dispatchAddFinished(item)
            mPendingAdditions.removeAt(i)
        }
        // 4.结束所有变化动画
        for (i in mPendingChanges.indices.reversed()) {
            val item = mPendingChanges[i]
            endChangeAnimationIfNecessary(item)
        }
        // Cleared in one step after each pending change has had both sides ended.
        mPendingChanges.clear()
        // If nothing is batched or running after the pending lists are drained, the method returns
        // here without cancelling anything.
        if (!isRunning()) {
            return
        }
        // 移除所有移动数据
        for (i in mMovesList.indices.reversed()) {
            // Each batched move that has not started is finished by zeroing translation, and an
            // emptied batch is removed from mMovesList.
            val moves: MutableList<MoveInfo> = mMovesList[i]
            for (j in moves.indices.reversed()) {
                val moveInfo = moves[j]
                val view = moveInfo.holder.itemView
                view.translationY = 0f
                view.translationX = 0f
                dispatchMoveFinished(moveInfo.holder)
                moves.removeAt(j)
                if (moves.isEmpty()) {
                    mMovesList.remove(moves)
                }
            }
        }
        // 移除所有添加数据
        for (i in mAdditionsList.indices.reversed()) {
            val additions: MutableList<RecyclerView.ViewHolder> = mAdditionsList[i]
            for (j in additions.indices.reversed()) {
                val item = additions[j]
                val view = item.itemView
                view.alpha = 1.0f
                dispatchAddFinished(item)
                additions.removeAt(j)
                if (additions.isEmpty()) {
                    mAdditionsList.remove(additions)
                }
            }
        }
        // 移除所有改变数据
        for (i in mChangesList.indices.reversed()) {
            val changes: MutableList<ChangeInfo> = mChangesList[i]
            for (j in changes.indices.reversed()) {
                // Ends both sides of each batched change that has not started.
                endChangeAnimationIfNecessary(changes[j])
                if (changes.isEmpty()) {
                    mChangesList.remove(changes)
                }
            }
        }
        // Running spring sets and view animators are cancelled for every kind of animation.
        cancelAll(mRemoveAnimations)
        cancelAll(mMoveAnimations)
        cancelAll(mAddAnimations)
        cancelAll(mChangeAnimations)

        // The overall finish is dispatched directly here, not through dispatchFinishedWhenDone.
        dispatchAnimationsFinished()
    }

    /**
     * 只要决定还存在需要变更的数据（包括动画数据），就返回true
     * 包括：删除数据，增加数据，移动数据，改变数据
     * 删除动画，移动动画，动画数据，改变动画，改变数据
     * @return true:还存在需要变更的数据
     */
    override fun isRunning(): Boolean {
        // Counts pending, batched and running work. A batch delayed by removeDuration still
        // counts, so completion is not reported while moves or changes are waiting to start.
        val result: Boolean =
            !(mPendingAdditions.isEmpty() && mPendingChanges.isEmpty() && mPendingMoves.isEmpty()
                    && mPendingRemovals.isEmpty() && mMoveAnimations.isEmpty()
                    && mRemoveAnimations.isEmpty() && mAddAnimations.isEmpty()
                    && mChangeAnimations.isEmpty() && mMovesList.isEmpty() && mAdditionsList.isEmpty()
                    && mChangesList.isEmpty())
        return result
    }

    /**
     * 设置是否支持取消动画
     */
    fun isSupportCancelItemAnim(supportCancel: Boolean) {
        // The flag only gates endAnimations; endAnimation for a single holder always runs.
        this.mSupportCancel = supportCancel
    }

    override
    /**
     * RecyclerView calls this after the animate* calls of one layout pass. Removals start
     * immediately, moves and changes wait for them, and additions start in the same pass.
     */
    fun runPendingAnimations() {

        val removalsPending = !mPendingRemovals.isEmpty()
        val movesPending = !mPendingMoves.isEmpty()
        val changesPending = !mPendingChanges.isEmpty()
        val additionsPending = !mPendingAdditions.isEmpty()
        //如果没有事件执行，直接返回
        if (!removalsPending && !movesPending && !additionsPending && !changesPending) {
            // No queued work, so nothing is started and no finish is dispatched.
            return
        }
        // First, remove stuff
        for (holder in mPendingRemovals) {
            animateRemoveImpl(holder)
        }
        mPendingRemovals.clear()//执行remove动画
        if (movesPending) {//执行Move动画
            // Pending moves are copied into a new batch and the pending list is cleared, so later
            // animateMove calls fill a fresh list while this batch waits.
            val moves: ArrayList<MoveInfo> = ArrayList()
            moves.addAll(mPendingMoves)
            mMovesList.add(moves)
            mPendingMoves.clear()
            // The runnable captures this batch. runPendingMoves starts every entry, then empties
            // the batch and removes it from mMovesList.
            val mover = Runnable { runPendingMoves(moves, this) }

            if (removalsPending) {
                // While removals run, the moves are posted removeDuration later on the first moved
                // view; with no removals they start now. Example: a pass with one removal and two
                // moves starts the removal at once and both moves one removeDuration later.
                val view = moves[0].holder.itemView
                // 延迟执行移动动画
                view.postOnAnimationDelayed(mover, removeDuration)
            } else {
                mover.run()
            }
        }
        if (changesPending) {

            val changes: ArrayList<ChangeInfo> = ArrayList()
            changes.addAll(mPendingChanges)
            mChangesList.add(changes)
            mPendingChanges.clear()
            val changer = Runnable { runPendingChanges(changes, this) }

            if (removalsPending) {
                // Posted on the first change's old view. animateChange queues only pairs whose
                // holders are both set.
                val holder = changes[0].oldHolder!!
                // 延迟执行变化动画
                holder.itemView.postOnAnimationDelayed(changer, removeDuration)

            } else {
                changer.run()

            }
        }
        // Additions are not delayed behind removals, moves or changes.
        if (additionsPending) {

            val additions: ArrayList<RecyclerView.ViewHolder> = ArrayList()
            additions.addAll(mPendingAdditions)// 添加到动画列表
            mAdditionsList.add(additions)
            mPendingAdditions.clear()

            val adder = Runnable { runPendingAdditions(additions, this) }

            adder.run()
        }
    }

    /**
     * Checks the new side first, then the old side. On a match, that side is set to null so it
     * cannot be finished twice, the view's alpha and translation are reset, and
     * dispatchChangeFinished is sent with oldItem true for the old side. Returns false when item
     * is on neither side.
     */
    private fun endChangeAnimationIfNecessary(
        changeInfo: ChangeInfo,
        item: RecyclerView.ViewHolder,
    ): Boolean {
        var oldItem: Boolean
        if (changeInfo.newHolder === item) {
            changeInfo.newHolder = null
            oldItem = false
        } else {
            if (changeInfo.oldHolder !== item) {
                return false
            }
            changeInfo.oldHolder = null
            oldItem = true
        }
        item.itemView.alpha = 1F
        item.itemView.translationX = 0F
        item.itemView.translationY = 0F
        dispatchChangeFinished(item, oldItem)
        return true
    }

    /**
     * 创建Item的变化动画执行对象
     * @param oldHolder 原来的ViewHolder
     * @param newHolder 改变数据后的ViewHolder
     * @param fromX　原来ViewHolder的横坐标
     * @param fromY　原来ViewHolder的纵坐标
     * @param toX　目标ViewHolder的横坐标
     * @param toY　目标ViewHolder的纵坐标
     *
     */
    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder?,
        newHolder: RecyclerView.ViewHolder?,
        fromX: Int,
        fromY: Int,
        toX: Int,
        toY: Int,
    ): Boolean {
        LogUtils.d("GridDefaultItemAnimator", "animateChange START - oldHolder:" + (oldHolder?.hashCode() ?: "null") +
                " oldView:" + (oldHolder?.itemView?.hashCode() ?: "null") +
                " newHolder:" + (newHolder?.hashCode() ?: "null") +
                " newView:" + (newHolder?.itemView?.hashCode() ?: "null") +
                " from:(" + fromX + "," + fromY + ")" +
                " to:(" + toX + "," + toY + ")")
        // Unless both holders are GridViewHolder with non-null info, both sides are finished at
        // once and false is returned, so nothing is queued.
        if (oldHolder !is GridViewHolder
            || newHolder !is GridViewHolder
            || newHolder.info == null
            || oldHolder.info == null) {
            dispatchChangeFinished(oldHolder, true)
            dispatchChangeFinished(newHolder, false)
            return false
        }

        if (oldHolder === newHolder) {
            //同一个ViewHolder时，表示新增动画，不要使用变化动画
            return animateAdd(oldHolder)
        }

        //保存.getTranslationX()，旧ViewHolder的拖动距离，TranslationX和TranslationY，用来计算移动的动画参数
        val prevTranslationX: Float = oldHolder.itemView.translationX
        // Translation, alpha and scale are read before resetAnimation, because endAnimation inside
        // it can zero translation and set alpha to 1. They are put back afterwards so the old view
        // keeps the pose it is drawn in.
        val prevTranslationY: Float = oldHolder.itemView.translationY

        //记录旧Item透明度，并还原图标透明度
        var prevAlpha = oldHolder.itemView.alpha
        // When the bubbleTextView alpha differs from 1, it replaces the item view's alpha as
        // prevAlpha, and the bubbleTextView is reset to 1. Example: bubbleTextView alpha 0.5 and
        // itemView alpha 1 end with itemView 0.5 and bubbleTextView 1. A null bubbleTextView also
        // differs from 1 and gives 1.
        if (oldHolder.bubbleTextView?.alpha != 1.0f) {
            prevAlpha = oldHolder.bubbleTextView?.alpha ?: 1.0f
            oldHolder.bubbleTextView?.alpha = 1F
        }

        //原Item缩放
        var prevScaleX: Float = oldHolder.itemView.scaleX
        // Scale is handled the same way, with the floating press state reset first. prevScaleX is
        // later applied to both axes of a TYPE_ITEM old view.
        if (oldHolder.bubbleTextView?.scaleX != 1.0f) {
            prevScaleX = oldHolder.bubbleTextView?.scaleX ?: 1.0f
            oldHolder.bubbleTextView?.mOPlusBtvExtV2?.resetPressAnimStateForFloating()
            oldHolder.bubbleTextView?.scaleX = 1F
        }

        //还原所有的事件
        resetAnimation(oldHolder)
        // The delta subtracts the old view's translation, truncated to Int. Example: fromX 0, toX
        // 300 and prevTranslationX 50 give deltaX 250, so the new view starts at translationX
        // -250.
        val deltaX = (toX - fromX - prevTranslationX).toInt()
        val deltaY = (toY - fromY - prevTranslationY).toInt()
        //oldHolder原来位置恢复
        oldHolder.itemView.translationX = prevTranslationX
        oldHolder.itemView.translationY = prevTranslationY

        if (oldHolder.info?.viewType == GridViewHolder.ViewType.TYPE_ITEM) {
            oldHolder.itemView.scaleX = prevScaleX
            oldHolder.itemView.scaleY = prevScaleX
        }
        oldHolder.itemView.alpha = prevAlpha

        //还原所有的事件
        resetAnimation(newHolder)
        //newHolder旧的位置移动到新的位置
        newHolder.itemView.translationX = -deltaX.toFloat()
        newHolder.itemView.translationY = -deltaY.toFloat()
        //newHolder先隐藏
        newHolder.itemView.alpha = 0F

        // Only TYPE_ITEM new views start at scale 0.8; other types rely on alpha alone.
        if (newHolder.info?.viewType == GridViewHolder.ViewType.TYPE_ITEM) {
            newHolder.itemView.scaleX = 0.8f
            newHolder.itemView.scaleY = 0.8f
        }
        // Queued for runPendingAnimations; returning true asks RecyclerView to call it.
        mPendingChanges.add(ChangeInfo(oldHolder, newHolder, fromX, fromY, toX, toY))
        return true
    }

    /**
     * The holders are mutable so endChangeAnimationIfNecessary can null the side it has finished;
     * an entry with both sides null counts as done. As a data class, equality covers only
     * oldHolder and newHolder, not the coordinates.
     */
    data class ChangeInfo(
        var oldHolder: RecyclerView.ViewHolder?,
        var newHolder: RecyclerView.ViewHolder?,
    ) {
        var fromX: Int = 0
        var fromY: Int = 0
        var toX: Int = 0
        var toY: Int = 0

        constructor(
            oldHolder: RecyclerView.ViewHolder?,
            newHolder: RecyclerView.ViewHolder?,
            fromX: Int,
            fromY: Int,
            toX: Int,
            toY: Int,
        ) : this(oldHolder, newHolder) {
            this.fromX = fromX
            this.fromY = fromY
            this.toX = toX
            this.toY = toY
        }

        /**
         * Overridden to include the coordinates, which the generated toString leaves out because
         * they are not primary constructor properties.
         */
        override fun toString(): String {
            return "ChangeInfo{oldHolder=" + oldHolder + ", newHolder=" + newHolder +
                    ", fromX=" + fromX + ", fromY=" + fromY + ", toX=" + toX + ", toY=" + toY + "}"
        }
    }

    /**
     * animateMove动画数据类
     */
    data class MoveInfo(
        var holder: RecyclerView.ViewHolder,
        var fromX: Int,
        var fromY: Int,
        var toX: Int,
        var toY: Int,
    )

    companion object {
        private const val DEBUG = false

        /**
         * Shared by all instances and filled lazily by resetAnimation from a fresh ValueAnimator's
         * default interpolator.
         */
        private var sDefaultInterpolator: TimeInterpolator? = null
        const val TAG = "GridDefaultItemAnimator"

        /**
         * Starts animateMoveImpl for every entry of a batch, then empties the batch and drops it
         * from mMovesList. From then on, the running moves are tracked in mMoveAnimations.
         */
        private fun runPendingMoves(
            moveList: ArrayList<MoveInfo>,
            itemAnimator: GridDefaultItemAnimator,
        ) {
            for (moveOne in moveList) {
                itemAnimator.animateMoveImpl(moveOne.holder, moveOne.fromX, moveOne.fromY, moveOne.toX, moveOne.toY)
            }
            moveList.clear()
            itemAnimator.mMovesList.remove(moveList)
        }

        /**
         * Same pattern for additions: each holder is started through animateAddImpl, then the
         * batch is emptied and dropped from mAdditionsList.
         */
        private fun runPendingAdditions(
            addDataList: ArrayList<RecyclerView.ViewHolder>,
            itemAnimator: GridDefaultItemAnimator,
        ) {
            for (viewHolder in addDataList) {
                itemAnimator.animateAddImpl(viewHolder)
            }
            addDataList.clear()
            itemAnimator.mAdditionsList.remove(addDataList)
        }

        /**
         * Same pattern for changes: each pair is started through animateChangeImpl, then the batch
         * is emptied and dropped from mChangesList.
         */
        private fun runPendingChanges(
            changeList: ArrayList<ChangeInfo>,
            itemAnimator: GridDefaultItemAnimator,
        ) {
            for (changeData in changeList) {
                itemAnimator.animateChangeImpl(changeData)
            }
            changeList.clear()
            itemAnimator.mChangesList.remove(changeList)
        }
    }

}
