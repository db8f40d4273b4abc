// Stands in for the phone maker's framework physics animations (com.oplus.animation).
package com.oplus.animation;

/**
 * A named float property of an object that a {@link DynamicAnimation} reads and writes.
 */
public abstract class FloatPropertyCompat<T> {
    final String mPropertyName;

    public FloatPropertyCompat(String name) {
        mPropertyName = name;
    }

    public abstract float getValue(T object);

    public abstract void setValue(T object, float value);
}
