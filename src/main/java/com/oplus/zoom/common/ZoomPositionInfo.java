package com.oplus.zoom.common;

import android.graphics.Rect;

/**
 * class: ZoomPositionInfo define a zoom window position
 */
public class ZoomPositionInfo {
    /**
     * The tag is built from the runtime class, so subclasses log under their own name.
     */
    protected final String TAG = "ZoomStateManager-" + this.getClass().getSimpleName();

    private Rect mScaleRect = new Rect();
    private float mScale;

    public ZoomPositionInfo() {
    }

    /**
     * get a position info copied
     *
     * @return a copy of this position info
     */
    public ZoomPositionInfo copy() {
        // Passes the rect to a constructor that copies it with set(). The copy therefore shares no
        // Rect with this object.
        return new ZoomPositionInfo(mScaleRect, mScale);
    }

    /**
     * get zoom window scale
     *
     * @return zoom window scale
     */
    public float getScale() {
        // A negative scale is treated as invalid. The minimum mini scale without the input method
        // is returned instead. That value comes from the singleton helper, or 1 before the default
        // display exists. A scale of exactly 0 is returned unchanged.
        if (mScale < 0) {
            LogD.e(TAG, "Zoom scale is less than 0, mScale = " + mScale);
            return ZoomParameterHelper.getInstance().getMinMiniZoomScale(false);
        }
        return mScale;
    }

    /**
     * get zoom center bound
     *
     * @return zoom center bound
     */
    public Rect getScaleRect() {
        // Returns a defensive copy, so callers cannot change this object's rect.
        return new Rect(mScaleRect);
    }

    /**
     * set zoom window scale
     *
     * @param scale zoom window scale
     */
    public void setScale(float scale) {
        this.mScale = scale;
    }

    /**
     * set zoom center bound
     *
     * @param scaleRect center bound of zoom
     */
    public void setScaleRect(Rect scaleRect) {
        // Copies the values into the owned Rect instead of keeping the caller's instance. A null
        // argument throws.
        this.mScaleRect.set(scaleRect);
    }

    /**
     * set a position info
     *
     * @param scaleRect center bound
     * @param scale     zoom window scale
     */
    public void setZoomPositionInfo(Rect scaleRect, float scale) {
        mScaleRect.set(scaleRect);
        mScale = scale;
    }

    @Override
    public String toString() {
        return "ZoomPositionInfo{" +
                "mScaleRect=" + mScaleRect +
                ", mScale=" + mScale +
                '}';
    }

    /**
     * set zoom position Info
     *
     * @param positionInfo Instance of ZoomPositionInfo
     */
    public void setZoomPositionInfo(ZoomPositionInfo positionInfo) {
        mScaleRect.set(positionInfo.getScaleRect());
        // Goes through getScale, so a negative source scale is replaced by the minimum mini scale.
        // The copy constructor below copies the raw value instead.
        mScale = positionInfo.getScale();
    }

    public ZoomPositionInfo(Rect rect, float scale) {
        mScaleRect.set(rect);
        mScale = scale;
    }

    /**
     * Copies the raw fields, so a negative scale is kept as it is, unlike
     * setZoomPositionInfo(ZoomPositionInfo).
     */
    public ZoomPositionInfo(ZoomPositionInfo positionInfo) {
        mScaleRect.set(positionInfo.mScaleRect);
        mScale = positionInfo.mScale;
    }
}
