/*
 * A mutable four-float value with public x, y, z and w; there is no copying or arithmetic here,
 * and the getters return the fields as they stand.
 */
package com.oplus.glcomponent.math;

/** A 4-component float vector. */
public class Vector4 {
    public float x;
    public float y;
    public float z;
    public float w;

    public Vector4(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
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

    public float getW() {
        return w;
    }
}
