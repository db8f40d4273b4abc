/*
 * Plain value object for blur settings, with copy and copyFrom for duplicating and value-based
 * equals and hashCode over its five fields. toFloatArray packs the fields into the six-element
 * form, adding the shader switch as the last entry.
 */
package com.oplus.posteffect;

import java.util.Objects;

/**
 * Blur settings of a drawable: radius, down-scale of the blurred image and the blend over it. The
 * blur manager sends them to the blur service as the float array of {@link #toFloatArray}.
 */
public class BlurParam {
    public float blurRadius;
    /**
     * A scale of 1 leaves the image at full size.
     */
    public float zoomScale = 1f;
    public int blendMode;
    public int blendColorA;
    public int blendColorB;

    public BlurParam() {
    }

    public BlurParam copy() {
        BlurParam param = new BlurParam();
        param.copyFrom(this);
        return param;
    }

    public void copyFrom(BlurParam other) {
        blurRadius = other.blurRadius;
        zoomScale = other.zoomScale;
        blendMode = other.blendMode;
        blendColorA = other.blendColorA;
        blendColorB = other.blendColorB;
    }

    public float[] toFloatArray() {
        return toFloatArray(false);
    }

    /** radius, scale, blend mode, blend colours A and B, then 1 when the blur shader is on. */
    public float[] toFloatArray(boolean enableBlurShader) {
        // The int fields are widened to floats. Example: radius 20, scale 0.5, the other three 0
        // and the shader on give [20, 0.5, 0, 0, 0, 1].
        return new float[] {blurRadius, zoomScale, blendMode, blendColorA, blendColorB,
                enableBlurShader ? 1f : 0f};
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BlurParam)) {
            return false;
        }
        BlurParam other = (BlurParam) o;
        // The shader switch is not a field, so it plays no part in equality; floats compare with
        // ==, so a copy of a param with a NaN radius is not equal to it.
        return blurRadius == other.blurRadius && zoomScale == other.zoomScale
                && blendMode == other.blendMode && blendColorA == other.blendColorA
                && blendColorB == other.blendColorB;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal params hash alike.
        return Objects.hash(blurRadius, zoomScale, blendMode, blendColorA, blendColorB);
    }
}
