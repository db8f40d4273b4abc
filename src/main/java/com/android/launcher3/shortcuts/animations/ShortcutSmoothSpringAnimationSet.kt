/*
 * A spring animation set whose skipToEnd also calls allAnimationsEnded right away, with null,
 * false and zero arguments.
 */
package com.android.launcher3.shortcuts.animations

import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet

/**
 * 跳到结束时直接回调 allAnimationsEnded
 */
class ShortcutSmoothSpringAnimationSet(
) : ResizeSpringAnimationSet(

) {
    override fun skipToEnd() {
        super.skipToEnd()
        allAnimationsEnded(null, false, 0f, 0f)
    }
}
