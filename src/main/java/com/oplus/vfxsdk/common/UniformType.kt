/*
 * Lists the kinds that a Uniform's type field can hold.
 */
package com.oplus.vfxsdk.common

enum class UniformType{ Vec2, Vec3, Vec4, Color, Int, Range, Float, UseFBO, FBO, Texture, fv, Event}
