/*
 * Feeds a two-page pager of taskbar guides, where each page pairs a looping animation with a title
 * and a summary. A page position picks an animation resource from jsonData, and that resource id
 * then keys data to find the text pair, so both maps must hold the same resource ids.
 * onCreateViewHolder inflates into the shared mBinding field, and ViewHolder reads its views from
 * that field as it is built.
 */
package com.android.launcher3.taskbar.guide

import android.animation.ValueAnimator
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.android.common.util.AppFeatureUtils
import com.android.launcher3.R
import com.android.launcher3.databinding.TaskbarGuidePagePagerItemBinding
import com.oplus.anim.EffectiveAnimationView

/**
 * 任务栏引导页面的适配器
 */
class TaskbarGuidePagerAdapter : RecyclerView.Adapter<TaskbarGuidePagerAdapter.ViewHolder>() {

    companion object {
        const val ANIMATIONVIEW_COUNT = 3
    }

    /**
     * Indexed by adapter position, so it has room for positions 0 to 2; binding the same position
     * again replaces the stored view.
     */
    private val mGuidImageView = arrayOfNulls<EffectiveAnimationView>(ANIMATIONVIEW_COUNT)
    val guidImageView = mGuidImageView

    private lateinit var mBinding: TaskbarGuidePagePagerItemBinding

    /**
     * Built before data, which reads it by index: entry 0 is the drag text, and entry 1 is the
     * hide/show text chosen by device type.
     */
    private val textData =
        arrayListOf(
            R.string.drag_app_title to R.string.darg_app_sum,// 拖放的标题以及简介
            getHideTaskbarHeadword() to getHideTaskbarSum()// 隐藏和显示任务栏的标题以及简介
        )

    /**
     * 平板设备使用专用的引导文案
     */
    private fun getHideTaskbarHeadword(): Int {
        return if (AppFeatureUtils.isTablet()) R.string.show_taskbar_headword_for_tablet
        else R.string.hide_taskbar_headword
    }

    private fun getHideTaskbarSum(): Int {
        return if (AppFeatureUtils.isTablet()) R.string.hide_taskbar_sum_for_tablet
        else R.string.hide_taskbar_sum
    }

    /**
     * Maps position to animation resource; for example, position 1 gives guide_hide_or_show, which
     * data maps to textData[1].
     */
    private val jsonData = SparseIntArray().apply {
        append(0, R.raw.toggle_app_to_split_screen)// 分屏引导动画
        append(1, R.raw.guide_hide_or_show)// 显示和隐藏任务栏动画

    }

    private val data = SparseArray<Pair<Int, Int>>().apply {
        append(R.raw.toggle_app_to_split_screen, textData[0])
        append(R.raw.guide_hide_or_show, textData[1])
    }

    override fun getItemCount(): Int {
        return data.size()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.guideTipsTitleTextView.setText(data[jsonData.valueAt(position)].first)
        holder.guideTipsSummaryTextView.setText(data[jsonData.valueAt(position)].second)

        holder.guideImageView.apply {
            setAnimation(jsonData.valueAt(position))
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
        }

        // Exposes each bound animation view through guidImageView so code outside the adapter can
        // reach it.
        mGuidImageView[position] = holder.guideImageView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mBinding = TaskbarGuidePagePagerItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )

        return ViewHolder(mBinding.root)
    }

    inner class ViewHolder(holder: View) : RecyclerView.ViewHolder(holder) {
        /**
         * Reads mBinding, so this holder must be constructed right after onCreateViewHolder
         * assigns the binding it belongs to.
         */
        val guideImageView: EffectiveAnimationView = mBinding.animationView
        val guideTipsTitleTextView: AppCompatTextView = mBinding.guideTipsTvTitle
        val guideTipsSummaryTextView: AppCompatTextView = mBinding.guideTipsTvSummary
    }

}
