/*
 * Builds rounded-rectangle outlines into a caller's Path. appendShape traces a custom bezier
 * corner shape clockwise from the top-centre, and each corner can be rounded or square.
 * buildRoundRect and its two aliases round all four corners. addRoundRectPath instead uses the
 * platform smooth round-rect helpers when smooth corners are supported and enabled. Otherwise it
 * uses Path.addRoundRect. There, the two top corners are always rounded and flags select the
 * bottom ones.
 */
package com.garberex.appcompat.roundRect;

import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.garberex.appcompat.roundcorner.RoundCornerUtil;
import com.garberex.appcompat.version.COUIVersionUtil;
import com.oplus.graphics.OplusPath;
import com.oplus.graphics.OplusPathAdapter;

public class COUIShapePath {

    /**
     * Corners are visited top-right, bottom-right, bottom-left, then top-left. A false flag gives
     * a square corner at that position.
     */
    public static void appendShape(@NonNull Path path, RectF bounds, float cornerRadius, boolean topLeftCorner, boolean topRightCorner,
                            boolean bottomLeftCorner, boolean bottomRightCorner) {
        // A negative radius is treated as a square corner.
        if(cornerRadius < 0.0f){
            cornerRadius = 0.0f;
        }
        // The path is cleared first, so callers can reuse one Path for every rebuild.
        path.reset();
        float boundsLeft = bounds.left;
        float boundsRight = bounds.right;
        float boundsBottom = bounds.bottom;
        float boundsTop = bounds.top;

        float boundsWidth = boundsRight - boundsLeft;
        float boundsHeight = boundsBottom - boundsTop;

        float smooth = 1.0f;
        float smoothB = 1.0f;
        // Every control point is a multiple of this scale. Example: a radius of 20 gives 0.2, so
        // the straight top edge ends 0.2*128.19 ≈ 25.64 before the right edge.
        float smoothMax = cornerRadius / 100;
        // Once the radius exceeds half of the smaller half-size, the corner's start point moves
        // inward. Example: a 100×100 rect with radius 40 gives a ratio of 0.8 and progress 0.75,
        // so smooth ≈ 0.896.
        if (cornerRadius / Math.min(boundsWidth / 2.0f, boundsHeight / 2.0f) > 0.5f) {
            float sProgress = (cornerRadius / Math.min(boundsWidth / 2.0f,
                    boundsHeight / 2.0F) - 0.5F) / 0.4F;
            float min = Math.min(1.0f, sProgress);
            smooth = 1.0f - 0.13877845F * min;
        }
        float maxSmooth = 0.042454004F;
        // The second adjustment starts at a ratio of 0.6 and peaks at 0.9. For the same radius-40
        // example, progress is about 0.667 and smoothB ≈ 1.028.
        if (cornerRadius / Math.min(boundsWidth / 2.0f, boundsHeight / 2.0f) > 0.6f) {
            float sProgress = (cornerRadius / Math.min(boundsWidth / 2.0f,
                    boundsHeight / 2.0f) - 0.6F) / 0.3F;
            float min = Math.min(1.0f, sProgress);
            smoothB = 1.0f + maxSmooth * min;
        }
        float centerX = boundsLeft + boundsWidth / 2.0F;
        float centerY = boundsTop + boundsHeight / 2.0f;
        // Starting at the top-centre lets each corner's clamp to the centre line keep adjacent
        // corners from crossing.
        path.moveTo(centerX, boundsTop);

        if (!topRightCorner) {
            path.lineTo(boundsRight, boundsTop);
        } else {
            // Math.max against centerX stops the corner from extending past the middle of the top
            // edge when the radius is large.
            path.lineTo(Math.max(centerX, boundsRight - smoothMax * 128.19F * smooth),
                    boundsTop);
            path.cubicTo(boundsRight - smoothMax * 83.62F * smoothB, boundsTop, boundsRight - smoothMax * 67.45F,
                    boundsTop + smoothMax * 4.64F, boundsRight - smoothMax * 51.16F, boundsTop + smoothMax * 13.36F);
            path.cubicTo(boundsRight - smoothMax * 34.86F, boundsTop + smoothMax * 22.07F, boundsRight - smoothMax * 22.07F,
                    boundsTop + smoothMax * 34.86F, boundsRight - smoothMax * 13.36F, boundsTop + smoothMax * 51.16F);
            path.cubicTo(boundsRight - smoothMax * 4.64F, boundsTop + smoothMax * 67.45F, boundsRight,
                    boundsTop + smoothMax * 83.62F * smoothB, boundsRight, Math.min(centerY, boundsTop + smoothMax * 128.19F * smooth));
        }
        if (!bottomRightCorner) {
            path.lineTo(boundsRight, boundsBottom);
        } else {
            // The clamp against centerY limits this corner to the lower half of the right edge.
            path.lineTo(boundsRight,
                    Math.max(centerY, boundsBottom - smoothMax * 128.19F * smooth));
            path.cubicTo(boundsRight, boundsBottom - smoothMax * 83.62F * smoothB, boundsRight - smoothMax * 4.64F,
                    boundsBottom - smoothMax * 67.45F, boundsRight - smoothMax * 13.36F, boundsBottom - smoothMax * 51.16F);
            path.cubicTo(boundsRight - smoothMax * 22.07F, boundsBottom - smoothMax * 34.86F, boundsRight - smoothMax * 34.86F,
                    boundsBottom - smoothMax * 22.07F, boundsRight - smoothMax * 51.16F, boundsBottom - smoothMax * 13.36F);
            path.cubicTo(boundsRight - smoothMax * 67.45F, boundsBottom - smoothMax * 4.64F, boundsRight - smoothMax * 83.62F * smoothB,
                    boundsBottom, Math.max(centerX, boundsRight - smoothMax * 128.19F * smooth), boundsBottom);
        }
        if (!bottomLeftCorner) {
            path.lineTo(boundsLeft, boundsBottom);
        } else {
            // Math.min against centerX keeps the bottom-left corner in the left half of the bottom
            // edge.
            path.lineTo(Math.min(centerX, boundsLeft + smoothMax * 128.19F * smooth),
                    boundsBottom);
            path.cubicTo(boundsLeft + smoothMax * 83.62F * smoothB, boundsBottom, boundsLeft + smoothMax * 67.45F,
                    boundsBottom - smoothMax * 4.64F, boundsLeft + smoothMax * 51.16F, boundsBottom - smoothMax * 13.36F);
            path.cubicTo(boundsLeft + smoothMax * 34.86F, boundsBottom - smoothMax * 22.07F, boundsLeft + smoothMax * 22.07F,
                    boundsBottom - smoothMax * 34.86F, boundsLeft + smoothMax * 13.36F, boundsBottom - smoothMax * 51.16F);
            path.cubicTo(boundsLeft + smoothMax * 4.64F, boundsBottom - smoothMax * 67.45F, boundsLeft,
                    boundsBottom - smoothMax * 83.62F * smoothB, boundsLeft, Math.max(centerY, boundsBottom - smoothMax * 128.19F * smooth));
        }
        if (!topLeftCorner) {
            path.lineTo(boundsLeft, boundsTop);
        } else {
            // This corner ends the loop, and close() joins it back to the top-centre start point.
            path.lineTo(boundsLeft, Math.min(centerY, boundsTop + 128.19F * smoothMax * smooth));
            path.cubicTo(boundsLeft, boundsTop + 83.62F * smoothMax * smoothB, boundsLeft + smoothMax * 4.64F,
                    boundsTop + 67.45F * smoothMax, boundsLeft + smoothMax * 13.36F, boundsTop + 51.16F * smoothMax);
            path.cubicTo(boundsLeft + smoothMax * 22.07F, boundsTop + smoothMax * 34.86F, boundsLeft + 34.86F * smoothMax,
                    boundsTop + smoothMax * 22.07F, boundsLeft + smoothMax * 51.16F, boundsTop + smoothMax * 13.36F);
            path.cubicTo(boundsLeft + 67.45F * smoothMax, boundsTop + smoothMax * 4.64F, boundsLeft + smoothMax * 83.62F * smoothB,
                    boundsTop, Math.min(centerX, boundsLeft + 128.19F * smoothMax * smooth), boundsTop);
        }
        path.close();
    }

    /**
     * All four corners are rounded with the same radius.
     */
    public static void buildRoundRect(RectF rect, float corner, @NonNull Path pathToUpdate) {
        appendShape(pathToUpdate, rect, corner, true, true, true, true);
    }

    /** Obfuscated form of buildRoundRect, used by the folder preview background. */
    public static void b(RectF rect, float corner, @NonNull Path pathToUpdate) {
        // Same as buildRoundRect.
        buildRoundRect(rect, corner, pathToUpdate);
    }

    /** Obfuscated form of buildRoundRect with the path first, used by some callers. */
    public static void a(@NonNull Path pathToUpdate, RectF rect, float corner) {
        // Same as buildRoundRect, with the path argument given first.
        buildRoundRect(rect, corner, pathToUpdate);
    }

    public static Path addRoundRectPath(@NonNull Path path, @NonNull RectF rect, float corner, float smoothLevel, boolean isSmallScreenNeedRound, boolean roundIntFlex) {
        // A null path or rect returns the path untouched, and the path is not reset.
        if (path == null || rect == null) {
            return path;
        }

        float cornerRadius3 = 0;
        float cornerRadius4 = 0;

        // The radii pairs follow the order top-left, top-right, bottom-right, bottom-left.
        // Example: with only isSmallScreenNeedRound true, the bottom-right corner is rounded and
        // the bottom-left stays square.
        float corners[] = new float[8];
        path.reset();

        // Top corners are always rounded; the flags select the bottom-right and bottom-left corners.
        if (isSmallScreenNeedRound) {
            cornerRadius3 = corner;
        }
        if (roundIntFlex) {
            cornerRadius4 = corner;
        }

        corners[0] = corner;
        corners[1] = corner;
        corners[2] = corner;
        corners[3] = corner;

        corners[4] = cornerRadius3;
        corners[5] = cornerRadius3;
        corners[6] = cornerRadius4;
        corners[7] = cornerRadius4;

        // Smooth corners need both device support and the enabled setting. Mode 1 uses the
        // adapter, passing the smooth level only when the OS version code is above 37. Other modes
        // always pass the smooth level.
        if (RoundCornerUtil.isSmoothCornerSupported() && RoundCornerUtil.isSmoothCornerEnabled()) {
            int effectCornerRadius = RoundCornerUtil.getSmoothCornerMode();
            if (effectCornerRadius == 1) {
                if (COUIVersionUtil.getOSVersionCode() > 37) {
                    new OplusPathAdapter(path, 1).addSmoothRoundRect(rect, corners, Path.Direction.CW, smoothLevel);
                } else {
                    new OplusPathAdapter(path, 1).addSmoothRoundRect(rect, corners, Path.Direction.CW);
                }
            } else {
                new OplusPath(path).addSmoothRoundRect(rect, corners, Path.Direction.CW, smoothLevel);
            }
        } else {
            // Without smooth corners, plain circular radii are used and smoothLevel is ignored.
            path.addRoundRect(rect, corners, Path.Direction.CW);
        }

        return path;
    }
}
