/*
 * Collects the values one frame of a gesture applies to the animated app windows and turns them
 * into a SurfaceTransaction. Callers chain the setters, which all return this, then call
 * createSurfaceParams for each frame and pass the result to applySurfaceParams. Home targets are
 * left to the home proxy alone; every other target of the set gets the alpha, the corner radius
 * when one is set, the base proxy and then the caller's proxy. One applier field serves both
 * applier setters and decides whether a transaction is scheduled or applied at once.
 */
package com.android.quickstep.util;

import android.app.WindowConfiguration;

import com.android.quickstep.RemoteAnimationTargets;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

/**
 * The values a gesture applies to the app windows it animates: progress, alpha and corner
 * radius, turned into a {@link SurfaceTransaction} over the target set.
 */
public class TransformParams extends OplusBaseTransformParams {

    /** Adds the per-target surface values for one frame. */
    public interface BuilderProxy {
        BuilderProxy NO_OP = (builder, app, params) -> { };

        void onBuildTargetParams(SurfaceTransaction.SurfaceProperties builder,
                RemoteAnimationTargetCompat app, TransformParams params);
    }

    private float mProgress;
    private float mTargetAlpha = 1f;
    /**
     * Negative means no radius: createSurfaceParams sets a corner radius only when this is 0 or
     * more, so the default -1 puts no radius into the transaction.
     */
    private float mCornerRadius = -1f;
    private RemoteAnimationTargets mTargetSet;
    /**
     * Both proxies default to NO_OP, so createSurfaceParams can call them without null checks.
     */
    private BuilderProxy mHomeBuilderProxy = BuilderProxy.NO_OP;
    private BuilderProxy mBaseBuilderProxy = BuilderProxy.NO_OP;

    public TransformParams setProgress(float progress) {
        mProgress = progress;
        // Keeps the inherited progress state in step with mProgress.
        setCurrentProgress(progress);
        return this;
    }

    public float getProgress() {
        return mProgress;
    }

    public TransformParams setTargetAlpha(float alpha) {
        mTargetAlpha = alpha;
        return this;
    }

    public float getTargetAlpha() {
        return mTargetAlpha;
    }

    public TransformParams setCornerRadius(float radius) {
        mCornerRadius = radius;
        return this;
    }

    public float getCornerRadius() {
        return mCornerRadius;
    }

    public TransformParams setTargetSet(RemoteAnimationTargets targetSet) {
        mTargetSet = targetSet;
        return this;
    }

    public RemoteAnimationTargets getTargetSet() {
        return mTargetSet;
    }

    /** Whether the surfaces are moved by an animation that runs off the main thread. */
    private boolean mIsAsyncAnim;

    public TransformParams setIsAsyncAnim(boolean isAsyncAnim) {
        mIsAsyncAnim = isAsyncAnim;
        return this;
    }

    public boolean isAsyncAnim() {
        return mIsAsyncAnim;
    }

    public TransformParams setSyncTransactionApplier(SurfaceTransactionApplier applier) {
        mSyncTransactionApplier = applier;
        return this;
    }

    public SurfaceTransactionApplier getSyncTransactionApplier() {
        return mSyncTransactionApplier;
    }

    /** The applier the surface values go through; the same as the sync transaction applier. */
    public SurfaceTransactionApplier getApplier() {
        return mSyncTransactionApplier;
    }

    /**
     * Same as setSyncTransactionApplier: both write the one applier that getApplier and
     * applySurfaceParams use.
     */
    public TransformParams setSurfaceTransactionApplier(SurfaceTransactionApplier applier) {
        return setSyncTransactionApplier(applier);
    }

    public TransformParams setHomeBuilderProxy(BuilderProxy proxy) {
        mHomeBuilderProxy = proxy;
        return this;
    }

    public TransformParams setBaseBuilderProxy(BuilderProxy proxy) {
        mBaseBuilderProxy = proxy;
        return this;
    }

    /**
     * Builds one frame's transaction: the home target gets the home values, every other
     * target of the set gets the base values, and [proxy] adds its own.
     */
    public SurfaceTransaction createSurfaceParams(BuilderProxy proxy) {
        SurfaceTransaction transaction = new SurfaceTransaction();
        // No target set yet gives an empty transaction, which changes no surface.
        if (mTargetSet == null) {
            return transaction;
        }
        for (RemoteAnimationTargetCompat app : mTargetSet.unfilteredApps) {
            SurfaceTransaction.SurfaceProperties builder = transaction.forSurface(app.leash);
            // Home targets take no alpha, corner radius or caller proxy; the home proxy decides
            // all their values.
            if (app.activityType == WindowConfiguration.ACTIVITY_TYPE_HOME) {
                mHomeBuilderProxy.onBuildTargetParams(builder, app, this);
                continue;
            }
            builder.setAlpha(mTargetAlpha);
            if (mCornerRadius >= 0) {
                builder.setCornerRadius(mCornerRadius);
            }
            // The caller's proxy runs last, so it works on a builder that already carries the
            // alpha, radius and base values.
            mBaseBuilderProxy.onBuildTargetParams(builder, app, this);
            proxy.onBuildTargetParams(builder, app, this);
        }
        return transaction;
    }

    /** Applies [transaction] now, or with the next frame when a frame applier is set. */
    public void applySurfaceParams(SurfaceTransaction transaction) {
        // A true result ends the call here, so this method neither schedules nor applies the
        // transaction.
        if (needApplyNextFrame(transaction)) {
            return;
        }
        // Without an applier the transaction is applied at once on the calling thread.
        if (mSyncTransactionApplier != null) {
            mSyncTransactionApplier.scheduleApply(transaction);
        } else {
            transaction.apply();
        }
    }
}
