/*
 * Two-valued tag with the constants Animator and Slot.
 */
package com.oplus.vfxsdk.common

enum class AnimatorType {
    Animator,
    Slot,
}
