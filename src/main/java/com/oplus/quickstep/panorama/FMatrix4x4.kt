/*
 * Holds a 4x4 float matrix as a flat row-major array of 16, where cell (row, col) is m[row * 4 +
 * col]. Companion factories start from a fresh identity and overwrite a few cells. times either
 * multiplies matrices or applies one to a 4-component column vector, so in A * B the transform B
 * reaches a vector first. Equality and hashing follow the array contents.
 */
package com.oplus.quickstep.panorama

import android.graphics.Matrix
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 4x4 matrix math utilities (row-major, Float precision)
 */
data class FMatrix4x4(
  val m: FloatArray = floatArrayOf(
    1f, 0f, 0f, 0f,
    0f, 1f, 0f, 0f,
    0f, 0f, 1f, 0f,
    0f, 0f, 0f, 1f
  )
): Matrix() {
  /**
   * An array that is not exactly 16 long throws IllegalArgumentException here; a valid array is
   * kept as given, so the caller and this matrix share it.
   */
  init {
    require(m.size == MATRIX_SIZE) {
      "Matrix4x4 requires $MATRIX_SIZE floats"
    }
  }

  companion object {
    private const val MATRIX_SIZE = 16
    private const val MATRIX_DIMENSION = 4
    private const val VECTOR_SIZE = 4
    private const val AXIS_VECTOR_SIZE = 3

    private const val MATRIX_ZERO = 0f
    private const val MATRIX_ONE = 1f

    private const val INDEX_0_0 = 0
    private const val INDEX_0_1 = 1
    private const val INDEX_0_2 = 2
    private const val INDEX_0_3 = 3
    private const val INDEX_1_0 = 4
    private const val INDEX_1_1 = 5
    private const val INDEX_1_2 = 6
    private const val INDEX_1_3 = 7
    private const val INDEX_2_0 = 8
    private const val INDEX_2_1 = 9
    private const val INDEX_2_2 = 10
    private const val INDEX_2_3 = 11
    private const val INDEX_3_0 = 12
    private const val INDEX_3_1 = 13
    private const val INDEX_3_2 = 14
    private const val INDEX_3_3 = 15

    private const val ROW_0 = 0
    private const val ROW_1 = 1
    private const val ROW_2 = 2
    private const val ROW_3 = 3
    private const val COL_0 = 0
    private const val COL_1 = 1
    private const val COL_2 = 2
    private const val COL_3 = 3

    private const val MATRIX_MAX_INDEX = 3

    private const val AXIS_INDEX_X = 0
    private const val AXIS_INDEX_Y = 1
    private const val AXIS_INDEX_Z = 2

    private const val INDEX_1_1_ROT_X = INDEX_1_1
    private const val INDEX_1_2_ROT_X = INDEX_1_2
    private const val INDEX_2_1_ROT_X = INDEX_2_1
    private const val INDEX_2_2_ROT_X = INDEX_2_2

    private const val INDEX_0_0_ROT_Y = INDEX_0_0
    private const val INDEX_0_2_ROT_Y = INDEX_0_2
    private const val INDEX_2_0_ROT_Y = INDEX_2_0
    private const val INDEX_2_2_ROT_Y = INDEX_2_2

    private const val INDEX_0_0_ROT_Z = INDEX_0_0
    private const val INDEX_0_1_ROT_Z = INDEX_0_1
    private const val INDEX_1_0_ROT_Z = INDEX_1_0
    private const val INDEX_1_1_ROT_Z = INDEX_1_1

    /**
     * Every call builds a new array, so the factories below can write into its m without affecting
     * any other matrix.
     */
    fun identity(): FMatrix4x4 =
      FMatrix4x4(
        floatArrayOf(
          MATRIX_ONE, MATRIX_ZERO, MATRIX_ZERO, MATRIX_ZERO,
          MATRIX_ZERO, MATRIX_ONE, MATRIX_ZERO, MATRIX_ZERO,
          MATRIX_ZERO, MATRIX_ZERO, MATRIX_ONE, MATRIX_ZERO,
          MATRIX_ZERO, MATRIX_ZERO, MATRIX_ZERO, MATRIX_ONE
        )
      )

    /**
     * Offsets go in column 3, which multiplies the w component; translation(5f, 0f, 0f) * [1, 2,
     * 3, 1] gives [6, 2, 3, 1], and w = 0 leaves a vector unmoved.
     */
    fun translation(x: Float, y: Float, z: Float): FMatrix4x4 {
      val r = identity().m
      r[INDEX_0_3] = x
      r[INDEX_1_3] = y
      r[INDEX_2_3] = z
      return FMatrix4x4(r)
    }

    fun scale(x: Float, y: Float, z: Float): FMatrix4x4 {
      val r = identity().m
      r[INDEX_0_0] = x
      r[INDEX_1_1] = y
      r[INDEX_2_2] = z
      return FMatrix4x4(r)
    }

    /**
     * The angle is in radians; at PI/2, c is about 0 and s is 1, so [0, 1, 0, 1] becomes about [0,
     * 0, 1, 1].
     */
    fun rotationX(angleRad: Float): FMatrix4x4 {
      val c = cos(angleRad)
      val s = sin(angleRad)
      val r = identity().m
      r[INDEX_1_1_ROT_X] = c
      r[INDEX_1_2_ROT_X] = -s
      r[INDEX_2_1_ROT_X] = s
      r[INDEX_2_2_ROT_X] = c
      return FMatrix4x4(r)
    }

    /**
     * Unlike rotationX and rotationZ, +s sits in row 0 and -s in row 2; at PI/2 this sends [0, 0,
     * 1, 1] to about [1, 0, 0, 1].
     */
    fun rotationY(angleRad: Float): FMatrix4x4 {
      val c = cos(angleRad)
      val s = sin(angleRad)
      val r = identity().m
      r[INDEX_0_0_ROT_Y] = c
      r[INDEX_0_2_ROT_Y] = s
      r[INDEX_2_0_ROT_Y] = -s
      r[INDEX_2_2_ROT_Y] = c
      return FMatrix4x4(r)
    }

    /**
     * At PI/2 this sends [1, 0, 0, 1] to about [0, 1, 0, 1].
     */
    fun rotationZ(angleRad: Float): FMatrix4x4 {
      val c = cos(angleRad)
      val s = sin(angleRad)
      val r = identity().m
      r[INDEX_0_0_ROT_Z] = c
      r[INDEX_0_1_ROT_Z] = -s
      r[INDEX_1_0_ROT_Z] = s
      r[INDEX_1_1_ROT_Z] = c
      return FMatrix4x4(r)
    }

    /**
     * Rotates by angle radians about any axis using the axis-angle (Rodrigues) formula; because
     * the axis is normalized first, axis (0, 0, 2) yields the same matrix as rotationZ(angle).
     */
    fun rotation(axis: FloatArray, angle: Float): FMatrix4x4 {
      require(axis.size == AXIS_VECTOR_SIZE) {
        "axis must have $AXIS_VECTOR_SIZE components"
      }
      val length = sqrt(
        axis[AXIS_INDEX_X] * axis[AXIS_INDEX_X] +
          axis[AXIS_INDEX_Y] * axis[AXIS_INDEX_Y] +
          axis[AXIS_INDEX_Z] * axis[AXIS_INDEX_Z]
      )
      // A zero-length axis would divide by zero in the normalization below, so it throws here
      // instead.
      require(length > MATRIX_ZERO) { "Rotation axis must be non-zero." }
      val x = axis[AXIS_INDEX_X] / length
      val y = axis[AXIS_INDEX_Y] / length
      val z = axis[AXIS_INDEX_Z] / length
      val c = cos(angle)
      val s = sin(angle)
      val t = MATRIX_ONE - c
      val r = identity()
      r[ROW_0, COL_0] = t * x * x + c
      r[ROW_0, COL_1] = t * x * y - s * z
      r[ROW_0, COL_2] = t * x * z + s * y
      r[ROW_0, COL_3] = MATRIX_ZERO
      r[ROW_1, COL_0] = t * x * y + s * z
      r[ROW_1, COL_1] = t * y * y + c
      r[ROW_1, COL_2] = t * y * z - s * x
      r[ROW_1, COL_3] = MATRIX_ZERO
      r[ROW_2, COL_0] = t * x * z - s * y
      r[ROW_2, COL_1] = t * y * z + s * x
      r[ROW_2, COL_2] = t * z * z + c
      r[ROW_2, COL_3] = MATRIX_ZERO
      r[ROW_3, COL_0] = MATRIX_ZERO
      r[ROW_3, COL_1] = MATRIX_ZERO
      r[ROW_3, COL_2] = MATRIX_ZERO
      r[ROW_3, COL_3] = MATRIX_ONE
      return r
    }
  }

  /**
   * Callers must keep row and col within 0..3; an out-of-range col lands on another cell whenever
   * the flat index stays below 16.
   */
  operator fun get(row: Int, col: Int): Float =
    m[row * MATRIX_DIMENSION + col]

  operator fun set(row: Int, col: Int, value: Float) {
    m[row * MATRIX_DIMENSION + col] = value
  }

  /**
   * Computes the row-by-column product into a new matrix, leaving both operands unchanged;
   * translation(...) * rotationZ(...) rotates a vector first and then moves it.
   */
  operator fun times(other: FMatrix4x4): FMatrix4x4 {
    val result = FloatArray(MATRIX_SIZE)
    for (i in ROW_0..MATRIX_MAX_INDEX) {
      for (j in COL_0..MATRIX_MAX_INDEX) {
        var sum = MATRIX_ZERO
        for (k in COL_0..MATRIX_MAX_INDEX) {
          sum += this[i, k] * other[k, j]
        }
        result[i * MATRIX_DIMENSION + j] = sum
      }
    }
    return FMatrix4x4(result)
  }

  /**
   * Treats the vector as a column; pass w = 1 for points and w = 0 for directions, so translation
   * applies only to points.
   */
  operator fun times(vector: FloatArray): FloatArray {
    require(vector.size == VECTOR_SIZE) {
      "Vector must have $VECTOR_SIZE components"
    }
    val res = FloatArray(VECTOR_SIZE)
    for (i in ROW_0..MATRIX_MAX_INDEX) {
      var sum = MATRIX_ZERO
      for (j in COL_0..MATRIX_MAX_INDEX) {
        sum += this[i, j] * vector[j]
      }
      res[i] = sum
    }
    return res
  }

  /**
   * With copy = false the backing array itself is returned, and writes to it change this matrix,
   * its equality and its hashCode.
   */
  fun toArray(copy: Boolean = true): FloatArray = if (copy) m.copyOf() else m

  // Compare by matrix content rather than array identity
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is FMatrix4x4) return false
    return m.contentEquals(other.m)
  }

  /**
   * Content-based to match equals, so a matrix changed after insertion must not remain a key in a
   * hash-based collection.
   */
  override fun hashCode(): Int = m.contentHashCode()

  override fun toString(): String =
    (ROW_0..MATRIX_MAX_INDEX).joinToString("\n") { row ->
      "CODY " + (COL_0..MATRIX_MAX_INDEX).joinToString(prefix = "[", postfix = "]") { col ->
        "% .3f".format(m[row * MATRIX_DIMENSION + col])
      }
    }
}
