// Stand-in for the phone maker's animation library class com.oplus.animation.BezierWarpParamsHelper:
// builds the parameters of a window warp effect. The warped shape is a rectangle whose edges are cubic
// Bezier curves, given by 12 control points in unit coordinates, clockwise from the top left corner
// (each edge: corner, two inner control points). build() takes one (x, y) offset per control point;
// generateWarpedRectangle moves every point by its offset times amount and sign and returns the 24
// coordinates.
package com.oplus.animation;

public class BezierWarpParamsHelper {
    private static final float THIRD = 1f / 3f;
    private static final float[][] BASE_POINTS = {
            {0f, 0f}, {THIRD, 0f}, {2 * THIRD, 0f},
            {1f, 0f}, {1f, THIRD}, {1f, 2 * THIRD},
            {1f, 1f}, {2 * THIRD, 1f}, {THIRD, 1f},
            {0f, 1f}, {0f, 2 * THIRD}, {0f, THIRD},
    };

    private final float[][] mOffsets = new float[BASE_POINTS.length][2];

    public BezierWarpParamsHelper() {
    }

    /** Sets the offset direction of each control point; missing entries stay (0, 0). */
    public BezierWarpParamsHelper build(float[][] offsets) {
        for (int i = 0; i < mOffsets.length; i++) {
            float[] offset = offsets != null && i < offsets.length ? offsets[i] : null;
            mOffsets[i][0] = offset != null && offset.length > 0 ? offset[0] : 0f;
            mOffsets[i][1] = offset != null && offset.length > 1 ? offset[1] : 0f;
        }
        return this;
    }

    /** The 12 control points (x, y pairs) moved by amount along their offsets, mirrored by sign. */
    public float[] generateWarpedRectangle(float amount, int sign) {
        float[] result = new float[BASE_POINTS.length * 2];
        for (int i = 0; i < BASE_POINTS.length; i++) {
            result[2 * i] = BASE_POINTS[i][0] + mOffsets[i][0] * amount * sign;
            result[2 * i + 1] = BASE_POINTS[i][1] + mOffsets[i][1] * amount;
        }
        return result;
    }
}
