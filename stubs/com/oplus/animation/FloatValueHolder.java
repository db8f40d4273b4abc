// Stands in for the phone maker's framework physics animations (com.oplus.animation).
package com.oplus.animation;

/**
 * A plain float holder for a {@link DynamicAnimation} that drives no object property.
 */
public class FloatValueHolder {
    private float mValue = 0.0f;

    public FloatValueHolder() {
    }

    public FloatValueHolder(float value) {
        setValue(value);
    }

    public void setValue(float value) {
        mValue = value;
    }

    public float getValue() {
        return mValue;
    }
}
