/*
 * A mutable triple of floats with public fields; the getters read the same fields, so writes to x,
 * y or z show at once.
 */
package com.oplus.glcomponent.math;

/** A 3-component float vector. */
public class Vector3 {
    public float x;
    public float y;
    public float z;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
