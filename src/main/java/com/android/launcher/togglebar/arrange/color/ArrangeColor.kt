/*
 * Six color groups for arranging apps, in a fixed declaration order.
 */
package com.android.launcher.togglebar.arrange.color

enum class ArrangeColor() {
    BLUE,
    RED,
    YELLOW,
    GREEN,
    WHITE,
    BLACK_GREY
}
