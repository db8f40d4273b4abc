// Stand-in for the phone maker's OS SDK wrapper com.oplus.wrapper.view.SurfaceControl: the
// framework surface calls the public SDK lacks. The size is the framework surface's; a surface's
// shadow is the maker's compositor's, so the wrapper keeps the last shadow asked for.
package com.oplus.wrapper.view;

public class SurfaceControl {
    private final android.view.SurfaceControl mSurfaceControl;

    public SurfaceControl(android.view.SurfaceControl surfaceControl) {
        mSurfaceControl = surfaceControl;
    }

    public int getWidth() {
        return mSurfaceControl.getWidth();
    }

    public int getHeight() {
        return mSurfaceControl.getHeight();
    }

    public static class Transaction {
        private final android.view.SurfaceControl.Transaction mTransaction;
        private float mShadowRadius;
        private float mShadowAlpha;
        private boolean mWarpEnabled;
        private float[] mWarpParams;

        public Transaction(android.view.SurfaceControl.Transaction transaction) {
            mTransaction = transaction;
        }

        public Transaction setShadowParams(android.view.SurfaceControl sc, float radius,
                float offsetX, float offsetY, float alpha) {
            // Only radius and alpha are kept; the surface and the offsets are dropped and nothing
            // goes onto mTransaction, so applying it draws no shadow, unlike the maker's wrapper.
            mShadowRadius = radius;
            mShadowAlpha = alpha;
            return this;
        }

        /**
         * Warps the surface's corners to the given control points (the maker's compositor effect).
         * The stock compositor has no warp, so the wrapper keeps the last one asked for.
         */
        public Transaction setWarpEffect(android.view.SurfaceControl sc, boolean enable,
                float[] warpParams) {
            mWarpEnabled = enable;
            mWarpParams = warpParams == null ? null : warpParams.clone();
            return this;
        }

        /**
         * Rounds the surface's corners with the maker's smooth (squircle-like) curve of the given
         * smoothness. The stock compositor only has circular corners, so those are used.
         */
        public Transaction setSmoothCornerRadius(android.view.SurfaceControl sc, float radius,
                float smoothness) {
            mTransaction.setCornerRadius(sc, radius);
            return this;
        }
    }
}
