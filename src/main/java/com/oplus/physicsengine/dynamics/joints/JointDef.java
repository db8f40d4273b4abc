/*
 * Holds joint settings common to the shown definitions: both bodies, a type code, and whether
 * connected bodies collide, defaulting to null, null and false.
 */
package com.oplus.physicsengine.dynamics.joints;

import com.oplus.physicsengine.dynamics.Body;

/**
 * Joint definitions are used to construct joints.
 */
public class JointDef {
    public Body bodyA;
    public Body bodyB;
    public boolean collideConnected;
    public int type;

    public JointDef(int type) {
        this.type = type;
        this.bodyA = null;
        this.bodyB = null;
        this.collideConnected = false;
    }
}
