// Stand-in for the phone maker's framework blur parameters: the kind of blur (plain, material,
// mirror) and the values of each kind, handed to OplusBlurManager with a blur radius.
package com.oplus.graphics;

public class OplusBlurParam {
    private int mBlurType;
    private int mMaterialType;
    private float[] mBlendColor;
    private float[] mMixColor;
    private int mMirrorType;
    private float mMirrorScale = 1f;

    public void setBlurType(int blurType) {
        mBlurType = blurType;
    }

    public int getBlurType() {
        return mBlurType;
    }

    /** A material blur: its type and the RGBA colours blended into and mixed over the blur. */
    public void setMaterialParams(int materialType, float[] blendColor, float[] mixColor) {
        mMaterialType = materialType;
        mBlendColor = blendColor == null ? null : blendColor.clone();
        mMixColor = mixColor == null ? null : mixColor.clone();
    }

    /** A mirror blur: its type and the scale the mirrored content is drawn at. */
    public void setMirrorParams(int mirrorType, float mirrorScale) {
        mMirrorType = mirrorType;
        mMirrorScale = mirrorScale;
    }

    private float mSmoothCornerWeight;

    /** How strongly the blurred area's corners follow a smooth (continuous) curve. */
    public void setSmoothCornerWeight(float smoothCornerWeight) {
        mSmoothCornerWeight = smoothCornerWeight;
    }

    public float getSmoothCornerWeight() {
        return mSmoothCornerWeight;
    }
}
