/*
 * Supplies a fresh empty Path on every call, never a shared one.
 */
package com.android.launcher3.card

import android.graphics.Path

internal object ShotPathFactory : () -> Path{
    override fun invoke(): Path {
        val path = Path()
        return path
    }
}
