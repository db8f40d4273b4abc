/*
 * Three arrangement choices: by color, by category, or the original layout.
 */
package com.android.launcher.togglebar.arrange.category.utils

enum class ArrangeMode {
    Color,
    Category,
    ORIGINAL,
}
