package com.android.quickstep.util

import android.content.Context
import com.android.quickstep.BaseActivityInterface

/**
 * Works out, during a gesture, where the running app's window must be drawn so that it lines up
 * with the task view it will become in recents.
 */
open class TaskViewSimulator(
    @JvmField protected val mContext: Context,
    @JvmField protected val mSizeStrategy: BaseActivityInterface<*, *>
) : OplusBaseTaskViewSimulator()
