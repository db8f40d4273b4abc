package com.android.launcher3.hotseat

/**
 * 排队命令结构体
 */
data class CommandStruct(val withAnim: Boolean = true) {
    /**
     * Prints only the animation flag, e.g. "withAnim: true".
     */
    override fun toString(): String {
        return "withAnim: $withAnim"
    }
}
