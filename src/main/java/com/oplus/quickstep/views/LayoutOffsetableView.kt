/*
 * Contract for views that carry a layout offset, readable on X and Y and settable on X, Y and Z,
 * together or per axis, some with an apply flag.
 */
package com.oplus.quickstep.views

/**
 * Provides methods for setting layout offset.
 */
interface LayoutOffsetableView {
  val layoutOffsetX: Float
  val layoutOffsetY: Float

  fun setLayoutOffset(offsetX: Float, offsetY: Float)
  fun setLayoutOffsetX(offsetX: Float)
  fun setLayoutOffsetX(offsetX: Float, apply: Boolean = true)
  fun setLayoutOffsetY(offsetY: Float)
  fun setLayoutOffsetY(offsetY: Float, apply: Boolean = true)
  fun setLayoutOffsetZ(offsetZ: Float)
}
