/*
 * Wraps a taskbar icon in a FrameLayout whose alpha is driven through a lazily built
 * OplusMultiValueAlpha, and passes notification-dot queries and dot-alpha updates to its first
 * child. Public setAlpha writes channel 0 of that multi-alpha, which sets the view alpha back
 * through a FloatProperty that calls super.setAlpha, so the two paths never recurse.
 */
package com.android.launcher3.taskbar

import android.content.Context
import android.util.AttributeSet
import android.util.FloatProperty
import android.view.View
import android.widget.FrameLayout
import com.android.launcher3.dot.INotifyDotAlphaUpdater
import com.android.launcher3.dot.INotifyDotInfoProvider
import com.android.launcher3.util.OplusMultiValueAlpha

class TaskbarExpandIconContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), OplusMultiValueAlpha.ISupportMultiAlpha, INotifyDotAlphaUpdater, INotifyDotInfoProvider {
    private var containerAlpha: OplusMultiValueAlpha? = null

    /**
     * Bypasses the overridden setAlpha; the property setter needs this, otherwise writing the view
     * alpha would re-enter the multi-alpha channel and loop.
     */
    private fun setAlphaInner(value: Float) {
        super.setAlpha(value)
    }

    override fun getMultiAlpha(): OplusMultiValueAlpha {
        if (containerAlpha == null) {
            // The %h format prints hashCode in hex, so each container's property gets its own
            // name.
            val propertyName = String.format("TaskbarExpandIconContainer@%h", *arrayOf<Any>(Integer.valueOf(hashCode())))
            containerAlpha = OplusMultiValueAlpha(this, object : FloatProperty<View>(propertyName) {
                override fun get(view: View): Float {
                    return view.getAlpha()
                }

                override fun setValue(view: View, value: Float) {
                    setAlphaInner(value)
                }
            }, 2, 4)
        }
        return containerAlpha!!
    }

    /**
     * Only child 0 is asked; with no child, or a child that is not an INotifyDotInfoProvider, the
     * result is false.
     */
    override fun hasAvailableNumberDot(): Boolean {
        val childAt = getChildAt(0)
        var hasDot = false
        val iNotifyDotInfoProvider = if (childAt is INotifyDotInfoProvider) childAt else null
        if (iNotifyDotInfoProvider != null) {
            hasDot = iNotifyDotInfoProvider.hasAvailableNumberDot()
        }
        return hasDot
    }

    override fun setAlpha(alpha: Float) {
        getMultiAlpha().get(0).setValue(alpha)
    }

    /**
     * Does nothing when child 0 is missing or does not implement INotifyDotAlphaUpdater.
     */
    override fun updateNotifyDotAlpha(notifyDotAlpha: Float) {
        val childAt = getChildAt(0)
        val iNotifyDotAlphaUpdater = if (childAt is INotifyDotAlphaUpdater) childAt else null
        iNotifyDotAlphaUpdater?.updateNotifyDotAlpha(notifyDotAlpha)
    }

    companion object {
        const val ALPHA_INDEX_DEFAULT = 0
        const val ALPHA_INDEX_TASKBAR_ALIGNMENT_CLOSING_APP = 1
        const val ALPHA_SIZE = 2
    }
}
