/*
 * Lists the launcher's transition effects in the toggle bar and lets a tap preview and select one.
 * LauncherEffect.parserEffects fills the item list and reports the initial selection, and each
 * item carries its own selected flag, which binding copies onto the view. A tap stores the effect
 * class as the preview effect and asks the workspace to show it. When the tapped position differs
 * from the current one, it also moves the selected flag and the view state from the old item to
 * the new one.
 */
package com.android.launcher.togglebar.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.graphics.colorspace.ModuleDebugLog
import androidx.recyclerview.widget.RecyclerView
import com.android.launcher.Launcher
import com.android.launcher.effect.EffectSetting
import com.android.launcher.effect.LauncherEffect
import com.android.launcher.togglebar.item.ToggleBarEffectItem
import com.android.launcher3.R

class ToggleBarEffectAdapter(launcher: Launcher) :
    AbstractToggleBarAdapter<ToggleBarEffectAdapter.EffectVH>(launcher) {
    private var mSelectedPos = 0
    private var mInflater: LayoutInflater
    private var mEffectItems: ArrayList<ToggleBarEffectItem?> = ArrayList()
    private var mLauncher: Launcher = launcher
    private var mContentText: String = ""

    init {
        mInflater = LayoutInflater.from(launcher)
        // parserEffects fills mEffectItems, and its return value becomes the starting selection,
        // so getSelectedItem indexes into the list filled here.
        mSelectedPos = LauncherEffect.parserEffects(launcher, mEffectItems)
        // Accessibility suffix built once from four strings and appended to every item title in
        // onBindViewHolder.
        mContentText =
            (mLauncher.getResources().getString(R.string.toggle_bar_title_effect)
                    + mLauncher.getResources().getString(R.string.talkbar_animation)
                    + mLauncher.getResources().getString(R.string.talkbar_memu_boutton)
                    + mLauncher.getResources().getString(R.string.talkbar_selected))
    }

    class EffectVH(view: View) : RecyclerView.ViewHolder(view) {
        var mIconIv: ImageView? = null
        var mTitleTv: TextView? = null

        init {
            mIconIv = view.findViewById<ImageView?>(R.id.icon)
            mTitleTv = view.findViewById<TextView?>(R.id.title)
        }
    }

    /**
     * Uses !!, so a null item at the selected index throws.
     */
    fun getSelectedItem(): ToggleBarEffectItem {
        return mEffectItems[mSelectedPos]!!
    }

    override fun getSelectedPosition(): Int {
        return mSelectedPos
    }

    override fun isPageViewHolder(): Boolean {
        return false
    }

    override fun getItemCount(): Int {
        return mEffectItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectVH {
        val view = mInflater.inflate(R.layout.toggle_bar_effect_item, parent, false)
        return EffectVH(view)
    }

    override fun onBindViewHolder(holder: EffectVH, position: Int) {
        val item = mEffectItems[position]
        if (holder.mIconIv != null) {
            holder.mIconIv!!.setImageResource(item!!.getThumbnailResId())
        }
        if (holder.mTitleTv != null) {
            holder.mTitleTv!!.setText(item!!.getTitle(mLauncher))
        }
        // The highlight comes from the item's own flag, not from mSelectedPos, so the click
        // handler keeps the flags and the views in step.
        holder.itemView.setSelected(item!!.isSelected())
        holder.itemView.setContentDescription(item.getTitle(mLauncher).toString() + mContentText)

        holder.itemView.setOnClickListener { v: View? ->
            if (mHaveDoneDestroyAnim) {
                ModuleDebugLog.log(
                    StringBuilder("onClick ignore position ").append(position).append(" ").append(v)
                        .append(" select "), mSelectedPos, "Togglebar", "ToggleBarEffectAdapter"
                )
                return@setOnClickListener
            }
            // The tapped item's class is stored as the preview effect before
            // workspace.showEffectPreview, which is called with the tapped item's class.
            EffectSetting.setToggleBarPreviewEffectClzName(mEffectItems.get(position)!!.getClassName())
            val launcher = mLauncher
            if (launcher != null) {
                val workspace = launcher.getWorkspace()
                if (workspace != null) {
                    workspace.showEffectPreview(
                        mEffectItems.get(position)!!.getClassName()
                    )
                }
            }
            // The preview runs on every tap, but selection bookkeeping only runs when a different
            // item is tapped. The old item's flag is cleared before the new one is set, and
            // mSelectedPos is updated last because updateViewSelectState receives the old index;
            // for example, tapping 2 while 0 is selected passes (2, 0).
            if (mSelectedPos != position) {
                mEffectItems[mSelectedPos]!!.setSelected(false)
                mEffectItems[position]!!.setSelected(true)
                updateViewSelectState(position, mSelectedPos, holder)
                mSelectedPos = position
            }
        }
    }
}
