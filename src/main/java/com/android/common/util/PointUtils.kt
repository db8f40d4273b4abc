package com.android.common.util

import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF

class PointUtils {
    companion object {
        /**
         * 计算在指定中心点的偏移点。
         * @param x 原始点的x坐标。
         * @param y 原始点的y坐标。
         * @param scale 缩放系数，决定点相对于枢轴点的偏移量。
         * @param pivot 枢轴点。
         * @return 计算后的新点。
         */
        @JvmStatic
        fun offsetPointAboutPoint(
            x: Int,
            y: Int,
            scale: Float,
            pivot: PointF
        ): Point {
            // With scale == 1 the point is returned as given, skipping float rounding.
            var newX = x
            var newY = y
            if (scale != 1.0f) {
                val pivotX = pivot.x
                // Each axis maps to pivot + (v - pivot) * scale, truncated toward zero. Example: x =
                // 10, pivot.x = 4, scale = 2 gives 4 + 6 * 2 = 16.
                newX = ((x.toFloat() - pivotX) * scale + pivotX).toInt()
                val pivotY = pivot.y
                newY = ((y.toFloat() - pivotY) * scale + pivotY).toInt()
            }
            return Point(newX, newY)
        }

        /**
         * 将矩形围绕指定点进行偏移。
         * 根据给定的偏移系数和偏移点，计算矩形的新位置。请注意，此方法不会返回新的矩形对象，
         * 而是直接修改传入的矩形对象。
         *
         * @param r 要偏移的矩形对象。
         * @param scale 偏移系数，决定矩形移动的幅度。
         * @param pivot 偏移的参考点坐标。
         */
        @JvmStatic
        fun offsetRectAboutPoint(
            r: Rect,
            scale: Float,
            pivot: PointF
        ) {
            // Each edge is mapped independently as pivot + (edge - pivot) * scale. Truncation can
            // shrink the result by up to one pixel per edge.
            if (scale != 1.0f) {
                val oldLeft = r.left.toFloat()
                val pivotX = pivot.x
                r.left = ((oldLeft - pivotX) * scale + pivotX).toInt()
                val oldTop = r.top.toFloat()
                val pivotY = pivot.y
                r.top = ((oldTop - pivotY) * scale + pivotY).toInt()
                // pivotX and pivotY are reused from above, so the right and bottom edges scale about the
                // same pivot as left and top.
                r.right = (((r.right.toFloat() - pivotX) * scale) + pivotX).toInt()
                r.bottom = (((r.bottom.toFloat() - pivotY) * scale) + pivotY).toInt()
            }
        }

        /**
         * 对给定的浮点型矩形进行围绕指定点的缩放变换。
         * @param r 要进行缩放的 RectF 对象。
         * @param scale 缩放比例。1表示不缩放，大于1表示放大，小于1表示缩小。
         * @param pivot 缩放的中心点。所有矩形坐标的偏移都是相对于这个点。
         */
        @JvmStatic
        fun offsetRectFAboutPoint(
            r: RectF,
            scale: Float,
            pivot: PointF
        ) {
            if (scale != 1.0f) {
                val oldLeft = r.left
                val pivotX = pivot.x
                // Float version of offsetRectAboutPoint. There is no truncation, so the edges are
                // exact.
                r.left = ((oldLeft - pivotX) * scale) + pivotX
                val oldTop = r.top
                val pivotY = pivot.y
                r.top = ((oldTop - pivotY) * scale) + pivotY
                r.right = (((r.right - pivotX) * scale) + pivotX)
                r.bottom = (((r.bottom - pivotY) * scale) + pivotY)
            }
        }

        /**
         * 根据给定的缩放因子对矩形进行缩放。
         * 缩放操作是围绕矩形中心进行的。
         *
         * @param r 要进行缩放的矩形。
         * @param scaleX 应用于上、下边的缩放因子。
         * @param scaleY 应用于左、右边的缩放因子。
         *
         * 该函数首先计算矩形的中心点，然后将矩形移动到原点，执行缩放操作，
         * 最后将矩形移回原来的位置。
         */
        @JvmStatic
        fun scaleRectAboutCenter(r: Rect, scaleX: Float, scaleY: Float) {
            // The rect is moved so its center sits at the origin, its edges are multiplied, and
            // then it is moved back. Only the left/right and top/bottom pairs are scaled together.
            if (scaleX != 1.0f || scaleY != 1.0f) {
                val centerX = r.centerX().toFloat()
                val centerY = r.centerY().toFloat()
                // The center is truncated to int for the offsets. For odd sizes the round trip
                // keeps the same integer center because both offsets use the same truncated
                // values.
                r.offset((-centerX).toInt(), (-centerY).toInt())
                r.left = (r.left.toFloat() * scaleY).toInt()
                r.top = (r.top.toFloat() * scaleX).toInt()
                r.right = (r.right.toFloat() * scaleY).toInt()
                r.bottom = (r.bottom.toFloat() * scaleX).toInt()
                r.offset(centerX.toInt(), centerY.toInt())
            }
        }

        /**
         * 对给定的矩形进行围绕指定点的缩放操作。
         * @param r 要进行缩放操作的 RectF 对象。
         * @param scale 缩放倍数。1.0f 表示不进行缩放，大于 1.0f 表示放大，小于 1.0f 表示缩小。
         * @param pivot 缩放操作的中心点。
         */
        @JvmStatic
        fun scaleRectFAboutPoint(r: RectF, scale: Float, pivot: PointF) {
            if (scale != 1.0f) {
                val oldLeft = r.left
                // Here pivot is a fraction of the rect's size, not an absolute point. Example:
                // pivot (0.5, 0.5) on left = 0, width = 100 gives a pivot x of 50, the center.
                val pivotX = (r.width() * pivot.x) + oldLeft
                val pivotY = (r.height() * pivot.y) + r.top
                // The rect is moved so the pivot sits at the origin before the edges are
                // multiplied, then moved back by the same amount.
                r.offset(-pivotX, -pivotY)
                r.left *= scale
                r.top *= scale
                r.right *= scale
                r.bottom *= scale
                r.offset(pivotX, pivotY)
            }
        }
    }
}
