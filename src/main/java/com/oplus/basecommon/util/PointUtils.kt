/*
 * Moves points and rectangle edges relative to a pivot under a scale factor. The offset* methods
 * pass each coordinate through ViewLogHelper.lerp with absolute pivot coordinates. The scale*
 * methods shift the rect's anchor to the origin, multiply, and shift back. Each one returns early,
 * leaving its input untouched, when the scale is exactly 1.
 */
package com.oplus.basecommon.util

import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import com.android.launcher.ViewLogHelper

class PointUtils {

    companion object {
        @JvmStatic
        fun offsetPointAboutPoint(x: Int, y: Int, scale: Float, pivot: PointF): Point {
            // 计算偏移量
            val offsetX: Int
            val offsetY: Int
            if (scale == 1f) {
                // 如果缩放比例为1(没变化)，偏移量为0
                offsetX = x
                offsetY = y
            } else {
                // 根据缩放比例和中心点计算偏移量
                offsetX = ViewLogHelper.lerp(x.toFloat(), pivot.x, scale, pivot.x).toInt()
                offsetY = ViewLogHelper.lerp(y.toFloat(), pivot.y, scale, pivot.y).toInt()
            }
            return Point(offsetX, offsetY)
        }

        /**
         * Mutates r in place; horizontal edges use pivot.x and vertical edges use pivot.y, and
         * each edge is mapped from its own old value.
         */
        @JvmStatic
        fun offsetRectAboutPoint(r: Rect, scale: Float, pivot: PointF) {
            if (scale == 1f) return

            r.left = ViewLogHelper.lerp(r.left.toFloat(), pivot.x, scale, pivot.x).toInt()
            r.top = ViewLogHelper.lerp(r.top.toFloat(), pivot.y, scale, pivot.y).toInt()
            r.right = ViewLogHelper.lerp(r.right.toFloat(), pivot.x, scale, pivot.x).toInt()
            r.bottom = ViewLogHelper.lerp(r.bottom.toFloat(), pivot.y, scale, pivot.y).toInt()
        }

        @JvmStatic
        fun offsetRectFAboutPoint(r: RectF, scale: Float, pivot: PointF) {
            if (scale == 1f) return

            r.left = ViewLogHelper.lerp(r.left, pivot.x, scale, pivot.x)
            r.top = ViewLogHelper.lerp(r.top, pivot.y, scale, pivot.y)
            r.right = ViewLogHelper.lerp(r.right, pivot.x, scale, pivot.x)
            r.bottom = ViewLogHelper.lerp(r.bottom, pivot.y, scale, pivot.y)
        }

        /**
         * 按比例缩放Rect
         */
        @JvmStatic
        fun scaleRectAboutCenter(r: Rect, scaleX: Float, scaleY: Float) {
            if (scaleX == 1f && scaleY == 1f) return
            val x = r.centerX()
            val y = r.centerY()
            // Example: Rect(0,0,100,50) at scale 0.5 has centre (50,25), shifts to
            // (-50,-25,50,25), scales to (-25,-12,25,12) after truncation, and ends as
            // (25,13,75,37).
            r.offset(-x, -y)
            r.left = (r.left * scaleX).toInt()
            r.top = (r.top * scaleY).toInt()
            r.right = (r.right * scaleX).toInt()
            r.bottom = (r.bottom * scaleY).toInt()
            r.offset(x, y)
        }

        @JvmStatic
        fun scaleRectFAboutPoint(r: RectF, scale: Float, pivot: PointF) {
            if (scale == 1f) return

            // Here pivot is a fraction of the rect's size, not an absolute point, and
            // scaleX/scaleY hold the anchor it selects; e.g. a 100x100 rect at the origin with
            // pivot (0.5,0.5) and scale 2 becomes (-50,-50,150,150).
            val scaleX = r.left + r.width() * pivot.x
            val scaleY = r.top + r.height() * pivot.y
            r.offset(-scaleX, -scaleY)
            r.left *= scale
            r.top *= scale
            r.right *= scale
            r.bottom *= scale
            r.offset(scaleX, scaleY)
        }
    }
}
