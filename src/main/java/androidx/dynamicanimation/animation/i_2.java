package androidx.dynamicanimation.animation;

/**
 * The launcher's name for {@link SpringAnimation}: a spring that drives a float value or a
 * property of an object.
 */
public class i_2 extends SpringAnimation {

    public i_2(FloatValueHolder floatValueHolder) {
        super(floatValueHolder);
    }

    public <K> i_2(K object, FloatPropertyCompat<K> property) {
        super(object, property);
    }

    public <K> i_2(K object, FloatPropertyCompat<K> property, float finalPosition) {
        super(object, property, finalPosition);
    }
}
