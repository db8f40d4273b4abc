/*
 * Holds spring parameters and a rectangle shape for a physics mover; the three floats are mutable
 * statics shared by all users.
 */
package com.garberex.appcompat.seekbar;

import com.oplus.physicsengine.engine.Mover;

public class PhysicsConfig {
    public static float dampingRatio = 0.6f;
    public static float mass = 16.0f;
    public static float stiffness = 17.9f;
    public static final Mover.BaseShape shape = Mover.BaseShape.RECTANGLE;
}
