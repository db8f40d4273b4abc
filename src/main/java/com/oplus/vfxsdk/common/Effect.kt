/*
 * A data class pairing an Int value, an optional string and a map of named uniforms.
 */
package com.oplus.vfxsdk.common

data class Effect(val value: Int, val cs: String?, val uniforms: HashMap<String, Uniform>)
