/*
 * Maps a document laid out for some screen width and resource density onto the device window. It
 * reads the screenWidth, resDensity, scaleByDensity, width and height attributes, and fills in a
 * missing width or density from the other using the 480 px to 240 dpi ratio. Window widths above
 * 1440 are capped with a matrix scale before the scale, target density and scaled size are
 * computed. Results go to the root's resource manager and variables; with a null root only the raw
 * density is set and the scale getters fall back to 1.
 */
package com.oplus.fancyicon;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.oplus.fancyicon.util.Utils;

import org.w3c.dom.Element;

/**
 * RootDisplay class is responsible for managing display-related settings and scaling factors
 * based on the screen dimensions and resource density.
 */
public class RootDisplay {
    private static final String LOG_TAG = "RootDisplay";
    public static final int DEFAULT_RES_DENSITY = 240;
    public static final int DEFAULT_SCREEN_WIDTH = 480;
    private static final int MATRIX_WIDTH = 1440;
    /**
     * The density of the resources. If neither it nor the screen width is specified,
     * {@link #DEFAULT_RES_DENSITY} is assumed.
     */
    private int mDefaultResourceDensity;

    private int mTargetDensity;
    private float mWidth;
    private float mHeight;
    private float mScale;
    protected boolean mScaleByDensity;
    public float mMatrixScale = 1.0F;
    public Matrix mExtraMatrix;
    protected int mRawTargetDensity;
    protected int mScreenHeight;
    protected int mScreenWidth;

    public RootDisplay(Element element, ScreenElementRoot root) {
        // Read before the null check, so it is set even without a root.
        mRawTargetDensity = Resources.getSystem().getDisplayMetrics().densityDpi;
        if (root == null) return;
        setupScale(element, root);
        initVariable(root);
    }

    /**
     * raw values undo the width cap, e.g. stored width 1440 times matrix scale 1.5 gives 2160;
     * screen values divided by mScale are in document units.
     */
    private void initVariable(ScreenElementRoot root){
        Utils.putVariableNumber("raw_screen_width", root.getVariables(), Double.valueOf(mScreenWidth * mMatrixScale));
        Utils.putVariableNumber("raw_screen_height", root.getVariables(), Double.valueOf(mScreenHeight * mMatrixScale));
        Utils.putVariableNumber("screen_width", root.getVariables(), Double.valueOf(mScreenWidth / mScale));
        Utils.putVariableNumber("screen_height", root.getVariables(), Double.valueOf(mScreenHeight / mScale));
        Utils.putVariableNumber("screen_density", root.getVariables(), Double.valueOf(mRawTargetDensity));
    }

    /**
     * Reads the window size again and caps it only when the width differs from the document width
     * and exceeds 1440, e.g. 2160x4800 becomes 1440x3200 with matrix scale 1.5.
     */
    private void resolveRect(ScreenElementRoot root, int screenWidth) {
        mScreenWidth = Utils.getWindowWidth(root.getContext());
        mScreenHeight = Utils.getWindowHeight(root.getContext());
        if (mScreenWidth != screenWidth){
            if (mScreenWidth > MATRIX_WIDTH) {
                mMatrixScale = (float)mScreenWidth / (float)MATRIX_WIDTH;
                mScreenHeight = (int)((float)mScreenHeight / mMatrixScale);
                mScreenWidth = MATRIX_WIDTH;
            }
        }
    }

    private void setupScale(Element element, ScreenElementRoot root) {
        int xmlScreenWidth = Utils.getAttrAsInt(element, "screenWidth", 0);
        mDefaultResourceDensity = Utils.getAttrAsInt(element, "resDensity", 0);
        // For an Icon element the document width becomes the window width, so the cap is skipped
        // and width scaling gives 1.0.
        if (xmlScreenWidth != (mScreenWidth = Utils.getWindowWidth(root.getContext())) &&
                "Icon".equalsIgnoreCase(element.getTagName())) {
            xmlScreenWidth = mScreenWidth;
        }
        // Integer arithmetic: a width of 720 gives density 720*240/480 = 360, and a density of 320
        // gives width 320*480/240 = 640.
        if (xmlScreenWidth != 0 || mDefaultResourceDensity != 0) {
            if (mDefaultResourceDensity == 0) {
                mDefaultResourceDensity = (xmlScreenWidth * DEFAULT_RES_DENSITY) / DEFAULT_SCREEN_WIDTH;
            } else {
                if (xmlScreenWidth == 0) {
                    xmlScreenWidth = (mDefaultResourceDensity * DEFAULT_SCREEN_WIDTH) / DEFAULT_RES_DENSITY;
                }
            }
        } else {
            xmlScreenWidth = DEFAULT_SCREEN_WIDTH;
            mDefaultResourceDensity = DEFAULT_RES_DENSITY;
        }
        root.getResourceManager().setResourceDensity(mDefaultResourceDensity);
        resolveRect(root, xmlScreenWidth);
        String scaleByDensityStr = element.getAttribute("scaleByDensity");
        // When the attribute is absent, mScaleByDensity keeps its default of false.
        if (!TextUtils.isEmpty(scaleByDensityStr)) {
            mScaleByDensity = Boolean.parseBoolean(scaleByDensityStr);
        }
        // With scaleByDensity the scale is device density over resource density and mTargetDensity
        // is the device density; otherwise the scale is window width over document width, e.g.
        // 1440/720 = 2.0.
        if (mScaleByDensity) {
            mScale = ((float) mRawTargetDensity) / ((float) mDefaultResourceDensity);
            mTargetDensity = mRawTargetDensity;
        } else {
            mScale = ((float) mScreenWidth) / ((float) xmlScreenWidth);
            // e.g. density 360 at scale 2.0 gives a target density of 720.
            mTargetDensity = Math.round(((float) mDefaultResourceDensity) * mScale);
        }
        root.getResourceManager().setTargetDensity(mTargetDensity);
        int xmlWidth = Utils.getAttrAsInt(element, "width", 0);
        int xmlHeight = Utils.getAttrAsInt(element, "height", 0);
        // A missing width or height attribute reads as 0, so that size stays 0; otherwise 100 at
        // scale 2.0 gives 200.
        mWidth = (float) Math.round(((float) xmlWidth) * mScale);
        mHeight = (float) Math.round(((float) xmlHeight) * mScale);
        // mExtraMatrix stays null unless the window width was capped.
        if (mMatrixScale != 1.0F){
            mExtraMatrix = new Matrix();
            mExtraMatrix.setScale(mMatrixScale,mMatrixScale);
        }
    }

    public float getHeight() {
        return mHeight;
    }

    public float getMatrixScale() {
        return mMatrixScale == 0.0F ? 1.0F : mMatrixScale;
    }

    public float getScale() {
        // mScale is 0 when the root was null, so callers get 1.
        return mScale == 0.0f ? 1.0f : mScale;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getTargetDensity() {
        return mTargetDensity;
    }

    public float getWidth() {
        return mWidth;
    }
}
