/*
 * Shows a fixed three-entry picker for how the toggle bar arranges apps: by category, by color, or
 * from history. Positions 0, 1 and 2 double as the entry identities, so binding, drawable lookup
 * and click handling all switch on the same constants. Clicks go to ToggleBarArrangeUIController
 * first, and only a click it accepts moves the highlight through setSelectedPosition. That method
 * flips isSelected on whichever holders the attached RecyclerView currently has. While attached,
 * the adapter waits for each window attach and the pre-draw after it, then stretches every
 * laid-out item to the tallest measured height so the row lines up.
 */
package com.android.launcher.togglebar.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.core.view.doOnPreDraw
import androidx.recyclerview.widget.RecyclerView
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.theme.OplusUIEngine
import com.android.launcher.togglebar.animation.ArrangeLayoutSpringAnimationHelper
import com.android.launcher.togglebar.arrange.category.utils.ArrangeCommonUtils
import com.android.launcher.togglebar.controller.ToggleBarArrangeUIController
import com.android.launcher3.R
import com.garberex.appcompat.textview.COUITextView
import com.oplus.basecommon.log.LogUtils

class ToggleBarArrangeLayoutAdapter(
    private val mLauncher: Launcher,
    private val mUiController: ToggleBarArrangeUIController
) : AbstractToggleBarAdapter<ToggleBarArrangeLayoutAdapter.LayoutVH>(mLauncher) {
    private var mLayoutInflater: LayoutInflater = LayoutInflater.from(mLauncher)
    /**
     * Adapter position of the highlighted entry; -1 means none is selected, and
     * setSelectedPosition then skips clearing an old highlight.
     */
    private var mSelectedPos: Int = -1
    /**
     * Holds the three position constants in order, and its size is the item count; an extra entry
     * here would get no label, icon or click handling from onBindViewHolder and getItemDrawable.
     */
    private var mLayoutConfigs: ArrayList<Int> = ArrayList()
    /**
     * Kept so onDetachedFromRecyclerView can remove the same listener that
     * onAttachedToRecyclerView registered.
     */
    private var mAttachStateChangeListener: View.OnAttachStateChangeListener? = null

    companion object {
        private const val TAG = "ToggleBarArrangeLayoutAdapter"
        private const val VH_POS_CATEGORY = 0
        private const val VH_POS_COLOR = 1
        private const val VH_POS_HIS = 2
    }

    init {
        initToggleBarLayoutConfigs()
    }

    override fun onBindViewHolder(holder: LayoutVH, position: Int) {
        // Marks the holder non-recyclable so RecyclerView does not hand this bound view, with its
        // listener and highlight, to another position.
        holder.setIsRecyclable(false)
        val holderContext = holder.itemView.context
        // A null drawable, for a position outside the three constants, leaves whatever image the
        // inflated layout already has.
        val drawable: Drawable? = getItemDrawable(holderContext, position)
        if (null != drawable) {
            holder.img.setImageDrawable(drawable)
        }
        when (position) {
            VH_POS_CATEGORY -> {
                holder.text.setText(R.string.app_category_arrange)
                // The controller decides whether category arrange can be applied; the highlight
                // only moves when it returns true.
                holder.itemView.setOnClickListener { view: View? ->
                    if (mUiController.applyForCategoryArrange()) {
                        setSelectedPosition(position, "click_category")
                    }
                }
            }

            VH_POS_COLOR -> {
                holder.text.setText(R.string.app_color_arrange)
                // Color arrange first needs device support; when supported, selection again
                // depends on the controller accepting the switch, otherwise a toast is shown and
                // nothing is selected.
                holder.itemView.setOnClickListener { view: View ->
                    val isSupportArrangeColor = ArrangeCommonUtils.checkSupportArrangeColor(mLauncher)
                    if (isSupportArrangeColor) {
                        if (mUiController.applyForColorArrange()) {
                            setSelectedPosition(position, "click_color")
                        }
                    } else {
                        // The toast text depends on the theme: a non-default theme shows the first
                        // message, the default theme the second.
                        val arrangeColorAvailable = !OplusUIEngine.isDefaultTheme()
                        if (arrangeColorAvailable) {
                            Toast.makeText(
                                view.context, view.context
                                    .getString(R.string.app_color_arrange_toast_one),
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        } else {
                            Toast.makeText(
                                view.context, view.context
                                    .getString(R.string.app_color_arrange_toast_two),
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    }
                }
            }

            VH_POS_HIS -> {
                holder.text.setText(R.string.app_history_arrange)
                // Taps are dropped while the spring animation helper reports an animation running
                // or binding, so a layout switch does not start in the middle of one.
                holder.itemView.setOnClickListener { view: View? ->
                    if (ArrangeLayoutSpringAnimationHelper.getInstance()
                            .isAnimRunningOrBinding()
                    ) {
                        return@setOnClickListener
                    }
                    // The previous position is captured before setSelectedPosition overwrites
                    // mSelectedPos, because switchToHistoryLayout is told which tab is being left;
                    // coming from category it receives 0. Unlike the other entries, history
                    // selects without asking the controller first.
                    val oldPos = mSelectedPos
                    setSelectedPosition(position, "click_history_tab")
                    mUiController.switchToHistoryLayout(oldPos)
                }
            }

            else -> {}
        }
        // 保持选中状态
        if (position == mSelectedPos) {
            holder.itemView.isSelected = true
        }
    }

    /**
     * Item width depends on form factor: phones (not an expanded foldable, not a tablet) drop
     * horizontal padding and use arrange_item_width, tablets use the tablet width, and an expanded
     * foldable keeps the layout's own width and padding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LayoutVH {
        val view: View = LayoutInflater.from(
            mLauncher
        ).inflate(R.layout.togglebar_arrange_layout_item, parent, false)

        view.setForceDarkAllowed(false)
        if (!ScreenUtils.isFoldScreenExpanded() && !ScreenUtils.isTablet()) {
            view.setPadding(
                0,
                view.getPaddingTop(),
                0,
                view.getPaddingBottom()
            )
            view.getLayoutParams().width = view.context.resources
                .getDimensionPixelSize(R.dimen.arrange_item_width)
        } else if (ScreenUtils.isTablet()) {
            view.getLayoutParams().width = view.context.resources
                .getDimensionPixelSize(R.dimen.history_layout_item_width_tablet)
        }
        return LayoutVH(view)
    }

    override fun getItemCount(): Int {
        return mLayoutConfigs.size
    }

    /**
     * Selects without a log reason.
     */
    fun setSelectedPosition(position: Int) {
        setSelectedPosition(position, "")
    }

    /**
     * Moves the highlight directly on the views instead of notifying a data change: the old
     * holder, if the RecyclerView has one for that position, is deselected, then the new one is
     * selected and the index stored. Positions not currently laid out are skipped, and
     * onBindViewHolder reapplies the highlight for mSelectedPos when they are bound. A negative
     * position clears the selection, so going from 1 to -1 only deselects the color entry.
     */
    fun setSelectedPosition(position: Int, reason: String) {
        val oldPos = mSelectedPos
        if (oldPos >= 0) {
            // 通过 RecyclerView 拿到实际 ViewHolder，更新当前高亮状态
            (mRecyclerView?.findViewHolderForAdapterPosition(mSelectedPos) as? RecyclerView.ViewHolder)
                ?.itemView?.isSelected = false
        }
        if (position >= 0) {
            (mRecyclerView?.findViewHolderForAdapterPosition(position) as? RecyclerView.ViewHolder)
                ?.itemView?.isSelected = true
        }
        // Stored after the view updates so the old index is still available above; later binds
        // read it to reapply the highlight.
        mSelectedPos = position
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "Arrange_Layout", TAG, "[Arrange_Position_Debug] primary setSelected " + oldPos + " -> " + position
                        + (if (reason.isNotEmpty()) " reason=$reason" else "")
            )
        }
    }

    override fun getSelectedPosition(): Int {
        return mSelectedPos
    }

    override fun isPageViewHolder(): Boolean {
        return false
    }

    /**
     * Looks up the icon and label once per inflated item view.
     */
    class LayoutVH(val view: View) : RecyclerView.ViewHolder(view) {
        var img: ImageView
        var text: COUITextView

        init {
            img = view.findViewById(R.id.arrange_img)
            text = view.findViewById(R.id.arrange_text)
        }
    }

    /**
     * Picks the icon by form factor: expanded foldable first, then tablet, split by
     * ScreenUtils.isTabletInLongSize into the tablet_portrait set or the regular tablet set, and
     * otherwise the phone set. Any position outside the three constants returns null.
     */
    private fun getItemDrawable(context: Context, position: Int): Drawable? {
        var drawable: Drawable? = null
        if (ScreenUtils.isFoldScreenExpanded()) {
            when (position) {
                VH_POS_CATEGORY -> {
                    drawable =
                        context.getDrawable(R.drawable.fold_ex_category_layout_drawable)
                }

                VH_POS_COLOR -> {
                    drawable =
                        context.getDrawable(R.drawable.fold_ex_color_layout_drawble)
                }

                VH_POS_HIS -> {
                    drawable =
                        context.getDrawable(R.drawable.fold_ex_history_layout_drawable)
                }

                else -> {}
            }
        } else if (ScreenUtils.isTablet()) {
            if (ScreenUtils.isTabletInLongSize()) {
                when (position) {
                    VH_POS_CATEGORY -> {
                        drawable = context.getDrawable(
                            R.drawable.tablet_portrait_category_layout_drawable
                        )
                    }

                    VH_POS_COLOR -> {
                        drawable = context.getDrawable(
                            R.drawable.tablet_portrait_color_layout_drawble
                        )
                    }

                    VH_POS_HIS -> {
                        drawable = context.getDrawable(
                            R.drawable.tablet_portrait_history_layout_drawable
                        )
                    }

                    else -> {}
                }
            } else {
                when (position) {
                    VH_POS_CATEGORY -> {
                        drawable = context
                            .getDrawable(R.drawable.tablet_category_layout_drawable)
                    }

                    VH_POS_COLOR -> {
                        drawable = context
                            .getDrawable(R.drawable.tablet_color_layout_drawble)
                    }

                    VH_POS_HIS -> {
                        drawable = context
                            .getDrawable(R.drawable.tablet_history_layout_drawable)
                    }

                    else -> {}
                }
            }
        } else {
            when (position) {
                VH_POS_CATEGORY -> {
                    drawable = context.getDrawable(R.drawable.category_layout_drawable)
                }

                VH_POS_COLOR -> {
                    drawable = context.getDrawable(R.drawable.color_layout_drawble)
                }

                VH_POS_HIS -> {
                    drawable = context.getDrawable(R.drawable.history_layout_drawable)
                }

                else -> {}
            }
        }
        return drawable
    }

    /**
     * Equalizes item heights across the row. The first pass finds the tallest measured item,
     * skipping holders that are not laid out and heights of 0; the second pass writes that height
     * into each laid-out item's layout params. For example, heights 120, 140 and 130 all become
     * 140. With no RecyclerView attached or nothing measured yet, nothing changes.
     */
    fun calculateAndApplyMaxHeight() {
        val recyclerView = mRecyclerView ?: return
        val itemCount = getItemCount()
        var maxHeight = 0

        // 第一次遍历获取所有子项最大高度
        for (i in 0 until itemCount) {
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(i)
            if (viewHolder !is LayoutVH) continue

            val itemView = viewHolder.itemView
            val height = itemView.height
            if (height > 0) {
                maxHeight = maxHeight.coerceAtLeast(height)
            }
        }

        if (maxHeight > 0) {
            // 第二次统一设置高度
            for (i in 0 until itemCount) {
                val viewHolder = recyclerView.findViewHolderForAdapterPosition(i)
                if (viewHolder !is LayoutVH) continue
                // Reassigning the params makes the view request a new layout with the fixed
                // height.
                viewHolder.itemView.layoutParams?.let { params ->
                    params.height = maxHeight
                    viewHolder.itemView.layoutParams = params
                }
            }
        }
    }

    /**
     * Each time the RecyclerView is attached to a window, height equalization waits until the next
     * pre-draw, when the items have been measured and laid out.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        mAttachStateChangeListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                recyclerView.doOnPreDraw {
                    calculateAndApplyMaxHeight()
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                // 不需要处理
            }
        }.also { listener ->
            recyclerView.addOnAttachStateChangeListener(listener)
        }
    }

    /**
     * Removing the attach listener stops a detached RecyclerView from triggering height updates
     * through this adapter.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // 清理监听器
        mAttachStateChangeListener?.let {
            recyclerView.removeOnAttachStateChangeListener(it)
            mAttachStateChangeListener = null
        }
    }

    /**
     * Fixed order category, color, history; the indices have to match the VH_POS constants because
     * positions serve as entry identities.
     */
    private fun initToggleBarLayoutConfigs() {
        mLayoutConfigs.add(VH_POS_CATEGORY)
        mLayoutConfigs.add(VH_POS_COLOR)
        mLayoutConfigs.add(VH_POS_HIS)
    }
}
