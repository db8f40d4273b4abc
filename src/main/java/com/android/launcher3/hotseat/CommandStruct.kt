/*
 * Holds one queued command's animation choice; withAnim mirrors useSpringAnim, which defaults to
 * true.
 */
package com.android.launcher3.hotseat

/**
 * 排队命令结构体
 */
data class CommandStruct(val useSpringAnim: Boolean = true) {
    val withAnim: Boolean
        get() = useSpringAnim

    override fun toString(): String {
        return "withAnim: $withAnim"
    }
}
