/*
 * Pulls one body's anchor point toward a movable world target through a soft spring-damper
 * constraint that acts on body B alone. The constructor turns the starting target into a
 * body-local anchor. Each step, initVelocityConstraints caches body B's data, derives the spring
 * terms and effective mass, and warm-starts the stored impulse. solveVelocityConstraints then
 * works from those cached fields and clamps the total impulse by the maximum force. Temporary
 * objects come from the world pool and are pushed back in matching counts.
 */
package com.oplus.physicsengine.dynamics.joints;

import com.oplus.physicsengine.common.Mat22;
import com.oplus.physicsengine.common.Rotation;
import com.oplus.physicsengine.common.Transform;
import com.oplus.physicsengine.common.Vector2D;
import com.oplus.physicsengine.dynamics.SolverData;
import com.oplus.physicsengine.pooling.IWorldPool;

/**
 * A drag joint is used to drag a body to follow a point freely.
 */
public class DragJoint extends Joint {
    /**
     * Grab point in body B's local frame, fixed at construction so the body keeps the offset it
     * was grabbed at.
     */
    private final Vector2D mLocalAnchor;
    private final Vector2D mTarget;

    private int mIndex;

    /**
     * Impulse accumulated over the velocity iterations and reused for warm starting.
     */
    private final Vector2D mImpulse;
    private float mMaxForce;

    private float mFrequencyHz;
    private float mDampingRatio;
    /**
     * Beta scales position error into a velocity bias; gamma is the inverted softness term.
     */
    private float mBeta;
    private float mGamma;

    private final Vector2D mRotation;
    private final Vector2D mLocalCenter;
    private final Mat22 mMass;
    private final Vector2D mPositionCenter;
    private float mInvMass;
    private float mRotationalInvInertia;

    public DragJoint(IWorldPool worldPool, DragJointDef def) {
        super(worldPool, def);
        mLocalAnchor = new Vector2D();
        mTarget = new Vector2D();
        mImpulse = new Vector2D();
        mRotation = new Vector2D();
        mLocalCenter = new Vector2D();
        mMass = new Mat22();
        mPositionCenter = new Vector2D();
        // An invalid target or any negative tuning value leaves the joint with zero target,
        // anchor, force and frequency.
        if (!def.target.isValid()) {
            return;
        }
        if (def.frequencyHz < 0f || def.maxForce < 0f || def.dampingRatio < 0f) {
            return;
        }
        mTarget.set(def.target);
        // Maps the world target into body B's local frame, so the anchor starts exactly under the
        // target and the initial error is zero.
        Transform.mulTransToOutUnsafe(mBodyB.getTransform(), mTarget, mLocalAnchor);
        mMaxForce = def.maxForce;
        mImpulse.setZero();
        mFrequencyHz = def.frequencyHz;
        mDampingRatio = def.dampingRatio;
        mBeta = 0;
        mGamma = 0;
    }

    @Override
    public void getAnchorA(Vector2D argOut) {
        argOut.set(mTarget);
    }

    @Override
    public void getAnchorB(Vector2D argOut) {
        mBodyB.getWorldPointToOut(mLocalAnchor, argOut);
    }

    public float getDampingRatio() {
        return mDampingRatio;
    }

    public float getFrequency() {
        return mFrequencyHz;
    }

    public float getMaxForce() {
        return mMaxForce;
    }

    @Override
    public void getReactionForce(float argInv, Vector2D argOut) {
        // Force is the accumulated impulse scaled by the inverse time step; no torque is applied,
        // so the reaction torque is zero.
        argOut.set(mImpulse).mulLocal(argInv);
    }

    @Override
    public float getReactionTorque(float argInv) {
        return argInv * 0f;
    }

    public Vector2D getTarget() {
        return mTarget;
    }

    @Override
    public void initVelocityConstraints(SolverData argData) {
        mIndex = mBodyB.mIslandIndex;
        mLocalCenter.set(mBodyB.mSweep.localCenter);
        mInvMass = mBodyB.mInvMass;
        mRotationalInvInertia = mBodyB.mRotationalInvInertia;
        Vector2D mPositionB = argData.positions[this.mIndex].pos;
        float angleB = argData.positions[this.mIndex].angle;
        Vector2D mVelocityB = argData.velocities[this.mIndex].v;
        float angularVelocityB = argData.velocities[this.mIndex].w;
        Rotation rotB = mWorldPool.popRot();
        rotB.set(angleB);
        float mass = mBodyB.getMass();
        // angular frequency: 2 * PI * hz
        float omega = this.mFrequencyHz * 6.2831855f;
        float offset = 2 * mass * this.mDampingRatio * omega;
        float spring = omega * omega * mass;
        float h = argData.step.timeStep;
        // With 5 Hz, ratio 0.7, mass 1 and h = 1/60: omega 31.42, offset 43.98, spring 986.96,
        // gamma 60.43, mGamma 1.0072 inverted to 0.993, and beta about 16.33.
        float gamma = offset + h * spring;
        if (gamma > 1.1920929e-07f) {
            this.mGamma = h * gamma;
        }
        if (this.mGamma != 0) {
            this.mGamma = 1.0f / this.mGamma;
        }
        this.mBeta = h * spring * this.mGamma;
        Vector2D temp = mWorldPool.popVec2();
        temp.set(this.mLocalAnchor).subLocal(this.mLocalCenter);
        Rotation.mulToOutUnsafe(rotB, temp, this.mRotation);
        Mat22 mat22 = mWorldPool.popMat22();
        // Builds K = invMass*I + invInertia*[ry², -rx*ry; -rx*ry, rx²] + gamma*I, the point
        // constraint's effective-mass matrix softened by gamma.
        mat22.ex.x = ((this.mRotationalInvInertia * this.mRotation.y) * this.mRotation.y) + this.mInvMass + this.mGamma;
        mat22.ex.y = (((-this.mRotationalInvInertia) * this.mRotation.x) * this.mRotation.y);
        mat22.ey.x = mat22.ex.y;
        mat22.ey.y = (this.mRotationalInvInertia * this.mRotation.x * this.mRotation.x) + this.mInvMass + this.mGamma;
        mat22.invertToOut(this.mMass);
        // World anchor minus target, scaled by beta, becomes the bias that steers velocity toward
        // closing the gap.
        this.mPositionCenter.set(mPositionB).addLocal(this.mRotation).subLocal(this.mTarget);
        this.mPositionCenter.mulLocal(this.mBeta);
        // Angular velocity loses 2 percent each step before warm starting, which damps spinning of
        // the dragged body.
        float angularVelocityB2 = angularVelocityB * 0.98f;
        if (argData.step.warmStarting) {
            // Reapplies last step's rescaled impulse; the velocity vector changes in place, but
            // the float angular velocity must be written back.
            this.mImpulse.mulLocal(argData.step.timeStepRatio);
            mVelocityB.x += this.mImpulse.x * this.mInvMass;
            mVelocityB.y += this.mImpulse.y * this.mInvMass;
            angularVelocityB2 += this.mRotationalInvInertia * Vector2D.cross(this.mRotation, this.mImpulse);
        } else {
            this.mImpulse.setZero();
        }
        argData.velocities[this.mIndex].w = angularVelocityB2;
        this.mWorldPool.pushVec2(1);
        this.mWorldPool.pushMat22(1);
        this.mWorldPool.pushRot(1);
    }

    public void setDampingRatio(float ratio) {
        this.mDampingRatio = ratio;
    }

    public void setFrequency(float hz) {
        this.mFrequencyHz = hz;
    }

    public void setMaxForce(float force) {
        this.mMaxForce = force;
    }

    public void setTarget(Vector2D target) {
        // Wakes the body so that a sleeping body follows the new target. setTarget(float, float)
        // wakes it too.
        this.mBodyB.setAwake(true);
        this.mTarget.set(target);
    }

    @Override
    public void solveVelocityConstraints(SolverData argData) {
        Vector2D mVelocityB = argData.velocities[this.mIndex].v;
        float angularVelocityB = argData.velocities[this.mIndex].w;
        Vector2D Cdot = mWorldPool.popVec2();
        Vector2D.crossToOutUnsafe(angularVelocityB, this.mRotation, Cdot);
        Cdot.addLocal(mVelocityB);
        Vector2D impulse = mWorldPool.popVec2();
        Vector2D tempo = mWorldPool.popVec2();
        // Impulse = M * -(Cdot + bias + gamma * accumulated impulse), where Cdot is the anchor
        // velocity v + w × r.
        tempo.set(this.mImpulse).mulLocal(this.mGamma).addLocal(this.mPositionCenter).addLocal(Cdot).negateLocal();
        Mat22.mulToOutUnsafe(this.mMass, tempo, impulse);
        // Keeps the old total so only the change after clamping is applied to the body.
        tempo.set(this.mImpulse);
        this.mImpulse.addLocal(impulse);
        // Caps the total at timeStep * maxForce, e.g. 1000 at 1/60 gives 16.67; a maxForce of 0
        // keeps it zero.
        float maxImpulse = argData.step.timeStep * this.mMaxForce;
        if (this.mImpulse.lengthSquared() > maxImpulse * maxImpulse) {
            this.mImpulse.mulLocal(maxImpulse / this.mImpulse.length());
        }
        impulse.set(this.mImpulse).subLocal(tempo);
        mVelocityB.x += this.mInvMass * impulse.x;
        mVelocityB.y += this.mInvMass * impulse.y;
        float angularVelocityB2 = angularVelocityB + (this.mRotationalInvInertia * Vector2D.cross(this.mRotation, impulse));
        argData.velocities[this.mIndex].w = angularVelocityB2;
        this.mWorldPool.pushVec2(3);
    }

    @Override
    public boolean solvePositionConstraints(SolverData argData) {
        // No position pass: drift is corrected only by the beta bias, and true reports
        // convergence.
        return true;
    }

    public void setTarget(float x, float y) {
        this.mBodyB.setAwake(true);
        mTarget.x = x;
        mTarget.y = y;
    }
}
