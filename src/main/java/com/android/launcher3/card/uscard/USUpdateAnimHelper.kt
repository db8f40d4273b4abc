/*
 * Builds ObjectAnimator lists for card replacement transitions, covering the incoming view and the
 * views it replaces, using scale, alpha and vertical translation. Each public method appends its
 * animators to the caller's outAnimators list. It also records every animated view in
 * outCardRefreshMap, which is shared across calls, so any view already present there is skipped
 * instead of getting a second set. Several methods convert a parent-space point with
 * mapParentPointToChild and set it as a view's pivot before creating scale animators, so those
 * views shrink or grow toward that shared point. Nothing here starts the animators.
 */
package com.android.launcher3.card.uscard

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import androidx.core.view.MarginLayoutParamsCompat
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator

/**
 * cardSizeMap supplies the pixel sizes used for travel distances and pivot points, cardGap is
 * added only in the two-card union center, and outCardRefreshMap persists across calls, acting as
 * the per-view dedup record.
 */
class USUpdateAnimHelper(val cardSizeMap: USCardContainerView.CardSizeMap,
                         val cardGap: Int,
                         val outCardRefreshMap: MutableMap<View, List<Animator>>
) {

    /**
     * 将父布局中的坐标 (parentX, parentY) 转换为子视图本地坐标系中的坐标
     * 注意：pivot 是相对于 view 自身左上角计算的，所以需要减去 margin
     */
    private fun mapParentPointToChild(parentX: Float, parentY: Float, child: View): Pair<Float, Float> {
        // 处理 MarginLayoutParams
        val lp = child.layoutParams
        // Only the margin is subtracted, not the child's left position, so the result matches the
        // child's local point only when the child sits at its margin offset from the parent
        // origin. For example, parentX 300 with start margin 20 gives 280.
        val localX = if (lp is ViewGroup.MarginLayoutParams) {
            parentX - MarginLayoutParamsCompat.getMarginStart(lp)
        } else {
            // Without margin params the parent coordinate is used unchanged.
            parentX
        }

        val localY = if (lp is ViewGroup.MarginLayoutParams) {
            // Vertical offset uses topMargin directly; there is no start/end distinction
            // vertically.
            parentY - lp.topMargin
        } else {
            parentY
        }

        return Pair(localX, localY)
    }

    /**
     * 新卡片缩放淡入，失效卡片淡出。
     * @param newCard 新卡片
     * @param invalidCards 即将撤销的卡片
     * @param outAnimators 输出动画集合
     */
    fun getCardSwitchAnim(
        newCard: View,
        invalidCards: List<View>,
        outAnimators: ArrayList<Animator>
    ) {
        // A view already in the map keeps its earlier animators, so calling this twice for the
        // same card adds nothing new.
        if (!outCardRefreshMap.containsKey(newCard)) {
            // Scale and alpha run together from 90% size and invisible to full size and opaque;
            // the pivot is left unchanged.
            val animators = arrayListOf<Animator>(
                ObjectAnimator.ofFloat(newCard, View.SCALE_X, 0.9f, 1f),
                ObjectAnimator.ofFloat(newCard, View.SCALE_Y, 0.9f, 1f),
                ObjectAnimator.ofFloat(newCard, View.ALPHA, 0f, 1f)
            )

            // 设置插值
            animators.forEach { anim ->
                anim.setInterpolator(COUIMoveEaseInterpolator())
            }

            // Registering the view before appending keeps the map and outAnimators in step for
            // later guard checks.
            outCardRefreshMap[newCard] = animators
            outAnimators.addAll(animators)
        }

        // Outgoing cards only fade from 1 to 0; their scale and position are not touched.
        for (invalidCard in invalidCards) {
            if (!outCardRefreshMap.containsKey(invalidCard)) {
                val animators = arrayListOf<Animator>(
                    ObjectAnimator.ofFloat(invalidCard, View.ALPHA, 1f, 0f)
                )

                // 设置插值
                animators.forEach { anim ->
                    anim.setInterpolator(PathInterpolator(0.33f, 0f, 0.67f, 1f))
                }

                outCardRefreshMap[invalidCard] = animators
                outAnimators.addAll(animators)
            }
        }
    }

    /**
     * 新卡片从下方移入并放大，失效卡片向上移出并缩小。
     * @param newCard 新卡片
     * @param invalidCards 即将撤销的卡片
     * @param outAnimators 输出动画集合
     */
    fun getSwitchAnimatorForOneCardIn(
        newCard: View,
        invalidCards: List<View>,
        outAnimators: ArrayList<Animator>
    ) {
        // 新卡片从下方进入
        if (!outCardRefreshMap.containsKey(newCard)) {
            // Starts one height(2) below its final place and slides up to 0 while growing. No
            // interpolator is set here, unlike getCardSwitchAnim.
            val animators = arrayListOf<Animator>(
                ObjectAnimator.ofFloat(newCard, View.TRANSLATION_Y, cardSizeMap.getHeight(2).toFloat(), 0f),
                ObjectAnimator.ofFloat(newCard, View.SCALE_X, 0.9f, 1f),
                ObjectAnimator.ofFloat(newCard, View.SCALE_Y, 0.9f, 1f)
            )

            outCardRefreshMap[newCard] = animators
            outAnimators.addAll(animators)
        }

        // 缩放中心点（父布局坐标）
        val destCenterX = cardSizeMap.getWidth(4).toFloat() / 2
        // With getWidth(4) = 400 and getHeight(2) = 200, the pivot target is (200, 100) in parent
        // space.
        val destCenterY = cardSizeMap.getHeight(2).toFloat() / 2

        // 失效卡片向上移走并缩小
        for (invalidCard in invalidCards) {
            if (!outCardRefreshMap.containsKey(invalidCard)) {
                // 关键：转换到卡片的本地坐标系
                val (pivotX, pivotY) = mapParentPointToChild(destCenterX, destCenterY, invalidCard)

                // 设置 pivot（用于缩放和部分变换的中心）
                invalidCard.pivotX = pivotX
                // Pivot must be set before the animators run so the 1 to 0.9 shrink converges on
                // the shared center rather than on the card's own pivot.
                invalidCard.pivotY = pivotY

                // Outgoing cards travel up by exactly the distance the incoming card travels in
                // from below.
                val animators = arrayListOf<Animator>(
                    ObjectAnimator.ofFloat(invalidCard, View.TRANSLATION_Y, 0f, -cardSizeMap.getHeight(2).toFloat()),
                    ObjectAnimator.ofFloat(invalidCard, View.SCALE_X, 1f, 0.9f),
                    ObjectAnimator.ofFloat(invalidCard, View.SCALE_Y, 1f, 0.9f)
                )

                outCardRefreshMap[invalidCard] = animators
                outAnimators.addAll(animators)
            }
        }
    }

    /**
     * 失效卡片向上移出并缩小，新卡片从下方移入并放大。
     * @param newCard 新卡片
     * @param invalidCards 即将撤销的卡片
     * @param outAnimators 输出动画集合
     */
    fun getSwitchAnimatorForOneCardOut(newCard: View, invalidCards: List<View>, outAnimators: ArrayList<Animator>) {
        // 失效卡片向上移走并缩小
        for (invalidCard in invalidCards) {
            // Here outgoing cards keep whatever pivot they already have; only the incoming card
            // gets the computed pivot below.
            if (!outCardRefreshMap.containsKey(invalidCard)) {
                val animators = arrayListOf<Animator>(
                    ObjectAnimator.ofFloat(invalidCard, View.TRANSLATION_Y, 0f, -cardSizeMap.getHeight(2).toFloat()),
                    ObjectAnimator.ofFloat(invalidCard, View.SCALE_X, 1f, 0.9f),
                    ObjectAnimator.ofFloat(invalidCard, View.SCALE_Y, 1f, 0.9f)
                )

                outCardRefreshMap[invalidCard] = animators
                outAnimators.addAll(animators)
            }
        }

        // 缩放中心点（父布局坐标）
        val destCenterX = cardSizeMap.getWidth(4).toFloat() / 2
        val destCenterY = cardSizeMap.getHeight(2).toFloat() / 2

        // 新卡片从下方进入
        if (!outCardRefreshMap.containsKey(newCard)) {
            // 关键：转换到新卡片的本地坐标系
            val (pivotX, pivotY) = mapParentPointToChild(destCenterX, destCenterY, newCard)

            // Same height(2) distance as the outgoing translation, so both cards move by equal
            // amounts.
            val height = cardSizeMap.getHeight(2).toFloat()

            // 设置 pivot（用于缩放和部分变换的中心）
            newCard.pivotX = pivotX
            newCard.pivotY = pivotY

            val animators = arrayListOf<Animator>(
                ObjectAnimator.ofFloat(newCard, View.TRANSLATION_Y, height, 0f),
                ObjectAnimator.ofFloat(newCard, View.SCALE_X, 0.9f, 1f),
                ObjectAnimator.ofFloat(newCard, View.SCALE_Y, 0.9f, 1f)
            )

            outCardRefreshMap[newCard] = animators
            outAnimators.addAll(animators)
        }
    }

    /**
     * 旧卡片内容向上移出并缩小，新卡片内容从下方移入并放大。
     * @param newCard 新卡片
     * @param oldCard 即将撤销的卡片
     * @param outAnimators 输出动画集合
     */
    fun getSwitchAnimatorForSingleCardAlone(newCard: View, oldCard: View, outAnimators: ArrayList<Animator>) {
        if (!outCardRefreshMap.containsKey(oldCard)) {
            // Animators target the inner content when the card is a USCardView, so the card frame
            // itself stays put while its content moves.
            val content: View = (oldCard as? USCardView)?.getViewContent() ?: oldCard

            val animators = arrayListOf<Animator>(
                ObjectAnimator.ofFloat(content, View.TRANSLATION_Y, 0f, -oldCard.getLayoutParams().height.toFloat()),
                ObjectAnimator.ofFloat(content, View.SCALE_X, 1f, 0.9f),
                ObjectAnimator.ofFloat(content, View.SCALE_Y, 1f, 0.9f)
            )

            // The map is keyed by the card, not by the content view, so the guard checks the same
            // key the caller passes in.
            outCardRefreshMap[oldCard] = animators
            outAnimators.addAll(animators)
        }

        if (!outCardRefreshMap.containsKey(newCard)) {
            // Same content fallback as for the old card.
            val content: View = (newCard as? USCardView)?.getViewContent() ?: newCard

            val animators = arrayListOf<Animator>(
                ObjectAnimator.ofFloat(content, View.TRANSLATION_Y, newCard.getLayoutParams().height.toFloat(), 0f),
                ObjectAnimator.ofFloat(content, View.SCALE_X, 0.9f, 1f),
                ObjectAnimator.ofFloat(content, View.SCALE_Y, 0.9f, 1f)
            )

            outCardRefreshMap[newCard] = animators
            outAnimators.addAll(animators)
        }
    }

    /**
     * 两个卡片（width 2）被一个合并卡片替换。
     * @param singleView 刚合成的合并卡片
     * @param cardList 即将撤销的卡片
     * @param outAnimators 输出动画集合
     */
    fun getSwitchAnimatorForTwoCardUnion(singleView: View, cardList: List<View>, outAnimators: ArrayList<Animator>) {
        // 合并卡片从下方进入
        if (!outCardRefreshMap.containsKey(singleView)) {
            val animators = arrayListOf<Animator>(
                ObjectAnimator.ofFloat(singleView, View.TRANSLATION_Y, cardSizeMap.getHeight(2).toFloat(), 0f),
                ObjectAnimator.ofFloat(singleView, View.SCALE_X, 0.9f, 1f),
                ObjectAnimator.ofFloat(singleView, View.SCALE_Y, 0.9f, 1f)
            )

            outCardRefreshMap[singleView] = animators
            outAnimators.addAll(animators)
        }

        // 缩放中心点（父布局坐标）
        val destCenterX = cardSizeMap.getWidth(2).toFloat() * 3 / 2 + cardGap
        val destCenterY = cardSizeMap.getHeight(2).toFloat() / 2

        // 旧卡片向上移走并缩小
        for (card in cardList) {
            // Cards that already have animators are skipped entirely, including the pivot change,
            // so their existing animations keep their original pivot.
            if (outCardRefreshMap.containsKey(card)) {
                continue
            }

            // 关键：转换到卡片的本地坐标系
            val (pivotX, pivotY) = mapParentPointToChild(destCenterX, destCenterY, card)

            // 设置 pivot（用于缩放和部分变换的中心）
            card.pivotX = pivotX
            // Both old cards get pivots mapped from the same parent point, so they scale toward
            // one common center while moving up.
            card.pivotY = pivotY

            val animators = arrayListOf<Animator>(
                ObjectAnimator.ofFloat(card, View.TRANSLATION_Y, 0f, -cardSizeMap.getHeight(2).toFloat()),
                ObjectAnimator.ofFloat(card, View.SCALE_X, 1f, 0.9f),
                ObjectAnimator.ofFloat(card, View.SCALE_Y, 1f, 0.9f)
            )

            // Each old card is recorded individually, so a later call that names either card skips
            // it.
            outCardRefreshMap[card] = animators
            outAnimators.addAll(animators)
        }
    }

}
