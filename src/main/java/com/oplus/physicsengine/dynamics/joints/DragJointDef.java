package com.oplus.physicsengine.dynamics.joints;

import com.oplus.physicsengine.common.Vector2D;

/**
 * Drag joint definition. This holds a world target point and tuning parameters.
 */
public class DragJointDef extends JointDef {
    public float dampingRatio;
    public float frequencyHz;
    public float maxForce;
    public final Vector2D target;

    /**
     * Type 0 is passed to JointDef. maxForce 0 makes the joint pull nothing until it is raised.
     * Defaults are 5 Hz and 0.7 damping.
     */
    public DragJointDef() {
        super(0);
        this.target = new Vector2D();
        this.target.set(0.0f, 0.0f);
        this.maxForce = 0.0f;
        this.frequencyHz = 5.0f;
        this.dampingRatio = 0.7f;
    }
}
