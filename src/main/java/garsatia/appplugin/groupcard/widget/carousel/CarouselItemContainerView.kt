/*
 * A FrameLayout that wraps one carousel item as its first child. It skips layout while a
 * grid-change animation runs and it is GONE. When debug logging is on, it logs visibility changes
 * with their callers. It reports the child's tag as its own.
 */
package garsatia.appplugin.groupcard.widget.carousel

import android.content.Context
import android.os.Debug
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.android.common.util.CallerLogger
import com.oplus.basecommon.log.LogUtils

class CarouselItemContainerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "CarouselItemContainer"
    }

    // 是否正在进行栅格切换的动画
    var gridChangeAnimRunning = false

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Layout is skipped only when the flag is set and the view is GONE; any other visibility
        // lays out normally.
        if (!gridChangeAnimRunning || visibility != GONE) {
            // 栅格切换的过程中，不能更新大小
            super.onLayout(changed, left, top, right, bottom)
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Ten caller frames are collected only when debug logging is enabled, because the stack
        // walk is costly.
        if (LogUtils.isLoggableDebug()) {
            val alpha = alpha
            CallerLogger.log(
                Debug.getCallers(10),
                TAG,
                "setVisibility $visibility alpha: $alpha getcall:"
            )
        }
    }

    /**
     * Falls back to the container's own tag when there is no child or the child's tag is null.
     */
    override fun getTag(): Any? {
        val itemView = getItemView()
        return itemView?.tag ?: super.getTag()
    }

    /** [getItemView] as a property. */
    val itemView: View?
        @JvmName("itemViewValue") get() = getItemView()

    /**
     * Only the first child counts as the item; any later children are ignored here.
     */
    fun getItemView(): View? {
        return if (childCount > 0) {
            getChildAt(0)
        } else null
    }
}
