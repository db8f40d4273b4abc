package androidx.dynamicanimation.animation;

/**
 * The launcher's name for {@link SpringAnimation}: a spring that drives a float value or a
 * property of an object.
 */
public class i_2 extends SpringAnimation {

    /** The spring of this animation, in the short form its callers use. */
    public final Spring x;

    public i_2(FloatValueHolder floatValueHolder) {
        super(floatValueHolder);
        x = new Spring(this);
    }

    public i_2(FloatValueHolder floatValueHolder, float finalPosition) {
        super(floatValueHolder, finalPosition);
        x = new Spring(this);
        x.i = finalPosition;
    }

    public <K> i_2(K object, FloatPropertyCompat<K> property) {
        super(object, property);
        x = new Spring(this);
    }

    public <K> i_2(K object, FloatPropertyCompat<K> property, float finalPosition) {
        super(object, property, finalPosition);
        x = new Spring(this);
        x.i = finalPosition;
    }

    /** Adds an end listener. */
    public i_2 a(OnAnimationEndListener listener) {
        addEndListener(listener);
        return this;
    }

    /** Cancels the animation where it is. */
    public void c() {
        cancel();
    }

    /** Whether the animation can jump to its end. */
    public boolean o() {
        return canSkipToEnd();
    }

    /** Jumps to the end of the animation. */
    public void q() {
        skipToEnd();
    }

    /** Animates towards a new final position. */
    public void n(float finalPosition) {
        x.i = finalPosition;
        animateToFinalPosition(finalPosition);
    }

    /** The spring force of an {@link i_2}: its final position, damping and stiffness. */
    public static final class Spring {
        private final SpringAnimation mAnimation;
        /** The final position the spring moves to. */
        public double i;

        Spring(SpringAnimation animation) {
            mAnimation = animation;
            if (animation.getSpring() == null) {
                animation.setSpring(new SpringForce());
            }
        }

        /** Sets the damping ratio. */
        public Spring a(float dampingRatio) {
            mAnimation.getSpring().setDampingRatio(dampingRatio);
            return this;
        }

        /** Sets the stiffness. */
        public Spring b(float stiffness) {
            mAnimation.getSpring().setStiffness(stiffness);
            return this;
        }
    }
}
