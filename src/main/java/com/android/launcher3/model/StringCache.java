/*
 * Copies are shallow, made by Object.clone; the AssertionError marks a case that cannot happen,
 * since the class implements Cloneable.
 */
package com.android.launcher3.model;

/**
 * The strings of the work profile that the model loads (through its delegate) and binds to the
 * callbacks; each bind gets a copy.
 */
public class StringCache implements Cloneable {

    @Override
    public StringCache clone() {
        try {
            return (StringCache) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
