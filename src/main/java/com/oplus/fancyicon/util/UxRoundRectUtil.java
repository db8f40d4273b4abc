/*
 * Builds rounded-rectangle Path outlines with smooth corners for a given box and radius. The
 * getPath overloads reduce Rect, RectF and float inputs to one full-argument getPath. When all
 * four corners are rounded, that method first asks the platform OplusPath class through
 * reflection. Otherwise, or when that call fails, getCubicPath traces the shape itself from fixed
 * per-corner cubic offsets scaled by the radius. One shared instance holds a scratch Path that
 * getCubicPath resets and refills, and calls through the synchronized methods are serialized on
 * that instance.
 */
package com.oplus.fancyicon.util;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.android.common.debug.StatusBarBitmapLogRunnable;

import java.lang.reflect.Method;

public class UxRoundRectUtil {
    /**
     * Default corner weight handed to the platform smooth round rect when the caller gives none.
     */
    private static final float CORNER_WEIGHT = 0.99f;
    private static final String TAG = "UxRoundRectUtil";
    /**
     * Created lazily in getInstance under the class lock; the private constructor leaves
     * getInstance as the only way to obtain an instance.
     */
    private static UxRoundRectUtil sInstance;
    /**
     * Scratch path that each getCubicPath call resets and refills.
     */
    private Path mPath = new Path();

    private UxRoundRectUtil() {
    }

    public static synchronized UxRoundRectUtil getInstance() {
        UxRoundRectUtil uxRoundRectUtil;
        synchronized (UxRoundRectUtil.class) {
            if (sInstance == null) {
                sInstance = new UxRoundRectUtil();
            }
            uxRoundRectUtil = sInstance;
        }
        return uxRoundRectUtil;
    }

    private Path getOplusPath(float left, float top, float right, float bottom, float radius) {
        return getOplusPath(left, top, right, bottom, radius, CORNER_WEIGHT);
    }

    public synchronized Path getCubicPath(float left, float top, float right, float bottom, float radius) {
        return getCubicPath(left, top, right, bottom, radius, true, true, true, true);
    }

    // Builds the smooth round rect through the platform OplusPath class when it is available.
    private Path getOplusPath(float left, float top, float right, float bottom, float radius, float cornerWeight) {
        Path path = new Path();
        try {
            Class<?> cls = Class.forName("com.oplus.graphics.OplusPath");
            // Wraps the new Path in an OplusPath through its Path constructor, then invokes
            // addSmoothRoundRect with the radius for both radius arguments, the corner weight and
            // a clockwise direction.
            Object newInstance = cls.getDeclaredConstructor(Path.class).newInstance(new Object[]{path});
            Method declaredMethod = cls.getDeclaredMethod("addSmoothRoundRect",
                    new Class[]{Float.TYPE, Float.TYPE, Float.TYPE, Float.TYPE, Float.TYPE, Float.TYPE, Float.TYPE, Path.Direction.class});
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(newInstance, new Object[]{Float.valueOf(left), Float.valueOf(top), Float.valueOf(right), Float.valueOf(bottom), Float.valueOf(radius), Float.valueOf(radius), Float.valueOf(cornerWeight), Path.Direction.CW});
            return path;
        } catch (Exception e) {
            // Any reflective failure, such as the class or method being absent, is logged and
            // turned into null, which getPath takes as the signal to use the cubic path.
            StatusBarBitmapLogRunnable.logException(e, new StringBuilder("getOplusPath error:"), TAG);
            return null;
        }
    }

    /**
     * Traces the outline clockwise from the top-edge midpoint: top-right, bottom-right,
     * bottom-left, top-left, then close. An unflagged corner gets a straight line to its exact
     * corner point. A rounded corner gets a straight run to cornerLength from the corner, then
     * three cubics whose control points are fixed multiples of radius/100, mirrored per corner.
     */
    public Path getCubicPath(float left, float top, float right, float bottom, float radius, boolean topLeft,
            boolean topRight, boolean bottomLeft, boolean bottomRight) {
        this.mPath.reset();
        // With radius 0, unit is 0, every offset collapses onto the corner and the result is a
        // sharp rectangle.
        if (radius < 0.0f) {
            radius = 0.0f;
        }
        float width = right - left;
        float height = bottom - top;
        float halfWidth = width / 2.0f;
        float halfHeight = height / 2.0f;
        // ratio compares the radius to half the shorter side; for box 0,0,200,100 with radius 40
        // it is 40/50 = 0.8.
        double ratio = radius / Math.min(halfWidth, halfHeight);
        // Shrinks the straight-edge offset of large corners.
        float offsetScale;
        if (ratio > 0.5d) {
            // The shrink grows linearly from ratio 0.5 and caps at 0.9; ratio 0.8 gives 1 - 0.75 ×
            // 0.13877845 ≈ 0.896, and ratio 1 or more gives about 0.861.
            offsetScale = 1.0f - Math.min(1.0f, (radius / Math.min(halfWidth, halfHeight) - 0.5f) / 0.4f) * 0.13877845f;
        } else {
            offsetScale = 1.0f;
        }
        // Stretches the first control point of large corners.
        float controlScale = radius / Math.min(halfWidth, halfHeight) > 0.6f
                ? 1.0f + Math.min(1.0f, (radius / Math.min(halfWidth, halfHeight) - 0.6f) / 0.3f) * 0.042454004f : 1.0f;
        // Starting at the midpoint gives each half edge to one corner, which the midpoint clamps
        // below rely on.
        this.mPath.moveTo(left + halfWidth, top);
        if (!topRight) {
            this.mPath.lineTo(left + width, top);
        } else {
            float unit = radius / 100.0f;
            float cornerLength = unit * 128.19f * offsetScale;
            // The run stops cornerLength before the right edge but never left of the midpoint; in
            // the example cornerLength is 0.4 × 128.19 × 0.896 ≈ 45.94, so it ends at x ≈ 154.06.
            this.mPath.lineTo(Math.max(halfWidth, width - cornerLength) + left, top);
            float edgeX = left + width;
            float handle = unit * 83.62f * controlScale;
            float outer = unit * 67.45f;
            float outerInset = unit * 4.64f;
            float middle = unit * 51.16f;
            float middleInset = unit * 13.36f;
            this.mPath.cubicTo(edgeX - handle, top, edgeX - outer, top + outerInset, edgeX - middle, top + middleInset);
            float inner = unit * 34.86f;
            float innerInset = unit * 22.07f;
            this.mPath.cubicTo(edgeX - inner, top + innerInset, edgeX - innerInset, top + inner, edgeX - middleInset, top + middle);
            // The corner ends cornerLength below the top, clamped to halfHeight; radius 50 on the
            // same box gives about 0.5 × 128.19 × 0.861 ≈ 55.2, so it stops at y = 50 and the
            // right edge has no straight part.
            this.mPath.cubicTo(edgeX - outerInset, top + outer, edgeX, top + handle, edgeX, Math.min(halfHeight, cornerLength) + top);
        }
        if (!bottomRight) {
            this.mPath.lineTo(left + width, top + height);
        } else {
            float edgeX = left + width;
            float unit = radius / 100.0f;
            float cornerLength = unit * 128.19f * offsetScale;
            this.mPath.lineTo(edgeX, Math.max(halfHeight, height - cornerLength) + top);
            float edgeY = top + height;
            float handle = unit * 83.62f * controlScale;
            float outerInset = unit * 4.64f;
            float outer = unit * 67.45f;
            float middleInset = unit * 13.36f;
            float middle = unit * 51.16f;
            this.mPath.cubicTo(edgeX, edgeY - handle, edgeX - outerInset, edgeY - outer, edgeX - middleInset, edgeY - middle);
            float innerInset = unit * 22.07f;
            float inner = unit * 34.86f;
            this.mPath.cubicTo(edgeX - innerInset, edgeY - inner, edgeX - inner, edgeY - innerInset, edgeX - middle, edgeY - middleInset);
            this.mPath.cubicTo(edgeX - outer, edgeY - outerInset, edgeX - handle, edgeY, Math.max(halfWidth, width - cornerLength) + left, edgeY);
        }
        if (!bottomLeft) {
            this.mPath.lineTo(left, top + height);
        } else {
            float unit = radius / 100.0f;
            float cornerLength = unit * 128.19f * offsetScale;
            // Left-side corners measure cornerLength from left or top, so they clamp with min
            // against the half sizes instead of max.
            float startX = Math.min(halfWidth, cornerLength) + left;
            float edgeY = top + height;
            this.mPath.lineTo(startX, edgeY);
            float handle = unit * 83.62f * controlScale;
            float outer = unit * 67.45f;
            float outerInset = unit * 4.64f;
            float middle = unit * 51.16f;
            float middleInset = unit * 13.36f;
            this.mPath.cubicTo(left + handle, edgeY, left + outer, edgeY - outerInset, left + middle, edgeY - middleInset);
            float inner = unit * 34.86f;
            float innerInset = unit * 22.07f;
            this.mPath.cubicTo(left + inner, edgeY - innerInset, left + innerInset, edgeY - inner, left + middleInset, edgeY - middle);
            this.mPath.cubicTo(left + outerInset, edgeY - outer, left, edgeY - handle, left, Math.max(halfHeight, height - cornerLength) + top);
        }
        if (!topLeft) {
            this.mPath.lineTo(left, top);
        } else {
            float unit = radius / 100.0f;
            float cornerLength = 128.19f * unit * offsetScale;
            this.mPath.lineTo(left, Math.min(halfHeight, cornerLength) + top);
            float handle = 83.62f * unit * controlScale;
            float outerInset = 4.64f * unit;
            float outer = 67.45f * unit;
            float middleInset = 13.36f * unit;
            float middle = 51.16f * unit;
            this.mPath.cubicTo(left, top + handle, left + outerInset, top + outer, left + middleInset, top + middle);
            float innerInset = 22.07f * unit;
            float inner = unit * 34.86f;
            this.mPath.cubicTo(left + innerInset, top + inner, left + inner, top + innerInset, left + middle, top + middleInset);
            // The last cubic ends cornerLength right of left, clamped to the midpoint, so close()
            // draws the remaining top run back to the start.
            this.mPath.cubicTo(left + outer, top + outerInset, left + handle, top, Math.min(halfWidth, cornerLength) + left, top);
        }
        this.mPath.close();
        // Returns a copy so the next call's reset of mPath cannot alter a path already handed out.
        return new Path(this.mPath);
    }

    public synchronized Path getPath(Rect rect, float radius) {
        // Integer Rect coordinates widen to float; rect must not be null.
        return getPath(rect.left, rect.top, rect.right, rect.bottom, radius);
    }

    public synchronized Path getPath(RectF rectF, float radius) {
        return getPath(rectF.left, rectF.top, rectF.right, rectF.bottom, radius);
    }

    public synchronized Path getPath(float left, float top, float right, float bottom, float radius) {
        return getPath(left, top, right, bottom, radius, true, true, true, true);
    }

    public synchronized Path getPath(float left, float top, float right, float bottom, float radius, float cornerWeight) {
        return getPath(left, top, right, bottom, radius, true, true, true, true, cornerWeight);
    }

    public synchronized Path getPath(float left, float top, float right, float bottom, float radius, boolean topLeft,
            boolean topRight, boolean bottomLeft, boolean bottomRight) {
        return getPath(left, top, right, bottom, radius, topLeft, topRight, bottomLeft, bottomRight, CORNER_WEIGHT);
    }

    // Falls back to the cubic approximation when the platform path is not available.
    public synchronized Path getPath(float left, float top, float right, float bottom, float radius, boolean topLeft,
            boolean topRight, boolean bottomLeft, boolean bottomRight, float cornerWeight) {
        // The platform path always rounds all four corners, so it is only tried when every corner
        // is requested; otherwise the cubic approximation applies the corner flags.
        Path oplusPath = (topLeft && topRight && bottomLeft && bottomRight)
                ? getOplusPath(left, top, right, bottom, radius, cornerWeight) : null;
        if (oplusPath != null) {
            return oplusPath;
        }
        return getCubicPath(left, top, right, bottom, radius, topLeft, topRight, bottomLeft, bottomRight);
    }
}
