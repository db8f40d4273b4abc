/*
 * Holds the scaled bounds, scale, surface control and task id for one task, plus a caption view
 * max scale that starts at 1.0 in every constructor. The rectangle is owned by the object: all
 * writes copy coordinates into the one internal Rect, and the getter hands back a fresh copy, so
 * no caller shares it. The copy constructor copies only the rect and the scale, while copy() also
 * carries the surface control and task id; neither keeps a max scale other than 1.0.
 */
package com.oplus.flexibletask.common;

import android.graphics.Rect;
import android.view.SurfaceControl;

public class FlexibleTaskPositionInfo {
    /**
     * Never reassigned after construction; setters call set so the same Rect instance is kept and
     * the caller's Rect is never stored.
     */
    private Rect mScaleRect;
    private float mFlexibleTaskCaptionViewMaxScale;
    private SurfaceControl mSurfaceControl;
    public float mScale;
    private int mTaskId;

    public FlexibleTaskPositionInfo() {
        mScaleRect = new Rect();
        mFlexibleTaskCaptionViewMaxScale = 1.0f;
    }

    public FlexibleTaskPositionInfo(Rect scaleRect, float scale,
                                    SurfaceControl surfaceControl,
                                    int taskId) {
        mScaleRect = new Rect();
        mFlexibleTaskCaptionViewMaxScale = 1.0f;

        mScaleRect.set(scaleRect);
        this.mScale = scale;
        this.mSurfaceControl = surfaceControl;
        this.mTaskId = taskId;
    }

    /**
     * Only the rect and scale are taken from the source; the surface control stays null, the task
     * id 0 and the max scale 1.0.
     */
    public FlexibleTaskPositionInfo(FlexibleTaskPositionInfo info) {
        mScaleRect = new Rect();
        mFlexibleTaskCaptionViewMaxScale = 1.0f;

        mScaleRect.set(info.mScaleRect);
        mScale = info.mScale;
    }

    /**
     * The SurfaceControl reference is shared with the new object rather than duplicated, and the
     * max caption scale is reset to 1.0 instead of copied.
     */
    public FlexibleTaskPositionInfo copy() {
        return new FlexibleTaskPositionInfo(
                this.mScaleRect,
                this.mScale,
                this.mSurfaceControl,
                this.mTaskId);
    }

    public void setFlexibleTaskPositionInfo(Rect rect, float scale) {
        mScaleRect.set(rect);
        this.mScale = scale;
    }

    public void setScaleRect(Rect scaleRect) {
        this.mScaleRect.set(scaleRect);
    }

    public void setScale(float scale) {
        this.mScale = scale;
    }

    /**
     * Returns a new Rect, so callers can change the result without moving this task's stored
     * bounds.
     */
    public Rect getScaleRect() {
        return new Rect(mScaleRect);
    }

    public void setFlexibleTaskCaptionViewMaxScale(float maxScale) {
        this.mFlexibleTaskCaptionViewMaxScale = maxScale;
    }

    public float getFlexibleTaskCaptionViewMaxScale() {
        return mFlexibleTaskCaptionViewMaxScale;
    }

    public SurfaceControl getSurfaceControl() {
        return mSurfaceControl;
    }

    public void setSurfaceControl(SurfaceControl surfaceControl) {
        this.mSurfaceControl = surfaceControl;
    }

    public int getTaskId() {
        return mTaskId;
    }

    public void setTaskId(int taskId) {
        this.mTaskId = taskId;
    }

    @Override
    public String toString() {
        return "FlexibleTaskPositionInfo{" +
                "mScaleRect=" + mScaleRect +
                ", mScale=" + mScale +
                ", mSurfaceControl=" + mSurfaceControl +
                ", mFlexibleTaskCaptionViewMaxScale=" + mFlexibleTaskCaptionViewMaxScale +
                ", mTaskId=" + mTaskId +
                '}';
    }
}
