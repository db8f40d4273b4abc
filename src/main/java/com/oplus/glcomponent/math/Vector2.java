/*
 * A mutable pair of floats; the fields are public and the getters just read them.
 */
package com.oplus.glcomponent.math;

/** A 2-component float vector. */
public class Vector2 {
    public float x;
    public float y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
