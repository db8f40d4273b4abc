/*
 * Feeds a two-page pager of taskbar introductions, where each page shows a looping animation above
 * one line of text. jsonData turns a position into an animation resource, and data turns that
 * resource into a string id. Both maps pick fold-screen or tablet resources by the same
 * isFoldScreen check, so their keys stay in step. Views come from the shared mBinding, which
 * onCreateViewHolder sets just before building each ViewHolder.
 */
package com.android.launcher3.taskbar.guide

import android.animation.ValueAnimator
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.android.common.util.AppFeatureUtils
import com.android.launcher3.R
import com.android.launcher3.databinding.TaskbarAnimationLayoutBinding
import com.oplus.anim.EffectiveAnimationView

/**
 * 此页面适配器仅展示两行引导文本的内容，一个快速订阅，一个拖放分屏
 */
class TaskbarIntroductionAdapter : RecyclerView.Adapter<TaskbarIntroductionAdapter.ViewHolder>() {
    companion object {
        const val ANIMATIONVIEW_COUNT = 3
    }

    private val mGuidImageView = arrayOfNulls<EffectiveAnimationView>(ANIMATIONVIEW_COUNT)
    val guidImageView = mGuidImageView

    private lateinit var mBinding: TaskbarAnimationLayoutBinding

    /**
     * Keyed by raw animation resource and valued by string resource; its size sets the page count
     * of two.
     */
    private val data = SparseIntArray().apply {
        if (AppFeatureUtils.isFoldScreen()) {
            append(R.raw.quick_to_subscribe_fold, R.string.quick_to_open_subscribe_item)
            append(R.raw.toggle_app_to_multi_screen_fold, R.string.drag_to_multi_window)

        } else {
            append(R.raw.quick_to_subscribe_tablet, R.string.quick_to_open_subscribe_item)
            append(R.raw.toggle_app_to_multi_screen_tablet, R.string.drag_to_multi_window)
        }

    }

    private val jsonData = SparseIntArray().apply {
        if (AppFeatureUtils.isFoldScreen()) {
            append(0, R.raw.quick_to_subscribe_fold) // 快速订阅动画
            append(1, R.raw.toggle_app_to_multi_screen_fold) //拖放分屏动画
        } else {
            append(0, R.raw.quick_to_subscribe_tablet) // 快速订阅动画
            append(1, R.raw.toggle_app_to_multi_screen_tablet) //拖放分屏动画
        }
    }

    override fun getItemCount(): Int {
        return data.size()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // On tablets, the animation width comes from a dimension resource; on other devices, it
        // keeps the width from the inflated layout.
        if (AppFeatureUtils.isTablet()) {
            val layoutParams = holder.guideImageView.layoutParams
            layoutParams.width = holder.itemView.resources.getDimensionPixelSize(
                R.dimen.taskbar_setting_animation_view_width_tablet
            )
            holder.guideImageView.layoutParams = layoutParams
        }
        // Example: on a fold screen, position 0 gives quick_to_subscribe_fold, which data maps to
        // quick_to_open_subscribe_item.
        holder.guideTextView.setText(data[jsonData.valueAt(position)])

        holder.guideImageView.apply {
            setAnimation(jsonData.valueAt(position))
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
        }

        // Stored by position in a three-slot array for outside access; a later bind at the same
        // position overwrites it.
        mGuidImageView[position] = holder.guideImageView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mBinding = TaskbarAnimationLayoutBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )

        return ViewHolder(mBinding.root)
    }

    inner class ViewHolder(holder: View) : RecyclerView.ViewHolder(holder) {
        /**
         * Taken from mBinding, so these views are valid only when the holder is built right after
         * the inflate in onCreateViewHolder.
         */
        val guideImageView = mBinding.animationView
        val guideTextView = mBinding.guideTips
    }

}
