package com.oplus.quickstep.delegates.touch

import com.android.launcher3.BaseDraggingActivity
import com.android.quickstep.uioverrides.touchcontrollers.OplusTaskViewTouchControllerImpl

/**
 * Task view dragging in the tile layout, which drags one task view at a time
 * as the base delegate does.
 */
class TileTouchDelegate<T : BaseDraggingActivity>(controller: OplusTaskViewTouchControllerImpl<T>) :
    TaskTouchControllerDelegate<T>(controller)
