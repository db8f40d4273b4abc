package androidx.dynamicanimation.animation;

/**
 * The launcher's name for {@link FloatValueHolder}: a float that a dynamic animation drives.
 */
public class h_2 extends FloatValueHolder {

    public h_2() {
    }

    public h_2(float value) {
        super(value);
    }
}
