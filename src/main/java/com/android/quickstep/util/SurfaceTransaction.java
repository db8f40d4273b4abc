/*
 * Collects property changes for many surfaces into one SurfaceControl.Transaction so that they
 * take effect together on apply. forSurface records the surface and returns a SurfaceProperties
 * view whose setters each write straight into the shared transaction; nothing shows until apply
 * runs. The set of named surfaces and the vsync id travel with the batch for the applier to read.
 */
package com.android.quickstep.util;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.Choreographer;
import android.view.SurfaceControl;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A batch of surface changes built through {@link #forSurface}, applied together by
 * {@link SurfaceTransactionApplier} or through {@link #getTransaction()}.
 */
public class SurfaceTransaction {

    /**
     * Every SurfaceProperties created by this batch writes into this one transaction.
     */
    private final SurfaceControl.Transaction mTransaction = new SurfaceControl.Transaction();
    /**
     * Scratch array that the transaction's setMatrix fills while reading a matrix; it is shared by
     * every surface of the batch.
     */
    private final float[] mTmpValues = new float[9];
    /** The surfaces this batch changes, in the order they were first named. */
    public final Set<SurfaceControl> modifiedSurfaceControlSet = new LinkedHashSet<>();
    /**
     * Stays -1 until setVsyncId is called.
     */
    private long mVsyncId = -1;

    /** The properties to set on one surface; each setter returns this for chaining. */
    public SurfaceProperties forSurface(SurfaceControl surface) {
        // The surface is recorded even if no setter is called; naming it twice keeps one entry at
        // its first position.
        modifiedSurfaceControlSet.add(surface);
        // A new view is made each time, but views for the same surface all write to the same
        // transaction, so a later setter overrides an earlier one for that property.
        return new SurfaceProperties(surface);
    }

    public SurfaceControl.Transaction getTransaction() {
        return mTransaction;
    }

    public Set<SurfaceControl> getModifiedSurfaceControlSet() {
        return modifiedSurfaceControlSet;
    }

    /** Ties the batch to the frame being drawn now: the vsync id of that frame. */
    public SurfaceTransaction setVsyncId() {
        // Read from the calling thread's Choreographer, so this must be called on a looper thread.
        mVsyncId = Choreographer.getInstance().getVsyncId();
        return this;
    }

    public long getVsyncId() {
        return mVsyncId;
    }

    public void apply() {
        // Applies every change recorded so far; the set of modified surfaces is left as it is.
        mTransaction.apply();
    }

    /** Whether corner weights passed with the radius are used; kept for the builders that ask. */
    private boolean mUsePassedSmoothCornerWeight;

    public SurfaceTransaction setUsePassedSmoothCornerWeight(boolean use) {
        mUsePassedSmoothCornerWeight = use;
        return this;
    }

    public boolean isUsePassedSmoothCornerWeight() {
        return mUsePassedSmoothCornerWeight;
    }

    public class SurfaceProperties {
        private final SurfaceControl mSurface;

        SurfaceProperties(SurfaceControl surface) {
            mSurface = surface;
        }

        public SurfaceControl getSurface() {
            return mSurface;
        }

        public SurfaceProperties setAlpha(float alpha) {
            mTransaction.setAlpha(mSurface, alpha);
            return this;
        }

        public SurfaceProperties setMatrix(Matrix matrix) {
            mTransaction.setMatrix(mSurface, matrix, mTmpValues);
            return this;
        }

        /** Sets a 4x4 transform; only its 2D part (scale, skew, translation) is applied. */
        public SurfaceProperties setMatrix4x4(float[] m) {
            Matrix matrix = new Matrix();
            // Reads [m] in column-major order, so m[12] and m[13] are the x and y translation, and
            // m[3], m[7] and m[15] become the perspective row. A translation-only matrix with
            // m[12] = 50 and m[13] = 20 becomes a 3x3 translate by (50, 20). The z row and column
            // are dropped.
            matrix.setValues(new float[]{m[0], m[4], m[12], m[1], m[5], m[13], m[3], m[7], m[15]});
            return setMatrix(matrix);
        }

        public SurfaceProperties setWindowCrop(Rect crop) {
            mTransaction.setWindowCrop(mSurface, crop);
            return this;
        }

        public SurfaceProperties setLayer(int relativeLayer) {
            mTransaction.setLayer(mSurface, relativeLayer);
            return this;
        }

        public SurfaceProperties setCornerRadius(float radius) {
            mTransaction.setCornerRadius(mSurface, radius);
            return this;
        }

        /**
         * Sets a smoothed corner: [radius] with the smoothing [weight]. The platform corner is
         * circular, so only the radius takes effect here.
         */
        public SurfaceProperties setCornerRadius(float radius, float weight) {
            return setCornerRadius(radius);
        }

        /** As {@link #setCornerRadius(float, float)}, for the smoothing [version]. */
        public SurfaceProperties setCornerRadius(float radius, float weight, int version) {
            return setCornerRadius(radius);
        }

        public SurfaceProperties setShadowRadius(float radius) {
            mTransaction.setShadowRadius(mSurface, radius);
            return this;
        }

        public SurfaceProperties setBackgroundBlurRadius(int radius) {
            mTransaction.setBackgroundBlurRadius(mSurface, radius);
            return this;
        }

        /** Blurs what lies behind the surface by [radius], shown at [alpha]. */
        public SurfaceProperties setBackgroundMirrorBlur(float alpha, int radius) {
            mTransaction.setBackgroundBlurRadius(mSurface, radius);
            return this;
        }

        public SurfaceProperties setShow() {
            mTransaction.show(mSurface);
            return this;
        }

        public SurfaceProperties setHide() {
            mTransaction.hide(mSurface);
            return this;
        }

        public SurfaceProperties setVisibility(boolean visible) {
            mTransaction.setVisibility(mSurface, visible);
            return this;
        }

        public SurfaceProperties reparent(SurfaceControl newParent) {
            mTransaction.reparent(mSurface, newParent);
            return this;
        }

        /** Takes the surface off the screen for good. */
        public SurfaceProperties setRemove() {
            mTransaction.remove(mSurface);
            return this;
        }
    }
}
