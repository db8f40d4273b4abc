/*
 * Supplies the pages of a guide pager, each pairing a looping animation with a tip text. The
 * constructor picks the resources once, based on the device form (expanded fold screen, tablet,
 * otherwise phone) and the page type. MULTI_FINGER gets two items and any other page gets one.
 * Binding loads the animation and text for a position and stores the bound animation view in
 * guidImageView, indexed by adapter position, so other code can reach each page's view.
 */
package com.android.launcher.guide

import android.animation.ValueAnimator
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.R
import com.oplus.anim.EffectiveAnimationView

class GuidePagerAdapter(type: GuidePageManager.Page) : RecyclerView.Adapter<GuidePagerAdapter.ViewHolder>() {

    private val mCurrentGuidePage = type
    /**
     * Maps a raw animation resource id (key) to a string resource id (value). Because
     * SparseIntArray keeps its keys sorted, item order follows resource id order, not insertion
     * order.
     */
    private var data: SparseIntArray

    companion object {
        const val TAG = "GuidePagerAdapter"
        const val FLOAT_SCALE: Float = 0.33f
    }

    /**
     * Holds two slots, matching the largest item count the init block produces; indexed by adapter
     * position.
     */
    val guidImageView = arrayOfNulls<EffectiveAnimationView>(2)

    init {
        val sparseArray = SparseIntArray()
        if (ScreenUtils.isFoldScreenExpanded()) {
            if (mCurrentGuidePage == GuidePageManager.Page.MULTI_FINGER) {
                sparseArray.append(R.raw.guide_move_icon_big_foldscreen, R.string.multipoint_operation_desc)
                sparseArray.append(R.raw.guide_enter_edit_big_foldscreen, R.string.double_finger_kneading_desc)
            } else {
                sparseArray.append(R.raw.guide_multiple_choice_big_foldscreen, R.string.panel_guide_click_multiple_choice_and_long_press)
            }
        } else if (AppFeatureUtils.isTablet()) {
            if (mCurrentGuidePage === GuidePageManager.Page.MULTI_FINGER) {
                sparseArray.append(R.raw.guide_move_icon_big_tablet, R.string.multipoint_operation_desc)
                sparseArray.append(R.raw.guide_enter_edit_big_tablet, R.string.double_finger_kneading_desc)
            } else {
                sparseArray.append(R.raw.guide_multiple_choice_big_tablet, R.string.panel_guide_click_multiple_choice_and_long_press)
            }
        } else {
            if (mCurrentGuidePage === GuidePageManager.Page.MULTI_FINGER) {
                sparseArray.append(R.raw.guide_move_icon, R.string.multipoint_operation_desc)
                sparseArray.append(R.raw.guide_enter_edit, R.string.double_finger_kneading_desc)
            } else {
                sparseArray.append(R.raw.guide_multiple_choice, R.string.panel_guide_click_multiple_choice_and_long_press)
            }
        }
        data = sparseArray
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.guide_page_pager_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var correctPosition = position
        if (mCurrentGuidePage == GuidePageManager.Page.MULTI_FINGER && R.raw.guide_move_icon > R.raw.guide_enter_edit) {
            // SparseIntArray keeps its keys sorted; reverse the order when guide_move_icon sorts after guide_enter_edit
            correctPosition = data.size() - position - 1
        }

        // For a two-item page with reversal, position 0 reads index 1 and position 1 reads index
        // 0; otherwise the index equals the position.
        holder.guideTipsTextView?.setText(data.valueAt(correctPosition))
        holder.guideImageView?.apply {
            setAnimation(data.keyAt(correctPosition))
            // Set on every bind, so each animation plays at a third of its size and loops from the
            // start indefinitely.
            scaleX = FLOAT_SCALE
            scaleY = FLOAT_SCALE
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
        }
        // Stored under the raw position, not correctPosition, so the slot matches the page the
        // user sees; rebinding the same position replaces the earlier view.
        guidImageView[position] = holder.guideImageView
    }

    override fun getItemCount(): Int {
        return data.size()
    }

    /**
     * Declared inner, so each holder keeps a reference to the adapter. The views are looked up
     * once per inflated item and are null if the layout lacks those ids.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val guideTipsTextView = itemView.findViewById<AppCompatTextView>(R.id.guide_tips_tv)
        val guideImageView = itemView.findViewById<EffectiveAnimationView>(R.id.animation_view)
    }

}
