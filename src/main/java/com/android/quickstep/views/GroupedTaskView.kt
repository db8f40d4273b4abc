package com.android.quickstep.views

import android.content.Context
import android.util.AttributeSet
import com.android.launcher3.util.SplitConfigurationOptions.SplitBounds
import com.android.quickstep.util.RecentsOrientedState
import com.android.systemui.shared.recents.model.Task

/**
 * A card for two tasks shown side by side (a split pair): a second snapshot and icon next to the
 * first, laid out by the split bounds.
 */
open class GroupedTaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : OplusTaskViewImpl(context, attrs, defStyleAttr) {

    @JvmField
    protected var mSecondaryTask: Task? = null

    @JvmField
    protected var mSplitBoundsConfig: SplitBounds? = null

    /** Binds the pair: [primary] in the first snapshot, [secondary] in the second. */
    open fun bind(
        primary: Task,
        secondary: Task?,
        orientedState: RecentsOrientedState?,
        splitBoundsConfig: SplitBounds?
    ) {
        super.bind(primary, orientedState)
        mSecondaryTask = secondary
        mSplitBoundsConfig = splitBoundsConfig
    }

    open fun updateSplitBoundsConfig(splitBounds: SplitBounds?) {
        mSplitBoundsConfig = splitBounds
        requestLayout()
    }
}
