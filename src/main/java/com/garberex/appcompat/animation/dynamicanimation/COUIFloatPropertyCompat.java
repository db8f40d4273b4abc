/*
 * Adds nothing to FloatPropertyCompat: the name goes to the superclass, and subclasses still
 * supply getValue and setValue.
 */
package com.garberex.appcompat.animation.dynamicanimation;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

/** A named float property of an object that the dynamic (spring) animations animate. */
public abstract class COUIFloatPropertyCompat<T> extends FloatPropertyCompat<T> {
    public COUIFloatPropertyCompat(String name) {
        super(name);
    }
}
