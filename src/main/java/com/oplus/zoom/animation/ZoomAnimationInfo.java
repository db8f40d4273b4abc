/*
 * Carries the parameters of one zoom window animation: transition type, start and finish
 * rectangles, scales, alphas, duration and interpolator, plus a landscape flag and a
 * calling-package string. Builder collects values through chained setters, and build() passes them
 * to the nine-argument constructor. ZoomWindowAnimator reads the fields directly and through the
 * getters on every frame. The class holds no logic beyond storage and a toString for logging.
 */
package com.oplus.zoom.animation;

import android.graphics.Rect;
import android.view.animation.Interpolator;

public class ZoomAnimationInfo {
    protected long duration;
    /**
     * Rects are kept by reference, exactly as passed in, so a caller that later mutates its Rect
     * changes what the animator reads mid-animation.
     */
    protected Rect finishRect;
    protected Interpolator interpolator;
    /**
     * mCallPkg and mIsLandScape are not constructor arguments, so they stay null and false until
     * setCallPkg or setIsLandScape is called on the instance.
     */
    protected String mCallPkg;
    protected boolean mIsLandScape;
    protected Rect startRect;
    /**
     * Holds one of the TRANSIT_* codes from ZoomAnimationUtils; ZoomWindowAnimator branches on
     * 102, 104 and 202.
     */
    protected int type;
    protected float startScale;
    protected float finishScale;
    protected float startAlpha;
    protected float finishAlpha;

    /**
     * Fields left unset keep Java defaults: zero scales, zero duration, type 0, and null rects and
     * interpolator. Only the two alphas default to 1.0, which is fully opaque.
     */
    public static class Builder {
        protected long duration;
        protected Rect finishRect;
        protected float finishScale;
        protected Interpolator interpolator;
        protected boolean mIsLandScape;
        protected Rect startRect;
        protected float startScale;
        protected int type;
        protected float startAlpha = 1.0f;
        protected float finishAlpha = 1.0f;

        public ZoomAnimationInfo build() {
            // Each call creates a new info from the builder's current values, so one builder can
            // produce several infos; those infos share the same Rect objects.
            return new ZoomAnimationInfo(this.type, this.startScale, this.finishScale, this.startRect, this.finishRect, this.startAlpha, this.finishAlpha, this.duration, this.interpolator);
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setFinishAlpha(float finishAlpha) {
            this.finishAlpha = finishAlpha;
            return this;
        }

        public Builder setFinishRect(Rect finishRect) {
            this.finishRect = finishRect;
            return this;
        }

        public Builder setFinishScale(float finishScale) {
            this.finishScale = finishScale;
            return this;
        }

        /**
         * A null interpolator reaches ValueAnimator.setInterpolator in loadAnimator, which then
         * uses linear timing.
         */
        public Builder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public Builder setIsLandScape(boolean isLandScape) {
            this.mIsLandScape = isLandScape;
            return this;
        }

        public Builder setStartAlpha(float startAlpha) {
            this.startAlpha = startAlpha;
            return this;
        }

        public Builder setStartRect(Rect startRect) {
            this.startRect = startRect;
            return this;
        }

        public Builder setStartScale(float startScale) {
            this.startScale = startScale;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }
    }

    /**
     * build() depends on this argument order. Swapping same-typed neighbours such as startScale
     * and finishScale would still compile.
     */
    public ZoomAnimationInfo(int type, float startScale, float finishScale, Rect startRect, Rect finishRect, float startAlpha, float finishAlpha, long duration, Interpolator interpolator) {
        this.type = type;
        this.startScale = startScale;
        this.finishScale = finishScale;
        this.startRect = startRect;
        this.finishRect = finishRect;
        this.startAlpha = startAlpha;
        this.finishAlpha = finishAlpha;
        this.interpolator = interpolator;
        this.duration = duration;
    }

    public long getDuration() {
        return this.duration;
    }

    public float getFinishAlpha() {
        return this.finishAlpha;
    }

    public Rect getFinishRect() {
        return this.finishRect;
    }

    public float getFinishScale() {
        return this.finishScale;
    }

    public Interpolator getInterpolator() {
        return this.interpolator;
    }

    public float getStartAlpha() {
        return this.startAlpha;
    }

    public Rect getStartRect() {
        return this.startRect;
    }

    public float getStartScale() {
        return this.startScale;
    }

    public int getType() {
        return this.type;
    }

    public String getCallPkg() {
        return this.mCallPkg;
    }

    public boolean isLandScape() {
        return this.mIsLandScape;
    }

    public void setCallPkg(String callPkg) {
        this.mCallPkg = callPkg;
    }

    public void setIsLandScape(boolean isLandScape) {
        this.mIsLandScape = isLandScape;
    }

    @Override
    public String toString() {
        // Leaves out the interpolator, the calling package and the landscape flag. The Rects print
        // through their own toString.
        StringBuilder s = new StringBuilder("ZoomAnimationInfo{type=");
        s.append(this.type);
        s.append(", startScale=");
        s.append(this.startScale);
        s.append(", finishScale=");
        s.append(this.finishScale);
        s.append(", startRect=");
        s.append(this.startRect);
        s.append(", finishRect=");
        s.append(this.finishRect);
        s.append(", startAlpha=");
        s.append(this.startAlpha);
        s.append(", finishAlpha=");
        s.append(this.finishAlpha);
        s.append(", duration=");
        s.append(this.duration);
        s.append('}');
        return s.toString();
    }
}
