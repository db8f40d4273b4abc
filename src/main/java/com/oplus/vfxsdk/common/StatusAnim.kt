/*
 * Pairs a name with an array of Anim entries.
 */
package com.oplus.vfxsdk.common

data class StatusAnim(
    val name: String,
    val anims: Array<Anim>
    )
