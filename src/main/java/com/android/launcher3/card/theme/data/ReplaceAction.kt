/*
 * Pairs the source item with a description of its replacement target.
 */
package com.android.launcher3.card.theme.data

data class ReplaceAction(
    val src: SrcDescription,
    val target: TargetDescription,
)
