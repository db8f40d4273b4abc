/*
 * Three horizontal scroll directions: a default, left and right.
 */
package com.android.launcher3.anim.floatingdrawable

enum class ScrollDirection {
    SCROLL_DEFAULT,
    SCROLL_LEFT,
    SCROLL_RIGHT
}
