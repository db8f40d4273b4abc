package androidx.dynamicanimation.animation;

/**
 * The launcher's spring animation of a float value or an object's property, in the short form
 * its callers use. It drives an androidx {@link SpringAnimation} (a final class, so it is held,
 * not extended).
 */
public class i_2 {

    private final SpringAnimation mAnimation;
    /** The spring of this animation. */
    public final Spring x;

    public i_2(FloatValueHolder floatValueHolder) {
        mAnimation = new SpringAnimation(floatValueHolder);
        x = new Spring(mAnimation);
    }

    public i_2(FloatValueHolder floatValueHolder, float finalPosition) {
        mAnimation = new SpringAnimation(floatValueHolder, finalPosition);
        x = new Spring(mAnimation);
        x.i = finalPosition;
    }

    public <K> i_2(K object, FloatPropertyCompat<K> property) {
        mAnimation = new SpringAnimation(object, property);
        x = new Spring(mAnimation);
    }

    public <K> i_2(K object, FloatPropertyCompat<K> property, float finalPosition) {
        mAnimation = new SpringAnimation(object, property, finalPosition);
        x = new Spring(mAnimation);
        x.i = finalPosition;
    }

    /** The androidx animation this one drives. */
    public SpringAnimation getSpringAnimation() {
        return mAnimation;
    }

    /** Adds an end listener. */
    public i_2 a(DynamicAnimation.OnAnimationEndListener listener) {
        mAnimation.addEndListener(listener);
        return this;
    }

    /** Cancels the animation where it is. */
    public void c() {
        mAnimation.cancel();
    }

    /** Starts the animation. */
    public void l() {
        mAnimation.getSpring().setFinalPosition((float) x.i);
        mAnimation.start();
    }

    /** Whether the animation can jump to its end. */
    public boolean o() {
        return mAnimation.canSkipToEnd();
    }

    /** Jumps to the end of the animation. */
    public void q() {
        mAnimation.skipToEnd();
    }

    /** Animates towards a new final position. */
    public void n(float finalPosition) {
        x.i = finalPosition;
        mAnimation.animateToFinalPosition(finalPosition);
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
