/*
 * Numbers the compact-window modes, and realValueOf maps a stored integer back to its constant.
 */
package com.oplus.quickstep.utils

//CompatibleModeEnum Indicates the different states of compact window
enum class CompatibleModeEnum(val compatibleModeValue: Int) {
    CompatibleModeDismiss(0),
    CompatibleModeFullScreen(1),
    CompatibleModeSixteenNine(2),
    CompatibleModeFourThree(3),
    CompatibleParaVersionEnable(4),
    CompatibleParaVersionDisable(5);

    companion object {
        /**
         * Scans the constants in declaration order; a value with no match, such as 7, falls back
         * to CompatibleModeDismiss.
         */
        fun realValueOf(value: Int): CompatibleModeEnum {
            for (temp in values()) {
                if (value == temp.compatibleModeValue) {
                    return temp
                }
            }
            return CompatibleModeDismiss
        }
    }
}
