/*
 * Holds one grid cell of the shortcut container: its adapter info, its optional shortcut icon view
 * and a stack of spring animation sets. Sets are pushed with addAnimations and later cancelled by
 * cancelAnim, or just dropped by clearAnim and reset. animState records a container state on the
 * info and, for item cells, asks the GridAdapter to reapply the icon.
 */
package com.android.launcher3.viewcontainer

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.common.config.ConfigLogger
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.R
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.android.launcher3.viewcontainer.ShortcutContainer.ContainerState

class GridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * While this is null, animState returns without changing anything.
     */
    private var mContainerAdapterInfo: ContainerAdapterInfo? = null
    private val mAnimations = ArrayList<ResizeSpringAnimationSet>()
    /**
     * Null when the item view has no shortcutIcon child; animState then skips the adapter call.
     */
    private val mBubbleTextView: OplusBubbleTextView?
    fun addAnimations(anim: ResizeSpringAnimationSet?) {
        if (anim != null) {
            mAnimations.add(anim)
        }
    }

    /**
     * Returns the most recently added set; last() throws on an empty list, so read this only after
     * addAnimations and before any clear.
     */
    val animation: ResizeSpringAnimationSet
        get() = mAnimations.last()

    fun cancelAnim() {
        for (animation in mAnimations) {
            if (animation.isRunning) {
                animation.cancelAnimations()
            }
        }
        mAnimations.clear()
    }

    /**
     * Unlike cancelAnim, running sets are not cancelled here, only forgotten.
     */
    fun clearAnim() {
        mAnimations.clear()
    }

    val info: ContainerAdapterInfo?
        get() = mContainerAdapterInfo

    val bubbleTextView: OplusBubbleTextView?
        get() = mBubbleTextView

    fun setInfo(info: ContainerAdapterInfo) {
        mContainerAdapterInfo = info
    }

    fun reset() {
        ConfigLogger.log(
            this.hashCode(),
            itemView.hashCode(),
            "reset: holder = ",
            ", itemView = ",
            TAG
        )
        mContainerAdapterInfo = null
        mAnimations.clear()
        // Alpha and scale are the properties the spring sets drive, so a recycled view starts
        // unfaded and at full size.
        itemView.alpha = 1.0f
        itemView.scaleX = 1.0f
        itemView.scaleY = 1.0f
    }

    fun animState(shortcutContainer: ShortcutContainer, state: ContainerState, animate: Boolean) {
        mContainerAdapterInfo?.state = state
        if (mContainerAdapterInfo?.workspaceItemInfo != null && mContainerAdapterInfo?.workspaceItemInfo?.itemType == 0) {
            return
        }
        if (mContainerAdapterInfo?.viewType == ViewType.TYPE_ITEM) {
            val adapter =
                shortcutContainer.contentView.adapter as? GridAdapter ?: return
            when (state) {
                ContainerState.ACTIVE, ContainerState.EDITING -> mBubbleTextView?.let {
                    adapter.applyWorkspaceItemAndRemoveState(
                        it,
                        mContainerAdapterInfo,
                        animate
                    )
                }

                // info reads the same field as the branch above, so both branches pass the adapter
                // the same arguments; any other state changes nothing.
                ContainerState.REPLACE, ContainerState.NORMAL, ContainerState.DRAGGING -> mBubbleTextView?.let {
                    adapter.applyWorkspaceItemAndRemoveState(
                        it, info, animate
                    )
                }

                else -> {}
            }
        }
    }

    enum class ViewType {
        TYPE_ITEM,
        TYPE_PLACE_HOLDER
    }

    companion object {
        private const val TAG = "GridViewHolder"
    }

    init {
        mBubbleTextView = itemView.findViewById(R.id.shortcutIcon)
    }
}
