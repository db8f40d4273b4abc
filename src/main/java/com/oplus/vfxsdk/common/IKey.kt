/*
 * A keyframe contract with a fixed time and type, and a changeable value and cached value.
 */
package com.oplus.vfxsdk.common

/** A keyframe of an animation line. */
interface IKey {
    val time: Float
    var value: Float
    val type: String
    var cacheValue: Float
}
